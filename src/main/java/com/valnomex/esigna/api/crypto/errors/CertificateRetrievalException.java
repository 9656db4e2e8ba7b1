/*
 * Checked exception for failures while fetching a certificate, with two public static message
 * prefixes that callers can put in front of their own error text.
 */
package com.valnomex.esigna.api.crypto.errors;

public final class CertificateRetrievalException extends Exception {
    
    public static String certErrorPrefix = "Error al recuperar el certificado: ";
    
    public static String resourceNotFoundPrefix = "Error recurso no " + "encontrado: ";
    
    
    public CertificateRetrievalException() {
        
        super();
    }
    
    public CertificateRetrievalException( String m) {
        
        super( m );
    }
    
    public CertificateRetrievalException( String msgError, Exception e) {
        super( msgError, e );
    }

}
