/*
 * Checks that the signed license data held in CertificateConfig is genuine and fits this machine,
 * then copies values out of it into CertificateConfig. verifyIntegrity drives the whole path. It
 * checks the XML signature, compares SHA-1 fingerprints of the signer's chain against fixed text,
 * requires the SHA-512 of the signer's organization attribute to match expectedHash, and then
 * reads the signed references by position. State is shared only through CertificateConfig's static
 * fields, and every failure leaves verifyIntegrity as a Throwable.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.KeystoreManager;
import com.valnomex.esigna.lcg.LicenseState;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;

/**
 * Chequeo de certificados.
 *
 */
final class CertificateChecker
{

  private static final EsignaLogger LOG = EsignaLogger.getLogger(CertificateChecker.class.getName());

  /**
   * Compared with hashSha512's output by plain String equality, so case and length must match
   * exactly.
   */
  private static String expectedHash =
     "bacd805c84d2863eb242e0c576514f849f2eb1a49e55efa94d06f8518cd8c6f58" +
     "2866dc839b468f376a7fb321ab1fcece5665521281364fb99779f24fb65745" +
     "6";

  /**
   * Only static members are used; no instance is ever made.
   */
  private CertificateChecker()
  {
  }

  /**
   * Yields 1 on a match, else 0. An empty id, when no organization attribute is found, is still
   * hashed and compared. A hashing failure returns the empty string, which cannot equal this
   * non-empty constant.
   */
  protected static int matchesHash(String organizacionId)
  {
    return expectedHash.equals(hashSha512(organizacionId)) ? 1 : 0;
  }

