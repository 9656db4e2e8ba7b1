/*
 * Stands in for the content helper of the content-stream parser of a patched iText 2.1.7.
 */
package com.lowagie.text.pdf.parser;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public final class ContentByteUtils {

	private ContentByteUtils() {
	}

	/** The content streams of a page (1 is the first), joined. */
	public static byte[] getContentBytesForPage(PdfReader reader, int pageNum) throws IOException {
		return reader.getPageContent(pageNum);
	}
}
