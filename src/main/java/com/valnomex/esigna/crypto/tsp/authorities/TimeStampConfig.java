/*
 * Holds the settings of one time-stamp authority. TSPAuthorities builds it with the empty
 * constructor and setters from a properties file, then caches it by name.
 */
package com.valnomex.esigna.crypto.tsp.authorities;

/**
 * Clase auxiliar con la información de configuación de la autoridad de sellado de tiempo seleccionada
 */
public class TimeStampConfig {
	private String name;
	private String url;
	private String policy;
	/**
	 * Authentication code read from the file's auth property, or "0" when the property is absent.
	 */
	private String authType;
	/**
	 * Set to -1 when the timeout property is absent or empty.
	 */
	private int timeout;	
	
	public TimeStampConfig() 	{
		super();
	}
	
	public TimeStampConfig(String name, String url, String policy, String authType, int timeout) {
		super();
		
		this.name = name;
		this.url = url;
		this.policy = policy;
		this.authType = authType;
		this.timeout = timeout;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * The name is the cache key, and registration rejects an empty name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
