/*
 * Checks a single X.509 certificate. It builds the issuer chain with KeystoreManager and decides
 * whether a trust anchor exists. When DocumentSigner.isCommitmentValid() is true that decision
 * comes from a TSL keystore; otherwise it depends on whether a chain was built. The chain and
 * settings then go to a RevocationChecker, whose result code is remapped when the certificate is
 * untrusted. Static helpers read certificates from PEM, Base64 or DER streams and from PKCS#12
 * stores, and one helper also keeps the private key in a field shared across the process. Setters
 * take effect only if called before checkCertificate; the chain, status message and revocation
 * table are filled only by it.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.KeystoreResourceException;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.gui.BrowserLauncher;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.cert.CertificateInfo;
import com.valnomex.esigna.crypto.cert.RevocationChecker;
import com.valnomex.esigna.crypto.cert.RevocationTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class CertificateChecker extends CertificateProfileResolver {
	private static final EsignaLogger logger = EsignaLogger.getLogger2(CertificateChecker.class.getName());

	/**
	 * The certificate under check; the one-argument constructor also passes it to the parent
	 * resolver.
	 */
	private X509Certificate certificate2;

	// 0: no trust anchor found, 1: trusted
	private int trustLevel = 0;

	/**
	 * Passed to RevocationChecker.verifyChain as its online flag.
	 */
	private boolean checkOnline = false;

	/**
	 * The chain used by the last check: either what KeystoreManager built, or a one-element list
	 * holding only certificate2. It is null before any check.
	 */
	private java.util.Collection chain = null;

	/**
	 * Created lazily and then reused, so parameters given to it before a check are still in place
	 * during that check.
	 */
	private RevocationChecker revocationChecker = null;

	/**
	 * Static, so every instance and thread shares it; each loadP12CertificateWithKey that finds a
	 * key entry overwrites it.
	 */
	private static PrivateKey privateKey = null;

	/**
	 * Holds validPolicies while a check runs and the revocation method afterwards. If the check
	 * throws, it keeps the validPolicies value.
	 */
	private String statusMessage;

	private RevocationTable revocationInfo;

	/**
	 * Passed to verifyChain as the revocation-info verification flag; false by default.
	 */
	private boolean verifyRevInfo = false;

	private boolean verifyChain = false;

	/**
	 * Defaults to true, unlike the other verification flags.
	 */
	private boolean checkCrl = true;

	/**
	 * Read once in the static initializer, so property changes made after class loading are not
	 * seen.
	 */
	private static boolean verifyRevInfoEnabled = false;
	private static boolean verifyChainEnabled = false;

	/**
	 * The text before the first dot names the configuration to read; for example, this value gives
	 * trust-config.
	 */
	private static String trustConfigFile = "trust-config.properties";
	private static String trustStoreKey = "jkstslpath";
	private static String tslCertsFile = "tsl-certs.jks";

	static {
		verifyRevInfoEnabled = readVerifyRevInfoProperty();
		verifyChainEnabled = readVerifyChainProperty();
	}

	/**
	 * Leaves certificate2 null, so the checks and subject accessors need the X509Certificate
	 * constructor instead.
	 */
	public CertificateChecker() {
	}

	public CertificateChecker(X509Certificate certificate) {
		super(certificate);
		this.certificate2 = certificate;
	}

	/**
	 * Returns null on any failure and logs only at debug level.
	 */
	public static X509Certificate readCertificate(InputStream reader) {
		X509Certificate cert = null;
		String pem = "";
		try {
			byte[] bytes = BinaryUtil.readAllBytes(reader);

			// Decoded with the platform default charset and used only to look for the PEM markers
			// and for the Base64 attempt.
			pem = new String(bytes);

			// Not PEM armoured: try to decode the content as Base64
			if (pem.indexOf("-----BEGIN CERTIFICATE-----") == -1 || pem.indexOf("-----END CERTIFICATE-----") == -1) {
				byte[] b64Decoded = BinaryUtil.decodeBase64(pem);
				// A null decode result leaves the original bytes in place for the factory.
				if (b64Decoded != null) {
					bytes = b64Decoded;
				}
			}

			CertificateFactory factory;
			factory = CertificateFactory.getInstance("X509");
			// CertificateFactory parses both DER and PEM-armoured bytes, so armoured input needs
			// no decoding here.
			cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error al crear objeto X509Certificate");
				logger.debug("\n[" + pem + "]\n", e);
			}
		}

		return cert;

	}

	/**
	 * Returns the certificate of the first key entry in the store's alias order, or null when
	 * there is none or loading fails. The stream is not closed here.
	 */
	public static X509Certificate loadP12Certificate(InputStream in, String p12Password) {

		X509Certificate cert = null;

		KeyStore store = null;

		try {

			// Runs before the provider is requested by name, because KeyStore.getInstance throws
			// when the named provider is not registered.
			CryptoUtils.ensureBcProviderVersion();

			store = KeyStore.getInstance("PKCS12", "BC");

			// A null password loads with a null char array, an empty one with a zero-length array,
			// and any other with its characters.
			store.load(in, p12Password == null ? null : ((p12Password == null || p12Password.length() == 0) ? new char[] {} : p12Password
					.toCharArray()));

			String aliasStr = null;

			Enumeration aliases = store.aliases();

			while (aliases.hasMoreElements()) {

				aliasStr = aliases.nextElement().toString();

				// Trusted-certificate entries are skipped; only an alias that holds a private key
				// is accepted.
				if (aliasStr != null && store.isKeyEntry(aliasStr)) {

					cert = (X509Certificate) store.getCertificate(aliasStr);

					break;
				}

			}

		} catch (Exception e) {
			logger.error2("Error al crear objeto X509Certificate desde p12", e);
		}

		return cert;
	}

	/**
	 * Same as loadP12Certificate, but also stores that alias's private key in the static field. A
	 * failed key lookup is logged at debug level, clears the field, and the certificate is still
	 * returned.
	 */
	public static X509Certificate loadP12CertificateWithKey(InputStream in, String p12Password) {

		X509Certificate cert = null;

		KeyStore store = null;

		try {

			CryptoUtils.ensureBcProviderVersion();

			store = KeyStore.getInstance("PKCS12", "BC");

			store.load(in, p12Password == null ? null : ((p12Password == null || p12Password.length() == 0) ? new char[] {} : p12Password
					.toCharArray()));

			String aliasStr = null;

			Enumeration aliases = store.aliases();

			while (aliases.hasMoreElements()) {

				aliasStr = aliases.nextElement().toString();

				if (aliasStr != null && store.isKeyEntry(aliasStr)) {

					cert = (X509Certificate) store.getCertificate(aliasStr);

					try {

						// With a null password this throws inside the inner try, so privateKey
						// is cleared.
						privateKey = (PrivateKey) store.getKey(aliasStr, p12Password.toCharArray());

					} catch (Exception e) {
						privateKey = null;
						if (logger.isDebugEnabled()) {
							logger.debug("[generateKeys] Error al recuperar clave privada", e);
						}
					}

					// Only the first key entry is used, for both the certificate and the key.
					break;
				}

			}

		} catch (Exception e) {
			logger.error2("Error al crear objeto X509Certificate desde p12", e);
		}

		return cert;
	}

	/**
	 * Returns whatever the last loadP12CertificateWithKey call stored, possibly from another
	 * instance or thread, or null.
	 */
	@Deprecated
	public static PrivateKey getPrivateKey() {
		return privateKey;
	}

	public final java.util.Collection getChain() {
		return this.chain;
	}

	/**
	 * Null until a RevocationChecker exists, which happens on the first check or on
	 * setRevocationParams.
	 */
	public final Collection getRevocationData() {
		Collection result = null;
		if (this.revocationChecker != null) {
			result = this.revocationChecker.getRevocationData();
		}
		return result;
	}

	/**
	 * Writes the DER encoding to a new temporary .cer file and asks BrowserLauncher to open it.
	 * The file is only scheduled for removal at JVM exit, so it stays readable for the opened
	 * application.
	 */
	public static void exportCertificate(X509Certificate certificate2) throws IOException, CertificateEncodingException {

		File file = FileUtils.createTempFileWithExtension("cer");

		FileUtils.writeBytes(file.getAbsolutePath(), certificate2.getEncoded());

		BrowserLauncher browser = new BrowserLauncher();
		browser.openUrl(file.getAbsolutePath());

		file.deleteOnExit();

	}

	/**
	 * Builds a new KeystoreManager on each call and asks it for certificate2's issuer.
	 */
	public final X509Certificate getIssuerCertificate() throws KeyStoreException {

		com.valnomex.esigna.crypto.certificate.KeystoreManager cc = new com.valnomex.esigna.crypto.certificate.KeystoreManager();
		X509Certificate issuerCert = cc.getCACertificate(this.certificate2);

		return issuerCert;
	}

	public final void setCheckOnline(boolean checkOnline) {
		this.checkOnline = checkOnline;
	}

	/**
	 * Uses the fixed policy string REVOCATION_LIST with the supplied certificate list, and never
	 * allows any policy.
	 */
	public final int checkCertificate(Date date, ArrayList certificates2) {

		return checkCertificateImpl(date, "REVOCATION_LIST", certificates2, false, null);
	}

	public final int checkCertificate(Date date, String validPolicies, boolean allowAnyPolicy) {

		return checkCertificateImpl(date, validPolicies, null, allowAnyPolicy, null);
	}

	/**
	 * This overload and the next check at the current time with no certificate list; only the next
	 * one passes removedCertsById through.
	 */
	public final int checkCertificate(String validPolicies, boolean allowAnyPolicy) {

		return checkCertificateImpl(new Date(), validPolicies, null, allowAnyPolicy, null);
	}

	public final int checkCertificate(String validPolicies, boolean allowAnyPolicy, HashMap removedCertsById) {

		return checkCertificateImpl(new Date(), validPolicies, null, allowAnyPolicy, removedCertsById);
	}

	/**
	 * Steps run in order: build the chain, settle the trust level, run
	 * RevocationChecker.verifyChain, then remap its code.
	 */
	private int checkCertificateImpl(Date date, String validPolicies, ArrayList certificates2, boolean allowAnyPolicy, HashMap removedCertsById) {

		int retVal;

		this.statusMessage = validPolicies;

		try {

			// Fallback chain holding only the checked certificate, used whenever no chain can be
			// built.
			ArrayList chainAux = new ArrayList();

			if (this.revocationChecker == null) {
				this.revocationChecker = new RevocationChecker();
			}

			com.valnomex.esigna.crypto.certificate.KeystoreManager chainBuilder = new com.valnomex.esigna.crypto.certificate.KeystoreManager();


			try {

				chainAux.add(this.certificate2);
				this.chain = chainBuilder.getCertificateChain(this.certificate2);

				// With a valid commitment, trust depends only on the TSL store, even when
				// KeystoreManager built a chain. Otherwise a built chain alone counts as trusted.
				if (DocumentSigner.isCommitmentValid()) {

					this.trustLevel = checkTslTrust(this.certificate2);
					if (this.chain == null) {
						this.chain = chainAux;
					}

				} else {
					if (this.chain == null) {
						this.trustLevel = 0;
						this.chain = chainAux;
					} else {
						this.trustLevel = 1;
					}

				}

			} catch (KeystoreResourceException cwe) {
				// A keystore resource failure is treated like a missing chain: untrusted, with
				// only the leaf in the chain.
				this.trustLevel = 0;
				this.chain = chainAux;
			}

			// The properties only switch these flags on, so an earlier setVerifyRevInfo(false) or
			// setVerifyChain(false) is overridden when the property is true.
			if (verifyRevInfoEnabled) {
				this.verifyRevInfo = true;
			}

			if (verifyChainEnabled) {
				this.verifyChain = true;
			}

			retVal = this.revocationChecker.verifyChain(certificate2, this.chain, date, this.checkOnline, this.checkCrl,
					this.verifyRevInfo, this.verifyChain, validPolicies, certificates2, allowAnyPolicy, removedCertsById);
			// Both values are read from the checker after the call, replacing the validPolicies
			// value set above.
			this.statusMessage = this.revocationChecker.getRevocationMethod();
			this.revocationInfo = this.revocationChecker.getVerificationResult();

			// Without a trust anchor each result is mapped to its untrusted counterpart
			if (retVal == 0) {
				// When trusted, each code keeps its value. When untrusted, 0 to 7 map to 8 to 14
				// (3 becomes 10), 15 becomes 16, and 17 through 34 each gain 18 (20 becomes 38).
				// Codes not listed, such as 2, pass through unchanged.
				if (this.trustLevel == 0) {
					retVal = 8;
				}
			} else if (retVal == 1) {
				if (this.trustLevel == 0) {
					retVal = 9;
				}
			} else if (retVal == 3) {
				if (this.trustLevel == 0) {
					retVal = 10;
				}
			} else if (retVal == 4) {
				if (this.trustLevel == 0) {
					retVal = 11;
				}
			} else if (retVal == 5) {
				if (this.trustLevel == 0) {
					retVal = 12;
				}
			} else if (retVal == 15) {
				if (this.trustLevel == 0) {
					retVal = 16;
				}
			} else if (retVal == 7) {
				if (this.trustLevel == 0) {
					retVal = 14;
				}
			} else if (retVal == 6) {
				if (this.trustLevel == 0) {
					retVal = 13;
				}
			} else if (retVal == 17) {
				if (this.trustLevel == 0) {
					retVal = 35;
				}
			} else if (retVal == 18) {
				if (this.trustLevel == 0) {
					retVal = 36;
				}
			} else if (retVal == 19) {
				if (this.trustLevel == 0) {
					retVal = 37;
				}
			} else if (retVal == 20) {
				if (this.trustLevel == 0) {
					retVal = 38;
				}
			} else if (retVal == 21) {
				if (this.trustLevel == 0) {
					retVal = 39;
				}
			} else if (retVal == 22) {
				if (this.trustLevel == 0) {
					retVal = 40;
				}
			} else if (retVal == 23) {
				if (this.trustLevel == 0) {
					retVal = 41;
				}
			} else if (retVal == 24) {
				if (this.trustLevel == 0) {
					retVal = 42;
				}
			} else if (retVal == 25) {
				if (this.trustLevel == 0) {
					retVal = 43;
				}
			} else if (retVal == 26) {
				if (this.trustLevel == 0) {
					retVal = 44;
				}
			} else if (retVal == 27) {
				if (this.trustLevel == 0) {
					retVal = 45;
				}
			} else if (retVal == 28) {
				if (this.trustLevel == 0) {
					retVal = 46;
				}
			} else if (retVal == 29) {
				if (this.trustLevel == 0) {
					retVal = 47;
				}
			} else if (retVal == 30) {
				if (this.trustLevel == 0) {
					retVal = 48;
				}
			} else if (retVal == 31) {
				if (this.trustLevel == 0) {
					retVal = 49;
				}
			} else if (retVal == 32) {
				if (this.trustLevel == 0) {
					retVal = 50;
				}
			} else if (retVal == 33) {
				if (this.trustLevel == 0) {
					retVal = 51;
				}
			} else if (retVal == 34) {
				if (this.trustLevel == 0) {
					retVal = 52;
				}
			}

		} catch (Exception e) {
			logger.error2("[checkCertificateImp] Error comprobando estado del certificado.", e);
			// Any exception, including one from verifyChain, returns 6 and skips the trust
			// remapping.
			retVal = 6;

		}

		return retVal;

	}

	/**
	 * Returns 1 when at least one issuer of the certificate is found in the TSL keystore,
	 * otherwise 0. A missing path property, an unreadable store or any exception also gives 0.
	 */
	private static int checkTslTrust(X509Certificate certificate2) {
		int result = 0;

		InputStream in = null;

		try {
			// Reads the jkstslpath key from the trust-config configuration named above.
			String trustPath = PropertiesManager.getProperty(trustConfigFile.split("\\.")[0], trustStoreKey);

			if (trustPath != null) {
				String tslKS = trustPath + File.separator + tslCertsFile;

				File tslKSFile = new File(tslKS);

				// A relative store path is prefixed with the working directory taken from
				// user.dir.
				if (!tslKSFile.isAbsolute()) {
					String user_dir = System.getProperty("user.dir");
					tslKS = user_dir + File.separator + tslKS;
				}

				in = new FileInputStream(tslKS);

				KeyStore userKS = KeyStore.getInstance("JKS", "SUN");

				userKS.load(in, "123456".toCharArray());

				String subjectX500 = certificate2.getSubjectX500Principal().getName("RFC1779");
				String issuerX500 = certificate2.getIssuerX500Principal().getName("RFC1779");

				Vector certs = new Vector();

				X509Certificate current = certificate2;

				// Walk up the hierarchy through the TSL store until a self-signed certificate is reached
				while (!subjectX500.equals(issuerX500)) {

					X509Certificate issuerCert = null;
					Enumeration aliases = userKS.aliases();
					while (aliases.hasMoreElements()) {
						X509Certificate cert = (X509Certificate) userKS.getCertificate((String) aliases.nextElement());

						// An issuer must match both the RFC1779 subject name and the signature, so
						// a certificate with the same name but a different key is skipped.
						if (cert != null && issuerX500.equals(cert.getSubjectX500Principal().getName("RFC1779")) && isSignedBy(current, cert)) {
							issuerCert = cert;
							break;
						}
					}

					// When the store has no issuer, the walk ends; whatever was found so far still
					// counts.
					if (issuerCert == null) {
						break;
					}

					certs.add(issuerCert);
					current = issuerCert;
					subjectX500 = issuerCert.getSubjectX500Principal().getName("RFC1779");
					issuerX500 = issuerCert.getIssuerX500Principal().getName("RFC1779");
				}

				// Example: a leaf whose intermediate is in the store but whose root is not yields
				// one certificate and result 1. A self-signed input skips the loop and yields 0.
				int tamCerts = certs.size();
				if (tamCerts > 0) {
					X509Certificate[] trustChain = new X509Certificate[tamCerts];
					certs.toArray(trustChain);
					result = 1;
				}

			}

		} catch (Exception e) {
			logger.error2("Error al obtener la confianza mediante TSL", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					logger.error2("Error al obtener la confianza mediante TSL", ioe);
				}
			}
		}

		return result;
	}

	/**
	 * Any verification failure, such as a bad signature or an unsupported algorithm, gives false.
	 */
	private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Returns the common name of the subject DN in RFC1779 form, using the static CertificateInfo
	 * helper.
	 */
	public final String getSubjectId() {
		CertificateInfo certInfo = new CertificateInfo();
		String subjId = (CertificateInfo.getCommonNameFromDn(this.certificate2.getSubjectX500Principal().getName("RFC1779")));

		return subjId;
	}

	/**
	 * Returns the serial number attribute, read through a CertificateInfo wrapper of certificate2.
	 */
	public final String getOrganization3() {
		CertificateInfo certInfo = new CertificateInfo(this.certificate2);
		String org = certInfo.getSerialNumberAttribute();
		return org;
	}

	/**
	 * Takes the text after the first C= in the RFC1779 subject, up to the first unescaped comma.
	 * Returns null when the DN has no C=.
	 */
	public final String getCountry2() {
		CertificateInfo certInfo = new CertificateInfo();
		String country = null;

		String subjectDN = this.certificate2.getSubjectX500Principal().getName("RFC1779");
		int idx = subjectDN.indexOf("C=");

		if (idx != -1) {
			String auxCountry = subjectDN.substring(idx + 2);
			char[] ach = auxCountry.toCharArray();
			int p;

			// Stop at the first comma that is not escaped
			for (p = 0; p < ach.length; p++) {
				if (ach[p] == ',' && p > 0) {
					if (ach[p - 1] != '\\') {
						break;
					}
				}
			}
			country = auxCountry.substring(0, p);

		}

		return country;

	}

	/**
	 * Passes LDAP environment parameters to the revocation checker, creating it if needed. Call
	 * this before checkCertificate so the parameters are used.
	 */
	public final void setRevocationParams(HashMap params) {

		if (this.revocationChecker == null) {
			this.revocationChecker = new RevocationChecker();
		}

		this.revocationChecker.setLdapEnv(params);

	}


	/**
	 * Null before the first check.
	 */
	public final String getStatusMessage() {
		return this.statusMessage;
	}

	public final RevocationTable getRevocationInfo() {
		return this.revocationInfo;
	}

	public final void setVerifyRevInfo(boolean verify) {
		this.verifyRevInfo = verify;
	}

	public final void setVerifyChain(boolean verify) {
		this.verifyChain = verify;
	}

	public final void setCheckCrl(boolean verify) {
		this.checkCrl = verify;
	}


	/**
	 * Only the exact lowercase string true enables the flag. A missing property, any other value
	 * or an exception leaves it false.
	 */
	protected static boolean readVerifyRevInfoProperty() {
		boolean verifyRevInfoEnabled = false;

		try {
			String value = PropertiesManager.getProperty("crypto", "verifyrevocationinfo");
			if (value != null) {
				if (value.equals("true")) {
					verifyRevInfoEnabled = true;
				}
			}
		} catch (Exception e) {
			logger.error("Error comprobando propiedad verificacion de informacion de revocacion", e);
		}

		return verifyRevInfoEnabled;
	}

	/**
	 * Follows the same rules as readVerifyRevInfoProperty, for the
	 * verifycertificatechainforrevinfo key.
	 */
	protected static boolean readVerifyChainProperty() {
		boolean verifyChainEnabled = false;

		try {
			String value = PropertiesManager.getProperty("crypto", "verifycertificatechainforrevinfo");

			if (value != null) {
				if (value.equals("true")) {
					verifyChainEnabled = true;
				}
			}
		} catch (Exception e) {
			logger.error("Error comprobando propiedad verificacion de informacion de revocacion", e);
		}

		return verifyChainEnabled;
	}
}
