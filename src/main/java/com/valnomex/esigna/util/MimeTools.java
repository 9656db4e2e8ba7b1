/*
 * Detects a file's content type by inspecting its bytes with jmimemagic, reading from a path, a
 * byte array or Base64 text. Each method returns an empty string when detection throws, logging
 * the error only at debug level, so callers must treat "" as "unknown" rather than expect an
 * exception.
 */
package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicMatch;

public class MimeTools {

  private static final LogToolbox mimeLog = LogToolbox.createLogInstance(MimeTools.class.getName());

  /**
   * A null or empty path skips detection entirely and yields "".
   */
  public static String getMimeType(String FilePath) {
    String mimeType = "";

    try {
      if (FilePath != null && !FilePath.equals("")) {
        File file = new File(FilePath);
        // Detection reads the file's content, not its name, so a renamed file still reports its
        // real type.
        MagicMatch match = Magic.getMagicMatch(file, false);
        mimeType = match.getMimeType();
      }
    } catch (Exception ex) {
      mimeLog.debug("[getMimeType] Error recuperando tipo mime.", ex);
    }

    return mimeType;
  }

  public static String getExtension(String FilePath) {
    String extension = "";

    try {
      if (FilePath != null && !FilePath.equals("")) {
        File file = new File(FilePath);
        // Same lookup as getMimeType(String), but returns the extension from the match.
        MagicMatch match = Magic.getMagicMatch(file, false);
        extension = match.getExtension();
      }
    } catch (Exception ex) {
      mimeLog.debug("[getMimeType] Error recuperando tipo mime.", ex);
    }

    return extension;
  }

  public static String getMimeType(byte[] byteArray) {
    String mimeType = "";

    try {
      MagicMatch match = Magic.getMagicMatch(byteArray);
      mimeType = match.getMimeType();
    } catch (Exception ex) {
      mimeLog.debug("[getMimeType] Error recuperando tipo mime.", ex);
    }

    return mimeType;
  }

  public static String getMimeTypeFromB64(String b64) {
    String mimeType = "";

    try {
      //B64 convert
      byte[] bStream = Base64.decode(b64.getBytes());
      // A null b64 fails at getBytes() inside the try, so the result is "" rather than an
      // exception.
      MagicMatch match = Magic.getMagicMatch(bStream);
      mimeType = match.getMimeType();
    } catch (Exception ex) {
      mimeLog.debug("[getMimeType] Error recuperando tipo mime.", ex);
    }

    return mimeType;
  }
}
