/*
 * Renders the stored HTML string into a letter-size PDF and returns its bytes, with an optional
 * header image placed before the parsed content. The constructors and setters fill html, cap and
 * escala, and exec reads them. exec writes through a temporary file, reads that file back and then
 * deletes it. Any exception is logged and exec then returns null.
 */
package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;

public class html2pdf {
	
	private static final LogToolbox log = LogToolbox.createLogInstance(html2pdf.class.getName());

	/**
	 * html is the markup to parse. cap is passed to Image.getInstance as the header location, and
	 * a null cap means no header is drawn.
	 */
	String html = null, cap = null;
	float escala = 100;
	
	public html2pdf()
	{}
	
	/**
	 * escalaCab is a scalePercent value, so 100 keeps the header at its natural size; the other
	 * constructors leave it at 100.
	 */
	public html2pdf(String codiHtml,String cabeceraPath,float escalaCab)
	{
		html = codiHtml;
		cap = cabeceraPath;
		escala = escalaCab;
	}
	
	public html2pdf(String codiHtml,String cabeceraPath)
	{
		html = codiHtml;
		cap = cabeceraPath;
	}
	
	public html2pdf(String codiHtml)
	{html = codiHtml;}
	
	public void setHtml(String value)
	{html = value;}
	
	public void setcabecera(String value)
	{cap = value;}
	
	public void setescala(float value)
	{escala = value;}
	
	public byte[] exec()
	{
		String htmlText = null;
	    StringReader strReader = null;
	    StyleSheet style = null;
	    
	    Image img = null;
	    ArrayList parsed = null;
	    
	    Document document = null;
	    byte[] rtn = null;
	    File tmpFile = null;
	    
		try
		{
			htmlText = html;
			
			//Read HTML
			strReader = new StringReader(htmlText); 

			//Create Document + PdfWriter and Open Document
			document = new Document(PageSize.LETTER); 

			
			style = new StyleSheet();
			// Gives body text a leading of 16 through the parser's style sheet.
			style.loadTagStyle("body", "leading", "16,0");
			// The writer streams into a temporary file, so the bytes can only be read back after
			// the document is closed.
			tmpFile = File.createTempFile("printPdf", ".pdf");
			PdfWriter.getInstance(document,new FileOutputStream(tmpFile));
			
			document.open();

			//Parse HTML
			parsed = HTMLWorker.parseToList(strReader,style);

			//Add cabecera
			if(cap!=null)
			{
				// The header is added before the parsed elements, so it always comes first on the
				// first page.
				img = Image.getInstance(cap);
				img.scalePercent(escala);
				document.add(img);
			}
			for(int k = 0; k < parsed.size(); ++k)
			document.add((Element)parsed.get(k));

			document.close();
			// rtn is only set here, so any failure before this point leaves exec returning null.
			rtn = Conversions.getBytesFromFile(tmpFile);
			
		}catch (Exception e) {
			log.errorWithTrace("", e);
		}finally
		{
			// Closes the document only when an exception left it open; the normal path has already
			// closed it.
			if(document != null && document.isOpen())
			{
				document.close();
			}
			htmlText = null;
		    strReader = null;
		    style = null;
		    
		    img = null;
		    parsed = null;
		    if(tmpFile != null)
		    {
		    	// The temporary file is deleted on both the success path and the failure path once
		    	// it has been created.
		    	tmpFile.delete();
		    }
		    tmpFile = null;
		}
		
		return rtn;
		
	}

}
