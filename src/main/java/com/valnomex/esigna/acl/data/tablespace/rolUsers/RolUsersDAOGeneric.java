package com.valnomex.esigna.acl.data.tablespace.rolUsers;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Each statement is looked up by key in the RolUsers.xml SQL file loaded at construction. Every
 * parameter array below must match the placeholder order of its statement.
 */
public class RolUsersDAOGeneric extends daoGeneric {
	protected static LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * XML access keys
	 */
	private final static String XML_INS_RECORD = "INS_RECORD";
	private final static String XML_UPD_RECORD = "UPD_RECORD";
	private final static String XML_GET_RECORD = "GET_RECORD";
	private final static String XML_DEL_RECORD = "DEL_RECORD";
	private final static String XML_DEL_RECORD_BY_ROL = "DEL_RECORD_BY_ROL";
	private final static String XML_DEL_RECORD_BY_MASTEROL = "DEL_RECORD_BY_MASTERROL";
	private final static String XML_DEL_RECORD_BY_IDORGGROUP = "DEL_RECORD_BY_IDORGGROUP";
	private final static String XML_GET_RECORD_BY_GESTOR = "GET_RECORD_BY_GESTOR";
	private final static String XML_GET_RECORDS_BY_EMISOR = "GET_RECORDS_BY_EMISOR";
	private final static String XML_GET_MAXRECORD_BY_USER = "GET_MAXRECORD_BY_USER";
	private final static String XML_GET_RECORD_BY_USER = "GET_RECORD_BY_USER";
	private final static String XML_GET_RECORD_BY_USER2 = "GET_RECORD_BY_USER2";
	private final static String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private final static String XML_GET_RECORDS_BY_ROL = "GET_RECORDS_BY_ROL";
	private final static String XML_GET_RECORD_BY_USER_AND_ORG = "GET_RECORD_BY_USER_AND_ORG";
	private final static String XML_GET_RECORD_BY_USER_AND_ORG_NAME = "GET_RECORD_BY_USER_AND_ORG_NAME";

	/**
	 * Define DAO Constants
	 */
	private final static String TABLE_NAME = "RolUsers";

