package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

/**
 * The Class AccvCertAppClientCertificate.
 *
 */
public class AccvCertAppClientCertificate extends GenericClientCertificate {

	public static final String OID_FNMT_ORGANIZATION_NAME = "1.3.6.1.4.1.5734.1.6";

	/** Logger de la clase. */
	private static final LogToolbox logger = LogToolbox.createLogInstance(AccvCertAppClientCertificate.class.getName());

	/**
	 * Se construye con la etiqueta con la que está almacenado el certificado y con el certificado en sí.
	 *
	 * @param alias
	 *            La etiqueta del certificado
	 * @param x509Cert
	 *            The java.security.cert.X509Certificate of the client
	 */
	public AccvCertAppClientCertificate(final String alias, final X509Certificate x509Cert) {
		super(alias, x509Cert);
	} // fin constructor

	/**
	 *
	 * Nombre de la persona que realiza el sellado.
	 *
	 * @return String con el nombre de la persona que actua
	 *
	 */
	@Override
	public String getSubscriberPhisicalPersonName() {
		// When the custodian option is off or nothing usable is found, the formatted common name
		// is returned instead.
		String retorno = "";

		try {
			// Chequea campos en caso de necesidad de mostrar el campo responsable de firma
			if (isShowCustodianAsSigner()) {
				// Se obtienen los datos a partir del AlternativeName
				retorno = (String) this.getDirectoryNameAlternativeName();
				// Pipes become spaces before the cut, so only the first '=' matters. "k=A|B" gives
				// "A B", and "k=v|k2=w" gives "v k2=w".
				retorno = retorno.replaceAll("\\|", " ");
				int index = retorno.indexOf('=');
				// Without any '=' the whole text is kept.
				if (index >= 0) {
					retorno = retorno.substring(index + 1);
				}
			}

			// Si es responsable de firma o no se ha podido recuperar y se sigue en el comportamiento existente
			if (retorno == null || retorno.isEmpty()) {
				// se devuelve el commonName
				retorno = this.getFormattedCommonName();
			}
		} catch (Exception e) {
			logger.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando subscriberPhisicalPersonName.", e);
		}
		return retorno;
	}

	@Override
	public String getSubscriberCompanyName() {
		String retorno = "";
		String subscriberOrganizationUnit = getSubscriberOrganizationUnit();
		// The company is whatever follows the first '-' of the common name, trimmed. "X - Y" gives
		// "Y"; with no '-' the result is "".
		int i = subscriberOrganizationUnit.indexOf('-');
		if (i >= 0) {
			retorno = subscriberOrganizationUnit.substring(i + 1).trim();
		}
		return retorno;
	}

	@Override
	public String getSubscriberOrganizationUnit() {
		// The whole subject common name serves as the organization unit.
		return this.getSubjectCommonName();
	}

	@Override
	public String getCertificationAuthorityName() {
		// The authority name is taken from the issuer organization unit.
		return this.getIssuerOrganizationUnit();
	}
}
