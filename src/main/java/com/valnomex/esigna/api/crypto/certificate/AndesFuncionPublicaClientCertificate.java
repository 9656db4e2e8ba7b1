package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * Esta clase representa un certificado de las autoridades de certificacin ANDES
 * FUNCIN PBLICA
 */
public class AndesFuncionPublicaClientCertificate extends GenericClientCertificate {

    /** campo CIF en los certificados de Andes - OID Andes */
    public static final String OID_SUBJECT_NIT_ANDES = "OID.1.3.6.1.4.1.4710.1.3.2";

    /** campo Email en los certificados de Andes - OID estandar  */
    public static final String OID_SUBJECT_EMAIL_ANDES = "OID.1.2.840.113549.1.9.1";

    /**
     * Contructor ANDES FUNCION PUBLICA CERTIFICADO CLIENTE.
     *
     * @param type Certificate type
     * @param cert Certificate object
     */
    public AndesFuncionPublicaClientCertificate(String type, X509Certificate cert) {
	super(type, cert);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberEmail() {
	String email = "";
	// Without a certificate both getters here return "" rather than null.
	if (this.cert != null) {
	    email = getParameterValue(this.sdn, OID_SUBJECT_EMAIL_ANDES);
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
	    // The NIT sits in a custom subject attribute and is returned as the CIF; the key keeps its
	    // "OID." prefix to match the subject DN text.
	    cif = getParameterValue(this.sdn, OID_SUBJECT_NIT_ANDES);
	}
	return cif;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubjectOrganizationUnit() {
	// Otro comportamiento para este nivel
	return super.getSubjectOrganizationUnit(1);
    }
}
