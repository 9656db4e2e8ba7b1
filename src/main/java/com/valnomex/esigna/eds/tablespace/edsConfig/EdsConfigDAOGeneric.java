/*
 * Reads and writes EdsConfig rows through SQL statements loaded by key from the EdsConfig.xml
 * resource beside this class. Each write method opens a connection with stablishConnection, builds
 * a statement with buildSQLStatement, executes it and releases everything through closeAll in a
 * finally block. Inserts first take a new id from the AUTINC_ID query on the same connection, and
 * reads map rows back into EdsConfig objects by class name.
 */
package com.valnomex.esigna.eds.tablespace.edsConfig;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EdsConfigDAOGeneric extends daoGeneric
{
	private static final boolean TRACE = false;
	/**
	 * Keys that select statements from the loaded XML set, not SQL text themselves.
	 */
	private static final String XML_AUTOINC_ID  = "AUTINC_ID";
	private static final String XML_INS_RECORD  = "INS_RECORD";
	private static final String XML_UPD_RECORD  = "UPD_RECORD";
	private static final String XML_GET_RECORD  = "GET_RECORD";
	private static final String XML_DEL_RECORD  = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS  = "GET_ALL_RECORDS";

	private static final String TABLE_NAME = "EdsConfig";

	/**
	 * mDatabase is set before loadSQLStatements runs, and any failure, including a missing
	 * resource that makes getResourceAsStream return null, is rethrown as DAOSysException carrying
	 * only the original message.
	 */
	public EdsConfigDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{            
			InputStream is = EdsConfigDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}       
	}



	/**
	 * Mutates the argument by overwriting its id, then returns that same object.
	 */
	public EdsConfig insertRecord(EdsConfig x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues;
		EdsConfig rtn;
		try
		{
			stablishConnection();
			// getMAXRecord uses super.dbConnection, so it has to run after stablishConnection, and
			// the id must be set before getParameterValues copies the values.
			x.setFieldValue(EdsConfig.FLD_ID, getMAXRecord());
			parameterValues = x.getParameterValues();
			statement = buildSQLStatement(super.dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
			rtn = x;
		}
		catch(Exception exception)
		{
			// Any failure, including a DAOSysException raised by getMAXRecord, is rewrapped with
			// an "Exception: " prefix.
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(super.dbConnection, statement,	resultSet);
		}
		return rtn;
	}

	/**
	 * Runs the AUTINC_ID query on the connection the caller has already opened and closes only its
	 * own statement and result set, leaving that connection open for the insert. A result of 7
	 * returns 7, while 0, a SQL NULL (which getInt reads as 0) or an empty result returns 1.
	 */
	private Integer getMAXRecord()  
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{		
			statement = buildSQLStatement(super.dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			if (resultSet.first())
			{        
				int resultado =  resultSet.getInt(1); 
				if (resultado == 0) resultado = 1;
				return new Integer(resultado);
			}
			else
				return new Integer(1);
		}
		catch(SQLException exception)
		{
			// The method has no throws clause, so DAOSysException must be unchecked for this line
			// to compile.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll(statement,	resultSet);
		}

	}
	/**
	 * Passes the id as the only parameter and casts the generic result to EdsConfig.
	 */
	public EdsConfig getRecord(Integer id) throws DAOSysException
	{
		Object[] parameterValues;
		EdsConfig rtn;
		try
		{
			parameterValues = new Object[] {id};
			rtn = (EdsConfig) getGenericRecord(XML_GET_RECORD, parameterValues, EdsConfig.class.getName());
		}
		catch (Exception exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return rtn;
	}     

	/**
	 * Copies the Vector into a typed array, so an empty table gives a zero-length array.
	 */
	public EdsConfig[] getAllRecords()
	{
		Vector vec;
		EdsConfig rtn[];
		try
		{
			vec = getPageRecords(XML_GET_ALL_RECORDS, null, EdsConfig.class.getName());
			rtn = new EdsConfig[vec.size()];
			vec.toArray(rtn);
		}
		catch (Exception exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return rtn;
	}

	/**
	 * This array puts the seven data values first and the id last, unlike getParameterValues,
	 * which puts the id first. OpenDoc is written back as "true" or "false" from getOpenDoc, so
	 * any stored text other than "true" in some letter case is saved as "false".
	 */
	public EdsConfig updateRecord(EdsConfig x) throws DAOSysException
	{        
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues;    

		try
		{
			stablishConnection();
			parameterValues = new Object[]
					{
					x.getBuffer(),
					x.getMax_byteblock(),
					x.getUrl_webservice(),
					x.getIdRepository(),
					x.getIdUser(),
					x.getNoticeTime(),
					String.valueOf(x.getOpenDoc()),
					x.getId()
					};
			statement = buildSQLStatement(super.dbConnection, XML_UPD_RECORD, parameterValues );
			statement.execute();
		}
		catch(Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(super.dbConnection, statement,	resultSet);          
		}
		return x;
	}

	/**
	 * A SQLException is rethrown, but any other exception is only printed, so the caller sees a
	 * normal return; the connection is still closed in finally.
	 */
	public void deleteRecord(Integer id) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues;    
		try
		{
			stablishConnection();
			parameterValues = new Object[] {id};
			statement = buildSQLStatement(super.dbConnection,  XML_DEL_RECORD,	parameterValues);
			statement.execute();
		}
		catch(SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			closeAll(super.dbConnection, statement,	resultSet);
		}
	}



}
