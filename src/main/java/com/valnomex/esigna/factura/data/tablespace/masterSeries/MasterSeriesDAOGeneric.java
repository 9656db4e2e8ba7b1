/*
 * Maps rows of the MasterSeries table, and their provider-specific variants, to MasterSeries
 * objects through SQL statements that the constructor loads by key from the MasterSeries.xml
 * resource. Write methods open the inherited connection, bind values by position to the statement
 * named by their key, execute it and close everything in a finally block. Read methods hand a key,
 * a parameter array and the MasterSeries class name to inherited helpers, and copy any Vector
 * result into a typed array. Calls on one instance share the inherited dbConnection field, so the
 * constructor must finish loading statements before any other method runs.
 */
package com.valnomex.esigna.factura.data.tablespace.masterSeries;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 * DAO whose constants are lookup keys into the loaded XML, not SQL text, so renaming one needs the
 * matching entry in MasterSeries.xml.
 */
public class MasterSeriesDAOGeneric extends daoGeneric
{
	/** Enabler to show messages on system log. */
	private static final boolean TRACE = false;

	/** Constants definition */
	private static final String XML_INS_RECORD = "INS_RECORD";

	private static final String XML_UPD_RECORD = "UPD_RECORD";

	private static final String XML_GET_RECORD = "GET_RECORD";

	private static final String XML_GET_RECORD_RECTIFICATIVA = "GET_RECORD_RECTIFICATIVA";

	private static final String XML_DEL_RECORD = "DEL_RECORD";

	private static final String XML_GET_ALL_RECORDS_BY_IDORG = "GET_ALL_RECORDS_BY_IDORG";

	private static final String XML_GET_ALL_RECORDS_BY_IDORG_SERIAL = "GET_ALL_RECORDS_BY_IDORG_SERIAL";

	private static final String XML_GET_FILTERED_SERIES = "GET_FILTERED_SERIES";	

	private static final String XML_GET_ALL_RECORDS_BY_IDORG_CORRECTIVE_SERIAL = "GET_ALL_RECORDS_BY_IDORG_CORRECTIVE_SERIAL";

	private static final String XML_INS_RECORD_PROVIDER = "INS_RECORD_PROVIDER";

	private static final String XML_GET_SERIE_PROVIDER = "GET_SERIE_PROVIDER";

	private static final String XML_GET_ALL_SERIE_PROVIDER = "GET_ALL_SERIE_PROVIDER";

	private static final String XML_GET_ALL_SERIE_PROVIDER_NOT_REC = "GET_ALL_SERIE_PROVIDER_NOT_REC";

	private static final String XML_GET_RECTIFICATIVA_PROVIDER = "GET_RECTIFICATIVA_PROVIDER";

	private static final String XML_UPD_RECORD_PROVIDER = "UPD_RECORD_PROVIDER";

	private static final String XML_GET_RECORD_PROV = "GET_RECORD_PROV";

	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	private static final String TABLE_NAME = "MasterSeries";

	/**
	 * Loads the statement catalogue once; the resource is resolved relative to this class's
	 * package, so MasterSeries.xml must sit beside it on the classpath.
	 */
	public MasterSeriesDAOGeneric(String pDatabase) throws DAOSysException {
		InputStream is = null;

		try {
			is = MasterSeriesDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			this.mDatabase = pDatabase;

			// Load all the sql statements declared on XML file
			this.loadSQLStatements(is);
		} catch (Exception e) {
			// Any failure, including a missing resource or bad XML, is rethrown with only the
			// original message, so the stack trace of the cause is not kept.
			throw new DAOSysException(e.getMessage());
		}
	}

	/**
	 * Inserts using the bean's own ordered parameter array and returns the same object unchanged,
	 * so any database-generated values are not read back.
	 */
	public MasterSeries insertRecord(MasterSeries x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			Object[] parameterValues = x.getParameterValues();

			// Query execution
			statement = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			// Runs on success and failure alike; resultSet stays null here because inserts produce
			// no rows to read.
			this.closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}

