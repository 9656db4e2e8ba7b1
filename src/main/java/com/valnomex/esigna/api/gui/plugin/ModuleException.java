package com.valnomex.esigna.api.gui.plugin;

/**
 * La clase ModuleException es una especialización de Exception para plugins
 * 
 */
public final class ModuleException extends Exception {
	/**
	 * Constructor de la clase
	 */
	public ModuleException() {
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param message
	 *            Mensaje con el error producido
	 */
	public ModuleException(String message) {
		super(message);

	}

	/**
	 * Constructor de la clase
	 * 
	 * @param message
	 *            Mensaje con el error producido
	 * @param cause
	 *            Error producido
	 */
	public ModuleException(String message, Exception cause) {
		super(message, cause);
	}
}
