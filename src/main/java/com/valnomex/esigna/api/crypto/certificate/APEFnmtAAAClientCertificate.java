/*
 * Reads the subscriber's name, surnames, NIF, entity name and entity CIF from an
 * automated-administrative-action certificate. Each value is the first one that getDirectoryName()
 * returns for the matching CertTools attribute identifier. Every reader catches any exception,
 * logs it through logger2 and returns what it had gathered so far, or an empty string if nothing
 * was read. The person-name getter joins the given name and surnames, and falls back to the
 * description attribute when that join is blank. Organization unit and title are always empty, and
 * the authority name is the issuer's organization unit.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.CertTools;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * <p>
 * Extiende <code>GenericClientCertificate</code> para analizar un certificado
 * digital de cliente emitido por la FNMT (Fábrica Nacional de Moneda y
 * Timbre) para las Administraciones Públicas en España (tipo APE CERT
 * ACTUACION ADMINISTRATIVA).<br>
 * 
 */
public class APEFnmtAAAClientCertificate extends GenericClientCertificate
{
	/** Certificado de Actuación Administrativa Automatizada */
	public static final String APE_CERT_ACTUACION_ADMINISTRATIVA_POLICY_ID = "1.3.6.1.4.1.5734.3.13";

	/** Logger */
	private static final LogToolbox logger2 = LogToolbox
			.createLogInstance(APEFnmtAAAClientCertificate.class.getName());

	/**
	 * Crea un nuevo certificado a partir del <code>X509Certificate</code>
	 * proporcionado.
	 * 
	 * @param fname identificador que se pasa a <code>GenericClientCertificate</code>
	 * @param cert <code>X509Certificate</code> a partir del cual se crea el
	 *            nuevo <code>GenericClientCertificate</code>.
	 */
	public APEFnmtAAAClientCertificate(String fname, X509Certificate cert)
	{
		super(fname, cert);
	}

