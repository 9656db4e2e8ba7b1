/*
 * Reads the subscriber details of a public-administration certificate from the subject directory
 * name that getDirectoryName returns, querying it with getValues and an attribute OID constant
 * from CertTools. Each lookup getter tries a primary OID first. When that gives null or an empty
 * list, it tries an alternative OID and returns the first value found. Any exception during a
 * lookup, including a first value that is not a String, is caught and logged, and the getter
 * returns an empty string instead of throwing. The full person name is built from the given-name
 * and surname getters, so it follows the same fallback order.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.CertTools;

import java.security.cert.X509Certificate;
import java.util.Vector;

public class FNMTADMPClientCertificate extends GenericClientCertificate {

	public static final String FNMT_AC_ADMINISTRACIONES_PUBLICAS_HW_POLICY_ID = "1.3.6.1.4.1.5734.3.3.4.4.1";
	public static final String FNMT_AC_ADMINISTRACIONES_PUBLICAS_SW_POLICY_ID = "1.3.6.1.4.1.5734.3.3.4.4.2";
	private static final LogToolbox log = LogToolbox.createLogInstance(FNMTADMPClientCertificate.class.getName());

	public FNMTADMPClientCertificate(String originalB64Cert, X509Certificate x509Cert) {
		super(originalB64Cert, x509Cert);
	}

	// Se usan los OIDs ampliados para administraciones publicas
	@Override
	public String getSubscriberCompanyName() {
		// Stays "" unless one of the two lookups yields a value. getSubjectOrganization reads the
		// same entity OIDs, so both methods return the same string.
		String subscriberCompanyName = "";
		Vector subscriberCompanyNameDS = null;

		try {
			// The assignment inside the condition keeps the list for the get(0) below. A null or
			// empty list falls through to the alternative OID, and if several values are present
			// only the first is kept.
			if (((subscriberCompanyNameDS = this.getDirectoryName().getValues(
					CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_DEROID)) != null)
					&& (subscriberCompanyNameDS.size() > 0)) {
				subscriberCompanyName = (String) subscriberCompanyNameDS
						.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para la
				// entidad.
				if (((subscriberCompanyNameDS = this.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_ALT_DEROID)) != null)
						&& (subscriberCompanyNameDS.size() > 0)) {
					subscriberCompanyName = (String) subscriberCompanyNameDS
							.get(0);
				}
			}
		} catch (Exception e) {
			// An exception here, such as a ClassCastException when the first value is not a
			// String, is only logged, and the method returns "".
			log.errorWithTrace(
					"[getSubscriberCompanyName] Error recuperando el nombre de la compania.",
					e);
		}
		return subscriberCompanyName;
	}

	@Override
	public String getSubscriberPhisicalPersonName() {
		// Joins the given name, one space and the surnames, so "ANA" and "GARCIA LOPEZ" give "ANA
		// GARCIA LOPEZ". When both parts are empty the result is a single space, not "".
		String subscriberPhisicalPersonName = "";
		try {
			subscriberPhisicalPersonName = this.getSubjectGivenName().concat(
					" ");
			subscriberPhisicalPersonName = subscriberPhisicalPersonName
					.concat(this.getSubjectSurname());
		} catch (Exception e) {
			log.errorWithTrace(
					"[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.",
					e);
		}

		return subscriberPhisicalPersonName;
	}

	@Override
	public String getSubjectGivenName() {
		// No try block is needed here because readGivenName catches and logs its own failures and
		// returns "" on any of them.
		return this.readGivenName();
	}

	@Override
	public String getSubjectSurname() {
		String subscriberPhisicalPersonSurNames = "";

		try {
			subscriberPhisicalPersonSurNames = this.readSurnames();
		} catch (Exception e) {
			log.errorWithTrace(
					"[getSubjectSurname] Error recuperando apellidos.", e);
		}

		return subscriberPhisicalPersonSurNames;
	}

	private String readGivenName() {
		String name = "";
		Vector name_v = null;

		try {
			if (((name_v = this
					.getDirectoryName()
					.getValues(
							CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NOMBRE_SUSCRIPTOR_DEROID)) != null)
					&& (name_v.size() > 0)) {
				name = (String) name_v.get(0);
			} else {

				// En caso de fallo intentamos la otra OID alternativa para el
				// nombre de persona.
				if (((name_v = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NOMBRE_SUSCRIPTOR_ALT_DEROID)) != null)
						&& (name_v.size() > 0)) {
					name = (String) name_v.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("[getName] Error recuperando nombre.", e);
		}

		return name;
	}

	/**
	 * Joins the first and second surname with one space, so "GARCIA" and "LOPEZ" give "GARCIA
	 * LOPEZ". The second surname is looked up only in the same OID family, primary or alternative,
	 * that supplied the first one, and it is never returned on its own.
	 */
	private String readSurnames() {
		String surNames = "";
		Vector surName1_v = null;
		Vector surName2_v = null;

		try {
			if (((surName1_v = this
					.getDirectoryName()
					.getValues(
							CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_PRIMER_APELLIDO_SUSCRIPTOR_DEROID)) != null)
					&& (surName1_v.size() > 0)) {
				surNames = (String) surName1_v.get(0);

				// A missing second surname is not an error. The result is then just the first
				// surname, with no trailing space.
				if (((surName2_v = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_SEGUNDO_APELLIDO_SUSCRIPTOR_DEROID)) != null)
						&& (surName2_v.size() > 0)) {
					String surname2 = (String) surName2_v.get(0);
					surNames = surNames.concat(" ").concat(surname2);
				}
			} else {
				// En caso de fallo intentamos la otra OID alternativa para el
				// apellido.
				if (((surName1_v = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_PRIMER_APELLIDO_SUSCRIPTOR_ALT_DEROID)) != null)
						&& (surName1_v.size() > 0)) {
					// Reached only when the primary first-surname OID gave null or an empty list.
					// A second surname under the primary OID is then ignored even if present.
					surNames = (String) surName1_v.get(0);
					if (((surName2_v = this
							.getDirectoryName()
							.getValues(
									CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_SEGUNDO_APELLIDO_SUSCRIPTOR_ALT_DEROID)) != null)
							&& (surName2_v.size() > 0)) {
						String surname2 = (String) surName2_v.get(0);
						surNames = surNames.concat(" ").concat(surname2);
					}
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
		}

		return surNames;
	}

	@Override
	public String getNIF() {
		// Reads the employee NIF OIDs, primary then alternative, and stays "" when neither holds a
		// value.
		String subscriberPhisicalPersonId = "";
		Vector subscriberPhisicalPersonId_v = null;

		try {
			if (((subscriberPhisicalPersonId_v = this
					.getDirectoryName()
					.getValues(
							CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NIF_EMPLEADO_DEROID)) != null)
					&& (subscriberPhisicalPersonId_v.size() > 0)) {
				subscriberPhisicalPersonId = (String) subscriberPhisicalPersonId_v
						.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para el
				// NIF.
				if (((subscriberPhisicalPersonId_v = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NIF_EMPLEADO_ALT_DEROID)) != null)
						&& (subscriberPhisicalPersonId_v.size() > 0)) {
					subscriberPhisicalPersonId = (String) subscriberPhisicalPersonId_v
							.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("[getNIF] Error recuperando Nif.", e);
		}

		return subscriberPhisicalPersonId;
	}

	@Override
	public String getSubjectOrganization() // ID extendidos para admones publicas
	{
		// Despite the variable name, this reads the same subscribing-entity OIDs as
		// getSubscriberCompanyName, not an organizational-unit attribute.
		String organizationalUnitName = "";
		Vector organizationalUnitNameDS = null;
		try {

			if (((organizationalUnitNameDS = this
					.getDirectoryName()
					.getValues(
							CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_DEROID)) != null)
					&& (organizationalUnitNameDS.size() > 0)) {
				organizationalUnitName = (String) organizationalUnitNameDS
						.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para la
				// entidad.
				if (((organizationalUnitNameDS = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_ALT_DEROID)) != null)
						&& (organizationalUnitNameDS.size() > 0)) {
					organizationalUnitName = (String) organizationalUnitNameDS
							.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace(
					"[getSubjectOrganization] Error recuperando organizacion.",
					e);
		}

		return organizationalUnitName;
	}

	@Override
	public String getCIF() {
		String subscriberCompanyId = "";
		Vector subscriberCompanyIdDS = null;

		try {
			// The entity NIF OIDs are tried in the same primary-then-alternative order as the
			// other lookup getters here, and only the first value is returned.
			if (((subscriberCompanyIdDS = this.getDirectoryName().getValues(
					CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NIF_ENTIDAD_DEROID)) != null)
					&& (subscriberCompanyIdDS.size() > 0)) {
				subscriberCompanyId = (String) subscriberCompanyIdDS.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para el
				// nif de la entidad.
				if (((subscriberCompanyIdDS = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NIF_ENTIDAD_ALT_DEROID)) != null)
						&& (subscriberCompanyIdDS.size() > 0)) {
					subscriberCompanyId = (String) subscriberCompanyIdDS.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace(
					"[getCIF] Error recuperando Cif de la organizacion.", e);
		}

		return subscriberCompanyId;
	}

	@Override
	public String getSubscriberOrganizationUnit() {
		String subscriberOrganizationalUnit = "";
		Vector pBSubscriberOrganizationalUnit_v = null;
		try {
			// Reads the organizational-unit OIDs, and a null or empty list under both gives "".
			if (((pBSubscriberOrganizationalUnit_v = this
					.getDirectoryName()
					.getValues(
							CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_UNIDAD_ORGANIZATIVA_DEROID)) != null)
					&& (pBSubscriberOrganizationalUnit_v.size() > 0)) {
				subscriberOrganizationalUnit = (String) pBSubscriberOrganizationalUnit_v
						.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para la
				// unidad organizativa.
				if (((pBSubscriberOrganizationalUnit_v = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_UNIDAD_ORGANIZATIVA_ALT_DEROID)) != null)
						&& (pBSubscriberOrganizationalUnit_v.size() > 0)) {
					subscriberOrganizationalUnit = (String) pBSubscriberOrganizationalUnit_v
							.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace(
					"[getSubscriberOrganizationUnit] Error recuperando unidad organizativa.",
					e);
		}

		return subscriberOrganizationalUnit;
	}

	@Override
	public String getSubscriberTitle() {
		String posicionSuscriptor = "";
		Vector posicionSuscriptorDS = null;

		try {
			// The title comes from the cargo OIDs, first value only, with "" when neither OID has
			// a value.
			if (((posicionSuscriptorDS = this.getDirectoryName().getValues(
					CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_CARGO_DEROID)) != null)
					&& (posicionSuscriptorDS.size() > 0)) {
				posicionSuscriptor = (String) posicionSuscriptorDS.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para el
				// cargo.
				if (((posicionSuscriptorDS = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_CARGO_ALT_DEROID)) != null)
						&& (posicionSuscriptorDS.size() > 0)) {
					posicionSuscriptor = (String) posicionSuscriptorDS.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace(
					"[getSubscriberOrganizationUnit] Error recuperando unidad organizativa.",
					e);
		}
		return posicionSuscriptor;
	}

	@Override
	public String getCertificationAuthorityName() {
		// Returns the issuer common name, whereas the two FNMT CA2 classes below report the issuer
		// organizational unit.
		return this.getIssuerCN();
	}

	@Override
	public String getSubscriberEmail() {
		Vector subscriberEMail_v = null;
		String emailSuscriptor = "";
		try {
			// The e-mail is read from the directory-name OIDs rather than from any other
			// certificate field, with the usual fallback to the alternative OID.
			if (((subscriberEMail_v = this
					.getDirectoryName()
					.getValues(
							CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_EMAIL_DEROID)) != null)
					&& (subscriberEMail_v.size() > 0)) {
				emailSuscriptor = (String) subscriberEMail_v.get(0);
			} else {
				// En caso de fallo intentamos la otra OID alternativa para el
				// email.
				if (((subscriberEMail_v = this
						.getDirectoryName()
						.getValues(
								CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_EMAIL_ALT_DEROID)) != null)
						&& (subscriberEMail_v.size() > 0)) {
					emailSuscriptor = (String) subscriberEMail_v.get(0);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace(
					"[getSubscriberEmail] Error recuperando email del suscriptor",
					e);
		}

		return emailSuscriptor;
	}

}
