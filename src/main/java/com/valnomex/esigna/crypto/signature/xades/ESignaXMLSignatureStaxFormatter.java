package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.CounterSignatureFilter;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.SignDataObject;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.ESignaXMLSignatureStaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigObjectBean;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.xml.sign.object.Data;
import com.valnomex.esigna.crypto.xml.sign.object.DataValue;
import com.valnomex.esigna.crypto.xml.sign.object.FloatingData;
import com.valnomex.esigna.crypto.xml.sign.object.MetaData;
import com.valnomex.esigna.crypto.xml.sign.object.SourceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.security.Key;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;

/**
 * Constituye un formateador de firmas usando los c&oacute;digos de la codificaci&oacute;n XML XAdES (XMLDSIG+EXTENSIONS)
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ESignaXMLSignatureStaxFormatter extends ESignFormatter
{
	/** Objeto de gesti&oacute;n de logs */
	private final static LogToolbox log = LogToolbox.createLogInstance(ESignaXMLSignatureStaxFormatter.class.getName());

	/** Namespace XMLDSIG por defecto */
	private String xmldsigNamespace = "http://www.w3.org/2000/09/xmldsig#";

	/** Versi&oacute;n XAdES por defecto */
	private String xadesVersion = "Xadesv132";

	/** Namespace XAdES correspondiente con la versi&oacute;n */
	private String xadesNamespace = "http://uri.etsi.org/01903/v1.3.2#";

	/** Instancia de StAX */
	private ESignaXMLSignatureStaxManager manager = null;

	/* Literales de nombres de elementos de XMLDSIG */
	/** Constante para el identificador a nivel de elemento */
	public static final String XMLDSIG_ID_ATTRIBUTE_NAME = "Id";

	/** Constante para el nombre del elemento ra&iacute;z XMLDSIG */
	public static final String XMLDSIG_ROOT_ELEMENT = "Signature";

	/** Utilidad XAdES que genera las propiedades firmadas y aplica los subformatos */
	private XadesToolboxStaxInt toolbox = null;

	/** Tipo de referencia al elemento SignedProperties de XAdES 1.2.2 */
	public static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";

	/** Constante para el caracter de prefijo del identificador */
	public static final String XML_FRAGMENT_ID = "#";

	/** Literal del prefijo de XMLDSIG */
	public static final String XMLDSIG_PREFIX = "ds";

	/** Nombre XMLDSIG para el elemento SignedInfo */
	public static final String XMLDSIG_SIGNEDINFO_ELEMENT = "SignedInfo";

	/** Nombre XMLDSIG para el elemento CanonicalizationMethod */
	public static final String XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT = "CanonicalizationMethod";

	/** Nombre XMLDSIG para el elemento SignatureMethod */
	public static final String XMLDSIG_SIGNATUREMETHOD_ELEMENT = "SignatureMethod";

	/** Nombre XMLDSIG para el elemento Reference */
	public static final String XMLDSIG_REFERENCE_ELEMENT = "Reference";

	/** Nombre XMLDSIG para el elemento Transforms (dentro de Reference) */
	public static final String XMLDSIG_TRANSFORMS_ELEMENT = "Transforms";

	/** Nombre XMLDSIG para el elemento Transform (dentro de Transforms) */
	public static final String XMLDSIG_TRANSFORM_ELEMENT = "Transform";

	/** Nombre XMLDSIG para el elemento XPath (dentro de Transform) */
	public static final String XMLDSIG_XPATH_ELEMENT = "XPath";

	/** Nombre XMLDSIG para el elemento DigestMethod (dentro de Reference) */
	public static final String XMLDSIG_DIGESTMETHOD_ELEMENT = "DigestMethod";

	/** Nombre XMLDSIG para el elemento DigestValue (dentro de Reference) */
	public static final String XMLDSIG_DIGESTVALUE_ELEMENT = "DigestValue";

	/** Nombre XMLDSIG para el elemento SignatureValue */
	public static final String XMLDSIG_SIGNATUREVALUE_ELEMENT = "SignatureValue";

	/** Nombre XMLDSIG para el elemento Object */
	public static final String XMLDSIG_OBJECT_ELEMENT = "Object";

	/** Nombre XMLDSIG para el atributo Type */
	public static final String XMLDSIG_TYPE_ATTRIBUTE_NAME = "Type";

	/** Nombre XMLDSIG para el atributo Algorithm */
	public static final String XMLDSIG_ALGORITHM_ATTRIBUTE_NAME = "Algorithm";

	/** Nombre XMLDSIG para el prefijo de los identificadores de SignatureValue */
	public static final String XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE = "Signature";

	/** Nombre XMLDSIG del prefijo para el Id de SignatureValue cuando no existe Signature previamente. */
	public static final String XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE = XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE + "-" + XMLDSIG_SIGNEDINFO_ELEMENT;

	/** Nombre XMLDSIG para el atributo MimeType */
	public static final String XMLDSIG_MIMETYPE_ATTRIBUTE_NAME = "MimeType";

	/** Nombre XMLDSIG para el atributo Encoding */
	public static final String XMLDSIG_ENCODING_ATTRIBUTE_NAME = "Encoding";

	/** Nombre XMLDSIG para el atributo URI */
	public static final String XMLDSIG_URI_ATTRIBUTE_NAME = "URI";

	/** Nombre XMLDSIG para el atributo Id de un Object que contiene un SignerDocument */
	public static final String XMLDSIG_SIGNERDOCUMENT_ID_PREFIX = "signerDocument";

	/** Nombre XMLDSIG para el atributo Id del KeyInfo con el certificado de firma y el valor RSA */
	public static final String XMLDSIG_SIGNINGCERTIFICATE_ID_PREFIX = "signingCertificate";

	/** Nombre XMLDSIG para el atributo Id de un Object que contiene una referencia a un SignerDocument (detached) */
	public static final String XMLDSIG_REFSIGNERDOCUMENT_ID_PREFIX = "refSignerDocument";

	/** Nombre XMLDSIG para el atributo Id de un SignatureValue */
	public static final String XMLDSIG_SIGNATUREVALUE_ID_PREFIX = "signatureValue";

	/** Nombre XMLDSIG para el separador de dos literales en un identificador de esta codificaci&oacute;n */
	public static final String XMLDSIG_ID_SEPARATOR = "-";

	/** Nombre del identificador del elemento SignedProperties */
	public static final String ID_SIGNEDPROPERTIES = "signedProperties";

	/** Tipo de la referencia a SignedProperties seg&uacute;n la versi&oacute;n XAdES */
	public String XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

	/** Algoritmo de canonicalizaci&oacute;n */
	public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	/** Algoritmo de canonicalizaci&oacute;n con comentarios */
	public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

	/** Algoritmo de canonicalizaci&oacute;n exclusivo */
	public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

	/** Algoritmo de canonicalizaci&oacute;n exclusivo con comentarios */
	public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	/** URI del nodo ra&iacute;z de la estructura ESignaXMLSign. */
	public static final String ESIGNA_XML_SIGN_NAMESPACE_URI = "http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign";

	/** Prefijo de la estructura eSignaXMLSign */
	public static final String ESIGNA_XML_SIGN_PREFIX = "esigna";

	/** Nombre del nodo ra&iacute;z de la estructura ESignaXMLSign. */
	public static final String ESIGNA_XML_SIGN_ELEMENT = "eSignaXMLSign";

	/** Nombre del elemento contenedor de datos y firmas. */
	public static final String CONTENTS_ELEMENT = "contents";

	/** Nombre del elemento contenedor de datos. */
	public static final String DATA_ELEMENT = "data";

	/** Nombre del atributo id del elemento datos de la estructura eSignaXMLSign. */
	public static final String ID_ATTRIBUTE = "id";

	/** Nombre del atributo refData del elemento signature de la estructura eSignaXMLSign. */
	public static final String REF_DATA_ATTRIBUTE = "refData";

	/** Nombre del elemento contenedor de metadatos. */
	public static final String METADATA_ELEMENT = "metaData";

	/** Nombre del elemento contenedor de un conjunto clave metadato. */
	public static final String METADATAVALUE_ELEMENT = "metaDataValue";

	/** Nombre del elemento contenedor de la clave de un metadato. */
	public static final String KEY_ELEMENT = "key";

	/** Nombre del elemento contenedor del valor de un metadato. */
	public static final String VALUE_ELEMENT = "value";

	/** Nombre del elemento contenedor de la firma de un elemento data. */
	public static final String DATA_SIGNATURE_ELEMENT = "signature";

	/** Nombre del elemento contenedor de datos flotantes. */
	public static final String FLOATINGDATA_ELEMENT = "floatingData";

	/** Nombre del elemento contenedor de un conjunto clave valor de datos flotantes. */
	public static final String FLOATINGDATAVALUE_ELEMENT = "floatingDataValue";

	/** Nombre del elemento contenedor de los datos de origen. */
	public static final String SOURCEDATA_ELEMENT = "sourceData";

	/** Nombre del elemento contenedor de un fichero Base64. */
	public static final String BINARYBASE64_ELEMENT = "binaryBase64";

	/** Nombre del elemento contenedor de firmas. */
	public static final String SIGNATURES_ELEMENT = "signatures";

	/** Nombre del elemento contenedor de una firma. */
	public static final String SIGNATURE_ELEMENT = "signature";

	/** Constante para la codificaci&oacute;n de datos. */
	public static final String ENCODING_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";

	/** Nombre para el Id del Objeto que contiene el documento de imagen */
	public static final String ID_OBJECT_DIGITALIZED_IMAGE = "digitalizedImage";

	/** N&uacute;mero de firma */
	private int signatureNumber = 0;

	/** Mapa que relaciona un identificador con los contenidos de un Object XMLDSig */
	private Map<String, XMLDSigObjectBean> objectBeans = null;

	/** Constante &uacute;nico identificador del KeyInfo */
	public static final String ID_KEYINFO = XMLDSIG_SIGNINGCERTIFICATE_ID_PREFIX;

	/** Firma d&iacute;gital */
	private byte[] signatureValue = null;

	/** Datos binarios canonicalizados que se referencian en la firma */
	private String sourceDataCanonical = null;

	/** Buffer para la escritura de los artefactos de firma cuando se aplica la canonicalizacion */
	private ByteArrayOutputStream outputBuffer = null;

	/** Utilidad de canonicalizaci&oacute;n */
	private C14n canonicalizer = null;

	/** Identificador &uacute;nico del elemento SignatureValue */
	private String signatureValueId = null;

	/** Informaci&oacute;n de la firma a contarfirmar */
	private SignatureInfoObject counterSignatureInfo;

	/** Listado de firmas en un documento SignatureES */
	private List<SignatureInfoObject> signatures;

	/** Manejador de los datos que se quieren firmar */
	private DataHandler dataHandler;

	/** Path del fichero que contiene el documento firmado */
	private String signatureDestPath;

	/** Identificador del elemento binaryBase64 referenciado */
	private String binaryBase64Id;

	/**
	 * Estructura de datos que contiene informaci&oacute;n necesaria para identificar un fichero, as&iacute; como una serie de atributos opcionales.
	 */
	private Data signData = null;

	/** Algoritmo del elemento SignatureMethod */
	private String signatureMethodAlgorithm = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	/**
	 * Defecto: Constructor
	 * 
	 * @param signObj Objeto con informaci&oacute;n de la operaci&oacute;n y documentos a tratar.
	 * @throws Exception Error inesperado
	 */
	public ESignaXMLSignatureStaxFormatter(ESign signObj) throws Exception
	{
		try
		{
			this.signObj = signObj;

			// signatureDestPath is filled only when ESign has no destination path; otherwise it
			// stays null.
			if (signObj.getSignatureDestinationPath() == null)
			{
				signatureDestPath = getDestinationPath();
			}

			// The version from ESign replaces the Xadesv132 default. initToolbox derives the
			// namespace and the toolbox from it.
			xadesVersion = this.signObj.getXadesVersion();

			signData = signObj.getSignDataESignaXMLSign();

			// Data missing from ESign is rebuilt from ESign itself, so the signData == null
			// branches below run only when that builder also returns null.
			if (signData == null)
			{
				signData = ESignaXMLSignatureUtils.buildXMLSignDataFromEsignInstance(this.signObj);
			}

			// With data objects, the first one decides the source: its path when that is
			// non-empty, otherwise its DataHandler. Mode 1 is used when signData exists and mode 2
			// when it does not. Without data objects the mode choice is reversed.
			if (signObj.getSignDataObjects() != null && signObj.getSignDataObjects().length > 0)
			{
				if (signData != null)
				{
					if (hasSignDataPath(signObj.getSignDataObject(0)))
					{
						signDocPath = signObj.getSignDataObject(0).getPath();
					}
					else
					{
						dataHandler = signObj.getSignDataObject(0).getDataHandler();
					}

					initToolbox(1);
				}
				else
				{
					if (hasSignDataPath(signObj.getSignDataObject(0)))
					{
						signDocPath = signObj.getSignDataObject(0).getPath();
					}
					else
					{
						dataHandler = signObj.getSignDataObject(0).getDataHandler();
					}

					initToolbox(2);
				}
			}
			else
			{
				if (signData != null)
				{
					// Without data objects, the destination document is opened as the source.
					signDocPath = getDestinationPath();

					initToolbox(2);
				}
				else
				{
					if (hasSignDataPath(signObj.getSignDataObject(0)))
					{
						signDocPath = signObj.getSignDataObject(0).getPath();
					}
					else
					{
						dataHandler = signObj.getSignDataObject(0).getDataHandler();
					}

					initToolbox(1);

				}
			}

			// Obtención de información sobre las firmas en el fichero
			signatures = loadSignatures();

			// The counter-signature target is picked from the signatures just loaded, so loading
			// must come first.
			if (signObj.isCounterSignature())
			{
				counterSignatureInfo = findCounterSignature();
			}

			// The algorithms are read last. signatureMethodAlgorithm replaces its rsa-sha256
			// default with the URI matching signatureDigestAlgorithm.
			messageDigestAlgorithm = signObj.getMessageDigestAlgorithm();
			signatureDigestAlgorithm = signObj.getSignatureDigestAlgorithm();

			signatureMethodAlgorithm = XMLDSigUtils.getSignatureMethodNamespace(signatureDigestAlgorithm);
		}
		catch (Exception e)
		{
			// Any failure here, including one from initToolbox, surfaces as a plain Exception
			// naming this class.
			throw new Exception("Error en el constructor " + ESignaXMLSignatureStaxFormatter.class.getSimpleName() + " ", e);
		}
	}

	/**
	 * Defecto: Constructor
	 * 
	 * @param signDocPath Path del documento sobre el que se quiere continuar firmando (contrafirmar).
	 * @param xadesVersion Versi&oacute;n de XAdES.
	 * @throws Exception Error inesperado
	 */
	public ESignaXMLSignatureStaxFormatter(String signDocPath, String xadesVersion) throws Exception
	{
		try
		{
			// This constructor opens an existing file in mode 1 and loads its signatures. It does
			// not set signObj.
			this.signDocPath = signDocPath;
			this.xadesVersion = xadesVersion;

			initToolbox(1);

			signatures = loadSignatures();
		}
		catch (Exception e)
		{
			throw new Exception("Error en el constructor " + ESignaXMLSignatureStaxFormatter.class.getSimpleName() + " ", e);
		}

	}

	/**
	 * Obtiene el SignedInfo canonicalizado que se va a firmar.
	 * 
	 * @param key Clave.
	 * @return Bytes del SignedInfo canonicalizado.
	 */
	@Override
	public byte[] getHashSignedInfo(Key key) throws ESignFormatterException
	{
		// Despite the name, this returns the canonical SignedInfo bytes rather than a digest, and
		// the key is ignored. sign() hands these bytes to Signature, which digests them.
		return getSignedInfoHash();
	}

	// Every setExternalSignature overload rejects the call. This formatter places the value
	// through ESign.setExternalSignature inside sign().
	@Override
	public void setExternalSignature(byte[] signature) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signature, String messageDigestAlgorithm, boolean attached, String dataFormat, String signatureMode, String signatureDestinationPath)
			throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signature, String messageDigestAlgorithm, boolean attached, String dataFormat, String signatureMode, String signatureDestinationPath,
			byte[] timeStampUrl, String timeStampAcceptedPolicy, String reason) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signature, String messageDigestAlgorithm, boolean attached, String dataFormat, String signatureMode, String signatureDestinationPath,
			byte[] timeStampUrl, String timeStampAcceptedPolicy, String reason, boolean timeStampForceTsContent) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signature, String messageDigestAlgorithm, String estimateSignatureSize, boolean attached, String dataFormat, String signatureMode, String signatureDestinationPath,
			byte[] timeStampUrl, String timeStampAcceptedPolicy, String reason, X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs, int signatureSize) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signature, String messageDigestAlgorithm, String estimateSignatureSize, boolean attached, String dataFormat, String signatureMode, String signatureDestinationPath,
			byte[] timeStampUrl, String timeStampAcceptedPolicy, String reason, boolean timeStampForceTsContent, X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs,
			int signatureSize) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signature, String messageDigestAlgorithm, String estimateSignatureSize, boolean attached, String dataFormat, String signatureMode, String signatureDestinationPath,
			byte[] timeStampUrl, String timeStampAcceptedPolicy, String reason, boolean timeStampForceTsContent, X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs,
			int signatureSize, boolean verifyTimeStampCertificate) throws ESignFormatterException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Inicializa el manager de creaci&oacute;n del elemento Signature.
	 * 
	 * @param mode Modo.
	 * @throws ESignFormatterException Error.
	 */
	private void initToolbox(int mode) throws ESignFormatterException
	{
		try
		{
			// The namespace follows xadesVersion. The manager reads from signDocPath when that is
			// set, otherwise from dataHandler. When neither is set, manager keeps its previous
			// value.
			xadesNamespace = XadesUtils.getNamespaceForXadesVersion(xadesVersion);

			if (signDocPath != null)
			{
				manager = new ESignaXMLSignatureStaxManager(signDocPath, mode, this);
			}
			else if (dataHandler != null)
			{
				manager = new ESignaXMLSignatureStaxManager(dataHandler, mode, this);
			}

			// Only Xadesv122 selects the 1.2.2 toolbox and Reference type. Every other value, null
			// included, gets the 1.3.2 toolbox and the unversioned type.
			if (xadesVersion != null && xadesVersion.equals("Xadesv122"))
			{
				toolbox = new ESignaXMLSignatureToolboxStax_V122(manager, ALGO_ID_C14N_OMIT_COMMENTS);
				XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
			}
			else if (xadesVersion != null && xadesVersion.equals("Xadesv132"))
			{
				toolbox = new ESignaXMLSignatureToolboxStax_V132(manager, ALGO_ID_C14N_OMIT_COMMENTS);
				XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903#SignedProperties";
			}
			else
			{
				toolbox = new ESignaXMLSignatureToolboxStax_V132(manager, ALGO_ID_C14N_OMIT_COMMENTS);
				XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903#SignedProperties";
			}

			// objectBeans is recreated on every call, which drops any stored SignedInfo, KeyInfo
			// or SignedProperties.
			objectBeans = new HashMap<String, XMLDSigObjectBean>();
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error durante la inicialización del manager ", e);
		}
		catch (Throwable e)
		{
			// Errors are wrapped in the same way as exceptions.
			throw new ESignFormatterException("Error durante la inicialización del manager ", e);
		}
	}

	/**
	 * Launch XAdES subformats using specified parameters.
	 * 
	 * @param subformat Specific XAdES subformat.
	 * @param detached True to generate a detached signature.
	 * @param referenceUri URI prefix to associate the digital signature to the digital representation of the digitalized document.
	 * @param referenceId Identifier for reference object.
	 * @param referenceDescription Signed item description.
	 * @param signerDocumentDigestValue Digest value data.
	 * @param signerDocumentMimeType Signed item mimeType.
	 * @param signerDocumentEncoding Signed item encoding.
	 * @param signingCertificate Signing certificate.
	 * @param verifiedCertificateChain Verified certificate chain.
	 * @param verifiedCRLs Associated certificate revocation lists (if available)
	 * @param attributesMode Atributtes mode
	 * @param signatureNumber Signature number.
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String subformat, boolean detached, String referenceUri, String referenceId, String referenceDescription, byte[] signerDocumentDigestValue, String signerDocumentMimeType,
			String signerDocumentEncoding, boolean isTimeStamping, X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs, String proxyHost, String proxyPort,
			boolean attributesMode, Map attributesMap, int signatureNumber) throws Exception
	{
		try
		{
			// Here forceRefresh comes from the static
			// ESign.forceAddSignatureTimeStampValidationData. The other overload takes it from the
			// caller.
			applySubformatsToolbox(subformat, detached, referenceUri, referenceId, referenceDescription, signerDocumentDigestValue, signerDocumentMimeType, signerDocumentEncoding, isTimeStamping, signingCertificate,
					verifiedCertificateChain, verifiedCRLs, proxyHost, proxyPort, attributesMode, attributesMap, signatureNumber, ESign.forceAddSignatureTimeStampValidationData);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error en la aplicación de subformato: " + subformat, e);
		}
	}

	@Override
	public void applySubformats(String subformat, boolean detached, String referenceUri, String referenceId, String referenceDescription, byte[] signerDocumentDigestValue, String signerDocumentMimeType,
			String signerDocumentEncoding, boolean isTimeStamping, X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs, String proxyHost, String proxyPort,
			boolean attributesMode, Map attributesMap, int signatureNumber, boolean forceRefresh) throws Exception
	{
		try
		{
			applySubformatsToolbox(subformat, detached, referenceUri, referenceId, referenceDescription, signerDocumentDigestValue, signerDocumentMimeType, signerDocumentEncoding, isTimeStamping, signingCertificate,
					verifiedCertificateChain, verifiedCRLs, proxyHost, proxyPort, attributesMode, attributesMap, signatureNumber, forceRefresh);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error en la aplicación de subformato: " + subformat, e);
		}
	}

	private void applySubformatsToolbox(String subformat, boolean detached, String referenceUri, String referenceId, String referenceDescription, byte[] signerDocumentDigestValue, String signerDocumentMimeType,
			String signerDocumentEncoding, boolean isTimeStamping, X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs, String proxyHost, String proxyPort, boolean attributesMode,
			Map attributesMap, int signatureNumber, boolean forceRefresh) throws ESignFormatterException
	{
		try
		{
			if (toolbox != null)
			{
				// Nothing happens without a toolbox. The manager is restarted before the toolbox
				// reads the document.
				manager.restartReadOnly();

				toolbox.applySubformats(subformat, detached, referenceUri, referenceId, referenceDescription, signerDocumentDigestValue, signerDocumentMimeType, signerDocumentEncoding, isTimeStamping,
						signingCertificate, verifiedCertificateChain, verifiedCRLs, proxyHost, proxyPort, attributesMode, attributesMap, signatureNumber, forceRefresh);
			}
		}
		catch (Exception e)
		{
			log.error("Error durante la aplicación del subformato XAdES: " + subformat, e);
			throw new ESignFormatterException("Error durante la aplicación del subformato XAdES: " + subformat, e);
		}
	}

	/**
	 * Genera los datos binarios a partir de los datos previamente establecidos por los flujos de datos firmados y metadatos. Posteriormente los datos generados se utilizarán para el resumen que será firmado.
	 * 
	 * @throws ESignFormatterException Error durante la generaci&oacute;n del documento que se va a firmar
	 * @throws UntractableCapabilityException Error durante la generaci&oacute;n del documento que se va a firmar
	 */
	@Override
	public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException
	{
		try
		{
			// The provider is registered before any digest, canonicalization or signing in this
			// run.
			CryptoUtils.registerBCProvider();

			SignDataObject[] signDataObjects = signObj.getSignDataObjects();

			// Al ser una contrafirma se establece como signatureNumber el número de firmas
			// del documento eSignaXMLSign.
			if (signObj.isCounterSignature())
			{
				try
				{
					// The new signature takes the count of existing Signature elements as its
					// number. With two already present, its ids end in -2, for example Signature-2
					// and signatureValue-2.
					signatureNumber = countSignatures();

					manager.restartReadOnly();

					manager.initDocumentEdit();

					// The manager writes the counter-signature into the target chosen in the
					// constructor.
					manager.includeCounterSignature(counterSignatureInfo);

					// When the caller has set a destination, it is redirected to the source path
					// plus .temp, so doc.xml becomes doc.xml.temp. getSignedDocBytes later reads
					// that file and deletes it.
					if (signObj.getSignatureDestinationPath() != null && signDocPath != null)
						signObj.setSignatureDestinationPath(signDocPath.concat(".temp"));
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error durante la contrafirma eSignaXMLSign ", e);
				}
				finally
				{
					// Counter-signing and building a new document close with closeDocumentWriter.
					// Adding to an existing document closes with closeDocument.
					closeDocumentWriter();

				}
			}
			else if (signDataObjects != null && signDataObjects.length > 0)
			{
				String idData = null;

				try
				{
					if (signData == null)
					{
						signData = ESignaXMLSignatureUtils.buildXMLSignDataFromEsignInstance(signObj);
					}

					signatureNumber = countSignatures();
					idData = signData.getId();

					// If data with this id, or a binaryBase64 with it, already exists, only a new
					// signature over it is added. Otherwise the data and its signature are both
					// appended. A failed lookup counts as existing.
					if (checkIdentifierExists(idData))
					{
						// Se añade una nueva firma sobre los datos ya añadidos a la estructura.

						// Se obtiene el canonicalizado de los datos binarios a tratar.
						manager.restartReadOnly();

						// Each manager query here is preceded by restartReadOnly; keep that
						// pairing for any new query.
						binaryBase64Id = getSourceDataBinaryId(idData);

						manager.restartReadOnly();

						// The existing binaryBase64 is canonicalized with the same algorithm the
						// data Reference declares in its transform.
						sourceDataCanonical = getCanonicalizedNode(ESignaXMLSignatureStaxFormatter.ALGO_ID_C14N_OMIT_COMMENTS, binaryBase64Id);

						manager.restartReadOnly();
						// goToElement stops short of the named end tag, and that tag is written by
						// hand below. Here that means </signatures> after the new signature, or
						// </contents> just before a new signatures element is opened.
						if (manager.checkNodeExists(SIGNATURES_ELEMENT))
						{
							String[] orderedNodes = new String[] { ESIGNA_XML_SIGN_ELEMENT, SIGNATURES_ELEMENT };

							manager.restartReadOnly();

							manager.initDocumentEdit();

							manager.goToElement(orderedNodes, 1, SIGNATURES_ELEMENT, XMLStreamConstants.END_ELEMENT);
						}
						else
						{
							String[] orderedNodes = new String[] { ESIGNA_XML_SIGN_ELEMENT };

							manager.restartReadOnly();

							manager.initDocumentEdit();

							manager.goToElement(orderedNodes, 0, CONTENTS_ELEMENT, XMLStreamConstants.END_ELEMENT);

							manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, CONTENTS_ELEMENT, false, false);

							manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURES_ELEMENT, null, null, false, false, false, false, null, false);
						}

						// The Id SIGN-ID-N uses the same number as the Signature inside it, and
						// refData ties it to the data id.
						writeSignature("SIGN-ID-" + signatureNumber, signData.getId());

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURES_ELEMENT, false, false);

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_ELEMENT, false, false);

						if (signObj.getSignatureDestinationPath() != null && signDocPath != null)
							signObj.setSignatureDestinationPath(signDocPath.concat(".temp"));
					}
					else
					{
						// Se añaden los datos nuevos y su firma.
						String[] orderedNodes = new String[] { ESIGNA_XML_SIGN_ELEMENT, CONTENTS_ELEMENT };

						// This branch needs a signatures element that already holds a signature.
						// The copy stops at the end of a signature, closes it, and appends the new
						// signature after it.
						manager.restartReadOnly();

						manager.initDocumentEdit();

						manager.goToElement(orderedNodes, 1, CONTENTS_ELEMENT, XMLStreamConstants.END_ELEMENT);

						writeData(signData);

						orderedNodes = new String[] { ESIGNA_XML_SIGN_ELEMENT, SIGNATURES_ELEMENT };

						manager.goToElement(orderedNodes, 1, SIGNATURE_ELEMENT, XMLStreamConstants.END_ELEMENT);

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURE_ELEMENT, false, false);

						writeSignature("SIGN-ID-" + signatureNumber, signData.getId());

						// Terminar.

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURES_ELEMENT, false, false);

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_ELEMENT, false, false);

						if (signObj.getSignatureDestinationPath() != null && signDocPath != null)
							signObj.setSignatureDestinationPath(signDocPath.concat(".temp"));
					}
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error durante la firma eSignaXMLSign ", e);
				}
				finally
				{
					closeDocument();
				}
			}
			else
			{
				// Se crea desde 0 una estructura ESignaXMLSign.
				if (signData == null)
				{
					// A new document requires data; without it nothing is written.
					throw new ESignFormatterException("Error, no se han establecidos los datos que se van a firmar ");
				}

				try
				{
					if (signData == null)
					{
						signData = ESignaXMLSignatureUtils.buildXMLSignDataFromEsignInstance(signObj);
					}

					// Only the first namespace row is filled, so the root declares only the esigna
					// prefix. The ds and etsi prefixes are declared on each Signature.
					String[][] firstSrtElementNamespaces = new String[3][XmlStreamUtils.XMLNS_FIELD_SIZE];
					firstSrtElementNamespaces[0][XmlStreamUtils.XMLNS_PREFIX_POSITION] = ESIGNA_XML_SIGN_PREFIX;
					firstSrtElementNamespaces[0][XmlStreamUtils.XMLNS_URI_POSITION] = ESIGNA_XML_SIGN_NAMESPACE_URI;

					manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_ELEMENT, firstSrtElementNamespaces, null, false, false, false, false, null, false);

					writeContents(signData);

					// Without an earlier count, signatureNumber is 0 here, which gives SIGN-ID-0
					// and Signature-0.
					writeSignatures("SIGN-ID-" + signatureNumber, signData.getId());

					manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_ELEMENT, false, false);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error durante la firma eSignaXMLSign ", e);
				}
				finally
				{
					closeDocumentWriter();
				}
			}
		}
		catch (Exception e)
		{
			log.error("Error durante la generación de los datos firmados ", e);
			throw new ESignFormatterException("Error durante la generación de los datos firmados ", e);
		}
	}

	/**
	 * Calcula la firma de los datos firmados generando finalmente el documento eSignaXMLSign con dicha firma.
	 * 
	 * @param privateKey Clave privada del firmante.
	 * @throws ESignFormatterException Error durante la generaci&oacute;n de la firma
	 * @throws ProviderException Error al inicializar la firma
	 */
	@Override
	public void sign(PrivateKey privateKey) throws ESignFormatterException, ProviderException
	{
		Signature signature = null;

		try
		{
			// Cálculo y obtención de la firma.
			signature = Signature.getInstance(signatureDigestAlgorithm);

			signature.initSign(privateKey);

			// Signature digests and signs in one step, so the canonical SignedInfo bytes are
			// passed in whole. signatureDigestAlgorithm has to name the same scheme as the
			// SignatureMethod URI derived from it in the constructor. buildDataToBeSigned must run
			// first, or no SignedInfo is stored and this call fails.
			signature.update(getHashSignedInfo(privateKey));

			// The value and the SignatureValue Id recorded by writeSignatureValue go to
			// ESign.setExternalSignature together with the destination path. After
			// buildDataToBeSigned, that path may be the .temp file.
			signatureValue = signature.sign();

			// Escritura de la firma en el fichero de salida.
			ESign.setExternalSignature(signObj.getSignatureDestinationPath(), getSignatureIdValue(), signatureValue, true, signObj.getReferences(), "ESIGNA_XML_SIGN_STAX_FS", signObj.getSignatureSubformat(), signObj.getXadesVersion(),
					signObj.isTimeStampingRequired(), signObj.getTSAAuthority(), signObj.getTimestampUser(), signObj.getTimestampPassword(), signObj.getTimestampCertIn(), signObj.getTimestampJksPath(),
					signObj.getTimestampJksPassword(), signObj.isVerifyTimeStamp(), new ArrayList(signObj.getVerifiedCertificateChain()), new ArrayList(signObj.getVerifiedCRLs()), signatureNumber, false);
		}
		catch (ESignFormatterException e)
		{
			// ESignFormatterException passes through unchanged; any other exception is wrapped.
			log.errorWithTrace("Error durante la firma eSignaXMLSign ", e);
			throw e;
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error durante la firma eSignaXMLSign ", e);
			throw new ESignFormatterException("Error durante la firma eSignaXMLSign ", e);
		}
	}

	/**
	 * Obtiene el documento firmado.
	 * 
	 * @return Firma d&iacute;gital
	 */
	@Override
	public byte[] getSignedDocBytes()
	{
		byte[] aux = null;

		try
		{
			// The destination file is read and then deleted, so a second call cannot return the
			// document. On failure null is returned and the error is only logged.
			aux = Conversions.getBytesFromFile(new File(signObj.getSignatureDestinationPath()));

			// Borramos el fichero temporal.
			new File(signObj.getSignatureDestinationPath()).delete();
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error al obtener los bytes del documento firmado ", e);
		}

		return aux;
	}

	/**
	 * Obtiene el valor del campo que contiene siempre la firma.
	 * 
	 * @return Firma d&iacute;gital
	 */
	@Override
	public byte[] getSignatureValue() throws ESignFormatterException
	{
		// Null until sign() succeeds.
		return signatureValue;
	}

	/**
	 * Recupera los datos canonicalizados de sólo el elemento binaryBase64 indicado
	 * 
	 * @param algorithm Algoritmo de canonicalizaci&oacute;n
	 * @param attValue Valor del atributo id
	 * @return Datos canonicalizados y recuperados en una cadena de texto
	 * @throws ESignFormatterException Error al recuperar los datos canonicalizados o error al generar el objeto que los contiene
	 */
	private String getCanonicalizedNode(String algorithm, String attValue) throws ESignFormatterException
	{
		try
		{
			// binaryBase64 is found by its id attribute; callers restart the manager first.
			return manager.getCanonicalizedNodeText(algorithm, BINARYBASE64_ELEMENT, ID_ATTRIBUTE, attValue);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error, no se ha podido obtener la canonicalización del elemento " + attValue, e);
		}
	}

	/**
	 * Obtiene el Identificador binario del elemento sourceData.
	 * 
	 * @param idData Identificador del elemento data original.
	 * @return Identificador.
	 * @throws ESignFormatterException Error.
	 */
	private String getSourceDataBinaryId(String idData) throws ESignFormatterException
	{
		try
		{
			return manager.getSourceDataBinaryBase64Id(idData);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error, no se ha podido obtener el identificador del elemento " + SOURCEDATA_ELEMENT + ", " + BINARYBASE64_ELEMENT + " " + idData, e);
		}
	}

	/**
	 * Comprueba si existe un identificador en data o binaryBase64.
	 * 
	 * @param identifier Identificador.
	 * @return True si existe, false en caso contrario.
	 */
	private boolean checkIdentifierExists(String identifier)
	{
		// This starts as true, so a failing lookup reports the id as existing and the caller takes
		// the add-signature path.
		boolean exists = true;

		try
		{
			log.debug("Iniciando la comprobación del identificador " + identifier + " en " + DATA_ELEMENT + " y en " + BINARYBASE64_ELEMENT);

			if (!dataNodeExists(identifier))
			{
				if (!binaryBase64NodeExists(identifier))
				{
					exists = false;
				}
				else
				{
					log.debug("Existe el identificador " + identifier + " en " + BINARYBASE64_ELEMENT);
				}
			}
			else
			{
				log.debug("Existe el identificador " + identifier + " en " + DATA_ELEMENT);
			}
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error, no se ha podido comprobar el identificador " + identifier, e);
		}

		return exists;
	}

	/**
	 * Cuenta el número de firmas que contiene un fichero eSignaXMLSign
	 * 
	 * @return Número de firmas contenidas en el documento.
	 */
	private int countSignatures()
	{
		int numInt = 0;

		try
		{
			manager.restartReadOnly();
			// Elements named Signature are counted; a failure gives 0.
			numInt = manager.getElementCount(XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE);
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error, no se han podido obtener el número de firmas de la estructura eSignaXMLSign ", e);
		}

		return numInt;
	}

	/**
	 * Método que comprueba si existe un valor de atributo id para el elemento data.
	 * 
	 * @param identifier Identificador.
	 * @return True si existe y, false en caso contrario.
	 */
	private boolean dataNodeExists(String identifier)
	{
		boolean exists = false;

		try
		{
			// Without a manager the query below fails and false is returned.
			if (manager != null)
			{
				manager.restartReadOnly();
			}

			exists = manager.checkNodeExists(DATA_ELEMENT, ID_ATTRIBUTE, identifier);
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error, no se ha podido comprobar la existencia del identificador " + identifier + " en " + DATA_ELEMENT, e);
		}

		return exists;
	}

	/**
	 * Método que comprueba si existe un valor de atributo id para el elemento binaryBase64.
	 * 
	 * @param identifier Identificador.
	 * @return True si existe y, false en caso contrario.
	 */
	private boolean binaryBase64NodeExists(String identifier)
	{
		boolean exists = false;

		try
		{
			if (manager != null)
			{
				manager.restartReadOnly();
			}

			exists = manager.checkNodeExists(BINARYBASE64_ELEMENT, ID_ATTRIBUTE, identifier);
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error, no se ha podido comprobar la existencia del identificador " + identifier + " en " + BINARYBASE64_ELEMENT, e);
		}

		return exists;
	}

	/**
	 * Escribe el elemento contents de la estructura eSignaXMLSign.
	 * 
	 * @param data Datos.
	 * @throws ESignFormatterException Error.
	 */
	private void writeContents(final Data data) throws ESignFormatterException
	{
		try
		{
			manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, CONTENTS_ELEMENT, null, null, false, false, false, false, null, false);

			writeData(data);

			manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, CONTENTS_ELEMENT, false, false);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error no se ha podido crear el elemento " + CONTENTS_ELEMENT + " de la estructura eSignaXMLSign ", e);
		}
	}

	/**
	 * Método que escribe un elemento data.
	 * 
	 * @param data Datos.
	 * @throws ESignFormatterException Error.
	 */
	private void writeData(final Data data) throws ESignFormatterException
	{
		try
		{
			String[][] dataAttributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			dataAttributes[0] = XmlStreamUtils.getAttribute(null, ID_ATTRIBUTE, null, null, data.getId());

			// Children follow a fixed order: metaData, signature, floatingData, sourceData. Each
			// optional part is skipped when null; sourceData is always written.
			manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, DATA_ELEMENT, null, dataAttributes, false, false, false, false, null, false);

			if (data.getMetadata() != null)
			{
				MetaData datas = data.getMetadata();

				try
				{
					manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, METADATA_ELEMENT, null, null, false, false, false, false, null, false);

					// Each entry becomes a metaDataValue with key then value; an empty list gives
					// an empty metaData element.
					for (final DataValue d : (List<DataValue>) datas.getMetaDataValue())
					{
						manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, METADATAVALUE_ELEMENT, null, null, false, false, false, false, null, false);

						manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, KEY_ELEMENT, null, null, false, false, false, false, null, false);
						manager.addCharactersElement(d.getKey(), false, false);
						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, KEY_ELEMENT, false, false);

						manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, VALUE_ELEMENT, null, null, false, false, false, false, null, false);
						manager.addCharactersElement(d.getValue(), false, false);
						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, VALUE_ELEMENT, false, false);

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, METADATAVALUE_ELEMENT, false, false);
					}

					manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, METADATA_ELEMENT, false, false);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error no se ha podido crear el elemento " + METADATA_ELEMENT + " de la estructura eSignaXMLSign ", e);
				}
			}

			if (data.getSignature() != null)
			{
				String sign = data.getSignature();

				try
				{
					manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURE_ELEMENT, null, null, false, false, false, false, null, false);

					manager.addCharactersElement(sign, false, false);

					manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURE_ELEMENT, false, false);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error no se ha podido crear el elemento " + SIGNATURE_ELEMENT + " de la estructura eSignaXMLSign ", e);
				}
			}

			if (data.getFloatingData() != null)
			{
				FloatingData datas = data.getFloatingData();

				try

				{
					manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, FLOATINGDATA_ELEMENT, null, null, false, false, false, false, null, false);

					for (final DataValue d : (List<DataValue>) datas.getFloatingDataValue())
					{
						manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, FLOATINGDATAVALUE_ELEMENT, null, null, false, false, false, false, null, false);

						manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, KEY_ELEMENT, null, null, false, false, false, false, null, false);
						manager.addCharactersElement(d.getKey(), false, false);
						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, KEY_ELEMENT, false, false);

						manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, VALUE_ELEMENT, null, null, false, false, false, false, null, false);
						manager.addCharactersElement(d.getValue(), false, false);
						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, VALUE_ELEMENT, false, false);

						manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, FLOATINGDATAVALUE_ELEMENT, false, false);
					}

					manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, FLOATINGDATA_ELEMENT, false, false);
				}
				catch (Exception e)
				{
					throw new ESignFormatterException("Error no se ha podido crear el elemento " + FLOATINGDATA_ELEMENT + " de la estructura eSignaXMLSign ", e);
				}

			}

			SourceData sourceData = data.getSourceData();

			try
			{
				manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, SOURCEDATA_ELEMENT, null, null, false, false, false, false, null, false);

				// writeBinaryBase64 also stores the canonical binaryBase64 element in
				// sourceDataCanonical, which writeReferences digests for the data Reference.
				// writeData therefore has to run before writeSignature.
				String binaryBase64Xml = writeBinaryBase64(sourceData);

				// The binaryBase64 element is copied as prebuilt text, not through element events.
				manager.toWriter(binaryBase64Xml);

				manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SOURCEDATA_ELEMENT, false, false);

			}
			catch (Exception e)
			{
				throw new ESignFormatterException("Error no se ha podido crear el elemento " + SOURCEDATA_ELEMENT + " de la estructura eSignaXMLSign ", e);
			}

			manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, DATA_ELEMENT, false, false);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error no se ha podido crear el elemento " + DATA_ELEMENT + " de la estructura eSignaXMLSign ", e);
		}
	}

	/**
	 * Escribe los elementos finales para la creaci&oacute;n de la firma/s y escribe la firma inicial.
	 * 
	 * @param signatureId Identificador &uacute;nico para la/s firma/s.
	 * @param dataId Identificador del elemento data al cual está referenciado la firma.
	 * @throws ESignFormatterException Error.
	 */
	private void writeSignatures(String signatureId, String dataId) throws ESignFormatterException
	{
		try
		{
			manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURES_ELEMENT, null, null, false, false, false, false, null, false);

			writeSignature(signatureId, dataId);

			manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURES_ELEMENT, false, false);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error no se ha podido crear el elemento " + SIGNATURES_ELEMENT + " de la estructura eSignaXMLSign ", e);
		}
	}

	/**
	 * Escribe una firma en el eSignaXMLSign contenedor.
	 * 
	 * @param signatureId Identificador.
	 * @param dataId Identificador del elemento data al cual está referenciado la firma.
	 * @throws ESignFormatterException Error.
	 */
	private void writeSignature(String signatureId, String dataId) throws ESignFormatterException
	{
		try
		{
			// The id comes from signatureId, and refData names the data element being signed.
			String[][] signatureAttributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			signatureAttributes[0] = XmlStreamUtils.getAttribute(null, ID_ATTRIBUTE, null, null, signatureId);
			signatureAttributes[1] = XmlStreamUtils.getAttribute(null, REF_DATA_ATTRIBUTE, null, null, dataId);

			manager.addStartElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURE_ELEMENT, null, signatureAttributes, false, false, false, false, null, false);

			// Crear un elemento Signature completo con el nuevo identificador.
			try
			{
				// ds and etsi are declared on this Signature, which is why the SignedInfo and
				// KeyInfo tags built as text carry no declarations.
				String[][] namespaces = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
				namespaces[0][XmlStreamUtils.XMLNS_PREFIX_POSITION] = XMLDSIG_PREFIX;
				namespaces[0][XmlStreamUtils.XMLNS_URI_POSITION] = this.xmldsigNamespace;
				namespaces[1][XmlStreamUtils.XMLNS_PREFIX_POSITION] = "etsi";
				namespaces[1][XmlStreamUtils.XMLNS_URI_POSITION] = this.xadesNamespace;

				String[][] idAttribute = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				idAttribute[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
				idAttribute[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;
				// The Signature Id is Signature-N, for example Signature-0; the SignedProperties
				// reference points here.
				idAttribute[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE + "-" + signatureNumber;

				manager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE, namespaces, idAttribute, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				// SignedInfo has to be built first. Its references call createKeyInfo and
				// applySignedFormats, which store the KeyInfo and SignedProperties text that
				// writeKeyInfo and writeObjects copy out next. The children follow the XMLDSig
				// order: SignedInfo, SignatureValue, KeyInfo, Object.
				String signedInfoXml = writeSignedInfo();
				manager.toWriter(signedInfoXml);
				writeSignatureValue();
				writeKeyInfo();
				writeObjects();

				manager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE, false, false);
			}
			catch (Exception e)
			{
				log.error("Error durante la inicialización de la firma XAdES ", e);
				throw new ESignFormatterException("Error durante la inicialización de la firma XAdES ", e);

			}

			manager.addEndElement(ESIGNA_XML_SIGN_PREFIX, SIGNATURE_ELEMENT, false, false);
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error no se ha podido crear el elemento " + SIGNATURE_ELEMENT + " de la estructura eSignaXMLSign", e);
		}
	}

	/**
	 * Escribe un elemento CounterSignature con una firma XAdES completa.
	 * 
	 * @throws ESignFormatterException Error.
	 */
	public void generateXADESCounterSignature() throws ESignFormatterException
	{
		try
		{
			// The etsi prefix is not declared on CounterSignature, so it must already be in scope
			// where the manager writes this. The nested Signature uses the current
			// signatureNumber, just as writeSignature does.
			manager.addStartElement("etsi", "CounterSignature", null, null, false, false, false, false, null, false);

			String[][] namespaces = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
			namespaces[0][XmlStreamUtils.XMLNS_PREFIX_POSITION] = XMLDSIG_PREFIX;
			namespaces[0][XmlStreamUtils.XMLNS_URI_POSITION] = xmldsigNamespace;
			namespaces[1][XmlStreamUtils.XMLNS_PREFIX_POSITION] = "etsi";
			namespaces[1][XmlStreamUtils.XMLNS_URI_POSITION] = xadesNamespace;

			String[][] idAttribute = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			idAttribute[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
			idAttribute[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;
			idAttribute[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE + "-" + signatureNumber;

			manager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE, namespaces, idAttribute, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			String signedInfoXml = writeCounterSignedInfo();
			manager.toWriter(signedInfoXml);
			writeSignatureValue();
			writeKeyInfo();
			writeObjects();

			manager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE, false, false);
			manager.addEndElement("etsi", "CounterSignature", false, false);
		}
		catch (Exception e)
		{
			log.error("Error durante la inicialización de la contrafirma XAdES ", e);
			throw new ESignFormatterException("Error durante la inicialización de la contrafirma XAdES ", e);
		}
	}

	/**
	 * Escribe un elemento Object vacío.
	 * 
	 * @throws ESignFormatterException Error.
	 */
	public void createObjectAndQualifyingProperties() throws ESignFormatterException
	{
		try
		{
			// Despite the name, only an empty ds:Object is written.
			manager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_OBJECT_ELEMENT, null, null, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			manager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_OBJECT_ELEMENT, false, false);
		}
		catch (Exception e)
		{
			log.error("Error durante la creación del elemento " + XMLDSIG_OBJECT_ELEMENT + " y QualifyingProperties ", e);
			throw new ESignFormatterException("Error durante la creación del elemento " + XMLDSIG_OBJECT_ELEMENT + " y QualifyingProperties ", e);
		}
	}

	/**
	 * Cierra y libera recursos del documento de firma al finalizar la escritura y firma del documento. Cierra el Manager de firma para finalizar su escritura en el fichero de destino.
	 * 
	 * @throws ESignFormatterException Error.
	 */
	private void closeDocumentWriter() throws ESignFormatterException
	{
		try
		{
			// canonicalizer and outputBuffer are cleared only after the manager closes without
			// error.
			manager.closeDocumentWriterWithoutRenames();

			canonicalizer = null;
			outputBuffer = null;
		}
		catch (Exception e)
		{
			log.error("Error en la finalizar la firma ", e);
			throw new ESignFormatterException("Error en la finalizar la firma ", e);
		}
	}

	/**
	 * Cierra y libera recursos del documento de firma al finalizar la escritura y firma del documento. Cierra el Manager de firma para finalizar su escritura en el fichero de destino.
	 * 
	 * @throws ESignFormatterException Error.
	 */
	private void closeDocument() throws ESignFormatterException
	{
		try
		{
			// This matches closeDocumentWriter but closes through closeDocument.
			manager.closeDocument();

			canonicalizer = null;
			outputBuffer = null;
		}
		catch (Exception e)
		{
			log.error("Error en la finalizar la firma ", e);
			throw new ESignFormatterException("Error en la finalizar la firma ", e);
		}
	}

	/**
	 * Construye el elemento Object con las propiedades firmadas y los Object de los documentos no detached.
	 * 
	 * @throws ESignFormatterException Error al crear los elementos Object
	 */
	private void writeObjects() throws ESignFormatterException
	{
		try
		{
			manager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_OBJECT_ELEMENT, null, null, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			// The first Object copies the SignedProperties text stored during the references step.
			// Without that entry the lookup fails and an exception follows.
			manager.toWriter(objectBeans.get(ID_SIGNEDPROPERTIES).getContentReference());

			manager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_OBJECT_ELEMENT, false, false);

			// A counter-signature carries only the SignedProperties Object.
			if (!signObj.isCounterSignature())
			{
				for (int i = 0; i < signObj.getSignDataObjects().length; i++)
				{
					if (!signObj.getSignDataObjects()[i].isDetached())
					{
						// One empty Object is written per attached data object, with Base64
						// encoding, an Id, and the data format as MimeType.
						String[][] objectAttributes = new String[3][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						objectAttributes[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
						objectAttributes[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ENCODING_ATTRIBUTE_NAME;
						objectAttributes[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = ENCODING_BASE64;
						objectAttributes[1][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
						objectAttributes[1][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;
						// Id rule: a missing reference name gives signerDocument-i, a name
						// starting with digitalizedImage gets -i appended, and any other name is
						// used as is. For i = 1, digitalizedImage becomes digitalizedImage-1 and a
						// null name becomes signerDocument-1. Two objects that share a plain name
						// share an Id.
						objectAttributes[1][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = (signObj.getSignDataObject(i).getReferenceName() != null ? (signObj.getSignDataObject(i).getReferenceName().startsWith(ID_OBJECT_DIGITALIZED_IMAGE) ? signObj.getSignDataObject(i)
								.getReferenceName()
								+ "-" + i : signObj.getSignDataObject(i).getReferenceName()) : XMLDSIG_SIGNERDOCUMENT_ID_PREFIX + "-" + i);
						objectAttributes[2][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
						objectAttributes[2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_MIMETYPE_ATTRIBUTE_NAME;
						objectAttributes[2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = signObj.getSignDataObject(i).getDataFormat();

						manager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_OBJECT_ELEMENT, null, objectAttributes, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
						manager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_OBJECT_ELEMENT, false, false);
					}
				}
			}
		}
		catch (Exception e)
		{
			log.error("Error durante la creación del elemento " + XMLDSIG_OBJECT_ELEMENT + " ", e);
			throw new ESignFormatterException("Error durante la creación del elemento " + XMLDSIG_OBJECT_ELEMENT + " ", e);
		}
	}

	/**
	 * Construye el elemento SignedInfo formado por CanonicalizationMethod, SignatureMethod y Reference.
	 * 
	 * @return XML del elemento SignedInfo
	 * @throws ESignFormatterException Error al crear el elemento SignedInfo
	 * @throws UntractableCapabilityException Error de algoritmos
	 */
	private String writeSignedInfo() throws ESignFormatterException, UntractableCapabilityException
	{
		StringBuffer sb1 = null;

		try
		{
			// The SignedInfo is built twice in step. The text in sb1 is what gets written to the
			// document. The events fed to the canonicalizer produce the bytes in outputBuffer, and
			// those bytes are what gets signed. Every element appended to sb1 needs matching
			// accept calls, or the signed bytes will not match the written XML. A fresh buffer on
			// each call keeps an earlier SignedInfo out of the result.
			outputBuffer = new ByteArrayOutputStream();

			sb1 = new StringBuffer();

			String[] xmlns1 = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, xmldsigNamespace);
			String[] xmlns2 = XmlStreamUtils.getXmlns("etsi", xadesNamespace);
			String[] xmlns3 = XmlStreamUtils.getXmlns(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_NAMESPACE_URI);
			String[][] aux1 = new String[][] { xmlns1, xmlns2, xmlns3 };

			String[] attr = XmlStreamUtils.getAttribute(null, XMLDSIG_ID_ATTRIBUTE_NAME, null, null, XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE + XMLDSIG_ID_SEPARATOR + signatureNumber);
			String[][] aux2 = new String[][] { attr };

			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(ALGO_ID_C14N_OMIT_COMMENTS, outputBuffer);
			// The subtree flag is on only while the SignedInfo start is accepted, so the namespace
			// list goes on the apex. It is switched off before the children are accepted.
			canonicalizer.c14nSubTree = true;
			canonicalizer.writeToBuffer = true;

			// The canonical apex receives the ds, etsi and esigna declarations, while the written
			// start tag carries none. Under inclusive canonicalization a subtree carries the
			// namespaces in scope from its ancestors. In the document those are declared on the
			// enclosing Signature and root elements, so both forms describe the same element.
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_SIGNEDINFO_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, aux1, aux2, (String) null, null);

			sb1.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_SIGNEDINFO_ELEMENT, null, aux2, null));

			// algoritmo de canonicalización.
			canonicalizer.c14nSubTree = false;

			sb1.append(writeCanonicalizationMethod());

			// algoritmo de firma.
			sb1.append(writeSignatureMethod());

			// referencias del documento.
			sb1.append(writeReferences());

			// The end tag is accepted before the canonical bytes are read, so the stored bytes
			// hold a complete element. They are kept under the fixed key Signature-SignedInfo,
			// with no signature number, so only the latest SignedInfo built by this formatter is
			// signed.
			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_SIGNEDINFO_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

			sb1.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_SIGNEDINFO_ELEMENT, null));

			// Almacena el SignedInfo canonicalizado.
			objectBeans.put(XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE, new XMLDSigObjectBean(new String(outputBuffer.toByteArray(), XmlStreamUtils.DEFAULT_ENCODING), true));

			return sb1.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento SignedInfo ", e);
			throw new ESignFormatterException("Error en la creación del elemento SignedInfo ", e);
		}
	}

	/**
	 * Construye el elemento SignedInfo de una contrafirma formado por CanonicalizationMethod, SignatureMethod y Reference.
	 * 
	 * @return XML del elemento SignedInfo
	 * @throws ESignFormatterException Error al crear el elemento SignedInfo
	 * @throws UntractableCapabilityException Error de algoritmos
	 */
	private String writeCounterSignedInfo() throws ESignFormatterException, UntractableCapabilityException
	{
		StringBuffer sb1 = null;

		try
		{
			// This works like writeSignedInfo apart from the references. The same
			// text-and-canonical lockstep applies, and the result overwrites the stored
			// SignedInfo.
			outputBuffer = new ByteArrayOutputStream();

			sb1 = new StringBuffer();

			String[] xmlns1 = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, xmldsigNamespace);
			String[] xmlns2 = XmlStreamUtils.getXmlns("etsi", xadesNamespace);
			String[] xmlns3 = XmlStreamUtils.getXmlns(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_NAMESPACE_URI);
			String[][] aux1 = new String[][] { xmlns1, xmlns2, xmlns3 };

			String[] attr = XmlStreamUtils.getAttribute(null, XMLDSIG_ID_ATTRIBUTE_NAME, null, null, XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE + XMLDSIG_ID_SEPARATOR + signatureNumber);
			String[][] aux2 = new String[][] { attr };

			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(ALGO_ID_C14N_OMIT_COMMENTS, outputBuffer);
			canonicalizer.c14nSubTree = true;
			canonicalizer.writeToBuffer = true;

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_SIGNEDINFO_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, aux1, aux2, (String) null, null);

			sb1.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_SIGNEDINFO_ELEMENT, null, aux2, null));

			// algoritmo de canonicalización.
			canonicalizer.c14nSubTree = false;

			sb1.append(writeCanonicalizationMethod());

			// algoritmo de firma.
			sb1.append(writeSignatureMethod());

			// referencias del documento.
			sb1.append(writeCounterSignatureReferences());

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_SIGNEDINFO_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

			sb1.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_SIGNEDINFO_ELEMENT, null));

			// Almacena el SignedInfo canonicalizado.
			objectBeans.put(XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE, new XMLDSigObjectBean(new String(outputBuffer.toByteArray(), XmlStreamUtils.DEFAULT_ENCODING), true));

			return sb1.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento SignedInfo para contrafirma ", e);
			throw new ESignFormatterException("Error en la creación del elemento SignedInfo para contrafirma ", e);
		}
	}

	/**
	 * Construye el elemento KeyInfo con el certificado de firma y el valor de la clave.
	 * 
	 * @throws ESignFormatterException Error al crear el elemento KeyInfo
	 */
	private void writeKeyInfo() throws ESignFormatterException
	{
		String keyInfo = null;

		try
		{
			// This copies the KeyInfo text that createKeyInfo stored under signingCertificate-N.
			// When there is no entry, for example with a null certificate, the copy fails.
			keyInfo = objectBeans.get(XMLDSIG_SIGNINGCERTIFICATE_ID_PREFIX + XMLDSIG_ID_SEPARATOR + signatureNumber).getContentReference();

			manager.toWriter(keyInfo);
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento KeyInfo ", e);
			throw new ESignFormatterException("Error en la creación del elemento KeyInfo ", e);
		}
	}

	/**
	 * Construye el elemento SignatureValue vacío y registra su identificador.
	 * 
	 * @throws ESignFormatterException Error al crear el elemento SignatureValue
	 */
	private void writeSignatureValue() throws ESignFormatterException
	{
		String elementId = null;

		try
		{
			String[][] signatureValueAttribute = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			signatureValueAttribute[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
			signatureValueAttribute[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;

			// The element is written empty. Its Id, signatureValue-N, and the signature number are
			// recorded on ESign and returned by getSignatureIdValue, so sign() can place the
			// value. For number 3 the Id is signatureValue-3.
			elementId = XMLDSIG_SIGNATUREVALUE_ID_PREFIX + XMLDSIG_ID_SEPARATOR + signatureNumber;
			signatureValueAttribute[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = elementId;
			signatureValueId = elementId;
			signObj.setSignatureValueId(signatureValueId);

			signObj.setSignatureNumber(signatureNumber);

			manager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATUREVALUE_ELEMENT, null, signatureValueAttribute, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			manager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATUREVALUE_ELEMENT, false, false);
		}

		catch (Exception e)
		{
			log.error("Error en la creación del elemento SignatureValue ", e);
			throw new ESignFormatterException("Error en la creación del elemento SignatureValue ", e);
		}
	}

	/**
	 * Construye el elemento CanonicalizationMethod con el algoritmo de canonicalizaci&oacute;n.
	 * 
	 * @return XML del elemento CanonicalizationMethod
	 * @throws ESignFormatterException Error al crear el elemento CanonicalizationMethod
	 */
	private String writeCanonicalizationMethod() throws ESignFormatterException
	{
		StringBuffer sb = null;
		String[] aux = null;

		try
		{
			sb = new StringBuffer();

			// This declares inclusive canonicalization without comments, the same algorithm every
			// canonicalizer in this class is created with. Changing one requires changing the
			// other.
			aux = XmlStreamUtils.getAttribute(null, XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null, ALGO_ID_C14N_OMIT_COMMENTS);
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, new String[][] { aux },
					(String) null, null);
			sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, null, new String[][] { aux }, null));

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null,
					null);
			sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, null));

			return sb.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación elemento CanonicalizationMethod ", e);
			throw new ESignFormatterException("Error en la creación elemento CanonicalizationMethod ", e);
		}
	}

	/**
	 * Construye el elemento SignatureMethod con el algoritmo de firma.
	 * 
	 * @return XML del elemento SignatureMethod
	 * @throws ESignFormatterException Error al crear el elemento SignatureMethod
	 */
	private String writeSignatureMethod() throws ESignFormatterException
	{
		StringBuffer sb = null;
		String[] aux = null;

		try
		{
			sb = new StringBuffer();

			// signatureMethodAlgorithm is set in the constructor and must name the scheme that
			// sign() uses.
			aux = XmlStreamUtils.getAttribute(null, XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null, signatureMethodAlgorithm);
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_SIGNATUREMETHOD_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, new String[][] { aux }, (String) null, null);
			sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATUREMETHOD_ELEMENT, null, new String[][] { aux }, null));

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_SIGNATUREMETHOD_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
			sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_SIGNATUREMETHOD_ELEMENT, null));

			return sb.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento SignatureMethod ", e);
			throw new ESignFormatterException("Error en la creación del elemento SignatureMethod ", e);
		}
	}

	/**
	 * Construye los elementos Reference que contienen las referencias de los documentos firmados.
	 * 
	 * @return XML de los elementos Reference
	 * @throws ESignFormatterException Error al crear el elemento Reference
	 * @throws UntractableCapabilityException Error de algoritmos
	 */
	private String writeReferences() throws ESignFormatterException, UntractableCapabilityException
	{
		StringBuilder sb1 = null;
		Base64Improved base64 = null;
		X509Certificate[] aux = null;
		X509Certificate[] list_certificates = null;
		String[] vaux = null;
		byte[] certificateContentReference = null;
		byte[] qualifyingPropertiesContentReference = null;

		TransformsDefinition[] transforms = null;

		String certificatesID = null;
		String qualifyingPropertiesID = null;
		String digestValue = null;
		String[][] firstSrtElementNamespaces = null;

		try
		{
			firstSrtElementNamespaces = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
			firstSrtElementNamespaces[0] = XmlStreamUtils.getXmlns(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_NAMESPACE_URI);
			base64 = new Base64Improved();
			sb1 = new StringBuilder();

			// ***************************** Certificate ******************
			certificatesID = XML_FRAGMENT_ID + ID_KEYINFO + XMLDSIG_ID_SEPARATOR + signatureNumber;

			// Three references are written, in this order: KeyInfo, SignedProperties, then the
			// signed binaryBase64 data. The KeyInfo digest is SHA-1 over the canonical bytes from
			// createKeyInfo, matching xmldsig#sha1. The digest names here are fixed and do not
			// follow messageDigestAlgorithm. For number 0, the first two URIs are
			// #signingCertificate-0 and #signedProperties-0.
			certificateContentReference = createKeyInfo(signObj.signingCertificate);

			digestValue = new String(base64.encodeToBase64(CryptoUtils.digest(certificateContentReference, "SHA-1")));

			sb1.append(writeReference(null, null, certificatesID, "http://www.w3.org/2000/09/xmldsig#sha1", digestValue, null));

			// ******************************SignedProperties******************************
			aux = signObj.getCertificateChain();

			ArrayList<X509Certificate> list = null;

			if (aux != null && aux.length > 0)
			{

				// The signing certificate goes first, then the chain, so URI i returned by
				// checkCertificateUris pairs with certificate i.
				list = new ArrayList<X509Certificate>(aux.length + 1);
				list.add(signObj.signingCertificate);
				list.addAll(Arrays.asList(aux));

				list_certificates = new X509Certificate[list.size()];
				list.toArray(list_certificates);
			}
			else
			{
				list_certificates = new X509Certificate[] { signObj.signingCertificate };
			}

			vaux = checkCertificateUris(signObj.getSigningCertificatesURI(), signObj.isCheckCertificateURI(), signObj.isSaveRelativeLocalUri(), signObj.getSignatureDestinationPath(), list_certificates);

			// The SignedProperties point at the Signature being built; for number 0 that is
			// #Signature-0. The esigna namespace row is passed along with them.
			certificateContentReference = toolbox.applySignedFormats(signObj, XML_FRAGMENT_ID + XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE + XMLDSIG_ID_SEPARATOR + signatureNumber, signatureNumber, vaux,
					signObj.getSignatureproductionPlace(), signObj.getSignerRoles(), null, false, false, firstSrtElementNamespaces).getBytes();

			// The digest is taken over the canonical SignedProperties supplied by the toolbox, not
			// over the text returned by applySignedFormats. That text is kept only for the Object
			// that writeObjects writes. The SHA-256 name has to agree with the xmlenc#sha256
			// DigestMethod written beside it.
			qualifyingPropertiesContentReference = toolbox.getCanonicalizedSignedProperties();

			digestValue = new String(base64.encodeToBase64(CryptoUtils.digest(qualifyingPropertiesContentReference, "SHA-256")));

			objectBeans.put(ID_SIGNEDPROPERTIES, new XMLDSigObjectBean(new String(certificateContentReference), true));

			qualifyingPropertiesID = XML_FRAGMENT_ID + ID_SIGNEDPROPERTIES + XMLDSIG_ID_SEPARATOR + signatureNumber;

			sb1.append(writeReference(null, XMLDSIG_REF_XADES_TYPE, qualifyingPropertiesID, "http://www.w3.org/2001/04/xmlenc#sha256", digestValue, null));

			// *************** Digitalized signingDocument*************
			transforms = new TransformsDefinition[1];
			// This single inclusive canonicalization transform uses the same algorithm that
			// produced sourceDataCanonical.
			transforms[0] = new TransformsDefinition();
			transforms[0].setAlgorithm(ALGO_ID_C14N_OMIT_COMMENTS);

			// sourceDataCanonical is set in one of two ways: by writeBinaryBase64 when the data is
			// written in this run, or from the existing document in buildDataToBeSigned. The
			// digest covers the whole canonical binaryBase64 element, tags included.
			digestValue = new String(base64.encodeToBase64(CryptoUtils.digest(sourceDataCanonical.getBytes(), "SHA-256")));

			sb1.append(writeReference(null, null, XML_FRAGMENT_ID + binaryBase64Id, "http://www.w3.org/2001/04/xmlenc#sha256", digestValue, transforms));

			return sb1.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento Reference ", e);
			throw new ESignFormatterException("Error en la creación del elemento Reference", e);
		}
	}

	/**
	 * Construye los elementos Reference de una contrafirma, incluida la referencia a la firma contrafirmada.
	 * 
	 * @return XML de los elementos Reference
	 * @throws ESignFormatterException Error al crear el elemento Reference
	 * @throws UntractableCapabilityException Error de algoritmos
	 */
	private String writeCounterSignatureReferences() throws ESignFormatterException, UntractableCapabilityException
	{
		StringBuilder sb1 = null;
		Base64Improved base64 = null;
		X509Certificate[] aux = null;
		X509Certificate[] list_certificates = null;
		String[] vaux = null;
		byte[] certificateContentReference = null;
		byte[] qualifyingPropertiesContentReference = null;

		String certificatesID = null;
		String qualifyingPropertiesID = null;
		String signatureValue = null;
		String digestValue = null;
		String[][] firstSrtElementNamespaces = null;

		try
		{
			firstSrtElementNamespaces = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
			firstSrtElementNamespaces[0] = XmlStreamUtils.getXmlns(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_NAMESPACE_URI);

			base64 = new Base64Improved();
			sb1 = new StringBuilder();

			// ***************************** KeyInfo ******************
			certificatesID = XML_FRAGMENT_ID + ID_KEYINFO + XMLDSIG_ID_SEPARATOR + signatureNumber;

			// The first two references are the same as in writeReferences. The third points at the
			// counter-signed SignatureValue instead of the data.
			certificateContentReference = createKeyInfo(signObj.signingCertificate);

			digestValue = new String(base64.encodeToBase64(CryptoUtils.digest(certificateContentReference, "SHA-1")));

			sb1.append(writeReference(null, null, certificatesID, "http://www.w3.org/2000/09/xmldsig#sha1", digestValue, null));

			// ******************************SignedProperties******************************
			aux = signObj.getCertificateChain();

			ArrayList<X509Certificate> list = null;

			if (aux != null && aux.length > 0)
			{

				list = new ArrayList<X509Certificate>(aux.length + 1);
				list.add(signObj.signingCertificate);
				list.addAll(Arrays.asList(aux));

				list_certificates = new X509Certificate[list.size()];
				list.toArray(list_certificates);
			}
			else
			{
				list_certificates = new X509Certificate[] { signObj.signingCertificate };
			}

			vaux = checkCertificateUris(signObj.getSigningCertificatesURI(), signObj.isCheckCertificateURI(), signObj.isSaveRelativeLocalUri(), signObj.getSignatureDestinationPath(), list_certificates);

			certificateContentReference = toolbox.applySignedFormats(signObj, XML_FRAGMENT_ID + XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE + XMLDSIG_ID_SEPARATOR + signatureNumber, signatureNumber, vaux,
					signObj.getSignatureproductionPlace(), signObj.getSignerRoles(), null, false, false, firstSrtElementNamespaces).getBytes();

			qualifyingPropertiesContentReference = toolbox.getCanonicalizedSignedProperties();

			digestValue = new String(base64.encodeToBase64(CryptoUtils.digest(qualifyingPropertiesContentReference, "SHA-256")));

			objectBeans.put(ID_SIGNEDPROPERTIES, new XMLDSigObjectBean(new String(certificateContentReference), true));

			qualifyingPropertiesID = XML_FRAGMENT_ID + ID_SIGNEDPROPERTIES + XMLDSIG_ID_SEPARATOR + signatureNumber;

			sb1.append(writeReference(null, XMLDSIG_REF_XADES_TYPE, qualifyingPropertiesID, "http://www.w3.org/2001/04/xmlenc#sha256", digestValue, null));

			// ************* Contra Firma****************
			signatureValue = XML_FRAGMENT_ID + counterSignatureInfo.getSignatureValueId();
			// The third reference points at the SignatureValue of the target signature, with the
			// XAdES CountersignedSignature type. For a target id signatureValue-1 the URI is
			// #signatureValue-1. The local signatureValue string shadows the byte array field. The
			// digest is over the canonical SignatureValue held by counterSignatureInfo.
			String signatureValueCanonicalized = counterSignatureInfo.getSignatureValueCanonicalized();
			digestValue = new String(base64.encodeToBase64(CryptoUtils.digest(signatureValueCanonicalized.getBytes(), "SHA-256")));

			sb1.append(writeReference(null, "http://uri.etsi.org/01903#CountersignedSignature", signatureValue, "http://www.w3.org/2001/04/xmlenc#sha256", digestValue, null));

			return sb1.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento Reference para contrafirmas ", e);
			throw new ESignFormatterException("Error en la creación del elemento Reference para contrafirmas ", e);
		}
	}

	/**
	 * Construye un elemento Reference.
	 * 
	 * @param idRef Identificador del elemento Reference (no se utiliza).
	 * @param type Tipo de objeto referenciado.
	 * @param uri URI al contenido.
	 * @param digestMethodAlgorithm Algoritmo de resumen.
	 * @param digestValue Valor del resumen.
	 * @param transforms Array con las transformadas.
	 * @return Elemento Reference.
	 * @throws ESignFormatterException Error.
	 */
	private String writeReference(String idRef, String type, String uri, String digestMethodAlgorithm, String digestValue, TransformsDefinition[] transforms) throws ESignFormatterException
	{
		StringBuilder sb = null;
		String[][] arr = null;

		try
		{
			arr = null;
			sb = new StringBuilder();

			// Empty strings count as absent. When both are set, Type comes before URI; with
			// neither, Reference gets no attributes. idRef is never written.
			if ((type != null && !type.equals("")) && (uri != null && !uri.equals("")))
			{
				arr = new String[][] { XmlStreamUtils.getAttribute(null, XMLDSIG_TYPE_ATTRIBUTE_NAME, null, null, type), XmlStreamUtils.getAttribute(null, XMLDSIG_URI_ATTRIBUTE_NAME, null, null, uri) };
			}
			else if ((type == null || type.equals("")) && (uri != null && !uri.equals("")))
			{
				arr = new String[][] { XmlStreamUtils.getAttribute(null, XMLDSIG_URI_ATTRIBUTE_NAME, null, null, uri) };
			}
			else if ((type != null && !type.equals("")) && (uri == null || uri.equals("")))
			{
				arr = new String[][] { XmlStreamUtils.getAttribute(null, XMLDSIG_TYPE_ATTRIBUTE_NAME, null, null, type) };
			}

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_REFERENCE_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, arr, (String) null, null);
			sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_REFERENCE_ELEMENT, null, arr, null));

			// Inside Reference the XMLDSig order is kept: Transforms when present, then
			// DigestMethod, then DigestValue.
			if (transforms != null && transforms.length > 0)
			{
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_TRANSFORMS_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
				sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_TRANSFORMS_ELEMENT, null, null, null));

				sb.append(writeTransforms(transforms, canonicalizer));

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_TRANSFORMS_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
				sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_TRANSFORMS_ELEMENT, null));
			}

			sb.append(writeDigestMethod(digestMethodAlgorithm, canonicalizer));

			sb.append(writeDigestValue(digestValue, canonicalizer));

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_REFERENCE_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
			sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_REFERENCE_ELEMENT, null));

			return sb.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento Reference ", e);
			throw new ESignFormatterException("Error en la creación del elemento Reference ", e);
		}
	}

	/**
	 * Método que genera las transformadas para un elemento Reference.
	 * 
	 * @param transforms transformadas.
	 * @param canonicalizer Canonicalizador.
	 * @return XML de la transformada.
	 * @throws ESignFormatterException Error.
	 */
	private String writeTransforms(TransformsDefinition[] transforms, C14n canonicalizer) throws ESignFormatterException
	{
		StringBuffer sb = null;
		// Qname of Xpath.
		QName qName = null;
		String[][] ats = null;
		String aux = null;

		try
		{
			qName = new QName(xmldsigNamespace, XMLDSIG_XPATH_ELEMENT, XMLDSIG_PREFIX);
			sb = new StringBuffer();
			for (int i = 0; i < transforms.length; i++)
			{
				// A transform without an algorithm aborts the whole Reference.
				if (transforms[i].getAlgorithm() == null || transforms[i].getAlgorithm().equals(""))
				{
					throw new ESignFormatterException("Error el atributo de la transformaci\u00ef\u00bf\u00bdn no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
				}

				ats = new String[][] { XmlStreamUtils.getAttribute(null, XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null, transforms[i].getAlgorithm()) };
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_TRANSFORM_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, ats, aux, null);
				sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_TRANSFORM_ELEMENT, null, ats, null));

				// Each XPath string becomes a ds:XPath child of its Transform.
				for (int j = 0; j < transforms[i].getXpathSize(); j++)
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, qName, XMLDSIG_PREFIX, null, null, aux, null);
					sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_XPATH_ELEMENT, null, null, null));

					aux = (transforms[i].getXpath(j));
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, qName, XMLDSIG_PREFIX, null, null, aux, null);
					sb.append(XmlStreamUtils.createTextCharacters(aux, null, null));

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, qName, XMLDSIG_PREFIX, null, null, aux, null);
					sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_XPATH_ELEMENT, null));
				}

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_TRANSFORM_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, aux, null);
				sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_TRANSFORM_ELEMENT, null));
			}

			return sb.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento Transform ", e);
			throw new ESignFormatterException("Error en la creación del elemento Transform ", e);
		}
	}

	/**
	 * Método que obtiene un elemento digestMethodType.
	 * 
	 * @param algorithm Algoritmo.
	 * @param canonicalizer Canonicalizador.
	 * @return Elemento digestMethodType.
	 * @throws ESignFormatterException Error.
	 */
	private String writeDigestMethod(String algorithm, C14n canonicalizer) throws ESignFormatterException
	{
		StringBuffer sb = null;
		String[] arr = null;

		try
		{
			sb = new StringBuffer();

			// A null or empty algorithm fails rather than producing a DigestMethod without one.
			if (algorithm != null && !algorithm.isEmpty())
			{
				arr = XmlStreamUtils.getAttribute(null, XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null, algorithm);
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_DIGESTMETHOD_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, new String[][] { arr }, (String) null, null);
				sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_DIGESTMETHOD_ELEMENT, null, new String[][] { arr }, null));

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_DIGESTMETHOD_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, new String[][] { arr }, (String) null, null);
				sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_DIGESTMETHOD_ELEMENT, null));
			}
			else
			{
				throw new Exception("Error el atributo algoritmo del método de resumen no puede ser nulo o vacio ");
			}

			return sb.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento DigestMethodType ", e);
			throw new ESignFormatterException("Error en la creación del elemento DigestMethodType ", e);
		}
	}

	/**
	 * Método que obtiene un elemento digestValue.
	 * 
	 * @param digestValue Valor del resumen.
	 * @param canonicalizer Canonicalizador.
	 * @return Elemento digestValue.
	 * @throws ESignFormatterException Error.
	 */
	private String writeDigestValue(String digestValue, C14n canonicalizer) throws ESignFormatterException
	{
		StringBuffer sb = null;
		String dig = null;

		try
		{
			sb = new StringBuffer();

			// A null or empty digest fails.
			if (digestValue == null || digestValue.equals(""))
			{
				throw new Exception("Error el valor del resumen no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
			}

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_DIGESTVALUE_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
			sb.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_DIGESTVALUE_ELEMENT, null, null, null));

			dig = digestValue;
			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(xmldsigNamespace, XMLDSIG_DIGESTVALUE_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, dig, null);
			sb.append(XmlStreamUtils.createTextCharacters(dig, null, null));

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, XMLDSIG_DIGESTVALUE_ELEMENT, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, dig, null);
			sb.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_DIGESTVALUE_ELEMENT, null));

			return sb.toString();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento DigestValue ", e);
			throw new ESignFormatterException("Error en la creación del elemento DigestValue ", e);
		}
	}

	/**
	 * Genera el XML del elemento KeyInfo con el certificado y la clave
	 * 
	 * @param cert Certificado de firma.
	 * @return KeyInfo canonicalizado.
	 */
	public byte[] createKeyInfo(X509Certificate cert) throws ESignFormatterException
	{
		RSAPublicKey rsaPublicKey = null;

		String cRSAModulus = "";
		String cRSAExponent = "";
		BigInteger rsaPublicKeyModulus = null;
		BigInteger rsaPublicKeyExponent = null;
		String base64certificate = null;

		ByteArrayOutputStream canonicalKeyInfo = null;
		String result = "";

		try
		{
			Base64Improved base64 = new Base64Improved();

			// Two forms are produced. The canonical KeyInfo is returned, and writeReferences
			// digests it. The textual form is stored under signingCertificate-N for writeKeyInfo.
			// Both forms must hold the same elements in the same order.
			if (cert != null)
			{
				canonicalKeyInfo = new ByteArrayOutputStream();
				C14n canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(ALGO_ID_C14N_OMIT_COMMENTS, canonicalKeyInfo);

				canonicalizer.writeToBuffer = true;
				canonicalizer.c14nSubTree = true;

				// Only RSA keys are handled. Any other key type fails this cast and ends in
				// ESignFormatterException.
				rsaPublicKey = (RSAPublicKey) cert.getPublicKey();

				if (rsaPublicKey != null)
				{
					// SubTree true.
					String KeyInfo = "KeyInfo";
					// The canonical apex gets the ds, etsi and esigna declarations and the text
					// gets none, matching where the KeyInfo sits under Signature in the document.
					String[][] namespaces = { XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, xmldsigNamespace), XmlStreamUtils.getXmlns("etsi", xadesNamespace),
							XmlStreamUtils.getXmlns(ESIGNA_XML_SIGN_PREFIX, ESIGNA_XML_SIGN_NAMESPACE_URI) };

					String[][] atts = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					atts[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
					atts[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = "Id";
					atts[0][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION] = "";
					atts[0][XmlStreamUtils.ATTRIBUTE_TYPE_POSITION] = "";
					// The Id is signingCertificate-N, which is the target of the first Reference.
					atts[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = ESignaXMLSignatureStaxFormatter.ID_KEYINFO + ESignaXMLSignatureStaxFormatter.XMLDSIG_ID_SEPARATOR + signatureNumber;

					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, KeyInfo, null, atts, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, KeyInfo, XMLDSIG_PREFIX), XMLDSIG_PREFIX, namespaces, atts, (String) null, null);

					// SubTree false.
					canonicalizer.c14nSubTree = false;

					String X509Data = "X509Data";
					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, X509Data, null, null, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, X509Data, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					String X509Certificate = "X509Certificate";
					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, X509Certificate, null, null, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, X509Certificate, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					byte[] aux = null;
					// The certificate is written as Base64 of its encoded form.
					if ((aux = cert.getEncoded()) != null && aux.length > 0)
					{
						base64certificate = new String(base64.encodeToBase64(aux));
					}

					result += XmlStreamUtils.createTextCharacters(base64certificate, null, null);
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(xmldsigNamespace, X509Certificate, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, base64certificate, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, X509Certificate, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, X509Certificate, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, X509Data, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, X509Data, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					// Comienzo de la construcción del KeyValue.
					String keyValue = "KeyValue";
					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, keyValue, null, null, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, keyValue, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					String RSAKeyValue = "RSAKeyValue";
					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, RSAKeyValue, null, null, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, RSAKeyValue, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					String Modulus = "Modulus";
					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, Modulus, null, null, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, Modulus, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					// The modulus and exponent default to empty text when absent.
					if ((rsaPublicKeyModulus = rsaPublicKey.getModulus()) != null)
					{
						cRSAModulus = new String(base64.encodeToBase64(rsaPublicKeyModulus));
					}

					result += XmlStreamUtils.createTextCharacters(cRSAModulus, null, null);
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(xmldsigNamespace, Modulus, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, cRSAModulus, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, Modulus, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, Modulus, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					String Exponent = "Exponent";
					result += XmlStreamUtils.createStartElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, Exponent, null, null, null);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(xmldsigNamespace, Exponent, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					if ((rsaPublicKeyExponent = rsaPublicKey.getPublicExponent()) != null)
					{
						cRSAExponent = new String(base64.encodeToBase64(rsaPublicKeyExponent));
					}

					result += XmlStreamUtils.createTextCharacters(cRSAExponent, null, null);
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(xmldsigNamespace, Exponent, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, cRSAExponent, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, Exponent, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, Exponent, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, RSAKeyValue, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, RSAKeyValue, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, keyValue, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, keyValue, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);

					result += XmlStreamUtils.createEndElement(ESignaXMLSignatureStaxFormatter.XMLDSIG_PREFIX, KeyInfo, null);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(xmldsigNamespace, KeyInfo, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
					objectBeans.put(ESignaXMLSignatureStaxFormatter.ID_KEYINFO + ESignaXMLSignatureStaxFormatter.XMLDSIG_ID_SEPARATOR + signatureNumber, new XMLDSigObjectBean(result, true));
				}
			}

			// With a null certificate, canonicalKeyInfo stays null and the call ends in
			// ESignFormatterException.
			return canonicalKeyInfo.toByteArray();
		}
		catch (Exception e)
		{
			log.error("Error en la creación del elemento KeyInfo ", e);
			throw new ESignFormatterException("Error en la creación del elemento KeyInfo ", e);
		}
		catch (Throwable e)
		{
			// A Throwable is wrapped in an Exception before being logged and rethrown.
			log.error("Error en la creación del elemento KeyInfo ", new Exception(e));
			throw new ESignFormatterException("Error en la creación del elemento KeyInfo ", new Exception(e));
		}
	}

	/**
	 * Guarda y/o comprueba las URI de los certificados de la cadena respecto al destino de la firma.
	 * 
	 * @param uris URI de los certificados.
	 * @param checkUris Indica si se comprueba que las URI se resuelven.
	 * @param saveUriLocalData Indica si se guardan los certificados en disco.
	 * @param signatureDestinationPath Path de destino de la firma.
	 * @param list_certificates Certificados.
	 * @return URI en forma de texto, o null si no hay path de destino o URI.
	 * @throws Exception
	 */
	private static String[] checkCertificateUris(URI[] uris, boolean checkUris, boolean saveUriLocalData, String signatureDestinationPath, X509Certificate[] list_certificates) throws Exception
	{
		URI uriNext = null;
		String[] vaux = null;
		URI dir = null;

		try
		{
			// Without a destination path, nothing is checked or saved and null is returned, even
			// when checkUris is set.
			if (signatureDestinationPath != null)
			{
				// dir is the destination's parent when the path is an existing file, otherwise the
				// path itself. Only its scheme is used below.
				dir = new File(signatureDestinationPath).isFile() ? new File(signatureDestinationPath).getParentFile().toURI() : new File(signatureDestinationPath).toURI();

				if (uris != null && uris.length > 0)
				{
					vaux = new String[uris.length];

					// uris[i] is paired with list_certificates[i]. Null entries stay null in the
					// result and are only logged.
					for (int i = 0; i < uris.length; i++)
					{
						if (uris[i] != null)
						{
							uriNext = uris[i];

							vaux[i] = uriNext.toString();

							// saveLocalData
							if (saveUriLocalData && dir.getScheme() != null && dir.getScheme().equals(UriToolbox.URI_SCHEME_FILESYSTEM))
							{
								// Absolute URIs are saved at their own location. Relative ones are
								// saved under the destination's parent, with directories created
								// as needed. With destination /out/sig.xml and certs/ca.cer, the
								// file is /out/certs/ca.cer.
								if (uris[i].isAbsolute())
								{
									FileToolbox.saveToFile(UriToolbox.translateUriToFilename(uris[i].toString()), list_certificates[i].getEncoded());
								}
								else
								{
									String uriPath = new File(signatureDestinationPath).getParent().concat(File.separator).concat(uris[i].toString());
									new File(uriPath).getParentFile().mkdirs();
									FileToolbox.saveToFile(uriPath, list_certificates[i].getEncoded());
								}
							}

							if (checkUris)
							{
								// Every URI must resolve; relative ones are resolved against the
								// destination's parent, as above.
								if (uris[i].isAbsolute())
								{
									if (UriToolbox.checkResolve(uris[i]) == false)
									{
										throw new Exception("Error, la uri a resolver no existe.");
									}
								}
								else
								{
									String uriPath = new File(signatureDestinationPath).getParent().concat(File.separator).concat(uris[i].toString());

									File file = new File(uriPath);

									if (UriToolbox.checkResolve(file.toURI()) == false)
									{
										throw new Exception("Error, la uri a resolver no existe.");
									}
								}
							}
						}
						else
						{
							log.warn("Error, la uri a comprobar es nula. Comprobar a false");
						}
					}
				}
				else if (checkUris)
				{
					// Asking for checks with no URIs is an error.
					throw new Exception("Error, URI's a comprobar nulas.");
				}
			}

			return vaux;
		}
		catch (Exception e)
		{
			log.error("Error recuperando cadena de certificacion " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Obtiene el SignedInfo canonicalizado
	 * 
	 * @return Bytes del SignedInfo canonicalizado
	 */
	private byte[] getSignedInfoHash() throws ESignFormatterException
	{
		byte[] result = null;

		try
		{
			// This fails if no SignedInfo has been built yet in this formatter.
			result = objectBeans.get(XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE).getContentReference().getBytes();
		}
		catch (Exception e)
		{
			log.error("Error recuperando hash del Signed Info", e);
			throw new ESignFormatterException("Error recuperando hash del Signed Info", e);
		}

		return result;

	}

	/**
	 * Escribe los datos en Base64 utilizados para calcular el contenido firmado.
	 * 
	 * @param contentReference Referencia al contenido que va a firmarse.
	 * @return Bloque de texto con el contenido binario convertido a Base64.
	 * @throws ESignFormatterException En caso de error
	 */
	private String writeBinaryBase64(SourceData contentReference) throws ESignFormatterException
	{
		String nodePrefix = null;
		StringBuffer sb = null;
		ByteArrayOutputStream outputBuffer = null;

		String[][] namespaces = null;
		String[][] attributes = null;
		String nodeNamespaceUri = null;
		String tranformCanoni = ALGO_ID_C14N_OMIT_COMMENTS;

		C14n canon = null;

		try
		{
			sb = new StringBuffer();

			// This local buffer shadows the field. The canonical binaryBase64 element ends up in
			// sourceDataCanonical.
			outputBuffer = new ByteArrayOutputStream();

			canon = StaxCanonicalizerFactory.getCanonicalizer(tranformCanoni, outputBuffer);
			canon.c14nSubTree = true;
			canon.writeToBuffer = true;

			namespaces = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
			namespaces[0] = XmlStreamUtils.getXmlns(ESIGNA_XML_SIGN_PREFIX, ESignaXMLSignatureStaxFormatter.ESIGNA_XML_SIGN_NAMESPACE_URI);

			nodePrefix = ESIGNA_XML_SIGN_PREFIX;
			nodeNamespaceUri = ESignaXMLSignatureStaxFormatter.ESIGNA_XML_SIGN_NAMESPACE_URI;
			attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, ID_ATTRIBUTE, null, null, contentReference.getBinaryBase64().getId());

			// The apex gets the esigna declaration for canonicalization. The text tag does not,
			// because the element inherits that declaration from an enclosing element.
			canon.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(nodeNamespaceUri, BINARYBASE64_ELEMENT, nodePrefix), nodePrefix, namespaces, attributes, "", null);
			sb.append(XmlStreamUtils.createStartElement(nodePrefix, BINARYBASE64_ELEMENT, null, attributes, null));

			canon.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(nodeNamespaceUri, BINARYBASE64_ELEMENT, nodePrefix), nodePrefix, null, null, contentReference.getBinaryBase64().getValue(), null);
			sb.append(XmlStreamUtils.createTextCharacters(contentReference.getBinaryBase64().getValue().getBytes(), null, null));

			canon.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(nodeNamespaceUri, BINARYBASE64_ELEMENT, nodePrefix), nodePrefix, namespaces, null, "", null);
			sb.append(XmlStreamUtils.createEndElement(nodePrefix, BINARYBASE64_ELEMENT, null));

			sourceDataCanonical = new String(outputBuffer.toByteArray());
			binaryBase64Id = contentReference.getBinaryBase64().getId();
		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error al crear el elemento " + BINARYBASE64_ELEMENT + " ", e);
		}

		return sb.toString();
	}

	/**
	 * Gets signatureIdValue value
	 * 
	 * @return the String
	 */
	public String getSignatureIdValue()
	{
		// Null until writeSignatureValue runs.
		return signatureValueId;
	}

	/**
	 * Obtiene la información de la firma a contrafirmar.
	 * 
	 * @return Información de la firma a contrafirmar.
	 * @throws ESignFormatterException Error.
	 */
	private SignatureInfoObject findCounterSignature() throws ESignFormatterException
	{
		CounterSignatureFilter counterSignatureFilter = null;
		SignatureInfoObject signatureInfo = null;

		try
		{
			// Without a filter from ESign a default filter is used, and it picks the target from
			// the loaded signatures.
			if ((counterSignatureFilter = signObj.getCounterSignatureFilter()) == null)
			{
				counterSignatureFilter = new CounterSignatureFilter();
			}

			signatureInfo = counterSignatureFilter.getCounterSignatureId(signatures);

		}
		catch (Exception e)
		{
			throw new ESignFormatterException("Error durante la comprobación de la firma a contrafirmar", e);
		}

		return signatureInfo;
	}

	/**
	 * Método auxiliar que carga de la estructura en disco el listado de firmas.
	 * 
	 * @return Listado con las firmas de un fichero eSignaXMLSign.
	 */
	private List<SignatureInfoObject> loadSignatures()
	{
		List<SignatureInfoObject> signatures = null;

		try
		{
			// Returns null if reading fails; the error is only logged.
			manager.restartReadOnly();
			signatures = manager.getSignatures(xadesVersion);
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error, no se han podido recuperar las posibles firmas enveloped ", e);
		}

		return signatures;
	}

	/**
	 * Comprueba si un objeto SignDataObject tiene un valor posible para el Manager
	 * 
	 * @param sdo Objeto de firma de datos.
	 * @return true si tiene valor previsto, false en otro caso.
	 */
	private static boolean hasSignDataPath(SignDataObject sdo)
	{
		boolean result = false;
		// A null object or an empty path counts as no path, so the DataHandler is used instead.
		if (sdo != null)
		{
			if (sdo.getPath() != null && !sdo.getPath().isEmpty())
			{
				result = true;
			}
		}

		return result;

	}

	/**
	 * Devuelve el Path del fichero que contiene la firma.
	 * 
	 * @return Destination path.
	 */
	public String getSignatureDestPath()
	{
		// Null unless the ESign constructor found no destination path.
		return signatureDestPath;
	}
}
