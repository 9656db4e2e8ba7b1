/*
 * Verifies a signed package whose bytes are a run of NOMFIC, FACB64 and FIRB64 elements with no
 * single root element. The bytes are wrapped in an R root, parsed with DOM, and the text of each
 * element is kept in fields. Verification hashes the base64-decoded FACB64 content with SHA-1,
 * turns the digest into hex text, and uses that text as the detached content of the CMS structure
 * decoded from FIRB64. Each signer is then checked against its certificate from the embedded
 * store. The call chain is loadDocument(String), then loadSignature, verifyIntegrity,
 * verifyDigestSignature and verifySigners; getLabel, getDigest and writeTo hand back the decoded
 * FACB64 content.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.StreamCMSProcessable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertStore;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance holds the state of one parsed package. When the constructor's parse fails,
 * firBytes stays null, so isValid2 returns false and verifyIntegrity parses again.
 */
public class F64Verifier extends AbstractSignatureVerifier implements DataValidator {

    private static String NOMFIC_TAG = "NOMFIC";
    private static String FACB64_TAG = "FACB64";
    private static String FIRB64_TAG = "FIRB64";

    /**
     * Stays null until verifySigners finds a signer whose certificate is in the embedded store;
     * the last such signer's time wins.
     */
    private Time signingTime = null;

    /**
     * Built per instance by the static helper below, so every DocumentBuilder made here uses the
     * same feature settings.
     */
    private DocumentBuilderFactory documentBuilderFactory = newDocumentBuilderFactory();
    private String fileName = null;
    /**
     * facBytes and firBytes hold base64 text, not decoded data; a null firBytes is how
     * verifyIntegrity and isValid2 tell that nothing has been read.
     */
    private byte[] facBytes = null;
    private byte[] firBytes = null;
    /**
     * nomFic and extension default to "", and getLabel relies on that to decide whether to make a
     * generated temp file.
     */
    private String nomFic = "";
    private String extension = "";
    private String outputPath = "";
    /**
     * Set by setName; when not empty, getLabel writes to exactly this path.
     */
    private String requestedPath = "";
    /**
     * Same text as facBytes but kept as a String, because writeTo decodes it.
     */
    private String content = "";

    /**
     * Assigned in verifyDigestSignature and read by verifySigners, so verifySigners only works
     * after that assignment.
     */
    private CMSSignedData signedData = null;

    private static final EsignaLogger LOGGER = EsignaLogger.getLogger2(F64Verifier.class.getName());

    /**
     * Stops the parser from resolving external general and parameter entities, stops it from
     * loading external DTDs, and turns off XInclude.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	try {
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	} catch (ParserConfigurationException e) {
	    // setFeature throws when a feature is unsupported; any later setFeature calls in the block
	    // are then skipped, and the factory is still returned after the error is logged.
	    LOGGER.error2("", e);
	}
	factory.setXIncludeAware(false);
	return factory;
    }

    /**
     * Any parse failure is logged at debug level and swallowed, so construction always succeeds
     * and the fields keep their defaults; callers can check isValid2.
     */
    public F64Verifier(byte[] bytearray) {
	try {
	    InputStream stream = new ByteArrayInputStream(bytearray);
	    loadDocument(stream);
	} catch (Exception e) {
	    LOGGER.debug("[EVerifyF64] : El archivo firmado no es F64.", e);
	} catch (Throwable e) {
	    LOGGER.debug("[EVerifyF64] : El archivo firmado no es F64.", e);
	}
    }

