/*
 * Redraws every page of a PDF onto an A4 page, shrunk and offset, and writes the result to the
 * system temp directory. process wraps copyPages and turns any exception into null. copyPages
 * returns null for failures after the reader opens, but a failure to open the input throws to its
 * caller.
 */
package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.LogToolbox;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class resizePdf {
	private static final LogToolbox log = LogToolbox.createLogInstance(resizePdf.class.getName());

	public resizePdf() {
		super();
	}

	/**
	 * Returns null if the copy fails.
	 */
	public String process(String inputFile,Integer resize) throws Exception {
		String rtn = null;
		try {
			rtn=copyPages(inputFile,resize);
		} catch (Exception e) {
			log.errorWithTrace("",e);
		}
		return rtn;
	}

	public static String copyPages(String pdf, Integer resize) throws IOException, DocumentException {
		String pdfRtn = null;
		FileOutputStream out = null;
		
		PdfReader reader = new PdfReader(pdf);
		try{
			int n = reader.getNumberOfPages();
			com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4);
			// Only the last path segment is kept and ".pdf" is appended: "/data/in.pdf" becomes
			// "in.pdf.pdf" in java.io.tmpdir. With no separator, lastIndexOf gives -1, so the
			// whole name is used.
			pdfRtn = new File(System.getProperty("java.io.tmpdir"), pdf.substring(pdf.lastIndexOf(File.separator) + 1, pdf.length()).concat(".pdf")).getPath();
		
			out = new FileOutputStream(pdfRtn);
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			PdfContentByte directcontent = writer.getDirectContent();
			for (int i = 1; i <= n; i++) {
				PdfImportedPage page = writer.getImportedPage(reader, i);
				Image image = Image.getInstance(page);
				
				// With A4 at 595x842 and resize 20, the image is 575x822 placed at (20,20). The
				// margin therefore appears only on the left and bottom.
				image.scaleAbsolute(PageSize.A4.getWidth()-resize.floatValue(), PageSize.A4.getHeight()-resize.floatValue());
				image.setAbsolutePosition(resize.floatValue(), resize.floatValue());
				
				// Each page image is both placed on the direct content and added through
				// document.add.
				directcontent.addImage(image);
				document.add(image);
				document.newPage();
			}
			document.close();
		} catch (Exception e) {
			log.errorWithTrace("",e);
			pdfRtn = null;
			if (out != null) {
				out.close();
			}
		}
		
		return pdfRtn;
	}

}
