package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.KeystoreResourceException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.gui.BrowserLauncher;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateAttributes;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.certificate.CheckCertificate;
import com.valnomex.esigna.crypto.certificate.KeystoreManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Certificado de cliente.
 */
public class ClientCertificate extends CertificateAttributes implements ClientCertificateInterface{

	private static final LogToolbox logger = LogToolbox.createLogInstance(ClientCertificate.class.getName());

	/**
	 * Constante que indica que el certificado es correcto y valido
	 */
	public final static int CORRECTO = 0;
	
	/**
	 * Constante que indica que el certificado no es correcto por que no cumple la 
	 * cadena de certificaci&oacute;n 
	 */
	public final static int NOCOINCIDECONCADENA =1;
	
	/**
	 * Constante que indica que el certificado no es fiable 
	 */
	public final static int NOCONFIAMOS =2;
	
	/**
	 * Constante que indica que el certificado ha caducado 
	 */
	public final static int EXPIRADO =3;
	
	/**
	 * Constante que indica que el certificado no ha entrado en vigor aun 
	 */
	public final static int NOVALIDOYET =4;
	
	/**
	 * Constante que indica que el certificado ha sido revocado en fecha de verificacion 
	 */
	public final static int REVOCADOACTUAL=5;

	/**
	 * Constante que indica que se ha producido error en la verificacion
	 */
	public final static int ERROR=6;

	/**
	 * Constante que indica que no se ha podido consultar el estado del certificado 
	 */
	public final static int NOCONSULTADO=7;

	/**
	 * Constante que indica que el certificado es correcto, pero no confiamos en el. 
	 */
	public final static int CORRECTOPERONOCONFIAMOS=8;

	/**
	 * Constante que indica que el certificado no es correcto por que no cumple la cadena
	 * de certificaci&oacute;n siendo la entidad emisora no confiable. 
	 */
	public final static int NOCOINCIDECONCADENANOCONFIAMOS=9;

	/**
	 * Constante que indica que el certificado ha expirado siendo la entidad emisora no confiable.
	 */
	public final static int EXPIRADONOCONFIAMOS=10;

	/**
	 * Constante que indica que el certificado no es valido todavia siendo la entidad emisora no confiable.
	 */
	public final static int NOVALIDOYETNOCONFIAMOS=11;
	
	/**
	 * Constante que indica que el certificado ha sido revocado en fecha de verificacion siendo la entidad emisora no confiable.
	 */
	public final static int REVOCADOACTUALNOCONFIAMOS=12;

	/**
	 * Constante que indica que se ha producido error en la verificacion siendo la entidad emisora no confiable.
	 */
	public final static int ERRORNOCONFIAMOS=13;

	/**
	 * No se pudo consultar el estado del certificado siendo la entidad emisora no confiable.
	 */
	public final static int NOCONSULTADONOCONFIAMOS=14;

	public final static int REVOCADOENFECHAFIRMA = 15;

	public final static int REVOCADOENFECHANOCONFIAMOS = 16;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_CORRECTO = 17;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO = 18;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA = 19;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL  = 20;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA = 21;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_ERROR = 22;
	
	public final static int EXPIRADO_CORRECTO = 23;
	
	public final static int EXPIRADO_NO_CONSULTADO = 24;
	
	public final static int EXPIRADO_NOCOINCIDECONCADENA = 25;
	
	public final static int EXPIRADO_REVOCADOACTUAL  = 26;
	
	public final static int EXPIRADO_REVOCADOENFECHAFIRMA = 27;
	
	public final static int EXPIRADO_ERROR = 28;
	
	public final static int NOVALIDOYET_CORRECTO = 29;
	
	public final static int NOVALIDOYET_NO_CONSULTADO = 30;
	
	public final static int NOVALIDOYET_NOCOINCIDECONCADENA = 31;
	
	public final static int NOVALIDOYET_REVOCADOACTUAL  = 32;
	
	public final static int NOVALIDOYET_REVOCADOENFECHAFIRMA = 33;
	
	public final static int NOVALIDOYET_ERROR = 34;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS = 35;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO_NO_CONFIAMOS = 36;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS = 37;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL_NO_CONFIAMOS  = 38;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA_NO_CONFIAMOS = 39;
	
	public final static int EXPIRADO_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS = 40;
	
	public final static int EXPIRADO_CORRECTO_NO_CONFIAMOS = 41;
	
	public final static int EXPIRADO_NO_CONSULTADO_NO_CONFIAMOS = 42;
	
	public final static int EXPIRADO_NOCOINCIDECONCADENA_NO_CONFIAMOS = 43;
	
	public final static int EXPIRADO_REVOCADOACTUAL_NO_CONFIAMOS  = 44;
	
	public final static int EXPIRADO_REVOCADOENFECHAFIRMA_NO_CONFIAMOS = 45;
	
	public final static int EXPIRADO_ERROR_NO_CONFIAMOS = 46;
	
	public final static int NOVALIDOYET_CORRECTO_NO_CONFIAMOS = 47;
	
	public final static int NOVALIDOYET_NO_CONSULTADO_NO_CONFIAMOS = 48;
	
	public final static int NOVALIDOYET_NOCOINCIDECONCADENA_NO_CONFIAMOS = 49;
	
	public final static int NOVALIDOYET_REVOCADOACTUAL_NO_CONFIAMOS  = 50;
	
	public final static int NOVALIDOYET_REVOCADOENFECHAFIRMA_NO_CONFIAMOS = 51;
	
	public final static int NOVALIDOYET_ERROR_NO_CONFIAMOS = 52;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO = 53;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO = 54;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA = 55;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL  = 56;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA = 57;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_ERROR = 58;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS = 59;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO_NO_CONFIAMOS = 60;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS = 61;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL_NO_CONFIAMOS = 62;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS = 63;
	
	public final static int NOVALIDOYET_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS = 64;

	

	/**
	 * Estado de confianza de la entidad emisora: 0 no confiable, 1 confiable.
	 */
	private int trustState = 0;
	
	/**
	 * Filled from the "checktrustness" property in the static block. When false, every checked
	 * certificate is treated as trusted.
	 */
	private static boolean trustCheckEnabled = true;

