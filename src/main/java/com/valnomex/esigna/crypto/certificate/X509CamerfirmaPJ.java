package com.valnomex.esigna.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * Certificate attributes for certificates emitted by Camerfirma.
 */
public class X509CamerfirmaPJ extends X509CertificateAttributes {

    /**
     * Extension of X509CertificateAttributes
     * 
     * @param cert
     */
    public X509CamerfirmaPJ(X509Certificate cert) {
        super(cert);
    }

    /**
     * Get CIF on SUBJECT from X509v3
     * 
     * @return
     */
    @Override
    public String getCIF() {
        // Delegates unchanged to the getCIF of X509CertificateAttributes.
        return super.getCIF();
    }
}
