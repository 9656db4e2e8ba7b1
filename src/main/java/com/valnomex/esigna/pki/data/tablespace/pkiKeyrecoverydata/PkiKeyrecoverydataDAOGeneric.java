/*
 * Reads and writes key-recovery rows, keyed by certificate serial number plus issuer DN, by
 * running named SQL statements loaded at construction from the PkiKeyrecoverydata.xml resource.
 * Each write opens a connection with stablishConnection, builds a prepared statement from a
 * statement name and a positional value array, executes it and closes everything in finally. Reads
 * go through getGenericRecord, which builds a PkiKeyrecoverydata from the row. The order of values
 * in each array must match the placeholder order of the matching statement in that resource.
 */
package com.valnomex.esigna.pki.data.tablespace.pkiKeyrecoverydata;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAOGeneric for the PkiKeyrecoverydata table
 */
public class PkiKeyrecoverydataDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";

	private static final String TABLE_NAME = "PkiKeyrecoverydata";

	/**
	 * Constructor
	 */
	public PkiKeyrecoverydataDAOGeneric(String pDatabase) throws DAOSysException {

		try {
			// The relative resource name resolves inside this class's package, and any failure
			// while loading is rethrown as a DAOSysException carrying only the message.
			InputStream is = PkiKeyrecoverydataDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);

		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}

	/**
	 * Inserts a new record in the table
	 */
	public PkiKeyrecoverydata insertRecord(PkiKeyrecoverydata x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();

			// Values arrive in getParameterValues order, certsn first and keydata last, so
			// INS_RECORD must list its placeholders in that order.
			Object[] parameterValues = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception ex) {
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			// Runs on success and failure alike, so the connection and statement are released even
			// when execute throws.
			closeAll(dbConnection, statement, resultSet);
		}

		// The same object is returned unchanged; nothing produced by the database is read back
		// into it.
		return x;
	}
	
	/**
	 * Returns the selected object (PkiKeyrecoverydata) using the GET_RECORD statement
	 * 
	 * @param certSN
	 *            certificate serial number
	 * @param issuerDN
	 *            issuer DN
	 * @return PkiKeyrecoverydata
	 */
	public PkiKeyrecoverydata getRecord(String certSN, String issuerDN) throws DAOSysException {
		PkiKeyrecoverydata pkiKeyrecoverydata = null;

		try {
			// Prepara los parámetros a usar en el Statement
			Object[] parameterValues = new Object[2];
			parameterValues[0] = certSN;
			parameterValues[1] = issuerDN;

			// The class name tells getGenericRecord which type to build from the row; any
			// exception is printed and rethrown as DAOSysException with only its message.
			pkiKeyrecoverydata = (PkiKeyrecoverydata) getGenericRecord(XML_GET_RECORD, parameterValues, PkiKeyrecoverydata.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

		return pkiKeyrecoverydata;
	}
	
	/**
	 * Updates a record in the table
	 */
	public PkiKeyrecoverydata updateRecord(PkiKeyrecoverydata x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			
			// Data values come first and the key pair last, so UPD_RECORD's placeholders take
			// username, markedasrecoverable and keydata before certsn and issuerdn.
			Object[] updParameterValues = new Object[5];
			updParameterValues[0] = x.getUsername();
			updParameterValues[1] = x.getMarkedAsRecoverable();
			updParameterValues[2] = x.getKeyData();
			updParameterValues[3] = x.getCertSN();
			updParameterValues[4] = x.getIssuerDN();

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, updParameterValues);
			statement.execute();
		} catch (Exception ex) {
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	/**
	 * Deletes a record defined by the pk
	 */
	public void deleteRecord(final String certSN, final String issuerDN) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object[] parameterValues = new Object[2];
			parameterValues[0] = certSN;
			parameterValues[1] = issuerDN;

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException ex) {
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} catch (Exception es) {
			// Exceptions other than SQLException land here and are the only ones whose stack trace
			// is printed; both paths rethrow as DAOSysException keeping only the message.
			es.printStackTrace();
			throw new DAOSysException("Exception: " + es.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
}
