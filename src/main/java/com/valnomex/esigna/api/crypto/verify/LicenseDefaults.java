package com.valnomex.esigna.api.crypto.verify;

/**
 * Copia de los datos de licencia que el firmante toma de CertificateConfig al crearse.
 */
public final class LicenseDefaults {

	public static String issuerName = "";
	public static String issuerOrganization = "";
	public static String issuerUnit = "";
	public static String enabledFlag = "";
	public static String policyId = "";

	private LicenseDefaults() {
	}
}
