/*
 * Collects the XMLDSig vocabulary used by the signature code: element and attribute names, Id
 * prefixes and algorithm URIs. Its static helpers translate between those URIs and Java security
 * algorithm names, verify a Base64 digest, and find the XMLDSig namespace among the declarations
 * on the current StAX element. The mapping helpers come in pairs that convert in opposite
 * directions but fall back differently on unknown input: the digest pair defaults to SHA-1, the
 * signature pair to an empty string. No state is kept apart from the logger.
 */
package com.valnomex.esigna.crypto.signature.xmldsig;

import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import javax.xml.stream.XMLStreamReader;

public class XMLDSigUtils {

  public static final String XMLDSIG_SIGNATURE_FORMAT = "xmldsig";

  public static final String XML_FRAGMENT_ID = "#";

  public static final String XML_QUALIFIER_SEPARATOR = ":";

  public static final String XMLDSIG_PREFIX = "ds";

  public static final String XSLT_PREFIX = "xsl";

  public static final String XMLDSIG_ROOT_ELEMENT = "Signature";

  public static final String XMLDSIG_SIGNEDINFO_ELEMENT = "SignedInfo";

  public static final String XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT = "CanonicalizationMethod";

  public static final String XMLDSIG_SIGNATUREMETHOD_ELEMENT = "SignatureMethod";

  public static final String XMLDSIG_REFERENCE_ELEMENT = "Reference";

  public static final String XMLDSIG_TRANSFORMS_ELEMENT = "Transforms";

  public static final String XMLDSIG_TRANSFORM_ELEMENT = "Transform";

  public static final String XMLDSIG_XPATH_ELEMENT = "XPath";

  public static final String XMLDSIG_DIGESALGANDVALUE_ELEMENT = "DigestAlgAndValue";

  public static final String XMLDSIG_DIGESTMETHOD_ELEMENT = "DigestMethod";

  public static final String XMLDSIG_DIGESTVALUE_ELEMENT = "DigestValue";

  public static final String XMLDSIG_KEYINFO_ELEMENT = "KeyInfo";

  public static final String XMLDSIG_KEYNAME_ELEMENT = "KeyName";

  public static final String XMLDSIG_X509DATA_ELEMENT = "X509Data";

  public static final String XMLDSIG_X509ISSUERNAME_ELEMENT = "X509IssuerName";

  public static final String XMLDSIG_X509SERIALNUMBER_ELEMENT = "X509SerialNumber";

  public static final String XMLDSIG_X509CERTIFICATE = "X509Certificate";

  public static final String XMLDSIG_KEYVALUE_ELEMENT = "KeyValue";

  public static final String XMLDSIG_RSAKEYVALUE_ELEMENT = "RSAKeyValue";

  public static final String XMLDSIG_MODULUS_ELEMENT = "Modulus";

  public static final String XMLDSIG_EXPONENT_ELEMENT = "Exponent";

  public static final String XMLDSIG_SIGNATUREVALUE_ELEMENT = "SignatureValue";

  public static final String XMLDSIG_OBJECT_ELEMENT = "Object";

  public static final String XMLDSIG_ID_ATTRIBUTE_NAME = "Id";

  public static final String XMLDSIG_TYPE_ATTRIBUTE_NAME = "Type";

  public static final String XMLDSIG_ALGORITHM_ATTRIBUTE_NAME = "Algorithm";

  public static final String XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE = "Signature";

  public static final String XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE = "Signature-SignedInfo";

  public static final String XMLDSIG_MIMETYPE_ATTRIBUTE_NAME = "MimeType";

  public static final String XMLDSIG_ENCODING_ATTRIBUTE_NAME = "Encoding";

  public static final String XMLDSIG_URI_ATTRIBUTE_NAME = "URI";

  public static final String XMLDSIG_SIGNERDOCUMENT_ID_PREFIX = "signerDocument";

  public static final String XMLDSIG_SIGNINGCERTIFICATE_ID_PREFIX = "signingCertificate";

  public static final String XMLDSIG_REFSIGNERDOCUMENT_ID_PREFIX = "refSignerDocument";

