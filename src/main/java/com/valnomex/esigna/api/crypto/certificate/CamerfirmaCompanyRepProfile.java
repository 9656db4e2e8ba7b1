/*
 * Keeps all base-class field extraction and only reports its own fixed type code.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class CamerfirmaCompanyRepProfile extends CertificateInfo {

	public CamerfirmaCompanyRepProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert) {
		super(cert);
	}

	@Override
	public final String getType() {
		return "camerfirma_representante_empresa";
	}
}
