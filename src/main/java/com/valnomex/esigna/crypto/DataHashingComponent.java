/*
 * Computes one-shot message digests of a byte array or string, either with a caller-named
 * algorithm or with fixed SHA1 or MD5. Each method gets a fresh MessageDigest, so no state is
 * shared and calls can run in any order or concurrently. An unknown algorithm escapes as
 * NoSuchAlgorithmException, while any failure while hashing is wrapped in DigestException.
 */
package com.valnomex.esigna.crypto;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataHashingComponent
{

    public static byte[] doHashing(byte[] dataToHash, String algorithm) throws DigestException, NoSuchAlgorithmException
    {
        // Obtained outside the try so an unknown algorithm name reaches the caller as
        // NoSuchAlgorithmException instead of being wrapped as a DigestException.
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte[] digest;
        try
        {
            // A null array fails inside the try, so it surfaces as DigestException rather than
            // NullPointerException.
            messageDigest.update(dataToHash);
            digest = messageDigest.digest();
        }
        catch (Exception e)
        {
            throw new DigestException("couldn't make digest of partial content", e);
        }
        return digest;
    }

    public static byte[] doHashing(String dataToHash, String algorithm) throws DigestException, NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte[] digest;
        try
        {
            // getBytes() uses the platform default charset, so one string can hash differently on
            // hosts with different default encodings; a null string is reported as
            // DigestException.
            messageDigest.update(dataToHash.getBytes());
            digest = messageDigest.digest();
        }
        catch (Exception e)
        {
            throw new DigestException("couldn't make digest of partial content", e);
        }
        return digest;
    }

    public static byte[] doHashingSHA1(byte[] dataToHash) throws DigestException, NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        byte[] digest;
        try
        {
            messageDigest.update(dataToHash);
            digest = messageDigest.digest();
        }
        catch (Exception e)
        {
            throw new DigestException("couldn't make digest of partial content", e);
        }
        return digest;
    }

    public static byte[] doHashingMD5(byte[] dataToHash) throws DigestException, NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest;
        try
        {
            messageDigest.update(dataToHash);
            digest = messageDigest.digest();
        }
        catch (Exception e)
        {
            throw new DigestException("couldn't make digest of partial content", e);
        }
        return digest;
    }

}
