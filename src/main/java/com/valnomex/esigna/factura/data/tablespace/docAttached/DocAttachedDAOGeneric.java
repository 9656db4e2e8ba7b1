/*
 * Maps rows that link an invoice document id to an attached document id, using named SQL
 * statements loaded from DocAttached.xml beside this class. Single-row reads use getGenericRecord,
 * and list reads use getPageRecords, whose Vector is copied into a typed array. Inserts, updates
 * and deletes call stablishConnection, build a statement on the inherited dbConnection, execute
 * it, and close both in finally. Every failure reaches the caller as a DAOSysException.
 */
package com.valnomex.esigna.factura.data.tablespace.docAttached;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DocAttachedDAOGeneric extends daoGeneric {
	
	private static final boolean TRACE = false;
	
	private static final String XML_INS_RECORD = 					"INS_RECORD";
	private static final String XML_UPD_RECORD = 					"UPD_RECORD";
	private static final String XML_GET_RECORD = 					"GET_RECORD";
	private static final String XML_DEL_RECORD = 					"DEL_RECORD";
	private static final String XML_DEL_RECORD_BY_IDDOC = 			"DEL_RECORD_BY_IDDOC";

	private static final String XML_GET_RECORDS_BY_IDDOCINV =		"GET_RECORDS_BY_IDDOCINV";
	private static final String XML_GET_RECORD_BY_IDDOCATT =		"GET_RECORD_BY_IDDOCATT";
	private static final String XML_GET_ALL_RECORDS =				"GET_ALL_RECORDS";
	
	private static final String TABLE_NAME = "DocAttached";
	
	// Constructor --------------------------------------------
	public DocAttachedDAOGeneric(String pDatabase) throws DAOSysException {
		try {

			// The resource is resolved relative to this class's package. A failure here or in
			// loadSQLStatements becomes a DAOSysException that carries only the original message.
			final InputStream is = DocAttachedDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
			
		} catch(Exception x) {
			throw new DAOSysException(x.getMessage());
		}
	}
	
	public DocAttached insertRecord(DocAttached x) throws DAOSysException {
		ResultSet       rs     = null;
		PreparedStatement    insStmt   = null;
		Object[]        parameterValues; // holds the parameter values
		
		try {
			stablishConnection();
			// The array comes out as iddocinvoice and then iddocattached, following the order of
			// fieldNames in DocAttached.
			parameterValues = x.getParameterValues();
						
			insStmt = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
						
			insStmt.execute();    
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			super.closeAll(super.dbConnection, insStmt, rs);
		}
		return x;
	}
	
	
	public DocAttached getRecord (Integer pIddoc, Integer pIddocAtt) throws DAOSysException {
		DocAttached      // holds the DocAttached record
							rtn = null;
		Object[]        parmValues = null;
		
		try{
			
			// Buid the parameter values
			parmValues = new Object[] {pIddoc, pIddocAtt};
			
			// The invoice id and the attachment id are passed together as the key. The class name
			// lets the base class build the object that is cast to DocAttached.
			Object obj = getGenericRecord(XML_GET_RECORD, parmValues, DocAttached.class.getName());
			
			rtn = (DocAttached) obj;
			
		} catch (Exception x) {
			x.printStackTrace();
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		return rtn;
	}
	
	public DocAttached[] getRecordsByIddocinvoice(Integer pIdInvoice) throws DAOSysException {
		Vector           rtn = null;
		Object[]         parmValues = null;
		
		try{
			
			// Buid the parameter values
			parmValues = new Object[] {pIdInvoice};
			
			// Every row for one invoice comes back in a Vector, which is copied into an array of
			// its exact size; for example, three matching rows give an array of length three.
			rtn = getPageRecords(XML_GET_RECORDS_BY_IDDOCINV, parmValues, DocAttached.class.getName());
						
			DocAttached [] da = new DocAttached[rtn.size()];
			rtn.toArray(da);
			
			return da;
		}
		catch (Exception x) {
			x.printStackTrace();
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		finally{
			parmValues = null;
			rtn = null;
		}
	}
	
	public DocAttached getRecordByIddocattached (Integer pIdDocAtt) throws DAOSysException {
		DocAttached    rtn = null;
		Object[]         parmValues = null;
		
		try{
			
			// Buid the parameter values
			parmValues = new Object[] {pIdDocAtt};
						
			Object obj = getGenericRecord(XML_GET_RECORD_BY_IDDOCATT, parmValues, DocAttached.class.getName());
			rtn = (DocAttached) obj;
			
			// rtn is cleared in finally only after this return value has been evaluated, so the
			// caller still receives the record.
			return rtn;
		}
		catch (Exception x) {
			x.printStackTrace();
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		finally{
			parmValues = null;
			rtn = null;
		}
	}

	public DocAttached[] getAllRecords(){
		Vector vec;
		
		try{		
			// No parameters are passed for this statement, and the Vector is copied into an array
			// of its exact size, as in getRecordsByIddocinvoice.
			vec = getPageRecords(XML_GET_ALL_RECORDS, null, DocAttached.class.getName());
						
			DocAttached [] rtn = new DocAttached[vec.size()];
			vec.toArray(rtn);
			
			return rtn;
		}
		catch (Exception x) {
			x.printStackTrace();
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		finally{
			vec = null;
		}
	}
	
	public DocAttached updateRecord (DocAttached x) throws DAOSysException {
		ResultSet       rs     = null;
		PreparedStatement    updStmt   = null;
		Object[]        parameterValues; // holds the parameter values
		
		try {
			stablishConnection();
			// The invoice id and the attachment id are passed in the same order as for insert.
			// Every exception, including SQLException, is wrapped without its stack trace being
			// printed.
			parameterValues =  new Object[] {
					x.getIddocinvoice(),
					x.getIddocattached()
			};
						
			updStmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			updStmt.execute();
		}
		catch(Exception x1){
			throw new DAOSysException("Exception: " + x1.getMessage());
		}
		finally {
			super.closeAll(super.dbConnection, updStmt, rs);
		}
		return x;
	}
	
	/**
	 * SQL errors propagate as DAOSysException; other exceptions are printed and rethrown as
	 * DAOSysException, and the connection is closed either way.
	 */
	public void deleteRecord (Integer pIdDoc, Integer pIdAttach) throws DAOSysException {
		
		ResultSet rs = null;
		PreparedStatement    delStmt   = null;
		Object[]         parameterValues;
		
		try {
			stablishConnection();
			
			// The two ids are bound in the same order that getRecord uses.
			parameterValues = new Object[]{pIdDoc, pIdAttach};
						
			delStmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			delStmt.execute();
		}
		catch (SQLException x) {
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		catch(Exception x1){
			x1.printStackTrace();
			throw new DAOSysException("Exception: " + x1.getMessage());
		}
		finally {
			super.closeAll(super.dbConnection, delStmt, rs);
		}
	}	
	
	public void deleteRecordByiddocattached(Integer pIdAttach) throws DAOSysException {	
		ResultSet rs = null;
		
		PreparedStatement    delStmt   = null;
		Object[]         parameterValues;
		
		try {
			stablishConnection();
			
			// Only the attachment id is passed, so this uses the single-parameter
			// DEL_RECORD_BY_IDDOC statement rather than DEL_RECORD.
			parameterValues = new Object[]{pIdAttach};
						
			delStmt = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_IDDOC, parameterValues);
			delStmt.execute();
		}
		catch (SQLException x) {
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		catch(Exception x1){
			x1.printStackTrace();
			throw new DAOSysException("Exception: " + x1.getMessage());
		}
		finally {
			// This runs whether the delete succeeded or threw, releasing the connection opened by
			// stablishConnection.
			super.closeAll(super.dbConnection, delStmt, rs);
		}
	}	
}
