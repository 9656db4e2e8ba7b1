package com.valnomex.esigna.backup.data.tablespace.copiaSeguridad;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p><b>Nombre clase:</b><br>
 *    CopiaSeguridadDAOGeneric</p>
 *
 * <p><b>Descripcion clase:</b><br>
 *    Clase que contiene las operaciones estandar que se pueden
 *    realizar en una entrada de la tabla COPIASEGURIDAD.
 * </p>
 */

public class CopiaSeguridadDAOGeneric extends daoGeneric {

	/**
	 * Flag de debug.
	 */
	private static final boolean TRACE = false;

	/**
	 * Nombre de la sentencia para obtener el identificador automatico del
	 * backup.
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";

	/**
	 * Nombre de la sentencia para insertar entradas en la tabla
	 * COPIASEGURIDAD.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";

	/**
	 * Nombre de la sentencia para actualizar entradas de la tabla
	 * COPIASEGURIDAD.
	 */
	private static final String XML_UPD_RECORD = "UPD_RECORD";

	/**
	 * Nombre de la sentencia para obtener entradas de la tabla COPIASEGURIDAD.
	 */
	private static final String XML_GET_RECORD = "GET_RECORD";

	/**
	 * Nombre de la sentencia para borrar entradas de la tabla COPIASEGURIDAD.
	 */
	private static final String XML_DEL_RECORD = "DEL_RECORD";

	/**
	 * Nombre para obtener todos los elementos de la tabla COPIASEGURIDAD.
	 */
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	
	/**
	 * Nombre para obtener los elementos de la tabla COPIASEGURIDAD de una organizacion determinada
	 */
	private static final String XML_GET_ALL_RECORDS_BY_IDORG = "GET_ALL_RECORDS_BY_IDORG";
	
	/**
	 * Nombre de la tabla.
	 */
	private static final String TABLE_NAME = "CopiaSeguridad";

	/**
	 * Constructor.
	 * 
	 * @param pDatabase La base de datos a utilizar.
	 */
	public CopiaSeguridadDAOGeneric(String pDatabase) throws DAOSysException{
		// The resource CopiaSeguridad.xml is looked up relative to this class's package. Any
		// failure while loading is rethrown as DAOSysException that carries only the message.
		try {
			String path=TABLE_NAME+".xml";			
			InputStream is=CopiaSeguridadDAOGeneric.class.getResourceAsStream(path);
			mDatabase=pDatabase;
			loadSQLStatements( is);
		}
		catch (Exception e)
		{
			throw new DAOSysException (e.getMessage());
		}
	}

	/**
	 * Inserta un registro en la tabla COPIASEGURIDAD.
	 * 
	 * @param x El registro que se ha de insertar.
	 * 
	 * @return El registro insertado.
	 */
	public CopiaSeguridad insertRecord(CopiaSeguridad x) throws DAOSysException {	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try { 
		   // The connection must be open before getMAXRecord runs, because that method reuses
		   // dbConnection for its query.
		   stablishConnection();
		   // The identifier comes from the AUTINC_ID query for this user and organisation. It is
		   // written into x before getParameterValues, so the insert and the returned object both
		   // carry it. Any idbackup already set in x is overwritten.
		   Integer id = getMAXRecord(x.getIduser(), x.getIdorg()); //insercion
		   x.setFieldValue(CopiaSeguridad.FLD_IDBACKUP, id);		   
		   
		   Object[] parameterValues = x.getParameterValues();
		   statement = buildSQLStatement(dbConnection,XML_INS_RECORD,parameterValues);
		   statement.execute();
		}
		catch (Exception exception) {
		   // Re-throw the exception.
			exception.printStackTrace();
		   throw new DAOSysException ("Exception: "+exception.getMessage());
		}
		finally {
		   // This closes the connection as well. getMAXRecord closes only its statement and result
		   // set, so the shared connection stays open for the insert.
		   closeAll(dbConnection,statement, resultSet);
		}

		return x;
	}

