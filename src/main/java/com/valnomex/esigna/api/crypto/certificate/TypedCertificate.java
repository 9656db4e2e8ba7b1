package com.valnomex.esigna.api.crypto.certificate;

/**
 * Certificate whose type key is given by the caller.
 */
public final class TypedCertificate extends CertificateInfo
{
	/**
	 * Holds the certificate type key
	 */
	private String certificateType;

	/**
	 * Constructor
	 * @param certificate Certificate info previously parsed.
	 * @param certificateType Type key returned by {@link #getType()}.
	 */
	public TypedCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate, String certificateType)
	{
		super(certificate);
		this.certificateType = certificateType;
	}

	@Override
	public final String getCif()
	{
		return certificate.getPersonalIdAttribute();
	}

	@Override
	public final String getType()
	{
		return certificateType;
	}

}
