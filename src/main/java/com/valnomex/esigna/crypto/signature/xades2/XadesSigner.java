/*
 * Builds an XMLDSig signature with Apache XML Security over the documents held in a
 * DocumentSigner. The constructor parses the first signature object as the host document when a
 * policy is set, or starts an empty document. It counts the ds:Signature elements already present,
 * creates the XMLSignature and, through checkCertificate, fills its ids and KeyInfo. validate then
 * places the signature element and adds one reference per object, setPrivateKey signs, and
 * getXmlBytes and getSignedContent read the result. document3, signature and signatureCount are
 * shared by all these steps, so validate must run before setPrivateKey for the documents to be
 * covered.
 */
package com.valnomex.esigna.crypto.signature.xades2;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.crypto.verify.SignDataObject;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.io.MimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.keys.content.keyvalues.RSAKeyValue;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import lombok.SneakyThrows;

/**
 * Implementación de la interfaz de Signer para un formato de firma de tipo
 * XMLDSig
 * 
 */
public class XadesSigner extends AbstractSigner {

    private static final EsignaLogger log = EsignaLogger.getLogger2(XadesSigner.class.getName());
    /**
     * DOM that receives the signature; every element and transform built here is created from it,
     * so nodes from other documents must be imported first.
     */
    private Document document3 = null;
    /**
     * Created in the constructor over document3; it collects KeyInfo, objects and references until
     * setPrivateKey signs it.
     */
    private XMLSignature signature = null;
    /**
     * When true, checkCertificate adds a reference to the KeyInfo so the certificate is covered by
     * the signature value; it is taken from isCheckRevocation.
     */
    private boolean includeCertificate = true;
    /**
     * Only read in validate: with a policy but no policy digest path, true adds an XPath transform
     * that drops every ds:Signature.
     */
    private boolean emptyXPathTransform = false;
    /**
     * Count of ds:Signature elements already in the parsed document, used as the id suffix; a
     * document holding two signatures gets Signature-2, Signature-SignedInfo-2 and so on.
     */
    private int signatureCount = 0;

