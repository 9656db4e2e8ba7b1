package com.valnomex.esigna.api.gui.exceptions;

/**
 * Excepción indicando que no es un documento esigna.
 * 
 */
public class NotEsigException extends Exception {

    /**
     * Construct a default exception.
     */
    public NotEsigException() {
        // With this constructor getMessage() returns null, so printed output carries no reason.
        super();
    }

    /**
     * Construct an exception with the given message.
     * 
     * @param message
     *            The custom exception message.
     */
    public NotEsigException(final String message) {
        super(message);
    }

}
