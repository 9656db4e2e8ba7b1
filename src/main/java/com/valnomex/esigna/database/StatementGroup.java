package com.valnomex.esigna.database;

import java.util.Hashtable;

/**
 * Clase que define la agrupación de consultas SQL en función de la base de datos a utilizar.
 *
 */
public final class StatementGroup
{

	String database = "";
	public Hashtable statements;
	
	public StatementGroup()
	{
		this.statements = new Hashtable();
	}		
	
	/**
	 * devuelve si una sentencia existe dentro de un grupo
	 * @param methodName
	 */
	public final boolean hasStatement(String methodName)
	{
		// Keys are method names, matched exactly and case-sensitively.
		return statements.containsKey(methodName);
	}
}
