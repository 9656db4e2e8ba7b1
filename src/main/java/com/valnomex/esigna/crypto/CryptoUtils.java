package com.valnomex.esigna.crypto;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.TokenInfo;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.certificate.CheckCertificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cryptographic helpers shared by the signature library and the programs: provider registration,
 * digests and algorithm names, certificate, CRL and OCSP encodings, and PKCS#11 module discovery.
 * <p>
 * Algorithm arguments may be JCA names ("SHA-1", "SHA1", "sha-256"), OIDs ("1.3.14.3.2.26") or
 * XMLDSig URIs; {@link #OIDToAlgorithm(String)} turns each into the JCA digest name.
 */
public class CryptoUtils {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Static switch: when false, certificate dialogs read nothing from smart cards. */
	public static boolean enablePKCS11 = true;

	/** PKCS#11 module names found by the last {@link #getStoresPKCS11(String[])}. */
	public static ArrayList stores = new ArrayList();

	/** Token data of each store found, keyed by store code ("DNIE", "GEMALTO"...). */
	public static HashMap<String, TokenInfo> storeTokenInfo = new HashMap<String, TokenInfo>();

	public static int numstores = 0;

	/** Store code to PKCS#11 module name, as the certificate dialog names them. */
	public static final Map<String, String> PKCS11_STORES_MAP = new LinkedHashMap<String, String>();

	/** Module names that another store code shares. */
	private static final Map<String, String> PKCS11_ALTERNATE_MODULES = new HashMap<String, String>();

	private static final Map<String, String> DIGEST_OIDS = new LinkedHashMap<String, String>();

	private static final Map<String, String> OID_DIGESTS = new HashMap<String, String>();

	private static final String POLICY_RESOURCE = "/com/valnomex/esigna/api/config/Politica.xml";

	private static final LogToolbox log = LogToolbox.createLogInstance(CryptoUtils.class.getName());

	static {
		PKCS11_STORES_MAP.put("SYSGILLO", "bit4xpki");
		PKCS11_STORES_MAP.put("JAVACARD", "aetpkss1");
		PKCS11_STORES_MAP.put("DNIE", "UsrPkcs11");
		PKCS11_STORES_MAP.put("SIEMENSCARD", "CardOS_PKCS11");
		PKCS11_STORES_MAP.put("SIEMENSCARD3", "siecap11");
		PKCS11_STORES_MAP.put("ETOKEN", "eTPKCS11");
		PKCS11_STORES_MAP.put("CLAUER", "pkcs11-win");
		PKCS11_STORES_MAP.put("FEITIAN_FTSMARTCARD", "ftsc_csp11");
		PKCS11_STORES_MAP.put("FEITIAN_STOREPASS2000", "ShuttleCsp11_2001");
		PKCS11_STORES_MAP.put("FEITIAN_STOREPASS", "eps2003csp11");
		PKCS11_STORES_MAP.put("GEMALTO", "gtop11dotnet");
		PKCS11_ALTERNATE_MODULES.put("incryptoki2", "SYSGILLO");
		PKCS11_ALTERNATE_MODULES.put("eTPKCS11_V2", "ETOKEN");

		DIGEST_OIDS.put("SHA-1", "1.3.14.3.2.26");
		DIGEST_OIDS.put("SHA-224", "2.16.840.1.101.3.4.2.4");
		DIGEST_OIDS.put("SHA-256", "2.16.840.1.101.3.4.2.1");
		DIGEST_OIDS.put("SHA-384", "2.16.840.1.101.3.4.2.2");
		DIGEST_OIDS.put("SHA-512", "2.16.840.1.101.3.4.2.3");
		DIGEST_OIDS.put("MD5", "1.2.840.113549.2.5");
		DIGEST_OIDS.put("MD2", "1.2.840.113549.2.2");
		DIGEST_OIDS.put("RIPEMD160", "1.3.36.3.2.1");
		for (Map.Entry<String, String> e : DIGEST_OIDS.entrySet()) {
			OID_DIGESTS.put(e.getValue(), e.getKey());
		}
		// signature algorithm OIDs name the digest they use
		OID_DIGESTS.put("1.2.840.113549.1.1.4", "MD5");
		OID_DIGESTS.put("1.2.840.113549.1.1.5", "SHA-1");
		OID_DIGESTS.put("1.2.840.113549.1.1.11", "SHA-256");
		OID_DIGESTS.put("1.2.840.113549.1.1.12", "SHA-384");
		OID_DIGESTS.put("1.2.840.113549.1.1.13", "SHA-512");
		OID_DIGESTS.put("1.2.840.113549.1.1.14", "SHA-224");
		OID_DIGESTS.put("1.2.840.10040.4.3", "SHA-1");
		OID_DIGESTS.put("1.2.840.10045.4.1", "SHA-1");
		OID_DIGESTS.put("1.2.840.10045.4.3.2", "SHA-256");
		OID_DIGESTS.put("1.2.840.10045.4.3.3", "SHA-384");
		OID_DIGESTS.put("1.2.840.10045.4.3.4", "SHA-512");
		// XMLDSig / XMLEnc digest and signature method URIs
		OID_DIGESTS.put("http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmlenc#ripemd160", "RIPEMD160");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");
		OID_DIGESTS.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA-1");
		OID_DIGESTS.put("http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA-1");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "SHA-224");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA-256");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA-384");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA-512");
		OID_DIGESTS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "MD5");
	}

	/** Starts an empty PKCS#11 store list. */
	public CryptoUtils() {
		stores = new ArrayList();
		storeTokenInfo = new HashMap<String, TokenInfo>();
		numstores = 0;
	}

	/**
	 * Starts an empty PKCS#11 store list. The arguments are the Windows store settings of the
	 * calling dialog (Entrust configuration and default provider); module discovery does not use
	 * them.
	 */
	public CryptoUtils(String storeAll, String nameStores) {
		this();
	}

	// ---------------------------------------------------------------------------------------------
	// Providers
	// ---------------------------------------------------------------------------------------------

	/** Registers the BouncyCastle provider ("BC") unless it is registered already. */
	public static synchronized void registerBCProvider() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static void installBCProvider() {
		registerBCProvider();
	}

	/**
	 * Makes sure the registered "BC" provider is the one of this build: another version, loaded
	 * by other code, is replaced.
	 */
	public static synchronized void ensureBcProviderVersion() {
		Provider current = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		Provider own = new BouncyCastleProvider();
		if (current != null && (current.getClass() != own.getClass() || current.getVersion() != own.getVersion())) {
			Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
			current = null;
		}
		if (current == null) {
			Security.addProvider(own);
		}
	}

	/** Registers every provider the programs use: BouncyCastle and the Windows store provider. */
	public static void registerProviders() {
		registerBCProvider();
		registerAssembla();
	}

	public static void registerAssembla() {
		registerAssembla(null);
	}

	/**
	 * Registers the "assembla" provider of the Windows certificate store. It exists on Windows
	 * only: the class is named by the argument or by the system property
	 * {@code esigna.assembla.provider}; with neither, or when the class cannot be loaded, nothing is
	 * registered and the store is reached through SunMSCAPI.
	 */
	public static synchronized void registerAssembla(String providerClassName) {
		if (Security.getProvider("assembla") != null) {
			return;
		}
		String className = providerClassName != null ? providerClassName : System.getProperty("esigna.assembla.provider");
		if (className == null || className.isEmpty()) {
			return;
		}
		try {
			Security.addProvider((Provider) Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			log.warn("No se ha podido registrar el proveedor assembla: " + e.getMessage());
		}
	}

	/**
	 * Registers a SunPKCS11 provider named "Token" for the first PKCS#11 module found on this
	 * machine, so that {@code KeyStore.getInstance("PKCS11")} works.
	 *
	 * @throws ProviderException when no module is installed
	 */
	public static synchronized void registerPKCS11Provider() {
		if (numstores == 0) {
			getStoresPKCS11();
		}
		TokenInfo token = storeTokenInfo.isEmpty() ? null : storeTokenInfo.values().iterator().next();
		if (token == null) {
			throw new ProviderException("No se ha encontrado ningun modulo PKCS#11 instalado");
		}
		removeProviderPKCS11();
		Provider base = Security.getProvider("SunPKCS11");
		if (base == null) {
			throw new ProviderException("El proveedor SunPKCS11 no esta disponible");
		}
		Provider p = base.configure("--name=Token\nlibrary=" + token.getModulePath() + "\n");
		token.setPkcs11ProviderName(p.getName());
		Security.addProvider(p);
	}

	/** Removes every configured PKCS#11 provider ("SunPKCS11-..."). */
	public static synchronized void removeProviderPKCS11() {
		for (Provider p : Security.getProviders()) {
			if (p.getName().startsWith("SunPKCS11-")) {
				Security.removeProvider(p.getName());
			}
		}
	}

	/** Looks for every PKCS#11 module the certificate dialog knows. */
	public static void getStoresPKCS11() {
		List<String> modules = new ArrayList<String>(PKCS11_STORES_MAP.values());
		modules.addAll(PKCS11_ALTERNATE_MODULES.keySet());
		getStoresPKCS11(modules.toArray(new String[0]));
	}

	/**
	 * Looks for the named PKCS#11 modules in the system library folders and fills
	 * {@link #stores} (module names found), {@link #storeTokenInfo} (by store code) and
	 * {@link #numstores}.
	 */
	public static synchronized void getStoresPKCS11(String[] modules) {
		stores = new ArrayList();
		storeTokenInfo = new HashMap<String, TokenInfo>();
		for (String module : modules) {
			File library = findLibrary(module);
			if (library == null) {
				continue;
			}
			stores.add(module);
			String code = PKCS11_ALTERNATE_MODULES.get(module);
			for (Map.Entry<String, String> e : PKCS11_STORES_MAP.entrySet()) {
				if (e.getValue().equals(module)) {
					code = e.getKey();
				}
			}
			TokenInfo info = new TokenInfo();
			info.setModulePath(library.getAbsolutePath());
			info.setTokenInfo(code != null ? code + " (" + module + ")" : module);
			storeTokenInfo.put(code != null ? code : module, info);
		}
		numstores = stores.size();
	}

	private static File findLibrary(String module) {
		List<String> dirs = new ArrayList<String>();
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		String[] names;
		if (os.startsWith("windows")) {
			dirs.add(System.getenv("SystemRoot") + "\\System32");
			dirs.add(System.getenv("SystemRoot") + "\\SysWOW64");
			names = new String[] { module + ".dll" };
		} else {
			dirs.add("/usr/lib");
			dirs.add("/usr/lib64");
			dirs.add("/usr/local/lib");
			dirs.add("/usr/lib/x86_64-linux-gnu");
			dirs.add("/usr/lib/pkcs11");
			names = new String[] { "lib" + module + ".so", module + ".so", "lib" + module + ".dylib", module + ".dylib" };
		}
		for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
			dirs.add(dir);
		}
		for (String dir : dirs) {
			for (String name : names) {
				File f = new File(dir, name);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the folder from which the Entrust CAPI library is loaded: the given path when it
	 * exists, else the program's working folder.
	 */
	public static String checkEntrustLib(String providerPath) {
		if (providerPath != null && new File(providerPath).exists()) {
			return new File(providerPath).getAbsolutePath();
		}
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	/** The numbers of "java.version", e.g. {1, 8, 0} or {17, 0, 2}. */
	public static int[] getJVMVersion() {
		return versionNumbers(System.getProperty("java.version"));
	}

	/** The numbers of "java.specification.version", e.g. {1, 8} or {17}. */
	public static int[] getJavaSpecVersion() {
		return versionNumbers(System.getProperty("java.specification.version"));
	}

	private static int[] versionNumbers(String version) {
		if (version == null) {
			return null;
		}
		List<Integer> numbers = new ArrayList<Integer>();
		for (String part : version.split("[._\\-+]")) {
			if (!part.matches("\\d+")) {
				break;
			}
			numbers.add(Integer.valueOf(part));
		}
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = numbers.get(i);
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// Digests and algorithm names
	// ---------------------------------------------------------------------------------------------

	/**
	 * Gives the JCA digest name of a digest or signature algorithm given as OID, XMLDSig URI or
	 * name ("SHA1", "sha-256", "SHA256withRSA" give "SHA-1", "SHA-256", "SHA-256"). Anything else is
	 * returned unchanged.
	 */
	public static String OIDToAlgorithm(String algorithm) {
		if (algorithm == null) {
			return null;
		}
		String a = algorithm.trim();
		String known = OID_DIGESTS.get(a);
		if (known != null) {
			return known;
		}
		String upper = a.toUpperCase(Locale.ROOT);
		int with = upper.indexOf("WITH");
		if (with > 0) {
			upper = upper.substring(0, with);
		}
		String compact = upper.replace("-", "");
		for (String name : DIGEST_OIDS.keySet()) {
			if (name.replace("-", "").equals(compact)) {
				return name;
			}
		}
		return a;
	}

	/** The OID of a digest algorithm (name, OID or URI); null when the algorithm is unknown. */
	public static String algorithmToOID(String algorithm) {
		return DIGEST_OIDS.get(OIDToAlgorithm(algorithm));
	}

	/** The digest name of an RSA signature algorithm: "SHA256withRSA" gives "SHA-256". */
	public static String getMessageDigestFromSignatureRSAAlgorithm(String signatureAlgorithm) {
		return OIDToAlgorithm(signatureAlgorithm);
	}

	private static MessageDigest messageDigest(String algorithm) throws NoSuchAlgorithmException {
		String name = OIDToAlgorithm(algorithm);
		try {
			return MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			registerBCProvider();
			return MessageDigest.getInstance(name, new BouncyCastleProvider());
		}
	}

	/** Digest of the data; an unknown algorithm throws IllegalArgumentException. */
	public static byte[] digest(byte[] data, String algorithm) {
		try {
			return messageDigest(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Algoritmo de resumen desconocido: " + algorithm, e);
		}
	}

	/** Digest of a stream read to its end; the stream is not closed. */
	public static byte[] digestStream(InputStream in, String algorithm) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = messageDigest(algorithm);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			md.update(buffer, 0, n);
		}
		return md.digest();
	}

	/** Digest of a file given by path or by file URI. */
	public static byte[] digestStream(String filePath, String algorithm) throws NoSuchAlgorithmException, IOException {
		File file = filePath.startsWith("file:") ? new File(URI.create(filePath)) : new File(filePath);
		try (InputStream in = new FileInputStream(file)) {
			return digestStream(in, algorithm);
		}
	}

	/** Digest of a file, as Base64 text. */
	public static String digestNet(File file, String algorithm) throws NoSuchAlgorithmException, IOException {
		try (InputStream in = new FileInputStream(file)) {
			return Base64.getEncoder().encodeToString(digestStream(in, algorithm));
		}
	}

	/** Whether {@code expected} is the digest of {@code data}. */
	public static boolean checkDigest(byte[] expected, byte[] data, String algorithm) {
		return expected != null && MessageDigest.isEqual(expected, digest(data, algorithm));
	}

	/**
	 * Hexadecimal text of the data, or of its SHA-1 digest when {@code sha1} is true (the checksum
	 * written next to downloaded modules).
	 */
	public static String toHexadecimal(byte[] data, boolean sha1) {
		return hex(sha1 ? digest(data, "SHA-1") : data);
	}

	public static String toHexadecimal(InputStream in, boolean sha1) throws NoSuchAlgorithmException, IOException {
		if (sha1) {
			return hex(digestStream(in, "SHA-1"));
		}
		return hex(in.readAllBytes());
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Placeholder signature value for a signature made later with the key: as many zero bytes as
	 * the key's modulus (256 when the key does not tell).
	 */
	public static byte[] getEmptySignatureHashBytes(Key key) {
		int length = 256;
		if (key instanceof RSAKey && ((RSAKey) key).getModulus() != null) {
			length = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		}
		return new byte[length];
	}

	/** Whether {@code signature} is a valid signature of {@code data} with the key and algorithm. */
	public static boolean verifySignedBytes(byte[] signature, byte[] data, PublicKey key, String algorithm)
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(signature);
	}

	// ---------------------------------------------------------------------------------------------
	// Certificates, CRLs and OCSP responses
	// ---------------------------------------------------------------------------------------------

	public static X509Certificate getX509Certificate(byte[] encoded) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}

	public static X509CRL getX509CRL(byte[] encoded) throws CertificateException, CRLException {
		return generateCRLFromStream(new ByteArrayInputStream(encoded));
	}

	public static OCSPResp getOCSP(byte[] encoded) throws IOException {
		return new OCSPResp(encoded);
	}

	public static X509Certificate getX509CertificateFromB64(String b64) throws CertificateException {
		return getX509Certificate(Base64.getMimeDecoder().decode(b64));
	}

	public static X509CRL getX509CRLFromB64(String b64) throws CertificateException, CRLException {
		return getX509CRL(Base64.getMimeDecoder().decode(b64));
	}

	public static OCSPResp getOCSPFromB64(String b64) throws IOException {
		return getOCSP(Base64.getMimeDecoder().decode(b64));
	}

	public static X509CRL generateCRLFromStream(InputStream in) throws CertificateException, CRLException {
		return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
	}

	/** The CRL held in a DER (or PEM) file, or null when the file holds none. */
	public static X509CRL getX509CRLFromDERFile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return generateCRLFromStream(in);
		} catch (Exception e) {
			log.debug("El fichero no contiene una CRL: " + file);
			return null;
		}
	}

	/**
	 * Checks a CRL against its issuer: same issuer name and a signature made with the issuer's
	 * key. With {@code checkNextUpdate} the CRL must still be current at {@code date} (now when
	 * null); with {@code strict} the issuer certificate must be valid at that date and allowed to
	 * sign CRLs.
	 */
	public static boolean verifyCLR(X509CRL crl, X509Certificate issuer, boolean checkNextUpdate, boolean strict, Date date) {
		Date when = date != null ? date : new Date();
		try {
			if (crl == null || issuer == null || !crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				return false;
			}
			crl.verify(issuer.getPublicKey());
			if (checkNextUpdate && crl.getNextUpdate() != null && crl.getNextUpdate().before(when)) {
				return false;
			}
			if (strict) {
				issuer.checkValidity(when);
				boolean[] usage = issuer.getKeyUsage();
				if (usage != null && !usage[6]) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			log.warn("CRL no verificada: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Checks that an OCSP response was signed by the issuer of {@code cert} or by a responder the
	 * issuer certified. With {@code strict} a delegated responder must also carry the OCSP-signing
	 * extended key usage.
	 */
	static boolean verifyOcspSignature(X509Certificate cert, BasicOCSPResp response, X509Certificate issuer, boolean strict) {
		try {
			registerBCProvider();
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME);
			X509Certificate responder = issuer;
			X509CertificateHolder[] certs = response.getCerts();
			if (certs != null && certs.length > 0) {
				responder = converter.getCertificate(certs[0]);
			}
			if (responder == null || !response.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(responder))) {
				return false;
			}
			if (issuer != null && !responder.equals(issuer)) {
				responder.verify(issuer.getPublicKey());
				if (strict) {
					List<String> eku = responder.getExtendedKeyUsage();
					if (eku == null || !eku.contains("1.3.6.1.5.5.7.3.9")) {
						return false;
					}
				}
			}
			if (issuer == null && cert != null) {
				cert.verify(responder.getPublicKey());
			}
			return issuer != null || cert == null || responder.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
		} catch (Exception e) {
			log.warn("Respuesta OCSP no verificada: " + e.getMessage());
			return false;
		}
	}

	/**
	 * {@link #verifyOcspSignature} as revocation checking calls it. With {@code addRevocationInfo}
	 * the revocation status of a delegated responder certificate (one the issuer certified, without
	 * the id-pkix-ocsp-nocheck extension) is checked too and handed to {@code status} as its
	 * responder status, so that long-term signatures can carry it.
	 */
	public static boolean verifyOcspResponse(X509Certificate cert, BasicOCSPResp response, X509Certificate issuer, boolean strict,
			boolean addRevocationInfo, CertificateStatusResponse status) {
		if (!verifyOcspSignature(cert, response, issuer, strict)) {
			return false;
		}
		try {
			X509CertificateHolder[] certs = response.getCerts();
			if (addRevocationInfo && status != null && issuer != null && certs != null && certs.length > 0) {
				X509Certificate responder = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(certs[0]);
				if (!responder.equals(issuer) && responder.getExtensionValue("1.3.6.1.5.5.7.48.1.5") == null) {
					CheckCertificate checker = new CheckCertificate();
					checker.verifyChain(responder, Arrays.asList(responder, issuer), new Date(), true, true, strict, strict, null, null, false, null, false);
					status.setResponderCertificateStatusResponse(checker.getRevocationStatus());
				}
			}
		} catch (Exception e) {
			log.warn("No se ha podido comprobar el estado del respondedor OCSP: " + e.getMessage());
		}
		return true;
	}

	/** {@link #verifyOcspSignature} on an encoded OCSP response. */
	public static boolean verifyOcspResponse(X509Certificate cert, byte[] response, X509Certificate issuer, boolean strict) {
		try {
			return verifyOcspSignature(cert, (BasicOCSPResp) new OCSPResp(response).getResponseObject(), issuer, strict);
		} catch (Exception e) {
			log.warn("Respuesta OCSP no valida: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Saves a certificate next to {@code location} (a folder, or a file saved there before) under
	 * the hex SHA-1 of its encoding, and returns the file's URI. An existing file is kept unless
	 * {@code overwrite}.
	 */
	public static String saveX509CertificateToFile(X509Certificate cert, String location, boolean overwrite) throws Exception {
		return saveEncoded(cert.getEncoded(), location, ".cer", overwrite);
	}

	public static String saveX509CRLToFile(X509CRL crl, String location, boolean overwrite) throws Exception {
		return saveEncoded(crl.getEncoded(), location, ".crl", overwrite);
	}

	public static String saveOCSPResponseToFile(OCSPResp response, String location, boolean overwrite) throws Exception {
		return saveEncoded(response.getEncoded(), location, ".ors", overwrite);
	}

	private static String saveEncoded(byte[] encoded, String location, String extension, boolean overwrite) throws Exception {
		File dir = location.startsWith("file:") ? new File(URI.create(location)) : new File(location);
		if (!dir.isDirectory() && !location.endsWith("/") && !location.endsWith(File.separator)) {
			dir = dir.getAbsoluteFile().getParentFile();
		}
		dir.mkdirs();
		File file = new File(dir, hex(digest(encoded, "SHA-1")) + extension);
		if (overwrite || !file.exists()) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(encoded);
			}
		}
		return file.toURI().toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Policy and resources
	// ---------------------------------------------------------------------------------------------

	/**
	 * Whether the CRL of certificates from {@code issuer} is to be checked. The revocation policy
	 * {@code Politica.xml} (next to {@code api.config.PropertiesManager}) may list the issuer as a
	 * {@code CertificateTrustPoint} with its {@code CRLChecks}; a trust point that lists no
	 * {@code CRLCheck} turns the check off. Without a policy, or an entry for the issuer, CRLs are
	 * checked.
	 */
	public static boolean checkCRLByPolitica(String issuer) {
		try (InputStream in = CryptoUtils.class.getResourceAsStream(POLICY_RESOURCE)) {
			if (in == null || issuer == null) {
				return true;
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(in);
			NodeList points = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//CertificateTrustPoint", doc, XPathConstants.NODESET);
			for (int i = 0; i < points.getLength(); i++) {
				Element point = (Element) points.item(i);
				if (issuer.equals(point.getAttribute("TrustPoint"))) {
					return point.getElementsByTagName("CRLCheck").getLength() > 0;
				}
			}
			return true;
		} catch (Exception e) {
			log.error("No existe archivo de politica valido para comprobar CRL: " + e.getMessage());
			return true;
		}
	}

	/**
	 * Path of the TrueType file of a font family and style ("liberationsans", "regular"), looked
	 * up in the Java and system font folders; null when it is not installed.
	 */
	public static String getFontResourcePath(String family, String style) {
		if (family == null) {
			return null;
		}
		String wanted = (family + (style == null ? "" : style)).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
		List<File> dirs = new ArrayList<File>();
		dirs.add(new File(System.getProperty("java.home"), "lib/fonts"));
		dirs.add(new File(System.getProperty("user.home"), ".fonts"));
		dirs.add(new File(System.getProperty("user.home"), ".local/share/fonts"));
		dirs.add(new File("/usr/share/fonts"));
		dirs.add(new File("/usr/local/share/fonts"));
		dirs.add(new File("/Library/Fonts"));
		if (System.getenv("WINDIR") != null) {
			dirs.add(new File(System.getenv("WINDIR"), "Fonts"));
		}
		for (File dir : dirs) {
			File found = findFont(dir, wanted, 0);
			if (found != null) {
				return found.getAbsolutePath();
			}
		}
		return null;
	}

	private static File findFont(File dir, String wanted, int depth) {
		File[] files = dir.listFiles();
		if (files == null || depth > 4) {
			return null;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase(Locale.ROOT);
			if (f.isFile() && name.endsWith(".ttf") && name.substring(0, name.length() - 4).replaceAll("[^a-z0-9]", "").equals(wanted)) {
				return f;
			}
		}
		for (File f : files) {
			if (f.isDirectory()) {
				File found = findFont(f, wanted, depth + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Names used by the viewer program's crypto classes
	// ---------------------------------------------------------------------------------------------

	public static byte[] computeDigest(byte[] data, String algorithm) {
		return digest(data, algorithm);
	}

	public static byte[] computeStreamDigest(InputStream in, String algorithm) throws NoSuchAlgorithmException, IOException {
		return digestStream(in, algorithm);
	}

	public static byte[] computeFileDigest(File file, String algorithm) throws NoSuchAlgorithmException, IOException {
		try (InputStream in = new FileInputStream(file)) {
			return digestStream(in, algorithm);
		}
	}

	public static String oidToHashAlgorithm(String oid) {
		return OIDToAlgorithm(oid);
	}

	public static String getDigestAlgorithm(String oid) {
		return OIDToAlgorithm(oid);
	}

	public static String hashAlgorithmToOid(String algorithm) {
		return algorithmToOID(algorithm);
	}

	public static String signatureToHashAlgorithm(String signatureAlgorithm) {
		return getMessageDigestFromSignatureRSAAlgorithm(signatureAlgorithm);
	}

	public static byte[] getSignatureHashBytes(Key key) {
		return getEmptySignatureHashBytes(key);
	}

	/** Hexadecimal SHA-1 of the data, in lower or upper case. */
	public static String sha1Hex(byte[] data, boolean lowerCase) {
		String h = toHexadecimal(data, true);
		return lowerCase ? h : h.toUpperCase(Locale.ROOT);
	}

	public static boolean verifySignature(byte[] signature, byte[] data, PublicKey key, String algorithm)
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		return verifySignedBytes(signature, data, key, algorithm);
	}

	public static boolean isCrlCheckEnabled(String issuer) {
		return checkCRLByPolitica(issuer);
	}

	public static boolean verifyCrl(X509CRL crl, X509Certificate issuer, boolean checkNextUpdate, boolean strict, Date date) {
		return verifyCLR(crl, issuer, checkNextUpdate, strict, date);
	}

	public static X509CRL readCrl(InputStream in) throws CertificateException, CRLException {
		return generateCRLFromStream(in);
	}

	public static X509CRL readCrlFile(File file) {
		return getX509CRLFromDERFile(file);
	}

	public static X509CRL toCrl(byte[] encoded) throws CertificateException, CRLException {
		return getX509CRL(encoded);
	}

	public static X509Certificate toCertificate(byte[] encoded) throws CertificateException {
		return getX509Certificate(encoded);
	}

	public static org.bouncycastle.ocsp.OCSPResp toOcspResponse(byte[] encoded) throws IOException {
		return new org.bouncycastle.ocsp.OCSPResp(encoded);
	}

	public static String saveCertificateFile(X509Certificate cert, String location, boolean overwrite) throws Exception {
		return saveX509CertificateToFile(cert, location, overwrite);
	}

	public static String saveCrlFile(X509CRL crl, String location, boolean overwrite) throws Exception {
		return saveX509CRLToFile(crl, location, overwrite);
	}

	public static String saveOcspResponseFile(org.bouncycastle.ocsp.OCSPResp response, String location) throws Exception {
		return saveEncoded(response.getEncoded(), location, ".ors", true);
	}
}
