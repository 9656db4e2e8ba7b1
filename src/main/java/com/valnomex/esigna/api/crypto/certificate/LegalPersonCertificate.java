/*
 * Maps a legal-person certificate onto the accessors: the NIF comes from the corporate code, the
 * CIF from the serialNumber attribute and the company name from the common name. The type key is
 * the fixed accv_persona_juridica.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class LegalPersonCertificate extends CertificateInfo
{
	public LegalPersonCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getType()
	{
		return "accv_persona_juridica";
	}

	@Override
	public final String getNif()
	{
		return certificate.getCorporateCode();
	}

	@Override
	public final String getCif()
	{
		return certificate.getSerialNumberAttribute();
	}

	@Override
	public final String getCompanyName()
	{
		return certificate.getCommonName();
	}
}
