package com.valnomex.esigna.crypto.sign;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.CounterSignatureFilter;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.security.provider.CustomProviderFactory;
import com.valnomex.esigna.crypto.signature.PDF.PdfSignatureParameters;
import com.valnomex.esigna.crypto.xml.sign.object.Data;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.valnomex.esigna.util.SignatureResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class SignUtil {

	private static final LogToolbox logger = LogToolbox.createLogInstance(SignUtil.class.getName());

	/**
	 * Propiedades de firma
	 */
	public static String DEFAULT_CRYPTO_PROPERTIES_FILE = "crypto";
	/**
	 * These fields are public and not final; reassigning one changes the property keys or defaults
	 * for every later call in the same JVM.
	 */
	public static String CRYPTO_PROPERTIES_SIGNENGINE = "signengine";
	public static String CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX = "valnomex";
	public static String CRYPTO_PROPERTIES_SIGNENGINE_AFIRMA = "afirma";
	public static String CRYPTO_PROPERTIES_TSPAUTHORITY = "timestampauthority";
	public static String CRYPTO_PROPERTIES_TSPAUTHORITY_ANT = "TSP_Authority";
	public static String CRYPTO_PROPERTIES_SIGNATURE_FORMAT = "signatureformat";
	public static String CRYPTO_PROPERTIES_SIGNATURE_SUBFORMAT = "signaturesubformat";

	/**
	 * Opciones de firma envelope.
	 */
	public static String DEFAULT_ENVELOPED_XPATH = "//void[@property='signatures']/string";
	/**
	 * The enveloped literals are repeated in signXadesEnvelopedValnomex, which does not read these
	 * fields.
	 */
	public static String DEFAULT_ENVELOPED_BXPATH = "signature";
	/**
	 * Fallback format in signUnattendedDispatch and counterSignDispatch when neither the caller
	 * nor the crypto properties give one.
	 */
	public static String DEFAULT_SIGNATURE_FORMAT = "XADES_FS";
	/**
	 * Fallback subformat; also used when a caller gives a format but a blank subformat.
	 */
	public static String DEFAULT_SIGNATURE_SUBFORMAT = "ES-XL";
	/**
	 * Properties file read by the short signEnveloped overloads for the xpath, bxpath, namespace,
	 * envid and enaddsignatureid keys.
	 */
	public static String DEFAULT_ENVELOPED_PROPERTIES_NAME = "enveloped";

	public SignUtil() {
	}

	/****************************************************************
	 * signUnattended con retorno SignatureResponse y transmisión DataHandler
	 ****************************************************************/

	/**
	 * signUnattended Firma el documento datahandler pasado como parámetro utilizando el certificado y la clave privada pasados como parametros. Por
	 * defecto el formato de firma sera el indicado en las propiedades de firma o XADES_FS (ES-XL).
	 *
	 * @param dataHandler
	 *            Documento a firmar
	 * @param signingCertificate
	 *            Contiene el objeto del certificado de firma.
	 * @param keystore
	 *            Contiene el keystore de firma.
	 * @param password
	 *            Contienda la password correspondiente al keystore para realizar la firma.
	 * @param claimedRoles
	 *            Roles del firmante.
	 * @param appearanceInfo
	 *            Apariencia visual de la firma.
	 * @param pdfSignatureParameters
	 *            Parametros adicionales de firma PDF.
	 * @param mimeType
	 *            Contiene el mimetype del datahandler firmado.
	 * @return Devuelve un objeto SignatureResponse, encapsula objeto DataHandler de la firma si todo ha ido bien, o excepción en otro caso.
	 */
	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType)
					throws ESignFormatterException {

		// No SCEA id and no explicit format: format and subformat come from the crypto properties
		// or the defaults.
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, appearanceInfo, pdfSignatureParameters,
				mimeType, null, null, null);
	}

	/**
	 * Same as the DataHandler overload, reading the document from a file through FileDataSource.
	 */
	public SignatureResponse signUnattended(File file,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType)
					throws ESignFormatterException {
		try {
			return signUnattendedDispatch(new DataHandler(new FileDataSource(
					file)), signingCertificate, keystore, password, claimedRoles,
					appearanceInfo, pdfSignatureParameters, mimeType, null,
					null, null);
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Returns only the signed DataHandler. A null response, as the CMS formats give, makes
	 * getSignedData throw NullPointerException, which the generic catch rethrows as
	 * ESignFormatterException.
	 */
	public DataHandler signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType)
					throws ESignFormatterException {
		try {
			return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
					password, null, appearanceInfo, pdfSignatureParameters,
					mimeType, null, null, null).getSignedData();
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * File variant of the overload above, without roles.
	 */
	public DataHandler signUnattended(File file,
			X509Certificate signingCertificate, byte[] keystore,
			String password, SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType)
					throws ESignFormatterException {
		try {
			return signUnattendedDispatch(new DataHandler(new FileDataSource(
					file)), signingCertificate, keystore, password, null,
					appearanceInfo, pdfSignatureParameters, mimeType, null,
					null, null).getSignedData();
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Without appearance info, PAdES signatures made through this overload have the visible
	 * appearance disabled.
	 */
	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType)
					throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, null, null, mimeType, null, null, null);
	}

	/**
	 * Adds the SCEA id, which only the ESIGNA_XML_SIGN_STAX formats use.
	 */
	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType,
			String sceaSignatureDataId) throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, null, null, mimeType,
				sceaSignatureDataId, null, null);
	}

	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType,
			String sceaSignatureDataId) throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, appearanceInfo, pdfSignatureParameters,
				mimeType, sceaSignatureDataId, null, null);
	}

	/**
	 * Counter-signs with the format from the crypto properties; see counterSignDispatch.
	 */
	public SignatureResponse counterSignUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType,
			CounterSignatureFilter counterSignatureFilter)
					throws ESignFormatterException {
		return counterSignDispatch(dataHandler, signingCertificate, keystore, password,
				claimedRoles, mimeType, counterSignatureFilter);
	}

	/**
	 * File variant with roles and no appearance or PDF parameters.
	 */
	public SignatureResponse signUnattended(File file,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType)
					throws ESignFormatterException {
		try {
			return signUnattendedDispatch(new DataHandler(new FileDataSource(
					file)), signingCertificate, keystore, password, claimedRoles, null,
					null, mimeType, null, null, null);
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Returns only the signed data; the same null-response rule as the other DataHandler-returning
	 * overloads applies.
	 */
	public DataHandler signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		try {
			return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
					password, null, null, null, mimeType, null, null, null)
							.getSignedData();
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	public DataHandler signUnattended(File file,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		try {
			return signUnattendedDispatch(new DataHandler(new FileDataSource(
					file)), signingCertificate, keystore, password, null, null, null,
					mimeType, null, null, null).getSignedData();
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Explicit format and subformat; a blank format makes both come from the crypto properties.
	 */
	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType,
			String signatureFormat, String signatureSubFormat)
					throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, appearanceInfo, pdfSignatureParameters,
				mimeType, null, signatureFormat, signatureSubFormat);
	}

	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType,
			String signatureFormat, String signatureSubFormat)
					throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, null, null, mimeType,
				null, signatureFormat, signatureSubFormat);
	}

	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType,
			String sceaSignatureDataId, String signatureFormat,
			String signatureSubFormat) throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, null, null, mimeType,
				sceaSignatureDataId, signatureFormat, signatureSubFormat);
	}

	public SignatureResponse signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType,
			String sceaSignatureDataId, String signatureFormat,
			String signatureSubFormat) throws ESignFormatterException {
		return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
				password, claimedRoles, appearanceInfo, pdfSignatureParameters,
				mimeType, sceaSignatureDataId, signatureFormat,
				signatureSubFormat);
	}

	/**
	 * Returns only the signed data for an explicit format; a blank format falls back to the crypto
	 * properties.
	 */
	public DataHandler signUnattended(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType, String signatureFormat,
			String signatureSubFormat) throws ESignFormatterException {
		try {
			return signUnattendedDispatch(dataHandler, signingCertificate, keystore,
					password, null, null, null, mimeType, null, signatureFormat,
					signatureSubFormat).getSignedData();
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Common path of every signUnattended overload: it resolves the certificate, then the format
	 * and subformat, then picks the signing method by format. Failures leave as
	 * ESignFormatterException; any other Exception is wrapped in one.
	 */
	private SignatureResponse signUnattendedDispatch(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfSignatureParameters, String mimeType,
			String sceaSignatureDataId, String signatureFormat,
			String signatureSubFormat) throws ESignFormatterException {
		SignatureResponse signatureResponse = null;
		try {
			// With a null certificate the keystore is required: a null array makes the
			// ByteArrayInputStream constructor throw NullPointerException, which the catch below
			// wraps in ESignFormatterException.
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}

			// A null keystore selects the custom provider repository. Only the PAdES branch
			// receives this value; the other branches fix their own repository.
			String repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";

			// Se prestablece primeramente el formato y subformato de firma si
			// el usuario no los ha proporcionado como parámetro
			if (signatureFormat != null && !signatureFormat.isEmpty()) {
				if (signatureSubFormat == null || signatureSubFormat.isEmpty())
					signatureSubFormat = DEFAULT_SIGNATURE_SUBFORMAT;
			} else {
				// Se lee de las propiedades de firma
				signatureFormat = PropertiesManager.getProperty(
						DEFAULT_CRYPTO_PROPERTIES_FILE,
						CRYPTO_PROPERTIES_SIGNATURE_FORMAT);
				signatureSubFormat = PropertiesManager.getProperty(
						DEFAULT_CRYPTO_PROPERTIES_FILE,
						CRYPTO_PROPERTIES_SIGNATURE_SUBFORMAT);

				// An absent or empty property falls back to XADES_FS and ES-XL.
				if (signatureFormat == null || signatureFormat.isEmpty()) {
					signatureFormat = DEFAULT_SIGNATURE_FORMAT;
				}

				if (signatureSubFormat == null || signatureSubFormat.isEmpty()) {
					signatureSubFormat = DEFAULT_SIGNATURE_SUBFORMAT;
				}
			}

			logger.debug("El formato de firma utilizado : " + signatureFormat);
			logger.debug("El subformato de firma utilizado : "
					+ signatureSubFormat);
			// Matching is exact and case-sensitive; "xades" or any unknown name reaches the last
			// branch and is signed as XAdES enveloping.
			if (signatureFormat.equals("XADES_FS")
					|| signatureFormat.equals("XADES")) {
				// Roles and appearance go to the XAdES path; pdfSignatureParameters only reach the
				// PAdES branch.
				signatureResponse = signXadesEnvelopingImpl(dataHandler,
						signingCertificate, keystore, password, claimedRoles,
						appearanceInfo, mimeType);
			} else if (signatureFormat.equals("CMS_FS")
					|| signatureFormat.equals("CMS")) {
				// Formato CMS: no se realiza la firma y la respuesta queda a null
			} else if (signatureFormat.equals("PADES_FS")
					|| signatureFormat.equals("PADES")) {
				signatureResponse = signPadesImpl(dataHandler, repository,
						signingCertificate, keystore, password, appearanceInfo,
						pdfSignatureParameters);
			} else if (signatureFormat.equals("ESIGNA_XML_SIGN_STAX_FS")
					|| signatureFormat.equals("ESIGNA_XML_SIGN_STAX")) {
				// sceaSignatureDataId only reaches this branch; the other branches ignore it.
				signatureResponse = signESignaXMLSignImpl(dataHandler,
						signingCertificate, keystore, password, claimedRoles,
						appearanceInfo, mimeType, sceaSignatureDataId);
			} else {
				signatureResponse = signXadesEnvelopingImpl(dataHandler,
						signingCertificate, keystore, password, claimedRoles,
						appearanceInfo, mimeType);
			}

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return signatureResponse;
	}

	/**
	 * The format and subformat come only from the crypto properties; callers cannot choose them.
	 * Only ESIGNA_XML_SIGN_STAX_FS, ESIGNA_XML_SIGN_STAX or ESIGNA_XML_SIGN_FS leads to
	 * counterSignESignaXMLSignImpl.
	 */
	private SignatureResponse counterSignDispatch(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType,
			CounterSignatureFilter counterSignatureFilter)
					throws ESignFormatterException {
		SignatureResponse counterSignatureResponse = null;
		try {
			// As in signUnattendedDispatch, a null certificate requires a non-null keystore.
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}

			String signFormat = null;
			String signSubFormat = null;

			// Se lee de las propiedades de firma
			signFormat = PropertiesManager.getProperty(
					DEFAULT_CRYPTO_PROPERTIES_FILE,
					CRYPTO_PROPERTIES_SIGNATURE_FORMAT);
			signSubFormat = PropertiesManager.getProperty(
					DEFAULT_CRYPTO_PROPERTIES_FILE,
					CRYPTO_PROPERTIES_SIGNATURE_SUBFORMAT);

			// Absent or empty properties fall back to XADES_FS and ES-XL, the same defaults as for
			// signing.
			if (signFormat == null || signFormat.isEmpty()) {
				signFormat = DEFAULT_SIGNATURE_FORMAT;
			}

			if (signSubFormat == null || signSubFormat.isEmpty()) {
				signSubFormat = DEFAULT_SIGNATURE_SUBFORMAT;
			}

			logger.debug(
					"El formato de contrafirma utilizado : " + signFormat);
			logger.debug("El subformato de contrafirma utilizado : "
					+ signSubFormat);
			if (signFormat.equals("XADES_FS") || signFormat.equals("XADES")) {
				throw new UnsupportedOperationException("Not yet implemented");
			} else if (signFormat.equals("CMS_FS")
					|| signFormat.equals("CMS")) {
				throw new UnsupportedOperationException("Not yet implemented");
			} else if (signFormat.equals("PADES_FS")
					|| signFormat.equals("PADES")) {
				throw new UnsupportedOperationException("Not yet implemented");
			} else if (signFormat.equals("ESIGNA_XML_SIGN_STAX_FS")
					|| signFormat.equals("ESIGNA_XML_SIGN_STAX")
					|| signFormat.equals("ESIGNA_XML_SIGN_FS")) {
				counterSignatureResponse = counterSignESignaXMLSignImpl(
						dataHandler, signingCertificate, keystore, password,
						claimedRoles, mimeType, counterSignatureFilter);
			} else {
				throw new UnsupportedOperationException("Not yet implemented");
			}

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(
					"Error al realizar firma desantendida automatica", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("Error al realizar ", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return counterSignatureResponse;
	}

	/**
	 * signXADESEnveloping. Firma el documento anexo utilizando el par de claves almacenado en un fichero de tipo PKCS#12, y el certificado de firma.
	 *
	 * @param file
	 *            Documento a firmar.
	 * @param signingCertificate
	 *            Contiene el certificado de firma.
	 * @param keystore
	 *            Contiene el keystore que avala al certificado.
	 * @param password
	 *            Contiene el password para recuperar el par de claves de firma del PKCS#12.
	 * @param claimedRoles
	 *            Roles del firmante.
	 * @param mimeType
	 *            Contiene el mimeType correspondiente al documento recibido.
	 * @return Devuelve un objeto SignatureResponse con el objeto datahandler correpondiente al fichero firmado. En otro caso devuelve una excepcion.
	 */
	public SignatureResponse signXadesEnveloping(File file,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType)
					throws ESignFormatterException {
		// Goes straight to signXadesEnvelopingImpl, so the configured signature format is not
		// consulted; only the configured engine decides.
		try {
			return signXadesEnvelopingImpl(new DataHandler(
					new FileDataSource(file)), signingCertificate, keystore, password,
					claimedRoles, null, mimeType);
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	public SignatureResponse signXadesEnveloping(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles, String mimeType)
					throws ESignFormatterException {
		try {
			return signXadesEnvelopingImpl(dataHandler, signingCertificate, keystore,
					password, claimedRoles, null, mimeType);
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * The cast requires the signed data to be a DataHandlerTempFile; any other type raises
	 * ClassCastException, rethrown as ESignFormatterException.
	 */
	public DataHandler signXadesEnveloping(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		try {
			SignatureResponse resp = signXadesEnvelopingImpl(dataHandler,
					signingCertificate, keystore, password, null, null, mimeType);
			return (DataHandlerTempFile) resp.getSignedData();
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Same cast rule as the overload above, for a file read through FileDataSource.
	 */
	public DataHandlerTempFile signXadesEnveloping(File contentFilePath,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		try {
			SignatureResponse resp = signXadesEnvelopingImpl(new DataHandler(
					new FileDataSource(contentFilePath)), signingCertificate, keystore,
					password, null, null, mimeType);
			return (DataHandlerTempFile) resp.getSignedData();
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	private SignatureResponse signXadesEnvelopingImpl(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo, String mimeType)
					throws ESignFormatterException {
		SignatureResponse signatureResponse = null;
		try {
			logger.debug("[SignUtil] [signXadesEnveloping] - Iniciando "
					+ "firma enveloping");

			if (getSignEngine().equals(CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX)) {
				// metodo valnomex
				logger.debug("[SignUtil] [signXadesEnveloping] Iniciando firma "
						+ "enveloping con valnomex");
				signatureResponse = signXadesEnvelopingValnomex(dataHandler,
						signingCertificate, keystore, password, claimedRoles,
						appearanceInfo, mimeType);
			} else {
				// metodo con @firma
				logger.debug(
						"[SignUtil] [signXadesEnveloping] Iniciando firma "
								+ "enveloping con @firma");
				signatureResponse = new SignatureResponse();
				DataHandler signedData = SignUtilAfirma
						.signXadesEnvelopingAFirma(dataHandler,
								signingCertificate, keystore, password);
				signatureResponse.setSignedData(signedData);
			}

			if (signatureResponse != null)
				logger.debug("[SignUtil] [signXadesEnveloping] - Firma "
						+ "realizada correctamente");
			else
				logger.debug("[SignUtil] [signXadesEnveloping] - La firma "
						+ "no se ha realizado correctamente");
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnveloping] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return signatureResponse;
	}

	/**
	 * Builds a XADES_FS enveloping signature from a PKCS#12 keystore; the response is filled from
	 * the engine by buildSignatureResponse after signing.
	 */
	private static SignatureResponse signXadesEnvelopingValnomex(
			DataHandler dataHandler, X509Certificate signingCertificate,
			byte[] keystore, String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo, String mimeType)
					throws ESignFormatterException {
		SignatureResponse response = null;
		ESign signEngine = null;
		// The signing time is taken at entry, before the keystore is loaded and the signature is
		// made, and passed unchanged to the engine.
		Date signingTime = new Date();
		String repository = "PKCS12";
		DataHandler signDH = null;
		try {
			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */

			signEngine = new ESign();
			signEngine.setTipoFirma("XADES_FS");

			// Timestamping is skipped only when noApply_TSP_Authority is exactly "true"; "TRUE" or
			// " true" still timestamp, unlike verifycrl, which is trimmed and compared ignoring
			// case.
			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");

			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signXadesEnvelopingValnomex] XADES_FS_ENVELOPING - No se aplica la TSP_Authority");
			} else {
				// isTimeStampingRequired is queried after setTimestampAutomatic, and the subformat
				// follows its answer: ES without a timestamp, ES-XL with one. When timestamping is
				// skipped no subformat is set and the engine keeps its own.
				signEngine.setTimestampAutomatic();
				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signXadesEnvelopingValnomex] XADES_FS_ENVELOPING SUBFORMAT: DEFAULT");
					signEngine.setSignatureSubformat("ES");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnvelopingValnomex] XADES_FS_ENVELOPING SUBFORMAT: SUB_ES_XL");
				}
			}
			signEngine.setRep(repository);

			// Establecemos el certificado de firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			// The certificate is set on the public field; buildSignatureResponse reads it back
			// from there to fill the signer name, NIF and CIF.
			signEngine.signingCertificate = signingCertificate;

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler.getInputStream(), null,
					mimeType, null, null, false);

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						password);
			} else {
				signEngine.setKeystore(password);
			}

			// Establecemos los roles para el atributo de firma.
			if (claimedRoles != null) {
				signEngine.setSignatureRoleClaimedRoles(claimedRoles);
			}

			// Establecemos la apariencia de firma visual
			if (appearanceInfo != null) {
				// The rectangle is set whenever appearance info is given, even with no image;
				// without a page the engine gets -1.
				signEngine.setRectanglef(appearanceInfo.getMinX(),
						appearanceInfo.getMinY(), appearanceInfo.getMaxX(),
						appearanceInfo.getMaxY());
				if (appearanceInfo.getHandWrittenSignatureImage() != null) {
					// A Base64 image arrives as bytes and becomes a String with the platform
					// default charset; raw image bytes are encoded with Conversions.bytesToBase64.
					// Either way the engine receives Base64 text.
					if (appearanceInfo.isBase64EncodedImage()) {
						signEngine
								.setSignatureImage(new String(appearanceInfo
										.getHandWrittenSignatureImage()));
					} else {
						signEngine.setSignatureImage(Conversions
								.bytesToBase64(appearanceInfo
										.getHandWrittenSignatureImage()));
					}
				}

				if (appearanceInfo.getPage() != null) {
					signEngine.setPageNumber(appearanceInfo.getPage());
				} else {
					signEngine.setPageNumber(-1);
				}
			}

			/*
			 * Realizamos la firma
			 */
			signDH = signEngine.signDH(password);

			response = buildSignatureResponse(signEngine, signDH);
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnvelopingValnomex] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable e) {
			logger.errorWithTrace("[SignUtil] [signXadesEnvelopingValnomex] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return response;
	}

	/*************************************************************************************************
	 * FORMATO DE FIRMA CADES_FS
	 *************************************************************************************************
	 */

	/**
	 * signCAdESXL. Firma el fichero pasado como argumento con el certificado de subscripcion, mediante el formato de firma CMS y el repositorio del
	 * certificado de subscripcion en un KeyStore PKCS#12
	 *
	 * @param file
	 *            Fichero a firmar.
	 * @param signingCertificate
	 *            Objeto que contiene el certificado de subscripcion con el que se firmara el fichero.
	 * @param keystore
	 *            Contiene al repositorio del certificado de firma.
	 * @param password
	 *            Contiene la password del repositorio para recuperar el alias del certificado de firma.
	 * @param mimeType
	 *            Contiene el mimetype correspondiente el fichero a firmar.
	 * @return Devuelve un objeto de tipo DataHandler con el fichero resultado de la operacion de firma, en caso de error devuelva una excepcion.
	 */
	public static DataHandler signCAdESXL(File file,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		// Signs a file as CMS from a PKCS#12 keystore and returns only the signed DataHandler,
		// without hash, signer or timestamp data. The subformat follows the same timestamp rule as
		// XAdES enveloping.
		ESign signEngine = null;
		Date signingTime = new Date();
		String repository = "PKCS12";
		DataHandler signDH = null;

		try {
			// Se crea el objeto de firma
			signEngine = new ESign();
			signEngine.setTipoFirma("CMS");
			String notApply_TimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");

			if (notApply_TimestampAuthority != null
					&& notApply_TimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signCAdESXL] CADES_FS - No se aplica la TSP_Authority");
			} else {

				signEngine.setTimestampAutomatic();
				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signCAdESXL] CADES_FS SUBFORMAT: DEFAULT");
					signEngine.setSignatureSubformat("ES");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnvelopingValnomex] XADES_FS_ENVELOPING SUBFORMAT: SUB_ES_XL");
				}

			}
			signEngine.setRep(repository);

			// Se realiza la obtencion del certificado de subscripcion para la
			// firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			// Establecemos el dataHandler a firmar.
			signEngine.addSignDataObject(new DataHandler(
					new FileDataSource(file)), mimeType);

			// Se establece la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						password);
			} else {
				signEngine.setKeystore(password);
			}

			// Realizamos la firma
			signDH = signEngine.signDH(password);
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signCAdESXL] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable e) {
			logger.errorWithTrace("[SignUtil] [signCAdESXL] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return signDH;

	}

	/**
	 * SignUtil.checkUpgradeSignatureProfileToLongTerm. Actualiza la firma que contiene el fichero pasado como argumento a un perfil estandar de larga
	 * duracion, de BES o EPES a XL.
	 *
	 * @param filePath
	 *            Almacena la ruta donde reside el fichero a actualizar a larga duracion.
	 * @param tsaUrl
	 *            Indica la URL del servicio de sellado de Tiempo con el que se va a actualizar la firma.
	 * @param tsaUsername
	 *            Indica el usuario con el que se va a autenticar el cliente del servicio de tiempo si el servidor lo necesita.
	 * @param tlsCertPath
	 *            Indica la ruta del certificado de autenticacion SSL con el que se va a autenticar el cliente si el servidor lo solicita.
	 * @param tsaPassword
	 *            Indica la password con la que se va a autenticar el cliente si el servicio lo solicita.
	 * @param tsaHashAlgorithm
	 *            Indica el algoritmo de hash con el que se va a realizar la operacion de sellado.
	 * @param tsaPolicy
	 *            Indica la politica de sellado con el que se debe actualizar la firma.
	 * @param revocationOption
	 *            Especifica la forma de obtener los datos de revocacion a partir del certificado: DEFAULT OCSP CRL CRLANDOCSP. Por defecto el valor sera DEFAULT.
	 * @param outPath
	 *            Ruta donde se va a guardar el resultado de la operacion de upgrade de la firma a larga duracion.
	 * @param verify
	 *            True para realizar una verificacion del fichero de salida.
	 * @return Codigo de resultado, ver checkUpgradeSignatureProfileImpl.
	 */
	public static int checkUpgradeSignatureProfileToLongTerm(
			String filePath, String tsaUrl, String tsaUsername,
			String tlsCertPath, String tsaPassword, String tsaHashAlgorithm,
			String tsaPolicy, String revocationOption, String outPath,
			boolean verify) {
		// Always asks for the "longterm" profile with the pkistamp method off; the return value
		// follows the codes of checkUpgradeSignatureProfileImpl.
		return checkUpgradeSignatureProfileImpl(filePath,
				"longterm", tsaUrl, tsaUsername,
				tlsCertPath, tsaPassword, tsaHashAlgorithm, tsaPolicy, false,
				revocationOption, outPath, verify);
	}

	/**
	 *
	 * @param filePath
	 *            Almacena la ruta donde reside el fichero a actualizar a larga duracion.
	 * @param profileType
	 *            Indica el tipo de perfil: timestamp o longterm.
	 * @param tsaUrl
	 *            Indica la URL del servicio de sellado de Tiempo con el que se va a actualizar la firma.
	 * @param tsaUsername
	 *            Indica el usuario con el que se va a autenticar el cliente del servicio de tiempo si el servidor lo necesita.
	 * @param tlsCertPath
	 *            Indica la ruta del certificado de autenticacion SSL con el que se va a autenticar el cliente si el servidor lo solicita.
	 * @param tsaPassword
	 *            Indica la password con la que se va a autenticar el cliente si el servicio lo solicita.
	 * @param tsaHashAlgorithm
	 *            Indica el algoritmo de hash con el que se va a realizar la operacion de sellado.
	 * @param tsaPolicy
	 *            Indica la politica de sellado con el que se debe actualizar la firma.
	 * @param usePkistampMethod
	 *            True si se desea utilizar el pkistamp para realizar el sellado de tiempo.
	 * @param revocationOption
	 *            Especifica la forma de obtener los datos de revocacion a partir del certificado: DEFAULT OCSP CRL CRLANDOCSP. Por defecto el valor sera DEFAULT.
	 * @param outPath
	 *            Indica la ruta donde se desea guardar el fichero resultado del upgrade de la firma.
	 * @param verify
	 *            Indica si se desea realizar una verificacion del fichero resultado.
	 * @return 0 Si la operacion de actualizacion ha sido realizada correctamente. 1 Si la firma ya contiene un perfil XL. 2 Si la firma no tiene perfil
	 *         BES ni EPES y no es XL. 3 Si la verificacion falla y se aplica un perfil T. 4 Si la verificacion falla y el fichero posee un perfil XL. 5 Si la
	 *         verificacion falla y el fichero posee un perfil T. 6 Si la verificacion falla con otro perfil. 7 Si el fichero no esta firmado. 8 Si el fichero
	 *         a realizar el upgrade no es XAdES. 9 Si al comprobar el resultado la verificacion falla. 10 Si al comprobar el resultado el perfil no es el
	 *         esperado. 11 Si el fichero verificado no es XAdES. 12 Si el fichero verificado no esta firmado. Un valor negativo con el codigo de la
	 *         ESignFormatterException, o -1 ante cualquier otro error.
	 */
	protected static int checkUpgradeSignatureProfileImpl(String filePath,
			String profileType, String tsaUrl, String tsaUsername,
			String tlsCertPath, String tsaPassword, String tsaHashAlgorithm,
			String tsaPolicy, boolean usePkistampMethod,
			String revocationOption, String outPath, boolean verify) {
		EVerify verifyFormatter = null;
		EVerify verifyResFormatter = null;
		// -1 is returned for unexpected failures before any code is set and for a XAdES file with
		// no signatures.
		int error = -1;
		List allSignatures = null;
		byte[] tlsCert = null;
		SignatureID sigId = null;
		File tlsCertF = null;

		try {
			// Verificamos la firma del fichero.
			verifyFormatter = EVerifyFormatterFactory
					.getFormatter(filePath);

			if (verifyFormatter != null) {

				// A null revocation option becomes "DEFAULT"; any other value is passed to the
				// verifier as given.
				if (revocationOption == null)
					revocationOption = "DEFAULT";

				// The revocation method is set before verify, so it governs how the revocation
				// data used by applySubformat was obtained.
				verifyFormatter.setRevocationMethod(revocationOption);

				// The signature list and each SignatureID's results, profile, certificate and
				// revocation data are read from this formatter after this verify call on the same
				// path.
				verifyFormatter.verify(filePath);

				// A missing TLS certificate file is only logged; the upgrade goes on with tlsCert
				// null. An existing file is read whole into memory.
				if (tlsCertPath != null) {
					tlsCertF = new File(tlsCertPath);
					if (tlsCertF.exists()) {
						tlsCert = Conversions.getBytesFromFile(tlsCertF);
					} else {
						logger.error(
								"[checkUpgradeSignature] La ruta del certificado "
										+ "de autenticacion tls no existe :"
										+ tlsCertPath);
					}
				}

				// Computed once from the input file's signature type and used both as the target
				// of every upgrade and as the expected profile when outPath is verified. Example:
				// "XADES" with "longterm" gives "ES-XL".
				String signatureSubFormat = getAdvancedProfile(
						verifyFormatter.getTipoFirma(), profileType);

				if (verifyFormatter.getTipoFirma()
						.equals("XADES")) {

					allSignatures = verifyFormatter.getAllSignatures();

					// error is reassigned on every pass, so with several signatures the returned
					// code is the one set for the last signature in the list. An empty list leaves
					// it at -1, and the result check below is then skipped.
					for (int i = 0; i < allSignatures.size(); i++) {
						sigId = (SignatureID) allSignatures.get(i);

						int res = sigId.getResfinal();
						int signRes = sigId.getCheckCertResult();

						// Signatures with a final result of 1, or a certificate check result of 17
						// or 5, skip this block and go to the profile checks below. Any other
						// result is handled here as a failed verification, as the result codes 3
						// to 6 describe.
						if (!((res == 1) || (signRes == 17) || (signRes == 5))) {

							logger.debug(
									"[checkUpgradeSignature] El resultado de la "
											+ "verificacion es : " + res);
							// A signature with no advanced profile, or with ES or ES-EPES, is
							// treated as upgradeable; any other non-null profile is reported as 4
							// for ES-XL, 5 for ES-T and 6 otherwise.
							if (sigId.getAdvancedProfile() != null
									&& !sigId.getAdvancedProfile().equals("ES")
									&& !sigId.getAdvancedProfile().equals("ES-EPES")) {
								logger.debug(
										"[checkUpgradeSignature] El perfil no se puede "
												+ "actualizar, el perfil actual es : "
												+ sigId.getAdvancedProfile());

								if (sigId.getAdvancedProfile().equals(
										"ES-XL")) {
									error = 4;
								} else if (sigId.getAdvancedProfile().equals(
										"ES-T")) {
									error = 5;
								} else {
									error = 6;
								}

							} else {
								// A failed signature whose profile is null, ES or ES-EPES gets
								// ES-T applied rather than the target subformat, and the run
								// reports 3.
								verifyFormatter.applySubformat("ES-T",
										tsaUrl, tsaUsername, tsaPassword,
										tlsCert, tsaHashAlgorithm, tsaPolicy,
										usePkistampMethod,
										sigId.getCertificate(), sigId
												.getCertResponse()
												.certificateChainAsList(), sigId
												.getCertResponse()
												.revocationValuesAsList(), i,
										outPath);
								error = 3;

							}
						} else if (sigId.getAdvancedProfile() != null
								&& !sigId.getAdvancedProfile().equals("ES")
								&& !sigId.getAdvancedProfile().equals("ES-EPES")) {
							if (sigId.getAdvancedProfile().equals(
									"ES-XL")) {
								logger.error("[checkUpgradeSignature] El fichero "
										+ "ya contiene un perfil XL");
								error = 1;
							} else {

								logger.error("[checkUpgradeSignature] El fichero "
										+ "no contiene un perfil BES ni EPES y "
										+ "no es XL, no se puede realizar un "
										+ "upgrade. El perfil encontrado es : "
										+ sigId.getAdvancedProfile());
								error = 2;
							}

						} else {

							// The index passed counts from the end of the list: with 3 signatures,
							// i = 0 passes 2 and i = 2 passes 0. The result is written to outPath,
							// and the code for this signature becomes 0.
							verifyFormatter.applySubformat(signatureSubFormat,
									tsaUrl, tsaUsername, tsaPassword, tlsCert,
									tsaHashAlgorithm, tsaPolicy,
									usePkistampMethod, sigId.getCertificate(),
									sigId.getCertResponse()
											.certificateChainAsList(),
									sigId.getCertResponse()
											.revocationValuesAsList(),
									allSignatures.size() - 1 - i, outPath);
							error = 0;
						}

					}

				} else {
					// Only a XADES input is upgraded; any other type returns 8 without calling
					// applySubformat.
					logger.error("[checkUpgradeSignature] el tipo de firma "
							+ "no es XAdES : " + verifyFormatter.getTipoFirma());
					error = 8;
				}

				// The written file is verified again only when verify is set and the upgrade loop
				// ended with 0; any other code is returned as it stands.
				if (verify && error == 0) {
					verifyResFormatter = EVerifyFormatterFactory
							.getFormatter(outPath);
					// A null getTipoFirma result throws NullPointerException here, and the
					// Throwable catch below then returns -1.
					if (verifyResFormatter != null
							&& (verifyResFormatter.getTipoFirma()
									.equals("XADES") || verifyResFormatter
									.getTipoFirma()
									.equals("XMLDSIG"))) {

						verifyResFormatter.verify(outPath);

						allSignatures = verifyResFormatter.getAllSignatures();
						// As in the upgrade loop, each signature overwrites error, so the last
						// signature in outPath decides between 0, 9 and 10.
						for (int i = 0; i < allSignatures.size(); i++) {
							sigId = (SignatureID) allSignatures.get(i);

							int res = sigId.getResfinal();
							int signRes = sigId.getCheckCertResult();

							// Here only a final result of 1, or a certificate check result of 15,
							// leads to the profile comparison; everything else yields 9.
							if ((res == 1) || (signRes == 15)) {
								// The profile must match the target from getAdvancedProfile
								// exactly; for a longterm XAdES upgrade that is "ES-XL".
								if ((sigId.getAdvancedProfile() != null && sigId
										.getAdvancedProfile().equals(
												signatureSubFormat))) {
									error = 0;
								} else {

									logger.error("[checkUpgradeSignature] Error "
											+ "durante la verificacion, "
											+ "perfil esperado : "
											+ signatureSubFormat
											+ " el perfil encontrado : "
											+ sigId.getAdvancedProfile());
									error = 10;
								}
							} else {
								error = 9;
							}

						}

					} else {
						if (verifyResFormatter == null
								|| (verifyResFormatter.getTipoFirma() != null
								&& verifyResFormatter.getTipoFirma().equals(
										"XADES")
								&& verifyResFormatter.getTipoFirma().equals(
										"XMLDSIG"))) {
							logger.error("[checkUpgradeSignature] Error fichero "
									+ "no esta firmado");
							error = 12;
						} else {
							logger.error("[checkUpgradeSignature] Error fichero "
									+ "verificado no es XAdES");
							error = 11;
						}

					}
				}

			} else {
				// A null formatter from the factory is taken as an unsigned input and returns 7.
				logger.error("[checkUpgradeSignature] Error el fichero "
						+ "a realizar el upgrade no esta firmado");
				error = 7;
			}

		} catch (ESignFormatterException esfe) {
			// ESignFormatterException codes are returned negated, so an initial code of 12 comes
			// back as -12.
			error = -esfe.getInitialCode();
			logger.errorWithTrace(
					"[ESignFormatterException] Error al actualizar "
							+ "el perfil de firma : ",
					esfe);
		} catch (Throwable t) {
			// Any other Throwable, for example one raised while re-verifying outPath, returns -1
			// whatever code the loops had set.
			error = -1;
			logger.errorWithTrace(
					"[checkUpgradeSignature] Error general al actualizar "
							+ "el perfil de firma",
					t);
		}

		return error;
	}

	/**
	 * Obtiene el perfil avanzado de firma correspondiente al formato de firma y al tipo de perfil indicados. Por defecto devuelve ES-XL.
	 *
	 * @param signatureFormat
	 *            Formato de firma.
	 * @param profileType
	 *            Tipo de perfil: longterm o timestamp.
	 * @return Perfil avanzado de firma.
	 */
	public static String getAdvancedProfile(String signatureFormat,
			String profileType) {
		// ES-XL is the result for null or empty arguments, for an unknown profileType and for an
		// unknown format. Examples: ("PDF", "timestamp") gives "PADES_LTV", ("CMS", "longterm")
		// gives "ES-X2L", ("XADES", "other") gives "ES-XL".
		String profile = "ES-XL";

		try {
			if (signatureFormat != null && signatureFormat.length() != 0
					&& profileType != null && profileType.length() != 0) {
				// Comparisons are exact and case-sensitive: "LongTerm" or "xades" fall through to
				// the ES-XL result.
				if (profileType.equals("longterm")) {
					// Se debe devolver el formato XL dependiendo del tipo de
					// firma.
					if (signatureFormat.equals("XADES")) {
						profile = "ES-XL";
					} else if (signatureFormat
							.equals("PADES")
							|| signatureFormat.equals("PDF")) {
						profile = "PADES_LTV";
					} else if (signatureFormat.equals("CMS")
							|| signatureFormat
									.equals("PKCS7")) {
						profile = "ES-X2L";
					}

				} else if (profileType
						.equals("timestamp")) {
					// Se debe devolver el formato T dependiendo del tipo de
					// firma.
					if (signatureFormat.equals("XADES")) {
						profile = "ES-T";
					} else if (signatureFormat
							.equals("PADES")
							|| signatureFormat.equals("PDF")) {
						// PAdES and PDF map to PADES_LTV for both profile types.
						profile = "PADES_LTV";
					} else if (signatureFormat.equals("CMS")
							|| signatureFormat
									.equals("PKCS7")) {
						profile = "ES-T";
					}
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("[getAdvancedProfile] "
					+ "Error al obtener el perfil avanzado de firma", e);
		}

		return profile;
	}

	/**
	 * Construye un objeto {@link SignatureResponse} a partir de un objeto {@link ESign} y el objeto {@link DataHandler} con el documento firmado.
	 *
	 * @param signEngine
	 *            Motor de firma.
	 * @param signDH
	 *            {@link DataHandler} con el documento firmado.
	 * @return Objeto {@link SignatureResponse}.
	 * @throws ESignFormatterException
	 *             En caso de que ocurra un error.
	 */
	public static SignatureResponse buildSignatureResponse(ESign signEngine,
			DataHandler signDH) throws ESignFormatterException {
		// Every caller in this class invokes this after signDH; hash, subformat, timestamp token
		// and timestamp date are read back from the engine, not from signDH.
		SignatureResponse signatureResponse = new SignatureResponse();
		signatureResponse.setSignedData(signDH); // Se establece el DataHandler.

		// Se establece el hash de la firma.
		signatureResponse.setSignatureHash(signEngine.getSignatureHash());

		signatureResponse.setSignatureFormat(signEngine.getTipoFirma());
		signatureResponse.setSignatureSubFormat(signEngine
				.getSignatureSubformat());
		signatureResponse.setSigningTime(signEngine.getSigningTime());
		signatureResponse
				.setSignatureCertificate(signEngine.signingCertificate);

		// The signer name, NIF and CIF come from the certificate stored on the engine, so that
		// field must be set before this call.
		ClientCertificate signingCertificate = new ClientCertificate(
				signEngine.signingCertificate);

		signatureResponse
				.setSignerName(signingCertificate.getSubscriberPhisicalPersonName());
		signatureResponse.setSignerNif(signingCertificate.getNIF());
		signatureResponse.setSignerCif(signingCertificate.getCIF());
		signatureResponse.setSignatureTimeStampToken(signEngine
				.getSignatureTimeStampToken());
		signatureResponse.setSignatureTimeStampDate(signEngine
				.getSignatureTimeStampDate());
		return signatureResponse;
	}

	/*************************************************************************************************
	 * FORMATO DE FIRMA PKCS7 / CMS
	 *************************************************************************************************
	 */

	/**
	 * signPKCS7. Prepara los atributos necesario para realizar la firma en formato pkcs7#.
	 *
	 * @param dataHandler
	 *            Documento a firmar.
	 * @param signingCertificate
	 *            Contiene el certificado de firma.
	 * @param keystore
	 *            Contiene el p12 con el repositorio del par de claves Pública/Privada para la firma.
	 * @param password
	 *            Contiene el password de acceso a la clave privada de firma.
	 * @param applyTimestampToken
	 *            Si es True se aplica el sellado de tiempo.
	 * @param mimeType
	 *            Mimetype del documento a firmar.
	 * @return Devuelve un objeto SignatureResponse con con el objeto DataHandler del fichero firmado mas un resumen del resultado de la firma.
	 * @throws ESignFormatterException
	 */
	public static SignatureResponse signPKCS7(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, boolean applyTimestampToken, String mimeType)
					throws ESignFormatterException {
		// The certificate is included in the signature by default.
		return signPKCS7(dataHandler, signingCertificate, keystore, password,
				applyTimestampToken, true, mimeType);
	}

	/**
	 * Signs as PKCS7 from a PKCS#12 keystore only: a null keystore fails in setKeystore even when
	 * a certificate is given. Unlike signCAdES, no subformat is set.
	 */
	public static SignatureResponse signPKCS7(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, boolean applyTimestampToken,
			boolean addCertificateToSignature, String mimeType)
					throws ESignFormatterException {
		ESign signEngine = null;
		SignatureResponse signatureResponse = null;
		DataHandler signDH = null;
		try {
			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */
			signEngine = new ESign();
			signEngine.setTipoFirma("PKCS7");

			// Si applyTimestampToken es True aplicamos el sellado de tiempo.
			if (applyTimestampToken) {
				String noApplyTimestampAuthority = PropertiesManager
						.getProperty("server", "noApply_TSP_Authority");
				if (noApplyTimestampAuthority != null
						&& noApplyTimestampAuthority.equals("true")) {
					logger.debug(
							"PKCS7 - No se aplica la TSP_Authority");
				} else {
					signEngine.setTimestampAutomatic();
				}
			}

			// Establecemos el certificado de firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			signEngine.setAddCertificateToSignature(addCertificateToSignature);

			signEngine.setRep("PKCS12");

			signEngine.setKeystore(new ByteArrayInputStream(keystore), password);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler, mimeType);

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(new Date());

			// Procedemos a la firma del mismo.
			signDH = signEngine.signDH(password); // firma del documento

			signatureResponse = buildSignatureResponse(signEngine, signDH);
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(
					"Error durante el proceso de firma pkcs7#", esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(
					"Error durante el proceso de firma pkcs7#", e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(
					"Error durante el proceso de firma pkcs7#", t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * signCAdES. Firma el datahandler pasado como argumento con el certificado de subscripcion, mediante el formato de firma CMS y el repositorio del
	 * certificado de subscripcion en un KeyStore PKCS#12.
	 *
	 * @param dataHandler
	 *            Datahandler que contiene el anexo a firmar.
	 * @param signingCertificate
	 *            Objeto que contiene el certificado de subscripcion con el que se firmara el datahandler.
	 * @param keystore
	 *            Contiene al repositorio del certificado de firma.
	 * @param password
	 *            Contiene la password del repositorio de firma.
	 * @param applyTimestampToken
	 *            Si es True se aplica el sellado de tiempo.
	 * @param mimeType
	 *            Mimetype del documento a firmar.
	 * @return Devuelve un objeto de tipo SignatureResponse con el fichero resultado de la operacion de firma, en caso de error devuelva una excepcion.
	 */
	public static SignatureResponse signCAdES(DataHandler dataHandler,
			X509Certificate signingCertificate, byte[] keystore,
			String password, boolean applyTimestampToken, String mimeType)
					throws ESignFormatterException {
		// CMS counterpart of signPKCS7 with a mandatory keystore. With a timestamp the subformat
		// is ES or ES-XL by isTimeStampingRequired; without one it stays at the engine default.
		DataHandler signDH = null;
		ESign signEngine = null;
		SignatureResponse signatureResponse = null;

		try {
			// Se crea el objeto de firma
			signEngine = new ESign();
			signEngine.setTipoFirma("CMS");

			// Si applyTimestampToken es True aplicamos el sellado de tiempo.
			if (applyTimestampToken) {
				String noApplyTimestampAuthority = PropertiesManager
						.getProperty("server", "noApply_TSP_Authority");

				if (noApplyTimestampAuthority != null
						&& noApplyTimestampAuthority.equals("true")) {
					logger.debug(
							"PKCS7 - No se aplica la TSP_Authority");
				} else {
					signEngine.setTimestampAutomatic();
					if (!signEngine.isTimeStampingRequired()) {
						logger.debug(
								"[SignUtil] [signCAdESXL] CADES_FS SUBFORMAT: DEFAULT");
						signEngine.setSignatureSubformat("ES");
					} else {
						signEngine.setSignatureSubformat("ES-XL");
						logger.debug(
								"[SignUtil] [signXadesEnvelopingValnomex] XADES_FS_ENVELOPING SUBFORMAT: SUB_ES_XL");
					}
				}
			}

			// Se realiza la obtencion del certificado de subscripcion para la
			// firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			// Establecemos el mecanimo para obtener el certificado
			signEngine.setRep("PKCS12");
			signEngine.setKeystore(new ByteArrayInputStream(keystore), password);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler, mimeType);

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(new Date());

			// Procedemos a la firma del mismo.
			signDH = signEngine.signDH(password);
			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace("[SignUtil] [signCAdESXL] "
					+ "Error durante el proceso de firma", e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace("[SignUtil] [signCAdESXL] "
					+ "Error durante el proceso de firma", t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;

	}

	/*************************************************************************************************
	 * FORMATO DE FIRMA XADES_ENVELOPING
	 *************************************************************************************************
	 */

	/**
	 * updateXadesSignatureToXL. Actualiza la firma contenida en el flujo pasado como argumento a un perfil XAdES-XL.
	 *
	 * @param certStream
	 *            contiene el InputStream con la firma a actualizar.
	 * @return Devuelve un objeto de tipo DataHandler con el fichero resultado de la operacion de firma, en caso de error devuelva una excepcion.
	 */
	public DataHandler updateXadesSignatureToXL(InputStream certStream)
			throws ESignFormatterException {
		DataHandlerTempFile signedData = null;
		try {
			// Only the @firma engine can upgrade; with valnomex configured, which is also the
			// default, the call always ends in ESignFormatterException.
			if (getSignEngine()
					.equals(CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX)) {
				throw new UnsupportedOperationException(
						"Operacion de upgrade no disponible para el motor "
								+ "de firma "
								+ CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX);
			} else {
				// certStream is handed on as it is and not closed here.
				signedData = SignUtilAfirma
						.updateXadesSignatureToXL(certStream);
			}
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return signedData;
	}

	/**
	 * signXadesEnveloped. Firma el fichero pasado como argumento mediante el formato de firma XADES enveloped, con el motor de firma configurado.
	 *
	 * @param contentFile
	 *            Fichero a firmar.
	 * @param outputFile
	 *            Fichero donde queda el resultado de la firma.
	 * @param signingCertificate
	 *            Certificado de firma.
	 * @param keystore
	 *            Contiene al repositorio del certificado de firma.
	 * @param password
	 *            Contiene la password del repositorio.
	 * @param mimeType
	 *            Mimetype del fichero a firmar.
	 * @return Devuelve un objeto DataHandler con el fichero firmado, en caso de error devuelve una excepcion.
	 */
	public DataHandler signXadesEnveloped(File contentFile, File outputFile,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		// With valnomex the fixed placement of signXadesEnvelopedValnomex is used; with @firma the
		// result must be a DataHandlerTempFile, or the cast fails and is rethrown as
		// ESignFormatterException. A null result is logged, not thrown.
		DataHandlerTempFile signedData = null;
		try {
			logger.debug("[SignUtil] [signXadesEnveloped] - Iniciando "
					+ "firma enveloped");

			if (getSignEngine().equals(CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX)) {
				logger.debug("[SignUtil] [signXadesEnveloping] Iniciando firma "
						+ "enveloping con Valnomex");
				signedData = signXadesEnvelopedValnomex(contentFile,
						outputFile, signingCertificate, keystore, password,
						mimeType);
			} else {
				logger.debug("[SignUtil] [signXadesEnveloping] Iniciando firma "
						+ "enveloping con @firma");
				signedData = SignUtilAfirma
						.signXadesEnvelopedAFirma(contentFile, outputFile,
								signingCertificate, keystore, password);
			}

			if (signedData != null)
				logger.debug("[SignUtil] [signXadesEnveloped] - Firma "
						+ "realizada correctamente");
			else
				logger.debug("[SignUtil] [signXadesEnveloped] - La firma "
						+ "no se ha realizado correctamente");
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return signedData;
	}

	/**
	 * signXadesEnveloped. Firma el documento datahandler pasado como argumento con el certificado de subscripcion, mediante el formato de firma
	 * XADES enveloped y el repositorio del certificado de subscripcion en un KeyStore PKCS#12 o en un proveedor personalizado.
	 *
	 * @param dataHandler
	 *            {@link DataHandler} que contiene el anexo a firmar.
	 * @param signingCertificate
	 *            Objeto que contiene el certificado de subscripcion con el que se firmara el datahandler.
	 * @param keystore
	 *            Contiene al repositorio del certificado de firma.
	 * @param password
	 *            Contiene la password del repositorio para recuperar el alias del certificado de firma.
	 * @param xpath
	 *            Es el xpath en el que se colocara la firma envelope.
	 * @param bxpath
	 *            Corresponde al xpath donde se colocara la firma en el documento destino.
	 * @param namespaceXPathBxpath
	 *            Indica el namespace correspondiente al bxpath cuando se utiliza un xml.
	 * @param envelopeId
	 *            Indica el nombre de la etiqueta xml del fichero a firmar donde se colocara la firma.
	 * @return Devuelve un objeto de tipo SignatureResponse en caso correcto con el fichero resultado de la operacion de firma, en caso de error devuelve una
	 *         excepcion.
	 */
	public SignatureResponse signXadesEnveloped(
			DataHandler dataHandler, X509Certificate signingCertificate,
			byte[] keystore, String password, String xpath, String bxpath,
			String namespaceXPathBxpath, String envelopeId)
					throws ESignFormatterException {
		// Se inicializan los objetos a utilizar.
		ESign signEngine = null;
		// Builds a XAdES enveloped signature placed by xpath and bxpath. A null keystore switches
		// to the custom provider described by customproviderdata in the crypto properties.
		String repository = null;
		DataHandler signDH = null;
		String verifyCrlValue = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.
		SignatureResponse signatureResponse = null;
		String custProvPassword = null;

		try {
			logger.debug("[SignUtil] [signXadesEnveloped] Iniciando firma "
					+ "XAdES enveloped");

			repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			// verifycrl turns the CRL check off only when it reads "false" after trimming, in any
			// case; any other value, or none, keeps the check on.
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */
			signEngine = new ESign();
			signEngine.setTipoFirma("XADES");

			// Establecemos los datos del enveloped
			signEngine.setEnveloped(xpath, bxpath, namespaceXPathBxpath,
					envelopeId);
			signEngine.setEnvelopedEmbedded(false);

			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");

			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signXadesEnveloped] - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();
				// Unlike the enveloping path, no subformat is forced when no timestamp is
				// required; the engine keeps its own.
				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: DEFAULT");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: SUB_ES_XL");

				}
			}

			if (repository.equals("PKCS12")) {
				// With PKCS#12 the same password opens the keystore and signs.
				custProvPassword = password;

				// Se establecen los datos del repositorio PKCS12
				// Establecemos el certificado de firma
				if (signingCertificate == null) { // Sino se ha proporcionado el
					// certificado de firma se obtiene
					// directamente desde el p12
					signingCertificate = ClientCertificate.generateCertificate(
							new ByteArrayInputStream(keystore), password);
				}
				signEngine.signingCertificate = signingCertificate;
			} else if (repository
					.equals("REPOSITORY_CUSTOM_PROVIDER")) {
				// Obtenemos los datos del custom provider
				String customProviderDataString = null;
				customProviderDataString = PropertiesManager.getProperty(
						"crypto", "customproviderdata");
				HashMap customProviderData = null;
				customProviderData = CustomProviderFactory
						.toMap(customProviderDataString);

				// Desencriptamos el pin del subscritor
				if (password != null) {
					custProvPassword = password;
				} else {
					custProvPassword = eSignaEncryption.decryptString(
							(String) customProviderData.get("pin"));
				}

				signEngine.setCustomProviderData(customProviderData);
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler, "application/xml");

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(new Date());

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						custProvPassword);
			} else {
				signEngine.setKeystore(custProvPassword);
			}

			// Realizamos la firma
			signDH = signEngine.signDH(custProvPassword);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * Adds a commitment type with a single URI and a production place built from city and country
	 * to the enveloped signature; both are set after the keystore and before signing.
	 */
	public SignatureResponse signXadesEnveloped(
			DataHandler dataHandler, X509Certificate signingCertificate,
			byte[] keystore, String password, String xpath, String bxpath,
			String namespaceXPathBxpath, String envelopeId,
			String commitmentTypeURI, String city, String countryName)
					throws ESignFormatterException {
		// Se inicializan los objetos a utilizar.
		ESign signEngine = null;
		String repository = "PKCS12";
		DataHandler signDH = null;
		String verifyCrlValue = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.
		SignatureResponse signatureResponse = null;
		String custProvPassword = null;

		try {
			logger.debug("[SignUtil] [signXadesEnveloped] Iniciando firma "
					+ "XAdES enveloped");

			repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */
			signEngine = new ESign();
			signEngine.setTipoFirma("XADES");

			// Establecemos los datos del enveloped
			signEngine.setEnveloped(xpath, bxpath, namespaceXPathBxpath,
					envelopeId);
			signEngine.setEnvelopedEmbedded(false);

			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signXadesEnveloped] - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();

				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: DEFAULT");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: SUB_ES_XL");

				}
			}

			if (repository.equals("PKCS12")) {
				custProvPassword = password;

				// Se establecen los datos del repositorio PKCS12
				// Establecemos el certificado de firma
				if (signingCertificate == null) { // Sino se ha proporcionado el
					// certificado de firma se obtiene
					// directamente desde el p12
					signingCertificate = ClientCertificate.generateCertificate(
							new ByteArrayInputStream(keystore), password);
				}
				signEngine.signingCertificate = signingCertificate;
			} else if (repository
					.equals("REPOSITORY_CUSTOM_PROVIDER")) {
				// Obtenemos los datos del custom provider
				String customProviderDataString = null;
				customProviderDataString = PropertiesManager.getProperty(
						"crypto", "customproviderdata");
				HashMap customProviderData = null;
				customProviderData = CustomProviderFactory
						.toMap(customProviderDataString);

				// Desencriptamos el pin del subscritor
				if (password != null) {
					custProvPassword = password;
				} else {
					custProvPassword = eSignaEncryption.decryptString(
							(String) customProviderData.get("pin"));
				}
				signEngine.setCustomProviderData(customProviderData);
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler, "application/xml");

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(new Date());

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						custProvPassword);
			} else {
				signEngine.setKeystore(custProvPassword);
			}

			signEngine.addCommitmentInfo(new String[] { commitmentTypeURI },
					6, signEngine.getXadesVersion());

			signEngine.addSignatureProductionPlace(city, null, null,
					countryName);

			// Realizamos la firma
			signDH = signEngine.signDH(custProvPassword);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * As the overload above, plus signature and digest algorithms, and dataProvider, which when
	 * non-null replaces the customproviderdata property.
	 */
	public SignatureResponse signXadesEnveloped(
			DataHandler dataHandler, X509Certificate signingCertificate,
			byte[] keystore, String password, String xpath, String bxpath,
			String namespaceXPathBxpath, String envelopeId,
			String commitmentTypeURI, String city, String countryName,
			String signatureDigestAlgorithm, String digestAlgorithm,
			String dataProvider) throws ESignFormatterException {
		// Se inicializan los objetos a utilizar.
		ESign signEngine = null;
		String repository = "PKCS12";
		DataHandler signDH = null;
		String verifyCrlValue = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.
		SignatureResponse signatureResponse = null;
		String custProvPassword = null;

		try {
			logger.debug("[SignUtil] [signXadesEnveloped] Iniciando firma "
					+ "XAdES enveloped");

			repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */
			signEngine = new ESign();
			signEngine.setTipoFirma("XADES");

			// Establecemos los datos del enveloped
			signEngine.setEnveloped(xpath, bxpath, namespaceXPathBxpath,
					envelopeId);
			signEngine.setEnvelopedEmbedded(false);

			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signXadesEnveloped] - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();

				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: DEFAULT");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: SUB_ES_XL");

				}
			}

			if (repository.equals("PKCS12")) {
				custProvPassword = password;

				// Se establecen los datos del repositorio PKCS12
				// Establecemos el certificado de firma
				if (signingCertificate == null) { // Sino se ha proporcionado el
					// certificado de firma se obtiene
					// directamente desde el p12
					signingCertificate = ClientCertificate.generateCertificate(
							new ByteArrayInputStream(keystore), password);
				}
				signEngine.signingCertificate = signingCertificate;
			} else if (repository
					.equals("REPOSITORY_CUSTOM_PROVIDER")) {
				String customProviderDataString = null;
				// Obtenemos los datos del custom provider
				if (dataProvider == null) {

					logger.debug(
							"Aplicando custom provider por defecto en crypto.properties");
					customProviderDataString = PropertiesManager.getProperty(
							"crypto", "customproviderdata");

				} else {

					// Used only when the keystore is null; a PKCS#12 signature ignores it.
					customProviderDataString = dataProvider;
				}

				HashMap customProviderData = null;
				customProviderData = CustomProviderFactory
						.toMap(customProviderDataString);

				// Desencriptamos el pin del subscritor
				if (password != null) {
					custProvPassword = password;
				} else {
					custProvPassword = eSignaEncryption.decryptString(
							(String) customProviderData.get("pin"));
				}
				signEngine.setCustomProviderData(customProviderData);
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler, "application/xml");

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(new Date());

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						custProvPassword);
			} else {
				signEngine.setKeystore(custProvPassword);
			}

			signEngine.addCommitmentInfo(new String[] { commitmentTypeURI },
					6, signEngine.getXadesVersion());

			signEngine.addSignatureProductionPlace(city, null, null,
					countryName);
			signEngine.setSignatureDigestAlgorithm(signatureDigestAlgorithm);
			signEngine.setMessageDigestAlgorithm(digestAlgorithm);

			// Realizamos la firma
			signDH = signEngine.signDH(custProvPassword);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/*************************************************************************************************
	 * FIRMA ENVELOPADA CMS o XADES_ENVELOPED con info avanzada
	 *************************************************************************************************
	 */
	public static SignatureResponse signEnveloped(DataHandler dataHandler,
			String signatureFormat, String signatureSubFormat,
			X509Certificate signingCertificate, byte[] keystore, String password,
			boolean isAddIssuerSerialCertificate) throws ESignFormatterException {
		// Reads the enveloped placement from the properties file named by
		// DEFAULT_ENVELOPED_PROPERTIES_NAME; every xpath argument is null.
		return signEnveloped(dataHandler, signatureFormat, signatureSubFormat,
				signingCertificate, keystore, password,
				isAddIssuerSerialCertificate, null, null, null, null, null,
				DEFAULT_ENVELOPED_PROPERTIES_NAME);
	}

	public static SignatureResponse signEnveloped(DataHandler dataHandler,
			String signatureFormat, String signatureSubFormat,
			X509Certificate signingCertificate, byte[] keystore, String password,
			boolean isAddIssuerSerialCertificate, String propertiesName)
					throws ESignFormatterException {
		// Same as above, naming the properties file to read.
		return signEnveloped(dataHandler, signatureFormat, signatureSubFormat,
				signingCertificate, keystore, password,
				isAddIssuerSerialCertificate, null, null, null, null, null,
				propertiesName);
	}

	public static SignatureResponse signEnveloped(DataHandler dataHandler,
			String signatureFormat, String signatureSubFormat,
			X509Certificate signingCertificate, byte[] keystore, String password,
			boolean isAddIssuerSerialCertificate, String xpathXadesEnveloped,
			String bxpathXadesEnveloped, String namespaceXadesEnveloped,
			String envelopeIdXadesEnveloped, String enaddsignatureid, String propertiesName)
					throws ESignFormatterException {
		// A non-empty propertiesName overrides the explicit xpath, bxpath, namespace, envelope id
		// and enaddsignatureid arguments; pass null or an empty name to use the arguments.
		return signEnvelopedImpl(dataHandler, signatureFormat,
				signatureSubFormat, signingCertificate, keystore, password,
				isAddIssuerSerialCertificate, xpathXadesEnveloped,
				bxpathXadesEnveloped, namespaceXadesEnveloped,
				envelopeIdXadesEnveloped, enaddsignatureid, propertiesName);
	}

	/**
	 * signEnvelopedImpl. Firma el documento dataHandler pasado como argumento con el certificado de subscripcion, mediante el formato de firma
	 * enveloped y el repositorio del certificado de subscripcion en un KeyStore PKCS#12.
	 *
	 * @param dataHandler
	 *            {@link DataHandler} que contiene el anexo a firmar.
	 * @param signingCertificate
	 *            Objeto que contiene el certificado de subscripcion con el que se firmara el dataHandler.
	 * @param keystore
	 *            Contiene al repositorio del certificado de firma.
	 * @param password
	 *            Contiene la password del repositorio para recuperar el alias del certificado de firma.
	 * @param xpathXadesEnveloped
	 *            Es el xpath en el que se colocara la firma envelope.
	 * @param bxpathXadesEnveloped
	 *            Corresponde al xpath donde se colocara la firma en el documento destino.
	 * @param namespaceXadesEnveloped
	 *            Indica el namespace correspondiente al bxpath cuando se utiliza un xml.
	 * @param envelopeIdXadesEnveloped
	 *            Indica el nombre de la etiqueta xml del fichero a firmar donde se colocara la firma.
	 * @param propertiesName
	 *            Si se indica, los datos del enveloped se leen de este fichero de propiedades.
	 * @return Devuelve un objeto de tipo SignatureResponse con el fichero resultado de la operacion de firma, en caso de error devuelve una excepcion.
	 */
	private static SignatureResponse signEnvelopedImpl(DataHandler dataHandler,
			String signatureFormat, String signatureSubFormat,
			X509Certificate signingCertificate, byte[] keystore,
			String password, boolean isAddIssuerSerialCertificate,
			String xpathXadesEnveloped, String bxpathXadesEnveloped,
			String namespaceXadesEnveloped, String envelopeIdXadesEnveloped,
			String enaddsignatureid, String propertiesName)
					throws ESignFormatterException {
		// Se inicializan los objetos a utilizar.
		ESign signEngine = null;
		String repository = "PKCS12";
		DataHandler signDH = null;
		String verifyCrlValue = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.
		SignatureResponse signatureResponse = null;
		String noApplyTimestampAuthority = null;

		try {
			logger.debug("[SignUtil] [signXadesEnveloped] Iniciando firma "
					+ "XAdES enveloped");

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */
			signEngine = new ESign();

			// Establecemos el tipo de firma; solo se aplica XADES si no hay
			// formato configurado en las propiedades.
			if (signatureFormat == null) {
				String defaultSignatureFormat = PropertiesManager.getProperty(
						DEFAULT_CRYPTO_PROPERTIES_FILE,
						CRYPTO_PROPERTIES_SIGNATURE_FORMAT);
				if (defaultSignatureFormat == null || defaultSignatureFormat.isEmpty())
					signatureFormat = "XADES";
				else
					signatureFormat = defaultSignatureFormat;
			}
			signEngine.setTipoFirma(signatureFormat);

			// Establecemos el subformato de firma; solo se aplica ES-XL si no
			// hay subformato configurado en las propiedades.
			if (signatureSubFormat == null) {
				String defaultSignatureSubFormat = PropertiesManager.getProperty(
						DEFAULT_CRYPTO_PROPERTIES_FILE,
						CRYPTO_PROPERTIES_SIGNATURE_SUBFORMAT);
				if (defaultSignatureSubFormat == null || defaultSignatureSubFormat.isEmpty())
					signatureSubFormat = "ES-XL";
				else
					signatureSubFormat = defaultSignatureSubFormat;
			}
			signEngine.setSignatureSubformat(signatureSubFormat);

			// Si se indica un nombre de propiedades, los datos del enveloped
			// se leen de ese fichero
			if (propertiesName != null && !propertiesName.isEmpty()) {
				xpathXadesEnveloped = PropertiesManager.getProperty(
						propertiesName, "xpath");
				bxpathXadesEnveloped = PropertiesManager.getProperty(
						propertiesName, "bxpath");
				namespaceXadesEnveloped = PropertiesManager.getProperty(
						propertiesName, "namespace");
				enaddsignatureid = PropertiesManager.getProperty(
						propertiesName, "enaddsignatureid");
				
				envelopeIdXadesEnveloped = PropertiesManager.getProperty(
						propertiesName, "envid");
				if (envelopeIdXadesEnveloped == null) {
					envelopeIdXadesEnveloped = "";
				}
			}

			// Establecemos los datos del enveloped
			signEngine.setEnveloped(xpathXadesEnveloped, bxpathXadesEnveloped,
					namespaceXadesEnveloped, envelopeIdXadesEnveloped, enaddsignatureid);
			signEngine.setEnvelopedEmbedded(false);

			// Obtenemos si se debe aplicar la TSP_Authority.
			noApplyTimestampAuthority = PropertiesManager.getProperty("server",
					"noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signXadesEnveloped] - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();
				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: DEFAULT");
				} else {
					// Whenever a timestamp is required this replaces the subformat chosen above,
					// including one passed by the caller.
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnveloped] XADES_ENVELOPED "
									+ "SUBFORMAT: SUB_ES_XL");

				}
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establecen los datos del repositorio PKCS12
			// Establecemos el certificado de firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente
				// desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			// isAddIssuerSerialCertificate is the value that decides whether the certificate is
			// added to the signature.
			signEngine.setAddCertificateToSignature(isAddIssuerSerialCertificate);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(dataHandler, "application/xml");

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(new Date());

			// Establecemos el p12 para subscripcion
			signEngine.setKeystore(new ByteArrayInputStream(keystore), password);

			// Realizamos la firma
			signDH = signEngine.signDH(password);

			signatureResponse = buildSignatureResponse(signEngine, signDH);
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * signXadesEnvelopedValnomex. Firma el documento anexo pasado como argumento con el certificado de subscripcion, mediante el formato de
	 * firma XADES enveloped y el repositorio del certificado de subscripcion en un KeyStore PKCS#12.
	 *
	 * @param contentFile
	 *            File que contiene el fichero de Entrada a firmar.
	 * @param outputFile
	 *            File donde se represanta el lugar donde se desea almacenar el fichero resultado formateado.
	 * @param signingCertificate
	 *            Objeto que contiene el certificado de subscripcion con el que se firmara el anexo.
	 * @param keystore
	 *            Contiene al repositorio del certificado de firma.
	 * @param password
	 *            Contiene la password del repositorio para recuperar el alias del certificado de firma.
	 * @param mimeType
	 *            Indica el mimeType correspondiente al contenido del fichero recibido.
	 * @return Devuelve un objeto de tipo DataHandlerTempFile con el fichero a almacenar resultado de la operacion de firma, en caso de error devuelve una
	 *         excepcion.
	 */
	private static DataHandlerTempFile signXadesEnvelopedValnomex(
			File contentFile, File outputFile,
			X509Certificate signingCertificate, byte[] keystore,
			String password, String mimeType) throws ESignFormatterException {
		// Se inicializan los objetos a utilizar.
		ESign signEngine = null;
		Date signingTime = new Date();
		String repository = "PKCS12";
		DataHandlerTempFile signedData = null;
		String verifyCrlValue = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.

		try {
			logger.debug(
					"[SignUtil] [signXadesEnvelopedValnomex] Iniciando firma enveloped");

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */
			signEngine = new ESign();
			signEngine.setTipoFirma("XADES");
			logger.debug(
					"[SignUtil] [signXadesEnvelopedValnomex] XADES_ENVELOPED TIPO: ES_XADES");
			// Establecemos los datos del enveloped
			signEngine.setEnveloped("//void[@property='signatures']/string", // xpathPrincipal
					"signature", // bxpath
					"", // namespace
					"HashMap1"); // envelopeId
			signEngine.setEnvelopedEmbedded(false);

			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signXadesEnvelopedValnomex]"
								+ " - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();
				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signXadesEnvelopedValnomex] "
									+ "XADES_ENVELOPED SUBFORMAT: DEFAULT");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signXadesEnvelopedValnomex] "
									+ "XADES_ENVELOPED SUBFORMAT: SUB_ES_XL");
				}
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establecen los datos del repositorio PKCS12
			// Establecemos el certificado de firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente
				// desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			// Se establece el fichero a firmar.
			signEngine.addSignDataObject(contentFile, mimeType);

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						password);
			} else {
				signEngine.setKeystore(password);
			}

			// Realizamos la firma
			byte[] signedByteData = signEngine.sign(password);

			// A null result from sign makes the method return null instead of a handler over
			// outputFile.
			if (signedByteData != null) {
				signedData = new DataHandlerTempFile(
						new FileDataSource(outputFile));
			}
		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signedData;
	}

	/*************************************************************************************************
	 * FORMATO DE FIRMA PADES
	 *************************************************************************************************
	 */
	/**
	 * Firma un documento PDF en formato PAdES.
	 */
	public SignatureResponse signPades(DataHandler datahandlerToSign,
			X509Certificate certificate, byte[] keystore, String password)
					throws ESignFormatterException {
		SignatureResponse response = null;
		String repository = null;
		try {
			// A null keystore selects the custom provider repository for the PAdES signature.
			repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";
			response = signPadesImpl(datahandlerToSign, repository,
					certificate, keystore, password, null, null);
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Firma un documento PDF en formato PAdES con apariencia visual y parametros adicionales.
	 */
	public SignatureResponse signPades(DataHandler datahandlerToSign,
			X509Certificate certificate, byte[] keystore, String password,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfParameters)
					throws ESignFormatterException {
		SignatureResponse response = null;
		String repository = null;
		try {
			repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";
			response = signPadesImpl(datahandlerToSign, repository,
					certificate, keystore, password, appearanceInfo,
					pdfParameters);
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Firma un documento PDF en formato PAdES indicando los algoritmos de firma y el proveedor personalizado.
	 */
	public SignatureResponse signPades(DataHandler datahandlerToSign,
			X509Certificate certificate, byte[] keystore, String password,
			SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfParameters,
			String signatureDigestAlgorithm, String digestAlgorithm,
			String dataProvider) throws ESignFormatterException {
		SignatureResponse response = null;
		String repository = null;
		try {
			repository = keystore != null ? "PKCS12"
					: "REPOSITORY_CUSTOM_PROVIDER";
			response = signPadesWithAlgorithms(datahandlerToSign, repository,
					certificate, keystore, password, appearanceInfo,
					pdfParameters, signatureDigestAlgorithm, digestAlgorithm,
					dataProvider);
		} catch (ESignFormatterException e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Firma el documento pasado como argumento, utilizando siempre el formato de firma PADES.
	 *
	 * @param datahandlerToSign
	 *            Es el fichero a firmar.
	 * @param repository
	 *            Tipo de repositorio: PKCS12 o REPOSITORY_CUSTOM_PROVIDER.
	 * @return Devuelve un objeto SignatureResponse con el fichero firmado. En caso de error devuelve una excepcion del tipo ESignFormatterException.
	 */
	private static SignatureResponse signPadesImpl(
			DataHandler datahandlerToSign, String repository,
			X509Certificate signingCertificate, byte[] keystore,
			String password, SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfParameters)
					throws ESignFormatterException {
		// Inicializamos los atributos necesarios para realizar la firma PADES
		ESign signEngine = null;
		// PAdES always uses the signing-certificate-v2 attribute and starts from PADES_CADES_BES,
		// moving to PADES_CADES_BES_LTV only when a timestamp is required.
		Date signingTime = new Date();
		DataHandler signDH = null;
		String verifyCrlValue = null;
		String custProvPassword = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.
		SignatureResponse signatureResponse = null;

		try {
			logger.debug("[SignUtil] [signPades] Iniciando firma pades");

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}
			boolean isSigningCertificateV2 = true;

			signEngine = new ESign();
			signEngine.setTipoFirma("PADES_FS");
			logger.debug("[SignUtil] [signPades] TIPO: ES_PADES");

			if (isSigningCertificateV2) {
				signEngine.setApplyCertificateV2(true);
			}

			signEngine.setSignatureSubformat("PADES_CADES_BES");
			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signPades] - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();

				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signPades] PADES SUBFORMAT: DEFAULT");
				} else {
					signEngine.setSignatureSubformat("PADES_CADES_BES_LTV");
					logger.debug(
							"[SignUtil] [signPades] PADES SUBFORMAT: LTV");
				}
			}

			// Callers in this class pass only "PKCS12" or "REPOSITORY_CUSTOM_PROVIDER", chosen by
			// whether the keystore is null.
			if (repository.equals("PKCS12")) {
				custProvPassword = password;

				// Se establecen los datos del repositorio PKCS12
				// Establecemos el certificado de firma
				if (signingCertificate == null) { // Sino se ha proporcionado el
					// certificado de firma se obtiene
					// directamente desde el p12
					signingCertificate = ClientCertificate.generateCertificate(
							new ByteArrayInputStream(keystore), password);
				}
				signEngine.signingCertificate = signingCertificate;
			} else if (repository
					.equals("REPOSITORY_CUSTOM_PROVIDER")) {
				// Obtenemos los datos del custom provider
				String customProviderDataString = null;
				customProviderDataString = PropertiesManager.getProperty(
						"crypto", "customproviderdata");
				HashMap customProviderData = null;
				customProviderData = CustomProviderFactory
						.toMap(customProviderDataString);

				// Desencriptamos el pin del subscritor
				if (password != null) {
					custProvPassword = password;
				} else {
					custProvPassword = eSignaEncryption.decryptString(
							(String) customProviderData.get("pin"));
				}
				signEngine.setCustomProviderData(customProviderData);
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(datahandlerToSign, "application/pdf");

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						custProvPassword);
			} else {
				signEngine.setKeystore(custProvPassword);
			}

			// With appearance info the rectangle, image, page and rotation come from it; without
			// it the visible appearance is disabled and page -1 is set.
			if (appearanceInfo != null) {
				signEngine
						.setRectanglef(appearanceInfo.getMinX(),
								appearanceInfo.getMinY(),
								appearanceInfo.getMaxX(),
								appearanceInfo.getMaxY());
				if (appearanceInfo.getHandWrittenSignatureImage() != null) {
					if (appearanceInfo.isBase64EncodedImage()) {
						signEngine.setSignatureImage(new String(
								appearanceInfo.getHandWrittenSignatureImage()));
					} else {
						signEngine.setSignatureImage(Conversions
								.bytesToBase64(appearanceInfo
										.getHandWrittenSignatureImage()));
					}
				}
				// Establecemos el page del pdf
				if (appearanceInfo.getPage() != null) {
					signEngine.setPageNumber(appearanceInfo.getPage());
				} else {
					signEngine.setPageNumber(-1);
				}
				// Establecemos el rotate del pdf
				if (appearanceInfo.getSignatureImageRotation() != null) {
					signEngine.setSignatureImageRotation(
							appearanceInfo.getSignatureImageRotation());
				}
			} else {
				signEngine.disableSignatureAppearance();
				// Establecemos el page del pdf
				signEngine.setPageNumber(-1);
			}

			// Establecemos los parametros adicionales de firma, si es que se
			// han recibido
			if (pdfParameters != null) {
				// PDF parameters are applied after the appearance, page and keystore settings and
				// before the attachment limit and destination path.
				signEngine.applyPdfSignatureParameters(pdfParameters);
			}

			// Establecemos la aplicacion del limite de ficheros adjuntos al
			// firmar el PDF
			signEngine.setApplyMaxAttachedFileSign(true);

			// Establecemos la ruta donde se va a generar el pdf al firmar
			signEngine.setSignatureDestinationPath(ESignFormatter
					.getTempFilePath());

			// Realizamos la firma
			signDH = signEngine.signDH(custProvPassword);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * Firma en formato PADES indicando los algoritmos de firma y de resumen, y opcionalmente los datos del proveedor personalizado.
	 */
	private static SignatureResponse signPadesWithAlgorithms(
			DataHandler datahandlerToSign, String repository,
			X509Certificate signingCertificate, byte[] keystore,
			String password, SignatureAppearanceInfo appearanceInfo,
			PdfSignatureParameters pdfParameters,
			String signatureDigestAlgorithm, String digestAlgorithm,
			String dataProvider) throws ESignFormatterException {
		// Inicializamos los atributos necesarios para realizar la firma PADES
		ESign signEngine = null;
		// Same sequence as signPadesImpl; it differs only in dataProvider replacing the
		// customproviderdata property and in the algorithms set just before signing.
		Date signingTime = new Date();
		DataHandler signDH = null;
		String verifyCrlValue = null;
		String custProvPassword = null;
		boolean verifyCrl = true; // Por defecto verificara el CRL de los
		// certificados.
		SignatureResponse signatureResponse = null;

		try {
			logger.debug("[SignUtil] [signPades] Iniciando firma pades");

			verifyCrlValue = PropertiesManager.getProperty("server",
					"verifycrl");
			if (verifyCrlValue != null
					&& verifyCrlValue.trim().equalsIgnoreCase("false")) {
				verifyCrl = false;
			}
			boolean isSigningCertificateV2 = true;

			signEngine = new ESign();
			signEngine.setTipoFirma("PADES_FS");
			logger.debug("[SignUtil] [signPades] TIPO: ES_PADES");

			if (isSigningCertificateV2) {
				signEngine.setApplyCertificateV2(true);
			}

			signEngine.setSignatureSubformat("PADES_CADES_BES");
			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signPades] - No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();

				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signPades] PADES SUBFORMAT: DEFAULT");
				} else {
					signEngine.setSignatureSubformat("PADES_CADES_BES_LTV");
					logger.debug(
							"[SignUtil] [signPades] PADES SUBFORMAT: LTV");
				}
			}

			if (repository.equals("PKCS12")) {
				custProvPassword = password;

				// Se establecen los datos del repositorio PKCS12
				// Establecemos el certificado de firma
				if (signingCertificate == null) { // Sino se ha proporcionado el
					// certificado de firma se obtiene
					// directamente desde el p12
					signingCertificate = ClientCertificate.generateCertificate(
							new ByteArrayInputStream(keystore), password);
				}
				signEngine.signingCertificate = signingCertificate;
			} else if (repository
					.equals("REPOSITORY_CUSTOM_PROVIDER")) {
				String customProviderDataString = null;
				// Obtenemos los datos del custom provider
				if (dataProvider == null) {

					logger.debug(
							"Aplicando custom provider por defecto en crypto.properties");
					customProviderDataString = PropertiesManager.getProperty(
							"crypto", "customproviderdata");

				} else {

					customProviderDataString = dataProvider;
				}
				HashMap customProviderData = null;
				customProviderData = CustomProviderFactory
						.toMap(customProviderDataString);

				// Desencriptamos el pin del subscritor
				if (password != null) {
					custProvPassword = password;
				} else {
					custProvPassword = eSignaEncryption.decryptString(
							(String) customProviderData.get("pin"));
				}
				signEngine.setCustomProviderData(customProviderData);
			}

			signEngine.setRep(repository);
			signEngine.setVerifyCRL(verifyCrl);

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(datahandlerToSign, "application/pdf");

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						custProvPassword);
			} else {
				signEngine.setKeystore(custProvPassword);
			}

			if (appearanceInfo != null) {
				signEngine
						.setRectanglef(appearanceInfo.getMinX(),
								appearanceInfo.getMinY(),
								appearanceInfo.getMaxX(),
								appearanceInfo.getMaxY());
				if (appearanceInfo.getHandWrittenSignatureImage() != null) {
					if (appearanceInfo.isBase64EncodedImage()) {
						signEngine.setSignatureImage(new String(
								appearanceInfo.getHandWrittenSignatureImage()));
					} else {
						signEngine.setSignatureImage(Conversions
								.bytesToBase64(appearanceInfo
										.getHandWrittenSignatureImage()));
					}
				}
				// Establecemos el page del pdf
				if (appearanceInfo.getPage() != null) {
					signEngine.setPageNumber(appearanceInfo.getPage());
				} else {
					signEngine.setPageNumber(-1);
				}
				// Establecemos el rotate del pdf
				if (appearanceInfo.getSignatureImageRotation() != null) {
					signEngine.setSignatureImageRotation(
							appearanceInfo.getSignatureImageRotation());
				}
			} else {
				signEngine.disableSignatureAppearance();
				// Establecemos el page del pdf
				signEngine.setPageNumber(-1);
			}

			// Establecemos los parametros adicionales de firma, si es que se
			// han recibido
			if (pdfParameters != null) {
				signEngine.applyPdfSignatureParameters(pdfParameters);
			}

			// Establecemos la aplicacion del limite de ficheros adjuntos al
			// firmar el PDF
			signEngine.setApplyMaxAttachedFileSign(true);

			// Establecemos la ruta donde se va a generar el pdf al firmar
			signEngine.setSignatureDestinationPath(ESignFormatter
					.getTempFilePath());

			// Both algorithms are passed to the engine as given, null included.
			signEngine.setSignatureDigestAlgorithm(signatureDigestAlgorithm);
			signEngine.setMessageDigestAlgorithm(digestAlgorithm);

			// Realizamos la firma
			signDH = signEngine.signDH(custProvPassword);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (ESignFormatterException esfe) {
			logger.errorWithTrace(esfe.getMessage(), esfe);
			throw esfe;
		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * Firma el documento en formato ESIGNA_XML_SIGN_STAX_FS.
	 */
	public SignatureResponse signESignaXMLSignImpl(
			DataHandler datahandlerToSign, X509Certificate signingCertificate,
			byte[] keystore, String password, String[] claimedRoles,
			SignatureAppearanceInfo appearanceInfo, String mimeType,
			String sceaSignatureDataId) throws ESignFormatterException {
		// Signs in ESIGNA_XML_SIGN_STAX_FS from a PKCS#12 keystore; sceaSignatureDataId becomes
		// the id of the Data object handed to the engine, null included.
		ESign signEngine = null;
		Date signingTime = new Date();
		String repository = "PKCS12";
		DataHandler signDH = null;
		SignatureResponse signatureResponse = null;
		Data signDataToSCEA = null;

		try {
			logger.debug("[SignUtil] [signESignaXMLSignImpl] - "
					+ "Iniciando firma eSignaXMLSign");

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */

			signEngine = new ESign();
			signEngine.setTipoFirma("ESIGNA_XML_SIGN_STAX_FS");

			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signESignaXMLSignImpl]"
								+ " No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();

				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signESignaXMLSignImpl]"
									+ " Aplicamos b\u00e1sico");
					signEngine.setSignatureSubformat("ES");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signESignaXMLSignImpl]"
									+ " Aplicamos larga duraci\u00f3n");
				}
			}
			signEngine.setRep(repository);

			// Establecemos el certificado de firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente
				// desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(datahandlerToSign, mimeType);

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						password);
			} else {
				signEngine.setKeystore(password);
			}

			// Establecemos los roles para el atributo de firma.
			if (claimedRoles != null) {
				signEngine.setSignatureRoleClaimedRoles(claimedRoles);
			}

			// Establecemos la apariencia de firma visual
			if (appearanceInfo != null) {
				signEngine
						.setRectanglef(appearanceInfo.getMinX(),
								appearanceInfo.getMinY(),
								appearanceInfo.getMaxX(),
								appearanceInfo.getMaxY());
				// Se establece la imagen de la firma manuscrita
				if (appearanceInfo.getHandWrittenSignatureImage() != null) {
					if (appearanceInfo.isBase64EncodedImage()) {
						signEngine.setSignatureImage(new String(
								appearanceInfo.getHandWrittenSignatureImage()));
					} else {
						signEngine.setSignatureImage(
								Conversions.bytesToBase64(appearanceInfo
										.getHandWrittenSignatureImage()));
					}
				}
				if (appearanceInfo.getPage() != null) {
					signEngine.setPageNumber(appearanceInfo.getPage());
				} else {
					signEngine.setPageNumber(-1);
				}
			}

			// Utilizacion de funcionalidad avanzada de esignaxmlsigner
			signDataToSCEA = new Data();
			// Establecemos el id de la firma
			signDataToSCEA.setId(sceaSignatureDataId);

			// The Data object is attached after the keystore, roles and appearance, just before
			// signing.
			signEngine.setSignDataESignaXMLSign(signDataToSCEA);

			// Realizamos la firma y se almacenan los datos en un objeto
			// response.
			signDH = signEngine.signDH(password);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * Contrafirma el documento en formato ESIGNA_XML_SIGN_STAX_FS aplicando el filtro de contrafirma indicado.
	 */
	public SignatureResponse counterSignESignaXMLSignImpl(
			DataHandler datahandlerToSign, X509Certificate signingCertificate,
			byte[] keystore, String password, String[] claimedRoles,
			String mimeType, CounterSignatureFilter counterSignatureFilter)
					throws ESignFormatterException {
		// Same setup as signESignaXMLSignImpl without appearance or SCEA data; the
		// counter-signature flag and filter are set last, before signDH.
		ESign signEngine = null;
		Date signingTime = new Date();
		String repository = "PKCS12";
		DataHandler signDH = null;
		SignatureResponse signatureResponse = null;

		try {
			logger.debug("[SignUtil] [signESignaXMLSignImpl] - "
					+ "Iniciando firma eSignaXMLSign");

			/*
			 * Se instancia los objetos necesarios para el proceso de firma.
			 */

			signEngine = new ESign();
			signEngine.setTipoFirma("ESIGNA_XML_SIGN_STAX_FS");

			String noApplyTimestampAuthority = PropertiesManager
					.getProperty("server", "noApply_TSP_Authority");
			if (noApplyTimestampAuthority != null
					&& noApplyTimestampAuthority.equals("true")) {
				logger.debug(
						"[SignUtil] [signESignaXMLSignImpl]"
								+ " No se aplica la TSP_Authority");
			} else {
				signEngine.setTimestampAutomatic();

				if (!signEngine.isTimeStampingRequired()) {
					logger.debug(
							"[SignUtil] [signESignaXMLSignImpl]"
									+ " Aplicamos b\u00e1sico");
					signEngine.setSignatureSubformat("ES");
				} else {
					signEngine.setSignatureSubformat("ES-XL");
					logger.debug(
							"[SignUtil] [signESignaXMLSignImpl]"
									+ " Aplicamos larga duraci\u00f3n");
				}
			}
			signEngine.setRep(repository);

			// Establecemos el certificado de firma
			if (signingCertificate == null) { // Sino se ha proporcionado el
				// certificado de firma se obtiene directamente
				// desde el p12
				signingCertificate = ClientCertificate.generateCertificate(
						new ByteArrayInputStream(keystore), password);
			}
			signEngine.signingCertificate = signingCertificate;

			// Se establece el dataHandler a firmar.
			signEngine.addSignDataObject(datahandlerToSign, mimeType);

			// Establecemos la fecha de firma actual del sistema
			signEngine.setSigningTime(signingTime);

			// Establecemos el p12 para subscripcion
			if (repository.equals("PKCS12")) {
				signEngine.setKeystore(new ByteArrayInputStream(keystore),
						password);
			} else {
				signEngine.setKeystore(password);
			}

			// Establecemos los roles para el atributo de firma.
			if (claimedRoles != null) {
				signEngine.setSignatureRoleClaimedRoles(claimedRoles);
			}

			signEngine.setCounterSignature(true);

			// The filter is passed on as given; a null filter is not checked here.
			signEngine.setCounterSignatureFilter(counterSignatureFilter);

			// Realizamos la firma y se almacenan los datos en un objeto
			// response.
			signDH = signEngine.signDH(password);

			signatureResponse = buildSignatureResponse(signEngine, signDH);

		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
			throw new ESignFormatterException(e.getMessage(), e);
		} catch (Throwable t) {
			logger.errorWithTrace(t.getMessage(), t);
			throw new ESignFormatterException(t.getMessage(), t);
		}

		return signatureResponse;
	}

	/**
	 * Indica si el motor de firma configurado en el fichero de propiedades es @firma. En caso de que en el fichero de propiedades no se encuentre un
	 * valor se utiliza el motor Valnomex.
	 *
	 * @return True si el motor de firma configurado es @firma.
	 */
	public static boolean signatureAndVerificationAFirmaEngine() {

		// Same rule as getSignEngine: true only when the signengine property, lowercased, equals
		// "afirma".
		String signEngine = null;
		String signEngineProp = null;
		try {
			signEngine = CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX;
			signEngineProp = PropertiesManager.getProperty(
					DEFAULT_CRYPTO_PROPERTIES_FILE, CRYPTO_PROPERTIES_SIGNENGINE);
			if (signEngineProp != null
					&& CRYPTO_PROPERTIES_SIGNENGINE_AFIRMA
							.equals(signEngineProp.toLowerCase())) {
				signEngine = CRYPTO_PROPERTIES_SIGNENGINE_AFIRMA;
			}

		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
		}

		return signEngine.equals(CRYPTO_PROPERTIES_SIGNENGINE_AFIRMA);

	}

	/**
	 * Devuelve el motor de firma por defecto atendiendo al valor que se encuentre en el fichero de propiedades. En caso de que en el fichero de propiedades
	 * no se encuentre un valor por defecto devuelve firma con Valnomex.
	 *
	 * @return Devuelve un String con el motor de firma por defecto.
	 */
	private static String getSignEngine() {

		// Returns only "valnomex" or "afirma"; callers compare the result with equals, so it is
		// never null.
		String signEngine = null;
		String signEngineProp = null;
		try {
			// Assigned before the property read, so a failure while reading leaves the valnomex
			// default in place.
			signEngine = CRYPTO_PROPERTIES_SIGNENGINE_VALNOMEX;
			signEngineProp = PropertiesManager.getProperty(
					DEFAULT_CRYPTO_PROPERTIES_FILE, CRYPTO_PROPERTIES_SIGNENGINE);
			// Matching goes through toLowerCase with the default locale and no trimming: "AFirma"
			// selects @firma, while " afirma" with a space, another value or no value keeps
			// valnomex.
			if (signEngineProp != null
					&& CRYPTO_PROPERTIES_SIGNENGINE_AFIRMA
							.equals(signEngineProp.toLowerCase())) {
				signEngine = CRYPTO_PROPERTIES_SIGNENGINE_AFIRMA;
			}

		} catch (Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
		}

		return signEngine;

	}

}
