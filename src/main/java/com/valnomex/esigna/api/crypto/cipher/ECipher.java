package com.valnomex.esigna.api.crypto.cipher;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.cipher.XmlEncryptation;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase que se encarga de poder cifrar y descifrar documentos electrónicos.
 * 
 * Recibe el documento, lo cifra siguiendo el estandar de encriptación en
 * formato XML y permite obtener el resultado.
 */
public class ECipher {

	/**
	 * Encriptador xml
	 */
	private XmlEncryptation xmlEncryptation = null;
	/**
	 * Certificado del usuario
	 */
	private X509Certificate certificate = null;

	/**
	 * <p>
	 * Name for the default secure random generation algorithm.
	 * </p>
	 */
	public static final String DEFAULT_SECURE_RANDOM_GENERATION_ALGORITHM = "SHA1PRNG";

	/**
	 * <p>
	 * Name of the password key derived function 2 with HMAC-SHA1.
	 * </p>
	 */
	public static final String PASSWORD_KEY_DERIVED_FUNCTION2_WITH_MAC_SHA1 = "PBKDF2WithHmacSHA1";

	/**
	 * <p>
	 * Name of the password key derived function 2 with HMAC-SHA512.
	 * </p>
	 */
	public static final String PASSWORD_KEY_DERIVED_FUNCTION2_WITH_MAC_SHA512 = "PBKDF2WithHmacSHA512";

	/**
	 * <p>
	 * Default for the number of iterations of the derived key number generation.
	 * </p>
	 */
	public static final int DEFAULT_PBKD_MINIMUN_ITERATIONS = 1000;

	/**
	 * <p>
	 * Name of the default cipher parameters for RSA algorithm.
	 * </p>
	 */
	public static final String DEFAULT_RSA_CIPHER_PARAMETERS = "RSA/ECB/PKCS1Padding";

	/**
	 * Logger
	 */
	private static final LogToolbox logger = LogToolbox.createLogInstance(ECipher.class.getName());

	/**
	 * Constructor
	 */

