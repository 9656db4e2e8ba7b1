package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.engine.SignedData2;
import com.valnomex.esigna.crypto.signature.xades.SignatureEngine;
import com.valnomex.esigna.crypto.signature.xades.XadesToolbox;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax;
import com.valnomex.esigna.crypto.signature.workers.CheckEnvelopingWorker;
import com.valnomex.esigna.crypto.signature.workers.SignedInfoWorker;
import com.valnomex.esigna.crypto.signature.workers.XadesSignatureWorker;
import com.valnomex.esigna.crypto.signature.xades.base.StaxXmlEditor;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureValueDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignedInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.signer.api.SignerInfo2;
import com.valnomex.esigna.crypto.xades.XadesV122Verifier;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Verifies XAdES or XMLDSig signatures, first with a StAX pass over the document and, when that
 * pass throws CryptoException or finds no Signature, by handing the input to legacyVerifier. Most
 * getters read the last signature, using signatures.size() - 1 as the index into both signatures
 * and signatureResults, so the two lists must stay the same length.
 */
@SuppressWarnings({ "unchecked", "rawtypes", "unused", "static-access" })
public class XadesVerifier2 extends AbstractSignatureVerifier implements DataValidator {

	/** Ruta al fichero firmado. */
	private String filePath = null;

	/** URI absoluta del documento. */
	private String fileUri;

	/** Bytes del fichero firmado. */
	private byte[] fileBytes;

	/** Stream del fichero firmado. */
	private InputStream fileStream;

	/** Flag: referencias externas detectadas */
	private boolean hasExternalReferences = false;

	/** URIs de las referencias externas */
	private String[] referenceUris;

	/** URIs de las referencias externas resueltas a absolutas */
	private String[] resolvedReferenceUris;

	/** Resultado de la verificacien de la firma. */
	private SignerInfo2[] signatureResults;

	/** Formato, URL de politica y tipo de contenido de la ultima firma. */
	private String algorithm;
	private String policyUrl = null;
	private String contentType = null;

	/** Resumen del firmante (nombre distinguido del certificado). */
	private String signerSummary;

	/** Nombre absoluto del Schema que identifica el tipo de XAdES, si lo hay */
	private String schemaUri;

	/** Nombres absolutos de los Schema que identifica el tipo de XAdES soportado. */
	private HashMap schemaUris;

	/** Flag: indica si se decodifica el archivo o se devuelven los bytes tal ual estaban */
	private boolean decodeEnabled = true;

	/** Firmas analizadas con EverifyXadesStax. */
	private List<SignatureDefinition> signatures;

	// The only entry placed in chain after each verification.
	private SignatureInfo currentResult = null;

	private StaxXmlEditor documentVerifier;

	// Built in both constructors on the same input, so the fallback can load it without reopening
	// anything.
	private XadesVerifier legacyVerifier;

	// Once true, verifyDocument throws at its start and goes straight to the fallback, so the StAX
	// pass is never retried on this instance.
	private boolean usedLegacyVerifier = false;

	// Indica si el fichero puede tratarse mediante Stax.
	private boolean staxMode = true;

	// Static and shared by every instance; the first constructor call creates it.
	private static Vector<String> tempFiles;

	/**
	 * Valor de la propiedad 'forcedeletesignedpropertiesreference' del grupo 'crypto'.
	 */
	public static boolean forceDeleteSignedProperties = true;

	/**
	 * Logger.
	 */
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(XadesVerifier2.class.getName());

	// Indica si se ha detectado una transformacion Xslt.
	private boolean hasXsltTransform = false;

	/**
	 * Constructor para ruta en disco.
	 *
	 * @param filePath ruta absoluta.
	 * @throws FileNotFoundException
	 */
	public XadesVerifier2(String filePath) throws FileNotFoundException {
		this.filePath = filePath;
		this.fileBytes = null;
		// ASCII file URL of the signed file, later used as the base URI for relative references in
		// the signature worker and in getWarnings.
		this.fileUri = (new File(filePath)).toURI().toASCIIString();
		final String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		initSchemaUris();
		// Created here so isValid2 and check can inspect the file before any verification;
		// verifyDocument replaces it on each run.
		this.documentVerifier = new StaxXmlEditor(filePath, 0);
		this.legacyVerifier = new XadesVerifier(filePath);
		if (tempFiles == null) {
			tempFiles = new Vector<String>();
		}
	}

	/**
	 * Constructor para bytes en memoria.
	 *
	 * @param fileBytes bytes del fichero.
	 */
	@Deprecated
	public XadesVerifier2(final byte[] fileBytes) {
		this.filePath = null;
		this.fileBytes = fileBytes;
		// With no base URI, getWarnings returns the reference URIs unresolved.
		this.fileUri = null;
		final String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
		initSchemaUris();
		this.documentVerifier = new StaxXmlEditor(fileBytes, 0);
		this.legacyVerifier = new XadesVerifier(fileBytes);
		if (tempFiles == null) {
			tempFiles = new Vector<String>();
		}
	}

	private String getDefaultSchema() {
		return (String) schemaUris.get("XADES_DEFAULT");
	}

	private void initSchemaUris() {
		schemaUris = new HashMap();
		// XADES_LAST holds the same value as XADES132. HashMap iteration order is unspecified, so
		// either key may be logged on a match, but findSchemaUri returns the same value.
		schemaUris.put("XADES122", "http://uri.etsi.org/01903/v1.2.2#");
		schemaUris.put("XADES132", "http://uri.etsi.org/01903/v1.3.2#");
		schemaUris.put("XADES_DEFAULT", "http://uri.etsi.org/01903#");
		schemaUris.put("XADES_LAST", "http://uri.etsi.org/01903/v1.3.2#");
	}

