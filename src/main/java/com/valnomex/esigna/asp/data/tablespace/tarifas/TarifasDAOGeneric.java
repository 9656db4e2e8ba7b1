package com.valnomex.esigna.asp.data.tablespace.tarifas;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*******************************************************************************
 * Implementación del acceso de E/S de datos para la entidad de tarifas
 * de servicios
 */

public class TarifasDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	/**
	 * SQL statements come from the resource Tarifas.xml in this package, looked up by the XML_
	 * keys above, which must match its statement names.
	 */
	private static final String TABLE_NAME = "Tarifas";
	
	/**
	 * Constructor por defecto, carga la BBDD correspondiente y los statementos
	 * del SQL
	 * 
	 * @param pDatabase
	 *            Referencia a bbdd
	 * @throws DAOSysException
	 *             Excepciones en el constructor de acceso a datos
	 */
	public TarifasDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			InputStream is = TarifasDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}
	
	/**
	 * Devuelve el siguiente Id de la tabla dado que el Id es incremental.
	 * 
	 * @return El siguiente Id al ultimo de la base de datos
	 */
	private Integer getMAXRecord() {
		// The caller must have opened dbConnection already. The connection is left open; only the
		// statement and result set are closed. A result of 0, or no row, yields 1.
		ResultSet result = null;
		PreparedStatement state = null;
		try {
			state = this.buildSQLStatement(this.dbConnection, XML_AUTOINC_ID, null);
			result = state.executeQuery();
			if (result.first()) {
				int resultado = result.getInt(1);
				if (resultado == 0)
					resultado = 1;
				return new Integer(resultado);
			} else {
				return new Integer(1);
			}
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			super.closeAll(state, result);
		}
	}

	/**
	 * Inserta en base de datos el valor testeado.
	 * 
	 * @param x
	 *            Tarifas con el id nulo no importando el valor, 
	 *            ni sus claves ajenas.
	 * @return Tarifa regresada con Id
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public Tarifas insertRecord(Tarifas x) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;
		try {
			super.stablishConnection();

			// The caller's idtarifa is always replaced. It must be set before getParameterValues
			// copies the values.
			x.setFieldValue(Tarifas.FLD_IDTARIFA, getMAXRecord());
			Object[] parameters = x.getParameterValues();
			state = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameters);
			state.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			// Closes the connection opened at the start of this method.
			super.closeAll(this.dbConnection, state, result);
		}

		return x;
	}	
	
	/**
	 * Realiza una busqueda por clave primaria en la base de datos
	 * 
	 * @param idtarifa
	 *            clave primaria a buscar en base de datos
	 * @return Registro obtenido de base de datos
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public Tarifas getRecord(Integer idtarifa) throws DAOSysException {
		try {
			Object[] parameters = { idtarifa };
			return (Tarifas) super.getGenericRecord(XML_GET_RECORD, parameters, Tarifas.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Actualiza los datos de la tarifa seleccionado
	 * 
	 * @param x
	 *            Registro con los datos a editar.
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public Tarifas updateRecord(Tarifas x) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;

		try {
			super.stablishConnection();
			// tarifa comes first and idtarifa last, matching the placeholder order of UPD_RECORD
			// rather than the fieldNames order.
			Object[] parameters = { x.getTarifa(),x.getIdtarifa() };

			state = this.buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameters);
			state.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			super.closeAll(this.dbConnection, state, result);
		}

		return x;
	}
	
	/**
	 * Borrado de registro seleccionado
	 * 
	 * @param idtarifa
	 *            Clave principal de registro
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public void deleteRecord(Integer idtarifa) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;

		// SQLException propagates as DAOSysException. Other exceptions are printed and also
		// propagated as DAOSysException.
		try {
			super.stablishConnection();
			Object[] parameters = { idtarifa };
			state = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD, parameters);
			state.execute();
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();			
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			super.closeAll(this.dbConnection, state, result);
		}
	}
}
