package com.valnomex.esigna.plataforma.tokenvalidation.client.exceptions;

/**
 * Thrown when an application link cannot be parsed: a missing segment or a segment that does not
 * decipher. The cause tells which.
 */
public class ParseUrlException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseUrlException(Exception cause) {
        super(cause);
    }
}
