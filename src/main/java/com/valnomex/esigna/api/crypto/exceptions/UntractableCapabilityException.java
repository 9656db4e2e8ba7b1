/*
 * Plain checked exception; unlike its siblings, its cause constructor accepts only an Exception,
 * not any Throwable.
 */
package com.valnomex.esigna.api.crypto.exceptions;

public class UntractableCapabilityException  extends Exception{
	public UntractableCapabilityException() {
		super();
	}

	public UntractableCapabilityException(String mensaje) {
		super(mensaje);
	}
	
	public UntractableCapabilityException(String mensaje, Exception cause) {
		super(mensaje, cause);
	}
}
