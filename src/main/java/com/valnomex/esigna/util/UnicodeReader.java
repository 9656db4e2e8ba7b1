package com.valnomex.esigna.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reader that decodes a stream in the encoding its byte order mark names, skipping the mark; without
 * one, in the encoding given (or the platform's when null).
 */
public class UnicodeReader extends Reader {

	private final UnicodeInputStream in;
	private InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		this.in = new UnicodeInputStream(in, defaultEncoding);
	}

	public String getEncoding() throws IOException {
		return in.getEncoding();
	}

	private Reader reader() throws IOException {
		if (reader == null) {
			String encoding = in.getEncoding();
			reader = encoding == null || encoding.isEmpty() ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
		}
		return reader;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader().read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
