package com.valnomex.esigna.crypto.signature.model.policy.details;

/**
 * <p>
 * Define las propiedades para el cálculo y verificación del resumen de la política de firma.
 * </p>
 *
 */
public final class PolicyHashInfo {
	
	/**
	 * Algoritmo de resumen.
	 */
	public String algorithm;

	/**
	 * Valor del resumen.
	 */
	public String digestValue;
	
	/**
	 * URI asociada.
	 */
	public String uri;

	/**
	 * Aviso al usuario que valida la firma (SPUserNotice).
	 */
	public PolicyNotice notice;

	/**
	 * Descripción.
	 */
	public String description;
	
	/**
	 * Construye una entrada; el parámetro no se utiliza.
	 * 
	 * @param uri La uri.
	 */
	public PolicyHashInfo(String uri) {
		//---
	}
}
