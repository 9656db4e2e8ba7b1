package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con postgresql
 *
 */
public class PostgresConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(PostgresConnector.class.getName());

	/**
	 * Devuelve la conexion tratada.
	 */
	@Override
	public final Connection getConnection()
	{
		return this.connection;
	}
	
	/**
	 * Intenta establecer la conexion
	 */
	@Override
	public final boolean connect()
	{
		boolean result = false;
		
		try
		{
			// Any failure returns false; connectPostgres already logs its own exceptions.
			result = connectPostgres();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos de un servidor con postgresql
	 */
	private boolean connectPostgres()
	{
		boolean result = true;
				
		try
		{			
			Class.forName("org.postgresql.Driver");			
			connection = DriverManager.getConnection("jdbc:postgresql://" + this.host + "/" + this.database, this.user, this.password);
		}
		catch ( Exception e )
		{
			connection = null;
			result = false;
			log.error2("", e);
		}
		
		
		
		return result;
	}

}
