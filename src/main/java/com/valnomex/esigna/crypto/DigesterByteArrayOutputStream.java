package com.valnomex.esigna.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  This class extends from ByteArrayOutputStream, but instead of storing the content written
 *  on it, calculates its hashcode.
 */

public class DigesterByteArrayOutputStream extends ByteArrayOutputStream
{

    /**
     *  Stores MessageDigest object to calculate hashcode from content. 
     */

    protected MessageDigest md;

    /**
     *  Constructor 
     *  @param
     *  md MessageDigest object initialized
     */

    public DigesterByteArrayOutputStream(MessageDigest md)
    {
        super();
        this.md = md;
    }

    /**
     *
     * Calculates hashcode a single byte. 
     *
     */

    @Override
    public synchronized void write(int b)
    {
        // Written bytes never reach the inherited buffer, so size() stays 0 and toByteArray()
        // stays empty.
        md.update((byte) b);
    }

    /**
     *
     * Array which content will be used to calculate hashcode 
     * 
     */

    @Override
    public void write(byte[] b) throws IOException
    {
        md.update(b);
    }

    /**
     * Calculates hashcode of byte content stored on array beginning at off-th position and length len 
     */

    @Override
    public synchronized void write(byte[] b, int off, int len)
    {
        md.update(b, off, len);
    }

    /**
     * Returns hashcode calculated from introduced content. 
     * 
     * NoSuchAlgorithmException If the respective algorithm required by messageDigest object isn't found.
     *
     */

    public byte[] getDigest() throws NoSuchAlgorithmException
    {
        // digest() resets md. A second call therefore covers only bytes written since the first,
        // or empty input if none were. Updates the caller made to md before construction are
        // included.
        return md.digest();
    }

}
