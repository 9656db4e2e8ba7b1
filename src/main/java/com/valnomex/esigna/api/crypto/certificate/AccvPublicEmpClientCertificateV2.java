/*
 * Overrides the identity getters of GenericClientCertificate to read CIF, NIF, given name and
 * surnames from getDirectoryName() attributes keyed by the accv_*_DEROID constants. Each returns
 * the first value found, or "" when the attribute is absent or the lookup throws.
 * getSubscriberPhisicalPersonName joins given name and surnames, and falls back to
 * getFormattedCommonName when the result is blank. The organisational unit instead comes from
 * base-class getters: the subject OU, or getSubjectTParameter when the OU reads "EMPLEADO
 * PUBLICO".
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AccvPublicEmpClientCertificateV2 extends GenericClientCertificate {

    public static final String ACCV_CERT_PUBLIC_EMPLOYEE_V2_POLICY_ID = "1.3.6.1.4.1.8149.3.13.2.0";
    /**
     * Each OID is declared both as an ASN1ObjectIdentifier, the form passed to getValues, and as a
     * String with the same dotted value.
     */
    public static final ASN1ObjectIdentifier accv_CAT_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.11");
    public static final String accv_cat = "1.3.6.1.4.1.14862.1.4.4.2.11";
    public static final ASN1ObjectIdentifier accv_DEP_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.10");
    public static final String accv_dep = "1.3.6.1.4.1.14862.1.4.4.2.10";
    public static final ASN1ObjectIdentifier accv_EMAIL_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.9");
    public static final String accv_email = "1.3.6.1.4.1.14862.1.4.4.2.9";
    public static final ASN1ObjectIdentifier accv_SURNAME2_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.8");
    public static final String accv_surname2 = "1.3.6.1.4.1.14862.1.4.4.2.8";
    public static final ASN1ObjectIdentifier accv_SURNAME1_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.7");
    public static final String accv_surname1 = "1.3.6.1.4.1.14862.1.4.4.2.7";
    public static final ASN1ObjectIdentifier accv_NAME_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.6");
    public static final String accv_name = "1.3.6.1.4.1.14862.1.4.4.2.6";
    public static final ASN1ObjectIdentifier accv_NIF_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.4");
    public static final String accv_nif = "1.3.6.1.4.1.14862.1.4.4.2.4";
    public static final ASN1ObjectIdentifier accv_CIF_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.3");
    public static final String accv_cif = "1.3.6.1.4.1.14862.1.4.4.2.3";
    public static final ASN1ObjectIdentifier accv_CENTER_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.2");
    public static final String accv_center = "1.3.6.1.4.1.14862.1.4.4.2.2";
    public static final ASN1ObjectIdentifier accv_cert_TYPE_DEROID = new ASN1ObjectIdentifier("1.3.6.1.4.1.14862.1.4.4.2.1");
    public static final String accv_cert_type = "1.3.6.1.4.1.14862.1.4.4.2.1";
    private static final LogToolbox logger11 = LogToolbox.createLogInstance(AccvPublicEmpClientCertificateV2.class.getName());

    public AccvPublicEmpClientCertificateV2(String certFolder, X509Certificate certificate) {
        super(certFolder, certificate);
    }

    @Override
    public String getSubscriberPhisicalPersonName() {
        String name = "";
        try {
            name = getSubjectGivenName().concat(" ").concat(getSubjectSurname());
            // These literals match the blank results of the concatenation. Given name "" with
            // surnames "" gives " ". Given name "" with surnames " " (first surname absent, second
            // present but empty) gives "  ". Any non-empty given name makes the string longer, so
            // it is kept.
            if ( name == null || name.equals("") || name.equals(" ") || name.equals("  ") ) {
                name = getFormattedCommonName();
            }
        } catch (Exception e) {
            logger11.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
        }

        return name;
    }

    /**
     * No try block is needed here, because readGivenName catches its own exceptions and returns
     * "".
     */
    @Override
    public String getSubjectGivenName() {
        return readGivenName();
    }

    @Override
    public String getSubjectSurname() {
        String surnames = "";
        try {
            surnames = readSurnames();
        } catch (Exception e) {
            logger11.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
        }
        return surnames;
    }

    @Override
    public String getSubscriberOrganizationUnit() {
        String organizationUnit = "";

        // toUpperCase makes the match case-insensitive, so "Empleado Publico" also selects
        // getSubjectTParameter(). There is no try block, so an exception from the base getters
        // propagates to the caller.
        if ( getSubjectOrganizationUnit().toUpperCase().equals("EMPLEADO PUBLICO") ) {
            organizationUnit = getSubjectTParameter();
        } else {
            organizationUnit = getSubjectOrganizationUnit();
        }
        return organizationUnit;
    }

    /**
     * Returns the first value of accv_CIF_DEROID, or "" when it is missing or empty, or when the
     * lookup or the String cast throws.
     */
    @Override
    public String getCIF () {
        String cif = "";

        Vector vCif = null;
        try {
            if ( (vCif = getDirectoryName().getValues(accv_CIF_DEROID)) != null && vCif.size() > 0 ) {
                cif = (String) vCif.get(0);
            }
        } catch (Exception e) {
            logger11.errorWithTrace("[getCIF] Error recuperando Cif de la organización.", e);
        }

        return cif;
    }

    /**
     * Uses the same lookup pattern as getCIF, keyed by accv_NIF_DEROID.
     */
    @Override
    public String getNIF () {
        String nif = "";

        Vector vNif = null;
        try {
            if ( (vNif = getDirectoryName().getValues(accv_NIF_DEROID)) != null && vNif.size() > 0 ) {
                nif = (String) vNif.get(0);
            }
        } catch ( Exception e ) {
            logger11.errorWithTrace("[getNIF] Error recuperando Nif.", e);
        }

        return nif;
    }

    private String readGivenName() {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(accv_NAME_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }
        } catch ( Exception e ) {
            logger11.errorWithTrace("[getName] Error recuperando nombre.", e);
        }

        return name;
    }

    /**
     * Joins the first values of accv_SURNAME1_DEROID and accv_SURNAME2_DEROID with a single space,
     * so "A" and "B" give "A B". A lone second surname gives " B". A failure in the first lookup
     * skips the second, because both share one try block.
     */
    private String readSurnames() {
        String surnames = "";

        Vector vName = null;
        Vector vSurname2 = null;
        try {
            if ( (vName = getDirectoryName().getValues(accv_SURNAME1_DEROID)) != null && vName.size() > 0 ) {
                surnames = (String) vName.get(0);
            }

            if ( (vSurname2 = getDirectoryName().getValues(accv_SURNAME2_DEROID)) != null && vSurname2.size() > 0 ) {
                String surname2 = (String) vSurname2.get(0);
                surnames = surnames.concat(" ").concat(surname2);
            }
        } catch (Exception e) {
            logger11.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
        }

        return surnames;
    }

}
