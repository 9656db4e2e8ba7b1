/*
 * Encrypts content and session keys into XML Encryption style element documents, and decrypts such
 * XML back into plaintext. To encrypt, the caller sets algorithm names, ids, key names and keys,
 * then calls encryptDataObject and encryptKey; each builds an EncryptedData or EncryptedKey
 * document from its method, key info and cipher value parts, and appends it to the shared
 * ESignaCipher container, which getCipher and saveToFile serialize. To decrypt, the XML is parsed
 * with SAX through a CipherHandler. The session key in the EncryptedKey is decrypted with a
 * private key loaded from a PKCS#12 file or stream, a JKS, a PKCS#11 token or a provider
 * certificate store. That key then decrypts every EncryptedData entry, and the plaintexts are
 * joined in order. All state lives in instance fields that the setters fill and the operations
 * read, including a cached session key, so the order of calls matters.
 */
package com.valnomex.esigna.crypto.cipher;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Most operations read these fields without null checks, so the matching setters must run before
 * encrypting or decrypting.
 */
public class XmlEncryptation
{
	/**
	 * Algoritmo usado
	 */
	private String algoName = null;

	/**
	 * Proveedor Criptlografico usado
	 */
	private String providerName = null;

	/**
	 * Algoritmo usado (Llave)
	 */
	private String algoNameKey = null;

	/**
	 * Proveedor Criptlografico usado (Llave)
	 */
	private String providerNameKey = null;

	/**
	 * Referencia a la llave encriptada Simetrica en KeyInfo
	 */
	private String uriKeyName = null;

	/**
	 * Referencia a la llave Privada
	 */
	private String keyName = null;

	/**
	 * Referencia a la llave Simetrica en KeyName que esta en el KeyInfo
	 * relacionado con el archivo
	 */
	private String keyNameKeyValue = null;

	/**
	 * Identificador del archivo
	 */
	private String encIdValue = null;

	/**
	 * Identificador de la llave
	 */
	private String encIdKey = null;

	/**
	 * Contenedor del documento
	 */
	private DocumentBuilder documentBuilder = null;

	/**
	 * Archivo plano
	 */
	private Document clearDoc = null;
	/**
	 * Raw plaintext bytes given to setDoc and encrypted by the no-argument encryptDataObject.
	 */
	private byte[] doc = null;

	/**
	 * Llave de Encripcion Simetrica
	 */
	private Key encKey = null;

	/**
	 * Llave de Encripcion Asimetrica
	 */
	private Key encKeyKey = null;

	/**
	 * Llave de Decripcion Simetricao Asimetrica
	 */
	private Key decKey = null;

	/**
	 * Llave de Decripcion Asimetrica
	 */
	private Key decKeyKey = null;

	/**
	 * Componente Cifrador Xml
	 */
	private ESignaCipher signaCipher = null;

	/**
	 * The name of the pkcs12 keystore to get the private key from.
	 */
	private String p12File = null;

	/**
	 * The stream of the pkcs12 keystore to get the private key from.
	 */
	private InputStream p12Stream = null;

	/**
	 * The password to access the pkcs12 keystore
	 */
	private String p12Password = null;

	/**
	 * PIN P11 Access
	 */
	private String pinP11 = null;

	/**
	 * The name of the Java Key Store (JKS) from where to get the private key
	 */
	private String jksFile = null;

	/**
	 * The password to access the Java Key Store file
	 */
	private String jksPassword = null;

	/**
	 * One logger shared by every instance of the class.
	 */
	private final static LogToolbox log = LogToolbox.createLogInstance(XmlEncryptation.class.getName());

	/**
	 * The stream of the Java Key Store (JKS) from where to get the private key
	 */
	private InputStream jksStream = null;

	/**
	 * Session key cached by reCipherKey on its first call; later calls reuse it and skip parsing
	 * their input, and nothing here resets it.
	 */
	private byte[] sessionKey = null;

	/**
	 * Constructor
	 */
	public XmlEncryptation()
	{
		// Registers the BC provider, builds a namespace-aware DocumentBuilder that does not
		// resolve external entities, and creates the output container from an empty document.
		DocumentBuilderFactory factory;

		try
		{
			CryptoUtils.registerBCProvider();

			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Sin resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilder = factory.newDocumentBuilder();
			signaCipher = new ESignaCipher(newDocument());
		}
		catch (Exception ignore)
		{
			documentBuilder = null;
		}
	}

	/**
	 * Constructor
	 */
	public XmlEncryptation(String data)
	{
		// Only registers the provider. documentBuilder and signaCipher stay null, so setClearDoc
		// and the encrypt and cipher-output methods fail here, while the getDecryptedData paths
		// use neither field.
		CryptoUtils.registerBCProvider();
	}

	/**
	 * Inicializador de XML Encrypt, para el uso de multiples archivos
	 */
	public void initialize()
	{
		// Replaces the container with one built on a new empty document, so later output no longer
		// includes parts added to the old container; call it between output documents.
		signaCipher = new ESignaCipher(newDocument());
	}

	public void setAlgoName(String name)
	{
		algoName = name;
	}

	/**
	 * A file path clears any stream set before, so loadDecKeyFromStore reads the file.
	 */
	public void setP12File(String ks)
	{
		p12File = ks;
		p12Stream = null;
	}

	/**
	 * An empty p12File marks the stream as the source; any non-null p12File also makes the RSA
	 * decrypt paths pick the BC PKCS1 cipher.
	 */
	public void setP12File(InputStream is)
	{
		p12Stream = is;
		p12File = "";
	}

	public void setP12(String p)
	{
		p12Password = p;
	}

	public void setPinP11(String pinP11)
	{
		this.pinP11 = pinP11;
	}

	/**
	 * Setting jksFile to empty makes jksFile non-null, so loadDecKeyFromStore enters its JKS
	 * branch and uses this stream directly.
	 */
	public void setJKSFile(InputStream ks)
	{
		jksStream = ks;
		jksFile = "";
	}

	/**
	 * Does not clear jksStream, and loadDecKeyFromStore reads a non-null jksStream in preference
	 * to this path.
	 */
	public void setJKSFile(String ks)
	{
		jksFile = ks;
	}

	public void setJKS(String p)
	{
		jksPassword = p;
	}

	public void setProviderName(String name)
	{
		providerName = name;
	}

	public void setUriKeyName(String name)
	{
		uriKeyName = name;
	}

	/**
	 * Returns the field; the parameter is not read.
	 */
	public String getUriKeyName(String name)
	{
		return uriKeyName;
	}

	public void setAlgoNameKey(String name)
	{
		algoNameKey = name;
	}

	public void setProviderNameKey(String name)
	{
		providerNameKey = name;
	}

