/*
 * Checked exception for general cryptographic failures; the two-argument constructor keeps the
 * underlying exception as its cause.
 */
package com.valnomex.esigna.api.crypto.errors;

public final class CryptoException extends Exception {
    
    public CryptoException() {
        
        super();
    }
    
    public CryptoException( String m ) {
        
        super( m );
        
    }
    
    public CryptoException( String m, Exception ex ) {
        
        super( m, ex );
        
    }

}
