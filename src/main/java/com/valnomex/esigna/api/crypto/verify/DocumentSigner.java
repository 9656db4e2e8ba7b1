/*
 * Collects the data objects to sign, holds every signing setting (format, level, policy,
 * commitments, roles, visible PDF appearance) and turns them into signed bytes. The constructor
 * copies static configuration and creates the KeyStoreManager. A caller then sets a repository,
 * loads a key store or raw key, adds objects, and calls signWithAlias. That runs signInternal,
 * which resolves the certificate, alias, provider name and private key, then hands off to
 * signWithPrivateKey, which picks a formatter from the format string. Formatters receive this
 * instance and read its settings back through the getters, while the static applyExternalSignature
 * methods attach a precomputed signature to a file without any instance.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.signed.model.DocumentInfo;
import com.valnomex.esigna.crypto.signed.model.SignedDocument;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.signer.api.ValueList;
import com.valnomex.esigna.crypto.signer.impl.CommitmentTypeIndication2;
import com.valnomex.esigna.crypto.components.ChecksumThread;
import com.valnomex.esigna.crypto.components.KeyStoreManager;
import com.valnomex.esigna.crypto.cert.CertificateInfo;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFactory;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.directory.model.DirectoryInfo;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax_V122;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax_V132;
import com.valnomex.esigna.crypto.signature.xades2.XadesSigner;
import com.valnomex.esigna.crypto.signature.pkcs7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.cades.CadesFormatter;
import com.valnomex.esigna.crypto.signature.terminus.TerminusFormatter;
import com.valnomex.esigna.crypto.signature.pkcs72.XmlSignedFileFormatter;
import com.valnomex.esigna.crypto.signature.timestamp.TimestampFormatter;
import com.valnomex.esigna.crypto.signature.SMIME.SmimeMailSigner;
import com.valnomex.esigna.crypto.signature.PDF.PdfFormatter;
import com.valnomex.esigna.crypto.signature.PDF.PdfSignatureParameters;
import com.valnomex.esigna.crypto.signature.PDF.SignatureMetadataSchema;
import com.valnomex.esigna.api.util.MimeTypeDetector;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.security.auth.login.LoginException;

import org.w3c.dom.Document;

/**
 * One instance accumulates state across calls: the certificate, alias, provider and key resolved
 * during one sign call stay in the fields and are reused by the next, so reuse an instance only
 * for the same signing identity.
 */
@SuppressWarnings("unchecked")
public class DocumentSigner extends ESignFactory {
	
	/**
	 * Each object records the list size at the moment it is added as its index, so indices match
	 * positions only until an object is removed.
	 */
	private List<SignDataObject> signatureObjects;
	/**
	 * Created in the constructor; the load methods still test it for null and throw
	 * EsignFormatterException before touching it.
	 */
	private KeyStoreManager keyStoreManager = null;	
	/**
	 * Overwritten on every signInternal call with the key fetched for the resolved certificate and
	 * alias.
	 */
	private PrivateKey privateKey =  null;
	/**
	 * Derived from repositoryPath in signInternal and handed to formatters through
	 * setDestinationPath or setProvider; null for SUN and for unknown repositories.
	 */
	private String providerName =  null;
	/**
	 * Copied into the XAdES request as the signing time; stays null unless setSigningDateValue is
	 * called.
	 */
	private Date signingDate;

	/**
	 * An empty or null value makes getSignatureLevel fall back to defaultSignatureLevel.
	 */
	private String signatureLevel = "";
	/**
	 * Starts as ES; applyPolicy and applyPolicyUri replace it with ES-EPES.
	 */
	private String defaultSignatureLevel =  "ES";
	/**
	 * signWithPrivateKey matches this value case-insensitively, but signHash and
	 * applyExternalSignatureImpl compare it case-sensitively against the _FS names.
	 */
	private String format = "XADES";
	private boolean detached = false;
	
	/**
	 * hasPolicy looks only at policyId; the digest, URI, hash algorithm and qualifier have no
	 * effect on it.
	 */
	private String policyId = "";
	private String policyDigest = "";
	private String policyUri = "";
	private String policyHashAlgorithm = "";
	private String policyQualifierId = "";
	
	private boolean enforcePolicy = false;
	private boolean pdfSignature = false;
	private boolean reservedFlag = false; 
	private boolean hasTextSignature =  false;
	
	private String textSignature =  "";
	private String certificateSerial;
	private String certificateIssuer;
	
	/**
	 * Written by setSignatureBytes and returned by getExternalSignature.
	 */
	private byte[] signatureBytes =  null;
	
	/**
	 * Written by setRepositoryPath and returned by getTimestampPolicy.
	 */
	private String signatureAlgorithmName =  null;
	/**
	 * Written by setCommitmentVersion and returned by getTimestampUrl.
	 */
	private String signatureDigest =  null;
	
	private RoleAttributes roleAttributes =  null;
	private PolicyResolver policyResolver =  null;
	/**
	 * Passed to the XAdES request as its version and changed through setFormatName;
	 * addCommitmentType takes its version as a separate argument instead.
	 */
	private String commitmentVersion =  "Xadesv132";
	/**
	 * Set only by setRepository. signInternal calls equals on it, so signing before setRepository
	 * raises a NullPointerException that the final catch wraps in EsignFormatterException.
	 */
	private String repositoryPath =  null;
	
	/**
	 * Resolved in signInternal and left in place afterwards; chain getters remove it so that only
	 * the other certificates are returned.
	 */
	public X509Certificate signingCertificate;
	/**
	 * When null at signing time, signInternal derives it from the certificate and keeps it for
	 * later calls.
	 */
	private String certificateAlias =  null;
	/**
	 * Holds the file path in loadKeyStoreWithPassword, null after loadKeyStoreByAlias and an empty
	 * string after stream or raw loading. signInternal tests it only against null to decide
	 * whether an unnamed certificate may still be looked up.
	 */
	private String keyStorePassword =  null;
	/**
	 * Whichever non-XAdES formatter signHash or signWithPrivateKey created last; getSignatureValue
	 * and the failure cleanup read it.
	 */
	private AbstractSigner signer;
	private boolean archived =  false;
	
	/**
	 * Filled lazily by addCommitmentType; null until the first successful add.
	 */
	private List<ValueList> commitmentInfos;
	private PolicyAttributes policyAttributes;
	/**
	 * When set, it reaches the KeyStoreManager through setExtraParams just before the private key
	 * is fetched.
	 */
	private HashMap digestMap;
	private HashMap extraParams = null;
	
	/**
	 * Destination for XAdES output. For the file-based formats outside desktop mode,
	 * signWithPrivateKey reads this file back and deletes it.
	 */
	private String documentPath;
	private String digitalizedImage =  "";
	private boolean explicitPolicy = false;
	private boolean trustMechanism = false;
	/**
	 * Kept as a fraction; setSignatureScale takes a percentage and divides it by 100.
	 */
	private float signatureScale =  1.0f;
	private float visualFontSize =  10.0f;
	private HashMap visualFields;
	private boolean digitalizedImageAdded = false;
	
	/**
	 * Default visible box is anchored at 0,0 with a size of 200 by 180 on page 0, until
	 * setVisibleRectangle and setPageNumber change it.
	 */
	private float visibleX =  0.0f;
	private float visibleY =  0.0f;
	private float visibleWidth=  200.0f;
	private float visibleHeight=  180.0f;
	private int pageNumber =  0;
	
	private String extraText =  null;
	private boolean enableX = true;
	private boolean enableY = true;
	
	private String location;
	private String contact;
	private String reason;
	private boolean appendMode = false;
	private boolean forcedFlag = false;
	private String customMessage;
	private boolean allowRetry = true;
	
	private String timestampPolicy = null;
	private String timestampAuthority = null;
	private com.valnomex.esigna.api.certificate.CertificateInfo timestampInfo = null;
	/**
	 * Stored by setVisibleFields and returned by getPageMetadata.
	 */
	private Map<String, String> pageMetadata;
	private boolean addPolicyFlag = true;
	
	private Map<String, String> certificateMap;
	
	private boolean signatureFlag = false;
	private boolean customSignature = false;
	/**
	 * These fields are filled together by the six-argument setSignatureDigestValue, which also
	 * sets customSignature.
	 */
	private String signerName;
	private String signerOrganization;
	private String signerIssuer;
	private byte[] signerBytes;
	private String signerDepartment;
	private String signerRole;
	private String archiveName;
	private boolean checkRevocation = true;
	private boolean checkOcsp = true;
	private URI[] resourceUris;
	private boolean resourceIsRemote = false;
	private boolean resourceFlagB = false;
	
	/**
	 * Base64 of the SHA-1 digest of the last signed output; left unchanged when that digest cannot
	 * be computed.
	 */
	private String signatureValueHash;
	
	private boolean checkOnline = false;
	private String digestAlgorithm = "SHA-256";
	private String signatureAlgorithm = "SHA256withRSA"; 
	private boolean auxiliaryFlag = false;
	private boolean cachedFlag = true; 
	private static final EsignaLogger logger = EsignaLogger.getLogger2(DocumentSigner.class.getName());
	private boolean secondaryCheck = true;
	private boolean skipValidation = false;
	
	/**
	 * Three states: null follows only the isdesktopapp property, FALSE forces non-desktop, TRUE
	 * forces desktop when the property is not true.
	 */
	private Boolean desktopOverride = null;
	/**
	 * 50 MiB, that is 50 * 1024 * 1024 = 52,428,800 bytes.
	 */
	private long maxFileSize = 50 * 1024 * 1024;
	private boolean flagRaised = false;
	/**
	 * Kept apart from visibleX through visibleHeight; setRectangle fills it and
	 * setVisibleRectangle does not.
	 */
	private Rectangle2D visibleRectangle;
	
	private boolean overrideDefaults = false;
	private boolean unusedFlag = false;
	private boolean desktopAppFlag = true;
	private List<PdfSignatureParameters> pdfSignatures;
	private boolean pdfMetadataSet = false;
	private SignatureMetadataSchema pdfMetadata = null;
	/**
	 * Three entries in the order expected node, node where the signature is mounted, namespace;
	 * newXadesFormatter reads them by index.
	 */
	private String[] envelopedXPath;
	/**
	 * Four entries in the order city, province, postal code, country, read by index in
	 * newXadesFormatter.
	 */
	private String[] productionPlace;

