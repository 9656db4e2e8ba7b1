package com.valnomex.esigna.crypto.signature.f64;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerOutputStream;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;

/**
 * Clase para la generación de firmas digitales de tipo CMS (PKCS7) embebidas en un XML donde se escribe el archivo temporal  y se agrega al final el B64
 */
public class F64Formatter extends ESignFormatter {

	/** Signed properties type */
	public static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";

	/** Fila */
	private String fileNameStartTag;
	private String fileNameEndTag;
	private String dataStartTag;
	private String dataEndTag;
	private String signatureStartTag;
	private String signatureEndTag;
	private String signedDataBase64;
	private String contentBase64;
	private String fileName;

	/** Digest Algorithm */
	private String digestAlgorithm = "SHA1";

	private byte[] signatureValue;

	/** Helper to contain the signed data object. */
	private PKCS7 signedData = null;

	/** Constantes */
	public static final int EXPLICIT = 2;
	public static final int IMPLICIT = 1;

	/** Documento XML para mantener el resultado de las firmas. */
	public Document signDoc;

	/** eSign API. */
	private ESign signer;

	/** Helper to contain the signed attributes */
	private PKCS9Attributes signedAttributes;

	/** Signer Info helper. */
	private SignerInfo[] signerInfos;

	/** Content Info helpder. */
	private ContentInfo contentInfo;

	/** Certificates array. */
	private X509Certificate[] certificates;

	/* Se setea el Logger */
	private static final LogToolbox logger34 = LogToolbox.createLogInstance(F64Formatter.class.getName());

	/**
	 * Constructor de la clase
	 *
	 * @throws ESignFormatterException
	 */
	public F64Formatter(final ESign signer) throws ESignFormatterException {

		this.signer = signer;

		try {
			// Inicializar el documento
			initializeDocument();

			// Crear las propiedades de la firma digital.
			addSignatureProperties();

			// Agregar la información del certificado digital al documento.
			addCertificateInfo();

		} catch (Exception e) {
			logger34.errorWithTrace("", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Crea los atributos firmados de la firma
	 * 
	 * @throws java.lang.Exception
	 */
	@Override
	public void addSignatureProperties() throws Exception {
		PKCS9Attribute[] attrAux;
		try {

			// Calcular el Digest del documento.
			MessageDigest md = java.security.MessageDigest.getInstance("SHA");
			md.update(signer.getSignDataObject(0).getDataAsByteArray());
			byte[] digest = md.digest();

			// Convertir el digest en un HEX para poder realizar el segundo digest
			String HexDigest = Conversions.toHexString(digest);

			// Calcular el digest del digest
			md = MessageDigest.getInstance("SHA");
			md.update(HexDigest.getBytes());
			byte[] digestDigest = md.digest();

			// Creación de los atributos de la firma.
			attrAux = new PKCS9Attribute[] {
					new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, ContentInfo.DATA_OID),
					new PKCS9Attribute(PKCS9Attribute.SIGNING_TIME_OID, signer.getSigningTime()),
					new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, digestDigest) };
			signedAttributes = new PKCS9Attributes(attrAux);

		} catch (java.security.NoSuchAlgorithmException e) {
			throw new java.lang.Exception("", e);
		}
	}

	/**
	 * Inicializar el documento donde se agregará la información de la firma.
	 *
	 * @throws ParserConfigurationException
	 */
	public void initializeDocument() throws ParserConfigurationException {

		// inicializa las variables de las etiquetas de la fila

		fileNameStartTag = "<NOMFIC>";
		fileNameEndTag = "</NOMFIC>";
		dataStartTag = "<FACB64>";
		dataEndTag = "</FACB64>";
		signatureStartTag = "<FIRB64>";
		signatureEndTag = "</FIRB64>";

		// Crear el documento.
		DocumentBuilderFactory dbf;

		dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();

		signDoc = db.newDocument();
	}

	/**
	 * Construir el documento de la manera correcta para poder llevar a cabo la firma.
	 * En el caso de CMS la construcción, procesamiento y firma diatach es igual.
	 *
	 * @throws ESignFormatterException
	 * @throws UntractableCapabilityException
	 */
	@Override
	public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException {
		try {
			// Obtener linea de documento en Base64.
			this.contentBase64 = Conversions.bytesToBase64(signer.getSignDataObject(0).getDataAsByteArray());
			// ESign drops its data objects after signing when reusable, before it asks for the package
			this.fileName = signer.getSignDataObject(0).getFileName();
		} catch (Exception e) {
			throw new ESignFormatterException("", e);
		}
	}

	/**
	 * Obtiene el certificado firmante a partir de la instancia signer de clase ESign.
	 * 
	 */
	@Override
	public void addCertificateInfo() throws Exception {
		Certificate[] certificateChain = null;
		X509Certificate signerCertificate;
		ByteArrayInputStream tempStream;

		// Se obtiene el certificado firmante.
		signerCertificate = signer.signingCertificate;

		tempStream = new ByteArrayInputStream(signerCertificate.getEncoded());

		// Se crea el temporal para obtener el certificado de forma correcta.
		CertificateFactory certFactory;
		certFactory = CertificateFactory.getInstance("X.509", "BC");
		Certificate assembleCert = certFactory.generateCertificate(tempStream);

		certificateChain = new Certificate[1];
		certificateChain[0] = assembleCert;

		// Se crea el arreglo para poder usarlo.
		this.certificates = new X509Certificate[] { (X509Certificate) certificateChain[0] };
	}

	/**
	 * Firmar el documento a partir de una llave privada.
	 * 
	 */
	@Override
	public void sign(PrivateKey key) throws ESignFormatterException {
		try {
			// Crear la lista de algoritmos de digestion.
			AlgorithmId digesAlgIds[] = { AlgorithmId.getAlgorithmId(digestAlgorithm) };

			// Creación de la firma
			Signature sig = Signature.getInstance("SHA1WithRSA", "assembla");
			sig.initSign(key);
			sig.update(signedAttributes.getDerEncoding());
			signatureValue = sig.sign();

			// //////Creación de cada una de los elementos que permiten obtener el
			// PKCS7 firmado

			// Content Info
			this.contentInfo = new ContentInfo(ContentInfo.DATA_OID, null);

			// Signer info.
			BigInteger serialNumber = certificates[0].getSerialNumber();
			SignerInfo signerInfo = new SignerInfo(X500Name.asX500Name(certificates[0].getIssuerX500Principal()),
					serialNumber, AlgorithmId.getAlgorithmId(digestAlgorithm), signedAttributes,
					new AlgorithmId(AlgorithmId.RSAEncryption_oid), signatureValue, null);

			this.signerInfos = new SignerInfo[] { signerInfo };

			// Se genera PKCS7 con la información del digesto.
			signedData = new PKCS7(digesAlgIds, this.contentInfo, this.certificates, this.signerInfos);

			// ///////////////

			this.signedDataBase64 = Conversions.bytesToBase64(encodeSignedData());

		} catch (Exception e) {
			throw new ESignFormatterException("Error al firmar el documento", e);
		}
	}

	@Override
	public byte[] getSignatureValue() {
		return signatureValue;
	}

	/**
	 * Construye el paquete con las etiquetas del nombre de fichero, el contenido y la firma.
	 */
	private String buildXmlWrapper(String fileName, String dataBase64, String signatureB64) {
		String paquete = "";
		try {
			// Agrega a la informacion del archivo su anotacion
			paquete += fileNameStartTag + "\r\n" + fileName + "\r\n" + fileNameEndTag + "\r\n";

			// Agrega las anotaciones de la etiqueta para contenido del archivo
			paquete += dataStartTag + "\r\n" + dataBase64 + "\r\n" + dataEndTag + "\r\n";

			// Agrega la informacion de la firma
			paquete += signatureStartTag + "\r\n" + signatureB64 + "\r\n" + signatureEndTag;

			return paquete;
		} catch (Exception e) {
			logger34.debug(e.getMessage());
			return "error";
		}
	}

	/**
	 * Obtiene el documento XML firmado como cadena.
	 */
	@Override
	public String getSignedDoc() {
		String xml = null;
		byte[] xmlBytes = getSignedDocBytes();
		if (xmlBytes != null) {
			xml = new String(xmlBytes);
		}

		return xml;
	}

	/**
	 * Genera un DerEncoded Stream de los datos firmados.
	 * 
	 * @return PKCS7 generado a partir de la firma realizada.
	 */
	private byte[] encodeSignedData() {
		byte[] endodedData = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			DerOutputStream outDerStream = new DerOutputStream();
			this.signedData.encodeSignedData(outDerStream);
			outputStream.write(outDerStream.toByteArray());

			endodedData = outputStream.toByteArray();
		} catch (Exception e) {
			logger34.errorWithTrace("", e);
			endodedData = null;
		}

		return endodedData;
	}

