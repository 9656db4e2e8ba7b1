/*
 * Reads and writes user-document rows through named SQL statements that the constructor loads from
 * the UserDocument.xml resource beside this class. Each public method builds a parameter array
 * whose order must match the placeholders of its named statement. It runs that statement on the
 * dbConnection inherited from daoGeneric and closes resources in a finally block. Query rows
 * become UserDocument objects through the inherited record mapping. An insert first gets the new
 * id from getMAXRecord over the same open connection, so that call must come after
 * stablishConnection and before the connection is closed.
 */
package com.valnomex.esigna.documents.data.tablespace.userdocument;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class UserDocumentDAOGeneric extends daoGeneric{
	
	private static final boolean TRACE = false;
	/**
	 * Each value is the key of a statement defined in UserDocument.xml and must match that file
	 * exactly.
	 */
	private static final String XML_GET_USER_DOCUMENTS="GET_USER_DOCUMENTS",
								XML_GET_SEND_DOCUMENTS="GET_SEND_DOCUMENTS",
								XML_GET_REC_DOCUMENTS="GET_REC_DOCUMENTS",
								XML_INS_RECORD="INS_RECORD",
								XML_AUTOINC_ID="AUTINC_ID",
								XML_GET_FILTER_DOCS_BY_TITLE_DESC="GET_FILTER_DOCS_BY_TITLE_DESC",
								XML_GET_USERDOCS_BY_IDDOC="GET_USERDOCS_BY_IDDOC",
								XML_UPD_USERDOC="UPD_USERDOC",
								XML_GET_RECORD="GET_RECORD";

	private static final String          TABLE_NAME        = "UserDocument";
		
	
	public UserDocumentDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// Any exception thrown while opening or loading the resource is rethrown as
			// DAOSysException carrying only the original message.
			InputStream is = UserDocumentDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);

		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	public UserDocument getRecord(Integer idUserDocument) throws DAOSysException {
		UserDocument doc;
		try {
			Object[] parameterValues = { idUserDocument };
			// The id fills the single GET_RECORD parameter; getGenericRecord is told the model
			// class by name, which is why the result is cast.
			doc = (UserDocument) super.getGenericRecord(XML_GET_RECORD, parameterValues, UserDocument.class.getName());
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return doc;
	}	
		
	public UserDocument[] getUserDocuments(Integer idUser) throws DAOSysException {
		
		try {
			Object[] parameterValues = { idUser};
			return this.getPageRecords(XML_GET_USER_DOCUMENTS, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public UserDocument[] getSendDocuments(Integer idUser) throws DAOSysException {
		
		try {
			Object[] parameterValues = { idUser};
			return this.getPageRecords(XML_GET_SEND_DOCUMENTS, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public UserDocument[] getRecDocuments(Integer idUser) throws DAOSysException {
		
		try {
			Object[] parameterValues = { idUser};
			return this.getPageRecords(XML_GET_REC_DOCUMENTS, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}	
	
	public UserDocument[] getFilterDocsByTitle(Integer idUser, String title, String desc){
		try {
			// Title and description are wrapped in % signs, the SQL LIKE wildcard, so the
			// statement can match them as substrings; e.g. "lease" becomes "%lease%".
			Object[] parameterValues = { idUser, "%"+title+"%", "%"+desc+"%"};
			// Calls the inherited three-argument getPageRecords, which returns a Vector, not the
			// private two-argument helper below.
			Vector udoc = this.getPageRecords(XML_GET_FILTER_DOCS_BY_TITLE_DESC,parameterValues, UserDocument.class.getName());
			UserDocument[] rtn = new UserDocument[udoc.size()];
			udoc.toArray(rtn);
			return rtn;	
		}catch (Exception exception) {
			exception.printStackTrace();
			// DAOSysException is unchecked, which is why this method and getUserDocsByIdDoc can
			// throw it without declaring it.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public UserDocument[] getUserDocsByIdDoc(Integer idDoc){
		try {
			Object[] parameterValues = { idDoc };
			Vector udoc = this.getPageRecords(XML_GET_USERDOCS_BY_IDDOC,parameterValues, UserDocument.class.getName());
			UserDocument[] rtn = new UserDocument[udoc.size()];
			udoc.toArray(rtn);
			return rtn;	
		}catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Shared by the three per-user queries. Only SQLException is wrapped here; other exceptions
	 * reach the calling method, which prints and wraps them. The finally block closes connection,
	 * statement and result set whether the query succeeds or fails.
	 */
	private UserDocument[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			super.stablishConnection();
			statement = super.buildSQLStatement(dbConnection, idMethod, parameterValues);
			resultSet = statement.executeQuery();
			// Metadata is taken from the prepared statement, not the result set, and handed to
			// getRecords together with the rows.
			ResultSetMetaData metadata = statement.getMetaData();
			Vector vecDocuments = super.getRecords(resultSet, metadata, UserDocument.class.getName());
			UserDocument[] udocs = new UserDocument[vecDocuments.size()];
			vecDocuments.toArray(udocs);
			return udocs;
				
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			super.closeAll(dbConnection, statement, resultSet);
		}
	}

	
	public UserDocument insertRecord(UserDocument model) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			super.stablishConnection();
			// Must follow stablishConnection, because getMAXRecord uses dbConnection without
			// opening it.
			Integer maxId = this.getMAXRecord();
			// The id has to be set before getParameterValues, since that array copies it into its
			// first slot.
			model.setId(maxId);
			Object[] parameterValues;
			parameterValues = model.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		} finally {
			super.closeAll(dbConnection, statement, resultSet);
		}
		// Returns the caller's own model, now carrying the generated id.
		return model;
	}

	public void updateRecord(UserDocument udoc) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			super.stablishConnection();
			// The order differs from getParameterValues: document id, title and description come
			// first and the row id last, matching the placeholders of UPD_USERDOC.
			Object[] parameterValues = new Object[4];
			parameterValues[0] = udoc.getIdDocument();
			parameterValues[1] = udoc.getTitle();
			parameterValues[2] = udoc.getDescription();
			parameterValues[3] = udoc.getId();
			statement = buildSQLStatement(dbConnection, XML_UPD_USERDOC, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}	
	
	/**
	 * Reads the next id from the AUTINC_ID query; falls back to 1 when there is no row or the value is 0.
	 * Uses the connection already opened by the caller.
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			statement = super.buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			// Worked cases: a result of 17 returns 17, and since getInt reads SQL NULL as 0, a
			// NULL result also becomes 1.
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0)
					resultado = 1;
				return new Integer(resultado);
			} else
				return new Integer(1);
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// The two-argument closeAll leaves dbConnection open because insertRecord still needs
			// it for the insert.
			closeAll(statement, resultSet);
		}
	}
	
		
	
}
