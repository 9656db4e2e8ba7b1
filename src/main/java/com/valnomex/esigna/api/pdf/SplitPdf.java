package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.LogToolbox;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Esta clase proporciona métodos para la división de ficheros PDF de forma que cada página pasa a ser el documento final con el mismo nombre 
 * que el original pero con un sufijo indicando el número de página.
 *
 */
public class SplitPdf {
	private String fileOrigen = "";
	private String folder = "";
	private String[] pdfs = null;
	
	private static final LogToolbox log = LogToolbox.createLogInstance(SplitPdf.class.getName());
	
	public static void SplitPdf( ) {}
	
	/**
	 * Establece la ruta del fichero PDF a partir
	 * @param rutaOrigen Ruta del fichero PDF a partir
	 */
	public void setFileOrigen(String rutaOrigen){
		this.fileOrigen = rutaOrigen;
	}
	
	/**
	 * Establece el valor de la propiedad folder
	 * @param value Valor de la propiedad folder
	 */
	public void setDestinyFolder(String value){
		File f = new File(value);
		
		if (!f.exists()) {
			boolean exito = f.mkdirs();
			// If the folder cannot be created, or the path is a file, the source file's folder is
			// used instead, so setFileOrigen must be called first.
			if (!exito) value = this.getFolder();
		}
		else{
			if (!f.isDirectory()) value = this.getFolder();
		}
		if (!value.endsWith("\\")){
			value = value.concat("\\");
		}
		folder = value;
	}

	/**
	 * Obtiene la ruta al directorio donde se encuentra el fichero a partir
	 * @return Ruta al fichero sin el nombre del mismo
	 */
	private String getFolder(){
		String folderOfFile = "";
		
		// fileOrigen must contain a backslash, because paths here are split on '\\'.
		folderOfFile = this.fileOrigen.substring(0, fileOrigen.lastIndexOf('\\') );
		folderOfFile = folderOfFile.concat("\\");		
		return folderOfFile;		
	}
	
	/**
	 * Obtiene el nombre del fichero
	 * @return nombre del fichero
	 */
	private String getFileName(){
		String name = "";
		File f = new File(this.fileOrigen);
		
		name = f.getName();
		// The ".pdf" removal is case-sensitive, so "doc.PDF" keeps its extension.
		name = name.replaceAll("\\.pdf$", "");
		return name;
	}
	
	/**
	 * Crea documentos PDF a partir de otro PDF
	 * @return Array con rutas de todos los nuevos ficheros PDF generados
	 */
	public String[] split(){
		String pdf = "";
		PdfReader reader = null;
		Document document = null;
		PdfWriter writer = null;
		PdfContentByte cb = null;
		PdfImportedPage page = null;

		String name = "";
		int pagenumber = 0;
		String filename = "";

		pdf = this.fileOrigen;
		pdfs = null;
		if (this.folder.equals("")){		
			this.folder = this.getFolder();
		}
		
		try{			
			int n;
			int digits;
			int rotation;
			
			name = getFileName();	
			reader = new PdfReader(pdf);
			n = reader.getNumberOfPages();
			// This sets the zero-padding width. For example, 12 pages give 2 digits, named
			// "doc_01.pdf" to "doc_12.pdf".
			digits = Integer.toString(n).length();
			pdfs = new String[n];
			
			for (int i = 0; i < n; ) {
				pagenumber = i + 1;
				filename = Integer.valueOf(pagenumber).toString();
				while (filename.length() < digits)
					filename = "0" + filename;
				filename = name + "_" + filename + ".pdf";
				filename = this.folder.concat(filename);

				// The output page takes the rotated size, so width and height are swapped for 90
				// and 270 degrees.
				document = new Document(reader.getPageSizeWithRotation(pagenumber));
				writer = PdfWriter.getInstance(document, new FileOutputStream(filename));
				document.open();

				cb = writer.getDirectContent();
				document.setPageSize(reader.getPageSizeWithRotation(pagenumber));
				document.newPage();

				page = writer.getImportedPage(reader, pagenumber);
				rotation = reader.getPageRotation(pagenumber);

				// Pages rotated a quarter turn are drawn with a rotating matrix, shifted up by the
				// rotated height for 90 and right by the rotated width for 270. Other pages are
				// copied unchanged.
				if (rotation == 90) {
					cb.addTemplate(page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(pagenumber).getHeight());
				} else if (rotation == 270) {
					cb.addTemplate(page, 0, 1f, -1f, 0, reader.getPageSizeWithRotation(pagenumber).getWidth(), 0);
				} else {
					cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
				}
				// Closing the document finishes this page's file before the next one starts.
				document.close();
				pdfs[i] = filename;
				i++;
			}			
		}catch (DocumentException de) {
			log.errorWithTrace("", de);
			deleteFinalFiles();
			pdfs = null;
		} catch (IOException ioe) {
			log.errorWithTrace("", ioe);
			deleteFinalFiles();
			pdfs = null;
		} finally {
			pdf = "";
			if (reader != null) {
				reader.close();
			}
			reader = null;
			document = null;
			if (writer != null) {
				writer.close();
			}
			cb = null;
			page = null;
			
			name = "";
			filename = "";
		}
		return pdfs;			
	}
	
	/**
	 * Borra los ficheros PDF generados en la función split()
	 */
	public void deleteFinalFiles(){
		String[] files = null;
		File ff = null;
		
		// Only the files recorded by the last split are removed, and failed deletes are ignored.
		for(int i=0; pdfs != null && i<pdfs.length; i++){
			if (pdfs[i] == null) continue;
			ff = new File(pdfs[i]);
			ff.delete();
			ff = null;
		}		
	}
	
}
