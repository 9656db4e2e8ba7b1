/*
 * Reads and writes RolActorid rows through named SQL statements; the constructor opens the
 * RolActorid.xml resource and hands it to loadSQLStatements, so it must succeed before any other
 * call. Each method picks a statement key and builds an ordered parameter array, whose order must
 * match that statement's placeholders. Writes open a connection, build and execute a prepared
 * statement, and close everything in finally. Reads go through getPageRecords or getGenericRecord,
 * passing RolActorid's class name so results come back as RolActorid objects. Failures surface as
 * DAOSysException carrying only the cause's message.
 */
package com.valnomex.esigna.workflow.data.tablespace.rolActorid;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/********************************************************************************************/
/*
 * Acceso a datos de la tabla RolActorid; las sentencias SQL se cargan desde RolActorid.xml.
 */
public class RolActoridDAOGeneric extends daoGeneric {
	private static final boolean TRACE = false;
	/**
	 * Keys naming statements in the loaded XML; each must match an entry there, and the arrays
	 * built below must follow that statement's placeholder order.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_ALL_RECORDS_BY_ACTORTYPE = "GET_ALL_RECORDS_BY_ACTORTYPE";
	private static final String XML_GET_RECORDS_BY_SWIMLANE = "GET_RECORDS_BY_SWIMLANE";
	private static final String XML_GET_RECORDS_BY_SWIMLANE_LOWER = "GET_RECORDS_BY_SWIMLANE_LOWER";
	private static final String XML_GET_RECORDS_BY_SWIM_ACTORIDTYPE = "GET_RECORDS_BY_SWIM_ACTORIDTYPE";
	private static final String XML_GET_RECORDS_BY_SWIM_ACTORIDTYPE_LOWER = "GET_RECORDS_BY_SWIM_ACTORIDTYPE_LOWER";
	private static final String XML_GET_DEFINITIONS_BY_IDUSER = "GET_DEFINITIONS_BY_IDUSER";
	private static final String XML_GET_RECORDS_BY_IDUSER = "GET_RECORDS_BY_IDUSER";

	/**
	 * The two SELECCIONABLE keys form a primary query and its fallback, used together by
	 * getRecordsByIdUserAndSeleccionable.
	 */
	private static final String XML_GET_RECORDS_BY_IDUSER_AND_SELECCIONABLE = "GET_RECORDS_BY_IDUSER_AND_SELECCIONABLE";
	private static final String XML_GET_RECORDS_BY_IDUSER_AND_SELECCIONABLE_NO_WFTASK = "GET_RECORDS_BY_IDUSER_AND_SELECCIONABLE_NO_WFTASK";
	private static final String XML_GET_RECORDS_BY_IDUSER_AND_DEFINITION_HAS_NOT_CURRENT_DELEGATION = "GET_RECORDS_BY_IDUSER_AND_DEFINITION_HAS_NOT_CURRENT_DELEGATION";
	private static final String XML_GET_RECORDS_BY_SWIM_IDROL = "GET_RECORDS_BY_SWIM_IDROL";
	private static final String XML_GET_RECORDS_BY_ACTORNAME = "GET_RECORDS_BY_ACTORNAME";
	private static final String XML_GET_RECORDS_BY_IDUSER_CSC = "GET_RECORDS_BY_IDUSER_CSC";
	private static final String XML_GET_RECORDS_BY_DEFINITION = "GET_RECORDS_BY_DEFINITION";
	private static final String XML_GET_RECORDS_BY_SERVICE_VERSION = "GET_RECORDS_BY_SERVICE_VERSION";

	private static final String TABLE_NAME = "RolActorid";

	public RolActoridDAOGeneric(String iDatabase) throws DAOSysException {
		try {

			// A relative resource name resolves against this class's package, so RolActorid.xml
			// must sit beside this class on the classpath.
			InputStream sqlXml = RolActoridDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			mDatabase = iDatabase;
			loadSQLStatements(sqlXml);

		} catch (Exception ex) {
			// Any failure is rethrown with only its message; no cause is attached, so the original
			// stack trace is not kept.
			throw new DAOSysException(ex.getMessage());
		}
	}

