package com.valnomex.esigna.database;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Clase para conexiones con derby
 *
 */
public class DerbyConnector extends DatabaseConnector
{
    /**
     * Logger de la clase.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2(DerbyConnector.class.getName());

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
			result = connectDerby();
		}
		catch ( Exception e )
		{				
			result = false;
		}
		
			
		return result;
	}
	
	
	
	/**
	 * Intenta crear una conexion a una base de datos derby
	 */
	private boolean connectDerby()
	{		
		boolean result = true;
        InputStream auxStream = null;
		try
		{				
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			// The property values are appended to user.home with no separator, so they must start
			// with one.
			String ruta = System.getProperty("user.home");
			String propertiesName = "derby.properties";
			Properties properties = new Properties();
            // derby.properties is resolved relative to PropertiesManager's package, not this
            // class.
            auxStream = PropertiesManager.class.getResourceAsStream(propertiesName);
			properties.load(auxStream);
			// Copiamos la base de datos en el caso de que no exista en el user.home
			File derbyDTB = new File(ruta + properties.getProperty("DB_database"));
			// On the first run, the bundled database under the working directory is copied into
			// user.home before connecting.
			if(!derbyDTB.exists())
			{
				String derbyBaseName = System.getProperty("user.dir") + properties.getProperty("DB_defaultSrc");
				String derbyBaseDest = ruta + properties.getProperty("DB_defaultDest");
				copyDirectory(derbyBaseName, derbyBaseDest);
			}			
			// This connects to the same DB_database path checked above, using the user and
			// password from configure().
			connection = DriverManager.getConnection("jdbc:derby:" + ruta + properties.getProperty("DB_database"), user, password);
		}
		catch ( Exception e )
		{
			connection = null;
			result = false;
			log.error2(e.getMessage(), e);
		}
		finally
		{
			// Closing in finally releases the stream whether loading, copying or connecting
			// failed.
			if (null != auxStream)
			{
				try
				{
					auxStream.close();
				}
				catch (Exception ex)
				{
					log.error2(ex.getMessage(), ex);
				}
				

			}
		}
		
		
		return result;
	}
	
	/**
	 * Copia el directorio y su contenido de un sitio a otro.
	 * @param origen
	 * @param destino
	 */
	private void copyDirectory(String origen, String destino) 
    {
		String nombreFromFile = null;
		String nombreToFile = null;    	
		File f = new File(origen);
		// listFiles returns null when origen is missing or is not a directory. The loop then
		// throws NullPointerException, which is not caught here and ends in connectDerby's catch.
		File[] files = f.listFiles();

		try 
		{
			for (int i = 0; i < files.length; i++) 
			{
				if (files[i].isFile()) 
				{
					nombreFromFile = files[i].getPath();
					nombreToFile = destino + System.getProperty("file.separator") + files[i].getName();
					FileUtils.copyFile(nombreFromFile, nombreToFile);
				} 
				else 
				{
					nombreFromFile = files[i].getPath();
					nombreToFile = destino + System.getProperty("file.separator") + files[i].getName();
					// Subdirectories are copied recursively under the same name inside destino.
					copyDirectory(nombreFromFile, nombreToFile);
				}
			}
		} 
		catch (Exception e)
		{			
			// A failure ends copying at this level only, and is just logged. The connection
			// attempt still follows.
			log.error2("", e);
		}
	}

}
