/*
 * Builds a XAdES signature document by streaming XML elements through a StaxXmlEditor, while
 * writing the same SignedInfo, KeyInfo and Reference elements a second time as events into
 * canonical writers, so that their canonical bytes can be digested or signed. A constructor sets
 * the option flags and calls initializeDocument, which picks a SignatureEngine from the XAdES
 * version string. validate then writes Signature, SignedInfo, SignatureValue, KeyInfo and Object
 * in that order. The text fragments and canonical forms produced along the way are kept in the
 * shared references map under fixed ids such as "signingCertificate-0" and "Signature-SignedInfo".
 * setPrivateKey later reads the canonical SignedInfo from that map, signs it with SHA256withRSA
 * and passes the signature to DocumentSigner.signDocument, so validate has to run before it.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.mail.QueryUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.xades.base.StaxXmlEditor;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.canonical.CanonicalWriter;
import com.valnomex.esigna.crypto.signature.canonical.XmlWriterFactory;
import com.valnomex.esigna.crypto.signature.xades2.DigestValue;
import com.valnomex.esigna.crypto.signature.xmldsig.Transform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.rmi.server.UID;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Formateador de firmas XAdES que construye el documento de firma mediante
 * escritura StAX.
 */
public class XadesFormatterStax extends AbstractSigner {

    private static final EsignaLogger logger = EsignaLogger.getLogger2(XadesFormatterStax.class.getName());

    // Default namespaces
    private String dsNamespace = "http://www.w3.org/2000/09/xmldsig#";
    /**
     * Replaced in initializeDocument by the namespace QueryUtils returns for xadesVersion, before
     * any element is written. It is then declared as the "etsi" prefix on Signature, SignedInfo
     * and KeyInfo.
     */
    private String etsiNamespace = "http://uri.etsi.org/01903/v1.3.2#";
    /**
     * Becomes the Type attribute of the Reference to the signed properties. initializeDocument
     * switches it to the v1.2.2 form when the version is "Xadesv122".
     */
    private String signedPropertiesNamespace = "http://uri.etsi.org/01903#SignedProperties";

    /**
     * Suffix for every generated Id, such as "signingCertificate-0", "signedProperties-0" and
     * "signatureValue-0". Because it is static, all instances produce the same Ids.
     */
    private static String idSuffix = "0";
    /**
     * Version key that initializeDocument uses to choose both the engine and the namespaces. Any
     * value other than "Xadesv122" follows the v1.3.2 path.
     */
    private String xadesVersion = "Xadesv132";
    private int counter = 0;

    /**
     * Engine that builds the signed properties in addReference and applies subformats in
     * signWithOptions. It is created in initializeDocument.
     */
    private SignatureEngine formatter = null;
    /**
     * Output document. validate writes to it, and finalizeSignature closes it at the end of every
     * validate call.
     */
    private StaxXmlEditor writer = null;
    /**
     * Text fragments and canonical forms keyed by id. Its keys are "signingCertificate-0" (KeyInfo
     * text), "Signature-SignedInfo" (canonical SignedInfo), "signedProperties" (signed properties
     * text) and one key per embedded object (temporary file path). The output and signing steps
     * read these entries back.
     */
    private Map<String, DigestValue> references = null;
    /**
     * Canonical writer that every add* helper writes into. It is non-null only while
     * getSignedInfoNode runs, so those helpers depend on being called from there.
     */
    private CanonicalWriter canonWriter = null;
    /**
     * Receives the canonical bytes of SignedInfo during getSignedInfoNode and is cleared in its
     * finally block.
     */
    private ByteArrayOutputStream signedInfoStream = null;
    /**
     * Raw signature produced by setPrivateKey and returned by getSignedContent. It is null until
     * setPrivateKey succeeds.
     */
    private byte[] signatureBytes = null;
    /**
     * Index of the signature object currently being processed. addReference sets it so that
     * createObjectReference can read that object's precomputed digest without receiving it as a
     * parameter.
     */
    private int currentObjectIndex = 0;

    /**
     * When false, addReference passes null policy hash info to the engine.
     */
    private boolean withCertificates = true;
    /**
     * When false, addReference clears the signing date on the options before the signed properties
     * are built.
     */
    private boolean includeSigningTime = true;
    /**
     * When true, SignedInfo gets a Reference to the KeyInfo element.
     */
    private boolean includeCertRef = true;
    /**
     * initializeDocument refuses to run while this is true.
     */
    private boolean enveloped = false;

    /**
     * Constructor con opciones completas
     *
     * @param options
     */
    public XadesFormatterStax(DocumentSigner options)
            throws Exception {

        // Any failure during setup aborts construction. Checked exceptions are rethrown inside a
        // plain Exception; other throwables are logged and wrapped in EsignFormatterException.
        try {
            this.options = options;
            this.fileName = getDestinationPath();

            // The flags come from differently named options: revocation checking controls the
            // policy hash info, and the add-policy flag controls whether the signing time is kept.
            withCertificates = options.isCheckRevocation();
            includeCertRef = options.isIncludeCertRef();
            includeSigningTime = options.isAddPolicyFlag();
            // The commitment version is used as the XAdES version key, so it decides which engine
            // initializeDocument creates.
            xadesVersion = options.getCommitmentVersion();

            // A DocumentSigner whose hasPolicy() returns true makes initializeDocument throw, so
            // such options cannot be used to construct this formatter.
            enveloped = options.hasPolicy();

            // The editor is opened in mode 2 here and in mode 1 by the file-name constructor.
            // StaxXmlEditor decides what each mode means.
            initializeDocument(2);
        } catch (Exception d1) {
            throw new Exception("", d1);
        } catch (final Throwable e1) {
            logger.error("Error en XadesFormatterStax", e1);
            throw new EsignFormatterException("Error en XadesFormatterStax", new Exception(e1));
        }
    }

    /**
     *
     * @param fileName
     * @param xadesVersion
     * @param incluirTS
     */
    public XadesFormatterStax(String fileName, String xadesVersion, boolean incluirTS)
            throws Exception {

        try {
            // This constructor sets no option flags, so withCertificates, includeSigningTime and
            // includeCertRef keep their true defaults and enveloped stays false.
            this.fileName = fileName;
            this.xadesVersion = xadesVersion;

            initializeDocument(1);

            // Must come after initializeDocument, because formatter is null until that method
            // creates it.
            formatter.setIncludeTimestamp(incluirTS);
        } catch (Exception d1) {
            throw new Exception("", d1);
        } catch (final Throwable e1) {
            logger.error("Error en XadesFormatterStax", e1);
            throw new EsignFormatterException("Error en XadesFormatterStax", e1);
        }
    }

