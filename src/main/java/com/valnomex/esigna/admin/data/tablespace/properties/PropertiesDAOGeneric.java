/*
 * Reads and writes rows of a properties table by running SQL statements that the constructor loads
 * by name from an XML resource through the inherited daoGeneric helpers. Rows are found by file,
 * key and locale (fichero, propiedad, idioma), or by a numeric id, and carry a value, comment,
 * count and config. Each write method follows one path: stablishConnection opens the inherited
 * dbConnection, buildSQLStatement binds an Object array to the named statement in placeholder
 * order, execute runs it, and closeAll releases everything in finally. Readers either hand the
 * work to getGenericRecord or getPageRecords, or run the query themselves and map rows with
 * getRecords. Because dbConnection is instance state that every method reuses, overlapping calls
 * on one instance would share it, and every failure reaches the caller wrapped in DAOSysException.
 */
package com.valnomex.esigna.admin.data.tablespace.properties;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PropertiesDAOGeneric extends daoGeneric
{
	private static final boolean TRACE = false;
	/**
	 * Each XML_ value names a statement in the loaded resource; it is passed to buildSQLStatement,
	 * getGenericRecord or getPageRecords, which find the SQL by that name, so a value here must
	 * match a statement name there exactly.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_UPD_PROPERTY_VALUE = "UPD_PROPERTY_VALUE";
	private static final String XML_UPD_RECORD_INCREASE_COUNT = "UPD_RECORD_INCREASE_COUNT";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORDS_BY_FILE_AND_KEY = "GET_RECORDS_BY_FILE_AND_KEY";
	private static final String XML_GET_RECORDS_BY_FILE_KEY_AND_LOCALE = "GET_RECORDS_BY_FILE_KEY_AND_LOCALE";
	private static final String XML_GET_ALL_RECORDS_FOR_CLIENT = "GET_ALL_RECORDS_FOR_CLIENT";

	private static final String XML_UPD_RECORD2 = "UPD_RECORD2";
	private static final String XML_UPD_CONFIG = "UPD_CONFIG";
	private static final String XML_INS_RECORDGWT = "INS_RECORDGWT";
	private static final String XML_DEL_RECORDGWT = "DEL_RECORDGWT";

	/**
	 * This is also the base of the resource name, so changing it changes which file the
	 * constructor loads.
	 */
	private static final String TABLE_NAME = "Properties";
	private Map sqlStatements = new HashMap();

	private static final LogToolbox log = LogToolbox.createLogInstance(PropertiesDAOGeneric.class.getName());

	/**
	 * Statements are looked up by name from the Properties.xml resource loaded beside this class.
	 * Any exception while loading is rethrown as DAOSysException.
	 */
	public PropertiesDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			InputStream is = PropertiesDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			this.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (Exception e)
		{
			throw new DAOSysException(e);
		}
	}

	/**
	 * Parameters follow Properties.fieldNames order: fichero, idioma, propiedad, valor, comment,
	 * contador. The argument itself is returned, and nothing is read back from the database.
	 */
	public Properties insertRecord(Properties x) throws DAOSysException
	{
		// resultSet stays null in this method and in every write method below; it exists only so
		// closeAll receives its usual three arguments.
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties result = null;

		try
		{
			// Opening the connection inside try means a failure here is wrapped as well, and the
			// finally block still calls closeAll with whatever dbConnection holds.
			stablishConnection();

			Object[] parameterValues = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			// Neither the boolean from execute() nor the update count is read, so the caller
			// learns of trouble only through an exception.
			statement.execute();

			result = x;
		}
		catch (Exception e)
		{
			// Logged with an empty message and the full trace before wrapping, so the cause is
			// recorded even if the caller drops it.
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return result;
	}

	public Properties getRecord(Integer idproperty) throws DAOSysException
	{
		Properties result = null;

		try
		{
			Object[] parameterValues =
			{
				idproperty
			};

			// getGenericRecord runs the statement and builds an object of the named class from the
			// row; the cast relies on that class name being Properties.
			result = (Properties) getGenericRecord(XML_GET_RECORD, parameterValues, Properties.class.getName());

		}
		catch (Exception e)
		{
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		}

		return result;
	}

	/**
	 * There is no throws clause, yet DAOSysException is thrown here, so that exception is
	 * unchecked. Every failure, including a database error, reaches the caller after being logged.
	 */
	public Properties[] getAllRecords()
	{
		Properties[] result = null;

		try
		{
			// null stands for a statement with no parameters.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Properties.class.getName());
			// Presizing the array lets toArray fill it in place and fixes its element type, so the
			// cast to Properties[] holds; an empty result gives a zero-length array, not null.
			Properties[] rtn = new Properties[vec.size()];
			result = (Properties[]) vec.toArray(rtn);
		}
		catch (Exception e)
		{
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		}

		return result;
	}

	public Properties updateRecord(Properties x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties result = null;

		try
		{
			stablishConnection();

			// The three values to write come first, then the key fichero, propiedad, idioma. This
			// order must match the placeholders of UPD_RECORD.
			Object[] parameterValues =
			{
					x.getValor(), x.getComment(), x.getContador(), x.getFichero(),

					x.getPropiedad(), x.getIdioma()
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			// An update that matches no row raises nothing, and x is still returned, because the
			// update count is never read.
			statement.execute();

			result = x;

		}
		catch (Exception e)
		{
			// Unlike insertRecord, failures here are wrapped without logging, so the caller has to
			// log them if it needs to.
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return result;
	}

	public void updateValue(String value, String fichero, String propiedad, String idioma) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			// A single new value comes first, followed by the three key parts in the same order
			// that updateRecord uses.
			Object[] parameterValues =
			{
					value, fichero, propiedad, idioma
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_PROPERTY_VALUE, parameterValues);

			statement.execute();
		}
		catch (Exception e)
		{
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}

	public Properties updateRecordIncreaseCount(Properties x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties result = null;

		try
		{
			stablishConnection();

			// Only fichero and propiedad are bound, with no count value taken from x, and x comes
			// back unchanged, so its contador does not show the stored result.
			Object[] parameterValues =
			{
					x.getFichero(), x.getPropiedad()
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_INCREASE_COUNT, parameterValues);

			statement.execute();

			result = x;
		}
		catch (Exception e)
		{
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return result;
	}

	/**
	 * Returns only the first matching row, or null when none match. SQLException propagates as
	 * DAOSysException, and any other exception is logged and also propagated as DAOSysException.
	 */
	public Properties getResultByFileAndLabel(String file, String key)
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties pr = null;
		// Built before try, in file then key order, to match the query's placeholders.
		Object[] parameterValues =
		{
				file, key
		};

		try
		{
			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_GET_RECORDS_BY_FILE_AND_KEY, parameterValues);

			resultSet = statement.executeQuery();
			if (resultSet.first())
			{
				Vector vec = getRecords(resultSet, statement.getMetaData(), Properties.class.getName());
				// Only element 0 is kept; when several rows share this file and key the others are
				// dropped, so which one is returned depends on the query's ordering.
				pr = (Properties) vec.get(0);
			}
			else
				pr = null;
		}
		catch (SQLException e)
		{
			throw new DAOSysException(e);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
			throw new DAOSysException(ex);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return pr;

	}

	/**
	 * Same rules as getResultByFileAndLabel, with the locale as a third key.
	 */
	public Properties getResultByFileLabelAndLocale(String file, String key, String locale)
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties pr = null;
		Object[] parameterValues =
		{
				file, key, locale
		};

		try
		{
			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_GET_RECORDS_BY_FILE_KEY_AND_LOCALE, parameterValues);

			resultSet = statement.executeQuery();
			if (resultSet.first())
			{
				// Rows are mapped using the statement's metadata, exactly as in
				// getResultByFileAndLabel.
				Vector vec = getRecords(resultSet, statement.getMetaData(), Properties.class.getName());
				pr = (Properties) vec.get(0);
			}
			else
				pr = null;
		}
		catch (SQLException e)
		{
			throw new DAOSysException(e);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
			throw new DAOSysException(ex);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return pr;
	}

	public void deleteRecord(String fichero, String propiedad, String idioma) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			// A key that matches no row is not an error here, since nothing reads how many rows
			// were deleted.
			Object[] parameterValues =
			{
					fichero, propiedad, idioma
			};

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();

		}
		catch (SQLException e)
		{
			throw new DAOSysException(e);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("", ex);
			throw new DAOSysException(ex);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

	}

	public Properties[] getAllRecordsForClient()
	{
		Properties[] result = null;

		try
		{
			// Differs from getAllRecords only in the statement it names; the array conversion and
			// the error handling are the same.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS_FOR_CLIENT, null, Properties.class.getName());
			Properties[] rtn = new Properties[vec.size()];
			result = (Properties[]) vec.toArray(rtn);
		}
		catch (Exception e)
		{
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		}

		return result;
	}

	/**
	 * Runs the same statement as getResultByFileLabelAndLocale, but every failure is logged and
	 * rethrown rather than turned into a null result.
	 */
	public Properties getRecord(String file, String key, String locale)
	{
		Properties result = null;

		try
		{
			Object[] parameterValues =
			{
					file, key, locale
			};

			result = (Properties) getGenericRecord(XML_GET_RECORDS_BY_FILE_KEY_AND_LOCALE, parameterValues,
					Properties.class.getName());

		}
		catch (Exception e)
		{
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		}

		return result;
	}

	public Properties updateRecord2(Properties x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties result = null;

		try
		{
			stablishConnection();

			// Like updateRecord, but the third value is config instead of contador.
			Object[] parameterValues =
			{
					x.getValor(), x.getComment(), x.getConfig(), x.getFichero(),

					x.getPropiedad(), x.getIdioma()
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD2, parameterValues);

			statement.execute();

			result = x;

		}
		catch (Exception e)
		{
			// As in updateRecord, the failure is wrapped without logging.
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return result;
	}

	/**
	 * Returns true whenever it returns at all, so failure shows only as an exception. Arguments
	 * are reordered to config, fichero, propiedad, Idioma for UPD_CONFIG.
	 */
	public Boolean updateConfig(String propiedad, String fichero, String Idioma, String config) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			// For example, updateConfig("k", "f", "es", "c") binds {"c", "f", "k", "es"}: the new
			// config first, then the key.
			Object[] parameterValues =
			{
					config, fichero, propiedad, Idioma
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_CONFIG, parameterValues);

			statement.execute();

		}
		catch (Exception e)
		{
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return true;
	}

	public Properties insertRecordGWT(Properties x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Properties result = null;

		try
		{
			stablishConnection();

			// Unlike insertRecord, this uses an explicit order ending in config and sends no
			// contador.
			Object[] parameterValues =
			{
					x.getFichero(), x.getIdioma(), x.getPropiedad(), x.getValor(), x.getComment(), x.getConfig()
			};

			statement = buildSQLStatement(dbConnection, XML_INS_RECORDGWT, parameterValues);

			statement.execute();

			result = x;

		}
		catch (Exception e)
		{
			// This failure is logged before wrapping, unlike the update methods.
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return result;
	}

	/**
	 * Arguments arrive as propiedad, fichero, Idioma but are bound as fichero, propiedad, Idioma,
	 * the same order deleteRecord uses.
	 */
	public void deleteRecordGWT(String propiedad, String fichero, String Idioma) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();

			// For example, deleteRecordGWT("k", "f", "es") binds {"f", "k", "es"}, so callers
			// moving between the two delete methods must not reuse their argument order.
			Object[] parameterValues = { fichero, propiedad, Idioma };

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORDGWT, parameterValues);

			statement.execute();

		} catch (SQLException e) {
			// SQLException is wrapped without logging, and anything else is logged first, matching
			// deleteRecord.
			throw new DAOSysException(e);
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
			throw new DAOSysException(ex);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

	}
}
