package com.valnomex.esigna.store.tokens;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * A Token Store for Certificate Authorities. The <code>Token</code>
 * implementation is instantiated from the class named by the
 * <code>"classpath"</code> property.
 * <p>
 * The properties used by this store are:
 *
 *  <br>
 *  <ul>
 *    <li>propertydata
 *    <li>catokentype
 *    <li>classpath
 *    <li>certificate
 *    <li>signaturealgorithm
 *  </ul>
 *  </br>
 */
public class CaTokenStore extends TokenStoreBase {

    /**
     * Built lazily by loadToken and then cached. It stays null if loading fails, and the getters
     * call through it.
     */
    private Token tokenImpl = null;
    private final static EsignaLogger logger = EsignaLogger.getLogger2(CaTokenStore.class.getName());

    /**
     * Creates a new crypto store for use with CA certificate trusted entries.
     */
    public CaTokenStore() {
        // catokentype is stored as the string "2", not as an Integer.
        properties.put("catokentype", String.valueOf(2));

        String classpath = null;
        // classpath must name a Token class before any getter is called; loadToken instantiates
        // that class.
        properties.put("classpath", classpath);
        String propertydata = "";
        properties.put("propertydata", propertydata);
    }

    /**
     * Creates a new crypto store given the load of properties.
     *
     * @param properties The properties of the crypto store
     */
    public CaTokenStore(HashMap properties) {
        setProperties(properties);
        // The parameter shadows the field. After setProperties both refer to the same map, so this
        // put also lands in the caller's map. It runs after any upgrade.
        properties.put("catokentype", String.valueOf(2));
    }

    /**
     * Loads the token implementation if it is not loaded yet.
     *
     * @param reference String that identifies the store entry
     */
    public final void reload(String reference) {
        // reference is ignored. Only the first successful load does work; later calls reuse the
        // cached token.
        loadToken();
    }

    /**
     * Returns the <code>PrivateKey</code> of the <code>Token</code> entry.
     *
     * @param tokenType The type of token
     */
    public final PrivateKey getPrivateKey(int tokenType) {
        // tokenType is ignored; all getters share one cached token.
        Token tokenImpl = loadToken();

        return tokenImpl.getPrivateKey();
    }

    /**
     * Returns the <code>X509Certificate</code> of the <code>Token</code> entry.
     *
     * @param tokenType The type of token
     */
    public final X509Certificate getCertificate(int tokenType) {
        Token tokenImpl = loadToken();

        return tokenImpl.getCertificate();
    }

    /**
     * Returns the certificate chain vector
     *
     * @param tokenType The type of token
     */
    public final Vector getCertificateChain(int tokenType) {
        Token tokenImpl = loadToken();

        return tokenImpl.getCertificateChain();
    }

    public final Vector getCrls() {
        Token tokenImpl = loadToken();

        return tokenImpl.getCrls();
    }

    /**
     * Returns the alias of the <code>Token</code> entry.
     */
    public final String getAlias() {
        Token tokenImpl = loadToken();

        return tokenImpl.getAlias();
    }

    /*========================================================================
					Encryption methods
    =======================================================================*/
    private static String decrypt(String value) throws Exception {
        try {
            // Any Throwable, Errors included, is wrapped as a checked Exception so callers handle
            // one type.
            return com.valnomex.esigna.api.crypto.cipher.CertCipher.decryptText(value);
        } catch (Throwable e) {
            throw new Exception("", e);
        }
    }

    /**
     * Returns null when propertydata is missing or cannot be decrypted.
     */
    private String decryptPropertyData() {
        String prop = null;

        try {
            String propertydata = (String) properties.get("propertydata");
            prop = decrypt(propertydata);
        } catch (Exception e) {
            prop = null;
        }

        return prop;
    }

    /*========================================================================
						Private methods
    =======================================================================*/
    /**
     * Dinamic token implementator invocation.
     */
    private Token loadToken() {
        // Loads at most once. After a failure, the field stays null and the next call retries.
        if (tokenImpl == null) {
            // tokenImpl is assigned last, so a failure while parsing the certificate or
            // properties leaves it null.
            try {
                // Load the Token implementation and instantiate
                Token token = (Token) Class.forName(((String) properties.get("classpath"))).newInstance();

                // Parse the X509Certificate
                com.valnomex.esigna.util.CertTools.getCertificateFactory().generateCertificate(new ByteArrayInputStream(((String) properties.get("certificate")).getBytes()));

                // Parse the internal properties
                Properties tokenProperties = new Properties();
                String data = decryptPropertyData();
                if (data == null) {
                    throw new IOException("");
                }
                tokenProperties.load(new ByteArrayInputStream(data.getBytes()));
                String algorithm = (String) properties.get("signaturealgorithm");
                tokenImpl = token;
            } catch (CertificateException e) {
                logger.error2("", e);
            } catch (ClassNotFoundException e) {
                logger.error2("", e);
            } catch (IllegalAccessException e) {
                logger.error2("", e);
            } catch (IOException e) {
                logger.error2("", e);
            } catch (InstantiationException e) {
                logger.error2("", e);
            }
        }

        return tokenImpl;
    }

    @Override
    public Object clone() {
        // The defaults of the new store are overwritten by every key copied from this one. Values
        // are shared, not deep-copied, and the clone loads its own token.
        CaTokenStore tNew = new CaTokenStore();
        HashMap propertiesN = (HashMap) tNew.getProperties();
        for (Object key : properties.keySet()) {
            propertiesN.put(key, properties.get(key));
        }

        // Setting the map again reruns the version check, so a copy below 1.0 is upgraded.
        tNew.setProperties(propertiesN);
        return tNew;
    }

    /*========================================================================
						Overridden methods
    =======================================================================*/
    @Override
    public final void upgrade() {
        // Any version other than 1.0 is reset to 1.0. setProperties only calls this for versions
        // below 1.0.
        if (1.0f != getVersion()) {
            properties.put("version", new Float(1.0));
        }
    }
}
