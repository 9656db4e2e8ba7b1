package com.valnomex.esigna.crypto.security.provider;

/** A key store reached through a JCA provider that the configuration names. */
public interface CustomProviderInterface {

	String getProviderName();

	/** The key store type the provider offers. */
	String getType();

	/** Installs the provider in the JVM when it is not there yet. */
	void initialize() throws Exception;
}
