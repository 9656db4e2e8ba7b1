/*
 * Reads the identifiers of a representation certificate through
 * EtsiPersonIdentifierUtils.getPersonId. The person NIF comes from the subject serial number and
 * the company CIF from the organization identifier. The organizational unit is reported as the
 * subject organization.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

public class FnmtACRepresentacionClientCertificate extends
		GenericClientCertificate {

	/**
	 * Certificado de representación de empresa para administradores
	 * únicos/solidarios.
	 */
	public static final String FNMT_AC_REPRESENTACION_ADM_UNICOS_SOLIDARIOS = "1.3.6.1.4.1.5734.3.11.1";

	/**
	 * Certificado de representación de una persona jurídica.
	 */
	public static final String FNMT_AC_REPRESENTACION_PERSONA_JURIDICA = "1.3.6.1.4.1.5734.3.11.2";

	/**
	 * Certificado de representación de una entidad sin personalidad jurídica.
	 */
	public static final String FNMT_AC_REPRESENTACION_ENTIDAD_SIN_PERSONALIDAD_JURIDICA = "1.3.6.1.4.1.5734.3.11.3";

	private static final LogToolbox log = LogToolbox
			.createLogInstance(FnmtACRepresentacionClientCertificate.class
					.getName());

	public FnmtACRepresentacionClientCertificate(String originalB64Cert,
			X509Certificate x509Cert) {
		super(originalB64Cert, x509Cert);
	}

	@Override
	public String getNIF() {
		// Starts as null rather than "", so a failed extraction returns null to the caller, unlike
		// the empty-string results of the other certificate classes.
		String subscriberPhisicalPersonId = null;
		try {
			subscriberPhisicalPersonId = EtsiPersonIdentifierUtils.getPersonId(getSubjectSerialNumber());
		} catch (Exception e) {
			log.errorWithTrace("Error al obtener el NIF", e);
		}
		
		return subscriberPhisicalPersonId;
	}

	@Override
	public String getCIF() {
		// Same null-on-failure rule as getNIF. The exception is logged and not rethrown.
		String subscriberCompanyId = null;
		try {
			subscriberCompanyId = EtsiPersonIdentifierUtils.getPersonId(getOrganizationIdentifier());
		} catch (Exception e) {
			log.errorWithTrace("Error al obtener el CIF", e);
		}
		return subscriberCompanyId;
	}

	@Override
	public String getSubscriberOrganizationUnit() {
		return this.getSubjectOrganization();
	}

}
