/*
 * Data-access object for the ChEsuser table. The constructor loads named SQL statements from a
 * ChEsuser.xml resource, and each method then refers to one of them by key through the inherited
 * daoGeneric helpers. Writes open the shared dbConnection with stablishConnection, bind parameters
 * with buildSQLStatement, execute the statement and close everything in finally. Reads hand a key,
 * parameters and the ChEsuser class name to getGenericRecord or getPageRecords, which return
 * populated model objects. Failures are rethrown as DAOSysException carrying only the original
 * message.
 */
package com.valnomex.esigna.controlhorario.data.tablespace.chEsuser;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ChEsuserDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;
	/**
	 * Only XML_UPD_RECORD is referenced by name; the other methods pass the same key strings as
	 * literals, so a key renamed in the XML must be changed in both places.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORD_INTERVAL = "GET_RECORDS_INTERVAL";
	private static final String XML_GET_RECORD_DESDE = "GET_RECORDS_DESDE";
	private static final String XML_GET_RECORD_USER = "GET_RECORDS_USER";
	private static final String XML_GET_RECORD_HASTA = "GET_RECORDS_HASTA";
	private static final String XML_GET_RECORDS_BY_DAY_USER = "GET_RECORDS_BY_DAY_USER";
	private static final String TABLE_NAME = "ChEsuser";

	public ChEsuserDAOGeneric(String pDatabase) throws DAOSysException {
		super();
		InputStream is = null;
		try {
			is = ChEsuserDAOGeneric.class.getResourceAsStream(new StringBuilder(
					TABLE_NAME).append(".xml").toString());

			// Any exception from either this step or the statement loading becomes a
			// DAOSysException that keeps only the message.
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}

	public ChEsuser insertRecord(ChEsuser x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// Opens this.dbConnection, which the statement below uses and which closeAll releases
			// in finally even when execution fails.
			stablishConnection();
			// Genera ejecucion del query
			Object[] parameterValues = x.getParameterValues();
			statement = buildSQLStatement(this.dbConnection, "INS_RECORD",
					parameterValues);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder().append("Exception: ")
					.append(e.getMessage()).toString());
		} finally {
			closeAll(this.dbConnection, statement, resultSet);
		}
		// The same object is returned unchanged, and nothing produced by the insert is read back
		// into it.
		return x;
	}

	public ChEsuser getRecord() throws DAOSysException {
		Object[] parameterValues = null;
		ChEsuser x = null;
		try {
			// GET_RECORD runs with no parameters, so the row returned is whatever the statement
			// text alone selects, cast to ChEsuser.
			parameterValues = new Object[0];
			// genero el query para efectuar la carga
			x = (ChEsuser) getGenericRecord("GET_RECORD", parameterValues,
					ChEsuser.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return x;
	}

	public ChEsuser[] getRecordsInterval(Integer user, String desde, String hasta)
			throws DAOSysException {
		Object[] parameterValues = null;
		ChEsuser[] rtn = null;
		Vector vec = null;
		try {
			String start =null;
			String end = null;
			// Stretches the bounds to cover both whole days: "D" becomes "D 00:00" and "H" becomes
			// "H 23:59". A null argument throws here and is rethrown as DAOSysException.
			start = desde.concat(" 00:00");
			
			end = hasta.concat(" 23:59");
			// The order user, start, end must match the placeholders of GET_RECORDS_INTERVAL.
			parameterValues = new Object[] { user, start,end };
			// genero el query para efectuar la carga
			vec = this.getPageRecords("GET_RECORDS_INTERVAL", parameterValues,
					ChEsuser.class.getName());
			// Copying into a typed array sized from the Vector gives an empty array, not null,
			// when no rows match.
			rtn = new ChEsuser[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return rtn;
	}

	public ChEsuser[] getRecordsBYDayUser(Integer user, String dia)
			throws DAOSysException {
		Object[] parameterValues = null;
		ChEsuser[] rtn = null;
		Vector vec = null;
		try {
			// Unlike in getRecordsInterval, the day string is bound exactly as given, with no time
			// appended.
			parameterValues = new Object[] { user, dia};
			// genero el query para efectuar la carga
			vec = this.getPageRecords("GET_RECORDS_BY_DAY_USER", parameterValues,
					ChEsuser.class.getName());
			rtn = new ChEsuser[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return rtn;
	}
	public ChEsuser[] getRecordsHasta(Integer user, String hasta)
			throws DAOSysException {
		Object[] parameterValues = null;
		ChEsuser[] rtn = null;
		Vector vec = null;
		try {
			// The bound is passed as given, with no time added, and the desde variant below does
			// the same.
			parameterValues = new Object[] { user, hasta};
			// genero el query para efectuar la carga
			vec = this.getPageRecords("GET_RECORDS_HASTA", parameterValues,
					ChEsuser.class.getName());
			rtn = new ChEsuser[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return rtn;
	}
	public ChEsuser[] getRecordsByUser(Integer user)
			throws DAOSysException {
		Object[] parameterValues = null;
		ChEsuser[] rtn = null;
		Vector vec = null;
		try {
			parameterValues = new Object[] { user };
			// genero el query para efectuar la carga
			vec = this.getPageRecords("GET_RECORDS_USER", parameterValues,
					ChEsuser.class.getName());
			rtn = new ChEsuser[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return rtn;
	}
	public ChEsuser[] getRecordsDesde(Integer user, String desde)
			throws DAOSysException {
		Object[] parameterValues = null;
		ChEsuser[] rtn = null;
		Vector vec = null;
		try {
			parameterValues = new Object[] { user,desde };
			// genero el query para efectuar la carga
			vec = this.getPageRecords("GET_RECORDS_DESDE", parameterValues,
					ChEsuser.class.getName());
			rtn = new ChEsuser[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return rtn;
	}

	public ChEsuser[] getAllRecords() {
		ChEsuser x[] = null;
		Vector vec = null;
		try {
			// genero el query para efectuar la carga
			vec = this.getPageRecords("GET_ALL_RECORDS", null,
					ChEsuser.class.getName());
			x = new ChEsuser[vec.size()];
			vec.toArray(x);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		}
		return x;
	}

	public ChEsuser updateRecord(ChEsuser x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;
		try {
			stablishConnection();

			// Only the id and motivo are bound, in that order; no other field of x reaches
			// UPD_RECORD.
			parameterValues = new Object[] { x.getIdusuario(), x.getMotivo() };
			// Genero el query para efectuar la carga
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD,
					parameterValues);
			statement.execute();
		} catch (Exception e) {
			throw new DAOSysException(new StringBuilder().append("Exception: ")
					.append(e.getMessage()).toString());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}

	public void deleteRecord() throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			stablishConnection();
			// Genera el query
			parameterValues = new Object[0];

			statement = buildSQLStatement(this.dbConnection, "DEL_RECORD",
					parameterValues);
			statement.execute();
		} catch (SQLException e) {
			throw new DAOSysException(new StringBuilder()
					.append("SQLException: ").append(e.getMessage()).toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(new StringBuilder().append("Exception: ")
					.append(ex.getMessage()).toString());
		} finally {
			closeAll(this.dbConnection, statement, resultSet);
		}
	}
}
