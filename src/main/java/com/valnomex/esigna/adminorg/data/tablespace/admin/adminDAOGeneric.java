/*
 * Runs the admin table's lookups, inserts, updates and deletes by handing a statement key and a
 * parameter array to helpers inherited from daoGeneric. The constructor loads the statement set
 * from the admin.xml resource beside this class and records the database name, so it has to
 * succeed before any other call. Single-row reads go through getGenericRecord and are cast to
 * admin; list reads go through getPageRecords and are copied into a typed array. Each write opens
 * the inherited dbConnection, builds and executes one statement, and calls closeAll in a finally
 * block.
 */
package com.valnomex.esigna.adminorg.data.tablespace.admin;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class adminDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	/**
	 * Each key picks a statement loaded from admin.xml, so renaming one here needs the same name
	 * in that resource.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_DEL_RECORD_BY_IDORG = "DEL_RECORD_BY_IDORG";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_ORG_IDADMIN = "GET_ORG_IDADMIN";
	private static final String XML_GET_ADMIN_BY_CP = "GET_ADMIN_BY_CP";
	private static final String XML_GET_RECORD_BY_IDORG = "GET_RECORD_BY_IDORG";
	private final static String XML_GET_ADMIN_WHIT_COUNT = "GET_ADMIN_WHIT_COUNT";

	
	private static final String TABLE_NAME = "admin";
		
	//Constructor Genérico
	public adminDAOGeneric(String pDatabase) throws DAOSysException {
		try {	
			// The resource name is resolved relative to this class's package; any failure while
			// loading is rethrown as DAOSysException carrying only the original message.
			InputStream is = adminDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;			
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}
	
	// get administrador por id
	public admin getRecord(Integer idadmin) throws DAOSysException {

		try {
			// llenado de parametros necesarios para la ejecución del statement
			Object[] parameterValues = { idadmin };
			// The cast relies on getGenericRecord building its result from the class name passed;
			// every failure, SQL or not, is printed and rethrown with an "SQLException: " prefix.
			admin ad = (admin)getGenericRecord(XML_GET_RECORD, parameterValues,
							admin.class.getName());
			return ad;		
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // getRecord()
	
	// get administrador por id de organización
	public admin getRecordByIdorg(Integer idorg) throws DAOSysException {

		try {
			// llenado de parametros necesarios para la ejecución del statement
			Object[] parameterValues = { idorg };
			admin ad = (admin)getGenericRecord(XML_GET_RECORD_BY_IDORG, parameterValues,
							admin.class.getName());
			return ad;		
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // getRecordByIdorg()

	public admin getRecordByCP(Integer cp) throws DAOSysException {

		try {
			// llenado de parametros necesarios para la ejecución del statement
			Object[] parameterValues = { cp };
			// Same single-row pattern as getRecord, with cp as the only bound parameter.
			admin ad = (admin)getGenericRecord(XML_GET_ADMIN_BY_CP, parameterValues,
							admin.class.getName());
			return ad;		
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // getRecordByCP()

	// el get de los Id Organiazcion y su administrador
	public admin[] getActiveOrgsIdAdmin() throws DAOSysException {

		try {
			// An empty array stands for no parameters here, whereas getAdminWhitCount passes null
			// for the same case.
			Object[] parameterValues = { };
			Vector vec = getPageRecords(XML_GET_ORG_IDADMIN, parameterValues, admin.class.getName());			
			// Sizing the array from the Vector lets toArray fill it in place; no rows give a
			// zero-length array, not null.
			admin[] rtn = new admin[vec.size()];			
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // getActiveOrgsIdAdmin()
	
	// el insert 
	public admin insertRecord(admin ad) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// getParameterValues yields idadmin, idorg and fecalta in fieldNames order, so the
			// INS_RECORD placeholders must follow that order.
			Object[] parameterValues = ad.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();			
		} catch (SQLException exception) {
			// Non-SQL exceptions are printed and then also surface as a DAOSysException.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Non-SQL failures get the same "SQLException: " prefix after their stack trace is
			// printed.
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		// The argument is returned as passed; nothing read back from the database is set on it.
		return ad;
	} // insertRecord()

	// el update de todos los datos 
	public admin updateRecord(admin ad) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Unlike insertRecord, the values are listed explicitly, in the same idadmin, idorg,
			// fecalta order.
			Object[] parameterValues = { ad.getIdadmin(), ad.getIdorg(), ad.getFecalta() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return ad;
	} // updateRecord()
	
	//delete administrador
	public boolean deleteRecord(Integer idadmin)  {
		PreparedStatement statement = null;	
		Object[] parameterValues = { idadmin };
		// rtn becomes true only once execute returns; a SQLException is rethrown rather than
		// returning false, while any other exception is printed and gives false.
		boolean rtn;
		try {
			stablishConnection();		
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD,	parameterValues);
			statement.execute();
			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			rtn = false;
		} finally {
			// No result set is opened here, so null is passed for it.
			closeAll(dbConnection, statement, null);
		}
		
		return rtn;
		
	} // del RECORD
	
	//delete administrador por id de organización
	public boolean deleteRecordByIdorg(Integer idorg)  {
		PreparedStatement statement = null;	
		Object[] parameterValues = { idorg };
		boolean rtn;
		try {
			stablishConnection();
			// Same outcome rules as deleteRecord, with idorg as the only bound parameter.
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_IDORG,	parameterValues);
			statement.execute();
			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			rtn = false;
		} finally {
			closeAll(dbConnection, statement, null);
		}
		
		return rtn;
		
	} // del RECORD
	
	
	
	public admin[] getAdminWhitCount() throws DAOSysException {

		try {
			Vector vec = getPageRecords(XML_GET_ADMIN_WHIT_COUNT, null , admin.class.getName());			
			admin[] rtn = new admin[vec.size()];			
			// If getPageRecords returns an element that is not an admin, toArray throws
			// ArrayStoreException, which the catch turns into a DAOSysException.
			vec.toArray(rtn);
			return rtn;
			
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // getAdminWhitCount

} // End adminDAOGeneric
