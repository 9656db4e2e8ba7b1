/*
 * Plain checked exception with no-argument, message and message-with-cause constructors, adding no
 * state of its own.
 */
package com.valnomex.esigna.api.crypto.exceptions;

public class KeystoreResourceException extends Exception {
	public KeystoreResourceException() {
		super();
	}

	public KeystoreResourceException(String mensaje) {
		super(mensaje);
	}

	public KeystoreResourceException(String mensaje, Throwable t) {
		super(mensaje, t);
	}
}
