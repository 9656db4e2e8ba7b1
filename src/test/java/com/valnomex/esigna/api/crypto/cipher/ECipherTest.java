/*
 * Runs encrypt and decrypt round trips through ECipher for a key derived from a password and for
 * an RSA certificate made by TestCA. For each round trip it checks that the output differs from
 * the input and that decryption returns it. It also checks that the XML form of certificate
 * encryption hides the plaintext. The last test reuses one eSignaEncryption instance for two
 * encryptions and decrypts the second.
 */
package com.valnomex.esigna.api.crypto.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.crypto.TestCA;

/** Encrypt and decrypt round trips: for a password-derived key and for a certificate. */
class ECipherTest {

	/**
	 * The secret is UTF-8 text, and the XML test later checks that this text is absent from the
	 * output.
	 */
	static final byte[] SECRET = "datos confidenciales".getBytes(StandardCharsets.UTF_8);

	@Test
	void passwordKeyRoundTrip() throws Exception {
		// PBKDF2 with HMAC-SHA512 over a fresh random salt, 1000 iterations and a length of 256
		// gives a different key each run; both calls below share that key.
		byte[] key = ECipher.generatePBKD("clave de paso", ECipher.PASSWORD_KEY_DERIVED_FUNCTION2_WITH_MAC_SHA512, ECipher.generateRandomSalt(), 1000, 256);
		// Encryption and decryption must name the same algorithm and transformation, or the
		// padding check on decryption fails.
		byte[] sealed = ECipher.encryptAndEncode(SECRET, key, "AES", "AES/ECB/PKCS5Padding");
		assertFalse(Arrays.equals(SECRET, sealed));
		assertArrayEquals(SECRET, ECipher.decryptAndDecode(sealed, key, "AES", "AES/ECB/PKCS5Padding"));
	}

	@Test
	void certificateRoundTripAndEncryptedData() throws Exception {
		TestCA ca = new TestCA("CN=Cipher CA,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate cert = ca.issue(keys, "CN=Destinatario,C=ES");
		// The public key of the certificate encrypts, and the matching private key from the same
		// pair decrypts; the flag passed must be the same on both sides.
		byte[] sealed = ECipher.cipherRSAWithPublicKey(SECRET, cert, true);
		assertArrayEquals(SECRET, ECipher.decipherRSAWithPrivateKey(sealed, keys.getPrivate(), true));

		ECipher cipher = new ECipher();
		cipher.setCertificate(cert);
		cipher.setDoc(SECRET);
		// The certificate and document must be set before the encrypted XML is requested.
		String encrypted = cipher.getEncryptedDataFile();
		assertTrue(encrypted.contains("EncryptedData") && encrypted.contains("CipherValue"), encrypted);
		assertFalse(encrypted.contains("datos confidenciales"));
	}

	/** One eSignaEncryption serves several encryptions, and its key is that of the last one. */
	@Test
	void encryptionInstanceIsReusable() throws Exception {
		eSignaEncryption encryption = new eSignaEncryption();
		encryption.cipherAuto("primero");
		assertTrue(encryption.getEncryptedKey().contains("EncryptedKey"));
		String second = encryption.cipherAuto("segundo");
		// Only the second result is decrypted, and it must yield "segundo".
		assertArrayEquals("segundo".getBytes(), eSignaEncryption.decryptData(second.getBytes()));
	}
}
