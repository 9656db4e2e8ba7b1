package com.valnomex.esigna.api.util;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.swing.ImageIcon;

import org.jpedal.PdfDecoder;
import org.jpedal.io.ColorSpaceConvertor;
import org.jpedal.io.JAIHelper;

/**
 * Clase para usar diversas funciones utilizadas para el manejo de imágenes
 *
 */
public class ImageToolbox {

	private static final LogToolbox log = LogToolbox.createLogInstance(ImageToolbox.class.getName());
	static final String separator =  System.getProperty( "file.separator" );
	
	/**
	 * Metodo para la creacion de una imagen en memoria la cual posteriormente debera 
	 * ser almacenada
	 * @param text texto a almacenar en la imagen
	 * @param font fuente del texto a almacenar en la imagen
	 * @param fondo color del fondo
	 * @param letra color del texto
	 * @return {@link BufferedImage} la imagen cargada en memoria 
	 */
	public static BufferedImage createTextImage(String text, Font font, Color fondo, Color letra) {

		boolean isAntiAliased = true;
		boolean usesFractionalMetrics = false;
		BufferedImage image = null;
		
		FontRenderContext frc =
		    new FontRenderContext(null, isAntiAliased, usesFractionalMetrics);
		TextLayout layout = new TextLayout(text, font, frc);
		Rectangle2D bounds = layout.getBounds();
		// Adds 10px of width (5px each side) and 2px of height around the text bounds.
		int w = (int)Math.ceil(bounds.getWidth() + 10);
		int h = (int)Math.ceil(bounds.getHeight() + 2);
		
		// Grey image, so both colours are reduced to grey levels.
		image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		
		Graphics2D g = image.createGraphics();
		
		g.setColor(fondo);
		g.fillRect(0,0,w,h);
		
		g.setColor(letra);
		g.setFont(font);
		
		Object antiAliased = (isAntiAliased ?
		        RenderingHints.VALUE_TEXT_ANTIALIAS_ON :
		            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		        antiAliased);
		Object fractionalMetrics = (usesFractionalMetrics ?
		        RenderingHints.VALUE_FRACTIONALMETRICS_ON :
		            RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
		        fractionalMetrics);

		// Offsets by the layout bounds so the glyphs start 5px from the left and 2px from the top.
		// Bounds y is negative (ascent), so -y moves the baseline down.
		g.drawString(text,(float)-bounds.getX() + 5, (float)-bounds.getY() + 2);
		g.dispose();
		
		return image;
	}

	/**
	 * Metodo que almacena la imagen en disco pasada a traves de buffer
	 * @param buffer imagen cargada en memoria
	 * @param path ruta donde se almacenara el archivo
	 * @param formatName formato del archivo
	 * @return {@link File} archivo guardado
	 */
	public static File saveImageBuffer(BufferedImage buffer, String path, String formatName) {
		
		File archivo = null;

		try {

			//creacion del archivo
			archivo = new File(path);
			//almacenamiento de la imagen
			ImageIO.write(buffer, formatName, archivo);
		} catch (IOException e) {
			//devuelve el error
			log.errorWithTrace("", e);
		} 
		// A non-null result does not mean the file was written, because write errors are only
		// logged.
		return archivo;
		
	}
	
	/**
	 * Metodo para convertir una imagen en el ancho especificado encasó de ser mayor
	 * @param pathImage ruta de la imagen a modificar
	 * @param widthToTransform ancho al que se quiere convertir
	 * @param extension extension de la imagen
	 * @return boolean true en caso de que la transformacion sea exitosa
	 */
	public static boolean scaleImagetoFile(String pathImage, int widthToTransform, String extension){

		boolean rtn = false;
		
		try {
			
			File imagen  = new File(pathImage);
	         
			//cargar imagen		 
			BufferedImage bufimg = ImageIO.read(imagen);
			 
			// Only wider images are shrunk. Images at or below the target width are left untouched
			// and still return true.
			if(bufimg.getWidth() > widthToTransform){
				//obtener altura 
				Double height = getHeightFromWidth(widthToTransform, bufimg.getWidth(), bufimg.getHeight());
	
				//generar nueva imagen 
				BufferedImage bufimg2 = new BufferedImage(widthToTransform, height.intValue(), bufimg.getType());
			
				//hacer transformacion de nueva imagen
				Graphics2D g2d = (Graphics2D) bufimg2.getGraphics();
				// Scales both axes by the same ratio. For example, 1000x600 scaled to width 500
				// gives height 300 and a factor of 0.5 on each axis.
				g2d.scale(widthToTransform/(double)bufimg.getWidth(),height/(double)bufimg.getHeight());
				g2d.drawImage(bufimg,0,0,null);
				
				//guardar nueva imagen
				File imagen2  = new File(pathImage);
				// The scaled image overwrites the source file at the same path.
				ImageIO.write(bufimg2, extension, imagen2);
			}
			
			rtn = true;
		
		} catch(Exception e) {
			//devuelve el error
			log.errorWithTrace("", e);
			rtn = false;
		} 
		
		return rtn;
	}
	
