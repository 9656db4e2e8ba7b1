/*
 * Interprets a public-employee certificate from its subject. The NIF comes from the common name,
 * the CIF from the serialNumber attribute, and the surnames are cut from the base-class value.
 * getFullName joins the inherited getName2 with those surnames.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

public class PublicEmployeeCertificate extends CertificateInfo
{
	/**
	 * Logger
	 */
	private static final EsignaLogger log = EsignaLogger.getLogger2(PublicEmployeeCertificate.class.getName());

	public PublicEmployeeCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
	}

	@Override
	public final String getType()
	{
		return "accv_empleado_publico";
	}

	@Override
	public final String getNif()
	{
		// the NIF follows the first ':' of the common name
		String nameField = certificate.getCommonName();
		// For a common name "A:B:C", split gives ["A","B","C"] and "B" is returned. With no ':'
		// present, index 1 is out of range and the exception reaches the caller.
		String[] nameFields = nameField.split(":");

		return nameFields[1];
	}

	@Override
	public final String getCif()
	{
		return certificate.getSerialNumberAttribute();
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
		String surnames = "";

		try
		{
			String supSurnames = super.getSurnames();
			// For "X Y - Z" the parts are "X Y " and " Z", and "X Y" is returned after one
			// trailing space is dropped. With no '-' present, the result is "".
			String[] companyCandidates = supSurnames.split("-");

			if (companyCandidates != null && companyCandidates.length > 1)
			{
				surnames = companyCandidates[0];

				if (surnames.endsWith(" "))
				{
					surnames = surnames.substring(0, surnames.length() - 1);
				}
			}
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return surnames;
	}
}
