/*
 * Reads and writes MasterCentreRolType rows using SQL statements looked up by key in a
 * MasterCentreRolType.xml resource that the constructor loads. Write methods open the inherited
 * connection, bind values in the order their statement expects and execute it. They close the
 * connection and statement through closeAll in a finally block. Reads go through getGenericRecord
 * and getPageRecords, which build MasterCentreRolType objects from the class name. Errors come out
 * as DAOSysException, carrying only the original message.
 */
package com.valnomex.esigna.clients.data.tablespace.masterCentreRolType;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
* Data access for MasterCentreRolType
*/
public class MasterCentreRolTypeDAOGeneric extends daoGeneric {
	// Constants
	private static final boolean TRACE = false;
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String TABLE_NAME = "MasterCentreRolType";
		  
		  
	/**
	* Constructor.
	*/
	public MasterCentreRolTypeDAOGeneric(String pDatabase) 
	throws DAOSysException {

		try {
			InputStream is = 
				MasterCentreRolTypeDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			
			loadSQLStatements(is);
			
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage() );     
		}
	}

	/**
	* Data.
	* @param x Row.
	* @return MasterCentreRolType row.
	* @exception DAOSysException Exception.
	*/
	public MasterCentreRolType insertRecord(MasterCentreRolType x) 
	throws DAOSysException {
		ResultSet resultSet = null;       
		PreparedStatement statement = null;
				
		try {
			stablishConnection();
			// Binds id then name, the fieldNames order of MasterCentreRolType.
			Object [] parameterValues = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
			
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("Exception: " 
					+ exception.getMessage());
	      
		} finally {
			// Runs on both success and failure. resultSet stays null because the insert reads no
			// rows.
			closeAll(dbConnection,statement,resultSet);
		}
		return x;
	} 

	/**
	* Get a record by PK.
	* @param Id MasterCentreRolType Id.
	* @return MasterCentreRolType row by PK.
	*/
	public MasterCentreRolType getRecord(String Id) 
			throws DAOSysException {
		try {
			Object[] parameterValues = {Id};
			return (MasterCentreRolType)getGenericRecord( XML_GET_RECORD, parameterValues, MasterCentreRolType.class.getName());

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " 
					+ exception.getMessage());
		}
	}     

	/**
	* Get all records.
	* @return MasterCentreRolType all row.
	*/
	public MasterCentreRolType [] getAllRecords() {      
		try {                            
			Vector vec = getPageRecords( XML_GET_ALL_RECORDS, null,MasterCentreRolType.class.getName());
	      
			// toArray fills this exact-size array in place, so an empty result gives length zero.
			// DAOSysException is thrown without a throws clause, which means it is unchecked.
			MasterCentreRolType[] rtn = new MasterCentreRolType[vec.size()];
			vec.toArray(rtn);
			return rtn;

			} catch (Exception exception) {
				exception.printStackTrace();
		      
				throw new DAOSysException("SQLException: " 
						+ exception.getMessage());
			}
	}  
		
	/**
	* Update method.
	* @param x Row.
	* @return MasterCentreRolType row Updated.
	*/	
	public MasterCentreRolType updateRecord( MasterCentreRolType x ) 
			throws DAOSysException {
		
		ResultSet resultSet = null;       
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// Binds name first and id last, the reverse of the insert order, and UPD_RECORD's
			// placeholders must take them in that order.
			Object [] parameterValues = { x.getName(), x.getId()};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception exception) {
			// Rethrown without printing a stack trace, unlike insertRecord.
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return x;
	}	

	/**
	* Delete method: removes the specified row from a table in the data source.
	* @param Id MasterCentreRolType Id.
	*/
	public void deleteRecord( String Id ) 
			throws DAOSysException {
		ResultSet resultSet = null;       
		PreparedStatement statement = null;
		
		try {
			stablishConnection();                                    
			Object[] parameterValues = {Id};
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute(); 
		} catch (SQLException exception) {
			// SQL errors skip the stack trace that is printed for other exceptions.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace(); 
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		} 
	}	
	
} // End of MasterCentreRolTypeDAOGeneric
