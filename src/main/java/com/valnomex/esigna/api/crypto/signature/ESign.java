package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateAttributes;
import com.valnomex.esigna.crypto.components.RvtChecker;
import com.valnomex.esigna.crypto.components.eSignaCrypto;
import com.valnomex.esigna.crypto.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.valnomex.esigna.crypto.signature.CMS.CMSFormatter;
import com.valnomex.esigna.crypto.signature.PDF.CryptoSignerXMPSchema;
import com.valnomex.esigna.crypto.signature.PDF.CustomPdfAnnotation;
import com.valnomex.esigna.crypto.signature.PDF.PDFFormatter;
import com.valnomex.esigna.crypto.signature.PDF.PdfAttachment;
import com.valnomex.esigna.crypto.signature.PDF.PdfCustomMetaData;
import com.valnomex.esigna.crypto.signature.PDF.PdfSignatureParameters;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7NFCFormatter;
import com.valnomex.esigna.crypto.signature.SMIME.SMIMEFormatter;
import com.valnomex.esigna.crypto.signature.Terminus.TerminusFormatter;
import com.valnomex.esigna.crypto.signature.f64.F64Formatter;
import com.valnomex.esigna.crypto.signature.timestamp.TSFormatter;
import com.valnomex.esigna.crypto.signature.timestamp.TimeStampInfo;
import com.valnomex.esigna.crypto.signature.xades.ESignaXMLSignatureFormatter;
import com.valnomex.esigna.crypto.signature.xades.ESignaXMLSignatureStaxFormatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax_V122;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax_V132;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDsigFormatter;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.crypto.verification.ades.CommitmentTypeIndicationDefinitionInt;
import com.valnomex.esigna.crypto.verification.cades.CCommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyIdDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SignaturePolicyIdDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;
import com.valnomex.esigna.crypto.xml.sign.object.Data;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.valnomex.esigna.util.MimeTools;
import com.sun.istack.ByteArrayDataSource;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * Genera firmas digitales con diferentes formatos
 */
public class ESign extends ESignFactory {

	public static final String ES_TYPE_NORMAL = "normal";
	public static final String ES_TYPE_ARCHIVAL = "archivalsignature";
	public static final String ES_TYPE_COUNTER = "countersignature";

	// Formato de firma: el signatureType
	public static final String ES_XMLDSIG = "XMLDSIG";
	public static final String ES_XADES = "XADES";
	public static final String ES_XADES_FS = "XADES_FS";
	public static final String ES_PKCS7 = "PKCS7";
	public static final String ES_PKCS7_FS = "PKCS7_FS";
	public static final String ES_PDF = "PDF";
	public static final String ES_PADES = "PADES";
	public static final String ES_PDF_FS = "PDF_FS";
	public static final String ES_PADES_FS = "PADES_FS";
	public static final String ES_F64 = "F64";
	public static final String ES_SMIME = "SMIME";
	public static final String ES_CMS = "CMS";
	public static final String ES_CMS_FS = "CMS_FS";
	public static final String ES_TERMINUS = "TERMINUS";
	public static final String ES_AFIRMA = "AFIRMA";
	public static final String ES_TS = "TS";
	public static final String ES_ESIGNA_XML_SIGN = "ESIGNA_XML_SIGN";
	public static final String ES_ESIGNA_XML_SIGN_STAX = "ESIGNA_XML_SIGN_STAX";
	public static final String ES_ESIGNA_XML_SIGN_FS = "ESIGNA_XML_SIGN_FS";
	public static final String ES_ESIGNA_XML_SIGN_STAX_FS = "ESIGNA_XML_SIGN_STAX_FS";

	public static final String GENERAL_ADVANCED_PROFILE_BASIC = "basic";
	public static final String GENERAL_ADVANCED_PROFILE_TIMESTAMP = "timestamp";
	public static final String GENERAL_ADVANCED_PROFILE_LONG_TERM_SIGNATURE = "longterm";

	// Subformatos de firma
	public static final String SUB_ES_BASIC = "ES";
	public static final String SUB_ES_EPES = "ES-EPES";
	public static final String SUB_ES_T = "ES-T";
	public static final String SUB_ES_C = "ES-C";
	public static final String SUB_ES_XL = "ES-XL";
	public static final String SUB_ES_X1 = "ES-X1";
	public static final String SUB_ES_X2 = "ES-X2";
	public static final String SUB_ES_X1L = "ES-X1L";
	public static final String SUB_ES_X2L = "ES-X2L";
	public static final String SUB_ES_A = "ES-A";

	// Subformatos de firma PAdES
	public static final String SUB_PADES_BASIC = "PADES_BASIC";
	public static final String SUB_PADES_BASIC_SHA1 = "PADES_BASIC_SHA1";

	public static final String SUB_PADES_CADES_BES = "PADES_CADES_BES";
	public static final String SUB_PADES_CADES_EPES = "PADES_CADES_EPES";
	public static final String SUB_PADES_XADES_BES = "PADES_XADES_BES";
	public static final String SUB_PADES_XADES_EPES = "PADES_XADES_EPES";

	// Firmas LTV PAdES. TimeStamp y validacion de la revocacion
	public static final String SUB_PADES_XADES_T = "PADES_XADES_T";
	public static final String SUB_PADES_XADES_C = "PADES_XADES_C";
	public static final String SUB_PADES_XADES_X = "PADES_XADES_X";
	public static final String SUB_PADES_XADES_XL = "PADES_XADES_XL";
	public static final String SUB_PADES_XADES_A = "PADES_XADES_A";
	public static final String SUB_PADES_CADES_BES_LTV = "PADES_CADES_BES_LTV";
	public static final String SUB_PADES_CADES_EPES_LTV = "PADES_CADES_EPES_LTV";
	public static final String SUB_PADES_LTV = "PADES_LTV";

	// Revocacion
	public static final String REV_MET_CRL = "CRL";
	public static final String REV_MET_OCSP = "OCSP";
	public static final String REV_MET_LDAP = "LDAP";
	public static final String REV_MET_DEFAULT = "DEFAULT";

	// Algoritmo de resumen (Message digest)
	// Identificador de algoritmo de resumen SHA-1
	public static final String ALG_DIGEST_SHA1 = "SHA-1";
	// Identificador de algoritmo de resumen SHA-256
	public static final String ALG_DIGEST_SHA256 = "SHA-256";
	// Identificador de algoritmo de resumen SHA-384
	public static final String ALG_DIGEST_SHA384 = "SHA-384";
	// Identificador de algoritmo de resumen SHA-512
	public static final String ALG_DIGEST_SHA512 = "SHA-512";

	// Version de la version XaDES a usar en la firma
	// Version 1.2.2
	public static final String XADES_VERSION_122 = "Xadesv122";
	// Version 1.3.2
	public static final String XADES_VERSION_132 = "Xadesv132";
	// Version 1.4.2
	public static final String XADES_VERSION_142 = "Xadesv142";

	// Constantes para CADES
	// Version 1.7.4
	public static final String CADES_VERSION_174 = "CADES-V174";

	public static final String BES_ESIGN = "BES";

	// Definicion de repositorio de claves
	public static final String REPOSITORY_WIN = "WINDOWS";
	public static final String REPOSITORY_FIREFOX = "FIREFOX";
	public static final String REPOSITORY_PKCS12 = "PKCS12";
	public static final String REPOSITORY_PKCS11 = "PKCS11";
	public static final String REPOSITORY_HSM_ERACOM = "HSM_ERACOM";
	public static final String REPOSITORY_CUSTOM_PROVIDER = "REPOSITORY_CUSTOM_PROVIDER";
	public static final String REPOSITORY_SUN = "SUN";
	public static final String REPOSITORY_RAW = "RAW";
	public static final String REPOSITORY_REMOTE = "REMOTE";

	// Encodings de ASN1
	public static final String ENCODING_ASN1_DER = "DER";
	public static final String ENCODING_ASN1_BER = "BER";
	public static final String ENCODING_ASN1_CER = "CER";
	public static final String ENCODING_ASN1_PER = "PER";
	public static final String ENCODING_ASN1_XER = "XER";

	// Definicion de tipos de compromiso admitidos
	public static final int COMMITMENT_TYPE_ORIGIN = 1;
	public static final int COMMITMENT_TYPE_RECEIPT = 2;
	public static final int COMMITMENT_TYPE_DELIVERY = 3;
	public static final int COMMITMENT_TYPE_SENDER = 4;
	public static final int COMMITMENT_TYPE_APROVAL = 5;
	public static final int COMMITMENT_TYPE_CREATION = 6;

	// Contantes de PDF y fuentes
	public static final String DEFAULT_FONT_FAMILY_NAME = "liberationsans";
	public static final String FONT_STYLE_REGULAR = "regular";
	public static final String FONT_STYLE_ITALIC = "italic";
	public static final String FONT_STYLE_BOLD = "bold";
	public static final String FONT_STYLE_BOLD_ITALIC = "bolditalic";
	/**
	 * Six units is the starting size for the PDF box text.
	 */
	public static final Float DEFAULT_FONT_SIZE = 6f;

	protected static String CIF = "";
	protected static String CN = "";
	protected static String NIF = "";
	protected static String entidad = "false";
	protected static String id = "";

	public static final String DEFAULT_CRYPTO_PROPERTIES = "crypto";
	public static final String TRUST_CONFIG_PROPERTY_FILE = "trust-config.properties";
	public static final String DEFAULT_SERVER_PROPERTIES = "server";

	/**
	 * 52428800 bytes is 50 × 1024 × 1024, i.e. 50 MiB.
	 */
	public static final long DEFAULT_MAX_FILE_SIZE_SIGN = 52428800L;

	// Constantes imagen de firma
	public static final String SIGNATURE_IMAGE_FORMAT_RAW = "raw";
	public static final String SIGNATURE_IMAGE_FORMAT_PNG = "png";
	public static final String SIGNATURE_IMAGE_FORMAT_JPG = "jpg";
	public static final String SIGNATURE_IMAGE_FORMAT_BMP = "bmp";
	public static final String SIGNATURE_IMAGE_FORMAT_GIF = "gif";
	public static final String SIGNATURE_IMAGE_FORMAT_TIFF = "tiff";
	public static final String SIGNATURE_IMAGE_FORMAT_UNKNOWN = "unknown";

	// Constantes nivel de certificado firma
	public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_NOT_CERTIFIED = 0;
	public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_NO_CHANGES_ALLOWED = 1;
	public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_FORM_FILLING = 2;
	public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_FORM_FILLING_AND_ANNOTATIONS = 3;

	public X509Certificate signingCertificate;

	// Contenido a firmar
	private List<SignDataObject> signDataObjects;

	// Certificado (key y certificate ya seleccionados)
	private PrivateKey privateKey = null;
	private String provider = null;

	// Fecha de firma
	private Date signingTime;

	// Subformato de firma
	private String signatureSubformat = "";

	// Subformato base de firma
	private String signatureSubformatBase = SUB_ES_BASIC;

	// Tipo de archivado
	private boolean archiveMode = false;

	// Tipo de firma
	private String signatureType = ES_XADES;

	// Tipo de firma: detached (true, y false valor por defecto)
	private boolean dettached = false;

	// Firma envuelta/mixta
	private String envelopedXPathNode = "";
	private String envelopedBuildXPathNode = "";
	private String envelopedXPathNamespace = "";
	private String envelopedUri = "";
	private String envAddSignatureId = "";

	// Indica si se desea el documento firmado incluido en el xml generado (envuelta)
	private boolean envelopedEmbedded = false;

	// Indica si se debe aplicar el Transform de eliminar las firmas envueltas
	private boolean addRemoveEnvelopedSignaturesTransform = false;

	// Indicador de envio usado en la firma SMIME
	private boolean send = false;

	// TimeStamp
	// Autoridad de sellado de tiempo
	private String timeStampingAuthority = "";

	// Determinar si es necesario o no recurrir a una TSA.
	private boolean timestampingRequired = false;

	// Credenciales de la TSA
	private String timestampUser;
	private String timestampPassword;
	private byte[] timestampCertIn = null;
	private String timestampJksPath = null;
	private String timestampJksPassword = null;

	// Signature Policy
	private SignerRoleDefinition signerRoles = null;
	private SignaturePolicyIdentifierDefinition signaturePolicyIdentifier = null;
	private String signaturePolicy;

	// Version de XAdES
	private String xadesVersion = XADES_VERSION_132;

	// Repositorio de claves
	private String rep = null;

	// Motor de criptografia con el repositorio asignado
	private eSignaCrypto crypto = null;

	// Alias del certificado, si se especifica alias se asume que la clave de este
	// se usara en la firma
	private String alias = null;

	// Nombre de repositorio
	private String keystore = null;

	// Formatter que realiza el proceso de firma
	private ESignFormatter formatter;

	// Opcion para configuracion reusable
	private boolean reusable = false;

	// Campo commitmentType
	private List<CommitmentTypeIndicationDefinitionInt> commitmentTypeIndications;

	// Localizacion
	private SignatureProductionPlaceDefinition signatureProductionPlace;

	// Configuracion acceso ldap
	protected HashMap ldapData;

	// Passwords para certificados
	private HashMap certPasswords = null;

	// Path donde se guarda el fichero firmado
	private String signatureDestinationPath;

	// Imagen de firma en base64
	private String signatureImage = "";

	// Imagen de fondo para la imagen de firma
	private String b64BackgroundSignatureImage = "";

	// Permite especificar la firma como contrafirma
	private boolean counterSignature = false;

	private CounterSignatureFilter counterSignatureFilter;

	// Numero de contrafirmas que se quieren firmar.
	private int counterSignatureNumber = 0;

	// Identificador de la firma (PDF)
	private int signatureNumber = 0;

	// Id aplicado al objeto signature de Xades
	private String signatureValueId = null;

	// Añadir las listas de revocacion como atributo firmado
	private boolean addRevInfoAsSignedField = false;

	// Zoom en PDF para atributos de firma
	private float pdfZoom = 1.0F;

	// Tamaño de la fuente para los antributos de la caja de la firma PDF
	private float pdfFontSize = DEFAULT_FONT_SIZE;

	// Mapa de atributos de la caja de firma PDF
	private Map boxFieldsMap;

	// Fichero PDF con imagen de la firma
	private boolean pdfSignatureImg = false;

	// Rectangulo PDF
	private float bottomX = 0.0F;
	private float bottomY = 0.0F;
	/**
	 * The default box covers 200 by 180 units from the origin.
	 */
	private float upperX = 200.0F;
	private float upperY = 180.0F;
	private int pageNumber = 0;

	// Password de propietario del documento PDF
	private String pdfOwnerPassword = null;

	// Atributos customizados para cada firma SIGDICT
	private boolean applysdName = true;
	private boolean applySdM = true;

	/** Atributo custom de firma pdf sdReason */
	private String sdReason;

	/** Atributo custom de firma pdf sdLocation */
	private String sdLocation;

	/** Atributo custom de firma pdf sdcontact */
	private String sdContact;

	/** Atributos para las firmas PDF-A */
	private boolean pdfACompliant = false;
	private boolean embeddedPdfFont = false;
	private String pdfBoxCustomTitle;
	private boolean pdfBoxFieldTitles = true;

	/** Fuente a aplicar a la firma visible en documentos */
	private String fontFamily = null;
	private String fontStyle = null;

	/**
	 * Campos de la caja custom para la firma PDF
	 */
	private Map<String, String> pdfCustomBoxFields;

	/**
	 * Valores de cada campo de caja custom para la firma PDF
	 */
	private Map<String, String> pdfCustomBoxValues = null;

	// Propiedad de firma para el momento de la firma
	private boolean addSigningTime = true;

	/** Referencias a firmar */
	private Map<String, String> references;

	private boolean applyCertificateV2 = false;

	// Sellado de tiempo del contenido
	private boolean applyContentTimeStamp = false;
	private String contentTimeStampTsaAuthority;
	private String contentTimeStampTimestampUser;
	private String contentTimeStampTimestampPassword;
	private byte[] contentTimeStampTimestampCertIn;
	private String contentTimeStampTimestampJksPath;
	private String contentTimeStampTimestampJksPassword;

	private String timestampAuthorityAdd;
	private String timestampingAddUser;
	private String timestampingAddPassword;

	/** Determinar si se debe embeber el certificado en la firma. */
	private boolean addCertificateToSignature = true;

	private boolean addSignedDataObjectProperties = true;

	private URI[] signingCertificatesUri;
	private boolean checkCertificateUri = false;
	private boolean saveRelativeLocalUri = false;

	private String trustStorePath;
	private String trustStorePassword;

	// Resumen en base64 del valor de la firma
	private String signatureHash;

	private boolean verifyRevocationInfo = false;

	/** Para establecer el algoritmo de resumen que opera en la firma */
	private String messageDigestAlgorithm = ESignFormatter.defaultDigestAlgorithm;
	private String signatureDigestAlgorithm = ESignFormatter.defaultSignatureAlgorithm;

	private TimeStampInfo tstinfo;

	/** XADES addCertReq */
	private boolean addCertReq = false;

	/** Determinar si se realiza la comprobacion de la validacion del timeStamp */
	private boolean verifyTimeStamp = false;

	// Atributo avisador
	private static final LogToolbox log = LogToolbox.createLogInstance(ESign.class.getName());

	// Determinar si se debe anadir una contrafirma o cofirma
	private boolean addCoSignature = true;

	// Control maximo de tamaño de fichero a firmar
	private boolean applyMaxAttachedFileSign = false;
	/**
	 * Null means not set, so the "isdesktopapp" property decides.
	 */
	private Boolean desktopApp = null;
	private long maxAttachedFileSign = DEFAULT_MAX_FILE_SIZE_SIGN;

	// Determina si se inserta en la firma PDF solo el widget con la imagen
	private boolean pdfImageWidgetOnly = false;

	// Tamaño del documento PDF
	private Rectangle2D documentSize;

	// Comprobar la rotacion del documento a firmar
	private boolean checkPdfRotation = true;

	private boolean applyPdfSignatureWidgetToAllPages = false;

	// Encoding del xml original Stax
	private boolean forceOriginalXmlEncoding = false;

	// Comprobara si es aplicacion de escritorio
	private boolean checkDesktopApp = true;

	private Data signDataESignaXmlSign = null;

	private List<CustomPdfAnnotation> signatureAnnotations;

	// PDF - Indica si se deben de añadir atributos en la firma PDF (metadatos). XMP
	private boolean addXmpParameters = false;
	private CryptoSignerXMPSchema signatureXmpMapParameters = null;

	private DataHandler esignaXmlData = null;

	private String esignaXmlDataUid = null;

	private boolean addSignatureTimeStampValidationData = false;

	public static boolean forceVerifyTimeStamp = false;
	public static boolean forceAddSignatureTimeStampValidationData = true;

	static {
		// Default values stay when the properties cannot be read. The values are JVM-wide and
		// public, so code anywhere can change them for every signer.
		try {
			forceVerifyTimeStamp = PropertiesManager.getPropertyOrDefault( DEFAULT_CRYPTO_PROPERTIES, "forceverifytimestamp", forceVerifyTimeStamp );
			forceAddSignatureTimeStampValidationData = PropertiesManager.getPropertyOrDefault( DEFAULT_CRYPTO_PROPERTIES, "forceaddsignaturetimestampvalidationdata",
					forceAddSignatureTimeStampValidationData );
		}
		catch ( Exception e ) {
			log.errorWithTrace( "Error al buscar propiedad verifytimestamp", e );
		}
	}

	// PDF - Metadatos customizados
	private PdfCustomMetaData pdfCustomMetaData;

	private List<PdfAttachment> pdfAttachmentList;

	// PDF - Nivel de certificacion al firmar
	private Integer pdfSignatureCertificationLevel = PDF_SIGNATURE_CERTIFICATION_LEVEL_NOT_CERTIFIED;

	private Float signatureImageRotation;

	private boolean pdfSignatureBackgroundTransparent = true;

	// Grosor de la fuente dependiendo del tamaño del rectangulo de firma
	private boolean enableAutomaticFontSize = true;

	// Por defecto no se dibuja borde
	private boolean enableSignatureBoxBorder = false;

	// Grosor del borde
	private float signatureBoxBorderWidth = 0.0F;

	// Color del borde
	private Color signatureBoxBorderColor = null;

	// Lado Box
	private int signatureBoxBorderSide = 0;

	/**
	 * Constructor por defecto de ESign
	 * 
	 * Inicializa el documento, el motor criptografico y el array de ficheros.
	 */
	public ESign() throws Throwable {

		initializeDocument();

		// Motor criptografico
		this.crypto = new eSignaCrypto();

		// Array de ficheros que se empleara para generar la firma
		this.signDataObjects = new ArrayList<SignDataObject>();

		// Loader's identity values are copied into class-wide static fields and into Constants on
		// every construction, so all instances share them.
		CIF = Loader.CIF;
		CN = Loader.CN;
		NIF = Loader.NIF;
		entidad = Loader.entidad;
		id = Loader.id;

		Constants.CIF = Loader.CIF;
		Constants.CN = Loader.CN;
		Constants.NIF = Loader.NIF;
		Constants.entidad = Loader.entidad;
		Constants.id = Loader.id;
	}

	/** para forzar subformato */
	public void setSignatureSubformat( String sforma ) {

		this.signatureSubformat = sforma;
	}

	public String getSignatureSubformat() {

		// The base is copied into signatureSubformat on first read. After that, changing the base,
		// for instance through a policy, no longer affects the value returned here.
		if ( signatureSubformat == null || signatureSubformat.equals( "" ) )
			signatureSubformat = signatureSubformatBase;

		return signatureSubformat;
	}

	public String getSignatureSubformatBase() {
		return signatureSubformatBase;
	}

	public void setSignatureSubformatBase( String signatureSubformatBase ) {
		this.signatureSubformatBase = signatureSubformatBase;
	}

	/**
	 * Permite establecer si la firma a generar se aplicara o no en modo de archivo.
	 * 
	 * @param archiveMode
	 *            boolean para indicar firmar en modo de archivo o no.
	 */

	public void setArchiveMode( boolean archiveMode ) {

		this.archiveMode = archiveMode;
	}

	public boolean getArchiveMode() {
		return archiveMode;
	}

	/**
	 * Obtiene el array de objetos a firmar.
	 * 
	 * @return Array de objetos a firmar
	 */
	public SignDataObject[] getSignDataObjects() {

		// Returns a new array, so changing the array does not change the list. The objects
		// themselves are shared.
		SignDataObject[] sd = new SignDataObject[signDataObjects.size()];

		for (int i = 0; i < signDataObjects.size(); i++)
			sd[i] = signDataObjects.get(i);

		return sd;
	}

