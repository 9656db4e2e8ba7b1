/*
 * Reads and writes delegation rows through named SQL statements that the constructor loads from
 * WfDelegations.xml beside this class, with each XML_ constant selecting one statement. Write
 * methods open a connection with stablishConnection, build a statement from a key and a positional
 * parameter array, execute it and close everything in finally. Read methods pass a key and
 * parameters to getGenericRecord or getPageRecords and copy the resulting Vector into a
 * WfDelegations array. Inserts take their id from the AUTINC_ID statement on the same connection
 * before binding the values of getParameterValues. Failures caught in the try blocks are rethrown
 * as DAOSysException carrying only the original message text.
 */
package com.valnomex.esigna.workflow.data.tablespace.wfDelegations;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class WfDelegationsDAOGeneric extends daoGeneric {
    /* Logging */
    private static final boolean TRACE = false;

    /* Constantes XML */
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_HAS_DELEGATION = "HAS_DELEGATION";
    private static final String XML_GET_MY_DELEGATIONS = "GET_MY_DELEGATIONS";
    private static final String XML_GET_MY_ACTIVE_DELEGATIONS = "GET_MY_ACTIVE_DELEGATIONS";
    private static final String XML_GET_ACTIVE_DELEGATIONS = "GET_ACTIVE_DELEGATIONS";
    private static final String XML_GET_MY_PROX_DELEGATIONS = "GET_MY_PROX_DELEGATIONS";
    private static final String XML_GET_PROX_DELEGATIONS = "GET_PROX_DELEGATIONS";
    private static final String XML_GET_DELEGATIONS_BY_ADMIN = "GET_DELEGATIONS_BY_ADMIN";
    private static final String XML_GET_RECORDS_BY_FECINI = "GET_RECORDS_BY_FECINI";
    private static final String XML_GET_RECORDS_TO_ACTIVE = "GET_RECORDS_TO_ACTIVE";
    private static final String XML_GET_RECORDS_TO_FINISH = "GET_RECORDS_TO_FINISH";
    private static final String XML_UPD_ACTIVO = "UPD_ACTIVO";
    
    // Nombre de la Tabla en la Base de datos
    private static final String TABLE_NAME = "WfDelegations";

    /**
     * Used only to report a failure to close the statement file in the constructor.
     */
    protected LogToolbox log = LogToolbox.createLogInstance();

    // CONSTRUCTOR DEL DAO
    public WfDelegationsDAOGeneric (String pDatabase)
            throws DAOSysException {
        InputStream is = null;
        try {
            // Obtiene el archivo de consultas a partir
            // del nombre de la tabla + .xml
            // Es necesario e indispensable que dicho xml exista para
            // que tenga exito la ejecucion
            is = WfDelegationsDAOGeneric.class.getResourceAsStream (TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements (is);
        } catch (Exception exception) {
            // Only the message survives; the original exception and its stack trace are dropped.
            throw new DAOSysException (exception.getMessage ());
        } finally {
            try {
                if (is != null) {
                    is.close ();
                }
            } catch (IOException ex) {
                // A failure to close is logged and swallowed, so it never turns a successful load
                // into an exception.
                log.errorWithTrace ("", ex);
            }
        }
    }

    // Inserta un Record
    public WfDelegations insertRecord (WfDelegations x)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // The connection must be open before getMAXRecord runs, because that method builds its
            // statement on this.dbConnection.
            stablishConnection ();

            // Me aseguro que me traiga el ID a insertar
            x.setFieldValue (WfDelegations.FLD_IDDELEGATION, getMAXRecord ());

            // Obtengo los parametros del objeto mandado.
            Object[] parameterValues = x.getParameterValues ();
            // Any id the caller set has already been overwritten by getMAXRecord. The ten values
            // bind in fieldNames order, so INS_RECORD must list its placeholders in that order.
            statement = buildSQLStatement (this.dbConnection, XML_INS_RECORD, parameterValues);
            statement.execute ();

        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("Exception: " + exception.getMessage ());
        } finally {
            // Unlike getMAXRecord, this closeAll also receives the connection, so the id lookup
            // and the insert share one connection that is closed only after both have run.
            closeAll (this.dbConnection, statement, resultSet);
        }
        // Returns the same object, now carrying the id used for the insert.
        return x;
    }

    // Obtiene el siguiente ID de Registro
    private Integer getMAXRecord () {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // No parameters are bound; the statement alone decides the value read below.
            statement = buildSQLStatement (this.dbConnection, XML_AUTOINC_ID, null);
            resultSet = statement.executeQuery ();
            // first() needs a scrollable result set under JDBC. Worked cases: a first column of 7
            // returns 7; SQL NULL reads as 0 through getInt and, like a real 0, becomes 1; no row
            // at all also returns 1.
            if (resultSet.first ()) {
                int resultado = resultSet.getInt (1);
                if (resultado == 0) {
                    resultado = 1;
                }
                return new Integer (resultado);
            } else {
                return new Integer (1);
            }
        } catch (SQLException exception) {
            // DAOSysException is thrown here without a throws clause, so it is unchecked.
            // insertRecord's catch block wraps it again, giving a message such as "Exception:
            // SQLException: ...".
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        } finally {
            // Only the statement and result set are closed; the connection stays open for the
            // insert that called this method.
            closeAll (statement, resultSet);
        }
    }

    // Obtiene un Record
    public WfDelegations getRecord (Integer iddelegation)
            throws DAOSysException {
        try {
            Object[] parameterValues =
            {iddelegation};
            // The class name is passed with the statement key, and the cast requires the result to
            // be a WfDelegations. Any failure is rethrown with an SQLException prefix, even when
            // it is not an SQL error.
            return (WfDelegations) this.getGenericRecord (XML_GET_RECORD, parameterValues, WfDelegations.class.getName ());
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }

    // Obtiene un Record por idUser, DefinitionId, ActorId y la fecha indicada
    public WfDelegations hasDelegations (Integer idUser, Integer definitionId, String actorId, String time)
            throws DAOSysException {
        Object[] parameterValues = null;
        WfDelegations e = null;
        try {
            // Parameters bind in this order, and time goes in as a String, so any date conversion
            // is left to the HAS_DELEGATION statement.
            parameterValues = new Object[] {idUser,definitionId,actorId,time};
            e = (WfDelegations) this.getGenericRecord (XML_HAS_DELEGATION, parameterValues, WfDelegations.class.getName ());
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        } finally {
        	parameterValues = null;
        }
        return e;
    }

    // Obtiene todos los registros
    public WfDelegations[] getAllRecords() {
        try {
            // null means no parameters are bound. vec.toArray(rtn) fills an array sized from the
            // Vector, so an empty Vector gives a zero-length array.
            Vector vec = this.getPageRecords (XML_GET_ALL_RECORDS, null, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }
    
    // Obtiene los registros por fecha de inicio
    public WfDelegations[] getRecordsByFecini(String currentDate) {
    	Object[] parameterValues = null;
    	WfDelegations[] rtn = null;
        try {
            parameterValues = new Object[] {currentDate};
            Vector vec = this.getPageRecords (XML_GET_RECORDS_BY_FECINI, parameterValues, WfDelegations.class.getName ());
            rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        } finally {
        	// Clearing the locals in finally does not affect the returned array, because the
        	// return value is evaluated before finally runs.
        	parameterValues = null;
        	rtn = null;
        }
    }

    // Obtiene los registros a activar en la fecha indicada
    public WfDelegations[] getRecordsToActive(Date currentDate) {
    	Object[] parameterValues = null;
    	WfDelegations[] rtn = null;
        try {
            // Unlike getRecordsByFecini, the date is bound as a java.util.Date rather than a
            // String.
            parameterValues = new Object[] {currentDate};
            Vector vec = this.getPageRecords (XML_GET_RECORDS_TO_ACTIVE, parameterValues, WfDelegations.class.getName ());
            rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        } finally {
        	parameterValues = null;
        	rtn = null;
        }
    }
    
    // Obtiene los registros pendientes de finalizar
    public WfDelegations[] getRecordsActive() {
    	WfDelegations[] rtn = null;
        try {
            // Runs GET_RECORDS_TO_FINISH with no parameters; the selection of rows lies entirely
            // in that statement.
            Vector vec = this.getPageRecords (XML_GET_RECORDS_TO_FINISH, null, WfDelegations.class.getName ());
            rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        } finally {
        	rtn = null;
        }
    }

    // Obtiene todas las delegaciones creadas por el usuario
    public WfDelegations[] getMyDelegations(Integer idUser) {
        try {
            Object[] parameterValues =
            {idUser};
            // idUser is the only bound value and fills the single placeholder of
            // GET_MY_DELEGATIONS.
            Vector vec = this.getPageRecords (XML_GET_MY_DELEGATIONS, parameterValues, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }
    
    // Obtiene todas las delegaciones activas creadas por el usuario
    public WfDelegations[] getMyActiveDelegations(Integer idUser) {
        try {
            Object[] parameterValues =
            {idUser};
            // Same pattern as getMyDelegations with a different statement key; idUser is again the
            // only parameter.
            Vector vec = this.getPageRecords (XML_GET_MY_ACTIVE_DELEGATIONS, parameterValues, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }
    
    // Obtiene todas las delegaciones activas
    public WfDelegations[] getActiveDelegations() {
        try {
            // No parameters, so the selection of active rows lies in GET_ACTIVE_DELEGATIONS alone.
            Vector vec = this.getPageRecords (XML_GET_ACTIVE_DELEGATIONS, null, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }
    
 // Obtiene todas las delegaciones futuras creadas por el usuario
    public WfDelegations[] getMyProxDelegations(Integer idUser) {
        try {
            Object[] parameterValues =
            {idUser};
            // Binds only idUser, like the other per-user lists.
            Vector vec = this.getPageRecords (XML_GET_MY_PROX_DELEGATIONS, parameterValues, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }
    
    // Obtiene todas las delegaciones futuras
    public WfDelegations[] getProxDelegations() {
        try {
            // No parameters; GET_PROX_DELEGATIONS alone decides which rows count as future.
            Vector vec = this.getPageRecords (XML_GET_PROX_DELEGATIONS, null, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }
    
    // Obtiene las delegaciones para el modulo administrativo
    public WfDelegations[] getDelegationsByAdmin() {
        try {
            // No parameters; the rows returned depend only on GET_DELEGATIONS_BY_ADMIN.
            Vector vec = this.getPageRecords (XML_GET_DELEGATIONS_BY_ADMIN, null, WfDelegations.class.getName ());
            WfDelegations[] rtn = new WfDelegations[vec.size ()];
            vec.toArray (rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace ();
            throw new DAOSysException ("SQLException: " + exception.getMessage ());
        }
    }

    // Actualiza un Record
    public WfDelegations updateRecord (WfDelegations x)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            stablishConnection ();
            // La LLAVE PRIMARIA va al final como parametro del WHERE
            Object[] parameterValues =
            {
            x.getIduser (),
            x.getDefinitionid (),
            x.getActorid (),
            x.getFecini (),
            x.getFecfin (),
            x.getActive (),
            x.getIduserdel (),
            x.getCreationdate (),
            x.getIdorgconcejalia (),
            x.getIddelegation ()
            };
            // Unlike insertRecord, the values are not taken from getParameterValues. The nine data
            // values keep fieldNames order without the id, so UPD_RECORD must list its
            // placeholders the same way.
            statement = buildSQLStatement (this.dbConnection, XML_UPD_RECORD, parameterValues);
            statement.execute ();

        } catch (Exception exception) {
            // Unlike insertRecord, no stack trace is printed before wrapping.
            throw new DAOSysException ("Exception: " + exception.getMessage ());
        } finally {
            closeAll (this.dbConnection, statement, resultSet);
        }
        return x;
    }

    // Borra un Record
    /**
     * @param iddelegation
     */
    public void deleteRecord (Integer iddelegation)
            throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			Object[] parameterValues = { iddelegation };
			statement = buildSQLStatement(this.dbConnection, XML_DEL_RECORD,
					parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());

		} finally {
			// The connection opened by stablishConnection is passed to closeAll on every path,
			// including after a failed execute.
			closeAll(this.dbConnection, statement, resultSet);
		}
    }
    
    // Actualiza el campo activo
    public void updateActivo (Integer active, Integer Id)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection ();
            Object[] parameterValues =
            {active,Id};
            statement = buildSQLStatement (this.dbConnection, XML_UPD_ACTIVO, parameterValues);
            statement.execute ();
        } catch (Exception exception) {
            throw new DAOSysException ("Exception: " + exception.getMessage ());
        } finally {
            // Closes the connection as well as the statement, so each call to updateActivo opens
            // and closes its own connection.
            closeAll (this.dbConnection, statement, resultSet);
        }
    }
}