	/**
	 * Metodo para obtener la altura en funcion del ancho de una imagen
	 * @param width ancho al que se desea convertir la imagen
	 * @param widthOrig ancho original
	 * @param heightOrig altura original
	 * @return altura en base al ancho especificado
	 */
	public static Double getHeightFromWidth(int width, int widthOrig, int heightOrig){
		
		double aux = (double)width/(double)widthOrig;
    		
		// Keeps the aspect ratio, rounded to the nearest pixel. For example, width 500 from
		// 1000x600 gives 600 * 0.5 = 300.0.
		double res = Math.round(heightOrig * aux);
		
		return res;
		
	}

	/**
	 * Metodo para generar una imagen JPG con un texto
	 * @param word texto a escribir en la imagen
	 * @param font nombre de la fuente
	 * @param size tamaño de la fuente
	 * @param estilosFuente estilos de la fuente
	 * @param texto color del texto
	 * @param fondo color del fondo
	 * @param path ruta donde se almacenara la imagen
	 * @return {@link File} imagen guardada
	 */
	public static File wordToImageJPG(String word, String font, int size, int estilosFuente, Color texto, Color fondo,
			String path) {
		
		File archivo = null;
		
		try {
			BufferedImage buff = createTextImage(word, new Font(font, estilosFuente, size), fondo, texto);
			archivo = saveImageBuffer(buff, path, "jpg");
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		
		return archivo;
	}
	
	/**
	 * Metodo para rotar una imagen 270 grados
	 * @param path ruta de donde se toman las imagenes
	 * @param salida ruta donde se almacenan las imagenes
	 * @return {@link File} imagen guardad
	 */
	public static File rotateImage(String path, String salida) {
		
		ImageIcon icon = null; 
		AffineTransform at = null;      
		BufferedImage image = null;
		File imagen2  = null;
		
		try {
			// If the file cannot be loaded, the icon reports -1 sizes. The BufferedImage
			// constructor then throws, and the method returns null.
			icon = new ImageIcon(path);
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();

			// Width and height are swapped because the output is rotated a quarter turn.
			image = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);

			Graphics2D g2d = image.createGraphics();

			// Moves the rotated image back inside the swapped canvas. For example, w=200 and h=100
			// give x=-50 and y=50.
			double x = (h - w) / 2.0;
			double y = (w - h) / 2.0;

			at = AffineTransform.getTranslateInstance(x, y);
			// A 270-degree rotate in Java's y-down space turns the picture a quarter turn
			// counterclockwise on screen, about its centre.
			at.rotate(Math.toRadians(270), w/2.0, h/2.0);

			g2d.drawImage(icon.getImage(), at, icon.getImageObserver());
			
			imagen2 = saveImageBuffer(image, salida,"jpg");
			
			icon = null;
			at = null;
			image = null;

		} catch (Exception e) {
			log.errorWithTrace("", e);
			icon = null;
			at = null;
			image = null;
		}
		
		return imagen2;
	}

	/**
	 * Metodo para transformar un PDF almacenado en disco a formato IMAGEN
	 * @param fileType formato de la imagen resultantedel PDF
	 * @param pdfFile ruta del archivo PDF a convertir
	 * @param paginaUnica flag para indicar si se desea obtener una imagen independiente por pagina o todas las imagenes juntas
	 * @return arreglo de imagenes en bytes obtenidas desde el PDF
	 * @throws Exception
	 */
	public static byte[][] PDF2Imagen(String fileType, String pdfFile, boolean paginaUnica) throws Exception{
		// Errors are logged and null is returned, so this method does not throw despite its
		// signature.
		byte [][] rtn = null;
		
		try{
			
			byte [] b = Conversions.getBytesFromFile(new File(pdfFile));
			
			rtn = getImageByteArray(fileType, b, paginaUnica);
			
		}catch(Exception e){
			log.errorWithTrace("", e);
			
			rtn = null;
		}
		return rtn;
	}
	
