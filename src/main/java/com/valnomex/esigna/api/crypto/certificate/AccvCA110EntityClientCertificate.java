package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * <p>
 * Wrapper para instanciar un certificado digital de cliente emitido por la
 * <b>Agència de Tecnologia i Certificació Electrònica</b> (ACCVCA-110).<br>
 * 
 */
public class AccvCA110EntityClientCertificate extends GenericClientCertificate
{
	/** Certificat electrònic de Persona Jurídica */
	public static final String ACCV_CA110_CERT_ENTITY_POLICY_ID = "1.3.6.1.4.1.8149.3.10.2.0";

	/** Sello Electrónico de entidad, en software */
	public static final String ACCV_SELLO_ELECTRONICO_ENTIDAD_SW_POLICY_ID = "0.4.0.194112.1.1";

	/** Sello Electrónico de entidad, en hardware */
	public static final String ACCV_SELLO_ELECTRONICO_ENTIDAD_HW_POLICY_ID = "0.4.0.194112.1.3";

	/** Tipo de certificado de persona jurídica */
	public static final String ACCV_CERT_LEGAL_ENTITY = "accv_persona_juridica";

	/**
	 * Crea un nuevo certificado a partir del <code>X509Certificate</code>
	 * proporcionado.
	 * 
	 * @param fname identificador que se pasa a <code>GenericClientCertificate</code>
	 * @param cert <code>X509Certificate</code> a partir del cual se crea el
	 *            nuevo <code>GenericClientCertificate</code>.
	 */
	public AccvCA110EntityClientCertificate(String fname, X509Certificate cert)
	{
		super(fname, cert);
	}

	@Override
	public String getNIF()
	{
		return getSubjectAEATNifExtension();
	}

    @Override
    public String getCIF()
    {
        // For this legal-entity certificate the subject serial number holds the CIF, the common
        // name holds the company name, and the NIF is taken from the AEAT NIF extension.
        return getSubjectSerialNumber();
    }

    @Override
    public String getSubscriberCompanyName()
    {
        return getSubjectCommonName();
    }
}
