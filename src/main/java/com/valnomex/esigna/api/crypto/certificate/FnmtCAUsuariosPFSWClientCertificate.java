/*
 * Maps one kind of client certificate onto the common certificate accessors, reading values from
 * the subject through the inherited attribute helpers. Company name, CIF and organization unit are
 * fixed to empty text, so this type never yields company data. The NIF comes from the subject
 * serial number, reduced to its identifier part when it is in ETSI person-identifier form. The
 * person name joins the given-name and surname accessors, which here resolve to the subject name
 * and surnames.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

public class FnmtCAUsuariosPFSWClientCertificate extends GenericClientCertificate
{
	/**
	 * Policy identifier exposed for callers; nothing in this class reads it.
	 */
	public static final String FNMT_USUARIOS_PF_SW_POLICY_ID = "1.3.6.1.4.1.5734.3.10.1";
	private final static LogToolbox logger = LogToolbox.createLogInstance(FnmtCAUsuariosPFSWClientCertificate.class.getName());

	public FnmtCAUsuariosPFSWClientCertificate(String type, X509Certificate x509Certificate)
	{
		super(type, x509Certificate);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getSubscriberCompanyName()
	 */
	@Override
	public String getSubscriberCompanyName()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getNIF()
	 */
	@Override
	public String getNIF()
	{
		// Any failure while reading or parsing the serial number is logged and leaves null as the
		// result instead of propagating.
		String nif = null;
		String serialNumber = null;

		try
		{
			serialNumber = getSubjectSerialNumber();

			// ETSI person identifier: extract the identifier part
			if (EtsiPersonIdentifierUtils.isEtsiPersonId(serialNumber))
			{
				nif = EtsiPersonIdentifierUtils.getPersonId(serialNumber);
			}
			else
			{
				nif = serialNumber;
			}
		}
		catch (Exception e)
		{
			logger.errorWithTrace("Error al obtener el NIF", e);
		}

		return nif;
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getCIF()
	 */
	@Override
	public String getCIF()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getSubscriberPhisicalPersonName()
	 */
	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String name = null;
		try
		{
			// Goes through the overridable given-name and surname getters; unlike the inherited
			// version there is no fallback to the common name when both parts are empty.
			name = getSubjectGivenName() + " " + getSubjectSurname();
		}
		catch (Exception e)
		{
			logger.errorWithTrace("Error al recuperar el nombre del emisor", e);
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getSubjectGivenName()
	 */
	@Override
	public String getSubjectGivenName()
	{
		return getSubjectName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#
	 * getSubjectSurname()
	 */
	@Override
	public String getSubjectSurname()
	{
		return getSubjectSurnames();
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#
	 * getSubscriberOrganizationUnit()
	 */
	@Override
	public String getSubscriberOrganizationUnit()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#
	 * getCertificationAuthorityName()
	 */
	@Override
	public String getCertificationAuthorityName()
	{
		return getIssuerCN();
	}
}