	//Obtiene el maximo identificador de la tabla (para el nuevo registro)
	private Integer getMAXRecord(Integer iduser, Integer idorg) throws FileNotFoundException, IOException, DAOSysException {
	   ResultSet			resultSet	= null;
	   PreparedStatement	statement	= null;
	   if (TRACE) System.out.println("[getMAXRecord]: Inicio metodo ");
	   try {
		   Object[] parameterValues = new Object[] {iduser,idorg};		
		   statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID, parameterValues);
		   resultSet = statement.executeQuery();
		   if(resultSet.first()){
			   int resultado = resultSet.getInt(1);
			   if (resultado == 0) resultado=1;
			   if (TRACE) System.out.println("[getMAXRecord]: resultado " + resultado);
			   return new Integer(resultado);
		   }else
			   return new Integer(1);

		}
		catch (SQLException sqle) {
			throw new DAOSysException ("SQLException: "+sqle.getMessage());
		}
		finally {
		   closeAll(statement,resultSet);
		}
	}
	
	

	/**
	 * Obtiene un registro de la tabla COPIASEGURIDAD con el identificador que 
	 * se especifica.
	 * 
	 * @param idbackup El identificador del backup.
	 * @param iduser El identificador del usuario.
	 * @param idOrg El identificador de la organizacion.
	 *
	 * @return El registro solicitado.
	 */
	public CopiaSeguridad getRecord(Integer idbackup, Integer iduser, Integer idOrg) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] {idbackup, iduser, idOrg};
			return (CopiaSeguridad) getGenericRecord(XML_GET_RECORD,parameterValues,CopiaSeguridad.class.getName());
		} catch(Exception exception) {
			exception.printStackTrace();
		    throw new DAOSysException ("SQLException: "+exception.getMessage());
	    }
		
	}

	/**
	 * Obtiene todos los registros de una determinada organizacion.
	 *
	 * @return Array con todos los resultados obtenidos.
	 */
	public CopiaSeguridad[] getAllRecordsByIdorg(Integer idorg) {	
		CopiaSeguridad[] rtn;
		
		try {
		   Object[] parameterValues = new Object[] {idorg};
		   // An empty result gives a zero-length array. DAOSysException is thrown without a throws
		   // clause, so it is unchecked and callers are not forced to catch it.
		   Vector vec = getPageRecords(XML_GET_ALL_RECORDS_BY_IDORG, parameterValues,CopiaSeguridad.class.getName());
		   rtn = new CopiaSeguridad[vec.size()];	   
		   vec.toArray(rtn);
		} catch(Exception exception) {
	    	exception.printStackTrace();
	     	throw new DAOSysException ("SQLException: "+exception.getMessage());
	    }
		
		return rtn;
	}
	
	
	/**
	 * Obtiene todos los registro
	 * 
	 * @return El array con los registros encontrados.
	 */
	public CopiaSeguridad[] getAllRecords() {	
		CopiaSeguridad[] rtn;
		
		try {			
		   // GET_ALL_RECORDS takes no parameters, hence null.
		   Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null,CopiaSeguridad.class.getName());
		   rtn = new CopiaSeguridad[vec.size()];	   
		   vec.toArray(rtn);
		} catch(Exception exception) {
	    	exception.printStackTrace();
	     	throw new DAOSysException ("SQLException: "+exception.getMessage());
	    }
		
		return rtn;
	}

	
	

	/**
	 * Actualiza un registro de la tabla COPIASEGURIDAD.
	 * 
	 * @param x El registro con los nuevos valores.
	 * 
	 * @return El registro actualizado.
	 */
	public CopiaSeguridad updateRecord(CopiaSeguridad x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// The order here differs from getParameterValues: the updated values fecha_creaccion
			// and fichero come first, then the key idbackup, iduser, idorg. It must match the
			// placeholders of UPD_RECORD.
			Object[] parameterValues = new Object[] {x.getFecha_creaccion(), x.getFichero(), x.getIdbackup(), x.getIduser(), x.getIdorg()};
			statement = buildSQLStatement(dbConnection,XML_UPD_RECORD,parameterValues);
			statement.execute();
		} catch (Exception exception) {
			// Re-throw the exception.
			throw new DAOSysException ("Exception: "+exception.getMessage());
		} finally {
			closeAll(dbConnection,statement,resultSet);
		}

		return x;
	}

	/**
	 * Borra un registro de la tabla COPIASEGURIDAD con el identificador 
	 * indicado.
	 * 
	 * @param idbackup El identificador del backup.
	 * @param iduser El identificador del usuario.
	 * @param idorg El identificador de la organizacion.
	 */
	public void deleteRecord(Integer idbackup, Integer iduser, Integer idorg) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// Build the statement to execute.
			stablishConnection();

			// A row is identified by all three values together; the order must match DEL_RECORD.
			Object[] parameterValues = new Object[] {idbackup, iduser, idorg};
			statement = buildSQLStatement(dbConnection,XML_DEL_RECORD,parameterValues);

			// Execute the statement.			
			statement.execute();
		} catch(SQLException sqlEx) {
			// Re-throw the exception.
			throw new DAOSysException ("SQLException: "+sqlEx.getMessage());
		} catch (Exception ex) {
			// Exceptions other than SQLException are printed and re-thrown.
			ex.printStackTrace();
			throw new DAOSysException ("Exception: "+ex.getMessage());
		} finally {
			closeAll(dbConnection,statement,resultSet);
		}

		return;
	}

}
