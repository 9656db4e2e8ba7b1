/*
 * Overrides the identity getters of GenericClientCertificate to read CIF, NIF, given name,
 * surnames and organisational unit from getDirectoryName() attributes keyed by the
 * ACCV_EP_V3_*_DEROID constants. Each lookup takes element 0 of the Vector returned by getValues,
 * keeping "" when the Vector is null or empty. It logs through logger12 when the lookup throws.
 * getSubscriberPhisicalPersonName falls back to getFormattedCommonName when the name parts are
 * blank. getSubscriberOrganizationUnit falls back to getSubjectTParameter when the OU attribute
 * yields "".
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AccvPublicEmpClientCertificateV3 extends GenericClientCertificate {

    public static final String ACCV_CERT_PUBLIC_EMPLOYEE_V3_POLICY_ID = "1.3.6.1.4.1.8149.3.13.3.0";
    public static final String ACCV_CERT_PUBLIC_EMPLOYEE_V3_POLICY_ID_B = "1.3.6.1.4.1.8149.3.18.1.0";
    /**
     * OIDs come in pairs: an ASN1ObjectIdentifier passed to getValues, and a String with the same
     * dotted value.
     */
    public static final ASN1ObjectIdentifier ACCV_EP_V3_TYPE_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.1");
    public static final String ACCV_EP_V3_type = "2.16.724.1.3.5.3.2.1";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_CENTER_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.2");
    public static final String ACCV_EP_V3_center = "2.16.724.1.3.5.3.2.2";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_CIF_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.3");
    public static final String ACCV_EP_V3_cif = "2.16.724.1.3.5.3.2.3";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_NIF_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.4");
    public static final String ACCV_EP_V3_nif = "2.16.724.1.3.5.3.2.4";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_NIP_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.5");
    public static final String ACCV_EP_V3_nip = "2.16.724.1.3.5.3.2.5";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_NAME_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.6");
    public static final String ACCV_EP_V3_name = "2.16.724.1.3.5.3.2.6";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_SURNAME1_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.7");
    public static final String ACCV_EP_V3_surname1 = "2.16.724.1.3.5.3.2.7";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_SURNAME2_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.8");
    public static final String ACCV_EP_V3_surname2 = "2.16.724.1.3.5.3.2.8";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_EMAIL_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.9");
    public static final String ACCV_EP_V3_email = "2.16.724.1.3.5.3.2.9";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_OU_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.10");
    public static final String ACCV_EP_V3_ou = "2.16.724.1.3.5.3.2.10";
    public static final ASN1ObjectIdentifier ACCV_EP_V3_CAT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.11");
    public static final String ACCV_EP_V3_cat = "2.16.724.1.3.5.3.2.11";
    private static final LogToolbox logger12 = LogToolbox.createLogInstance(AccvPublicEmpClientCertificateV3.class.getName());

    public AccvPublicEmpClientCertificateV3(String certFolder, X509Certificate certificate) {
        super(certFolder, certificate);
    }

    @Override
    public String getSubscriberPhisicalPersonName() {
        String name = "";
        try {
            name = getSubjectGivenName().concat(" ").concat(getSubjectSurname());

            // Catches the blank results of the concatenation. Given name "" with surnames "" gives
            // " ". Given name "" with surnames " " (first surname absent, second present but
            // empty) gives "  ". A given name "A" with no surnames gives "A ", which is returned
            // as is.
            if ( name == null || name.equals("") || name.equals(" ") || name.equals("  ") ) {
                name = getFormattedCommonName();
            }
        } catch (Exception e) {
            logger12.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
        }

        return name;
    }

    /**
     * readGivenName handles and logs its own exceptions, so no try block is needed here.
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
            logger12.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
        }
        return surnames;
    }

    /**
     * Prefers the first ACCV_EP_V3_OU_DEROID value, and turns to getSubjectTParameter() only when
     * that lookup leaves name as "".
     */
    @Override
    public String getSubscriberOrganizationUnit () {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_EP_V3_OU_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }


            // This branch is also reached when the attribute exists but its first value is an
            // empty string. If getValues throws, the catch skips this fallback and "" is returned.
            if(  name == null || name.equals("") ) {
                name = getSubjectTParameter();
            }
        } catch ( Exception e ) {
            logger12.errorWithTrace("[getName] Error recuperando nombre.", e);
        }

        return name;
    }

    /**
     * Returns the first value of ACCV_EP_V3_CIF_DEROID, or "" when it is missing or empty, or when
     * the lookup or the String cast throws.
     */
    @Override
    public String getCIF () {
        String cif = "";

        Vector vCif = null;
        try {
            if ( (vCif = getDirectoryName().getValues(ACCV_EP_V3_CIF_DEROID)) != null && vCif.size() > 0 ) {
                cif = (String) vCif.get(0);
            }
        } catch (Exception e) {
            logger12.errorWithTrace("[getCIF] Error recuperando Cif de la organización.", e);
        }

        return cif;
    }

    /**
     * Uses the same lookup pattern as getCIF, keyed by ACCV_EP_V3_NIF_DEROID.
     */
    @Override
    public String getNIF () {
        String nif = "";

        Vector vNif = null;
        try {
            if ( (vNif = getDirectoryName().getValues(ACCV_EP_V3_NIF_DEROID)) != null && vNif.size() > 0 ) {
                nif = (String) vNif.get(0);
            }
        } catch ( Exception e ) {
            logger12.errorWithTrace("[getNIF] Error recuperando Nif.", e);
        }

        return nif;
    }

    /**
     * Backs getSubjectGivenName: returns the first value of ACCV_EP_V3_NAME_DEROID, or "" with the
     * failure logged.
     */
    private String readGivenName() {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_EP_V3_NAME_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }
        } catch ( Exception e ) {
            logger12.errorWithTrace("[getName] Error recuperando nombre.", e);
        }

        return name;
    }

    /**
     * Joins the first and second surname values with one space, so "A" and "B" give "A B". With
     * only the second present the result is " B".
     */
    private String readSurnames() {
        String surnames = "";

        Vector vName = null;
        Vector vSurname2 = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_EP_V3_SURNAME1_DEROID)) != null && vName.size() > 0 ) {
                surnames = (String) vName.get(0);
            }

            // An exception in the first lookup jumps past this step and returns "". An exception
            // here keeps the first surname already read.
            if ( (vSurname2 = getDirectoryName().getValues(ACCV_EP_V3_SURNAME2_DEROID)) != null && vSurname2.size() > 0 ) {
                String surname2 = (String) vSurname2.get(0);
                surnames = surnames.concat(" ").concat(surname2);
            }
        } catch (Exception e) {
            logger12.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
        }

        return surnames;
    }

}
