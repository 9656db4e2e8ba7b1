/*
 * Loads a CMS/PKCS#7 signed structure from a file path, a byte array or streams into a
 * BouncyCastle CMSSignedData, checks each signer's signature with the certificate found for it,
 * and reads the signed and unsigned attributes to classify the CAdES level and collect revocation
 * data. Parsing happens first, in a constructor or a verify call; the detached-content helpers
 * then rebuild the CMSSignedData around external content before verifySigners runs. Every result
 * lives in mutable instance fields that the getters and getSignatureInfo read later, and the
 * inherited chain gains one entry per signer. The same state drives writing the signed content to
 * files and extending ES or ES-EPES signatures through CadesFormatter.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.cades.CadesFormatter;
import com.valnomex.esigna.crypto.signature.cades.StreamTypedData;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.io.DerUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERGeneralString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignerAttribute;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AttributeCertificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.x509.X509Store;

/**
 * Holds the state of one signature at a time. Parsing resets only detached, messageDigest, the
 * output directory and the format, so profile, level, references and revocation fields carry over
 * if an instance is reused for another input. References, certificate values and revocation
 * objects sit in raw ArrayLists whose element types are set only by the methods that fill them.
 */
public class PKCS7Verifier extends AbstractSignatureVerifier implements DataValidator {
	/**
	 * Overwritten with each signer's raw signature value in verifySigners, so after verification
	 * it holds the last signer's; getCommonName exposes it as Base64, and verifyDetachedStream
	 * falls back to it when nothing is parsed.
	 */
	private byte[] signatureBytes;
	/**
	 * Kept as a field so closeStream can close it from the constructor, verifyParsed, verifyFile
	 * and finalize; closeStream also nulls it, so later close attempts do nothing.
	 */
	private InputStream fileStream;
	/**
	 * Stays null until a parse succeeds; the verify methods reparse their input only while it is
	 * null, and the detached helpers replace it with a structure rebuilt around external content.
	 */
	private CMSSignedData signedData = null;
	/**
	 * Taken from the signingTime signed attribute; getSigningDate prefers it over the inherited
	 * signingDate2 when present.
	 */
	private Time signingTime = null;
	/**
	 * Read from a signed attribute and decoded as UTF-16LE; getLabel uses its last path segment as
	 * the output file name, and an empty value makes getLabel fall back to a temporary file.
	 */
	private String documentName = "";
	private String documentExtension = "";
	/**
	 * Base64 text of the messageDigest signed attribute with one trailing CR LF removed;
	 * getDepartment returns it and getSignatureInfo passes it on as the department.
	 */
	private String messageDigest = "";
	/**
	 * Set by the load methods before verifying; only when it is true does verifySigners run the
	 * revocation check and call setResult for each signer.
	 */
	private boolean contentSupplied = false;
	/**
	 * True when the parsed structure carries no encapsulated content, or after a detached helper
	 * rebuilt signedData around external content; writeTo uses it to choose between encapsulated
	 * and external content.
	 */
	private boolean detached = false;
	private String digestAlgorithmOid = "";
	
	/**
	 * SignatureTimestamp content
	 */
	private byte[] timeStampToken = null;
	
	/**
	 * CertificateRefs
	 */
	private ArrayList certificateRefs = null;
	
	/**
	 * RevocationRefs
	 */
	private ArrayList revocationRefs = null;
	
	/**
	 * CertificateValues list
	 */
	private ArrayList certificateValues = null;
	
	/**
	 * detached signature related properties
	 */
	private InputStream contentStream = null;
	/**
	 * Content kept by verifyDetachedBytes and by verifyDetachedStreams for detached signatures;
	 * writeTo prefers it over contentPath and contentStream, and verifyBesProfile checks a content
	 * timestamp against it.
	 */
	private byte[] contentBytes = null;
	/**
	 * Path of the external document, recorded by verifyFileWithContent only for detached
	 * signatures; getLabel returns it directly instead of writing a new file.
	 */
	private String contentPath = null;

	/**
	 * DER encoding of the first value of the content-timestamp signed attribute, filled by
	 * verifyBesProfile.
	 */
	private byte[] contentTimestampBytes = null;

	/**
	 * Result of checking the content timestamp; it is assigned only when the content bytes or an
	 * encapsulated byte-array content are available, and the byte-array check leaves it null when
	 * the hash does not match.
	 */
	private SignatureInfo contentTimestampResult = null;
	
	/**
	 * Initialised to java.io.tmpdir during parsing; getLabel overwrites it with the output path or
	 * with the full path of the file it writes.
	 */
	private String outputDirectory = "";
	/**
	 * Set through setName; when non-empty, getLabel writes the content to this path instead of the
	 * temporary directory.
	 */
	private String outputPath = "";
	/**
	 * Datos de la firma leidos al verificarla: formato (PKCS7 o CMS), perfil y nivel (ES, ES-EPES,
	 * ES-T...), origen y datos de revocacion, certificado firmante, compromiso, certificado de
	 * atributos y atributos del firmante.
	 */
	private String signatureFormat = "";
	/**
	 * ES or ES-EPES once verifyBesProfile succeeds; getContentType returns it, and
	 * extendSignatureWithCertificates only extends signatures whose profile is one of these two
	 * values.
	 */
	private String signatureProfile = "";
	/**
	 * Starts equal to the profile and climbs through ES-T, ES-C, ES-XL and the X1/X2 variants as
	 * verifySigners finds more unsigned attributes; getPolicyUrl returns it.
	 */
	private String signatureLevel = "";
	/**
	 * True when the most recent profile check passed the signing-certificate test in
	 * verifyBesProfile; isVerified returns it and getSignatureInfo copies it into the timestamped
	 * flag.
	 */
	private boolean advancedProfile = false;
	private boolean timestamped = false;
	/**
	 * Set to signature_field whenever revocation data was read from the signature itself rather
	 * than supplied from outside.
	 */
	private String revocationSource = "";
	/**
	 * Mix of X509CRL and OCSPResp objects; embedded CRLs and verifyXLProfile replace it,
	 * readRevocationAttribute appends to it, and getAttributes returns it.
	 */
	private ArrayList revocationData = null;
	/**
	 * Chosen per signer in verifySigners; when the lookup fails in a store with several
	 * certificates, the previous signer's certificate is kept.
	 */
	private X509Certificate signerCertificate = null;
	/**
	 * Filled by readCommitmentType with the key CommitmentId and, when qualifiers are present, the
	 * key CommitmentQualfiers, spelled exactly as in that method.
	 */
	private HashMap commitmentType = null;
	/**
	 * DER of an attribute certificate, written only in the readSignerAttributes branch where the
	 * claimed attributes do not form a sequence.
	 */
	private byte[] attributeCertificate = null;
	/**
	 * One text entry per claimed attribute read by readSignerAttributes, in the order they appear
	 * in the signature.
	 */
	private String[] signerAttributes = null;
	private String crlUrl = null;
	private String ocspUrl = null;
	private String policyName = null;
	private String policyOid = null;
	
	//Debug
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(PKCS7Verifier.class.getName());

