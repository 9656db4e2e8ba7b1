/*
 * Reads and writes attendee rows for a pleno through named SQL statements loaded from an XML
 * resource next to this class. The constructor must finish loading before any method builds a
 * statement. Each write opens a connection, builds the statement from a key and a positional value
 * array, executes it, and closes everything in finally. Reads return EsignaAsistentes objects
 * built from the class name, either one row or a list turned into an array. Any failure is
 * rethrown as DAOSysException.
 */
package com.valnomex.esigna.sms.data.tablespace.esignaAsistentes;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EsignaAsistentesDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	/**
	 * UPD_ACTA is the only key here with no counterpart in ServiceDocstoreDAOGeneric; it sets one
	 * acta value for a whole pleno.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_UPD_ACTA = "UPD_ACTA";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_USERS = "GET_RECORD_USERS";

	private static final String TABLE_NAME = "EsignaAsistentes";

	/**
	 * Constructor
	 *
	 * @param pDatabase
	 */
	public EsignaAsistentesDAOGeneric(String pDatabase) throws DAOSysException {

		super();

		try {
			// The resource name EsignaAsistentes.xml is resolved in this class's package.
			InputStream inputStreamSQL = EsignaAsistentesDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(inputStreamSQL);

		} catch (Exception e) {
			// The cause is dropped and only its message is kept.
			throw new DAOSysException(e.getMessage());
		}
	}


	/**
	 * Graba un registro de EsignaAsistentes.
	 *
	 * @param x
	 *            Objeto de datos que se quiere insertar
	 */
	public EsignaAsistentes insertRecord(EsignaAsistentes x) throws DAOSysException {
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			Object[] parameterValues;
			stablishConnection();
			// Passes five values in the order idpleno, iduser, idmovil, response, firma; acta and
			// the name fields are not among them.
			parameterValues = x.getParameterValues();
			pst = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			pst.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			// Runs whether or not execute succeeds; rs is always null here.
			closeAll(dbConnection, pst, rs);
		}
		return x;
	}

	/**
	 * Busca un registro de EsignaAsistentes.
	 *
	 */
	public EsignaAsistentes getRecord(Integer pIdPleno, Integer idUser) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] { pIdPleno, idUser };
			// Looks up one attendee by pleno and user id.
			EsignaAsistentes x = (EsignaAsistentes) this.getGenericRecord(XML_GET_RECORD, parameterValues,
					EsignaAsistentes.class.getName());
			return x;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	
	/**
	 * Busca los registros de EsignaAsistentes de un pleno.
	 *
	 */
	public EsignaAsistentes[] getRecordsUser(Integer pIdPleno) throws DAOSysException {
		try {
			Object[] parameterValues = new Object[] { pIdPleno };
			// getPageRecords returns the matching rows as a Vector of EsignaAsistentes built from
			// the class name.
			Vector v = this.getPageRecords(XML_GET_RECORD_USERS, parameterValues, EsignaAsistentes.class.getName());
			// Sizing the array to the Vector lets toArray fill it in place; no rows gives a
			// zero-length array rather than null.
			EsignaAsistentes rtn[] = new EsignaAsistentes[v.size()];
			v.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Actualiza los datos de un registro de EsignaAsistentes.
	 *
	 * @param x
	 *            Objeto de datos que se quiere actualizar
	 */
	public EsignaAsistentes updateRecord(EsignaAsistentes x) throws DAOSysException {

		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			stablishConnection();
			// Update order is idmovil, response, firma, acta, then the keys idpleno, iduser, so
			// acta can be written here even though insert leaves it out.
			Object[] parameterValues = new Object[] { x.getIdmovil(), x.getResponse(), x.getFirma(), x.getActa(),
					x.getIdpleno(), x.getIduser() };

			pst = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			pst.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, pst, rs);
		}
		return x;
	}
	

	 /*
	  * Actualiza el acta de todos los asistentes de un pleno
	  * */
	 public boolean updateActaAll(String acta, Integer idPleno) throws DAOSysException {

	     PreparedStatement pst = null;
	     ResultSet rs = null;
	
	     try {
	         stablishConnection();
	         // The acta value comes first and the pleno id last, e.g. {"A1", 7} applies "A1" to
	         // pleno 7.
	         Object[] parameterValues = {acta, idPleno};
	         pst = buildSQLStatement(dbConnection, XML_UPD_ACTA, parameterValues);
	         pst.execute();
	     } catch (Exception e) {
	         throw new DAOSysException("Exception: " + e.getMessage());
	     } finally {
	         closeAll(dbConnection, pst, rs);
	     }
	     // Returns true whenever no exception was thrown; the number of updated rows is not
	     // checked.
	     return true;
	 }


	/**
	 * Elimina el registro de EsignaAsistentes.
	 *
	 */
	public void deleteRecord(Integer idpleno) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement pst = null;

		try {
			stablishConnection();
			// Only the pleno id is passed, so DEL_RECORD selects rows by idpleno alone, with no
			// user id.
			Object[] parameterValues = new Object[] { idpleno };
			pst = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			pst.execute();
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, pst, rs);
		}
	}
}
