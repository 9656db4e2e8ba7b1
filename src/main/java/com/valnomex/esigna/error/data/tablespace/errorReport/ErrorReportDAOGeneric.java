/*
 * Inserts error-report rows using named SQL statements loaded from the ErrorReport.xml resource
 * beside this class. insertRecord opens the inherited dbConnection and gets the next id from
 * getMAXRecord over that same connection. It writes the id into the report, runs INS_RECORD with
 * the report's seven parameter values and then closes everything.
 */
package com.valnomex.esigna.error.data.tablespace.errorReport;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ErrorReportDAOGeneric extends daoGeneric{
	
	private static final boolean TRACE = false;
	private static final String XML_AUTOINC_ID="AUTINC_ID",
								XML_INS_RECORD="INS_RECORD";

	private static final String          TABLE_NAME        = "ErrorReport";

	public ErrorReportDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			InputStream is = ErrorReportDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			// Any exception while loading the statements is rethrown as DAOSysException with only
			// its message.
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}
	
	public ErrorReport insertRecord(ErrorReport x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			super.stablishConnection();
			Integer maxId = this.getMAXRecord();
			// Setting the id before getParameterValues puts it into the first insert parameter;
			// the caller's object is changed and returned.
			x.setFieldValue(ErrorReport.FLD_ID, maxId);
			Object[] parameterValues;
			parameterValues = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		}catch (Exception exception) {
			throw new DAOSysException("Exception: " + exception.getMessage());
		}finally {
			super.closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}	
	
	/**
	 * Reads the next id from the AUTINC_ID query; falls back to 1 when there is no row or the value is 0.
	 * Uses the connection already opened by the caller.
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			statement = super.buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			if (resultSet.first()) {
				// getInt reads SQL NULL as 0, so a NULL result is turned into 1 as well; a result
				// of 42 returns 42.
				int resultado = resultSet.getInt(1);
				if (resultado == 0)
					resultado = 1;
				return new Integer(resultado);
			} else
				return new Integer(1);
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// Only statement and result set are closed here; insertRecord still needs dbConnection
			// and closes it itself.
			closeAll(statement, resultSet);
		}
	}

}
