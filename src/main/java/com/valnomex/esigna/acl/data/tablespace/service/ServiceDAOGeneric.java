/*
 * Inserts, reads, updates and deletes Service rows with SQL statements that the constructor loads
 * from the Service.xml resource and later looks up by the XML_ keys below. The write methods open
 * the inherited dbConnection with stablishConnection, build a statement from a key and a parameter
 * array, execute it and close everything with closeAll in finally. The query methods hand a key,
 * the parameters and the Service class name to inherited helpers, then copy the returned Vector
 * into a Service array. Caught failures are rethrown as DAOSysException carrying the original
 * message.
 */
package com.valnomex.esigna.acl.data.tablespace.service;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

//----------------------------------------------------------------------------------------
// ServiceDAOGeneric -- ACL access class for entity Service
//----------------------------------------------------------------------------------------
public class ServiceDAOGeneric extends daoGeneric
{

	private static final boolean TRACE 				= false;
	private static final String XML_AUTOINC_ID 			= "AUTINC_ID";
	
	private static final String XML_INS_RECORD 			= "INS_RECORD";
	private static final String XML_UPD_RECORD 			= "UPD_RECORD";
	private static final String XML_GET_RECORD 			= "GET_RECORD";
	private static final String XML_DEL_RECORD 			= "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS 	= "GET_ALL_RECORDS";
	private static final String XML_GET_RECORDS_BY_IDORG= "GET_RECORDS_BY_IDORG";
	private static final String XML_GET_RECORDS_BY_NAME_APROX= "GET_RECORDS_BY_NAME_APROX";
	private static final String XML_GET_SERVICE_BY_IDORG= "GET_SERVICE_BY_IDORG";
	
	/**
	 * Base name of the statement resource, which the constructor loads as TABLE_NAME + ".xml".
	 */
	private static final String TABLE_NAME 				= "Service";


	//------------------------------------------------------------------------------------
	// ServiceDAOGeneric -- Constructor
	//------------------------------------------------------------------------------------
	public ServiceDAOGeneric(String pDatabase)
	throws DAOSysException
	{
		try
		{
			// Class.getResourceAsStream resolves a relative name against this class's package, so
			// Service.xml has to sit in the same package directory; a missing resource yields a
			// null stream.
			InputStream is = ServiceDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			// The database name is stored before the statements are loaded, and an exception from
			// either step is rethrown as DAOSysException carrying only its message.
			super.mDatabase = pDatabase;

			super.loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}
	}


