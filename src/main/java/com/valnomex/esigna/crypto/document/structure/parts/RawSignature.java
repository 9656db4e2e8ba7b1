/*
 * Holds a single public byte array for one signature, with no validation.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

public final class RawSignature{
	
	public byte[] bytes;
}
