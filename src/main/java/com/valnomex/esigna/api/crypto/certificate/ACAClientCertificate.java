package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * <p>
 * Wrapper para instanciar un certificado digital de cliente emitido por la
 * <b>ACA</b>.<br>
 * 
 */
public class ACAClientCertificate extends GenericClientCertificate
{

	/** Colegiado */
	public static final String ACA_COLEGIADO_POLICY_ID = "1.3.6.1.4.1.16533.10.2.1";

	/** Personal Administrativo */
	public static final String ACA_PERSONAL_ADMINISTRATIVO_POLICY_ID = "1.3.6.1.4.1.16533.10.3.1";

	/** Persona Jurídica */
	public static final String ACA_PERSONA_JURIDICA_POLICY_ID = "1.3.6.1.4.1.16533.10.5.1";

	/** Persona Jurídica - Software */
	public static final String ACA_PERSONA_JURIDICA_SW_POLICY_ID = "1.3.6.1.4.1.16533.20.2.1";

	/** Sello Electrónico */
	public static final String ACA_SELLO_ELECTRONICO_POLICY_ID = "1.3.6.1.4.1.16533.20.3.1";

	/** Abogado PenalNet */
	public static final String ACA_ABOGADO_PENALNET_POLICY_ID = "1.3.6.1.4.1.16533.20.1.1";

	/** Personal Administrativo al servicio de Colegios Profesionales */
	public static final String ACA_PERSONAL_COLEGIO_PROFESIONAL_POLICY_ID = "1.3.6.1.4.1.16533.20.4.1";

	/** Abogado Europeo */
	public static final String ACA_ABOGADO_EUROPEO_POLICY_ID = "1.3.6.1.4.1.16533.10.9.1";

	/** Número de identificación de la persona. */
	public static final String OID_ACA_PERSONAL_CIF = "OID.1.3.6.1.4.1.4710.1.3.2";

	/** Número de identificación de contribuyente de la entidad. */
	public static final String OID_ACA_PERSONA_JURIDICA_NIF = "OID.1.3.6.1.4.1.18838.1.1";

	/** Segundo apellido de la persona. */
	public static final String OID_ACA_SEGUNDO_APELLIDO = "OID.1.3.6.1.4.1.16533.30.1";

	/**
	 * Crea un nuevo certificado a partir del <code>X509Certificate</code>
	 * proporcionado.
	 * 
	 * @param fname identificador que se pasa a <code>GenericClientCertificate</code>
	 * @param cert <code>X509Certificate</code> a partir del cual se crea el
	 *            nuevo <code>GenericClientCertificate</code>.
	 */
	public ACAClientCertificate(String fname, X509Certificate cert)
	{
		super(fname, cert);
	}

	@Override
	public String getCIF()
	{
		// Type strings are matched ignoring case. The staff types read the CIF from a dedicated
		// subject DN attribute, and the legal-entity and seal types use the subject serial number.
		// Any other type uses the generic lookup.
		if (type.equalsIgnoreCase("ac_aca_personal_administrativo")
				|| type.equalsIgnoreCase("ac_aca_personal_colegio_profesional"))
		{
			return getACAPersonalCIF();
		}
		else if (type.equalsIgnoreCase("ac_aca_persona_juridica")
				|| type.equalsIgnoreCase("ac_aca_sello_electronico"))
		{
			return getACACIF();
		}

		return super.getCIF();
	}

	@Override
	public String getNIF()
	{
		// Only the legal-entity type reads its NIF from the separate OID attribute; every other
		// type, the seal included, keeps the inherited value.
		if (type.equalsIgnoreCase("ac_aca_persona_juridica"))
		{
			return getACAPersonaJuridicaNIF();
		}

		return super.getNIF();
	}

	@Override
	public String getSubscriberPhisicalPersonName()
	{
		// Covers the four types that name a person; other types keep the generic name.
		if (type.equalsIgnoreCase("ac_aca_personal_administrativo")
				|| type.equalsIgnoreCase("ac_aca_personal_colegio_profesional")
				|| type.equalsIgnoreCase("ac_aca_colegiado")
				|| type.equalsIgnoreCase("ac_aca_abogado_europeo"))
		{
			return getACASubscriberPhisicalPersonName();
		}

		return super.getSubscriberPhisicalPersonName();
	}

	public String getACASubscriberPhisicalPersonName()
	{
		// The three parts are always joined with single blanks, so a missing part leaves extra
		// blanks, e.g. "ANA", "PEREZ", "" gives "ANA PEREZ ". Only when all three are empty does
		// the trimmed text become empty and the common name is used.
		String id = getSubjectName() + " " + getSubjectSurnames() + " " + getACASecondSurname();
		if (id.trim().equals(""))
		{
			id = getSubjectCommonName();
		}
		return id;
	}

	public String getACACIF()
	{
		return getSubjectSerialNumber();
	}

	public String getACAPersonalCIF()
	{
		String personalcif = "";

		// Without a certificate no lookup is done and the result is the empty string.
		if (cert != null)
		{
			String sdn_aux = sdn;
			personalcif = getParameterValue(sdn_aux, OID_ACA_PERSONAL_CIF);
		}

		return personalcif;
	}

	public String getACAPersonaJuridicaNIF()
	{
		String personaJuridicaNIF = "";

		if (cert != null)
		{
			String sdn_aux = sdn;
			personaJuridicaNIF = getParameterValue(sdn_aux, OID_ACA_PERSONA_JURIDICA_NIF);
		}

		return personaJuridicaNIF;
	}

	/**
	 * Gets the second surname from the subject.
	 * 
	 * @return the second surname, or an empty string if there is no certificate
	 */
	public String getACASecondSurname()
	{
		String secondsurname = "";

		if (cert != null)
		{
			String sdn_aux = sdn;
			secondsurname = getParameterValue(sdn_aux, OID_ACA_SEGUNDO_APELLIDO);
		}

		return secondsurname;
	}
}
