package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class CamerfirmaFEClientCertificate extends GenericClientCertificate
{

    /**
     * Constructor.
     * 
     * @param type
     * @param cert
     */
    public CamerfirmaFEClientCertificate(String type, X509Certificate cert)
    {
        super(type, cert);
    }

    /**
     * Obtiene el Cif.
     * 
     * @return cif en formato String.
     */
    public String getCIF()
    {
        // getCIF and getNIF both return the subject company ID, so for this profile the two values
        // are always equal.
        return getSubjectCompanyID();
    }

    /**
     * Obtiene el NIF.
     * 
     * @return nif en formato String.
     */
    public String getNIF()
    {
        return getSubjectCompanyID();
    }
}
