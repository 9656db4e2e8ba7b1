package com.valnomex.esigna.api.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import com.valnomex.esigna.util.Base64;

/**
 * Codificador Base64 de datos en memoria y de streams a fichero. Sin opciones el texto va en una
 * sola linea; el texto de un stream a fichero tambien.
 */
public class Base64Improved {

	/**
	 * Opcion: cortar el texto en lineas de 64 caracteres separadas por '\n'.
	 */
	public static final int DO_BREAK_LINES = 8;

	public byte[] encodeToBase64(byte[] data) {
		return encodeToBase64(data, 0);
	}

	public byte[] encodeToBase64(byte[] data, int options) {
		return Base64.encode(data, (options & DO_BREAK_LINES) != 0);
	}

	/**
	 * Codifica un entero sin signo en big-endian y sin el byte cero de signo (CryptoBinary de
	 * XML-DSig: modulo y exponente RSA).
	 */
	public byte[] encodeToBase64(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes.length > 1 && bytes[0] == 0) {
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		}
		return encodeToBase64(bytes);
	}

	/**
	 * Decodifica texto Base64; los saltos de linea se ignoran.
	 */
	public byte[] decode(byte[] data) {
		return Base64.decode(data);
	}

	/**
	 * Escribe en el fichero path el stream codificado en Base64 y cierra el stream.
	 */
	public void encodeToBase64(InputStream in, String path) throws IOException {
		try (InputStream source = in; OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
			copyEncoded(source, out);
		}
	}

	/**
	 * Escribe en el fichero path el stream codificado en Base64, cierra el stream y devuelve el
	 * resumen, con el algoritmo indicado, del texto Base64 escrito.
	 */
	public byte[] encodeToBase64AndDigest(InputStream in, String path, String algorithm)
			throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		try (InputStream source = in;
				OutputStream out = new DigestOutputStream(new BufferedOutputStream(new FileOutputStream(path)), digest)) {
			copyEncoded(source, out);
		}
		return digest.digest();
	}

	private static void copyEncoded(InputStream in, OutputStream out) throws IOException {
		OutputStream encoder = java.util.Base64.getEncoder().wrap(out);
		in.transferTo(encoder);
		encoder.close();
	}
}
