/*
 * Wraps a byte array as a read-only javax.activation DataSource with a fixed name and MIME type.
 * Each stream read starts at the array's beginning, and writing always fails.
 */
package com.valnomex.esigna.api.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import org.apache.commons.lang.Validate;

/**
 * <b><code>DataSource</code></b> de solo lectura en memoria a partir de un array de bytes
 */
public class MemoryDataSource implements DataSource {

    private byte[] data;
    private String name;
    private String mimeType;

    /**
     * Null data, or a null or empty name or MIME type, throws IllegalArgumentException. The array
     * is kept as given, so later changes by the caller appear in new streams.
     */
    public MemoryDataSource(final byte[] data, final String name, final String mimeType) {
	Validate.notNull(data, "data is null");
	Validate.notEmpty(name, "name is null or empty");
	Validate.notEmpty(mimeType, "mimeType is null or empty");
	this.data = data;
	this.name = name;
	this.mimeType = mimeType;
    }

    public String getContentType() {
	return mimeType;
    }

    /**
     * Each call builds a new stream at offset zero, so readers never share a position.
     */
    public InputStream getInputStream() throws IOException {
	return new ByteArrayInputStream(data);
    }

    public String getName() {
	return name;
    }

    public OutputStream getOutputStream() throws IOException {
	throw new IOException("Output is not implemented");
    }
}
