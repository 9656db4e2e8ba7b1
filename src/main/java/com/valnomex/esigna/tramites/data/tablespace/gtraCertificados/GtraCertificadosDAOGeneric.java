/*
 * Reads and writes GtraCertificados rows using named SQL statements loaded once per instance from
 * the GtraCertificados.xml resource. Each write method opens a connection with stablishConnection,
 * builds a PreparedStatement from a statement key and positional values, executes it, and closes
 * everything in a finally block. Reads delegate to the inherited getGenericRecord and
 * getPageRecords, which receive the model class name. Rows are identified by the three-part key
 * idcert, idtramite, idinstitucion. Caught failures are rethrown as DAOSysException, which must be
 * unchecked because getAllRecords throws it without declaring it.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraCertificados;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * daoGeneric for table GtraCertificados
 */
public class GtraCertificadosDAOGeneric extends daoGeneric
{
	/****************************************************************************
	 * Attributes
	 ****************************************************************************/
	/**
	 * <code>TRACE</code> log trace level
	 */
	private static final boolean TRACE = false;

	/**
	 * <code>XML_INS_RECORD</code> attribute
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";

	/**
	 * <code>XML_UPD_RECORD</code> attribute
	 */
	private static final String XML_UPD_RECORD = "UPD_RECORD";

	/**
	 * <code>XML_GET_RECORD</code> attribute
	 */
	private static final String XML_GET_RECORD = "GET_RECORD";

	/**
	 * <code>XML_DEL_RECORD</code> attribute
	 */
	private static final String XML_DEL_RECORD = "DEL_RECORD";

	/**
	 * <code>XML_GET_ALL_RECORDS</code> attribute
	 */
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	/**
	 * <code>XML_DEL_ALL_RECORDS</code> attribute
	 */
	private static final String XML_DEL_ALL_RECORDS = "DEL_ALL_RECORDS";

	/**
	 * <code>XML_GET_RECORDS_BY_IDTRAMITE_IDINSTITUCION</code> attribute
	 */
	private static final String XML_GET_RECORDS_BY_IDTRAMITE_IDINSTITUCION = "GET_RECORDS_BY_IDTRAMITE_IDINSTITUCION";
	
	/**
	 * <code>TABLE_NAME</code> attribute
	 */
	private static final String TABLE_NAME = "GtraCertificados";

	/****************************************************************************
	 * Constructor
	 ****************************************************************************/
	public GtraCertificadosDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// Resolved relative to this class's package, so the XML file must sit beside the class
			// on the classpath. The statement keys such as INS_RECORD are looked up in the
			// statements loaded from it.
			InputStream is = GtraCertificadosDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			// The database name is set before the statements are loaded. No connection is opened
			// here; each method opens its own.
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			// Only the message of the underlying exception is carried into the DAOSysException.
			throw new DAOSysException(exception.getMessage());
		}
	}

	/****************************************************************************
	 * dbaccess methods
	 ****************************************************************************/

	/**
	 * insertRecord
	 */
	public GtraCertificados insertRecord(GtraCertificados x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			// Values are bound in the model's fieldNames order: idcert, idtramite, idinstitucion.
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
			// Runs on both success and failure. No ResultSet is opened here, so null is passed for
			// it.
			closeAll(dbConnection, statement, resultSet);
		}
		// Returns the same instance unchanged, because nothing is read back after the insert.
		return x;
	}

	/**
	 * getrecord
	 */
	public GtraCertificados getRecord(Integer idcert, Integer idtramite, Integer idinstitucion) throws DAOSysException
	{
		try
		{
			// Key values go in the same order the insert uses.
			Object[] parameterValues = { idcert, idtramite, idinstitucion };
			// The cast succeeds only when getGenericRecord returns a GtraCertificados or null.
			return (GtraCertificados) getGenericRecord(XML_GET_RECORD, parameterValues, GtraCertificados.class.getName());
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * getrecords
	 */
	public GtraCertificados[] getAllRecords()
	{
		try
		{
			// The null parameters mean the GET_ALL_RECORDS statement runs with no bound values.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, GtraCertificados.class.getName());
			// Copies the Vector into a typed array, so an empty result gives a zero-length array.
			GtraCertificados[] rtn = new GtraCertificados[vec.size()];
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * getrecords, by idtramite and idinstitucion
	 */
	public GtraCertificados[] getAllRecordsByIdtramiteIdinstitucion(Integer idtramite, Integer idinstitucion)
	{
		try
		{
			// Filters on the two key parts other than idcert, so one call can return several rows.
			Object[] parameterValues = { idtramite, idinstitucion };
			Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDTRAMITE_IDINSTITUCION, parameterValues, GtraCertificados.class.getName());
			GtraCertificados[] rtn = new GtraCertificados[vec.size()];
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * updateRecord
	 */
	public GtraCertificados updateRecord(GtraCertificados x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			// Binds six values: the three key fields in the order idcert, idtramite,
			// idinstitucion, then the same three again.
			Object[] parameterValues = { x.getIdcert(), x.getIdtramite(), x.getIdinstitucion(), x.getIdcert(), x.getIdtramite(), x.getIdinstitucion() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			statement.execute();
		}
		catch (Exception exception)
		{
			// Unlike insertRecord, this path wraps the exception without printing a stack trace.
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}

	/**
	 * deleterecord
	 */
	public void deleteRecord(Integer idcert, Integer idtramite, Integer idinstitucion) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			Object[] parameterValues = { idcert, idtramite, idinstitucion };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			// Any other exception is printed here and rethrown as DAOSysException.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	/**
	 * deleterecords
	 */
	public void deleteAllRecords(Integer idtramite, Integer idinstitucion) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			// Matches every row with this idtramite and idinstitucion, whatever its idcert.
			Object[] parameterValues = { idtramite, idinstitucion };
			statement = buildSQLStatement(dbConnection, XML_DEL_ALL_RECORDS, parameterValues);

			statement.execute();
		}
		catch (SQLException exception)
		{
			// SQL errors are wrapped without printing a stack trace.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			// This follows the same rule as deleteRecord: non-SQL exceptions are printed, then
			// rethrown.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
