/*
 * Adds only the fixed type key accv_persona_fisica; every other accessor comes from the base
 * class.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class PhysicalPersonCertificate extends CertificateInfo
{
	public PhysicalPersonCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getType()
	{
		return "accv_persona_fisica";
	}
}
