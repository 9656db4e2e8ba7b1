/*
 * Holds the place of signing as four independent strings: city, state or province, postal code and
 * country name. Each starts null and is stored exactly as set, with no validation or
 * normalization, so any subset may be present.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties;

/**
 * Permite especificar dónde se ha realizado la firma del objeto.
 */
public class SignatureProductionPlaceDefinition {

	private String city;

	private String stateOrProvince;

	private String postalCode;

	private String countryName;

	public String getCity() {
		return city;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getStateOrProvince() {
		return stateOrProvince;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setStateOrProvince(String stateOrProvince) {
		this.stateOrProvince = stateOrProvince;
	}

}
