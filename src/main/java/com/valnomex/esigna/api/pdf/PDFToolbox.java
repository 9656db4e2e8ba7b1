package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.MimeToolbox;
import com.valnomex.esigna.gdoc.util.DocumentOfficeService;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.xml.xmp.XmpSchema;
import com.lowagie.text.xml.xmp.XmpWriter;
import com.sun.star.io.IOException;
import com.sun.star.task.ErrorCodeIOException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;

import org.artofsolving.jodconverter.OfficeDocumentConverter;
import org.artofsolving.jodconverter.office.DefaultOfficeManagerConfiguration;
import org.artofsolving.jodconverter.office.OfficeException;
import org.artofsolving.jodconverter.office.OfficeManager;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PDimension;

/**
 * Clase para auxiliar en la manipulación de PDFs.
 * 
 */
public class PDFToolbox {
	/**
	 * Shared by every conversion in the process. Null means no running manager.
	 */
	public static OfficeManager officeManager = null;
	
	private final static LogToolbox log = LogToolbox.createLogInstance(PDFToolbox.class
			.getName());

	/**
	 * Añade una imagen a un pdf en una página, una posición y una escala determinadas.
	 * @param pdfPath Ruta del fichero PDF.
	 * @param imgPath Ruta de la imagen a importar.
	 * @param page Página sobre la que se añadirá la imagen.
	 * @param posX Posición en coordenada X.
	 * @param posY Posición en coordenada Y.
	 * @param escalado Escala en porcentaje en que se va a redimensionar la imagen.
	 * @return bytes arry del fichero PDF con la imagen añadida
	 * @throws Exception
	 */
	public static byte[] addImageToPDF(String pdfPath, String imgPath, int page, int posX, int posY, int escalado) throws Exception {
		
		PdfReader pdfReader = null;
		Image img = null;
		ByteArrayOutputStream fileOut = null;
		PdfStamper ps = null;
		byte[] out = null;
		
		try {
			pdfReader = new PdfReader(pdfPath);
			fileOut = new ByteArrayOutputStream();
			ps = new PdfStamper(pdfReader, fileOut);
			img = Image.getInstance(imgPath);
			img.setAbsolutePosition(posX, posY);
			
			// A value of 0 keeps the image at its original size. 50 draws it at half size.
			if(escalado != 0){
				img.scalePercent(escalado);
			}
			// Stamper page numbers start at 1.
			ps.getOverContent(page).addImage(img);		
			
			// The stamper writes its output only on close, so it must close before toByteArray.
			// The second close in finally covers error paths, and its exceptions are swallowed.
			ps.close();
			out = fileOut.toByteArray();
			return out;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
				}
			}
			pdfReader = null;
			img = null;		
			fileOut = null; 
			out = null;
		}
	}
	/**
	 * Añade texto a un pdf en una página y una posición determinadas con fuente y tamaño especificado.
	 * @param pdfPath Ruta del fichero PDF.
	 * @param text Texto a añadir.
	 * @param page Página sobre la que se añadirá el texto.
	 * @param posX Posición en coordenada X.
	 * @param posY Posición en coordenada Y.
	 * @param tamFont Tamaño de la fuente.
	 * @return bytes arry del fichero PDF con el texto añadido
	 * @throws Exception
	 */
	public static byte[] addTextToPDF(String pdfPath, String text, int page, int posX, int posY, int tamFont) throws Exception {
		// Courier is the default font for this overload.
		return addTextToPDF(pdfPath, text, page, posX, posY, tamFont, "Courier");
	}
	
	/**
	 * Añade texto a un pdf en una página y una posición determinadas con fuente y tamaño especificado.
	 * @param pdfPath Ruta del fichero PDF.
	 * @param text Texto a añadir.
	 * @param page Página sobre la que se añadirá el texto.
	 * @param posX Posición en coordenada X.
	 * @param posY Posición en coordenada Y.
	 * @param tamFont Tamaño de la fuente.
	 * @param font Tipo de la fuente.
	 * @return bytes arry del fichero PDF con el texto añadido
	 * @throws Exception
	 */
	public static byte[] addTextToPDF(String pdfPath, String text, int page, int posX, int posY, int tamFont, String font) throws Exception {
		
		PdfReader pdfReader = null;
		ByteArrayOutputStream fileOut = null;
		PdfStamper ps = null;
		byte[] out = null;
		BaseFont bf = null;
		
		try {
			pdfReader = new PdfReader(pdfPath);
			fileOut = new ByteArrayOutputStream();
			ps = new PdfStamper(pdfReader, fileOut);
			ps.getOverContent(page).beginText();

			// Text is encoded as CP1252 and the font is not embedded in the output.
			bf = BaseFont.createFont(font, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);

			ps.getOverContent(page).setFontAndSize(bf,tamFont);
			ps.getOverContent(page).moveText(posX, posY);
			ps.getOverContent(page).showText(text);
			ps.getOverContent(page).endText();
			ps.close();
			
			out = fileOut.toByteArray();
			return out;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
				}
			}
			pdfReader = null;
			fileOut = null; 
			out = null;
			bf = null;
		}
	}	
	
	/**
	 * Añade una dirección a un pdf en una página y una posición determinadas con fuente y tamaño especificado.
	 * @param pdfPath Ruta del fichero PDF.
	 * @param page Página sobre la que se añadirá el texto.
	 * @param posX Posición en coordenada X.
	 * @param posY Posición en coordenada Y.
	 * @param tamFont Tamaño de la fuente.
	 * @param nombreNotif Nombre del destinatario.
	 * @param direcNotif Dirección de destino.
	 * @param localNotif Localidad de destino.
	 * @param provNotif Provincia de destino.
	 * @param cpNotif Código Postal.
	 * @return bytes arry del fichero PDF con la dirección añadida
	 * @throws Exception
	 */
	public static byte[] addAddressToPDF(String pdfPath, int page, int posX, int posY, int tamFont,
			String nombreNotif, String direcNotif, String localNotif, String provNotif, String cpNotif) throws Exception {
		
		return addAddressToPDF( pdfPath,  page,  posX,  posY,  tamFont, nombreNotif, direcNotif,  localNotif,  provNotif,  cpNotif, null,null,null);
		
	}
	
	/**
	 * Añade una dirección a un pdf en una página y una posición determinadas con fuente y tamaño especificado.
	 * @param pdfPath Ruta del fichero PDF.
	 * @param page Página sobre la que se añadirá el texto.
	 * @param posX Posición en coordenada X.
	 * @param posY Posición en coordenada Y.
	 * @param tamFont Tamaño de la fuente.
	 * @param nombreNotif Nombre del destinatario.
	 * @param direcNotif Dirección de destino.
	 * @param localNotif Localidad de destino.
	 * @param provNotif Provincia de destino.
	 * @param cpNotif Código Postal.
	 * @param cargoNotif Cargo del destinatario.
	 * @param institucionNotif Institución del destinatario.
	 * @param font Tipo de la fuente.
	 * @return bytes arry del fichero PDF con la dirección añadida
	 * @throws Exception
	 */
	public static byte[] addAddressToPDF(String pdfPath, int page, int posX, int posY, int tamFont,
			String nombreNotif, String direcNotif, String localNotif, String provNotif, String cpNotif, 
			String cargoNotif, String institucionNotif, String font) throws Exception {
			
		
		PdfReader pdfReader = null;
		ByteArrayOutputStream fileOut = null;
		PdfStamper ps = null;
		byte[] out = null;
		BaseFont bf = null;
		String direcfinal = "";
		
		try {
			pdfReader = new PdfReader(pdfPath);
			fileOut = new ByteArrayOutputStream();
			ps = new PdfStamper(pdfReader, fileOut);
			// All text operators below must stay between this beginText and the endText at the
			// end.
			ps.getOverContent(page).beginText();
		
			if (font != null && !font.equals("")){
				bf = BaseFont.createFont(font, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
			}
			else{
				// A null or empty font falls back to Times-Roman. The shorter overload always
				// passes null.
				bf = BaseFont.createFont("Times-Roman", BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
			}
			ps.getOverContent(page).setFontAndSize(bf,tamFont);
			ps.getOverContent(page).moveText(posX, posY);
		    		
			// nombreNotif is required and is always printed first. Any '*' in it prints as a
			// space.
			ps.getOverContent(page).showText(nombreNotif.replace("*"," "));
			// Optional lines are skipped when the value is null, empty or the literal string
			// "null". Each printed line drops 10 units before newlineShowText.
			if (cargoNotif != null && !cargoNotif.equals("") && !cargoNotif.equals("null")){
				ps.getOverContent(page).moveText(0, -10);
				ps.getOverContent(page).newlineShowText(cargoNotif);
			}
			if (institucionNotif != null && !institucionNotif.equals("") && !institucionNotif.equals("null")){
				ps.getOverContent(page).moveText(0, -10);
				ps.getOverContent(page).newlineShowText(institucionNotif);
			}
			if(direcNotif != null && !direcNotif.equals("") && !direcNotif.equals("null")){
				ps.getOverContent(page).moveText(0, -10);
				if (direcNotif.indexOf(':') >= 0){
					// Only the part after the first colon plus one more char is printed, so
					// "Domicilio: Calle Mayor 1" prints "Calle Mayor 1".
					String direcNotif1 = direcNotif.substring(Math.min(direcNotif.indexOf(':') + 2, direcNotif.length()));
					ps.getOverContent(page).newlineShowText(direcNotif1);
				}
				else{
					ps.getOverContent(page).newlineShowText(direcNotif);
				}
			}
			if (cpNotif != null && !cpNotif.equals("") && !cpNotif.equals("null")){
				// Postal code and locality share one line, for example "46001 Valencia". With no
				// locality the line is "46001 " with a trailing space.
				direcfinal = direcfinal + cpNotif.concat(" ");
			}
			if (localNotif != null && !localNotif.equals("") && !localNotif.equals("null")){
				direcfinal = direcfinal + localNotif;
			}
			if (!direcfinal.equals("")){
				ps.getOverContent(page).moveText(0, -10);
				ps.getOverContent(page).newlineShowText(direcfinal);
			}
			if (provNotif != null && !provNotif.equals("") && !provNotif.equals("null")){
				ps.getOverContent(page).moveText(0, -10);
				// The province goes on its own last line, in parentheses, for example
				// "(Valencia)".
				ps.getOverContent(page).newlineShowText("(".concat(provNotif).concat(")"));
			}		
			ps.getOverContent(page).endText();
			ps.close();
			out = fileOut.toByteArray();
			return out;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
				}
			}
			pdfReader = null;
			fileOut = null; 
			out = null;
			bf = null;
		}
	}	
		
	/**
	 * Convierte un documento a PDF utilizando OfficeService para documentos Word, si está configurado,
	 * o la librería jodconverter en otro caso.
	 * @param src Documento de origen.
	 * @param dest Documento de destino.
	 * @throws Exception
	 */
	public static void convertToPDF (File src, File dest) throws Exception{		
		// The destination must end in ".pdf", in any letter case.
		if (!dest.getName().toLowerCase().endsWith(".pdf")) 
			throw new Exception("El fichero de destino debe ser un PDF");
		
		// The manager is started before the converter is built, even when OfficeService ends up
		// doing the conversion.
		startOpenOfficeService();  
		OfficeDocumentConverter openOfficeConverter = new OfficeDocumentConverter(officeManager);
    
		try {
			// OfficeService is tried only for .doc or .docx MIME types and only when the
			// wsOfficeService property is set.
			boolean shouldUseOfficeService = isMicrosoftWord(src) && PropertiesManager.getProperty("server", "wsOfficeService") != null;
			if (shouldUseOfficeService){
				log.debug("[DOCUMENT VIEWER] Convertimos con OfficeService");
				
				DataHandler fileToDH = FileToolbox.FileToDataHandler(src);
				DataHandler dhConv = DocumentOfficeService.convertToPdf(fileToDH);
				// A null result, or one equal to the input handler, counts as a failed conversion
				// and falls back to OpenOffice.
				if (dhConv != null && !dhConv.equals(fileToDH))
					FileToolbox.saveToFile(dest.getAbsolutePath(), dhConv);
				else {
					log.error("[DOCUMENT VIEWER] Falla o no se encuentra OfficeService. Convertimos con OpenOffice");
					openOfficeConverter.convert(src, dest);
				}
			} else {
				log.debug("[DOCUMENT VIEWER] Convertimos con OpenOffice");
				openOfficeConverter.convert(src, dest);
			}
			      
		} catch (OfficeException e) {
			if (e.getCause() instanceof TimeoutException || e.getCause() instanceof CancellationException) {
				log.error("Error al convertir con OpenOffice: " + src.getAbsolutePath() 
						+ "\nException: " + e + "\nCaused by: " + e.getCause());
			} else if (e.getCause() instanceof com.sun.star.lang.IllegalArgumentException){
				log.error("Formato no soportado por OpenOffice: " + src.getAbsolutePath() 
						+ "\nException: " + e + "\nCaused by: " + e.getCause());
			}
			else if (e.getCause() instanceof ErrorCodeIOException 
					|| e.getCause() instanceof IOException) {
				log.error("IOException: " + src.getAbsolutePath() 
						+ "\nException: " + e + "\nCaused by: " + e.getCause());
			}
			else {
				log.errorWithTrace("No ha sido posible convertir el documento. Es posible que haya fallado el OpenOffice: " + src.getAbsolutePath(), e);
				stopOfficeManager();
				//Si falla la conversion pues reiniciamos el servicio de OpenOffice
				officeManager = null;
				PDFToolbox.startOpenOfficeService();
			}
			throw e;
		} catch (Throwable e) { 
			log.errorWithTrace("Ha ocurrido un error inesperado al convertir con OpenOffice: " + src.getAbsolutePath(), e);
			stopOfficeManager();
			//Si falla la conversion pues reiniciamos el servicio de OpenOffice
			officeManager = null;
			PDFToolbox.startOpenOfficeService();
			throw new Exception(e);
		}  
	}
	
	/**
	 * Devuelve el número de páginas del documento PDF'
	 * @param src Ruta del fichero PDF.
	 * @return número de páginas del documento.
	 * @throws Exception
	 */
	public static int getPdfPagesCount(File src) throws Exception{
		if (!isPDF(src))
			throw new Exception("El fichero debe ser un PDF");

			Document document = new Document();
			try {
				document.setFile(src.getAbsolutePath());
				return document.getNumberOfPages();
			} finally {
				// The ICEpdf document is released even when reading fails.
				document.dispose();
			}		
	}
	
	/**
	 * Devuelve el tamaño de la primera página de un PDF.
	 * @param src Ruta del fichero PDF.
	 * @param scale Escala en porcentaje.
	 * @return Array con los valores de el tamaño en ejes X e Y de la primera página del PDF.
	 * @throws Exception
	 */
	public static Integer[] getPdfPageSize(File src, float scale) throws Exception{
		if (!isPDF(src))
			throw new Exception("El fichero debe ser un PDF");

			Document document = new Document();
			try {
				document.setFile(src.getAbsolutePath());
				// The first page is measured at rotation 0. Fractional sizes are truncated, so
				// 595.28 becomes 595.
				PDimension dimension = document.getPageDimension(0, 0.0f, scale);
				// The array holds the width first, then the height.
				return new Integer[]{
						Double.valueOf(dimension.getWidth()).intValue(), 
						Double.valueOf(dimension.getHeight()).intValue()};
			} finally {
				document.dispose();
			}		
	}
			
	/**
	 * Convierte un documento en formato PDF en imagenes en formato PNG y una escala dada.
	 * @param src Ruta del documento PDF.
	 * @param scale Escala en porcentaje.
	 * @param start Página desde la que comenzar la conversión.
	 * @param end Página donde acaba la conversión.
	 * @return array de bytes con las imágenes.
	 * @throws Exception
	 */
	public static byte[][] convertPDFtoJPEG(File src, float scale, int start, int end) throws Exception {
		if (!isPDF(src)) 
			throw new Exception("El fichero de origen debe ser un PDF");							
				
		Document document = new Document();
		document.setFile(src.getAbsolutePath());
		
		// end is inclusive and one-based. -1, or any value past the page count, means the last
		// page.
		if (end == -1 || end > document.getNumberOfPages())
			end = document.getNumberOfPages();
		
		ByteArrayOutputStream baous = null;
		BufferedImage image = null;
		// One slot per page. For example, start 2 and end 4 give 3 images, read from zero-based
		// pages 1 to 3.
		byte[][] data = new byte[end - start + 1][];
		
		try {
			for (int i = start - 1, index = 0; i < end; i++, index++) {
				baous = new ByteArrayOutputStream();
				
				image = (BufferedImage) document.getPageImage(i, 2, 2, 0f, scale);
	
				// Each entry holds PNG bytes, whatever the method name says.
				ImageIO.write(image, "png", baous);
	
				data[index] = baous.toByteArray();
				
				image.flush();
				image = null;
				baous.flush();
				baous.close();
			}
		} finally {
			document.dispose();		
		}
		
		return data;
	}
	
	/**
	 * Devuelve si el PDF está cifrado o no.
	 * @param pdf Fichero pdf
	 * @return true si está cifrado, false si no.
	 * @throws Exception
	 */
	public static boolean isEncrypted(File pdf) throws Exception{
			FileInputStream fis = null;
			PdfReader pdfr = null;
			boolean rtn = false;
			
			try {				
				fis = new FileInputStream(pdf);
				pdfr = new PdfReader(fis);
				rtn = pdfr.isEncrypted();				
			} finally{
				if (fis != null) fis.close();
				fis = null;
				pdfr = null;
			}
			
			return rtn;
	}
    
	/**
	 * Devuelve si el PDF está cifrado o no.
	 * @param pdf array de bytes del PDF.
	 * @return true si está cifrado, false si no.
	 * @throws Exception
	 */
	public static boolean isEncrypted( byte[] pdf)throws Exception{
		PdfReader pdfr = null;		
		try {			
			pdfr = new PdfReader(pdf);
			boolean rtn = pdfr.isEncrypted();			
			pdfr = null;
			return rtn;
		}
		catch(Throwable e){
			pdfr = null; 
			throw e;
		}
	}
	/**
	 * Añade margen a un pdf.
	 * @param pdf PDF de origen.
	 * @param marginTop Margen superior.
	 * @param marginRight Margen derecho.
	 * @param marginBottom Margen inferior.
	 * @param marginLeft Margen izquierdo.
	 * @param keepAspectRatio Indica si se debe mantener la relación de aspecto entre el pdf original y el resultante. 
	 * @return bytes array del PDF con el margen añadido.
	 * @throws Exception
	 */
	public static byte[] addMarginToPDF(InputStream pdf, float marginTop,
			float marginRight, float marginBottom, float marginLeft,
			boolean keepAspectRatio) throws Exception {

		ByteArrayOutputStream out = null;
		com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4);
		try {
			// check that total margin is not exceeded
			if (marginTop + marginBottom > 1 || marginLeft + marginRight > 1) {
				throw new IllegalArgumentException(
						"La suma de los margenes no puede superar el cien por cien");
			}
			// the margin is specified as percentage of total pdf size
			int absoluteMarginTop = (int) (PageSize.A4.getHeight() * marginTop);
			int absoluteMarginBottom = (int) (PageSize.A4.getHeight() * marginBottom);
			int absoluteMarginLeft = (int) (PageSize.A4.getWidth() * marginLeft);
			int absoluteMarginRight = (int) (PageSize.A4.getWidth() * marginRight);

			int innerWidth = (int) (PageSize.A4.getWidth() - (absoluteMarginRight + absoluteMarginLeft));
			int innerHeight = (int) (PageSize.A4.getHeight() - (absoluteMarginTop + absoluteMarginBottom));
			int newWidth = innerWidth;
			int newHeight = innerHeight;

			if (keepAspectRatio) {
				// The ratio comes from the output A4 page, not from the source pages, so it is
				// always 595/842, about 0.7067.
				float aspectRatio = document.getPageSize().getWidth()
						/ document.getPageSize().getHeight();
				// With all margins at 0.1 the inner box is 477 x 674. 477 / 0.7067 = 675 exceeds
				// 674, so the height stays 674 and the width becomes 476.
				if ((innerWidth / aspectRatio) > 1f * innerHeight) {
					newHeight = innerHeight;
					newWidth = (int) (newHeight * aspectRatio);
				} else {
					newWidth = innerWidth;
					newHeight = (int) (newWidth / aspectRatio);
				}
			}

			PdfReader reader = new PdfReader(pdf);
			int n = reader.getNumberOfPages();
			PdfWriter writer = PdfWriter.getInstance(document,
					out = new ByteArrayOutputStream());
			document.open();

			PdfContentByte directcontent = writer.getDirectContent();

			// Each source page becomes one A4 output page, whatever its original size. iText page
			// numbers start at 1.
			for (int i = 1; i <= n; i++) {
				PdfImportedPage page = writer.getImportedPage(reader, i);
				com.lowagie.text.Image image = com.lowagie.text.Image
						.getInstance(page);
				image.setAbsolutePosition(absoluteMarginLeft,
						absoluteMarginBottom);
				image.scaleAbsolute(newWidth, newHeight);
				directcontent.addImage(image);
				document.add(image);
				document.newPage();
			}

			// The document must be closed before toByteArray, or the written PDF is incomplete.
			document.close();
			out.close();

			return out.toByteArray();

		} finally {
			// Closing again only matters when an exception left the document open.
			if (document != null && document.isOpen()) {
				document.close();
			}
			if (out != null) {
				out.close();
			}
		}

	}

	/**
	 * Inicia el servicio openOffice si por algún motivo ya no está activado. 
	 * @return true si está activado, false si no ha podido activarse.
	 */
	public static synchronized boolean startOpenOfficeService() {
		
		boolean rtn = true;
		try{
			// A null manager means not started. Only then is one built with the default
			// configuration.
			if (officeManager == null){				
				officeManager = new DefaultOfficeManagerConfiguration().buildOfficeManager();			
				log.info("****Creamos officeManager y procedemos iniciarlo mediante start()");
				officeManager.start();
				log.info("****Start realizado correctamente");
			}
			else {
				log.info("****No ha sido necesario iniciar el officeManager");
			}
		}catch(Exception e){
			// The manager is reset on failure so the next call tries a fresh start.
			officeManager = null;
			log.errorWithTrace("Error arrancando officeManager", e);
			rtn = false;
		}
		
		return rtn;
	}

	private static synchronized void stopOfficeManager() {
		if (officeManager != null) {
			try {
				officeManager.stop();
			} catch (Exception ex) {
				log.errorWithTrace("Error parando officeManager", ex);
			}
		}
	}

	/**
	 * Indica si el fichero es un PDF o no.
	 * @param file Fichero a comprobar.
	 * @return true si es un PDF, false si no lo es.
	 * @throws IOException
	 */
	public static boolean isPDF(File file) throws java.io.IOException {
		return MimeToolbox.mimeTypeMatches(file, "application/pdf");
	}

	/**
	 * Indica si el fichero es un PDF o no.
	 * @param path Fichero a comprobar indicado por su ruta.
	 * @return true si es un PDF, false si no lo es.
	 * @throws IOException
	 */
	public static boolean isPDF(String path) throws java.io.IOException {
		return MimeToolbox.mimeTypeMatches(path, "application/pdf");
	}

	/**
	 * Indica si el fichero es un PDF o no.
	 * @param dh DataHandler del fichero a comprobar.
	 * @return true si es un PDF, false si no lo es.
	 * @throws IOException
	 */
	public static boolean isPDF(DataHandler dh) throws java.io.IOException {
		return MimeToolbox.mimeTypeMatches(dh, "application/pdf");
	}
	
	public static boolean isPDF(byte[] data) throws java.io.IOException {
		return  MimeToolbox.mimeTypeMatches(data, "application/pdf");
	}
	
	private static boolean isMicrosoftWord(File file) throws java.io.IOException {
		// These are the .doc and .docx MIME types.
		return MimeToolbox.mimeTypeMatches(file, "application/msword", 
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
	}

	private static final PdfName PIECEINFO = new PdfName("PieceInfo");
	private static final PdfName LASTMODIFIED = new PdfName("LastModified");

	/**
	 * Añade el esquema XMP, como un paquete XMP más, a los datos privados de la aplicación name
	 * en el diccionario PieceInfo del documento.
	 * @param stamper Stamper del documento.
	 * @param name Nombre de la aplicación en PieceInfo.
	 * @param schema Esquema XMP a guardar.
	 * @throws Exception
	 */
	public static void addMetadataToPieceInfoDictionary(PdfStamper stamper, PdfName name, XmpSchema schema) throws Exception {
		PdfDictionary catalog = stamper.getReader().getCatalog();
		PdfDictionary pieceInfo = (PdfDictionary) PdfReader.getPdfObject(catalog.get(PIECEINFO));
		if (pieceInfo == null) {
			pieceInfo = new PdfDictionary();
			catalog.put(PIECEINFO, pieceInfo);
		}
		PdfDictionary appData = (PdfDictionary) PdfReader.getPdfObject(pieceInfo.get(name));
		if (appData == null) {
			appData = new PdfDictionary();
			pieceInfo.put(name, appData);
		}
		PdfArray packets = (PdfArray) PdfReader.getPdfObject(appData.get(PdfName.PRIVATE));
		if (packets == null) {
			packets = new PdfArray();
			appData.put(PdfName.PRIVATE, packets);
		}
		ByteArrayOutputStream xmp = new ByteArrayOutputStream();
		XmpWriter writer = new XmpWriter(xmp);
		writer.addRdfDescription(schema);
		writer.close();
		packets.add(stamper.getWriter().addToBody(new PdfStream(xmp.toByteArray())).getIndirectReference());
		appData.put(LASTMODIFIED, new PdfDate());
		// Al añadir a un documento (firmas) solo se escriben los objetos marcados como cambiados
		Method markUsed = stamper.getWriter().getClass().getDeclaredMethod("markUsed", PdfObject.class);
		markUsed.setAccessible(true);
		for (PdfObject changed : new PdfObject[] { catalog, pieceInfo, appData, packets })
			markUsed.invoke(stamper.getWriter(), changed);
	}

	/**
	 * Recupera los esquemas XMP guardados para la aplicación name en el diccionario PieceInfo.
	 * @param reader Documento.
	 * @param name Nombre de la aplicación en PieceInfo.
	 * @param template Esquema que construye las instancias (XmpSchemaBuilder).
	 * @return Esquemas en el orden en que se añadieron; lista vacía si no hay.
	 */
	public static ArrayList<XmpSchema> getPieceInfoDictionaryMetadata(PdfReader reader, PdfName name, XmpSchema template) {
		ArrayList<XmpSchema> rtn = new ArrayList<XmpSchema>();
		try {
			PdfDictionary pieceInfo = (PdfDictionary) PdfReader.getPdfObject(reader.getCatalog().get(PIECEINFO));
			PdfDictionary appData = pieceInfo == null ? null : (PdfDictionary) PdfReader.getPdfObject(pieceInfo.get(name));
			PdfObject packets = appData == null ? null : PdfReader.getPdfObject(appData.get(PdfName.PRIVATE));
			if (packets != null && packets.isArray()) {
				for (Object packet : ((PdfArray) packets).getArrayList())
					rtn.add(getXmpSchema(PdfReader.getPdfObject((PdfObject) packet), template));
			} else if (packets != null) {
				rtn.add(getXmpSchema(packets, template));
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rtn;
	}

	/**
	 * Recupera el esquema XMP del flujo Metadata de un diccionario (por ejemplo el de una firma).
	 * @return Esquema construido por template, o null si el diccionario no tiene metadatos.
	 */
	public static XmpSchema getMetaDataFromPdfDictionary(PdfDictionary dictionary, XmpSchema template) {
		XmpSchema rtn = null;
		try {
			PdfObject metadata = PdfReader.getPdfObject(dictionary.get(PdfName.METADATA));
			if (metadata != null && metadata.isStream())
				rtn = getXmpSchema(metadata, template);
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rtn;
	}

	private static XmpSchema getXmpSchema(PdfObject stream, XmpSchema template) throws java.io.IOException {
		return ((XmpSchemaBuilder) template).getInstance(PdfReader.getStreamBytes((PRStream) stream));
	}

	/**
	 * Devuelve la imagen de un XObject imagen del PDF (JPEG, o muestras de 8 bits en gris o RGB)
	 * en el formato indicado.
	 * @param image Flujo de la imagen.
	 * @param format Formato de ImageIO (png, jpg...).
	 * @return bytes de la imagen, o null si no se puede convertir.
	 */
	public static byte[] getImageBytesFromPDfStream(PRStream image, String format) {
		byte[] rtn = null;
		try {
			BufferedImage img;
			PdfObject filter = PdfReader.getPdfObject(image.get(PdfName.FILTER));
			if (PdfName.DCTDECODE.equals(filter)) {
				img = ImageIO.read(new ByteArrayInputStream(PdfReader.getStreamBytesRaw(image)));
			} else {
				int width = image.getAsNumber(PdfName.WIDTH).intValue();
				int height = image.getAsNumber(PdfName.HEIGHT).intValue();
				byte[] samples = PdfReader.getStreamBytes(image);
				int components = samples.length / (width * height);
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				for (int y = 0, i = 0; y < height; y++) {
					for (int x = 0; x < width; x++, i += components) {
						int r = samples[i] & 0xff;
						int g = components == 3 ? samples[i + 1] & 0xff : r;
						int b = components == 3 ? samples[i + 2] & 0xff : r;
						img.setRGB(x, y, (r << 16) | (g << 8) | b);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			rtn = out.toByteArray();
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rtn;
	}
}
