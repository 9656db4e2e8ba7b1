/*
 * Builds an XML-DSig signature with Apache Santuario over the data objects of an ESign request,
 * then serializes the signed DOM. The constructor reads the request settings and chooses the host
 * document. When enveloped, the first data object is parsed into it; otherwise it is an empty
 * document. It also counts the ds:Signature elements already present into Code and creates the
 * XMLSignature and its key info. buildDataToBeSigned must then place the signature element and add
 * one reference per data object, plus an optional image reference, before sign(PrivateKey)
 * computes the value. Code suffixes every generated Id, and getDocumentBeforeSigned finds
 * references again by those Ids.
 */
package com.valnomex.esigna.crypto.signature.xmldsig;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.SignDataObject;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.util.MimeTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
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
import org.apache.xml.security.signature.XMLSignatureInput;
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

public class XMLDsigFormatter extends ESignFormatter {

    private static final LogToolbox logger = LogToolbox.createLogInstance(XMLDsigFormatter.class.getName());
    /**
     * Host DOM. In enveloped mode it is the parsed first data object; otherwise it is an empty
     * document whose root becomes the signature element.
     */
    private Document document = null;
    private XMLSignature signature = null;
    /**
     * When true, addCertificateInfo adds a reference to the KeyInfo, so the signing certificate is
     * covered by the digest.
     */
    private boolean addCertificate = true;
    /**
     * Used only for the enveloped first reference when no build path is set: it adds an XPath
     * transform that drops every ds:Signature from that digest.
     */
    private boolean addRemoveEnvelopedSignaturesTransform = false;
    /**
     * Default only; the constructor always replaces it with the URI derived from the signature
     * digest algorithm.
     */
    private String signatureMethodUri = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256;

