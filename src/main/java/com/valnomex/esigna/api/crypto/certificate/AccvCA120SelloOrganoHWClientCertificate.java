package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Client certificate whose subject data is read from directory-name entries in the subject
 * alternative name, keyed by the OIDs below. Each getter returns what it managed to read, "" by
 * default, and logs failures instead of throwing.
 */
public class AccvCA120SelloOrganoHWClientCertificate extends GenericClientCertificate {

	/**
	 * Certificate policy identifier of this profile.
	 */
	public static final String ACCV_CA120_CERT_SELLO_ORGANO_HW_POLICY_ID = "1.3.6.1.4.1.8149.3.16.3.0";

	/**
	 * Each field is kept twice: as a dotted string and as a prebuilt ASN1ObjectIdentifier. The
	 * identifier is the key passed to getValues, so keep each pair in step.
	 */
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TYPE = "2.16.724.1.3.5.2.1.1";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TYPE_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TYPE);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER = "2.16.724.1.3.5.2.1.2";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF = "2.16.724.1.3.5.2.1.3";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF = "2.16.724.1.3.5.2.1.4";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME = "2.16.724.1.3.5.2.1.5";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME = "2.16.724.1.3.5.2.1.6";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME = "2.16.724.1.3.5.2.1.7";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2 = "2.16.724.1.3.5.2.1.8";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_EMAIL = "2.16.724.1.3.5.2.1.9";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_EMAIL_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_EMAIL);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT = "2.16.724.1.3.5.2.1.10";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE = "2.16.724.1.3.5.2.1.11";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE);

	/** Logger de la clase. */
	private static final LogToolbox logger = LogToolbox.createLogInstance(AccvCA120SelloOrganoHWClientCertificate.class.getName());

	public AccvCA120SelloOrganoHWClientCertificate(final String label, final X509Certificate x509Cert) {
		super(label, x509Cert);
	}

	/**
	 * 
	 * Nombre de la persona que realiza el sellado. En el caso de los certificados de sello de Accv no existe el concepto de
	 * persona fisica subscriptor por lo que se muestra el nombre de la persona que actua como custodio por si acaso existe.
	 * 
	 * @return String con el nombre + apellidos de la persona fisica subscriptor del certificado
	 * 
	 */
	public String getSubscriberPhisicalPersonName() {
		// Starts as "" so that a failure before any assignment still returns an empty string, not
		// null.
		String retorno = "";

		try {
			// Chequea campos en caso de necesidad de mostrar el campo responsable de firma
			if (isShowCustodianAsSigner()) {
				// Se recupera a partir del nombre y apellidos del subjectAlternativeName
				retorno = getSubjectGivenName().concat(" ").concat(getSubjectSurname());
			}// fin si

			// Si es responsable de firma o no se ha podido recuperar y se sigue en el comportamiento existente
			if (retorno == null || retorno.trim().equals("")) {
				// Reached when the custodian option is off or the name parts came back blank. A
				// given name and surname that are both empty join to " ", which trims to empty and
				// lands here.
				Vector<?> values = null;
				// Only the first value of the descriptive-name entry is used. A null or empty
				// vector leaves the result as it was.
				if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID)) != null
						&& values.size() > 0) {
					retorno = (String) values.get(0);
				}// fin si
			}// fin si
		} catch (Exception e) {
			// Any failure, including a value that is not a String, is logged, and whatever was
			// assigned before it is returned.
			logger.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
		}
		return retorno;
	}

	/**
	 * 
	 * Obtiene el nombre a partir del subjectAlternativeName para mostrar los datos de cara al firmante cuando el certificado es
	 * de tipo custodio
	 */
	@Override
	public String getSubjectGivenName() {
		return readGivenName();
	}// getSubjectGivenName
	
	/**
	 * First surname alone, or both surnames joined by one space. Reading errors are already caught
	 * inside readSurnames.
	 */
	@Override
	public String getSubjectSurname() {
		String retorno = "";

		try {
			retorno=readSurnames();
		} catch (Exception e) {
			logger.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
		}
		return retorno;
	}// getSubjectSurname

	/**
	 * Metodo que obtiene el nombre en subjectAlternativeName, para los certificados de sello de organo Accv recoge el nombre
	 * como una unica cadena.
	 * 
	 * @return String nombre del usuario
	 */
	private String readGivenName() {
		String retorno = "";
		try {
			Vector<?> values = null;
			// Only the first value of the name entry counts; further values are ignored.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin vector name
		} catch (Exception e) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", e);
		}// fin try-catch
		return retorno;
	}// readGivenName

	/**
	 * Metodo que obtiene los apellidos en subjectAlternativeName. Para el caso de Accv pueden venir como una unica cadena con
	 * los dos apellidos juntos o con cada uno por su lado
	 * 
	 * @return String apellidos del usuario del certificado
	 */
	private String readSurnames() {
		String retorno = "";
		Vector<?> values = null;
		Vector<?> values2 = null;
		try {
			// With no first surname the result stays "" and the second surname is still read.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
				
			} // fin primer apellido

			// The second surname is appended after a space even when no first surname was found.
			// Only "B" present therefore gives " B", with a leading space.
			if ((values2 = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID)) != null
					&& values2.size() > 0) {
				String secondSurname = (String) values2.get(0);
				retorno = retorno.concat(" ").concat(secondSurname);

			}// fin segundo apellido
		} catch (Exception e) {
			logger.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
		}// fin try-cath
		return retorno;
	}// fin readSurNames

	/**
	 *
	 * Nombre del titular del certificado. En el caso de los certificados de sello de Accv recupera la información relativa a la
	 * compañia.
	 *
	 * @return String con el nombre de la compañia
	 */
	public String getSubscriberCompanyName() {
		String retorno = "";
		Vector<?> values = null;
		try {
			// The company name comes from the center entry of the alternative name.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin existe
		} catch (Exception e) {
			logger.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compaÃ±ia.", e);
		}// fin try catch
		return retorno;
	}// fin getSubscriberCompanyName

	/**
	 *
	 * Cargo del titular; si no existe se devuelve el nombre descriptivo.
	 */
	@Override
	public String getSubscriberTitle() {
		String retorno = "";
		Vector<?> values = null;
		try {
			// The title wins. The descriptive name is read only when the title entry is missing or
			// has no values, not when its first value is blank.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin si
			else {
				Vector<?> values2 = null;
				if ((values2 = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID))!= null
						&& values2.size() > 0) {
					retorno = (String) values2.get(0);
				}// fin si
			}// fin sino

		} catch (Exception e) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", e);
		}// fin try-catch
		return retorno;
	}

	/**
	 * Unidad organizativa del titular del certificado.
	 */
	@Override
	public String getSubscriberOrganizationUnit() {
		String retorno = "";
		Vector<?> values = null;
		try {
			// No fallback here: with no organization unit entry the result stays "". The SW
			// profile falls back to the descriptive name instead.
			if ((values = this.getDirectoryName()
					.getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID)) != null
							&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin existe
		} catch (Exception e) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", e);
		}// fin try-catch
		return retorno;
	}// fin getSubscriberOrganizationUnit



	/**
	 * Cif del titular del certificado
	 */
	@Override
	public String getCIF() {
		String retorno = "";
		Vector<?> values = null;
		try {
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin si
		} catch (Exception e) {
			logger.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
		}// fin try-catch
		return retorno;
	}

	/**
	 * Nif del certificado.
	 */
	@Override
	public String getNIF() {
		String retorno = "";
		Vector<?> values = null;
		try {
			// The NIF has its own entry, separate from the CIF, and neither getter falls back to
			// the other.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin si
		} catch (Exception e) {
			logger.errorWithTrace("[getNIF] Error recuperando Nif.", e);
		}// fin try-catch
		return retorno;
	}

}// fin clase
