package com.valnomex.esigna.desktop.application.manager.modules;

import java.util.HashMap;

/**
 * interfaz que debe implementar los modulo de eSigna
 * 
 * 
 */
public interface eSignaModule
{

	/**
	 * implementacion para la ejecucion de un comando para el modulo
	 * 
	 * @param action
	 * @param extraParameters
	 */
	public void performAction(String action, HashMap<String, Object> extraParameters);
}
