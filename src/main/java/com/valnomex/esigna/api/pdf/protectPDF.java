package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.LogToolbox;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.BadPdfFormatException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies every page of a PDF into a new file with encryption and null passwords.
 */
public class protectPDF {
	private com.lowagie.text.Document document = null;
	private com.lowagie.text.pdf.PdfCopy pdfCopy = null;
	private static final LogToolbox log = LogToolbox.createLogInstance(protectPDF.class
			.getName());
	
	/**
	 * Printing and copying are always allowed here. Exceptions are logged, not thrown, so a
	 * partial output file can be left behind.
	 */
	public void process(String inputFile, String outputFile)
			throws Exception {
		// step 1: creation of a document-object
		document = new com.lowagie.text.Document();
		FileOutputStream out = null;

		try {
			// step 3: we create a copy of the reader
			// this instance allows us to copy the PDF
			// file to a new document.
			pdfCopy = new com.lowagie.text.pdf.PdfCopy(document,
					out = new FileOutputStream(outputFile));
			//true para impresión
			setPermissions(true);
			document.open();

			// step 6: copy the pages from the input document
			// in the output document
			copyPages(inputFile, pdfCopy);

			document.close();
		} catch (Exception e) {
			log.errorWithTrace("",e);
			if (out != null) {
				out.close();
			}
		}
	}
	
	public void process(String inputFile, String outputFile, boolean imprimible)
			throws Exception {
		// step 1: creation of a document-object
		document = new com.lowagie.text.Document();
		FileOutputStream out = null;

		try {
			// step 3: we create a copy of the reader
			// this instance allows us to copy the PDF
			// file to a new document.
			pdfCopy = new com.lowagie.text.pdf.PdfCopy(document,
					out = new FileOutputStream(outputFile));
			// true para impresión
			setPermissions(imprimible);
			document.open();

			// step 6: copy the pages from the input document
			// in the output document
			copyPages(inputFile, pdfCopy);

			document.close();
		} catch (Exception e) {
			log.errorWithTrace("",e);
			if (out != null) {
				out.close();
			}
			throw e;
		}
	}
	
	/**
	 * With imprimible, printing and copying are allowed under 40-bit standard encryption;
	 * otherwise no permission bits are granted.
	 */
	private void setPermissions(boolean imprimible) throws Exception {
		// Permitir impresion y copia
		if (imprimible) {
			pdfCopy.setEncryption(null, null,
					com.lowagie.text.pdf.PdfCopy.ALLOW_PRINTING
							| com.lowagie.text.pdf.PdfCopy.ALLOW_COPY,
					com.lowagie.text.pdf.PdfCopy.STANDARD_ENCRYPTION_40);
		} else {
			pdfCopy.setEncryption(null, null, 0, 0);
		}
	}
	
	private void copyPages(String pdf, PdfCopy pdfCopy) throws IOException,
	BadPdfFormatException {
		// The source is opened with a null owner password.
		PdfReader pdfReader = new PdfReader(new RandomAccessFileOrArray(pdf),
				null);
		int pageCount = pdfReader.getNumberOfPages();

		for (int page = 1; page <= pageCount; page++) {
			pdfCopy.addPage(pdfCopy.getImportedPage(pdfReader, page));
		}
	}
}
