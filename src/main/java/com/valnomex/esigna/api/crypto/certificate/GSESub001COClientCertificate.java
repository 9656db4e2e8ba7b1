package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * Client certificate under the GSE 2016 hierarchy. The AC_GSE_2016_* strings are type values, and
 * only AC_GSE_2016_PERSONA_JURIDICA changes behaviour in this class. All policy ids share the arc
 * 1.3.6.1.4.1.31136.2.2.3.N, with one N per certificate family from 2 to 12. Their last arc gives
 * the key medium: 1 software, 2 hardware, 3 centralized. The attribute keys keep the "OID." prefix
 * as part of the lookup key, so it must match how the subject DN text names the attribute. Of
 * these keys, only NUMERO_IDENTIFICACION_EMPRESA_OID is read here.
 */
public class GSESub001COClientCertificate extends GenericClientCertificate
{
	// Tipo
	/** AC GSE 2016 "Pertenencia a una empresa" */
	public static final String AC_GSE_2016_PERTENENCIA_EMPRESA = "ac_gse_pertenencia_empresa";
	/** AC GSE 2016 "Técnico profesional" */
	public static final String AC_GSE_2016_TECNICO_PROFESIONAL = "ac_gse_tecnico_profesional";
	/** AC GSE 2016 "Función pública SIIF Nación" */
	public static final String AC_GSE_2016_FUNCION_PUBLICA_SIIF_NACION = "ac_gse_funcion_publica_siif_nacion";
	/** AC GSE 2016 "Persona Jurídica" */
	public static final String AC_GSE_2016_PERSONA_JURIDICA = "ac_gse_persona_juridica";
	/** AC GSE 2016 "Factura electrónica" */
	public static final String AC_GSE_2016_FACTURA_ELECTRONICA = "ac_gse_factura_electronica";
	/** AC GSE 2016 "Función pública" */
	public static final String AC_GSE_2016_FUNCION_PUBLICA = "ac_gse_funcion_publica";
	/** AC GSE 2016 "Persona natural" */
	public static final String AC_GSE_2016_PERSONA_NATURAL= "ac_gse_persona_natural";
	/** AC GSE 2016 "Representación de empresa" */
	public static final String AC_GSE_2016_REPRESENTACION_EMPRESA = "ac_gse_representacion_empresa";
	/** AC GSE 2016 "Profesional titulado" */
	public static final String AC_GSE_2016_PROFESIONAL_TITULADO = "ac_gse_profesional_titulado";
	/** AC GSE 2016 "Sector educativo" */
	public static final String AC_GSE_2016_SECTOR_EDUCATIVO = "ac_gse_sector_educativo";
	/** AC GSE 2016 "Correo Electrónico" */
	public static final String AC_GSE_2016_CORREO_ELECTRONICO = "ac_gse_correo_electronico";

	// ID 
	/* Pertenencia a una empresa */
	/** Pertenencia a una empresa - Software */
	public static final String PERTENENCIA_EMPRESA_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.2.1";
	/** Pertenencia a una empresa - HW */
	public static final String PERTENENCIA_EMPRESA_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.2.2";
	/** Pertenencia a una empresa - Centralizado */
	public static final String PERTENENCIA_EMPRESA_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.2.3";

	/* Representación de la empresa */
	/** Representación de empresa - Software */
	public static final String REPRESENTACION_EMPRESA_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.3.1";
	/** Representación de empresa - HW */
	public static final String REPRESENTACION_EMPRESA_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.3.2";
	/** Representación de empresa - Centralizado */
	public static final String REPRESENTACION_EMPRESA_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.3.3";

	/* Función pública */
	/** Función pública - Software */
	public static final String FUNCION_PUBLICA_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.4.1";
	/** Función pública - HW */
	public static final String FUNCION_PUBLICA_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.4.2";
	/** Función pública - Centralizado */
	public static final String FUNCION_PUBLICA_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.4.3";
	
	/* Función pública - SIIF Nación */
	/** Función pública - SIIF Nación - Software */
	public static final String FUNCION_PUBLICA_SIIF_NACION_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.5.1";
	/** Función pública - SIIF Nación - HW */
	public static final String FUNCION_PUBLICA_SIIF_NACION_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.5.2";
	/** Función pública - SIIF Nación - Centralizado */
	public static final String FUNCION_PUBLICA_SIIF_NACION_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.5.3";

	/* Profesional titulado */
	/** Profesional titulado - Software */
	public static final String PROFESIONAL_TITULADO_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.6.1";
	/** Profesional titulado - HW */
	public static final String PROFESIONAL_TITULADO_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.6.2";
	/** Profesional titulado - Centralizado */
	public static final String PROFESIONAL_TITULADO_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.6.3";
	
	/* Técnico profesional */
	/** Técnico profesional - Software */
	public static final String TECNICO_PROFESIONAL_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.7.1";
	/** Técnico profesional - HW */
	public static final String TECNICO_PROFESIONAL_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.7.2";
	/** Técnico profesional - Centralizado */
	public static final String TECNICO_PROFESIONAL_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.7.3";

	/* Sector Educativo */
	/** Sector Educativo - Software */
	public static final String SECTOR_EDUCATIVO_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.8.1";
	/** Sector Educativo - HW */
	public static final String SECTOR_EDUCATIVO_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.8.2";
	/** Sector Educativo - Centralizado */
	public static final String SECTOR_EDUCATIVO_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.8.3";

