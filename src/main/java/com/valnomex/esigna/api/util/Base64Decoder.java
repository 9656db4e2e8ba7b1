package com.valnomex.esigna.api.util;

import com.valnomex.esigna.util.Base64;

/**
 * Base64 en una sola linea, sobre com.valnomex.esigna.util.Base64.
 */
public class Base64Decoder {

	public static byte[] decode(String source) {
		return Base64.decode(source);
	}

	public static String encode(byte[] source) {
		return Base64.encodeBytes(source);
	}
}
