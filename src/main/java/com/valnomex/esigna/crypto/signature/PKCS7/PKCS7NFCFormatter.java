/*
 * Builds a PKCS#7 SignedData whose signature is produced by a token reached through
 * NFCSignManager. Construction configures the adapter, selects the terminal, hashes the first data
 * object and builds three authenticated attributes. sign() sends the DER encoding of those
 * attributes to the token and reads back the signature and the token's certificate. It then
 * assembles one SignerInfo and the PKCS7 structure. Call order is constructor, then sign(), then
 * getSignedDocBytes(); the state passes between them through the instance fields.
 */
package com.valnomex.esigna.crypto.signature.PKCS7;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.nfc.NFCSignManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;

/**
 * Esta clase se encarga de pedir la firma al token que se obtiene mediante el NFCSignManager. Y proporciona la información correspondiente.
 *
 */
public class PKCS7NFCFormatter extends ESignFormatter
{
	private ESign esign;
	/**
	 * Chooses whether sign() embeds the data. The two-argument constructor sets it to true, so
	 * that form produces signatures without content.
	 */
	private boolean detached;
	/**
	 * Built once by addSignatureProperties. The same object is both signed by the token and placed
	 * in the SignerInfo, so the two must not diverge.
	 */
	private PKCS9Attributes authenticatedAttributes;
	private ContentInfo contentInfo;
	/**
	 * Used for three things: hashing the content, digestNet and the digest AlgorithmId. All three
	 * must name the same algorithm, or the messageDigest attribute will not match the declared
	 * algorithm.
	 */
	private static String digestAlgorithm = "SHA-1";
	/**
	 * Holds a single element, the signing certificate; no intermediate certificates are added.
	 */
	private X509Certificate[] certificateChain;
	private NFCSignManager nfcSignManager;
	/**
	 * Stays null until sign() completes. getSignedDocBytes called before that catches the
	 * resulting exception and returns null.
	 */
	private PKCS7 pkcs7 = null;
	private SignerInfo[] signerInfos;
	private LogToolbox logger26 = LogToolbox.createLogInstance(PKCS7NFCFormatter.class.getName());

	public PKCS7NFCFormatter(ESign esign, String nfcDeviceName) throws ESignFormatterException
	{
		this.esign = esign;
		this.detached = true;

		try
		{
			// The adapter must exist before initializeNfcInterface runs, because that method
			// silently skips the setup while nfcSignManager is null.
			configureNfcAdapter();
			initializeNfcInterface(nfcDeviceName);
			addSignatureProperties();
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error al instanciar PKCS7NFCFormatter", e);
			throw new ESignFormatterException("Error en la instanciación de PKCS7NFCFormatter ", e);
		}
	}

	public PKCS7NFCFormatter(ESign esign, String nfcDeviceName, boolean detached) throws ESignFormatterException
	{
		this.esign = esign;
		this.detached = detached;

		try
		{
			configureNfcAdapter();
			initializeNfcInterface(nfcDeviceName);
			addSignatureProperties();
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error al instanciar PKCS7NFCFormatter", e);
			throw new ESignFormatterException("Error en la instanciación de PKCS7NFCFormatter ", e);
		}
	}

