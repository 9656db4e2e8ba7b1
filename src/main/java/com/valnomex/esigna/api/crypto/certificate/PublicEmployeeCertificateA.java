/*
 * Reads a public-employee certificate whose NIF, CIF and surnames come from a subject alternative
 * name structure under the fixed certificateOid. It uses the same type key as the other
 * public-employee classes. getFullName joins the inherited getName2 with the overridden
 * getSurnames.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

public class PublicEmployeeCertificateA extends CertificateInfo
{
	private String certificateOid = "1.3.6.1.4.1.8149.3.13.2.0";

	/**
	 * Logger
	 */
	private static final EsignaLogger log = EsignaLogger.getLogger2(PublicEmployeeCertificateA.class.getName());

	public PublicEmployeeCertificateA(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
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
		return "accv_empleado_publico";
	}

	@Override
	public final String getFullName()
	{
		String fullName = "";

		try
		{
			fullName = getName2().concat(" ").concat(getSurnames());
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return fullName;
	}

	@Override
	public final String getSurnames()
	{
		String surname = "";
		try
		{
			// If either surname accessor returns null, concat throws and the catch leaves "" as
			// the result.
			surname = certificate.getSubjectAltNameSurname1(certificateOid).concat(" ").concat(certificate.getSubjectAltNameSurname2(certificateOid));
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return surname;
	}

	@Override
	public final String getOrganizationUnit()
	{
		String orgid = "";

		// a generic "EMPLEADO PUBLICO" unit is replaced by the title
		if (certificate.getOrganizationalUnit().toUpperCase().equals("EMPLEADO PUBLICO"))
		{
			orgid = certificate.getTitle();
		}
		else
		{
			orgid = certificate.getOrganizationalUnit();
		}

		return orgid;
	}
}
