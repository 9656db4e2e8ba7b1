package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con ibm db2
 *
 */
public class Db2Connector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(Db2Connector.class.getName());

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
			// Any failure returns false; connectDb2 already logs its own exceptions.
			result = connectDb2();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos de un servidor con IBM DB2
	 */
	private boolean connectDb2()
	{
		boolean result = true;
				
		try
		{			
			Class.forName("com.ibm.db2.jcc.DB2Driver");			
			connection = DriverManager.getConnection("jdbc:db2://" + this.host + "/" + this.database, this.user, this.password);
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
