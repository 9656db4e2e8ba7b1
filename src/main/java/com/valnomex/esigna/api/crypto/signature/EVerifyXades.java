/*
 * Verifies XML signatures, XAdES or plain XMLDSig, read from a file path, a byte array or an input
 * stream, and extracts the data they sign. isType parses the document once and collects every
 * ds:Signature element with a matching XAdES verifier and the relative reference URIs, so it must
 * run before any verify call. A verify call checks the current signature value against its KeyInfo
 * key and checks the certificate with embedded, already verified or no CRLs. It then snapshots the
 * results into a SignatureID appended to the inherited signatures list, whose size serves as the
 * index of the signature under verification in signatureElements and xadesVerifiers. In enveloped
 * documents nextSignatureProcessor moves on to the next signature recursively, and verify(String)
 * finally nests counter-signatures under their parents. Other methods decode the signed data
 * (enveloped, detached or enveloping, optionally through XSLT) or add XAdES properties to a chosen
 * signature.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.XadesToolbox;
import com.valnomex.esigna.crypto.signature.xades.XadesToolbox_V132;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.crypto.verification.xades.XadesVerifier;
import com.valnomex.esigna.crypto.verification.xades.XadesVerifier_V122;
import com.valnomex.esigna.crypto.verification.xades.XadesVerifier_V132;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.valnomex.esigna.util.UnicodeInputStream;
import com.valnomex.esigna.util.XMLTools;
import com.sun.istack.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds per-document state across calls: the parsed DOM, the signature elements, one XadesVerifier
 * per element and the inherited signatures list. Because the DOM is parsed only once, an instance
 * works on a single signed document; when parsing, bytes take precedence over a file path, and a
 * file path over an input stream.
 */
public class EVerifyXades extends EVerify implements FileProcessor {
	public static final String EXTENSION = "esig";
	public static final String MIME_TYPE = "text/xml";
	public static final String MYME_TYPE_2 = "text/plain";
	public static final String ROOT_ELEMENT = "Signature";
	public static final String ROOT_ELEMENT_NS = "ds:Signature";
	public static final String XADES_PREFIX = "etsi";
	private XMLSignature sig;
	private Document document = null;
	/**
	 * All ds:Signature elements of the document in document order, nested counter-signatures
	 * included; filled by getXadesVersion and indexed in step with xadesVerifiers and the
	 * inherited signatures list.
	 */
	private ArrayList signatureElements = null;
	private String filePath = null;
	private String sourceName;
	private byte[] documentBytes;
	private InputStream inputStream;
	private boolean enveloped = false;
	private boolean detached = false;
	/**
	 * Relative, non-fragment Reference URIs found by collectReferenceUris; stays null when the
	 * document has none. resolvedReferences and resolvedReferenceStatus are built with the same
	 * length and index.
	 */
	private String[] referenceUris;
	private String[] resolvedReferences;
	private boolean[] resolvedReferenceStatus;
	/**
	 * One entry per element of signatureElements; an entry stays null when no known XAdES
	 * namespace was found for that signature, which makes computeSignatureFormat report it as
	 * XMLDSIG.
	 */
	private XadesVerifier[] xadesVerifiers;
	/**
	 * Known XAdES namespaces keyed by label; findXadesType compares candidate namespaces against
	 * the values only, and two keys share the 1.3.2 value.
	 */
	public HashMap xadesTypes;
	/**
	 * The SignatureID built last by nextSignatureProcessor; getters such as getSignature and
	 * getRevocationValues catch the failure and return their default while it is null.
	 */
	private SignatureID currentSignature = null;
	/**
	 * Namespace returned by getXadesVersion for the last signature element it scanned;
	 * getCommitmentTypeIndications searches with it.
	 */
	private String xadesNamespace = null;
	/**
	 * Output path for createDestinationFile; the empty default means a new temp file in
	 * java.io.tmpdir.
	 */
	protected String mDestinationPath = "";
	protected String mstrTmpPath = "";
	private xmlXPathManager xpathManager;
	private NodeList referenceNodes;
	/**
	 * When false, getSignedContentBytes returns null without looking for transforms, and
	 * decodeSignedFiles(), decodeSignedFiles(String) and decodeSignedFiletoBytes write the
	 * untransformed data through obtainSignedFiles.
	 */
	private boolean applyTransforms = true;
	/**
	 * Base URI given to XMLSignature: the literal TEXT for in-memory sources without a source
	 * name, otherwise a file URI of the source name or of filePath; resolveReferenceFiles resolves
	 * detached references against it.
	 */
	private String baseUri;
	/**
	 * SignedInfo of the first signature, set by initSignature only in enveloped mode and not
	 * updated for later signatures; detectXsltTransform and applyXsltTransform read it, so outside
	 * that mode they fail and log.
	 */
	private SignedInfo signedInfo;
	/**
	 * Maps a signature Id to the Ids of its first-level counter-signatures; only signatures
	 * carrying an Id attribute get an entry.
	 */
	private Map<String,List<String>> signatureReferences;
	/**
	 * Filled only in the enveloped branch of nextSignatureProcessor, mapping a position in
	 * signatures to its element Id; indexById holds the reverse, and both are used to nest
	 * counter-signatures.
	 */
	private Map<Integer,String> signatureIdsByIndex;
	private Map<String,Integer> indexById;
	/**
	 * Number of signature elements already recorded in enveloped mode; nextSignatureProcessor uses
	 * it to pick the element to verify next.
	 */
	private int processedCount=0;
	private static final LogToolbox LOG = LogToolbox.createLogInstance(EVerifyXades.class.getName());

	
	/**
	 * Only records the path; the file is read when isType parses it. The java.io.tmpdir value
	 * becomes the default output directory.
	 */
	public EVerifyXades(String route) throws ESignFormatterException {
		filePath = route;
		mstrTmpPath = System.getProperty("java.io.tmpdir");

		// Labels map to the namespaces findXadesType recognises; getXadesVersion gives the
		// unversioned namespace and 1.3.2 a XadesVerifier_V132, and 1.2.2 a XadesVerifier_V122.
		xadesTypes = new HashMap();
		xadesTypes.put("XADES122", "http://uri.etsi.org/01903/v1.2.2#");
		xadesTypes.put("XADES132", "http://uri.etsi.org/01903/v1.3.2#");
		xadesTypes.put("XADES_DEFAULT", "http://uri.etsi.org/01903#");
		xadesTypes.put("XADES_LAST", "http://uri.etsi.org/01903/v1.3.2#");
		signatureReferences = new HashMap<String,List<String>>();
		signatureIdsByIndex = new HashMap<Integer,String>();
		indexById = new HashMap<String,Integer>();
	}

	/**
	 * Holds the signed XML in memory; baseUri becomes TEXT unless a source name is supplied
	 * through an overload taking a name before the first signature is verified.
	 */
	public EVerifyXades(byte[] sigBuffer) throws Exception {
		documentBytes = sigBuffer;
		inputStream = null;

		xadesTypes = new HashMap();
		xadesTypes.put("XADES122", "http://uri.etsi.org/01903/v1.2.2#");
		xadesTypes.put("XADES132", "http://uri.etsi.org/01903/v1.3.2#");
		xadesTypes.put("XADES_DEFAULT", "http://uri.etsi.org/01903#");
		xadesTypes.put("XADES_LAST", "http://uri.etsi.org/01903/v1.3.2#");
		mstrTmpPath = System.getProperty("java.io.tmpdir");
		signatureReferences = new HashMap<String,List<String>>();
		signatureIdsByIndex = new HashMap<Integer,String>();
		indexById = new HashMap<String,Integer>();
	}

	/**
	 * The stream is read once by parseDocument, and only when neither bytes nor a path are set.
	 */
	public EVerifyXades(InputStream inputStream) throws Exception {
		documentBytes = null;
		this.inputStream = inputStream;
		filePath = null;

		xadesTypes = new HashMap();
		xadesTypes.put("XADES122", "http://uri.etsi.org/01903/v1.2.2#");
		xadesTypes.put("XADES132", "http://uri.etsi.org/01903/v1.3.2#");
		xadesTypes.put("XADES_DEFAULT", "http://uri.etsi.org/01903#");
		xadesTypes.put("XADES_LAST", "http://uri.etsi.org/01903/v1.3.2#");
		mstrTmpPath = System.getProperty("java.io.tmpdir");
		signatureReferences = new HashMap<String,List<String>>();
		signatureIdsByIndex = new HashMap<Integer,String>();
		indexById = new HashMap<String,Integer>();
	}

	@Override
	public String getEncryptionAlgorithmOID() {
		String algoritmoEncriptacion = "";

		return algoritmoEncriptacion;
	}

