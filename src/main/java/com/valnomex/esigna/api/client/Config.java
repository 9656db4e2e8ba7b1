/*
 * Checks a signed XML license file when constructed. It starts helper threads, parses the file
 * named by GenClass.getS3() and builds an XMLSignature from its root element. It then compares the
 * digest of the signature's third reference with a SHA-256 fingerprint built from two configured
 * fingerprints and the bytes of the file named by GenClass.getS(). The outcome goes to GenClass as
 * a value string and as results. Exceptions raised while parsing and comparing are wrapped and
 * then logged, so they never leave the constructor; the static helpers read whole files and
 * compute digests.
 */
package com.valnomex.esigna.api.client;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.thread.CIF;
import com.valnomex.esigna.api.thread.Valnomex;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.lcg.GenClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;

public class Config extends Init {
  // Logging proxy.
  private static final LogToolbox log = LogToolbox.createLogInstance(Config.class.getName());

  /**
   * Entries are forwarded one by one to GenClass.setResult whenever a fingerprint comparison
   * fails, here and in getAC and getChamber.
   */
  private ArrayList results = null;

  /**
   * The implicit Init constructor has already called generator before this body runs, so the
   * explicit call below makes it run a second time for each Config.
   */
  public Config() {
    // Generate license information.
    super.generator();

    new Valnomex().start();
    CIF cif = new CIF();
    cif.start();

    // License file stream.
    FileInputStream s2 = null;

    try {
      try {
        // Initialize the XML security library.
        org.apache.xml.security.Init.init();

        Document doc = null;
        File s3;
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Turning off both external entity features keeps the parser from resolving entities
        // declared outside the license file.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        db = dbf.newDocumentBuilder();

        // File with license information.
        s3 = new File(GenClass.getS3());
        s2 = new FileInputStream(s3);

        // Parse XML information.
        doc = db.parse(s2);

        // XMLSignature resolves relative references in the signature against this file URL.
        String baseURI = s3.toURL().toString();

        // Build the signature from the document root element.
        XMLSignature signature = new XMLSignature(doc.getDocumentElement(), baseURI);

        // The order is fixed: the uppercased AC fingerprint, the uppercased chamber fingerprint,
        // then the raw file bytes. Any change in order or case changes the digest. If
        // readFileBytes returns null, write throws, and the exception is logged by the outer
        // catch.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(GenClass.getFingerAC().toUpperCase().getBytes());
        byteArrayOutputStream.write(GenClass.getFingerChamber().toUpperCase().getBytes());
        byteArrayOutputStream.write(readFileBytes(GenClass.getS()));

        // Any CRLF line breaks in the Base64 text become LF, and a leading newline is added, so
        // the hashed text does not depend on how the encoder breaks lines.
        String finger = new StringBuilder("\n").append(Conversions.bytesToBase64(byteArrayOutputStream.toByteArray())
                .replaceAll("\r\n", "\n")).toString();
        // The prefixed Base64 string is hashed in the platform default charset and Base64-encoded,
        // so it can be compared as a string with the signed digest.
        finger = Conversions.bytesToBase64(Config.encode(finger.getBytes(), "SHA256"));
        // Index 2 is the third Reference of SignedInfo (zero-based); its DigestValue is the
        // expected fingerprint.
        byte[] signedFinger = signature.getSignedInfo().item(2).getDigestValue();
        String sSignedFinger = Conversions.bytesToBase64(signedFinger);

        boolean valid = false;
        if ((finger.equals(sSignedFinger))) {
          valid = true;
        }
        // The value string is the class name plus "::g" plus "true" or "false", for example
        // "com.valnomex.esigna.api.client.Config::gtrue".
        GenClass.setValue(Config.class.getName() + "::g" + valid);
        if ((finger.equals(sSignedFinger))) {
          GenClass.setResult(finger);
        } else {
          if (sSignedFinger.equals(finger)) {
            GenClass.setResult(sSignedFinger);
          } else {
            for (int i = 0; i < results.size(); i++) {
              GenClass.setResult((String) results.get(i));
            }
          }
        }
      } catch (Exception ex) {
        throw new ESignFormatterException(ex.getMessage(), ex);
      }
    } catch (Exception ex) {
      log.errorWithTrace("", ex);
    }
  }

  /**
   * Reads the whole file through a 1024-byte buffer while bytes are available. It returns null on
   * any exception, for example a missing file, and the finally block closes the stream in every
   * case.
   */
  private static byte[] readFileBytes(String filename) {
    byte[] bytes = null;
    byte[] buf = new byte[1024];
    BufferedInputStream bis = null;

    try {

      File f = new File(filename);
      FileInputStream fileIn = new FileInputStream(f);
      bis = new BufferedInputStream(fileIn);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int leido = 0;
      while (bis.available() > 0) {
        leido = bis.read(buf, 0, 1024);
        baos.write(buf, 0, leido);
      }
      bytes = baos.toByteArray();
    } catch (Exception e) {
      bytes = null;
    } finally {
      try {
        if (bis != null) {
          bis.close();
        }
      } catch (IOException e) {
        log.errorWithTrace("[leerFicheroBytes] Error cerrando el manejador.", e);
      }
    }

    return bytes;
  }

  /**
   * Records the configured AC fingerprint when it equals the argument; otherwise forwards each
   * entry of results.
   */
  protected void getAC(String finger) {
    if (GenClass.getFingerAC().equals(finger)) {
      GenClass.setResult(GenClass.getFingerAC());
    } else {
      for (int i = 0; i < results.size(); i++) {
        GenClass.setResult((String) results.get(i));
      }
    }
  }

  /**
   * Same rule as getAC, using the chamber fingerprint.
   */
  protected void getChamber(String finger) {
    if (GenClass.getFingerChamber().equals(finger)) {
      GenClass.setResult(GenClass.getFingerChamber());
    } else {
      for (int i = 0; i < results.size(); i++) {
        GenClass.setResult((String) results.get(i));
      }
    }
  }

  /**
   * Computes the digest of the given bytes with the named algorithm.
   *
   * @param tb Byte[]
   * @param alg String
   * @return byte[]
   */
  protected static byte[] encode(byte[] tb, String alg) {
    byte[] tbEncode = null;
    try {
      MessageDigest md = MessageDigest.getInstance(alg);
      md.update(tb);
      // Returns null if the algorithm name is not known to any provider or the digest fails; the
      // error is logged, not thrown.
      tbEncode = md.digest();
    } catch (Exception ex) {
      log.errorWithTrace("", ex);
    }
    return tbEncode;
  }

  /**
   * Hex-encodes the SHA-512 digest of the UTF-8 bytes in lowercase. The result is 128 characters,
   * or an empty string if hashing fails.
   */
  protected static String encode2(String encodeUrl) {
    StringBuffer sb = new StringBuffer();
    byte[] hashedBytes = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-512");

      digest.update(encodeUrl.getBytes("UTF-8"));

      hashedBytes = digest.digest();

      char[] symbols = null;
      for (int i = 0; i < hashedBytes.length; i++) {
        String hex = Integer.toHexString(0xFF & hashedBytes[i]);
        // A byte such as 0x0A gives "a" from toHexString, so a leading zero is added to make "0a"
        // and keep two digits per byte.
        if (hex.length() < 2) {
          sb.append('0');
        }

        sb.append(hex);
      }
    } catch (Exception ex) {
      log.errorWithTrace("", ex);
    }
    String str = new String(sb);
    return str;
  }
}
