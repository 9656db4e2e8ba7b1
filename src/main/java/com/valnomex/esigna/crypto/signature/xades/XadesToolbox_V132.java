/*
 * Specializes the base XAdES toolbox for the XAdES 1.3.2 namespace. Every constructor fixes that
 * namespace before any override runs. The overrides build XML in the inherited signatureDocument:
 * OCSP identifiers, a SignatureTimeStamp over the signature value, and a SigAndRefsTimeStamp over
 * canonical bytes of the signature value plus the reference elements. They also gather the ordered
 * byte stream that an archive timestamp covers. applyXadesA ties these steps together: unless
 * promoting, it first applies XAdES-XL, then gathers the archive data and adds the archive
 * timestamp. The overrides share the inherited fields signatureNumber, signatureValueId and
 * signAndRefsURIS.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RespID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XadesToolbox_V132 extends XadesToolbox {

  private static final LogToolbox log = LogToolbox.createLogInstance(XadesToolbox_V132.class.getName());

  /**
   * Keeps the caller-supplied version label but still forces the 1.3.2 namespace URI.
   */
  @Deprecated
  public XadesToolbox_V132(XMLSignature signature, String xadesVersion) {
    super(signature, xadesVersion);
    this.xadesVersion = xadesVersion;
    this.xadesNameSpace = "http://uri.etsi.org/01903/v1.3.2#";
  }

  /**
   * Both fields are assigned after super, so they replace any value the base constructor may have
   * set.
   */
  public XadesToolbox_V132(XMLSignature signature) {
    super(signature);
    this.xadesVersion = "Xadesv132";
    this.xadesNameSpace = "http://uri.etsi.org/01903/v1.3.2#";
  }

  public XadesToolbox_V132(Document xmlDocument) {
    super(xmlDocument);
    this.xadesVersion = "Xadesv132";
    this.xadesNameSpace = "http://uri.etsi.org/01903/v1.3.2#";
  }

  public XadesToolbox_V132(String path) throws Exception {
    super(path);
    this.xadesVersion = "Xadesv132";
    this.xadesNameSpace = "http://uri.etsi.org/01903/v1.3.2#";
  }

  /**
   * A null or empty TSA URL makes this a no-op. Otherwise it delegates to the base overload,
   * passing the inclusive C14N 1.0 URI both as the algorithm and as the key used to look up
   * additional timestamping data.
   */
  @Override
  protected void addAllDataObjectsTimeStamp(String timeStampingAddUrl, String timeStampingAddUser, String timeStampPassword, Node signedDataObjectProperties) {
    Object timeStampType = null;

    if (timeStampingAddUrl == null || timeStampingAddUrl.equals("")) {
      return;
    } else {
      addAllDataObjectsTimeStamp("0", timeStampingAddUrl, timeStampingAddUser, timeStampPassword, null, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", getAdditionalTimeStamping("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"),
          signedDataObjectProperties);
    }
  }

  /**
   * Appends an etsi:ResponderID to parent, then an etsi:ProducedAt after it, so the two children
   * appear in that order. Any failure is logged and rethrown wrapped in a plain Exception.
   */
  @Override
  protected void createOCSPIdentifierType(OCSPResp singleOCSP, Node parent) throws Exception {
    Object tmp = null;
    Object tmp1 = null;
    Object tmp2 = null;
    Object tmp3 = null;
    Object tmp4 = null;
    Object tmp5 = null;
    Object tmp6 = null;
    Object tmp7 = null;

    try {
      Node responderIdElement = signatureDocument.createElementNS(xadesNameSpace, "etsi:ResponderID");
      BasicOCSPResp basicResp = (BasicOCSPResp) singleOCSP.getResponseObject();
      RespID responderId = basicResp.getResponderId();
      ResponderID respId = responderId.toASN1Object();

      // The OCSP ResponderID holds either a name or a key hash. A null name means the key-hash
      // form is used, which produces etsi:ByKey instead of etsi:ByName.
      if (respId.getName() != null) // Si tenemos el campo X500Name
      {
        Node respIdDataElement = signatureDocument.createElementNS(xadesNameSpace, "etsi:ByName");
        // The name is re-encoded into an X500Principal only to render it as an RFC 2253 string,
        // for example "CN=OCSP Responder,O=Example".
        X500Principal principal = new X500Principal(respId.getName().getEncoded());
        respIdDataElement.appendChild(signatureDocument.createTextNode(principal.getName(X500Principal.RFC2253)));
        responderIdElement.appendChild(respIdDataElement);
        parent.appendChild(responderIdElement);
      } else {
        Base64Improved b64Encoder = new Base64Improved();
        Node respIdDataElement = signatureDocument.createElementNS(xadesNameSpace, "etsi:ByKey");
        // The key hash bytes are written as Base64 text.
        respIdDataElement.appendChild(signatureDocument.createTextNode(new String(b64Encoder.encodeToBase64(respId.getKeyHash()))));
        responderIdElement.appendChild(respIdDataElement);
        parent.appendChild(responderIdElement);
      }

      Node producedAt = signatureDocument.createElementNS(xadesNameSpace, "etsi:ProducedAt");
      // The response object is cast again, and its producedAt time is formatted as an xsd:dateTime
      // text value.
      producedAt.appendChild(signatureDocument.createTextNode(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp) singleOCSP.getResponseObject()).getProducedAt())));
      parent.appendChild(producedAt);
    } catch (Exception e) {
      log.error("Error en createOCSPIdentifierType", e);
      throw new Exception("Error en createOCSPIdentifierType", e);
    }
  }

  /**
   * Creates a SignatureTimeStamp whose single reference is the SignatureValue id. Its id
   * "signatureTS-Signature-N" is the same one timestampSigAndRefs and
   * buildSigAndRefsDataToTimestamp refer to.
   */
  @Override
  protected void addSignatureTimestamp(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
      byte[] canonicalizedSignatureValue, Node parent, int signatureNumber, boolean includeCertificateRevocationValues, List certificates, List crls, List ocsps) throws Exception {
    Object tmp = null;

    try {
      try {
        String[] references = new String[1];
        references[0] = "#" + signatureValueId;

        createXadesTimeStampType("SignatureTimeStamp", "signatureTS-Signature-" + signatureNumber, references, true, canonicalizedSignatureValue, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
            trustStorePassword, verifyTimeStamp, parent, includeCertificateRevocationValues, certificates, crls, ocsps, true);
      } catch (TSPExecutionException e) {
        log.error("Error en addSignatureTimestamp", e);
        throw e;
      } catch (Exception e) {
        log.error("Error en addSignatureTimestamp", e);
        throw new Exception("Error en addSignatureTimestamp", e);
      }
    } finally {

    }
  }

  @Override
  protected void timestampSigAndRefs(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
      Node parent, String signatureId, List certificates, List crls, List ocsps) throws Exception {
    Object tmp = null;
    Object tmp1 = null;

    try {
      try {
        // Always lists four references: signature value, signature timestamp, certificate refs and
        // revocation refs for the current signatureNumber.
        String[] referencesSignAndRefs = new String[4];
        referencesSignAndRefs[0] = "#" + signatureValueId;
        referencesSignAndRefs[1] = "#" + "signatureTS-Signature-" + signatureNumber;
        referencesSignAndRefs[2] = "#" + "CARefs-Signature-" + signatureNumber;
        referencesSignAndRefs[3] = "#" + "RevRefs-Signature-" + signatureNumber;

        // The bytes to timestamp are built from parent's existing children, so the
        // SignatureTimeStamp and the refs elements must already be in parent.
        byte[] signAndRefsTimestamp = buildSigAndRefsDataToTimestamp(parent);
        createXadesTimeStampType("SigAndRefsTimeStamp", "sigAndRefsTS-Signature-" + signatureNumber, referencesSignAndRefs, true, signAndRefsTimestamp, tsaUrl, tsaUser, tsaPassword, tsaCredentials,
            trustStorePath, trustStorePassword, verifyTimeStamp, parent, false, certificates, crls, ocsps, false);
      } catch (TSPExecutionException e) {
        log.error("Error en timestampSigAndRefs", e);
        throw e;
      } catch (Exception e) {
        log.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
        throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", e);
      }
    } finally {

    }
  }

  /**
   * Concatenates canonical bytes in a fixed order: the SignatureValue, then the first
   * SignatureTimeStamp, CompleteCertificateRefs, CompleteRevocationRefs, AttributeCertificateRefs
   * and AttributeRevocationRefs found under container. Each element found adds its URI to
   * signAndRefsURIS. For example, with signatureNumber 2 and only the timestamp and certificate
   * refs present, signAndRefsURIS becomes {"#signatureTS-Signature-2", "#CARefs-Signature-2"}. The
   * SignatureValue is hashed but never listed there.
   */
  @Override
  protected byte[] buildSigAndRefsDataToTimestamp(Node container) throws XMLSignatureException, TransformerException, IOException, Exception {

    Vector references = new Vector();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Datos Referenciados et Signature Value
    Node signatureValueData = signatureDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(signatureNumber);
    baos.write(getCanonicalizeNode(signatureValueData));

    // ID de refencia al SignatureTimeStamp(si existe)
    Node signatureTstContainer = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "SignatureTimeStamp").item(0);
    if (signatureTstContainer != null) {
      // Anadimos el sello a lo que se le va aplicar el Timestamp
      baos.write(getCanonicalizeNode(signatureTstContainer));
      references.add("#signatureTS-Signature-" + signatureNumber);
    }

    // ID de refencia al CompleteCertificateRefs
    Node completeCertificateRefsContainer = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "CompleteCertificateRefs").item(0);
    if (completeCertificateRefsContainer != null) {
      // Anadimos el contenido del nodo CompleteCertificateRefs
      baos.write(getCanonicalizeNode(completeCertificateRefsContainer));
      references.add("#CARefs-Signature-" + signatureNumber);
    }

    // ID de refencia al CompleteRevocationRefs
    Node completeCRLRefsContainer = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "CompleteRevocationRefs").item(0);
    if (completeCRLRefsContainer != null) {
      // Anadimos el contenido del nodo CompleteRevocationRefs
      baos.write(getCanonicalizeNode(completeCRLRefsContainer));
      references.add("#RevRefs-Signature-" + signatureNumber);
    }

    Node attCertRefsContainer = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "AttributeCertificateRefs").item(0);
    if (attCertRefsContainer != null) {
      baos.write(getCanonicalizeNode(attCertRefsContainer));
      references.add("#AttCertRefs-Signature-" + signatureNumber);
    }

    Node attRevocRefsContainer = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "AttributeRevocationRefs").item(0);
    if (attRevocRefsContainer != null) {
      baos.write(getCanonicalizeNode(attRevocRefsContainer));
      references.add("#AttRevRefs-Signature-" + signatureNumber);
    }

    // The Vector is copied into an array sized exactly to the references found, which may be
    // empty.
    signAndRefsURIS = new String[references.size()];
    references.toArray(signAndRefsURIS);

    return baos.toByteArray();
  }

  /**
   * When promote is false, XAdES-XL is applied to container first, so the archive data includes
   * its values. When promote is true, the existing signature is timestamped as it stands, through
   * the promotion variant.
   */
  @Override
  protected void applyXadesA(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] canonicalizedSignatureValue,
      List certificates, List crls, List ocsps, String certificatesLocation, boolean promote, Node container, String signatureId, boolean includeCertificateRevocationValues) throws Exception {
    byte[] arctims = null;
    Object tmp1 = null;

    try {
      if (!promote) {
        log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-XL");
        applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certificates, crls, ocsps, certificatesLocation, container, signatureId,
            includeCertificateRevocationValues);
      }
      log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-A");
      // Obtenemos el Sello de Tiempo Archivado
      arctims = getArchivedTimestamp(container);
      // getArchivedTimestamp swallows its own errors and returns null, so a null result is the
      // only failure signal here.
      if (arctims == null) {
        throw new Exception("Error al obtener los datos del sello de tiempo archivado");
      }
      // tipo de firma 1.3.2 Anadir el TimeStamp al padre(dentro del Qualifying)

      if (!promote) {
        addArchiveTimeStamp(arctims, null, tsaUrl, tsaUser, tsaPassword, verifyTimeStamp, container);
      } else {
        addArchiveTimeStampWithPromotion(arctims, null, tsaUrl, tsaUser, tsaPassword, verifyTimeStamp);
      }
    } catch (TSPExecutionException e) {
      // TSA failures are rewrapped with the general timestamp error code. All other exceptions are
      // logged and rethrown as they are.
      throw new TSPExecutionException("Error en applyXadesA", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
    } catch (Exception e) {
      log.errorWithTrace("[XadesToolbox] [applyXadesA] Error en la aplicacion del subformato XAdES-A ", e);
      throw e;
    }
  }

  /**
   * Builds the archive timestamp input in this order: data for each ds:Reference, SignedInfo,
   * SignatureValue, KeyInfo, then every occurrence of each XAdES unsigned element under container
   * (grouped by element type in a fixed order), then any ds:Object with an Id that no Reference
   * covered. Any exception is logged and makes the method return null.
   */
  @Override
  protected byte[] getArchivedTimestamp(Node container) {
    Object archivedTimestamp = null;
    Object e = null;

    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // This unattached element only carries the ds prefix binding, giving the XPath queries below
      // their namespace context.
      Element auxilar = signatureDocument.createElementNS(null, "nsctx");
      auxilar.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
      // Calculamos el tipo de canonicalization usado en SignedInfo
      Node signatureNode = getEnclosingSignature(container);
      if (signatureNode == null) {
        signatureNode = signatureDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
      }
      Node transformNodeSl = xpathAPI.selectSingleNode(signatureNode, "ds:SignedInfo/ds:CanonicalizationMethod", auxilar);
      // The algorithm read from SignedInfo's CanonicalizationMethod is then applied to every
      // element written below.
      String transform = transformNodeSl.getAttributes().getNamedItem("Algorithm").getNodeValue();
      if (!checkCanonicalization(transform)) {
        throw new Exception("Error obteniendo el algoritmo de canonicalizacion. Algoritmo no valido: " + transform);
      }
      // Aqui se guardan todos los ID de firma utilizados para los object. Es importante, puesto que es necesario a la hora de aplicar archieveTimestamp
      List<String> _idObjectContainer = new ArrayList<String>();
      // Referencias
      NodeList referenceNodes = xpathAPI.selectNodeList(signatureNode, "ds:SignedInfo/ds:Reference", auxilar);
      for (int indexRef = 0; indexRef < referenceNodes.getLength(); indexRef++) {
        // Obtenemos la referencia
        String referenceURI = referenceNodes.item(indexRef).getAttributes().getNamedItem("URI").getNodeValue();

        // Comprobamos si llevan TRANSFORMS
        NodeList transformNodes = null;
        // Three cases. A URI starting with "#" is resolved by id within the document and
        // canonicalized with its Reference transforms. An empty URI adds no bytes. Any other URI
        // is read as a local file path.
        if (!referenceURI.equals("") && referenceURI.charAt(0) == "#".charAt(0)) {
          // Referencias a nodos de firma. Pueden ir con transforms
          Node nodeData = null;
          nodeData = getElementByIdentifier(signatureDocument, referenceURI.substring(1));
          // If no element carries that id, nothing is written for this reference, but its URI is
          // still recorded.
          if (nodeData != null) {
            transformNodes = getTransformsNodeListFromReference(referenceNodes.item(indexRef));
            baos.write(getCanonicalizationBytesWithTransforms((Element) nodeData, transformNodes, transform));
          }

        } else if (referenceURI.equals("")) {
          // Referencia vacia. El nodo es el propio documento de firma
          // Esta referencia siempre se refiere a un nodo XML, no a recurso externo
        } else {
          // Referencia a un documento externo del disco. Se cargan los bytes y se anaden al digest
          File externalResource = new File(referenceURI);
          FileInputStream fis = null;
          try {
            fis = new FileInputStream(externalResource);
            // The buffer is sized from the file length. The loop repeats short reads until the
            // buffer is full or the stream ends, and only the bytes actually read are written.
            byte[] toWrite = new byte[(int) externalResource.length()];

            int offset = 0;
            int length;
            while (offset < toWrite.length && (length = fis.read(toWrite, offset, toWrite.length - offset)) != -1) {
              offset += length;
            }
            baos.write(toWrite, 0, offset);
          } catch (FileNotFoundException e2) {
            throw new Exception("Referencia no encontrada: " + referenceURI, e2);
          } finally {
            if (fis != null) {
              fis.close();
            }
          }
        }

        // Every reference URI is recorded in whichever branch ran, so ds:Object elements already
        // covered are not hashed twice later.
        _idObjectContainer.add(referenceURI);
      }

      Node signedInfo = xpathAPI.selectSingleNode(signatureNode, "ds:SignedInfo", auxilar);
      if (signedInfo == null) {
        throw new Exception("No se ha encontrado el nodo SignedInfo");
      }
      baos.write(getCanonicalizationBytes((Element) signedInfo, transform));

      // SignatureDataValue
      Node signatureValue = xpathAPI.selectSingleNode(signatureNode, "ds:SignatureValue", auxilar);
      if (signatureValue == null) {
        throw new Exception("No se ha encontrado el elemento SignatureValue");
      }
      baos.write(getCanonicalizationBytes((Element) signatureValue, transform));

      // KeyInfo
      // TODO se debe validar que viene en el certificado

      Node keyInfo = xpathAPI.selectSingleNode(signatureNode, "ds:KeyInfo", auxilar);
      if (keyInfo == null) {
        throw new Exception("No se ha encontrado el elemento KeyInfo");
      }
      baos.write(getCanonicalizationBytes((Element) keyInfo, transform));

      // Directamente a traves del getElementsByTagName
      // TODO ojo los prefijos
      NodeList xadesSignatureTSs = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "SignatureTimeStamp");
      for (int indexXadesSTS = 0; indexXadesSTS < xadesSignatureTSs.getLength(); indexXadesSTS++) {
        baos.write(getCanonicalizationBytes((Element) xadesSignatureTSs.item(indexXadesSTS), transform));
      }

      // CounteSignature
      NodeList xadesCounterSign = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "CounterSignature");
      for (int indexXadesCS = 0; indexXadesCS < xadesCounterSign.getLength(); indexXadesCS++) {
        baos.write(getCanonicalizationBytes((Element) xadesCounterSign.item(indexXadesCS), transform));
      }

      // CompleteCertificateRefs
      NodeList ccr = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "CompleteCertificateRefs");
      for (int index = 0; index < ccr.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) ccr.item(index), transform));
      }

      // CompleteRevocationRefs
      NodeList crlr = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "CompleteRevocationRefs");
      for (int index = 0; index < crlr.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) crlr.item(index), transform));
      }

      // AttributeCertificateRefs
      NodeList attcr = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "AttributeCertificateRefs");
      for (int index = 0; index < attcr.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) attcr.item(index), transform));
      }

      // AttributeRevocationRefs
      NodeList aitr = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "AttributeRevocationRefs");
      for (int index = 0; index < aitr.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) aitr.item(index), transform));
      }

      // SigAndRefsTimeStamp
      NodeList sgrtmListMap = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "SigAndRefsTimeStamp");
      for (int index = 0; index < sgrtmListMap.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) sgrtmListMap.item(index), transform));
      }

      // RefsOnlyTimeStamp
      NodeList RefsOnlyListMap = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "RefsOnlyTimeStamp");
      for (int index = 0; index < RefsOnlyListMap.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) RefsOnlyListMap.item(index), transform));
      }

      // CertificateValues
      NodeList VCertificateValues = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "CertificateValues");
      for (int index = 0; index < VCertificateValues.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) VCertificateValues.item(index), transform));
      }

      // RevocationValues
      NodeList RevocationValues = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "RevocationValues");
      for (int index = 0; index < RevocationValues.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) RevocationValues.item(index), transform));
      }

      // ArchiveTimeStamp
      NodeList ArchiveTimeStampsListMap = ((Element) container).getElementsByTagNameNS(xadesNameSpace, "ArchiveTimeStamp");
      for (int index = 0; index < ArchiveTimeStampsListMap.getLength(); index++) {
        baos.write(getCanonicalizationBytes((Element) ArchiveTimeStampsListMap.item(index), transform));
      }

      /* Algunos Datos Objetos los cuales no han sido referenciados */

      // Obtenemos todos los Object
      NodeList _signatureObject = xpathAPI.selectNodeList(signatureNode, "ds:Object", auxilar);
      // An Object without an Id is never written. An Object with Id "obj1" is skipped when a
      // Reference had URI "#obj1", because its bytes were already added in the reference loop.
      for (int i = 0; i < _signatureObject.getLength(); i++) {
        // TODO Comprobar FP
        String idObject;
        if (_signatureObject.item(i).getAttributes() != null && _signatureObject.item(i).getAttributes().getNamedItem("Id") != null
            && (idObject = _signatureObject.item(i).getAttributes().getNamedItem("Id").getNodeValue()) != null) {
          // Comprobamos que no exista ese idObject
          if (!_idObjectContainer.contains("#" + idObject)) {
            baos.write(getCanonicalizationBytes((Element) _signatureObject.item(i), transform));
          }
        }
      }

      archivedTimestamp = baos.toByteArray();
    } catch (Exception ex) {
      log.errorWithTrace("[XadesToolbox] [getArchivedTimestamp] Error al obtener el sellado de tiempo: ", ex);
    } finally {
    }

    return (byte[]) archivedTimestamp;
  }

  /**
   * Walks upward starting from node itself until it finds an element named Signature in the
   * XML-DSig namespace. It returns null if the walk passes the document root without a match.
   */
  private Node getEnclosingSignature(Node node) {
    Node current = node;
    while (current != null && !("Signature".equals(current.getLocalName()) && "http://www.w3.org/2000/09/xmldsig#".equals(current.getNamespaceURI()))) {
      current = current.getParentNode();
    }
    return current;
  }

}