	public String getAlgoName()
	{
		return algoName;
	}

	public String getAlgoNameKey()
	{
		return algoNameKey;
	}

	public String getProviderNameKey()
	{
		return providerNameKey;
	}

	public String getProviderName()
	{
		return providerName;
	}

	public String getKeyName()
	{
		return keyName;
	}

	public void setKeyName(String name)
	{
		keyName = name;
	}

	public String getKeyNameKey()
	{
		return keyNameKeyValue;
	}

	public void setKeyNameKey(String name)
	{
		keyNameKeyValue = name;
	}

	public void setEncId(String id)
	{
		encIdValue = id;
	}

	public String getEncId()
	{
		return encIdValue;
	}

	public void setEncIdKey(String id)
	{
		encIdKey = id;
	}

	public String getEncIdKey()
	{
		return encIdKey;
	}

	/**
	 * Parses the text, turned into bytes with the platform default charset. On any failure,
	 * including a null builder, it logs, sets clearDoc to null and throws
	 * IllegalArgumentException.
	 */
	public void setClearDoc(String input)
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(input.getBytes());

			clearDoc = (documentBuilder.parse(bais));
		}
		catch (Exception e)
		{
			log.errorWithTrace("", e);
			clearDoc = null;
			throw new IllegalArgumentException("Documento XML invalido", e);
		}
	}

	/**
	 * Keeps the caller's array itself, so later changes to it change what encryptDataObject
	 * encrypts.
	 */
	public void setDoc(byte[] input)
	{
		try
		{
			doc = input;
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
		}
	}

	public Document getClearDoc()
	{
		return (clearDoc);
	}

	/**
	 * An algoName of exactly "AES" gets a new 256-bit key; any other name gets a key from
	 * Utils.createKeyFor3DES. A NoSuchProviderException is rethrown as NoSuchAlgorithmException,
	 * and a null algoName throws NullPointerException.
	 */
	public void setEncKey() throws NoSuchAlgorithmException
	{
		try
		{
			if (algoName.equals("AES"))
			{
				// Se genera llave
				SecretKey key = null;
				SecureRandom sr = new SecureRandom();
				byte[] kData = null;

				key = Utils.createKeyForAES(256, sr);
				kData = key.getEncoded();

				// Retries until neither the first nor the last key byte is zero, which rejects
				// about 1 in 128 random keys (1 - (255/256)^2). The AES branch of getDecryptedData
				// retries short keys by adding zero bytes at those ends.
				while (kData[0] == 0 || kData[kData.length - 1] == 0)
				{
					key = Utils.createKeyForAES(256, sr);
					kData = key.getEncoded();
				}

				encKey = key;
			}
			else
			{
				// Se genera llave
				Key sKey = Utils.createKeyFor3DES();
				encKey = sKey;
			}
		}
		catch (NoSuchProviderException e)
		{
			throw new NoSuchAlgorithmException("", e);
		}
	}

	/**
	 * Always makes a 256-bit AES key, without setEncKey's retry on edge zero bytes.
	 */
	public void setEncKeyAES() throws NoSuchAlgorithmException
	{
		SecretKey key = null;
		SecureRandom sr = new SecureRandom();

		try
		{
			key = Utils.createKeyForAES(256, sr);
			encKey = key;
		}
		catch (NoSuchProviderException e)
		{
			throw new NoSuchAlgorithmException("", e);
		}
	}

	public Key getEncKey()
	{
		return (encKey);
	}

	public void setDecKeyKey(Key key)
	{
		decKeyKey = key;
	}

	public Key getDecKeyKey()
	{
		return (decKeyKey);
	}

	public void setEncKey(Key key)
	{
		encKey = key;
	}

	public void setEncKeyKey(Key key)
	{
		encKeyKey = key;
	}

	/**
	 * The certificate's public key becomes the key-encryption key. Its DER encoding in Base64
	 * becomes the KeyName written by addEncryptedKey, which the certificate-store branch of
	 * loadDecKeyFromStore compares against its certificates.
	 */
	public void setPublicCert(X509Certificate cert) throws Exception
	{
		X509Certificate x509Certificate = cert;

		setEncKeyKey(x509Certificate.getPublicKey());

		String keyNameKey = null;
		keyNameKey = getBase64Encoded(x509Certificate.getEncoded());

		setKeyNameKey(keyNameKey);
	}

	public Key getEncKeyKey()
	{
		return (encKeyKey);
	}

	public void setDecKey(Key key)
	{
		decKey = key;
	}

	public Key getDecKey()
	{
		return (decKey);
	}

	/**
	 * Encrypts the doc field with encKey and appends one EncryptedData to the container. It uses
	 * id encIdValue, type "DOCUMENT", the method from algoName, and key info naming keyName with a
	 * retrieval reference to uriKeyName.
	 */
	public void encryptDataObject() throws ESignFormatterException
	{
		EncryptedData encryptedDataObj = null;
		String encData = "";
		Document encDataDoc = null;
		Document keyInfoDoc = null;
		Document cipherDataDoc = null;
		byte[] plainDataByte = null;

		encryptedDataObj = getEncryptedDataDoc(encIdValue, "DOCUMENT");
		encDataDoc = getEncryptionMethodDoc(algoName);
		keyInfoDoc = getKeyInfoDoc(keyName, uriKeyName);

		plainDataByte = doc;

		// The check is case-sensitive: only "AES" uses ECB AES, and every other name goes through
		// the CBC path with algoName as the cipher.
		if (algoName.equals("AES"))
		{
			encData = getEncryptedDataSymAES(plainDataByte);
		}
		else
		{
			encData = getEncryptedDataSym(plainDataByte);
		}

		cipherDataDoc = getCipherDataDoc(encData);

		// Agrego componentes en el objeto Encriptado generado.
		encryptedDataObj.addChild(encDataDoc);
		// The children are added as method, key info, then cipher data; keep this order if the
		// parts are rearranged.
		encryptedDataObj.addChild(keyInfoDoc);
		encryptedDataObj.addChild(cipherDataDoc);

		// Se agregan componentes al cifrador
		signaCipher.addChild(encryptedDataObj.getEncData());
	}

	/**
	 * Same as the no-argument form, but encrypts the argument, which hides the doc field and
	 * leaves it unchanged.
	 */
	public void encryptDataObject(byte[] doc) throws ESignFormatterException
	{
		EncryptedData encryptedDataObj = null;
		String encData = "";
		Document encDataDoc = null;
		Document keyInfoDoc = null;
		Document cipherDataDoc = null;
		byte[] plainDataByte = null;

		encryptedDataObj = getEncryptedDataDoc(encIdValue, "DOCUMENT");
		encDataDoc = getEncryptionMethodDoc(algoName);
		keyInfoDoc = getKeyInfoDoc(keyName, uriKeyName);

		plainDataByte = doc;

		if (algoName.equals("AES"))
		{
			encData = getEncryptedDataSymAES(plainDataByte);
		}
		else
		{
			encData = getEncryptedDataSym(plainDataByte);
		}

		cipherDataDoc = getCipherDataDoc(encData);

		// Agrego componentes en el objeto Encriptado generado.
		encryptedDataObj.addChild(encDataDoc);
		encryptedDataObj.addChild(keyInfoDoc);
		encryptedDataObj.addChild(cipherDataDoc);

		// Se agregan componentes al cifrador
		signaCipher.addChild(encryptedDataObj.getEncData());
	}

	/**
	 * Wraps the raw encoded bytes of encKey, so a session key must be set first, along with
	 * encKeyKey and algoNameKey.
	 */
	public void encryptKey() throws ESignFormatterException
	{
		addEncryptedKey(encKey.getEncoded());
	}

	/**
	 * Builds an EncryptedKey with id encIdKey and type "KEY", the method from algoNameKey and key
	 * info holding only keyNameKeyValue, and appends it to the container after any parts already
	 * added.
	 */
	private void addEncryptedKey(byte[] keyData) throws ESignFormatterException
	{
		EncryptedKey encryptedKeyObj = null;
		String encKey = "";
		Document encKeyDoc = null;
		Document keyInfoKeyDoc = null;
		Document cipherKeyDataDoc = null;

		encryptedKeyObj = getEncryptedKeyDoc(encIdKey, "KEY");
		encKeyDoc = getEncryptionMethodDoc(algoNameKey);
		keyInfoKeyDoc = getKeyInfoDoc(keyNameKeyValue);

		// This local hides the encKey field and holds the Base64 ciphertext of keyData.
		encKey = getEncryptedDataAsym(keyData);

		cipherKeyDataDoc = getCipherDataDoc(encKey);

		// Agrego componentes en el objeto Encriptado generado.
		encryptedKeyObj.addChild(encKeyDoc);
		encryptedKeyObj.addChild(keyInfoKeyDoc);
		encryptedKeyObj.addChild(cipherKeyDataDoc);

		signaCipher.addChild(encryptedKeyObj.getEncData());
	}

	/**
	 * Serializes the whole container. getString returns null after logging a transform failure, so
	 * this can return null without throwing.
	 */
	public String getCipher() throws ESignFormatterException
	{
		try
		{
			String encryptedData = getString(signaCipher.getEncData());
			return (encryptedData);
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Returns the transformer's output bytes directly, with no conversion through a String.
	 */
	public byte[] getCipherAsByteArray() throws ESignFormatterException
	{
		try
		{
			byte[] encryptedData = getByteArray(signaCipher.getEncData());
			return (encryptedData);
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Serializes only the key node the container returns, not the whole document.
	 */
	public String getCipherKey() throws ESignFormatterException
	{
		try
		{
			String encryptedData = getStringNode(signaCipher.getEncDataKey());
			return (encryptedData);
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Serializes only the data node the container returns.
	 */
	public String getCipherData() throws ESignFormatterException
	{
		try
		{
			String encryptedData = getStringNode(signaCipher.getEncDataFile());
			return (encryptedData);
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Writes getCipher's text in the platform default charset, replacing any existing file. The
	 * stream is closed in finally, and a failure to close is only logged.
	 */
	public void saveToFile(String name) throws ESignFormatterException
	{
		FileOutputStream fos = null;

		try
		{
			String data = getCipher();
			byte[] datai = data.getBytes();
			fos = new FileOutputStream(name);
			fos.write(datai);
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
		finally
		{
			if (fos != null)
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					log.errorWithTrace("[saveToFile] Error cerrando manejador", e);
				}
		}
	}

	/**
	 * Parses two serialized parts and adds both, first then second, to the current container. It
	 * returns the serialized whole, or null after logging if any step fails.
	 */
	public byte[] reconstruct(byte[] doc1, byte[] doc2)
	{
		return reconstructDocument(doc1, doc2);
	}

	private byte[] reconstructDocument(byte[] cipherData1, byte[] cipherData2)
	{
		ByteArrayInputStream bais = null;
		xmlXPathManager xPathdoc = null;
		byte[] cipherData = null;

		try
		{
			bais = new ByteArrayInputStream(cipherData1);
			xPathdoc = new xmlXPathManager(bais);
			bais.close();
			signaCipher.addChild(xPathdoc.getDocument());
			bais = new ByteArrayInputStream(cipherData2);
			xPathdoc = new xmlXPathManager(bais);
			bais.close();
			signaCipher.addChild(xPathdoc.getDocument());
			cipherData = getString(signaCipher.getEncData()).getBytes();
		}
		catch (Exception ex)
		{
			log.errorWithTrace("[reconstruct] Error reconstruyendo documento", ex);
			return (null);
		}

		return (cipherData);
	}

	/**
	 * "RSA" or "RSAP12" selects RSA/ECB/PKCS1Padding, from providerNameKey or from BC when that
	 * name is empty. Any other name uses algoNameKey in CBC mode without padding from the default
	 * provider. For example, a 32-byte session key under a 2048-bit RSA key gives 256 ciphertext
	 * bytes, then Base64. Every failure, including a null name, comes out as
	 * ESignFormatterException.
	 */
	public String getEncryptedDataAsym(byte[] data) throws ESignFormatterException
	{
		String encryptedData = "";
		Cipher out = null;

		try
		{

			// Check if Asymmetric algo is RSA (PKCS#1 style)
			if (algoNameKey.equals("RSA") || algoNameKey.equals("RSAP12"))
			{
				if (!providerNameKey.equals(""))
				{
					out = Cipher.getInstance("RSA/ECB/PKCS1Padding", providerNameKey);
				}
				else
				{
					out = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
				}
			}
			else
			{
				out = Cipher.getInstance(algoNameKey + "/CBC/NoPadding");
			}

			out.init(Cipher.ENCRYPT_MODE, encKeyKey);
			encryptedData = getBase64Encoded(out.doFinal(data));
		}
		catch (Exception ex)
		{
			log.debug("Problem in getEncryptedData()");
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}

		return (encryptedData);
	}

	/**
	 * Pads the data with the byte 0x9d up to the next multiple of 8, then encrypts with algoName
	 * in CBC mode with PKCS7 padding under BC, and returns the IV followed by the ciphertext, in
	 * Base64.
	 */
	public String getEncryptedDataSym(byte[] data) throws ESignFormatterException
	{
		String encryptedData = "";
		Cipher out = null;
		byte[] newData = null;
		int temp = 0;
		int tempData = 0;
		boolean is16Multiple = false;
		int current = 0;

		try
		{

			// The trailing-byte loops in getDecryptedData strip this byte from non-AES plaintext.
			byte padByte = (byte) 0x9d;
			int mod16 = (data.length % 8);

			// Modulo de los datos al OctetBlock
			is16Multiple = (data.length + mod16) % 8 != 0;

			if (is16Multiple)
				newData = new byte[data.length + (8 - mod16)];
			else
				newData = new byte[data.length + mod16];

			tempData = newData.length;

			System.arraycopy(data, 0, newData, 0, data.length);

			temp = data.length;
			current = temp;
			while (current < tempData)
			{
				newData[current] = padByte;
				current++;
			}

			// Init without parameters lets the provider pick a random IV, read back by getIV for
			// the output prefix.
			out = Cipher.getInstance(algoName + "/CBC/PKCS7Padding", "BC");
			out.init(Cipher.ENCRYPT_MODE, encKey);

			byte[] iv = out.getIV();

			byte[] encData = out.doFinal(newData);

			// For 16 padded bytes and an 8-byte block, PKCS7 adds a whole block: 24 ciphertext
			// bytes plus the 8-byte IV gives 32 bytes.
			byte[] dataProv = new byte[iv.length + encData.length];

			temp = iv.length;
			for (int i = 0; i < temp; i++)
			{
				dataProv[i] = iv[i];
			}

			tempData = dataProv.length;
			current = temp;
			while (current < tempData)
			{
				// The offset of 8 assumes an 8-byte IV, as a 64-bit block cipher such as DESede
				// gives; decryptCbcWithIv splits the input at the same offset.
				dataProv[current] = encData[current - 8];
				current++;
			}

			encryptedData = getBase64Encoded(dataProv);
		}
		catch (Exception ex)
		{
			log.debug("Problem in getEncryptedData()");
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}

		return (encryptedData);
	}

	/**
	 * Encrypts with AES/ECB/PKCS7Padding from BC, so no IV is stored. Output is the padded length,
	 * for example 20 bytes in gives 32 bytes out.
	 */
	public String getEncryptedDataSymAES(byte[] data) throws ESignFormatterException
	{
		String encryptedData = "";
		Cipher out = null;

		try
		{
			out = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
			out.init(Cipher.ENCRYPT_MODE, encKey);

			byte[] output = new byte[out.getOutputSize(data.length)];
			// update returns how many bytes it wrote, and that count is the offset where doFinal
			// writes the rest.
			out.doFinal(output, out.update(data, 0, data.length, output, 0));
			encryptedData = getBase64Encoded(output);
		}
		catch (Exception ex)
		{
			log.debug("Problem in getEncryptedData()");
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}

		return (encryptedData);
	}

	/* Regraba la llave de sesion */
	public void reCipherKey(byte[] rootElement)
	{
		String keyName = null;
		String algorithm = null;
		byte[] cipherValue = null;

		try
		{
			if (sessionKey == null)
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Sin resolver entidades externas
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = factory.newSAXParser();
				CipherHandler handler = new CipherHandler();
				XMLReader xmlReader = saxParser.getXMLReader();

				xmlReader.setContentHandler(handler);

				xmlReader.parse(new InputSource(new ByteArrayInputStream(rootElement)));

				CipherEncryptedKey cEK = handler.getEncryptedKeyObject();

				keyName = cEK.getKeyName();
				cipherValue = cEK.getCipherValue();

				// Forcing RSA here also sets the EncryptionMethod and the cipher choice that
				// addEncryptedKey uses for the new EncryptedKey.
				algorithm = "RSA";
				algoNameKey = algorithm;

				loadDecKeyFromStore(keyName);

				sessionKey = decryptWithCipher(cipherValue, decKey, algorithm);
			}

			// Runs on every call, so repeated calls append one more EncryptedKey each time.
			addEncryptedKey(sessionKey);
		}
		catch (SAXException e)
		{
			log.errorWithTrace("", e);
			throw new IllegalStateException("Error recifrando llave de sesion", e);
		}
		catch (ESignFormatterException e)
		{
			log.errorWithTrace("", e);
			throw new IllegalStateException("Error recifrando llave de sesion", e);
		}
		catch (ParserConfigurationException e)
		{
			log.errorWithTrace("", e);
			throw new IllegalStateException("Error recifrando llave de sesion", e);
		}
		catch (IOException e)
		{
			log.errorWithTrace("", e);
			throw new IllegalStateException("Error recifrando llave de sesion", e);
		}
	}

	/**
	 * Parses the XML, decrypts the one session key, then decrypts every EncryptedData entry in
	 * handler order and appends each plaintext to one output. Any failure is logged and rethrown
	 * as ESignFormatterException.
	 */
	public byte[] getDecryptedData(byte[] rootElement) throws ESignFormatterException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		SAXParserFactory factory = null;
		SAXParser saxParser = null;
		CipherHandler handler = null;
		XMLReader xmlReader = null;

		String keyName = null;
		String algorithm = null;
		String encDataAlgorithm = null;
		String keyNameEnc = null;
		byte[] cipherValue = null;
		byte[] cipherValueEnc = null;

		try
		{
			factory = SAXParserFactory.newInstance();
			// Sin resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			handler = new CipherHandler();
			xmlReader = saxParser.getXMLReader();

			xmlReader.setContentHandler(handler);

			xmlReader.parse(new InputSource(new ByteArrayInputStream(rootElement)));

			CipherEncryptedKey cEK = handler.getEncryptedKeyObject();

			encDataAlgorithm = cEK.getEncryptionMethod();

			// An empty EncryptionMethod is treated as RSA, and so is any method other than the two
			// checked below.
			if (encDataAlgorithm.equals(""))
			{
				encDataAlgorithm = "RSA";
			}

			keyName = cEK.getKeyName();
			cipherValue = cEK.getCipherValue();

			/*
			 * Set the Algorithm to be used for the Key Decryption - AES , TDES
			 * or RSA.
			 */
			if (encDataAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
			{
				algorithm = "DESede";
				setDecKeyTripleDes(null, algorithm);
			}
			else if (encDataAlgorithm.equals(AlgoNames.getAlgoNSValue(1)))
			{
				algorithm = "AES";
				setDecKeyAes(null);
			}
			else
			{
				// For RSA the private key comes from loadDecKeyFromStore, matched by the KeyName
				// only in its certificate-store branch.
				algorithm = "RSA";
				loadDecKeyFromStore(keyName);
			}

			/* decrypt the session key */
			byte[] decKeyByte = decryptWithCipher(cipherValue, decKey, algorithm);

			for (int k = 0; k < handler.getEncryptedDataLength(); k++)
			{
				CipherEncryptedData cED = handler.getEncryptedDataObject(k);

				encDataAlgorithm = cED.getEncryptionMethod();

				if (encDataAlgorithm.equals(""))
				{
					encDataAlgorithm = "RSA";
				}

				keyNameEnc = cED.getKeyName();
				cipherValueEnc = cED.getCipherValue();

				// Per entry, the triple-DES and AES-128 CBC method URIs build a key from the
				// decrypted session bytes; anything else loads a private key again.
				if (encDataAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
				{
					algorithm = "DESede";
					setDecKeyTripleDes(decKeyByte, algorithm);
				}
				else if (encDataAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#aes128-cbc"))
				{
					algorithm = "AES";
					setDecKeyAes(decKeyByte);
				}
				else
				{
					algorithm = "RSA";
					loadDecKeyFromStore(keyNameEnc);
				}

				byte[] recoveredKey = null;

				if (algorithm.equals("AES"))
				{
					boolean impossible = false;
					byte[] recovered = null;
					int array = decKeyByte.length;
					// Numero de intentos para completar una llave de sesion corta
					int count = 33 - array;

					if (array > 33)
					{
						count = 0;
					}

					// A success sets count to -1 and ends the loop. After the first
					// InvalidKeyException, impossible stays true, so a later BadPaddingException
					// is swallowed and the next variant is tried; a BadPaddingException before
					// that is thrown.
					while (count >= 0)
					{
						try
						{
							recovered = decryptAesBlock(cipherValueEnc, decKey, algorithm);
							impossible = false;
							count = -1;
						}
						catch (java.security.InvalidKeyException ive)
						{
							impossible = true;
						}
						catch (javax.crypto.BadPaddingException bpe)
						{
							if (!impossible)
							{
								throw new ESignFormatterException("Error indeterminado de clave", bpe);
							}
						}

						if (impossible)
						{

							if (log.isDebugEnabled())
							{
								log.debug("RECOVER-" + count);
							}

							byte[] temp = new byte[32];

							int index = count;
							// Aqui se pueden hacer todas las variantes para 31,
							// 30, 29 y 28 byte
							// Ahorita solo la de 31 y 30.

							// Alinea con el bloque.
							if (array == 31)
							{
								if (index == 2)
								{
									System.arraycopy(decKeyByte, 0, temp, 0, 31);
									temp[31] = 0x00;
								}
								else if (index == 1)
								{
									temp[0] = 0x00;
									System.arraycopy(decKeyByte, 0, temp, 1, 31);

								}
								count -= 1;
								setDecKeyAes(temp);

							}
							else if (array == 30)
							{
								if (index == 3)
								{
									temp[0] = 0x00;
									temp[1] = 0x00;
									System.arraycopy(decKeyByte, 0, temp, 2, 30);

								}
								else if (index == 2)
								{
									System.arraycopy(decKeyByte, 0, temp, 0, 30);
									temp[30] = 0x00;
									temp[31] = 0x00;
								}
								else if (index == 1)
								{
									temp[0] = 0x00;
									System.arraycopy(decKeyByte, 0, temp, 1, 30);
									temp[31] = 0x00;
								}
								count -= 1;
								setDecKeyAes(temp);
							}
							else
							{
								count = -1;
							}
						}
					}
					recoveredKey = recovered;
				}
				else
				{
					recoveredKey = decryptCbcWithIv(cipherValueEnc, decKey, algorithm);
				}

				// Scans back from the end. For non-AES it skips 0x9d bytes and writes the prefix
				// up to the last other byte, so [41 42 9d 9d] writes 2 bytes; AES output is
				// written whole. An all-0x9d or empty result writes nothing.
				int i = recoveredKey.length - 1;
				boolean rAppPadding = false;

				while (i >= 0 && (rAppPadding == false))
				{
					if (recoveredKey[i] == (byte) 0x9d && !algorithm.equals("AES"))
						i--;
					else
					{
						baos.write(recoveredKey, 0, i + 1);
						rAppPadding = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			log.error("[getDecryptedData] Error descifrando.", ex);
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}

		return (baos.toByteArray());
	}

	/**
	 * Same flow as the byte-array form, but XMLReader.parse(String) reads the argument as a system
	 * identifier, not as XML text. There is no AES key-length retry, and errors are not logged
	 * before rethrowing.
	 */
	public byte[] getDecryptedData(String rootElement) throws ESignFormatterException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SAXParserFactory factory = null;
		SAXParser saxParser = null;
		CipherHandler handler = null;
		XMLReader xmlReader = null;

		String keyName = null;
		String algorithm = null;
		String encDataAlgorithm = null;
		String keyNameEnc = null;
		byte[] cipherValue = null;
		byte[] cipherValueEnc = null;

		try
		{
			factory = SAXParserFactory.newInstance();
			// Sin resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			handler = new CipherHandler();
			xmlReader = saxParser.getXMLReader();

			xmlReader.setContentHandler(handler);

			xmlReader.parse(rootElement);

			CipherEncryptedKey cEK = handler.getEncryptedKeyObject();

			encDataAlgorithm = cEK.getEncryptionMethod();

			if (encDataAlgorithm.equals(""))
			{
				encDataAlgorithm = "RSA";
			}

			keyName = cEK.getKeyName();
			cipherValue = cEK.getCipherValue();

			if (encDataAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
			{
				algorithm = "DESede";
				setDecKeyTripleDes(null, algorithm);
			}
			else if (encDataAlgorithm.equals(AlgoNames.getAlgoNSValue(1)))
			{
				algorithm = "AES";
				setDecKeyAes(null);
			}
			else
			{
				algorithm = "RSA";
				loadDecKeyFromStore(keyName);
			}

			/* decrypt the session key */
			byte[] decKeyByte = decryptWithCipher(cipherValue, decKey, algorithm);

			for (int k = 0; k < handler.getEncryptedDataLength(); k++)
			{
				CipherEncryptedData cED = handler.getEncryptedDataObject(k);

				encDataAlgorithm = cED.getEncryptionMethod();

				if (encDataAlgorithm.equals(""))
				{
					encDataAlgorithm = "RSA";
				}

				keyNameEnc = cED.getKeyName();
				cipherValueEnc = cED.getCipherValue();

				byte[] r = null;

				if (encDataAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
				{
					algorithm = "DESede";
					setDecKeyTripleDes(decKeyByte, algorithm);
				}
				else if (encDataAlgorithm.equals("http://www.w3.org/2001/04/xmlenc#aes128-cbc"))
				{
					algorithm = "AES";
					setDecKeyAes(decKeyByte);
				}
				else
				{
					algorithm = "RSA";
					loadDecKeyFromStore(keyNameEnc);
				}

				int i = 0;
				boolean rAppPadding = false;

				if (algorithm.equals("AES"))
				{
					r = decryptAesBlock(cipherValueEnc, decKey, algorithm);
				}
				else
				{
					r = decryptCbcWithIv(cipherValueEnc, decKey, algorithm);
				}
				i = r.length - 1;

				while (i >= 0 && (rAppPadding == false))
				{
					if (r[i] == (byte) 0x9d && !algorithm.equals("AES"))
						i--;
					else
					{
						baos.write(r, 0, i + 1);
						rAppPadding = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
		return (baos.toByteArray());
	}

	/**
	 * RSA picks RSA/ECB/PKCS1Padding: from BC when a PKCS#12 or JKS source is set, from the
	 * default provider lookup when only a PKCS#11 PIN is set, and otherwise from a named provider.
	 * Other names use the algoName field, not algo, in CBC with PKCS7 padding.
	 */
	private byte[] decryptWithCipher(byte[] cipherValue, Key key, String algo) throws ESignFormatterException
	{
		Cipher out = null;
		byte[] r = null;
		boolean notDecrypted = false;

		try
		{
			if (algo.equals("RSA"))
			{
				if (p12File != null)
				{
					out = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
				}
				else
				{
					if (jksFile != null)
					{
						out = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
					}
					else
					{
						if (pinP11 != null)
						{
							out = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						}
						else
						{
							out = Cipher.getInstance("RSA/ECB/PKCS1Padding", "assembla");
						}
					}
				}
			}
			else
			{
				out = Cipher.getInstance(algoName + "/CBC/PKCS7Padding", "BC");
			}

			try
			{
				out.init(Cipher.DECRYPT_MODE, key);
				r = out.doFinal(cipherValue);
			}
			catch (javax.crypto.BadPaddingException bpe)
			{
				log.debug("tryrsaonly");
				notDecrypted = true;
			}

			if (notDecrypted)
			{
				if (algo.equals("RSA"))
				{
					if (p12File != null)
					{
						out = Cipher.getInstance("RSA", "BC");
					}
					else
					{
						if (jksFile != null)
						{
							out = Cipher.getInstance("RSA", "BC");
						}
						else
						{
							out = Cipher.getInstance("RSA", "assembla");
						}
					}
				}
				else
				{
					out = Cipher.getInstance(algoName + "/CBC/PKCS7Padding", "BC");
				}

				out.init(Cipher.DECRYPT_MODE, key);
				r = out.doFinal(cipherValue);
			}
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}

		return (r);

	}

	/**
	 * Splits the input into an 8-byte IV and the ciphertext, the layout getEncryptedDataSym
	 * writes. For 32 bytes in, the IV is 8, the ciphertext 24, and the plaintext 16 after PKCS7
	 * removal. Input shorter than 8 bytes fails before the try, unwrapped.
	 */
	private byte[] decryptCbcWithIv(byte[] cipherValue, Key key, String algo) throws ESignFormatterException
	{
		Cipher out = null;
		AlgorithmParameters algp = null;

		int cipherLength = cipherValue.length;
		byte[] algorithmParameter = new byte[8];

		System.arraycopy(cipherValue, 0, algorithmParameter, 0, algorithmParameter.length);
		byte[] tempEncData = new byte[cipherLength - 8];
		System.arraycopy(cipherValue, 8, tempEncData, 0, cipherLength - 8);
		byte[] r = null;

		try
		{
			IvParameterSpec iv = new IvParameterSpec(algorithmParameter);
			// The parameters are looked up by the algo name, so it must be a block cipher name
			// such as DESede, not RSA; the cipher itself comes from the algoName field.
			algp = AlgorithmParameters.getInstance(algo);
			algp.init(iv);

			if (algo.equals("RSA"))
			{
				if (p12File != null)
				{
					out = Cipher.getInstance("RSA", "BC");
				}
				else
				{
					out = Cipher.getInstance("RSA", "assembla");
				}
			}
			else
			{
				out = Cipher.getInstance(algoName + "/CBC/PKCS7Padding", "BC");
			}

			out.init(Cipher.DECRYPT_MODE, key, algp);
			r = out.doFinal(tempEncData);
			r = base64Decode(getBase64Encoded(r));
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}

		return (r);
	}

	/**
	 * Decrypts the whole input with AES/ECB/PKCS7Padding from BC, or with an RSA cipher when algo
	 * is "RSA". Every exception raised in the try, key and padding failures included, leaves as
	 * ESignFormatterException.
	 */
	private byte[] decryptAesBlock(byte[] cipherValueEnc, Key key, String algo) throws InvalidKeyException, ESignFormatterException,
			BadPaddingException
	{
		Cipher out = null;
		byte[] r = null;

		try
		{
			if (algo.equals("RSA"))
			{
				if (p12File != null)
				{
					out = Cipher.getInstance("RSA", "BC");
				}
				else
				{
					out = Cipher.getInstance("RSA", "assembla");
				}
			}
			else
			{
				out = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
			}

			out.init(Cipher.DECRYPT_MODE, key);
			int stringBytes = cipherValueEnc.length;
			byte[] output2 = new byte[out.getOutputSize(stringBytes)];
			out.doFinal(output2, out.update(cipherValueEnc, 0, stringBytes, output2, 0));

			// The returned bytes come from this second doFinal over the whole input; after the
			// previous doFinal the cipher is reset and can be used again.
			r = out.doFinal(cipherValueEnc);
			r = base64Decode(getBase64Encoded(r));
		}
		catch (NoSuchProviderException e)
		{
			log.errorWithTrace("", e);
			throw new ESignFormatterException("Error recuperando archivo", e);
		}
		catch (ShortBufferException sb)
		{
			log.errorWithTrace("", sb);
			throw new ESignFormatterException("Error recuperando archivo", sb);
		}
		catch (NoSuchPaddingException p)
		{
			log.errorWithTrace("", p);
			throw new ESignFormatterException("Error recuperando archivo", p);
		}
		catch (NoSuchAlgorithmException a)
		{
			log.errorWithTrace("", a);
			throw new ESignFormatterException("Error recuperando archivo", a);
		}
		catch (IllegalBlockSizeException i)
		{
			log.errorWithTrace("", i);
			throw new ESignFormatterException("Error recuperando archivo", i);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("Error recuperando archivo", ex);
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
		return (r);
	}

	/**
	 * Encodes with Base64Improved and builds the String with the platform default charset. Any
	 * failure becomes ESignFormatterException.
	 */
	public String getBase64Encoded(byte[] data) throws ESignFormatterException
	{
		try
		{
			Base64Improved myBase64 = new Base64Improved();
			byte[] convertedBase64 = myBase64.encodeToBase64(data);
			return new String(convertedBase64);
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Decodes the bytes of the whole string with Base64Improved. An empty string throws
	 * StringIndexOutOfBoundsException from the first charAt, before decoding starts.
	 */
	private static byte[] base64Decode(String data) throws ESignFormatterException
	{
		int len = data.length();
		int i;

		if (data.charAt(len - 1) == '=')
		{
			if (data.charAt(len - 2) == '=')
			{
				i = 2;
			}
			else
			{
				i = 1;
			}
		}
		else
		{
			i = 0;
		}

		i = len - i;

		byte[] result = null;

		try
		{
			Base64Improved myBase64 = new Base64Improved();
			result = myBase64.decode(data.getBytes());
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error recuperando archivo", e);
		}

		return (result);
	}

	/**
	 * DESedeKeySpec needs at least 24 key bytes and uses the first 24. A null or short array fails
	 * and is rethrown as ESignFormatterException, and on success the result replaces decKey.
	 */
	private void setDecKeyTripleDes(byte[] keyData, String algo) throws ESignFormatterException
	{
		try
		{
			DESedeKeySpec keySpec3DES = null;
			SecretKey decryptionKey = null;

			try
			{
				keySpec3DES = new DESedeKeySpec(keyData);
				SecretKeyFactory factory = SecretKeyFactory.getInstance(algo);
				decryptionKey = factory.generateSecret(keySpec3DES);
				setDecKey(decryptionKey);
			}
			catch (Exception e)
			{
				log.debug("Unable to generate/set the decryption key.");
				throw new ESignFormatterException("Error recuperando archivo", e);
			}
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Wraps the bytes as an AES key without checking their length; a wrong length shows up only
	 * when a cipher is initialized with it. A null or empty array makes SecretKeySpec throw, which
	 * is rethrown as ESignFormatterException.
	 */
	private void setDecKeyAes(byte[] keyData) throws ESignFormatterException
	{

		try
		{
			// prepare to decrypt the content:
			// set up the decryption key based on the received key material:

			try
			{
				// generate a decryption key based on the incoming data:
				SecretKey decryptionKey = null;
				decryptionKey = new SecretKeySpec(keyData, "AES");
				setDecKey(decryptionKey);
			}
			catch (Exception e)
			{
				log.debug("Unable to generate/set the decryption key.");
				throw new ESignFormatterException("Error recuperando archivo, generando AES key", e);
			}
		}
		catch (Exception ex)
		{
			throw new ESignFormatterException("Error recuperando archivo, generando AES key", ex);
		}
	}

	/**
	 * Chooses the source by priority: PKCS#12 when p12File is set, then JKS, then a PKCS#11 PIN,
	 * otherwise a provider certificate store. The first three take the key under the first alias
	 * and ignore keyNameContent.
	 */
	private void loadDecKeyFromStore(String keyNameContent) throws ESignFormatterException
	{
		KeyStore ks = null;

		try
		{
			if (p12File != null)
			{
				InputStream is = null;

				try
				{
					ks = KeyStore.getInstance("PKCS12", "BC");
					ks.load(null, null);

					if (!p12File.equals(""))
					{
						is = new FileInputStream(p12File);
					}
					else
					{
						if (p12Stream != null)
						{
							if (!p12Stream.markSupported())
							{
								p12Stream = new BufferedInputStream(p12Stream);
							}
							// Marking with no limit buffers the whole keystore, so the reset in
							// finally lets a later call read the same stream again.
							p12Stream.mark(Integer.MAX_VALUE);
						}
						is = p12Stream;
					}

					ks.load(is, p12Password.toCharArray());

					Enumeration<String> aliases = ks.aliases();
					String alias = null;

					// first, get the name (alias) of the key on the keystore
					if (aliases.hasMoreElements())
					{
						alias = aliases.nextElement().toString();
					}

					setDecKey(ks.getKey(alias, p12Password.toCharArray()));
				}
				catch (KeyStoreException e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				catch (IOException e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				finally
				{
					// A stream opened here from a file is closed. The caller's stream is reset to
					// its mark instead of being closed.
					if (is != null && is != p12Stream)
					{
						is.close();
					}
					else if (is != null)
					{
						is.reset();
					}
				}
			}
			else if (jksFile != null)
			{
				InputStream jis = jksStream;

				try
				{
					ks = KeyStore.getInstance("JKS");
					ks.load(null, null);

					if (jis == null)
					{
						jis = new FileInputStream(jksFile);
					}

					ks.load(jis, jksPassword.toCharArray());
					Enumeration<String> aliases = ks.aliases();
					String alias = null;

					// first, get the name (alias) of the key on the keystore
					if (aliases.hasMoreElements())
					{
						alias = aliases.nextElement().toString();
					}

					setDecKey(ks.getKey(alias, jksPassword.toCharArray()));
				}
				catch (KeyStoreException e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				catch (IOException e)
				{
					log.errorWithTrace("", e);
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				finally
				{
					// Only a stream opened here from jksFile is closed; a stream given through
					// setJKSFile stays open.
					if (jis != null && jis != jksStream)
					{
						jis.close();
					}
				}
			}
			else if (pinP11 != null)
			{
				try
				{
					ks = KeyStore.getInstance("PKCS11");
					// A PKCS#11 keystore is loaded with no stream, with the PIN as the password.
					ks.load(null, pinP11.toCharArray());
					Enumeration<String> aliases = ks.aliases();
					String alias = null;

					// first, get the name (alias) of the key on the keystore
					if (aliases.hasMoreElements())
					{
						alias = aliases.nextElement().toString();
					}

					setDecKey(ks.getKey(alias, pinP11.toCharArray()));
				}
				catch (KeyStoreException e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				catch (IOException e)
				{
					log.errorWithTrace("", e);
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
			}
			else
			{
				try
				{
					ks = KeyStore.getInstance("msks", "assembla");
					ks.load(null, null);
					CertStore store = CertStore.getInstance("MY", new CollectionCertStoreParameters(), "assembla");
					Collection<? extends Certificate> caCerts = store.getCertificates(null);
					Certificate[] rawCACerts = caCerts.toArray(new Certificate[caCerts.size()]);
					X509Certificate[] cas = caCerts.toArray(new X509Certificate[caCerts.size()]);
					X509Certificate cert = null;

					for (int i = 0; i < caCerts.size(); i++)
					{
						Certificate c = rawCACerts[i];
						cert = cas[i];
						String firstCert = getBase64Encoded(c.getEncoded());

						// A certificate matches when its Base64 DER equals keyNameContent after
						// removing CR and LF and trimming both. With no match, decKey keeps
						// whatever it held before.
						if (keyNameContent.replaceAll("\n", "").replaceAll("\r", "").trim()
								.equals(firstCert.replaceAll("\n", "").replaceAll("\r", "").trim()))
						{
							setDecKey(ks.getKey(ks.getCertificateAlias(cert), null));
							break;
						}
					}
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error recuperando archivo", e);
				}
			}
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
			throw new ESignFormatterException("Error recuperando archivo", ex);
		}
	}

	/**
	 * Finds the first element with the given tag in clearDoc and joins each child node's
	 * toString(), trimmed. That form is set by the DOM implementation and is not getTextContent.
	 * With no such element, item(0) is null and the next line throws.
	 */
	public String getElementContent(String name)
	{
		StringBuilder result = new StringBuilder();

		NodeList nodeList = clearDoc.getElementsByTagName(name);
		Node node = nodeList.item(0);
		nodeList = node.getChildNodes();

		for (int j = 0; j < nodeList.getLength(); j++)
		{
			result.append(nodeList.item(j).toString().trim());
		}

		return (result.toString());
	}

	/**
	 * Returns a new empty document, or null when the constructor could not build a parser.
	 */
	private Document newDocument()
	{
		Document document = null;

		if (documentBuilder != null)
		{
			document = documentBuilder.newDocument();
		}
		else
		{
			document = null;
		}

		return (document);
	}

	/**
	 * Maps the type string to a numeric code for setType; the checks are separate but at most one
	 * can match. "DOC" gives the same code as "CONTENT", and any other string keeps the object's
	 * default type.
	 */
	public EncryptedData getEncryptedDataDoc(String name, String type)
	{
		EncryptedData encryptedDataObj = new EncryptedData(newDocument());
		encryptedDataObj.setId(name);

		if (type.equals("DOCUMENT"))
		{
			encryptedDataObj.setType(203);
		}

		if (type.equals("ELEMENT"))
		{
			encryptedDataObj.setType(201);
		}

		if (type.equals("CONTENT"))
		{
			encryptedDataObj.setType(202);
		}

		if (type.contentEquals(new StringBuffer("DOC")))
		{
			encryptedDataObj.setType(202);
		}

		return encryptedDataObj;
	}

	/**
	 * Same mapping as getEncryptedDataDoc, except that "KEY" sets its own code; addEncryptedKey
	 * passes "KEY".
	 */
	public EncryptedKey getEncryptedKeyDoc(String name, String type)
	{
		EncryptedKey encryptedKeyObj = new EncryptedKey(newDocument());
		encryptedKeyObj.setId(name);

		if (type.equals("DOCUMENT"))
		{
			encryptedKeyObj.setType(203);
		}

		if (type.equals("ELEMENT"))
		{
			encryptedKeyObj.setType(201);
		}

		if (type.equals("CONTENT"))
		{
			encryptedKeyObj.setType(202);
		}

		if (type.contentEquals(new StringBuffer("KEY")))
		{
			encryptedKeyObj.setType(102);
		}

		return encryptedKeyObj;
	}

	/**
	 * DESede, RSA and AES each set their own algorithm code; any other name leaves the method
	 * object's default, and a null name throws.
	 */
	public Document getEncryptionMethodDoc(String algo)
	{
		EncryptionMethod encDataObj = new EncryptionMethod(newDocument());

		if (algo.equals("DESede"))
		{
			encDataObj.setAlgorithm(1);
		}
		else if (algo.equals("RSA"))
		{
			encDataObj.setAlgorithm(4);
		}
		else if (algo.equals("AES"))
		{
			encDataObj.setAlgorithm(2);
		}

		return (encDataObj.getEncMethod());
	}

	/**
	 * Key info with the "ds" prefix and only a KeyName, used for the EncryptedKey.
	 */
	public Document getKeyInfoDoc(String keyName)
	{
		GenericKeyInfo keyInfoObj = new GenericKeyInfo(newDocument(), "ds", 103);
		keyInfoObj.setKeyName(keyName);

		return (keyInfoObj.getKeyInfo());
	}

	/**
	 * The retrieval reference comes from the uriKeyName field; the uri parameter is not read.
	 */
	public Document getKeyInfoDoc(String keyName, String uri)
	{
		GenericKeyInfo keyInfoObj = new GenericKeyInfo(newDocument(), "ds", 103);
		keyInfoObj.setKeyName(keyName);

		keyInfoObj.setRetrievalMethod(uriKeyName, 102);

		return (keyInfoObj.getKeyInfo());
	}

	public Document getCipherDataDoc(String cipherValue)
	{
		CipherData cipherDataObj = new CipherData(newDocument());
		cipherDataObj.setValue(cipherValue);

		return (cipherDataObj.getCipherData());
	}

	/**
	 * Serializes through an identity Transformer, then decodes with the platform default charset.
	 * On failure it logs and returns null.
	 */
	public String getString(Document data)
	{
		ByteArrayOutputStream res = null;
		String outData = null;

		try
		{
			res = new ByteArrayOutputStream();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(data), new StreamResult(res));

			outData = new String(res.toByteArray());
			res.close();
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
		}

		return (outData);
	}

	/**
	 * Returns the transformer's bytes directly, in its output encoding, avoiding a
	 * platform-charset round trip.
	 */
	public byte[] getByteArray(Document data)
	{
		ByteArrayOutputStream res = null;
		byte[] outData = null;

		try
		{
			res = new ByteArrayOutputStream();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(data), new StreamResult(res));

			outData = res.toByteArray();
			res.close();
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
		}

		return (outData);
	}

	/**
	 * Serializes a single node the same way, returning null after logging on failure.
	 */
	public String getStringNode(Node data)
	{
		ByteArrayOutputStream res = null;
		String outData = null;

		try
		{
			res = new ByteArrayOutputStream();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(data), new StreamResult(res));

			outData = new String(res.toByteArray());
			res.close();
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
		}

		return (outData);
	}

	/**
	 * Turns the Base64 input into bytes with Conversions and decrypts with decKey through
	 * decryptAesBlock, where algo "RSA" picks RSA and any other value picks AES ECB. The result is
	 * made into a String with the platform default charset.
	 */
	public String getDecryptedDataSym(String data, String algo) throws InvalidKeyException, ESignFormatterException, BadPaddingException,
			Exception
	{
		byte[] dData = null;
		String decryptedData = null;

		byte[] r = Conversions.base64ToBytes(data);

		dData = decryptAesBlock(r, decKey, algo);

		if (dData != null)
		{
			decryptedData = new String(dData);
		}

		return (decryptedData);
	}

}
