/*
 * Uses the same RFC 1779 parsing as X500Certificate for the alternative id and the name.
 * getFullName first checks that the directory name is present; when it is not, it builds the name
 * from the certificate's given-name and surname accessors, then falls back to the common name.
 * Company, unit and CIF map directly to the organization, organizational unit and serialNumber
 * attribute.
 */
package com.valnomex.esigna.api.crypto.certificate;

import javax.security.auth.x500.X500Principal;

public final class X500FallbackCertificate extends CertificateInfo
{
	public X500FallbackCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getAlternativeId()
	{
		String altId = null;

		X500Principal p = new X500Principal((String) this.certificate.getDirectoryNameObject());
		String name = p.getName(X500Principal.RFC1779);

		altId = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(name, "OID.2.5.4.12");

		return altId;
	}

	@Override
	public final String getFullName()
	{
		String fullName = (String) certificate.getDirectoryNameObject();

		// Only a non-empty directory name is parsed, so the X500Principal constructor is never
		// given null or "" here.
		if (fullName != null && !fullName.equals(""))
		{
			X500Principal p = new X500Principal(fullName);
			String name = p.getName(X500Principal.RFC1779);

			fullName = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(name, "OID.2.5.4.42");
			String lastName = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(name, "OID.2.5.4.4");

			if ((lastName != null) && (!lastName.equals("")))
			{
				if ((fullName != null) && (!fullName.equals("")))
				{
					fullName = fullName.concat(" ").concat(lastName);
				}
				else
				{
					fullName = lastName;
				}
			}
		}
		else if ((fullName = certificate.getGivenName() + " " + certificate.getSurname()).trim().equals(""))
		{
			fullName = certificate.getCommonName();
		}

		return fullName;
	}

	@Override
	public final String getCompanyName()
	{
		return certificate.getOrganization();
	}

	@Override
	public final String getOrganizationUnit()
	{
		return certificate.getOrganizationalUnit();
	}

	@Override
	public final String getFallbackName()
	{
		String subject = "";

		// try recover common name from X500
		subject = this.certificate.getSubject();
		subject = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(subject, "CN");

		return subject;
	}

	@Override
	public final String getCif()
	{
		return certificate.getSerialNumberAttribute();
	}
}