  public static final String XMLDSIG_SIGNATUREVALUE_ID_PREFIX = "signatureValue";

  public static final String XMLDSIG_ID_SEPARATOR = "-";

  public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  /**
   * Holds the same value as XMLDSIG_SIGNATURE_ALGORITHM_RSA_SHA1 below, and ENCODING_BASE64 equals
   * XMLDSIG_ALGORITHM_BASE64. Comparing against either constant of such a pair gives the same
   * result.
   */
  public static final String XMLDSIG_SIGNATURE_METHOD_RSA_SHA1 = XMLDSIG_NS + "rsa-sha1";

  public static final String XMLDSIG_SIGNATURE_METHOD_DSA_SHA1 = XMLDSIG_NS + "dsa-sha1";

  public static final String ENCODING_BASE64 = XMLDSIG_NS + "base64";

  public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

  public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

  public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

  public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

  public static final String XMLDSIG_DIGEST_ALGORITHM_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

  public static final String XMLDSIG_DIGEST_ALGORITHM_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

  public static final String XMLDSIG_DIGEST_ALGORITHM_SHA512 = "http://www.w3.org/2001/04/xmlenc#sha512";

  public static final String XMLDSIG_SIGNATURE_ALGORITHM_RSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

  public static final String XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA224 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224";

  public static final String XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

  public static final String XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";

  public static final String XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA512 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";

  public static final String XMLDSIG_ALGORITHM_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";

  public static final String XSLT_ELEMENT = "stylesheet";

  /**
   * ID_KEYINFO and ID_REFERENCE_DOCUMENT hold the same strings as
   * XMLDSIG_SIGNINGCERTIFICATE_ID_PREFIX and XMLDSIG_REFSIGNERDOCUMENT_ID_PREFIX.
   */
  public static final String ID_KEYINFO = "signingCertificate";

  public static final String ID_SIGNEDPROPERTIES = "signedProperties";

  public static final String ID_REFERENCE_DOCUMENT = "refSignerDocument";

  public static final String ID_OBJECT_DIGITALIZED_IMAGE = "digitalizedImage";

  /**
   * Created with the CryptoUtils class name, so messages from this class are logged under that
   * name.
   */
  private static final LogToolbox logger = LogToolbox.createLogInstance(CryptoUtils.class.getName());

  /**
   * Hashes the data with the Java algorithm chosen by getDigestID, Base64-encodes the hash and
   * compares the text with the expected value by exact, case-sensitive equality. Any exception,
   * including one from a null digest or algorithm, is logged and yields false instead of
   * propagating.
   */
  public static boolean checkDigest(String digest, byte[] dataToCheck, String algorithm) {

    boolean result = false;

    Base64Improved base64 = null;
    byte[] digestDataToCheck = null;

    try {
      base64 = new Base64Improved();
      digestDataToCheck = CryptoUtils.digest(dataToCheck, getDigestID(algorithm));

      // Every CRLF pair is removed from the encoded text before the comparison, so the expected
      // value has to be a single line without those breaks.
      result = digest.equals(new String(base64.encodeToBase64(digestDataToCheck)).replaceAll("\r\n", ""));
    } catch (Exception e) {
      logger.error("XADES.V122: Error en checkDigest ", e);
    } finally {
      base64 = null;
      digestDataToCheck = null;
    }

    return result;
  }

