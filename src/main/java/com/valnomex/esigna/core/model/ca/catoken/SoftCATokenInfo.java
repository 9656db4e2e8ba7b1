package com.valnomex.esigna.core.model.ca.catoken;

import java.io.Serializable;

/**
 * Defaults are RSA and 1024-bit keys. SoftCAToken.getCATokenInfo overwrites both from its stored
 * data.
 */
public class SoftCATokenInfo extends CATokenInfo implements Serializable
{

    /**
     *
     *  Algorithm used for asymmetric keys cryptography: RSA.
     *
     */

    public static final String KEYALGORITHM_RSA = "RSA";

    /**
     *
     *  Key size of asymmetric keys.
     *
     */

    private int keySize = 1024;

    /**
     *
     *  Algorithm used for asymmetric keys cryptography.
     *
     */

    private String algorithm = KEYALGORITHM_RSA;

    public int getKeySize()
    {
        return keySize;
    }

    public void setKeySize(int keySize)
    {
        this.keySize = keySize;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

}
