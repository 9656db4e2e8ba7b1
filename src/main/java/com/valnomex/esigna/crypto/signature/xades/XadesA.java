/*
 * Builds the XAdES-A layer of a XAdES 1.3.2 signature held in the DOM document inherited from
 * XadesFormatter2. applyXadesA can apply the XL layer first. It then gathers the canonical bytes
 * of the signed data, the signature and its unsigned properties through getArchiveTimestampBytes
 * and passes them to addArchiveTimeStamp. The other overrides serialize unsigned properties for
 * stamping, add an extra all-data-objects timestamp, and write an OCSP responder identity with its
 * production time. All of them read and write the superclass state: document, signatureIndex,
 * xadesNamespace, xpathApi and signatureIds.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorkerFactory;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XadesA extends XadesFormatter2 {

  private static final EsignaLogger log = EsignaLogger.getLogger2(XadesA.class.getName());

  public XadesA(XMLSignature sign) {
    super(sign);
    // Assigned after super returns, so every element created here uses this namespace regardless
    // of what the superclass set.
    xadesNamespace = "http://uri.etsi.org/01903/v1.3.2#";
  }

  public XadesA(Document document) {
    super(document);
    xadesNamespace = "http://uri.etsi.org/01903/v1.3.2#";
  }

  @Override
  protected final void addAdditionalTimeStamp(
      String tsaUrl,
      String canonicalizationAlgorithm,
      String digestAlgorithm,
      Node unsignedSignatureProperties) {

    // Adds nothing when the TSA URL is null or empty. Otherwise the stamped bytes are always
    // produced with inclusive Canonical XML 1.0, while the canonicalizationAlgorithm argument is
    // passed on separately.
    if (tsaUrl != null && !tsaUrl.equals("")) {
      byte[] timestampBytes = getAdditionalTimeStampingBytes(
          "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

      addAllDataObjectsTimeStamp(
          "0",
          tsaUrl,
          canonicalizationAlgorithm,
          digestAlgorithm,
          null,
          "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
          timestampBytes,
          unsignedSignatureProperties);
    }
  }

  @Override
  @SneakyThrows
  protected final void addResponderIdAndProducedAt(
      OCSPResp ocspResp,
      Node unsignedSignatureProperties) {

    Element rEP = null;
    Element rID = null;
    Element pA = null;

    try {
      rEP = document.createElementNS(xadesNamespace, "etsi:ResponderID");
      // Unwrapping the responder id yields a tagged object; its tag number selects between the two
      // forms handled below, and its inner primitive holds the value.
      DERTaggedObject encodableInstance =
          (DERTaggedObject) ((BasicOCSPResp) ocspResp.getResponseObject()).getResponderId()
              .toASN1Object().toASN1Primitive();
      ASN1Primitive obj = encodableInstance.getObject();
      // A responder identified by key ([2]) holds an OCTET STRING: its key hash goes in ByKey.
      if (encodableInstance.getTagNo() == 2) {
        rID = document.createElementNS(xadesNamespace, "etsi:ByKey");
        rID.appendChild(document.createTextNode(
            java.util.Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(obj).getOctets())));
      } else {
      // Any tag other than 2 is read as a name: the inner DER bytes feed X500Principal, and the
      // text written is its RFC 2253 string form.
      X500Principal x500P = new X500Principal(obj.getEncoded());

      rID = document.createElementNS(xadesNamespace, "etsi:ByName");
      rID.appendChild(document.createTextNode(x500P.getName("RFC2253")));
      }
      rEP.appendChild(rID);

      unsignedSignatureProperties.appendChild(rEP);

      pA = document.createElementNS(xadesNamespace, "etsi:ProducedAt");
      // producedAt is written as an xsd:dateTime string by the shared formatter.
      pA.appendChild(
          document.createTextNode(
              XmlStreamUtils.formatXsdDateTime(((BasicOCSPResp) ocspResp.getResponseObject())
                  .getProducedAt())));
      unsignedSignatureProperties.appendChild(pA);

    } catch (Exception e) {
      log.error("Error en createOCSPIdentifierType", e);
      throw new Exception("Error en createOCSPIdentifierType", e);
    }
  }

  /**
   * Concatenates the canonical SignatureValue of the current signature with the first occurrence
   * of each of five unsigned elements, in a fixed order. For each element found it records a
   * fragment id in signatureIds, replacing that array's previous contents.
   */
  @Override
  protected final byte[] getUnsignedPropertiesBytes(Node unsignedSignatureProps)
      throws IOException {

    // Elemento que contendra el sellado de tiempo de la firma
    Node signatureTimestamp = null;
    // Elemento CompleteCertificateRefs
    Node completeCertificateRefs = null;
    // Elemento CompleteRevocationRefs
    Node completeRevocationRefs = null;
    // Elemento AttributeCertificateRefs
    Node attributeCertificateRefs = null;
    // Elemento AttributeRevocationRefs
    Node attributeRevocationRefs = null;
    // Vector con los identificadores de los nuevos
    // elementos incluidos en la firma
    Vector signatureElemIds = new Vector();

    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

    // SignatureValue elements are counted across the whole document, so signatureIndex picks the
    // value belonging to the current signature.
    Node node = document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
        "SignatureValue").item(signatureIndex);

    byteStream.write(this.canonicalize((Object) node));

    signatureTimestamp =
        ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
            "SignatureTimeStamp").item(0);
    if (signatureTimestamp != null) {
      byteStream.write(this.canonicalize((Object) signatureTimestamp));
      // '#' is a char, but the next operand is a String, so this concatenates text; for
      // signatureIndex 1 the id is #signatureTS-Signature-1.
      signatureElemIds.add('#' + "signatureTS" + '-' + "Signature" + '-' + signatureIndex);
    }

    completeCertificateRefs =
        ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
            "CompleteCertificateRefs").item(0);
    if (completeCertificateRefs != null) {
      byteStream.write(this.canonicalize((Object) completeCertificateRefs));
      signatureElemIds.add('#' + "CARefs" + '-' + "Signature" + '-' + signatureIndex);
    }

    completeRevocationRefs =
        ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
            "CompleteRevocationRefs").item(0);
    if (completeRevocationRefs != null) {
      byteStream.write(this.canonicalize((Object) completeRevocationRefs));
      signatureElemIds.add('#' + "RevRefs" + '-' + "Signature" + '-' + signatureIndex);
    }

    attributeCertificateRefs =
        ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
            "AttributeCertificateRefs").item(0);
    if (attributeCertificateRefs != null) {
      byteStream.write(this.canonicalize((Object) attributeCertificateRefs));
      signatureElemIds.add('#' + "AttCertRefs" + '-' + "Signature" + '-' + signatureIndex);
    }

    attributeRevocationRefs =
        ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
            "AttributeRevocationRefs").item(0);
    if (attributeRevocationRefs != null) {
      byteStream.write(this.canonicalize((Object) attributeRevocationRefs));
      signatureElemIds.add('#' + "AttRevRefs" + '-' + "Signature" + '-' + signatureIndex);
    }
    // Ids keep the order of the writes above; with only a timestamp and certificate refs at index
    // 0 the array is {#signatureTS-Signature-0, #CARefs-Signature-0}.
    this.signatureIds = new String[signatureElemIds.size()];
    signatureElemIds.toArray(this.signatureIds);

    return byteStream.toByteArray();
  }

  /**
   * When nonRootCerts is false, XL properties are added first with a null timestamp URL, and the
   * overload that also takes the unsigned properties node is used. When true, the XL step is
   * skipped and the shorter overload is called.
   */
  @Override
  protected final void applyXadesA(String cMethod, String dMethod, String sigMethod, byte[] vBytes,
      String pURI, String pHash, boolean detached, byte[] kInf, List certRefs, List crlsRefs,
      List ocspRefs, String timestampURL, boolean nonRootCerts, Node unsignedSignaturePropertiesNode,
      int sigindex) throws Exception {

    // Bytes a sellar
    byte[] byteToStamp = null;
    try {
      if (nonRootCerts == false) {
        log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-XL");

        applyXadesXL(cMethod, dMethod, sigMethod, vBytes, pURI, pHash, detached, kInf, certRefs,
            crlsRefs, ocspRefs,
            null, unsignedSignaturePropertiesNode, sigindex);
      }

      log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-A");


      // Datos a sellar
      byteToStamp = this.getArchiveTimestampBytes(unsignedSignaturePropertiesNode);
      if (nonRootCerts == false) {
        this.addArchiveTimeStamp(
            byteToStamp, null, cMethod,
            dMethod, sigMethod, detached,
            unsignedSignaturePropertiesNode);
      } else {
        this.addArchiveTimeStamp(
            byteToStamp, null, cMethod,
            dMethod, sigMethod, detached);
      }

    } catch (TSPExecutionException te) {
      // Timestamp failures are rewrapped with the general timestamp error code; other exceptions
      // are logged and rethrown unchanged.
      throw new TSPExecutionException("Error en applyXadesA", te, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
    } catch (Exception e) {
      log.error2("[XadesToolbox] [applyXadesA] Error en la aplicación del subformato XAdES-A ", e);
      throw e;
    }
  }

  @Override
  @SneakyThrows
  protected final byte[] getArchiveTimestampBytes(Node unsignedSignatureProps) {

    // Bytes con valor de retorno
    byte[] rBytes = null;
    // Stream de salida
    ByteArrayOutputStream outStream = null;
    NodeList nodeList = null;
    Element newElem = null;
    NodeList selectedNodes = null;
    String cMethod = null;
    Vector dataReferences = null;
    int i = 0;
    Node auxNode = null;
    try {

      outStream = new ByteArrayOutputStream();
      // Contexto de espacios de nombres para las consultas XPath
      newElem = document.createElementNS(null, "nsctx");
      // The detached element with the ds prefix binding serves as the namespace context for every
      // XPath query below.
      newElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
          "http://www.w3.org/2000/09/xmldsig#");

      // The algorithm comes from the first ds:Signature in document order, not the one at
      // signatureIndex, and is reused for every element written.
      auxNode = xpathApi.selectSingleNode(document,
          "//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod",
          newElem);
      cMethod = auxNode.getAttributes().getNamedItem("Algorithm").getNodeValue();

      // Only algorithms the transform factory accepts as C14N are allowed; any other aborts before
      // any bytes are written.
      if (!TransformWorkerFactory.isC14NTransform(cMethod)) {
        throw new Exception("Error obteniendo el algoritmo de canonicalización. " + "Algoritmo no "
            + "válido: " + cMethod);
      }

      dataReferences = new Vector();
      auxNode = null;

      // References are collected from every ds:Signature in the document, not only the current
      // one.
      selectedNodes = xpathApi.selectNodeList(document,
          "//ds:Signature/ds:SignedInfo/ds:Reference", newElem);

      for (i = 0; i < selectedNodes.getLength(); i++) {
        auxNode = selectedNodes.item(i);
        String nodeIdSig = auxNode.getAttributes().getNamedItem("URI").getNodeValue();

        // A same-document reference (#id) is resolved and canonicalized with that reference's own
        // transforms; an id with no matching element is skipped without error.
        if (!nodeIdSig.equals("") && nodeIdSig.charAt(0) == '#') {

          auxNode = findElementByUri(document, nodeIdSig.substring(1));

          if (auxNode != null) {
            outStream.write(this.getCanonicalizationBytes((Element) auxNode,
                this.getTransformNodes(selectedNodes.item(i)), cMethod));
          }
        } else if (!nodeIdSig.equals("")) {

          // Any other non-empty URI is opened as a local file path and copied raw, without
          // canonicalization, and a missing file aborts; an empty URI appends nothing.
          File fXmlFich = new File(nodeIdSig);

          FileInputStream fis = null;

          try {
            fis = new FileInputStream(fXmlFich);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = fis.read(buffer)) != -1) {
              outStream.write(buffer, 0, read);
            }
          } catch (FileNotFoundException fnfe) {
            throw new Exception("Referencia no encontrada: " + nodeIdSig, fnfe);
          } finally {
            if (fis != null) {
              fis.close();
            }
          }
        }

        // Every URI, empty ones included, is recorded so the ds:Object pass below can skip objects
        // the references already covered.
        dataReferences.add(nodeIdSig);
      }

      // XPath positions start at 1, so signatureIndex 0 selects (//ds:Signature)[1].
      auxNode =
          xpathApi.selectSingleNode(document,
              "(//ds:Signature)[" + (signatureIndex + 1) + "]/ds:SignedInfo",
              newElem);

      // SignedInfo, SignatureValue and KeyInfo are all required; a missing one aborts the whole
      // computation.
      if (auxNode != null) {
        outStream.write(this.getCanonicalizationBytes((Element) auxNode, cMethod));
      } else {
        throw new Exception("No se ha encontrado el nodo SignedInfo");
      }

      auxNode =
          xpathApi.selectSingleNode(document,
              "(//ds:Signature)[" + (signatureIndex + 1) + "]/ds:SignatureValue",
              newElem);
      if (auxNode != null) {
        outStream.write(this.getCanonicalizationBytes((Element) auxNode, cMethod));
      } else {
        throw new Exception("No se ha encontrado el elemento " + "SignatureValue");
      }

      auxNode =
          xpathApi.selectSingleNode(document,
              "(//ds:Signature)[" + (signatureIndex + 1) + "]/ds:KeyInfo",
              newElem);
      if (auxNode != null) {
        outStream.write(this.getCanonicalizationBytes((Element) auxNode, cMethod));
      } else {
        throw new Exception("No se ha encontrado el elemento " + "KeyInfo");
      }

      // Unlike getUnsignedPropertiesBytes, each element type here contributes every occurrence,
      // including any earlier ArchiveTimeStamp.
      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "SignatureTimeStamp");

      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "CounterSignature");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "CompleteCertificateRefs");

      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "CompleteRevocationRefs");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "AttributeCertificateRefs");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "AttributeRevocationRefs");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "SigAndRefsTimeStamp");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "RefsOnlyTimeStamp");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "CertificateValues");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "RevocationValues");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }

      nodeList =
          ((Element) unsignedSignatureProps).getElementsByTagNameNS(xadesNamespace,
              "ArchiveTimeStamp");
      for (i = 0; i < nodeList.getLength(); i++) {
        outStream.write(this.getCanonicalizationBytes((Element) nodeList.item(i), cMethod));
      }


      // Objects without an Id are skipped, and so are those whose "#" + Id matches a recorded URI.
      // For example, if a Reference to #obj1 already wrote Object obj1, only an unreferenced obj2
      // is appended here.
      selectedNodes = xpathApi.selectNodeList(document,
          "//ds:Signature/ds:Object", newElem);
      String idFile = null;
      for (i = 0; i < selectedNodes.getLength(); i++) {
        auxNode = selectedNodes.item(i);

        if (auxNode.getAttributes() != null
            && auxNode.getAttributes().getNamedItem("Id") != null
            && (idFile = auxNode.getAttributes().getNamedItem("Id").getNodeValue()) != null
            && !dataReferences.contains('#' + idFile)) {
          outStream.write(this.getCanonicalizationBytes((Element) selectedNodes.item(i),
              cMethod));
        }
      }

      rBytes = outStream.toByteArray();
    } catch (Exception e) {
      log.error2("[XadesToolbox] " + "[getArchivedTimestamp] " + "Error al obtener el sellado de " +
          "tiempo: ", e);
      throw e;
    }
    return rBytes;
  }

}
