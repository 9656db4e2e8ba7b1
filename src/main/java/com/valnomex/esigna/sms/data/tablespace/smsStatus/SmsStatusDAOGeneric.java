/*
 * Inserts, reads, updates and deletes SMS status rows through named SQL statements loaded from
 * SmsStatus.xml. Each write opens the inherited dbConnection with stablishConnection, builds a
 * PreparedStatement from a statement key and a positional parameter array, executes it and closes
 * everything in finally. Inserts first ask getMAXRecord for the id, and it runs on that same open
 * connection, so it has to come after stablishConnection. Failures are rethrown as DAOSysException
 * carrying the original message.
 */
package com.valnomex.esigna.sms.data.tablespace.smsStatus;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SmsStatusDAOGeneric extends daoGeneric {
	private static final boolean TRACE = false;

	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";

	private static final String TABLE_NAME = "SmsStatus";

	public SmsStatusDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// Load SQL statements
			InputStream is = SmsStatusDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}

	public SmsStatus insertRecord(SmsStatus x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stablishConnection();

			// Replaces any id the caller set, on the caller's own object, and that same object is
			// returned.
			x.setFieldValue(SmsStatus.FLD_ID, getMAXRecord());

			Object[] p = x.getParameterValues();
			stmt = buildSQLStatement(dbConnection, XML_INS_RECORD, p);

			stmt.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, stmt, rs);
		}
		return x;
	}

	/**
	 * Reads the id to use from the AUTINC_ID statement; falls back to 1
	 * when no row or a zero value is returned.
	 */
	private Integer getMAXRecord() {

		int resultado;
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stmt = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			rs = stmt.executeQuery();

			if (rs.first()) {
				// A returned 7 gives id 7, and SQL NULL is read by getInt as 0, so it also ends up
				// as 1.
				resultado = rs.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}
				return new Integer(resultado);
			} else {

				return new Integer(1);
			}
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			// Only the statement and result set are closed here, and the connection stays open for
			// the insert that follows in insertRecord.
			closeAll(stmt, rs);
		}
	}

	public SmsStatus getRecord(Integer id) throws DAOSysException {
		SmsStatus record;

		try {
			Object p[] = { id };
			record = (SmsStatus) getGenericRecord(XML_GET_RECORD, p, SmsStatus.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, SQL or not, is printed and then reported with the "SQLException: "
			// prefix.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		return record;
	}

	public SmsStatus updateRecord(SmsStatus x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stablishConnection();

			// Description goes first and id last, the reverse of the insert order from
			// getParameterValues.
			Object p[] = { x.getDescription(), x.getId() };

			stmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, p);
			stmt.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, stmt, rs);
		}
		return x;

	}

	public void deleteRecord(Integer id) throws DAOSysException {

		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stablishConnection();

			Object p[] = { id };
			stmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, p);
			stmt.execute();
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, stmt, rs);
		}

	}
}
