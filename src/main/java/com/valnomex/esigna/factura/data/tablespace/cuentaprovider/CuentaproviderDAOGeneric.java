/*
 * Reads and writes Cuentaprovider rows through named SQL statements loaded from a
 * Cuentaprovider.xml resource when the object is constructed. Each write method opens the shared
 * dbConnection with stablishConnection, builds one statement by key, executes it and closes both
 * in finally. Reads pass an ordered parameter array to the inherited getGenericRecord or
 * getPageRecords and copy vector results into typed arrays. An insert first takes the next id from
 * getMAXRecord, which runs on the connection insertRecord has just opened. Failures are rethrown
 * as DAOSysException carrying the original message.
 */
package com.valnomex.esigna.factura.data.tablespace.cuentaprovider;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class CuentaproviderDAOGeneric extends daoGeneric
{
	/* ----- Attributes ----- */
	private static final boolean TRACE = false;

	/* ----- XML Reference ----- */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_DEL_CUENTAPROV_BY_CUENTA = "DEL_CUENTAPROV_BY_CUENTA";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORD_PROVIDER = "GET_RECORD_PROVIDER";

	/* ----- XML File Reference ----- */
	private static final String TABLE_NAME = "Cuentaprovider";

	public CuentaproviderDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// The name is resolved relative to this class's package; any failure while loading the
			// statements is rethrown as a DAOSysException with only the original message.
			InputStream is = CuentaproviderDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			mDatabase = pDatabase;
			loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}
	}

	public Cuentaprovider insertRecord(Cuentaprovider x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			/*
			 * Gets next available id and update record with new value.
			 */

			x.setFieldValue(Cuentaprovider.FLD_ID, getMAXRecord());
			// Parameters follow Cuentaprovider.fieldNames: id, idcuenta, idprovider.
			Object[] parameterValues = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			// The shared connection is closed even when the insert fails, so each call needs its
			// own stablishConnection.
			closeAll(dbConnection, statement, resultSet);
		}

		// Returns the same object it was given, now carrying the id that was assigned.
		return (x);
	}

	/**
	 * Runs the AUTINC_ID query with no parameters on the already open dbConnection and takes the
	 * first column of the first row as the new id. A result of 8 gives 8, while 0, SQL NULL (which
	 * getInt reads as 0) or no row at all give 1. Only the statement and the result set are closed
	 * here; the caller closes the connection.
	 */
	private Integer getMAXRecord()
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			int resultado;

			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

			resultSet = statement.executeQuery();

			/* Just one row expected */
			if (resultSet.first())
			{
				resultado = resultSet.getInt(1);

				if (resultado == 0)
				{
					resultado = 1;
				}

				return new Integer(resultado);
			}
			else
			{
				return new Integer(1);
			}
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll(statement, resultSet);
		}
	}

	public Cuentaprovider getRecord(Integer Id) throws DAOSysException
	{
		try
		{
			Object[] parameterValues =
			{
				Id
			};

			// Every failure, SQL or not, is rethrown with a message prefixed "SQLException: ".
			Cuentaprovider e = (Cuentaprovider) getGenericRecord(XML_GET_RECORD, parameterValues, Cuentaprovider.class.getName());

			return e;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuentaprovider[] getCuentasProvider(Integer idprovider) throws DAOSysException
	{
		try
		{
			Object[] parameterValues =
			{
				idprovider
			};

			// Binds only the provider id. The vector is copied into a typed array of the same
			// size, so toArray fills it in place, and an empty result gives a zero-length array.
			Vector vec = getPageRecords(XML_GET_RECORD_PROVIDER, parameterValues, Cuentaprovider.class.getName());
			Cuentaprovider[] rtn = new Cuentaprovider[vec.size()];
			vec.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuentaprovider[] getAllRecords()
	{
		try
		{
			// GET_ALL_RECORDS takes no parameters, so null is passed.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Cuentaprovider.class.getName());

			Cuentaprovider[] rtn = new Cuentaprovider[vec.size()];
			vec.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuentaprovider updateRecord(Cuentaprovider x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			// The binding order is idcuenta, idprovider, then id. This differs from the insert
			// order, so the UPD_RECORD placeholders follow this array and not getParameterValues.
			Object[] parameterValues =
			{
					x.getIdcuenta(), x.getIdprovider(), x.getId()
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		}
		catch (Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			// The connection is closed whether the update succeeds or fails.
			closeAll(dbConnection, statement, resultSet);
		}

		return (x);
	}

	public void deleteRecord(Integer Id) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			// SQL errors and other failures are wrapped separately below; only the other failures
			// print a stack trace.
			stablishConnection();

			Object[] parameterValues =
			{
				Id
			};
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}

	// Borra las relaciones entre cuentas y proveedores de una cuenta
	public void deleteByCuenta(Integer idcuenta) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			// Binds only the account id. The DEL_CUENTAPROV_BY_CUENTA statement decides which link
			// rows are removed.
			stablishConnection();

			Object[] parameterValues =
			{
				idcuenta
			};
			statement = buildSQLStatement(dbConnection, XML_DEL_CUENTAPROV_BY_CUENTA, parameterValues);
			statement.execute();
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			// As in deleteRecord, other failures also reach the caller.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
