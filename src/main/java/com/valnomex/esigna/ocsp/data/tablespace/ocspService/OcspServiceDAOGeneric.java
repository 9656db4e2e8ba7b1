/*
 * Gives create, read, update and delete access to service rows, with each SQL statement loaded
 * from an XML resource and looked up by its key name. The constructor sets the database name and
 * loads the statements, so it must succeed before any other call. Writes open a connection through
 * stablishConnection, build a statement from a positional parameter array and close everything in
 * finally. Reads go through getGenericRecord and getPageRecords, which map rows to OcspService.
 * Exceptions raised inside each method are rethrown as a DAOSysException carrying the original
 * message.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspService;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class OcspServiceDAOGeneric extends daoGeneric{

	private static final boolean TRACE = false;
	
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_SERVICES = "GET_ALL_SERVICES";
	
	private static final String TABLE_NAME = "OcspService";

	// CONSTRUCTOR
	public OcspServiceDAOGeneric(String pDatabase) throws DAOSysException {
		InputStream is = null;
		try {
			is = OcspServiceDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements( is);
		} catch (Exception e){
			throw new DAOSysException(e.getMessage());
		} finally {
			try {
				if ( is != null ) is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------------------
	public OcspService insertRecord(OcspService x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;
		try { 
			super.stablishConnection(); // obtengo nueva conexion
			// The id is fetched over the connection just opened, so this must follow
			// stablishConnection. It is set on x before the parameters are read, so the new id
			// goes out as the first insert value and the caller sees it in the returned object.
			x.setFieldValue(OcspService.FLD_IDSERVICE, getMAXRecord() );
			parameterValues = x.getParameterValues(); // get parameter set values
			// build the statement
			statement = super.buildSQLStatement( dbConnection, XML_INS_RECORD, parameterValues);
			// execute statement & get results
			statement.execute();
		} catch (Exception e){
			String MSG = "Exception: " + e.getMessage();
			throw new DAOSysException(MSG);
		} finally {
			parameterValues = null;
			super.closeAll( dbConnection, statement, resultSet );
		}
		return x;
	}

	/**
	 * Obtiene el próximo id más alto para el registro a insertar.
	 * @return id máximo
	 */
	private Integer getMAXRecord() {
		int resultado;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			statement = super.buildSQLStatement( dbConnection, XML_AUTOINC_ID, null );
			resultSet = statement.executeQuery();
			// The first column of the first row is taken as the id, and both a value of 0 and an
			// empty result give 1. For example, a result of 7 returns 7, while no row at all
			// returns 1.
			if ( resultSet.first() ){
				resultado = resultSet.getInt( 1 );
				if ( resultado == 0 ) resultado = 1;
				return new Integer( resultado );
			} else 
				return new Integer (1); // no hay ninguno, empiezo en 1
		} catch (SQLException e){
			String MSG = "SQLException: " + e.getMessage(); 
			throw new DAOSysException( MSG );
		} finally {
			// The connection is not passed here, because the calling insert still needs it for its
			// own statement.
			super.closeAll( statement, resultSet );
		}
	}
	
	// ---------------------------------------------------------------------------
	// Obtengo el objeto por su clave primaria
	// --------------------------------------------------------------------------
	public OcspService getRecord(Integer idservice) throws DAOSysException {
		Object[] parameterValues = null;
		OcspService e = null;
		try {
			Object[] parametros = { idservice };
			// The return value is fixed before finally runs, so clearing e there does not change
			// what the caller gets.
			e = (OcspService)super.getGenericRecord(XML_GET_RECORD, parametros, OcspService.class.getName());
			return e;
		} catch (Exception ex){
			ex.printStackTrace();
			String MSG = "SQLException: " + ex.getMessage();
			throw new DAOSysException(MSG);
		} finally {
			parameterValues = null;
			e = null;
		}
	}

	// ---------------------------------------------------------------------------
	// Obtengo todos los servicios
	//--------------------------------------------------------------------------
	public OcspService[] getAllServices() throws DAOSysException {
		OcspService[] rtn = null;
		try {
			Vector vec =  super.getPageRecords(XML_GET_ALL_SERVICES, null, OcspService.class.getName() );
			// With no rows the vector is empty and a zero-length array is returned; as in
			// getRecord, nulling rtn in finally does not affect the returned array.
			rtn = new OcspService[ vec.size() ];
			vec.toArray( rtn );
			return rtn;
		} catch (Exception e){
			e.printStackTrace();
			String MSG ="SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
		} finally {
			rtn = null;
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * update record for OcspService
	 * @param x
	 */
	public OcspService updateRecord(OcspService x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;
		try {
			super.stablishConnection();	// obtengo conexion
			// The id comes last here, unlike the insert where it comes first, so the array order
			// must match the placeholders of the UPD_RECORD statement.
			parameterValues = new Object[]{ x.getAlias(), x.getDbserver(), x.getDbname(), x.getDbpuerto(), x.getDbuser(), x.getDbpass(), x.getTomcatURL(), x.getIdservice() };
			statement = buildSQLStatement( dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e){
			String MSG = "Exception: " + e.getMessage();
			throw new DAOSysException(MSG);
	    } finally {
	    	parameterValues = null;
	    	super.closeAll( dbConnection, statement, resultSet );
	    } 
		return x;
	}
	
	/**
	 * borra el registro
	 */
	public void deleteRecord( Integer idservice ) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;
		// SQL errors are wrapped and thrown. Any other exception is printed, then wrapped and
		// thrown as well.
		try { 
			super.stablishConnection(); // obtengo nueva conexion
			// The id is the only parameter. No check is made on how many rows were removed, so
			// deleting an id that does not exist completes without error.
			parameterValues = new Object[]{ idservice };
			// build the statement
			statement = super.buildSQLStatement( dbConnection, XML_DEL_RECORD, parameterValues);
			// execute statement & get results
			statement.execute();
		} catch (SQLException e){
			String MSG = "SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
		} catch (Exception ex) {
			ex.printStackTrace();
			String MSG = "Exception: " + ex.getMessage();
			throw new DAOSysException(MSG);
		} finally {
			parameterValues = null;
			super.closeAll( dbConnection, statement, resultSet );
		}
	}
}
