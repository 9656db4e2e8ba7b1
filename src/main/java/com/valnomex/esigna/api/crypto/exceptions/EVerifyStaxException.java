/*
 * Checked exception for verification failures, with message prefixes in Spanish naming which
 * XML-DSig or XAdES step failed. Most of them end in a space or colon, so detail concatenated
 * after them stays separated.
 */
package com.valnomex.esigna.api.crypto.exceptions;

public class EVerifyStaxException extends Exception {

	public static final String VERIFICATION_GENERAL_ERROR = "Error general al verificar ";
	public static final String VERIFICATION_XMLDSIG_SIGNEDINFO_FAIL = "Error al verificar SignedInfo ";
	public static final String VERIFICATION_XMLDSIG_KEYINFO_FAIL = "Error al verificar KeyInfo: ";
	public static final String VERIFICATION_XMLDSIG_REFERENCE_FAIL = "Error al verificar la referencia: ";

	/**
	 * Unlike the four constants above, these three are not final, so an assignment anywhere would
	 * change the text for every later use.
	 */
	public static String VERIFICATION_XMLDSIG_RESOLVE_CERTIFICATE_FAIL = "Error al recuperar el certificado: ";
	public static String VERIFICATION_XMLDSIG_REFERENCE_DETACHED_FAIL = "Error recurso no encontrado: ";
	public static String VERIFICATION_XADES_COUNTERSIGNATURE_REFERENCE_FAIL = "Error al verificar la referencia de la contrafirma: ";
	
	public EVerifyStaxException() {
		super();
	}
	
	public EVerifyStaxException(String mensaje) {
		super(mensaje);
	}
	
	public EVerifyStaxException(String mensaje, Exception cause) {
		super(mensaje, cause);
	}
	
}
