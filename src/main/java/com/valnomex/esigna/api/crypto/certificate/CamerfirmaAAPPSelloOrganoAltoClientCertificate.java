/*
 * Reads a client certificate's fields from attributes stored under a fixed set of OIDs in the
 * certificate's directory name, overriding the getters of GenericClientCertificate. Most getters
 * look up one ASN1ObjectIdentifier through getDirectoryName().getValues and take the first entry
 * as a String. They return the empty string when the attribute is missing or when an exception is
 * thrown and logged. Both the display name and the formatted common name come from the description
 * attribute. The title is parsed out of the alternative directory name and starts from null rather
 * than "". The organization unit is left to the inherited subject value.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Implementación de certificado cliente.
 */
public class CamerfirmaAAPPSelloOrganoAltoClientCertificate extends GenericClientCertificate
{

	/**
	 * Declaraciones de constantes de Camerfirma.
	 */
	public static final String CAM_AAPP_SELLO_A_POLICY_ID = "1.3.6.1.4.1.17326.1.3.3.1";

	/**
	 * Each OID is kept as a dotted String and as an ASN1ObjectIdentifier built from it when the
	 * class loads. This set adds a description attribute and has no title or organization unit
	 * attribute.
	 */
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE = "2.16.724.1.3.5.2.1.1";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER = "2.16.724.1.3.5.2.1.2";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF = "2.16.724.1.3.5.2.1.3";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF = "2.16.724.1.3.5.2.1.4";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION = "2.16.724.1.3.5.2.1.5";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME = "2.16.724.1.3.5.2.1.6";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME = "2.16.724.1.3.5.2.1.7";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2 = "2.16.724.1.3.5.2.1.8";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2);
	public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL = "2.16.724.1.3.5.2.1.9";
	public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL_DEROID = new ASN1ObjectIdentifier(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL);

	/**
	 * Objeto para escribir trazas de depuracion y control de errores
	 */
	private static final LogToolbox log7 = LogToolbox.createLogInstance(CamerfirmaAAPPSelloOrganoAltoClientCertificate.class.getName());

	/**
	 * DefaultConstructor.
	 *
	 * @param commonName
	 * @param suscriberCertificate
	 */
	public CamerfirmaAAPPSelloOrganoAltoClientCertificate(String commonName, X509Certificate suscriberCertificate) {
		// Only forwards both arguments to GenericClientCertificate. Every getter reads through
		// inherited methods.
		super(commonName, suscriberCertificate);
	}

	/**
	 * Obtiene el cargo del empleado
	 *
	 * @return String
	 */
	@Override
	public String getSubscriberTitle() {
		/**
		 * 1. OID : 2.5.4.12 del nombre alternativo de directorio
		 */
		String result = null;
		X500Principal key = null;
		X500Principal x500Principal = null;
		try {

			// A non-String alternative name or an unparsable DN is logged and gives the default
			// value, as in the other getters.
			x500Principal = new X500Principal((String) this.getDirectoryNameAlternativeName());
			result = this.getValueByOID(x500Principal.getName(X500Principal.RFC1779), "OID.2.5.4.12");
		} catch (Exception e) {
			log7.errorWithTrace("[getSubscriberTitle] Error recuperando el cargo.", e);
		} finally {
			key = null;
			x500Principal = null;
		}

		// result starts as null, so a failure before the lookup returns null instead of the empty
		// string the other getters return.
		return result;
	}

	/**
	 * Recupera el nombre formateado del certificado.
	 *
	 * @return String
	 */
	@Override
	public String getSubscriberPhisicalPersonName() {
		String name = "";
		try {
			// Calls the getFormattedCommonName overridden below, so the display name here is the
			// description attribute. No given name or surname fallback is tried.
			name = this.getFormattedCommonName();
		} catch (Exception e) {
			log7.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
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
		// readGivenName catches and logs its own failures, so no try block is needed here.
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
			log7.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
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
		 * 1. OID : 2.16.724.1.3.5.2.1.6
		 */
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// An absent attribute (null) and an empty Vector both leave "". Only the first value
			// counts. A non-String entry fails the cast, is logged, and "" is returned.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log7.errorWithTrace("[getName] Error recuperando nombre.", e);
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
		 * 1. OID : 2.16.724.1.3.5.2.1.7
		 * 2. OID : 2.16.724.1.3.5.2.1.8
		 */
		String result = "";
		Object key = null;
		Object key1 = null;

		try {
			Vector objectEntries;

			// The first surname starts the result. If it is absent, the result stays "".
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}

			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID)) != null) {
				if (objectEntries.size() > 0) {
					String aux = (String) objectEntries.get(0);
					// The second surname always gets a leading space. "A" and "B" give "A B",
					// while only "B" gives " B".
					result = result.concat(" ").concat(aux);
				}
			}
		} catch (Exception e) {
			// result changes only after each successful cast, so a failure on the second surname
			// still returns the first surname.
			log7.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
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
		 * 1. OID : 2.16.724.1.3.5.2.1.2
		 */
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The company name is read from the center attribute, with the same missing and
			// failure rules as readGivenName.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log7.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.", e);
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
		// Uses the inherited subject organization unit, since no organization unit OID is declared
		// in this class.
		return getSubjectOrganizationUnit();
	}

	/**
	 * Recupera la descripcion del sello.
	 *
	 * @return String
	 */
	@Override
	public String getFormattedCommonName() {
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// Reads the description attribute instead of deriving a name from the common name.
			// This also sets what getSubscriberPhisicalPersonName returns.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log7.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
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
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID)) != null) {
				// The organization's tax identifier is read from the CIF attribute. It is the
				// first value, or "" if the attribute is absent or the read fails.
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log7.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
		} finally {
			key = null;
		}

		return result;
	}

	/**
	 * Obtiene el numero de identificacion fiscal
	 *
	 * @return String
	 */
	@Override
	public String getNIF() {
		String result = "";
		Object key = null;

		try {
			Vector objectEntries;
			// The tax identifier is read from the NIF attribute under this class's OID arc. It
			// falls back to "" in the same cases as the other getters.
			if ((objectEntries = this.getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID)) != null) {
				if (objectEntries.size() > 0)
					result = (String) objectEntries.get(0);
			}
		} catch (Exception e) {
			log7.errorWithTrace("[getNIF] Error recuperando Nif.", e);
		} finally {
			key = null;
		}

		return result;
	}

}
