package com.valnomex.esigna.desktop.application.manager.modules.status;

/**
 * Constantes interfaz de comandos de la aplicación.
 * Pensadas para ser usadas desde módulo
 */
public class ApplicationCommands {

	/**
	 * Cierra la aplicación de escritorio
	 */
	public static final int APPLICATION_CLOSE_COMMAND = 1;

	/**
	 * Reinicial la aplicación de escritorio
	 */
	public static final int APPLICATION_RESTART_COMMAND = 2;

}
