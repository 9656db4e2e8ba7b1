/*
 * Reads, inserts and updates process due-date rows, using SQL that the constructor loads by
 * identifier from ProcessDueDate.xml. getRecord maps one row onto a ProcessDueDate by class name.
 * insertRecord sends the model's own parameter array, while updateRecord builds its array by hand
 * to fit its statement. Each method rethrows its failures as DAOSysException.
 */
package com.valnomex.esigna.workflow.data.tablespace.processDueDate;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO for due dates, with SQL loaded by identifier from ProcessDueDate.xml.
 */
public class ProcessDueDateDAOGeneric extends daoGeneric {

	// Trace
	private static final boolean TRACE = false;

	// Identifiers for the SQLs
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";

	// Name of the table
	private static final String TABLE_NAME = "ProcessDueDate";

	public ProcessDueDateDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The name resolves relative to this class's package, so ProcessDueDate.xml must sit
			// in the same classpath directory.
			InputStream is = ProcessDueDateDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * idProcess is the only parameter bound into GET_RECORD.
	 */
	public ProcessDueDate getRecord(Integer idProcess) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {
					idProcess
			};

			ProcessDueDate sp;

			sp = (ProcessDueDate) getGenericRecord(XML_GET_RECORD, parameterValues, ProcessDueDate.class.getName());

			return sp;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public ProcessDueDate insertRecord(ProcessDueDate p) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			
			// The order of getParameterValues must match the INS_RECORD placeholders, because
			// values are bound by position.
			Object[] parameterValues = p.getParameterValues();
			printSQLStatement(XML_INS_RECORD);
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			// Each call opens and closes its own connection.
			closeAll(dbConnection, statement, resultSet);
		}

		// The method returns the same model it was given and reads nothing back from the database.
		return p;
	}
	
	public ProcessDueDate updateRecord(ProcessDueDate pd) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			
			// UPD_RECORD takes idprocess last, unlike getParameterValues, so this array is built
			// by hand. Order must match the statement.
			Object[] parameterValues = new Object[] {
					pd.getIdConf(),
					pd.getDueDate(),
					pd.getProcessDueDate(),
					pd.getIdProcess()
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		// As with insertRecord, the argument is returned unchanged after the update runs.
		return pd;
	}
}
