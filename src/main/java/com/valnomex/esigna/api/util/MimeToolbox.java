/*
 * Detects a content type with Apache Tika for a path, File, byte array, InputStream, DataHandler
 * or Base64 text, and builds two helpers on that detected type. One helper maps the type through
 * Tika's default MIME repository to a file extension, and the other tests the type against a list
 * of accepted types. The File overloads pass the absolute path to the path variants, and the
 * Base64 variants decode their input and pass the bytes to the byte-array variants. Every
 * detection passes the same static Metadata instance.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

import org.apache.commons.lang.ArrayUtils;
import org.apache.tika.Tika;
import org.apache.tika.config.TikaConfig;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;

public class MimeToolbox {

	/**
	 * Shared across all detections; nothing in this class puts a resource name or other hint into
	 * it.
	 */
	private static Metadata metadata = new Metadata();

	/**
	 * Supplies the MIME repository that turns a detected type name back into its registered
	 * extension.
	 */
	private static TikaConfig config = TikaConfig.getDefaultConfig();

	private static Tika tika = new Tika();

	public static String getMimeType(String pathToFile) throws IOException {
		TikaInputStream stream = null;
		try {
			// The stream is assigned inside the call so the finally block can close it; if opening
			// the file throws, the variable stays null and nothing is closed.
			return tika.detect(stream = TikaInputStream.get(new File(pathToFile)), metadata).toString();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	public static String getMimeType(File file) throws IOException {
		return getMimeType(file.getAbsolutePath());
	}

	public static String getMimeType(byte[] fileInMemory) throws IOException {
		return tika.detect(TikaInputStream.get(fileInMemory), metadata).toString();
	}
	
	public static String getMimeType(InputStream inputStream) throws IOException {
		return tika.detect(TikaInputStream.get(inputStream), metadata).toString();
	}

	public static String getMimeType(DataHandler dataHandler) throws IOException {
		TikaInputStream stream = null;
		try {
			// The DataHandler's stream is wrapped and assigned in place, so the finally block
			// closes the wrapper once detection returns or fails.
			return tika.detect(stream = TikaInputStream.get(dataHandler.getInputStream()), metadata).toString();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	public static String getMimeTypeFromB64(String fileInMemoryBase64) throws IOException {
		// The text is turned into bytes with the platform default charset, decoded, and the result
		// is handed to the byte-array detector.
		byte[] fileInMemory = com.valnomex.esigna.util.Base64.decode(fileInMemoryBase64.getBytes());
		return getMimeType(fileInMemory);
	}
	
	public static String getExtension(String pathToFile) throws Exception {
		// Tika reports extensions with a leading dot, so substring(1) strips it: a detected
		// application/pdf yields .pdf and is returned as pdf.
		return config.getMimeRepository().forName(getMimeType(pathToFile)).getExtension().substring(1);
	}

	public static String getExtension(File file) throws Exception {
		return getExtension(file.getAbsolutePath());
	}

	public static String getExtension(byte[] fileInMemory) throws Exception {
		return config.getMimeRepository().forName(getMimeType(fileInMemory)).getExtension().substring(1);
	}
	
	public static String getExtension(InputStream inputStream) throws Exception {
		return config.getMimeRepository().forName(getMimeType(inputStream)).getExtension().substring(1);
	}

	public static String getExtension(DataHandler dataHandler) throws Exception {
		return config.getMimeRepository().forName(getMimeType(dataHandler)).getExtension().substring(1);
	}
	
	public static String getExtensionFromB64(String fileInMemoryBase64) throws Exception {
		byte[] fileInMemory = com.valnomex.esigna.util.Base64.decode(fileInMemoryBase64.getBytes());
		return getExtension(fileInMemory);
	}
	
	public static boolean mimeTypeMatches(String pathToFile, String... mimes) throws IOException {
		return ArrayUtils.contains(mimes, getMimeType(pathToFile));
	}

	public static boolean mimeTypeMatches(File file, String... mimes) throws IOException {
		return mimeTypeMatches(file.getAbsolutePath(), mimes);
	}

	public static boolean mimeTypeMatches(byte[] fileInMemory, String... mimes) throws IOException {
		return ArrayUtils.contains(mimes, getMimeType(fileInMemory));
	}
	
	public static boolean mimeTypeMatches(InputStream inputStream, String... mimes) throws IOException {
		return ArrayUtils.contains(mimes, getMimeType(inputStream));
	}

	public static boolean mimeTypeMatches(DataHandler dataHandler, String... mimes) throws IOException {
		return ArrayUtils.contains(mimes, getMimeType(dataHandler));
	}

	public static boolean mimeTypeMatchesFromB64(String fileInMemoryBase64, String... mimes) throws IOException {
		return ArrayUtils.contains(mimes, getMimeTypeFromB64(fileInMemoryBase64));
	}
	

}
