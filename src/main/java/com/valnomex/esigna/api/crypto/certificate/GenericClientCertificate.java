/*
 * Base implementation of the client-certificate interface, turning a wrapped X509 certificate into
 * subscriber, company and issuer values by delegating to the inherited attribute readers.
 * Subclasses override single accessors where their certificates place a value elsewhere. The type
 * string given at construction is kept unchanged and returned by getType, so it can be used to
 * tell certificate kinds apart.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.certificate.CertificateAttributes;

import java.security.cert.X509Certificate;

public class GenericClientCertificate extends CertificateAttributes implements ClientCertificateInterface
{

	private final static LogToolbox logger = LogToolbox.createLogInstance(GenericClientCertificate.class.getName());

	/**
	 * Protected so subclasses can branch on it when choosing which subject field to read.
	 */
	protected String type;

	public GenericClientCertificate(String type, X509Certificate x509Certificate)
	{
		super(x509Certificate);
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getSubscriberPhisicalPersonName()
	 */
	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String name = getSubjectName() + " " + getSubjectSurnames();

		// Blank only when both parts are empty or whitespace; a null part becomes the text null
		// through concatenation and so does not trigger the common-name fallback.
		if (name.trim().equals("") == true)
		{
			name = getSubjectCommonName();
		}

		return name;
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getSubjectGivenName()
	 */
	@Override
	public String getSubjectGivenName()
	{
		return getSubjectName();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getSubjectSurname()
	 */
	@Override
	public String getSubjectSurname()
	{
		return getSubjectSurnames();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getSubscriberOrganizationUnit()
	 */
	@Override
	public String getSubscriberOrganizationUnit()
	{
		return getSubjectOrganizationUnit();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getSubscriberCompanyName()
	 */
	@Override
	public String getSubscriberCompanyName()
	{
		return getSubjectOrganization();
	}

	public String getSubscriberEmail()
	{
		return getRFC822AlternativeName();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getCertificationAuthorityName()
	 */
	@Override
	public String getCertificationAuthorityName()
	{
		return getIssuerCN();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getSubscriberTitle()
	 */
	@Override
	public String getSubscriberTitle()
	{
		return getSubjectTParameter();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getFormattedCommonName()
	 */
	@Override
	public String getFormattedCommonName()
	{
		return getSubjectCommonName();
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getCIF()
	 */
	@Override
	public String getCIF()
	{
		String cif = null;
		String[] firstSplitSerialNumber = null;
		try
		{
			// split takes a regular expression and drops trailing empty pieces, so a serial number
			// without a hyphen yields one piece and skips the extraction below.
			firstSplitSerialNumber = getSubjectSerialNumber().split("-");
			if ((firstSplitSerialNumber.length > 1))
			{
				// Keeps what follows the first colon of the second piece: for X:111-Y:222 the
				// pieces are X:111 and Y:222, giving 222; with no colon, indexOf is -1 and the
				// whole piece is kept.
				cif = firstSplitSerialNumber[1].substring(firstSplitSerialNumber[1].indexOf(':') + 1, firstSplitSerialNumber[1].length());
			}

			// A missing or empty second piece falls back to the company ID attribute.
			if (cif == null || cif.isEmpty() == true)
			{
				cif = getSubjectCompanyID();
			}
		}
		catch (Exception e)
		{
			// A null serial number makes split throw, which lands here and returns null.
			logger.errorWithTrace("Error al recuperar el cif", e);
		}
		return cif;
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.ClientCertificateInterface#
	 * getNIF()
	 */
	@Override
	public String getNIF()
	{
		String nif = null;
		try
		{
			nif = getSubjectSerialNumber();
		}
		catch (Exception e)
		{
			logger.errorWithTrace("Error al recuperar el nif", e);
		}
		return nif;
	}

	@Override
	public String getType()
	{
		return this.type;
	}
}