	/**
	 * RolActorid *
	 */
	public RolActorid insertRecord(RolActorid iRecord) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement preparedStmt = null;
		try {
			// Sets up the inherited dbConnection, which buildSQLStatement and closeAll then use.
			stablishConnection();
			// Yields six values in the order actorid, actorname, definition, idrol,
			// idorganizationgroup, actoridtype; rolname, iniciar_exp and idswimlane are skipped,
			// so INS_RECORD must take exactly those six.
			Object[] parameterValues = iRecord.getParameterValuesInsert();
			preparedStmt = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			preparedStmt.execute();
		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("Exception: " + Ex.getMessage());
		} finally {
			// Runs on success and failure alike; rs is never assigned in this method, so closeAll
			// receives null for it.
			closeAll(dbConnection, preparedStmt, rs);
		}
		// Returns the same object unchanged; nothing produced by the insert is read back into it.
		return iRecord;
	}/* ins */

	/**
	 * RolActorid *
	 */
	public RolActorid getRecord(String iActorid, String iActorname, Integer iDefinition, Integer iIdrol,
			Integer iIdorganizationgroup) throws DAOSysException {

		try {

			// These five values form the lookup key and must follow GET_RECORD's placeholder
			// order.
			Object[] parameterValues = { iActorid, iActorname, iDefinition, iIdrol, iIdorganizationgroup };
			RolActorid x = null;
			x = (RolActorid) getGenericRecord(XML_GET_RECORD, parameterValues, RolActorid.class.getName());

			return x;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}
	}/* getRecord */

	/**
	 * RolActorid *
	 */
	public RolActorid[] getAllRecords() {

		try {
			// Passes null because GET_ALL_RECORDS binds no parameters; the Vector is copied into
			// an exactly sized array, so no rows gives a zero-length array.
			Vector dbViewRecords = getPageRecords(XML_GET_ALL_RECORDS, null, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			// No throws clause is declared here, so DAOSysException must be unchecked and callers
			// are not forced to handle it.
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}/* getAllRecords */
	
	
	
	public RolActorid[] getAllRecordsByActortype() {

		try {
			// Same shape as getAllRecords; no parameter is sent, so any selection by actor type
			// lives in the statement itself.
			Vector dbViewRecords = getPageRecords(XML_GET_ALL_RECORDS_BY_ACTORTYPE, null, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}/* getAllRecordsByActortype */
	

	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsBySwimlane(String iActorid, Integer idefinitionId) {

		try {

			// The actor id is bound as given; getRecordsBySwimlaneLow is the variant that
			// lowercases it.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_SWIMLANE,
					new Object[] { iActorid, idefinitionId }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByDefinition(Integer idefinitionId) {

		try {

			// Bound only by definition id.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_DEFINITION, new Object[] { idefinitionId },
					RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}
	
	
	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsBySwimlaneLow(String iActorid, Integer idefinitionId) {

		try {

			// Lowercases the actor id before binding it to the LOWER statement; a null actor id
			// raises NullPointerException inside the try, which surfaces as DAOSysException.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_SWIMLANE_LOWER, new Object[] { iActorid.toLowerCase(), idefinitionId },
					RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsBySwimlaneActorIdType(String iActorid, Integer idefinitionId, Integer iactoridtype) {

		try {

			// Parameters are actor id, definition id, then actor id type, for example
			// ACTORIDTYPE_NORMAL (0) or ACTORIDTYPE_DELEGATED (1).
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_SWIM_ACTORIDTYPE, new Object[] { iActorid,
					idefinitionId, iactoridtype }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsBySwimlaneActorIdTypeLow(String iActorid, Integer idefinitionId, Integer iactoridtype) {

		try {

			// Same as getRecordsBySwimlaneActorIdType with the actor id lowercased; a null actor
			// id again ends as DAOSysException.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_SWIM_ACTORIDTYPE_LOWER, new Object[] { iActorid.toLowerCase(),
					idefinitionId, iactoridtype }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	
	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsBySwimlaneIdrol(String iActorid, Integer idefinitionId, Integer iidrol) {

		try {

			// The third parameter is a role id instead of an actor id type.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_SWIM_IDROL, new Object[] { iActorid, idefinitionId,
					iidrol }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	
	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByIdUser(Integer iiduser, Integer idefinitionId) {

		try {

			// Bound by user id, then definition id.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_IDUSER,
					new Object[] { iiduser, idefinitionId }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByIdUserAndSeleccionable(Integer iiduser, Integer idefinitionId) {

		Object[] parameterValues = null;
		Vector dbViewRecords;
		RolActorid[] rslt = null;
			// Any exception from the first query, not only an SQL error, sends control to the
			// fallback query below.
			try {

				//must return the values with the roles associated with wftask table
				parameterValues = new Object[] { iiduser, idefinitionId, idefinitionId, idefinitionId };
				// The definition id is bound three times to fill the statement's placeholders, so
				// user 7 and definition 12 become {7, 12, 12, 12}.
				dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_IDUSER_AND_SELECCIONABLE, parameterValues, RolActorid.class.getName());
	
				rslt = new RolActorid[dbViewRecords.size()];
				dbViewRecords.toArray(rslt);
				return rslt;
				
			} catch (Exception Ex) {
				try {
					
					//must return the values only with the roles and no the values associated with wftask table
					parameterValues = new Object[] { iiduser, idefinitionId };
					dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_IDUSER_AND_SELECCIONABLE_NO_WFTASK, parameterValues, RolActorid.class.getName());
		
					rslt = new RolActorid[dbViewRecords.size()];
					dbViewRecords.toArray(rslt);
					return rslt;
					
				} catch (Exception Ex2) {
					// If the fallback also fails, the printed trace and message come from the
					// first query's exception, not the fallback's.
					Ex.printStackTrace();
					throw new DAOSysException("SQLException: " + Ex.getMessage());
				}
			}
	}
	
	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByIdUserAndDefinitionHasNotCurrentDelegation(Integer iiduser, Integer idefinitionId, String pDate) {

		try {

			// pDate is bound as a String without conversion, so its format must be one the
			// statement accepts.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_IDUSER_AND_DEFINITION_HAS_NOT_CURRENT_DELEGATION, new Object[] { iiduser, idefinitionId, pDate },
					RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	/**
	 * RolActorid *
	 */
	public RolActorid[] getDefinitionsByIdUser(Integer iiduser) {

		try {

			// Only the user id is bound; results are still mapped to RolActorid.
			Vector dbViewRecords = getPageRecords(XML_GET_DEFINITIONS_BY_IDUSER,
					new Object[] { iiduser }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}

	

	/**
	 * RolActorid *
	 */
	public RolActorid updateRecord(RolActorid iRecord) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement preparedStmt = null;
		try {
			stablishConnection();

			// Actor id type comes first, then the same five key values as getRecord; no other
			// field of iRecord is sent, so rolname, iniciar_exp and idswimlane changes are not
			// written.
			Object[] parameterValues = new Object[] { iRecord.getActoridtype(), iRecord.getActorid(),
					iRecord.getActorname(), iRecord.getDefinition(), iRecord.getIdrol(),
					iRecord.getIdorganizationgroup() };

			preparedStmt = buildSQLStatement(dbConnection, XML_UPD_RECORD,
					parameterValues);

			preparedStmt.execute();

		} catch (Exception Ex) {
			// Unlike most methods here, no stack trace is printed before rethrowing.
			throw new DAOSysException("Exception: " + Ex.getMessage());
		} finally {
			closeAll(dbConnection, preparedStmt, rs);
		}

		return iRecord;
	}/* updateRecord */

	/**
	 * RolActorid *
	 */
	public void deleteRecord(String iActorid, String iActorname, Integer iDefinition, Integer iIdrol,
			Integer iIdorganizationgroup) throws DAOSysException {

		ResultSet rs = null;
		PreparedStatement preparedStmt = null;

		try {

			stablishConnection();
			// Same five-value key and order as getRecord.
			Object[] parameterValues = { iActorid, iActorname, iDefinition, iIdrol, iIdorganizationgroup };

			preparedStmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			preparedStmt.execute();
		} catch (SQLException Ex) {
			// SQL errors are rethrown without printing; any other exception has its stack trace
			// printed first.
			throw new DAOSysException("SQLException: " + Ex.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {

			closeAll(dbConnection, preparedStmt, rs);
		}

	}/* deleteRecord */

	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByActorName(String iActorname, Integer iDefinition) {

		try {

			// Bound by actor name, then definition id.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_ACTORNAME,
					new Object[] { iActorname, iDefinition }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}
	
	
	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByIdUserCSC(Integer iiduser, Integer iDefinition, Integer iIdservice) {

		try {

			// The third parameter is a service id, after user id and definition id.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_IDUSER_CSC,
					new Object[] { iiduser, iDefinition,  iIdservice}, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}
	
	/**
	 * RolActorid *
	 */
	public RolActorid[] getRecordsByServiceVersion(Integer iidService, Integer inumVersion) {

		try {

			// Bound by service id, then version number.
			Vector dbViewRecords = getPageRecords(XML_GET_RECORDS_BY_SERVICE_VERSION,
					new Object[] { iidService, inumVersion }, RolActorid.class.getName());

			RolActorid[] rslt = new RolActorid[dbViewRecords.size()];
			dbViewRecords.toArray(rslt);
			return rslt;

		} catch (Exception Ex) {
			Ex.printStackTrace();
			throw new DAOSysException("SQLException: " + Ex.getMessage());
		}

	}
	
}