    /**
     * Inicializa el editor del documento y el motor de firma según la versión
     * XAdES.
     *
     * @param mode
     * @throws EsignFormatterException
     */
    private void initializeDocument(int mode) throws EsignFormatterException {

        StaxXmlEditor staxEditor = null;

        try {
            // Checked before any editor is created, so a rejected configuration leaves writer and
            // formatter unset.
            if (enveloped) {
                throw new CryptoException(
                        "[XadesFormatterStax] No se puede inicializar el documento"
                        + " para la firma enveloped utilizando XadesFormatterStax");
            }

            // The namespace is resolved before the editor exists, so every element written later
            // declares the version-specific ETSI namespace.
            etsiNamespace = QueryUtils.getXadesNamespace(xadesVersion);
            staxEditor = new StaxXmlEditor(fileName, mode);
            this.writer = staxEditor;

            // Only "Xadesv122" selects XadesToolboxStax and the v1.2.2 SignedProperties type.
            // "Xadesv132", any other string and null all get XadesToolbox. Every engine is given
            // the inclusive C14N URI.
            if (this.xadesVersion != null && this.xadesVersion.equals("Xadesv122")) {
                formatter = new XadesToolboxStax((StaxXmlEditor) writer, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                signedPropertiesNamespace = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
            } else if (this.xadesVersion != null && this.xadesVersion.equals("Xadesv132")) {
                formatter = new XadesToolbox(staxEditor, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                signedPropertiesNamespace = "http://uri.etsi.org/01903#SignedProperties";
            } else {
                formatter = new XadesToolbox(staxEditor, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                signedPropertiesNamespace = "http://uri.etsi.org/01903#SignedProperties";
            }

            // Each initialization starts with an empty map, so ids from an earlier document are
            // never reused.
            references = new HashMap<String, DigestValue>();

            // The Bouncy Castle provider is registered before any digest or signature is computed.
            CryptoUtils.registerBCProvider();

        } catch (final Exception e1) {
            logger.error("Error en initializeDocument", e1);
            throw new EsignFormatterException("Error en initializeDocument", e1);
        } catch (final Throwable b1) {
            logger.error("Error en initializeDocument", b1);
            throw new EsignFormatterException("Error en initializeDocument", new Exception(b1));
        }
    }

    /**
     * Escribe el nodo Signature completo y cierra el documento.
     */
    @Override
    public final void validate() throws EsignFormatterException, CryptoException {
        boolean withCerts;
        boolean signingTime;
        boolean certRef;
        boolean signingTimeArg;
        boolean withCertsArg;
        XadesFormatterStax self;

        String[][] namespaces2 = null;
        String[][] attributes2 = null;
        final boolean insertWhitespace2 = false;
        final boolean includeDeclaration = false;
        final boolean pretty = false;
        final boolean omitMissingNamespaceDeclarations2 = false;
        final String c14nMethod2 = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

        try {
            // The flags are copied into locals before writing starts. getSignedInfoNode receives
            // them in the order (certRef, signingTime, withCerts).
            withCerts = withCertificates;
            signingTime = includeSigningTime;
            certRef = includeCertRef;

            signingTimeArg = signingTime;
            withCertsArg = withCerts;

            self = this;

            try {
                /*
                 * <Signature>
                 */
                namespaces2 = new String[2][XmlStreamUtils.NS_FIELD_COUNT];
                namespaces2[0][0] = "ds";
                namespaces2[0][1] = self.dsNamespace;
                namespaces2[1][0] = "etsi";
                namespaces2[1][1] = self.etsiNamespace;

                // Position 1 holds the attribute name and position 4 its value. The Id "Signature"
                // matches the "#Signature" target that addReference passes to the engine.
                attributes2 = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes2[0][0] = "";
                attributes2[0][1] = "Id";
                attributes2[0][4] = "Signature";

                // Opens Signature without an XML declaration or pretty printing, so the bytes in
                // the document stay exactly as they were canonicalized.
                self.writer.addStartElement("ds", "Signature", namespaces2, attributes2,
                        insertWhitespace2, includeDeclaration,
                        pretty, omitMissingNamespaceDeclarations2, c14nMethod2,
                        false);

                /*
                 * <SignedInfo>
                 */
                final String signedInfo = self.getSignedInfoNode(certRef,
                        signingTimeArg, withCertsArg);
                // getSignedInfoNode fills references as it runs, so it must come before addKeyInfo
                // and addObject. Those methods write the KeyInfo and signed-properties fragments
                // stored there, in the order required inside Signature.
                self.writer.write(signedInfo);

                /*
                 * <SignatureValue>
                 */
                self.addSignatureValue();

                /*
                 * <KeyInfo>
                 */
                self.addKeyInfo();

                /*
                 * <Object>
                 */
                self.addObject();

                /*
                 * </Signature>
                 */
                self.writer.addEndElement("ds", "Signature",
                        insertWhitespace2, omitMissingNamespaceDeclarations2);
            } catch (final CryptoException d1) {
                // Crypto failures keep their type and only get an extra empty-message wrapper.
                // Other failures are logged and converted to EsignFormatterException.
                throw new CryptoException("", d1);
            } catch (final Exception e1) {
                logger.error("Error en createSignature", e1);
                throw new EsignFormatterException("Error en createSignature", e1);
            } finally {
                // Runs on success and on failure, so the writer is closed after every validate
                // call and cannot be written to again.
                self.finalizeSignature();
            }

        } catch (final CryptoException d1) {
            throw new CryptoException("", d1);
        } catch (final Exception e1) {
            logger.error("Error en buildDataToBeSigned", e1);
            throw new EsignFormatterException("Error en buildDataToBeSigned", e1);
        }
    }

    /**
     * Finalizamos la creación de la firma.
     *
     * @throws EsignFormatterException
     */
    public final void finalizeSignature() throws EsignFormatterException {
        try {
            // Closing the writer ends the document. The canonical state is then dropped so that no
            // later call can append to a finished SignedInfo.
            writer.closeWriter();
            canonWriter = null;
            signedInfoStream = null;
        } catch (final Exception e1) {
            logger.error("Error en finalizeSignature", e1);
            throw new EsignFormatterException("Error en finalizeSignature", e1);
        }
    }

    /**
     * Construye el nodo <SignedInfo> y guarda su forma canónica en las
     * referencias.
     */
    private String getSignedInfoNode(boolean ref, boolean signTime, boolean withCert)
            throws EsignFormatterException, CryptoException {

        StringBuffer xmlBuffer = null;
        String[][] namespaces2 = null;
        String[][] attributes2 = null;

        try {
            // A fresh byte buffer collects the canonical SignedInfo. It is digested for no other
            // purpose than to be signed in setPrivateKey.
            signedInfoStream = new ByteArrayOutputStream();

            xmlBuffer = new StringBuffer();

            namespaces2 = new String[2][XmlStreamUtils.NS_FIELD_COUNT];
            // Both namespaces go into the canonical root event, because inclusive canonicalization
            // of a subtree carries the declarations in scope from the Signature ancestor.
            namespaces2[0] = XmlStreamUtils.createNamespace("ds", dsNamespace);
            namespaces2[1] = XmlStreamUtils.createNamespace("etsi", etsiNamespace);
            final String[][] namespaces3 = namespaces2;

            attributes2 = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
            attributes2[0] = XmlStreamUtils.createAttribute(null, "Id", null, null,
                    "Signature-SignedInfo");
            final String[][] attributes3 = attributes2;

            // The writer uses the same C14N method that addCanonicalizationMethod declares, so the
            // signed bytes match what a verifier recomputes.
            canonWriter = XmlWriterFactory.createCanonicalWriter(
                    "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                    signedInfoStream);
            // Propagation is enabled only for the root SignedInfo event. The text form (null
            // namespaces) relies on Signature for its declarations, while the canonical form must
            // carry them itself.
            canonWriter.propagateNamespaces = true;
            canonWriter.outputEnabled = true;
            canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(dsNamespace, "SignedInfo", "ds"),
                    namespaces3, attributes3, null, null);
            xmlBuffer.append(XmlStreamUtils.startTag("ds", "SignedInfo",
                    null, attributes3, null));

            // Turned off once the root is written, so child elements do not repeat the ds and etsi
            // declarations in the canonical output.
            canonWriter.propagateNamespaces = false;

            // The order of these three calls is the element order inside SignedInfo. Each helper
            // writes both the canonical events and the text it returns.
            xmlBuffer.append(addCanonicalizationMethod());

            xmlBuffer.append(addSignatureMethod());

            xmlBuffer.append(addReference(ref, signTime, withCert));

            // Closes SignedInfo in the canonical stream before its bytes are read out, so the
            // stored form is a complete element.
            canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(dsNamespace, "SignedInfo", "ds"),
                    null, null, null, null);
            xmlBuffer.append(XmlStreamUtils.endTag("ds", "SignedInfo", (StringBuilder) null));

            // The canonical bytes are stored as a UTF-8 string under "Signature-SignedInfo".
            // getSignedInfoHash encodes them back to UTF-8 when the signature is computed.
            references.put("Signature-SignedInfo", new DigestValue(new String(
                    signedInfoStream.toByteArray(),
                    XmlStreamUtils.utf8Encoding), true));

            // Only the text form is returned. validate writes this text to the document, and the
            // canonical form stays in references.
            return xmlBuffer.toString();

        } catch (final CryptoException d1) {
            throw new CryptoException("", d1);
        } catch (final Exception e1) {
            logger.error("Error en getSignedInfoNode", e1);
            throw new EsignFormatterException("Error en getSignedInfoNode", e1);
        } finally {
            // Clearing the shared canonical writer here means the add* helpers throw a
            // NullPointerException if they are called outside getSignedInfoNode.
            canonWriter = null;
            signedInfoStream = null;
        }
    }

    /**
     * Añade el método de canonicalización.
     *
     * @return
     * @throws EsignFormatterException
     */
    private String addCanonicalizationMethod() throws EsignFormatterException {
        String[][] attributes = null;
        StringBuffer xmlBuffer = null;

        try {
            xmlBuffer = new StringBuffer();

            attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
            // Declares inclusive C14N without comments, the same algorithm used for canonWriter
            // and getKeyInfoNode.
            attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm", null, null,
                    "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
            // CanonicalizationMethod is written as an empty element, with a start and end event in
            // the canonical stream and a start and end tag in the text.
            canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(dsNamespace, "CanonicalizationMethod", "ds"),
                    null, attributes, null, null);
            xmlBuffer.append(XmlStreamUtils.startTag("ds", "CanonicalizationMethod",
                    null, attributes, null));

            canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(dsNamespace, "CanonicalizationMethod", "ds"),
                    null, null, null, null);
            xmlBuffer.append(XmlStreamUtils.endTag("ds", "CanonicalizationMethod", (StringBuilder) null));

        } catch (final Exception e1) {
            logger.error("Error en addCanonicalizationMethod", e1);
            throw new EsignFormatterException("Error en addCanonicalizationMethod", e1);
        }
        return xmlBuffer.toString();
    }