  /**
   * Verifica la integridad del certificado de la aplicaci&oacute;n.
   */
  static void verifyIntegrity()
  {
    Document xmlDocument = null;
    String baseUri = "file";

    try
    {
      // A null licenseHash becomes the empty string so the equals call below cannot throw.
      if (CertificateConfig.licenseHash == null)
      {
        CertificateConfig.licenseHash = "";
      }

      // When licenseHash already holds this exact text, the whole check is skipped. If reference 3
      // passed its check further down, the value stored from it equals this same text, so a later
      // call returns at once.
      if(!CertificateConfig.licenseHash.equals("\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\n" +
              "QjE=\n"))
      {

        // The Apache XML security library must be set up before XMLSignature is built, and it
        // needs a namespace-aware DOM.
        Init.init();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // decodedData must already hold the signed XML bytes; a null or malformed value makes the
        // parse throw, which is rethrown at the end.
        byte[] bytesSignerDocument = CertificateConfig.decodedData;
        xmlDocument = db.parse(new ByteArrayInputStream(bytesSignerDocument));

        CryptoUtils.registerBCProvider();
        // The document root is taken as the signature element itself, with "file" as the base URI
        // for resolving its references.
        XMLSignature signature =
            new XMLSignature(xmlDocument.getDocumentElement(), baseUri);
        
        // The host name is cut at its first dot, so "build01.local" becomes "build01"; a name with
        // no dot, or one starting with a dot, is kept whole.
        InetAddress addr = InetAddress.getLocalHost();
        String host = addr.getHostName();
        int ch_pos = 0;
        if ((host != null) && !host.equals("")
           && ((ch_pos = host.indexOf('.')) > 0))
        {
          host = host.substring(0, ch_pos);
        }

        // The value is checked against the public key taken from the signature's own KeyInfo; a
        // false result throws at once.
        boolean isValid = signature.checkSignatureValue(signature.getKeyInfo().getPublicKey());
        if (!isValid)
        {
          throw ((Throwable) new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
        }
        else
        {
          // These LicenseState messages record how far the check got: "::h" after the signature,
          // "::hfin" after the chain, then the match value and each reference index reached.
          LicenseState.setMessage(CertificateChecker.class.getName() + "::h");
          X509Certificate ptrClientCert = signature.getKeyInfo().getX509Certificate();
          // A null chain from extractChain makes size() throw a NullPointerException, which ends
          // up rethrown from the catch below.
          Collection<?> colChain = extractChain(ptrClientCert);

          Certificate[] arChainCerts;
          arChainCerts = new Certificate[colChain.size()];
          colChain.toArray(arChainCerts);

          // Index 0 is skipped. Index 1 must match verifyFirstCert's text and index 2
          // verifySecondCert's, and a chain of four or more throws at index 3. A chain of one
          // certificate runs no fingerprint check.
          for (int iChain = 1; iChain < colChain.size(); ++iChain)
          {
            switch (iChain)
            {
              case 1:
                verifyFirstCert(fingerprint(arChainCerts[iChain]));
                break;
              case 2:
                verifySecondCert(fingerprint(arChainCerts[iChain]));
                break;
              default:
                throw ((Throwable) new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
            }

          }

          LicenseState.setMessage(CertificateChecker.class.getName() + "::h" + "fin");
          // The organization id comes from the subject string; if the attribute is absent, the
          // empty string is hashed and must still match.
          String subject = ptrClientCert.getSubjectDN().getName();
          String orgId = (extractOrganizationId(subject));

          int chk = matchesHash(orgId);
          if (chk == 0)
          {
            throw ((Throwable) new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
          }

          LicenseState.setMessage(CertificateChecker.class.getName() + "::h" + String.valueOf(chk));
          // Only references whose Id starts with "refSignerDocument" are examined, and each is
          // recognised by position: 2 and 3 must hold fixed texts, 4 is compared with the host,
          // others only log. A null Id throws here.
          for (int signed = 0; signed < signature.getSignedInfo().getLength(); signed++)
          {
            if (!signature.getSignedInfo().item(signed).getId().startsWith("refSignerDocument"))
            {
              continue;
            }

            LicenseState.setMessage(CertificateChecker.class.getName() + "::h" + "i" + signed);
            if (signed == 4)
            {
              // Reference 4 is decoded by CertificateConfig.toBytes and compared with the short
              // host name, ignoring case.
              String str = new String(signature.getSignedInfo().item(signed).getContentsAfterTransformation().getBytes());
              String str2 = new String(CertificateConfig.toBytes(str));
              if (!host.toUpperCase().equals(str2.toUpperCase()))
              {
                // A host mismatch throws nothing. loadIcon runs on a new XmlSignatureVerifier and
                // licenseHash is set from reference 3, while revision, sessionId and appName keep
                // their earlier values.
                XmlSignatureVerifier dcv = new XmlSignatureVerifier();
                dcv.loadIcon();

                CertificateConfig.licenseHash = new String(signature.getSignedInfo().item(3).getContentsAfterTransformation().getBytes());

              }
              else
              {
                // On a host match, references 4, 5 and 6 are decoded into revision, sessionId and
                // appName; item 5 or 6 throws if the signature has fewer references.
                CertificateConfig.revision = str2;
                str = new String(signature.getSignedInfo().item(5).getContentsAfterTransformation().getBytes());
                CertificateConfig.sessionId = new String(CertificateConfig.toBytes(str));
                str = new String(signature.getSignedInfo().item(6).getContentsAfterTransformation().getBytes());
                CertificateConfig.appName = new String(CertificateConfig.toBytes(str));
                CertificateConfig.licenseHash = new String(signature.getSignedInfo().item(3).getContentsAfterTransformation().getBytes());
              }
            }
            else if (signed == 2)
            {
              if (!"\nOUY6MzY6QjQ6QkU6OUQ6QUY6MUM6OTE6MDE6QjI6RDc6NjE6NTg6RkI6OTU6Q0I6NTM6ODI6MDE6\nMTA=\n".equals(new String(signature.getSignedInfo().item(signed).getContentsAfterTransformation().getBytes()))) //$NON-NLS-1$
              {
                throw ((Throwable) new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
              }
            }
            else if (signed == 3)
            {
              if (!"\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n".equals(new String(signature.getSignedInfo().item(signed).getContentsAfterTransformation().getBytes()))) //$NON-NLS-1$
              {
                throw ((Throwable) new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
              }
            }
          }
        }

      }

    }
    catch (Throwable t)
    {
      // Any Throwable, checked or not, leaves unchanged through sneakyThrow even though the method
      // declares none.
      throw sneakyThrow(t);
    }
  }
  /**
   * Returns the text after the first OID.1.3.6.1.4.1.17326.30.3= up to the first comma not
   * preceded by a backslash. For example, "CN=A, OID.1.3.6.1.4.1.17326.30.3=X\,Y, O=B" gives
   * "X\,Y", with the escape kept. A comma at position 0 does not end the value, and with no ending
   * comma the rest is returned.
   */
  protected static String extractOrganizationId(String distinguishedName)
  {
    final String ID_SEQUENCE = "OID.1.3.6.1.4.1.17326.30.3="; //$NON-NLS-1$
    int i;

    if ((i = distinguishedName.indexOf(ID_SEQUENCE)) == -1)
    {
      return ""; //$NON-NLS-1$
    }

    String result = distinguishedName.substring(i + ID_SEQUENCE.length());

    final char[] arResult = result.toCharArray();
    for (i = 0; i < arResult.length; ++i)
    {
      if ((arResult[i] == ',') && (i > 0) && (arResult[i - 1] != '\\'))
      {
        break;
      }
    }

    return (result.substring(0, i));
  }

  /**
   * Compares CertificateConfig.toText of the fingerprint bytes with fixed text that ends in the
   * platform line separator. The mismatch Throwable is not an Exception, so it passes the catch
   * untouched. A null fingerprint causes a NullPointerException, which is wrapped as the cause.
   */
  protected static void verifyFirstCert(String param)
    throws Throwable
  {
    try
    {
      String actual = CertificateConfig.toText(param.getBytes());

      String expected = "OUY6MzY6QjQ6QkU6OUQ6QUY6MUM6OTE6MDE6QjI6RDc6NjE6NTg6RkI6OTU6Q0I6NTM6ODI6MDE6"
              + System.getProperty("line.separator") + "MTA=" + System.getProperty("line.separator");

      if (!expected.equals(actual))
      {
        throw (new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
      }
    }
    catch (Exception ex)
    {
      throw (new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")), ex));
    }
  }

  /**
   * Same check as verifyFirstCert against a different fixed text; verifyIntegrity applies it to
   * chain index 2.
   */
  protected static void verifySecondCert(String param)
    throws Throwable
  {
    try
    {
      String actual = CertificateConfig.toText(param.getBytes());

      String expected = "NkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6"
              + System.getProperty("line.separator") + "QjE=" + System.getProperty("line.separator");

      if (!expected.equals(actual))
      {
        throw (new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))));
      }
    }
    catch (Exception ex)
    {
      throw (new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")), ex));
    }
  }

  private static final char[] HEX_DIGITS =
  { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Returns upper-case hex SHA-1 of the encoded certificate with colon separators. Bytes 0x0A,0xFF
   * give "0A:FF", and 20 digest bytes give 40 digits plus 19 colons, 59 chars, the 3n-1 array
   * size. Any failure returns null.
   */
  protected static String fingerprint(Certificate ptrCert)
  {
    try
    {
      java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("SHA1"); //$NON-NLS-1$
      byte[] digest = md5.digest(ptrCert.getEncoded());
      char[] value = new char[digest.length * 3 - 1];
      for (int i = 0, idx = 0; i < digest.length; ++i)
      {
        if (i > 0)
        {
          value[idx++] = ':';
        }
        // The shift widens the byte with its sign first; the & 0xF mask keeps the high nibble in 0
        // to 15.
        value[idx++] = HEX_DIGITS[(digest[i] >>> 4) & 0xF];
        value[idx++] = HEX_DIGITS[(digest[i]) & 0xF];
      }
      return (new String(value));
    }
    catch (Exception ex)
    {
      return (null);
    }
  }

  /**
   * Delegates to KeystoreManager.getCertificateChain; any exception is logged and null comes back.
   */
  protected static Collection<?> extractChain(X509Certificate ptrClientCert)
  {
    Collection<?> colChain = null;
    try
    {
      KeystoreManager cb
        = new KeystoreManager();
      colChain = cb.getCertificateChain(ptrClientCert);
    }
    catch (Exception ex)
    {
      LOG.error("", ex);
      colChain = null;
    }

    return (colChain);

  }

  /**
   * Hash SHA512.
   *
   * @param str Cadena.
   * @return Hash de la cadena.
   */
  protected static String hashSha512(String str)
  {
    // Builds lower-case hex, two digits per byte, so 64 digest bytes give 128 characters, over the
    // UTF-8 bytes of str. Every exception here, including a null str, happens before any digit is
    // appended, so a failure returns the empty string.
    MessageDigest md;
    StringBuffer hexString = new StringBuffer();
    try
    {
      md = MessageDigest.getInstance("SHA-512");
      md.update(str.getBytes("UTF-8"));
      byte[] mdbytes = md.digest();

      String hex = null;
      for (int i = 0; i < mdbytes.length; i++)
      {
        // The 0xff mask stops sign extension, so -1 becomes "ff"; 0x0A gives "a" and gets a
        // leading zero below.
        hex = Integer.toHexString(0xff & mdbytes[i]);

        if (hex.length() < 2)
        {
          hexString.append('0');
        }

        hexString.append(hex);
      }

      return new String(hexString);
    }
    catch (Exception ex)
    {
      LOG.error("", ex);
      return new String(hexString);
    }
  }

  // Relanza la excepcion original sin envolverla ni declararla.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The generic cast is erased, so nothing is checked and the original object is thrown; the
    // RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }

}
