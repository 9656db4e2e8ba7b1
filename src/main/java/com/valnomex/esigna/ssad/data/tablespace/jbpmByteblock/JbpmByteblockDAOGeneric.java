/*
 * Inserts, reads, lists, updates and deletes byte block rows keyed by the pair processfile_ and
 * index_, using named SQL statements loaded from JbpmByteblock.xml in this class's package. Write
 * methods open the inherited dbConnection with stablishConnection, build a PreparedStatement from
 * a statement key and positional parameters, execute it and close everything in finally. Reads go
 * through getGenericRecord and getPageRecords with the model's class name. Errors are rethrown as
 * DAOSysException with the original message.
 */
package com.valnomex.esigna.ssad.data.tablespace.jbpmByteblock;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JbpmByteblockDAOGeneric extends daoGeneric {
	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	private static final String TABLE_NAME = "JbpmByteblock";

	public JbpmByteblockDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// Load SQL statements
			InputStream is = JbpmByteblockDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}

	public JbpmByteblock insertRecord(JbpmByteblock x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stablishConnection();

			// No key is generated here: the caller must already have set processfile_ and index_,
			// and the values go as {processfile_, bytes_, index_}.
			Object[] p = x.getParameterValues();
			stmt = buildSQLStatement(dbConnection, XML_INS_RECORD, p);

			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, stmt, rs);
		}
		return x;
	}

	public JbpmByteblock getRecord(Integer processfile_, Integer index_) throws DAOSysException {
		JbpmByteblock record;

		try {
			// The key order is processfile_ then index_, the same order deleteRecord uses.
			Object p[] = { processfile_, index_ };
			record = (JbpmByteblock) getGenericRecord(XML_GET_RECORD, p, JbpmByteblock.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		return record;
	}

	public JbpmByteblock[] getAllRecords() {
		JbpmByteblock[] rtn;

		try {
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, JbpmByteblock.class.getName());
			// The array is sized to the vector, so toArray fills it in place, and an empty result
			// gives a zero-length array.
			rtn = new JbpmByteblock[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			// getAllRecords declares no exceptions, so this compiles only because DAOSysException
			// is unchecked.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	public JbpmByteblock updateRecord(JbpmByteblock x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stablishConnection();

			// Bytes come first and the two key columns last, unlike the insert order.
			Object p[] = { x.getBytes_(), x.getProcessfile_(), x.getIndex_() };

			stmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, p);
			stmt.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, stmt, rs);
		}
		return x;

	}

	public void deleteRecord(Integer processfile_, Integer index_) throws DAOSysException {

		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stablishConnection();

			Object p[] = { processfile_, index_ };
			stmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, p);
			stmt.execute();
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception e) {
			// Non-SQL failures are printed and rethrown, so the caller learns the row may not have
			// been deleted.
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, stmt, rs);
		}

	}
}