	/**
	 * Obtiene el OID del algoritmo de resumen de la ultima firma.
	 */
	@Override
	public final String getDigestOid() {
		String signatureMethodUri = null;
		if ( signatures != null) {
			signatureMethodUri = signatures.get(signatures.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm();
		}

		String oid = null;
		// Only the RSA-SHA1 and RSA-SHA256 methods map, to the SHA-1 and SHA-256 digest OIDs; any
		// other method yields an empty string, not null.
		if ("http://www.w3.org/2000/09/xmldsig#rsa-sha1".equals(signatureMethodUri)) {
			oid = "1.3.14.3.2.26";
		} else if ("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256".equals(signatureMethodUri)) {
			oid = "2.16.840.1.101.3.4.2.1";
		} else {
			oid = "";
		}
		return oid;
	}

	/**
	 * Obtiene el formato de la firma.
	 */
	@Override
	public final String getAlgorithm2() {
		// Por defecto XADES.
		algorithm = "XADES";
		// verified is set by loadValidFlag while buildResult runs, so before that this
		// reports XMLDSIG.
		if (!verified) {
			algorithm = "XMLDSIG";
		}
		return algorithm;
	}

	/**
	 * Parece que la firma xades es un documento completo si tiene referencias fuera de banda.
	 *
	 * @return true si es un documento completo (el fichero).
	 */
	@Override
	public final boolean isCompleteDocument() {
		// Si es una firma con referencias fuera de banda, damos como cierto que
		// se puede firmar el documento completo.
		return hasExternalReferences;
	}

	/**
	 * Verifica los datos desde bytes en memoria.
	 *
	 * @param data bytes a verificar.
	 * @return true si la firma es valida.
	 * @throws EsignFormatterException
	 */
	public final boolean verifyBytes(byte[] data) throws EsignFormatterException {
		// Null keeps any bytes already set. verifyDocument reads filePath first, so these bytes
		// are used only when no path is set.
		if (data != null) {
			this.fileBytes = data;
		}
		return verifyDocument();
	}

	/**
	 * @see DataValidator#loadDetachedFiles(String, String)
	 */
	@Override
	public final void loadDetachedFiles(String docPath, String signPath) throws EsignFormatterException {
		// The document URI must be set before verifying, because it becomes the base URI against
		// which the detached references are resolved.
		fileUri = (new File(docPath)).toURI().toASCIIString();
		verifyFromPath(signPath);
	}

	/**
	 * @see DataValidator#loadSignature(byte[])
	 */
	@Override
	public final void loadSignature(byte[] data) throws EsignFormatterException {
		try {
			// After verification, results come from one of two sources. The legacy path copies
			// data from legacyVerifier. The StAX path builds one verifier per signature, then
			// picks the schema from the last signer's attributes, else the CRL list, else the
			// default. In both cases chain is reset to a single entry.
			boolean isValid = verifyBytes(data);

			if (usedLegacyVerifier) {
				// Recupera las firmas si aun no se han recuperado.
				if (legacyVerifier.getSignatureParsers() == null) {
					legacyVerifier.collectSignatures();
				}

				setResult(String.valueOf(legacyVerifier.resultSchema), isValid);

				signerSummary = legacyVerifier.getSignerSummary();
				attributes = legacyVerifier.getAttributes2();
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else {
				String schema = null;
				if (signatureResults == null) {
					loadSignatures();
				}

				// Null when signatureResults could not be read, which moves the schema choice to
				// the CRL list.
				final ArrayList l = getReferenceList();
				if (l != null) {
					schema = findSchemaUri(l);
				} else if (super.getCrls() != null) {
					schema = findSchemaUri(new ArrayList(super.getCrls()));
				} else {
					schema = getDefaultSchema();
				}

				setResult(String.valueOf(verifyCertificate()), isValid);

				this.currentResult = buildResult();
				this.currentResult.setSignatureUrl(schema);

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			}

			// Marks the instance as verified so that getLabel, lookupLabel and getDigest do not
			// verify it again.
			verified2 = true;
		} catch (Exception ex) {
			// Every failure, including EsignFormatterException, is wrapped again with its own
			// message.
			throw new EsignFormatterException(ex.getMessage(), ex);
		}
	}

	/**
	 * @see DataValidator#loadDocument(String)
	 */
	@Override
	public final void loadDocument(String data) throws EsignFormatterException {
		verifyFromPath(data);
	}

	/**
	 * Verifica un stream.
	 *
	 * @param stream Stream con el fichero.
	 * @throws EsignFormatterException
	 */
	public final void verifyStream(InputStream stream) throws EsignFormatterException {
		try {
			// verifyDocument reads this stream only when neither a path nor bytes are set, and
			// then loads all of it into memory.
			fileStream = stream;
			boolean isValid = verifyDocument();

			if (usedLegacyVerifier) {
				// Recupera las firmas si aun no se han recuperado.
				if (legacyVerifier.getSignatureParsers() == null) {
					legacyVerifier.collectSignatures();
				}

				setResult(String.valueOf(legacyVerifier.resultSchema), isValid);

				signerSummary = legacyVerifier.getSignerSummary();
				attributes = legacyVerifier.getAttributes2();
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else {
				String schema = null;
				if (signatureResults == null) {
					loadSignatures();
				}

				final ArrayList l = getReferenceList();
				if (l != null) {
					schema = findSchemaUri(l);
				} else if (super.getCrls() != null) {
					schema = findSchemaUri(new ArrayList(super.getCrls()));
				} else {
					schema = getDefaultSchema();
				}

				setResult(String.valueOf(verifyCertificate()), isValid);

				this.currentResult = buildResult();
				this.currentResult.setSignatureUrl(schema);

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			}

			verified2 = true;
		} catch (Exception ex) {
			throw new EsignFormatterException(ex.getMessage(), ex);
		}
	}

	/**
	 * @see DataValidator#loadDetachedMixed(String, InputStream)
	 */
	@Override
	public final void loadDetachedMixed(String docPath, InputStream sigStream) throws EsignFormatterException {
		try {
			fileUri = (new File(docPath)).toURI().toASCIIString();

			// A stream set earlier takes precedence over sigStream.
			if (fileStream == null) {
				fileStream = sigStream;
			}
			boolean isValid = verifyDocument();

			if (usedLegacyVerifier) {
				// Recupera las firmas si aun no se han recuperado.
				if (legacyVerifier.getSignatureParsers() == null) {
					legacyVerifier.collectSignatures();
				}

				setResult(String.valueOf(legacyVerifier.resultSchema), isValid);

				signerSummary = legacyVerifier.getSignerSummary();
				attributes = legacyVerifier.getAttributes2();
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else {
				String schema = null;
				if (signatureResults == null) {
					loadSignatures();
				}

				final ArrayList l = getReferenceList();
				if (l != null) {
					schema = findSchemaUri(l);
				} else if (super.getCrls() != null) {
					schema = findSchemaUri(new ArrayList(super.getCrls()));
				} else {
					schema = getDefaultSchema();
				}

				setResult(String.valueOf(verifyCertificate()), isValid);

				this.currentResult = buildResult();
				this.currentResult.setSignatureUrl(schema);

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			}

			verified2 = true;
		} catch (Exception ex) {
			throw new EsignFormatterException(ex.getMessage(), ex);
		}
	}

	/**
	 * @see DataValidator#loadDetachedStreams(InputStream, InputStream)
	 */
	@Override
	public final void loadDetachedStreams(InputStream docStream, InputStream sigStream) {
		throw new UnsupportedOperationException("No se usa en Xades detached.");
	}

	// Runs the StAX pass and returns the validity of the first signature. A CryptoException
	// switches the instance to legacyVerifier, and then only a legacy result code of 1 counts as
	// valid. The editor is rebuilt on every call because the finally block ends editing.
	private boolean verifyDocument() throws EsignFormatterException {
		boolean result = false;
		try {
			if (usedLegacyVerifier) {
				throw new CryptoException("No se puede tratar este fichero mediante EverifyXadesStax.");
			}

			// Source precedence: path, then bytes, then stream.
			if (filePath != null) {
				documentVerifier = new StaxXmlEditor(filePath, 0);
			} else if (fileBytes != null) {
				documentVerifier = new StaxXmlEditor(fileBytes, 0);
			} else if (fileStream != null) {
				final byte[] streamBytes = BinaryUtil.readAllBytes(fileStream);
				fileStream = new ByteArrayInputStream(streamBytes);
				documentVerifier = new StaxXmlEditor(streamBytes, 0);
			}

			documentVerifier.openReader();

			final List workers = new ArrayList();
			final Map options = defaultOptions();
			// One namespace binding, with field 0 holding the prefix and field 1 the namespace
			// URI; the row width comes from XmlStreamUtils.
			final String[][] prefixes = new String[1][XmlStreamUtils.NS_FIELD_COUNT];
			prefixes[0][0] = "ds";
			prefixes[0][1] = "http://www.w3.org/2000/09/xmldsig#";

			final XadesSignatureWorker signatureWorker = new XadesSignatureWorker("ds", "Signature", "Signature", null, prefixes, options);
			signatureWorker.setBaseUri(fileUri);
			workers.add(signatureWorker);

			// navigateWithLogging returns the worker that collected the parsed signatures, and its result is
			// a list of SignatureDefinition.
			final XadesSignatureWorker signature = (XadesSignatureWorker) documentVerifier.navigateWithLogging(workers);
			signatures = (List<SignatureDefinition>) signature.getResult();
			if (signatures.size() > 0) {
				signature.getSignedInfoBytes();

				if (signatures.get(0).getKeyInfo() != null) {
					setKeyInfo(signatures.get(0).getKeyInfo());
				}

				// Validity comes from the first signature, while the getters read the last one.
				result = signatures.get(0).getVerificationResult();
				verified2 = true;
			} else {
				verified2 = false;
				result = false;
				// A document with no Signature element is handed to the legacy verifier like an
				// unsupported feature.
				throw new CryptoException("No se puede tratar este fichero mediante EverifyXadesStax.");
			}
		} catch (CryptoException ex) {
			usedLegacyVerifier = true;
			// The decode flag is passed on before the legacy verifier loads the input.
			legacyVerifier.setEnabled(decodeEnabled);
			LOG.debug("Se ha detectado una funcionalidad en la verificacien que no se puede aplicar con EVerifyXadesStax. Aplicamos EVerifyXades ...", ex);

			if (filePath != null) {
				legacyVerifier.loadDocument(filePath);
				archiveName = legacyVerifier.getVerificationDetails();
				hashAlgorithm = legacyVerifier.hashAlgorithm;
				keySize = legacyVerifier.keySize;
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else if (fileBytes != null) {
				legacyVerifier.loadSignature(fileBytes);
				archiveName = legacyVerifier.getVerificationDetails();
				hashAlgorithm = legacyVerifier.hashAlgorithm;
				keySize = legacyVerifier.keySize;
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else if (fileStream != null) {
				legacyVerifier.verifyStream(fileStream);
				archiveName = legacyVerifier.getVerificationDetails();
				hashAlgorithm = legacyVerifier.hashAlgorithm;
				keySize = legacyVerifier.keySize;
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			}
			// Any other result code leaves result false.
			if (legacyVerifier.getResultCode() == 1) {
				result = true;
			}
		} catch (CertificateRetrievalException d) {
			// A certificate retrieval failure keeps its own message; other errors are wrapped with
			// a fixed message.
			LOG.error2("Error en verificarDocumentoImp", d);
			throw new EsignFormatterException(d.getMessage(), d);
		} catch (Exception ex) {
			LOG.error2("Error en verificarDocumentoImp", ex);
			throw new EsignFormatterException("Error en verificarDocumentoImp", ex);
		} finally {
			// Runs on both paths, including after the fallback. An exception thrown here replaces
			// any result or exception from the try block.
			if (documentVerifier != null) {
				try {
					documentVerifier.finishEditing();
				} catch (Exception ex) {
					throw new EsignFormatterException("Error en verificarDocumentoImp", ex);
				}
			}
		}

		return result;
	}


	@Override
	public void finalize() {
		try {
			// Releases references to parsed data after the superclass finalizer; any error is only
			// logged.
			super.finalize();
			this.chain = null;
			this.currentResult = null;
			this.documentVerifier = null;
			this.fileStream = null;
			this.fileBytes = null;
			this.signatureResults = null;
		} catch (Throwable e) {
			LOG.error2("", e);
		}
	}

	/**
	 * El certificado firmante es el primero de los X509 del KeyInfo.
	 */
	private void setKeyInfo(KeyInfoDefinition keyInfo) {
		if (keyInfo.getX509Data() != null && keyInfo.getX509Data().getX509DataSize() > 0) {
			setCertificate(keyInfo.getX509Data().getX509Certificate(0));
		}
	}

	private void verifyFromPath(String signPath) throws EsignFormatterException {
		try {
			// A non-empty path is used only when no in-memory bytes are loaded, so bytes keep
			// priority over signPath.
			if ((signPath != null) && (signPath.length() != 0) && (fileBytes == null)) {
				filePath = signPath;
			}

			boolean isValid = verifyDocument();
			if (usedLegacyVerifier) {
				// Recupera las firmas si aun no se han recuperado.
				if (legacyVerifier.getSignatureParsers() == null) {
					legacyVerifier.collectSignatures();
				}

				setResult(String.valueOf(legacyVerifier.resultSchema), isValid);

				signerSummary = legacyVerifier.getSignerSummary();
				attributes = legacyVerifier.getAttributes2();
				this.currentResult = legacyVerifier.getCurrentResult();
				// Only this legacy branch copies the digitalized image from the legacy verifier.
				timestamp = legacyVerifier.getTimestamp();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else {
				String schema = null;
				if (signatureResults == null) {
					loadSignatures();
				}

				final ArrayList l = getReferenceList();
				if (l != null) {
					schema = findSchemaUri(l);
				} else if (super.getCrls() != null) {
					schema = findSchemaUri(new ArrayList(super.getCrls()));
				} else {
					schema = getDefaultSchema();
				}

				setResult(String.valueOf(verifyCertificate()), isValid);

				this.currentResult = buildResult();
				this.currentResult.setSignatureUrl(schema);

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			}

			verified2 = true;
		} catch (Exception ex) {
			throw new EsignFormatterException(ex.getMessage(), ex);
		}
	}

	@Override
	protected final Date parseTimeStamp(byte[] tstBytes) {
		Date stDate = null;
		try {
			if (tstBytes != null) {
				final TSPVerify tsaValidator = new TSPVerify();
				tsaValidator.setVerifyRevocationInfo(checkCertificate);
				tsaValidator.setVerifyCertificateChainForRevInfo(checkCrl);
				tsaValidator.setVerifyCertificateChain(checkSignerTime);
				tsaValidator.init(tstBytes);

				timeStamp = timeStampSignatureInfo(tsaValidator);

				if (tsaValidator.getResFinal() == 1) {
					final String digest = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(BinaryUtil.decodeBase64(getOrganization()),
							CryptoUtils.oidToHashAlgorithm(tsaValidator.getHashAlgorithmOID())));
					if (tsaValidator.getHashTimeStamped().equals(digest)) {
						stDate = tsaValidator.getTimeStamp();
						// El sello debe ser posterior a la fecha de firma.
						if (!getSigningDate().before(stDate)) {
							stDate = null;
						}
					}
					// Hash algorithm type 1 marks the stamp as verified, and type 2 clears the
					// flag. Any other type returns null and leaves the flag unchanged.
					timeStampVerified = true;
				} else if (tsaValidator.getResFinal() == 2) {
					final String digest = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(BinaryUtil.decodeBase64(getOrganization()),
							CryptoUtils.oidToHashAlgorithm(tsaValidator.getHashAlgorithmOID())));
					if (tsaValidator.getHashTimeStamped().equals(digest)) {
						stDate = tsaValidator.getTimeStamp();
						// El sello debe ser posterior a la fecha de firma.
						if (!getSigningDate().before(stDate)) {
							stDate = null;
						}
					}
					timeStampVerified = false;
				}
			}
		} catch (Exception ex) {
			LOG.error2("Error verificando el sello de tiempo.", ex);
		}

		return stDate;
	}

	/**
	 * Obtiene el nombre comun del certificado
	 *
	 * @return nombre comun del certificado
	 */
	@Override
	public final String getCommonName() {
		String commonName = "";
		try {
			// Before any verification currentResult is null, and the resulting exception makes
			// this return an empty string.
			commonName = this.currentResult.getCommonName();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return commonName;
	}

	/**
	 * Obtiene el Id de firma.
	 *
	 * @return id firma.
	 */
	private String getSignatureId() {
		String signatureId = "";
		try {
			if (signatures.get(signatures.size() - 1).getSignatureValue() != null) {
				// Returns the encoding attribute of the last SignatureValue, or an empty string
				// when it is absent or on any error.
				signatureId = signatures.get(signatures.size() - 1).getSignatureValue().getId();
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
			signatureId = "";
		}
		return signatureId;
	}

	/**
	 * Obtiene el valor de la ultima firma codificado.
	 *
	 * @return valor de la firma.
	 */
	@Override
	public final String getOrganization() {
		String canonicalizedSignedInfo = "";

		try {
			final StreamUtils su = new StreamUtils();

			final SignatureValueDefinition sv = signatures.get(signatures.size() - 1).getSignatureValue();
			if (sv.getCanonicalizedSignatureValue() != null) {
				// parseTimeStamp base64-decodes this value, so this encoding and that decoding
				// must stay matched.
				canonicalizedSignedInfo = new String(su.encodeBytes(sv.getCanonicalizedSignatureValue()));
			}
		} catch (Exception ex) {
			LOG.error2("[getCanonicalizedSignature] Error recuperando firma canonicalizada.", ex);
		}

		return canonicalizedSignedInfo;
	}

	/**
	 * Obtiene el resumen del SignedInfo de la ultima firma en base64.
	 *
	 * @return resumen.
	 */
	@Override
	public final String getDepartment() {
		// Digest of the canonicalized SignedInfo of the last signature, computed with the
		// algorithm derived from its signature method URI. Returns null on any error.
		String digest = null;
		try {
			String signatureMethodUri = "";
			byte[] bsdSignedInfo = null;
			if (usedLegacyVerifier) {
				signatureMethodUri = legacyVerifier.getXmlSignature().getSignedInfo().getSignatureMethodURI();
				bsdSignedInfo = legacyVerifier.getXmlSignature().getSignedInfo().getCanonicalizedOctetStream();
			} else {
				signatureMethodUri = signatures.get(signatures.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm();
				bsdSignedInfo = signatures.get(signatures.size() - 1).getSignedInfo().getSignedInfoCanonicalized();
			}

			final byte[] computedDigest = CryptoUtils.computeDigest(bsdSignedInfo, CryptoUtils.oidToHashAlgorithm(signatureMethodUri));
			digest = BinaryUtil.encodeBase64Text(computedDigest);

			// Elimina el salto de linea de la resenha.
			if (digest.endsWith("\r\n")) {
				// For example, a SHA-256 digest of 32 bytes encodes to 44 base64 characters, and
				// an output of 46 characters ending in CRLF is cut back to 44.
				digest = digest.substring(0, digest.length() - 2);
			}
		} catch (Exception ex) {
			LOG.error2("Error en getDigest", ex);
		}

		return digest;
	}

	/**
	 * Obtiene la fecha de firma.
	 *
	 * @return fecha de firma.
	 */
	@Override
	public final Date getSigningDate() {
		Date result = null;

		try {
			if (usedLegacyVerifier) {
				// The legacy path indexes its parser array by chain size minus one. The StAX path
				// relies on loadSignatures having sized signatureResults like signatures. On
				// failure the result is null.
				result = legacyVerifier.getSignatureParsers()[legacyVerifier.getChain().size() - 1].getSigningTime();
			} else {
				result = signatureResults[signatures.size() - 1].getSigningTime();
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}

		return result;
	}

	/**
	 * Obtiene los bytes de firma.
	 *
	 * @return bytes firma.
	 */
	@Override
	public final byte[] getSignatureBytes() {
		byte[] result = null;
		try {
			if (usedLegacyVerifier) {
				result = legacyVerifier.getSignatureParsers()[legacyVerifier.getChain().size() - 1].getSignatureTimestamp();
			} else {
				result = signatureResults[signatures.size() - 1].getSignatureBytes();
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return result;
	}

	/**
	 * Obtiene los bytes de firma.
	 *
	 * @return bytes firma.
	 */
	private byte[] getRawSignatureValue() {
		byte[] result = null;
		try {
			// Reads the StAX results only, and is never delegated to the legacy verifier.
			result = signatureResults[signatures.size() - 1].getSignatureBytes();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return result;
	}

	/**
	 * Obtiene los atributos de la firma.
	 *
	 * @return atributos.
	 */
	@Override
	public final ArrayList getAttributes() {
		ArrayList s = null;

		try {
			s = signatureResults[signatures.size() - 1].getAttributes3();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return s;
	}

	/**
	 * Obtiene el flag de validez.
	 *
	 * @return true si es valida.
	 */
	@Override
	public final boolean isVerified() {
		boolean s = false;

		try {
			s = signatureResults[signatures.size() - 1].isValid();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return s;
	}

	/**
	 * Obtiene el identificador de politica.
	 *
	 * @return identificador de politica.
	 */
	@Override
	public final String getPolicyUrl() {
		String s = null;

		try {
			s = signatureResults[signatures.size() - 1].getPolicyUrl();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return s;
	}

	/**
	 * Obtiene el contenido de la firma.
	 *
	 * @return contenido.
	 */
	@Override
	public final String getContentType() {
		String t = null;

		try {
			t = signatureResults[signatures.size() - 1].getContentType();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return t;
	}

	/**
	 * Carga el flag de validez de la ultima firma.
	 */
	private boolean loadValidFlag() {
		try {
			// Sets the inherited flag as a side effect. On failure the previous value is kept and
			// returned, and the two loaders below behave the same way.
			verified = signatureResults[signatures.size() - 1].isValid();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return verified;
	}

	/**
	 * Carga la URL de politica de la ultima firma.
	 */
	private String loadSignerName() {
		try {
			policyUrl = signatureResults[signatures.size() - 1].getPolicyUrl();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return policyUrl;
	}

	/**
	 * Carga el tipo de contenido de la ultima firma.
	 */
	private String loadSignerOrganization() {
		try {
			contentType = signatureResults[signatures.size() - 1].getContentType();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return contentType;
	}

	/**
	 * @return signer attributes list.
	 */
	public final ArrayList getReferenceList() {
		ArrayList l = null;
		try {
			// Returns null when signatureResults is not built or is empty.
			l = signatureResults[signatures.size() - 1].getAttributes3();
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return l;
	}

	/**
	 * Obtiene el nombre de la politica.
	 *
	 * @return nombre de la politica.
	 */
	@Override
	public final String getName3() {
		String n = "";

		try {
			if (usedLegacyVerifier) {
				n = legacyVerifier.getSignatureParsers()[legacyVerifier.getChain().size() - 1].getPolicyDescription();
			} else {
				n = signatureResults[signatures.size() - 1].getPolicyName();
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return n;
	}

	/**
	 * Forzar a que el archivo no sea decodificado.
	 *
	 * @param enabled true para decodificar el archivo.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		this.decodeEnabled = enabled;
		// Keeps both verification paths on the same decode flag.
		if (legacyVerifier != null) {
			legacyVerifier.setEnabled(decodeEnabled);
		}
	}

	/**
	 * Detecta si la firma incluye transformaciones Xslt.
	 *
	 * @return true si hay una transformacion Xslt.
	 */
	@Override
	public final boolean isValid() {
		// hasXsltTransform is only ever set to true and never cleared, so once found it stays true
		// for later calls.
		if (isStaxIncompatible()) {
			checkFirstSignatureXslt();
		} else {
			findEnvelopingReferenceIndex();
		}

		return hasXsltTransform;
	}

	/*
	 * Detecta si hay transformaciones Xslt que no se tratan con Stax.
	 */
	private int findEnvelopingReferenceIndex() {
		// A reference i counts as enveloping when all three conditions hold. Its URI, without its
		// first character, must equal the Id of a reference j. That reference j must have an empty
		// Type. Reference i must also have at least one transform. The last such i is returned, or
		// -1 if there is none. A null or empty URI throws, which ends the scan early; this is
		// logged at debug level, and the flag keeps whatever was found so far.
		int envelopingReferenceIndex = -1;
		try {
			for (int i = 0; i < signatures.get(signatures.size() - 1).getSignedInfo().getReferencesSize(); i++) {
				final String SUri = (signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getType()).substring(1);
				for (int j = 0; j < signatures.get(signatures.size() - 1).getSignedInfo().getReferencesSize(); j++) {
					if ((SUri.equals(signatures.get(signatures.size() - 1).getSignedInfo().getReference(j).getUri())) && (signatures.get(signatures.size() - 1).getSignedInfo().getReference(j).getId().equals("")) && (signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getTransformsSize() > 0)) {

						envelopingReferenceIndex = i;
						for (int k = 0; k < signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getTransformsSize(); k++) {
							final TransformsDefinition tr = signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getTransform(k);
							// Only the XSLT transform algorithm URI sets the flag.
							if (tr.getAlgorithm().equals("http://www.w3.org/TR/1999/REC-xslt-19991116")) {
								hasXsltTransform = true;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			LOG.debug("[getEnvelopingReferenceIndex] Error recuperando indice.", ex);
		}

		return envelopingReferenceIndex;
	}

	/*
	 * Detecta si hay transformaciones Xslt que no se tratan con Stax.
	 */
	private void checkFirstSignatureXslt() {
		try {
			// Scans every reference of the last signature. The break leaves only the transform
			// loop of the current reference.
			for (int i = 0; i < signatures.get(signatures.size() - 1).getSignedInfo().getReferencesSize(); i++) {
				if (signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getTransformsSize() > 0) {
					for (int k = 0; k < signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getTransformsSize(); k++) {
						final TransformsDefinition tr = signatures.get(signatures.size() - 1).getSignedInfo().getReference(i).getTransform(k);
						if (tr.getAlgorithm().equals("http://www.w3.org/TR/1999/REC-xslt-19991116")) {
							hasXsltTransform = true;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			LOG.error2("[hasFirstSignatureXsltTransform] Error comprobando transformacion Xslt.", ex);
		}
	}

	@Override
	public final void writeTo(OutputStream os) {
		try {
			// On the legacy path the scan runs only while decoding is enabled.
			if (isStaxIncompatible()) {
				// Si se tiene un XSLT y esta habilitado el decode lo bloquea.
				if (decodeEnabled) {
					checkFirstSignatureXslt();
				}
			} else {
				findEnvelopingReferenceIndex();
			}

			if (hasXsltTransform) {
				os.write(null);
			}
		} catch (Exception ex) {
			// Any error here is swallowed.
			return;
		}
	}

	/**
	 * Obtiene las etiquetas que se pueden decodificar del fichero firmado.
	 *
	 * @return etiqueta del propio archivo.
	 */
	@Override
	public final String getLabel() {
		String label = null;
		ReferenceDefinition ref;
		int indexPos = -1;
		try {
			if (!usedLegacyVerifier) {
				// Verifies lazily, trying bytes, then stream, then path.
				if (verified2 == false) {
					if (fileBytes != null) {
						loadSignature(fileBytes);
					} else if (fileStream != null) {
						verifyStream(fileStream);
					} else if ((filePath != null) && (!filePath.equals(""))) {
						verifyFromPath(filePath);
					}
				}

				final List refListParsed = new ArrayList();
				for (int i = 0; i < signatures.get(signatures.size() - 1).getSignedInfo().getReferencesSize(); i++) {
					ref = new ReferenceDefinition();
					ref = signatures.get(signatures.size() - 1).getSignedInfo().getReference(i);

					// Saved references are kept. An unsaved one is kept only if its URI, minus its
					// first character, names a property of the last signature.
					if (ref.isIsDecoded()) {
						refListParsed.add(ref);
					} else {
						// Caso particular de referencia a las propiedades.
						for (int propLoop = 0; propLoop < signatures.get(signatures.size() - 1).getObjects().size(); propLoop++) {
							if ((signatures.get(signatures.size() - 1).getObject(propLoop).getId()) != null) {
								if ((signatures.get(signatures.size() - 1).getObject(propLoop).getId().equals(ref.getType().substring(1)))) {
									refListParsed.add(ref);
								}
							}
						}
					}
				}

				// The first kept reference that is saved, or whose URI contains '#signerDocument',
				// wins. Otherwise the first one with a URI is used. For example, kept URIs
				// ['#obj1', '#signerDocument-1'] give the file of the second, and ['#obj1',
				// '#obj2'] give the file of the first.
				for (int i = 0; i < refListParsed.size(); i++) {
					if ((((ReferenceDefinition) refListParsed.get(i)).getType() != null) || ((((ReferenceDefinition) refListParsed.get(i)).isIsDecoded()) == true)) {
						// Se da preferencia a referencias a documentos con la cadena 'signerDocument' en la URI.
						if (((((ReferenceDefinition) refListParsed.get(i)).isIsDecoded()) == true) || (((ReferenceDefinition) refListParsed.get(i)).getType().contains("#signerDocument"))) {
							label = ((ReferenceDefinition) refListParsed.get(i)).getReferencedURItmpPath();
							indexPos = -1;
							break;
						} else if (indexPos < 0) {
							indexPos = i;
						}
					}
				}

				// No se ha encontrado la referencia con la cadena 'signerDocument' en la URI, se usa la primera con URI.
				if (indexPos >= 0) {
					label = ((ReferenceDefinition) refListParsed.get(indexPos)).getReferencedURItmpPath();
				}
			} else {
				label = legacyVerifier.getLabel();
			}
		} catch (Exception ex) {
			// Any error makes the label null.
			LOG.error2("", ex);
			label = null;
		}

		return label;
	}

	/**
	 * Copia el documento firmado a la ruta indicada.
	 *
	 * @return ruta del fichero generado.
	 */
	@Override
	public final String lookupLabel(String label) {
		// label is both the destination path and, when nothing is loaded yet, the signature path
		// used for verification.
		TraceLog.enter(this);
		String result = "";

		try {
			if (usedLegacyVerifier) {
				result = legacyVerifier.lookupLabel(label);
			} else {
				if (verified2 == false) {
					if (fileBytes != null) {
						loadSignature(fileBytes);
					} else if (fileStream != null) {
						verifyStream(fileStream);
					} else if ((filePath != null) && (!filePath.equals(""))) {
						verifyFromPath(filePath);
					} else if ((label != null) && (!label.equals(""))) {
						verifyFromPath(label);
					}
				}

				result = label;
				// With an XSLT transform and decoding enabled, '.html' is appended unless the name
				// is blank or already ends with it; for example 'out/doc' becomes 'out/doc.html'.
				if (hasXsltTransform && decodeEnabled) {
					if (!result.trim().equals("") && !result.endsWith(".html")) {
						result += ".html";
					}
					FileUtils.copyFile(getLabel(), result, FileUtils.DEFAULT_MODE);
				} else {
					FileUtils.copyFile(getLabel(), result, FileUtils.DEFAULT_MODE);
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
			// On any error an empty string is returned.
			result = "";
		}
		TraceLog.exit("decodeSignedFiles");

		return result;
	}

	/**
	 * Obtiene los bytes del documento original firmado.
	 *
	 * @return bytes del documento firmado.
	 */
	@Override
	public final byte[] getDigest() {
		byte[] digest = null;
		try {
			String filename;
			if (usedLegacyVerifier) {
				filename = legacyVerifier.getLabel();
			} else {
				if (verified2 == false) {
					if (fileBytes != null) {
						loadSignature(fileBytes);
					} else if (fileStream != null) {
						verifyStream(fileStream);
					} else if ((filePath != null) && (!filePath.equals(""))) {
						verifyFromPath(filePath);
					}
				}
				filename = getLabel();
			}

			// Reads the whole labelled file into memory, bounded by BinaryUtil.maxFileSize. A null
			// label makes the File constructor throw, and the method returns null.
			digest = BinaryUtil.readFileInChunks(new File(filename), BinaryUtil.maxFileSize);
		} catch (Exception ex) {
			LOG.error2("[decodeSignedFiletoBytes] Error recuperando archivo original firmado.", ex);
		}

		return digest;
	}

	@Override
	public final void setName(String name) {
		// No se usa.
	}

	/**
	 * Analiza firma XAdES StAX.
	 */
	private boolean verifyEnvelopedXades() {
		// Detects a StAX-compatible signature by parsing only the SignedInfo. It stores it in a
		// single placeholder SignatureDefinition, which verifyDocument later replaces. A
		// CryptoException marks the file as XAdES handled by the legacy path and disables StAX
		// mode. Any other error means the file is not XAdES, and in both cases the method returns
		// false.
		boolean result = false;
		try {
			final Map options = defaultOptions();
			documentVerifier.openReader();

			final List workers = new ArrayList();

			// Detecta si es una firma XAdES Stax;
			workers.add(new CheckEnvelopingWorker("ds", "Signature", "SignedInfo", null, null, options));

			final String[][] prefixes = new String[1][XmlStreamUtils.NS_FIELD_COUNT];
			prefixes[0][0] = "ds";
			prefixes[0][1] = "http://www.w3.org/2000/09/xmldsig#";

			// SignedInfo is canonicalized with the inclusive C14N algorithm with comments.
			workers.add(new SignedInfoWorker("ds", "Signature", "SignedInfo", null, prefixes, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", null, options));

			// Returns the SignedInfo worker, whose result is the parsed SignedInfoDefinition.
			final SignedInfoWorker signedInfoTr = (SignedInfoWorker) documentVerifier.navigateWithLogging(workers);
			final SignedInfoDefinition parsedSignedInfo = (SignedInfoDefinition) signedInfoTr.getResult();
			signatures = new ArrayList<SignatureDefinition>();
			signatures.add(new SignatureDefinition());
			signatures.get(0).setSignedInfo(parsedSignedInfo);

			documentVerifier.finishEditing();
			// Runs after editing has finished and reads the placeholder signature built above.
			collectExternalReferences();

			result = true;
		} catch (CryptoException ex) {
			usedLegacyVerifier = true;
			this.staxMode = false;
			if (documentVerifier != null) {
				documentVerifier.closeReader();
			}
			LOG.debug("[EVerifyXades] : El archivo firmado es XAdES pero no lo tratamos.", ex);
		} catch (Exception ex) {
			if (documentVerifier != null) {
				documentVerifier.closeReader();
			}
			LOG.debug("[EVerifyXades] : El archivo firmado no es XAdES.", ex);
			result = false;
		} catch (Throwable ex) {
			if (documentVerifier != null) {
				documentVerifier.closeReader();
			}
			LOG.debug("[EVerifyXades] : El archivo firmado no es XAdES.", ex);
			result = false;
		}

		return result;
	}

	/**
	 * Devuelve la lista de resultados de firma.
	 *
	 * @return resultados
	 */
	@Override
	public final List<SignatureInfo> getCertificateChain() {
		return chain;
	}

	/**
	 * Devuelve el cedigo del formato.
	 *
	 * @return int con el cedigo
	 */
	@Override
	public final int getCode() {
		return 2;
	}

	/**
	 * Comprueba si el fichero es una firma XAdES tratable mediante Stax.
	 *
	 * @return true si lo es.
	 */
	@Override
	public final boolean isValid2() {
		boolean valid;

		if (verifyEnvelopedXades()) {
			// The format is set to XADES only when detection succeeds.
			algorithm = "XADES";
			valid = true;
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * Comprueba si el fichero es una firma XAdES tratable mediante Stax.
	 *
	 * @param signedData bytes de la firma.
	 * @return true si lo es.
	 */
	@Override
	public final boolean check(byte[] signedData) {
		boolean result = false;
		try {
			result = isValid2();
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * Devuelve la etiqueta del fichero firmado.
	 *
	 * @param type tipo.
	 * @return etiqueta.
	 */
	@Override
	public final String createTempFile(String type) {
		return getLabel();
	}

	@Override
	public final byte[] getData() {
		return null;
	}

	@Override
	public final void reset() {
		fileBytes = null;
		filePath = "";
	}

	/**
	 * Base para generar el listado de firmas.
	 *
	 * @return Informacien de la firma parseada.
	 */
	public final SignatureInfo buildResult() {
		final SignatureInfo listadoFirmas = new SignatureInfo();
		// Requires signatureResults to be built by loadSignatures. Several calls below index it
		// without a guard and throw when it is empty. algorithm is read before loadValidFlag
		// updates verified.
		super.fillUserIdObject(listadoFirmas);
		listadoFirmas.setSignaturePolicy(this.signaturePolicy);
		// The five result codes, in the order and from the fields the base fills them from.
		listadoFirmas.setSignatureX(getPolicyVersion());
		listadoFirmas.setSignatureY(getSignatureVersion());
		listadoFirmas.setSignatureWidth(getHashLength());
		listadoFirmas.setSignatureHeight(getTimestampVersion());

		listadoFirmas.setSignaturePage(getCertificateVersion());
		listadoFirmas.setCommonName(getSignatureId());
		listadoFirmas.setDepartment(getDepartment());
		listadoFirmas.setHashAlgorithm(hashAlgorithm);
		listadoFirmas.setSigningDate(getSigningDate());
		listadoFirmas.copyFrom(timeStamp);
		listadoFirmas.setSignatureBytes(getRawSignatureValue());
		listadoFirmas.setCrlUrl(subject);
		listadoFirmas.setValidityDates(getValidityDates());

		listadoFirmas.setOrganization(getOrganization());
		listadoFirmas.setAttributes(getReferenceList());
		listadoFirmas.setSignerSummary(signerSummary);
		listadoFirmas.setPolicy(archiveName);
		listadoFirmas.setOcspUrl(hashAlgorithm);
		listadoFirmas.setContentType(loadSignerOrganization());
		listadoFirmas.setSignatureAlgorithm(algorithm);
		listadoFirmas.setPolicyUrl(loadSignerName());
		listadoFirmas.setVerified(loadValidFlag());
		listadoFirmas.setSize(keySize);
		listadoFirmas.setProperties(getProperties());
		listadoFirmas.setEncryptionAlgorithm(getSignatureValue());
		listadoFirmas.setSigningPolicy(getPolicyId());
		listadoFirmas.setTsaUrl(getSignerId());
		listadoFirmas.setAttributeNames(getPolicies());

		String[] result = null;
		// A null role list gives a null array rather than an empty one.
		final List res = signatureResults[signatures.size() - 1].getRoles();
		if (res != null) {
			result = new String[res.size()];
			res.toArray(result);
		}

		listadoFirmas.setKeyUsages(result);
		listadoFirmas.setTimestampToken(getTimestamp());
		listadoFirmas.setSignatureReason(getSignatureReason());
		listadoFirmas.setLocation(getLocation());
		listadoFirmas.setContactName(getContactName());
		listadoFirmas.setSignatureFormat(getSignatureFormat());
		listadoFirmas.setSignedData(getSignaturePolicyDetails());

		return listadoFirmas;
	}

	/**
	 * Carga los atributos de firma.
	 *
	 * @return URI del schema detectado.
	 */
	public final String loadSignatures() {
		// Builds one verifier per signature from the schema URIs found in its reference types and
		// certificate info. schemaUri is overwritten on each pass, so the last signature decides
		// the value returned. An error stops the loop and may leave trailing entries null.
		try {
			if (signatures != null && signatures.size() > 0) {
				signatureResults = new SignerInfo2[signatures.size()];
				SignerInfo2 verifier;
				for (int count = 0; count < signatures.size(); count++) {
					// Obtiene las Uri de los schema de todas las referencias.
					final List rawSchemas = new ArrayList();
					if (signatures.get(count).getSignedInfo().getReferences() != null) {
						for (final ReferenceDefinition ref : signatures.get(count).getSignedInfo().getReferences()) {
							final String signaturePoliciesUri = ref.getType();
							if (signaturePoliciesUri != null) {
								rawSchemas.add(signaturePoliciesUri.substring(0, signaturePoliciesUri.indexOf('#') + 1));
							}
						}
					}

					// Obtiene las Uri de los schema en todas las propiedades.
					if (signatures.get(count).getObjects() != null) {
						for (final ObjectDefinition property : signatures.get(count).getObjects()) {
							if (property.getSignatureModel() != null) {
								if (property.getSignatureModel().rawValues != null) {
									for (int i = 0; i < property.getSignatureModel().rawValues.length; i++) {
										// Column 1 of each raw value row is taken as a schema
										// candidate.
										rawSchemas.add(property.getSignatureModel().rawValues[i][1]);
									}
								}
							}
						}
					}

					this.schemaUri = findSchemaUri(rawSchemas);
					// Instancia el EverifyXades acorde al tipo de firma.
					if (this.schemaUri != null && this.schemaUri.equals(schemaUris.get("XADES122"))) {
						// Only an exact v1.3.2 match selects the 1.3.2 verifier; v1.2.2, the
						// default namespace or no match all use 1.2.2.
						verifier = new XadesV122Verifier(signatures.get(count));
						signatureResults[count] = verifier;
					} else if (this.schemaUri != null && this.schemaUri.equals(schemaUris.get("XADES132"))) {
						verifier = new com.valnomex.esigna.crypto.verifier.xades.XadesVerifier(signatures.get(count));
						signatureResults[count] = verifier;
					} else {
						// Por defecto, XAdES 1.2.2.
						verifier = new XadesV122Verifier(signatures.get(count));
						signatureResults[count] = verifier;
					}
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}

		return this.schemaUri;
	}

	/*
	 * Detecta el tipo de Schema para saber si es XAdES o no.
	 */
	private String findSchemaUri(List<String> schemas) {
		String detectedUri = null;
		for (int i = 0; i < schemas.size(); i++) {
			final String schema = schemas.get(i);
			for (final Map.Entry e : (Set<Map.Entry>) schemaUris.entrySet()) {
				final String key = (String) e.getKey();
				final String value = (String) e.getValue();
				if (value.equals(schema)) {
					LOG.error("Encontrado schema XAdES " + key);
					detectedUri = value;
					break;
				}
			}
		}
		return detectedUri;
	}

	/**
	 * Recoge las URIs de las referencias externas.
	 */
	private void collectExternalReferences() {
		final List list = new ArrayList();
		try {
			for (final ReferenceDefinition ref : signatures.get(signatures.size() - 1).getSignedInfo().getReferences()) {
				final String uri = ref.getType();
				// Non-empty URIs that do not start with '#' are external. An empty URI, meaning
				// the whole document, is not.
				if ((uri != null) && (!uri.equals("")) && (uri.charAt(0) != '#')) {
					hasExternalReferences = true;
					list.add(uri);
				}
			}

			// referenceUris stays null when there are no external references.
			if (list.size() > 0) {
				referenceUris = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					referenceUris[i] = (String) list.get(i);
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
	}

	/**
	 * No soportado.
	 *
	 * @return cadena vacia
	 */
	@Override
	public final String createTempFileIn(String label, String type) {
		return "";
	}

	/**
	 * Obtiene las referencias externas de una firma detached.
	 *
	 * @return URIs de las referencias, resueltas si es posible.
	 */
	@Override
	public final String[] getWarnings() {
		String[] results = null;

		try {
			// Resolved once and then cached. Without a base URI, or with no references, the raw
			// URIs or null are returned.
			if (resolvedReferenceUris == null) {
				if ((fileUri == null) || (fileUri.equals("")) || (referenceUris == null)) {
					results = referenceUris;
				} else {
					resolvedReferenceUris = new String[referenceUris.length];
					for (int i = 0; i < referenceUris.length; i++) {
						final URI nf = new URI(referenceUris[i]);
						if (nf.isAbsolute()) {
							// Absolute URIs in the local scheme of UriResolver become
							// percent-decoded local paths; other absolute URIs keep their ASCII
							// form.
							if ((nf.getScheme() != null) && (nf.getScheme().equals(UriResolver.LOCAL_SCHEME))) {
								final String path = UriResolver.toLocalPath(URLDecoder.decode(nf.toString(), "UTF-8"));
								resolvedReferenceUris[i] = path;
							} else {
								resolvedReferenceUris[i] = nf.toASCIIString();
							}
						} else {
							// A relative reference is resolved against fileUri and its fragment is
							// dropped. For example, 'doc.pdf' against a signature at /data/sig.xml
							// resolves to /data/doc.pdf.
							final org.apache.xml.utils.URI nfg = new org.apache.xml.utils.URI(new org.apache.xml.utils.URI(fileUri), referenceUris[i]);
							final org.apache.xml.utils.URI nf2 = new org.apache.xml.utils.URI(nfg);
							nf2.setFragment(null);
							if ((nf2.getScheme() != null) && (nf2.getScheme().equals(UriResolver.LOCAL_SCHEME))) {
								resolvedReferenceUris[i] = UriResolver.toLocalPath(URLDecoder.decode(nf2.toString(), "UTF-8"));
							} else {
								resolvedReferenceUris[i] = nf.toASCIIString();
							}
						}
					}
					results = resolvedReferenceUris;
				}
			} else {
				results = resolvedReferenceUris;
			}
		} catch (Exception ex) {
			LOG.warn("[getResolvedReferences] Error resolviendo referencias.", ex);
		}

		return results;
	}

	/**
	 * Verifica la firma del documento actual.
	 *
	 * @throws EsignFormatterException si hay errores al realizar la comprobacien.
	 */
	@Override
	public final boolean checkSignature() throws EsignFormatterException {
		try {
			boolean result = false;

			// Bytes, a stream or a non-empty path are accepted; otherwise the exception below is
			// thrown.
			if (fileBytes != null) {
				result = verifyBytes(fileBytes);
			} else if (fileStream != null) {
				result = verifyDocument();
			} else if ((filePath != null) && (!filePath.equals(""))) {
				result = verifyDocument();
			} else {
				throw new EsignFormatterException("No se ha establecido el fichero para la verificación");
			}

			if (usedLegacyVerifier) {
				// Recupera las firmas si aun no se han recuperado.
				if (legacyVerifier.getSignatureParsers() == null) {
					legacyVerifier.collectSignatures();
				}

				setResult(String.valueOf(legacyVerifier.resultSchema), result);

				signerSummary = legacyVerifier.getSignerSummary();
				attributes = legacyVerifier.getAttributes2();
				this.currentResult = legacyVerifier.getCurrentResult();

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			} else {
				String schema = null;
				if (signatureResults == null) {
					loadSignatures();
				}

				final ArrayList l = getReferenceList();
				if (l != null) {
					schema = findSchemaUri(l);
				} else if (super.getCrls() != null) {
					schema = findSchemaUri(new ArrayList(super.getCrls()));
				} else {
					schema = getDefaultSchema();
				}

				setResult(String.valueOf(verifyCertificate()), result);

				this.currentResult = buildResult();
				this.currentResult.setSignatureUrl(schema);

				chain = new ArrayList<SignatureInfo>();
				this.chain.add(currentResult);
			}

			verified2 = true;

			return result;
		} catch (Exception ex) {
			throw new EsignFormatterException(ex.getMessage(), ex);
		}
	}

	/**
	 * Indica si el fichero no puede tratarse mediante Stax.
	 *
	 * @return true si no puede tratarse.
	 */
	public final boolean isStaxIncompatible() {
		if (!staxMode) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Devuelve el eMail del firmante.
	 *
	 * @return eMail del firmante.
	 */
	@Override
	public final String getSignerEmailAddress() {
		String email = "";
		if (usedLegacyVerifier) {
			email = legacyVerifier.getSignerEmailAddress();
		} else {
			email = super.getSignerEmailAddress();
		}

		return email;
	}

	/**
	 * Devuelve el DN del firmante.
	 */
	@Override
	public final String getSubjectName() {
		String dn = "";
		if (usedLegacyVerifier) {
			dn = legacyVerifier.getSubjectName();
		} else {
			dn = super.getSubjectName();
		}

		return dn;
	}

	/**
	 * Devuelve la organizacion del firmante.
	 */
	@Override
	public final String getSignerOrganization() {
		String org = "";
		if (usedLegacyVerifier) {
			org = legacyVerifier.getSignerOrganization();
		} else {
			org = super.getSignerOrganization();
		}

		return org;
	}

	/**
	 * Devuelve la unidad organizativa del firmante.
	 */
	@Override
	public final String getSignerDepartment() {
		String orgUnit = "";
		if (usedLegacyVerifier) {
			orgUnit = legacyVerifier.getSignerDepartment();
		} else {
			orgUnit = super.getSignerDepartment();
		}

		return orgUnit;
	}

	/**
	 * Devuelve el certificado firmante.
	 */
	@Override
	public final X509Certificate getCertificate() {
		X509Certificate cert = null;
		if (usedLegacyVerifier) {
			cert = legacyVerifier.getSigningCert();
		} else {
			cert = super.getCertificate();
		}

		return cert;
	}

	/**
	 * Devuelve el periodo de validez del certificado firmante.
	 */
	@Override
	public final Date[] getValidityDates() {
		Date[] validDates = null;
		if (usedLegacyVerifier) {
			// Validity is given as [notBefore, notAfter] of the legacy signing certificate.
			validDates = new Date[2];
			validDates[0] = legacyVerifier.getSigningCert().getNotBefore();
			validDates[1] = legacyVerifier.getSigningCert().getNotAfter();
		} else {
			validDates = super.getValidityDates();
		}

		return validDates;
	}

	@Override
	public final Map getProperties() {
		Map detectedProperties = null;
		try {
			for (int i = 0; i < signatures.size(); i++) {
				for (final ObjectDefinition property : signatures.get(i).getObjects()) {
					if (property.getSignatureModel() != null) {
						if (property.getSignatureModel().policyInfo != null) {
							if (property.getSignatureModel().policyInfo.rules != null) {
								final int policyCount = property.getSignatureModel().policyInfo.rules.countQualifiers();
								if (policyCount != 0) {
									if (detectedProperties == null) {
										detectedProperties = new HashMap();
									}
									for (int k = 0; k < policyCount; k++) {
										// Obtiene la sublista para una politica.
										final SignaturePolicyId2 policy = property.getSignatureModel().policyInfo.rules.getQualifier(k);

										final List detectedPolicy = new ArrayList();
										for (int l = 0; l < policy.size(); l++) {
											// Policy values are turned into strings with the
											// platform default charset.
											detectedPolicy.add(new String(policy.getItem(l).getBytes()));
										}

										// Almacena la sublista en la lista de politicas.
										detectedProperties.put(policy.getIdentifier(0), detectedPolicy);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			LOG.error2("", ex);
		}
		return detectedProperties;
	}

	@Override
	public final byte[] sign(String inKey, String outKey, String certContent, String tspUrl, Collection tspMapping, Collection aiaMapping, int pkiOpMode) throws EsignFormatterException {
		return applySubformatImpl(inKey, outKey, certContent, tspUrl, null, null, null, false, null, tspMapping, aiaMapping, false, null, -1, null);
	}

	/**
	 * Aplica un subformato a la firma verificada.
	 *
	 * @return firma con el subformato aplicado.
	 * @throws EsignFormatterException si no se puede aplicar.
	 */
	protected final byte[] applySubformatImpl(String inputDataPath, String cert, String tsUrl, String oPRUri, byte[] detachedData, String detachedDataPath, String psmlPath, boolean addToLog, X509Certificate smartSigner, Collection tspMapping, Collection aiaMapping, boolean isSmartCard, Map map, int ersType, String outPath) throws EsignFormatterException {
		byte[] result = null;
		SignatureEngine toolbox = null;
		File outputTmpFile = null;
		try {
			// Requires a prior successful load, and schemaUri comes from loadSignatures.
			if (!verified2) {
				throw new EsignFormatterException("[applySubformatImpl] El fichero no ha sido verificado");
			}

			// The stream buffered during verification is read again from its start.
			if (fileStream instanceof ByteArrayInputStream) {
				fileStream.reset();
			}

			// Si se genera una firma Xades v1.2.2.
			if (schemaUri != null && schemaUri.equals(schemaUris.get("XADES122"))) {
				if ((filePath == null) || (filePath.equals(""))) {
					if (fileBytes != null) {
						toolbox = new XadesToolboxStax(fileBytes);
					} else if (fileStream != null) {
						toolbox = new XadesToolboxStax(fileStream);
					}
				} else {
					toolbox = new XadesToolboxStax(filePath);
				}

			} else if (schemaUri != null && schemaUri.equals(schemaUris.get("XADES132"))) {
				if ((filePath == null) || (filePath.equals(""))) {
					if (fileBytes != null) {
						toolbox = new XadesToolbox(fileBytes);
					} else if (fileStream != null) {
						toolbox = new XadesToolbox(fileStream);
					}
				} else {
					toolbox = new XadesToolbox(filePath);
				}
			} else {
				// Si no es posible deduce el tipo de firma, usa XAdES122.
				if ((filePath == null) || (filePath.equals(""))) {
					if (fileBytes != null) {
						toolbox = new XadesToolboxStax(fileBytes);
					} else if (fileStream != null) {
						toolbox = new XadesToolboxStax(fileStream);
					}
				} else {
					toolbox = new XadesToolboxStax(filePath);
				}
			}

			// Non-list collections are copied into lists. A null collection throws here and is
			// wrapped as the generic error.
			if (!(tspMapping instanceof List<?>)) {
				tspMapping = new ArrayList<String>(tspMapping);
			}
			if (!(aiaMapping instanceof List<?>)) {
				aiaMapping = new ArrayList<String>(aiaMapping);
			}

			// The toolbox writes to a temporary file, which is read back and deleted. A failed
			// delete only logs a warning, and if no file is produced the result is null.
			final String tempFilePath = createTempFilePath();
			outputTmpFile = new File(tempFilePath);
			toolbox.setOutputFile(tempFilePath);

			toolbox.applySignature(inputDataPath, true, cert, tsUrl, oPRUri, null, null, null, false, null, (List<String>) tspMapping, (List<String>) aiaMapping, getCommonName(), false, null, ersType);

			if (outputTmpFile.exists()) {
				result = BinaryUtil.readFileBytes(outputTmpFile);
				final boolean deleted = outputTmpFile.delete();
				if (!deleted) {
					LOG.warning("[applySubformatImpl] No ha sido posible borrar el fichero temporal.");
				}
			}
		} catch (TSPExecutionException ex) {
			// A time-stamp failure keeps the error code of the TSPExecutionException.
			throw new EsignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.", ex.getCode(), ex);
		} catch (final Throwable ex) {
			throw new EsignFormatterException("[applySubformatImpl] Error aplicando subformato", ex);
		} finally {
			if ((outputTmpFile != null) && outputTmpFile.exists()) {
				outputTmpFile.delete();
			}
		}

		return result;
	}

	/**
	 * @return the signatureValue
	 */
	@Override
	public final String getSignatureValue() {
		// These four getters have no guard and throw if signatureResults is not built or
		// signatures is empty.
		return signatureResults[signatures.size() - 1].getSignatureValue();
	}

	/**
	 * @return the signaturePolicyId
	 */
	@Override
	public final String getPolicyId() {
		return signatureResults[signatures.size() - 1].getPolicyId();
	}

	/**
	 * @return the signerId
	 */
	@Override
	public final String getSignerId() {
		return signatureResults[signatures.size() - 1].getSignerId();
	}

	/**
	 * @return the policies
	 */
	@Override
	public final List getPolicies() {
		return signatureResults[signatures.size() - 1].getPolicyIds();
	}

	private Map defaultOptions() {
		final Map options = new HashMap();
		// No temporary path for references, and verified reference files are not deleted.
		options.put("tmprefencespath", null);
		options.put("deleteverifiedreferences", false);
		return options;
	}

	@Override
	public final String getTimestamp() {
		String timestampXml = null;

		try {
			ReferenceDefinition ref;
			if (signatures.size() > 0) {
				// The file of the last reference whose URI contains 'digitalizedImage' wins,
				// decoded with the platform default charset. null when there is none or on any
				// error.
				for (final ReferenceDefinition reference : signatures.get(signatures.size() - 1).getSignedInfo().getReferences()) {
					ref = reference;
					if (ref.getType() != null) {
						if (ref.getType().contains("digitalizedImage")) {
							final byte[] imageb64 = BinaryUtil.readFileBytes(new File(ref.getReferencedURItmpPath()));
							timestampXml = new String(imageb64);
						}
					}
				}
			}
		} catch (Exception ex) {
			LOG.error2("[getB64SignatureImage] Error al recuperar la imagen en b64", ex);
		}

		return timestampXml;
	}

	@Override
	public final String getSignatureReason() {
		return signatureResults[signatures.size() - 1].getReason();
	}

	@Override
	public final String getLocation() {
		return signatureResults[signatures.size() - 1].getLocation();
	}

	@Override
	public final String getContactName() {
		return signatureResults[signatures.size() - 1].getContact();
	}

	public final String getSignatureFormat() {
		return signatureResults[signatures.size() - 1].getSignatureFormat();
	}

	@Override
	public final SignedData2 getSignaturePolicyDetails() {
		SignedData2 parsedObject = null;
		try {
			ReferenceDefinition ref;
			if (signatures.size() > 0) {
				// Same selection as getTimestamp. The content is wrapped as SignedData2 and marked
				// validated.
				for (final ReferenceDefinition reference : signatures.get(signatures.size() - 1).getSignedInfo().getReferences()) {
					ref = reference;
					if (ref.getType() != null) {
						if (ref.getType().contains("digitalizedImage")) {
							final byte[] imageb64 = BinaryUtil.readFileBytes(new File(ref.getReferencedURItmpPath()));
							final String signedObject = new String(imageb64);
							parsedObject = new SignedData2();
							parsedObject.data = signedObject.getBytes();
							parsedObject.validated = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			LOG.error2("[getB64SignatureImage] Error al recuperar la imagen en b64", ex);
		}

		return parsedObject;
	}

	static {
		// Read once when the class loads; the property overrides the default of true.
		forceDeleteSignedProperties = PropertiesManager.getPropertyOrDefaultBool("crypto", "forcedeletesignedpropertiesreference", forceDeleteSignedProperties);
	}

}
