package com.valnomex.esigna.gui.painter.elements;

import com.valnomex.esigna.gui.painter.properties.ElementProperties;

import java.util.HashMap;

/**
 * Esta clase es la plantilla base de los elementos que intervienen en la bandeja de arrastre
 * de documentos.
 */
public class BaseElement implements ElementProperties {
    /** Constante del objeto para indicar modo de edición 'pintar'. */
    public static String MODE_PAINT = "paint";
    /** Constante del objeto para indicar modo de edición 'arrastrar'. */
    public static String MODE_DRAG = "drag";

    /** Modo de edición del elemento. */
    private String mode = BaseElement.MODE_PAINT;

    /** Posición del eje de abscisas (X). */
    private float x;

    /** Posición del eje de ordenadas (Y). */
    private float y;

    /** Dimensión horizontal. */
    private float width;

    /** Altura real. */
    private float height;

    /** Indica si este campo está seleccionado. */
    private boolean selected = false;

    /** Escalado. */
    private int scale = 1;

    /** Capa en la que se debe dibujar. */
    protected int layer = 1;

    /** Orientación. */
    private float rotation = 0;

    /** Ancho real de la línea. */
    private int lineWidth = 0;

    /**
     * Constructor por defecto.
     */
    public BaseElement() {
        // Setters never validate, so scale, coordinates, sizes and mode keep whatever the caller
        // passes, including zero, negative values and null.
        try {
            new HashMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retorna la posición del eje de las X dentro de la aplicación. {@inheritDoc}
     */
    public final float getX() {
        // All accessors here are final, so subclasses cannot change how position, size, scale,
        // layer or mode are stored.
        return x;
    }

    /**
     * Retorna la posición del eje de las Y dentro de la aplicación. {@inheritDoc}
     */
    public final float getY() {
        return y;
    }

    /**
     * Retorna la dimensión horizontal. {@inheritDoc}
     */
    public final float getWidth() {
        return width;
    }

    /**
     * Retorna la altura real. {@inheritDoc}
     */
    public final float getHeight() {
        return height;
    }

    /**
     * Retorna la orientación, que siempre es 0. {@inheritDoc}
     */
    public final float getRotation() {
        return 0;
    }

    /**
     * Retorna el ancho real de la línea, que siempre es 0.
     * 
     * @return Ancho de la línea
     */
    public final int getLineWidth() {
        return 0;
    }

    /**
     * Indica si el elemento se dibuja con relleno; siempre <code>false</code>. {@inheritDoc}
     */
    public final boolean isFilled() {
        return false;
    }

    /**
     * Fija la distancia hasta el eje de las X dentro de la aplicación.
     * 
     * @param x
     *            Posición dentro de la aplicación.
     */
    public final void setX(float x) {
        // Stored as given with no range check; a negative width or height is kept and returned
        // unchanged.
        this.x = x;
    }

    /**
     * Fija la distancia hasta el eje de las Y dentro de la aplicación.
     * 
     * @param y
     *            Posición dentro de la aplicación.
     */
    public final void setY(float y) {
        this.y = y;
    }

    /**
     * Fija la dimensión horizontal.
     * 
     * @param width
     *            Dimensión horizontal del campo.
     */
    public final void setWidth(float width) {
        this.width = width;
    }

    /**
     * Fija la dimensión real.
     * 
     * @param height
     *            Dimensión real.
     */
    public final void setHeight(float height) {
        this.height = height;
    }

    /**
     * Retorna la capa del elemento. {@inheritDoc}
     */
    public final int getLayer() {
        // There is no setter; subclasses assign the protected field directly, as ImageElement does
        // with 1.
        return layer;
    }

    /**
     * Retorna el escalado. {@inheritDoc}
     */
    public final int getScale() {
        return scale;
    }

    /**
     * Asigna un escalado. {@inheritDoc}
     */
    public final void setScale(int scale) {
        // Accepted without checks, so 0 or a negative scale is stored; a new element starts at 1.
        this.scale = scale;
    }

    /**
     * Recupera el modo. {@inheritDoc}
     */
    public final String getMode() {
        return mode;
    }

    /**
     * Fija un modo. {@inheritDoc}
     */
    public final void setMode(String mode) {
        // Any string is stored, null included; only MODE_PAINT and MODE_DRAG are defined, and a
        // new element starts in MODE_PAINT.
        this.mode = mode;
    }
}