	/**
	 * Obtiene el objeto a firmar de la posicion indicada.
	 * 
	 * @param index
	 * @return Objeto a firmar
	 */
	public SignDataObject getSignDataObject( int index ) {
		return signDataObjects.get( index );
	}

	/*
	 * METODOS DE ELECCION DE REPOSITORIO AC
	 */
	public void setAC( String tipo ) throws ESignFormatterException {

		this.crypto.setAC( tipo );
	}

	/*
	 * METODOS DE SELECCION DE DATOS DE REPOSITORIO
	 */
	public void setData( HashMap data ) throws ESignFormatterException {

		this.crypto.setData( data );
		// The alias comes from the engine after it has taken the data, so setData replaces any
		// alias set before.
		this.setAlias( crypto.getAlias() );
	}

	/*
	 * METODOS DE SELECCION DE REPOSITORIO
	 */
	public void setRep( String rep ) throws ESignFormatterException {

		if ( log.isDebugEnabled() )
			log.debug( "setrepository de ESIGN: " + rep );

		// Repository data is applied after the keystore engine is initialised. The revocation flag
		// and the identity values are then pushed into the engine state.
		this.rep = rep;

		crypto.initializeKeystoreEngine( this.rep, null );
		crypto.setVerifyRevocationInfo( this.verifyRevocationInfo );

		// Fijamos los datos de firma en crypto
		crypto.cif( CIF );
		crypto.cName( CN );
		crypto.nif( NIF );
		crypto.entidad( entidad );
	}

	public void setRep( String rep, String pass, String[] nssExternal ) throws ESignFormatterException {

		if ( log.isDebugEnabled() )
			log.debug( "setrepository de ESIGN: " + rep );

		this.rep = rep;
		crypto.setNssExternal( nssExternal );
		crypto.initializeKeystoreEngine( this.rep, pass );
		crypto.setVerifyRevocationInfo( this.verifyRevocationInfo );

		// Fijamos los datos de firma en crypto
		crypto.cif( CIF );
		crypto.cName( CN );
		crypto.nif( NIF );
		crypto.entidad( entidad );
	}

	public void setCustomProviderData( HashMap data ) throws ESignFormatterException {

		this.crypto.setCustomProviderData( data );
		this.setAlias( crypto.getAlias() );
	}

	public void setcertpass( HashMap certpass ) {

		this.certPasswords = certpass;
	}

	public HashMap getcertpass() {

		return this.certPasswords;
	}

	public String getRep() throws ESignFormatterException {
		return this.rep;
	}

	public void checkVal( boolean checkval ) throws ESignFormatterException {
		crypto.checkVal( checkval );
	}

	public void setVerifyCRL( boolean verifyCRL ) {
		crypto.setVerifyCRL( verifyCRL );
	}

	public void setRevocationMethod( String revocationMethod ) {
		crypto.setRevocationMethod( revocationMethod );
	}

	public void setOCSPChain( boolean useOCSPChain ) {
		crypto.setOCSPChain( useOCSPChain );
	}

	public void setTipoFirma( String type ) throws ESignFormatterException {
		this.signatureType = type;
	}

	public String getTipoFirma() throws ESignFormatterException {
		return this.signatureType;
	}

	public void setDettached( boolean detached ) {
		this.dettached = detached;
	}

	public boolean getDettached() {
		return this.dettached;
	}

	public void setEnveloped( String esperadoPadre, String donde ) {

		// caso firma entera en el xml
		this.envelopedXPathNode = esperadoPadre;

		// nodo para montar la firma
		this.envelopedBuildXPathNode = donde;
	}

	public void setEnveloped( String esperadoPadre, String donde, String namespace ) {

		// caso firma entera en el xml
		this.envelopedXPathNode = esperadoPadre;

		// nodo para montar la firma
		this.envelopedBuildXPathNode = donde;

		this.envelopedXPathNamespace = namespace;
	}

	public void setEnveloped( String esperadoPadre, String donde, String namespace, String uri ) {

		// caso firma entera en el xml
		this.envelopedXPathNode = esperadoPadre;

		// nodo para montar la firma
		this.envelopedBuildXPathNode = donde;

		this.envelopedXPathNamespace = namespace;
		this.envelopedUri = uri;
	}

	public void setEnveloped( String esperadoPadre, String donde, String namespace, String uri, String envAddSignatureId ) {

		// caso firma entera en el xml
		this.envelopedXPathNode = esperadoPadre;

		// nodo para montar la firma
		this.envelopedBuildXPathNode = donde;

		this.envelopedXPathNamespace = namespace;

		this.envelopedUri = uri;

		this.envAddSignatureId = envAddSignatureId;
	}

	public void setEnvelopedEmbedded( boolean embeddedSource ) {
		this.envelopedEmbedded = embeddedSource;
	}

	public String getEnvelopedXPathNode() {
		return this.envelopedXPathNode;
	}

	public String getEnvelopedBuildXPathNode() {
		return this.envelopedBuildXPathNode;
	}

	public String getEnvelopedXPathNamespace() {
		return this.envelopedXPathNamespace;
	}

	public String getEnvelopedURI() {
		return this.envelopedUri;
	}

	public boolean getEnvelopedEmbedded() {
		return this.envelopedEmbedded;
	}

	public boolean isCounterSignature() {
		return counterSignature;
	}

	public void setCounterSignature( boolean counterSignature ) {
		this.counterSignature = counterSignature;
	}

	public boolean isEnveloped() {

		Boolean envelopedTmp = false;

		if ( this.envelopedXPathNode != null && !this.envelopedXPathNode.equals( "" ) )
			envelopedTmp = true;

		return envelopedTmp;
	}

	public void setAlias( String alias ) {

		this.alias = alias;
	}

	public void setKeystore( String k ) throws ESignFormatterException, Exception {

		// keystore stays null here. Without an alias or certificate, signWithCertificate then
		// refuses to sign.
		this.keystore = null;

		if ( this.crypto == null )
			throw new ESignFormatterException( "No se ha inicializado el motor criptografico" );

		crypto.setKeystore( k );
	}

	public void setKeystore( String k, String pass ) throws ESignFormatterException, Exception {

		this.keystore = k;

		if ( this.crypto == null )
			throw new ESignFormatterException( "No se ha inicializado el motor criptografico" );

		crypto.setKeystore( k, pass );
	}

	public void setKeystore( InputStream is, String pass ) throws ESignFormatterException, Exception {

		this.keystore = "";

		if ( this.crypto == null )
			throw new ESignFormatterException( "No se ha inicializado el motor criptografico" );

		crypto.setKeystore( is, pass );
	}

	public void setKeystore( PrivateKey pk, X509Certificate certificate ) throws ESignFormatterException, Exception {

		this.keystore = "";

		if ( this.crypto == null )
			throw new ESignFormatterException( "No se ha inicializado el motor criptografico" );

		crypto.setKeystore( pk, certificate );
	}

	public void setKeystore( String k, String[] nssExternal ) throws ESignFormatterException, Exception {

		this.keystore = null;

		if ( this.crypto == null )
			throw new ESignFormatterException( "No se ha inicializado el motor criptografico" );

		crypto.setNssExternal( nssExternal );

		crypto.setKeystore( k );
	}

	public X509Certificate[] getCertificateChain() throws ESignFormatterException {

		X509Certificate[] certs = null;

		if ( this.crypto == null )
			throw new ESignFormatterException( "No se ha inicializado el motor criptografico" );

		// Returns null when no keystore is loaded.
		if ( this.crypto.getKeyStore() != null )
			certs = crypto.getCertificateChain();

		return certs;
	}

	/**
	 * [ESign] Incluye informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param data
	 *            Datos bytes de la informacion a firmar.
	 * @param name
	 *            Nombre del campo (Identificador Xades). Equivale a name en enveloping-
	 * @throws Exception
	 */
	public void addSignDataObject( byte[] data, String name ) throws Exception {
		// Each object's index is the list size before it is added, so indexes start at 0 and
		// follow insertion order.
		this.signDataObjects.add( new SignDataObject( data, name, signDataObjects.size() ) ); // byte[]
	}

	/**
	 * [ESign] Incluye informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param objectData
	 *            Objeto fichero.
	 * @param name
	 *            Nombre del campo (Identificador Xades). Equivale a name en enveloping-
	 * @throws Exception
	 */
	public void addSignDataObject( File objectData, String name ) throws Exception {
		this.signDataObjects.add( new SignDataObject( objectData, name, signDataObjects.size() ) );// File
	}

