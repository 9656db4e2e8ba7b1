package com.valnomex.esigna.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Stream that skips a Unicode byte order mark at its start and reports the encoding the mark
 * names, or the default encoding given when there is none.
 */
public class UnicodeInputStream extends InputStream {

	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;
	private final String defaultEncoding;
	private String encoding;

	public UnicodeInputStream(InputStream in, String defaultEncoding) {
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.defaultEncoding = defaultEncoding;
	}

	public String getDefaultEncoding() {
		return defaultEncoding;
	}

	/** The encoding named by the byte order mark, or the default one; reads the mark if needed. */
	public String getEncoding() throws IOException {
		if (encoding == null) {
			readBom();
		}
		return encoding;
	}

	private void readBom() throws IOException {
		byte[] bom = new byte[BOM_SIZE];
		int n = in.read(bom, 0, bom.length);
		int skip;
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xFF) == 0xFE && (bom[3] & 0xFF) == 0xFF) {
			encoding = "UTF-32BE";
			skip = 4;
		} else if (n >= 4 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			skip = 4;
		} else if (n >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		} else {
			encoding = defaultEncoding;
			skip = 0;
		}
		if (n > skip) {
			in.unread(bom, skip, n - skip);
		}
		if (encoding == null) {
			encoding = "";
		}
	}

	@Override
	public int read() throws IOException {
		if (encoding == null) {
			readBom();
		}
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (encoding == null) {
			readBom();
		}
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
