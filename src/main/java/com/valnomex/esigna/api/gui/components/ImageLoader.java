/*
 * Reads an image resource found relative to a given class fully into memory and passes the bytes
 * to the default AWT toolkit, returning null when the resource is absent or reading fails.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ImageLoader {

  private ImageLoader() {}
  
  private static final LogToolbox log = LogToolbox.createLogInstance(ImageLoader.class.getName());

  
  public static Image loadImage(Class clazz, String str)
  {
    Image result = null;
    // getResourceAsStream resolves str against the class's package unless it starts with a slash,
    // and gives null when nothing is found, which leads straight to returning null.
    InputStream in = clazz.getResourceAsStream(str);
    
    if (in != null)
    {
      BufferedInputStream bis = new BufferedInputStream(in);
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();

      try
      {
        int b;
        while ((b = bis.read()) != -1)
          tmp.write(b);
        byte[] buffer = tmp.toByteArray();
        // createImage decodes in the background, so a corrupt byte array still yields an Image
        // object here rather than null.
        result = Toolkit.getDefaultToolkit().createImage(buffer);
      }
      catch (IOException ex)
      {
        log.errorWithTrace("Error al cargar imagen", ex);
      }
      finally
      {
        try
        {
          // Closing the buffered stream also closes the resource stream it wraps.
          bis.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
    return result;
    
  }
  
}
