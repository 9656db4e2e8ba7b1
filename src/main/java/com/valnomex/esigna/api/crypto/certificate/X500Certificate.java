/*
 * Reads name fields from the subject directory name by parsing it with X500Principal and rendering
 * it in RFC 1779 form, where attributes appear as OID.x.y.z keys that getDnAttribute can pick out.
 * Company, unit, serial number and CIF map directly onto the organization, organizational unit,
 * issuer organization and serialNumber attribute. Nothing here catches exceptions.
 */
package com.valnomex.esigna.api.crypto.certificate;

import javax.security.auth.x500.X500Principal;

public final class X500Certificate extends CertificateInfo
{
	public X500Certificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getAlternativeId()
	{
		String altId = null;

		// A null or malformed directory name makes the X500Principal constructor throw, and the
		// exception reaches the caller.
		X500Principal p = new X500Principal((String) this.certificate.getDirectoryNameObject());
		String name = p.getName(X500Principal.RFC1779);

		altId = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(name, "OID.2.5.4.12");

		return altId;
	}

	@Override
	public final String getFullName()
	{
		String fullName = (String) certificate.getDirectoryNameObject();
		X500Principal p = new X500Principal(fullName);
		String name = p.getName(X500Principal.RFC1779);

		String firstName = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(name, "OID.2.5.4.42");
		String lastName = com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(name, "OID.2.5.4.4");

		// With given name "A" and surname "B" this returns "A B". With no given name it returns
		// "B". With no surname it returns the given-name value as found, which may be null.
		if ((lastName != null) && (!lastName.equals("")))
		{
			if ((firstName != null) && (!firstName.equals("")))
			{
				firstName = firstName.concat(" ").concat(lastName);
			}
			else
			{
				firstName = lastName;
			}
		}
		return firstName;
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
	public final String getSerialNumber()
	{
		return certificate.getIssuerOrganization();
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
