package com.valnomex.esigna.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Handles BOM checking the stream. If a BOM is found set corresponding encoding into the stream after removing the BOM,
 * else sets the default encoding suggested by application caller as the stream encoding.
 * 
 * 
 */
public final class BomAwareReader extends Reader {

	/**
	 * The wrapped PusbackInputStream instance.
	 */
	private PushbackInputStream pushback;

	/**
	 * The String containing the suggested default encoding of the input stream.
	 */
	private String defaultEncoding;

	/**
	 * The second wrapped {@link java.io.InputStreamReader} Object.
	 */
	private InputStreamReader reader = null;

	/**
	 * Creates a {@link BomAwareReader} instance.
	 *
	 * @param is {@link InputStream} object
	 * @param defaultEncoding {@link String} with the default encoding of the input stream
	 */
	public BomAwareReader(InputStream is, String defaultEncoding) {
		// Create a 4 bytes pushback input stream. If not 4 bytes stream is not pushback able
		pushback = new PushbackInputStream(is, 4);
		this.defaultEncoding = defaultEncoding;
	}

	/**
	 * Verify decoder is loaded. If not, check for BOM.
	 *
	 * @throws IOException en caso de fallar la lectura del InputStream
	 */
	protected void ensureDecoder() throws IOException {

		String encoding = null;
		int unreadCount;

		// The decoder is built on the first read or close, so the BOM is checked only once per
		// reader.
		if (reader != null) {
			// The decoder was already set
			return;
		}

		byte[] bom = new byte[4];
		// Reads until 4 bytes are read or the stream ends. It returns -1 on an empty stream, in which
		// case nothing is pushed back.
		int length = pushback.read(bom, 0, bom.length);
		while (length > 0 && length < bom.length) {
			int count = pushback.read(bom, length, bom.length - length);
			if (count < 0) {
				break;
			}
			length += count;
		}
		int unread = length;

		// BOM check

		if ((bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00) && (bom[2] == (byte) 0xFE)
				&& (bom[3] == (byte) 0xFF)) {
			encoding = "UTF-32BE";
			unread = length - 4;
		} else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE) && (bom[2] == (byte) 0x00)
				&& (bom[3] == (byte) 0x00)) {
			// UTF-32LE must be tested before UTF-16LE because both start with FF FE.
			encoding = "UTF-32LE";
			unread = length - 4;
		} else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
			encoding = "UTF-8";
			unread = length - 3;
		} else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF)) {
			encoding = "UTF-16BE";
			unread = length - 2;
		} else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
			encoding = "UTF-16LE";
			unread = length - 2;
		} else {
			encoding = defaultEncoding;
		}

		// Unread back to the input stream the block of of bytes
		// that are not part of the BOM.
		unreadCount = length - unread;

		if (unread > 0) {
			pushback.unread(bom, unreadCount, unread);
		}

		// Set second real reader input encoding and create it.

		if (encoding == null) {
			// A null default encoding falls back to the platform default charset.
			reader = new InputStreamReader(pushback);
		} else {
			reader = new InputStreamReader(pushback, encoding);
		}
	}

	/**
	 * close may first read up to 4 bytes to build the decoder. Closing the reader also closes the
	 * wrapped stream.
	 */
	@Override
	public void close() throws IOException {
		// Verify that the input stream is setup
		try {
			ensureDecoder();
		} finally {
			if (reader == null) {
				pushback.close();
			}
		}
		// Send the close signal to the real reader
		reader.close();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// Verify that the input stream is setup
		ensureDecoder();
		// Send the read signal to the real reader
		return reader.read(cbuf, off, len);
	}
}
