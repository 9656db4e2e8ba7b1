/*
 * Adds static getters for further configuration values, reading the same protected properties that
 * BaseConfig fills; its implicit constructor runs BaseConfig's, so creating one loads the file.
 */
package com.valnomex.esigna.desktop.settings;

/**
 * Accessors for individual application configuration values.
 */
public final class ConfigKeys extends BaseConfig {

	public static String getInvoicesNuevas() {
		return properties.getProperty("invoicenuevas");
	}
	
	public static String getLdapUser() {
		return properties.getProperty("user_LDAP");
	}
	
	public static String getLdapPassword() {
		return properties.getProperty("password_LDAP");
	}
	
	/**
	 * Returns the raw stored string rather than a boolean; callers decide how to interpret it.
	 */
	public static String getNoCheckCrl() {
		return properties.getProperty("noComprobarCRL");
	}
	
	public static String getNominasNuevas() {
		return properties.getProperty("nominasnuevas");
	}
	
	public static String getMailUser() {
		return properties.getProperty("mailuser");
	}
	
	public static String getMailFrom() {
		return properties.getProperty("mailfrom");
	}
	
	public static String getLdapServer() {
		return properties.getProperty("server_LDAP");
	}
	
	public static String getLdapMode() {
		return properties.getProperty("mode_LDAP");
	}
	
	public static String getLdapBaseDn() {
		return properties.getProperty("basedn_LDAP");
	}
	
}
