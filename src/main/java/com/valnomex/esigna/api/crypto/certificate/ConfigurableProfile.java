/*
 * Takes its type code from the caller. CIF is read from the certificate's representative name and
 * NIF from its representative role.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class ConfigurableProfile extends CertificateInfo {

	private String profileCode;

	/**
	 * With this constructor the profile code stays null, so getType returns null.
	 */
	public ConfigurableProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert) {
		super(cert);
	}

	public ConfigurableProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert, String code) {
		super(cert);
		this.profileCode = code;
	}

	@Override
	public final String getCif() {
		return this.certificate.getRepresentativeName();
	}

	@Override
	public final String getNif() {
		return this.certificate.getRepresentativeRole();
	}

	@Override
	public final String getType() {
		return this.profileCode;
	}
}
