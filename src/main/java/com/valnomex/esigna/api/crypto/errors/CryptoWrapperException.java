/*
 * Checked exception that wraps a lower-level throwable as its cause; the no-argument form carries
 * no message.
 */
package com.valnomex.esigna.api.crypto.errors;

public final class CryptoWrapperException extends Exception 
{
    public CryptoWrapperException()
    {
    }
    
    public CryptoWrapperException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
