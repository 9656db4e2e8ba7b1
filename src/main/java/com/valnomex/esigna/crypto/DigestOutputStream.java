/*
 * Feeds the bytes passed to the write methods into the wrapped MessageDigest instead of buffering
 * them. getDigest finishes the hash, and MessageDigest.digest also resets the digest for reuse.
 */
package com.valnomex.esigna.crypto;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * Digester <code>OutputStream</code> to perform a digest process.
 */
final class DigestOutputStream extends ByteArrayOutputStream {

  private byte[] errorBytes = "error".getBytes();

  private MessageDigest digest = null;

  public DigestOutputStream(MessageDigest digest) {
    super();
    this.digest = digest;
  }

  /**
   * Always returns the bytes of the text "error", because written data goes to the digest and is
   * never stored in the inherited buffer.
   */
  public final byte[] toByteArray() {
    return errorBytes;
  }

  public final void write(byte buffer[]) {
    digest.update(buffer);
  }

  public final void write(int oneByte) {
    byte[] inputData = new byte[1];
    inputData[0] = (byte) oneByte;
    digest.update(inputData);
  }

  public final void write(byte buffer[], int offset, int len) {
    digest.update(buffer, offset, len);
  }

  public final byte[] getDigest() {
    return digest.digest();
  }
}
