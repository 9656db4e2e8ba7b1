package com.valnomex.esigna.core.model.ca.catoken;

import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Software CA token. The keys live in a keystore held Base64-encoded in data under "keystore", and
 * loadKeyStore copies them into the key fields.
 */
public class SoftCAToken extends CAToken implements Serializable
{

    public static final float LATEST_VERSION = 1F;

    private static final LogToolbox log = LogToolbox.createLogInstance(SoftCAToken.class.getName());

    private PrivateKey signPrivateKey = null;

    private PrivateKey decPrivateKey = null;

    private PublicKey signPublicKey = null;

    private PublicKey decPublicKey = null;

    private Certificate decCertificate = null;

    /**
     *
     *  Keystore aliases of the signing and decryption keys.
     *
     */

    public static final String PRIVATESIGNKEYALIAS = "privatesignkeyalias";

    public static final String PRIVATEDECKEYALIAS = "privatedeckeyalias";

    /**
     *
     *  Initializes SoftCAToken with empty data.
     *
     */

    public SoftCAToken()
    {
        // The token type is stored as the string "1" and the version as a boxed Float.
        properties = new HashMap();
        properties.put("catokentype", String.valueOf(1));
        properties.put("version", LATEST_VERSION);
    }

    /**
     *
     *  Initializes SoftCAToken using given data.
     *
     *  @param
     *  data                Data HashMap to initialize SoftCAToken.
     *
     */

    public SoftCAToken(HashMap data) throws IllegalArgumentException, ESignFormatterException
    {
        // Inside this constructor, data is the argument, the map setProperties adopts. Keys are loaded
        // and catokentype is set only when that map has a "keystore" entry; otherwise every key
        // getter returns null.
        setProperties(data);
        if (data.get("keystore") != null)
        {
            try
            {
                loadKeyStore();
            }
            catch (Exception e)
            {
                // Any failure while reading the keystore, such as a wrong password or unreadable
                // bytes, surfaces here with the original exception as cause.
                throw new ESignFormatterException(e.getMessage(), e);
            }
            data.put("catokentype", String.valueOf(1));
        }
    }

    /**
     *
     *  Returns pin to protect keystore to keep Private Keys.
     *
     */

    private String getKeystorePassword() throws Exception
    {
        // Every Throwable, Errors included, is rewrapped as a plain checked Exception, so callers
        // handle one type.
        try
        {
            eSignaEncryption loe = new eSignaEncryption();
            return loe.getPass((String) properties.get("password"));
        }
        catch (Throwable e)
        {
            throw new Exception("", e);
        }
    }

    /**
     *
     *  Sets keystore protecting private keys.
     *
     *  @param
     *  keyStore            KeyStore object to protect keys.
     *
     */

