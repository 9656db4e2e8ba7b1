package com.valnomex.esigna.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

class RSAKeyHandlerTest {

	/** The default key pair is a 2048-bit RSA key with public exponent 65537. */
	@Test
	void defaultKeyPairIs2048BitsWithExponent65537() throws Exception {
		RSAPublicKey key = (RSAPublicKey) new RSAKeyHandler(true).getPubKey();

		assertEquals(2048, key.getModulus().bitLength());
		assertEquals(BigInteger.valueOf(65537), key.getPublicExponent());
	}
}
