/*
 * Overrides the identity getters of GenericClientCertificate so that CIF, NIF, given name,
 * surnames, title, company name and organisational unit come from getDirectoryName() attributes
 * keyed by the ACCV_SELLO_ORGANO_*_DEROID constants. Each lookup calls getValues with an
 * ASN1ObjectIdentifier and takes element 0 of the returned Vector as a String. It keeps "" when
 * the Vector is null or empty. Any exception is caught, logged through logger10 and yields "".
 * getSubscriberPhisicalPersonName builds on the given-name and surname overrides and falls back to
 * the subject common name.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AccvCertSelloOrganoCertificate extends GenericClientCertificate {

    public static final String ACCV_CERT_SELLO_ORGANO_POLICY_ID = "1.3.6.1.4.1.8149.3.17.2.0";
    /**
     * Each OID is declared twice: as the ASN1ObjectIdentifier passed to getValues, and as a String
     * holding the same dotted value.
     */
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_NAME_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.6");
    public static final String ACCV_SELLO_ORGANO_name = "2.16.724.1.3.5.2.2.6";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_SURNAME1_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.7");
    public static final String ACCV_SELLO_ORGANO_surname1 = "2.16.724.1.3.5.2.2.7";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_SURNAME2_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.8");
    public static final String ACCV_SELLO_ORGANO_surname2 = "2.16.724.1.3.5.2.2.8";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_NIF_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.4");
    public static final String ACCV_SELLO_ORGANO_nif = "2.16.724.1.3.5.2.2.4";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_CIF_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.3");
    public static final String ACCV_SELLO_ORGANO_cif = "2.16.724.1.3.5.2.2.3";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_CAT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.5");
    public static final String ACCV_SELLO_ORGANO_CAT_DEROID_cat = "2.16.724.1.3.5.2.2.5";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_CENTER_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.2");
    public static final String ACCV_SELLO_ORGANO_center = "2.16.724.1.3.5.2.2.2";
    public static final ASN1ObjectIdentifier ACCV_SELLO_ORGANO_TYPE_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.1");
    public static final String ACCV_SELLO_ORGANO_type = "2.16.724.1.3.5.2.2.1";

    private static final LogToolbox logger10 = LogToolbox.createLogInstance(AccvCertSelloOrganoCertificate.class.getName());

    public AccvCertSelloOrganoCertificate (String certFolder, X509Certificate x509Certificate) {
        super(certFolder, x509Certificate);
    }
    
    /**
     * Returns the first value under ACCV_SELLO_ORGANO_CIF_DEROID, or "" when the attribute is
     * missing, its Vector is empty, or the lookup or the String cast throws. Later values in the
     * Vector are ignored.
     */
    @Override
    public String getCIF () {
        String cif = "";

        Vector vCif = null;
        try {
            // The assignment inside the condition keeps the Vector for the get(0) below. The null
            // test runs first, so size() is never called on null.
            if ( (vCif = getDirectoryName().getValues(ACCV_SELLO_ORGANO_CIF_DEROID)) != null && vCif.size() > 0 ) {
                cif = (String) vCif.get(0);
            }
        } catch (Exception e) {
            logger10.errorWithTrace("[getCIF] Error recuperando Cif de la organización.", e);
        }

        return cif;
    }

    @Override
    public String getNIF () {
        String nif = "";

        Vector vNif = null;
        try {
            if ( (vNif = getDirectoryName().getValues(ACCV_SELLO_ORGANO_NIF_DEROID)) != null && vNif.size() > 0 ) {
                nif = (String) vNif.get(0);
            }
        } catch ( Exception e ) {
            logger10.errorWithTrace("[getNIF] Error recuperando Nif.", e);
        }

        return nif;
    }

    /**
     * The name is built from this class's own getSubjectGivenName and getSubjectSurname only when
     * isShowCustodianAsSigner() is true. Otherwise name stays "" and the common name is used.
     */
    @Override
    public String getSubscriberPhisicalPersonName() {
        String name = "";
        try {
            if ( isShowCustodianAsSigner() ) {
                name = getSubjectGivenName().concat(" ").concat(getSubjectSurname());
            }

            // trim() catches the case where both parts are empty and the concatenation is just "
            // ". So a given name "" with surnames "" falls back to getSubjectCommonName() instead
            // of returning a blank string.
            if ( name == null || name.trim().equals("") ) {
                name = getSubjectCommonName();
            }
        } catch (Exception e) {
            logger10.errorWithTrace("", e);
        }
        return name;
    }

    /**
     * readGivenName already catches and logs its own exceptions, so this outer catch only sees
     * something escaping it. The result is "" in either case.
     */
    @Override
    public String getSubjectGivenName() {
        String name = "";
        try {
            name = readGivenName();
        } catch (Exception e) {
            logger10.errorWithTrace("Error al recuperar el nombre", e);
        }
        return name;
    }

    @Override
    public String getSubjectSurname() {
        String surnames = "";
        try {
            surnames = readSurnames();
        } catch (Exception e) {
            logger10.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
        }
        return surnames;
    }

    /**
     * Reads the first ACCV_SELLO_ORGANO_CAT_DEROID value. getSubscriberOrganizationUnit performs
     * the same lookup, so both return the same string for a given certificate.
     */
    @Override
    public String getSubscriberTitle () {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_SELLO_ORGANO_CAT_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }
        } catch ( Exception e ) {
            logger10.errorWithTrace("[getName] Error recuperando nombre.", e);
        }

        return name;
    }

    /**
     * The company name is taken from ACCV_SELLO_ORGANO_CENTER_DEROID rather than from a standard
     * subject field. It is "" when that attribute is absent.
     */
    @Override
    public String getSubscriberCompanyName () {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_SELLO_ORGANO_CENTER_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }
        } catch ( Exception e ) {
            logger10.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compañia.", e);
        }

        return name;
    }

    @Override
    public String getSubscriberOrganizationUnit () {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_SELLO_ORGANO_CAT_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }
        } catch ( Exception e ) {
            logger10.errorWithTrace("[getName] Error unidad organizativa.", e);
        }

        return name;
    }

    private String readGivenName() {
        String name = "";

        Vector vName = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_SELLO_ORGANO_NAME_DEROID)) != null && vName.size() > 0 ) {
                name = (String) vName.get(0);
            }
        } catch ( Exception e ) {
            logger10.errorWithTrace("[getName] Error recuperando nombre.", e);
        }

        return name;
    }

    /**
     * Joins the first values of the two surname attributes with one space, so "A" and "B" give "A
     * B". With only the first present the result is "A"; with only the second it is " B", with a
     * leading space.
     */
    private String readSurnames() {
        String surnames = "";

        Vector vName = null;
        Vector vSurname2 = null;
        try {
            if ( (vName = getDirectoryName().getValues(ACCV_SELLO_ORGANO_SURNAME1_DEROID)) != null && vName.size() > 0 ) {
                surnames = (String) vName.get(0);
            }

            // The second surname is appended even when the first was missing, which is where the
            // leading space comes from. An exception in the first lookup skips this one, since
            // both share one try block.
            if ( (vSurname2 = getDirectoryName().getValues(ACCV_SELLO_ORGANO_SURNAME2_DEROID)) != null && vSurname2.size() > 0 ) {
                String surname2 = (String) vSurname2.get(0);
                surnames = surnames.concat(" ").concat(surname2);
            }
        } catch (Exception e) {
            logger10.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
        }

        return surnames;
    }

}
