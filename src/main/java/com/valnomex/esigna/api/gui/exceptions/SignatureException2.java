package com.valnomex.esigna.api.gui.exceptions;

import com.valnomex.esigna.api.i18n.MessageBundles;

import java.util.ResourceBundle;

/**
 * La clase SignatureException2 es una especialización de Exception cuando se
 * producen errores en el proceso de firma.
 * 
 */
public final class SignatureException2 extends Exception {
	private ResourceBundle bundle = MessageBundles.getBundle("MessagesGUI");

	// El tipo de error producido (error general por defecto)
	private int code = 1;

	// Detalle del error producido
	private String detail = "";

	// Mensajes de error posibles del API de firma (usados para identificar la
	// razón en el caso de producirse)
	private static String GENERAL_ERROR = "Error general al firmar.";
	public static String CERT_NOT_ON_DEVICE = "Error, el certificado configurado no se encuentra en el dispositivo de firma.";
	public static String NO_CRYPTO_DEVICE = "Error, no hay ning\u00fan dispositivo criptogr\u00e1fico de firma conectado al equipo.";
	public static String XSL_FILE_MISSING = "El archivo XSL esp\u00edcificado no existe";
	public static String SIGN_FILE_MISSING = "El fichero que se desea firmar no existe";
	public static String NO_SIGN_DATA = "No se han especificado datos para firmar";
	private static String TIMESTAMP_REQUIRED = "Se debe configurar un sello de tiempo cuando se quiere firmar con XL";
	public static String CERT_NOT_CONFIGURED = "El certificado configurado no existe en la m\u00e1quina donde desea firmar";
	public static String TRUST_LIST_ERROR = "Error al verificar la lista de confianza de prestadores de certificados. Consulte con su distribuidor.";
	public static String TRUST_LIST_GENERAL_ERROR = "Error general al comprobar la lista de confianza de prestadores de certificados. Consulte con su distribuidor.";
	public static String LICENSE_CHECK_ERROR = "Error al comprobar la licencia";

	/**
	 * Constructor de la clase.
	 * 
	 * @param message
	 *            Mensaje con el error producido
	 */
	public SignatureException2(String message) {
		super(message);
		this.code = codeFor(message);
	}

	/**
	 * Constructor de la clase.
	 * 
	 * @param message
	 *            Mensaje con el error producido
	 * @param detail
	 *            Detalle del error producido
	 */
	public SignatureException2(String message, String detail) {
		super(message);
		this.code = codeFor(message);
		this.detail = detail;
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param message
	 *            Mensaje con el error producido
	 * @param cause
	 *            Error producido
	 */
	public SignatureException2(String message, Throwable cause) {
		super(message, cause);
		this.code = codeFor(message);
	}

	/**
	 * Obtención de una descripción del error producido en el proceso de firma
	 * 
	 * @return Descripción del error producido
	 */
	public final String describeError() {
		String description = null;
		if (this.code != 1) {
			if (this.code == 10) {
				// El certificado configurado no se encuentra en el dispositivo
				// de firma.
				description = bundle.getString("signatureexception.error10");
			} else if (this.code == 11) {
				// No hay ningún dispositivo criptográfico de firma conectado al
				// equipo.
				description = bundle.getString("signatureexception.error11");
			} else if (this.code == 12) {
				// No existe el archivo XSL; se añade el detalle.
				description = bundle.getString("signatureexception.error12")
						+ this.detail;
			} else if (this.code == 13) {
				// El fichero que se desea firmar no existe.
				description = bundle.getString("signatureexception.error13");
			} else if (this.code == 14) {
				// No se han especificado datos para firmar.
				description = bundle.getString("signatureexception.error14");
			} else if (this.code == 15) {
				// Se debe configurar un sello de tiempo cuando se quiere
				// firmar con XL.
				description = bundle.getString("signatureexception.error15");
			} else if (this.code == 16) {
				// El certificado configurado no existe en la máquina.
				description = bundle.getString("signatureexception.error16");
			} else if (this.code == 17) {
				// Error al comprobar la lista de confianza de
				// prestadores de certificados.
				description = bundle.getString("signatureexception.error17");
			} else if (this.code == 18) {
				// ERROR GENERAL comprobar la lista de confianza
				// de prestadores de certificados.
				description = bundle.getString("signatureexception.error18");
			} else if (this.code == 19) {
				// Error al comprobar la licencia.
				description = bundle.getString("signatureexception.error19");
			}
		}
		// Error general por defecto
		if (description == null) {
			description = bundle.getString("signatureexception.error1");
		}
		return description;
	}

	/**
	 * Obtención del código del tipo de error asociado a un mensaje
	 * 
	 * @param message
	 *            Mensaje
	 * @return Código del tipo de error
	 */
	public static int codeFor(String message) {
		int returnCode = 1;
		if (message.toLowerCase().equals(GENERAL_ERROR.toLowerCase()))
			// ERROR GENERAL
			returnCode = 1;
		else if (message.toLowerCase().equals(CERT_NOT_ON_DEVICE.toLowerCase()))
			// El certificado configurado no se encuentra en el dispositivo de
			// firma.
			returnCode = 10;
		else if (message.toLowerCase().equals(NO_CRYPTO_DEVICE.toLowerCase()))
			// No hay ningún dispositivo criptográfico de firma conectado al
			// equipo.
			returnCode = 11;
		else if (message.toLowerCase().equals(XSL_FILE_MISSING.toLowerCase()))
			// No se encuentra el fichero XSL
			returnCode = 12;
		else if (message.toLowerCase()
				.equals(SIGN_FILE_MISSING.toLowerCase()))
			// No se encuentra el fichero a firmar
			returnCode = 13;
		else if (message.toLowerCase().equals(NO_SIGN_DATA.toLowerCase()))
			// No se han especificado datos para firmar
			returnCode = 14;
		else if (message.toLowerCase().equals(TIMESTAMP_REQUIRED.toLowerCase()))
			// Se debe configurar un sello de tiempo cuando se quiere firmar con
			// XL.
			returnCode = 15;
		else if (message.toLowerCase().equals(CERT_NOT_CONFIGURED.toLowerCase()))
			// El certificado configurado no existe en la máquina.
			returnCode = 16;
		else if (message.toLowerCase().equals(TRUST_LIST_ERROR.toLowerCase()))
			// Error al comprobar la lista de confianza de prestadores de
			// certificados.
			returnCode = 17;
		else if (message.toLowerCase().equals(
				TRUST_LIST_GENERAL_ERROR.toLowerCase()))
			// ERROR GENERAL comprobar la lista de confianza de prestadores de
			// certificados.
			returnCode = 18;
		else if (message.toLowerCase().equals(LICENSE_CHECK_ERROR.toLowerCase()))
			// Error al comprobar la licencia.
			returnCode = 19;
		return returnCode;
	}

	/**
	 * Obtención del código del tipo de error producido en el proceso de firma
	 * 
	 * @return Código del tipo de error producido
	 */
	public final int getCode() {
		return this.code;
	}
}
