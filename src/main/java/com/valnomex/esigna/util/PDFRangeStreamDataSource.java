/*
 * Wraps a PDFRangeStream as a read-only javax.activation DataSource with a fixed content type and
 * name.
 */
package com.valnomex.esigna.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class PDFRangeStreamDataSource implements DataSource
{
	private PDFRangeStream stream;
	private String contentType;
	/**
	 * Stays empty when the two-argument constructor is used.
	 */
	private String name = "";

	public PDFRangeStreamDataSource(PDFRangeStream stream, String contentType)
	{
		this.stream = stream;
		this.contentType = contentType;
	}

	public PDFRangeStreamDataSource(PDFRangeStream stream, String contentType, String name)
	{
		this.stream = stream;
		this.contentType = contentType;
		this.name = name;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		// Each call returns a fresh copy that starts at position 0, so repeated readers see the
		// ranges from the beginning.
		return new PDFRangeStream(stream);
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("Writing to a RangeStreamDataSource is not supported");
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
