package com.valnomex.esigna.util;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.PDF.PdfSignatureParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.rmi.server.UID;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the parameters of a signature request or response and carries them as a Java-serialized
 * HashMap in Base64. The build methods copy fields into the map and the recover methods copy them
 * back. Some fields are never written to the map and stay in memory only: PdfSignatureParameters,
 * the P12 bytes and password, verifyCertificate, finalizeTask, the image format, the XSLT, the
 * policy, the revocation flag and method, and the CA and revocation lists.
 */
public class SignatureRequest{

	
	// Tipos de contenedores de parámetros

	/** Se utiliza para los parámetros que se incluyen en la solicitud de firma inicial. */
	public static final String REQUEST = "request";
	/** Se utiliza para los parámetros que se incluyen en la respuesta de firma. */
	public static final String RESPONSE = "response";

	/** Se utiliza para los parámetros firmados. */
	public static final String REQUEST_FOR_SIGNEDPROPERTIES = "signedproperties";
	/** Se utiliza para los parámetros no firmados. */
	public static final String REQUEST_FOR_UNSIGNEDPROPERTIES = "unsignedproperties";
	/** Se utiliza para los parámetros firmados. */
	public static final String RESPONSE_FOR_SIGNEDPROPERTIES = "signedproperties";
	/** Se utiliza para los parámetros no firmados. */
	public static final String RESPONSE_FOR_UNSIGNEDPROPERTIES = "unsignedproperties";
	/** Se utiliza para los parámetros firmados y no firmados. */
	public static final String REQUEST_FOR_ALLPROPERTIES = "allproperties";
	/** Se utiliza para los parámetros firmados y no firmados. */
	public static final String RESPONSE_FOR_ALLPROPERTIES = "allproperties";

	// Tipos de almacenes de claves

	/** Indica que se utilizará el almacén del proveedor SUN. */
	public static final String KS_SUN = "SUN";

	/** Indica que se utilizará un fichero PKCS#12 como almacén. */
	public static final String KS_PKCS12 = "PKCS12";

	/** Indica que se utilizará un token criptográfico como almacén. */
	public static final String KS_PKCS11 = "PKCS11";

	/** Indica que se utilizara el almacén del sistema Windows como almacén. */
	public static final String KS_WINDOWS = "WINDOWS";

	/** Representa un formato de firma XAdES */
	public static final String SF_XADES = "xades";

	/** Representa un formato de firma XAdES Full stack */
	public static final String SF_XADES_FS = "xades_fs";

	/** Representa un formato de firma XAdES Full stack */
	public static final String SF_XADES_FS_ENVELOPING = "xades_fs_enveloping";

	public static final String SF_XADES_FS_ENVELOPING_DETACHED = "xades_fs_enveloping_detached";

	/** Representa un formato de firma XAdES Full stack */
	public static final String SF_XADES_FS_ENVELOPED = "xades_fs_enveloped";

	/** Representa un formato de firma PKCS7 Full stack */
	public static final String SF_PKCS7_FS = "pkcs7_fs";

	/** Representa un formato de firma PAdES Full stack */
	public static final String SF_PADES_FS = "pades_fs";

	/** Representa un formato de firma PDF Full stack */
	public static final String SF_PDF_FS = "pdf_fs";

	/** Representa un formato de firma CMS Full stack */
	public static final String SF_CMS_FS = "cms_fs";

	/** Perfil básico de XAdES */
	public static final String SUB_ES_BASIC = "ES";

	/** Perfil básico de XAdES + Política */
	public static final String SUB_ES_EPES = "ES-EPES";

	/** Perfil básico de XAdES + T */
	public static final String SUB_ES_T = "ES-T";
	
	/** Perfil básico de XAdES + C */
	public static final String SUB_ES_C = "ES-C";

	/** Perfil básico de XAdES + XL */
	public static final String SUB_ES_XL = "ES-XL";

	/** Perfil básico de XAdES + C + Sellos de tiempo sobre certs y crls */
	public static final String SUB_ES_X1 = "ES-X1";

	/** Perfil básico de XAdES + C + Sellos de tiempo sobre la firma digital */
	public static final String SUB_ES_X2 = "ES-X2";
	
	/** Perfil básico de XAdES + ES-X1 + Copias comprimidas de certs y crls */
	public static final String SUB_ES_X1L = "ES-X1L";

	/** Perfil básico de XAdES + ES-X2 + Copias comprimidas de certs y crls */
	public static final String SUB_ES_X2L = "ES-X2L";
	
	/** Perfil básico de XAdES + T + Sello de tiempo sobre las referencias a los datos */
	public static final String SUB_ES_A1 = "ES-A1";

	/** Perfil básico de XAdES + T + Copias comprimidas de certs y crls + Sellos de tiempo sobre la firma digital + Sellos de tiempo sobre las referencias a los datos */
	public static final String SUB_ES_A2 = "ES-A2";

	/** Perfil PAdES básico */
	public static final String SUB_PADES_BASIC = "PADES_BASIC";

	/** Perfil PAdES básico con SHA1 */
	public static final String SUB_PADES_BASIC_SHA1 = "PADES_BASIC_SHA1";

	/** Perfil PAdES con CAdES-BES */
	public static final String SUB_PADES_CADES_BES = "PADES_CADES_BES";

	/** Perfil PAdES con CAdES-EPES */
	public static final String SUB_PADES_CADES_EPES = "PADES_CADES_EPES";
	
	/** Perfil PAdES con CAdES-BES y LTV */
	public static final String SUB_PADES_CADES_BES_LTV = "PADES_CADES_BES_LTV";

	/** Perfil PAdES con CAdES-EPES y LTV */
	public static final String SUB_PADES_CADES_EPES_LTV = "PADES_CADES_EPES_LTV";

	/** Perfil PAdES LTV */
	public static final String SUB_PADES_LTV = "PADES_LTV";


	/** Indica que se utilizará Cliente OCSP para verificaciones */
	public static final String RV_OCSP = "OCSP";

	/** Indica que se utilizará CRLs para verificaciones */
	public static final String RV_CRL = "CRL";

	/** Indica que se utilizará listas LDAP de revocación para verificaciones */
	public static final String RV_LDAP = "LDAP";

	/** Indica el sistema de revocación por defecto para cada servicio */
	public static final String RV_DEFAULT = "DEFAULT";

	// Claves del mapa de parametros de firma

	protected static final String SP_SIGNED_HASH = "signedhash";

	/**
	 * These values are the map keys. Changing one changes the serialized form, so maps written
	 * under the old key are no longer read.
	 */
	protected static final String SP_SIGNATURE_FORMAT = "signatureformat";

	protected static final String SP_XADES_SUBFORMAT = "xadessubformat";

	protected static final String SP_SIGNATURE_ALGORITHM = "signaturealgorithm";

	protected static final String SP_KEYSTORE = "keystore";

	protected static final String SP_CERTIFICATE = "certificate";

	protected static final String SP_REVOCATION_METHOD = "revocationmethod";

	protected static final String SP_CHECK_REVOCATION = "checkrevocation";

	protected static final String SP_ENVELOPED_SCHEMA = "envelopedschema";

	protected static final String SP_ENVELOPED_XPATH = "envelopedxpath";

	protected static final String SP_ENVELOPED_BXPATH = "envelopedbxpath";

	protected static final String SP_ENVELOPED_NS = "envelopedns";

	protected static final String SP_ENVELOPED_ID = "envelopedid";

	protected static final String SP_SIGNATURE_IMAGE = "signatureimage";

	protected static final String SP_SIGNATURE_TEMPLATE = "signaturetemplate";

	// GDI

	protected static final String SP_SIGNATURE_GDOC_DOCUMENT_REPOSITORY = "gdocdocumentrepository";

	protected static final String SP_SIGNATURE_GDOC_DOCUMENT_GUID = "gdocdocumentguid";

	protected static final String SP_SIGNATURE_GDOC_DOCUMENT_ID = "gdocdocumentid";

	protected static final String SP_SIGNATURE_GDOC_IDUSER = "gdociduser";

	protected static final String SP_SIGNATURE_GDOC_IDORGANIZATIONGROUP = "gdocidorganizationgroup";

	protected static final String SP_SIGNATURE_GDOC_CODE = "gdoccode";

	protected static final String SP_SIGNATURE_GDOC_IDROL = "gdocidrol";

	protected static final String SP_SIGNATURE_GDOC_FILESIZE = "gdocfilesize";

	/**
	 * The key is "fileextension", without the "gdoc" prefix its neighbours use.
	 */
	protected static final String SP_SIGNATURE_GDOC_FILEEXTENSION = "fileextension";

	protected static final String SP_SIGNATURE_TASKS_ID = "tasksid";

	protected static final String SP_SIGNATURE_TASK_IDTASK = "idtask";

	protected static final String SP_SIGNATURE_TASK_IDSERVICE = "idservice";

	protected static final String SP_SIGNATURE_TASK_EXTRAPARAM = "extraparam";

	protected static final String SP_OTHERGUID1 = "otherGuid1";

	protected static final String SP_OTHERGUID2 = "otherGuid2";

	protected static final String SP_CIPHSTR = "ciphStr";

	protected static final String SP_SIGNATURE_ISCIPHER = "iscipher";

	protected static final String SP_SIGNATURE_RESOLUTIONMARKERS = "resolutionmarkers";

	protected static final String SP_SIGNATURE_CHECKSIGNATURENUMBER = "checksignaturenumber";

	protected static final String SP_SIGNATURE_FREESPACE = "freespace";

	protected static final String SP_XADES_SIGNEDPROPERTIES_COMMITMENTTYPE = "commitmenttype";

	protected static final String SP_XADES_SIGNEDPROPERTIES_COMMITMENTTEXT = "commitmenttext";

	protected static final String SP_SIGNEDPROPERTIES_POLICY = "policy";

	protected static final String SP_UNSIGNEDPROPERTIES_TSA = "tsa";

	protected static final String SP_UNSIGNEDPROPERTIES_TSA_USER = "tsauser";

	protected static final String SP_UNSIGNEDPROPERTIES_TSA_PASSWORD = "tsapassword";

	/** UID de la peticion de firma */
	protected static final String SP_REQUEST_UID = "uid";

	/** MultiParamFS */
	protected static final String SP_MULTIPARAMFS = "multiparamFS";
	
	/** Version de la firma */
	protected static final String SP_SIGNATURE_VERSION = "signatureversion";
	
	/** Datos a firmar convertidos en Base64 **/
	protected static final String SP_DATA_TO_SIGN_B64 = "dataToSignB64";

	/** Path del fichero que se desea firmar **/
	protected static final String SP_FILE_TO_SIGN_PATH = "fileToSignPath";
	
	/** Path del fichero firmado **/
	protected static final String SP_FILE_SIGNED_PATH = "fileSignedPath";

	protected static final String SP_DATA_TEXT_ENCODING = "datatextencoding";
	
	/** Resumen de los datos a firmar convertido en Base64 **/	
	protected static final String SP_DIGEST_DATA_TO_SIGN_B64 = "digestDataToSignB64";
	
	protected static final String SP_PDF_B64IMAGE = "b64image";
	/** Parametros de posicion para insercion de la imagen --MINX */
	protected static final String SP_PDF_MINX = "minx";
	/** Parametros de posicion para insercion de la imagen --MAXX */
	protected static final String SP_PDF_MAXX = "maxx";
	/** Parametros de posicion para insercion de la imagen --MINY */
	protected static final String SP_PDF_MINY = "miny";
	/** Parametros de posicion para insercion de la imagen --MAXY */
	protected static final String SP_PDF_MAXY = "maxy";
	
	/**
	 * These invoice keys are not final. Build and recovery use whatever value they hold at the
	 * time of the call.
	 */
	protected static String SP_EFACTURA_PATHFAC = "pathfactura";

	protected static String SP_EFACTURA_IDCP = "idcp";

	protected static String SP_EFACTURA_DEPTCODE = "deptcode";

	protected static String SP_EFACTURA_METADATOS = "metadatos";

	protected static String SP_EFACTURA_LITE = "lite";

	protected static String SP_EFACTURA_ID = "id";

	protected static String SP_EFACTURA_ENVIO = "envio";

	protected static String SP_EFACTURA_COMPROBAR = "comprobar";


	protected static final String SP_FILTER_NIF = "filterNif";
	
	protected static final String SP_FILTER_CIF = "filterCif";
	
	protected static final String SP_SIGNATURE_DOCUMENT_PAGE = "signaturedocumentpage";

	protected static final String SP_SIGNATURE_PDF_PARAMETERS = "signaturepdfparameters";
	
	protected static final String SP_SIGNATURE_IMAGE_ROTATION = "signatureimagerotation";
	
	protected static final String SP_SIGNATURE_DATA_SOURCE_LIST = "signaturedatasourcelist";
	
	protected static final String SP_SIGNATURE_DATA_SOURCE_LIST_SERIALIZED = "signaturedatasourcelistserialized";
	
	protected static final String SP_SIGNATURE_RETURN_SIGNED_DATA = "returnsigneddata";
	
	protected static final String SP_PDF_IMAGE_WIDGET_ONLY = "pdfimagewidgetonly";
	
	
	protected static final String SP_PDF_SIGNATURE_TAGS = "pdfsignaturetags";
	protected static final String SP_PDF_ATTRIBUTE_REASON = "pdfattributereason";
	protected static final String SP_PDF_ATTRIBUTE_CONTACT = "pdfattributecontact";
	protected static final String SP_PDF_ATTRIBUTE_LOCATION = "pdfattributelocation";

	protected static final String SP_ENABLED_PDF_SIGNATURE_TAGS = "enabledpdfsignaturetags";
	
	protected static final String SP_SIGNATURE_SIGNATURENUMBER = "signaturenumber";

	protected static final String SP_DOC_SIGNED_HASH_MAP = "docsignedhashmap";

	public static final String SIGNATURE_IMAGE_FORMAT_RAW = "raw";
	public static final String SIGNATURE_IMAGE_FORMAT_PNG = "png";
	public static final String SIGNATURE_IMAGE_FORMAT_JPG = "jpg";
	public static final String SIGNATURE_IMAGE_FORMAT_BMP = "bmp";
	public static final String SIGNATURE_IMAGE_FORMAT_GIF = "gif";
	public static final String SIGNATURE_IMAGE_FORMAT_TIFF = "tiff";
	

	
	/** Tipo de SignatureRequest. */
	protected String type;
	/** Mapa con los parametros necesarios para la firma y sus datos. */
	protected HashMap signatureParameters;

	/** Hash firmado. Respuesta. */
	protected String signedHash;

	/** Formato de firma */
	protected String signatureFormat;

	/** Subformato de firma **/
	protected String signatureSubformat;

	/** Tipo de keystore */
	protected String signatureKeystore;