	/* Persona natural */
	/** Persona natural - Software */
	public static final String PERSONA_NATURAL_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.9.1";
	/** Persona natural - HW */
	public static final String PERSONA_NATURAL_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.9.2";
	/** Persona natural - Centralizado */
	public static final String PERSONA_NATURAL_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.9.3";

	/* Persona jurídica */
	/** Persona jurídica - Software */
	public static final String PERSONA_JURIDICA_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.10.1";
	/** Persona jurídica - HW */
	public static final String PERSONA_JURIDICA_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.10.2";
	/** Persona jurídica - Centralizado */
	public static final String PERSONA_JURIDICA_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.10.3";

	/* Factura Electrónica */
	/** Factura electrónica - Software */
	public static final String FACTURA_ELECTRONICA_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.11.1";
	/** Factura electrónica - HW */
	public static final String FACTURA_ELECTRONICA_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.11.2";
	/** Factura electrónica - Centralizado */
	public static final String FACTURA_ELECTRONICA_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.11.3";
	
	/* Correo electrónico */
	/** Correo electrónico - Software */
	public static final String CORREO_ELECTRONICO_SW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.12.1";
	/** Correo electrónico - HW */
	public static final String CORREO_ELECTRONICO_HW_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.12.2";
	/** Correo electrónico - Centralizado */
	public static final String CORREO_ELECTRONICO_CENTRALIZADO_POLICY_ID = "1.3.6.1.4.1.31136.2.2.3.12.3";

	// ATTRIBUTES 
	/** GSE TIPO IDENTIFICACIÓN PERSONAL */
	public static final String TIPO_IDENTIFICACION_PERSONAL_OID               = "OID.1.3.6.1.4.1.31136.2.2.1.2.1";
	/** GSE TIPO IDENTIFICACIÓN EMPRESAS */
	public static final String TIPO_IDENTIFICACION_EMPRESAS_OID               = "OID.1.3.6.1.4.1.31136.2.2.1.2.2";
	/** GSE NÚMERO IDENTIFICACIÓN EMPRESAS */
	public static final String NUMERO_IDENTIFICACION_EMPRESA_OID              = "OID.1.3.6.1.4.1.31136.2.2.1.2.3";
	/** GSE ENTIDAD REGISTRO EMPRESA */
	public static final String ENTIDAD_REGISTRO_EMPRESA_OID                   = "OID.1.3.6.1.4.1.31136.2.2.1.2.4";
	/** GSE NÚMERO ACTA DE NOMBRAMIENTO */
	public static final String NUM_ACTA_NOMBRAMIENTO                          = "OID.1.3.6.1.4.1.31136.2.2.1.2.5";
	/** GSE NÚMERO ACTA DE POSESION */
	public static final String NUM_ACTA_POSESION_OID                          = "OID.1.3.6.1.4.1.31136.2.2.1.2.6";
	/** GSE FECHA ACTA DE POSESION */
	public static final String FECHA_ACT_POSESION_OID                         = "OID.1.3.6.1.4.1.31136.2.2.1.2.7";
	/** GSE NUMERO MATRICULA PROFESIONAL */
	public static final String NUM_MAT_PROF_OID                               = "OID.1.3.6.1.4.1.31136.2.2.1.2.8";
	/** GSE FECHA EMISION MATRICULA PROFESIONAL */
	public static final String FECHA_EMISION_MAT_PROF_OID                     = "OID.1.3.6.1.4.1.31136.2.2.1.2.9";
	/** GSE ENTIDAD EMISION MATRICULA PROFESIONAL */
	public static final String ENTIDAD_EMISION_MAT_PROF_OID                   = "OID.1.3.6.1.4.1.31136.2.2.1.2.10";
	/** GSE NUMERO DE AUTORIZACION DE FACTURA ELECTRONICA */
	public static final String NUM_AUT_FACTURA_ELECTRONICA_OID                = "OID.1.3.6.1.4.1.31136.2.2.1.2.11";
	
	/**
	 * The type string is kept exactly as given and decides how the physical person name is built.
	 */
	public GSESub001COClientCertificate(String type, X509Certificate x509Certificate)
	{
		super(type, x509Certificate);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#getCIF()
	 */
	@Override
	public String getCIF()
	{
		String cif = "";

		// With no certificate the CIF is an empty string, not null. Otherwise it is the company
		// identification number attribute of the subject DN. Unlike GenericClientCertificate, it
		// never falls back to the serial number or the company id.
		if (this.cert != null)
		{
			cif = getParameterValue(this.sdn, NUMERO_IDENTIFICACION_EMPRESA_OID);
		}

		return cif;
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.crypto.certificate.GenericClientCertificate#
	 * getSubscriberPhisicalPersonName()
	 */
	@Override
	public String getSubscriberPhisicalPersonName()
	{
		String email = "";
		
		// For legal-person certificates the subject common name is returned as is. Every other
		// type uses the generic rule: given name plus surnames, or the common name when both are
		// blank. The type must match the constant exactly, and equals is called on type, so type
		// must not be null here.
		if (this.type.equals(GSESub001COClientCertificate.AC_GSE_2016_PERSONA_JURIDICA) == true)
		{
			email = getSubjectCommonName();
		}
		else
		{
			email = super.getSubscriberPhisicalPersonName();
		}
		
		return email;
	}
}
