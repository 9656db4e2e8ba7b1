package com.valnomex.esigna.api.crypto.certificate;

/**
 * Provee funcionalidad extra para los certificados de persona jurídica.
 */
public final class AccvLegalPersonCertInfo extends CertificateInfo {

    /**
     * Crea una nueva instancia.
     *
     * @param certInfo
     *            the cert info
     */
    public AccvLegalPersonCertInfo(final com.valnomex.esigna.crypto.cert.CertificateInfo certInfo) {
        super(certInfo);
    }

    /**
     * Fixed type for every instance, whatever the wrapped certificate holds.
     */
    @Override
    public final String getType() {
        return "accv_persona_juridica";
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getNif()
     */
    @Override
    public final String getNif() {
        // For this kind the NIF is the corporate code; the CIF comes from the serialNumber
        // attribute and the company name from the common name.
        return this.certificate.getCorporateCode();
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCif()
     */
    @Override
    public final String getCif() {
        return this.certificate.getSerialNumberAttribute();
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCompanyName()
     */
    @Override
    public final String getCompanyName() {
        return this.certificate.getCommonName();
    }

}
