package com.valnomex.esigna.crypto.certificate;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.ocsp.OCSPRequestFormatter;
import com.valnomex.esigna.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.x500.X500Principal;
import javax.xml.transform.TransformerException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * La clase CheckCertificate comprueba la validez de un certificado X509.
 */
public class CheckCertificate {

	public static final String REV_MET_CRL = "CRL";

	public static final String REV_MET_OCSP = "OCSP";

	public static final String REV_MET_LDAP = "LDAP";

	public static final String REV_MET_OCSP_CHAIN = "OCSP_CHAIN";

	public static final String REV_MET_DEFAULT = "DEFAULT";

	public static final String REV_MET_REVOCATION_LIST = "REVOCATION_LIST";

	public static final String REV_MET_REVOCATION_LIST_OCSP = "OCSP_REVOCATION_LIST";

	public static final String REV_MET_REVOCATION_LIST_CRL = "CRL_REVOCATION_LIST";

	/**
	 * Correcto para certificados validos.
	 */
	public static final int CORRECTO = 0;

	/**
	 * No coincide la cadena.
	 */
	public static final int NOCOINCIDECONCADENA = 1;

	/**
	 * Caducado en fecha de la firma.
	 */
	public static final int EXPIRADO = 3;

	/**
	 * Aun no es válido.
	 */
	public static final int NOVALIDOYET = 4;

	/**
	 * Revocado en fecha 'ahora'.
	 */
	public static final int REVOCADOACTUAL = 5;

	/**
	 * Error en la verificacion.
	 */
	public static final int ERROR = 6;

	/**
	 * No consultado.
	 */
	public static final int NOCONSULTADO = 7;

	/**
	 * El certificado esta revocado en la fecha de la firma.
	 */
	public static final int REVOCADOENFECHAFIRMA = 15;

	/**
	 * Expirado en la fecha del sistema, correcto a fecha de la firma.
	 */
	public static final int EXPIRADO_EN_FECHA_ACTUAL_CORRECTO = 17;

	/**
	 * Expirado en la fecha del sistema, no consultado a fecha de la firma.
	 */
	public static final int EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO = 18;

	/**
	 * Expirado en la fecha del sistema, no coincide cadena a fecha de la firma.
	 */
	public static final int EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA = 19;

	/**
	 * Expirado en la fecha del sistema, revocado actual a fecha de la firma.
	 */
	public static final int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL = 20;

	/**
	 * Expirado en la fecha del sistema, revocado en fecha firma a fecha de la firma.
	 */
	public static final int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA = 21;

	/**
	 * Expirado en la fecha del sistema, error a fecha de la firma.
	 */
	public static final int EXPIRADO_EN_FECHA_ACTUAL_ERROR = 22;

	/**
	 * Expirado en la fecha de la firma, correcto.
	 */
	public static final int EXPIRADO_CORRECTO = 23;

	/**
	 * Expirado en la fecha de la firma, no consultado.
	 */
	public static final int EXPIRADO_NO_CONSULTADO = 24;

	/**
	 * Expirado en la fecha de la firma, no coincide cadena.
	 */
	public static final int EXPIRADO_NOCOINCIDECONCADENA = 25;

	/**
	 * Expirado en la fecha de la firma, revocado actual.
	 */
	public static final int EXPIRADO_REVOCADOACTUAL = 26;

	/**
	 * Expirado en la fecha de la firma, revocado en fecha firma.
	 */
	public static final int EXPIRADO_REVOCADOENFECHAFIRMA = 27;

	/**
	 * Expirado en la fecha de la firma, error.
	 */
	public static final int EXPIRADO_ERROR = 28;

	/**
	 * Aun no es válido, correcto.
	 */
	public static final int NOVALIDOYET_CORRECTO = 29;

	/**
	 * Aun no es válido, no consultado.
	 */
	public static final int NOVALIDOYET_NO_CONSULTADO = 30;

	/**
	 * Aun no es válido, no coincide cadena.
	 */
	public static final int NOVALIDOYET_NOCOINCIDECONCADENA = 31;

	/**
	 * Aun no es válido, revocado actual.
	 */
	public static final int NOVALIDOYET_REVOCADOACTUAL = 32;

	/**
	 * Aun no es válido, revocado en fecha firma.
	 */
	public static final int NOVALIDOYET_REVOCADOENFECHAFIRMA = 33;

	/**
	 * Aun no es válido, error.
	 */
	public static final int NOVALIDOYET_ERROR = 34;

	/**
	 * Aun no es válido, en fecha actual correcto.
	 */
	public static final int NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO = 53;

	/**
	 * Aun no es válido, en fecha actual no consultado.
	 */
	public static final int NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO = 54;

	/**
	 * Aun no es válido, en fecha actual no coincide cadena.
	 */
	public static final int NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA = 55;

	/**
	 * Aun no es válido, en fecha actual revocado actual.
	 */
	public static final int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL = 56;

	/**
	 * Aun no es válido, en fecha actual revocado en fecha firma.
	 */
	public static final int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA = 57;

	/**
	 * Aun no es válido, en fecha actual error.
	 */
	public static final int NOVALIDOYET_EN_FECHA_ACTUAL_ERROR = 58;

	private static String policyFile = "Politica.xml";

	private String ldapPolicyFile = "PoliticaLdap.properties";

	private String ocspPolicyFile = "PoliticaOCSP.properties";

	private HashMap verifiedCrls = null;

	private HashMap ldapParameters;

	private static String providerUrlKey = "java.naming.provider.url";

	private static String principalKey = "java.naming.security.principal";

	private static String credentialsKey = "java.naming.security.credentials";

	private static String authenticationKey = "java.naming.security.authentication";

	private static String cagvaIssuer = "CN=CAGVA, OU=PKIGVA, O=Generalitat Valenciana, C=ES";

	private static String cagva2Issuer = "CN=Root CA Generalitat Valenciana, OU=PKIGVA, O=Generalitat Valenciana, C=ES";

	private static String fnmtIssuer = "OU=FNMT Clase 2 CA, O=FNMT, C=ES";

	private static String camerfirmaIssuer = "";

	private static String valnomexIssuer = "";

	private static String gseIssuer = "\"C=CO, L=\"BOGOTÁ, D.C.\", STREET=Carrera 21 A No 124 - 55 Oficina 303. https://www.gse.com.co/direccion, OU=http://www.gse.com.co, T=AC GSE S.A., O=GESTION DE SEGURIDAD ELECTRONICA S.A., EMAILADDRESS=ca@gse.com.co, SERIALNUMBER=NIT 9002042728, CN=SUB001 AC GSE S.A., OID.2.5.4.13=Certificado Subordinada 001 AC GSE S.A.\"";

	private String revocationMethod;

	private CertificateStatusResponse revocationStatus;

	private Date revocationDate = null;

	private int revocationReason;

	private Date thisUpdateDate = null;

	private Date nextUpdateDate = null;

	private int chainIndex = 0;

	/**
	 * Directorio temporal de crl's.
	 */
	private static String crlCacheDir = System.getProperty("user.home") + File.separator + ".esigna" + File.separator + "crlLocalCache" + File.separator;

	/**
	 * Almacen en memoria de listas de revocacion.
	 */
	private static final ConcurrentHashMap<String, X509CRL> crlCache = new ConcurrentHashMap<String, X509CRL>();

	/**
	 * Timeout de conexion al descargar CRL.
	 */
	private static int crlConnectionTimeout = 1000;

	/**
	 * Indica si se debe crear un objeto certificate status response cuando se verifica una cadena, para los niveles adicionales.
	 */
	private boolean addRevocationInfoFromOcspResponder = false;

	/**
	 * logger del sistema.
	 */
	private static final LogToolbox logger = LogToolbox.createLogInstance(CheckCertificate.class.getName());

