/*
 * Fields CipherDataParser fills for the last parsed EncryptedKey.
 */
package com.valnomex.esigna.crypto.xmlenc;

public final class EncryptedKeyInfo
{
    String algorithm = "";
    String keyName   = "";
    byte[] cipherValue = null;
}