  /**
   * Maps a digest URI to a MessageDigest name and also accepts the rsa-sha256 and rsa-sha512
   * signature URIs, returning their hash. Example: the xmldsig-more rsa-sha256 URI gives SHA-256.
   * Any other value, including the sha224 and sha384 signature URIs, falls back to SHA-1, and a
   * null argument throws NullPointerException.
   */
  public static String getDigestID(String qualifyingNs) {
    String result = "SHA-1";

    if (qualifyingNs.equals(XMLDSIG_DIGEST_ALGORITHM_SHA1)) {
      result = "SHA-1";
    } else if (qualifyingNs.equals(XMLDSIG_DIGEST_ALGORITHM_SHA256) || qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA256)) {
      result = "SHA-256";
    } else if (qualifyingNs.equals(XMLDSIG_DIGEST_ALGORITHM_SHA512) || qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA512)) {
      result = "SHA-512";
    }

    return result;
  }

  /**
   * Reverses getDigestID for the three names it returns; any other name yields the SHA-1 digest
   * URI.
   */
  public static String getDigestAlgorithm(String digestID) {
    String result = XMLDSIG_DIGEST_ALGORITHM_SHA1;

    if (digestID.equals("SHA-1")) {
      result = XMLDSIG_DIGEST_ALGORITHM_SHA1;
    } else if (digestID.equals("SHA-256")) {
      result = XMLDSIG_DIGEST_ALGORITHM_SHA256;
    } else if (digestID.equals("SHA-512")) {
      result = XMLDSIG_DIGEST_ALGORITHM_SHA512;
    }

    return result;
  }

  /**
   * Maps one of the five RSA signature URIs to its java.security.Signature name, for example the
   * rsa-sha384 URI to SHA384withRSA. An unknown URI yields an empty string.
   */
  public static String getSignatureMethodId(String qualifyingNs) {
    String result = "";

    if (qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_RSA_SHA1)) {
      result = "SHA1withRSA";
    } else if (qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA224)) {
      result = "SHA224withRSA";
    } else if (qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA256)) {
      result = "SHA256withRSA";
    } else if (qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA384)) {
      result = "SHA384withRSA";
    } else if (qualifyingNs.equals(XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA512)) {
      result = "SHA512withRSA";
    }

    return result;
  }

  /**
   * Exact inverse of getSignatureMethodId for the same five names; anything else gives an empty
   * string.
   */
  public static String getSignatureMethodNamespace(String methodId) {
    String result = "";

    if (methodId.equals("SHA1withRSA")) {
      result = XMLDSIG_SIGNATURE_ALGORITHM_RSA_SHA1;
    } else if (methodId.equals("SHA224withRSA")) {
      result = XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA224;
    } else if (methodId.equals("SHA256withRSA")) {
      result = XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA256;
    } else if (methodId.equals("SHA384withRSA")) {
      result = XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA384;
    } else if (methodId.equals("SHA512withRSA")) {
      result = XMLDSIG_SIGNATURE_ALGORITHM_MORE_SHA512;
    }

    return result;
  }

  /**
   * Scans only the namespace declarations on the reader's current event, which StAX allows on
   * start and end elements. It returns the prefix of the first declaration bound to the XMLDSig
   * namespace, or an empty string when there is none. Declarations inherited from ancestors are
   * not seen.
   */
  public static String getXMLDSIG_Prefix(XMLStreamReader xmlReader) {
    String result = "";

    int namespaceCount = xmlReader.getNamespaceCount();

    for (int i = 0; i < namespaceCount; i++) {
      if (isValidXMLDSIGURI(xmlReader.getNamespaceURI(i))) {
        result = xmlReader.getNamespacePrefix(i);
        break;
      }
    }

    return result;
  }

  /**
   * Unlike the other overload, this resolves the prefix through the full namespace context in
   * scope, so ancestors' declarations count. The result is not checked against the XMLDSig
   * namespace.
   */
  public static String getXMLDSIG_URI(XMLStreamReader xmlReader, String prefix) {
    return xmlReader.getNamespaceURI(prefix);
  }

  public static String getXMLDSIG_URI(XMLStreamReader xmlReader) {
    String result = null;

    int namespaceCount = xmlReader.getNamespaceCount();

    for (int i = 0; i < namespaceCount; i++) {
      // The URI is assigned inside the test and cleared on a miss. The method therefore returns
      // the XMLDSig namespace when the current element declares it and null otherwise, never some
      // other declared URI.
      if (isValidXMLDSIGURI(result = xmlReader.getNamespaceURI(i))) {
        break;
      }

      result = null;
    }

    return result;
  }

  /**
   * Exact string comparison with the XMLDSig namespace; a null URI throws NullPointerException.
   */
  public static boolean isValidXMLDSIGURI(String uri) {
    boolean result = false;

    if (uri.equals(XMLDSIG_NS)) {
      result = true;
    }

    return result;
  }
}