	/** Certificado con el que se firma viajando en Base64 */
	protected String signatureB64cert;

	/** Metodo de verificacion de revocacion */
	protected String signatureRevmethod;

	/** Envelopes **/

	/** Nombre del XML schema facilitado como parametro para generar la firma */
	protected String signatureEnvelopedSchema;

	/** Path del XPATH facilitado como parametro para generar la firma */
	protected String signatureEnvelopedXpath;

	/** Path del <i>Basic</i> XPATH facilitado como parametro para generar la firma */
	protected String signatureEnvelopedBxpath;

	/** Namespace del XPATH facilitado como parametro para generar la firma */
	protected String signatureEnvelopedNS;

	/** ID del Contenedor de la firma facilitado como parametro para generar la firma */
	protected String signatureEnvelopedID;

	/**
	 * Cadena Base-64 que contiene la imagen a anhadir a los PDF durante el proceso de firma .
	 */
	protected String signatureB64image;

	/** Id gestor documental de integracion */

	/** Identidicador del Repositorio del Gestor Documental de Integracion (GDI). GDOC */
	protected Integer signatureGDOCIdRepository;

	/** UUID del Documento del Gestor Documental de Integracion (GDI). GDOC */
	protected String signatureGDOCDocumentGuid;

	/** Identificador del Documento del Gestor Documental de Integracion (GDI). GDOC */
	protected String signatureGDOCDocumentID;

	/** Usuario que genera la firma. GDOC */
	protected Integer signatureGDOCIduser;

	/** Unidad organizativa del usuario que firma. GDOC */
	protected Integer signatureGDOCIdOrganizationGroup;

	/** Identificador del Rol del Gestor Documental de Integracion (GDI). GDOC */
	protected Integer signatureGDOCIdRol;

	/** Codigo del Documento del Gestor Documental de Integracion (GDI). GDOC */
	protected String signatureGDOCCode;

	/** Tamano en bytes del Documento del Gestor Documental de Integracion (GDI). GDOC */
	protected Integer signatureGDOCFileSize;

	/** Tasks id **/

	/** TasksID del servicio de Tasks. TASK */
	protected String TasksID;
	
	/** ID de la tarea en curso de Tasks. TASK*/
	protected String idTask;
	
	/** ID del servicio que registra la tarea en Tasks. TASK */
	protected String idService;
	
	/** Texto establecido por el usuario. TASK */
	protected String extraParam;

	/** Parametro booleano que indica si hay que cifrar los datos firmados o no. */
	protected Boolean iscipher;

	/** Parametro que indica las marcas de resolucion */
	protected String idaprob;

	/** Parametro que indica el numero de firmas a comprobar */
	protected String checkSignatureNumber;

	/** Parametro de espacio libre */
	protected String checkSpace;

	/** XSLT */
	protected String signatureXsl;

	/**
	 * Parametro booleano que indica si hay que verificar la revocacion.
	 */
	protected Boolean signatureCheckRevocation;
	
	/**
	 * Identificador unico de la peticion
	 */
	protected String requestUID;

	protected String multiparamFS;

	protected String signatureCommitmentText;

	protected Integer signatureCommitmentType;

	protected String signaturePolicy;

	protected String signatureTimestampAuthority;

	protected String signatureTimestampUser;

	protected String signatureTimestampPassword;
	
	protected String signatureVersion;

	
	/**
	 * Datos importantes para el proceso
	 */
	protected String dataToSignB64 = null;

	/**
	 * Datos importantes para el proceso
	 */
	protected String fileToSignPath = null;
	
	/**
	 * Datos importantes para el proceso
	 */
	protected String fileSignedPath = null;
	
	
	protected String dataTextEncoding = null;
	
	
	/**
	 * Datos importantes para el proceso (HASH firma)
	 */
	protected String digestDataToSignB64 = null;	

	/**
	 * Informacion adicional.
	 */
	protected String otherguid1 = null;

	/**
	 * Informacion adicional.
	 */
	protected String otherguid2 = null;

	/**
	 * Cadena Base-64 que contiene la imagen a anhadir a los PDF durante el proceso de firma .
	 */
	protected String b64image = null;
	
	protected String signatureImageFormat = null;
	
	/**
	 * Parametros de posicion para insercion de la imagen . MINX
	 */
	protected Float minx = 0.0f;

	/**
	 * Parametros de posicion para insercion de la imagen . MINY
	 */
	protected Float miny = 0.0f;

	/**
	 * Parametros de posicion para insercion de la imagen . MAXX
	 */
	protected Float maxx = 0.0f;

	/**
	 * Parametros de posicion para insercion de la imagen . MAXY
	 */
	protected Float maxy = 0.0f;

	protected String pathfactura = null;

	protected String idcp = null;

	protected String deptcode = null;

	protected String metadatos = null;

	protected String lite = null;

	/**
	 * Defaults to "", but recoverUnsignedMapParameters assigns it straight from the map, so it can
	 * become null.
	 */
	protected String id = "";

	protected boolean comprobar = false;

	protected boolean envio = false;

	protected String filterNif = null;
	
	protected String filterCif = null;

	/**
	 * Written to the map only when non-empty.
	 */
	protected String extfile = ".esig";

	protected String ciphStr = null;

	protected boolean finalizeTask = false;
	
	protected byte[] signatureP12Bytes;
	
	protected String signatureP12Password;
	
	protected Integer signatureDocumentPage;
	
	protected PdfSignatureParameters pdfSignatureParameters;
	
	/** Parametro que indica si tiene que verificar la validez del cetificado */
	protected boolean verifyCertificate = true;
	
	protected boolean pdfImageWidgetOnly = false;
	
	/**
	 * Algoritmo de firma.
	 */
	protected String signatureAlgorithm = ESignFormatter.defaultSignatureAlgorithm;
	
	protected Float signatureImageRotation;
	
	/**
	 * Starts as an empty ArrayList so addDataSource works without setup. setDatasourceList or
	 * recovery can replace it, with null as well.
	 */
	protected List<DataSource> dataSourceList = new ArrayList<DataSource>();
	
	/** Lista de fuentes a firmar serializada */
	protected String dataSourceListSerialized;
	
	protected boolean returnSignedData = false;
	
	protected String[] pdfSignatureTags;
	
	protected boolean enabledPdfSinatureTags;
	
	private String pdfAttributeReason;

	private String pdfAttributeLocation;

	private String pdfAttributeContact;
	
	protected Integer signatureNumber;
	
	/**
	 * Null until addSignedHashToMap, setDocHashMap or recovery sets it.
	 */
	private Map<String,String> docSignedHashMap;
	
	/**
	 * True only after recoverUnsignedMapParameters has completed without error, or when set
	 * explicitly.
	 */
	private boolean fromUnsignedProperties = false;

	/**
	 * Neither list is written to or read from the parameter map.
	 */
	private ArrayList caList;
	private ArrayList revocationInfoList;

	private static final LogToolbox LOG = LogToolbox.createLogInstance(SignatureRequest.class.getName());

	/** Clases que pueden aparecer en el mapa serializado de parametros de firma */
	private static final Set<String> SERIALIZED_PARAMETER_CLASSES = new HashSet<String>(Arrays.asList(
			"java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Character",
			"java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
			"java.lang.Float", "java.lang.Double", "java.util.HashMap", "java.util.LinkedHashMap",
			"java.util.ArrayList", "[Ljava.lang.String;"));

