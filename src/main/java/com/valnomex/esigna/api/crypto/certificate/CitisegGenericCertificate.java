/*
 * Certificate model shared by the Citiseg policies declared below. It joins the given name and
 * surnames into the subscriber name, falls back to the formatted common name, and reads the
 * organization NIT from a subject DN attribute. Name lookups are made through super, so a subclass
 * that overrides getSubjectName or getSubjectSurnames does not change what these getters return.
 * getSubscriberPhisicalPersonName, getSubjectSurname and getCIF log failures and return an empty
 * string.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

@SuppressWarnings("serial")
public class CitisegGenericCertificate extends GenericClientCertificate {

	/**
	 * Certificate policy OIDs, one per Citiseg certificate profile. They are declared here but not
	 * read by this class's own methods.
	 */
	public static final String AC_CITISEG_PERSONA_JURIDICA_POLICY_ID = "1.3.6.1.4.1.17326.20.1.3.2";
	public final static String AC_CITISEG_PERSONA_NATURAL_POLICY_ID = "1.3.6.1.4.1.17326.20.1.4.2";
	public static final String AC_CITISEG_PERTENENCIA_EMPRESA_POLICY_ID = "1.3.6.1.4.1.17326.20.1.5.2";
	public static final String AC_CITISEG_PROFESIONAL_TITULADO_POLICY_ID = "1.3.6.1.4.1.17326.20.1.6.2";
	public static final String AC_CITISEG_REPRESENTANTE_EMPRESA_POLICY_ID = "1.3.6.1.4.1.17326.20.1.7.2";
	public static final String AC_CITISEG_COMUNIDAD_ACADEMICA_POLICY_ID = "1.3.6.1.4.1.17326.20.1.1.2";
	public static final String AC_CITISEG_SELLO_EMPRESA_POLICY_ID = "1.3.6.1.4.1.17326.10.11.3.1.1";
	public static final String AC_CITISEG_SELLO_TIEMPO_POLICY_ID = "1.3.6.1.4.1.17326.10.13.1.3";
	/**
	 * NIT attribute OID, the same value as in the public-function class. getCIF builds the DN key
	 * from "OID." plus this value.
	 */
	public final static String CITISEG_NIT = "1.3.6.1.4.1.17326.30.12";
	public final static ASN1ObjectIdentifier CITISEG_NIT_DEROID = new ASN1ObjectIdentifier(CITISEG_NIT);

	private static final LogToolbox logger16 = LogToolbox.createLogInstance(CitisegGenericCertificate.class.getName());

	/**
	 * Constructor por defecto de la clase
	 * 
	 * @param filepath
	 * @param certificate
	 */
	public CitisegGenericCertificate(String filepath, X509Certificate certificate) {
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

			// The joining space is always present, so only both parts empty (" ") or a one-space
			// part with an empty one ("  ") reaches the common-name fallback. A null part throws
			// and leaves "".
			subscriberName = getSubjectGivenName().concat(" ").concat(getSubjectSurname());

			if (subscriberName == null || subscriberName.equals("") || subscriberName.equals(" ")
					|| subscriberName.equals("  "))
				subscriberName = getFormattedCommonName();

		} catch (Exception e) {
			logger16.errorWithTrace(
					"[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
		}
		return subscriberName;
	}

	@Override
	public String getSubjectGivenName() {
		String subjectGivenName = "";
		// Calling super bypasses any override of getSubjectName in this class's subclasses.
		subjectGivenName = super.getSubjectName();
		return subjectGivenName;
	}

	@Override
	public String getSubjectSurname() {
		String subjectSurname = "";
		try {
			subjectSurname = super.getSubjectSurnames();
		} catch (Exception e) {
			logger16.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
		}
		return subjectSurname;
	}

	@Override
	public String getCIF() {
		String certificaterCIF = "";
		try {
			// On failure the error is logged and "" is returned.
			certificaterCIF = getParameterValue(getSubjectDN(), "OID." + CitisegGenericCertificate.CITISEG_NIT);
		} catch (Exception e) {
			logger16.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
		}

		return certificaterCIF;
	}

}
