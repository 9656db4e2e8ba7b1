/*
 * Data access for the AutServices table: the constructor loads named SQL statements from
 * AutServices.xml, and each method binds an Object array to one of them by key. insertRecord opens
 * the shared connection, asks getMAXRecord on that same connection for the new id, writes the id
 * into the model and then runs the insert. updateRecord and deleteRecord also open the connection,
 * and they close it with the statement and result set in finally. getRecord and getRecordByTgroup
 * go through getGenericRecord and cast the result to AutServices. Failures are rethrown as
 * DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.scheduler.data.tablespace.autServices;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AutServicesDAOGeneric extends daoGeneric
{
	// SQL Statements
	private static final boolean TRACE = false;
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_TGROUP = "GET_RECORD_BY_TGROUP";

	// Table Name
	private static final String TABLE_NAME = "AutServices";

	/*
	 * Constructors
	 */
	public AutServicesDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// The resource name is relative, so it is resolved in this class's package.
			final InputStream is = AutServicesDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (final Exception exception)
		{
			// The cause is dropped and only its message survives.
			throw new DAOSysException(exception.getMessage());
		}
	}

	public AutServices insertRecord(AutServices x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();

			// Any id already in x is overwritten. This must come after stablishConnection because
			// getMAXRecord builds its statement on dbConnection.
			x.setFieldValue(AutServices.FLD_ID, getMAXRecord());

			final Object[] parameterValues = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			statement.execute();
		}
		catch (final Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	// Id que devuelve la consulta AUTINC_ID; 1 si no hay resultado o es 0
	private Integer getMAXRecord()
	{
		PreparedStatement statement = null;
		ResultSet resultset = null;
		Integer autoInc;

		try
		{
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

			resultset = statement.executeQuery();

			// Only the first column of the first row is read.
			if (resultset.first())
			{
				int resultado = resultset.getInt(1);

				if (resultado == 0)
					resultado = 1;

				autoInc = new Integer(resultado);

				return autoInc;
			}
			else
			{
				autoInc = new Integer(1);
				return autoInc;
			}

		}
		catch (final java.sql.SQLException exception)
		{
			// This method has no throws clause, so DAOSysException must be an unchecked exception
			// for this to compile.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			// Only the statement and result set are closed here; the connection stays open for
			// insertRecord, which closes it in its own finally.
			closeAll(statement, resultset);
		}
	}

	public AutServices getRecord(Integer id) throws DAOSysException
	{
		try
		{
			final Object[] parameterValues = { id };

			final AutServices e = (AutServices) getGenericRecord(XML_GET_RECORD, parameterValues,
					AutServices.class.getName());

			return e;
		}
		catch (final Exception exception)
		{
			// Any failure, not only an SQL error, is printed and reported with the "SQLException:"
			// prefix.
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public AutServices getRecordByTgroup(String tgroup) throws DAOSysException
	{
		try
		{
			final Object[] parameterValues = { tgroup };

			final AutServices e = (AutServices) getGenericRecord(XML_GET_RECORD_BY_TGROUP,
					parameterValues, AutServices.class.getName());

			return e;
		}
		catch (final Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public AutServices updateRecord(AutServices x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			Object[] parameterValues;
			// The values are positional: the four data columns come first and the id last, so the
			// order must follow the placeholders of UPD_RECORD.
			parameterValues = new Object[] { x.getIdservice(), x.getTrigger_group(),
					x.getJobclass(), x.getIntervalo(), x.getId() };

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			statement.execute();
		}
		catch (final Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	public void deleteRecord(Integer id) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();

			Object[] parameterValues;
			parameterValues = new Object[] { id };

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();
		}
		catch (final SQLException exception)
		{
			// SQL errors are rethrown without a printed trace, while any other failure is printed
			// first; both lose their cause.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