	public void addSignatureProperties() throws Exception
	{
		byte[] digest = null;
		MessageDigest messageDigest = null;
		String fileName = "";

		try
		{
			messageDigest = MessageDigest.getInstance(digestAlgorithm);
			fileName = this.esign.getSignDataObject(0).getPath();
			File file = null;

			// Content is taken from one of three sources in priority order: a non-empty path, then
			// the base URI as a file, then the in-memory bytes of data object 0.
			if(fileName.equals(""))
			{
				String schemaTemp = this.esign.getSignDataObject(0).getBaseUri();

				if(schemaTemp == null || schemaTemp.equals(""))
				{
					// In-memory bytes are hashed only when both the path and the base URI are
					// empty or absent.
					messageDigest.update(this.esign.getSignDataObject(0).getData());
					digest = messageDigest.digest();
				}
				else
					file = new File(new URI(schemaTemp));
			}
			else
				file = new File(fileName);

			if(file != null)
			{
				String result = CryptoUtils.digestNet(file, digestAlgorithm);
				// digestNet returns the digest as Base64, so it is decoded back to raw bytes for
				// the attribute value.
				digest = Conversions.base64ToBytes(result);
			}

			// create attributes
			PKCS9Attribute[] attribs = new PKCS9Attribute[3];
			attribs[0] = new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, ContentInfo.DATA_OID);
			attribs[1] = new PKCS9Attribute(PKCS9Attribute.SIGNING_TIME_OID, this.esign.getSigningTime());
			// The token signs these attributes rather than the document, so this digest is what
			// binds the signature to the content.
			attribs[2] = new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, digest);
			authenticatedAttributes = new PKCS9Attributes(attribs);
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error en addSignaturePropertiesImp", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	public void addCertificateInfo() throws Exception
	{
		X509Certificate certificate = null;
		ByteArrayInputStream inStream = null;
		CertificateFactory cf = null;
		X509Certificate certGenerado = null;

		try
		{
			certificate = this.esign.signingCertificate;
			inStream = new ByteArrayInputStream(certificate.getEncoded());
			// Re-parses the certificate with the "BC" provider. If that provider is not
			// registered, getInstance throws and the exception is rethrown as
			// ESignFormatterException.
			cf = CertificateFactory.getInstance("X.509", "BC");
			certGenerado =  (X509Certificate) cf.generateCertificate(inStream);

			certificateChain = new X509Certificate[1];
			certificateChain[0] = certGenerado;
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error al anadir informacion del certificado", e);
			throw new ESignFormatterException("Error en addCertificateInfoImp ", e);
		}
	}

	public void sign(PrivateKey privKey) throws ESignFormatterException
	{
		AlgorithmId[] algIds = null;
		byte[] encodedAuthenticatedAttribs = null;
		byte[] signature = null;
		byte[] pbkBytes = null;
		X509Certificate certImpl = null;
		BigInteger serial;
		X500Name x500Name = null;
		SignerInfo signerInfo = null;

		try
		{
			algIds = new AlgorithmId[1];
			algIds[0] = AlgorithmId.getAlgorithmId(digestAlgorithm);

			// Codificacion DER de los atributos autentificados
			encodedAuthenticatedAttribs = authenticatedAttributes.getDerEncoding();

			// The signature covers the DER encoding of the authenticated attributes, not the raw
			// content.
			nfcSignManager.sign(encodedAuthenticatedAttribs);
			signature = nfcSignManager.getSignedData();

			// Se recupera el certificado desde el token para asegurarnos de que estamos usando el mismo
			pbkBytes = nfcSignManager.getSigningCertificate();
			// The certificate read from the token replaces esign.signingCertificate, so the issuer
			// and serial below identify the key that actually signed.
			certImpl = new X509CertImpl(pbkBytes);
			esign.signingCertificate = certImpl;
			// Must follow the assignment above, because addCertificateInfo reads
			// esign.signingCertificate to build the chain.
			addCertificateInfo();

			if(detached)
				contentInfo = new ContentInfo(ContentInfo.DATA_OID, null);
			else
			{
				DerValue content = null;
				// Attached mode embeds the in-memory bytes of data object 0 as an OCTET STRING.
				content = new DerValue(DerValue.tag_OctetString, this.esign.getSignDataObject(0).getData());
				contentInfo = new ContentInfo(ContentInfo.DATA_OID, content);
			}

			// Obtencion del Serialnumber del certificado
			serial = certificateChain[0].getSerialNumber();

			// Obtencion del X500Name del emisor del certificado de firma
			x500Name = new X500Name(certificateChain[0].getIssuerX500Principal().getEncoded());

			// Instancia unica de signerInfo
			signerInfo = new SignerInfo(
					x500Name, serial,
					AlgorithmId.getAlgorithmId(digestAlgorithm),
					authenticatedAttributes,
					new AlgorithmId(AlgorithmId.RSAEncryption_oid),
					signature, null);

			// Instancia de tipo array SignerInfo
			signerInfos = new SignerInfo[1];

			// incluyo el signerInfo al array de signerInfo
			signerInfos[0] = signerInfo;

			// Instancia de PKCS7
			pkcs7 = new PKCS7(
					algIds,
					contentInfo,
					certificateChain,
					signerInfos);
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error al realizar la firma", e);
			throw new ESignFormatterException("Error durante el proceso de firma ", e);
		}
	}

