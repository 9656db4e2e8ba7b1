package com.valnomex.esigna.crypto.cipher;

/** What an xenc:EncryptedKey element holds, as {@link CipherHandler} reads it. */
public class CipherEncryptedKey extends CipherEncryptedData {
}
