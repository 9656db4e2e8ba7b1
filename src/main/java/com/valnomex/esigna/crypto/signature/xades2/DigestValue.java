/*
 * Holds one digest string in a public, mutable field set by the constructor.
 */
package com.valnomex.esigna.crypto.signature.xades2;

/**
 * Contenedor para digestValue
 * 
 */
public final class DigestValue {
	public String digest;
	
	public DigestValue(String digest, boolean isXML) {
		this.digest = digest;
	}
}
