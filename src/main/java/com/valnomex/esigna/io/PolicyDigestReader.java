package com.valnomex.esigna.io;

import java.io.ByteArrayInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Lector del digestPolicy del XMl de la politica de firma
 *
 */
public class PolicyDigestReader {

  private static final EsignaLogger logger = EsignaLogger.getLogger2(PolicyDigestReader.class.getName());

  /**
   * Extrae el elemento SignaturePolicyDigest del XML de la política de firma
   *
   * @param signaturePolicyByteArray
   *          Array de bytes con el XML
   * @return SignaturePolicyDigest de la policy o null en caso de cualquier fallo
   */
  public static String extractPolicyDigest(byte[] signaturePolicyByteArray) {
    String signaturePolicyDigest = null;
    DocumentBuilderFactory dbf = null;
    DocumentBuilder db = null;
    Document doc = null;
    Element rootEle = null;
    NodeList nl = null;

    try {
      dbf = DocumentBuilderFactory.newInstance();
      // Evita la resolucion de entidades externas
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // With both entity features and external DTD loading off, a DOCTYPE cannot make the parser
      // fetch external files or URLs while parsing. Secure processing limits entity expansion.
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      db = dbf.newDocumentBuilder();
      // A null array or malformed XML throws here and ends in the catch, so the method returns
      // null.
      doc = db.parse(new ByteArrayInputStream(signaturePolicyByteArray));

      rootEle = doc.getDocumentElement();
      nl = rootEle.getChildNodes();

      // Only direct children of the root are checked, and the first match wins. A nested element
      // is not found. A prefixed one such as ns:SignaturePolicyDigest is not found either, since
      // the factory is not namespace aware and compares full names.
      for (int i = 0; i < nl.getLength(); i++) {
        if (nl.item(i).getNodeName().equals("SignaturePolicyDigest")) {
          signaturePolicyDigest = nl.item(i).getTextContent();
          break;
        }
      }
    } catch (Exception e) {
      logger.error2("Error en getSignaturePolicyDigest", e);
    } finally {
      rootEle = null;
      nl = null;
      doc = null;
      db = null;
      dbf = null;
    }

    return signaturePolicyDigest;
  }
}
