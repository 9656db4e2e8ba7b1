/*
 * Reads and writes document-cipher rows, identified by document id and user id and optionally an
 * orden value, by running named SQL statements loaded at construction from the DocumentCip.xml
 * resource. Single-row reads go through getGenericRecord and multi-row reads through
 * getPageRecords, both building DocumentCip objects from the class name. Writes open a connection
 * with stablishConnection, build a prepared statement from a statement name and a positional value
 * array, execute it and close everything in finally. Each array's order has to match its
 * statement's placeholders, and every failure surfaces as DAOSysException carrying only the
 * original message.
 */
package com.valnomex.esigna.platform.data.tablespace.documentCip;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class DocumentCipDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";

	private static final String XML_UPD_RECORD = "UPD_RECORD";

	private static final String XML_GET_RECORD = "GET_RECORD";

	private static final String XML_GET_RECORD_ORDEN = "GET_RECORD_ORDEN";

	private static final String XML_DEL_RECORD = "DEL_RECORD";

	private static final String XML_UPDATE_DOCKEY = "UPDATE_DOCKEY";

	private static final String XML_DEL_RECORD_BY_IDDOC = "DEL_RECORD_BY_IDDOC";

	private static final String XML_GET_RECORDS_BY_IDDOC = "GET_RECORDS_BY_IDDOC";

	private static final String XML_UPD_RECORD_GUID = "UPD_RECORD_GUID";
	private static final String XML_UPD_RECORD_GUID_ORDEN = "UPD_RECORD_GUID_ORDEN";

	private static final String TABLE_NAME = "DocumentCip";

	public DocumentCipDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The relative resource name resolves inside this class's package; any loading failure
			// is rethrown as DAOSysException with only the message.
			InputStream is = DocumentCipDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);

		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}

	}

	/**
	 * Returns the documentCip using the GET_RECORD statement
	 * @param idDoc		Document identifier
	 * @param idUser	User identifier
	 */
	public DocumentCip getRecord(Integer idDoc, Integer idUser) throws DAOSysException {
		DocumentCip documentCip = null;

		try {
			// Sets the parameter to use in the Statement
			Object[] parameterValues = new Object[2];

			parameterValues[0] = idDoc;
			parameterValues[1] = idUser;

			// Executes the stament
			documentCip = (DocumentCip) getGenericRecord(XML_GET_RECORD, parameterValues, DocumentCip.class.getName());

		} catch (Exception e) {
			e.printStackTrace();
			// The "SQLException" prefix is applied to any exception caught here, not only SQL
			// ones.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

		return documentCip;
	}	
	
	/**
	 * Same lookup narrowed by orden; values are bound as idDoc, idUser, orden for
	 * GET_RECORD_ORDEN.
	 */
	public DocumentCip getRecord(Integer idDoc, Integer idUser, Integer orden) throws DAOSysException {
		DocumentCip documentCip = null;

		try {
			// Sets the parameter to use in the Statement
			Object[] parameterValues = new Object[3];

			parameterValues[0] = idDoc;
			parameterValues[1] = idUser;
			parameterValues[2] = orden;

			// Executes the stament
			documentCip = (DocumentCip) getGenericRecord(XML_GET_RECORD_ORDEN, parameterValues, DocumentCip.class.getName());

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

		return documentCip;
	}	
	
	
	/**
	 * Returns the DocumentCip records using the GET_RECORDS_BY_IDDOC statement
	 * @param iddocument	Identifier of the document
	 */
	public DocumentCip[] getDocumentsCipByIddoc(Integer iddocument) throws DAOSysException {
		Vector docs = null;
		DocumentCip[] rtn = null;

		try {
			// Sets the parameter to use in the Statement
			Object[] parameterValues = new Object[1];

			parameterValues[0] = iddocument;

			// Executes the stament
			docs = getPageRecords(XML_GET_RECORDS_BY_IDDOC, parameterValues, DocumentCip.class.getName());

			// Create an array with the returned vector
			rtn = new DocumentCip[docs.size()];
			// Sizing the array to the vector makes toArray fill it in place, keeping the order
			// getPageRecords returned; no rows gives a zero-length array.
			docs.toArray(rtn);

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

		return rtn;
	}

	/**
	 * insertRecord
	 */
	public DocumentCip insertRecord(DocumentCip c) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// Seven values in DocumentCip.getParameterValues order, iddocument first and orden
			// last, so INS_RECORD must take its placeholders in that order.
			Object[] parameterValues = c.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return c;
	}

	/**
	 * Updates a DocumentCip
	 */
	public DocumentCip updateRecord(DocumentCip p) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			
			Object[] updParameterValues = new Object[5];
			// Data values iduser_cipher, dockey and fecciphed come first and the key pair last;
			// guid and orden are not among the values passed.
			updParameterValues[0] = p.getIdUserCipher();
			updParameterValues[1] = p.getDocKey();
			updParameterValues[2] = p.getFecAlta();
			updParameterValues[3] = p.getIdDocument();
			updParameterValues[4] = p.getIdUser();

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, updParameterValues);
			statement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		// The same object is returned unchanged; nothing is read back from the database.
		return p;
	}

	
	/**
	 * Updates DocumentCip.guid 
	 */
	public void updateRecordGuid(String key, Integer iddoc, Integer iduser) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			
			Object[] updParameterValues = new Object[3];
			// The guid value goes first and the document and user ids after it, matching
			// UPD_RECORD_GUID's placeholder order.
			updParameterValues[0] = key;
			updParameterValues[1] = iddoc;
			updParameterValues[2] = iduser;

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_GUID, updParameterValues);
			statement.execute();
		} catch (Exception ex) {
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	
	/**
	 * Same guid update with orden bound as a fourth value, using UPD_RECORD_GUID_ORDEN.
	 */
	public void updateRecordGuid(String key, Integer iddoc, Integer iduser, Integer orden) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			
			Object[] updParameterValues = new Object[4];
			updParameterValues[0] = key;
			updParameterValues[1] = iddoc;
			updParameterValues[2] = iduser;
			updParameterValues[3] = orden;

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_GUID_ORDEN, updParameterValues);
			statement.execute();
		} catch (Exception ex) {
			// Unlike most writes in this class, this path prints no stack trace and uses the
			// "Exception" prefix.
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Runs the UPDATE_DOCKEY statement. Always returns true.
	 */
	public boolean updateDocKey(String oldDocKey, String newDocKey) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object[] parameterValues = new Object[2];
			// newDocKey is bound first and oldDocKey second, so UPDATE_DOCKEY's placeholders must
			// take them in that order.
			parameterValues[0] = newDocKey;
			parameterValues[1] = oldDocKey;

			statement = buildSQLStatement(dbConnection, XML_UPDATE_DOCKEY, parameterValues);
			statement.execute();
			// A failure throws DAOSysException rather than returning false.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Deletes a record defined by the pk.
	 * 
	 * @param idDocument
	 *            Document identifier
	 * @param idUser
	 *            User identifier
	 */
	public void delete(Integer idDocument, Integer idUser) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object[] parameterValues = new Object[2];
			parameterValues[0] = idDocument;
			parameterValues[1] = idUser;

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

	}
	/**
	 * Deletes the records of a document.
	 * 
	 * @param idDocument
	 *            Document identifier
	 */
	public void delete_by_iddoc(Integer idDocument) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object[] parameterValues = new Object[1];
			// Only the document id is bound, so every row of that document is targeted regardless
			// of user.
			parameterValues[0] = idDocument;

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_IDDOC, parameterValues);
			statement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			// Runs on success and failure alike, releasing the connection and statement even when
			// execute throws.
			closeAll(dbConnection, statement, resultSet);
		}

	}

	
}
