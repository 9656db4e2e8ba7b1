package com.valnomex.esigna.api.gui.exceptions;

/**
 * La clase SigningException define la excepción que se producirá cuando haya
 * algún problema en el proceso de firma
 * 
 */
public final class SigningException extends Exception {
	/**
	 * Constructor de la clase
	 */
	public SigningException() {
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param arg0
	 *            Mensaje asociado a la excepción
	 */
	public SigningException(String arg0) {
		super(arg0);
	}

}
