/*
 * Reads, inserts, updates and deletes RolActorid rows through SQL statements that are named by key
 * in a RolActorid.xml resource loaded at construction. The write methods call stablishConnection,
 * bind an Object array with buildSQLStatement, execute it, and release resources with closeAll in
 * a finally block. The read methods pass their values to getGenericRecord instead. All failures
 * are rethrown as DAOSysException with the original message.
 */
package com.valnomex.esigna.acl.data.tablespace.rolActorid;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RolActoridDAOGeneric extends daoGeneric {

	/** Log. */
	protected static LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Keys that select a statement inside the loaded XML resource.
	 */
	private final static String XML_INS_RECORD = "INS_RECORD";
	private final static String XML_UPD_RECORD = "UPD_RECORD";
	private final static String XML_GET_RECORD = "GET_RECORD";
	private final static String XML_DEL_RECORD = "DEL_RECORD";
	private final static String XML_GET_RECORD_BY_DEFINITION_ROL_ORGGROUP = "GET_RECORD_BY_DEFINITION_ROL_ORGGROUP";
	private final static String XML_GET_RECORD_BY_DEFINITION_ROL = "GET_RECORD_BY_DEFINITION_ROL";
	private final static String TABLE_NAME = "RolActorid";

	public RolActoridDAOGeneric(String p_database) throws DAOSysException {
		try {
			// The resource is looked up relative to this class's package, and the database name is
			// set before the statements are loaded.
			InputStream is = RolActoridDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = p_database;
			super.loadSQLStatements(is);
		}
		catch (Exception e) {
			log.errorWithTrace(RolActoridDAOGeneric.class.getName(), e);
			throw new DAOSysException(e.getMessage());
		}
	}

	public RolActorid insertRecord(RolActorid x) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Object[] values = null;

		try {
			stablishConnection();
			// Values follow fieldNames order: actorid, actorname, definition, idrol,
			// idorganizationgroup, actoridtype. An object built with the five-argument constructor
			// binds null as actoridtype.
			values = x.getParameterValues();
			ps = buildSQLStatement(dbConnection, XML_INS_RECORD, values);
			ps.execute();
		}
		catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			closeAll(dbConnection, ps, rs);
		}
		// Returns the same object unchanged; rs stays null, so nothing is read back from the
		// database.
		return x;
	}

	public RolActorid getRecord(String actorid, String actorname, BigDecimal definition, Integer idrol, Integer idorganizationgroup)
			throws DAOSysException {
		
		try {
			Object[] values = { actorid, actorname, definition, idrol, idorganizationgroup};
			return (RolActorid) getGenericRecord(XML_GET_RECORD, values, RolActorid.class.getName());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	public RolActorid updateRecord(RolActorid x) throws DAOSysException {

		ResultSet rs = null;
		PreparedStatement ps = null;
		Object[] values = null;
		try {
			stablishConnection();
			// This order differs from getParameterValues: actoridtype comes first, then the other
			// five fields, so the parameters of UPD_RECORD must follow this sequence.
			Object[] conversionValues = {
					x.getActoridtype(), 
					x.getActorId(), 
					x.getActorName(), 
					x.getDefinition(),
					x.getIdrol(), 
					x.getIdorganizationgroup() };
			values = conversionValues;
			ps = buildSQLStatement(dbConnection, XML_UPD_RECORD, values);
			ps.execute();
		}
		catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			closeAll(dbConnection, ps, rs);
		}
		return x;
	}

	public void deleteRecord(String actorid, String actorname, BigDecimal definition, Integer idrol, Integer idorganizationgroup)
			throws DAOSysException {

		ResultSet rs = null;
		PreparedStatement ps = null;
		Object[] values = null;
		try {
			stablishConnection();
			// These are the same five values getRecord uses, without actoridtype.
			Object[] convertValues = { actorid, actorname, definition, idrol, idorganizationgroup};
			values = convertValues;
			ps = buildSQLStatement(dbConnection, XML_DEL_RECORD, values);
			ps.execute();
		}
		catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			closeAll(dbConnection, ps, rs);
		}
	}
	
	public RolActorid getRecordByDefinitionIdrolIdOrgGroup(Integer definition, Integer idrol, Integer idorganizationgroup) throws DAOSysException {
		try {
			// Looks up a row by a subset of its columns, passing the model's class name to
			// getGenericRecord along with the values.
			Object[] values = {definition, idrol, idorganizationgroup};
			return (RolActorid) getGenericRecord(XML_GET_RECORD_BY_DEFINITION_ROL_ORGGROUP, values, RolActorid.class.getName());
		}
		catch (Exception e) {
			log.errorWithTrace(RolActoridDAOGeneric.class.getName(), e);
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	public RolActorid getRecordByDefinitionIdrol(Integer definition, Integer idrol) throws DAOSysException {
		try {
			Object[] values = {definition, idrol};
			return (RolActorid) getGenericRecord(XML_GET_RECORD_BY_DEFINITION_ROL, values, RolActorid.class.getName());
		}
		catch (Exception e) {
			log.errorWithTrace(RolActoridDAOGeneric.class.getName(), e);
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
}
