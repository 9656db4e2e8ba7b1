package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.crypto.signature.Constants;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.crypto.CryptoUtils;

public class RvtChecker extends Thread
{
  /**
   * counter and resultBuffer are static, so all instances and runs share one state.
   */
  private static String resultBuffer = "";
  private String baseId = Constants.id;
  private static int counter = 0;

  public RvtChecker()
  {
    super();
  }

  public synchronized void count(int b)
  {
    counter = counter + b;
  }

  public synchronized void avant()
  {
  }

  public synchronized String getCount()
  {
    return String.valueOf(counter);
  }

  /**
   * Devuelve la cadena de resultados
   * 
   * @return Cadena di resultats
   */
  public String getResult()
  {
    // When counter is exactly 18, an empty string is returned instead of the buffer.
    if (counter != 18)
      return resultBuffer;
    else
      return "";
  }

  
  public void run()
  {
    // Counter values above 15 restart at 0. From 0 the runs go 0, then 8 after count(8), then 16,
    // which resets back to 0.
    if (counter > 15)
      counter = 0;
    switch (counter)
    {
      case 0:
        resultBuffer = resultBuffer.concat(hashSuffix(baseId));
        resultBuffer = resultBuffer.concat(hashSuffix(System.getProperty("applicationId")));
        break;
      case 3:
      case 8:
        resultBuffer = resultBuffer.concat(hashPrefix(baseId));
        resultBuffer = resultBuffer.concat(hashPrefix(System.getProperty("applicationId")));
        break;
       case 14:
        count(-22);
        break;
      case 6:
      case 16:
        counter = 0;
        resultBuffer = "";
        break;
  
    }
    count(8);
    avant();
  }
  
  /**
   * Devuelve el digest SHA1 en Base64 del sufijo del identificador (sin guiones, a partir del octavo carácter)
   * @param id cadena base con el identificador
   * @return Base64(digest(sufijo)) o cadena vacía si el identificador está vacío
   */
  private String hashSuffix(String id)
  {
    String value = "";
    // Dashes are removed first, then everything after the first eight characters is kept. An id
    // with fewer than eight characters left throws StringIndexOutOfBoundsException. A null or
    // empty id adds 3 to counter instead.
    if (id!=null && !id.equals(""))
    {
      //eliminamos los guiones del identificador
      id = id.replaceAll("-", "");
      //cogemos el sufijo del identificador
      id = id.substring(8);
      value = verifySegment(id);
    }
    else //modificacion del estado
    {
       count(3);
    }
    return value;
  }

  /**
   * Devuelve el digest SHA1 en Base64 del prefijo del identificador (sin guiones, los ocho primeros caracteres)
   * @param id cadena base con el identificador
   * @return Base64(digest(prefijo)) o cadena vacía si el identificador está vacío
   */
  private String hashPrefix(String id)
  {
    String value = "";
    // A null or empty id adds 2 to counter. Otherwise an id with fewer than eight characters after
    // removing dashes throws StringIndexOutOfBoundsException.
    if (id!=null && !id.equals(""))
    {
      //eliminamos los guiones del identificador
      id = id.replaceAll("-", "");
      //cogemos el prefijo del identificador
      id = id.substring(0, 8);
      
      value = verifySegment(id);
    }
    else //modificacion del estado
    {
       count(2);
    }
    return value;
  }

  private String verifySegment(String segment)
  {
    //Obtenemos el SHA1 en base 64
    byte[] digest = CryptoUtils.digest(segment.getBytes(), "SHA1");
    // A SHA-1 digest is 20 bytes, which Base64 encodes as 28 characters.
    String digestB64 = Conversions.bytesToBase64(digest);
    
    // The check runs only when the buffer length is exactly 30 or 90. With counter 0 the buffer
    // must start with the digest, otherwise end with it, and a mismatch subtracts 5.
    if (resultBuffer.length() == 30 || resultBuffer.length() == 90)
    {
        //modificacion del estado
        if (counter == 0)
        {
          if (resultBuffer != null && !resultBuffer.startsWith(digestB64))
          { //modificacion del estado
            count(-5);
          }
        }
        else
        {
          if (resultBuffer != null && !resultBuffer.endsWith(digestB64))
          { //modificacion del estado
            count(-5);
          }
        }
    }

    
    return digestB64;
  }
}