	static {

		// registramos security provider bouncy castle
		CryptoUtils.registerBCProvider();

		try {

			logger.debug("inicializamos cache de crls");

			String crlCachePath;

			if ((crlCachePath = PropertiesManager.getProperty("crypto", "configurable_tmp_path")) != null && crlCachePath.length() > 0 && new File(crlCachePath).exists()) {

				// la propiedad de crl cache existe
				crlCacheDir = crlCachePath + File.separator + ".esigna" + File.separator + "crlLocalCache" + File.separator;

				logger.debug("se configura el path temporal de crl's en : " + crlCacheDir);

			}

			File file;

			if (!(file = new File(crlCacheDir)).exists()) {

				logger.debug("ruta temporal de crl's no existe, la creamos");

				// no existe ruta temporal de crl's , la creamos
				file.mkdirs();

			}

			Boolean initializeCrlCacheStatic;

			if ((initializeCrlCacheStatic = Boolean.valueOf(PropertiesManager.getProperty("crypto", "crlcachestaticinit"))).booleanValue()) {

				// recorremos el contenido y mapeamos la cache
				loadCacheFromDirectory(crlCacheDir);

				logger.debug("finalizamos inicializacion estatica de cache de crls");

			}

			logger.debug("finalizamos inicializacion de cache de crls");

		} catch (Exception e) {

			logger.errorWithTrace("Error inicializando la cache de crl's", e);

		}

		// recogemos el timeout personalizado para las conexiones
		crlConnectionTimeout = getCustomCrlTimeout();

	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param trustPoint
	 *            no utilizado.
	 * @param date
	 *            fecha para realizar las comprobaciones.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, String[] trustPoint, Date date, boolean checkRevocation) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, true, false, false, REV_MET_CRL, null, true, null, false);
	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param date
	 *            fecha para realizar las comprobaciones.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param trustPoint
	 *            metodo de comprobacion de revocacion.
	 * @param useDefaultCheckMethod
	 *            false si el mecanismo a utilizar para comprobar revocados es indicado explicitamente.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, String trustPoint, boolean useDefaultCheckMethod) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, true, false, false, trustPoint, null, useDefaultCheckMethod, null, false);
	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param date
	 *            fecha para realizar las comprobaciones.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param trustPoint
	 *            metodo de comprobacion de revocacion.
	 * @param useDefaultCheckMethod
	 *            false si el mecanismo a utilizar para comprobar revocados es indicado explicitamente.
	 * @param revocationInfo
	 *            necesario para comprobar la revocacion por metodo ocsp.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, String trustPoint, boolean useDefaultCheckMethod, HashMap revocationInfo) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, true, false, false, trustPoint, null, useDefaultCheckMethod, revocationInfo, false);
	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param date
	 *            fecha para realizar las comprobaciones.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param trustPoint
	 *            metodo de comprobacion de revocacion.
	 * @param revocationResponses
	 *            informacion de revocacion disponible (CRL y respuestas OCSP).
	 * @param defaultMethodCheckRevocation
	 *            false si el mecanismo a utilizar para comprobar revocados es indicado explicitamente.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, String trustPoint, ArrayList revocationResponses, boolean defaultMethodCheckRevocation) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, true, false, false, trustPoint, revocationResponses, defaultMethodCheckRevocation, null, false);
	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param date
	 *            fecha para realizar las comprobaciones.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param trustPoint
	 *            metodo de comprobacion de revocacion.
	 * @param revocationResponses
	 *            informacion de revocacion disponible (CRL y respuestas OCSP).
	 * @param defaultMethodCheckRevocation
	 *            false si el mecanismo a utilizar para comprobar revocados es indicado explicitamente.
	 * @param revocationInfo
	 *            necesario para comprobar la revocacion por metodo ocsp.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, String trustPoint, ArrayList revocationResponses, boolean defaultMethodCheckRevocation, HashMap revocationInfo) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, true, false, false, trustPoint, revocationResponses, defaultMethodCheckRevocation, revocationInfo, false);
	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param trustPoint
	 *            metodo de comprobacion de revocacion.
	 * @param useDefaultCheckMethod
	 *            false si el mecanismo a utilizar para comprobar revocados es indicado explicitamente.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, boolean checkRevocation, String trustPoint, boolean useDefaultCheckMethod) {
		return verifyChain(x509Certificate, certificateChain, new Date(), checkRevocation, trustPoint, useDefaultCheckMethod);
	}

	/**
	 * Se comprueba el estado de la cadena completa con los parametros indicados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Cadena completa.
	 * @param trustPoint
	 *            no utilizado.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @return El estado global de toda la cadena.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, String[] trustPoint, boolean checkRevocation) {
		return verifyChain(x509Certificate, certificateChain, trustPoint, new Date(), checkRevocation);
	}

	/**
	 * Comprobación completa de la cadena de certificados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Certificados de la cadena.
	 * @param date
	 *            Fecha para comprobar la validez / revocación.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param chainProvided
	 *            true si chain se proporciona, si chainProvided=true chain debe contener on indice 0 el certificado a comprobar y como indice 1 el emisor.
	 * @param verifySignature
	 *            true si quiere verificar firma.
	 * @param strictVerify
	 *            true si se desea una validacion estricta de la cadena de certificacion.
	 * @param customCheckMethod
	 *            metodo personalizado a utilizar para verificar el estado de revocacion del certificado.
	 * @param signedRevocationInfo
	 *            listado de informacion de revocacion firmada.
	 * @param useCustomCheckMethod
	 *            true si no se quiere utilizar el metodo por defecto.
	 * @param signingParams
	 *            hashap k: issuerDN : v: [ byte[] certificado1, string clave 1 ]. Usado para poder efectuar la consulta de revocacion mediante ocsp.
	 * @return Devuelve el estado de revocación del certificado.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, boolean chainProvided, boolean verifySignature, boolean strictVerify, String customCheckMethod, ArrayList signedRevocationInfo, boolean useCustomCheckMethod, HashMap signingParams) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, chainProvided, verifySignature, strictVerify, customCheckMethod, signedRevocationInfo, useCustomCheckMethod, signingParams, false);
	}

	/**
	 * Comprobación completa de la cadena de certificados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Certificados de la cadena.
	 * @param date
	 *            Fecha para comprobar la validez / revocación.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param chainProvided
	 *            true si chain se proporciona, si chainProvided=true chain debe contener on indice 0 el certificado a comprobar y como indice 1 el emisor.
	 * @param verifySignature
	 *            true si quiere verificar firma.
	 * @param strictVerify
	 *            true si se desea una validación estricta de la cadena de certificación.
	 * @param customCheckMethod
	 *            método personalizado a utilizar para verificar el estado de revocación del certificado.
	 * @param signedRevocationInfo
	 *            listado de información de revocación firmada.
	 * @param useCustomCheckMethod
	 *            true si no se quiere utilizar el método por defecto.
	 * @param signingParams
	 *            hashap k: issuerDN : v: [ byte[] certificado1, string clave 1 ]. Usado para poder efectuar la consulta de revocación mediante ocsp.
	 * @param addRevocationInfoFromOcspResponder
	 *            Indica si se deberá agregar la información de revocación de los otros certificados que no son los de la respuesta ocsp.
	 * @return Devuelve el estado de revocación del certificado.
	 */
	public int verifyChain(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, boolean chainProvided, boolean verifySignature, boolean strictVerify, String customCheckMethod, ArrayList signedRevocationInfo, boolean useCustomCheckMethod, HashMap signingParams, boolean addRevocationInfoFromOcspResponder) {
		return verifyChainImpl(x509Certificate, certificateChain, date, checkRevocation, chainProvided, verifySignature, strictVerify, customCheckMethod, signedRevocationInfo, useCustomCheckMethod, signingParams, addRevocationInfoFromOcspResponder);
	}

	/**
	 * Comprobación completa de la cadena de certificados.
	 * 
	 * @param x509Certificate
	 *            Certificado a comprobar.
	 * @param certificateChain
	 *            Certificados de la cadena.
	 * @param date
	 *            Fecha para comprobar la validez / revocación.
	 * @param checkRevocation
	 *            true si se deben comprobar realizar mecanismos de comprobación de revocados.
	 * @param chainProvided
	 *            true si chain se proporciona, si chainProvided=true chain debe contener on indice 0 el certificado a comprobar y como indice 1 el emisor.
	 * @param verifySignature
	 *            true si quiere verificar firma.
	 * @param strictVerify
	 *            true si se desea una validacion estricta de la cadena de certificacion.
	 * @param customCheckMethod
	 *            metodo personalizado a utilizar para verificar el estado de revocacion del certificado.
	 * @param signedRevocationInfo
	 *            listado de informacion de revocacion firmada.
	 * @param useCustomCheckMethod
	 *            true si no se quiere utilizar el metodo por defecto.
	 * @param signingParams
	 *            hashap k: issuerDN : v: [ byte[] certificado1, string clave 1 ]. Usado para poder efectuar la consulta de revocacion mediante ocsp.
	 * @param addRevocationInfoFromOcspResponder
	 *            indica si se deberá agregar la información de revocación de los otros certificados que no son los de la respuesta ocsp.
	 * @return Devuelve el estado de revocacion del certificado.
	 */
	private int verifyChainImpl(X509Certificate x509Certificate, Collection certificateChain, Date date, boolean checkRevocation, boolean chainProvided, boolean verifySignature, boolean strictVerify, String customCheckMethod, ArrayList signedRevocationInfo, boolean useCustomCheckMethod, HashMap signingParams, boolean addRevocationInfoFromOcspResponder) {

		int status = NOCONSULTADO;
		int certStatus;
		int validityStatus;
		X509Certificate issuer = null;
		X509Certificate[] chain = null;
		PublicKey subjectPubKey;
		String issuerDnName = "";
		String subjectDnName = "";
		String chainSubjectDnName = "";

		this.revocationMethod = customCheckMethod;

		// mapa para almacenar las crls, ocsp,...
		this.verifiedCrls = new LinkedHashMap();

		this.addRevocationInfoFromOcspResponder = addRevocationInfoFromOcspResponder;

		int len;
		// Comprobamos si debemos buscar el emisor del certificado
		if (!chainProvided) {
			X509Certificate[] array = new X509Certificate[len = certificateChain.size()];
			certificateChain.toArray(array);

			/* Buscamos al emisor */
			for (int i = 0; i < array.length; i++) {
				if (x509Certificate.getIssuerX500Principal().getName(X500Principal.CANONICAL).equals(array[i].getSubjectX500Principal().getName(X500Principal.CANONICAL))) {
					issuer = array[i];
					break;
				}
			}

			chain = new X509Certificate[len = 1];
			chain[0] = x509Certificate;
		} else { // Siempre es valido
			chain = new X509Certificate[len = certificateChain.size()];
			certificateChain.toArray(chain);
		}

		// Efectuamos la comprobacion solo si la clave publica coincide con la del primer certificado de la cadena
		try {
			subjectPubKey = x509Certificate.getPublicKey();
			if (!subjectPubKey.equals(chain[0].getPublicKey()))
				status = NOCOINCIDECONCADENA;

		} catch (Exception e) { // Si dan error no se considera a la misma cadena
			status = NOCOINCIDECONCADENA;
		}

		if (status == NOCONSULTADO) {
			try {
				this.revocationStatus = new CertificateStatusResponse(len);

				for (int i = 0; i < len; i++) {
					this.chainIndex = i;
					this.revocationDate = null;
					int revocationInfoStart = this.verifiedCrls.size();
					validityStatus = CORRECTO;

					if (date != null) {
						try {
							chain[i].checkValidity(date);
						} catch (java.security.cert.CertificateExpiredException e) {
							validityStatus = EXPIRADO;
						} catch (java.security.cert.CertificateNotYetValidException e) {
							validityStatus = NOVALIDOYET;
						}

						if ((validityStatus != EXPIRADO) && (validityStatus != NOVALIDOYET))
							try {
								chain[i].checkValidity();
							} catch (java.security.cert.CertificateExpiredException e) {
								validityStatus = EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO;
							} catch (java.security.cert.CertificateNotYetValidException e) {
								validityStatus = NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO;
							}
					} else {
						chain[i].checkValidity(new Date());
					}

					// Comprobamos si debe planificar la consulta del RevocationLists
					if (checkRevocation) {
						X509Certificate issuerCA = null;
						int j;
						for (j = 0; j < chain.length; j++) {
							/* Recuperamos el DN del emisor y del subject */
							issuerDnName = chain[i].getIssuerX500Principal().getName(X500Principal.RFC2253);
							subjectDnName = chain[i].getSubjectX500Principal().getName(X500Principal.RFC2253);

							X500Principal x500Principal = chain[j].getSubjectX500Principal();
							chainSubjectDnName = x500Principal.getName(X500Principal.RFC2253);

							if (j != i) {
								/* Si el subject es el emisor, es la CA */
								if (issuerDnName.equals(chainSubjectDnName)) {
									break; // En chain[j] esta el certificado emisor
								}
							}
						}

						/* Si el ultimo certificado comparado es el propio certificado, se da por correcto y se termina */
						if ((chainSubjectDnName.equals(subjectDnName)) && (len > 1)) {
							this.revocationStatus.addCertificateStatus(chain[i], REV_MET_CRL, CORRECTO, null, null, this.revocationDate);
							break;
						}

						// Si hemos encontrado el emisor del certificado lo tenemos que utilizar para verificar AdES
						if (j >= 0 && j < chain.length) {
							issuerCA = chain[j];
						} else {
							issuerCA = null;
						}

						// utilizaremos el emisor encontrado en la cadena sólo si la cadena ha sido proporcionada
						X509Certificate tmpIssuerCertificateAdESVerify = chainProvided ? issuerCA : issuer;

						if (customCheckMethod == null) {
							// Sin metodo indicado, utilizamos el metodo por defecto
							certStatus = checkRevocation(chain[i], REV_MET_DEFAULT, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify);

						} else {

							// Si se pide el metodo indicado, el certificado es el original o se usa el revocation list, se consulta segun el metodo
							if (useCustomCheckMethod || chain[i].equals(x509Certificate) || customCheckMethod.equals(REV_MET_REVOCATION_LIST)) {

								// Segun el metodo, consultamos la revocacion
								if (customCheckMethod.equals(REV_MET_OCSP)) {

									// Sin certificado emisor no se puede consultar OCSP
									if (tmpIssuerCertificateAdESVerify == null) {
										certStatus = ERROR;
									} else { // En caso contrario, comprobamos
										certStatus = checkRevocation(chain[i], REV_MET_OCSP, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify); // OCSP
									}

								} else if (customCheckMethod.equals(REV_MET_CRL)) {
									certStatus = checkRevocation(chain[i], REV_MET_CRL, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify); // CRL

								} else if (customCheckMethod.equals(REV_MET_LDAP)) {
									certStatus = checkRevocation(chain[i], REV_MET_LDAP, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify); // LDAP

								} else if (customCheckMethod.equals(REV_MET_REVOCATION_LIST)) {

									// Utilizamos la informacion de revocacion proporcionada
									certStatus = checkRevocationResponses(signedRevocationInfo, chain[i], date, tmpIssuerCertificateAdESVerify, verifySignature, strictVerify);

									// Si la informacion proporcionada no da resultado, consultamos por los mecanismos por defecto
									if (certStatus == NOCONSULTADO || certStatus == ERROR) {
										certStatus = checkRevocation(chain[i], REV_MET_DEFAULT, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify);
									}

								} else { // method = Por defecto
									certStatus = checkRevocation(chain[i], REV_MET_DEFAULT, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify); // todos
								}

							} else { // Usado sobre certificados de la cadena
								certStatus = checkRevocation(chain[i], customCheckMethod, tmpIssuerCertificateAdESVerify, signingParams, date, verifySignature, strictVerify);
							}
						}

					} else { // No ha habido consulta de revocados
						certStatus = CORRECTO;
					}

					// Dependiendo de la validez del certificado, combinamos el estado de revocacion obtenido.
					if (validityStatus == EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO) {
						switch (certStatus) {
						case CORRECTO:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_CORRECTO;
							break;
						case NOCOINCIDECONCADENA:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA;
							break;
						case REVOCADOACTUAL:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL;
							break;
						case ERROR:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_ERROR;
							break;
						case NOCONSULTADO:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO;
							break;
						case REVOCADOENFECHAFIRMA:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA;
							break;
						default:
							certStatus = EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO;
							break;
						}
					} else if (validityStatus == EXPIRADO) {
						switch (certStatus) {
						case CORRECTO:
							certStatus = EXPIRADO_CORRECTO;
							break;
						case NOCOINCIDECONCADENA:
							certStatus = EXPIRADO_NOCOINCIDECONCADENA;
							break;
						case REVOCADOACTUAL:
							certStatus = EXPIRADO_REVOCADOACTUAL;
							break;
						case ERROR:
							certStatus = EXPIRADO_ERROR;
							break;
						case NOCONSULTADO:
							certStatus = EXPIRADO_NO_CONSULTADO;
							break;
						case REVOCADOENFECHAFIRMA:
							certStatus = EXPIRADO_REVOCADOENFECHAFIRMA;
							break;
						default:
							certStatus = EXPIRADO_NO_CONSULTADO;
							break;
						}
					} else if (validityStatus == NOVALIDOYET) {
						switch (certStatus) {
						case CORRECTO:
							certStatus = NOVALIDOYET_CORRECTO;
							break;
						case NOCOINCIDECONCADENA:
							certStatus = NOVALIDOYET_NOCOINCIDECONCADENA;
							break;
						case REVOCADOACTUAL:
							certStatus = NOVALIDOYET_REVOCADOACTUAL;
							break;
						case ERROR:
							certStatus = NOVALIDOYET_ERROR;
							break;
						case NOCONSULTADO:
							certStatus = NOVALIDOYET_NO_CONSULTADO;
							break;
						case REVOCADOENFECHAFIRMA:
							certStatus = NOVALIDOYET_REVOCADOENFECHAFIRMA;
							break;
						default:
							certStatus = NOVALIDOYET_NO_CONSULTADO;
							break;
						}
					} else if (validityStatus == NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO) {
						switch (certStatus) {
						case CORRECTO:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO;
							break;
						case NOCOINCIDECONCADENA:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA;
							break;
						case REVOCADOACTUAL:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL;
							break;
						case ERROR:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_ERROR;
							break;
						case NOCONSULTADO:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO;
							break;
						case REVOCADOENFECHAFIRMA:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA;
							break;
						default:
							certStatus = NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO;
							break;
						}
					}

					// Una vez actualizado el estado, rellenamos el VO con el estado y método.
					if (this.verifiedCrls.values() != null) {

						X509CRL crl = null;
						OCSPResp basicOcspResp = null;

						ArrayList lista2 = new ArrayList(this.verifiedCrls.values());

						if (lista2.size() > 0) {
							if (revocationInfoStart < lista2.size()) {
								int infoIndex = lista2.size() - 1;
								if (lista2.get(infoIndex) instanceof X509CRL) {
									crl = (X509CRL) lista2.get(infoIndex);
								} else if (lista2.get(infoIndex) instanceof OCSPResp) {// ocsp
									basicOcspResp = (OCSPResp) lista2.get(infoIndex);
								} else if (lista2.get(infoIndex) instanceof BasicOCSPResp) {// basic ocsp
								}

							} else {// no hay informacion de revocacion para este indice
								if (logger.isDebugEnabled()) {
									logger.debug("No hay info de revocacion para el certificado : " + chain[i].getSubjectX500Principal().toString() + " emitido por : " + chain[i].getIssuerDN().toString());
								}
							}
						}
						// se actualiza el RevocationStatus
						this.revocationStatus.addCertificateStatus(chain[i], this.revocationMethod, certStatus, crl, basicOcspResp, this.revocationDate);
					} else {
						// no hay informacion de revocacion
						if (logger.isDebugEnabled()) {
							logger.debug("No hay info de revocacion para el certificado : " + chain[i].getSubjectX500Principal().toString() + " emitido por : " + chain[i].getIssuerDN().toString());
						}
					}
				}

				// Obtenemos el resultado final para la partida
				this.revocationMethod = this.revocationStatus.getSignerCertificateRevMethod();
				status = this.revocationStatus.getRevocationResultFinal();

				// Si se ha indicado, agregamos la informacion de revocacion del responder OCSP, si existe.
				if ((addRevocationInfoFromOcspResponder) && (this.revocationStatus.getResponderCertificateStatusResponse() != null)) {
					this.verifiedCrls.putAll(this.revocationStatus.getResponderCertificateStatusResponse().buildRevocationInfoMap());
				}

			} catch (java.security.cert.CertificateExpiredException e) {
				logger.debug("", e);
				status = EXPIRADO;
			} catch (java.security.cert.CertificateNotYetValidException e) {
				logger.debug("", e);
				status = NOVALIDOYET;
			} catch (Exception e) { // Error al verificar desconocemos numero
				logger.errorWithTrace("[verifyChainImpl] Error verificando certificado.", e);
				status = ERROR;
			}
		}

		return status;
	}

	/**
	 * Método que comprueba un certificado x509 contra crl, ocsp o ldap.
	 * 
	 * @param x509Certificate
	 *            certificado firmante.
	 * @return Valor.
	 */
	public boolean verifyCertRevocationStatus(X509Certificate x509Certificate) {

		// inicializamos estructura
		this.verifiedCrls = new LinkedHashMap();

		checkRevocation(x509Certificate, REV_MET_CRL, null, null, new Date(), false, false);

		return false;
	}

	/**
	 * Comprueba contra OCSP.
	 * 
	 * @param cert
	 *            certificado a comprobar.
	 * @param issuerCert
	 *            certificado de la CA emisora.
	 * @param httpProxy
	 *            parametros de firma de la peticion OCSP por emisor.
	 * @param date
	 *            fecha para la comprobacion.
	 * @param certificateChainAdESVerify
	 *            indica si se debe verificar la respuesta OCSP.
	 * @param strictVerify
	 *            true para una verificacion estricta de la respuesta.
	 * @return el estado del certificado.
	 */
	private int checkRevocationByOcsp(X509Certificate cert, X509Certificate issuerCert, HashMap httpProxy, Date date, boolean certificateChainAdESVerify, boolean strictVerify) {

		OCSPResp ocspResp = null;

		String ocspUrl = "";
		int result = NOCONSULTADO;
		BasicOCSPResp basicResp = null;
		OCSPRequestFormatter ocspRequestFormatter = null;
		Date revokeDate = null;
		HashMap basicRespHashMap = new HashMap();
		CertificateAttributes attr = null;
		String[] ocspCheckPolicy = null;
		byte[] ocspReq = null;
		byte[] respBytes = null;
		String issuerDN = null;

		try {
			Chrono.initChrono(this);

			// creamos instancia de propiedades del certificado firmante
			attr = new CertificateAttributes(cert);

			if ((ocspCheckPolicy = getOcspCheckPolicy((issuerDN = attr.getIssuerDN()))) != null && ocspCheckPolicy[1] != null) {
				// la url del ocsp esta sobreescrita
				logger.debug("Sobreescribimos la url del OCSP Responder");
				ocspUrl = ocspCheckPolicy[1];
			} else {
				// cogemos valor de la url que venga informada en el certificado
				logger.debug("Obtenemos la url del OCSP Responder del certificado");
				ocspUrl = attr.getOCSPResponderLocation();
			}

			if (ocspUrl == null || ocspUrl.equals("")) { // No viene la URL OCSP en el certificado
				ocspUrl = findOcspUrl(cert.getIssuerX500Principal().toString());
			}

			if (ocspUrl != null && !ocspUrl.equals("")) {

				if (logger.isDebugEnabled()) {
					logger.debug("Encontrado OCSP '" + ocspUrl + "' para: " + cert.getIssuerDN());
				}

				ocspRequestFormatter = new OCSPRequestFormatter(cert.getSerialNumber(), issuerCert);

				String aux = Conversions.bytesToBase64(CryptoUtils.digest(cert.getIssuerX500Principal().getName(X500Principal.RFC2253).getBytes(), "SHA-1"));
				String tmp2 = aux.replaceAll("\r\n", "").replaceAll("\n", "");

				if (ocspCheckPolicy != null && ocspCheckPolicy[0].equals("internal")) {
					// Se ha indicado que se utilice el certificado interno para autenticarse contra el WS-OCSP
					byte[] certOCSP = Conversions.base64ToBytes(PropertiesManager.getProperty("certPolicy", tmp2.concat("_certificado")));
					String keyOCSP = PropertiesManager.getProperty("certPolicy", tmp2.concat("_password"));

					String keyStrOCSP = new String(Base64.decode(keyOCSP));

					// Generamos el OCSP Request con el certificado interno de la politica
					ocspReq = ocspRequestFormatter.getSignedRequest(certOCSP, keyStrOCSP);

				} else {
					if (httpProxy != null) {
						// si hay certificado y clave para el emisor, firmamos la peticion
						ArrayList certAndKey;
						if ((certAndKey = (ArrayList) httpProxy.get(tmp2)) != null) {
							ocspReq = ocspRequestFormatter.getSignedRequest((byte[]) certAndKey.get(0), (String) certAndKey.get(1));
						} else {
							ocspReq = ocspRequestFormatter.getRequest();
						}

					} else {
						ocspReq = ocspRequestFormatter.getRequest();
					}
				}

				if ((respBytes = postOcspRequest(ocspUrl, ocspReq)) == null) {
					// consultado pero sin respuesta valida
					logger.warn("No se ha encontrado direccion OCSP para: " + cert.getIssuerDN());
					result = ERROR;

				} else { // CONSULTA EJECUTADA CORRECTAMENTE
					ocspResp = OCSPRequestFormatter.parseOCSPResp(respBytes);
					basicResp = OCSPRequestFormatter.parseBasicOCSPResp(respBytes);

					// verificamos respuesta ocsp si se quiere verificar la firma u se quiere obtener la informacion de los certificados
					if ((certificateChainAdESVerify || this.addRevocationInfoFromOcspResponder) && !CryptoUtils.verifyOcspResponse(cert, basicResp, issuerCert, strictVerify, this.addRevocationInfoFromOcspResponder, this.revocationStatus)) throw new Exception("Respuesta ocsp no verificada correctamente");

					// Decodificamos la respuesta (BasicOCSPResp)
					basicRespHashMap = ocspRequestFormatter.processResponse(basicResp);

					// Recorremos la respuesta y dejamos las respuestas en el mapa verifiedCrls
					for (Iterator it = basicRespHashMap.entrySet().iterator(); it.hasNext();) {
						Map.Entry mapEntry = (Map.Entry) it.next();
						Object vobject = mapEntry.getValue();

						if (vobject == CertificateStatus.GOOD) {

							// Guardamos la respuesta OCSP en verifiedCrls
							this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + this.chainIndex, ocspResp);
							this.revocationMethod = REV_MET_OCSP; // OCSP
							result = CORRECTO;

						} else if (vobject instanceof RevokedStatus) {

							// Actualmente revocado, verificamos si estaba revocado en fecha de la firma
							revokeDate = ((RevokedStatus) vobject).getRevocationTime();

							if (revokeDate != null) {
								if (date != null && !date.before(revokeDate)) {// fecha revocacion anterior a fecha firma
									result = REVOCADOENFECHAFIRMA;
								} else {
									result = REVOCADOACTUAL;
								}
							} else {
								logger.warn("[checkRevocationByOCSP] Se ha consultado la respuesta ocsp, pero no hay fecha en la respuesta. No se puede comprobar el estado de revocacion.");
								result = NOCONSULTADO;
							}
							// Guardamos la respuesta OCSP en verifiedCrls
							this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + this.chainIndex, ocspResp);
							this.revocationMethod = REV_MET_OCSP; // OCSP
							this.revocationDate = revokeDate;
						} else if (vobject instanceof UnknownStatus) {

							// No se ha podido consultar el certificado
							result = NOCONSULTADO;

						} else if (vobject instanceof OCSPRespStatus) { // MALFORMED_REQUEST INTERNAL_ERROR, TRY_LATER, SIG_REQUIRED,
							// UNAUTHORIZED.
							result = ERROR;

						} else {
							// Estado desconocido, lo consideramos error.
							result = ERROR;
						}

					}
				}

			}

			// parar cronometro
			Chrono.stopChrono("Peticion OCSP");

		} catch (Exception e) {
			logger.errorWithTrace("Error comprobando OCSP '" + ocspUrl + "' para: " + cert.getIssuerDN(), e);
			result = ERROR;

		} finally {
			// liberamos objetos
			attr = null;
			ocspCheckPolicy = null;
		}

		// dejamos estado global de la comprobacion para este certificado
		return result;
	}

	/**
	 * Comprobación del estado de revocación del certificado mediante LDAP.
	 * 
	 * @param cert
	 *            certificado a comprobar.
	 * @param date
	 *            fecha para la comprobacion.
	 * @param issuerCert
	 *            certificado de la CA emisora.
	 * @param verifySignature
	 *            solicitud de verificación de firma de los CRL/ OCSP consultadas.
	 * @param strictVerify
	 *            true si se quiere utilizar la verificación estricta de firmas o false en caso contrario. <b>En NINGÚN CASO utilizar true para determinar si un certificado es válido o NO</b>.
	 * @return el estado del certificado.
	 */
	private int checkRevocationByLdap(X509Certificate cert, Date date, X509Certificate issuerCert, boolean verifySignature, boolean strictVerify) {

		Attributes attributes = null;
		Attribute attr = null;
		DirContext context = null;
		X509CRL crl = null;
		CertificateFactory certfactory = null;
		String contextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
		String url = null;
		String authentication = null;
		String securityReferral = "follow";
		String principal = null;
		String credentials = null;
		int result = NOCONSULTADO;

		try {

			if (this.ldapParameters != null) {

				CertificateAttributes certAtributos = null;
				certAtributos = new CertificateAttributes(cert);

				Hashtable environment = new Hashtable();

				// Recogemos servidor Ldap de los parametros o del archivo
				// properties para la CA que se esté verificando
				String certIssuerDN = certAtributos.getIssuerDN();
				if (((url = (String) this.ldapParameters.get(providerUrlKey)) == null) || (url.equals(""))) {
					url = findLdapUrl(certIssuerDN);
				}

				// parametros ldap por defecto
				authentication = (String) this.ldapParameters.get(authenticationKey);
				principal = (String) this.ldapParameters.get(principalKey);
				credentials = (String) this.ldapParameters.get(credentialsKey);

				// Establecer las propiedades del contexto
				environment.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);

				// URL del servicio de directorio
				environment.put(Context.PROVIDER_URL, url);
				environment.put(Context.REFERRAL, securityReferral);

				// Para directorios que requieren autenticacion,
				// se usa el login
				if ((principal != null) && (credentials != null) && (!principal.equals("")) && (!credentials.equals(""))) {

					if (authentication != null) {
						environment.put(Context.SECURITY_AUTHENTICATION, authentication);
					}

					if (!principal.toLowerCase().startsWith("cn")) {
						if (certIssuerDN.toLowerCase().equals("fnmt")) {
							principal = "CN=" + principal;
						} else {
							principal = "CN=" + principal;
						}
					}

					// Establecer las propiedades del contexto
					environment.put(Context.SECURITY_PRINCIPAL, principal);
					environment.put(Context.SECURITY_CREDENTIALS, credentials);
				}

				// Crea el contexto inicial
				context = new InitialDirContext(environment);

				logger.info("Conexion Ldap con exito");

				context.getAttributes(certIssuerDN);

				certfactory = CertificateFactory.getInstance("X.509", "BC");

				// recuperando puntos de distribucion del certificado
				String cdp = certAtributos.transformExtensionListValueToString(certAtributos.getExtensionListValue(X509Extensions.CRLDistributionPoints.getId()));
				attributes = context.getAttributes(cdp);

				// Si el servidor LDAP no contiene el atributo se produce una excepcion
				attr = attributes.get("certificateRevocationList;binary");
				ByteArrayInputStream bAIS = new ByteArrayInputStream((byte[]) attr.get());
				crl = (X509CRL) certfactory.generateCRL(bAIS);

				logger.info("Comprobacion del estado del certificado mediante CRL (Ldap)");

				// Comprobamos el certificado con la crl actual
				result = checkStoredCrl(crl, cert, date, issuerCert, verifySignature, strictVerify);

				// añadimos al mapa de verifiedCrls para posteriormente recuperarlo en la verificacion del certificado
				this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + chainIndex, crl); // CRL object
				this.revocationMethod = REV_MET_LDAP; // LDAP

			} else {
				// Parametros por defecto (inexistentes) en la conexion Ldap
				logger.info("Parametros por defecto en la conexion de Ldap para la Verificacion");
				logger.warn("No consultado por LDAP.");
			}

		} catch (Exception e) {
			logger.error("Error en la verificacion del certificado mediante Ldap", e);
			result = ERROR;
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (Exception e) {
					logger.error("Error al cerrar conexion Ldap", e);
				}
			}
		}

		return result;
	}

	/**
	 * Obtiene el estado del certificado utilizando los mecanismos clásicos de extensión cdp, ocsp y mediante el servicio de obtención de direcciones ldap/crl.
	 * 
	 * @param cert
	 *            certificado a comprobar.
	 * @param customCheckMethod
	 *            método de verificación que utilizar.
	 * @param issuerCert
	 *            certificado de la CA emisora.
	 * @param signingParams
	 *            indica los parámetros de firma (byte[] certificado1, string clave 1) para consultar por ocsp los certificados.
	 * @param date
	 *            fecha para la comprobacion.
	 * @param verifySignature
	 *            solicitud de verificación de firma de los CRL/ OCSP consultadas.
	 * @param strictVerify
	 *            true si se quiere utilizar la verificación estricta de firmas o false en caso contrario. <b>En NINGÚN CASO utilizar true para determinar si un certificado es válido o NO</b>.
	 * @return el estado del certificado.
	 */
	protected int checkRevocation(X509Certificate cert, String customCheckMethod, X509Certificate issuerCert, HashMap signingParams, Date date, boolean verifySignature, boolean strictVerify) {

		CertificateAttributes attr = null;
		String proxy = null;
		int res = 0;

		// generamos instancia para recoger propiedades almacenadas en el certificado
		attr = new CertificateAttributes(cert);

		// obtenemos el metodo de verificacion que utilizaremos, por defecto es el que viene por parametro
		if ((proxy = PropertiesManager.getProperty("crypto", "revmethod")) != null && !proxy.equals("")) {
			// forzar mecanismo de comprobacion
			customCheckMethod = proxy;
			logger.error("Forzado mecanismo de comprobacion de certificado a " + proxy);
		}

		if ((customCheckMethod != null && customCheckMethod.equals(REV_MET_OCSP))) {
			res = checkRevocationByOcsp(cert, issuerCert, signingParams, date, verifySignature, strictVerify); // OCSP
		} else {
			if ((customCheckMethod != null && customCheckMethod.equals(REV_MET_CRL))) {
				res = checkRevocationByCrlList(attr, cert, date, issuerCert, verifySignature, strictVerify); // CRL
			} else {
				if ((customCheckMethod != null && customCheckMethod.equals(REV_MET_LDAP))) {
					res = checkRevocationByLdap(cert, date, issuerCert, verifySignature, strictVerify); // LDAP
				} else { // customCheckMethod.equals(REV_MET_DEFAULT) o
					// revocadolist
					res = checkRevocationByOcsp(cert, issuerCert, signingParams, date, verifySignature, strictVerify); // OCSP
					if (res == NOCONSULTADO || res == ERROR) {
						res = checkRevocationByCrlList(attr, cert, date, issuerCert, verifySignature, strictVerify); // CRL
						if (res == NOCONSULTADO || res == ERROR) {
							res = checkRevocationByLdap(cert, date, issuerCert, verifySignature, strictVerify); // LDAP
							if (res == ERROR || res == NOCONSULTADO) {
								// No hay CRL, OCSP ni LDAP, probamos Cgi
								res = checkRevocationByCgi(cert);
							}
						}
					}
				}
			}
		}

		// dejamos log si la verificacion no fue correcta
		if (res == ERROR || res == NOCONSULTADO) logger.warn("No se ha podido consultar el estado para '" + cert.getSubjectX500Principal().getName() + "' por ninguno de los mecanismos posibles");

		if (res == ERROR || res == NOCONSULTADO) {
			res = NOCONSULTADO;
		}
		return res;
	}

	public X509CRL[] getChainCRL(Certificate[] chain) {

		List cdps = null;
		X509CRL[] certChain = null;
		try {

			certChain = new X509CRL[1];
			if (chain.length > 0) {
				cdps = getCrlDistributionUrls((X509Certificate) chain[0]);
				if ((cdps != null) && (cdps.size() > 0)) {
					certChain[0] = fetchCrlFromUrl((String) (cdps.get(0)));
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("Error en la obtencion de la CRL", e);
		}

		return certChain;
	}

	/**
	 * Obtiene la fecha de revocación.
	 * 
	 * @return revocationDate Date de revocación.
	 */
	public Date getRevocationDate() {
		return revocationDate;
	}

	public Date getThisUpdateCRLDate() {
		return thisUpdateDate;
	}

	public Date getNextUpdateCRLDate() {
		return nextUpdateDate;
	}

	/**
	 * Obtiene la razón de revocación.
	 * 
	 * @return codigo Código de revocación.
	 */

	public int getRevocationReason() {
		return revocationReason;
	}

	/**
	 * Verifica si el certificado está revocado comprobando su número de serie.
	 * 
	 * @param serialNumber
	 *            El número de serie del certificado.
	 * @param crl
	 *            El fichero de revocación.
	 * @return <b>true</b> si está revocado.
	 */
	public boolean isRevoked(BigInteger serialNumber, X509CRL crl) {
		boolean isRevoked = false; // El estado se ha obtenido correctamente

		try {
			Set crlEntries = crl.getRevokedCertificates();
			Iterator itr = crlEntries.iterator();
			while (itr.hasNext()) {
				X509CRLEntry crlEntry = (X509CRLEntry) itr.next();

				if (crlEntry.getSerialNumber().equals(serialNumber)) {
					revocationDate = crlEntry.getRevocationDate();
					isRevoked = true;
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("Error en el proceso de combrobacion del estado de revocacion del certificado", e);
			isRevoked = false;
		}
		return isRevoked;
	}

	/**
	 * Comprueba si el certificado está revocado en la crl indicada.
	 * 
	 * @param crlUrl
	 *            url del crl a comprobar.
	 * @param serialNumber
	 *            Número serie del certificado a consultar.
	 * @param useCache
	 *            true si se quiere utilizar la cache de crl's en disco.
	 * @return 1 si está revocado, 0 si no lo está, 2 en caso de error.
	 */
	protected int checkCRLByPath(String crlUrl, BigInteger serialNumber, boolean useCache) {

		boolean isRevoked = false;
		int retornoObtenido = CORRECTO;
		X509CRL crl = null;

		Chrono.initChrono(this);

		try {

			// cargamos crl en memoria
			if ((crl = loadCrlFromCache(crlUrl, useCache)) == null) {

				// la crl no está en cache, procedemos a descargarla de la ubicación
				String crlFileName = FileToolbox.scapeFileName(crlUrl);
				crl = downloadCrl(crlUrl);

				// añadimos la crl a la cache
				crlCache.put(crlFileName, crl);

				try {

					// almacenar la crl en el directorio temporal
					FileToolbox.saveToFile(crlCacheDir + crlFileName, crl.getEncoded());

				} catch (Exception e) {
					logger.errorWithTrace("Error al almacenar CRL '" + crlUrl + "' en cache", e);
				}
			}

			if (crl != null) {
				// obtenemos la fecha de actualizacion de la crl
				this.thisUpdateDate = crl.getThisUpdate();
				// obtenemos la fecha de nextupdate y la guardamos como fecha de caducidad de la lista de revocado
				this.nextUpdateDate = crl.getNextUpdate();
			}

			// comprobamos el estado de revocacion del certificado exhibido
			isRevoked = isRevoked(serialNumber, crl);

			// añadimos al mapa de verifiedCrls para posteriormente recuperarlo en la verificacion del certificado
			this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + crlUrl, crl); // CRL object

			if (logger.isDebugEnabled()) {
				logger.debug("Comprobacion CRL '" + crlUrl + "': " + isRevoked);
			}

			// Parar cronometro
			Chrono.stopChrono("CheckCRL");

			if (isRevoked) retornoObtenido = 1; // revocado

		} catch (Exception e) {
			logger.errorWithTrace("Error al comprobar CRL", e);
			retornoObtenido = 2; // error
		}
		return retornoObtenido;
	}

	/**
	 * Recoge el estado del certificado a partir de los puntos de distribución.
	 * 
	 * @param attributes
	 *            atributos del certificado.
	 * @param certificate
	 *            certificado a comprobar.
	 * @param date
	 *            fecha para la comprobacion.
	 * @param certificateChain
	 *            certificado de la CA emisora.
	 * @param verifySignature
	 *            solicitud de verificación de firma de los CRL/ OCSP consultadas.
	 * @param strictVerifySignature
	 *            true si se quiere utilizar la verificación estricta de firmas o false en caso contrario. <b>En NINGÚN CASO utilizar true para determinar si un certificado es válido o NO</b>.
	 * @return el estado del certificado.
	 */
	private int checkRevocationByCrlList(CertificateAttributes attributes, X509Certificate certificate, Date date, X509Certificate certificateChain, boolean verifySignature, boolean strictVerifySignature) {

		String certIssuerDN = null;
		String url = null;
		List cdps = null;
		int resultStatus = NOCONSULTADO;
		List crlUrls = null;

		// Recogemos rutas de crl de la politica
		try {

			// Obtenemos listado de urls para el emisor
			if (((crlUrls = getCrlCheckUrls(certIssuerDN = attributes.getIssuerDN())) != null) && (crlUrls.size() > 0)) {

				for (int z = 0; z < crlUrls.size(); z++) {

					url = crlUrls.get(z).toString();
					resultStatus = checkCrlFromUrl(url, certificate, date, certificateChain, verifySignature, strictVerifySignature);
					if (resultStatus != NOCONSULTADO && resultStatus != ERROR) {
						break;
					}
				}
			}

			// Leemos propiedades de distribución del certificado
			// Comprobamos si estamos sin conexion a alguna crl
			if (resultStatus == NOCONSULTADO || resultStatus == ERROR) {

				// Obtenemos listas de revocados de este certificado, normalmente son LDAP o CRL, pero puede ser cualquier otro punto de distribución
				if (((cdps = getCrlDistributionUrls(certificate)) != null) && (cdps.size() > 0)) {
					for (int i = 0; i < cdps.size(); i++) { // Puede contener CRL+LDAP (o diferentes ubicaciones CRL)

						url = cdps.get(i).toString();

						if (url != null && url.toLowerCase().startsWith("ldap")) {
							resultStatus = checkRevocationByLdap(certificate, date, certificateChain, verifySignature, strictVerifySignature);
						} else {
							resultStatus = checkCrlFromUrl(url, certificate, date, certificateChain, verifySignature, strictVerifySignature);
						}
						if (resultStatus == NOCONSULTADO || resultStatus == ERROR) {
							// Si hay mas ubicaciones continuamos
							if (cdps.size() > 1) {
								continue;
							} else {
								break;
							}
						} else {
							// CRL consultada
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error("[checkRevocationByCRL] Error comprobando CRL.", e);
			resultStatus = ERROR;
		}

		return resultStatus;
	}

	/**
	 * Descarga y verifica la crl desde el servidor remoto.
	 * 
	 * @param crlUrl
	 *            url donde está alojada la crl.
	 * @param certificate
	 *            certificado.
	 * @param revocationDate
	 *            fecha para la comprobacion.
	 * @param certificateChain
	 *            certificado de la CA emisora.
	 * @param verifySignature
	 *            solicitud de verificación de firma de los CRL/ OCSP consultadas.
	 * @param strictVerifySignature
	 *            true si se quiere utilizar la verificación estricta de firmas o false en caso contrario. <b>En NINGÚN CASO utilizar true para determinar si un certificado es válido o NO</b>.
	 * @return el estado del certificado.
	 */
	private int checkCrlFromUrl(String crlUrl, Certificate certificate, Date revocationDate, X509Certificate certificateChain, boolean verifySignature, boolean strictVerifySignature) {

		X509CRL crl = null;
		int resultStatus = CORRECTO;
		X509CRLEntry crlEntry = null;
		boolean isRevoked = false;
		String crlFileName = null;

		this.revocationMethod = REV_MET_CRL;

		try {

			Chrono.initChrono(this);

			// buscamos crl en cache
			if ((crl = loadCrlFromCache(crlUrl, true)) == null) {

				// la crl no está en cache, procedemos a descargarla de la ubicación
				crlFileName = FileToolbox.scapeFileName(crlUrl);
				crl = downloadCrl(crlUrl);

				// añadimos crl al map para futuras consultas
				crlCache.put(crlFileName, crl);

				// almacenamos crl en fichero
				try {

					FileToolbox.saveToFile(crlCacheDir + crlFileName, crl.getEncoded());

				} catch (Exception e) {
					logger.errorWithTrace("Error al almacenar CRL '" + crlUrl + "' en cache", e);
				}

			}

			if (crl != null) {

				if (verifySignature) {

					// verificamos la crl si se quiere verificar la firma
					if (certificateChain == null) {
						throw new CRLException("[checkCRL] La crl no ha sido verificada correctamente, no se ha proporcionado certificado de ca emisora");
					}

					// Verificamos la crl con el certificado de la CA emisora
					boolean crlVerified = CryptoUtils.verifyCLR(crl, certificateChain, false, strictVerifySignature, null);
					if (!crlVerified) {
						throw new CRLException("[checkCRL] La crl no ha sido verificada correctamente");
					}
				}

				// comprobamos revocacion de certificado en la crl descargada
				crlEntry = crl.getRevokedCertificate(((X509Certificate) certificate).getSerialNumber());

				isRevoked = (crlEntry != null);

				// Guardamos la crl utilizada para eso en verifiedCrls
				this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + crlUrl, crl); // CRL object

				if (logger.isDebugEnabled()) {
					logger.debug("Comprobacion CRL '" + crlUrl + "': " + isRevoked);
				}

				// Paramos cronometro
				Chrono.stopChrono("CheckCRL");

				if (isRevoked) {
					this.revocationDate = crlEntry.getRevocationDate();
					if (revocationDate != null) {// fecha de revocacion anterior a la fecha de la firma
						if (!revocationDate.before(this.revocationDate)) {
							resultStatus = REVOCADOENFECHAFIRMA;
						} else {
							resultStatus = REVOCADOACTUAL;
						}
					} else {
						resultStatus = REVOCADOACTUAL;
					}
				}
			} else
				resultStatus = NOCONSULTADO;

		} catch (Exception e) {
			logger.errorWithTrace("Error al comprobar CRL '" + crlUrl, e);
			resultStatus = ERROR;
		}

		return resultStatus;
	}

	private int checkRevocationResponses(ArrayList verifiedCrls, Certificate certificate, Date date, X509Certificate issuerCert, boolean verifySignature, boolean strictVerify) {

		int resultStatus = NOCONSULTADO;
		try {

			// se recorre la informacion hasta obtener un resultado
			for (int i = 0; (i < verifiedCrls.size()) && (resultStatus == NOCONSULTADO); i++) {
				Object revocationInfo = verifiedCrls.get(i);

				if (revocationInfo instanceof X509CRL) {
					resultStatus = checkStoredCrl((X509CRL) revocationInfo, (X509Certificate) certificate, date, issuerCert, verifySignature, strictVerify);

				} else if (revocationInfo instanceof BasicOCSPResp) {
					resultStatus = checkBasicOcspResponse((BasicOCSPResp) revocationInfo, certificate, date);

				} else if (revocationInfo instanceof OCSPResp) {
					// para no repetir codigo vamos obtener los basicocspresp contenidos en las ocspresp
					resultStatus = checkOcspResponse((OCSPResp) revocationInfo, certificate, date);
				}
			}

		} catch (Exception e) {
			resultStatus = ERROR;
			logger.errorWithTrace("[checkRevocationResponses] Error recuperando estado del certificado.", e);
		}

		return resultStatus;
	}

	private int checkStoredCrl(X509CRL storedCrl, X509Certificate certificate, Date date, X509Certificate issuerCert, boolean verifySignature, boolean strictVerify) {

		int resultStatus = CORRECTO;
		X509CRLEntry crlEntry = null;
		boolean isRevoked = false;
		try {

			// verificar que la crl pertenezca a la ca del certificado
			if (certificate.getIssuerX500Principal().getName().equals(storedCrl.getIssuerX500Principal().getName())) {

				// obtenemos info de la crl
				crlEntry = storedCrl.getRevokedCertificate(certificate.getSerialNumber());

				isRevoked = (crlEntry != null);

				if (isRevoked) {

					// Retornamos la fecha en la que el certificado ha sido revocado
					this.revocationDate = crlEntry.getRevocationDate();
					if (date != null) {
						if (crlEntry != null) {
							if (!date.before(crlEntry.getRevocationDate())) { // Esta revocado antes de la firma
								resultStatus = REVOCADOENFECHAFIRMA;
							} else { // revocado despues de la firma
								resultStatus = REVOCADOACTUAL;
							}
						} else {
							resultStatus = NOCONSULTADO;
						}
					} else { // revocado
						resultStatus = REVOCADOACTUAL;
					}
				}

				// verificamos la crl si se quiere verificar la firma
				if (verifySignature) {
					if (issuerCert != null) {

						// la crl se verifica con el certificado de la CA emisora
						if (!CryptoUtils.verifyCLR(storedCrl, issuerCert, false, strictVerify, date)) {
							resultStatus = ERROR;
						}

					} else {
						resultStatus = ERROR;
					}

				}
				// insertamos la revocation list al array de crls verificadas
				this.revocationMethod = REV_MET_REVOCATION_LIST; // REVOCATION LIST
				this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + certificate.getIssuerX500Principal().toString(), storedCrl); // CRL object

			} else {
				// la crl no coincide las issueres no se corresponden
				resultStatus = NOCONSULTADO;
			}

		} catch (Exception e) {
			resultStatus = ERROR;
			logger.errorWithTrace("[checkCRL] Error comprobando respuestas crl almacenadas en fichero firmado.", e);
		}
		return resultStatus;
	}

	private int checkBasicOcspResponse(BasicOCSPResp basicOCSPResp, Certificate certificate, Date date) {

		SingleResp[] responses = null;
		int certStatus = NOCONSULTADO;

		try {
			responses = basicOCSPResp.getResponses();

			for (int i = 0; i < responses.length; i++) {

				// si es el mismo certificado que se puede comprobar entonces se verifica
				if (responses[i].getCertID().getSerialNumber().equals(((X509Certificate) certificate).getSerialNumber())) {

					if (responses[i].getCertStatus() == CertificateStatus.GOOD) {

						logger.debug("Verificacion AdEs: respuesta OCSP desconocida, el certificado es valido");
						certStatus = CORRECTO;

					} else if (responses[i].getCertStatus() instanceof OCSPRespStatus) {

						logger.debug("Verificacion AdEs: respuesta OCSP desconocida, el certificado no es correcto");
						certStatus = ERROR;

					} else if (responses[i].getCertStatus() instanceof RevokedStatus) {

						logger.debug("Verificacion AdEs: respuesta OCSP desconocida, el certificado esta revocado");
						Date revokeDate = ((RevokedStatus) responses[i].getCertStatus()).getRevocationTime();

						if (revokeDate != null) {
							if (date != null && !date.before(revokeDate)) {
								certStatus = REVOCADOENFECHAFIRMA;
							} else {
								certStatus = REVOCADOACTUAL;
							}
						} else {
							logger.warn("Verificacion AdEs: Se ha consultado la respuesta ocsp, pero no hay fecha en la respuesta. No se puede comprobar el estado de revocacion.");
							certStatus = NOCONSULTADO;
						}
					} else if (responses[i].getCertStatus() instanceof org.bouncycastle.ocsp.UnknownStatus) {
						logger.debug("Verificacion AdEs: respuesta OCSP desconocida, el certificado no ha podido ser consultado");
						certStatus = NOCONSULTADO;
					} else {
						logger.debug("Verificacion AdEs: respuesta OCSP desconocida, el certificado no es valido");
						certStatus = NOCONSULTADO;
					}

					// Informamos del metodo con el que hemos verificado el certificado
					this.revocationMethod = REV_MET_REVOCATION_LIST; // REVOCATION_LIST

					this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + chainIndex, basicOCSPResp); // respuesta OCSP
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return certStatus;
	}

	private int checkOcspResponse(OCSPResp oCSPResp, Certificate certificate, Date date) {
		SingleResp[] responses = null;
		BasicOCSPResp basicOCSPResp = null;
		int certificateStatus = NOCONSULTADO;
		try {

			if (oCSPResp.getStatus() == 0) { // SUCCESSFUL

				basicOCSPResp = (BasicOCSPResp) oCSPResp.getResponseObject();
				responses = basicOCSPResp.getResponses();

				for (int i = 0; i < responses.length; i++) {
					// si es el mismo certificado que se puede comprobar entonces se verifica
					if (responses[i].getCertID().getSerialNumber().equals(((X509Certificate) certificate).getSerialNumber())) {
						if (responses[i].getCertStatus() == CertificateStatus.GOOD) {

							logger.debug("Verificacion AdES: respuesta OCSP Correcta, el certificado es valido");
							certificateStatus = CORRECTO;

						} else if (responses[i].getCertStatus() instanceof OCSPRespStatus) {

							logger.debug("Verificacion AdES: respuesta OCSP Correcta, el certificado no es correcto");
							certificateStatus = ERROR;

						} else if (responses[i].getCertStatus() instanceof RevokedStatus) {

							logger.debug("Verificacion AdES: respuesta OCSP Correcta, el certificado esta revocado");
							Date revokeDate = ((RevokedStatus) responses[i].getCertStatus()).getRevocationTime();
							if (revokeDate != null) {
								if (date != null && !date.before(revokeDate)) {
									certificateStatus = REVOCADOENFECHAFIRMA;
								} else {
									certificateStatus = REVOCADOACTUAL;
								}
							} else {
								logger.warn("Verificacion AdEs: Se ha consultado la respuesta ocsp, pero no hay fecha en la respuesta. No se puede comprobar el estado de revocacion.");
								certificateStatus = NOCONSULTADO;
							}
						} else if (responses[i].getCertStatus() instanceof UnknownStatus) {
							logger.debug("Verificacion AdES: respuesta OCSP Correcta, el certificado no ha podido ser consultado");
							certificateStatus = NOCONSULTADO;
						} else {
							logger.debug("Verificacion AdES: respuesta OCSP Correcta, el certificado no es valido");
							certificateStatus = NOCONSULTADO;
						}

						// Informamos del metodo con el que hemos verificado el certificado
						this.revocationMethod = REV_MET_REVOCATION_LIST; // REVOCATION_LIST

						this.verifiedCrls.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + chainIndex, oCSPResp); // respuesta OCSP
					}
				}

			} else if (oCSPResp.getStatus() == 1) { // MALFORMED_REQUEST
				if (logger.isDebugEnabled()) {
					logger.debug("Verificacion AdES: respuesta OCSP Incorrecta ('MALFORMED_REQUEST'), estado : " + oCSPResp.getStatus());
				}
				certificateStatus = ERROR;
			} else if (oCSPResp.getStatus() == 2) { // INTERNAL_ERROR
				if (logger.isDebugEnabled()) {
					logger.debug("Verificacion AdES, respuesta OCSP Incorrecta ('INTERNAL_ERROR'), estado : " + oCSPResp.getStatus());
				}
				certificateStatus = ERROR;
			} else if (oCSPResp.getStatus() == 3) { // TRY_LATER
				if (logger.isDebugEnabled()) {
					logger.debug("Verificacion AdES, respuesta OCSP Incorrecta ('TRY_LATER'), estado : " + oCSPResp.getStatus());
				}
				certificateStatus = ERROR;
			} else if (oCSPResp.getStatus() == 5) { // SIG_REQUIRED
				if (logger.isDebugEnabled()) {
					logger.debug("Verificacion AdES, respuesta OCSP Incorrecta ('SIG_REQUIRED'), estado : " + oCSPResp.getStatus());
				}
				certificateStatus = ERROR;
			} else if (oCSPResp.getStatus() == 6) { // UNAUTHORIZED
				if (logger.isDebugEnabled()) {
					logger.debug("Verificacion AdES, respuesta OCSP Incorrecta ('UNAUTHORIZED'), estado : " + oCSPResp.getStatus());
				}
				certificateStatus = ERROR;
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Verificacion AdES: respuesta OCSP Incorrecta, estado : " + oCSPResp.getStatus());
				}
				certificateStatus = ERROR;
			}

		} catch (Exception e) {
			logger.errorWithTrace("[checkOCSP] Error comprobando OCSP", e);
		}

		return certificateStatus;
	}

	/**
	 * Comprueba el certificado mediante CGI. La url del CGI depende del punto de distribución.
	 * 
	 * @param cert
	 *            certificado a comprobar
	 * @return el estado del certificado.
	 */
	private int checkRevocationByCgi(X509Certificate cert) {

		ArrayList cgiUrls = null;
		String url = null;

		int result = NOCONSULTADO; // No consultado

		try {

			// Obtenemos rutas de los CGI
			if (((cgiUrls = getCgiUrls(cert)) != null) && (cgiUrls.size() > 0)) { // puede contener varios CGIs
				for (int i = 0; i < cgiUrls.size(); i++) {
					url = cgiUrls.get(i).toString();
					result = queryCgiCrl(cert, url); // CORRECTO, REVOCADOENFECHAFIRMA, ERROR, NOCONSULTADO
					if (result != NOCONSULTADO && result != ERROR) {
						break;
					}
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("Error al comprobar CRL contra el CGI.", e);
			result = ERROR;
		}

		return result;
	}

	/**
	 * Método que obtiene el estado del certificado mediante método CGI.
	 * 
	 * @param certificate
	 *            certificado que verificar
	 * @param url
	 *            url del servicio que obtiene el estado de un certificado.
	 * @return el estado del certificado
	 */
	private static int queryCgiCrl(X509Certificate certificate, String url) {

		String status = null;
		DataInputStream is = null;
		int retornoObtenido = CORRECTO;

		try {

			BigInteger serial = certificate.getSerialNumber();

			// pasamos serial a hexadecimal
			String serialHex = Conversions.bigIntToHex(serial);

			// añadimos el numero de serie a la url
			url += serialHex.toUpperCase();

			// contactamos con el servicio web
			URL query = new URL(url);
			HttpURLConnection http;
			http = URLUtil.generateHttpConnection(query);
			is = new DataInputStream(http.getInputStream());

			// recuperamos la respuesta
			String linea = null;
			while ((linea = is.readLine()) != null) {
				status = linea;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Comprobacion CRL '" + url + "': " + status);
			}

			if (status.equals("0")) {
				retornoObtenido = CORRECTO;
			} else {
				if (status.equals("1")) {
					retornoObtenido = REVOCADOENFECHAFIRMA;
				} else {
					retornoObtenido = NOCONSULTADO;
				}
			}

		} catch (Exception e) {
			retornoObtenido = ERROR;
			logger.errorWithTrace("Error al comprobar CRL contra el CGI: '" + url + "'", e);
		} finally {
			try {
				// cerramos manejador de conexion
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				logger.errorWithTrace("Error al cerrar manejador en CGI.", e);
			}
		}

		return retornoObtenido;
	}

	/**
	 * Descarga una CRL desde la url dada.
	 * 
	 * @param crlUrl
	 *            la URL desde donde obtener la CRL.
	 * @return CRL con la relación de certificados revocados.
	 */
	private static X509CRL fetchCrlFromUrl(String crlUrl) {
		CertificateFactory certFactory = null;
		X509CRL crl = null;
		DataInputStream is = null;

		try {

			certFactory = CertificateFactory.getInstance("X.509", "BC");

			// recuperando CRL
			URL query = new URL(crlUrl);

			HttpURLConnection http;
			http = URLUtil.generateHttpConnection(query);
			is = new DataInputStream(http.getInputStream());
			crl = (X509CRL) certFactory.generateCRL(is);

		} catch (Exception e) {
			logger.errorWithTrace("[returnCRL] Error devolviendo la crl", e);
			crl = null;
		} finally {
			try {

				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				logger.errorWithTrace("[returnCRL] Error cerrando manejador de la crl", e);
			}
		}

		return crl;
	}

	/**
	 * Genera un literal XPath seguro para el valor indicado.
	 * 
	 * @param value
	 *            valor a incluir en la expresion.
	 * @return literal XPath.
	 */
	private static String toXPathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * Determina las URLs para verificar el estado de los certificados del emisor especificado en el fichero de configuración.
	 * 
	 * @param issuer
	 *            Emisor de cuyo certificado obtener las URLs de clr.
	 * @return lista de URLs o null
	 */
	private static List getCrlCheckUrls(String issuer) {
		List crlChecksPolicyList = null;
		try {

			logger.debug("Buscando archivo de politica .....");

			// Obtenemos valores del XML mediante XPATH
			InputStream configFileStream = PropertiesManager.class.getResourceAsStream(policyFile);
			xmlXPathManager policyXPath = new xmlXPathManager(configFileStream);

			String crlPolicyList2[] = policyXPath.getAllValues("CertificateTrustPoints/CertificateTrustPoint[@TrustPoint=" + toXPathLiteral(issuer) + "]" + "/CRLChecks", "CRLCheck");

			// tenemos valores
			if (crlPolicyList2.length > 0) {

				// tratamos CRLs
				crlChecksPolicyList = Arrays.asList(crlPolicyList2);

			} else { // No hay CRL para este emisor
				if (logger.isDebugEnabled()) {
					logger.debug("No se han encontrado entradas de CRL en el archivo de politica para: " + issuer);
				}
			}

		} catch (TransformerException e) {
			crlChecksPolicyList = null;
			logger.errorWithTrace("No existe archivo de politica valido para comprobar CRL: ", e);
		} catch (Exception e) {
			crlChecksPolicyList = null;
			logger.errorWithTrace("No existe archivo de politica valido para comprobar CRL: ", e);
		}

		return crlChecksPolicyList;
	}

	/**
	 * Determina si se debe hacer una comprobación a un servicio OCSP de comprobación del estado del certificado.
	 * 
	 * @param issuer
	 *            haciendo referencia a la CA.
	 * @return politica OCSP [tipo, url del responder] o null si no hay politica.
	 */
	private static String[] getOcspCheckPolicy(String issuer) {
		InputStream configFileStream = null;
		String[] ocspChecksPolicy = null;
		String[] ocspChecksPolicyList = null;

		try {

			if (logger.isDebugEnabled()) logger.debug("Buscando archivo de politica .....");

			// Obtenemos valores del archivo de politica leyendo entrada por la CA que se esté verificando
			configFileStream = PropertiesManager.class.getResourceAsStream(policyFile);
			xmlXPathManager policyXPath = new xmlXPathManager(configFileStream);

			// comprobamos si se debe hacer consultas de ocsp para este emisor
			ocspChecksPolicyList = policyXPath.getAllValues("CertificateTrustPoints/CertificateTrustPoint[@TrustPoint=" + toXPathLiteral(issuer) + "]" + "/OCSPChecks", "OCSPCheck");

			// tenemos valores(politicas de ocsp internal o user)
			if (ocspChecksPolicyList.length > 0 && ocspChecksPolicyList[0] != null && !ocspChecksPolicyList[0].isEmpty()) {
				ocspChecksPolicy = new String[2];
				// verificamos si debemos utilizar el certificado interno o el inyectado por usuario para authenticar en el OCSP Responder
				if (ocspChecksPolicyList[0].equals("internal")) {
					logger.debug("Verificacion OCSP interna ...");
				} else {
					logger.debug("Verificacion OCSP externa ...");
				}
				ocspChecksPolicy[0] = ocspChecksPolicyList[0];
				ocspChecksPolicy[1] = null; // inicializamos info de url responder

				// comprobamos si existe una url del ocsp a tener en cuenta
				if ((ocspChecksPolicyList = policyXPath.getAllValues("CertificateTrustPoints/CertificateTrustPoint[@TrustPoint=" + toXPathLiteral(issuer) + "]" + "/OCSPChecks", "OCSPUrl")).length > 0) {
					if (ocspChecksPolicyList[0] != null && !ocspChecksPolicyList[0].isEmpty()) {
						// reemplazamos url
						logger.debug("Encontrada url del responder OCSP " + ocspChecksPolicyList[0] + " para " + issuer);
						ocspChecksPolicy[1] = ocspChecksPolicyList[0];
					} else {
						// no sustituimos url del responder ocsp
						logger.debug("No se sobreescribe la url del responder OCSP, url del responder OCSP vacia o no contiene un valor correcto");
					}
				} else { // no sustituimos url responder del certificado
					logger.debug("No se sobreescribe la url del responder OCSP");
					ocspChecksPolicy[1] = null;
				}

			}

		} catch (Exception e) {
			ocspChecksPolicy = null;
			logger.errorWithTrace("No existe archivo de politica valido para comprobar la URL del WS ", e);
		}

		return ocspChecksPolicy;

	}

	/**
	 * Determina la URL del servicio LDAP de obtención de CRLs.
	 * 
	 * @param issuer
	 *            información del emisor.
	 * @return URL al servicio LDAP.
	 */
	private String findLdapUrl(String issuer) {
		Properties configFile = null;
		String url = null;
		InputStream configFileStream = null;

		try {

			if (logger.isDebugEnabled()) logger.debug("Buscando archivo de politica .....");

			// Obtenemos valores del archivo de politica leyendo entrada por la CA que se esté verificando
			configFileStream = PropertiesManager.class.getResourceAsStream(ldapPolicyFile);
			configFile = new Properties();
			configFile.load(configFileStream);

			if (issuer.equals(cagvaIssuer))
				issuer = "cagva";
			else if (issuer.equals(cagva2Issuer))
				issuer = "cagva2";
			else if (issuer.equals(camerfirmaIssuer))
				issuer = "camerfirma";
			else if (issuer.equals(fnmtIssuer))
				issuer = "fnmt";
			else if (issuer.equals(valnomexIssuer))
				issuer = "valnomex";
			else if (issuer.equals(gseIssuer)) issuer = "gse";

			if (((url = configFile.getProperty(issuer)) == null) && (logger.isDebugEnabled())) {
				logger.debug("No se han encontrado entradas de LDAP en el archivo de politica para: " + issuer);
			}

		} catch (Exception e) {
			logger.errorWithTrace("No existe archivo de politica valido para comprobar la url de Ldap: ", e);
		} finally {
			try {
				// Cerramos el manejador de archivo
				if (configFileStream != null) {
					configFileStream.close();
				}
			} catch (IOException e) {
				logger.errorWithTrace("[loadLDAPPolicyProperties] Error al cerrar manejador.", e);
			}
		}

		return url;
	}

	/**
	 * Determina la URL del servicio OCSP.
	 * 
	 * @param issuer
	 *            CA emisora del certificado.
	 * @return la URL del servicio OCSP o null.
	 */
	private String findOcspUrl(String issuer) {

		Properties configFile = null;
		String url = null;
		InputStream configFileStream = null;

		try {

			if (logger.isDebugEnabled()) logger.debug("Buscando archivo de politica .....");

			// Obtenemos valores del archivo de politica leyendo entrada por la CA que se esté verificando
			configFileStream = PropertiesManager.class.getResourceAsStream(ocspPolicyFile);
			configFile = new Properties();
			configFile.load(configFileStream);

			if (issuer.equals(cagvaIssuer))
				issuer = "cagva";
			else if (issuer.equals(cagva2Issuer))
				issuer = "cagva2";
			else if (issuer.equals(camerfirmaIssuer))
				issuer = "camerfirma";
			else if (issuer.equals(fnmtIssuer))
				issuer = "fnmt";
			else if (issuer.equals(valnomexIssuer)) issuer = "valnomex";

			if (((url = configFile.getProperty(issuer)) == null) && (logger.isDebugEnabled())) {
				logger.debug("No se han encontrado entradas de OCSP en el archivo de politica para: " + issuer);
			}

		} catch (Exception e) {
			logger.errorWithTrace("No existe archivo de politica valido para comprobar la url de OCSP: ", e);
			url = null;
		} finally {
			try {
				// Cerramos el manejador de archivo
				if (configFileStream != null) {
					configFileStream.close();
				}
			} catch (IOException e) {
				logger.errorWithTrace("[loadLDAPPolicyProperties] Error al cerrar manejador.", e);
			}
		}

		return url;
	}

	/**
	 * Comprueba los puntos de distribución del certificado.
	 * 
	 * @param myCert
	 *            certificado.
	 * @return listado de rutas de distribución de CRL.
	 */
	private ArrayList getCrlDistributionUrls(X509Certificate myCert) {
		String entry = null;
		String octstr = "";

		ArrayList cdps = new ArrayList();
		Vector collectedValues = null;

		if (logger.isDebugEnabled()) logger.debug("Obteniendo rutas CRL desde el certificado ....");

		byte[] crldpExt = myCert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		if ((crldpExt) != null) {

			try {
				// Vamos a recoger todos los valores octet contenidos en este campo del certificado
				collectedValues = getOctetValues(crldpExt);

			} catch (Exception e) {
				logger.warn("No se han podido extraer rutas de la CRL del certificado" + e.getMessage());
				cdps = null;
				collectedValues = null;
			}

		}

		if (collectedValues != null) {
			// Cruzamos los valores para obtener los DN de las urls
			for (Object obj : collectedValues) {
				if (obj instanceof byte[]) { // rfc822=... | uri=...
					octstr = new String((byte[]) obj);
					cdps.add(octstr); // añadimos entrada

				} else if (obj instanceof String) { // directoryString=...

					String digitVal2 = (String) obj;
					// OID de atributo X.500 (2.5.4.3 | 2.5.4.6 | 2.5.4.10 | 2.5.4.11)
					if (digitVal2.equals("2.5.4.3")) {
						entry = "CN=";
					} else if (digitVal2.equals("2.5.4.6")) {
						entry = "C=";
					} else if (digitVal2.equals("2.5.4.10")) {
						entry = "O=";
					} else if (digitVal2.equals("2.5.4.11")) {
						entry = "OU=";
					} else { // No podemos decodificar
						entry = digitVal2 + ", ";
					}
					octstr += entry;
				}
			}

			if ((entry) != null && !(entry.equals(""))) { // Añadimos la entrada completa al listado de urls
				cdps.add(octstr);

			}
		} else {// en caso de error recuperando el string de las crl del certificado
			logger.error("No se han encontrado las entradas de CRL en el certificado para: " + myCert.getIssuerX500Principal().getName(X500Principal.RFC1779));
		}

		return cdps;
	}

	/**
	 * Determina la URL de la CGI.
	 * 
	 * @param mycert
	 *            certificado cuya entrada de CGI se busca
	 * @return la URL de la CGI a partir del certificado.
	 */
	private ArrayList getCgiUrls(X509Certificate mycert) {
		ArrayList cgiUrls = new ArrayList();
		String cgiValue = "";
		Iterator i = null;
		Vector collectedValues = null;

		if (logger.isDebugEnabled()) logger.debug("Extrayendo ruta CGI del certificado");

		byte[] crldpExt = mycert.getExtensionValue("2.16.840.1.113730.1.3");
		if ((crldpExt) != null) {

			try {
				// Vamos a recoger todos los valores octet contenidos en este campo del certificado
				collectedValues = getOctetValues(crldpExt);

			} catch (Exception e) {
				logger.warn("No se ha podido extraer ruta CGI del certificado" + e.getMessage());
			}
		}

		if (collectedValues != null) {
			// Cruzamos los valores obtenidos y obtenemos la entrada CGI
			i = collectedValues.iterator();

			while (i.hasNext()) {
				cgiValue = new String((byte[]) i.next());

				try {
					cgiUrls.add(cgiValue.replaceAll("URI:", ""));
				} catch (Exception e) {
					logger.warn("[loadCGI] Error cargando cgi.", e);
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("No se han encontrado las entradas de GGI en el certificado");
			}
			cgiUrls = null;
		}

		return cgiUrls;
	}

	private static ASN1Primitive parseAsn1Primitive(byte[] extVal) {

		ASN1InputStream oct = null;
		ASN1InputStream str = null;
		ASN1Primitive octSequence = null;
		byte[] octets = null;

		try {

			if (extVal != null) {
				oct = new ASN1InputStream(extVal);
				octets = ((ASN1OctetString) oct.readObject()).getOctets();
				str = new ASN1InputStream(octets);
				octSequence = str.readObject();
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error en getASN1Primitive", e);
		} finally {
			octets = null;
		}

		return octSequence;
	}

	private Vector getOctetValues(byte[] value) {

		Vector collectedValues = null;

		try {
			collectedValues = collectValues(parseAsn1Primitive(value));
		} catch (Exception e) {
			logger.errorWithTrace("[getOctetValues] Error recogiendo valores.", e);
			collectedValues = null;

		}
		return collectedValues;

	}

	/**
	 * Recoger todos los campos OCT contenidos en los puntos de distribucion, tanto CRL como CGI o similar
	 * 
	 * @param obj
	 *            objeto
	 * @return Vector
	 */
	private Vector collectValues(ASN1Primitive obj) {

		Enumeration e = null;
		Vector collectedValues2 = null;

		// Cogemos cada valor y recuperamos los octstr
		if (obj != null) {
			if (obj instanceof DERSequence) {
				Vector collectedValues = new Vector();

				e = ((DERSequence) obj).getObjects();
				while (e.hasMoreElements()) {
					collectedValues.addAll(collectValues((ASN1Primitive) e.nextElement()));
				}
				collectedValues2 = collectedValues;

			} else if (obj instanceof DLSequence) {
				Vector collectedValues = new Vector();

				e = ((DLSequence) obj).getObjects();
				while (e.hasMoreElements()) {
					collectedValues.addAll(collectValues((ASN1Primitive) e.nextElement()));
				}
				collectedValues2 = collectedValues;

			} else if (obj instanceof DERSet) {
				Vector collectedValues = new Vector();

				e = ((DERSet) obj).getObjects();
				while (e.hasMoreElements()) {
					collectedValues.addAll(collectValues((ASN1Primitive) e.nextElement()));
				}
				collectedValues2 = collectedValues;

			} else if (obj instanceof DERObjectIdentifier) {

				DERObjectIdentifier item = (DERObjectIdentifier) obj;

				Vector collectedValues = new Vector();

				collectedValues.add(item.getId());
				collectedValues2 = collectedValues;

			} else if (obj instanceof DERIA5String) {
				Vector collectedValues = new Vector();

				DERIA5String item = (DERIA5String) obj; // string for use for rfc822Names
				collectedValues.add(item.getOctets());
				collectedValues2 = collectedValues;

			} else if (obj instanceof DERPrintableString) {
				Vector collectedValues = new Vector();

				DERPrintableString item = (DERPrintableString) obj; // string for use for directoryNames
				collectedValues.add(item.getString());
				collectedValues2 = collectedValues;

			} else if (obj instanceof DERUTF8String) {
				Vector collectedValues = new Vector();

				DERUTF8String item = (DERUTF8String) obj; // string for use for directoryNames
				collectedValues.add(item.getString());
				collectedValues2 = collectedValues;

			} else if (obj instanceof DERTaggedObject) {

				DERTaggedObject item = (DERTaggedObject) obj; // tagged string for use for directoryNames, rfc822 and
				// uri
				if (item.isExplicit() && !item.isEmpty()) {
					collectedValues2 = collectValues(item.getObject());
				} else {
					try {
						DEROctetString item2 = (DEROctetString) item.getObject().toASN1Primitive();
						byte[] octets = item2.getOctets();
						Vector collectedValues = new Vector();
						collectedValues.add(octets);
						collectedValues2 = collectedValues;
					} catch (Exception ex) {
						collectedValues2 = collectValues(item.getObject());
					}
				}
			}
		}
		return collectedValues2;
	}

	/**
	 * Solicita para la peticion OCSP.
	 * 
	 * @param urlString
	 *            cadena que representa a la url.
	 * @param req
	 *            la petición OCSP en formato array de Bytes.
	 * @return la respuesta en OCSP en formato array de Bytes.
	 * @throws MalformedURLException
	 *             excepcion tratando URL.
	 * @throws ProtocolException
	 *             no es HTTP.
	 * @throws IOException
	 *             error genérico.
	 * @throws Exception
	 *             error genérico.
	 */
	private byte[] postOcspRequest(String urlString, byte[] req) throws MalformedURLException, ProtocolException, IOException, Exception {
		HttpURLConnection con;
		OutputStream os = null;
		InputStream in = null;
		int responseLength;
		int totalBytesRead = 0;
		byte[] resp = null;

		String timeout = null;

		URL url = new URL(urlString);
		con = URLUtil.generateHttpConnection(url);

		// recogemos el timeout personalizado para la consulta de OCSP
		if ((timeout = getCustomOcspTimeout()) != null) {
			logger.debug("OCSP - Custom timeout : " + timeout);
			con.setConnectTimeout(Integer.valueOf(timeout));
			con.setReadTimeout(Integer.valueOf(timeout));
		} else {
			// timeout por defecto
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
		}

		con.setAllowUserInteraction(false);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Length", Integer.toString(req.length));
		con.setRequestProperty("Content-Type", "application/ocsp-request");
		os = null;
		try {
		os = con.getOutputStream();
		os.write(req);
		con.connect();
		os.close();
		os = null;

		String tipo;
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			resp = null;
		} else if ((tipo = con.getContentType()) != null && tipo.equals("application/ocsp-response")) {

			if ((responseLength = con.getContentLength()) <= 0) {
				resp = null;
			} else {
				in = con.getInputStream();
				resp = new byte[responseLength];

				int bytesRead;
				while (((bytesRead = in.read(resp, totalBytesRead, responseLength - totalBytesRead)) != -1)) {
					totalBytesRead += bytesRead;
					if (totalBytesRead == responseLength) {
						break;
					}
				}

				if (totalBytesRead != responseLength) {
					resp = null;
				}

				in.close();
				in = null;
			}
		} else {
			resp = null;
		}

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					logger.error("Error al cerrar stream OCSP", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("Error al cerrar stream OCSP", e);
				}
			}
			con.disconnect();
		}
		con = null;

		return resp;
	}

	/**
	 * @return the ldapParameters
	 */
	public HashMap getLdapParameters() {
		return ldapParameters;
	}

	/**
	 * @param ldapParameters
	 *            the ldapParameters to set
	 */
	public void setLdapParameters(HashMap ldapParameters) {
		this.ldapParameters = ldapParameters;
	}

	public String getRevocationMethod() {
		return this.revocationMethod;
	}

	public CertificateStatusResponse getRevocationStatus() {
		return this.revocationStatus;
	}

	/* utilizado para pasar los resultados al verificar el certificado mediante CheckCertificate */
	public Collection getVerifiedCRLs() {

		Collection lista = null;

		if (this.verifiedCrls != null) {
			lista = this.verifiedCrls.values();
		}

		return lista;
	}

	/**
	 * Obtiene el objeto X509CRL de la estructura en memoria o archivo validado.
	 * 
	 * @param crlUrl
	 *            uri del crl.
	 * @param initCache
	 *            true si se debe consultar la cache de crl's en disco.
	 * @return certificado x509 crl.
	 */
	private static X509CRL loadCrlFromCache(String crlUrl, boolean initCache) {

		X509CRL result = null;
		FileInputStream fis = null;
		File archivo = null;
		String crlFileName = null;

		try {

			crlFileName = FileToolbox.scapeFileName(crlUrl);

			// recuperar de memoria
			if ((result = crlCache.get(crlFileName)) == null) {

				if ((archivo = new File(crlCacheDir + crlFileName)).exists() && initCache) {
					// recuperamos del directorio temporal
					fis = new FileInputStream(archivo);
					result = CryptoUtils.generateCRLFromStream(fis);

					if (result.getNextUpdate().before(new Date())) {
						// si la crl ha caducado la eliminamos
						result = null;
						archivo.delete();

					} else {
						// cargar crl en cache
						if (logger.isDebugEnabled()) {
							logger.debug("Comprobamos CRL '" + crlUrl + "' en cache de disco local");
						}

						crlCache.put(crlFileName, result);
					}

				}

			} else if (result.getNextUpdate().before(new Date())) {
				// la crl almacenada en memoria ha caducado la eliminamos
				result = null;
				crlCache.remove(crlFileName);
			}

		} catch (Exception e) {
			logger.errorWithTrace("[checkCRLFromCache] Error consultando la crl en cache", e);
		} finally {
			try {

				if (fis != null) {
					fis.close();
				}

			} catch (IOException e) {
				logger.errorWithTrace("[checkCRLFromCache] Error al cerrar stream", e);
			}

			crlFileName = null;
			fis = null;
			archivo = null;

		}

		return result;
	}

	/**
	 * Descarga la CRL desde la ubicacion original, teniendo en cuenta el timeout de conexion.
	 * 
	 * @param crlUrl
	 *            url de la crl.
	 * @return certificado x509 crl.
	 * @throws Exception
	 *             error en la descarga.
	 */
	private static X509CRL downloadCrl(String crlUrl) throws Exception {
		X509CRL result;
		DataInputStream dis = null;
		InputStream is = null;

		try {

			HttpURLConnection conn;
			conn = URLUtil.generateHttpConnection(new URL(crlUrl));
			conn.setInstanceFollowRedirects(true);
			URLConnection urlConnection = conn;
			urlConnection.setConnectTimeout(crlConnectionTimeout);
			urlConnection.setReadTimeout(crlConnectionTimeout);

			// obtenemos el tamaño de la crl que vamos a descargar
			int crlSize = urlConnection.getContentLength();

			is = urlConnection.getInputStream();
			dis = new DataInputStream(is);

			if (crlSize > 0) {
				byte[] crlArray = new byte[crlSize];
				dis.readFully(crlArray);
				result = CryptoUtils.generateCRLFromStream(new ByteArrayInputStream(crlArray));

			} else {
				result = CryptoUtils.generateCRLFromStream(is);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Comprobamos CRL '" + crlUrl + "' descargando desde ubicacion original");
			}

		} catch (Exception e) {
			logger.error("[downloadCRL] Error en la descarga de la crl", e);
			throw e;
		} finally {
			try {

				if (is != null) {
					is.close();
				}

				if (dis != null) {
					dis.close();
				}

			} catch (IOException e) {
				logger.errorWithTrace("[downloadCRL] Error al cerrar streams", e);
			}
		}

		return result;
	}

	/**
	 * Elimina la información del map de crls.
	 * 
	 * @return true si el proceso de eliminacion fue exitoso.
	 */
	public boolean removeMemoryCache() {
		return clearMemoryCache();
	}

	/**
	 * Método utilizado para mapear en memoria todas las crl's almacenadas en el path dado.
	 * 
	 * @param path
	 *            de acceso local.
	 * @return true si fue cargado correctamente.
	 */
	public static boolean restoreMemoryCacheFromFilePath(String path) {
		return loadCacheFromDirectory(path);
	}

	private static boolean clearMemoryCache() {

		boolean result = false;
		try {

			// borramos el contenido del map
			crlCache.clear();

			if (crlCache.isEmpty()) {
				// la eliminacion fue exitosa
				result = true;
			}

		} catch (Exception e) {
			logger.errorWithTrace("[removeMemoryCache] error eliminando cache de crl en memoria", e);
		}

		return result;
	}

	private static boolean loadCacheFromDirectory(String recursivePath) {

		boolean result = false;
		try {

			if (recursivePath != null) {
				// se borra la cache en memoria y se carga con el contenido del directorio
				if (clearMemoryCache()) {

					File[] fileList = new File(recursivePath).listFiles();
					X509CRL crlObject = null;

					for (File file : fileList) {

						// recorremos todas las crls almacenadas
						if ((crlObject = CryptoUtils.getX509CRLFromDERFile(file)) != null && crlObject.getNextUpdate() != null) {
							// la crl es correcta y tiene una fecha de actualizacion, comprobamos si sigue vigente y la añadimos
							if (crlObject.getNextUpdate().after(new Date())) {
								// crl vigente, la añadimos
								crlCache.put(file.getName(), crlObject);
							}
						}

					}

					// finalizada carga del contenido
					result = true;
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("Error cargando cache de crl en memoria", e);
		}

		return result;
	}

	/**
	 * Método que devuelve el timeout personalizado de conexiones OCSP.
	 * 
	 * @return valor del timeout de la conexion
	 */
	private static String getCustomOcspTimeout() {

		String timeout = null;
		Integer customOcspTimeout = null;
		try {

			timeout = PropertiesManager.getProperty("crypto", "customocsptimeout");
			try {

				if (timeout != null) {
					customOcspTimeout = Integer.valueOf(timeout);
				}

			} catch (NumberFormatException e) {
				// valor de timeout no numerico, se usara el valor por defecto
				timeout = null;
			}

		} catch (Exception e) {
			// no se ha podido consultar el timeout
			logger.errorWithTrace("Error al obtener la propiedad 'customocsptimeout'", e);
		}

		customOcspTimeout = null;

		return timeout;
	}

	public int checkCRL(BigInteger certificateSerialNumber, String crlURL) {

		X509CRL x509CRL = null;
		X509CRLEntry x509crlEntry = null;
		byte[] revocationReasonExtensionData = null;
		DEREnumerated revocationReason;
		int reason = 0;
		int result = CORRECTO;
		String crlFileName = null;
		try {

			// buscamos crl en cache
			if ((x509CRL = loadCrlFromCache(crlURL, true)) == null) {

				// la crl no está en cache, procedemos a descargarla de la ubicación
				crlFileName = FileToolbox.scapeFileName(crlURL);
				x509CRL = downloadCrl(crlURL);

				// añadimos la crl al map
				crlCache.put(crlFileName, x509CRL);

				// almacenamos la crl en fichero
				try {

					FileToolbox.saveToFile(crlCacheDir + crlFileName, x509CRL.getEncoded());

				} catch (Exception e) {
					logger.errorWithTrace("Error al almacenar CRL '" + crlURL + "' en cache", e);
				}

			}

			if (x509CRL != null) {

				// obtenemos la fecha de actualizacion de la crl
				this.thisUpdateDate = x509CRL.getThisUpdate();
				// obtenemos la fecha de nextupdate y la guardamos como fecha de caducidad de la lista de revocado
				this.nextUpdateDate = x509CRL.getNextUpdate();

				if (!((x509crlEntry = x509CRL.getRevokedCertificate(certificateSerialNumber)) == null)) {

					logger.error("Certificado con SN " + certificateSerialNumber.toString(16) + " revocado");
					this.revocationDate = x509crlEntry.getRevocationDate();
					revocationReasonExtensionData = x509crlEntry.getExtensionValue(Extension.reasonCode.getId());

					if (revocationReasonExtensionData != null) {
						// recogemos la razon por la que esta revocado
						revocationReason = (DEREnumerated) DEREnumerated.getInstance(X509ExtensionUtil.fromExtensionValue(revocationReasonExtensionData));

						reason = revocationReason.getValue().intValue();
					}

					// recogemos el motivo de revocacion
					this.revocationReason = reason;

					result = REVOCADOACTUAL;

				}
			} else {
				result = NOCONSULTADO;
			}

		} catch (Exception e) {
			result = ERROR;
			logger.errorWithTrace("Error en la verificacion del certificado a partir de la CRL", e);

		}

		return result;

	}

	/**
	 * Método que devuelve el timeout personalizado de conexiones de crl's.
	 * 
	 * @return valor del timeout de la conexion
	 */
	private static Integer getCustomCrlTimeout() {

		Integer timeout = null;
		try {

			timeout = PropertiesManager.getPropertyOrDefault("crypto", "customcrlconnectiontimeout", crlConnectionTimeout);
			try {

				// comprobamos formato timeout
				if (timeout != null) {
					Integer.valueOf(timeout);
				}

			} catch (NumberFormatException e) {
				// valor de timeout no numerico
				timeout = null;
			}

		} catch (Exception e) {
			// no se ha podido consultar el timeout
			logger.errorWithTrace("Error al obtener la propiedad 'customocsptimeout'", e);
		}

		return timeout;
	}

	/**
	 * Metodo para setear la variable addRevocationInfoFromOcspResponder indicando si se desea almacenar la información de revocacion que pueda contener el ocsp Responder como info extra en el certificateStatuResponse
	 * tras la verificacion de la cadena.
	 * 
	 * @param addRevocationInfoFromOcspResponder
	 *            el valor booleano a establecer
	 */

	public void setAddRevocationInfoFromOcspResponder(boolean addRevocationInfoFromOcspResponder) {
		this.addRevocationInfoFromOcspResponder = addRevocationInfoFromOcspResponder;
	}
	/**
	 * Metodo que retorna si la clase actual debe contener la informacion de revocacion contenida en el ocsp response
	 * 
	 * @return true si se desea contener la información de revocacion en el objeto certificateStatusResponse de esta clase
	 */

	public boolean isAddRevocationInfoFromOcspResponder() {
		return this.addRevocationInfoFromOcspResponder;
	}
}
