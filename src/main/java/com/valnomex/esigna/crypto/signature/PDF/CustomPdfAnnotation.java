/*
 * Holds the settings for one annotation drawn on a signed PDF page: its kind, text lines, box
 * corners, optional decoded image, page and text styling. The public constructor takes an AWT
 * Rectangle, while getInstance takes the four corners and raw image bytes, decodes the bytes with
 * ImageIO, and then reaches the same private constructor. Box, text, image and page are fixed once
 * built, while scale, colour, font, size and kerning can be changed afterwards through setters.
 */
package com.valnomex.esigna.crypto.signature.PDF;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An annotation added to a signed PDF: type 0 free text, type 1 stamp (text and an optional
 * image), the text lines, the box in PDF points, the page (0 first, -1 last) and the font.
 */
public class CustomPdfAnnotation {

	private final int annotationType;
	private final List<String> textLines;
	private final float minX;
	private final float minY;
	private final float maxX;
	private final float maxY;
	private final Image img;
	private final int page;
	private float imgScale = 0;
	private Color textColor = Color.BLACK;
	private String fontFamily;
	private String fontStyle;
	private String fontPath;
	private int fontSize = 10;
	private boolean kernedText = false;

	public CustomPdfAnnotation(int type, List<String> lines, Rectangle rectangle, Image stampImg, int pageNumber) {
		// Rectangle returns its bounds as doubles, which are narrowed to float here; for example,
		// a Rectangle at (50, 100) of size 200x80 gives minX 50, minY 100, maxX 250 and maxY 180.
		this(type, lines, (float) rectangle.getMinX(), (float) rectangle.getMinY(), (float) rectangle.getMaxX(), (float) rectangle.getMaxY(),
				stampImg, pageNumber);
	}

	private CustomPdfAnnotation(int type, List<String> lines, float minX, float minY, float maxX, float maxY, Image img, int page) {
		this.annotationType = type;
		// The list reference is kept as given, so later changes the caller makes to it show
		// through getTextLines.
		this.textLines = lines;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.img = img;
		this.page = page;
	}

	/** An annotation whose image is given encoded (PNG, JPEG, GIF...); null for none. */
	public static CustomPdfAnnotation getInstance(int type, List<String> lines, float bottomX, float bottomY, float upperX, float upperY,
			byte[] img, int pageNumber) throws Exception {
		// ImageIO.read returns null when no installed reader recognises the bytes, so unreadable
		// image data gives an annotation with no image instead of an exception.
		Image image = img == null ? null : ImageIO.read(new ByteArrayInputStream(img));
		return new CustomPdfAnnotation(type, lines, bottomX, bottomY, upperX, upperY, image, pageNumber);
	}

	public int getAnnotationType() {
		return annotationType;
	}

	public List<String> getTextLines() {
		return textLines;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	public Image getImg() {
		return img;
	}

	public int getPage() {
		return page;
	}

	/** Percent scale of the image; 0 fits it to the box. */
	public float getImgScale() {
		return imgScale;
	}

	public void setImgScale(float imgScale) {
		this.imgScale = imgScale;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public String getFontPath() {
		return fontPath;
	}

	/**
	 * Family, style and path are only set together here, and all three stay null until this is
	 * called.
	 */
	public void setFont(String family, String style, String path) {
		this.fontFamily = family;
		this.fontStyle = style;
		this.fontPath = path;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isKernedText() {
		return kernedText;
	}

	public void setKernedText(boolean kernedText) {
		this.kernedText = kernedText;
	}
}
