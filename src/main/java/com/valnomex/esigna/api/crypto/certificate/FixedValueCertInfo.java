package com.valnomex.esigna.api.crypto.certificate;

/**
 * Contiene informacion de un certificado logico interno.
 */
public final class FixedValueCertInfo extends CertificateInfo {

    /** Tipo de certificado. */
    private String value;

    /**
     * Crea una nueva instancia.
     *
     * @param certInfo
     *            the cert info
     * @param ptype
     *            the type of certificate
     * @param pissuer
     *            the issuer
     */
    public FixedValueCertInfo(final com.valnomex.esigna.crypto.cert.CertificateInfo certInfo,
            final String ptype, final String pissuer) {
        super(certInfo);
        // Type is the value given at construction; nothing in the certificate is read for it.
        this.value = ptype;
    }

    @Override
    public final String getType() {
        return this.value;
    }

}
