/*
 * Byte helpers around Codec: decoding and encoding arrays, encoding a BigInteger as unsigned
 * big-endian bytes, and copying a stream to a file through Codec.DigestingOutputStream. The digest
 * variant also returns the digest. Both copy methods close the caller's input stream, whether or
 * not the copy succeeds.
 */
package com.valnomex.esigna.api.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class StreamUtils {

    private static final EsignaLogger log = EsignaLogger.getLogger2(StreamUtils.class.getName());

    public StreamUtils() {
    }

    public static byte[] decodeBytes(byte data[]) {
        byte[] decodeBlock = null;
        try {
            // Any exception from Codec.decode is logged and null is returned, so callers must
            // check for null.
            decodeBlock = Codec.decode(data);
        }
        catch (Exception e) {
            log.error2("", e);
        }
        return decodeBlock;
    }

    public final byte[] encodeBigInteger(BigInteger bigInt) {
        byte[] newData = null;
        int bitlen = bigInt.bitLength();
        // Rounds the bit length up to whole bytes, still in bits: 9 bits gives (16 >> 3) << 3 =
        // 16.
        bitlen = (bitlen + 7 >> 3) << 3;
        byte rawdata[] = bigInt.toByteArray();
        // toByteArray adds a sign byte when the bit length is a multiple of 8. For example, 255
        // has bitLength 8 and gives {0x00, 0xFF}, so this branch drops the leading zero and copies
        // one byte. 256 has bitLength 9 and gives {0x01, 0x00}, which already fills 16 bits and
        // goes to the else branch.
        if (bigInt.bitLength() % 8 == 0
                || bigInt.bitLength() / 8 + 1 != bitlen / 8) {
            int offset = 0;
            int length = rawdata.length;
            if (bigInt.bitLength() % 8 == 0) {
                offset = 1;
                length--;
            }
            // Left-pads with zeros when fewer bytes remain than bitlen / 8. Zero has bitLength 0,
            // so it yields an empty array.
            int datastart = bitlen / 8 - length;
            byte data[] = new byte[bitlen / 8];
            System.arraycopy(rawdata, offset, data, datastart, length);
            newData = data;
        }
        else {
            newData = rawdata;
        }
        return Codec.encode(newData);
    }

    public static byte[] encodeBytes(byte data[]) {
        return Codec.encode(data);
    }

    /**
     * Copies in 10 KB blocks and closes both streams, including the caller's input. An IOException
     * is logged and rethrown as a RuntimeException, so the caller can detect a failed copy.
     */
    public static void copyToFile(InputStream in, String path) {

        OutputStream outFile = null;
        try {
            outFile = new Codec.DigestingOutputStream(new FileOutputStream(path),
                    false, null);
            // Errors below propagate to the caller after being logged.
            byte[] buffer = new byte[10240];
            int bytesRead = 0;
            // read returns -1 only at end of stream; a return of 0 loops again and writes nothing.
            while ((bytesRead = in.read(buffer)) >= 0) {
                outFile.write(buffer, 0, bytesRead);
            }
            // The streams are closed here so that a close failure reaches the catch block and is
            // rethrown; the finally block closes them again and ignores errors.
            in.close();
            outFile.close();
        }
        catch (IOException ioe) {
            log.error2("", ioe);
            throw new RuntimeException(ioe);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
            if (outFile != null) {
                try {
                    outFile.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public static byte[] copyToFileWithDigest(InputStream in, String path, String digestAlgorithm) {
        byte[] digest = null;
        OutputStream outFile = null;
        try {
            outFile = new Codec.DigestingOutputStream(new FileOutputStream(path),
                    true, digestAlgorithm);
            byte[] buffer = new byte[10240];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) >= 0) {
                outFile.write(buffer, 0, bytesRead);
            }
            in.close();
            outFile.close();
            // The digest is taken after close so it covers every byte written; digest() also
            // resets the MessageDigest.
            digest = ((Codec.DigestingOutputStream) outFile).getMessageDigest().digest();
        }
        catch (IOException ioe) {
            log.error2("", ioe);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }

            if (outFile != null) {
                try {
                    outFile.close();
                }
                catch (Exception e) {
                }
            }
        }
        return digest;
    }

}
