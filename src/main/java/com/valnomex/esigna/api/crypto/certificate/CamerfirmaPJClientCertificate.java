/*
 * Redirects the CIF and NIF lookups of the generic base: CIF comes from the subject serial number,
 * and NIF from the AEAT NIF extension reader.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class CamerfirmaPJClientCertificate extends GenericClientCertificate
{

    public CamerfirmaPJClientCertificate(String type, X509Certificate cert)
    {
        super(type, cert);
    }

    public String getCIF()
    {
        return getSubjectSerialNumber();
    }

    public String getNIF()
    {
        return getSubjectAEATNifExtension();
    }

    /**
     * Returns the type string that the constructor handed to the base class.
     */
    public String getType()
    {
        return this.type;
    }

}
