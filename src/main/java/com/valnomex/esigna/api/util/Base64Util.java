package com.valnomex.esigna.api.util;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * Base64 de com.valnomex.esigna.util.Base64 (encodeBytes, decode) con streams que decodifican al
 * vuelo.
 */
public class Base64Util extends com.valnomex.esigna.util.Base64 {

	/**
	 * Stream que entrega decodificado el texto Base64 que lee.
	 */
	public static class InputStream extends Base64InputStream {

		public InputStream(java.io.InputStream in) {
			super(in);
		}
	}

	/**
	 * Stream que escribe en out el texto recibido decodificado (doEncode false) o codificado en
	 * Base64 (doEncode true, en lineas de lineLength caracteres terminadas en lineSeparator si
	 * lineLength es mayor que 0).
	 */
	public static class OutputStream extends Base64OutputStream {

		public OutputStream(java.io.OutputStream out, int lineLength, boolean doEncode, byte[] lineSeparator) {
			super(out, doEncode, lineLength, lineSeparator);
		}
	}
}
