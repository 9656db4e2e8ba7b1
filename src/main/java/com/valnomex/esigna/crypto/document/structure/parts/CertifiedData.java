/*
 * Pairs a signature reference with a raw byte payload in public fields.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

public final class CertifiedData{
	public com.valnomex.esigna.crypto.signature.model.content.SignatureReferences certificate;
	public byte[] payload;
}
