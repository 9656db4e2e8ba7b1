package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

/**
 * Esta clase representa un certificado de las autoridades de certificacin Baridesign
 */
public class BaridesignCAClientCertificate extends GenericClientCertificate {

    private LogToolbox log4 = LogToolbox.createLogInstance(BaridesignCAClientCertificate.class.getName());

    /** campo NIF en los certificados de Baridesign */
    public static final String BARIDESIGN_NIF_OID = "OID.0.9.2342.19200300.100.1.1";

    /**
     * Contructor BARIDESIGN CERTIFICADO CLIENTE.
     *
     * @param type Certificate type
     * @param cert Certificate object
     */
    public BaridesignCAClientCertificate(String type, X509Certificate cert) {
	super(type, cert);
    }

    /**
     * @return String retorna el NIF del certificado
     */
    @Override
    public String getNIF() {
	String nif = null;

	try {
	    if (this.cert != null) {
		// The NIF is the subject's UID attribute (0.9.2342.19200300.100.1.1); null without a
		// certificate or on error.
		nif = getParameterValue(this.sdn, BARIDESIGN_NIF_OID);
	    }
	} catch (Exception e) {
	    this.log4.errorWithTrace("Error al recuperar el nif", e);
	}
	return nif;
    }

    @Override
    public String getCIF() {
	String cif = "";

	if (this.cert != null) {
	    // The CIF is the subject serial number; "" without a certificate.
	    cif = getSubjectSerialNumber();
	}

	return cif;
    }
}