	/**
	 * Same as insertRecord but binds the provider id as one extra trailing parameter for the
	 * provider insert statement.
	 */
	public MasterSeries insertSerieProvider(MasterSeries x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValuesAux = null;
		Object[] parameterValues = null;

		try {
			this.stablishConnection();
			parameterValuesAux = x.getParameterValues();
			// The new array is one slot longer than the bean's values; for example 5 bean values
			// give a 6-slot array with the provider id at index 5, so the provider placeholder
			// must come last in INS_RECORD_PROVIDER.
			parameterValues = new Object[parameterValuesAux.length + 1]; 
			// Copy previous array into the new one
			System.arraycopy(parameterValuesAux, 0, parameterValues, 0, parameterValuesAux.length);
			parameterValues[parameterValues.length-1] = x.getIdprovider();
			

			// Query execution
			statement = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD_PROVIDER, parameterValues);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			this.closeAll(dbConnection, statement, resultSet);
			parameterValuesAux = null;
			parameterValues = null;
		}
		return x;
	}

	/**
	 * Fetches one series by its key pair; the order serie then organization must match the
	 * placeholders of GET_RECORD.
	 */
	public MasterSeries getRecord(String serie, Integer idorganization) throws DAOSysException {
		try {
			Object[] parameterValues = { serie, idorganization };
			return (MasterSeries) this.getGenericRecord(XML_GET_RECORD, parameterValues, MasterSeries.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public MasterSeries getRecordProv(String serie, Integer idorganization, Integer idprov) throws DAOSysException {
		try {
			Object[] parameterValues = { serie, idorganization, idprov };
			return (MasterSeries) this.getGenericRecord(XML_GET_RECORD_PROV, parameterValues, MasterSeries.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public MasterSeries getRecordRectificativa(Integer idorganization) throws DAOSysException {
		try {
			Object[] parameterValues = { idorganization };
			return (MasterSeries) getGenericRecord(XML_GET_RECORD_RECTIFICATIVA, parameterValues, MasterSeries.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}
	
	/**
	 * Uses the same statement key as getRecordRectificativa but keeps every matching row instead
	 * of a single record.
	 */
	public MasterSeries[] getRecordsRectificativa(Integer idorganization) throws DAOSysException {
		try {
			Object[] parameterValues = { idorganization };

			Vector vec = this.getPageRecords(XML_GET_RECORD_RECTIFICATIVA, parameterValues, MasterSeries.class.getName());
			// The array is sized to the Vector, so toArray fills it exactly; an empty result
			// yields a zero-length array, not null.
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public MasterSeries getRectificativaProvider(Integer idorganization, Integer idprovider) throws DAOSysException {
		try {
			Object[] parameterValues = { idorganization, idprovider };
			return (MasterSeries) getGenericRecord(XML_GET_RECTIFICATIVA_PROVIDER, parameterValues, MasterSeries.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public MasterSeries getSerieProvider(String serie, Integer idorganization, Integer idprovider) throws DAOSysException {
		try {
			Object[] parameterValues = { serie, idorganization, idprovider };
			return (MasterSeries) getGenericRecord(XML_GET_SERIE_PROVIDER, parameterValues, MasterSeries.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	/**
	 * Returns all series of one organization and provider; getAllSerieProviderNotRec differs only
	 * in the statement key it runs.
	 */
	public MasterSeries[] getAllSerieProvider(Integer idorganization, Integer idprovider) throws DAOSysException {
		try {
			Object[] parameterValues = { idorganization, idprovider };

			Vector vec = this.getPageRecords(XML_GET_ALL_SERIE_PROVIDER, parameterValues, MasterSeries.class.getName());
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public MasterSeries[] getAllSerieProviderNotRec(Integer idorganization, Integer idprovider) throws DAOSysException {
		try {
			Object[] parameterValues = { idorganization, idprovider };

			Vector vec = this.getPageRecords(XML_GET_ALL_SERIE_PROVIDER_NOT_REC, parameterValues, MasterSeries.class.getName());
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	/**
	 * Passes null as the parameter array because GET_ALL_RECORDS is run with nothing to bind.
	 */
	public MasterSeries[] getAllRecords() {
		try {
			Vector vec = this.getPageRecords(XML_GET_ALL_RECORDS, null, MasterSeries.class.getName());
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * This method retrieves all the Master series from a search with filters.
	 *
	 * @param f 				The filter definition
	 * @return 	MasterSeries[]	The filtered series list, or null on error
	 **/
	public MasterSeries[] getFilteredSeries(FilterDefinition f) throws DAOSysException {
		MasterSeries[] ms = null;
		Vector vecSeries = null;

		try {
			// get MasterSeries.
			vecSeries = super.getDirectRecords(XML_GET_FILTERED_SERIES, f,MasterSeries.class.getName());
			ms = new MasterSeries[vecSeries.size()];
			vecSeries.toArray(ms);
		}
		catch (Exception e) {
			// error during data access operations
			return null;
		}
		
		return ms;
	}
	
	/**
	 * This method return all records with organization identifier.
	 *
	 * @param idorganization    Organization identifier
	 */
	public MasterSeries[] getAllRecordsByIdorg(Integer idorganization) {
		try {
			Object[] parameterValues = { idorganization };

			Vector vec = this.getPageRecords(XML_GET_ALL_RECORDS_BY_IDORG, parameterValues, MasterSeries.class.getName());
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * This method return all records with organization identifier and a year used to calculate the serial.
	 *
	 * @param idorg		Organization identifier
	 * @param year		Year; the current one when null
	 */
	public MasterSeries[] getAllRecordsByIdorgSerial(Integer idorg, Integer year) {
		try {
			if (year == null) {
				// A null year becomes the current year of the default-zone calendar at call time.
				year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			}
			// The organization id is bound twice, at positions 1 and 3, with the year at position
			// 2, because the serial statement expects three placeholders in that order.
			Object[] parameterValues = { idorg, year, idorg };

			Vector vec = this.getPageRecords(XML_GET_ALL_RECORDS_BY_IDORG_SERIAL, parameterValues, MasterSeries.class.getName());
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * This method return all records with organization identifier and a year used to calculate the corrective serial.
	 *
	 * @param idorg		Organization identifier
	 * @param year		Year; the current one when null
	 */
	public MasterSeries[] getAllRecordsByIdorgCorrectiveSerial(Integer idorg, Integer year) {
		try {
			if (year == null) {
				year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			}
			// Same three-value layout as the serial lookup (organization, year, organization),
			// bound to the corrective-serial statement instead.
			Object[] parameterValues = { idorg, year, idorg };

			Vector vec = this.getPageRecords(XML_GET_ALL_RECORDS_BY_IDORG_CORRECTIVE_SERIAL, parameterValues, MasterSeries.class.getName());
			MasterSeries[] rtn = new MasterSeries[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}	
	
	/**
	 * Updates description and both dates of the row found by serie and organization, and returns
	 * the passed object as it is.
	 */
	public MasterSeries updateRecord(MasterSeries x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			// Changeable fields come first and the key fields last, so UPD_RECORD must list its
			// placeholders in this order.
			Object[] parameterValues = { x.getDescripcion(), x.getFec_alta(), x.getFec_baja(), x.getSerie(), x.getIdorganization() };

			// Query execution
			statement = this.buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();

		} catch (Exception e) {
			// Unlike the insert path, no stack trace is printed before rethrowing; only the
			// message reaches the caller.
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			this.closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}


	public MasterSeries updateRecordProvider(MasterSeries x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			// The provider id is bound twice, at positions 4 and 7, between the three changed
			// fields and after the serie and organization keys, matching the placeholder order of
			// UPD_RECORD_PROVIDER.
			Object[] parameterValues = { x.getDescripcion(), x.getFec_alta(), x.getFec_baja(), x.getIdprovider(), x.getSerie(), x.getIdorganization(), x.getIdprovider() };

			// Query execution
			statement = this.buildSQLStatement(this.dbConnection, XML_UPD_RECORD_PROVIDER, parameterValues);
			statement.execute();

		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			this.closeAll(dbConnection, statement, resultSet);
		}
		return x;
	}


	/**
	 * Deletes by the same serie and organization pair used by getRecord and updateRecord.
	 */
	public void deleteRecord(String serie, Integer idorganization) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			Object[] parameterValues = { serie, idorganization };

			// Query execution
			statement = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			// Always runs, so the shared connection and statement are released even when execution
			// throws.
			this.closeAll(dbConnection, statement, resultSet);
		}
	}
}
