/*
 * Wraps a certificate with a profile code supplied by the caller, which it returns as its type.
 * CIF, NIF and full name are read from fields chosen by that code, and any code not listed falls
 * back to the base class.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class AcaProfile extends CertificateInfo {

	private String profileCode;

	public AcaProfile(com.valnomex.esigna.crypto.cert.CertificateInfo cert, String profileCode) {
		super(cert);
		this.profileCode = profileCode;
	}

	@Override
	public final String getType() {
		return this.profileCode;
	}

	@Override
	public final String getCif() {

		String cif = null;

		// profileCode must be non-null, because each override calls equalsIgnoreCase on it. Codes
		// are matched ignoring case.
		if (this.profileCode.equalsIgnoreCase("ac_aca_personal_administrativo") || this.profileCode.equalsIgnoreCase("ac_aca_personal_colegio_profesional")) {
			cif = this.certificate.getPersonalRoleAttribute();
		} else if (this.profileCode.equalsIgnoreCase("ac_aca_persona_juridica") || this.profileCode.equalsIgnoreCase("ac_aca_sello_electronico")) {
			cif = this.certificate.getSerialNumberText();
		} else {
			cif = super.getCif();
		}

		return cif;

	}

	@Override
	public final String getNif() {

		String nif = null;

		// Only the legal-person code reads the corporate code; every other code uses the base NIF.
		if (this.profileCode.equalsIgnoreCase("ac_aca_persona_juridica")) {
			nif = this.certificate.getCorporateCode();
		} else {
			nif = super.getNif();
		}

		return nif;

	}

	@Override
	public final String getFullName() {

		String fullName = null;

		if (this.profileCode.equalsIgnoreCase("ac_aca_personal_administrativo") || this.profileCode.equalsIgnoreCase("ac_aca_personal_colegio_profesional")
				|| this.profileCode.equalsIgnoreCase("ac_aca_colegiado") || this.profileCode.equalsIgnoreCase("ac_aca_abogado_europeo")) {
			fullName = this.certificate.getDisplayName();
		} else {
			fullName = super.getFullName();
		}

		return fullName;
	}
}
