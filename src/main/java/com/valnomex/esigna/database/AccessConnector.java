package com.valnomex.esigna.database;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Clase para conexiones con microsoft access
 *
 */
public class AccessConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(AccessConnector.class.getName());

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
		// Any failure returns false. connectAccess catches and logs its own exceptions, so this
		// catch only covers what escapes it.
		boolean result = false;
		
		try
		{
			result = connectAccess();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos de microsoft access
	 */
	private boolean connectAccess()
	{
		boolean result = true;
				
		try
		{			
			Class.forName ("sun.jdbc.odbc.JdbcOdbcDriver");			
			String db;
			// The base directory is the "exepath" system property, or the working directory when
			// that property is unset.
			String ruta = System.getProperty("exepath");

			if (ruta == null)
				ruta = System.getProperty("user.dir");

			String nombreDb = PropertiesManager.getProperty("msaccess", "DB_database");

			File auxFile = new File(nombreDb);
			// A DB_database value naming an existing file is used as given. Any other value is
			// resolved against the base directory.
			if (auxFile.exists() == true)
			{
				// Si el usuario aporta ruta y nombre de BBDD completo, usamos dicha
				// ruta y nombre de BBDD
				db = nombreDb;
			}
			else
			{
				// Si el usuario aporta el nombre completo de la base de datos junto
				// con extensión contemplamos que se encuentra a la misma altura que
				// el ejecutable
				db = FileUtils.joinPaths(ruta, nombreDb);
			}
            
			// The path is trimmed before it goes into the ODBC string. User and password are
			// empty, and the values given to configure() are not used.
			connection = DriverManager.getConnection("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + db.trim() + ";DriverID=22;READONLY=false}", "", "");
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
