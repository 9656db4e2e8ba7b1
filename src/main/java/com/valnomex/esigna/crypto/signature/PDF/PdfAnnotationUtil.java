/*
 * Adds visible annotations (free text, or stamps that can carry an image) to existing PDF pages,
 * and can embed file attachments, choosing fonts so that a PDF/A input keeps its conformance. Each
 * public addAnnotationList overload either opens a PdfReader from a path or a DataHandler and
 * wraps it in an appending PdfStamper, or takes a stamper the caller owns. All of them pass the
 * stamper to addAnnotations, which draws each annotation's appearance stream, adds it to its page
 * and then embeds the attachments. Fonts are resolved through getFontCached and
 * initializeFontFromPath, which share the static fontCache and fall back to liberationsans
 * regular. findFont separately looks up an existing font in a document's page resources.
 */
package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.pdf.pdf2pdfA;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ITextExtensions;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfAppearance;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBorderArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFileSpecification;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.awt.Image;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.activation.DataHandler;

public class PdfAnnotationUtil {

    /**
     * Shared by getFontCached and initializeFontFromPath and keyed by buildFontKey, for example
     * "liberationsans-regular-(true)". It is created on the first lookup, and cached Font objects
     * are reused across documents, so their size is whatever the last getFontCached call set.
     */
    private static ConcurrentHashMap<String, Font> fontCache = null;

    private static final LogToolbox logger = LogToolbox.createLogInstance(PdfAnnotationUtil.class.getName());

    /**
     * Opens the output file and delegates with closeOutputStream true, so the file stream is
     * closed in that overload's finally block. A failure to open the file is logged and rethrown
     * before any PDF is read.
     */
    public static void addAnnotationList(String inputFilePath, byte[] bytesInputFile, String outputFilePath,
	    List<CustomPdfAnnotation> annotationlist, boolean closeStreams) throws Exception {
	try {
	    OutputStream outputStream = new FileOutputStream(outputFilePath);
	    addAnnotationList(inputFilePath, bytesInputFile, outputStream, annotationlist, closeStreams, true);
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	}
    }

    /**
     * El parametro closeStreams no se utiliza; el cierre del flujo de salida depende
     * de closeOutputStream.
     */
    public static void addAnnotationList(String inputFilePath, byte[] bytesInputFile, OutputStream outputFilePath,
	    List<CustomPdfAnnotation> annotationlist, boolean closeStreams, boolean closeOutputStream) throws Exception {
	// pdfStamper.close() writes the appended update to the stream, so it must run before the
	// finally block closes the stream. If an exception is thrown first, the stamper is not closed
	// and the finally block only closes the stream and the reader.
	PdfReader pdfReader = null;
	PdfStamper pdfStamper = null;
	try {
	    // The document is read from inputFilePath, and bytesInputFile goes to PdfReader's byte[]
	    // parameter, which iText uses as the owner password.
	    pdfReader = new PdfReader(inputFilePath, bytesInputFile);
	    // The '\0' version keeps the input's PDF version, and true selects append mode, so the
	    // changes are written as an incremental update after the original bytes.
	    pdfStamper = new PdfStamper(pdfReader, outputFilePath, '\0', true);
	    addAnnotations(pdfStamper, annotationlist, null);
	    pdfStamper.close();
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	} finally {
	    // The stream is closed only when closeOutputStream is true. The String-path overload
	    // always passes true, while callers that pass their own stream may keep it open.
	    if (closeOutputStream && outputFilePath != null) {
		outputFilePath.close();
	    }
	    if (pdfReader != null) {
		pdfReader.close();
	    }
	}
    }

    /**
     * The stamper is neither closed nor written here, and closeStreams is not read, so the caller
     * must close the stamper to produce the output.
     */
    public static void addAnnotationList(PdfStamper pdfStamper, List<CustomPdfAnnotation> annotationlist, boolean closeStreams)
	    throws Exception {
	addAnnotations(pdfStamper, annotationlist, null);
    }

    public static void addAnnotationList(PdfStamper pdfStamper, List<CustomPdfAnnotation> annotationlist,
	    List<PdfAttachment> attachments, boolean closeStreams) throws Exception {
	addAnnotations(pdfStamper, annotationlist, attachments);
    }