	/**
	 * Este método construye el SignatureRequest.
	 * 
	 * @param requestType ({@link #REQUEST} 
	 * _______ {@link #RESPONSE}).
	 *            Tipo de SignatureRequest que se quiere instanciar
	 */
	public SignatureRequest(String requestType)
	{
		try
		{
			// A null or empty type leaves type null and creates no map. The type is lower-cased,
			// so "REQUEST" also gets a map; "response" and any other value do not.
			if (requestType != null && !requestType.equals("")){
				this.type = requestType.toLowerCase();
				if (this.type.equals(SignatureRequest.REQUEST)){
					this.signatureParameters = new HashMap();
					// java.rmi.server.UID strings contain ':' separators, which getFileName
					// removes.
					this.requestUID = new UID().toString();
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so the object is always constructed, possibly
			// without a type or a map.
			LOG.errorWithTrace("", e);
		}
		return;
	}

	/**
	 * Este método construye el SignatureRequest.
	 * 
	 * @param requestType ({@link #REQUEST} 
	 * _______ {@link #RESPONSE}).
	 *            Tipo de SignatureRequest que se quiere instanciar
	 * @param requestUID
	 *            Identificador unico para la request .
	 */
	public SignatureRequest(String requestType, String requestUID)
	{
		try
		{
			if (requestType != null && !requestType.equals("")){
				this.type = requestType.toLowerCase();
				if (this.type.equals(SignatureRequest.REQUEST)){
					this.signatureParameters = new HashMap();
					// The UID is taken as given, null included. A null UID makes getFileName throw
					// NullPointerException.
					this.requestUID = requestUID;
				}
			}
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("", e);
		}
		return;
	}
	
	/**
	 * Este método construye el SignatureRequest.
	 * 
	 * @param requestType ({@link #REQUEST} 
	 * _______ {@link #RESPONSE}).
	 *            Tipo de SignatureRequest que se quiere instanciar
	 * @param suffixIndex
	 *            Indice que se incluye en el identificador unico de la request .
	 */
	public SignatureRequest(String requestType, int suffixIndex)
	{
		try
		{
			if (requestType != null && !requestType.equals("")){
				this.type = requestType.toLowerCase();
				if (this.type.equals(SignatureRequest.REQUEST)){
					this.signatureParameters = new HashMap();
					// The index and the creation time in milliseconds are appended. For
					// suffixIndex 3 this gives "<uid>-3-<millis>".
					this.requestUID = new UID().toString().concat("-").concat(String.valueOf(suffixIndex)).concat("-").concat(String.valueOf(System.currentTimeMillis()));
				}
			}
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al instanciar SignatureRequest", e);
		}
		return;
	}

	/**
	 * @return the request UID
	 */
	public String getRequestUID()
	{
		return requestUID;
	}
	
	public String getFileName()
	{
		// Requires requestUID to be set. Removes every ':' from the UID, so "a1:b2:-7fff" becomes
		// "a1b2-7fff".
		return this.requestUID.replaceAll(":", "");
	}

	/**
	 * @return the signatureFormat
	 */
	public String getSignatureFormat()
	{
		return signatureFormat;
	}

	public String getSignatureSubformat()
	{
		return signatureSubformat;
	}

	/**
	 * @return Return multiParamFS
	 */
	public String getMultiParamFS()
	{
		return multiparamFS;
	}

	/**
	 * @return the signatureKeystore
	 */
	public String getSignatureKeystore()
	{
		return signatureKeystore;
	}

	/**
	 * @return the signatureB64cert
	 */
	public String getSignatureB64cert()
	{
		return signatureB64cert;
	}

	/**
	 * @return revocationmethod
	 */
	public String getSignatureRevmethod()
	{
		return signatureRevmethod;
	}

	/**
	 * @return the signatureEnvelopedSchema
	 */
	public String getSignatureEnvelopedSchema()
	{
		return signatureEnvelopedSchema;
	}

	/**
	 * @return the signatureEnvelopedXpath
	 */
	public String getSignatureEnvelopedXpath()
	{
		return signatureEnvelopedXpath;
	}

	/**
	 * @return the signatureEnvelopedBxpath
	 */
	public String getSignatureEnvelopedBxpath()
	{
		return signatureEnvelopedBxpath;
	}

	/**
	 * @return the signatureEnvelopedNS
	 */
	public String getSignatureEnvelopedNS()
	{
		return signatureEnvelopedNS;
	}

	/**
	 * @return the signatureEnvelopedID
	 */
	public String getSignatureEnvelopedID()
	{
		return signatureEnvelopedID;
	}

	/**
	 * @return the signatureGDOCIdRepository
	 */
	public Integer getSignatureGDOCIdRepository()
	{
		return signatureGDOCIdRepository;
	}

	public String getSignatureGDOCDocumentGuid()
	{
		return this.signatureGDOCDocumentGuid;
	}

	public String getSignatureGDOCDocumentID()
	{
		return this.signatureGDOCDocumentID;
	}

	public Integer getSignatureGDOCIduser()
	{
		return this.signatureGDOCIduser;
	}

	public String getOtherGuid1()
	{
		return this.otherguid1;
	}

	public String getOtherGuid2()
	{
		return this.otherguid2;
	}

	public Integer getSignatureGDOCIdRol()
	{
		return this.signatureGDOCIdRol;
	}

	public Integer getSignatureGDOCIdOrganizationGroup()
	{
		return this.signatureGDOCIdOrganizationGroup;
	}

	public String getSignatureGDOCCode()
	{
		return this.signatureGDOCCode;
	}

	public Integer getSignatureGDOCFileSize()
	{
		return this.signatureGDOCFileSize;
	}

	/**
	 * Returns ".esig" unless an extension was set or recovered.
	 */
	public String getSignatureGDOCFileExtension()
	{
		return this.extfile;
	}

	/**
	 * @return idService
	 */
	public String getIdService()
	{
		return this.idService;
	}

	/**
	 * @return TasksID
	 */
	public String getIdTasksID()
	{
		return TasksID;
	}

	/**
	 * @return idTask
	 */
	public String getIdTask(){
		return idTask;
	}
	
	/**
	 * @return extraParam
	 */
	public String getExtraParam(){
		return extraParam;
	}
	
	/**
	 * @return signatureXsl
	 */
	public String getSignatureXsl()
	{
		return signatureXsl;
	}

	/**
	 * @return the signatureB64image
	 */
	public String getSignatureB64image()
	{
		return signatureB64image;
	}

	/**
	 * @return the signatureCommitmentType
	 */
	public Integer getSignatureCommitmentType()
	{
		return this.signatureCommitmentType;
	}

	/**
	 * @return the signatureCommitmentText
	 */
	public String getSignatureCommitmentText()
	{
		return this.signatureCommitmentText;
	}
	
	/**
	 * @return the signaturePolicy
	 */
	public String getSignaturePolicy()
	{
		return this.signaturePolicy;
	}

	/**
	 * @return the signatureTimestampAuthority
	 */
	public String getSignatureTimestampAuthority()
	{
		return this.signatureTimestampAuthority;
	}

	/**
	 * @return the signatureTimestampUser
	 */
	public String getSignatureTimestampUser()
	{
		return this.signatureTimestampUser;
	}

	/**
	 * @return the signatureTimestampPassword
	 */
	public String getSignatureTimestampPassword()
	{
		return this.signatureTimestampPassword;
	}

	/**
	 * @return the signatureCheckRevocation
	 */
	public boolean getSignatureCheckRevocation()
	{
		// The field has no default. It reports false unless setVerifyCrl or a recovered
		// check-revocation key has set it.
		return this.signatureCheckRevocation != null && this.signatureCheckRevocation;
	}

	/**
	 * @return the iscipher
	 */
	public Boolean isCipher()
	{
		// May return null: iscipher has no default, and recovery assigns it only from a non-empty
		// value.
		return iscipher;
	}

	public String getResolutionMarkers()
	{
		return this.idaprob;
	}

	/**
	 * @return the checkSignatureNumber
	 */
	public String getCheckSignatureNumber()
	{
		return this.checkSignatureNumber;
	}

	/**
	 * @return the checkSpace
	 */
	public String getCheckSpace()
	{
		return this.checkSpace;
	}

	/**
	 * @return ciphStr
	 */
	public String getCiphStr()
	{
		return this.ciphStr;
	}
	
	/**
	 * @return the signatureVersion.
	 */
	public String getSignatureVersion(){
		return signatureVersion;
	}

	/**
	 * @param signatureFormat
	 *            the signatureFormat to set
	 */
	public void setSignatureFormat(String signatureFormat)
	{
		this.signatureFormat = signatureFormat;
	}

	/**
	 * @param signatureSubformat
	 *            the XAdES sub-format to set
	 */
	public void setSignatureSubformat(String signatureSubformat)
	{
		this.signatureSubformat = signatureSubformat;
	}

	/**
	 * @param signatureKeystore
	 *            the signatureKeystore to set
	 */
	public void setSignatureKeystore(String signatureKeystore)
	{
		this.signatureKeystore = signatureKeystore;
	}

	/**
	 * @param signatureB64cert
	 *            the signatureB64cert to set
	 */
	public void setSignatureB64cert(String signatureB64cert)
	{
		this.signatureB64cert = signatureB64cert;
	}
	
	/**
	 * @param signatureTimestampAuthority
	 *            the signatureTimestampAuthority to set
	 */
	public void setSignatureTimestampAuthority(String signatureTimestampAuthority)
	{
		this.signatureTimestampAuthority = signatureTimestampAuthority;
	}
	
	/**
	 * @param signatureTimestampUser
	 *            the signatureTimestampUser to set
	 */
	public void setSignatureTimestampUser(String signatureTimestampUser)
	{
		this.signatureTimestampUser = signatureTimestampUser;
	}
	
	/**
	 * @param signatureTimestampPassword
	 *            the signatureTimestampPassword to set
	 */
	public void setSignatureTimestampPassword(String signatureTimestampPassword)
	{
		this.signatureTimestampPassword = signatureTimestampPassword;
	}
	
	/**
	 * @param signatureRevmethod
	 *            the signatureRevmethod to set
	 */
	public void setSignatureRevmethod(String signatureRevmethod)
	{
		this.signatureRevmethod = signatureRevmethod;
	}

	/**
	 * @param signatureGDOCIdRepository
	 *            the signatureGDOCIdRepository to set
	 */
	public void setSignatureGDOCIdRepository(Integer signatureGDOCIdRepository)
	{
		this.signatureGDOCIdRepository = signatureGDOCIdRepository;
	}

	/**
	 * @param signatureGDOCDocumentGuid
	 *            the signatureGDOCDocumentGuid to set
	 */
	public void setSignatureGDOCDocumentGuid(String signatureGDOCDocumentGuid)
	{
		this.signatureGDOCDocumentGuid = signatureGDOCDocumentGuid;
	}

	/**
	 * @param signatureGDOCDocumentID
	 *            the signatureGDOCDocumentID to set
	 */
	public void setSignatureGDOCDocumentID(String signatureGDOCDocumentID)
	{
		this.signatureGDOCDocumentID = signatureGDOCDocumentID;
	}

	/**
	 * @param signatureGDOCIduser
	 *            the signatureGDOCIduser to set
	 */
	public void setSignatureGDOCIduser(Integer signatureGDOCIduser)
	{
		this.signatureGDOCIduser = signatureGDOCIduser;
	}

	/**
	 * @param signatureGDOCIdRol
	 *            the signatureGDOCIdRol to set
	 */
	public void setSignatureGDOCIdRol(Integer signatureGDOCIdRol)
	{
		this.signatureGDOCIdRol = signatureGDOCIdRol;
	}

	/**
	 * @param signatureGDOCIdOrganizationGroup
	 *            the signatureGDOCIdOrganizationGroup to set
	 */
	public void setSignatureGDOCIdOrganizationGroup(Integer signatureGDOCIdOrganizationGroup)
	{
		this.signatureGDOCIdOrganizationGroup = signatureGDOCIdOrganizationGroup;
	}

	/**
	 * @param signatureGDOCCode
	 *            the signatureGDOCCode to set
	 */
	public void setSignatureGDOCCode(String signatureGDOCCode)
	{
		this.signatureGDOCCode = signatureGDOCCode;
	}

	/**
	 * @param signatureGDOCFileSize
	 *            the signatureGDOCFileSize to set
	 */
	public void setSignatureGDOCFileSize(Integer signatureGDOCFileSize)
	{
		this.signatureGDOCFileSize = signatureGDOCFileSize;
	}

	/**
	 * @param signatureXsl
	 *            the signatureXsl to set
	 */
	public void setSignatureXsl(String signatureXsl)
	{
		this.signatureXsl = signatureXsl;
	}

	/**
	 * @param signatureCheckRevocation
	 *            the signatureCheckRevocation to set
	 */
	public void setVerifyCrl(Boolean signatureCheckRevocation)
	{

		// Neither build method writes this flag to the map; it is set from the map only through
		// the recovery methods.
		this.signatureCheckRevocation = signatureCheckRevocation;
	}

	public void setSignaturePolicy(String signaturePolicy)
	{
		this.signaturePolicy = signaturePolicy;
	}

	/**
	 * Expects Base64 data. In buildMapParameters it is sent only when no digest is set.
	 */
	public void setDataToSign(String b64data){
		this.dataToSignB64 = b64data;
	}
	
	public String getDataToSign(){
		return this.dataToSignB64;
	}
	
	public void setDigestDataToSignB64(String b64data){
		this.digestDataToSignB64 = b64data;
	}
	
	public String getDigestDataToSignB64(){
		return this.digestDataToSignB64;
	}
	
	/**
	 * Alias of setDigestDataToSignB64; both write the same field.
	 */
	public void setDigestDataToSign(String b64data){
		this.digestDataToSignB64 = b64data;
	}
	
	public String getDigestDataToSign(){
		return this.digestDataToSignB64;
	}
	
	/**
	 * @return the maxx
	 */
	public Integer getMaxx()
	{
		// intValue truncates toward zero, so 12.7f gives 12 and -0.5f gives 0. Throws
		// NullPointerException if the field was set to null through the Float setter.
		return maxx.intValue();
	}

	/**
	 * @return the maxy
	 */
	public Integer getMaxy()
	{
		return maxy.intValue();
	}

	/**
	 * @return the minx
	 */
	public Integer getMinx()
	{
		return minx.intValue();
	}

	/**
	 * @return the miny
	 */
	public Integer getMiny()
	{
		return miny.intValue();
	}
	
	/**
	 * @return the maxx
	 */
	public Float getMaxxf()
	{
		return maxx;
	}

	/**
	 * @return the maxy
	 */
	public Float getMaxyf()
	{
		return maxy;
	}

	/**
	 * @return the minx
	 */
	public Float getMinxf()
	{
		return minx;
	}

	/**
	 * @return the miny
	 */
	public Float getMinyf()
	{
		return miny;
	}
	
	public void setFilterNif(String filterNif)
	{
		this.filterNif = filterNif;
	}

	public String getFilterNif()
	{
		return this.filterNif;
	}
	
	public void setFilterCif(String filterCif){
		this.filterCif = filterCif;
	}
	
	public String getFilterCif(){
		return this.filterCif;
	}

	/**
	 * b64image.
	 * 
	 * @return the b64image
	 */
	public String getB64image()
	{
		return b64image;
	}

	public void setIdcp(String idCP)
	{
		this.idcp = idCP;
	}

	public void setDeptcode(String deptCode)
	{
		this.deptcode = deptCode;
	}

	public void setMetadatos(String metadatos)
	{
		this.metadatos = metadatos;
	}

	public String getIdcp()
	{
		return this.idcp;
	}

	public String getDeptcode()
	{
		return this.deptcode;
	}

	public String getMetadatos()
	{
		return this.metadatos;
	}

	public void setLite(String lite)
	{
		this.lite = lite;
	}

	public String getLite()
	{
		return this.lite;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setComprobar(boolean comprobar)
	{
		this.comprobar = comprobar;
	}

	public void setEnvio(boolean envio)
	{
		this.envio = envio;
	}

	public String getId()
	{
		return this.id;
	}

	public boolean getEnvio()
	{
		return this.envio;
	}

	public boolean getComprobar()
	{
		return this.comprobar;
	}

	/**
	 * @return the pathfactura
	 */
	public String getPathfactura()
	{
		return pathfactura;
	}

	/**
	 * @param pathfactura
	 *            the pathfactura to set
	 */
	public void setPathfactura(String pathfactura)
	{
		this.pathfactura = pathfactura;
	}

	public void setEnvelopedSchema(String schema)
	{
		this.signatureEnvelopedSchema = schema;
	}

	public void setSignatureEnvelopedNS(String ns)
	{
		this.signatureEnvelopedNS = ns;
	}
	
	public void setSignatureEnvelopedBxpath(String bxpath)
	{
		this.signatureEnvelopedBxpath = bxpath;
	}

	public void setSignatureEnvelopedXpath(String xpath)
	{
		this.signatureEnvelopedXpath = xpath;
	}

	public void setSignatureEnvelopedID(String id)
	{
		this.signatureEnvelopedID = id;
	}

	public void setSignatureCommitmentType(Integer type)
	{
		this.signatureCommitmentType = type;
	}

	public void setSignatureCommitmentText(String text)
	{
		this.signatureCommitmentText = text;
	}

	public void setSignatureB64image(String b64image)
	{
		this.signatureB64image = b64image;
	}

	public void setIscipher(Boolean iscipher)
	{
		this.iscipher = iscipher;
	}

	public void setResolutionMarkers(String idaprob)
	{
		this.idaprob = idaprob;
	}

	public void setCheckSpace(String checkSpace)
	{
		this.checkSpace = checkSpace;
	}

	public void setCheckSignatureNumber(String checkSignatureNumber)
	{
		this.checkSignatureNumber = checkSignatureNumber;
	}

	public void setMultiParamFS(String multiparamFS)
	{
		this.multiparamFS = multiparamFS;
	}
	
	public void setSignatureVersion(String signatureVersion){
		this.signatureVersion = signatureVersion;
	}

	/**
	 * @param maxx
	 *            the maxx to set
	 */
	public void setMaxx(Integer maxx)
	{
		// The argument must not be null. The value is widened to float, so 300 becomes 300.0f. The
		// Float setters below store their argument as is, null included.
		this.maxx = maxx.floatValue();
	}

	/**
	 * @param maxy
	 *            the maxy to set
	 */
	public void setMaxy(Integer maxy)
	{
		this.maxy = maxy.floatValue();
	}

	/**
	 * @param minx
	 *            the minx to set
	 */
	public void setMinx(Integer minx)
	{
		this.minx = minx.floatValue();
	}

	/**
	 * @param miny
	 *            the miny to set
	 */
	public void setMiny(Integer miny)
	{
		this.miny = miny.floatValue();
	}

	/**
	 * @param maxx
	 *            the maxx to set
	 */
	public void setMaxx(Float maxx)
	{
		// Accepts null, after which getMaxx throws and the map carries a null coordinate.
		this.maxx = maxx;
	}

	/**
	 * @param maxy
	 *            the maxy to set
	 */
	public void setMaxy(Float maxy)
	{
		this.maxy = maxy;
	}

	/**
	 * @param minx
	 *            the minx to set
	 */
	public void setMinx(Float minx)
	{
		this.minx = minx;
	}

	/**
	 * @param miny
	 *            the miny to set
	 */
	public void setMiny(Float miny)
	{
		this.miny = miny;
	}

	public void setB64image(String b64image)
	{
		this.b64image = b64image;
	}

	public void setCiphStr(String ciphStr)
	{
		this.ciphStr = ciphStr;
	}

	public void setFileExtension(String fileExtension)
	{
		this.extfile = fileExtension;
	}
	
	/**
	 * @param idTask
	 *            El idTask del GDI
	 */
	public void setSignatureIDTask(String idTask){
		this.idTask = idTask;
	}
	
	/**
	 * @param TasksID
	 *            El tasksID del GDI
	 */
	public void setSignatureTasksID(String TasksID){
		this.TasksID = TasksID;
	}

	/**
	 * @param idService
	 *            El idService del cliente
	 */
	public void setSignatureIDService(String idService){
		this.idService = idService;
	}
	
	/**
	 * @param extraParam
	 *            El extraParam del cliente
	 */
	public void setSignatureExtraParams(String extraParam){
		this.extraParam = extraParam;
	}

	/**
	 * Construye el contenedor con los parametros no firmados / firmados y lo convierte en una cadena .
	 * 
	 * @param requestType
	 *            Tipo de contenedor que se quiere recuperar (REQUEST_FOR_SIGNEDPROPERTIES ó REQUEST_FOR_UNSIGNEDPROPERTIES).
	 *
	 * @return cadena con los datos serializados .
	 * 
	 * @throws ESignFormatterException
	 * 
	 */
	public String buildSignatureRequest(String requestType) throws ESignFormatterException
	{
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;

		try
		{

			// Dispatch by container type. "signedproperties" writes only the signed keys,
			// "allproperties" writes the signed keys and then the unsigned ones, and any other
			// value writes only the unsigned keys. The REQUEST_FOR_* and RESPONSE_FOR_* constants
			// hold the same strings, so either set works here. A null requestType throws and comes
			// back as ESignFormatterException.
			if (requestType.equals(REQUEST_FOR_SIGNEDPROPERTIES))
				buildMapParameters();
			else
			{
				Object validatedSubformat = null;
				if (requestType.equals(REQUEST_FOR_ALLPROPERTIES))
				{
					buildMapParameters();
					validatedSubformat = this.signatureParameters.get(SP_XADES_SUBFORMAT);
				}

				// In the "allproperties" case this step runs second and its puts are
				// unconditional, so it wins for every key both steps write except the subformat,
				// for which the signed step's validated value is put back afterwards.
				buildUnsignedMapParameters();
				if (requestType.equals(REQUEST_FOR_ALLPROPERTIES))
					this.signatureParameters.put(SP_XADES_SUBFORMAT, validatedSubformat);
			}

			// The map is never cleared, so keys left by an earlier build or a recovered response
			// stay in the output. Only instances created with type "request" have a map from
			// construction. Others need one from setSignatureParameters or buildSignatureResponse
			// first, or the first put fails and the call ends in ESignFormatterException.
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);

			// Serializar mapa
			oos.writeObject(this.signatureParameters);

			// The output is standard Java serialization of the whole map, Base64-encoded. Every
			// value must be serializable, and it must also pass the class filter to be read back
			// by buildSignatureResponse(String). So dataSourceList must be an ArrayList of nested
			// data sources, and docSignedHashMap must be a HashMap or LinkedHashMap.
			return Conversions.bytesToBase64(baos.toByteArray());

		}
		catch (Exception e)
		{
			LOG.errorWithTrace("", e);
			throw new ESignFormatterException("Error al construir la peticion con los parametros de firma", e);
		}
	}

	/**
	 * Construye el SR a partir de una cadena con los parametros no firmados / firmados serializados .
	 * 
	 * @param requestType
	 *            Tipo de contenedor que se quiere recuperar (RESPONSE_FOR_SIGNEDPROPERTIES ó RESPONSE_FOR_UNSIGNEDPROPERTIES).
	 * 
	 * @throws ESignFormatterException
	 * 
	 */
	public void buildSignatureResponse(String sr, String requestType) throws ESignFormatterException
	{
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		byte[] mapBytes = null;

		try
		{
			mapBytes = Conversions.base64ToBytes(sr);

			// Leer Mapa serializado
			bais = new ByteArrayInputStream(mapBytes);
			ois = new ObjectInputStream(bais)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// resolveClass is called for every class descriptor in the stream,
					// superclasses included. That is why java.lang.Number is in the accepted set:
					// an Integer or Float value brings its Number descriptor along. Any other name
					// that is not nested in this class stops the read with InvalidClassException,
					// which the catch below wraps in ESignFormatterException.
					if (!isSerializedParameterClass(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "Clase no admitida en los parametros de firma");
					}
					return super.resolveClass(desc);
				}
			};

			// Deserializar mapa
			Map parameters = (Map) ois.readObject();
			// The top-level object must be a HashMap or LinkedHashMap. A String or ArrayList also
			// passes the filter but then fails the casts. The previous map is replaced, not
			// merged.
			signatureParameters = (HashMap) parameters;

			// Same dispatch on the reading side. "signedproperties" recovers the signed keys and
			// "allproperties" recovers both sets. Any other value, "request" and "response"
			// included, takes the unsigned path, which throws unless a signed hash or a hash map
			// is present.
			if (requestType.equals(RESPONSE_FOR_SIGNEDPROPERTIES))
				recoverMapParameters();
			else if (requestType.equals(RESPONSE_FOR_ALLPROPERTIES))
				recoverAllParameters();
			else
				recoverUnsignedMapParameters();
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("", e);
			throw new ESignFormatterException("Error al construir la respuesta con los parametros de firma", e);
		}
	}

