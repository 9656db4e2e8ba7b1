/*
 * Reads and adds role-assignment rows for users through named SQL statements loaded from an XML
 * resource, and turns every failure into a DAOSysException. Each lookup packs its arguments into
 * an ordered parameter array and runs one named statement through the inherited helpers. It
 * returns JbpmRol instances created by class name, either as a single record or as an array. An
 * insert opens the shared connection, gets the next id from the autoincrement query on that same
 * connection, stamps the id on the model, then runs the insert and closes everything.
 */
package com.valnomex.esigna.workflow.data.tablespace.jbpm;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JbpmRolDAOGeneric extends daoGeneric {

	// Trace
	private static final boolean TRACE = false;

	// Identifiers for the SQLs
	private static final String XML_GET_ROL_USER_DEFINITION = "GET_ROL_USER_DEFINITION";
	private static final String XML_GET_ROL_USER_DEF_BY_DEFINITION = "GET_ROL_USER_DEF_BY_DEFINITION";
	private static final String XML_GET_ROL_USER = "GET_ROL_USER";
	private static final String XML_INS_ROL_USER = "INS_ROL_USER";
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_GET_ROLACTORID = "GET_ROLACTORID";
	private static final String XML_GET_ROL_USER_DEFINITION_BY_VIEW = "GET_ROL_USER_DEFINITION_BY_VIEW";
	

	// Name of the table
	private static final String TABLE_NAME = "JbpmRol";

	/**
	 * The database name is set before loadSQLStatements runs. The resource is looked up next to
	 * JbpmDAOGeneric, which is in this package, so "JbpmRol.xml" must sit in this package's
	 * resource folder.
	 */
	public JbpmRolDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			InputStream is = JbpmDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			// Only the cause's message is carried into the DAOSysException.
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * 
	 * @param iduser 
	 * @param service
	 * @param view
	 * @return the matching role record
	 */
	public JbpmRol getRecord(Integer iduser, String service, String view) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {
					iduser,
					service,
					view
			};

			// Uses the same statement as getRecords, but asks for one record instead of the whole
			// list.
			JbpmRol doc = (JbpmRol) getGenericRecord(XML_GET_ROL_USER_DEFINITION, parameterValues, JbpmRol.class.getName());

			return doc;
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * 
	 * @param iduser 
	 * @param service
	 * @param view
	 * @return the matching role records
	 */
	public JbpmRol[] getRecordsByView(Integer iduser, String service, String view) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {
					iduser,
					service,
					view
			};

			// Differs from getRecords only in running the by-view statement, with the same three
			// parameters.
			Vector jr = getPageRecords(XML_GET_ROL_USER_DEFINITION_BY_VIEW, parameterValues, JbpmRol.class.getName());
			
			// The array is sized from the Vector, so zero rows give an empty array. Any element
			// that is not a JbpmRol makes toArray throw ArrayStoreException, which is then wrapped
			// below.
			JbpmRol[] rtn = new JbpmRol[jr.size()];
			jr.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * 
	 * @param iduser 
	 * @param service
	 * @param view
	 * @return the matching role records
	 */
	public JbpmRol[] getRecords(Integer iduser, String service, String view) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {
					iduser,
					service,
					view
			};

			Vector jr = getPageRecords(XML_GET_ROL_USER_DEFINITION, parameterValues, JbpmRol.class.getName());
			JbpmRol[] rtn = new JbpmRol[jr.size()];
			jr.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public JbpmRol getRolUserDefByDefinition(String definition, Integer iduser) throws DAOSysException {
		try {
			// Here the definition goes first and the user id second, the reverse of the argument
			// order used by getRecord.
			Object[] parameterValues = new Object[] {
					definition,
					iduser
			};

			return (JbpmRol)getGenericRecord(XML_GET_ROL_USER_DEF_BY_DEFINITION, parameterValues, JbpmRol.class.getName());
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public JbpmRol[] getAllRolUserDefByDefinition(String definition, Integer iduser) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {
					definition,
					iduser
			};
	
			Vector jr = getPageRecords(XML_GET_ROL_USER_DEF_BY_DEFINITION, parameterValues, JbpmRol.class.getName());
			JbpmRol[] rtn = new JbpmRol[jr.size()];
			jr.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public JbpmRol getRolActorId(String swimlane, Long defId, Integer idOrgGroup)  throws DAOSysException {
		try {
			// Parameters are the swimlane, the definition id and the organisation group id, in
			// that order.
			Object[] parameterValues = new Object[] {
					swimlane,
					defId,
					idOrgGroup
			};

			return (JbpmRol)getGenericRecord(XML_GET_ROLACTORID, parameterValues, JbpmRol.class.getName());
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public JbpmRol[] getActorsIDFromUser(Integer idUser) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {
					idUser
			};

			Vector jr = getPageRecords(XML_GET_ROL_USER, parameterValues, JbpmRol.class.getName());
			JbpmRol[] rtn = new JbpmRol[jr.size()];
			jr.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			// This is the only lookup that prints the stack trace before wrapping the exception.
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * Any failure reaches the caller as DAOSysException.
	 */
	public Jbpm insertRecord(Jbpm model) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// The connection must be open first, because getMAXRecord builds its statement on
			// dbConnection without opening it.
			stablishConnection();
			// The id is stored before getParameterValues is called, so the insert carries the new
			// id.
			model.setId(getMAXRecord());
			Object[] parameterValues = model.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_ROL_USER, parameterValues);

			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			// This closes the connection opened above, including the one that getMAXRecord reused.
			closeAll(dbConnection, statement, resultSet);
		}

		return model;
	}
	
	// Next id from the autoincrement query; 0 when it returns no row, never 0 otherwise
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {

			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

			resultSet = statement.executeQuery();
			// If the query returns 0, the id becomes 1. For example, a result of 5 gives 5 and a
			// result of 0 gives 1, and no row at all gives 0.
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}

				return new Integer(resultado);
			} else {
				return new Integer(0);
			}
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// Only the statement and result set are closed here. The connection stays open for
			// insertRecord's insert, which closes it afterwards.
			closeAll(statement, resultSet);
		}
	}
}