	/**
	 * Construct instance of DAO
	 * 
	 */
	public RolUsersDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource is resolved relative to this class's package. Any failure while loading
			// it is logged and rethrown as DAOSysException carrying only the message.
			InputStream iStream = RolUsersDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(iStream);
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException(exception.getMessage());
		}
	}// ----------------------------------------------

	public RolUsers[] getOrgInUser(Integer cod, Integer iduser) {
		try {
			// The user id goes first and the organization id second, although the method takes
			// them in the opposite order.
			Object parameterValues[] = { iduser, cod };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_USER_AND_ORG,
					parameterValues, RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			// Every failure, SQL or not, is rethrown with the "SQLException: " prefix and without
			// logging. The original exception is not kept as the cause.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	} // End getOrgInUser

	public RolUsers[] getOrgInUser(String cod, Integer iduser) {
		try {
			// Wrapped in percent signs for a substring match, so "sales" becomes "%sales%"; a null
			// name becomes "%null%".
			Object parameterValues[] = { iduser, "%" + cod + "%" };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_USER_AND_ORG_NAME,
					parameterValues, RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	} // End getOrgInUser

	/**
	 * Method to register a new <code>RolUsers</code> record in database.<br>
	 * This is a simple <i>Insert</i> of a new record. The source of this records is
	 * the <code>RolUsers</code> table.
	 * 
	 * @param x<b>
	 *            RolUsers </b> model with data to be inserted in database
	 * @return <code><b>RolUsers</b> <i>rolusers</i></code> the given model.
	 * @exception DAOSysException
	 */
	public RolUsers insertRecord(RolUsers x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {

			stablishConnection();
			// Sends only iduser, rol_idrol and idorganizationgroup, in that order; idservice is
			// never written.
			Object parameterValues[] = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD,
					parameterValues);
			statement.execute();
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			// Runs whether or not the insert fails. resultSet is never opened here and is passed
			// as null.
			closeAll(dbConnection, statement, resultSet);
		}
		// The same model is returned unchanged; nothing generated by the database is read back.
		return x;
	}// ----------------------------------------------

	/**
	 * 
	 * @param iduser
	 *            To do instance you must introduce <code>iduser</code>
	 * 
	 * @return RolUsers[]
	 * @exception DAOSysException
	 */
	public RolUsers[] getRecordsByUser(Integer iduser) throws DAOSysException {
		try {
			Object parameterValues[] = { iduser };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_USER,
					parameterValues, RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}// ------------------------------------------------------

	/**
	 * 
	 * @param iduser
	 *            To do instance you must introduce <code>iduser</code>
	 * @param org
	 *            not used by the query
	 * 
	 * @return RolUsers[]
	 * @exception DAOSysException
	 */
	public RolUsers[] getOrganGByUser(Integer iduser, Integer org)
			throws DAOSysException {
		try {
			// Only the user id is sent; org never reaches the query.
			Object parameterValues[] = { iduser };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_USER2,
					parameterValues, RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}// ----------------------------------------------

	/**
	 * Method to get a <code>RolUsers</code> record from Database.<br>
	 * This is a simple <i>Select</i> of a record. The target of this records is
	 * the <code>RolUsers</code> table.
	 * 
	 * @param iduser
	 * @param rol_idrol
	 * @param idorganizationgroup
	 * @return <code><b>RolUsers</b> <i>rolusers</i></code> the record found.
	 * @exception DAOSysException
	 */
	public RolUsers getRecord(Integer iduser, Integer rol_idrol,
			Integer idorganizationgroup) throws DAOSysException {
		try {
			Object parameterValues[] = { iduser, rol_idrol,
					idorganizationgroup };
			RolUsers e = (RolUsers) getGenericRecord(XML_GET_RECORD,
					parameterValues, RolUsers.class.getName());
			return e;
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}// ----------------------------------------------

	public boolean isEmisor(Integer iduser, Integer rol_idrol)
			throws DAOSysException {
		try {

			Object parameterValues[] = { iduser, rol_idrol };
			RolUsers e = (RolUsers) getGenericRecord(
					XML_GET_RECORDS_BY_EMISOR, parameterValues,
					RolUsers.class.getName());
			// A null record means no row matched the user and role.
			if (e == null) {
				return false;
			} else {
				return true;
			}

		} catch (Exception ex) {
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	/**
	 * Method isEmisor2 gets a boolean value
	 * 
	 * @param <code>Integer</code><b>iduser</b>
	 * @param <code>Integer</code><b>rol_idrol</b>
	 * 
	 * 
	 */
	public boolean isEmisor2(Integer iduser, Integer rol_idrol)
			throws DAOSysException {
		Object parameterValues[];
		Vector vec;
		try {
			parameterValues = new Object[] { iduser, rol_idrol };
			// Uses the same query as isEmisor but returns true for any non-empty result, so it
			// does not depend on how getGenericRecord handles several rows.
			vec = getPageRecords(XML_GET_RECORDS_BY_EMISOR, parameterValues,
					RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			if (vec != null && vec.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			parameterValues = null;
			vec = null;
		}
	}// ------------------------------------------------------

	public RolUsers[] getAllRecords() {
		try {
			// The query takes no parameters, so null is passed in place of an array.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null,
					RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}// ----------------------------------------------

	public RolUsers[] getRecordsByRol(Integer idRol, Integer idOrganizationGroup) {
		try {
			Vector vec = getPageRecords(XML_GET_RECORDS_BY_ROL, new Object[] {
					idRol, idOrganizationGroup }, RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}// ----------------------------------------------

	public Integer getMaxRolByUser(Integer iduser) {
		Object parameters[] = { iduser };
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection,
					XML_GET_MAXRECORD_BY_USER, parameters);
			resultSet = statement.executeQuery();
			// first() needs a scrollable result set; on a forward-only one, JDBC drivers throw
			// SQLException, which surfaces here as DAOSysException. Only the first column of the
			// first row is read.
			if (resultSet.first()) {
				// getInt returns 0 for SQL NULL, so a null value and an empty result both give 0.
				int resultado = resultSet.getInt(1);
				return new Integer(resultado);
			} else {
				return new Integer(0);
			}
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}// ----------------------------------------------

	/**
	 * Method to update a existent<code>RolUsers</code> record in database.<br>
	 * This is a simple <i>Update</i> of a record. The parent table is the
	 * <code>RolUsers</code> table.
	 * 
	 * @param x<b>
	 *            RolUsers </b> model with data to be updated in database
	 * @return <code><b>RolUsers</b> <i>rolusers</i></code> the given model.
	 * @exception DAOSysException
	 */
	public RolUsers updateRecord(RolUsers x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// Built by hand rather than with getParameterValues, but yields the same three values
			// in the same order.
			Object parameterValues[] = { x.getIduser(), x.getRol_idrol(),
					x.getIdorganizationgroup() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD,
					parameterValues);
			statement.execute();
		} catch (Exception exception) {
			// Unlike the other write methods, failures here are not logged before being rethrown.
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}// ----------------------------------------------

	/**
	 * Method to delete a <code>RolUsers</code> record from database.<br>
	 * This is a simple <i>Delete</i> of a record. The parent table is the
	 * <code>RolUsers</code> table.
	 * 
	 * @param iduser
	 * @param rol_idrol
	 * @param idorganizationgroup
	 * @exception DAOSysException
	 */
	public void deleteRecord(Integer iduser, Integer rol_idrol,
			Integer idorganizationgroup) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object parameterValues[] = { iduser, rol_idrol,
					idorganizationgroup };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD,
					parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), ex);
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}// ----------------------------------------------

	/**
	 * Method to delete a <code>RolUsers</code> record from database according to the
	 * rol.<br>
	 * This is a simple <i>Delete</i> of a record. The parent table is the
	 * <code>RolUsers</code> table.
	 * 
	 * @param idorganizationgroup
	 * @param rol_idrol
	 * @exception DAOSysException
	 */
	public void deleteRecordByRol(Integer idorganizationgroup, Integer rol_idrol) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// The organization group goes before the role, matching the argument order.
			Object parameterValues[] = { idorganizationgroup, rol_idrol };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_ROL,
					parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			// As in deleteRecord, failures are rethrown as DAOSysException.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), ex);
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}// ----------------------------------------------

	/**
	 * Method to delete a <code>RolUsers</code> record from database according to the
	 * master rol.<br>
	 * This is a simple <i>Delete</i> of a record. The parent table is the
	 * <code>RolUsers</code> table.
	 * 
	 * @param rol_idrol
	 * @exception DAOSysException
	 */
	public void deleteRecordByMasterRol(Integer rol_idrol) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object parameterValues[] = { rol_idrol };
			statement = buildSQLStatement(dbConnection,
					XML_DEL_RECORD_BY_MASTEROL, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			// As in deleteRecord, failures are rethrown as DAOSysException.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), ex);
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}// ----------------------------------------------

	/**
	 * Method to delete a <code>RolUsers</code> record from database according to a
	 * organization<br>
	 * This is a simple <i>Delete</i> of a record. The parent table is the
	 * <code>RolUsers</code> table.
	 * 
	 * @param idorganizationgroup
	 * @exception DAOSysException
	 */
	public void deleteRecordByIdOrgGroup(Integer idorganizationgroup)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object parameterValues[] = { idorganizationgroup };
			statement = buildSQLStatement(dbConnection,
					XML_DEL_RECORD_BY_IDORGGROUP, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			// As in deleteRecord, failures are rethrown as DAOSysException.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), ex);
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}// ----------------------------------------------

	/**
	 * Method getUserGestor gets a RolUserRecors
	 * 
	 * @param <code>Integer</code><b>iduser</b>
	 * @param <code>Integer</code><b>idservice</b>
	 * 
	 * 
	 */
	public RolUsers[] getUserGestor(Integer iduser, Integer idservice) {
		try {
			// idservice is a query argument here; it is not read from any RolUsers field.
			Vector vec = getPageRecords(XML_GET_RECORD_BY_GESTOR, new Object[] {
					iduser, idservice }, RolUsers.class.getName());
			RolUsers[] rtn = new RolUsers[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(RolUsersDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}// ----------------------------------------------
}
