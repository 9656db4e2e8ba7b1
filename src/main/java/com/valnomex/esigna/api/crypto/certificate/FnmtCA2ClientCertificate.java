package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

public class FnmtCA2ClientCertificate extends GenericClientCertificate {

	/**
	 * Policy Id del certificado para persona física.
	 */
	public static final String FNMT_PERSONA_FISICA_POLICY_ID = "1.3.6.1.4.1.5734.3.5";

	public static final String OID_FNMT_ORGANIZATION_NAME = "1.3.6.1.4.1.5734.1.6";

	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_NAME = "1.3.6.1.4.1.5734.1.1";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME = "1.3.6.1.4.1.5734.1.2";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME = "1.3.6.1.4.1.5734.1.3";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_IDETIFICATION_NUMBER = "1.3.6.1.4.1.5734.1.4";

	private static final LogToolbox log = LogToolbox
			.createLogInstance(FnmtCA2ClientCertificate.class.getName());

	public FnmtCA2ClientCertificate(String originalB64Cert,
			X509Certificate x509Cert) {
		super(originalB64Cert, x509Cert);
	}

	@Override
	public String getSubscriberCompanyName() {
		return "";
	} // No existe este ID para persona fisica FNMT

	@Override
	public String getSubscriberPhisicalPersonName() {

		Vector dataDR = null;

		// The list is fetched once into dataDR and reused for the surnames, so both parts come
		// from the same read. For example, "ANA" and "GARCIA LOPEZ" give "ANA GARCIA LOPEZ".
		String subscriberPhisicalPersonName = this.readGivenName(dataDR = this
				.getExtensionListValue("2.5.29.17")).concat(" ");
		subscriberPhisicalPersonName = subscriberPhisicalPersonName
				.concat(this.readSurnames(dataDR));
		// With no name OIDs the joined string is " ", which trims to "", so the subject common
		// name is returned instead.
		if (subscriberPhisicalPersonName.trim().equals("")) {
			subscriberPhisicalPersonName = this.getSubjectCommonName();
		}
		return subscriberPhisicalPersonName;
	}

	@Override
	public String getSubjectGivenName() {
		String result = "";

		try {
			Vector dataDR = null;
			result = this.readGivenName(dataDR = this
					.getExtensionListValue("2.5.29.17"));
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getSubjectSurname() {

		String result = "";

		try {
			Vector dataDR = null;
			result = this
					.readSurnames(dataDR = this
							.getExtensionListValue("2.5.29.17"));
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	private static String readGivenName(Vector dirName) {

		String result = "";

		try {
			// Nombre
			Object o = null;
			if (dirName != null) {
				if (dirName.contains(OID_FNMT_ALTERNATIVE_SUBJECT_NAME) && (o = dirName.get(dirName
						.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_NAME) + 1)) != null) {
					result = (String) o;
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	private static String readSurnames(Vector dirName) {

		String result = "";
		Object o = null;

		try {
			if (dirName != null) {
				if (dirName.contains(OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME) && (o = dirName
						.get(dirName
								.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME) + 1)) != null) {
					result = (String) o;
				}
				// The join does not check whether the first surname was found, so when only the
				// second surname is present the result starts with a space, as in " LOPEZ".
				if (dirName.contains(OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME) && (o = dirName
						.get(dirName
								.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME) + 1)) != null) {
					String surName2 = (String) o;
					result = result.concat(" ").concat(surName2);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getNIF() {
		String result = "";

		try {
			Vector dirName = null;
			Object o = null;
			// There is no null check here, unlike in the static readers. A null list throws
			// NullPointerException, which the catch turns into "".
			if ((dirName = this.getExtensionListValue("2.5.29.17")).contains(OID_FNMT_ALTERNATIVE_SUBJECT_IDETIFICATION_NUMBER)
					&& (o = dirName.get(dirName
							.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_IDETIFICATION_NUMBER) + 1)) != null) {
				result = (String) o;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getSubscriberOrganizationUnit() {
		return "";
	}

	@Override
	public String getCertificationAuthorityName() {
		return this.getIssuerOrganizationUnit();
	}

}
