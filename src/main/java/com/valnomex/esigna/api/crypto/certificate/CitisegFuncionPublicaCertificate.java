/*
 * Certificate model for the Citiseg public-function policy. It builds the subscriber's display
 * name from the given name plus the surnames, falling back to the formatted common name. It reads
 * the organization tax number from a subject DN attribute keyed by an OID.
 * getSubscriberPhisicalPersonName, getSubjectSurname and getCIF log any failure and return an
 * empty string instead of throwing.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

@SuppressWarnings("serial")
public class CitisegFuncionPublicaCertificate extends GenericClientCertificate {

	public final static String AC_CITISEG_FUNCION_PUBLICA_POLICY_ID = "1.3.6.1.4.1.17326.20.1.2.2";
	/**
	 * Dotted OID of the subject attribute that holds the NIT. getCIF prefixes it with "OID." to
	 * form the DN key.
	 */
	public final static String CITISEG_NIT = "1.3.6.1.4.1.17326.30.12";
	public final static ASN1ObjectIdentifier CITISEG_NIT_DEROID = new ASN1ObjectIdentifier(CITISEG_NIT);

	private static final LogToolbox logger15 = LogToolbox.createLogInstance(CitisegFuncionPublicaCertificate.class
			.getName());

	/**
	 * Constructor por defecto de la clase
	 * 
	 * @param filepath
	 * @param certificate
	 */
	public CitisegFuncionPublicaCertificate(String filepath, X509Certificate certificate) {
		super(filepath, certificate);
	}

	/**
	 * Retorna el nombre de pila del suscriptor en caso de que el certificado
	 * sea de persona fisica
	 * 
	 * @return
	 */
	@Override
	public String getSubscriberPhisicalPersonName() {
		String subscriberName = "";
		try {

			// concat always inserts the space, so the result is never empty. Both parts empty give
			// " ", which triggers the fallback, while "ANA" with empty surnames gives "ANA " and
			// is kept. A null given name throws here and leaves "" as the result.
			subscriberName = getSubjectGivenName().concat(" ").concat(getSubjectSurname());

			if (subscriberName == null || subscriberName.equals("") || subscriberName.equals(" ")
					|| subscriberName.equals("  "))
				subscriberName = getFormattedCommonName();

		} catch (Exception e) {
			logger15.errorWithTrace(
					"[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
		}
		return subscriberName;
	}

	@Override
	public String getSubjectGivenName() {
		String subjectGivenName = "";
		// The given name is taken unchanged from getSubjectName with no error handling, so its
		// exceptions reach the caller.
		subjectGivenName = getSubjectName();
		return subjectGivenName;
	}

	@Override
	public String getSubjectSurname() {
		String subjectSurname = "";
		try {
			subjectSurname = getSubjectSurnames();
		} catch (Exception e) {
			logger15.errorWithTrace(
					"[getSubjectSurname] Error recuperando apellidos.", e);
		}
		return subjectSurname;
	}

	@Override
	public String getCIF() {
		String certificaterCIF = "";
		try {
			// The key passed to getParameterValue is "OID.1.3.6.1.4.1.17326.30.12". On an
			// exception the empty string is returned.
			certificaterCIF = getParameterValue(getSubjectDN(), "OID." + CitisegFuncionPublicaCertificate.CITISEG_NIT);
		} catch (Exception e) {
			logger15.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
		}

		return certificaterCIF;
	}

}
