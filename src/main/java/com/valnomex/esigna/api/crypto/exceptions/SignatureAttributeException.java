/*
 * Plain checked exception with message, message-with-cause and no-argument constructors, adding no
 * state beyond Exception.
 */
package com.valnomex.esigna.api.crypto.exceptions;

public class SignatureAttributeException extends Exception {

	public SignatureAttributeException(String mensaje) {
		super(mensaje);
	}

	public SignatureAttributeException(String mensaje, Throwable t) {
		super(mensaje, t);
	}
	
	public SignatureAttributeException() {
		super();
	}

}
