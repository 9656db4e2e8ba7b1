/*
 * Picks a client-certificate wrapper for an X.509 certificate from its issuer and, within most
 * issuers, its certificate policy or subject fields. getCertificateImplementation hashes the
 * issuer's RFC 2253 distinguished name (SHA-1, then Base64) and compares the result with fixed
 * literals in an ordered else-if chain. Each matched branch then reads the policy identifier
 * through readPolicyId, or a subject attribute, to choose a wrapper class and a type label from
 * the string constants. Unknown issuers, most unknown policies and any exception end in a
 * GenericClientCertificate. The class keeps no per-call state: only constants, a shared logger and
 * one static issuer-hash field.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateAttributes;
import com.valnomex.esigna.util.CertTools;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Address all the processing to read a conventional certificate as a client certificate according to the CA issuer.
 *
 */
public class ClientCertificateProxy {

	/**
	 * Camerfirma EIDAS Assi Digital Camerfirma Corporativo
	 */
	public static final String AC_CAMERFIRMA_CORPORATIVO_CERTIFICATE = "ac_camerfirma_corporativo";

	/**
	 * Camerfirma EIDAS Assi Digital Camerfirma Desarrollo
	 */
	public static final String AC_CAMERFIRMA_DESARROLLO_CERTIFICATE = "ac_camerfirma_desarrollo";

	/**
	 * Camerfirma AAPP Assi Digital Camerfirma Persona Juridica
	 */
	public static final String AC_CAMERFIRMA_JURIDICA_CERTIFICATE = "ac_camerfirma_persona_juridica";

	/**
	 * Type label for the two-hash issuer branch that tests the subject description first; it is
	 * chosen when that description contains CAM-PFF.
	 */
	public static final String AC_CAMERFIRMA_INVOICE_CERTIFICATE = "ac_camerfirma_invoice";

	/**
	 * Camerfirma AAPP Assi Digital Camerfirma Persona Fisica
	 */
	public static final String AC_CAMERFIRMA_PF = "ac_camerfirma_persona_f\u00edsica";

	/**
	 * Camerfirma AAPP Assi Digital Camerfirma Representante Empresa
	 */
	public static final String AC_CAMERFIRMA_PR = "ac_camerfirma_representante_empresa";

	/**
	 * Type label chosen in that same subject-description branch when the policy equals either of
	 * the two policy-ID constants declared on CamerfirmaRepresentacionAdminPub.
	 */
	public static final String AC_CAMERFIRMA_REPRESENTACION_ADMIN_PUB = "ac_camerfirma_representacion_admin_pub";

	/**
	 * DNIe Assi Digital Persona Fisica
	 */
	public static final String AC_DNIE_CERTIFICATE = "ac_dnie";

	/**
	 * ACCV Assi Digital Departamento Provider ACCV Nivel SW
	 */
	public static final String AC_ACCV_CERTIFICATE = "ac_accv";

	/**
	 * FNMT Card AC2 Assi Digital Departamento Imp SW Nivel CA ACC2 FNMT - RCM
	 */
	public static final String AC_FNMTCA2_CERTIFICATE = "ac_fnmtca2";

	/**
	 * FNMT Card AC2 Assi Digital Departamento Imp SW Nivel CA ACC2 FNMT - RCM
	 */
	public static final String AC_FNMT_USUARIOS_PF_SW_CERTIFICATE = "ac_fnmtusuariospf";

	/**
	 * FNMT Card AC2 Assi Digital Departamento Imp SW Nivel CA ACC2 FNMT - RCM
	 */
	public static final String AC_FNMTCA2_CERTIFICATE_PJ = "ac_fnmtca2_pj";

	/**
	 * FNMT Card AC AdmP Sw
	 */
	public static final String AC_FNMT_ADMP_CERTIFICATE_SW = "ac_fnmt_admp_sw";

	/**
	 * FNMT Card AC AdmP Hw
	 */
	public static final String AC_FNMT_ADMP_CERTIFICATE_HW = "ac_fnmt_admp_hw";

	/**
	 * FNMT Card AC AdmP Sw Desarrollo
	 */
	public static final String AC_FNMT_DESARROLLO_ADMP_CERTIFICATE_SW = "ac_fnmt_admp_sw_desarrollo";

	/**
	 * FNMT Card AC AdmP Hw Desarrollo
	 */
	public static final String AC_FNMT_DESARROLLO_ADMP_CERTIFICATE_HW = "ac_fnmt_admp_hw_desarrollo";

	/**
	 * FMNT AC REPRESENTATION CERTIFICATE Model 1
	 */
	public static String AC_FNMT_REPRESENTACION_ADMIN_UNICOS_SOLIDARIOS_CERTIFICATE = "ac_fnmt_representacion_adm_unicos_solidarios";

	/**
	 * FNMT AC REPRESENTATION CERTIFICATE Model 2
	 */
	public static String AC_FNMT_REPRESENTACION_PERSONA_JURIDICA_CERTIFICATE = "ac_fnmt_representacion_persona_juridica";
	
	/**
	 * FNMT AC REPRESENTATION CERTIFICATE Model 3
	 */
	public static String AC_FNMT_REPRESENTACION_ENTIDAD_SIN_PERSONALIDAD_JURIDICA_CERTIFICATE =
			"ac_fnmt_representacion_entidad_sin_personalidad_juridica";

	/**
	 * FNMT Card AC Principal Assi Corporate Time Stamp Based Profile
	 */
	public static final String AC_APE_FNMT_CERTIFICATE = "ac_ape_fnmt";

	/**
	 * GSE Certificado de Funcion Publica
	 */
	public static final String AC_GSE_FUNCION_PUBLICA = "ac_gse_funcion_publica";

	/**
	 * GSE Certificado de Representante Empresa
	 */
	public static final String AC_GSE_REPRESENTANTE = "ac_gse_representante_empresa";

	/**
	 * GSE Certificado de Pertenencia Empresa
	 */
	public static final String AC_GSE_PERTENENCIA = "ac_gse_pertenencia_empresa";

	/**
	 * GSE Certificado de Persona Juridica
	 */
	public static final String AC_GSE_PJ = "ac_gse_persona_juridica";

	/**
	 * GSE Certificado de Persona Natural
	 */
	public static final String AC_GSE_PN = "ac_gse_persona_natural";

	/**
	 * GSE Certificado de Factura Electronica
	 */
	public static final String AC_GSE_EFACTURA = "ac_gse_factura_electronica";

	/**
	 * GSE Certificado Profesional Titulado
	 */
	public static final String AC_GSE_PROF = "ac_gse_profesional_titulado";

	/**
	 * CERTICAMARA Certificado de Funcion Publica
	 */
	public static final String AC_CERTICAMARA_FUNCION_PUBLICA = "ac_certicamara_funcion_publica";

	/**
	 * CERTICAMARA Certificado de Representante Empresa
	 */
	public static final String AC_CERTICAMARA_REPRESENTANTE = "ac_certicamara_representante_empresa";

	/**
	 * CERTICAMARA Certificado de Pertenencia Empresa
	 */
	public static final String AC_CERTICAMARA_PERTENENCIA_EMPRESA = "ac_certicamara_pertenencia_empresa";

	/**
	 * CERTICAMARA Certificado de Persona Juridica
	 */
	public static final String AC_CERTICAMARA_PERSONA_JURIDICA = "ac_certicamara_persona_juridica";

	/**
	 * CERTICAMARA Certificado de Persona Natural
	 */
	public static final String AC_CERTICAMARA_PERSONA_NATURAL = "ac_certicamara_persona_natural";

