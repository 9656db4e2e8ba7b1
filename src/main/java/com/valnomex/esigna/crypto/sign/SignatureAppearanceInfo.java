package com.valnomex.esigna.crypto.sign;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Describes where and how a signature is drawn: the text/image box, the page, the document box, an
 * optional handwritten image, a background image and the border. Binary image data is held as
 * base64 text, so the object serializes as strings. Instances sort by minY, then by minX.
 */
public class SignatureAppearanceInfo implements Serializable, Comparable<SignatureAppearanceInfo> {

	//Formatos de imagen admitidos para la firma
	public static final String SIGNATURE_IMAGE_FORMAT_RAW = "raw";
	public static final String SIGNATURE_IMAGE_FORMAT_PNG = "png";
	public static final String SIGNATURE_IMAGE_FORMAT_JPG = "jpg";
	public static final String SIGNATURE_IMAGE_FORMAT_BMP = "bmp";
	public static final String SIGNATURE_IMAGE_FORMAT_GIF = "gif";
	public static final String SIGNATURE_IMAGE_FORMAT_TIFF = "tiff";
	public static final String SIGNATURE_IMAGE_FORMAT_UNKNOWN = "unknown";

	/**
	 * The border sides are single bits combined with OR. All four together give 1 | 2 | 4 | 8 =
	 * 15. Test a side with (getBorderSide() & BORDER_SIDE_LEFT) != 0.
	 */
	public static final int BORDER_SIDE_TOP = 0x1;
	public static final int BORDER_SIDE_BOTTOM = 0x1 << 1;
	public static final int BORDER_SIDE_LEFT = 0x1 << 2;
	public static final int BORDER_SIDE_RIGHT = 0x1 << 3;

	/**
	 * The box coordinates stay null until they are set. compareTo unboxes minY (and minX when minY
	 * values are equal), so set them before sorting a list of these objects.
	 */
	private Float minX;
	private Float minY;
	private Float maxX;
	private Float maxY;

	//Posicion X,Y de la caja del documento y su anchura (width) y altura (height)
	private Float documentX;
	private Float documentY;
	private Float documentWidth;
	private Float documentHeight;

	/**
	 * These image bounds are stored independently of minX..maxY. Nothing in this class relates or
	 * checks the two boxes.
	 */
	private Float imgMinX;
	private Float imgMinY;
	private Float imgMaxX;
	private Float imgMaxY;

	/**
	 * Holds the handwritten image as base64 text. getHandWrittenSignatureImage decodes it back to
	 * bytes on each call.
	 */
	private String handWrittenSignatureData;
	private String imageFormat;

	// indicar si la firma se pasa como imagen en base64
	private boolean base64EncodedImage = false;

	private String backGroundSignatureData; //imagen de fondo de la firma
	private String backGroundImageFormat; //formato de la imagen de fondo
	// indicar si la imagen de fondo se pasa en base64 para evitar doble codificacion
	private boolean base64EncodedBackGroundImage = false;

	private Integer page;
	private boolean handWrittenSignature = false;

	//Rotacion de la imagen de la firma
	private Float signatureImageRotation;

	//Opciones para la configuracion del aspecto de la firma
	//tamanno de fuente
	private Float fontSize = ESign.DEFAULT_FONT_SIZE;

	//Indicar si se activa el autosize o no. Activo por defecto
	private boolean enableAutomaticFontSize = true;

	//Indicar si se quiere pintar la firma con un borde. Desactivado por defecto
	private boolean enableBorder = false;
	//Ancho del borde de la firma. Vale 0 por defecto
	private float borderWidth = 0.0f;
	//Color del borde de la firma. Vale null por defecto
	private Color borderColor = null;

	//Lados del borde a pintar. Al activar el borde se pintan todos los lados: 1 | 2 | 4 | 8 = 15
	private int borderSide = 0;

	//logger
	private final static LogToolbox logger = LogToolbox.createLogInstance(SignatureAppearanceInfo.class.getName());

	/**
	 * Constructor vacio de SignatureAppearanceInfo
	 */
	public SignatureAppearanceInfo() {
	}

	/**
	 * Obtiene la coordenada x minima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @return Coordenada x minima
	 */
	public Float getMinX() {
		return minX;
	}

	/**
	 * Establece la coordenada x minima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @param minX Coordenada x minima
	 */
	public void setMinX(Float minX) {
		this.minX = minX;
	}

	/**
	 * Obtiene la coordenada y minima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @return Coordenada y minima
	 */
	public Float getMinY() {
		return minY;
	}

	/**
	 * Establece la coordenada y minima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @param minY Coordenada y minima
	 */
	public void setMinY(Float minY) {
		this.minY = minY;
	}

