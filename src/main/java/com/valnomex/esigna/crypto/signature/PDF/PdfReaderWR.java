/*
 * Extends the com.lowagie PdfReader, forwarding each constructor unchanged to the matching
 * superclass constructor, and alters only removeUnusedObjects.
 */
package com.valnomex.esigna.crypto.signature.PDF;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Key;
import java.security.cert.Certificate;

public class PdfReaderWR extends PdfReader {

	public PdfReaderWR() throws IOException {
		super();
	}

	public PdfReaderWR(InputStream is) throws IOException {
		super(is);
	}

	public PdfReaderWR(PdfReader reader) {
		super(reader);
	}

	public PdfReaderWR(String filename) throws IOException {
		super(filename);
	}

	public PdfReaderWR(URL url) throws IOException {
		super(url);
	}

	public PdfReaderWR(byte[] pdfIn) throws IOException {
		super(pdfIn);
	}

	public PdfReaderWR(InputStream is, byte[] partialRead) throws IOException {
		super(is, partialRead);
	}

	public PdfReaderWR(RandomAccessFileOrArray raf, byte[] ownerPassword) throws IOException {
		super(raf, ownerPassword);
	}

	public PdfReaderWR(String filename, byte[] ownerPassword) throws IOException {
		super(filename, ownerPassword);
	}

	public PdfReaderWR(URL url, byte[] ownerPassword) throws IOException {
		super(url, ownerPassword);
	}

	public PdfReaderWR(byte[] pdfIn, byte[] ownerPassword) throws IOException {
		super(pdfIn, ownerPassword);
	}

	public PdfReaderWR(String f, Certificate certificate, Key certificateKey, String provider) throws IOException {
		super(f, certificate, certificateKey, provider);
	}
	

	/**
	 * Does nothing and reports zero removed objects, so objects that the superclass would treat as
	 * unreachable remain in this reader whenever the cleanup is requested.
	 */
	@Override
	public int removeUnusedObjects() {
		return 0;
	}
	
}
