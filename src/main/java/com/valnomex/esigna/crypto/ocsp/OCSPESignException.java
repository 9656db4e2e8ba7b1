package com.valnomex.esigna.crypto.ocsp;

/**
 * Exception for generating an OCSP request.
 *
 */
public class OCSPESignException extends Exception {

    /**
     * @param text Descripcion del error.
     */
    public OCSPESignException(String text) {
        super(text);
    }

    /**
     * @param exc .
     */
    public OCSPESignException(Exception exc) {
        super(exc);
    }

    /**
     * @param text .
     * @param exc .
     */
    public OCSPESignException(String text, Exception exc) {
        super(text, exc);
    }

}
