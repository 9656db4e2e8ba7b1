package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * <p>
 * Extiende <code>GenericClientCertificate</code> para analizar un certificado
 * digital de cliente emitido por la FNMT (Fábrica Nacional de Moneda y
 * Timbre) para las Administraciones Públicas en España.<br>
 * 
 */
public class APEFnmtClientCertificate extends GenericClientCertificate
{
	/**
	 * Subject Alternative Name, el nombre de la compañía del suscriptor.
	 */
	public static final String OID_FNMT_ORGANIZATION_NAME = "1.3.6.1.4.1.5734.1.6";

	/**
	 * Subject Alternative Name, el nombre del suscriptor.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_NAME = "1.3.6.1.4.1.5734.1.1";

	/**
	 * Subject Alternative Name, primer apellido del suscriptor.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME = "1.3.6.1.4.1.5734.1.2";

	/**
	 * Subject Alternative Name, segundo apellido del suscriptor.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME = "1.3.6.1.4.1.5734.1.3";

	/**
	 * Subject Alternative Name, número de identificación del suscriptor.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_IDETIFICATION_NUMBER = "1.3.6.1.4.1.5734.1.4";

	/**
	 * Subject Alternative Name, el nombre de la administración a nombre de
	 * la cual se emite el cerificado.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_APE_ENTITY_NAME = "1.3.6.1.4.1.5734.1.39";

	/**
	 * Subject Alternative Name, el número de identificación de la
	 * administración a nombre de la cual se emite el cerificado.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_APE_CIF = "1.3.6.1.4.1.5734.1.15";

	/**
	 * Subject Alternative Name, departamento de la administración a nombre
	 * de la cual se emite el cerificado.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_APE_DEP = "1.3.6.1.4.1.5734.1.38";

	/**
	 * Subject Alternative Name, cargo del firmante dentro de la organización
	 * a nombre de la cual se emite el cerificado.
	 */
	public static final String OID_FNMT_ALTERNATIVE_SUBJECT_APE_CARGO = "1.3.6.1.4.1.5734.1.40";

	/** Logger */
	private static final LogToolbox logger3 = LogToolbox
			.createLogInstance(APEFnmtClientCertificate.class.getName());

	/** Cert. Administración Pública - Personal de las AAPP */
	public static final String APE_CERT_PERSONAL_ADMINISTRACIONES_PUBLICAS_POLICY_ID = "1.3.6.1.4.1.5734.3.14";

	/** Componente TSA Cliente */
	public static final String APE_COMP_TSA_POLICY_ID = "1.3.6.1.4.1.5734.3.15";

	/**
	 * Crea un nuevo certificado a partir del <code>X509Certificate</code>
	 * proporcionado.
	 * 
	 * @param fname identificador que se pasa a <code>GenericClientCertificate</code>
	 * @param cert <code>X509Certificate</code> a partir del cual se crea el
	 *            nuevo <code>GenericClientCertificate</code>.
	 */
	public APEFnmtClientCertificate(String fname, X509Certificate cert)
	{
		super(fname, cert);
	}

