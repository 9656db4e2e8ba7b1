/*
 * Data access for WfDefidmanager rows, driven by named SQL statements that the constructor loads
 * from the WfDefidmanager.xml resource beside this class. Write methods open dbConnection with
 * stablishConnection, bind positional parameters to a statement looked up by its key, execute it,
 * and close everything in finally. Read methods hand the key, the parameters and the model class
 * name to the inherited getGenericRecord or getPageRecords. insertRecord must open the connection
 * before it asks getMAXRecord for the new id, because both use the same dbConnection. Every
 * failure is rethrown as DAOSysException.
 */
package com.valnomex.esigna.workflow.data.tablespace.wfDefidmanager;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * WfDefidmanagerDAO: business logic
 */
public class WfDefidmanagerDAOGeneric extends daoGeneric {

	/** Trace flag */
	private static final boolean TRACE = false;

	/** Claves de las sentencias del xml */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	/**
	 * Each key names a statement in the loaded XML, and the parameter arrays below must follow
	 * that statement's placeholder order.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_RECORD_BY_SERVICE_MANAGER = "GET_RECORD_BY_SERVICE_MANAGER";
	private static final String XML_GET_RECORD_BY_EXPTYPE = "GET_RECORD_BY_EXPTYPE";
	private static final String XML_GET_RECORDS_FOR_REPORT = "GET_RECORDS_FOR_REPORT";
	private static final String XML_GET_MANAGER_BY_IDSERVICE = "GET_MANAGER_BY_IDSERVICE";
	private static final String XML_GET_ULTIMA_VERSION_SERVICE = "GET_ULTIMA_VERSION_SERVICE";
	private static final String XML_UPD_BLOQUEO = "UPD_BLOQUEO";
	private static final String XML_GET_RECORD_BY_PROCESS_NAME = "GET_RECORD_BY_PROCESS_NAME";
	private static final String XML_GET_ULTIMAS_VERSIONES_SERVICES = "GET_ULTIMAS_VERSIONES_SERVICES";

	/**
	 * Gives the resource name "WfDefidmanager.xml", which getResourceAsStream resolves against
	 * this class's package.
	 */
	private static final String TABLE_NAME = "WfDefidmanager";

