package com.valnomex.esigna.crypto.signature.model.policy.resolution;

/**
 * Plain holder: every field starts null and is written directly by callers.
 */
public final class PolicyAttributes {

	/**
	 * Descripción de la política de firma.
	 */
	public String description;

	/**
	 * Título de la política de firma.
	 */
	public String title;

	/**
	 * Idioma en que está escrita la política.
	 */
	public String language;

	/**
	 * Versión de la política de firma.
	 */
	public String version;
}
