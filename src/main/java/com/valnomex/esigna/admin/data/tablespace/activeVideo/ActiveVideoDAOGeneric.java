/*
 * Reads and writes ActiveVideo rows through the daoGeneric base, which supplies the connection,
 * statement building and row mapping. The constructor loads the SQL from ActiveVideo.xml, and each
 * method then refers to its statement by one of the XML_* keys. Lookups pass ActiveVideo's class
 * name so the base can build the result objects, and list lookups turn the returned Vector into a
 * typed array. The write methods open a connection, execute one statement and close it in a
 * finally block. Every failure reaches the caller as a DAOSysException.
 */
package com.valnomex.esigna.admin.data.tablespace.activeVideo;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ActiveVideoDAOGeneric extends daoGeneric {

	private static final boolean TRACE 		= false;
	private static final String XML_GET_RECORD 	= "GET_RECORD";
	private static final String XML_INS_RECORD 	= "INS_RECORD";
	private static final String XML_UPD_RECORD 	= "UPD_RECORD";
	private static final String XML_DEL_RECORD 	= "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_VSESION 	= "GET_RECORD_BY_VSESION";
	private static final String XML_GET_RECORDS_BY_MASTER 	= "GET_RECORDS_BY_MASTER";
	private static final String XML_GET_RECORDS_BY_USER 	= "GET_RECORDS_BY_USER";
	private static final String XML_GET_ACTIVE_USERS 		= "GET_ACTIVE_USERS";
	
	
	private static final String TABLE_NAME		= "ActiveVideo";

	
	public ActiveVideoDAOGeneric(String pDatabase) throws DAOSysException {
		super();
		try {
			// The resource name is relative, so ActiveVideo.xml is looked up in this class's
			// package. mDatabase is assigned before the statements are loaded, and any exception
			// in this block is rethrown as DAOSysException carrying the original message.
			InputStream is = ActiveVideoDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml"); 
			super.mDatabase = pDatabase;			
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}
	
	public ActiveVideo getRecord(Integer idMaster, Integer idUserType, Integer idUserInv) throws DAOSysException {
		try {						
			// Parameters go master, user type, user; deleteRecord binds the same three values in
			// the same order.
			Object[] parameterValues = new Object[3];
			
			parameterValues[0] = idMaster;
			parameterValues[1] = idUserType;
			parameterValues[2] = idUserInv;
			
			return (ActiveVideo) this.getGenericRecord(XML_GET_RECORD, parameterValues,ActiveVideo.class.getName());
				
		} catch (Exception exception) {
			exception.printStackTrace();
			// Every caught exception, SQL or not, is printed and rethrown with its message
			// prefixed by "SQLException: ".
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public ActiveVideo getRecordByVideoSession(Integer idVideoSession) throws DAOSysException {
		try {						
			Object[] parameterValues = new Object[1];
			
			// Looks up by video session id alone; the single result is cast to ActiveVideo just as
			// in getRecord.
			parameterValues[0] = idVideoSession;
			
			return (ActiveVideo) this.getGenericRecord(XML_GET_RECORD_BY_VSESION, parameterValues,ActiveVideo.class.getName());
				
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public ActiveVideo[] getRecordsByIdMaster(Integer idMaster) throws DAOSysException {
		try {						
			Object[] parameterValues = new Object[1];
			
			parameterValues[0] = idMaster;
			
			Vector avs = this.getPageRecords(XML_GET_RECORDS_BY_MASTER, parameterValues,ActiveVideo.class.getName());
			// The array is sized to the Vector, so toArray fills it in place; an empty Vector
			// gives a zero-length array rather than null.
			ActiveVideo[] rtn = new ActiveVideo[avs.size()];
			avs.toArray(rtn);
			return rtn;	
				
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public ActiveVideo[] getRecordsByIdUser(Integer idUser, Integer idUserType) throws DAOSysException {
		try {						
			Object[] parameterValues = new Object[2];
			
			// The order here is user then user type, the reverse of the order used in getRecord
			// and deleteRecord.
			parameterValues[0] = idUser;
			parameterValues[1] = idUserType;
			
			Vector avs = this.getPageRecords(XML_GET_RECORDS_BY_USER, parameterValues,ActiveVideo.class.getName());
			ActiveVideo[] rtn = new ActiveVideo[avs.size()];
			avs.toArray(rtn);
			return rtn;	
				
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	
	/**
	 * Values are bound in ActiveVideo's fieldNames order. Any failure reaches the caller as a
	 * DAOSysException; non-SQL exceptions are also printed.
	 */
	public ActiveVideo insertRecord(ActiveVideo av) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			
			// The connection must be open before buildSQLStatement is called, because the
			// statement is built on dbConnection.
			this.stablishConnection();
			Object[] parameterValues = av.getParameterValues();			
			statement = this.buildSQLStatement(this.dbConnection,XML_INS_RECORD,parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		} finally {
			// resultSet is never assigned, so closeAll always receives null for it. The connection
			// and statement are closed whether execute succeeded or threw.
			closeAll(dbConnection, statement, resultSet); 
		}
		// Returns the same instance that was passed in; nothing is read back from the database
		// into it.
		return av;
	}
	
	public ActiveVideo updateRecord(ActiveVideo av) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {	
			this.stablishConnection();
			
			// Non-key columns come first and the three identifying values last, at indexes 10 to
			// 12. This order, not fieldNames order, is what gets bound to UPD_RECORD. For example,
			// getParameterValues puts idmasteruser at index 0, but here it sits at index 10.
			Object[] parameterValues = new Object[13];
			
			parameterValues[0] = av.getIdVideoSession();
			parameterValues[1] = av.getAuth();
			parameterValues[2] = av.getAlive();
			parameterValues[3] = av.getNotified();
			parameterValues[4] = av.getInit();
			parameterValues[5] = av.getInitPeticion();
			parameterValues[6] = av.getIdState();
			parameterValues[7] = av.getContactName();
			parameterValues[8] = av.getMasterAlert();
			parameterValues[9] = av.getMasterAlive();
			parameterValues[10] = av.getIdMasterUser();
			parameterValues[11] = av.getIdUserType();
			parameterValues[12] = av.getIdUser();
			
			statement = this.buildSQLStatement(this.dbConnection,XML_UPD_RECORD,parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Non-SQL failures are printed and rethrown as DAOSysException.
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet); 
		}
		return av;
	}
	
	/**
	 * Deletes by the same three identifying values used in getRecord. Non-SQL exceptions are
	 * printed and rethrown as DAOSysException.
	 */
	public void deleteRecord(ActiveVideo av) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {	
			this.stablishConnection();
			// Only the three identifying values are bound; every other field of av is ignored.
			Object[] parameterValues = new Object[3];
			parameterValues[0] = av.getIdMasterUser();
			parameterValues[1] = av.getIdUserType();
			parameterValues[2] = av.getIdUser();			
			statement = this.buildSQLStatement(this.dbConnection,XML_DEL_RECORD,parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet); 
		}
	}
	
	/** Todos los usuarios para administrar la sesión
	 * @param idMasterUser
	 * @throws DAOSysException
	 */
	public ActiveVideo[] getActiveUsers(Integer idMasterUser) throws DAOSysException {
		try {						
			Object[] parameterValues = new Object[1];
			
			parameterValues[0] = idMasterUser;
			
			// Uses the same Vector-to-array conversion as getRecordsByIdMaster, so no active users
			// gives a zero-length array.
			Vector avs = this.getPageRecords(XML_GET_ACTIVE_USERS, parameterValues,ActiveVideo.class.getName());
			ActiveVideo[] rtn = new ActiveVideo[avs.size()];
			avs.toArray(rtn);
			return rtn;	
				
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
}
