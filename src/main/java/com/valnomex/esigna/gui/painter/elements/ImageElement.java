package com.valnomex.esigna.gui.painter.elements;

import com.valnomex.esigna.gui.painter.properties.ElementProperties;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Clase para el manejo de imágenes. En su construcción se le puede pasar la imagen en forma de
 * array de bytes.
 */
public final class ImageElement extends BaseElement implements ElementProperties {
    /** Nombre de la imagen. */
    private String name;

    /** Etiqueta. */
    private String label;

    /** Tipo del elemento. */
    private String type;

    /** Texto que se muestra al usuario como tooltip. */
    private String tooltip;

    /** Nombre del formato. */
    private String format;

    /** Título del campo. */
    private String caption;

    /** Fuente del elemento. */
    private String source;

    /** Indica si es visible. */
    private boolean visible = true;

    /** Indica si el campo puede modificar sus dimensiones. */
    private boolean resizable = true;

    /** Indica si el campo se puede mover por la bandeja de arrastre. */
    private boolean movable = true;

    /** Indica si el campo es seleccionable. */
    private boolean selectable = true;

    /** Indica si el campo se puede orientar. */
    private boolean rotatable = true;

    /** Indica si el elemento es borrable. */
    private boolean deletable = true;

    /** Indica si este elemento es firmable por el usuario. */
    private boolean signable = true;

    /** Indica si este campo es obligatorio. */
    private boolean required = true;

    /** Indica si el campo está bloqueado y no se puede modificar el valor introducido. */
    private boolean locked = false;

    /** Indica si el campo está marcado. */
    private boolean checked = false;

    /** Indica si está resaltado. */
    private boolean highlighted = false;

    /** Indica si el elemento está oculto. */
    private boolean hidden = false;

    /** Dirección (URL) del servidor. */
    private String url;

    /** Propiedad hint. */
    private String hint;

    /** Propiedad comment. */
    private String comment;

    /** Datos de la imagen directamente en bruto. */
    private byte[] imageData = null;

    /** Imagen que se va a mostrar. */
    private Image image;

