package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Esta clase representa un certificado de las autoridades de certificacin
 * CAMERFIRMA CAMERFIRMA_AAPP_EMPLEADO_PUBLICO
 */
public class CamerfirmaAAPPEmpleadoPublicoAltoClientCertificate extends GenericClientCertificate {

    //Certificate policies
    /** Politica CAMERFIRMA AAPP certificado digital de empleado firma perfil alto. */
    public static final String CAM_AAPP_EMPLEADO_FIRMA_A_POLICY_ID = "1.3.6.1.4.1.17326.1.3.4.1";
    /** Politica CAMERFIRMA AAPP certificado digital de empleado autenticacion perfil alto. */
    public static final String CAM_AAPP_EMPLEADO_AUTENTICACION_A_POLICY_ID = "1.3.6.1.4.1.17326.1.3.4.2";
    /** Politica CAMERFIRMA AAPP certificado digital de empleado cifrado perfil alto. */
    public static final String CAM_AAPP_EMPLEADO_CIFRADO_A_POLICY_ID = "1.3.6.1.4.1.17326.1.3.4.3";

    /** Tipo del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE = "2.16.724.1.3.5.3.1.1";
    /** Tipo del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE);
    /** Organismo del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER = "2.16.724.1.3.5.3.1.2";
    /** Organismo del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER);
    /** CIF del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF = "2.16.724.1.3.5.3.1.3";
    /** CIF del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF);
    /** NIF del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF = "2.16.724.1.3.5.3.1.4";
    /** NIF del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF);
    /** NIP del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIP = "2.16.724.1.3.5.3.1.5";
    /** NIP del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIP_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIP);
    /** Name del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME = "2.16.724.1.3.5.3.1.6";
    /** Name del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME);
    /** Surname1 del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME = "2.16.724.1.3.5.3.1.7";
    /** Surname1 del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME);
    /** Surname2 del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2 = "2.16.724.1.3.5.3.1.8";
    /** Surname2 del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2);
    /** Correo del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL = "2.16.724.1.3.5.3.1.9";
    /** Correo del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL);
    /** Unidad organizativa del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT = "2.16.724.1.3.5.3.1.10";
    /** Unidad organizativa del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT);
    /** Title del representante de las AAPP por Camerfirma. */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE = "2.16.724.1.3.5.3.1.11";
    /** Title del representante de las AAPP por Camerfirma. */
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE_DEROID = new ASN1ObjectIdentifier (
    CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE);

    /**
     * Shared by all instances of this class.
     */
    private static final LogToolbox log5 = LogToolbox.createLogInstance(CamerfirmaAAPPEmpleadoPublicoAltoClientCertificate.class.getName());

    /**
     * Constructor.
     *
     * @param type Certificate type
     * @param cert Certificate object
     */
    public CamerfirmaAAPPEmpleadoPublicoAltoClientCertificate(String type, X509Certificate cert) {
	super(type, cert);
    }

    //***************************************************************************
    //Public
    //***************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberPhisicalPersonName() {
	String name = "";

	try {
	    // Both parts come back as "" when missing, never null, so absent data cannot make this
	    // throw; the check below covers the blank results.
	    name = getSubjectGivenName().concat(" ").concat(getSubjectSurname());
	    // " " means no name and no surnames; "  " arises when only an empty second surname is
	    // present: "" + " " + ("" + " " + "").
	    if ( name == null || name.equals("") || name.equals(" ") || name.equals("  ") ) {
		// Falls back to the formatted common name when the directory name carries no personal
		// name.
		name = getFormattedCommonName();
	    }
	} catch (Exception e) {
	    // Only the fallback can throw here; name then keeps the blank concatenation.
	    log5.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
	}

