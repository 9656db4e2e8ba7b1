/*
 * Generic client-certificate subclass that adds one policy identifier constant and a getter for
 * the inherited type string set by the constructor.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class CamerfirmaPRClientCertificate extends GenericClientCertificate
{

    public static final String CAM_PR_POLICY_ID = "1.3.6.1.4.1.17326.10.9.3.1.1";

    public CamerfirmaPRClientCertificate(String type, X509Certificate cert)
    {
        super(type, cert);
    }

    public String getType()
    {
        return this.type;
    }
}
