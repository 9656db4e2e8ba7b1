/*
 * Maps MasterStateAction rows to and from the database using named SQL statements loaded from an
 * XML resource beside the class. Insert, update and delete each open dbConnection, bind parameters
 * through buildSQLStatement and close everything in finally. Reads go through the base class
 * helpers getGenericRecord and getPageRecords. Insert asks getMAXRecord for the id while its own
 * connection is open, because that helper borrows dbConnection. Failures surface as
 * DAOSysException carrying the original message.
 */
package com.valnomex.esigna.factura.data.tablespace.masterStateAction;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class MasterStateActionDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String TABLE_NAME = "MasterStateAction";

	public MasterStateActionDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource is resolved relative to this class's package, so MasterStateAction.xml
			// must sit in the same package on the classpath. mDatabase is set before the
			// statements are loaded.
			InputStream is = MasterStateActionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	public MasterStateAction insertRecord(MasterStateAction x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// The id is assigned before getParameterValues so it fills the first slot. Any id
			// already on x is overwritten.
			x.setFieldValue(MasterStateAction.FLD_ID, getMAXRecord());
			Object[] parameterValues = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}

	// Next id from the AUTINC_ID statement; 1 when it yields nothing or 0.
	// Uses the connection already opened by the caller.
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}
				return new Integer(resultado);
			}
			return new Integer(1);
		} catch (SQLException exception) {
			// A SQLException here is wrapped once. insertRecord's catch then prints it and wraps
			// it again with an "Exception: " prefix.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(statement, resultSet);
		}
	}

	public MasterStateAction getRecord(Integer Id) throws DAOSysException {
		try {
			Object[] parameterValues = { Id };
			// The class name lets the base class build the record type. The result is cast back,
			// so a wrong type surfaces here as ClassCastException, which is rethrown as
			// DAOSysException.
			MasterStateAction e = (MasterStateAction) getGenericRecord(XML_GET_RECORD, parameterValues,
					MasterStateAction.class.getName());
			return e;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public MasterStateAction[] getAllRecords() {
		try {
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, MasterStateAction.class.getName());
			// The array is sized to the Vector, so toArray fills it in place. An empty Vector
			// gives an empty array.
			MasterStateAction[] rtn = new MasterStateAction[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public MasterStateAction updateRecord(MasterStateAction x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// The order is state, action, id, not the id-first order of getParameterValues, so
			// UPD_RECORD must take the id in its last placeholder.
			Object[] parameterValues = { x.getIdinvoiceState(), x.getIdactionType(), x.getId() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception exception) {
			// Unlike insertRecord, this catch prints no stack trace before wrapping.
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}

	/**
	 * Any exception reaches the caller as a DAOSysException. A non-SQL exception is also printed
	 * before it is rethrown.
	 */
	public void deleteRecord(Integer Id) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// Only the id is bound for DEL_RECORD.
			Object[] parameterValues = { Id };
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
}