	/**
	 * Objeto <code>String</code> que almacena el certificado activo en formato base64
	 */
	private String encodedCertificate;

	/**
	 * Resultado de verificaci&oacute;n de revocaci&oacute;n.
	 */
	private int resRevocation = NOCONFIAMOS;

	/**
	 * Verificar CRLs o no.
	 */
	protected boolean verifyCRL = false;

	/**
	 * Digitos hexadecimales.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
		'E', 'F' };

	/**
	 * Cadena de certificaci&oacute; verificada.
	 */
	private Collection verifiedCertChain = null;

	/**
	 * Objeto CheckCertificate para comprobacion de certificados.
	 */
	private CheckCertificate certChecker = null;

	/**
	 * Clave privada del certificado.
	 */
	private static PrivateKey privateKey = null;

	/**
	 * Nombre del m&eacute;todo de verificaci&oacute;n del certificado.
	 */
	private String revocationMethodName;

	/**
	 * Objeto <code>CertificateStatusResponse</code> que almacena la &uacute;ltima respuesta de comprobaci&oacute;n del certificado.
	 */
	private CertificateStatusResponse certStatus;

	/**
	 * Especifica si se debe realizar una verificaci&oacutendel certificado 
	 * mediante informaci&oacuten de revocaci&oacuten.
	 */
	protected boolean verifyRevocationInfo = false;
	
	/**
	 * Especifica si se debe realizar una verificaci&oacutendel certificado 
	 * mediante informaci&oacuten de revocaci&oacuten. La informaci&oacutendel certificado
	 * se encuentra en la cadena de certificados de ac.
	 */
	protected boolean verifyCertificateChainForRevInfo = false;
	
	/**
	 * Especifica si validamos o no la cadena de certificados.
	 * Se debe realizar validaci&oacuten de certificados si se usa 
	 * informaci&oacuten de revocaci&oacuten de la cadena de certificados 
	 * (<code>verifyCertificateChainForRevInfo<code>).
	 */
	protected boolean verifyCertificateChain = true;

	/**
	 * Propiedad de la configuraci&oacute;n de la verificaci&oacute;n del certificado.
	 */
	protected static boolean verifyRevocationInfoProp = false;
	
	/**
	 * Especifica si se debe realizar una verificaci&oacutendel certificado 
	 * mediante informaci&oacuten de revocaci&oacuten de la cadena de certificacion.
	 */
	protected static boolean verifyCertificateChainForRevInfoProp = false;
	
	
	private static String trustConfigFile = "trust-config.properties";
			
	private static String trustStorePathKey = "jkstslpath";
	
	private static String tslKeystoreFile = "tsl-certs.jks";
	
	private boolean addOcspRevocationInfo = false;
	
	private GenericClientCertificate implementation;
	
	protected static boolean  showCustodianAsSigner;

	
	private static KeystoreManager keystoreManager;

	
	
	static{
		// Defaults to true when the property is missing.
		showCustodianAsSigner = true;
		showCustodianAsSigner = PropertiesManager.getPropertyOrDefault( "crypto",
				"showcustodianassigner", Boolean.valueOf(showCustodianAsSigner ));
		// Created once per class load. Each status check clears it, and later calls create it
		// again when needed.
		keystoreManager = new KeystoreManager();
		verifyRevocationInfoProp = checkVerifyRevocationInfoProperty();
		verifyCertificateChainForRevInfoProp = checkverifyCertificateChainForRevInfoProperty();
		// Read once when the class loads, so changes to the property later have no effect until
		// restart.
		trustCheckEnabled = checkTrustnessProperty();
	}
	
	/**
	 * Constructor de la clase.
	 */
	public ClientCertificate() {

	}

	/**
	 * Constructor de la clase.
	 * 
	 * @param cert
	 *                certificado.
	 */
	public ClientCertificate(X509Certificate cert) {
		super(cert);
		try{
			// If no implementation can be found, the field stays null. The delegating getters at
			// the end of the class then throw NullPointerException, as they do after the
			// no-argument constructor.
			this.implementation = ClientCertificateProxy.getCertificateImplementation(cert);
		} catch (Exception e){
			logger.errorWithTrace("Error al instanciar ClientCertificate", e);
		}
	}

	/**
	 * Obtiene el certificado a partir de su stream de fichero.
	 * 
	 * @param certStream
	 *                stream del certificado (formato DER o base64).
	 * 
	 * @return ClientCertificate con el certificado.
	 */
	public static ClientCertificate getInstance(InputStream certStream) {
		// A stream that cannot be parsed still gives an object, built around a null certificate.
		return new ClientCertificate(generateCertificate(certStream));
	}

	/**
	 * Inicializar el objeto.
	 * 
	 * @param certStream
	 *                stream del certificado (formato DER o base64).
	 * 
	 * @return certificado del stream.
	 */
	public static X509Certificate generateCertificate(InputStream certStream) {

		X509Certificate pcert = null;
		String certS = "";

		try {
			/* Se comprueba si es base64 o no */
			byte[] cert=Conversions.getBytesFromInputStream(certStream);
			certS = new String(cert);
			// Input with both PEM markers is passed as-is, since CertificateFactory accepts PEM
			// text. Anything else is first tried as bare base64.
			if (certS.indexOf("-----BEGIN CERTIFICATE-----") == -1 || certS.indexOf("-----END CERTIFICATE-----") == -1) {
				byte[] decoded = Conversions.base64ToBytes(certS);
				if (decoded != null) {
					// If base64 decoding gives null, the original bytes are kept and parsed as
					// DER.
					cert = decoded;
				}
			}
			CertificateFactory cF = CertificateFactory.getInstance("X509");
			pcert = (X509Certificate) cF.generateCertificate(new ByteArrayInputStream((cert)));

		} catch (Exception e) {
			// Any read or parse error returns null. The raw input text is only written to the log
			// at debug level.
			if (logger.isDebugEnabled()) {
				logger.debug("Error al crear objeto X509Certificate");
				logger.debug("\n[" + certS + "]\n", e);
			}

		}

		return pcert;
	}
	
