package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con odbc
 *
 */
public class OdbcConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(OdbcConnector.class.getName());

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
			// Any failure returns false; connectOdbc already logs its own exceptions.
			result = connectOdbc();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos mediante ODBC
	 */
	private boolean connectOdbc()
	{
		boolean result = true;
				
		try
		{			
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			// database is used as the ODBC data source name and host is ignored. For example,
			// "dsn1" gives "jdbc:odbc:dsn1".
			connection = DriverManager.getConnection("jdbc:odbc:" + this.database, this.user, this.password);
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
