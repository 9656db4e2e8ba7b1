/*
 * Reads and writes InvoiceTypeClient rows through SQL statements that are looked up by key in an
 * XML resource loaded once by the constructor. Each write method opens the inherited connection
 * with stablishConnection and binds an Object array whose order must match the placeholders of the
 * named statement. It then executes the statement and releases the connection and statement
 * through closeAll in a finally block. Read methods either delegate to getGenericRecord and
 * getPageRecords, which build InvoiceTypeClient objects from the class name, or run the query here
 * and copy the resulting Vector into a typed array. Most failures are rethrown as DAOSysException,
 * which carries only the original message.
 */
package com.valnomex.esigna.clients.data.tablespace.invoiceTypeClient;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class InvoiceTypeClientDAOGeneric extends daoGeneric {
	// Constants
	private static final boolean TRACE = false;
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_INS_RECORDFG = "INS_RECORD_FG";
	private static final String XML_GET_ACCION_BYGUID1 = "GET_ACCION";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_RECORD_BY_GUID = "GET_RECORD_BY_GUID";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_DEL_RECORD_FG = "DEL_RECORD_FG";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_INVOICETYPECLIENT_DATA_TOSYNC = "SEL_INVOICETYPECLIENTDATA_TO_SYNC";
	private static final String XML_UPDATE_DATA_SYNC = "UPDATE_DATA_SYNC";
	private static final String TABLE_NAME = "InvoiceTypeClient";


	/**
	* Constructor.
	*/
	public InvoiceTypeClientDAOGeneric(String pDatabase)
			throws DAOSysException {

		try {
			InputStream is = 
				InvoiceTypeClientDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;

			loadSQLStatements(is);

		} catch (Exception exception) {
			// Any failure while loading is reported with its message only; the original
			// exception's type and stack are not kept.
			throw new DAOSysException(exception.getMessage() );     
		}
	}

	/**
	* Data.
	* @param x Row.
	* @return InvoiceTypeClient row.
	* @exception DAOSysException Exception.
	*/
	public InvoiceTypeClient insertRecord(InvoiceTypeClient x)
	throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Only guid and idtype are bound here, in the fieldNames order of InvoiceTypeClient.
			Object [] parameterValues = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, 
				XML_INS_RECORD, parameterValues);
			statement.execute();

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("Exception: " 
					+ exception.getMessage());

		} finally {
			// Runs on both success and failure. resultSet stays null here because an insert reads
			// no rows.
			closeAll(dbConnection,statement,resultSet);
		}
		return x;
	}
	
	/**
	* Insert a record including GUID2 and action.
	* @param x Row.
	* @return InvoiceTypeClient row.
	* @exception DAOSysException Exception.
	*/
	public InvoiceTypeClient insertRecordFG(InvoiceTypeClient x)
	throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
		stablishConnection();
		// Built by hand because getParameterValues would supply only guid and idtype. getStatus
		// reads the idaccion entry.
		Object [] parameterValues = {x.getGuid(),x.getIdtype(),x.getGUID2(),x.getStatus()};
	
		statement = buildSQLStatement(dbConnection, 
			XML_INS_RECORDFG, parameterValues);
		statement.execute();

	} catch (Exception exception) {
		exception.printStackTrace();
		throw new DAOSysException("Exception: " 
				+ exception.getMessage());

	} finally {
		closeAll(dbConnection,statement,resultSet);
	}
	return x;
	}
	
	/**
	* Get the InvoiceTypeClient row by GUID1.
	* @param guid GUID. 
	* @return InvoiceTypeClient row by guid1.
	*/
	public InvoiceTypeClient getInvoiceTypeClientByGuid1(String guid){
		try {
			Object[] parameterValues = {guid};
			// DAOSysException is thrown here although the method declares no throws clause, so it
			// must be an unchecked exception.
			InvoiceTypeClient i= (InvoiceTypeClient)getGenericRecord(
					XML_GET_ACCION_BYGUID1, parameterValues,InvoiceTypeClient.class.
					getName());
			return i;
		}catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " 
					+ exception.getMessage());
		}
	}
	
	/**
	* Get the InvoiceTypeClient data with status new ("N") or edited ("E").
	* @return All InvoiceTypeClient data to synchronize.
	*/
	public InvoiceTypeClient[] getInvoiceTypeClientDataToSync(){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		InvoiceTypeClient[] invtyp = null;
		// Bound in this order to the sync query's two placeholders.
		Object[] parameterValues = {"N", "E"};
		
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_GET_INVOICETYPECLIENT_DATA_TOSYNC, parameterValues);
			resultSet = statement.executeQuery();
			// first() returns false for an empty result. That skips the copy and reaches the
			// empty-array return below, so callers never receive null.
			if (resultSet.first()) {
				Vector vec = getRecords(resultSet, 
					statement.getMetaData(),
					InvoiceTypeClient.class.getName());
			
				invtyp = new InvoiceTypeClient[vec.size()];
				for (int i = 0; i < vec.size(); i++) {
					invtyp[i] = (InvoiceTypeClient) vec.get(i);
				}
				
				return invtyp;
			}
		} catch (SQLException exception) {
			// SQL errors are rethrown without printing a stack trace, unlike the other exceptions
			// below.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return new InvoiceTypeClient[0];
	}
	
	/**
	* Update GUID2 and status.
	* @param it InvoiceType entity.
	* @return InvoiceTypeClient row Updated
	*/
	public InvoiceTypeClient updateInvoiceTypeClientSync(InvoiceTypeClient it) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// Binds five values: guid, idtype, guid2, status, then guid again for the last
			// placeholder. UPDATE_DATA_SYNC must expect exactly this count and order.
			Object [] parameterValues = {it.getGuid(),it.getIdtype(),it.getGUID2(),it.getStatus(),it.getGuid()};
			
			statement = buildSQLStatement(dbConnection, XML_UPDATE_DATA_SYNC, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return it;
	}
	
	/**
	* Get a record by PK.
	* @param guid GUID.
	* @param idtype Idtype.
	* @return InvoiceTypeClient row by PK.
	*/
	InvoiceTypeClient getRecord(String guid, Integer idtype)
	throws DAOSysException {
		try {
			// Binds the key as guid then idtype. The method has no access modifier, so only
			// classes in this package can call it.
			Object[] parameterValues = {guid,idtype};
			InvoiceTypeClient e = (InvoiceTypeClient)getGenericRecord(
			XML_GET_RECORD, parameterValues, InvoiceTypeClient.class.getName());
			return e;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	* Get a record by GUID.
	* @param guid GUID.
	* @return InvoiceTypeClient row by GUID.
	*/
	public InvoiceTypeClient getRecordByGuid(String guid)
	throws DAOSysException {
		try {
			Object[] parameterValues = {guid};
			InvoiceTypeClient e = (InvoiceTypeClient)getGenericRecord(
			XML_GET_RECORD_BY_GUID, parameterValues, InvoiceTypeClient.class.getName());
			return e;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	* Get all records.
	* @return InvoiceTypeClient all row.
	*/
	public InvoiceTypeClient [] getAllRecords() {
		try {
			// No parameters are passed. vec.toArray fills rtn in place because rtn is exactly
			// vec.size() long, so an empty table gives a zero-length array.
			Vector vec = getPageRecords( XML_GET_ALL_RECORDS, null,InvoiceTypeClient.class.getName());

			InvoiceTypeClient[] rtn = new InvoiceTypeClient[vec.size()];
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
	* @return InvoiceTypeClient row Updated.
	*/
	public InvoiceTypeClient updateRecord(InvoiceTypeClient x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try{
			stablishConnection();

			// Binds idtype first and guid last, the reverse of getParameterValues, and
			// UPD_RECORD's placeholders must take them in that order.
			Object [] parameterValues = {x.getIdtype(),x.getGuid()};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();

		} catch (Exception exception) {
			// Unlike most methods here, no stack trace is printed before rethrowing.
			throw new DAOSysException("Exception: "+ exception.getMessage());

		} finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return x;
	}
	

	/**
	* Delete method: removes the specified row from a table in the data source.
	* @param guid GUID.
	* @param idtype Idtype.
	*/
	public void deleteRecord(String guid, Integer idtype)
	throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Binds guid then idtype, the same key order that getRecord uses.
			Object[] parameterValues = {guid,idtype};
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}	
	}
	
	/**
	* Delete method Flag Guid.
	* @param guid GUID.
	* @return true if the row was removed from the data source. 
	*/
	public boolean deleteRecordFG(String guid)
	throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;
	boolean rtn = false;
	
	try {
		stablishConnection();
		Object[] parameterValues = {guid};
		statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_FG, parameterValues);
		statement.execute();
		// Set only after execute returns without throwing. The affected row count is not checked,
		// so true does not confirm that a matching row existed.
		rtn = true;
	} catch (SQLException exception) {
		throw new DAOSysException("SQLException: " + exception.getMessage());
	} catch (Exception ex) {
		// Non-SQL exceptions are printed and swallowed, so the method returns false instead of
		// throwing.
		ex.printStackTrace();
	} finally {
		closeAll(dbConnection, statement, resultSet);
	}	
	return rtn;
	}
	

} // End of InvoiceTypeClientDAOGenericclass
