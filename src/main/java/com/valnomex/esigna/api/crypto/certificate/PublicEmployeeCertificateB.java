/*
 * Reads a public-employee certificate from a subject alternative name structure under its own
 * fixed certificateOid, which differs from the one PublicEmployeeCertificateA uses. CIF, NIF,
 * surnames and department all come from that structure. Name joining and the type key match the
 * other public-employee classes.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

public class PublicEmployeeCertificateB extends CertificateInfo
{
	private String certificateOid = "1.3.6.1.4.1.8149.3.13.3.0";

	/**
	 * Logger
	 */
	private static final EsignaLogger log = EsignaLogger.getLogger2(PublicEmployeeCertificateB.class.getName());

	public PublicEmployeeCertificateB(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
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
			// A null surname makes concat throw; the catch then logs with an empty message and
			// returns "".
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
		String orgUnit = "";

		// fall back to the title when the department is missing
		orgUnit = certificate.getSubjectAltNameDep(certificateOid);

		// Both a null and an empty department trigger the title fallback.
		if (orgUnit == null || orgUnit.equals(""))
		{
			orgUnit = certificate.getTitle();
		}

		return orgUnit;
	}
}