	/**
	 * Reads the same entity-owner attribute as getSubjectOrganization, so both return the same
	 * text; a missing or empty value list leaves the result empty.
	 */
	@Override
	public String getSubscriberCompanyName()
	{
		String subscriberCompanyName = "";
		Vector vSubscriberCompanyName = null;

		try
		{
			vSubscriberCompanyName = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_PROPIETARIA_DEROID);

			if (vSubscriberCompanyName != null && vSubscriberCompanyName.size() > 0)
			{
				// Only the first value is used; a non-String element throws ClassCastException,
				// which the catch logs, leaving the result empty.
				subscriberCompanyName = (String)vSubscriberCompanyName.get(0);
			}

		}
		catch (Exception e)
		{
			logger2.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.",
					e);
		}
		finally
		{
			vSubscriberCompanyName = null;
		}

		return subscriberCompanyName;
	}

	/**
	 * Always empty for this certificate type; the certificate is not read.
	 */
	@Override
	public String getSubscriberOrganizationUnit()
	{
		String subscriberOrganizationUnit = "";

		return subscriberOrganizationUnit;
	}

	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String subscriberPhisicalPersonName = "";
		Vector vSubscriberPhisicalPersonName = null;

		try
		{
			// concat always inserts one space, so if both parts are empty the result is " ", never
			// null or "".
			subscriberPhisicalPersonName = getSubjectGivenName().concat(" ").concat(getSubjectSurname());

			// Only these exact blank forms trigger the fallback; an empty given name with surnames
			// " B" (second surname only) gives "  B", which skips it.
			if (subscriberPhisicalPersonName == null || subscriberPhisicalPersonName.equals("")
					|| subscriberPhisicalPersonName.equals(" ") || subscriberPhisicalPersonName.equals("  "))
			{

				// The first description value replaces the blank name; if that list is empty, the
				// blank join is returned as is.
				vSubscriberPhisicalPersonName = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_DESCRIPTION_DEROID);

				if (vSubscriberPhisicalPersonName != null && vSubscriberPhisicalPersonName.size() > 0)
				{
					subscriberPhisicalPersonName = (String)vSubscriberPhisicalPersonName.get(0);
				}
			}

		}
		catch (Exception e)
		{
			// On failure, whatever was assigned before the exception is returned, e.g. the blank
			// join when only the fallback lookup failed.
			logger2.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.",
					e);
		}
		finally
		{
			vSubscriberPhisicalPersonName = null;
		}

		return subscriberPhisicalPersonName;
	}

	@Override
	public String getSubjectGivenName()
	{
		return readGivenName();
	}

	/**
	 * readSurnames already catches and logs its own errors, so this returns its joined surnames or
	 * an empty string.
	 */
	@Override
	public String getSubjectSurname()
	{
		String subjectSurname = "";
		try
		{
			subjectSurname = readSurnames();

		}
		catch (Exception e)
		{
			logger2.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
		}
		return subjectSurname;
	}

	/**
	 * Backs getSubjectGivenName; returns the first responsible-name value, or empty if none is
	 * present.
	 */
	private String readGivenName()
	{
		String name = "";
		Vector vName = null;

		try
		{
			vName = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_NOMBRE_DEROID);

			if (vName != null && vName.size() > 0)
			{
				name = (String)vName.get(0);
			}

		}
		catch (Exception e)
		{
			logger2.errorWithTrace("[getName] Error recuperando nombre.", e);
		}
		finally
		{
			vName = null;
		}

		return name;
	}

	/**
	 * Joins the surnames with one space: "A" alone gives "A", both give "A B", and only the second
	 * gives " B" because surName1 stays empty.
	 */
	private String readSurnames()
	{
		String surName1 = "";
		String surName2 = "";
		String surNames = "";

		Vector vSurName1 = null;
		String value1 = "";
		Vector vSurName2 = null;
		String value2 = "";

		try
		{
			vSurName1 = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_APELLIDO_1_DEROID);

			if (vSurName1 != null && vSurName1.size() > 0)
			{
				value1 = (String)vSurName1.get(0);
				surName1 = value1;
				surNames = surName1;
			}

			// This lookup runs even when the first surname was not found.
			vSurName2 = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_APELLIDO_2_DEROID);

			if (vSurName2 != null && vSurName2.size() > 0)
			{
				value2 = (String)vSurName2.get(0);
				surName2 = value2;
				surNames = surName1.concat(" ").concat(surName2);
			}

		}
		catch (Exception e)
		{
			// If the second lookup fails, the first surname already stored in surNames is still
			// returned.
			logger2.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
		}

		return surNames;
	}

	/**
	 * Takes the responsible person's NIF attribute; getCIF reads the separate entity CIF
	 * attribute.
	 */
	@Override
	public String getNIF()
	{
		String nif = "";
		Vector vNif = null;

		try
		{
			vNif = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_NIF_DEROID);

			if (vNif != null && vNif.size() > 0)
			{
				nif = (String)vNif.get(0);
			}

		}
		catch (Exception e)
		{
			logger2.errorWithTrace("[getNIF] Error recuperando Nif.", e);
		}
		finally
		{
			vNif = null;
		}

		return nif;
	}

	/**
	 * Same source as getSubscriberCompanyName, the first entity-owner value.
	 */
	@Override
	public String getSubjectOrganization()
	{
		String subjectOrganization = "";
		Vector vSubjectOrganization = null;

		try
		{
			vSubjectOrganization = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_PROPIETARIA_DEROID);

			if (vSubjectOrganization != null && vSubjectOrganization.size() > 0)
			{
				subjectOrganization = (String)vSubjectOrganization.get(0);
			}

		}
		catch (Exception e)
		{
			logger2.errorWithTrace("[getSubjectOrganization] Error recuperando organizacion.", e);
		}
		finally
		{
			vSubjectOrganization = null;
		}

		return subjectOrganization;
	}

	@Override
	public String getCIF()
	{
		String cif = "";
		Vector vCif = null;

		try
		{
			vCif = getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_CIF_DEROID);

			if (vCif != null && vCif.size() > 0)
			{
				cif = (String)vCif.get(0);
			}

		}
		catch (Exception e)
		{
			logger2.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
		}
		finally
		{
			vCif = null;
		}

		return cif;
	}

	/**
	 * Always empty for this certificate type.
	 */
	@Override
	public String getSubscriberTitle()
	{
		String subscriberTitle = "";

		return subscriberTitle;
	}

	/**
	 * Reports the issuer's organization unit, not its organization.
	 */
	@Override
	public String getCertificationAuthorityName()
	{
		return getIssuerOrganizationUnit();
	}
}
