package com.valnomex.esigna.database;

import java.util.Hashtable;

/**
 * Clase que define los registros de agrupaciones específicas de base de datos que se
 * asocian a consultas SQL.
 *
 */
public final class StatementRegistry
{

	public Hashtable statements;
	
	public StatementRegistry()
	{
		this.statements = new Hashtable();
	}		

	/**
	 * Registra una nueva agrupación específica de base de datos
	 * @param group
	 */
	protected final void register(StatementGroup group)
	{
		// Groups are keyed by their database field; registering another group with the same key
		// replaces the earlier one.
		statements.put(group.database, group);
	}

}
