/*
 * Changes only the CIF lookup to a different subject attribute key and keeps the email and NIF
 * getters of CertiCamaraClientCertificate.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class CertiCamaraClientCertificateV2 extends CertiCamaraClientCertificate
{

	public static final String OID_CERTICAMARA_SUBJECT_NIT_V2 = "OID.1.3.6.1.4.1.23267.2.3";

	public CertiCamaraClientCertificateV2(String type, X509Certificate cert)
    {
        super(type, cert);
    }
	
	@Override
    public String getCIF()
    {
        String value = "";
        if (null != cert)
        {
            // The returned value stays empty without a certificate, just as in the parent getter.
            value = getParameterValue(sdn, OID_CERTICAMARA_SUBJECT_NIT_V2);
        }
        
        return value;
    }

}
