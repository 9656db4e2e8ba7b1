package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Contiene informacion de un certificado logico personal interno.
 */
public class PersonCertInfo extends CertificateInfo {

    /** Logger de clase. */
    private static final EsignaLogger log3 = EsignaLogger.getLogger2(PersonCertInfo.class.getName());

    /** The cert type. */
    private String certType;

    /**
     * Crea una nueva instancia.
     *
     * @param certInfo
     *            the cert info
     * @param ptype
     *            the ptype
     */
    public PersonCertInfo(final com.valnomex.esigna.crypto.cert.CertificateInfo certInfo, final String ptype) {
        super(certInfo);
        this.certType = ptype;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getFullName()
     */
    @Override
    public final String getFullName() {
        // Only a valid certificate has its directory name parsed. Pipes become spaces, then
        // everything up to the first '=' is dropped, e.g. "CN=Ana|Gil" gives "Ana Gil".
        String subsPhysicalPerson = "";
        try {
            if (this.certificate.isValidCertificate()) {
                subsPhysicalPerson = ((String) this.certificate.getDirectoryNameObject()).replaceAll("\\|", " ");
                // Se queda con el valor tras el primer '='
                final int index = subsPhysicalPerson.indexOf('=');
                // Without any '=' the whole pipe-replaced string is kept.
                if (index >= 0) {
                    subsPhysicalPerson = subsPhysicalPerson.substring(index + 1);
                }
            }
            // An empty result, including every invalid certificate, uses getFallbackName.
            if (subsPhysicalPerson == null || subsPhysicalPerson.isEmpty()) {
                subsPhysicalPerson = this.getFallbackName();
            }
        } catch (Exception ex) {
            // Any exception, such as a non-String directory name, is logged and the value held at
            // that point is returned, without the fallback.
            log3.error2("[getSubscriberPhisicalPersonName] Error recuperando"
                    + " subscriberPhisicalPersonName.", ex);
        }

        return subsPhysicalPerson;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCompanyName()
     */
    @Override
    public final String getCompanyName() {
        // Company name is the trimmed text after the first '-' of the common name: "B12 - Acme -
        // Sur" gives "Acme - Sur", and no '-' gives "".
        final String commonName = this.getOrganizationUnit();
        // El nombre de la compañia es lo que sigue al primer '-'
        final int index = commonName.indexOf('-');
        String companyName;
        if (index >= 0) {
            companyName = commonName.substring(index + 1).trim();
        } else {
            companyName = "";
        }
        return companyName;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getOrganizationUnit()
     */
    @Override
    public final String getOrganizationUnit() {
        return this.certificate.getCommonName();
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getSerialNumber()
     */
    @Override
    public final String getSerialNumber() {
        // The serial number reported here is the issuer unit of the wrapped certificate.
        return this.certificate.getIssuerUnit();
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getType()
     */
    @Override
    public final String getType() {
        return this.certType;
    }

}
