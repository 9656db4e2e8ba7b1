/*
 * Client certificate variant that differs from the generic one only by a getType override
 * returning the same stored type string.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class MincitGenericCertificate extends GenericClientCertificate
{

	public MincitGenericCertificate(String type, X509Certificate x509Certificate)
	{
		super(type, x509Certificate);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getType()
	 */
	@Override
	public String getType()
	{
		return this.type;
	}
}
