package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.Constants;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.core.model.ca.catoken.HardCATokenContainer;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.components.firefox.NSSExternalModule;
import com.valnomex.esigna.crypto.security.provider.CustomProviderFactory;
import com.valnomex.esigna.crypto.security.provider.CustomProviderInterface;
import com.valnomex.esigna.lcg.GenClass;
import com.valnomex.esigna.util.CertTools;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.bouncycastle.asn1.x509.X509NameTokenizer;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Motor criptográfico de firma.
 * 
 * Realiza las llamadas al keystore.
 */
public class eSignaCrypto {

	/**
	 * Los datos cargados desde el mapa de datos del HSM
	 */
	private Properties dataProperties = new Properties();

	/**
	 * Comma-separated trust point names set by setAC. While non-null, the listing methods keep
	 * only certificates whose issuer DN is in trustedIssuerDNs.
	 */
	private String trustPoints = null;

	/** Repositorio de almacen de certificados de Windows. */
	public static final String REPOSITORY_WINDOWS = "WINDOWS";

	/** Proveedor assembla para el almacen de Windows */
	public static final String PROVIDER_WINDOWS_ASSEMBLA = "assembla";
	/** Proveedor SunMSCAPI para el almacen de Windows */
	public static final String PROVIDER_WINDOWS_SUNMSCAPI = "SunMSCAPI";
	/** Proveedor entrust para el almacen de Windows */
	public static final String PROVIDER_WINDOWS_ENTRUST = "entrust";

	/** Repositorio de almacen de certificados en formato P12. */
	public static final String REPOSITORY_PKCS12 = "PKCS12";

	/** Implementacion de jks como repositorio de almacen de certificados */
	public static final String REPOSITORY_SUN = "SUN";

	/** Implementacion de pkcs11 como repositorio de almacen de certificados */
	public static final String REPOSITORY_PKCS11 = "PKCS11";
	
	/** Implementacion de HSM_ERACOM como repositorio de almacen de certificados. */
	public static final String HSM_ERACOM = "HSM_ERACOM";
	
	/** Implementacion de PROVIDER_CUSTOM como repositorio de almacen de certificados. */
	public static final String REPOSITORY_CUSTOM_PROVIDER = "REPOSITORY_CUSTOM_PROVIDER";
	
	/** Repositorio de almacen de certificados FF */
	public static final String REPOSITORY_FIREFOX = "FIREFOX";

	/** Repositorio de almacen de certificados externo. */
	public static final String REPOSITORY_RAW = "RAW";

	/** Repositorio de almacen de certificados remoto. */
	public static final String REPOSITORY_REMOTE = "REMOTE";

	/** Los datos del HSM */
	private HashMap dataMap = new HashMap();
	
	/** Datos para alimentar el proveedor personalizado */
	private HashMap customProviderData = null;

	/** El repositorio que pedimos por defecto */
	private String repository = null;

	/** El alias que pedimos por defecto */
	private String alias = null;

	/** Vector de AC activas del cliente. */
	private Vector trustedIssuerDNs = new Vector();

	/** Instancia de la factoria de certificados usada por la aplicacion. */
	protected static CertificateFactory certFact;

	/** Properties de configuración correspondientes a la url del jks. */
	protected Properties properties = null;

	/** keystore que tiene todo */
	protected KeyStore keystore = null;

	/** El contenedor hsm */
	protected HardCATokenContainer hsmContainer = null;

	/** El proveedor para el llamado al keystore. */
	private String providerName = null;

	/** Indica si se usa un proveedor personalizado. */
	private boolean customProvider = false;

	/** El tipo de keystore que usamos */
	private String keystoreType = null;

	/** Vector que contiene la lista de certificados activa actualmente. */
	protected Vector arrayCerts = new Vector();

	/** Key Alias de un certificado. */
	protected Vector arrayLabel = new Vector();

	/** Vector que mantiene la correspodencia De un certificado dado su alias. */
	protected ArrayList<String> arrayAliasCerts = new ArrayList();

	/** Vector de certificados recuperados del contenedor entrust */
	private Vector entrustCerts = null;

	/** Vector de alias de certificados recuperados del contenedor entrust */
	private Vector entrustAliases = null;

	/** Parametro que definia si se debe verificar la cadena o no */
	private boolean checkChain = true;

	/**
	 * Parametro que definia si se debe verificar la CRL para comprobar el
	 * certificado
	 */
	protected boolean verifyCRL = true;

	/** Parametro que definia el mecanismo de verificación del certificado */
	private String revocationMethod = "DEFAULT";

	/** Parametro que definia si se debe verificar la cadena por OCSP o no */
	private boolean ocspChain = false;

	/**
	 * Static license values shared by all instances. loadKeystore resets them from Constants, and
	 * checkLicense compares them with base64 text of certificate fields.
	 */
	protected static String CIF = "";

	protected static String CN = "";

	protected static String NIF = "";

	/**
	 * Compared case-insensitively with "true" in getLicenseType.
	 */
	protected static String entidad = "false";

	protected static String id = "";

	/** Certificado emisor de la licencia */
	private X509Certificate licenseCert = null;

	/** Indica que se ha cargado un almacen propio con la licencia actual */
	private static boolean licenseFlag = false;

	/**
	 * Mapa del los certificados verificados en la validacion de un certificado,
	 * se carga despues del acceso a un certificado y la disponibilidad de estos
	 * datos depende del verifyCRL
	 */
	private Collection verifiedCertChain = null;

	/**
	 * Lista de CRLs verificadas usadas en la validacion de un certificado, se
	 * carga despues del acceso a un certificado y la disponibilidad de estos
	 * datos depende del verifyCRL
	 */
	private Collection verifiedCRLList = null;

	/**
	 * Kept for getHSMSlot. The provider-name checks read the "slot" property directly instead.
	 */
	private String hsmSlot = "";

	/** Parametros del servidor ldap */
	protected HashMap ldapData;

	private static final LogToolbox log = LogToolbox.createLogInstance(eSignaCrypto.class.getName());

	/**
	 * Replaced by every checkLicense call. checkCertType and the filterCertificates mask read its
	 * certificate type.
	 */
	private ClientCertificate clientCert;

	/**
	 * Set only by the private key methods that run chain validation.
	 */
	private CertificateStatusResponse certResponse;

	/** El provider por defecto es SunMSCAPI */
	private String defaultProvider = eSignaCrypto.PROVIDER_WINDOWS_SUNMSCAPI;

	/** Variable que indica si se debe verificar la lista de CRL o no. */
	private boolean verifyRevocationInfo = false;
	
	public static final String WINDOWS_OS = "windows";

	public static final String UNIX_OS = "unix";

	public static final String MAC_OS = "mac";

	public static final String X64_ARCHITECTURE = "x86_64";

	public static final String X32_ARCHITECTURE = "x86";

	/** Sistema operativo donde se esta ejecutando eSigna. */
	public static String os = "";
	
	/** Arquitectura donde se esta ejecutando eSigna. */
	public static String arch = "";

	/** Es linux */
	private static boolean linux = false;

	/** Es windows */
	private static boolean windows = false;

	/** Indicador de arquitectura de 64 bits, no se actualiza */
	private static boolean x64 = false;
	
	/**
	 * Passed to ClientCertificate.setAddRevocationInfoFromOcspResponder before each validation.
	 */
	private boolean addOcspRevocation = false;
	
	/* parametros entrust */
	private String entrustParam = "";
	
	/* parametros firefox .. indica si es interno o externo (softoken del navegador)  */
	private String[] nssExternal = null;

	/**
	 * Devuelve un vector con los labels de los certificados recuperados.
	 * 
	 * @return Un vector con los labels de los certificados recuperados.
	 */
	public Vector getLabels() {
		// Returns the live vector, filled only by the HSM branches of the listing methods.
		return arrayLabel;
	}

	/**
	 * Constructor vacio, detecta el sistema y registra el proveedor BC.
	 */
	public eSignaCrypto() {
		try {
			// os is static, so detection and the checkArch process run once per JVM. If isLinux or
			// isWindows ran earlier, os is already set and checkArch is skipped here.
			if (os.equals("")) {
				eSignaCrypto.detectOS();
				eSignaCrypto.checkArch();
			}

			/** registrar este provider junto al anterior creado */
			CryptoUtils.registerBCProvider();
		} catch (Throwable e) {
			// Catches Throwable, so construction never fails. Initialisation errors only show in
			// the log.
			log.errorWithTrace("[eSignaCrypto] Error inicializando motor criptografico", e);
		}
	}

	/**
	 * El constructor donde inicializamos el repositorio de certificados con el
	 * valor seleccionado.
	 * 
	 * @param selectedRepository
	 *            La constante con la información del repositorio seleccionado.
	 */
	public eSignaCrypto(String selectedRepository) throws ESignFormatterException {
		this();
		this.repository = selectedRepository;
		// initRepository loads only WINDOWS and FIREFOX stores. Every other repository needs
		// setKeystore or load afterwards.
		this.initRepository(this.repository, null);
	}

	/**
	 * El constructor donde inicializamos el repositorio de certificados con el
	 * valor seleccionado.
	 * 
	 * @param selectedRepository
	 *            La constante con la información del repositorio seleccionado.
	 */
	public eSignaCrypto(String selectedRepository, String defaultProvider, String entrustParam)
			throws ESignFormatterException {
		this();
		try {
			// Runs before initRepository, whose WINDOWS branch may ask for the assembla provider
			// by name.
			CryptoUtils.registerAssembla(null);
			/* El tipo de repositorio a usar */
			this.repository = selectedRepository;

			/* El provider por defecto si el valore es windows */
			if (defaultProvider != null)
				this.defaultProvider = defaultProvider;

			/* La configuracion para el entrust */
			if (entrustParam != null)
				this.entrustParam = entrustParam;

			/* lo inicializamos */
			this.initRepository(this.repository, null);
		} catch (Exception e) {
			// Any failure, an unknown provider name included, surfaces as ESignFormatterException.
			throw new ESignFormatterException("Error al inicializar el motor criptográfico:" + e.getMessage(), e);
		}

	}

	/**
	 * Inicializamos el motor criptografico, simplemente cargamos el keystore
	 * especificado, para instalacion de componentes externos como firefox
	 * 
	 */
	public void initializeKeystoreEngine(String repository, String pairDatabasePassword)
			throws ESignFormatterException {
		this.repository = repository;
		// pairDatabasePassword is only used for FIREFOX.
		this.initRepository(this.repository, pairDatabasePassword);
	}

	/**
	 * Inicializa el keystore en funcion del repositorio especificado.
	 * 
	 * @throws ESignFormatterException
	 */
	private void initRepository(String pRepository, String pairDatabasePassword) throws ESignFormatterException {
		try {
			// A null repository throws NullPointerException here, which is wrapped like any other
			// failure. Unknown names load nothing.
			if (pRepository.equals(REPOSITORY_WINDOWS)) {
				this.loadKeystore(null, null);
			} else if (pRepository.equals(REPOSITORY_FIREFOX)) {
				this.loadKeystore(null, pairDatabasePassword);
			}
		} catch (Exception e) {
			throw new ESignFormatterException("Error al inicializar el motor criptografico:" + e.getMessage(), e);
		}
	}

	public void setAC(String AC) {
		// trustPoints stays set even when AC.xml cannot be read. trustedIssuerDNs then stays
		// empty, and the filtered listing branches list nothing.
		this.trustPoints = AC;

		try {
			// trustPoints es una cadena de texto con los alias de los AC
			// separados por comas.
			String[] alias = this.trustPoints.split(",");
			// Recuperamos el AC.xml con la relacion de los AC de confianza.
			InputStream is = eSignaCrypto.class.getResourceAsStream("AC.xml");
			xmlXPathManager xmlCadenas = new xmlXPathManager(is);
			for (int i = 0; i < alias.length; i++) {
				// Recuperamos el subjectDN del certificado.
				String[] values = xmlCadenas
						.getAllValues("CertificateTrustPoints/CertificateTrustPoint[@TrustPoint='" + alias[i]
								+ "']/SubjectsDN", "SubjectDN");
				// Trust points absent from AC.xml are skipped without error, and only the first
				// SubjectDN of each is kept. trustedIssuerDNs is never cleared, so repeated calls
				// accumulate.
				if (values == null || (values != null && values.length <= 0)) {
					continue;
				}
				String subjectDN = values[0];
				this.trustedIssuerDNs.add(subjectDN);
				log.debug("Se listaran certificados de: " + subjectDN);
			}
		} catch (Exception e) {
			log.errorWithTrace("Error leyendo AC.xml", e);
		}
	}

	public void cif(String cod) {
		// CIF, CN, NIF, entidad and id are static. These setters affect every instance until the
		// next loadKeystore resets them.
		CIF = cod;
	}

	public void cName(String cN) {
		CN = cN;
	}

	public void nif(String nif) {
		NIF = nif;
	}

	public void entidad(String entidad) {
		eSignaCrypto.entidad = entidad;
	}

	public void identifier(String identifier) {
		id = identifier;
	}

	public void setEsgLdata(ESign my_ESg) {
		// The values come from ESign's static accessors, and the my_ESg argument is not used.
		CIF = ESign.cif();
		CN = ESign.cName();
		NIF = ESign.nif();
		entidad = ESign.entidad();
		id = ESign.identifier();
	}

	public void checkVal(boolean valid) throws ESignFormatterException {
		// false skips the ClientCertificate chain and revocation validation in getPrivateKeyImpl.
		// The license check still applies.
		this.checkChain = valid;
	}

	/**
	 * Cargar un nuevo keyStore.
	 * 
	 * @param keyStore
	 *            El keyStore
	 * @param password
	 *            La password
	 */
	public void setKeystore(String keyStore, String password) throws Exception {
		try {
			// repository must be set by a constructor or setCertRepository. A null value throws
			// NullPointerException, which is logged and passed on below.
			if (repository.equals(REPOSITORY_WINDOWS)) {
				return;
			}
			String password1 = password;
			String keyStore1 = keyStore;
			eSignaCrypto crypto = this;

			FileInputStream fis = null;
			try {
				// Comprobamos el tipo de licencia
				if (GenClass.getVersion().equals("REVNTw==")
						&& !password1.toLowerCase().equals("interno")) {

					// Set for a matching version with any password other than "interno", compared
					// case-insensitively. licenseFlag is static and nothing here resets it, so it
					// holds for the rest of the JVM.
					licenseFlag = true;
				}
				fis = new FileInputStream(keyStore1);
				crypto.loadKeystore(fis, password1);
			} catch (FileNotFoundException fnfe1) {
				throw new ESignFormatterException("[load] Error inicializando el Keystore.", fnfe1);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}

		} catch (Exception e) {
			// All failures, a missing file included, are logged at debug and passed on to the
			// caller.
			this.log
					.debug("[setKeystore] Error inicializando keyStore.",
							e);
			throw e;
		}
	}

	/**
	 * Carga el keystore con la password indicada.
	 * 
	 * @param password
	 *            Es la constraseña para acceder al keystore.
	 * @throws KeyStoreException
	 * @throws ProviderException
	 * @throws LoginException 
	 * @throws FailedLoginException 
	 */
	public void setKeystore(String password) throws ProviderException, KeyStoreException, FailedLoginException, ESignFormatterException,
			LoginException {
		
		try {
			if (repository.equals(REPOSITORY_WINDOWS)) {
				return;
			}
			// The specific exception types are rethrown unchanged so callers can tell a wrong PIN
			// from other failures. FailedLoginException is caught before LoginException, its
			// superclass.
			this.load(password);
		} catch (ProviderException e) {
			this.log.error("[setKeystore]roviderException. ", e);
			throw e;
		} catch (FailedLoginException e) {
			this.log.error("[setKeystore]FailedLoginException. ", e);
			throw e;
		} catch (LoginException e) {
			this.log.error("[setKeystore]LoginException. ", e);
			throw e;
		} catch (KeyStoreException e) {
			this.log.error("[setKeystore]KeyStoreException. ", e);
			throw e;
		} catch (Exception e) {
			throw new ESignFormatterException("[setKeystore] Error estableciendo el Keystore.", e);
		}
	}

