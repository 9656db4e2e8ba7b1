package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.CertTools;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;

public class FnmtCA2ClientCertificatePJ extends GenericClientCertificate {

	public static final String OID_FNMT_ORGANIZATION_NAME = "1.3.6.1.4.1.5734.1.6";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_NAME = "1.3.6.1.4.1.5734.1.1";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME = "1.3.6.1.4.1.5734.1.2";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME = "1.3.6.1.4.1.5734.1.3";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_IDETIFICATION_NUMBER = "1.3.6.1.4.1.5734.1.4";
	/**
	 * Holds the same string as OID_FNMT_ORGANIZATION_NAME, so lookups through either constant find
	 * the same list entry.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_ENTITY_NAME = "1.3.6.1.4.1.5734.1.6";
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_CIF = "1.3.6.1.4.1.5734.1.7";

	private static final LogToolbox log = LogToolbox
			.createLogInstance(FnmtCA2ClientCertificatePJ.class.getName());

	public FnmtCA2ClientCertificatePJ(String originalB64Cert,
			X509Certificate x509Cert) {
		super(originalB64Cert, x509Cert);
	}

	@Override
	public String getSubscriberCompanyName() // En este caso debemos buscar el
												// nombre de la entidad en las
												// extensiones
	{
		Vector dir = null;
		Object o = null;
		String subscriberCompanyName = "";

		// A null list, a missing OID or an OID in the last position gives "", as
		// getSubjectOrganization, which reads the same OID, does on failure.
		if (((dir = this.getExtensionListValue("2.5.29.17")) != null)
				&& dir.contains(OID_FNMT_ALTERNATIVE_SUBJECT_ENTITY_NAME)
				&& dir.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_ENTITY_NAME) + 1 < dir.size() && (o = dir.get(dir
						.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_ENTITY_NAME) + 1)) != null) {
			subscriberCompanyName = (String) o;
		}

		return subscriberCompanyName;
	}

	@Override
	public String getSubscriberPhisicalPersonName() {
		// Cogemos el Givenname y el Apellido
		Vector dataDR = null;

		// The list is fetched once and shared by both readers. "ANA" plus "GARCIA LOPEZ" gives
		// "ANA GARCIA LOPEZ".
		String subscriberPhisicalPersonName = this
				.readGivenName(dataDR = this.getExtensionListValue("2.5.29.17"))
				.concat(" ");
		subscriberPhisicalPersonName = subscriberPhisicalPersonName
				.concat(this.readSurnames(dataDR));
		// With no name OIDs the joined string is " ", which trims to "", so the subject common
		// name is used instead.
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
				// This check does not depend on the first surname being found, so a lone second
				// surname yields a leading space, as in " LOPEZ".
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
	public String getSubjectOrganization() // En este caso debemos buscar el
											// nombre de la entidad en las
											// extensiones
	{
		Object o = null;
		Vector dirName = null;
		String result = "";

		try {
			// Reads the same OID as getSubscriberCompanyName. Here a null list or an OID in the
			// last position is handled by the catch instead of explicit checks, with the same ""
			// result.
			if ((dirName = this.getExtensionListValue("2.5.29.17")).contains(OID_FNMT_ALTERNATIVE_SUBJECT_ENTITY_NAME)
					&& (o = dirName.get(dirName
							.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_ENTITY_NAME) + 1)) != null) {
				result = (String) o;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getCIF() {
		String result = "";
		Vector dirName = null;
		Object o = null;

		try {
			// The CIF has its own OID, and its value is read from the next index. A missing OID
			// gives "" without logging, while a null list or an OID in the last position is logged
			// by the catch.
			if ((dirName = this.getExtensionListValue("2.5.29.17")).contains(OID_FNMT_ALTERNATIVE_SUBJECT_CIF)
					&& (o = dirName.get(dirName
							.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_CIF) + 1)) != null) {
				result = (String) o;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	@Override
	public String getCertificationAuthorityName() {
		return this.getIssuerOrganizationUnit();
	}

	/**
	 * Static, so it works on any X509Certificate without building an instance. It returns the
	 * first directory-name value under CertTools.fnmt_cert_pj_CIF, or "".
	 */
	public static String getFNMTSubjectAlternativeCIF(
			X509Certificate certificate) // El CIF de la entidad, leido del
											// directoryName
	{

		String cif = "";

		try {
			X509Name dirName = null;
			Vector dirNameDS = null;

			if (((dirName = buildDirectoryName(certificate)) != null)) {
				// An empty value list leaves cif as "", and only the first value is used when
				// several are present.
				if ((dirNameDS = dirName.getValues(CertTools.fnmt_cert_pj_CIF))
						.size() > 0) {
					cif = (String) dirNameDS.get(0);
					// The isDebugEnabled check skips building the message string when debug output
					// is off.
					if (log.isDebugEnabled()) {
						log.debug("CERATTR(FNMTSubjectAlternativeCIF) : " + cif);
					}
				}
			} else {
				// A null directory name is only reported at debug level and is not treated as an
				// error, so the method returns "".
				if (log.isDebugEnabled()) {
					log.debug("CERATTR(FNMTSubjectAlternativeCIF) : No se ha podido recuperar el directoryName.");
				}
			}
		} catch (Exception e) {
			// Any exception from buildDirectoryName, getValues or the String cast is logged, and
			// the method returns "".
			log.errorWithTrace("", e);
		}

		return cif;
	}

	/**
	 * Follows the same steps as getFNMTSubjectAlternativeCIF with the
	 * CertTools.fnmt_cert_pj_ENTIDAD OID, returning the first entity value or "".
	 */
	public static String getFNMTSubjectAlternativeEntidad(
			X509Certificate certificate) // La entidad, leida del
											// directoryName
	{

		String entidad = "";

		try {
			X509Name dirName = null;
			Vector dirNameDS = null;

			if ((dirName = buildDirectoryName(certificate)) != null) {
				if ((dirNameDS = dirName
						.getValues(CertTools.fnmt_cert_pj_ENTIDAD)).size() > 0) {
					entidad = (String) dirNameDS.get(0);
					if (log.isDebugEnabled()) {
						log.debug("CERATTR(FNMTSubjectAlternativeEntidad) : "
								+ entidad);
					}
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("CERATTR(FNMTSubjectAlternativeEntidad) : No se ha podido recuperar el directoryName.");
				}
			}
		} catch (Exception e) {
			// As in the CIF helper, a failure anywhere in the lookup is logged and leaves entidad
			// as "".
			log.errorWithTrace("", e);
		}

		return entidad;
	}

}
