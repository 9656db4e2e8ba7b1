package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Esta clase representa un certificado de las autoridades de certificacin PFISICA CAMERFRMA V2
 */
public class CamCorpStampClientCertificate extends GenericClientCertificate {

    /** OID FNMT_ORGANIZATION_NAME en los certificados de CAMERFIRMA V2 */
    public static final String OID_FNMT_ORGANIZATION_NAME = "1.3.6.1.4.1.5734.1.6";

    /**
     * Constructor.
     *
     * @param type Certificate type
     * @param cert Certificate object
     */
    public CamCorpStampClientCertificate(String type, X509Certificate cert) {
	super(type, cert);
    }

    //***************************************************************************
    //Public
    //***************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberTitle() {
	X500Principal x500p = null;
	String dnCert = null;

	dnCert = (String) getDirectoryNameAlternativeName();
	if (dnCert == null) {
	    return null;
	}
	x500p = new X500Principal(dnCert);

	// RFC 1779 has no keyword for title, so it is written as "OID.2.5.4.12" and must be looked up
	// in that form.
	return (getValueByOID(x500p.getName(X500Principal.RFC1779), "OID.2.5.4.12"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberPhisicalPersonName() {
	String personName = null, surNames = null;
	X500Principal x500p;

	// coger valores de directory name.
	String dnCert = (String) getDirectoryNameAlternativeName();
	if (dnCert == null) {
	    return null;
	}
	x500p = new X500Principal(dnCert);

	// Nombre
	personName = getValueByOID(x500p.getName(X500Principal.RFC1779), "OID.2.5.4.42");

	// Apellidos
	surNames = getValueByOID(x500p.getName(X500Principal.RFC1779), "OID.2.5.4.4");

	// Given name "Ana" and surnames "Ruiz Gil" give "Ana Ruiz Gil"; surnames alone give "Ruiz
	// Gil"; without surnames the given name is returned as is, possibly null.
	if (surNames != null && !surNames.equals("")) {
	    if (personName != null && !personName.equals("")) {
		personName = personName.concat(" ").concat(surNames);
	    } else {
		personName = surNames;
	    }
	}

	return personName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberCompanyName() {
	String company = null;

	company = getSubjectOrganization();

	return company;
    }

    /**
     * Returns the subject organization unit (OU).
     *
     * @return la OU del certificado.
     */
    @Override
    public String getSubscriberOrganizationUnit() {
	return getSubjectOrganizationUnit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCertificationAuthorityName() {
	// The authority name is the issuer's O attribute.
	return getIssuerOrganization();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedCommonName() {
	return getValueByOID(getSubjectDN(), "CN");
    }

    @Override
    public String getCIF () {
	return getSubjectSerialNumber();
    }
}
