package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

@SuppressWarnings("serial")
public class ComodoEmailClientAuthCertificate extends GenericClientCertificate {

	public final static String COMODO_EMAIL_CLIENT_POLICY_ID = "1.3.6.1.4.1.6449.1.2.1.3.5";

	/**
	 * Constructor del objeto
	 * 
	 * @param filepath
	 * @param certificate
	 */
	public ComodoEmailClientAuthCertificate(String filepath, X509Certificate certificate) {
		super(filepath, certificate);
	}

	/**
	 * Recuperar el numero de identificacion fiscal de la empresa, tomado del
	 * codigo postal del certificado
	 * 
	 * @return
	 */
	@Override
	public String getCIF() {
		// The company tax number is read from the subject's postal-code attribute and returned
		// without any format check.
		return getPostalCode();
	}
}
