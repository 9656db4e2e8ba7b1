/*
 * Accessors for a session's user data, where only the locale can be changed.
 */
package com.valnomex.esigna.api.admin;

public interface UserSessionInfo {

	public String getLocale();

	public Integer getiduser();

	public String getname();

	public int gettype();

	public Integer getidorganization();
	
	public Integer getactive();

	public void setLocale(String locale);
}
