package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones JTDS de sqlserver
 *
 */
public class JtdsConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(JtdsConnector.class.getName());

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
			// Any failure returns false; connectJtds already logs its own exceptions.
			result = connectJtds();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos de un servidor con MSSQL
	 */
	private boolean connectJtds()
	{
		boolean result = true;
				
		try
		{			
			Class.forName("net.sourceforge.jtds.jdbc.Driver");			
			connection = DriverManager.getConnection(
				"jdbc:jtds:sqlserver://"
				+ this.host + "/"
				+ this.database + ";user="
				+ this.user + ";password="
				+ this.password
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