	return name;
    }

    /**
     * get the subject name.
     *
     * @return a string representing the subject name
     */
    @Override
    public String getSubjectGivenName () {
	// Never throws: readGivenName logs its own failures and returns "".
	return readGivenName();
    }

    /**
     * Returns the surname. Concatenates the first and the second surname.
     *
     * @return string representing the surname
     */
    @Override
    public String getSubjectSurname() {
	String surNames = "";

	try {
	    surNames = readSurnames();
	} catch (Exception e) {
	    log5.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
	}

	return surNames;
    }

    /**
     * Returns the name present in the attribute
     * CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID of the certificate.
     * @return String containing the name.
     */
    private String readGivenName () {
	String name = "";
	Vector vAttribute = null;

	try {
	    // Attributes are read from the directory name under the AAPP OIDs; only the first value is
	    // used, and any failure, including a non-String value, is logged and "" is kept.
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		name = (String)vAttribute.get(0);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace ("[getName] Error recuperando nombre.", e);
	} finally {
	    vAttribute = null;
	}

	return name;
    }

    /**
     * Returns surnames (first and second surname) present
     * in the attributes 2.16.724.1.3.5.3.1.7 and 2.16.724.1.3.5.3.1.8
     * of the certificate.
     *
     * @return String containing the surname (first and second).
     */
    private String readSurnames () {
	String surNames = "";
	String surName = null;
	Vector vAttribute = null;

	try {
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		surNames = (String)vAttribute.get(0);
	    }

	    // The second surname is looked up even when the first is missing and is appended after a
	    // space: no first surname and "Gil" give " Gil".
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		surName = (String)vAttribute.get(0);
		// "Ruiz" and "Gil" give "Ruiz Gil"; if this second lookup throws, the first surname alone
		// is returned.
		surNames = surNames.concat(" ").concat(surName);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
	} finally {
	    vAttribute = null;
	    surName = null;
	}

	return surNames;
    }


    /**
     * Returns the organism (center) of the subscriber.
     *
     * @return Organism name.
     *
     */
    @Override
    public String getSubscriberCompanyName() {
	String companyName = "";
	Vector vAttribute = null;

	try {
	    // The company name is the AAPP organism (center) attribute, not the subject O.
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		companyName = (String)vAttribute.get(0);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.", e);
	} finally {
	    vAttribute = null;
	}

	return companyName;
    }

    /**
     * Returns the subscriber title.
     *
     * @return Title
     */
    @Override
    public String getSubscriberTitle () {
	String title = "";
	Vector vAttribute = null;

	try {
	    // Same pattern as the other readers: first value only, "" when absent or unreadable.
	    vAttribute = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		title = (String)vAttribute.get(0);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace ("[getName] Error recuperando nombre.", e);
	} finally {
	    vAttribute = null;
	}

	return title;
    }

    /**
     * Returns the subscriber organizational unit (OU).
     *
     * @return OU
     */
    @Override
    public String getSubscriberOrganizationUnit () {
	String organizationUnit = "";
	Vector vAttribute = null;

	try {
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		organizationUnit = (String)vAttribute.get(0);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace ("[getName] Error recuperando nombre.", e);
	} finally {
	    vAttribute = null;
	}

	return organizationUnit;
    }

    /**
     * Returns the certificate's CIF if is present.
     *
     * @return A string representing the CIF of the certificate. Empty if is not present.
     *
     */
    @Override
    public String getCIF() {
	String CIF = "";
	Vector vAttribute = null;

	try {
	    // The CIF comes from its own AAPP attribute, not from the subject serial number; "" when
	    // absent.
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		CIF = (String)vAttribute.get(0);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
	} finally {
	    vAttribute = null;
	}

	return CIF;
    }

    /**
     * Returns the certificate's NIF if is present.
     *
     * @return A string representing the NIF of the certificate. Empty if is not present.
     *
     */
    @Override
    public String getNIF() {
	String NIF = "";
	Vector vAttribute = null;

	try {
	    // The NIF is read from the AAPP NIF attribute; "" when absent or unreadable.
	    vAttribute = getDirectoryName ().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID);
	    if ( vAttribute != null && vAttribute.size() > 0 ) {
		NIF = (String)vAttribute.get(0);
	    }
	} catch (Exception e) {
	     log5.errorWithTrace("[getNIF] Error recuperando Nif.", e);
	} finally {
	    vAttribute = null;
	}

	return NIF;
    }
}