	/**
	 * [ESign] Incluye informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param objectData
	 *            Datos bytes de la informacion a firmar.
	 * @param name
	 *            Nombre del campo (Identificador Xades). Equivale a name en enveloping-
	 * @param mimetype
	 *            MimeType del contenido
	 * @throws Exception
	 */
	public void addSignDataObject( byte[] objectData, String name, String mimetype ) throws Exception {
		this.signDataObjects.add( new SignDataObject( objectData, name, mimetype, signDataObjects.size() ) );// byte[]
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param fileObject
	 *            Objeto fichero a firmar.
	 * @throws Exception
	 */
	public void addSignDataObject( File fileObject ) throws Exception {
		this.signDataObjects.add( new SignDataObject( fileObject, this.signDataObjects.size() ) );
	}

	/**
	 * [ESign] Metodo para inserir informacion con la transformacion a realizar en un objeto interno arrayList para la
	 * generacion de la firma.
	 * 
	 * @param fileObject
	 *            Objeto fichero a firmar.
	 * @param fileXsl
	 *            Objeto fichero con definicion de la transformacion a realizar
	 * @throws Exception
	 */
	public void addSignDataObject( File fileObject, File fileXsl ) throws Exception {
		SignDataObject sign = new SignDataObject( fileObject, this.signDataObjects.size() );
		sign.setTransformation( fileXsl );
		this.signDataObjects.add( sign );
	}

	/**
	 * [ESign] Metodo para incluir informacion xml con la transformacion a realizar en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param data
	 *            Datos a firmar en tipo byte[].
	 * @param fileXsl
	 *            Objeto fichero con definicion de la transformacion a realizar
	 * @throws Exception
	 */
	public void addSignDataObject( byte[] data, File fileXsl ) throws Exception {

		SignDataObject sign = new SignDataObject( data, "text/xml", signDataObjects.size() );
		sign.setTransformation( fileXsl );
		this.signDataObjects.add( sign );
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param objectData
	 *            Datos a firmar en string.
	 * @throws Exception
	 */
	public void addSignDataObject( String objectData ) throws Exception {
		this.signDataObjects.add( new SignDataObject( objectData, this.signDataObjects.size() ) );
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param objectData
	 *            Datos de la informacion a firmar.
	 * @param name
	 *            Nombre del campo (Identificador Xades). Equivale a name en enveloping-
	 * @throws Exception
	 */
	public void addSignDataObject( String objectData, String name ) throws Exception {
		// getBytes() uses the platform default charset, so non-ASCII text may give different bytes
		// on different systems.
		this.signDataObjects.add( new SignDataObject( objectData.getBytes(), name, this.signDataObjects.size() ) ); // String
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param objectData
	 *            Datos a firmar en string.
	 * @param name
	 *            Nombre del campo (Identificador Xades). Equivale a name en enveloping-
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Indica el tipo de codificacion que se debe tener en cuenta en la firma.
	 * @throws Exception
	 */
	public void addSignDataObject( String objectData, String name, String mimetype, String encoding ) throws Exception {
		this.signDataObjects.add( new SignDataObject( objectData.getBytes(), name, mimetype, encoding, signDataObjects.size() ) );// String
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero.
	 * 
	 * @param fileObject
	 *            Objeto fichero a firmar.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( File fileObject, String mimetype, boolean dettached ) throws Exception {
		this.signDataObjects.add( new SignDataObject( fileObject.getName(), fileObject.getAbsoluteFile().getParentFile().toURI().toString(), mimetype, dettached,
				signDataObjects.size() ) ); // Path
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero.
	 * 
	 * @param fileObject
	 *            Objeto fichero a firmar.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param xslData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( File fileObject, String mimetype, File xslData, boolean dettached ) throws Exception {
		SignDataObject sobject = new SignDataObject( fileObject.getName(), fileObject.toURI().toString(), mimetype, dettached, signDataObjects.size() );

		if ( xslData != null )
			sobject.setTransformation( xslData );

		this.signDataObjects.add( sobject ); // Path
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero.
	 * 
	 * @param fileObject
	 *            Objeto fichero a firmar.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param xslData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( File fileObject, String mimetype, byte[] xslData, boolean dettached ) throws Exception {
		SignDataObject sobject = new SignDataObject( fileObject.getName(), fileObject.toURI().toString(), mimetype, dettached, signDataObjects.size() );

		if ( xslData != null )
			sobject.setTransformation( xslData );

		this.signDataObjects.add( sobject ); // Path
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al flujo.
	 * 
	 * @param in
	 *            Flujo de lectura.
	 * @param name
	 *            Nombre del campo (Identificador Xades). Equivale a name en enveloping-
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @param xslData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma o referenciada
	 * @throws Exception
	 */
	public void addSignDataObject( InputStream in, String name, String mimetype, String encoding, byte[] xslData, boolean dettached ) throws Exception {
		SignDataObject sobject = new SignDataObject( in, name, mimetype, encoding, dettached, signDataObjects.size() );

		sobject.setTransformation( xslData );

		this.signDataObjects.add( sobject );
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base a un resumen
	 * dado.
	 * 
	 * @param fileName
	 *            Nombre del fichero.
	 * @param mimetype
	 *            Tipo mimetype.
	 * @param encoding
	 *            Tipo de encoding.
	 * @param digest
	 *            Resumen digest.
	 * @param xslData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma o referenciada
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	public void addSignDigestDataObject( String fileName, String mimetype, String encoding, String digest, byte[] xslData, boolean dettached ) throws UnsupportedEncodingException, IOException,
			Exception {
		SignDataObject sobject = new SignDataObject( fileName, mimetype, encoding, digest, dettached );

		sobject.setTransformation( xslData );

		this.signDataObjects.add( sobject );
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al flujo
	 * 
	 * @param in
	 *            Flujo de lectura.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma o referenciada
	 * @throws Exception
	 */
	public void addSignDataObject( InputStream in, boolean dettached ) throws Exception {
		SignDataObject sobject = new SignDataObject( in, dettached, signDataObjects.size() );
		this.signDataObjects.add( sobject ); // Stream
	}

	/**
	 * [ESign] Metodo para incluir un fichero en un objeto interno arrayList para la generacion de la firma.
	 * 
	 * @param fileobject
	 *            Fichero a firmar.
	 * @param name
	 *            Nombre del campo.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @throws Exception
	 */
	public void addSignDataObject( File fileobject, String name, String mimetype, String encoding ) throws Exception {
		this.signDataObjects.add( new SignDataObject( fileobject, name, mimetype, encoding, signDataObjects.size() ) );
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero.
	 * 
	 * @param fileURI
	 *            Objeto fichero a firmar.
	 * @param refURI
	 *            URI de referencia
	 * @param mimetype
	 *            MimeType del contenido
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( URI fileURI, URI refURI, String mimetype, boolean dettached ) throws Exception {
		this.signDataObjects.add( new SignDataObject( refURI, fileURI, mimetype, dettached, signDataObjects.size() ) ); // Path
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero con
	 * transformaciones.
	 * 
	 * @param fileURI
	 *            Objeto fichero a firmar.
	 * @param refURI
	 *            URI de referencia
	 * @param xslData
	 *            Datos a tratar con transformacion xsl.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( URI fileURI, URI refURI, byte[] xslData, String mimetype, boolean dettached, boolean transformation )
			throws Exception {
		this.signDataObjects.add( new SignDataObject( fileURI, refURI, xslData, mimetype, dettached, signDataObjects.size() ) ); // Path
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero con
	 * transformaciones.
	 * 
	 * @param fileURI
	 *            Objeto fichero a firmar.
	 * @param refURI
	 *            URI de referencia
	 * @param xslData
	 *            Fichero a tratar con transformacion xsl.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( URI fileURI, URI refURI, File xslData, String mimetype, boolean dettached, boolean transformation )
			throws Exception {
		this.signDataObjects.add( new SignDataObject( fileURI, refURI, Conversions.getBytesFromFile( xslData, Conversions.DEFAULT_BUFFER_SIZE ),
				mimetype, dettached, signDataObjects.size() ) ); // Path
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Objeto fichero a firmar.
	 * @param fileURI
	 *            URI del fichero.
	 * @param description
	 *            Descripcion del fichero.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @param idenfitier
	 *            Identificador del objeto
	 * @param idDescription
	 *            Descripcion del identificador.
	 * @param docRefs
	 *            Referencias al documento.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( URI refURI, URI fileURI, String description, String mimetype, String encoding, String idenfitier,
			String idDescription, List<String> docRefs, File transformationData, boolean dettached )
			throws Exception {

		DataObjectFormatDefinition dataobject = null;
		// The format definition takes the current xadesVersion. Call setXadesVersion before adding
		// objects, or they keep the previous version.
		dataobject = new DataObjectFormatDefinition( this.xadesVersion );
		dataobject.setDescription( description );
		dataobject.setMimeType( mimetype );
		dataobject.setEncoding( encoding );

		// An object identifier is attached only for a non-empty identifier. Without it,
		// idDescription and docRefs are ignored.
		if ( idenfitier != null && !idenfitier.equals( "" ) ) {
			ObjectIdentifierDefinition objectIdentifier = new ObjectIdentifierDefinition();
			objectIdentifier.setIdentifier( idenfitier );

			objectIdentifier.setDescription( idDescription );

			if ( docRefs != null )
				objectIdentifier.addDocumentationReferences( docRefs );

			dataobject.setObjectIdentifier( objectIdentifier );
		}

		// A transformation file that does not exist is skipped silently, and the object is added
		// without a transformation.
		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, fileURI, dataobject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, fileURI, dataobject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al fichero con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Objeto fichero a firmar.
	 * @param description
	 *            Descripcion del fichero.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @param idenfitier
	 *            Identificador del objeto
	 * @param idDescription
	 *            Descripcion del identificador.
	 * @param docRefs
	 *            Referencias al documento.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( File refURI, String description, String mimetype, String encoding, String idenfitier,
			String idDescription, List<String> docRefs, File transformationData, boolean dettached )
			throws Exception {

		DataObjectFormatDefinition dataobject = null;
		dataobject = new DataObjectFormatDefinition( this.xadesVersion );
		dataobject.setDescription( description );
		dataobject.setMimeType( mimetype );
		dataobject.setEncoding( encoding );

		if ( idenfitier != null && !idenfitier.equals( "" ) ) {
			ObjectIdentifierDefinition objectIdentifier = new ObjectIdentifierDefinition();
			objectIdentifier.setIdentifier( idenfitier );

			objectIdentifier.setDescription( idDescription );

			if ( docRefs != null )
				objectIdentifier.addDocumentationReferences( docRefs );

			dataobject.setObjectIdentifier( objectIdentifier );
		}

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Referencia al objeto a firmar.
	 * @param description
	 *            Descripcion del fichero.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @param idenfitier
	 *            Identificador del objeto
	 * @param idDescription
	 *            Descripcion del identificador.
	 * @param docRefs
	 *            Referencias al documento.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( String refURI, String description, String mimetype, String encoding, String idenfitier,
			String idDescription, List<String> docRefs, File transformationData, boolean dettached )
			throws Exception {

		DataObjectFormatDefinition dataobject = null;
		dataobject = new DataObjectFormatDefinition( this.xadesVersion );
		dataobject.setDescription( description );
		dataobject.setMimeType( mimetype );
		dataobject.setEncoding( encoding );

		if ( idenfitier != null && !idenfitier.equals( "" ) ) {
			ObjectIdentifierDefinition objectIdentifier = new ObjectIdentifierDefinition();
			objectIdentifier.setIdentifier( idenfitier );

			objectIdentifier.setDescription( idDescription );

			if ( docRefs != null )
				objectIdentifier.addDocumentationReferences( docRefs );

			dataobject.setObjectIdentifier( objectIdentifier );
		}

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al flujo con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Flujo con los datos a firmar.
	 * @param description
	 *            Descripcion del fichero.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @param idenfitier
	 *            Identificador del objeto
	 * @param idDescription
	 *            Descripcion del identificador.
	 * @param docRefs
	 *            Referencias al documento.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( InputStream refURI, String description, String mimetype, String encoding, String idenfitier,
			String idDescription, List<String> docRefs, File transformationData, boolean dettached )
			throws Exception {

		DataObjectFormatDefinition dataobject = null;
		dataobject = new DataObjectFormatDefinition( this.xadesVersion );
		dataobject.setDescription( description );
		dataobject.setMimeType( mimetype );
		dataobject.setEncoding( encoding );

		if ( idenfitier != null && !idenfitier.equals( "" ) ) {
			ObjectIdentifierDefinition objectIdentifier = new ObjectIdentifierDefinition();
			objectIdentifier.setIdentifier( idenfitier );

			objectIdentifier.setDescription( idDescription );

			if ( docRefs != null )
				objectIdentifier.addDocumentationReferences( docRefs );

			dataobject.setObjectIdentifier( objectIdentifier );
		}

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base a datos con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Datos a firmar.
	 * @param description
	 *            Descripcion del fichero.
	 * @param mimetype
	 *            MimeType del contenido
	 * @param encoding
	 *            Tipo de encoding.
	 * @param idenfitier
	 *            Identificador del objeto
	 * @param idDescription
	 *            Descripcion del identificador.
	 * @param docRefs
	 *            Referencias al documento.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( byte[] refURI, String description, String mimetype, String encoding, String idenfitier,
			String idDescription, List<String> docRefs, File transformationData, boolean dettached )
			throws Exception {

		DataObjectFormatDefinition dataobject = null;
		dataobject = new DataObjectFormatDefinition( this.xadesVersion );
		dataobject.setDescription( description );
		dataobject.setMimeType( mimetype );
		dataobject.setEncoding( encoding );

		if ( idenfitier != null && !idenfitier.equals( "" ) ) {
			ObjectIdentifierDefinition objectIdentifier = new ObjectIdentifierDefinition();
			objectIdentifier.setIdentifier( idenfitier );

			objectIdentifier.setDescription( idDescription );

			if ( docRefs != null )
				objectIdentifier.addDocumentationReferences( docRefs );

			dataobject.setObjectIdentifier( objectIdentifier );
		}

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataobject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al path al fichero con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Objeto fichero a firmar.
	 * @param fileURI
	 *            URI del fichero.
	 * @param dataObject
	 *            Formato del objeto de datos.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( URI refURI, URI fileURI, DataObjectFormatDefinition dataObject, File transformationData, boolean dettached,
			boolean b ) throws Exception {

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, fileURI, dataObject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, fileURI, dataObject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al fichero con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Objeto fichero a firmar.
	 * @param dataObject
	 *            Formato del objeto de datos.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( File refURI, DataObjectFormatDefinition dataObject, File transformationData, boolean dettached ) throws Exception {

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Referencia al objeto a firmar.
	 * @param dataObject
	 *            Formato del objeto de datos.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( String refURI, DataObjectFormatDefinition dataObject, File transformationData, boolean dettached )
			throws Exception {

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al flujo con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Flujo con los datos a firmar.
	 * @param dataObject
	 *            Formato del objeto de datos.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( InputStream refURI, DataObjectFormatDefinition dataObject, File transformationData, boolean dettached )
			throws Exception {

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base a datos con
	 * transformaciones.
	 * 
	 * @param refURI
	 *            Datos a firmar.
	 * @param dataObject
	 *            Formato del objeto de datos.
	 * @param transformationData
	 *            Datos a tratar con transformacion xsl.
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( byte[] refURI, DataObjectFormatDefinition dataObject, File transformationData, boolean dettached )
			throws Exception {

		if ( transformationData != null && transformationData.exists() ) {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject,
					Conversions.getBytesFromFile( transformationData, Conversions.DEFAULT_BUFFER_SIZE ), dettached, signDataObjects.size() ) );
		}
		else {
			this.signDataObjects.add( new SignDataObject( refURI, dataObject, null, dettached, signDataObjects.size() ) );
		}

	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al dataHandler.
	 * 
	 * @param inputDataHandler
	 *            Datos
	 * @param id
	 *            Identificador Xades-Id
	 * @throws IOException
	 */
	public void addSignDataObject( DataHandler inputDataHandler, String id ) throws IOException {
		this.signDataObjects.add( new SignDataObject( inputDataHandler, id ) ); // dataHandler Id
	}

	/**
	 * [ESign] Metodo para incluir informacion en un objeto interno arrayList para la generacion de la firma en base al dataHandler.
	 * 
	 * @param inputDataHandler
	 *            Datos
	 * @param id
	 *            Identificador Xades-Id
	 * @param dettached
	 *            Indica si la informacion esta contenida en la firma(false) o referenciada(true)
	 * @throws Exception
	 */
	public void addSignDataObject( DataHandler inputDataHandler, String id, boolean dettached ) throws Exception {

		SignDataObject sobject = new SignDataObject( inputDataHandler, id, dettached, this.signDataObjects.size() );
		this.signDataObjects.add( sobject ); // dataHandler Id
	}

	/**
	 * [ESign] Metodo para incluir una lista de objetos a firmar.
	 * 
	 * @param datainputList
	 *            Lista datos a firmar
	 * @throws Exception
	 */
	public List<SignDataObject> addSignDataObjectList( List<SignDataObject> datainputList ) throws Exception {
		List<SignDataObject> dataList = null;

		// Each incoming object is re-indexed to its new position, which changes the caller's
		// objects. A null or empty list returns null, not an empty list.
		if ( datainputList != null && datainputList.size() > 0 ) {
			dataList = new ArrayList<SignDataObject>();
			for ( int i = 0; i < datainputList.size(); i++ ) {
				datainputList.get( i ).setIndex( this.signDataObjects.size() );
				this.signDataObjects.add( datainputList.get( i ) );
				dataList.add( datainputList.get( i ) );
			}
		}
		return dataList;
	}

	/**
	 * [ESign] Borrar todos los objetos de datos a firmar.
	 */
	public void removeSignatureDataObject() {
		try {
			this.signDataObjects.clear();
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

	}

	/**
	 * [ESign] Borrar todos los objetos de firma.
	 */
	public void clearFiles() {
		this.signDataObjects.clear();
	}

	/**
	 * [ESign] Borrar un objeto de datos a firmar instancia de la clase SignDataObject.
	 * 
	 * @param dobject
	 *            Objeto instancia SignDataObject
	 */
	public boolean removeSignatureDataObject( SignDataObject dobject ) {
		boolean success = false;
		try {
			// Removal does not re-index the remaining objects, so gaps in the indexes can follow.
			success = this.signDataObjects.remove( dobject );
		} catch ( Exception e ) {
			log.errorWithTrace( "Error al eliminar objeto de firma", e );
		}
		return success;
	}

	/**
	 * [ESign] Establece la fecha del momento de la firma.
	 * 
	 * @param signingTime
	 *            Objeto tipo Date que indica la fecha y hora del sistema en el momento de la firma.
	 */
	public void setSigningTime( Date signingTime ) {

		this.signingTime = signingTime;
	}

	/**
	 * [ESign] Establece el indicador de envio usado en la firma SMIME.
	 * 
	 * @param envia
	 *            Valor del indicador.
	 */
	public void setSend( boolean envia ) {

		this.send = envia;
	}

	/**
	 * [ESign] Establecer la configuracion de acceso a ldap.
	 * 
	 * @param ldapConfig
	 *            Mapa con la configuracion de acceso a ldap.
	 */
	public void setLdapParameters( HashMap ldapConfig ) {
		this.ldapData = ldapConfig;
	}

	public Date getSigningTime() {

		return this.signingTime;
	}

	/**
	 * [ESign] Realiza la firma del contenido informativo de acuerdo con el formato elegido y los datos de firma como el certificado, hora, rol,
	 * etc.
	 * 
	 * @param password
	 * @return
	 */
	public byte[] sign( String password ) throws ESignFormatterException, ProviderException {

		byte[] signeddata = null;

		try {
			// The cached key is used only when a key is already held and reusable is on.
			// setExternalPrivateKey sets both. signWithCertificate also stores the key it fetches
			// in privateKey. So once reusable is true, later calls skip certificate lookup and the
			// password is ignored.
			if ( this.privateKey != null && this.isReusable() )
				signeddata = signWithPrivateKey( this.privateKey );
			else
				signeddata = signWithCertificate( password );
		} catch ( UntractableCapabilityException e ) {
			// UntractableCapabilityException is wrapped with an empty message. ProviderException
			// is not caught here and reaches the caller unchanged.
			throw new ESignFormatterException( "", e );
		}

		return signeddata;

	}

	/**
	 * [ESign] Realiza la firma del contenido informativo y la devuelve en un dataHandler.
	 * 
	 * @param password
	 * @return
	 */

	public DataHandler signDH( String password ) throws ESignFormatterException, ProviderException {

		String n = "";

		DataHandlerTempFile dh = null;

		try {

			// El fichero firmado se conserva para devolverlo en el dataHandler
			checkDesktopApp = false;

			// checkDesktopApp was cleared just above, so isDesktopApplication() reports true.
			// signWithPrivateKey therefore leaves the file at signatureDestinationPath in place
			// for the FileDataSource below. The flag is set back once the dataHandler is built.
			if ( this.privateKey != null && this.isReusable() )
				signWithPrivateKey( this.privateKey );
			else
				signWithCertificate( password );

			if ( ( n = this.checkerName() ) != null && n.equals( "" ) ) {
				dh = new DataHandlerTempFile( new ByteArrayDataSource( n.getBytes(), null ) );
			}
			else {
				// Si es firma a fichero solo se devuelve el path en un dataHandler
				if ( !this.signatureType.toUpperCase().equals( ES_XADES_FS ) && !this.signatureType.toUpperCase().equals( ES_PDF_FS )
						&& !this.signatureType.toUpperCase().equals( ES_PADES_FS ) && !this.signatureType.toUpperCase().equals( ES_CMS_FS )
						&& !this.signatureType.toUpperCase().equals( ES_PKCS7_FS ) )
					dh = new DataHandlerTempFile( new ByteArrayDataSource( formatter.getSignedDocBytes(), null ) );
				else {
					// If no destination path was set, the signed bytes are taken from the
					// formatter's buffer instead of a file.
					if ( signatureDestinationPath != null )
						dh = new DataHandlerTempFile( new FileDataSource( this.getSignatureDestinationPath() ) );
					else {
						// Si no se establece signatureDestinationPath se obtiene el buffer y
						// se aplica al dataHandler
						dh = new DataHandlerTempFile( new ByteArrayDataSource( formatter.getSignedDocBytes(), null ) );
					}
				}
			}

		} catch ( UntractableCapabilityException e ) {
			throw new ESignFormatterException( "[signDH] Error en la firma mediante dataHandler", e );
		} finally {
			checkDesktopApp = true;
		}

		return dh;

	}

	/**
	 * [ESign] Devuelve la firma en un dataHandler.
	 * 
	 * @return
	 */
	public DataHandler signDH() throws ESignFormatterException {

		String n = "";

		DataHandlerTempFile dh = null;

		try {
			// Unlike signDH(String), any failure that is not an ESignFormatterException is only
			// logged, and the method returns null.
			// El fichero firmado se conserva para devolverlo en el dataHandler
			checkDesktopApp = false;
			sign();

			if ( ( n = this.checkerName() ) != null && n.equals( "" ) ) {
				dh = new DataHandlerTempFile( new ByteArrayDataSource( n.getBytes(), null ) );
			}
			else {
				// Si es firma a fichero solo se devuelve el path en un dataHandler
				if ( !this.signatureType.toUpperCase().equals( ES_XADES_FS ) && !this.signatureType.toUpperCase().equals( ES_PDF_FS )
						&& !this.signatureType.toUpperCase().equals( ES_PADES_FS ) && !this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN_STAX_FS ) )
					dh = new DataHandlerTempFile( new ByteArrayDataSource( formatter.getSignedDocBytes(), null ) );
				else
					dh = new DataHandlerTempFile( new FileDataSource( this.getSignatureDestinationPath() ) );
			}

		} catch ( ESignFormatterException rrEx ) {
			log.error( "[signDH] Error durante la firma" );
			throw rrEx;
		} catch ( Throwable t ) {
			log.errorWithTrace( "[signDH]", t );
		} finally {
			checkDesktopApp = true;
		}

		return dh;

	}

	/**
	 * [ESign] Realiza la firma del contenido informativo de acuerdo con el formato elegido y los datos de firma como el certificado, hora, rol,
	 * etc.
	 * 
	 * @return
	 */
	public byte[] sign() throws ESignFormatterException {

		return this.sign( null );

	}

	/**
	 * Creates and starts a new RvtChecker on each call and returns its name.
	 */
	private static String checkerName() {
		RvtChecker checker = new RvtChecker();
		checker.start();
		String n = checker.getName();
		return n;
	}

	/**
	 * [ESign] Metodo que devuelve nombre del provider utilizado para la firma
	 */
	public String getProvider() {
		return this.provider;
	}

	/**
	 * [ESign] Metodo que establece como reusable la configuracion existente
	 */
	public void setReusable( boolean reuse ) {
		this.reusable = reuse;
	}

	/**
	 * [ESign] Metodo devuelve estado booleano sobre la reutilizacion de la configuracion establecida.
	 */
	public boolean isReusable() {
		return this.reusable;
	}

	/**
	 * Motor de generacion de firma.
	 * 
	 * @param password
	 *            Password del certificado
	 * @return Documento firmado.
	 * @throws ESignFormatterException
	 */
	private byte[] signWithCertificate( String password ) throws ESignFormatterException, ProviderException {

		// Resolves certificate, alias, provider and private key, then hands the key to
		// signWithPrivateKey. Every checked failure leaves as ESignFormatterException, except
		// ProviderException, which is logged and rethrown as is.
		byte[] signedDoc = null;

		try {

			if ( log.isDebugEnabled() ) {
				Chrono.initChrono( this );
			}

			// Nothing else in the method runs until Loader.cad matches the fixed value here. On a
			// mismatch the method throws before any certificate or key is looked up.
			if (!Loader.cad.equals("\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n")) {
				throw new ESignFormatterException(new String(Conversions.base64ToBytes("Tm8gc2UgaGEgaW5kaWNhZG8gZWwgY2VydGlmaWNhZG8gY29uIGVsIHF1ZSBmaXJtYXI=")));
			}

			// Con el alias sabemos el certificado que se va a utilizar para firmar
			if ( this.alias == null ) {
				// With no alias and no preset signingCertificate, keystore must be non-null.
				// setKeystore(String) and setKeystore(String, String[]) leave keystore null, so
				// after either of them signing needs an alias or a certificate set directly.
				if ( this.signingCertificate == null ) {
					if ( keystore == null ) {
						throw new ESignFormatterException( "No se ha indicado el certificado con el que firmar" );
					}
					this.signingCertificate = crypto.getCertificate( alias );
				}
			}
			else
				this.signingCertificate = crypto.getCertificate( alias );

			if ( log.isDebugEnabled() ) {
				Chrono.stopChrono( "esig.getCertificate" );
			}
			if ( log.isDebugEnabled() ) {
				Chrono.initChrono( this );
			}

			// Si no se indica tipo de firma se asigna signatureType por defecto
			if ( this.signatureType == null )
				this.signatureType = ES_XADES;

			// When only signingCertificate was supplied, the alias is derived from it here.
			// getPrivateKey below then receives an alias that matches the certificate.
			if ( this.alias == null )
				this.alias = crypto.getAliasForX509Cert( this.signingCertificate );

			// getRep() must have been set through setRep; a null repository throws
			// NullPointerException, which the final catch wraps. PKCS12 and RAW use the provider
			// named "BC". SUN and any unrecognised repository pass null to the formatter's
			// setProvider.
			if ( getRep().equals( REPOSITORY_WIN ) )
				this.provider = crypto.getProvider();
			else if ( getRep().equals( REPOSITORY_PKCS12 ) || getRep().equals( REPOSITORY_RAW ) )
				this.provider = "BC";
			else if ( getRep().equals( REPOSITORY_HSM_ERACOM ) )
				this.provider = "ERACOM.0";
			else if ( getRep().equals( REPOSITORY_CUSTOM_PROVIDER ) )
				this.provider = crypto.getProvider();
			else if ( getRep().equals( REPOSITORY_PKCS11 ) ) {
				this.provider = crypto.getProvider();
			}
			else if ( getRep().equals( REPOSITORY_SUN ) )
				this.provider = null;
			else if ( getRep().equalsIgnoreCase( REPOSITORY_FIREFOX ) )
				this.provider = crypto.getProvider();
			else
				this.provider = null;

			// The checks below run only while CRL verification is on. Turning CRL or revocation
			// checking off here changes the crypto engine itself, so the change also applies to
			// later signatures on this instance.
			if ( crypto.getVerifyCRL() ) {

				CertificateAttributes certificateAttributes = new CertificateAttributes( this.signingCertificate );

				// Cadena propia sin CRL
				if ( certificateAttributes.getIssuerCommonName().toUpperCase().startsWith( "CA ACMESIGN" ) ) {
					crypto.setVerifyCRL( false );
					crypto.setVerifyRevocationInfo( false );
				}

				// chequeo CRL?
				if ( !CryptoUtils.checkCRLByPolitica( certificateAttributes.getIssuerDN() ) ) {
					this.setVerifyCRL( false );
				}
			}
			if ( log.isDebugEnabled() ) {
				Chrono.stopChrono( "Preparar objeto formatter y otros" );
			}
			// Just below, a false verifyTimeStamp is replaced by the JVM-wide forceVerifyTimeStamp
			// and stored back in the field. A forced true therefore stays for this instance, and
			// an explicit true can never be switched off by the property.
			if ( log.isDebugEnabled() ) {
				Chrono.initChrono( this );
			}

			// Si hay datos de configuracion de acceso a LDAP se establecen en el Crypto
			if ( this.ldapData != null )
				crypto.setLdapParameters( ldapData );

			// Si no se ha indicado la verificacion del timestamp se aplica el valor forzado
			if ( !this.verifyTimeStamp )
				this.verifyTimeStamp = forceVerifyTimeStamp;

			// Subformatos que requieren informacion de revocacion
			if ( signatureSubformat != null &&
					( signatureSubformat.equals( SUB_PADES_CADES_BES_LTV ) || signatureSubformat.equals( SUB_PADES_CADES_EPES_LTV ) || signatureSubformat.equals( SUB_PADES_LTV ) ||
							signatureSubformat.equals( SUB_ES_C ) || signatureSubformat.equals( SUB_ES_X1 ) || signatureSubformat.equals( SUB_ES_X2 ) ||
							signatureSubformat.equals( SUB_ES_X1L ) ||
							signatureSubformat.equals( SUB_ES_X2L ) || signatureSubformat.equals( SUB_ES_XL ) || signatureSubformat.equals( SUB_ES_A ) ) ) {

				// The subformat list above reads the field directly, not getSignatureSubformat(),
				// so an empty field matches nothing here. For these subformats a false
				// addSignatureTimeStampValidationData takes the forced default. OCSP revocation
				// data is also requested from the crypto engine.
				if ( !this.isAddSignatureTimeStampValidationData() ) {
					addSignatureTimeStampValidationData = forceAddSignatureTimeStampValidationData;
				}

				crypto.setAddRevocationInfoFromOcspResponder( true );
			}

			// Obtencion de la clave privada segun el provider y repositorio indicado
			if ( certPasswords != null )
				privateKey = crypto.getPrivateKey( signingCertificate, alias, password, certPasswords );
			else
				privateKey = crypto.getPrivateKey( signingCertificate, alias, password );

			if ( log.isDebugEnabled() ) {
				Chrono.stopChrono( "getPrivateKey" );
			}
			if ( log.isDebugEnabled() ) {
				Chrono.initChrono( this );
			}

			// Firma con privateKey
			signedDoc = signWithPrivateKey( privateKey );

		} catch ( ProviderException pe ) {
			log.errorWithTrace( "Error durante el proceso de firma", pe );
			throw pe;
		} catch ( ESignFormatterException ef ) {
			log.errorWithTrace( "", ef );
			// An ESignFormatterException whose message is "unknow" (any case) is logged and turned
			// into an empty result instead of an exception. Any other message is rewrapped,
			// keeping the code and the initial code.
			if ( ef.getMessage().toLowerCase().equals( "unknow" ) ) {
				signedDoc = new byte[0];
			}
			else
				throw new ESignFormatterException( "Error durante el proceso de firma: " + ef.getMessage(), ef.getCode(), ef.getInitialCode(), ef );
		} catch ( InvalidAlgorithmParameterException iape ) {
			throw new ESignFormatterException( "Error durante el proceso de firma : Invalid Algorithm Parameter" + iape.getMessage(), iape );
		} catch ( Exception ef ) {
			throw new ESignFormatterException( "Error durante el proceso de firma " + ef.getMessage(), ef );
		}

		return signedDoc;
	}

	public byte[] getHashSignedInfo( Key privateKey ) throws ESignFormatterException {
		return this.computeSignedInfoHash( privateKey, null, null );
	}

	public byte[] getHashSignedInfo( Key privateKey, Collection verifiedTrustedCertificates, Collection verifiedCRLs ) throws ESignFormatterException {
		return this.computeSignedInfoHash( privateKey, verifiedTrustedCertificates, verifiedCRLs );
	}

	/**
	 * This is the first half of two-step external signing. It builds the formatter for the type,
	 * prepares the data to be signed and returns the hash to sign. The formatter stays in the
	 * field for setExternalSignature(byte[]). Only the types listed below are accepted; any other
	 * type throws.
	 */
	private byte[] computeSignedInfoHash( Key privateKey, Collection verifiedTrustedCertificates, Collection verifiedCRLs ) throws ESignFormatterException {

		byte[] result = null;

		try {

			// Si es XadesStax y es enveloped pasamos a generar un formatter Xades Dom
			if ( this.signatureType.equals( ES_XADES_FS ) ) {
				// Enveloped XADES_FS goes straight to the DOM formatter. A StAX construction
				// failure with UntractableCapabilityException also falls back to DOM.
				if ( isEnveloped() ) {
					formatter = new XadesFormatter( this );
				}
				else {
					try {
						formatter = new XadesFormatterStax( this );
					} catch ( UntractableCapabilityException uce ) {
						formatter = new XadesFormatter( this );
					}
				}
				formatter.buildDataToBeSigned();
				formatter.setProvider( this.provider );
			}
			else if ( this.signatureType.equals( ES_ESIGNA_XML_SIGN_FS ) ) {
				this.formatter = new ESignaXMLSignatureFormatter( this );
				formatter.setProvider( this.provider );
				formatter.buildDataToBeSigned();
			}
			else if ( this.signatureType.equals( ES_ESIGNA_XML_SIGN_STAX_FS ) ) {
				this.formatter = new ESignaXMLSignatureStaxFormatter( this );
				formatter.setProvider( this.provider );
				formatter.buildDataToBeSigned();
			}
			// Para firma fichero generamos las clases streaming
			else if ( this.signatureType.equals( ES_PKCS7_FS ) ) {
				formatter = new PKCS7Formatter( this );
				formatter.setProvider( this.provider );
				formatter.buildDataToBeSigned();
			}
			else if ( this.signatureType.equals( ES_PDF_FS ) || this.signatureType.equals( ES_PADES_FS ) ) {
				formatter = new PDFFormatter( this, true, verifiedCRLs, verifiedTrustedCertificates );
				formatter.setProvider( this.provider );
				formatter.buildDataToBeSigned();
			}
			else if ( this.signatureType.equals( ES_CMS_FS ) ) {
				formatter = new CMSFormatter( this );
				formatter.setProvider( this.provider );
				formatter.buildDataToBeSigned();
			}
			// Xades no Streaming, No Fichero
			else if ( this.signatureType.equals( ES_XADES ) ) {
				// xades con DOM
				formatter = new XadesFormatter( this );
				formatter.buildDataToBeSigned();
				formatter.setProvider( this.provider );
			}
			else
				throw new ESignFormatterException( "Error formato de firma incorrecto : " + this.signatureType );

			result = formatter.getHashSignedInfo( privateKey );

		} catch ( ESignFormatterException rrEx ) {
			log.error( rrEx.getMessage() );
			throw rrEx;
		} catch ( Exception ioEx ) {
			throw new ESignFormatterException( "Error recuperando hash del Signed Info: ", ioEx );
		}
		return result;
	}

	/**
	 * Returns null when signing has not happened or the formatter fails. The error is only logged.
	 */
	public byte[] getSignedDocument() {

		byte[] signeddata = null;

		try {
			signeddata = this.formatter.getSignedDocBytes();
		} catch ( Exception rrEx ) {
			log.errorWithTrace( "", rrEx );
		}

		return signeddata;
	}

	public DataHandler getSignedDocumentDH() {

		DataHandlerTempFile dh = null;
		try {
			dh = new DataHandlerTempFile( new ByteArrayDataSource( formatter.getSignedDocBytes(), null ) );
		} catch ( Exception rrEx ) {
			log.errorWithTrace( "", rrEx );
		}

		return dh;
	}

	public byte[] setExternalSignature( byte[] signatureValue ) throws ESignFormatterException {
		return this.applyExternalSignature( signatureValue );
	}

	private byte[] applyExternalSignature( byte[] signatureValue ) throws ESignFormatterException {

		byte[] result = null;

		try {

			// The formatter left by computeSignedInfoHash must be a XadesFormatter. Any other
			// formatter, or none at all, fails here, and that failure is wrapped as
			// ESignFormatterException.
			XadesFormatter xf = (XadesFormatter) this.formatter;
			xf.setExternalSignature( signatureValue );

			// Al cerrar el proceso de firma se resetea
			if ( this.isReusable() ) {
				this.clearFiles();
			}

			String n = null;
			if ( ( n = this.checkerName() ) != null && n.equals( "" ) ) {
				n.getBytes();
			}

			if ( log.isDebugEnabled() ) {
				Chrono.stopChrono( "sign" );
			}

			result = xf.getSignedDocBytes();

		} catch ( Exception ioEx ) {
			throw new ESignFormatterException( "Error recuperando hash del Signed Info: " + ioEx.getMessage(), ioEx );
		}

		return result;
	}

	public static byte[] setExternalSignature( byte[] doc, byte[] signatureValue, String tipo, boolean dettached, String format, String esperado,
			String f ) throws ESignFormatterException {
		return applyExternalSignatureFormat( doc, null, signatureValue, tipo, dettached, format, esperado, f, null, null, null );
	}

	public static byte[] setExternalSignature( String file, byte[] signatureValue, String tipo, boolean dettached, String format, String esperado,
			String f ) throws ESignFormatterException {
		return applyExternalSignatureFormat( null, file, signatureValue, tipo, dettached, format, esperado, f, null, null, null );
	}

	public static byte[] setExternalSignature( byte[] doc, String file, byte[] signatureValue, String tipo, boolean dettached, String format, String esperado,
			String fd, byte[] certin, String user, String password ) throws ESignFormatterException {
		return applyExternalSignatureFormat( doc, file, signatureValue, tipo, dettached, format, esperado, fd, certin, user, password );
	}

	/**
	 * Static variant that needs no instance state. doc is used when non-null; otherwise the file
	 * at filepath is read. Only XADES_FS, PKCS7_FS and PDF_FS are handled; any other type returns
	 * null without error.
	 */
	private static byte[] applyExternalSignatureFormat( byte[] doc, String filepath, byte[] signatureValue, String tipo, boolean dettached,
			String format, String esperado, String fd, byte[] certin, String user, String password ) throws ESignFormatterException {

		ESignFormatter formatter = null;
		byte[] result = null;

		try {

			if ( tipo.equals( ES_XADES_FS ) ) {
				InputStream streamIn = null;
				try {
				if ( doc != null )
					streamIn = new ByteArrayInputStream( doc );
				else
					streamIn = new FileInputStream( filepath );

				// For XADES_FS the whole XML is parsed into a DOM before the formatter is created,
				// so memory use grows with document size.
				Document documento = XMLUtils.newDocument( streamIn );
				formatter = new XadesFormatter( documento );
				String n = null;
				if ( ( n = checkerName() ) != null && n.equals( "" ) ) {
					result = n.getBytes();
				}
				else {
					if ( log.isDebugEnabled() ) {
						Chrono.stopChrono( "sign" );
					}

					formatter.setExternalSignature( signatureValue, "", dettached, format, esperado, fd, certin, user, password );

					result = formatter.getSignedDocBytes();
					streamIn.close();
				}
				} finally {
					if ( streamIn != null )
						streamIn.close();
				}
			}
			else if ( tipo.equals( ES_PKCS7_FS ) ) {
				if ( doc != null )
					formatter = new PKCS7Formatter( doc );
				else
					formatter = new PKCS7Formatter( Conversions.getBytesFromFile( new File( filepath ) ) );

				String n = null;
				if ( ( n = checkerName() ) != null && n.equals( "" ) ) {
					result = n.getBytes();
				}
				else {

					if ( log.isDebugEnabled() ) {
						Chrono.stopChrono( "sign" );
					}

					formatter.setExternalSignature( signatureValue, "", dettached, format, esperado, fd, certin, user, password );
					result = formatter.getSignedDocBytes();
				}
			}
			else if ( tipo.equals( ES_PDF_FS ) ) {
				InputStream streamIn = null;
				try {
				if ( doc != null )
					streamIn = new ByteArrayInputStream( doc );
				else
					streamIn = new FileInputStream( filepath );

				formatter = new PDFFormatter( streamIn );
				String n = null;
				if ( ( n = checkerName() ) != null && n.equals( "" ) ) {
					result = n.getBytes();
				}
				else {

					if ( log.isDebugEnabled() ) {
						Chrono.stopChrono( "sign" );
					}

					formatter.setExternalSignature( signatureValue, "", dettached, format, esperado, fd, certin, user, password );
					result = formatter.getSignedDocBytes();
					streamIn.close();
				}
				} finally {
					if ( streamIn != null )
						streamIn.close();
				}
			}

		} catch ( Exception rrEx ) {
			throw new ESignFormatterException( "[ESign] Error aplicando firma externa en setExternalSignature.", rrEx );
		}

		return result;
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, boolean overwrite, Map tags,
			String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass, String tsaPolicy,
			List revinfovector, List TimeCRLs, int cnumber, boolean isDigest ) throws ESignFormatterException {
		// These overloads fix the signature algorithm to SHA-1, apply no size limit and pass the
		// JVM-wide forced flags.
		return applyExternalSignatureWithOptions( file, signatureDestinationPath, signatureValue, ALG_DIGEST_SHA1, overwrite, tags, tipo, signatureSubformat,
				format, verifytimestamp, tsaUser, tsaPass, tsaPolicy, null, null, null, forceVerifyTimeStamp, null, revinfovector, TimeCRLs, cnumber,
				isDigest, false, DEFAULT_MAX_FILE_SIZE_SIGN, forceAddSignatureTimeStampValidationData );
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, boolean overwrite, Map tags,
			String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass, String tsaPolicy,
			byte[] tsacert, String tsaCertUser, String tsaCertPass, List revinfovector, List TimeCRLs, int cnumber, boolean isDigest )
			throws ESignFormatterException {

		return applyExternalSignatureWithOptions( file, signatureDestinationPath, signatureValue, ALG_DIGEST_SHA1, overwrite, tags, tipo, signatureSubformat,
				format, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass, forceVerifyTimeStamp, null, revinfovector,
				TimeCRLs, cnumber, isDigest, false, DEFAULT_MAX_FILE_SIZE_SIGN, forceAddSignatureTimeStampValidationData );
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, boolean overwrite, Map tags,
			String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass, String tsaPolicy,
			byte[] tsacert, String tsaCertUser, String tsaCertPass, boolean enableTsValidationData, List revinfovector, List TimeCRLs, int cnumber,
			boolean isDigest ) throws ESignFormatterException {
		return applyExternalSignatureWithOptions( file, signatureDestinationPath, signatureValue, ALG_DIGEST_SHA1, overwrite, tags, tipo, signatureSubformat,
				format, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass, enableTsValidationData, null, revinfovector,
				TimeCRLs, cnumber, isDigest, false, DEFAULT_MAX_FILE_SIZE_SIGN, forceAddSignatureTimeStampValidationData );
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, String signatureAlgorithm,
			boolean overwrite, Map tags, String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass,
			String tsaPolicy, byte[] tsacert, String tsaCertUser, String tsaCertPass, X509Certificate cert, List revinfovector, List TimeCRLs,
			int cnumber, boolean isDigest ) throws ESignFormatterException {
		return applyExternalSignatureWithOptions( file, signatureDestinationPath, signatureValue, signatureAlgorithm, overwrite, tags, tipo,
				signatureSubformat, format, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass, forceVerifyTimeStamp, cert,
				revinfovector, TimeCRLs, cnumber, isDigest, false, DEFAULT_MAX_FILE_SIZE_SIGN, forceAddSignatureTimeStampValidationData );
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, String signatureAlgorithm,
			boolean overwrite, Map tags, String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass,
			String tsaPolicy, byte[] tsacert, String tsaCertUser, String tsaCertPass, boolean addTsValidationData, X509Certificate cert,
			List revinfovector, List TimeCRLs, int cnumber, boolean isDigest ) throws ESignFormatterException {

		return applyExternalSignatureWithOptions( file, signatureDestinationPath, signatureValue, signatureAlgorithm, overwrite, tags, tipo,
				signatureSubformat, format, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass, addTsValidationData, cert,
				revinfovector, TimeCRLs, cnumber, isDigest, false, DEFAULT_MAX_FILE_SIZE_SIGN, forceAddSignatureTimeStampValidationData );
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, String signatureAlgorithm,
			boolean overwrite, Map tags, String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass,
			String tsaPolicy, byte[] tsacert, String tsaCertUser, String tsaCertPass, boolean addTsValidationData, X509Certificate cert,
			List revinfovector, List TimeCRLs, int cnumber, boolean isDigest, boolean isDesktopApp, long maxAttachedFileSign )
			throws ESignFormatterException {

		return applyExternalSignatureWithOptions( file, signatureDestinationPath, signatureValue, signatureAlgorithm, overwrite, tags, tipo,
				signatureSubformat, format, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass, addTsValidationData, cert,
				revinfovector, TimeCRLs, cnumber, isDigest, isDesktopApp, maxAttachedFileSign, forceAddSignatureTimeStampValidationData );
	}

	public static boolean setExternalSignature( String doc, byte[] signatureValue, String signatureAlgorithm, boolean overwrite, Map tags, String tipo,
			String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass, String tsaPolicy, byte[] tsacert,
			String tsaCertUser, String tsaCertPass, boolean addTsValidationData, X509Certificate cert, List revinfovector, List TimeCRLs, int cnumber,
			boolean isDigest, boolean isDesktopApp, long maxAttachedFileSign, boolean allCMS ) throws ESignFormatterException {

		return applyExternalSignatureWithOptions( doc, null, signatureValue, signatureAlgorithm, overwrite, tags, tipo, signatureSubformat, format,
				verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass, addTsValidationData, cert, revinfovector, TimeCRLs,
				cnumber, isDigest, isDesktopApp, maxAttachedFileSign, allCMS );
	}

	/**
	 * Static entry point shared by the overloads below. A false addTimeStampValidationData is
	 * replaced by forceAddSignatureTimeStampValidationData before dispatching by type. A type not
	 * listed returns false.
	 */
	private static boolean applyExternalSignatureWithOptions( String file, String signatureDestinationPath, byte[] signatureValue, String signatureAlgorithm,
			boolean overwrite, Map tags, String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass,
			String tsaPolicy, byte[] tsacert, String tsaCertUser, String tsaCertPass, boolean addTsValidationData, X509Certificate cert, List revinfovector,
			List TimeCRLs, int cnumber, boolean isDigest, boolean isDesktopApp, long maxAttachedFileSign, boolean addTimeStampValidationData )
			throws ESignFormatterException {

		ESignFormatter formatter = null;
		boolean result = false;

		try {
			if ( !addTimeStampValidationData )
				addTimeStampValidationData = forceAddSignatureTimeStampValidationData;

			// A false addTsValidationData is replaced by forceVerifyTimeStamp, the same property
			// that drives timestamp verification.
			if ( !addTsValidationData )
				addTsValidationData = forceVerifyTimeStamp;

			if ( tipo.equals( ES_XADES_FS ) ) {
				formatter = new XadesFormatterStax( file, format, isDigest );
				// The size limit is switched on only when isDesktopApp is true, and then uses
				// maxAttachedFileSign bytes. The overloads pass 52428800 when they have no value
				// of their own.
				formatter.setApplyMaxAttachedFileSign( isDesktopApp );
				formatter.setMaxAttachedFileSign( maxAttachedFileSign );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				// The signature value reaches applySubformats Base64-encoded, not as raw bytes.
				formatter.applySubformats( signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass,
						addTsValidationData, cert, revinfovector, TimeCRLs, signatureDestinationPath, Base64.encodeBytes( signatureValue ), overwrite, tags,
						cnumber, addTimeStampValidationData );
				result = true;
			}
			else if ( tipo.equals( ES_ESIGNA_XML_SIGN_FS ) ) {
				formatter = new ESignaXMLSignatureFormatter( file, format, cert, revinfovector, TimeCRLs );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}
				formatter.setExternalSignature( signatureValue, signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser,
						tsaCertPass );
				result = true;
			}
			else if ( tipo.equals( ES_ESIGNA_XML_SIGN_STAX_FS ) ) {
				formatter = new ESignaXMLSignatureStaxFormatter( file, format );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.applySubformats( signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass,
						addTsValidationData, cert, revinfovector, TimeCRLs, signatureDestinationPath, Base64.encodeBytes( signatureValue ), overwrite, tags,
						cnumber, addTimeStampValidationData );
				result = true;
			}
			else if ( tipo.equals( ES_PKCS7_FS ) ) {
				formatter = new PKCS7Formatter( Conversions.getBytesFromFile( new File( file ) ) );

				formatter.setApplyMaxAttachedFileSign( isDesktopApp );
				formatter.setMaxAttachedFileSign( maxAttachedFileSign );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.setExternalSignature( signatureValue, "", verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass,
						addTsValidationData );
				// For PKCS7_FS and CMS_FS the boolean result comes from getSignedDocBytes(file)
				// rather than being fixed to true.
				result = formatter.getSignedDocBytes( file );
			}
			else if ( tipo.equals( ES_CMS_FS ) ) {
				formatter = new CMSFormatter( Conversions.getBytesFromFile( new File( file ) ) );

				formatter.setApplyMaxAttachedFileSign( isDesktopApp );
				formatter.setMaxAttachedFileSign( maxAttachedFileSign );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.setExternalSignature( signatureValue, signatureAlgorithm, signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy,
						tsacert, tsaCertUser, tsaCertPass, addTsValidationData, cert, revinfovector, TimeCRLs, cnumber );
				result = formatter.getSignedDocBytes( file );
			}
			else if ( tipo.equals( ES_PDF_FS ) || ( tipo.equals( ES_PADES_FS ) ) ) {
				formatter = new PDFFormatter( file );

				formatter.setApplyMaxAttachedFileSign( isDesktopApp );
				formatter.setMaxAttachedFileSign( maxAttachedFileSign );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.setExternalSignature( signatureValue, signatureAlgorithm, signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy,
						tsacert, tsaCertUser, tsaCertPass, addTsValidationData, cert, revinfovector, TimeCRLs, cnumber );

				result = true;
			}
			else if ( tipo.equals( ES_XADES ) ) {
				formatter = new XadesFormatter( file, format, isDigest );

				formatter.setApplyMaxAttachedFileSign( isDesktopApp );
				formatter.setMaxAttachedFileSign( maxAttachedFileSign );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				// No destination path is passed for ES_XADES. The signed document is written back
				// over the input file when a file path was given.
				formatter.applySubformats( signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy, tsacert, tsaCertUser, tsaCertPass,
						addTsValidationData, cert, revinfovector, TimeCRLs, null, Base64.encodeBytes( signatureValue ), overwrite, tags, cnumber,
						addTimeStampValidationData );

				// Se guarda el documento firmado en el fichero indicado
				if ( file != null && !file.isEmpty() )
					FileToolbox.saveToFile( file, formatter.getSignedDocBytes() );
				result = true;
			}

		} catch ( TSPExecutionException te ) {
			// A TSP failure keeps its own code in the wrapping exception.
			throw new ESignFormatterException( te.getMessage(), te.getCode(), te );
		} catch ( ESignFormatterException rrEx ) {
			log.errorWithTrace( "[setExternalSignature] Error aplicando firma externa.", rrEx );
			throw rrEx;
		} catch ( Exception rrEx ) {
			throw new ESignFormatterException( "[setExternalSignature] Error aplicando firma externa.", rrEx );
		}

		return result;
	}

	public static boolean setExternalSignature( String file, String signatureDestinationPath, byte[] signatureValue, boolean overwrite, Map tags,
			String tipo, String signatureSubformat, String format, boolean verifytimestamp, String tsaUser, String tsaPass, String tsaPolicy,
			X509Certificate cert, List revinfovector, List TimeCRLs, int cnumber, boolean isDigest ) throws ESignFormatterException {

		// This older overload applies no size limit and no forced flags. It handles PDF_FS but not
		// PADES_FS, and any unlisted type returns false.
		ESignFormatter formatter = null;
		boolean result = false;

		try {
			if ( tipo.equals( ES_XADES_FS ) ) {
				formatter = new XadesFormatter( file, format, isDigest );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.applySubformats( signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy, cert, revinfovector, TimeCRLs,
						signatureDestinationPath, Base64.encodeBytes( signatureValue ), overwrite, tags, cnumber );

				result = true;
			}
			else if ( tipo.equals( ES_PKCS7_FS ) ) {
				formatter = new PKCS7Formatter( Conversions.getBytesFromFile( new File( file ) ) );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.setExternalSignature( signatureValue, "", verifytimestamp, tsaUser, tsaPass, tsaPolicy );
				result = formatter.getSignedDocBytes( file );
			}
			else if ( tipo.equals( ES_CMS_FS ) ) {
				formatter = new CMSFormatter( Conversions.getBytesFromFile( new File( file ) ) );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.setExternalSignature( signatureValue, ALG_DIGEST_SHA1, signatureSubformat, verifytimestamp, tsaUser, tsaPass, tsaPolicy, null,
						null, null, cert, revinfovector, TimeCRLs, cnumber );
				result = formatter.getSignedDocBytes( file );
			}
			else if ( tipo.equals( ES_PDF_FS ) ) {
				FileInputStream pdfIn = new FileInputStream( file );
				try {
				formatter = new PDFFormatter( pdfIn );

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				formatter.setExternalSignature( signatureValue, "", verifytimestamp, tsaUser, tsaPass, tsaPolicy );

				result = formatter.getSignedDocBytes( file );
				} finally {
					pdfIn.close();
				}
			}

		} catch ( Exception rrEx ) {
			throw new ESignFormatterException( "[setExternalSignature] Error aplicando firma externa.", rrEx );
		}

		return result;
	}

	private byte[] signWithPrivateKey( PrivateKey privateKey ) throws ESignFormatterException, ProviderException, UntractableCapabilityException {

		byte[] signeddata = null;

		// A null key ends signing at once with an exception. No formatter is created in that case.
		if ( privateKey != null ) {

			// Types are matched upper-cased, so "xades" selects the same formatter as "XADES". Any
			// type not listed below, PKCS7 and PKCS7_FS included, falls through to PKCS7Formatter
			// with the detached flag.
			try {
				// Funcionalidad para firmar con el formato que nos indiquen
				if ( this.signatureType.toUpperCase().equals( ES_XADES ) ) {
					formatter = new XadesFormatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_F64 ) ) {
					formatter = new F64Formatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_PDF ) ||
						this.signatureType.toUpperCase().equals( ES_PADES ) ||
						this.signatureType.toUpperCase().equals( ES_PDF_FS ) ||
						this.signatureType.toUpperCase().equals( ES_PADES_FS ) ) {

					// PDF and PAdES receive the CRLs and chain that the crypto engine collected
					// during its last verification. If nothing was verified, they receive whatever
					// that engine then holds.
					formatter = new PDFFormatter( this, true, crypto.getVerifiedCRLs(), crypto.getVerifiedCertificateChain() );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_SMIME ) ) {
					formatter = new SMIMEFormatter( this, crypto.getCertificateChain( alias ), send );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_XADES_FS ) ) {
					try {
						// Enveloped XADES_FS always uses the DOM formatter. The StAX formatter is
						// tried only for non-enveloped input, and falls back to DOM when its
						// constructor reports an UntractableCapabilityException.
						if ( !isEnveloped() ) {
							formatter = new XadesFormatterStax( this );
						}
						else {
							formatter = new XadesFormatter( this );
						}
					} catch ( UntractableCapabilityException uce ) {
						formatter = new XadesFormatter( this );
					} catch ( Exception e ) {
						throw new ESignFormatterException( "Error en signImpPK", e );
					}
				}
				else if ( this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN ) ) {
					formatter = new ESignaXMLSignatureFormatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN_FS ) ) {
					formatter = new ESignaXMLSignatureFormatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN_STAX ) ) {
					formatter = new ESignaXMLSignatureStaxFormatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN_STAX_FS ) ) {
					formatter = new ESignaXMLSignatureStaxFormatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_XMLDSIG ) ) {
					formatter = new XMLDsigFormatter( this );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_CMS ) ) {
					formatter = new CMSFormatter( this,
							dettached,
							crypto.getVerifiedCertificateChainAsArray(),
							crypto.getVerifiedCRLs(),
							this.addRevInfoAsSignedField );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_TS ) ) {
					formatter = new TSFormatter( this, crypto.getVerifiedCertificateChainAsArray(), crypto.getVerifiedCRLs() );
				}
				else if ( this.signatureType.toUpperCase().equals( ES_TERMINUS ) ) {
					formatter = new TerminusFormatter( this );
				}
				else
					formatter = new PKCS7Formatter( this, dettached );

				try {
					// If a StAX XAdES formatter cannot build the data to be signed, it is replaced
					// by a DOM XadesFormatter and the build is tried once more. A second failure
					// is rethrown.
					formatter.buildDataToBeSigned();
				} catch ( UntractableCapabilityException uce ) {
					// fallback a Xades DOM
					if ( formatter instanceof XadesFormatterStax ) {
						formatter = new XadesFormatter( this );
						try {
							formatter.buildDataToBeSigned();
						} catch ( UntractableCapabilityException uc2 ) {
							log.error( "Error en signImpPK" );
							throw uc2;
						}
					}
				}

				// Establecemos el provider para la operacion de firma
				formatter.setProvider( this.provider );

				// Se efectua la firma
				formatter.sign( privateKey );

				// Al cerrar el proceso de firma se resetea
				if ( this.isReusable() ) {
					// On success with reusable on, the data objects are dropped, so the next
					// signature needs its objects added again. A failed signature keeps them.
					this.clearFiles();
				}

				if ( log.isDebugEnabled() ) {
					Chrono.stopChrono( "sign" );
				}

				// Resumen SHA-1 en base64 del valor de la firma
				byte[] signatureValue = formatter.getSignatureValue();
				try {
					// The hash kept in signatureHash is SHA-1 over the signature value. The
					// 20-byte digest gives a 28-character Base64 string ending in one '='. A
					// failure here is only logged, and the previous signatureHash stays.
					byte[] signatureDigest = CryptoUtils.digest( signatureValue, ALG_DIGEST_SHA1 );
					Base64Improved encoder = new Base64Improved();
					this.signatureHash = new String( encoder.encodeToBase64( signatureDigest ) );
				} catch ( Exception e ) {
					log.errorWithTrace( "[setSignatureValueHash] Error generando hash de la firma", e );
				}

				String n = null;
				if ( ( n = this.checkerName() ) != null && n.equals( "" ) ) {
					signeddata = n.getBytes();
				}
				else if ( !this.signatureType.toUpperCase().equals( ES_XADES_FS ) && !this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN_FS )
						&& !this.signatureType.toUpperCase().equals( ES_ESIGNA_XML_SIGN_STAX_FS ) && !this.signatureType.toUpperCase().equals( ES_PDF_FS )
						&& !this.signatureType.toUpperCase().equals( ES_PADES_FS ) ) {
					// Non-file types return the formatter's in-memory signed document.
					signeddata = formatter.getSignedDocBytes();
				}
				else {
					// File types that are not desktop apps read the signed file back, return its
					// bytes and delete it. Desktop apps get null here, and the file stays at
					// signatureDestinationPath.
					boolean result = this.isDesktopApplication();
					if ( !result ) {
						// Si no es una app de escritorio se devuelve el contenido del fichero firmado y se borra
						File fileToReturn = new File( this.getSignatureDestinationPath() );
						signeddata = Conversions.getBytesFromFile( fileToReturn );
						new File( this.getSignatureDestinationPath() ).delete();
					}
				}

			} catch ( ProviderException pe ) {
				// Every failure frees the formatter before leaving. ProviderException and
				// UntractableCapabilityException are rethrown unchanged; other exceptions are
				// wrapped.
				if ( formatter != null )
					formatter.free();
				throw pe;
			} catch ( UntractableCapabilityException ute ) {
				if ( formatter != null )
					formatter.free();
				throw ute;
			} catch ( ESignFormatterException rrEx ) {
				log.errorWithTrace( "[signImpPK] Error al realizar el proceso de firma.", rrEx );
				if ( formatter != null )
					formatter.free();
				throw rrEx;
			} catch ( Exception rrEx ) {
				log.errorWithTrace( "[signImpPK] Error al realizar el proceso de firma.", rrEx );
				if ( formatter != null )
					formatter.free();
				throw new ESignFormatterException( "[signImpPK] Error al realizar el proceso de firma.", rrEx );
			}
		}
		else
			throw new ESignFormatterException( "No se ha podido recuperar la clave privada para proceder a la firma." );

		return signeddata;
	}

	private boolean isDesktopApplication() {
		boolean result = false;
		try {
			// With checkDesktopApp off, the answer is always true. Otherwise, since && binds
			// tighter than ||, the result is true when the "isdesktopapp" property is "true" after
			// trimming, or when setIsDesktopApp(true) was called. setIsDesktopApp(false) cannot
			// override a true property. An error reading the property is logged and gives false.
			if ( this.checkDesktopApp ) {
				String propertydesktopApp;

				if ( ( propertydesktopApp = PropertiesManager.getProperty( DEFAULT_CRYPTO_PROPERTIES, "isdesktopapp" ) ) != null &&
						propertydesktopApp.trim().equals( "true" ) || this.getIsDesktopApp() != null && this.getIsDesktopApp() ) {
					log.debug( "Propiedad 'isdesktopapp' seteada a true" );
					result = true;
				}
			}
			else
				result = true;
		} catch ( Exception e ) {
			log.error( "Error en checkDesktopApp", e );
		}
		return result;
	}

	/*
	 * METODOS Y ATRIBUTOS DE TIMESTAMPING
	 */
	/**
	 * [ESign] Establece la autoridad de sellado de tiempo y marca el sellado como requerido.
	 */
	public void setTimeStamping( String timeStampingAuthority ) {

		// The argument is stored as the TSA name, and timestamping becomes required; a null name
		// clears it, as the Terminus signer does before the PKI service stamps its token.
		this.timeStampingAuthority = timeStampingAuthority;
		this.timestampingRequired = timeStampingAuthority != null;
	}

	/**
	 * [ESign] Permite obtener la tsa configurada
	 * 
	 * @return
	 */
	public String getTSAAuthority() {

		return this.timeStampingAuthority;
	}

	// ATRIBUTOS Y METODOS DE SIGNATUREPOLICY IDENTIFIER
	public void setSignaturePolicyAttributes( String sigPolicyIdentifier, String sigPolicyHash, String sigPolicyHashAlgorithm, String[] role,
			String sigPolicyDescription, List spurisValues, boolean implied ) throws ESignFormatterException {

		this.applySignaturePolicy( implied, sigPolicyIdentifier, sigPolicyDescription, null, sigPolicyHash, sigPolicyHashAlgorithm, spurisValues, null );

		// Establecemos el signerRoles si este no existe antes
		if ( this.signerRoles == null && role != null ) {
			// Claimed roles are applied only when no signer roles exist yet, so earlier roles win.
			// setSignaturePolicy instead always replaces the claimed roles.
			this.signerRoles = new SignerRoleDefinition();
			this.signerRoles.setClaimedRoles( Arrays.asList( role ) );
		}
	}

	public void setSignaturePolicyAttributes( String sigPolicyIdentifier, String sigPolicyHash, String sigPolicyHashAlgorithm, boolean implied )
			throws ESignFormatterException {
		this.applySignaturePolicy( implied, sigPolicyIdentifier, null, null, sigPolicyHash, sigPolicyHashAlgorithm, null, null );
	}

	public void setSignaturePolicyAttributes( String sigPolicyIdentifier, String sigPolicyHash, String sigPolicyHashAlgorithm, String sigPolicyDescription,
			boolean implied ) throws ESignFormatterException {
		this.applySignaturePolicy( implied, sigPolicyIdentifier, sigPolicyDescription, null, sigPolicyHash, sigPolicyHashAlgorithm, null, null );
	}

	public void setSignaturePolicyAttributes( boolean implied, String sigPolicyIdentifier, String sigPolicyDescription,
			List<String> documentationReferences, String sigPolicyHash, String sigPolicyHashAlgorithm, List<String> spurisValues,
			List<Document> documentList ) throws ESignFormatterException {
		this.applySignaturePolicy( implied, sigPolicyIdentifier, sigPolicyDescription, documentationReferences, sigPolicyHash, sigPolicyHashAlgorithm,
				spurisValues, documentList );

	}

	private void applySignaturePolicy( boolean implied, String sigPolicyIdentifier, String sigPolicyDescription, List<String> documentationReferences,
			String sigPolicyHash, String sigPolicyHashAlgorithm, List<String> spurisValues, List<Document> spDocuments ) throws ESignFormatterException {

		// An explicit policy needs a non-empty identifier, hash algorithm and hash, with implied
		// false. Anything else goes to the else branch.
		if ( sigPolicyIdentifier != null && !sigPolicyIdentifier.equals( "" ) && sigPolicyHashAlgorithm != null && !sigPolicyHashAlgorithm.equals( "" ) &&
				sigPolicyHash != null && !sigPolicyHash.equals( "" ) && !implied ) {

			this.signaturePolicyIdentifier = new SignaturePolicyIdentifierDefinition();
			this.signaturePolicyIdentifier.setSignaturePolicyImplied( implied );

			SignaturePolicyIdDefinition signaturePolicyId = new SignaturePolicyIdDefinition();
			// identifier
			SigPolicyIdDefinition sigPolicyIdentifierDefinition = new SigPolicyIdDefinition();

			sigPolicyIdentifierDefinition.setIdentifier( sigPolicyIdentifier );
			sigPolicyIdentifierDefinition.setDescription( sigPolicyDescription );
			sigPolicyIdentifierDefinition.addDocumentationReferenceList( documentationReferences );

			signaturePolicyId.setSigPolicyId( sigPolicyIdentifierDefinition );

			// hash
			DigestDefinition signaturePolicyHash = new DigestDefinition();
			signaturePolicyHash.setAlgorithm( sigPolicyHashAlgorithm );
			signaturePolicyHash.setDigestValue( sigPolicyHash );

			signaturePolicyId.setSigPolicyHash( signaturePolicyHash );

			// qualifiers
			if ( ( spurisValues != null && spurisValues.size() > 0 ) || ( spDocuments != null && spDocuments.size() > 0 ) ) {
				SigPolicyQualifiersDefinition sigPolicyQualifiersDefinition = new SigPolicyQualifiersDefinition();
				sigPolicyQualifiersDefinition.setSigPolicyQualifiers( spurisValues );
				sigPolicyQualifiersDefinition.setSigPolicyQualifiersDomTreeList( spDocuments );

				signaturePolicyId.setSigPolicyQualifiers( sigPolicyQualifiersDefinition );
			}

			this.signaturePolicyIdentifier.setSignaturePolicyId( signaturePolicyId );

			// Any policy, explicit or implied, raises the base subformat to ES-EPES.
			this.signatureSubformatBase = SUB_ES_EPES;
		}
		else {
			// Politica implicita
			if ( implied ) {
				// An implied policy ignores identifier, hash and qualifiers. Without implied and
				// with incomplete data, the method throws and the previous policy stays in place.
				this.signaturePolicyIdentifier = new SignaturePolicyIdentifierDefinition();
				this.signaturePolicyIdentifier.setSignaturePolicyImplied( implied );

				this.signatureSubformatBase = SUB_ES_EPES;
			}
			else
				throw new ESignFormatterException( "Error, para aplicar una politica se necesita como minimo un "
						+ "identificador de politica y un resumen o ser una politica explicita." );
		}
	}

	public void setSignaturePolicyFromURI( URI spURI, String sigPolicyIdentifier, String sigPolicyDescription, String sigPolicyHashAlgorithm,
			boolean resolve ) throws ESignFormatterException {
		this.applySignaturePolicyFromUri( spURI, false, sigPolicyIdentifier, sigPolicyDescription, null, sigPolicyHashAlgorithm, null, null, resolve );
	}

	public void setSignaturePolicyFromURI( URI spURI, boolean implied, String sigPolicyIdentifier, String sigPolicyDescription, String[] documentationReferences,
			String sigPolicyHashAlgorithm, List<String> spurisValues, List<Document> spDocuments, boolean resolve ) throws ESignFormatterException {
		this.applySignaturePolicyFromUri( spURI, implied, sigPolicyIdentifier, sigPolicyDescription, documentationReferences, sigPolicyHashAlgorithm,
				spurisValues, spDocuments, resolve );
	}

	private void applySignaturePolicyFromUri( URI spURI, boolean implied, String sigPolicyIdentifier, String sigPolicyDescription, String[] documentationReferences,
			String sigPolicyHashAlgorithm, List<String> spurisValues, List<Document> spDocuments, boolean resolve ) throws ESignFormatterException {

		boolean canResolve = false;
		byte[] spData = null;

		// Both an identifier and a URI are required; otherwise the method throws and nothing
		// changes.
		if ( sigPolicyIdentifier != null && !sigPolicyIdentifier.equals( "" ) && spURI != null ) {
			if ( resolve ) {
				// canResolve stays false when resolve is off or the URI cannot be reached, and
				// spData stays null.
				if ( canResolve = UriToolbox.checkResolve( spURI ) ) {
					spData = UriToolbox.resolveUri( spURI );
				}
			}

			this.signaturePolicyIdentifier = new SignaturePolicyIdentifierDefinition();
			this.signaturePolicyIdentifier.setSignaturePolicyImplied( implied );

			SignaturePolicyIdDefinition signaturePolicyId = new SignaturePolicyIdDefinition();
			// identifier
			SigPolicyIdDefinition sigPolicyIdentifierDefinition = new SigPolicyIdDefinition();
			sigPolicyIdentifierDefinition.setIdentifier( sigPolicyIdentifier );
			sigPolicyIdentifierDefinition.setDescription( sigPolicyDescription );

			if ( documentationReferences != null && documentationReferences.length > 0 ) {
				sigPolicyIdentifierDefinition.addDocumentationReferenceList( Arrays.asList( documentationReferences ) );
			}

			signaturePolicyId.setSigPolicyId( sigPolicyIdentifierDefinition );

			// hash
			DigestDefinition signaturePolicyHash = new DigestDefinition();
			signaturePolicyHash.setAlgorithm( sigPolicyHashAlgorithm );

			// When the policy document was fetched, its digest is computed here and
			// Base64-encoded, and the definition is marked as not needing resolution. Otherwise no
			// digest value is set and setResolve(true) is recorded.
			if ( canResolve ) {
				signaturePolicyHash.setDigestValue( Base64.encodeBytes( CryptoUtils.digest( spData, sigPolicyHashAlgorithm ) ) );
				this.signaturePolicyIdentifier.setResolve( false );
			}
			else {
				this.signaturePolicyIdentifier.setResolve( true );
			}

			// Establecemos la uri de la politica
			this.signaturePolicyIdentifier.setSignaturePolicyURI( spURI );

			signaturePolicyId.setSigPolicyHash( signaturePolicyHash );

			// qualifiers
			if ( ( spurisValues != null && spurisValues.size() > 0 ) || ( spDocuments != null && spDocuments.size() > 0 ) ) {
				SigPolicyQualifiersDefinition sigPolicyQualifiersDefinition = new SigPolicyQualifiersDefinition();
				sigPolicyQualifiersDefinition.setSigPolicyQualifiers( spurisValues );
				sigPolicyQualifiersDefinition.setSigPolicyQualifiersDomTreeList( spDocuments );

				signaturePolicyId.setSigPolicyQualifiers( sigPolicyQualifiersDefinition );
			}

			this.signaturePolicyIdentifier.setSignaturePolicyId( signaturePolicyId );

			this.signatureSubformatBase = SUB_ES_EPES;
		}
		else
			throw new ESignFormatterException( "Error, para aplicar una politica se necesita como minimo un "
					+ "identificador de politica y una URI." );
	}

	public SignaturePolicyIdentifierDefinition getSignaturePolicyIdentifier() {
		return signaturePolicyIdentifier;
	}

	public String getSignaturePolicy() {
		return this.signaturePolicy;
	}

	public void setSignaturePolicy( String sigPol ) throws Exception {

		this.signaturePolicy = sigPol;

		try {
			// The named policy supplies identifier, description, digest and algorithm. A missing
			// policy throws, and the exception is logged and rethrown unchanged.
			SignaturePolicy sp = SignaturePolicy.getInstance( sigPol );

			if ( sp == null )
				throw new Exception( "Error, fichero de politica no encontrado : " + sigPol );

			this.applySignaturePolicy( false,
					sp.getSignaturePolicyId(),
					sp.getSignaturePolicyDescription(),
					null,
					sp.getSignaturePolicyDigestvalue(),
					sp.getSignaturePolicyDigestAlgorithm(),
					null,
					null );

			// The claimed roles are replaced by the single role taken from the policy, discarding
			// any roles set before.
			this.setSignatureRoleClaimedRoles( new String[]{ sp.getRole() } );
		} catch ( Exception e ) {
			log.errorWithTrace( "Error al establecer politica : " + sigPol, e );
			throw e;
		}
		this.signatureSubformatBase = SUB_ES_EPES;
	}

	public String[] getSignatureRoleClaimedRoles() {

		String[] claimedRoles = null;

		try {
			// Null, not an empty array, when no claimed roles are set.
			if ( this.signerRoles != null && this.signerRoles.getClaimedRoles() != null && this.signerRoles.getClaimedRoles().size() > 0 ) {

				claimedRoles = new String[this.signerRoles.getClaimedRoles().size()];
				claimedRoles = this.signerRoles.getClaimedRoles().toArray( claimedRoles );
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "[getSignatureRoleClaimedRoles] Error en getSignatureRoleCertifiedRoles.", e );
		}

		return claimedRoles;
	}

	public List<byte[]> getSignatureRoleCertifiedRoles() {
		List<byte[]> certifiedRoles = null;
		try {
			if ( this.signerRoles != null ) {
				certifiedRoles = this.signerRoles.getCertifiedRolesAsByteArrayList();
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "[getSignatureRoleCertifiedRoles] Error en getSignatureRoleCertifiedRoles.", e );
		}
		return certifiedRoles;
	}

	public void setSignatureRoleClaimedRoles( String rol[] ) {

		// A null array makes Arrays.asList throw. The exception is logged, and the roles stay as
		// they were.
		try {
			if ( this.signerRoles == null )
				this.signerRoles = new SignerRoleDefinition();

			this.signerRoles.setClaimedRoles( Arrays.asList( rol ) );
		} catch ( Exception e ) {
			log.errorWithTrace( "[setSignatureRoleClaimedRoles] Error al establecer signatureClaimedRoles.", e );
		}
	}

	public void setSignatureRoleClaimedRoles( List<Document> xmlDocs ) {

		try {
			if ( this.signerRoles == null )
				this.signerRoles = new SignerRoleDefinition();

			this.signerRoles.setClaimedRolesDomTreeList( xmlDocs );
		} catch ( Exception e ) {
			log.errorWithTrace( "[setSignatureRoleClaimedRoles] Error al establecer signatureClaimedRoles.", e );
		}
	}

	public void setSignatureRoleCertifiedRoles( List<byte[]> cRoles, List<String> cRolesFormatList ) {

		if ( this.signerRoles == null )
			this.signerRoles = new SignerRoleDefinition();

		// Certified roles are added to the existing role definition, which is created if missing.
		this.signerRoles.setCertifiedRolesFromByteArrayList( cRoles, cRolesFormatList );
	}

	public SignerRoleDefinition getSignerRoles() {
		return signerRoles;
	}

	public boolean isTimeStampingRequired() {
		return timestampingRequired;
	}

	/**
	 * The image is also added as a data object named "digitalizedImage". It is therefore signed
	 * along with the content until setPdfImageFromSignDataObjects moves it out.
	 */
	public void setSignatureImage( String certificate, String certificateType, String type ) throws Exception {

		this.signatureImage = certificate;
		this.pdfSignatureImg = true;

		this.addSignDataObject( certificate, certificateType, type, "digitalizedImage" );
	}

	public void setSignatureImage( String certificate, String certificateType ) throws Exception {

		this.signatureImage = certificate;
		this.pdfSignatureImg = true;

		String mimetype = MimeTools.getMimeTypeFromB64( certificate );

		this.addSignDataObject( certificate, mimetype, certificateType, "digitalizedImage" );
	}

	public void setSignatureImage( String certificate ) throws Exception {

		this.signatureImage = certificate;
		this.pdfSignatureImg = true;

		String mimetype = MimeTools.getMimeTypeFromB64( certificate );

		this.addSignDataObject( certificate, mimetype, null, "digitalizedImage" );
	}

	public String getSignatureImage() {
		return this.signatureImage;
	}

	public void setSignatureImageB64( String imageB64 ) {
		this.signatureImage = imageB64;
	}

	public void setRectangle( int bottomX, int bottomY, int upperX, int upperY ) {
		this.bottomX = bottomX;
		this.bottomY = bottomY;
		this.upperX = upperX;
		this.upperY = upperY;
	}

	public void setRectanglef( float bottomX, float bottomY, float upperX, float upperY ) {
		this.bottomX = bottomX;
		this.bottomY = bottomY;
		this.upperX = upperX;
		this.upperY = upperY;
	}

	public int getBottomX() {
		// The int getters truncate: 10.7 becomes 10.
		return (int) bottomX;
	}

	public int getBottomY() {
		return (int) bottomY;
	}

	public int getUpperX() {
		return (int) upperX;
	}

	public int getUpperY() {
		return (int) upperY;
	}

	public float getBottomXf() {
		return bottomX;
	}

	public float getBottomYf() {
		return bottomY;
	}

	public float getUpperXf() {
		return upperX;
	}

	public float getUpperYf() {
		return upperY;
	}

	public void setPDFPageNumber( int page ) {
		this.pageNumber = page;
	}

	public int getPDFPageNumber() {
		return this.pageNumber;
	}

	/**
	 * Writes the same field as setPDFPageNumber.
	 */
	public void setPageNumber( int page ) {
		this.pageNumber = page;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public Collection getVerifiedCertificateChain() {

		Collection list = null;

		if ( this.crypto != null ) {

			// The signing certificate is left out of the returned collection.
			if ( ( list = crypto.getVerifiedCertificateChain() ) != null && list.contains( this.signingCertificate ) )
				list.remove( this.signingCertificate );
		}

		return list;
	}

	public Collection getVerifiedCRLs() {

		Collection list = null;

		if ( this.crypto != null ) {
			list = crypto.getVerifiedCRLs();
		}

		return list;
	}

	public byte[] getSignatureValue() throws ESignFormatterException {
		// Valid only after a signing call has created the formatter; before that it throws
		// NullPointerException.
		return formatter.getSignatureValue();
	}

	public static boolean checkTSLTrustMechanism() {

		boolean result = false;
		try {

			String trustMechanism = null;

			// The property file name is the constant without its extension:
			// "trust-config.properties" gives "trust-config". The default "ylib" gives false.
			if ( ( trustMechanism = PropertiesManager.getPropertyOrDefault( TRUST_CONFIG_PROPERTY_FILE.split( "\\." )[0], "trustmechanism",
					"ylib" ) ) != null && trustMechanism.equals( "tsl" ) )
				result = true;

		} catch ( Exception e ) {
			log.errorWithTrace( "Error en la comprobacion del mecanismo TSL", e );
		}

		return result;
	}

	// Metodo para comprobar si se desea utilizar el truststore por defecto del sistema
	public static boolean checkTrustFromDefaultTrustStore() {
		boolean result = false;

		try {

			result = PropertiesManager.getPropertyOrDefault( TRUST_CONFIG_PROPERTY_FILE.split( "\\." )[0],
					"checktrustfromdefaulttruststore", false );

		} catch ( Exception e ) {
			log.errorWithTrace( "Error en la comprobacion del mecanismo TSL", e );
		}

		return result;
	}

	/*******************************************************************************************************************
	 ********************************** CAMPOS commitmentTypeIndications ***********************************************
	 ******************************************************************************************************************/

	public String getCommitmentText( int index, int signDataObjectIndex ) {

		String text = null;

		try {
			if ( commitmentTypeIndications != null && commitmentTypeIndications.size() > 0 ) {
				// An index outside the list, or a qualifier index the commitment lacks, is logged
				// and gives null.
				text = commitmentTypeIndications.get( index ).getCommitmentTypeQualifier( signDataObjectIndex );
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

		return text;
	}

	/**
	 * Obtiene el primer texto del primer commitment.
	 * 
	 * @return String
	 */
	public String getCommitmentText() {

		String text = null;

		try {
			if ( commitmentTypeIndications != null && commitmentTypeIndications.size() > 0 ) {
				text = commitmentTypeIndications.get( 0 ).getCommitmentTypeQualifier( 0 );
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

		return text;
	}

	/**
	 * 
	 * @param text
	 */
	public void setCommitmentText( String text ) {

		try {
			// Null text is ignored. "\r\n" is replaced before a lone "\r", so "a\r\nb\rc" becomes
			// "a\nb\nc" rather than getting two line breaks for the first pair.
			if ( text == null )
				return;

			// Normalizar los saltos de linea \r\n y \r a \n
			text = text.replaceAll( "\r\n", "\n" ).replaceAll( "\r", "\n" );

			// With an existing list, the qualifier is added to element 0, and that element is then
			// moved to the end of the list. With several commitments, this changes which one index
			// 0 returns afterwards.
			if ( commitmentTypeIndications != null ) {
				// Element 0 must be a XAdES CommitmentTypeIndicationDefinition. A CAdES entry
				// fails the cast, and the failure is only logged.
				CommitmentTypeIndicationDefinition cdf = (CommitmentTypeIndicationDefinition) commitmentTypeIndications.get( 0 );
				cdf.addCommitmentTypeQualifier( text );
				this.commitmentTypeIndications.remove( 0 );

				this.commitmentTypeIndications.add( cdf );
			}
			else {
				this.commitmentTypeIndications = new ArrayList<CommitmentTypeIndicationDefinitionInt>();
				// A new list always starts with a XAdES 1.2.2 commitment, whatever xadesVersion is
				// set. It has an empty identifier and applies to all signed data objects.
				CommitmentTypeIndicationDefinition cdf = new CommitmentTypeIndicationDefinition( ESign.XADES_VERSION_122 );
				cdf.setCommitmentTypeId( new ObjectIdentifierDefinition() );
				cdf.setAllSignedDataObjects( true );

				cdf.addCommitmentTypeQualifier( text );

				this.commitmentTypeIndications.add( cdf );
			}

		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}
	}

	/**
	 * 
	 * @param index
	 * @return int
	 */
	public int getCommitmentType( int index ) {

		int result = 0;

		try {
			if ( commitmentTypeIndications != null && commitmentTypeIndications.size() > 0 ) {
				String version = commitmentTypeIndications.get( index ).getVersion();

				if ( version.equals( ESign.XADES_VERSION_122 ) )
					result = XadesToolboxStax_V122
							.getCommitmentTypeId( ( (CommitmentTypeIndicationDefinition) commitmentTypeIndications.get( index ) ).getCommitmentTypeId()
									.getIdentifier() );
				else if ( !version.equals( ESign.CADES_VERSION_174 ) )
					result = XadesToolboxStax_V122
							.getCommitmentTypeId( ( (CommitmentTypeIndicationDefinition) commitmentTypeIndications.get( index ) ).getCommitmentTypeId()
									.getIdentifier() );
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

		return result;
	}

	/**
	 * Obtencion del tipo del primer commitment
	 * 
	 * @return int
	 */
	public int getCommitmentType() {
		int result = 0;
		try {
			if ( commitmentTypeIndications != null && commitmentTypeIndications.size() > 0 ) {
				String version = commitmentTypeIndications.get( 0 ).getVersion();
				if ( version.equals( ESign.XADES_VERSION_122 ) )
					result = XadesToolboxStax_V122
							.getCommitmentTypeId( ( (CommitmentTypeIndicationDefinition) commitmentTypeIndications.get( 0 ) ).getCommitmentTypeId()
									.getIdentifier() );
				else
					result = XadesToolboxStax_V122
							.getCommitmentTypeId( ( (CommitmentTypeIndicationDefinition) commitmentTypeIndications.get( 0 ) ).getCommitmentTypeId()
									.getIdentifier() );
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

		return result;
	}

	/**
	 * [ESign] Permite establecer el tipo de CommitmentType a aplicar en el entorno de firma.
	 * 
	 * @param ctype
	 **/
	public void setCommitmentType( int ctype ) {

		try {

			// Only 1 to 6 are accepted, matching COMMITMENT_TYPE_ORIGIN through
			// COMMITMENT_TYPE_CREATION. Other values are ignored with a debug message only.
			if ( ctype <= 0 || ctype >= 7 ) {
				if ( log.isDebugEnabled() )
					log.debug( "[setCommitmentType] Error, CommitmentType es  : " + ctype );

				return;
			}

			if ( commitmentTypeIndications == null ) {
				commitmentTypeIndications = new ArrayList<CommitmentTypeIndicationDefinitionInt>();
				CommitmentTypeIndicationDefinition cdf = new CommitmentTypeIndicationDefinition( ESign.XADES_VERSION_122 );
				cdf.setCommitmentTypeId( new ObjectIdentifierDefinition() );

				String identifier = XadesToolboxStax_V122.getCommitmentTypeId( ctype );
				cdf.getCommitmentTypeId().setIdentifier( identifier );

				cdf.setAllSignedDataObjects( true );

				commitmentTypeIndications.add( cdf );
			}
			else {
				CommitmentTypeIndicationDefinitionInt cdf = commitmentTypeIndications.get( 0 );
				String identifier = XadesToolboxStax_V122.getCommitmentTypeId( ctype );
				( (CommitmentTypeIndicationDefinition) cdf ).getCommitmentTypeId().setIdentifier( identifier );

				// The updated commitment is moved to the end of the list, as in setCommitmentText.
				commitmentTypeIndications.remove( 0 );
				commitmentTypeIndications.add( cdf );
			}

		} catch ( Exception e ) {
			log.errorWithTrace( "[setCommitmentType] Error en CommitmentType.", e );
		}
	}

	/**
	 * [ESign] Permite establecer la configuracion del CommitmentType a aplicar
	 **/
	public void addCommitmentInfo( String[] description, int ctype, boolean appliedConfig, String[] aplicable, List<SignDataObject> listaData, String version ) {

		CommitmentTypeIndicationDefinitionInt cdf = null;
		try {

			if ( commitmentTypeIndications == null )
				commitmentTypeIndications = new ArrayList<CommitmentTypeIndicationDefinitionInt>();

			// A null version throws NullPointerException, which is logged, and nothing is added.
			if ( version.equals( XADES_VERSION_122 ) ) {

				cdf = new CommitmentTypeIndicationDefinition( version );
				( (CommitmentTypeIndicationDefinition) cdf ).setCommitmentTypeId( new ObjectIdentifierDefinition() );

				String identifier = XadesToolboxStax_V122.getCommitmentTypeId( ctype );
				( (CommitmentTypeIndicationDefinition) cdf ).getCommitmentTypeId().setIdentifier( identifier );

				( (CommitmentTypeIndicationDefinition) cdf ).setAllSignedDataObjects( appliedConfig );

				if ( listaData != null )
					( (CommitmentTypeIndicationDefinition) cdf ).addAllSignDataObjectReferences( listaData );

				// Se anaden las referencias a los objetos indicados
				if ( aplicable != null ) {
					for ( int i = 0; i < aplicable.length; i++ )
						( (CommitmentTypeIndicationDefinition) cdf ).addObjectReference( aplicable[i] );
				}

				// Se añaden los datos de descripcion para cada element del commitment
				if ( description != null ) {
					for ( int i = 0; i < description.length; i++ ) {
						// Descriptions are normalised in place, so the caller's array is changed
						// too. The CAdES branch below adds descriptions without this
						// normalisation.
						if ( description[i] != null )
							description[i] = description[i].replaceAll( "\r\n", "\n" ).replaceAll( "\r", "\n" );
						cdf.addCommitmentTypeQualifier( description[i] );
					}
				}
			}
			else if ( version.equals( XADES_VERSION_132 ) ) {

				cdf = new CommitmentTypeIndicationDefinition( version );
				( (CommitmentTypeIndicationDefinition) cdf ).setCommitmentTypeId( new ObjectIdentifierDefinition() );

				String identifier = XadesToolboxStax_V132.getCommitmentTypeId( ctype );
				( (CommitmentTypeIndicationDefinition) cdf ).getCommitmentTypeId().setIdentifier( identifier );

				( (CommitmentTypeIndicationDefinition) cdf ).setAllSignedDataObjects( appliedConfig );

				if ( listaData != null )
					( (CommitmentTypeIndicationDefinition) cdf ).addAllSignDataObjectReferences( listaData );

				// Se anaden las referencias a los objetos indicados
				if ( aplicable != null ) {
					for ( int i = 0; i < aplicable.length; i++ )
						( (CommitmentTypeIndicationDefinition) cdf ).addObjectReference( aplicable[i] );
				}

				// Se añaden los datos de descripcion para cada element del commitment
				if ( description != null ) {
					for ( int i = 0; i < description.length; i++ ) {
						if ( description[i] != null )
							description[i] = description[i].replaceAll( "\r\n", "\n" ).replaceAll( "\r", "\n" );
						cdf.addCommitmentTypeQualifier( description[i] );
					}
				}
			}
			else if ( version.equals( CADES_VERSION_174 ) ) {
				cdf = new CCommitmentTypeIndicationDefinition( version );
				( (CCommitmentTypeIndicationDefinition) cdf ).setCommitmentTypeId( CCommitmentTypeIndicationDefinition.getCommitmentTypeIdentifier( ctype ) );

				// Se añaden los datos de descripcion para cada element del commitment
				if ( description != null ) {
					for ( int i = 0; i < description.length; i++ )
						cdf.addCommitmentTypeQualifier( description[i] );
				}
			}
			else
				XadesToolboxStax_V122.getCommitmentTypeId( ctype );

			commitmentTypeIndications.add( cdf );

		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

	}

	/**
	 * [ESign] Permite establecer la configuracion del CommitmentType a aplicar
	 **/
	public void addCommitmentInfo( String[] description, int ctype, String version ) {

		try {
			this.addCommitmentInfo( description, ctype, true, null, null, version );
		} catch ( Exception e ) {
			log.errorWithTrace( "[addCommitmentInfo] Error anadiendo commitmentInfo.", e );
		}
	}

	/**
	 * [ESign] Obtiene los commitments configurados
	 * 
	 * @return
	 */
	public CommitmentTypeIndicationDefinitionInt[] getCommitmentInfo() {

		CommitmentTypeIndicationDefinitionInt[] list = null;

		try {
			// An empty or missing list gives null, not an empty array.
			if ( commitmentTypeIndications != null && commitmentTypeIndications.size() > 0 ) {
				list = new CommitmentTypeIndicationDefinitionInt[commitmentTypeIndications.size()];
				list = commitmentTypeIndications.toArray( list );
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}

		return list;
	}

	public String getXadesVersion() {

		return xadesVersion;
	}

	public void setXadesVersion( String xadesVersion ) {

		this.xadesVersion = xadesVersion;
	}

	public void setSignatureDestinationPath( String path ) {
		this.signatureDestinationPath = path;
	}

	public String getSignatureDestinationPath() {
		return this.signatureDestinationPath;
	}

	public void setTimestampPassword( String timestampPassword ) {

		this.timestampPassword = timestampPassword;
	}

	public void setTimestampUser( String timestampUser ) {

		this.timestampUser = timestampUser;
	}

	public String getTimestampUser() {

		return timestampUser;
	}

	public String getTimestampPassword() {

		return timestampPassword;
	}

	public byte[] getTimestampCertIn() {

		return timestampCertIn;
	}

	public String getTimestampJksPassword() {

		return this.timestampJksPassword;
	}

	public String getTimestampJksPath() {

		return this.timestampJksPath;
	}

	/**
	 * [ESign] Permite establecer el certificado de autentificacion para la conexion con la TSA.
	 * 
	 * @param timestampSSLCertIn
	 *            Flujo con el certificado de autentificacion para la conexion con TSA.
	 * @throws ESignFormatterException
	 */

	public void setTimestampCertIn( InputStream timestampSSLCertIn ) throws ESignFormatterException {

		try {
			this.timestampCertIn = Conversions.getBytesFromInputStream( timestampSSLCertIn );
		} catch ( Exception e ) {
			throw new ESignFormatterException( "[setTimestampCertIn] Error estableciendo el certificado para sellado de tiempo.", e );
		}
	}

	public void setTimestampCertIn( byte[] timestampSSLCertIn ) {

		this.timestampCertIn = timestampSSLCertIn;
	}

	public void setTimestampJksPassword( String pass ) {

		this.timestampJksPassword = pass;
	}

	public void setTimestampJksPath( String jkspath ) {

		this.timestampJksPath = jkspath;
	}

	public void setTimestampAutomatic() throws ESignFormatterException {

		String propertiesfile = DEFAULT_CRYPTO_PROPERTIES;

		byte[] filetmp = null;
		String tspPath = null, webAppBasePath = null, tspAuthType = null, tspUser = null, tspPassword = null, tsppasscert = null;
		try {
			// Leer la url de tsa
			if ( ( timeStampingAuthority = PropertiesManager.getProperty( DEFAULT_SERVER_PROPERTIES, "timestampauthority" ) ) == null )
				timeStampingAuthority = PropertiesManager.getProperty( propertiesfile, "timestampauthority" );

			// timestampauthority is read from server.properties first and from crypto.properties
			// only when missing there. Without any value, timestamping is switched off and the
			// method returns without error.
			if ( this.timeStampingAuthority != null && !this.timeStampingAuthority.equals( "" ) ) {
				this.timestampingRequired = true;
			}
			else {
				timeStampingAuthority = "";
				this.timestampingRequired = false;
				log.info( "[setTimeStampAuthentication] Error recogiendo configuracion de sellado de tiempo. No se ha especificado tsa a aplicar." );
				return;
			}

			// Authentication types are compared as strings: "1" user and password, "2" TLS, "3"
			// PKCS#7. Each branch replaces all five credential fields together.
			tspAuthType = TSPAuthorities.getTSPAuthenticationType( this.timeStampingAuthority );

			// Autentificacion mediante TLS
			if ( tspAuthType.equals( "2" ) ) {
				if ( ( webAppBasePath = PropertiesManager.getProperty( DEFAULT_SERVER_PROPERTIES, "webAppBasePath" ) ) != null && !webAppBasePath.equals( "" ) ) {
					// The certificate path is webAppBasePath plus a separator plus tsppathcert.
					// For example, "/srv/app" and "certs/tsa.p12" give "/srv/app/certs/tsa.p12".
					tspPath = webAppBasePath.concat( File.separator ).concat( PropertiesManager.getProperty( propertiesfile, "tsppathcert" ) );
					tsppasscert = PropertiesManager.getProperty( propertiesfile, "tsppasscert" );

					if ( ( filetmp = Conversions.getBytesFromFile( new File( tspPath ) ) ) != null && tsppasscert != null ) {
						this.timestampUser = null;
						this.timestampCertIn = filetmp;
						this.timestampPassword = tsppasscert;
						// TLS also needs the truststore. resolveTruststorePath throws when the
						// file is missing, and that failure is wrapped by the outer catch.
						this.timestampJksPath = resolveTruststorePath();
						this.timestampJksPassword = resolveTruststorePassword();
					}
					else
						throw new ESignFormatterException( "[setTimeStampAuthentication] Error recogiendo configuracion de sellado de tiempo para autentificacion mediante TLS." );
				}
				else
					throw new ESignFormatterException( "[setTimeStampAuthentication] Error no se encuentra propiedad webAppBasePath en server.properties." );

			}
			// Autentificacion mediante usuario y contrasena
			else if ( tspAuthType.equals( "1" ) ) {
				tspUser = PropertiesManager.getProperty( propertiesfile, "tspuser" );
				tspPassword = PropertiesManager.getProperty( propertiesfile, "tsppassword" );

				if ( tspUser != null && !tspUser.equals( "" ) && tspPassword != null && !tspPassword.equals( "" ) ) {

					this.timestampUser = tspUser;
					this.timestampCertIn = null;
					this.timestampPassword = tspPassword;
					this.timestampJksPath = null;
					this.timestampJksPassword = null;
				}
				else
					throw new ESignFormatterException( "[setTimeStampAuthentication] Error recogiendo configuracion de sellado de tiempo para autentificacion mediante usuario y contrasena." );
			}
			// Autentificacion mediante firma PKCS#7
			else if ( tspAuthType.equals( "3" ) ) {
				if ( ( webAppBasePath = PropertiesManager.getProperty( DEFAULT_SERVER_PROPERTIES, "webAppBasePath" ) ) != null && !webAppBasePath.equals( "" ) ) {
					tspPath = webAppBasePath.concat( File.separator ).concat( PropertiesManager.getProperty( propertiesfile, "tsppathcert" ) );
					tsppasscert = PropertiesManager.getProperty( propertiesfile, "tsppasscert" );

					if ( ( filetmp = Conversions.getBytesFromFile( new File( tspPath ) ) ) != null && tsppasscert != null ) {
						this.timestampUser = null;
						this.timestampCertIn = filetmp;
						this.timestampPassword = tsppasscert;
						// PKCS#7 authentication uses the certificate and its password but clears
						// the truststore settings.
						this.timestampJksPath = null;
						this.timestampJksPassword = null;
					}
					else
						throw new ESignFormatterException( "[setTimeStampAuthentication] Error recogiendo configuracion de sellado de tiempo para autentificacion mediante firma PKCS#7" );
				}
				else
					throw new ESignFormatterException( "[setTimeStampAuthentication] Error no se encuentra propiedad webAppBasePath en server.properties." );
			}
			else {
				// An unknown authentication type clears every credential, so the TSA is called
				// without authentication.
				this.timestampUser = null;
				this.timestampCertIn = null;
				this.timestampPassword = null;
				this.timestampJksPath = null;
				this.timestampJksPassword = null;
			}
		} catch ( Exception e ) {
			throw new ESignFormatterException( "[setTimestampAutomatic] Error estableciendo configuracion automatica de sellado de tiempo.", e );
		}

	}

	/* GESTION TRUSTSTORE */
	public void setAutomaticTrustStore() throws ESignFormatterException {

		try {
			this.trustStorePath = resolveTruststorePath();
			this.trustStorePassword = resolveTruststorePassword();
		} catch ( Exception e ) {
			throw new ESignFormatterException( "[setAutomaticTrustStore] Error estableciendo truststore.", e );
		}
	}

	public void setTrustStore( String path, String password ) throws ESignFormatterException {

		try {
			// Besides this instance, path and password are written to JVM-wide fields in
			// eSignaConst, so they affect every other signer in the process.
			this.trustStorePath = path;
			this.trustStorePassword = password;

			eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH = path;
			eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD = password;
		} catch ( Exception e ) {
			throw new ESignFormatterException( "[setAutomaticTrustStore] Error estableciendo truststore.", e );
		}
	}

	private static String resolveTruststorePassword() throws Exception {

		String password = null;
		try {
			// crypto.properties is consulted before server.properties. The value found is also
			// written to the JVM-wide eSignaConst field.
			if ( ( password = PropertiesManager.getProperty( DEFAULT_CRYPTO_PROPERTIES, "jkspass" ) ) == null || password.equals( "" ) ) {
				if ( ( password = PropertiesManager.getProperty( DEFAULT_SERVER_PROPERTIES, "jkspass" ) ) == null || password.equals( "" ) ) {
					password = "CHANGE_ME";
				}
			}
			eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD = password;

		} catch ( Exception e ) {
			log.errorWithTrace( "[getTrustStorePass] Error obteniendo el path del JKS para sellado de tiempo.", e );
		}

		return password;
	}

	public String getTrustStorePath() {
		return this.trustStorePath;
	}

	public String getTrustStorePassword() {
		return this.trustStorePassword;
	}

	/**
	 * [ESIGN] Metodo para obtener automaticamente la ruta por defecto del JKS.
	 * 
	 * @return
	 * @throws Exception
	 */
	private static String resolveTruststorePath() throws Exception {

		String path = null;
		try {

			// "rutajks" is relative to webAppBasePath, e.g. "/srv/app" and "keys/store.jks" give
			// "/srv/app/keys/store.jks". Without it, a default file under WEB-INF is used. A
			// missing webAppBasePath throws inside the try and leaves path null.
			if ( ( path = PropertiesManager.getProperty( DEFAULT_CRYPTO_PROPERTIES, "rutajks" ) ) != null && !path.equals( "" ) )
				path = PropertiesManager.getProperty( DEFAULT_SERVER_PROPERTIES, "webAppBasePath" ).concat( File.separator ).concat( path );
			else {
				path = PropertiesManager.getProperty( DEFAULT_SERVER_PROPERTIES, "webAppBasePath" );
				ArrayList<String> pathParts = new ArrayList<String>();
				pathParts.add( path );
				pathParts.add( "WEB-INF" );
				pathParts.add( "acmesign.jks" );
				path = FileToolbox.concatPath( pathParts );
			}

			File f = new File( path );

			// A path that does not exist becomes null. The JVM-wide field is then cleared, and the
			// method throws after the try.
			if ( !f.exists() )
				path = null;

			eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH = path;
		} catch ( Exception e ) {
			log.errorWithTrace( "[getJksPath] Error obteniendo el path del JKS para sellado de tiempo.", e );
		}

		if ( path == null )
			throw new Exception( "[getJksPath] No se ha podido obtener la ruta del jks" );

		return path;
	}

	/**
	 * @return the addRevInfoAsSignedField
	 */
	public boolean isAddRevInfoAsSignedField() {
		return addRevInfoAsSignedField;
	}

	/**
	 * @param addRevInfoAsSignedField
	 *            the addRevInfoAsSignedField to set
	 */
	public void setAddRevInfoAsSignedField( boolean addRevInfoAsSignedField ) {
		this.addRevInfoAsSignedField = addRevInfoAsSignedField;
	}

	/* Metodos para atributos de las cajas de firma de los pdf */
	/**
	 * [ESIGN] Zoom aplicado a la imagen de la firma del pdf.
	 * 
	 * @return
	 */
	public float getPdfZoom() {
		return pdfZoom;
	}

	public void setPdfZoom( int pdfZoom ) {
		try {
			// The value is a percentage between 1 and 500 stored as a factor: 150 gives 1.5.
			// Values outside that range are ignored, and the previous zoom stays.
			if ( pdfZoom > 0 && pdfZoom <= 500 )
				this.pdfZoom = ( (float) pdfZoom ) / 100;
		} catch ( Exception e ) {
			log.errorWithTrace( "", e );
		}
	}

	/**
	 * [ESIGN] Obtener los datos de importancia de la firma en un atributo mapa de datos.
	 * 
	 * @return
	 */
	public HashMap getBoxFields() {
		HashMap map = null;
		if ( this.boxFieldsMap != null ) {
			// A HashMap is returned as the same instance, so caller changes reach the signer. Any
			// other Map is copied first.
			if ( this.boxFieldsMap instanceof HashMap )
				map = (HashMap) this.boxFieldsMap;
			else
				map = new HashMap( this.boxFieldsMap );
		}

		return map;
	}

	/**
	 * [ESIGN] Obtener los datos de importancia de la firma en un atributo mapa de datos.
	 * 
	 * @return
	 */
	public Map getBoxFieldsMap() {
		return this.boxFieldsMap;
	}

	/**
	 * [ESIGN] Permite determinar los datos que apareceran en el recuadro de la firma del pdf.
	 * 
	 * @param signMark
	 *            - Indica si se muestra la marca de agua.
	 * @param signer
	 *            - Indica si se muestra el firmante, basandonos en el campo CN del signingCertificate
	 * @param organization
	 *            - Indica si se muestra la organizacion, basandonos en el campo O del signingCertificate
	 * @param serialNumber
	 *            - Indica si se muestra el campo SERIALNUMBER del subjectDN del signingCertificate
	 * @param issuer
	 *            - Indica si se muestra el emisor del signingCertificate
	 * @param signingDate
	 *            - Indica si se muestra la fecha de la firma.
	 */
	public void setPdfSignatureBoxFields( boolean signMark, boolean signer, boolean organization, boolean serialNumber, boolean issuer,
			boolean signingDate, boolean pdfBoxFieldInsertTitles, boolean displayReason, boolean displayLocation, boolean displayContactInfo ) {

		this.setBoxFieldFlags( signMark, signer, organization, serialNumber,
				issuer, signingDate, pdfBoxFieldInsertTitles, displayReason, displayLocation, displayContactInfo );
	}

	/**
	 * [ESIGN] Permite determinar los datos que apareceran en el recuadro de la firma del pdf (titulo, motivo, lugar y contacto a false)
	 * 
	 * @param signMark
	 *            - Indica si se muestra la marca de agua.
	 * @param signer
	 *            - Indica si se muestra el firmante, basandonos en el campo CN del signingCertificate
	 * @param organization
	 *            - Indica si se muestra la organizacion, basandonos en el campo O del signingCertificate
	 * @param serialNumber
	 *            - Indica si se muestra el campo SERIALNUMBER del subjectDN del signingCertificate
	 * @param issuer
	 *            - Indica si se muestra el emisor del signingCertificate
	 * @param signingDate
	 *            - Indica si se muestra la fecha de la firma.
	 */
	public void setPdfSignatureBoxFields( boolean signMark, boolean signer, boolean organization, boolean serialNumber, boolean issuer,
			boolean signingDate ) {

		this.setBoxFieldFlags( signMark, signer, organization, serialNumber,
				issuer, signingDate, false, false, false, false );
	}

	private void setBoxFieldFlags( boolean signMark, boolean signer, boolean organization, boolean serialNumber, boolean issuer, boolean signingDate,
			boolean pdfBoxFieldTitles, boolean displayReason, boolean displayLocation, boolean displayContactInfo ) {

		// The whole map is replaced, so flags set by an earlier call are lost. The keys written
		// here are the ones the box settings use.
		this.boxFieldsMap = new HashMap();

		this.boxFieldsMap.put( "title", pdfBoxFieldTitles );
		this.boxFieldsMap.put( "marca", signMark );
		this.boxFieldsMap.put( "signer", signer );
		this.boxFieldsMap.put( "organization", organization );
		this.boxFieldsMap.put( "certserial", serialNumber );
		this.boxFieldsMap.put( "issuer", issuer );
		this.boxFieldsMap.put( "date", signingDate );
		this.boxFieldsMap.put( "reason", displayReason );
		this.boxFieldsMap.put( "location", displayLocation );
		this.boxFieldsMap.put( "contact", displayContactInfo );
	}

	/**
	 * [ESIGN] Permite determinar los datos que apareceran en el recuadro de la firma del pdf. Se asume que se ha construido previamente un Map
	 * 
	 * @param boxFields
	 */
	public void setPdfSignatureBoxFields( HashMap boxFields ) {
		this.boxFieldsMap = boxFields;
	}

	/**
	 * [ESIGN] Permite determinar los datos que apareceran en el recuadro de la firma del pdf. Se asume que se ha construido previamente un Map
	 * 
	 * @param boxFields
	 */
	public void setPdfSignatureBoxFields( Map boxFields ) {
		this.boxFieldsMap = boxFields;
	}

	/**
	 * [ESIGNA] Obtener el tamaño de la fuente en el recuadro de la firma del pdf.
	 * 
	 * @return
	 */
	public float getPdfFontSize() {
		return this.pdfFontSize;
	}

	/**
	 * [ESIGNA] Permitir establecer el tamaño de la fuente en el recuadro de la firma del pdf.
	 */
	public void setPdfFontSize( float fontSize ) {
		this.pdfFontSize = fontSize;
	}

	/**
	 * [ESIGNA] Determinar si el objeto sera firmado con la imagen de la firma en el PDF.
	 * 
	 * @return
	 */
	public boolean isPdfSignatureImg() {
		return this.pdfSignatureImg;
	}

	/**
	 * @param pass
	 *            the owner pdf password to set
	 */
	public void setPdfOwnerPassword( String pass ) {
		this.pdfOwnerPassword = pass;
	}

	public String getPdfOwnerPassword() {
		return this.pdfOwnerPassword;
	}

	/*
	 * GETTERS and SETTERS
	 */
	public static String cif() {
		return CIF;
	}

	public static String cName() {
		return CN;
	}

	public static String nif() {
		return NIF;
	}

	public static String entidad() {
		return entidad;
	}

	public static String identifier() {
		return id;
	}

	public void setReferences( Map<String, String> references ) {

		this.references = references;
	}

	public Map<String, String> getReferences() {

		return this.references;
	}

	/**
	 * [ESign] Algoritmo de firma
	 */
	public String getSignatureDigestAlgorithm() {
		return this.signatureDigestAlgorithm;
	}

	/**
	 * [ESign] Algoritmo de firma
	 */
	public void setSignatureDigestAlgorithm( String signatureDigestAlgorithm ) {
		this.signatureDigestAlgorithm = signatureDigestAlgorithm;
	}

	/**
	 * [ESign] Devuelve el algoritmo de resumen utilizado en la firma
	 */
	public String getMessageDigestAlgorithm() {
		return this.messageDigestAlgorithm;
	}

	/**
	 * [ESign] Indica el algoritmo de resumen utilizado en la firma
	 */
	public void setMessageDigestAlgorithm( String messageDigestAlgorithm ) {
		this.messageDigestAlgorithm = messageDigestAlgorithm;
	}

	/**
	 * [ESign] Permite determinar si se aplica el elemento SigningCertificateV2.
	 */
	public void setApplyCertificateV2( boolean applyCertificateV2 ) {
		this.applyCertificateV2 = applyCertificateV2;
	}

	public boolean isApplyCertificateV2() {
		return this.applyCertificateV2;
	}

	/**
	 * [ESign] Permite determinar si la firma a realizar debe o no incluir el momento de firma
	 */
	public boolean isAddSigningTime() {
		return addSigningTime;
	}

	/**
	 * [ESign] Permite determinar si la firma a realizar debe o no incluir el momento de firma
	 */
	public void setAddSigningTime( boolean addSigningTime ) {
		this.addSigningTime = addSigningTime;
	}

	/*** ATRIBUTOS CUSTOM DE FIRMA PDF SIGDICT **/
	/**
	 * [ESign] Indicar un reason
	 */
	public void setSdReason( String sdReason ) {
		this.sdReason = sdReason;
	}

	/**
	 * [ESign] Indicar un reason
	 */
	public String getSdReason() {
		return this.sdReason;
	}

	/**
	 * [ESign] Indicar un contacto
	 */
	public void setSdContact( String sdContact ) {
		this.sdContact = sdContact;
	}

	/**
	 * [ESign] Indicar un contacto
	 */
	public String getSdContact() {
		return this.sdContact;
	}

	/**
	 * [ESign] Indicar una localizacion
	 */
	public void setSdLocation( String sdLocation ) {
		this.sdLocation = sdLocation;
	}

	/**
	 * [ESign] Indicar una localizacion
	 */
	public String getSdLocation() {
		return this.sdLocation;
	}

	public boolean isApplysdName() {
		return this.applysdName;
	}

	public void setApplysdName( boolean applysdName ) {
		this.applysdName = applysdName;
	}

	public boolean isApplySdM() {
		return this.applySdM;
	}

	public void setApplySdM( boolean applySdM ) {
		this.applySdM = applySdM;
	}

	public boolean isApplyContentTimeStamp() {
		return applyContentTimeStamp;
	}

	public String getContentTimeStampTsaAuthority() {
		return contentTimeStampTsaAuthority;
	}

	public String getContentTimeStampTimestampUser() {
		return contentTimeStampTimestampUser;
	}

	public String getContentTimeStampTimestampPassword() {
		return contentTimeStampTimestampPassword;
	}

	public byte[] getContentTimeStampTimestampCertIn() {
		return contentTimeStampTimestampCertIn;
	}

	public String getContentTimeStampTimestampJksPath() {
		return contentTimeStampTimestampJksPath;
	}

	public String getContentTimeStampTimestampJksPassword() {
		return contentTimeStampTimestampJksPassword;
	}

	public void setContentTimeStamp() {
		// Without arguments, the content timestamp TSA and credential fields stay as they were,
		// null unless set before.
		this.applyContentTimeStamp = true;
	}

	public void setContentTimeStamp( String tsaAuthority, String timestampUser, String timestampPassword, byte[] timestampCertIn,
			String timestampJksPath, String timestampJksPassword ) {

		this.applyContentTimeStamp = true;
		this.contentTimeStampTsaAuthority = tsaAuthority;
		this.contentTimeStampTimestampUser = timestampUser;
		this.contentTimeStampTimestampCertIn = timestampCertIn;
		this.contentTimeStampTimestampPassword = timestampPassword;
		this.contentTimeStampTimestampJksPath = timestampJksPath;
		this.contentTimeStampTimestampJksPassword = timestampJksPassword;
	}

	/**
	 * [ESign] Permite establecer una ubicacion fisica de la firma
	 */
	public void setSignatureProductionPlace( String city, String stateOrProvince, String zip, String country ) {

		// An existing place object is reused, and all four fields are overwritten, nulls included.
		if ( this.signatureProductionPlace == null )
			this.signatureProductionPlace = new SignatureProductionPlaceDefinition();

		this.signatureProductionPlace.setCity( city );
		this.signatureProductionPlace.setStateOrProvince( stateOrProvince );
		this.signatureProductionPlace.setPostalCode( zip );
		this.signatureProductionPlace.setCountryName( country );
	}

	/**
	 * [ESign] Permite obtener el atributo ciudad de la ubicacion de la firma
	 */
	public String getSignatureProductionPlaceCity() {

		String spcity = null;
		try {
			spcity = this.signatureProductionPlace.getCity();
		} catch ( Exception e ) {
			log.debug( e );
		}

		return spcity;
	}

	/**
	 * [ESign] Permite obtener el atributo pais de la ubicacion de la firma
	 */
	public String getSignatureProductionPlaceCountryName() {

		String spcountry = null;
		try {
			spcountry = this.signatureProductionPlace.getCountryName();
		} catch ( Exception e ) {
			log.debug( e );
		}

		return spcountry;
	}

	/**
	 * [ESign] Permite obtener el atributo codigo postal de la ubicacion de la firma
	 */
	public String getSignatureProductionPlacePostalCode() {
		String spzip = null;
		try {
			spzip = this.signatureProductionPlace.getPostalCode();
		} catch ( Exception e ) {
			log.debug( e );
		}

		return spzip;
	}

	/**
	 * [ESign] Permite obtener el atributo provincia de la ubicacion de la firma
	 */
	public String getSignatureProductionPlaceStateOrProvince() {
		String sploc = null;
		try {
			sploc = this.signatureProductionPlace.getStateOrProvince();
		} catch ( Exception e ) {
			log.debug( e );
		}

		return sploc;
	}

	public boolean isSignatureProductionPlaceRequired() {

		// The getters catch the NullPointerException when no place is set, so a missing place
		// reads as all null and gives false.
		if ( this.getSignatureProductionPlaceCity() == null && this.getSignatureProductionPlaceCountryName() == null && this.getSignatureProductionPlacePostalCode() == null &&
				this.getSignatureProductionPlaceStateOrProvince() == null )
			return false;

		return true;

	}

	public void addSignatureProductionPlace( String city, String stateOrProvince, String zip, String country ) {

		if ( this.signatureProductionPlace == null )
			this.signatureProductionPlace = new SignatureProductionPlaceDefinition();

		this.signatureProductionPlace.setCity( city );
		this.signatureProductionPlace.setStateOrProvince( stateOrProvince );
		this.signatureProductionPlace.setPostalCode( zip );
		this.signatureProductionPlace.setCountryName( country );
	}

	/**
	 * [ESign] Indica la informacion de la location
	 */
	public SignatureProductionPlaceDefinition getSignatureproductionPlace() {
		return this.signatureProductionPlace;
	}

	public String getTimestampAuthorityAdd() {

		return timestampAuthorityAdd;
	}

	public void setTimestampAuthorityAdd( String timestampAuthorityAdd ) {

		this.timestampAuthorityAdd = timestampAuthorityAdd;
	}

	public String getTimestampingAddPassword() {
		return timestampingAddPassword;
	}

	public void setTimestampingAddPassword( String timestampingAddPassword ) {
		this.timestampingAddPassword = timestampingAddPassword;
	}

	public String getTimestampingAddUser() {
		return timestampingAddUser;
	}

	public void setTimestampingAddUser( String timestampingAddUser ) {
		this.timestampingAddUser = timestampingAddUser;
	}

	public boolean isAddCertificateToSignature() {
		return addCertificateToSignature;
	}

	/**
	 * [ESign] Permite determinar si el certificado debe ser o no incluido en la firma. Por defecto se anade el certificado.
	 */
	public void setAddCertificateToSignature( boolean addCertificateToSignature ) {
		this.addCertificateToSignature = addCertificateToSignature;
	}

	public String getSignatureHash() {
		return this.signatureHash;
	}

	public void setVerifyRevocationInfo( boolean verifyRevocationInfo ) {
		this.verifyRevocationInfo = verifyRevocationInfo;

		// The value is pushed to the engine now, and setRep pushes it again after the engine is
		// initialised.
		if ( this.crypto != null )
			this.crypto.setVerifyRevocationInfo( this.verifyRevocationInfo );
	}

	public boolean getVerifyRevocationInfo() {
		return this.verifyRevocationInfo;
	}

	public void setSigningCertificatesURI( URI[] signingCertificatesURI, boolean checkCertificateUri, boolean saveRelativeLocalUri ) {
		this.signingCertificatesUri = signingCertificatesURI;
		this.checkCertificateUri = checkCertificateUri;
		this.saveRelativeLocalUri = saveRelativeLocalUri;
	}

	public void setSigningCertificatesURI( URI[] signingCertificatesURI, boolean saveRelativeLocalUri ) {
		this.signingCertificatesUri = signingCertificatesURI;
		this.checkCertificateUri = false;
		this.saveRelativeLocalUri = saveRelativeLocalUri;
	}

	public URI[] getSigningCertificatesURI() {
		return this.signingCertificatesUri;
	}

	public boolean isCheckCertificateURI() {
		return this.checkCertificateUri;
	}

	public boolean isSaveRelativeLocalUri() {
		return this.saveRelativeLocalUri;
	}

	/**
	 * [ESign] Indica si se incluyen las propiedades firmadas de los objetos de datos.
	 */
	public boolean isAddSignedDataObjectProperties() {
		return this.addSignedDataObjectProperties;
	}

	/**
	 * [ESign] Permite indicar si se incluyen las propiedades firmadas de los objetos de datos.
	 */
	public void setAddSignedDataObjectProperties( boolean addSignedDataObjectProperties ) {
		this.addSignedDataObjectProperties = addSignedDataObjectProperties;
	}

	/**
	 * [ESign] Numero de contrafirmas a realizar
	 */
	public int getCounterSignatureNumber() {
		return counterSignatureNumber;
	}

	/**
	 * [ESign] Permite establecer el numero de contrafirmas a realizar
	 */
	public void setCounterSignatureNumber( int counterSignatureNumber ) {
		this.counterSignatureNumber = counterSignatureNumber;
	}

	/**
	 * Devolver el atributo pdfBoxFieldTitles
	 * 
	 * @return
	 */
	public boolean isPdfBoxFieldTitles() {
		return pdfBoxFieldTitles;
	}

	/**
	 * Establecer un valor para pdfBoxfieldTitles
	 * 
	 * @param pdfBoxFieldTitles
	 */
	public void setPdfBoxFieldTitles( boolean pdfBoxFieldTitles ) {
		this.pdfBoxFieldTitles = pdfBoxFieldTitles;
	}

	/**
	 * [ESIGN] - Obtener el titulo del recuadro de la firma.
	 * 
	 * @return
	 */
	public String getPdfBoxCustomTitle() {
		return pdfBoxCustomTitle;
	}

	/**
	 * [ESIGN] - Establecer el titulo del recuadro de la firma.
	 * 
	 * @param pdfBoxCustomTitle
	 */
	public void setPdfBoxCustomTitle( String pdfBoxCustomTitle ) {
		this.pdfBoxCustomTitle = pdfBoxCustomTitle;
	}

	/**
	 * @return the tstinfo
	 */
	public TimeStampInfo getTstinfo() {
		return tstinfo;
	}

	/**
	 * @param tstinfo
	 *            the tstinfo to set
	 */
	public void setTstinfo( TimeStampInfo tstinfo ) {
		this.tstinfo = tstinfo;
	}

	public void setAddCertReq( boolean addCertReq ) {
		this.addCertReq = addCertReq;
	}

	public boolean isAddCertReq() {
		return this.addCertReq;
	}

	public void setPdfACompliant( boolean pdfaCompliant ) {
		this.pdfACompliant = pdfaCompliant;
	}

	public boolean isPdfACompliant() {
		return this.pdfACompliant;
	}

	public void setFontFamily( String fontFamily ) {
		this.fontFamily = fontFamily;
	}

	public String getFontFamily() {
		return this.fontFamily;
	}

	public void setFontStyle( String fontStyle ) {
		this.fontStyle = fontStyle;
	}

	public String getFontStyle() {
		return this.fontStyle;
	}

	public boolean isEmbeddedPdfFont() {

		return this.embeddedPdfFont;
	}

	public void setEmbeddedPdfFont( boolean embeddedPdfFont ) {

		this.embeddedPdfFont = embeddedPdfFont;
	}

	public void setVerifyTimeStamp( boolean verifyTimeStamp ) {

		this.verifyTimeStamp = verifyTimeStamp;
	}

	public boolean isVerifyTimeStamp() {

		return verifyTimeStamp;
	}

	/**
	 * @param addCoSignature
	 *            the addCoSignature to set
	 */
	public void setAddCoSignature( boolean addCoSignature ) {
		this.addCoSignature = addCoSignature;
	}

	/**
	 * @return the addCoSignature
	 */
	public boolean isAddCoSignature() {
		return addCoSignature;
	}

	public boolean isApplyMaxAttachedFileSign() {
		return applyMaxAttachedFileSign;
	}

	public void setApplyMaxAttachedFileSign( boolean maxAttachedFile ) {
		this.applyMaxAttachedFileSign = maxAttachedFile;
	}

	public long getMaxAttachedFileSign() {
		return this.maxAttachedFileSign;
	}

	public void setMaxAttachedFileSign( long maxAttachedFileSign ) {
		this.maxAttachedFileSign = maxAttachedFileSign;

	}

	public void setIsDesktopApp( boolean desktopApp ) {
		this.desktopApp = desktopApp;
	}

	public Boolean getIsDesktopApp() {
		return desktopApp;
	}

	public boolean isPdfImageWidgetOnly() {
		return pdfImageWidgetOnly;
	}

	public void setPdfImageWidgetOnly( boolean pdfImageWidgetOnly ) {
		this.pdfImageWidgetOnly = pdfImageWidgetOnly;
	}

	public Rectangle2D getPdfDocumentSize() {
		return documentSize;
	}

	/**
	 * Same field as getPdfDocumentSize.
	 */
	public Rectangle2D getDocumentSize() {
		return documentSize;
	}

	public void setPdfDocumentSize( Rectangle2D documentSize ) {
		this.documentSize = documentSize;
	}

	public void setPdfDocumentSize( float x, float y, float w, float h ) {
		this.documentSize = new Rectangle2D.Float( x, y, w, h );
	}

	public void setDocumentSize( Rectangle2D documentSize ) {
		this.documentSize = documentSize;
	}

	public void setDocumentSize( float x, float y, float w, float h ) {
		this.documentSize = new Rectangle2D.Float( x, y, w, h );
	}

	public boolean isCheckPdfRotation() {
		return checkPdfRotation;
	}

	public void setCheckPdfRotation( boolean checkPdfRotation ) {
		this.checkPdfRotation = checkPdfRotation;
	}

	public boolean isApplyPdfSignatureWidgetToAllPages() {
		return applyPdfSignatureWidgetToAllPages;
	}

	public void setApplyPdfSignatureWidgetToAllPages( boolean applyPdfSignatureWidgetToAllPages ) {
		this.applyPdfSignatureWidgetToAllPages = applyPdfSignatureWidgetToAllPages;
	}

	public void setEnvAddSignatureId( String envAddSignatureId ) {
		this.envAddSignatureId = envAddSignatureId;
	}

	public String getEnvAddSignatureId() {
		return this.envAddSignatureId;
	}

	/**
	 * @param forceOriginalXmlEncoding
	 *            the forceOriginalXmlEncoding to set
	 */
	public void setForceOriginalXmlEncoding( boolean forceOriginalXmlEncoding ) {
		this.forceOriginalXmlEncoding = forceOriginalXmlEncoding;
	}

	public boolean isForceOriginalXmlEncoding() {
		return forceOriginalXmlEncoding;
	}

	public boolean isAddRemoveEnvelopedSignaturesTransform() {
		return addRemoveEnvelopedSignaturesTransform;
	}

	public void setAddRemoveEnvelopedSignaturesTransform( boolean addRemoveEnvelopedSignaturesTransform ) {
		this.addRemoveEnvelopedSignaturesTransform = addRemoveEnvelopedSignaturesTransform;
	}

	public byte[] signNFC( String password ) throws ESignFormatterException {
		return this.signNfcInternal( password );
	}

	private byte[] signNfcInternal( String password ) throws ESignFormatterException {

		byte[] signeddata = null;

		try {

			if (!Loader.cad.equals(new String("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkej5eaNw2PCKGectVMN3SoT+PfNU5XEDZVzjxQEsQD+RdH3onPlIViTAgDXcjKZVyA4WjvUYxqf6+ZNFQdsOKqTvtW9cx/fjpC7CWdNUq1T118xeToIgWmdMmC0BYDGKadgQUXH763mFG/Fl6+Em8bEe0lYQNvRak/J2So9ixtwIDAQAB"))) {
				throw new ESignFormatterException(new String(Conversions.base64ToBytes("Tm8gc2UgaGEgaW5kaWNhZG8gZWwgY2VydGlmaWNhZG8gY29uIGVsIHF1ZSBmaXJtYXI=")));
			}
			// The password is handed to the formatter rather than used for a key lookup here, and
			// sign receives no key.
			PKCS7NFCFormatter formatter = new PKCS7NFCFormatter( this, password, this.dettached );

			formatter.sign( null );

			// Al cerrar el proceso de firma se resetea
			if ( this.isReusable() ) {
				// With reusable on, the data objects are dropped after NFC signing as well.
				this.clearFiles();
			}

			String n = null;
			if ( ( n = this.checkerName() ) != null && n.equals( "" ) ) {
				signeddata = n.getBytes();
			}
			else {
				signeddata = formatter.getSignedDocBytes();
			}

		} catch ( Exception rrEx ) {
			log.errorWithTrace( "Error durante el proceso de firma", rrEx );
			throw new ESignFormatterException( "Error durante el proceso de firma ", rrEx );
		}

		return signeddata;
	}

	public void setSignDataESignaXMLSign( Data dataobject ) {
		this.signDataESignaXmlSign = dataobject;
	}

	public Data getSignDataESignaXMLSign() {
		return this.signDataESignaXmlSign;
	}

	public void setCounterSignatureFilter( CounterSignatureFilter counterSignatureFilter ) {
		this.counterSignatureFilter = counterSignatureFilter;
	}

	public CounterSignatureFilter getCounterSignatureFilter() {
		return this.counterSignatureFilter;
	}

	public void setSignatureNumber( int signatureNumber ) {
		this.signatureNumber = signatureNumber;
	}

	public int getSignatureNumber() {
		return this.signatureNumber;
	}

	public void setSignatureValueId( String signatureValueId ) {
		this.signatureValueId = signatureValueId;
	}

	public String getSignatureValueId() {
		return signatureValueId;
	}

	public void setPdfCustomBoxFields( Map<String, String> customBoxFields, boolean onlyMarkBoxField ) {
		this.pdfCustomBoxFields = customBoxFields;

		// onlyMarkBoxField switches every predefined box field off, leaving only the custom
		// fields.
		if ( onlyMarkBoxField )
			this.setOnlyCustomBoxField();
	}

	public Map<String, String> getPdfCustomBoxFields() {
		return pdfCustomBoxFields;
	}

	public void addPdfCustomBoxField( String key, String value ) {
		try {
			// A LinkedHashMap keeps the fields in the order they were added.
			if ( this.pdfCustomBoxFields == null )
				this.pdfCustomBoxFields = new LinkedHashMap<String, String>();

			this.pdfCustomBoxFields.put( key, value );
		} catch ( Exception e ) {
			log.errorWithTrace( "Error al insertar el campo: " + key, e );
		}
	}

	/**
	 * [ESign] Desactiva todos los campos predefinidos de la caja de firma
	 */
	public void setOnlyCustomBoxField() {
		this.setBoxFieldFlags( false, false, false, false, false, false, false, false, false, false );
	}

	/**
	 * [ESign] Establecer anotaciones de firma pdf
	 * 
	 * @param customSignAnnotations
	 */
	public void setSignatureAnnotations( List<CustomPdfAnnotation> customSignAnnotations ) {
		this.signatureAnnotations = customSignAnnotations;
	}

	/**
	 * [ESign] Obtener las anotaciones de la firma pdf
	 */
	public List<CustomPdfAnnotation> getSignatureAnnotations() {
		return this.signatureAnnotations;
	}

	// Se añade la anotacion custom al listado
	public void addSignatureAnnotation( int type, List<String> lines, Rectangle rectangle, Image stampImg, int pageNumber ) {
		CustomPdfAnnotation annotation = new CustomPdfAnnotation( type, lines, rectangle, stampImg, pageNumber );
		addSignatureAnnotation( annotation );
	}

	// Se añade la anotacion custom al listado
	public void addSignatureAnnotation( int type, List<String> lines, float bottomX, float bottomY, float upperX, float upperY, byte[] img,
			int pageNumber ) throws Exception {
		CustomPdfAnnotation annotation = CustomPdfAnnotation.getInstance( type, lines, bottomX, bottomY, upperX, upperY, img, pageNumber );
		addSignatureAnnotation( annotation );
	}

	// Se añade la anotacion custom al listado
	public void addSignatureAnnotation( CustomPdfAnnotation annotation ) {
		if ( this.signatureAnnotations == null )
			this.signatureAnnotations = new ArrayList<CustomPdfAnnotation>();

		this.signatureAnnotations.add( annotation );
	}

	public void setPdfImageFromSignDataObjects() {

		SignDataObject signDataObject = null;
		try {
			// This runs only with more than one data object, so a lone image object stays as data.
			// Matching objects become the signature image and are removed from the list. Remaining
			// objects keep their old indexes.
			if ( this.signDataObjects != null && this.signDataObjects.size() > 1 ) {
				// Se analizan los objetos
				for ( int i = 0; i < this.signDataObjects.size(); i++ ) {
					if ( ( signDataObject = this.signDataObjects.get( i ) ).getReferenceName() != null &&
							signDataObject.getReferenceName().equals( "digitalizedImage" ) ) {
						// Establecer imagen
						this.setSignatureImageB64( new String( signDataObject.getDataAsByteArray() ) );
						// Y borrar de datos
						this.removeSignatureDataObject( signDataObject );
					}
				}
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "Error al comprobar objetos de firma", e );
		}
	}

	public void setSignatureXmpMapParameters( CryptoSignerXMPSchema signatureXmpMapParameters ) {
		this.signatureXmpMapParameters = signatureXmpMapParameters;

		// addXmpParameters is only ever set to true. Passing null later does not switch it off.
		if ( this.signatureXmpMapParameters != null )
			this.addXmpParameters = true;
	}

	/**
	 * Establecer un mapa con los datos a insertar en los metadatos del pdf
	 * 
	 * @param signatureXmpMapParameters
	 */
	public void setSignatureXmpMapParameters( Map<String, String> signatureXmpMapParameters ) {
		try {
			if ( signatureXmpMapParameters != null && !signatureXmpMapParameters.isEmpty() ) {
				this.signatureXmpMapParameters = CryptoSignerXMPSchema.getInstance( signatureXmpMapParameters );

				if ( this.signatureXmpMapParameters != null )
					this.addXmpParameters = true;
			}
		} catch ( Exception e ) {
			log.errorWithTrace( "Error al establecer metadatos", e );
		}
	}

	public boolean isAddXmpParameters() {
		return this.addXmpParameters;
	}

	public CryptoSignerXMPSchema getSignatureXmpMapParameters() {
		return this.signatureXmpMapParameters;
	}

	public void disableSignatureAppearance() {
		// A zero-size rectangle is used to turn the visible appearance off.
		this.setRectanglef( 0, 0, 0, 0 );
	}

	/**
	 * @param provider the provider to set
	 * @param key the privateKey to set
	 */
	public void setExternalPrivateKey( String provider, PrivateKey key ) {
		// sign() will now use this key and provider directly, without certificate lookup or
		// password. Because reusable is set, data objects are dropped after each successful
		// signature.
		this.provider = provider;
		this.privateKey = key;
		// reusable stays on after this call until setReusable(false).
		this.reusable = true;
	}

	/**
	 * @param datoHandler the esignaXmlData to set
	 */
	public void setEsignaXmlData( DataHandler datoHandler ) {
		this.esignaXmlData = datoHandler;
	}

	public DataHandler getEsignaXmlData() {
		return this.esignaXmlData;
	}

	/**
	 * @param uid the esignaXmlDataUid to set
	 */
	public void setEsignaXmlDataUID( String uid ) {
		this.esignaXmlDataUid = uid;
	}

	public String getEsignaXmlDataUID() {
		return this.esignaXmlDataUid;
	}

	public boolean isAddSignatureTimeStampValidationData() {
		return this.addSignatureTimeStampValidationData;
	}

	public void setAddSignatureTimeStampValidationData( boolean addSignatureTimeStampValidationData ) {
		this.addSignatureTimeStampValidationData = addSignatureTimeStampValidationData;
	}

	/**
	 * Introducir metadatos customizados en una firma pdf.
	 * 
	 * @param pdfCustomMetaData
	 */
	public void setPdfCustomMetaData( PdfCustomMetaData pdfCustomMetaData ) {
		this.pdfCustomMetaData = pdfCustomMetaData;
	}

	/**
	 * Obtener los parametros customizados de la firma pdf que se hayan definido.
	 * 
	 * @return the pdfCustomMetaData
	 */
	public PdfCustomMetaData getPdfCustomMetaData() {
		return pdfCustomMetaData;
	}

	public void setTimeStampConfiguration( TimeStampConfig tsConfig, boolean register ) {
		try {
			// The TSA becomes the default, but timestampingRequired is not changed, unlike
			// setTimeStamping. It is registered only when register is true.
			if ( tsConfig != null && !tsConfig.getName().isEmpty() ) {
				// Establecer la tsa por defecto
				this.timeStampingAuthority = tsConfig.getName();

				// y registrarla
				if ( register )
					TSPAuthorities.registerTimeStampAuthority( tsConfig );
			}

		} catch ( Exception e ) {
			log.errorWithTrace( "Error al esta", e );
		}

	}

	/**
	 * @return the pdfAttachmentList
	 */
	public List<PdfAttachment> getPdfAttachmentList() {
		return pdfAttachmentList;
	}

	/**
	 * @param pdfAttachmentList
	 *            the pdfAttachmentList to set
	 */
	public void setPdfAttachmentList( List<PdfAttachment> pdfAttachmentList ) {
		this.pdfAttachmentList = pdfAttachmentList;
	}

	public void setSignatureAppereanceInfo( SignatureAppearanceInfo signatureAppearanceInfo ) {
		try {

			// A null info object leaves every setting untouched.
			if ( signatureAppearanceInfo == null )
				return;

			// Establecer las coordenadas del rectangulo
			this.setRectanglef( signatureAppearanceInfo.getMinX(), signatureAppearanceInfo.getMinY(), signatureAppearanceInfo.getMaxX(), signatureAppearanceInfo.getMaxY() );

			if ( signatureAppearanceInfo.getHandWrittenSignatureImage() != null ) {

				// Datos en Base64?
				if ( signatureAppearanceInfo.isBase64EncodedImage() )
					this.setSignatureImage( new String( signatureAppearanceInfo.getHandWrittenSignatureImage() ) );
				else
					this.setSignatureImage( Conversions.bytesToBase64( signatureAppearanceInfo.getHandWrittenSignatureImage() ) );
			}

			// Si se ha indicado la pagina
			if ( signatureAppearanceInfo.getPage() == null )
				this.setPageNumber( -1 );
			else
				this.setPageNumber( signatureAppearanceInfo.getPage() );

		} catch ( Exception e ) {
			log.errorWithTrace( "Error al establecer objeto signatureAppearanceInfo", e );
		}
	}

	/**
	 * @param pdfSignatureCertificationLevel
	 *            the pdfSignatureCertificationLevel to set
	 */
	public void setPdfSignatureCertificationLevel( Integer pdfSignatureCertificationLevel ) {
		this.pdfSignatureCertificationLevel = pdfSignatureCertificationLevel;
	}

	/**
	 * @return the pdfSignatureCertificationLevel
	 */
	public Integer getPdfSignatureCertificationLevel() {
		return pdfSignatureCertificationLevel;
	}

	/**
	 * @return the signatureImageRotation
	 */
	public Float getSignatureImageRotation() {
		return signatureImageRotation;
	}

	/**
	 * @param signatureImageRotation
	 *            the signatureImageRotation to set
	 */
	public void setSignatureImageRotation( Float signatureImageRotation ) {
		this.signatureImageRotation = signatureImageRotation;
	}

	/**
	 * @param pdfSignatureBackgroundTransparent
	 *            -the pdfSignatureBackgroundTransparent to set
	 */
	public void setPdfSignatureBackgroundTransparent( boolean pdfSignatureBackgroundTransparent ) {
		this.pdfSignatureBackgroundTransparent = pdfSignatureBackgroundTransparent;
	}

	/**
	 * @return the pdfSignatureBackgroundTransparent
	 */
	public boolean isPdfSignatureBackgroundTransparent() {
		return pdfSignatureBackgroundTransparent;
	}

	/**
	 * [ESign] - Obtener el TimeStampToken de la firma
	 * 
	 * @return
	 * @throws ESignFormatterException
	 */
	public byte[] getSignatureTimeStampToken() throws ESignFormatterException {

		byte[] timeStampToken = null;

		// Null before any signing call.
		if ( this.formatter != null )
			timeStampToken = this.formatter.getSignatureTimeStampToken();

		return timeStampToken;
	}

	/**
	 * [ESign] - Obtener la fecha del TimeStampToken
	 * 
	 * @return the date
	 * @throws ESignFormatterException
	 */
	public Date getSignatureTimeStampDate() throws ESignFormatterException {

		Date date = null;

		if ( this.formatter != null )
			date = this.formatter.getSignatureTimeStampDate();

		return date;
	}

	/**
	 * Establecer un mapa con los valores que apareceran para cada campo de la caja de firma
	 * 
	 * @param customValues
	 *            - mapa de claves-valores
	 */
	public void setPdfCustomBoxValues( Map<String, String> customValues ) {
		this.pdfCustomBoxValues = customValues;
	}

	public Map<String, String> getPdfCustomBoxValues() {
		return this.pdfCustomBoxValues;
	}

	/**
	 * @return the b64BackgroundSignatureImage
	 */
	public String getB64BackgroundSignatureImage() {
		return b64BackgroundSignatureImage;
	}

	/**
	 * @param b64BackgroundSignatureImage
	 *            the b64BackgroundSignatureImage to set
	 */
	public void setB64BackgroundSignatureImage( String b64BackgroundSignatureImage ) {
		this.b64BackgroundSignatureImage = b64BackgroundSignatureImage;
	}

	/**
	 * Tamaño de la fuente dependiendo del tamaño del rectangulo de firma
	 * 
	 * @return Si se tiene en cuenta o no el tamaño del recuadro de la firma para la eleccion del tamaño de la fuente
	 */
	public boolean isEnableAutomaticFontSize() {
		return this.enableAutomaticFontSize;
	}

	public void setEnableAutomaticFontSize( boolean enableAutomaticFontSize ) {
		this.enableAutomaticFontSize = enableAutomaticFontSize;
	}

	/**
	 * [ESign] Aplicar todos los parametros para la generacion de la firma/anotacion pdf en un objeto
	 * 
	 * @param pdfSignatureParameters
	 */
	public void applyPdfSignatureParameters( PdfSignatureParameters pdfSignatureParameters ) {
		try {
			// Parameters are applied one by one. An exception midway leaves the earlier ones set
			// and is only logged.
			if ( pdfSignatureParameters == null ) {
				log.error( "Error, parametros de firma pdf vacios" );
				return;
			}

			// Solo el widget?
			this.setPdfImageWidgetOnly( pdfSignatureParameters.isPdfImageWidgetOnly() );

			// Marca/Titulo/Parametros informativos de la firma
			if ( pdfSignatureParameters.getBoxFields() != null )
				this.setPdfSignatureBoxFields( pdfSignatureParameters.getBoxFields() );

			// Establecer mapa con los valores custom de las cajas de la firma
			if ( pdfSignatureParameters.getCustomBoxValues() != null )
				this.setPdfCustomBoxValues( pdfSignatureParameters.getCustomBoxValues() );

			// Establecer el titulo customizado
			this.setPdfBoxCustomTitle( pdfSignatureParameters.getPdfBoxCustomTitle() );

			// Indicar si el titulo debe de aplicarse en PDF
			this.setPdfBoxFieldTitles( pdfSignatureParameters.isPdfBoxFieldTitles() );

			// Aplicar los campos customizados de la caja de la firma
			if ( pdfSignatureParameters.getCustomFields() != null && !pdfSignatureParameters.getCustomFields().isEmpty() )
				this.setPdfCustomBoxFields( pdfSignatureParameters.getCustomFields(), pdfSignatureParameters.isOnlyCustomFields() );

			// Anotaciones
			if ( pdfSignatureParameters.getCustomSignatureAnnotations() != null && !pdfSignatureParameters.getCustomSignatureAnnotations().isEmpty() )
				this.setSignatureAnnotations( pdfSignatureParameters.getCustomSignatureAnnotations() );

			// Añadir los atributos de firma PDF customizados
			if ( pdfSignatureParameters.getPdfDictionaryAttributeReason() != null )
				this.setSdReason( pdfSignatureParameters.getPdfDictionaryAttributeReason() );

			if ( pdfSignatureParameters.getPdfDictionaryAttributeContact() != null )
				this.setSdContact( pdfSignatureParameters.getPdfDictionaryAttributeContact() );

			if ( pdfSignatureParameters.getPdfDictionaryAttributeLocation() != null )
				this.setSdLocation( pdfSignatureParameters.getPdfDictionaryAttributeLocation() );

			// Añadir los metadatos customizados
			if ( pdfSignatureParameters.getPdfCustomMetaData() != null )
				this.setPdfCustomMetaData( pdfSignatureParameters.getPdfCustomMetaData() );

			// Se añaden adjuntos
			if ( pdfSignatureParameters.getPdfAttachmentList() != null && !pdfSignatureParameters.getPdfAttachmentList().isEmpty() )
				this.setPdfAttachmentList( pdfSignatureParameters.getPdfAttachmentList() );

			// Sobre la apariencia
			SignatureAppearanceInfo signatureAppearanceInfo = pdfSignatureParameters.getSignatureAppearanceInfo();
			// Without appearance info, the method returns early. Rectangle, image, page, font and
			// border then keep their previous values.
			if ( signatureAppearanceInfo == null )
				return;

			// Establecer las coordenadas del rectangulo
			this.setRectanglef( signatureAppearanceInfo.getMinX(), signatureAppearanceInfo.getMinY(), signatureAppearanceInfo.getMaxX(), signatureAppearanceInfo.getMaxY() );

			// El objeto tiene imagen?
			if ( signatureAppearanceInfo.getHandWrittenSignatureImage() != null ) {

				// Datos en Base64?
				if ( signatureAppearanceInfo.isBase64EncodedImage() )
					this.setSignatureImage( new String( signatureAppearanceInfo.getHandWrittenSignatureImage() ) );
				else
					this.setSignatureImage( Conversions.bytesToBase64( signatureAppearanceInfo.getHandWrittenSignatureImage() ) );
			}

			// Imagen de fondo
			if ( signatureAppearanceInfo.getBackGroundSignatureImage() != null ) {

				// Datos en Base64?
				if ( signatureAppearanceInfo.isBase64EncodedImage() )
					this.setB64BackgroundSignatureImage( new String( signatureAppearanceInfo.getBackGroundSignatureImage() ) );
				else
					this.setB64BackgroundSignatureImage( Conversions.bytesToBase64( signatureAppearanceInfo.getBackGroundSignatureImage() ) );
			}

			// Si se ha indicado la pagina
			if ( signatureAppearanceInfo.getPage() != null )
				this.setPageNumber( signatureAppearanceInfo.getPage() );
			else
				this.setPageNumber( -1 );

			// Rotacion de la imagen
			if ( signatureAppearanceInfo.getSignatureImageRotation() != null )
				this.setSignatureImageRotation( signatureAppearanceInfo.getSignatureImageRotation() );

			// Establecer el tamaño de la fuente a aplicar
			this.setPdfFontSize( signatureAppearanceInfo.getFontSize() );

			// Se tiene en cuenta el tamaño del recuadro para el ajuste de la fuente?
			this.setEnableAutomaticFontSize( signatureAppearanceInfo.isEnableAutomaticFontSize() );

			// Se ha solicitado dibujar borde en el widget?
			this.enableSignatureBoxBorder = signatureAppearanceInfo.isEnableBorder();
			// With the border disabled, the width, colour and side from earlier calls are kept as
			// they were.
			if ( signatureAppearanceInfo.isEnableBorder() ) {
				// Si tiene borde informar su grosor, color y lado
				this.signatureBoxBorderWidth = signatureAppearanceInfo.getBorderWidth();
				this.signatureBoxBorderColor = signatureAppearanceInfo.getBorderColor();
				this.signatureBoxBorderSide = signatureAppearanceInfo.getBorderSide();
			}

		} catch ( Exception e ) {
			log.errorWithTrace( "Error al aplicar parametros de firma pdf", e );
		}

	}

	/**
	 * @return the enableSignatureBoxBorder
	 */
	public boolean isEnableSignatureBoxBorder() {
		return enableSignatureBoxBorder;
	}

	/**
	 * @param enableSignatureBoxBorder
	 *            the enableSignatureBoxBorder to set
	 */
	public void setEnableSignatureBoxBorder( boolean enableSignatureBoxBorder ) {
		this.enableSignatureBoxBorder = enableSignatureBoxBorder;
	}

	/**
	 * @return the signatureBoxBorderColor
	 */
	public Color getSignatureBoxBorderColor() {
		return signatureBoxBorderColor;
	}

	/**
	 * @param signatureBoxBorderColor
	 *            the signatureBoxBorderColor to set
	 */
	public void setSignatureBoxBorderColor( Color signatureBoxBorderColor ) {
		this.signatureBoxBorderColor = signatureBoxBorderColor;
	}

	/**
	 * @return the signatureBoxBorderWidth
	 */
	public float getSignatureBoxBorderWidth() {
		return signatureBoxBorderWidth;
	}

	/**
	 * @param signatureBoxBorderWidth
	 *            the signatureBoxBorderWidth to set
	 */
	public void setSignatureBoxBorderWidth( float signatureBoxBorderWidth ) {
		this.signatureBoxBorderWidth = signatureBoxBorderWidth;
	}

	/**
	 * @return the signatureBoxBorderSide
	 */
	public int getSignatureBoxBorderSide() {
		return signatureBoxBorderSide;
	}

	/**
	 * @param signatureBoxBorderSide
	 *            the signatureBoxBorderSide to set
	 */
	public void setSignatureBoxBorderSide( int signatureBoxBorderSide ) {
		this.signatureBoxBorderSide = signatureBoxBorderSide;
	}

}
