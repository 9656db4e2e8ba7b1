/*
 * Fields CipherDataParser fills for one parsed EncryptedData element.
 */
package com.valnomex.esigna.crypto.xmlenc;

public final class EncryptedDataInfo
{
    String algorithm = "";
    String keyName   = "";
    byte[] cipherValue = null;
}