	public ECipher() {
		super();

		try {
			xmlEncryptation = new XmlEncryptation();
		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]Error al inicializar XmlEncryptation.", e);
			throw new IllegalStateException("[ECipher]Error al inicializar XmlEncryptation.", e);
		}
	}

	/**
	 * 
	 * @param proveedor Proveedor de criptografía que utiliza.
	 */
	public ECipher(String proveedor) {
		super();

		try {
			xmlEncryptation = new XmlEncryptation(proveedor);
		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]Error al inicializar XmlEncryptation.", e);
			throw new IllegalStateException("[ECipher]Error al inicializar XmlEncryptation.", e);
		}
	}

	/**
	 * Establece el certificado y configura la clave pública del encriptador.
	 * 
	 * @param certificate Certificado cuya clave pública se usará.
	 */
	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
		setKeyPublic();
	}

	/**
	 * Este método establece la clave pública en el encriptador xml.
	 */
	private void setKeyPublic() {
		try {
			if (this.certificate != null)
				this.xmlEncryptation.setPublicCert(this.certificate);
			this.xmlEncryptation.setKeyName("AES KEY");
			this.xmlEncryptation.setAlgoName("AES");
			this.xmlEncryptation.setEncKey();
			this.xmlEncryptation.setAlgoNameKey("RSA");
			this.xmlEncryptation.setProviderNameKey("assembla");
			this.xmlEncryptation.setEncIdKey("Key1");
			this.xmlEncryptation.setUriKeyName("#Key1");

		} catch (Exception e) {
			logger.errorWithTrace("[setKeyPublic]Error al establecer clave publica.", e);
			throw new IllegalStateException("[setKeyPublic]Error al establecer clave publica.", e);
		}
	}

	/**
	 * Obtiene datos encriptados.
	 * 
	 * @return Datos cifrados del documento.
	 * @throws ESignFormatterException 
	 */
	public String getEncryptedDataFile() throws ESignFormatterException {
		return this.xmlEncryptation.getCipherData();
	}

	/**
	 * Este método obtiene la clave del documento cifrado.
	 * 
	 * @return Clave cifrada del documento.
	 * @throws ESignFormatterException
	 */
	public String getEncryptedKey() throws ESignFormatterException {
		return this.xmlEncryptation.getCipherKey();
	}

	/**
	 * Este método se encarga de establecer el documento a cifrar y lo cifra.
	 * 
	 * En este caso se utiliza un array de bytes.
	 * 
	 * @param doc
	 *            Nuevo documento
	 * @throws ESignFormatterException
	 */
	public void setDoc(byte[] doc) throws ESignFormatterException {
		this.xmlEncryptation.setDoc(doc);
		this.xmlEncryptation.setEncId("Doc1");

		this.xmlEncryptation.encryptDataObject();
	}

	/**
	 * Este método cifra la clave del documento. El documento se establece vía
	 * el método <i>setDoc()</i>
	 * 
	 * @throws ESignFormatterException
	 */
	public void setKey() throws ESignFormatterException {
		this.xmlEncryptation.encryptKey();
	}

	/**
	 * Este método se encarga de salvar en fichero el documento xml cifrado.
	 * 
	 * @param fichero Nombre del fichero.
	 * @throws ESignFormatterException
	 */
	public void saveToFile(String fichero) throws ESignFormatterException {
		this.xmlEncryptation.saveToFile(fichero);
	}

	/**
	 * Método que descifra el documento establecido.
	 * 
	 * @param proveedor
	 *            Proveedor de criptografía que utiliza.
	 * @return Datos descifrados, o <b>null</b> si se produce un error.
	 */
	public byte[] decrypt(String proveedor) {
		byte[] aux = null;

		try {
			aux = this.xmlEncryptation.getDecryptedData(proveedor);
		} catch (Exception e) {
			aux = null;
		}

		return aux;
	}

	/**
	 * Destroys the instance for the end of the session.
	 */
	public void destroy() {
		xmlEncryptation = null;
		certificate = null;
	}

	/**
	 * Given an array of bytes, it creates a key, it does not unprotect them.
	 * It is used to convert a representation from a key stored into bytes into a
	 * SecretKeySpec.
	 * 
	 * @param aesKey2 Array of bytes to convert
	 * @param algorithm Algorithm used to cipher text
	 * @return SecretKeySpec
	 */
	private static SecretKeySpec createAesKey(byte[] aesKey2, String algorithm) {

		SecretKeySpec key = null;
		byte[] keyBytes = null;

		keyBytes = aesKey2;
		key = new SecretKeySpec(keyBytes, algorithm);

		return key;
	}

	/**
	 * Encrypt the specified byte array using the specified key, key algorithm and
	 * transformation.
	 * 
	 * @param input input byte array
	 * @param key encryption key
	 * @param keyAlgorithm key use algorithm
	 * @param transformation name of the transformation used te cipher text
	 * @return byte[] if there is no exception, <b>null</b> elsewhere.
	 */
	public static byte[] encryptAndEncode(byte[] input, byte[] key, String keyAlgorithm, String transformation) {

		byte[] output = null;

		try {

			output = encryptBytes(input, key, keyAlgorithm, transformation);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]encryptAndEncode: Error al encriptar ", e);
		}

		return output;
	}

	/**
	 * Encrypts the contents of the file specified using the key passed as argument.
	 * 
	 * @param filePath Path of the file that is going to be encrypted
	 * @param key Key for the AES algorithm as a String (Byte[] expected)
	 * @return byte[] if there is no exception, <b>null</b> elsewhere.
	 */
	@SuppressWarnings("resource")
	public static byte[] encryptAndEncode(String filePath, String key) {

		byte[] output = null;
		File file = null;

		// Por defecto
		String algorithm = "AES";

		try {

			file = new File(filePath);

			output = encryptBytes(Conversions.getBytesFromFile(file), key.getBytes(), algorithm, algorithm);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]encryptAndEncode: Error al encriptar ", e);
		}

		return output;
	}

	/**
	 * Encripta la cadena str según la key proporcionada.
	 * 
	 * @param str Cadena a cifrar
	 * @param key Clave AES
	 * @return byte[] cifrado, o <b>null</b> si se produce un error.
	 */
	public static byte[] encryptAndEncodeStr(String str, String key) {

		byte[] output = null;

		// Por defecto
		String algorithm = "AES";

		try {

			output = encryptBytes(str.getBytes(), key.getBytes(), algorithm, algorithm);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]encryptAndEncode: Error al encriptar ", e);
		}

		return output;
	}

	/**
	 * Actual steps that realize the process of encryption.
	 * 
	 * @param input Byte sequence to encrypt
	 * @param key Key represented in a bytes sequence
	 * @param keyAlgorithm Algorithm of the key
	 * @param transformation Transformation of the cipher
	 * @return cipherText Encrypted text
	 */
	private static byte[] encryptBytes(byte[] input, byte[] key, String keyAlgorithm, String transformation) {

		Cipher cipher = null;
		byte[] output = null;

		try {

			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, createAesKey(key, keyAlgorithm));
			output = cipher.doFinal(input);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]encryptAndEncode: Error al encriptar ", e);
		} finally {
			cipher = null;
		}

		return output;
	}

	/**
	 * Using the specified byte array and the specified key, it decrypts the text
	 * using the given algorithm and transformation and returns the decrypted byte
	 * array containing the clear text data.
	 * 
	 * @param input encrypted bytes
	 * @param key encryption key
	 * @param keyAlgorithm key used algorithm
	 * @param transformation alforithm used transformation
	 * @return byte array
	 */
	public static byte[] decryptAndDecode(byte[] input, byte[] key, String keyAlgorithm, String transformation) {

		byte[] output = null;

		try {

			output = decryptBytes(input, key, keyAlgorithm, transformation);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]decryptAndDecode: Error al desencriptar ", e);
		}

		return output;
	}

	/**
	 * Using the specified byte array and the specified key, it decrypts the text
	 * using the AES algorithm and returns the decrypted byte array containing the
	 * clear text data.
	 * 
	 * @param filePath Encrypted file path
	 * @param key encryption key string
	 * @return byte array
	 */
	@SuppressWarnings("resource")
	public static byte[] decryptAndDecode(String filePath, String key) {

		byte[] output = null;
		File file = null;

		// Algoritmo por defecto
		String algorithm = "AES";

		try {

			file = new File(filePath);

			output = decryptBytes(Conversions.getBytesFromFile(file), key.getBytes(), algorithm, algorithm);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]decryptAndDecode: Error al desencriptar ", e);
		}
		return output;

	}

	/**
	 * Using the specified string and the specified key, it decrypts the text
	 * using the AES algorithm and returns the decrypted byte array containing the
	 * clear text data.
	 * 
	 * @param str encrypted text
	 * @param key encryption key string
	 * @return byte array
	 */
	public static byte[] decryptAndDecodeStr(String str, String key) {

		byte[] output = null;

		// Algoritmo por defecto
		String algorithm = "AES";

		try {

			output = decryptBytes(str.getBytes(), key.getBytes(), algorithm, algorithm);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]decryptAndDecode: Error al desencriptar ", e);
		}

		return output;

	}

	/**
	 * Actual steps that realize the process of decryption.
	 * 
	 * @param input Byte sequence to decrypt
	 * @param key Key represented in a bytes sequence
	 * @param keyAlgorithm Algorithm of the key
	 * @param transformation Transformation of the cipher
	 * @return decrypted Decrypted text
	 */
	private static byte[] decryptBytes(byte[] input, byte[] key, String keyAlgorithm, String transformation) {

		byte[] decrypted = null;
		Cipher cipher = null;

		try {

			// Create the cipher with the given algorithm
			cipher = Cipher.getInstance(transformation);

			// Initialize the cipher for decryption with the uncoded key
			cipher.init(Cipher.DECRYPT_MODE, createAesKey(key, keyAlgorithm));

			decrypted = cipher.doFinal(input);

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]decryptAndDecode: Error al desencriptar ", e);
		} finally {
			cipher = null;
		}

		return decrypted;
	}

	/**
	 * Genera una cadena de caracteres elegidos de forma aleatoria del alfabeto.
	 * Si el alfabeto no existe, se usan las letras de la A a la Z en mayúsculas y
	 * minúsculas y los dígitos del 0 al 9.
	 * 
	 * @param N Tamaño de la cadena aleatoria que se generará
	 * @param alphabet alfabeto de caracteres que se incluirán en la cadena
	 * @return cadena aleatoria
	 */
	public static String generateSecureRandomString(int N, char[] alphabet) {

		String output = "";
		StringBuffer secureString = null;
		SecureRandom secureRandom = null;

		try {

			secureRandom = SecureRandom.getInstance(DEFAULT_SECURE_RANDOM_GENERATION_ALGORITHM);

			// alfabeto que se usará para crear la palabra segura
			if (alphabet == null)
				alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();

			secureString = new StringBuffer(N);
			for (int i = 0; i < N; ++i)
				secureString.append(alphabet[secureRandom.nextInt(alphabet.length)]);

			output = secureString.toString();

		} catch (Exception e) {
			logger.errorWithTrace("[ECipher]generateSecureRandomWord: Error al generar la cadena aleatoria segura ", e);
		} finally {
			secureRandom = null;
			secureString = null;
		}

		return output;
	}

	/**
	 * <p>
	 * Generate a key in function of a password.
	 * </p>
	 * 
	 * @param password Plain password represented as a string. This value is
	 * required.
	 * @param algorithm Name of the algorithm used for derived key generation
	 * @param salt Salt used for derived key function.
	 * @param iterations Number of iterations to be done.
	 * @param keyLength Length of the derived key, in bits.
	 * 
	 * @return byte array with the key generated.
	 * @throws Exception if the key cannot be derived.
	 */
	public static byte[] generatePBKD(String password, String algorithm, byte[] salt, int iterations, int keyLength)
			throws Exception {
		return derivePbkdKey(password, algorithm, salt, iterations, keyLength);
	}

	/**
	 * <p>
	 * Generate a key in function of a password.
	 * </p>
	 * 
	 * @param password Plain password represented as a string. This value is
	 * required.
	 * @param salt (Optional) Byte stream that represents the salt added to plain
	 * password before create the key.If it is no defined, then a new one is created
	 * each function call.
	 * @param algorithm (Optional) Name of the algorithm used for derived key
	 * generation. By default used PBKDF2WithHmacSHA1.
	 * @param iterations (Optional) Number of iterations to be done. By default
	 * used 1000 iterations.
	 * @param keyLength Length of the derived key, in bits.
	 * 
	 * @return byte array with the key generated.
	 * @throws Exception if the key cannot be derived.
	 */
	private static byte[] derivePbkdKey(String password, String algorithm, byte[] salt, int iterations, int keyLength)
			throws Exception {

		byte[] key = null;
		SecretKey generatedSecret = null;
		SecretKeyFactory keyFactory = null;
		PBEKeySpec keySpec = null;

		try {

			// Select the algorithm to be used
			if (algorithm == null)
				algorithm = ECipher.PASSWORD_KEY_DERIVED_FUNCTION2_WITH_MAC_SHA1;

			// Generate a salt if the param is not defined
			if (salt == null)
				salt = generateRandomSalt();

			// Use the minimuns iterations if the param does not exist
			if (iterations <= 0)
				iterations = ECipher.DEFAULT_PBKD_MINIMUN_ITERATIONS;

			// Create the factory and derive the key
			keyFactory = SecretKeyFactory.getInstance(algorithm);
			keySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
			generatedSecret = keyFactory.generateSecret(keySpec);

			// Return the key in bytes
			key = generatedSecret.getEncoded();

		} catch (Exception e) {
			logger.errorWithTrace("Error generando clave derivada", e);
			throw e;
		} finally {
			keyFactory = null;
			keySpec = null;
			generatedSecret = null;
		}

		return key;
	}

	/**
	 * Gera bytes random para ser usados como salt.
	 * 
	 * @return byte[] array with the random bytes.
	 */
	public static byte[] generateRandomSalt() {

		byte[] salt = null;
		SecureRandom random = null;

		try {

			// Random salt for next steps, in bytes
			salt = new byte[20];

			random = SecureRandom.getInstance(ECipher.DEFAULT_SECURE_RANDOM_GENERATION_ALGORITHM);
			random.nextBytes(salt);

		} catch (Exception e) {
			logger.errorWithTrace("Error generando salt", e);
		} finally {
			random = null;
		}

		return salt;
	}

	/**
	 * <p>
	 * Encrypt a byte array with the public key from a X509Certificate. The X509CERT
	 * must have a public key that will be extracted and used to encrypt.
	 * </p>
	 * 
	 * @param clearText Clear text array of bytes that will be encrypted. This
	 * value is required.
	 * @param cert Certificate used to encrypt the clear text. This value is
	 * required.
	 * @param encode Flag to specify if the output must be represented in Base64.
	 * 
	 * @return byte[] Encrypted text.
	 * @throws Exception if the encryption fails.
	 */
	public static byte[] cipherRSAWithPublicKey(byte[] clearText, X509Certificate cert, boolean encode)
			throws Exception {
		return cipherRSAWithPublicKey(clearText, cert.getPublicKey(), encode);
	}

	/**
	 * <p>
	 * Encrypt a byte array with a public key using the default RSA cipher
	 * parameters.
	 * </p>
	 * 
	 * @param clearText Clear text array of bytes that will be encrypted. This
	 * value is required.
	 * @param key Public key used to encrypt the clear text. This value is required.
	 * @param encode Flag to specify if the output must be represented in Base64.
	 *
	 * @return byte[] Encrypted text.
	 * @throws Exception if the encryption fails.
	 */
	public static byte[] cipherRSAWithPublicKey(byte[] clearText, PublicKey key, boolean encode) throws Exception {
		return encryptWithPublicKey(clearText, key, ECipher.DEFAULT_RSA_CIPHER_PARAMETERS, encode);
	}

	/**
	 * <p>
	 * Encrypt a byte array with a public key using the given cipher parameters.
	 * </p>
	 * 
	 * @param clearText Clear text array of bytes that will be encrypted using the
	 * option parameter transformation.
	 * @param key Public key used to encrypt the clear text.
	 * @param cipherParam Definition of the cipher for the RSA algorithm that will
	 * be used to cipher the clear text.
	 * @param encode Flag to specify if the output must be represented in Base64.
	 * @return byte[] Encrypted text.
	 * @throws Exception if the encryption fails.
	 */
	public static byte[] cipherRSAWithPublicKey(byte[] clearText, PublicKey key, String cipherParam, boolean encode)
			throws Exception {
		return encryptWithPublicKey(clearText, key, cipherParam, encode);
	}

	/**
	 * Encrypt a byte array with a public key.
	 * 
	 * @param clearText Clear text.
	 * @param key Key used to encrypt the clear text.
	 * @param cipherParam Definition of the cipher for the RSA algorithm that will
	 * be used to cipher the clear text.
	 * @param encode Flag to specify if the output must be represented in Base64.
	 * @return byte[] Encrypted text.
	 * @throws Exception if the encryption fails.
	 */
	private static byte[] encryptWithPublicKey(byte[] clearText, PublicKey key, String cipherParam, boolean encode)
			throws Exception {

		Cipher cipher = null;
		byte[] encrypted = null;

		try {

			// Register the BouncyCastle provider
			CryptoUtils.registerBCProvider();

			// Initialize the cipher for encryption
			cipher = Cipher.getInstance(cipherParam, "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// Encrypt the text
			encrypted = cipher.doFinal(clearText);

			// Si se requiere codificado en Base64
			if (encode)
				encrypted = com.valnomex.esigna.util.Base64.encode(encrypted);

		} catch (Exception e) {
			logger.errorWithTrace("Error durante el cifrado mediante clave publica", e);
			throw e;
		} finally {
			cipher = null;
		}

		return encrypted;
	}

	/**
	 * Decrypt a byte array with a private key using the default RSA cipher
	 * parameters.
	 * 
	 * @param cipherText Encrypted text.
	 * @param key Key used to decrypt the cipher text.
	 * @param decode Flag to specify if the cipher text is encoded in Base64.
	 * @return byte[] Decrypted text.
	 * @throws Exception if the decryption fails.
	 */
	public static byte[] decipherRSAWithPrivateKey(byte[] cipherText, PrivateKey key, boolean decode) throws Exception {
		return decryptWithPrivateKey(cipherText, key, ECipher.DEFAULT_RSA_CIPHER_PARAMETERS, decode);
	}

	/**
	 * Decrypt a byte array with a private key using the given cipher parameters.
	 * 
	 * @param cipherText Encrypted text. This value is required.
	 * @param key Key used to decrypt the cipher text. This value is required.
	 * @param cipherParam Definition of the cipher for the RSA algorithm that will
	 * be used to decipher the text. This value is required.
	 * @param decode Flag to specify if the cipher text is encoded in Base64.
	 * @return byte[] Decrypted text.
	 * @throws Exception if the decryption fails.
	 */
	public static byte[] decipherRSAWithPrivateKey(byte[] cipherText, PrivateKey key, String cipherParam, boolean decode)
			throws Exception {
		return decryptWithPrivateKey(cipherText, key, cipherParam, decode);
	}

	/**
	 * Decrypt a byte array with a private key.
	 * 
	 * @param cipherText Encrypted text. This value is required.
	 * @param key Key used to decrypt the cipher text. This value is required.
	 * @param cipherParam Definition of the cipher for the RSA algorithm that will
	 * be used to decipher the text. This value is required.
	 * @param decode Flag to specify if the cipher text is encoded in Base64.
	 * @return byte[] Decrypted text.
	 * @throws Exception if the decryption fails.
	 */
	private static byte[] decryptWithPrivateKey(byte[] cipherText, PrivateKey key, String cipherParam, boolean decode)
			throws Exception {

		Cipher cipher = null;

		try {

			// Register the BouncyCastle provider
			CryptoUtils.registerBCProvider();

			// Decode if it is needed
			if (decode)
				cipherText = com.valnomex.esigna.util.Base64.decode(cipherText);

			// Initialize the cipher for decryption
			cipher = Cipher.getInstance(cipherParam, "BC");
			cipher.init(Cipher.DECRYPT_MODE, key);

			return cipher.doFinal(cipherText);

		} catch (Exception e) {
			logger.errorWithTrace("Error al descrifrar mediante clave privada", e);
			throw e;
		} finally {
			cipher = null;
		}
	}

	/**
	 * Test the work done
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		String salt64 = null;
		String text64 = null;
		String domain = "sample-host.example";
		String base = "http://wwww.sample-host.example";

		try {

			// Derive the key for the name of the domain
			byte[] derivedKey = generatePBKD(domain, PASSWORD_KEY_DERIVED_FUNCTION2_WITH_MAC_SHA1,
					generateRandomSalt(), 2, 256);

			// Cipher the base url using the derived key
			byte[] baseCipher = ECipher.encryptAndEncode(base.getBytes(), derivedKey, "AES",
					"AES/ECB/PKCS5Padding");

			// Codify the key in base 64
			salt64 = Conversions.bytesToBase64(derivedKey);
			text64 = Conversions.bytesToBase64(baseCipher);

			// Cipher the ciphered url together with the encoded key
			byte[] resultCipher = ECipher.encryptAndEncode((text64 + "#" + salt64).getBytes(), derivedKey, "AES",
					"AES/ECB/PKCS5Padding");

			// Decipher
			byte[] clearCipher = ECipher.decryptAndDecode(resultCipher, derivedKey, "AES", "AES/ECB/PKCS5Padding");

			String result = new String(clearCipher);

			String[] tokens = result.split("#");

			if (tokens.length > 1) {

				byte[] baseSalt = Conversions.base64ToBytes(tokens[0]);
				byte[] decodeUrl = ECipher.decryptAndDecode(baseSalt, Conversions.base64ToBytes(tokens[1]), "AES",
						"AES/ECB/PKCS5Padding");

				String recoverUrl = new String(decodeUrl);
			}

		} catch (Exception e) {
			logger.errorWithTrace("Error en el cifrado", e);
		}
	}
}