	/**
	 * Keeps the caller's map by reference. Recovery reads from it, and later build calls write
	 * into the same object the caller holds. No class filter applies on this path because nothing
	 * is deserialized.
	 */
	public void buildSignatureResponse(HashMap parameters, String requestType) throws ESignFormatterException
	{
		try
		{
			this.signatureParameters = parameters;

			if (requestType.equals(RESPONSE_FOR_SIGNEDPROPERTIES))
				recoverMapParameters();
			else if (requestType.equals(RESPONSE_FOR_ALLPROPERTIES))
				recoverAllParameters();
			else
				recoverUnsignedMapParameters();
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al construir la respuesta con los par\u00e1metros de firma", e);
			throw new ESignFormatterException("Error al construir la respuesta con los par\u00e1metros de firma", e);
		}
	}

	/**
	 * Construye el mapa con los parametros firmados.
	 * 
	 * @throws ESignFormatterException
	 */
	protected void buildMapParameters() throws ESignFormatterException
	{
		// The format must be one of the listed SF_ values. It is compared case-insensitively but
		// stored as given, and anything else, null included, throws. That exception is caught by
		// the catch below and rethrown with the "Error al construir parametros de firma : "
		// prefix, and buildSignatureRequest wraps it once more.
		try
		{
			// Inicio de anadir parametros firmados

			// 1. formato de firma
			if ( signatureFormat != null &&
					(	signatureFormat.toLowerCase().equals(SF_PKCS7_FS)
						|| signatureFormat.toLowerCase().equals(SF_CMS_FS) 
						|| signatureFormat.toLowerCase().equals(SF_PADES_FS) 
						|| signatureFormat.toLowerCase().equals(SF_PDF_FS)
						|| signatureFormat.toLowerCase().equals(SF_XADES_FS) 
						|| signatureFormat.toLowerCase().equals(SF_XADES_FS_ENVELOPED) 
						|| signatureFormat.toLowerCase().equals(SF_XADES_FS_ENVELOPING) 
						|| signatureFormat.toLowerCase().equals(SF_XADES)
						||signatureFormat.toLowerCase().equals(SF_XADES_FS_ENVELOPING_DETACHED )
						
					)
			)
				this.signatureParameters.put(SP_SIGNATURE_FORMAT, signatureFormat);
			else
				throw new ESignFormatterException("Formato de firma incorrecto: " + signatureFormat);

			 //2. Especificacion del perfil de firma, por defecto el BES.
			if (this.signatureSubformat == null
					|| (!this.signatureSubformat.toLowerCase().equals(SUB_ES_BASIC.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_EPES.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_T.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_C.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_X1.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_X2.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_X1L.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_X2L.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_XL.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_A1.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_ES_A2.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_BASIC.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_BASIC_SHA1.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_CADES_BES.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_CADES_EPES.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_CADES_BES_LTV.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_CADES_EPES_LTV.toLowerCase())
							&& !this.signatureSubformat.toLowerCase().equals(SUB_PADES_LTV.toLowerCase())
									  ))
			{
			
				// A null or unrecognised subformat falls back to "ES" instead of failing. The
				// check ignores case, but a recognised value is stored in the caller's case, so
				// "es-t" stays "es-t".
				this.signatureParameters.put(SP_XADES_SUBFORMAT, SUB_ES_BASIC);
				LOG.debug("Perfil XadES no especificado : por defecto aplicamos BES.");
			}
			else
				this.signatureParameters.put(SP_XADES_SUBFORMAT, this.signatureSubformat);

			// 3. Algoritmo de la firma
			this.signatureParameters.put(SP_SIGNATURE_ALGORITHM, this.signatureAlgorithm);

			// 4. keystore
			if (signatureKeystore != null
					&& (signatureKeystore.toLowerCase().equals(KS_WINDOWS.toLowerCase())
					|| signatureKeystore.toLowerCase().equals(KS_PKCS12.toLowerCase())
					|| signatureKeystore.toLowerCase().equals(KS_PKCS11.toLowerCase())
					|| signatureKeystore.toLowerCase().equals(KS_SUN.toLowerCase())
							)
					)
			{
				// A recognised keystore is stored upper-cased, so "pkcs12" becomes "PKCS12". A
				// null or unknown value becomes WINDOWS rather than an error.
				this.signatureParameters.put(SP_KEYSTORE, signatureKeystore.toUpperCase());
			}
			else
				this.signatureParameters.put(SP_KEYSTORE, KS_WINDOWS);

			// 5. certificado
			if (this.signatureB64cert != null)
				this.signatureParameters.put(SP_CERTIFICATE, this.signatureB64cert);
			else
				throw new ESignFormatterException("No se ha especificado certificado con el que firmar.");

			// 6. Esquemas
			// ENVELOPED SCHEMA
			if (this.signatureEnvelopedSchema != null && !this.signatureEnvelopedSchema.equals(""))
				this.signatureParameters.put(SP_ENVELOPED_SCHEMA, this.signatureEnvelopedSchema);

			// ENVELOPED ID
			if (this.signatureEnvelopedID != null && !this.signatureEnvelopedID.equals(""))
				this.signatureParameters.put(SP_ENVELOPED_ID, this.signatureEnvelopedID);

			// SIGNATURE GDOC ID REPOSITORY
			if (this.signatureGDOCIdRepository != null)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_DOCUMENT_REPOSITORY, this.signatureGDOCIdRepository);

			// SIGNATURE GDOC DOCUMENT GUID
			if (this.signatureGDOCDocumentGuid != null && !this.signatureGDOCDocumentGuid.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_GDOC_DOCUMENT_GUID, this.signatureGDOCDocumentGuid);

			// SIGNATURE GDOC DOCUMENT ID
			if (this.signatureGDOCDocumentID != null && !this.signatureGDOCDocumentID.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_GDOC_DOCUMENT_ID, this.signatureGDOCDocumentID);

			// SIGNATURE GDOC USER
			if (this.signatureGDOCIduser != null)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_IDUSER, this.signatureGDOCIduser);

