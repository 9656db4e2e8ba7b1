/*
 * A profile with no type code: getType returns null, and CIF comes from getCertAttribute4710.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class DefaultPolicyProfile extends CertificateInfo {

	public DefaultPolicyProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert) {
		super(cert);
	}

	@Override
	public final String getCif() {
		return this.certificate.getCertAttribute4710();
	}

	@Override
	public final String getType() {
		return null;
	}

}
