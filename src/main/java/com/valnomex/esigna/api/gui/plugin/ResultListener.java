package com.valnomex.esigna.api.gui.plugin;

/**
 * Interface que deben implementar los objetos que quieran recibir los
 * resultados de la ejecución de algún proceso. El objeto con la información
 * ejecutada es el encargado de llamar al método correspondiente
 * 
 */
public interface ResultListener {

	/**
	 * Método que recibe el resultado de la ejecución en formato String
	 * 
	 * @param result
	 *            Resultado de la ejecución
	 */
	void onResult(String result);
}