	//------------------------------------------------------------------------------------
	// insertRecord
	//------------------------------------------------------------------------------------
	public Service insertRecord(Service x)
	throws DAOSysException
	{
		// The connection is opened before getMAXRecord runs, because that helper builds its
		// statement on dbConnection without opening it. It also closes only its own statement and
		// result set, so the insert can reuse the same connection.
		ResultSet  resultSet  = null;
		PreparedStatement statement = null;

		try
		{
			// Stablish a database connection
			stablishConnection();

			//Get new register ID
			x.setFieldValue(x.FLD_IDSERVICE,getMAXRecord());

			// Build SQL sentense
			Object[] parameterValues = x.getParameterValues();
			// The id is assigned before this array is built, so the INS_RECORD parameters are {new
			// id, name}, and any id already in x is overwritten.
			statement = buildSQLStatement(dbConnection,XML_INS_RECORD, parameterValues);

			// Execute sentense
			statement.execute();

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	//------------------------------------------------------------------------------------
	// insertRecordWithId
	//------------------------------------------------------------------------------------
	public Service insertRecordWithId(Service x)
	throws DAOSysException
	{
		ResultSet  resultSet  = null;
		PreparedStatement statement = null;

		try
		{
			// Stablish a database connection
			stablishConnection();

			// Build SQL sentense
			Object[] parameterValues = x.getParameterValues();
			// Unlike insertRecord, no id is generated here: whatever idservice x holds, possibly
			// null, is sent as the first parameter.
			statement = buildSQLStatement(dbConnection,XML_INS_RECORD, parameterValues);

			// Execute sentense
			statement.execute();

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}
	
	//Autoincremental field ID getter
	private Integer getMAXRecord()
	{
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			// Build SQL sentense
			statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID, null);
			rs = statement.executeQuery();

			// first() is false when the query returns no rows, which yields 1. A value of 0 is
			// also mapped to 1, so a result of 0 gives id 1 and a result of 12 gives 12.
			if (rs.first())
			{
				int resultado = rs.getInt(1);
				if(resultado == 0) resultado = 1;

				return	new Integer(resultado);
			}
			else
			{
				return	new Integer(1);
			}
		}
		catch (SQLException exception)
		{
			// Only SQLException is wrapped here. The method has no throws clause, so
			// DAOSysException is unchecked, and insertRecord's catch wraps it again, giving
			// "Exception: SQLException: ...".
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			// Closes the statement and result set but not dbConnection, which the caller still
			// uses and then closes.
			closeAll(statement, rs);
		}
	}

	//------------------------------------------------------------------------------------
	// getRecord
	//------------------------------------------------------------------------------------
	public Service getRecord(Integer idservice)
	throws DAOSysException
	{
		try
		{
			Object[] parameterValues = { idservice };

			// Any exception, including a failed cast, is reported with an "SQLException: " prefix
			// even when it is not an SQL error.
			Service x = (Service)getGenericRecord(XML_GET_RECORD, parameterValues, Service.class.getName());

			return x;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	//------------------------------------------------------------------------------------
	// getAllRecords
	//------------------------------------------------------------------------------------
	public Service[] getAllRecords()
	{
		try
		{
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Service.class.getName());

			// Sizing the array to vec.size() lets Vector.toArray fill it in place instead of
			// allocating a new one; an empty Vector gives an empty array.
			Service[] rtn = new Service[vec.size()];

			vec.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	//------------------------------------------------------------------------------------
	// getRecordsByIdorg
	//------------------------------------------------------------------------------------
	public Service[] getRecordsByIdorg(Integer idorg)
	{
		try
		{
			// Filters by organisation id through GET_RECORDS_BY_IDORG. getServicesByOrg below
			// takes the same argument but uses the separate GET_SERVICE_BY_IDORG statement.
			Object[] parameterValues = { idorg }; 

			Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDORG, parameterValues, Service.class.getName());

			Service[] rtn = new Service[vec.size()];

			vec.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	//------------------------------------------------------------------------------------
	// getServicesByOrg
	//------------------------------------------------------------------------------------
	public Service[] getServicesByOrg(Integer idorg)
	{
		try
		{
			// Same shape as getRecordsByIdorg with only the statement key changed, so any
			// difference in results comes from the SQL in Service.xml.
			Object[] parameterValues = { idorg }; 

			Vector vec = getPageRecords(XML_GET_SERVICE_BY_IDORG, parameterValues, Service.class.getName());

			Service[] rtn = new Service[vec.size()];

			vec.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	//------------------------------------------------------------------------------------
	// updateRecord
	//------------------------------------------------------------------------------------
	public Service updateRecord(Service x)
	throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			// Stablish a database connection
			stablishConnection();

			// Build SQL sentense
			
			//USADOS PARA UPDATE (Segun XML)
			Object[] parameterValues = { x.getName(), x.getIdservice()};
			// Parameters go in as {name, idservice}, name first, unlike getParameterValues, which
			// puts the id first; webapp is not sent.
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			// Execute sentense
			statement.execute();
		}
		catch (Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}

	//------------------------------------------------------------------------------------
	// deleteRecord
	//------------------------------------------------------------------------------------
	public void deleteRecord(Integer idservice)
	throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			// Stablish a database connection
			stablishConnection();

			// Build SQL sentense
			Object[] parameterValues = { idservice}; 
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			// Execute sentense
			statement.execute();
		}
		catch (SQLException exception)
		{
			// SQL errors are rethrown without printing the stack trace, with an "SQLException: "
			// prefix on the message.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch(Exception ex)
		{
			// Non-SQL exceptions are printed and rethrown as DAOSysException.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
	//------------------------------------------------------------------------------------
	// getServiceMAXRecord
	//------------------------------------------------------------------------------------
	public Integer getServiceMAXRecord()
	{
		// Public counterpart of getMAXRecord that opens its own connection and closes it together
		// with the statement and result set, so it can be called on its own. As there, both 0 and
		// no rows give 1.
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			// Stablish a database connection
			stablishConnection();

			// Build SQL sentense
			statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID, null);
			rs = statement.executeQuery();

			if (rs.first())
			{
				int resultado = rs.getInt(1);
				if(resultado == 0) resultado = 1;

				return	new Integer(resultado);
			}
			else
			{
				return	new Integer(1);
			}
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, rs);
		}
	}
	
	//------------------------------------------------------------------------------------
	// getServicesByNameAprox
	//------------------------------------------------------------------------------------
	public Service[] getServicesByNameAprox(String name)
	{
		try
		{
			// The name is passed as given, so any wildcard or partial matching depends on the
			// GET_RECORDS_BY_NAME_APROX statement.
			Object[] parameterValues = { name }; 

			Vector vec = getPageRecords(XML_GET_RECORDS_BY_NAME_APROX, parameterValues, Service.class.getName());

			Service[] rtn = new Service[vec.size()];

			vec.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
}
