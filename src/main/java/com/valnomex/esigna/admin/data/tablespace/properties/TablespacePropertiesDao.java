package com.valnomex.esigna.admin.data.tablespace.properties;

import com.valnomex.esigna.api.data.GenericDao;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.database.DaoXmlHandler;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Data Access Object que brinda métodos que interactúan con el origen para obtener información de {@code Properties}.
 * 
 */
public class TablespacePropertiesDao extends GenericDao
{

	/** Logger a nivel global de la Capa de la Aplicación. */
	private static final EsignaLogger	log					= EsignaLogger.getLogger(TablespacePropertiesDao.class.getName());

	/** {@code SQL} para la obtención de un registro por {@code fichero} y {@code propiedad}. */
	private static final String			fileNameKey			= "GET_RECORDS_BY_FILE_AND_KEY";

	/** {@code SQL} para la obtención de un registro por {@code fichero}, {@code idioma} y {@code propiedad}. */
	private static final String			fileKeyLocaleKey	= "GET_RECORDS_BY_FILE_KEY_AND_LOCALE";

	/**
	 * Crea un nuevo objeto Properties DAO.
	 */
	public TablespacePropertiesDao(String databaseType)
	{
		new HashMap<String, DaoXmlHandler>();
		try
		{
			// Loads "Properties.xml" from this class's package. Any failure while initializing is
			// rethrown as DAOSysException.
			InputStream is = TablespacePropertiesDao.class.getResourceAsStream("Properties" + ".xml");
			initialize(is, databaseType);
		}
		catch (Exception e)
		{
			throw new DAOSysException(e);
		}
	}

	/**
	 * Obtiene un regitro único por {@code fichero} y {@code propiedad}.
	 * 
	 * @param file
	 *            the file
	 * @param key
	 *            the key
	 * 
	 * @return Registro identificado por {@code fichero} y {@code propiedad}.
	 */
	public final Properties findByFileAndKey(String file, String key)
	{
		ResultSet results = null;
		PreparedStatement statement = null;
		Properties property = null;

		// Bound by position: file first, then key.
		Object[] parameters =
		{ file, key };
		try
		{
			openConnection();
			statement = prepareStatement(connection, fileNameKey, parameters);
			results = statement.executeQuery();
			// first() needs a scrollable result set; a forward-only one makes the driver throw
			// SQLException. Only the first mapped row is returned, and with no rows the result
			// stays null.
			if (results.first())
			{
				Vector result = mapResults(results, statement.getMetaData(), Properties.class.getName());
				property = (Properties) result.get(0);
			}
		}
		catch (SQLException e)
		{
			// Database errors propagate as DAOSysException. Any other exception is logged and also
			// propagated as DAOSysException.
			throw new DAOSysException(e);
		}
		catch (Exception e)
		{
			log.error("", e);
			throw new DAOSysException(e);
		}
		finally
		{
			// Runs on every path, so statement and results may still be null here.
			closeResources(connection, statement, results);
		}
		return property;
	}

	/**
	 * Obtiene un regitro único por {@code fichero}, {@code propiedad} e {@code idioma}.
	 * 
	 * @param file
	 *            the file
	 * @param key
	 *            the key
	 * @param locale
	 *            the locale
	 * 
	 * @return Registro identificado por {@code fichero}, {@code propiedad} e {@code idioma}.
	 */
	public final Properties findByFileKeyAndLocale(String file, String key, String locale)
	{
		ResultSet results = null;
		PreparedStatement statement = null;
		Properties property = null;

		// Bound by position: file, key, then locale.
		Object[] parameters =
		{ file, key, locale };
		try
		{
			openConnection();
			statement = prepareStatement(connection, fileKeyLocaleKey, parameters);
			results = statement.executeQuery();
			// Same rules as findByFileAndKey: the result set must be scrollable, only the first
			// row is used, and the result is null when there are no rows.
			if (results.first())
			{
				Vector result = mapResults(results, statement.getMetaData(), Properties.class.getName());
				property = (Properties) result.get(0);
			}
		}
		catch (SQLException e)
		{
			throw new DAOSysException(e);
		}
		catch (Exception e)
		{
			log.error("", e);
			throw new DAOSysException(e);
		}
		finally
		{
			closeResources(connection, statement, results);
		}
		return property;
	}
}
