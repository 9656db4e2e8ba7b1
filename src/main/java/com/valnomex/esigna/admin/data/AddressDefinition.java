package com.valnomex.esigna.admin.data;

/**
 * A postal address: street (name), postal code, city, country code and name, region and district.
 */
public class AddressDefinition {

	public String name;

	public String postalCode;

	public String city;

	public String country;

	public String countryName;

	public String region;

	public String district;
}
