package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The Class AccvCA120SelloOrganoSWClientCertificate.
 * 
 * 
 */
public class AccvCA120SelloOrganoSWClientCertificate extends GenericClientCertificate {

	/**
	 * Same field layout as the HW profile, under its own OIDs. Each string is paired with the
	 * ASN1ObjectIdentifier used as the lookup key, so keep both in step.
	 */
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TYPE = "2.16.724.1.3.5.2.2.1";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TYPE_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TYPE);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER = "2.16.724.1.3.5.2.2.2";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF = "2.16.724.1.3.5.2.2.3";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CIF);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF = "2.16.724.1.3.5.2.2.4";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NIF);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME = "2.16.724.1.3.5.2.2.5";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME = "2.16.724.1.3.5.2.2.6";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_NAME);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME = "2.16.724.1.3.5.2.2.7";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME);
	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2 = "2.16.724.1.3.5.2.2.8";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_SURNAME2);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_EMAIL = "2.16.724.1.3.5.2.2.9";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_EMAIL_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_EMAIL);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT = "2.16.724.1.3.5.2.2.10";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT);

	public static final String ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE = "2.16.724.1.3.5.2.2.11";
	public static final ASN1ObjectIdentifier ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID = new ASN1ObjectIdentifier(
			ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE);

	/**
	 * Certificate policy identifier of this profile.
	 */
	public static final String ACCV_CA120_CERT_SELLO_ORGANO_SW_POLICY_ID = "1.3.6.1.4.1.8149.3.17.3.0";

	/** Logger de la clase. */
	private static final LogToolbox logger = LogToolbox.createLogInstance(AccvCA120SelloOrganoSWClientCertificate.class.getName());

	public AccvCA120SelloOrganoSWClientCertificate(final String label, final X509Certificate x509Cert) {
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
				// Reached when the custodian option is off or both name parts were blank. Empty
				// given name and surname join to " ", which trims to empty.
				Vector<?> values = null;
				// Only the first descriptive-name value is used. A null or empty vector leaves the
				// result unchanged.
				if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID)) != null
						&& values.size() > 0) {
					retorno = (String) values.get(0);
				}// fin si
			}// fin si
		} catch (Exception e) {
			// Failures, including a non-String value, are logged, and the value assigned so far is
			// returned.
			logger.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
		}
		return retorno;
	}

	/**
	 * 
	 * Obtiene el nombre a partir del subjectAlternativeName para mostrar los datos de cara al firmante cuando el certificado es
	 * de tipo custodio
	 */
	public String getSubjectGivenName() {
		return readGivenName();
	}// getSubjectGivenName

	/**
	 * Metodo que obtiene los apellidos en subjectAlternativeName. Para el caso de Accv pueden venir como una unica cadena con
	 * los dos apellidos juntos o con cada uno por su lado
	 * 
	 * @return String apellidos del usuario del certificado
	 */
	public String getSubjectSurname() {
		// Errors are already caught in readSurnames, so this catch only covers what escapes it.
		String retorno = "";
		try {
			retorno = readSurnames();

		} catch (Exception e) {
			logger.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
		}// fin try-cath
		return retorno;
	}// fin getSubjectSurname

	/**
	 * Metodo que obtiene el nombre en subjectAlternativeName, para los certificados de sello de organo Accv recoge el nombre
	 * como una unica cadena.
	 * 
	 * @return String nombre del usuario
	 */
	private String readGivenName() {
		String retorno = "";
		Vector<?> values = null;
		try {
			// Only the first value of the name entry is returned; a missing entry gives "".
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
			}// fin primer apellido

			// Appended after one space regardless of the first surname. "A" and "B" give "A B",
			// while "B" alone gives " B".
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
			// The company name is taken from the center entry, not from another subject field.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin existe
		} catch (Exception e) {
			logger.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.", e);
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
			// The title wins. The descriptive name is used only when the title entry is null or
			// has no values, not when the title text is blank.
			if ((values = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID)) != null
					&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin si
			
			else {
				Vector<?> values2 = null;
				if ((values2 = this.getDirectoryName().getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID)) != null
						&& values2.size() > 0) {
					retorno = (String) values2.get(0);
				}// fin si
			}// fin sino

		} catch (Exception e) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", e);
		}// fin try-catch
		return retorno;
	}//fin getSubscriberTitle

	/**
	 * Unidad organizativa del titular del certificado; si no existe se devuelve el nombre descriptivo.
	 */
	@Override
	public String getSubscriberOrganizationUnit() {
		String retorno = "";
		Vector<?> values = null;
		try {
			// Organization unit entry first.
			if ((values = this.getDirectoryName()
					.getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID)) != null
							&& values.size() > 0) {
				retorno = (String) values.get(0);
			}// fin existe
			else {
				Vector<?> values2 = null;
				// Fallback to the descriptive name when there is no organization unit entry. The
				// HW profile has no such fallback and returns "".
				if ((values2 = super.getDirectoryName()
						.getValues(ACCV_CA120_SELLO_SUBJECT_ALTERNATIVE_NAME_DESC_NAME_DEROID)) != null
								&& values2.size() > 0) {
					retorno = (String) values2.get(0);
				}// fin si
			}// fin sino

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
			// The CIF is read from its own entry; an absent entry yields "".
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
			// The NIF is read independently of the CIF; an absent entry yields "".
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