	/**
	 * Constructor
	 */
	public WfDefidmanagerDAOGeneric(String pDatabase) throws DAOSysException {

		try {

			InputStream is = WfDefidmanagerDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			// Stores the database name in the inherited field before the statements are loaded.
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);

		} catch (Exception e) {
			// Any failure while loading, such as a missing or unreadable resource, is wrapped with
			// only its message, so the cause's stack trace is lost.
			throw new DAOSysException(e.getMessage());
		}
	}

	/**
	 * Insert an object into database
	 */
	public WfDefidmanager insertRecord(WfDefidmanager x) throws DAOSysException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			// The connection is opened before getMAXRecord runs, because that helper builds its
			// statement on dbConnection and leaves the connection open for the insert below.
			stablishConnection();

			// Replaces any id the caller set with the generated one; use insertRecordWithId to
			// keep a caller-chosen id.
			x.setFieldValue(WfDefidmanager.FLD_DEFINITIONID, getMAXRecord());
			// The deploy date is always the current time, whatever value was set before.
			x.setFieldValue(WfDefidmanager.FLD_FECHA_DEPLOY, new Date());

			// Null bloqueado defaults to 0 and null genera_exp_auto defaults to 1, so a fresh
			// record is inserted unlocked and with automatic expedient generation on.
			if (x.getBloqueado() == null) {
				x.setFieldValue(WfDefidmanager.FLD_BLOQUEADO, 0);
			}

			if (x.getGeneraExpAuto() == null) {
				x.setFieldValue(WfDefidmanager.FLD_GENERA_EXP_AUTO, 1);
			}

			// Builds 15 values in the model's fieldNames order (definitionid, manager, idservice,
			// isnewmodel, idformtag, and so on), matching INS_RECORD. service_text, servicename
			// and processname are never inserted.
			Object[] parameters = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameters);
			statement.execute();

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, statement, rs);
		}
		// Returns the same instance, now holding the generated id and deploy date.
		return x;
	}

    /**
     * Insert an object into database
     */
    public WfDefidmanager insertRecordWithId(WfDefidmanager x) throws DAOSysException {
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            stablishConnection();
            // The caller must already have set definitionid. Only bloqueado is defaulted here, so
            // a null genera_exp_auto is bound as null.
            x.setFieldValue(WfDefidmanager.FLD_FECHA_DEPLOY, new Date());

            if (x.getBloqueado() == null) {
                x.setBloqueado(0);
            }

            Object[] parameters = x.getParameterValues();

            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameters);
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection, statement, rs);
        }

        return x;
    }

	/**
	 * Obtiene el siguiente id de definicion.
	 */
	private Integer getMAXRecord() {

		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			rs = statement.executeQuery();

			// The first column of the first row becomes the new id as it is. A value of 0, or no
			// row at all, gives 1; a value of 42 gives 42.
			if (rs.first()) {
				int inc = rs.getInt(1);

				if (inc == 0) {
					inc = 1;
				}
				return new Integer(inc);
			} else {
				return new Integer(1);
			}
		} catch (SQLException e) {
			// Neither this private method nor getAllRecords declares DAOSysException, yet both
			// throw it, so it must be an unchecked exception.
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			// Closes only the statement and result set, so dbConnection stays open for
			// insertRecord to use.
			closeAll(statement, rs);
		}
	}

	/**
	 * Return an object from the database given its id.
	 */
	public WfDefidmanager getRecord(Integer definitionid) throws DAOSysException {
		try {
			Object[] parameters = { definitionid };
			// The class name lets the inherited helper create the result object, which is then
			// cast back to the model type.
			WfDefidmanager p = (WfDefidmanager) getGenericRecord(XML_GET_RECORD, parameters, WfDefidmanager.class.getName());

			return p;

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Return an object from the database given its manager and service.
	 */
	public WfDefidmanager getRecord(String manager, Integer idservice) throws DAOSysException {
		try {
			// Manager is bound first and idservice second, matching GET_RECORD_BY_SERVICE_MANAGER.
			Object[] parameters = { manager, idservice };
			WfDefidmanager p = (WfDefidmanager) getGenericRecord(XML_GET_RECORD_BY_SERVICE_MANAGER, parameters, WfDefidmanager.class.getName());

			return p;

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Return all objects from the database.
	 */
	public WfDefidmanager[] getAllRecords() {
		try {
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, WfDefidmanager.class.getName());
			WfDefidmanager[] rtn = new WfDefidmanager[vec.size()];
			// toArray fills rtn in place because rtn has exactly the Vector's size, so an empty
			// result gives an empty array, not null.
			vec.toArray(rtn);

			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			// The "SQLException" prefix is used for any exception caught here, not only SQL ones.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Update an object into database.
	 */
	public WfDefidmanager updateRecord(WfDefidmanager x) throws DAOSysException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			// Thirteen values, in an order that differs from fieldNames: definitionid comes last
			// for the WHERE clause, and version and fecha_deploy are not passed, so an update
			// keeps their stored values.
			stablishConnection();
			// Run actual update
			Object[] parameters = new Object[] { x.getManager(), // 1 manager
					x.getIdservice(), // 2 idservice
					x.getIsnewmodel(), // 3 isnewModel
					x.getIdFormTag(), // 4 idformtag
					x.getCodigo(), // 5 codigo
					x.getIdexptype(), // 6 idExpType --> id del tipo de exp
					x.getBloqueado(), // 7 bloqueo
					x.getTipo(), // 8 tipo --> Puede ser proceso unicamente, subproceso o subproceso independiente
					x.getRelacion(), // 9 relacion entre subprocesos y procesos
					x.getDuracion(), // 10 duracion para el exp
					x.getTipoDuracion(), // 11 tipo de duracion
					x.getGeneraExpAuto(), // 12 Genera Exp Automatico
					x.getDefinitionid() }; // 13 definitionId where
			
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameters);
			statement.execute();
		} catch (Exception e) {
			// Unlike the insert methods, this path does not print the stack trace before wrapping
			// the error.
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, statement, rs);
		}
		return x;
	}

	/**
	 * Delete an object from database
	 */
	public void deleteRecord(Integer definitionid) throws DAOSysException {
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			stablishConnection();

			Object[] parameters = new Object[] { definitionid };
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameters);
			statement.execute();

		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, rs);
		}

	}

	/**
	 * Return an object from the database given its expedient type.
	 */
	public WfDefidmanager getRecordByExpType(Integer etype) throws DAOSysException {

		try {
			Object[] parameters = { etype };
			// Only one record is returned per expedient type, through getGenericRecord.
			WfDefidmanager p = (WfDefidmanager) getGenericRecord(XML_GET_RECORD_BY_EXPTYPE, parameters, WfDefidmanager.class.getName());

			return p;

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Return all objects from the database for the report.
	 */
	public WfDefidmanager[] getRecordsForReport() {
		try {

			Vector vec = getPageRecords(XML_GET_RECORDS_FOR_REPORT, null, WfDefidmanager.class.getName());

			WfDefidmanager[] rtn = new WfDefidmanager[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Return the objects of a service from the database.
	 */
	public WfDefidmanager[] getRecordsByIdservice(Integer idservice) throws DAOSysException {
		try {
			Object[] parameters = { idservice };
			// Returns every row that the statement matches for the service, in the order the
			// statement gives.
			Vector vec = getPageRecords(XML_GET_MANAGER_BY_IDSERVICE, parameters, WfDefidmanager.class.getName());

			WfDefidmanager[] rtn = new WfDefidmanager[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Retorna los registros por nombre de proceso.
	 */
	public WfDefidmanager[] getRecordByProcessName(String processName) throws DAOSysException {
		try {
			Object[] parameters = { processName };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_PROCESS_NAME, parameters, WfDefidmanager.class.getName());

			WfDefidmanager[] rtn = new WfDefidmanager[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	* Retorna la ultima version del servicio.
	*/
	public WfDefidmanager getUltimaVersionService(Integer idservice) throws DAOSysException {
		try {
			// The id is passed twice because GET_ULTIMA_VERSION_SERVICE binds two placeholders,
			// and both take the same service id.
			Object[] parameters = { idservice, idservice };

			WfDefidmanager rtn = (WfDefidmanager) getGenericRecord(XML_GET_ULTIMA_VERSION_SERVICE, parameters, WfDefidmanager.class.getName());

			return rtn;

		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

	}

	/**
	* Actualiza el bloqueo de un proceso.
	*/
	public void updateBloqueo(Integer idProcess, Integer bloqueo) throws DAOSysException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			stablishConnection();
			// Run actual update
			Object[] parameters = new Object[] { bloqueo, idProcess };
			statement = buildSQLStatement(dbConnection, XML_UPD_BLOQUEO, parameters);
			statement.execute();
		} catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		} finally {
			closeAll(dbConnection, statement, rs);
		}
	}

	/**
	* Retorna las ultimas versiones de los servicios.
	*/
	public WfDefidmanager[] getUltimasVersionesServices() throws DAOSysException {
		try {

			// No parameters are passed; which rows count as latest versions is decided entirely by
			// the statement in the XML.
			Vector vec = getPageRecords(XML_GET_ULTIMAS_VERSIONES_SERVICES, null, WfDefidmanager.class.getName());

			WfDefidmanager[] rtn = new WfDefidmanager[vec.size()];
			vec.toArray(rtn);

			return rtn;
		} catch (Exception e) {

			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		}
	}
}
