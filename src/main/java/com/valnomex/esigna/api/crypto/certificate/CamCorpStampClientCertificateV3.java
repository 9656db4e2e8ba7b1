/*
 * Reads subscriber data from a certificate by overriding GenericClientCertificate getters. Title
 * and person name come from the directory-name alternative name, which is parsed with
 * X500Principal into RFC 1779 text and searched by attribute OID. Company, organization unit,
 * common name and CIF come from subject fields. When no alternative name exists, the person name
 * falls back to the subject's name fields, then to the common name.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * This class represents a certificate of the FMNT v3 certification authority.
 */
public class CamCorpStampClientCertificateV3 extends GenericClientCertificate {

    /** FNMT_ORGANIZATION_NAME on Camerfirma's V2 certificates. */
    public static final String OID_FNMT_ORGANIZATION_NAME = "1.3.6.1.4.1.5734.1.6";

    //***************************************************************************
    //Public
    //***************************************************************************

    public CamCorpStampClientCertificateV3(String type, X509Certificate cert) {
	super(type, cert);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberTitle() {
	X500Principal x500p  = null;
	String dnCert        = null;

	dnCert = (String) getDirectoryNameAlternativeName();
	// With no alternative name the title is null, and X500Principal is never built from a null
	// string.
	if (dnCert == null) {
	    return null;
	}
	x500p = new X500Principal (dnCert);

	// RFC 1779 output writes attributes without a keyword as "OID.x.y.z", so the title attribute
	// is looked up in that spelling.
	return (getValueByOID(x500p.getName(X500Principal.RFC1779), "OID.2.5.4.12"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberPhisicalPersonName() {
        String dnCert = (String) getDirectoryNameAlternativeName();
        // An empty alternative name also takes the fallback here, unlike in getSubscriberTitle.
        if (dnCert == null || dnCert.equals("")) {
            // Without an alternative name, fall back to the subject's name fields
            dnCert = getSubjectName() + " " + getSubjectSurnames();
            // If both name parts are empty, dnCert is " ", which trims to "", so the common name
            // is returned.
            if (dnCert.trim().equals("")) {
                return getSubjectCommonName();
            }
            return dnCert;
        }
	
    	String personName = null, surNames = null;
    	X500Principal x500p;

        x500p = new X500Principal(dnCert);

        // Nombre
        personName = getValueByOID(x500p.getName(X500Principal.RFC1779), "OID.2.5.4.42");

        // Apellidos
        surNames = getValueByOID(x500p.getName(X500Principal.RFC1779), "OID.2.5.4.4");

        // Given name "Ana" and surnames "Ruiz Gil" give "Ana Ruiz Gil". Surnames alone are
        // returned as they are. With no surnames, the given name is returned unchanged, and it may
        // be null.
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

    @Override
    public String getSubscriberOrganizationUnit() {
	return getSubjectOrganizationUnit();
    }

    @Override
    public String getFormattedCommonName() {
	return getValueByOID (getSubjectDN(), "CN");
    }

    @Override
    public String getCIF() {
	// The CIF is the subject's serial number attribute.
	return getSubjectSerialNumber();
    }

}