	/**
	 * Obtiene la coordenada x maxima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @return Coordenada x maxima
	 */
	public Float getMaxX() {
		return maxX;
	}

	/**
	 * Establece la coordenada x maxima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @param maxX Coordenada x maxima
	 */
	public void setMaxX(Float maxX) {
		this.maxX = maxX;
	}

	/**
	 * Obtiene la coordenada y maxima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @return Coordenada y maxima
	 */
	public Float getMaxY() {
		return maxY;
	}

	/**
	 * Establece la coordenada y maxima a partir de la cual se calcula la ubicacion del texto/imagen de la firma
	 * @param maxY Coordenada y maxima
	 */
	public void setMaxY(Float maxY) {
		this.maxY = maxY;
	}

	/**
	 * Obtiene el numero de pagina donde se pintará la firma
	 * @return Pagina donde se pintara la firma
	 */
	public Integer getPage() {
		return page;
	}

	/**
	 * Establece el numero de pagina donde se pintará la firma
	 * @param page Pagina donde se pintará la firma
	 */
	public void setPage(Integer page) {
		this.page = page;
	}

	/**
	 * Obtiene la imagen de firma en bytes, para pintarlo como imagen en el pdf
	 * @return byte[] Imagen de firma en bytes
	 */
	public byte[] getHandWrittenSignatureImage() {
		// Returns null when no image was set or when decoding fails. Failures are only logged,
		// never thrown, so callers must handle null.
		byte[] result = null;
		try {
			if (handWrittenSignatureData != null) {
				result = Conversions.base64ToBytes(handWrittenSignatureData);
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar imagen de firma manuscrita", e);
		}
		return result;
	}

	/**
	 * Establece la imagen de la firma, en bytes, para pintarlo en el pdf
	 * Se indica el formato de la imagen para indicar el modo de codificacion
	 *
	 * @param handWrittenSignatureImage Imagen de firma en bytes
	 * @param imageFormat Formato de la imagen de firma. Formatos admitidos: raw, png, jpg, gif, bmp, tiff
	 */
	public void setHandWrittenSignatureImage(byte[] handWrittenSignatureImage, String imageFormat) {
		// A null array is ignored. The previous image, format and flag are kept.
		try {
			if (handWrittenSignatureImage != null) {
				this.handWrittenSignatureData = Conversions.bytesToBase64(handWrittenSignatureImage);
				this.imageFormat = imageFormat;
				// No method in this class sets this flag back to false once an image has been
				// stored.
				this.handWrittenSignature = true;
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al establecer imagen de firma manuscrita", e);
		}
	}

	/**
	 * Establece la imagen de la firma, en bytes, para pintarlo en el pdf,
	 * con formato raw
	 *
	 * @param handWrittenSignatureImage Imagen de firma en bytes
	 */
	public void setHandWrittenSignatureImage(byte[] handWrittenSignatureImage) {
		try {
			if (handWrittenSignatureImage != null) {
				this.handWrittenSignatureData = Conversions.bytesToBase64(handWrittenSignatureImage);
				// This overload does not touch base64EncodedImage, so a value set earlier by the
				// three-argument overload survives.
				this.imageFormat = SignatureAppearanceInfo.SIGNATURE_IMAGE_FORMAT_RAW; // formato por defecto
				this.handWrittenSignature = true;
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al establecer imagen de firma manuscrita", e);
		}
	}

	/**
	 * Establece la imagen de firma a partir de un byte[] y el formato de imagen,
	 * indicando si la imagen esta codificada en base64
	 *
	 * @param handWrittenSignatureImage Imagen en bytes a pintar como firma
	 * @param imageFormat Formato de la imagen (raw, png, jpg, bmp, gif, tiff)
	 * @param base64EncodedImage indica si la imagen es en base64 o no
	 */
	public void setHandWrittenSignatureImage(byte[] handWrittenSignatureImage, String imageFormat, boolean base64EncodedImage) {
		try {
			if (handWrittenSignatureImage != null) {
				// The bytes are base64-encoded here whatever base64EncodedImage says. The flag is
				// stored only to be reported by isBase64EncodedImage.
				this.handWrittenSignatureData = Conversions.bytesToBase64(handWrittenSignatureImage);
				this.imageFormat = imageFormat;
				this.base64EncodedImage = base64EncodedImage;
				this.handWrittenSignature = true;
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al establecer imagen de firma manuscrita", e);
		}
	}

	/**
	 * Obtiene si la imagen está codificada en base64
	 *
	 * @return true si la imagen está codificada en base64, false en caso contrario
	 */
	public boolean isBase64EncodedImage() {
		return base64EncodedImage;
	}

	/**
	 * Obtiene el tipo de la imagen
	 * @return Cadena con el tipo de la imagen
	 */
	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * Establece los atributos relacionados con el aspecto del documento
	 * @param documentX Coordenada x de la caja o hoja del documento
	 * @param documentY Coordenada y de la caja o hoja del documento
	 * @param documentWidth Anchura de la caja del documento
	 * @param documentHeight Altura de la caja del documento
	 */
	public void setDocumentSize(float documentX, float documentY, float documentWidth, float documentHeight) {
		// This writes the same four fields as setPdfDocumentSize. Either setter determines what
		// both getDocumentSize and getPdfDocumentSize return.
		this.documentX = documentX;
		this.documentY = documentY;
		this.documentWidth = documentWidth;
		this.documentHeight = documentHeight;
	}

	/**
	 * Establece los atributos relacionados con el aspecto del documento pdf
	 * @param documentX Coordenada x de la caja o hoja del documento
	 * @param documentY Coordenada y de la caja o hoja del documento
	 * @param documentWidth Anchura de la caja del documento
	 * @param documentHeight Altura de la caja del documento
	 */
	public void setPdfDocumentSize(float documentX, float documentY, float documentWidth, float documentHeight) {
		this.documentX = documentX;
		this.documentY = documentY;
		this.documentWidth = documentWidth;
		this.documentHeight = documentHeight;
	}

	/**
	 * Obtiene los atributos relacionados con el aspecto del documento pdf
	 * @return rectangle2d con los tamanos del documento PDF
	 */
	public Rectangle2D getPdfDocumentSize() {
		// All four document fields are unboxed here. This throws NullPointerException if neither
		// document size setter has been called.
		return new Rectangle2D.Float(documentX, documentY, documentWidth, documentHeight);
	}

	/**
	 * Obtiene los atributos relacionados con el aspecto del documento
	 *
	 * @return Array de tipo Float[] que contiene los parametros referentes al aspecto del documento
	 * [0] - PosicionX
	 * [1] - PosicionY
	 * [2] - Anchura de la caja de la hoja
	 * [3] - Altura de la caja de la hoja
	 */
	public Float[] getDocumentSize() {
		// A new array is built on each call. Entries are null for values that were never set.
		return new Float[] { this.documentX, this.documentY, this.documentWidth, this.documentHeight };
	}

	/**
	 * Indica si se ha establecido una imagen de firma manuscrita
	 *
	 * @return true si la firma es manuscrita, false en caso contrario
	 */
	public boolean isHandWrittenSignature() {
		return this.handWrittenSignature;
	}

	/**
	 * Metodo encargado de comparar dos objetos del tipo SignatureAppearanceInfo,
	 * para ello, utiliza los atributos minY y posteriormente minX
	 * @return int indica si el primer objeto es mayor que el segundo, o al reves
	 */
	@Override
	public int compareTo(SignatureAppearanceInfo o) {
		int result = -1;
		// Ordering is ascending by minY. On equal minY the order is ascending by minX, and a tie
		// on both returns 0.
		if (this.minY > o.minY) {
			result = 1;
		} else if (this.minY.equals(o.minY) && this.minX > o.minX) {
			result = 1;
		} else if (this.minY.equals(o.minY) && this.minX.equals(o.minX)) {
			result = 0;
		}
		return result;
	}

	/**
	 * @return the signatureImageRotation
	 */
	public Float getSignatureImageRotation() {
		return signatureImageRotation;
	}

	/**
	 * @param signatureImageRotation the signatureImageRotation to set
	 */
	public void setSignatureImageRotation(Float signatureImageRotation) {
		this.signatureImageRotation = signatureImageRotation;
	}

	/**
	 * @return Tamanno de la fuente con la que se pintará la firma
	 */
	public Float getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize Tamanno de la fuente con la que se pintará la firma
	 */
	public void setFontSize(Float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Indica si la imagen de fondo de la firma está codificada en base64 o no
	 *
	 * @return true si la imagen esta en base64, false en caso contrario
	 */
	public boolean isBase64EncodedBackGroundImage() {
		return base64EncodedBackGroundImage;
	}

	/**
	 * Obtiene el tipo de la imagen de fondo de la firma manuscrita
	 * @return Cadena con el tipo de la imagen de fondo
	 */
	public String getBackGroundImageFormat() {
		return backGroundImageFormat;
	}

	/**
	 * Establece la imagen de fondo de la firma, en bytes, para pintarlo en el pdf
	 * Se indica el formato de la imagen para indicar el modo de codificacion
	 *
	 * @param backGroundSignatureImage Imagen de fondo de la firma en bytes
	 * @param backGroundImageFormat Formato de la imagen de firma (png, jpg, bmp, gif, tiff)
	 * @param base64EncodedBackGroundImage indica si la imagen de fondo está codificada en base64 o no
	 */
	public void setBackGroundSignatureImage(byte[] backGroundSignatureImage, String backGroundImageFormat, boolean base64EncodedBackGroundImage){
		try {
			if (backGroundSignatureImage != null) {
				if (base64EncodedBackGroundImage) {
					// With the flag set, the bytes are taken to be base64 text already and kept
					// as-is, converted with the platform default charset, so they are not encoded
					// twice.
					this.backGroundSignatureData = new String(backGroundSignatureImage);
				} else {
					this.backGroundSignatureData = Conversions.bytesToBase64(backGroundSignatureImage);
				}

				// A null array leaves the previous background image, format and flag unchanged.
				this.backGroundImageFormat = backGroundImageFormat;
				this.base64EncodedBackGroundImage = base64EncodedBackGroundImage;
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al establecer imagen de firma manuscrita", e);
		}
	}

	/**
	 * Obtiene la imagen de fondo de la firma, en bytes, para pintarlo en el pdf
	 * @return byte[] Imagen de fondo de la firma en bytes
	 */
	public byte[] getBackGroundSignatureImage(){
		byte[] result = null;
		try {
			// An empty string counts as no background and returns null without trying to decode.
			if (backGroundSignatureData != null && !backGroundSignatureData.isEmpty()) {
				result = Conversions.base64ToBytes(backGroundSignatureData);
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar imagen de firma manuscrita", e);
		}
		return result;
	}

	/**
	 * Metodo que indica si la firma se debe autoajustar al area del rectangulo de la firma
	 *
	 * @return true si el autoajuste de la fuente esta activado. Esta opcion esta activada por defecto
	 */
	public boolean isEnableAutomaticFontSize() {
		return enableAutomaticFontSize;
	}

	/**
	 * Desactiva o activa el enableAutomaticFontSize
	 * @param enableAutomaticFontSize
	 */
	public void setEnableAutomaticFontSize(boolean enableAutomaticFontSize) {
		this.enableAutomaticFontSize = enableAutomaticFontSize;
	}

	/**
	 * Activa el borde de la firma a pintar, con el anchura especificada. Se toma como color de borde el color negro por defecto
	 *
	 * @param borderWidth Ancho del borde
	 */
	public void enableBorder(float borderWidth){
		// Uses Color.BLACK as the default border color.
		this.enableBorder(borderWidth, Color.BLACK);
	}

	/**
	 * Activa el borde de la firma a pintar, con el color y ancho especificados
	 *
	 * @param borderWidth Ancho del borde
	 * @param color Color del borde
	 */
	public void enableBorder(float borderWidth, Color color){
		this.enableBorder = true;
		this.borderWidth = borderWidth;
		this.borderColor = color;

		// Enabling always turns on all four sides (15). Any bits already set are kept by the OR.
		this.borderSide |= BORDER_SIDE_TOP;
		this.borderSide |= BORDER_SIDE_BOTTOM;
		this.borderSide |= BORDER_SIDE_LEFT;
		this.borderSide |= BORDER_SIDE_RIGHT;
	}

	/**
	 * Desactiva el borde de la firma a pintar
	 */
	public void disableBorder(){
		// Restores the field defaults: border off, width 0, no color, no sides.
		this.enableBorder = false;
		this.borderWidth = 0;
		this.borderColor = null;
		this.borderSide = 0;
	}

	/**
	 * @return the enableBorder
	 */
	public boolean isEnableBorder() {
		return enableBorder;
	}

	/**
	 * @return the borderColor
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * @return the borderWidth
	 */
	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * @return borderSide
	 */
	public int getBorderSide(){
		return borderSide;
	}

	/**
	 * @return the imgMinX
	 */
	public Float getImgMinX() {
		return imgMinX;
	}

	/**
	 * @param imgMinX the imgMinX to set
	 */
	public void setImgMinX(Float imgMinX) {
		this.imgMinX = imgMinX;
	}

	/**
	 * @return the imgMinY
	 */
	public Float getImgMinY() {
		return imgMinY;
	}

	/**
	 * @param imgMinY the imgMinY to set
	 */
	public void setImgMinY(Float imgMinY) {
		this.imgMinY = imgMinY;
	}

	/**
	 * @return the imgMaxX
	 */
	public Float getImgMaxX() {
		return imgMaxX;
	}

	/**
	 * @param imgMaxX the imgMaxX to set
	 */
	public void setImgMaxX(Float imgMaxX) {
		this.imgMaxX = imgMaxX;
	}

	/**
	 * @return the imgMaxY
	 */
	public Float getImgMaxY() {
		return imgMaxY;
	}

	/**
	 * @param imgMaxY the imgMaxY to set
	 */
	public void setImgMaxY(Float imgMaxY) {
		this.imgMaxY = imgMaxY;
	}
}
