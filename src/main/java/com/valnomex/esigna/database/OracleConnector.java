package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con ORACLE
 *
 */
public class OracleConnector extends DatabaseConnector
{

    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(OracleConnector.class.getName());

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
			// Any failure returns false; connectOracle already logs its own exceptions.
			result = connectOracle();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos de un servidor con ORACLE
	 */
	private boolean connectOracle()
	{
		boolean result = true;
				
		try
		{			
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// Only host follows "@" and database is ignored, so host must carry the whole address,
			// e.g. "srv:1521:ORCL".
			connection = DriverManager.getConnection("jdbc:oracle:thin:@" + this.host, this.user, this.password);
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
