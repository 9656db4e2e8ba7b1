package com.valnomex.esigna.asp.data.tablespace.contratoServicios;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for the ContratoServicios table. Every SQL statement is looked up by the XML_ keys
 * below in the resource ContratoServicios.xml.
 */
public class ContratoServiciosDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;
	/**
	 * These strings must match the statement names in ContratoServicios.xml, or building the
	 * statement fails at run time.
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_IDUSER = "GET_RECORD_BY_IDUSER";
	private static final String XML_GET_RECORDS_BY_IDUSER = "GET_RECORDS_BY_IDUSER";
	private static final String XML_DEL_RECORD_BY_IDUSER = "DEL_RECORD_BY_IDUSER"; 
	private static final String XML_GET_ACTIVE_CONTRACTS_BY_ORG = "GET_ACTIVE_CONTRACTS_BY_ORG";
	private static final String TABLE_NAME = "ContratoServicios";
	
	/**
	 * Constructor por defecto, carga la BBDD correspondiente y los statementos
	 * del SQL
	 * 
	 * @param pDatabase
	 *            Referencia a bbdd
	 * @throws DAOSysException
	 *             Excepciones en el constructor de acceso a datos
	 */
	public ContratoServiciosDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource is resolved relative to this class's package. Any failure while loading
			// is rethrown with only its message, so the original stack trace is lost.
			InputStream is = ContratoServiciosDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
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
		// Uses dbConnection without opening it, so the caller must call stablishConnection first.
		// It closes the statement and result set but not the connection, which stays open for the
		// insert that follows. A query result of 0, or no row at all, gives 1; a result of 42
		// gives 42.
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
	 *            ContratoServicios con el id nulo no importando el valor, 
	 *            ni sus claves ajenas.
	 * @return Contrato regresado con Id
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public ContratoServicios insertRecord(ContratoServicios x) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;
		try {
			super.stablishConnection();

			// The id is always overwritten, whatever the caller set. It has to be set before
			// getParameterValues, because that call copies the values into the array at that
			// moment.
			x.setFieldValue(ContratoServicios.FLD_IDCONTRATO, getMAXRecord());
			Object[] parameters = x.getParameterValues();
			state = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameters);
			state.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			// This also closes the connection opened above. result stays null in this method.
			super.closeAll(this.dbConnection, state, result);
		}

		return x;
	}	
	
	/**
	 * Realiza una busqueda por clave primaria en la base de datos
	 * 
	 * @param idcontrato
	 *            clave primaria a buscar en base de datos
	 * @return Registro obtenido de base de datos
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public ContratoServicios getRecord(Integer idcontrato) throws DAOSysException {
		try {
			Object[] parameters = { idcontrato };
			// Any failure is rethrown as DAOSysException with the "SQLException" prefix, even when
			// the cause was not an SQLException.
			return (ContratoServicios) super.getGenericRecord(XML_GET_RECORD, parameters, ContratoServicios.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	

	/**
	 * Realiza una busqueda por clave externa idUser en la base de datos
	 * 
	 * @param iduser
	 *            clave externa a buscar en base de datos
	 * @param idcontratotype
	 *            identificador del tipo de contrato
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public ContratoServicios getRecordByIdUser(Integer iduser, Integer idcontratotype) throws DAOSysException {
		try {
			// Parameters bind in this order, iduser then idcontratotype, to the placeholders of
			// GET_RECORD_BY_IDUSER.
			Object[] parameters = { iduser, idcontratotype };
			return (ContratoServicios) super.getGenericRecord(XML_GET_RECORD_BY_IDUSER, parameters, ContratoServicios.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Realiza una busqueda por clave externa idUser en la base de datos. 
	 * Obtiene todos los contratos de ese usuario.
	 * 
	 * @param iduser
	 *            clave ajena identificación del usuario
	 * @return Array de contratos vinculado al usuario iduser
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public ContratoServicios[] getRecordsByIdUser(Integer iduser) throws DAOSysException {
		try {
			Object[] parameters = { iduser };
			Vector vectcontratos = super.getPageRecords(XML_GET_RECORDS_BY_IDUSER, parameters, ContratoServicios.class.getName());
			// The array is sized to the vector, so no matches give an empty array rather than
			// null.
			ContratoServicios[] rtn = new ContratoServicios[vectcontratos.size()];
			vectcontratos.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Obtiene todos los contratos activos dado el id 
	 * de organización.
	 * 
	 * @param idOrg
	 *            clave identificación organización
	 * @return Array de contratos activos de la organización
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public ContratoServicios[] getActiveContractsByIdOrg(Integer idOrg) throws DAOSysException {
		try {
			Object[] parameters = { idOrg };
			Vector vectcontratos = super.getPageRecords(XML_GET_ACTIVE_CONTRACTS_BY_ORG, parameters, ContratoServicios.class.getName());
			ContratoServicios[] rtn = new ContratoServicios[vectcontratos.size()];
			vectcontratos.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Actualiza los datos del contrato seleccionado
	 * 
	 * @param x
	 *            Registro con los datos a editar.
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public ContratoServicios updateRecord(ContratoServicios x) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;

		try {
			super.stablishConnection();
			// The order is the non-key fields first, with idcontrato last, to match UPD_RECORD.
			// This differs from getParameterValues, so that array cannot be reused here.
			Object[] parameters = { x.getIdcontratotype(), x.getIduser(), x.getIddocument(), 
									x.getFecalta(), x.getFecbaja(), x.getFecmod(),
									x.getFecini(), x.getFecfin(),x.getIdcontrato() };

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
	 * @param idcontrato
	 *            Clave principal de registro
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public void deleteRecord(Integer idcontrato) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;

		// Any exception is rethrown to the caller as DAOSysException. Non-SQL exceptions are also
		// printed first.
		try {
			super.stablishConnection();
			Object[] parameters = { idcontrato };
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
	
	/**
	 * Borrado de registro seleccionado por IdUser
	 * 
	 * @param iduser
	 *            Identificador del usuario cuyos registros se borran
	 * @throws DAOSysException
	 *             SQLException en alguna de las conversiones
	 */
	public void deleteRecordByIdUser(Integer iduser) throws DAOSysException {
		ResultSet result = null;
		PreparedStatement state = null;

		// Same handling as deleteRecord: non-SQL exceptions are printed and rethrown.
		try {
			super.stablishConnection();
			Object[] parameters = { iduser };
			state = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD_BY_IDUSER, parameters);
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