	/**
	 * Cargar un keyStore en entrada
	 * 
	 * @param data
	 *            , el jks
	 * @param password
	 *            , la password
	 */
	public void setKeystore(InputStream data, String password) throws Exception {
		try {
			// Comprobamos el tipo de licencia
			if (GenClass.getVersion().equals("REVNTw==")
					&& !password.toLowerCase().equals("interno")) {
				licenseFlag = true;
			}

			// The license test above runs even for WINDOWS, so a null password throws before this
			// return.
			if (repository.equals(REPOSITORY_WINDOWS)) {
				return;
			}
			this.loadKeystore(data, password);
		} catch (Exception e) {
			this.log.debug("[setKeystore] Error al inicializar el keystore.", e);
			throw e;
		}
	}

	/**
	 * Cargar el keyStore con los datos que le indiquemos
	 * 
	 * @param key
	 *            La llave privada
	 * @param certificate
	 *            El certificado
	 */
	public void setKeystore(PrivateKey key, X509Certificate certificate) throws Exception {
		try {
			// Si no es para cargar el almacen al vuelo no seguimos
			if (!repository.equals(REPOSITORY_RAW)) {
				return;
			}
			X509Certificate certificate1 = certificate;
			PrivateKey key1 = key;
			eSignaCrypto crypto = this;
			String alias1 = "";
			// Cargamos un keystore en memoria con los datos del certificado
			try {
				Certificate[] chain = { certificate1 };
				// inicializamos el proveedor por defecto
				crypto.providerName = REPOSITORY_SUN;
				// providerName "SUN" makes the SUN/BC branches of the lookup methods handle this
				// store.
				crypto.keystoreType = "JKS";
				crypto.keystore = KeyStore.getInstance(crypto.keystoreType, crypto.providerName);
				crypto.keystore.load(null);
				// setKeyEntry below replaces this certificate entry under the same alias "". That
				// leaves one key entry whose chain holds certificate, so isKeyEntry("") is true.
				crypto.keystore.setCertificateEntry(alias1, certificate1);
				// The key is stored with an empty password, so it must be read back with "" or
				// null. getPrivateKeyImpl turns null into "".
				crypto.keystore.setKeyEntry(alias1, key1, "".toCharArray(), chain);

			} catch (Exception kse) {
				throw new ESignFormatterException(
						"[buildKeystoreFromRawData] Error creando jks a partir de datos externos.", kse);
			}

		} catch (Exception e) {
			this.log.debug("[setKeystore] Error al inicializar el keystore.", e);
			throw e;
		}
	}

	public X509Certificate getCertificate(String alias) throws InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchProviderException, CertStoreException, Exception {
		return getCertificateImpl(alias);
	}

	/**
	 * Carga el keystore.
	 * 
	 * @param password
	 *            La passwd del keystore.
	 */
	public void load(String password) throws ESignFormatterException, ProviderException, KeyStoreException, FailedLoginException, LoginException {
		try {
			// Comprobamos el tipo de licencia
			if (GenClass.getVersion().equals("REVNTw==")
					&& !password.toLowerCase().equals("interno")) {
				licenseFlag = true;
			}
			// No stream is passed. The null-provider and final else branches call close() on the
			// stream, so this suits the token and OS-backed repositories unless the built-in store
			// replaces the stream.
			this.loadKeystore(null, password);
		} catch (ProviderException e) {
			this.log.error("[load]roviderException. ", e);
			throw e;
		} catch (FailedLoginException e) {
			this.log.error("[load]FailedLoginException. ", e);
			throw e;
		} catch (LoginException e) {
			this.log.error("[load]LoginException. ", e);
			throw e;
		} catch (KeyStoreException e) {
			this.log.error("[load]KeyStoreException. ", e);
			throw e;
		} catch (Exception e) {
			throw new ESignFormatterException("[load] Error inicializando el Keystore.", e);
		}
	}

	private static String decryptPassword(String password) throws Exception {
		try {
			new eSignaEncryption();
			return eSignaEncryption.getPass(password);
		} catch (Throwable e) {
			// Any Throwable, errors included, is wrapped in an Exception with an empty message,
			// which setData then only logs.
			throw new Exception("", e);
		}
	}

	/**
	 * Metodo que se le pasan unos datos para que se cargue el provider
	 * correspondiente.
	 * 
	 * @param dataMap
	 *            , un mapa con todos los datos necesarios
	 */
	public void setData(HashMap dataMap) throws ESignFormatterException {
		// Exceptions are logged and rethrown as ESignFormatterException, and alias and slot keep
		// earlier values. Properties.load merges into dataProperties, so keys from an earlier call
		// survive unless overwritten.
		try {
			// Asignamos los datos al datamap en variables globales.
			this.dataMap = dataMap;
			String data = (String) dataMap.get("propertydata");
			String decryptedData = eSignaCrypto.decryptPassword(data);
			// Guardamos los properties cargados en el dataProperties
			this.dataProperties.load(new ByteArrayInputStream(decryptedData.getBytes()));
			// Asignamos el valor del alias recuperado de los properties.
			this.setAlias(this.dataProperties.getProperty("keylabel"));
			// A missing "slot" leaves hsmSlot null. The provider-name checks then compare against
			// "ERACOM.null".
			this.setHSMSlot(this.dataProperties.getProperty("slot"));

		} catch (Exception e) {
			log.errorWithTrace("", e);
			throw new ESignFormatterException("[setData] Error cargando los datos del HSM.", e);
		} catch (Throwable e) {
			log.errorWithTrace("", e);
		}
	}

	/**
	 * Metodo que se le pasan unos datos para que se cargue el provider
	 * personalizado.
	 * 
	 * @param pCustomProviderData
	 *            , un mapa con todos los datos necesarios
	 */
	public void setCustomProviderData(HashMap pCustomProviderData) throws ESignFormatterException {

		// A null map throws NullPointerException on the next line. The alias comes from
		// "certificate_alias".
		this.customProviderData = pCustomProviderData;
		// Asignamos el valor del alias recuperado de los datos.
		this.setAlias((String)this.customProviderData.get("certificate_alias"));
	}

