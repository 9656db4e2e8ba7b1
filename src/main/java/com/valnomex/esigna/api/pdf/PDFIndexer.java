package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.PDFTextStripperByArea;

/**
 * Esta clase proporciona métodos utilizando la librería PDFBox para extraer información 
 * de ficheros PDF.
 *
 */
public class PDFIndexer {
	private boolean indexedWithoutSpaces = false;
	private boolean indexedWithoutBreaklines = false;
	private String path = "";
	private PDDocument pDoc;	
	private List pages;
	private String text = "";
	
	private static final LogToolbox log = LogToolbox.createLogInstance(PDFIndexer.class.getName());
	
	/**
	 * Constructor de la clase PDFIndexer
	 * @param path Ruta del fichero PDF del cual se desea extraer la información
	 * @throws Exception Si el fichero no formato PDF. 
	 */
	public PDFIndexer(String path) throws Exception{
		// The file is only type-checked here. It is not opened until a text method runs.
		if (PDFToolbox.isPDF(path) == false)
			throw new PDFFormatException();
		this.path = path;		
	}
		
	/**
	 * Carga el documento PDF y obtiene sus páginas.
	 * @throws IOException
	 */
	private void initialize() throws IOException{
		pDoc = PDDocument.load(this.path);
		pages = pDoc.getDocumentCatalog().getAllPages();
	}
	
	/**
	 * Devuelve todo el texto del documento.
	 * @return Texto del documento.
	 * @throws IOException
	 */
	public String getAllText() throws IOException{
		try{
			initialize();
			PDFTextStripper pText = new PDFTextStripper();		
			text = pText.getText(pDoc);
			// Line breaks are turned into spaces before spaces are collapsed, so the new spaces
			// merge with neighbouring ones.
			removeBreaklines();
			removeSpaces();
			closeDocument();
		}
		catch(Exception e){
			text = "";
			log.errorWithTrace("", e);
			closeDocument();
		}
		return text;
	}	
	
	/**
	 * Obtiene el contenido del documento en una zona concreta dentro de la primera página.
	 * @param minx Posición de inicio del eje X
	 * @param miny Posición de inicio del eje Y
	 * @param maxx Posición de fin del eje X
	 * @param maxy Posición de fin del eje Y
	 * @return El texto contenido en la zona especificada.
	 * @throws IOException
	 */
	public String getTextByAreaInFirstPage(int minx, int miny, int maxx, int maxy) throws IOException{
		return getTextByArea(minx, miny, maxx, maxy, 0);			
	}	
	
	/**
	 * Obtiene el contenido del documento en una zona concreta dentro de la última página.
	 * @param minx Posición de inicio del eje X
	 * @param miny Posición de inicio del eje Y
	 * @param maxx Posición de fin del eje X
	 * @param maxy Posición de fin del eje Y
	 * @return Texto contenido en dicha zona
	 * @throws IOException
	 */
	public String getTextByAreaInLastPage(int minx, int miny, int maxx, int maxy) throws IOException{
		// The document is opened here only to count pages. It is closed again because
		// getTextByArea loads it afresh.
		initialize();
		// Page indexes are zero-based, so the last page is size - 1.
		int lastPage = pages.size()-1;
		closeDocument();
		return getTextByArea(minx, miny, maxx, maxy, lastPage);		
	}
	
	/**
	 * Obtiene el contenido del documento en una zona especificada
	 * @param minx Posición de inicio del eje X
	 * @param miny Posición de inicio del eje Y
	 * @param maxx Posición de fin del eje X
	 * @param maxy Posición de fin del eje Y
	 * @param page Página del texto a obtener
	 * @return El texto contenido en la zona especificada.
	 * @throws IOException
	 */
	public String getTextByArea(int minx, int miny, int maxx, int maxy, int page) throws IOException{
		// Every call reloads the file from path. No document stays open between calls.
		try{
			initialize();
			PDFTextStripperByArea pTextArea = new PDFTextStripperByArea();
			// Rectangle takes x, y, width and height, so the width and height are computed from
			// the start and end coordinates. For example, (10, 20, 100, 50) covers x 10..100 and y
			// 20..50.
			pTextArea.addRegion("region1", new Rectangle(minx, miny, maxx - minx, maxy - miny));	
			// page is a zero-based index into the catalog's page list.
			pTextArea.extractRegions((PDPage)pages.get(page));
			text = pTextArea.getTextForRegion("region1");	
			removeBreaklines();
			removeSpaces();		
		}
		finally{
			closeDocument();
		}
		return text;
	}
	
	/**
	 * Cierra el documento PDF si está abierto.
	 * @throws IOException
	 */
	private void closeDocument() throws IOException{
		if (pDoc != null){
			PDDocument doc = pDoc;
			pDoc = null;
			doc.close();
		}
	}
	
	/**
	 * Devuelve true si la propiedad indexedWithouBreaklines es true y false si es false.
	 * @return Valor de indexedWithouBreaklines.
	 */
	public boolean isIndexedWithoutBreaklines(){
		return indexedWithoutBreaklines;
	}
	
	/**
	 * Establece la propiedad indexedwithoutBreaklines.
	 * @param withoutBreaklines valor de la propiedad indexedWithoutBreaklines.
	 */
	public void setIndexedWithoutBreaklines(boolean withoutBreaklines) {
		this.indexedWithoutBreaklines = withoutBreaklines;
	}
	
	/**
	 * Establece la propiedad indexedwithoutSpaces
	 * @param withoutSpaces valor de la propiedad indexedwithoutSpaces.
	 */
	public void setIndexedWithoutSpaces(boolean withoutSpaces) {
		this.indexedWithoutSpaces = withoutSpaces;
	}
	
	/**
	 * Devuelve true si la propiedad indexedWithoutSpaces es true y false si es false.
	 * @return Valor de indexedWithoutSpaces.
	 */
	public boolean isIndexedWithoutSpaces(){
		return indexedWithoutSpaces;
	}
	
	/**
	 * Borra los saltos de línea del documento.
	 */
	private void removeBreaklines(){		
		if (isIndexedWithoutBreaklines()){
			// CRLF pairs and lone "\n" or "\r" are each replaced by a single space.
			text = text.replaceAll("\r\n|\r|\n", " ");
		}
	}
	
	/**
	 * Reduce los espacios consecutivos del documento a uno solo.
	 */
	private void removeSpaces(){
		int nl = 0;
		if (isIndexedWithoutSpaces() && text.length() > 0){
			StringBuffer sb1 = new StringBuffer(text); 
			StringBuffer sb2 = new StringBuffer();			
			sb2.append(sb1.charAt(0));
			for(int i=1; i<sb1.length(); i++){
				// nl is always the index of the last char written to sb2. A space is copied only
				// when the previous written char is not a space, so "a   b" becomes "a b". Tabs
				// and other whitespace are not collapsed.
				if (sb1.charAt(i)!=' ' || sb2.charAt(nl)!=' '){
					sb2.append(sb1.charAt(i));
					nl++;
				}
			}
			this.text = new String(sb2.toString());
		}
	}

	
}
