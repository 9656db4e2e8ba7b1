package com.valnomex.esigna.crypto.engine;

/**
 * Contenedor simple de datos binarios y un indicador booleano.
 */

public final class SignedData2
{
  /**
   * Public mutable fields. data starts null and validated starts false.
   */
  public byte[] data;
  public boolean validated = false;
}
