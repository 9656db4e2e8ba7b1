package com.valnomex.esigna.ocsp.data.tablespace.ocspContrato;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Esta clase es un acceso a los datos OCSP respecto a la entidad OCSPContrato
 *
 *
**/

public class OCSPContratoDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;	

	/*
	 * Nombres de los objetos XML usados en BD
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_UPD2_RECORD = "UPD2_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_CLIENT = "GET_RECORD_BY_CLIENT";
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_GET_RECORD_BY_IDCONTRACT = "GET_RECORD_BY_IDCONTRACT";
	private static final String XML_GET_CONTRATOS_ACTIVOS_OF_CLIENTS = "GET_CONTRATOS_ACTIVOS_OF_CLIENTS";
	
	/*
	 * Nombre de la tabla, usado para cargar el XML con las sentencias.
	 */	
	private static final String TABLE_NAME = "OCSPContrato";
	
	/**
	 * Constructor
	 * Genera el objeto que contiene las sentencias jdbc de la tabla	  
	 * del modelo indicado. Las sentencias están accesibles mediante su
	 * nombre clave.
	 * @param pDatabase	El nombre de la base de datos
	 * @throws DAOSysException si existe algún error al cargar el XML con las sentencias
	 */
	public OCSPContratoDAOGeneric( String pDatabase ) throws DAOSysException {
		// The statement file is looked up next to this class as OCSPContrato.xml. Any failure is
		// rethrown with only its message, so the original stack trace is not kept.
		try {
			InputStream is = OCSPContratoDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}catch (Exception e){
			throw new DAOSysException(e.getMessage());
		}
	}
	
	
	/**
	 * Obtengo los contratos de un cliente
	 * 
	 */
	public OCSPContrato[] getClientContratos( Integer idOrg, String cif ) throws DAOSysException {
		OCSPContrato[] rtn = null;
		try {
			Object[] parameterValues = { idOrg, cif };
			// Parameter order must match the placeholders of GET_RECORD_BY_CLIENT: organization
			// first, then cif. An empty result gives a zero-length array.
			Vector vec =  super.getPageRecords(XML_GET_RECORD_BY_CLIENT, parameterValues, OCSPContrato.class.getName() );
			rtn = new OCSPContrato[ vec.size() ];
			vec.toArray( rtn );
		} catch (Exception e){
			e.printStackTrace();
			String MSG ="SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
		}
		return rtn;
	}

	public OCSPContrato[] getContratosActivosOfClients() throws DAOSysException {
		OCSPContrato[] rtn = null;
		try {
			Object[] parameterValues = null;
			// This query takes no parameters, so null is passed.
			Vector vec =  super.getPageRecords(XML_GET_CONTRATOS_ACTIVOS_OF_CLIENTS, parameterValues, OCSPContrato.class.getName() );
			rtn = new OCSPContrato[ vec.size() ];
			vec.toArray( rtn );
		} catch (Exception e){
			e.printStackTrace();
			String MSG ="SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
		}
		return rtn;
	}
	
	public OCSPContrato getContratoById(Integer idcont) throws DAOSysException{
		OCSPContrato oc = null;
		try{
			Object[] parameterValues ={ idcont };
			// Returns whatever getGenericRecord yields for the id, cast to OCSPContrato.
			oc = (OCSPContrato)getGenericRecord(XML_GET_RECORD_BY_IDCONTRACT, parameterValues, OCSPContrato.class.getName());
		}
		catch(Exception e){
			e.printStackTrace();
			String MSG = "SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
		}
		return oc;
	}
	
	/**
	 * Inserta el registro que contiene el objeto. 
	 * Si la llamada es exitosa, el objeto contendrá el nuevo ID.
	 */
	public OCSPContrato insertRecord( OCSPContrato oc ) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try { 
			// The connection must be open before getMAXRecord, which uses dbConnection without
			// opening or closing it. closeAll in finally closes it after the insert.
			super.stablishConnection();					// obtengo conexion
			// The id must be set before getParameterValues so it lands first in the insert
			// parameters. The caller's object is changed in place and returned.
			oc.setFieldValue(OCSPContrato.IDCONTRATO, getMAXRecord() );
			Object[] parameterValues = oc.getParameterValues();
			statement = super.buildSQLStatement( dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e){
			String MSG = "SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
	    } finally {
	    	super.closeAll( dbConnection, statement, resultSet );
	    } 
		return oc;
	}
	
	/**
	 * update record for OCSPContrato
	 * @param oc
	 */
	public OCSPContrato updateRecord( OCSPContrato oc ) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			super.stablishConnection();					// obtengo conexion
			// The id is passed last and the rest follow this order, so the placeholders of
			// UPD_RECORD must match it.
			Object[] parameterValues = { oc.getOrganization(), oc.getCif(), oc.getTarifa(), oc.getContratoType(),
										 oc.getAutoRenovation(), oc.getInicio(), oc.getExpires(),
											oc.getBaja(), oc.getDescuento(), oc.getRecargo(), oc.getContrato() };
			statement = buildSQLStatement( dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e){
			String MSG = "SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
	    } finally {
	    	super.closeAll( dbConnection, statement, resultSet );
	    } 
		return oc;
	}

	/**
	 * update record for OCSPContrato, sin organizacion ni cif
	 * @param oc
	 */
	public OCSPContrato update2Record( OCSPContrato oc ) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			super.stablishConnection();					// obtengo conexion
			// Like updateRecord but without organization and cif. The id is again last, matching
			// UPD2_RECORD.
			Object[] parameterValues = { oc.getTarifa(), oc.getContratoType(), oc.getAutoRenovation(),
										 oc.getInicio(), oc.getExpires(), oc.getBaja(), 
										 oc.getDescuento(), oc.getRecargo(), oc.getContrato() };
			statement = buildSQLStatement( dbConnection, XML_UPD2_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e){
			String MSG = "SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
	    } finally {
	    	super.closeAll( dbConnection, statement, resultSet );
	    } 
		return oc;
	}
	
	
	/**
	 * Remueve el registro que contiene el objeto de la tabla relacionada.
	 * Devuelve <code>true</code> si se ha borrado; si hay errores lanza DAOSysException.
	 */
	public boolean deleteContrato(Integer idcontrato) {
		// No throws clause is declared, so DAOSysException is unchecked. The method returns true
		// once execute succeeds and throws otherwise, so false never reaches the caller.
		boolean rtn = false;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = { idcontrato };
		try {
			super.stablishConnection();					// obtengo nueva conexion
			statement = super.buildSQLStatement( dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
			rtn = true;
		} catch (Exception e){
			rtn = false;
			String MSG ="SQLException: " + e.getMessage();
			throw new DAOSysException(MSG);
		} finally {
			super.closeAll( dbConnection, statement, resultSet );
		}
		return rtn;			
	}
	
	// metodos internos
	
	/**
	 * Obtiene el próximo id más alto para el registro a insertar.
	 * @return id máximo
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			// Runs on the connection the caller already opened. Only the statement and result set
			// are closed here.
			statement = super.buildSQLStatement( dbConnection, XML_AUTOINC_ID, null );
			resultSet = statement.executeQuery();
			// first() needs buildSQLStatement to give a scrollable result set. No row, or a value
			// of 0 (which getInt also returns for SQL NULL), becomes 1. Any other value, say 42,
			// is used as is.
			if ( resultSet.first() ){
				int resultado = resultSet.getInt( 1 );
				if ( resultado == 0 ){
					resultado = 1;
				}
				return new Integer( resultado );
			} else 
				return  new Integer (1); 
		} catch (Exception e){
			String MSG =  "SQLException: " + e.getMessage(); 
			throw new DAOSysException( MSG );
	    } finally {
	    	super.closeAll( statement, resultSet );
	    }
	}
}
