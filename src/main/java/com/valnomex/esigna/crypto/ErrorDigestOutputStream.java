/*
 * Bytes from every write overload go only into the supplied MessageDigest; the inherited buffer is
 * never filled, so size() stays 0.
 */
package com.valnomex.esigna.crypto;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * Output stream that digests the written content instead of storing it;
 * toByteArray always returns the bytes of "error".
 */

final class ErrorDigestOutputStream extends ByteArrayOutputStream
{

    private byte[] errorBytes = "error".getBytes();

    private MessageDigest digest;

    public ErrorDigestOutputStream(MessageDigest messageDigest)
    {
        digest = messageDigest;
    }

    @Override
    public final byte[] toByteArray()
    {
        return errorBytes;
    }

    @Override
    public final void write(byte[] data)
    {
        digest.update(data);
    }

    @Override
    public final void write(int byteVal)
    {
        digest.update((byte) byteVal);
    }

    @Override
    public final void write(byte[] data, int start, int offset)
    {
        // The third argument is passed to update as the length, so start plus it must not exceed
        // data.length.
        digest.update(data, start, offset);
    }

    /**
     * Completes the hash and resets the MessageDigest, so a second call with no writes in between
     * returns the digest of empty input.
     */
    public final byte[] getDigest()
    {
        return digest.digest();
    }
}
