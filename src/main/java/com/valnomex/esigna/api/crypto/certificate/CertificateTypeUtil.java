/*
 * Maps a certificate type name to one of four integer codes by checking whether the name is in one
 * of three fixed name lists. getType is the only entry point, and it only reads the static lists,
 * never changing them. The lists are checked in a fixed order: persona física first, then persona
 * jurídica, then representante. A name that appears in more than one list therefore gets the
 * earliest match.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.Arrays;
import java.util.List;

/**
 * Clase utilitaria para averiguar el tipo de un certificado.
 * 
 */
public class CertificateTypeUtil {

	// Tipos de certificados
	public static int DESCONOCIDO = -1;
	/**
	 * Returned for every name in personaFisicaCertificateNames. That list includes "desconocido"
	 * and "ac_gse_representante_empresa", so those two names map here rather than to DESCONOCIDO
	 * or REPRESENTANTE.
	 */
	public static int PERSONA_FISICA = 0;
	public static int PERSONA_JURIDICA = 1;
	public static int REPRESENTANTE = 2;

	// Definición de los tipos de certificados
	private static List personaFisicaCertificateNames = Arrays.asList(new String[] {
			"accv_empleado_publico",
			"accv_empleado_publico_nivel_medio",
			"accv_persona_fisica",
			"accv_persona_fisica_hw",
			"accv_pertenencia_empresa",
			"fnmt_persona_fisica",
			"dnie_persona_fisica",
			"fnmt_ac_ape",
			"ac_fnmt_admp_sw",
			"ac_fnmt_admp_hw",
			"ac_fnmtusuariospf",
			"ac_camerfirma_persona_física",
			"camerfirma_persona_fisica",
			"ac_gse_factura_electronica",
			"ac_gse_funcion_publica",
			"ac_gse_persona_natural",
			"ac_gse_pertenencia_empresa",
			"ac_gse_profesional_titulado",
			"ac_gse_representante_empresa",
			"ac_reniec_persona_natural",
			"ac_certicamara_funcion_publica",
			"ac_certicamara_pertenencia_empresa",
			"ac_certicamara_persona_natural",
			"ac_certicamara_profesional_titulado",
			// AC-ANDES
			"ac_andes_persona_natural",
			"ac_andes_profesional_titulado",
			"ac_andes_pertenencia_empresa",
			"ac_andes_comunidad_academica",
			"ac_andes_funcion_publica",
			"ac_aca_colegiado",
			"ac_aca_personal_administrativo",
			"ac_aca_abogado_penalnet",
			"ac_aca_abogado_europeo",
			// RENIEC
			"ac_reniec_persona_natural",
			"ac_banrep_suscriptor",
			"ac_documenta_persona_fisica",
			"ac_citiseg_funcion_publica",
			"ac_citiseg_persona_natural",
			"ac_citiseg_pertenencia_empresa",
			"ac_citiseg_profesional_titulado",
			"ac_citiseg_comunidad_academica",

			"desconocido" });

	/**
	 * Names mapped to PERSONA_JURIDICA. This list is consulted only when the persona física list
	 * did not contain the name.
	 */
	private static List personaJuridicaCertificateNames = Arrays.asList(new String[] {
			"accv_persona_juridica",
			"fnmt_persona_juridica",
			"ac_fnmtca2_pj",
			"cam_persona_juridica",
			"ac_gse_persona_juridica",
			"ac_certicamara_persona_juridica",
			"ac_andes_persona_juridica",
			"ac_aca_persona_juridica",
			"ac_reniec_III",
			"ac_documenta_persona_juridica",
			"ac_citiseg_persona_juridica" });

	/**
	 * Names mapped to REPRESENTANTE, checked last. Three entries come from ClientCertificateProxy
	 * constants, so their exact spelling is defined there and not in this file.
	 */
	private static List representanteCertificateNames = Arrays.asList(new String[] {
			ClientCertificateProxy.AC_FNMT_REPRESENTACION_ADMIN_UNICOS_SOLIDARIOS_CERTIFICATE,
			ClientCertificateProxy.AC_FNMT_REPRESENTACION_PERSONA_JURIDICA_CERTIFICATE,
			ClientCertificateProxy.AC_FNMT_REPRESENTACION_ENTIDAD_SIN_PERSONALIDAD_JURIDICA_CERTIFICATE,
			"ac_camerfirma_representacion_admin_pub",

			"ac_certicamara_representante_empresa",
			"ac_andes_representante_empresa",
			"ac_citiseg_representante_empresa"
	});

	private static final LogToolbox logger = LogToolbox.createLogInstance(CertificateTypeUtil.class.getName());

	/**
	 * Recuperar el tipo de un certificado
	 * 
	 * @param cert
	 *            certificate name
	 * @return tipo de certificado
	 */
	public static int getType(String cert) {
		// Inicialmente el tipo es desconocido
		int type = DESCONOCIDO;

		// Matching is exact and case-sensitive through List.contains, so "ACCV_PERSONA_FISICA"
		// returns DESCONOCIDO. A null name matches no entry and also yields DESCONOCIDO.
		try {
			// Persona física
			if (personaFisicaCertificateNames.contains(cert)) {
				type = PERSONA_FISICA;
			} else
				// Persona jurídica
				if (personaJuridicaCertificateNames.contains(cert)) {
					type = PERSONA_JURIDICA;
				} else
					// Representante
					if (representanteCertificateNames.contains(cert)) {
						type = REPRESENTANTE;
					}
		} catch (Exception e) {
			// Any exception is logged and swallowed, and type keeps whatever value it already had,
			// so callers never see an exception from this method.
			logger.errorWithTrace("Error recuperando el tipo de certificado", e);
		}

		// Example: "fnmt_persona_juridica" is not in the first list, matches the second and
		// returns 1.
		return type;
	}
}
