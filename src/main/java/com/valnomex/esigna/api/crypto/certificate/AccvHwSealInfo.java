/*
 * Reads subject attributes from a wrapped certificate's directory name and returns them through
 * the CertificateInfo getters, each attribute looked up under its own fixed object identifier.
 * Every lookup asks the inherited certificate field for the values under one identifier and takes
 * the first one as a String. A missing attribute or any exception becomes an empty string, and
 * exceptions are logged rather than propagated. getFullName joins getName2 and getSurnames. It
 * falls back to the common-name attribute when the certificate is not reported valid or the joined
 * name is blank.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.util.Vector;

import com.valnomex.esigna.api.util.EsignaLogger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Of the fields declared here, only certType is per instance; the identifiers and the logger are
 * static and shared by every instance.
 */
public class AccvHwSealInfo extends CertificateInfo {

    /** The Constant companyNameOid. */
    private static ASN1ObjectIdentifier companyNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.2");

    /** The Constant cifOid. */
    private static ASN1ObjectIdentifier cifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.3");

    /** The Constant nifOid. */
    private static ASN1ObjectIdentifier nifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.4");

    /** The Constant commonNameOid. */
    private static ASN1ObjectIdentifier commonNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.5");

    /** The Constant givenNameOid. */
    private static ASN1ObjectIdentifier givenNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.6");

    /** The Constant surname1Oid. */
    private static ASN1ObjectIdentifier surname1Oid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.7");

    /** The Constant surname2Oid. */
    private static ASN1ObjectIdentifier surname2Oid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.8");

    /** The Constant organizationNameOid. */
    private static ASN1ObjectIdentifier organizationNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.10");

    /** The Constant displayNameOid. */
    private static ASN1ObjectIdentifier displayNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.11");

    /** Tipo de certificado. */
    private String certType = "accv_sello_organo_hw";

    /** Logger de clase. */
    private static final EsignaLogger log6 = EsignaLogger.getLogger2(AccvHwSealInfo.class.getName());

    /**
     * Crea una nueva instancia.
     *
     * @param certInfo
     *            the cert info
     * @param ptype
     *            the ptype
     * @param pissuer
     *            the pissuer
     */
    public AccvHwSealInfo(final com.valnomex.esigna.crypto.cert.CertificateInfo certInfo,
            final String ptype,
            final String pissuer) {
        // The wrapped certificate goes to the superclass; the getters below read the inherited
        // certificate field, not certInfo directly.
        super(certInfo);
        // This replaces the field's initial value, so getType returns whatever ptype the caller
        // passed, null included.
        this.certType = ptype;
    }

