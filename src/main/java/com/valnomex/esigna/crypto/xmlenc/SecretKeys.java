package com.valnomex.esigna.crypto.xmlenc;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Utility methods to generate secret key(s).
 */
public final class SecretKeys
{
    /**
     * Generates a 256-bit AES key using a random.
     */
    public static SecretKey generateAesKey(SecureRandom random)
	throws NoSuchAlgorithmException, NoSuchProviderException
    {
	// Needs the BouncyCastle provider registered as "BC"; otherwise NoSuchProviderException is
	// thrown.
	KeyGenerator kg = KeyGenerator.getInstance("AES","BC");
	kg.init(256, random);
	return kg.generateKey();
    }

    /**
     * Generates a new DES-EDE key.
     */
    public static SecretKey generateDesEdeKey()
	throws NoSuchAlgorithmException, NoSuchProviderException
    {
	// Also requires the "BC" provider.
	KeyGenerator kg = KeyGenerator.getInstance("DESede", "BC");
	// With no init call, key size and randomness come from the provider's defaults.
	return kg.generateKey();
    }
}