	/**
	 * CERTICAMARA Certificado Profesional Titulado
	 */
	public static final String AC_CERTICAMARA_PROFESIONAL_TITULADO = "ac_certicamara_profesional_titulado";

	/**
	 * ANDES SCD Certificado de Persona Natural
	 */
	public static final String AC_ANDES_PERSONA_NATURAL = "ac_andes_persona_natural";

	/**
	 * ANDES SCD Certificado de Persona Juridica
	 */
	public static final String AC_ANDES_PERSONA_JURIDICA = "ac_andes_persona_juridica";

	/**
	 * ANDES SCD Certificado de Representante
	 */
	public static final String AC_ANDES_REPRESENTANTE = "ac_andes_representante_empresa";

	/**
	 * ANDES SCD Certificado Profesional Titulado
	 */
	public static final String AC_ANDES_PROFESIONAL_TITULADO = "ac_andes_profesional_titulado";

	/**
	 * ANDES SCD Certificado de Pertencia Empresa
	 */
	public static final String AC_ANDES_PERTENENCIA_EMPRESA = "ac_andes_pertenencia_empresa";

	/**
	 * ANDES SCD Certificado Comunidad Academica
	 */
	public static final String AC_ANDES_COMUNIDAD_ACADEMICA = "ac_andes_comunidad_academica";

	/**
	 * ANDES SCD Certificado de Funcion Publica
	 */
	public static final String AC_ANDES_FUNCION_PUBLICA = "ac_andes_funcion_publica";

	/**
	 * Comodo Email Client Authentications for Certificates
	 */
	public static final String AC_COMODO_EMAIL_CLIENT_AUTHENTICATION = "ac_comodo_email_client_authentication";

	/**
	 * ACA Certificado de Colegiado
	 */
	public static final String AC_ACA_COLEGIADO = "ac_aca_colegiado";

	/**
	 * ACA Certificado para Personal Administrativo
	 */
	public static final String AC_ACA_PERSONAL_ADMINISTRATIVO = "ac_aca_personal_administrativo";

	/**
	 * ACA Certificado para Persona Juridica
	 */
	public static final String AC_ACA_PERSONA_JURIDICA = "ac_aca_persona_juridica";

	/**
	 * ACA Certificado de Sello Electronico
	 */
	public static final String AC_ACA_SELLO_ELECTRONICO = "ac_aca_sello_electronico";

	/**
	 * ACA Certificado para Abogado PenalNet
	 */
	public static final String AC_ACA_ABOGADO_PENALNET = "ac_aca_abogado_penalnet";

	/**
	 * ACA Certificado de Personal
	 */
	public static final String AC_ACA_PERSONAL_COLEGIO_PROFESIONAL = "ac_aca_personal_colegio_profesional";

	/**
	 * ACA Certificado de Abogado Europeo
	 */
	public static final String AC_ACA_ABOGADO_EUROPEO = "ac_aca_abogado_europeo";

	/**
	 * RENIEC Class II Persona natural
	 */
	public static final String AC_RENIEC_CLASS2_PERSONA_NATURAL = "ac_reniec_persona_natural";
	
	/**
	 * BANCO REPUBLICA CERT SUSCRIPTION
	 */
	public static final String AC_BANREP_SUSCRIPTOR = "ac_banrep_suscriptor";
	
	/**
	 * BANCO REPUBLICA CERT CERT B2B
	 */
	public static final String AC_BANREP_B2B = "ac_banrep_b2b";
	
	/**
	 * BANCO REPUBLICA CERT CERT APPLICATION
	 */
	public static final String AC_BANREP_APLICATION = "ac_banrep_aplication";
	
	/**
	 * BARIDESIGN CERT CA
	 */
	public static final String AC_BARIDESIGN = "ac_baridesign";
	
	/**
	 * DOCUMENTA SIGNING MODULE CERT CERT CA - NATURAL PERSON
	 */
	public static final String AC_DOCUMENTA_PERSONA_FISICA = "ac_documenta_persona_fisica";
	
	/**
	 * DOCUMENTA SIGNING MODULE CERT CERT CA - LEGAL ENTITY PERSON
	 */
	public static final String AC_DOCUMENTA_PERSONA_JURIDICA = "ac_documenta_persona_juridica";
	
	/**
	 * DOCUMENTA SIGNING MODULE CERT CERT CA - APPLICATION
	 */
	public static final String AC_DOCUMENTA_APLICACION = "ac_documenta_aplicacion";
	
	/**
	 * CITISEG - AC PUBLIC ADMINISTRATION
	 */
	public static final String AC_CITISEG_FUNCION_PUBLICA = "ac_citiseg_funcion_publica";
	
	/**
	 * CITISEG - AC LEGAL PERSON
	 */
	public static final String AC_CITISEG_PERSONA_JURIDICA = "ac_citiseg_persona_juridica";
	
	/**
	 * CITISEG - AC NATURAL PERSON
	 */
	public static final String AC_CITISEG_PERSONA_NATURAL = "ac_citiseg_persona_natural";
	
	/**
	 * CITISEG - AC EMPLOYEE PERTENENCE
	 */
	public static final String AC_CITISEG_PERTENENCIA_EMPRESA = "ac_citiseg_pertenencia_empresa";
	
	/**
	 * CITISEG - AC PROFESSIONAL ASSOCIATED
	 */
	public static final String AC_CITISEG_PROFESIONAL_TITULADO = "ac_citiseg_profesional_titulado";
	
	/**
	 * CITISEG - AC REPRESENTANT OF COMPANY
	 */
	public static final String AC_CITISEG_REPRESENTANTE_EMPRESA = "ac_citiseg_representante_empresa";

	/**
	 * CITISEG - AC ACADEMIC COMUNITY
	 */
	public static final String AC_CITISEG_COMUNIDAD_ACADEMICA = "ac_citiseg_comunidad_academica";
	
	/**
	 * CITISEG - AC COMPANY STAMP
	 */
	public static final String AC_CITISEG_SELLO_EMPRESA = "ac_citiseg_sello_empresa";
	
	/**
	 * Colombian MinCIT 
	 */
	public static final String AC_SUB_MINCIT = "ac_sub_mincit";
	
	/**
	 * Initial value of certificateType in getCertificateImplementation and the label most fallback
	 * paths assign, so any branch that never sets a label keeps this one.
	 */
	public static String GENERIC_CERTIFICATE = "generic";
	/**
	 * Type string passed to GenericClientCertificate in most fallback paths; the exception handler
	 * passes the same text as a literal.
	 */
	public static final String GENERIC_TYPE = "desconocido";

	/**
	 * Certificado para empleado publico de la ACCV
	 */
	public static final String ACCV_CERT_PUBLIC_EMPLOYEE = "accv_empleado_publico";

	/**
	 * Certificado para empleado publico de la ACCV con nivel medio sin seudonimos
	 */
	public static final String ACCV_CERT_PUBLIC_EMPLOYEE_NIVEL_MEDIO = "accv_empleado_publico_nivel_medio";

	/**
	 * Certificado para persona fisica de la ACCV
	 */
	public static final String ACCV_CERT_CITIZEN_EMPLOYEE = "accv_persona_fisica";

	/**
	 * Certificado hardware para persona fisica de la ACCV
	 */
	public static final String ACCV_CERT_CITIZEN_EMPLOYEE_HW = "accv_persona_fisica_hw";

	/**
	 * Certificado para persona juridica de la ACCV
	 */
	public static final String ACCV_CERT_LEGAL_ENTITY = "accv_persona_juridica";

