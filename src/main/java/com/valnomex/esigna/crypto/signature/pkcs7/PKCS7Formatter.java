package com.valnomex.esigna.crypto.signature.pkcs7;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TspClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;

/**
 * Builds PKCS#7 SignedData in one of two ways: through sun.security.pkcs, or as hand-built ASN.1
 * (rawSignedData). Option-based constructors digest the document, then setPrivateKey signs locally
 * or signWithKey returns the bytes to sign externally. The byte[] constructor loads an existing
 * PKCS7 so applySignature can replace a SignerInfo's signature value.
 */
public class PKCS7Formatter extends AbstractSigner {
	// Sobre PKCS7
	private ContentInfo contentInfo;
	private SignerInfo[] signerInfos;
	private X509Certificate [] certificates;
	/**
	 * This is the DER of the authenticated attributes as a SET, and it is the exact byte string
	 * the signature covers.
	 */
	private byte[] signedAttributesDer;

	// Parametros
	private	boolean 			detached;
	/**
	 * Only buildAuthenticatedAttributeList appends these; buildAuthenticatedAttributes ignores
	 * them.
	 */
	private List<DERSequence>	extraAttributes;

	// Objeto PKCS7 generado.
	private PKCS7 pkcs7 = null;
	
	// Bytes de la firma generada.
	private byte[] signature = null;	
	
	// ¿Estamos trabajando con signed attributes?
	private boolean useSignedAttributes = true;
	
	// Hash del documento recibido.
	private byte[]	documentHash = null;
	// SignedData construido manualmente.
	private byte[]		rawSignedData = null;

	private static final EsignaLogger logger = EsignaLogger.getLogger(PKCS7Formatter.class.getName());

	// =========================================================================
	// Constructores

	/**
	 * Constructor.<br/>
	 * 
	 * @param options
	 */
	public PKCS7Formatter(DocumentSigner options) throws EsignFormatterException {
		// The two-argument constructor takes detached as an argument, while the list constructor
		// reads it from options instead.
		this(options, false);
	}

	/**
	 * Constructor.<br/>
	 * 
	 * @param options
	 * @param detached
	 */
	public PKCS7Formatter(DocumentSigner options, boolean detached) throws EsignFormatterException {
		this.options = options;
		this.detached = detached;

		// Digest algorithm.
		digestAlgorithm = options.getDigestAlgorithm();

		signatureAlgorithm = options.getSignatureAlgorithm();

		try {
			// prepare must run first, because documentHash feeds the messageDigest attribute.
			// checkCertificate supplies the issuer and serial used when building. Any failure in
			// either step is wrapped.
			prepare();
			checkCertificate();
		} catch (Exception e) {
			throw new EsignFormatterException(
					"[PKCS7Formatter] Error al inicializar PKCS7Formatter.", e);
		}
	}

	/**
	 * Constructor.<br/>
	 * 
	 * @param options
	 * @param extraAttributes Lista de atributos extra que se agregarán a <br/>
	 *                        los atributos firmados (autenticados).<br/>
	 */
	public PKCS7Formatter(DocumentSigner options, List<DERSequence> extraAttributes) throws EsignFormatterException {
		this.options = options;
		this.extraAttributes = extraAttributes;
		this.detached = options.isDetached();

		// Digest algorithm.
		digestAlgorithm = options.getDigestAlgorithm();

		signatureAlgorithm = options.getSignatureAlgorithm();

		try {
			prepare();
			checkCertificate();
		} catch (Exception e) {
			throw new EsignFormatterException(
					"[PKCS7Formatter] Error al inicializar PKCS7Formatter.", e);
		}
	}

	/**
	 * Constructor varios recibiendo bytes de una firma.<br/>
	 * 
	 * @param bytesFirma
	 */
	public PKCS7Formatter(byte[] bytesFirma) throws EsignFormatterException {
		// Only pkcs7 is set here. options, certificates and documentHash stay null, so
		// setPrivateKey and signWithKey need one of the other constructors.
		try {
			pkcs7 = new PKCS7(bytesFirma);
		} catch (Exception e) {
			throw new EsignFormatterException(
					"[PKCS7Formatter] Error al inicializar PKCS7Formatter.", e);
		}
	}

	// =========================================================================
	// Metodos publicos

