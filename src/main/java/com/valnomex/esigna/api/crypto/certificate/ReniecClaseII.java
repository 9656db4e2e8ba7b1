/*
 * Client certificate variant that reads the email from a subject attribute rather than the RFC822
 * alternative name, reports no CIF, and takes the NIF from the first hyphen-separated piece of the
 * subject serial number. The remaining overrides repeat the base behavior.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class ReniecClaseII extends GenericClientCertificate
{
	/** Other Subject Name */
	public static final String OID_RENIEC_SUBJECT_NIT = "OID.1.3.6.1.4.1.4710.1.3.2";
	/** Email Address */
	public static final String OID_SUBJECT_MAIL_RENIEC = "OID.1.2.840.113549.1.9.1";

	public ReniecClaseII(String type, X509Certificate x509Certificate)
	{
		super(type, x509Certificate);
	}
	
	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String name = getSubjectName() + " " + getSubjectSurnames();

		if (name.trim().equals("") == true)
		{
			name = getSubjectCommonName();
		}

		return name;
	}
	
	@Override
	public String getSubjectSurname()
	{
		return getSubjectSurnames();
	}

	@Override
	public String getSubscriberOrganizationUnit()
 {
		return getSubjectOrganizationUnit();
	}

	@Override
	public String getSubscriberCompanyName()
 {
		return getSubjectOrganization();
	}

	@Override
	public String getSubscriberEmail()
 {
		String rfc822AlternativeName = "";

		// Without a loaded certificate the email stays empty text.
		if (this.cert != null)
		{
			rfc822AlternativeName = getParameterValue(this.sdn, OID_SUBJECT_MAIL_RENIEC);
		}

		return rfc822AlternativeName;
	}
	
	@Override
	public String getCertificationAuthorityName()
	{
		return getIssuerCN();
	}
	
	@Override
	public String getSubscriberTitle()
	{
		return getSubjectTParameter();
	}

	@Override
	public String getFormattedCommonName()
 {
		return getSubjectCommonName();
	}
	
	@Override
	public String getCIF()
	{
		return "";
	}

	@Override
	public String getNIF()
	{
		String nif = null;
		String[] firstSplitSerialNumber = null;

		// No exception handling here: a null serial number lets the split failure reach the
		// caller.
		firstSplitSerialNumber = getSubjectSerialNumber().split("-");
		// Guards the case where split returns no pieces, such as a serial number made only of
		// hyphens, which leaves the NIF null.
		if ((firstSplitSerialNumber.length > 0))
		{
			// For X:111-Y:222 the first piece X:111 gives 111; without a colon the whole piece is
			// kept.
			nif = firstSplitSerialNumber[0].substring(firstSplitSerialNumber[0].indexOf(':') + 1, firstSplitSerialNumber[0].length());
		}

		return nif;
	}

	@Override
	public String getSubjectGivenName()
	{
		return getSubjectName();
	}
}
