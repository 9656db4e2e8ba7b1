package com.valnomex.esigna.api.gui.config;

/**
 * Error al cargar o guardar la configuración de usuario (esigna.properties).
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