	/**
	 * Inicializar el objeto.
	 * 
	 * @param encodedp12
	 *                stream del certificado (formato encoded de fichero p12)
	 * @param password 
	 * 				la contrase&#241;a para acceder al contenido cifrado del p12
	 * 
	 * @return certificado del stream.
	 */
	public static X509Certificate generateCertificate(InputStream encodedp12, String password) {

		X509Certificate pcert = null;

		KeyStore p12 = null;
		try {
			CryptoUtils.installBCProvider();
			p12 = KeyStore.getInstance("PKCS12", "BC");
			// A null password is passed to load as null, while an empty one becomes an empty char
			// array. These can behave differently for the keystore.
			if (password == null) {
				p12.load(encodedp12, null);
			} else {
				p12.load(encodedp12, password != null && password.length() != 0 ? password.toCharArray() : new char[0]);
			}
			
			// Only the first key entry is used. Entries that hold only a trusted certificate are
			// skipped.
			for (Enumeration<?> aliases = p12.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement().toString();
				if (alias == null) {
					continue;
				}
				
				boolean isKeyEntry = p12.isKeyEntry(alias);
				if (isKeyEntry) {
					pcert = (X509Certificate) p12.getCertificate(alias);
					break;
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al crear objeto X509Certificate desde p12", e);
		}

		return pcert;
	}
	
	/**
	 * Inicializar el objeto y guardar su clave privada.
	 * 
	 * @param encodedp12
	 *                stream del certificado (formato encoded de fichero p12)
	 * @param password 
	 * 				la contrase&#241;a para acceder al contenido cifrado del p12
	 * 
	 * @return certificado del stream.
	 */
	public static X509Certificate generateKeys(InputStream encodedp12, String password) {

		X509Certificate pcert = null;

		KeyStore p12 = null;
		try {
			CryptoUtils.installBCProvider();
			p12 = KeyStore.getInstance("PKCS12", "BC");
			if (password == null) {
				p12.load(encodedp12, null);
			} else {
				p12.load(encodedp12, password != null && password.length() != 0 ? password.toCharArray() : new char[0]);
			}
			
			for (Enumeration<?> aliases = p12.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement().toString();
				if (alias == null) {
					continue;
				}
				
				boolean isKeyEntry = p12.isKeyEntry(alias);
				if (isKeyEntry) {
					pcert = (X509Certificate) p12.getCertificate(alias);
					
					try
					{
						// The key is stored in a static field shared by every instance and caller,
						// so the last call sets what getPrivateKey() returns. If this lookup
						// fails, the field is cleared.
						privateKey = (PrivateKey) p12.getKey(alias, password != null ? password.toCharArray() : new char[0]);
					}
					catch (Exception ex)
					{
						privateKey = null;
						if (logger.isDebugEnabled()) {
							logger.debug("[generateKeys] Error al recuperar clave privada", ex);
						}
					}
					// Stops after the first key entry even when its key could not be read.
					break;
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al crear objeto X509Certificate desde p12", e);
		}

		return pcert;
	}

	/**
	 * Recuperar la clave privada del certificado.
	 * 
	 * @return clave privada del certificado.
	 */
	@Deprecated
	public static PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Obtiene la clave privada del certificado en cuesti&oacuten
	 * 
	 * @param encodedp12
	 * stream del certificado (forato encoded de ficher p12)
	 * @param password
	 * 				la contrase&#241;a para acceder al contenido cifrado del p12
	 * @return PrivateKey clave privada. 
	 * Recuperar la clave privada del certificado.
	 */
	public static PrivateKey getPrivateKey(InputStream encodedp12, String password) {
		KeyStore p12 = null;
		PrivateKey p = null;
		try {
			CryptoUtils.installBCProvider();
			p12 = KeyStore.getInstance("PKCS12", "BC");
			if (password == null) {
				p12.load(encodedp12, null);
			} else {
				p12.load(encodedp12, password != null && password.length() != 0 ? password.toCharArray() : new char[0]);
			}
			
			for (Enumeration<?> aliases = p12.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement().toString();
				if (alias == null) {
					continue;
				}
				
				boolean isKeyEntry = p12.isKeyEntry(alias);
				if (isKeyEntry) {
					try
					{
						// A key lookup failure is logged only at debug level, and the method
						// returns null. The same happens when the keystore has no key entry.
						p = (PrivateKey) p12.getKey(alias, password != null ? password.toCharArray() : new char[0]);
					}
					catch (Exception ex)
					{
						if (logger.isDebugEnabled()) {
							logger.debug("[generateKeys] Error al recuperar clave privada", ex);
						}
					}
					// Stops after the first key entry even when its key could not be read.
					break;
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al crear objeto X509Certificate desde p12", e);
		}

		return p;
	}
	
	/**
	 * Devuelve la cadena de certificacion verificada.
	 * 
	 * @return cadena de certificacion verificada.
	 */
	public Collection getVerifiedCertChain() {
		return verifiedCertChain;
	}

	/**
	 * Recupera las CLRs verificadas.
	 * 
	 * @return <code>Collection</code> con las CRLs verificadas.
	 */
	public Collection getVerifiedCRLs() {
		Collection crls;

		// Null until a check or setLdapParameters has created the checker.
		if (certChecker != null) {
			crls = certChecker.getVerifiedCRLs();
		} else {
			crls = null;
		}

		return crls;
	}

	/**
	 * Muestra el certificado en el navegador.
	 * 
	 * @throws Exception
	 *                 si hay error (error al codificar el certificado).
	 */
	public void showCertificateWindow() throws Exception {
		showCertificateWindow(cert);
	}

	/**
	 * Muestra el certificado en el navegador.
	 * 
	 * @param cert
	 *                certificado.
	 * 
	 * @throws Exception
	 *                 si hay error (error al codificar el certificado o al guardar
	 *                 el fichero temporal).
	 */
	public static void showCertificateWindow(X509Certificate cert) throws Exception {

		File dstFile;
		
		dstFile = FileToolbox.getTempFilePath("cer");
		// The certificate is written DER-encoded to a ".cer" temporary file, which the browser
		// opens by path.
		FileToolbox.saveToFile(dstFile.getAbsolutePath(), cert.getEncoded());
		
		BrowserLauncher bc = new BrowserLauncher();
		bc.openUrl(dstFile.getAbsolutePath());

		// Borrar el fichero temporal al salir de la aplicacion
		dstFile.deleteOnExit();
	}

	/**
	 * Establece el certificado activo.
	 * 
	 * @param reqCerts
	 *                certificado.
	 */
	public void setRequestCertificate(X509Certificate[] reqCerts) {
		// Only the first element is kept. An empty array throws ArrayIndexOutOfBoundsException.
		this.cert = reqCerts[0];
	}

	/**
	 * Devuelve el certificado activo en formato Base64.
	 * 
	 * @return certificado.
	 */
	public String getRequestCertificate() {

		Conversions conv = null;

		try {
			if (this.cert != null) {
				conv = new Conversions();
				// Also caches the value that getENCCertificate returns. Until this method has run
				// successfully, that getter returns null.
				encodedCertificate = conv.bytesToBase64(this.cert.getEncoded());
				return encodedCertificate;
			}

		} catch (CertificateEncodingException e) {
			/* No devolvemos el certificado ya que esta mal formado */
			return null;
		}

		return null;
	}

	/**
	 * Obtiene la cadena de certificacion del certificado activo.
	 * 
	 * @return <code>Collection</code> con la cadena de certificacion.
	 */
	public Collection getCertChain() {
		
		Collection certChain = null;
		try 
		{
			// The shared manager is rebuilt here because each status check clears it.
			KeystoreManager manager = keystoreManager;
			if(manager == null)
			{
				manager = new KeystoreManager();
				keystoreManager = manager;
			}
			certChain = manager.getCertificateChain(this.cert);
		} 
		catch (Exception e) 
		{
			certChain = null;
		}
		
		return certChain;
	}

	/**
	 * Obtiene el certificado de la autoridad certificadora del certificado activo.
	 * 
	 * @return <code>X509Certificate</code> con el certificado de la autoridad
	 *         certificadora.
	 * @throws KeyStoreException si existe un error al buscar el certificado.
	 */
	public X509Certificate getCACertificate() throws KeyStoreException {
		// The shared manager is rebuilt here because each status check clears it.
		KeystoreManager manager = keystoreManager;
		if(manager == null)
		{
			manager = new KeystoreManager();
			keystoreManager = manager;
		}
		return manager.getCACertificate(this.cert);
	}

	/**
	 * Establece si se deben verificar las CLRs.
	 * 
	 * @param verifyCRL
	 *                verificar CLRs.
	 */
	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}

	/**
	 * Obtiene si se deben o no verificar las CLRs.
	 * 
	 * @return <code>boolean</code> indicando si se deben o no verificar las
	 *         CLRs.
	 */
	public boolean getVerifyCRL() {
		return verifyCRL;
	}
	/**
	 * Verifica el certificado utilizando el metodo de comprobacion por defecto.
	 * 
	 * @param certTime
	 *                fecha en la cual se comprueba el certificado.
	 * 
	 * @return int con el resultado de la comprobacion.
	 */
	public int checkCertificate(Date certTime) {
		return checkCertificateStatus(certTime, "DEFAULT" , null, false, null);
	}
	
	/**
	 * Verifica el certificado utilizando el metodo LDAP con unos parametros espec&iacute;fico como metodo de comprobacion.
	 * 
	 * @param certTime
	 *                fecha en la cual se comprueba el certificado.
	 * @param ldapParams
	 *                parametros ldap (suject a buscar y credenciales de acceso).
	 *            
	 * @return number con el resultado de la comprobacion.
	 */
	public int checkCertificate(Date certTime, HashMap ldapParams) {
		// A null method name is passed, so CheckCertificate decides the method, based on the LDAP
		// parameters.
		return checkCertificateStatus(certTime, null , null, false, ldapParams);
	}

	/**
	 * Verifica el certificado utilizando una lista de certificados revocados.
	 * 
	 * @param certTime
	 *                fecha en la cual se comprueba el certificado.
	 * @param numsRevocados
	 *                lista de certificados revocados.
	 * 
	 * @return int con el resultado de la comprobacion.
	 */
	public int checkCertificate(Date certTime, ArrayList numsRevocados) {
		return checkCertificateStatus(certTime, "REVOCATION_LIST" , numsRevocados, false, null);
	}

	/**
	 * Verifica el certificado en la fecha actual utilizando el metodo de comprobacion por defecto.
	 * 
	 * @return int con el resultado de la comprobacion.
	 */
	public int checkCertificate() {
		return checkCertificateStatus(new Date() , "DEFAULT", null, false, null);
	}

	/**
	 * Verifica el certificado utilizando el metodo especificado y verificando el certificado en una fecha esp&iacute;cifica
	 * 
	 * @param certTime
	 *                fecha en la cual se comprueba el certificado.
	 * @param revocationMethod
	 *                m&eacute;todo de comprobaci&oacute;n. 
	 * @param verify 
	 * 				verificacion del certificado.
	 * 
	 * @return n&uacute\nmero con el resultado de la comprobacion.
	 */
	public int checkCertificate(Date certTime, String revocationMethod, boolean verify) {
		return checkCertificateStatus(certTime, revocationMethod, null, verify , null);
	}

	/**
	 * Verifica el certificado utilizando el metodo especificado en la fecha actual.
	 * @param revocationMethod
	 *                m&eacute;todo de comprobaci&oacute;n. 
	 * @param verify 
	 * 				verificacion del certificado.
	 * 
	 * @return n&uacute\nmero con el resultado de la comprobacion.
	 */
	public int checkCertificate(String revocationMethod,boolean verify) {
		return checkCertificateStatus(new Date(), revocationMethod, null, verify, null);
	}

	/**
	 * Verifica el certificado para el m&eacute;todo espec&iacute;fico utilizando un server LDAP.
	 * 
	 * @param revocationMethod
	 *                m&eacute;todo de comprobaci&oacute;n.
	 * @param ldapParams
	 *                par&amacute;metros ldap (suject a buscar y credenciales de acceso).
	 * 
	 * @return n&uacute;mero con el resultado de la comprobacion.
	 */
	public int checkCertificate(String revocationMethod, boolean verify, HashMap ldapParams) {
		return checkCertificateStatus(new Date(), revocationMethod, null,verify, ldapParams);
	}
	
	/**
	 * Verifica el certificado con los parametros pasados.
	 *
	 * @param certTime
	 *                fecha en la cual se comprueba el certificado.
	 * @param revocationMethod
	 *                m&eacute;todo de comprobaci&oacute;n.
	 * @param numsRevocados
	 *                lista de certificados revocados.
	 * @param ldapParams
	 *                parametros ldap (suject a buscar y credenciales de acceso).
	 * 
	 * @return <code>int</code> indicando el estado del certificado.
	 */
	private int checkCertificateStatus(Date certTime, String revocationMethod, ArrayList numsRevocados, boolean verify, HashMap ldapParams) {

		// Starts as ERROR so that any exception before verifyChain returns returns ERROR itself,
		// not ERRORNOCONFIAMOS, whatever the trust state is.
		int res = ERROR;
		// Records the requested method first. If verifyChain throws, this value stays. Otherwise
		// line 922 replaces it with the method the checker actually used.
		this.revocationMethodName = revocationMethod;

		try {
			Collection userCertString = new ArrayList();

			if (certChecker == null) {
				certChecker = new CheckCertificate();
			}
			
			KeystoreManager manager = keystoreManager;
			if(manager == null)
			{
				manager = new KeystoreManager();
				keystoreManager = manager;
			}
			
			try{
				userCertString.add(this.cert);
				// The chain comes from the shared keystore manager. Null means no chain was found,
				// and both branches below then fall back to a one-element list holding only this
				// certificate.
				this.verifiedCertChain = manager.getCertificateChain(cert);
				if(ESign.checkTSLTrustMechanism())
				{
					// The TSL result is the starting trust state. A non-empty chain from the
					// keystore can raise it to 1 when the default trust store is accepted, but
					// nothing here lowers it.
					this.trustState = checkTslTrust(this.cert);
					if(this.verifiedCertChain == null)
					{
						this.verifiedCertChain = userCertString;		
					}
					else if(this.verifiedCertChain.size() > 0)
					{
						if(ESign.checkTrustFromDefaultTrustStore())
						{
							this.trustState = 1;
						}
					}
				}
				else
				{
					/* Sin comprobacion mediante TSL, el certificado se considera
					 * confiable solo si se ha encontrado su cadena de certificacion.
					 */
					if(this.verifiedCertChain == null)
					{
						this.trustState = 0;
						this.verifiedCertChain = userCertString;		
					}
					else
					{
						this.trustState = 1;
					}
				}
			}
			catch(KeystoreResourceException kre)
			{
				/* Se ha producido un error en el KeystoreResource, 
				 * se considera que no es confiable el certificado.*/
				this.trustState = 0;
				// A keystore resource failure leaves the check running against the certificate
				// alone, marked as not trusted. Any other exception goes to the outer catch and
				// ends the check as ERROR.
				this.verifiedCertChain = userCertString;	
			}
			
			/* Si se ha desactivado la comprobacion de confianza mediante la
			 * propiedad de checktrustness, se considera que podemos confiar siempre 
			 * en el certificado. */
			if(!trustCheckEnabled)
			{
				// This override runs after every trust decision above, so turning the property off
				// makes trustState 1 even when the TSL and the keystore found nothing.
				trustState = 1;	
			}
			
			
			/* Si la propiedad de verificar el certificado mediante informacion
			 * de revocacion esta activa, se activa en este objeto
			 */
			if(verifyRevocationInfoProp)
			{
				// The global properties can only switch these instance flags on. A false set
				// through setVerifyRevocationInfo or setVerifyCertificateChainForRevInfo is
				// overwritten here whenever the property is true.
				this.verifyRevocationInfo = true;
			}

			/* Si la propiedad de verificar el certificado mediante informacion
			 * de revocacion de la cadena de certificados esta activa, se activa en este objeto
			 */
			if(verifyCertificateChainForRevInfoProp)
			{
				this.verifyCertificateChainForRevInfo = true;
			}
			

			// The trust state is not passed in. It only changes the result afterwards, in the
			// mapping below.
			res = certChecker.verifyChain(
					cert, 
					this.verifiedCertChain,
					certTime, 
					getVerifyCRL(), 
					verifyCertificateChain,
					verifyRevocationInfo,
					verifyCertificateChainForRevInfo, 
					revocationMethod, 
					numsRevocados, 
					verify,
					ldapParams, 
					addOcspRevocationInfo);
			
			this.revocationMethodName = certChecker.getRevocationMethod();
			this.certStatus = certChecker.getRevocationStatus();
			
			// Each base result maps to its matching "not trusted" code when trustState is 0, for
			// example CORRECTO (0) to CORRECTOPERONOCONFIAMOS (8) and EXPIRADO_ERROR (28) to
			// EXPIRADO_ERROR_NO_CONFIAMOS (46). Codes not listed, such as NOCONFIAMOS (2) or codes
			// that are already "not trusted", come back unchanged. A new base code needs its own
			// branch here, or untrusted certificates will report it as if trusted.
			if(res == CORRECTO)
			{
				if(this.trustState == 0)
				{
					res = CORRECTOPERONOCONFIAMOS; 
				}
			}
			else if(res == NOCOINCIDECONCADENA)
			{
				if(this.trustState == 0)
				{
					res = NOCOINCIDECONCADENANOCONFIAMOS; 
				}
			}
			else if(res == EXPIRADO)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADONOCONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYETNOCONFIAMOS; 
				}
			}
			else if(res == REVOCADOACTUAL)
			{
				if(this.trustState == 0)
				{
					res = REVOCADOACTUALNOCONFIAMOS; 
				}
			}
			else if(res == REVOCADOENFECHAFIRMA)
			{
				if(this.trustState == 0)
				{
					res = REVOCADOENFECHANOCONFIAMOS; 
				}
			}
			else if(res == NOCONSULTADO)
			{
				if(this.trustState == 0)
				{
					res = NOCONSULTADONOCONFIAMOS; 
				}
			}
			else if(res == ERROR)
			{
				if(this.trustState == 0)
				{
					res = ERRORNOCONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_EN_FECHA_ACTUAL_CORRECTO)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_EN_FECHA_ACTUAL_ERROR)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_CORRECTO)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_CORRECTO_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_NO_CONSULTADO)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_NO_CONSULTADO_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_NOCOINCIDECONCADENA)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_NOCOINCIDECONCADENA_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_REVOCADOACTUAL)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_REVOCADOACTUAL_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_REVOCADOENFECHAFIRMA)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_REVOCADOENFECHAFIRMA_NO_CONFIAMOS; 
				}
			}
			else if(res == EXPIRADO_ERROR)
			{
				if(this.trustState == 0)
				{
					res = EXPIRADO_ERROR_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_CORRECTO)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_CORRECTO_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_NO_CONSULTADO)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_NO_CONSULTADO_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_NOCOINCIDECONCADENA)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_NOCOINCIDECONCADENA_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_REVOCADOACTUAL)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_REVOCADOACTUAL_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_REVOCADOENFECHAFIRMA)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_REVOCADOENFECHAFIRMA_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_ERROR)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_ERROR_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS; 
				}
			}
			else if(res == NOVALIDOYET_EN_FECHA_ACTUAL_ERROR)
			{
				if(this.trustState == 0)
				{
					res = NOVALIDOYET_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS; 
				}
			}
			
		} 
		catch (Exception e) 
		{
			logger.errorWithTrace("[checkCertificateImp] Error comprobando estado del certificado.",  e);
			res = ERROR;
		} 
		finally 
		{
			// The static manager is shared by all instances and cleared after every check.
			// getCertChain, getCACertificate and the next check each rebuild it when they find it
			// null.
			this.keystoreManager = null;
			this.resRevocation = res;
		}

		return res;
	}

	/**
	 * Obtiene el nombre asociado a este certificado.
	 * 
	 * @return nombre del certificado.
	 */
	public String getCNCertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getCN(name);
	}

	/**
	 * Obtiene la huella digital SHA1 del certificado como cadena hexadecimal
	 * con los bytes separados por ':'.
	 * 
	 * @param cert
	 *                certificado.
	 * 
	 * @return cadena hexadecimal con la huella del certificado, o null si hay error
	 */
	public static String getFingerprint(Certificate cert) {
		String fingerprint = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] digest = md.digest(cert.getEncoded());
			// Two hex characters per byte plus a ':' between bytes. A 20-byte SHA1 digest gives
			// 20*3-1 = 59 characters.
			char[] sdigest = new char[digest.length * 3 - 1];

			int sd = 0;
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					sdigest[sd++] = ':';
				}
				// The byte is sign-extended to int before the shift, so the mask keeps only the
				// high nibble. For example, (byte)0xFF >>> 4 is 0x0FFFFFFF, masked to 0xF. Bytes
				// 0x0A, 0xFF become "0A:FF".
				sdigest[sd++] = hexDigits[digest[i] >>> 4 & 0x0F];
				sdigest[sd++] = hexDigits[digest[i] & 0x0F];
			}
			fingerprint = new String(sdigest);
		} catch (Exception e) {
			// Encoding errors, a missing SHA1 provider and a null certificate all return null, not
			// an exception.
			fingerprint = null;
		}

		return fingerprint;

	}

	/**
	 * Devuelve el resultado de la verificacion de revocacion o no confianza del certificado
	 * 
	 * @return numero identificativo del estado.
	 */
	public int getRESRevocation() {
		return resRevocation;
	}

	/**
	 * Devuelve el certificado codificado en base64.
	 * 
	 * @return certificado codificado en Base64.
	 */
	public String getENCCertificate() {
		return encodedCertificate;
	}

	/**
	 * Obtiene el valor del campo Organization del certificado.
	 * 
	 * @return cadena con el valor del campo Organization
	 */
	public String getOCertificate() {
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return CertificateAttributes.getO(name);
	}

	/**
	 * Obtiene el valor del campo Given name (Nombre de pila) del certificado.
	 * 
	 * @return cadena con el valor del campo Given name (Nombre de pila)
	 */
	public String getGCertificate() {
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return CertificateAttributes.getG(name);
	}

	/**
	 * Obtiene el valor del campo Surname del certificado.
	 * 
	 * @return cadena con el valor del campo Surname
	 */
	public String getSNCertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getSN(name);
	}

	/**
	 * Obtiene el valor del campo Serial number con el numero de NIF del certificado.
	 * 
	 * @return cadena con el valor del campo de NIF del certificado.
	 */
	public String getNIFCertificate() {
		String sn = null;
		CertificateAttributes ca = new CertificateAttributes(this.cert);
		sn = ca.getSubjectSerialNumber();
		return sn;
	}

	/**
	 * Obtiene el valor del campo Serial number que apunta al numero de CIF de la empresa del certificado.
	 * 
	 * @return cadena con el valor del campo de CIF del certificado.
	 */
	public String getCIFCertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getCIF(name);
	}

	/**
	 * Obtiene el valor del campo Organizational unit del certificado.
	 * 
	 * @return cadena con el valor del campo Organizational unit
	 */
	public String getOUCertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getOU(name);
	}

	/**
	 * Obtiene el valor del campo Country del certificado.
	 * 
	 * @return cadena con el valor del campo Country
	 */
	public String getCCertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getC(name);
	}

	/**
	 * Obtiene el valor del campo Email del certificado.
	 * 
	 * @return cadena con el valor del campo Email
	 */
	public String getECertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getE(name);
	}

	/**
	 * Obtiene el nombre comun (CN) del sujeto del certificado.
	 * 
	 * @return cadena con el nombre comun
	 */
	public String getDNCertificate() {
		CertificateAttributes ca = new CertificateAttributes();
		String name = this.cert.getSubjectX500Principal().getName("RFC1779");
		return ca.getCN(name);
	}

	/**
	 * Establece los parametros de verificacion LDAP.
	 * 
	 * @param ldapParams
	 *                parametros ldap (suject a buscar y credenciales de
	 *                acceso).
	 */
	public void setLdapParameters(HashMap ldapParams) {
		// Creates the checker early so the LDAP parameters are kept for later checks, which reuse
		// this same checker.
		if (this.certChecker == null) {
			this.certChecker = new CheckCertificate();
		}

		certChecker.setLdapParameters(ldapParams);
	}

	/**
	 * Obtiene el nombre del m&eacute;todo de revocaci&oacute;n usado para verificar el certificado.
	 * 
	 * @return <code>String</code> con el m&eacute;todo de revocaci&oacute;n
	 */
	public String getRevocationMethod() {
		return this.revocationMethodName;
	}

	/**
	 * Obtiene la respuesta de comprobaci&oacute;n del &uacute;ltimo certificado verificado.
	 * 
	 * @return <code>CertificateStatusResponse</code> con la respuesta de comprobaci&oacute;n del certificado.
	 */
	public CertificateStatusResponse getCertResponse() {
		return this.certStatus;
	}
	
	/**
	 * Establece la verificación de información de revocación para el 
	 * último certificado verificado.
	 * 
	 * @param verifyRevocationInfo true para verificar el certificado por información de revoación.
	 */
	public void setVerifyRevocationInfo(boolean verifyRevocationInfo) {
		this.verifyRevocationInfo = verifyRevocationInfo;
	}
	
	/**
	 * Obtiene si se verifica o no el certificado por información de revoación.
	 * @return boolean true si se va realizar una validación por información de revocación.
	 */
	public boolean getVerifyRevocationInfo() {
		return this.verifyRevocationInfo;
	}
	
	/**
	 * Establece la verificación de información de revocación
	 * 	en la cadena de certificados para el último certificado verificado.
	 * 
	 * @param verifyCertificateChainForRevInfo true para verificar el certificado por información de revoación por cadena.
	 */
	public void setVerifyCertificateChainForRevInfo(boolean verifyCertificateChainForRevInfo) {
		this.verifyCertificateChainForRevInfo = verifyCertificateChainForRevInfo;
	}
	
	/**
	 * Obtiene si se verifica o no el certificado por información de revoación
	 * en la cadena de certificados.
	 * @return boolean true si se va realizar una validación por información de revocación por cadena.
	 */
	public boolean getVerifyCertificateChainForRevInfo() {
		return this.verifyCertificateChainForRevInfo;
	}
	
	/**
	 * Establece la validación o no de la cadena de certificados para el 
	 * último certificado verificado.
	 * 
	 * @param verifyCertificateChain true para validar la cadena de certificados
	 */
	public void setVerifyCertificateChain(boolean verifyCertificateChain) {
		this.verifyCertificateChain = verifyCertificateChain;
	}
	
	/**
	 * Obtiene si se está validando o no la cadena de certificados
	 * del último certificado verificado.
	 * @return boolean true si se está validando la cadena de certificados
	 */
	public boolean getVerifyCertificateChain() {
		return this.verifyCertificateChain;
	}	

	
	/**
	 * Obtiene el TrustState del certificado.
	 * @return resultado de la valoración de confianza: 1 si se encuentra al menos
	 *         un certificado de su cadena en el keystore de la TSL, 0 en otro caso.
	 */
	private static int checkTslTrust(X509Certificate cert){
		int res = 0;
		
		InputStream inStream = null;
		try {
			// Uses the file name without its extension as the configuration key, for example
			// "trust-config.properties" gives "trust-config".
			String trustConfigKey = trustConfigFile.split("\\.")[0];
			/* 	
			 * Obtenemos el path donde se almacena el keystore donde se almacena la tsl
			 */
			String trustStorePath = PropertiesManager.getProperty(trustConfigKey, trustStorePathKey);
			// With no TSL path configured, the certificate is reported as not trusted by TSL (0),
			// and no file is opened.
			if(trustStorePath == null){
				return res;	
			}
			
			String trustStoreName = trustStorePath+File.separator+tslKeystoreFile;
			
			File trustStoreFile = new File(trustStoreName);
			// Si no es un path absoluto se añade "user.dir"
			if (!trustStoreFile.isAbsolute()) {
				String properties = System.getProperty("user.dir");
				trustStoreName = properties + File.separator + trustStoreName;
			}
			
			//locate the file and load it into an InputStream
			inStream = new FileInputStream(trustStoreName);
			
			// create the trusted store, of type "JKS" (Java key store)
			KeyStore trustedCerts = KeyStore.getInstance("JKS", "SUN");
			
			// load the content of the file into the store
			trustedCerts.load(inStream, "123456".toCharArray());
			
			String subject = cert.getSubjectX500Principal().getName("RFC1779");
			String issuer = cert.getIssuerX500Principal().getName("RFC1779");
			
			
			/*
			 * Recorremos el keystore de la tsl y vamos buscando los certificados
			 * que conforman la cadena de certificacion del certificado de usuario,
			 * para comprobar que existe en el store y que es confiable.
			 */
			Vector v = new Vector();
			X509Certificate current = cert;
			// Walks up the chain one issuer at a time. It stops at a self-issued certificate
			// (subject equals issuer) or at the first issuer with no match in the store. A
			// self-issued user certificate never enters the loop, so it gets 0.
			while(!subject.equals(issuer)){
				X509Certificate ca = null;		
				for (Enumeration e = trustedCerts.aliases(); e.hasMoreElements();) 
				{
					String alias = (String)e.nextElement();	
					X509Certificate certSaved = (X509Certificate)trustedCerts.getCertificate(alias);
					
					String caSubject = certSaved.getSubjectX500Principal().getName("RFC1779");
					// A match needs both the issuer name and a valid signature. A store entry with
					// the right subject but a different key is skipped.
					if(issuer.equals(caSubject) && isSignedBy(current, certSaved)){
						ca = certSaved;
						break;	
					}
				}
				
				if(ca == null){
					break;	
				}
				else{
					v.add(ca);
					current = ca;
					subject = ca.getSubjectX500Principal().getName("RFC1779");
					issuer = ca.getIssuerX500Principal().getName("RFC1779");	
				}
			}
			
			/*
			 * Comprobamos si se encontro al menos un CA en el keystore con
			 * el subject de uno de los certificados que conforman el issuer 
			 */
			if(v.size()>0){
				/* 
				 * Se convierte el Vector v en un array de X509Certificate[]
				 * (el resultado no se utiliza).
				 */
				v.toArray(new X509Certificate[v.size()]);
				// One CA found in the store is enough to return 1. Reaching a root is not
				// required.
				res = 1;
			}
		} 
		catch (Exception e) {
			// Any failure to open, load or walk the store leaves the result at 0, so errors count
			// as not trusted.
			logger.errorWithTrace("Error al obtener la confianza mediante TSL", e);
		}
		finally{
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					logger.errorWithTrace("Error al obtener la confianza mediante TSL", e);
				}	
			}
		}
		
		return res;
	}

	/**
	 * Comprueba si el certificado ha sido firmado con la clave del emisor indicado.
	 */
	private static boolean isSignedBy(X509Certificate cert, X509Certificate issuerCert) {
		try {
			// Any verification failure, including an unsupported algorithm or a bad key, counts as
			// "not signed by".
			cert.verify(issuerCert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Obtiene el valor de la propiedad de configuracion para la verificacion
	 * del certificado mediante informacion de revocacion.
	 * 
	 * @return <code>boolean</code> indicando el valor de preferencia de verificacion por informacion de revocacion
	 */
	protected static boolean checkVerifyRevocationInfoProperty() {
		
		String value= null;
		boolean result = false;
		
		try{
			value = PropertiesManager.getProperty("crypto", "verifyrevocationinfo");
			// Only the exact lowercase text "true" turns the option on. Any other value, a missing
			// property or a read error leaves it off.
			if (value != null && value.equals("true"))
			{
				result = true;
			}
		}catch(Exception e){
			logger.error("Error comprobando propiedad verificacion de informacion de revocacion",e);
		}
		return result;
		
	}
	
	/**
	 * Obtiene el valor de preferencia para la verificacion de revocacion del certificado
	 * en la cadena de certificados.
	 * 
	 * @return <code>boolean</code> indicando el valor de preferencia de verificacion por informacion de revocacion
	 * de la cadena de certificados
	 */
	protected static boolean checkverifyCertificateChainForRevInfoProperty() {
		
		String value= null;
		boolean result = false;
		
		try{
			value = PropertiesManager.getProperty("crypto", "verifycertificatechainforrevinfo");
			// Only the exact lowercase text "true" turns the option on. Any other value, a missing
			// property or a read error leaves it off.
			if (value != null && value.equals("true"))
			{
				result = true;
			}
		}catch(Exception e){
			logger.error("Error comprobando propiedad verificacion de informacion de revocacion",e);
		}
		return result;
		
	}
	
	
	protected static boolean checkTrustnessProperty()
	{
		boolean result= false;
		
		try
		{
			// Defaults to true, so the trust check stays on unless the property turns it off. If
			// reading fails, the result is false, and checkCertificateStatus then treats every
			// certificate as trusted.
			result = PropertiesManager.getPropertyOrDefault("crypto", "checktrustness", Boolean.valueOf(true));
		}
		catch(Exception ex)
		{
			logger.error("Error comprobando propiedad verificacion de confianza de un certificado",ex);
		}
		
		return result;
		
	}
	
	public static String generateAliasFromX509Certificate(X509Certificate cert)
	{
		String alias = null;
		
		try
		{
			// A null certificate gives a null alias.
			if (cert != null)
			{
				alias = cert.getSubjectDN().getName();
			}
		}
		catch (Exception ex)
		{
			logger.errorWithTrace("Error al generar alias para el certificado : " + cert.getSubjectDN().toString(), ex);
		}
		
		return alias;
	}
	
	public static String getPEMFromX509Certificate(X509Certificate cert)
	{
		String encodedPEMCert = null;
		
		try
		{
			// A null certificate gives null. Encoding errors are logged and also give null.
			if (cert != null)
			{
				Base64Improved b64 = new Base64Improved();
				encodedPEMCert = "-----BEGIN CERTIFICATE-----" + CryptoUtils.LINE_SEPARATOR;
				byte [] plainObjButes = b64.encodeToBase64(cert.getEncoded(), 8);
				encodedPEMCert+=new String(plainObjButes);
				encodedPEMCert+=CryptoUtils.LINE_SEPARATOR + "-----END CERTIFICATE-----";
			}
		}
		catch (Exception ex)
		{
			logger.errorWithTrace("Error al generar certificado pem", ex);
		}
		
		return encodedPEMCert;
	}
	
	@Override
	public String getSubjectSurname() {
		return this.implementation.getSubjectSurname();
	}
	
	@Override
	public String getSubscriberPhisicalPersonName(){
		return this.implementation.getSubscriberPhisicalPersonName();
	}

	@Override
	public String getSubscriberOrganizationUnit(){
		return this.implementation.getSubscriberOrganizationUnit();
	}
	
    @Override
	public String getSubscriberCompanyName(){
    	return this.implementation.getSubscriberCompanyName();
	}
	
	@Override
	public String getSubscriberTitle(){
		return this.implementation.getSubscriberTitle();
	}
	@Override
	public String getCertificationAuthorityName(){
		return this.implementation.getCertificationAuthorityName();
	}
	@Override
	public String getFormattedCommonName(){
		return this.implementation.getFormattedCommonName();
	}
	@Override
	public String getCIF()
	{
		return this.implementation.getCIF();
	}

	@Override
	public String getNIF()
	{
		return this.implementation.getNIF();
	}
	
	public  String getSubscriberEmail(){
		return this.implementation.getSubscriberEmail();
	}
	
	@Override
	public  String getSubjectGivenName(){
		return this.implementation.getSubjectGivenName();        
	 }
	 
	/**
	 * Same value as getType(). Both delegate to the implementation.
	 */
	public String getCertType(){		
		return this.implementation.getType();
	}
	
	@Override
	public String getType(){
		return this.implementation.getType();
	}
	
	@Override
	public String getSubjectCountry(){
		return this.implementation.getSubjectCountry();
	}
	
	@Override
	public boolean isShowCustodianAsSigner()
	{
		return showCustodianAsSigner;
	}
	
	/**
	 * Read only when the next status check passes it to verifyChain.
	 */
	public void setAddRevocationInfoFromOcspResponder(boolean addOcspRevocationInfo){
		this.addOcspRevocationInfo = addOcspRevocationInfo;
	}
}
