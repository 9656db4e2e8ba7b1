/*
 * Reads and writes certificate audit rows using SQL statements looked up by key from a resource
 * file loaded in the constructor. Lookups by request go through the inherited getPageRecords
 * helper, which builds AuditoriaCertificado objects by class name. Inserts open a connection, bind
 * the model's ordered parameter values, execute the statement and close everything afterwards.
 */
package com.valnomex.esigna.camerfirmaocsp.auditoria_cert;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AuditoriaCertificadoDAOGeneric extends daoGeneric {
	
	private static final boolean TRACE = false;


	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_GET_CERTS_BY_REQUEST = "GET_CERTS_BY_REQUEST";
	private static final String TABLE_NAME = "AuditoriaCertificado";
	
	/* METODOS */

	public AuditoriaCertificadoDAOGeneric(String pDatabase)
	throws DAOSysException {
		InputStream is = null;
		try {
			is = AuditoriaCertificadoDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
			is = null;
		} catch (Exception e) {
			// Any load failure is rethrown with only its message; the original exception and its
			// trace are not kept.
			throw new DAOSysException(e.getMessage());
		} finally {
			is = null;
		}
	}
	
	public AuditoriaCertificado[] getCertsByRequest(Integer idreq) {
		Object[] parameterValues = null;
		Vector aud_cert = null;
		AuditoriaCertificado[] rtn = null;
		try {
			parameterValues = new Object[1];
			parameterValues[0] = idreq;

			// The class name lets the helper build one AuditoriaCertificado per returned row.
			aud_cert = getPageRecords(this.XML_GET_CERTS_BY_REQUEST, parameterValues, AuditoriaCertificado.class.getName());
			// The array is sized to the Vector, so a request with no rows yields an empty array.
			rtn = new AuditoriaCertificado[aud_cert.size()];
			aud_cert.toArray(rtn);
			return rtn;
				
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is printed and then rethrown with the "SQLException: " prefix, even
			// when it is not an SQL error.
			throw new DAOSysException("SQLException: "+ e.getMessage()); 
		} finally {
			aud_cert = null;
			parameterValues = null;
			rtn = null;
		}
	}
	
	public AuditoriaCertificado insertRecord(AuditoriaCertificado audcert) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null; 
		Object[] parameterValues = null;
		
		try {
			stablishConnection();
			parameterValues = audcert.getParameterValues();
			// Values are bound as idrequest, serial, estado, requestdate, the order from
			// getParameterValues, which must match the placeholders of INS_RECORD.
			statement = buildSQLStatement(dbConnection, this.XML_INS_RECORD, parameterValues);
			statement.execute();
									
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: "+ e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: "+ e.getMessage());
		} finally {
			parameterValues = null;
			// Runs on both success and failure; resultSet is never assigned, so null is passed for
			// it.
			closeAll(dbConnection, statement, resultSet);
		}
		
		// Returns the same object it was given; no generated key is read back, so getIdCert is
		// unchanged.
		return audcert;
	}
}
