/*
 * Reads an organ-seal certificate whose identity fields sit in a subject alternative name
 * structure identified by the fixed certificateOid. Every accessor passes that OID to the matching
 * getSubjectAltName method. The name, company, unit and id readers catch exceptions, log them with
 * an empty message and return "". getCif and getNif pass their value and any exception straight
 * through.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

public class OrganSealSoftwareCertificate extends CertificateInfo
{
	private String certificateOid = "1.3.6.1.4.1.8149.3.17.2.0";

	/**
	 * Logger
	 */
	private static final EsignaLogger log = EsignaLogger.getLogger2(OrganSealSoftwareCertificate.class.getName());

	public OrganSealSoftwareCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getCif()
	{
		return certificate.getSubjectAltNameCif(certificateOid);
	}

	@Override
	public final String getNif()
	{
		return certificate.getSubjectAltNameNif(certificateOid);
	}

	@Override
	public final String getType()
	{
		return "accv_sello_organo_sw";
	}

	@Override
	public final String getFullName()
	{
		String fullName = "";

		try
		{
			if (certificate.isValidCertificate())
			{
				// A valid certificate gives name plus surnames. An invalid one, or a result that
				// is only whitespace, falls back to the common name.
				fullName = getName2().concat(" ").concat(getSurnames());
			}

			if (fullName == null || fullName.trim().equals(""))
			{
				fullName = certificate.getCommonName();
			}
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return fullName;
	}

	@Override
	public final String getName2()
	{
		String name = "";

		try
		{
			name = certificate.getSubjectAltNameName(certificateOid);
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return name;
	}

	@Override
	public final String getSurnames()
	{
		String surname = "";
		try
		{
			// String.concat throws NullPointerException when either surname is null, and the catch
			// turns that into an empty result.
			surname = certificate.getSubjectAltNameSurname1(certificateOid).concat(" ").concat(certificate.getSubjectAltNameSurname2(certificateOid));
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return surname;
	}

	@Override
	public final String getAlternativeId()
	{
		String altId = "";
		try
		{
			altId = certificate.getSubjectAltNameCat(certificateOid);
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return altId;
	}

	@Override
	public final String getCompanyName()
	{
		String orgName = "";
		try
		{
			// The company name is the center value of the alternative name.
			orgName = certificate.getSubjectAltNameCenter(certificateOid);
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return orgName;
	}

	@Override
	public final String getOrganizationUnit()
	{
		String orgid = "";
		try
		{
			orgid = certificate.getSubjectAltNameDep(certificateOid);
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return orgid;
	}
}
