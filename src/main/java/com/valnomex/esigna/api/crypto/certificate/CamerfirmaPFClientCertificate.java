/*
 * Wraps an X509Certificate in the generic client-certificate base and adds three public policy
 * identifier strings; every data accessor comes from GenericClientCertificate.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class CamerfirmaPFClientCertificate extends GenericClientCertificate
{

    public static final String CAM_PF_POLICY_ID = "1.3.6.1.4.1.17326.10.9.2.1.1";
    public static final String CAM_PF_NEW_SW_POLICY_ID = "1.3.6.1.4.1.17326.10.8.2.1.1";
    public static final String CAM_PF_NEW_HW_POLICY_ID = "1.3.6.1.4.1.17326.10.8.2.2.2";

    /**
     * Constructor.
     * 
     * @param type
     * @param cert
     */
    public CamerfirmaPFClientCertificate(String type, X509Certificate cert)
    {
        // Both arguments go unchanged to the base class, since this class adds no state of its
        // own.
        super(type, cert);
    }
}
