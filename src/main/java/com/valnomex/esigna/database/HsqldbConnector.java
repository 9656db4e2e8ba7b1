package com.valnomex.esigna.database;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con Hsqldb
 *
 */
public class HsqldbConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(HsqldbConnector.class.getName());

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
			// Any failure returns false; connectHsqldb already logs its own exceptions.
			result = connectHsqldb();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos Hsqldb
	 */
	private boolean connectHsqldb()
	{
		boolean result = true;
				
		try
		{			
			Class.forName("org.hsqldb.jdbcDriver" );			
			// The URL is "jdbc:hsqldb:" plus database, with host unused. For example, "mem:test"
			// gives "jdbc:hsqldb:mem:test". On failure connection is reset to null.
			connection = DriverManager.getConnection("jdbc:hsqldb:" + this.database, this.user, this.password);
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
