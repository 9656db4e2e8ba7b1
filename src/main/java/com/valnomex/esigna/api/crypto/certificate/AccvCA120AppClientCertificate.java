package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

/**
 * <p>
 * Wrapper para instanciar un certificado digital de cliente emitido por la
 * <b>Agència de Tecnologia i Certificació Electrònica</b> (ACCVCA-120).<br>
 * 
 */
public class AccvCA120AppClientCertificate extends GenericClientCertificate
{
	/** Certificado de aplicación */
	public static final String ACCV_CA120_CERT_APLICATION_POLICY_ID = "1.3.6.1.4.1.8149.3.5.4.0";

	/** Logger */
	private static final LogToolbox logger4 = LogToolbox
			.createLogInstance(AccvCA120AppClientCertificate.class.getName());

	/**
	 * Crea un nuevo certificado a partir del <code>X509Certificate</code>
	 * proporcionado.
	 * 
	 * @param fname identificador que se pasa a <code>GenericClientCertificate</code>
	 * @param cert <code>X509Certificate</code> a partir del cual se crea el
	 *            nuevo <code>GenericClientCertificate</code>.
	 */
	public AccvCA120AppClientCertificate(String fname, X509Certificate cert)
	{
		super(fname, cert);
	}

	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String subscriberPhisicalPersonName = "";

		try
		{
			// The directory-name alternative name is used only when the custodian is to be shown
			// as signer. Each '|' becomes a blank and everything up to the first '=' is dropped,
			// e.g. "X=ANA|PEREZ" gives "ANA PEREZ".
			if (isShowCustodianAsSigner())
			{
				subscriberPhisicalPersonName = (String)getDirectoryNameAlternativeName();
				subscriberPhisicalPersonName = subscriberPhisicalPersonName.replaceAll("\\|", " ");
				int idx = subscriberPhisicalPersonName.indexOf('=');
				if (idx >= 0)
				{
					subscriberPhisicalPersonName = subscriberPhisicalPersonName.substring(idx + 1);
				}
			}
			// An empty result, or the flag being off, falls back to the formatted common name.
			if (subscriberPhisicalPersonName == null || subscriberPhisicalPersonName.isEmpty())
			{
				subscriberPhisicalPersonName = getFormattedCommonName();
			}
		}
		catch (Exception e)
		{
			logger4.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando subscriberPhisicalPersonName.",
					e);
		}

		return subscriberPhisicalPersonName;
	}

	@Override
	public String getSubscriberCompanyName()
	{
		String subscriberCompanyName = "";

		String unit = getSubscriberOrganizationUnit();
		// The company name is the trimmed text after the first '-' of the common name, e.g. "APP -
		// ENTIDAD" gives "ENTIDAD". With no '-' it is "".
		int i = unit.indexOf('-');
		if (i >= 0)
		{
			subscriberCompanyName = unit.substring(i + 1).trim();
		}

		return subscriberCompanyName;
	}

	@Override
	public String getSubscriberOrganizationUnit()
	{
		return getSubjectCommonName();
	}

	@Override
	public String getCertificationAuthorityName()
	{
		return getIssuerOrganizationUnit();
	}
}
