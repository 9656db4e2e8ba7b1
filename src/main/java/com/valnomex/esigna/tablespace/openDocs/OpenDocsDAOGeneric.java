/*
 * Reads and writes OpenDocs rows through SQL statements loaded by key from the OpenDocs.xml
 * resource beside this class. Write methods open a connection with stablishConnection, build and
 * execute a statement, and close it through closeAll in finally. Reads go through getGenericRecord
 * and getPageRecords, keyed by the guid string.
 */
package com.valnomex.esigna.tablespace.openDocs;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class OpenDocsDAOGeneric extends daoGeneric{
	private static final String XML_INS_RECORD  = "INS_RECORD";
	private static final String XML_GET_RECORD  = "GET_RECORD";
	private static final String XML_GET_ALL_RECORDS  = "GET_ALL_RECORDS";
	private static final String XML_DEL_RECORD  = "DEL_RECORD";
	private static final String XML_DEL_RECORDS = "DEL_RECORDS";

	private static final String TABLE_NAME  = "OpenDocs";

	/**
	 * The database name is set before the statements load, and any failure, including a missing
	 * resource, is rethrown as DAOSysException with only the original message.
	 */
	public OpenDocsDAOGeneric(final String pDatabase) throws DAOSysException {
		try
		{            
			InputStream is = OpenDocsDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}       
	} 

	/**
	 * No key is generated here, so the guid already set on x is inserted as is, with values in
	 * getParameterValues order.
	 */
	public OpenDocs insertRecord(final OpenDocs x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues;
		OpenDocs rtn;
		try
		{
			stablishConnection();
			parameterValues = x.getParameterValues();
			statement = buildSQLStatement(super.dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
			rtn = x;
		}
		catch(Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(super.dbConnection, statement,	resultSet);
		}
		return rtn;
	}
	/**
	 * The string id is the only parameter, and the result is cast to OpenDocs.
	 */
	public OpenDocs getRecord(final String id) throws DAOSysException
	{
		Object[] parameterValues;
		OpenDocs rtn;
		try
		{
			parameterValues = new Object[] {id};
			rtn = (OpenDocs) getGenericRecord(XML_GET_RECORD, parameterValues, OpenDocs.class.getName());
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
	public OpenDocs[] getAllRecords()
	{
		Vector vec;
		OpenDocs rtn[];
		try
		{
			vec = getPageRecords(XML_GET_ALL_RECORDS, null, OpenDocs.class.getName());
			rtn = new OpenDocs[vec.size()];
			vec.toArray(rtn);
		}
		catch (Exception ex)
		{
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		return rtn;
	}
	/**
	 * A SQLException is rethrown, but any other exception is only printed and the method returns
	 * normally.
	 */
	public void deleteRecord(final String id) throws DAOSysException{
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
	/**
	 * The statement gets no parameters, and as in deleteRecord only a SQLException reaches the
	 * caller, while other failures are printed and swallowed.
	 */
	public void deleteAllRecord() throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			statement = buildSQLStatement(super.dbConnection,  XML_DEL_RECORDS,	null);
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
