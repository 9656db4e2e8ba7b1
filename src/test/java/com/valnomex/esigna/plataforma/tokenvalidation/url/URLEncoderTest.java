/*
 * Checks URLEncoder. Plain encoding yields only URL-safe base64 characters, and both decode forms
 * turn it back into the text. decode with true opens key-derived text. encode with a
 * key-derivation source is refused, with a CertificateException as cause, when the licence check
 * fails. encodeWithKeyDerivation builds key-derived text itself from the private CIPHER_KEY read
 * by reflection, so decoding can be tested without passing that check.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.crypto.cipher.ECipher;
import com.valnomex.esigna.api.util.Conversions;

public class URLEncoderTest {

    /**
     * Holds ':', '/', '?', '&' and '=' so the test shows none of them reach the encoded form.
     */
    static final String SERVER = "https://plataforma.example.org:8443/esigna/token?id=7&lang=es";

    @Test
    void encodedTextIsUrlSafeAndDecodesBack() throws Exception {
        String encoded = URLEncoder.encode(SERVER);

        // The pattern is the URL-safe base64 alphabet with no '=' padding; the encoded text is the
        // failure message.
        assertTrue(encoded.matches("[A-Za-z0-9_-]+"), encoded);
        assertEquals(SERVER, URLEncoder.decode(encoded));
        assertEquals(SERVER, URLEncoder.decode(encoded, false));
    }

    @Test
    void keyDerivedTextDecodesBack() throws Exception {
        assertEquals(SERVER, URLEncoder.decode(encodeWithKeyDerivation(SERVER, "http://usuario.example.org:8080/portal"), true));
    }

    @Test
    void keyDerivationIsRefusedWithoutLicence() {
        // The refusal arrives wrapped; only its cause is checked, as a CertificateException.
        Exception refused = assertThrows(Exception.class, () -> URLEncoder.encode(SERVER, "http://usuario.example.org:8080/portal"));

        assertInstanceOf(CertificateException.class, refused.getCause());
    }

    /**
     * What URLEncoder.encode(plain, kd) produces once the licence check of CipherPadding has let the
     * source through: the same ECipher steps as CipherUtil.cipherAndEncodeWithKD after that check.
     */
    public static String encodeWithKeyDerivation(String plain, String source) throws Exception {
        // The key is a private static field, hence get(null).
        Field keyField = URLEncoder.class.getDeclaredField("CIPHER_KEY");
        keyField.setAccessible(true);
        byte[] key = (byte[]) keyField.get(null);
        // A fresh random salt each call means the derived key, and so the output, changes between
        // calls for the same text.
        byte[] derived = ECipher.generatePBKD(source, "PBKDF2WithHmacSHA1", ECipher.generateRandomSalt(), 2, 256);
        byte[] data = ECipher.encryptAndEncode(plain.getBytes(StandardCharsets.UTF_8), derived, "AES", "AES/ECB/PKCS5Padding");
        // The inner ciphertext and the derived key, each in base64, are joined by '#', so the
        // derived key travels inside the text.
        String layout = Conversions.bytesToBase64(data) + "#" + Conversions.bytesToBase64(derived);
        // The outer layer is encrypted with CIPHER_KEY and written as URL-safe base64 without
        // padding, the same alphabet plain encoding gives.
        return Base64.encodeBase64URLSafeString(ECipher.encryptAndEncode(layout.getBytes(), key, "AES", "AES/ECB/PKCS5Padding"));
    }
}