	/**
	 * Maps the signature method URI to a digest OID for the two RSA methods compared here; any
	 * other method returns the empty string. Throws while sig is null, so it works only after
	 * initSignature.
	 */
	@Override
	public String getDigestAlgorithmOID() {
		String algoritmoDigest = "";
		String algoritmoFirma = sig.getSignedInfo().getSignatureMethodURI();

		if (algoritmoFirma.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
			algoritmoDigest = "1.3.14.3.2.26";
		else if (algoritmoFirma.equals(XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256))
			algoritmoDigest = "2.16.840.1.101.3.4.2.1";

		return algoritmoDigest;
	}

	/**
	 * Reads the inherited isAdvancedSignature field, not the method of the same name, so the
	 * answer reflects the last refresh by isCurrentAdvancedSignature or computeSignatureFormat; it
	 * also overwrites signatureFormat.
	 */
	@Override
	public String getTipoFirma() {
		signatureFormat = "XADES";
		
		if (!this.isAdvancedSignature) {
			signatureFormat = "XMLDSIG";
		}

		return signatureFormat;
	}

	@Override
	public boolean getDettached() {
		return detached;
	}
	
	public XMLSignature getSig() {
		return sig;
	}

	@Override
	public boolean verificarDocumento(String rutaArchivo) throws ESignFormatterException {
		if ((rutaArchivo == null || rutaArchivo.equals("")) && this.documentBytes == null) {
			filePath = rutaArchivo;
		}

		return verifySignatureValue();
	}

	@Override
	public boolean verificarDocumento(byte[] miBytes) throws ESignFormatterException {
		if (miBytes != null)
			this.documentBytes = miBytes;

		return verifySignatureValue();
	}

	@Override
	public boolean verificarDocumento(String name, String rutaArchivoXades) throws ESignFormatterException {
		if ((filePath == null || filePath.equals("")) && this.documentBytes == null)
			filePath = rutaArchivoXades;

		return verifySignatureValue();
	}

	/**
	 * The original bytes are ignored; signature bytes are stored only when none are held yet.
	 */
	@Override
	public boolean verificarDocumento(byte[] miBytesXades, byte[] miBytesOriginal) throws ESignFormatterException {
		if (this.documentBytes == null) {
			this.documentBytes = miBytesXades;
		}

		return verifySignatureValue();
	}

	/**
	 * A sourceName set before the first signature is read makes initSignature build a file base
	 * URI from it and resolve detached references relative to it.
	 */
	@Override
	public boolean verificarDocumento(String name, byte[] miBytesXades) throws ESignFormatterException {
		this.sourceName = name;

		if (this.documentBytes == null) {
			this.documentBytes = miBytesXades;
		}

		return verifySignatureValue();
	}

	public boolean verificarDocumento(InputStream inputStreamXades) throws ESignFormatterException {
		if (this.inputStream == null) {
			this.inputStream = inputStreamXades;
		}

		return verifySignatureValue();
	}

	public boolean verificarDocumento(String name, InputStream inputStreamXades) throws ESignFormatterException {
		this.sourceName = name;

		if (this.inputStream == null) {
			this.inputStream = inputStreamXades;
		}

		return verifySignatureValue();
	}

	@Override
	public boolean verificarDocumento() throws ESignFormatterException {
		boolean v = false;
		ArrayList crls = null;
		int res = 0;

		v = verificarDocumento(filePath);

		// CRL precedence: revocation values embedded in the signature under verification, then
		// CRLs the superclass has already verified, then a certificate check without supplied
		// CRLs.
		crls = getSignatureIDRevocationValues();

		if (crls != null) {
			res = verifyCert(crls);
		} else if (super.getVerifiedCRLs() != null) {
			res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
		} else {
			res = verifyCert();
		}

		check(String.valueOf(res), v);

		// Runs after the certificate check because the SignatureID snapshot reads the state the
		// check leaves behind.
		nextSignatureProcessor(res);

		return v;
	}

	@Override
	public void verify(byte[] xadesBytes, byte[] originalBytes) throws ESignFormatterException {
		verifyBytes(xadesBytes);
	}

	@Override
	public void verify(String name, String rutaArchivoXades) throws ESignFormatterException {
		this.sourceName = name;
		verifyFile(rutaArchivoXades);
	}

	@Override
	public void verify(byte[] miBytesXades) throws ESignFormatterException {
		verifyBytes(miBytesXades);
	}

	@Override
	public void verify(String name, byte[] miBytesXades) throws ESignFormatterException {
		boolean v = verificarDocumento(name, miBytesXades);
		int res;
		ArrayList crls = getSignatureIDRevocationValues();

		if (crls != null)
			res = verifyCert(crls);
		else if (super.getVerifiedCRLs() != null)
			res = verifyCert((ArrayList) super.getVerifiedCRLs());
		else
			res = verifyCert();

		check(String.valueOf(res), v);

		nextSignatureProcessor(res);
	}

	@Override
	public void verify(String rutaArchivoXades) throws ESignFormatterException {
		verifyFile(rutaArchivoXades);

		// Rebuild the signature list as a tree, nesting counter-signatures under their parent signature
		int tam = signatures.size();
		List processedSignatureIds=null;
		try{
			processedSignatureIds = new ArrayList();
			ArrayList signatureTree = new ArrayList();
			for (int i=0;i<tam;i++){
				// Counter-signatures come after their parent in signatureElements, since
				// getElementsByTagNameNS lists elements in document order and a counter-signature
				// is nested inside its parent; by the time a counter-signature's index comes up
				// its Id is already in processedSignatureIds, so it is not added again at top
				// level. Entries without Id, which covers every entry outside enveloped mode, are
				// always added.
				String sigId=signatureIdsByIndex.get(i);
				if (sigId == null || sigId.equals("") || !processedSignatureIds.contains(sigId))
						signatureTree.add(buildSignatureTree(i,sigId,processedSignatureIds));
			}
			signatures = signatureTree;
		}
		catch (Exception e) {
			throw new ESignFormatterException("Error en el post procesamiento de las firmas ",e);
		}
	}

	@Override
	public void verify(InputStream inputStreamXades) throws ESignFormatterException {
		boolean v = false;
		ArrayList crls = null;
		int res = 0;

		// The stream is stored only if none was given at construction; the DOM verified is still
		// the one isType parsed.
		v = verificarDocumento(inputStreamXades);

		crls = getSignatureIDRevocationValues();

		if (crls != null) {
			res = verifyCert(crls);
		} else if (super.getVerifiedCRLs() != null) {
			res = verifyCert((ArrayList) super.getVerifiedCRLs());
		} else {
			res = verifyCert();
		}

		check(String.valueOf(res), v);

		nextSignatureProcessor(res);
	}

	@Override
	public void verify(String name, InputStream inputStreamXades) throws ESignFormatterException {
		InputStream miInputStream = inputStreamXades;
		boolean v = verificarDocumento(name, miInputStream);
		int res;
		ArrayList crls = getSignatureIDRevocationValues();

		if (crls != null)
			res = verifyCert(crls);
		else if (super.getVerifiedCRLs() != null)
			res = verifyCert((ArrayList) super.getVerifiedCRLs());
		else
			res = verifyCert();

		check(String.valueOf(res), v);

		nextSignatureProcessor(res);
	}

	@Override
	public void verify(InputStream inputStreamXades, InputStream inputStreamOriginal)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("No se usa en Xades detached.");
	}

