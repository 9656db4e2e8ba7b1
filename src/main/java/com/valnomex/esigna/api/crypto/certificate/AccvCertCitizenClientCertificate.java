/*
 * Wraps a labelled X509 certificate and keeps all generic behaviour, adding only a getter for the
 * inherited type field.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class AccvCertCitizenClientCertificate extends GenericClientCertificate {

	public AccvCertCitizenClientCertificate(final String label, final X509Certificate x509Cert) {
		super(label, x509Cert);
	}

	public String getType () {
		return type ;
	}
}// fin clase
