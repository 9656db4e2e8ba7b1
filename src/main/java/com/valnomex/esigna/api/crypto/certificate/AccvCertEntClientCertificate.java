/*
 * Maps the identity getters of GenericClientCertificate onto plain subject fields: NIF comes from
 * getSubjectAEATNifExtension, CIF from the subject serial number, and company name from the
 * subject common name.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class AccvCertEntClientCertificate extends GenericClientCertificate {

    public static final String ACCV_CERT_ENTITY_POLICY_ID = "1.3.6.1.4.1.8149.3.10.1.0";

    public AccvCertEntClientCertificate (String folder, X509Certificate x509Certificate) {
        super(folder, x509Certificate);
    }

    @Override
    public String getNIF() {
        return getSubjectAEATNifExtension();
    }

    @Override
    public String getCIF() {
        return getSubjectSerialNumber();
    }

    @Override
    public String getSubscriberCompanyName() {
        return getSubjectCommonName();
    }

}
