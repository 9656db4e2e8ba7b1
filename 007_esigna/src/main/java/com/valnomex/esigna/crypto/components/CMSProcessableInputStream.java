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
    int cont = 0;
    int leidos = 0;
    int disponibles = inputStream.available();
    // The total to copy is fixed by available() on entry, and blocks are capped at 1048576 bytes.
    int buffSize = Math.min(1048576, disponibles);
    inputStream.available();
    byte[] bloque = new byte[buffSize];
    while (cont < disponibles)
    {
      if (leidos < 0)
        //ya no hubo una lectura eficiente
        break;
      leidos = inputStream.read(bloque, 0, buffSize);
      cont = cont + leidos; 
      // Each block is sized to what remains. For example, 2500000 available gives blocks of
      // 1048576, 1048576 and 402848.
      buffSize = Math.min(1048576, (disponibles - cont));
      out.write(bloque, 0, leidos);
      //Nuevo bloque más pequeño
      bloque = new byte[buffSize];
    }

    if (this.inputStream.markSupported())
    {
      // Marca la posición actual y vuelve a ella
      inputStream.mark(disponibles);
      inputStream.reset();
    }
  }

  public Object getContent()
  {
    return this.inputStream;
  }
}
