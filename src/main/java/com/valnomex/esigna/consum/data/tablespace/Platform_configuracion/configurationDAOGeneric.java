package com.valnomex.esigna.consum.data.tablespace.Platform_configuracion;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Mantenimiento de la entidad configuration. Permite
 * la recuperación y actualización de datos
 * 
 */
public class configurationDAOGeneric extends daoGeneric {

	/**
	 * Indicador de escritura de mensajes de depuración
	 */
	private static final boolean TRACE = false;

	/**
	 * Identificadores en los ficheros XML de las sentencias SQL a utilizar
	 */
	private static final String XML_GET_CONFIGURATION = "GET_CONFIGURATION";

	/**
	 * These identifiers must match the statement entries in the configuration.xml resource.
	 */
	private static final String XML_UPDATE_CONFIGURATION = "UPDATE_CONFIGURATION";
	

	/**
	 * Elemento de coordinación entre los ficheros XML y esta entidad
	 */
	private static final String TABLE_NAME = "configuration";

	/**
	 * Constructor del objeto. Inicializa las sentencias para la entidad
	 * especificada en <code>TABLE_NAME</code>
	 * 
	 * @param pDatabase
	 *            Base de datos donde reside la tabla
	 * @exception DAOSysException
	 *                Para cualquier error producido
	 */
	public configurationDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			this.mDatabase = pDatabase;
			// The resource name is resolved against this class's package, giving
			// .../Platform_configuracion/configuration.xml. Any failure while loading is rethrown
			// as DAOSysException carrying only the original message.
			InputStream is = configurationDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");
			this.mDatabase = pDatabase;

			loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * Devuelve la configuracion
	 * @return conf
	 * @throws DAOSysException
	 *             Para cualquier error producido
	 */
	public configuration getConfiguracion() throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			Object[] parameterValues = new Object[0];

			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_GET_CONFIGURATION,
					parameterValues);

			resultSet = statement.executeQuery();
			ResultSetMetaData metadata = statement.getMetaData();
			// Each row is mapped to a configuration instance by class name. The loop keeps only
			// the last row, so zero rows returns null and extra rows are ignored.
			Vector vector = getRecords(resultSet, metadata, configuration.class.getName());
			configuration resultado = null;
			for (int i = 0; i < vector.size(); i++) {
				resultado = (configuration) vector.elementAt(i);
			}
			return resultado;
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	public configuration saveConfiguration(configuration x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();

			// The values are placed in the same order as configuration.fieldNames, and the
			// statement's placeholders are filled in this order.
			Object[] parameterValues = {
					x.getDirMaestros(),
					x.getDirAplicacion(),
					x.getDirUsuario(),
					x.getDirEntrada(),
					x.getDirSalida(),
					x.getDominio(),				
					x.getURLWS()					
			};

			statement = buildSQLStatement(dbConnection, 
					XML_UPDATE_CONFIGURATION, parameterValues);

			statement.execute();
			

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// Runs whether or not the statement succeeds, closing the connection and the
			// statement.
			closeAll(dbConnection, statement, resultSet);
		}
		
		// Returns the same instance that was passed in.
		return x;
	}
	

}
