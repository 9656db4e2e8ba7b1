/*
 * Reads a subscriber certificate's personal and organizational fields from attributes stored under
 * a fixed set of OIDs in the certificate's directory name, overriding the getters of
 * GenericClientCertificate. Each field getter looks up one ASN1ObjectIdentifier through
 * getDirectoryName().getValues and takes the first entry of the returned Vector as a String. It
 * returns the empty string when the attribute is missing, when the Vector is empty, or when an
 * exception is thrown and logged through the shared static logger. The display name joins the
 * given name and the surnames, and falls back to the formatted common name when that join leaves
 * only spaces.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Implementación de certificado cliente.
 */
public class CamerfirmaAAPPEmpleadoPublicoMedioClientCertificate extends GenericClientCertificate
{

	/**
	 * Declaraciones de constantes de Camerfirma.
	 */
	public static final String CAM_AAPP_EMPLEADO_M_POLICY_ID = "1.3.6.1.4.1.17326.1.3.4.4";

	/**
	 * Each attribute OID is kept both as its dotted String and as an ASN1ObjectIdentifier built
	 * from it once, when the class loads. The getters pass the ASN1ObjectIdentifier form to
	 * getValues.
	 */
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE = "2.16.724.1.3.5.3.2.1";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER = "2.16.724.1.3.5.3.2.2";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF = "2.16.724.1.3.5.3.2.3";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF = "2.16.724.1.3.5.3.2.4";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIP = "2.16.724.1.3.5.3.2.5";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIP_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIP);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME = "2.16.724.1.3.5.3.2.6";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME = "2.16.724.1.3.5.3.2.7";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2 = "2.16.724.1.3.5.3.2.8";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL = "2.16.724.1.3.5.3.2.9";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT = "2.16.724.1.3.5.3.2.10";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE = "2.16.724.1.3.5.3.2.11";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE);

	/**
	 * Objeto para escribir trazas de depuracion y control de errores
	 */
	private static final LogToolbox log6 = LogToolbox.createLogInstance(CamerfirmaAAPPEmpleadoPublicoMedioClientCertificate.class.getName());

	/**
	 * @param commonName
	 * @param suscriberCertificate
	 */
	public CamerfirmaAAPPEmpleadoPublicoMedioClientCertificate(String commonName, X509Certificate suscriberCertificate) {
		// Only forwards both arguments to GenericClientCertificate. This class keeps no instance
		// state of its own, so every getter reads through inherited methods.
		super(commonName, suscriberCertificate);
	}

	/**
	 * Recupera el nombre y apellidos de la persona.
	 * Si está vacio, recupera el commonName.
	 *
	 * @return String
	 */
	@Override
	public String getSubscriberPhisicalPersonName() {
		String name = "";
		try {
			// Joins with single spaces, so blank parts leave only spaces. A missing given name and
			// missing surnames give "" + " " + "" = " ". If both surname attributes are present
			// but empty, readSurnames returns " ", and the join gives "  ". These are the values
			// the test below catches.
			name = this.getSubjectGivenName().concat(" ").concat(this.getSubjectSurname());
			if (name == null || name.equals("") || name.equals(" ") || name.equals("  ")) {
				// Falls back to the name produced by the inherited getFormattedCommonName.
				name = this.getFormattedCommonName();
			}
		} catch (Exception e) {
			// A null given name makes concat throw before name is assigned, so the empty string is
			// returned. An exception from getFormattedCommonName instead leaves the blank joined
			// value.
			log6.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
		}
		return name;
	}

	/**
	 * Recupera el nombre de la propiedad.
	 *
	 * @return String
	 */
	@Override
	public String getSubjectGivenName() {
		// No try block is needed here because readGivenName catches and logs its own failures and
		// returns "" in their place.
		return readGivenName();
	}

	/**
	 * Recupera los apellidos de la propiedad.
	 *
	 * @return String
	 */
	@Override
	public String getSubjectSurname() {
		String surname = "";
		try {
			// readSurnames already traps its own exceptions, so this catch only covers failures
			// that escape it.
			surname = readSurnames();
		} catch (Exception e) {
			log6.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
		}
		return surname;
	}

	/**
	 * Obtiene el nombre de la propiedad.
	 *
	 * @return String
	 */
	private String readGivenName() {
		/**
		 * 1. OID : 2.16.724.1.3.5.3.2.6
		 */
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// An absent attribute (null) and an empty Vector both leave "". Only the first value
			// counts when the OID occurs more than once. A non-String entry fails the cast, and
			// that failure is logged with "" returned.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log6.errorWithTrace("[getName] Error recuperando nombre.", e);
		} finally {
			key = null;
		}

		return result;
	}

	/**
	 * Obtiene los apellidos de la personal, no comprueba si es real.
	 *
	 * @return String
	 */
	private String readSurnames() {
		/**
		 * 1. OID : 2.16.724.1.3.5.3.2.7
		 * 2. OID : 2.16.724.1.3.5.3.2.8
		 */
		String result = "";
		Object key = null;
		Object key1 = null;

		try {
			Vector objectEntries;

			// The first surname starts the result. If it is absent, the result stays "" and the
			// second surname is appended to that.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}

			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID)) != null) {
				if (objectEntries.size() > 0) {
					String aux = (String) objectEntries.get(0);
					// The second surname always gets a leading space. With first surname "A" and
					// second "B" the result is "A B". With only "B" it is " B", and that leading
					// space is carried into the joined display name.
					result = result.concat(" ").concat(aux);
				}
			}
		} catch (Exception e) {
			// result is reassigned only after each successful cast. A failure while reading the
			// second surname therefore still returns the first surname read before it.
			log6.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
		} finally {
			key = null;
			key1 = null;
		}

		return result;
	}

	/**
	 * Obtiene el nombre de la compania.
	 *
	 * @return String
	 */
	@Override
	public String getSubscriberCompanyName() {
		/**
		 * 1. OID : 2.16.724.1.3.5.3.2.2
		 */
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The company name is taken from the center attribute, with the same absent, empty and
			// failure rules as readGivenName.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log6.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.", e);
		} finally {
			key = null;
		}

		return result;
	}

	/**
	 * Obtiene el cargo del empleado
	 *
	 * @return String
	 */
	@Override
	public String getSubscriberTitle() {
		/**
		 * 1. OID : 2.16.724.1.3.5.3.2.11
		 */
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The employee's title is read from its own attribute OID; it falls back to "" in the
			// same cases as the other getters.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TITLE_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log6.errorWithTrace("[getName] Error recuperando nombre.", e);
		} finally {
			key = null;
		}

		return result;
	}

	/**
	 * Obtiene el nombre de la unidad organizativa
	 *
	 * @return String
	 */
	@Override
	public String getSubscriberOrganizationUnit() {
		/**
		 * 1. OID : 2.16.724.1.3.5.3.2.10
		 */
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The organization unit is read from its attribute OID, not from the standard subject
			// organization unit.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_ORGANIZATION_UNIT_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log6.errorWithTrace("[getName] Error recuperando nombre.", e);
		} finally {
			key = null;
		}

		return result;
	}

	/**
	 * Obtiene el Cif de la organizacion
	 *
	 * @return String
	 */
	@Override
	public String getCIF() {
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The organization's tax identifier is read from the CIF attribute. It is the first
			// value only, or "" if the attribute is absent.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log6.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
		} finally {
			key = null;
		}

		return result;
	}

	/**
	 * Obtiene el numero de identificacion fiscal del empleado
	 *
	 * @return String
	 */
	@Override
	public String getNIF() {
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The employee's tax identifier is read from the NIF attribute, which is kept separate
			// from the organization's CIF.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log6.errorWithTrace("[getNIF] Error recuperando Nif.", e);
		} finally {
			key = null;
		}

		return result;
	}

}