	@Override
	public final void prepare() throws Exception {
		// Check si se trata de un extraAttribute.
		if (extraAttributes != null && extraAttributes.size() > 0) {
			useSignedAttributes = false;
		}

		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(digestAlgorithm);

			File documentToDigest = null;
			String filePath = options.getSignatureObject(0).getFilePath();
			String urlPrefix = null;

			// Source priority is: file path, then urlPrefix+urlSuffix as a URI, then the input
			// stream, then already-set content. File(URI) accepts only an absolute hierarchical
			// file: URI.
			if (filePath != null && !filePath.equals("")) {
				documentToDigest = new File(filePath);
			} else if ((urlPrefix = options.getSignatureObject(0).getBaseUri()) != null
					&& !urlPrefix.equals("")) {
				documentToDigest = new File(new URI(urlPrefix.concat(options.getSignatureObject(0).getFileName())));
			} else {
				InputStream contentStream = options.getSignatureObject(0).getInputStream();

				if (null != contentStream) {
					try {
					// For a detached signature only the digest is needed, so the stream is not
					// kept. Otherwise the bytes are stored so buildPkcs7 can embed them.
					if(detached){
						documentHash = CryptoUtils.computeStreamDigest(contentStream, digestAlgorithm);
					} else {
						// Leer el contenido completo.
						byte [] contenido = BinaryUtil.readAllBytes(contentStream);
						options.getSignatureObject(0).setContent(contenido);
	
						// Crear el Digest.
						md.update(options.getSignatureObject(0).getContent());
						documentHash = md.digest();
					}
					} finally {
						contentStream.close();
					}
				} else {
					// Crear el Digest.
					md.update(options.getSignatureObject(0).getContent());
					documentHash = md.digest();
				}
			}
			if (documentToDigest != null) {
				// Crear el Digest.
				documentHash = CryptoUtils.computeFileDigest(documentToDigest, digestAlgorithm);
			}
		} catch (NoSuchAlgorithmException e) {
			// The message is empty and the cause is kept. The constructor wraps this again.
			throw new Exception("", e);
		}
	}

	@Override
	public final void validate() {

	}

	@Override
	public final void checkCertificate() throws CertificateException {
		// Copia del certificado del firmante.
		X509Certificate certificate = options.signingCertificate;
		// Round-tripping through the encoded form gives an X509Certificate produced by the default
		// X.509 factory.
		ByteArrayInputStream stream = new ByteArrayInputStream(certificate.getEncoded());
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		Certificate generated = factory.generateCertificate(stream);
		certificates = new X509Certificate[1];
		certificates[0] = (X509Certificate) generated;
	}

	@Override
	public final void setPrivateKey(PrivateKey privateKey) throws EsignFormatterException {
		byte[] certificateSignature = null;

		try {
			// Calcular hash del documento firmado (authenticated attributes).
			if (useSignedAttributes) {
				signedAttributesDer = buildAuthenticatedAttributes(documentHash,
						options.getSigningDate()).getDerEncoding();
				certificateSignature = signSignedAttributes(privateKey);
				buildPkcs7(certificateSignature, digestAlgorithm, true);
			} else {
				signedAttributesDer = encodeSet(buildAuthenticatedAttributeList(
						documentHash, options.getSigningDate(), extraAttributes));
				certificateSignature = signSignedAttributes(privateKey);
				buildSignedData(certificateSignature, digestAlgorithm, true);
			}

			// Meto la firma en el objeto final.
			signature = certificateSignature;
		} catch(ProviderException pe){
			// ProviderException is kept as its own type so it is not turned into an
			// EsignFormatterException below. The original stays as the cause.
			throw new ProviderException("", pe);
		} catch (TSPExecutionException te){
			// Timestamp failures get their own error code. Everything else uses the generic
			// message.
			throw new EsignFormatterException(te.getMessage(),EsignFormatterException.getCodeForMessage("Error, no se ha podido aplicar el sellado de tiempo."),te);
		} catch (Exception e) {
			throw new EsignFormatterException(
					"[signImp] Error al aplicar firma PKCS7.", e);
		}
	}

	@Override
	public final byte[] getSignedContent() {
		return (signature);
	}

	private byte[] signSignedAttributes(PrivateKey privateKey)
			throws EsignFormatterException {
		Signature signed = null;

		try {
			// destinationPath is used as the JCA provider name. An unknown provider throws
			// NoSuchProviderException, which is wrapped below.
			if (destinationPath != null) {
				signed = Signature.getInstance(signatureAlgorithm,
						destinationPath);
			} else {
				signed = Signature.getInstance(signatureAlgorithm);
			}

			signed.initSign(privateKey);
			// The signature covers the attributes encoded with the universal SET tag. In the
			// SignerInfo the same bytes appear under an implicit [0] tag, so verifiers re-tag them
			// as SET before checking.
			signed.update(signedAttributesDer);

			return (signed.sign());
		} catch(ProviderException pe){
			throw new ProviderException("", pe);
		} catch (Exception e) {
			throw new EsignFormatterException(
					"[signImp] Error al aplicar firma PKCS7.", e);
		}
	}

	/**
	 * Genera el SignerInfo, y devuelve los signedAttributes en formato DER.<br/>
	 * 
	 * @return attributes en DerEncoding.
	 */
	private byte[] buildSignedAttributes(Key privateKey) throws EsignFormatterException {
		// Calcular hash
		try {
			byte[] certificateSignature = CryptoUtils.getSignatureHashBytes(privateKey);

			if (useSignedAttributes) {
				// Calcular hash del documento firmado (authenticated
				// attributes).
				signedAttributesDer = buildAuthenticatedAttributes(documentHash,
						options.getSigningDate()).getDerEncoding();

				// false means no timestamp is requested. The returned DER is what an external
				// signer has to sign.
				buildPkcs7(certificateSignature, digestAlgorithm, false);
			} else {
				signedAttributesDer = encodeSet(buildAuthenticatedAttributeList(
						documentHash, options.getSigningDate(), extraAttributes));

				// SignedData
				buildSignedData(certificateSignature, digestAlgorithm, false);
			}
		} catch (Exception e) {
			throw new EsignFormatterException(
					"Error recuperando hash del Signed Info: " + e.getMessage(),
					e);
		}

		return (signedAttributesDer);
	}

	/**
	 * Construye el objeto PKCS7.<br/>
	 * 
	 * @param certificateSignature
	 * @param digestAlgorithm
	 * @param bWithTimestamp
	 */
	private void buildPkcs7(byte[] certificateSignature, String digestAlgorithm, boolean bWithTimestamp) throws Exception {
		try {
			AlgorithmId[] digestAlgorithmIds = { AlgorithmId
					.getAlgorithmId(digestAlgorithm) };

			// Crear contentInfo.
			if (detached) {
				// With null content, the ContentInfo carries only the data OID and no eContent.
				contentInfo = new ContentInfo(ContentInfo.DATA_OID, null);
			} else {
				contentInfo = new ContentInfo(ContentInfo.DATA_OID,
						new DerValue(DerValue.tag_OctetString, options.getSignatureObject(0).getContent()));
			}

			// Nuevo SignerInfo.
			BigInteger serial = certificates[0].getSerialNumber();
			// The issuer is taken from the certificate's encoded issuer name.
			X500Name issuer = new X500Name(certificates[0].getIssuerX500Principal()
					.getEncoded());
			SignerInfo signerInfo = null;
			
			PKCS9Attributes unauthenticatedAttributes = null;

			// Generar los authenticated attributes (atributos firmados).
			PKCS9Attributes authenticatedAttributes = new PKCS9Attributes(
					new DerInputStream(signedAttributesDer));

			if (bWithTimestamp) {
				// Check if it comes a text signature.
				if (options.hasTextSignatureFlag()) {
					// Unauthenticated attributes.
					unauthenticatedAttributes = buildUnauthenticatedAttributes(MessageDigest.getInstance("SHA-1").digest(certificateSignature),
							options.getTextSignatureName(), options.getTextSignatureLocation(), options.getTextSignature(), options.getExternalSignature(),
							options.getTimestampPolicy(), options.getTimestampUrl(), options.isSecondaryCheck());
				}

				// SignerInfo con los atributos no autenticados (sello de tiempo).
				signerInfo = new SignerInfo(issuer, serial,
						AlgorithmId.getAlgorithmId(this.digestAlgorithm),
						authenticatedAttributes, new AlgorithmId(
								AlgorithmId.RSAEncryption_oid),
								certificateSignature, unauthenticatedAttributes);
			} else {
				// SignerInfo sin atributos no autenticados.
				signerInfo = new SignerInfo(issuer, serial,
						AlgorithmId.getAlgorithmId(this.digestAlgorithm),
						authenticatedAttributes, new AlgorithmId(
								AlgorithmId.RSAEncryption_oid),
								certificateSignature, null);
			}

			signerInfos = new SignerInfo[1];
			signerInfos[0] = signerInfo;

			// Array de certificados (opcional).
			if( !(options.isCheckRevocation()) ){
				// This must run after the issuer and serial have been read from certificates[0].
				// Afterwards the PKCS7 carries no certificates, and later builds on this instance
				// cannot use certificates[0].
				certificates = null;
			}

			// Crear el PKCS7 si todo fue bien.
			pkcs7 = new PKCS7(digestAlgorithmIds, contentInfo, certificates,
					signerInfos);
		} catch(ProviderException pe){
			throw new ProviderException("", pe);
		} catch(TSPExecutionException te){
			// The exception stays a TSPExecutionException so setPrivateKey can map it to the
			// timestamp error code.
			throw new TSPExecutionException( "Error en buildPKCS7", te, TSPExecutionException.TIMESTAMP_GENERAL_ERROR );
		} catch (Exception e) {
			throw new EsignFormatterException(
					"[signImp] Error al aplicar firma PKCS7.", e);
		}
	}

	/**
	 * Construye un "unauthenticatedAttributes" para incluir la sellado de
	 * tiempo.<br/>
	 * 
	 * @param encrypted
	 * @param textSignatureName
	 * @param textSignatureLocation
	 * @param textSignature
	 * @param signatureHash
	 * @param timestampPolicy
	 * @param timestampUrl
	 * @param secondary_timestamp_check
	 * 
	 * @return Atributos NO firmados (sellados) (9)
	 */
	private static PKCS9Attributes buildUnauthenticatedAttributes(
			byte[] encrypted, String textSignatureName,
			String textSignatureLocation, String textSignature, byte[] signatureHash,
			String timestampPolicy, String timestampUrl, boolean secondary_timestamp_check ) throws Exception {
		PKCS9Attributes pkcs9Attributes = null;
		TimeStampToken timeToken = null;
		byte[] encodedAttrs          = null;

		try {
			// Creación del sello de tiempo.
			timeToken = buildTimeStampToken(textSignature, encrypted, textSignatureName,
					textSignatureLocation, signatureHash, timestampPolicy, timestampUrl, secondary_timestamp_check );

			// Si existe sello de tiempo, lo codificamos como atributo.
			if ((encodedAttrs = timeToken.getEncoded()) != null) {
				// Crear atributos no autenticados.
				PKCS9Attribute pkcs9Attr = new PKCS9Attribute(
						PKCS9Attribute.SIGNATURE_TIMESTAMP_TOKEN_OID, encodedAttrs);

				// The token goes in the signature-timestamp-token unsigned attribute.
				pkcs9Attributes = new PKCS9Attributes(new PKCS9Attribute[] { pkcs9Attr });
			}
		} catch(TSPExecutionException te){
			logger.fatal("Error en buildUnauthenticatedAttributes", te);
			throw te;
		} catch (Exception e) {
			logger.error("[buildUnauthenticatedAttributes] Error recuperando peticion tsp.", e);

			throw e;
		}

		return pkcs9Attributes;
	}

	@Override
	public final byte[] getXmlBytes() {
		byte[] 			pkcs7Bytes = null;
		ByteArrayOutputStream stream = null;

		try {
			stream = new ByteArrayOutputStream();

			// This must match the branch that built the signature: pkcs7 for the sun path,
			// rawSignedData for the manual one. Returns null after logging on any failure.
			if (useSignedAttributes) {
				pkcs7.encodeSignedData(stream);
			} else {
				stream.write(rawSignedData, 0, rawSignedData.length);
			}

			pkcs7Bytes = stream.toByteArray();
		} catch (Exception e) {
			logger.fatal("", e);
		}

		return pkcs7Bytes;
	}

	/**
	 * Writes the PKCS7 to the given path. Returns false for a null or empty path, or when writing
	 * fails.
	 */
	@Override
	public final boolean isSupported(String destinationPath) {
		boolean pkcs7AddedToFile     = false;
		FileOutputStream fostream = null;

		try {
			if (destinationPath != null && !destinationPath.equals("")) {
				fostream = new FileOutputStream(destinationPath);

				pkcs7.encodeSignedData(fostream);
				fostream.flush();
				fostream.close();

				pkcs7AddedToFile = true;
			}
		} catch (Exception e) {
			// No se pudo escribir el PKCS7 en el output stream.
			pkcs7AddedToFile = false;
			logger.fatal("", e);
		} finally {
			if (fostream != null) {
				try {
					fostream.close();
				} catch (IOException ioe) {
					logger.warn("[isSupported] Error cerrando el fichero");
				}
			}
		}

		return pkcs7AddedToFile;
	}

	/**
	 * Devuelve los atributos firmados en formato DER.<br/>
	 */
	@Override
	public final byte[] signWithKey(Key key) throws EsignFormatterException {
		return buildSignedAttributes(key);
	}

	/**
	 * 
	 * Devuelve la cadena de certificados.<br/>
	 * 
	 * @return Cadena de certificados del usuario.
	 */
	@Override
	public final X509Certificate[] getCertificateChain() {
		// Returns whatever certificates pkcs7 was built with, which buildPkcs7 drops unless
		// revocation checking is on.
		return (pkcs7.getCertificates());
	}

	/**
	 * Introduce una firma externa en el objeto PKCS7.<br/>
	 */
	@Override
	public final void signWithCertificate(byte[] certbytes, String algorithm, String certCommonName, boolean timestamp,
			String textSignature, String textSignatureName, String location, byte[] signatureHash,
			String timestampPolicy, String timestampUrl, X509Certificate x509certificate,
			List chain, List providerList, int index) throws EsignFormatterException {
		try {
			this.applySignature( certbytes, algorithm, timestamp, textSignature, textSignatureName,
				location, signatureHash, timestampPolicy, timestampUrl, 
				false, index );
		} catch (EsignFormatterException fe) {
			logger.warn("[setExternalSignature] Error al establecer firma externa");
			throw fe;
		} catch (Exception e) {
			logger.error("[PKCS7Formatter] Error aplicando firma externa", e);
			throw new EsignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
		}
	}

	/**
	 * Funcion para introducir la firma externa en el objeto PKCS7.
	 * 
	 * El sello de tiempo se introduce en los "unauthenticatedAttributes".
	 */
	@Override
	public final void signContent(byte[] signatureFile, String algorithm, boolean timestamp,
			String textSignature, String textSignatureName, String location,
			byte[] signatureHash, String timestampPolicy, String timestampUrl,
			boolean bTspFlag) throws EsignFormatterException {
			
		// Uses the signatureAlgorithm field set at construction, not the algorithm argument. index
		// -1 targets the last SignerInfo.
		this.applySignature( signatureFile, signatureAlgorithm, timestamp,
			textSignature, textSignatureName, location, signatureHash,
			timestampPolicy, timestampUrl, bTspFlag, -1 );
	}

	@Override
	public final void signWithCertificateOptions(byte[] certbytes, String algorithm, String commonName,
			boolean timestamp, String textSignature, String textSignatureName,
			String location, byte[] signatureHash,
			String timestampPolicy, String timestampUrl, boolean requiresSecondaryCheck,
			X509Certificate tempCert, List providerList, List serialList, int index )
		throws EsignFormatterException {

		try {
			this.applySignature( certbytes, algorithm, timestamp,
					textSignature, textSignatureName, location, signatureHash,
					timestampPolicy, timestampUrl, requiresSecondaryCheck, index );
		} catch (EsignFormatterException fe) {
			// The message is empty and the original exception stays as the cause.
			throw new EsignFormatterException("", fe);
		} catch (Exception e) {
			logger.error("[PKCS7Formatter] Error aplicando firma externa", e);
			throw new EsignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
		}
	}

	/**
	 * Funcion para introducir la firma externa en el objeto PKCS7.
	 * 
	 * El sello de tiempo se introduce en los "unauthenticatedAttributes".
	 * 
	 * @param index Indice del signerInfo a sustituir (-1 para el ultimo).
	 */
	private void applySignature( byte[] signatureFile, String algorithm, boolean timestamp,
			String textSignature, String textSignatureName, String location, byte[] signatureHash,
			String timestampPolicy, String timestampUrl, boolean bTspFlag, int index ) throws EsignFormatterException {
		
		SignerInfo[] signerInfosLocal = null;

		// Parametros necesarios para instanciar SignerInfo.
		X500Name issuer         = null;
		BigInteger serial       = null;
		AlgorithmId[] digestAlgorithmIds = null;
		PKCS9Attributes authenticatedAttributes = null;

		try {
			// This overwrites the digestAlgorithm field, so later builds on this instance use the
			// hash derived from this algorithm.
			digestAlgorithm = CryptoUtils.signatureToHashAlgorithm(algorithm);

			// Recuperar todos los signerInfos
			signerInfosLocal = pkcs7.getSignerInfos();
			if (index == -1){
				// Only -1 is mapped to the last signer. Any other out-of-range index fails on
				// array access and is wrapped as a formatter error.
				index = signerInfosLocal.length - 1;
			}
			
			// En el nuevo PKCS7, tenemos que indicar el algoritmo de digest
			// utilizado.
			digestAlgorithmIds = new AlgorithmId[] { AlgorithmId.getAlgorithmId(digestAlgorithm) };

			// Rescatar objeto PKCS7 de la firma original.
			contentInfo = pkcs7.getContentInfo();

			// Reconstruir el signerInfo con los parámetros nuevos.
			serial = signerInfosLocal[index].getCertificateSerialNumber();
			
			// Atributos autenticados incrustados previamente en el signerInfo.
			authenticatedAttributes = signerInfosLocal[index].getAuthenticatedAttributes();
			
			issuer = signerInfosLocal[index].getIssuerName();

			SignerInfo signerInfo = null;

			if (timestamp) {
				PKCS9Attributes unauthenticatedAttributes = buildUnauthenticatedAttributes(MessageDigest.getInstance("SHA-1").digest(signatureFile),
						textSignatureName, location, textSignature, signatureHash,
						timestampPolicy, timestampUrl, bTspFlag);

				// SignerInfo con los atributos no autenticados (sello de tiempo).
				signerInfo = new SignerInfo(issuer, serial, AlgorithmId.getAlgorithmId(digestAlgorithm),
								authenticatedAttributes, new AlgorithmId(AlgorithmId.RSAEncryption_oid), signatureFile,
								unauthenticatedAttributes);
			} else {
				// SignerInfo sin atributos no autenticados.
				signerInfo = new SignerInfo(issuer, serial, AlgorithmId.getAlgorithmId(digestAlgorithm),
					authenticatedAttributes, new AlgorithmId(AlgorithmId.RSAEncryption_oid), signatureFile, null);
			}

			// Sustituir el signerInfo con la firma externa.
			signerInfosLocal[index] = signerInfo;

			// Build PKCS7 object.
			pkcs7 = new PKCS7(digestAlgorithmIds, contentInfo, pkcs7.getCertificates(), signerInfosLocal );
		} catch(TSPExecutionException te){
			logger.warn("Error en la aplicaci\u00ef\u00bf\u00bdn del sello de tiempo, probamos forcesignature");
			
			String strEnable = PropertiesManager.getProperty("crypto", "forcesignature");
			
			// The fallback is enabled only when the property is exactly "true" (case-sensitive).
			// Any other value or a missing property rethrows as a formatter error.
			if( strEnable != null && strEnable.equals("true") ){
				logger.warn("forcesignature es true. Forzamos PKCS#7 BES");

				// Fallo en la aplicación del sello de tiempo: se firma sin sello.
				enabled = true;
				try {
					// The retry passes timestamp=false, so buildUnauthenticatedAttributes is
					// skipped and this recursion goes at most one level deep. pkcs7 is still
					// unchanged here, because the exception fires before it is rebuilt.
					this.applySignature(signatureFile, algorithm, false, textSignature, textSignatureName,
							location, signatureHash, timestampPolicy,
							timestampUrl, bTspFlag, index);
				} catch (EsignFormatterException fe) {
					logger.fatal("[PKCS7Formatter] Error aplicando firma externa", fe);
					throw fe;
				}
			}
			else{
				throw new EsignFormatterException(te.getMessage(), te.getCode(), te);
			}
		} catch (Exception e) {
			logger.error("[PKCS7Formatter] Error aplicando firma externa", e);

			throw new EsignFormatterException( "[PKCS7Formatter] Error aplicando firma externa", e);
		}
	}

	// =========================================================================
	// Metodos estaticos para construir objetos.

	/**
	 * Crea atributos autenticados.<br/>
	 * 
	 * 
	 * @param contentDigest
	 * @param date
	 * @return Los attributes
	 */
	public static PKCS9Attributes buildAuthenticatedAttributes(
			byte[] contentDigest, Date date) {
		PKCS9Attributes pkcs9attributes = null;
		DerInputStream dis             = null;
		DERSet dercontentDigest        = null;

		// Establecer parametros.
		DERObjectIdentifier contentType = new DERObjectIdentifier("1.2.840.113549.1.9.3");
		ASN1EncodableVector avseq       = null;
		DERSequence seq                 = null;

		try {
			// Atributos a incluir (firmados / autenticados).
			ASN1EncodableVector attributes = new ASN1EncodableVector();

			// Build eContentType authenticated attribute.
			avseq = new ASN1EncodableVector();

			avseq.add(contentType);
			avseq.add(new DERSet(new DERObjectIdentifier("1.2.840.113549.1.7.1")));
			seq = new DERSequence(avseq);

			attributes.add(seq);

			// Atributo autenticado "signingTime".
			avseq = new ASN1EncodableVector();

			// This is the PKCS#9 signingTime attribute. UTCTime has a two-digit year, so only
			// dates from 1950 to 2049 round-trip.
			avseq.add(new DERObjectIdentifier("1.2.840.113549.1.9.5"));
			avseq.add(new DERSet(new DERUTCTime(date)));
			seq = new DERSequence(avseq);

			attributes.add(seq);

			// Atributo autenticado "messageDigest".
			avseq = new ASN1EncodableVector();

			// La clave del atributo será el OID para "messageDigest"
			DERObjectIdentifier messageDigestId = new DERObjectIdentifier("1.2.840.113549.1.9.4");

			// Dentro, guardar el contentDigest, que es el hash del contenido.
			dercontentDigest = new DERSet(new DEROctetString(contentDigest));

			avseq.add(messageDigestId);
			avseq.add(dercontentDigest);

			seq = new DERSequence(avseq);
			attributes.add(seq);

			// Construir SET de atributos autenticados.
			DERSet attributesSet = new DERSet(attributes);

			dis = new DerInputStream(attributesSet.getEncoded());

			// true makes PKCS9Attributes ignore unsupported attributes. On any error this method
			// logs and returns null.
			pkcs9attributes = new PKCS9Attributes(dis, true);
		} catch(Exception e){
			logger.fatal(
					"[buildAuthenticatedAttribute]s Error generando authenticatedAttributes.",e);
		}

		return pkcs9attributes;
	}

	/**
	 * Builds an Attribute SEQUENCE {OID, SET {value}} suitable for extraAttributes. Returns null
	 * if the OID string is malformed.
	 */
	public static DERSequence buildAttribute(String key, ASN1Encodable value) {
		DERSequence s = null;
		ASN1EncodableVector seq = null;

		try {
			seq = new ASN1EncodableVector();

			// La clave del atributo será el OID indicado.
			DERObjectIdentifier attributeId = new DERObjectIdentifier(key);
			seq.add(attributeId);
			seq.add(new DERSet(value));
			s = new DERSequence(seq);
		} catch(Exception e){
			logger.fatal(
					"[buildAuthenticatedAttribute] Error generando authenticatedAttribute.",e);
		}

		return s;
	}

	/**
	 * PKCS7 signedData por defecto.<br/>
	 * Construye un PKCS7 manualmente, con un orden específico para los
	 * atributos de la firma.<br/>
	 * 
	 * @param certificateSignature
	 * @param digestAlgorithm
	 * @param bWithTimestamp
	 */
	private void buildSignedData(byte[] certificateSignature, String digestAlgorithm, boolean bWithTimestamp) throws Exception {
		DERObjectIdentifier digestOid = null;
		
		// Lista de "certificates".
		DERSet derCertificates = null;

		// Atributos no firmados.
		ASN1EncodableVector unsignedAttrs = null;

		// SHA-1 de la firma para el TSP del SignedData.
		byte[] encrypted1 = null;

		// --------------------------------------------------------//
		// Construir digestAlgorithms.
		// --------------------------------------------------------//
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();

		// Algoritmo de hash que se usa para firmar la firma.
		digestOid = new DERObjectIdentifier(CryptoUtils.hashAlgorithmToOid(digestAlgorithm));
		digestAlgorithms.add(digestOid);
		digestAlgorithms.add(new DERNull());

		// Conjunto de algoritmos de hash.
		DERSet digestAlgorithmSet = new DERSet(new DERSequence(digestAlgorithms));

		// --------------------------------------------------------//
		// Construir contentInfo (sin contenido).
		// --------------------------------------------------------//
		ASN1EncodableVector contentType = new ASN1EncodableVector();
		contentType.add(new DERObjectIdentifier("1.2.840.113549.1.7.1"));
		DERSequence contentTypeSequence = new DERSequence(contentType);

		// --------------------------------------------------------//
		// Construir list de certificados.
		// --------------------------------------------------------//
		ASN1EncodableVector dersc = new ASN1EncodableVector();

		// Build de la lista de certificados.
		for (int i = 0; i < certificates.length; i++) {
			// Each certificate is re-parsed from DER so it can be placed into the ASN.1 set
			// unchanged.
			dersc.add(new ASN1InputStream(new ByteArrayInputStream(certificates[i].getEncoded())).readObject());
		}

		derCertificates = new DERSet(dersc);

		// --------------------------------------------------------//
		// Building SEQUENCE signerInfos signerInfo.
		// --------------------------------------------------------//
		ASN1EncodableVector signerInfos = new ASN1EncodableVector();

		// signerInfo.version
		signerInfos.add(new DERInteger(1L));

		// signerInfo.issuerserial
		ASN1EncodableVector issuerAndSerial = new ASN1EncodableVector();

		issuerAndSerial.add(getIssuer(certificates[0].getTBSCertificate()));
		issuerAndSerial.add(new DERInteger(certificates[0].getSerialNumber()));

		signerInfos.add(new DERSequence(issuerAndSerial));

		// signerInfo.digestAlgorithm.
		ASN1EncodableVector digestAlgo = new ASN1EncodableVector();
		digestOid = new DERObjectIdentifier(CryptoUtils.hashAlgorithmToOid(digestAlgorithm));

		digestAlgo.add(digestOid);
		digestAlgo.add(new DERNull());

		signerInfos.add(new DERSequence(digestAlgo));

		// signerInfo.authenticatedAttributes.
		signerInfos.add(new DERTaggedObject(false, 0, DERSequence.fromByteArray(signedAttributesDer)));

		// signerinfo.digestEncryptionAlgorithm
		ASN1EncodableVector encAlgo = new ASN1EncodableVector();

		// Algoritmo de encriptado usado para firmar (RSA).
		encAlgo.add(new DERObjectIdentifier("1.2.840.113549.1.1.1"));
		encAlgo.add(new DERNull());

		signerInfos.add(new DERSequence(encAlgo));

		// signerInfo.encryptedDigest
		signerInfos.add(new DEROctetString(certificateSignature));

		// Hash SHA-1 de la firma para completar los datos del TSP.
		encrypted1 = MessageDigest.getInstance("SHA-1").digest(certificateSignature);

		if (bWithTimestamp) {
			if (options.hasTextSignatureFlag()) {
				unsignedAttrs = buildUnsignedAttributeList(
						encrypted1,
						options.getTextSignatureName(),
						options.getTextSignatureLocation(),
						options.getTextSignature(),
						options.getExternalSignature(),
						options.getTimestampPolicy(),
						options.getTimestampUrl(),
						options.isSecondaryCheck());
			}

			// Anhadir atributo sin autenticar con el sello del hash firmado.
			if (unsignedAttrs != null) {
				// Unsigned attributes go under implicit [1], after encryptedDigest, as SignerInfo
				// field order requires.
				signerInfos.add(new DERTaggedObject(false, 1, new DERSet(unsignedAttrs)));
			}
		}

		// bSignerInfos
		DERSequence bSignerInfos = new DERSequence(signerInfos);

		// signedData
		ASN1EncodableVector signedData = new ASN1EncodableVector();

		signedData.add(new DERInteger(1L));
		signedData.add(digestAlgorithmSet);
		// Only the data OID is written. The content is never embedded on this path, whatever
		// detached says.
		signedData.add(contentTypeSequence);
		// Implicit [0] tagging replaces the SET tag of the certificates field.
		signedData.add(new DERTaggedObject(false, 0, derCertificates));		
		signedData.add(new DERSet(bSignerInfos));
		
		// ContentInfo de tipo signedData.
		ASN1EncodableVector contentInfo = new ASN1EncodableVector();

	    contentInfo.add(new DERObjectIdentifier("1.2.840.113549.1.7.2"));
		// The two-argument DERTaggedObject is explicit, so the SignedData keeps its own SEQUENCE
		// tag inside [0].
		contentInfo.add(new DERTaggedObject(0, new DERSequence(signedData)));

		ASN1OutputStream out = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		out = new ASN1OutputStream(bao);

		out.writeObject(new DERSequence(contentInfo));
		out.close();

		rawSignedData = bao.toByteArray();
	}

	/**
	 * Codificar un set de ASN1.<br/>
	 * 
	 * @param v
	 * @return Set en formato DER
	 * @throws IOException
	 */
	private static byte[] encodeSet(ASN1EncodableVector v) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ASN1OutputStream out = new ASN1OutputStream(bos);
		// DERSet sorts its elements by their DER encoding, so the signed bytes do not keep the
		// order in which the attributes were added.
		out.writeObject(new DERSet(v));
		out.close();

		return bos.toByteArray();
	}

	/**
	 * Obtiene el objeto ASN1 correspondiente al emisor de un
	 * certificado dado.<br/>
	 * 
	 * @param certificateBytes
	 * @return El objeto ASN1 del emisor
	 */
	private static ASN1Object getIssuer(byte[] certificateBytes) throws EsignFormatterException {
		ASN1InputStream	in = null;
		ASN1Sequence tbsCert = null;

		try {
			in = new ASN1InputStream(new ByteArrayInputStream(certificateBytes));
			tbsCert = (ASN1Sequence) in.readObject();

			// Element 0 of tbsCertificate is the optional explicit [0] version tag when present.
			// The issuer follows serialNumber and signature, so it sits at index 3 with a version
			// and at index 2 without one.
			return ((ASN1Object) tbsCert.getObjectAt(tbsCert.getObjectAt(0) instanceof DERTaggedObject ? 3 : 2));
		} catch (IOException e) {
			throw new EsignFormatterException("[getIssuer] Error al firmar el documento pdf.",e);
		}
	}

	private static ASN1EncodableVector buildAuthenticatedAttributeList(
			byte[] encrypted, Date date, List<DERSequence> extraAttributes) {
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		DERObjectIdentifier contentType = new DERObjectIdentifier("1.2.840.113549.1.9.3");
		ASN1EncodableVector avseq = new ASN1EncodableVector();

		// eContentAttribute. Rellenar authenticated attributes
		avseq.add(contentType);
		avseq.add(new DERSet(new DERObjectIdentifier("1.2.840.113549.1.7.1")));

		DERSequence seq = new DERSequence(avseq);
		attributes.add(seq);

		avseq = new ASN1EncodableVector();
		avseq.add(new DERObjectIdentifier("1.2.840.113549.1.9.5"));
		avseq.add(new DERSet(new DERUTCTime(date)));
		seq = new DERSequence(avseq);
		attributes.add(seq);

		avseq = new ASN1EncodableVector();
		avseq.add(new DERObjectIdentifier("1.2.840.113549.1.9.4"));
		avseq.add(new DERSet(new DEROctetString(encrypted)));
		seq = new DERSequence(avseq);
		attributes.add(seq);

		// Rellenar con los extraAttributes (si los hay).
		if (extraAttributes != null) {
			// Extra attributes are added after the three standard ones, but DER SET encoding later
			// sorts all of them.
			for (Iterator iterator = extraAttributes.iterator(); iterator.hasNext();) {
				ASN1Encodable extra = (ASN1Encodable) iterator.next();

				attributes.add(extra);
			}
		}

		return attributes;
	}

	/**
	 * Crear los unsignedAttributes.<br/>
	 * 
	 * @param encryptedHash
	 * @param textSignatureName
	 * @param location
	 * @param textSignature
	 * @param externalSignature
	 * @param timestampPolicy
	 * @param timestampUrl
	 * @param requiresSecondaryCheck
	 * @return Atributos (pkcs7).
	 */
	private static ASN1EncodableVector buildUnsignedAttributeList(
			byte[] encryptedHash, String textSignatureName, String location,
			String textSignature, byte[] externalSignature,
			String timestampPolicy, String timestampUrl,
			boolean requiresSecondaryCheck) throws Exception {
		ASN1EncodableVector avseq = null;
		TimeStampToken timeToken = null;
		byte[] encodedAttrs = null;

		try {
			// Creación del sello de tiempo.
			timeToken = buildTimeStampToken(textSignature, encryptedHash, textSignatureName,
					location, externalSignature, timestampPolicy,
					timestampUrl, requiresSecondaryCheck);

			if ((encodedAttrs = timeToken.getEncoded()) != null) {
				ASN1InputStream seqin = new ASN1InputStream(new ByteArrayInputStream(encodedAttrs));

				// Instanciar avseq.
				avseq = new ASN1EncodableVector();

				// id-aa-signatureTimeStampToken
				ASN1EncodableVector attribute = new ASN1EncodableVector();
				// This is the id-aa-signatureTimeStampToken OID.
				attribute.add(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14"));

				// Rescatar el sequence.
				ASN1Sequence seqfromseq = (ASN1Sequence) seqin.readObject();

				// Mostrar contenido
				byte[] toList = new byte[seqin.available()];

				// Leer contenido.
				seqin.read(toList);

				logger.debug(new String(toList));

				// Parse el sequence. Codificar los valores.
				ASN1Primitive object = (ASN1Primitive) seqfromseq.getObjectAt(1);

				attribute.add(new DERSet(object));

				avseq.add(new DERSequence(attribute));
			}
		} catch (Exception e) {
			logger.error("[buildUnauthenticatedAttributes] Error creando atributos no firmados en la firma PDF.",e);
			throw e;
		}

		return avseq;
	}

	/**
	 * Solicita un sello de tiempo para el hash indicado.<br/>
	 * 
	 * @param textSignature
	 * @param encryptedHash
	 * @param textSignatureName
	 * @param location
	 * @param cert
	 * @param timestampPolicy
	 * @param timestampUrl
	 * @param requiresSecondaryCheck
	 * @return El sello de tiempo
	 */
	private static TimeStampToken buildTimeStampToken(String textSignature,
			byte[] encryptedHash, String textSignatureName, String location, byte[] cert,
			String timestampPolicy, String timestampUrl, boolean requiresSecondaryCheck) throws Exception {
		TimeStampToken timeToken = null;
		TspClient timeStampClient=null;

		try {
			// Creacion del cliente del sello de tiempo.
			if (cert != null) {
				timeStampClient = new TspClient(textSignature, cert,
						location, timestampPolicy, timestampUrl,
						requiresSecondaryCheck);
			} else {
				timeStampClient = new TspClient(textSignature, textSignatureName,
						location, requiresSecondaryCheck);
			}

			// Construir un TimeStampResponse.
			byte[] responseBytes = timeStampClient.requestTimestampAs(
					encryptedHash, "pkcst7");

			TimeStampResponse timeStampResponse = new TimeStampResponse(responseBytes);
			timeToken = timeStampResponse.getTimeStampToken();
		} catch (TSPExecutionException te) {
			logger.fatal("Error en buildTimeStampResponse", te);
			// TSPExecutionException is rethrown with its type kept, so applySignature's
			// forcesignature fallback can catch it. Any other error becomes a plain Exception and
			// takes the general failure path instead.
			throw te;
		} catch (Exception e) {
			throw new Exception("[buildTimeStampResponse] Error al generar timestamp", e);
		}

		return timeToken;
	}
}
