package com.valnomex.esigna.batch.data.tablespace.auditoria;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class auditoriaDAOGeneric extends daoGeneric{
	
	/**
	 * Flag de debug.
	 */
	private static final boolean TRACE=false;

	/**
	 * Nombres de las setencias SQL.
	 */
	private static final String XML_GET_AUDITORIA="GET_AUDITORIA";
	private static final String XML_GET_RECORD="GET_RECORD";
	private static final String XML_GET_SIGNED_FILES="GET_SIGNED_FILES";
	private static final String XML_INSERT_BLOB="INSERT_BLOB";

	/**
	 * Nombre de la tabla.
	 */
	private static final String TABLE_NAME="auditoria";

	/**
	 * mDatabase is set before loadSQLStatements runs. auditoria.xml is resolved relative to this
	 * class's package.
	 */
	public auditoriaDAOGeneric(String pDatabase) throws DAOSysException {
		try {					
			mDatabase=pDatabase;			
			InputStream is=auditoriaDAOGeneric.class.getResourceAsStream("auditoria.xml");
			mDatabase=pDatabase;
			loadSQLStatements(is);
		}
		catch (Exception e) {
		  throw new DAOSysException (e.getMessage());
		}
	}
	
	/**
	 * Obtiene el registro de auditoria con el guid indicado.
	 * @param guid El identificador del registro.
	 * @return El registro encontrado, o null si no existe.
	 * @throws DAOSysException
	 */
	public auditoria getRecord(String guid) throws DAOSysException {
		auditoria resultado=null;
		PreparedStatement statement=null;
		ResultSet resultSet=null;
		if (TRACE) System.out.println(this.getClass().getName()+".getrecord(String"+guid + ")");
		try {

			//1. Obtenemos el recordSet de la llamada a la base de datos
			Object []parameterValues= {guid};
			stablishConnection();
			statement=buildSQLStatement(dbConnection, XML_GET_RECORD, parameterValues);
			resultSet=statement.executeQuery();

			//2. Creamos vector de resultados y lo iniciamos con los datos de la consulta
			ResultSetMetaData metadata = statement.getMetaData();
			
			Vector vector = getRecords(resultSet,metadata, auditoria.class.getName());

			// Each row overwrites resultado, so the last matching row is returned, or null when
			// none matches.
			for (int i=0;i<vector.size();i++) {

			   resultado=(auditoria)vector.elementAt(i);
			 }
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
		finally {
			closeAll(dbConnection,statement,resultSet);
		}
			return resultado;
	 }
	
	/**
	 * Obtiene todos los registros de auditoria.
	 * @return
	 * @throws DAOSysException
	 */
	public auditoria[] getAuditoria() throws DAOSysException {
		try {
			Object[] parameterValues = null;   		  
			// This calls the private two-argument overload, which opens and closes its own
			// connection. Every exception, including its DAOSysException, is wrapped again here.
			return getPageRecords(XML_GET_AUDITORIA, parameterValues);
			 
		} catch (Exception exception) {					
					exception.printStackTrace();
					throw new DAOSysException ("SQLException: "+exception.getMessage());			   
		}
	}
	
	/**
	 * Obtiene los archivos firmados.
	 * @return
	 * @throws DAOSysException
	 */
	public auditoria[] getSignedFiles() throws DAOSysException {
		try {
			Object[] parameterValues = null;   		  
			return getPageRecords(XML_GET_SIGNED_FILES, parameterValues);
			 
		} catch (Exception exception) {					
					exception.printStackTrace();
					throw new DAOSysException ("SQLException: "+exception.getMessage());			   
		}
	}
	/**
	 * Retrieves a filtered list of audit records.
	 *
	 * @param f The filter to apply.
	 */
	public auditoria[] getFilteredRecords(FilterDefinition f) {
		auditoria[] audit=null;
		Vector vecAuditoria=null;
		   
		try {
			// This uses the same GET_AUDITORIA statement as getAuditoria, with the filter handed
			// to getDirectRecords.
			vecAuditoria=super.getDirectRecords(XML_GET_AUDITORIA, f, auditoria.class.getName());
			audit = new auditoria[vecAuditoria.size()];
			vecAuditoria.toArray(audit);
		} catch(Exception e) {
			// Any exception returns null rather than throwing, while no matches gives a
			// zero-length array. Callers can tell failure from an empty result by the null.
			return null;
		}
			return audit;
	}
	/**
	 * Retrieves a filtered list of signed files.
	 *
	 * @param f The filter to apply.
	 */
	public auditoria[] getSignedFilteredRecords(FilterDefinition f) {
		auditoria[] audit=null;
		Vector vecAuditoria=null;
		   
		try {
			// This uses the same GET_SIGNED_FILES statement as getSignedFiles, with the filter
			// handed to getDirectRecords. As in getFilteredRecords, failure gives null.
			vecAuditoria=super.getDirectRecords(XML_GET_SIGNED_FILES, f, auditoria.class.getName());
			audit = new auditoria[vecAuditoria.size()];
			vecAuditoria.toArray(audit);
		} catch(Exception e) {
			return null;
		}
			return audit;
	}
	
	/**
	 * Ejecuta la sentencia indicada y devuelve los registros obtenidos.
	 * @param idMethod
	 * @param parameterValues
	 * @return
	 * @throws DAOSysException
	 */
	private auditoria[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException {
		    // Only SQLException is wrapped. The finally block always closes the connection,
		    // statement and result set, even on success.
		    ResultSet           resultSet = null;
		    PreparedStatement   statement = null;
		    try {

		    	stablishConnection();
		    	statement = buildSQLStatement(dbConnection, idMethod, parameterValues);
		    	resultSet = statement.executeQuery();
		    	
		    	ResultSetMetaData metadata = statement.getMetaData();
		    	Vector vecDocuments = super.getRecords(resultSet, metadata, auditoria.class.getName());
		    	auditoria[] invs = new auditoria[vecDocuments.size()];
		    	vecDocuments.toArray(invs);
		    	return invs;
		    } catch (SQLException sqlEx) {
		    	// Re-throw the exception.
		    	throw new DAOSysException ("SQLException: "+sqlEx.getMessage());
		    } finally {
		    	closeAll(dbConnection,statement,resultSet);
		    }
	}
	
	/**
	 * Introduce el Blob de la firma en la BBDD.
	 * @param descrip
	 * @param blob
	 * @throws DAOSysException 
	 */
	public void insertBlob(String descrip, String blob) throws DAOSysException {
		    ResultSet           resultSet = null;
		    PreparedStatement   statement = null;
		    try {
		    	stablishConnection();
		    	// The order must match the INSERT_BLOB placeholders: description first, then blob.
		    	Object[] parameterValues = new Object[] {descrip, blob};
		    	statement = buildSQLStatement(dbConnection, XML_INSERT_BLOB, parameterValues);
		    	statement.execute();
		    } catch (SQLException sqlEx) {
		    	// Re-throw the exception.
		    	throw new DAOSysException ("SQLException: "+sqlEx.getMessage());
		    } finally {
		    	closeAll(dbConnection,statement,resultSet);
		    }
	}
}
