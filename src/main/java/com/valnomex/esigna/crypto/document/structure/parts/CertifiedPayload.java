/*
 * Pairs a signature reference with a byte array in public fields.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

public final class CertifiedPayload{
    public com.valnomex.esigna.crypto.signature.model.content.SignatureReferences certificate;
    public byte[] bytes;
}