    /**
     * Añade el método de firma.
     *
     * @return
     * @throws EsignFormatterException
     */
    private String addSignatureMethod() throws EsignFormatterException {
        String[][] attributes = null;
        StringBuffer xmlBuffer = null;

        try {
            xmlBuffer = new StringBuffer();

            attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
            // Declares RSA with SHA-256, matching the SHA256withRSA algorithm that setPrivateKey
            // uses to produce the signature.
            attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm", null, null,
                    "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
            canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(dsNamespace, "SignatureMethod", "ds"),
                    null, attributes, null, null);
            xmlBuffer.append(XmlStreamUtils.startTag("ds", "SignatureMethod",
                    null, attributes, null));

            canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(dsNamespace, "SignatureMethod", "ds"),
                    null, null, null, null);
            xmlBuffer.append(XmlStreamUtils.endTag("ds", "SignatureMethod", (StringBuilder) null));

        } catch (final Exception e1) {
            logger.error("Error en addSignatureMethod", e1);
            throw new EsignFormatterException("Error en addSignatureMethod", e1);
        }
        return xmlBuffer.toString();
    }

    /**
     * Añade las referencias: certificado de firma, objetos firmados y
     * propiedades firmadas.
     *
     * @return
     * @throws EsignFormatterException
     */
    private String addReference(boolean ref, boolean signTime, boolean withCert)
            throws EsignFormatterException, CryptoException {
        String type = null;
        String id = null;
        String localId = null;
        String xmlDocument = null;
        Transform[] transformsArray = null;
        String digCertValue = null;
        String digSignPropsValue = null;
        StreamUtils streamUtils = null;
        byte[] resultingBytes = null;
        byte[] signedProps = null;

        try {
            streamUtils = new StreamUtils();

            // Buffer to build document.
            final StringBuffer xmlBuffer = new StringBuffer();

            // Points at the KeyInfo Id that getKeyInfoNode assigns, so with suffix "0" it becomes
            // "#signingCertificate-0".
            String certRef = "#" + ("signingCertificate" + "-"
                    + XadesFormatterStax.idSuffix);
            // El nodo KeyInfo se genera siempre; su referencia solo si se pide.
            final byte[] keyInfoDigestData = getKeyInfoNode(options.signingCertificate);

            // With ref true, the canonical KeyInfo bytes are digested with SHA-1, matching the
            // xmldsig#sha1 DigestMethod declared on this Reference. The encoding is done by
            // StreamUtils.encodeBytes.
            if (ref) {
                final byte[] docDigest = CryptoUtils.computeDigest(
                        keyInfoDigestData,
                        "SHA-1");

                digCertValue = new String(streamUtils.encodeBytes(docDigest));

                // The certificate Reference carries only a URI attribute, with no Id, no Type and
                // no transforms.
                xmlDocument = addReferenceTypeElement(null,
                        null, certRef,
                        "http://www.w3.org/2000/09/xmldsig#sha1",
                        digCertValue, null);
                xmlBuffer.append(xmlDocument);
            }

            /*
             * Añadimos las <Reference> para cada objeto firmado.
             */
            options.setVisualFieldMap((Map) new HashMap(
                    options.getSignatureObjects().length));
            // One policy hash entry per signature object, filled at the end of each loop pass.
            PolicyHashInfo[] policyInfos = new PolicyHashInfo[options.getSignatureObjects().length];
            for (int i = 0; i < options.getSignatureObjects().length; i++) {

                // Objects with an XSLT transform abort the whole signature before any reference is
                // built for them.
                if (options.getSignatureObjects()[i].getXsltTransform() != null) {
                    throw new CryptoException(
                            "No soportadas transformaciones xslt.");
                }

                // Embedded objects are copied to a temporary file and referenced inside the
                // document by "#" plus their Object Id. URI-based objects are handled in the else
                // branch.
                if (!options.getSignatureObjects()[i].isUriBased()) {
                    String rName = options.getSignatureObjects()[i]
                            .getReferenceName();

                    String rPrefix = options.getSignatureObjects()[i].getReferencePrefix();

                    // The Object Id is the reference name plus "-" plus the index, or
                    // "signerDocument-" plus the index when no name is set. For example, name
                    // "invoice" at index 2 gives "invoice-2", and no name at index 0 gives
                    // "signerDocument-0".
                    String subPath = rName != null && !rName.equals("") ? rName + "-" + String.valueOf(i) : "signerDocument" + "-" + String.valueOf(i);
                    // Without a prefix, a UID with its colons removed is combined with the current
                    // milliseconds and "-", which keeps the temporary file names of separate calls
                    // apart.
                    rPrefix = rPrefix != null && !rPrefix.equals("") ? rPrefix : new UID().toString().replaceAll(":", "") + String.valueOf(System.currentTimeMillis()) + "-";

                    // Must be set before createObjectReference, which looks up the object's
                    // precomputed digest through this index.
                    currentObjectIndex = i;
                    // The result holds the temporary file path at index 0 and the digest at index
                    // 1. The digest is null when the object has neither a digest nor content.
                    final String[] pathDo = createObjectReference(rPrefix + subPath,
                            options.getSignatureObjects()[i].getContent());

                    // The temporary path is stored with flag false. Unlike the other entries, this
                    // one is not an XML fragment.
                    references.put(subPath, new DigestValue(pathDo[0], false));

                    // The certificate map records Object Id → temporary path. cleanupIfForced
                    // deletes every file named in it, and setPrivateKey passes it to
                    // DocumentSigner.signDocument.
                    options.getCertificateMap().put(subPath, pathDo[0]);

                    digSignPropsValue = pathDo[1];

                    // Embedded objects declare two transforms in order: an XPath selecting
                    // self::text(), then inclusive C14N.
                    transformsArray = new Transform[2];
                    transformsArray[0] = new Transform();
                    transformsArray[0].algorithm = "http://www.w3.org/TR/1999/REC-xpath-19991116";
                    transformsArray[0].addXpath("self::text()");

                    transformsArray[1] = new Transform();
                    transformsArray[1].algorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

                    // A null type makes addReferenceTypeElement emit only Id and URI for this
                    // Reference.
                    type = null;

                    // Both branches set localId, so the policy code after the if/else always sees
                    // the id of the current object.
                    localId = "refSignerDocument" + "-" + i;

                    // "#" plus subPath matches the Id that addObject computes for the same object,
                    // so the Reference points at that Object element.
                    xmlDocument = addReferenceTypeElement(localId,
                            type, "#" + subPath,
                            "http://www.w3.org/2001/04/xmlenc#sha256", digSignPropsValue,
                            transformsArray);
                    xmlBuffer.append(xmlDocument);
                } //URI based references
                else {
                    String rName = options.getSignatureObjects()[i]
                            .getReferenceName();

                    String rPrefix = options.getSignatureObjects()[i].getReferencePrefix();

                    String subPath = rName != null && !rName.equals("") ? rName + "-" + String.valueOf(i) : "signerDocument" + "-" + String.valueOf(i);

                    // Starts empty. It stays empty when the object has neither a URI nor a file
                    // path, and resolution is then left to UriResolver.canResolve.
                    String uris = "";

                    URI refURI = null;
                    URI baseURI = null;

                    // A relative URI with a base is resolved against the base, loses its fragment
                    // and is percent-decoded as UTF-8. A relative URI without a base and any
                    // absolute URI are used unchanged. For example, base "file:/d/" and
                    // "a%20b.xml#p" become "file:/d/a b.xml".
                    if ((refURI = options.getSignatureObjects()[i].getUri()) != null) {
                        if (!refURI.isAbsolute()) {
                            if ((baseURI = options.getSignatureObjects()[i].getBaseUri()) != null) {
                                // URI relativa resuelta contra la URI base
                                final org.apache.xml.utils.URI url = new org.apache.xml.utils.URI(
                                        new org.apache.xml.utils.URI(
                                                baseURI.toASCIIString()),
                                        refURI.toASCIIString());
                                final org.apache.xml.utils.URI workURI = new org.apache.xml.utils.URI(
                                        url);
                                workURI.setFragment(null);
                                uris = URLDecoder.decode(workURI.toString(),
                                        "UTF-8");
                            } else {
                                //URI relativa es devuelta tal cual.
                                uris = refURI.toASCIIString();
                            }
                        } else {//Ya es absoluta
                            uris = refURI.toASCIIString();
                            // For an absolute URI whose scheme contains the file scheme, the
                            // Reference URI becomes just the file name. For example,
                            // "file:/data/a.xml" is read from its full location but referenced as
                            // "a.xml".
                            if (refURI.getScheme() != null
                                    && refURI.getScheme().contains(UriResolver.fileScheme)) {
                                String fileName = new File(refURI.toASCIIString()).getName();
                                refURI = new URI(fileName);
                            }
                        }
                    } //sin uri: se usa la ruta del fichero
                    else if (options.getSignatureObjects()[i].getFilePath() != null
                            && !options.getSignatureObjects()[i].getFilePath()
                            .equals("")) {
                        File f = new File(options.getSignatureObjects()[i].getFilePath());
                        uris = f.toURI().toASCIIString();
                        refURI = UriResolver.toUri(f.getName());
                    }

                    //uri resoluble
                    if (UriResolver.canResolve(uris)) {
                        final byte[] docDigestO = CryptoUtils.computeDigest(
                                UriResolver.getStream(uris),
                                "SHA-256");

                        digSignPropsValue = new String(streamUtils.encodeBytes(docDigestO));

                        //no transforms for now.
                        transformsArray = null;

                        type = null;

                        localId = "refSignerDocument" + "-" + i;

                        xmlDocument = addReferenceTypeElement(localId,
                                type,
                                refURI.toASCIIString(), // insert original URI
                                "http://www.w3.org/2001/04/xmlenc#sha256",
                                digSignPropsValue,
                                transformsArray);

                        xmlBuffer.append(xmlDocument);
                    } else {
                        // An unresolvable location stops the signature and names the URI in the
                        // message.
                        throw new CryptoException(
                                "No se puede resolver la uri: " + uris);
                    }
                }

                // Supplied policy hash info is reused, but its uri is overwritten to point at this
                // object's Reference. Otherwise an entry is built from the commitment version, the
                // object's policy digest, its description and its MIME type.
                if (options.getSignatureObjects()[i].getPolicyHashInfo() != null) {
                    policyInfos[i] = options.getSignatureObjects()[i].getPolicyHashInfo();
                    policyInfos[i].uri = "#" + localId;
                } else {
                    policyInfos[i] = new PolicyHashInfo(
                            options.getCommitmentVersion());
                    policyInfos[i].digestValue = options.getSignatureObjects()[i]
                            .getPolicyDigestValue();
                    policyInfos[i].description = options.getSignatureObjects()[i]
                            .getDescription();
                    policyInfos[i].policyUri = options.getSignatureObjects()[i]
                            .getMimeType();
                    policyInfos[i].uri = "#" + localId;
                }
                // The Reference id is written back to the signature object, so callers can match
                // objects to their Reference elements.
                options.getSignatureObjects()[i].setReferenceId(localId);
            } // for

            // The withCert flag (withCertificates, taken from isCheckRevocation) decides whether
            // the engine receives any policy hash info.
            if (!withCert) {
                policyInfos = null;
            }

            // The signing date is cleared on the shared options before createSignature reads them.
            if (!signTime) {
                options.setSigningDateValue((Date) null);
            }

            /*
             * Cadena: certificado de firma seguido de los certificados
             * adicionales.
             */
            X509Certificate[] certChain = null;
            // The chain starts with the signing certificate, followed by the additional ones. Two
            // extra certificates give an array of three, and none gives a one-element array.
            // getCertificateChainURI pairs URI m with chain entry m.
            final X509Certificate[] temp = options.getSigningCertificates();
            if (temp != null && temp.length > 0) {
                final ArrayList<X509Certificate> certsList = new ArrayList<X509Certificate>(
                        temp.length + 1);
                certsList.add(options.signingCertificate);
                certsList.addAll(Arrays.asList(temp));
                certChain = new X509Certificate[certsList.size()];
                certsList.toArray(certChain);
            } else {
                certChain = new X509Certificate[1];
                certChain[0] = options.signingCertificate;
            }

            final String[] certificateChainURI = getCertificateChainURI(
                    options.getCertificateUris(),
                    options.isVerifyChain(),
                    options.isStoreChain(),
                    options.getRepositoryPath(),
                    certChain);

            // The engine builds the signed properties for the "#Signature" target. The chain URIs,
            // PDF metadata builder, role builder and policy info all go into that element.
            resultingBytes = formatter.createSignature(options,
                    "#" + "Signature", 0, certificateChainURI, options.getPdfMetadataBuilder(),
                    options.getSignatureRoleBuilder(), policyInfos,
                    false, false).getBytes();

            signedProps = resultingBytes;

            // The signed-properties digest is computed with SHA-256 over
            // formatter.getSignatureBytes(), while the text stored for output comes from the
            // result of createSignature.
            final byte[] docDigest = CryptoUtils.computeDigest(
                    formatter.getSignatureBytes(),
                    "SHA-256");

            digSignPropsValue = new String(streamUtils.encodeBytes(docDigest));

            // Stored under "signedProperties" for addObject, which writes this text inside the
            // first ds:Object. The bytes are decoded with the platform default charset.
            references.put("signedProperties", new DigestValue(new String(
                    signedProps), true));

            // The Type attribute marks this Reference as pointing at signed properties. Its value
            // depends on the XAdES version chosen in initializeDocument.
            type = signedPropertiesNamespace;

            // Points at the Id "signedProperties-0" carried by the element the engine produced.
            id = "#" + ("signedProperties" + "-"
                    + XadesFormatterStax.idSuffix);

            xmlDocument = addReferenceTypeElement(null, type, id,
                    "http://www.w3.org/2001/04/xmlenc#sha256",
                    digSignPropsValue, null);
            xmlBuffer.append(xmlDocument);

            return xmlBuffer.toString();
        } catch (final Exception e1) {
            // Any failure while building references is logged and rethrown as
            // EsignFormatterException.
            logger.error("Error en addReference", e1);
            throw new EsignFormatterException("Error en addReference", e1);
        }
    }

    /**
     * Devuelve las URIs de la cadena de certificación. Opcionalmente almacena
     * los certificados en el repositorio local y verifica que las URIs
     * existan.
     *
     * @param certificateUris
     * @param verifyChain
     * @param shouldStoreChain
     * @param repositoryPath
     * @param certs
     * @return
     */
    private static String[] getCertificateChainURI(URI[] certificateUris, boolean verifyChain,
            boolean shouldStoreChain, String repositoryPath, X509Certificate[] certs) throws Exception {
        String[] certificateChainURI = null;
        URI repositoryURI = null;
        try {
            // When repositoryPath names an existing file, its parent directory is used. Otherwise
            // the path itself is used. Only the scheme of this URI matters below.
            repositoryURI = (new File(repositoryPath).isFile() ? new File(repositoryPath)
                    .getParentFile()
                    : new File(repositoryPath)).toURI();
            // The result has one entry per input URI, in the same order. A null input URI leaves a
            // null entry and only logs a warning.
            if (certificateUris != null && certificateUris.length > 0) {
                certificateChainURI = new String[certificateUris.length];
                for (int m = 0; m < certificateUris.length; m++) {
                    if (certificateUris[m] != null) {
                        certificateChainURI[m] = certificateUris[m].toString();
                        //STORE CHAIN
                        if (shouldStoreChain && repositoryURI.getScheme() != null
                                && repositoryURI.getScheme().equals(UriResolver.fileScheme)) {
                            if (certificateUris[m].isAbsolute()) {
                                FileUtils.writeBytes(
                                        UriResolver.toLocalPath(certificateUris[m].toString()),
                                        certs[m].getEncoded());
                            } //guardar en relativa
                            else {
                                // A relative URI is placed under the parent of repositoryPath. For
                                // example, "/repo/sig.xml" with "certs/ca.cer" writes
                                // "/repo/certs/ca.cer", creating "/repo/certs" first if it is
                                // missing.
                                File f = new File(repositoryPath);
                                String localPath = f.getParent().concat(File.separator)
                                        .concat(certificateUris[m].toString());
                                File fc = new File(localPath);
                                fc.getParentFile().mkdirs(); //esto garantiza que exista la ruta implicita si la hubiera
                                FileUtils.writeBytes(localPath, certs[m].getEncoded());

                            }
                        }
                        //VERIFY CHAIN
                        if (verifyChain) {
                            if (certificateUris[m].isAbsolute()) {
                                if (!UriResolver.canResolve(certificateUris[m])) {
                                    throw new Exception(
                                            "[getCertificateChainURI] Error,"
                                            + " la uri a resolver no existe.");
                                }
                            } //verificar en relativa
                            else {
                                File f = new File(repositoryPath);
                                String localPath = f.getParent().concat(File.separator)
                                        .concat(certificateUris[m].toString());
                                if (!UriResolver.canResolve((new File(localPath)).toURI())) {
                                    throw new Exception(
                                            "[getCertificateChainURI] Error,"
                                            + " la uri a resolver no existe.");
                                }
                            }
                        }
                    }
                    else
                    {
                        logger.warn("[getCertificateChainURI] Error, "
                                + "la uri a comprobar es nula."
                                + " Comprobar a false");
                    }
                }
            } else {
                // With no URIs, verification fails outright. Without verification, the method
                // returns null.
                if (verifyChain) {
                    throw new Exception(
                            "[getCertificateChainURI] Error, URI's a comprobar nulas.");
                }
            }
        } catch (final Exception e1) {
            logger.error("[getCertificateChainURI]"
                    + " Error recuperando cadena de certificacion "
                    + e1.getMessage());
            // The original exception is rethrown after logging, so callers see its own type.
            throw e1;
        }
        return certificateChainURI;
    }

    /**
     * addReferenceTypeElement Method
     *
     * @param id
     * @param type
     * @param URI
     * @param digestMethodAlgorithm
     * @param digestValue
     * @param transformsType
     * @return
     * @throws EsignFormatterException
     */
    private String addReferenceTypeElement(String id, String type, String URI,
            String digestMethodAlgorithm, String digestValue, Transform[] transformsType) throws EsignFormatterException {
        String transform = null;
        String[][] attributes = null;
        StringBuilder xmlBuffer = null;

        try {
            xmlBuffer = new StringBuilder();

            // The attributes are chosen by which of id, type and URI are non-empty, and are always
            // written in the order Id, Type, URI. For example, null id, a type and
            // "#signedProperties-0" give Type then URI. With all three empty, attributes stays
            // null and Reference has none.
            if ((id != null && !id.equals(""))
                    && (type != null && !type.equals(""))
                    && (URI != null && !URI.equals(""))) {
                attributes = new String[3][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, id);
                attributes[1] = XmlStreamUtils.createAttribute(null, "Type", null, null, type);
                attributes[2] = XmlStreamUtils.createAttribute(null, "URI", null, null, URI);
            } else if ((id != null && !id.equals(""))
                    && (type == null || type.equals(""))
                    && (URI != null && !URI.equals(""))) {
                attributes = new String[2][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, id);
                attributes[1] = XmlStreamUtils.createAttribute(null, "URI", null, null, URI);
            } else if ((id != null && !id.equals(""))
                    && (type != null && !type.equals(""))
                    && (URI == null || URI.equals(""))) {
                attributes = new String[2][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, id);
                attributes[1] = XmlStreamUtils.createAttribute(null, "Type", null, null, type);
            } else if ((id == null || id.equals(""))
                    && (type != null && !type.equals(""))
                    && (URI != null && !URI.equals(""))) {
                attributes = new String[2][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Type", null, null, type);
                attributes[1] = XmlStreamUtils.createAttribute(null, "URI", null, null, URI);
            } else if ((id == null || id.equals(""))
                    && (type != null && !type.equals(""))
                    && (URI == null || URI.equals(""))) {
                attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Type", null, null, type);
            } else if ((id == null || id.equals(""))
                    && (type == null || type.equals(""))
                    && (URI != null && !URI.equals(""))) {
                attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, URI);
            } else if ((id != null && !id.equals(""))
                    && (type == null || type.equals(""))
                    && (URI == null || URI.equals(""))) {
                attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, id);
            }

            // Every part of the Reference is sent both as a canonical event and as appended text,
            // so the canonical SignedInfo and the written SignedInfo describe the same elements.
            canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(dsNamespace, "Reference", "ds"), null, attributes, null, null);
            xmlBuffer.append(XmlStreamUtils.startTag("ds", "Reference", null, attributes, null));

            // ds:Transforms appears only for a non-empty array. Null and empty arrays both skip
            // it.
            if (transformsType != null && transformsType.length > 0) {
                canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                        new QName(dsNamespace, "Transforms", "ds"), null, null, null, null);
                xmlBuffer.append(XmlStreamUtils.startTag("ds", "Transforms", (String[][]) null,
                        (String[][]) null, (StringBuilder) null));

                transform = addTransformTypeElement(transformsType);
                xmlBuffer.append(transform);

                canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                        new QName(dsNamespace, "Transforms", "ds"), null, null, null, null);
                xmlBuffer.append(XmlStreamUtils.endTag("ds", "Transforms", (StringBuilder) null));
            }

            // DigestMethod comes before DigestValue, and both come after any Transforms, following
            // the order inside Reference.
            xmlBuffer.append(addDigestMethodType(digestMethodAlgorithm));

            xmlBuffer.append(addDigestValue(digestValue));

            canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(dsNamespace, "Reference", "ds"), null, null, null, null);
            xmlBuffer.append(XmlStreamUtils.endTag("ds", "Reference", (StringBuilder) null));
        } catch (final Exception e1) {
            logger.error("Error en addReferenceTypeElement", e1);
            throw new EsignFormatterException("Error en addReferenceTypeElement", e1);
        }
        return xmlBuffer.toString();
    }

    /**
     * addTransformTypeElement Method
     *
     * @param transforms
     * @return
     * @throws EsignFormatterException
     */
    private String addTransformTypeElement(Transform[] transforms) throws EsignFormatterException {
        String[][] attributes = null;

        String text = null;
        StringBuffer xmlBuffer = null;

        try {
            xmlBuffer = new StringBuffer();
            for (int i = 0; i < transforms.length; i++) {
                // A missing algorithm stops the whole Transforms element. Transforms earlier in
                // the array have already been written to the canonical stream by then.
                if (transforms[i].algorithm == null
                        || transforms[i].algorithm.equals("")) {
                    throw new EsignFormatterException(
                            "Error el atributo de la transformaci\u00ef\u00bf\u00bdn no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
                }

                attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
                attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm",
                        null, null, transforms[i].algorithm);
                canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                        new QName(dsNamespace, "Transform", "ds"), null, attributes, text, null);
                xmlBuffer.append(XmlStreamUtils.startTag("ds", "Transform", null, attributes, null));

                // Each XPath expression becomes its own ds:XPath child inside the Transform.
                // Transforms with no expressions are written as empty elements.
                for (int j = 0; j < transforms[i].xpaths.size(); j++) {
                    canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, "XPath", "ds"), null, null, text, null);
                    xmlBuffer.append(XmlStreamUtils.startTag("ds", "XPath", (String[][]) null,
                            (String[][]) null, (StringBuilder) null));

                    // The canonical writer receives the raw expression, while the text form is
                    // escaped by appendEscapedText. The escaping keeps characters such as "<" in
                    // an expression from breaking the written XML.
                    text = transforms[i].getXpath(j);
                    canonWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null,
                            new QName(dsNamespace, "XPath", "ds"), null, null, text, null);
                    xmlBuffer.append(XmlStreamUtils.appendEscapedText(text, (StringBuilder) null));

                    canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, "XPath", "ds"), null, null, text, null);
                    xmlBuffer.append(XmlStreamUtils.endTag("ds", "XPath", (StringBuilder) null));
                }

                canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                        new QName(dsNamespace, "Transform", "ds"), null, null, text, null);
                xmlBuffer.append(XmlStreamUtils.endTag("ds", "Transform", (StringBuilder) null));
            }
        } catch (final Exception e1) {
            logger.error("[addTransformTypeElement]"
                    + " Error aplicando elemento TransformType.", e1);
            throw new EsignFormatterException(
                    "[addTransformTypeElement] Error aplicando elemento"
                    + " TransformType.", e1);
        }
        return xmlBuffer.toString();
    }

    /**
     * addDigestMethodType Method
     *
     * @param digestMethodAlgorithm
     * @return
     * @throws EsignFormatterException
     */
    private String addDigestMethodType(String digestMethodAlgorithm)
            throws EsignFormatterException {
        String[][] attributes = null;
        StringBuffer xmlBuffer = null;

        try {
            xmlBuffer = new StringBuffer();

            // A null or empty algorithm aborts the Reference instead of writing an attribute with
            // no value.
            if (digestMethodAlgorithm == null || digestMethodAlgorithm.equals("")) {
                throw new Exception(
                        "Error el atributo algoritmo del m\u00e9todo de resumen"
                        + " no puede ser nulo o vacio.");
            }

            attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
            attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm",
                    null, null, digestMethodAlgorithm);
            canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(dsNamespace, "DigestMethod", "ds"),
                    null, attributes, null, null);
            xmlBuffer.append(XmlStreamUtils.startTag("ds", "DigestMethod", null, attributes, null));

            canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(dsNamespace, "DigestMethod", "ds"),
                    null, attributes, null, null);
            xmlBuffer.append(XmlStreamUtils.endTag("ds", "DigestMethod", (StringBuilder) null));
        } catch (final Exception e1) {
            logger.error("[addDigestMethodType]"
                    + " Error aplicando elemento DigestMethodType.", e1);
            throw new EsignFormatterException(
                    "[addDigestMethodType] Error aplicando elemento"
                    + " DigestMethodType.", e1);
        }
        return xmlBuffer.toString();
    }

    /**
     * addDigestValue Method
     *
     * @param digestValue
     * @return
     * @throws EsignFormatterException
     */
    private String addDigestValue(String digestValue) throws EsignFormatterException {
        String text = null;
        StringBuffer xmlBuffer = null;

        try {
            xmlBuffer = new StringBuffer();

            // A null value occurs for an embedded object that has no precomputed digest and no
            // content, and it aborts SignedInfo here.
            if (digestValue == null || digestValue.equals("")) {
                throw new Exception(
                        "Error el valor del resumen no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
            }

            canonWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(dsNamespace, "DigestValue", "ds"),
                    null, null, text, null);
            xmlBuffer.append(XmlStreamUtils.startTag("ds", "DigestValue",
                    (String[][]) null, (String[][]) null, (StringBuilder) null));

            text = digestValue;
            canonWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null,
                    new QName(dsNamespace, "DigestValue", "ds"),
                    null, null, text, null);
            xmlBuffer.append(XmlStreamUtils.appendEscapedText(text, (StringBuilder) null));

            canonWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(dsNamespace, "DigestValue", "ds"),
                    null, null, text, null);
            xmlBuffer.append(XmlStreamUtils.endTag("ds", "DigestValue", (StringBuilder) null));
        } catch (final Exception e1) {
            logger.error("[addDigestValue] Error aplicando elemento DigestValue.", e1);
            throw new EsignFormatterException(
                    "[addDigestValue] Error aplicando elemento DigestValue.", e1);
        }
        return xmlBuffer.toString();
    }

    /**
     * Escribe el <SignatureValue> .
     *
     * @throws EsignFormatterException
     */
    private void addSignatureValue() throws EsignFormatterException {
        String[][] attributes = null;
        try {
            // Creates SignatureValue as an empty element with Id "signatureValue-0". The signature
            // bytes computed later in setPrivateKey are not written by this method.
            attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];

            attributes[0][0] = "";
            attributes[0][1] = "Id";
            attributes[0][4] = "signatureValue" + "-" + XadesFormatterStax.idSuffix;

            writer.addStartElement("ds", "SignatureValue", null, attributes,
                    false, false, false, false,
                    "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                    false);
            writer.addEndElement("ds", "SignatureValue", false,
                    false);

        } catch (final Exception e1) {
            logger.error("Error en addSignatureValue", e1);
            throw new EsignFormatterException("Error en addSignatureValue", e1);
        }
    }

    /**
     * Escribe el <KeyInfo> .
     *
     * @throws EsignFormatterException
     */
    private void addKeyInfo() throws EsignFormatterException {
        DigestValue info = null;
        String name = null;

        try {
            name = "signingCertificate" + "-"
                    + XadesFormatterStax.idSuffix;
            // Reads the KeyInfo text that getKeyInfoNode stored during addReference. Without a
            // signing certificate the entry is missing, and the resulting NullPointerException
            // surfaces as EsignFormatterException.
            info = references.get(name);
            writer.write(info.digest);

        } catch (final Exception e1) {
            logger.error("Error en addKeyInfo", e1);
            throw new EsignFormatterException("Error en addKeyInfo", e1);
        }
    }

    /**
     * Escribe el <Object> .
     *
     * @throws EsignFormatterException
     */
    private void addObject() throws EsignFormatterException {
        String[][] attributes = null;
        String localSigRef = null;

        try {
            // The first ds:Object wraps the signed-properties text stored by addReference, so that
            // entry must already exist.
            writer.addStartElement("ds", "Object", null, null, false, false, false,
                    false, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", false);
            DigestValue info = references.get("signedProperties");
            writer.write(info.digest);

            writer.addEndElement("ds", "Object", false, false);
            // Each embedded object gets an empty ds:Object with the base64 Encoding URI, the same
            // Id used as its Reference target, and its MIME type. URI-based objects get no Object
            // element.
            for (int i = 0; i < options.getSignatureObjects().length; i++) {
                if (!options.getSignatureObjects()[i].isUriBased()) {
                    attributes = new String[3][XmlStreamUtils.ATTR_FIELD_COUNT];

                    attributes[0][0] = "";
                    attributes[0][1] = "Encoding";
                    attributes[0][4] = "http://www.w3.org/2000/09/xmldsig#base64";

                    attributes[1][0] = "";
                    attributes[1][1] = "Id";

                    // Both branches build the name plus "-" plus the index. Without a name, the
                    // "signerDocument-" form from addReference is used, so Ids and Reference URIs
                    // line up.
                    if (options.getSignatureObject(i).getReferenceName() != null
                            && !options.getSignatureObject(i).getReferenceName().equals("")) {
                        if (options.getSignatureObject(i).getReferenceName()
                                .startsWith("digitalizedImage")) {
                            localSigRef = options.getSignatureObject(i).getReferenceName() + "-" + String.valueOf(i);
                        } else {
                            localSigRef = options.getSignatureObject(i).getReferenceName() + "-" + String.valueOf(i);
                        }
                    } else {
                        localSigRef = "signerDocument" + "-" + String.valueOf(i);
                    }

                    attributes[1][4] = localSigRef;

                    attributes[2][0] = "";
                    attributes[2][1] = "MimeType";
                    attributes[2][4] = options.getSignatureObject(i).getMimeType();

                    writer.addStartElement("ds", "Object", null, attributes,
                            false, false, false, false,
                            "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                            false);
                    writer.addEndElement("ds", "Object", false, false);
                }
            }
        } catch (final Exception e1) {
            logger.error("Error en addObject", e1);
            throw new EsignFormatterException("Error en addObject", e1);
        }
    }

    /**
     * Devuelve los bytes de la forma canónica del SignedInfo.
     *
     * @return
     */
    private byte[] getSignedInfoHash() throws EsignFormatterException {
        DigestValue value = null;
        String name = null;
        try {
            name = "Signature-SignedInfo";
            value = references.get(name);
            // Returns the canonical SignedInfo itself, encoded as UTF-8, rather than a digest of
            // it. Calling this before validate fails because the entry is missing.
            return value.digest.getBytes(XmlStreamUtils.utf8Encoding);
        } catch (final Exception e1) {
            logger.error("Error recuperando hash del Signed Info", e1);
            throw new EsignFormatterException("Error recuperando hash del Signed Info", e1);
        }
    }

    /**
     * Devuelve los datos a firmar (SignedInfo canonicalizado).
     *
     * @param key
     * @return
     * @throws EsignFormatterException
     */
    @Override
    public final byte[] signWithKey(Key key) throws EsignFormatterException {
        // The key is not used. The data to be signed is always the canonical SignedInfo built
        // during validate.
        return getSignedInfoHash();
    }

    @Override
    public final void checkCertificate() {
    }

    /**
     * No soportado en este formateador.
     */
    @Override
    public final void signWithCertificate(byte[] reference, String fileName,
            String pdfOutputName, boolean nameDocType, String keyPassword, String keystoreName,
            String reaseon, byte[] xPosition, String yPosition, String digitalField,
            X509Certificate cmFormat, List certificate, List prefix, int xmlSignature) {
        // Each of these signing entry points throws unconditionally. Signing goes through validate
        // and setPrivateKey instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No soportado en este formateador.
     */
    @Override
    public final void signContent(byte[] content, String fileName,
            boolean xadesId, String keyPassword, String keystoreName,
            String customMessage, byte[] xPosition, String yPosition,
            String digitalField, boolean cmFormat) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No soportado en este formateador.
     */
    @Override
    public final void signWithCertificateOptions(byte[] reference, String dchr,
            String fileName, boolean pdfOutputName, String nameDocType,
            String keyPassword, String keystoreName, byte[] reaseon,
            String location, String xPosition,
            boolean digitalField, X509Certificate cmFormat,
            List signatureCertificates, List certificateChainUri, int timeStampMode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Lee el contenido del fichero del repositorio.
     *
     * @return
     */
    @Override
    public final byte[] getXmlBytes() {
        byte[] bytes = null;
        try {
            // Reads the whole file at the repository path. A read failure is logged and returns
            // null instead of throwing.
            bytes = BinaryUtil.readFileBytes(new File(options.getRepositoryPath()));
        } catch (final Exception e1) {
            logger.error2("", e1);
        }

        return bytes;
    }

    /**
     * getSignedContent Method
     *
     * @return
     */
    @Override
    public final byte[] getSignedContent() {
        // Returns null until setPrivateKey has produced a signature.
        return this.signatureBytes;
    }

    /**
     * Aplica el subformato de firma. Si falla y la propiedad forcesignature
     * está activa, se reintenta con el formato "ES".
     *
     * @throws Exception
     */
    @Override
    public final void signWithOptions(String reference,
            boolean dchr, String fileName, String pdfOutputName,
            String nameDocType, byte[] keyPassword, String keystoreName,
            String reaseon, boolean location, X509Certificate certificate,
            List signatureCertificates, List certificateChainUri, String timeStampPolicy,
            boolean checkRevocationStatus, Map visualFieldMap, int timeStampMode)
            throws Exception {

        try {
            // With no engine set, the call does nothing and reports no error.
            if (formatter != null) {
                formatter.applySignature(reference, dchr,
                        fileName, pdfOutputName, nameDocType,
                        keyPassword, keystoreName, reaseon, location,
                        certificate, signatureCertificates, certificateChainUri, timeStampPolicy,
                        checkRevocationStatus, visualFieldMap, timeStampMode);
            }
        } catch (final Exception a) {

            logger.error2("Error en la aplicacion de subformato: " + reference, a);
            String property;
            // Only when the "crypto" property "forcesignature" is exactly "true" is the subformat
            // retried as "ES". That retry passes false for dchr and leaves the other arguments
            // unchanged. If the retry also fails, its exception is thrown; without the property,
            // the first exception is rethrown.
            if ((property = PropertiesManager.getProperty(
                    "crypto",
                    "forcesignature")) != null
                    && property.equals("true")) {
                logger.error("forcesignature es true. Forzamos formato XADES-BES");
                try {
                    formatter.applySignature("ES", false, fileName,
                            pdfOutputName, nameDocType, keyPassword, keystoreName,
                            reaseon, location, certificate, signatureCertificates,
                            certificateChainUri, timeStampPolicy, checkRevocationStatus, visualFieldMap,
                            timeStampMode);
                } catch (final Exception t) {
                    logger.error2("Error en applySubformats basic ", t);
                    throw t;
                }
            } else {
                throw a;
            }
        }
    }

    /**
     * Calcula la ruta temporal del objeto y su resumen. Si el objeto no trae
     * resumen, copia el contenido a esa ruta calculando su SHA-256.
     *
     * @param filePath
     * @param docContent
     * @return ruta temporal y resumen en base64
     */
    private String[] createObjectReference(String filePath, InputStream docContent)
            throws EsignFormatterException {

        File file = null;
        String digestValue = null;
        StreamUtils streamUtils = null;
        String path = null;
        String fileDest = new String();

        String configurable_path = null;
        String[] docData = new String[2];

        try {
            streamUtils = new StreamUtils();

            // The temporary file name is the given path with ".tmp" appended, for example
            // "abc-signerDocument-0.tmp".
            fileDest = filePath.concat(".tmp");

            try {
                // A failed property lookup is logged and treated as no configured directory.
                configurable_path = PropertiesManager.getProperty(
                        "crypto",
                        "configurable_tmp_path");
            } catch (final Throwable e) {
                logger.error2("", e);
            }
            if (configurable_path != null && !configurable_path.equals("")) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Path temporal configurable"
                            + " detectado : " + configurable_path);
                }
                path = configurable_path;
            } else {
                // Without a configured directory, the JVM's java.io.tmpdir is used.
                path = System.getProperty("java.io.tmpdir");
            }
            // The directory and file name are joined with the platform separator. For example,
            // "/tmp" and "x-signerDocument-0.tmp" give "/tmp/x-signerDocument-0.tmp".
            file = new File(path.concat(File.separator.concat(fileDest)));

            path = file.getAbsolutePath();

            // A digest already present on the object wins, and then no file is written. Content is
            // copied and hashed with SHA-256 only when there is no digest and the stream is
            // non-null.
            if ((digestValue = options.getSignatureObject(currentObjectIndex).getDigest()) == null
                    && docContent != null) {

                byte[] tempDigest = StreamUtils.copyToFileWithDigest(
                        docContent, path, "SHA-256");

                digestValue = new String(streamUtils.encodeBytes(tempDigest));
            }

            // The path is returned even when nothing was copied there. cleanupIfForced still tries
            // to delete it later.
            docData[0] = path;
            docData[1] = digestValue;
        } catch (final Exception e1) {
            logger.error("Error en createObjectReference", e1);
            throw new EsignFormatterException("Error en createObjectReference", e1);
        }

        return docData;
    }

    /**
     * Construye el nodo KeyInfo del certificado, lo guarda en las referencias
     * y devuelve su forma canónica.
     *
     * @throws EsignFormatterException
     */
    public final byte[] getKeyInfoNode(X509Certificate cert) throws EsignFormatterException {

        StringBuffer xmlBuffer = null;
        String text = null;
        String[][] namespaces2 = null;
        String[][] attributes = null;
        StreamUtils streamUtils = null;
        RSAPublicKey rsapublickey = null;
        CanonicalWriter keyInfoWriter = null;

        String modulus = "";
        String exponent = "";
        ByteArrayOutputStream out = null;
        String qname = "";

        try {
            streamUtils = new StreamUtils();
            if (cert != null) {

                out = new ByteArrayOutputStream();

                // Uses its own canonical writer and output buffer rather than canonWriter, so it
                // works independently of getSignedInfoNode's canonical state.
                keyInfoWriter = XmlWriterFactory.createCanonicalWriter(
                        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                        out);
                keyInfoWriter.outputEnabled = true;
                // Namespace propagation is on for the root event only, so the canonical KeyInfo
                // carries the ds and etsi declarations it inherits from Signature.
                keyInfoWriter.propagateNamespaces = true;

                // The cast requires an RSA public key. Any other key type throws
                // ClassCastException, which is reported as EsignFormatterException.
                rsapublickey = (RSAPublicKey) cert.getPublicKey();
                if (rsapublickey != null) {
                    /*
                     * <KeyInfo Id="signingCertificate-0">
                     *   <X509Data><X509Certificate/></X509Data>
                     *   <KeyValue><RSAKeyValue><Modulus/><Exponent/></RSAKeyValue></KeyValue>
                     * </KeyInfo>
                     */
                    qname = "KeyInfo";
                    namespaces2 = new String[2][XmlStreamUtils.NS_FIELD_COUNT];
                    namespaces2[0] = XmlStreamUtils.createNamespace("ds", dsNamespace);
                    namespaces2[1] = XmlStreamUtils.createNamespace("etsi", etsiNamespace);

                    attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
                    attributes[0][0] = "";
                    attributes[0][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX] = "Id";
                    attributes[0][XmlStreamUtils.ATTR_NAMESPACE_INDEX] = "";
                    attributes[0][XmlStreamUtils.ATTR_TYPE_INDEX] = "";
                    // The Id "signingCertificate-0" is the target of certRef in addReference and
                    // also the key under which the fragment is stored.
                    attributes[0][XmlStreamUtils.ATTR_VALUE_INDEX] = "signingCertificate" + "-"
                            + XadesFormatterStax.idSuffix;

                    final String[][] attributes2 = attributes;

                    xmlBuffer = new StringBuffer();
                    xmlBuffer.append("");
                    xmlBuffer.append(XmlStreamUtils.startTag("ds", "KeyInfo", null, attributes, null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            namespaces2, attributes2, null, null);
                    // Turned off after the root element, so nested elements are canonicalized
                    // without repeating the declarations.
                    keyInfoWriter.propagateNamespaces = false;

                    qname = "X509Data";

                    xmlBuffer.append(XmlStreamUtils.startTag("ds", qname, (String[][]) null,
                            (String[][]) null,
                            (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "X509Certificate";

                    xmlBuffer.append(XmlStreamUtils.startTag("ds", qname, (String[][]) null,
                            (String[][]) null,
                            (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);
                    // The certificate's DER encoding becomes the X509Certificate text. An empty
                    // encoding leaves text null.
                    byte[] tempCert = cert.getEncoded();
                    if (tempCert != null && tempCert.length > 0) {
                        text = new String(streamUtils.encodeBytes(tempCert));
                    }

                    xmlBuffer.append(XmlStreamUtils.appendEscapedText(text, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, text, null);

                    qname = "X509Certificate";

                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "X509Data";

                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "KeyValue";

                    xmlBuffer.append(XmlStreamUtils.startTag("ds", qname, (String[][]) null,
                            (String[][]) null,
                            (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "RSAKeyValue";

                    xmlBuffer.append(XmlStreamUtils.startTag("ds", qname, (String[][]) null,
                            (String[][]) null, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);
                    qname = "Modulus";

                    xmlBuffer.append(XmlStreamUtils.startTag("ds", qname, (String[][]) null,
                            (String[][]) null, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);
                    // The modulus and the exponent are each encoded by
                    // StreamUtils.encodeBigInteger. A null value leaves an empty string, and the
                    // element is then written empty.
                    BigInteger biModulus = rsapublickey.getModulus();
                    if (biModulus != null) {
                        modulus = new String(streamUtils.encodeBigInteger(biModulus));
                    }

                    xmlBuffer.append(XmlStreamUtils.appendEscapedText(modulus, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, modulus, null);

                    qname = "Modulus";

                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "Exponent";

                    xmlBuffer.append(XmlStreamUtils.startTag("ds", qname, (String[][]) null,
                            (String[][]) null, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);
                    BigInteger biExponent = rsapublickey.getPublicExponent();
                    if (biExponent != null) {
                        exponent = new String(streamUtils.encodeBigInteger(biExponent));
                    }

                    xmlBuffer.append(XmlStreamUtils.appendEscapedText(exponent, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, exponent, null);
                    qname = "Exponent";

                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);
                    qname = "RSAKeyValue";

                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "KeyValue";

                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    qname = "KeyInfo";
                    xmlBuffer.append(XmlStreamUtils.endTag("ds", qname, (StringBuilder) null));

                    keyInfoWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(dsNamespace, qname, "ds"),
                            null, null, null, null);

                    // The text form, written without namespace declarations, is stored for
                    // addKeyInfo. The canonical bytes are what this method returns for digesting.
                    references.put("signingCertificate" + "-" + XadesFormatterStax.idSuffix,
                            new DigestValue(xmlBuffer.toString(), true));
                }

            }
            // With a null certificate, out was never created, so this call fails and the failure
            // is reported as EsignFormatterException.
            return out.toByteArray();
        } catch (final Exception e1) {
            logger.error("Error en getKeyInfoNode", e1);
            throw new EsignFormatterException("Error en getKeyInfoNode", e1);
        } catch (final Throwable g1) {
            // Non-Exception throwables are wrapped twice so that the declared exception type is
            // the only one that escapes.
            logger.error("Error en getKeyInfoNode", new Exception(g1));
            throw new EsignFormatterException("Error en getKeyInfoNode", new Exception(g1));
        }
    }

    /**
     * Firma el SignedInfo con la clave privada (SHA256withRSA) y persiste la
     * firma en el documento.
     *
     * @param privateKey
     * @throws EsignFormatterException
     */
    @Override
    public final void setPrivateKey(PrivateKey privateKey) throws EsignFormatterException {
        Signature sig = null;

        try {
            // SHA256withRSA matches the rsa-sha256 SignatureMethod declared in SignedInfo.
            sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(privateKey);
            // The signed data is the canonical SignedInfo from signWithKey, which exists only
            // after validate has run.
            sig.update(signWithKey(privateKey));

            // Kept so that getSignedContent can return it after signing.
            this.signatureBytes = sig.sign();

            // Passes the signature, the temporary-file certificate map and the signing options to
            // DocumentSigner. The certificate and role lists are copied into new ArrayLists first.
            DocumentSigner.signDocument(options.getRepositoryPath(), this.signatureBytes, true,
                    options.getCertificateMap(), "XADES_FS", options.getSignatureLevel(),
                    options.getCommitmentVersion(), options.hasTextSignatureFlag(),
                    options.getTextSignature(), options.getTextSignatureName(),
                    options.getTextSignatureLocation(), options.getExternalSignature(),
                    options.getTimestampPolicy(), options.getTimestampUrl(),
                    options.isSecondaryCheck(), new ArrayList(options.getSignatureCertificates()),
                    new ArrayList(options.getSignatureRoles()), 0, false);
        } catch (final EsignFormatterException t) {
            logger.error2("[Sign]Error al firmar el documento Xades.", t);
            throw t;
        } catch (final Exception t) {
            logger.error2("[Sign]Error al firmar el documento Xades.", t);
            throw new EsignFormatterException("[Sign]Error al firmar el documento Xades.", t);
        }
    }

    /**
     * Elimina los ficheros temporales de las referencias.
     */
    @Override
    public final void cleanupIfForced() {

        // The inherited cleanup runs before the temporary reference files are deleted.
        super.cleanupIfForced();

        Map.Entry item = null;
        String entryKey = null;
        String entryValue = null;
        File tempReference = null;

        try {

            if (this.options.getCertificateMap() != null) {

                // Every value in the certificate map is treated as a file path and deleted, which
                // covers the temporary files recorded by addReference. A failed delete is logged
                // and the loop continues with the next entry.
                for (Object element : this.options.getCertificateMap().entrySet()) {
                    item = (Map.Entry) element;
                    entryKey = (String) item.getKey();
                    entryValue = (String) item.getValue();

                    logger.error("Intentando eliminar referencia: "
                            + entryKey + " en " + entryValue);

                    tempReference = new File(entryValue);

                    if (tempReference.delete()) {
                        logger.error("Referencia eliminada correctamente");
                    } else {
                        logger.error("Error al eliminar la referencia");
                    }
                    tempReference = null;
                }
            }
        } catch (final Exception e) {
            // Errors during cleanup are logged and swallowed, so cleanup never throws.
            logger.error2("Error en deleteTmpRefsWhenSignError", e);
        }

    }

    /**
     * Devuelve el prefijo del primer namespace XAdES declarado en el elemento
     * actual, o null.
     */
    public static String findXadesPrefix(final XMLStreamReader currentXMLReader) {
        // Looks only at the namespace declarations of the reader's current element. The first
        // XAdES URI found decides the prefix, and null means none was declared.
        final int namespaceCount = currentXMLReader.getNamespaceCount();
        String prefix = null;

        for (int i = 0; i < namespaceCount; i++) {
            if (isXadesNamespace(currentXMLReader.getNamespaceURI(i))) {
                prefix = currentXMLReader.getNamespacePrefix(i);
                break;
            }
        }

        return prefix;
    }

    /**
     * Devuelve el prefijo del primer namespace XAdES de la lista, o null.
     *
     * @param compilerNamespaces
     * @return
     */
    public static String findXadesPrefix(final String[][] compilerNamespaces) {
        String prefix = null;

        // Each row holds the prefix in column 0 and the URI at NS_URI_INDEX, and the first XAdES
        // row wins.
        for (int i = 0; i < compilerNamespaces.length; i++) {
            if (isXadesNamespace(compilerNamespaces[i][XmlStreamUtils.NS_URI_INDEX])) {
                prefix = compilerNamespaces[i][0];
                break;
            }
        }

        return prefix;
    }

    /**
     * Same scan as findXadesPrefix, but it returns the matching URI. The variable is reset to null
     * after each miss, so null is returned when nothing matches.
     */
    public static String getXadesNamespace(final XMLStreamReader currentXMLReader) {
        final int namespaceCount = currentXMLReader.getNamespaceCount();
        String xadesNamespaceURI = null;

        for (int i = 0; i < namespaceCount; i++) {
            xadesNamespaceURI = currentXMLReader.getNamespaceURI(i);
            if (isXadesNamespace(xadesNamespaceURI)) {
                break;
            }

            xadesNamespaceURI = null;
        }

        return xadesNamespaceURI;
    }

    /**
     * Calls equals on the argument, so a null namespace URI throws NullPointerException instead of
     * returning false.
     */
    public static boolean isXadesNamespace(final String namespaceURI) {
        boolean result = false;

        // Accepts the v1.2.2, v1.3.2 and unversioned ETSI 01903 namespace URIs.
        if (namespaceURI.equals("http://uri.etsi.org/01903/v1.2.2#")
                || namespaceURI.equals("http://uri.etsi.org/01903/v1.3.2#")
                || namespaceURI.equals("http://uri.etsi.org/01903#")
                || namespaceURI.equals("http://uri.etsi.org/01903/v1.3.2#")) {
            result = true;
        }

        return result;
    }
}
