/*
 * A legal-person profile: CIF comes from the serial number attribute, NIF from the corporate code,
 * and the type code is fixed.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class CamerfirmaLegalPersonProfile extends CertificateInfo {

	public CamerfirmaLegalPersonProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert) {
		super(cert);
	}

	@Override
	public final String getCif() {
		return this.certificate.getSerialNumberAttribute();
	}

	@Override
	public final String getNif() {
		return this.certificate.getCorporateCode();
	}

	@Override
	public final String getType() {
		return "cam_persona_juridica";
	}
}