    @Override
    public final String getType() {
        return this.certType;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getFullName()
     */
    @Override
    public final String getFullName() {
        String subsPhysicalPerson = "";

        Vector<?> list_aux = null;
        try {

            // Given name and surnames are combined only when the wrapped certificate reports
            // itself valid. Otherwise the name stays empty and the common-name lookup below is
            // used.
            if (this.certificate.isValidCertificate()) {
                subsPhysicalPerson = this.getName2().concat(" ").concat(this.getSurnames());
            }
            // Trimming turns separator-only results into blanks. With no given name and no
            // surnames the join is " ", which trims to empty and triggers the fallback, while
            // "ANA" plus "GARCIA LOPEZ" is returned as "ANA GARCIA LOPEZ".
            if (subsPhysicalPerson == null || subsPhysicalPerson.trim().equals("")) {
                // The fallback reads the commonNameOid attribute; if that is absent too, the
                // method returns the empty string.
                list_aux = this.certificate.getDirectoryName().getValues(this.commonNameOid);

                if (list_aux != null && list_aux.size() > 0) {
                    subsPhysicalPerson = (String) list_aux.get(0);
                }
            }
        } catch (final Exception ex) {
            // Any failure, including an attribute value that is not a String, is logged, and the
            // value assembled before the failure is returned, so callers get a string instead of
            // an exception.
            log6.error2("[getSubscriberPhisicalPersonName]"
                            + " Error recuperando SubscriberPhisicalPersonName.", ex);
        }

        return subsPhysicalPerson;
    }

    @Override
    public final String getName2() {
        // readGivenNameValue catches and logs its own failures and returns "" when the attribute
        // is missing, so no handling is needed here.
        return this.readGivenNameValue();
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getSurnames()
     */
    @Override
    public final String getSurnames() {
        String surName = "";
        try {
            surName = this.readSurnames();
        } catch (Exception ex) {
            log6.error2("[getSubjectSurname]"
                         + " Error recuperando apellidos.", ex);
        }
        return surName;
    }

    /**
     * Lee el valor del campo de givenName del certificado.
     *
     * @return the string
     */
    private String readGivenNameValue() {
        String givenName = "";
        Vector<?> list_aux = null;
        try {

            // Only the first value under givenNameOid is used; further values for the same
            // attribute are ignored.
            list_aux = this.certificate.getDirectoryName().getValues(this.givenNameOid);

            if (list_aux != null && list_aux.size() > 0) {
                givenName = (String) list_aux.get(0);
            }

        } catch (final Exception ex) {
            log6.error2("[getName] Error recuperando "
                    + "nombre.", ex);

        } finally {
            list_aux = null;
        }
        return givenName;
    }

    /**
     * Lee el valor del campo de surname del certificado.
     *
     * @return the string
     */
    private String readSurnames() {
        String surName = "";
        Vector<?> list_aux1 = null;
        Vector<?> list_aux2 = null;
        try {

            // The first surname comes from surname1Oid and the second from surname2Oid, joined by
            // one space.
            list_aux1 = this.certificate.getDirectoryName().getValues(this.surname1Oid);
            if (list_aux1 != null && list_aux1.size() > 0) {
                surName = (String) list_aux1.get(0);
            }
            list_aux2 = this.certificate.getDirectoryName().getValues(this.surname2Oid);
            if (list_aux2 != null && list_aux2.size() > 0) {
                String sname = (String) list_aux2.get(0);
                // The space is added even when the first surname is missing: surname2 "LOPEZ"
                // alone gives " LOPEZ", both give "GARCIA LOPEZ", and a first surname alone gets
                // no trailing space.
                surName = surName.concat(" ").concat(sname);
            }
        } catch (final Exception ex) {
            // If the second lookup fails after the first succeeded, the first surname alone is
            // returned.
            log6.error2("[getSurNames] Error recuperando apellidos.", ex);
        }
        return surName;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCompanyName()
     */
    @Override
    public final String getCompanyName() {
        String orgName = "";
        Vector<?> list_aux = null;
        try {
            // The caller sees an empty string both when companyNameOid is absent and when the
            // lookup failed; the two cases are not distinguished.
            list_aux = this.certificate.getDirectoryName().getValues(this.companyNameOid);

            if (list_aux != null && list_aux.size() > 0) {
                orgName = (String) list_aux.get(0);
            }
            //The Company name of organization
        } catch (final Exception ex) {
            log6.error2("[getSubscriberCompanyName] Error recuperando el nombre"
                            + " de la compañia.", ex);
        } finally {
            list_aux = null;
        }

        return orgName;
    }

    @Override
    public final String getAlternativeId() {
        String alternativeId = "";
        Vector<?> list_aux = null;
        try {
            // The alternative identifier is the first value under displayNameOid.
            list_aux = this.certificate.getDirectoryName().getValues(this.displayNameOid);

            if (list_aux != null && list_aux.size() > 0) {
                alternativeId = (String) list_aux.get(0);
            }

        } catch (final Exception ex) {
            log6.error2("[getName] Error recuperando nombre.", ex);
        } finally {
            list_aux = null;
        }
        return alternativeId;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getOrganizationUnit()
     */
    @Override
    public final String getOrganizationUnit() {
        String alternativeId = "";
        Vector<?> list_aux = null;
        try {
            // The organization unit comes from organizationNameOid here, not from the
            // commonNameOid attribute that getFullName falls back to.
            list_aux = this.certificate.getDirectoryName().getValues(this.organizationNameOid);

            if (list_aux != null && list_aux.size() > 0) {
                alternativeId = (String) list_aux.get(0);
            }
        } catch (final Exception ex) {
            log6.error2("[getName] Error recuperando nombre.", ex);
        } finally {
            list_aux = null;
        }
        return alternativeId;
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCif()
     */
    @Override
    public final String getCif() {
        String cif = "";
        Vector<?> list_aux = null;
        try {
            // CIF and NIF are read the same way: first value of their identifier, or an empty
            // string when the value is missing or the lookup fails.
            list_aux = this.certificate.getDirectoryName().getValues(this.cifOid);

            if (list_aux != null && list_aux.size() > 0) {
                cif = (String) list_aux.get(0);
            }
        } catch (final Exception ex) {
            log6.error2("[getCIF] Error recuperando "
                    + "Cif de la organización.", ex);

        } finally {
            list_aux = null;
        }

        return cif;
    }
    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getNif()
     */
    @Override
    public final String getNif() {
        String nif = "";
        Vector<?> list_aux = null;
        try {

            list_aux = this.certificate.getDirectoryName().getValues(this.nifOid);

            if (list_aux != null && list_aux.size() > 0) {
                nif = (String) list_aux.get(0);
            }

        } catch (final Exception ex) {
            log6.error2("[getNIF] Error recuperando Nif.", ex);

        } finally {
            list_aux = null;
        }
        return nif;
    }
}
