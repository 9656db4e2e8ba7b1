package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfAppearance;
import com.lowagie.text.pdf.PdfBorderArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clase de utilidad para la creación de anotaciones PDF conteniendo texto libre.
 */
public class PdfAnnotationUtil {

	private static ConcurrentHashMap<String, Font> fontCache = null;

	/**
	 * Logger
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(PdfAnnotationUtil.class.getName());

	/**
	 * Crea y añade al documento las anotaciones de acuerdo a las especificaciones definidas por el usuario como parámetros
	 *
	 * @param pdfStamper : variable que representa el documento PDF a firmar
	 * @param annotationSpecifications : especificaciones definidas por los usuarios para la generación de las anotaciones
	 * @param PdfxConformance : indica si se fija la conformidad del escritor y se usan fuentes embebidas
	 * @throws Exception : si la lista está vacía o falla la creación de alguna anotación
	 */
	public static void addAnnotations(PdfStamper pdfStamper, List<TextAnnotationSpec> annotationSpecifications, boolean PdfxConformance) throws Exception {

		//Anotación libre
		addTextAnnotations(pdfStamper, annotationSpecifications, PdfxConformance);
	}

	/**
	 * Crea y añade al documento las anotaciones de acuerdo a las especificaciones definidas por el usuario como parámetros
	 *
	 * @param pdfStamper : variable que representa el documento PDF a firmar
	 * @param annotationSpecifications : especificaciones definidas por los usuarios para la generación de las anotaciones
	 * @param PdfxConformance : indica si se fija la conformidad del escritor y se usan fuentes embebidas
	 * @throws Exception : si la lista está vacía o falla la creación de alguna anotación
	 */
	private static void addTextAnnotations(PdfStamper pdfStamper, List<TextAnnotationSpec> annotationSpecifications, boolean PdfxConformance) throws Exception {

		// This check sits outside the try, so an empty or null list throws without being logged.
		if ((annotationSpecifications == null) || (annotationSpecifications.isEmpty()))
			throw new Exception("Error lista de anotaciones vacia");

		//_Parametros
		int fontSize = 0;
		String fontFamily = null;
		String fontStyle = null;
		Rectangle rectangle = null;
		TextAnnotationSpec textAnnotationSpec = null;

		try {
			//_Validacion
			if (pdfStamper == null)
				throw new Exception("Error, pdfStamper no inicializado");

			//registrar las fuentes y las familia de fuentes para las anotaciones libres
			for (TextAnnotationSpec textAnnotationSpecIt : annotationSpecifications) {

				//_Parametros
				float angle = 0.0F;
				int annotationPage = 0;
				textAnnotationSpec = textAnnotationSpecIt;

				//_validacion
				if (textAnnotationSpec == null)
					throw new Exception("Error, anotacion no inicializada");

				//_Definicion del rectangulo de la anotacion
				float textHeight = 0;
				float textWidth = 0;
				// When no bounds are given, a 0x0 rectangle is used and the appearance gets zero
				// width and height.
				if ((rectangle = toRectangle(textAnnotationSpec.getBounds())) != null) {

					//_anchuras
					textWidth = rectangle.getWidth();
					textHeight = rectangle.getHeight();
				} else
					rectangle = new Rectangle(0, 0);

				//_Construir el texto de la anotación
				String sLines = "";
				// The lines are joined with no separator, so ["a", "b"] gives "ab". This text only
				// seeds the annotation, and its Contents entry is removed below.
				for (String lineIt : textAnnotationSpec.getLines())
					sLines = sLines + lineIt;

				// Page 0 is read as page 1 and -1 as the last page. After that the page must lie
				// in 1..numberOfPages or the build throws. For a 5-page document, -1 gives 5 and 6
				// is rejected.
				if ((annotationPage = textAnnotationSpec.getPage()) == 0)
					annotationPage = 1;

				// annotationPage=-1 -> ultima pagina del documento
				if (annotationPage == -1)
					annotationPage = pdfStamper.getReader().getNumberOfPages();

				if ((annotationPage <= 0) || (annotationPage > pdfStamper.getReader().getNumberOfPages()))
					throw new Exception("Error al establecer la pagina de la anotacion : " + annotationPage);

				//_Contenido de la página sobre el que se construye la anotación
				PdfContentByte contentByte = pdfStamper.getEmptyContent(annotationPage);
				// The content byte's colours become the default appearance passed to
				// createFreeText.
				contentByte.setColorFill(textAnnotationSpec.getColor());
				contentByte.setColorStroke(textAnnotationSpec.getColor());

				//_Obtener las fuentes
				fontFamily = textAnnotationSpec.getFontFamily();
				fontStyle = textAnnotationSpec.getFontStyle();
				String registerString = textAnnotationSpec.getFontPath();

				BaseFont baseFont = null;
				Font font = null;
				fontSize = textAnnotationSpec.getFontSize();
				// A font path given in the spec is tried first. If registerFont returns null, the
				// code falls back to the family/style or default fonts below.
				if (registerString != null) {
					if ((font = registerFont(registerString, fontFamily, fontStyle, fontSize)) != null)
						baseFont = font.getBaseFont();
				}

				// In PDF/X mode the writer conformance is set again for each spec. Fonts then
				// always come from getFont, which embeds them, and never from the standard
				// Helvetica branch.
				if (PdfxConformance) {
					pdfStamper.getWriter().setPDFXConformance(3);
					if (baseFont == null) {
						if ((fontFamily != null) && (!fontFamily.isEmpty()) && (fontStyle != null) && (!fontStyle.isEmpty()))
							font = getFont(fontFamily, fontStyle, textAnnotationSpec.getFontSize());
						else
							font = getFont(null, null, textAnnotationSpec.getFontSize());

						baseFont = font.getBaseFont();
					}
				} else if (baseFont == null) {
					if ((fontFamily != null) && (!fontFamily.isEmpty()) && (fontStyle != null) && (!fontStyle.isEmpty())) {
						font = getFont(fontFamily, fontStyle, textAnnotationSpec.getFontSize());
						baseFont = font.getBaseFont();
					} else {
						// Without conformance and without a family and style, the built-in
						// Helvetica is used and is not embedded.
						font = FontFactory.getFont(BaseFont.HELVETICA, textAnnotationSpec.getFontSize(), Font.NORMAL);
						baseFont = font.getCalculatedBaseFont(false);
					}
				}

				PdfAnnotation pdfAnnotation = null;
				// Type 1 builds a stamp named "Comentario". Any value other than 0 or 1 is treated
				// as free text.
				switch (textAnnotationSpec.getType()) {

					case 0:
						pdfAnnotation = PdfAnnotation.createFreeText(pdfStamper.getWriter(), rectangle, sLines, contentByte);
						break;
					case 1:
						pdfAnnotation = PdfAnnotation.createStamp(pdfStamper.getWriter(), rectangle, sLines, "Comentario");
						break;
					default:
						pdfAnnotation = PdfAnnotation.createFreeText(pdfStamper.getWriter(), rectangle, sLines, contentByte);
						break;
				}

				//_Contenido de la anotación
				pdfAnnotation.remove(PdfName.CONTENTS);

				//_Flags
				pdfAnnotation.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);

				//_Identificador aleatorio
				pdfAnnotation.put(PdfName.NM, new PdfString(UUID.randomUUID().toString()));

				//_Añadimos el aspecto de la anotación
				PdfAppearance pdfAppearance = contentByte.createAppearance(textWidth, textHeight);

				//_Texto
				pdfAppearance.beginText();
				pdfAppearance.setFontAndSize(baseFont, textAnnotationSpec.getFontSize());
				pdfAppearance.setColorFill(textAnnotationSpec.getColor());
				pdfAppearance.setColorStroke(textAnnotationSpec.getColor());
				// Each line is drawn left-aligned at x=0, starting one font size below the top of
				// the box and moving down one font size per line. With height 150 and size 10 the
				// baselines are 140, 130, 120 and so on. Lines past the bottom land below the
				// appearance box.
				pdfAppearance.setTextMatrix(0, 2);
				List<String> listText = textAnnotationSpec.getLines();
				float currentTextHeight = rectangle.getHeight() - textAnnotationSpec.getFontSize();
				for (String lineIt : listText) {

					if (textAnnotationSpec.isKerned()) {
						pdfAppearance.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, lineIt, 0, currentTextHeight, angle);
						currentTextHeight -= textAnnotationSpec.getFontSize();
					} else {
						pdfAppearance.showTextAligned(PdfContentByte.ALIGN_LEFT, lineIt, 0, currentTextHeight, angle);
						currentTextHeight -= textAnnotationSpec.getFontSize();
					}
				}
				pdfAppearance.endText();

				//_Imagen de la anotación
				Image image = textAnnotationSpec.getImage();
				// The image is only drawn for stamp annotations. For free text it is ignored.
				if ((image != null) && (textAnnotationSpec.getType() == 1)) {

					//_Cargar la imagen
					com.lowagie.text.Image awtImage = com.lowagie.text.Image.getInstance(image, null);

					//_Escalamos la imagen
					float scalePercent = textAnnotationSpec.getImageScale();
					// The image is drawn at its scaled width and height, starting at the origin.
					// An image scale of 0 means fit to the box. Any other value is applied as a
					// percentage.
					if (scalePercent == 0)
						awtImage.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
					else
						awtImage.scalePercent(scalePercent);

					//_Añadimos la imagen a la apariencia a partir del origen(0, 0)
					pdfAppearance.addImage(awtImage, awtImage.getScaledWidth(), 0, 0, awtImage.getScaledHeight(), 0, 0);
				}

				//_Establecemos el aspecto de la anotación
				pdfAnnotation.setAppearance(PdfName.N, pdfAppearance);
				// Zero-width border so that only the appearance stream is visible.
				pdfAnnotation.setBorder(new PdfBorderArray(0, 0, 0));
				pdfAnnotation.setBorderStyle(null);

				//_Añadir la anotación al documento
				pdfStamper.addAnnotation(pdfAnnotation, annotationPage);
			}

		} catch (Exception ex) {
			// Any failing spec stops the loop. Annotations already added to the stamper for
			// earlier specs stay in place.
			logger.error2("Error anadiendo anotacion de texto libre", ex);
			throw ex;
		}
	}

	/**
	 * Transforma un objeto Rectangle2D a objeto Rectangle
	 *
	 * @param rectangle : rectángulo de origen
	 * @return Rectangle a partir del objeto Rectangle2D
	 */
	private static Rectangle toRectangle(Rectangle2D rectangle) {

		//_Parametros
		Rectangle rectTmp = null;

		// Rectangle2D holds x, y, width and height, while Rectangle holds two corners. (350, 500,
		// 150, 150) becomes (350, 500, 500, 650). This returns null for null input or on failure.
		try {
			if (rectangle != null)
				rectTmp = new Rectangle((float) rectangle.getMinX(), (float) rectangle.getMinY(), (float) rectangle.getMaxX(), (float) rectangle.getMaxY());

		} catch (Exception ex) {
			logger.error2("Error al costruir el rectangulo de la anotacion", ex);
		}
		return rectTmp;
	}

	/**
	 * Registra y devuelve la fuente solicitada de no haberse cargado en cache
	 *
	 * @param fontFamily de la fuente (e.g, Arial, Times New Roman...)
	 * @param fontStyle de la fuente(e.g, Italic, Bold)
	 * @param fontSize : tamaño de la fuente
	 * @return Font : fuente cargada
	 * @throws EsignFormatterException : si no se encuentra la fuente a embeber
	 */
	public static Font getFont(String fontFamily, String fontStyle, float fontSize) throws EsignFormatterException {

		//_Parametros
		boolean defaultFontFamily = false;
		boolean defaultFontStyle = false;
		com.lowagie.text.Font fontTmp = null;

		try {
			//_Asignar la fuente por defecto si no se ha definido la fuente
			if ((fontFamily == null) || fontFamily.equals("")) {
				fontFamily = "liberationsans";
				defaultFontFamily = true;
			}
			if ((fontStyle == null) || fontStyle.equals("")) {
				fontStyle = "regular";
				defaultFontStyle = true;
			}

			//_Cargar la fuente
			if (fontCache == null)
				fontCache = new ConcurrentHashMap<>();
			else
				fontTmp = fontCache.get(fontFamily + "-" + fontStyle);

			//_Si no está cargada la fuente recargar las fuentes
			if (fontTmp == null) {

				//_Recargar la fuente
				if ((fontTmp = loadFont(fontFamily, fontStyle, fontSize)) != null)
					fontCache.put(fontFamily + "-" + fontStyle, fontTmp);
				else {

					//_Si ya eran las fuentes por defecto y no se cargan, error
					if (defaultFontFamily && defaultFontStyle)
						throw new EsignFormatterException("Error, no se ha encontrado la fuente a embeber en el documento : " + fontFamily + "-" + fontStyle);
					else {

						//_Valizacion de las fuentes por defecto
						fontFamily = "liberationsans";
						fontStyle = "regular";
						if ((fontTmp = fontCache.get(fontFamily + "-" + fontStyle)) == null) {

							//_Cargar la fuente
							if ((fontTmp = loadFont(fontFamily, fontStyle, fontSize)) != null)
								fontCache.put(fontFamily + "-" + fontStyle, fontTmp);
							else
								throw new EsignFormatterException("Error, no se ha encontrado la fuente por defecto a embeber en el documento : " + fontFamily + "-" + fontStyle);
						}
					}
				}
			}
			return fontTmp;

		} catch (EsignFormatterException ex) {
			logger.error(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			logger.error2("[getFont] Error recuperando fuente", ex);
			throw ex;
		}
	}

	/**
	 * Registra y devuelve la fuente solicitada a partir de su ruta física
	 *
	 * @param fontFamily de la fuente (e.g, Arial, Times New Roman...)
	 * @param fontStyle de la fuente(e.g, Italic, Bold)
	 * @param fontSize : tamaño de la fuente
	 * @return Font : fuente cargada o null si no se ha podido cargar
	 */
	private static Font loadFont(String fontFamily, String fontStyle, float fontSize) {

		//_Parametros
		Font font = null;

		try {
			//_Cargar las fuentes
			String registerString = CryptoUtils.getFontPath(fontFamily, fontStyle);
			// An empty path is turned into an exception only so it lands in the catch below. The
			// method then returns null instead of throwing.
			if ((registerString == null) || registerString.equals(""))
				throw new EsignFormatterException("Error al inicializar la fuente : liberationsans");

			//_Cargar la fuente
			FontFactory.register(registerString, fontFamily);
			// The font is registered under the family name as alias and returned embedded with
			// Identity-H encoding.
			font = FontFactory.getFont(fontFamily, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, fontSize);

		} catch (Exception ex) {
			logger.error2("[initializeFont] Error inicializando fuentes", ex);
		}
		return font;
	}

	/**
	 * Registra y devuelve la fuente solicitada de no haberse cargado en cache
	 *
	 * @param registerString : ruta del fichero de la fuente
	 * @param fontFamily de la fuente (e.g, Arial, Times New Roman...)
	 * @param fontStyle de la fuente(e.g, Italic, Bold)
	 * @param fontSize : tamaño de la fuente
	 * @return Font : fuente cargada o null si no se ha podido cargar
	 */
	private static Font registerFont(String registerString, String fontFamily, String fontStyle, float fontSize) {

		//_Parametros
		Font font = null;

		// The cache is checked before the path, so the path is only read on a cache miss. All
		// failures end as a logged null.
		try {
			//_Cargar la fuente
			if (fontCache == null)
				fontCache = new ConcurrentHashMap<>();
			else
				font = fontCache.get(fontFamily + "-" + fontStyle);

			//_Si no está cargada la fuente recargar las fuentes
			if (font == null) {

				//_Recargar la fuente
				if ((registerString == null) || registerString.equals(""))
					throw new Exception("Error, ruta de la fuente vacia");

				//_Cargar la fuente
				FontFactory.register(registerString, fontFamily);
				if ((font = FontFactory.getFont(fontFamily, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, fontSize)) != null)
					fontCache.put(fontFamily + "-" + fontStyle, font);
				else
					throw new EsignFormatterException("Error, no se ha encontrado la fuente a embeber en el documento : " + fontFamily + "-" + fontStyle);
			}

		} catch (Exception ex) {
			logger.error2("[initializeFont] Error inicializando fuentes", ex);
		}
		return font;
	}

	public static void main(String[] args) {

		String inputPdfFileName = "C:\\projects\\Netbeans\\eSignaCrypto\\test\\testcases\\signature\\pdf\\BES\\RevocationInfoTimeStampallWidgets\\0-OK\\160\\test.pdf";
		String outputPdfFileName = "C:\\projects\\Netbeans\\eSignaCrypto\\test\\testcases\\signature\\pdf\\BES\\RevocationInfoTimeStampallWidgets\\0-OK\\160\\revision.pdf";
		PdfReader pdfReader = null;
		OutputStream outputStream = null;

		try {
			//_Generar la lista de anotaciones
			List<TextAnnotationSpec> annotationSpecifications = new ArrayList<>();

			//_Anotación
			List<String> lines = new ArrayList<>();
			lines.add("Radicado entrada");
			lines.add("No. Expediente 250/2014/OFI");

			//_Creación de la anotación sobre la última página del documento y de tipo 0 : anotaciones de texto
			TextAnnotationSpec textAnnotationSpec = new TextAnnotationSpec(0, lines, new Rectangle2D.Float(350, 500, 150, 150), null, -1);
			textAnnotationSpec.setFontSize(10);
			annotationSpecifications.add(textAnnotationSpec);

			//_Anotación
			lines = new ArrayList<>();
			lines.add("Identificador : 10000100000999");

			//_Creación de la anotación sobre la primera página del documento y de tipo 0 : anotaciones de texto
			textAnnotationSpec = new TextAnnotationSpec(0, lines, new Rectangle2D.Float(0, 100, 150, 50), null, 1);
			textAnnotationSpec.setColor(Color.GREEN);
			textAnnotationSpec.setFontSize(15);
			annotationSpecifications.add(textAnnotationSpec);

			//_Anotación
			lines = new ArrayList<>();
			lines.add("Fecha del registro de entrada : " + (new Date()).toString());

			//_Creación de la anotación sobre la primera página del documento y de tipo 0 : anotaciones de texto
			textAnnotationSpec = new TextAnnotationSpec(0, lines, new Rectangle2D.Float(0, 500, 150, 100), null, 1);
			textAnnotationSpec.setColor(Color.RED);
			textAnnotationSpec.setFontSize(20);
			annotationSpecifications.add(textAnnotationSpec);

			try {
				//_Cargar el documento
				outputStream = new FileOutputStream(outputPdfFileName);
				PdfStamper pdfStamper = null;
				byte[] proxyName = null;

				try {
					pdfReader = new PdfReader(inputPdfFileName, proxyName);
					pdfStamper = new PdfStamper(pdfReader, outputStream, '\0', true);
					PdfAnnotationUtil.addTextAnnotations(pdfStamper, annotationSpecifications, true);
					pdfStamper.close();
				} catch (Exception ex) {
					logger.error2("Error al anadir anotaciones", ex);
					throw ex;
				} finally {
					if (outputStream != null)
						outputStream.close();
					if (pdfReader != null)
						pdfReader.close();
				}
			} catch (Exception ex) {
				logger.error2("Error al anadir anotaciones", ex);
				throw ex;
			}
		} catch (Exception ex) {
			logger.error2("Error al anadir annotaciones", ex);
		}
	}
}
