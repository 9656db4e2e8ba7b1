package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Esta clase representa un certificado de las autoridades de certificacin
 * BANREP
 */
public class BanrepCAClientCertificate extends GenericClientCertificate {

    /** campo NIF en los certificados de Banrep */
    public static final String BANREP_NIF_OID = "1.3.6.1.4.1.14236.1.1.1";

    /** campo Organização en os certificados de Banrep */
    public static final String BANREP_ORGANIZATION_OID = "1.3.6.1.4.1.14236.1.1.4";

    /** campo Country en los certificados de Banrep - OID estandar */
    public static final String BANREP_DOMAIN_COMPONENT_OID = "OID.0.9.2342.19200300.100.1.25";

    private LogToolbox log3 = LogToolbox.createLogInstance(BanrepCAClientCertificate.class.getName());

    /**
     * Contructor BANREP CERTIFICADO CLIENTE.
     *
     * @param type Certificate type
     * @param cert Certificate object
     */
    public BanrepCAClientCertificate(String type, X509Certificate cert) {
	super(type, cert);
	// Set before the CN checks so the type stays "ac_banrep_suscriptor" if reading the CN or the
	// CIF throws.
	this.type = "ac_banrep_suscriptor";

	String cname = "";

	try {
	    cname = getSubjectCommonName();
	    // Checked first, so a CN containing "SB" and also the CIF is classed as b2b.
	    if (cname.contains("SB")) {
		this.type = "ac_banrep_b2b";
	    } else if (cname.contains(getCIF())) {
		this.type = "ac_banrep_aplication";
	    } else {
		this.type = "ac_banrep_suscriptor";
	    }
	} catch (Exception e) {
	    this.log3.errorWithTrace("Error al comprobar el tipo de certificado para : " + cname, e);
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNIF() {
	String nif = null;

	try {
	    // Only the first value of the extension is used; null is returned when it is absent or
	    // cannot be read.
	    Vector nifs = getExtensionListValue(BANREP_NIF_OID);
	    if (nifs != null && nifs.size() > 0) {
		nif = (String) nifs.get(0);
	    }
	} catch (Exception e) {
	    this.log3.errorWithTrace("Error al recuperar el nif", e);
	}

	return nif;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCIF() {
	// The CIF comes from the subject OU selected by index 1, not from a dedicated attribute.
	String cif = getSubjectOrganizationUnit(1);

	return cif;
    }

    /**
     * Uses OU index 2, so this and getCIF() read different OU entries.
     */
    @Override
    public String getSubscriberOrganizationUnit() {
	// Otro comportamiento para este nivel
	return super.getSubjectOrganizationUnit(2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubscriberCompanyName() {
	String organization = null;

	try {
	    Vector o = getExtensionListValue(BANREP_ORGANIZATION_OID);
	    if (o != null && o.size() > 0) {
		organization = (String) o.get(0);
	    }
	} catch (Exception e) {
	    this.log3.errorWithTrace("Error al recuperar el organization", e);
	}

	return organization;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCertificationAuthorityName() {
	String authority = null;

	try {
	    // The authority name is the issuer's OU; null if reading it fails.
	    authority = getParameterValue(getIssuerDN(), "OU");
	} catch (Exception e) {
	    this.log3.errorWithTrace("Error al recuperar el nombre del emisor", e);
	}

	return authority;
    }

    /**
     * Returns the country that identifies the entity owner of the certificate in uppercase.
     *
     * @return The contry.
     *
     */
    @Override
    public String getSubjectCountry() {
	String country = "";

	try {
	    // A null field is returned as null; "" only when the lookup throws.
	    country = getSubjectField(2, BANREP_DOMAIN_COMPONENT_OID);
	    if (country != null) {
		country = country.toUpperCase();
	    }
	} catch (Exception e) {
	    this.log3.errorWithTrace("Error al recuperar country", e);
	}

	return country;
    }

}
