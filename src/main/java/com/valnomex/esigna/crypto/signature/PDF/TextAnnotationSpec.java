package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Especificación de una anotación de texto para un documento PDF. Se distinguen dos tipos :
 * 0 ) Anotaciones libres de texto : inserta en la posición de dibujo especificada una anotación de texto libre en la página indicada
 * 1 ) Anotaciones con imagen : se crean como sello e incluyen la imagen establecida
 */
public class TextAnnotationSpec {

	//_Logger para TextAnnotationSpec.
	private static final EsignaLogger logger = EsignaLogger.getLogger2(TextAnnotationSpec.class.getName());

	/**
	 * These values match the switch in PdfAnnotationUtil, where 0 is free text and 1 is a stamp.
	 */
	public final static int FREE_TEXT_ANNOTATION = 0;
	public final static int IMAGE_ANNOTATION = 1;

	//_Especificaciones
	private int type = FREE_TEXT_ANNOTATION;
	private List<String> lines;
	private Rectangle2D bounds;
	private Image image;
	/**
	 * A value of 0 means scale the image to fit the bounds. Otherwise it is a percentage.
	 */
	private float imageScale = 0.0F;
	/**
	 * PdfAnnotationUtil reads 0 as page 1 and -1 as the last page.
	 */
	private int page = 1;
	private Color color = Color.BLACK;
	private String fontFamily = null;
	private String fontStyle = null;
	/**
	 * Besides the glyph size, this is also the vertical distance between drawn lines.
	 */
	private int fontSize = 10;
	private boolean kerned = false;

	/**
	 * Constructor
	 */
	public TextAnnotationSpec() {
		lines = new ArrayList<>();
		// By default the box is 150 by 100 at the page origin.
		bounds = new Rectangle2D.Float(0, 0, 150, 100);
	}

	/**
	 * Constructor
	 *
	 * @param type : tipo de la anotación
	 * @param lines : líneas de texto a incluir en la anotación
	 * @param bounds : dimensiones
	 * @param image : imagen de firma
	 * @param page : página del documento
	 */
	public TextAnnotationSpec(int type, List<String> lines, Rectangle2D bounds, Image image, int page) {
		this.type = type;
		this.lines = lines;
		this.bounds = bounds;
		this.image = image;
		this.page = page;
	}

	/**
	 * Obtiene el tipo de la anotación
	 *
	 * @return int : tipo de anotación
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 * Obtiene las líneas de texto que contendrá la anotación
	 *
	 * @return List de cadenas de texto contenidas en la anotación (una por línea de dibujo)
	 */
	public final List<String> getLines() {
		// The live list is returned, so changes made by callers affect this spec. A null list
		// makes the annotation build throw.
		return lines;
	}

	/**
	 * Devuelve las dimensiones rectangulares definidas para la anotación
	 *
	 * @return Rectangle2D que define la geometría de la anotación sobre la página
	 */
	public final Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Establece las espacios de la anotación
	 *
	 * @param bounds : dimensiones rectangulares
	 */
	public final void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Devuelve la imagen contenida en la anotación
	 *
	 * @return Image de la firma contenida en la anotación
	 */
	public final Image getImage() {
		return image;
	}

	/**
	 * Establece la imagen de firma que se quiera incluir en la anotación
	 *
	 * @param image : imagen de la firma
	 */
	public final void setImage(Image image) {
		this.image = image;
		// Setting an image also switches the type to IMAGE_ANNOTATION, so PdfAnnotationUtil builds
		// a stamp and draws the image.
		this.type = IMAGE_ANNOTATION;
	}

	/**
	 * Devuelve el factor de escala según el cual se ha escalado la imagen
	 *
	 * @return float con el valor de escala de la imagen
	 */
	public final float getImageScale() {
		return this.imageScale;
	}

	/**
	 * Establece el factor de escala de la imagen
	 *
	 * @param imageScale : factor de escala de la imagen
	 */
	public final void setImageScale(float imageScale) {
		this.imageScale = imageScale;
	}

	/**
	 * Devuelve la página a la que se asocia la anotación
	 *
	 * @return int de la página del documento donde dibujar la anotación
	 */
	public final int getPage() {
		return this.page;
	}

	/**
	 * Establece la página del documento donde dibujar la anotación
	 *
	 * @param page : página del documento
	 */
	public final void setPage(int page) {
		this.page = page;
	}

	/**
	 * Indica si el texto de la anotación se dibuja con kerning
	 *
	 * @return true en caso afirmativo, false en caso contrario
	 */
	public final boolean isKerned() {
		return kerned;
	}

	/**
	 * Devuelve el color de la anotación
	 *
	 * @return Color : color de la anotación
	 */
	public final Color getColor() {
		return color;
	}

	/**
	 * Establece el color del texto de la anotación
	 *
	 * @param color : color de la anotación
	 */
	public final void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Obtiene la familia de fuente definida para la anotación
	 *
	 * @return siempre null
	 */
	public final String getFontFamily() {
		return null;
	}

	/**
	 * Obtiene la variante de la fuente a usar para la anotación
	 *
	 * @return siempre null
	 */
	public final String getFontStyle() {
		return null;
	}

	/**
	 * Obtiene la ruta física donde se encuentra la fuente a utilizar
	 *
	 * @return siempre null
	 */
	public final String getFontPath() {
		return null;
	}

	/**
	 * Obtiene el tamaño de la fuente a usar en la anotación
	 *
	 * @return int a partir del cual se establecerá el tamaño de la fuente de las anotaciones
	 */
	public final int getFontSize() {
		return fontSize;
	}

	/**
	 * Establece el tamaño de la fuente a usar en la anotación
	 *
	 * @param fontSize : tamaño de fuente a partir del cual se establecerá el tamaño de la fuente de las anotaciones
	 */
	public final void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Añade una línea de texto a la anotación
	 *
	 * @param text : línea de texto que contendrá la anotación
	 */
	public final void addLine(String text) {

		//_Creacion para evitar NullPointerException
		if (this.lines == null)
			this.lines = new ArrayList<>();
		this.lines.add(text);
	}
}
