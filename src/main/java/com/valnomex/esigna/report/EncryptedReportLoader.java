/*
 * Finds an encrypted report file, reads it whole and decrypts it with CertCipher into an in-memory
 * stream. open runs locate and then readDecrypted, which rely on the path and directory fields
 * that locate sets. Every failure is logged, and open then returns null.
 */
package com.valnomex.esigna.report;

import com.valnomex.esigna.api.crypto.cipher.CertCipher;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EncryptedReportLoader
{
  private String directory = "c:\\WINDOWS\\";
  private String folderName = "vrpt";
  private String password = "<keystore-password>";

  private String path = "";
  private final static EsignaLogger logger = EsignaLogger.getLogger2(EncryptedReportLoader.class.getName());

  public final boolean locate(String filePath) throws Exception
  {
    // When the separator is '\', the fallback directory becomes the user home plus .esigna/tmp.
    // With '/' the initial value is kept, and any other separator throws.
    if (File.separatorChar != '/') // not Unix like
    {
      if (File.separatorChar != '\\')
        throw new Exception(":: UNSUPPORTED OS");
      else
      {
        directory = System.getProperty("user.home");
        directory = FileUtils.joinPaths(directory, ".esigna");
        directory = FileUtils.joinPaths(directory, "tmp");
      }
    }

    // The given path is used if it exists. Otherwise the name from FileUtils.getFileName is joined
    // onto directory and that file is tried instead.
    if (new File(filePath).exists())
    {
      path = filePath;
    }
    else
    {
      path = filePath;
      if (!(new File(path).exists()))
        path = FileUtils.joinPaths(directory, FileUtils.getFileName(filePath));
    }
    // The result tells open whether readDecrypted may proceed.
    return new File(path).exists();
  }

  public final InputStream open(String pFilePath)
  {
    InputStream ret = null;
    try
    {
      if (locate(pFilePath))
        ret = readDecrypted();
    }
    catch (Exception e)
    {
      logger.error2("", e);
    }
    return ret;
  }

  private InputStream readDecrypted() throws Exception
  {
    InputStream ret = null;
    FileInputStream fis = null;

    byte data[] = null;
    // abro el archivo y leo el contenido
    try
    {
      fis = new FileInputStream(path);
      data = new byte[fis.available()];
      fis.read(data);
    }
    catch (Exception ex)
    {
      logger.error2("Unable to read the encrypted file.", ex);
      // The read failure is rethrown with its cause, and open catches it, logs it and returns
      // null.
      throw new Exception("", ex);
    }
    finally
    {
      if (fis != null)
      {
        fis.close();
      }
    }
    // DESENCRIPTO
    try
    {
      CertCipher certCipher = new CertCipher();
      // The provider is registered before decryptBytes needs it.
      CryptoUtils.registerBCProvider();
      byte newData[] = null;
      certCipher.setData(data);
      // The key source is folderName joined onto directory, so it depends
      // on what the last locate call left in directory.
      newData = certCipher.decryptBytes("SUN", FileUtils.joinPaths(directory, folderName), password);

      // A null result is logged only at debug level, and ret stays null.
      if (newData == null)
        logger.debug("Error inicializando DEC");
      else
        ret = new ByteArrayInputStream(newData);
    }
    catch (Exception ex)
    {
      logger.error2("", ex);
    }
    catch (Throwable ex)
    {
      // Errors are caught here as well as exceptions, so no decryption failure escapes; the method
      // returns null instead.
      logger.error2("", ex);
    }
    return ret;
  }

}
