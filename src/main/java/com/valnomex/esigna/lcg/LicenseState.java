package com.valnomex.esigna.lcg;

/**
 * Estado de la comprobación de licencia del motor de firma: el último mensaje que han dejado CertificateConfig y
 * CertificateChecker al cargar los datos de licencia, y que consulta KeyStoreManager. Vacío mientras no se ha
 * comprobado nada.
 */
public final class LicenseState {

	private static String message = "";

	private LicenseState() {
	}

	public static void setMessage(String value) {
		message = value;
	}

	public static String getMessage() {
		return message;
	}
}