    public void setKeystore(KeyStore keyStore) throws Exception
    {
        // The password is fetched before the null check, so failing to get it throws even when
        // keyStore is null. A null keystore or null password leaves data and the keys unchanged.
        String keystorePassword = getKeystorePassword();
        if (keyStore == null || keystorePassword == null)
        {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The keystore is stored with the same password that loadKeyStore later uses both to open
        // it and to unlock each key. Entries protected by any other password cannot be read back.
        keyStore.store(baos, keystorePassword.toCharArray());
        properties.put("keystore", new String(Base64.encode(baos.toByteArray())));
        // Reloading right after storing keeps the key fields in step with the stored keystore.
        loadKeyStore();
    }

    /**
     *
     *  Loads keystore protecting private keys from data.
     *
     */

    private void loadKeyStore() throws Exception
    {
        // PKCS12 through the BC provider is tried first. Any failure there, including BC not being
        // registered, falls back to JKS with the default provider. If JKS also fails, that
        // exception propagates and the PKCS12 one is lost.
        KeyStore keyStore2 = null;
        String typeKeyStore = "PKCS12";
        try
        {
            keyStore2 = java.security.KeyStore.getInstance(typeKeyStore, "BC");
            keyStore2.load(new ByteArrayInputStream(Base64.decode(((String) properties.get("keystore")).getBytes())), getKeystorePassword()
                    .toCharArray());
        }
        catch (Exception e)
        {
            typeKeyStore = "JKS";
            keyStore2 = java.security.KeyStore.getInstance(typeKeyStore);
            keyStore2.load(new ByteArrayInputStream(Base64.decode(((String) properties.get("keystore")).getBytes())), getKeystorePassword()
                    .toCharArray());

        }
        // A JKS keystore holds the signing and decryption keys under separate aliases. Errors are
        // logged and rethrown; fields assigned before the failing step hold new values and later
        // fields keep old ones.
        if (typeKeyStore.equals("JKS"))
        {
            try
            {
                this.signPrivateKey = (PrivateKey) keyStore2.getKey(SoftCAToken.PRIVATESIGNKEYALIAS, getKeystorePassword().toCharArray());

                this.decPrivateKey = (PrivateKey) keyStore2.getKey(SoftCAToken.PRIVATEDECKEYALIAS, getKeystorePassword().toCharArray());

                this.signPublicKey = keyStore2.getCertificateChain(SoftCAToken.PRIVATESIGNKEYALIAS)[0].getPublicKey();

                this.decCertificate = keyStore2.getCertificateChain(SoftCAToken.PRIVATEDECKEYALIAS)[0];

                this.decPublicKey = decCertificate.getPublicKey();
            }
            catch (Exception e)
            {
                log.errorWithTrace("", e);
                throw e;
            }
        }

        else
        {
            // Other keystores: the last alias holds both the signing and decryption key
            Enumeration en = keyStore2.aliases();
            // Only the last alias the enumeration returns is used, so with several entries the
            // choice depends on enumeration order. An empty keystore leaves csalias null.
            String csalias = null;
            while (en.hasMoreElements())
            {
                csalias = (String) en.nextElement();
            }

            this.signPrivateKey = (PrivateKey) keyStore2.getKey(csalias, getKeystorePassword().toCharArray());

            this.decPrivateKey = (PrivateKey) keyStore2.getKey(csalias, getKeystorePassword().toCharArray());

            this.signPublicKey = keyStore2.getCertificateChain(csalias)[0].getPublicKey();

            // Signing and decryption fields end up sharing the same key pair and certificate.
            this.decCertificate = keyStore2.getCertificateChain(csalias)[0];

            this.decPublicKey = decCertificate.getPublicKey();

        }
    }

    /**
     *
     *  Returns CATokenInfo built from data.
     *
     */

    @Override
    public CATokenInfo getCATokenInfo()
    {
        // keysize must be stored as an Integer. A missing entry is null, and unboxing it into
        // setKeySize(int) throws NullPointerException.
        SoftCATokenInfo catokeninfo = new SoftCATokenInfo();
        catokeninfo.setKeySize((Integer) properties.get("keysize"));
        catokeninfo.setAlgorithm((String) properties.get("keyalgorithm"));
        catokeninfo.setSignatureAlgorithm((String) properties.get("signaturealgorithm"));
        return catokeninfo;
    }

    /**
     *  This is NOT applied on SoftCAToken.
     *
     */

    @Override
    public void updateCATokenInfo(CATokenInfo catokeninfo)
    {
        return;
    }

    /**
     *  This type of SoftCAToken doesn't need any authorization to be used.
     *
     */

    @Override
    public void activate(String authorizationcode) throws CATokenAuthenticationFailedException, CATokenOfflineException
    {
        return;
    }

    /**
     *  This is NOT applied on SoftCAToken.
     *
     */

    @Override
    public boolean deactivate()
    {
        return true;
    }

    /**
     *
     *  Returns PrivateKey of the given type.
     *
     *  @param
     *  type               Constant defining what type of key we want.
     *
     */

    @Override
    public PrivateKey getPrivateKey(int type)
    {
        // Type 3 selects the decryption key. Every other value, unknown ones included, returns the
        // signing key.
        if (type == 3)
        {
            return this.decPrivateKey;
        }
        else
        {
            return signPrivateKey;
        }
    }

    /**
     *
     *  Returns PublicKey of the given type.
     *
     *  @param
     *  type               Constant defining what type of key we want.
     *
     */

    @Override
    public PublicKey getPublicKey(int type)
    {
        // Same selection as getPrivateKey: 3 means decryption, anything else means signing.
        if (type == 3)
        {
            return this.decPublicKey;
        }
        else
        {
            return this.signPublicKey;
        }
    }

    /**
     *
     *  Returns provider.
     *
     */

    @Override
    public String getProvider()
    {
        // This is the provider loadKeyStore tries first for PKCS12. JKS keystores are still read
        // with the default provider.
        return "BC";
    }

    /**
     *
     *  Returns latest available version for current SoftCAToken type.
     *
     */

    @Override
    public float getLatestVersion()
    {
        return LATEST_VERSION;
    }

    /**
     *
     *  Sets the latest available version for current SoftCAToken type.
     *
     */

    @Override
    public void upgrade()
    {
        // The float comparison is exact, and "version" is overwritten only when it differs from
        // LATEST_VERSION.
        if (LATEST_VERSION != this.getVersion())
        {
            properties.put("version", LATEST_VERSION);
        }
    }

}