    /**
     * Constructor de la clase.
     * 
     * @param config
     *            Valor sin uso
     * @param name
     *            Nombre del componente
     * @param label
     *            Etiqueta del elemento
     * @param type
     *            Tipo del elemento
     * @param tooltip
     *            Información que se muestra en la ayuda
     * @param format
     *            Nombre del formato
     * @param caption
     *            Título del componente
     * @param source
     *            Fuente
     * @param imageData
     *            Datos de la imagen <i>raw</i>
     * @param url
     *            URL del servidor
     * @param hint
     *            Propiedad hint
     * @param comment
     *            Propiedad comment
     */
    public ImageElement(int config, String name, String label, String type, String tooltip,
            String format, String caption, String source, byte[] imageData, String url,
            String hint, String comment) {
        // The byte array is kept by reference, not copied, so later changes to the caller's array
        // also change what getImageData returns.
        try {
            this.layer = 1;
            this.name = name;
            this.label = label;
            this.type = type;
            this.tooltip = tooltip;
            this.format = format;
            this.caption = caption;
            this.source = source;
            this.imageData = imageData;
            // Toolkit loads the image lazily, so its size may not be known until loading finishes.
            // A null array makes this call throw; the exception is only printed, and url, hint and
            // comment, assigned after it, then stay null.
            image = Toolkit.getDefaultToolkit().createImage(imageData);
            this.url = url;
            this.hint = hint;
            this.comment = comment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor de la clase sin datos de imagen; el elemento no es obligatorio.
     * 
     * @param config
     *            Valor sin uso
     * @param name
     *            Nombre del componente
     * @param label
     *            Etiqueta del elemento
     * @param type
     *            Tipo del elemento
     * @param tooltip
     *            Información que se muestra en la ayuda
     * @param format
     *            Nombre del formato
     * @param caption
     *            Título del componente
     * @param source
     *            Fuente
     * @param url
     *            URL del servidor
     * @param hint
     *            Propiedad hint
     * @param comment
     *            Propiedad comment
     */
    public ImageElement(int config, String name, String label, String type, String tooltip,
            String format, String caption, String source, String url, String hint, String comment) {
        // Without image data both imageData and image stay null, so callers of getImage and
        // getImageData must handle null.
        try {
            this.layer = 1;
            this.name = name;
            this.label = label;
            this.type = type;
            this.tooltip = tooltip;
            this.format = format;
            this.caption = caption;
            this.source = source;
            // The byte-array constructor leaves required at its default of true; an element built
            // without data is optional.
            this.required = false;
            this.url = url;
            this.hint = hint;
            this.comment = comment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Siempre devuelve <code>null</code>.
     */
    public final String getFallbackUrl() {
        return null;
    }

    /**
     * Recupera el valor del atributo 'label' del object.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Recupera el texto que se muestra como tooltip del object.
     */
    public final String getTooltip() {
        return tooltip;
    }

    /**
     * Recupera el origen de la imagen.
     */
    public final String getSource() {
        return source;
    }

    /**
     * Recupera el título de la imagen.
     */
    public final String getCaption() {
        return caption;
    }

    /**
     * Recupera el tipo del elemento.
     */
    public final String getType() {
        return type;
    }

    /**
     * Retorna el formato de la imagen.
     */
    public final String getFormat() {
        return format;
    }

    /**
     * Siempre devuelve <code>null</code>.
     */
    public final String getTitle() {
        return null;
    }

    /**
     * Retorna el nombre interno del elemento.
     */
    public final String getName() {
        return name;
    }

    /**
     * Retorna los datos de la imagen directamente.
     * 
     * @return Datos binarios de la imagen
     */
    public final byte[] getImageData() {
        // Returns the stored reference itself, so changes to the returned array affect this
        // element.
        return imageData;
    }

    /**
     * Retorna la imagen para PDF; siempre <code>null</code>.
     * 
     * @return <code>null</code>
     */
    public final com.lowagie.text.Image getPdfImage() {
        return null;
    }

    /**
     * Retorna los datos de la imagen en un objeto de imagen de Java.
     * 
     * @return Imagen del objeto
     */
    public final Image getImage() {
        // Null for elements built without image data, or when decoding the bytes threw in the
        // constructor.
        return image;
    }

    /**
     * Indica si el elemento está marcado.
     */
    public final boolean isChecked() {
        return checked;
    }

    /**
     * Marca o desmarca el elemento.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Indica si el elemento está resaltado.
     */
    public final boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Fija si el elemento está resaltado.
     */
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Indica si el elemento está oculto.
     */
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Fija si el elemento está oculto.
     */
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Indica si este componente está bloqueado.
     */
    public final boolean isLocked() {
        return locked;
    }

    /**
     * Bloquea el componente.
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Indica si esta imagen puede ser movida.
     */
    public final boolean isMovable() {
        return movable;
    }

    /**
     * Fija el valor de movilidad del componente.
     */
    public final void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * Indica si este objeto se puede borrar.
     */
    public final boolean isDeletable() {
        return deletable;
    }

    /**
     * Fija el valor de borrabilidad del campo.
     */
    public final void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * Indica si este elemento es firmable.
     */
    public final boolean isSignable() {
        // There is no setter, so every image stays signable.
        return signable;
    }

    /**
     * Indica si esta imagen puede cambiar sus mediciones.
     */
    public final boolean isResizable() {
        return resizable;
    }

    /**
     * Fija la variable que indica que este elemento puede cambiar sus mediciones.
     */
    public final void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    /**
     * Indica si esta imagen es seleccionable por el usuario.
     */
    public final boolean isSelectable() {
        // There is no setter, so every image stays selectable.
        return selectable;
    }

    /**
     * Indica si la posición de esta imagen es fija; siempre <code>false</code>.
     */
    public final boolean isFixed() {
        return false;
    }

    /**
     * Recupera el valor de obligatoriedad del componente.
     */
    public final boolean isRequired() {
        // True from the byte-array constructor and false from the one without data; no setter
        // changes it later.
        return required;
    }

    /**
     * Indica si este campo puede tener un ángulo de orientación diferente a la horizontal.
     */
    public final boolean isRotatable() {
        return rotatable;
    }

    /**
     * Asigna la orientabilidad del campo.
     */
    public final void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    /**
     * Indica si una imagen se ve o no.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Asigna la visibilidad del campo.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Indica si el elemento se puede mostrar animado; siempre <code>false</code>.
     */
    public final boolean isAnimated() {
        return false;
    }

    /**
     * Retorna la url de los datos de este objeto.
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Retorna el dato hint de la imagen.
     */
    public final String getHint() {
        return hint;
    }

    /**
     * Retorna el valor de la propiedad comment de la imagen.
     */
    public final String getComment() {
        return comment;
    }
}
