package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Reads the subscriber's data from the directoryName entries of the Subject Alternative Name. Each
 * field is keyed by one of the OIDs below under the 1.3.6.1.4.1.8149.4.2 arc. The field getters
 * return "" rather than null when the entry is absent or empty, or when its lookup throws.
 */
public class AccvCA120PertenenciaEmpresaClientCertificate extends GenericClientCertificate
{

	/**
	 * Policy Id del tipo del certificado 
	 */
	public static final String ACCV_CA120_CERT_PERTENCIA_EMPRESA_POLICY_ID = "1.3.6.1.4.1.8149.3.20.1.0";


	/////////////////////////////////////////  PERSONA FISICA - GENERIC SUBJECT ALTERNATIVE NAME
	/////////////////////////////////////////
	//    EP SUBJECTALTERNATIVE NAME ID
	/////////////////////////////////////////

	/**
	 * Tipo del certificado
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TYPE = "1.3.6.1.4.1.8149.4.2.1";
	/**
	 * Each _DEROID is built from the string constant just above it when the class loads, so the
	 * two must change together. A malformed dotted string makes ASN1ObjectIdentifier throw, and
	 * the class fails to initialise.
	 */
	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TYPE_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TYPE);


	/**
	 * Centro/Empresa
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER = "1.3.6.1.4.1.8149.4.2.2";
	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER);

	/**
	 * CIF de la empresa
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF = "1.3.6.1.4.1.8149.4.2.3";
	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF);



	/**
	 * NIF
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF = "1.3.6.1.4.1.8149.4.2.4";
	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF);






	/**
	 * NIP
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIP = "1.3.6.1.4.1.8149.4.2.5";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIP_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIP);

	/**
	 * Nombre
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME = "1.3.6.1.4.1.8149.4.2.6";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME);


	/**
	 * Primer apellido
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME = "1.3.6.1.4.1.8149.4.2.7";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME);


	/**
	 * SURNAME2
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2 = "1.3.6.1.4.1.8149.4.2.8";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2);



	/**
	 * EMAIL
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_EMAIL = "1.3.6.1.4.1.8149.4.2.9";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_EMAIL_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_EMAIL);


	/**
	 * Organization Unit
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT = "1.3.6.1.4.1.8149.4.2.10";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT);


	/**
	 * Titulo
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE = "1.3.6.1.4.1.8149.4.2.11";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE);





	// LOG
	private static final LogToolbox logger = LogToolbox.createLogInstance(AccvCA120PertenenciaEmpresaClientCertificate.class.getName());


	// ----------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------------------------------------------------

	public AccvCA120PertenenciaEmpresaClientCertificate(String cacert, X509Certificate ccert) {

		// Certificate handling lives in the superclass. This class keeps no instance state and
		// only chooses which OIDs to read.
		super(cacert, ccert);
	}




	/**
	 * Recupera el nombre completo de la persona fisica que tiene contratado el certificado. 
	 * 
	 * El nombre se recupera antes partir del Nombre y Apellidos que puedan estar presentes
	 * en el SubjectAlternativeName y a partir del Common Name en caso de que ninguno de ambos
	 * valores se encuentre informado.
	 * 
	 * @return String. Nombre completo de la persona fisica que tiene contratado el certificado.
	 */
	@Override
	public String getSubscriberPhisicalPersonName()  {
		String name = "";	

		try {
			// Given name and surnames are joined with one space, e.g. "ANA" + " " + "GARCIA LOPEZ"
			// gives "ANA GARCIA LOPEZ". A missing part is still joined, so a given name alone
			// gives "ANA " with a trailing space and no fallback.
			name = getSubjectGivenName().concat(" ").concat(getSubjectSurname());

			// The blank forms listed are what the join yields when nothing usable was found. " "
			// means both parts are empty. "  " means the given name is empty and readSurnames
			// returned a lone separator (no first surname, empty second surname). Only in these
			// cases is the Common Name used.
			if (name == null ||
					name.equals("") ||
					name.equals(" ") ||
					name.equals("  ")) {

				name = getFormattedCommonName();
			}

		} catch (Exception ex) {
			// On failure the value reached so far is returned. That is "" if the join threw, or
			// the blank join if the Common Name lookup threw.
			logger.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando " +
					"SubscriberPhisicalPersonName.", ex);
		}

		return name;
	}	


	/**
	 * Recupera el nombre que conste informado en el SubjectAlternativeName del certificado. 
	 * 
	 * @return String. Nombre que conste informado en el SubjectAlternativeName del certificado.
	 */
	@Override
	public String getSubjectGivenName() {

		// readGivenName catches its own lookup errors, so no guard is needed here.
		return readGivenName();
	}




	/**
	 * Recupera los apellidos que consten informados en el SubjectAlternativeName del certificado
	 * 
	 * @return String. Apellidos que consten informados en el SubjectAlternativeName del certificado.
	 */
	@Override
	public String getSubjectSurname() {
		String surnames = "";

		try {

			// readSurnames already catches lookup errors. This guard keeps the "" default for
			// anything that escapes it.
			surnames = readSurnames();  

		} catch (Exception ex) {	
			logger.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", ex);
		}

		return surnames;
	}


	/**
	 * Recupera el nombre de la pila de la persona fisica que tiene contratado el certificado.
	 * Este dato se encuentra en el SubjectAlternativeName del certificado.
	 * 
	 * @return String. Con el nombre de la pila de la persona fisica que tiene contratado el certificado.
	 */
	private String readGivenName()
	{
		String name = "";
		Vector nameInfo = null;

		try {
			// Only the first value under the OID is used, and any further values are ignored. A
			// value that is not a String fails the cast and is caught below, leaving "".
			nameInfo = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME_DEROID);

			if (nameInfo != null && nameInfo.size() > 0) {
				name = (String)nameInfo.get(0);
			}

		} catch (Exception ex) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", ex);

		} finally {
			nameInfo = null;
		}


		return name;
	}





	/**
	 * Recupera los apellidos de la persona fisica que tiene contratado el certificado.
	 * Cuando se tiene el SURNAME y SURNAME2 del SubjectAlternativeName se añaden separados
	 * por un espacio.
	 *
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID y ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID
	 * 
	 * @return String. Con los apellidos de la persona fisica que tiene contratado el certificado.
	 */
	private String readSurnames(){

		String surnames = "";
		Vector surnameInfo = null; 
		Vector surname2Info = null;

		try {

			surnameInfo = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID);

			if (surnameInfo != null && surnameInfo.size() > 0) {
				surnames = (String)surnameInfo.get(0);
			}

			// The second surname is looked up even when the first is absent, which yields a
			// leading space, e.g. " LOPEZ". If this lookup throws, the first surname read so far
			// is still returned.
			surname2Info = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID);

			if (surname2Info != null && surname2Info.size() > 0) {				
				String surname2 = (String)surname2Info.get(0);
				// Worked example: "GARCIA" + " " + "LOPEZ" gives "GARCIA LOPEZ".
				surnames = surnames.concat(" ").concat(surname2);
			}

		} catch (Exception ex) {	
			logger.errorWithTrace("[getSurNames] Error recuperando apellidos.", ex);

		} finally {
			surnameInfo = null;
			surname2Info = null;	
		}

		return surnames;
	}



	/**
	 * Recupera el nombre de la compania a la que pertenece la persona fisica que tiene 
	 * contratado el certificado.
	 * 
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID
	 * 
	 * @return String. Nombre de la compania a la que pertenece la persona fisica que tiene 
	 * contratado el certificado.
	 */
	@Override
	public String getSubscriberCompanyName() 
	{

		String name = "";
		Vector companyInfo = null; 

		try {

			// The centre/company name comes from the CENTER OID, first value only.
			companyInfo = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID);

			if (companyInfo != null && companyInfo.size() > 0) {				
				name = (String)companyInfo.get(0);				
			}


		} catch (Exception ex) {
			logger.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.", ex);

		} finally {
			companyInfo = null;
		}


		return name;
	}



	/**
	 * Recupera el t&iacute;tulo de la persona fisica que tiene contratado el 
	 * certificado.
	 * 
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID
	 * 
	 * @return String. Con el T&iacute;tulo de la persona fisica que tiene 
	 * contratado el certificado.
	 * 
	 */
	@Override
	public String getSubscriberTitle(){

		String name = "";
		Vector titleInfo = null; 

		try {

			titleInfo = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID);

			if (titleInfo != null && titleInfo.size() > 0) {				
				name = (String)titleInfo.get(0);				
			}


		} catch (Exception ex) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", ex);

		} finally {
			titleInfo = null;
		}


		return name;
	}


	/**
	 * Recupera la unidad organizativa de la persona fisica que tiene contratado
	 * el certificado.
	 * 
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID
	 * 
	 * @return String. Unidad organizativa.
	 * 
	 */
	@Override
	public String getSubscriberOrganizationUnit(){
		String name = "";
		Vector typeInfo = null; 

		try {
			typeInfo = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID);

			if (typeInfo != null && typeInfo.size() > 0) {				
				name = (String)typeInfo.get(0);				
			}

		} catch (Exception ex) {
			logger.errorWithTrace("[getName] Error recuperando nombre.", ex);

		} finally {
			typeInfo = null;
		}


		return name;
	}




	/**
	 * Recupera la identificaci&oacute;n fiscal de la Empresa / Organizaci&oacute;n
	 * a la que pertenece el firmante.
	 * 
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID
	 * 
	 * @return String. Identificaci&oacute;n fiscal de la Empresa o la organizaci&oacute;n
	 * a la que pertenece el firmante.
	 */
	@Override
	public String getCIF() 
	{

		String cifInfo = "";
		Vector values = null;

		try {

			// This is the organisation's tax id. The subscriber's own id is read separately in
			// getNIF under the NIF OID.
			values = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID);

			if (values != null && values.size() > 0) {				
				cifInfo = (String)values.get(0);				
			}	  


		} catch (Exception ex) {
			logger.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", ex);

		} finally {
			values = null;
		}

		return cifInfo;
	}


	/**
	 * Recupera el Numero de Identificaci&oacute;n Fiscal de la persona fisica que
	 * tiene contratado el certificado.
	 * 
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID
	 * 
	 * @return String. Con el N&uacute;mero de Identificaci&oacute;n Fiscal de la 
	 * persona fisica que tiene contratado el certificado.
	 */
	@Override
	public String getNIF() 
	{
		String nifInfo = "";
		Vector data = null;

		try {
			// The value is returned as stored in the certificate, with no trimming or format
			// check.
			data = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID);

			if (data != null && data.size() > 0) {				
				nifInfo = (String)data.get(0);				
			}

		} catch (Exception ex) {
			logger.errorWithTrace("[getNIF] Error recuperando Nif.", ex);

		} finally {
			data = null;
		}


		return nifInfo;
	}




}
