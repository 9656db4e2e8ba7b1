/*
 * Maps IvcCatalog rows to IvcCatalog objects through named SQL statements that the constructor
 * loads once from an XML resource. Inserts, updates and deletes each call stablishConnection to
 * open the inherited dbConnection, build a prepared statement from a statement key and an ordered
 * parameter array, execute it, and release everything in finally. Reads hand a key and parameters
 * to getGenericRecord or getPageRecords, which build the objects from the class name. Every method
 * rethrows any failure as DAOSysException.
 */
package com.valnomex.esigna.catalogo.data.tablespace.ivcCatalog;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class IvcCatalogDAOGeneric extends daoGeneric {
	
	private static final boolean TRACE = false;


	/**
	 * Each key must match a statement name in the loaded XML resource, since the inherited
	 * builders look statements up by this string.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORD_BY_ESIGNA_ID_ORG = "GET_RECORD_BY_ESIGNA_ID_ORG";
	
	/**
	 * Only used here to form the resource name IvcCatalog.xml, not as SQL text.
	 */
	private static final String TABLE_NAME = "IvcCatalog";
	
	
	/* METODOS */


	/**
	 * Constructor
	 */
	public IvcCatalogDAOGeneric(String pDatabase)
			throws DAOSysException {
		try {
			// Statements come from IvcCatalog.xml on the class path beside this class. A missing
			// resource or a load error becomes DAOSysException.
			InputStream is = IvcCatalogDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}
	
	
	/**
	 * Returns the same instance it was given; no generated value is read back into it.
	 */
	public IvcCatalog insertRecord(IvcCatalog x)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null; 
		
		try {
			stablishConnection();
			Object[] parameterValues = x.getParameterValues();
			
			// Binds all eight fields in IvcCatalog.fieldNames order.
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
						
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: "+ e.getMessage());
		} finally {
			// Runs on every path. resultSet is always null here.
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}
	
	
	/**
	 * Both key parts are passed as strings, so their binding follows the string values given.
	 */
	public IvcCatalog getRecord(String Id_user, String Id_catalog)
			throws DAOSysException {
		
		try {
			
			Object[] parameterValues = {
				Id_user,
				Id_catalog
			};

			// Composite key, bound as id_user first and then id_catalog.
			IvcCatalog rtn = (IvcCatalog)getGenericRecord(XML_GET_RECORD, parameterValues, IvcCatalog.class.getName());
			
			return rtn;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+ e.getMessage()); 
		}
		
	}
	
	
	/**
	 * Looks up by a single integer organisation id.
	 */
	public IvcCatalog getRecordByEsigna_idorg(Integer eSigna_idorg)
			throws DAOSysException {
		
		try {
			
			Object[] parameterValues = {eSigna_idorg};			

			IvcCatalog rtn = (IvcCatalog)getGenericRecord(XML_GET_RECORD_BY_ESIGNA_ID_ORG, parameterValues, IvcCatalog.class.getName());
			
			return rtn;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+ e.getMessage()); 
		}
		
	}
	
	
	/**
	 * There is no throws clause, yet DAOSysException is thrown; Java accepts this only if
	 * DAOSysException is unchecked.
	 */
	public IvcCatalog[] getAllRecords() {
		try {						
			Vector vec = null;
			IvcCatalog[] rtn = null;
						
			// A null parameter array means GET_ALL_RECORDS has no bind values. No rows gives an
			// empty array.
			vec = getPageRecords(XML_GET_ALL_RECORDS, null, IvcCatalog.class.getName());
			rtn = new IvcCatalog[vec.size()];
			vec.toArray(rtn);
			return rtn;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+ e.getMessage()); 
		}
	}	
	
	
	/**
	 * The shown code checks no update count, so a key that matches no row still returns x
	 * unchanged. Unlike insertRecord, a failure here prints no stack trace.
	 */
	public IvcCatalog updateRecord(IvcCatalog x)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null; 
		
		
		try {
			stablishConnection();
			
			// Uses its own order, not fieldNames: five data fields first, then the key fields
			// id_user and id_catalog last. catalogImageRepository is not among the parameters.
			Object[] parameterValues = {
    			x.getDescription(),
    			x.getCatalogBLOB(),
    			x.getActive(),
    			x.getESigna_iduser(),
    			x.getESigna_idorg(),
    			x.getId_user(),
    			x.getId_catalog()
			};			
			
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
					
			return x;
			
		} catch (Exception e) {
			throw new DAOSysException("Exception: "+ e.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	
	/**
	 * No row count is checked, so deleting a missing key completes silently. A SQLException and
	 * any other exception differ only in the message prefix and in whether a stack trace is
	 * printed.
	 */
	public void deleteRecord(String Id_user, String Id_catalog)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null; 
		
		try {
			stablishConnection();
			Object[] parameterValues = {
				Id_user,
				Id_catalog
			};
			
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
						
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: "+ e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: "+ e.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
