package com.valnomex.esigna.auditoria.data.tablespace.auProcess;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * AuProcess DAO Generic Class.
 */
public class AuProcessDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	// Statements SQL cargados desde fichero XML
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	/**
	 * These are keys into the SQL statements loaded from AuProcess.xml; each one must exist in
	 * that file.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_DEL_RECORD_BY_IDORG = "DEL_RECORD_BY_IDORG";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORDS_BY_IDORG = "GET_RECORDS_BY_IDORG";
	private static final String XML_GET_ACTIONS_BY_IDORG = "GET_ACTIONS_BY_IDORG";
	private static final String XML_GET_FILTERED_ACTIONS_BY_IDORG = "GET_FILTERED_ACTIONS_BY_IDORG";
	private static final String XML_GET_CLIENT_ACTIONS_BY_IDDOC = "GET_CLIENT_ACTIONS_BY_IDDOC";
	private static final String XML_GET_RECORDS_BY_IDENTIFICADOR = "GET_RECORDS_BY_IDENTIFICADOR";
	private static final String XML_GET_RECORDS_BY_IDENTIF = "GET_RECORDS_BY_IDENTIF";
	private static final String XML_GET_RECORDS_BY_IDLOGEVENT = "GET_RECORDS_BY_IDLOGEVENT";
	private static final String XML_GET_CHANGE_CONFIG_ACTIONS_BY_IDORG = "GET_CHANGE_CONFIG_ACTIONS_BY_IDORG";

	private static final String TABLE_NAME = "AuProcess";

	/**
	 * Constructor de clase.
	 * 
	 * @param pDatabase
	 *            Modelo de Base de Datos sobre la que se va a trabajar.
	 */
	public AuProcessDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource is resolved relative to this class's package. Any failure here,
			// including loading the statements, becomes a DAOSysException carrying only the
			// message.
			InputStream is = AuProcessDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");

			// insertRecord calls equals on this value to compare it with "oracle" when choosing
			// how to get the next id, so a null here makes every insert fail.
			super.mDatabase = pDatabase;

			super.loadSQLStatements(is);
		}

		catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * It insert an record into the database.
	 */
	public AuProcess insertRecord(AuProcess x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			// This must come first: getMAXRecord runs on dbConnection without opening it itself.
			this.stablishConnection();

			// Una vez establecida la conexion obtenemos el siguiente
			// id a insertar.

			if (!mDatabase.equals("oracle")) {
				x.setFieldValue(AuProcess.FLD_IDPROCESO,
						getMAXRecord(AuProcess.class.getName()));
			} else {
				x.setFieldValue(AuProcess.FLD_IDPROCESO, getMAXRecord());
			}

			// Values follow AuProcess.fieldNames, with idproceso first.
			Object[] valores = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD,
					valores);
			statement.execute();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			// Releases the connection on success and on failure; resultSet is never assigned in
			// this method.
			this.closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	/**
	 * Devuelve el siguiente identificador de la tabla
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				// A result of 0 and an empty result both give 1.
				if (resultado == 0)
					resultado = 1;
				return new Integer(resultado);
			} else
				return new Integer(1);
		}

		catch (SQLException exception) {
			// DAOSysException must be unchecked, since this method throws it without a throws
			// clause.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// The connection stays open here, because insertRecord still needs it for the insert.
			this.closeAll(statement, resultSet);
		}
	}

	/**
	 * Object recovery
	 */
	public AuProcess getRecord(Integer idProceso) throws DAOSysException {
		try {
			AuProcess record;

			Object[] param = { idProceso };

			record = (AuProcess) getGenericRecord(XML_GET_RECORD, param,
					AuProcess.class.getName());
			return record;
		}

		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets all the Records of the database
	 */
	public AuProcess[] getAllRecords() {
		try {
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null,
					AuProcess.class.getName());
			// vec contiene Objectos Model
			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn); // Copia los objetos del vector en un AuProcess
			// array
			return rtn;

		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * obtiene todos las entradas de auditoría de los logs de auditoria de una
	 * organizacion
	 * 
	 */
	public AuProcess[] getRecordsByIdorg(Integer idorg) throws DAOSysException {
		try {
			Object[] params = { idorg };
			Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDORG, params,
					AuProcess.class.getName());
			// vec contiene Objectos Model

			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn);
			// Copia los objetos del vector en un AuProcess array

			return rtn;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public AuProcess[] getFilteredActionsByIdorg(FilterDefinition f) {
		Vector vec = null;
		try {
			// Unlike the getPageRecords callers, the parameters here come from the
			// FilterDefinition.
			vec = super.getDirectRecords(XML_GET_FILTERED_ACTIONS_BY_IDORG, f,
					AuProcess.class.getName());

			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn);

			return rtn;
		}

		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * obtiene todos las entradas de auditoría de los logs de auditoria de una
	 * organizacion
	 * 
	 */
	public AuProcess[] getActionsByIdorg(Integer idorg) throws DAOSysException {
		try {
			Object[] params = { idorg };
			Vector vec = getPageRecords(XML_GET_ACTIONS_BY_IDORG, params,
					AuProcess.class.getName());

			// vec contiene Objectos Model
			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn); // Copia los objetos del vector en un AuProcess
			// array
			return rtn;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * obtiene todos las entradas de auditoría de los logs de auditoria
	 * referidas a un documento
	 * 
	 */
	public AuProcess[] getClientActionsByIddoc(Integer iddoc)
			throws DAOSysException {
		try {
			Object[] params = { iddoc };
			Vector vec = getPageRecords(XML_GET_CLIENT_ACTIONS_BY_IDDOC,
					params, AuProcess.class.getName());
			// vec contiene Objectos Model

			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn); // Copia los objetos del vector en un AuProcess
			// array
			return rtn;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Se actualiza un registro
	 */
	public AuProcess updateRecord(AuProcess x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			// The id goes last here but first in insert, so this order must match the placeholders
			// of UPD_RECORD, not fieldNames.
			Object[] valores = { x.getIduser(), x.getIdorg(),
					x.getIdservice(), x.getIdlogevent(), x.getCreationDate(),
					x.getComment(), x.getIdentificador(), x.getIdproceso() };

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD,
					valores);
			statement.execute();
		}
		catch (Exception exception) {
			// Every failure is wrapped without being printed, and the connection is still closed
			// in finally.
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			this.closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	/**
	 * It delete a row from the database
	 */
	public void deleteRecord(Integer idProceso) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			Object[] valores = { idProceso };

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD,
					valores);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			this.closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * It deletes the rows of an organization from the database
	 */
	public void deleteRecordByIdorg(Integer idorg) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			this.stablishConnection();
			Object[] valores = { idorg };

			statement = buildSQLStatement(dbConnection,
					XML_DEL_RECORD_BY_IDORG, valores);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			this.closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * obtiene todos las entradas de auditoría de los logs de auditoria de una
	 * identificador
	 * 
	 */
	public AuProcess[] getAllRecordsByIdentificador(FilterDefinition f) {
		Vector vec = null;
		try {
			vec = super.getDirectRecords(XML_GET_RECORDS_BY_IDENTIFICADOR, f,
					AuProcess.class.getName());

			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn);

			return rtn;
		}

		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * obtiene todos las entradas de auditoría de los logs de auditoria de una
	 * identificador
	 * 
	 */
	public AuProcess[] getAllRecordsByIdentificador(String ident) {
		try {
			Object[] params = { ident };
			// This overload binds the plain value into GET_RECORDS_BY_IDENTIF, a different
			// statement from the one the FilterDefinition version uses.
			Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDENTIF, params,
					AuProcess.class.getName());

			// vec contiene Objectos Model
			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn); // Copia los objetos del vector en un AuProcess
			// array
			return rtn;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * obtiene todos las entradas de logEvents por un Id
	 * 
	 */
	public AuProcess[] getAllRecordsByIdlogevent(Integer ident) {
		try {
			Object[] params = { ident };
			Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDLOGEVENT, params,
					AuProcess.class.getName());

			// vec contiene Objectos Model
			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn); // Copia los objetos del vector en un AuProcess
			// array
			return rtn;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Obtiene las acciones de configuración de la organización
	 */
	public AuProcess[] getChangeConfigActionsByIdOrg(Integer idOrg)
			throws DAOSysException {
		try {
			Object[] params = { idOrg };
			Vector vec = getPageRecords(XML_GET_CHANGE_CONFIG_ACTIONS_BY_IDORG,
					params, AuProcess.class.getName());
			// vec contiene Objectos Model

			AuProcess[] rtn = new AuProcess[vec.size()];
			vec.toArray(rtn); // Copia los objetos del vector en un AuProcess
			// array
			return rtn;

		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

}
