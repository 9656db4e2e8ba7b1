/*
 * Reads and writes WfTaskdelegation rows through the daoGeneric base, using SQL that the
 * constructor loads from a resource and that each method picks by its XML_ key. Write methods call
 * stablishConnection, build a statement from the key and an ordered parameter array, execute it,
 * and hand the connection and statement to closeAll in finally. Read methods delegate to
 * getGenericRecord or getPageRecords, which build model objects from the class name. A row is
 * identified by the pair taskinstanceid and swimlane.
 */
package com.valnomex.esigna.workflow.data.tablespace.wfTaskdelegation;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class WfTaskdelegationDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	/**
	 * Keys into the statements loaded from WfTaskdelegation.xml; each one must match an entry in
	 * that resource.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_MY_TASKDELEGATIONS = "GET_MY_TASKDELEGATIONS";

	private static final String TABLE_NAME = "WfTaskdelegation";

	public WfTaskdelegationDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource name is resolved relative to this class's package, so the XML must sit
			// beside the class.
			InputStream is = WfTaskdelegationDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			// Only the message of the cause survives the wrap.
			throw new DAOSysException(e.getMessage());
		}
	}

	public WfTaskdelegation insertRecord(WfTaskdelegation x) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			// Parameters follow the model's fieldNames order: taskinstanceid, swimlane,
			// iduserdelegated, delegationdate, iduseradmin.
			Object[] parameterValues = x.getParameterValues();
			statement = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			// resultSet is never assigned here and stays null; closeAll runs on success and
			// failure alike.
			this.closeAll(this.dbConnection, statement, resultSet);
		}

		// Returns the same instance it was given, unchanged.
		return x;
	}

	public WfTaskdelegation getRecord(Integer taskinstanceid, String swimlane) throws DAOSysException {
		try {
			Object[] parameterValues = { taskinstanceid, swimlane };
			// The class name tells the base which model type to build from the row.
			return (WfTaskdelegation) super.getGenericRecord(XML_GET_RECORD, parameterValues, WfTaskdelegation.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public WfTaskdelegation[] getAllRecords() {
		try {
			// A null parameter array is passed because this statement takes none. The Vector is
			// copied into a typed array, which is empty when no rows match.
			Vector vec = super.getPageRecords(XML_GET_ALL_RECORDS, null, WfTaskdelegation.class.getName());
			WfTaskdelegation[] rtn = new WfTaskdelegation[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public WfTaskdelegation[] getMyTaskdelegations(Long definitionId, Integer idUser) {
		try {
			// definitionId is passed as a Long, although the model stores the definition id as an
			// Integer; the statement receives the two values in this order.
			Vector vec = super.getPageRecords(XML_GET_MY_TASKDELEGATIONS, new Object[] { definitionId, idUser }, WfTaskdelegation.class.getName());
			WfTaskdelegation[] rtn = new WfTaskdelegation[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public WfTaskdelegation updateRecord(WfTaskdelegation x) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			// The changed columns come first and the key pair last, so the UPD_RECORD statement
			// must put taskinstanceid and swimlane in its final two placeholders.
			Object[] parameterValues = { x.getIduserdelegated(), x.getDelegationdate(), x.getIduseradmin(), x.getTaskinstanceid(), x.getSwimlane() };
			statement = this.buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception ex) {
			// Unlike insertRecord, this wraps the failure without printing its stack trace.
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			this.closeAll(this.dbConnection, statement, resultSet);
		}

		return x;
	}

	/**
	 * Any failure reaches the caller as DAOSysException.
	 */
	public void deleteRecord(Integer taskinstanceid, String swimlane) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			Object[] parameterValues = { taskinstanceid, swimlane };
			statement = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();

		} catch (SQLException sqle) {
			// SQLException is matched before the general handler, so it is wrapped without its
			// stack trace being printed.
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			this.closeAll(this.dbConnection, statement, resultSet);
		}

	}

}
