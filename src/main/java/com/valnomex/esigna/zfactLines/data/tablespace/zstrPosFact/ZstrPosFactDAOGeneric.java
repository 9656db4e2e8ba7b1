/*
 * Reads and writes ZstrPosFact rows through the daoGeneric base, picking SQL loaded from
 * ZstrPosFact.xml by its XML_ key and passing an ordered parameter array. Write methods open a
 * connection, build and execute the statement, then hand the connection and statement to closeAll
 * in finally. Read methods go through getPageRecords, or getGenericRecord for a single row, which
 * build model objects from the class name. The generic methods key a row by cif alone, while the
 * two lookups at the end query by CIF or by the SAP argument against the named pool, log context
 * on failure and rethrow.
 */
package com.valnomex.esigna.zfactLines.data.tablespace.zstrPosFact;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class ZstrPosFactDAOGeneric extends daoGeneric {
	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORDS_BY_PROV = "GET_RECORDS_BY_PROV";
	private static final String XML_GET_FILTERED_RECORDS_BY_SAP_PROV = "GET_FILTERED_RECORDS_BY_SAP_PROV";
	
	private static final String TABLE_NAME = "ZstrPosFact";
	
	/**
	 * Only the two lookup methods at the end pass this pool name; the other methods call the base
	 * without it.
	 */
	private static final String POOL_DB2 = "DB_pool";
	
	/**
	 * A single logger shared by all instances and used only by the lookup methods.
	 */
	protected static LogToolbox log = LogToolbox.createLogInstance();

	
	public ZstrPosFactDAOGeneric(String pDatabase) throws DAOSysException {
		try {		
			// Resolved relative to this class's package, so the XML must sit beside the class.
			InputStream is = ZstrPosFactDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase=pDatabase;
			super.loadSQLStatements(is);
		}
		catch(Exception e){
			// Only the cause's message is kept in the wrapped exception.
			throw new DAOSysException(e.getMessage());
		}	
	}
	
	/**
	 * Sends tax_code exactly as it is stored, as updateRecord does.
	 */
	public ZstrPosFact insertRecord(ZstrPosFact x) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Parameters follow fieldNames: cif, ebeln, ebelp, tax_code, cantidad_linea,
			// importe_linea, texto_linea.
			Object[] parameterValues = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally {
			// resultSet stays null; closeAll runs whether the execute succeeded or failed.
			closeAll(dbConnection, statement, resultSet);
		}

		// Returns the given instance unchanged.
		return x;
	}

	public ZstrPosFact getRecord(String cif) throws DAOSysException {
		try {
			// Looks up the row by cif alone.
			Object[] parameterValues = new Object[] { cif };
			ZstrPosFact e = (ZstrPosFact) super.getGenericRecord(XML_GET_RECORD, parameterValues, ZstrPosFact.class.getName());
		
		return e;
		} catch(Exception ex) {
			ex.printStackTrace();
		throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}
	
	public ZstrPosFact[] getAllRecords(){
		try {
			// Passes null parameters because this statement takes none; an empty result gives an
			// empty array.
			Vector vec = super.getPageRecords(XML_GET_ALL_RECORDS, null, ZstrPosFact.class.getName());
			ZstrPosFact[] rtn = new ZstrPosFact[vec.size()];
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}
	
	/**
	 * cif goes last as the key. The tax code is sent as stored (insert order, index 3), not the
	 * mapped value from getTax_code.
	 */
	public ZstrPosFact updateRecord(ZstrPosFact x) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// The six changed columns go in the same order as in insertRecord, without the leading
			// cif.
			Object[] parameterValues = new Object[] { x.getEbeln(), x.getEbelp(), x.getParameterValues()[3], x.getCantidad_linea(),
					x.getImporte_linea(), x.getTexto_linea(), x.getCif() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception ex) {
			// Unlike insertRecord, this wraps the failure without printing its stack trace.
			throw new DAOSysException("Exception: " + ex.getMessage());
		}

		finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	/**
	 * Every failure reaches the caller as a DAOSysException. Exceptions other than SQLException are
	 * printed first.
	 */
	public void deleteRecord(String cif) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			Object[] parameterValues = new Object[] { cif };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();

		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		}  catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}

	}

////////////////////////
//  Funciones propias
////////////////////////

	public ZstrPosFact [] getZfactLinesById(String CIF) throws DAOSysException {
		try {
			// Unlike the generic reads, this passes POOL_DB2 as a fourth argument to
			// getPageRecords; an empty result gives an empty array.
			Object[] parameterValues = new Object[] { CIF };
			Vector vec = super.getPageRecords(XML_GET_RECORDS_BY_PROV, parameterValues, ZstrPosFact.class.getName(), POOL_DB2);
			ZstrPosFact[] rtn = new ZstrPosFact[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch(Exception ex) {
			ex.printStackTrace();
			// On failure, logs the CIF that was queried and the current time between marker lines
			// before wrapping the exception, so the log ties the error to its request.
			log.error("################## -------------- ###########");
			log.error("El CIF del proveedor que ha realizado la consulta es: "+ CIF);
			log.error("Fecha de error: "+ new Date());
			log.errorWithTrace("Error en ZstrPosFact: "+ ex, null);
			log.error("################## -------------- ###########");
		throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}
	
	public ZstrPosFact[] getFilteredZstrPosFactBySap(String SAP) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] { SAP };
			// Follows the same steps as getZfactLinesById, but with the
			// GET_FILTERED_RECORDS_BY_SAP_PROV statement and the SAP value as its only parameter.
			Vector vec = super.getPageRecords(XML_GET_FILTERED_RECORDS_BY_SAP_PROV, parameterValues, ZstrPosFact.class.getName(), POOL_DB2);
			ZstrPosFact[] rtn = new ZstrPosFact[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch(Exception ex) {
			ex.printStackTrace();
			log.error("################## -------------- ###########");
			// Logs the SAP value that was sent, in place of a CIF.
			log.error("El pedido de SAP que se envia es: "+ SAP);
			log.error("Fecha de error: "+ new Date());
			log.errorWithTrace("Error en ZstrPosFact: "+ ex, null);
			log.error("################## -------------- ###########");
		throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}
}
