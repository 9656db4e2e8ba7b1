/*
 * Signs PDF documents in two phases and can add long-term validation data. prepareDocumentHash
 * opens the source PDF, builds the signature dictionary, the appearance text and the field
 * rectangle, and reserves a hex placeholder for the signature contents. It then lets an inner
 * PKCS7Formatter or CMSFormatter hash the byte ranges outside that placeholder, and sign()
 * computes the signature value over those bytes. setExternalSignatureImpl reopens the written PDF,
 * wraps the external value with a fresh inner formatter and overwrites the placeholder in place
 * without moving any byte; for LTV subformats it then appends a document security store and a
 * document timestamp. filePath, inputStream and outputStream are repointed after each phase, so on
 * one object the hash phase must run before the external signature phase, while static settings
 * read once from the crypto properties control box fields, forced PDF/A output and the reserved
 * signature size.
 */
package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.pdf.PDFToolbox;
import com.valnomex.esigna.api.pdf.pdf2pdfA;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.CMS.CMSFormatter;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;
import com.valnomex.esigna.util.DERToolbox;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.ITextExtensions;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfDocumentSecurityStore;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.RangeStreamDataSource;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;

import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;

public class PDFFormatter extends ESignFormatter {

	public static final String COMPANYREG_FIELD = "marca";
	public static final String SIGNER_FIELD = "signer";
	public static final String SIGNER_TITLE_FIELD = "signertitle";
	public static final String ORGANIZATION_FIELD = "organization";
	public static final String CERTSERIAL_FIELD = "certserial";
	public static final String ISSUER_FIELD = "issuer";
	public static final String DATE_FIELD = "date";
	public static final String REASON_FIELD = "reason";
	public static final String LOCATION_FIELD = "location";
	public static final String CONTACT_FIELD = "contact";
	public static final String TITLE_FIELD = "title";
	/**
	 * Attribute OID under which the DER sequence from buildRevocationSequence is added as a signed
	 * attribute when the ESign asks for revocation info as a signed field.
	 */
	public static final String OID_ADBE_REVOCATION = "1.2.840.113583.1.1.8";
	/**
	 * The three subfilter names below are chosen by applySignatureSubformat and written into the
	 * signature dictionary by buildSignatureDictionary.
	 */
	public static final String PDF_SIGNATURE_SUBFILTER_PKCS7_SHA1 = "adbe.pkcs7.sha1";
	public static final String PDF_SIGNATURE_SUBFILTER_PKCS7_DETACHED = "adbe.pkcs7.detached";
	public static final String PDF_SIGNATURE_SUBFILTER_CADES_DETACHED = "ETSI.CAdES.detached";
	/**
	 * Subfilter and dictionary type that addDocumentTimeStampToPdfStamperImpl writes for document
	 * timestamps, as opposed to ordinary signatures.
	 */
	public static final String PDF_DOCTIMESTAMP_SUBFILTER = "ETSI.RFC3161";
	public static final String PDF_DICTIONARY_DTSP = "DocTimeStamp";
	public static final String SIGNATURE_XML_ATTACHMENT_DESCRIPTION = "XAdES signature";
	public static final String DEFAULT_FONT_FAMILY_NAME = "liberationsans";
	public static final String FONT_STYLE_REGULAR = "regular";
	public static final String FONT_STYLE_ITALIC = "italic";
	public static final String FONT_STYLE_BOLD = "bold";
	public static final String FONT_STYLE_BOLD_ITALIC = "bolditalic";
	public static final Float DEFAULT_FONT_SIZE = ESign.DEFAULT_FONT_SIZE;
	/**
	 * Base number of bytes reserved for the signature contents; the static defaultSignatureSize
	 * starts from it, and calculateSignatureSize adds certificate and revocation sizes on top.
	 */
	public static final int DEFAULT_PKCS7_SIZE = 10000;
	/**
	 * Fixed byte reservation for a document timestamp token; a token whose encoding is longer than
	 * this makes the copy into the padded array throw.
	 */
	public static final int DEFAULT_TIMESTAMP_SIZE = 10000;
	public static final int EXPLICIT = 2;
	public static final int IMPLICIT = 1;
	/**
	 * Points added to the lower edge of the box by computeRectangleCoordinates for each standard
	 * field that is present and switched off, so a box with fewer lines gets shorter.
	 */
	public static final int BOX_FIELD_HEIGHT_SIZE = 5;
	/**
	 * Key under which the XMP schema is stored in the page piece info when XMP parameters are
	 * requested.
	 */
	public static final PdfName CRYPTO_XMP_PDF_NAME = new PdfName("CryptoXmp");

	// THIS VARIABLE IS PERSISTENT DATA PASSED TO PDFFORMATTER OBJECT
	private X509Certificate[] signingCertificates;
	/**
	 * Set by the constructors and by setVisibleImage; in this class it is read only by isImage.
	 */
	private boolean visibleImage;
	
	// THIS VARIABLE IS DERIVED FROM SIGNING OPERATION
	private OutputStream outputStream = null;

	/**
	 * Font size for the appearance text; it is multiplied by zoom before use, and a value of 0 is
	 * what the automatic font size settings set.
	 */
	private float fontSize = DEFAULT_FONT_SIZE;
	private float zoom = 1;

	// LOGGER
	private static final LogToolbox logger25 = LogToolbox.createLogInstance(PDFFormatter.class.getName());
	
	/**
	 * Inner formatter that builds the PKCS7 or CMS structure; prepareDocumentHash creates one, and
	 * setExternalSignatureImpl creates another and clears the field in its finally block.
	 */
	private ESignFormatter signatureFormatter;
	
	/**
	 * Source of the PDF for the next phase; after prepareDocumentHash it points at the signed
	 * output, either as a stream over the bytes in memory or as the destination path.
	 */
	private InputStream inputStream;
	private String filePath;

	/**
	 * Revocation objects and certificates given only by the four-argument constructor; they feed
	 * the signed revocation attribute, the size estimate and the certificates passed to
	 * CMSFormatter.
	 */
	private Collection revocationData;
	private Collection certificateChain;
			
	/**
	 * Built in prepareDocumentHash before calculateSignatureSize runs, because the size estimate
	 * adds its encoded length.
	 */
	private  DERSequence revocationSequence;
	
	/**
	 * Starts as the detached PKCS7 subfilter; applySignatureSubformat may replace it.
	 */
	private String subfilter = PDF_SIGNATURE_SUBFILTER_PKCS7_DETACHED;

	private boolean applySdName;
	private String sdReason;
	private String sdLocation;
	private String sdContact;
	private String customTitle;

	/**
	 * When true, buildSignatureDictionary writes the signing time entry M.
	 */
	private boolean applySigningDate = true;

	// CAMPOS BOX
	private Map boxFields;

	/**
	 * Label text for extra box fields, keyed by field name; computeRectangleCoordinates also
	 * counts its entries to grow the box.
	 */
	private Map<String, String> customBoxFields = null;

	/**
	 * Values that replace certificate-derived text in the box, keyed by field name; stays null
	 * when the ESign gives none.
	 */
	private Map<String, String> customBoxValues = null;
	
	/**
	 * Raw signature value from the last sign() call, returned by getSignatureValue.
	 */
	private byte[] signatureValue = null;
	
	/**
	 * Static, so it is shared by all instances: each document timestamp overwrites it, and
	 * getSignatureTSValue returns the value from the last timestamp made by any instance.
	 */
	private static byte[] signatureTimeStampValue = null;

	/**
	 * Can start false and become true in prepareDocumentHash when the source document already
	 * declares a PDF/A conformance.
	 */
	private boolean pdfACompliant = false;
	private boolean embeddedPdfFont = false;

	private String fontFamily = null;
	private String fontStyle = null;
	
	/**
	 * When true the signature is rendered with mode 3 instead of 2 while a signature image is
	 * applied.
	 */
	private boolean imageWidgetOnly = false;
	
	/**
	 * Reference page size the ESign coordinates are expressed in; computePageRectangle rescales
	 * them onto the real page box, and when it is null the coordinates are used as given.
	 */
	private Rectangle2D documentSize;
	
	/**
	 * Chooses between the rotation-aware box lookups of ITextExtensions and the plain PdfReader
	 * lookups in computePageRectangle.
	 */
	private boolean checkPdfRotation = true;
	
	/**
	 * Passed to ITextExtensions so the signature widget is applied to every page instead of only
	 * the chosen one.
	 */
	private boolean applyWidgetToAllPages = false;
	
	/**
	 * Read once from the forcepdfacompliant property; when true every signing sets a PDF/A
	 * conformance, falling back to 3 when the document has none.
	 */
	private static boolean forcePdfACompliant = false;
	
	/**
	 * Annotations added to the document before the signature appearance is prepared.
	 */
	private List<CustomPdfAnnotation> signatureAnnotations;
	
	// CONTROL DE CAMPOS ESTATICOS DEL CAJETIN
	private static boolean forceStaticBoxFields = false;
	private static boolean forceEnableBoxTitles = true;
	/**
	 * These static flags only take effect when forceStaticBoxFields is true; prepareDocumentHash
	 * then copies them over the per-signature box field map.
	 */
	private static boolean enableBoxFieldTitle = false;
	private static boolean enableBoxFieldCompanyReg = true;
	private static boolean enableBoxFieldSigner = true;
	private static boolean enableBoxFieldOrganization = true;
	private static boolean enableBoxFieldCertSerial = true;
	private static boolean enableBoxFieldIssuer = true;
	private static boolean enableBoxFieldDate = true;
	private static boolean enableBoxFieldReason = false;
	private static boolean enableBoxFieldLocation = false;
	private static boolean enableBoxFieldContact = false;

	/**
	 * Static text values applied only under forceStaticBoxFields; each one replaces customTitle,
	 * sdReason, sdLocation or sdContact when it is non-empty.
	 */
	private static String customTitleField;
	private static String customReasonField;
	private static String customLocationField;
	private static String customContactField;
	
	/**
	 * When false, buildText2Layer prints bare values without labels, such as the signer name alone
	 * instead of "Firmante: " followed by the name.
	 */
	private boolean pdfBoxFieldTitles = true;
	
	/**
	 * Zero or null means no PDF/A level; the value is passed to setPDFXConformance and also
	 * decides whether image transparency is allowed.
	 */
	private Integer pdfaConformance = 0;
	
	/**
	 * When true and xmpSchema is set, the XMP schema is added to the piece info dictionary during
	 * prepareDocumentHash.
	 */
	private boolean addXmpParameters = false;
	
	private CryptoSignerXMPSchema xmpSchema = null;
	
	private boolean commentsEnabled = false;

	private boolean afterEnabled = false;
	
	private boolean addMetadataToPieceInfo = true;
	
	/**
	 * Optional entry added to the signature dictionary holding the encrypted metadata and
	 * biometric byte arrays as hex strings.
	 */
	private PdfCustomMetaData customMetaData = null;
	
	/**
	 * When non-empty, these attachments are passed together with the annotations to
	 * PdfAnnotationUtil.
	 */
	private List<PdfAttachment> attachments;
	
	/**
	 * Certification level handed to the signature appearance; null is treated as 0.
	 */
	private Integer certificationLevel = 0;
	
	/**
	 * Stored negated by negateRotation and applied to the signature graphic when non-zero.
	 */
	private Float imageRotation = 0f;
	
	// PROPIEDADES DE FONDO DE LA FIRMA
	private boolean backgroundTransparent = true;
	/**
	 * Both transparency fields are overwritten from the signaturebackgroundtransparent property in
	 * prepareDocumentHash, so the value copied from the ESign in the constructors is replaced at
	 * signing time.
	 */
	private boolean signatureBackgroundTransparent = backgroundTransparent;
	/**
	 * Read from padesdefaultsignaturesize in the static block, defaulting to DEFAULT_PKCS7_SIZE;
	 * it is the starting value of calculateSignatureSize.
	 */
	private static int defaultSignatureSize = DEFAULT_PKCS7_SIZE;
	protected static String[] defaultBoxFields = {COMPANYREG_FIELD,
												  SIGNER_FIELD,
				  								  SIGNER_TITLE_FIELD,
				  								  ORGANIZATION_FIELD,
				  								  CERTSERIAL_FIELD,
				  								  ISSUER_FIELD,
				  								  DATE_FIELD,
				  								  COMPANYREG_FIELD
				  								  };	

	// TITULOS CUSTOM DEL CAJETIN
	private static String customSignerFieldName;
	/**
	 * Custom labels from properties; when non-empty each replaces the built-in Spanish label of
	 * its line in buildText2Layer.
	 */
	private static String customSignerTitleFieldName;
	private static String customOrganizationFieldName;
	private static String customCertSerialFieldName;
	private static String customIssuerFieldName;
	private static String customDateFieldName;
	private static String customReasonFieldName;
	private static String customLocationFieldName;
	private static String customContactFieldName;

	/**
	 * Shared default background image built once in the static block; it stays null if that fails.
	 */
	private static Image backgroundImage;
	
	/**
	 * Re-read from a property on each buildText2Layer call; false switches the signer line from
	 * the subject common name to the subscriber person name.
	 */
	private boolean useCommonNameAsSigner = true;
	
	/**
	 * Font overrides re-read from properties on each prepareDocumentHash call; a non-empty family,
	 * style or size replaces the one from the ESign.
	 */
	private String defaultFontFamily = null;
	private String defaultFontStyle = null;
	private Float defaultFontSize = null;
	/**
	 * Defaults to true, which makes the final font size 0 unless the property sets it to false.
	 */
	private Boolean forceAutomaticFontSize = true;
	private boolean enableAutomaticFontSize = true;

	/**
	 * The forcesigappeaborder property can force a border over whatever the ESign asked for.
	 */
	private Boolean forceSignatureBorder = false;
	private boolean signatureBoxBorder = false;
	private float borderWidth = 0;
	private Color borderColor = null;
	private int borderSide = 0;
	
	/**
	 * Re-read from forcedisbacksigappeaimg in prepareDocumentHash; when true a background image
	 * given in the ESign is ignored.
	 */
	private Boolean disableBackgroundImage = null;
	
