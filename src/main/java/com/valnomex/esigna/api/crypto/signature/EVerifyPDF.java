/*
 * Verifies the signatures and ETSI.RFC3161 document timestamps embedded in a PDF, builds a
 * SignatureID for each signature field, and can then write an extended PDF through PDFFormatter or
 * a copy with its signatures or attachments removed. A constructor loads the document from bytes,
 * a stream or a path into a PdfReader and detects signature fields and signed embedded files.
 * verifyDocumentImpl then walks the signature fields in order. For each one it checks /Contents
 * against its ByteRange data with a fresh EVerifyPKCS7, adds DSS and VRI revocation data where
 * present, and classifies the result in applyProfile. applySubformatImpl needs the verified flag
 * and the per-signature contents stored during verification. Most getters delegate to
 * currentSignature, the last field processed.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.pdf.PDFToolbox;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.valnomex.esigna.crypto.signature.PDF.CryptoSignerXMPSchema;
import com.valnomex.esigna.crypto.signature.PDF.PDFFormatter;
import com.valnomex.esigna.crypto.signature.PDF.PdfCustomMetaData;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.valnomex.esigna.util.PDFRangeStream;
import com.valnomex.esigna.util.PDFRangeStreamDataSource;
import com.lowagie.text.Document;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.ITextExtensions;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfDocumentSecurityStore;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.xml.xmp.XmpSchema;
import com.sun.istack.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;

import org.bouncycastle.asn1.ASN1Primitive;

public class EVerifyPDF extends EVerify implements FileProcessor {

	/**
	 * Reported by getOriginalExtension, and so used as the suffix of temporary output files
	 * created by createDestinationFile.
	 */
	public static final String EXTENSION = "pdf";
	/**
	 * Content type given to the range data sources built in getByteRangeDataHandler and returned
	 * by getMimeType.
	 */
	public static final String MIME_TYPE = "application/pdf";

	// Constantes relacionadas con los requerimientos del diccionario para un documento timestamp.
	public static final String PDF_DICTIONARY_DTSP = "DocTimeStamp";
	/**
	 * SubFilter values are compared with PdfName text after every slash is removed, so
	 * "/adbe.pkcs7.sha1" matches this constant.
	 */
	public static final String PDF_SIGNATURE_SUBFILTER_PKCS7_SHA1 = "adbe.pkcs7.sha1";
	public static final String PDF_SIGNATURE_SUBFILTER_PKCS7_DETACHED = "adbe.pkcs7.detached";
	public static final String PDF_SIGNATURE_SUBFILTER_CADES_DETACHED = "ETSI.CAdES.detached";
	// -------------------------------------------------------------------------------------

	/* Datos de entrada para el formatter */
	private byte[] documentBytes;
	/**
	 * Either the caller's stream or, when a path is loaded into memory by initializeDocument, a
	 * ByteArrayInputStream over the file bytes. applySubformatImpl reads from it and never closes
	 * it.
	 */
	private InputStream inputStream;
	/**
	 * Consulted by initializeDocument and applySubformatImpl only when neither documentBytes nor
	 * inputStream is set.
	 */
	private String filePath;

	/* Lector del documento PDF */
	private PdfReader reader = null;

	/* Objeto para realizar la verificacion PKCS7 para la firma del PDF */
	private EVerifyPKCS7 pkcs7Verifier;

	/* Lista de sellos de tiempo (RFC3161) verificados en el PDF */
	private ArrayList<SignatureID> timeStamps;
	/**
	 * Holds one entry per signature or timestamp whose /Contents parsed, in processing order.
	 * These entries are the VRI keys; applySubformat reads them per signature through signatureContents.
	 */
	private ArrayList<byte[]> originalContents;

	/* Contenido original de cada firma verificada, usado por applySubformat */
	private Map<SignatureID, byte[]> signatureContents;

	/* objeto con todas las propiedades de la firma */
	private SignatureID currentSignature = null;

	/* Variable que nos indica si el PDF contiene o no firmas */
	private boolean hasSignatures = false;

	/* Variable que nos indica si el PDF contiene adjuntos firmados */
	private boolean hasSignedAttachments = false;

	/**
	 * DSS recovered from the reader at the start of each verification. It is null when
	 * recoverSecurityStore finds none. In that case every revocation lookup is skipped and
	 * applyProfile never assigns PADES_LTV.
	 */
	private PdfDocumentSecurityStore securityStore;

	/**
	 * Verifiers for embedded files that EVerifyFormatterFactory recognised as signed, filled by
	 * collectSignedAttachments. It stays null when there are none.
	 */
	private List<EVerify> signedAttachments;

	/**
	 * nombre del fichero original
	 */
	private String originalFileName = "";

	/**
	 * directorio temporal donde se genera el fichero
	 */
	private String tempDir = "";

	/**
	 * path del directorio donde se genera el fichero
	 */
	private String tempFilePath = "";

	/**
	 * Every field processed in the last verification, including timestamps and fields whose
	 * /Contents failed to parse. The inherited signatures list leaves out timestamps.
	 */
	private List<SignatureID> allSignatures;

	/**
	 * Metadata object of the last signature that received one. Its entry name is the fallback in
	 * verifyDocumentImpl when the configured default entry is empty.
	 */
	private PdfCustomMetaData customMetaData;

	/**
	 * Reread from the "crypto" configuration for every signature that is verified.
	 */
	private String metadataEntryName;

	/**
	 * True keeps custom metadata values exactly as stored. False re-encodes each value as ASN.1 in
	 * getCustomMetadataBytes. The "pdfrawmetadatavalues" property overrides it during
	 * verification.
	 */
	private Boolean rawMetadataValues = Boolean.FALSE;

	/* Campos del formulario y nombres de las firmas del PDF (cada firma embebida contiene este nombre asociado) */
	private AcroFields acroFields = null;
	/**
	 * Signature field names. The loop index over this list also decides the XMP signature number
	 * looked up for each field.
	 */
	private List signatureNames = null;

	/* Componente para loggear errores */
	private static final LogToolbox log = LogToolbox.createLogInstance(EVerifyPDF.class.getName());

	/**
	 * Constructores
	 * 
	 * @throws ESignFormatterException
	 */

	public EVerifyPDF() throws ESignFormatterException {
		// No input field is set, so initializeDocument creates no reader and only records the
		// temporary directory.
		try {
			initializeDocument();
		}
		catch (Exception e) {
			// Any failure, including input that is not a PDF, is logged at debug level only. The
			// object is still built, with hasSignatures false.
			log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
		}
	}

	public EVerifyPDF(String filePath) throws ESignFormatterException {
		documentBytes = null;
		inputStream = null;
		// Only the path is set, so initializeDocument opens the file itself.
		this.filePath = filePath;
		try {
			initializeDocument();
		}
		catch (Exception e) {
			log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
		}
	}

	public EVerifyPDF(byte[] documentBytes) throws ESignFormatterException {
		// Bytes take precedence over any other source in both initializeDocument and
		// applySubformatImpl.
		this.documentBytes = documentBytes;
		inputStream = null;
		filePath = null;
		try {
			initializeDocument();
		}
		catch (Exception e) {
			log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
		}
	}

	public EVerifyPDF(InputStream inputStream) throws ESignFormatterException {
		// The stream is consumed by PdfReader here. applySubformatImpl later resets it when it
		// reports no available bytes.
		this.inputStream = inputStream;
		documentBytes = null;
		filePath = null;
		try {
			initializeDocument();
		}
		catch (Exception e) {
			log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
		}
	}

	public EVerifyPDF(InputStream inputStream, String filePath) throws ESignFormatterException {
		this.inputStream = inputStream;
		documentBytes = null;
		// Both a stream and a path are kept. initializeDocument reads from the stream, and the
		// path is only used when nothing else is available.
		this.filePath = filePath;
		try {
			initializeDocument();
		}
		catch (Exception e) {
			log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
		}
	}

	/**
	 * Builds the PdfReader only once: bytes come before the stream, and the stream before the
	 * path. A later call with a reader already present only refreshes tempDir. It also records
	 * whether signature fields and signed attachments exist, and closes the reader again when
	 * there are no signatures.
	 */
	public void initializeDocument() throws ESignFormatterException {
		try {
			CryptoUtils.registerBCProvider(); // aseguramos que tenemos registrado el provider de la JCE de Bouncy Castle

			// Inicializamos el reader del pdf en caso de que no haya sido inicializado previamente
			if (reader == null) {
				if (documentBytes != null) { // si se ha proporcionado los bytes del pdf
					reader = new PdfReader(documentBytes);
				}
				else if (inputStream != null) { // si se ha proporcionado un inputStream con el pdf
					reader = new PdfReader(inputStream);
				}

				else if (filePath != null && !filePath.equals("")) {
					// checkMaxAttachedFileSize chooses between reading the file through random
					// access (true) and loading all of it into memory first (false).
					if (checkMaxAttachedFileSize(filePath)) {
						// plainRandomAccess is a static iText setting, so the value chosen here
						// holds for every document opened afterwards in the same JVM.
						Document.plainRandomAccess = true;
						reader = new PdfReader(new RandomAccessFileOrArray(filePath), null);
					}
					else {
						Document.plainRandomAccess = false;
						// The loaded bytes are kept as inputStream, so applySubformatImpl later
						// reads this in-memory copy, resetting it first, rather than reopening the
						// file.
						inputStream = new ByteArrayInputStream(Conversions.getBytesFromFile(new File(filePath)));
						reader = new PdfReader(new RandomAccessFileOrArray(inputStream), null);
					}
				}

				if (reader != null) {
					acroFields = reader.getAcroFields();
					signatureNames = ITextExtensions.getSignatureNamesInOrder(acroFields);

					// A document counts as signed only when at least one signature field exists.
					// signatureFormat starts as "PDF", and applyProfile may later change it.
					if (signatureNames != null && signatureNames.size() > 0) {
						hasSignatures = true;
						this.signatureFormat = "PDF";
					}

					// comprobamos si hay adjunto firmado
					hasSignedAttachments = collectSignedAttachments();
				}
				else {
					hasSignatures = false;
				}

				// Directorio temporal
				tempDir = System.getProperty("java.io.tmpdir");
			}
			// Runs on every call, even when the reader already existed and the block above was
			// skipped.
			tempDir = System.getProperty("java.io.tmpdir");

		}
		catch (Exception ex) {
			// Exceptions mark the document unsigned and are rethrown wrapped in
			// ESignFormatterException.
			hasSignatures = false;
			log.debug("[EVerifyPDF] Error inicializando PdfReader.", ex);
			throw new ESignFormatterException("[EVerifyPDF] Error inicializando verificador pdf.", ex);
		}
		catch (Throwable ex) {
			// Throwables that are not Exceptions, such as an OutOfMemoryError, are only logged.
			// The method then returns normally with hasSignatures false.
			hasSignatures = false;
			log.errorWithTrace("[EVerifyPDF] Error inicializando PdfReader.", ex);
		}
		finally {
			// With signatures the reader stays open because verifyDocumentImpl reads from it.
			// Without them it is released here.
			if (reader != null && !hasSignatures) {
				reader.close();
			}
		}
	}

	@Override
	public String getEncryptionAlgorithmOID() {
		return "";
	}

	@Override
	public String getDigestAlgorithmOID() {
		return "";
	}

	/**
	 * Devuelve el formato de firma.
	 */
	@Override
	public String getTipoFirma() {
		// Holds the format set by the latest applyProfile call, or "PDF" as set when signature
		// fields were found.
		return this.signatureFormat;
	}

	@Override
	public boolean getDettached() {
		// The signed data is the PDF itself, selected through each field's ByteRange, so the
		// document is never reported as detached.
		return false;
	}

	/**
	 *
	 * @return boolean
	 */
	@Override
	public boolean verificarDocumento(String documentPath) throws ESignFormatterException {
		// A path and no bytes are passed, so ByteRange data is streamed from that file through
		// PDFRangeStream.
		return verifyDocumentImpl(documentPath, null, null);
	}

	/**
	 * Verifica la firma Devuelve false en caso de firma invalida, revocada o no integra (correspondiente al campo firma en BBDD) @return boolean
	 */
	@Override
	public boolean verificarDocumento(String path, String documentPath) throws ESignFormatterException {
		// Only the first argument is passed on to verifyDocumentImpl.
		return verifyDocumentImpl(path, null, null);
	}

	/**
	 *
	 * @return boolean
	 */
	@Override
	public boolean verificarDocumento(byte[] documentBytes) throws ESignFormatterException {
		// With bytes supplied, each field's ByteRange data is copied out of this array in memory.
		return verifyDocumentImpl(null, documentBytes, null);
	}

	/** Private method for actual implementation. */
	private boolean verifyDocumentImpl(String documentPath, byte[] documentBytes, InputStream documentInputStream) throws ESignFormatterException {
		// Processes every name in signatureNames. It parses /Contents, verifies it against the
		// ByteRange data, records a SignatureID, and for fields that cannot be parsed records a
		// placeholder from buildFailedSignatureID. The boolean result reflects only the last field
		// processed. Any exception ends the whole run, and the reader is always closed at the end.
		PdfDocumentSecurityStore.ValidationInformation vi = null;
		// Certificates from the DSS plus those of each matching VRI entry. It keeps growing across
		// all fields of one run.
		ArrayList<X509Certificate> documentCrts = null;

		// Verification date handed to each PKCS#7 check. It is the field's /M date when present,
		// otherwise the signing time of the previous field, and null for a first field without /M.
		Date stampingTimeStampDate = null;

		boolean verificationResult = false;

		// Parsed CMS structure of the current field's /Contents. It is replaced for each field.
		ASN1Primitive asn1content = null;

		try {
			allSignatures = new ArrayList<SignatureID>();
			log.debug("Verificacion PDF : iniciamos verificacion.");

			// Fallback for when initializeDocument did not get as far as reading the form. It
			// needs the reader to exist.
			if (acroFields == null) {
				acroFields = reader.getAcroFields();
				this.signatureNames = ITextExtensions.getSignatureNamesInOrder(acroFields);
			}

			// Recreated for every run, so VRI keys and the contents used by applySubformat always
			// come from the latest verification.
			originalContents = new ArrayList<byte[]>();
			// Identity map: applySubformatImpl finds contents only through the very SignatureID
			// instances stored here, not through equal copies.
			signatureContents = new IdentityHashMap<SignatureID, byte[]>();

			if (log.isDebugEnabled()) {
				log.debug("Verificacion PDF : El fichero contiene : " + signatureNames.size() + " firmantes.");
			}
			// Comprobamos si en el documento existe securityStore.
			securityStore = recoverSecurityStore(reader);

			// The getDss* arrays hold integer ids that index the store's certificate, CRL and OCSP
			// maps. Each id is decoded into a certificate, CRL or OCSP response. The inherited
			// revocationValues list is reset to hold these DSS-wide values, which are the default
			// for every field.
			if (securityStore != null) {
				documentCrts = new ArrayList<>();
				revocationValues = new ArrayList<>();
				if (securityStore.getDssCertificates() != null) {
					for (int i1 = 0; i1 < securityStore.getDssCertificates().length; i1++) {
						documentCrts.add(CryptoUtils.getX509Certificate((byte[])securityStore.getCertificates().get(Integer.valueOf(securityStore.getDssCertificates()[i1]))));
					}
				}
				if (securityStore.getDssCrls() != null) {
					for (int i1 = 0; i1 < securityStore.getDssCrls().length; i1++) {
						revocationValues.add(CryptoUtils.getX509CRL((byte[])securityStore.getCrls().get(Integer.valueOf(securityStore.getDssCrls()[i1]))));
					}
				}
				if (securityStore.getDssOcsps() != null) {
					for (int i1 = 0; i1 < securityStore.getDssOcsps().length; i1++) {
						revocationValues.add(CryptoUtils.getOCSP((byte[])securityStore.getOcsps().get(Integer.valueOf(securityStore.getDssOcsps()[i1]))));
					}
				}
			}

			// Per-signer XMP taken from the document's PieceInfo. It is used only when a signature
			// dictionary carries no XMP of its own, and it is null when none exists.
			Map<Integer, CryptoSignerXMPSchema> xmpMap = buildSignerXmpMap(reader);

			// 1 when the current field's /Contents parsed as ASN.1, otherwise 0. It decides
			// between full verification and buildFailedSignatureID.
			int intFlag = 0;
			for (int k = 0; k < signatureNames.size(); ++k) {

				String name = (String)signatureNames.get(k);
				PdfDictionary dictionary = acroFields.getSignatureDictionary(name);

				// Obtenemos el contenido de la firma y lo decodificamos para obtener el pkcs7 sin ningun transform
				PdfString hexnum = dictionary.getAsString(PdfName.CONTENTS);
				try {

					// getOriginalBytes yields the decoded bytes of the /Contents hex string. A
					// parse failure is logged, and the field is recorded as failed instead of
					// ending the loop.
					asn1content = ASN1Primitive.fromByteArray(hexnum.getOriginalBytes());
					intFlag = 1;
				}
				catch (Exception e) {
					intFlag = 0;
					log.error("Error al obtener los bytes originales de la firma del PDF. Formato o firma incorrecta: " + name, e);
				}

				// Obtenemos el contenido y el tipo del MessageDigest del PKCS7
				// (puede ser una signaturevalue o un RFC3161 timestamp)
				if (intFlag != 0) {
					// Timestamps store their re-encoded ASN.1 bytes and signatures their raw
					// /Contents bytes. The element added here is the VRI lookup key below and is
					// later stored in signatureContents.
					boolean isTimeStamp = isRfc3161TimeStamp(dictionary);
					if (isTimeStamp) {
						originalContents.add(asn1content.getEncoded());
					}
					else {
						originalContents.add(hexnum.getOriginalBytes());
					}

					PdfArray byteArray = (PdfArray)dictionary.get(PdfName.BYTERANGE);
					// With documentBytes the two signed ranges are copied from memory. Otherwise
					// the handler streams them from documentPath.
					DataHandler byteRangeDataHandler = getByteRangeDataHandler(byteArray, documentPath, documentBytes, null);

					// Verificacion de la firma del PDF
					//
					// En primer lugar creamos un objeto EVerifyPKCS7 para verificar los datos y la firma.
					pkcs7Verifier = new EVerifyPKCS7();
					if (log.isDebugEnabled()) {
						log.debug("Verificacion PDF " + k + " : verificamos el PKCS7# embebido.");
					}

					// DSS data applies to every signature. It applies to a timestamp only once
					// timeStamps exists, which happens when the first timestamp is recorded
					// further down.
					if (securityStore != null && (!isTimeStamp || timeStamps != null)) {
						// This local list shadows the inherited revocationValues field, which
						// keeps holding the DSS-wide values.
						ArrayList revocationValues = new ArrayList();

						if (securityStore.containsVRIValidationInfo()) {
							// The key is the contents just stored for this field. vi stays null
							// when no VRI entry matches it.
							byte[] signatureHash = originalContents.get(originalContents.size() - 1);
							vi = securityStore.getValidationInformation(signatureHash);

							if (vi != null) {
								if (vi.getCertId() != null) {
									for (int i1 = 0; i1 < vi.getCertId().length; i1++) {
										// VRI certificates go into the shared documentCrts list,
										// not into a per-field list.
										documentCrts.add(CryptoUtils.getX509Certificate((byte[])securityStore.getCertificates().get(Integer.valueOf(vi.getCertId()[i1]))));
									}
								}
								if (vi.getCrlId() != null) {
									for (int i1 = 0; i1 < vi.getCrlId().length; i1++) {
										revocationValues.add(CryptoUtils.getX509CRL((byte[])securityStore.getCrls().get(Integer.valueOf(vi.getCrlId()[i1]))));
									}
								}
								if (vi.getOcspId() != null) {
									for (int i1 = 0; i1 < vi.getOcspId().length; i1++) {
										revocationValues.add(CryptoUtils.getOCSP((byte[])securityStore.getOcsps().get(Integer.valueOf(vi.getOcspId()[i1]))));
									}
								}
							}

							// In the VRI branch the DSS-wide revocation values are appended after
							// the field-specific ones.
							revocationValues.addAll(this.revocationValues);
						}

						if (documentCrts != null) {
							documentCrts.size();
						}

						// A non-empty local list, which is only possible in the VRI branch, goes
						// to the verifier. Otherwise the DSS-wide list is used. A signature that
						// follows a timestamp also receives the signing time of the most recent
						// timestamp as its verified date.
						if (revocationValues.size() > 0) {
							// si existe un lta debemos darle al pkcs7 la fecha de verificacion del sello datetime.
							if (!isTimeStamp && timeStamps != null && timeStamps.size() > 0) {
								Date d = timeStamps.get(timeStamps.size() - 1).getSigningTime();
								pkcs7Verifier.setVerifiedTimeStampDate(d);
							}
							pkcs7Verifier.setRevocationValues(revocationValues);
						}
						else {
							// si existe un lta debemos darle al pkcs7 la fecha de verificacion del sello datetime.
							if (!isTimeStamp && timeStamps != null && timeStamps.size() > 0) {
								Date d = timeStamps.get(timeStamps.size() - 1).getSigningTime();
								pkcs7Verifier.setVerifiedTimeStampDate(d);
							}
							pkcs7Verifier.setRevocationValues(this.revocationValues);
						}

					}

					// se intenta recuperar del campo 'M' la fecha de firma y se le pasa al verificador (si no existe, se usa la de la firma anterior).
					PdfString signDate = null;
					// /M is a PDF date string decoded by PdfDate. When it is absent,
					// stampingTimeStampDate still holds the previous field's signing time,
					// assigned at the end of the loop body.
					if ((signDate = (PdfString)dictionary.get(PdfName.M)) != null) {
						stampingTimeStampDate = PdfDate.decode(signDate.toString()).getTime();
					}
					pkcs7Verifier.setVerificationDate(stampingTimeStampDate);

					pkcs7Verifier.setSignaturePolicyURI(this.signaturePolicyURI);
					pkcs7Verifier.setRevocationMethod(this.revocationMethod);

					// The verifier receives the re-encoded CMS bytes and the ByteRange data as
					// detached content.
					ByteArrayInputStream pkcs7Stream = new ByteArrayInputStream(asn1content.getEncoded());
					InputStream byteRangeDataStream = byteRangeDataHandler.getInputStream();
					try {
						pkcs7Verifier.verify(byteRangeDataStream, pkcs7Stream);
					}
					finally {
						// The range stream is closed even when verification throws. Such an
						// exception then ends the whole run through the outer catch.
						if (byteRangeDataStream != null) {

							try {
								byteRangeDataStream.close();
							}
							catch (IOException e) {
								log.errorWithTrace("[verificarDocumentoImp] error al cerrar el stream", e);
							}
						}
					}

					// Obtenemos los datos del firmante
					currentSignature = pkcs7Verifier.getAllSignatures().get(0);
					// "vri" when a VRI entry matched, "dss" when the DSS-wide condition above
					// held, and otherwise the value the verifier set. applyProfile reads this
					// source to decide PADES_LTV.
					if (vi != null) {
						currentSignature.setRevocationValuesSource("vri");
					}
					else if (securityStore != null && (!isTimeStamp || timeStamps != null)) {
						currentSignature.setRevocationValuesSource("dss");
					}

					if (log.isDebugEnabled()) {
						log.debug("Verificacion PDF " + k + " : Firmante : " + pkcs7Verifier.getCertificate().getSubjectDN());
					}

					// obtenemos la informacion del firmante y construimos el objeto SignatureID
					//
					setCert(pkcs7Verifier.getCertificate());

					// Anadimos la informacion extraida de la firma a la lista de firmas de PDF.
					//

					if (isTimeStamp) {
						// Si es un time stamp lo anadimos a la cola de lta timestamps.
						if (timeStamps == null) {
							// Created lazily; whether it is still null is exactly what the DSS
							// condition above tests.
							timeStamps = new ArrayList<SignatureID>();
						}
						timeStamps.add(currentSignature);
						currentSignature.setIsTimeStamp(true);
					}
					else {
						// The previous entry is the last element of allSignatures, which may be a
						// timestamp or a failed field. applyProfile uses it to tell signatures
						// that follow a timestamp apart from the others.
						if (allSignatures.size() > 0) {
							applyProfile(currentSignature, dictionary, allSignatures.get(allSignatures.size() - 1));
						}
						else {
							applyProfile(currentSignature, dictionary, null);
						}

						// XMP stored in the signature dictionary itself takes precedence over the
						// PieceInfo map.
						XmpSchema encryptionSchema = PDFToolbox.getMetaDataFromPdfDictionary(dictionary, new CryptoSignerXMPSchema());
						if (encryptionSchema != null) {
							copyXmpMetadata((CryptoSignerXMPSchema)encryptionSchema, currentSignature);
						}
						else if (xmpMap != null && !xmpMap.isEmpty()) {
							// no tenemos XMP por firma en el diccionario, usamos el por-firmante recuperado del PieceInfo
							int signatureNumber = (signatureNames.size() - 1 - k);
							CryptoSignerXMPSchema perSigner = xmpMap.get(signatureNumber);
							if (perSigner != null) {
								copyXmpMetadata(perSigner, currentSignature);
							}
						}

						metadataEntryName = PropertiesManager.getProperty("crypto", "defaultmetadataentry");
						// This reads as customMetaData != null || (name set and non-empty). The
						// configuration is re-read for every signature, and a new metadata object is
						// created for each signature.
						if (customMetaData != null || metadataEntryName != null && !metadataEntryName.isEmpty()) {
							// The configured entry name wins. Otherwise the entry name of the
							// previous metadata object is reused, so once customMetaData is set
							// every later signature is read with that same name.
							String entryName = (metadataEntryName != null && !metadataEntryName.isEmpty()) ? metadataEntryName : customMetaData.getCustomDiccionaryEntryName();
							// A fresh object per signature, so each SignatureID keeps its own
							// metadata and biometric lists.
							customMetaData = new PdfCustomMetaData(entryName);
							rawMetadataValues = PropertiesManager.getPropertyOrDefault("crypto", "pdfrawmetadatavalues", rawMetadataValues);
							readCustomMetadata(dictionary, customMetaData, rawMetadataValues);
							currentSignature.setPdfCustomMetadata(customMetaData);
						}
					}

					// Construimos informacion de la firma manuscrita
					//
					signatureAppearanceInfo = buildSignatureAppearanceInfo(acroFields.getFieldItem(name), acroFields.getFieldPositions(name));

					// Appearance information is attached to timestamps as well. An image is stored
					// as Base64 only when the appearance counts as hand-written and an image was
					// extracted.
					if (signatureAppearanceInfo != null) {
						currentSignature.setSignatureAppearanceInfo(signatureAppearanceInfo);
						if (signatureAppearanceInfo.isHandWrittenSignature()) {
							if (signatureAppearanceInfo.getHandWrittenSignatureImage() != null) {
								currentSignature.setB64SignatureImage(Conversions.bytesToBase64(signatureAppearanceInfo.getHandWrittenSignatureImage()));
							}
						}
					}
					// Timestamps go only into allSignatures. The positions used by
					// applySubformatImpl index signatures, which holds non-timestamp entries only.
					if (!currentSignature.getIsTimeStamp()) {
						signatures.add(currentSignature);
					}
					allSignatures.add(currentSignature);
					// Pairs this SignatureID with the contents stored for it at the top of the
					// iteration. Failed fields never get an entry.
					signatureContents.put(currentSignature, originalContents.get(originalContents.size() - 1));
					// Carried into the next iteration as its verification date when that field has
					// no /M entry.
					stampingTimeStampDate = currentSignature.getSigningTime();

					if (log.isDebugEnabled()) {
						log.debug("Verificacion PDF " + k + " : Fecha : " + stampingTimeStampDate);
					}
				}
				else {
					// Parse failure: no PKCS#7 verification is attempted and no contents are
					// stored for this field.
					currentSignature = buildFailedSignatureID(dictionary);
					if (!currentSignature.getIsTimeStamp()) {
						signatures.add(currentSignature);
					}
					allSignatures.add(currentSignature);
				}
				// A resfinal of 1 counts as success. vi is cleared so the next field starts
				// without VRI data.
				verificationResult = currentSignature.getResfinal() == 1;
				vi = null;
			}

			log.debug("Finalizamos verificacion PDF.");

			// El resultado devuelto corresponde a la ultima firma procesada.
			//
			verified = true;

			return verificationResult;
		}
		catch (Exception e) {
			// An exception from any single field ends the whole run and discards the result.
			log.errorWithTrace("Error al verificar la firma pdf.", e);
			throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
		}
		finally {
			// The reader is closed after every run, whether or not verification succeeded.
			if (reader != null) {
				reader.close();
			}
		}

	}

	/**
	 * The result depends only on /SubFilter being ETSI.RFC3161. For example, /Type DocTimeStamp
	 * with SubFilter ETSI.CAdES.detached gives false, and so does the else branch for any other
	 * subfilter.
	 */
	private static boolean isRfc3161TimeStamp(PdfDictionary dictionary) throws Exception {
		PdfObject asDctName = null;
		PdfObject type = null;
		boolean isRfc3161TimeStamp = false;

		try {
			if ((asDctName = dictionary.get(PdfName.TYPE)) != null && asDctName.toString().replaceAll("/", "").equals(PDF_DICTIONARY_DTSP)) {
				// Se ha encontrado un dictionary de tipo DTSP.
				if ((type = dictionary.get(PdfName.SUBFILTER)) != null && type.toString().replaceAll("/", "").equals("ETSI.RFC3161")) {
					isRfc3161TimeStamp = true;
				}
			}
			else if ((type = dictionary.get(PdfName.SUBFILTER)) != null && type.toString().replaceAll("/", "").equals("ETSI.RFC3161")) {
				isRfc3161TimeStamp = true;
			}
		}
		catch (Exception e) {
			// Rethrown with the same message and the original as cause.
			throw new Exception(e.getMessage(), e);
		}

		return isRfc3161TimeStamp;
	}

	/**
	 * Any failure while reading the DSS is rethrown with the same message, which ends the
	 * verification.
	 */
	private static PdfDocumentSecurityStore recoverSecurityStore(PdfReader reader) throws Exception {

		PdfDocumentSecurityStore securityStore = null;
		try {

			log.debug("Analizamos Document Security Store.");
			securityStore = PdfDocumentSecurityStore.recoverDSS(reader);
		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}

		return securityStore;
	}

	/**
	 * Sets signature format and profile from the field's /SubFilter, the profile reported by the
	 * PKCS#7 verifier, and whether the previous entry was a timestamp. Each call first resets the
	 * instance format to "PDF", so signatureFormat reflects the last signature classified.
	 */
	private void applyProfile(SignatureID signatureID, PdfDictionary dictionary, SignatureID previousSignature) {
		PdfObject type = null;

		signatureID.setSignatureFormat("PDF");
		this.signatureFormat = "PDF";

		if (!signatureID.getIsTimeStamp()) {
			// CAdES-detached subfilter: the profile depends on the verifier's result and on the
			// entry that came before.
			if ((type = dictionary.get(PdfName.SUBFILTER)) != null && type.toString().replaceAll("/", "").equals(PDF_SIGNATURE_SUBFILTER_CADES_DETACHED)) {
				if (signatureID.isAdvancedSignature()) {
					// When no timestamp precedes it, PADES is set only if the verifier reported a
					// base profile. "ES-EPES" maps to PADES_CADES_EPES and any other non-empty
					// value to PADES_CADES_BES.
					if (previousSignature == null || !previousSignature.getIsTimeStamp()) {
						if (signatureID.getBaseProfile() != null && !signatureID.getBaseProfile().equals("")) {
							this.signatureFormat = "PADES";
							signatureID.setSignatureFormat("PADES");

							if (signatureID.getBaseProfile().equals("ES-EPES")) {
								signatureID.setAdvancedProfile("PADES_CADES_EPES");
								signatureID.setBaseProfile("PADES_CADES_EPES");
							}
							else {
								signatureID.setAdvancedProfile("PADES_CADES_BES");
								signatureID.setBaseProfile("PADES_CADES_BES");
							}
						}
					}
					else {

						// comprobamos si existe algun valor de revocacion tanto de lta timeStamp como de asociado a una firma pkcs7
						if (securityStore != null && (signatureID.getRevocationValuesSource().equals("dss") || signatureID.getRevocationValuesSource().equals("vri"))) {
							this.signatureFormat = "PADES";
							signatureID.setSignatureFormat("PADES");
							signatureID.setAdvancedProfile("PADES_LTV");
						}
						else {

							if (signatureID.getAdvancedProfile() == null || signatureID.getAdvancedProfile().equals("")) {
								signatureID.setIsAdvancedSignature(false);
							}
							else {
								this.signatureFormat = "PADES";
								signatureID.setSignatureFormat("PADES");
							}
						}
					}
				}
				else {
					signatureID.setIsAdvancedSignature(false);
				}
			}
			else {
				// Other subfilters: adbe.pkcs7.detached gives PADES_BASIC, adbe.pkcs7.sha1 gives
				// PADES_BASIC_SHA1, and anything else, including no subfilter, is not advanced.
				signatureID.setIsAdvancedSignature(true);

				if (type != null && type.toString().replaceAll("/", "").equals(PDF_SIGNATURE_SUBFILTER_PKCS7_DETACHED)) {
					this.signatureFormat = "PADES";
					signatureID.setSignatureFormat("PADES");
					signatureID.setAdvancedProfile("PADES_BASIC");
				}
				else if (type != null && type.toString().replaceAll("/", "").equals(PDF_SIGNATURE_SUBFILTER_PKCS7_SHA1)) {
					this.signatureFormat = "PADES";
					signatureID.setSignatureFormat("PADES");
					signatureID.setAdvancedProfile("PADES_BASIC_SHA1");
				}
				else {
					signatureID.setIsAdvancedSignature(false);
				}
			}
		}
		else {
			// Timestamp entries are never advanced signatures.
			signatureID.setIsAdvancedSignature(false);
		}
	}

	@Override
	public List getSignatures() {
		// Inherited list of non-timestamp entries. After verify(String) it also holds the
		// SignatureIDs of signed attachments.
		return this.signatures;
	}

	@Override
	public List<SignatureID> getAllSignatures() {
		// Null until the first verification has run.
		return this.allSignatures;
	}

	@Override
	public boolean verificarDocumento(byte[] data, byte[] periodicData) throws ESignFormatterException {
		throw new ESignFormatterException("Metodo no implementado para este tipo");
	}

	@Override
	public boolean verificarDocumento() throws ESignFormatterException {
		throw new ESignFormatterException("Metodo no implementado para este tipo");
	}

	/** Generated method, alias for verificarDocumento() */
	@Override
	public void verify(byte[] data) throws ESignFormatterException {
		// Goes through the bytes overload, so ByteRange data comes from this array.
		verificarDocumento(data);
	}

	/**
	 * Generated method, alias for verificarDocumento()
	 * @throws ESignFormatterException
	 */
	@Override
	public void verify(String path) throws ESignFormatterException {
		// Verifies the PDF's own fields first. Then each signed attachment's verifier is run, and
		// its SignatureID is flagged as a signed attachment and appended to signatures. Both
		// branches add the attachments; only the no-signatures branch combines their results into
		// a local flag.
		verificarDocumento(path);
		if (!hasSignatures) {
			boolean verification = true;
			if (hasSignedAttachments) {
				for (EVerify signedAttachment : signedAttachments) {
					verification = signedAttachment.verificarDocumento() && verification;
					// ahora tenemos que insertar el signatureId en signatures, marcando que es un adjunto firmado.
					SignatureID attachedSignature = signedAttachment.getSignatureIDObject();
					attachedSignature.setIsSignedAttachment(true);
					signatures.add(attachedSignature);
				}
			}
		}
		else {
			if (hasSignedAttachments) {
				for (EVerify signedAttachment : signedAttachments) {
					// una vez verificado anadimos la firma del verificador del adjunto.
					signedAttachment.verificarDocumento();
					// ahora tenemos que insertar el signatureId en signatures, marcando que es un adjunto firmado.
					SignatureID attachedSignature = signedAttachment.getSignatureIDObject();
					attachedSignature.setIsSignedAttachment(true);
					signatures.add(attachedSignature);
				}
			}
		}
	}

	@Override
	public void verify(byte[] data, byte[] periodicData) throws ESignFormatterException {
		verificarDocumento(data, periodicData);
	}

	/** Generated method, alias for verificarDocumento() */
	@Override
	public void verify(String documentPath, String password) throws ESignFormatterException {
		verificarDocumento(documentPath, password);
	}

	@Override
	public void verify(String documentPath, byte[] password) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void verify(byte[] data, byte[] periodicData, String password) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void verify(InputStream data) throws ESignFormatterException {
		try {
			// The whole stream is read into documentBytes, so ByteRange data and
			// applySubformatImpl use this in-memory copy.
			this.documentBytes = Conversions.getBytesFromInputStream(data);
			this.inputStream = null;
			// initializeDocument builds a reader only when none exists yet.
			initializeDocument();
			verifyDocumentImpl(null, documentBytes, null);

		}
		catch (Exception ex) {
			throw new ESignFormatterException("[verify] Error al verificar stream del pdf", ex);
		}
	}

	@Override
	public void verify(InputStream inputstream, InputStream inputstream1) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void verify(String documentStream, InputStream password) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setTempFilePath(String tempFilePath) {
		// createDestinationFile treats a non-empty value as the complete destination path.
		this.tempFilePath = tempFilePath;
	}

	@Override
	public Date getSigningTime() {
		Date d = null;
		try {
			// currentSignature is null before any verification. The resulting exception is caught
			// and null is returned.
			d = currentSignature.getSigningTime();
		}
		catch (Exception e) {
			d = null;
		}

		return d;
	}

	/**
	 * @param applyTransforms
	 */
	@Override
	public void setApplyTransforms(boolean applyTransforms) {
	}

	@Override
	public String getOriginalFileName() {
		return this.originalFileName;
	}

	@Override
	public String getOriginalExtension() {
		return EXTENSION;
	}

	@Override
	public void decodeSignedFiles(OutputStream out) throws ESignFormatterException {
		// Removes every signature field from the form, drops /SigFlags and writes what remains
		// through a PdfStamper, producing the document without its signatures.
		PdfStamper stamper = null;

		try {
			if (acroFields == null) {
				acroFields = reader.getAcroFields();
				// getSignatureNames is enough here because every field is removed, so order does
				// not matter.
				signatureNames = acroFields.getSignatureNames();
			}

			for (int k = 0; k < signatureNames.size(); ++k) {
				String name = (String)signatureNames.get(k);
				acroFields.removeField(name);
			}
			PdfDictionary dict = reader.getAcroForm();
			// Without /SigFlags the AcroForm no longer declares that it contains signatures.
			dict.remove(PdfName.SIGFLAGS);

			stamper = new PdfStamper(reader, out);
			stamper.close();
		}
		catch (BadPasswordException e) {
			log.errorWithTrace("Error al recuperar el pdf original", e);
			// Password-protected documents are reported with error code 103.
			throw new ESignFormatterException("Error, no se ha podido recuperar el pdf original, es posible que se encuentre protegido", 103, e);
		}
		catch (Exception e) {
			log.errorWithTrace("Error al obtener el pdf original debido a un error general", e);
			throw new ESignFormatterException("Error al obtener el pdf original debido a un error general", e);
		}
	}

	@Override
	public boolean hasXsltTransformation() {
		return false;
	}

	@Override
	public byte[] decodeSignedFiletoBytes() throws ESignFormatterException {
		// The whole unsigned document is buffered in memory before it is returned.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		decodeSignedFiles(bstream);
		return bstream.toByteArray();
	}

	/**
	 *
	 * @return String
	 */
	@Override
	public String decodeSignedFiles() {
		// With signed attachments the embedded files are stripped instead, and the signature
		// fields are kept. Any failure is logged and returns an empty string.
		String resultFileName = null;

		FileOutputStream fos = null;

		try {
			resultFileName = createDestinationFile();
			if (hasSignedAttachments) {
				deleteSignedAttachments(reader, resultFileName);
			}
			else {
				fos = new FileOutputStream(resultFileName);
				decodeSignedFiles(fos);
			}
		}
		catch (Exception e) {
			log.errorWithTrace("", e);
			resultFileName = "";
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					log.errorWithTrace("", e);
				}
			}
		}

		return resultFileName;
	}

	/**
	 * Elimina los ficheros adjuntos del pdf y guarda el resultado en el fichero indicado.
	 */
	private void deleteSignedAttachments(PdfReader reader, String resultFileName) throws ESignFormatterException {
		try {
			PdfDictionary catalog = reader.getCatalog();
			PdfDictionary names = (PdfDictionary)PdfReader.getPdfObject(catalog.get(PdfName.NAMES));
			if (names != null) {
				PdfDictionary embeddedFiles = (PdfDictionary)PdfReader.getPdfObject(names.get(PdfName.EMBEDDEDFILES));
				if (embeddedFiles != null) {
					// Every key of EmbeddedFiles is removed, and removeUnusedObjects then drops
					// the objects no longer referenced, so the attached file contents are not
					// written out.
					for (PdfName name : (Set<PdfName>)embeddedFiles.getKeys()) {
						embeddedFiles.remove(name);
					}
					reader.removeUnusedObjects();
				}
			}
			FileOutputStream fos = new FileOutputStream(resultFileName);
			// The output stream is closed even when stamping fails.
			try {
				PdfStamper stamper = new PdfStamper(reader, fos);
				stamper.close();
			}
			finally {
				fos.close();
			}
		}
		catch (Exception e) {
			throw new ESignFormatterException("[deleteSignedAttachments] Error al eliminar los adjuntos ", e);
		}
	}

	/**
	 * A non-empty tempFilePath is used as the destination path itself, and its directories are
	 * created. Otherwise a temporary file "esig…" with the original extension is created in
	 * tempDir. When an original file name is known, it is appended directly to tempDir, which
	 * keeps the joined value.
	 */
	protected String createDestinationFile() throws IOException {
		File destinationFile = null;
		if (!this.tempFilePath.equals("")) {
			tempDir = tempFilePath;
			destinationFile = new File(tempDir);

			FileToolbox.createPathDirs(tempDir);
		}
		else {
			String originalExtension;
			String originalFilename = getOriginalFileName();
			if (originalFilename.equals("")) {
				// getOriginalExtension returns "pdf" here, so the "tmp" fallback only applies to a
				// subclass that returns an empty extension.
				originalExtension = getOriginalExtension();
				if (originalExtension.equals("")) {
					originalExtension = "tmp";
				}

				destinationFile = File.createTempFile("esig", "." + originalExtension, new File(this.tempDir));
			}
			else {
				tempDir += originalFilename;
				destinationFile = new File(tempDir);
			}
		}
		return destinationFile.getAbsolutePath();
	}

	@Override
	public void finalize() {
		// Closes the reader and drops references when the object is collected. Anything thrown,
		// including by super.finalize, is only logged.
		try {
			super.finalize();

			// puesto a NULL las propiedades
			signatures = null;
			documentBytes = null;

			// liberamos el reader del pdf
			if (reader != null) {
				reader.close();
				reader = null;
			}

			// liberamos el verificador
			pkcs7Verifier = null;
			signatures = null;
			currentSignature = null;
		}
		catch (Throwable t) {
			log.errorWithTrace("", t);
		}
	}

	@Override
	public boolean verificarDocumento(String documentPath, byte[] signatureBytes) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String[] getResolvedReferences() {
		return null;
	}

	@Override
	public boolean[] getResolvedReferenceStatus() {
		return null;
	}

	public byte[] getSignedData() {
		// The array supplied by the caller, or the one read by verify(InputStream), and the same
		// array returned by getData.
		return documentBytes;
	}

	@Override
	public byte[] getSignatureTimestamp() {
		// This getter and the similar ones below read currentSignature, the last field of the most
		// recent verification. It may be a timestamp or a failed placeholder, and it is null
		// before any verification.
		return currentSignature.getSignatureTimestamp();
	}

	/**
	 * Devuelve la firma obtenida
	 *
	 * @return String
	 */
	@Override
	public String getSignature() {
		return currentSignature.getSignature();
	}

	@Override
	public byte[] getSigAndRefsTimeStamp() {
		return currentSignature.getSigAndRefsTimeStamp();
	}

	@Override
	public String getRevocationValuesSource() {
		return currentSignature.getRevocationValuesSource();
	}

	@Override
	public ArrayList getRevocationValues() {
		return currentSignature.getRevocationValues();
	}

	@Override
	public String getRevocationMethod() {

		return currentSignature.getRevocationMethod();
	}

	@Override
	public int getRevocado() {
		return currentSignature.getRevocado();
	}

	@Override
	public int getResfinal() {
		return currentSignature.getResfinal();
	}

	@Override
	public String getNameSigner() {
		return currentSignature.getNameSigner();
	}

	@Override
	public int getIntegridad() {
		return currentSignature.getIntegridad();
	}

	@Override
	public String getDigestAlgorithm() {
		return currentSignature.getDigestAlgorithm();
	}

	@Override
	public String getDigest() {
		return currentSignature.getDigest();
	}

	public byte[] getData() {
		return documentBytes;
	}

	@Override
	public int getConfianza() {
		return currentSignature.getConfianza();
	}

	@Override
	public String getCommitment() {
		return currentSignature.getCommitment();
	}

	@Override
	public X509Certificate getCertificate() {
		return currentSignature.getCertificate();
	}

	@Override
	public Date[] getCertValidityPeriod() {
		return currentSignature.getCertValidityPeriod();
	}

	@Override
	public String getCertSerial() {
		return currentSignature.getCertSerial();
	}

	@Override
	public String getCanonicalizedSignature() {
		return currentSignature.getCanonicalizedSignature();
	}

	@Override
	public String getCA() {
		return currentSignature.getCA();
	}

	@Override
	public String getAdvancedProfile() {
		return currentSignature.getAdvancedProfile();
	}

	@Override
	public boolean isAdvancedSignature() {
		return currentSignature.isAdvancedSignature();
	}

	@Override
	public String getBaseProfile() {
		return currentSignature.getBaseProfile();
	}

	//****Methods aplicados a archivos
	private static DataHandler getByteRangeDataHandler(PdfArray byteArray, String filename, byte[] buffer, InputStream inputStream) {
		// An in-memory source is copied through getByteRangeBytes. Otherwise a ByteRange of
		// exactly four numbers becomes a PDFRangeStream over the file, or failing that the stream.
		// Any other shape, or an error, leaves the handler null.
		DataHandler byteRangeDataHandler = null;
		PDFRangeStream stream = null;

		try {
			if (buffer != null) {
				// recuperamos los bytes cubiertos por la firma a traves de la propiedad ByteRange del pdf.
				byte[] signedData = getByteRangeBytes(byteArray, buffer);
				byteRangeDataHandler = FileToolbox.byteArrayToDataHandler(signedData);
			}
			else {

				// obtenemos el ByteRange como un array de enteros.
				ArrayList byteRangeList = byteArray.getArrayList();
				// si el rango de datos esta bien formateado en el pdf, obtenemos los limites del rearray y creamos el data handler.
				if (byteRangeList.size() == 4) {
					// ByteRange holds [offset1, length1, offset2, length2]; the gap between the
					// two ranges is the /Contents value itself.
					int[] rangeBounds = { ((PdfNumber)byteRangeList.get(0)).intValue(), ((PdfNumber)byteRangeList.get(1)).intValue(), ((PdfNumber)byteRangeList.get(2)).intValue(),
							((PdfNumber)byteRangeList.get(3)).intValue() };

					// creamos el datahandler.
					if (filename != null) {
						stream = new PDFRangeStream(filename, rangeBounds);
						byteRangeDataHandler = new DataHandler(new PDFRangeStreamDataSource(stream, MIME_TYPE));
					}
					else if (inputStream != null) {
						stream = new PDFRangeStream(inputStream, rangeBounds);
						byteRangeDataHandler = new DataHandler(new PDFRangeStreamDataSource(stream, MIME_TYPE));

					}
				}
			}
		}
		catch (Exception e) {
			log.errorWithTrace("[getByteRange] Error al recuperar el byteRange del pdf", e);
		}

		return byteRangeDataHandler;
	}

	private static byte[] getByteRangeBytes(PdfArray byteArray, byte[] buffer) {
		// Concatenates the two signed ranges. Example: ByteRange [0, 100, 150, 50] over a 200-byte
		// buffer gives 150 bytes, namely bytes 0–99 followed by bytes 150–199, skipping the
		// /Contents gap at 100–149. It returns null for a malformed or out-of-range ByteRange.
		byte[] contentBytes = null;
		try {
			// obtenemos el ByteRange como un array de enteros.
			ArrayList byteRangeList = byteArray.getArrayList();

			// si el rango de datos esta bien formateado en el pdf, obtenemos los limites y copiamos los dos tramos firmados.
			if (byteRangeList.size() == 4) {
				int[] rangeBounds = { ((PdfNumber)byteRangeList.get(0)).intValue(), ((PdfNumber)byteRangeList.get(1)).intValue(), ((PdfNumber)byteRangeList.get(2)).intValue(),
						((PdfNumber)byteRangeList.get(3)).intValue() };

				// Sums are taken as long so two large ints cannot wrap around and pass. The last
				// test keeps the combined length within the buffer.
				if (rangeBounds[0] >= 0 && rangeBounds[1] >= 0 && rangeBounds[2] >= 0 && rangeBounds[3] >= 0
						&& (long)rangeBounds[0] + rangeBounds[1] <= buffer.length && (long)rangeBounds[2] + rangeBounds[3] <= buffer.length
						&& (long)rangeBounds[1] + rangeBounds[3] <= buffer.length) {
					contentBytes = new byte[rangeBounds[1] + rangeBounds[3]];
					System.arraycopy(buffer, rangeBounds[0], contentBytes, 0, rangeBounds[1]);
					System.arraycopy(buffer, rangeBounds[2], contentBytes, rangeBounds[1], rangeBounds[3]);
				}
				else {
					log.error("[getByteRangeBytes] ByteRange fuera de los limites del documento");
				}

			}
		}
		catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return contentBytes;
	}

	@Override
	public Collection getVerifiedCertChain() {
		// Comes from the verifier of the last field that reached PKCS#7 verification; failed
		// fields do not replace pkcs7Verifier.
		return pkcs7Verifier.getVerifiedCertChain();
	}

	@Override
	public Collection getVerifiedCRLs() {
		return pkcs7Verifier.getVerifiedCRLs();
	}

	@Override
	public CertificateStatusResponse getCertResponse() {
		return currentSignature.getCertResponse();
	}

	/**
	 * Devuelve la extension que se usa en el fichero.
	 */
	public String getTypeExtension() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getType() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isType() {
		// Answered from the flags set in initializeDocument: signature fields or signed
		// attachments make the document count as this type.
		if (hasSignatures || hasSignedAttachments) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isType(byte[] data) {
		if (hasSignatures || hasSignedAttachments) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getFileText() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean createFile(String path) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String createTempFile() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String createTempFile(String path) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String createTempFileWithDir(String bytes, String dir) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void initializeData() {
		try {
			// Same setup as the constructors, with failures logged instead of thrown.
			initializeDocument();
		}
		catch (Exception e) {
			log.errorWithTrace("", e);
		}
	}

	public String getMimeType() {
		return MIME_TYPE;
	}

	@Override
	public String decodeSignedFiles(String tempDir) {
		FileOutputStream fos = null;
		String decodedFile = tempDir;
		try {
			// The given directory is stored as tempFilePath, so createDestinationFile uses it as
			// the full output path. On failure an empty string is returned.
			this.tempFilePath = tempDir;
			decodedFile = createDestinationFile();
			fos = new FileOutputStream(decodedFile);
			decodeSignedFiles(fos);
			fos.close();
		}
		catch (Exception e) {
			log.errorWithTrace("", e);
			decodedFile = "";
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					log.errorWithTrace("", e);
				}
			}
		}
		return decodedFile;
	}

	@Override
	public byte[] applySubformat(String format, String profile, String outProfile, String inProfile, Collection certs, Collection crls, int pos) {
		// This overload returns null without extending the document.
		return null;
	}

	@Override
	public byte[] applySubformat(String subformat, String baseProfile, String outProfile, String inProfile, X509Certificate signerCrt, Collection certs, Collection crls, int pos) {

		return null;

	}

	@Override
	public byte[] applySubformat(String subformat, String baseProfile, String outProfile, String inProfile, byte[] certificateBytes, String signaturePath, String certificatePath,
			Collection certs, Collection crls, int pos) throws ESignFormatterException {
		// Same processing as the overload below, without a signer certificate.
		return applySubformatImpl(subformat, baseProfile, outProfile, inProfile, certificateBytes, signaturePath, certificatePath, null, certs, crls, pos);
	}

	@Override
	public byte[] applySubformat(String subformat, String baseProfile, String outProfile, String inProfile, byte[] certificateBytes, String signaturePath, String certificatePath,
			X509Certificate signerCrt, Collection certs, Collection crls, int pos) throws ESignFormatterException {
		return applySubformatImpl(subformat, baseProfile, outProfile, inProfile, certificateBytes, signaturePath, certificatePath, signerCrt, certs, crls, pos);
	}

	private byte[] applySubformatImpl(String subformat, String baseProfile, String outProfile, String inProfile, byte[] certificateBytes, String signaturePath,
			String certificatePath, X509Certificate signerCrt, Collection certs, Collection crls, int pos) throws ESignFormatterException {
		// Extends the verified PDF through PDFFormatter.applyPAdESLTV. It takes either the
		// signature at index pos or, when pos is -1, every entry of signatures, together with each
		// one's certificate chain and revocation values. Any entry that is not valid makes the
		// whole call fail.
		InputStream is2 = null;

		try {
			// si hemos recibido el certificado del signatario junto con las listas de certificados y crls lo registramos en el log.
			if (signerCrt != null && certs != null && crls != null) {
				log.debug("[applySubformatImpl]: Establecemos parametros signingCert, revValues y caValues");
			}

			// verified is only set by a completed verifyDocumentImpl run.
			if (!verified) {
				throw new ESignFormatterException("[applySubformat] Error se tiene que verificar primero el fichero.");
			}

			// creamos un stream con el pdf para la generacion parcial del fichero.
			if (documentBytes != null) {
				// Same precedence as initializeDocument: bytes, then the stream, then the path.
				is2 = new ByteArrayInputStream(documentBytes);
			}

			else if (inputStream != null) {
				try {
					// No available bytes is taken to mean a consumed stream. For a
					// ByteArrayInputStream without a mark, reset returns to the start.
					if (inputStream.available() == 0) {
						if (inputStream.markSupported()) {
							inputStream.reset();
						}
						else {
							log.error("Error no se puede resetear el buffer");
						}
					}
				}
				catch (Exception e) {
					log.errorWithTrace("Error al resetear el buffer ", e);
				}
				is2 = inputStream;
			}

			else if (filePath != null && !filePath.equals("")) {
				is2 = new FileInputStream(filePath);
			}
			else {
				throw new ESignFormatterException("[ApplySubformats] Error aplicando subformatos.");
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			ArrayList pdfProcessedSignatures = new ArrayList();
			ArrayList certsList = new ArrayList();
			ArrayList crlsList = new ArrayList();
			ArrayList isVriPDF = new ArrayList();

			// pos indexes signatures, which leaves out timestamps but includes attachments
			// appended by verify(String).
			if (pos != -1) {
				//Tenemos que aplicar subformato para un firmante concreto.
				//
				SignatureID si = signatures.get(pos);

				CertificateStatusResponse response = si.getCertResponse();

				// Valido must be 1. Failed fields carry 2, so a single failed field makes a call
				// with pos -1 throw.
				if (si.getValido() == 1) {
					// Identity lookup, so si must be the instance stored during verification.
					pdfProcessedSignatures.add(signatureContents.get(si));
					// The four lists are parallel: index i in each refers to the same signature.
					certsList.add(response.certificateChainAsList());
					crlsList.add(response.revocationValuesAsList());

					// si el formatter es vri aplicamos los los subformatos para el vri sobre esta firma.
					if (this.getVri()) {
						// getVri is inherited configuration and decides whether VRI data is
						// written for this signature.
						isVriPDF.add(true);
					}
					else {
						isVriPDF.add(false);
					}

				}
				else {
					throw new ESignFormatterException("[applySubformat] Error la firma del fichero no es valida.");
				}
			}
			else {

				for (int i = 0; i < signatures.size(); i++) {
					SignatureID si = signatures.get(i);
					CertificateStatusResponse response = si.getCertResponse();

					if (si.getValido() == 1) {
						pdfProcessedSignatures.add(signatureContents.get(si));
						certsList.add(response.certificateChainAsList());
						crlsList.add(response.revocationValuesAsList());

						if (this.getVri()) {
							// si el formatter es vri aplicamos los los subformatos para el vri sobre esta firma.
							isVriPDF.add(true);
						}
						else {
							isVriPDF.add(false);
						}
					}
					else {
						throw new ESignFormatterException("[applySubformat] Error la firma del fichero no es valida.");
					}
				}
			}

			PDFFormatter.applyPAdESLTV(subformat, pdfProcessedSignatures, is2, os, crlsList, certsList, outProfile, inProfile, baseProfile, certificateBytes, signaturePath,
					certificatePath, isVriPDF);

			return os.toByteArray();
		}
		catch (ESignFormatterException ex1) {
			// Formatter errors are rewrapped with the same message; any other exception names the
			// subformat.
			throw new ESignFormatterException(ex1.getMessage(), ex1);
		}
		catch (Exception ex) {
			throw new ESignFormatterException("[applySubformat] Error aplicando subformato : ".concat(subformat), ex);
		}
		finally {
			// The caller's stream is never closed here; streams opened in this method are.
			if (is2 != null && is2 != inputStream) {
				try {
					is2.close();
				}
				catch (IOException e) {
					log.errorWithTrace("[applySubformat] error al cerrar el stream", e);
				}
			}
		}
	}

	private boolean collectSignedAttachments() throws ESignFormatterException {
		// Reads the /Names array of the catalog's EmbeddedFiles entry. It returns true once at
		// least one embedded file is recognised as signed. Errors are logged, and the value found
		// so far is returned.
		boolean hasAttachmentsProceced = false;
		PdfDictionary catalog = null;
		PdfDictionary names = null;
		PdfDictionary files = null;
		PdfArray embeddedFiles = null;

		byte[] contentBytes = null;
		PRStream st = null;
		EVerify verifyFormatter = null;
		try {
			// Comprobamos si el PDF tiene un Files (adjuntos) dentro del apartado Names del catalog del documento.
			catalog = reader.getCatalog();
			names = (PdfDictionary)PdfReader.getPdfObject(catalog.get(PdfName.NAMES));

			if (names != null) {
				files = (PdfDictionary)PdfReader.getPdfObject(names.get(PdfName.EMBEDDEDFILES));

				if (files != null) {
					embeddedFiles = files.getAsArray(PdfName.NAMES);
					if (embeddedFiles != null) {
						PdfDictionary filedesc = null;
						PdfDictionary efdict = null;
						PdfName key = null;
						String attachedFilename = null;
						for (int i = 0; i < embeddedFiles.size(); i++) {
							// el tag '/EF' en el diccionario representa el contenido del adjunto
							i++;
							filedesc = embeddedFiles.getAsDict(i);
							efdict = filedesc.getAsDict(PdfName.EF);
							// Each key of /EF refers to a file stream; the display name is read
							// from the same key in the file specification.
							for (Iterator it = efdict.getKeys().iterator(); it.hasNext();) {
								key = (PdfName)it.next();

								st = (PRStream)PdfReader.getPdfObject(efdict.getAsIndirectObject(key));
								attachedFilename = filedesc.getAsString(key).toString();
								if (log.isDebugEnabled()) {
									log.debug("[checkXAdESAttachments] Encontrado adjunto: " + attachedFilename);
								}

								// comprobamos si el adjunto es un fichero firmado
								contentBytes = PdfReader.getStreamBytes(st);
								// The factory returns a verifier for content it recognises as
								// signed and null otherwise.
								verifyFormatter = EVerifyFormatterFactory.getFormatter(contentBytes);

								if (verifyFormatter != null) {

									if (log.isDebugEnabled()) {
										log.debug("[checkXAdESAttachments] Adjunto firmado: " + attachedFilename);
									}

									if (signedAttachments == null) {
										signedAttachments = new ArrayList<EVerify>();
									}
									signedAttachments.add(verifyFormatter);
									hasAttachmentsProceced = true;
								}
								else {
									if (log.isDebugEnabled()) {
										log.debug("[checkXAdESAttachments] El adjunto: " + attachedFilename + " no se encuentra firmado.");
									}
								}
								verifyFormatter = null;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			log.errorWithTrace("[checkXAdESAttachments] Error al comprobar los adjuntos del pdf", e);
		}

		return hasAttachmentsProceced;
	}

	@Override
	public void partialVerify(String data) throws ESignFormatterException {
		throw new ESignFormatterException("Metodo no implementado para este tipo");
	}

	@Override
	public void partialVerify(byte[] data) throws ESignFormatterException {
		throw new ESignFormatterException("Metodo no implementado para este tipo");
	}

	/**
	 * Devuelve el contenido del fichero firmado
	 */
	@Override
	public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
		// usa decodeSignedFiletoBytes().
		byte[] signedData = decodeSignedFiletoBytes();
		// No content type is given to the data source.
		ByteArrayDataSource source = new ByteArrayDataSource(signedData, null);
		return new DataHandlerTempFile(source);
	}

	/**
	 * Devuelve un SignatureID con valores no informados, el objetivo final construir un SignatureID para reflejar en BBDD las firmas invalidas.
	 *
	 * @param signatureDictionary PdfDictionary
	 * @return SignatureID
	 */
	private static SignatureID buildFailedSignatureID(PdfDictionary signatureDictionary) {
		// Placeholder for a field whose /Contents did not parse. The subfilter sets the format as
		// in applyProfile's non-CAdES branch, and /M and /Name are kept when present. An exception
		// is logged and the partly filled object is returned.
		SignatureID failedSignature = null;

		Date signingDate = null;
		PdfObject type = null;
		try {
			failedSignature = new SignatureID();

			if ((type = signatureDictionary.get(PdfName.SUBFILTER)) != null && type.toString().replaceAll("/", "").equals(PDF_SIGNATURE_SUBFILTER_PKCS7_DETACHED)) {
				// Establecemos el formato y profile en funcion del tipo, como no llega a verificar por completo podemos dar por hecho que es un BASIC
				failedSignature.setSignatureFormat("PADES");
				failedSignature.setAdvancedProfile("PADES_BASIC");
				failedSignature.setIsAdvancedSignature(true);
				failedSignature.setIsTimeStamp(false);
			}
			else if (type != null && type.toString().replaceAll("/", "").equals(PDF_SIGNATURE_SUBFILTER_PKCS7_SHA1)) {
				failedSignature.setSignatureFormat("PADES");
				failedSignature.setAdvancedProfile("PADES_BASIC_SHA1");
				failedSignature.setIsAdvancedSignature(true);
				failedSignature.setIsTimeStamp(false);
			}
			else {
				failedSignature.setSignatureFormat("PDF");
				failedSignature.setAdvancedProfile("");
				failedSignature.setIsAdvancedSignature(false);
				failedSignature.setIsTimeStamp(false);
			}

			//	Establecemos como propiedades no informadas los valores :
			// 			-Integridad : no integra
			//		 	-Confianza : desconocida
			//		 	-Resfinal : Error
			// 			-La signature se deja vacia
			failedSignature.setIntegridad(0);
			failedSignature.setConfianza(2);
			failedSignature.setResfinal(0);

			PdfString id = null;
			if ((id = (PdfString)signatureDictionary.get(PdfName.M)) != null) { // comprobamos la fecha de firma
				signingDate = PdfDate.decode(id.toString()).getTime();
				failedSignature.setSigningTime(signingDate);
			}

			// recuperamos el nombre del firmante
			PdfString signerStr;
			if ((signerStr = (PdfString)signatureDictionary.get(PdfName.NAME)) != null) {
				failedSignature.setUserName(signerStr.toString());
			}

			///// campos no informados ////////
			//Rellenamos el resto de campos del failedSignature con el valor null.
			failedSignature.setUserOrganization(null);
			failedSignature.setUserDepartment(null);
			failedSignature.setClaimedRoles(null);
			failedSignature.setUserTitle(null);
			failedSignature.setAuthorityCertification("");
			failedSignature.setCommitmentTypeIndications(null);
			failedSignature.setSignatureTimestamp(null);
			failedSignature.setSignature("");
			// Valido 2 makes applySubformatImpl reject this entry.
			failedSignature.setValido(2);
			// Rellenamos tb en este caso con campos null
			failedSignature.setRevocado(2);
			failedSignature.setRevocationMethod(null);

		}
		catch (Exception e) {
			log.errorWithTrace("Error en la construccion del objeto SignatureID para el caso de fallo de una firma PDF", e);
		}

		return failedSignature;
	}

	@Override
	public byte[] applySubformat(String format, String baseProfileID, String outProfile, String inProfile, byte[] bytecertificate, String filePathSignature, String filePathCertificate,
			boolean externalFile, X509Certificate signingCrt, Collection revValues, Collection caValues, int position, String mimeType) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Copia parte del contenido del objeto XMP recuperado del diccionario, al objeto SignatureID
	 *
	 * @param xmpSchema CryptoSignerXMPSchema
	 * @param sigID SignatureID
	 */
	private static void copyXmpMetadata(CryptoSignerXMPSchema xmpSchema, SignatureID sigID) {

		// Overwrites name, signing time, NIF and title with the XMP values. The new signing time
		// also becomes the next field's fallback verification date. Null arguments are ignored.
		if (xmpSchema != null && sigID != null) {
			sigID.setUserName(xmpSchema.getNameSigner());
			sigID.setSigningTime(xmpSchema.getSigningTime());
			sigID.setNIF(xmpSchema.getSignerNif());
			sigID.setUserTitle(xmpSchema.getSignerTitle());
		}
	}

	/**
	 * Follows the first widget's normal appearance through /Resources /XObject, then /FRM, then
	 * /n2, to the image XObjects, and extracts one image as PNG. It returns null when the widget
	 * has no appearance with an XObject resource. Once that outer resource exists, an info object
	 * is returned with position data even if no image is found.
	 */
	public static SignatureAppearanceInfo buildSignatureAppearanceInfo(AcroFields.Item item, float[] pos) {
		SignatureAppearanceInfo signatureAppearanceInfo = null;

		try {
			PdfDictionary widget = null;
			PdfDictionary ap = null;
			PdfObject appDetail = null;
			PdfDictionary dm = null;
			PdfDictionary imgInfo = null;

			// recuperamos el widget
			widget = item.getWidget(0);
			if (widget != null) {
				// recuperamos el appereance content de la firma
				if ((ap = widget.getAsDict(PdfName.AP)) != null) {

					if ((appDetail = ap.getDirectObject(PdfName.N)) != null) {

						dm = ((PdfDictionary)appDetail).getAsDict(PdfName.RESOURCES);

						// recuperamos la imagen de la firma si existe.
						if (dm != null && (imgInfo = dm.getAsDict(PdfName.XOBJECT)) != null) {

							// si existe appereance construimos el SignatureAppereanceInfo
							signatureAppearanceInfo = new SignatureAppearanceInfo();
							// Establecemos la info de pos del pdf.
							if (pos != null) {
								// getFieldPositions values are read as page, then lower-left x and
								// y, then upper-right x and y; only the first five numbers are
								// used.
								signatureAppearanceInfo.setPage((int)pos[0]);
								signatureAppearanceInfo.setMinX(pos[1]);
								signatureAppearanceInfo.setMinY(pos[2]);
								signatureAppearanceInfo.setMaxX(pos[3]);
								signatureAppearanceInfo.setMaxY(pos[4]);
							}

							PdfDictionary handDrawnSignatureFound = null;
							PdfDictionary imgInfoUserSat = null;
							PdfObject obsig = null;
							if ((handDrawnSignatureFound = (PdfDictionary)imgInfo.getDirectObject(PdfName.FRM)) != null) {

								if ((dm = handDrawnSignatureFound.getAsDict(PdfName.RESOURCES)) != null && (imgInfoUserSat = dm.getAsDict(PdfName.XOBJECT)) != null) {

									if ((obsig = imgInfoUserSat.getDirectObject(PdfName.N2)) != null) {

										if (obsig.isStream()) {
											PdfDictionary signatureDictionary = (PdfDictionary)obsig;
											dm = signatureDictionary.getAsDict(PdfName.RESOURCES);
											if (dm != null) {
												imgInfoUserSat = dm.getAsDict(PdfName.XOBJECT);

												if (imgInfoUserSat != null) {
													// si hay varias imagenes nos quedamos con la primera que tenga mascara (SMask), si no con la primera.
													Set keySet = imgInfoUserSat.getKeys();
													Iterator key = keySet.iterator();
													PRStream image = null;
													// Among several images the first with an /SMask
													// wins, and otherwise the first key is used. A
													// single image is taken directly.
													if (keySet.size() > 1) {

														boolean maskFound = false;
														while (key.hasNext()) {
															image = (PRStream)imgInfoUserSat.getAsStream((PdfName)key.next());
															if (image.getDirectObject(PdfName.SMASK) != null) {
																maskFound = true;
																break;
															}
														}
														Iterator firstKey;
														if (!maskFound && (firstKey = keySet.iterator()).hasNext()) {
															image = (PRStream)imgInfoUserSat.getAsStream((PdfName)firstKey.next());
														}
													}
													else if (key.hasNext()) {
														image = (PRStream)imgInfoUserSat.getAsStream((PdfName)key.next());
													}

													if (image != null) {
														// complete datas of the signature appearance
														byte[] signatureData = PDFToolbox.getImageBytesFromPDfStream(image, "png");
														if (signatureData != null) {
															signatureAppearanceInfo.setHandWrittenSignatureImage(signatureData, "png");
														}
														else {
															log.error("Error al recuperar firma manuscrita");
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
		catch (Exception e) {
			log.errorWithTrace("Error recuperando firma manuscrita desde appereance", e);
		}

		return signatureAppearanceInfo;
	}

	/**
	 * Construye un cache de firmantes XMP basado en el PieceInfo del PDF. Clave: numero la firma, Valor: el correspondiente CryptoSignerXMPSchema
	 * @param reader
	 * @return cada instancia contiene el numero de firma donde fue obtenido
	 */
	private static Map<Integer, CryptoSignerXMPSchema> buildSignerXmpMap(PdfReader reader) {
		// Keys are the XMP signature numbers. Schemas without a number are skipped, and a later
		// schema with the same number replaces the earlier one. It returns null when PieceInfo has
		// no matching XMP or an error occurs.
		Map<Integer, CryptoSignerXMPSchema> map = null;
		try {
			
			ArrayList<XmpSchema> schemas = PDFToolbox.getPieceInfoDictionaryMetadata(reader, PDFFormatter.CRYPTO_XMP_PDF_NAME, new CryptoSignerXMPSchema());
			if (schemas != null && !schemas.isEmpty()) {
				map = new HashMap<Integer, CryptoSignerXMPSchema>();
				CryptoSignerXMPSchema xmpSignerSchema = null;
				for (XmpSchema schema : schemas) {
					xmpSignerSchema = (CryptoSignerXMPSchema)schema;
					Integer signatureNumber = xmpSignerSchema.getSignatureNumber();
					if (signatureNumber != null) {
						map.put(signatureNumber, xmpSignerSchema);
					}
				}
			}
		}
		catch (Exception e) {
			log.errorWithTrace("Error al construir cache de firmantes XMP", e);
		}
		return map;
	}

	/**
	 * Looks for the signature dictionary entry named after customMetaData. Inside it, keys
	 * starting with "encryptedMetaData" fill the metadata list and keys starting with
	 * "encryptedBiometricData" fill the biometric list. Any key in that entry sets the encrypted
	 * flag. iter is reused for the inner keys, so the outer scan ends once they are exhausted.
	 * Errors are logged and the object is returned as far as filled.
	 */
	private PdfCustomMetaData readCustomMetadata(PdfDictionary dictionary, PdfCustomMetaData customMetaData, boolean rawValues) {
		PdfCustomMetaData customMetaDataModel = null;
		try {
			customMetaDataModel = customMetaData;
			if (customMetaDataModel != null) {
				Set keys = dictionary.getKeys();

				Iterator iter = keys.iterator();
				PdfName key = null;
				PdfDictionary value = null;
				while (iter.hasNext()) {
					key = (PdfName)iter.next();
					if ((value = dictionary.getAsDict(key)) != null) { // para la key cogemos su value y lo pasamos a un objeto Dictionary
						// comprobamos si contiene el nombre por defecto del metadata
						if (customMetaData.getCustomDiccionaryEntryName() != null && !customMetaData.getCustomDiccionaryEntryName().isEmpty() && key.equals(new PdfName(customMetaData.getCustomDiccionaryEntryName()))) {
							List<byte[]> customMetadataList = new ArrayList<byte[]>();
							List<byte[]> sampleDataList = new ArrayList<byte[]>();
							keys = null;
							iter = null;
							key = null;
							iter = value.getKeys().iterator();

							String str = null;
							PdfString stri = null;
							while (iter.hasNext()) {
								key = (PdfName)iter.next();
								str = PdfName.decodeName(key.toString());
								stri = value.getAsString(key);

								if (str.startsWith("encryptedMetaData")) {

									customMetadataList.add(getCustomMetadataBytes(stri, rawValues));
								}
								else if (str.startsWith("encryptedBiometricData")) {
									sampleDataList.add(getCustomMetadataBytes(stri, rawValues));
								}

								customMetaDataModel.setIsEncrypted(true);
							}

							customMetaDataModel.setMetaData(customMetadataList);
							customMetaDataModel.setBiometricData(sampleDataList);
						}
					}
				}
			}

		}
		catch (Exception e) {
			log.errorWithTrace("Error al recuperar custom metadata", e);
		}

		return customMetaDataModel;
	}

	/**
	 * Raw mode returns the string's original bytes. Otherwise they are parsed and re-encoded as
	 * ASN.1. Because customData is assigned first, a parse failure still returns the original
	 * bytes.
	 */
	private static byte[] getCustomMetadataBytes(PdfString ps, boolean rawvalues) {
		byte[] customData = null;
		ASN1Primitive asn1Object = null;
		try {

			customData = ps.getOriginalBytes();

			if (!rawvalues) {
				asn1Object = ASN1Primitive.fromByteArray(ps.getOriginalBytes());
				customData = asn1Object.getEncoded();
			}
		}
		catch (Exception e) {
			log.error("Error to recover the PdfString contents", e);
		}

		return customData;
	}
	
	/**
	 * Holds no resources to release; cleanup happens in finalize.
	 */
	@Override
	public void free() {
		
	}
	

	// Variantes de los métodos verify() con un parámetro adicional con los certificados a usar en la validación
	
	@Override
	public void verify(String dataPath, X509Certificate[] caCertificates) throws ESignFormatterException {

		// Each of these overloads stores the caller's CA certificates in certs, takes the first as
		// cert, and then verifies as the overload without them does.
		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(dataPath);
	}
	
	@Override
	public void verify(byte[] documentBytes, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(documentBytes);
	}

	@Override
	public void verify(byte[] documentBytes, byte[] periodicData, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(documentBytes, periodicData);
	}

	@Override
	public void verify(byte[] documentBytes, byte[] periodicData, String providerName, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(documentBytes, periodicData, providerName);
	}

	@Override
	public void verify(String dataPath, byte[] periodicData, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(dataPath, periodicData);
	}

	@Override
	public void verify(String dataPath, String digestPath, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(dataPath, digestPath);
	}

	@Override
	public void verify(InputStream documentInputStream, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(documentInputStream);
	}

	@Override
	public void verify(InputStream documentInputStream, InputStream periodicInputStream, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(documentInputStream, periodicInputStream);
	}

	@Override
	public void verify(String documentPath, InputStream periodicInputStream, X509Certificate[] caCertificates) throws ESignFormatterException {

		this.certs = caCertificates;

		if(certs != null && certs.length > 0) {
			this.cert = certs[0];
		}

		verify(documentPath, periodicInputStream);
	}
}
