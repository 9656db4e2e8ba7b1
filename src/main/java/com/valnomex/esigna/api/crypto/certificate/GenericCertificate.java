/*
 * Adapts a parsed certificate whose full name comes from the subject directory name, whose
 * organization unit is the common name and whose serial number is the issuer unit. getCompanyName
 * builds on getOrganizationUnit.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

public class GenericCertificate extends CertificateInfo
{

	private static final EsignaLogger log = EsignaLogger.getLogger2(GenericCertificate.class.getName());

	public GenericCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getFullName()
	{
		String fullName = "";

		try
		{
			if (certificate.isValidCertificate())
			{
				fullName = (String) certificate.getDirectoryNameObject();
			}

			// For a directory name "CN=A|B", the pipes become spaces and the step below keeps "A
			// B". Everything after the first '=' is kept, later '=' signs included.
			fullName = fullName.replaceAll("\\|", " ");

			// keep only the value after the first '='
			int dniIndex = fullName.indexOf('=');
			if (dniIndex >= 0)
			{
				fullName = fullName.substring(dniIndex + 1);
			}

			// An invalid certificate reaches here with an empty name, so the base-class fallback
			// is used.
			if (fullName == null || fullName.isEmpty())
			{
				fullName = getFallbackName();
			}
		}
		catch (Exception e)
		{
			log.error2("[getSubscriberPhisicalPersonName] Error recuperando subscriberPhisicalPersonName.", e);
		}

		return fullName;
	}

	@Override
	public final String getCompanyName()
	{
		String companyName = "";

		// the company name follows the first '-' of the organization unit
		String commonName = this.getOrganizationUnit();
		int nameStart = commonName.indexOf('-');

		if (nameStart >= 0)
		{
			companyName = commonName.substring(nameStart + 1).trim();
		}

		return companyName;
	}

	@Override
	public final String getOrganizationUnit()
	{
		return certificate.getCommonName();
	}

	@Override
	public final String getSerialNumber()
	{
		return certificate.getIssuerUnit();
	}
}
