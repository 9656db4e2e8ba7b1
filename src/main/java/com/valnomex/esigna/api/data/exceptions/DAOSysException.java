/*
 * Unchecked data-layer exception that can carry a message, a cause or neither.
 */
package com.valnomex.esigna.api.data.exceptions;

/**
 * Excepciones de la capa de datos.
 */
public class DAOSysException extends RuntimeException {

    public DAOSysException(String message) {
        super(message);
    }

    public DAOSysException() {
    }

    public DAOSysException(Throwable cause) {
        super(cause);
    }
}