    /**
     * Crea un DOM a partir del fichero, necesita rodear el contenido del f64 con una etiqueta para que sea
     * considerado XML.
     * 
     * @param stream
     * @throws EsignFormatterException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    private void loadDocument(InputStream stream) throws EsignFormatterException, IOException,
	    ParserConfigurationException, SAXException {

	Document doc = null;
	DocumentBuilder builder = null;
	NodeList list = null;
	InputStream docStream = null;

	// These flags record which of the three elements appeared; a repeated element simply
	// overwrites the value read earlier.
	boolean flagNomFic = false;
	boolean flagFacB64 = false;
	boolean flagFirB64 = false;

	try {
	    // Wrapping is needed because a DOM parser rejects input with several top-level elements.
	    byte[] bytes = wrapF64Content(stream);
	    docStream = new ByteArrayInputStream(bytes);
	    builder = documentBuilderFactory.newDocumentBuilder();
	    doc = builder.parse(docStream);
	    // Only direct children of the R root are examined; the node-type check skips the
	    // whitespace text nodes between elements.
	    list = doc.getDocumentElement().getChildNodes();
	    Node child = null;
	    for (int i = 0; i < list.getLength(); i++) {
		child = list.item(i);
		if (child.getNodeType() == Node.ELEMENT_NODE) {
		    // Tag names match case-insensitively, so nomfic or Nomfic are accepted too.
		    if (child.getNodeName().equalsIgnoreCase(NOMFIC_TAG)) {
			flagNomFic = true;
			fileName = child.getTextContent();
			nomFic = fileName;
			extension = FileUtils.getFileExtension(nomFic);
			if (LOGGER.isDebugEnabled()) {
			    LOGGER.debug("[EVerifyF64] [initializeDocument] nomFIC    : " + nomFic);
			    LOGGER.debug("[EVerifyF64] [initializeDocument] extension : " + extension);
			}
		    } else if (child.getNodeName().equalsIgnoreCase(FACB64_TAG)) {
			flagFacB64 = true;
			// Kept still base64-encoded, as platform-charset bytes. Decoding happens in
			// verifyDigestSignature and writeTo.
			facBytes = child.getTextContent().getBytes();
			content = child.getTextContent();
			LOGGER.debug(String.valueOf(facBytes));
		    } else if (child.getNodeName().equalsIgnoreCase(FIRB64_TAG)) {
			flagFirB64 = true;
			firBytes = child.getTextContent().getBytes();
			LOGGER.debug(String.valueOf(firBytes));
		    }
		}
	    }

	    // The checks run in this order, so only the first missing element is reported.
	    if (!flagNomFic) {
		LOGGER.debug("[EVerifyF64][initializeDocument] No se ha encontrado el nodo NOMFIC");
		throw new EsignFormatterException("[EVerifyF64][initializeDocument] No se ha encontrado el nodo NOMFIC");
	    }

	    if (!flagFacB64) {
		LOGGER.debug("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FACB64");
		throw new EsignFormatterException("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FACB64");
	    }

	    if (!flagFirB64) {
		LOGGER.debug("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FIRB64");
		throw new EsignFormatterException("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FIRB64");
	    }

	} catch (Exception e) {
	    LOGGER.debug("[EVerifyF64] : El archivo firmado no es F64.", e);
	    // The exception is rethrown after logging; the constructor swallows it, while
	    // verifyIntegrity wraps it.
	    throw e;
	} catch (Throwable e) {
	    LOGGER.debug("[EVerifyF64] : El archivo firmado no es F64.", e);
	    throw e;
	}
    }

    @Override
    public final String getDigestOid() {
	return "";

    }

    @Override
    public final String getAlgorithm2() {
	return "F64";
    }

    @Override
    public final boolean isCompleteDocument() {
	return false;
    }

    /**
     * Parses only when firBytes is still null, so an instance already loaded by the constructor
     * ignores bytearray and verifies the earlier content. Every failure becomes an
     * EsignFormatterException.
     */
    public final boolean verifyIntegrity(byte[] bytearray) throws EsignFormatterException {
	InputStream docStream = null;

	try {
	    if (firBytes == null) {
		docStream = new ByteArrayInputStream(bytearray);
		loadDocument(docStream);
	    }
	    return verifyDigestSignature();
	} catch (Exception e) {
	    throw new EsignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
	} catch (Throwable e) {
	    throw new EsignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
	}
    }

    @Override
    public final boolean checkSignature() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDocument(String fileName) throws EsignFormatterException {
	byte[] bytes = null;

	try {
	    bytes = BinaryUtil.readFileInChunks(new File(fileName), BinaryUtil.maxFileSize);
	    loadSignature(bytes);
	} catch (Exception e) {
	    throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
	}
    }

    @Override
    public final void loadSignature(byte[] filebytes) throws EsignFormatterException {
	// Integrity runs first, which fills signedData and signingTime before verifyCertificate is
	// called and both results go to setResult.
	boolean resultIntegrity = verifyIntegrity(filebytes);
	setResult(String.valueOf(verifyCertificate()), resultIntegrity);
    }

    @Override
    public final void loadDetachedFiles(String signatureFileName, String documentFileName)
	    throws EsignFormatterException {
	// Loads only documentFileName, whose single file carries both the FACB64 content and the
	// FIRB64 signature.
	loadDocument(documentFileName);
    }

