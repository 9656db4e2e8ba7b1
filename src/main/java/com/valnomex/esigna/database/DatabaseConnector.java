package com.valnomex.esigna.database;

import java.sql.Connection;

/**
 * Clase abstracta para parametrizar las conexiones a base de datos.
 *
 */
public abstract class DatabaseConnector
{
	
	/**
	 * Subclasses set connection in connect(). getConnection() returns null until a connect
	 * succeeds, and again after a failed one.
	 */
	protected String host;
	protected String database;
	protected String user;
	protected String password;
	protected Connection connection;
	
	
	/**
	 * Método de configuración
	 */
	public final void configure(
			String host,
			String database,
			String user,
			String password
			)
	{		
		// This only stores the values; nothing connects until connect() is called. Each subclass
		// reads only the fields it needs.
		this.host = host;
		this.database = database;
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Método que devuelve la conexión a la base de datos 
	 */	
	public abstract Connection getConnection();	
	
	/**
	 * Método para iniciar la conexión a cualquier tipo de base de datos
	 * en función de unos parámetros proporcionados.
	 */
	public abstract boolean connect();
}
