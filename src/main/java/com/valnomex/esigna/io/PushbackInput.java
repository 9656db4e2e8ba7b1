package com.valnomex.esigna.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * This class read an input stream buffering the first 4 bytes of the input stream in order to do analysis of the input
 * stream head, for example for BOM detection.
 * 
 * 
 */
public final class PushbackInput extends InputStream {

	/**
	 * The wrapped PusbackInputStream instance.
	 */
	private PushbackInputStream pushback;

	/**
	 * Creates a {@link PushbackInput} instance.
	 *
	 * @param is {@link InputStream} object
	 * @param defaultEncoding {@link String} with the default encoding of the input stream
	 */
	public PushbackInput(InputStream is, String defaultEncoding) {
		// Create a 4 bytes pushback input stream. If not 4 bytes stream is not pushback able
		pushback = new PushbackInputStream(is, 4);
	}

	@Override
	public void close() {

		try {
			pushback.close();
		} catch (Throwable t) {
			// Rethrows the original exception without declaring it
			throw PushbackInput.<RuntimeException>sneakyThrow(t);
		}
	}

	@Override
	public int read() throws IOException {
		// Only the single-byte read is overridden, so bulk reads go byte by byte through
		// InputStream's default loop.
		return pushback.read();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