	// ***************************************************************************
	// ********************** STATIC BLOCK ***************************************
	// ***************************************************************************
	static {

		// FORCE PDF COMPLIANT
		forcePdfACompliant = readForcePdfAProperty();

		// STATIC BOX FIELD PROPERTIES
		try {
			String forceCheckBoxedFieldsProperty = null;
			
			// Only the exact text true after trimming turns static box fields on, and only then
			// are the per-field properties below read; each flag changes only for true or false,
			// so any other text keeps the default set in its declaration.
			if (((forceCheckBoxedFieldsProperty = PropertiesManager
					.getProperty("crypto", "forcestaticboxfields")) != null)
					&& (forceCheckBoxedFieldsProperty.trim().equals("true"))) {
				forceStaticBoxFields = true;
				
				String forceEnableBoxTitlesProperty = null;
				
				if ((forceEnableBoxTitlesProperty = PropertiesManager
						.getProperty("crypto", "forceenableboxtitles")) != null
						&& (forceEnableBoxTitlesProperty.trim().equals("true"))) {
					forceEnableBoxTitles = true;
				} else if (forceEnableBoxTitlesProperty != null
						&& (forceEnableBoxTitlesProperty.trim().equals("false"))) {
					forceEnableBoxTitles = false;
				}

				String titlePropertyVal = null;
				
				if ((titlePropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldtitle")) != null
						&& (titlePropertyVal.trim().equals("true"))) {
					enableBoxFieldTitle = true;
				} else if (titlePropertyVal != null
						&& (titlePropertyVal.trim().equals("false"))) {
					enableBoxFieldTitle = false;
				}

				String markPropertyVal = null;
				
				if ((markPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldcompanyreg")) != null
						&& (markPropertyVal.trim().equals("true"))) {
					enableBoxFieldCompanyReg = true;
				} else if (markPropertyVal != null
						&& (markPropertyVal.trim().equals("false"))) {
					enableBoxFieldCompanyReg = false;
				}

				String signerPropertyVal = null;
				
				if ((signerPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldsigner")) != null
						&& (signerPropertyVal.trim().equals("true"))) {
					enableBoxFieldSigner = true;
				} else if (signerPropertyVal != null
						&& (signerPropertyVal.trim().equals("false"))) {
					enableBoxFieldSigner = false;
				}

				String organizationPropertyVal = null;
				
				if ((organizationPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldorganization")) != null
						&& (organizationPropertyVal.trim().equals("true"))) {
					enableBoxFieldOrganization = true;
				} else if (organizationPropertyVal != null
						&& (organizationPropertyVal.trim().equals("false"))) {
					enableBoxFieldOrganization = false;
				}

				String certserialPropertyVal = null;
				
				if ((certserialPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldcertserial")) != null
						&& (certserialPropertyVal.trim().equals("true"))) {
					enableBoxFieldCertSerial = true;
				} else if (certserialPropertyVal != null
						&& (certserialPropertyVal.trim().equals("false"))) {
					enableBoxFieldCertSerial = false;
				}

				String issuerPropertyVal = null;
				
				if ((issuerPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldissuer")) != null
						&& (issuerPropertyVal.trim().equals("true"))) {
					enableBoxFieldIssuer = true;
				} else if (issuerPropertyVal != null
						&& (issuerPropertyVal.trim().equals("false"))) {
					enableBoxFieldIssuer = false;
				}

				String datePropertyVal = null;
				
				if ((datePropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfielddate")) != null
						&& (datePropertyVal.trim().equals("true"))) {
					enableBoxFieldDate = true;
				} else if (datePropertyVal != null
						&& (datePropertyVal.trim().equals("false"))) {
					enableBoxFieldDate = false;
				}

				String reasonPropertyVal = null;
				
				if ((reasonPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldreason")) != null
						&& (reasonPropertyVal.trim().equals("true"))) {
					enableBoxFieldReason = true;
				} else if (reasonPropertyVal != null
						&& (reasonPropertyVal.trim().equals("false"))) {
					enableBoxFieldReason = false;
				}

				String locationPropertyVal = null;
				
				if ((locationPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldlocation")) != null
						&& (locationPropertyVal.trim().equals("true"))) {
					enableBoxFieldLocation = true;
				} else if (locationPropertyVal != null
						&& (locationPropertyVal.trim().equals("false"))) {
					enableBoxFieldLocation = false;
				}

				String contactPropertyVal = null;
				
				if ((contactPropertyVal = PropertiesManager
						.getProperty("crypto", "enableboxfieldcontact")) != null
						&& (contactPropertyVal.trim().equals("true"))) {
					enableBoxFieldContact = true;
				} else if (contactPropertyVal != null
						&& (contactPropertyVal.trim().equals("false"))) {
					enableBoxFieldContact = false;
				}

				String customTitleFieldPropertyVal = null;

				// Custom texts apply only when the property is present and non-empty; otherwise
				// the static field stays null and prepareDocumentHash leaves the per-signature
				// value alone.
				if ((customTitleFieldPropertyVal = PropertiesManager.getProperty("crypto", "customtitlefield")) != null
						&& !customTitleFieldPropertyVal.isEmpty()) {
					customTitleField = customTitleFieldPropertyVal;
				}
				
				String customReasonFieldPropertyVal = null;

				if ((customReasonFieldPropertyVal = PropertiesManager.getProperty("crypto", "customreasonfield")) != null
						&& !customReasonFieldPropertyVal.isEmpty()) {
					customReasonField = customReasonFieldPropertyVal;
				}

				String customLocationFieldPropertyVal = null;

				if ((customLocationFieldPropertyVal = PropertiesManager.getProperty("crypto", "customlocationfield")) != null
						&& !customLocationFieldPropertyVal.isEmpty()) {
					customLocationField = customLocationFieldPropertyVal;
				}

				String customContactFieldPropertyVal = null;

				if ((customContactFieldPropertyVal = PropertiesManager.getProperty("crypto", "customcontactfield")) != null
						&& !customContactFieldPropertyVal.isEmpty()) {
					customContactField = customContactFieldPropertyVal;
				}
			} else
				forceStaticBoxFields = false;

			// Logs the resolved static box settings, including defaults that no property changed.
			logger25.debug("forceStaticBoxFields : " + forceStaticBoxFields);
			logger25.debug("forceEnableBoxTitles : " + forceEnableBoxTitles);
			logger25.debug("enableBoxFieldTitle : " + enableBoxFieldTitle);
			logger25.debug("enableBoxFieldCompanyReg : " + enableBoxFieldCompanyReg);
			logger25.debug("enableBoxFieldSigner : " + enableBoxFieldSigner);
			logger25.debug("enableBoxFieldOrganization : " + enableBoxFieldOrganization);
			logger25.debug("enableBoxFieldCertSerial : " + enableBoxFieldCertSerial);
			logger25.debug("enableBoxFieldIssuer : " + enableBoxFieldIssuer);
			logger25.debug("enableBoxFieldDate : " + enableBoxFieldDate);
			logger25.debug("enableBoxFieldReason : " + enableBoxFieldReason);
			logger25.debug("enableBoxFieldLocation : " + enableBoxFieldLocation);
			logger25.debug("enableBoxFieldContact : " + enableBoxFieldContact);
			logger25.debug("customTitleField : " + customTitleField);
			logger25.debug("customReasonField : " + customReasonField);
			logger25.debug("customLocationField : " + customLocationField);
			logger25.debug("customContactField : " + customContactField);
		} catch (Exception e) {
			// An exception in any read above skips the reads after it, while flags already
			// assigned keep their new values.
			logger25
					.error(
							"Error comprobando propiedad checkstaticboxfields para campos estaticos del cajetin de firma pdf",
							e);
		}
		
		// CUSTOM BOX FIELD TITLES
		try {
			// Custom labels are read whether or not static box fields are forced; an absent
			// property leaves the field null, and buildText2Layer then uses its built-in label.
			customSignerFieldName = PropertiesManager.getProperty("crypto", "customsignerfieldname");
			customSignerTitleFieldName = PropertiesManager.getProperty("crypto", "customsignertitlefieldname");
			customOrganizationFieldName = PropertiesManager.getProperty("crypto", "customorganizationfieldname");
			customCertSerialFieldName = PropertiesManager.getProperty("crypto", "customcertserialfieldname");
			customIssuerFieldName = PropertiesManager.getProperty("crypto", "customissuerfieldname");
			customDateFieldName = PropertiesManager.getProperty("crypto", "customdatefieldname");
			customReasonFieldName = PropertiesManager.getProperty("crypto", "customreasonfieldname");
			customLocationFieldName = PropertiesManager.getProperty("crypto", "customlocationfieldname");
			customContactFieldName = PropertiesManager.getProperty("crypto", "customcontactfieldname");
		} catch (Exception ex) {
			logger25.errorWithTrace("Error al recuperar los titulos custom del cajetin de firma", ex);
		}

		// Tamanyo por defecto de firma
		defaultSignatureSize = PropertiesManager.getPropertyOrDefault("crypto", "padesdefaultsignaturesize", DEFAULT_PKCS7_SIZE);	

		// The shared background image is decoded from embedded base64 once; on failure it stays
		// null, and prepareDocumentHash then has no fallback image.
		try {
			// BACKGROUND IMAGE 1X1PX
			backgroundImage = Image.getInstance(Conversions.base64ToBytes("R0lGODlhAQABAIAAAP///////yH+FUNyZWF0ZWQgd2l0aCBUaGUgR0lNUAAsAAAAAAEAAQAAAgJEAQA7"));
		} catch (Exception e) {
			logger25.errorWithTrace("Error al instanciar imagen background : R0lGODlhAQABAIAAAP///////yH+FUNyZWF0ZWQgd2l0aCBUaGUgR0lNUAAsAAAAAAEAAQAAAgJEAQA7", e);
		}		
	}
	// ***************************************************************************
	// ********************** STATIC BLOCK ***************************************
	// ***************************************************************************
	

	public PDFFormatter() {

		// Builds only the default box field map; signObj stays unset, so the signing methods need
		// one of the ESign constructors.
		boxFields = buildDefaultBoxFieldParameters();

	}

	
	/**
	 * 
	 * Constructor from ESign object
	 * @param signObj Information about signing operation
	 * @throws ESignFormatterException ESignFormatterException
	 */	
	@SuppressWarnings("unchecked")
	public PDFFormatter(ESign signObj) throws ESignFormatterException {

		// Copies every setting from the ESign into fields; addCertificateInfo needs
		// signObj.signingCertificate, and any exception is logged and rethrown as
		// ESignFormatterException.
		try {
			this.signObj = signObj;
			visibleImage = true;

			// A null box field map from the ESign is replaced by the defaults, so later code can
			// call get on it without a null check.
			if (this.signObj.getBoxFields() != null)
				boxFields = this.signObj.getBoxFields();
			else
				boxFields = buildDefaultBoxFieldParameters();
			
			customBoxFields = signObj.getPdfCustomBoxFields();
			
			if (this.signObj.getPdfCustomBoxValues() != null)
				customBoxValues = this.signObj.getPdfCustomBoxValues();
			
			signatureAnnotations = signObj.getSignatureAnnotations();

			embeddedPdfFont = this.signObj.isEmbeddedPdfFont();

			pdfACompliant = this.signObj.isPdfACompliant();

			fontFamily = signObj.getFontFamily();
			
			fontStyle = signObj.getFontStyle();

			zoom = this.signObj.getPdfZoom();

			fontSize = this.signObj.getPdfFontSize();
			
			enableAutomaticFontSize = this.signObj.isEnableAutomaticFontSize();

			// The message digest and signature algorithms come from the ESign here, while the
			// stream and path constructors fix SHA-1 for the message digest.
			this.messageDigestAlgorithm = this.signObj
					.getMessageDigestAlgorithm();
			
			this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();
			
			applyMaxAttachedFileSign = this.signObj.isApplyMaxAttachedFileSign();
			
			maxAttachedFileSign = this.signObj.getMaxAttachedFileSign();
			
			imageWidgetOnly = this.signObj.isPdfImageWidgetOnly();
			documentSize = this.signObj.getPdfDocumentSize();
			
			checkPdfRotation = this.signObj.isCheckPdfRotation();
			
			applyWidgetToAllPages = this.signObj.isApplyPdfSignatureWidgetToAllPages();
			
			// Runs before loadSignDataOptions, but both only set fields, so their relative order
			// does not change the result.
			applySignatureSubformat(this.signObj.getSignatureSubformat());

			loadSignDataOptions();

			addSignatureProperties();

			// Parses the signing certificate into signingCertificates, which
			// buildSignatureDictionary and prepareDocumentHash read later.
			addCertificateInfo();

			customTitle = this.signObj.getPdfBoxCustomTitle();
			
			pdfBoxFieldTitles = signObj.isPdfBoxFieldTitles();
			
			// Lets the ESign derive its PDF image from its data objects before the image settings
			// are read at signing time.
			this.signObj.setPdfImageFromSignDataObjects();

			addXmpParameters = this.signObj.isAddXmpParameters();
			
			xmpSchema = this.signObj.getSignatureXmpMapParameters();
			
			customMetaData = this.signObj.getPdfCustomMetaData();
			
			attachments = this.signObj.getPdfAttachmentList();
			
			certificationLevel = this.signObj.getPdfSignatureCertificationLevel();
			
			// The ESign rotation is stored with its sign inverted; for example 90 becomes -90.
			imageRotation = negateRotation(this.signObj.getSignatureImageRotation());
			
			// This value is later replaced from a property during prepareDocumentHash.
			signatureBackgroundTransparent = this.signObj.isPdfSignatureBackgroundTransparent();
			
			// BORDE DEL CAJETIN
			signatureBoxBorder = this.signObj.isEnableSignatureBoxBorder();
			borderWidth = this.signObj.getSignatureBoxBorderWidth();
			borderColor = this.signObj.getSignatureBoxBorderColor();
			borderSide = this.signObj.getSignatureBoxBorderSide();

		} catch (Exception e) {
			logger25.errorWithTrace("Error al inicializar PDFFormatter", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	
	/**
	 * 
	 * Constructor from ESign object
	 * @param signObj Information about signing operation
	 * @param visibleImage Define if document sign include visible signature image
	 * @throws ESignFormatterException ESignFormatterException
	 */
	@SuppressWarnings("unchecked")
	public PDFFormatter(ESign signObj, boolean visibleImage) throws ESignFormatterException {
		
		try { 
			this.signObj = signObj;
			// Same setup as the one-argument ESign constructor, except that the caller decides
			// whether the signature is visible.
			this.visibleImage = visibleImage;

			if (this.signObj.getBoxFields() != null)
				boxFields = this.signObj.getBoxFields();
			else
				boxFields = buildDefaultBoxFieldParameters();

			customBoxFields = signObj.getPdfCustomBoxFields();
			
			if (this.signObj.getPdfCustomBoxValues() != null)
				customBoxValues = this.signObj.getPdfCustomBoxValues();
				
			signatureAnnotations = signObj.getSignatureAnnotations();
			
			embeddedPdfFont = this.signObj.isEmbeddedPdfFont();
			
			pdfACompliant = this.signObj.isPdfACompliant();

			fontFamily = signObj.getFontFamily();
			
			fontStyle = signObj.getFontStyle();
			
			zoom = this.signObj.getPdfZoom();
			
			fontSize = this.signObj.getPdfFontSize();

			enableAutomaticFontSize = this.signObj.isEnableAutomaticFontSize();

			this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
			
			this.signatureDigestAlgorithm = signObj.getSignatureDigestAlgorithm();

			applyMaxAttachedFileSign = this.signObj.isApplyMaxAttachedFileSign();
			
			maxAttachedFileSign = this.signObj.getMaxAttachedFileSign();
			
			imageWidgetOnly = this.signObj.isPdfImageWidgetOnly();
			
			documentSize = this.signObj.getPdfDocumentSize();
			
			checkPdfRotation = this.signObj.isCheckPdfRotation();
			
			applyWidgetToAllPages = this.signObj.isApplyPdfSignatureWidgetToAllPages();
			
			applySignatureSubformat(this.signObj.getSignatureSubformat());

			loadSignDataOptions();
			
			addSignatureProperties();
			
			addCertificateInfo();
			
			customTitle = this.signObj.getPdfBoxCustomTitle();
			
			pdfBoxFieldTitles = signObj.isPdfBoxFieldTitles();
			
			this.signObj.setPdfImageFromSignDataObjects();

			addXmpParameters = this.signObj.isAddXmpParameters();
			
			xmpSchema = this.signObj.getSignatureXmpMapParameters();
			
			customMetaData = this.signObj.getPdfCustomMetaData();
			
			attachments = this.signObj.getPdfAttachmentList();
			
			certificationLevel = this.signObj.getPdfSignatureCertificationLevel();
			
			imageRotation = negateRotation(this.signObj.getSignatureImageRotation());
			
			signatureBackgroundTransparent = this.signObj.isPdfSignatureBackgroundTransparent();

			// BORDE DEL CAJETIN
			signatureBoxBorder = this.signObj.isEnableSignatureBoxBorder();
			borderWidth = this.signObj.getSignatureBoxBorderWidth();
			borderColor = this.signObj.getSignatureBoxBorderColor();
			borderSide = this.signObj.getSignatureBoxBorderSide();
			
		} catch (Exception e) {
			logger25.errorWithTrace("", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

	}

	
	/**
	 * 
	 * Constructor from InputStream object
	 * @param is InputStream
	 * @throws ESignFormatterException ESignFormatterException
	 */
	public PDFFormatter(InputStream is) throws ESignFormatterException {

		try {						
			// Prepares only the external signature phase: signObj stays null, so
			// setExternalSignatureImpl reads the PDF from this stream and, without a destination,
			// leaves its result in a ByteArrayOutputStream.
			this.inputStream = is;
			
			this.messageDigestAlgorithm = "SHA-1";

		} catch (Exception e) {
			logger25.errorWithTrace("", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	
	/**
	 * Constructor from file path
	 * @param filePath String path of input file
	 * @throws ESignFormatterException ESignFormatterException
	 */
	public PDFFormatter(String filePath) throws ESignFormatterException {
		try {
			// Like the stream constructor but with a path; setExternalSignatureImpl decides from
			// the file size whether to load it into memory or patch it in place.
			this.filePath = filePath;

			this.messageDigestAlgorithm = "SHA-1";

		} catch (Exception e) {
			logger25.errorWithTrace("", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}

	}
	
	
	/**
	 * 
	 * Constructor from ESign object
	 * @param signObj Information about signing operation
	 * @param visibleImage Define if document sign include visible signature image
	 * @param revocationData OCSPs & CRLs for nested signatures
	 * @param certificateChain Collection of X509Certificate
	 * @throws ESignFormatterException ESignFormatterException
	 */
	@SuppressWarnings("unchecked")
	public PDFFormatter(ESign signObj, boolean visibleImage, Collection revocationData, Collection certificateChain) throws ESignFormatterException {
		// Also keeps the revocation data and certificate chain used to build nested or LTV
		// signatures.
		try { 
			this.signObj = signObj;
			this.visibleImage = visibleImage;
			
			this.revocationData = revocationData;
			this.certificateChain = certificateChain;

			if (signObj.getBoxFields() != null)
				boxFields = signObj.getBoxFields();
			else
				boxFields = buildDefaultBoxFieldParameters();

			customBoxFields = signObj.getPdfCustomBoxFields();
			
			if (this.signObj.getPdfCustomBoxValues() != null)
				customBoxValues = this.signObj.getPdfCustomBoxValues();
								
			signatureAnnotations = signObj.getSignatureAnnotations();
			
			embeddedPdfFont = this.signObj.isEmbeddedPdfFont();

			pdfACompliant = this.signObj.isPdfACompliant();
			
			fontFamily = signObj.getFontFamily();

			fontStyle = signObj.getFontStyle();
			
			zoom = signObj.getPdfZoom();
			
			fontSize = signObj.getPdfFontSize();

			enableAutomaticFontSize = this.signObj.isEnableAutomaticFontSize();

			this.messageDigestAlgorithm = signObj.getMessageDigestAlgorithm();
			
			this.signatureDigestAlgorithm = signObj.getSignatureDigestAlgorithm();
			
			applyMaxAttachedFileSign = this.signObj.isApplyMaxAttachedFileSign();
			
			maxAttachedFileSign = this.signObj.getMaxAttachedFileSign();
			
			imageWidgetOnly = this.signObj.isPdfImageWidgetOnly();
			
			documentSize = this.signObj.getPdfDocumentSize();
			
			// Unlike the other ESign constructors, this one does not copy isCheckPdfRotation, so
			// checkPdfRotation keeps its default of true.
			applyWidgetToAllPages = this.signObj.isApplyPdfSignatureWidgetToAllPages();
			
			applySignatureSubformat(this.signObj.getSignatureSubformat());
					
			loadSignDataOptions();

			addSignatureProperties();

			addCertificateInfo();
			
			customTitle = this.signObj.getPdfBoxCustomTitle();

			pdfBoxFieldTitles = signObj.isPdfBoxFieldTitles();
			
			this.signObj.setPdfImageFromSignDataObjects();

			addXmpParameters = this.signObj.isAddXmpParameters();
			
			xmpSchema = this.signObj.getSignatureXmpMapParameters();
			
			customMetaData = this.signObj.getPdfCustomMetaData();
			
			attachments = this.signObj.getPdfAttachmentList();
			
			certificationLevel = this.signObj.getPdfSignatureCertificationLevel();
			
			imageRotation = negateRotation(this.signObj.getSignatureImageRotation());

			signatureBackgroundTransparent = this.signObj.isPdfSignatureBackgroundTransparent();
			
			// BORDE DEL CAJETIN
			signatureBoxBorder = this.signObj.isEnableSignatureBoxBorder();
			borderWidth = this.signObj.getSignatureBoxBorderWidth();
			borderColor = this.signObj.getSignatureBoxBorderColor();
			borderSide = this.signObj.getSignatureBoxBorderSide();
		} catch (Exception e) {
			logger25.errorWithTrace("", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	
	/**
	 * Maps the subformat to a subfilter: null, empty or PADES_BASIC give the detached PKCS7 name,
	 * PADES_BASIC_SHA1 gives the SHA-1 name, and the CAdES and LTV variants give the CAdES name;
	 * any other value leaves the current subfilter unchanged.
	 */
	private void applySignatureSubformat(String signatureSubformat) {
		
		if ((signatureSubformat != null) && (!signatureSubformat.equals("")) && (!signatureSubformat.equals("PADES_BASIC"))) {
			
			if (signatureSubformat.equals("PADES_BASIC_SHA1")) 
				subfilter = PDF_SIGNATURE_SUBFILTER_PKCS7_SHA1;
			else if ((signatureSubformat.equals("PADES_CADES_BES"))
					|| (signatureSubformat.equals("PADES_CADES_EPES"))  
					|| (signatureSubformat.equals("PADES_CADES_BES_LTV"))
					|| (signatureSubformat.equals("PADES_CADES_EPES_LTV"))  
					|| (signatureSubformat.equals("PADES_LTV")))
				subfilter = PDF_SIGNATURE_SUBFILTER_CADES_DETACHED;
			
		} else
			subfilter = PDF_SIGNATURE_SUBFILTER_PKCS7_DETACHED;
	}

	
	/**
	 * Copies the name, date, reason, contact and location options used by the signature dictionary
	 * and the box text; nothing changes when signObj is null.
	 */
	private void loadSignDataOptions() throws Exception {

		if (signObj != null) {
			applySdName = this.signObj.isApplysdName();
			applySigningDate = this.signObj.isApplySdM();
			sdReason = this.signObj.getSdReason();
			sdContact = this.signObj.getSdContact();
			sdLocation = this.signObj.getSdLocation();
		}

	}

	/**
	 * No implementado para formato pdf
	 */
	@Override
	public void addSignatureProperties() throws Exception {
		// Called from the ESign constructors; PDF signature properties are set on the appearance
		// in prepareDocumentHash instead.
		return;
	}

	/**
	 * No implementado para formato pdf
	 */
	@Override
	public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException {
		// The data to be signed is produced by prepareDocumentHash through the inner formatter,
		// not here.
		return;
	}

	// RECUPERAMOS LA INFORMACION DEL CERTIFICADO DE FIRMA
	@Override
	public void addCertificateInfo() throws Exception {
		// Re-parses the signing certificate through the BC provider, so that provider must be
		// registered; a null signing certificate fails here with a NullPointerException.
		X509Certificate cert = this.signObj.signingCertificate;

		ByteArrayInputStream bais = new ByteArrayInputStream(cert.getEncoded());

		CertificateFactory cf;
		cf = CertificateFactory.getInstance("X.509", "BC");
		
		// A one-element chain is enough because setCrypto and the common name lookup read only the
		// first certificate.
		Certificate[] chain = new Certificate[1];
		
		chain[0] = cf.generateCertificate(bais);
		
		this.signingCertificates = new X509Certificate[1];
		signingCertificates[0] = (X509Certificate) chain[0];
	}

	
	/**
	 * 
	 * Apply signature for this formatter
	 * @param signKey Private key to sign document
	 */
	@Override
	public void sign(PrivateKey signKey) throws ESignFormatterException {
		
		// Runs both phases in one call: prepareDocumentHash writes the PDF with a placeholder and
		// returns the bytes to sign, the private key signs them, and setExternalSignature embeds
		// the result.
		try {
			
			Signature signature = null;
			
			// A provider named assembla, or no provider, makes the JCA pick the default provider
			// for signatureDigestAlgorithm.
			if ((this.getProvider() != null)
					&& (!this.getProvider().equals("assembla")))
				signature = Signature.getInstance(this.signatureDigestAlgorithm,
						this.getProvider());
			else
				signature = Signature.getInstance(this.signatureDigestAlgorithm);
			
			// initSign must come before update, otherwise the Signature object throws.
			signature.initSign(signKey);
									
			// The bytes returned by the inner formatter are fed to the Signature object, which
			// applies the digest named in signatureDigestAlgorithm itself.
			signature.update(this.prepareDocumentHash(signKey));
			
			byte[] signatureValue = signature.sign();
			
			// The timestamp, chain and CRL settings all come from the ESign; the verified chain
			// and CRLs are copied into new lists before being passed on.
			this.setExternalSignature(signatureValue, this.signatureDigestAlgorithm, this.signObj.getSignatureSubformat(),
					this.signObj.isTimeStampingRequired(), this.signObj.getTSAAuthority(), this.signObj.getTimestampUser(),
					this.signObj.getTimestampPassword(), this.signObj.getTimestampCertIn(),  this.signObj.getTimestampJksPath(),
					this.signObj.getTimestampJksPassword(), this.signObj.isVerifyTimeStamp(), this.signObj.signingCertificate,
					new ArrayList(this.signObj.getVerifiedCertificateChain()), new ArrayList(this.signObj.getVerifiedCRLs()), -1, this.signObj.isAddSignatureTimeStampValidationData());
			
			// Stored only after embedding succeeds, so a failed embedding leaves the previous
			// value in place.
			this.signatureValue = signatureValue;
			
		} catch (ESignFormatterException e) {
			logger25.error("[PDFFormatter]-signImp: ESignFormatterException");
			throw e;
		} catch (Exception e) {
			throw new ESignFormatterException(
					"[signImp] Error al firmar el documento pdf.", e);
		}

	}

	
	/**
	 * 
	 * Apply visible image or not for this formatter
	 * @param visibleImage Define if document sign include visible signature image
	 */
	public void setVisibleImage(boolean visibleImage) {
		this.visibleImage = visibleImage;
	}

	/**
	 * Builds the signature dictionary written before the contents placeholder; optional entries
	 * are added only when their source value is set and non-empty.
	 */
	private PdfDictionary buildSignatureDictionary(Calendar signingDateCal) throws Exception {

		PdfDictionary dic = new PdfDictionary();

		dic.put(PdfName.FT, PdfName.SIG);
		// Filter, subfilter and type are always written; the subfilter comes from
		// applySignatureSubformat.
		dic.put(PdfName.FILTER, new PdfName("Adobe.PPKLite"));
		dic.put(PdfName.SUBFILTER, new PdfName(subfilter));

		// The signing time comes from the calendar captured at the start of prepareDocumentHash.
		if (applySigningDate)
			dic.put(PdfName.M, new PdfDate(signingDateCal));

		// Signer name
		if (applySdName)
			dic.put(PdfName.NAME, new PdfString(PdfPKCS7
					.getSubjectFields(this.signingCertificates[0]).getField(
							"CN")));

		// Contact Info
		if ((sdContact != null) && (!sdContact.equals("")))
			dic.put(PdfName.CONTACTINFO, new PdfString(sdContact));

		// Location
		if ((sdLocation != null) && (!sdLocation.equals("")))
			dic.put(PdfName.LOCATION, new PdfString(sdLocation));

		// Reason
		if ((sdReason != null) && (!sdReason.equals("")))
			dic.put(PdfName.REASON, new PdfString(sdReason));
		
		// CUSTOM META DATA
		if(customMetaData != null) {
			
			// The custom entry name comes from the metadata object, and the entries inside are
			// numbered from 1.
			PdfName signatureCustomMetaDataEntry = new PdfName(customMetaData.getCustomDiccionaryEntryName());
							
			PdfDictionary customDictionary = new PdfDictionary();

			// For example, two metadata arrays become encryptedMetaData1 and encryptedMetaData2.
			int i = 1;
			
			List metaData = customMetaData.getMetaData();
			for(byte[] data : (List<byte[]>) metaData) {
	             customDictionary.put(new PdfName("encryptedMetaData" + String.valueOf(i)), new PdfString(data).setHexWriting(true));
	             i++;
	        }
			
			// Numbering restarts for biometric data, so its keys begin at encryptedBiometricData1
			// and never clash with the metadata keys.
			i = 1;
			
			List biometricData = customMetaData.getBiometricData();
			for(byte[] data : (List<byte[]>) biometricData) {
	             customDictionary.put(new PdfName("encryptedBiometricData" + String.valueOf(i)), new PdfString(data).setHexWriting(true));
	             i++;
	        }
			
			// Each array is stored as a hex string, which keeps binary bytes intact in the PDF
			// text.
			dic.put(signatureCustomMetaDataEntry, customDictionary);
		}
		
		return dic;

	}

	
	/**
	 * Writes the PDF with a reserved signature placeholder and returns the bytes the key must
	 * sign; as side effects it replaces the ESign data object with the byte-range stream and
	 * repoints filePath or inputStream at the output.
	 */
	private byte[] prepareDocumentHash(Key signKey) throws ESignFormatterException {
		
		byte[] hash = null;
		
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		
		ArrayList signatureNamesInOrder = null;
		ArrayList signedAttributeSet = null;
		
		AcroFields af = null;

		boolean useRandomAccessBit;
		
		try {
			
			// Captured once so the M entry written by buildSignatureDictionary has a single fixed
			// time.
			Calendar signingDateCal = Calendar.getInstance();
				
			// GENERATE OUPUTSTREAM
			filePath = this.signObj.getSignDataObject(0).getDataAsFilePath();
			// checkMaxAttachedFileSize chooses the mode: true streams the source file from disk
			// and writes directly to the destination path, false loads the whole PDF into memory.
			useRandomAccessBit = checkMaxAttachedFileSize(filePath); 

			if(useRandomAccessBit) {
				// plainRandomAccess is a static library flag shared by the whole JVM, so its value
				// at the moment each reader is created decides how that reader opens the file.
				Document.plainRandomAccess = true;
				outputStream = new FileOutputStream(getDestinationPath());
			} else {
				Document.plainRandomAccess = false;
				inputStream = new ByteArrayInputStream(this.signObj.getSignDataObject(0).getDataAsByteArray());
				// Without a destination path the result stays in memory, and getSignedDocBytes
				// later reads it back from this ByteArrayOutputStream.
				if (this.signObj.getSignatureDestinationPath() != null)
					outputStream = new FileOutputStream(getDestinationPath());
				else
					outputStream = new ByteArrayOutputStream();
			}


			// GENERATE reader
			if (this.signObj.getPdfOwnerPassword() != null) {
					// A null owner password cannot be used here, so the password and no-password
					// cases build readers separately.
					if(useRandomAccessBit)
						pdfReader = new PdfReader(new RandomAccessFileOrArray(filePath), this.signObj.getPdfOwnerPassword().getBytes());
					else if (inputStream != null)
						pdfReader = new PdfReader(inputStream, this.signObj.getPdfOwnerPassword().getBytes());
			} else {
				if(useRandomAccessBit) {
					pdfReader = new PdfReader(new RandomAccessFileOrArray(filePath), null);
					// Reset straight after opening the reader so later readers in this JVM use the
					// default mode; the password branch does not reset it.
					Document.plainRandomAccess = false;
				} else if(inputStream != null)
					pdfReader = new PdfReader(new RandomAccessFileOrArray(inputStream), null);				
			}
									
			// The AcroFields are read only to count existing signatures.
			af = pdfReader.getAcroFields();			
			boolean first = false;
			// first ends true exactly when the document already has at least one signature; the
			// loop body never reads the index.
			signatureNamesInOrder = af.getSignatureNames();
			
			// El documento ya contiene firmas: se firma en modo append
			for (int i = 0; i < signatureNamesInOrder.size(); i++) {
				first = true;
			}
										
			// Append mode keeps earlier revisions byte-identical so existing signatures stay
			// valid; random access mode also needs a temporary file for the stamper.
			if(first) {
				if(useRandomAccessBit) 
					pdfStamper = PdfStamper.createSignature(pdfReader, outputStream, '\0', new File(getTempFilePath()), true);
				else
					pdfStamper = PdfStamper.createSignature(pdfReader, outputStream, '\0', null, true);
			} else {			
				if(useRandomAccessBit) 
					pdfStamper = PdfStamper.createSignature(pdfReader, outputStream, '\0', new File(getTempFilePath()));
				else
					pdfStamper = PdfStamper.createSignature(pdfReader, outputStream, '\0', null);
			}	
			
			// Permissions are reapplied only to documents with no signature yet: unencrypted ones
			// get encryption mode 8, encrypted ones with a 128-bit key get mode 3, and other
			// encrypted ones get no call.
			int permissions = pdfReader.getPermissions();
			if ((permissions != 0) && (!first)) {				
				if (!pdfReader.isEncrypted()) {
					pdfStamper.setEncryption(8, null, null, permissions);
				} else {	
					if(pdfReader.is128Key()) 
						pdfStamper.setEncryption(3, null, null, permissions);
				}

			}

			// PDFA compliant
			if (!pdfACompliant) {				
				// If the source already declares a PDF/A conformance other than 0, the signature
				// is treated as PDF/A: fonts are embedded and image transparency may be dropped.
				pdfaConformance = pdf2pdfA.getPDFAConformace(pdfReader);				
				if ((pdfaConformance != null) && (pdfaConformance.intValue() != 0))
					pdfACompliant = true;				
			}
			
			// Annotations are added before the signature is prepared so the byte ranges cover
			// them; attachments are passed only when present.
			if ((signatureAnnotations != null) && (!signatureAnnotations.isEmpty())) {
				if((attachments == null) || (attachments.isEmpty()))
					PdfAnnotationUtil.addAnnotationList(pdfStamper, signatureAnnotations, pdfACompliant);
				else
					PdfAnnotationUtil.addAnnotationList(pdfStamper, signatureAnnotations, attachments, pdfACompliant);
			}
			
			// PDFA compliant forzado por propiedad
			if ((pdfACompliant) || (forcePdfACompliant)) {
				
				// When forced, the document's own conformance is kept if it has one, otherwise 3
				// is used.
				if (forcePdfACompliant) { 
					pdfaConformance = pdf2pdfA.getPDFAConformace(pdfReader);
					if ((pdfaConformance == null) || (pdfaConformance.intValue() == 0))
						pdfaConformance = 3;
				}
								
				// PDF/A output requires embedded fonts, so the ESign choice is overridden here.
				embeddedPdfFont = true;
				pdfStamper.getWriter().setPDFXConformance(pdfaConformance);
								
			}
			
			// certification level
			PdfSignatureAppearance sap = pdfStamper.getSignatureAppearance();
			
			// A null certification level becomes 0.
			if (certificationLevel != null)
				sap.setCertificationLevel(certificationLevel);
			else 
				sap.setCertificationLevel(0);
			
			try {
				// Static box fields replace the per-signature flags for every standard field
				// except the signer title, which keeps the value it already had.
				if (forceStaticBoxFields) {
					// CAMPOS BOX
					if (boxFields == null)
						boxFields = new HashMap();
					
					// A null map is replaced with a new one first, so these puts never fail on a
					// missing map.
					boxFields.put(TITLE_FIELD, enableBoxFieldTitle);
					boxFields.put(COMPANYREG_FIELD, enableBoxFieldCompanyReg);
					boxFields.put(SIGNER_FIELD, enableBoxFieldSigner);
					boxFields.put(ORGANIZATION_FIELD, enableBoxFieldOrganization);
					boxFields.put(CERTSERIAL_FIELD, enableBoxFieldCertSerial);
					boxFields.put(ISSUER_FIELD, enableBoxFieldIssuer);
					boxFields.put(DATE_FIELD, enableBoxFieldDate);
					boxFields.put(REASON_FIELD, enableBoxFieldReason);
					boxFields.put(LOCATION_FIELD, enableBoxFieldLocation);
					boxFields.put(CONTACT_FIELD, enableBoxFieldContact);

					// Static reason, location and contact replace the ESign values before
					// buildSignatureDictionary reads them below, so both the dictionary and the
					// box show the static text.
					if ((customReasonField != null) && (!customReasonField.isEmpty())) {
						sdReason = customReasonField;
					}
						
					if ((customLocationField != null) && (!customLocationField.isEmpty())) {
						sdLocation = customLocationField;
					}
					
					if ((customContactField != null) && (!customContactField.isEmpty())) {
						sdContact = customContactField;
					}
					
					// TITULO PERSONALIZADO
					if ((customTitleField != null) && (!customTitleField.isEmpty())) {
						customTitle = customTitleField;
					}

				}
					
			} catch (Exception e) {
				// A failure is logged and signing continues with the overrides applied so far.
				logger25.errorWithTrace("Error al aplicar campos estaticos del cajetin de firma", e);
			}
			
			// Wraps the first signing certificate so the box text can read subject, issuer and
			// serial fields.
			ClientCertificate cc = new ClientCertificate(this.signingCertificates[0]);

			// Must run after the static overrides above, since it reads sdReason, sdLocation and
			// sdContact.
			PdfDictionary signatureDictionary = buildSignatureDictionary(signingDateCal);

			if (addXmpParameters) {
				
				if (xmpSchema != null) {
					
					// Without an explicit number the signature number is the count of existing
					// signatures; for example, a document with two signatures gets 2.
					if (xmpSchema.getSignatureNumber() == null)
						xmpSchema.addSignatureNumber(signatureNamesInOrder.size());
					
					if (addMetadataToPieceInfo) {
						PDFToolbox.addMetadataToPieceInfoDictionary(pdfStamper, CRYPTO_XMP_PDF_NAME, xmpSchema);
					}

				} else {
					logger25.error("Error al insertar metadatos en firma pdf");
				}
			}
			
			
			sap.setCryptoDictionary(signatureDictionary);		
			
			// With no private key (external signing) only the certificates are set, and the
			// signature value comes later through setExternalSignature.
			if ((signKey != null) && (signKey instanceof PrivateKey))
				sap.setCrypto((PrivateKey) signKey, signingCertificates, null, PdfSignatureAppearance.WINCER_SIGNED);
			else
				sap.setCrypto(null, signingCertificates, null, PdfSignatureAppearance.WINCER_SIGNED);
				
			// Day/month/year followed by the hour without a leading zero, then minutes and
			// seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy H:mm:ss");
			
			String serialNumberHex = null;
			
			try {				
				// The certificate serial is parsed as a decimal number and shown as upper-case hex
				// in groups of two separated by spaces; if it is not a valid decimal, the raw
				// string is shown instead.
				BigInteger bi = new BigInteger(cc.getCertSerialNumber());
						
				serialNumberHex = StringToolbox.getInGroups(Conversions.bigIntToHex(bi).toUpperCase(),2, " ");
			} catch (NumberFormatException nfe) {
				logger25.warn("[signImp] Error estableciendo el serialnumber en la firma PDF.", nfe);
				serialNumberHex = cc.getCertSerialNumber();
			}
			
			// PROPERTIES DEFAULT PDF FONT VALUES
			// familia fuente
			try {
				// The font properties are read again on every signing; an exception leaves earlier
				// values in place.
				this.defaultFontFamily = PropertiesManager.getProperty("crypto", "defaultpdffontfamily");
				this.defaultFontStyle = PropertiesManager.getProperty("crypto", "defaultpdffontstyle");
				this.defaultFontSize = PropertiesManager.getPropertyOrDefault("crypto", "defaultpdffontsize", (Float)null);
				this.forceAutomaticFontSize = PropertiesManager.getPropertyOrDefault("crypto", "forceautomaticfontsize", this.forceAutomaticFontSize);
			} catch (Exception ce) {
				logger25.errorWithTrace("Error, when check pdf font properties", ce);						
			}

			// Non-empty property values win over the family and style from the ESign.
			if ((defaultFontFamily != null) && (!defaultFontFamily.isEmpty())) {
				fontFamily = defaultFontFamily;
				logger25.debug("Forzamos familia fuente : " + defaultFontFamily);					
			}

			if ((defaultFontStyle != null) && (!defaultFontStyle.isEmpty())) {
				fontStyle = defaultFontStyle;
				logger25.debug("Forzamos estilo fuente : " + defaultFontStyle);					
			}
		
			// size fuente
			if (defaultFontSize != null) {
				// A font size from the properties replaces the ESign size, but the forced
				// automatic setting checked below can still set it to 0.
				fontSize = defaultFontSize;
				logger25.debug("Forzamos tamanyo fuente : " + defaultFontSize);
			} else if ((enableAutomaticFontSize) && (forceAutomaticFontSize)) {
				fontSize = 0;
				logger25.debug("Habilitado tamanyo autom\u00e1tico de la fuente : " + enableAutomaticFontSize);
			}
		
			// With the default of true this always ends at 0; for example, with force false, a
			// property size of 12 and a zoom of 1.5, the size becomes 18 on the next line.
			if (forceAutomaticFontSize) {
				fontSize = 0;
				logger25.debug("Forzamos tamanyo autom\u00e1tico de la fuente : " + forceAutomaticFontSize);
			}
			
			// Zoom scales the font together with the box, so text keeps its proportion when the
			// box is enlarged.
			fontSize = fontSize * zoom;
			
			// Embedding is true whenever PDF/A applies, because embeddedPdfFont was forced above.
			sap.setLayer2Font(PdfAnnotationUtil.getFont(fontFamily, fontStyle, fontSize, embeddedPdfFont));

			// PAGINA DONDE APLICAMOS LA FIRMA
			int pdfPage = this.signObj.getPDFPageNumber();			
			// Only a page that is neither -1 nor 0 and is below the page count is used; anything
			// else selects the last page, so on a 5-page document 2 stays 2 while 7 becomes 5.
			int pageNumber = ((pdfPage != -1) && (pdfPage != 0) && (pdfPage < pdfReader.getNumberOfPages())) ? pdfPage : pdfReader.getNumberOfPages(); 

			// The date in the box comes from the appearance sign date, not from signingDateCal.
			sap.setLayer2Text(buildText2Layer(boxFields, customBoxFields, customBoxValues, cc, serialNumberHex, sdf
					.format(sap.getSignDate().getTime()),
					sdReason, sdLocation, sdContact, customTitle, customSignerFieldName, customSignerTitleFieldName, customOrganizationFieldName, customCertSerialFieldName, 
					customIssuerFieldName, customDateFieldName, customReasonFieldName, customLocationFieldName, customContactFieldName, pdfBoxFieldTitles));
			
			// Rescales the ESign coordinates from the reference size onto the real box of the
			// chosen page.
			Rectangle2D originalPageSize = computePageRectangle(pdfReader, documentSize, pageNumber, 
					this.signObj.getBottomXf(), this.signObj.getBottomYf(), 
					this.signObj.getUpperXf(), this.signObj.getUpperYf(), checkPdfRotation);
			
			// Shrinks the box for hidden fields and applies zoom, keeping the top and left edges
			// fixed.
			float [] coordinates = computeRectangleCoordinates((float) originalPageSize.getX(), (float) originalPageSize.getY(), 
					(float) (originalPageSize.getX() + originalPageSize.getWidth()), (float) (originalPageSize.getY() + originalPageSize.getHeight()),
					boxFields, this.zoom, this.signObj.isPdfSignatureImg());
							
			// Uses the newer layered appearance, which the layer 2 text and graphic settings
			// render into.
			sap.setAcro6Layers(true);

			Rectangle signatureFieldRect = new Rectangle(coordinates[0], coordinates[1], coordinates[2], coordinates[3]);

			// For documents with no signature yet, the rectangle gets a light gray background and
			// a 0 gray fill before the field is set again.
			sap.setVisibleSignature(signatureFieldRect, pageNumber, sap.getFieldName());

			if (first) {

				sap.setVisibleSignature(signatureFieldRect, pageNumber, sap.getFieldName());
				
			} else {
				
				signatureFieldRect.setBackgroundColor(Color.LIGHT_GRAY);
				signatureFieldRect.setGrayFill(0.0f);
				
				sap.setVisibleSignature(signatureFieldRect, pageNumber, sap.getFieldName());
			}
	
			// The property forces a black border; the default side value 15 combines the four side
			// flags of Rectangle, and the default width is 1.
			forceSignatureBorder = PropertiesManager.getPropertyOrDefault("crypto", "forcesigappeaborder", forceSignatureBorder);
			
			if (forceSignatureBorder) {
				logger25.debug("force signature appearance border : " + forceSignatureBorder);
				
				signatureBoxBorder = true;
				borderSide = PropertiesManager.getPropertyOrDefault("crypto", "sigappeaborderside", 15);
				borderWidth = PropertiesManager.getPropertyOrDefault("crypto", "sigappeaborderwidth", 1f);
				borderColor = Color.BLACK;
			}

			// The border rectangle is a copy of the field rectangle, so the border follows the
			// field bounds.
			if (signatureBoxBorder) {
				Rectangle signatureRectangleBorder = new Rectangle(signatureFieldRect);
				signatureRectangleBorder.enableBorderSide(this.borderSide);
				signatureRectangleBorder.setBorderWidth(borderWidth);
				signatureRectangleBorder.setBorderColor(borderColor);
				ITextExtensions.setSignatureRectangleBorder(sap, signatureRectangleBorder);
			}

			Image image = null;
			// The properties decide transparency and background disabling at signing time,
			// whatever the constructors copied.
			this.backgroundTransparent = PropertiesManager.getPropertyOrDefault("crypto", "signaturebackgroundtransparent", true);
			this.signatureBackgroundTransparent = this.backgroundTransparent;
			this.disableBackgroundImage = PropertiesManager.getPropertyOrDefault("crypto", "forcedisbacksigappeaimg", false);
			
			// APLICAMOS IMAGEN DE FIRMA
			if ((this.signObj.getSignatureImage() != null) && (!this.signObj.getSignatureImage().equals(""))) {
				
				// The signature graphic comes from the ESign base64 image; a decoding failure is
				// caught below and falls back to text-only rendering.
				try { 
					image = Image.getInstance(Conversions.base64ToBytes(this.signObj.getSignatureImage()));
					
					// Zero or null rotation leaves the image untouched.
					if ((imageRotation != null) && (!imageRotation.equals(0f))) {
						image.setRotationDegrees(imageRotation);
					}
					
					sap.setSignatureGraphic(image);
										
					// BACKGROUND IMAGE
					image = backgroundImage;
					
					// A background image is set only when the ESign gives one and the property
					// does not disable it; if decoding fails, the shared default image is used
					// instead.
					if (((this.signObj.getB64BackgroundSignatureImage() != null) && (!this.signObj.getB64BackgroundSignatureImage().isEmpty())) && (!disableBackgroundImage)) {

						try {
							image = Image.getInstance(Conversions.base64ToBytes(this.signObj.getB64BackgroundSignatureImage()));
						} catch (Exception e) {
							logger25.errorWithTrace("Error al aplicar imagen de fondo : " + this.signObj.getB64BackgroundSignatureImage(), e);
						}
						
						// Transparency is applied unless the output is PDF/A with conformance
						// null, 3 or 4; for example, PDF/A with conformance 2 still gets it.
						if (this.signatureBackgroundTransparent)
							if ((!this.pdfACompliant) || (((this.pdfaConformance != null) && ((this.pdfaConformance.intValue() != 3) && (this.pdfaConformance.intValue() != 4))))) {
								image.setTransparency(new int[]{0x00, 0x10});
							}
							
						sap.setImage(image);
					}
										
					// Scale 0 is passed to the appearance for the background image.
					sap.setImageScale(0);

					// The library constant for graphic plus description is 2; 3 is used when only
					// the image widget is wanted.
					if (this.imageWidgetOnly)
						sap.setRender(3);
					else
						sap.setRender(2);
					
				} catch (Exception e) {
					logger25.errorWithTrace(
							"[signImp] Error aplicando imagen en la firma PDF.",
							e);
					// Any image failure falls back to render mode 0, which draws only the text.
					sap.setRender(0);
				}

			} else {
				// Without a signature graphic, the background image can still be set while the
				// text-only mode below is kept.
				if (((this.signObj.getB64BackgroundSignatureImage() != null) 
							&& (!this.signObj.getB64BackgroundSignatureImage().isEmpty())) && (!disableBackgroundImage)) {

					try {
						image = Image.getInstance(Conversions.base64ToBytes(this.signObj.getB64BackgroundSignatureImage()));
						
						if (this.signatureBackgroundTransparent
								&& ((!this.pdfACompliant) || ((this.pdfaConformance != null) && (this.pdfaConformance.intValue() != 3) && (this.pdfaConformance.intValue() != 4))))
							image.setTransparency(new int[]{0x00, 0x10});

						sap.setImage(image);
						sap.setImageScale(0);
					} catch (Exception e) {
						logger25.errorWithTrace("Error al aplicar imagen de fondo : " + this.signObj.getB64BackgroundSignatureImage(), e);
					}
					
				}
				
				sap.setRender(0);
				
			}
			
			// Built before the size estimate, which adds the encoded length of this sequence.
			if (this.signObj.isAddRevInfoAsSignedField()) {
				this.revocationSequence = buildRevocationSequence(this.revocationData);
				signedAttributeSet = new ArrayList();
				
				signedAttributeSet.add(PKCS7Formatter.buildAuthenticatedAttribute(OID_ADBE_REVOCATION, this.revocationSequence));
			}

			// Must be set before preClose, which lays out the widgets.
			ITextExtensions.setApplySignatureWidgetToAllPages(sap, applyWidgetToAllPages);
			
			HashMap exc;
			int contentEstimated;

			exc = new HashMap();
			
			// For example, the default of 10000 plus one 1500-byte certificate gives 11500 bytes.
			contentEstimated = this.calculateSignatureSize(this.signObj.isTimeStampingRequired(), this.signObj.isAddRevInfoAsSignedField(), this.certificateChain);
					
			// Hex doubles each byte and the angle brackets add 2, so 11500 bytes reserve 23002
			// characters.
			exc.put(PdfName.CONTENTS, Integer.valueOf((contentEstimated * 2) + 2));
			sap.preClose(exc);

			// Unused bytes stay zero, padding the hex string to exactly the reserved length.
			byte[] paddedSig = new byte[contentEstimated];

			// VACIAMOS OBJETO DATAHANDLER
			this.signObj.removeSignatureDataObject();
			
			// The ESign data object becomes the byte ranges around the placeholder, marked
			// detached, so the inner formatter hashes exactly what the PDF signature covers.
			DataHandlerTempFile sd = new DataHandlerTempFile(new RangeStreamDataSource(sap.getRangeStream(), "application/pdf"));
			this.signObj.addSignDataObject(sd, null, true);
			this.signObj.setDettached(true);

			// Only the four CAdES subformats use CMSFormatter; PADES_LTV, PADES_BASIC_SHA1 and any
			// other value use PKCS7Formatter.
			if ((this.signObj.getSignatureSubformat() == null) || this.signObj.getSignatureSubformat().equals("PADES_BASIC")) {
				this.signatureFormatter = new PKCS7Formatter(this.signObj, signedAttributeSet);
			} else if ((this.signObj.getSignatureSubformat().equals("PADES_CADES_BES")) ||
					(this.signObj.getSignatureSubformat().equals("PADES_CADES_EPES")) ||
					(this.signObj.getSignatureSubformat().equals("PADES_CADES_BES_LTV")) ||
					(this.signObj.getSignatureSubformat().equals("PADES_CADES_EPES_LTV"))){

				// Signing time and cosignature are turned off on the ESign before CMSFormatter
				// reads it.
				this.signObj.setAddSigningTime(false);
				this.signObj.setAddCoSignature(false);
				
				X509Certificate[] encCertificates = null;
				
				// An empty or null chain leaves the certificate array null.
				if ((this.certificateChain!= null) && (this.certificateChain.size() > 0)) {
					encCertificates = new X509Certificate[this.certificateChain.size()];
					this.certificateChain.toArray(encCertificates);
				}
				
				this.signatureFormatter =new CMSFormatter(this.signObj, true, encCertificates, this.revocationData, this.signObj.isAddRevInfoAsSignedField());
				
			} else {
				// FORCED PKCS7
				this.signatureFormatter = new PKCS7Formatter(this.signObj, signedAttributeSet);
			}

			// The inner formatter returns the bytes to be signed and keeps its encoded structure
			// for getSignedDocBytes.
			hash = this.signatureFormatter.getHashSignedInfo(signKey);
						
			if (hash == null)
				throw new ESignFormatterException("Error al recuperar el hash del documento");
			
			// If this encoding is longer than contentEstimated, the copy below throws and the
			// error is wrapped at the end of the method.
			byte[] signedDocBytes = this.signatureFormatter.getSignedDocBytes();
			
			System.arraycopy(signedDocBytes, 0, paddedSig, 0, signedDocBytes.length);
			
			PdfDictionary dic2 = new PdfDictionary();
			
			dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));

			// Writes the final PDF with the padded structure in place; setExternalSignatureImpl
			// later overwrites exactly these bytes.
			sap.close(dic2);
			
			// Repoints the source to the signed output so setExternalSignatureImpl reads the PDF
			// that was just written.
			if (this.signObj.getSignatureDestinationPath() != null) {
				filePath = this.signObj.getSignatureDestinationPath();
				inputStream = null;
			} else {
				inputStream = new ByteArrayInputStream(this.getSignedDocBytes());
				filePath  = null;
			}
			
		}  catch (BadPasswordException bpe) {
			// Password errors get their own message and code; other formatter errors are wrapped
			// again with an empty message.
			throw new ESignFormatterException("Error en la firma pdf, el documento esta protegido mediante password.", ESignFormatterException.getCode("Error en la firma pdf, el documento esta protegido mediante password."), bpe);
		} catch (ESignFormatterException bpe) {
			throw new ESignFormatterException("", bpe);
		} catch (Exception e) {
			throw new ESignFormatterException(
					"[getPdfSignature]Error al firmar el documento", e);
		} finally {

			// The reader and output stream are closed on every path; the in-memory bytes stay
			// readable after close.
			if (pdfReader != null)
				pdfReader.close();
			
			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					logger25.errorWithTrace(
							"[getPdfSignature] Error cerrando PdfStamper", e);
				}
			}
			
		}
				
		return hash;
	}

	
	@Override
	public String getSignedDoc() {
		// PDF signatures have no XML form, so this returns null.
		return null;
	}

	
	@Override
	public byte[] getSignatureValue() throws ESignFormatterException {
		return signatureValue;
	}
	
	/**
	 * Returns the shared static value from the last document timestamp made by any instance.
	 */
	public byte[] getSignatureTSValue() {
		return signatureTimeStampValue;
	}


	@Override
	public byte[] getSignedDocBytes() {

		// Reads the destination file when one is set, otherwise the in-memory output; an exception
		// is logged and null returned.
		byte[] docBytes = null;
		
		try {
			// A FileOutputStream used without a destination path fails the cast below, which is
			// caught and yields null.
			if (this.signObj.getSignatureDestinationPath() != null)
				docBytes = Conversions.getBytesFromFile(new File(this
						.signObj.getSignatureDestinationPath()));
			else
				docBytes = ((ByteArrayOutputStream) outputStream)
						.toByteArray();

		} catch (Exception e) {
			logger25.errorWithTrace("", e);
		}

		return docBytes;
	}

	
	/**
	 * 
	 * Save signed document into file path
	 * @param path Output file path
	 */
	@Override
	public boolean getSignedDocBytes(String path) {
		// Copies the file at the ESign destination path to path; it returns false for an empty
		// path, a null output stream or any error.
		boolean result = false;
		FileInputStream is = null;
						
		try {
			if ((path != null) && (!path.equals("")) && (outputStream != null)) {
				is = new FileInputStream(this.signObj.getSignatureDestinationPath());
				FileToolbox.saveToFile(is, path);
				result = true;
			}
			
		} catch (Exception e) {
			logger25.errorWithTrace(
					"[getSignedDocBytes] Error al guardar el fichero", e);
		} finally {
			try {
				if(is != null)
					is.close();
			} catch (IOException e) {
				logger25
						.errorWithTrace(
								"[getSignedDocBytes] Error cerrando el stream",
								e);
			}
		}
		
		return result;
	}

	
	@Override
	public OutputStream getSignedOutputStream() {
		return outputStream;
	}
	
	
	public byte[] getDocBytes() {
		byte[] sourceBytes;
		
		try { 
			// Returns the base64 text of the first data object as bytes, not the raw PDF bytes.
			sourceBytes = Conversions.bytesToBase64(this.signObj.getSignDataObject(0).getData()).getBytes();			
		} catch (Exception e) {
			logger25.errorWithTrace("", e);
			sourceBytes = null;
		}
		return sourceBytes;
	}

	
	@Override
	public void getSignedDoc(File signFile) throws FileNotFoundException,
			IOException {
		// Writes the inherited DOM signDoc in canonical form with comments.
		FileOutputStream os = new FileOutputStream(signFile);

		XMLUtils.outputDOMc14nWithComments(this.signDoc, os);
		os.close();
	}

	
	/**
	 * No implementado para formato pdf
	 */
	public void setSignatureID() {
		return;
	}

	/**
	 * Builds the box text in a fixed order: title, product notice, signer, signer title,
	 * organization, serial, issuer, date, custom fields, reason, location and contact, each line
	 * ending with the line separator.
	 */
	private String buildText2Layer(Map boxFieldParams, Map<String, String> customBoxFieldParams, Map<String, String> customBoxFieldValues, ClientCertificate clientCert,
			String serialNumber, String signingDate, String sdReason,
			String sdLocation, String sdContact, String customTitle, String signerFieldName, String signerTitleFieldName, String organizationFieldName, String certSerialFieldName,
			String issuerFieldName, String dateFieldName, String reasonFieldName, String locationFieldName, String contactFieldName, boolean pdfBoxFieldTitles) {
		
		// Starts empty, so with every field off an empty text is returned.
		String text = "";
		// Becomes true only after the title line, after which each later line is prefixed with a
		// tab.
		boolean toAppend = false;

		try {
			// The signer line uses the subject common name unless the property switches it to the
			// subscriber person name.
			String signerName = clientCert.getSubjectCommonName();
									
			this.useCommonNameAsSigner = PropertiesManager.getPropertyOrDefault("crypto", 
					"pdfboxusecommonnameasnamesignerpdfbox", this.useCommonNameAsSigner);

			if (!this.useCommonNameAsSigner)
				signerName = clientCert.getSubscriberPhisicalPersonName();
			
			String signerTitle = clientCert.getSubscriberTitle();
			// For example, organization name Org and CIF X1 give the text "Org - X1".
			String organization = clientCert.getSubjectOrganization() + " - "
					+ clientCert.getCIF();
			String certSerialNumber = serialNumber;
			String issuer = clientCert.getIssuerCommonName();
			String signingDate2 = signingDate;
			
			// Each non-empty custom value replaces the certificate-derived value for its field
			// only.
			if (customBoxFieldValues != null) {
				String signerNameCustomValue = null;
				if (((signerNameCustomValue = customBoxFieldValues.get(SIGNER_FIELD)) != null) && (!signerNameCustomValue.isEmpty()))
					signerName = signerNameCustomValue;
					
				String signerTitleCustomValue = null;
				if (((signerTitleCustomValue = customBoxFieldValues.get(SIGNER_TITLE_FIELD)) != null) && (!signerTitleCustomValue.isEmpty()))
					signerTitle = signerTitleCustomValue;
					
				String organizationCustomValue = null;
				if (((organizationCustomValue = customBoxFieldValues.get(ORGANIZATION_FIELD)) != null) && (!organizationCustomValue.isEmpty()))
					organization = organizationCustomValue;
					
				String certserialCustomValue = null;
				if (((certserialCustomValue = customBoxFieldValues.get(CERTSERIAL_FIELD)) != null) && (!certserialCustomValue.isEmpty()))
					certSerialNumber = certserialCustomValue;
				
				String issuerCustomValue = null;
				if (((issuerCustomValue = customBoxFieldValues.get(ISSUER_FIELD)) != null) && (!issuerCustomValue.isEmpty()))
					issuer = issuerCustomValue;
				
				String signingDateCustomValue = null;
				if (((signingDateCustomValue = customBoxFieldValues.get(DATE_FIELD)) != null) && (!signingDateCustomValue.isEmpty()))
					signingDate2 = signingDateCustomValue;
					
			}
			
			if ((boxFieldParams.get(TITLE_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(TITLE_FIELD))) {
				
				// A null or empty custom title falls back to the built-in Spanish heading.
				if ((customTitle == null) || (customTitle.equals(""))) {
					text += "Firmado Digitalmente por" + CryptoUtils.LINE_SEPARATOR;
				} else {
					text += customTitle + CryptoUtils.LINE_SEPARATOR;
				}

				toAppend = true;
				
			}

			if ((boxFieldParams.get(COMPANYREG_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(COMPANYREG_FIELD))) {

				// The product notice itself contains a newline, so it takes two lines of the box.
				if (toAppend)
					text += "\t";

				text = text
						.concat("Documento firmado digitalmente."
								+ "\nFirma" + " realizada con Tecnologia eSigna\u00ae."
								+ CryptoUtils.LINE_SEPARATOR);
			}

			if ((boxFieldParams.get(SIGNER_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(SIGNER_FIELD))) {
				
				if (toAppend)
					text += "\t";
				
				// A non-empty custom label replaces the built-in one and is followed by a space
				// and the value; without labels only the value is printed.
				if (pdfBoxFieldTitles) {
					if ((signerFieldName != null) && (!signerFieldName.isEmpty()))
						text = text.concat(signerFieldName + " " + signerName
								+ "." + CryptoUtils.LINE_SEPARATOR);						
					else 
						text = text.concat("Firmante: " + signerName + "."
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(signerName + CryptoUtils.LINE_SEPARATOR);
				}
								
			}

			if ((boxFieldParams.get(SIGNER_TITLE_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(SIGNER_TITLE_FIELD))) {

				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {
					if ((signerTitleFieldName != null) && (!signerTitleFieldName.isEmpty()))
						text = text.concat(signerTitleFieldName + " " + signerTitle
								+ "." + CryptoUtils.LINE_SEPARATOR);						
					else 
						text = text.concat("Cargo: " + signerTitle + "."
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(signerTitle + CryptoUtils.LINE_SEPARATOR);
				}
				
			}
			
			if ((boxFieldParams.get(ORGANIZATION_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(ORGANIZATION_FIELD))) {
				
				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {

					if ((organizationFieldName != null) && (!organizationFieldName.isEmpty()))
						text = text.concat(organizationFieldName + " " + organization
								+ "." + CryptoUtils.LINE_SEPARATOR);						
					else
						text = text.concat("Organizacion: " + organization + "."
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(organization + CryptoUtils.LINE_SEPARATOR);
				}

			}

			if ((boxFieldParams.get(CERTSERIAL_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(CERTSERIAL_FIELD))) {

				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {

					if ((certSerialFieldName != null) && (!certSerialFieldName.isEmpty()))
						text = text.concat(certSerialFieldName + " " + certSerialNumber
								+ "." + CryptoUtils.LINE_SEPARATOR);						
					else 
						text = text.concat("N\u00ba de serie del certificado: " + certSerialNumber + "."
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(certSerialNumber + CryptoUtils.LINE_SEPARATOR);
				}
					
			}
			
			if ((boxFieldParams.get(ISSUER_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(ISSUER_FIELD))) {

				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {

					if ((issuerFieldName != null) && (!issuerFieldName.isEmpty()))
						text = text.concat(issuerFieldName + " " + issuer + "."
								+ CryptoUtils.LINE_SEPARATOR);						
					else
						text = text.concat("Emitido por: " + issuer + "."
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(issuer + CryptoUtils.LINE_SEPARATOR);
				}

			}

			if ((boxFieldParams.get(DATE_FIELD) != null)
					&& ((Boolean) boxFieldParams.get(DATE_FIELD))) {
				
				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {

					if ((dateFieldName != null) && (!dateFieldName.isEmpty()))
						text = text.concat(dateFieldName + " " + signingDate2
								+ CryptoUtils.LINE_SEPARATOR);						
					else
						text = text.concat("Fecha de la firma:  " + signingDate2
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(signingDate2 + CryptoUtils.LINE_SEPARATOR);
				}

			}

			// Any key of the caller's map outside this default set is treated as a custom field.
			Map defaultBoxFieldParams = buildDefaultBoxFieldParameters();

			// campos personalizados
			if ((boxFields != null)) {
			
				// Custom fields come out in the iteration order of the map, so their order in the
				// box depends on the map type.
				Set boxFieldparams = boxFieldParams.entrySet(); 
				
				for (Iterator it = boxFieldparams.iterator(); it.hasNext();) {
							
			        Map.Entry entry = (Map.Entry) it.next();
			 
			        String boxField = (String) entry.getKey();
																
					// Only keys outside the defaults whose value is true are printed; a
					// non-Boolean value throws and ends the text early.
					if (!defaultBoxFieldParams.containsKey(boxField)) {
												
						if ((Boolean) boxFieldParams.get(boxField)) {
							
							if (toAppend)
								text += "\t";
																					
							// With no label map the label is an empty string; a missing entry in a
							// present map prints the text null.
							String customFieldName = "";
							
							if (customBoxFieldParams != null)
								customFieldName = customBoxFieldParams.get(boxField);
															
							// With no value map the value is empty; a missing entry in a present
							// map prints the text null.
							String customFieldValueName = (customBoxFieldValues != null) ? customBoxFieldValues.get(boxField) : "";
							
							if (pdfBoxFieldTitles) {
								text = text.concat(customFieldName + " "
										+ customFieldValueName + "."
										+ CryptoUtils.LINE_SEPARATOR);
							} else {
								text = text.concat(customFieldValueName + "."
										+ CryptoUtils.LINE_SEPARATOR);
							}
									
						}
					}

				}
			
			}
			
			// Reason, location and contact need a true flag and a non-null value; an empty string
			// is still printed with its label.
			if ((boxFieldParams.get(REASON_FIELD) != null
					&& ((Boolean) boxFieldParams.get(REASON_FIELD)))
					&& (sdReason != null)) {
				
				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {
					if ((reasonFieldName != null) && (!reasonFieldName.isEmpty()))
						text = text.concat(reasonFieldName + " " + sdReason
								+ CryptoUtils.LINE_SEPARATOR);						
					else
						text = text.concat("Razon de la firma:  " + sdReason
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(sdReason + CryptoUtils.LINE_SEPARATOR);
				}

			}
			
			if ((boxFieldParams.get(LOCATION_FIELD) != null
					&& ((Boolean) boxFieldParams.get(LOCATION_FIELD)))
					&& (sdLocation != null)) {
				
				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {
					if ((locationFieldName != null) && (!locationFieldName.isEmpty()))
						text = text.concat(locationFieldName + " " + sdLocation
								+ CryptoUtils.LINE_SEPARATOR);						
					else 
						text = text.concat("Lugar de la firma:  " + sdLocation
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(sdLocation + CryptoUtils.LINE_SEPARATOR);
				}
									
			}

			if ((boxFieldParams.get(CONTACT_FIELD) != null
					&& ((Boolean) boxFieldParams.get(CONTACT_FIELD)))
					&& (sdContact != null)) {
				
				if (toAppend)
					text += "\t";
				
				if (pdfBoxFieldTitles) {
					if ((contactFieldName != null) && (!contactFieldName.isEmpty()))
						text = text.concat(contactFieldName + " " + sdContact
								+ CryptoUtils.LINE_SEPARATOR);						
					else 
						text = text.concat("Contacto del firmante:  " + sdContact
								+ CryptoUtils.LINE_SEPARATOR);
				} else {
					text = text.concat(sdContact + CryptoUtils.LINE_SEPARATOR);
				}

			}
			
			// Only the final line separator is removed, so the box does not end with an empty
			// line.
			if (text.endsWith(CryptoUtils.LINE_SEPARATOR))
				text = text.substring(0, text.lastIndexOf(CryptoUtils.LINE_SEPARATOR));
			
		} catch (Exception e) {
			// Any exception is logged and the text built so far is returned.
			logger25.errorWithTrace(
					"[buildText2Layer] error construyendo texto del cajetin de firma pdf.",
					e);
		}

		return text;
	}

	/**
	 * Returns {left, bottom, right, top}; for non-image signatures the bottom moves up 5 points
	 * for each of title, company notice, signer, organization, serial, issuer, date, reason and
	 * location that is present and false, and down 10 points for each custom field.
	 */
	private float[] computeRectangleCoordinates(float minX, float minY, float maxX,
			float maxY, Map boxFields, float zoom, boolean signatureImg) {
		
		float [] coordinates = {minX, minY, maxX, maxY};
		
		// With the default map, the false entries title, reason and location raise the bottom by
		// 15, while signer title and contact are not checked here.
		float offset = BOX_FIELD_HEIGHT_SIZE;
		
		try {
			
			// En caso de firma de imagen, no tenemos en cuenta los campos que se rellenan a continuacion.
			if(!signatureImg) {
			
				if (boxFields.containsKey(TITLE_FIELD) 
						&& (!(Boolean)boxFields.get(TITLE_FIELD))) {
					minY += offset;
				}
				
				if (boxFields.containsKey(COMPANYREG_FIELD) 
						&& (!(Boolean)boxFields.get(COMPANYREG_FIELD))) {
					minY += offset;
				}
	
				if (boxFields.containsKey(SIGNER_FIELD) 
						&& (!(Boolean)boxFields.get(SIGNER_FIELD))) {
					minY += offset;
				}
				
				if (boxFields.containsKey(ORGANIZATION_FIELD) 
						&& (!(Boolean)boxFields.get(ORGANIZATION_FIELD))) {
					minY += offset;
				}
				
				if (boxFields.containsKey(CERTSERIAL_FIELD) 
						&& (!(Boolean)boxFields.get(CERTSERIAL_FIELD))) {
					minY += offset;
				}
				
				if (boxFields.containsKey(ISSUER_FIELD) 
						&& (!(Boolean)boxFields.get(ISSUER_FIELD))) {
					minY += offset;
				}
				
				if (boxFields.containsKey(DATE_FIELD) 
						&& (!(Boolean)boxFields.get(DATE_FIELD))) {
					minY += offset;
				}
				
				// For example, from bottom 100 and top 200, the defaults raise it to 115 and one
				// custom field lowers it to 105.
				if(customBoxFields != null) {
					
					for (Iterator it = (customBoxFields.entrySet()).iterator(); it.hasNext();) {
						minY -= 10;
						it.next();
					}						
					
				}
								
				if (boxFields.containsKey(REASON_FIELD) 
						&& (!(Boolean)boxFields.get(REASON_FIELD))) {
					minY += offset;
				}
				
				if (boxFields.containsKey(LOCATION_FIELD) 
						&& (!(Boolean)boxFields.get(LOCATION_FIELD))) {
					minY += offset;
				}
			}
			
			
			// If an exception occurs before this point, the input coordinates are returned
			// unchanged.
			coordinates = new float[4];
			
			coordinates[0] = minX;
			
			// Zoom scales the height from the top edge: bottom 105, top 200 and zoom 0.5 give 200
			// + (105 - 200) * 0.5 = 152.5.
			coordinates[1] = interpolateY(maxY, minY, zoom);
			
			coordinates[2] = interpolateX(maxX, minX, zoom);
			
			coordinates[3] = maxY; 
			
		} catch (Exception e) {
			logger25.errorWithTrace("", e);
		}
		
		return coordinates;
		
	}	
	
	/**
	 * With zoom 1 the value is minY; zoom below 1 moves it towards maxY.
	 */
	private static float interpolateY(float maxY, float minY, float zoom) {
		return maxY + (minY - maxY) * (zoom);
	}

	/**
	 * Scales the width from the left edge: left 100, right 300 and zoom 0.5 give 100 + 200 * 0.5 =
	 * 200.
	 */
	private static float interpolateX(float maxX, float minX, float zoom) {
		return minX + (maxX - minX) * (zoom);
	}

	
	/**
	 * Reports the visibility flag from the constructor or setVisibleImage.
	 */
	public boolean isImage() {
		return this.visibleImage;
	}

	@Override
	public byte[] getHashSignedInfo(Key signKey) throws ESignFormatterException {
		
		byte[] result;
		
		try {
			// Each call runs the whole preparation again and rewrites the output.
			result = prepareDocumentHash(signKey);
		} catch (ESignFormatterException ce) {
			logger25.errorWithTrace("Error recuperando hash del Signed Info: ", ce);
			throw ce;
		} catch (Exception e) {
			throw new ESignFormatterException("Error recuperando hash del Signed Info: " + e.getMessage(), e);
		}
		
		return result;
	}

	
	/**
	 * Empty implementation
	 * 
	 * This method not implemented for this formatter
	 * 
	 * @param externalSignature External signature
	 * @throws ESignFormatterException ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] externalSignature)
			throws ESignFormatterException {
		// The short form cannot work for PDF; the overloads with timestamp and subformat arguments
		// are used instead.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	
	/**
	 * The shorter overloads use defaultDigestAlgorithm, pass no chain or CRLs, and take the
	 * validation-data flag from ESign.forceAddSignatureTimeStampValidationData. All overloads pass
	 * -1 as nested level.
	 */
	@Override
	@Deprecated
	public void setExternalSignature(byte[] externalSignature, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassword, boolean verifyTimeStamp) throws ESignFormatterException {
		
		this.setExternalSignatureImpl(externalSignature, defaultDigestAlgorithm, signatureSubformat,
				timeStampingRequired, tsaAuthority, timestampUser,	timestampPassword, timestampCertIn, timestampJksPath, 
				timestampJksPassword, verifyTimeStamp, null, null, null, -1, ESign.forceAddSignatureTimeStampValidationData);
		
	}

	@Override
	public void setExternalSignature(byte[] externalSignature, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword) throws ESignFormatterException {
		
		this.setExternalSignatureImpl(externalSignature, defaultDigestAlgorithm, signatureSubformat,
				timeStampingRequired, tsaAuthority, timestampUser, timestampPassword, null, null,
				null, false, null, null, null, -1, ESign.forceAddSignatureTimeStampValidationData);

	}

	@Override
	public void setExternalSignature(byte[] externalSignature, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassord) throws ESignFormatterException {
		
		this.setExternalSignatureImpl(externalSignature, defaultDigestAlgorithm, signatureSubformat,
				timeStampingRequired, tsaAuthority, timestampUser, timestampPassword, timestampCertIn, timestampJksPath,
				timestampJksPassord, false, null, null, null, -1, ESign.forceAddSignatureTimeStampValidationData);

	}
	
	@Override
	public void setExternalSignature(byte[] externalSignature, String digestAlgorithm, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassord,
			X509Certificate signingCertificate, List verifiedCertificateChain, List verifiedCRLs, int nestedLevel) throws ESignFormatterException {
		
		this.setExternalSignatureImpl(externalSignature, digestAlgorithm, signatureSubformat,
				timeStampingRequired, tsaAuthority, timestampUser, timestampPassword, timestampCertIn,
				timestampJksPath, timestampJksPassord, false, signingCertificate, verifiedCertificateChain,
				verifiedCRLs, -1, ESign.forceAddSignatureTimeStampValidationData);
		
	}

	
	@Override
	public void setExternalSignature(byte[] externalSignature, String digestAlgorithm, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassord,
			boolean verifyTimeStamp, X509Certificate signingCertificate,
			List verifiedCertificateChain, List verifiedCRLs, int nestedLevel) throws ESignFormatterException {
		
		this.setExternalSignatureImpl(externalSignature, digestAlgorithm, signatureSubformat,
				timeStampingRequired, tsaAuthority, timestampUser, timestampPassword, timestampCertIn,
				timestampJksPath, timestampJksPassord, verifyTimeStamp, signingCertificate, verifiedCertificateChain,
				verifiedCRLs, -1, ESign.forceAddSignatureTimeStampValidationData);
				
	}


	@Override
	public void setExternalSignature(byte[] externalSignature, String digestAlgorithm, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassord,
			boolean verifyTimeStamp, X509Certificate signingCertificate,
			List verifiedCertificateChain, List verifiedCRLs, int nestedLevel, boolean addSignatureTimeStampValidationData) throws ESignFormatterException {
		
		this.setExternalSignatureImpl(externalSignature, digestAlgorithm, signatureSubformat,
				timeStampingRequired, tsaAuthority, timestampUser, timestampPassword, timestampCertIn,
				timestampJksPath, timestampJksPassord, verifyTimeStamp, signingCertificate, verifiedCertificateChain,
				verifiedCRLs, -1, addSignatureTimeStampValidationData);
				
	}
	
	/**
	 * Second phase: reads the first signature placeholder of the written PDF, lets a fresh inner
	 * formatter embed the external value and optional timestamp, overwrites the hex contents at
	 * the same offset and length, then adds LTV data or saves the result.
	 */
	private void setExternalSignatureImpl(byte[] externalSignature, String digestAlgorithm, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser,
			String timestampPassword, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassord,
			boolean verifyTimeStamp, X509Certificate signingCertificate, List verifiedCertificateChain,
			List verifiedCRLs, int nestedLevel, boolean addSignatureTimeStampValidationData) throws ESignFormatterException {
				
		PdfReader pdfReader = null;
		
		RandomAccessFileOrArray ic = null;
		
		// Stays false when the source is a stream, since only a file path can be opened in random
		// access mode.
		boolean useRandomAccessBit = false;
		
		File auxFileTemp = null;
		
		try {
			// Keeps the requested subformat because signatureSubformat is rewritten below into the
			// CMS profile names.
			String desiredSubformat = signatureSubformat;
			
			// Ficheros grandes: se trabaja con acceso aleatorio sobre el fichero
			if ((this.filePath != null) && (!(useRandomAccessBit = checkMaxAttachedFileSize(this.filePath))))
				this.inputStream = new ByteArrayInputStream(Conversions.getBytesFromFile(new File(this.filePath)));
			
			// GENERATE reader
			if(useRandomAccessBit) {
				// The random access reader patches the file on disk; the in-memory reader patches
				// its own byte buffer.
				Document.plainRandomAccess = true;
				ic = new RandomAccessFileOrArray(this.filePath);
				pdfReader = new PdfReader(ic, null);
			} else {
				Document.plainRandomAccess = false;
				ic = new RandomAccessFileOrArray(this.inputStream);
				pdfReader = new PdfReader(ic, null);
			}

			// An IndexOutOfBoundsException follows at get(0) when the document has no signature.
			AcroFields acroFields = pdfReader.getAcroFields();
			ArrayList signatureNamesInOrder = ITextExtensions
					.getSignatureNamesInOrder(acroFields);
			
			// Only the first name returned by ITextExtensions is used, so the target is whatever
			// signature that helper puts first.
			String signatureName = (String) signatureNamesInOrder.get(0);

			PdfDictionary pdfDictionarySignature = acroFields.getSignatureDictionary(signatureName);

			PdfString contents = (PdfString) pdfDictionarySignature
					.get(PdfName.CONTENTS);

			// Parses the first ASN.1 object in the padded contents, so the zero padding after it
			// is ignored.
			ASN1Object encodedSignature = ASN1Primitive.fromByteArray(contents.getOriginalBytes());
			
			// A null subformat fails here and is reported as ESignFormatterException.
			if (signatureSubformat.equals("PADES_BASIC"))
				signatureFormatter = new PKCS7Formatter(encodedSignature.getEncoded());
			else if ((signatureSubformat.equals("PADES_CADES_BES")) ||
					(signatureSubformat.equals("PADES_CADES_EPES")) ||
					(signatureSubformat.equals("PADES_CADES_BES_LTV")) ||
					(signatureSubformat.equals("PADES_CADES_EPES_LTV"))) {
				
				// Maps the PDF subformat to a CMS profile: PADES_CADES_BES to ES, PADES_CADES_EPES
				// to ES-EPES, and both LTV variants to ES-T.
				if (signatureSubformat.equals("PADES_CADES_BES")) 
					signatureSubformat = "ES";
				else if (signatureSubformat.equals("PADES_CADES_EPES")) 
					signatureSubformat = "ES-EPES";				
				else if ((signatureSubformat.equals("PADES_CADES_BES_LTV")) 
						|| (signatureSubformat.equals("PADES_CADES_EPES_LTV")))
					signatureSubformat = "ES-T";				
				
				// When timestamping is required and applyPromoteTimestampProfile is set, the
				// profile is raised to ES-T.
				if ((timeStampingRequired) && (applyPromoteTimestampProfile))
					signatureSubformat = "ES-T";
					
				signatureFormatter = new CMSFormatter(encodedSignature.getEncoded());
			} else 
				signatureFormatter = new PKCS7Formatter(encodedSignature.getEncoded());
							
			// The inner formatter adds the signature value, the optional timestamp and validation
			// data; nestedLevel is always passed as -1.
			signatureFormatter.setExternalSignature(externalSignature, digestAlgorithm, signatureSubformat, timeStampingRequired, tsaAuthority,
					timestampUser, timestampPassword, timestampCertIn, timestampJksPath, timestampJksPassord, verifyTimeStamp, signingCertificate,
					verifiedCertificateChain, verifiedCRLs, -1, addSignatureTimeStampValidationData);

			// timestamp
			if (timeStampingRequired) {
				// Copied into the inherited fields before the finally block clears the inner
				// formatter.
				signatureTimeStampToken = signatureFormatter.getSignatureTimeStampToken();
				signatureTimeStampDate = signatureFormatter.getSignatureTimeStampDate();
			}
			
			byte[] externalCAdESBytes =  signatureFormatter.getSignedDocBytes();

		    PdfArray currentByteRange = (PdfArray) pdfDictionarySignature
		              .get(PdfName.BYTERANGE);

		    // ByteRange element 1 is the length of the first signed range, which is the offset
		    // where the contents hex string starts.
		    int position = currentByteRange.getAsNumber(1).intValue();

			if (externalCAdESBytes != null) {
		
			    // The padding is as long as the existing contents, so the new hex string has the
			    // same length and the byte ranges stay valid.
			    byte[] dummyPadding = new byte[contents.getBytes().length];
			    
			    // A structure longer than the reservation throws here; both sizes are logged
			    // before rethrowing.
			    try {
			    	System.arraycopy(externalCAdESBytes, 0, dummyPadding, 0, externalCAdESBytes.length);
		    	} catch (Exception e) {
		    		logger25.error("Error al copiar pkcs7 a contents del pdf", e);
		    		logger25.error("Tamanyo del pkcs7 : " + externalCAdESBytes.length);
		    		logger25.error("Tamanyo reservado en contents : "+ dummyPadding.length);
		    		throw e;
		    	}
				
				PdfString newContentsValue;
				ByteArrayOutputStream baos;
		
				// toPdf writes the hex string with its angle brackets, matching the bytes that
				// start at position.
				newContentsValue = (new PdfString(dummyPadding)).setHexWriting(true);
				baos = new ByteArrayOutputStream();
				newContentsValue.toPdf(null, baos);
			
			    // In random access mode the bytes are written into the file on disk; otherwise
			    // they are copied into the reader's in-memory buffer at the same offset.
			    if (useRandomAccessBit) {
			    	RandomAccessFileOrArray safeFile = pdfReader.getSafeFile();
			    	safeFile.reOpen();
			    	RandomAccessFile raf = ITextExtensions.getRandomAccessFile(safeFile);
			    	raf.seek(position);
			    	raf.write(baos.toByteArray(), 0, baos.toByteArray().length);
					safeFile.close();
			    } else {
			    	
			    	ByteBuffer buffer = pdfReader.getSafeFile().getNioByteBuffer();
			    	
			    	System.arraycopy(baos.toByteArray(), 0,	buffer.array(),  position, baos.toByteArray().length);
									
			    }

				// LTV data is added only for LTV subformats and only when the inner formatter did
				// not fall back to a basic signature.
				if ((!signatureFormatter.getBasicSignatureForced()) && 
						((desiredSubformat != null) && (!desiredSubformat.equals(""))) && 
						((desiredSubformat.equals("PADES_LTV")) 
								|| (desiredSubformat.equals("PADES_CADES_BES_LTV"))
								|| (desiredSubformat.equals("PADES_CADES_EPES_LTV")))) {

					// One entry per signature; TRUE in resetVriList makes addValidationInfo write
					// a VRI entry for it.
					ArrayList<byte[]> signaturePKCS7s = new ArrayList<byte[]>();
					ArrayList<Collection> verifiedCertChains = new ArrayList<Collection>();
					ArrayList<Collection> verifiedCrls = new ArrayList<Collection>();
					ArrayList<Boolean> resetVriList = new ArrayList<Boolean>();
							
					signaturePKCS7s.add(newContentsValue.getOriginalBytes());
					verifiedCertChains.add(verifiedCertificateChain);
					verifiedCrls.add(verifiedCRLs);
					resetVriList.add(Boolean.TRUE);
					
					ByteBuffer buffer = pdfReader.getSafeFile().getNioByteBuffer();

			    	// The LTV reader reads the patched bytes, so the DSS and timestamp are
			    	// appended after the final signature.
			    	PdfReader ltvReader = new PdfReader(buffer.array());
			    	
					if ((this.filePath != null) && (!this.filePath.isEmpty())) {
						
						// Output goes to a temporary file and then replaces the original by delete
						// and rename; the reader must be closed first so the original can be
						// deleted.
						String tempFilePath = getTempFilePath();

						auxFileTemp = new File(tempFilePath);
						outputStream = new FileOutputStream(auxFileTemp);

						applyPAdESLTV(ltvReader, desiredSubformat, signaturePKCS7s, this.filePath, outputStream,
								verifiedCrls, verifiedCertChains, timestampUser,
								timestampPassword, tsaAuthority,  timestampCertIn, timestampJksPath, timestampJksPassord, verifyTimeStamp, resetVriList);

						if (!auxFileTemp.exists())
							throw new ESignFormatterException("[PDFFormatter] Error aplicando firma externa, error al generar ltv");
						
						ic.close();
						
						File prevFile = new File(this.filePath);
						
						// A failed delete is only logged, but a failed rename below throws.
						if (!prevFile.delete()) {
							logger25.error("[setExternalSignatureImpl] No se ha podido borrar "
									+ this.filePath);
						} 
						
						boolean renameResult;

						logger25.debug("[setExternalSignatureImpl] Renombrando fichero " + tempFilePath + " a " + this.filePath);
						
						if (!(renameResult = auxFileTemp.renameTo(prevFile))) {
							logger25
									.error("[setExternalSignatureImpl] Error al renombrar pdf, en firma PAdES LTV");
							throw new ESignFormatterException("[PDFFormatter] Error aplicando firma externa, error al generar ltv");
						}
						
					} else if (this.inputStream != null) {						
						// For stream input the LTV result stays in memory in outputStream.
						outputStream = new ByteArrayOutputStream();
						
						applyPAdESLTV(ltvReader, desiredSubformat, signaturePKCS7s, (InputStream) null, outputStream,
								verifiedCrls, verifiedCertChains, timestampUser,
								timestampPassword, tsaAuthority,  timestampCertIn, timestampJksPath, timestampJksPassord, verifyTimeStamp, resetVriList);
											
					}


				} else {
		
					// Random access output was already patched on disk, so only in-memory results
					// need writing out.
					if (!useRandomAccessBit) {
						String destinationFilePath = null;

						if (this.signObj != null)
							destinationFilePath = this.signObj
									.getSignatureDestinationPath();
						else
							destinationFilePath = this.filePath;
				
						// Without an ESign the file path itself is the destination, so the
						// in-memory buffer overwrites the source file.
						ByteBuffer buffer = pdfReader.getSafeFile().getNioByteBuffer();			
		
						if ((destinationFilePath != null)
								&& (!destinationFilePath.isEmpty())) {
								
							FileToolbox.saveToFile(destinationFilePath, buffer.array());

						} else {
							
							outputStream = new ByteArrayOutputStream();
							outputStream.write(buffer.array(), 0, buffer.array().length);

						}
					}
				}

			}
		} catch (TSPExecutionException e) {
			// A timestamp failure still saves the signature when the forcesignature property is
			// true, marks it as basic and returns without error; otherwise it is rethrown with its
			// code.
			logger25.errorWithTrace("Error al realizar el sello de tiempo", e);
			
			String forceSignature;
			
			if (((forceSignature = PropertiesManager.getProperty("crypto", "forcesignature")) != null) && (forceSignature.equals("true"))) {

				try {
					if (!useRandomAccessBit) {
						String destinationFilePath = null;

						if (this.signObj != null)
							destinationFilePath = this.signObj
									.getSignatureDestinationPath();
						else
							destinationFilePath = this.filePath;
				
						ByteBuffer buffer = pdfReader.getSafeFile().getNioByteBuffer();			
		
						if ((destinationFilePath != null)
								&& (!destinationFilePath.isEmpty())) {
								
							FileToolbox.saveToFile(destinationFilePath, buffer.array());

						} else {
							
							outputStream = new ByteArrayOutputStream();
							outputStream.write(buffer.array(), 0, buffer.array().length);

						}
					}
		
				} catch (Exception e1) {
					logger25
							.errorWithTrace(
									"Error al guardar firma tras forcesignature",
									e1);
				}
				
				// Marks the signature as basic so callers can see that the timestamp was left out.
				this.setBasicSignatureForced(true);

				logger25.error("forcesignature es true. Forzamos PAdES BASIC");

				
			} else
				throw new ESignFormatterException(e.getMessage(), e.getCode(), e);

			
		} catch (ESignFormatterException e) {
			logger25.error("[PDFFormatter] Error aplicando firma externa");
			throw e;		
		} catch (Exception e) {
			logger25.error("[PDFFormatter] Error aplicando firma externa", e);
			throw new ESignFormatterException("[PDFFormatter] Error aplicando firma externa", e);
		} finally {
			
			// Clears the inner formatter, closes the reader and any output stream, and deletes a
			// leftover temporary file.
			signatureFormatter = null;
			
			if (pdfReader != null)
				pdfReader.close();
			
			if (outputStream != null) {
				try {
					outputStream.close();

					if ((auxFileTemp != null) && (auxFileTemp
							.exists()))
						auxFileTemp.delete();
					
				} catch (Exception e) {
					logger25.errorWithTrace(
							"[PDFFormatter] Error al cerrar el stream", e);
				}
			}
			
			
		}

	}

	/**
	 * Adds a file attachment in append mode; errors are logged and not thrown, so a failure yields
	 * no output file or an incomplete one.
	 */
	public static void addSignatureAttachment(String inputPath,
			String attachmentPath, String outputPath) {

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		
		try {
			pdfReader = new PdfReader(inputPath);
			// Append mode leaves the original bytes unchanged, so existing signatures stay valid.
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(
					outputPath), pdfReader.getPdfVersion(), true);
			// The attachment description is fixed and the display name is the file name from the
			// path.
			pdfStamper.addFileAttachment(SIGNATURE_XML_ATTACHMENT_DESCRIPTION,
					null, attachmentPath, new File(attachmentPath).getName());
		} catch (Exception ce) {
			logger25
					.error(
							"[PDFFormatter] [addSignatureAttachment] Error al introducir el signature attachment",
							ce);
		} finally {
			
			try {
				if (pdfStamper != null)
					pdfStamper.close();
				if (pdfReader != null)
					pdfReader.close();
			} catch (DocumentException e) {
				logger25
						.error(
								"[PDFFormatter] [addSignatureAttachment] Error al introducir el signature attachment",
								e);
			} catch (IOException e) {
				logger25
						.error(
								"[PDFFormatter] [addSignatureAttachment] Error al introducir el signature attachment",
								e);
			}	
		}
	}


	/**
	 * 
	 * Apply PAdES LTV Profile to PDF signature
	 * 
	 * @param signatureSubformat Signature subformat. The profile is only applied for PAdES LTV subformats
	 * @param inputStream InputStream to input file
	 * @param outputStream OutputStream of the output file
	 * @param signatures PKCS7 of signatures within the PDF that will be applied the VRI profile
	 * @param revocationObjects Collection of revocations for PKCS7 certs revocation in VRI profile
	 * @param certificateSets Collection of X509Certificate for PKCS7 certs in VRI profile
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param externalCertOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @throws Exception Exception
	 */
	public static void applyPAdESLTV(String signatureSubformat,
			ArrayList<byte[]> signatures, InputStream inputStream,
			OutputStream outputStream, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, ArrayList<Boolean> forceVRI) throws Exception {
		
		// Uses a stream input and does not require the TSA to be trusted.
		applyLtvProfile(null, signatureSubformat, signatures, inputStream, null, outputStream,
				revocationObjects, certificateSets, timestampUser,
				timestampPassword, tsaAuthority,  externalCertOut, keystorePath, keystorePassword, false, forceVRI);
					
	}
	
	
	/**
	 * 
	 * Apply PAdES LTV Profile to PDF signature
	 * 
	 * @param signatureSubformat Signature subformat. The profile is only applied for PAdES LTV subformats
	 * @param inputStream InputStream to input file
	 * @param outputStream OutputStream of the output file
	 * @param signatures PKCS7 of signatures within the PDF that will be applied the VRI profile
	 * @param revocationObjects Collection of revocations for PKCS7 certs revocation in VRI profile
	 * @param certificateSets Collection of X509Certificate for PKCS7 certs in VRI profile
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param externalCertOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @throws Exception Exception
	 */
	public static void applyPAdESLTV(String signatureSubformat,
			ArrayList<byte[]> signatures, InputStream inputStream,
			OutputStream outputStream, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, ArrayList<Boolean> forceVRI) throws Exception {
		
		applyLtvProfile(null, signatureSubformat, signatures, inputStream, null, outputStream,
				revocationObjects, certificateSets, timestampUser,
				timestampPassword, tsaAuthority,  externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH, forceVRI);
		
	}


	
	/**
	 * 
	 * Apply PAdES LTV Profile to PDF signature
	 * 
	 * @param pdfReader PDFReader
	 * @param signatureSubformat Signature subformat. The profile is only applied for PAdES LTV subformats
	 * @param inputStream InputStream to input file
	 * @param outputStream OutputStream of the output file
	 * @param signatures PKCS7 of signatures within the PDF that will be applied the VRI profile
	 * @param revocationObjects Collection of revocations for PKCS7 certs revocation in VRI profile
	 * @param certificateSets Collection of X509Certificate for PKCS7 certs in VRI profile
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param externalCertOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @throws Exception Exception
	 */
	public static void applyPAdESLTV(PdfReader pdfReader, String signatureSubformat,
			ArrayList<byte[]> signatures, InputStream inputStream,
			OutputStream outputStream, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, ArrayList<Boolean> forceVRI) throws Exception {
		
		applyLtvProfile(pdfReader, signatureSubformat, signatures, inputStream, null, outputStream,
				revocationObjects, certificateSets, timestampUser,
				timestampPassword, tsaAuthority, externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH, forceVRI);
		
	}
	

	
	/**
	 * Same as the stream variant but reads the PDF from a file path, which the LTV step opens with
	 * a temporary file.
	 */
	public static void applyPAdESLTV(String signatureSubformat,
			ArrayList<byte[]> signatures, String inputFilePath,
			OutputStream outputStream, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, ArrayList<Boolean> forceVRI) throws Exception {
		
		applyLtvProfile(null, signatureSubformat, signatures, null, inputFilePath, outputStream,
				revocationObjects, certificateSets, timestampUser,
				timestampPassword, tsaAuthority,  externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH, forceVRI);
		
	}
	
	
	
	/**
	 * 
	 * Apply PAdES LTV Profile to PDF signature
	 * 
	 * @param pdfReader PDFReader
	 * @param signatureSubformat Signature subformat. The profile is only applied for PAdES LTV subformats
	 * @param inputFilePath Path to input file
	 * @param outputStream OutputStream of the output file
	 * @param signatures PKCS7 of signatures within the PDF that will be applied the VRI profile
	 * @param revocationObjects Collection of revocations for PKCS7 certs revocation in VRI profile
	 * @param certificateSets Collection of X509Certificate for PKCS7 certs in VRI profile
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param externalCertOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @throws Exception Exception
	 */
	public static void applyPAdESLTV(PdfReader pdfReader, String signatureSubformat,
			ArrayList<byte[]> signatures, String inputFilePath,
			OutputStream outputStream, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, ArrayList<Boolean> forceVRI) throws Exception {
		
		applyLtvProfile(pdfReader, signatureSubformat, signatures, null, inputFilePath, outputStream,
				revocationObjects, certificateSets, timestampUser,
				timestampPassword, tsaAuthority,  externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH, forceVRI);
		
	}
	
	
	
	/**
	 * 
	 * Apply PAdES LTV Profile to PDF signature
	 * 
	 * @param pdfReader PDFReader. Can be null
	 * @param signatureSubformat Signature subformat. The profile is only applied for PAdES LTV subformats
	 * @param inputStream InputStream to input file. Null if the file have a File Path
	 * @param inputFilePath Path to input file. Used if inputStream is null
	 * @param outputStream OutputStream of the output file
	 * @param signatures PKCS7 of signatures within the PDF that will be applied the VRI profile
	 * @param revocationObjects Collection of revocations for PKCS7 certs revocation in VRI profile
	 * @param certificateSets Collection of X509Certificate for PKCS7 certs in VRI profile
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority. If null only the DSS is added
	 * @param externalCertOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @throws Exception Exception
	 */
	private static void applyLtvProfile(PdfReader pdfReader, String signatureSubformat,
			ArrayList<byte[]> signatures, InputStream inputStream, String inputFilePath,
			OutputStream outputStream, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, ArrayList<Boolean> forceVRI) throws Exception {
		
		// Does nothing for subformats other than the three LTV names; without a TSA it adds only
		// the DSS in an incremental update, otherwise it adds the DSS and then a document
		// timestamp.
		PdfReader ltvReader = null;
		File auxFileTemp = null;

		try {
			
			// For a non-LTV subformat nothing is written to outputStream.
			if ((signatureSubformat != null) && (!signatureSubformat.equals("")) 
					&& ((signatureSubformat.equals("PADES_LTV")) 
							|| (signatureSubformat.equals("PADES_CADES_BES_LTV"))
							|| (signatureSubformat.equals("PADES_CADES_EPES_LTV")))) {
				
				// Without a TSA there is nothing to sign, so a plain append-mode stamper is
				// enough.
				if (tsaAuthority == null) {
					
					// Sin TSA solo se anade la informacion DSS
					PdfStamper pdfStamper = null;
					
					try {
						PdfReader dssReader;
						
						// A given reader is used first, then the stream, then the file path.
						if (pdfReader != null)
							dssReader = pdfReader;
						else if (inputStream != null)
							dssReader = new PdfReader(inputStream);
						else
							dssReader = new PdfReader(inputFilePath);
						
						// Append mode keeps the signed revision intact; the stamper is closed in
						// finally to write the update.
						pdfStamper = new PdfStamper(dssReader, outputStream, dssReader.getPdfVersion(), true);
						
						addDocumentSecurityStore(pdfStamper, signatures,
								revocationObjects, certificateSets, forceVRI);
					} catch (Exception e) {
						throw new Exception("[addDSSToPdfStamper] Error al anadir informacion DSS a PdfStamper", e);
					} finally {
						if (pdfStamper != null)
							pdfStamper.close();
					}
					
				} else {
					
					PdfStamper pdfStamper;
					
					// For stream input no temporary file is used; for a file path a temporary file
					// backs the stamper and is deleted at the end.
					if (inputStream != null) {
						if (pdfReader == null)
							ltvReader = new PdfReader(new RandomAccessFileOrArray(inputStream), null);
						else
							ltvReader = pdfReader;
						
						// Signature mode is needed because the document timestamp below is a
						// signature.
						pdfStamper = PdfStamper.createSignature(ltvReader, outputStream, '\0', null, true);
					} else {
						if (pdfReader == null)
							ltvReader = new PdfReader(inputFilePath);
						else
							ltvReader = pdfReader;
						
						auxFileTemp = new File(getTempFilePath());
						auxFileTemp.deleteOnExit();
						
						pdfStamper = PdfStamper.createSignature(ltvReader, outputStream, '\0', auxFileTemp, true);
					}
					
					// The DSS must be added before the timestamp so the timestamp covers it.
					addDocumentSecurityStore(pdfStamper, signatures,
							revocationObjects, certificateSets, forceVRI);
					// The timestamp step closes the stamper through the appearance close.
					addDocumentTimeStampToPdfStamperImpl(pdfStamper, timestampUser,
							timestampPassword, tsaAuthority, externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH);
				}
			}
							
		} catch (Exception ce) {		
			logger25.errorWithTrace("Error al aplicar perfil LTV", ce);			
			throw ce;
		} finally {
			// This also closes a reader passed by the caller.
			if (ltvReader != null)
				ltvReader.close();
			
			if (auxFileTemp != null)
				auxFileTemp.delete();
		}
	}
	

	/**
	 * Adds or updates the DSS dictionary and links it from the catalog; the catalog is marked as
	 * changed so the incremental update rewrites it.
	 */
	private static void addDocumentSecurityStore(PdfStamper pdfStamper,
			ArrayList<byte[]> signatures, ArrayList<Collection> revocationObjects,
			ArrayList<Collection> certificateSets, ArrayList<Boolean> forceVRI) throws Exception {

		PdfDictionary catalog = null;
		PdfDictionary dss = null; 
		PdfDocumentSecurityStore dssSecurityStore;
		PdfIndirectReference dssRef; 
		
		try {    
			// Get document catalog	
			catalog = pdfStamper.getReader().getCatalog(); 
			ITextExtensions.markPdfObjectUsed(pdfStamper, catalog);
			
			// prepara la entrada para el DSS
			PdfObject dssObj = catalog.get(new PdfName("DSS"));

			dss = (PdfDictionary)PdfReader.getPdfObject(dssObj);
			
			// recoverDSS only tests whether a DSS exists; the dictionary actually changed is the
			// one taken from the catalog.
			dssSecurityStore = PdfDocumentSecurityStore.recoverDSS(pdfStamper.getReader());
			if (dssSecurityStore != null) {
				
				// Actualiza el DSS existente
				updateExistingDss(pdfStamper, dss, signatures, revocationObjects, certificateSets, forceVRI);
			} else {
				
				// A new DSS starts empty, so addValidationInfo fills it directly.
				dss = new PdfDictionary(new PdfName("DSS"));

				addValidationInfo(pdfStamper, dss, signatures, revocationObjects, certificateSets, forceVRI);
			}
			
			// The DSS is written as a new indirect object and the catalog points to it, replacing
			// any earlier reference.
			dssRef = ITextExtensions.getPdfIndirectReference(pdfStamper);
			
			ITextExtensions.addPdfObjectToBody(pdfStamper, dss, dssRef);
			
			catalog.put(new PdfName("DSS"), dssRef);
			
			ITextExtensions.markPdfObjectUsed(pdfStamper, catalog);
			
		} catch (Exception ce) {
			throw new Exception("Error al anadir document security store", ce);
		}

	}
	
	/**
	 * Updates the existing DSS for the given PDF.
	 * 
	 * @param pdfStamper
	 *            a PdfStamper object that used to make changes to the document
	 *            and add the changes to the output system
	 * @param dss Document Security Store
	 * @param signatures
	 *            an ordered list of signatures in the document for which a DSS
	 *            should be added
	 * @param revocationObjects
	 *            contains a list of OCSPResponses and/or CRLs for each signature
	 *            in the given list of signatures
	 * @param certificateSets contains a list of certificate Collections for
	 *            each signature in the given list of signatures
	 * @param forceVRI True if you want to force VRI field writing (even if they already exists) 
	 * @throws Exception Exception
	 */
	private static void updateExistingDss(PdfStamper pdfStamper, PdfDictionary dss, ArrayList<byte[]> signatures,
			ArrayList<Collection> revocationObjects, ArrayList<Collection> certificateSets, ArrayList<Boolean> forceVRI) throws IOException, Exception {

		PdfArray ocsps;
		PdfArray crls;
		PdfArray certs;
				
		try {

			// Missing arrays come back as null; removeDuplicateReferences skips them and they are
			// replaced by empty arrays below.
			ocsps = dss.getAsArray(new PdfName("OCSPs"));
			crls = dss.getAsArray(new PdfName("CRLs"));
			certs = dss.getAsArray(new PdfName("Certs"));
	        
			// The top-level arrays are removed before addValidationInfo writes new ones, and the
			// pruned old entries are merged back afterwards.
			dss.remove(new PdfName("OCSPs"));
			dss.remove(new PdfName("CRLs"));
			dss.remove(new PdfName("Certs"));

			// Entries referenced by any existing VRI are dropped from the old arrays; for example
			// old OCSPs [5 0 R, 7 0 R] with VRI referencing 7 keep [5 0 R], and new entries are
			// appended after it.
			PdfDictionary vriDict = dss.getAsDict(new PdfName("VRI"));

			if (vriDict != null) {

				Set<PdfName> keys = vriDict.getKeys();
				
				for (PdfName key : keys) {

					PdfDictionary certData = vriDict.getAsDict(key);
					
					if (certData == null)
						continue;
					
					// Matches are by object number, so an entry is removed when any VRI points to
					// the same object.
					removeDuplicateReferences(ocsps, certData.getAsArray(new PdfName("OCSP")));
					removeDuplicateReferences(crls, certData.getAsArray(new PdfName("CRL")));
					removeDuplicateReferences(certs,certData.getAsArray(new PdfName("Cert")));

				}
				
			}

			// Empty arrays let mergeDssArray append new entries uniformly.
			if (ocsps == null) {
				ocsps = new PdfArray();
			}
			if (crls == null) {
				crls = new PdfArray();
			}
			if (certs == null) {
				certs = new PdfArray();
			}			

			// Writes fresh top-level arrays, which the merge below appends to the pruned old ones.
			addValidationInfo(pdfStamper, dss, signatures, revocationObjects, certificateSets, forceVRI);

			mergeDssArray(dss, new PdfName("OCSPs"), ocsps);
			mergeDssArray(dss, new PdfName("CRLs"), crls);
			mergeDssArray(dss, new PdfName("Certs"), certs);
		} catch (Exception ce) {
			throw new Exception("", ce);
		}

	}
	
	
	/**
	 * Appends the entries written under name to previous and stores the result when non-empty.
	 */
	private static void mergeDssArray(PdfDictionary dss, PdfName name, PdfArray previous) {
		// For example, previous [5 0 R] and added [12 0 R] are stored as [5 0 R, 12 0 R]; when
		// both are empty the entry stays absent.
		PdfArray added = dss.getAsArray(name);
		if (added != null) {
			for (int i = 0; i < added.size(); i++)
				previous.add(added.getPdfObject(i));
		}
		if (previous.size() > 0)
			dss.put(name, previous);
	}


	/**
	 * Removes from masterCopy the indirect objects that are also referenced
	 * in toRemove
	 */
	private static void removeDuplicateReferences(PdfArray masterCopy,
			PdfArray toRemove) {
		if ((masterCopy == null) || (toRemove == null))
			return;

		// Only indirect references are compared, by object number alone; direct objects in
		// toRemove are skipped.
		for (int i = 0; i < toRemove.size(); i++) {

			PdfObject obj = toRemove.getPdfObject(i);

			if (obj.isIndirect()) {

				PRIndirectReference check = (PRIndirectReference) obj;

				for (int j = 0; j < masterCopy.size(); j++) {

					obj = masterCopy.getPdfObject(j);

					if (obj.isIndirect()) {

						PRIndirectReference one = (PRIndirectReference) obj;

						// check if the objects are the same number object
						if (check.getNumber() == one.getNumber()) {

							// Stepping j back keeps the next element from being skipped after the
							// removal shifts the array.
							masterCopy.remove(j);
							j--;

						}
					}
				}
			}
		}

	}
	
	
	/**
	 * Adds VRI info to the DSS dictionary
	 * @param forceVRI True if you want to force VRI field writing (even if they already exists) 
	 */
	private static void addValidationInfo(PdfStamper pdfStamper, PdfDictionary dss, ArrayList<byte[]> signatures,
			ArrayList<Collection> revocationObjects, ArrayList<Collection> certificateSets, ArrayList<Boolean> forceVRI)
			throws Exception {

		PdfDictionary vri;
		
		PdfArray ocsps;
		PdfArray crls;
		PdfArray certs;

		PdfStream stream;
		PdfIndirectReference certRef;
		
		PdfIndirectReference dictRef;
		
		String vKey;
	
		// signatures, certificateSets, revocationObjects and forceVRI are read at the same index,
		// so every list needs at least as many entries as signatures.
		for (int i = 0; i < signatures.size(); i++) {

			vri = new PdfDictionary(new PdfName("VRI"));

			// Each certificate is embedded as its own stream object and referenced indirectly.
			certs = new PdfArray();
			stream = null;

			// Each entry must be an X509Certificate, or the cast throws.
			for (Iterator it = certificateSets.get(i).iterator(); it.hasNext();) {
				// add the certificates used for the cert signature
				certRef = ITextExtensions.getPdfIndirectReference(pdfStamper);
				stream = new PdfStream(((X509Certificate) it.next()).getEncoded());
				
				ITextExtensions.addPdfObjectToBody(pdfStamper, stream, certRef);
				ITextExtensions.markPdfObjectUsed(pdfStamper, stream);
				
				certs.add(certRef);
			}
			
			// The DSS Certs array is replaced on each iteration with the arrays of the current
			// signature.
			dss.put(new PdfName("Certs"), certs);
			
			// A VRI entry with Cert, CRL and OCSP references is built only when the flag for this
			// signature is true.
			if (forceVRI.get(i)) 
				vri.put(new PdfName("Cert"), certs);
			

			// add the validation info for the cert signature
			crls = new PdfArray();
			ocsps = new PdfArray();
			
			// CRLs and OCSP responses go into separate arrays; each gets a fresh indirect
			// reference.
			for (Iterator it = revocationObjects.get(i).iterator(); it.hasNext();) {
				
				Object revocationObj = it.next();
				certRef = ITextExtensions.getPdfIndirectReference(pdfStamper);
				
				if (revocationObj instanceof X509CRL) {

					X509CRL crl = (X509CRL) revocationObj;
					stream = new PdfStream(crl.getEncoded());
				
					crls.add(certRef);

				} else if (revocationObj instanceof OCSPResp) {

					OCSPResp ocspObj = (OCSPResp) revocationObj;
					stream = new PdfStream(ocspObj.getEncoded());

					ocsps.add(certRef);

				}
				
				ITextExtensions.addPdfObjectToBody(pdfStamper, stream, certRef);		
				ITextExtensions.markPdfObjectUsed(pdfStamper, stream);
								
			}

			// add the arrays to the Dss and Vri if necessary
			if (crls.size() > 0) {

				// Arrays are written only when non-empty, so no empty CRL or OCSP entry is added.
				dss.put(new PdfName("CRLs"), crls);
				
				if (forceVRI.get(i)) 
					vri.put(new PdfName("CRL"), crls);

			}

			if (ocsps.size() > 0) {
				
				dss.put(new PdfName("OCSPs"), ocsps);
				
				if (forceVRI.get(i)) 
					vri.put(new PdfName("OCSP"), ocsps);
				
			}

			// The existing VRI dictionary is reused if present; the new entry is added and the
			// dictionary is written again as a new object.
			if (forceVRI.get(i)) {
				
				PdfDictionary vriDictObj = dss.getAsDict(new PdfName("VRI"));
				
				if (vriDictObj == null) {
					vriDictObj = new PdfDictionary();
				}
														
				// TU records the current time as the time the VRI entry was written.
				vri.put(new PdfName("TU"), new PdfDate(new GregorianCalendar()));
								
				dictRef = ITextExtensions.getPdfIndirectReference(pdfStamper);

				ITextExtensions.addPdfObjectToBody(pdfStamper, vri, dictRef);
				ITextExtensions.markPdfObjectUsed(pdfStamper, vri);
				
				// The key is the upper-case hex SHA-1 of the signature contents bytes, so a
				// 20-byte digest gives a 40-character name.
				vKey = bytesToHex(CryptoUtils.digest(signatures.get(i), "SHA-1"));
				
				vriDictObj.put(new PdfName(vKey), dictRef);
				vriDictObj.put(new PdfName(vKey), vri);
				
				// The VRI dictionary gets its own indirect reference, which replaces the DSS VRI
				// entry.
				dictRef = ITextExtensions.getPdfIndirectReference(pdfStamper);
				
				ITextExtensions.addPdfObjectToBody(pdfStamper, vriDictObj, dictRef);
				ITextExtensions.markPdfObjectUsed(pdfStamper, vriDictObj);
								
				dss.put(new PdfName("VRI"), dictRef);
			}

		}

	}
	
	/**
	 * 
	 * Apply Document TimeStamp to PDF
	 * 
	 * @param inputStream InputStream to input file
	 * @param inputFilePath Path to input file. Used if inputStream is null
	 * @param outputStream OutputStream
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param certificateOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @param append append mode
	 * @throws Exception
	 */
	public static void addDocumentTimeStamp(InputStream inputStream,
			String inputFilePath, OutputStream outputStream, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] certificateOut, String keystorePath, String keystorePassword, boolean append) throws Exception {
		
		// Does not require the TSA to be trusted.
		createDocumentTimeStamp(inputStream, inputFilePath, outputStream, timestampUser,
				timestampPassword, tsaAuthority, certificateOut,keystorePath, keystorePassword, false, append);
			
	}

	
	/**
	 * 
	 * Apply Document TimeStamp to PDF
	 * 
	 * @param inputStream InputStream to input file
	 * @param inputFilePath Path to input file. Used if inputStream is null
	 * @param outputStream OutputStream
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param certificateOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @param ensureTSAIsCAuTH True if secure TSA is needed
	 * @param append append mode
	 * @throws Exception
	 */
	public static void addDocumentTimeStamp(InputStream inputStream,
			String inputFilePath, OutputStream outputStream, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] certificateOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, boolean append) throws Exception {
		
		// Passes ensureTSAIsCAuTH through so the TSA must be trusted when it is true.
		createDocumentTimeStamp(inputStream, inputFilePath, outputStream, timestampUser,
				timestampPassword, tsaAuthority, certificateOut,keystorePath, keystorePassword, ensureTSAIsCAuTH, append);
			
	}
	
	/**
	 * Creates a TimeStamp PDF document for the given PDF.
	 * 
	 * @param inputStream InputStream to input file
	 * @param inputPath Path to input file. Used if inputStream is null
	 * @param outputStream OutputStream	 	 
	 * @param timestampUser Timestamp user. Can be null
	 * @param timestampPassword Timestamp password. Can be null
	 * @param tsaAuthority TSA Authority
	 * @param externalCertOut byte array with external certificate. Can be null
	 * @param keystorePath Keystore path to check TSA. Can be null
	 * @param keystorePassword Keystore password to check TSA. Can be null
	 * @param ensureTSAIsCAuTH True if secure TSA is needed
	 * @param append Append mode
	 * @throws Exception
	 */
	private static void createDocumentTimeStamp(InputStream inputStream, String inputPath,
			OutputStream outputStream, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH, boolean append) throws Exception {
			
		// Opens the PDF, creates a signature stamper, adds the timestamp and closes the reader;
		// the stamper is closed by the timestamp step.
		PdfReader pdfReader = null;
				
		try {

			PdfStamper pdfStamper = null;
			
			
			// Stream input needs no temporary file; file input uses one to back the stamper.
			if (inputStream != null) {
				pdfReader = new PdfReader(inputStream);
				pdfStamper = PdfStamper.createSignature(pdfReader, outputStream, '\0', null, append);
			} else {
				pdfReader = new PdfReader(inputPath);
				pdfStamper = PdfStamper.createSignature(pdfReader, outputStream, '\0', new File(getTempFilePath()), append);
			}
		
			// Password-protected input ends up as ESignFormatterException with its own code; other
			// errors are wrapped in a plain Exception.
			addDocumentTimeStampToPdfStamperImpl(pdfStamper, timestampUser, timestampPassword, tsaAuthority, externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH);
			
		} catch(BadPasswordException bpe) {
			throw new ESignFormatterException("Error en la firma pdf, el documento esta protegido mediante password.",ESignFormatterException.getCode("Error en la firma pdf, el documento esta protegido mediante password."), bpe);
		} catch (Exception e) {
			throw new Exception("Error al aplicar DocumentTimeStamp al documento", e);
		} finally {

			if (pdfReader != null)
				pdfReader.close();

		}
		
	}
	
	
	/**
	 * Adds a DocTimeStamp document to the PDF document
	 * 
	 * @param pdfStamper PdfStamper
	 * @param timestampUser User
	 * @param timestampPassword Password
	 * @param tsaAuthority URL to contact the TSA server
	 * @param externalCertOut Server certificate
	 * @param keystorePath File path to trustedkeystore to verify TSA. Null if don't want to use it 
	 * @param keystorePassword Keystore password. Null if don't want to use it
	 * @param ensureTSAIsCAuTH Ensure the TSA server is trusted
	 * @throws Exception
	 */
	protected static void addDocumentTimeStampToPdfStamperImpl(PdfStamper pdfStamper, String timestampUser,
			String timestampPassword, String tsaAuthority, byte[] externalCertOut, String keystorePath, String keystorePassword, boolean ensureTSAIsCAuTH) throws Exception {

		try {
									
			// Uses the signature appearance with its own dictionary so the timestamp becomes a
			// signature field of its own.
			PdfSignatureAppearance sap = pdfStamper.getSignatureAppearance();
			
			// The DocTimeStamp type and the RFC 3161 subfilter mark this as a document timestamp
			// instead of a signer signature.
			PdfDictionary signatureDictionary = new PdfDictionary(new PdfName(PDF_DICTIONARY_DTSP));
			
				signatureDictionary.put(PdfName.FILTER, new PdfName("Adobe.PPKLite"));
				signatureDictionary.put(PdfName.SUBFILTER, new PdfName(PDF_DOCTIMESTAMP_SUBFILTER));
				
				sap.setCryptoDictionary(signatureDictionary);				
				
				// Reserves 20002 hex characters, that is 10000 bytes times 2 plus the two
				// brackets.
				HashMap exc = new HashMap();
				exc.put(PdfName.CONTENTS, Integer.valueOf(
				  (DEFAULT_TIMESTAMP_SIZE * 2)+ 2));
				sap.preClose(exc);

				CMSSignedData cms;
				
				// The TSA receives a digest of the byte ranges around the placeholder, made with
				// the TSPGenerator default algorithm.
				TimeStampToken timeStampToken = TSPGenerator.getTimeStampToken(tsaAuthority,
						CryptoUtils.digestStream(sap.getRangeStream(),TSPGenerator.defaultTimeStampDigestAlgorithm),
						timestampUser, timestampPassword, externalCertOut, keystorePath, keystorePassword, ensureTSAIsCAuTH);
				
				// The encoded token is what goes into the contents; the CMS view below is read
				// only for the signer signature.
				byte[] encodedSig = timeStampToken.getEncoded();	

               cms = timeStampToken.toCMSSignedData();
				
				Collection signers;
				SignerInformationStore signerInfos;
               signerInfos=cms.getSignerInfos();
               signers = signerInfos.getSigners();

				SignerInformation signer;
               
               // With several signers the last one iterated wins the shared static value.
               for(Iterator it = signers.iterator(); it.hasNext(); )
               {
                   signer = (SignerInformation)it.next();
                   
                   signatureTimeStampValue = signer.getSignature();
                   
               }
               
				// The zero padding makes the hex string exactly the reserved length; a token
				// longer than 10000 bytes makes the copy throw.
				byte[] paddedSig = new byte[DEFAULT_TIMESTAMP_SIZE];
				
				PdfDictionary dic2 = new PdfDictionary();
               					
				System.arraycopy(encodedSig, 0, paddedSig, 0, encodedSig.length);		
				
				dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
				
				// Closing writes the padded token into the placeholder and finishes the
				// incremental update.
				sap.close(dic2);
						
		} catch(BadPasswordException bpe) {
			throw new ESignFormatterException("Error en la firma pdf, el documento esta protegido mediante password.",ESignFormatterException.getCode("Error en la firma pdf, el documento esta protegido mediante password."), bpe);
		} catch (Exception e) {
			logger25.errorWithTrace("Error al aplicar DocumentTimeStamp al documento", e);
			throw e;
		}
	}

	
	/**
	 * Produces two upper-case hex digits per byte; for example {0x0A, 0xFF} gives "0AFF".
	 */
	private static String bytesToHex(byte[] b) {
		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < b.length; j++) {
			// Masking with 0xFF turns negative Java bytes into 0 to 255 before formatting.
			int k = b[j] & 0xFF;
			if (k >= 0 && k <= 0xF) {
				buf.append('0');
			}
			buf.append(Integer.toHexString(k).toUpperCase());
		}
		return buf.toString();
	}
	
	/**
	 * Starts at defaultSignatureSize and adds the encoded revocation sequence and each
	 * certificate; for example 10000 + 3000 + 1200 + 1400 gives 15600.
	 */
	private int calculateSignatureSize(boolean timestamped, boolean addRevocationInfo, Collection certs) throws Exception {
		int result = defaultSignatureSize; 

		try {
			
			// revocationSequence must be built before this call, or its size is not counted.
			if (addRevocationInfo) {
				if (revocationSequence != null)
					result += revocationSequence.getEncoded().length;
			}
				
			// Every element must be an X509Certificate, or the cast throws.
			if (certs != null) {
				if (certs.size() > 0) {
					for (Object certificate : certs) {
						result += ((X509Certificate) certificate).getEncoded().length;
					}
						
				}
			}
		} catch (Exception e) {
			throw e;
		}
		
		return result;
	}

	
	/**
	 * Builds SEQUENCE { [0] SEQUENCE of CRLs, [1] SEQUENCE of OCSP responses }; each tagged part
	 * appears only when it has entries, and null or empty input gives null.
	 */
	private static DERSequence buildRevocationSequence(Collection revocationData) throws Exception {
		
		DERSequence  sequence = null;
		
		ASN1EncodableVector crlSequence = null;
		ASN1EncodableVector ocspSequence = null;
		
		ASN1EncodableVector mainSequence = new ASN1EncodableVector();
		
		try {
		
			// Objects that are neither X509CRL nor OCSPResp are skipped.
			if ((revocationData != null) && (revocationData.size() > 0)) {
				
				for (Object revIndex : revocationData) {
						
					if (revIndex instanceof X509CRL) {
						X509CRL crl = (X509CRL) revIndex;
						
						if (crlSequence == null)
							crlSequence = new ASN1EncodableVector();
						
						crlSequence.add(DERToolbox.getASN1Primitive(crl.getEncoded()));
						
					} else if (revIndex instanceof OCSPResp) {
						OCSPResp ocsp = (OCSPResp) revIndex;
						
						if (ocspSequence == null)
							ocspSequence = new ASN1EncodableVector();
						
						ocspSequence.add(DERToolbox.getASN1Primitive(ocsp.getEncoded()));
					}					
				}
										
				// For example, two CRLs and no OCSP give SEQUENCE { [0] SEQUENCE { crl1, crl2 } }.
				if (crlSequence != null)
					mainSequence.add(new DERTaggedObject(true, 0, new DERSequence(crlSequence)));
				
				if (ocspSequence != null)
					mainSequence.add(new DERTaggedObject(true, 1, new DERSequence(ocspSequence)));
				
				// Input that holds neither type still gives an empty SEQUENCE, not null.
				sequence = new DERSequence(mainSequence);
				
			}
						
		} catch (Exception ce) {
			throw ce;
		}

		return sequence;
		
	}


	/**
	 * 
	 * Force embedded pdf font in pdf signature
	 * @param embeddedPdfFont True if want to force embedded pdf font
	 */
	public void setEmbeddedPdfFont(boolean embeddedPdfFont) {
		// prepareDocumentHash sets this to true whenever PDF/A output applies, whatever was set
		// here.
		this.embeddedPdfFont = embeddedPdfFont;
	}
	
	public boolean isEmbeddedPdfFont() {
		return this.embeddedPdfFont;
	}
	
	/**
	 * Maps a box given in reference page coordinates onto the trim box, else the crop box, else
	 * the page size of the real page, scaling both axes by the smaller ratio so the box keeps its
	 * shape.
	 */
	private static Rectangle2D computePageRectangle(PdfReader pdfReader, Rectangle2D originalPageSize, int pageNumber, float bottomXf, float bottomYf, float upperXf, float upperYf, boolean rotationCheck) {
	
		Rectangle2D rectPage = null;
		
		Rectangle rect = null;
		
		try {
			// Without a reader or a reference size, this rectangle built from the given corners is
			// returned as is.
			rectPage = new Rectangle2D.Float(bottomXf, bottomYf, upperXf - bottomXf, upperYf - bottomYf);
			
			if ((pdfReader == null) || (originalPageSize == null))
				return rectPage;
			
			// The rotation flag decides whether each box is read with the page rotation applied.
			if (rotationCheck)
				rect = ITextExtensions.getBoxSizeWithRotation(pdfReader, pageNumber, "trim");
			else 
				rect = pdfReader.getBoxSize(pageNumber, "trim");
			
    		if (rect == null) {
    			if (rotationCheck) 
    				rect = ITextExtensions.getCropBoxWithRotation(pdfReader, pageNumber);
    			else 
    				rect = pdfReader.getCropBox(pageNumber);
    		}
    			

    		if (rect == null) {
    			if (rotationCheck)
    				rect = pdfReader.getPageSizeWithRotation(pageNumber);
    			else 
    				rect = pdfReader.getPageSize(pageNumber);
    		}
    			
    		if (rect != null) {
    			
    			// For example, a 600x800 reference on a 300x400 page gives ratioX and ratioY of
    			// 0.5.
    			float ratioX = rect.getWidth() / (float)originalPageSize.getWidth();
    			float ratioY = rect.getHeight() / (float)originalPageSize.getHeight();
    			
    			float rdifX = rect.getLeft() - (float)originalPageSize.getX();
    			float rdifY = rect.getBottom() - (float)originalPageSize.getY();
    			// The smaller ratio is used for width and height so the box keeps its aspect
    			// ratio.
    			float ratio = ratioX;
    			
    			if (ratioY < ratioX)
    				ratio = ratioY;

    			// When the page matches the reference exactly and starts at 0,0, the input
    			// rectangle is returned unchanged.
    			if (((ratioX != 1) || (ratioY != 1) || (rdifX != 0) || (rdifY != 0)) 
    					|| ((rect.getLeft() != 0) || (rect.getBottom() != 0))) {

    				// diffX is the gap to the right edge; when it is no larger than the left
    				// offset the box is anchored to the right edge, otherwise to the left.
    				float diffX = (float)originalPageSize.getWidth() - upperXf;
    				float newWidth = (upperXf - bottomXf) * ratio;
    				
    				
				    float newX;
					// Right-anchored example: upperX 580 and bottomX 400 on that page give newX =
					// 300 - (90 + 10) = 200; left-anchored, bottomX 50 gives newX = 25.
					if (diffX <= bottomXf) 
						newX = rect.getLeft() + rect.getWidth() - (newWidth + diffX * ratioX);    					
					else 
						newX = rect.getLeft() + bottomXf * ratioX;
				    
    				// The same rule applies vertically; bottomY 60 and upperY 160 give newY 30 and
    				// newHeight 50.
    				float diffY = (float)(originalPageSize.getHeight() - upperYf);
    				float newHeight = (upperYf - bottomYf) * ratio;

				    float newY;
					if (diffY <= bottomYf)
						newY = rect.getBottom() + rect.getHeight() - (newHeight + diffY * ratioY);
					else
						newY = rect.getBottom() + bottomYf * ratioY;
					
					// java.awt.Rectangle rounds every value to whole points.
					rectPage = new java.awt.Rectangle(Math.round(newX), Math.round(newY), Math.round(newWidth), Math.round(newHeight));    					
    			}
    			
    		}
   	
			
		} catch (Exception ce) {
			logger25.errorWithTrace("[checkPageDimensions]", ce);
		} 
						
		return rectPage;
		
	}
	
	
	
	/**
	 * Only the exact text true after trimming enables forced PDF/A; errors are logged and give
	 * false.
	 */
	private static boolean readForcePdfAProperty() {
		String forcePdfACompliant = null;
		boolean result = false;
		
		try {
			
			if (((forcePdfACompliant = PropertiesManager.getProperty("crypto", "forcepdfacompliant")) != null)
					&& (forcePdfACompliant.trim().equals("true"))) {
				result = true;
			}
						
		} catch (Exception e) {
			logger25.error("Error comprobando propiedad pdfacompliant para forzar pdfa", e);
		}
		
		return result;
	}
	
	
	/**
	 * Adds an XMP metadata stream to the catalog; errors are logged and not thrown.
	 */
	protected void addXMPToDicctionary(PdfWriter writer, PdfDictionary catalog, boolean crypto, byte[] xmpData) {
	
		try {

			PdfStream xmp = new PdfStream(xmpData);		
			xmp.put(PdfName.TYPE, PdfName.METADATA);
			xmp.put(PdfName.SUBTYPE, PdfName.XML);
			
			// When crypto is true the stream gets a Crypt filter entry.
			if (crypto) {
				PdfArray ar = new PdfArray();
				ar.add(PdfName.CRYPT);
				xmp.put(PdfName.FILTER, ar);
			}
				
			// The stream is added to the body first so the catalog can hold an indirect reference
			// to it.
			catalog.put(PdfName.METADATA, writer.addToBody(xmp).getIndirectReference());
		} catch (Exception ce) {
			logger25.errorWithTrace("Error al anadir metadatos al diccionario de firma", ce);
		}
	}
	
	
	/**
	 * Default box: title, signer title, reason, location and contact off, the rest on;
	 * buildText2Layer also uses these keys to tell standard fields from custom ones.
	 */
	public static Map<String, Boolean> buildDefaultBoxFieldParameters() {
		HashMap boxFields = new HashMap<String, Boolean>();
		
		boxFields.put(TITLE_FIELD, Boolean.FALSE);
		boxFields.put(COMPANYREG_FIELD, Boolean.TRUE);
		boxFields.put(SIGNER_FIELD, Boolean.TRUE);
		boxFields.put(SIGNER_TITLE_FIELD, Boolean.FALSE);
		boxFields.put(ORGANIZATION_FIELD, Boolean.TRUE);
		boxFields.put(CERTSERIAL_FIELD, Boolean.TRUE);
		boxFields.put(ISSUER_FIELD, Boolean.TRUE);
		boxFields.put(DATE_FIELD, Boolean.TRUE);
		
		boxFields.put(REASON_FIELD, Boolean.FALSE);
		boxFields.put(LOCATION_FIELD, Boolean.FALSE);
		boxFields.put(CONTACT_FIELD, Boolean.FALSE);
		
		return boxFields;
		
	}


	/**
	 * Returns an append-mode stamper over the data; the caller must close the stamper, and the
	 * reader is not closed here.
	 */
	public static PdfStamper getPdfStamper(DataHandler pdfData, OutputStream outputStream, byte[] owner) throws Exception {
		
		PdfReader pdfReader = null;		
	
		try {
			if (pdfData == null) {
				throw new Exception("Error datos de entrada vacios");
			}

			// owner is the owner password bytes and may be null.
			pdfReader = new PdfReader(pdfData.getInputStream(), owner);

			// Stamper en modo append
			return new PdfStamper(pdfReader, outputStream, '\0', true);
			
		} catch (Exception e) {
			logger25.errorWithTrace("Error al aplicar metadatos al pdf", e);
			throw e;
		}
	}
	
	
	/**
	 * Returns the rotation with its sign inverted, and 0 for null or zero; for example 90 becomes
	 * -90.
	 */
	private static Float negateRotation(Float rotationPar) {
		Float result = 0f;
		
		try {
					
			if ((rotationPar != null) && (!rotationPar.equals(0f)))
				result = -(rotationPar);
					
		} catch (Exception e) {
			logger25.errorWithTrace("Error al recuperar rotacion de la imagen de firma", e);
		}
		
		return result;
	}
	

}
