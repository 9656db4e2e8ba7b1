/*
 * Pairs each signature-parameter error with a string error code so callers can classify a failure
 * by code rather than by text. The codes run from -2000 to -2022, and each one except the general
 * code has a message constant with the same stem. The constructors that take a message call
 * getErrorCodeForMessage, which matches the message exactly against those constants and falls back
 * to -2000. The constructor that takes only an Exception skips the lookup, so its code stays at
 * -2000. getErrorCode then returns the code fixed at construction.
 */
package com.valnomex.esigna.crypto.signature;

/**
 * A checked exception, so callers must declare or catch it; the error code is held in an instance
 * field beside the inherited message and cause.
 */
public class SignatureConfigurationException extends Exception {
	/****** Error durante el proceso de comprobacion de parametros de firma ******/
	public static final String GENERAL_SIGNATURE_PARAMETERS_ERROR = "-2000";
	/**
	 * Each *_CODE below matches the *_MESSAGE constant with the same stem, and
	 * getErrorCodeForMessage links the two; a new code needs its message constant and a new branch
	 * there, or it is never produced.
	 */
	public static final String SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_PROPERTIES_NOT_FOUND_CODE = "-2001";
	public static final String SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_ERROR_CODE = "-2002";
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_EMPTY_CODE = "-2003";
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_NOT_FOUND_CODE = "-2004";
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_REPOSITORY_ERROR_CODE = "-2005";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_NOT_FOUND_CODE = "-2006";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_PASSWORD_NOT_FOUND_CODE = "-2007";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_JKS_NOT_FOUND_CODE = "-2008";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_GENERAL_ERROR_CODE = "-2009";
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_CHAIN_URI_ERROR_CODE = "-2010";
	public static final String SIGNATURE_PARAMETERS_SIGNER_ROLES_GENERAL_ERROR_CODE = "-2011";
	public static final String SIGNATURE_PARAMETERS_SIGNATURE_POLICY_GENERAL_ERROR_CODE = "-2012";
	public static final String SIGNATURE_PARAMETERS_PARSING_XML_NOT_FOUND_ERROR_CODE = "-2013";
	public static final String SIGNATURE_PARAMETERS_PARSING_XML_GENERAL_ERROR_CODE = "-2014";
	public static final String SIGNATURE_PARAMETERS_RAW_PRIVATE_KEY_ERROR_CODE = "-2015";
	public static final String SIGNATURE_PARAMETERS_COMMITMENT_GENERAL_ERROR_CODE = "-2016";
	public static final String SIGNATURE_PARAMETERS_COMMITMENT_XADES_ERROR_CODE = "-2017";
	public static final String SIGNATURE_PARAMETERS_COMMITMENT_CADES_ERROR_CODE = "-2018";
	public static final String SIGNATURE_PARAMETERS_DATA_TO_SIGN_NOT_FOUND_ERROR_CODE = "-2019";
	public static final String SIGNATURE_PARAMETERS_DATA_TO_SIGN_GENERAL_ERROR_CODE = "-2020";
	public static final String SIGNATURE_PARAMETERS_KEYSTORE_INITIALIZE_ERROR_CODE = "-2021";
	/**
	 * Paired with the subformat message, which is built from two literals joined at compile time,
	 * so only the full joined text maps to -2022.
	 */
	public static final String SIGNATURE_PARAMETERS_SUBFORMAT_CONFIGURATION_ERROR_CODE = "-2022";

