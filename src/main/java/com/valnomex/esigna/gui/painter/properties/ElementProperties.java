package com.valnomex.esigna.gui.painter.properties;

/**
 * Esta interface debe ser implementada por todas las clases que tengan que ver con algún elemento
 * que sea pintado en la bandeja de arrastre de documentos.
 */
public interface ElementProperties {
    /**
     * Fija el modo de edici&oacute;n del elemento. Los posibles valores est&aacute;n declarados
     * como constantes en {@link com.valnomex.esigna.gui.painter.elements.BaseElement}.
     * 
     * @param mode
     *            Modo de edici&oacute;n del elemento
     * 
     * @see com.valnomex.esigna.gui.painter.elements.BaseElement
     */
    public void setMode(String mode);

    /**
     * Recupera el modo de edici&oacute;n del campo. Los posibles valores est&aacute;n declarados
     * como constantes en {@link com.valnomex.esigna.gui.painter.elements.BaseElement}.
     * 
     * @return El modo de edici&oacute;n del campo
     * 
     * @see com.valnomex.esigna.gui.painter.elements.BaseElement
     */
    public String getMode();

    /**
     * Asigna la escala del elemento que se va a pintar.
     * 
     * @param scale
     *            Escalado
     */
    public void setScale(int scale);

    /**
     * Retorna la escala del elemento.
     * 
     * @return Escala del elemento
     */
    public int getScale();

    /**
     * Recupera la capa a la que pertenece el elemento.
     * 
     * @return Capa a la que pertenece el elemento
     */
    public int getLayer();

    /**
     * Recupera los grados de orientaci&oacute;n del campo.
     * 
     * @return Grados de orientaci&oacute;n.
     */
    public float getRotation();

    /**
     * Indica si este elemento se dibuja con o sin relleno.
     * 
     * @return <code>true</code> si se dibuja el relleno, <code>false</code> si no.
     */
    public boolean isFilled();

    /**
     * Recupera la coordenada X del elemento.
     * 
     * @return Coordenada X del elemento
     */
    public float getX();

    /**
     * Fija la coordenada X del elemento.
     * 
     * @param x
     *            Coordenada X del elemento
     */
    public void setX(float x);

    /**
     * Recupera el ancho del elemento.
     * 
     * @return Ancho del elemento
     */
    public float getWidth();

    /**
     * Fija el ancho del elemento.
     * 
     * @param width
     *            Ancho del elemento
     */
    public void setWidth(float width);

    /**
     * Recupera la coordenada Y del elemento.
     * 
     * @return Coordenada Y del elemento
     */
    public float getY();

    /**
     * Fija la coordenada Y del elemento.
     * 
     * @param y
     *            Coordenada Y del elemento
     */
    public void setY(float y);

    /**
     * Recupera el alto del elemento.
     * 
     * @return Alto del elemento
     */
    public float getHeight();

    /**
     * Fija el alto del elemento.
     * 
     * @param height
     *            Alto del elemento
     */
    public void setHeight(float height);
}
