package com.valnomex.esigna.crypto.xades;

/**
 * Marca las clases que guardan el analisis de perfiles de una firma XAdES
 * (el documento de firma que guarda SignatureHolder).
 */
public interface SignatureDocument {
}
