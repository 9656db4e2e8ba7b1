/*
 * Loads one certificate repository, chosen by a type name (WINDOWS, PKCS12, SUN, RAW, PKCS11,
 * HSM_ERACOM, FIREFOX or any other), and serves certificates, private keys and chains from it for
 * signing. The type is set first, by the String constructor or setRepositoryType; a loadKeyStore*
 * call, or the constructor itself for WINDOWS and FIREFOX, then reaches initKeyStore, which fixes
 * the provider string and fills keyStore or hsmHandler, while buildKeyStoreFromRaw fills keyStore
 * directly for RAW. Most lookups branch on that provider string. Listing and key retrieval can
 * pass through checkLicense, which compares certificate fields with static licence fields that
 * initKeyStore resets on every load, and key retrieval can then validate the certificate through
 * CertificateChecker and keep its chain and revocation data.
 */
package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.crypto.cipher.CertCipher;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.crypto.verify.LicenseDefaults;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.lcg.LicenseState;
import com.valnomex.esigna.store.tokens.CaTokenStore;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import sun.security.pkcs11.wrapper.PKCS11Exception;


public class KeyStoreManager {

    /**
     * Holds the key/value pairs decrypted by loadProperties. Its slot value builds the "ERACOM."
     * provider string that each HSM branch compares against, and its pin value is passed to the
     * HSM reload when a key is read.
     */
    private Properties properties = new Properties();
    /**
     * When non-null, every listCertificates branch that reads a store keeps only certificates
     * whose normalized issuer DN appears in trustedIssuers; while null, the issuer is not checked
     * at all.
     */
    private String aliasFilter = null;


    /**
     * Passed unchanged to the CaTokenStore created for HSM_ERACOM, so loadProperties must run
     * before that repository type is loaded.
     */
    private HashMap keyStoreParams = new HashMap();
    /**
     * Tested with equals by every loader, so it must be set before any load; initKeyStore maps it
     * to provider and keyStoreType, and resolvePrivateKey reads it again to accept PKCS11 provider
     * names.
     */
    private String repositoryType = null;
    /**
     * Alias of the key to read. loadProperties sets it from keylabel, and each resolvePrivateKey
     * call overwrites it with the caller's alias or the alias found for the certificate.
     */
    private String keyLabel = null;
    /**
     * Compared with Vector.indexOf, so entries must be strings in exactly the form that
     * CertTools.stringToBcX509Name(...).toString() produces for an issuer DN; any other spelling
     * of the same DN does not match.
     */
    private Vector trustedIssuers = new Vector();
    /**
     * Stays null for HSM_ERACOM, whose certificates and keys come from hsmHandler instead.
     */
    private KeyStore keyStore = null;
    private CaTokenStore hsmHandler = null;
    /**
     * Null before any load and for unknown repository types; those null cases take the exact-alias
     * branches of findCertificate, findPrivateKey and resolvePrivateKey, and make listCertificates
     * return an empty vector.
     */
    private String provider = null;
    private String keyStoreType = null;
    /**
     * Result of the last listCertificates call, handed to callers as the same object.
     */
    private Vector certificates = new Vector();
    private Vector certificateList = new Vector();
    /**
     * Returns the live vector. It is set only by the HSM branch of listCertificates.
     */
    public final Vector getCertificateList() {
		return this.certificateList;
	}



    /**
     * When false, resolvePrivateKey skips CertificateChecker validation, but the licence check
     * before it still runs.
     */
    private boolean validateCertificates = true;

    /**
     * Passed to CertificateChecker.setCheckOnline for each key request; the checkOnline field, not
     * this one, goes to setVerifyRevInfo.
     */
    private boolean verifyChain = true;
    /**
     * Policy name given to checkCertificate on every validation; setPolicy replaces it.
     */
    private String policy = "DEFAULT";

    private boolean initialized = false;

    /**
     * These licence fields are static and shared by all instances in the JVM.
     */
    private static String certHash = "";
    private static String certSwitch = "";
    private static String certNif = "";
    private static String secureKey = "false";
    /**
     * Licence certificate parsed from certSwitch by getLicenseType. It is kept across calls, and
     * whether it is null decides between several licence types and checkLicense branches.
     */
    private X509Certificate licCert = null;
    /**
     * Read by initKeyStore, findPrivateKey and resolvePrivateKey; while it is false under the
     * embedded licence state, those methods use the embedded keystore and password and skip the
     * licence and chain checks in the SUN and BC paths.
     */
    private static boolean certificateLocked = false;

    /**
     * Chain from the last CertificateChecker run in resolvePrivateKey; null until a validation has
     * run on this instance.
     */
    private Collection certChain = null;
    /**
     * Revocation data from the same validation run as certChain, returned by getValidationPath.
     */
    private Collection validationPath = null;
    /**
     * Revocation parameters from setExtraParams. resolvePrivateKey's parameter of the same name
     * shadows it inside that method, and it is the parameter, not this field, that picks the
     * checkCertificate overload.
     */
    private HashMap extraParams;

    private static final EsignaLogger logger = EsignaLogger.getLogger2(KeyStoreManager.class.getName());


    /**
     * Replaced by each checkLicense call, so it always holds the checker of the certificate
     * checked last.
     */
    private CertificateChecker validator;

    /**
     * Compared in initKeyStore's version test; the class never reassigns it, so for two-part
     * versions the choice there rests on the version numbers alone.
     */
    private String windowsProvider = "SunMSCAPI";

    /**
     * Passed to setVerifyRevInfo on each validation in resolvePrivateKey.
     */
    private boolean checkOnline = false;

    /**
     * Set together with windowsOs by detectOs; both stay false until osType is filled.
     */
    private static boolean unixOs = false;

    private static boolean windowsOs = false;


    /**
     * OS detection is static and runs once per JVM. Every failure, including BouncyCastle
     * registration, is only logged, so this constructor never throws.
     */
    public KeyStoreManager() {

        try {

            // osType is static and empty only before the first successful detection, so the probe
            // below runs once per JVM rather than once per instance.
            if (osType.equals("")) {
                detectOs();

                // detectOs catches its own failures, so a failed first attempt leaves osType empty
                // and gets one retry here.
                if (osType.equals("")) {
                    detectOs();
                }

                Process aProcess = null;
                try {

                    Runtime aRun = Runtime.getRuntime();
                    byte[] aBuffer = new byte[0];
                    if (osType.equals("windows")) {
                        // The Windows probe asks the shell for the ProgramFiles(x86) variable, and
                        // the Unix probe asks uname -m for the machine type.
                        aProcess = aRun.exec("cmd /C SET ProgramFiles(x86)");
                        // waitFor lets the command finish before its output is read.
                        aProcess.waitFor();
                        aBuffer = BinaryUtil.readAllBytes(aProcess.getInputStream());
                        String winResponse = new String(aBuffer);
                        if (winResponse.contains("Program Files (x86)")) {
                        }
                    } else if (osType.equals("unix")) {
                        aProcess = aRun.exec("uname -m");
                        aProcess.waitFor();
                        aBuffer = BinaryUtil.readAllBytes(aProcess.getInputStream());
                        String unixResponse = new String(aBuffer);
                        if (unixResponse.contains("_64")) {
                        }
                    }

                } catch (Exception e) {
                    logger.error2("[checkOS]Error comprobando sistema operativo", e);
                } finally {
                    // The process is released here whether exec, waitFor or the read failed.
                    SystemToolbox.closeProcess(aProcess);
                }
            }
            // Registers the BC provider that the PKCS12 type ("BC") relies on.
            CryptoUtils.registerBCProvider();

        } catch (Throwable e) {
            logger.error2("[eSignaCrypto] Error inicializando motor", e);
        }
    }

