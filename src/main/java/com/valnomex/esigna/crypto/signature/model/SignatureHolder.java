package com.valnomex.esigna.crypto.signature.model;

import com.valnomex.esigna.crypto.xades.SignatureDocument;

/**
 * Esta clase es un 'sobre' para los datos de firma, útil a la hora de estructurar
 * la información en memoria.
 *
 */
public final class SignatureHolder {
	
	/**
	 * El documento que contiene la firma.
	 */
	public SignatureDocument document;
	
	/**
	 * Información sobre la firma.
	 */
	public SignatureDetails details;
	
	/**
	 * Información sobre la política.
	 */
	public SignaturePolicyInfo info;
}
