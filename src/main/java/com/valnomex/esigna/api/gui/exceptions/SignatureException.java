/*
 * Signing exception that carries a numeric code (1 or 10 to 19) beside its message. Constructors
 * that take only a message derive the code with getCode(String), a case-insensitive match against
 * the public static texts; unmatched text gives 1. The constructors with an int use that code as
 * given. getMessage(int) maps a code back to its fixed Spanish text, and getI18NMessage maps it to
 * a "signatureexception.errorN" key in the MessagesGUI bundle. Unknown codes fall back to the code
 * 1 text.
 */
package com.valnomex.esigna.api.gui.exceptions;

import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.ResourceBundle;

public class SignatureException extends Exception {
	/**
	 * Loaded once per instance at construction; only getI18NMessage reads it.
	 */
	private ResourceBundle messages = LanguageFactory
			.getRsBundle("MessagesGUI");
	/**
	 * 1 is the general-error code and the fallback for every unmatched message or code.
	 */
	private int code = 1;
	/**
	 * Set only by the two-string constructor, and appended only when the code is 12.
	 */
	private String extraDescription = "";
	/**
	 * These strings are both the texts returned by getMessage(int) and the patterns
	 * getCode(String) compares against.
	 */
	public static String SIGNATURE_GENERAL_ERROR_MESSAGE = "Error general al firmar.";
	public static String SIGNATURE_INVALID_CERTIFICATE_KEYSTORE_MESSAGE = "Error, el certificado configurado no se encuentra en el dispositivo de firma.";
	public static String SIGNATURE_NO_CONNECTED_DEVICE_MESSAGE = "Error, no hay ningún dispositivo criptográfico de firma conectado al equipo.";
	public static String SIGNATURE_XSL_NOT_FOUND = "El archivo XSL específicado no existe";
	public static String SIGNATURE_FILETOSIGN_NOT_FOUND = "El fichero que se desea firmar no existe";
	public static String SIGNATURE_NOTDATA_TO_SIGN = "No se han especificado datos para firmar";
	public static String SIGNATURE_XADESXL_TS_NOT_FOUND = "Se debe configurar un sello de tiempo cuando se quiere firmar con XL";
	public static String SIGNATURE_CERT_TOSIGN_NOT_FOUND = "El certificado configurado no existe en la máquina donde desea firmar";
	public static String SIGNATURE_TSL_VERIFICATION_ERROR = "Error al verificar la lista de confianza de prestadores de certificados. Consulte con su distribuidor.";
	public static String SIGNATURE_TSL_GENERAL_CHECK_ERROR = "Error general al comprobar la lista de confianza de prestadores de certificados. Consulte con su distribuidor.";
	public static String SIGNATURE_BAD_LICENSE_DATA = "Error al comprobar la licencia";

	/**
	 * A null message makes getCode throw NullPointerException, so construction fails.
	 */
	public SignatureException(String message) {
		super(message);
		code = getCode(message);
	}

	/**
	 * For example, the message "El archivo XSL específicado no existe" gives code 12, and
	 * getI18NMessage returns the error12 text followed by extraDesc.
	 */
	public SignatureException(String message, String extraDesc) {
		super(message);
		code = getCode(message);
		extraDescription = extraDesc;
	}

	public SignatureException(String message, Throwable e) {
		super(message, e);
		code = getCode(message);
	}

	/**
	 * The message is not matched here, so message and code can disagree.
	 */
	public SignatureException(String message, int code) {
		super(message);
		this.code = code;
	}

	public SignatureException(String message, int code, Throwable e) {
		super(message, e);
		this.code = code;
	}

