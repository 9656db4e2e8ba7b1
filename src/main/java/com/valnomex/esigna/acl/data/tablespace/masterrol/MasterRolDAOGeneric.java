/*
 * Reads and writes role records through SQL statements that the constructor loads from an XML
 * resource and that each method picks by key. Lookups hand a key and parameter array to
 * getPageRecords and copy the returned Vector into a MasterRol array; writes and deletes call
 * stablishConnection, build a prepared statement on the inherited dbConnection, execute it and
 * close everything in finally. insertMasterRol chains these: it opens the connection, asks
 * getMAXRecord for a new id over that same connection, stores it in the record and then inserts.
 * Failures surface as DAOSysException, except that delete methods report non-SQL errors as false.
 */
package com.valnomex.esigna.acl.data.tablespace.masterrol;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class MasterRolDAOGeneric extends daoGeneric {

	protected static LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Keys naming SQL statements in the loaded XML; each method passes one of these to
	 * buildSQLStatement or getPageRecords.
	 */
	private static final String XML_INS_RECORD 				= 	"INS_RECORD";
	private static final String XML_INS_RECORD_DES 				= 	"INS_RECORD_DES";
	private static final String XML_UPD_RECORD 				= 	"UPD_RECORD";
	private static final String XML_UPD_RECORD_DES 				= 	"UPD_RECORD_DES";
	private static final String XML_DEL_RECORD 				= 	"DEL_RECORD";
	
	private static final String XML_DEL_MASTERROL			= 	"DEL_MASTERROL";

	private static final String XML_GET_RECORD 				= 	"GET_RECORD";
	private static final String XML_GET_RECORD_BY_ID        =   "GET_RECORD_BY_ID";
	private static final String XML_GET_MASTERROL_BY_GROUPTYPE        =   "GET_MASTERROL_BY_GROUPTYPE";
	private static final String XML_DEL_RECORD_BY_IDGROUPTYPE	= "DEL_RECORD_BY_IDGROUPTYPE";
	private static final String XML_AUTOINC_ID = "AUTOINC_ID";
	

	private static final String TABLE_NAME 		=  "MasterRol";

	private static final String XML_GET_ALL_MASTERROL 		= "GET_ALL_MASTERROL";
	private static final String XML_GET_MASTERROL_BY_IDORGANIZATIONGROUP 		= "GET_MASTERROL_BY_IDORGANIZATIONGROUP";

	/** constructor */
	public MasterRolDAOGeneric(String pDatabase)
			throws DAOSysException {
		super();
		try {
			// Statements come from MasterRol.xml found beside this class; pDatabase is stored in
			// mDatabase before loading, and any failure, including a missing resource, is logged
			// and rethrown as DAOSysException.
			InputStream is = MasterRolDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), exception);
			throw new DAOSysException(exception.getMessage());
		}
	}

	public MasterRol[] getRecord(Integer idrol,Integer idgrouptype) throws DAOSysException {
		try {

			MasterRol[] rtn;
			// Parameter order must match the placeholders of GET_RECORD: role id first, then group
			// type id.
			Object[] parameterValues = new Object[] { idrol,idgrouptype };
			// getPageRecords is given the class name to produce result rows; each element must be
			// a MasterRol or toArray throws, and an empty result yields an empty array rather than
			// null.
			Vector vec = getPageRecords(XML_GET_RECORD, parameterValues,
					MasterRol.class.getName());

			rtn = new MasterRol[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}
	
	public MasterRol[] getRecordbyId(Integer idrol) throws DAOSysException {
		try {

			MasterRol[] rtn;
			Object[] parameterValues = new Object[] { idrol };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_ID, parameterValues,
					MasterRol.class.getName());

			rtn = new MasterRol[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}
	
	public MasterRol[] getMasterRolByGroupType(Integer idgrouptype) throws DAOSysException {
		try {

			MasterRol[] rtn;
			Object[] parameterValues = new Object[] { idgrouptype };
			Vector vec = getPageRecords(XML_GET_MASTERROL_BY_GROUPTYPE, parameterValues,
					MasterRol.class.getName());

			rtn = new MasterRol[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}
	
	

	public MasterRol insertRecord(MasterRol mr) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			/* variables sql */
			stablishConnection();
			// Binds idrol, idgrouptype and name only, in that order, so INS_RECORD must take
			// exactly three placeholders.
			Object[] parameterValues = mr.getParameterValues();

			/* ejecutar insercion */
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD,
					parameterValues);
			statement.execute();

		} catch (SQLException exception) {

			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			throw new DAOSysException(ex.getMessage());
		} finally {
			// Runs on success and failure alike, releasing the connection opened by
			// stablishConnection; resultSet stays null here.
			closeAll(dbConnection, statement, resultSet);
		}

		// Returns the same object passed in, unchanged by the insert.
		return mr;
	}
	
	public MasterRol insertRecord_Des(MasterRol mr) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			/* variables sql */
			stablishConnection();
			// Same three values as insertRecord; the description is not in getParameterValues, so
			// INS_RECORD_DES receives only idrol, idgrouptype and name.
			Object[] parameterValues = mr.getParameterValues();

			/* ejecutar insercion */
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD_DES,
					parameterValues);
			statement.execute();

		} catch (SQLException exception) {

			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return mr;
	}

	public MasterRol updateRecord(MasterRol mr) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Only the two key values are bound, so UPD_RECORD can only use role id and group type
			// id.
			Object[] parameterValues = new Object[] { mr.getidrol(),mr.getidgrouptype()

			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD,
					parameterValues);
			statement.execute();

		} catch (SQLException exception) {

			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return mr;
	}
	
	public MasterRol updateRecord_Des(MasterRol mr) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Order is name, description, role id, group type id, which must follow the
			// placeholder order in UPD_RECORD_DES.
			Object[] parameterValues = new Object[] { mr.getname(),mr.getdescription(),mr.getidrol(),mr.getidgrouptype()

			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_DES,
					parameterValues);
			statement.execute();

		} catch (SQLException exception) {

			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return mr;
	}

	/**
	 * A SQLException is rethrown as DAOSysException, while any other exception is logged and
	 * reported as false; true means the statement ran without error, not that a row was removed.
	 */
	public boolean deleteRecord(Integer idrol,Integer idgrouptype) {
		boolean rtn = false;
		PreparedStatement statement = null;
		Object[] parameterValues = new Object[] { idrol,idgrouptype };

		try {
			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD,
					parameterValues);
			statement.execute();

			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			rtn = false;
		} finally {
			closeAll(dbConnection, statement, null);
		}

		return rtn;
	}
	
	/**
	 * Deletes by role id alone using DEL_MASTERROL, with the same true, false or exception
	 * outcomes as deleteRecord.
	 */
	public boolean deleteMasterRol(Integer idrol) {
		boolean rtn = false;
		PreparedStatement statement = null;
		Object[] parameterValues = new Object[] { idrol };

		try {
			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_DEL_MASTERROL,
					parameterValues);
			statement.execute();

			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			rtn = false;
		} finally {
			closeAll(dbConnection, statement, null);
		}

		return rtn;
	}
	
	/**
	 * Borra de la capa de usuarios y roles los registros maestros de rol por Id de tipo de grupo
	 * @param idgrouptype
	 * @return true si el borrado se ha ejecutado
	 */
	public boolean deleteRecordByIdGroupType(Integer idgrouptype) {
		boolean rtn = false;
		PreparedStatement statement = null;
		Object[] parameterValues = new Object[] { idgrouptype };

		try {
			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_IDGROUPTYPE,
					parameterValues);
			statement.execute();

			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), ex);
			rtn = false;
		} finally {
			closeAll(dbConnection, statement, null);
		}

		return rtn;

	}
	
	
	public MasterRol[] getAllMasterRol() throws DAOSysException {
		try {

			MasterRol[] rtn;
			// No parameters are bound; a null array is passed for GET_ALL_MASTERROL.
			Vector vec = getPageRecords(XML_GET_ALL_MASTERROL, null,
					MasterRol.class.getName());

			rtn = new MasterRol[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}
	
	/**
	 * Reads the next role id from AUTOINC_ID using the current dbConnection without opening one,
	 * so a caller must call stablishConnection first, as insertMasterRol does; only the statement
	 * and result set are closed, leaving that connection open for the caller.
	 */
	public Integer getMAXRecord() {
		
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

			resultSet = statement.executeQuery();

			// A first-row value of 7 returns 7; a value of 0, which getInt also gives for SQL
			// NULL, returns 1, and no row at all returns 1.
			if (resultSet.first()) {
				int resultado = 0;
				resultado = resultSet.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}
				return new Integer(resultado);
			} else {
				return new Integer(1);
			}
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(statement, resultSet);
		}

	}
	
	
	public MasterRol insertMasterRol(MasterRol mr) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			
			/* obtener autoincrement del id de rol */
			mr.setFieldValue(MasterRol.IDROL, getMAXRecord());
			
			
			/* variables sql */
			Object[] parameterValues = mr.getParameterValues();

			/* ejecutar insercion */
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD,
					parameterValues);
			statement.execute();

		} catch (SQLException exception) {

			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			// Unlike the other writers, non-SQL failures here are printed to standard error
			// instead of the log before being wrapped.
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		// The returned object is the argument itself, now carrying the generated id.
		return mr;
	}
	
	public MasterRol[] getMasterRolByIdOrgGroup(Integer idorganizationgroup) throws DAOSysException {
		try {

			MasterRol[] rtn;
			Object[] parameterValues = new Object[] { idorganizationgroup };
			// Same array-building path as the other lookups, filtered by organization group id
			// through GET_MASTERROL_BY_IDORGANIZATIONGROUP.
			Vector vec = getPageRecords(XML_GET_MASTERROL_BY_IDORGANIZATIONGROUP, parameterValues,
					MasterRol.class.getName());

			rtn = new MasterRol[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception exception) {
			log.errorWithTrace(MasterRolDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	}

}