	public void setAlias(String labelName) throws ESignFormatterException {
		this.alias = labelName;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setHSMSlot(String hsmSlot) throws ESignFormatterException {
		this.hsmSlot = hsmSlot;
	}

	public String getHSMSlot() {
		return this.hsmSlot;
	}

	/**
	 * Metodo que genera el keystore que vamos a usar.
	 */
	private void loadKeystore(InputStream storeInput, String password) throws ESignFormatterException, LoginException, ProviderException, FailedLoginException, KeyStoreException {
		eSignaCrypto crypto = this;
		InputStream mykeyStore = null;
		String licData = null;
		try {

			// These statics are reset from Constants on every load. Values set through cif, cName,
			// nif, entidad or identifier before loading are overwritten, so they only count when
			// set after loading.
			CIF = Constants.CIF;
			CN = Constants.CN;
			NIF = Constants.NIF;
			entidad = Constants.entidad;
			id = Constants.id;

			// When GenClass reports a version equal to the fixed constant and licenseFlag is not
			// set, the built-in base64 store below replaces both the caller's stream and the
			// caller's password.
			if (GenClass.getVersion().equals("REVNTw==") && !licenseFlag) {
				licData = "MIIG3AIBAzCCBpoGCSqGSIb3DQEHAaCCBosEggaHMIIGgzCCBn8GCSqGSIb3DQEHBqCCBnAwggZsAgEAMIIGZQYJKoZIhvcNAQcBMCQGCiqGSIb3DQEMAQYwFgQQ7GCtDxtuykaafXQLGN5ZAQICB9CAggYwtiok3P04d/ReocWlvG7bNrpqqH+eQIzVk0zC9wRX7vB0RXwVy22WrRSxTSxY+yfYRYuZjysAWFSr8fZzj9KziKaMBwVa1B0QSlpMHcY3PC0p51JzU8IXhE1pVCsZoc0XzAF11vFiLbNyr9eXbhN8e0KJo5V9Vopy4di3b8qShDSpI8LBZtUFic2dmgolz1D0icYac/H/9OfWF1GMvebjNd9kQQJGw/PArTN0YrAGyDxhc3u/Z61sL5s34R4Ap3KMmlNxPIYCuypn/K3yA52p8UhvqeFgbEFGQYZTMkU4wiSW2FGPm5YputSamdxTT85wTB7Gn4kPBXqVHRue8zvC/INN8PITOIcwzxubwkDSGp9Uf+vcZgenSQ3e8rpA6JXq7tTuMQm4FSMuqVehlHBSeVQEWbEbr9xwoJ2h4ES/PHN4gZaSBaS3bje+BuM7sGXoa899xZIWmtVqzxb9L/9irVXTJtx0/JP4U0i/iVdMzbyvd6EqyhLMTWEqGChb0eXYvPliya8RL4MZvofwBJXykHbapcBPnr08uwsuVU2Mxko9+3zOdv2NiyXsvIU6+ar7jXd4h9dtAhRm7EkVUb76Z+docBLw/t1/RwyvLYepOCmh7Nq98M4AGEufCJ6RXP2ynASKB2chw8zrUjvlH6Y2mzqI23omxpbwDXUC5MUPSOU41kPioVyaJLF34hZDF21GqCYJqNh9eI3ZmYBsHUIF2jzBim3/2oOVAuwjs2pZJv3NgZTAzMoUyQ2VVtwo+3Iq+Pi4dAM8LT2Sf/y/D6pIs70ozxEQe2FLov6pNIkmql1ZiiaU4e03RKzYQz70So37MG8reifd9SwrmlrEAKm1OdGB4ZA0vtLSDVfM1j3Z9eKjXoJfoDgcly7RLni/tKFu+bBHMswzy/LBq4Hli4c0IBKFMBbIndIif8A8PIEoMb9h6AlgEz0LPc+EvUbefGtn9NaafuPdV2cjNZSlDb0vH568Pt2NTq/yuJnBs5GojElsL/yQJFoTW/C8yXnlm+++yorVFZPjaSfi8BmV4KBXPsfPsiMu86DcQi0ZDhf4c6o0ZNbuSkQ22rhwyMoVUbn5PQGI7LBB2w3IzAozaAQaO3vftzpwTvreHG9ntG+TR5rV7Fsla/WJl3ZvRy2Wxevq2rbc3b04B2DR9jS1wbO6KhfkL/7LFHsSMe59Rb+0688YuYhUFOSPrTTzXgMwHtrkOJBEULca8yNIiL4sC7/1lnIvdHo/goeVxug5P5uyYmvdEY27gQ1aWknqLKysiqWVsy9HJRNHSBURUgA7IdMXTGVFO7OquGT24sTZ5hlXJa7u3ajvOLbLmuM6AHeHCNSJ61+JF8a6/7YQITdy3xbFbK+SbGm9/gY9joVMiXdzdKbQhn43xq1+EFpzF8G2MnYL4OvWZjE2J7BkA5K1jD/TkoGAzT5vocgP47hZCMBufLrU+juiYqCsXV9wWXySa/DaBjZNNpPBxk3HN1EvgOnweNOS/8VTSinHw3a74f3HPKoDiC3tX82pVO0e5Ytb/HP5igJOyhzKiaqTiAx0oZf2hlCWOZMpV3juXXu1aYthd59NW0P5tWoHkNbmAks3js7/JIT3xI2KdUHgA0pH5Wr5/xwfhRFRfwF5CTYOPTUffJZa5PHGfp5vBPJ0PdJZueTw/MtAy4UCiGuwbxkKexq6o43kXq7XyF2p+UMqli8cSjwN82SyLg6zzKRFcI2GI4VFgcwaMZDZRJ2Zs5XBIxSwDWapeSJfe9FwOEBkUfwzLtRQXol9MAJrM8JSRqx26DXiqfEOqsns08DphFa2sM4LODXg+GjnnKUbHgbTx6CeEPE1V8bU0721AZ2jFrUZnPNtKXRYJ4aVv9eeeBZwWZMWA7q6jzashF0FkwL22J34jB76zLpb5DaYODyHKWAoEzqecXFd3ujmqKQvGxWHkOZS0tSpZg0Ms8T6OrVFCZ90LJ4huIGAJZ8E3sUOHMQAJjoq3TJ2ezCmL3Ih+4HjFNsXlZuUBr6POI3QO/Po008QkXFdDdxpvqGNTL0yMUwlqTDoP0A6WyitvQ03zcZgmmN8fUvq2VCZOUZPgHX9zVIhvsEQOOa8OZ6KBtP6gPbaF/XVMDkwITAJBgUrDgMCGgUABBRVtUK6ibtQjlb1qYDAN+Tbr2jPmAQQUmsJuZSPqXQM6zrelImz7gICB9A=";
				password = new String(Conversions.base64ToBytes("Y2OhgaUwlv97KR=="));
				// Only the null-provider branch and the final else read this replaced stream. The
				// replaced password also reaches the PKCS11, custom provider and FIREFOX branches.
				mykeyStore = new ByteArrayInputStream(Conversions.base64ToBytes(licData));

			}

			if (log.isDebugEnabled())
				log.debug("Repositorio: " + repository);

			if (this.repository.equals(REPOSITORY_WINDOWS)) {

				int[] result = null;
				result = CryptoUtils.getJVMVersion();
				/* por debajo de la 1.6 o sin SunMSCAPI por defecto se usa assembla o entrust */
				if (result != null && result.length > 1) {
					int major = result[0];
					int minor = result[1];
					// Worked example with the getJVMVersion result. {1,6} with the default
					// SunMSCAPI gives SunMSCAPI. {1,6} with PROVIDER_WINDOWS_ENTRUST gives
					// entrust. {1,5} gives assembla unless entrust was asked for. Any major above
					// 1, such as {11,0}, always gives SunMSCAPI, whatever defaultProvider says.
					if (major > 1 || (major > 0 && minor >= 6 && defaultProvider.equals(PROVIDER_WINDOWS_SUNMSCAPI))) {
						this.providerName = PROVIDER_WINDOWS_SUNMSCAPI;
					} else {
						if (defaultProvider.equals(PROVIDER_WINDOWS_ENTRUST)) {
							this.providerName = PROVIDER_WINDOWS_ENTRUST;
						} else {
							this.providerName = PROVIDER_WINDOWS_ASSEMBLA;
						}
					}
				} else {
					// A null or one-element version array falls back to assembla.
					this.providerName = PROVIDER_WINDOWS_ASSEMBLA;
				}
				this.keystoreType = "msks";
			} else {
				if (this.repository.equals(REPOSITORY_PKCS12)) {
					// PKCS12, SUN and RAW match none of the provider or repository branches below
					// and end in the final else. That branch asks for the keystore type without
					// naming a provider. providerName here only tags the store, so that the SUN/BC
					// branches of the lookup methods handle it.
					this.providerName = "BC";
					this.keystoreType = "pkcs12";
				} else {
					if (this.repository.equals(REPOSITORY_SUN)) {
						this.providerName = "SUN";
						this.keystoreType = "JKS";
					} else {
						if (this.repository.equals(REPOSITORY_RAW)) {
							// Los datos crudos se cargan como JKS con
							// proveedor SUN
							this.providerName = "SUN";
							this.keystoreType = "JKS";
						} else {
							if (this.repository.equals(REPOSITORY_PKCS11)) {
								this.providerName = "SUN";
								this.keystoreType = "pkcs11";
							} else {
								if (this.repository.equals(HSM_ERACOM)) {
									this.providerName = "ERACOM";
									this.keystoreType = "HSM";
								} else {
									if (this.repository.equals(REPOSITORY_CUSTOM_PROVIDER)) {
										this.customProvider = true;
										this.providerName = "CUSTOM_PROVIDER";
										this.keystoreType = "pkcs11";
									} else {
										if (this.repository.equals(REPOSITORY_FIREFOX)) {
											this.providerName = "PKCS11";
											this.keystoreType = "pkcs12";
										} else {
											this.providerName = null;
											this.keystoreType = "JKS";
										}
									}}}}}}}

			// Only repository names that match no constant get a null provider name and reach this
			// branch.
			if (providerName == null || providerName.length() == 0) {
				crypto.keystore = KeyStore.getInstance(crypto.keystoreType);
				if (mykeyStore == null)
					mykeyStore = storeInput;

				// The nested conditionals reduce to the stream as given plus a password mapping:
				// null gives null, "" gives an empty array, and "abc" gives {'a','b','c'}. close()
				// is called unconditionally, so this path needs a non-null stream.
				crypto.keystore.load(((password == null) ? (mykeyStore) : ((password == null || password.length() == 0) ? mykeyStore : mykeyStore)),
						(password == null) ? null : ((password == null || password.length() == 0) ? new char[0] : password.toCharArray()));
				mykeyStore.close();
			} else if (providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
				// keystoreType is "msks" here, set in the WINDOWS branch above.
				crypto.keystore = KeyStore.getInstance(crypto.keystoreType, providerName);
				crypto.keystore.load(null, null);
			} else if (providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
				// "Windows-MY" is the current user's personal store. The JDK resolves it by type,
				// so no provider name is passed.
				crypto.keystore = KeyStore.getInstance("Windows-MY");
				crypto.keystore.load(null, null);
			} else if (providerName.equals(PROVIDER_WINDOWS_ENTRUST)) {
				// This branch assigns no keystore. Certificates and aliases come from the entrust
				// helper into entrustCerts and entrustAliases, which stay null when
				// initializeCapiEntrust returns false.
				boolean init = false;
				eSignaCryptoEntrustImpl ecem = new eSignaCryptoEntrustImpl();

				/* va a cargar tambien */
				if (init = ecem.initializeCapiEntrust(this.entrustParam)) {
					log.debug("Inicializado entrust");
					ecem.generateEntrustCerts();
					this.entrustCerts = ecem.getCerts();
					this.entrustAliases = ecem.getAliasCerts();
				}
			}
			// Usa el proveedor PKCS11 para conectar con el dispositivo
			else if (this.repository.equals(REPOSITORY_PKCS11)) {
				// For PKCS11, providerName is still "SUN" from above, so the provider-name
				// branches were skipped and this repository test decides.
				try {
					try {
						crypto.keystore = KeyStore.getInstance(REPOSITORY_PKCS11);
					} catch (KeyStoreException e) {
						crypto.keystore = null;
					}

					// Si no hay keystore registramos el proveedor PKCS11.
					if (this.keystore == null) {

						CryptoUtils.registerPKCS11Provider();
						crypto.keystore = KeyStore.getInstance("PKCS11");

					}

					// The real provider name replaces "SUN", for example "SunPKCS11-Token".
					// getPrivateKeyImpl and filterCertificates recognise it by the "PKCS11"
					// substring.
					this.providerName = crypto.keystore.getProvider().getName();

					// The password is the token PIN. A null password throws NullPointerException,
					// which ends as ESignFormatterException.
					crypto.keystore.load(null, password.toCharArray());
				} catch (IOException e) {

					Throwable cause;

					// FailedLoginException must be tested before LoginException because it is a
					// subclass. Swapping the tests would log a wrong PIN under the missing-card
					// message.
					if ((cause = e.getCause()) instanceof FailedLoginException) {

						log.error("[loadIs] Fallo de autentificacion al dispositivo", e);

						throw ((FailedLoginException) cause);

					} else if (cause instanceof PKCS11Exception) {

						log.error("[loadIs] Fallo de acceso al dispositivo", e);
						
						// Device access failures become ProviderException, so callers can tell
						// them apart from login failures.
						throw new ProviderException(cause.getMessage(), e);

					} else if (cause instanceof LoginException) {

						log.error("[loadIs]" + "Fallo al intentar al intentar autentificarse en el dispositivo, detecta que no tienes tarjeta en el dispositivo.", e);

						throw ((LoginException) cause);

					} else {

						// Any other cause becomes KeyStoreException, one of the types that load
						// and setKeystore(String) rethrow unchanged.
						throw new KeyStoreException(cause.getMessage(), e);

					}

				} 
				
			} else if (this.repository.equals(HSM_ERACOM)) {

				log.debug("Iniciamos HSM");
				// The HSM container is built from dataMap, so setData must run first. No KeyStore
				// is created for this repository.
				hsmContainer = new HardCATokenContainer(dataMap);
				log.debug("Iniciado HSM");

				// The lookup methods recognise this repository only when this name equals
				// "ERACOM." followed by the "slot" property; slot "1" gives "ERACOM.1".
				this.providerName = hsmContainer.getProvider();

				if (log.isDebugEnabled()) {
					log.debug("Iniciado HSM " + this.providerName);
				}
			} else if (this.repository.equals(REPOSITORY_CUSTOM_PROVIDER)) {

				// customProviderData must already be set through setCustomProviderData. Otherwise
				// the factory receives null.
				CustomProviderInterface customProvider = CustomProviderFactory.getInstance(customProviderData);
				this.providerName = customProvider.getProviderName();
				this.keystoreType = customProvider.getType();
				customProvider.initialize();
				// getInstance with a provider name needs that provider installed in the JVM at
				// this point, otherwise NoSuchProviderException ends as ESignFormatterException. A
				// null password fails on the next line.
				crypto.keystore = KeyStore.getInstance(this.keystoreType, this.providerName);
				crypto.keystore.load(null, password.toCharArray());

			}
			else if (this.repository.equals(REPOSITORY_FIREFOX)) {

				// The FIREFOX repository receives entrustParam as its configuration string, plus
				// nssExternal as set by setNssExternal, which may be null.
				FireFoxRepository firefox = new FireFoxRepository(this.entrustParam);
				crypto.keystore = firefox.initFirefoxKeyStore(password, nssExternal);
				// Overwrites the "PKCS11" placeholder set above.
				this.providerName = firefox.getProviderName();

			} else {
				// Registramos por defecto el BouncyCastle
				CryptoUtils.registerBCProvider();
				// getInstance without a provider takes the highest-priority installed provider for
				// the type, which need not be BC even though BC was just registered.
				crypto.keystore = KeyStore.getInstance(crypto.keystoreType);
				if (mykeyStore == null)
					mykeyStore = storeInput;
				crypto.keystore.load(((password == null) ? (mykeyStore) : ((password == null || password.length() == 0) ? mykeyStore : mykeyStore)),
						(password == null) ? null : ((password == null || password.length() == 0) ? new char[0] : password.toCharArray()));
				mykeyStore.close();
			}

			if (log.isDebugEnabled())
				log.debug("Provider seleccionado en instanciacion del KeyStore : " + this.providerName);
		} catch (ProviderException e) {
			// FailedLoginException is caught before LoginException, its superclass. Everything not
			// listed is wrapped with the repository error text.
			this.log.error("[loadIs]ProviderException. ", e);
			throw e;
		} catch (FailedLoginException e) {
			this.log.error("[loadIs]FailedLoginException. ", e);
			throw e;
		} catch (LoginException e) {
			this.log.error("[loadIs]LoginException. ", e);
			throw e;
		} catch (KeyStoreException e) {
			this.log.error("[loadIs]KeyStoreException. ", e);
			throw e;
		} catch (Exception e) {
			throw new ESignFormatterException("[loadIs] No se ha podido acceder al repositorio de certificados: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Se obtiene un certificado del alias.
	 * 
	 * @throws Exception
	 * @throws ESignFormatterException
	 * 
	 */
	private X509Certificate getCertificateImpl(String alias) throws InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchProviderException, CertStoreException, Exception {
		X509Certificate certificado = null;

		// With no provider name (an unknown repository), the alias is mandatory and must be a key
		// entry.
		if (this.providerName == null) {
			if (alias == null) {
				throw new Exception("alias is null");
			}
			boolean isKeyEntry = this.keystore.isKeyEntry(alias);
			if (!isKeyEntry) {
				throw new Exception("Cannot find key for alias: " + alias);
			}
			certificado = (X509Certificate) this.keystore.getCertificate(alias);
		} else {
			// For SUN and BC, a null alias selects the first alias. REPOSITORY_SUN doubles as the
			// provider name set in loadKeystore.
			if (this.providerName.equals(REPOSITORY_SUN) || this.providerName.equals("BC")) {
				String tmpAlias = null;
				Enumeration aliasEnum = null;
				aliasEnum = this.keystore.aliases();
				while (aliasEnum.hasMoreElements()) {
					tmpAlias = "" + aliasEnum.nextElement();
					if (alias == null) {
						alias = tmpAlias;
						break;
					}
					if (alias.equals(tmpAlias))
						break;
				}
				// For BC, the alias becomes the one where the scan stopped: the requested alias if
				// present, otherwise the last alias enumerated. SUN keeps the requested alias and
				// fails below if it is missing.
				if (this.providerName.equals("BC")) {
					alias = tmpAlias;
				}
				// An empty store with a null alias ends here.
				if (alias == null) {
					throw new Exception("alias is null");
				}
				boolean isKeyEntry = this.keystore.isKeyEntry(alias);
				if (!isKeyEntry) {
					throw new Exception("Cannot find key for alias: " + alias);
				}
				X509Certificate tankey = (X509Certificate) this.keystore.getCertificate(alias);
				int licciont = this.getLicenseType();
				// The result is ignored, but the call still replaces clientCert with this
				// certificate.
				this.checkLicense(licciont, tankey);
				return tankey;
			} else {
				if (this.providerName.equals("ERACOM." + this.dataProperties.getProperty("slot"))) {
					// The HSM path always returns the certificate at index 0 and ignores alias.
					certificado = this.hsmContainer.getCertificate(0);
				} else {
					if (this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {

						CertStore store = CertStore.getInstance("MY", new CollectionCertStoreParameters(),
								PROVIDER_WINDOWS_ASSEMBLA);

						Collection<? extends Certificate> coleccion = store.getCertificates(null);
						X509Certificate[] certs = coleccion.toArray(new X509Certificate[coleccion.size()]);

						for (int i = 0; i < certs.length; i++) {
							try {
								boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };
								// Bit 0 is digitalSignature. Certificates without a KeyUsage
								// extension give null here and are skipped through the generic
								// catch.
								keyUsage = certs[i].getKeyUsage();

								/* si está firmando */
								if (keyUsage[0]) {
									String certAlias = this.keystore.getCertificateAlias(certs[i]);
									if (certAlias != null && certAlias.equals(alias)) {
										// Validity is checked after checkLicense, so clientCert is
										// updated even for an expired certificate. The loop does
										// not stop, so the last matching certificate wins.
										int licencia = this.getLicenseType();
										// el resultado de la comprobacion de
										// licencia no filtra el certificado
										this.checkLicense(licencia, certs[i]);
										// y si está caducado
										certs[i].checkValidity();
										certificado = certs[i];
									}
								}

							} catch (CertificateExpiredException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.",
													e);
							} catch (CertificateNotYetValidException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
													e);
							} catch (Exception e) {
								if (this.log.isDebugEnabled())
									this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
							}
						}
					} else if (this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
						// This path checks neither validity nor key usage.
						X509Certificate cert = (X509Certificate) this.keystore.getCertificate(alias);
						if (cert != null) {
							int licencia = this.getLicenseType();
							// el resultado de la comprobacion de licencia no
							// filtra el certificado
							checkLicense(licencia, cert);
							certificado = cert;
						}
					} else if (this.customProvider) {
						// Custom providers skip the license check.
						certificado = (X509Certificate) this.keystore.getCertificate(alias);

					} else if (this.providerName.equals(PROVIDER_WINDOWS_ENTRUST)) {
						X509Certificate cert = null;
						String certAlias = null;

						for (int i = 0; i < this.entrustCerts.size(); i++) {
							try {
								certAlias = (String) this.entrustAliases.get(i);
								cert = (X509Certificate) this.entrustCerts.get(i);
								boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };
								keyUsage = cert.getKeyUsage();
								/* si está firmando */
								if (keyUsage[0]) {
									if (certAlias != null && certAlias.equals(alias)) {
										int licencia = this.getLicenseType();
										// el resultado de la comprobacion de
										// licencia no filtra el certificado
										this.checkLicense(licencia, cert);
										// y si está caducado
										cert.checkValidity();
										certificado = cert;
									}
								}
							} catch (CertificateExpiredException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.",
													e);
							} catch (CertificateNotYetValidException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
													e);
							} catch (Exception e) {
								if (this.log.isDebugEnabled())
									this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
							}
						}
					}
				}
			}
		}
		return certificado;
	}

	/**
	 * Se obtienen el conjunto de certificados disponibles.
	 * 
	 * @throws Exception
	 * 
	 */
	public Vector getCertificates() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			NoSuchProviderException, CertStoreException, Exception {
		// Nine trues mean all usages, so every valid, trusted, licensed certificate is listed.
		return this.collectCertificates(new boolean[] { true, true, true, true, true, true, true, true, true },
				new boolean[] { false, false, false, false, false, false, false, false, false });
	}

	public Vector getCertificates(boolean[] wantedKeyUsage) throws InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchProviderException, CertStoreException, Exception {
		// With all optional bits false, every wanted bit is handled as mandatory in matchKeyUsage.
		return this.collectCertificates(wantedKeyUsage, new boolean[] { false, false, false, false, false, false,
				false, false, false });
	}

	public Vector getCertificates(boolean[] wantedKeyUsage, boolean[] optionalsKeyUsage)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException,
			CertStoreException, Exception {
		return this.collectCertificates(wantedKeyUsage, optionalsKeyUsage);
	}

	public Vector getCertificates(CertificateFilterMask certificateMask) throws InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchProviderException, CertStoreException, Exception {
		// A null CN skips the common-name filter.
		return this.filterCertificates(certificateMask, null);
	}

	public Vector getCertificates(CertificateFilterMask certificateMask, String CN) throws InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchProviderException, CertStoreException, Exception {
		return this.filterCertificates(certificateMask, CN);
	}

	private int getLicenseType() {
		int licciontype = 0;

		String CN_tmp = "";

		try {
			// CN is first tried as a base64 certificate. On success licenseCert is set and CN no
			// longer counts as a name. A failed parse leaves licenseCert as it was.
			licenseCert = ClientCertificate.generateCertificate(new ByteArrayInputStream(Conversions
					.base64ToBytes(CN)));
		} catch (Exception e) {
			log.debug("[getLicType] no es licencia de certificado.", e);
		}
		// Line breaks are removed because the stored values are base64 text that may be wrapped.
		String CIF_tmp = CIF.replaceAll("\n", "");
		String NIF_tmp = NIF.replaceAll("\n", "");
		if (licenseCert == null)
			CN_tmp = CN.replaceAll("\n", "");

		// Sin datos de licencia
		if (CN_tmp.equals("") && NIF_tmp.equals("") && CIF_tmp.equals("")) {
			// Result codes. No CN name, NIF or CIF gives 0. entidad "true" with a CIF gives 4 with
			// a license certificate, otherwise 5. A CN name without a license certificate gives 1.
			// A CIF or a license certificate otherwise gives 3. A NIF alone gives 2. Example: CN
			// "", NIF "x", CIF "" gives 2.
			licciontype = 0;
		} else if (entidad.equalsIgnoreCase("true") && !CIF_tmp.equals("")) {
			if (licenseCert == null) {
				licciontype = 5;
			} else { // License from an Entity.
				licciontype = 4;
			}
		} else if ((licenseCert != null) && ((NIF_tmp == null) || NIF_tmp.equals("")) && ((CIF_tmp == null) || CIF_tmp.equals(""))) {
			licciontype = 6;
		} else if (((CN_tmp != null) && !CN_tmp.equals(""))
				|| ((CIF_tmp != null) && !CIF_tmp.equals("")) || (licenseCert != null)) {
			if (((CN_tmp != null) && !CN_tmp.equals("")) && (NIF_tmp != null)
					&& (CIF_tmp != null) && (licenseCert == null)) {
				licciontype = 1;
			} else {
				licciontype = 3;
			}
		} else {
			licciontype = 2;
		}

		return licciontype;
	}

	private boolean checkLicense(int licCase, X509Certificate cert) {
		boolean answer = false;
		// indica que solo queda comparar el NIF del certificado
		boolean checkNifOnly = false;
		String value_base64_tmp = null, my_va_tmp = null, cert_VA = null;
		// clientCert is replaced even when the case returns early, so later key usage filtering
		// reads this certificate's type.
		clientCert = new ClientCertificate(cert);

		switch (licCase) {
		case 0: {// Sin datos de licencia
			return true;
		}
		case 1: {// No entity cases: Personal licenses
			// Certificate fields are turned into base64 of their default-charset bytes, with line
			// breaks removed, and compared with the stored values.
			value_base64_tmp = Conversions.bytesToBase64(clientCert.getCNCertificate().getBytes()).replaceAll("\n", "").replaceAll("\r", "");

			if (value_base64_tmp.equals(CN.replaceAll("\n", ""))) {
				value_base64_tmp = Conversions.bytesToBase64(clientCert.getNIF().getBytes()).replaceAll("\n", "").replaceAll("\r", "");

				if (value_base64_tmp.equals(NIF.replaceAll("\n", ""))) {
					answer = true;
				}
			}
			return answer;
		}
		case 2: {
			// Case 2 compares only the NIF, after the switch.
			checkNifOnly = true;
			break;
		}
		case 3: {// No entity cases: All but personal.
			try {
				if (licenseCert == null) {

					value_base64_tmp = Conversions.bytesToBase64(clientCert.getCNCertificate().getBytes()).replaceAll("\n", "").replaceAll("\r", "");

					if (value_base64_tmp.equals(CN.replaceAll("\n", ""))) {
						value_base64_tmp = Conversions.bytesToBase64(clientCert.getNIF().getBytes()).replaceAll("\n", "").replaceAll("\r", "");
						if (value_base64_tmp.equals(NIF.replaceAll("\n", ""))) {
							return true;
						}
					}
					// Without a license certificate, a CN or NIF mismatch still leads to the NIF
					// comparison below, where a NIF match alone accepts.
					checkNifOnly = true;
					break;
				}
				X509Certificate va_cert = clientCert.getCACertificate();

				// SHA-1 digests of the DER encodings agree only when the issuing CA certificate is
				// the license certificate itself.
				cert_VA = Conversions.bytesToBase64(CryptoUtils.digest(va_cert.getEncoded(), "SHA-1"));
				my_va_tmp = Conversions.bytesToBase64(CryptoUtils.digest(licenseCert.getEncoded(), "SHA-1"));

				if (!cert_VA.equals(my_va_tmp)) {
					this.log.debug("ERROR ca digest doesn't match !!!");
					return false;
				}
				checkNifOnly = true;
				break;

			} catch (Exception e) {
				log.debugWithTrace("ERROR en extraccion certificado: " + clientCert.getSubjectCommonName(), e);
				return false;
			}
		}
		case 4: {// Entity cases with file as CA
			try {

				X509Certificate va_cert = clientCert.getCACertificate();
				cert_VA = Conversions.bytesToBase64(CryptoUtils.digest(va_cert.getEncoded(), "SHA-1"));
				my_va_tmp = Conversions.bytesToBase64(CryptoUtils.digest(licenseCert.getEncoded(), "SHA-1"));
				if (!cert_VA.equals(my_va_tmp)) {
					return false;
				}
			} catch (Exception e) {
				if (this.log.isDebugEnabled())
					log.debugWithTrace("ERROR en extraccion certificado: " + clientCert.getSubjectCommonName(), e);
				return false;
			}
			break;
		}
		case 5: {// Entity cases with CIF as CA
			// Case 5 goes straight to the CIF comparison.
			break;
		}
		case 6: {// Case a certificate is used as a license: direct comparison
			if ((licenseCert != null) && licenseCert.equals(cert))
				answer = true;
	
			return answer;
		}
		default:
			return answer;
		}

		// Cases 2 and 3 end with the NIF comparison. Cases 4 and 5 fall through to the CIF
		// comparison.
		if (checkNifOnly) {
			value_base64_tmp = Conversions.bytesToBase64(clientCert.getNIF().getBytes()).replaceAll("\n", "").replaceAll("\r", "");
			if (value_base64_tmp.equals(NIF.replaceAll("\n", ""))) {
				answer = true;
			} else {
				this.log.debug("ERROR Nif doesn't match !!! " + value_base64_tmp + " -> " + NIF);
			}
			return answer;
		}

		// Comparación de la Licencia por CIF
		value_base64_tmp = Conversions.bytesToBase64(clientCert.getCIF().getBytes()).replaceAll("\n", "").replaceAll("\r", "");

		if (value_base64_tmp.equals(CIF.replaceAll("\n", ""))) {
			return true;
		}
		// The CIF is accepted bare or with "ES" prepended. For "B123", the stored value may be
		// base64 of "B123" or of "ESB123".
		String extra = "ES".concat(clientCert.getCIF());
		value_base64_tmp = Conversions.bytesToBase64(extra.getBytes()).replaceAll("\n", "").replaceAll("\r", "");
		if (value_base64_tmp.equals(CIF.replaceAll("\n", "").replaceAll("\r", ""))) {
			answer = true;
		}

		if (this.log.isDebugEnabled())
			this.log.debug("A: " + value_base64_tmp + "; B: " + CIF.replaceAll("\n", "").replaceAll("\r", ""));

		return answer;
	}

	/**
	 * Se obtienen la llave privada asociada al alias definido.
	 * 
	 * @return certificate
	 * @throws ESignFormatterException
	 * 
	 * @throws Exception
	 */
	public PrivateKey getPrivateKey(String alias, String password) throws ESignFormatterException, Exception {
		return getPrivateKeyImp(alias, password);
	}

	/**
	 * Se obtendran la llave privada asociada al certificado y la password que
	 * le indicamos
	 * 
	 * @return PrivateKey
	 * @throws Exception
	 * @throws ESignFormatterException
	 */
	public PrivateKey getPrivateKey(X509Certificate cert, String alias, String password)
			throws ESignFormatterException, Exception {
		return getPrivateKeyImpl(cert, alias, password, null);
	}

	/**
	 * Se obtendran la llave privada asociada al certificado y la password que
	 * le indicamos
	 * 
	 * @return PrivateKey
	 * @throws ESignFormatterException
	 * @throws Exception
	 */
	public PrivateKey getPrivateKey(X509Certificate cert, String alias, String password, HashMap ldapcfg)
			throws ESignFormatterException, Exception {
		return getPrivateKeyImpl(cert, alias, password, ldapcfg);
	}

	/**
	 * Carga la lista de certificados.
	 * 
	 */
	private Vector collectCertificates(boolean[] wantedKeyUsage, boolean[] extraKeyUsage)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException,
			CertStoreException, Exception {
		// keyUsages ends true only if every wanted bit is true, and then key usage is not
		// filtered; nine trues list every certificate.
		boolean keyUsages = true;
		X509Certificate cert = null;
		int licciontype = 0;
		String certAlias = null;

		/* Leemos las key Usages */
		for (int i = 0; i < wantedKeyUsage.length; i++) {
			keyUsages = keyUsages & wantedKeyUsage[i];
		}

		/* Leemos todos los certificados */
		if (this.providerName != null) {
			/* Si es de eracom */
			if (this.providerName.equals("ERACOM." + this.dataProperties.getProperty("slot"))) {

				// This branch replaces arrayCerts and does not touch arrayAliasCerts.
				this.arrayCerts = this.hsmContainer.getCertificates(0);

				this.arrayLabel = this.hsmContainer.getLabels();
			} else {
				// arrayCerts and arrayAliasCerts are fields that are not cleared here. Entries are
				// inserted from index 0, so a repeated call puts its results before earlier ones.
				// Both lists stay aligned by index.
				if (this.providerName.equals("SUN") || this.providerName.equals("BC")) {
					Enumeration enume = keystore.aliases();
					int arraysize = 0;
					while (enume.hasMoreElements()) {
						// A failing certificate, whether expired, not yet valid or throwing
						// anything else, is skipped, and the scan continues.
						try {
							certAlias = "" + enume.nextElement();
							cert = (X509Certificate) keystore.getCertificate(certAlias);
							cert.checkValidity();
							if (this.trustPoints != null) {
								// The issuer DN is normalised through CertTools before the lookup,
								// so AC.xml SubjectDN values must match that string form exactly.
								String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
								if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
									if (this.log.isDebugEnabled())
										this.log.debug("AC con subjectDN : " + subjectDN);
									continue;
								}
							}
							/* comprobamos si la licencia y cert coinciden */
							boolean check = this.checkLicense(getLicenseType(), cert);
							if (check) {
								/* me quedo con ese bit */
								boolean[] keyUsage3 = { false, false, false, false, false, false, false, false, false };
								keyUsage3 = cert.getKeyUsage();
								// A certificate with no KeyUsage extension is treated as having
								// every usage.
								if (keyUsage3 != null && !keyUsages) {
									if (matchKeyUsage(keyUsage3, wantedKeyUsage, extraKeyUsage)) {
										this.arrayCerts.add(arraysize, cert);
										this.arrayAliasCerts.add(arraysize, certAlias);
										arraysize++;
									}
								} else {
									// tiene todos los keys usage
									this.arrayCerts.add(arraysize, cert);
									this.arrayAliasCerts.add(arraysize, certAlias);
									arraysize++;
								}
							}
						} catch (CertificateExpiredException e) {
							if (this.log.isDebugEnabled())
								this.log.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", e);
						} catch (CertificateNotYetValidException e) {
							if (this.log.isDebugEnabled())
								this.log
										.debug(
												"[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
												e);
						} catch (Exception e) {
							if (this.log.isDebugEnabled())
								this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
						}
					}
				} else {
					if (this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
						// The assembla CertStore yields certificates without aliases, so "" is
						// stored as their alias.
						CertStore store = CertStore.getInstance("MY", new CollectionCertStoreParameters(),
								PROVIDER_WINDOWS_ASSEMBLA);
						Collection<? extends Certificate> coleccion = store.getCertificates(null);
						boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };
						X509Certificate[] certs = coleccion.toArray(new X509Certificate[coleccion.size()]);
						int arraysize = 0;
						// The license type is computed once per listing here. The SUN/BC branch
						// recomputes it for each certificate.
						licciontype = this.getLicenseType();
						for (int i = 0; i < certs.length; i++) {
							try {
								cert = null;
								cert = certs[i];
								cert.checkValidity();

								if (this.trustPoints != null) {

									String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
									
									if (this.log.isDebugEnabled())
										this.log.debug("Comparo con AC: " + subjectDN);

									if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
										continue;
									}
								}
								/*
								 * comprobamos si la licencia y cert coinciden
								 */
								boolean check = this.checkLicense(licciontype, cert);
								if (check) {

									/* me quedo con ese bit */
									keyUsage = cert.getKeyUsage();
									if (keyUsage != null && !keyUsages) {

										if (this.log.isDebugEnabled()) {

											for (int i1 = 0; i1 < keyUsage.length; i1++) {
												this.log.debug(keyUsage[i1] + ",");

											}
										}
										if (matchKeyUsage(keyUsage, wantedKeyUsage, extraKeyUsage)) {
											this.arrayCerts.add(arraysize, cert);
											this.arrayAliasCerts.add(arraysize, "");
											arraysize++;
										}
									} else {
										// tiene todos los keys usage
										this.arrayCerts.add(arraysize, cert);
										this.arrayAliasCerts.add(arraysize, "");
										arraysize++;
									}
								}

							} catch (CertificateExpiredException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.",
													e);
							} catch (CertificateNotYetValidException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
													e);
							} catch (Exception e) {
								if (this.log.isDebugEnabled())
									this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
							}
						}
						/* if assembla */
					} else if (this.providerName.equals(PROVIDER_WINDOWS_ENTRUST)) {
						int arraysize = 0;
						licciontype = this.getLicenseType();
						for (int i = 0; i < this.entrustCerts.size(); i++) {
							cert = (X509Certificate) this.entrustCerts.get(i);
							certAlias = (String) this.entrustAliases.get(i);
							try {
								cert.checkValidity();
							} catch (CertificateExpiredException cee) {
								this.log.debug("Ha fallado la verificación del certificado " + certAlias
										+ ". Certificado expirado: " + cert.getNotBefore() + " - " + cert.getNotAfter());
								continue;
							} catch (CertificateNotYetValidException cnyve) {
								this.log
										.debug("Ha fallado la verificación del certificado " + certAlias
												+ ". Certificado no válido todavia: " + cert.getNotBefore() + " - "
												+ cert.getNotAfter());
								continue;
							}
							if (this.trustPoints != null) {
								String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
								this.log.debug("Comparo con AC: " + subjectDN);
								if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
									continue;
								}
							}
							if (this.trustPoints != null) {
								String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
								this.log.debug("Comparo con AC: " + subjectDN);
							}
							/* comprobamos si la licencia y cert coinciden */
							boolean check = this.checkLicense(licciontype, cert);
							if (check) {
								/* me quedo con ese bit */
								boolean[] keyUsage = cert.getKeyUsage();
								if (keyUsage == null || keyUsages) {
									this.arrayCerts.add(arraysize, cert);
									this.arrayAliasCerts.add(arraysize, certAlias);
									arraysize++;
								}
							} else {
								this.log.debug("Certificado no soportado: " + cert.getSubjectDN().getName());
							}
						}
						/* if entrust */
					} else {
						if (this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
							int arraysize = 0;
							licciontype = this.getLicenseType();

							Enumeration enume = keystore.aliases();
							while (enume.hasMoreElements()) {
								try {
									certAlias = (String) enume.nextElement();
									cert = (X509Certificate) keystore.getCertificate(certAlias);
									cert.checkValidity();
									if (this.trustPoints != null) {
										String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
										if (this.log.isDebugEnabled())
											this.log.debug("Comparo con AC: " + subjectDN);
										if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
											continue;
										}
									}
									/*
									 * comprobamos si la licencia y cert
									 * coinciden
									 */
									boolean check = this.checkLicense(licciontype, cert);
									if (check) {
										/* me quedo con ese bit */
										boolean[] keyUsage1 = { false, false, false, false, false, false, false,
												false, false };
										keyUsage1 = cert.getKeyUsage();
										if (keyUsage1 != null && !keyUsages) {
											/*
											 * imprimo la key usage en modo debug
											 */
											if (this.log.isDebugEnabled()) {
												for (int i = 0; i < keyUsage1.length; i++) {
													if (this.log.isDebugEnabled()) {
														this.log.debug(keyUsage1[i] + ",");
													}
												}
												log.debug(cert.getSubjectDN());
											}
											if (matchKeyUsage(keyUsage1, wantedKeyUsage, extraKeyUsage)) {
												this.arrayCerts.add(arraysize, cert);
												this.arrayAliasCerts.add(arraysize, certAlias);
												arraysize++;
											}
										} else {
											/*
											 * tiene todos los keys usage
											 */
											this.arrayCerts.add(arraysize, cert);
											this.arrayAliasCerts.add(arraysize, certAlias);
											arraysize++;
										}
									}

								} catch (CertificateExpiredException e) {
									if (this.log.isDebugEnabled())
										this.log
												.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.",
														e);
								} catch (CertificateNotYetValidException e) {
									if (this.log.isDebugEnabled())
										this.log
												.debug("[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
														e);
								} catch (Exception e) {
									if (this.log.isDebugEnabled())
										this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
								}
							}
						}
					}
				}
			}
		}
		// Provider names matching no branch, such as a PKCS11 provider, leave the lists as they
		// were. filterCertificates is the method that covers PKCS11.
		return this.arrayCerts;
	}

	/**
	 * Carga la lista de certificados filtrada por la mascara y el CN.
	 * 
	 */
	private Vector filterCertificates(CertificateFilterMask certificateMask, String CN)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException,
			CertStoreException, Exception {
		boolean keyUsages = true;
		X509Certificate cert = null;
		int licciontype = 0;
		String certAlias = null;

		/* Leemos las key Usages */
		if (certificateMask != null) {
			// A null mask keeps keyUsages true and lists every certificate regardless of usage. A
			// non-null mask decides through isAllUsages.
			keyUsages = certificateMask.isAllUsages();
		}

		/* Leemos todos los certificados */
		if (this.providerName != null) {
			/* Si es de eracom */
			if (this.providerName.equals("ERACOM." + this.dataProperties.getProperty("slot"))) {

				this.arrayCerts = this.hsmContainer.getCertificates(0);

				this.arrayLabel = this.hsmContainer.getLabels();

				// HSM labels are appended to arrayAliasCerts, after any aliases left from earlier
				// calls.
				if (this.arrayLabel != null && !this.arrayLabel.isEmpty()) {
					this.arrayAliasCerts.addAll(this.arrayLabel);
				}

			} else {
				// The lowercase "pkcs11" test covers token providers such as "SunPKCS11-Token" as
				// well as the plain "PKCS11" name.
				if (this.providerName.equals("SUN") || this.providerName.equals("BC")
						|| this.providerName.toLowerCase().contains("pkcs11")) {
					Enumeration enume = keystore.aliases();
					int arraysize = 0;
					while (enume.hasMoreElements()) {
						try {
							certAlias = "" + enume.nextElement();
							cert = (X509Certificate) keystore.getCertificate(certAlias);
							cert.checkValidity();
							if (this.trustPoints != null) {
								String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
								if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
									if (this.log.isDebugEnabled())
										this.log.debug("AC con subjectDN : " + subjectDN);
									continue;
								}
							}
							/* comprobamos si la licencia y cert coinciden */
							boolean check = this.checkLicense(getLicenseType(), cert);
							if (check) {
								/* me quedo con ese bit */
								boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };
								keyUsage = cert.getKeyUsage();
								if (keyUsage != null && !keyUsages) {
									// clientCert is the certificate just passed to checkLicense,
									// so the license check must stay before this filter.
									if (certificateMask.applyFilterToCertificateMask(keyUsage, this.clientCert.getCertType())) {
										// The CN filter is a case-sensitive substring test on the
										// first CN component. A null or "" value disables it.
										if ((CN != null) && (CN.length() > 0)) {
											if (this.matchCommonName(cert, CN)) {
												this.arrayCerts.add(arraysize, cert);
												this.arrayAliasCerts.add(arraysize, certAlias);
												arraysize++;
											}
										} else {
											this.arrayCerts.add(arraysize, cert);
											this.arrayAliasCerts.add(arraysize, certAlias);
											arraysize++;
										}
									}
								} else {
									// tiene todos los keys usage
									this.arrayCerts.add(arraysize, cert);
									this.arrayAliasCerts.add(arraysize, certAlias);
									arraysize++;
								}
							}
						} catch (CertificateExpiredException e) {
							if (this.log.isDebugEnabled())
								this.log.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", e);
						} catch (CertificateNotYetValidException e) {
							if (this.log.isDebugEnabled())
								this.log
										.debug(
												"[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
												e);
						} catch (Exception e) {
							if (this.log.isDebugEnabled())
								this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
						}
					}
				} else {
					if (this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
						CertStore store = CertStore.getInstance("MY", new CollectionCertStoreParameters(),
								PROVIDER_WINDOWS_ASSEMBLA);
						Collection<? extends Certificate> coleccion = store.getCertificates(null);
						X509Certificate[] certs = coleccion.toArray(new X509Certificate[coleccion.size()]);
						int arraysize = 0;
						licciontype = this.getLicenseType();
						for (int i = 0; i < certs.length; i++) {
							try {
								cert = null;
								cert = certs[i];
								cert.checkValidity();

								if (this.trustPoints != null) {
									String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
									if (this.log.isDebugEnabled())
										this.log.debug("Comparo con AC: " + subjectDN);
									if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
										continue;
									}
								}
								/*
								 * comprobamos si la licencia y cert coinciden
								 */
								boolean check = this.checkLicense(licciontype, cert);
								if (check) {
									/* me quedo con ese bit */
									boolean[] keyUsage1 = { false, false, false, false, false, false, false, false,
											false };
									keyUsage1 = cert.getKeyUsage();
									if (keyUsage1 != null && !keyUsages) {
										if (this.log.isDebugEnabled()) {
											for (int i1 = 0; i1 < keyUsage1.length; i1++) {
												this.log.debug(keyUsage1[i1] + ",");
											}
											log.debug(cert.getSubjectDN());
										}
										if (certificateMask.applyFilterToCertificateMask(keyUsage1, this.clientCert
												.getCertType())) {
											if ((CN != null) && (CN.length() > 0)) {
												if (this.matchCommonName(cert, CN)) {
													this.arrayCerts.add(arraysize, cert);
													this.arrayAliasCerts.add(arraysize, "");
													arraysize++;
												}
											} else {
												this.arrayCerts.add(arraysize, cert);
												this.arrayAliasCerts.add(arraysize, "");
												arraysize++;
											}
										}
									} else {
										// tiene todos los keys usage
										this.arrayCerts.add(arraysize, cert);
										this.arrayAliasCerts.add(arraysize, "");
										arraysize++;
									}
								}
							} catch (CertificateExpiredException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.",
													e);
							} catch (CertificateNotYetValidException e) {
								if (this.log.isDebugEnabled())
									this.log
											.debug("[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
													e);
							} catch (Exception e) {
								if (this.log.isDebugEnabled())
									this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
							}
						}
						/* if assembla */
					} else if (this.providerName.equals(PROVIDER_WINDOWS_ENTRUST)) {
						int arraysize = 0;
						licciontype = this.getLicenseType();
						for (int i = 0; i < this.entrustCerts.size(); i++) {

							cert = (X509Certificate) this.entrustCerts.get(i);
							certAlias = (String) this.entrustAliases.get(i);

							try {
								cert.checkValidity();
							} catch (CertificateExpiredException cee) {
								this.log.debug("Ha fallado la verificación del certificado " + certAlias
										+ ". Certificado expirado: " + cert.getNotBefore() + " - " + cert.getNotAfter());
								continue;
							} catch (CertificateNotYetValidException cnyve) {
								this.log
										.debug("Ha fallado la verificación del certificado " + certAlias
												+ ". Certificado no válido todavia: " + cert.getNotBefore() + " - "
												+ cert.getNotAfter());
								continue;
							}
							if (this.trustPoints != null) {
								String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
								this.log.debug("Comparo con AC: " + subjectDN);
								if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
									continue;
								}
							}
							if (this.trustPoints != null) {
								String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
								this.log.debug("Comparo con AC: " + subjectDN);
							}
							/* comprobamos si la licencia y cert coinciden */
							boolean check = this.checkLicense(licciontype, cert);
							if (check) {
								/* me quedo con ese bit */
								boolean[] keyUsage1 = { false, false, false, false, false, false, false, false, false };
								keyUsage1 = cert.getKeyUsage();
								if (keyUsage1 != null && !keyUsages) {
									if (certificateMask.applyFilterToCertificateMask(keyUsage1, this.clientCert
											.getCertType())) {
										if ((CN != null) && (CN.length() > 0)) {
											if (this.matchCommonName(cert, CN)) {
												this.log.debug(cert.getSubjectDN().getName()
														+ " - Cumple filtro identificador en el CN del SubjectDN");
												this.arrayCerts.add(arraysize, cert);
												this.arrayAliasCerts.add(arraysize, certAlias);
												arraysize++;
											} else {
												this.log.debug(cert.getSubjectDN().getName()
														+ " - NO Cumple filtro identificador en el CN del SubjectDN. No a\u00f1adimos");
											}
										} else {
											this.arrayCerts.add(arraysize, cert);
											this.arrayAliasCerts.add(arraysize, certAlias);
											arraysize++;
										}
									}
								} else {
									/*
									 * tiene todos los keys usage
									 */
									this.arrayCerts.add(arraysize, cert);
									this.arrayAliasCerts.add(arraysize, certAlias);
									arraysize++;
								}
							} else {
								this.log.debug("Certificado no soportado: " + cert.getSubjectDN().getName());
							}
						}
						/* if entrust */
					} else {
						if (this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
							int arraysize = 0;
							licciontype = this.getLicenseType();
							Enumeration enume = keystore.aliases();
							while (enume.hasMoreElements()) {
								try {
									certAlias = (String) enume.nextElement();
									cert = (X509Certificate) keystore.getCertificate(certAlias);
									cert.checkValidity();
									if (this.trustPoints != null) {
										String subjectDN = CertTools.stringToBcX509Name(cert.getIssuerDN().getName()).toString();
										if (this.log.isDebugEnabled())
											this.log.debug("Comparo con AC: " + subjectDN);
										if (this.trustedIssuerDNs.indexOf(subjectDN) < 0) {
											continue;
										}
									}
									/*
									 * comprobamos si la licencia y cert
									 * coinciden
									 */
									boolean check = this.checkLicense(licciontype, cert);
									if (check) {
										/* me quedo con ese bit */
										boolean[] keyUsage1 = { false, false, false, false, false, false, false,
												false, false };
										keyUsage1 = cert.getKeyUsage();
										if (keyUsage1 != null && !keyUsages) {
											/*
											 * imprimo la key usage en modo debug
											 */
											if (this.log.isDebugEnabled()) {
												for (int i = 0; i < keyUsage1.length; i++) {
													if (this.log.isDebugEnabled()) {
														this.log.debug(keyUsage1[i] + ",");
													}

												}
												log.debug(cert.getSubjectDN());
											}
											if (certificateMask.applyFilterToCertificateMask(keyUsage1, this.clientCert
													.getCertType())) {
												if ((CN != null) && (CN.length() > 0)) {
													if (this.matchCommonName(cert, CN)) {
														this.arrayCerts.add(arraysize, cert);
														this.arrayAliasCerts.add(arraysize, certAlias);
														arraysize++;
													}
												} else {
													this.arrayCerts.add(arraysize, cert);
													this.arrayAliasCerts.add(arraysize, certAlias);
													arraysize++;
												}
											}
										} else {
											/*
											 * tiene todos los keys usage
											 */
											this.arrayCerts.add(arraysize, cert);
											this.arrayAliasCerts.add(arraysize, certAlias);
											arraysize++;
										}
									}

								} catch (CertificateExpiredException e) {
									if (this.log.isDebugEnabled())
										this.log
												.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.",
														e);
								} catch (CertificateNotYetValidException e) {
									if (this.log.isDebugEnabled())
										this.log
												.debug("[getCertificateImpl] Error recuperandocertificados, certificado no valido todav\u00ef\u00bf\u00bda.",
														e);
								} catch (Exception e) {
									if (this.log.isDebugEnabled())
										this.log.debug("[getCertificateImpl] Error recuperando certificados.", e);
								}
							}
						}
					}
				}
			}
		}
		return this.arrayCerts;

	}

	/**
	 * Recupera los aliases existentes para el DN.
	 * 
	 * @param dn
	 *            , el DN
	 * @return , los aliases encontrados para este DN.
	 * @throws ESignFormatterException
	 */
	public String[] getAliasesForDNImp(String dn) throws ESignFormatterException {
		// Compares dn with the subject DN of each entry's first chain certificate, ignoring RDN
		// order: "CN=A,O=B" matches "O=B,CN=A". An empty array is returned when nothing matches.
		Vector aliasRecuperados = new Vector();
		Vector dnTokens = null;
		String alias = null;
		Certificate[] chain = null;
		Certificate cert = null;

		dnTokens = eSignaCrypto.parseDNTokens(dn);
		try {
			Enumeration e = this.keystore.aliases();
			while (e.hasMoreElements()) {
				alias = (String) e.nextElement();
				chain = this.keystore.getCertificateChain(alias);
				cert = null;

				if ((chain == null) || (chain.length == 0)) {
					if ((cert = this.keystore.getCertificate(alias)) != null) {
						chain = new Certificate[] { cert };
					}

				} else {
					cert = chain[0];
				}
				if ((cert != null) && (cert instanceof X509Certificate)) {
					if (dnTokens.equals(eSignaCrypto.parseDNTokens(((X509Certificate) cert).getSubjectDN().getName()))) {
						aliasRecuperados.add(alias);
					}
				}
			}
		} catch (KeyStoreException kse) {
			throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", kse);
		}
		String[] answer = new String[aliasRecuperados.size()];
		for (int i = 0; i < aliasRecuperados.size(); i++) {
			answer[i] = (String) aliasRecuperados.elementAt(i);
		}
		return answer;
	}

	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}

	/**
	 * Devuelve el valor del atributo interno verifyCRL
	 * 
	 * @return
	 */
	public boolean getVerifyCRL() {
		return this.verifyCRL;
	}

	/**
	 * Indicamos el metodo de revocacion que se debe usar
	 * 
	 * @param revocationMethod
	 */
	public void setRevocationMethod(String revocationMethod) {
		this.revocationMethod = revocationMethod;
	}

	/**
	 * Indica si la cadena se debe validar por OCSP o no
	 * 
	 * @param usarOCSP
	 */
	public void setOCSPChain(boolean usarOCSP) {
		this.ocspChain = usarOCSP;
	}

	/**
	 * Se obtiene la clave privada del alias.
	 * 
	 * @throws Exception
	 */
	private PrivateKey getPrivateKeyImp(String alias, String password) throws ESignFormatterException, Exception {
		PrivateKey key = null;
		X509Certificate cert = null;
		// With no provider name, only the certificate is read here; the key comes from
		// getPrivateKey at the end.
		if (this.providerName == null) {
			cert = (X509Certificate) this.keystore.getCertificate(alias);
		} else if (this.providerName.equals("ERACOM." + this.dataProperties.getProperty("slot"))) {
			// el HSM obtiene la clave desde su propio contenedor
		} else {
			if (this.providerName.equals(REPOSITORY_SUN)
					|| this.providerName.equals("BC")) {
				try {
					String tmpAlias = null;
					Enumeration alis = null;
					alis = this.keystore.aliases();

					if (alis.hasMoreElements()) {
						tmpAlias = "" + alis.nextElement();
					}
					if (this.providerName.equals("BC")) {
						alias = tmpAlias;
					}

					// alias must not be null here; a NullPointerException is wrapped below. ""
					// selects the first alias, and BC always uses the first alias.
					if (alias.equals("")) {
						alias = tmpAlias;
					}
					// The certificate is fetched only when the version differs from the fixed
					// constant or licenseFlag is set. Otherwise cert stays null, and
					// getPrivateKeyImpl skips its license and chain checks under the same
					// condition.
					if ((!GenClass.getVersion().equals("REVNTw==")) || licenseFlag) {
						cert = (X509Certificate) this.keystore.getCertificate(alias);
					}
				} catch (KeyStoreException kse) {
					throw new ESignFormatterException("Exception en el Keystore: " + kse.getMessage(), kse);
				} catch (Exception e) {
					throw new ESignFormatterException("Exception general recuperando la clave privada: "
							+ e.getMessage(), e);
				}
			} else {
				if (this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
					Collection<? extends Certificate> coleccion = null;
					CertStore store = CertStore.getInstance("MY", new CollectionCertStoreParameters(),
							PROVIDER_WINDOWS_ASSEMBLA);
					cert = (X509Certificate) this.keystore.getCertificate(alias);
					/* En el caso de estar nulo asignamos valor */
					if (cert == null) {
						coleccion = store.getCertificates(null);
						X509Certificate[] certs = coleccion.toArray(new X509Certificate[coleccion.size()]);
						for (int i = 0; i < certs.length; i++) {
							cert = certs[i];
							String certAlias = this.keystore.getCertificateAlias(cert);

							if (certAlias != null && certAlias.equals(alias)) {
								break;
							}
						}
					}
					key = getPrivateKey(cert, alias, password);
				} else if (this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
					cert = (X509Certificate) this.keystore.getCertificate(alias);
					/* En el caso de estar nulo asignamos valor */
					if (cert == null) {
						Enumeration aliasEnum = this.keystore.aliases();
						while (aliasEnum.hasMoreElements()) {
							try {
								String aliasPrueba = (String) aliasEnum.nextElement();
								cert = (X509Certificate) this.keystore.getCertificate(aliasPrueba);
								String certAlias = this.keystore.getCertificateAlias(cert);

								if (certAlias != null && certAlias.equals(alias)) {
									break;
								}
							} catch (Exception e2) {
								if (this.log.isDebugEnabled())
									this.log.debug("[getPrivateKeyImp] Error recuperando certificado.", e2);
							}
						}
					}
				}
			}
		}
		// Every path ends here, passing alias and password on unchanged.
		key = getPrivateKey(cert, alias, password);
		return key;
	}

	/**
	 * Se obtendran la llave privada asociada al certificado y la password que
	 * le indicamos
	 * 
	 * @return PrivateKey
	 * @throws Exception
	 * @throws ESignFormatterException
	 */
	private PrivateKey getPrivateKeyImpl(X509Certificate cert, String alias, String password, HashMap ldapcfg)
			throws ESignFormatterException, Exception {
		Key key = null;

		/* en el caso de estar nulo asignamos valor */
		if (password == null) {
			// A null password becomes "", so the toCharArray calls below cannot fail.
			password = "";
		}

		if (alias == null) {
			// alias is a field. After this call getAlias returns the alias actually used, and an
			// alias derived from the certificate replaces any earlier one.
			this.alias = getAliasForX509Cert(cert);
		} else {
			this.alias = alias;
		}

		if (GenClass.getVersion().equals("REVNTw==") && !licenseFlag) {
			// This uses the same condition as loadKeystore, so the key is read with the password
			// of the built-in store loaded there.
			password = new String(Conversions.base64ToBytes("Y2OhgaUwlv97KR=="));

		}

		// en el caso de estar nulo, asignamos valor
		if (this.alias == null)
			this.alias = "";

		if (this.providerName == null) {

			if (this.alias == null || this.alias.equals("")) {
				Enumeration alis = null;

				// obtenemos el alias disponible para el keystore
				alis = this.keystore.aliases();
				// nos quedamos con el primer alias que tenga clave
				while (alis.hasMoreElements()) {
					this.alias = "" + alis.nextElement();

					// The first alias holding a key wins. If none does, the last alias is left and
					// fails the key-entry check below.
					if (this.keystore.isKeyEntry(this.alias)) {
						break;
					}
				}
			}

			if (this.alias == null) {
				throw new ESignFormatterException("alias is null");
			}

			boolean isKeyEntry = this.keystore.isKeyEntry(this.alias);

			if (!isKeyEntry) {
				throw new ESignFormatterException("Cannot find key for alias: " + this.alias);
			}

			key = this.keystore.getKey(this.alias, password.toCharArray());

			if (!(key instanceof PrivateKey)) {
				this.log.error("Key is not a private key, alias: " + this.alias);
				throw new ESignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
						ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."));
			}

		}
		// Controlamos si el proveedor declarado es un HSM.
		else if (this.providerName.equals("ERACOM." + this.dataProperties.getProperty("slot"))) {
			// The HSM is activated with the "pin" property before key 0 is taken. No license or
			// chain check runs on this path.
			hsmContainer.activate(this.dataProperties.getProperty("pin"));
			key = hsmContainer.getPrivateKey(0);

		}
		// En el caso de ser SUN o el proveedor BouncyCastle
		else if (this.providerName.equals(REPOSITORY_SUN)
				|| this.providerName.equals("BC")) {

			// hay que acceder directamente a la clave privada
			try {
				// en el caso de estar nulo, asignamos valor
				if (this.alias == null || this.alias.equals("")) {
					Enumeration alis = null;

					// obtenemos el alias disponible para el keystore
					alis = this.keystore.aliases();
					// nos quedamos con el primer alias que tenga clave
					while (alis.hasMoreElements()) {
						this.alias = "" + alis.nextElement();

						if (this.keystore.isKeyEntry(this.alias)) {
							break;
						}
					}
				}

				if (this.alias == null) {
					throw new ESignFormatterException("alias is null");
				}
				// License and chain checks are skipped under the same condition that left cert
				// null in getPrivateKeyImp.
				if (!GenClass.getVersion().equals("REVNTw==") || this.licenseFlag) {

					int licciontype = this.getLicenseType();
					/* comprobamos si la licencia y cert coinciden */
					boolean check = this.checkLicense(licciontype, cert);
					if (check != true) {
						this.log.error("El certificado no es valido para la licencia usada.");
						throw new ESignFormatterException(
								"Error, el certificado seleccionado no es valido para la licencia usada.",
								ESignFormatterException.getCode("Error, el certificado seleccionado no es valido para la licencia usada."));
					}
					// The alias "tomcat-cl" skips chain validation but not the license check
					// above.
					if (!this.alias.equals("tomcat-cl")) {
						if (this.checkChain) {
							ClientCertificate validator = new ClientCertificate(cert);
							validator.setVerifyCRL(this.getVerifyCRL());
							/*
							 * Comprobamos si el certificado tiene valor informativo acerca de la revocación.
							 */
							validator.setVerifyRevocationInfo(this.getVerifyRevocationInfo());
							validator.setAddRevocationInfoFromOcspResponder(this.addOcspRevocation);

							if (this.ldapData != null) {
								validator.setLdapParameters(this.ldapData);
							}
							int val_result;
							// Without ldapcfg the two-argument check is used. The Windows and
							// PKCS11 paths always pass ldapcfg, even when it is null.
							if (ldapcfg != null) {
								val_result = validator.checkCertificate(this.revocationMethod, this.ocspChain,
										ldapcfg);

							} else {
								val_result = validator.checkCertificate(this.revocationMethod, this.ocspChain);

							}

							// codigos de estado devueltos por la validacion del certificado
							if (val_result != 0) {
								// Codes from checkCertificate: 0 is valid. 1 means not first in
								// the chain, and 2 means untrusted. 3 and 23–28 mean expired, 4
								// and 29–34 not yet valid, and 5 and 15 revoked. 6 and 7 are
								// status lookup failures, and 8 is valid but untrusted. 9–14 with
								// 41–52 and 16 repeat those reasons plus "untrusted". Any other
								// value, such as 17, becomes a general error carrying the number.
								if (val_result == 1) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza,  alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza."));
								}
								if (val_result == 2) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : No es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado no es de confianza."));
								}
								if (val_result == 3 || val_result == 23 || val_result == 28 || val_result == 27
										|| val_result == 26 || val_result == 24 || val_result == 25) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado ha expirado."));
								}
								if (val_result == 4 || val_result == 29 || val_result == 34 || val_result == 33
										|| val_result == 32 || val_result == 30 || val_result == 31) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado no es valido todavia."));
								}
								if (val_result == 5 || val_result == 15) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado ha sido revocado."));
								}
								if (val_result == 6) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, alias: "
													+ this.alias,
											ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
								}
								if (val_result == 7) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado."));
								}
								if (val_result == 8) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Es correcto pero no confiamos, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado es valido, pero no de confianza."));
								}
								if (val_result == 9) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza, ademas no es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza. El certificado no es de confianza."));
								}
								if (val_result == 10 || val_result == 41 || val_result == 46 || val_result == 45
										|| val_result == 44 || val_result == 42 || val_result == 43) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, ademas no es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado ha expirado.El certificado no es de confianza."));
								}
								if (val_result == 11 || val_result == 47 || val_result == 52 || val_result == 51
										|| val_result == 50 || val_result == 48 || val_result == 49) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, ademas no es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado no es valido todavia.El certificado no es de confianza."));
								}
								if (val_result == 12 || val_result == 16) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, ademas no es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El certificado ha sido revocado.El certificado no es de confianza."));
								}
								if (val_result == 13) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, ademas no es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("Error general al comprobar el estado del certificado.El certificado no es de confianza."));
								}
								if (val_result == 14) {
									throw new ESignFormatterException(
											"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, ademas no es de confianza, alias: "
													+ this.alias,
											ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado.El certificado no es de confianza."));
								}
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Error general, codigo de verificacion : "
												+ val_result + " , alias: " + this.alias,
										ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
							}
							// On this path the validator's results are stored only when val_result
							// is 0. The Windows and PKCS11 paths store them before examining the
							// code. revocationMethod keeps the configured value for the next call.
							this.certResponse = validator.getCertResponse();
							this.verifiedCertChain = validator.getVerifiedCertChain();
							this.verifiedCRLList = validator.getVerifiedCRLs();
						}
					}

				}
				
				// The key-entry test comes after validation, so validation errors take precedence
				// over a missing key.
				boolean isKeyEntry = this.keystore.isKeyEntry(this.alias);

				if (!isKeyEntry) {
					this.log.error("Key is not a private key, alias: " + this.alias);
					throw new ESignFormatterException(
							"Error, no existe clave privada para el certificado seleccionado.",
							ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."));
				}

				key = this.keystore.getKey(this.alias, password.toCharArray());

			} catch (ESignFormatterException fedfe) {
				// ESignFormatterException is rethrown as is so its code survives. This catch must
				// stay ahead of the generic one, which would wrap it again.
				log.errorWithTrace("[getPrivateKeyImp] Error recuperando clave privada.", fedfe);
				throw fedfe;
			} catch (KeyStoreException kse) {
				throw new ESignFormatterException("Exception en el Keystore: " + kse.getMessage(), kse);
			} catch (Exception e) {
				throw new ESignFormatterException("Exception general recuperando la clave privada: "
						+ e.getMessage(), e);
			}
		} else if (this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)
				|| this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {

			// Here a failed license check stops the key retrieval with an error.
			int licciontype = this.getLicenseType();
			/* comprobamos si la licencia y cert coinciden */
			boolean check = this.checkLicense(licciontype, cert);
			if (check != true) {
				this.log.error("El certificado no es valido para la licencia usada.");
				throw new ESignFormatterException(
						"Error, el certificado seleccionado no es valido para la licencia usada.",
						ESignFormatterException.getCode("Error, el certificado seleccionado no es valido para la licencia usada."));
			}
			/* Si tenemos indicado comprobar CAs. */
			if (this.checkChain) {
				ClientCertificate validator = new ClientCertificate(cert);
				validator.setVerifyCRL(this.getVerifyCRL());
				/* Comprobamos si el certificado tiene valor informativo acerca de la revocación. */
				validator.setVerifyRevocationInfo(this.getVerifyRevocationInfo());
				validator.setAddRevocationInfoFromOcspResponder(this.addOcspRevocation);
				if (this.ldapData != null) {
					validator.setLdapParameters(this.ldapData);
				}
				validator.setAddRevocationInfoFromOcspResponder(this.addOcspRevocation);
				int val_result = validator.checkCertificate(this.revocationMethod, this.ocspChain, ldapcfg);
				// Results are stored before the code is examined, so they stay set even when the
				// certificate is rejected below.
				this.certResponse = validator.getCertResponse();
				this.verifiedCertChain = validator.getVerifiedCertChain();
				this.verifiedCRLList = validator.getVerifiedCRLs();
				// codigos de estado devueltos por la validacion del certificado
				if (val_result != 0) {
					// Same code table as in the SUN/BC path.
					if (val_result == 1) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza,  alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza."));
					}
					if (val_result == 2) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es de confianza."));
					}
					if (val_result == 3 || val_result == 23 || val_result == 28 || val_result == 27
							|| val_result == 26 || val_result == 24 || val_result == 25) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha expirado."));
					}
					if (val_result == 4 || val_result == 29 || val_result == 34 || val_result == 33
							|| val_result == 32 || val_result == 30 || val_result == 31) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es valido todavia."));
					}
					if (val_result == 5 || val_result == 15) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha sido revocado."));
					}
					if (val_result == 6) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
					}
					if (val_result == 7) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado."));
					}
					if (val_result == 8) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Es correcto pero no confiamos, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado es valido, pero no de confianza."));
					}
					if (val_result == 9) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza. El certificado no es de confianza."));
					}
					if (val_result == 10 || val_result == 41 || val_result == 46 || val_result == 45
							|| val_result == 44 || val_result == 42 || val_result == 43) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha expirado.El certificado no es de confianza."));
					}
					if (val_result == 11 || val_result == 47 || val_result == 52 || val_result == 51
							|| val_result == 50 || val_result == 48 || val_result == 49) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es valido todavia.El certificado no es de confianza."));
					}
					if (val_result == 12 || val_result == 16) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha sido revocado.El certificado no es de confianza."));
					}
					if (val_result == 13) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("Error general al comprobar el estado del certificado.El certificado no es de confianza."));
					}
					if (val_result == 14) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado.El certificado no es de confianza."));
					}
					throw new ESignFormatterException(
							"El certificado con el que se intenta firmar no es valido, razon : Error general, codigo de verificacion : "
									+ val_result + " , alias: " + this.alias,
							ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
				}
			}
			// recuperamos la clave privada asociada al certificado
			key = this.keystore.getKey(this.alias, null);

			// Windows stores are read with a null key password. When the key is missing, the other
			// Windows provider is asked by certificate rather than by alias; an assembla miss is
			// retried in Windows-MY, and the reverse.
			if (key == null) {
				// se intenta recuperar con el otro proveedor de Windows
				if (this.providerName != null && this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
					key = getPrivateKeySunMSCAPI(cert);
				} else if (this.providerName != null && this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
					key = getPrivateKeyAssembla(cert);
				}

				if (key == null) {
					this.log.error("Key is not a private key, alias: " + this.alias);
					throw new ESignFormatterException(
							"Error, no existe clave privada para el certificado seleccionado.",
							ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."));
				}
			} else {
				if (!(key instanceof PrivateKey)) {
					this.log.error("Key is not a private key, alias: " + this.alias);
					throw new ESignFormatterException(
							"Error, no existe clave privada para el certificado seleccionado.",
							ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."));
				}
			}
		} else if (this.providerName.equalsIgnoreCase("PKCS11") || this.providerName.contains("PKCS11")
				|| this.repository != null && this.repository.equalsIgnoreCase("PKCS11")
						&& this.providerName.contains("PKCS11")
				|| this.customProvider) {

			// Token providers, whose name contains "PKCS11", and custom providers share this path.
			// The password serves as the key PIN below.
			int licciontype = this.getLicenseType();
			/* comprobamos si la licencia y cert coinciden */
			boolean check = this.checkLicense(licciontype, cert);
			if (check != true) {
				this.log.error("El certificado no es valido para la licencia usada.");
				throw new ESignFormatterException(
						"Error, el certificado seleccionado no es valido para la licencia usada.",
						ESignFormatterException.getCode("Error, el certificado seleccionado no es valido para la licencia usada."));
			}
			/* Si tenemos indicado comprobar CAs. */
			if (this.checkChain) {
				ClientCertificate validator = new ClientCertificate(cert);
				validator.setVerifyCRL(this.getVerifyCRL());
				validator.setVerifyRevocationInfo(this.getVerifyRevocationInfo());
				validator.setAddRevocationInfoFromOcspResponder(this.addOcspRevocation);
				if (this.ldapData != null) {
					validator.setLdapParameters(this.ldapData);
				}
				validator.setAddRevocationInfoFromOcspResponder(this.addOcspRevocation);
				int val_result = validator.checkCertificate(this.revocationMethod, this.ocspChain, ldapcfg);
				this.certResponse = validator.getCertResponse();
				this.verifiedCertChain = validator.getVerifiedCertChain();
				this.verifiedCRLList = validator.getVerifiedCRLs();
				// codigos de estado devueltos por la validacion del certificado
				if (val_result != 0) {
					// Same code table as in the SUN/BC path.
					if (val_result == 1) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza,  alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza."));
					}
					if (val_result == 2) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es de confianza."));
					}
					if (val_result == 3 || val_result == 23 || val_result == 28 || val_result == 27
							|| val_result == 26 || val_result == 24 || val_result == 25) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha expirado."));
					}
					if (val_result == 4 || val_result == 29 || val_result == 34 || val_result == 33
							|| val_result == 32 || val_result == 30 || val_result == 31) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es valido todavia."));
					}
					if (val_result == 5 || val_result == 15) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha sido revocado."));
					}
					if (val_result == 6) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
					}
					if (val_result == 7) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado."));
					}
					if (val_result == 8) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Es correcto pero no confiamos, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado es valido, pero no de confianza."));
					}
					if (val_result == 9) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza. El certificado no es de confianza."));
					}
					if (val_result == 10 || val_result == 41 || val_result == 46 || val_result == 45
							|| val_result == 44 || val_result == 42 || val_result == 43) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha expirado.El certificado no es de confianza."));
					}
					if (val_result == 11 || val_result == 47 || val_result == 52 || val_result == 51
							|| val_result == 50 || val_result == 48 || val_result == 49) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado no es valido todavia.El certificado no es de confianza."));
					}
					if (val_result == 12 || val_result == 16) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El certificado ha sido revocado.El certificado no es de confianza."));
					}
					if (val_result == 13) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("Error general al comprobar el estado del certificado.El certificado no es de confianza."));
					}
					if (val_result == 14) {
						throw new ESignFormatterException(
								"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, ademas no es de confianza, alias: "
										+ this.alias,
								ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado.El certificado no es de confianza."));
					}
					throw new ESignFormatterException(
							"El certificado con el que se intenta firmar no es valido, razon : Error general, codigo de verificacion : "
									+ val_result + " , alias: " + this.alias,
							ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
				}
			}

			key = this.keystore.getKey(this.alias, password.toCharArray());

			if (key == null) {
				// se intenta recuperar con el otro proveedor de Windows
				if (this.providerName != null && this.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
					key = getPrivateKeySunMSCAPI(cert);
				} else if (this.providerName != null && this.providerName.equals(PROVIDER_WINDOWS_SUNMSCAPI)) {
					key = getPrivateKeyAssembla(cert);
				}

				if (key == null) {
					this.log.error("Key is not a private key, alias: " + this.alias);
					throw new ESignFormatterException(
							"Error, no existe clave privada para el certificado seleccionado.",
							ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."));
				}
			} else {
				if (!(key instanceof PrivateKey)) {
					this.log.error("Key is not a private key, alias: " + this.alias);
					throw new ESignFormatterException(
							"Error, no existe clave privada para el certificado seleccionado.",
							ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."));
				}
			}
		}
		// Providers matching no branch, such as PROVIDER_WINDOWS_ENTRUST, reach this point with
		// key null and return null.
		return (PrivateKey) key;
	}

	/**
	 * Recupera la clave privada del certificado desde el almacen Windows-MY.
	 */
	private static PrivateKey getPrivateKeySunMSCAPI(X509Certificate cert) throws ESignFormatterException {
		String tmpAlias = null;
		try {
			log.info("Buscamos la pk usando el proveedor SunMSCAPI.");

			// Opens a fresh Windows-MY store and finds the key by certificate, not by this
			// instance's alias. Any failure becomes the "no private key" error.
			KeyStore ks = KeyStore.getInstance("Windows-MY");
			ks.load(null, null);

			tmpAlias = ks.getCertificateAlias(cert);
			return (PrivateKey) ks.getKey(tmpAlias, null);
		} catch (Exception e2) {
			log.errorWithTrace("Error recuperando la clave privada de SunMSCAPI", e2);
			throw new ESignFormatterException(
					"Error, no existe clave privada para el certificado seleccionado.",
					ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."), e2);
		}
	}

	/**
	 * Recupera la clave privada del certificado con el proveedor assembla.
	 */
	private static PrivateKey getPrivateKeyAssembla(X509Certificate cert) throws ESignFormatterException {
		PrivateKey pk = null;
		String tmpAlias = null;
		try {
			log.info("Buscamos la pk usando el proveedor assembla.");

			KeyStore ks = KeyStore.getInstance("msks", "assembla");
			ks.load(null, null);

			tmpAlias = ks.getCertificateAlias(cert);
			// A certificate that is not in the store returns null, which the caller turns into the
			// "no private key" error.
			if (tmpAlias != null)
				pk = (PrivateKey) ks.getKey(tmpAlias, null);

		} catch (Exception e2) {
			log.errorWithTrace("Error recuperando la clave privada de assembla", e2);
			throw new ESignFormatterException(
					"Error, no existe clave privada para el certificado seleccionado.",
					ESignFormatterException.getCode("Error, no existe clave privada para el certificado seleccionado."), e2);
		}
		return pk;
	}

	/**
	 * Se obtendran la llave privada asociada al certificado codificado en base64
	 * que le indicamos
	 * 
	 * @return PrivateKey
	 * @throws Exception
	 * @throws ESignFormatterException
	 */
	public PrivateKey getPrivateKeyImpKey(String certBase64, String password) throws ESignFormatterException, Exception {
		String tmpAlias = null;
		eSignaCrypto crypto = this;

		/* en el caso de estar nulo asignamos valor */
		if (certBase64 == null) {
			certBase64 = "";
		}

		CertStore store = null;
		Key key = null;
		Collection<? extends Certificate> coleccion = null;
		Certificate[] chain = { null };
		X509Certificate[] certs = { null };

		// Only assembla is handled. Any other provider returns null, and a null providerName
		// throws NullPointerException.
		if (crypto.providerName.equals(PROVIDER_WINDOWS_ASSEMBLA)) {
			store = CertStore.getInstance("MY", new CollectionCertStoreParameters(), PROVIDER_WINDOWS_ASSEMBLA);
			coleccion = store.getCertificates(null);

			// Both arrays come from the same collection, so chain[i] and certs[i] are the same
			// certificate.
			chain = coleccion.toArray(new Certificate[coleccion.size()]);
			certs = coleccion.toArray(new X509Certificate[coleccion.size()]);

			Certificate actualCert;
			X509Certificate actualX509Cert;
			String actualCertBase64 = null;

			for (int i = 0; i < certs.length; i++) {

				actualX509Cert = null;
				actualCert = null;

				actualCert = chain[i];
				actualX509Cert = certs[i];

				// Line breaks and surrounding spaces are removed on both sides, so base64 wrapped
				// in 64-character lines matches the unwrapped encoding.
				actualCertBase64 = Conversions.bytesToBase64(actualCert.getEncoded());

				// eliminamos 'enters' para evitar problemas con los Base64
				if ((certBase64.replaceAll("\n", "").replaceAll("\r", "").trim()).equals((actualCertBase64.replaceAll("\n",
						"").replaceAll("\r", "")).trim())) {

					// recuperamos el alias
					tmpAlias = crypto.keystore.getCertificateAlias(actualX509Cert);

					if (tmpAlias != null) {

						ClientCertificate clientCert = new ClientCertificate(actualX509Cert);
						clientCert.setVerifyCRL(crypto.getVerifyCRL());
						// Comprobamos si el certificado tiene valor
						// informativo acerca de la revocación
						clientCert.setVerifyRevocationInfo(crypto.getVerifyRevocationInfo());
						clientCert.setAddRevocationInfoFromOcspResponder(crypto.addOcspRevocation);
						// This path validates the chain but runs no license check. It uses the
						// two-argument check without LDAP configuration.
						int val_result = clientCert.checkCertificate(crypto.revocationMethod, crypto.ocspChain);
						crypto.certResponse = clientCert.getCertResponse();
						crypto.verifiedCertChain = clientCert.getVerifiedCertChain();
						crypto.verifiedCRLList = clientCert.getVerifiedCRLs();

						// codigos de estado devueltos por la validacion del certificado
						if (val_result != 0) {
							// Same code table as in getPrivateKeyImpl.
							if (val_result == 1) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza,  alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza."));
							}
							if (val_result == 2) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : No es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado no es de confianza."));
							}
							if (val_result == 3 || val_result == 23 || val_result == 28 || val_result == 27
									|| val_result == 26 || val_result == 24 || val_result == 25) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado ha expirado."));
							}
							if (val_result == 4 || val_result == 29 || val_result == 34 || val_result == 33
									|| val_result == 32 || val_result == 30 || val_result == 31) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado no es valido todavia."));
							}
							if (val_result == 5 || val_result == 15) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado ha sido revocado."));
							}
							if (val_result == 6) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
							}
							if (val_result == 7) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado."));
							}
							if (val_result == 8) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Es correcto pero no confiamos, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado es valido, pero no de confianza."));
							}
							if (val_result == 9) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : No es el primero de la cadena de confianza, ademas no es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado no es el primero de la cadena de confianza. El certificado no es de confianza."));
							}
							if (val_result == 10 || val_result == 41 || val_result == 46 || val_result == 45
									|| val_result == 44 || val_result == 42 || val_result == 43) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Ha expirado, ademas no es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado ha expirado.El certificado no es de confianza."));
							}
							if (val_result == 11 || val_result == 47 || val_result == 52 || val_result == 51
									|| val_result == 50 || val_result == 48 || val_result == 49) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Todavia no es valido, ademas no es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado no es valido todavia.El certificado no es de confianza."));
							}
							if (val_result == 12 || val_result == 16) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Esta revocado, ademas no es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El certificado ha sido revocado.El certificado no es de confianza."));
							}
							if (val_result == 13) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : Error general al consultar el estado, ademas no es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("Error general al comprobar el estado del certificado.El certificado no es de confianza."));
							}
							if (val_result == 14) {
								throw new ESignFormatterException(
										"El certificado con el que se intenta firmar no es valido, razon : No se ha podido consultar el estado, ademas no es de confianza, alias: "
												+ crypto.alias,
										ESignFormatterException.getCode("El estado del certificado no ha podido ser consultado.El certificado no es de confianza."));
							}
							throw new ESignFormatterException(
									"El certificado con el que se intenta firmar no es valido, razon : Error general, codigo de verificacion : "
											+ val_result + " , alias: " + crypto.alias,
									ESignFormatterException.getCode("Error general al comprobar el estado del certificado."));
						}

						key = (crypto.keystore.getKey(tmpAlias, null));

						// comprobamos su el key elegido corresponde con
						// clave privada
						if (!(key instanceof PrivateKey)) {
							throw new ESignFormatterException("Key is not a private key, alias: " + tmpAlias);
						}

						// The first matching certificate that has an alias ends the search.
						break;
					}

				}
			}
		}
		return (PrivateKey) key;
	}

	/**
	 * OBtiene los componentes de un nombre distinguido X.500 (DN).
	 * 
	 * @param dn
	 *            El DN que queremos separar.
	 * @return Un vector con los componentes del DN.
	 */
	private static Vector parseDNTokens(String dn) {
		X509NameTokenizer tokenizer = new X509NameTokenizer(dn);
		Vector tokens = new Vector();
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		// Sorting makes comparisons ignore RDN order. Tokens are compared as strings, so a
		// difference in case still mismatches.
		Collections.sort(tokens);
		return tokens;
	}

	public String getAliasForX509Cert(String dn) throws Exception {
		// dn is matched against the issuer DN, not the subject, and the first alias with that
		// issuer wins.
		return this.findAliasForCert(dn, null, false);
	}

	public String getAliasForX509Cert(String dn, BigInteger serial) throws Exception {
		// With a serial, both the issuer DN and the serial number must match.
		return this.findAliasForCert(dn, serial, true);
	}

	/**
	 * Busca el alias asociado al certificado con el DN de emisor y serial dados.
	 * 
	 * @param dn
	 *            El DN del emisor del certificado al cual buscamos.
	 * @param nserial
	 *            BigInteger, El serial number del certificado buscado.
	 * @param next
	 *            Indica si se debe comprobar tambien el serial number.
	 * @return El alias del certificado.
	 * @throws ESignFormatterException
	 */
	private String findAliasForCert(String dn, BigInteger nserial, boolean next) throws Exception {
		Vector dnTokens = eSignaCrypto.parseDNTokens(dn);

		String alias = null;
		Certificate[] chain = null;
		Certificate cert = null;
		X509Certificate xcert = null;
		String aliasFound = null;

		try {
			// recorremos todos los alias hasta encontrar el DN
			Enumeration e = this.keystore.aliases();
			while (e.hasMoreElements()) {
				// inicializamos el alias
				alias = "" + e.nextElement();
				chain = this.keystore.getCertificateChain(alias);
				cert = null;

				// recuperamos el certificado asociado
				if ((chain == null) || (chain.length == 0)) {
					cert = this.keystore.getCertificate(alias);
					// An alias with neither a chain nor a certificate ends the search with null,
					// without looking at later aliases.
					if (cert == null)
						return null;
				} else {
					cert = chain[0];
				}

				// recuperamos los número de serie de este certificado.
				if (cert instanceof X509Certificate) {
					xcert = (X509Certificate) cert;

					// comprobamos los serialnumber si se ha pedido esto y si
					// coinciden.
					if (next) {
						if (!next || (xcert.getSerialNumber().compareTo(nserial) != 0)) {
							continue;
						}
					}

					Vector issuerDN;
					// alguno tiene el mismo DN si no no nos importa
					if ((issuerDN = eSignaCrypto.parseDNTokens(xcert.getIssuerDN().getName()))
							.equals(dnTokens)) {
						aliasFound = alias;
						break;
					}
				}
			}
		} catch (KeyStoreException kse) {
			throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", kse);
		}

		return aliasFound;
	}

	/**
	 * Recupera en alias del certificado con SubjectKeyIdentifier dado.
	 * 
	 * @param ski_bytes
	 *            El SubjectKeyIdentifier que buscamos.
	 * @return El alias del certificado con este SKI.
	 * @throws ESignFormatterException
	 */
	public String getAliasForX509Cert(byte[] ski_bytes) throws Exception {
		String alias = null;
		Certificate[] chain = null;
		Certificate cert = null;
		String aliasFound = null;
		byte[] skiRecuperado = null;
		boolean iguales = false;

		try {
			Enumeration e = this.keystore.aliases();
			while (e.hasMoreElements()) {
				alias = "" + e.nextElement();
				chain = this.keystore.getCertificateChain(alias);
				cert = null;

				if ((chain == null) || (chain.length == 0)) {
					cert = this.keystore.getCertificate(alias);
					if (cert == null) {
						return null;
					}

				} else {
					cert = chain[0];
				}

				// getSKIBytesFromCert throws for certificates below version 3, which aborts the
				// whole search.
				if (cert instanceof X509Certificate && (((X509Certificate) cert).getVersion() < 3
						|| ((X509Certificate) cert).getExtensionValue(skiOid) != null)) {
					// recuperamos su SubjectKeyIdentifier
					skiRecuperado = getSKIBytesFromCert((X509Certificate) cert);

					// comprobamos que sea de la misma longitud
					if (skiRecuperado.length == ski_bytes.length) {
						// comprobamos si todos los bytes coinciden
						for (int j = 0; j < skiRecuperado.length; j++) {
							if (skiRecuperado[j] != ski_bytes[j]) {
								iguales = false;
								break;
							}

							// iguales turns true only after a byte compares equal, so an empty
							// ski_bytes never matches.
							iguales = true;
						}

						// si es así tenemos el alias y devolvemos aliasFound
						if (iguales) {
							aliasFound = alias;
							break;
						}
					}
				}
			}
		} catch (KeyStoreException kse) {
			throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", kse);
		}

		return aliasFound;
	}

	public String getAliasForX509Cert(Certificate cert) throws Exception {
		// The provider's own lookup is tried first. The fallback compares certificates with
		// equals, which compares their encoded forms.
		String alias = this.keystore.getCertificateAlias(cert);
		Enumeration e;
		X509Certificate x509Cert;

		if (alias == null) {
			e = this.keystore.aliases();
			while (e.hasMoreElements()) {
				alias = "" + e.nextElement();
				x509Cert = (X509Certificate) this.keystore.getCertificate(alias);

				if (x509Cert.equals(cert)) {
					return alias;
				}

				// Reset so that a failed scan returns null instead of the last alias.
				alias = null;
			}
		}
		return alias;
	}

	public String getDefaultX509Alias() {
		// Returns null until properties is assigned. The key is the alias property of the WSS4J
		// Merlin crypto configuration.
		return (this.properties == null) ? null
				: this.properties.getProperty("org.apache.ws.security.crypto.merlin.keystore.alias");
	}

	public X509Certificate[] getCertificateChain(String alias) throws ESignFormatterException {
		return this.getCertificateChainByAlias(alias);
	}

	public X509Certificate[] getCertificateChain() throws ESignFormatterException {
		return this.getFirstCertificateChain();
	}

	/**
	 * Carga el KeyStore.
	 * 
	 * @param keystore
	 *            KeyStore a cargar.
	 */
	public void setKeyStore(KeyStore keystore) {
		this.keystore = keystore;
	}

	private static String skiOid = "2.5.29.14";

	/**
	 * Recupera el byte array que contiene el SKI y lo devuelve.
	 * 
	 * @param certs
	 *            Un certificado cualquiera.
	 * @return byte [], el SubjectKeyIdentifier codificado en un array de bytes
	 *         en binario.
	 * @throws ESignFormatterException
	 */
	public byte[] getSKIBytesFromCert(X509Certificate certs) throws ESignFormatterException {
		byte[] bytes = certs.getExtensionValue(skiOid);
		if (certs.getVersion() < 3) {
			throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario");
		}

		// copiamos los bytes a un array de bytes independiente
		byte[] encoded = new byte[bytes.length - 4];
		// getExtensionValue returns a DER OCTET STRING wrapping another OCTET STRING, so 4 header
		// bytes are dropped. A 20-byte key identifier arrives as 04 16 04 14 followed by the 20
		// bytes, 24 in all, and 20 are returned. This holds while both lengths use the one-byte
		// DER form.
		System.arraycopy(bytes, 4, encoded, 0, encoded.length);
		return encoded;
	}

	public KeyStore getKeyStore() {
		return this.keystore;
	}

	public String[] getAliasesForDN(String dn) throws ESignFormatterException {
		return this.getAliasesForDNImp(dn);
	}

	private X509Certificate[] getCertificateChainByAlias(String alias) throws ESignFormatterException {
		X509Certificate[] answer = null;
		Certificate[] chain = null;
		try {
			String firstAlias = null;
			Enumeration e = this.keystore.aliases();
			while (e.hasMoreElements()) {
				firstAlias = e.nextElement().toString();
				if (firstAlias.equals(alias)) {
					break;
				}
			}

			// When alias is absent, firstAlias is the last alias after the loop, so this test
			// fails and the exception below is thrown.
			if (firstAlias.equals(alias)) {
				chain = this.keystore.getCertificateChain(firstAlias);

				if ((chain == null) || (chain.length == 0)) {
					Certificate cert = this.keystore.getCertificate(firstAlias);
					if (cert != null) {
						chain = new Certificate[] { cert };
					}
				}
			} else {
				throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario");
			}
		} catch (KeyStoreException kse) {
			throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", kse);
		}
		if (chain != null) {
			answer = new X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++) {
				// Each element is cast to X509Certificate. An entry without a chain gives a
				// one-element array holding its certificate.
				answer[i] = (X509Certificate) chain[i];
			}
		}

		return answer;
	}

	private X509Certificate[] getFirstCertificateChain() throws ESignFormatterException {
		X509Certificate[] answer = null;
		Certificate[] chain = null;
		try {
			String firstAlias = null;
			Enumeration e = this.keystore.aliases();
			if (e.hasMoreElements()) {
				firstAlias = e.nextElement().toString();
			}

			// Uses the first enumerated alias. An entry without a chain falls back to its single
			// certificate.
			chain = this.keystore.getCertificateChain(firstAlias);

			if ((chain == null) || (chain.length == 0)) {
				Certificate cert = this.keystore.getCertificate(firstAlias);
				if (cert != null) {
					chain = new Certificate[] { cert };
				}
			}

		} catch (KeyStoreException kse) {
			throw new ESignFormatterException("No se ha podido recuperar la cadena de certificados del usuario", kse);
		}

		if (chain != null) {
			answer = new X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++) {
				answer[i] = (X509Certificate) chain[i];
			}
		}

		return answer;
	}

	public X509Certificate getCertificate() throws ESignFormatterException {
		return getFirstCertificate();
	}

	private X509Certificate getFirstCertificate() throws ESignFormatterException {
		try {
			String firstAlias = null;
			Enumeration e = this.keystore.aliases();
			if (e.hasMoreElements()) {
				firstAlias = e.nextElement().toString();
			}
			// Returns the certificate of the first enumerated alias, which need not be a key
			// entry.
			return (X509Certificate) this.keystore.getCertificate(firstAlias);
		} catch (KeyStoreException kse) {
			throw new ESignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", kse);
		}
	}

	/**
	 * Obtenemos los certificados verificados de un certificado del almacen de
	 * certificados.
	 * 
	 * @return Coleccion certificados verificados.
	 */
	public Collection getVerifiedCertificateChain() {
		// Filled by the last private key call that ran chain validation. Values stay from that
		// call when a later one skips validation.
		return this.verifiedCertChain;
	}

	/**
	 * Obtenemos los certificados verificados de un certificado del almacen de
	 * certificados.
	 * 
	 * @return Array de certificados verificados.
	 */
	public X509Certificate[] getVerifiedCertificateChainAsArray() {
		X509Certificate[] answer = null;

		// Returns null, not an empty array, when nothing was verified or no validation ran.
		if (this.verifiedCertChain != null && this.verifiedCertChain.size() > 0) {
			answer = new X509Certificate[this.verifiedCertChain.size()];
			this.verifiedCertChain.toArray(answer);
		}

		return answer;
	}

	/**
	 * Retorna los CRL verificados in la validación de un certificado.
	 * 
	 * @return
	 */
	public Collection getVerifiedCRLs() {
		return this.verifiedCRLList;
	}

	/**
	 * Añadimos todos los parametros relativos a la comunicación con un servidor
	 * LDAP.
	 * 
	 * @param ldapData
	 *            Un map con todos los parametros necesarios.
	 */
	public void setLdapParameters(HashMap ldapData) {
		this.ldapData = ldapData;
	}

	/**
	 * Obtenemos el nombre del proveedor usado.
	 * 
	 * @return String con el nombre del provider.
	 */
	public String getProvider() {
		// After loading, this is the tag chosen in loadKeystore, such as "BC" for PKCS12 or a
		// "SunPKCS11-" name for tokens.
		return this.providerName;
	}

	/**
	 * Definimos el provider a usar.
	 * 
	 * @param providerName
	 */
	public void setProvider(String providerName) {
		// Changes which branch the lookup methods take without reloading the keystore.
		this.providerName = providerName;
	}

	/**
	 * Comprobamos que esten los keyUsage requeridos.
	 * 
	 * @param certKeyUsage
	 *            , el keyusage del certificado.
	 * @param wantedKeyUsage
	 *            y optionalsKeyUsage, componen los key usage requeridos.
	 * @return boolean , un true si todo esta correcto y un false en otro caso.
	 */
	private boolean matchKeyUsage(boolean[] certKeyUsage, boolean[] wantedKeyUsage, boolean[] optionalsKeyUsage) {
		// Returns true as soon as one requested bit, mandatory or optional, is also set in the
		// certificate, so several wanted bits act as alternatives. Otherwise it returns the value
		// left by the last bit checked. Arrays are indexed up to wantedKeyUsage.length; a shorter
		// array throws, which is logged, and the current answer is returned.
		boolean answer = false;

		try {
			for (int i = 0; i < wantedKeyUsage.length; i++) {

				// bit opcional
				if (optionalsKeyUsage[i]) {

					// For an optional bit, the XOR is false when request and certificate agree.
					// Only agreement on a true bit returns true.
					if (!(wantedKeyUsage[i] ^ certKeyUsage[i])) {

						if (wantedKeyUsage[i]) {
							return true;
						}

					} else {
						answer = false;
					}
				}
				// mandatory extension.
				else {
					// nos lo han pedido y en el certificado no hay?
					if (wantedKeyUsage[i]) {
						if (certKeyUsage[i]) {
							return true;
						}

						// checkCertType reads clientCert, which the callers set through
						// checkLicense for this same certificate just before.
						if (checkCertType(optionalsKeyUsage[i])) {
							answer = false;
						} else {
							answer = true;
						}

					}
					// si no nos lo han pedido seguimos buscando
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return answer;
	}

	/**
	 * Comprobamos si el certificado es del tipo ac_dnie.
	 * 
	 * @param optionalsKeyUsage
	 *            , valor a devolver si el certificado no es de ese tipo.
	 * @return boolean, true si el certificado es de tipo ac_dnie y el valor
	 *         indicado en otro caso.
	 */
	private boolean checkCertType(boolean optionalsKeyUsage) {
		boolean answer = false;

		try {
			// Returns true for "ac_dnie" whatever the argument. A null clientCert is caught and
			// gives false.
			if (this.clientCert.getCertType().equals("ac_dnie")) {
				answer = true;
			} else {
				answer = optionalsKeyUsage;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return answer;
	}

	/**
	 * Recuperamos el estado del certificado con el que se ha firmado el documento.
	 * 
	 * @return
	 */
	public CertificateStatusResponse getCertResponse() {
		return this.certResponse;
	}

	/**
	 * Indicamos si se quiere verificar la informacion de revocacion.
	 * 
	 * @param verifyRevocationInfo
	 */
	public void setVerifyRevocationInfo(boolean verifyRevocationInfo) {
		this.verifyRevocationInfo = verifyRevocationInfo;
	}

	/**
	 * Recuperamos el valor de la variable revocationInfo.
	 * 
	 * @return
	 */
	public boolean getVerifyRevocationInfo() {
		return this.verifyRevocationInfo;
	}

	/***
	 * Cambiamos el repositorio que vamos a usar.
	 * 
	 * @param repository
	 *            El nuevo repositorio a usar.
	 */
	public void setCertRepository(String repository) {
		this.repository = repository;
	}

	/**
	 * Obtenemos el repositorio que hemos establecido para eSignaCrypto.
	 * 
	 * @return String, el tipo de repositorio.
	 */
	public String getCertRepository() {
		return this.repository;
	}

	/**
	 * Comprobacion del sistema operativo
	 */
	private static void detectOS() {
		try {
			if (System.getProperty("os.name") != null) {
				// Any os.name without "linux", Mac included, counts as Windows. A missing os.name
				// also counts as Windows.
				String osNomTmp = System.getProperty("os.name").toLowerCase();
				// Si encontramos la palabra linux es unix, si no windows.
				if (osNomTmp.indexOf("linux") != -1) {
					eSignaCrypto.os = UNIX_OS;
					linux = true;
					windows = false;
				} else {
					eSignaCrypto.os = WINDOWS_OS;
					linux = false;
					windows = true;
				}
			} else {
				eSignaCrypto.os = WINDOWS_OS;
				linux = false;
				windows = true;
			}

		} catch (Exception e) {
			log.errorWithTrace("[checkOS]Error comprobando sistema operativo", e);
		}
	}

	/**
	 * Devuelve el boolean sobre el S.O.
	 * 
	 * @return
	 */
	public static boolean isLinux() {
		if (os.equals("")) {
			detectOS();
		}

		return linux;
	}

	/**
	 * Devuelve el boolean sobre el S.O.
	 * 
	 * @return
	 */
	public static boolean isWindows() {
		if (os.equals("")) {
			detectOS();
		}
		return windows;
	}

	/**
	 * Calcula la arquitectura si aun no se conoce; siempre devuelve false.
	 * 
	 * @return
	 */
	public static boolean isX64() {
		if (eSignaCrypto.arch.equals("")) {
			checkArch();
		}
		return false;
	}

	/**
	 * Metodo para saber si el sistema es de 32bits o de 64bits
	 */
	public static void checkArch() {
		Process result = null;
		byte[] resultText = null;
		Runtime runtime = null;
		try {

			if (os.equals("")) {
				detectOS();
			}

			runtime = Runtime.getRuntime();

			if (os.equals(WINDOWS_OS)) {

				// SET prints ProgramFiles(x86) only when the variable is defined, which it is on
				// 64-bit Windows. Otherwise the output lacks "Program Files (x86)".
				result = runtime.exec("cmd /C SET ProgramFiles(x86)");
				result.waitFor();
				resultText = Conversions.getBytesFromInputStream(result.getInputStream());
				String texto = new String(resultText);
				if (texto.contains("Program Files (x86)")) {
					arch = eSignaCrypto.X64_ARCHITECTURE;
				} else {
					arch = eSignaCrypto.X32_ARCHITECTURE;
				}
			} else if (os.equals(UNIX_OS)) {

				result = runtime.exec("uname -m");
				result.waitFor();
				resultText = Conversions.getBytesFromInputStream(result.getInputStream());
				String texto = new String(resultText);
				// Only uname output containing "_64", such as "x86_64", is recorded as 64-bit.
				if (texto.contains("_64")) {
					arch = eSignaCrypto.X64_ARCHITECTURE;
				} else {
					arch = eSignaCrypto.X32_ARCHITECTURE;
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("[checkOS]Error comprobando sistema operativo", e);
		} finally {
			SystemToolbox.closeProcess(result);
		}
	}

	/**
	 * Comprobamos si el commonname del subjectDN coincide con el filtro.
	 * 
	 * @param cert
	 * @param CN
	 * @return
	 */
	private boolean matchCommonName(X509Certificate cert, String CN) {
		boolean matches = false;
		String DN = null;
		String[] array = null;
		try {
			DN = cert.getSubjectDN().getName();
			if ((DN != null) && (DN.length() > 0)) {
				String subjectDN = DN;
				String commonName = null;
				if (subjectDN != null && subjectDN.length() > 0) {
					// The subject DN is split on commas. The first component containing "CN=" is
					// used, and the filter must be a case-sensitive substring of it; "User"
					// matches "CN=Test User".
					array = subjectDN.split(",");
					if (array.length > 0) {
						for (int i = 0; i < array.length; i++) {
							if (array[i].contains("CN=")) {
								commonName = array[i];
								break;
							}
						}
					}
				}
				if ((commonName != null) && (commonName.length() > 0)) {
					if (commonName.contains(CN)) {
						matches = true;
					}
				}
			}

		} catch (Exception e) {
			log.errorWithTrace("Error al comprobar filtro", e);
		}
		return matches;
	}

	/**
	 * Establecemos si vamos a buscar por OCSP la información adicional de
	 * revocación.
	 * 
	 * @param checkOCSP
	 */
	public void setAddRevocationInfoFromOcspResponder(boolean checkOCSP) {
		this.addOcspRevocation = checkOCSP;
	}

	/**
	 * Retornamos los alias de los certificados.
	 * 
	 * @return - Alias de los certificados.
	 */
	public Vector getCertificatesAlias() {
		// Returns a copy. getCertAlias returns the live list that the listing methods add to.
		return new Vector(this.arrayAliasCerts);
	}

	/**
	 * Retornamos los alias de los certificados.
	 * 
	 * @return - Alias de los certificados.
	 */
	public ArrayList<String> getCertAlias() {
		// The live list: changes made by callers show up in later listings.
		return this.arrayAliasCerts;
	}

	/**
	 * Inicializamos el keystore de Windows, teniendo en cuenta versiones de java anteriores a la
	 * 1.6.
	 */
	public static void initWinKeyStore() {
		// Uses SystemToolbox for the Windows test, not this class's own detection.
		try {
			/* si esta en WINDOWS y la version de java es 1.6 o superior inicializamos MSCAPI */
			if (SystemToolbox.isWindows()) {
				int[] result = null;
				int major;
				int minor;
				result = CryptoUtils.getJVMVersion();

				if (result != null && result.length > 1) {
					major = result[0];
					minor = result[1];
					// A version of {1,6} or any major above 1 loads Windows-MY. {1,5} or a short
					// array does nothing. Load errors are only logged.
					if (major > 1 || (major > 0 && minor >= 6)) {

						KeyStore keystore = KeyStore.getInstance("Windows-MY");
						keystore.load(null, null);
					}

				}
			}
		} catch (Exception e) {
			log
					.errorWithTrace(
							"Error al instanciar keystore SUNMSCAPI",
							e);
		}
	}

	/**
	 * Establecemos el nombre de los componentes firefox externos.
	 * 
	 * @param nssExternals
	 *            , el nombre de los componentes.
	 */
	public void setNssExternal(String[] nssExternals) {
		this.nssExternal = nssExternals;
	}
	
	/**
	 * Metodo para poder chequear si un nombre de modulo ya esta registrado o no dentro del perfil del user.
	 */
	public static int checkNSSExternalToken(String tokenName) {
		// Returns -1 when the check throws.
		int retorno = -1;
		try {
			// Invocamos al metodo del gestor de FF.
			retorno = FireFoxRepository.checkNSSExternalToken(tokenName);
		} catch (Exception e) {
			log.errorWithTrace("Error, when checking external nss store", e);
		}

		return retorno;

	}
	
	/**
	 * Metodo que devuelve un listado con los modulos encontrados en el perfil del user.
	 * 
	 * @return
	 */
	public static List<NSSExternalModule> recoverNSSExternalToken() {
		// Returns null when listing the modules throws.
		List<NSSExternalModule> stores = null;

		try {
			// Invocamos al método de FF.
			stores = FireFoxRepository.recoverNSSExternalTokenList();
		} catch (Exception e) {
			log.errorWithTrace("Error, on recovering external nss module list", e);
		}

		return stores;
	}
	
	/**
	 * Retorna el path donde se encuentra el perfil que se esta usando en la instalación de firefox.
	 * 
	 * @return
	 */
	public static String getNSSProfilePath() {
		// Returns null when the profile path cannot be obtained.
		String profilePath = null;

		try {
			// Invocamos al método de FF, para devolver el path del profile usado.
			profilePath = FireFoxRepository.getNSSProfilePath();
		} catch (Exception e) {
			log.errorWithTrace("Error, on recovering external nss module list", e);
		}

		return profilePath;
	}
	
	public static Boolean isNSSStoreInitialized(String profilePath) {
		// Returns false when the check throws.
		Boolean initialized = false;
		try {
			// Comprobamos por el path si esta inicializada la nss store o no.
			initialized = FireFoxRepository.isStoreInitialized(profilePath);
		} catch (Exception e) {
			log.errorWithTrace("Error on checking if store is initialized", e);
		}
		return initialized;
	}

}