	/**
	 * Obtiene el paquete firmado escrito en bytes
	 */
	@Override
	public byte[] getSignedDocBytes() {
		String xml;
		byte[] xmlBytes;

		try {
			xml = buildXmlWrapper(fileName, Conversions.sinCRLF(contentBase64),
					Conversions.sinCRLF(signedDataBase64));
			xmlBytes = xml.getBytes();
		} catch (Exception e) {
			logger34.errorWithTrace("", e);
			xmlBytes = null;
		}

		return xmlBytes;
	}

	/**
	 * Obtiene el documento firmado escrito en el archivo declarado como parametro
	 */
	@Override
	public void getSignedDoc(File file) throws FileNotFoundException, IOException {
		FileOutputStream fos = null;

		byte[] xmlBytes = getSignedDocBytes();
		if (xmlBytes == null) {
			throw new IOException("No se pudo obtener el documento firmado");
		}
		fos = new FileOutputStream(file);
		try {
			fos.write(xmlBytes);
		} finally {
			fos.close();
		}
	}

	/**
	 * Sin implementación en este formato.
	 */
	public void setSignatureID() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getHashSignedInfo(final Key k) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setExternalSignature(byte[] cmsBytes) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] arg0, String arg1, boolean arg2, String arg3, String arg4, String arg5) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] arg0, String arg1, boolean arg2, String arg3, String arg4, String arg5, byte[] arg6, String arg7, String arg8)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] arg0, String arg1, String arg2, boolean arg3, String arg4, String arg5, String arg6, byte[] arg7, String arg8,
			String arg9, X509Certificate arg10, List arg11, List arg12, int arg13) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] arg0, String arg1, String arg2, boolean arg3, String arg4, String arg5, String arg6, byte[] arg7, String arg8,
			String arg9, boolean arg10, X509Certificate arg11, List arg12, List arg13, int arg14) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] arg0, String arg1, boolean arg2, String arg3, String arg4, String arg5, byte[] arg6, String arg7, String arg8,
			boolean arg9) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] arg0, String arg1, String arg2, boolean arg3, String arg4, String arg5, String arg6, byte[] arg7, String arg8,
			String arg9, boolean arg10, X509Certificate arg11, List arg12, List arg13, int arg14, boolean arg15) throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