	/**
	 * These statics are shared by all instances and overwritten from CertificateConfig by every
	 * constructor, so the values loaded last apply everywhere. setRepository passes them to
	 * KeyStoreManager's static setters.
	 */
	private static String windowsProvider = "";
	private static String pkcs12Provider = "";
    private static String pkcs11Provider = "";
    private static String trustDefault = "false";
    private static String keyStoreDefault = "";

	/**
	 * Crear e instanciar objeto para hacer una firma.
	 */
	public DocumentSigner() {
		// Must run first, because the assignments below copy the static fields this call fills.
		CertificateConfig.loadCertificates();
	    keyStoreManager = new KeyStoreManager();

		signatureObjects = new ArrayList<SignDataObject>();
		
		// The field names do not match their sources: issuerName, issuerOrganization, issuerUnit,
		// enabledFlag and policyId go in that order into the five statics.
		windowsProvider = CertificateConfig.issuerName;
		pkcs12Provider = CertificateConfig.issuerOrganization;
		pkcs11Provider = CertificateConfig.issuerUnit;
		trustDefault = CertificateConfig.enabledFlag;
		keyStoreDefault = CertificateConfig.policyId;
		
		// Mirrors the same five configuration values into LicenseDefaults.
		LicenseDefaults.issuerName = CertificateConfig.issuerName;
		LicenseDefaults.issuerOrganization = CertificateConfig.issuerOrganization;
		LicenseDefaults.issuerUnit = CertificateConfig.issuerUnit;
		LicenseDefaults.enabledFlag = CertificateConfig.enabledFlag;
		LicenseDefaults.policyId = CertificateConfig.policyId;
	}
	
	/**
	 *	Establecer el tipo de firma a realizar.
	 * 	BES EPES T, C, X...
	 *	@param level Formato de firma.
	 **/
	public final void setSignatureLevel(String level) {
		signatureLevel = level;
	}
	
    /**
     *	Obtener formato de firma.
     *	@return Formato de firma.
     **/
    public final String getSignatureLevel() {
    	// Writes the default back into signatureLevel. After the first call the level stays fixed:
    	// if it returned ES before applyPolicy switched the default to ES-EPES, later calls still
    	// return ES.
    	if(signatureLevel == null || signatureLevel.equals("")) {
    		signatureLevel = defaultSignatureLevel;
    	}
    	return signatureLevel;
    }
    
    /**
	 *	Obtener nivel de firma por defecto.
	 *	@return Formato de firma por defecto.
	 **/
	public final String getDefaultSignatureLevel() {
		return defaultSignatureLevel;
	}
    
	/**
	 *	Obtener todos los objetos que serán firmados.
	 *	@return Objetos que seran firmados.
	 **/
	public final SignDataObject[] getSignatureObjects() {
		// Builds a new array, so resizing it does not touch the list, but the elements are the
		// same objects that will be signed.
		SignDataObject[] us = new SignDataObject[signatureObjects.size()];
		for ( int i = 0; i < signatureObjects.size(); i++ )
			us[i] = signatureObjects.get(i);
		return us;
	}
	
