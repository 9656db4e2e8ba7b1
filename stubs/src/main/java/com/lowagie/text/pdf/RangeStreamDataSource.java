/*
 * Stands in for members that only a patched iText 2.1.7 had (PDF signatures with long-term
 * validation data). Written for the callers of this library against the public and package
 * API of iText 2.1.7.
 */
package com.lowagie.text.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/** The signed byte ranges of a PDF (PdfSignatureAppearance.getRangeStream) as a data source. */
public class RangeStreamDataSource implements DataSource {

	private final InputStream rangeStream;
	private final String contentType;

	public RangeStreamDataSource(InputStream rangeStream, String contentType) {
		this.rangeStream = rangeStream;
		this.contentType = contentType;
	}

	public InputStream getInputStream() throws IOException {
		return rangeStream;
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("Solo lectura");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return "rangestream";
	}
}
