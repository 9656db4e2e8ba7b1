/*
 * Reads CertiCamara-specific subject attributes by OID: email, NIF and CIF each come from
 * getParameterValue applied to the inherited sdn with a dedicated key. Each getter returns an
 * empty string when no certificate is held, and otherwise whatever getParameterValue yields. The
 * V2 subclass reuses all of this except the CIF key.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class CertiCamaraClientCertificate extends GenericClientCertificate
{
	/**
	 * Policy identifiers are exposed as public constants, and the getters below do not read them.
	 */
	public static final String CERTICAMARA_PERTENENCIA_EMPRESA_POLICY_ID = "1.3.6.1.4.1.23267.50.1.1";
	public static final String CERTICAMARA_REPRESENTACION_EMPRESA_POLICY_ID = "1.3.6.1.4.1.23267.50.1.2";
	public static final String CERTICAMARA_FUNCION_PUBLICA_POLICY_ID = "1.3.6.1.4.1.23267.50.1.3";
	public static final String CERTICAMARA_PROFESIONAL_TITULADO_POLICY_ID = "1.3.6.1.4.1.23267.50.1.4";
	public static final String CERTICAMARA_PERSONA_NATURAL_POLICY_ID = "1.3.6.1.4.1.23267.50.1.5";
	public static final String CERTICAMARA_PERSONA_JURIDICA_POLICY_ID = "1.3.6.1.4.1.23267.50.1.8";
	public static final String CERTICAMARA_PERSONA_JURIDICA_TOKEN_VIRTUAL_ID = "1.3.6.1.4.1.23267.50.1.81";
    /**
     * These lookup keys keep the OID. prefix and are passed exactly as written to
     * getParameterValue.
     */
    public static final String OID_CERTICAMARA_SUBJECT_NIT = "OID.1.3.6.1.4.1.4710.1.3.2";
    public static final String OID_CERTICAMARA_SUBJECT_NIF = "OID.1.3.6.1.4.1.23267.2.2";
    public static final String OID_SUBJECT_MAIL_CERTICAMARA = "OID.1.2.840.113549.1.9.1";
    
    /**
     * Constructor.
     *
     * @param type
     * @param cert
     */
	public CertiCamaraClientCertificate(String type, X509Certificate cert) 
	{
		super(type, cert);
		
	}
	
    @Override
    public String	getSubscriberEmail()
    {
        String value = "";
        // The value is read from sdn only when a certificate is set, and stays empty otherwise.
        if (null!=cert)
        {
            value = getParameterValue(sdn, OID_SUBJECT_MAIL_CERTICAMARA);
        }
        
        return value;
    }
    
    @Override
    public String getNIF()
    {
        String value = "";
        if (null!=cert)
        {
            value = getParameterValue(sdn, OID_CERTICAMARA_SUBJECT_NIF);
        }
        
        return value;
    }
    
    @Override
    public String getCIF()
    {
        String value = "";
        if (null!=cert)
        {
            // The CIF is taken from the attribute under the NIT key, not from a CIF-named OID.
            value = getParameterValue(sdn, OID_CERTICAMARA_SUBJECT_NIT);
        }
        
        return value;
    }
}