	private void configureNfcAdapter() throws ESignFormatterException
	{
		try
		{
			logger26.debug("Configurando adaptador NFC ...");
			// Each call replaces any earlier manager with a fresh one.
			nfcSignManager = new NFCSignManager();
			nfcSignManager.configureAdapter();
			logger26.debug("Configurado adaptador NFC !");
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error general en la creación de la interfaz NFC", e);
			throw new ESignFormatterException("Error general en la creación de la interfaz NFC ", e);
		}
	}

	private void initializeNfcInterface(String nfcDeviceName) throws ESignFormatterException
	{
		try
		{
			logger26.debug("Comprobando e inicializando interfaz NFC ...");

			if(nfcSignManager != null)
			{
				// The terminal name is set before checkAndInitializeInterface, which then uses
				// that terminal.
				nfcSignManager.setNfcTerminal(nfcDeviceName);
				nfcSignManager.checkAndInitializeInterface();
				logger26.debug("Comprobada e inicializada interfaz NFC !");
			}
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error general en la comprobación e inicialización de la interfaz NFC ", e);
			throw new ESignFormatterException("Error general en la comprobación e inicialización de la interfaz NFC ", e);
		}
	}

	public byte[] getSignedDocBytes()
	{
		ByteArrayOutputStream baos = null;
		byte[] bytes = null;

		try
		{
			baos = new ByteArrayOutputStream();
			// Writes the DER-encoded SignedData. Any failure, including a call before sign(), is
			// logged and null is returned.
			pkcs7.encodeSignedData(baos);
			bytes = baos.toByteArray();
		}
		catch(Exception e)
		{
			logger26.errorWithTrace("Error al recuperar datos firmados", e);
		}

		return bytes;
	}

	public byte[] getHashSignedInfo(Key publicKey) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature(byte[] signature) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature(byte[] signature, String digAlgCode, boolean detached, String origFileName, String signId, String operativeMode) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature
	(
		byte[] signature, String digAlgCode, boolean detached, String origFileName, String signId,
		String policyId, byte[] policyHash, String policyHashALgorithm, String qualifyingProperties
	) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature
	(
		byte[] signature, String digAlgCode, boolean detached, String origFileName, String signId,
		String policyId, byte[] policyHash, String policyHashALgorithm, String qualifyingProperties, boolean closeDocument
	) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature
	(
		byte[] signature, String digAlgCode, String sigAlgCode, boolean detached, String origFileName, String signId,
		String policyId, byte[] policyHash, String policyHashALgorithm, String qualifyingProperties,
		X509Certificate cert, List certChain, List crlList, int tsaHashCode
	) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature
	(
		byte[] signature, String digAlgCode, String sigAlgCode, boolean detached, String origFileName, String signId,
		String policyId, byte[] policyHash, String policyHashALgorithm, String qualifyingProperties, boolean closeDocument,
		X509Certificate cert, List certChain, List crlList, int tsaHashCode
	) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature
	(
		byte[] signature, String digAlgCode, String sigAlgCode, boolean detached, String origFileName, String signId,
		String policyId, byte[] policyHash, String policyHashALgorithm, String qualifyingProperties, boolean closeDocument, X509Certificate cert,
		List certChain, List crlList, int tsaHashCode, boolean closeDocumentLast
	) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