	/**
	 * Metodo para transformar un PDF en formato BYTE[] a formato IMAGEN
	 * @param fileType formato de la imagen resultantedel PDF
	 * @param pdfFile archivo PDF a convertir
	 * @param paginaUnica flag para indicar si se desea obtener una imagen independiente por pagina o todas las imagenes juntas
	 * @return arreglo de imagenes en bytes obtenidas desde el PDF
	 * @throws Exception
	 */
	public static byte[][] PDF2Imagen(String fileType, byte[] pdfFile, boolean paginaUnica) throws Exception{
		byte [][] rtn = null;
		
		try{
			rtn = getImageByteArray(fileType, pdfFile, paginaUnica);
			
		}catch(Exception e){
			log.errorWithTrace("", e);
			
			rtn = null;
		}
		return rtn;
	}

	/**
	 * Metodo para transformar un archivo PDF a imagen y ser escrito en archivos
	 * @param fileType formato de la imagen resultantedel PDF
	 * @param pdfFile archivo PDF a convertir
	 * @param paginaUnica flag para indicar si se desea obtener una imagen independiente por pagina o todas las imagenes juntas
	 * @throws Exception
	 */
	public static void PDF2ImageFile(String fileType, String pdfFile, boolean paginaUnica) throws Exception{
		byte [] pdf = Conversions.getBytesFromFile(new File(pdfFile));
		//output path for image files
		int punto = pdfFile.lastIndexOf('.');
		String outputPath = (punto > pdfFile.lastIndexOf(separator) && punto > pdfFile.lastIndexOf('/') ? pdfFile.substring(0, punto) : pdfFile)+separator;
		File outputPathFile= new File(outputPath);
		outputPathFile.mkdirs();
		byte [][] res =	getImageByteArray(fileType, pdf, paginaUnica);
		// Conversion errors are thrown by getImageByteArray, so res is not null here.
		if(res.length>0){
			for(int i= 0; i< res.length; i++){
				byte [] b = res[i];
				if(b == null)
					continue;
				int pag = i+1;
				FileOutputStream fos = null;
				try{
					// Files are named page1, page2 and so on, using fileType as the extension.
					fos = new FileOutputStream(new File( outputPathFile.getAbsolutePath() + separator + "page"+pag+"."+fileType));
					fos.write(b);
				}finally{
					if(fos != null)
						fos.close();
				}
			}
		}
	}
	