	/**
	 * Certificado hardware para sello de organo. Nivel alto
	 */
	public static final String ACCV_CERT_SELLO_ORGANO_HW = "accv_sello_organo_hw";

	/**
	 * Certificado software para sello de organo. Nivel medio.
	 */
	public static final String ACCV_CERT_SELLO_ORGANO_SW = "accv_sello_organo_sw";

	/**
	 * Certificado para pertenencia a empresa de la ACCV
	 */
	public static final String ACCV_CERT_PERTENENCIA_EMPRESA = "accv_pertenencia_empresa";

	/**
	 * Certificado aplicacion de la ACCV
	 */
	public static final String ACCV_CERT_APLICATION = "accv_aplicacion";

	/**
	 * Certificado de factura electronica de Camerfirma
	 */
	public static final String CAM_CERT_ELECTRONIC_INVOICE = "cam_factura_electronica";

	/**
	 * Certificado Camerfirma Persona Juridica
	 */
	public static final String CAM_CERT_LEGAL_ENTITY = "cam_persona_juridica";

	/**
	 * Certificado DNIe persona fisica
	 */
	public static final String DNIE_CERT_CITIZEN = "dnie_persona_fisica";

	/**
	 * Certificado FNMT Persona Fisica ACCV2
	 */
	public static final String FNMT_CA2_CERT_CITIZEN = "fnmt_persona_fisica";

	/**
	 * Certificado FNMT Persona Juridica ACCV2
	 */
	public static final String FNMT_CA2_CERT_ENTITY = "fnmt_persona_juridica";

	/**
	 * Certificado FNMT AAA APE
	 */
	public static final String APE_FNMT = "fnmt_ac_ape";

	/**
	 * Certificados de Camerfirma Persona Fisica
	 */
	public static final String CAM_PF = "camerfirma_persona_fisica";

	/**
	 * Certificados de Camerfirma Representantes de Empresa
	 */
	public static final String CAM_PR = "camerfirma_representante_empresa";

	/**
	 * Certificados de Camerfirma AAPP Sello de Organo Nivel Alto
	 */
	public static final String AC_CAMERFIRMA_AAPP_SELLO_A = "ac_camerfirma_sello_actuacion_automatizada_nivel_alto";

	/**
	 * Certificados de Camerfirma AAPP Sello de Organo Nivel Medio
	 */
	public static final String AC_CAMERFIRMA_AAPP_SELLO_M = "ac_camerfirma_sello_actuacion_automatizada_nivel_medio";

	/**
	 * Certificados de Camerfirma AAPP Empleado Publico Alto
	 */
	public static final String AC_CAMERFIRMA_AAPP_EMPLEADO_FIRMA_A = "ac_camerfirma_empleado_firma_nivel_alto";

	/**
	 * Certificados de Camerfirma AAPP Empleado Publico Alto
	 */
	public static final String AC_CAMERFIRMA_AAPP_EMPLEADO_AUTENTICACION_A = "ac_camerfirma_empleado_autentificacion_nivel_alto";

	/**
	 * Certificados de Camerfirma AAPP Empleado Publico Alto
	 */
	public static final String AC_CAMERFIRMA_AAPP_EMPLEADO_CIFRADO_A = "ac_camerfirma_empleado_cifrado_nivel_alto";

	/**
	 * Certificados de Camerfirma AAPP Empleado Publico Nivel Medio
	 */
	public static final String AC_CAMERFIRMA_AAPP_EMPLEADO_M = "ac_camerfirma_empleado_nivel_medio";
		
	/**
	 * Certificados de RENIEC III
	 */
	public static final String AC_RENIEC_III = "ac_reniec_III";

	/**
	 * Shared by the catch blocks of both methods, which log the error with its stack trace and do
	 * not rethrow.
	 */
	private static LogToolbox logger = LogToolbox.createLogInstance(ClientCertificateProxy.class.getName());

