package com.valnomex.esigna.data;

import java.util.Hashtable;

/**
 * Representa a la colección de statementsManager
 *
 *
 */

public class configManager {

	// Almacena la colección de statementsManager
	private Hashtable mcolStatements = new Hashtable();

	/**
	 * 
	 * Devuelve el número de statementsManager de la colección
	 *
	 */
	protected int count() {

		return mcolStatements.size();
	}

	/**
	 * Añade un objeto de tipo statementsManager a la colección
	 *
	 */

	// Añade el objeto pasado a la colección
	protected void addStatements(statementsManager pStatements) throws Exception {
		// Entries are keyed by getDatabase(), so adding a second manager for the same database
		// replaces the first. A null key throws NullPointerException.
		mcolStatements.put(pStatements.getDatabase(), pStatements);
	}

	/**
	 * Devuelve un objeto statementsManager perteneciente desde su tipo de bbdd
	 *
	 */
	public statementsManager getStatements(String pDatabase) throws Exception {
		statementsManager rtn = null;

		// si el tipo de bbdd no esta, se redirige al por defecto
		if (mcolStatements.containsKey(pDatabase)) {
			rtn = (statementsManager) mcolStatements.get(pDatabase);
		} else {
			rtn = (statementsManager) mcolStatements.get("default");
		}
		return rtn;
	}

	/**
	 * Elimina un objeto statementsManager por el tipo de bbdd
	 *
	 */
	protected void removeStatements(String pDatabase) throws Exception {
		mcolStatements.remove(pDatabase);
	}
}