	/**
	 * Metodo para convertir un PDF a imagen
	 * @param fileType formato de la imagen resultantedel PDF
	 * @param pdfFile archivo a convertir 
	 * @param paginaUnica flag para indicar si se desea obtener una imagen independiente por pagina o todas las imagenes juntas
	 * @return arreglo de imagenes en bytes obtenidas desde el PDF
	 * @throws Exception
	 */
	private static byte[][] getImageByteArray(String fileType, byte[] pdfFile, boolean paginaUnica) throws Exception{
		byte [][] res = null;
		
		double JPEGcompression = 1.0;

		//pdf decoder
		PdfDecoder decoder=new PdfDecoder(true);

		//set the replacement of base 14 fonts
		org.jpedal.fonts.FontMappings.setFontReplacements();
		
		//open the pdf file
		decoder.openPdfArray(pdfFile);

		//loop through the required pages and output images

		try {
			int start = 1;
			int end = decoder.getPageCount();
			BufferedImage[] multiPages = new BufferedImage[1+(end-start)];
			
			String multiPageFlag = "";
			if(paginaUnica)
				multiPageFlag = "true";
			else
				multiPageFlag = "false";
			// Equivalent to paginaUnica.
			boolean isSingleOutputFile = multiPageFlag != null && multiPageFlag.toLowerCase().equals("true");
		
			// Fixed at "1.0", so the range check below always passes and quality is maximal.
			String rawJPEGComp = "1.0";
			
			if(rawJPEGComp!=null){
				try{ 
					JPEGcompression=Float.parseFloat(rawJPEGComp);
				}catch(Exception e){
					log.errorWithTrace("", e);
				}

				if(JPEGcompression<0 || JPEGcompression>1)
					throw new RuntimeException("Invalid value for JPEG compression - must be between 0 and 1");
			}

			String tiffFlag = "true";

			//resolution in dpi
			String jpgFlag = "150";

			// Always true, so TIFF output always uses PackBits compression.
			boolean compressTiffs=tiffFlag !=null && tiffFlag.toLowerCase().equals("true");
			res = new byte[end][];
			// Pages are numbered from 1, while res is indexed from 0.
			for (int pageNo = start; pageNo < end+1; pageNo++) {

			  //get page as BufferedImage and write it out
			  BufferedImage imageToSave=decoder.getPageAsImage(pageNo);
			  // Releases per-page decoder data before the next page is rendered.
			  decoder.flushObjectValues(true);

				if (fileType.equals("jpg"))
					imageToSave= ColorSpaceConvertor.convertToRGB(imageToSave);
					
			  //detect greyscale pages
			  Iterator colorspacesUsed=decoder.getPageInfo(1);
			  // Any colour-space ID other than the two listed clears the greyscale flag. Greyscale
			  // pages are redrawn into a TYPE_BYTE_GRAY image.
			  boolean isGrayOnly =colorspacesUsed!=null;
		      while(colorspacesUsed!=null && colorspacesUsed.hasNext()){
					int nextID=(Integer)colorspacesUsed.next();
					if(nextID!=1568372915 && nextID!=391471749) //greyscale
						isGrayOnly =false;
			  }
			  if(isGrayOnly){
				  BufferedImage image_to_save2=new BufferedImage(imageToSave.getWidth(),imageToSave.getHeight(),BufferedImage.TYPE_BYTE_GRAY);
				  image_to_save2.getGraphics().drawImage(imageToSave,0,0,null);
				  imageToSave=image_to_save2;
			  }

				if(isSingleOutputFile){
					// In single-file mode, every page is kept in memory until the last page is
					// reached.
					multiPages[pageNo-start]=imageToSave;
				}
				
				if (imageToSave != null) {
					if (JAIHelper.isJAIused())
						JAIHelper.confirmJAIOnClasspath();
					
					if (fileType.startsWith("tif")) {
						com.sun.media.jai.codec.TIFFEncodeParam params = new com.sun.media.jai.codec.TIFFEncodeParam();
						if(compressTiffs)
							params.setCompression(com.sun.media.jai.codec.TIFFEncodeParam.COMPRESSION_PACKBITS);
						if(!isSingleOutputFile){
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							JAI.create("encode", imageToSave, out, "TIFF", params);
							res[pageNo-1]=out.toByteArray();
						}else{
							// The multi-page TIFF is encoded once, on the last page. The first
							// page is the main image and the rest are passed as extra images.
							if(isSingleOutputFile&&pageNo==end){
								ByteArrayOutputStream out = null;
								try{
									out = new ByteArrayOutputStream();
									com.sun.media.jai.codec.ImageEncoder encoder = com.sun.media.jai.codec.ImageCodec.createImageEncoder("TIFF", out, params);
									Vector vector = new Vector();
									for(int i= 1; i< multiPages.length; i++)
										vector.add(multiPages[i]);
								    params.setExtraImages(vector.iterator());
								    encoder.encode(multiPages[0]); 
									// In single-file mode, only res[0] is filled and the other
									// entries stay null.
									res[0]=out.toByteArray();
								}finally{
									out.close();
								}
							}
						}
					} else {
						if(!isSingleOutputFile){
							if (((jpgFlag !=null || rawJPEGComp!=null))&& (fileType.startsWith("jp") && (JAIHelper.isJAIused()))) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();						
								JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(os);
								JPEGEncodeParam jpegEncodeParam = jpegEncoder.getDefaultJPEGEncodeParam(imageToSave);
								if(jpgFlag !=null ){
									int dpi=150;
									try{
										dpi=Integer.parseInt(jpgFlag);
									}catch(Exception e){
										log.errorWithTrace("", e);
									}
									jpegEncodeParam.setDensityUnit(com.sun.image.codec.jpeg.JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
									jpegEncodeParam.setXDensity(dpi);
									jpegEncodeParam.setYDensity(dpi);
								}
								if(JPEGcompression>=0 && JPEGcompression<=1){
									jpegEncodeParam.setDensityUnit(com.sun.image.codec.jpeg.JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
									jpegEncodeParam.setQuality((float)JPEGcompression, false);
								}
								ImageIO.write(imageToSave,fileType,os);
								res[pageNo-1]=os.toByteArray();
							} else {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(os);
								JPEGEncodeParam jpegEncodeParam = jpegEncoder.getDefaultJPEGEncodeParam(imageToSave);
								if(jpgFlag !=null ){
									int dpi=150;
									try{
										dpi=Integer.parseInt(jpgFlag);
									}catch(Exception e){
										log.errorWithTrace("", e);
									}
									jpegEncodeParam.setDensityUnit(com.sun.image.codec.jpeg.JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
									jpegEncodeParam.setXDensity(dpi);
									jpegEncodeParam.setYDensity(dpi);
								}
								if(JPEGcompression>=0 && JPEGcompression<=1){
									jpegEncodeParam.setDensityUnit(com.sun.image.codec.jpeg.JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
									jpegEncodeParam.setQuality((float)JPEGcompression, false);
								}
								ImageIO.write(imageToSave,fileType,os);
								res[pageNo-1]=os.toByteArray();
							}
						}
					}
				}
				//flush image
				imageToSave.flush();
				imageToSave=null;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
			throw e;
		}finally {
			// Runs whether or not conversion failed, so the PDF is always closed.
			decoder.closePdfFile();
		}

		return res;
	}
}
