package com.valnomex.esigna.consum.data.tablespace.aplicacion;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Mantenimiento de la entidad aplicacion. Permite
 * la recuperación de datos
 * 
 */
public class aplicacionDAOGeneric extends daoGeneric {

	/**
	 * Indicador de escritura de mensajes de depuración
	 */
	private static final boolean TRACE = false;

	/**
	 * Identificadores en los ficheros XML de las sentencias SQL a utilizar
	 */
	private static final String XML_GET_APLICATIONS = "GET_APLICATIONS";
	/**
	 * These identifiers must match the statement entries in the aplicacion.xml resource, which is
	 * resolved against this class's package.
	 */
	private static final String XML_GET_PERMISOS = "GET_PERMISOS";
	private static final String XML_GET_APLICATION = "GET_APLICATION";
	
	/**
	 * Elemento de coordinación entre los ficheros XML y esta entidad
	 */
	private static final String TABLE_NAME = "aplicacion";

	/**
	 * Constructor del objeto. Inicializa las sentencias para la entidad
	 * especificada en <code>TABLE_NAME</code>
	 * 
	 * @param pDatabase
	 *            Base de datos donde reside la tabla
	 * @exception DAOSysException
	 *                Para cualquier error producido
	 */
	public aplicacionDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			this.mDatabase = pDatabase;
			// Any failure while loading is rethrown as DAOSysException carrying only the original
			// message.
			InputStream is = aplicacionDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");
			this.mDatabase = pDatabase;

			loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * Devuelve las aplicaciones
	 * @return Array de Aplicaciones
	 * @throws DAOSysException
	 *             Para cualquier error producido
	 */
	public aplicacion[] getAplications() throws DAOSysException {
		try {
			// A null parameter array is passed as is for a statement that takes no parameters.
			Object[] parameterValues = null;
			return getPageRecords(XML_GET_APLICATIONS, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * Devuelve los permisos de una aplicacion
	 * @return Array de Permisos de la aplicación
	 * @throws DAOSysException
	 *             Para cualquier error producido
	 */
	public aplicacion[] getPermisos(String idaplic) throws DAOSysException {
		try {
			// The single placeholder of GET_PERMISOS is filled with idaplic.
			Object[] parameterValues = { idaplic }; 
			return getPageRecords(XML_GET_PERMISOS, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Devuelve los datos de una aplicacion
	 * @return conf
	 * @throws DAOSysException
	 *             Para cualquier error producido
	 */
	public aplicacion getAplication(String idaplic) throws DAOSysException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			Object[] parameterValues = { idaplic };

			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_GET_APLICATION,
					parameterValues);

			resultSet = statement.executeQuery();
			ResultSetMetaData metadata = statement.getMetaData();
			// The loop keeps only the last mapped row, so no match returns null and extra rows are
			// ignored.
			Vector vector = getRecords(resultSet, metadata, aplicacion.class.getName());
			aplicacion resultado = null;
			for (int i = 0; i < vector.size(); i++) {
				resultado = (aplicacion) vector.elementAt(i);
			}
			return resultado;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	
	/**
	 * Reuses the GET_APLICATIONS statement with the filter applied by getDirectRecords. Any
	 * exception yields null rather than an empty array, so callers must check for null.
	 */
	public aplicacion[] getFilteredRecords(FilterDefinition f){
		aplicacion[] aplic = null;
		Vector vecAplicaciones = null;
		try {
			vecAplicaciones = super.getDirectRecords(XML_GET_APLICATIONS, f, aplicacion.class.getName());		
			aplic = new aplicacion[vecAplicaciones.size()];
			vecAplicaciones.toArray(aplic);
			return aplic;
		}catch(Exception e){
			return null;
		}		
		finally{
			// The return value has already been taken, so clearing these locals does not change
			// what the caller receives.
			aplic = null;
			vecAplicaciones = null;
		}
	}
	
	/**
	 * Obtiene un grupo de datos en base a un identificador de sentencia
	 * concreto
	 * 
	 * @param idMethod
	 *            Identificador a buscar
	 * @param parameterValues
	 *            Valores para el identificador
	 * @return Conjunto de datos encontrados de acuerdo con el criterio definido
	 * @throws DAOSysException
	 *             Para cualquier error producido
	 */
	private aplicacion[] getPageRecords(String idMethod, Object[] parameterValues)
			throws DAOSysException {
		// Loads every matching row into an array, and zero rows gives an empty array. Only
		// SQLException is wrapped here; other exceptions reach the public callers, which wrap them
		// too.
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Vector vecDocuments;

		try {
			stablishConnection();

			statement = buildSQLStatement(dbConnection, idMethod,
					parameterValues);

			resultSet = statement.executeQuery();
			ResultSetMetaData metadata = statement.getMetaData();
			vecDocuments = super.getRecords(resultSet, metadata, aplicacion.class
					.getName());
			aplicacion[] invs = new aplicacion[vecDocuments.size()];
			vecDocuments.toArray(invs);

			return invs;
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// Closes the connection and statement after the array has been built, whether or not
			// the query succeeded.
			closeAll(dbConnection, statement, resultSet);
			vecDocuments = null;
		}
	}

}
