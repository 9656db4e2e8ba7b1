package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.crypto.signature.Loader;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sun.security.rsa.RSACore;
import sun.security.rsa.RSAPadding;
import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

public class ELicVerification
{
	private String licData;
	public static String LIC_TYPE_CER = "1";
	public static String LIC_TYPE_NIF = "2";
	public static String LIC_TYPE_NIFCA = "3";
	public static String LIC_TYPE_CIF = "4";
	public static String LIC_TYPE_CIFCA = "5";
	public static String LIC_TYPE_NIFCIFCA = "6";
	public static String LIC_TYPE_SERVER = "7";
	public static String LIC_TYPE_USER_CER = "8";

	private static final LogToolbox logger = LogToolbox.createLogInstance(ELicVerification.class.getName());

	// license values
	public String exp, mod;
	public static String CIF = Loader.CIF;
	public static String CN = Loader.CN;
	public static String NIF = Loader.NIF;
	public static String entidad = Loader.entidad;
	public static String id = Loader.id;
	public static String cad = Loader.cad;
	public static String host = Loader.host;
	public static String domain1 = Loader.domain1;
	public static String domain2 = Loader.domain2;

	static
	{
		// register BC provider
		CryptoUtils.registerBCProvider();
	}

	/**
	 * Instantiates a new e lic verification.
	 * 
	 * @param licData
	 *            the Base64 encoded AES key for the license data
	 */
	public ELicVerification(String licData)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("ELIC: Iniciamos Verificacion de licencia.");
			logger.debug("ELIC : JVM " + System.getProperty("java.version"));
		}

		this.licData = licData;
	}// End constructor

	/**
	 * Verify elic.
	 * 
	 * @param dataSignature
	 *            the data signature
	 * @return true, if successful
	 */
	public boolean verifyElic(String dataSignature)
	{

		boolean status = false;

		try
		{
			logger.debug("ELIC : Init Verify");

			byte[] dec_data_mod	= ELicVerification.decrypt(Base64.decode(dataSignature), Base64.decode(licData));

			status = parseAndVerify(dec_data_mod, false);
		}// End try
		catch (Exception e)
		{
			logger.error("ELIC : Error en Verify");
			logger.errorWithTrace("", e);
		}// End try-catch

		return status;
	}// End verifyElic method

	/**
	 * Verify elic.
	 *
	 * @param dataSignature
	 *            the data signature
	 * @param init
	 *            whether to copy the recovered values into the Loader
	 * @return true, if successful
	 */
	public boolean verifyElic(String dataSignature, boolean init)
	{

		boolean status = false;

		try
		{
			logger.debug("ELIC : Init Verify");
			
			byte[] dec_data_mod	= ELicVerification.decrypt(Base64.decode(dataSignature), Base64.decode(licData));

			status = parseAndVerify(dec_data_mod, init);
		}// End try
		catch (Exception e)
		{
			logger.error("ELIC : Error en Verify");
			logger.errorWithTrace("", e);
		}// End try-catch

		return status;
	}// End verifyElic method

	/**
	 * Decrypt.
	 * 
	 * @param dataToDecrypt
	 *            the data to decrypt
	 * @param keySpec
	 *            the key spec
	 * @return the byte[]
	 */
	private static byte[] decrypt(byte[] dataToDecrypt, byte[] keySpec)
	{

		byte[] dec_data_mod = null;

		try
		{
			logger.debug("ELIC : Init DCIPH");

			byte[] encryptedText = dataToDecrypt;
			byte[] textKey = keySpec;

			SecretKeySpec aesKey = new SecretKeySpec(textKey, "AES");
			Cipher cipher = Cipher.getInstance("AES");

			// decrypt the text
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			dec_data_mod = cipher.doFinal(encryptedText);
		}// End try
		catch (Exception e)
		{
			logger.error("ELIC : Error en DCIPH");
			logger.errorWithTrace("", e);
		}// End try-catch

		return dec_data_mod;
	}// End decrypt method

	/**
	 * Parses the and verify.
	 * 
	 * @param dataToVerify
	 *            the data to verify
	 * @param init
	 *            whether to copy the recovered values into the Loader
	 * @return true, if successful
	 */
	private boolean parseAndVerify(byte[] dataToVerify, boolean init)
	{

		boolean status = false;

		BigInteger mod = null;
		BigInteger exp = null;
		RSAPublicKeySpec keySpec = null;
		KeyFactory keyFactory = null;
		PublicKey publicKey = null;
		Cipher cipher = null;
		byte[] decrypt = null;
		RSAPadding padding = null;
		byte[] validatedSig = null;

		try
		{
			logger.debug("ELIC : Init parsing data");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DTDs, so no external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream sbis = null;
			sbis = new ByteArrayInputStream(dataToVerify);
			Document doc = builder.parse(sbis);

			// RECUPERAMOS MODULE
			NodeList nl = doc.getElementsByTagName("esgcm");

			if (nl != null && nl.getLength() > 0)
			{
				Node el = nl.item(0);
				mod = new BigInteger(Base64.decode(el.getTextContent()));
			}// End if to verify null in modulus element
			else
			{
				return status;
			}

			// RECUPERAMOS EL EXPONENTE
			nl = doc.getElementsByTagName("esgce");

			if (nl != null && nl.getLength() > 0)
			{
				Node el = nl.item(0);
				exp = new BigInteger(Base64.decode(el.getTextContent()));
			}// End if to verify null value in exponent element
			else
			{
				return status;
			}

			setModulus(Base64.encodeBytes(mod.toByteArray()));
			setExponent(Base64.encodeBytes(exp.toByteArray()));

			// generate public key for elic verification
			keySpec = new RSAPublicKeySpec(mod, exp);
			keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(keySpec);

			// RECUPERAMOS el exponente para verificar la firma
			nl = doc.getElementsByTagName("esgce");

			if (nl != null && nl.getLength() > 0)
			{
				Node el = nl.item(0);
				exp = new BigInteger(Base64.decode(el.getTextContent()));
			}// End if to verify null in exponent element

			// RECUPERAMOS LA FIRMA
			nl = doc.getElementsByTagName("esgsd");

			if (nl != null && nl.getLength() > 0)
			{
				Node el = nl.item(0);

				byte[] sig = Base64.decode(el.getTextContent());

				if (sig != null)
				{
					// realizamos la verificacion de la firma con on generated public key
					cipher = Cipher.getInstance("RSA");
					cipher.init(Cipher.DECRYPT_MODE, publicKey);

					byte[] sigToVerify = cipher.doFinal(sig);

					// recogemos el texto plano con padding aplicando la clave publica a la firma
					sigToVerify = RSACore.rsa(sig, (RSAPublicKey) publicKey);

					// hacemos el unpadding del resultado de la verificacion
					padding = RSAPadding.getInstance(RSAPadding.PAD_BLOCKTYPE_1, RSACore
							.getByteLength((RSAPublicKey) publicKey));
					decrypt = padding.unpad(sigToVerify);
					validatedSig = decodeSignature(ObjectIdentifier.of("1.3.14.3.2.26"), decrypt);

					// RECUPERAMOS EL DATO FIRMADO
					nl = doc.getElementsByTagName("esgd");

					if (nl != null && nl.getLength() > 0)
					{

						el = nl.item(0);

						// comprobamos la firma comparando el digest del dato firmado
						byte[] dataSigned = Base64.decode(el.getTextContent());

						// Recover data for aplication processes initialized
						try
						{
							logger.debug("ELIC : INIT Recovering Data");
							String decrypted = new String(dataSigned);
							String parts[] = decrypted.split(";");
							String type = parts[parts.length - 1];
							if (type.equals(LIC_TYPE_CER))
							{
								CN = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								entidad = "false";
							}
							else if (type.equals(LIC_TYPE_NIF))
							{
								NIF = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								entidad = "false";
							}
							else if (type.equals(LIC_TYPE_CIF))
							{
								CIF = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								entidad = "true";
							}
							else if (type.equals(LIC_TYPE_NIFCA))
							{
								NIF = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								CN = Conversions.bytesToBase64(parts[2].getBytes()).replaceAll("\r", "");
								entidad = "false";
							}
							else if (type.equals(LIC_TYPE_CIFCA))
							{
								CIF = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								CN = Conversions.bytesToBase64(parts[2].getBytes()).replaceAll("\r", "");
								entidad = "true";
							}
							else if (type.equals(LIC_TYPE_SERVER))
							{
								// parse host and domains
								host = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								domain1 = Conversions.bytesToBase64(parts[2].getBytes()).replaceAll("\r", "");
								domain2 = Conversions.bytesToBase64(parts[3].getBytes()).replaceAll("\r", "");
								entidad = "false";

								logger.error("loader initialized : " + Loader.isInitialized());
								logger.error("host : " + Loader.host);
								logger.error("domain1 : " + Loader.domain1);
								logger.error("domain2 : " + Loader.domain2);
							}
							else if (type.equals(LIC_TYPE_NIFCIFCA))
							{
								NIF = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								CIF = Conversions.bytesToBase64(parts[2].getBytes()).replaceAll("\r", "");
								CN = Conversions.bytesToBase64(parts[3].getBytes()).replaceAll("\r", "");
								entidad = "false";
							}
							else if (type.equals(LIC_TYPE_USER_CER))
							{
								NIF = Conversions.bytesToBase64(parts[1].getBytes()).replaceAll("\r", "");
								CIF = Conversions.bytesToBase64(parts[2].getBytes()).replaceAll("\r", "");
								CN = Conversions.bytesToBase64(parts[3].getBytes()).replaceAll("\r", "");
								entidad = "false";
							}
							if (init)
							{
								Loader.CIF = CIF;
								Loader.CN = CN;
								Loader.NIF = NIF;
								Loader.entidad = entidad;
								Loader.id = id;
								Loader.cad = cad;
								Loader.host = host;
								Loader.domain1 = domain1;
								Loader.domain2 = domain2;
							}
						}
						catch (Exception e)
						{
							logger.error("ELIC : ERROR Recovering Data");
							logger.errorWithTrace("", e);
							throw e;
						}
						if (Arrays.equals(CryptoUtils.digest(dataSigned, "SHA-1"), validatedSig)) {
			                status = true;
			            }
					}// End if verify null in data signed
				}// End if verify null in signature result
			}// End if verify null in signature
		}// End try
		catch (Exception e)
		{
			logger.error("ELIC : Error parsing data");
			logger.errorWithTrace("", e);
		}// End try-catch

		return status;
	}// End parseAndVerify method

	/**
	 * Decode signature.
	 * 
	 * @param oid
	 *            the expected digest algorithm identifier
	 * @param data
	 *            the DER encoded DigestInfo
	 * @return the byte[]
	 * @throws IOException
	 *             if the DigestInfo is malformed or uses another algorithm
	 */
	public static byte[] decodeSignature(ObjectIdentifier oid, byte[] data)
	throws IOException
	{
		DerInputStream derIn = new DerInputStream(data);
		DerValue[] values = derIn.getSequence(2);

		if ((values.length == 2) && (derIn.available() == 0))
		{
			AlgorithmId algId = AlgorithmId.parse(values[0]);
			if (!algId.getOID().equals(oid))
			{
				throw new IOException("ObjectIdentifier mismatch: " + algId.getOID());
			}
			if (algId.getEncodedParams() != null)
			{
				throw new IOException("Unexpected AlgorithmId parameters");
			}
			return values[1].getOctetString();

		}

		throw new IOException("SEQUENCE length error");
	}

	/**
	 * Sets the modulus.
	 * 
	 * @param mod
	 *            the new modulus
	 */
	public void setModulus(String mod)
	{
		this.mod = mod;
	}// End setModulus method

	/**
	 * Sets the exponent.
	 * 
	 * @param exp
	 *            the new exponent
	 */
	public void setExponent(String exp)
	{
		this.exp = exp;
	}// End setExponent method

}// End ELicVerification class
