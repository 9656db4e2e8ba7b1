/*
 * Client certificate variant matching the second Reniec class for email and NIF, but deriving the
 * CIF from the second hyphen-separated piece of the subject serial number. Neither extraction
 * catches exceptions, and the CIF has no fallback to the company ID attribute used by the generic
 * version.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class ReniecIII extends GenericClientCertificate
{
	public static final String OID_SUBJECT_MAIL_RENIEC = "OID.1.2.840.113549.1.9.1";

	public ReniecIII(String type, X509Certificate x509Certificate)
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

		if (this.cert != null)
		{
			// The email comes from a subject attribute; with no certificate loaded the result is
			// empty text.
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
	public Object getDirectoryNameAlternativeName()
 {
		return super.getDirectoryNameAlternativeName();
	}

	@Override
	public String getCIF()
	{
		String cif = null;
		String[] firstSplitSerialNumber = null;

		{
			firstSplitSerialNumber = getSubjectSerialNumber().split("-");
			// A serial number without a hyphen yields one piece, so the CIF stays null.
			if ((firstSplitSerialNumber.length > 1))
			{
				// For X:111-Y:222 the result is 222, the text after the first colon of the second
				// piece.
				cif = firstSplitSerialNumber[1].substring(firstSplitSerialNumber[1].indexOf(':') + 1, firstSplitSerialNumber[1].length());
			}
		}
		return cif;
	}

	@Override
	public String getNIF()
	{
		String nif = null;
		String[] firstSplitSerialNumber = null;

		{
			firstSplitSerialNumber = getSubjectSerialNumber().split("-");
			// Same first-piece rule as the second Reniec class: X:111-Y:222 gives 111, and a split
			// with no pieces leaves null.
			if ((firstSplitSerialNumber.length > 0))
			{
				nif = firstSplitSerialNumber[0].substring(firstSplitSerialNumber[0].indexOf(':') + 1, firstSplitSerialNumber[0].length());
			}
		}
		return nif;
	}

	@Override
	public String getSubjectGivenName()
	{
		return getSubjectName();
	}
}