    private boolean verifyDigestSignature() throws EsignFormatterException {
	byte[] digest = null;
	MessageDigest messageDigest = null;
	StreamCMSProcessable cmsContent = null;
	String digestAux = null;

	try {
	    /*
	     * El digest solo se calcula sobre el contenido de facb64 y no del fichero completo.
	     */
	    CryptoUtils.registerBCProvider();

	    // The hash covers the decoded FACB64 bytes, not the raw base64 text held in facBytes.
	    messageDigest = MessageDigest.getInstance("SHA-1");
	    messageDigest.update(BinaryUtil.decodeBase64(new String(facBytes)));
	    digest = messageDigest.digest();

	    digestAux = BinaryUtil.toHex(digest);

	    // The signed content is the bytes of the hex text of the 20-byte digest in the platform
	    // charset, not the digest itself, so a signer must have signed that same hex text.
	    ByteArrayInputStream baaisDigest = new ByteArrayInputStream(digestAux.getBytes());
	    cmsContent = new StreamCMSProcessable(baaisDigest);

	    // FIRB64 is base64-decoded into the CMS structure, and cmsContent is supplied as its
	    // detached content.
	    signedData = new CMSSignedData(cmsContent, BinaryUtil.decodeBase64(new String(firBytes)));
	    /* Recorremos la lista de firmas */
	    return verifySigners();
	} catch (Exception e) {
	    throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
	}
    }

    /**
     * Returns true when at least one signer has a certificate in the store and verifies. Signers
     * without a matching certificate are skipped, and a failed signer never resets the result:
     * with two signers where the first fails and the second verifies, the result is true.
     */
    private boolean verifySigners() throws EsignFormatterException {
	boolean toReturn = false;
	X509Certificate foundCertificate = null;
	CertStore certStore = null;
	SignerInformationStore signers = null;
	Collection signerList = null;
	Collection certs = null;
	SignerInformation signer = null;
	SignerId signerId = null;
	X509CertSelector certSelector = null;
	AttributeTable signedAttributes = null;

	try {
	    // Uses the BC provider, which verifyDigestSignature registered before this call.
	    certStore = signedData.getCertificatesAndCRLs("Collection", "BC");
	    signers = signedData.getSignerInfos();
	    signerList = signers.getSigners();

	    for (Object element : signerList) {
		signer = (SignerInformation) element;
		signerId = signer.getSID();
		// Certificates are matched by the issuer name and serial number taken from the signer's
		// SignerId.
		X509CertificateHolderSelector x509CertificateHolderSelector = new X509CertificateHolderSelector(
			signerId.getIssuer(), signerId.getSerialNumber());

		certSelector = new JcaX509CertSelectorConverter().getCertSelector(x509CertificateHolderSelector);

		certs = certStore.getCertificates(certSelector);

		if (!certs.isEmpty()) {
		    // When several certificates match, only the first one returned is used.
		    foundCertificate = (X509Certificate) certs.iterator().next();
		    signedAttributes = signer.getSignedAttributes();
		    Attribute signingTimeAttribute = signedAttributes.get(CMSAttributes.signingTime);
		    // Expects a signingTime attribute encoded as UTCTime; a signer without it, or with
		    // another time type, makes the method throw EsignFormatterException.
		    signingTime = Time.getInstance((DERUTCTime) signingTimeAttribute.getAttrValues().getObjectAt(0));
		    PublicKey pubKey = foundCertificate.getPublicKey();
		    if (signer.verify(pubKey, "BC")) {
			toReturn = true;
		    }
		}
	    }
	} catch (Exception e) {
	    LOGGER.error2("", e);
	    throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
	} catch (Throwable e) {
	    LOGGER.error2("", e);
	    throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
	}
	return toReturn;
    }

    @Override
    public final void setName(String name) {
	requestedPath = name;
    }

    @Override
    public final Date getSigningDate() {
	// Returns null until a verification has set signingTime.
	Date toReturn = null;
	try {
	    if (signingTime == null) {
		toReturn = null;
	    } else {
		toReturn = signingTime.getDate();
	    }
	} catch (Exception e) {
	    LOGGER.error2("", e);
	}
	return toReturn;
    }

    @Override
    public final void setEnabled(boolean detachedContentEnabled) {
    }

    @Override
    public final String getName3() {
	return extension;
    }

    @Override
    public final void writeTo(OutputStream oStream) {
	try {
	    oStream.write(BinaryUtil.decodeBase64(content));
	    oStream.close();
	} catch (Exception e) {
	    LOGGER.error2("", e);
	}
    }

    @Override
    public final boolean isValid() {
	return false;
    }

