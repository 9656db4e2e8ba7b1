/*
 * Wraps an input stream as CMS typed content so that Bouncy Castle can copy it straight into an
 * output stream through a fixed buffer. The content type defaults to the CMS data identifier.
 * write drains and closes the stream, so each instance can supply its content only once, and
 * getContent hands back that same stream.
 */
package com.valnomex.esigna.crypto.signature.cades;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cms.CMSTypedData;

/**
 * Datos CMS que se leen de un flujo de entrada.
 * 
 */
public final class StreamTypedData implements CMSTypedData {

    private final ASN1ObjectIdentifier contentType;
    private final InputStream stream;
    private final byte[] buffer;

    /**
     * Instancia la clase.
     * 
     */
    public StreamTypedData(InputStream stream) {

        // The default buffer is 32 * 1024 = 32768 bytes.
        this(stream, 32 * 1024);
    }

    /**
     * Instancia la clase.
     * 
     */
    public StreamTypedData(final InputStream stream, int bufferSize) {

        this(new ASN1ObjectIdentifier(CMSObjectIdentifiers.data.getId()),
                stream, bufferSize);
    }

    /**
     * Instancia la clase.
     * 
     */
    public StreamTypedData(final ASN1ObjectIdentifier type,
            final InputStream stream, int bufferSize) {

        this.contentType = type;
        this.stream = stream;
        // A negative size throws NegativeArraySizeException here.
        this.buffer = new byte[bufferSize];
    }

    @Override
    public final void write(final OutputStream out) throws IOException {

        int len;
        try {
            // The copy stops at the first read that returns zero or -1. A zero-length buffer
            // therefore copies nothing.
            while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when reading or writing fails.
            stream.close();
        }
    }

    @Override
    public final Object getContent() {

        return stream;
    }

    @Override
    public final ASN1ObjectIdentifier getContentType() {

        return contentType;
    }

}
