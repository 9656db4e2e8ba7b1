/*
 * Inherits all base-class field extraction and differs only in its fixed type code.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class CamerfirmaNaturalPersonProfile extends CertificateInfo {

	public CamerfirmaNaturalPersonProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert) {
		super(cert);
	}

	@Override
	public final String getType() {
		return "camerfirma_persona_fisica";
	}
}