    /**
     * Construye el formateador con el contenido a procesar
     * 
     * @param signerDoc opciones y documentos a firmar
     */
    public XadesSigner(DocumentSigner signerDoc) throws EsignFormatterException {
        super();
        try {
            // options must be set first, since checkCertificate, prepare and validate all read it.
            options = signerDoc;
            includeCertificate = signerDoc.isCheckRevocation();
            this.emptyXPathTransform = signerDoc.isDesktopFlag();

            // The XML Security library is initialised before any XMLSignature or Transforms is
            // built.
            Init.init();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for the ds: XPath lookups and for
            // getElementsByTagNameNS in findOrCreateElement.
            dbf.setNamespaceAware(true);
            // External general and parameter entities are not resolved while parsing the input.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // With a policy the signature is enveloped in the XML of the first signature object,
            // so that object is parsed here and its existing signatures counted.
            if (options.hasPolicy()) {
                try {
                    SignDataObject[] signatureObjects = options.getSignatureObjects();
                    document3 = db.parse(new ByteArrayInputStream(signatureObjects[0].getContent()));
                    countEnvelopedSignatures();
                } catch (Exception e) {
                    // Any parse failure is rethrown with this prefix and then wrapped by the outer
                    // catch as an EsignFormatterException.
                    throw new Exception("[ParserConfigurationException] " + e.getMessage(), e);
                }
            } else {
                document3 = db.newDocument();
            }

            // A failure to register the Bouncy Castle provider is only logged; construction goes
            // on.
            try {
                CryptoUtils.registerBCProvider();
            } catch (SecurityException ex) {
                log.error2("Error de seguridad: ", ex);
            } catch (Exception e) {
                log.error2("", e);
            }

            // In detached mode the base URI comes from the first canonicalized object; when none
            // exists or its parent URI is null or empty, "#" is used as for the other modes.
            if (options.isDetached()) {
                String parentUri = "";

                SignDataObject[] signatureObjects = options.getSignatureObjects();
                for (int i = 0; i < signatureObjects.length; i++) {
                    if (signatureObjects[i].isCanonicalized()) {
                        parentUri = signatureObjects[i].getParentUri();
                        break;
                    }
                }

                if (parentUri != null && !parentUri.equals("")) {
                    signature = new XMLSignature(document3, parentUri, XMLSignature.ALGO_ID_SIGNATURE_RSA);
                } else {
                    signature = new XMLSignature(document3, "#", XMLSignature.ALGO_ID_SIGNATURE_RSA);
                }
            } else {
                signature = new XMLSignature(document3, "#", XMLSignature.ALGO_ID_SIGNATURE_RSA);
            }

            // Must follow the creation of signature, because it sets ids and KeyInfo on it.
            checkCertificate();
            prepare();
        } catch (Exception e) {
            // Every failure above is logged and rethrown as an EsignFormatterException, so a
            // half-built signer is never returned.
            log.error2("", e);
            throw new EsignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * Places the signature element and adds the references: one per signature object and one more
     * for the digitalized image when present.
     */
    @Override
    public final void validate() throws EsignFormatterException {
        try {
            Element envelopedplace = null;
            Element firstplace = null;
            Element digestplace = null;
            Element envelopedRoot = null;
            Element xadesSignatureElement = null;
            Element fatherSigElement = null;
            Element signatureObjects = null;
            Element digitalizedImageObject = null;

            try {
                // With a policy, the signature goes inside document3 at the path from getPolicyId;
                // without one, it becomes the document's root element.
                if (options.hasPolicy()) {
                    Element signaturePlace = null;
                    Element parentElement = document3.getDocumentElement();
                    try {
                        // The policy id is first tried as an XPath relative to the root element.
                        signaturePlace = (Element) XPathAPI.selectSingleNode(parentElement, options.getPolicyId());
                        if (signaturePlace == null) {
                            // If the XPath finds nothing, a path naming the root itself, such as
                            // "/doc" for root doc, selects the root.
                            if (parentElement.getNodeName().equals(options.getPolicyId().replaceAll("/", ""))) {
                                signaturePlace = (Element) XPathAPI.selectSingleNode(parentElement, ".");
                            } else {
                                // Compara sin prefijo de namespace el nodo raiz con la ruta configurada
                                int prefixIndex = parentElement.getNodeName().indexOf(':');
                                String localPath = options.getPolicyId().replaceAll("/", "");
                                // Only a prefixed root is compared by local part: root fe:Invoice
                                // with path "/Invoice" or "/x:Invoice" gives prefixIndex 2 and
                                // localPath "Invoice", and substring(3) of the root name matches.
                                if (prefixIndex > 0) {
                                    int pathPrefixIndex = localPath.indexOf(':');
                                    if (pathPrefixIndex > 0) {
                                        localPath = localPath.substring(pathPrefixIndex + 1, localPath.length());
                                    }
                                    if (parentElement.getNodeName()
                                            .substring(prefixIndex + 1, parentElement.getNodeName().length()).equals(localPath)) {
                                        signaturePlace = (Element) XPathAPI.selectSingleNode(parentElement, ".");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Lookup errors are only logged; signaturePlace stays null and the path is
                        // built below.
                        log.warn("[appendSignatureEnveloped] Error encontrando nodo donde anadir la firma.", e);
                    }
                    // If an element already exists at the policy digest path, its text becomes "#"
                    // plus the signature id, for example "#Signature-0".
                    if (options.getPolicyDigest() != null) {
                        try {
                            Element referenceElement = (Element) XPathAPI.selectSingleNode(parentElement, options.getPolicyDigest());
                            if (referenceElement != null) {
                                referenceElement.setTextContent("#" + signature.getId());
                            }
                        } catch (Exception e) {
                            log.warn("[appendSignatureEnveloped] Error encontrando al anadir referencia al nodo de firma.", e);
                        }
                    }
                    // Path segments are resolved one by one from the root. "/a/b" splits into "",
                    // "a" and "b"; the empty part is skipped, and so is "a" when it names the root
                    // itself. Existing elements are reused.
                    if (signaturePlace == null) {
                        String[] pathParts = options.getPolicyId().split("/");
                        for (int i = 0; i < pathParts.length; i++) {
                            if (!pathParts[i].equals("") && !(i == 1 && pathParts[0].equals("") && pathParts[i].equals(parentElement.getNodeName()))) {
                                parentElement = findOrCreateElement(parentElement, pathParts[i], options.getPolicyUri(), false);
                            }
                        }
                    } else {
                        // An existing place found above is reused as is.
                        parentElement = signaturePlace;
                    }
                    // Digest path segments always create new elements, because findOrCreateElement
                    // gets true; "/a/b" appends a new a holding a new b, and the signature goes
                    // inside b.
                    if (options.getPolicyDigest() != null) {
                        String[] pathParts = options.getPolicyDigest().split("/");
                        for (int i = 0; i < pathParts.length; i++) {
                            if (!pathParts[i].equals("")) {
                                parentElement = findOrCreateElement(parentElement, pathParts[i], options.getPolicyUri(), true);
                            }
                        }
                    }
                    parentElement.appendChild(signature.getElement());
                } else {
                    // Without a policy, the signature element is the document's only root.
                    document3.appendChild(signature.getElement());
                }

                SignDataObject[] signObjects = options.getSignatureObjects();

                for (int i = 0; i < signObjects.length; i++) {

                    // With a policy, object 0 is the host document itself and is never embedded;
                    // every other object in non-detached mode becomes a base64 ds:Object, such as
                    // signerDocument-1 for i = 1.
                    if (!options.hasPolicy() || i != 0) {
                        if (!options.isDetached()) {
                            ObjectContainer objcont;
                            objcont = new ObjectContainer(document3);
                            objcont.addBase64Text(signObjects[i].getContent());
                            objcont.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
                            objcont.setId("signerDocument-" + i);
                            signature.appendObject(objcont);
                        }
                    }

                    Transforms transforms = new Transforms(this.document3);

                    // The enveloped transform removes this signature from its own digest; the
                    // XPath then drops either the subtree named by the digest path or every
                    // ds:Signature.
                    if (options.hasPolicy()) {
                        transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
                        if (options.getPolicyDigest() == null || options.getPolicyDigest().equals("")) { //un XPATH para asegurar que no se incluye la firma del XML
                            if (this.emptyXPathTransform) {
                                transforms.addTransform(Transforms.TRANSFORM_XPATH, buildXPathElement(""));
                            }
                        } else {
                            transforms.addTransform(Transforms.TRANSFORM_XPATH, buildXPathElement(options.getPolicyDigest()));
                        }
                    } else {
                        // Without a policy, the reference points at a ds:Object, and self::text()
                        // keeps only its base64 text.
                        Element xpathElement = document3.createElementNS(Constants.SignatureSpecNS, "ds:XPath");
                        xpathElement.appendChild(document3.createTextNode("self::text()"));
                        transforms.addTransform(Transforms.TRANSFORM_XPATH, xpathElement);
                    }

                    // Processed data is parsed as an XSLT stylesheet, and its root is imported
                    // into document3 and wrapped so its child list can be given as the XSLT
                    // transform content.
                    if (signObjects[i].getProcessedData() != null) {
                        if (!options.hasPolicy()) {
                            // Without a policy, the base64 text is decoded first, so the
                            // stylesheet works on the original bytes.
                            transforms.addTransform(Transforms.TRANSFORM_BASE64_DECODE);
                        }

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        dbf.setNamespaceAware(true);
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document document = db.parse(new ByteArrayInputStream(signObjects[i].getProcessedData()));

                        org.w3c.dom.Element root = document.getDocumentElement();
                        org.w3c.dom.Node importedNode = document3.importNode(root, true);

                        document.removeChild(root);

                        org.w3c.dom.Element transformElement3 = document3.createElement("transformacion");
                        transformElement3.appendChild(importedNode);

                        transforms.addTransform(Transforms.TRANSFORM_XSLT, transformElement3.getChildNodes());
                    }

                    // Canonicalization without comments is always the last transform.
                    transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
                    if (options.hasPolicy()) {
                        String hashAlgorithm = options.getPolicyHashAlgorithm();
                        // The policy hash algorithm serves as the reference URI and gets a leading
                        // "#": "abc" becomes "#abc", while "#abc", "" and null stay as they are.
                        if (hashAlgorithm != null && !hashAlgorithm.equals("") && hashAlgorithm.charAt(0) != '#') {
                            hashAlgorithm = "#" + hashAlgorithm;
                        }
                        // With signatureCount 1 and i 0 this gives
                        // "refSignerDocument-Signature-1-0".
                        String refId = "refSignerDocument-Signature-" + this.signatureCount + "-" + i;
                        signature.addDocument(hashAlgorithm, transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256, refId, null);
                    } else if (signObjects[i].isCanonicalized()) {
                        // Canonicalized objects are referenced by file name with no transforms,
                        // resolved against the base URI chosen in the constructor.
                        signature.addDocument(signObjects[i].getFileName(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
                    } else {
                        String refId = "refSignerDocument-Signature-" + this.signatureCount + "-" + i;
                        // Points at the ds:Object embedded above for the same index.
                        signature.addDocument("#signerDocument-" + i, transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256, refId, null);
                    }
                }

                if (options.hasPolicy()) {
                    if (options.isEnforcePolicy()) {
                        int previousSignature = this.signatureCount;
                    }
                }
                // A non-empty digitalized image is embedded and signed like a document; if its
                // MIME type can't be found from the base64, an empty MIME type is set.
                if ((options.getDigitalizedImage() != null) && (!options.getDigitalizedImage().equals(""))) {
                    ObjectContainer objcont;
                    objcont = new ObjectContainer(document3);
                    objcont.addBase64Text(options.getDigitalizedImage().getBytes());
                    objcont.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
                    objcont.setId("digitalizedImage");
                    String mimeType = "";
                    try {
                        mimeType = MimeUtils.getMimeTypeFromBase64(options.getDigitalizedImage());
                    } catch (Exception e) {
                        mimeType = "";
                    }
                    objcont.setMimeType(mimeType);
                    signature.appendObject(objcont);

                    Transforms transforms = new Transforms(this.document3);

                    Element xpathElement = document3.createElementNS(Constants.SignatureSpecNS, "ds:XPath");
                    xpathElement.appendChild(document3.createTextNode("self::text()"));
                    transforms.addTransform(Transforms.TRANSFORM_XPATH, xpathElement);

                    // Fixed id and reference id, so a signature can hold only one digitalized
                    // image.
                    signature.addDocument("#digitalizedImage", transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256, "refDigitalizedImage", null);
                }
            } catch (XMLSignatureException ex) {
                // XMLSignatureException is wrapped without logging; IO and other failures are
                // logged first.
                throw new EsignFormatterException("Error al construir el formato del documeto firmado", ex);
            } catch (IOException ex) {
                log.error2("", ex);
                throw new EsignFormatterException("Error al leer los datos a firmar", ex);
            } catch (Exception e) {
                log.error2("", e);
                throw new EsignFormatterException("Error en el proceso de generaci\u00ef\u00bf\u00bdn de firma", e);
            }
        } finally {
        }
    }

    /**
     * Builds a ds:XPath transform that drops the subtree named by the first path segment: "/a:b/c"
     * loses its leading slash, is cut at index 3 and gives not(ancestor-or-self::a:b). An empty
     * string drops every ds:Signature; null is not accepted.
     */
    private Element buildXPathElement(String filterExpression) {
        Element nscontext = document3.createElementNS(Constants.SignatureSpecNS, "ds:XPath");
        Text text;
        if (!filterExpression.equals("")) {
            String xpathFilter = filterExpression;
            if (xpathFilter.charAt(0) == '/') {
                xpathFilter = xpathFilter.substring(1);
            }
            int slashIndex = xpathFilter.indexOf('/');
            if (slashIndex >= 0) {
                //Obtener unicamente el primer elemento de la ruta.
                xpathFilter = xpathFilter.substring(0, slashIndex);
            }
            text = document3.createTextNode("not(ancestor-or-self::" + xpathFilter + ")");
        } else {
            //Se excluyen todos los ds:Signature del XML.
            text = document3.createTextNode("not(ancestor-or-self::ds:Signature)");
        }
        nscontext.appendChild(text);
        return nscontext;
    }

    @Override
    @SneakyThrows
    public final void checkCertificate() {
        if (options.signingCertificate != null) {
            PublicKey localPublicKey = options.signingCertificate.getPublicKey();
            RSAKeyValue keyValue = new RSAKeyValue(document3, localPublicKey);
            signature.setId("Signature-" + signatureCount);
            signature.addKeyInfo(options.signingCertificate);
            signature.getKeyInfo().add(keyValue);
            signature.getKeyInfo().setId("signingCertificate-" + signatureCount);
            //Añadir referencia a la KeyInfo por si tenemos que añadir el cert
            if (includeCertificate) {
                // The reference to the KeyInfo id puts the certificate under the signature value.
                signature.addDocument("#signingCertificate-" + signatureCount);
            }
            signature.getSignedInfo().setId("Signature-SignedInfo-" + signatureCount);
        }
    }

    /**
     * Signs at once, computing every reference digest added so far; called before validate, only
     * the KeyInfo reference, if any, is covered.
     */
    @Override
    public final void setPrivateKey(PrivateKey pkey) throws EsignFormatterException {
        try {
            signature.sign(pkey);
        } catch (XMLSignatureException ex) {
            log.error2("", ex);
            throw new EsignFormatterException("Error al firmar el documento", ex);
        }
    }

    @Override
    public final byte[] getXmlBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Legacy mode writes through a JAXP Transformer; otherwise the library's outputDOM is used
        // with its preamble flag set.
        if (this.options != null && this.options.isLegacyMode()) {
            writeDomToStream(this.document3, baos);
        } else {
            XMLUtils.outputDOM(document3, baos, true);
        }
        return baos.toByteArray();
    }

    private void writeDomToStream(Document document, ByteArrayOutputStream stream) {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty("method", "xml");
            if (document.getXmlEncoding() != null) {
                // The input's declared encoding is kept; a built document has none, so the
                // transformer's default is used.
                transformer.setOutputProperty("encoding", document.getXmlEncoding());
            }
            transformer.transform(new DOMSource(document), new StreamResult(stream));
        } catch (Exception e) {
            // Errors are only logged, so getXmlBytes may return empty or partial bytes.
            log.error2("[writeDomToStream] Error al escribir xml en stream", e);
        }
    }

    /**
     * Returns the element to descend into; with policyDigest false it reuses the first matching
     * descendant at any depth, not just a direct child, looked up by namespace and the local name
     * TextUtils.substringAfter gives. Otherwise, or when none matches, it appends a new element
     * under the full segment name.
     */
    private Element findOrCreateElement(Element startPlace, String elementTagPath, String policyNsUri, boolean policyDigest) {
        Element nextPlace = null;
        NodeList list = null;
        String localName = "";

        //Si se fuerza la creacion no se busca un elemento existente.
        if (!policyDigest) {
            localName = TextUtils.substringAfter(elementTagPath, ":");
            list = startPlace.getElementsByTagNameNS(policyNsUri, localName);
        }

        if (policyDigest || list.getLength() == 0) {
            nextPlace = document3.createElementNS(policyNsUri, elementTagPath);
            startPlace.appendChild(nextPlace);
        } else {
            nextPlace = (Element) list.item(0);
        }
        return nextPlace;
    }

    private void countEnvelopedSignatures() {
        NodeList nodeList = null;
        try {
            // The detached nsctx element only binds the ds prefix to the XMLDSig namespace for the
            // XPath.
            Element nscontext = document3.createElementNS(null, "nsctx");
            nscontext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", Constants.SignatureSpecNS);
            CachedXPathAPI xPathAPI = new CachedXPathAPI();
            // //ds:Signature counts signatures at any depth, nested ones included.
            nodeList = xPathAPI.selectNodeList(document3, "//ds:Signature", nscontext);
            this.signatureCount = nodeList.getLength();
        } catch (Exception ex) {
            // On failure the count stays 0, so the new ids start at Signature-0.
            log.debug("[getEnvelopedSignatures]Error recuperando firmas enveloped.", ex);
            nodeList = null;
        }
    }

    @Override
    @SneakyThrows
    public final byte[] getSignedContent() {
        // Returns the raw SignatureValue bytes; any failure is logged and rethrown as an
        // EsignFormatterException, passed on undeclared by @SneakyThrows.
        try {
            if (signature == null) {
                throw new EsignFormatterException("No se ha firmado todav\u00ef\u00bf\u00bda el documento");
            }
            return signature.getSignatureValue();
        } catch (Exception ex) {
            log.warn2("No se ha devuelto un valor para la firma.", ex);
            throw new EsignFormatterException("No se ha firmado todav\u00ef\u00bf\u00bda el documento", ex);
        }
    }

    /* -------------------------------------------------------- SIN IMPLEMENTAR ------------------------------------------------------ */
    @Override
    public final byte[] signWithKey(Key privateKey) {
        // These four call-style signing methods always throw; signing goes through validate and
        // setPrivateKey.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signWithCertificate(byte[] content, String digestAlgorithm, String name, boolean forcePolicy, String policyIdentifier, String policyDigestAlgorithm, String policyDigestValue, byte[] serializedSubFilter, String signatureFieldName, String reason, X509Certificate certificate, List certificateList, List revocationList, int certificationLevel) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signContent(byte[] content, String digest, boolean isTimeStamp, String signatureReason, String signatureLocation, String tsaUrl, byte[] digestBytesArray, String tsaUserStr, String tsaPasswordStr, boolean isPAdES_LTV) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signWithCertificateOptions(byte[] content, String digestAlgorithm, String name, boolean forcePolicy, String policyIdentifier, String policyDigestAlgorithm, String policyDigestValue, byte[] serializedSubFilter, String signatureFieldName, String reason, boolean useSignatureOptions, X509Certificate certificate, List certificateList, List revocationList, int certificationLevel) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
