/*
 * Adapts a parsed certificate to the CertificateInfo accessors for one issuer family. The
 * constructor classifies the certificate once from its common name. getNif and getCompanyName read
 * the first value of an extension list by OID, and getCif and getOrganizationUnit read the
 * organizational-unit entries at positions 1 and 2. getSerialNumber returns the issuer's OU
 * attribute. The extension and issuer readers log any failure and return null.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.util.Vector;

import com.valnomex.esigna.api.util.EsignaLogger;

public class BanrepCertificate extends CertificateInfo
{
	private EsignaLogger log = EsignaLogger.getLogger2(BanrepCertificate.class.getName());

	private String certificateKind;

	public BanrepCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate)
	{
		super(certificate);
		// Set before the try so that any exception during classification leaves the subscriber key
		// in place.
		this.certificateKind = "ac_banrep_suscriptor"; // Certificado por defecto
		String commonName = "";
		try
		{
			commonName = certificate.getCommonName();

			// The "SB" test runs first, so a common name that contains both "SB" and the CIF is
			// classified as b2b. getCif reads the wrapped certificate, which super has already
			// stored.
			if (commonName.contains("SB"))
			{
				this.certificateKind = "ac_banrep_b2b";
			}
			else if (commonName.contains(this.getCif()))
			{
				this.certificateKind = "ac_banrep_aplication";
			}
			else
			{
				this.certificateKind = "ac_banrep_suscriptor";
			}
		}
		catch (Exception e)
		{
			this.log.error2("Error al comprobar el tipo de certificado para : " + commonName, e);
		}
	}

	@Override
	public final String getNif()
	{
		String nifNumber = null;
		Vector nifVector = null;
		try
		{
			// Only the first entry of the list is used; an absent or empty list leaves the result
			// null.
			nifVector = certificate.getExtensionList("1.3.6.1.4.1.14236.1.1.1");
			if ((nifVector != null) && (nifVector.size() > 0))
			{
				nifNumber = (String) nifVector.get(0);
			}
		}
		catch (Exception e)
		{
			this.log.error2("Error al recuperar el nif", e);
		}
		finally
		{
			nifVector = null;
		}
		return nifNumber;
	}

	@Override
	public final String getCif()
	{
		return certificate.getOrganizationalUnitAt(1);
	}

	@Override
	public final String getOrganizationUnit()
	{
		return certificate.getOrganizationalUnitAt(2);
	}

	@Override
	public final String getCompanyName()
	{
		String nifNumber = null;
		Vector nifVector = null;
		try
		{
			nifVector = certificate.getExtensionList("1.3.6.1.4.1.14236.1.1.4");
			if ((nifVector != null) && (nifVector.size() > 0))
			{
				nifNumber = (String) nifVector.get(0);
			}
		}
		catch (Exception e)
		{
			this.log.error2("Error al recuperar el organization", e);
		}
		finally
		{
			nifVector = null;
		}
		return nifNumber;
	}

	@Override
	public final String getType()
	{
		return this.certificateKind;
	}

	@Override
	public final String getSerialNumber()
	{
		String depto = null;

		try
		{
			depto = com.valnomex.esigna.crypto.cert.CertificateInfo.parseDnAttributeValue(certificate.getIssuer(), "OU");
		}
		catch (Exception e)
		{
			this.log.error2("Error al recuperar el nombre del emisor", e);
		}
		return depto;
	}
}
