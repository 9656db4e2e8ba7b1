package com.valnomex.esigna.api.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Conversiones de datos: Base64, hexadecimal, ficheros y streams a bytes, XML a bytes.
 */
public class Conversions {

	/**
	 * Tamaño maximo de lectura de un fichero: 50 * 1024 * 1024 = 52,428,800 bytes.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 50 * 1024 * 1024;

	/**
	 * Caracteres por linea del texto Base64.
	 */
	private static final int BASE64_LINE_LENGTH = 76;

	/**
	 * Codifica en Base64 en lineas de 76 caracteres; cada linea, la ultima incluida, termina con el
	 * separador de lineas del sistema. Un array vacio da "".
	 */
	public static String bytesToBase64(byte[] data) {
		String encoded = Base64.getEncoder().encodeToString(data);
		String separator = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder(encoded.length() + (encoded.length() / BASE64_LINE_LENGTH + 1) * separator.length());
		for (int i = 0; i < encoded.length(); i += BASE64_LINE_LENGTH) {
			result.append(encoded, i, Math.min(i + BASE64_LINE_LENGTH, encoded.length())).append(separator);
		}
		return result.toString();
	}

	/**
	 * Decodifica texto Base64; los saltos de linea y demas caracteres fuera del alfabeto se ignoran.
	 */
	public static byte[] base64ToBytes(String data) {
		return Base64.getMimeDecoder().decode(data);
	}

	/**
	 * Convierte texto hexadecimal (mayusculas o minusculas, dos digitos por byte) a bytes.
	 */
	public static byte[] hex2byte(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Longitud hexadecimal impar: " + hex.length());
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Caracter no hexadecimal en: " + hex);
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * Bytes a texto hexadecimal en minusculas, dos digitos por byte.
	 */
	public static String toHexString(byte[] data) {
		StringBuilder result = new StringBuilder(data.length * 2);
		for (byte b : data) {
			result.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return result.toString();
	}

	/**
	 * Numero en hexadecimal en minusculas, con un cero delante si hace falta para que la longitud sea
	 * par (numeros de serie de certificados).
	 */
	public static String bigIntToHex(BigInteger value) {
		String hex = value.toString(16);
		return (hex.length() % 2 != 0) ? "0" + hex : hex;
	}

	/**
	 * Quita los retornos de carro y saltos de linea.
	 */
	public static String sinCRLF(String text) {
		return text.replace("\r", "").replace("\n", "");
	}

	/**
	 * Escapa un texto para HTML: &amp;, &lt;, &gt; y &quot; por sus entidades, y cada caracter fuera de
	 * ASCII por su referencia numerica.
	 */
	public static String scapeHtmlUtf8(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			default:
				if (c > 127) {
					int codePoint = text.codePointAt(i);
					result.append("&#").append(codePoint).append(';');
					i += Character.charCount(codePoint) - 1;
				} else {
					result.append(c);
				}
			}
		}
		return result.toString();
	}

	/**
	 * Lee el fichero entero.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return getBytesFromInputStream(in);
		}
	}

	/**
	 * Lee el fichero hasta un maximo de maxSize bytes.
	 */
	public static byte[] getBytesFromFile(File file, int maxSize) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return in.readNBytes(maxSize);
		}
	}

	/**
	 * Lee el stream hasta el final; no lo cierra.
	 */
	public static byte[] getBytesFromInputStream(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/**
	 * Descomprime datos gzip.
	 */
	public static byte[] decompress(InputStream in) throws IOException {
		return getBytesFromInputStream(new GZIPInputStream(in));
	}

	/**
	 * Serializa el documento XML en UTF-8.
	 */
	public static byte[] documentToByteArray(Document document) throws TransformerException {
		return documentToByteArray(document, "UTF-8");
	}

	/**
	 * Serializa el documento XML con la codificacion indicada, sin reformatearlo.
	 */
	public static byte[] documentToByteArray(Document document, String encoding) throws TransformerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}
}
