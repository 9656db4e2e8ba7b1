package com.valnomex.esigna.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;

/**
 * Excepcion usada para errores en la etapa de generacion de firmas digitales
 *
 */
public class SignatureGenerationException extends Exception {

	/****** Error durante el proceso de generacion de firmas digitales ******/
	public static final String SIGNATURE_GENERATION_GENERAL_ERROR_CODE = "-1001";
	/**
	 * Code ranges: -1001 general, -1010 to -1029 certificate checks and profiles, -1070 to -1078
	 * timestamp rejections, -1100 PDF password, -1750 signed file write.
	 */
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_CODE = "-1010";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_EXPIRED_CODE = "-1011";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_VALID_YET_CODE = "-1012";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_TRUSTED_CODE = "-1013";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_VALID_NOT_TRUSTED_CODE = "-1014";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_REVOKED_STATUS_CODE = "-1015";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_CHECKED_STATUS_CODE = "-1016";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_GENERAL_ERROR_CODE = "-1017";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED_CODE = "-1018";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED_CODE = "-1019";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED_CODE = "-1020";
	public static final String SIGNATURE_GENERATION_CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR_CODE = "-1021";
	public static final String SIGNATURE_GENERATION_CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR_CODE = "-1022";
	public static final String SIGNATURE_GENERATION_CADES_APPLY_BES_PROFILE_ERROR_CODE = "-1023";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED_CODE = "-1024";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED_CODE = "-1025";
	public static final String SIGNATURE_GENERATION_CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED_CODE = "-1026";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_CODE = "-1027";
	public static final String SIGNATURE_GENERATION_INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE_CODE = "-1028";
	public static final String SIGNATURE_GENERATION_INVALID_LICENSE_CERTIFICATE_CODE = "-1029";

	/****** Error generado en el proceso de sellado de tiempo ********/
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_BAD_REQUEST_CODE = "-1070";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS_CODE = "-1071";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM_CODE = "-1072";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT_CODE = "-1073";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE_CODE = "-1074";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY_CODE = "-1075";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION_CODE = "-1076";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE_CODE = "-1077";
	public static final String SIGNATURE_GENERATION_TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE_CODE = "-1078";

	/****** Error durante la generacion de firmas pdf ******/
	public static final String SIGNATURE_GENERATION_PDF_SIGNATURE_BAD_PASSWORD_ERROR_CODE = "-1100";

	/****** Error escribiendo el fichero firmado ******/
	public static final String SIGNATURE_GENERATION_SIGNED_FILE_WRITE_ERROR_CODE = "-1750";

	/****** Mensajes de error para la generacion de firmas digitales ******/
	// Error al escribir el fichero firmado
	public static final String SIGNATURE_GENERATION_SIGNED_FILE_WRITE_ERROR_MESSAGE = "Error, el fichero al escribir el fichero firmado";
	// Error general
	public static final String GENERAL_SIGNATURE_GENERATION_ERROR_MESSAGE = "Error general durante el proceso de generacion de la firma";

	// Codigo de error asociado
	private String errorCode = SIGNATURE_GENERATION_GENERAL_ERROR_CODE;

	/**
	 * Constructor de la clase con mensaje
	 * @param message : Mensaje de error
	 */
	public SignatureGenerationException(String message) {
		super(message);
		// Replaces the field default -1001 with the result of the message lookup.
		errorCode = getErrorCodeForMessage(message);
	}

	/**
	 * Constructor de la clase con excepcion
	 * @param ex
	 */
	public SignatureGenerationException(Throwable ex) {
		super("Error durante el proceso de firma", ex);
		// The code is -1750 for any cause passed here, regardless of its type.
		errorCode = SIGNATURE_GENERATION_SIGNED_FILE_WRITE_ERROR_CODE;
	}

	// Parser del codigo de error
	public SignatureGenerationException(ESignFormatterException ex) {
		super(ex.getMessage(), ex);

		int code;

		// De 0 a 9 queda en -100x
		if ((code = ex.getInitialCode()) < 10) {
			// The initial code is turned into text and padded after a "-1" prefix, so single
			// digits become "-100x". Examples: 3 gives "-1003", 27 gives "-1027", 100 gives
			// "-1100", 750 gives "-1750".
			errorCode = "-100" + code;
		} else if (code < 100) {
			// De 10 a 99 queda en -10xx
			errorCode = "-10" + code;
		} else {
			// De 100 en adelante se antepone -1
			errorCode = "-1" + code;
		}
	}

	/**
	 * Constructor de la clase con mensaje y excepcion
	 * @param message : Mensaje de error
	 * @param cause : Excepcion
	 */
	public SignatureGenerationException(String message, Throwable cause) {
		super(message, cause);
		errorCode = getErrorCodeForMessage(message);
	}

	/**
	 * Obtiene el codigo de error para un mensaje
	 * @param message : Mensaje de error
	 * @return Codigo de error asociado
	 */
	public static String getErrorCodeForMessage(String message) {
		// Null, empty, unmatched and general messages all map to -1001.
		String errorCode = SIGNATURE_GENERATION_GENERAL_ERROR_CODE;
		if (message != null && !message.equals("")) {
			/******* Error general durante el proceso de generacion de la firma **********/
			if (message.equals(GENERAL_SIGNATURE_GENERATION_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_GENERATION_GENERAL_ERROR_CODE;
			} else if (message.equals(SIGNATURE_GENERATION_SIGNED_FILE_WRITE_ERROR_MESSAGE)) {
				errorCode = SIGNATURE_GENERATION_SIGNED_FILE_WRITE_ERROR_CODE;
			}
		}
		return errorCode;
	}

	/**
	 * Obtiene el codigo de error
	 * @return String codigo de error
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