    /**
     * Delegates to the five-argument OutputStream overload with closeStreams true, so the file
     * stream it opens is always closed there.
     */
    public static void addAnnotationList(String inputFilePath, byte[] bytesInputFile, String outputFilePath,
	    List<CustomPdfAnnotation> annotationlist) throws Exception {
	try {
	    OutputStream outputStream = new FileOutputStream(outputFilePath);
	    addAnnotationList(inputFilePath, bytesInputFile, outputStream, annotationlist, true);
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	}
    }

    /**
     * Same as the overload above, but the attachments are passed on so they are embedded after the
     * annotations.
     */
    public static void addAnnotationList(String inputFilePath, byte[] bytesInputFile, String outputFilePath,
	    List<CustomPdfAnnotation> annotationlist, List<PdfAttachment> attachments) throws Exception {
	try {
	    OutputStream outputStream = new FileOutputStream(outputFilePath);
	    addAnnotationList(inputFilePath, bytesInputFile, outputStream, annotationlist, attachments, true);
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	}
    }

    /**
     * Here closeStreams controls closing the output stream, while the reader is always closed once
     * the stamper has written or failed.
     */
    public static void addAnnotationList(String inputFilePath, byte[] bytesInputFile, OutputStream outputStream,
	    List<CustomPdfAnnotation> annotationlist, boolean closeStreams) throws Exception {
	PdfReader pdfReader = null;
	PdfStamper pdfStamper = null;
	try {
	    pdfReader = new PdfReader(inputFilePath, bytesInputFile);
	    pdfStamper = new PdfStamper(pdfReader, outputStream, '\0', true);
	    addAnnotations(pdfStamper, annotationlist, null);
	    pdfStamper.close();
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	} finally {
	    if (closeStreams && outputStream != null) {
		outputStream.close();
	    }
	    if (pdfReader != null) {
		pdfReader.close();
	    }
	}
    }

    /**
     * Adds the attachments after the annotations. The order of closing and the ownership of the
     * stream follow the overload without attachments.
     */
    public static void addAnnotationList(String inputFilePath, byte[] bytesInputFile, OutputStream outputStream,
	    List<CustomPdfAnnotation> annotationlist, List<PdfAttachment> attachments, boolean closeStreams) throws Exception {
	PdfReader pdfReader = null;
	PdfStamper pdfStamper = null;
	try {
	    pdfReader = new PdfReader(inputFilePath, bytesInputFile);
	    pdfStamper = new PdfStamper(pdfReader, outputStream, '\0', true);
	    addAnnotations(pdfStamper, annotationlist, attachments);
	    pdfStamper.close();
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	} finally {
	    if (closeStreams && outputStream != null) {
		outputStream.close();
	    }
	    if (pdfReader != null) {
		pdfReader.close();
	    }
	}
    }

    /**
     * The caller keeps ownership of the stamper and closes it.
     */
    public static void addAnnotationList(PdfStamper pdfStamper, List<CustomPdfAnnotation> annotationlist) throws Exception {
	addAnnotations(pdfStamper, annotationlist, null);
    }

    public static void addAnnotationList(PdfStamper pdfStamper, List<CustomPdfAnnotation> annotationlist,
	    List<PdfAttachment> attachments) throws Exception {
	addAnnotations(pdfStamper, annotationlist, attachments);
    }

    /**
     * When datahandler is null nothing is read, stamped or written, and the method returns without
     * error. The outputStream is never closed here.
     */
    public static void addAnnotationList(DataHandler datahandler, byte[] bytesInputFile, OutputStream outputStream,
	    List<CustomPdfAnnotation> annotationlist) throws Exception {
	PdfReader pdfReader = null;
	PdfStamper pdfStamper = null;
	try {
	    if (datahandler != null) {
		// The DataHandler's stream is closed as soon as the reader is built, because PdfReader
		// reads the whole stream in its constructor.
		InputStream dataStream = datahandler.getInputStream();
		try {
		    pdfReader = new PdfReader(dataStream, bytesInputFile);
		} finally {
		    dataStream.close();
		}
		pdfStamper = new PdfStamper(pdfReader, outputStream, '\0', true);
		addAnnotations(pdfStamper, annotationlist, null);
	    }
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	} finally {
	    // Because the stamper is closed in finally, it writes its update even when addAnnotations
	    // threw, so any annotations added before the failure reach the output.
	    if (pdfStamper != null) {
		pdfStamper.close();
	    }
	    if (pdfReader != null) {
		pdfReader.close();
	    }
	}
    }