	@Override
	public String getSubscriberCompanyName()
	{
		Vector tempVector = null;
		String subscriberCompanyName = "";

		// 2.5.29.17: Subject Alternative Name
		tempVector = getExtensionListValue("2.5.29.17");

		if (tempVector != null)
		{
			// The Subject Alternative Name list holds each OID followed by its value, so the value
			// is read at the position after the OID.
			Object tempObject = tempVector.contains(OID_FNMT_ALTERNATIVE_SUBJECT_APE_ENTITY_NAME) && tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_APE_ENTITY_NAME) + 1 < tempVector.size() ? tempVector.get(tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_APE_ENTITY_NAME) + 1) : null;
			if (tempObject != null)
			{
				subscriberCompanyName = (String)tempObject;
			}
		}

		return subscriberCompanyName;
	}

	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String subscriberPhisicalPersonName = "";
		Vector tempVector = getExtensionListValue("2.5.29.17");
		// The same list is passed to both extractors, so the extension is read once.
		subscriberPhisicalPersonName = extractGivenName(tempVector);

		// Given name and surnames are always joined with a blank. If both are empty the result is
		// " ", which trims to empty and switches to the common name. A single present part keeps
		// the blank, e.g. "ANA" alone gives "ANA ".
		subscriberPhisicalPersonName = subscriberPhisicalPersonName.concat(" ").concat(extractSurnames(tempVector));

		if (subscriberPhisicalPersonName.trim().equals(""))
		{
			// Sin nombre en el Subject Alternative Name se usa el CN
			subscriberPhisicalPersonName = getSubjectCommonName();
		}

		return subscriberPhisicalPersonName;
	}

	@Override
	public String getSubjectGivenName()
	{
		String subjectGivenName = "";
		try
		{

			Vector tempVector = getExtensionListValue("2.5.29.17");
			subjectGivenName = extractGivenName(tempVector);

		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return subjectGivenName;
	}

	@Override
	public String getSubjectSurname()
	{
		String subjectSurname = "";
		try
		{
			Vector tempVector = getExtensionListValue("2.5.29.17");
			subjectSurname = extractSurnames(tempVector);
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return subjectSurname;
	}

	/**
	 * Static helpers that work on an already-read list. A null list yields "", and any lookup
	 * error is logged and "" is returned.
	 */
	private static String extractGivenName(Vector alternativeName)
	{
		String name = "";
		try
		{
			if (alternativeName != null)
			{
				Object tempObject = alternativeName.contains(OID_FNMT_ALTERNATIVE_SUBJECT_NAME) ? alternativeName.get(alternativeName.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_NAME) + 1) : null;
				if (tempObject != null)
				{
					name = (String)tempObject;
				}
			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return name;
	}

	private static String extractSurnames(Vector alternativeName)
	{
		String surNames = "";
		String surName1 = null;
		String surName2 = null;
		try
		{
			if (alternativeName != null)
			{


				Object tempObject1 = alternativeName.contains(OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME) ? alternativeName.get(alternativeName.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_FIRST_SURNAME) + 1) : null;
				if (tempObject1 != null)
				{
					surName1 = (String)tempObject1;
					surNames = surName1;
				}

				// The second surname is appended after a blank even when the first is absent, e.g.
				// only "GARCIA" gives " GARCIA".
				Object tempObject2 = alternativeName.contains(OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME) ? alternativeName.get(alternativeName.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_SECOND_SURNAME) + 1) : null;
				if (tempObject2 != null)
				{
					surName2 = (String)tempObject2;
					surNames = surNames.concat(" ").concat(surName2);
				}

			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return surNames;
	}

	@Override
	public String getNIF()
	{
		String nif = "";
		try
		{
			// A null list, or an OID in the last position, makes the lookup throw. The catch logs
			// it and the method returns "". The getters below follow the same pattern.
			Vector tempVector = getExtensionListValue("2.5.29.17");
			int index = tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_IDETIFICATION_NUMBER);
			Object tempObject = index < 0 ? null : tempVector.get(index + 1);
			if (tempObject != null)
			{
				nif = (String)tempObject;
			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return nif;
	}

	@Override
	public String getSubjectOrganization()
	{
		String organization = "";
		try
		{
			// Uses the same entity-name OID as getSubscriberCompanyName, so both return the same
			// text.
			Vector tempVector = getExtensionListValue("2.5.29.17");
			int index = tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_APE_ENTITY_NAME);
			Object tempObject = index < 0 ? null : tempVector.get(index + 1);
			if (tempObject != null)
			{
				organization = (String)tempObject;
			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return organization;
	}

	@Override
	public String getCIF()
	{
		String cif = "";
		try
		{
			Vector tempVector = getExtensionListValue("2.5.29.17");
			int index = tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_APE_CIF);
			Object tempObject = index < 0 ? null : tempVector.get(index + 1);
			if (tempObject != null)
			{
				cif = (String)tempObject;
			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return cif;
	}

	@Override
	public String getSubscriberOrganizationUnit()
	{
		String subscriberOrganizationUnit = "";
		try
		{
			Vector tempVector = getExtensionListValue("2.5.29.17");
			// The unit is the department of the issuing administration, read from the alternative
			// name.
			int index = tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_APE_DEP);
			Object tempObject = index < 0 ? null : tempVector.get(index + 1);
			if (tempObject != null)
			{
				subscriberOrganizationUnit = (String)tempObject;
			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return subscriberOrganizationUnit;
	}

	@Override
	public String getSubscriberTitle()
	{
		String subscriberTitle = "";
		try
		{
			Vector tempVector = getExtensionListValue("2.5.29.17");
			// The title is the signer's position within the issuing administration.
			int index = tempVector.indexOf(OID_FNMT_ALTERNATIVE_SUBJECT_APE_CARGO);
			Object tempObject = index < 0 ? null : tempVector.get(index + 1);
			if (tempObject != null)
			{
				subscriberTitle = (String)tempObject;
			}
		}
		catch (Exception e)
		{
			logger3.errorWithTrace("", e);
		}
		return subscriberTitle;
	}

	@Override
	public String getCertificationAuthorityName()
	{
		// The authority name is the issuer's organization unit.
		return getIssuerOrganizationUnit();
	}
}
