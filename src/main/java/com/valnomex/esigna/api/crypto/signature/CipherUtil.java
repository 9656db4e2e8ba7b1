/*
 * Thin wrappers over ECipher, plus a two-layer variant. cipherAndEncodeWithKD derives a key with
 * PBKDF2 from the padData-checked source and encrypts the buffer with it. It then joins the Base64
 * ciphertext and the Base64 derived key with a separator and encrypts that string with the
 * caller's password. decipherAndDecodeWithKD removes the outer layer, splits on the separator and
 * decrypts the inner data with the recovered key.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.cipher.ECipher;
import com.valnomex.esigna.api.util.Conversions;

public class CipherUtil {
    public static byte[] cipherAndEncode(byte[] buffer, byte[] password, String algorithm, String provider) throws Throwable {
        return ECipher.encryptAndEncode(buffer, password, algorithm, provider);
    }

    public static byte[] cipherAndEncodeWithKD(byte[] buffer, byte[] password, String source, String algorithm, String provider, String SALTSEPARATOR) throws Throwable {
        byte[] salt = ECipher.generateRandomSalt();

        // padData returns source unchanged or throws, so a source whose host matches neither
        // Loader domain stops the call before any key is derived.
        byte[] derivedPassword = ECipher.generatePBKD(CipherPadding.padData(source), "PBKDF2WithHmacSHA1", salt, 2, 256);
        byte[] plaintData = ECipher.encryptAndEncode(buffer, derivedPassword, algorithm, provider);

        String strSalt = Conversions.bytesToBase64(derivedPassword);
        String strData = Conversions.bytesToBase64(plaintData);

        // Layout: base64(data) + separator + base64(derived key), then encrypted with the password
        String strResult = strData + SALTSEPARATOR + strSalt;
        byte[] result = strResult.getBytes();

        result = ECipher.encryptAndEncode(result, password, algorithm, provider);

        return result;
    }

    public static byte[] decipherAndDecode(byte[] encodedCipherData, byte[] password, String algorithm, String provider) throws Exception {
        return ECipher.decryptAndDecode(encodedCipherData, password, algorithm, provider);
    }

    public static byte[] decipherAndDecodeWithKD(byte[] encodedCipherData, byte[] password, String algorithm, String provider, String SALTSEPARATOR) throws Exception {
        byte[] decryptedResult = ECipher.decryptAndDecode(encodedCipherData, password, algorithm, provider);

        String strAux = new String(decryptedResult);

        // String.split takes a regular expression, so a separator containing regex metacharacters
        // is treated as a pattern, not as literal text.
        String[] saltAndData = strAux.split(SALTSEPARATOR);

        byte[] result = null;

        // When the decrypted text holds no separator, the method returns null instead of throwing.
        if(saltAndData.length > 1) {
            byte[] salt = Conversions.base64ToBytes(saltAndData[1]);
            byte[] data = Conversions.base64ToBytes(saltAndData[0]);

            result = ECipher.decryptAndDecode(data, salt, algorithm, provider);
        }

        return result;
    }
}