	/**
	 * Constructor por defecto.
	 */
	public PKCS7Verifier() {
		// A null stream makes parseSignedData throw; the exception is logged at debug level and
		// swallowed, so this constructor leaves signedData null and a later verify or load call
		// parses its own input.
		try {
			parseSignedData((InputStream)null);
		} catch (Exception e) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", e);
		} catch (Throwable t) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", t);
		}
	}

	/**
	 * Constructor que recibe la ruta del archivo PKCS7.
	 */
	public PKCS7Verifier(String filePath) {
		try {
			// The stream is stored in fileStream so closeStream in the finally block closes and
			// clears it whether or not parsing succeeded; failures are only logged, so a missing
			// or non-CMS file leaves signedData null instead of throwing.
			fileStream = new FileInputStream(filePath);
			parseSignedData(fileStream);
		} 
		catch (Exception e) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", e);
		} catch (Throwable t) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", t);
		} finally {
			closeStream();
		}
	}

	/**
	 * Constructor que recibe el documento PKCS7 en un array de bytes.
	 */
	public PKCS7Verifier(byte[] signatureBytes) {
		try {
			// A null array makes the ByteArrayInputStream constructor throw NullPointerException,
			// which is caught like any parse failure; this stream is not stored, so nothing needs
			// closing.
			parseSignedData(new ByteArrayInputStream(signatureBytes));
		} catch (Exception e) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", e);
		} catch (Throwable t) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", t);
		}
	}

	@SneakyThrows
	private void parseSignedData(InputStream is) {
		try {
			detached = false;
			messageDigest = "";
			outputDirectory = System.getProperty("java.io.tmpdir");
			CMSTypedData content = null;
			// The BouncyCastle provider is registered before parsing because verifySigners later
			// asks for certificate stores and signature checks by the provider name BC.
			CryptoUtils.registerBCProvider();

			//Abrir el documento firmado y cargarlo en la clase CMSSignedData
			if (is != null) {
				this.signedData = new CMSSignedData(is);
				content = this.signedData.getSignedContent();
			} else {
				throw new EsignFormatterException("[initializeDocument] Error inicializando.");
			}

			//Marcar el algoritmo de cifrado (PKCS7).
			this.signatureFormat = "PKCS7";
			// A null signed content means the structure has no encapsulated data, so the signed
			// document must be supplied separately through one of the detached verify methods.
			if (content == null) {
				//En caso de que la firma sea 'detached' indicar con la variable detached.
				detached = true;
			}
			outputDirectory = System.getProperty("java.io.tmpdir");
		} catch (EsignFormatterException e) {
			throw new EsignFormatterException(e.getMessage(), e);
		} catch (Exception  e) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", e);
			throw e;
		} catch (Throwable t) {
			LOG.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", t);
			throw t;
		}
	}

	/**
	 * Devuelve el oid del algoritmo de resumen.
	 */
	@Override
	public final String getDigestOid() {
		return this.digestAlgorithmOid;
	}


	/**
	 * Devuelve el algoritmo del documento firmado parseado.
	 */
	@Override
	public final String getAlgorithm2() {
		return this.signatureFormat;
	}

	/**
	 * Devuelve true si la firma es detached.
	 */
	@Override
	public final boolean isCompleteDocument() {
		// Despite its name this reports whether the signature is detached: true when the flag is
		// set or the parsed structure has no encapsulated content, false otherwise, including when
		// signedData is null. The detached helpers use it to decide whether external content must
		// be attached.
		try {
			if (this.detached) {
				return true;
			} else if (this.signedData != null && this.signedData.getSignedContent() == null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			//No hacer nada
			LOG.debug("Error comprobando detached.", e);
			return false;
		}
	}

	/**
	 * Verificar la integridad de la firma.
	 */
	public final boolean verifyFile(String verificarPath)
	throws EsignFormatterException {
		//Variable de retorno
		boolean valido = false;
		//Obtener la firma
		try {
			//Abrir el documento firmado y cargarlo en la clase CMSSignedData
			if (this.signedData == null) {
				// The file is parsed only when nothing was parsed yet, so an instance built from
				// another signature verifies that one and ignores the path. verifyParsed already
				// closes the stream; the finally block covers the case where parsing itself
				// throws.
				this.fileStream = new FileInputStream(verificarPath);
				parseSignedData(this.fileStream);
			}
			valido = this.verifyParsed();

		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ e.getMessage(), e);
		} catch (Throwable t) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ t.getMessage(), t);
		} finally {

			try{
				if (this.fileStream != null) {
					this.fileStream.close();
				}
			} catch (IOException io) {
				LOG.error2("[verificarDocumento] Error cerrando stream", io);
			}

		}

		return valido;
	}

	/**
	 * Verifica la integridad de la firma.
	 */
	public final boolean verifyBytes(byte[] sig)
	throws EsignFormatterException {
		//Variable de retorno
		boolean valido = false;
		//PKCS7
		try {
			//Abrir el documento firmado y cargarlo en la clase CMSSignedData
			if (this.signedData == null) {
				// Works like verifyFile but from memory: the bytes are parsed only while
				// signedData is null, and every failure, including an unreadable structure,
				// surfaces as EsignFormatterException.
				parseSignedData(new ByteArrayInputStream(sig));
			}
			valido = this.verifyParsed();
		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ e.getMessage(), e);
		} catch (Throwable t) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ t.getMessage(), t);
		}
		return valido;
	}

	/**
	 * Verifica la integridad de la firma contra el archivo enviado.
	 */
	public final boolean verifyFileWithContent(String documentFilePath, String signatureFilePath)
	throws EsignFormatterException {
		boolean isValid = false;
		try {
			// Parses the signature file if needed and records the document path only for detached
			// signatures. With an empty or null documentFilePath nothing is verified and false is
			// returned; otherwise the signature file is read into memory and passed to
			// verifyDetachedFile together with the recorded path, which stays null for an attached
			// signature so that method falls through to verifyParsed.
			if (this.signedData == null) {
				this.fileStream = new FileInputStream(signatureFilePath);
				parseSignedData(fileStream);
			}
			if (this.detached) {
				this.contentPath = documentFilePath;
			}
			if (documentFilePath != null && !documentFilePath.equals("")) {
				// The file is read in chunks with BinaryUtil.MAX_FILE_SIZE as its limit.
				byte[] digest = BinaryUtil.readFileInChunks(new File(signatureFilePath), BinaryUtil.MAX_FILE_SIZE);
				isValid = this.verifyDetachedFile(contentPath, digest);
			}
		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ e.getMessage(), e);
		} catch (Throwable t) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ t.getMessage(), t);
		} finally {
			closeStream();			
		}
		return isValid;
	}

	/**
	 * Verifica la integridad de la firma contra bytes.
	 */
	public final boolean verifyDetachedBytes(byte[] content, byte[] signature)
	throws EsignFormatterException {
		ByteArrayInputStream memoryStream = null;
		try {
			// A detached signature is parsed again even when one is already loaded, so
			// contentBytes is refreshed with this call's content; an attached signature parsed
			// earlier is verified as it stands, and contentBytes is left unchanged.
			if (this.signedData == null || this.detached) {
				memoryStream = new ByteArrayInputStream(signature);
				parseSignedData(memoryStream);
				//Keep a reference to the content
				this.contentBytes = content;
			}
			return verifyDetachedContent(new CMSProcessableByteArray(content),signature);
		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ e.getMessage(), e);
		} catch (Throwable t) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ t.getMessage(), t);
		}
	}
	
	/**
	 * Verifica la integridad de la firma contra un inputStream.
	 */
	public final boolean verifyDetachedStreams(InputStream content, InputStream signature)
	throws EsignFormatterException {
		try {
			if (this.signedData == null) {
				parseSignedData(signature);
			}
			// For a detached signature the content is read fully into memory so the same bytes can
			// be verified, written out later by writeTo and checked against a content timestamp;
			// the caller's stream is consumed here.
			if (this.detached) {
				//Keep a reference to the content
				this.contentBytes = BinaryUtil.readAllBytes(content);
				content = new ByteArrayInputStream(this.contentBytes);
				this.contentStream = content;
			}			
			return verifyDetachedStream(content);

		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ e.getMessage(), e);
		} catch (Throwable t) {
			throw new EsignFormatterException("Error al verificar integridad: "
					+ t.getMessage(), t);
		}
	}
	
	/**
	 * Método no implementado para este tipo: siempre lanza excepción.
	 */
	@Override
	public final boolean checkSignature()
	throws EsignFormatterException {
		throw new EsignFormatterException("M\u00e9todo no implementado para este tipo");
	}

	/**
	 * Establecer la ruta del documento firmado para comprobar la firma.
	 */
	@Override
	public final void loadDocument(String certPath)
	throws EsignFormatterException {
		// Setting contentSupplied before verifying makes verifySigners run the revocation check
		// and call setResult for each signer; the plain verify methods skip that step unless a
		// load call set the flag earlier.
		this.contentSupplied = true;
		this.verifyFile(certPath);
	}

	/**
	 * Establecer el byte[] del documento firmado para comprobar la firma.
	 */
	@Override
	public final void loadSignature(byte[] bytes)
	throws EsignFormatterException {
		this.contentSupplied = true;
		this.verifyBytes(bytes);
	}
	
	/**
	 * Establecer la ruta del documento firmado para comprobar la firma.
	 */
	@Override
	public final void loadDetachedFiles(String signatureFilePath, String documentFilePath)
	throws EsignFormatterException {
		this.contentSupplied = true;
		this.verifyFileWithContent(signatureFilePath, documentFilePath);
	}
	
	/**
	 * Establecer los streams del documento firmado para comprobar la firma.
	 */
	@Override
	public final void loadDetachedStreams(InputStream signature, InputStream binary)
	throws EsignFormatterException {
		this.contentSupplied = true;
		this.verifyDetachedStreams(signature, binary);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Privados
	/////////////////////////////////////////////////////////////////////////////////////
	//Verifica en firma analizada.
	private boolean verifyParsed() throws EsignFormatterException {
		// Delegates to verifySigners for whatever signedData holds now and closes any open file
		// stream afterwards, whether verification succeeds or throws.
		boolean isValid = false;
		try {
			isValid = this.verifySigners();
		} catch (Exception  e) {
			throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
		} finally {
			closeStream();
		}
		return isValid;
	}
	
	/**
	 * When the signature is detached, signedData is replaced by one built from the supplied bytes
	 * and the original signature bytes, and the signers are verified against it; when the content
	 * is encapsulated, the supplied bytes are not used and the parsed signature is verified as it
	 * is.
	 */
	@SneakyThrows
	private boolean verifyDetachedContent(CMSProcessableByteArray byteArray, byte[] signature) {
		boolean isValid = false;
		try {
			//Utilizar el documento original
			if (this.isCompleteDocument()) {
				if (byteArray == null) {
					throw new EsignFormatterException("Firma electr\u00f3nica 'detached'. Es necesario proporcionar el archivo original firmado");
				}
				//Load the original signed file
				this.signedData = new CMSSignedData(byteArray, signature);
				this.detached = true;
				isValid = this.verifySigners();
			} else {
				isValid = this.verifyParsed();
			}
		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
		}
		return isValid;
	}
	
	/**
	 * Streams the external content through StreamTypedData. The encoding of the already parsed
	 * structure is reused as the signature so its attributes survive the rebuild, and
	 * signatureBytes is used only when nothing was parsed.
	 */
	@SneakyThrows
	private boolean verifyDetachedStream(InputStream is) {
		boolean isValid = false;
		try {
			//Utilizar el documento original
			if (this.isCompleteDocument()) {
				if (is == null) {
					throw new EsignFormatterException("Firma electr\u00f3nica 'detached'. Es necesario proporcionar el archivo original firmado");
				}
				//Load the original signed file
				StreamTypedData data = new StreamTypedData(is);
				if (this.signedData != null) {
					//Reconstruir la firma conservando sus atributos
					@SuppressWarnings("deprecation")
                    byte[] signaturebyte = this.signedData.getEncoded();
					this.signedData = new CMSSignedData(data, signaturebyte);
				} else {
					this.signedData = new CMSSignedData(data, this.signatureBytes);
				}
				this.detached = true;
				isValid = this.verifySigners();
			} else {
				isValid = this.verifyParsed();
			}
		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
		}
		return isValid;
	}
	
	/**
	 * For a detached signature that is already parsed, the file is not streamed into
	 * CMSSignedData: the signature bytes are parsed again, the digest algorithm of the first
	 * SignerInfo is read, the file is hashed with it, and CMSSignedData is rebuilt from a map of
	 * that OID to the digest. Only that one algorithm goes into the map.
	 */
	@SneakyThrows
	private boolean verifyDetachedFile(String contentPath, byte[] sigs) {
		boolean isValid = false;
		HashMap previousDigests = null;
		try {
			if (this.isCompleteDocument()) {
				if (contentPath == null || contentPath.equals("")) {
					throw new EsignFormatterException("Firma electr\u00f3nica 'detached'. Es necesario proporcionar el archivo original firmado");
				}
				//Load the original signed file
				if (this.signedData != null) {
					this.signedData = new CMSSignedData(sigs);
					ContentInfo info = this.signedData.getContentInfo();
					SignedData sd = SignedData.getInstance(info.getContent());
					ASN1Set signerInfos = sd.getSignerInfos();
					SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(0));
					AlgorithmIdentifier digestAlgId = signerInfo.getDigestAlgorithm();
					String digestOid = digestAlgId.getObjectId().getId();
					// signedData is cleared before the file is hashed, so if the digest
					// computation throws, the instance is left with no parsed signature.
					this.signedData = null;
					//Digest map
					previousDigests = new HashMap();
					//Calcular el digest del archivo y agregarlo al mapa previo
					previousDigests.put(digestOid, CryptoUtils
							.computeFileDigest(new File(contentPath),
							CryptoUtils.oidToHashAlgorithm(digestOid)));
					//Generar CMSSignedData a partir de los resumenes previos
					this.signedData = new CMSSignedData(previousDigests, sigs);
					this.detached = true;
				} else {
					this.signedData = new CMSSignedData(new CMSProcessableFile(new File(contentPath)), sigs);
				}
				isValid = this.verifySigners();
			} else {
				isValid = this.verifyParsed();
			}
		} catch (Exception e) {
			throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
		}
		return isValid;
	}
	
	@Override
	public final ArrayList getAttributes() {
		// Returns the revocation objects gathered during verification, a mix of X509CRL and
		// OCSPResp, or null when none were found.
		return this.revocationData;
	}
	
	/**
	 * @param revocationList the revocation data to set
	 */
	public final void setRevocationData(ArrayList revocationList) {
		// A list set here can later be replaced by embedded CRLs or revocation values, or appended
		// to by readRevocationAttribute, during verifySigners.
		this.revocationData = revocationList;
	}
	
	//CadesAttributes
	private void readRevocationAttribute(Attribute attribute) {
		try {
			
			// Only the first attribute value is read, as a sequence whose entries are either
			// tagged or plain sequences. Tag 0 holds CRLs and tag 1 OCSP responses, each converted
			// one by one; entries that fail to convert are skipped because the converters return
			// null.
			ASN1Set valueSet = attribute.getAttrValues();
			DERSequence valueSequence = (DERSequence) valueSet.getObjectAt(0);
			if (this.revocationData == null) {
				this.revocationData = new ArrayList();
			}
			for (int k = 0; k < valueSequence.size(); k++) {
				if (valueSequence.getObjectAt(k) instanceof DERTaggedObject) {
					DERTaggedObject taggedObject = (DERTaggedObject) valueSequence.getObjectAt(k);
					if (taggedObject.getTagNo() == 0) {
						ASN1Sequence crls = (ASN1Sequence) taggedObject.getObject();
						for (int l = 0; l < crls.size(); l++) {
							X509CRL validCrl = null;
							if ((validCrl = toCRL((DERSequence) crls.getObjectAt(l))) != null) {	
								this.revocationData.add(validCrl);
							}
						}
					}
					if (taggedObject.getTagNo() == 1) {
						ASN1Sequence ocsps = (ASN1Sequence) taggedObject.getObject();
						for (int l = 0; l < ocsps.size(); l++) {
							OCSPResp ocsspresp = null;
							if ((ocsspresp = toOCSPResp((DERSequence) ocsps.getObjectAt(l))) != null) {
								this.revocationData.add(ocsspresp);
							}
						}
					}
				} else {
					// Untagged entries are tried first as a CRL and then as an OCSP response; a
					// CRL is kept when no revocation references have been read yet or when it
					// matches one, while OCSP responses are kept without that check.
					DERSequence crlSequence = (DERSequence) valueSequence.getObjectAt(k);
					for (int l = 0; l < crlSequence.size(); l++) {
						X509CRL validCrl = null;
						if ((validCrl = toCRL((DERSequence) crlSequence.getObjectAt(l))) != null) {
							if (this.revocationRefs == null || this.matchesCrlReference(validCrl)) {
								this.revocationData.add(validCrl);
							}
						} else {
							OCSPResp ocspresp = null;
							if ((ocspresp = toOCSPResp((DERSequence) crlSequence.getObjectAt(l))) != null) {
								this.revocationData.add(ocspresp);
							}
						}
					}
				}
			}
			// An empty result resets the field to null so getAttributes reports no data; an
			// exception is only logged and keeps whatever was added before it.
			if (this.revocationData.size() > 0) {
				this.revocationSource = "signature_field";
			} else {
				this.revocationData = null;
			}
		} catch (Exception e) {
			LOG.error2("", e);
		}
	}
	
	/**
	 * Passes document data to a SignatureInfo pojo.
	 * 
	 * @return SignatureInfo pojo containing document data.
	 */
	@Override
	public final SignatureInfo getSignatureInfo() {
		// Starts from the superclass info and copies this verifier's fields in. Several setters
		// run twice and the later call wins, so the common name ends up as the Base64 signature
		// from getCommonName, the department as the message digest, the organization as the Base64
		// signature, the timestamped flag as advancedProfile and the policy as policyOid.
		SignatureInfo info = super.getSignatureInfo();
		info.setCommonName(this.getSignerName());
		info.setDepartment(this.getSignerDepartment());
		info.setEmail(this.getSignerEmail());
		info.setCrlUrl(this.subject);
		info.setOrganization(this.getSignerOrganization());
		info.setCommonName(this.getCommonName());
		info.setDepartment(this.getDepartment());
		info.setEmail(this.getSignerEmailAddress());
		info.setSigningDate(this.getSigningDate());
		info.setTimestamped(this.timestamped);
		info.setSignatureBytes(this.getSignatureBytes());
		info.setCrlUrl(this.crlUrl);
		info.setValidityDates(this.getValidityDates());
		info.setOrganization(this.getCommonName());
		info.setAttributes(this.getAttributes());
		info.setPolicy(this.policyName);
		info.setSignaturePolicy(this.signaturePolicy);
		info.setSignatureFormat(this.signatureFormat);
		info.setSignatureReason(this.signatureProfile);
		info.setTimestamped(this.advancedProfile);
		info.setRole(this.revocationSource);
		info.setLocation(this.signatureLevel);
		info.setOcspUrl(this.ocspUrl);
		info.setPolicy(this.policyOid);
		info.setKeyUsages(this.signerAttributes);
		return info;
	}

	@SuppressWarnings("unchecked")
    private boolean verifySigners() throws EsignFormatterException {
		try {
			// The certificates carried in the signature form the store in which each signer's
			// certificate is searched.
			CertStore certificateStore = this.signedData.getCertificatesAndCRLs("Collection", "BC");
			SignerInformationStore signerStore = this.signedData.getSignerInfos();
			Collection signers = signerStore.getSigners();
			Iterator it = signers.iterator();
			
			try {
				// CRLs embedded in the SignedData replace any earlier revocation list and mark the
				// source as the signature field; a failure to read them is logged and verification
				// goes on.
				X509Store crlStore = this.signedData.getCRLs("Collection", "BC");
				//Asignar las CRLs
				Collection crlCollection = crlStore.getMatches(null);
				if (crlCollection != null && crlCollection.size() > 0) {
					this.revocationData = new ArrayList();
					this.revocationData.addAll(crlStore.getMatches(null));
					this.revocationSource = "signature_field";
				}
			} catch (Exception e) {
				LOG.debug("[EVerifyPKCS7] : No se pueden recuperar las CRL", e);
			}

			// verifyResult holds the outcome of the signer just processed and allVerified is the
			// AND of all outcomes; both must be true at the end. With two signers where the first
			// fails, the result is false even though the last check passed, and with no signers
			// verifyResult stays false.
			boolean verifyResult = false;
			boolean allVerified = true;
			
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				AttributeTable signedAttrs = signer.getSignedAttributes();
				
				this.signatureBytes = signer.getSignature();
				
				if (signedAttrs != null) {
					//Recuperar el nombre original del archivo.
					Attribute documentNameAttribute = signedAttrs.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1"));
					
					DEROctetString documentNameOctetString;
					if (documentNameAttribute != null && (documentNameOctetString = (DEROctetString)documentNameAttribute.getAttrValues().getObjectAt(0)) != null) {
						this.documentName = new String(documentNameOctetString.getOctets(), "UTF-16LE");
						this.documentExtension = FileUtils.getExtension(this.documentName);
					}
					
					//Read digest
					Attribute attribute = signedAttrs.get(CMSAttributes.messageDigest);
					DEROctetString octetString = (DEROctetString) attribute.getAttrValues().getObjectAt(0);
					this.messageDigest = BinaryUtil.encodeBase64Text(octetString.getOctets());
					//Remove line separators
					if (this.messageDigest.endsWith("\r\n")) {
						this.messageDigest = this.messageDigest.substring(0, this.messageDigest.length() - 2);
					}
					
					//Read Revocation data
					Attribute revocationAttribute = signedAttrs.get(new DERObjectIdentifier("1.2.840.113583.1.1.8"));
					//If there is revocation attribute provided in signature, populate!!
					if (revocationAttribute != null) {
						this.readRevocationAttribute(revocationAttribute);
					}
					
					//Read signing time
					if (signedAttrs.get(CMSAttributes.signingTime) != null) {
						if (signedAttrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0) instanceof DERUTCTime) {
							this.signingTime = Time.getInstance((DERUTCTime) signedAttrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));						
						} else {
							this.signingTime = Time.getInstance((DERGeneralizedTime) signedAttrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));							
						}
					}

				}
				
				AttributeTable unsignedAttrs = signer.getUnsignedAttributes();
				if (unsignedAttrs != null) {
					// The first value of this unsigned attribute is re-encoded and stored as
					// timeStampToken, which getSignatureBytes returns; with several signers the
					// last one carrying the attribute wins.
					Attribute timestampAttribute = unsignedAttrs.get(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14"));
					
					if (timestampAttribute != null) {
						ASN1Set set = timestampAttribute.getAttrValues();
						if (set.size() > 0) {
							ASN1Sequence timeStampTokenValue = (ASN1Sequence) set.getObjectAt(0);
							this.timeStampToken = timeStampTokenValue.getEncoded();
						}
					}
				}
				
				//Get signing certificate
				X509CertSelector sel = new JcaX509CertSelectorConverter().getCertSelector(new X509CertificateHolderSelector(signer.getSID()
						.getIssuer(), signer.getSID().getSerialNumber()));
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("signer SID Subject: ").append(sel.getIssuerAsString()).toString());
					LOG.debug(new StringBuilder("signer SID class: ").append(sel.getClass().getName()).toString());
				}
				// The signer's certificate is searched by the issuer and serial number of its
				// SignerIdentifier.
				Collection col = certificateStore.getCertificates(sel);
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("signer SID collection size: ").append(col.size()).toString());
				}
				// Fallback when the lookup finds nothing: a store with exactly one certificate
				// supplies it; otherwise a certificate kept from an earlier signer is reused, and
				// only when there is none does verification stop with an exception. A second
				// signer with no match in a three-certificate store therefore reuses the first
				// signer's certificate.
				if (col == null || col.size() <= 0) {
					Collection certCol = certificateStore.getCertificates(null);
					if (certCol.size() == 1) {
						this.signerCertificate = (X509Certificate) certificateStore.getCertificates(null).toArray()[0];						
					} else {
						if (this.signerCertificate == null) {
							if (LOG.isDebugEnabled()) {
								LOG.debug("Error al extraer el certificado de la firma, hay m\u00e1s certificados en el archivo firmado y no coincide con SID");
							}
							throw new EsignFormatterException("Error al extraer el certificado de la firma");							
						}
					}
				} else {
					this.signerCertificate = (X509Certificate) col.toArray()[0];					
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("signer SID collection [0] class: ").append(this.signerCertificate.getClass().getName()).toString());
					LOG.debug(new StringBuilder("signer SID collection [0] superclass: ").append(this.signerCertificate.getClass().getSuperclass().getName()).toString());
					
					LOG.debug(new StringBuilder("signer SID collection [0] superclass: ").append(this.signerCertificate.getNotAfter()).toString());
					LOG.debug(new StringBuilder("signer SID collection [0] superclass: ").append(this.signerCertificate.getIssuerX500Principal().getName()).toString());
				}
				
				this.setCertificate(this.signerCertificate);
				
				// The digest OID is recorded before the signature check so getDigestOid answers
				// even when the check fails. A CMSException from the check counts as a failed
				// signature, while any other exception aborts the whole method.
				try {
					this.digestAlgorithmOid = signer.getDigestAlgOID();
					signer.getEncryptionAlgOID();
					//Verify signature
					if (signer.verify(this.getSignerCertificate().getPublicKey(), "BC")) {
						verifyResult = true;
					
						// Profile analysis runs only after a successful check and only with signed
						// attributes; its errors are logged and never change verifyResult.
						if (signedAttrs != null) {
							//Determinar el perfil CAdES de la firma
							try {
								// The level climbs step by step: BES gives ES, a confirmed policy
								// gives ES-EPES, a signature timestamp gives ES-T, both reference
								// attributes give ES-C, and certificate plus revocation values
								// give ES-XL. An ESC timestamp then gives ES-X1L or ES-X1,
								// otherwise a cert-CRL timestamp gives ES-X2L or ES-X2; a
								// signature with policy, timestamp, references and an ESC
								// timestamp but no values ends at ES-X1.
								if (this.verifyBesProfile(signedAttrs)) {
									this.advancedProfile = true;
									this.signatureFormat = "CMS";
									this.signatureProfile = "ES";
									if (this.verifyEpesProfile(signedAttrs)) {
										this.signatureProfile = "ES-EPES";									
									}
									this.signatureLevel = this.signatureProfile;
									if (unsignedAttrs != null && hasSignatureTimestamp(unsignedAttrs)) {
										this.signatureLevel = "ES-T";
										if (this.verifyCProfile(unsignedAttrs)) {
											this.signatureLevel = "ES-C";
											if (this.verifyXLProfile(unsignedAttrs)) {
												this.signatureLevel = "ES-XL";
												//Verify if it has escTimestamp
												if (hasEscTimestamp(unsignedAttrs)) {
													this.signatureLevel = "ES-X1L";
												} else if (hasCertCrlTimestamp(unsignedAttrs)) {
													this.signatureLevel = "ES-X2L";												
												}
											} else {
												if (hasEscTimestamp(unsignedAttrs)) {
													this.signatureLevel = "ES-X1";
												} else if (hasCertCrlTimestamp(unsignedAttrs)) {
													this.signatureLevel = "ES-X2";												
												}
											}
										}
									}
								} else {
									// A signer without a valid signing-certificate attribute
									// clears advancedProfile but leaves the format, profile and
									// level from an earlier signer untouched.
									this.advancedProfile = false;
									if (LOG.isDebugEnabled()) {
										LOG.debug("La firma no contiene, ning\u00fan perfil de firma avanzado.");
									}
								}
							} catch (Exception e) {
								LOG.error2("", e);
							}
						} else {
							//No CadessAttributes verified.
							if (LOG.isDebugEnabled()) {
								LOG.debug("[EVerifyPKCS7]: El archivo firmado no contiene atributos firmados, no se analizar\u00e1n los perfiles avanzados.");
							}
						}
					} else {
						verifyResult = false;
					}
				} catch (CMSException e) {
					verifyResult = false;
					LOG.error2("", e);
				}

				// The revocation check uses, in order, the revocation data gathered from the
				// signature, the CRLs held by the superclass, or a plain certificate check; its
				// numeric outcome is recorded as text together with the signature result.
				if (this.contentSupplied) {
					int revoked;
					if (this.getAttributes() != null) {
						revoked = this.verifyCrl(this.getAttributes());
					} else {
						if (super.getCrls() != null) {
							revoked = this.verifyCrl(new ArrayList(super.getCrls()));	
						} else {
							revoked = this.verifyCertificate();
						}
					}
					this.setResult(String.valueOf(revoked), verifyResult);
					
				}
				
				// The chain receives the info built from this signer's fields; those fields are
				// overwritten by the next signer.
				this.chain.add(this.getSignatureInfo());
				allVerified = allVerified && verifyResult;
			}
			return verifyResult && allVerified;
		} catch (Exception e) {
			LOG.error2("", e);
			throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
		} catch (Throwable t) {
			LOG.error2("", t);
			throw new EsignFormatterException("Error al verificar la firma del documento: " + t.getMessage(), t);
		}
	}

	@Override
	public final Collection getSigners2() {
		return this.chain;
	}

	@Override
	public final void setName(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Devuelve la fecha de firma si está disponible o null en caso contrario.
	 */
	@Override
	public final Date getSigningDate() {
		// Falls back to the inherited signingDate2 when the signature carries no signingTime; a
		// failure reading the time is logged and yields null.
		Date date = null;
		try {
			if (this.signingTime == null) {
				date = this.signingDate2;
			} else {
				date = this.signingTime.getDate();
			}
		} catch (Exception e) {
			LOG.error2("[getSigningTime] Error recuperando el signingTime.", e);
		}
		return date;
	}

	@Override
	public final void setEnabled(boolean enabled) {
		//Nothing to do here
	}

	/**
	 * Devuelve la extensión del documento
	 */
	@Override
	public final String getName3() {
		return this.documentExtension;
	}

	/**
	 * Devuelve la firma codificada en base64.
	 */
	@Override
	public final String getCommonName() {
		// Returns the last verified signer's signature value as Base64, or an empty string when
		// encoding fails.
		String signature = "";
		try {
			signature = BinaryUtil.encodeBase64Text(this.signatureBytes);
		} catch (Exception e) {
			LOG.error2("", e);
		}
		return signature;
	}

	@Override
	public final void writeTo(OutputStream target) {
		// Writes the signed content, not the signature. Attached content is written from the
		// encapsulated data; detached content comes from contentBytes, then contentPath, then
		// contentStream, and when none is held nothing is written. A null signedData or any write
		// error is only logged.
		try {
			if (this.signedData.getEncoded() == null) {
				return;
			}
			if (!this.detached) {
				// The encapsulated content is assumed to be a CMSProcessableByteArray; any other
				// processable type throws ClassCastException, which is logged and leaves the
				// target empty.
				target.write((byte[]) ((CMSProcessableByteArray) this.signedData.getSignedContent()).getContent());
				target.flush();
			} else {
				if (this.contentBytes != null) {
					target.write(this.contentBytes);
				} else if (this.contentPath != null && !this.contentPath.equals("")) {
					//Read from file
					target.write(BinaryUtil.readFileBytes(new File(contentPath)));
				} else if (this.contentStream != null) {
					target.write(BinaryUtil.readAllBytes(this.contentStream));
				} else {
					return;
				}
			}

		} catch (Exception e) {
			LOG.error2("", e);
		}
	}

	@Override
	public final boolean isValid() {
		// Always false; callers needing the verification outcome use the value returned by the
		// verify methods.
		return false;
	}

	@Override
	public final byte[] getDigest() {
		// Returns the raw content bytes written by writeTo rather than a hash; an empty array
		// results when writeTo writes nothing.
		byte[] digest = null;
		try {
			ByteArrayOutputStream target = new ByteArrayOutputStream();
			this.writeTo(target);
			digest = target.toByteArray();
		} catch (Exception e) {
			LOG.error2("", e);
		}
		return digest;
	}

	@Override
	public final String getLabel() {
		// When contentPath is known it is returned and nothing is written. Otherwise the content
		// goes to outputPath if set, or into the temporary directory under the document name, or
		// into a temp file; errors are logged and the computed path is still returned even if
		// writing failed.
		String filePath = "";
		FileOutputStream target = null;
		try {
			 if (this.contentPath != null && !this.contentPath.equals("")) {
				 //Return content path
				 filePath = this.contentPath;
			 } else {
				 File outputFile = null;
				    // FileUtils.ensureDirectory is called on outputPath, and the content is then
				    // written to that same path.
				    if (!this.outputPath.equals("")) {
				    	this.outputDirectory = this.outputPath;
				    	outputFile = new File(this.outputDirectory);
				    	FileUtils.ensureDirectory(this.outputDirectory);
				    } else {
				    	//Save file in a temporal directory
				    	String fileName = this.documentName;
				    	if (this.outputDirectory == null || this.outputDirectory.equals("")) {
				    		this.outputDirectory = System.getProperty("java.io.tmpdir");
				    	}
				    	//Verify filename if empty use default
				    	if (fileName.equals("")) {
				    		String ext = this.getName3();
				    		if (ext.equals("")) {
				    			ext = "tmp";
				    		}
							// Without a document name the file is created by File.createTempFile
							// with prefix esig and the document's extension, or tmp when there is
							// none, giving a name such as esig followed by digits and .tmp.
							outputFile = File.createTempFile("esig", "." + ext, new File(this.outputDirectory));
				    	} else {
							//Establecer el directorio de salida
							this.outputDirectory = new File(this.outputDirectory, new File(fileName).getName()).getPath();
							//Escribir el archivo.
							outputFile = new File(this.outputDirectory);
				    	}
				    }
				    //Obtener la ruta absoluta
				    filePath = outputFile.getAbsolutePath();
				    //Establecer el OutputStream del archivo
				    target = new FileOutputStream(filePath);
				    this.writeTo(target);            	
				    // Closing again in the finally block is harmless because a second close on a
				    // FileOutputStream does nothing.
				    target.close();
			 }
		} catch (Exception e) {
			LOG.error2("", e);
		} finally {
			try {
				if (target != null) {
					target.close();
				}
			} catch (IOException e) {
				LOG.error2("[decodeSignedFiles] Error ", e);
			}
		}
		return filePath;
	}

	@Override
	public final String lookupLabel(String dir) {
		// Writes the content to the given path and returns it; if the file cannot be opened the
		// result is an empty string, while write errors inside writeTo are swallowed there and
		// still return the path.
		String filePath = "";
		FileOutputStream target = null;
		try {
			filePath = dir;
			//Establecer el OutputStream del archivo
			target = new FileOutputStream(dir);
			this.writeTo(target);
			target.close();
		} catch (Exception e) {
			LOG.error2("", e);
			filePath = "";
		}
		return filePath;
	}

	@Override
	public final String getDepartment() {
		// Returns the Base64 message digest read from the signed attributes, or an empty string
		// before any signer is read.
		return this.messageDigest;
	}
	
    @Override
	public void finalize() {
		try {
			super.finalize();
			this.signedData = null;
			this.chain = null;
			this.signatureBytes = null;
			this.timeStampToken = null;
			this.certificateRefs = null;
			this.revocationRefs = null;
			this.certificateValues = null;	
			this.closeStream();
		} catch (Throwable t) {
			LOG.error2("", t);
		}
	}
	
	/**
	 * The field is nulled in the finally block so a second call finds nothing to close, even when
	 * the first close failed.
	 */
	private void closeStream() {
		if (this.fileStream != null) {
			try {
				this.fileStream.close();
			} catch (IOException ex) {
				LOG.debug("[EVerifyPKCS7] error al cerrar stream.", ex);
			} finally {
				this.fileStream = null;
			}
		}
		
	}

	@Override
	public final byte[] getSignatureBytes() {
		// Returns the encoded timestamp token of the unsigned attribute, or null when no signer
		// carried it.
		return this.timeStampToken;
	}

	@Override
	public final String[] getWarnings() {
		return null;
	}

	@Override
	public final boolean isVerified() {
		// Reports the advancedProfile flag set by the BES check, not the cryptographic result.
		return this.advancedProfile;
	}

	@Override
	public final String getPolicyUrl() {
		// Returns the CAdES level such as ES-T or ES-XL, not a URL.
		return this.signatureLevel;
	}

	@Override
	public final String getContentType() {
		// Returns the CAdES profile, ES or ES-EPES, or an empty string when no profile was
		// determined.
		return this.signatureProfile;
	}

	@Override
	public final byte[] sign(
			String signatureType, String crlPath, String ocspUrl,
			String policyUrl, Collection serverCertificateList,
			Collection serverRevocationList, int extendTo) {
		// Delegates with no policy hash, hash algorithm or content hash type.
		return this.extendSignatureWithCertificates(signatureType, crlPath, ocspUrl,
				policyUrl, null, null, null, serverCertificateList, serverRevocationList, 
				extendTo);
	}

	@SneakyThrows
	private byte[] extendSignatureWithCertificates(String signatureType, String crlPath,
			String ocspUrl, String policyUrl, byte[] policyHash,
			String hashAlgorithm, String contentHashType, Collection serverCertificateChain,
			Collection serverRevocationList, int extendTo) {
		byte[] extendedByteDocument = null;
		//PKCS7
		try {
			// Only parsed signatures classified as ES or ES-EPES are extended; in every other case
			// null is returned. A null certificate or revocation collection makes the copy throw,
			// which is logged and also yields null.
			if (this.getContentType() != null
					&& (this.getContentType().equals("ES") 
							|| this.getContentType().equals("ES-EPES")) && this.signedData != null) {
				// The certificates are copied into an array because CadesFormatter takes the chain
				// as X509Certificate[]; each element is cast, so a non-certificate entry throws
				// and is logged.
				final ArrayList certBak = new ArrayList(serverCertificateChain);
				X509Certificate chainArray[] = new X509Certificate[certBak.size()];
				for (int i = 0; i < certBak.size(); i++) {
					chainArray[i] = (X509Certificate) certBak.get(i);
				}
				//Aplicar conjunto de timestamps o en caso contrario los valores de revocación.
				this.signedData = new CadesFormatter().applyTimestampOrFallback(signatureType,
						this.signedData, this.getSignerCertificate(), chainArray,
						new ArrayList(serverRevocationList), crlPath,
						ocspUrl, policyUrl, null, 
						null, null, extendTo);
				// The extended structure replaces signedData, so later writeTo and getLabel calls
				// use it, but profile and level fields keep their old values until the signers are
				// verified again.
				extendedByteDocument = this.signedData.getEncoded();
			}
		} catch (EsignFormatterException ef) {
			throw new EsignFormatterException(ef.getMessage(), ef);
		} catch (Exception e) {
			LOG.error2("", e);
		}
		return extendedByteDocument;
	}
	
	/**
	 * The result depends only on the signing-certificate attribute. Content type and message
	 * digest are inspected and logged without affecting it, and commitment, signer attributes and
	 * content timestamp are read as side effects; a missing content-type attribute throws and
	 * turns into EsignFormatterException.
	 */
	@SneakyThrows
	private boolean verifyBesProfile(AttributeTable signedAttrs) {
		try {
			boolean validCades = false;
			byte[] digest = null;
			String certHashType = "";
			try {
				//Content type
				Attribute attribute = signedAttrs.get(PKCSObjectIdentifiers.pkcs_9_at_contentType);
				
				ASN1Set s = attribute.getAttrValues();
				ASN1Encodable sg = s.getObjectAt(0);
				if (sg instanceof PKCSObjectIdentifiers) {
					if (!sg.equals(PKCSObjectIdentifiers.data)
							&& !sg.equals(PKCSObjectIdentifiers.signedData)) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Verificaci\u00f3n CAdES : Error al comprobar ContentType.");
						}
					}
					
				}
				
				//Digest
				attribute = signedAttrs.get(PKCSObjectIdentifiers.pkcs_9_at_messageDigest);
				
				s = attribute.getAttrValues();
				if (s.size() > 0) {
					DEROctetString octSeq = (DEROctetString) s.getObjectAt(0);
					digest = octSeq.getOctets();
				}
				if (digest == null) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Verificaci\u00f3n CAdES : Error al comprobar resumen.");
					}
				}
				//SigningCert
				attribute = signedAttrs.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
				
				// With signingCertificate present, the SHA-1 hash in its first ESSCertID must
				// equal the SHA-1 of the signer certificate's DER encoding; any further ESSCertIDs
				// are not examined.
				if (attribute != null) {
					//SHA-1 digest
					s = attribute.getAttrValues();
					//It should be just one ESSCertId item
					if (s.getEncoded() != null) {
						SigningCertificate ec = SigningCertificate
						.getInstance((DERSequence) s.getObjectAt(0));
						ESSCertID certId[];
						certId = ec.getCerts();
						byte[] rawCert;
						byte[] certCommitment;
						certCommitment = certId[0].getCertHash();
						rawCert = this.signerCertificate.getEncoded();
						validCades = CryptoUtils.checkDigest(certCommitment, rawCert, "SHA-1");
						if (!validCades) {
							LOG.error("Verificaci\u00f3n CAdES : Error al comprobar cadena de certificado. El resumen no coincide");
						}
					} else {
						validCades = false;
						if (LOG.isDebugEnabled()) {
							LOG.debug("Verificaci\u00f3n CAdES : Error al comprobar certificado del firmante.");
						}
					}
				} else {
					// Otherwise signingCertificateV2 is checked the same way, hashing the
					// certificate with the algorithm named in its first ESSCertIDv2; with neither
					// attribute the result is false.
					attribute = signedAttrs.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
					
					if (attribute != null) {
						s = attribute.getAttrValues();
						//It should be just one ESSCertId item
						if (s.getEncoded() != null) {
							SigningCertificateV2 ec = SigningCertificateV2
							.getInstance((DERSequence) s.getObjectAt(0));
							ESSCertIDv2 certId[] = ec.getCerts();
							byte[] rawCert;
							byte[] certCommitment;
							certCommitment = certId[0].getCertHash();
							rawCert = this.signerCertificate.getEncoded();
							certHashType = certId[0].getHashAlgorithm().getObjectId().toString();
							validCades = CryptoUtils.checkDigest(certCommitment, rawCert, CryptoUtils.oidToHashAlgorithm(certHashType));
							if (!validCades) {
								LOG.error("Verificaci\u00f3n CAdES : Error al comprobar cadena de certificado. El resumen no coincide");
							}
						} else {
							validCades = false;
							if (LOG.isInfoEnabled()) {
								LOG.info("Verificaci\u00f3n CAdES : Error al comprobar certificado del firmante.");
							}
						}
					} else {
						validCades = false;
						if (LOG.isInfoEnabled()) {
							LOG.info("Verificaci\u00f3n CAdES : Error al comprobar certificado del firmante.");
						}
					}
				}
				
				// These reads run whether or not the certificate check passed, and an exception in
				// any of them propagates so that the whole BES check fails.
				try {
					//Extract CommitmentType
					attribute = signedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_commitmentType);
					
					if (attribute != null) {
						this.readCommitmentType(attribute);
					}
					
					//Extract Signer Attributes
					attribute = signedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_signerAttr);
					
					if (attribute != null) {
						this.readSignerAttributes(attribute);
					}
					
					// Extract Content timestamp
					attribute = signedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_contentTimestamp);
					
					if (attribute != null) {
						// The content timestamp is checked against contentBytes when held, else
						// against an encapsulated byte-array content; with neither, only the
						// encoded token is kept and contentTimestampResult is not assigned.
						this.contentTimestampBytes = getSignedBytes(attribute);
						// Process Content timestamp if the contents are available
						if (this.contentBytes != null)
							this.contentTimestampResult = this.verifyTimestampBytes(this.contentTimestampBytes, this.contentBytes);
						else if (this.signedData.getSignedContent() instanceof CMSProcessableByteArray) {
							InputStream bStream = ((CMSProcessableByteArray)this.signedData.getSignedContent()).getInputStream();
							this.contentTimestampResult = this.verifyTimestampStream(this.contentTimestampBytes, bStream);
						}
	
					}					
				}
				catch(Exception e) {
					throw new Exception(e.getMessage(), e);
				}
				return validCades;
			} catch (Exception ex) {
				throw new EsignFormatterException("Error al verificar perfil BES", ex);
			}
		} catch (Throwable t) {
			throw t;
		}
	}
	
	/**
	 * Reads only the first value; a parse failure is logged and leaves any map built before it in
	 * place.
	 */
	public final void readCommitmentType(Attribute attribute) {
		try {
			ASN1Set set;
			CommitmentTypeIndication attr;
			if ((set = attribute.getAttrValues()).size() > 0) {
				this.commitmentType = new HashMap();
				attr = CommitmentTypeIndication.getInstance(set.getObjectAt(0));
				this.commitmentType.put("CommitmentId", attr.getCommitmentTypeId());
				if (attr.getCommitmentTypeQualifier() != null) {
					this.commitmentType.put("CommitmentQualfiers", attr.getCommitmentTypeQualifier());
				}
			}
		} catch (Exception e) {
			LOG.error("[getCommitmentTypeIndicationsAttribute]" +
			"Error recuperando commitment", e);
		}
	}
	
	/**
	 * The first element of the first value decides the form: tag 0 holds claimed attributes, tag 1
	 * an attribute certificate, and any other tag throws IllegalArgumentException, which is
	 * rewrapped and thrown.
	 */
	@SneakyThrows
	private void readSignerAttributes(Attribute attribute) {
		try {
			ASN1Set valueSet = attribute.getAttrValues();
			
			if (valueSet.size() <= 0) {
				return;
			}
			
			DERSequence seq = (DERSequence) valueSet.getObjectAt(0);
			
			ASN1Sequence at = null;
			AttributeCertificate ac = null;
			SignerAttribute certifiedAttributes = null;

			DERTaggedObject o = (DERTaggedObject) seq.getObjectAt(0);
			
			if (o.getTagNo() == 0) {
				at = ASN1Sequence.getInstance(o, true);
				
				certifiedAttributes = SignerAttribute.getInstance(at);
				
			}
			else if (o.getTagNo() == 1) {
				ac = AttributeCertificate.getInstance(o.getObject());
				certifiedAttributes = new SignerAttribute(ac);
			}
			else {
				throw new IllegalArgumentException("illegal tag.");
			}

			ASN1Sequence attributes = ASN1Sequence.getInstance(certifiedAttributes.toASN1Primitive());
			//Si no hay atributos extraer un atributo certificado si existe
			if (attributes == null) {
				if ((ac = AttributeCertificate.getInstance(certifiedAttributes.toASN1Primitive())) != null) {
					this.attributeCertificate = ac.getEncoded();
				}
				return;
			}
			// Each claimed attribute's first value becomes text: UTF8String and GeneralString give
			// their string, an octet string gives its toString form, and any other type gives its
			// toString.
			this.signerAttributes = new String[attributes.size()];
			for (int i = 0; i < attributes.size(); i++) {
				Attribute attr = toAttribute(
						(DERSequence) attributes.getObjectAt(i));		
				if (attr != null) {
					if (attr.getAttrValues().getObjectAt(0) instanceof DERUTF8String) {
						this.signerAttributes[i] = ((DERUTF8String) attr.getAttrValues()
								.getObjectAt(0)).getString();
					} else if (attr.getAttrValues().getObjectAt(0) instanceof DERGeneralString) {
						this.signerAttributes[i] = ((DERGeneralString) attr.getAttrValues()
								.getObjectAt(0)).getString();					
					} else if (attr.getAttrValues().getObjectAt(0) instanceof DEROctetString) {
						this.signerAttributes[i] = ((DEROctetString) attr.getAttrValues()
								.getObjectAt(0)).toString();						
					} else {
						this.signerAttributes[i] = attr.getAttrValues().getObjectAt(0).toString();											
					}
				}
			}
		}
		catch(Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the DER of the first attribute value, or null when the set is empty; a value that is
	 * not a DERSequence throws ClassCastException, rewrapped and thrown.
	 */
	@SneakyThrows
	private static byte[] getSignedBytes(Attribute attribute) {
		byte[] value = null;
		try {
			ASN1Set signedAttrs = attribute.getAttrValues();
			if (signedAttrs.size() > 0) {
				DERSequence seq = (DERSequence) signedAttrs.getObjectAt(0);
				value = seq.getEncoded();
			}
		}
		catch(Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return value;
	}

	/**
	 * TSPVerify's revocation-info check follows checkCertificate, its chain check for revocation
	 * info follows checkCrl, and its chain check follows checkSignerTime. Unlike
	 * verifyTimestampBytes, no second hash comparison is made here.
	 */
	private SignatureInfo verifyTimestampStream(byte[] timeStampToken, InputStream data) throws Exception {
		TSPVerify tsp = null;
		try {
			tsp = new TSPVerify();
			tsp.setVerifyRevocationInfo(this.checkCertificate);
			tsp.setVerifyCertificateChainForRevInfo(this.checkCrl);
			tsp.setVerifyCertificateChain(this.checkSignerTime);
			
			tsp.init(timeStampToken, data);
			
			return timeStampSignatureInfo(tsp);
		}
		catch(Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Configured like verifyTimestampStream, with one extra step after init.
	 */
	private SignatureInfo verifyTimestampBytes(byte[] timeStampToken, byte[] data) throws Exception {
		TSPVerify tsp = null;
		SignatureInfo ret = null;
		try {
			tsp = new TSPVerify();
			tsp.setVerifyRevocationInfo(this.checkCertificate);
			tsp.setVerifyCertificateChainForRevInfo(this.checkCrl);
			tsp.setVerifyCertificateChain(this.checkSignerTime);
			
			tsp.init(timeStampToken, data);
			
			// The content is hashed again with the algorithm named by the token and compared with
			// the hash bytes TSPVerify reports; a mismatch returns null rather than throwing.
			byte[] ret2 = CryptoUtils.computeDigest(data, CryptoUtils.oidToHashAlgorithm(tsp.getHashAlgorithmOID()));
			
			if (Arrays.equals(tsp.getHashBytes(), ret2 )) {
				ret = timeStampSignatureInfo(tsp);
			}
			
			return ret;
		}
		catch(Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * A sequence that does not parse as an Attribute throws, rewrapped and thrown, so
	 * readSignerAttributes stops at the first bad entry.
	 */
	@SneakyThrows
	private static Attribute toAttribute(DERSequence seq) {
		Attribute attr = null;
		try {
			attr = Attribute.getInstance(seq);
		}
		catch(Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return attr;
	}
	
	/**
	 * Checks only that the ESC timestamp attribute is present; its token is not validated.
	 */
	private static boolean hasEscTimestamp(AttributeTable unsignedAttrs) {
		boolean hasEscTimestamp = false;
		try {
			Attribute attribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_escTimeStamp);
			if (attribute != null) {
				hasEscTimestamp = true;
			}
		} catch (Exception e) {
			LOG.error2("", e);
		}
		return hasEscTimestamp;
	}
	
	/**
	 * Checks only that the cert-CRL timestamp attribute is present; its token is not validated.
	 */
	private static boolean hasCertCrlTimestamp(AttributeTable unsignedAttrs) {
		boolean hasCertCrlTimestamp = false;
		try {
			Attribute attribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp);
			if (attribute != null) {
				hasCertCrlTimestamp = true;
			}
		} catch (Exception e) {
			LOG.error2("", e);
		}
		return hasCertCrlTimestamp;
	}
	
	/**
	 * True only when the policy-identifier attribute exists and checkSignaturePolicy confirms the
	 * policy hash; without the attribute the result is false.
	 */
	@SneakyThrows
	private boolean verifyEpesProfile(AttributeTable signedAttrs) {
		boolean ok = false;
		try {
			//Signature policy
			Attribute attribute = signedAttrs.get(
					PKCSObjectIdentifiers.id_aa_ets_sigPolicyId);
			if (attribute != null) {
				ok = this.checkSignaturePolicy(attribute);
			}
			
			return ok;
		} catch (Exception ex) {
			throw new EsignFormatterException("Error al verificar perfil EPES", ex);
		}
	}
	
	/**
	 * Fetches the policy document, from the inherited uri when set or else from the first URI
	 * qualifier whose text starts with http: or https: in any letter case, and compares its hash
	 * with the one in the signature. An implied policy, no fetched bytes or a document with fewer
	 * than two elements all give false.
	 */
	@SneakyThrows
	private boolean checkSignaturePolicy(Attribute attribute) {
		boolean valido = false;
		ASN1Set tmp = null;

		try {
			//Bajarse la "id" y los "qualifiers"
			tmp = attribute.getAttrValues();
			SignaturePolicyId policyValue = null;

			// A DERNull value means an implied policy, which leaves policyValue null and the
			// result false.
			if (! (tmp.getObjectAt(0) instanceof DERNull)) {
				policyValue = SignaturePolicyId.getInstance(tmp.getObjectAt(0));
			}

			byte[] innerBytes = null;

			if (policyValue != null) {
				if (this.uri != null) {
					innerBytes = UriResolver.resolveBytes(this.uri.toString());
				} else {
					SigPolicyQualifiers q = policyValue.getSigPolicyQualifiers();
					if (q != null) {
						SigPolicyQualifierInfo info;
						for (int j=0; j<q.size(); j++) {
							info = q.getInfoAt(j);
							//Solo se lee una dirección http o https indicada en la firma
							if (
									info.getSigPolicyQualifierId().equals(PKCSObjectIdentifiers.id_spq_ets_uri)
									&& info.getSigQualifier().toString().matches("(?i)https?:.*")
							) {
								innerBytes = UriResolver.resolveBytes(
										info.getSigQualifier().toString());
								break;
							}
						}
					}
				}
				//Si se puede acceder a los bytes de la política se prueba el digest
				if(innerBytes != null) {
					//Verificar la política (sin codificar)
					ASN1Sequence innerElements = (ASN1Sequence) DerUtils.parseDer(innerBytes);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Only the encodings of the first two top-level elements of the policy
					// document are concatenated and hashed; any further elements are left out of
					// the hash input.
					if (innerElements.size() >= 2) {
						for (int i = 0; i < 2; i++) {
							bos.write(innerElements.getObjectAt(i).toASN1Primitive().getEncoded());
						}
						OtherHashAlgAndValue hash = policyValue.getSigPolicyHash();
						if (hash != null) {
							valido = CryptoUtils.checkDigest(
									hash.getHashValue().getOctets(),
									bos.toByteArray(),
									CryptoUtils.oidToHashAlgorithm(hash.
											getHashAlgorithm().
											getAlgorithm().
											getId())
							);
						}
					} else {
						LOG.warn("[checkSignaturePolicyId]" +
						" Error comprobando la pol\u00edtica, no se puede comprobar el resumen.");
					}
				} else {
					LOG.warn("[checkSignaturePolicyId]" +
					" Error comprobando la pol\u00edtica, no se puede comprobar el resumen.");
				}

			}
		} catch (Exception ex) {
			throw new Exception(ex.getMessage(), ex);
		}
		return valido;
	}
	
	/**
	 * True when the signature-timestamp attribute is present; a lookup failure is logged and
	 * rethrown as EsignFormatterException.
	 */
	@SneakyThrows
	private static boolean hasSignatureTimestamp(AttributeTable unsignedAttrs) {
		boolean hasSignatureTimestamp = false;
		try {
			Attribute attribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
			if (attribute != null) {
				hasSignatureTimestamp = true;
			}
		} catch (Exception e) {
			LOG.error2("", e);
			throw new EsignFormatterException("Error al verificar perfil T : " + e.getMessage(), e);
		}
		return hasSignatureTimestamp;
	}

	/**
	 * Verifica el perfil ES-C
	 */
	@SneakyThrows
	private boolean verifyCProfile(AttributeTable unsignedAttrs) {
		// Requires both certificate-reference and revocation-reference attributes and returns true
		// whenever both are present, even if none of the references pass validation; with either
		// missing the result is false.
		boolean verifyResult = false;
		try {
			Attribute certsRefsAttribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs);
			
			Attribute revRefAttribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs);
			
			//If both are present then process
			if (revRefAttribute != null && certsRefsAttribute != null) {
				//Initialize references list
				this.revocationRefs = new ArrayList();
				// Once these lists exist, readRevocationAttribute and verifyXLProfile keep a CRL
				// only when it matches one of the collected references.
				this.certificateRefs = new ArrayList();
				//Iterate on references
				DERSequence seq = null;
				ASN1Set attrSet = certsRefsAttribute.getAttrValues();
				seq = (DERSequence) attrSet.getObjectAt(0);
				// Certificate references are kept as raw sequences when they parse as ESSCertID;
				// the others are skipped.
				for (int i = 0; i < seq.size(); i++) {
					DERSequence sequence = (DERSequence) seq.getObjectAt(i);
					DERSequence essSequence = null;
					if ((essSequence = toEssCertId(sequence)) != null) {
						this.certificateRefs.add(essSequence);
					}
				}
				attrSet = revRefAttribute.getAttrValues();
				ASN1Primitive primitive = attrSet.getObjectAt(0).toASN1Primitive();
				//DERSequence -> DERSequence -> DERSequence -> [DERSequence CRL | tagged Object OCSP]
				if (primitive instanceof DERSequence) {
					// Each entry is a sequence whose items are either tagged lists, tag 0 for CRL
					// references and tag 1 for OCSP references, or bare references.
					seq = (DERSequence) primitive;
					for (int i = 0; i < seq.size(); i++) {
						DERSequence sequence = (DERSequence) seq.getObjectAt(i);
						for (int j = 0; j < sequence.size(); j++) {
							if (sequence.getObjectAt(j) instanceof DERTaggedObject) {
								DERTaggedObject taggedObject = (DERTaggedObject) sequence.getObjectAt(j);
								if (taggedObject.getTagNo() == 0) {
									ASN1Sequence crls = (ASN1Sequence) taggedObject.getObject();
									DERSequence sequenceCrls = null;
									for (int l = 0; l < crls.size(); l++) {
										sequenceCrls = (DERSequence) crls.getObjectAt(l);
										DERSequence ess = null;
										// From each tagged item only its first element is
										// validated and stored as the reference.
										if ((ess = validateRevocationRef((DERSequence) sequenceCrls.getObjectAt(0))) != null) {
											this.revocationRefs.add((DERSequence) sequenceCrls.getObjectAt(0));
										} else {
											LOG.debug("verificaci\u00f3n CAdES : Error, al recoger la referencia crl.");
										}
									}
								} else if (taggedObject.getTagNo() == 1) {
									ASN1Sequence ocsps = (ASN1Sequence) taggedObject.getObject();
									DERSequence sequenceOcsps = null;
									for (int l = 0; l < ocsps.size(); l++) {
										sequenceOcsps = (DERSequence) ocsps.getObjectAt(l);
										DERSequence ess = null;
										if ((ess = validateOcspRef((DERSequence) sequenceOcsps.getObjectAt(0))) != null) {
											this.revocationRefs.add((DERSequence) sequenceOcsps.getObjectAt(0));
										} else {
											LOG.debug("verificaci\u00f3n CAdES : Error, al recoger la referencia ocsp.");
										}

									}
								} else {
									LOG.debug("verificaci\u00f3n CAdES : Error, no tratamos OtherRevRefs");
								}
							} else {
								// A bare reference is tried first as a CRL reference and then as
								// an OCSP reference; one matching neither is only logged.
								DERSequence ess = (DERSequence) sequence.getObjectAt(j);
								if (validateRevocationRef(ess) != null) {
									this.revocationRefs.add(ess);
								} else if (validateOcspRef(ess) != null) {
									this.revocationRefs.add(ess);
								} else {
									LOG.debug("verificaci\u00f3n CAdES : Error, no tratamos OtherRevRefs");
								}
							}
						}
					}
				}
				verifyResult = true;
			} else {
				//Sin referencias de certificados ni de revocación
				verifyResult = false;
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
			throw new EsignFormatterException("Error al verificar perfil C : " + ex.getMessage(), ex);
		}
		return verifyResult;
	}
	
	/**
	 * Requires both certificate values and revocation values. The revocation list is replaced, so
	 * CRLs gathered earlier are discarded; the result is true only when at least one certificate
	 * and at least one revocation value were kept.
	 */
	@SneakyThrows
	private boolean verifyXLProfile(AttributeTable unsignedAttrs) {
		boolean verifyResult = false;
		try {
			Attribute certValuesAttribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certValues);
			Attribute certRevValuesAttribute = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationValues);
			if (certRevValuesAttribute != null && certValuesAttribute != null) {
				this.certificateValues = new ArrayList();
				this.revocationData = new ArrayList();
				ASN1Set certValuesSet = certValuesAttribute.getAttrValues();
				DERSequence certValuesSequence = (DERSequence) certValuesSet.getObjectAt(0);
				// X.509 representation inside
				for (int i = 0; i < certValuesSequence.size(); i++) {
					X509Certificate cert = null;
					if ((cert = toCertificate((DERSequence) certValuesSequence.getObjectAt(i))) != null) {
						certificateValues.add(cert);
					}
				}
				// With no parsable certificate, the revocation values are not read and
				// revocationData stays an empty list instead of null.
				if (this.certificateValues.size() > 0) {
					ASN1Set revocationValuesSet = certRevValuesAttribute.getAttrValues();
					DERSequence revocationValuesSequence = (DERSequence) revocationValuesSet.getObjectAt(0);
					for (int i = 0; i < revocationValuesSequence.size(); i++) {
						//Process CRL
						if (revocationValuesSequence.getObjectAt(i) instanceof DERTaggedObject) {
							DERTaggedObject crlOscp = (DERTaggedObject) revocationValuesSequence.getObjectAt(i);
							ASN1Sequence crlSequence = (ASN1Sequence) crlOscp.getObject();
							if (crlOscp.getTagNo() == 0) {
								for (int l = 0; l < crlSequence.size(); l++) {
									X509CRL x509CRL = toCRL((DERSequence) crlSequence.getObjectAt(l));
									// A CRL is kept only when its DER hash matches a collected
									// reference; a null CRL makes the match throw inside
									// matchesCrlReference, which returns false, so nulls are never
									// added.
									if (this.matchesCrlReference(x509CRL)) {
										this.revocationData.add(x509CRL);
									}
								}
							} else if (crlOscp.getTagNo() == 1) {
								for (int l = 0; l < crlSequence.size(); l++) {
									// OCSP entries here are basic responses and are wrapped into
									// full responses; they are added without a reference check.
									OCSPResp ocspResp = toBasicOCSPResp((DERSequence) crlSequence.getObjectAt(l));
									if (ocspResp != null) {
										this.revocationData.add(ocspResp);
									}
								}
							} else {
								LOG.debug("verificaci\u00f3n CAdES : Error, no tratamos OtherRevVals");
							}
						} else if (revocationValuesSequence.getObjectAt(i) instanceof DERSequence) {
							DERSequence crlSequence = (DERSequence) revocationValuesSequence.getObjectAt(i);
							for (int l = 0; l < crlSequence.size(); l++) {
								X509CRL x509CRL = null;
								if ((x509CRL = toCRL((DERSequence) crlSequence.getObjectAt(l))) != null) {
									if (this.matchesCrlReference(x509CRL)) {
										this.revocationData.add(x509CRL);
									}
								} else {
									OCSPResp ocspResp = null;
									if ((ocspResp = toBasicOCSPResp((DERSequence) crlSequence.getObjectAt(l))) != null) {
										this.revocationData.add(ocspResp);
									}
								}
							}
						}
					}
					if (this.revocationData.size() > 0) {
						verifyResult = true;
					} else {
						verifyResult = false;						
					}
				} else {
					verifyResult = false;
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
			throw new EsignFormatterException("Error al verificar perfil XL : " + ex.getMessage(), ex);
		}
		return verifyResult;
	}
	
	/**
	 * 
	 * @return OtherHashAlgAndValue
	 */
	private static OtherHashAlgAndValue toOtherHashAlgAndValue(
			DERSequence seq) {
		// Returns null when the sequence does not parse as OtherHashAlgAndValue; the failure is
		// logged.
		OtherHashAlgAndValue eh = null;
		try {
			eh = OtherHashAlgAndValue.getInstance(seq);
		} catch (Exception ex) {
			LOG.error2("CAdES Verification : La secuencia no " +
			"es un objeto OtherHash.", ex);
		}
		return eh;
	}
	
	/**
	 * 
	 * @return DERSequence
	 */
	private static DERSequence toEssCertId(
			DERSequence sequence) {
		// Returns the input sequence itself when it parses as ESSCertID, otherwise null.
		DERSequence result = null;
		try {
			if (ESSCertID.getInstance(sequence) != null) {
				result = sequence;
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return result;
	}
	
	/**
	 * 
	 * @return DERSequence
	 */
	private static DERSequence validateRevocationRef(
			DERSequence ref) {
		// Accepts sequences of one or two elements whose first element is an OtherHashAlgAndValue
		// or an octet string. A second element must be a sequence of two or three items with a
		// UTCTime at index 1, so an octet string followed by a two-item sequence passes while a
		// one-item sequence is rejected; any failed cast also yields null.
		try {
			OtherHashAlgAndValue otherHash = null;
			
			int length = ref.size();
			
			//CRLOcspRef
			if(length > 0 && length <= 2) {				
				if (ref.getObjectAt(0) instanceof DERSequence) {
					otherHash = toOtherHashAlgAndValue((
							DERSequence) ref.getObjectAt(0));
				}
				if(otherHash == null) {
					if (!(ref.getObjectAt(0) instanceof DEROctetString)) {
						ref = null;
						return ref;
					}
				}
				
				if(length == 2) {
					DERSequence crlOcspDataSeq = (DERSequence) ref.getObjectAt(1);
					if (crlOcspDataSeq.size() >= 2 && crlOcspDataSeq.size() < 4) {
						DERUTCTime time = (DERUTCTime) crlOcspDataSeq.getObjectAt(1);
						if (time == null) {
							ref = null;
							return ref;
						}
					} else {
						ref = null;
						return ref;
					}
				}
			} else {
				ref = null;
				return ref;
			}
		} catch (Exception ex) {
			ref = null;
			return ref;
		}
		return ref;
	}
	
	/**
	 * 
	 * @return boolean
	 */
	private boolean matchesCrlReference(
			X509CRL crl) {
		//Process validation, check x509Ref
		boolean ok = false;
		// Returns true when any reference's hash matches the CRL's DER encoding; every reference
		// is compared. A null reference list or null CRL throws inside the try and gives false.
		try {
			//CompareDigestHash
			if (this.revocationRefs.size() > 0) {
				for (int i = 0; i < this.revocationRefs.size(); i++) {
					DERSequence ref = (DERSequence) this.revocationRefs.get(i);
					if (matchesReference(ref, crl.getEncoded())) {
						ok = true;
					}
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return ok;
	}
	
	/**
	 * 
	 * @return boolean
	 */
	private static boolean matchesReference(DERSequence ref, byte[] data) {
		boolean valid = false;
		try {
			OtherHashAlgAndValue otherHash = null;
			//CRLOcspRef
			DEROctetString oct = null;
			
			// The first element decides the algorithm: an OtherHashAlgAndValue brings its own,
			// while a bare octet string is compared as SHA-1.
			int length = ref.size();
			if(length > 0 && length <= 2) {
				if (ref.getObjectAt(0) instanceof DERSequence) {
					otherHash = toOtherHashAlgAndValue((DERSequence) ref.getObjectAt(0));
				} else if (ref.getObjectAt(0) instanceof DEROctetString) {
					oct = (DEROctetString) ref.getObjectAt(0);
				}
				if (otherHash != null) {
					valid = digestMatches(data, otherHash);
				} else if (oct != null) {
					valid = sha1Matches(data, oct);
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return valid;
	}
	
	/**
	 * 
	 * @return boolean
	 */
	private static boolean digestMatches(byte[] data, OtherHashAlgAndValue otherHash) {
		boolean ok = false;
		byte[] digest = null;
		try {
			digest = CryptoUtils.computeDigest(data, otherHash.getHashAlgorithm().getObjectId().toString());
			// Comparing Base64 texts of the two digests gives the same result as comparing their
			// bytes; the algorithm is passed as its dotted OID string.
			ok = BinaryUtil.encodeBase64Text(digest).equals(BinaryUtil.encodeBase64Text(otherHash.getHashValue().getOctets()));
		}
		catch(Exception e) {
			LOG.error2("", e);
		}
		return ok;
	}

	/**
	 * 
	 * @return boolean
	 */
	private static boolean sha1Matches(byte[] data,  DEROctetString oct) {
		boolean ok = false;
		byte[] digest = null;
		try {
			// Unlike digestMatches, the algorithm is named directly as SHA-1.
			digest = CryptoUtils.computeDigest(data, "SHA-1");
			ok = BinaryUtil.encodeBase64Text(digest).equals(BinaryUtil.encodeBase64Text(oct.getOctets()));
		}
		catch(Exception e) {
			LOG.error2("", e);
		}
		return ok;
	}
	
	/**
	 * 
	 * @return DERSequence
	 */
	private static DERSequence validateOcspRef(DERSequence ref) {
		try {
			OtherHashAlgAndValue otherHash = null;
			
			// The first element must be a two-item sequence of a ResponderID and a
			// GeneralizedTime, and an optional second element must parse as OtherHashAlgAndValue;
			// any other shape or failed cast yields null.
			int length = ref.size();
			//CRLOcspRef
			if(length > 0 && length <= 2) {
				DERSequence crlOcspDataSeq = (DERSequence) ref.getObjectAt(0);
				if(crlOcspDataSeq.size() == 2) {
					ResponderID resp = ResponderID.getInstance(crlOcspDataSeq.getObjectAt(0));
					DERGeneralizedTime time = (DERGeneralizedTime) crlOcspDataSeq.getObjectAt(1);
					if (resp == null || time == null) {
						ref = null;
						return ref;
					}
				}
				else {
					ref = null;
					return ref;
				}
				if(length > 1) {
					otherHash = toOtherHashAlgAndValue(
							(DERSequence) ref.getObjectAt(1));
					
					if(otherHash == null) {
						ref = null;
						return ref;
					}
				}
			}
			else {
				ref = null;
				return ref;
			}
		} catch (Exception ex) {
			ref = null;
			return ref;
		}
		return ref;
	}
	
	private static X509Certificate toCertificate(
			DERSequence seq) {
		// The structure is re-encoded and parsed by the certificate factory so the result is an
		// X509Certificate; failures are logged and give null.
		X509Certificate cert = null;
		try {
			
			X509CertificateStructure certStructure =
				new X509CertificateStructure(seq);
			
			CertificateFactory factory = CertTools.getCertificateFactory();
			
			cert = (X509Certificate) factory.generateCertificate(
					new ByteArrayInputStream(certStructure.getEncoded()));
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return cert;
	}
	
	private static X509CRL toCRL(
			DERSequence seq) {
		// Same route as toCertificate for CRLs; a sequence that is not a CRL gives null, which the
		// revocation readers use to try OCSP instead.
		X509CRL validCrl = null;
		try {
			CertificateList list = new CertificateList(seq);
			final CertificateFactory factory = CertTools.getCertificateFactory();
			
			validCrl = (X509CRL) factory.generateCRL(
					new ByteArrayInputStream(list.getEncoded()));
			
		} catch (Exception ex) {
			LOG.error2("CAdES Verification : La secuencia no es un objeto X509CRL.", ex);
		}
		return validCrl;
	}
	
	private static OCSPResp toBasicOCSPResp(
			DERSequence seq) {
		OCSPResp basicOcsp = null;
		try {
			// The basic response is wrapped with SUCCESSFUL status so that both kinds of OCSP
			// value are stored in revocationData as the same type.
			BasicOCSPResp basicResp = new BasicOCSPResp(BasicOCSPResponse.getInstance(seq));
			OCSPRespGenerator generator = new OCSPRespGenerator();
			basicOcsp = generator.generate(OCSPRespGenerator.SUCCESSFUL, basicResp);
		} catch (Exception ex) {
			LOG.error2("[checkOCSP] Error construyendo objeto OCSPResp.", ex);
		}
		return basicOcsp;
	}
	
	private static OCSPResp toOCSPResp(
			DERSequence seq) {
		OCSPResp ocspResp = null;
		try {
			// Expects a complete OCSP response structure; anything else is logged and gives null.
			ocspResp = new OCSPResp(OCSPResponse.getInstance(seq));
		} catch (Exception ex) {
			LOG.error2("[checkOCSP] Error construyendo objeto OCSPResp.", ex);
		}
		return ocspResp;
	}

	@Override
	public final int getCode() {
		// Like the other unsupported operations below, this always throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final boolean isValid2() {
		boolean valid = false;
		// True once a structure has been parsed; it also resets signatureFormat to PKCS7,
		// replacing a CMS classification made by verifySigners.
		if (this.signedData != null) {
			this.signatureFormat = "PKCS7";
			valid = true;
		}
		return valid;
	}

	@Override
	public final boolean check(byte[] hash) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final String createTempFile(String filePath) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final String createTempFileIn(String dir, String prefix) {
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
	public final void loadDetachedMixed(String signaturePath, InputStream contentStream1) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
