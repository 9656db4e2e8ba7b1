/*
 * Reads and writes AuLogevent rows using SQL statements loaded at construction from an
 * AuLogevent.xml resource and looked up by the XML_ keys below. Each write method opens the
 * inherited connection with stablishConnection, builds a prepared statement from a key and a
 * parameter array, executes it, and closes everything in finally. insertRecord fetches its new id
 * through getMAXRecord while that connection is still open. Failures are rewrapped as
 * DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.auditoria.data.tablespace.auLogevent;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AuLogeventDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORDS_BY_IDORG = "GET_RECORDS_BY_IDORG";

	private static final String TABLE_NAME = "AuLogevent";

	// ---------------- Constructors
	// -------------------------------------------------------
	public AuLogeventDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource name is resolved relative to this class's package, so the XML file has
			// to sit beside the class.
			InputStream is = AuLogeventDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}

	// -----------------------------------------------------------------------------------------------------
	// ----------------------------------- CRUD functions
	// --------------------------------------------------
	// -----------------------------------------------------------------------------------------------------

	// ---------------------------------------------------------
	// ---------------- INSERT
	// -------------------------------
	// ---------------------------------------------------------
	public AuLogevent insertRecord(AuLogevent x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			stablishConnection();
			// Any id already on x is overwritten; getMAXRecord uses dbConnection without opening
			// it, so this call has to come after stablishConnection and before closeAll.
			x.setFieldValue(AuLogevent.FLD_IDLOGEVENT, getMAXRecord());
			// Values are bound in AuLogevent's column order: idlogevent, name, typeevent,
			// idservice.
			Object[] values = x.getParameterValues();

			ps = buildSQLStatement(dbConnection, XML_INS_RECORD, values);

			ps.execute();
		} catch (Exception e) {

			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, ps, rs);
		}

		// The same object is returned, now carrying the assigned id.
		return x;
	}

	// ---------------------------------------------------------
	// ---------------- GET MAX ID
	// -------------------------------
	// ---------------------------------------------------------

	// Reads the next id on the already open connection; 0 is mapped to 1
	private Integer getMAXRecord() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int resultado = 0;

		try {
			ps = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			rs = ps.executeQuery();
			// For example, a first column of 42 gives 42, a value of 0 gives 1, and an empty
			// result also gives 1.
			if (rs.first()) {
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
			// Only the statement and result set are closed here, leaving the connection open for
			// the insert that follows.
			closeAll(ps, rs);
		}
	}

	// ---------------------------------------------------------
	// ---------------- GET
	// ----------------------------------
	// ---------------------------------------------------------
	public AuLogevent getRecord(Integer idlogevent) throws DAOSysException {
		AuLogevent rtn = null;
		try {
			Object[] parameterValues = new Object[] { idlogevent };
			// The class name is passed to the inherited helper and the result is cast to
			// AuLogevent; any exception, SQL or not, is reported with an "SQLException:" prefix.
			rtn = (AuLogevent) super.getGenericRecord(XML_GET_RECORD,
					parameterValues, AuLogevent.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		return rtn;
	}

	// ---------------------------------------------------------
	// ---------------- GETALLRECORDS
	// ----------------------------------
	// ---------------------------------------------------------
	public AuLogevent[] getAllRecords() {
		AuLogevent[] rtn = null;
		try {
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null,
					AuLogevent.class.getName());
			// The array is sized from the Vector, so no rows give a zero-length array rather than
			// null.
			rtn = new AuLogevent[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

		return rtn;
	}


	// ---------------------------------------------------------
	// ---------------- GETRECORDSBY IDORG
	// --------------------------
	// ---------------------------------------------------------
	public AuLogevent[] getRecordsByIdorg(Integer idorg) {
		AuLogevent[] rtn = null;
		try {
			// The single idorg value is the only parameter bound to GET_RECORDS_BY_IDORG.
			Object[] parameterValues = new Object[] { idorg };
			Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDORG, parameterValues,
					AuLogevent.class.getName());
			rtn = new AuLogevent[vec.size()];
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

		return rtn;
	}

	// ---------------------------------------------------------
	// ---------------- UPDATE
	// -------------------------------
	// ---------------------------------------------------------
	public AuLogevent updateRecord(AuLogevent x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			stablishConnection();

			// The id comes last here, unlike the insert order, so UPD_RECORD takes it after the
			// three updated columns; unlike insertRecord, no stack trace is printed on failure.
			Object[] parameterValues = new Object[] { x.getName(),
					x.getTypeevent(), x.getIdservice(), x.getIdlogevent() };

			ps = buildSQLStatement(dbConnection, XML_UPD_RECORD,
					parameterValues);

			ps.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, ps, rs);
		}

		return x;
	}

	// ---------------------------------------------------------
	// ---------------- DELETE
	// -------------------------------
	// ---------------------------------------------------------
	public void deleteRecord(Integer idlogevent) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			stablishConnection();
			// The result of execute is not inspected, so deleting an id that matches no row
			// completes without error.
			Object[] parameterValues = new Object[] { idlogevent };
			ps = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			ps.execute();
		} catch (SQLException e) {
			// Only SQLException reaches the caller as an SQLException message. Other exceptions are
			// printed and also reported to the caller.
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, ps, rs);
		}
	}

}