	/**
	 *	Obtener uno de los ficheros.
	 *	@param i Posicion del objeto.
	 *	@return Objeto el cual se quiere obtener.
	 **/
	public final SignDataObject getSignatureObject(int i) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
		return signatureObjects.get(i);
	}

	/**
	 *	Establecer repositorio de almacen de certificados desde donde se
	 *	recuperara la clave privada.
	 *	@param s Tipo de repositorio.
	 **/
	public final void setRepository(String s) {
		if(logger.isDebugEnabled()) {
			logger.debug("setrepository de ESIGN: " + s);
		}
		
		// The repository type and the current checkOnline value reach the manager in this call; a
		// later setCheckOnline pushes its value again.
		repositoryPath = s;
		keyStoreManager.setRepositoryType(repositoryPath);
		keyStoreManager.setCheckOnline(checkOnline);
		
		// Static setters, so the values passed here apply to every KeyStoreManager user, not only
		// to this signer's manager.
		KeyStoreManager.setCompanyId(windowsProvider);
		KeyStoreManager.setLicenseData(pkcs12Provider);
		KeyStoreManager.setNif(pkcs11Provider);
		KeyStoreManager.setLicenseFlag(trustDefault);
	}
	
	public final void setCertificateCheck(boolean z) {
		keyStoreManager.setValidateCertificates(z);
	}
	
	public final void setChainCheck(boolean z) {
		keyStoreManager.setVerifyChain(z);
	}
	
	/**
	 *	Establecer el motor engine para la firma de documentos con el
	 *	certificado del keystore.
	 *	@param s Propiedad del engine.
	 **/
	public final void setEngine(String s) {
		// The engine string is passed to the manager as its policy.
		keyStoreManager.setPolicy(s);
	}
	
	/**
	 *	Establecer formato de firma XADES, CMS, XMLDSIG
	 *	@param s Formato de firma.
	 **/
	public final void setFormat(String s) {
		format = s;
	}
	
	/**
	 *	Obtener formato de firma.
	 *	@return Formato de firma.
	 **/
	public final String getFormat() {
		return format;
	}
	
	public final void setDetached(boolean flag) {
		detached = flag;
	}
	
	/**
	 *	Cuando se firma en formato CMS y XMLDSIG es opcional.
	 **/
	public final boolean isDetached() {
		return detached;
	}
	
	public final void setPolicy(String id, String digest, String uri) {
		policyId = id;
		policyDigest = digest;
		policyUri = uri;
	}
	
	public final void setPolicyDetails(String id, String digest, String uri, String hashAlgorithm, String qualifierId) {
		policyId = id;
		policyDigest = digest;
		policyUri = uri;
		policyHashAlgorithm = hashAlgorithm;
		policyQualifierId = qualifierId;
	}
	
	public final void setEnforcePolicy(boolean enforce) {
		enforcePolicy = enforce;
	}
	
	public final String getPolicyId() {
		return policyId;
	}
	
	public final String getPolicyDigest() {
		return policyDigest;
	}
	
	public final String getPolicyUri() {
		return policyUri;
	}
	
	public final String getPolicyHashAlgorithm() {
		return policyHashAlgorithm;
	}
	
	public final boolean isEnforcePolicy() {
		return enforcePolicy;
	}
	
	public final boolean isExplicitPolicy() {
		return explicitPolicy;
	}

	public final void setExplicitPolicy(boolean z) {
		explicitPolicy = z;
	}
	
	public final boolean hasPolicy() {
		// Returns true unless policyId is null or empty. For example setPolicy("", digest, uri)
		// still gives false, which lets newXadesFormatter try the StAX formatter.
		Object o = true;
		 
		if(policyId == null || policyId.equals("")) {
			o = false;
		}
		return (Boolean) o;
	}
	
	/**
	 *	Cargar el keyStore.
	 *	@param s Propiedad del engine
	 **/
	public final void loadKeyStoreByAlias(String s) throws EsignFormatterException {
		// Null here marks a load by alias, so signInternal will not look up a certificate without
		// an alias.
		keyStorePassword = null;
		if(keyStoreManager == null) 
			throw new EsignFormatterException("No se ha inicializado el motor criptogr\u00e1fico");
		keyStoreManager.loadKeyStore(s);
	}
	
	/**
	 *	Carga el keyStore.
	 * 	@param s Fichero a cargar
	 * 	@param s1 la password del fichero
	 **/
	public final void loadKeyStoreWithPassword(String s, String s1) throws EsignFormatterException {
		// Stores the file argument s, not the password s1; s1 is only passed through to the
		// manager.
		keyStorePassword = s;
		if(keyStoreManager == null) 
			throw new EsignFormatterException("No se ha inicializado el motor criptogr\u00e1fico");
		keyStoreManager.loadKeyStoreFromFile(s, s1);
	}
	
	/**
	 *	Cargar el keystore desde un stream.
	 **/
	public final void loadKeyStoreFromStream(InputStream stream, String s) throws EsignFormatterException, KeyStoreException, LoginException {
		// A non-null empty string, so signInternal may still fetch a certificate with a null
		// alias.
		keyStorePassword = "";
		if(keyStoreManager == null) 
			throw new EsignFormatterException("No se ha inicializado el motor criptogr\u00e1fico");
		keyStoreManager.loadKeyStoreStream(stream, s);
	}
	
	/**
	 *	Carga una clave privada y un certificado en el keystore de firma.
	 **/
	public final void setPrivateKeyAndCertificate(PrivateKey key, X509Certificate x) throws EsignFormatterException {
		keyStorePassword = "";
		if(keyStoreManager == null) 
			throw new EsignFormatterException("No se ha inicializado el motor criptogr\u00e1fico");
		keyStoreManager.buildKeyStoreFromRaw(key, x);
	}
	
	/**
	 *	Obtener los certificados.
	 **/
	public final X509Certificate[] getSigningCertificates() throws EsignFormatterException {
		X509Certificate[] certificates = null;
		
		if(keyStoreManager == null) 
			throw new EsignFormatterException("No se ha inicializado el motor criptogr\u00e1fico");
		// Returns null rather than throwing when no key store has been loaded yet.
		if(keyStoreManager.getKeyStore() != null) {
			certificates = keyStoreManager.getUserCertificateChain();
		}
		return certificates;
	}
	
	/**
	 *	Añadir fichero para firmar con datatype.
	 *	@param file
	 *	@param s
	 **/
	public final void addFileWithType(File file, String s) {
		// The index is the size before adding; for example the third object added gets index 2.
		signatureObjects.add(new SignDataObject(file, s, signatureObjects.size()));
	}
	
	/**
	 *	Añadir fichero binario para firmar, indicando la transformación
	 *	a realizar.
	 *	@param file Fichero de entrada
	 *	@param file1 Fichero de salida
	 */
	public final void addFileWithTransform(File file, File file1) throws IOException {
		SignDataObject u = new SignDataObject(file, signatureObjects.size());
		// The transform file is read before the object is added, so an IOException leaves the list
		// unchanged.
		u.loadTransformedFile(file1);
		signatureObjects.add(u);
	}
	
	/**
	 *	Añadir fichero xml al array de objetos para firmar.
	 *	@param bytes
	 *	@param file
	 **/
	public final void addXmlBytes(byte[] bytes, File file) throws IOException {
		// The bytes are always tagged with the MIME type text/xml.
		SignDataObject u = new SignDataObject(bytes, "text/xml", signatureObjects.size());
		u.loadTransformedFile(file);
		signatureObjects.add(u);
	}
	
	/**
	 *	Agregar una cadena literal.
	 *	@param s
	 **/
	public final void addPendingText(String s) {
		signatureObjects.add(new SignDataObject(s, signatureObjects.size()));
	}
	
	/**
	 *	Agregar xml como referencia para firmar.
	 *	@param file
	 *	@param s
	 *	@param b
	 **/
	public final void addFileReference(File file, String s, boolean b) throws EsignFormatterException {
		// Recorded as a reference made of the file name plus the URI of its parent directory.
		signatureObjects.add(new SignDataObject(file.getName(), file.getAbsoluteFile().getParentFile().toURI().toString(), s, true, signatureObjects.size()));
	}
	
	/**
	 *	Agregar fichero como referencia para firmar, indicando opcionalmente
	 *	el fichero de transformación.
	 *	@param file
	 *	@param s
	 *	@param file1
	 *	@param b
	 **/
	public final void addFileReferenceWithCopy(File file, String s, File file1, boolean b) throws EsignFormatterException, IOException {
		// Unlike addFileReference, the reference URI is the file's own URI; the transform file is
		// loaded only when given.
		SignDataObject u = new SignDataObject(file.getName(), file.toURI().toString(), s, true, signatureObjects.size());
		if(file1 != null) {
			u.loadTransformedFile(file1);
		}
		signatureObjects.add(u);
	}
		
	/**
	 *	Añadir ficheros al array de objetos para firmar.
	 *	@param is
	 *	@param b
	 */
	public final void addStream(InputStream is, boolean b) throws Exception {
		signatureObjects.add(new SignDataObject(is, false, signatureObjects.size()));
	}

	/**
	 *	Añadir objeto para firmar de tipo File binario.
	 *	@param handler
	 *	@param s
	 *	@param b
	 **/
	public final void addDataHandler(DataHandler handler, String s, boolean b) {
		// The handler's MIME type is passed as null.
		SignDataObject u = new SignDataObject(handler, null, true, signatureObjects.size());
		
		signatureObjects.add(u);
	}

	/**
	 *	Añadir objetos al array de objetos para firmar.
	 *	@param signDataObjectsList
	 *	@return added
	 **/
	public final List<SignDataObject> addAllSignatureObjects(List<SignDataObject> signDataObjectsList) {
		int i;
		List list = null;
		
		// Returns null for null or empty input, otherwise a new list holding only the objects
		// added by this call.
		if(signDataObjectsList != null && signDataObjectsList.size() > 0) {
			list = new ArrayList<SignDataObject>();
			for(i = 0; i < signDataObjectsList.size(); i++) {
				// Renumbers each incoming object to its new position; with three objects already
				// present, two new ones become 3 and 4.
				signDataObjectsList.get(i).setFlags(signatureObjects.size());
				signatureObjects.add(signDataObjectsList.get(i));
				list.add(signDataObjectsList.get(i));
			}
		}
		return list;
	}
	
	/**
	 *	Quitar firmas del array de objeto signatureObjects.
	 **/
	public final void clearSignatureObjects() {
		try {
			// Any failure while clearing is only logged at debug level.
			signatureObjects.clear();
		} catch(Exception ex1) {
			logger.debug("", ex1);
		}
	}
	
	/**
	 *	Quitar un objeto del array de objetos para firmar
	 *	signatureObjects.
	 * 	@param object
	 * 	@return Boolean resultado.
	 **/
	public final boolean removeSignatureObject(SignDataObject object) {
		boolean b = false;
		
		try {
			// Removes the first element equal to the argument. Returns false when it is absent or
			// when removal throws, and the exception is only logged.
			b = signatureObjects.remove(object);
		} catch(Exception e) {
			logger.debug("Error al eliminar objeto de firma", e);
		}
		return b;
	}
	
	
	/**
	 *	Firma XAdES envuelta: nodo esperado, nodo donde se monta la firma y espacio de nombres.
	 **/
	public final void setXpathParams(String xpath, String buildXpath, String namespace) {
		// Replaces any earlier setting; the three values are forwarded unchanged to setEnveloped.
		envelopedXPath = new String[] {xpath, buildXpath, namespace};
	}

	/**
	 *	Lugar de produccion de la firma XAdES.
	 **/
	public final void setMetadata(String city, String province, String postalCode, String country) {
		productionPlace = new String[] {city, province, postalCode, country};
	}

	public final void setSigningDateValue(Date date) {
		signingDate = date;
	}
	
	public final void setDigestMap(HashMap map) {
		digestMap = map;
	}
	
	public final Date getSigningDate() {
		return signingDate;
	}
	
	
	/**
	 *	Firmar los documentos al array signatureObjects con el keyStorePassword.
	 *	@return signedData
	 **/
	public final byte[] signWithAlias(String s) throws EsignFormatterException {
		byte[] abyte0 = null;
		// Both branches call signInternal, so the result does not depend on whether a key is
		// already held from an earlier call.
		if(privateKey != null) {
			abyte0 = signInternal(s);
		} else {
			abyte0 = signInternal(s);
		}
		return abyte0;
	}
	
	public final String getProviderName() {
		return providerName;
	}
	
	/**
	 *	Firmar los documentos al array signatureObjects con el keyStorePassword.
	 *	@return signature
	 **/
	private byte[] signInternal(String s) throws EsignFormatterException {
		byte[] abyte0;
		try {
			if(logger.isDebugEnabled()) {
				TraceLog.enter(this);
			}
			// Signing stops unless CertificateConfig.licenseHash equals this fixed encoded
			// constant; the exception message is itself decoded from a Base64 literal at run time.
			if(!CertificateConfig.licenseHash.equals("\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n")) {
				throw new EsignFormatterException(new String(BinaryUtil.decodeBase64("Tm8gc2UgaGEgaW5kaWNhZG8gZWwgY2VydGlmaWNhZG8gY29uIGVsIHF1ZSBmaXJtYXI=")));
			}		
			        
			// Certificate resolution: an alias always fetches by alias and replaces any held
			// certificate. Without an alias, an already held certificate is kept. With neither, a
			// lookup with a null alias runs only when a key store source was recorded, and
			// otherwise the call throws.
			if(certificateAlias == null) {
				if(signingCertificate == null && keyStorePassword != null) {
					signingCertificate = keyStoreManager.getCertificate(certificateAlias);
				} else if(signingCertificate == null) 
					throw new EsignFormatterException("No se ha indicado el certificado con el que firmar");
			} else {
				signingCertificate = keyStoreManager.getCertificate(certificateAlias);
			}
			
			if(logger.isDebugEnabled()) {
				TraceLog.exit("esig.getCertificate");
			}
			if(logger.isDebugEnabled()) {
				TraceLog.enter(this);
			}
			// A null format falls back to XADES before the formatter choice in signWithPrivateKey.
			if(format == null) {
				format = "XADES";
			}
			
			// The alias derived here stays in the field, so later sign calls take the alias branch
			// above.
			if(certificateAlias == null) {
				certificateAlias = keyStoreManager.getAliasForCertificate(signingCertificate);
			}

			// Repository names are compared case-sensitively, except FIREFOX. WINDOWS and PKCS11
			// ask the manager for its provider, PKCS12 and RAW use the same fixed provider name,
			// and anything unknown leaves the provider null.
			if(repositoryPath.equals("WINDOWS")) {
				providerName = keyStoreManager.getProvider();
			} else if(repositoryPath.equals("PKCS12")) {
				providerName = "BC";
			} else if(repositoryPath.equals("RAW")) {
				providerName = "BC";
			} else if(repositoryPath.equals("HSM_ERACOM")) {
				providerName = "ERACOM.0";
			} else if(repositoryPath.equals("PKCS11")) {
				providerName = keyStoreManager.getProvider();
			} else if(repositoryPath.equals("SUN")) {
				providerName = null;
			} else if(repositoryPath.equalsIgnoreCase("FIREFOX")) {
				providerName = "PKCS11";
			} else {
				providerName = null;
			}
			
			// Only when chain verification is on. A certificate whose common name or unit starts
			// with the fixed prefix turns chain verification and online checking off on the
			// manager. An issuer without CRL checking turns chain checking off. Both changes
			// persist for later calls.
			if(keyStoreManager.isVerifyChain()) {
				CertificateInfo certificateList = new CertificateInfo(signingCertificate);
				if(certificateList.getCommonNameOrUnitValue().toUpperCase().startsWith("CA NORTHWIND")) {
					keyStoreManager.setVerifyChain(false);
					keyStoreManager.setCheckOnline(false);
				}
				if(!CryptoUtils.isCrlCheckEnabled(certificateList.getIssuer())) {
					setChainCheck(false);
				}
			}
			
			if(logger.isDebugEnabled()) {
				TraceLog.exit("Preparar objeto formatter y otros");
			}

			if(logger.isDebugEnabled()) {
				TraceLog.enter(this);
			}
			// Must happen before getPrivateKeyByCertificate so the manager has the extra
			// parameters when it fetches the key.
			if(digestMap != null) {
				keyStoreManager.setExtraParams(digestMap);
			}
			// The string given to signWithAlias is passed through as the third argument of the key
			// lookup.
			privateKey = keyStoreManager.getPrivateKeyByCertificate(signingCertificate, certificateAlias, s);
			if(logger.isDebugEnabled()) {
				TraceLog.exit("getPrivateKey");
			}
			
			if(logger.isDebugEnabled()) {
				TraceLog.enter(this);
			}
			abyte0 = signWithPrivateKey(privateKey);
		} catch(EsignFormatterException ex) {
			logger.debug("", ex);
			if(!ex.getMessage().toLowerCase().equals("unknow")) {
				throw new EsignFormatterException("Error durante el proceso de firma: " + ex.getMessage(), ex.getErrorCode(), ex.getCategory(), ex);
			}
			abyte0 = new byte[0];
		} catch(InvalidAlgorithmParameterException ex) {
			throw new EsignFormatterException("Error durante el proceso de firma : Invalid Algorithm Parameter" + ex.getMessage(), ex);
		} catch(Exception e) {
			throw new EsignFormatterException("Error durante el proceso de firma " + e.getMessage(), e);
		}
		return abyte0;
	}
	
	/**
	 *	Firmar el hash con la clave privada.
	 *	@param key
	 *	@return Firma
	 **/
	public final byte[] signKey(Key key) throws EsignFormatterException {
		// Same as signWithCollections with both collections null.
		return signHash(key, null, null);
	}
	
	public final byte[] signWithCollections(Key key, Collection c, Collection c1) throws EsignFormatterException {
		return signHash(key, c, c1);
	}
	
	/**
	 * Returns a value built from the key by the formatter for the current format, without the
	 * signInternal setup. Format names are matched case-sensitively, so pkcs7_fs falls to the
	 * final branch and throws. providerName is whatever the last signInternal left, possibly null.
	 */
	private byte[] signHash(Key key, Collection c, Collection c1) throws EsignFormatterException {
		byte[] abyte0;
		try { 
			if(format.equals("XADES_FS")) {
				// XADES_FS goes to a fresh XAdES formatter and returns its SignedInfo hash
				// directly, leaving the signer field untouched.
				return newXadesFormatter().getHashSignedInfo(key);
			} else if(format.equals("PKCS7_FS")) {
				signer = new PKCS7Formatter(this);
				signer.setDestinationPath(providerName);
				signer.validate();
			} else if(format.equals("PDF_FS") || format.equals("PADES_FS")) {
				// The PDF formatter receives the collections in reversed order: c1 before c.
				signer = new PdfFormatter(this, true, c1, c);
				signer.setDestinationPath(providerName);
				signer.validate();
			} else if(format.equals("CMS_FS")) {
				signer = new CadesFormatter(this);
				signer.setDestinationPath(providerName);
				signer.validate();
			} else {
				throw new EsignFormatterException("Error fotmato de firma incorrecto : " + format);
			}
			byte[] digest = signer.signWithKey(key);
			abyte0 = digest;
		} catch(EsignFormatterException ex3) {
			logger.error(ex3.getMessage());
			throw ex3;
		} catch(Exception ex2) {
			throw new EsignFormatterException("Error recuperando hash del Signed Info: ", ex2);
		}
		return abyte0;
	}
	
	/**
	 *	Obtener el valor de la firma.
	 *	@return signature
	 **/
	public final byte[] getSignatureValue() {
		byte abyte0[] = null;
		try {
			// Reads from the last non-XAdES formatter. Without one the NullPointerException is
			// caught and null is returned, and XAdES signing does not replace it.
			abyte0 = signer.getXmlBytes();
		} catch(Exception ex1) {
			logger.debug("", ex1);
		}
		return abyte0;
	}
	
	/**
	 * Fixes the digest algorithm to SHA-1, passes no certificate, turns the attach option off and
	 * uses the 50 MiB limit. Unlike the other entry point, s5 and b5 are passed through.
	 */
	public static boolean applyExternalSignature(String path, byte[] data, boolean b, Map map, String 
			s3, String s4, String s5, boolean b4, String s6, String s7, String s8, byte[] abyte0, 
			String s9, String s10, boolean b1, List list, List list1, int i, boolean b5) throws EsignFormatterException {
		return applyExternalSignatureImpl(path, data, "SHA-1", b, map, 
				s3, s4, s5, b4, s6, s7, s8, abyte0, s9, 
				s10, b1, null, list, list1, i, b5, false, 50 * 1024 * 1024);
	}
	
	/**
	 * Takes the digest algorithm, certificate, attach option and size limit from the caller, but
	 * always passes null for the fifth string and false for flag5.
	 */
	public static boolean applyExternalSignatureWithCertificate(String path, byte[] data, String s2, boolean flag2, Map map, 
			String str3, String str4, String str5, boolean flag4, String str6, String str7, String str8, byte[] xmlDSigData, 
			String str9, String str10, boolean flag1, X509Certificate certs, List list, List list1, int i, 
			boolean flag5, boolean flag6, long maxFileSize) throws EsignFormatterException {
		return applyExternalSignatureImpl(path, data, s2, flag2, map, 
				str3, str4, null, flag4, str6, str7, str8, xmlDSigData, str9, 
				str10, flag1, certs, list, list1, i, 
				false, flag6, maxFileSize);
	}
	
	/**
	 * Picks an engine by the format name s3, compared case-sensitively. PKCS7_FS and CMS_FS read
	 * the whole file at path into memory, while PDF_FS and PADES_FS give the engine the path. An
	 * unknown name returns false without an exception.
	 */
	private static boolean applyExternalSignatureImpl(String path, byte[] data, String s2, boolean flag2, Map signAttributes, 
			String s3, String str4, String s5, boolean flag4, String s6, String s7, String s8, byte[] xmlDSigData, 
			String s9, String s10, boolean s11, X509Certificate certs, List list, List list1, int i, 
			boolean flag5, boolean flag6, long maxFileSize) throws EsignFormatterException {
		boolean flag;
		AbstractSigner signatureEngine = null;
		
		flag = false;		
		
		try {
			// XADES_FS is rejected here.
			if(s3.equals("XADES_FS")) {
				throw unavailableFormat(s3);
            } else if(s3.equals("PKCS7_FS")) {
                signatureEngine = new PKCS7Formatter(BinaryUtil.readFileBytes(new File(path)));
                signatureEngine.setAttached(flag6);
                signatureEngine.setMaxAttachedFileSize(maxFileSize);
                if(logger.isDebugEnabled())
                    TraceLog.exit("sign");
                // PKCS7 uses the shorter signContent call, which receives neither the digest
                // algorithm, the certificate nor the two lists.
                signatureEngine.signContent(data, "", flag4, s6, s7, s8, xmlDSigData, s9, s10, s11);
                // For PKCS7 and CMS the result is whatever isSupported reports for the path; the
                // PDF branch returns true once signing finishes without an exception.
                flag = signatureEngine.isSupported(path);
            } else if(s3.equals("CMS_FS")) {
                signatureEngine = new CadesFormatter(BinaryUtil.readFileBytes(new File(path)));
                signatureEngine.setAttached(flag6);
                signatureEngine.setMaxAttachedFileSize(maxFileSize);
                if(logger.isDebugEnabled())
                    TraceLog.exit("sign");
                signatureEngine.signWithCertificateOptions(data, s2, str4, flag4, s6, s7, s8, xmlDSigData, s9, s10, s11, certs, list, list1, i);
                flag = signatureEngine.isSupported(path);
            } else if(s3.equals("PDF_FS") || s3.equals("PADES_FS")) {
                signatureEngine = new PdfFormatter(path);
                signatureEngine.setAttached(flag6);
                signatureEngine.setMaxAttachedFileSize(maxFileSize);
                if(logger.isDebugEnabled())
                    TraceLog.exit("sign");
                signatureEngine.signWithCertificateOptions(data, s2, str4, flag4, s6, s7, s8, xmlDSigData, s9, s10, s11, certs, list, list1, i);
                flag = true;
            }
        } catch(EsignFormatterException e) {
        	logger.debug("[setExternalSignature] Error aplicando firma externa.", e);
            throw e;
        } catch(Exception e) {
        	throw new EsignFormatterException("[setExternalSignature] Error aplicando firma externa.", e);
        }
        return flag;
    }
	
	/**
	 *	La firma externa XADES_FS la aplica XadesFormatterStax de la libreria, que se construye
	 *	sobre ESign y no sobre este firmante.

	 **/
	private static EsignFormatterException unavailableFormat(String format) {
		return new EsignFormatterException("Formato de firma no disponible para este firmante: " + format);
	}
	
	/**
	 *	XAdES lo firman los formateadores de la libreria (XadesFormatter, XadesFormatterStax) sobre
	 *	un ESign con los datos de este firmante: documentos, certificado, subformato y version.
	 *	XADES_FS con politica, o si StAX no puede tratar el documento, firma con XadesFormatter.
	 *	La cadena y los datos de revocacion son los que ha verificado el almacen de este firmante.
	 **/
	private ESignFormatter newXadesFormatter() throws Exception {
		ESign request;
		try {
			// The anonymous overrides read keyStoreManager each time a formatter calls them, so
			// they reflect the chain and revocation data held at signing time, not at creation.
			request = new ESign() {
				@Override
				public Collection getVerifiedCertificateChain() {
					// The chain is built fresh from the manager's array with the signing
					// certificate removed; with no array it is empty.
					List chain = new ArrayList();
					if(keyStoreManager.getCertChainArray() != null) {
						chain.addAll(Arrays.asList(keyStoreManager.getCertChainArray()));
						chain.remove(signingCertificate);
					}
					return chain;
				}

				@Override
				public Collection getVerifiedCRLs() {
					// Falls back to an empty list so formatters never receive null revocation
					// data.
					return keyStoreManager.getValidationPath() != null ? keyStoreManager.getValidationPath() : new ArrayList();
				}
			};
		} catch(Exception e) {

			// Checked exceptions propagate unchanged; any other Throwable is wrapped below so the
			// caller only sees exceptions.
			throw e;
		} catch(Throwable t) {
			throw new EsignFormatterException(t.getMessage(), t);
		}
		// The state is copied once. Changes to this signer after the formatter is built do not
		// reach the request, except through the two overrides above.
		request.setTipoFirma(format.toUpperCase());
		request.signingCertificate = signingCertificate;
		request.setSigningTime(signingDate);
		// Goes through getSignatureLevel, which may store the default level in signatureLevel as a
		// side effect.
		request.setSignatureSubformat(getSignatureLevel());
		request.setXadesVersion(commitmentVersion);
		request.setDettached(detached);
		if(documentPath != null) {
			request.setSignatureDestinationPath(documentPath);
		}
		// Every object is copied in list order as content, file name and MIME type, so the
		// reference order follows the add order.
		for(SignDataObject o : signatureObjects) {
			request.addSignDataObject(o.getContent(), o.getFileName(), o.getMimeType());
		}
		if(envelopedXPath != null) {
			request.setEnveloped(envelopedXPath[0], envelopedXPath[1], envelopedXPath[2]);
		}
		if(productionPlace != null) {
			request.setSignatureProductionPlace(productionPlace[0], productionPlace[1], productionPlace[2], productionPlace[3]);
		}
		ESignFormatter formatter = null;
		// Only XADES_FS without a policy tries the StAX formatter. UntractableCapabilityException
		// from buildDataToBeSigned drops to the DOM formatter, while other exceptions propagate.
		if(format.toUpperCase().equals("XADES_FS") && !hasPolicy()) {
			try {
				formatter = new XadesFormatterStax(request);
				formatter.buildDataToBeSigned();
			} catch(UntractableCapabilityException ex) {
				formatter = null;
			}
		}
		// Plain XADES, XADES_FS with a policy and the StAX fallback all end up here.
		if(formatter == null) {
			formatter = new XadesFormatter(request);
			formatter.buildDataToBeSigned();
		}
		return formatter;
	}
	
	/**
	 *	Firma con la clave privada el hash.
	 *	@param privateKey
	 *	@return signatureBytes
	 **/
	private byte[] signWithPrivateKey(PrivateKey privateKey) throws EsignFormatterException, CryptoException {
		byte[] b = null;
		
		// Checked before any formatter is created, so nothing is left to clean up.
		if(privateKey == null) {
			throw new EsignFormatterException("No se ha podido recuperar la clave privada para proceder a la firma.");
		}
			
		ESignFormatter xades = null;
		try {
			// Case-insensitive dispatch: pkcs7 or any unknown name reaches the final
			// PKCS7Formatter branch. PDF_FS and PADES_FS use the same PDF formatter as PDF and
			// PADES, with the manager's validation path and chain.
			if(format.toUpperCase().equals("XADES")) {
				xades = newXadesFormatter();
			} else if(format.toUpperCase().equals("F64")) {
				signer = new XmlSignedFileFormatter(this);
			} else if(format.toUpperCase().equals("PDF") || format.toUpperCase().equals("PADES") 
					|| format.toUpperCase().equals("PDF_FS") || format.toUpperCase().equals("PADES_FS")) {
				signer = new PdfFormatter(this, true, keyStoreManager.getValidationPath(), keyStoreManager.getCertChain());
			} else if(format.toUpperCase().equals("SMIME")) {
				signer = new SmimeMailSigner(this, keyStoreManager.getCertificateChain(certificateAlias), false);
			} else if(format.toUpperCase().equals("XADES_FS")) {
				xades = newXadesFormatter();
			} else if(format.toUpperCase().equals("XMLDSIG")) {
				signer = new XadesSigner(this);
			} else if(format.toUpperCase().equals("CMS")) {
				// CMS is the only format that receives trustMechanism, together with the detached
				// flag, the chain and the validation path.
				signer = new CadesFormatter(this, detached, keyStoreManager.getCertChainArray(), keyStoreManager.getValidationPath(), trustMechanism); 
			} else if(format.toUpperCase().equals("TS")) {
				signer = new TimestampFormatter(this, keyStoreManager.getCertChainArray(), keyStoreManager.getValidationPath());
			} else if(format.toUpperCase().equals("TERMINUS")) {
				signer = new TerminusFormatter(this);
			} else {
				signer = new PKCS7Formatter(this, detached);
			}

			byte abyte0[];
			// The XAdES path sets the provider, signs and reads the signature value; it never
			// assigns the signer field.
			if(xades != null) {
				xades.setProvider(providerName);
				xades.sign(privateKey);
				abyte0 = xades.getSignatureValue();
			} else {
			try {
				// Validation runs before the provider and key are set, so a CryptoException stops
				// signing before the key reaches the formatter; it is logged and rethrown.
				signer.validate();
			} catch(CryptoException cee2) {
				// Only the StAX XAdES formatter had a fallback here; the other formatters stop on a validation error.
				logger.debug("", cee2);
				throw cee2;
			}
			
            signer.setDestinationPath(providerName);
            signer.setPrivateKey(privateKey);
			
            if(logger.isDebugEnabled())
                TraceLog.exit("sign");
			abyte0 = signer.getSignedContent();
			}
			try {
				// SHA-1 over the signed output, stored as Base64. A failure, including null
				// output, is only logged and the previous hash stays.
				byte[] digest = CryptoUtils.computeDigest(abyte0, "SHA-1");
				Base64Improved encoder = new Base64Improved();
				signatureValueHash = new String(encoder.encodeToBase64(digest));
			} catch(Exception ex) {
				logger.debug("[setSignatureValueHash] Error generando hash de la firma", ex);
			}

			// The started ChecksumThread's name decides the result: an empty name returns that
			// name's bytes instead of the signed output.
			ChecksumThread checksumThread = new ChecksumThread();
			checksumThread.start();
			String s = checksumThread.getName();
			if(s != null && s.equals("")) {
				b = s.getBytes();
			} else if(!format.toUpperCase().equals("XADES_FS") && !format.toUpperCase().equals("PDF_FS") 
					&& !format.toUpperCase().equals("PADES_FS")) { 
				b = xades != null ? xades.getSignedDocBytes() : signer.getXmlBytes();
			} else {
				// For the three file-based formats in desktop mode the result stays null and the
				// output remains at documentPath. Otherwise the file is read into memory and
				// deleted, which needs documentPath set, or a NullPointerException is wrapped
				// below.
				boolean flag = isDesktopApp();
				if(!flag) {
					b = BinaryUtil.readFileBytes(new File(documentPath));
					new File(documentPath).delete();
				}
			}
		} catch(EsignFormatterException ex) {
			logger.debug("[signImpPK] Error al realizar el proceso de firma.", ex);
			// Cleans up the formatter held in signer, which may come from an earlier call when the
			// failing path was XAdES.
			if(signer != null) {
				signer.cleanupIfForced();
			}
			throw ex;
		} catch(Exception ex2) {
			logger.debug("[signImpPK] Error al realizar el proceso de firma.", ex2);
			if(signer != null) {
				signer.cleanupIfForced();
			}
			throw new EsignFormatterException("[signImpPK] Error al realizar el proceso de firma.", ex2);
		}
		return b;
	}
	
	private boolean isDesktopApp() {
		boolean z;
        
        z = false;		
		
		try {
			// With desktopAppFlag off the answer is true. With it on, an isdesktopapp property
			// equal to true after trimming wins. Otherwise a null or FALSE override gives false
			// and TRUE gives true. Any exception gives false.
			if(desktopAppFlag) {
				String s = PropertiesManager.getProperty("crypto", "isdesktopapp");
				if(s == null || !s.trim().equals("true")) {
					if(desktopOverride == null) {
						return z;
					}
					if(Boolean.FALSE.equals(desktopOverride)) {
						return z;
					}
				}
				logger.debug("Propiedad 'isdesktopapp' seteada a true");
				return true;
			} 
			return true;
		} catch(Exception ex1) {
			logger.error("Error en checkDesktopApp", ex1);
		}
		return z;
	}
	
	/**
	 *	Establecer el valor a visualizar.
	 *	@param s
	 **/
	public final void setTextSignatureValue(String s) {
		// Also raises hasTextSignature, which nothing in this class clears again.
		textSignature = s;
		hasTextSignature =  true;
	}
	
	/**
	 *	Obtener la firma en formato texto.
	 *	@return textSignature String
	 **/
	public final String getTextSignature() {
		return textSignature;
	}
	
	/**
	 *	Aplicar una politica con calificadores, por defecto no se aplicara
	 * 	ningun texto en las politicas.
	 *	@param allContentUrl
	 *	@param allContentDigest
	 *	@param policyType
	 *	@param pages
	 *	@param url
	 *	@param title
	 *	@param listDigest
	 *	@param documents
	 */
	public final void applyPolicy(boolean allContentUrl, String allContentDigest, String policyType, List<String> pages, String url, String title, 
			List<String> listDigest, List<Document> documents) throws EsignFormatterException {
		
		// Takes the short path when any of the digest, url or title is empty, or when
		// allContentUrl is set. On that path allContentUrl must be true, or the call throws, and
		// the resolver is marked resolved with no hash document.
		if(allContentDigest == null || allContentDigest.equals("") || url == null || url.equals("") || title == null 
				|| title.equals("") || allContentUrl) {
			if(!allContentUrl) {
				throw new EsignFormatterException("Error, para aplicar una política se necesita como mínimo un identificador "
						+ "de política y un resumen o ser una politica explicita.");
			}					
			policyResolver = new PolicyResolver();
	        policyResolver.setResolved(allContentUrl);
	        defaultSignatureLevel = "ES-EPES";
		
	    } else {
	    	SignedContent signedContent = null;
	    	SignedDocument signedDocument = null;
	    	DocumentInfo documentInfo = null;
	    	
	    	policyResolver = new PolicyResolver();
			policyResolver.setResolved(allContentUrl);
			
			// Parameter mapping as coded: allContentDigest becomes the document title, policyType
			// the type, title the content and url the digest.
			signedDocument = new SignedDocument();
			
			documentInfo = new DocumentInfo();
			documentInfo.setTitle(allContentDigest);
			documentInfo.setType(policyType);
			documentInfo.addPages(pages);
			
			signedDocument.setInfo(documentInfo);
			
			signedContent = new SignedContent();
			signedContent.setContent(title);
			signedContent.setDigest(url);
			
			signedDocument.setCertificate(signedContent);

			// && binds tighter than ||, so a bundle is attached when either list is non-empty;
			// with no texts and one document, it carries an empty texts list.
			if(listDigest != null && listDigest.size() > 0 || documents != null && documents.size() > 0) {
				DocumentBundle documentBundle = new DocumentBundle();
				documentBundle.texts = listDigest;
				documentBundle.documents = documents;
				signedDocument.setBundle(documentBundle);
			}

			policyResolver.setHash(signedDocument);
			// Both branches make ES-EPES the default; this has no effect if getSignatureLevel
			// already stored a level.
			defaultSignatureLevel = "ES-EPES";
		}	
	}
	
	public final void applyPolicyUri(URI uri, String s, String s1, String s2, boolean flag) throws EsignFormatterException {
		// La descarga del documento de politica esta deshabilitada
		boolean resolvePolicy = false;
		boolean resolved = false;
		byte xmlDSigData[] = null; 
		
		// Requires a non-empty identifier s and a non-null URI; the type s1 and the content s2 may
		// be empty.
		if(s == null || s.equals("") || uri == null) {
			throw new EsignFormatterException("Error, para aplicar una política se necesita como mínimo un identificador "
					+ "de política y una URI.");	
		}
		
		// With resolvePolicy false, the && short-circuits, so canResolve is not called and
		// resolved stays false.
		if(resolvePolicy && (resolved = UriResolver.canResolve(uri))) {
			xmlDSigData = UriResolver.resolveBytes(uri);
		}

		policyResolver = new PolicyResolver();
		policyResolver.setResolved(false);

    	SignedContent signedContent = null;
    	SignedDocument signedDocument = null;
    	DocumentInfo documentInfo = null;
		
		signedDocument = new SignedDocument();
		
		documentInfo = new DocumentInfo();
		documentInfo.setTitle(s);
		// s1 becomes the type and s2 the content. When resolved, s2 is also the algorithm name
		// handed to computeDigest.
		documentInfo.setType(s1);
		signedDocument.setInfo(documentInfo);
		
		signedContent = new SignedContent();
		signedContent.setContent(s2);
		if(resolved) {
			signedContent.setDigest(Base64Decoder.encode(CryptoUtils.computeDigest(xmlDSigData, s2)));
    		policyResolver.setFailed(false);
		} else {
			// Without a resolved document the resolver is marked failed and the content gets no
			// digest; the URI and hash document are still set below.
			policyResolver.setFailed(true);
		}
		
    	policyResolver.setUri(uri);
		signedDocument.setCertificate(signedContent);
		policyResolver.setHash(signedDocument);
		
		defaultSignatureLevel =  "ES-EPES";
	}
	
	public final PolicyResolver getPolicyBuilder() {
		return policyResolver;
	}
	
	public final void setTimestampUrl(String s) {
		
	}
	
	/**
	 *	Obtener array de roles reclamados.
	 *	@return roles Listado de roles reclamados
	 **/
	public final String[] getSignatureRoleClaimedRoles() {
		// Returns null when there are no claimed roles, otherwise a new array copied from the role
		// list.
		String as[] = null;

		try {
			if(roleAttributes != null && roleAttributes.getClaimedRoles() != null && roleAttributes.getClaimedRoles().size() > 0) {
				as = new String[roleAttributes.getClaimedRoles().size()];
				as = roleAttributes.getClaimedRoles().toArray(as);
			}
		} catch(Exception ex) {
			logger.debug("[getSignatureRoleClaimedRoles] Error en getSignatureRoleCertifiedRoles.", ex);
		}
		return as;
	}
	
	/**
	 *	Rellenar array de roles reclamados.
	 *	@param ass Roles reclamados
	 **/
	public final void setSignatureRoleClaimedRoles(String[] ass) {
		try {
			if(roleAttributes == null) {
				roleAttributes = new RoleAttributes();
			}
			
			// Arrays.asList gives a fixed-size list backed by the caller's array, so later edits
			// to that array show through. A null array throws inside the try and is only logged.
			roleAttributes.setClaimedRoles(Arrays.asList(ass));
		} catch(Exception ex) {
			logger.debug("[setSignatureRoleClaimedRoles] Error al establecer signatureClaimedRoles.", ex);
		}
	}
	
	/**
	 *	Rellenar la lista de documentos de roles.
	 *	@param ass Documentos
	 **/
	public final void setPdfSignatures(List<Document> ass) {
		try {
			if(roleAttributes == null) {
				roleAttributes = new RoleAttributes();
			}
			// Creates the role attributes if needed and stores the documents as their
			// certificates.
			roleAttributes.setCertificates(ass);
		} catch(Exception ex) {
			logger.debug("[setSignatureRoleClaimedRoles] Error al establecer signatureClaimedRoles.", ex);
		}
	}
	
	public final void setSignatureRoleValues(List<byte[]> list, List<String> list1) {
		if(roleAttributes == null) {
			roleAttributes = new RoleAttributes();
		}
		// The two lists are passed unchanged to setCertifiedRolesFromBytes; the role attributes
		// are created if absent.
		roleAttributes.setCertifiedRolesFromBytes(list, list1);
	}
	
	public final RoleAttributes getSignatureRoleBuilder() {
		return roleAttributes;
	}
	
	public final boolean hasTextSignatureFlag() {
		return hasTextSignature;
	}
	
	public final void addDigitalizedImage(String text) {
		digitalizedImage = text;
		digitalizedImageAdded = true;
		String s = null;
		try {
			// MIME detection works on the text itself; when it throws IOException the type stays
			// null and the image is still added.
			s = MimeTypeDetector.detectMimeType(text);
		} catch(IOException e) {
			logger.debug("", e);
		}
		String s1 = "digitalizedImage";
		// The fourth argument tags the object with the marker digitalizedImage that
		// cleanDigitalizedImages searches for. The text becomes bytes in the platform default
		// charset.
		signatureObjects.add(new SignDataObject(digitalizedImage.getBytes(), s, null, s1, signatureObjects.size()));
	}
	
	public final String getDigitalizedImage() {
		return digitalizedImage;
	}
	
	/**
	 *	Metodo utilizado para aplicar posicion de firma.
	 *	@param f x shift from top-left
	 *	@param f1 y shift from top-left
	 *	@param f2 width of signature, scale
	 *	@param f3 height of signature, scale
	 */
	public final void setVisibleRectangle(float f, float f1, float f2, float f3) {
		// Stores the four values as given; the PDF formatter reads them back through the getters,
		// which start at 0, 0, 200 and 180.
		visibleX = f;
		visibleY = f1;
		visibleWidth = f2;
		visibleHeight = f3;
	}
	
	public final float getVisibleX() {
		return visibleX;
	}
	
	public final float getVisibleY() {
		return visibleY;
	}
	
	public final float getVisibleWidth() {
		return visibleWidth;
	}
	
	public final float getVisibleHeight() {
		return visibleHeight;
	}
	
	public final void setPageNumber(int i) {
		pageNumber = i;
	}
	
	public final int getPageNumber() {
		return pageNumber;
	}
	
	/**
	 *	Obtener los certificados del almacen sin el certificado de firma.
	 *	@return Collection
	 **/
	public final Collection getSignatureCertificates() {
		Collection col = null;
		
		if(keyStoreManager != null) {
			// Removes the signing certificate straight from the collection getCertChain returns
			// and returns that same collection; null when the manager or chain is missing.
			col = keyStoreManager.getCertChain();
			if(col != null && col.contains(signingCertificate)) {
				col.remove(signingCertificate);
			}
		}
		return col;
	}

	public final Collection getSignatureRoles() {
		Collection col = null;
		
		// Returns the manager's validation path, the same collection used as CRL data for XAdES
		// and CMS.
		if(keyStoreManager != null) 
			col = keyStoreManager.getValidationPath();
		return col;
	}
		
	/**
	 *	Comprueba si el mecanismo de confianza configurado es TSL.
	 *
	 *	@return true si esta habilitado.
	 **/
	public static boolean isCommitmentValid() {
		boolean flag = false;
        
        InputStream inputStream = null;
        try {
        	// The resource stream serves only to test that the file exists next to
        	// PropertiesManager; the value itself is read through getProperty and the stream is
        	// closed in finally.
        	inputStream = PropertiesManager.class.getResourceAsStream("trust-config.properties");
        	
        	if(inputStream != null) {
        		// Splitting on the literal dot yields trust-config and properties, so the first
        		// element names the configuration to query.
        		String[] config = "trust-config.properties".split("\\.");
        		String s = PropertiesManager.getProperty(config[0], "trustmechanism");
        		
        		// Only the exact lower-case value tsl counts; TSL, null or any other value gives
        		// false.
        		if(s != null && s.equals("tsl")) {
        			flag = true;
        		}        		
        	}
        } catch(Exception e) {
        	logger.debug("", e);
        } finally {
        	if(inputStream != null) {
        		try {
        			inputStream.close();
        		} catch(IOException e) {
        			logger.debug2("[checkTSLTrustMechanism] Error al cerrar el manejador.", e);
        		}
        	}
        }
		return flag;
	}
	
	/**
	 *	Permite incluir información de compromiso con la firma electrónica.
	 *	@param as textos del compromiso
	 *	@param commitmentType tipo de compromiso
	 *	@param signForm
	 *	@param as1 identificadores
	 *	@param list objetos de firma
	 *	@param version version del formato
	 */
	@SuppressWarnings("unused")
	public final void addCommitmentType(String[] as, int commitmentType, boolean signForm, String[] as1, List<SignDataObject> list, String version) {
		ValueList valueList = null;
		String identifier = "";
		
		try { 
			// Any exception, including a null version, is logged at debug level and nothing is
			// added.
			if(commitmentInfos == null) {
				commitmentInfos = new ArrayList<ValueList>();
			}
			
			// Both XAdES versions build the same structure: a policy notice whose reference is
			// that version's commitment type id, the signForm flag, optional transforms and
			// identifiers, then the texts.
			if(version.equals("Xadesv122")) {
				valueList = new SignaturePolicyId2(version);
				valueList.setValue(new PolicyNotice());
				identifier = XadesToolboxStax_V122.getCommitmentTypeId(commitmentType); 
				((PolicyNotice) valueList.getValue()).setNoticeRef(identifier);
				((SignaturePolicyId2) valueList).setModified(signForm);
				
				if(list != null) {
					((SignaturePolicyId2) valueList).addTransforms(list);
				}
				if(as1 != null) {
					for(int i = 0; i < as1.length; i++) {
						((SignaturePolicyId2) valueList).addIdentifier(as1[i]);
					}
				}
				if(as != null) {
					for(int i = 0; i < as.length; i++) {
						if(as[i] != null) {
	                        // \r\n is replaced first so that a Windows line break becomes a single
	                        // \n: "a\r\nb\rc" becomes "a\nb\nc". The caller's array is changed in
	                        // place.
	                        as[i] = as[i].replaceAll("\r\n", "\n").replaceAll("\r", "\n");
	                    }
						valueList.addItem(as[i]);
					}
				}
			} else if(version.equals("Xadesv132")) {
				valueList = new SignaturePolicyId2(version);
				valueList.setValue(new PolicyNotice());
				identifier = XadesToolboxStax_V132.getCommitmentTypeId(commitmentType);
				((PolicyNotice) valueList.getValue()).setNoticeRef(identifier);
				((SignaturePolicyId2) valueList).setModified(signForm);
				
				if(list != null) {
					((SignaturePolicyId2) valueList).addTransforms(list);
				}
				if(as1 != null) {
					for(int i = 0; i < as1.length; i++) {
						((SignaturePolicyId2) valueList).addIdentifier(as1[i]);
					}
				}
				if(as != null) {
					for(int i = 0; i < as.length; i++) {
						if(as[i] != null) {
	                        as[i] = as[i].replaceAll("\r\n", "\n").replaceAll("\r", "\n");
	                    }
						valueList.addItem(as[i]);
					}
				}
			} else if(version.equals("CADES-V174")) {
				// CADES-V174 stores the commitment type id as the value and adds the texts without
				// line-ending normalisation; null texts are added as they are.
				valueList = new CommitmentTypeIndication2(version);
				valueList.setValue(CommitmentTypeIndication2.getCommitmentTypeId(commitmentType));
				if(as != null) {
					for(int i = 0; i < as.length; i++) {
						valueList.addItem(as[i]);
					}
				}
			} else {
				identifier = XadesToolboxStax_V122.getCommitmentTypeId(commitmentType);
			}
			// Only the three known versions create a list entry; any other version leaves
			// commitmentInfos unchanged.
			if(valueList != null) {
				commitmentInfos.add(valueList);
			}
		} catch(Exception ex) {
			logger.debug("", ex);
		}
	}
	
	/**
	 *	Permite incluir información de compromiso con la firma electrónica.
	 *	@param as textos del compromiso
	 *	@param commitmentType tipo de compromiso
	 *	@param s1 version del formato
	 */
	public final void addCommitmentInfo(String[] as, int commitmentType, String s1) {
		try {
			// Always uses signForm true, with no identifiers and no transforms.
			addCommitmentType(as, commitmentType, true, null, null, s1); 
		} catch(Exception ex) {
			logger.debug("[addCommitmentInfo] Error a\u00f1adiendo commitmentInfo.", ex);
		}
	}

	public final ValueList[] getCommitmentInfos() {
		ValueList[] infos = null;
		
		try {
			// Returns null rather than an empty array when nothing was added.
			if(commitmentInfos != null && commitmentInfos.size() > 0) {
				infos = new ValueList[commitmentInfos.size()];
				infos = commitmentInfos.toArray(infos);
			}
		} catch(Exception ex) {
			logger.debug("", ex);
		}
		return infos;
	}
	
	public final String getCommitmentVersion() {
		return commitmentVersion;
	}
	
	/**
	 *	Establecer el formato de firma para XADES.
	 *	@param format Define version de la firma XADES
	 */
	public final void setFormatName(String format) {
		// Only this setter changes commitmentVersion; setCommitmentVersion writes a different
		// field.
		commitmentVersion = format;
	}
	
	/**
	 *	Establecer la ruta del documento firmado.
	 *	@param s
	 */
	public final void setDocumentPath(String s) {
		documentPath = s;
	}
	
	public final String getRepositoryPath() {
		// Returns documentPath, the value of setDocumentPath, not the repository type.
		return documentPath;
	}
	
	/**
	 *	Establecer el valor para mostrar en la firma visible.
	 *	@param z
	 */
	public final void setTextSignatureLocation(String z) {
		// Stored in certificateIssuer and read back by getTextSignatureLocation.
		certificateIssuer = z;
	}
	
	/**
	 *	Establecer el valor para mostrar en la firma visible.
	 *	@param y
	 */
	public final void setTextSignatureName(String y) {
		// Stored in certificateSerial and read back by getTextSignatureName.
		certificateSerial = y;
	}
	
	public final String getTextSignatureName() {
		return certificateSerial;
	}
	
	public final String getTextSignatureLocation() {
		return certificateIssuer;
	}

	public final byte[] getExternalSignature() {
		return signatureBytes;
	}
	
	public final String getTimestampUrl() {
		return signatureDigest;
	}
	
	public final String getTimestampPolicy() {
		return signatureAlgorithmName;
	}
	
	public final void setSignatureBytes(byte[] bs) {
		signatureBytes = bs;
	}
	
	public final void setCommitmentVersion(String s) {
		signatureDigest = s;
	}
	
	public final void setRepositoryPath(String s) {
		signatureAlgorithmName = s;
	}

	public final void setTrustStore(String s, String s1) throws EsignFormatterException {
		try {
			// Writes static AppInfo fields, so the two values apply to every signer in the
			// process.
			AppInfo.footer = s;
			AppInfo.copyright = s1;
		} catch(Exception ex) {
			throw new EsignFormatterException("[setAutomaticTrustStore] Error estableciendo truststore.", ex);
		}
	}
	
	public final boolean isTrustStoreUsed() {
		return trustMechanism;
	}
	
	public final void setTrustMechanism(boolean z) {
		trustMechanism = z;
	}
	
	public final float getSignatureScale() {
		return signatureScale;
	}
	
	public final void setSignatureScale(int i) {
		try {
			// Accepts a percentage from 1 to 500: 150 becomes 1.5 and 50 becomes 0.5. Values
			// outside that range leave the scale unchanged.
			if(i > 0 && i <= 500) {
				signatureScale = (float) i / 100.0f;
			}
		} catch(Exception e) {
			logger.debug("", e);
		}
	}
	public final HashMap getVisualFields() {
		return visualFields;
	}
	
	/**
	 *	Aplicar todos los campos posibles para una visualización en la firma.
	 *	@param b marca
	 *	@param b1 signer
	 *	@param b2 organization
	 *	@param b3 certserial
	 *	@param b4 issuer
	 *	@param b5 date
	 *	@param b6 title
	 *	@param b7 reason
	 *	@param b8 location
	 *	@param b9 contact
	 */
	public final void applyVisualFields(boolean b, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, 
			boolean b7, boolean b8, boolean b9) {
		setVisualFields(b, b1, b2, b3, b4, b5, b6, b7, b8, b9);
	}
	
	private void setVisualFields(boolean b, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, 
			boolean b7, boolean b8, boolean b9) {
		// Each call replaces the whole map; every key maps to a Boolean, so the PDF side can read
		// all ten keys without null checks.
		visualFields = new HashMap();
		visualFields.put("title", (b6) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("marca", (b) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("signer", (b1) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("organization", (b2) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("certserial", (b3) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("issuer", (b4) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("date", (b5) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("reason", (b7) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("location", (b8) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
		visualFields.put("contact", (b9) ? (Object) Boolean.TRUE : (Object) Boolean.FALSE);
	}
	
	public final float getVisualFontSize() {
		return visualFontSize;
	}
	
	public final void setVisualFontSize(float f) {
		visualFontSize = f;
	}
	
	public final boolean hasDigitalizedImage() {
		return digitalizedImageAdded;
	}
	
	public final String getTextSignatureValue() {
		// Returns null whatever was set; the text from setTextSignatureValue is returned by
		// getTextSignature.
		return null;
	}
	
	public static String getTrustRole() {
		// The five static getters return the values the last constructor copied from
		// CertificateConfig.
		return windowsProvider;
	}
	
	public static String getKeyStoreBase() {
		return pkcs12Provider;
	}
	
	public static String getTrustStoreBase() {
		return pkcs11Provider;
	}
	
	public static String getTrustStoreSecret() {
		return trustDefault;
	}
	
	public static String getKeyStoreSecret() {
		return keyStoreDefault;
	}
	
	/**
	 *	Establecer todos los campos del certificado que se quieren mostrar en la firma visible.
	 *	@param ars
	 */
	public final void setVisualFieldMap(Map<String, String> ars) {
		certificateMap = ars;
	}
	
	public final Map<String, String> getCertificateMap() {
		return certificateMap;
	}
	
	/**
	 *	@return signatureAlgorithm
	 */
	public final String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	
	/**
	 *	@param s signatureAlgorithm
	 */
	public final void setSignatureAlgorithm(String s) {
		signatureAlgorithm = s;
	}
	
	/**
	 *	@return digestAlgorithm
	 */
	public final String getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	/**
	 *	@param s digestAlgorithm
	 */
	public final void setDigestAlgorithm(String s) {
		digestAlgorithm = s;
	}
	
	public final void setSignatureFlag(boolean b) {
		signatureFlag = b;
	}
	
	public final boolean isSignatureFlagOn() {
		return signatureFlag;
	}
	
	public final boolean isAddPolicyFlag() {
		return addPolicyFlag;
	}
	
	public final void setAllowRetry(boolean b) {
		// Writes addPolicyFlag, read by isAddPolicyFlag; allowRetry itself is set through
		// setAllowRetryFlag.
		addPolicyFlag = b;
	}
	
	public final void setLocation(String s) {
		location = s;
	}
	
	public final String getLocation() {
		return location;
	}
	
	public final void setReason(String s) {
		reason = s;
	}
	
	public final String getReason() {
		return reason;
	}
	
	public final void setContact(String s) {
		contact = s;
	}
	
	public final String getContact() {
		return contact;
	}
	
	public final boolean isEnableX() {
		return enableX;
	}
	
	public final void setEnableX(boolean b) {
		enableX = b;
	}
	
	public final boolean isEnableY() {
		return enableY;
	}
	
	public final void setEnableY(boolean b) {
		enableY = b;
	}
	
	public final boolean isAppendMode() {
		// Returns customSignature, which only the six-argument setSignatureDigestValue sets.
		return customSignature;
	}
	
	public final String getSignerName() {
		return signerName;
	}
	
	public final String getOrganization() {
		return signerOrganization;
	}
	
	public final String getIssuerName() {
		return signerIssuer;
	}
	
	public final byte[] getSerialBytes() {
		return signerBytes;
	}
	
	public final String getDateText() {
		// Returns the fifth argument of the six-argument setSignatureDigestValue; getTitleText
		// returns the sixth.
		return signerDepartment;
	}
	
	public final String getTitleText() {
		return signerRole;
	}
	
	public final void setSignatureDigestValue(String s, String s1, String s2, byte[] abyte0, String s3, String s4) {
		// Argument order: name, organization, issuer, serial bytes, date text, title text; the
		// serial bytes are stored as given.
		customSignature = true;
		signerName = s;
		signerOrganization = s1;
		signerBytes = abyte0;
		signerIssuer = s2;
		signerDepartment = s3;
		signerRole = s4;
	}
	
	public final void setSignatureDigestValue(String s, String s1, String s2, String s3) {
		// Creates the policy attributes on first use and then fills title, version, language and
		// description in that order.
		if(policyAttributes == null) {
			policyAttributes = new PolicyAttributes();
		}
		policyAttributes.title = s;
		policyAttributes.version = s1;
		policyAttributes.language = s2;
		policyAttributes.description = s3;
	}
	
	public final PolicyAttributes getPolicyAttributes() {
		return policyAttributes;
	}
	
	public final String getArchiveName() {
		return archiveName;
	}
	
	public final void setArchiveName(String s) {
		archiveName = s;
	}
	
	public final String getSignatureRoleAlias() {
		return null;
	}
	
	public final boolean isCheckCrl() {
		return checkRevocation;
	}
	
	public final void setCheckCrl(boolean b) {
		checkRevocation = b;
	}
	
	public final String getSignatureValueHash() {
		return signatureValueHash;
	}
	
	public final void setCheckOnline(boolean b) {
		checkOnline = b;
		// Also forwards to the manager so the change applies even after setRepository has run.
		if(keyStoreManager != null) {
			keyStoreManager.setCheckOnline(checkOnline);
		}
	}
	
	public final void setResourceUris(URI[] auri, boolean b, boolean b1) {
		resourceUris = auri;
		resourceIsRemote = b;
		resourceFlagB = b1;
	}
	
	public final URI[] getResourceUris() {
		return resourceUris;
	}
	
	public final boolean isResourceIsRemote() {
		return resourceIsRemote;
	}
	
	public final boolean isResourceFlagB() {
		return resourceFlagB;
	}
	
	public final boolean isCheckOcsp() {
		return checkOcsp;
	}
	
	public final void setCheckOcsp(boolean b) {
		checkOcsp = b;
	}
	
	public final void setUseTimestampFlag(int i) {
	}
	
	public final boolean isAllowRetry() {
		return allowRetry;
	}
	
	public final void setAllowRetryFlag(boolean b) {
		allowRetry = b;
	}
	
	public final String getCustomFooter() {
		return customMessage;
	}
	
	public final void setCustomFooter(String s) {
		customMessage = s;
	}
	
	public final DirectoryInfo getDirectoryInfo() {
		return null;
	}
	
	/**
	 *	Este firmante no guarda credenciales ni almacen de la TSA, ni una TSA propia para el sello
	 *	del contenido: los formateadores piden el sello sin autenticacion a la TSA de
	 *	getTimestampUrl y no sellan el contenido.
	 **/
	public final String getTsaUser() {
		return null;
	}

	public final String getTsaPassword() {
		return null;
	}

	public final byte[] getTsaKeyStore() {
		return null;
	}

	public final String getTsaKeyStoreType() {
		return null;
	}

	public final String getTsaKeyStorePassword() {
		return null;
	}

	public final String getContentTsaUrl() {
		return null;
	}

	public final String getContentTsaUser() {
		return null;
	}

	public final String getContentTsaPassword() {
		return null;
	}

	public final byte[] getContentTsaKeyStore() {
		return null;
	}

	public final String getContentTsaKeyStoreType() {
		return null;
	}

	public final String getContentTsaKeyStorePassword() {
		return null;
	}

	/**
	 *	La referencia al certificado firmante va en SigningCertificate (v1).
	 **/
	public final boolean isSigningCertificateV2() {
		return false;
	}

	/**
	 *	Datos del sello (formato TS) que firma TimestampFormatter: politica, algoritmo y resumen
	 *	del contenido, numero de serie, fuente de tiempo.
	 **/
	public final com.valnomex.esigna.api.certificate.CertificateInfo getRevocationProvider() {
		return timestampInfo;
	}

	public final void setRevocationProvider(com.valnomex.esigna.api.certificate.CertificateInfo info) {
		timestampInfo = info;
	}
	
	public final boolean isUseTimestamp() {
		return false;
	} 

	public final void setUseTimestamp(boolean b) {
		// Stored in appendMode, read back by isSecondaryCheck; isUseTimestamp returns false
		// regardless.
		appendMode = b;
	}
	
	public final boolean isSecondaryCheck() {
		return appendMode;
	}
	
	public final void setSecondaryCheck(String s) {
		// Stored in timestampPolicy, which getTimestampAuthority returns.
		timestampPolicy = s;
	}
	
	public final String getTimestampAuthority() {
		return timestampPolicy;
	}
	
	public final void setTimestampAuthority(String s) {
		// Stored in timestampAuthority, which getCustomMessage returns.
		timestampAuthority = s;
	}
	
	public final String getCustomMessage() {
		return timestampAuthority;
	}
	
	public final boolean isFlagRaised() {
		return forcedFlag;
	}
	
	public final void setFlagRaised(boolean b) {
		forcedFlag = b;
	}
	
	public final void setTimestampPolicy(boolean b) {
		// Stored in cachedFlag, read back by isCheckRevocation.
		cachedFlag = b;
	}
	
	public final boolean isCheckRevocation() {
		return cachedFlag;
	}
	
	public final void setCheckRevocation(boolean b) {
		// Stored in secondaryCheck, read back by isSecondaryCheckActive.
		secondaryCheck = b;
	}
	
	public final boolean isSecondaryCheckActive() {
		return secondaryCheck;
	}
	
	public final boolean isSkipValidation() {
		return skipValidation;
	}
	
	public final void setSkipValidation(boolean b) {
		skipValidation = b;
	}
	
	public final long getMaxFileSize() {
		return maxFileSize;
	}
	
	public final void setMaxFileSize(long l) {
		maxFileSize = l;
	}
	
	public final void setDesktopOverride(boolean b) {
		// Boxed into the override, which from then on is non-null and takes part in isDesktopApp.
		desktopOverride = b;
	}
	
	public final boolean isFlagRaisedEnabled() {
		return flagRaised;
	}
	
	public final void setFlagRaisedEnabled(boolean b) {
		flagRaised = b;
	}
	
	public final Rectangle2D getVisibleRectangle() {
		return visibleRectangle;
	}
	
	/**
	 *	Metodo utilizado para aplicar posicion de firma.
	 *	@param f x shift from top-left
	 *	@param f1 y shift from top-left
	 *	@param f2 width of signature, scale
	 *	@param f3 height of signature, scale
	 */
	public final void setRectangle(float f, float f1, float f2, float f3) {
		// Creates the rectangle read by getVisibleRectangle; the separate box from
		// setVisibleRectangle is not changed.
		visibleRectangle = new Rectangle2D.Float(f, f1, f2, f3);
	}

	public final boolean isOverrideDefaults() {
		return overrideDefaults;
	}
	
	public final void setOverrideDefaults(boolean b) {
		overrideDefaults = b;
	}
	
	public final String getPolicyQualifierId() {
		return policyQualifierId;
	}
	
	public final boolean isLegacyMode() {
		return false;
	}
	
	public final boolean isDesktopFlag() {
		// Returns pdfSignature, which setPdfFlag sets.
		return pdfSignature;
	}
	
	public final void setPdfFlag(boolean b) {
		pdfSignature = b;
	}
	
	public final void setVisibleFields(Map<String, String> map, boolean b) {
		pageMetadata = map;
		// A true flag resets every visual field to false by replacing the map.
		if(b) {
			setVisualFields(false, false, false, false, false, false, false, false, false, false);
		}
	}
	
	public final Map<String, String> getPageMetadata() {
		return pageMetadata;
	}
	
	public final void setPdfSignaturesList(List<PdfSignatureParameters> list) {
		pdfSignatures = list;
	}
	
	public final List<PdfSignatureParameters> getPdfSignatures() {
		return pdfSignatures;
	}
	
	public final void cleanDigitalizedImages() {
		int i;
		String s;
		try {
			// Runs only with more than one object, so a list holding just the image object is left
			// as it is.
			if(signatureObjects != null && signatureObjects.size() > 1) {
				for(i = 0; i < signatureObjects.size(); i++) {
					SignDataObject signDataObject = signatureObjects.get(i);
					if(signDataObject.getProcessedData() != null && signDataObject.getProcessedData().equals("digitalizedImage")) {
						// The image text is rebuilt from the object's bytes in the default charset
						// before the object is removed.
						s = new String(signDataObject.getContent());
						digitalizedImage = s;
						removeSignatureObject(signDataObject);
					}
				}
			}
		} catch(Exception ex) {
			logger.debug("Error al comprobar objetos de firma", ex);
		}
	}
	
	/**
	 * Sets a map of custom PDF metadata fields.
	 * @param map A map containing metadata key-value pairs
	 */
	public final void setPdfMetadata(Map<String, String> map) {
	    try {
	        // A null or empty map is ignored. An exception from fromMap is only logged, and the
	        // flag changes only to true when a non-null schema comes back.
	        if (map != null && !map.isEmpty()) {
	            pdfMetadata = SignatureMetadataSchema.fromMap(map);
	            if (pdfMetadata != null) {
	                pdfMetadataSet = true;
	            }
	        }
	    } catch (Exception e) {
	        logger.debug("Error al establecer metadatos", e);
	    }
	}
	
	/**
	 * Checks if PDF metadata has been set.
	 * @return true if metadata is available, false otherwise
	 */
	public final boolean hasPdfMetadata() {
	    return pdfMetadataSet;
	}

	/**
	 * Gets the current PDF metadata.
	 * @return The metadata instance, or null if none is set
	 */
	public final SignatureMetadataSchema getPdfMetadataBuilder() {
	    return pdfMetadata;
	}

}