    @Override
    public final byte[] getDigest() {
	// Returns the decoded FACB64 content itself, not a hash, by running writeTo into a memory
	// buffer.
	byte[] toReturn = null;
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    writeTo(baos);
	    toReturn = baos.toByteArray();
	} catch (Exception e) {
	    LOGGER.error2("", e);
	}
	return toReturn;
    }

    @Override
    public final String getLabel() {
	// Writes the decoded content to a file and returns its absolute path, or "" on failure.
	String toReturn = "";
	File f = null;
	try {
	    String newNomFic = nomFic;
	    // A non-empty requestedPath is used as is, after its directory is prepared; otherwise the
	    // file goes under java.io.tmpdir.
	    if (!requestedPath.equals("")) {
		outputPath = requestedPath;
		f = new File(outputPath);
		FileUtils.prepareOutputDir(outputPath);
	    } else {
		outputPath = System.getProperty("java.io.tmpdir");
		if (newNomFic.equals("")) {
		    String suffix = this.getName3();
		    // With no NOMFIC name and no extension, the temp file gets the suffix .tmp, giving a
		    // name like esig123.tmp.
		    if (suffix.equals("")) {
			suffix = "tmp";
		    }
		    f = File.createTempFile("esig", "." + suffix, new File(outputPath));
		} else {
		    // Solo el nombre del fichero, dentro del directorio temporal
		    outputPath = new File(outputPath, new File(newNomFic).getName()).getPath();
		    f = new File(outputPath);
		}
	    }
	    toReturn = f.getAbsolutePath();
	    // The FileOutputStream is closed inside writeTo.
	    writeTo(new FileOutputStream(toReturn));
	} catch (Exception e) {
	    LOGGER.error2("", e);
	    toReturn = "";
	}

	return toReturn;
    }

    @Override
    public final String[] getWarnings() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final byte[] sign(String source, String target, String alias, String password, Collection certificates,
	    Collection extraCertificates, int mode) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean isVerified() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getPolicyUrl() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getContentType() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDetachedStreams(InputStream is, InputStream is1) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final int getCode() {
	return 8;
    }

    @Override
    public final boolean isValid2() {
	boolean toReturn = false;
	// firBytes is set as soon as a FIRB64 element is read, so this is true even when the parse
	// then threw for a missing NOMFIC or FACB64 element.
	if (firBytes != null) {
	    toReturn = true;
	}
	return toReturn;
    }

    @Override
    public final boolean check(byte[] check) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFile(String name) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFileIn(String name, String directory) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final byte[] getData() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void reset() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDetachedMixed(String fileName, InputStream stream) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String lookupLabel(String key) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void finalize() {
	// Errors from the superclass finalizer are logged and not propagated.
	try {
	    super.finalize();
	} catch (Throwable e) {
	    LOGGER.error2("", e);
	}
    }

    /**
     * Metodo que envuelve el contenido del f64 con una etiqueta para poder parsearlo con DOM.
     * 
     * @param contentStream
     * @return
     * @throws EsignFormatterException
     */
    public static byte[] wrapF64Content(InputStream contentStream) throws EsignFormatterException {

	// Reads the whole stream and returns a new array holding the open tag, then the content, then
	// the close tag; any read failure is wrapped in EsignFormatterException.
	final String rootElementOpen = "<R>";
	final String rootElementClose = "</R>";

	byte[] contentBytes = null;
	byte[] newContent = null;
	try {
	    contentBytes = BinaryUtil.readAllBytes(contentStream);

	    // +7 por la etiquetas extra <R></R>
	    newContent = new byte[contentBytes.length + rootElementOpen.length() + rootElementClose.length()];

	    byte[] rootElementOpenBytes = String.valueOf(rootElementOpen).getBytes();
	    // For a 100-byte input the array is 107 bytes: "<R>" fills 0 to 2, the content 3 to 102,
	    // and "</R>" 103 to 106. Because these regions don't overlap, the order of the copies
	    // doesn't matter.
	    System.arraycopy(rootElementOpenBytes, 0, newContent, 0, rootElementOpenBytes.length);
	    byte[] rootElementCloseBytes = String.valueOf(rootElementClose).getBytes();
	    System.arraycopy(rootElementCloseBytes, 0, newContent, newContent.length - rootElementCloseBytes.length,
		    rootElementCloseBytes.length);

	    System.arraycopy(contentBytes, 0, newContent, rootElementOpenBytes.length, contentBytes.length);

	    return newContent;

	} catch (Exception e) {
	    throw new EsignFormatterException(
		    "Error al envolver el fichero F64 con un root element: " + e.getMessage(), e);
	}
    }
}
