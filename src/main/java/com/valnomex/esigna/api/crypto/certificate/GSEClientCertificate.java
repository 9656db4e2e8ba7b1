/*
 * Client certificate variant whose CIF is read from a dedicated subject attribute instead of being
 * parsed from the serial number as the inherited version does. Every other accessor is inherited.
 * The policy-id constants are exposed for callers and are not read in this class.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

public class GSEClientCertificate extends GenericClientCertificate
{
	// Certificate policy ids
	/** Pertenencia a empresa */
	public static final String GSE_PERTENENCIA_EMPRESA_POLICY_ID = "1.3.6.1.4.1.31136.1.10.1.1.1.1.1";
	/** Representación de empresa */
	public static final String GSE_REPRESENTACION_EMPRESA_POLICY_ID = "1.3.6.1.4.1.31136.1.10.1.1.2.1.1";
	/** Persona natural */
	public static final String GSE_PERSONA_NATURAL_POLICY_ID = "1.3.6.1.4.1.31136.1.10.1.1.5.1.1";
	/** Persona jurídica */
	public static final String GSE_PERSONA_JURIDICA_POLICY_SOFTWARE_ID = "1.3.6.1.4.1.31136.1.10.1.1.7.1.1";
	/** Persona jurídica */
	public static final String GSE_PERSONA_JURIDICA_POLICY_ID = "1.3.6.1.4.1.31136.1.10.1.1.7.1.2";
	/** Función pública */
	public static final String GSE_FUNCION_PUBLICA_POLICY_ID = "1.3.6.1.4.1.31136.1.10.1.1.3.1.1";
	/** Profesional titulado */
	public static final String GSE_PROFESIONAL_TITULADO_POLICY_ID = "1.6.8.1.3.6.1.4.1.31136.10.2.4.1.1";
	/** Factura electrónica */
	public static final String GSE_EFACTURA_POLICY_ID = "1.3.6.1.4.1.31136.1.10.1.1.6.1.1";

	/** Other Subject Name - NIT - 1.3.6.1.4.1.31136.1.1.20.2 */
	public static final String OID_GSE_SUBJECT_NIT = "OID.1.3.6.1.4.1.31136.1.1.20.2";

	public GSEClientCertificate(String type, X509Certificate x509Certificate)
	{
		super(type, x509Certificate);
	}

	@Override
	public String getCIF() 
	{
		String response = "";

		// With no certificate loaded the result stays empty text; otherwise the NIT attribute
		// value is looked up in the inherited sdn data.
		if (cert != null) 
		{
			response = getParameterValue(sdn, OID_GSE_SUBJECT_NIT);
		}

		return response; 
	}
}
