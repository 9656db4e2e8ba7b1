package com.valnomex.esigna.api.crypto.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** XML encryption of a text with the product's certificate, and its decryption with the key. */
class CertCipherTest {

	@Test
	void xmlEncryptionRoundTrip() throws Exception {
		String text = "Informe confidencial de prueba";
		String xml = new CertCipher().storeFile(text);

		assertTrue(xml.contains("EncryptedData") && xml.contains("EncryptedKey"));
		assertTrue(!xml.contains(text));
		assertEquals(text, CertCipher.decryptText(xml));

		// another run encrypts under another session key
		assertNotEquals(xml, new CertCipher().storeFile(text));
	}

	/** AES data carries no 0x9d filler: a text whose last byte is 0x9d (UTF-8 of "Н") comes back whole. */
	@Test
	void xmlEncryptionKeepsTrailingBytes() throws Exception {
		String text = "Informe de ИВАН";
		assertEquals(new String(text.getBytes()), CertCipher.decryptText(new CertCipher().storeFile(text)));
	}
}
