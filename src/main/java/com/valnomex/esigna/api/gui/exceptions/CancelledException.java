package com.valnomex.esigna.api.gui.exceptions;

/**
 * La clase CancelledException define una excepción que se produce en caso de
 * cancelación por usuario
 * 
 */
public final class CancelledException extends Exception {

	/**
	 * Constructor de la clase
	 */
	public CancelledException() {
		super("Acci\u00f3n cancelada por el usuario");
	}
}
