/*
 * Detects a file's media type from its content with Apache Tika. The static block builds one Tika
 * and one Metadata, and every call shares them. Each call opens the named file as a
 * TikaInputStream, runs detection and closes the stream.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.IOException;

import org.apache.tika.Tika;
import org.apache.tika.config.TikaConfig;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;

/**
 * Clase encargada de obtener el tipo de mime type para los archivos recibidos.
 */
public final class MimeTypeDetector {

	private static Tika tika = null;
	private static Metadata metadata = null;

	
    static {
    	metadata = new Metadata();
    	TikaConfig.getDefaultConfig();
        tika = new Tika();
    }

    public static String detectMimeType(String fileName) throws IOException {
    	TikaInputStream mimeTypeStream = null;
        try {
            mimeTypeStream = TikaInputStream.get(new File(fileName));
            String mediaType = tika.detect(mimeTypeStream, metadata);
            return mediaType.toString();
        } finally {
            // The stream is closed even when detection throws; the null check covers
            // TikaInputStream.get failing before the variable is assigned.
            if (mimeTypeStream != null) {
                mimeTypeStream.close();
            }
        }
    }
}
