/*
 * Holds no state of its own: each method hands its argument straight to one Conversions method,
 * and several pairs (encode and encodeBase64Text, decode and decodeBase64, readAll and
 * readAllBytes) do exactly the same thing.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Las conversiones de {@link Conversions} con los nombres que usa el visor.
 */
public class BinaryUtil {

	/**
	 * Tamaño maximo de lectura de un fichero, el de Conversions.
	 */
	public static final int maxFileSize = Conversions.DEFAULT_BUFFER_SIZE;

	/**
	 * Same 52,428,800-byte value as maxFileSize.
	 */
	public static final int MAX_FILE_SIZE = Conversions.DEFAULT_BUFFER_SIZE;

	public static String encodeBase64Text(byte[] data) {
		return Conversions.bytesToBase64(data);
	}

	public static String encode(byte[] data) {
		return Conversions.bytesToBase64(data);
	}

	public static byte[] decodeBase64(String data) {
		return Conversions.base64ToBytes(data);
	}

	public static byte[] decode(String data) {
		return Conversions.base64ToBytes(data);
	}

	/**
	 * The stream is read to its end and left open.
	 */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		return Conversions.getBytesFromInputStream(in);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		return Conversions.getBytesFromInputStream(in);
	}

	public static byte[] readFileBytes(File file) throws IOException {
		return Conversions.getBytesFromFile(file);
	}

	/**
	 * Reads at most maxSize bytes, so a longer file is cut short rather than rejected.
	 */
	public static byte[] readFileInChunks(File file, int maxSize) throws IOException {
		return Conversions.getBytesFromFile(file, maxSize);
	}

	public static String stripNewlines(String text) {
		return Conversions.sinCRLF(text);
	}

	public static String toHex(byte[] data) {
		return Conversions.toHexString(data);
	}

	/**
	 * For example, 256 gives "100", which is padded to "0100", while 255 gives "ff" unchanged.
	 */
	public static String toEvenLengthHex(BigInteger value) {
		return Conversions.bigIntToHex(value);
	}

	/**
	 * For example, "ñ" becomes "&#241;" and "<" becomes "&lt;".
	 */
	public static String toXmlCharRefs(String text) {
		return Conversions.scapeHtmlUtf8(text);
	}
}
