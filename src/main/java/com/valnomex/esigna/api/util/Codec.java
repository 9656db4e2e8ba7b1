package com.valnomex.esigna.api.util;

import com.valnomex.esigna.util.Base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Codificación Base64 de StreamUtils: en memoria, en una sola línea, y como stream que escribe el
 * texto Base64 de lo que recibe, con el resumen de ese texto si se pide.
 */
public final class Codec {

    private Codec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, false);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data);
    }

    /**
     * Escribe en el stream envuelto el texto Base64 de los bytes recibidos; al cerrarlo se escribe el
     * final del texto.
     */
    public static final class DigestingOutputStream extends FilterOutputStream {

        private final MessageDigest messageDigest;

        public DigestingOutputStream(OutputStream target, boolean digest, String algorithm) throws IOException {
            super(target);
            try {
                messageDigest = digest ? MessageDigest.getInstance(algorithm) : null;
            }
            catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            out = java.util.Base64.getEncoder().wrap(digest ? new java.security.DigestOutputStream(target, messageDigest) : target);
        }

        public MessageDigest getMessageDigest() {
            return messageDigest;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }
    }
}
