package com.valnomex.esigna.crypto.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;

/**
 * Wraps an InputStream so CMS code can stream it as content. getContent returns the stream object
 * itself, not a copy of its bytes.
 */
public class CMSProcessableInputStream implements CMSProcessable
{
  private InputStream	inputStream;

  public CMSProcessableInputStream(InputStream is)
  {
    this.inputStream = is;
  } 

  public void write(OutputStream out) throws IOException, CMSException 
  {
    //Lectura por bloques
    int leidos = 0;
    // Marca el inicio para poder volver a el tras la lectura
    if (this.inputStream.markSupported())
      inputStream.mark(Integer.MAX_VALUE);
    byte[] bloque = new byte[1048576];
    // Blocks of at most 1048576 bytes are copied until the end of the stream.
    while ((leidos = inputStream.read(bloque, 0, bloque.length)) >= 0)
    {
      out.write(bloque, 0, leidos);
    }

    if (this.inputStream.markSupported())
    {
      // Vuelve al inicio marcado
      inputStream.reset();
    }
  }

  public Object getContent()
  {
    return this.inputStream;
  }
}
