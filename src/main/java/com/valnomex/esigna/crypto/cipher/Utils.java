/*
 * Wraps BouncyCastle provider registration and the generation of AES and Triple DES session keys.
 */
package com.valnomex.esigna.crypto.cipher;

import com.valnomex.esigna.crypto.CryptoUtils;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** Session keys of the XML encryption. */
public class Utils {

	public static void registerBCProvider() {
		CryptoUtils.registerBCProvider();
	}

	/**
	 * Both generators name the "BC" provider, so registerBCProvider must run first or
	 * NoSuchProviderException is thrown. bits is the AES key size, such as 128 or 256 for
	 * AlgoNames codes 2 and 3.
	 */
	public static SecretKey createKeyForAES(int bits, SecureRandom random) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator generator = KeyGenerator.getInstance("AES", "BC");
		generator.init(bits, random);
		return generator.generateKey();
	}

	public static SecretKey createKeyFor3DES() throws NoSuchAlgorithmException, NoSuchProviderException {
		return KeyGenerator.getInstance("DESede", "BC").generateKey();
	}
}