	/**
	 * Returns the appropriate current implementation for an issuer CA certificate.
	 *
	 * @param cert
	 *            a conventional certificate, which need obtain some particular attributes issuer
	 * @return the implementation for the issuer.
	 */
	public static GenericClientCertificate getCertificateImplementation(X509Certificate cert) {

		// Each issuer branch below and the catch block assign a wrapper, so this null is always
		// replaced before the return.
		GenericClientCertificate clientCert = null;
		// Branches that pick only a wrapper and never assign a label keep this value. For example,
		// the Andes branch passes certificateType into its constructor on unmatched policies, so
		// that wrapper receives "generic".
		String certificateType = GENERIC_CERTIFICATE;

		// Any exception in hashing, policy lookup, subject parsing or a wrapper constructor jumps
		// to the catch below. The method then returns a generic wrapper instead of propagating the
		// error.
		try {

			// The issuer DN is rendered in RFC 2253 form, turned into ISO-8859-1 bytes, SHA-1
			// hashed and Base64 encoded. The 20-byte digest yields a 28-character string ending in
			// one '='. Line breaks are removed in case the encoder wraps its output, so exact
			// equals against the literals below works. Changing the DN format or the byte encoding
			// would change the hash of any issuer with different bytes and stop it matching.
			String issuerHash = Conversions.bytesToBase64(
					CryptoUtils.digest(cert.getIssuerX500Principal().getName(X500Principal.RFC2253).getBytes("ISO-8859-1"), "SHA-1"))
					.replaceAll("\r\n", "").replaceAll("\n", "");

			// Issuer branches are tried in order and the first equal literal wins. Here the
			// alternative-name CIF is read before the policy test, so if that call throws, even a
			// certificate with the citizen policy goes to the catch block. CertTools is also
			// checked for null before readPolicyId is compared.
			if (issuerHash.equals("XBAQecwhUVdwwWPZY6b88iVd04A=")) {
				// FNMT Card AC2 Assi Digital Departamento Imp SW Nivel CA ACC2 FNMT - RCM

				/* Certificado Persona Juridica FNMT 2.0 */
				String idFNMTCA2PJ = FnmtCA2ClientCertificatePJ.getFNMTSubjectAlternativeCIF(cert);

				// Comprobando que es un certificado personal
				if (CertTools.getCertPolicyId(cert) != null
						&& readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.5")) {
					// The policy test comes first, so a certificate carrying policy
					// 1.3.6.1.4.1.5734.3.5 is wrapped as a citizen certificate even if it also has
					// a CIF.
					clientCert = new FnmtCA2ClientCertificate(FNMT_CA2_CERT_CITIZEN, cert);
					certificateType = AC_FNMTCA2_CERTIFICATE;
				} else if (idFNMTCA2PJ != null && !idFNMTCA2PJ.equals("")) {
					// Reached only when the policy differs and the CIF is neither null nor empty.
					clientCert = new FnmtCA2ClientCertificatePJ(FNMT_CA2_CERT_ENTITY, cert);
					certificateType = AC_FNMTCA2_CERTIFICATE_PJ;
				} else {
					// Neither the policy nor the CIF matched, so the generic wrapper with the
					// "desconocido" type is used.
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				}

			} else if (issuerHash.equals("/uyT1E5afL7ubpWUyor2uijSX4E=")
					|| issuerHash.equals("EnaBl4Sir1PDwVG85agvhmNB8Bo=")
					|| issuerHash.equals("6CWyDLdPF+yKVQr492msQ33BaNQ=")) {
				// FNMT AC APE and AC AdmP certificates
				if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.14")
						|| readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.15")) {
					// Three issuer hashes share this branch. Policies ending 3.14 and 3.15 give
					// APEFnmtClientCertificate, and 3.13 gives the AAA variant; both carry the
					// same label. readPolicyId is called again for each comparison, and a null
					// result would throw here and reach the outer catch.
					clientCert = new APEFnmtClientCertificate(APE_FNMT, cert);
					certificateType = AC_APE_FNMT_CERTIFICATE;
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.13")) {
					clientCert = new APEFnmtAAAClientCertificate(APE_FNMT, cert);
					certificateType = AC_APE_FNMT_CERTIFICATE;
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.3.4.4.1")) {
					// this issuer is the development one
					if (issuerHash.equals("6CWyDLdPF+yKVQr492msQ33BaNQ=")) {
						// The hardware and software AdmP policies share FNMTADMPClientCertificate.
						// Only the third issuer hash of this branch selects the desarrollo label,
						// and the chosen label is also the type passed to the constructor.
						certificateType = AC_FNMT_DESARROLLO_ADMP_CERTIFICATE_HW;
					} else {
						certificateType = AC_FNMT_ADMP_CERTIFICATE_HW;
					}
					clientCert = new FNMTADMPClientCertificate(certificateType, cert);
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.3.4.4.2")) {
					// this issuer is the development one
					if (issuerHash.equals("6CWyDLdPF+yKVQr492msQ33BaNQ=")) {
						// Same issuer split as the hardware policy above, applied to the policy
						// ending 4.4.2.
						certificateType = AC_FNMT_DESARROLLO_ADMP_CERTIFICATE_SW;
					} else {
						certificateType = AC_FNMT_ADMP_CERTIFICATE_SW;
					}
					clientCert = new FNMTADMPClientCertificate(certificateType, cert);
				} else {
					// Certificates from these issuers with any other policy fall back to the
					// generic wrapper.
					certificateType = GENERIC_CERTIFICATE;
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
				}

			} else if (issuerHash.equals("hdVL46wd6cjxXehp1II16LLKhPw=")) {

				// Emisor AC Usuarios Persona Fisica
				if (readPolicyId(cert) != null && readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.10.1")) {
					// Only policy 1.3.6.1.4.1.5734.3.10.1 is accepted. The null check runs first,
					// so a missing policy gives the generic wrapper instead of an exception.
					certificateType = AC_FNMTCA2_CERTIFICATE;
					clientCert = new FnmtCAUsuariosPFSWClientCertificate(FNMT_CA2_CERT_CITIZEN, cert);
				} else {
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				}

			} else if (issuerHash.equals("AT7XPvDsH/8AtBe3p0C5UZhe3Ts=")) {
				// Comprobando que es un certificado de representacion
				if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.11.1")) {
					// The three representation policies, ending 11.1, 11.2 and 11.3, map
					// one-to-one to three labels. Each label is passed to the same wrapper class
					// and also stored as certificateType.
					clientCert = new FnmtACRepresentacionClientCertificate(
							AC_FNMT_REPRESENTACION_ADMIN_UNICOS_SOLIDARIOS_CERTIFICATE, cert);
					certificateType = AC_FNMT_REPRESENTACION_ADMIN_UNICOS_SOLIDARIOS_CERTIFICATE;
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.11.2")) {
					clientCert = new FnmtACRepresentacionClientCertificate(
							AC_FNMT_REPRESENTACION_PERSONA_JURIDICA_CERTIFICATE, cert);
					certificateType = AC_FNMT_REPRESENTACION_PERSONA_JURIDICA_CERTIFICATE;
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.5734.3.11.3")) {
					clientCert = new FnmtACRepresentacionClientCertificate(
							AC_FNMT_REPRESENTACION_ENTIDAD_SIN_PERSONALIDAD_JURIDICA_CERTIFICATE, cert);
					certificateType = AC_FNMT_REPRESENTACION_ENTIDAD_SIN_PERSONALIDAD_JURIDICA_CERTIFICATE;
				} else {
					// Any other policy under this issuer gets the generic wrapper.
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				}

			} else if (issuerHash.equals("2fZfF1HW9m5JP2gtQNTl2JZrO1A=")) {

				// ACCV Assi Digital Departamento Provider ACCV Nivel SW
				if (readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.13.1.0")) {
					// Certificado de empleado Publico (OID)
					clientCert = new AccvPublicEmpClientCertificate(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.13.2.0")) {
					// The employee policies ending 13.1.0, 13.2.0 and 13.3.0 select the first, V2
					// and V3 employee wrappers respectively, all with the same type string.
					clientCert = new AccvPublicEmpClientCertificateV2(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.13.3.0")) {
					clientCert = new AccvPublicEmpClientCertificateV3(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
				} else if (readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.17.2.0")) {
					// Policy 17.2.0 selects the organ-seal wrapper with the software seal type.
					clientCert = new AccvCertSelloOrganoCertificate(ACCV_CERT_SELLO_ORGANO_SW, cert);
				} else {
					// Unlike most branches, an unmatched policy here yields the application
					// wrapper, not the generic one.
					clientCert = new AccvCertAppClientCertificate(ACCV_CERT_APLICATION, cert);
				}
				// Set after the inner chain, so every certificate from this issuer gets
				// AC_ACCV_CERTIFICATE whichever wrapper was chosen.
				certificateType = AC_ACCV_CERTIFICATE;

			} else if (issuerHash.equals("2AK/htWJYez8X3VM3tDEahlMAFs=")) {

				// ACCV Assi Digital Departamento Provider ACCV Nivel SW
				if (cert.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") >= 0) {
					// The subject DN is lower-cased before the search, so an OU of Aplicaciones in
					// any letter case matches. Such certificates get the application wrapper and
					// their policy is never read.
					certificateType = AC_ACCV_CERTIFICATE;
					clientCert = new AccvCertAppClientCertificate(ACCV_CERT_APLICATION, cert);
				} else if (cert.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") == -1
						&& readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.13.1.0")) {
					{
						// Certificado de empleado Publico (OID)
						clientCert = new AccvPublicEmpClientCertificate(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
					}
					certificateType = AC_ACCV_CERTIFICATE;
				} else if (cert.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") == -1
						&& readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.13.2.0")) {
					{
						// Certificado de empleado Publico (OID)
						clientCert = new AccvPublicEmpClientCertificateV2(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
					}
					// Each of these tests repeats the negative OU check, so policy comparisons
					// only run for non-application subjects.
					certificateType = AC_ACCV_CERTIFICATE;
				} else if (cert.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") == -1
						&& (readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.13.3.0")
								|| readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.18.1.0"))) {
					{
						// Certificado de empleado Publico (OID)
						clientCert = new AccvPublicEmpClientCertificateV3(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
					}
					certificateType = AC_ACCV_CERTIFICATE;
				} else if (cert.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") == -1) {
					certificateType = AC_ACCV_CERTIFICATE;
					// Among non-application certificates with no employee policy, 17.2.0 gives the
					// organ-seal wrapper and anything else, including an empty policy, gives the
					// citizen wrapper.
					if (readPolicyId(cert).equals("1.3.6.1.4.1.8149.3.17.2.0")) {
						clientCert = new AccvCertSelloOrganoCertificate(ACCV_CERT_SELLO_ORGANO_SW, cert);
					} else {
						clientCert = new AccvCertCitizenClientCertificate(ACCV_CERT_CITIZEN_EMPLOYEE, cert);
					}
				}

			} else if (issuerHash.equals("cdm4YLH0Stsw4HBpg57ALR1p2tg=")) {
				// Certificado de Persona Juridica
				clientCert = new AccvCertEntClientCertificate(ACCV_CERT_LEGAL_ENTITY, cert);
				// No policy is read, so every certificate from this issuer becomes a legal-entity
				// wrapper.
				certificateType = AC_ACCV_CERTIFICATE;

			} else if (issuerHash.equals(camerfirmaCorporativoIssuerHash)) {

				// Camerfirma EIDAS Assi Digital Camerfirma Corporativo
				certificateType = AC_CAMERFIRMA_CORPORATIVO_CERTIFICATE;
				// The hash compared here comes from the static field declared at the end of the
				// class. Static initialisation finishes before this method can run, so the field
				// is already set.
				clientCert = new CamCorpStampClientCertificateV3(AC_CAMERFIRMA_CORPORATIVO_CERTIFICATE, cert);

			} else if (issuerHash.equals("qghoWj2cV0jJJsUI9dOE71kKxBQ=")) {

				// Camerfirma EIDAS Assi Digital Camerfirma Corporativo
				certificateType = AC_CAMERFIRMA_CORPORATIVO_CERTIFICATE;
				// Same label as the previous branch, but with the older
				// CamCorpStampClientCertificate class.
				clientCert = new CamCorpStampClientCertificate(certificateType, cert);

			} else if (issuerHash.equals("qTvMwMbcYofmbPMxypVZQ62OY+0=")) {

				// CERTICAMARA Assi Digital Departamento Imp. Nivel Oficina
				clientCert = new CertiCamaraClientCertificate(CAM_CERT_ELECTRONIC_INVOICE, cert);
				// Here certificateType takes the issuer hash itself rather than one of the label
				// constants.
				certificateType = issuerHash;

			} else if (issuerHash.equals("qQexf4TrxsPmYQSasVrZejt92qQ=")
					|| issuerHash.equals("Ekeb5F/VcOugRVcEoII3U7NarGQ=")
					|| issuerHash.equals("uhD+o3a/2TFAS/+9s9MvbD/riyM=")
					|| issuerHash.equals("2htR9+m1X/m/kIgaU3D0NSm8b7s=")
					|| issuerHash.equals("vRhVcPYnUOT7VAK9vK5VrfWJEzU=")
					|| issuerHash.equals("aGdIeCtrufeTfJGhk5CAR/TZR6I=")) {

				// CERTICAMARA Assi Digital Departamento Imp. Nivel Oficina
				String policyType = readPolicyId(cert);
				// Both a null and an unmatched policy keep the same wrapper class but carry the
				// generic label.
				if (policyType != null) {
					if (policyType.equals("1.3.6.1.4.1.23267.50.1.3")) {
						certificateType = AC_CERTICAMARA_FUNCION_PUBLICA;
					} else if (policyType.equals("1.3.6.1.4.1.23267.50.1.8")) {
						certificateType = AC_CERTICAMARA_PERSONA_JURIDICA;
					} else if (policyType.equals("1.3.6.1.4.1.23267.50.1.5")) {
						certificateType = AC_CERTICAMARA_PERSONA_NATURAL;
					} else if (policyType.equals("1.3.6.1.4.1.23267.50.1.1")) {
						certificateType = AC_CERTICAMARA_PERTENENCIA_EMPRESA;
					} else if (policyType.equals("1.3.6.1.4.1.23267.50.1.4")) {
						certificateType = AC_CERTICAMARA_PROFESIONAL_TITULADO;
					} else if (policyType.equals("1.3.6.1.4.1.23267.50.1.2")) {
						certificateType = AC_CERTICAMARA_REPRESENTANTE;
					}else if (policyType.equals("1.3.6.1.4.1.23267.50.1.81")) {
						// Two policies, ending 50.1.2 and 50.1.81, map to the same representative
						// label.
						certificateType = AC_CERTICAMARA_REPRESENTANTE;
					} else {
						certificateType = GENERIC_CERTIFICATE;
					}
				} else {
					certificateType = GENERIC_CERTIFICATE;
				}
				// Built after the label is chosen, so all six issuer hashes use
				// CertiCamaraClientCertificateV2 and only the label varies.
				clientCert = new CertiCamaraClientCertificateV2(certificateType, cert);

			} else if (issuerHash.equals("wr8XsrLfDPtwp5FAnyUHyVLO3RE=")) {
				// GSE intermedia

				String policyType = readPolicyId(cert);
				// There is no null check here, so a null policy throws and the outer catch returns
				// the generic wrapper. An unmatched non-null policy keeps the initial generic
				// label but still gets GSEClientCertificate.
				if (policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.6.1.1")) {
					certificateType = AC_GSE_EFACTURA;
				} else if (policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.3.1.1")) {
					certificateType = AC_GSE_FUNCION_PUBLICA;
				} else if (policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.7.1.2")
						|| policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.7.1.1")) {
					certificateType = AC_GSE_PJ;
				} else if (policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.5.1.1")) {
					certificateType = AC_GSE_PN;
				} else if (policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.1.1.1")) {
					certificateType = AC_GSE_PERTENENCIA;
				} else if (policyType.equals("1.6.8.1.3.6.1.4.1.31136.10.2.4.1.1")) {
					certificateType = AC_GSE_PROF;
				} else if (policyType.equals("1.3.6.1.4.1.31136.1.10.1.1.2.1.1")) {
					certificateType = AC_GSE_REPRESENTANTE;
				}
				// Always constructed for this issuer once the policy comparison completes,
				// whatever label was chosen.
				clientCert = new GSEClientCertificate(certificateType, cert);
			} else if (issuerHash.equals("+G5WbDbx7N3qS6+VeCqcrxW2/zQ=")) {
				// AC SUB001 de GSE
				String policyType = readPolicyId(cert);
				// Each certificate class under this issuer appears as three sibling policies
				// ending .1, .2 and .3, all mapped to one label. For example,
				// 1.3.6.1.4.1.31136.2.2.3.2.2 selects the pertenencia label.
				if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.2.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.2.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.2.3")) {
					certificateType = AC_GSE_PERTENENCIA;
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.3.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.3.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.3.3")) {
					// Some labels in this branch are string literals rather than class constants,
					// so they appear only here.
					certificateType = "ac_gse_representacion_empresa";
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.4.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.4.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.4.3")) {
					certificateType = AC_GSE_FUNCION_PUBLICA;
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.5.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.5.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.5.3")) {
					certificateType = "ac_gse_funcion_publica_siif_nacion";
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.6.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.6.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.6.3")) {
					certificateType = AC_GSE_PROF;
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.7.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.7.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.7.3")) {
					certificateType = "ac_gse_tecnico_profesional";
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.8.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.8.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.8.3")) {
					certificateType = "ac_gse_sector_educativo";
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.9.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.9.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.9.3")) {
					certificateType = AC_GSE_PN;
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.10.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.10.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.10.3")) {
					certificateType = AC_GSE_PJ;
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.11.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.11.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.11.3")) {
					certificateType = AC_GSE_EFACTURA;
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else if (policyType.equals("1.3.6.1.4.1.31136.2.2.3.12.1")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.12.2")
						|| policyType.equals("1.3.6.1.4.1.31136.2.2.3.12.3")) {
					certificateType = "ac_gse_correo_electronico";
					clientCert = new GSESub001COClientCertificate(certificateType, cert);
				} else {
					// A policy outside every listed group gets the generic wrapper, not the GSE
					// subclass.
					certificateType = GENERIC_CERTIFICATE;
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
				}

			} else if (issuerHash.equals("MAyR+72VSIL4xxije8YBd/732FA=")
					|| issuerHash.equals("mBRr3EAeqnk3G/oyNqdT0KUH8d4=")) {

				// Certificado Camerfirma P.JURIDICA Certificados persona juridica o
				// representante de empresa .
				String issuerName = CertificateAttributes.getSubjectObjectDescription(cert);

				// The subject description is tested before any policy. Text containing CAM-PJ or
				// CAM-PFF wins over whatever policy the certificate carries, and a null or empty
				// description ends in the generic wrapper without reading the policy at all.
				if (issuerName != null && !issuerName.equals("")) {
					// indexOf tests for a substring, and CAM-PJ is checked before CAM-PFF, so a
					// description containing both gets the legal-entity wrapper.
					if (issuerName.indexOf("CAM-PJ") >= 0) {
						clientCert = new CamerfirmaPJClientCertificate(CAM_CERT_LEGAL_ENTITY, cert);
						certificateType = AC_CAMERFIRMA_JURIDICA_CERTIFICATE;
					} else if (issuerName.indexOf("CAM-PFF") >= 0) {
						clientCert = new CamerfirmaFEClientCertificate(CAM_CERT_ELECTRONIC_INVOICE, cert);
						certificateType = AC_CAMERFIRMA_INVOICE_CERTIFICATE;
					} else if (readPolicyId(cert).equals("1.3.6.1.4.1.17326.10.9.2.1.1")
							|| readPolicyId(cert).equals("1.3.6.1.4.1.17326.10.8.2.2.2")
							|| readPolicyId(cert).equals("1.3.6.1.4.1.17326.10.8.2.1.1")) {
						// Any of three natural-person policies selects
						// CamerfirmaPFClientCertificate.
						certificateType = AC_CAMERFIRMA_PF;
						clientCert = new CamerfirmaPFClientCertificate(CAM_PF, cert);
					} else if (readPolicyId(cert).equals("1.3.6.1.4.1.17326.10.9.3.1.1")) {
						certificateType = AC_CAMERFIRMA_PR;
						clientCert = new CamerfirmaPRClientCertificate(CAM_PR, cert);
					} else if (readPolicyId(cert)
							.equals(CamerfirmaRepresentacionAdminPub.CAM_REP_ADMIN_PUB_POLICY_ID_QSCD)
							|| readPolicyId(cert)
									.equals(CamerfirmaRepresentacionAdminPub.CAM_REP_ADMIN_PUB_POLICY_ID)) {

						// Matched against the two policy-ID constants held by the wrapper class
						// itself, so changing those constants changes which certificates land
						// here.
						certificateType = AC_CAMERFIRMA_REPRESENTACION_ADMIN_PUB;
						clientCert = new CamerfirmaRepresentacionAdminPub(AC_CAMERFIRMA_REPRESENTACION_ADMIN_PUB, cert);

					} else {
						// A description without either marker and no listed policy gets the
						// generic wrapper.
						certificateType = GENERIC_CERTIFICATE;
						clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					}

				} else {
					certificateType = GENERIC_CERTIFICATE;
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
				}
			} else if (issuerHash.equals("Azl9pwLso8oNky4nbj5PMnEyvaw=")) {

				// Certificado Camerfirma persona juridica
				String issuerName = CertificateAttributes.getSubjectObjectDescription(cert);

				// Single-issuer variant of the branch above: only a description containing CAM-PJ
				// is recognised, and everything else is generic.
				if (issuerName != null && !issuerName.equals("")) {
					if (issuerName.indexOf("CAM-PJ") >= 0) {
						clientCert = new CamerfirmaPJClientCertificate(CAM_CERT_LEGAL_ENTITY, cert);
						certificateType = AC_CAMERFIRMA_JURIDICA_CERTIFICATE;
					} else {
						clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
						certificateType = GENERIC_CERTIFICATE;
					}
				} else {
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				}

			} else if (issuerHash.equals("cTbrrzqpbqKD+cz6LWwuZp1zDIo=")
					|| issuerHash.equals("VcCri4QgboVz9AeLuWu4ovmjWYM=")) {

				// Camerfirma AAPP
				String policyType = readPolicyId(cert);
				// Policies ending 3.3.x are organ seals and 3.4.x are employee certificates. An
				// unmatched policy still gets the medium-level seal wrapper but keeps the generic
				// label.
				if (policyType.equals("1.3.6.1.4.1.17326.1.3.3.2")) {
					clientCert = new CamerfirmaAAPPSelloOrganoMedioClientCertificate(AC_CAMERFIRMA_AAPP_SELLO_M, cert);
					certificateType = AC_CAMERFIRMA_AAPP_SELLO_M;
				} else if (policyType.equals("1.3.6.1.4.1.17326.1.3.3.1")) {
					certificateType = AC_CAMERFIRMA_AAPP_SELLO_A;
					clientCert = new CamerfirmaAAPPSelloOrganoAltoClientCertificate(AC_CAMERFIRMA_AAPP_SELLO_A, cert);
				} else if (policyType.equals("1.3.6.1.4.1.17326.1.3.4.4")) {
					certificateType = AC_CAMERFIRMA_AAPP_EMPLEADO_M;
					clientCert = new CamerfirmaAAPPEmpleadoPublicoMedioClientCertificate(AC_CAMERFIRMA_AAPP_EMPLEADO_M,
							cert);
				} else if (policyType.equals("1.3.6.1.4.1.17326.1.3.4.1")) {
					// The three high-level employee policies (signature, authentication,
					// encryption) share one wrapper class and differ only in the label passed in.
					certificateType = AC_CAMERFIRMA_AAPP_EMPLEADO_FIRMA_A;
					clientCert = new CamerfirmaAAPPEmpleadoPublicoAltoClientCertificate(AC_CAMERFIRMA_AAPP_EMPLEADO_FIRMA_A,
							cert);
				} else if (policyType.equals("1.3.6.1.4.1.17326.1.3.4.2")) {
					certificateType = AC_CAMERFIRMA_AAPP_EMPLEADO_AUTENTICACION_A;
					clientCert = new CamerfirmaAAPPEmpleadoPublicoAltoClientCertificate(
							AC_CAMERFIRMA_AAPP_EMPLEADO_AUTENTICACION_A, cert);
				} else if (policyType.equals("1.3.6.1.4.1.17326.1.3.4.3")) {
					certificateType = AC_CAMERFIRMA_AAPP_EMPLEADO_CIFRADO_A;
					clientCert = new CamerfirmaAAPPEmpleadoPublicoAltoClientCertificate(
							AC_CAMERFIRMA_AAPP_EMPLEADO_CIFRADO_A, cert);
				} else {
					clientCert = new CamerfirmaAAPPSelloOrganoMedioClientCertificate(
							AC_CAMERFIRMA_AAPP_SELLO_M, cert);
				}

			} else if (issuerHash.equals("lRYTAZys/n11oSlBirY3rH7AoYU=")
					|| issuerHash.equals("w2zC9+jecvgvZbJMV/+GmX5JWsM=")
					|| issuerHash.equals("yjj5JThE62r+G2RVQD7IzrUhMsM=")) {
				// AC RAIZ DNIe
				// Certificado de persona fisica Certificado de firma digital
				clientCert = new DnieClientCertificate(DNIE_CERT_CITIZEN, cert);
				// Three issuer hashes with no policy check: every certificate from them gets the
				// DNIe wrapper.
				certificateType = AC_DNIE_CERTIFICATE;

			} else if (issuerHash.equals("EzjcAV5sWYwFf+cg7/r2/9D5oz8=")) {

				String policyType = readPolicyId(cert);
				// Any of the three policies selects the entity wrapper. The label is read back
				// from the wrapper through getType() rather than taken from a constant.
				if (policyType.equals("1.3.6.1.4.1.8149.3.10.2.0")
						|| policyType.equals("0.4.0.194112.1.1")
						|| policyType.equals("0.4.0.194112.1.3")) {
					clientCert = new AccvCA110EntityClientCertificate(ACCV_CERT_LEGAL_ENTITY, cert);
					certificateType = clientCert.getType();
				} else {
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				}

			} else if (issuerHash.equals("wvlCVbleZobu3c9QMFNlgXmeiK4=")) {

				String policyType = readPolicyId(cert);
				// Two employee policies share AccvCA120PublicEmpClientCertificateV2 and differ
				// only in the type passed. Likewise, the two citizen policies share one class with
				// software and hardware types.
				if (policyType.equals("1.3.6.1.4.1.8149.3.18.2.0")) {
					clientCert = new AccvCA120PublicEmpClientCertificateV2(ACCV_CERT_PUBLIC_EMPLOYEE_NIVEL_MEDIO, cert);
					certificateType = clientCert.getType();
				} else if (policyType.equals("1.3.6.1.4.1.8149.3.13.4.0")) {
					clientCert = new AccvCA120PublicEmpClientCertificateV2(ACCV_CERT_PUBLIC_EMPLOYEE, cert);
					certificateType = clientCert.getType();
				} else if (policyType.equals("1.3.6.1.4.1.8149.3.7.5.0")) {
					clientCert = new AccvCA120CitizenClientCertificate(ACCV_CERT_CITIZEN_EMPLOYEE, cert);
					certificateType = clientCert.getType();
				} else if (policyType.equals("1.3.6.1.4.1.8149.3.6.6.0")) {
					clientCert = new AccvCA120CitizenClientCertificate(ACCV_CERT_CITIZEN_EMPLOYEE_HW, cert);
					certificateType = clientCert.getType();
				} else if (policyType.equals("1.3.6.1.4.1.8149.3.16.3.0")) {
					clientCert = new AccvCA120SelloOrganoHWClientCertificate(ACCV_CERT_SELLO_ORGANO_HW, cert);
					certificateType = clientCert.getType();
				} else if (policyType.equals("1.3.6.1.4.1.8149.3.17.3.0")) {
					clientCert = new AccvCA120SelloOrganoSWClientCertificate(ACCV_CERT_SELLO_ORGANO_SW, cert);
					certificateType = clientCert.getType();
				} else if (policyType.equals("1.3.6.1.4.1.8149.3.20.1.0")) {

					clientCert = new AccvCA120PertenenciaEmpresaClientCertificate(ACCV_CERT_PERTENENCIA_EMPRESA, cert);
					certificateType = clientCert.getType();

				} else if (policyType.equals("1.3.6.1.4.1.8149.3.5.4.0")) {
					clientCert = new AccvCA120AppClientCertificate(ACCV_CERT_APLICATION, cert);
					certificateType = clientCert.getType();

				} else {
					// A policy outside the eight listed ones gets the generic wrapper.
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				}

			} else if (issuerHash.equals("pcQlXyPFcTR9gtlnSoAlvf5wQL0=")
					|| issuerHash.equals("XD2ghTjSfX1orjri58csYXLJzsg=")
					|| issuerHash.equals("96IJaXFINIartZ1PAKU17kH72xM=")) {
				// Certificado RENIEC III
				clientCert = new ReniecIII(AC_RENIEC_III, cert);
				// Three issuer hashes, no policy check; the label comes from the wrapper's
				// getType().
				certificateType = clientCert.getType();
			} else if (issuerHash.equals("WCOQFoA8l1HKIXYb8Wsxj03u5xA=")
					|| issuerHash.equals("2b/owWIoX3IcODrha5QfvlaQW74=")) {
				// Certificado RENIEC Clase II
				clientCert = new ReniecClaseII(AC_RENIEC_CLASS2_PERSONA_NATURAL, cert);
				// Two issuer hashes, no policy check; the label again comes from getType().
				certificateType = clientCert.getType();

			} else if (issuerHash.equals("dm2mbU9G955/WmBA7Iw31Eq4NjQ=")) {
				// certificado de Andes SCD
				String policyType = readPolicyId(cert);
				// With a null or unmatched policy, AndesClientCertificate is still built, but
				// certificateType is still at its initial value, so the wrapper receives
				// "generic".
				if (policyType != null) {

					if (policyType.equals("1.3.6.1.4.1.31304.1.2.1.1.2")) {
						certificateType = AC_ANDES_PERSONA_NATURAL;
						clientCert = new AndesClientCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.31304.1.2.9.1.2")) {
						certificateType = AC_ANDES_PERSONA_JURIDICA;
						clientCert = new AndesClientCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.31304.1.2.4.1.2")) {
						certificateType = AC_ANDES_REPRESENTANTE;
						clientCert = new AndesClientCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.31304.1.2.3.1.2")) {
						certificateType = AC_ANDES_PROFESIONAL_TITULADO;
						clientCert = new AndesClientCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.31304.1.2.5.1.2")) {
						certificateType = AC_ANDES_PERTENENCIA_EMPRESA;
						clientCert = new AndesClientCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.31304.1.2.2.1.2")) {
						certificateType = AC_ANDES_COMUNIDAD_ACADEMICA;
						clientCert = new AndesClientCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.31304.1.2.8.1.2")
							|| policyType.equals("1.3.6.1.4.1.31304.1.2.8.2.1")) {
						certificateType = AC_ANDES_FUNCION_PUBLICA;
						// Two function-public policies use a dedicated subclass; the other
						// recognised Andes policies share AndesClientCertificate.
						clientCert = new AndesFuncionPublicaClientCertificate(certificateType, cert);
					} else {
						clientCert = new AndesClientCertificate(certificateType, cert);
					}
				} else {
					clientCert = new AndesClientCertificate(certificateType, cert);
				}
			} else if (issuerHash.equals("uqRDo34YAXyMREAT6mPz7EFUiAg=")) {
				// Comodo Email Client Authentications for Certificates
				String policyType = readPolicyId(cert);
				// certificateType is not set in this branch, so it stays generic whether or not
				// the policy matches.
				if (policyType != null
						&& policyType.equals("1.3.6.1.4.1.6449.1.2.1.3.5")) {
					clientCert = new ComodoEmailClientAuthCertificate(AC_COMODO_EMAIL_CLIENT_AUTHENTICATION, cert);
				} else {
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
				}
			} else if (issuerHash.equals("VRG7RBsRoyo0qzWb9SLExDspudk=")
					|| issuerHash.equals("CLR/DuxGihotfg4tIxhcWZK4o9Y=")) {
				// ACA
				String policyType = readPolicyId(cert);
				// This flag separates recognised from unrecognised policies, so the wrapper is
				// built once after the chain: ACAClientCertificate with the chosen label, or the
				// generic wrapper when the policy is null or unknown.
				boolean knownPolicy = true;
				if (policyType != null) {
					if (policyType.equals("1.3.6.1.4.1.16533.10.2.1")) {
						certificateType = AC_ACA_COLEGIADO;
					} else if (policyType.equals("1.3.6.1.4.1.16533.10.3.1")) {
						certificateType = AC_ACA_PERSONAL_ADMINISTRATIVO;
					} else if (policyType.equals("1.3.6.1.4.1.16533.10.5.1")
							|| policyType.equals("1.3.6.1.4.1.16533.20.2.1")) {
						// Two policies, ending 10.5.1 and 20.2.1, map to the same legal-entity
						// label.
						certificateType = AC_ACA_PERSONA_JURIDICA;
					} else if (policyType.equals("1.3.6.1.4.1.16533.20.3.1")) {
						certificateType = AC_ACA_SELLO_ELECTRONICO;
					} else if (policyType.equals("1.3.6.1.4.1.16533.20.1.1")) {
						certificateType = AC_ACA_ABOGADO_PENALNET;
					} else if (policyType.equals("1.3.6.1.4.1.16533.20.4.1")) {
						certificateType = AC_ACA_PERSONAL_COLEGIO_PROFESIONAL;
					} else if (policyType.equals("1.3.6.1.4.1.16533.10.9.1")) {
						certificateType = AC_ACA_ABOGADO_EUROPEO;
					} else {
						knownPolicy = false;
					}
				} else {
					knownPolicy = false;
				}
				if (!knownPolicy) {
					clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
					certificateType = GENERIC_CERTIFICATE;
				} else {
					clientCert = new ACAClientCertificate(certificateType, cert);
				}
			} else if (issuerHash.equals("fo43v/4CQ9TDz+Gz6GbveXcy6hQ=")) {
				// BANCO REPUBLICA AC SUSCRIPTION
				clientCert = new BanrepCAClientCertificate(AC_BANREP_SUSCRIPTOR, cert);
			} else if (issuerHash.equals("FBR8db28RV0g5HDKHgA4szKHCUA=")
					|| issuerHash.equals("dTISiRYryH1nxGfxaz7JhD6uNV0=")
					|| issuerHash.equals("WaEzCDiwC94rYUdg2uBPcln7w1Y=")
					|| issuerHash.equals("FBR8db28RV0g5HDKHgA4szKHCUA=")
					|| issuerHash.equals("i1RgUiEFr9KPY3P/wGGE4Il/dx4=")) {
				// BARIDESIGN
				clientCert = new BaridesignCAClientCertificate(AC_BARIDESIGN, cert);
			} else if (issuerHash.equals("V6kpnmSAd7w+ze+BSIwZ85CFf8E=")) {
				// CITISEG AC
				// para interpretar los certificados del Citiseg
				String policyType = readPolicyId(cert);
				// Both null and empty policies are handled here. Any missing or unmatched policy
				// defaults to the function-public label with the generic Citiseg wrapper, and only
				// 1.3.6.1.4.1.17326.20.1.2.2 gets the dedicated function-public class.
				if (policyType != null && !policyType.isEmpty()) {
					if (policyType.equals("1.3.6.1.4.1.17326.20.1.2.2")) {
						certificateType = AC_CITISEG_FUNCION_PUBLICA;
						clientCert = new CitisegFuncionPublicaCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.20.1.3.2")) {
						certificateType = AC_CITISEG_PERSONA_JURIDICA;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.20.1.4.2")) {
						certificateType = AC_CITISEG_PERSONA_NATURAL;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.20.1.5.2")) {
						certificateType = AC_CITISEG_PERTENENCIA_EMPRESA;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.20.1.6.2")) {
						certificateType = AC_CITISEG_PROFESIONAL_TITULADO;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.20.1.7.2")) {
						certificateType = AC_CITISEG_REPRESENTANTE_EMPRESA;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.20.1.1.2")) {
						certificateType = AC_CITISEG_COMUNIDAD_ACADEMICA;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else if (policyType.equals("1.3.6.1.4.1.17326.10.11.3.1.1")) {
						certificateType = AC_CITISEG_SELLO_EMPRESA;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					} else {
						certificateType = AC_CITISEG_FUNCION_PUBLICA;
						clientCert = new CitisegGenericCertificate(certificateType, cert);
					}
				} else {
					certificateType = AC_CITISEG_FUNCION_PUBLICA;
					clientCert = new CitisegGenericCertificate(certificateType, cert);
				}
			} else if (issuerHash.equals("f9NLQHs9AdNXS4e7YooeVlGHvXc=")) {
				// Colombian MinCIT
				certificateType = AC_SUB_MINCIT;
				// No policy is read: every certificate from this issuer gets the same wrapper and
				// label.
				clientCert = new MincitGenericCertificate(certificateType, cert);

			} else if (issuerHash.equals("ZPG8Ww/SbKNTbd1wO3qwXkBAbc4=") || issuerHash.equals("TPdcStcCuDBugUeIzKjzErxaJI8=")) {
				// Documenta Signing Module Certificates
				String organization = null;
				if (cert != null) {
					// The subject's O attribute is read from its RFC 1779 form. If O is absent or
					// not exactly one of the three expected values, OU replaces it. For example, a
					// subject whose O is unrelated but whose OU equals PERSONA_FISICA ends up as
					// the natural-person wrapper.
					organization = CertificateAttributes.getO(cert.getSubjectX500Principal().getName("RFC1779"));
					if (organization == null
							|| (!organization.equals(DocumentaMACertificate.MAQUINA_APLICACION)
									&& !organization.equals(DocumentaPFCertificate.PERSONA_FISICA)
									&& !organization.equals(DocumentaPJCertificate.PERSONA_JURIDICA))) {
						organization = CertificateAttributes.getOU(cert.getSubjectX500Principal().getName("RFC1779"));
					}
				}
				// Matching here ignores case, while the O test above is case-sensitive, so an O
				// differing only in case is discarded in favour of OU. If neither O nor OU is
				// present, organization is null and this call throws; the outer catch then returns
				// the generic wrapper.
				if (organization.equalsIgnoreCase(DocumentaPFCertificate.PERSONA_FISICA)) {
					certificateType = AC_DOCUMENTA_PERSONA_FISICA;
					clientCert = new DocumentaPFCertificate(certificateType, cert);
				} else if (organization.equalsIgnoreCase(DocumentaPJCertificate.PERSONA_JURIDICA)) {
					certificateType = AC_DOCUMENTA_PERSONA_JURIDICA;
					clientCert = new DocumentaPJCertificate(certificateType, cert);
				} else if (organization.equalsIgnoreCase(DocumentaMACertificate.MAQUINA_APLICACION)) {
					certificateType = AC_DOCUMENTA_APLICACION;
					clientCert = new DocumentaMACertificate(certificateType, cert);
				} else {
					certificateType = GENERIC_CERTIFICATE;
					// This fallback passes the generic label, not GENERIC_TYPE, as the wrapper
					// type.
					clientCert = new GenericClientCertificate(certificateType, cert);
				}
			} else {
				// Certificado de persona fisica
				clientCert = new GenericClientCertificate(GENERIC_TYPE, cert);
				certificateType = GENERIC_CERTIFICATE;
			}

		} catch (Exception e) {
			// The error is logged with its trace and replaced by a generic wrapper typed
			// "desconocido". With a null cert, the very first call throws, so the result is a
			// generic wrapper around null.
			logger.errorWithTrace("Error al parsear certificado", e);
			clientCert = new GenericClientCertificate("desconocido", cert);
		}
		return clientCert;

	}

	/**
	 * Wraps CertTools.getCertPolicyId so that an exception becomes an empty string after logging.
	 * A null from CertTools is returned unchanged. Callers compare the result with equals, so an
	 * empty string falls through to their fallback branches, while null makes any caller that
	 * skips the null check throw into its own catch.
	 */
	private static String readPolicyId(X509Certificate cert) {

		// This empty default survives only when the lookup throws.
		String policyType = "";

		try {

			policyType = CertTools.getCertPolicyId(cert);

		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar identificador de politica", e);
		}

		return policyType;

	}

	/** issuer hash of the Camerfirma corporate CA **/
	private static String camerfirmaCorporativoIssuerHash = "sRm7C6sTUQYPWnW5UMPq8ZL3vDY=";

}