	/**
	 * For example, 15 gives SIGNATURE_XADESXL_TS_NOT_FOUND, while 0, 2 to 9 or 20 and above give
	 * the general message.
	 */
	public static String getMessage(int code) {
		String message = "";
		if (code == 1)
			message = SIGNATURE_GENERAL_ERROR_MESSAGE;
		else if (code == 10)
			message = SIGNATURE_INVALID_CERTIFICATE_KEYSTORE_MESSAGE;
		else if (code == 11)
			message = SIGNATURE_NO_CONNECTED_DEVICE_MESSAGE;
		else if (code == 12)
			message = SIGNATURE_XSL_NOT_FOUND;
		else if (code == 13)
			message = SIGNATURE_FILETOSIGN_NOT_FOUND;
		else if (code == 14)
			message = SIGNATURE_NOTDATA_TO_SIGN;
		else if (code == 15)
			message = SIGNATURE_XADESXL_TS_NOT_FOUND;
		else if (code == 16)
			message = SIGNATURE_CERT_TOSIGN_NOT_FOUND;
		else if (code == 17)
			message = SIGNATURE_TSL_VERIFICATION_ERROR;
		else if (code == 18)
			message = SIGNATURE_TSL_GENERAL_CHECK_ERROR;
		else if (code == 19)
			message = SIGNATURE_BAD_LICENSE_DATA;
		else
			message = SIGNATURE_GENERAL_ERROR_MESSAGE;
		return message;
	}

	/**
	 * The text is chosen by code, not by message; a key missing from the bundle throws
	 * MissingResourceException.
	 */
	public String getI18NMessage() {
		String message = "";
		if (code == 1)
			message = messages.getString("signatureexception.error1");
		else if (code == 10)
			message = messages.getString("signatureexception.error10");
		else if (code == 11)
			message = messages.getString("signatureexception.error11");
		else if (code == 12)
			message = messages.getString("signatureexception.error12")
					+ extraDescription;
		else if (code == 13)
			message = messages.getString("signatureexception.error13");
		else if (code == 14)
			message = messages.getString("signatureexception.error14");
		else if (code == 15)
			message = messages.getString("signatureexception.error15");
		else if (code == 16)
			message = messages.getString("signatureexception.error16");
		else if (code == 17)
			message = messages.getString("signatureexception.error17");
		else if (code == 18)
			message = messages.getString("signatureexception.error18");
		else if (code == 19)
			message = messages.getString("signatureexception.error19");
		else
			message = messages.getString("signatureexception.error1");
		return message;
	}

	/**
	 * Both sides are lowercased but otherwise compared exactly, so "ERROR GENERAL AL FIRMAR."
	 * gives 1, and text with an extra space matches nothing and also gives 1.
	 */
	public static int getCode(String message) {
		int returnCode = 1;
		if (message.toLowerCase().equals(
				SIGNATURE_GENERAL_ERROR_MESSAGE.toLowerCase()))
			returnCode = 1;
		else if (message.toLowerCase().equals(
				SIGNATURE_INVALID_CERTIFICATE_KEYSTORE_MESSAGE.toLowerCase()))
			returnCode = 10;
		else if (message.toLowerCase().equals(
				SIGNATURE_NO_CONNECTED_DEVICE_MESSAGE.toLowerCase()))
			returnCode = 11;
		else if (message.toLowerCase().equals(
				SIGNATURE_XSL_NOT_FOUND.toLowerCase()))
			returnCode = 12;
		else if (message.toLowerCase().equals(
				SIGNATURE_FILETOSIGN_NOT_FOUND.toLowerCase()))
			returnCode = 13;
		else if (message.toLowerCase().equals(
				SIGNATURE_NOTDATA_TO_SIGN.toLowerCase()))
			returnCode = 14;
		else if (message.toLowerCase().equals(
				SIGNATURE_XADESXL_TS_NOT_FOUND.toLowerCase()))
			returnCode = 15;
		else if (message.toLowerCase().equals(
				SIGNATURE_CERT_TOSIGN_NOT_FOUND.toLowerCase()))
			returnCode = 16;
		else if (message.toLowerCase().equals(
				SIGNATURE_TSL_VERIFICATION_ERROR.toLowerCase()))
			returnCode = 17;
		else if (message.toLowerCase().equals(
				SIGNATURE_TSL_GENERAL_CHECK_ERROR.toLowerCase()))
			returnCode = 18;
		else if (message.toLowerCase().equals(
				SIGNATURE_BAD_LICENSE_DATA.toLowerCase()))
			returnCode = 19;
		else
			returnCode = 1;
		return returnCode;
	}

	public int getCode() {
		return this.code;
	}

}
