/*
 * Reads and writes service-organization link rows through SQL statements named by keys, which the
 * constructor loads from the ServiceOrganizations.xml resource. Lookups pass their ids as
 * positional parameters to daoGeneric helpers, which build ServiceOrganizations from rows given
 * the class name. Writes open the inherited dbConnection, build a statement from a key and a
 * parameter array, execute it and close everything in finally. Failures mostly reach the caller as
 * DAOSysException. The two delete methods instead print non-SQL failures and report them by
 * returning false.
 */
package com.valnomex.esigna.acl.data.tablespace.serviceOrganizations;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ServiceOrganizationsDAOGeneric extends daoGeneric {
	/** The trace flag. */
	private static final boolean TRACE = false;
	
	/** The sql xml names. */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_RECORD_BY_SERVICE = "GET_RECORD_BY_SERVICE";
	private static final String XML_DEL_RECORD_BY_ORG = "DEL_RECORD_BY_ORG";
	private static final String XML_GET_RECORD_BY_ORG = "GET_RECORD_BY_ORG";

	/** The sql xml file name based in table name */
	private static final String TABLE_NAME = "ServiceOrganizations";

	// -- DAO --
	public ServiceOrganizationsDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// A relative resource name resolves against this class's package, so the XML must sit
			// in the same package; any exception here surfaces as DAOSysException with only its
			// message.
			InputStream is = ServiceOrganizationsDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * Gets the ServiceOrganizations objects by idService and idOrganization.
	 * 
	 * @return ServiceOrganizations array
	 */
	public ServiceOrganizations[] getRecord(Integer idservice, Integer idorganization) throws DAOSysException {
		try {
			// Values go in this order, service then organization, so the GET_RECORD statement's
			// parameters must follow it.
			Object[] parameterValues = { idservice, idorganization };
			Vector vec = getPageRecords(XML_GET_RECORD, parameterValues, ServiceOrganizations.class.getName());
			// Sizing the array to the vector lets toArray fill it in place; when no row matches,
			// the caller gets an empty array.
			ServiceOrganizations[] rtn = new ServiceOrganizations[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public ServiceOrganizations[] getRecordByIdorg(Integer idorganization) throws DAOSysException {
		try {
			Object[] parameterValues = { idorganization };
			// Returns every link of the organization, where getRecord narrows to one service as
			// well.
			Vector vec = getPageRecords(XML_GET_RECORD_BY_ORG, parameterValues, ServiceOrganizations.class.getName());
			ServiceOrganizations[] rtn = new ServiceOrganizations[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets a ServiceOrganizations object by idservice.
	 * 
	 * @return ServiceOrganizations object
	 */
	public ServiceOrganizations getRecordByIdservice(Integer idservice) throws DAOSysException {
		try {
			Object[] parameterValues = { idservice };
			// Unlike the organization lookup, this returns a single object cast from
			// getGenericRecord rather than an array.
			return (ServiceOrganizations) getGenericRecord(XML_GET_RECORD_BY_SERVICE, parameterValues, ServiceOrganizations.class.getName());
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Inserts a ServiceOrganizations record.
	 * 
	 * @param so
	 *            ServiceOrganizations object
	 * @return the given ServiceOrganizations object
	 */
	public ServiceOrganizations insertRecord(ServiceOrganizations so) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// getParameterValues supplies idservice then idorganization, the order INS_RECORD's
			// parameters must follow; the same object is returned unchanged.
			Object[] parameterValues = so.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			// Runs on success and failure alike; resultSet stays null because an insert reads no
			// rows.
			closeAll(dbConnection, statement, resultSet);
		}
		return so;
	}

	/**
	 * Updates a ServiceOrganization object.
	 * 
	 * @param so
	 *            ServiceOrganization object
	 * @return ServiceOrganization object
	 */
	public ServiceOrganizations updateRecord(ServiceOrganizations so) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// UPD_RECORD receives only the two key values, in the same order as the insert.
			Object[] parameterValues = { so.getidservice(), so.getidorganization() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return so;
	}

	/**
	 * Deletes a ServiceOrganizations by idService and idOrganization.
	 * 
	 * @param idservice
	 *            Service Id
	 * @param idorganization
	 *            Organization Id
	 * @return true if the deletion was successful
	 */
	public boolean deleteRecord(Integer idservice, Integer idorganization) {
		boolean rtn = false;
		PreparedStatement statement = null;
		Object[] parameterValues = { idservice, idorganization };
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
			// Set only after execute returns, so true means the statement ran, not that a row was
			// removed.
			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			// Non-SQL failures are printed and swallowed, leaving rtn false.
			ex.printStackTrace();
		} finally {
			closeAll(dbConnection, statement, null);
		}
		return rtn;
	}
	
	
	/**
	 * Deletes all ServiceOrganizations of an organization.
	 * 
	 * @param idorganization organization id
	 * @return true if the deletion was successful
	 */
	public boolean deleteRecordByOrg(Integer idorganization) {
		boolean rtn = false;
		PreparedStatement statement = null;
		Object[] parameterValues = { idorganization };
		try {
			stablishConnection();
			// One statement removes all links of the organization, whatever their service.
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_ORG, parameterValues);
			statement.execute();
			rtn = true;
		} catch (SQLException exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeAll(dbConnection, statement, null);
		}
		return rtn;
	}

}
