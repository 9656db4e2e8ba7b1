package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * Clase para los certificados emitidos por AndesSCD
 */
public class AndesClientCertificate extends GenericClientCertificate {

    /** Poltica ANDES certificado digital persona natural. */
    public static final String ANDES_PERSONA_NATURAL_POLICY_ID = "1.3.6.1.4.1.31304.1.2.1.1.2";
    /** Poltica ANDES certificado digital persona juridica. */
    public static final String ANDES_PERSONA_JURIDICA_POLICY_ID = "1.3.6.1.4.1.31304.1.2.9.1.2";
    /** Poltica ANDES certificado digital representante. */
    public static final String ANDES_REPRESENTANTE_POLICY_ID = "1.3.6.1.4.1.31304.1.2.4.1.2";
    /** Poltica ANDES certificado digital profesional titulado. */
    public static final String ANDES_PROFESIONAL_TITULADO_POLICY_ID = "1.3.6.1.4.1.31304.1.2.3.1.2";
    /** Poltica ANDES certificado digital pertenencia empresa. */
    public static final String ANDES_PERTENENCIA_EMPRESA_POLICY_ID = "1.3.6.1.4.1.31304.1.2.5.1.2";
    /** Poltica ANDES certificado digital comunidad academica. */
    public static final String ANDES_COMUNIDAD_ACADEMICA_POLICY_ID = "1.3.6.1.4.1.31304.1.2.2.1.2";
    /** Poltica ANDES certificado digital funcion publica. */
    public static final String ANDES_FUNCION_PUBLICA_POLICY_ID = "1.3.6.1.4.1.31304.1.2.8.1.2";
    /** Poltica ANDES certificado digital funcion publica (2). */
    public static final String ANDES_FUNCION_PUBLICA_2_POLICY_ID = "1.3.6.1.4.1.31304.1.2.8.2.1";

    /** Customized OID to retrieve the NIT field */
    public static final String OID_ANDES_SUBJECT_NIT = "OID.1.3.6.1.4.1.4710.1.3.2";

    /** Customized OID to retrieve the subscribers email */
    public static final String OID_SUBJECT_MAIL_ANDES = "OID.1.2.840.113549.1.9.1";

    // *************************************************************************
    // Public
    // *************************************************************************

    /**
     * Constructor.
     *
     * @param type Certificate type
     * @param cert Certificate object
     */
    public AndesClientCertificate(String type, X509Certificate cert) {
	super(type, cert);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberEmail() {
	// Empty string, not null, is returned when there is no certificate, so callers can use the
	// result without a null check.
	String email = "";

	// The lookup key keeps its "OID." prefix, so it has to match the way attribute types without a
	// short name are written in this.sdn.
	if (this.cert != null) {
	    // Method that extracts the certificate field needed
	    email = getParameterValue(this.sdn, OID_SUBJECT_MAIL_ANDES);
	}

	return email;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCIF() {
	String cif = "";

	if (this.cert != null) {
	    // The NIT is read from a custom subject attribute and handed out as the CIF; without a
	    // certificate the result is "".
	    cif = getParameterValue(this.sdn, OID_ANDES_SUBJECT_NIT);
	}

	return cif;

    }

}
