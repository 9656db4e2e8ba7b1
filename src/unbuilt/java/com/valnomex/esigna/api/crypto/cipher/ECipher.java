/*
 * Wraps javax.crypto symmetric encryption and decryption around a raw key, plus password-based key
 * derivation and salt generation. The public encrypt and decrypt methods delegate to private
 * workers that catch any Exception, log it and return null, so callers must test for null instead
 * of catching. deriveKey fills in defaults for a null algorithm, a null salt or a non-positive
 * iteration count. main chains these steps: it derives a key, encrypts a value, joins two Base64
 * texts with '#', then encrypts, decrypts and splits the result.
 */
package com.valnomex.esigna.api.crypto.cipher;

import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.xmlenc.XmlEncryptor;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ECipher
{
    private static final EsignaLogger log = EsignaLogger.getLogger(ECipher.class.getName());

    /**
     * The XmlEncryptor is built and discarded at once; any Exception is only logged at debug
     * level, so construction never fails on its account.
     */
    public ECipher()
    {
        try
        {
            //Inicializa la operación criptográfica.
            new XmlEncryptor();
        }
        catch (final Exception e)
        {
            log.debug("[ECipher]Error al inicializar XmlEncryptation.", e);
        }
    }
    
    /**
     * The key bytes are used exactly as given; a null or empty array makes SecretKeySpec throw
     * IllegalArgumentException, which the calling worker's catch turns into a null result.
     */
    private static SecretKeySpec makeKeySpec(byte[] keyBytes, String algorith)
    {
    	return new SecretKeySpec(keyBytes, algorith);
    }
    
    /*
     * Cifra los bytes con la clave, el algoritmo y la transformacion indicados.
     * @param bytes          Datos a cifrar
     * @param keyBytes       Clave
     * @param algorith       Algoritmo de la clave
     * @param transformation Transformacion del cifrador
     * @return Datos cifrados, o null si hay errores
     */
    public static byte[] encrypt(byte[] bytes, byte[] keyBytes, String algorith, String transformation) {
        byte[] data = null;
        try {
        	// doEncrypt takes the transformation before the algorithm, the reverse of this
        	// method's parameters, so the swapped order here is what passes each value to the
        	// right place.
        	data = doEncrypt(bytes, keyBytes, transformation, algorith);
        } catch (Exception e) {
            log.error("[ECipher]encryptAndEncode: Error al encriptar ", e);
        }
        return data;
    }
    
    /**
     * The transformation selects the Cipher and the algorithm only names the key. With
     * "AES/ECB/PKCS5Padding", output is padded up to the next 16-byte multiple: 30 input bytes
     * give 32, and 32 give 48.
     */
    private static byte[] doEncrypt(byte[] bytes, byte[] keyBytes , String transformation, String algorithm)
    {
        byte[]  data = null;
        
        try
        {   
            final Cipher encrypter = Cipher.getInstance(transformation);
            final SecretKeySpec key = makeKeySpec(keyBytes, algorithm);
            encrypter.init(Cipher.ENCRYPT_MODE, key);
            data = encrypter.doFinal(bytes);
        }
        catch (Exception e)
        {
            log.error("[ECipher]encryptAndEncode: Error al encriptar ", e);
        }
        return data;
    }
    
    /*
     * Descifra los bytes con la clave, el algoritmo y la transformacion indicados.
     * @param bytes          Datos cifrados
     * @param keyBytes       Clave
     * @param algorithm      Algoritmo de la clave
     * @param transformation Transformacion del cifrador
     * @return Datos descifrados, o null si hay errores
     */
    public static byte[] decrypt(byte[] bytes, byte[] keyBytes, String algorithm, String transformation) {
        byte[] data = null;
        try {
            // Unlike the encrypt path, doDecrypt takes the algorithm first, so both arguments pass
            // through in the order received.
            data = doDecrypt(bytes, keyBytes, algorithm, transformation);
        } catch (Exception e) {
            log.error("[ECipher]decryptAndDecode: Error al desencriptar ", e);
        }
        return data;
    }
    
    private static byte[] doDecrypt(byte[] bytes, byte[] keyBytes, String algorithm, String transformation)
    {
        byte[]  data = null;
        
        try
        {   
            final Cipher decrypter = Cipher.getInstance(transformation);
            final SecretKeySpec key = makeKeySpec(keyBytes, algorithm);
            decrypter.init(Cipher.DECRYPT_MODE, key);
            data = decrypter.doFinal(bytes);
        }
        catch (Exception e)
        {
            log.error("[ECipher]decryptAndDecode: Error al desencriptar ", e);
        }
        return data;
    }
    
    /**
     * keyLength is in bits, so 256 yields a 32-byte key. Any Exception is logged and then
     * rethrown, so this method, unlike encrypt and decrypt, reports failure to its caller.
     */
    private static byte[] deriveKey(String password, String algorithmKey, byte[] salt, int iterations, int keyLength) throws NoSuchAlgorithmException, InvalidKeySpecException {
    	try {
    		if (algorithmKey == null)
    			algorithmKey = "PBKDF2WithHmacSHA1";
    		
    		// A salt generated here is not returned, so a key derived with a null salt cannot be
    		// derived again later.
    		if (salt == null)
    			salt = generateSalt();
    		
    		if (iterations <= 0)
    			iterations = 1000;
    		
    		final SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithmKey);
    		final KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
    		final SecretKey tmp = factory.generateSecret(spec);
    		
    		final byte[] key = tmp.getEncoded();
    		return key;
    	} catch (Exception e) {
    		log.error("Error generando clave derivada", e);
    		throw e;
    	}
    }
    
    public static byte[] generateSalt() {
    	byte[] salt = null;
    	try {
			salt = new byte[20];
			// The 20-byte salt is filled from a SHA1PRNG instance.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes(salt);
		} catch (Exception e) {
			log.error("Error generando salt", e);
		}
    	return salt;
    }
    
    public static void main(String[] args) {
    	final String secret = "secure-site.example";
    	final String privateUrl = "http://wwww.secure-site.example";
    	
    	try {
    		final byte[] ciphered;
    		final byte[] salt = generateSalt();
	    	byte[] keydata = deriveKey(secret, "PBKDF2WithHmacSHA1", salt, 2, 256);
	    	
	    	//Encriptar url con la clave derivada del paso anterior
	    	ciphered = encrypt(privateUrl.getBytes(), keydata, "AES", "AES/ECB/PKCS5Padding");
	    	String keyStr = BinaryUtil.encodeBase64Text(keydata);
	    	String urlStr = BinaryUtil.encodeBase64Text(ciphered);
	    	
	    	// The Base64 alphabet has no '#', so splitting on it later recovers exactly the two
	    	// encoded parts.
	    	String passExpiration = urlStr+"#"+keyStr;
	    	
	    	byte[] encryptedKey = encrypt(passExpiration.getBytes(), keydata, "AES", "AES/ECB/PKCS5Padding");
	    	
	    	byte[] decryptedKey = decrypt(encryptedKey, keydata, "AES", "AES/ECB/PKCS5Padding");
	    	
	    	// If decrypt returned null, building the String throws, and the catch below logs it.
	    	String pass = new String(decryptedKey);
	    	
	    	String[] tokens = pass.split("#");
	    	// Guards against a decrypted text that contains no '#'.
	    	if (tokens.length > 1) {
	    		byte[] keyByte = BinaryUtil.decodeBase64(tokens[0]);
	    		byte[] keyUrl = BinaryUtil.decodeBase64(tokens[1]);
	    		
	    		byte[] deciphered = decrypt(keyByte, keyUrl, "AES", "AES/ECB/PKCS5Padding");
	    		String decipheredUrl = new String(deciphered);
	    	}
    	} catch (Exception e) {
    		// Any Exception in the chain is logged and not rethrown, so main ends normally.
    		log.error("Error en el cifrado", e);
    	}
    }
}