	@Override
	public void verify(byte[] miBytesXades, byte[] miBytesOriginal, String name)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("No se usa en Xades detached.");
	}

	@Override
	public boolean isEnveloped() {
		return this.enveloped;
	}

	/**
	 * A root element whose name ends with Signature, ignoring case, leaves the document not
	 * enveloped; any other root with at least one signature element makes it enveloped. While
	 * signatureElements is null the flag keeps its previous value, and an exception sets it to
	 * false.
	 */
	private boolean hasSignatureRoot() {

		try {
			if (this.signatureElements != null) {
				if (document.getDocumentElement().getNodeName().toLowerCase().endsWith(
					ROOT_ELEMENT.toLowerCase())) {
					this.enveloped = false;
				} else if (this.signatureElements != null && this.signatureElements.size() > 0) {
					this.enveloped = true;
				}
			}

		}
		catch (Exception e) {
			this.enveloped = false;

		}
		
		return this.enveloped;
	}

	/**
	 * Checks the cryptographic value of the signature held in sig with the public key from its own
	 * KeyInfo, then copies certificate, signing time and commitment of that signature into
	 * inherited fields. signatures.size() indexes the signature under verification because the
	 * list only holds signatures already recorded.
	 */
	private boolean verifySignatureValue() throws ESignFormatterException {
		boolean v = false;

		try {
			initSignature();

			Chrono.initChrono(this);
			{
				KeyInfo ki = this.sig.getKeyInfo();
				PublicKey pk = ki.getPublicKey();

				v = this.sig.checkSignatureValue(pk);
			}
			Chrono.stopChrono("verificarDocumentoImp :: checkSignatureValue");

			this.setCert(sig.getKeyInfo().getX509Certificate());

			try {
				// A missing verifier entry or a failing read leaves signingTime null instead of
				// aborting verification.
				this.signingTime = this.xadesVerifiers[this.signatures.size()].getSigningTime();
			} catch (Exception e) {
				this.signingTime = null;
			}

			// commitment is not assigned when the signature has no XAdES verifier.
			if (this.xadesVerifiers[this.signatures.size()] != null)
				this.commitment = this.xadesVerifiers[this.signatures.size()].getCommitmentInfo();

			return v;
		} catch (Exception e) {

			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Only clears references to the parsed document and verification state; a failure is logged.
	 */
	@Override
	public void finalize() {
		try {
			sig = null;
			this.signatures = null;
			this.signatureElements = null;
			this.signedData = null;
			documentBytes = null;
			document = null;
			xadesVerifiers = null;
			xpathManager = null;
		} catch (Throwable e) {
			LOG.errorWithTrace("", e);
		}
	}

	/**
	 * Same sequence as verificarDocumento(); any failure, including one from the recursive call
	 * nextSignatureProcessor makes for the next enveloped signature, is rethrown as
	 * ESignFormatterException.
	 */
	private void verifyBytes(byte[] miBytesXades) throws ESignFormatterException {
		boolean v = false;
		int res;
		ArrayList crls = null;

		try {

			v = verificarDocumento(miBytesXades);

			crls = getSignatureIDRevocationValues();

			if (crls != null)
				res = verifyCert(crls);
			else if (super.getVerifiedCRLs() != null)
				res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
			else
				res = verifyCert();

			check(String.valueOf(res), v);

			nextSignatureProcessor(res);
		}

		catch (Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * File-path counterpart of verifyBytes; nextSignatureProcessor also calls it for later
	 * enveloped signatures whenever no bytes are held.
	 */
	private void verifyFile(String rutaArchivoXades) throws ESignFormatterException {
		boolean v = false;
		ArrayList crls = null;
		int res = 0;

		v = verificarDocumento(rutaArchivoXades);


		crls = getSignatureIDRevocationValues();

		if (crls != null) {
			res = verifyCert(crls);
		} else if (super.getVerifiedCRLs() != null) {
			res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
		} else {
			res = verifyCert();
		}

		check(String.valueOf(res), v);

		nextSignatureProcessor(res);
	}

	@Override
	protected Date verifySignatureTimeStamp(byte[] signatureTimeStamp, ArrayList encapsulatingSignerCertificates) {
		Date tmpDate = null;
		TSPVerify tspv = null;
		String signatureHash = null;

		try {
			if (signatureTimeStamp != null) {

				tspv = new TSPVerify();
				tspv.setVerifyRevocationInfo(verifyRevocationInfo);
				tspv.setVerifyCertificateChainForRevInfo(verifyCertificateChainForRevInfo);
				tspv.setVerifyCertificateChain(verifyCertificateChain);
				tspv.init(signatureTimeStamp);

				setTimeStamp(tspv.getSignatureID());

				if (tspv.getResFinal() == 1) {
					// getCanonicalizedSignature returns Base64, so it is decoded back to the
					// canonical bytes before hashing, and the digest is encoded again to compare
					// with the Base64 hash from the token.
					signatureHash = Conversions.bytesToBase64(CryptoUtils.digest(
						Conversions.base64ToBytes(getCanonicalizedSignature()),
						CryptoUtils.OIDToAlgorithm(tspv.getHashAlgorithmOID())));

					if (tspv.getHashTimeStamped().equals(signatureHash)) {
						tmpDate = tspv.getTimeStamp();

						// If getSigningTime() returned null, the exception would be caught below
						// with tmpDate already assigned, so the timestamp date would still be
						// returned.
						if (!getSigningTime().before(tmpDate))
							tmpDate = null;
					}

					// Set whenever the token itself verifies, whether or not the hashes matched.
					this.checktimestamprev = true;
				}
			}
		} catch (Exception e) {
			LOG.errorWithTrace("Error verificando el sello de tiempo.", e);
		}

		return tmpDate;
	}

	@Override
	public String getSignature() {
		String firma = "";

		try {
			firma = currentSignature.getSignature();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return firma;
	}

	/**
	 * Returns the raw SignatureValue of sig in Base64; any failure, such as sig being null, yields
	 * the empty string without logging.
	 */
	private String getSignatureValueBase64() {
		byte[] signature = null;
		String directSignature = "";
		try {
			signature = this.sig.getSignatureValue();

			directSignature = Conversions.bytesToBase64(signature);

		} catch (Exception e) {
		}

		return directSignature;
	}

	@Override
	public String getCanonicalizedSignature() {
		String result = "";

		try {
			result = canonicalizeSignatureValue();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}

	/**
	 * Canonicalizes the first ds:SignatureValue below the signature element in document order with
	 * inclusive C14N without comments and returns the bytes in Base64, the form
	 * verifySignatureTimeStamp hashes; the empty string when none is found or on error.
	 */
	private String canonicalizeSignatureValue() {
		String result = "";
		Node signatureValueNode = null;
		NodeList valueList = null;
		Canonicalizer c14n;
		byte[] canonicalizedValue = null;
		
		try {
			valueList = sig.getElement().getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");

			if (valueList.getLength() > 0) {
				c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
				
				signatureValueNode = valueList.item(0);
				
				canonicalizedValue = c14n.canonicalizeSubtree(signatureValueNode);
				
				result = Conversions.bytesToBase64(canonicalizedValue);
				
			} else {
				LOG.error("Error, no se encuentra el nodo SignatureValue");
			}
		} catch (Exception e) {
			LOG.errorWithTrace("[getSignatureIdCanonicalizedSignature] Error al recoger c14n SignatureValue", e);
		}

		return result;
	}

	@Override
	public String getDigest() {
		String result = null;
		byte[] encriptedDigest = null;
		byte[] canonicalizedSignedInfo = null;
		String signatureMethod = "";

		try {
			signatureMethod = this.sig.getSignedInfo().getSignatureMethodURI();

			canonicalizedSignedInfo = this.sig.getSignedInfo().getCanonicalizedOctetStream();

			encriptedDigest = CryptoUtils.digest(canonicalizedSignedInfo, CryptoUtils.OIDToAlgorithm(signatureMethod));

			result = Conversions.bytesToBase64(encriptedDigest);

			if (result.endsWith("\r\n")) {
				result = result.substring(0, result.length() - 2);
			}
		} catch (Exception e) {
			LOG.errorWithTrace("Error en getDigest", e);
		}

		return result;
	}

	@Override
	public byte[] getSigAndRefsTimeStamp() {
		byte[] result = null;

		try {
			result = this.currentSignature.getSignatureTimestamp();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}
	
	@Override
	public byte[] getSignatureTimestamp() {
		byte[] result = null;

		try {
			if (this.currentSignature != null) {
				result = this.currentSignature.getSignatureTimestamp();
			} else {
				result = this.getCurrentSignatureTimestamp();
			}
			
			
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}
	
	/**
	 * Reads the signature at index signatures.size(); once every signature is recorded that index
	 * equals the array length, the lookup throws and null is returned after logging.
	 */
	private byte[] getCurrentSignatureTimestamp() {
		byte[] result = null;

		try {
			if (this.xadesVerifiers[this.signatures.size()] != null)
				result = this.xadesVerifiers[this.signatures.size()].getSignatureTimestamp();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}
	
	@Override
	public ArrayList getRevocationValues() {
		ArrayList result = null;

		try {
			result = this.currentSignature.getRevocationValues();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}
	
	@Override
	public boolean isAdvancedSignature() {
		boolean result = false;

		try {
			result = this.currentSignature.isAdvancedSignature();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getAdvancedProfile() {
		String result = null;

		try {
			result = this.currentSignature.getAdvancedProfile();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getBaseProfile() {
		String result = null;

		try {
			result = this.currentSignature.getBaseProfile();
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getRevocationValuesSource() {
		String result = null;

		try {
			if (this.currentSignature.getRevocationValues() != null)
				result = "AdES";
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return result;
	}

	/**
	 * Refreshes the inherited isAdvancedSignature field from the verifier of the signature under
	 * verification; without such a verifier the field keeps its previous value.
	 * computeAdvancedProfile and computeBaseProfile follow the same pattern.
	 */
	private boolean isCurrentAdvancedSignature() {
		try {
			if (this.xadesVerifiers != null && this.xadesVerifiers[this.signatures.size()] != null) {
				isAdvancedSignature = this.xadesVerifiers[this.signatures.size()].isAdvancedSignature();
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return isAdvancedSignature;

	}

	private String computeAdvancedProfile() {
		try {
			if (this.xadesVerifiers != null && this.xadesVerifiers[this.signatures.size()] != null) {
				advancedProfile = this.xadesVerifiers[this.signatures.size()].getAdvancedProfile();
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return advancedProfile;
	}

	private String computeBaseProfile() {
		try {
			if (this.xadesVerifiers != null && this.xadesVerifiers[this.signatures.size()] != null) {
				baseProfile = this.xadesVerifiers[this.signatures.size()].getBaseProfile();
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return baseProfile;
	}

	/**
	 * Used by the verify methods to choose CRLs: returns the revocation values embedded in the
	 * signature under verification, or the previous revocationValues when that signature has no
	 * verifier or the index is past the end.
	 */
	public ArrayList getSignatureIDRevocationValues()
	{
		try {
			if (this.xadesVerifiers != null && this.xadesVerifiers[this.signatures.size()] != null) {
				revocationValues = this.xadesVerifiers[this.signatures.size()].getRevocationValues();
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return revocationValues;

	}

	/**
	 * XADES when the verifier of the signature under verification reports an advanced signature;
	 * XMLDSIG when it does not or when there is no verifier. An exception leaves XADES in place.
	 */
	private String computeSignatureFormat() {
		try {
			signatureFormat = "XADES";

			if (this.xadesVerifiers != null && this.xadesVerifiers[this.signatures.size()] != null) {
				isAdvancedSignature = this.xadesVerifiers[this.signatures.size()].isAdvancedSignature();

				if (!isAdvancedSignature) {
					signatureFormat = "XMLDSIG";
				}
			} else {
				signatureFormat = "XMLDSIG";
			}

		} catch (Exception e) {
			LOG.errorWithTrace("Error recuperando formato de firma", e);
		}

		return signatureFormat;
	}

	/**
	 * Decrypts the SignatureValue with the KeyInfo public key using RSA with PKCS#1 padding and
	 * returns the recovered block; any failure, including an unavailable cipher transformation,
	 * returns null with only a debug log.
	 */
	public byte[] digest2() {
		byte[] digestBytes = null;
		byte[] result = null;
		Cipher myCipher = null;
		
		try {
			Chrono.initChrono(this);
			{
				digestBytes = this.sig.getSignatureValue();
				myCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
				myCipher.init(Cipher.DECRYPT_MODE, this.sig.getKeyInfo().getPublicKey());

				result = myCipher.doFinal(digestBytes);
			}
			Chrono.stopChrono("digest2");
		}

		catch (Exception e) {
			LOG.debug("[digest2] Error generando resumen.", e);
		}

		digestBytes = result;

		return digestBytes;
	}

	/**
	 * With mDestinationPath set, that path itself is returned and mstrTmpPath switches to it;
	 * otherwise an empty temp file is created in java.io.tmpdir with prefix esig, so an original
	 * extension pdf gives a name like esig<random>.pdf and no extension gives .tmp.
	 */
	protected String createDestinationFile() throws IOException {
		File fDestino = null;

		if (!mDestinationPath.equals("")) {
			mstrTmpPath = mDestinationPath;
			fDestino = new File(mstrTmpPath);

			FileToolbox.createPathDirs(mstrTmpPath);
		} else {
			mstrTmpPath = System.getProperty("java.io.tmpdir");

			String fileExtension = getOriginalExtension();

			if (fileExtension.equals("")) {
				fileExtension = "tmp";
			}

			fileExtension = "." + fileExtension;
			fDestino = File.createTempFile(EXTENSION, fileExtension, new File(mstrTmpPath));
		}

		return fDestino.getAbsolutePath();
	}

	@Override
	public String getOriginalFileName() {
		String name = "";

		try {
			if (xadesVerifiers != null && xadesVerifiers[this.signatures.size() - 1] != null) {
				name = xadesVerifiers[this.signatures.size() - 1].getOriginalFileName();
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return name;
	}

	@Override
	public String getOriginalExtension() {
		String fileExtension = "";

		try {
			if (xadesVerifiers != null && xadesVerifiers[this.signatures.size() - 1] != null) {
				fileExtension = xadesVerifiers[this.signatures.size() - 1].getOriginalExtension();
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return fileExtension;
	}

	@Override
	public void setApplyTransforms(boolean applyTransforms) {
		this.applyTransforms = applyTransforms;
	}

	@Override
	public boolean hasXsltTransformation() {
		if (this.isEnveloped())
			detectXsltTransform();
		else
			findXsltReferenceIndex();

		return this.hasXsltTransform;
	}

	/**
	 * Scans every SignedInfo Reference in the document, counter-signatures included, and returns
	 * the first ds:Object inside a Signature whose Id matches a same-document reference (URI
	 * starting with #); other URIs are skipped, and null means no reference hits an object.
	 */
	private Node findSignedObjectNode() throws Exception {
		this.referenceNodes = xpathManager.findNL("//ds:SignedInfo/ds:Reference");

		Node n = null;
		if (this.referenceNodes.getLength() > 0) {
			for (int i = 0; i < this.referenceNodes.getLength(); i++) {
				Node nd = this.referenceNodes.item(i);
				NamedNodeMap atts = nd.getAttributes();
				Node uri = atts.getNamedItem("URI");
				String att = uri.getNodeValue();
				String id = att;
				
				if (id != null) {
					if (id.charAt(0) == '#') {
						id = id.substring(1);
					} else {
						continue;
					}
				}
				
				// For URI #Object-1 the query becomes //ds:Signature//ds:Object[@Id='Object-1'].
				String xp = "//ds:Signature//ds:Object[@Id='" + id + "']";
				n = xpathManager.find(xp);
				
				if (n != null) {
					NamedNodeMap attsID = nd.getAttributes();
					Node idAtt = attsID.getNamedItem("Id");
					if (idAtt != null)
						att = idAtt.getNodeValue();
					
					return n;
				}
			}
		}

		return n;
	}
	
	/**
	 * Returns the index of the last reference whose URI, minus its first character, names a
	 * ds:Object of sig and which has an empty Type and a transform list; the index is returned
	 * even without XSLT, while hasXsltTransform is set only when such a reference lists the XSLT
	 * transform. -1 means none; an exception ends the scan with the index found so far.
	 */
	private int findXsltReferenceIndex() {
		int i = -1;
		
		try {
			this.firstXsltIndex = -1;
			
			for (int r = 0; r < this.sig.getSignedInfo().getLength(); r++) {
				String uriRef = this.sig.getSignedInfo().item(r).getURI()
					.substring(1);

				for (int s = 0; s < this.sig.getObjectLength(); s++) {
					if (uriRef.equals(this.sig.getObjectItem(s).getId())) {
						if ((this.sig.getSignedInfo().item(r).getType().equals("")) && (this.sig.getSignedInfo().item(r).getTransforms() != null)) {
							i = r;
							
							for (int j = 0; j < this.sig.getSignedInfo().item(r).getTransforms().getLength(); j++) {
								if (this.sig.getSignedInfo().item(r).getTransforms().item(j).getURI().equals("http://www.w3.org/TR/1999/REC-xslt-19991116"))
									this.hasXsltTransform = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.debug("[getEnvelopingReferenceIndex] Error recuperando indice.", e);
		}

		return i;
	}

	/**
	 * Reference index chosen by detectXsltTransform for enveloped documents; -1 means none.
	 * findXsltReferenceIndex resets it to -1 but never sets it.
	 */
	private int firstXsltIndex = -1;

	/**
	 * Runs the XSLT transform of reference firstXsltIndex over the whole document element rather
	 * than over that reference's dereferenced data; detectXsltTransform must have set the index
	 * first, otherwise null is returned. If the reference lists several XSLT transforms, each is
	 * applied to the document element and only the last output is kept.
	 */
	private XMLSignatureInput applyXsltTransform() {
		XMLSignatureInput xsmi = null;

		try {
			if ((0 < this.signedInfo.getLength()) && (this.firstXsltIndex >= 0)) {
				for (int i = 0; i < this.signedInfo.item(this.firstXsltIndex).getTransforms().getLength(); i++) {
					if (this.signedInfo.item(this.firstXsltIndex).getTransforms().item(i).getURI().equals("http://www.w3.org/TR/1999/REC-xslt-19991116")) {
						Transform x = this.signedInfo.item(this.firstXsltIndex).getTransforms().item(i);
						xsmi = x.performTransform(new XMLSignatureInput(this.document.getDocumentElement()));
					}
				}
			}
		} catch (Exception e) {
			LOG.errorWithTrace("[getFirstTransformedContent] Error recuperando contenido transformado.", e);
		}

		return xsmi;
	}

	/**
	 * Scans the SignedInfo stored by initSignature, so it works only for enveloped documents;
	 * errors such as a null signedInfo are logged and leave both fields as they were.
	 */
	private void detectXsltTransform() {
		try {
			for (int i = 0; i < this.signedInfo.getLength(); i++) {
				if (this.signedInfo.item(i).getTransforms() != null) {
					for (int j = 0; j < this.signedInfo.item(i).getTransforms().getLength(); j++) {
						if (this.signedInfo.item(i).getTransforms().item(j).getURI().equals("http://www.w3.org/TR/1999/REC-xslt-19991116")) {
							this.firstXsltIndex = i;
							this.hasXsltTransform = true;
							// break only leaves the transform loop, so every reference is scanned
							// and a later one with XSLT overrides the index: with XSLT on
							// references 0 and 2, firstXsltIndex ends at 2.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.errorWithTrace("[hasFirstSignatureXsltTransform] Error comprobando transformacion Xslt.", e);
		}
	}

	/**
	 * Set by detectXsltTransform and findXsltReferenceIndex; cleared only at the start of the
	 * non-enveloped branches of getSignedContentBytes and decodeSignedFiles(String).
	 */
	private boolean hasXsltTransform = false;

	/**
	 * Returns the data of the selected reference after its transforms, or null when
	 * applyTransforms is false or there is no such reference. The non-enveloped branch recomputes
	 * hasXsltTransform; the enveloped branch relies on an earlier detectXsltTransform call for
	 * firstXsltIndex. Callers test hasXsltTransform afterwards to choose between these bytes and
	 * obtainSignedFiles.
	 */
	private byte[] getSignedContentBytes() throws Exception {
		byte[] signedContentBytes = null;

		XMLSignatureInput xsmi = null;

		try {
			if (this.applyTransforms) {
				if (this.isEnveloped()) {
					xsmi = applyXsltTransform();
				} else {
					this.hasXsltTransform = false;

					int i = findXsltReferenceIndex();

					if (i != -1) {
						xsmi = this.sig.getSignedInfo().getReferencedContentAfterTransformsItem(i);
					}
				}
			}

			if (xsmi != null) {
				signedContentBytes = xsmi.getBytes();
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}

		return signedContentBytes;
	}

	@Override
	public void decodeSignedFiles(OutputStream strm) {
		try {
			if (this.isEnveloped()) {
				if (this.applyTransforms)
					detectXsltTransform();
			} else {
				findXsltReferenceIndex();
			}

			if (this.hasXsltTransform) {
				strm.write(getSignedContentBytes());
			} else {
				obtainSignedFiles(strm);
			}
		} catch (Exception e) {
			LOG.errorWithTrace("[decodeSignedFiles] Error al extraer ficheros", e);
		}
	}

	/**
	 * Chooses by document kind: enveloped documents are written with their signature elements
	 * removed, detached signatures yield the referenced files concatenated, and enveloping
	 * signatures yield the content of the first ds:Object a reference points at. Exceptions are
	 * logged, not thrown, so a caller can receive partial or empty output.
	 */
	protected void obtainSignedFiles(OutputStream outputStream)
	{
		Node objeto = null;
		String mime = "";
		String contenidoFichero = "";
		Base64Improved b64 = null;
		int lFile = 0;
		int nodePos = 0;
		// Chunk length in Base64 characters; 524288 is a multiple of 4, so each chunk holds whole
		// Base64 quanta and decodes on its own once line feeds are removed.
		int cortes = 524288;
		int longitudCorte = 0;
		byte[] buffer = null;

		try {
			if (this.isEnveloped()) {
				// envelopedNode is compared with local names, so an empty value defaults to
				// Signature and a prefixed value such as ds:Signature is cut to Signature.
				if (this.envelopedNode.equals("")) {
					this.envelopedNode = ROOT_ELEMENT;
				} else if (this.envelopedNode.contains(":")) {
					this.envelopedNode = this.envelopedNode.substring(this.envelopedNode.indexOf(":") + 1, this.envelopedNode.length());
				}
				
				
				// Removes the matching elements from this.document itself, so any later call on
				// the same instance sees the stripped DOM.
				removeEnvelopedNode(this.document, null, this.document);
				
				XMLTools.writeDOMDocumentToStream(this.document, outputStream);
				
				return;

			}
			
			if (this.detached) {
				// When references are not resolved yet, this call only resolves them and returns
				// without writing anything; a resolution failure is logged by the catch below.
				if (this.resolvedReferences == null) {
					this.resolveReferenceFiles();
					
					return;
				}
				
				byte[] fileBytes = null;
				
				// Files are appended in the order of referenceUris with no separator.
				for (int i = 0; i < this.resolvedReferences.length; i++) {
					fileBytes = Conversions.getBytesFromFile(new File(
						this.resolvedReferences[i]), 
						Conversions.DEFAULT_BUFFER_SIZE);

					outputStream.write(fileBytes);
				}
				
				return;
			}

			objeto = findSignedObjectNode();
			
			if (objeto != null) {
				// The MimeType attribute is required; without it the lookup throws and the catch
				// logs it with nothing written.
				mime = objeto.getAttributes().getNamedItem("MimeType").getNodeValue();

				if (mime.equalsIgnoreCase("text/xml")) {
					// Only the first child node of the object is serialized for XML content.
					XMLUtils.outputDOM(objeto.getChildNodes().item(0),outputStream);
					
					return;
				} else {
					b64 = new Base64Improved();
					
					if (objeto.hasChildNodes()) {
						contenidoFichero = objeto.getFirstChild().getNodeValue();
						contenidoFichero = contenidoFichero.replaceAll("\n", "");

						lFile = contenidoFichero.length();
					} else {
						lFile = 0;
					}
					
					// The Base64 content is decoded in fixed-size chunks; the last chunk may be shorter
					longitudCorte = (lFile < cortes) ? lFile : cortes;
					
					while (nodePos < lFile) {
						byte[] auxArrayBytes = contenidoFichero.substring(nodePos,nodePos + longitudCorte).getBytes();

						buffer = b64.decode(auxArrayBytes);

						
						outputStream.write(buffer);
						
						
						outputStream.flush();
						
						// Trace for 1200000 characters: chunks cover 0 to 524288, 524288 to
						// 1048576 and 1048576 to 1200000, the last length being 1200000 - 1048576
						// = 151424; longitudCorte then turns negative, but nodePos reaches 1572864
						// and the loop ends before it is used.
						if (lFile - (nodePos + cortes) > cortes) {
							longitudCorte = cortes;
						} else {
							longitudCorte = (lFile - (nodePos + cortes));
						}

						nodePos = nodePos + cortes;
					}
					
					// Only this path closes the output stream, which belongs to the caller; the
					// enveloped, detached and XML paths leave it open.
					outputStream.close();
				}
			}
		}
		catch (Exception e) {
			LOG.errorWithTrace("[obtainSignedFiles] Error al obtener stream del fichero original", e);
		}
	}
	
	/**
	 * Collects the output of obtainSignedFiles(OutputStream) in memory; because that method logs
	 * its own errors, a failure shows up as an empty or partial array rather than null.
	 */
	protected byte[] obtainSignedFiles(){
		byte[] result = null;
		ByteArrayOutputStream out = null;
		
		try{
			out = new ByteArrayOutputStream();
			
			this.obtainSignedFiles(out);
			
			result = out.toByteArray();
		} 
		catch (Exception e) {
			LOG.errorWithTrace("[obtainSignedFiles] Error al obtener bytes del fichero original", e);
		}
		
		return result;
	}	

	/**
	 * Depth-first walk removing each element whose local name, taken as the node name minus its
	 * prefix, equals envelopedNode; namespaces are not compared. It returns the parent a node was
	 * just removed from, or root when the last step removed nothing. A result other than root
	 * makes the caller step i back, since removing a child shifts its next sibling into the same
	 * index; an ancestor may then walk a child again, which removes nothing new.
	 */
	private Node removeEnvelopedNode(Node root, Node parentNode, Node currentNode) {
		boolean nodeRemoved = false;
		
		if (parentNode == null) {
			parentNode = currentNode;
		}
		if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
			String localName = currentNode.getNodeName();
			
			if ((currentNode.getPrefix() != null) && !currentNode.getPrefix().equals(""))
				localName = localName.substring(currentNode.getPrefix().length() + 1, localName.length());

			if (localName.equals(this.envelopedNode)) {
				parentNode.removeChild(currentNode);
				nodeRemoved = true;
			}
		}

		if ((currentNode.hasChildNodes()) && (!nodeRemoved)) {
			for (int i = 0; i < currentNode.getChildNodes().getLength(); i++) {
					
				parentNode = removeEnvelopedNode(root, currentNode, currentNode.getChildNodes().item(i));
				
				if (!parentNode.equals(root)) {
					i--;
					nodeRemoved = true;
				}
			}
		}

		if (!nodeRemoved)
			parentNode = root;

		return parentNode;
	}
	
	@Override
	public String decodeSignedFiles() {
		Chrono.initChrono(this);

		FileOutputStream fos = null;
		String outFile = "";
		
		try {
			outFile = createDestinationFile();
			
			byte[] fileData = getSignedContentBytes();
			
			// hasXsltTransform is read after getSignedContentBytes, which recomputes it for
			// non-enveloped documents.
			if (this.hasXsltTransform && this.applyTransforms) {
				if ((!outFile.trim().equals("")) && (!outFile.endsWith(".html")))
					outFile = outFile + ".html";
				
				fos = new FileOutputStream(outFile);
				
				fos.write(fileData);
			} else {
				fos = new FileOutputStream(outFile);
				
				obtainSignedFiles(fos);
			}
		} catch (Exception e) {
			outFile = "";
		} finally {
			try { 
				if (fos != null) fos.close(); 
			} catch (IOException ioex) { 
				LOG.errorWithTrace("[decodeSignedFiles] Error cerrando manejador.", ioex); 
			}
		}

		Chrono.stopChrono("decodeSignedFiles");

		return outFile;
	}

	@Override
	public String decodeSignedFiles(String rutaSalida) {
		InputStream is = null;
		Chrono.initChrono(this);
		String pathDefinitivo = "";
		FileOutputStream fos = null;
		
		try {
			pathDefinitivo = rutaSalida;

			XMLSignatureInput xsmi = null;
			if (this.applyTransforms) {
				if (this.isEnveloped()) {
					xsmi = applyXsltTransform();
				} else {
					this.hasXsltTransform = false;
					int i = findXsltReferenceIndex();
					if (i != -1) {
						xsmi = this.sig.getSignedInfo().getReferencedContentAfterTransformsItem(i);
					}
				}
			}

			if (xsmi != null) {
				is = xsmi.getOctetStream();
			}

			if (this.hasXsltTransform && this.applyTransforms) {
				if ((!pathDefinitivo.trim().equals("")) && (!pathDefinitivo.endsWith(".html")))
						pathDefinitivo = pathDefinitivo + ".html";
				
				FileToolbox.saveToFile(is, pathDefinitivo);
			} else {
				fos = new FileOutputStream(pathDefinitivo);
				
				obtainSignedFiles(fos);
			}
		} catch (Exception e) {
			LOG.errorWithTrace("[decodeSignedFiles] Error al extraer ficheros", e);
			pathDefinitivo = "";
		} finally {
			try {
				if (fos != null) fos.close();
			}
			catch (Exception e2) {
				LOG.error("[decodeSignedFiles] Error al cerrar el stream", e2);
			}
		}

		Chrono.stopChrono("decodeSignedFiles");

		return pathDefinitivo;
	}

	@Override
	public byte[] decodeSignedFiletoBytes() {
		byte[] fileData = null;

		try {
			fileData = getSignedContentBytes();

			if (!this.hasXsltTransform || !this.applyTransforms) {
				fileData = obtainSignedFiles();
			}

		} catch (Exception e) {
			LOG.errorWithTrace("[decodeSignedFiletoBytes] Error recuperando archivo original firmado.", e);
		}

		return fileData;
	}
	
	@Override
	public void setTempFilePath(String path) {
		this.mDestinationPath = path;
	}
	
	/**
	 * Parses only while document is null, so later calls reuse the first DOM even if the source
	 * fields change; collectReferenceUris runs on every call and getXadesVersion only while
	 * xadesVerifiers is null. Any failure returns false: a missing file is logged as an error,
	 * anything else at debug level as a non-XAdES document.
	 */
	private boolean parseDocument() {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		UnicodeInputStream in = null;
		boolean res = true;
		
		try {
			if (document == null) {
				// The XML security library must be initialized before XMLSignature objects are
				// built from the DOM.
				org.apache.xml.security.Init.init();

				factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is required because signatures and XAdES properties are
				// looked up with getElementsByTagNameNS; external entities and external DTD
				// loading are switched off.
				factory.setNamespaceAware(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();

				if (this.documentBytes != null) {
					this.document = builder.parse(new ByteArrayInputStream(
						this.documentBytes));
				} else if (this.filePath != null) {
					File f = new File(this.filePath);
					// A missing file is reported through FileNotFoundException, caught below.
					if (f.exists())
						in = new UnicodeInputStream(new FileInputStream(f), null);
					else
						throw new FileNotFoundException("[EVerifyXades] Fichero con ruta " + this.filePath + " no encontrado.");
					document = builder.parse(in);
				} else if (this.inputStream != null) {
					document = builder.parse(this.inputStream);
				}
				
				xpathManager = new xmlXPathManager(this.document);
				
			}
			
			collectReferenceUris();	
			
			if (this.xadesVerifiers == null){
				this.xadesNamespace = this.getXadesVersion();
			}
			
		} catch (FileNotFoundException fnfe) {
			LOG.error("[EVerifyXades] Error al verificar fichero : " + this.filePath, fnfe);
			res = false;
		} catch (Exception e) {
			LOG.debug("[EVerifyXades] : El archivo firmado no es XAdES.", e);
			res = false;
		} 
		catch (Throwable e) {
			LOG.debug("[EVerifyXades] : El archivo firmado no es XAdES.", e);
			res = false;
		} finally {
			if (in != null){
				try{
					in.close();
				} catch (IOException ioe){
					LOG.debug("[EVerifyXades] : Error cerrando UnicodedStream.", ioe);
				}
			}
		}
		
		return res;
	}

	/**
	 * Its body runs only while no signature is recorded, that is for the first one: it picks
	 * baseUri and builds sig from the first element of signatureElements, which isType must
	 * already have filled. Later enveloped signatures get their XMLSignature from
	 * nextSignatureProcessor.
	 */
	private void initSignature() throws ESignFormatterException {
		boolean needToSign = true;
		
		try{
			if (signatures.isEmpty()) {
				CryptoUtils.registerAssembla();
				
				// In-memory sources without sourceName get TEXT; with sourceName they get the file
				// URI of that name, after which detached references are resolved and checked, so a
				// missing file or one outside the signature's folder fails verification here; a
				// path source gets the URL of filePath.
				if ((documentBytes != null) && (sourceName == null)) {
					baseUri = "TEXT";
				} else if ((inputStream != null) && (sourceName == null)) {
					baseUri = "TEXT";
				} else if ((documentBytes != null) && (sourceName != null)) {
					baseUri = (new File(sourceName)).toURI().toASCIIString();
					this.resolveReferenceFiles();
				} else if ((inputStream != null) && (sourceName != null)) {
					baseUri = (new File(sourceName)).toURI().toASCIIString();
					this.resolveReferenceFiles();
				} else if ((inputStream != null) && (sourceName == null)) {
					baseUri = "TEXT";
				} else {
					baseUri = (new File(this.filePath)).toURL().toString();
				}
				
				boolean signatureMustBeRead = true;
	
				while (signatureMustBeRead) {
					try {
						this.sig = new XMLSignature(
							(Element) this.signatureElements.get(0), baseUri);
						
						signatureMustBeRead = false;
					} catch (Exception xse) {
						LOG.errorWithTrace("", xse);
						
						signatureMustBeRead = needToSign;
						throw xse;
					}
				}
				
				// signedInfo is kept only in enveloped mode, for the XSLT helpers.
				if (this.enveloped){
					this.signedInfo = this.sig.getSignedInfo();
				}
			}
		}
		catch(Exception xse){
			throw new ESignFormatterException(xse.getMessage(), xse);
		}
	}

	@Override
	public List getSignatures() {
		return this.signatures;
	}

	/**
	 * Records the signature just verified as a SignatureID. Outside enveloped mode it adds one
	 * entry per call while entries are fewer than signature elements and stores res as the
	 * certificate result. In enveloped mode it also records the element Id in both maps, resets
	 * the verification attributes and verifies the next element through verifyBytes or verifyFile,
	 * which call back here; the recursion is as deep as the number of signatures.
	 */
	public void nextSignatureProcessor(int res) throws ESignFormatterException {
		Element actualSigElement = null;
		
		try {
			if (!this.enveloped){
				if (this.signatures.size() < this.signatureElements.size()) {
					// The snapshot must be built before the add, because its getters read
					// xadesVerifiers at index signatures.size(); after the add that index would
					// point at the next signature.
					this.currentSignature = buildSignatureIDObject();
					this.currentSignature.setCheckCertResult(res);
					
					this.signatures.add(this.currentSignature);
				}
			}
			else{
				if (processedCount < this.signatureElements.size()){
					this.currentSignature = buildSignatureIDObject();
					// getAttribute returns the empty string when Id is absent, and verify(String)
					// keeps such entries at top level.
					String ID = ((Element)this.signatureElements.get(processedCount)).getAttribute("Id");
					
					this.signatures.add(this.currentSignature);
					this.signatureIdsByIndex.put(this.processedCount,ID);
					this.indexById.put(ID,this.processedCount);
					
					processedCount++;
					this.resetVerifyAtts();
				}
				
				if (processedCount < this.signatureElements.size()){
					actualSigElement = (Element) this.signatureElements.get(processedCount);
					
					this.sig = new XMLSignature(
						actualSigElement, baseUri);

					if (this.documentBytes != null)
						this.verifyBytes(this.documentBytes);
					else
						this.verifyFile(this.filePath);
				}
			}
		} 
		catch (Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	public String getTypeExtension() {
		return EXTENSION;
	}

	public String getMimeType() {
		return MIME_TYPE;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean isType() throws FileNotFoundException {
		boolean res = false;

		if (this.parseDocument()) {
			if ((document.getDocumentElement().getNodeName().toLowerCase().endsWith(ROOT_ELEMENT.toLowerCase())) || (this.hasSignatureRoot()))
				res = true;
		} else {
			this.document = null;
		}

		return res;
	}

	/**
	 * The argument is not used; the check runs on the source given at construction.
	 */
	public boolean isType(byte[] data) {
		boolean res = false;

		try {
			res = this.isType();
		} catch (Exception e) {
		}

		return res;
	}

	public String getFileText() {
		return "";
	}

	public boolean createFile(String arg0) {
		return false;
	}

	public String createTempFile() {
		return this.decodeSignedFiles();
	}

	/**
	 * rutaSalida is not used; the result is the temp file from decodeSignedFiles().
	 */
	public String createTempFile(String rutaSalida) {
		return this.decodeSignedFiles();
	}

	public byte[] getData() {
		return null;
	}

	/**
	 * Sets filePath to the empty string, not null; a DOM already parsed stays in place because
	 * parseDocument reuses it.
	 */
	public void initializeData() {
		this.documentBytes = null;
		this.filePath = "";
	}

	/**
	 * Adds properties through XadesToolbox.applySubformats to the signature at signatureIndex,
	 * where -1 means the last recorded one (2 when there are 3), and returns the whole document
	 * serialized with inclusive C14N with comments. Indexes at or above the number of recorded
	 * signatures are rejected before initSignature; the element is read into a fresh XMLSignature,
	 * so sig is not changed.
	 */
	public byte[] applyTimestamp(String format,String subformat,String timestampServerURL,String holderDN,Collection inlineXMLElements,Collection digestValues,int signatureIndex) 
	throws ESignFormatterException {
		
		XadesToolbox xadesUtils = null;
		XMLSignature xmls = null;
		byte[] toRet = null;
		ByteArrayOutputStream baos = null;
		
		try{
			if (signatureIndex >= this.signatures.size()){
				throw new ESignFormatterException("No se puede aplicar las propiedades a la firma : " + signatureIndex + " .El numero de firmas es : " + this.signatures.size());
			}
			
			initSignature();
				
			if (signatureIndex == -1)
				signatureIndex = this.signatures.size() - 1;
			
			xmls = new XMLSignature((Element)signatureElements.get(signatureIndex), baseUri);
			
			xadesUtils = new XadesToolbox(xmls,this.xadesVerifiers[signatureIndex].getXadesVersion());
			
			xadesUtils.applySubformats(format, true, subformat, timestampServerURL, holderDN, 
					null, null, null,
					this.signatures.get(signatureIndex).getCertificate(), Arrays.asList(new Collection[]{inlineXMLElements}), 
					Arrays.asList(new Collection[]{digestValues}), 
					null, null, false,
					null, signatureIndex);
			
			baos = new ByteArrayOutputStream();
			
			XMLUtils.outputDOMc14nWithComments(xadesUtils.getSignDocument(), baos);
			
			toRet = baos.toByteArray();
		}
		catch (XMLSignatureException xmlse){
			LOG.errorWithTrace("Error aplicando timestamp", xmlse);
			throw new ESignFormatterException("Error aplicando timestamp", xmlse);
		} catch (TransformerException telec) {
			LOG.errorWithTrace("Error aplicando timestamp", telec);
			throw new ESignFormatterException("Error aplicando timestamp", telec);
		} catch (XMLSecurityException xmlsece) {
			LOG.errorWithTrace("Error aplicando timestamp", xmlsece);
			
			throw new ESignFormatterException("Error aplicando timestamp", xmlsece);
		} catch (Exception e) {
			LOG.errorWithTrace("Error aplicando timestamp", e);
			throw new ESignFormatterException("Error aplicando timestamp", e);
		} 
		
		return toRet;
	}
	
	/**
	 * Order matters: setSignatureHash reads the Base64 value set just before it, and the format
	 * and profile computations refresh inherited fields from the verifier of the signature under
	 * verification before the snapshot stores them.
	 */
	public SignatureID buildSignatureIDObject() {
		SignatureID currentSignature = new SignatureID();

		super.fillUserIDObject(currentSignature);
		currentSignature.setConfianza(this.getConfianza());
		currentSignature.setIntegridad(this.getIntegridad());
		currentSignature.setResfinal(this.getResfinal());
		currentSignature.setRevocado(this.getRevocado());
		currentSignature.setValido(this.getValido());
		currentSignature.setSignature(this.getSignatureValueBase64());
		currentSignature.setSignatureHash(this.getSignatureIdHash(currentSignature.getSignature()));
		currentSignature.setDigest(this.getDigest());
		currentSignature.setDigestAlgorithm(this.getDigestAlgorithm());
		currentSignature.setSignatureAlgorithm(this.getSignatureAlgorithm());
		currentSignature.setSigningTime(this.getSigningTime());
		currentSignature.setTimeStamp(this.getTimeStamp());
		currentSignature.setSignatureTimestamp(this.getCurrentSignatureTimestamp());
		currentSignature.setCommitment(this.commitment);
		currentSignature.setCertValidityPeriod(this.getCertValidityPeriod());
		currentSignature.setCanonicalizedSignature(this.canonicalizeSignatureValue());
		currentSignature.setRevocationValues(this.getSignatureIDRevocationValues());
		currentSignature.setRevocationMethod(this.revocationMethodDefinitive);
		currentSignature.setCertResponseStatus(this.certResponse);
		currentSignature.setSignatureFormat(this.computeSignatureFormat());
		currentSignature.setBaseProfile(this.computeBaseProfile());
		currentSignature.setAdvancedProfile(this.computeAdvancedProfile());
		currentSignature.setIsAdvancedSignature(this.isCurrentAdvancedSignature());
		
		currentSignature.setVerificationResultMessage(this.verificationResultMessage);
		currentSignature.setVerificationDateValidity(this.verificationDateValidity);
		
		currentSignature.setCommitmentTypeIndications(this.getCommitmentTypeIndications());
		currentSignature.setPolicyValidationResult(this.getPolicyValidationResult());
		currentSignature.setPolicyIdentifier(this.getPolicyIdentifier());
		currentSignature.setPolicyDescription(this.getPolicyDescription());
		currentSignature.setPolicyQualifiers(this.getPolicyQualifiers());
		currentSignature.setB64SignatureImage(this.getB64SignatureImage());
		
		currentSignature.setCity(this.getCity());
		currentSignature.setStateOrProvince(this.getStateOrProvince());
		currentSignature.setCountryName(this.getCountryName());	
		currentSignature.setPostalCode(this.getPostalCode());

		return currentSignature;
	}

	@Override
	public SignatureID getSignatureIDObject() {
	 return this.currentSignature;
	}
	
	/**
	 * Collects every ds:Signature of the document, nested ones included, sizes xadesVerifiers to
	 * match, records first-level counter-signature Ids and picks a verifier per signature from the
	 * XAdES namespace it declares. Returns the namespace found for the last signature scanned:
	 * empty without document or signatures, null when that signature matched no known namespace.
	 * An exception is logged and stops the loop, leaving later signatures out of signatureElements
	 * and without verifier.
	 */
	public String getXadesVersion() {
		String xadesType = "";
		NodeList signatures = null;
		Node aux = null;
		Node signature = null;
		String xadesPrefix = null;
		NamedNodeMap attrs = null;
		ArrayList xadesTypes = null;
		String sigPrefix = null;
		
		if (this.document != null) {
			try {
				signatures = this.document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
				
				this.xadesVerifiers = new XadesVerifier[signatures.getLength()];
				this.signatureElements = new ArrayList(signatures.getLength());
				
				for (int i = 0; i < signatures.getLength(); i++) {
					signature = signatures.item(i);
				
					
					// The signature prefix defaults to ds for an unprefixed element and is passed
					// to the verifier.
					if ((signature != null) && (signature.getPrefix() != null)
						&& (!signature.getPrefix().isEmpty())) {
						sigPrefix = signature.getPrefix();
					} else {
						sigPrefix = "ds";
					}
					
					signatureElements.add(signature);
					
					List counterSignaturesIds = this.getCounterSignatureIds(signature);
					
					if (signature.getAttributes()!=null && signature.getAttributes().getNamedItem("Id")!=null){
						signatureReferences.put(signature.getAttributes().getNamedItem("Id").getNodeValue(),counterSignaturesIds);
					}

					xadesTypes = new ArrayList();
					
					if (((Element) signatures.item(i)).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Object") != null) {
						NodeList objects = ((Element) signatures.item(i)).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
							"Object");
						if ((objects != null) && (objects.getLength() > 0)) {
							for (int k = 0; k < objects.getLength(); k++) {
								if (objects.item(k).getChildNodes() != null && objects.item(k).getChildNodes().getLength() > 0) {
									NodeList xchildren = objects.item(k).getChildNodes();
									
									for (int z = 0; z < xchildren.getLength(); z++) {
										// Candidates are attributes of QualifyingProperties whose
										// names contain the XAdES prefix: for
										// xades:QualifyingProperties the declaration xmlns:xades
										// qualifies, while an unprefixed element uses xmlns as
										// prefix, so every namespace declaration on it qualifies.
										// Objects of nested counter-signatures are searched too,
										// since getElementsByTagNameNS covers all descendants.
										if (xchildren.item(z).getNodeName().endsWith("QualifyingProperties")) {
											if (xchildren.item(z).getNodeName().contains(":"))
												xadesPrefix = xchildren.item(z).getNodeName().split(":")[0];
											else
												xadesPrefix = "xmlns";
											
											aux = xchildren.item(z);
											attrs = aux.getAttributes();
											
											if ((attrs != null) && (attrs.getLength() > 0)) {
												for (int j = 0; j < attrs.getLength(); j++) {
													if (attrs.item(j).getNodeName().contains(xadesPrefix)) {
														xadesTypes.add(attrs.item(j).getNodeValue());
													}
												}
											}
										}
									}
								}
							}
						}
					}
					
					// Fallback when QualifyingProperties gives nothing: the first attribute of the
					// Signature element whose name contains the prefix. xadesPrefix lives outside
					// the loop, so a signature without QualifyingProperties reuses the prefix of
					// an earlier one.
					if (xadesTypes.isEmpty() && (xadesPrefix != null) && !(xadesPrefix.equals(""))) {
						attrs = signatures.item(i).getAttributes();
				
						if ((attrs != null) && (attrs.getLength() > 0)) {
							for (int j = 0; j < attrs.getLength(); j++)
								if (attrs.item(j).getNodeName().contains(xadesPrefix)) {
									xadesTypes.add(attrs.item(j).getNodeValue());
									
									break;
								}
						}
					}
					
					// 1.2.2 gets XadesVerifier_V122; 1.3.2 and the unversioned namespace get
					// XadesVerifier_V132; no match leaves the entry null.
					if ((xadesType = findXadesType(xadesTypes)) != null) {
						if (!(xadesType.equals(""))) {
							if (xadesType.equals((String) this.xadesTypes.get("XADES122")))
								xadesVerifiers[i] = new XadesVerifier_V122(sigPrefix, xadesPrefix, signature);
							else if (xadesType.equals((String) this.xadesTypes.get("XADES132")))
								xadesVerifiers[i] = new XadesVerifier_V132(sigPrefix, xadesPrefix, signature);
							else
								xadesVerifiers[i] = new XadesVerifier_V132(sigPrefix, xadesPrefix, signature);
						}
					}
				}
			} catch (Exception e) {
				LOG.errorWithTrace("", e);
			}
		}
		
		return xadesType;
	}

	/**
	 * Marks the document detached as soon as one Reference, in any signature, has a non-empty URI
	 * that is neither a fragment nor absolute after UriToolbox translation, and keeps those URIs.
	 * A Reference without URI attribute throws, which is logged and ends the scan early.
	 */
	private void collectReferenceUris() {		
		String refURI = "";
		ArrayList arrayURIs = null;
		NodeList refs = null;
		Node aux = null;
		URI uri = null;
		int i = 0;
		

		try {
			refs = document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
			arrayURIs = new ArrayList();
			
			for (i = 0; i < refs.getLength(); i++) {
				aux = refs.item(i);
				
				refURI = aux.getAttributes().getNamedItem("URI").getNodeValue();
				
				if ((refURI != null) && (!refURI.equals(""))) {
					if (refURI.charAt(0) != '#') {
						uri = UriToolbox.translateFilenameToUri(refURI);
						
						if (!uri.isAbsolute()) {
							this.detached = true;
							arrayURIs.add(refURI);
						}
					}
				}
			}

			// referenceUris is replaced only when something was found, so an earlier result
			// survives a later call that finds none.
			if (arrayURIs.size() > 0) {
				this.referenceUris = new String[arrayURIs.size()];
				
				for (int j = 0; j < arrayURIs.size(); j++)
					this.referenceUris[j] = (String) arrayURIs.get(j);
			}
		} catch (Exception e) {
			LOG.errorWithTrace("", e);
		}
	}

	public String createTempFileWithDir(String temDirPath, String rutaSalida) {

		return "";
	}
	
	@Override
	public String[] getResolvedReferences() throws ESignFormatterException { 
		return this.resolvedReferences;
	}
	
	@Override
	public boolean[] getResolvedReferenceStatus() {
		return this.resolvedReferenceStatus;
	}
	
	/**
	 * Resolves each relative URI against baseUri, drops the fragment and maps it to a file name,
	 * throwing when the file lies outside the signature's folder or cannot be found. For a
	 * signature at /data/sig/a.xml, doc.pdf becomes /data/sig/doc.pdf and is accepted, while
	 * ../doc.pdf becomes /data/doc.pdf and is rejected. Without baseUri the raw URIs are kept with
	 * status false.
	 */
	private void resolveReferenceFiles() throws ESignFormatterException{
		try{
			if (referenceUris!=null){
				this.resolvedReferences = new String[referenceUris.length];
				this.resolvedReferenceStatus = new boolean[referenceUris.length];
				
				for (int h=0;h<referenceUris.length;h++){
					if (this.baseUri!=null){
						org.apache.xml.utils.URI myURI = new org.apache.xml.utils.URI(
							new org.apache.xml.utils.URI(baseUri),referenceUris[h]);

						org.apache.xml.utils.URI actualURI = new org.apache.xml.utils.URI(myURI);
						actualURI.setFragment(null);
						
						this.resolvedReferences[h] = UriToolbox.translateUriToFilename(actualURI.toString());

						if (!isInsideSignatureFolder(baseUri, this.resolvedReferences[h])){
							throw new ESignFormatterException("El recurso al que apunta la uri "+referenceUris[h] + " esta fuera de la carpeta de la firma");
						}

						this.resolvedReferenceStatus[h] = UriToolbox.checkResolve(actualURI.toString());
					
						if (!this.resolvedReferenceStatus[h]){
							throw new ESignFormatterException("Resource not found : El recurso al que apunta la uri "+referenceUris[h] + " no ha podido ser encontrado");	
						}
					}
					else{
						this.resolvedReferences[h] = referenceUris[h];
						this.resolvedReferenceStatus[h] = false;
					}
				}
			}
			
		}
		catch(Exception e){
			throw new ESignFormatterException(e.getMessage(),e);
		}
	}

	/**
	 * Compares canonical paths, so .. segments are resolved first; Path.startsWith compares whole
	 * name elements, so /data/sig2/x is not inside /data/sig. A signature file without parent
	 * directory lets every target pass.
	 */
	private static boolean isInsideSignatureFolder(String signatureUri, String fileName) throws Exception {
		File baseDir = new File(UriToolbox.translateUriToFilename(signatureUri)).getCanonicalFile().getParentFile();

		if (baseDir == null) {
			return true;
		}

		File target = new File(fileName).getCanonicalFile();

		return target.toPath().startsWith(baseDir.toPath());
	}

	public XadesVerifier[] getxAdVerifiers() {
		return this.xadesVerifiers;
	}

	@Override
	public byte[] applySubformat(String timeStampServerURL,
			String timeStampUser, String timeStampPassword,
			String signatureLocation,
			Collection dataObjectsDigestValues,
			Collection revocationInfosDigestValues, int signatureIndex)
			throws ESignFormatterException {
		return applySubformatImpl(timeStampServerURL, timeStampUser,
				timeStampPassword, signatureLocation, null,
				null, null, false, null,
				dataObjectsDigestValues, revocationInfosDigestValues,
				signatureIndex, null);
	}

	@Override
	public byte[] applySubformat(String timeStampServerURL,
			String timeStampUser, String timeStampPassword,
			String signatureLocation,
			X509Certificate userCertificate,
			Collection dataObjectsDigestValues,
			Collection revocationInfosDigestValues, int signatureIndex)
			throws ESignFormatterException {
		return applySubformatImpl(timeStampServerURL, timeStampUser,
				timeStampPassword, signatureLocation, null,
				null, null, false, userCertificate,
				dataObjectsDigestValues, revocationInfosDigestValues,
				signatureIndex, null);
	}

	@Override
	public byte[] applySubformat(String timeStampServerURL,
			String timeStampUser, String timeStampPassword,
			String signatureLocation,
			byte[] signatureImage, String signatureImageMimeType,
			String signatureImageName, Collection dataObjectsDigestValues,
			Collection revocationInfosDigestValues, int signatureIndex)
			throws ESignFormatterException {
		return applySubformatImpl(timeStampServerURL, timeStampUser,
				timeStampPassword, signatureLocation, signatureImage,
				signatureImageMimeType, signatureImageName, false, null,
				dataObjectsDigestValues, revocationInfosDigestValues,
				signatureIndex, null);
	}

	@Override
	public byte[] applySubformat(String timeStampServerURL,
			String timeStampUser, String timeStampPassword,
			String signatureLocation,
			byte[] signatureImage, String signatureImageMimeType,
			String signatureImageName, X509Certificate userCertificate,
			Collection dataObjectsDigestValues,
			Collection revocationInfosDigestValues, int signatureIndex)
			throws ESignFormatterException {
		return applySubformatImpl(timeStampServerURL, timeStampUser,
				timeStampPassword, signatureLocation,
				signatureImage, signatureImageMimeType, signatureImageName,
				false, userCertificate,
				dataObjectsDigestValues, revocationInfosDigestValues,
				signatureIndex, null);
	}
	
	@Override
	public byte[] applySubformat(String timeStampServerURL,
			String timeStampUser, String timeStampPassword,
			String signatureLocation,
			byte[] signatureImage, String signatureImageMimeType,
			String signatureImageName, boolean disableCryptoCipherProvider,
			X509Certificate userCertificate,
			Collection dataObjectsDigestValues,
			Collection revocationInfosDigestValues, int signatureIndex,
			String destinationPath) throws ESignFormatterException {
		return applySubformatImpl(timeStampServerURL, timeStampUser,
				timeStampPassword, signatureLocation,
				signatureImage, signatureImageMimeType, signatureImageName,
				disableCryptoCipherProvider, userCertificate,
				dataObjectsDigestValues, revocationInfosDigestValues,
				signatureIndex, destinationPath);
	}

	/**
	 * Adds XAdES properties through applySubformats to the signature at signatureIndex (-1 means
	 * the last recorded) and returns the updated document, or writes it to destinationPath and
	 * returns null. The certificate defaults to the one recorded for that signature, and both
	 * digest collections must be non-null, since copying a null collection into an ArrayList
	 * throws.
	 */
	private byte[] applySubformatImpl(String timeStampServerURL,
			String timeStampUser, String timeStampPassword,
			String signatureLocation,
			byte[] signatureImage, String signatureImageMimeType,
			String signatureImageName, boolean disableCryptoCipherProvider,
			X509Certificate userCertificate,
			Collection dataObjectsDigestValues,
			Collection revocationInfosDigestValues, int signatureIndex,
			String destinationPath) throws ESignFormatterException {
		byte[] resultDocument = null;
		
		try {
			if (signatureIndex >= this.signatures.size()){
				throw new ESignFormatterException("No se puede aplicar las propiedades a la firma : " + signatureIndex + " .El numero de firmas es : " + this.signatures.size());
			}
			
			initSignature();
			
			if (signatureIndex == -1) {
				signatureIndex = this.signatures.size() - 1;
			}
			
			if (userCertificate == null) {
				userCertificate = this.signatures.get(signatureIndex).getCertificate();
			}
			
			if (!(dataObjectsDigestValues instanceof List)) {
				dataObjectsDigestValues = new ArrayList(dataObjectsDigestValues);
			}
			
			if (!(revocationInfosDigestValues instanceof List)) {
				revocationInfosDigestValues = new ArrayList(revocationInfosDigestValues);
			}

			XadesToolbox xadesUtils = null;
			XMLSignature xmls = null;

			xmls = new XMLSignature((Element) signatureElements
					.get(signatureIndex), baseUri);

			// A signature without verifier makes this lookup throw, which ends up as
			// ESignFormatterException; otherwise 1.3.2 selects XadesToolbox_V132 and any other
			// version the base XadesToolbox.
			String currentXadesVersion = this.xadesVerifiers[signatureIndex].getXadesVersion();

			if (currentXadesVersion != null
					&& currentXadesVersion.equals("http://uri.etsi.org/01903/v1.2.2#")) {
				xadesUtils = new XadesToolbox(xmls);
			} else if (currentXadesVersion != null
					&& currentXadesVersion.equals("http://uri.etsi.org/01903/v1.3.2#")) {
				xadesUtils = new XadesToolbox_V132(xmls);
			} else {
				xadesUtils = new XadesToolbox(xmls);
			}

			// Ids follow the index: index 1 yields Signature-1 and signatureValue-1.
			xadesUtils.setSignatureId("Signature-" + signatureIndex);
			xadesUtils.setSignatureValueId("signatureValue-" + signatureIndex);

			xadesUtils.applySubformats(timeStampServerURL, true,
					timeStampUser, timeStampPassword, signatureLocation,
					signatureImage, signatureImageMimeType,
					signatureImageName, disableCryptoCipherProvider, userCertificate, 
					(List)dataObjectsDigestValues, 
					(List)revocationInfosDigestValues, null, null,
					false, null, signatureIndex);
			
			// A file target gets its parent directories created; a write error is logged and the
			// method still returns null.
			if (destinationPath != null) {
				File f = new File(destinationPath);
				
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				
				FileOutputStream fos = new FileOutputStream(f);
				
				try {
					XMLTools.writeDOMDocumentToStream(xadesUtils.getSignDocument(), fos);
				} catch (Exception ex) {
					LOG.errorWithTrace("[applySubformat] Error almacenando fichero con perfil avanzado de firma.", ex);
				} finally {
					fos.close();
				}
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				XMLTools.writeDOMDocumentToStream(xadesUtils.getSignDocument(), baos);

				resultDocument = baos.toByteArray();
			}
		} catch (XMLSignatureException xmlse) {
			LOG.errorWithTrace("Error aplicando Subformatos.", xmlse);
			throw new ESignFormatterException("Error aplicando timestamp",
				xmlse);
		} catch (TransformerException telec) {
			LOG.errorWithTrace("Error aplicando Subformatos.", telec);
			throw new ESignFormatterException("Error aplicando Subformatos.",
				telec);
		} catch (XMLSecurityException xmlsece) {
			LOG.errorWithTrace("Error aplicando Subformatos.", xmlsece);
			throw new ESignFormatterException("Error aplicando Subformatos.",
				xmlsece);
		} catch (TSPExecutionException tspe) {
			// The TSP error code is carried over into the thrown exception.
			throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.", tspe.getCode(), tspe);
		} catch (Exception e) {
			LOG.errorWithTrace("Error aplicando Subformatos.", e);
			throw new ESignFormatterException("Error aplicando timestamp", e);
		}

		return resultDocument;
	}


	
	@Override
	public Map getCommitmentTypeIndications() {
		HashMap indications = null;
		NodeList indicationList = null;
		NodeList indicationChildren = null;
		Node nodeCommitmentType = null;
		NodeList commitmentChildren = null;
		String id = null;
		List qualifiersList = null;
		NodeList qualifiersElements = null;

		try{
			String currentXadesSchemaVersion = this.xadesNamespace;
			indicationList = this.document.getElementsByTagNameNS(currentXadesSchemaVersion,"CommitmentTypeIndication");
			
			if (indicationList!=null && indicationList.getLength()>0){
				indications = new HashMap();
				
				for (int h=0;h<indicationList.getLength();h++){
					indicationChildren = indicationList.item(h).getChildNodes();
					
					for (int p=0;p<indicationChildren.getLength();p++){
						nodeCommitmentType = indicationChildren.item(p);
						
						if (nodeCommitmentType.getLocalName() != null ){
							if (nodeCommitmentType.getLocalName().equals("CommitmentTypeId")){
								commitmentChildren = nodeCommitmentType.getChildNodes();
								
								for (int j=0;j<commitmentChildren.getLength();j++){
									nodeCommitmentType = commitmentChildren.item(j);
									
									if (nodeCommitmentType.getLocalName() != null
										&& nodeCommitmentType.getLocalName().equals("Identifier")) {
										id = nodeCommitmentType.getTextContent();
									}
								}
							} else if (nodeCommitmentType.getLocalName().equals("CommitmentTypeQualifiers")) {
								qualifiersList =  new java.util.ArrayList();
								
								qualifiersElements = nodeCommitmentType.getChildNodes();
								for (int k = 0; k < qualifiersElements.getLength(); k++) {
									qualifiersList.add(new String(qualifiersElements.item(k).getTextContent().getBytes("UTF-8"),"UTF-8"));
								}
								
								indications.put(id, qualifiersList);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOG.errorWithTrace("", e);
		}

		return indications;
	}
	
	@Override
	public void partialVerify(String filePath) throws ESignFormatterException {
		try {
			verificarDocumento(filePath);
			this.nextSignatureProcessor(-1);
		} catch (Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}
	
	@Override
	public void partialVerify(byte[] buf) throws ESignFormatterException {
		try {
			verificarDocumento(buf);
			this.nextSignatureProcessor(-1);
		} catch (Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}
	
	@Override
	public String getPolicyValidationResult() {
		if (this.xadesVerifiers[this.signatures.size()] != null)
			this.policyValidationResult = this.xadesVerifiers[this.signatures.size()].getPolicyValidationResult();

		return this.policyValidationResult;
	}

	@Override
	public String getPolicyIdentifier() {
		String policyIdentifier = null;
		
		if (this.xadesVerifiers[this.signatures.size()] != null)
			policyIdentifier = this.xadesVerifiers[this.signatures.size()].getPolicyIdentifier();
		
		return policyIdentifier;
	}

	@Override
	public String getPolicyDescription() {
		if (this.xadesVerifiers[this.signatures.size()] != null)
			this.policyDescription = this.xadesVerifiers[this.signatures.size()].getPolicyDescription();
		
		return this.policyDescription;
	}
	
	@Override
	public List getPolicyQualifiers() {
		if (this.xadesVerifiers[this.signatures.size()] != null)
			this.policyQualifiers = this.xadesVerifiers[this.signatures.size()].getPolicyQualifiers();
		
		return this.policyQualifiers;
	}
	
	@Override
	public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
		javax.activation.DataHandler result = null;
		byte[] fileData = null;
		
		try {
			getSignedContentBytes();

			if (!this.hasXsltTransform || !this.applyTransforms) {
				fileData = obtainSignedFiles();
				
				result = new DataHandlerTempFile(new ByteArrayDataSource(fileData, null));
			}
		} catch (Exception e) {
			LOG.errorWithTrace("[decodeSignedFiletoBytes] Error recuperando archivo original firmado.", e);
		}
		
		return result;
	}
	
	@Override
	public String getCity() {
		if (this.xadesVerifiers[this.signatures.size()] != null) {
			this.city = this.xadesVerifiers[this.signatures.size()].getCity();
		}
		
		return city;
	}
	
	@Override
	public String getStateOrProvince() {
		if (this.xadesVerifiers[this.signatures.size()] != null)
			this.stateOrProvince = this.xadesVerifiers[this.signatures.size()].getStateOrProvince();
		
		return stateOrProvince;
	}
	
	@Override
	public String getPostalCode() {
		if (this.xadesVerifiers[this.signatures.size()] != null)
			this.postalCode = this.xadesVerifiers[this.signatures.size()].getPostalCode();
		
		return postalCode;
	}
	
	@Override
	public String getCountryName() {
		if (this.xadesVerifiers[this.signatures.size()] != null)
			this.countryName = this.xadesVerifiers[this.signatures.size()].getCountryName();
		
		return countryName;
	}

	
	/**
	 * Checks the candidates in order against the known namespaces; a later match overwrites an
	 * earlier one, so with candidates [xmldsig namespace, 1.3.2 namespace] the 1.3.2 namespace is
	 * returned, and no match returns null.
	 */
	private String findXadesType(ArrayList xadesTypes) {
		String xadesType = null;
		String schema = "";
		String verifierKey = "";
		String value = null;
		Iterator items = null;
		Map.Entry item = null;
		
		for (int i = 0; i < xadesTypes.size(); i++) {
			schema = (String) xadesTypes.get(i);
			items = this.xadesTypes.entrySet().iterator();
			
			while (items.hasNext()) {
				item = (Map.Entry) items.next();
				verifierKey = (String) item.getKey();
				value = (String) item.getValue();
				
				if (value.equals(schema)) {
					LOG.debug("Encontrado schema XAdES " + verifierKey);
					xadesType = value;
					
					break;
				}
			}
		}
		
		return xadesType;
	}
	
	public Map<String,List<String>> getSignatureAndCounterSignatureRefs() {
		return this.signatureReferences;
	}
	
	
	/**
	 * Follows direct children only, along Object, QualifyingProperties, UnsignedProperties,
	 * UnsignedSignatureProperties, CounterSignature and Signature, matching local names without
	 * namespaces, so only first-level counter-signatures are returned; deeper ones are found when
	 * their own parent is scanned. Each counter-signature Signature needs an Id attribute,
	 * otherwise the lookup throws and is rethrown as ESignFormatterException.
	 */
	private static List<String> getCounterSignatureIds(Node signatureNode) throws ESignFormatterException {
		NodeList nl = null;
		NodeList nl2 = null;
		NodeList nl3 = null;
		NodeList nl4 = null;
		NodeList nl5 = null;
		NodeList nl6 = null;

		try{
			List foundedSignatures = new ArrayList();
					
			nl = signatureNode.getChildNodes();
			for (int i=0;i<nl.getLength();i++){ 
					if (nl.item(i).getNodeType()==Element.ELEMENT_NODE){
						if (nl.item(i).getLocalName()!=null && nl.item(i).getLocalName().equals("Object")){
							nl2 = nl.item(i).getChildNodes();
						for (int j=0;j<nl2.getLength();j++){
							if (nl2.item(j).getNodeType()==Element.ELEMENT_NODE){
									if (nl2.item(j).getLocalName()!=null && nl2.item(j).getLocalName()
										.equals("QualifyingProperties")){
										nl3 = nl2.item(j).getChildNodes();
								
										for (int p=0;p<nl3.getLength();p++){
											if (nl3.item(p).getNodeType()==Element.ELEMENT_NODE){
												if (nl3.item(p).getLocalName()!=null && nl3.item(p).getLocalName()
													.equals("UnsignedProperties")){
													nl4 = nl3.item(p).getChildNodes();
												
													for (int z=0;z<nl4.getLength();z++){
														if (nl4.item(z).getNodeType()==Element.ELEMENT_NODE){
															if (nl4.item(z).getLocalName()!=null && nl4.item(z).getLocalName()
																.equals("UnsignedSignatureProperties")){
																nl5 = nl4.item(z).getChildNodes();
														
																for (int y=0;y<nl5.getLength();y++){
																	if (nl5.item(y).getNodeType()==Element.ELEMENT_NODE){
																		if (nl5.item(y).getLocalName()!=null && nl5.item(y).getLocalName()
																			.equals("CounterSignature")){
																			nl6 = nl5.item(y).getChildNodes();
															
																			for (int t=0;t<nl6.getLength();t++){
																				if (nl6.item(t).getNodeType()==Element.ELEMENT_NODE){
																					if (nl6.item(t).getLocalName()!=null && nl6.item(t).getLocalName()
																						.equals("Signature")){
																						
																						String id = nl6.item(t).getAttributes().getNamedItem("Id").getNodeValue();
																						foundedSignatures.add(id);
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			
			return foundedSignatures;
		} 
		catch (Exception e) {
			throw new ESignFormatterException("Error al obtener los identificadores de las contrafirmas de primer nivel",e);
		}
	}
	
	
	/**
	 * Attaches counter-signatures to the SignatureID at sigIndex recursively and records every
	 * visited Id in contraList. The index of each counter-signature is taken from indexById, which
	 * maps its Id to its position in signatures.
	 */
	private SignatureID buildSignatureTree(int sigIndex,String sigId,List<String> contraList) throws ESignFormatterException  {
		SignatureID tmpSig = null;
		SignatureID tmpCountersignature = null;
		List<String> tmpCountersignatures = null;
		Iterator<String> contraIt=null; 
		String actualId = null;
		int actualIndex = -1;
		
		try{
			
			tmpSig = this.signatures.get(sigIndex);
			
			tmpCountersignatures = this.signatureReferences.get(sigId);
			
			if (tmpCountersignatures != null && !tmpCountersignatures.isEmpty()){
				contraIt = tmpCountersignatures.iterator();
				
				while (contraIt.hasNext()){
					actualId = contraIt.next();
					// An Id missing from indexById fails here while unboxing null, and the error
					// is rethrown as ESignFormatterException.
					actualIndex = this.indexById.get(actualId);
					
					tmpCountersignature = buildSignatureTree(actualIndex,actualId,contraList);
					
					tmpSig.getCounterSignatures().add(tmpCountersignature);
				}
			}
			
			// The Id is recorded after its counter-signatures, so verify(String) skips each of
			// them when its own index comes up.
			contraList.add(sigId);
		}
		catch (Exception e) {
			throw new ESignFormatterException("Error en el post procesamiento de las firmas ",e);
		}
		
		return tmpSig;
	}
	
	@Override
	public void verify(String arg0, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}

		verify(arg0);
	}

	@Override
	public void verify(byte[] arg0, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}

		verify(arg0);
	}

	@Override
	public void verify(byte[] arg0, byte[] arg1, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}
		
		verify(arg0, arg1);
	}

	@Override
	public void verify(byte[] arg0, byte[] arg1, String arg2, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}
		
		verify(arg0, arg1, arg2);
	}

	@Override
	public void verify(String arg0, byte[] arg1, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}
		
		verify(arg0, arg1);
	}

	@Override
	public void verify(String arg0, String arg1, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}
		
		verify(arg0, arg1);
	}

	@Override
	public void verify(InputStream arg0, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}
		
		verify(arg0);
	}

	@Override
	public void verify(InputStream arg0, InputStream arg1, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}
		
		verify(arg0, arg1);
	}

	@Override
	public void verify(String arg0, InputStream arg1, X509Certificate[] certs) throws ESignFormatterException {
		this.certs = certs;
		if (certs!=null && certs.length>0){
			this.cert =  certs[0];
		}

		verify(arg0, arg1);
	}

	@Override
	public void free() {}
	
	/**
	 * Base64-decodes the given signature value, or the value of sig when null is passed, and hands
	 * the raw bytes to buildSignatureHash; failures return the empty string.
	 */
	protected String getSignatureIdHash(String signature) {
		String signatureIdHash = "";
		
		try {
			if (signature == null) {
				signature = this.getSignatureValueBase64();
			}
			
			Base64Improved b64Improved = new Base64Improved();
			
			signatureIdHash = this.buildSignatureHash(b64Improved.decode(signature.getBytes()));
		} catch (Exception e) {
			LOG.errorWithTrace("Error al generar el identificador unico de la firma", e);
		}
		
		return signatureIdHash;
	}
	
	@Override
	public String getSignatureAlgorithm() {
		String signatureAlgorithm = "";
		
		try {
			if (this.sig != null) {
				String signatureAlgorithmURI = this.sig.getSignedInfo().getSignatureMethodURI();

				signatureAlgorithm = XMLDSigUtils.getSignatureMethodId(signatureAlgorithmURI);
			}
		} catch (Exception e) {
			LOG.errorWithTrace("Error recuperando algoritmo de firma", e);
		}
		
		return signatureAlgorithm;
	}
		
	
}
