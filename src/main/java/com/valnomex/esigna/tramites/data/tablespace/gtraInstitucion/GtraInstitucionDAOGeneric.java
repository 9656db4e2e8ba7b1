/*
 * Reads and writes GtraInstitucion rows with named SQL statements loaded from the
 * GtraInstitucion.xml resource beside this class. insertRecord opens a connection, has
 * getMAXRecord compute the new idinstitucion over that same connection, stores it in the model,
 * then binds all twelve model values and runs the insert. Reads go through the inherited
 * getGenericRecord and getPageRecords. updateRecord binds the non-key columns first and the key
 * last. Caught failures are rethrown as DAOSysException, which is unchecked since several methods
 * throw it undeclared.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraInstitucion;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * daoGeneric for table GtraInstitucion
 */
public class GtraInstitucionDAOGeneric extends daoGeneric
{

	/****************************************************************************
	 * Attributes
	 ****************************************************************************/
	/**
	 * <code>TRACE</code> log trace level
	 */
	private static final boolean TRACE = false;

	/**
	 * <code>XML_AUTOINC_ID</code> attribute
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";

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
	 * <code>XML_GET_ALL_RECORDS_PUBLISHED</code> attribute
	 */
	private static final String XML_GET_ALL_RECORDS_PUBLISHED = "GET_ALL_RECORDS_PUBLISHED";

	/**
	 * <code>TABLE_NAME</code> attribute
	 */
	private static final String TABLE_NAME = "GtraInstitucion";

	/****************************************************************************
	 * Constructor
	 ****************************************************************************/
	public GtraInstitucionDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// Resolved relative to this class's package, so the XML file must be on the classpath
			// beside the class.
			InputStream is = GtraInstitucionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}
	}

	/****************************************************************************
	 * dbaccess methods
	 ****************************************************************************/

	/**
	 * insertRecord
	 */
	public GtraInstitucion insertRecord(GtraInstitucion x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();

			// Must come after stablishConnection, because getMAXRecord builds its statement on
			// dbConnection. The id is stored in x before getParameterValues, so it is bound as the
			// first value.
			x.setFieldValue(GtraInstitucion.FLD_IDINSTITUCION, getMAXRecord());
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
			// Closes the connection here, because getMAXRecord leaves it open for the insert.
			closeAll(dbConnection, statement, resultSet);
		}

		// The returned instance carries the idinstitucion assigned above.
		return x;
	}

	/**
	 * getMAXRecord
	 */
	private Integer getMAXRecord()
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			// The null parameters mean the AUTINC_ID statement runs with no bound values, on the
			// connection opened by insertRecord.
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			// first() moves to the first row and returns false when there is none; with no row,
			// the method returns 1.
			if (resultSet.first())
			{
				int resultado = resultSet.getInt(1);
				// A result of 0 becomes 1, while any other value is used as it is; for example, a
				// result of 7 stays 7.
				if (Integer.valueOf(resultado) == 0)
					resultado = 1;

				return new Integer(resultado);
			}
			else
				return new Integer(1);
		}
		catch (SQLException exception)
		{
			// Only SQLException is caught and wrapped; other exceptions propagate unchanged to
			// insertRecord.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			// Closes only the statement and the result set, because the connection is still needed
			// for the insert that follows.
			closeAll(statement, resultSet);
		}
	}

	/**
	 * getrecord
	 */
	public GtraInstitucion getRecord(Integer idinstitucion) throws DAOSysException
	{
		try
		{
			Object[] parameterValues = { idinstitucion };
			// The cast succeeds only when getGenericRecord returns a GtraInstitucion or null.
			return (GtraInstitucion) getGenericRecord(XML_GET_RECORD, parameterValues, GtraInstitucion.class.getName());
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
	public GtraInstitucion[] getAllRecords()
	{
		try
		{
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, GtraInstitucion.class.getName());
			// Copies the Vector into a typed array, so an empty result gives a zero-length array.
			GtraInstitucion[] rtn = new GtraInstitucion[vec.size()];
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
	 * getrecords published
	 */
	public GtraInstitucion[] getAllRecordsPublished()
	{
		try
		{
			// Differs from getAllRecords only in the statement key, so which rows count as
			// published is decided by that SQL.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS_PUBLISHED, null, GtraInstitucion.class.getName());
			GtraInstitucion[] rtn = new GtraInstitucion[vec.size()];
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
	public GtraInstitucion updateRecord(GtraInstitucion x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			// Eleven non-key values are followed by idinstitucion, so the key is the last bound
			// parameter. The tramites array is not bound.
			Object[] parameterValues = { x.getNombre(), x.getDescripcion(), x.getIdaddress(), x.getPathLogo(), x.getUrl(), x.getTelefono(), x.getFax(),
					x.getEmail(), x.getFecha_alta(), x.getFecha_publicacion(), x.getFecha_baja(), x.getIdinstitucion() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			statement.execute();
		}
		catch (Exception exception)
		{
			// Wraps the exception without printing a stack trace, unlike insertRecord.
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
	public void deleteRecord(Integer idinstitucion) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			Object[] parameterValues = { idinstitucion };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();
		}
		catch (SQLException exception)
		{
			// SQL errors are wrapped without printing a stack trace.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			// Other exceptions are printed and rethrown as DAOSysException.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
