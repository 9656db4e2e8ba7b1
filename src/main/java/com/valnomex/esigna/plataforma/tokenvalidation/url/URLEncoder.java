/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding under one class-level key, turns the
 * ciphertext into URL-safe Base64, and reverses those steps to decode. The encrypt side encodes
 * the text as UTF-8, hands it to CipherUtil, then Base64-encodes the result; the decrypt side
 * Base64-decodes, deciphers through CipherUtil and reads the bytes back as UTF-8. Each direction
 * has a plain variant and a KD variant that also passes '#' as a delimiter to CipherUtil.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.url;

import com.valnomex.esigna.api.crypto.signature.CipherUtil;
import com.valnomex.esigna.api.util.LogToolbox;

import org.apache.commons.codec.binary.Base64;

public class URLEncoder {

    private static final String CIPHER_ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    // placeholder: 16-byte AES key
    private static final byte[] CIPHER_KEY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static final String PARAM_DELIMITER = "#";

    private static final LogToolbox log = LogToolbox.createLogInstance(URLEncoder.class.getName());

    /**
     * metodo que cifra una cadena y la pasa a base64
     */
    public static String encode(String plain) throws Exception {
        return cipherAndEncode(plain, CIPHER_KEY);
    }

    public static String encode(String plain, String kd) throws Exception {
        return cipherAndEncodeWithKD(plain, CIPHER_KEY, kd);
    }

    public static String decode(String encoded) throws Exception {
        return decipherAndDecode(encoded, CIPHER_KEY);
    }

    public static String decode(String encoded, boolean withKd) throws Exception {
        // With withKd false, this behaves the same as decode(String).
        return withKd ? decipherAndDecodeWithKD(encoded, CIPHER_KEY) : decipherAndDecode(encoded, CIPHER_KEY);
    }

    private static String decipherAndDecode(String encoded, byte[] key) throws Exception {
        // Apache Commons Base64.decodeBase64 accepts both the URL-safe and the standard alphabet,
        // so output of encodeBase64URLSafeString decodes here. Errors on this side are neither
        // wrapped nor logged, unlike the encrypt side.
        byte[] bloque_descifrado = CipherUtil.decipherAndDecode(Base64.decodeBase64(encoded), key, CIPHER_ALGORITHM, CIPHER_TRANSFORMATION);
        return new String(bloque_descifrado, "UTF-8");
    }

    private static String decipherAndDecodeWithKD(String encoded, byte[] key) throws Exception {
        byte[] bloque_descifrado = CipherUtil.decipherAndDecodeWithKD(Base64.decodeBase64(encoded), key, CIPHER_ALGORITHM,
                CIPHER_TRANSFORMATION, PARAM_DELIMITER);
        return new String(bloque_descifrado, "UTF-8");
    }

    private static String cipherAndEncode(String plain, byte[] key) throws Exception {
        String cipherStr = null;
        try {
            byte[] bloque_cifrado = CipherUtil.cipherAndEncode(plain.getBytes("UTF-8"), key, CIPHER_ALGORITHM, CIPHER_TRANSFORMATION);
            cipherStr = Base64.encodeBase64URLSafeString(bloque_cifrado);
        } catch (Throwable th) {
            log.errorWithTrace("Error durante la operacion de cifrado", th);
            // Every Throwable, including a NullPointerException from a null input, is logged and
            // rethrown as a checked Exception that carries the cause.
            throw new Exception("Error durante la operacion de cifrado", th);
        }
        return cipherStr;
    }

    private static String cipherAndEncodeWithKD(String plain, byte[] key, String dkey) throws Exception {
        String cipherStr = null;
        try {
            // The KD value and the '#' delimiter are passed to CipherUtil together with the key,
            // algorithm and transformation.
            byte[] bloque_cifrado = CipherUtil.cipherAndEncodeWithKD(plain.getBytes("UTF-8"), key, dkey, CIPHER_ALGORITHM,
                    CIPHER_TRANSFORMATION, PARAM_DELIMITER);
            cipherStr = Base64.encodeBase64URLSafeString(bloque_cifrado);
        } catch (Throwable th) {
            log.errorWithTrace("Error durante la operacion de cifrado", th);
            throw new Exception("Error durante la operacion de cifrado", th);
        }
        return cipherStr;
    }
}
