package com.valnomex.esigna.crypto.cipher;

import java.util.Base64;

/** What an xenc:EncryptedData element holds, as {@link CipherHandler} reads it. */
public class CipherEncryptedData {

	String encryptionMethod = "";
	String keyName = "";
	StringBuilder cipherValue = new StringBuilder();

	/** The Algorithm URI of the EncryptionMethod, or "" without one. */
	public String getEncryptionMethod() {
		return encryptionMethod;
	}

	public String getKeyName() {
		return keyName;
	}

	/** The decoded CipherValue. */
	public byte[] getCipherValue() {
		return Base64.getMimeDecoder().decode(cipherValue.toString().trim());
	}
}