    /**
     * The constructor cannot declare EsignFormatterException, so a load failure escapes unchecked
     * through sneakyThrow.
     */
    public KeyStoreManager(String repoType) {
        // this() runs first, so OS detection and BouncyCastle registration happen before the
        // repository is loaded.
        this();
        repositoryType = repoType;
        try {
            loadRepository();
        } catch (EsignFormatterException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only WINDOWS and FIREFOX need no stream or password, so only they are loaded when the
     * repository type is set. Other types wait for a loadKeyStore* call. A null type fails here
     * and is wrapped.
     */
    private void loadRepository() throws EsignFormatterException {
        try {
            if (repositoryType.equals("WINDOWS") || repositoryType.equals("FIREFOX")) {
                // No stream or password is passed: FIREFOX is opened by FirefoxKeyStoreLoader, and
                // the Windows stores are opened with null parameters.
                initKeyStore((InputStream) null, null);
            }
        } catch (Exception e) {
            throw new EsignFormatterException("Error al inicializar el motor criptografico:" + e.getMessage(), e);
        }
    }

    /**
     * These setters change licence data for every instance, and initKeyStore resets all four
     * fields on each load, so a value set here takes effect only if it is set after the last load
     * and before the lookups.
     */
    public static void setCompanyId(String companyId) {
        KeyStoreManager.certHash = companyId;
    }

    public static void setLicenseData(String licenseData) {
        KeyStoreManager.certSwitch = licenseData;
    }

    public static void setNif(String nif) {
        KeyStoreManager.certNif = nif;
    }

    public static void setLicenseFlag(String flag) {
        KeyStoreManager.secureKey = flag;
    }


    /**
     * Copies values from static DocumentSigner getters into the shared licence fields; like the
     * setters, they last only until the next initKeyStore.
     */
    public static void loadLicenseConfig(DocumentSigner ds) {
        certHash = DocumentSigner.getTrustRole();

        certSwitch = DocumentSigner.getKeyStoreBase();

        certNif = DocumentSigner.getTrustStoreBase();

        secureKey = DocumentSigner.getTrustStoreSecret();

        DocumentSigner.getKeyStoreSecret();
    }

    /**
     * Read by resolvePrivateKey on each key request; listing and findCertificate do not use it.
     */
    public final void setValidateCertificates(boolean validateCerts) {
        validateCertificates = validateCerts;
    }

    /**
     * WINDOWS is loaded at construction, so a file is ignored for that type. Failures, including a
     * missing file or a null password, are only logged at debug level, and keyStore keeps its
     * previous state.
     */
    public final void loadKeyStoreFromFile(String filePath, String passWord) {
        try {
            // A null repositoryType throws here and is caught below, so the call then logs at
            // debug level and returns with nothing loaded.
            if (repositoryType.equals("WINDOWS")) {
                return;
            }
            InputStream is = null;
            String password = passWord;
            String keyStorePath = filePath;
            if (LicenseState.getMessage().equals("REVNTw==") && !password.toLowerCase().equals("interno")) {
                // certificateLocked is static and the shown code only ever sets it to true. Once
                // any load in this JVM passes a password other than "interno" (any case) under
                // that licence state, the embedded keystore and password are no longer substituted
                // for any instance.
                certificateLocked = true;
            }

            try {
                is = new FileInputStream(keyStorePath);
                // The file must exist even when initKeyStore goes on to substitute the embedded
                // keystore, because it is opened before that choice is made.
                initKeyStore(is, password);
            } catch (FileNotFoundException e) {
                throw new EsignFormatterException("[load] Error inicializando el Keystore.", e);
            } finally {
                // On the SUN and PKCS12 paths initKeyStore has already closed this stream; closing
                // a FileInputStream a second time does nothing.
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            logger.debug("[setKeystore] Error inicializando keyStore.", e);
        }
    }

    /**
     * For stream-less stores (PKCS11 and similar). Non-login failures are wrapped in the inner
     * catch and wrapped again by the outer one, so they reach the caller as a double-wrapped
     * EsignFormatterException. The result is thrown unchecked.
     */
    public final void loadKeyStore(String passWord) {
        try {
            try {
                if (repositoryType.equals("WINDOWS")) {
                    return;
                }
                String password = passWord;

                try {
                    if (LicenseState.getMessage().equals("REVNTw==") && !password.toLowerCase().equals("interno")) {
                        certificateLocked = true;
                    }
                    // No stream is passed, which suits PKCS11, where the password is used for the
                    // card login during load.
                    initKeyStore((InputStream) null, password);
                } catch (ProviderException e) {
                    logger.error("[load]roviderException. ", e);
                    throw e;
                } catch (FailedLoginException e) {
                    logger.error("[load]FailedLoginException. ", e);
                    throw e;
                } catch (LoginException e) {
                    logger.error("[load]LoginException. ", e);
                    throw e;
                } catch (KeyStoreException e) {
                    logger.error("[load]KeyStoreException. ", e);
                    throw e;
                } catch (Exception e) {
                    throw new EsignFormatterException("[load] Error inicializando el Keystore.", e);
                }
            } catch (ProviderException e) {
                logger.error("[setKeystore]roviderException. ", e);
                throw e;
            } catch (FailedLoginException e) {
                logger.error("[setKeystore]FailedLoginException. ", e);
                throw e;
            } catch (LoginException e) {
                logger.error("[setKeystore]LoginException. ", e);
                throw e;
            } catch (KeyStoreException e) {
                logger.error("[setKeystore]KeyStoreException. ", e);
                throw e;
            } catch (Exception e) {
                throw new EsignFormatterException("[setKeystore] Error estableciendo el Keystore.", e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * Unlike the file and stream-less loaders, this one applies the licence lock before the
     * WINDOWS test, so it also locks for WINDOWS repositories.
     */
    public final void loadKeyStoreStream(InputStream _is, String passWord) throws EsignFormatterException, KeyStoreException, LoginException {
        try {
            String password = passWord;

            // A null password throws here before any load is attempted; the exception is logged at
            // debug level and rethrown.
            if (LicenseState.getMessage().equals("REVNTw==") && !password.toLowerCase().equals("interno")) {
                certificateLocked = true;
            }

            if (!repositoryType.equals("WINDOWS")) {
                // initKeyStore closes the stream it reads on the SUN and PKCS12 paths, so the
                // caller's stream should not be reused after this call.
                initKeyStore(_is, password);
            }
        } catch (Exception e) {
            logger.debug("[setKeystore] Error al inicializar el keystore.", e);
            // throw e compiles with the narrower throws list because Java rethrows the precise
            // checked types that the try block can raise.
            throw e;
        }
    }

    /**
     * Only the RAW type is built here, and any other type returns without changes. The certificate
     * and key share the empty alias. The key entry overrides the certificate entry, and
     * empty-alias lookups elsewhere resolve to this single entry.
     */
    public final void buildKeyStoreFromRaw(PrivateKey privateKey, X509Certificate certificate) throws EsignFormatterException {
        try {
            if (!repositoryType.equals("RAW")) {
                return;
            }

            // The key entry is stored under an empty password, so key lookups on this store must
            // supply an empty password to read it.
            String keyPassword = "";
            try {
                Certificate[] certChain = new Certificate[] { certificate };
                provider = "SUN";
                keyStoreType = "JKS";
                // initKeyStore is not called, so the static licence fields are not reset and no
                // embedded store is substituted; provider "SUN" sends later lookups to the same
                // alias-scanning branches as the SUN repository type.
                keyStore = KeyStore.getInstance(keyStoreType, provider);
                // load(null) creates an empty in-memory store so that entries can be set.
                keyStore.load(null);
                keyStore.setCertificateEntry("", certificate);
                keyStore.setKeyEntry("", privateKey, keyPassword.toCharArray(), certChain);

            } catch (Exception e) {
                throw new EsignFormatterException("[buildKeystoreFromRawData] Error creando jks a partir de datos externos.", e);
            }
        } catch (Exception e) {
            logger.debug("[setKeystore] Error al inicializar el keystore.", e);
            throw e;
        }
    }

    /**
     * Delegates to findCertificate; the result can be null, for instance when a native store has
     * no matching certificate with a signing key usage.
     */
    public final X509Certificate getCertificate(String alias) throws Exception {
        return findCertificate(alias);
    }

    /**
     * Any failure is rethrown with an empty message and the original as its cause.
     */
    private static String decryptString(String sourceString) throws Exception {
        try {
            CertCipher certCipher = new CertCipher();
            // Any failure from the cipher, including a missing input, reaches the catch below.
            return CertCipher.decryptText(sourceString);
        } catch (Throwable t) {
            throw new Exception("", t);
        }
    }

    /**
     * keyStoreParams is taken before decryption, so the HSM handler receives the map even if
     * decryption fails. Properties.load merges into the existing set, so keys from earlier calls
     * stay unless they are overwritten. All failures are only logged.
     */
    public final void loadProperties(HashMap properties) {

        try {

            keyStoreParams = properties;
            // A missing propertydata entry goes on to decryptString as null; any failure there is
            // caught below and leaves properties and keyLabel as they were.
            String val = (String) properties.get("propertydata");
            String data = KeyStoreManager.decryptString(val);

            // getBytes uses the platform charset while Properties.load(InputStream) reads
            // ISO-8859-1, so only ASCII values are sure to come back unchanged.
            this.properties.load(new ByteArrayInputStream(data.getBytes()));
            // slot is read again from properties wherever an HSM provider string is built, so only
            // the stored property matters to those branches.
            String keyLabel = this.properties.getProperty("keylabel");
            this.keyLabel = keyLabel;
            String slot = this.properties.getProperty("slot");
        } catch (Exception e) {
            logger.error2("", e);
        } catch (Throwable t) {
            logger.error2("", t);
        }

    }

    private void initKeyStore(InputStream is, String pass) throws EsignFormatterException, KeyStoreException, LoginException {
        InputStream is2 = null;
        try {
            // Every load resets the four static licence fields to the LicenseDefaults values.
            // Anything set through setCompanyId, setLicenseData, setNif, setLicenseFlag or
            // loadLicenseConfig lasts only until the next call here, and because the fields are
            // static the reset reaches every instance.
            certHash = LicenseDefaults.issuerName;
            certSwitch = LicenseDefaults.issuerOrganization;
            certNif = LicenseDefaults.issuerUnit;
            secureKey = LicenseDefaults.enabledFlag;
            String keyLabel = LicenseDefaults.policyId;

            // When LicenseState reports the literal message checked throughout this class and
            // certificateLocked is still false, the embedded keystore and its password replace the
            // caller's stream and password, so what the caller passed is never read. The stream
            // and password are swapped, not the provider, so the repository type still decides how
            // they are loaded.
            if (LicenseState.getMessage().equals("REVNTw==") && !certificateLocked) {
                String keyStoreData = "MIIG3AIBAzCCBpoGCSqGSIb3DQEHAaCCBosEggaHMIIGgzCCBn8GCSqGSIb3DQEHBqCCBnAwggZsAgEAMIIGZQYJKoZIhvcNAQcBMCQGCiqGSIb3DQEMAQYwFgQQ7GCtDxtuykaafXQLGN5ZAQICB9CAggYwtiok3P04d/ReocWlvG7bNrpqqH+eQIzVk0zC9wRX7vB0RXwVy22WrRSxTSxY+yfYRYuZjysAWFSr8fZzj9KziKaMBwVa1B0QSlpMHcY3PC0p51JzU8IXhE1pVCsZoc0XzAF11vFiLbNyr9eXbhN8e0KJo5V9Vopy4di3b8qShDSpI8LBZtUFic2dmgolz1D0icYac/H/9OfWF1GMvebjNd9kQQJGw/PArTN0YrAGyDxhc3u/Z61sL5s34R4Ap3KMmlNxPIYCuypn/K3yA52p8UhvqeFgbEFGQYZTMkU4wiSW2FGPm5YputSamdxTT85wTB7Gn4kPBXqVHRue8zvC/INN8PITOIcwzxubwkDSGp9Uf+vcZgenSQ3e8rpA6JXq7tTuMQm4FSMuqVehlHBSeVQEWbEbr9xwoJ2h4ES/PHN4gZaSBaS3bje+BuM7sGXoa899xZIWmtVqzxb9L/9irVXTJtx0/JP4U0i/iVdMzbyvd6EqyhLMTWEqGChb0eXYvPliya8RL4MZvofwBJXykHbapcBPnr08uwsuVU2Mxko9+3zOdv2NiyXsvIU6+ar7jXd4h9dtAhRm7EkVUb76Z+docBLw/t1/RwyvLYepOCmh7Nq98M4AGEufCJ6RXP2ynASKB2chw8zrUjvlH6Y2mzqI23omxpbwDXUC5MUPSOU41kPioVyaJLF34hZDF21GqCYJqNh9eI3ZmYBsHUIF2jzBim3/2oOVAuwjs2pZJv3NgZTAzMoUyQ2VVtwo+3Iq+Pi4dAM8LT2Sf/y/D6pIs70ozxEQe2FLov6pNIkmql1ZiiaU4e03RKzYQz70So37MG8reifd9SwrmlrEAKm1OdGB4ZA0vtLSDVfM1j3Z9eKjXoJfoDgcly7RLni/tKFu+bBHMswzy/LBq4Hli4c0IBKFMBbIndIif8A8PIEoMb9h6AlgEz0LPc+EvUbefGtn9NaafuPdV2cjNZSlDb0vH568Pt2NTq/yuJnBs5GojElsL/yQJFoTW/C8yXnlm+++yorVFZPjaSfi8BmV4KBXPsfPsiMu86DcQi0ZDhf4c6o0ZNbuSkQ22rhwyMoVUbn5PQGI7LBB2w3IzAozaAQaO3vftzpwTvreHG9ntG+TR5rV7Fsla/WJl3ZvRy2Wxevq2rbc3b04B2DR9jS1wbO6KhfkL/7LFHsSMe59Rb+0688YuYhUFOSPrTTzXgMwHtrkOJBEULca8yNIiL4sC7/1lnIvdHo/goeVxug5P5uyYmvdEY27gQ1aWknqLKysiqWVsy9HJRNHSBURUgA7IdMXTGVFO7OquGT24sTZ5hlXJa7u3ajvOLbLmuM6AHeHCNSJ61+JF8a6/7YQITdy3xbFbK+SbGm9/gY9joVMiXdzdKbQhn43xq1+EFpzF8G2MnYL4OvWZjE2J7BkA5K1jD/TkoGAzT5vocgP47hZCMBufLrU+juiYqCsXV9wWXySa/DaBjZNNpPBxk3HN1EvgOnweNOS/8VTSinHw3a74f3HPKoDiC3tX82pVO0e5Ytb/HP5igJOyhzKiaqTiAx0oZf2hlCWOZMpV3juXXu1aYthd59NW0P5tWoHkNbmAks3js7/JIT3xI2KdUHgA0pH5Wr5/xwfhRFRfwF5CTYOPTUffJZa5PHGfp5vBPJ0PdJZueTw/MtAy4UCiGuwbxkKexq6o43kXq7XyF2p+UMqli8cSjwN82SyLg6zzKRFcI2GI4VFgcwaMZDZRJ2Zs5XBIxSwDWapeSJfe9FwOEBkUfwzLtRQXol9MAJrM8JSRqx26DXiqfEOqsns08DphFa2sM4LODXg+GjnnKUbHgbTx6CeEPE1V8bU0721AZ2jFrUZnPNtKXRYJ4aVv9eeeBZwWZMWA7q6jzashF0FkwL22J34jB76zLpb5DaYODyHKWAoEzqecXFd3ujmqKQvGxWHkOZS0tSpZg0Ms8T6OrVFCZ90LJ4huIGAJZ8E3sUOHMQAJjoq3TJ2ezCmL3Ih+4HjFNsXlZuUBr6POI3QO/Po008QkXFdDdxpvqGNTL0yMUwlqTDoP0A6WyitvQ03zcZgmmN8fUvq2VCZOUZPgHX9zVIhvsEQOOa8OZ6KBtP6gPbaF/XVMDkwITAJBgUrDgMCGgUABBRVtUK6ibtQjlb1qYDAN+Tbr2jPmAQQUmsJuZSPqXQM6zrelImz7gICB9A=";
                pass = new String(BinaryUtil.decodeBase64("Y2OhgaUwlv97KR=="));
                is2 = new ByteArrayInputStream(BinaryUtil.decodeBase64(keyStoreData));

            }
            if (logger.isDebugEnabled()) {
                logger.debug("Repositorio: " + repositoryType);
            }

            // The provider string set below drives the dispatch in every lookup method. It is not
            // always the JCA provider actually used: SUN, RAW and PKCS12 load through
            // getInstance(type) without naming it.
            if (repositoryType.equals("WINDOWS")) {

                // Examples: version {1, 8} selects SunMSCAPI, {1, 5} selects assembla, and a
                // single-element version such as {11} also selects assembla.
                int[] version = CryptoUtils.getJavaSpecVersion();
                if (version != null) {
                    if (version.length > 1) {
                        int major = version[0];
                        int minor = version[1];
                        // For a two-part version the test reduces to major greater than 1, or
                        // major 1 with minor 6 or more: 1.6 and 1.8 give SunMSCAPI, while 1.4
                        // gives assembla.
                        if (major > 1 || (major > 0 && (minor >= 6 && windowsProvider.equals("SunMSCAPI")))) {
                            provider = "SunMSCAPI";
                        } else {
                            provider = "assembla";
                        }
                    } else {
                        provider = "assembla";
                    }
                } else {
                    provider = "assembla";
                }
                // The "msks" type is used only on the assembla path; SunMSCAPI opens Windows-MY
                // instead.
                keyStoreType = "msks";
            } else if (repositoryType.equals("PKCS12")) {
                provider = "BC";
                keyStoreType = "pkcs12";
            } else if (repositoryType.equals("SUN")) {
                provider = "SUN";
                keyStoreType = "JKS";
            } else if (repositoryType.equals("RAW")) {
                provider = "SUN";
                keyStoreType = "JKS";
            } else if (repositoryType.equals("PKCS11")) {

                // "SUN" here only makes provider non-null, which sends the load into the provider
                // branch below, where it is replaced after login.
                provider = "SUN";
                keyStoreType = "pkcs11";
            } else if (repositoryType.equals("HSM_ERACOM")) {
                // A temporary value; once the handler is built, provider becomes the CaTokenStore
                // alias.
                provider = "ERACOM";
                keyStoreType = "HSM";
            } else if (repositoryType.equals("FIREFOX")) {
                // provider stays "PKCS11" after loading, so the pkcs11 test in listCertificates
                // and the case-insensitive test in resolvePrivateKey match FIREFOX stores.
                provider = "PKCS11";
                keyStoreType = "pkcs12";
            } else {
                // Unknown types load as JKS through the default provider and leave provider null,
                // which selects the exact-alias branches of the lookups.
                provider = null;
                keyStoreType = "JKS";
            }

            // Every known type sets a non-empty provider above, so only unknown types reach this
            // branch.
            if (provider == null || provider.length() == 0) {

                keyStore = KeyStore.getInstance(keyStoreType);
                InputStream _is = is;
                if (is2 != null) {
                    _is = is2;
                }
                // A null password is passed as null, and an empty one as an empty char array, so
                // stores that tell "no password" from "empty password" receive what the caller
                // meant.
                if (pass == null) {
                    keyStore.load(_is, null);
                } else {
                    if (pass == null || pass.length() == 0) {
                        keyStore.load(_is, new char[0]);
                    } else {

                        keyStore.load(_is, pass.toCharArray());
                    }

                }
                // The stream loaded from is closed here, whether it is the caller's or the
                // embedded one; when the embedded stream replaces the caller's, the caller's
                // stream stays open.
                _is.close();
            } else {
                // Dispatch first on the provider string for the two Windows cases, then on
                // repositoryType for the rest.
                if (provider.equals("assembla")) {
                    keyStore = KeyStore.getInstance(keyStoreType, provider);
                    // The Windows stores take no stream or password, so the caller's values and
                    // any embedded keystore are ignored on both Windows paths.
                    keyStore.load(null, null);
                } else if (provider.equals("SunMSCAPI")) {
                    keyStore = KeyStore.getInstance("Windows-MY");
                    keyStore.load(null, null);
                } else if (repositoryType.equals("PKCS11")) {

                    try {

                        try {
                            // If no provider offers the PKCS11 type, the provider is registered
                            // and the lookup retried once; a second failure goes to the outer
                            // catch as a KeyStoreException.
                            keyStore = KeyStore.getInstance("PKCS11");
                        } catch (KeyStoreException e) {
                            keyStore = null;
                        }
                        if (keyStore == null) {
                            CryptoUtils.registerPKCS11Provider();
                            keyStore = KeyStore.getInstance("PKCS11");
                        }
                        // provider is replaced by the real name of the PKCS11 provider, which is
                        // why later comparisons use case-insensitive or substring tests.
                        provider = keyStore.getProvider().getName();
                        // The card login happens during load. A null pass is not converted here.
                        keyStore.load(null, pass.toCharArray());
                    } catch (IOException e) {
                        // The PKCS11 load reports login and device errors as the cause of an
                        // IOException. FailedLoginException is tested before LoginException
                        // because it is a subclass. Any other cause becomes a KeyStoreException.
                        Throwable t = e.getCause();
                        if (t instanceof FailedLoginException) {
                            logger.error("[loadIs] Fallo de autentificacion al dispositivo", e);
                            // The cause is thrown rather than the IOException, so callers see the
                            // login exception types directly.
                            throw (FailedLoginException) t;
                        } else if (t instanceof PKCS11Exception) {
                            logger.error("[loadIs] Fallo de acceso al dispositivo", e);

                            // Device errors become ProviderException, which is unchecked, and
                            // carry the PKCS11 message.
                            throw new ProviderException(t.getMessage(), e);
                        } else if (t instanceof LoginException) {
                            logger.error("[loadIs]Fallo al intentar al intentar autentificarse en el dispositivo, "
                                    + "detecta que no tienes tarjeta en el dispositivo.", e);
                            throw (LoginException) t;
                        }
                        // An IOException without a cause makes t.getMessage() throw a
                        // NullPointerException, which the outer catch wraps as
                        // EsignFormatterException.
                        throw new KeyStoreException(t.getMessage(), e);
                    }
                } else if (repositoryType.equals("HSM_ERACOM")) {
                    logger.debug("Iniciamos HSM");
                    // The HSM path leaves keyStore untouched. The HSM branches elsewhere only
                    // match when this alias equals the provider string they build from the "slot"
                    // property, so loadProperties must run first.
                    hsmHandler = new CaTokenStore(keyStoreParams);
                    logger.debug("Iniciado HSM");
                    provider = hsmHandler.getAlias();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Iniciado HSM " + provider);
                    }
                } else if (repositoryType.equals("FIREFOX")) {

                    // Stream and password are not used here; the loader decides both the store and
                    // the login.
                    keyStore = new FirefoxKeyStoreLoader().loadKeyStore();

                } else {
                    // Reached by PKCS12 (provider "BC") and by SUN and RAW (provider "SUN");
                    // CryptoUtils.registerBCProvider runs again on every load along this path.
                    CryptoUtils.registerBCProvider();
                    keyStore = KeyStore.getInstance(keyStoreType);
                    InputStream _is = is;
                    if (is2 != null) {
                        _is = is2;
                    }
                    if (pass == null) {
                        keyStore.load(_is, null);
                    } else {

                        if (pass == null || pass.length() == 0) {
                            keyStore.load(_is, new char[0]);
                        } else {
                            keyStore.load(_is, pass.toCharArray());
                        }
                    }
                    // A RAW repository loaded from a stream also ends here, which replaces any
                    // store built by buildKeyStoreFromRaw.
                    _is.close();
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Provider seleccionado en instanciacion del KeyStore : " + provider);
            }
        } catch (ProviderException p) {
            logger.error("[loadIs]roviderException. ", p);
            throw p;
        } catch (FailedLoginException p) {
            logger.error("[loadIs]FailedLoginException. ", p);
            throw p;
        } catch (LoginException p) {
            logger.error("[loadIs]LoginException. ", p);
            throw p;
        } catch (KeyStoreException p) {
            logger.error("[loadIs]KeyStoreException. ", p);
            throw p;
        } catch (Exception e) {

            throw new EsignFormatterException("[loadIs] No se ha podido acceder al repositorio de certificados: " + e.getMessage(), e);
        }

    }

    /**
     * Resolves the certificate for an alias, with one strategy per provider. Only the
     * null-provider path (unknown repository types) requires an exact alias that is a key entry.
     */
    private X509Certificate findCertificate(String alias) throws Exception {
        X509Certificate cert = null;
        if (provider == null) {

            if (alias == null) {
                throw new Exception("alias is null");
            }
            boolean hasAlias = keyStore.isKeyEntry(alias);
            if (!hasAlias) {
                throw new Exception("Cannot find key for alias: " + alias);
            }

            cert = (X509Certificate) keyStore.getCertificate(alias);
        } else {
            // RAW stores also take this branch, since buildKeyStoreFromRaw sets provider to "SUN".
            if (provider.equals("SUN") || provider.equals("BC")) {


                String keyAlias = null;
                Enumeration aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    keyAlias = aliases.nextElement().toString();
                    // A null alias selects the first alias. A matching alias stops the scan. An
                    // unmatched alias leaves alias unchanged, so the isKeyEntry check below
                    // throws.
                    if (alias == null) {
                        alias = keyAlias;
                        break;
                    }
                    if (alias.equals(keyAlias)) {
                        break;
                    }
                }
                // BC ignores the requested alias when it matches nothing: with aliases [a, b, c],
                // asking for "z" uses "c", and asking for "b" uses "b".
                if (provider.equals("BC")) {
                    alias = keyAlias;
                }

                // Reached with a null alias only when the store has no aliases, because a null
                // alias is replaced by the first one in the scan.
                if (alias == null) {
                    throw new Exception("alias is null");
                }
                boolean hasAlias = keyStore.isKeyEntry(alias);
                if (!hasAlias) {
                    throw new Exception("Cannot find key for alias: " + alias);
                }

                cert = (X509Certificate) keyStore.getCertificate(alias);
                if (checkLicense(getLicenseType(), cert)) {
                    return cert;
                }

            } else if (provider.equals("ERACOM." + properties.getProperty("slot"))) {
                // The HSM path always returns the certificate at index 0 and ignores the alias.
                cert = hsmHandler.getCertificate(0);

            } else if (provider.equals("assembla")) {

            	// Reads the Windows MY store through a CertStore, then maps each certificate back
            	// to its keyStore alias to compare it with the requested alias.
            	CertStoreParameters parameters = new CollectionCertStoreParameters();
            	CertStore fromMSCAPI = CertStore.getInstance("MY", parameters, "assembla");
                Collection certList = fromMSCAPI.getCertificates(null);
                X509Certificate[] certArray = (X509Certificate[]) certList.toArray(new X509Certificate[certList.size()]);
                String aliasTemp = null;
                for (int i = 0; i < certArray.length; i++) {
                    try {

                        boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };
                        keyUsage = certArray[i].getKeyUsage();
                        // Only certificates with the digitalSignature bit (key usage index 0)
                        // qualify. A certificate without a KeyUsage extension yields null, fails
                        // here and is skipped by the generic catch. If several certificates match
                        // the alias, the last one wins.
                        if (keyUsage[0]) {
                            aliasTemp = keyStore.getCertificateAlias(certArray[i]);
                            if (aliasTemp != null && aliasTemp.equals(alias)) {
                                checkLicense(getLicenseType(), certArray[i]);
                                // checkValidity throws for certificates that are expired or not
                                // yet valid, so such certificates are never returned from this
                                // branch.
                                certArray[i].checkValidity();
                                cert = certArray[i];
                            }
                        }
                    } catch (CertificateExpiredException c) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", c);
                        }
                    } catch (CertificateNotYetValidException ex) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[getCertificateImpl] Error recuperando" + "certificados, certificado no valido todav\u00ef\u00bf\u00bda.", ex);
                        }
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[getCertificateImpl] Error recuperando certificados.", e);
                        }
                    }
                }

            } else if (provider.equals("SunMSCAPI")) {

                // Reads aliases directly from the Windows-MY keyStore; the same key-usage and
                // validity rules as the assembla branch apply, and the last matching alias wins.
                String aliasTemp = null;
                Enumeration aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    try {
                        aliasTemp = (String) aliases.nextElement();
                        X509Certificate storedCert = (X509Certificate) keyStore.getCertificate(aliasTemp);

                        boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };
                        keyUsage = storedCert.getKeyUsage();
                        if (keyUsage[0]) {
                            if (aliasTemp != null && aliasTemp.equals(alias)) {
                                checkLicense(getLicenseType(), storedCert);
                                storedCert.checkValidity();
                                cert = storedCert;
                            }

                        }
                    } catch (CertificateExpiredException c) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", c);
                        }
                    } catch (CertificateNotYetValidException ex) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[getCertificateImpl] Error recuperando" + "certificados, certificado no valido todav\u00ef\u00bf\u00bda.", ex);
                        }
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[getCertificateImpl] Error recuperando certificados.", e);
                        }
                    }
                }

            }
        }

        // Null when nothing matched, and also for a provider that none of the branches names, such
        // as a PKCS11 provider name after login or FIREFOX's "PKCS11".
        return cert;
    }

    /**
     * Returns the shared certificates field itself, which the next listing call replaces.
     */
    public final Vector getCertificates2(KeyUsageValidator validator) {
        return listCertificates(validator);
    }

    /**
     * Maps the static licence fields to a licence type. Line breaks are stripped first, so wrapped
     * Base64 values compare equal. 0: no licence data. 5 or 4: the flag is "true" (any case) and a
     * company code is set; 4 when certSwitch parses as a certificate, 5 when it does not. 1:
     * certSwitch is non-certificate text. 3: a licence certificate or a company code without such
     * text. 2: only a NIF is set.
     */
    private int getLicenseType() {
        int result = 0;

        String certB64 = "";
        try {
            // If reading throws, licCert keeps whatever an earlier call parsed, so the result also
            // depends on previous calls on this instance.
            licCert = CertificateChecker.readCertificate(new ByteArrayInputStream(BinaryUtil.decodeBase64(certSwitch)));
        } catch (Exception e) {
            logger.debug("[getLicType] no es licencia de certificado.", e);
        }

        // Newlines are stripped from the company code and the NIF, so values wrapped in several
        // lines compare the same as unwrapped ones.
        String companyCode = certHash.replaceAll("\n", "");

        String nif = certNif.replaceAll("\n", "");

        // certB64 stays empty whenever certSwitch parsed as a certificate. In that case the
        // empty-data test below depends only on nif and companyCode.
        if (licCert == null) {
            certB64 = certSwitch.replaceAll("\n", "");
        }

        // Example: certSwitch "abc" that does not parse as a certificate, certNif "X" and certHash
        // "". certB64 is "abc", the flag branch needs a company code and fails, licCert is null so
        // the next test fails, and certB64 being non-empty with licCert null gives type 1.
        if (certB64.equals("") && nif.equals("") && companyCode.equals("")) {
            result = 0;
        } else if (secureKey.equalsIgnoreCase("true") && !companyCode.equals("")) {
            if (licCert == null) {
                result = 5;
            } else {
                result = 4;
            }
        } else if (licCert != null && (nif == null || nif.equals("")) && (companyCode == null || companyCode.equals(""))) {
            result = 6;
        } else if ((certB64 != null && !certB64.equals("")) || (companyCode != null && !companyCode.equals("")) || licCert != null) {
            if (certB64 != null && !certB64.equals("")) {
                if (nif != null && companyCode != null && licCert == null) {
                    result = 1;
                } else {
                    result = 3;
                }

            } else {
                result = 3;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Type 0 always passes. Type 1 needs both the Base64 subject id to match certSwitch and the
     * Base64 NIF to match certNif. Type 3 without a licence certificate tries the same pair, but a
     * NIF match alone still passes. Type 3 with a licence certificate, and type 4, first require
     * the issuer's SHA-1 digest to equal the licence certificate's digest.
     */
    private boolean checkLicense(int licType, X509Certificate c) {
        boolean result = false;
        String nif = "";
        String company = "";
        // validator is replaced on every call, even for type 0. listCertificates reads
        // validator.getPolicyName() right after this, so the check must run before checkUsages.
        validator = new CertificateChecker(c);
        // licence types 4 and 5 end by comparing the company code, types 2 and 3 by comparing the NIF
        boolean compareCompany = false;
        switch (licType) {
        case (0):
            return true;
        // The subject id's bytes are Base64-encoded and compared with certSwitch as stored, so
        // certSwitch must hold the Base64 form: a subject id "ABC" must be stored as "QUJD".
        case (1):

            // Base64 output may be wrapped, so CR and LF are removed before comparing with the
            // stored values.
            company = BinaryUtil.encodeBase64Text(validator.getSubjectId().getBytes());

            company = company.replaceAll("\n", "").replaceAll("\r", "");
            if (company.equals(certSwitch.replaceAll("\n", ""))) {
                // getOrganization3 supplies the value compared with certNif, encoded the same way
                // as the subject id.
                nif = BinaryUtil.encodeBase64Text(validator.getOrganization3().getBytes());
                nif = nif.replaceAll("\n", "").replaceAll("\r", "");
                if (nif.equals(certNif.replaceAll("\n", ""))) {
                    result = true;
                }
            }

            return result;
        // Type 2 goes straight to the NIF comparison at the end of the method.
        case (2):
            break;
        case (3):
            try {
                if (licCert == null) {
                    company = BinaryUtil.encodeBase64Text(validator.getSubjectId().getBytes());
                    company = company.replaceAll("\n", "").replaceAll("\r", "");
                    if (company.equals(certSwitch.replaceAll("\n", ""))) {
                        nif = BinaryUtil.encodeBase64Text(validator.getOrganization3().getBytes());
                        nif = nif.replaceAll("\n", "").replaceAll("\r", "");
                        if (nif.equals(certNif.replaceAll("\n", ""))) {
                            return true;
                        }
                    }
                    break;
                }
                // CertificateChecker finds the issuer certificate; its SHA-1 digest,
                // Base64-encoded, must equal that of the licence certificate, so only certificates
                // whose issuer is exactly the licence certificate pass.
                X509Certificate _ca = validator.getIssuerCertificate();
                String md51Aux = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(_ca.getEncoded(), "SHA-1"));
                String md52Aux = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(licCert.getEncoded(), "SHA-1"));
                if (!md51Aux.equals(md52Aux)) {
                    result = false;
                    logger.debug("ERROR ca digest doesn't match !!!");
                    return result;
                }
            } catch (Exception e) {
                // Any failure while finding the issuer or computing a digest rejects the
                // certificate.
                logger.warn("ERROR en extraccion certificado: " + validator.getDisplayName(), e);
                return false;
            }

            // Once the digest matches, type 3 still needs the NIF comparison below.
            break;
        case 4:
            try {

                X509Certificate _ca = validator.getIssuerCertificate();
                String md51Aux = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(_ca.getEncoded(), "SHA-1"));
                String md52Aux = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(licCert.getEncoded(), "SHA-1"));
                if (!md51Aux.equals(md52Aux)) {
                    return false;
                }
            } catch (Exception e) {
                // The warning for type 4 is written only when debug logging is on, though at warn
                // level.
                if (logger.isDebugEnabled()) {
                    logger.warn("ERROR en extraccion certificado: " + validator.getDisplayName(), e);
                }
                return false;
            }
            // Type 4 then also needs the company code, as type 5 does without a digest check.
            compareCompany = true;
            break;
        case (5):
            compareCompany = true;
            break;
        // Type 6 accepts only the licence certificate itself, compared by equality.
        case (6):
            if (licCert != null && licCert.equals(c)) {
                result = true;
            }
            return result;
        // Any other type rejects.
        default:
            return result;
        }

        // The company code matches either directly or with an "ES" prefix. For code "B123",
        // certHash may be Base64 "QjEyMw==" or "RVNCMTIz" (from "ESB123").
        if (compareCompany) {
            company = BinaryUtil.encodeBase64Text(validator.getCompanyCode().getBytes());
            company = company.replaceAll("\n", "").replaceAll("\r", "");
            if (company.equals(certHash.replaceAll("\n", ""))) {
                return true;
            }
            String aux = BinaryUtil.encodeBase64Text("ES".concat(validator.getCompanyCode()).getBytes());
            aux = aux.replaceAll("\n", "").replaceAll("\r", "");
            if (aux.equals(certHash.replaceAll("\n", "").replaceAll("\r", ""))) {
                result = true;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("A: " + aux + "; B: " + certHash.replaceAll("\n", "").replaceAll("\r", ""));
            }
            return result;
        }

        // Reached by types 2 and 3 after their earlier steps: the NIF from getOrganization3,
        // Base64-encoded without line breaks, must equal certNif with its newlines removed.
        nif = BinaryUtil.encodeBase64Text(validator.getOrganization3().getBytes());
        nif = nif.replaceAll("\n", "").replaceAll("\r", "");
        if (nif.equals(certNif.replaceAll("\n", ""))) {
            result = true;
        } else {
            logger.debug("ERROR Nif doesn't match !!! " + nif + " -> " + certNif);
        }
        return result;
    }

    public final PrivateKey getPrivateKey(String alias, String password) throws EsignFormatterException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertStoreException {

        // The certificate for the alias is found first, because the key lookups for native
        // providers need a certificate.
        return findPrivateKey(alias, password);

    }

    public final PrivateKey getPrivateKeyByCertificate(X509Certificate c, String alias, String password) throws EsignFormatterException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        // No alias scan runs before this: a null alias is derived from the certificate, and the
        // extraParams argument is null, so the SUN and BC branch uses the two-argument
        // checkCertificate.
        return resolvePrivateKey(c, alias, password, null);
    }

    /**
     * The certificates vector is an instance field that each call replaces with a new vector
     * holding only that call's matches.
     */
    private Vector listCertificates(KeyUsageValidator keyUsageValidator) {
        try {
            certificates = new Vector();
            // With no validator, or a disabled one, every certificate that passes the licence
            // check is kept. This also means checkUsages is never reached with a null validator.
            boolean emptyUsages = true;
            if (keyUsageValidator != null) {
                emptyUsages = keyUsageValidator.isDisabled();
            }
            // A null provider, either before any load or for an unknown repository type, returns
            // the empty vector.
            if (provider != null) {

                // The HSM branch replaces both vectors with what the handler returns instead of
                // adding to them.
                if (provider.equals("ERACOM." + properties.getProperty("slot"))) {
                    certificates = hsmHandler.getCertificateChain(0);
                    certificateList = hsmHandler.getCrls();
                } else if (provider.equals("SUN") || provider.toLowerCase().contains("pkcs11")) {
                    String keyAlias = null;
                    Enumeration aliases = keyStore.aliases();
                    X509Certificate ccert = null;
                    int index = 0;
                    while (aliases.hasMoreElements()) {
                        try {
                            keyAlias = aliases.nextElement().toString();
                            // An alias with no certificate gives null, which throws at
                            // checkValidity and is skipped by the generic catch.
                            ccert = (X509Certificate) keyStore.getCertificate(keyAlias);
                            // Expired and not-yet-valid certificates throw here and are skipped by
                            // the catches below, so only currently valid certificates are listed.
                            ccert.checkValidity();
                            if (aliasFilter != null) {

                                // The issuer DN, normalized, must appear in trustedIssuers. This
                                // filter applies only while aliasFilter is non-null.
                                String subjectDn = CertTools.stringToBcX509Name(ccert.getIssuerDN().getName()).toString();
                                if (trustedIssuers.indexOf(subjectDn) < 0) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("AC con subjectDN : " + subjectDn);
                                    }
                                    continue;
                                }
                            }
                            if (checkLicense(getLicenseType(), ccert)) {
                                boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };

                                keyUsage = ccert.getKeyUsage();
                                // A certificate with no KeyUsage extension is accepted without a
                                // usage check.
                                if (keyUsage == null || emptyUsages) {
                                    // Insertion at the running index keeps the vector in alias
                                    // enumeration order.
                                    certificates.add(index, ccert);
                                    index++;
                                    continue;
                                }

                                if (keyUsageValidator.checkUsages(keyUsage, validator.getPolicyName())) {
                                    certificates.add(index, ccert);
                                    index++;

                                }
                            }
                        } catch (CertificateExpiredException c) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", c);
                            }
                        } catch (CertificateNotYetValidException ex) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando" + "certificados, certificado no valido todav\u00ef\u00bf\u00bda.", ex);
                            }
                        } catch (Exception e) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando certificados.", e);
                            }
                        }
                    }
                } else if (provider.equals("assembla")) {
                    // Lists from the Windows MY CertStore rather than from keyStore aliases, with
                    // the same validity, issuer, licence and usage filters as the branch above.
                    CertStoreParameters parameters = new CollectionCertStoreParameters();
                    CertStore fromMSCAPI = CertStore.getInstance("MY", parameters, "assembla");
                    Collection certList = fromMSCAPI.getCertificates(null);

                    X509Certificate[] certArray = (X509Certificate[]) certList.toArray(new X509Certificate[certList.size()]);

                    int index = 0;
                    // The licence type is computed once before the loop here, but per certificate
                    // in the SUN/PKCS11 branch.
                    int licType = getLicenseType();

                    for (int i = 0; i < certArray.length; i++) {
                        try {
                            certArray[i].checkValidity();
                            if (aliasFilter != null) {


                                String subjectDn = CertTools.stringToBcX509Name(certArray[i].getIssuerDN().getName()).toString();

                                if (logger.isDebugEnabled()) {
                                    logger.debug("Comparo con AC: " + subjectDn);
                                }
                                if (trustedIssuers.indexOf(subjectDn) < 0) {
                                    continue;
                                }
                            }
                            if (checkLicense(licType, certArray[i])) {
                                boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };

                                keyUsage = certArray[i].getKeyUsage();
                                if (keyUsage == null || emptyUsages) {
                                    certificates.add(index, certArray[i]);
                                    index++;
                                    continue;
                                }

                                if (keyUsage != null) {
                                    if (logger.isDebugEnabled()) {
                                        for (int j = 0; j < keyUsage.length; j++) {
                                            logger.debug(keyUsage[j] + ",");
                                        }
                                        logger.debug(certArray[i].getSubjectDN());
                                    }

                                    if (keyUsageValidator.checkUsages(keyUsage, validator.getPolicyName())) {
                                        certificates.add(index, certArray[i]);
                                        index++;

                                    }
                                }
                            }

                        } catch (CertificateExpiredException c) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", c);
                            }
                        } catch (CertificateNotYetValidException ex) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando" + "certificados, certificado no valido todav\u00ef\u00bf\u00bda.", ex);
                            }
                        } catch (Exception e) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando certificados.", e);
                            }
                        }
                    }

                } else if (provider.equals("SunMSCAPI")) {
                    // Reads the Windows-MY aliases with the same filters and, as in the assembla
                    // branch, a licence type fixed before the loop.
                    int index = 0;
                    int licType = getLicenseType();
                    String keyAlias = null;
                    Enumeration aliases = keyStore.aliases();
                    X509Certificate ccert = null;
                    while (aliases.hasMoreElements()) {
                        try {
                            keyAlias = (String) aliases.nextElement();
                            ccert = (X509Certificate) keyStore.getCertificate(keyAlias);

                            ccert.checkValidity();
                            if (aliasFilter != null) {
                                String subjectDn = CertTools.stringToBcX509Name(ccert.getIssuerDN().getName()).toString();

                                if (logger.isDebugEnabled()) {
                                    logger.debug("Comparo con AC: " + subjectDn);
                                }
                                if (trustedIssuers.indexOf(subjectDn) < 0) {
                                    continue;
                                }
                            }
                            if (checkLicense(licType, ccert)) {


                                boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };

                                keyUsage = ccert.getKeyUsage();
                                if (keyUsage == null || emptyUsages) {
                                    certificates.add(index, ccert);
                                    index++;
                                    continue;
                                }

                                if (keyUsage != null) {
                                    if (logger.isDebugEnabled()) {
                                        for (int i = 0; i < keyUsage.length; i++) {
                                            logger.debug(keyUsage[i] + ",");
                                        }
                                        logger.debug(ccert.getSubjectDN());
                                    }
                                    if (keyUsageValidator.checkUsages(keyUsage, validator.getPolicyName())) {
                                        certificates.add(index, ccert);
                                        index++;

                                    }
                                }
                            }
                        } catch (CertificateExpiredException c) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando certificados, certificado expirado.", c);
                            }
                        } catch (CertificateNotYetValidException ex) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando" + "certificados, certificado no valido todav\u00ef\u00bf\u00bda.", ex);

                            }
                        } catch (Exception e) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getCertificateImpl] Error recuperando certificados.", e);
                            }
                        }
                    }
                }
            }
            // For HSM this is the handler's chain at index 0, not filtered by validity, issuer,
            // licence or usage.
            return certificates;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void setVerifyChain(boolean verifyChain) {
        this.verifyChain = verifyChain;
    }

    public final boolean isVerifyChain() {
        return verifyChain;
    }

    /**
     * Read by every validation in resolvePrivateKey on this instance.
     */
    public final void setPolicy(String policy) {
        this.policy = policy;
    }

    /**
     * Finds the certificate for the alias, then delegates to resolvePrivateKey. The possibly
     * substituted alias is passed on, not the original argument.
     */
    private PrivateKey findPrivateKey(String alias, String password) throws EsignFormatterException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertStoreException {
        X509Certificate cert = null;
        PrivateKey key = null;
        // prik keeps the caller's alias for the native branches, while alias may be replaced in
        // the SUN and BC branch and is what the final call receives.
        String prik = alias;

        if (provider == null) {
            // Unknown repository types take the certificate under the exact alias;
            // resolvePrivateKey then requires that alias to be a key entry.
            cert = (X509Certificate) keyStore.getCertificate(prik);
        } else {
            if (provider.equals("ERACOM." + properties.getProperty("slot"))) {
                // the HSM key is read when the key is resolved below
            } else if (provider.equals("SUN") || provider.equals("BC")) {
                try {
                    cert = null;
                    String firstAlias = null;
                    Enumeration aliases = keyStore.aliases();
                    if (aliases.hasMoreElements()) {
                        firstAlias = aliases.nextElement().toString();
                    }
                    // BC always uses the first alias. The other providers use it only when the
                    // alias is empty. A null alias fails on equals and reaches the caller wrapped
                    // as EsignFormatterException.
                    if (provider.equals("BC")) {
                        alias = firstAlias;
                    }
                    // Example: aliases [a, b] with provider "SUN": "" becomes "a", while "b" stays
                    // "b"; with provider "BC" both become "a".
                    if (alias.equals("")) {
                        alias = firstAlias;
                    }
                    // Under the embedded licence state, and unless certificateLocked is set, cert
                    // stays null. The key is then found by alias alone.
                    if (!LicenseState.getMessage().equals("REVNTw==") || certificateLocked) {

                        cert = (X509Certificate) keyStore.getCertificate(alias);
                    }
                } catch (KeyStoreException e) {
                    throw new EsignFormatterException("Exception en el Keystore: " + e.getMessage(), e);
                } catch (Exception ex) {
                    throw new EsignFormatterException("Exception general recuperando la clave privada: " + ex.getMessage(), ex);
                }
            } else if (provider.equals("assembla")) {
                // The CertStore is only read when keyStore has no certificate under the alias.
                CertStoreParameters parameters = new CollectionCertStoreParameters();
                CertStore fromMSCAPI = CertStore.getInstance("MY", parameters, "assembla");
                cert = (X509Certificate) keyStore.getCertificate(prik);

                if (cert == null) {
                    Collection certList = fromMSCAPI.getCertificates(null);
                    X509Certificate[] certArray = (X509Certificate[]) certList.toArray(new X509Certificate[certList.size()]);
                    // If no alias matches, cert is left as the last certificate in the collection.
                    for (int i = 0; i < certArray.length; i++) {
                        cert = certArray[i];
                        String aliasTemp = null;
                        aliasTemp = keyStore.getCertificateAlias(cert);
                        if (aliasTemp != null && aliasTemp.equals(prik)) {
                            break;
                        }
                    }
                }
                getPrivateKeyByCertificate(cert, prik, password);

            } else if (provider.equals("SunMSCAPI")) {
                // Tries the alias directly, then scans the aliases and compares
                // getCertificateAlias of each certificate with the request.
                cert = (X509Certificate) keyStore.getCertificate(prik);
                if (cert == null) {
                    String aliasTemp = null;
                    Enumeration aliases = keyStore.aliases();
                    while (aliases.hasMoreElements()) {
                        try {
                            aliasTemp = (String) aliases.nextElement();
                            // The same applies here: an unmatched alias leaves cert as the
                            // certificate of the last alias examined.
                            cert = (X509Certificate) keyStore.getCertificate(aliasTemp);
                            aliasTemp = keyStore.getCertificateAlias(cert);
                            if (aliasTemp != null && aliasTemp.equals(prik)) {
                                break;
                            }
                        } catch (Exception e) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[getPrivateKeyImp] Error recuperando certificado.", e);
                            }
                        }
                    }
                }
            }

        }
        // Every branch ends in this call with the alias as possibly replaced; for HSM the
        // certificate is null and resolvePrivateKey reads the key at index 0.
        key = getPrivateKeyByCertificate(cert, alias, password);
        return key;
    }

    private PrivateKey resolvePrivateKey(X509Certificate c, String prik, String password, HashMap extraParams) throws EsignFormatterException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        Key key = null;
        X509Certificate cert = null;
        if (prik == null) {
            // keyLabel is the instance field also set by loadProperties, so this lookup replaces
            // any label loaded from properties. When prik is null, the alias is looked up from the
            // certificate and may still be null.
            keyLabel = getAliasForCertificate(c);
        } else {
            keyLabel = prik;
        }

        // Under the same licence state, and unless certificateLocked is set, the caller's password
        // is replaced by the embedded one. This must happen before the lookups below, because the
        // key entries then come from the embedded keystore loaded in initKeyStore.
        if (LicenseState.getMessage().equals("REVNTw==") && !certificateLocked) {
            password = new String(BinaryUtil.decodeBase64("Y2OhgaUwlv97KR=="));
        }
        // An alias not found for the certificate becomes the empty label, which the null-provider
        // and SUN and BC branches read as "first key entry".
        if (keyLabel == null) {
            keyLabel = "";
        }

        if (provider == null) {
            // An empty label means "first key entry". If the store has no key entry, keyLabel ends
            // as the last alias seen and the isKeyEntry check below throws.
            if (keyLabel == null || keyLabel.equals("")) {
                Enumeration aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    keyLabel = aliases.nextElement().toString();
                    boolean hasAlias = keyStore.isKeyEntry(keyLabel);
                    if (hasAlias) {
                        break;
                    }
                }
            }

            if (keyLabel == null) {
                throw new EsignFormatterException("alias is null");
            }
            boolean hasAlias = keyStore.isKeyEntry(keyLabel);
            if (!hasAlias) {
                throw new EsignFormatterException("Cannot find key for alias: " + keyLabel);
            }
            // A null password makes toCharArray throw a NullPointerException, which this branch
            // does not catch.
            key = keyStore.getKey(keyLabel, password.toCharArray());
            if ((key instanceof PrivateKey)) {
            } else {
                logger.error("Key is not a private key, alias: " + keyLabel);
                throw new EsignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
                        EsignFormatterException.getCodeForMessage("Error, no existe clave privada para el certificado seleccionado."));
            }
        } else if (provider.equals("ERACOM." + properties.getProperty("slot"))) {
            // The HSM path reloads with the pin from the properties loaded by loadProperties, then
            // always returns the key at index 0, whatever alias was given.
            hsmHandler.reload(properties.getProperty("pin"));
            key = hsmHandler.getPrivateKey(0);

        } else if (provider.equals("SUN") || provider.equals("BC")) {
            try {
                // The same first-key-entry rule as the null-provider path; with no key entry, the
                // last alias is kept and the isKeyEntry test further down rejects it.
                if (keyLabel == null || keyLabel.equals("")) {
                    Enumeration aliases = keyStore.aliases();
                    while (aliases.hasMoreElements()) {
                        keyLabel = aliases.nextElement().toString();
                        boolean hasAlias = keyStore.isKeyEntry(keyLabel);
                        if (hasAlias) {
                            break;
                        }
                    }
                }
                if (keyLabel == null) {
                    throw new EsignFormatterException("alias is null");
                }
                // Under the embedded licence state, and unless certificateLocked is set, both the
                // licence check and chain validation are skipped and only the key lookup below
                // runs.
                if (!LicenseState.getMessage().equals("REVNTw==") || certificateLocked) {
                    if (checkLicense(getLicenseType(), c)) {
                    } else {

                        logger.error("El certificado no es valido para la licencia usada.");
                        throw new EsignFormatterException("Error, el certificado seleccionado no es v\u00e1lido para la licencia usada.",
                                EsignFormatterException.getCodeForMessage("Error, el certificado seleccionado no es v\u00e1lido para la licencia usada."));
                    }
                    // Entries under the alias "tomcat-cl" pass the licence check above but skip
                    // chain and revocation validation.
                    if (!keyLabel.equals("tomcat-cl")) {
                        if (validateCertificates) {
                            // A new checker is built for each request; verifyChain goes to
                            // setCheckOnline and checkOnline to setVerifyRevInfo.
                            CertificateChecker certVerifier = new CertificateChecker(c);
                            certVerifier.setCheckOnline(verifyChain);
                            certVerifier.setVerifyRevInfo(checkOnline);
                            // The field sets revocation parameters on the checker, while the
                            // method argument of the same name picks the checkCertificate
                            // overload; getPrivateKeyByCertificate always passes null for it.
                            if (this.extraParams != null) {
                                certVerifier.setRevocationParams(this.extraParams);
                            }

                            int status;
                            if (extraParams != null) {
                                status = certVerifier.checkCertificate(policy, false, extraParams);
                            } else {
                                status = certVerifier.checkCertificate(policy, false);
                            }
                            // any status other than 0 rejects the certificate
                            if (status != 0) {
                                // Statuses map to messages in groups: 1 not first of the chain, 2
                                // not trusted, 3 and 23 to 28 expired, 4 and 29 to 34 not yet
                                // valid, 5 revoked, 6 and 7 status lookup errors, 8 valid but not
                                // trusted. 9 to 14 repeat reasons 1, 3, 4, 5, 6 and 7 with "not
                                // trusted" added, 41 to 46 join 10 and 47 to 52 join 11, and any
                                // other status is a general error.
                                if (status == 1) {
                                    throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                            + "No es el primero de la cadena de confianza,  alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("El certificado no es el primero de la cadena de confianza."));
                                } else if (status == 2) {
                                    throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                            + "No es de confianza, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("El certificado no es de confianza."));
                                } else if (status == 3 || status == 23 || status == 24 || status == 25 || status == 26
                                        || status == 27 || status == 28) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Ha expirado, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("El certificado ha expirado."));
                                } else if (status == 4 || status == 29 || status == 30 || status == 31 || status == 32
                                        || status == 33 || status == 34) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Todavia no es valido, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("El certificado no es v\u00e1lido todav\u00eda."));
                                } else if (status == 5) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : " + "Esta revocado, alias: "
                                                    + keyLabel,
                                            EsignFormatterException.getCodeForMessage("El certificado ha sido revocado."));
                                } else if (status == 6) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Error general al consultar el estado, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("Error general al comprobar el estado del certificado."));
                                } else if (status == 7) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "No se ha podido consultar el estado, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("El estado del certificado no ha podido ser consultado."));
                                } else if (status == 8) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Es correcto pero no confiamos, alias: " + keyLabel,
                                            EsignFormatterException
                                                    .getCodeForMessage("El certificado es v\u00e1lido, pero no de confianza."));
                                } else if (status == 9) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "No es el primero de la cadena de confianza, ademas no es de confianza, alias: "
                                                    + keyLabel,
                                            EsignFormatterException.getCodeForMessage(
                                                    "El certificado no es el primero de la cadena de confianza." + " El certificado no es de confianza."));
                                } else if (status == 10 || status == 41 || status == 42 || status == 43 || status == 44
                                        || status == 45 || status == 46) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Ha expirado, ademas no es de confianza, alias: " + keyLabel,
                                            EsignFormatterException
                                                    .getCodeForMessage("El certificado ha expirado." + "El certificado no es de confianza."));
                                } else if (status == 11 || status == 47 || status == 48 || status == 49 || status == 50
                                        || status == 51 || status == 52) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Todavia no es valido, ademas no es de confianza, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage(
                                                    "El certificado no es v\u00e1lido todav\u00eda." + "El certificado no es de confianza."));
                                } else if (status == 12) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Esta revocado, ademas no es de confianza, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage(
                                                    "El certificado ha sido revocado." + "El certificado no es de confianza."));
                                } else if (status == 13) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "Error general al consultar el estado, ademas no es de confianza, alias: "
                                                    + keyLabel,
                                            EsignFormatterException.getCodeForMessage("Error general al comprobar el estado del certificado."
                                                    + "El certificado no es de confianza."));
                                } else if (status == 14) {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : "
                                                    + "No se ha podido consultar el estado, ademas no es de confianza, alias: "
                                                    + keyLabel,
                                            EsignFormatterException
                                                    .getCodeForMessage("El estado del certificado no ha podido ser consultado."
                                                            + "El certificado no es de confianza."));
                                } else {
                                    throw new EsignFormatterException(
                                            "El certificado con el que se intenta firmar no es valido, razon : " + "Error general, alias: " + keyLabel,
                                            EsignFormatterException.getCodeForMessage("Error general al comprobar el estado del certificado."));
                                }
                            }
                            // Only reached on status 0. policy keeps the configured value for the
                            // next validation on this instance.
                            certVerifier.getStatusMessage();
                            certVerifier.getRevocationInfo();
                            certChain = certVerifier.getChain();
                            validationPath = certVerifier.getRevocationData();
                        }

                    }
                }

                // Even after validation passes, the alias must be a key entry; an alias holding
                // only a certificate is rejected here.
                boolean hasAlias = keyStore.isKeyEntry(keyLabel);
                if (!hasAlias) {
                    logger.error("Key is not a private key, alias: " + keyLabel);
                    throw new EsignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
                            EsignFormatterException.getCodeForMessage("Error, no existe clave privada para el certificado seleccionado."));
                }
                // A null password throws a NullPointerException here, which the generic catch
                // wraps.
                key = keyStore.getKey(keyLabel, password.toCharArray());
            } catch (EsignFormatterException e) {
                logger.error2("[getPrivateKeyImp] Error recuperando clave privada.", e);
                throw e;
            } catch (KeyStoreException e) {
                throw new EsignFormatterException("Exception en el Keystore: " + e.getMessage(), e);
            } catch (Exception e) {
                throw new EsignFormatterException("Exception general recuperando la clave privada: " + e.getMessage(), e);
            }

        } else if (provider.equals("assembla") || provider.equalsIgnoreCase("PKCS11") || provider.equals("SunMSCAPI")
                || (repositoryType != null && repositoryType.equalsIgnoreCase("PKCS11") && provider.contains("PKCS11"))) {

            cert = c;
            // Unlike the SUN and BC branch, this licence check also runs under the embedded
            // licence state.
            if (!checkLicense(getLicenseType(), cert)) {
                logger.error("El certificado no es valido para la licencia usada.");
                throw new EsignFormatterException("Error, el certificado seleccionado no es v\u00e1lido para la licencia usada.",
                        EsignFormatterException.getCodeForMessage("Error, el certificado seleccionado no es v\u00e1lido para la licencia usada."));
            }
            if (validateCertificates) {
                CertificateChecker certVerifier = new CertificateChecker(cert);
                certVerifier.setCheckOnline(verifyChain);
                certVerifier.setVerifyRevInfo(checkOnline);
                if (this.extraParams != null) {
                    certVerifier.setRevocationParams(this.extraParams);
                }
                // Always the three-argument overload, with the method's extraParams, which may be
                // null.
                int status = certVerifier.checkCertificate(policy, false, extraParams);
                // In this branch the chain and revocation data are stored before the status is
                // checked, so getCertChain and getValidationPath also reflect a certificate that
                // is then rejected. The SUN/BC branch stores them only after a pass.
                certVerifier.getStatusMessage();
                certVerifier.getRevocationInfo();
                certChain = certVerifier.getChain();
                validationPath = certVerifier.getRevocationData();
                // any status other than 0 rejects the certificate
                if (status != 0) {
                    // Same mapping as the SUN and BC branch, except that 15 counts as revoked and
                    // 16 as revoked and not trusted.
                    if (status == 1) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "No es el primero de la cadena de confianza,  alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("El certificado no es el primero de la cadena de confianza."));
                    } else if (status == 2) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "No es de confianza, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("El certificado no es de confianza."));
                    } else if (status == 3 || status == 23 || status == 24 || status == 25 || status == 26
                            || status == 27 || status == 28) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Ha expirado, alias: " + keyLabel, EsignFormatterException.getCodeForMessage("El certificado ha expirado."));
                    } else if (status == 4 || status == 29 || status == 30 || status == 31 || status == 32
                            || status == 33 || status == 34) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Todavia no es valido, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("El certificado no es v\u00e1lido todav\u00eda."));
                    } else if (status == 5 || status == 15) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Esta revocado, alias: " + keyLabel, EsignFormatterException.getCodeForMessage("El certificado ha sido revocado."));
                    } else if (status == 6) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Error general al consultar el estado, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("Error general al comprobar el estado del certificado."));
                    } else if (status == 7) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "No se ha podido consultar el estado, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("El estado del certificado no ha podido ser consultado."));
                    } else if (status == 8) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Es correcto pero no confiamos, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("El certificado es v\u00e1lido, pero no de confianza."));
                    } else if (status == 9) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "No es el primero de la cadena de confianza, ademas no es de confianza, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage(
                                        "El certificado no es el primero de la cadena de confianza. El certificado no es de confianza."));
                    } else if (status == 10 || status == 41 || status == 42 || status == 43 || status == 44
                            || status == 45 || status == 46) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Ha expirado, ademas no es de confianza, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("El certificado ha expirado.El certificado no es de confianza."));
                    } else if (status == 11 || status == 47 || status == 48 || status == 49 || status == 50
                            || status == 51 || status == 52) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Todavia no es valido, ademas no es de confianza, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage(
                                        "El certificado no es v\u00e1lido todav\u00eda.El certificado no es de confianza."));
                    } else if (status == 12 || status == 16) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Esta revocado, ademas no es de confianza, alias: " + keyLabel,
                                EsignFormatterException
                                        .getCodeForMessage("El certificado ha sido revocado.El certificado no es de confianza."));
                    } else if (status == 13) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "Error general al consultar el estado, ademas no es de confianza, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage(
                                        "Error general al comprobar el estado del certificado.El certificado no es de confianza."));
                    } else if (status == 14) {
                        throw new EsignFormatterException("El certificado con el que se intenta firmar no es valido, razon : "
                                + "No se ha podido consultar el estado, ademas no es de confianza, alias: "
                                + keyLabel,
                                EsignFormatterException
                                        .getCodeForMessage("El estado del certificado no ha podido ser consultado.El certificado no es de confianza."));
                    } else {
                        throw new EsignFormatterException(
                                "El certificado con el que se intenta firmar no es valido, razon : " + "Error general, alias: " + keyLabel,
                                EsignFormatterException.getCodeForMessage("Error general al comprobar el estado del certificado."));

                    }
                }
            }

            // Native stores are read with a null key password. For PKCS11 the login already
            // happened in keyStore.load during initKeyStore.
            key = keyStore.getKey(keyLabel, null);
            if (key == null) {
                // Each Windows provider falls back to the other one: the assembla store retries
                // through Windows-MY, and the SunMSCAPI store retries through the assembla msks
                // store.
                if (provider != null && provider.equals("assembla")) {
                    key = getPrivateKeyFromMsCapi(cert);
                } else if (provider != null && provider.equals("SunMSCAPI")) {
                    key = getPrivateKeyFromAssembla(cert);
                }
                // A fallback that finds no key, or a provider with no fallback, ends in the
                // no-private-key error.
                if (key == null) {
                    logger.error("Key is not a private key, alias: " + keyLabel);
                    throw new EsignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
                            EsignFormatterException.getCodeForMessage("Error, no existe clave privada para el certificado seleccionado."));

                }
            } else {

                if ((key instanceof PrivateKey)) {
                } else {
                    logger.error("Key is not a private key, alias: " + keyLabel);
                    throw new EsignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
                            EsignFormatterException.getCodeForMessage("Error, no existe clave privada para el certificado seleccionado."));
                }
            }
        }

        // Providers not matched above leave key null, so the method returns null instead of
        // throwing.
        return (PrivateKey) key;
    }

    /**
     * Opens a fresh Windows-MY store and asks for the key under the alias that store gives the
     * certificate. Any exception, a failed cast to PrivateKey included, becomes the no-private-key
     * EsignFormatterException with the cause attached.
     */
    private static PrivateKey getPrivateKeyFromMsCapi(X509Certificate cert) throws EsignFormatterException {
        PrivateKey pk = null;
        KeyStore nativeKs = null;

        try {
            logger.info("Buscamos la pk usando el proveedor SunMSCAPI.");
            nativeKs = KeyStore.getInstance("Windows-MY");
            nativeKs.load(null, null);
            Key k = nativeKs.getKey(nativeKs.getCertificateAlias(cert), null);
            pk = (PrivateKey) k;
        } catch (Exception ex) {
            logger.error2("Error recuperando la clave privada de SunMSCAPI", ex);
            throw new EsignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
                    EsignFormatterException.getCodeForMessage("Error, no existe clave privada para el certificado seleccionado."), ex);
        }
        return pk;
    }

    /**
     * Works like the SunMSCAPI fallback but through the assembla msks store; a certificate unknown
     * to that store returns null without calling getKey, and the caller then reports the missing
     * key.
     */
    private static PrivateKey getPrivateKeyFromAssembla(X509Certificate cert) throws EsignFormatterException {
        PrivateKey pk = null;
        KeyStore nativeKs = null;
        String keyAlias = null;

        try {
            logger.info("Buscamos la pk usando el proveedor assembla.");
            nativeKs = KeyStore.getInstance("msks", "assembla");
            nativeKs.load(null, null);
            keyAlias = nativeKs.getCertificateAlias(cert);
            if (keyAlias != null) {
                pk = (PrivateKey) nativeKs.getKey(keyAlias, null);
            }
        } catch (Exception ex) {
            logger.error2("Error recuperando la clave privada de assembla", ex);
            throw new EsignFormatterException("Error, no existe clave privada para el certificado seleccionado.",
                    EsignFormatterException.getCodeForMessage("Error, no existe clave privada para el certificado seleccionado."), ex);
        }
        return pk;
    }

    /**
     * Tries the store's own lookup first, then compares each alias's certificate by equality.
     * Returns null when nothing matches.
     */
    public final String getAliasForCertificate(Certificate c) throws KeyStoreException {
        Certificate mCert = null;
        String mPrivateKey = null;

        mPrivateKey = keyStore.getCertificateAlias(c);

        if (mPrivateKey == null) {
            Enumeration aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                mPrivateKey = (String) aliases.nextElement();
                mCert = keyStore.getCertificate(mPrivateKey);
                // An alias without a certificate makes this equals call throw, which ends the
                // search with an exception.
                if (((X509Certificate) mCert).equals(c)) {
                    return mPrivateKey;
                }
                // Reset so that a scan with no match returns null rather than the last alias.
                mPrivateKey = null;
            }
        }

        return mPrivateKey;
    }

    public final X509Certificate[] getCertificateChain(String alias) throws EsignFormatterException {
        return buildCertificateChain(alias);
    }

    public final X509Certificate[] getUserCertificateChain() throws EsignFormatterException {
        return buildDefaultCertificateChain();
    }

    public final KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * The requested alias must exist, or the call fails. An alias with no chain (for example a
     * certificate-only entry) yields a one-element array. It returns null only when the alias has
     * neither a chain nor a certificate.
     */
    private X509Certificate[] buildCertificateChain(String alias) throws EsignFormatterException {
        Certificate[] aux = null;
        X509Certificate[] certs = null;
        try {
            String keyAlias = null;
            Enumeration aliases = keyStore.aliases();

            while (aliases.hasMoreElements()) {
                keyAlias = aliases.nextElement().toString();
                if (keyAlias.equals(alias)) {
                    break;
                }

            }
            if (!keyAlias.equals(alias)) {
                throw new EsignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario");
            }
            aux = keyStore.getCertificateChain(keyAlias);
            if (aux == null || aux.length == 0) {
                Certificate cert = keyStore.getCertificate(keyAlias);
                if (cert != null) {
                    aux = new Certificate[] { cert };
                }
            }
        } catch (KeyStoreException e) {
            throw new EsignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", e);
        }
        if (aux != null) {
            certs = new X509Certificate[aux.length];
            for (int i = 0; i < aux.length; i++) {
                // Each entry is cast, so a chain holding a non-X509 certificate throws
                // ClassCastException.
                certs[i] = (X509Certificate) (aux[i]);
            }
        }
        return certs;
    }

    /**
     * Uses the first alias in enumeration order. The fallback is the same as in
     * buildCertificateChain.
     */
    private X509Certificate[] buildDefaultCertificateChain() throws EsignFormatterException {
        Certificate[] aux = null;
        X509Certificate[] certs = null;
        try {
            String firstAlias = null;
            Enumeration aliases = keyStore.aliases();
            if (aliases.hasMoreElements()) {
                firstAlias = aliases.nextElement().toString();
            }

            // The order of aliases() is set by the store implementation, so which alias counts as
            // first can differ between store types.
            aux = keyStore.getCertificateChain(firstAlias);
            if (aux == null || aux.length == 0) {
                Certificate cert = keyStore.getCertificate(firstAlias);
                if (cert != null) {
                    aux = new Certificate[] { cert };
                }
            }
        } catch (KeyStoreException e) {
            throw new EsignFormatterException("No se ha podido recuperar la cadena de certificados del usuario", e);
        }
        if (aux != null) {
            certs = new X509Certificate[aux.length];
            for (int i = 0; i < aux.length; i++) {
                certs[i] = (X509Certificate) (aux[i]);
            }
        }
        return certs;
    }

    public final X509Certificate getUserCertificate() throws EsignFormatterException {
        return buildDefaultCertificate();
    }


    /**
     * Returns the certificate of the first alias, whether or not that alias is a key entry.
     */
    private X509Certificate buildDefaultCertificate() throws EsignFormatterException {

        try {
            String firstAlias = null;
            Enumeration aliases = keyStore.aliases();
            if (aliases.hasMoreElements()) {
                firstAlias = aliases.nextElement().toString();
            }

            return (X509Certificate) keyStore.getCertificate(firstAlias);

        } catch (KeyStoreException e) {
            throw new EsignFormatterException("No se ha podido recuperar la CLAVE PRIVADA del usuario", e);
        }

    }

    public final Collection getCertChain() {
        return this.certChain;
    }

    /**
     * An unset or empty chain gives null, not an empty array.
     */
    public final X509Certificate[] getCertChainArray() {
        X509Certificate[] ret = null;
        if (certChain != null && certChain.size() > 0) {
            ret = new X509Certificate[certChain.size()];
            certChain.toArray(ret);
        }
        return ret;
    }

    public final Collection getValidationPath() {
        return this.validationPath;
    }

    /**
     * Kept for later validations; resolvePrivateKey passes it to setRevocationParams.
     */
    public final void setExtraParams(HashMap extraParams) {
        this.extraParams = extraParams;
    }

    public final String getProvider() {
        return this.provider;
    }

    /**
     * Goes to setVerifyRevInfo on each validation, not to setCheckOnline.
     */
    public final void setCheckOnline(boolean checkOnline) {
        this.checkOnline = checkOnline;
    }

    /**
     * Unlike the String constructor, a load failure here is only logged, and provider and keyStore
     * keep whatever the failed load left behind.
     */
    public final void setRepositoryType(String type) {
        try {
            repositoryType = type;
            loadRepository();
        } catch (EsignFormatterException e) {
            logger.error2("[setCertRepository] Error iniciando repositorio", e);
        }
    }


    /**
     * Static and empty until detectOs succeeds, so every instance shares one detection.
     */
    private static String osType = "";

    /**
     * Any os.name not containing "linux" counts as Windows: "Mac OS X", and a null name, set the
     * windows flags.
     */
    private static void detectOs() {
        String OS_NAME = (String) null;

        try {

            OS_NAME = System.getProperty("os.name");

            // The test ignores case, so both "Linux" and "GNU/Linux" count as unix.
            if (OS_NAME != null && OS_NAME.toLowerCase().indexOf("linux") != -1) {
                osType = "unix";
                unixOs = true;
                windowsOs = false;
            } else {
                osType = "windows";
                unixOs = false;
                windowsOs = true;
            }

        } catch (Exception e) {
            logger.error2("[checkOS]Error comprobando sistema operativo", e);
        }
    }

    /**
     * Detects on demand, so it works before any instance has been constructed.
     */
    public static boolean isUnixOs() {
        if (osType.equals("")) {
            detectOs();
        }
        return unixOs;
    }

    public static boolean isWindowsOs() {
        if (osType.equals("")) {
            detectOs();
        }
        return windowsOs;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