    /**
     * Same flow as the DataHandler overload above, plus the attachments, which are embedded before
     * the finally block closes the stamper.
     */
    public static void addAnnotationList(DataHandler datahandler, byte[] bytesInputFile, OutputStream outputStream,
	    List<CustomPdfAnnotation> annotationlist, List<PdfAttachment> attachments) throws Exception {
	PdfReader pdfReader = null;
	PdfStamper pdfStamper = null;
	try {
	    if (datahandler != null) {
		InputStream dataStream = datahandler.getInputStream();
		try {
		    pdfReader = new PdfReader(dataStream, bytesInputFile);
		} finally {
		    dataStream.close();
		}
		pdfStamper = new PdfStamper(pdfReader, outputStream, '\0', true);
		addAnnotations(pdfStamper, annotationlist, attachments);
	    }
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al anadir anotaciones", ex);
	    throw ex;
	} finally {
	    if (pdfStamper != null) {
		pdfStamper.close();
	    }
	    if (pdfReader != null) {
		pdfReader.close();
	    }
	}
    }

    /**
     * Anade las anotaciones y, si los hay, los adjuntos al documento del pdfStamper.
     * Si el documento de entrada es PDF/A se mantiene su conformidad y se usan
     * fuentes embebidas.
     */
    private static void addAnnotations(PdfStamper pdfStamper, List<CustomPdfAnnotation> annotationlist,
	    List<PdfAttachment> attachments) throws Exception {
	// A null stamper, or a null or empty annotation list, ends in the exception at the bottom even
	// when attachments are given, so attachments cannot be added on their own.
	if (pdfStamper != null && annotationlist != null && !annotationlist.isEmpty()) {
	    boolean isPDFA;
	    Integer pdfaMode;

	    isPDFA = false;

	    // A null or 0 conformance value means the input is not PDF/A. Any other value is later
	    // passed unchanged to setPDFXConformance.
	    pdfaMode = pdf2pdfA.getPDFAConformace(pdfStamper.getReader());

	    if (pdfaMode != null && pdfaMode != 0) {
		isPDFA = true;
	    }

	    // Annotations are processed in list order. The first failure is logged and rethrown, which
	    // skips the remaining annotations and all attachments, while annotations already added
	    // stay in the stamper.
	    for (CustomPdfAnnotation currentAnnotation : annotationlist) {
		try {
		    if (pdfStamper != null) {
			if (currentAnnotation != null) {
			    // createRectangle returns null only when the Rectangle constructor throws. In that
			    // case a 0x0 rectangle is used, and width and height stay 0.
			    Rectangle rectangle = createRectangle(currentAnnotation.getMinX(),
				    currentAnnotation.getMinY(), currentAnnotation.getMaxX(),
				    currentAnnotation.getMaxY());

			    float width = 0.0f;
			    float height = 0.0f;
			    if (rectangle != null) {
				width = rectangle.getWidth();
				height = rectangle.getHeight();
			    } else {
				rectangle = new Rectangle(0, 0);
			    }

			    String text;
			    // The lines are joined with no separator, so "ab" and "cd" become "abcd". The
			    // creation calls store this text in /Contents, which is removed below, so the
			    // visible text comes only from the appearance stream.
			    text = "";

			    if (currentAnnotation.getTextLines() != null) {
				for (String line : currentAnnotation.getTextLines()) {
				    text = text + line;
				}
			    }

			    PdfAnnotation pdfAnnotation;
			    PdfContentByte pdfContentByte;

			    int page;

			    // With 10 pages, -1 becomes 10 and 0 becomes 1. Values such as 11 or -2 fail the
			    // range check and throw.
			    page = currentAnnotation.getPage();

			    // 0 equivale a la primera pagina y -1 a la ultima
			    if (page == 0) {
				page = 1;
			    }

			    if (page == -1) {
				page = pdfStamper.getReader().getNumberOfPages();
			    }

			    // Se verifica que la pagina donde se va a insertar la anotacion exista
			    if (page <= 0 || page > pdfStamper.getReader().getNumberOfPages()) {
				throw new Exception("Error al establecer la pagina de la anotacion : " + page);
			    }

			    // The colors set on this content byte before createFreeText become part of the
			    // free-text annotation's default appearance. The same object later creates the
			    // appearance template.
			    pdfContentByte = ITextExtensions.getEmptyContent(pdfStamper, page);

			    pdfContentByte.setColorFill(currentAnnotation.getTextColor());
			    pdfContentByte.setColorStroke(currentAnnotation.getTextColor());

			    String fontFamily;
			    String fontStyle;
			    String fontFilePath;
			    int fontSize;
			    BaseFont baseFont;

			    baseFont = null;

			    fontFamily = currentAnnotation.getFontFamily();
			    fontStyle = currentAnnotation.getFontStyle();
			    fontFilePath = currentAnnotation.getFontPath();
			    fontSize = currentAnnotation.getFontSize();

			    // Font selection order: an explicit font file through initializeFontFromPath, then
			    // the family and style through the embedded getFont, then a default. The default
			    // is embedded liberationsans in PDF/A and non-embedded Helvetica otherwise.
			    if (fontFilePath != null) {
				Font preInitializedFont;
				preInitializedFont = initializeFontFromPath(fontFilePath, fontFamily, fontStyle, fontSize);
				if (preInitializedFont != null) {
				    baseFont = preInitializedFont.getBaseFont();
				}
			    }

			    if (isPDFA) {
				// The writer receives the conformance read from the input. This is repeated for
				// each annotation so the appended objects follow the same level.
				pdfStamper.getWriter().setPDFXConformance(pdfaMode);

				// En PDF/A se usa siempre una fuente embebida
				if (baseFont == null) {
				    if (fontFamily != null && !fontFamily.isEmpty() && fontStyle != null
					    && !fontStyle.isEmpty()) {
					Font pdfaFont;
					pdfaFont = getFont(fontFamily, fontStyle, currentAnnotation.getFontSize());
					baseFont = pdfaFont.getBaseFont();
				    } else {
					Font pdfaFont;
					pdfaFont = getFont(null, null, currentAnnotation.getFontSize());
					baseFont = pdfaFont.getBaseFont();
				    }

				}
			    } else {
				if (baseFont == null) {
				    if (fontFamily != null && !fontFamily.isEmpty() && fontStyle != null
					    && !fontStyle.isEmpty()) {
					Font pdfaFont;
					pdfaFont = getFont(fontFamily, fontStyle, currentAnnotation.getFontSize());
					baseFont = pdfaFont.getBaseFont();
				    } else {
					Font pdfFont;
					pdfFont = FontFactory.getFont("Helvetica", currentAnnotation.getFontSize(),
						Font.NORMAL);
					// Helvetica is one of the standard Type 1 fonts, so it is used without
					// embedding. That is allowed only in this non-PDF/A branch.
					baseFont = pdfFont.getCalculatedBaseFont(false);
				    }

				}

			    }

			    // Type 0 builds a free-text annotation and type 1 a stamp whose icon name is
			    // "Comentario". Any other value falls back to free text, and only type 1 later
			    // receives an image.
			    switch (currentAnnotation.getAnnotationType()) {
			    case 0: {
				pdfAnnotation = PdfAnnotation.createFreeText(pdfStamper.getWriter(), rectangle, text,
					pdfContentByte);
				break;
			    }
			    case 1: {
				pdfAnnotation = PdfAnnotation.createStamp(pdfStamper.getWriter(), rectangle, text,
					"Comentario");
				break;
			    }
			    default:
				pdfAnnotation = PdfAnnotation.createFreeText(pdfStamper.getWriter(), rectangle, text,
					pdfContentByte);
				break;
			    }

			    // Se elimina el texto que la creacion de la anotacion asigna a /Contents
			    pdfAnnotation.remove(PdfName.CONTENTS);
			    // The print flag makes the annotation print, and the locked flag stops viewers
			    // from moving or deleting it. The NM entry gets a random UUID so that every
			    // annotation has a distinct name.
			    pdfAnnotation.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
			    pdfAnnotation.put(PdfName.NM, new PdfString(UUID.randomUUID().toString()));

			    PdfAppearance pdfAppearance;

			    // The appearance template has the rectangle's size, so text or images outside
			    // 0..width and 0..height are cut off.
			    pdfAppearance = pdfContentByte.createAppearance(width, height);

			    List<String> lines;
			    lines = currentAnnotation.getTextLines();
			    if (lines != null) {
				pdfAppearance.beginText();
				pdfAppearance.setFontAndSize(baseFont, currentAnnotation.getFontSize());
				pdfAppearance.setColorFill(currentAnnotation.getTextColor());
				pdfAppearance.setColorStroke(currentAnnotation.getTextColor());
				pdfAppearance.setTextMatrix(0, 2); // Corrimiento hacia el eje x es 0, hacia el eje y es 2

				// Cada linea se escribe una altura de fuente por debajo de la anterior,
				// empezando por la parte superior de la anotacion
				float lineY;
				// For a rectangle 100 high with font size 12, the lines are drawn at y 88, 76, 64
				// and so on, each 12 lower. From the ninth line on, the y value is negative, and
				// the text falls below the box.
				lineY = rectangle.getHeight() - currentAnnotation.getFontSize();
				for (String line : lines) {
				    if (currentAnnotation.isKernedText()) {
					pdfAppearance.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, line, 0, lineY,
						0);
					lineY = lineY - currentAnnotation.getFontSize();
				    } else {
					pdfAppearance.showTextAligned(PdfContentByte.ALIGN_LEFT, line, 0, lineY, 0);
					lineY = lineY - currentAnnotation.getFontSize();
				    }
				}

				pdfAppearance.endText();
			    }

			    Image annotationImage;
			    annotationImage = currentAnnotation.getImg();
			    // An image is drawn only on stamps. A scale of 0 fits it inside the rectangle,
			    // keeping its proportions, while a value such as 50 draws it at half its natural
			    // size.
			    if (annotationImage != null && currentAnnotation.getAnnotationType() == 1) {
				com.lowagie.text.Image img;
				img = com.lowagie.text.Image.getInstance(annotationImage, null);
				float scalePercent;
				scalePercent = currentAnnotation.getImgScale();

				// Sin escala se ajusta la imagen al tamano de la anotacion
				if (scalePercent == 0.0) {
				    img.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
				} else {
				    img.scalePercent(scalePercent);
				}

				// The image is placed at the template's lower-left corner at its scaled size. It
				// is drawn after the text, so it covers any text it overlaps.
				pdfAppearance.addImage(img, img.getScaledWidth(), 0, 0, img.getScaledHeight(), 0, 0);
			    }

			    // The appearance is registered as the normal (/N) appearance. The zero-width
			    // /Border, together with putting null for /BS, which removes that entry, means no
			    // frame is drawn.
			    pdfAnnotation.setAppearance(PdfName.N, pdfAppearance);
			    pdfAnnotation.setBorder(new PdfBorderArray(0, 0, 0));
			    pdfAnnotation.setBorderStyle(null);
			    pdfStamper.addAnnotation(pdfAnnotation, page);
			} else {
			    throw new Exception("Error, anotacion no inicializada");
			}
		    } else {
			throw new Exception("Error, pdfStamper no inicializado");
		    }
		} catch (Exception ex) {
		    logger.errorWithTrace("Error anadiendo anotacion de texto libre", ex);
		    throw ex;
		}
	    }

	    // Attachments are embedded through the stamper's writer, so they go into the appended
	    // output. Unlike annotations, an attachment that fails, or a null entry, is only logged
	    // and the loop continues.
	    if (attachments != null) {
		for (PdfAttachment currentAttachment : attachments) {
		    PdfWriter pdfWriter;
		    // Se usa el writer del stamper para escribir en el PDF de salida
		    pdfWriter = pdfStamper.getWriter();

		    try {
			if (currentAttachment != null) {
			    PdfFileSpecification pdfFileSpecification;

			    // There is no source path (null). The attachment's name is the file name shown in
			    // the PDF, and toByteArray supplies the decoded bytes stored in the file.
			    pdfFileSpecification = PdfFileSpecification.fileEmbedded(pdfWriter, null,
				    currentAttachment.getName(), currentAttachment.toByteArray());
			    pdfWriter.addFileAttachment(currentAttachment.getDescription(), pdfFileSpecification);
			} else {
			    logger.error("Error attachment vacio");
			}
		    } catch (Exception ex) {
			logger.errorWithTrace("Error al anadir attachment ", ex);
		    }
		}
	    } else {
		logger.debug("Error, lista de adjuntos vacia");
	    }
	} else {
	    throw new Exception("Error lista de anotaciones vacia");
	}
    }

    /**
     * Anade la anotacion como campo de texto de formulario. Si isPDFA es true se usa
     * una fuente embebida.
     */
    protected static void addTextFieldForm(CustomPdfAnnotation pdfFormAnnotation, PdfStamper pdfStamper, boolean isPDFA) {
	// Any failure, including null text lines, is logged and swallowed, so the field is simply not
	// added. The page number is used as given, without the 0 and -1 mapping that addAnnotations
	// applies.
	try {
	    Rectangle rectangle = createRectangle(pdfFormAnnotation.getMinX(), pdfFormAnnotation.getMinY(),
		    pdfFormAnnotation.getMaxX(), pdfFormAnnotation.getMaxY());

	    String text;
	    text = "";

	    // The lines are joined without separators, so a MULTILINE field receives them as one run
	    // of text.
	    for (String line : pdfFormAnnotation.getTextLines()) {
		text = text + line;
	    }

	    TextField textField;
	    // A random UUID in the field name keeps each added field distinct from existing form
	    // fields.
	    textField = new TextField(pdfStamper.getWriter(), rectangle, String.format("text_%s", UUID.randomUUID().toString()));
	    BaseFont defaultFont;
	    if (isPDFA) {
		// The conformance is set to the fixed value 3, whatever level the input declares, and the
		// embedded default font is always used.
		pdfStamper.getWriter().setPDFXConformance(3);
		Font pdfaFont;
		pdfaFont = getFont(null, null, pdfFormAnnotation.getFontSize());
		defaultFont = pdfaFont.getBaseFont();
	    } else {
		Font pdfFont;
		pdfFont = FontFactory.getFont("Helvetica", pdfFormAnnotation.getFontSize(), Font.NORMAL);
		defaultFont = pdfFont.getCalculatedBaseFont(false);
	    }
	    textField.setFont(defaultFont);
	    textField.setFontSize(pdfFormAnnotation.getFontSize());
	    textField.setText(text);
	    textField.setOptions(TextField.REQUIRED | TextField.MULTILINE);
	    pdfStamper.addAnnotation(textField.getTextField(), pdfFormAnnotation.getPage());
	} catch (Exception e) {
	    logger.errorWithTrace("Error anadiendo anotacion como campo de formulario", e);
	}
    }

    /**
     * Crea el rectangulo de la anotacion; devuelve null si no se puede construir.
     */
    private static Rectangle createRectangle(float minx, float miny, float maxx, float maxy) {
	// Returns null instead of throwing, and addAnnotations then replaces null with a 0x0
	// rectangle.
	Rectangle rect = null;
	try {
	    rect = new Rectangle(minx, miny, maxx, maxy);
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al costruir el rectangulo de la anotacion", ex);
	}
	return rect;
    }

    public static Font getFont(String family, String style, float fontSize, boolean embedFont) throws Exception {
	return getFontCached(family, style, fontSize, embedFont);
    }

    /**
     * The three-argument form always asks for an embedded font, which is what the PDF/A branch of
     * addAnnotations relies on.
     */
    public static Font getFont(String family, String style, float fontSize) throws Exception {
	return getFontCached(family, style, fontSize, true);
    }

    /**
     * Example: family "Arial" with an empty style becomes "Arial-regular-(true)". On a cache miss,
     * initializeFont is tried; if that returns null, "liberationsans-regular-(true)" is used
     * instead. If both family and style were already the defaults, the method throws. The fallback
     * is also used when only one of the two was defaulted.
     */
    private static Font getFontCached(String family, String style, float fontSize, boolean embedFont) throws Exception {
	Font font;
	boolean defaultFamily;
	boolean defaultStyle;

	font = null;
	defaultFamily = false;
	defaultStyle = false;

	try {
	    if (family == null || family.equals("")) {
		// Usamos la fuente por defecto, Liberation Sans
		family = "liberationsans";
		defaultFamily = true;
	    }

	    if (style == null || style.equals("")) {
		// Usamos el estilo normal de la familia
		style = "regular";
		defaultStyle = true;
	    }

	    // On the first call the map is created empty, so the lookup is skipped and the font is
	    // always initialized.
	    if (fontCache == null) {
		// Si no esta inicializado, inicializo el objeto
		fontCache = new ConcurrentHashMap<String, Font>();
	    } else {
		// En cualquier otro caso, pedimos la fuente a la cache
		font = fontCache.get(buildFontKey(family, style, embedFont));
	    }

	    // Cuando la fuente no esta en cache
	    if (font == null) {
		// Inicializo la fuente
		font = initializeFont(family, style, fontSize, embedFont);

		// Cuando la fuente se inicializa la guardo en cache
		if (font != null) {
		    fontCache.put(buildFontKey(family, style, embedFont), font);
		}

		// Cuando no se inicializa
		else {
		    // Cuando no se pidio la fuente por defecto, se usa esta en su lugar
		    if (!(defaultFamily && defaultStyle)) {
			family = "liberationsans";
			style = "regular";

			// Obtengo la fuente de la cache
			if ((font = fontCache.get(buildFontKey(family, style, embedFont))) == null) {
			    // Inicializo la fuente
			    font = initializeFont(family, style, fontSize, embedFont);

			    if (font != null) {
				fontCache.put(buildFontKey(family, style, embedFont), font);
			    }

			    // La fuente por defecto no ha podido ser inicializada
			    else {
				throw new ESignFormatterException(
					"Error, no se ha encontrado la fuente por defecto a embeber en el documento : "
						+ family + "-" + style);
			    }
			}
		    } else {
			throw new ESignFormatterException(
				"Error, no se ha encontrado la fuente a embeber en el documento : " + family + "-" + style);
		    }
		}
	    }
	    // This sets the size on the shared cached instance, so every holder of that Font sees the
	    // latest size. addAnnotations uses only its BaseFont and passes the size separately.
	    font.setSize(fontSize);
	} catch (ESignFormatterException ex) {
	    // Lookup failures with a known cause log only their message, while unexpected ones log the
	    // stack trace. Both are rethrown to the caller.
	    logger.error(ex.getMessage());
	    throw ex;
	} catch (Exception ex) {
	    logger.errorWithTrace("[getFont] Error recuperando fuente", ex);
	    throw ex;
	}

	return font;
    }

    /**
     * Inicializa la fuente a partir de la ruta que devuelve
     * CryptoUtils.getFontResourcePath. La fuente se registra en FontFactory con la
     * familia como alias y se devuelve embebida o no de acuerdo al parametro
     * embedFont. Devuelve null si no se puede inicializar.
     */
    private static Font initializeFont(String family, String style, float fontSize, boolean embedFont) {
	Font font;
	String fontPath;
	String fontName;

	font = null;

	try {
	    // A null or empty resource path throws, and the catch below turns that into a null return.
	    // The message names liberationsans whatever family was requested.
	    if ((fontPath = CryptoUtils.getFontResourcePath(family, style)) == null || fontPath.equals("")) {
		throw new ESignFormatterException("Error al inicializar la fuente : liberationsans");
	    }

	    // Registro la fuente en FontFactory y le doy el alias para que pueda
	    // encontrarse.
	    fontName = family;
	    // The file is registered under the family name as an alias, so getFont can find it by that
	    // name. IDENTITY_H encoding lets any Unicode text use the font's glyphs.
	    FontFactory.register(fontPath, fontName);
	    font = FontFactory.getFont(fontName, BaseFont.IDENTITY_H, embedFont, fontSize);
	} catch (Exception ex) {
	    logger.errorWithTrace("[initializeFont] Error inicializando fuentes", ex);
	}

	return font;
    }

    /**
     * Obtiene una fuente embebida a partir de la ruta del fichero indicada, usando
     * la cache de fuentes. Devuelve null si no se puede inicializar.
     */
    private static Font initializeFontFromPath(String fontPath, String family, String style, float fontSize) {
	Font font;
	String fontName;

	font = null;

	try {
	    // The first call only creates the map. Later calls try the embedded key and then the
	    // non-embedded key, so a font getFontCached has already cached for the same family and
	    // style is reused without reading fontPath.
	    if (fontCache == null) {
		// Si no esta inicializado, inicializo el objeto
		fontCache = new ConcurrentHashMap<String, Font>();
	    } else {
		// En cualquier otro caso, pedimos la fuente a la cache
		font = fontCache.get(buildFontKey(family, style, true));
		if (font == null) {
		    font = fontCache.get(buildFontKey(family, style, false));
		}
	    }

	    if (font == null) {
		if (fontPath == null || fontPath.equals("")) {
		    throw new Exception("Error, ruta de la fuente vacia");
		}

		// A null family or style still produces a key, for example "null-null-(true)", so all font
		// files loaded without a family share that one cache entry.
		fontName = family;
		FontFactory.register(fontPath, fontName);
		font = FontFactory.getFont(fontName, BaseFont.IDENTITY_H, true, fontSize);

		if (font == null) {
		    throw new ESignFormatterException(
			    "Error, no se ha encontrado la fuente a embeber en el documento : " + family + "-" + style);
		}

		fontCache.put(buildFontKey(family, style, true), font);
	    }
	} catch (Exception ex) {
	    // Errors are logged and null is returned, and addAnnotations then falls back to choosing a
	    // font by family and style.
	    logger.errorWithTrace("[initializeFont] Error inicializando fuentes", ex);
	}

	return font;
    }

    /**
     * Busca en los recursos de las paginas del documento una fuente cuyo BaseFont
     * empiece por fontName y la devuelve como BaseFont, o null si no la encuentra.
     */
    protected static BaseFont findFont(String fontName, PdfReader pdfReader) {
	PdfDictionary pdfDictionary;
	PdfArray kids;
	int kidsSize;
	BaseFont baseFont;
	boolean found;

	baseFont = null;
	found = false;

	// Every page of the document is read, with its inherited attributes resolved by the reader.
	pdfDictionary = (PdfDictionary) PdfReader.getPdfObject(pdfReader.getCatalog().get(PdfName.PAGES));
	kids = (PdfArray) PdfReader.getPdfObject(pdfDictionary.get(PdfName.KIDS));
	// Pages are visited from 1 to the reader's page count, and the search stops after the first
	// page where a match was found.
	kidsSize = pdfReader.getNumberOfPages();

	int i;

	for (i = 1; !found && i <= kidsSize; i++) {
	    PdfDictionary page;
	    PdfDictionary resources;
	    PdfDictionary fontDictionary;

	    page = pdfReader.getPageN(i);
	    resources = (PdfDictionary) PdfReader.getPdfObject(page.get(PdfName.RESOURCES));
	    fontDictionary = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.FONT));

	    if (fontDictionary != null) {
		Set<PdfName> fontNames;
		PdfName baseFontName;
		PdfDictionary indirect;
		PRIndirectReference prIndirectReference;

		fontNames = fontDictionary.getKeys();
		// This inner loop does not stop on a match, so when several fonts on one page match, the
		// last one in key order is returned.
		for (PdfName currentFontName : fontNames) {
		    indirect = (PdfDictionary) PdfReader.getPdfObject(fontDictionary.get(currentFontName));

		    if ((baseFontName = (PdfName) PdfReader.getPdfObject(indirect.get(PdfName.BASEFONT))) != null) {
			// Se compara con el nombre del BaseFont sin la barra inicial del PdfName
			if (fontName.regionMatches(0, baseFontName.toString(), 1, fontName.length())) {
			    // The raw reference from the font dictionary is used, not the resolved dictionary,
			    // because BaseFont.createFont builds the font from that indirect reference.
			    prIndirectReference = (PRIndirectReference) fontDictionary.get(currentFontName);
			    if (prIndirectReference != null) {
				// Obtenemos el objeto BaseFont de prIndirectReference
				if ((baseFont = BaseFont.createFont(prIndirectReference)) != null) {
				    found = true;
				}
			    }
			}
		    }
		}
	    }
	}
	return baseFont;
    }

    /**
     * Construye la clave de la fuente en la cache: familia-estilo-(embebida).
     */
    private static String buildFontKey(String family, String style, boolean embedFont) {
	String fontKey = "";
	try {
	    // Including the embed flag keeps the embedded and non-embedded forms of the same family
	    // and style in separate cache entries.
	    fontKey = family + "-" + style + "-(" + embedFont + ")";
	} catch (Exception ex) {
	    logger.errorWithTrace("Error al recuperar identificador de la fuente", ex);
	}
	return fontKey;
    }

}