			// SIGNATURE GDOC ROL
			if (this.signatureGDOCIdRol != null)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_IDROL, this.signatureGDOCIdRol);

			// SIGNATURE GDOC ORGANIZATION GROUP
			if (this.signatureGDOCIdOrganizationGroup != null)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_IDORGANIZATIONGROUP, this.signatureGDOCIdOrganizationGroup);

			// SIGNATURE GDOC CODE
			if (this.signatureGDOCCode != null)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_CODE, this.signatureGDOCCode);

			// SIGNATURE GDOC FILESIZE
			if (this.signatureGDOCFileSize != null)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_FILESIZE, this.signatureGDOCFileSize);

			// ISCIPHER
			if (this.iscipher != null)
			{
				this.signatureParameters.put(SP_SIGNATURE_ISCIPHER, this.iscipher);
			}

			// The UID and multiparamFS are written only when non-empty. The commitment type and
			// text below are written even when null, which still creates the key with a null
			// value.
			if (this.requestUID != null && !this.requestUID.equals(""))
				this.signatureParameters.put(SP_REQUEST_UID, this.requestUID);

			if (this.multiparamFS != null && !this.multiparamFS.equals(""))
				this.signatureParameters.put(SP_MULTIPARAMFS, this.multiparamFS);

			// TIPO DE COMPROMISO
			this.signatureParameters.put(SP_XADES_SIGNEDPROPERTIES_COMMITMENTTYPE, this.signatureCommitmentType);

			// TEXTO DE COMPROMISO
			this.signatureParameters.put(SP_XADES_SIGNEDPROPERTIES_COMMITMENTTEXT, this.signatureCommitmentText);
			
			// SIGNATURE VERSION
			if(this.signatureVersion != null && !this.signatureVersion.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_VERSION, this.signatureVersion);
			
			// DATA TO SIGN
			if(this.digestDataToSignB64 != null && !this.digestDataToSignB64.equals("")){
				// Only one data input is written, in this priority: the digest, else the Base64
				// data, else the file path. A non-empty digest means dataToSignB64 and
				// fileToSignPath are left out by this step even when set.
				this.signatureParameters.put(SP_DIGEST_DATA_TO_SIGN_B64, this.digestDataToSignB64);
			}
			else if(this.dataToSignB64 != null && !this.dataToSignB64.equals("")){
				this.signatureParameters.put(SP_DATA_TO_SIGN_B64, this.dataToSignB64);
				// The text encoding goes out only with dataToSignB64. With a digest or a file path
				// this step leaves it out, although buildUnsignedMapParameters writes it
				// unconditionally.
				if (this.dataTextEncoding != null)
				{
					this.signatureParameters.put(SP_DATA_TEXT_ENCODING, this.dataTextEncoding);
				}
			}
			else if(this.fileToSignPath!= null && !this.fileToSignPath.equals("")){
				this.signatureParameters.put(SP_FILE_TO_SIGN_PATH, this.fileToSignPath);
			}
			
			// FILE SIGNED PATH
			if (this.fileSignedPath != null && !this.fileSignedPath.equals(""))
				this.signatureParameters.put(SP_FILE_SIGNED_PATH, this.fileSignedPath);
			//Firma visible b64
			if (this.b64image != null && !this.b64image.equals(""))
				this.signatureParameters.put(SP_PDF_B64IMAGE, this.b64image);
			
			//ID TAREA GDI
			if (this.TasksID != null && !this.TasksID.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_TASKS_ID, this.TasksID);
			
			//ID TAREA
			if (this.idTask != null && !this.idTask.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_TASK_IDTASK, this.idTask);
			
			
			//ID SERVICIO
			if (this.idService != null && !this.idService.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_TASK_IDSERVICE, this.idService);
			
			//EXTRAPARAM
			if (this.extraParam != null && !this.extraParam.equals(""))
				this.signatureParameters.put(SP_SIGNATURE_TASK_EXTRAPARAM, this.extraParam);
			
			// PDF Position Parameters
			// MINX
			this.signatureParameters.put(SP_PDF_MINX, this.minx);
			// MINY
			this.signatureParameters.put(SP_PDF_MINY, this.miny);
			// MAXX
			this.signatureParameters.put(SP_PDF_MAXX, this.maxx);
			// MAXY
			this.signatureParameters.put(SP_PDF_MAXY, this.maxy);
			// SIGNATURE DOCUMENT PAGE
			this.signatureParameters.put(SP_SIGNATURE_DOCUMENT_PAGE, this.signatureDocumentPage);
			// SIGNATURE FILTER NIF
			this.signatureParameters.put(SP_FILTER_NIF, this.filterNif);
			// SIGNATURE FILTER CIF
			this.signatureParameters.put(SP_FILTER_CIF, this.filterCif);
			// SIGNATURE B64CIPHER
			this.signatureParameters.put(SP_CIPHSTR, this.ciphStr);
			//Extension para el servlet de firma
			if (this.extfile != null && this.extfile.length() > 0)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_FILEEXTENSION, this.extfile);
			//Lista de origenes a firmar
			if (this.dataSourceList != null && !this.dataSourceList.isEmpty())
				this.signatureParameters.put(SP_SIGNATURE_DATA_SOURCE_LIST, this.dataSourceList);
			//Pagina del documento que se quiere firmar
			this.signatureParameters.put(SP_SIGNATURE_DOCUMENT_PAGE, this.signatureDocumentPage);
			//Rotacion de la imagen de firma
			this.signatureParameters.put(SP_SIGNATURE_IMAGE_ROTATION, this.signatureImageRotation);
			
			//Lista de origenes a firmar serializada
			this.signatureParameters.put(SP_SIGNATURE_DATA_SOURCE_LIST_SERIALIZED, this.dataSourceListSerialized);
			//Get Signed data
			this.signatureParameters.put(SP_SIGNATURE_RETURN_SIGNED_DATA, this.returnSignedData);
			//PDF image to widget
			this.signatureParameters.put(SP_PDF_IMAGE_WIDGET_ONLY, this.pdfImageWidgetOnly);
			//Pdf signature tags
			this.signatureParameters.put(SP_PDF_SIGNATURE_TAGS, this.pdfSignatureTags);
			//Pdf Signature Enabled Tags
			this.signatureParameters.put(SP_ENABLED_PDF_SIGNATURE_TAGS, this.enabledPdfSinatureTags);
			//Signature number
			this.signatureParameters.put(SP_SIGNATURE_SIGNATURENUMBER, this.signatureNumber);
			//Map de Hash con identificadores
			this.signatureParameters.put(SP_DOC_SIGNED_HASH_MAP, this.docSignedHashMap);
			
			//Nuevos campos pdf
			this.signatureParameters.put(SP_PDF_ATTRIBUTE_REASON, this.pdfAttributeReason);
			this.signatureParameters.put(SP_PDF_ATTRIBUTE_CONTACT, this.pdfAttributeContact);
			this.signatureParameters.put(SP_PDF_ATTRIBUTE_LOCATION, this.pdfAttributeLocation);
			
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al construir parametros de firma : " + e.getMessage(), e);
			throw new ESignFormatterException("Error al construir parametros de firma : " + e.getMessage(), e);
		}
	}

	/**
	 * Recupera los parametros firmados a partir del mapa de la clase base.
	 * 
	 * @throws ESignFormatterException
	 */
	protected void recoverMapParameters() throws ESignFormatterException
	{
		// Most fields are assigned straight from the map, so a missing key resets them to null,
		// signatureAlgorithm and its default included. Fields guarded by a null check
		// (coordinates, page, commitment type, flags, PDF attributes) keep their current value
		// when the key is absent. A value of the wrong type fails its cast and the recovery is
		// rethrown as ESignFormatterException, with the fields before it already assigned.
		try
		{
			// SIGNATURE UID
			requestUID = (String) this.signatureParameters.get(SP_REQUEST_UID);

			// SIGNATURE FORMAT
			this.signatureFormat = (String) this.signatureParameters.get(SP_SIGNATURE_FORMAT);

			// XADES SUBFORMAT
			this.signatureSubformat = (String) this.signatureParameters.get(SP_XADES_SUBFORMAT);

			// SIGNATURE ALGORITHM
			this.signatureAlgorithm = (String) this.signatureParameters.get(SP_SIGNATURE_ALGORITHM);

			// SIGNATURE KEYSTORE
			this.signatureKeystore = (String) this.signatureParameters.get(SP_KEYSTORE);

			// SIGNATURE CERTIFICATE
			this.signatureB64cert = (String) this.signatureParameters.get(SP_CERTIFICATE);

			// SIGNATURE REVMETHOD
			this.signatureRevmethod = (String) this.signatureParameters.get(SP_REVOCATION_METHOD);

			// ENVELOPED SCHEMA
			this.signatureEnvelopedSchema = (String) this.signatureParameters.get(SP_ENVELOPED_SCHEMA);

			// ENVELOPED XPATH
			this.signatureEnvelopedXpath = (String) this.signatureParameters.get(SP_ENVELOPED_XPATH);
			// BASIC XPATH
			this.signatureEnvelopedBxpath = (String) this.signatureParameters.get(SP_ENVELOPED_BXPATH);

			// ENVELOPED NAMESPACE
			this.signatureEnvelopedNS = (String) this.signatureParameters.get(SP_ENVELOPED_NS);

			// ENVELOPED ID
			this.signatureEnvelopedID = (String) this.signatureParameters.get(SP_ENVELOPED_ID);

			// Read from the "signatureimage" key, which neither build method writes; the PDF image
			// built under "b64image" comes back in b64image. The revocation method, XPath,
			// namespace, template, policy, markers, signature-number check and free-space keys are
			// likewise read but never written by this class.
			this.signatureB64image = (String) this.signatureParameters.get(SP_SIGNATURE_IMAGE);

			// SIGNATURE GDOC ID REPOSITORY
			this.signatureGDOCIdRepository = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_REPOSITORY);
			// SIGNATURE GDOC GUID REPOSITORY
			this.signatureGDOCDocumentGuid = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_GUID);
			// SIGNATURE GDOC DOCUMENT ID
			this.signatureGDOCDocumentID = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_ID);
			// SIGNATURE GDOC ROL
			this.signatureGDOCIdRol = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDROL);
			// SIGNATURE GDOC USER
			this.signatureGDOCIduser = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDUSER);
			// SIGNATURE GDOC ORGANIZATION GROUP
			this.signatureGDOCIdOrganizationGroup = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDORGANIZATIONGROUP);
			// SIGNATURE GDOC CODE
			this.signatureGDOCCode = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_CODE);
			// SIGNATURE GDOC FILESIZE
			this.signatureGDOCFileSize = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_FILESIZE);
			// SIGNATURE ISCIPHER
			if (this.signatureParameters.get(SP_SIGNATURE_ISCIPHER) != null && !this.signatureParameters.get(SP_SIGNATURE_ISCIPHER).equals(""))
			{
				// An empty string counts as absent. Any other non-Boolean value fails the cast and
				// aborts the recovery.
				this.iscipher = (Boolean) this.signatureParameters.get(SP_SIGNATURE_ISCIPHER);
			}
			// SIGNATURE MARKERS
			this.idaprob = (String) this.signatureParameters.get(SP_SIGNATURE_RESOLUTIONMARKERS);
			// SIGNATURE CHECKSIGNATURENUMBER
			this.checkSignatureNumber = (String) this.signatureParameters.get(SP_SIGNATURE_CHECKSIGNATURENUMBER);
			// SIGNATURE CHECKSPACE
			this.checkSpace = (String) this.signatureParameters.get(SP_SIGNATURE_FREESPACE);

			// SIGNATURE XSLT
			this.signatureXsl = (String) this.signatureParameters.get(SP_SIGNATURE_TEMPLATE);
			
			//MULTIPARAM FS
			this.multiparamFS = (String) this.signatureParameters.get(SP_MULTIPARAMFS);
			
			//SIGNATURE VERSION
			this.signatureVersion = (String) this.signatureParameters.get(SP_SIGNATURE_VERSION);
			
			//DATA TO SIGN
			this.dataToSignB64 = (String) this.signatureParameters.get(SP_DATA_TO_SIGN_B64);
			
			//FILE TO SIGN PATH
			this.fileToSignPath = (String) this.signatureParameters.get(SP_FILE_TO_SIGN_PATH);
			
			//DATA TEXT ENCODING
			this.dataTextEncoding = (String) this.signatureParameters.get(SP_DATA_TEXT_ENCODING);
			
			//DATA TO SIGN digest
			this.digestDataToSignB64 = (String) this.signatureParameters.get(SP_DIGEST_DATA_TO_SIGN_B64);
			

			/** Doble chequeo, SR puede no completarse */
			// SIGNATURE CHECKREVOCATION
			if (this.signatureParameters.get(SP_CHECK_REVOCATION) != null && !this.signatureParameters.get(SP_CHECK_REVOCATION).equals(""))
			{
				this.signatureCheckRevocation = (Boolean) this.signatureParameters.get(SP_CHECK_REVOCATION);
			}

			// SIGNATURE COMMITMENT
			Integer signatureCommitmentTypeValue = (Integer) this.signatureParameters.get(SP_XADES_SIGNEDPROPERTIES_COMMITMENTTYPE);
			if (signatureCommitmentTypeValue != null)
			{
				this.signatureCommitmentType = signatureCommitmentTypeValue;
			}
			this.signatureCommitmentText = (String) this.signatureParameters.get(SP_XADES_SIGNEDPROPERTIES_COMMITMENTTEXT);
			// SIGNATURE POLICY
			this.signaturePolicy = (String) this.signatureParameters.get(SP_SIGNEDPROPERTIES_POLICY);

			// MINX
			Float minxValue = toFloat(this.signatureParameters.get(SP_PDF_MINX));
			// toFloat accepts Integer, Double or Float. Null or any other type, Long and String
			// included, leaves the current coordinate, which is 0.0f by default.
			if (minxValue != null)
			{
				this.minx = minxValue;
			}
			// MAXX
			Float maxxValue = toFloat(this.signatureParameters.get(SP_PDF_MAXX));
			if (maxxValue != null)
			{
				this.maxx = maxxValue;
			}
			// MINY
			Float minyValue = toFloat(this.signatureParameters.get(SP_PDF_MINY));
			if (minyValue != null)
			{
				this.miny = minyValue;
			}
			// MAXY
			Float maxyValue = toFloat(this.signatureParameters.get(SP_PDF_MAXY));
			if (maxyValue != null)
			{
				this.maxy = maxyValue;
			}
			//SIGNATURE DOCUMENT PAGE
			if (this.signatureParameters.get(SP_SIGNATURE_DOCUMENT_PAGE) != null)
			{
				// Must be an Integer. Unlike the coordinates, other numeric types fail the cast
				// here.
				this.signatureDocumentPage = (Integer) this.signatureParameters.get(SP_SIGNATURE_DOCUMENT_PAGE);
			}
			
			// B64 IMAGE
			this.b64image = (String) this.signatureParameters.get(SP_PDF_B64IMAGE);
			
			// No build method in this class writes the invoice path key, so a map built here
			// leaves this null.
			this.pathfactura = (String) this.signatureParameters.get(SP_EFACTURA_PATHFAC);

			// Filtro de firma

			this.filterNif = (String) this.signatureParameters.get(SP_FILTER_NIF);
		
			this.filterCif = (String) this.signatureParameters.get(SP_FILTER_CIF);

			// DATOS TASK
			this.TasksID = (String) this.signatureParameters.get(SP_SIGNATURE_TASKS_ID);
			
			// DATOS TASK			
			this.idTask = (String) this.signatureParameters.get(SP_SIGNATURE_TASK_IDTASK);
			this.idService = (String) this.signatureParameters.get(SP_SIGNATURE_TASK_IDSERVICE);
			this.extraParam = (String) this.signatureParameters.get(SP_SIGNATURE_TASK_EXTRAPARAM);

			//B64 CIPHER
			this.ciphStr = (String) this.signatureParameters.get(SP_CIPHSTR);
			
			// Replaced whenever the key exists, even when it holds null. The build methods write
			// this key only for a non-empty list, so an empty list is never sent. Elements are not
			// checked one by one.
			if (this.signatureParameters.containsKey(SP_SIGNATURE_DATA_SOURCE_LIST))
			{
				this.dataSourceList = (ArrayList) this.signatureParameters.get(SP_SIGNATURE_DATA_SOURCE_LIST);
			}
			
			//Lista de origenes a firmar serializada
			this.dataSourceListSerialized = (String) this.signatureParameters.get(SP_SIGNATURE_DATA_SOURCE_LIST_SERIALIZED);
			
			//Get signed data
			if (this.signatureParameters.get(SP_SIGNATURE_RETURN_SIGNED_DATA) != null)
			{
				this.returnSignedData = (Boolean) this.signatureParameters.get(SP_SIGNATURE_RETURN_SIGNED_DATA);
			}
			
			if (this.signatureParameters.get(SP_SIGNATURE_IMAGE_ROTATION) != null)
			{
				// Must be a Float. An Integer or Double here fails the cast, unlike the
				// coordinates.
				this.signatureImageRotation = (Float) this.signatureParameters.get(SP_SIGNATURE_IMAGE_ROTATION);
			}
			
			// Pdf image widget only
			if (this.signatureParameters.get(SP_PDF_IMAGE_WIDGET_ONLY) != null)
			{
				this.pdfImageWidgetOnly = (Boolean) this.signatureParameters.get(SP_PDF_IMAGE_WIDGET_ONLY);
			}
			
			if (this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS) != null)
			{
				// Here only a String array is accepted; the other two recovery methods also
				// convert a List.
				this.pdfSignatureTags = (String[]) this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS);
			}
			if (this.signatureParameters.get(SP_ENABLED_PDF_SIGNATURE_TAGS) != null)
			{
				this.enabledPdfSinatureTags = (Boolean) this.signatureParameters.get(SP_ENABLED_PDF_SIGNATURE_TAGS);
			}
			
			if(this.signatureParameters.get(SP_SIGNATURE_SIGNATURENUMBER) != null){
				// Accepts an Integer or a numeric String, so "2" gives 2. An unparsable string is
				// logged and the previous value kept, and any other type is ignored.
				Object signatureParamObject = this.signatureParameters.get(SP_SIGNATURE_SIGNATURENUMBER);
				if(signatureParamObject instanceof Integer){
					this.signatureNumber = (Integer) signatureParamObject;
				}else if(signatureParamObject instanceof String){
					try{
						this.signatureNumber = Integer.valueOf((String) signatureParamObject);
					}catch(NumberFormatException e){
						LOG.errorWithTrace("Error al parsear signaturenumber", e);
					}
				}
			}
			if(this.signatureParameters.get(SP_DOC_SIGNED_HASH_MAP) != null){
				// Overwritten only when present, so a hash map added earlier on this object
				// survives a map without the key.
				this.docSignedHashMap =(HashMap)this.signatureParameters.get(SP_DOC_SIGNED_HASH_MAP) ;
			}
			
			//Nuevos campos pdf
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_REASON) != null)
			{
				this.pdfAttributeReason = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_REASON);
			}
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_CONTACT) != null)
			{
				this.pdfAttributeContact = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_CONTACT);
			}
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_LOCATION) != null)
			{
				this.pdfAttributeLocation = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_LOCATION);
			}
			
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al recuperar par\u00e1metros de firma", e);
			throw new ESignFormatterException("Error al recuperar parametros de firma", e);
		}
	}

	/**
	 * Recupera los parametros firmados y no firmados a partir del mapa de la clase base.
	 * 
	 * @throws ESignFormatterException
	 */
	protected void recoverAllParameters() throws ESignFormatterException
	{
		// Unlike recoverMapParameters, this method does not read the GDOC document id, the
		// file-to-sign path, the task keys, ciphStr or the invoice path, so those fields keep
		// their current values. It adds the three timestamp keys.
		try
		{
			// SIGNATURE UID
			requestUID = (String) this.signatureParameters.get(SP_REQUEST_UID);

			// SIGNATURE FORMAT
			this.signatureFormat = (String) this.signatureParameters.get(SP_SIGNATURE_FORMAT);

			// SIGNATURE SUBFORMAT
			this.signatureSubformat = (String) this.signatureParameters.get(SP_XADES_SUBFORMAT);
			// A missing or empty subformat becomes "ES" here; recoverMapParameters keeps it as
			// read.
			if (this.signatureSubformat == null
					|| this.signatureSubformat.equals("")){
				this.signatureSubformat = SUB_ES_BASIC;
			}
			
			// SIGNATURE ALGORITHM
			this.signatureAlgorithm = (String) this.signatureParameters.get(SP_SIGNATURE_ALGORITHM);

			// SIGNATURE KEYSTORE
			this.signatureKeystore = (String) this.signatureParameters.get(SP_KEYSTORE);

			// SIGNATURE CERTIFICATE
			this.signatureB64cert = (String) this.signatureParameters.get(SP_CERTIFICATE);

			// SIGNATURE REVMETHOD
			this.signatureRevmethod = (String) this.signatureParameters.get(SP_REVOCATION_METHOD);

			// ENVELOPED SCHEMA
			this.signatureEnvelopedSchema = (String) this.signatureParameters.get(SP_ENVELOPED_SCHEMA);

			// ENVELOPED XPATH
			this.signatureEnvelopedXpath = (String) this.signatureParameters.get(SP_ENVELOPED_XPATH);

			// BASIC XPATH
			this.signatureEnvelopedBxpath = (String) this.signatureParameters.get(SP_ENVELOPED_BXPATH);

			// ENVELOPED NAMESPACE
			this.signatureEnvelopedNS = (String) this.signatureParameters.get(SP_ENVELOPED_NS);

			// ENVELOPED ID
			this.signatureEnvelopedID = (String) this.signatureParameters.get(SP_ENVELOPED_ID);

			this.signatureB64image = (String) this.signatureParameters.get(SP_SIGNATURE_IMAGE);

			// SIGNATURE GDOC ID REPOSITORY
			this.signatureGDOCIdRepository = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_REPOSITORY);

			// SIGNATURE GDOC GUID REPOSITORY
			this.signatureGDOCDocumentGuid = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_GUID);

			// SIGNATURE GDOC ROL
			this.signatureGDOCIdRol = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDROL);

			// SIGNATURE GDOC USER
			this.signatureGDOCIduser = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDUSER);

			// SIGNATURE GDOC ORGANIZATION GROUP
			this.signatureGDOCIdOrganizationGroup = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDORGANIZATIONGROUP);

			// SIGNATURE GDOC CODE
			this.signatureGDOCCode = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_CODE);

			// SIGNATURE GDOC FILESIZE
			this.signatureGDOCFileSize = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_FILESIZE);

			// SIGNATURE ISCIPHER
			if (this.signatureParameters.get(SP_SIGNATURE_ISCIPHER) != null && !this.signatureParameters.get(SP_SIGNATURE_ISCIPHER).equals(""))
			{
				this.iscipher = (Boolean) this.signatureParameters.get(SP_SIGNATURE_ISCIPHER);
			}

			// SIGNATURE MARKERS
			this.idaprob = (String) this.signatureParameters.get(SP_SIGNATURE_RESOLUTIONMARKERS);

			// SIGNATURE CHECKSIGNATURENUMBER
			this.checkSignatureNumber = (String) this.signatureParameters.get(SP_SIGNATURE_CHECKSIGNATURENUMBER);

			// SIGNATURE CHECKSPACE
			this.checkSpace = (String) this.signatureParameters.get(SP_SIGNATURE_FREESPACE);

			// SIGNATURE XSLT
			this.signatureXsl = (String) this.signatureParameters.get(SP_SIGNATURE_TEMPLATE);
			
			//MULTIPARAM FS
			this.multiparamFS = (String) this.signatureParameters.get(SP_MULTIPARAMFS);

			//SIGNATURE VERSION
			this.signatureVersion = (String) this.signatureParameters.get(SP_SIGNATURE_VERSION);
			
			//Datos a firmar
			this.dataToSignB64 = (String) this.signatureParameters.get(SP_DATA_TO_SIGN_B64);
			
			//DATA TEXT ENCODING
			this.dataTextEncoding = (String) this.signatureParameters.get(SP_DATA_TEXT_ENCODING);
			
			//DATA TO SIGN digest
			this.digestDataToSignB64 = (String) this.signatureParameters.get(SP_DIGEST_DATA_TO_SIGN_B64);

			// SIGNATURE CHECKREVOCATION
			if (this.signatureParameters.get(SP_CHECK_REVOCATION) != null && !this.signatureParameters.get(SP_CHECK_REVOCATION).equals(""))
			{
				this.signatureCheckRevocation = (Boolean) this.signatureParameters.get(SP_CHECK_REVOCATION);
			}

			// SIGNATURE COMMITMENT
			Integer signatureCommitmentTypeValue = (Integer) this.signatureParameters.get(SP_XADES_SIGNEDPROPERTIES_COMMITMENTTYPE);
			if (signatureCommitmentTypeValue != null)
			{
				this.signatureCommitmentType = signatureCommitmentTypeValue;
			}
			this.signatureCommitmentText = (String) this.signatureParameters.get(SP_XADES_SIGNEDPROPERTIES_COMMITMENTTEXT);

			// SIGNATURE POLICY
			this.signaturePolicy = (String) this.signatureParameters.get(SP_SIGNEDPROPERTIES_POLICY);

			// TSA
			this.signatureTimestampAuthority = (String) this.signatureParameters.get(SP_UNSIGNEDPROPERTIES_TSA);

			// TSAUSER
			this.signatureTimestampUser = (String) this.signatureParameters.get(SP_UNSIGNEDPROPERTIES_TSA_USER);

			// TSAPASSWORD
			this.signatureTimestampPassword = (String) this.signatureParameters.get(SP_UNSIGNEDPROPERTIES_TSA_PASSWORD);

			// MAXX
			Float maxxValue = toFloat(this.signatureParameters.get(SP_PDF_MAXX));
			if (maxxValue != null)
			{
				this.maxx = maxxValue;
			}
			// MAXY
			Float maxyValue = toFloat(this.signatureParameters.get(SP_PDF_MAXY));
			if (maxyValue != null)
			{
				this.maxy = maxyValue;
			}
			// MINX
			Float minxValue = toFloat(this.signatureParameters.get(SP_PDF_MINX));
			if (minxValue != null)
			{
				this.minx = minxValue;
			}
			// MINY
			Float minyValue = toFloat(this.signatureParameters.get(SP_PDF_MINY));
			if (minyValue != null)
			{
				this.miny = minyValue;
			}
			//SIGNATURE DOCUMENT PAGE
			if (this.signatureParameters.get(SP_SIGNATURE_DOCUMENT_PAGE) != null)
			{
				this.signatureDocumentPage = (Integer) this.signatureParameters.get(SP_SIGNATURE_DOCUMENT_PAGE);
			}
			
			// B64 IMAGE
			this.b64image = (String) this.signatureParameters.get(SP_PDF_B64IMAGE);
			
			// Filtro de firma
			
			this.filterNif = (String) this.signatureParameters.get(SP_FILTER_NIF);
			
			this.filterCif = (String) this.signatureParameters.get(SP_FILTER_CIF);
			
			if (this.signatureParameters.containsKey(SP_SIGNATURE_DATA_SOURCE_LIST))
			{
				this.dataSourceList = (ArrayList) this.signatureParameters.get(SP_SIGNATURE_DATA_SOURCE_LIST);
			}
			
			if (this.signatureParameters.get(SP_SIGNATURE_DOCUMENT_PAGE) != null)
			{
				this.signatureDocumentPage = (Integer) this.signatureParameters.get(SP_SIGNATURE_DOCUMENT_PAGE);
			}
			
			//Lista de origenes a firmar serializada
			this.dataSourceListSerialized = (String) this.signatureParameters.get(SP_SIGNATURE_DATA_SOURCE_LIST_SERIALIZED);
			
			//Get signed data
			if (this.signatureParameters.get(SP_SIGNATURE_RETURN_SIGNED_DATA) != null)
			{
				this.returnSignedData = (Boolean) this.signatureParameters.get(SP_SIGNATURE_RETURN_SIGNED_DATA);
			}
			
			// Pdf image widget only
			if (this.signatureParameters.get(SP_PDF_IMAGE_WIDGET_ONLY) != null)
			{
				this.pdfImageWidgetOnly = (Boolean) this.signatureParameters.get(SP_PDF_IMAGE_WIDGET_ONLY);
			}
			
			
			if (this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS) != null)
			{
				Object tagsObj = this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS);
				// A List value is copied into a new String array of the same size, and an element
				// that is not a String makes toArray throw ArrayStoreException. Any other value
				// must already be a String array.
				if(tagsObj instanceof List){
					List<String> taglist = (List<String>) tagsObj;
					pdfSignatureTags = new String[taglist.size()];
					pdfSignatureTags = taglist.toArray(pdfSignatureTags);
				}else{
					this.pdfSignatureTags = (String[]) this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS);
				}
				
			}
			if (this.signatureParameters.get(SP_ENABLED_PDF_SIGNATURE_TAGS) != null)
			{
				this.enabledPdfSinatureTags = (Boolean) this.signatureParameters.get(SP_ENABLED_PDF_SIGNATURE_TAGS);
			}
			
			if(this.signatureParameters.get(SP_SIGNATURE_SIGNATURENUMBER) != null){
				Object signatureParamObject = this.signatureParameters.get(SP_SIGNATURE_SIGNATURENUMBER);
				if(signatureParamObject instanceof Integer){
					this.signatureNumber = (Integer) signatureParamObject;
				}else if(signatureParamObject instanceof String){
					try{
						this.signatureNumber = Integer.valueOf((String) signatureParamObject);
					}catch(NumberFormatException e){
						LOG.errorWithTrace("Error al parsear signaturenumber", e);
					}
				}
			}
			if(this.signatureParameters.get(SP_DOC_SIGNED_HASH_MAP) != null){
				this.docSignedHashMap =(HashMap)this.signatureParameters.get(SP_DOC_SIGNED_HASH_MAP) ;
			}
			
			//Nuevos campos pdf
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_REASON) != null)
			{
				this.pdfAttributeReason = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_REASON);
			}
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_CONTACT) != null)
			{
				this.pdfAttributeContact = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_CONTACT);
			}
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_LOCATION) != null)
			{
				this.pdfAttributeLocation = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_LOCATION);
			}
			
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al recuperar par\u00e1metros de firma", e);
			throw new ESignFormatterException("Error al recuperar parametros de firma", e);
		}
	}

	/**
	 * Recupera los parametros no firmados a partir del mapa de la clase base.
	 * 
	 * @throws ESignFormatterException
	 */
	protected void recoverUnsignedMapParameters() throws ESignFormatterException
	{
		// This method does not read the signature algorithm, commitment, policy, coordinates,
		// page, rotation or return-signed-data keys, so those fields keep their current values.
		// buildUnsignedMapParameters does write the algorithm and return-signed-data keys.
		try
		{
			// SIGNATURE FORMAT
			this.signatureFormat = (String) this.signatureParameters.get(SP_SIGNATURE_FORMAT);

			// SIGNATURE UID
			requestUID = (String) this.signatureParameters.get(SP_REQUEST_UID);

			// MULTIPARAMFS
			multiparamFS = (String) this.signatureParameters.get(SP_MULTIPARAMFS);
			// SIGNATURE GDOC ID REPOSITORY
			this.signatureGDOCIdRepository = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_REPOSITORY);

			// SIGNATURE GDOC GUID REPOSITORY
			this.signatureGDOCDocumentGuid = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_GUID);

			// SIGNATURE GDOC DOCUMENT ID
			this.signatureGDOCDocumentID = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_DOCUMENT_ID);

			// SIGNATURE GDOC ROL
			this.signatureGDOCIdRol = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDROL);

			// SIGNATURE GDOC USER
			this.signatureGDOCIduser = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDUSER);

			// SIGNATURE GDOC ORGANIZATION GROUP
			this.signatureGDOCIdOrganizationGroup = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_IDORGANIZATIONGROUP);

			// SIGNATURE GDOC CODE
			this.signatureGDOCCode = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_CODE);

			// SIGNATURE GDOC FILESIZE
			this.signatureGDOCFileSize = (Integer) this.signatureParameters.get(SP_SIGNATURE_GDOC_FILESIZE);

			// SIGNATURE ISCIPHER
			if (this.signatureParameters.get(SP_SIGNATURE_ISCIPHER) != null && !this.signatureParameters.get(SP_SIGNATURE_ISCIPHER).equals(""))
			{
				this.iscipher = (Boolean) this.signatureParameters.get(SP_SIGNATURE_ISCIPHER);
			}

			// SIGNATURE MARKERS
			this.idaprob = (String) this.signatureParameters.get(SP_SIGNATURE_RESOLUTIONMARKERS);

			// SIGNATURE CHECKSIGNATURENUMBER
			this.checkSignatureNumber = (String) this.signatureParameters.get(SP_SIGNATURE_CHECKSIGNATURENUMBER);

			// SIGNATURE CHECKSPACE
			this.checkSpace = (String) this.signatureParameters.get(SP_SIGNATURE_FREESPACE);

			// TSA
			this.signatureTimestampAuthority = (String) this.signatureParameters.get(SP_UNSIGNEDPROPERTIES_TSA);

			// TSAUSER
			this.signatureTimestampUser = (String) this.signatureParameters.get(SP_UNSIGNEDPROPERTIES_TSA_USER);

			// TSAPASSWORD
			this.signatureTimestampPassword = (String) this.signatureParameters.get(SP_UNSIGNEDPROPERTIES_TSA_PASSWORD);

			// SIGNATURE XADES SUBFORMAT
			this.signatureSubformat = (String) this.signatureParameters.get(SP_XADES_SUBFORMAT);
			
			//XADES SUBFORMAT IF NULL
			if (this.signatureSubformat == null
					|| this.signatureSubformat.equals("")){
				// Same "ES" default as recoverAllParameters.
				this.signatureSubformat = SUB_ES_BASIC;
			}
			
			// CERT
			this.signatureB64cert = (String) this.signatureParameters.get(SP_CERTIFICATE);

			// SIGNED HASH
			this.signedHash = (String) this.signatureParameters.get(SP_SIGNED_HASH);
			
			//SIGNATURE VERSION
			this.signatureVersion = (String) this.signatureParameters.get(SP_SIGNATURE_VERSION);
			

			// ENVELOPED SCHEMA
			this.signatureEnvelopedSchema = (String) this.signatureParameters.get(SP_ENVELOPED_SCHEMA);
			// Datos a firmar
			this.dataToSignB64 = (String) this.signatureParameters.get(SP_DATA_TO_SIGN_B64);
			// PATH del fichero firmado
			this.fileSignedPath = (String) this.signatureParameters.get(SP_FILE_SIGNED_PATH);
			//DATA TEXT ENCODING
			this.dataTextEncoding = (String) this.signatureParameters.get(SP_DATA_TEXT_ENCODING);
			
			//DATA TO SIGN digest
			this.digestDataToSignB64 = (String) this.signatureParameters.get(SP_DIGEST_DATA_TO_SIGN_B64);
			
			// Docsignedhashmap
			if(this.signatureParameters.get(SP_DOC_SIGNED_HASH_MAP) != null){
				this.docSignedHashMap =(HashMap)this.signatureParameters.get(SP_DOC_SIGNED_HASH_MAP) ;
			}
			// Comprobacion de que signatureRequest tiene el signedhash o el docsignedhashmap
			if(this.signedHash == null && this.docSignedHashMap == null){
				// Recovery succeeds only with a signed hash or a hash map. signedHash was just
				// overwritten from the map (null if the key is absent). docSignedHashMap, however,
				// is replaced only when the key is present, so a map added earlier with
				// addSignedHashToMap also satisfies this check.
				throw new ESignFormatterException("Error no se ha podido recuperar el hash de la firma");
			}
			
			// OTHER GUID1
			this.otherguid1 = (String) this.signatureParameters.get(SP_OTHERGUID1);

			// OTHER GUID2
			this.otherguid2 = (String) this.signatureParameters.get(SP_OTHERGUID2);

			// PARAMETRO CIPHER
			this.ciphStr = (String) this.signatureParameters.get(SP_CIPHSTR);

			// ID CONTABILIZADOR
			this.idcp = (String) this.signatureParameters.get(SP_EFACTURA_IDCP);

			// METADATOS
			this.metadatos = (String) this.signatureParameters.get(SP_EFACTURA_METADATOS);

			// CODIGO CENTRO DE CONTABILIZACION
			this.deptcode = (String) this.signatureParameters.get(SP_EFACTURA_DEPTCODE);

			// LITE
			this.lite = (String) this.signatureParameters.get(SP_EFACTURA_LITE);

			// COMPROBAR
			if (this.signatureParameters.get(SP_EFACTURA_COMPROBAR) != null && !this.signatureParameters.get(SP_EFACTURA_COMPROBAR).equals(""))
			{
				// The invoice check and send flags are not written by either build method. An
				// empty string counts as absent; any other value must be a Boolean.
				this.comprobar = (Boolean) this.signatureParameters.get(SP_EFACTURA_COMPROBAR);
			}

			// ENVIO
			if (this.signatureParameters.get(SP_EFACTURA_ENVIO) != null && !this.signatureParameters.get(SP_EFACTURA_ENVIO).equals(""))
			{
				this.envio = (Boolean) this.signatureParameters.get(SP_EFACTURA_ENVIO);
			}

			// ID
			this.id = (String) this.signatureParameters.get(SP_EFACTURA_ID);

			// PATH DE LA FACTURA
			this.pathfactura = (String) this.signatureParameters.get(SP_EFACTURA_PATHFAC);

			// Filtro de firma

			this.filterNif = (String) this.signatureParameters.get(SP_FILTER_NIF);
			this.filterCif = (String) this.signatureParameters.get(SP_FILTER_CIF);
			// DATOS TASK
			this.TasksID = (String) this.signatureParameters.get(SP_SIGNATURE_TASKS_ID);
			
			// DATOS TASK			
			this.idTask = (String) this.signatureParameters.get(SP_SIGNATURE_TASK_IDTASK);
			this.idService = (String) this.signatureParameters.get(SP_SIGNATURE_TASK_IDSERVICE);
			this.extraParam = (String) this.signatureParameters.get(SP_SIGNATURE_TASK_EXTRAPARAM);		

			if (this.signatureParameters.get(SP_SIGNATURE_GDOC_FILEEXTENSION) != null && !this.signatureParameters.get(SP_SIGNATURE_GDOC_FILEEXTENSION).equals(""))
			{
				// Only a non-empty value replaces the ".esig" default.
				this.extfile = (String) this.signatureParameters.get(SP_SIGNATURE_GDOC_FILEEXTENSION);
			}
			if (this.signatureParameters.containsKey(SP_SIGNATURE_DATA_SOURCE_LIST))
			{
				this.dataSourceList = (ArrayList) this.signatureParameters.get(SP_SIGNATURE_DATA_SOURCE_LIST);
			}
			//Lista de origenes a firmar serializada
			this.dataSourceListSerialized = (String) this.signatureParameters.get(SP_SIGNATURE_DATA_SOURCE_LIST_SERIALIZED);
			// Pdf image widget only
			if (this.signatureParameters.get(SP_PDF_IMAGE_WIDGET_ONLY) != null)
			{
				this.pdfImageWidgetOnly = (Boolean) this.signatureParameters.get(SP_PDF_IMAGE_WIDGET_ONLY);
			}
			
			
			if (this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS) != null)
			{
				Object tagsObj = this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS);
				if(tagsObj instanceof List){
					List<String> taglist = (List<String>) tagsObj;
					pdfSignatureTags = new String[taglist.size()];
					pdfSignatureTags = taglist.toArray(pdfSignatureTags);
				}else{
					this.pdfSignatureTags = (String[]) this.signatureParameters.get(SP_PDF_SIGNATURE_TAGS);
				}				
			}
			if (this.signatureParameters.get(SP_ENABLED_PDF_SIGNATURE_TAGS) != null)
			{
				this.enabledPdfSinatureTags = (Boolean) this.signatureParameters.get(SP_ENABLED_PDF_SIGNATURE_TAGS);
			}
			
			if(this.signatureParameters.get(SP_SIGNATURE_SIGNATURENUMBER) != null){
				Object signatureParamObject = this.signatureParameters.get(SP_SIGNATURE_SIGNATURENUMBER);
				if(signatureParamObject instanceof Integer){
					this.signatureNumber = (Integer) signatureParamObject;
				}else if(signatureParamObject instanceof String){
					try{
						this.signatureNumber = Integer.valueOf((String) signatureParamObject);
					}catch(NumberFormatException e){
						LOG.errorWithTrace("Error al parsear signaturenumber", e);
					}
				}
			}
			
			//Nuevos campos pdf
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_REASON) != null)
			{
				this.pdfAttributeReason = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_REASON);
			}
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_CONTACT) != null)
			{
				this.pdfAttributeContact = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_CONTACT);
			}
			if (this.signatureParameters.get(SP_PDF_ATTRIBUTE_LOCATION) != null)
			{
				this.pdfAttributeLocation = (String) this.signatureParameters.get(SP_PDF_ATTRIBUTE_LOCATION);
			}
			
			
			// Set last, so it stays false whenever recovery throws, including the missing-hash
			// case above.
			this.fromUnsignedProperties = true;
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al recuperar parametros no firmados", e);
			throw new ESignFormatterException("Error al recuperar parametros no firmados", e);
		}
	}

	/**
	 * Construye el contenedor con los parametros no firmados .
	 */
	protected void buildUnsignedMapParameters()
	{
		// Every put here is unconditional, so unset fields are sent as keys with null values
		// rather than left out. Only the file extension and the data source list are conditional.
		try
		{

			// XADES SUBFORMAT
			this.signatureParameters.put(SP_XADES_SUBFORMAT, this.signatureSubformat);
			// SIGNATURE UID
			this.signatureParameters.put(SP_REQUEST_UID, this.requestUID);
			// SIGNED HASH
			this.signatureParameters.put(SP_SIGNED_HASH, signedHash);

			// SIGNATURE GDOC ID REPOSITORY
			this.signatureParameters.put(SP_SIGNATURE_GDOC_DOCUMENT_REPOSITORY, this.signatureGDOCIdRepository);

			// SIGNATURE GDOC DOCUMENT ID
			this.signatureParameters.put(SP_SIGNATURE_GDOC_DOCUMENT_ID, this.signatureGDOCDocumentID);

			// SIGNATURE GDOC DOCUMENT GUID
			this.signatureParameters.put(SP_SIGNATURE_GDOC_DOCUMENT_GUID, this.signatureGDOCDocumentGuid);

			// SIGNATURE GDOC USER
			this.signatureParameters.put(SP_SIGNATURE_GDOC_IDUSER, this.signatureGDOCIduser);

			// SIGNATURE GDOC ROL
			this.signatureParameters.put(SP_SIGNATURE_GDOC_IDROL, this.signatureGDOCIdRol);

			// SIGNATURE GDOC ORGANIZATION GROUP
			this.signatureParameters.put(SP_SIGNATURE_GDOC_IDORGANIZATIONGROUP, this.signatureGDOCIdOrganizationGroup);

			// SIGNATURE GDOC CODE
			this.signatureParameters.put(SP_SIGNATURE_GDOC_CODE, this.signatureGDOCCode);

			// SIGNATURE GDOC FILE SIZE
			this.signatureParameters.put(SP_SIGNATURE_GDOC_FILESIZE, this.signatureGDOCFileSize);

			// SIGNATURE MULTIPARAMFS
			this.signatureParameters.put(SP_MULTIPARAMFS, this.multiparamFS);

			// SIGNATURE ISCIPHER
			this.signatureParameters.put(SP_SIGNATURE_ISCIPHER, this.iscipher);
			// SIGNATURE XADES SUBFORMAT
			this.signatureParameters.put(SP_XADES_SUBFORMAT, this.signatureSubformat);
			// SIGNATURE FORMAT
			this.signatureParameters.put(SP_SIGNATURE_FORMAT, this.signatureFormat);
			// SIGNATURE ALGORITHM
			this.signatureParameters.put(SP_SIGNATURE_ALGORITHM, this.signatureAlgorithm);
			// CERT
			this.signatureParameters.put(SP_CERTIFICATE, this.signatureB64cert);

			// TSA
			this.signatureParameters.put(SP_UNSIGNEDPROPERTIES_TSA, this.signatureTimestampAuthority);

			// TSAUSER
			this.signatureParameters.put(SP_UNSIGNEDPROPERTIES_TSA_USER, this.signatureTimestampUser);

			// TSAPASSWORD
			this.signatureParameters.put(SP_UNSIGNEDPROPERTIES_TSA_PASSWORD, this.signatureTimestampPassword);
			
			// SIGNATURE VERSION
			this.signatureParameters.put(SP_SIGNATURE_VERSION, this.signatureVersion);
			
			// ENVELOPED SCHEMA
			this.signatureParameters.put(SP_ENVELOPED_SCHEMA, this.signatureEnvelopedSchema);
			
			// ISCIPHER
			this.signatureParameters.put(SP_SIGNATURE_ISCIPHER, this.iscipher);

			// SIGNATURE DATA TO SIGN
			this.signatureParameters.put(SP_DATA_TO_SIGN_B64, this.dataToSignB64);
			
			//PATH DEL FICHERO FIRMADO
			this.signatureParameters.put(SP_FILE_SIGNED_PATH, this.fileSignedPath);
			
			//DATA TEXT ENCODING
			this.signatureParameters.put(SP_DATA_TEXT_ENCODING, this.dataTextEncoding);
			
			//DATA DIGEST TO SIGN B64.
			this.signatureParameters.put(SP_DIGEST_DATA_TO_SIGN_B64, this.digestDataToSignB64);
			
			// OTHER GUID1
			this.signatureParameters.put(SP_OTHERGUID1, this.otherguid1);

			// OTHER GUID2
			this.signatureParameters.put(SP_OTHERGUID2, this.otherguid2);

			// FILTRO
			this.signatureParameters.put(SP_FILTER_NIF, this.filterNif);
			
			// FILTRO
			this.signatureParameters.put(SP_FILTER_CIF, this.filterCif);			

			// DATOS TASK
			this.signatureParameters.put(SP_SIGNATURE_TASKS_ID, this.TasksID);
			
			// DATOS TASK			
			this.signatureParameters.put(SP_SIGNATURE_TASK_IDTASK, this.idTask);
			this.signatureParameters.put(SP_SIGNATURE_TASK_IDSERVICE, this.idService);
			this.signatureParameters.put(SP_SIGNATURE_TASK_EXTRAPARAM, this.extraParam);
			
			// CIPH STR
			this.signatureParameters.put(SP_CIPHSTR, this.ciphStr);
			//Extension del fichero a firmar para el servlet
			if (this.extfile != null && this.extfile.length() > 0)
				this.signatureParameters.put(SP_SIGNATURE_GDOC_FILEEXTENSION, this.extfile);
			
			//Lista de origenes a firmar
			if (this.dataSourceList != null && !this.dataSourceList.isEmpty())
				this.signatureParameters.put(SP_SIGNATURE_DATA_SOURCE_LIST, this.dataSourceList);
			
			//Lista de origenes a firmar serializada
			this.signatureParameters.put(SP_SIGNATURE_DATA_SOURCE_LIST_SERIALIZED, this.dataSourceListSerialized);
			//Get Signed data
			this.signatureParameters.put(SP_SIGNATURE_RETURN_SIGNED_DATA, this.returnSignedData);
			
			//PDF image to widget
			this.signatureParameters.put(SP_PDF_IMAGE_WIDGET_ONLY, this.pdfImageWidgetOnly);
			//Pdf signature tags
			this.signatureParameters.put(SP_PDF_SIGNATURE_TAGS, this.pdfSignatureTags);
			//Pdf Signature Enabled Tags
			this.signatureParameters.put(SP_ENABLED_PDF_SIGNATURE_TAGS, this.enabledPdfSinatureTags);
			//Signature number
			this.signatureParameters.put(SP_SIGNATURE_SIGNATURENUMBER, this.signatureNumber);
			//Map de Hash con identificadores
			this.signatureParameters.put(SP_DOC_SIGNED_HASH_MAP, this.docSignedHashMap);
			

			//Nuevos campos pdf
			this.signatureParameters.put(SP_PDF_ATTRIBUTE_REASON, this.pdfAttributeReason);
			this.signatureParameters.put(SP_PDF_ATTRIBUTE_CONTACT, this.pdfAttributeContact);
			this.signatureParameters.put(SP_PDF_ATTRIBUTE_LOCATION, this.pdfAttributeLocation);
			
		}
		catch (Exception e)
		{
			// Failures are logged and rethrown, so buildSignatureRequest ends in
			// ESignFormatterException.
			LOG.errorWithTrace("", e);
			throw new IllegalStateException("Error al construir parametros no firmados", e);
		}
	}

	public void addSignedHash(byte[] hash)
	{
		try
		{
			// Stores the hash as Base64. On failure the error is logged and the previous value
			// remains.
			this.signedHash = Conversions.bytesToBase64(hash);
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("", e);
		}
	}

	public void addSignedHashToMap(String mapId, byte[] signedHash){
		try{
			// Created on first use as a HashMap, which passes the deserialization filter. A
			// repeated mapId replaces the earlier hash.
			if(this.docSignedHashMap == null){
				this.docSignedHashMap = new HashMap<String,String>();
			}
			this.docSignedHashMap.put(mapId, Conversions.bytesToBase64(signedHash));
			
		}catch (Exception e){
			LOG.errorWithTrace("Error al anadir hash de firma", e);
		}
	}
	
	public Map<String,String> getDocHashMap(){
		return this.docSignedHashMap;
	}
	
	/**
	 * Any Map is accepted here, but only a HashMap or LinkedHashMap can be read back by
	 * buildSignatureResponse(String), and the recovery methods cast the value to HashMap.
	 */
	public void setDocHashMap(Map<String,String> docHashMap){
		this.docSignedHashMap = docHashMap;
	}
	/**
	 * Recupera el digest de una cadena Base-64.
	 */
	public byte[] recoverSignedHash()
	{
		byte[] rtnHash = null;
		try
		{
			// On a decoding exception the error is logged and null is returned.
			rtnHash = Conversions.base64ToBytes(this.signedHash);
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("", e);
		}
		return rtnHash;
	}

	/**
	 * Guarda el certificado en formato DER en Base-64 en el contenedor
	 * 
	 * @param certificate
	 *            Certificado
	 */
	public void addX509Certificate(X509Certificate certificate)
	{
		try
		{
			// Stores the DER encoding in Base64. A null certificate or an encoding failure is
			// logged and leaves the previous value.
			this.signatureB64cert = Conversions.bytesToBase64(certificate.getEncoded());
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("", e);
		}
	}

	/**
	 * Recupera el certificado de la Base64 incluida en el contenedor.
	 * 
	 * @return Devuelve el certificado.
	 */
	public X509Certificate getX509Certificate()
	{
		X509Certificate certificate = null;

		try
		{
			// Returns null when no certificate is set or when parsing fails; parse errors are only
			// logged.
			if (this.signatureB64cert != null)
			{
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
				certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(Conversions.base64ToBytes(this.signatureB64cert)));
				return certificate;
			}
		}
		catch (Exception e)
		{
			LOG.errorWithTrace("Error al recuperar el certificado de SignatureRequest", e);
		}
		return certificate;
	}
	
	public boolean isFinalizeTask() {
		return finalizeTask;
	}	
	
	/**
	 * Not written to the parameter map; the value stays with this instance.
	 */
	public void setFinalizeTask(boolean finalizeTask) {
		this.finalizeTask = finalizeTask;
	}
	

	public void setTextEncoding(String dataTextEncoding) {
		this.dataTextEncoding = dataTextEncoding;
	}

	public String getTextEncoding() {
		return this.dataTextEncoding;
	}

	public void setFileToSignPath(String fileToSignPath) {
		this.fileToSignPath = fileToSignPath;
	}

	public String getFileToSignPath() {
		return this.fileToSignPath;
	}
	public void setFileSignedPath(String fileSignedPath) {
		this.fileSignedPath = fileSignedPath;
	}

	public String getFileSignedPath() {
		return this.fileSignedPath;
	}

	public byte[] getSignatureP12Bytes() {
		return signatureP12Bytes;
	}

	/**
	 * The P12 bytes and password are not written to the parameter map and stay with this instance.
	 */
	public void setSignatureP12Bytes(byte[] signatureP12Bytes) {
		this.signatureP12Bytes = signatureP12Bytes;
	}

	public String getSignatureP12Password() {
		return signatureP12Password;
	}

	public void setSignatureP12Password(String signatureP12Password) {
		this.signatureP12Password = signatureP12Password;
	}
	
	/**
	 * PdfSignatureParameters are not written to the parameter map and are not sent by
	 * buildSignatureRequest.
	 */
	public PdfSignatureParameters getPdfSignatureParameters() {
		return pdfSignatureParameters;
	}

	public void setPdfSignatureParameters(PdfSignatureParameters pdfSignatureParameters) {
		this.pdfSignatureParameters = pdfSignatureParameters;
	}

	public Integer getSignatureDocumentPage() {
		return signatureDocumentPage;
	}

	public void setSignatureDocumentPage(Integer signatureDocumentPage) {
		this.signatureDocumentPage = signatureDocumentPage;
	}
	
	public String getSignatureImageFormat() {
		return signatureImageFormat;
	}

	public void setSignatureImageFormat(String signatureImageFormat) {
		this.signatureImageFormat = signatureImageFormat;
	}
	
	/**
	 * @return the verifyCertificate.
	 */
	public boolean isVerifyCertificate(){
		return this.verifyCertificate;
	}
	
	/**
	 * @param verifyCertificate
	 *            the verifyCertificate to set.
	 */
	public void setVerifyCertificate(boolean verifyCertificate){
		this.verifyCertificate = verifyCertificate;
	}
	
	public void setPdfImageWidgetOnly(boolean pdfImageWidgetOnly){
		this.pdfImageWidgetOnly = pdfImageWidgetOnly;
	}
	
	public boolean isPdfImageWidgetOnly(){
		return this.pdfImageWidgetOnly;
	}

	/**
	 * Accepts the exact names in SERIALIZED_PARAMETER_CLASSES, plus any class whose binary name
	 * starts with this class's name followed by "$", which covers the nested data source classes.
	 * Matching is by exact name, so a TreeMap, a LinkedList or a top-level DataSource
	 * implementation is rejected even though it is a Map, a List or a DataSource.
	 */
	private static boolean isSerializedParameterClass(String className)
	{
		return SERIALIZED_PARAMETER_CLASSES.contains(className)
				|| className.startsWith(SignatureRequest.class.getName() + "$");
	}

	private static Float toFloat(Object object)
	{
		Float returnVal = null;

		if (object != null)
		{
			if (object instanceof Integer)
			{
				// For example, Integer 100 gives 100.0f and Double 12.75 gives 12.75f. Double
				// values beyond float precision are rounded in the narrowing.
				returnVal = (Float.valueOf((Integer) object));
			}
			else if (object instanceof Double)
			{
				returnVal = (Float.valueOf(((Double) object).floatValue()));
			}
			else if (object instanceof Float)
			{
				returnVal = (Float.valueOf(((Float) object).floatValue()));
			}
		}
		
		return returnVal;
	}

	public Float getSignatureImageRotation() {
		return this.signatureImageRotation;
	}
	
	public void setSignatureImageRotation(Float signatureImageRotation) {
		this.signatureImageRotation = signatureImageRotation;
	}
	
	public String getSignatureAlgorithm(){
		return this.signatureAlgorithm;
	}
	
	public void setSignatureAlgorithm(String signatureAlgorithm){
		this.signatureAlgorithm = signatureAlgorithm;
	}
	
	public void addDataSource(DataSource dataSource)
	{
		// Appends to the current list, so it throws NullPointerException if the list was replaced
		// by null.
		this.dataSourceList.add(dataSource);
	}
	
	/**
	 * Must be an ArrayList to be sent and read back: the filter admits only ArrayList and recovery
	 * casts to it.
	 */
	public void setDatasourceList(List<DataSource> datasourceslist)
	{
		this.dataSourceList = datasourceslist;
	}

	public List<DataSource> getDatasourceList()
	{
		return this.dataSourceList;
	}
	
	public void setDatasourceListSerialized(String datasourceslistserialized)
	{
		this.dataSourceListSerialized = datasourceslistserialized;
	}

	public String getDatasourceListSerialized()
	{
		return this.dataSourceListSerialized;
	}
	
	public void setReturnSignedData(boolean returnSignedData)
	{
		this.returnSignedData = returnSignedData;
	}
	
	public boolean isReturSignedData()
	{
		return this.returnSignedData;
	}
	

	public void setPDFSignatureTags(String[] pdfSignatureTags)
	{
		this.pdfSignatureTags = pdfSignatureTags;
	}
	
	public String[] getPdfSignatureTags()
	{
		return this.pdfSignatureTags;
	}
	
	public void setEnabledPdfSinatureTags(boolean enabledPdfSinatureTags)
	{
		this.enabledPdfSinatureTags = enabledPdfSinatureTags;
	}
	
	public boolean isEnabledPdfSinatureTags()
	{
		return this.enabledPdfSinatureTags;
	}
	
	public void setPdfAttributeReason(String pdfAttributeReason)
	{
		this.pdfAttributeReason = pdfAttributeReason;
	}
	
	public String getPdfAttributeReason()
	{
		return this.pdfAttributeReason;
	}
	
	public void setPdfAttributeLocation(String pdfAttributeLocation)
	{
		this.pdfAttributeLocation = pdfAttributeLocation;
	}
	
	public String getPdfAttributeLocation()
	{
		return this.pdfAttributeLocation;
	}
	
	public void setPdfAttributeContact(String pdfAttributeContact)
	{
		this.pdfAttributeContact = pdfAttributeContact;
	}
	
	public String getPdfAttributeContact()
	{
		return this.pdfAttributeContact;
	}
	
	public Integer getSignatureNumber()
	{
		return this.signatureNumber;
	}
	
	public void setSignatureNumber(Integer signatureNumber)
	{
		this.signatureNumber = signatureNumber;
	}
	
	public static class ContentManagerDataSource extends HashMap<String, Object> implements DataSource
	{
		public static final String CONTENT_MANAGER_DATASOURCE_TYPE = "contentmanagerdatasource";
		public static final String CONTENT_MANAGER_DATASOURCE_ID = "filedatasourceid";
		public static final String CONTENT_MANAGER_BASE_PATH_PARAM = "filebasepath";
		public static final String CONTENT_MANAGER_PATH_PARAM = "filepath";
		public static final String OVERWRITE_ORIGINAL_PARAM = "overwrite";
		public static final String CONTENT_MANAGER_BASE_DESTINATION_PATH_PARAM = "filebasedestinationpath";
		public static final String CONTENT_MANAGER_DESTINATION_PATH_PARAM = "filedestinationpath";
		public static final String CONTENT_MANAGER_DESTINATION_RENAME_SUFFIX = "filedestinationrenamesuffix";
		public static final String CONTENT_MANAGER_RETURN_SIGNED_DATA = "contentmanagerreturnsigneddata";
		
		
		protected String type;

		public ContentManagerDataSource()
		{
			// Unlike the other two data sources, the type is kept only in the field and is not
			// added as a map entry, so getParams and toString do not show it.
			this.type = CONTENT_MANAGER_DATASOURCE_TYPE;
		}

		public String getDataSourceType()
		{
			return this.type;
		}

		public HashMap getParams()
		{
			// Returns the data source itself, not a copy, so changes through the returned map
			// change this object.
			return this;
		}

		public void setParams(HashMap params)
		{
			// Merges into the existing entries. A null argument is ignored, and the type field
			// never changes even if params carry a different type entry.
			if (params != null)
			{
				this.putAll(params);
			}
		}

		public String toString()
		{
			String returnVal = "{";
			for (Iterator iterator = this.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry element = (Map.Entry) iterator.next();
				returnVal += (String) element.getKey() + ":" + "\"" + element.getValue() + "\",";
			}
			
			// Drops the trailing comma, so one entry gives
			// {filepath:"a.pdf"}. With no entries it returns "{}". Keys
			// that are not Strings make the cast throw.
			if (returnVal.endsWith(","))
				returnVal = returnVal.substring(0, returnVal.length() - 1);
		
			returnVal += "}";

			return returnVal;
		}
	}
	
	public static class RemoteDataSource extends HashMap<String, Object> implements DataSource
	{
		protected String type;

		public RemoteDataSource(String type)
		{
			this.type = type;
			// The type is stored both in the field and under DATA_SOURCE_TYPE, so it is still
			// present when only the map entries are read.
			this.put(DataSource.DATA_SOURCE_TYPE, type);
		}

		public String getDataSourceType()
		{
			return this.type;
		}

		public HashMap getParams()
		{
			return this;
		}

		public void setParams(HashMap params)
		{
			if (params != null)
			{
				this.putAll(params);
			}
		}
		
		public String toString()
		{
			String returnVal = "{";
			for (Iterator iterator = this.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry element = (Map.Entry) iterator.next();
				returnVal += (String) element.getKey() + ":" + "\"" + element.getValue()
						+ "\",";
			}
			
			// Drops the trailing comma. The type entry added in the constructor normally keeps the
			// map non-empty, so the opening brace stays.
			returnVal = returnVal.substring(0, returnVal.length() - 1);
			
			returnVal += "}";

			return returnVal;
		}
	}
	public static class FileDataSource extends HashMap<String, Object> implements DataSource {
		
		public FileDataSource()
		{
			// The type entry is added at construction, so toString and getParams always include it
			// unless it is removed later.
			this.type = FILE_DATASOURCE_TYPE;
			this.put(DataSource.DATA_SOURCE_TYPE, type);
		}
		public static final String FILE_DATASOURCE_TYPE = "filedatasource";
		public static final String FILE_DATASOURCE_ID = "filedatasourceid";
		public static final String FILE_BASE_PATH_PARAM = "filebasepath";
		public static final String FILE_PATH_PARAM = "filepath";
		public static final String OVERWRITE_ORIGINAL_PARAM = "overwrite";
		public static final String FILE_BASE_DESTINATION_PATH_PARAM = "filebasedestinationpath";
		public static final String FILE_DESTINATION_PATH_PARAM = "filedestinationpath";
		public static final String FILE_DESTINATION_RENAME_SUFFIX = "filedestinationrenamesuffix";

		protected String type;

		public String getDataSourceType()
		{
			return this.type;
		}

		public HashMap getParams()
		{
			return this;
		}

		public void setParams(HashMap params)
		{
			if (params != null)
			{
				this.putAll(params);
			}
		}
		
		public String toString()
		{
			String returnVal = "{";
			for (Iterator iterator = this.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry element = (Map.Entry) iterator.next();
				returnVal += (String) element.getKey() + ":" + "\"" + element.getValue()
						+ "\",";
			}
			
			// Same trailing-comma removal as the other data sources. For example, a type entry
			// alone gives {datasourcetype:"filedatasource"}.
			returnVal = returnVal.substring(0, returnVal.length() - 1);
			
			returnVal += "}";

			return returnVal;
		}
	}

	/**
	 * Implementations must be nested classes of SignatureRequest to pass the deserialization
	 * filter, and the three shown also extend HashMap, which the filter accepts as their
	 * superclass.
	 */
	public interface DataSource extends Serializable{
		
		public static final String DATA_SOURCE_TYPE = "datasourcetype";			
		
		public String getDataSourceType();

		public HashMap getParams();

		public void setParams(HashMap parms);
		
		public String toString();
		
	}
	
	/**
	 * Returns the live map, not a copy. It is null for non-request instances until a response is
	 * built or a map is set.
	 */
	public HashMap getSignatureParameters(){
		return signatureParameters;
	}
	
	/**
	 * Replaces the map that the build methods write into and the recovery methods read from.
	 */
	public void setSignatureParameters(HashMap signatureParameters){
		this.signatureParameters = signatureParameters;
	}

	public boolean isFromUnsignedProperties() {
		return fromUnsignedProperties;
	}

	public void setFromUnsignedProperties(boolean fromUnsignedProperties) {
		this.fromUnsignedProperties = fromUnsignedProperties;
	}

	public ArrayList getCaList() {
		return caList;
	}

	public void setCaList(ArrayList caList) {
		this.caList = caList;
	}

	public ArrayList getRevocationInfoList() {
		return revocationInfoList;
	}

	public void setRevocationInfoList(ArrayList revocationInfoList) {
		this.revocationInfoList = revocationInfoList;
	}



}
