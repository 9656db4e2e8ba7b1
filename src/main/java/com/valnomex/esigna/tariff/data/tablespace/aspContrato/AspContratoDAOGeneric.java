package com.valnomex.esigna.tariff.data.tablespace.aspContrato;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for the AspContrato table
 *
 */
public class AspContratoDAOGeneric extends daoGeneric {
	/**
	 * Trace
	 */
	private static final boolean TRACE = false;
	/**
	 * XML statement identifiers
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS_BY_IDORG = "GET_ALL_RECORDS_BY_IDORG";
	private static final String XML_UPD_RECORD_BIS = "UPD_RECORD_BIS";
	private static final String XML_GET_BASIC_CONTRACT = "GET_BASIC_CONTRACT";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String TABLE_NAME = "AspContrato";
	/**
	 * Creates a new instance of the AspContratoDAOGeneric
	 * 
	 * @param pDatabase The database alias
	 * @throws DAOSysException If any error is sent
	 */
	public AspContratoDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// Statements are read from AspContrato.xml in this class's package. Any failure while
			// loading is rethrown as DAOSysException carrying only the message.
			InputStream is = AspContratoDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			loadSQLStatements(is);
		}
		catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}
	/**
	 * Creates a new row with the specified object values in the table and returns the row created
	 * 
	 * @param x Object that keeps the data of the new record to insert
	 * @return x Object inserted
	 * @throws DAOSysException If any error is sent
	 */
	public AspContrato insertRecord(AspContrato x) throws DAOSysException {
		/* Declare resultset */
		ResultSet resultSet = null;
		/* Declare prepare statement */
		PreparedStatement statement = null;
		/* Stablish connection to the database */
		try {
			stablishConnection();
			
			// The id comes from AUTINC_ID for the organization and overwrites any idcontrato the
			// caller set. It must be set before getParameterValues so the new id is the first
			// insert parameter. The same x is changed and returned.
			x.setFieldValue(AspContrato.FLD_IDCONTRATO, getMAXRecord(x.getIdorganization()));
			/* Keeps the object values */
			Object parameterValues[] = x.getParameterValues();
			/* Build sql statement */
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			/* Execute statement */
			statement.execute();
		}
		catch (Exception exception) {
			// The stack trace is printed and only the message is kept in the DAOSysException. The
			// connection is still closed in finally.
			exception.printStackTrace();
			/* Throws dao exception */
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			/* Close connection */
			closeAll(dbConnection, statement, resultSet);
		}
		/* Return */
		return x;
	}
	/**
	 * Gets the contract id for a new record of the organization, at least 1
	 * 
	 * @param idorganization Organization id
	 * @return The new contract id
	 */
	private Integer getMAXRecord(Integer idorganization) {
		// Runs on the dbConnection the caller already opened, so it must be called after
		// stablishConnection. It closes only its own statement and result set and leaves the
		// connection to the caller.
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			/* Keep the organization id */
			Object parameterValues[] = { idorganization};
			/* Build sql statement with the sql statement identifier */
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, parameterValues);
			/* Execute Query */
			resultSet = statement.executeQuery();
			/* Read the first row of the result set */
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				// A result of 0, or no row at all, gives 1, so ids start at 1.
				if (resultado==0) {
					resultado=1;
				}
				return (new Integer(resultado));
			} else {
				return (new Integer(1));
			}
		}
		catch (SQLException exception) {
			/* Throws common dao exception */
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			/* Close statement and result set */
			closeAll(statement,resultSet);
		}		
	}
	/**
	 * Gets the row in the AspContrato table with primary key
	 * 
	 * @param idcontrato     Contract id
	 * @param idorganization Organization id
	 * @return Returns the AspContrato with all values
	 * @throws DAOSysException If any error is sent
	 */
	public AspContrato getRecord(Integer idcontrato, Integer idorganization) throws DAOSysException {
		try {
			/* Keep values of the primary key */
			Object parameterValues[] = { idcontrato, idorganization};
			return (AspContrato) getGenericRecord(XML_GET_RECORD, parameterValues, AspContrato.class.getName());
		}
		catch (Exception exception) {
			exception.printStackTrace();
			/* Throws common dao exception */
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	/**
	 * Gets the row in the AspContrato table with the basic client contract
	 * 
	 * @param idorganization Organization id
	 * @return Returns the AspContrato with all values
	 * @throws DAOSysException If any error is sent
	 */
	public AspContrato getBasicContract(Integer idorganization) throws DAOSysException {
		try {
			/* Keep the organization id */
			Object parameterValues[] = { idorganization};
			return (AspContrato) getGenericRecord(XML_GET_BASIC_CONTRACT, parameterValues, AspContrato.class.getName());
		}
		catch (Exception exception) {
			exception.printStackTrace();
			/* Throws common dao exception */
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	/**
	 * Gets all AspContrato records for the organization
	 * 
	 * @param idorg Organization id
	 * @return Returns an array with the AspContrato records
	 */
	public AspContrato[] getAllRecordsByIdorg(Integer idorg) {
		try {
			Object parameterValues[] = { idorg };
			// No matching rows give an empty array.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS_BY_IDORG, parameterValues, AspContrato.class.getName());
			AspContrato rtn[] = new AspContrato[vec.size()];
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			/* Throws common dao exception */
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	/**
	 * Gets all AspContrato records of the table
	 * 
	 * @return Returns an array with the AspContrato records
	 */
	public AspContrato[] getAllRecords() {
		try {
			// GET_ALL_RECORDS takes no parameters, so null is passed.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspContrato.class.getName());
			AspContrato rtn[] = new AspContrato[vec.size()];
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			/* Throws common dao exception */
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	/**
	 * Updates a specified row in the table
	 * 
	 * @param x Object of the record to be updated
	 * @return x Object updated
	 * @throws DAOSysException If any error is sent
	 */
	public AspContrato updateRecord(AspContrato x) throws DAOSysException {
		/* Declare resultset */
		ResultSet resultSet = null;
		/* Declare prepare statement */
		PreparedStatement statement = null;
		/* Stablish connection to the database */
		try {
			stablishConnection();
			/* Keeps the object values */
			Object parameterValues[] = {
					x.getIdcontratopadre(),
					x.getIdcontratotype(),
					x.getNumeracion(),
					x.getFec_inicio(),
					x.getFec_fin(),					
					x.getFec_alta(),
					x.getFec_baja(),
					x.getDescuento(),					
					x.getFec_ini_desc(),
					x.getFec_fin_desc(),
					x.getSolicitud(),
					x.getContrato(),
					x.getIdcontrato(),
					x.getIdorganization()					
					};
			// The order above must match the UPD_RECORD placeholders: the data fields first, then
			// idcontrato and idorganization last. It is built by hand and does not follow
			// fieldNames.
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			/* Execute */
			statement.execute();
		} catch (Exception exception) {
			/* Throws common dao exception */
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			/* Close connection */
			closeAll(dbConnection, statement, resultSet);
		}
		/* Return */
		return x;
	}   
	/**
	 * Updates a specified row in the table, including its organization
	 * 
	 * @param x        Object of the record to be updated
	 * @param idcamara Id passed as the last statement parameter
	 * @return x Object updated
	 * @throws DAOSysException If any error is sent
	 */
	public AspContrato updateRecordByIdorg(AspContrato x, Integer idcamara) throws DAOSysException {
		/* Declare resultset */
		ResultSet resultSet = null;
		/* Declare prepare statement */
		PreparedStatement statement = null;
		/* Stablish connection to the database */
		try {
			stablishConnection();
			/* Keeps the object values */
			Object parameterValues[] = {
					x.getIdorganization(),
					x.getIdcontratopadre(),
					x.getIdcontratotype(),
					x.getNumeracion(),
					x.getFec_inicio(),
					x.getFec_fin(),					
					x.getFec_alta(),
					x.getFec_baja(),
					x.getDescuento(),					
					x.getFec_ini_desc(),
					x.getFec_fin_desc(),
					x.getSolicitud(),
					x.getContrato(),
					x.getIdcontrato(),
					idcamara					
					};
			// Order for UPD_RECORD_BIS: idorganization first, then the data fields, then
			// idcontrato, and idcamara as the last parameter.
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_BIS, parameterValues);
			/* Execute */
			statement.execute();
		} catch (Exception exception) {
			/* Throws common dao exception */
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			/* Close connection */
			closeAll(dbConnection, statement, resultSet);
		}
		/* Return */
		return x;
	}   
	/**
	 * Deletes a specified row in the table
	 * 
	 * @param idcontrato     Contract id
	 * @param idorganization Organization id
	 * @throws DAOSysException If any error is sent
	 */
	public void deleteRecord(Integer idcontrato, Integer idorganization) throws DAOSysException {
		/* Declare resultset */
		ResultSet resultSet = null;
		/* Declare prepare statement */
		PreparedStatement statement = null;
		/* Stablish connection to the database */
		try {
			stablishConnection();
			/* Keeps the object values */			
			Object parameterValues[] = { idcontrato , idorganization };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			/* Throws common dao exception */
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			/* Throws common dao exception */
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			/* Close connection */
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
