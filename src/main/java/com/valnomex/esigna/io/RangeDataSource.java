/*
 * Wraps a RangeInputStream as a read-only DataSource. Each getInputStream call returns a new
 * RangeInputStream that shares the wrapped file, stream and segments but starts again from
 * position zero. getOutputStream always throws.
 */
package com.valnomex.esigna.io;

import javax.activation.DataSource;

/**
 * Fuente de Datos para Lectura parcial de archivo.
 */
final public class RangeDataSource implements DataSource {

  private RangeInputStream rangeStream;
  private String contentType;
  private String name = "";

  public RangeDataSource(RangeInputStream inputStream, String dataType) {
    this.rangeStream = inputStream;
    contentType = dataType;
  }

  public final java.io.InputStream getInputStream() {
    return new RangeInputStream(rangeStream);
  }

  public final java.io.OutputStream getOutputStream()
      throws java.io.IOException {
    throw new java.io.IOException(
        "Writing to a RangeStreamDataSource is not supported");
  }

  public final String getContentType() {
    return contentType;
  }

  public final String getName() {
    return name;
  }
}
