package com.valnomex.esigna.api.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import org.apache.commons.lang.Validate;

/**
 * Origen de datos para documentos con origen en byte[] de memoria.
 * 
 * 
 */
public final class ByteArrayDataSource implements DataSource {

	/**
	 * The byte array.
	 */
	private byte[] bytes;

	/**
	 * The data source name.
	 */
	private String name;

	/**
	 * The data source MIME type.
	 */
	private String contentType;

	/**
	 * Creates a datasource.
	 * 
	 * @param data
	 *            the data
	 * @param name
	 *            the data source name
	 * @param contentType
	 *            the data source MIME type
	 */
	public ByteArrayDataSource(byte[] data, String name, String contentType) {
		// A null array, or a null or empty name or content type, throws IllegalArgumentException.
		// An empty byte array is accepted.
		Validate.notNull(data, "data is null");
		Validate.notEmpty(name, "name is null or empty");
		Validate.notEmpty(contentType, "mimeType is null or empty");

		// The array is kept by reference, so later changes by the caller show in every stream.
		this.bytes = data;
		this.name = name;
		this.contentType = contentType;
	}

	// ----------------------------------------------------- DataSource Methods

	/**
	 * Returns the MIME type of the data in the form of a string.
	 * 
	 * @return the MIME type
	 */
	@Override
	public final String getContentType() {
		return this.contentType;
	}

	/**
	 * Creates a <code>ByteArrayInputStream</code> to read the underlying byte array.
	 * 
	 * @return the input stream
	 */
	@Override
	public final InputStream getInputStream() {
		// Each call returns a new stream positioned at byte 0, so the data can be read any number
		// of times.
		return new ByteArrayInputStream(this.bytes);
	}

	/**
	 * Returns the name of the DataSource, which is specified when the DataSource is constructed.
	 * 
	 * @return the datasource name
	 */
	@Override
	public final String getName() {
		return this.name;
	}

	/**
	 * OutputStream cannot be used with this DataSource.
	 * 
	 * @return nothing
	 * @throws IOException
	 */
	@Override
	public final OutputStream getOutputStream() throws IOException {
		// This source is read-only; every write attempt fails.
		throw new IOException("Output is not implemented");
	}
}