    /**
     * Any failure in the steps below is logged and rethrown as ESignFormatterException, so a
     * constructed instance always has a document and a signature.
     */
    public XMLDsigFormatter(ESign signObj) throws ESignFormatterException {
        try {
            this.signObj = signObj;
            addCertificate = signObj.isAddCertificateToSignature();
            addRemoveEnvelopedSignaturesTransform = signObj.isAddRemoveEnvelopedSignaturesTransform();
            messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
            signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();

            // The signature method URI is obtained from XMLDSigUtils for signatureDigestAlgorithm
            // and fixed for the lifetime of the XMLSignature created below.
            signatureMethodUri = XMLDSigUtils.getSignatureMethodNamespace(signatureDigestAlgorithm);

            // Santuario's algorithm and transform registries must be initialised before any
            // XMLSignature or Transforms object is created below.
            Init.init();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required for getElementsByTagNameNS and the ds-prefixed XPath
            // used later to find existing signatures.
            dbf.setNamespaceAware(true);
            // These three features stop the parser from resolving external entities and from
            // loading an external DTD while reading the input document.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();

            if (signObj.isEnveloped()) {
                try {

                    /*
                     * The signature would be anyway inside de 0 sign data object.
                     */
                    SignDataObject[] sdoSig = signObj.getSignDataObjects();

                    // Only element 0 becomes the host document, so an empty data object array
                    // fails here and is reported through the catch below.
                    document = docBuilder.parse(new ByteArrayInputStream(sdoSig[0].getDataAsByteArray()));

                    // Runs before addCertificateInfo, because the Ids set there embed the count
                    // stored in Code.
                    countEnvelopedSignatures();
                } catch (Exception e) {
                    // The parse error is rewrapped with a prefix, then converted to
                    // ESignFormatterException by the outer catch.
                    throw new Exception("[ParserConfigurationException] " + e.getMessage(), e);
                }
            } else {
                document = docBuilder.newDocument();
            }

            try {
                // Provider registration problems are only logged; construction carries on with
                // whatever providers are already installed.
                CryptoUtils.registerBCProvider();
            } catch (SecurityException se) {
                logger.errorWithTrace("Error de seguridad: ", se);
            } catch (Exception e) {
                logger.errorWithTrace("", e);
            }

            // For detached signatures, the base URI of the first detached data object becomes the
            // signature's base URI, so the bare file names used as reference URIs resolve against
            // it.
            if (signObj.getDettached()) {
                /*
                 * si la firma es detached, me jalo el path del primer sign data
                 * object detacheado
                 */
                String baseUri = "";
                SignDataObject[] sdos = signObj.getSignDataObjects();
                for (int i = 0; i < sdos.length; i++) {
                    if (sdos[i].isDetached()) {
                        baseUri = sdos[i].getBaseUri();
                        break;
                    }
                }
                // A null or empty base URI, or no detached object at all, falls back to "#"
                // exactly as in the non-detached case.
                if (baseUri != null && !baseUri.equals("")) {
                    signature = new XMLSignature(document, baseUri, signatureMethodUri);
                } else {
                    signature = new XMLSignature(document, "#", signatureMethodUri);
                }
            } else {
                signature = new XMLSignature(document, "#", signatureMethodUri);
            }

            // Both run after the signature exists. addCertificateInfo also relies on Code having
            // been counted above.
            addCertificateInfo();
            addSignatureProperties();

        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * Attaches the signature element, in place or as root, then adds one reference per data object
     * plus an optional image reference. Every reference ends with exclusive-of-comments C14N, and
     * embedded objects also become ds:Object children.
     */
    @Override
    public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException {
        Element tempNode = null;

        ObjectContainer obj = null;
        Transforms transforms = null;
        Element xpathElement = null;

        try {

            if (signObj.isEnveloped()) {

                // Starts at the root element; it is replaced by the node located or built below,
                // and the signature is appended to whatever it ends up as.
                Element parentNode = document.getDocumentElement();
                try {
                    /* buscar el nodo donde ira la firma */
                    findNode:
                    {

                        // The configured XPath is evaluated with the root as context node. If it
                        // selects nothing, the fallbacks below try to match the root itself.
                        tempNode = (Element) XPathAPI.selectSingleNode(parentNode, signObj.getEnvelopedXPathNode());

                        if (tempNode != null) {
                            // todo piola, ya lo tenemos :)
                            break findNode;
                        } else {

                            /* No hallamos el Nodo, siguiente opcion */

                            /*
                             * Si es el nodo root quien tiene que debe de tener
                             * la firma, funciona diferente que en los otros
                             * nodos, toca chequear diferente
                             */

                            String rootNodeName = parentNode.getNodeName();

                            // Example: a path of "/Invoice" and a root named "Invoice" compare
                            // equal once slashes are removed, so "." selects the root as the host.
                            if (rootNodeName.equals(signObj.getEnvelopedXPathNode().replaceAll("/", ""))) {
                                if ((tempNode = (Element) XPathAPI.selectSingleNode(parentNode, ".")) != null) {
                                    // todo piola, ya lo tenemos :)
                                    break findNode;
                                }
                            } else {
                                // This branch is taken only when the root name carries a prefix.
                                // Example: for root "ns:Invoice" and path "/x:Invoice", both sides
                                // reduce to "Invoice" and the root is selected.
                                int rootColonIndex = rootNodeName.indexOf(':');
                                String rootLocalName = "";
                                String envelopedPath = signObj.getEnvelopedXPathNode().replaceAll("/", "");

                                if (rootColonIndex > 0) {
                                    /* he!... esto funciona con namespace */
                                    int pathColonIndex = envelopedPath.indexOf(':');

                                    if (pathColonIndex > 0) {
                                        envelopedPath = envelopedPath.substring(pathColonIndex + 1, envelopedPath.length());
                                    }
                                    rootLocalName = rootNodeName.substring(rootColonIndex + 1, rootNodeName.length());

                                    /*
                                     * se comparan los nombres sin el prefijo
                                     * del namespace
                                     */
                                    if (rootLocalName.equals(envelopedPath)) {
                                        if ((tempNode = (Element) XPathAPI.selectSingleNode(parentNode, ".")) != null) {
                                            // todo piola, ya lo tenemos :)
                                            break findNode;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any lookup error is only logged. tempNode keeps whatever it held, so a null
                    // result leads to the path being built below.
                    logger.warn("[appendSignatureEnveloped] " + "Error encontrando nodo donde anadir la firma.", e);
                }

                /*
                 * si tengo una ref dentro del xml donde colocar la referencia a
                 * la firma, pues lo ubico e inserto dicha referencia
                 */
                if (signObj.getEnvAddSignatureId() != null) {
                    // The node chosen by this XPath gets text "#" plus the signature Id; for
                    // example "#Signature-2" when Code is 2.
                    try {
                        Element tmpNodeRefFir = (Element) XPathAPI.selectSingleNode(parentNode, signObj.getEnvAddSignatureId());
                        if (tmpNodeRefFir != null) {

                            tmpNodeRefFir.setTextContent("#" + signature.getId());
                        }
                    } catch (Exception e) {
                        logger.warn("[appendSignatureEnveloped] "
                                + "Error encontrando al anadir referencia al nodo de firma.", e);
                    }
                }

                // Trata de adjuntar la firma donde la quiere el cliente
                if (tempNode != null) {
                    // A node that was found hosts the signature directly, and no elements are
                    // created for the enveloped path.
                    parentNode = tempNode;
                } else {
                    // Each non-empty step reuses an existing element with that name in the
                    // configured namespace or creates it; a first step naming the root itself is
                    // skipped. The search covers all descendants, not only children.
                    String[] pathParts = signObj.getEnvelopedXPathNode().split("/");
                    // Example: "/Invoice/Ext/Sig" under root Invoice splits into "", "Invoice",
                    // "Ext" and "Sig". The empty part and the root name are skipped, then Ext and
                    // Sig are each looked up or created in turn.
                    for (int i = 0; i < pathParts.length; i++) {
                        if (!pathParts[i].equals("") && !(i == 1 && pathParts[0].equals("") && pathParts[i].equals(parentNode.getNodeName()))) {
                            parentNode = getOrCreateElement(parentNode, pathParts[i],
                                    signObj.getEnvelopedXPathNamespace(), false);
                        }
                    }
                }

                /*
                 * si tengo una ruta de construccion dentro del xml, creo sus
                 * nodos bajo el nodo de la firma
                 */
                if (signObj.getEnvelopedBuildXPathNode() != null) {
                    // Unlike the path above, each step here always creates a new element (ordered
                    // is true). Example: "Firmas/Firma" appends a new Firmas and, inside it, a new
                    // Firma on every run.
                    String[] pathParts = signObj.getEnvelopedBuildXPathNode().split("/");
                    for (int i = 0; i < pathParts.length; i++) {
                        if (!pathParts[i].equals("")) {
                            parentNode = getOrCreateElement(parentNode, pathParts[i],
                                    signObj.getEnvelopedXPathNamespace(), true);
                        }
                    }
                }

                // The signature must be in the tree before sign, so that the enveloped-signature
                // transform on the first reference can remove it from the digested content.
                parentNode.appendChild(signature.getElement());
            } else {
                // Without enveloping, the signature element becomes the document root and every
                // embedded data object is carried inside it as a ds:Object.
                document.appendChild(signature.getElement());
            }
            SignDataObject[] sdos = signObj.getSignDataObjects();

            // Each data object yields exactly one reference; the Id and URI of each depend on its
            // index i.
            for (int i = 0; i < sdos.length; i++) {
                /*
                 * Como se envelopeo, el primer signDataObject ya existe
                 * internamente en el documento
                 */
                if ((!signObj.isEnveloped() || i != 0) && (!signObj.getDettached() || !sdos[i].isDetached())) {

                    // The data is stored as Base64 text under Id "signerDocument-i", which is the
                    // URI fragment the reference added below points at.
                    obj = new ObjectContainer(document);
                    obj.addBase64Text(sdos[i].getDataAsByteArray());
                    obj.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
                    obj.setId("signerDocument-" + i);

                    signature.appendObject(obj);
                }

                // A fresh Transforms per reference, because each reference gets its own chain,
                // which runs in the order the transforms are added.
                transforms = new Transforms(document);
                if (signObj.isEnveloped() && i == 0) {

                    // Strips this signature's own element from the first reference's content,
                    // since the signature lives inside the document it signs.
                    transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);

                    /* Si tengo una ruta de nodo de construccion */
                    if (signObj.getEnvelopedBuildXPathNode() != null && !signObj.getEnvelopedBuildXPathNode().equals("")) {
                        // Only the first step of the build path is excluded. Example:
                        // "Firmas/Firma" produces not(ancestor-or-self::Firmas), so the created
                        // containers stay out of the digest.
                        Element xpathTransf = createXPathTransform(signObj.getEnvelopedBuildXPathNode());

                        transforms.addTransform(Transforms.TRANSFORM_XPATH, xpathTransf);
                    } else if (addRemoveEnvelopedSignaturesTransform) {

                        /*
                         * Exclude all Eventual signatures.
                         */
                        Element xpathTransf = createXPathTransform("");

                        // Given an empty path, createXPathTransform excludes every ds:Signature,
                        // so signatures added later do not break this digest.
                        transforms.addTransform(Transforms.TRANSFORM_XPATH, xpathTransf);
                    }

                } else {
                    /* Let's put absolute Xpath */
                    xpathElement = document.createElementNS(Constants.SignatureSpecNS, "ds:XPath");
                    // self::text() keeps only the text nodes of the referenced ds:Object. The
                    // digest then covers its Base64 content and not the element markup.
                    xpathElement.appendChild(document.createTextNode("self::text()"));

                    transforms.addTransform(Transforms.TRANSFORM_XPATH, xpathElement);
                }

                if (sdos[i].getTransformation() != null) {
                    // Embedded objects hold Base64 text, so it is decoded before the stylesheet
                    // runs. The enveloped first object is already XML and skips this step.
                    if (!signObj.isEnveloped() || i != 0) {
                        transforms.addTransform(Transforms.TRANSFORM_BASE64_DECODE);
                    }

                    /* cargo el StyleSheet */
                    DocumentBuilderFactory idbf = DocumentBuilderFactory.newInstance();
                    idbf.setNamespaceAware(true);
                    idbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    idbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    idbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    DocumentBuilder docBuilder = idbf.newDocumentBuilder();

                    // The stylesheet is read with the same namespace-aware parser settings as the
                    // host document.
                    Document doc = docBuilder.parse(new ByteArrayInputStream(sdos[i].getTransformation()));

                    Element stylesheetRoot = doc.getDocumentElement();
                    // A deep import is needed because transform content must belong to the
                    // signature's document. Removing the root from the source document leaves the
                    // copy as the only one in use.
                    Node importedNode = document.importNode(stylesheetRoot, true);
                    doc.removeChild(stylesheetRoot);

                    // The wrapper only groups the imported stylesheet so that its child node list
                    // can be passed as the XSLT transform's content; the wrapper itself is never
                    // attached to the document.
                    xpathElement = document.createElement("transformacion");
                    xpathElement.appendChild(importedNode);

                    transforms.addTransform(Transforms.TRANSFORM_XSLT, xpathElement.getChildNodes());
                }

                // Always the last transform, so every reference is digested over canonical XML
                // without comments.
                transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);

                if (signObj.isEnveloped() && i == 0) {

                    // A non-empty URI gets a leading "#"; for example "doc1" becomes "#doc1". A
                    // null or empty value is passed on unchanged.
                    String refu = signObj.getEnvelopedURI();

                    if (refu != null && !refu.equals("")) {

                        if (refu.charAt(0) != '#') {
                            refu = "#" + refu;
                        }
                    }

                    // Example: with Code 1 and i 0 this yields "refSignerDocument-Signature-1-0",
                    // the format getDocumentBeforeSigned searches for.
                    String refuEL = "refSignerDocument-Signature-" + Code + "-" + i;

                    signature.addDocument(refu, transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256, refuEL, null);

                } else {
                    // A detached reference carries just the file name and no transforms, resolved
                    // against the base URI set in the constructor.
                    if (sdos[i].isDetached()) {
                        /* only put the filename!! */
                        signature.addDocument(sdos[i].getFileName(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
                    } else {
                        // The same Id format as the enveloped branch, so getDocumentBeforeSigned
                        // can find embedded objects too.
                        String refuEL = "refSignerDocument-Signature-" + Code + "-" + i;

                        signature.addDocument("#signerDocument-" + i, transforms,
                                MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256, refuEL, null);
                    }

                }

            }
            if (signObj.isEnveloped() && signObj.getEnvelopedEmbedded()) {
                int docel = Code;
            }

            // si traigo imagenes firmadas, pues me valgo y las agrego al final
            if (signObj.getSignatureImage() != null && !signObj.getSignatureImage().equals("")) {

                obj = new ObjectContainer(document);
                obj.addBase64Text(signObj.getSignatureImage().getBytes());
                obj.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
                obj.setId("digitalizedImage");

                String mime = "";
                // If MIME detection fails, the object gets an empty MIME type and signing
                // continues.
                try {
                    mime = MimeTools.getMimeTypeFromB64(signObj.getSignatureImage());
                } catch (Exception ex) {
                    mime = "";
                }

                obj.setMimeType(mime);

                signature.appendObject(obj);

                transforms = new Transforms(document);

                /* Let's put absolute Xpath */
                xpathElement = document.createElementNS(Constants.SignatureSpecNS, "ds:XPath");
                xpathElement.appendChild(document.createTextNode("self::text()"));

                // The same text-only XPath as for the other embedded objects, so only the object's
                // Base64 content is digested.
                transforms.addTransform(Transforms.TRANSFORM_XPATH, xpathElement);

                signature.addDocument("#digitalizedImage", transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256,
                        "refDigitalizedImage", null);
            }
        } catch (XMLSignatureException e1) {
            // XMLSignatureException is wrapped without logging. The other two cases are logged
            // first, then wrapped.
            throw new ESignFormatterException("Error al construir el formato del documeto firmado", e1);
        } catch (IOException e2) {
            logger.errorWithTrace("", e2);
            throw new ESignFormatterException("Error al leer los datos a firmar", e2);
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new ESignFormatterException("Error en el proceso de generaci\u00ef\u00bf\u00bdn de firma", e);
        }
    }

    /**
     * Se crea un elemento ds:XPath y se utiliza la funcion not(...) para excluir los nodos mientras se firma. Si no se
     * indica nodo, se excluyen todas las firmas ds:Signature.
     *
     * @param xpathNodeToExclude ruta del nodo a excluir; solo se usa su primer paso
     * @return Elemento ds:XPath
     */
    private Element createXPathTransform(String xpathNodeToExclude) {

        Element xpathElement = document.createElementNS(Constants.SignatureSpecNS, "ds:XPath");

        Text textNode = null;
        String tmpXpathNode = xpathNodeToExclude;

        if (!xpathNodeToExclude.equals("")) {

            // A leading slash is dropped so the axis expression gets a bare name, for example
            // "/Firmas/Firma" becomes "Firmas/Firma".
            if (tmpXpathNode.charAt(0) == '/') {
                tmpXpathNode = tmpXpathNode.substring(1);
            }

            /*
             * Le sigo la pista hasta el primer /, porque se supone que
             * excluyo ese solo nodo
             */
            int inx = 0;
            // Everything from the first remaining slash is cut off. Example: "Firmas/Firma"
            // becomes "Firmas", giving not(ancestor-or-self::Firmas).
            if ((inx = tmpXpathNode.indexOf('/')) >= 0) {
                tmpXpathNode = tmpXpathNode.substring(0, inx);
            }

            textNode = document.createTextNode("not(ancestor-or-self::" + tmpXpathNode + ")");
        } else {
            textNode = document.createTextNode("not(ancestor-or-self::ds:Signature)");
        }

        xpathElement.appendChild(textNode);
        return xpathElement;
    }

    @Override
    public void addCertificateInfo() throws Exception {
        // Without a signing certificate, no Ids and no key info are set at all, and the signature
        // keeps the Santuario defaults.
        if (signObj.signingCertificate != null) {
            PublicKey oPublicKey = signObj.signingCertificate.getPublicKey();

            // Besides the certificate, the public key is published as a KeyValue, built with
            // RSAKeyValue from the certificate's key.
            RSAKeyValue rsa = new RSAKeyValue(document, oPublicKey);

            // Ids carry Code; for example, with two existing signatures this signature is
            // "Signature-2" and its KeyInfo is "signingCertificate-2".
            signature.setId("Signature-" + Code);

            signature.addKeyInfo(signObj.signingCertificate);
            signature.getKeyInfo().add(rsa);
            signature.getKeyInfo().setId("signingCertificate-" + Code);

            if (addCertificate) {
                // This reference digests the KeyInfo element by its Id, so the certificate and key
                // value are bound to the signature.
                signature.addDocument("#signingCertificate-" + Code);
            }

            signature.getSignedInfo().setId("Signature-SignedInfo-" + Code);
        }
    }

    @Override
    public void sign(PrivateKey pkey) throws ESignFormatterException, ProviderException {

        try {
            signature.sign(pkey);
        } catch (XMLSignatureException e1) {
            logger.errorWithTrace("", e1);
            throw new ESignFormatterException("Error al firmar el documento", e1);
        }
    }

    public void setSigningTime() throws ESignFormatterException {
        /*
         * TODO Implementar este metodo
         */
    }

    @Override
    public String getSignedDoc() {

        ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
        // The bytes are decoded as UTF-8.
        XMLUtils.outputDOM(document, tempOutputStream);
        return new String(tempOutputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getSignedDocBytes() {

        ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
        // When forceOriginalXmlEncoding is set, output keeps the encoding declared by the input
        // document. Otherwise Santuario serializes the DOM with an XML declaration preamble (the
        // true argument).
        if (signObj != null && signObj.isForceOriginalXmlEncoding()) {
            writeDomToStream(document, tempOutputStream);
        } else {
            XMLUtils.outputDOM(document, tempOutputStream, true);
        }
        return tempOutputStream.toByteArray();
    }

    @Override
    public void getSignedDoc(File destination) throws FileNotFoundException, IOException {
        // Writes canonical XML with comments. The finally block closes the file even when
        // serialization throws.
        FileOutputStream tempOutputStream = new FileOutputStream(destination);
        try {
            XMLUtils.outputDOMc14nWithComments(document, tempOutputStream);
        } finally {
            tempOutputStream.close();
        }
    }

    /**
     * Regresa el contenido del documento que es firmado, el xml traducido tal y como sera firmado
     *
     * @param index el indice del documento
     * @return el contenido con las traducciones como sera firmado
     */
    public byte[] getDocumentBeforeSigned(int index) {

        XMLSignatureInput xmlSI = null;
        byte[] _sigBytes = null;
        try {
            // The reference is matched by the Id built in buildDataToBeSigned. Detached,
            // certificate and image references have other Ids or none, so they are never returned.
            for (int i = 0; i < signature.getSignedInfo().getLength(); i++) {

                if (signObj.isEnveloped() && ("refSignerDocument-Signature-" + Code + "-" + index).equals(signature.getSignedInfo().item(i).getId())) {
                    // Santuario dereferences the reference and applies its transforms, giving the
                    // exact bytes that are digested.
                    xmlSI = signature.getSignedInfo().getReferencedContentAfterTransformsItem(i);
                    break;
                } else {
                    if (("refSignerDocument-Signature-" + Code + "-" + index).equals(signature.getSignedInfo().item(i).getId())) {
                        xmlSI = signature.getSignedInfo().getReferencedContentAfterTransformsItem(i);
                        break;
                    }
                }
            }

            if (xmlSI != null) {
                // Stays null when no reference carries the requested index, and also on any error
                // caught below.
                _sigBytes = xmlSI.getBytes();
            }

        } catch (Exception e) {
            logger.errorWithTrace("", e);
            _sigBytes = null;
        }

        return _sigBytes;
    }

    @Override
    public void setExternalSignature(byte[] signedDocument) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] getSignatureValue() throws ESignFormatterException {
        byte[] result = null;
        try {
            // Reports a missing signature as the same error as a failed read, after the catch
            // below logs it.
            if (signature == null) {
                throw new ESignFormatterException("No se ha firmado todav\u00ef\u00bf\u00bda el documento");
            }
            result = signature.getSignatureValue();
        } catch (Exception e) {
            logger.warnWithTrace("No se ha devuelto un valor para la firma.", e);
            throw new ESignFormatterException("No se ha firmado todav\u00ef\u00bf\u00bda el documento", e);
        }

        return result;
    }

    @Override
    public byte[] getHashSignedInfo(Key keyPublic) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setSignatureID() {
    }

    /**
     * The number of ds:Signature elements found when the host document was parsed, or 0 when not
     * enveloped or when counting failed. Field initializers run before the constructor body, so
     * the count set there is not reset to 0.
     */
    private int Code = 0;

    /**
     * Obtiene un elemento con el xpath determinado. Si no existe lo crea y lo adiciona. Si se ordena, lo sigue creando
     * (lo que puede ser util para crear contadores de algun tipo como recibos, etc). Los nodos intermedios deben
     * existir para crear o ubicar el final)
     *
     * @param parentNode
     * @param xpath
     * @param namespaceName
     * @param ordered
     * @return el elemento encontrado o creado
     */
    private Element getOrCreateElement(Element parentNode, String xpath, String namespaceName, boolean ordered) {
        NodeList list = null;
        Element elemento = null;

        if (!ordered) {
            // Searches all descendants by namespace and by the name returned from
            // StringToolbox.substringFromFirst, not only direct children. The list stays null when
            // ordered, which the short-circuit below relies on.
            list = parentNode.getElementsByTagNameNS(namespaceName, StringToolbox.substringFromFirst(xpath, ":"));
        }

        // ordered always creates and appends a new element under the qualified name given.
        // Otherwise the first match in document order is reused, and one is created only if none
        // exists.
        if (ordered || list.getLength() == 0) {
            elemento = document.createElementNS(namespaceName, xpath);
            parentNode.appendChild(elemento);
        } else {
            elemento = (Element) list.item(0);
        }

        return elemento;
    }

    /**
     * Cuenta la cantidad de firmas enveloped que existen
     *
     */
    private void countEnvelopedSignatures() {

        NodeList nl = null;
        try {
            /*
             * Elemento de contexto que declara el prefijo ds para que el XPath
             * resuelva el namespace de las firmas
             */
            Element nscont = document.createElementNS(null, "nsctx");
            nscont.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

            CachedXPathAPI cachedXPathAPI = new CachedXPathAPI();
            // Counts signatures at any depth, including ones nested inside other signed elements.
            nl = cachedXPathAPI.selectNodeList(document, "//ds:Signature", nscont);

            // Example: a document that already holds two signatures sets Code to 2, so the new Ids
            // end in "-2".
            Code = nl.getLength();
        } catch (Exception ex) {
            // Failure is logged only at debug level and leaves Code at 0.
            logger.debug("[getEnvelopedSignatures]" + "Error recuperando firmas enveloped.", ex);
        }
    }

    /**
     * Escribe el documento como XML en el stream conservando la codificacion original del documento.
     *
     * @param doc
     * @param output
     */
    protected void writeDomToStream(Document doc, OutputStream output) {

        try {
            // An identity transform with no stylesheet writes the DOM as it is.
            final TransformerFactory tFactory = TransformerFactory.newInstance();
            final Transformer transformer = tFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // The encoding from the input's XML declaration is used when present. Otherwise the
            // transformer's default for the xml method applies.
            if (doc.getXmlEncoding() != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, doc.getXmlEncoding());
            }
            transformer.transform(new DOMSource(doc), new StreamResult(output));

        } catch (final Exception e) {
            // Errors are logged and not rethrown, so the caller gets whatever was written to the
            // stream.
            logger.errorWithTrace("[writeDomToStream] Error al escribir xml en stream", e);
        }
    }

    @Override
    public void setExternalSignature(byte[] signature, String signAlg, boolean isLongTerm,
                                     String tsaUserName, String tsaPassword, String tsaURL)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void setExternalSignature(byte[] signature, String signAlg, boolean isLongTerm,
                                     String tsaUserName, String tsaPassword, String tsaURL, 
                                     byte[] cadesTimestamp, String cadesTimestampUrl,
                                     String algoritmoDigestionSignedInfo)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public void setExternalSignature(byte[] signature, String signAlg, 
                                     String algoritmoDigestionSignedInfo, 
                                     boolean isLongTerm,
                                     String tsaUserName, String tsaPassword, String tsaURL,                                      
                                     byte[] cadesTimestamp, String cadesTimestampUrl,
                                     String cadesTimestampUsername,
                                     X509Certificate nonCaCert,
                                     List refCertsRespDer, List refCrlsRespDer, 
                                     int xadesOrCades)
            throws ESignFormatterException{
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public void setExternalSignature(byte[] signature, String signatureMethodUri, boolean isLongTerm, 
                                     String tsaUserName, String tsaPassword, String tsaURL, 
                                     byte[] ocspResponse, 
                                     String cadesTimestampUrl, String crlUrl, boolean isOCSP) 
                                     throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] signature, String signAlg, 
                                     String algoritmoDigestionSignedInfo, 
                                     boolean isLongTerm,
                                     String tsaUserName, String tsaPassword, String tsaURL,                                      
                                     byte[] cadesTimestamp, String cadesTimestampUrl,
                                     String cadesTimestampUsername,
                                     boolean useOCSP,
                                     X509Certificate nonCaCert,
                                     List refCertsRespDer, List refCrlsRespDer, 
                                     int xadesOrCades)
            throws ESignFormatterException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] signature, String signAlg,
            String algoritmoDigestionSignedInfo,
            boolean isLongTerm,
            String tsaUserName, String tsaPassword, String tsaURL,
            byte[] cadesTimestamp, String cadesTimestampUrl,
            String cadesTimestampUsername,
            boolean useOCSP,
            X509Certificate nonCaCert,
            List refCertsRespDer, List refCrlsRespDer,
            int xadesOrCades,
            boolean crlEmbedded)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