	/****** Mensajes de error para la comprobacion de parametros de firma ******/
	// Error general
	public static final String GENERAL_SIGNATURE_PARAMETERS_ERROR_MESSAGE = "Error general durante el proceso de comprobacion de parametros de la firma";
	// Errores en parametros enveloped
	public static final String SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_PROPERTIES_NOT_FOUND_MESSAGE = "Error en parametros enveloped, no se encuentra el properties de configuracion de parametros enveloped";
	public static final String SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_ERROR_MESSAGE = "Error, al establecer parametros de firma enveloped";
	// Verificacion de los certificados pkcs12
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_EMPTY_MESSAGE = "Error, el certificado pkcs12 no ha sido indicado.";
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_NOT_FOUND_MESSAGE = "Error, el certificado pkcs12 no ha sido encontrado.";
	// Certificado desde repositorio
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_REPOSITORY_ERROR_MESSAGE = "Error general al extraer los certificados del repositorio";
	// Verificacion del timestamp
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_NOT_FOUND_MESSAGE = "Error en la configuracion de sellado de tiempo, no se encuentra el certificado TLS";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_PASSWORD_NOT_FOUND_MESSAGE = "Error en la configuracion de sellado de tiempo, no se encuentra el password del certificado TLS";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_JKS_NOT_FOUND_MESSAGE = "Error en la configuracion de sellado de tiempo, no se encuentra el jks para autenticacion TLS";
	public static final String SIGNATURE_PARAMETERS_TIMESTAMP_GENERAL_ERROR_MESSAGE = "Error general en la configuracion de sellado de tiempo";
	// Certificates chain en uri
	public static final String SIGNATURE_PARAMETERS_CERTIFICATE_CHAIN_URI_ERROR_MESSAGE = "Error al establecer cadena de certificados mediante uri";
	// Errores al establecer la informacion SignerRole
	public static final String SIGNATURE_PARAMETERS_SIGNER_ROLES_GENERAL_ERROR_MESSAGE = "Error general al establecer roles firmantes";
	// Errores al establecer la informacion SignaturePolicy
	public static final String SIGNATURE_PARAMETERS_SIGNATURE_POLICY_GENERAL_ERROR_MESSAGE = "Error general al establecer politica de firma.";
	// Error en el xml a parsear
	public static final String SIGNATURE_PARAMETERS_PARSING_XML_NOT_FOUND_ERROR_MESSAGE = "Error, el documento xml a parsear no existe.";
	/**
	 * Lookup needs the exact text, so a message built by appending a file name or detail to this
	 * constant maps to -2000 instead of -2014.
	 */
	public static final String SIGNATURE_PARAMETERS_PARSING_XML_GENERAL_ERROR_MESSAGE = "Error general al parsear documento xml";
	// Errores con la clave privada
	public static final String SIGNATURE_PARAMETERS_RAW_PRIVATE_KEY_ERROR_MESSAGE = "Error al establecer la clave privada ";
	// Errores al establecer el commitment
	public static final String SIGNATURE_PARAMETERS_COMMITMENT_GENERAL_ERROR_MESSAGE = "Error al establecer informacion de commitment";
	public static final String SIGNATURE_PARAMETERS_COMMITMENT_XADES_ERROR_MESSAGE = "Error al establecer informacion de commitment para xades";
	public static final String SIGNATURE_PARAMETERS_COMMITMENT_CADES_ERROR_MESSAGE = "Error al establecer informacion de commitment para cades";
	// Errores al anadir referencias/datos de firma
	public static final String SIGNATURE_PARAMETERS_DATA_TO_SIGN_NOT_FOUND_ERROR_MESSAGE = "Error , no se han especificado datos de firma";
	public static final String SIGNATURE_PARAMETERS_DATA_TO_SIGN_GENERAL_ERROR_MESSAGE = "Error general al anadir referencias/datos de firma";
	// Error al iniciar el repositorio (keystore)
	public static final String SIGNATURE_PARAMETERS_KEYSTORE_INITIALIZE_ERROR_MESSAGE = "Error al iniciar el repositorio de certificados.";
	// Error en el subformato de firma configurado
	public static final String SIGNATURE_PARAMETERS_SUBFORMAT_CONFIGURATION_ERROR_MESSAGE = "Error en los argumentos: subformato de firma no valido."
			+ " Valores posibles para la opcion -sb: 'ES-C','ES-XL','ES-A','ES-X1','ES-X2','ES-X1L','ES-X2L'";

	// Codigo de error asociado
	private String errorCode = GENERAL_SIGNATURE_PARAMETERS_ERROR;

	/**
	 * Constructor de la clase con mensaje
	 * @param message : Mensaje de error
	 */
	public SignatureConfigurationException(String message) {
		// super must come first; the field initializer then sets -2000, and the next line
		// overwrites it with the looked-up code.
		super(message);
		// For example, passing SIGNATURE_PARAMETERS_TIMESTAMP_JKS_NOT_FOUND_MESSAGE gives -2008,
		// while any text not equal to a listed constant leaves -2000.
		errorCode = getErrorCodeForMessage(message);
	}

	/**
	 * Constructor de la clase con excepcion
	 * @param ex : Excepcion
	 */
	public SignatureConfigurationException(Exception ex) {
		// No lookup runs here, so the code remains the -2000 set by the field initializer; this
		// fixed message is not among the listed constants and would map to -2000 anyway.
		super("Error durante el proceso de comprobacion de parametros de firma", ex);
	}

