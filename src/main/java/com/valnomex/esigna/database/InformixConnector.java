package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con Informix
 *
 */
public class InformixConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(InformixConnector.class.getName());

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
			// Any failure returns false; connectInformix already logs its own exceptions.
			result = connectInformix();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos de un servidor con INFORMIX
	 */
	private boolean connectInformix()
	{
		boolean result = true;
				
		try
		{
			Class.forName("com.informix.jdbc.IfxDriver");
			connection = DriverManager.getConnection(
					"jdbc:informix-sqli://" + this.host + "=" + this.database,
					this.user, 
					this.password 
					);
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
