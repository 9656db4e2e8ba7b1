package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Same field layout as the membership certificate class, but keyed under the 2.16.724.1.3.5.3.2
 * arc. The organisation unit also falls back to the Subject when it is missing from the Subject
 * Alternative Name. Field getters return "" when an entry is absent or its lookup throws.
 */
public class AccvCA120PublicEmpClientCertificateV2 extends GenericClientCertificate
{

	/**
	 * Policy Id del tipo del certificado 
	 */
	public static final String ACCV_CA120_CERT_PUBLIC_EMPLOYEE_RECONOCIDO_POLICY_ID = "1.3.6.1.4.1.8149.3.13.4.0";

	/**
	 * Policy Id del tipo del certificado (medio).
	 */
	public static final String ACCV_CA120_CERT_PUBLIC_EMPLOYEE_RECONOCIDO_MEDIO_POLICY_ID = "1.3.6.1.4.1.8149.3.18.2.0";



	/////////////////////////////////////////  PERSONA FISICA - GENERIC SUBJECT ALTERNATIVE NAME
	/////////////////////////////////////////
	//    EP SUBJECTALTERNATIVE NAME ID
	/////////////////////////////////////////

	/**
	 * Tipo del certificado
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TYPE = "2.16.724.1.3.5.3.2.1";

	/**
	 * Every _DEROID is derived from the string constant above it at class load, so keep the two in
	 * step. An invalid dotted string makes ASN1ObjectIdentifier throw during class initialisation.
	 */
	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TYPE_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TYPE);


	/**
	 * Centro/Empresa
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER = "2.16.724.1.3.5.3.2.2";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CENTER);

	/**
	 * CIF de la empresa
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF = "2.16.724.1.3.5.3.2.3";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF);



	/**
	 * NIF
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF = "2.16.724.1.3.5.3.2.4";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIF);






	/**
	 * NIP
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIP = "2.16.724.1.3.5.3.2.5";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIP_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NIP);

	/**
	 * Nombre
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME = "2.16.724.1.3.5.3.2.6";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_NAME);


	/**
	 * Primer apellido
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME = "2.16.724.1.3.5.3.2.7";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME);


	/**
	 * SURNAME2
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2 = "2.16.724.1.3.5.3.2.8";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2);



	/**
	 * EMAIL
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_EMAIL = "2.16.724.1.3.5.3.2.9";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_EMAIL_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_EMAIL);


	/**
	 * Organization Unit
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT = "2.16.724.1.3.5.3.2.10";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_ORGANIZATION_UNIT);


	/**
	 * Titulo
	 */
	public static final String ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE = "2.16.724.1.3.5.3.2.11";

	public static final ASN1ObjectIdentifier ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE_DEROID = new ASN1ObjectIdentifier(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_TITLE);





	// LOG
	private static final LogToolbox logger = LogToolbox.createLogInstance(AccvCA120PublicEmpClientCertificateV2.class.getName());


	// ----------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------------------------------------------------

	public AccvCA120PublicEmpClientCertificateV2(String cacert, X509Certificate ccert) {

		// Certificate handling is left to the superclass. Only the OID choice and the organisation
		// unit fallback differ here.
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
			// Worked example: "JUAN" + " " + "PEREZ RUIZ" gives "JUAN PEREZ RUIZ". A surname alone
			// gives " PEREZ RUIZ", which is kept rather than replaced by the Common Name.
			name = getSubjectGivenName().concat(" ").concat(getSubjectSurname());

			// " " comes from two empty parts. "  " comes from an empty given name plus the lone
			// separator readSurnames returns when the first surname is absent and the second is
			// empty. Only these forms switch to the Common Name.
			if (name == null ||
					name.equals("") ||
					name.equals(" ") ||
					name.equals("  ")) {

				name = getFormattedCommonName();
			}

		} catch (Exception ex) {
			// Whatever was assigned before the failure is returned: "" if the join threw, or the
			// blank join if the Common Name lookup threw.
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

		// No guard is needed because readGivenName traps its own lookup errors.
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

			// readSurnames already traps lookup errors. This keeps the "" default for anything
			// left over.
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
			// Only the first value counts. A non-String value fails the cast and is caught, so ""
			// is returned.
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

			// Read independently of the first surname, so a missing first surname leaves a leading
			// space. If this lookup throws, the first surname already read is kept.
			surname2Info = getDirectoryName().getValues(ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_SURNAME2_DEROID);

			if (surname2Info != null && surname2Info.size() > 0) {				
				String surname2 = (String)surname2Info.get(0);
				// Worked example: "PEREZ" + " " + "RUIZ" gives "PEREZ RUIZ".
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
			
			// The null test covers a null first element, which the cast passes through unchanged.
			// Both null and "" trigger the Subject lookup, while any other value, even only
			// spaces, is kept.
			if (name == null || name.equals("")) {
				//  Si el dato no esta presente en el SubjectAlternativeName
				//  se lo busca en el Subject (Tparameter)
				name = getSubjectTParameter();
			}

		} catch (Exception ex) {
			// If the Subject lookup throws, the value from the Subject Alternative Name ("" or
			// null) is what is returned.
			logger.errorWithTrace("[getName] Error recuperando nombre.", ex);

		} finally {
			typeInfo = null;
		}


		return name;
	}




	/**
	 * Recupera la identificaci&oacute;n fiscal de la Entidad a la que pertenece el firmante
	 * 
	 * Este dato se encuentra en el SubjectAlternativeName del certificado bajo el OID 
	 * definido en ACCV_CA120_EP_SUBJECT_ALTERNATIVE_NAME_CIF_DEROID
	 * 
	 * @return String. Identificaci&oacute;n fiscal de la Entidad a la que pertenece el firmante
	 */
	@Override
	public String getCIF() 
	{

		String cifInfo = "";
		Vector values = null;

		try {

			// This is the entity's tax id, first value only. The subscriber's own id comes from
			// the NIF OID in getNIF.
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
			// Returned exactly as stored, with no trimming or format check.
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
