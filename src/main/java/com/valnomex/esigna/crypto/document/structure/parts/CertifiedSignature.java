/*
 * Pairs a signature reference with signature bytes in public fields.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

public final class CertifiedSignature{
    public com.valnomex.esigna.crypto.signature.model.content.SignatureReferences certificate;
    public byte[] bytes;
}