	/**
	 * Constructor de la clase con mensaje y excepcion
	 * @param message : Mensaje de error
	 * @param cause : Excepcion
	 */
	public SignatureConfigurationException(String message, Throwable cause) {
		// The cause does not influence the code; only the message text decides it.
		super(message, cause);
		// Same lookup as the message-only constructor, so a null message gives -2000 while the
		// cause is still kept.
		errorCode = getErrorCodeForMessage(message);
	}

	/**
	 * Obtiene el codigo de error para un mensaje
	 * @param message : Mensaje de error
	 * @return String codigo de error
	 */
	public static String getErrorCodeForMessage(String message) {
		// Result whenever the message is null, empty or matches none of the constants below.
		String errorCode = GENERAL_SIGNATURE_PARAMETERS_ERROR;
		// The null check must come before equals, since calling equals on a null message would
		// throw a NullPointerException.
		if (message != null && !message.equals("")) {
			/******* Error durante el proceso de comprobacion de parametros de firma **********/
			if (message.equals(GENERAL_SIGNATURE_PARAMETERS_ERROR_MESSAGE)) {
				// The general message yields -2000, the same value as the fallback, so it cannot
				// be told apart from an unmatched message by code.
				errorCode = GENERAL_SIGNATURE_PARAMETERS_ERROR;
			} else if (message.equals(SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_PROPERTIES_NOT_FOUND_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_PROPERTIES_NOT_FOUND_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_ENVELOPED_CONFIGURATION_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_EMPTY_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_EMPTY_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_NOT_FOUND_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_CERTIFICATE_PKCS12_NOT_FOUND_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_CERTIFICATE_REPOSITORY_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_CERTIFICATE_REPOSITORY_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_NOT_FOUND_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_NOT_FOUND_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_PASSWORD_NOT_FOUND_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_TIMESTAMP_TLS_AUTH_CERTIFICATE_PASSWORD_NOT_FOUND_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_TIMESTAMP_JKS_NOT_FOUND_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_TIMESTAMP_JKS_NOT_FOUND_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_TIMESTAMP_GENERAL_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_TIMESTAMP_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_CERTIFICATE_CHAIN_URI_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_CERTIFICATE_CHAIN_URI_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_SIGNER_ROLES_GENERAL_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_SIGNER_ROLES_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_SIGNATURE_POLICY_GENERAL_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_SIGNATURE_POLICY_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_PARSING_XML_NOT_FOUND_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_PARSING_XML_NOT_FOUND_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_PARSING_XML_GENERAL_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_PARSING_XML_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_RAW_PRIVATE_KEY_ERROR_MESSAGE)) {
				// The raw private key message ends with a trailing space, so "Error al establecer
				// la clave privada" without that space maps to -2000, not -2015.
				errorCode = SIGNATURE_PARAMETERS_RAW_PRIVATE_KEY_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_COMMITMENT_GENERAL_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_COMMITMENT_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_COMMITMENT_XADES_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_COMMITMENT_XADES_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_COMMITMENT_CADES_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_COMMITMENT_CADES_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_DATA_TO_SIGN_NOT_FOUND_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_DATA_TO_SIGN_NOT_FOUND_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_DATA_TO_SIGN_GENERAL_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_DATA_TO_SIGN_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_KEYSTORE_INITIALIZE_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_PARAMETERS_KEYSTORE_INITIALIZE_ERROR_CODE;
			} else if (message.equals(SIGNATURE_PARAMETERS_SUBFORMAT_CONFIGURATION_ERROR_MESSAGE)) {
				// The caller must pass the whole subformat text, including the list of values for
				// -sb, to get -2022.
				errorCode = SIGNATURE_PARAMETERS_SUBFORMAT_CONFIGURATION_ERROR_CODE;
			}
		}
		// Branches are tested in order and the first equal message wins; every listed message is
		// distinct today, so a new constant with the same text as an existing one would never
		// reach its own branch.
		return errorCode;
	}

	/**
	 * Obtiene el codigo de error
	 * @return String codigo de error
	 */
	public String getErrorCode() {
		// The code is set only in the constructors and there is no setter, so it stays the same
		// for the life of the exception.
		return errorCode;
	}
}
