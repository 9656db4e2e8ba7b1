/*
 * Reads, inserts, updates and deletes service docstore rows through named SQL statements inherited
 * from daoGeneric. The constructor loads those statements from an XML resource first, and every
 * method then looks one up by key. Write methods open the connection, build and execute a
 * statement, and close everything in finally. Reads go through getGenericRecord, which builds a
 * ServiceDocstore from the class name. Any failure reaches the caller as DAOSysException.
 */
package com.valnomex.esigna.service.data.tablespace.serviceDocstore;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceDocstoreDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    /**
     * Each key names a statement in the XML resource loaded by the constructor; a key missing from
     * that file cannot be built.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_DOCSTORE_PATH = "GET_DOCSTORE_PATH";


    private static final String TABLE_NAME = "ServiceDocstore";

    /**
     * Constructor
     *
     * @param pDatabase
     */
    public ServiceDocstoreDAOGeneric(String pDatabase) throws DAOSysException {

        super();

        try {
            // A relative resource name resolves against this class's package, so
            // ServiceDocstore.xml must sit next to this class on the classpath.
            InputStream inputStreamSQL = ServiceDocstoreDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            // The database name is set before the statements are loaded, so it is already in place
            // when loadSQLStatements runs.
            super.mDatabase = pDatabase;
            super.loadSQLStatements(inputStreamSQL);

        } catch (Exception e) {
            // Only the message is carried over, so the original exception type and stack trace are
            // lost to the caller.
            throw new DAOSysException(e.getMessage());
        }
    }

    /**
     * Graba un registro de ServiceDocstore.
     *
     * @param x Objeto de datos que se quiere insertar
     */
    public ServiceDocstore insertRecord(ServiceDocstore x) throws DAOSysException {
        PreparedStatement pst = null;
        // Nothing here assigns rs, so closeAll always receives null for it.
        ResultSet rs = null;

        try {
            Object[] parameterValues;
            // Opens dbConnection, which the next lines use and the finally block closes, even when
            // building or executing fails.
            stablishConnection();
            // Insert values come from the model in getParameterValues order: idservice,
            // idserviceview, path, windocstore.
            parameterValues = x.getParameterValues();
            pst = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
            pst.execute();
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection, pst, rs);
        }
        // Returns the same object it was given; nothing read back from the database is copied into
        // it.
        return x;
    }

    /**
     * Busca un registro de ServiceDocstore.
     *
     * @param idservice
     * @param idserviceview
     */
    public ServiceDocstore getRecord(Integer idservice, Integer idserviceview) throws DAOSysException {
        try {
            Object[] parameterValues = new Object[]{idservice, idserviceview};
            // The row is built from the class name, and the result is cast back to
            // ServiceDocstore.
            ServiceDocstore x = (ServiceDocstore) this.getGenericRecord(XML_GET_RECORD, parameterValues,
                    ServiceDocstore.class.getName());
            return x;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Actualiza los datos de un registro de ServiceDocstore.
     *
     * @param x Objeto de datos que se quiere actualizar
     */
    public ServiceDocstore updateRecord(ServiceDocstore x) throws DAOSysException {

        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            stablishConnection();
            // Unlike insert, the two data columns come first and the two keys last: path,
            // windocstore, idservice, idserviceview.
            Object[] parameterValues = {x.getPath(), x.getWindocstore(), x.getIdservice(), x.getIdserviceview()};
            pst = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
            pst.execute();
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection, pst, rs);
        }
        return x;
    }

    /**
     * Elimina el registro de ServiceDocstore.
     *
     * @param idservice
     * @param idserviceview
     */
    public void deleteRecord(Integer idservice, Integer idserviceview) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement pst = null;

        try {
            stablishConnection();
            // Both keys are passed so that the statement can target a single service and view
            // pair.
            Object[] parameterValues = {idservice, idserviceview};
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

    /**
     * Carga los datos de un ServiceDocstore Path.
     *
     * @param idservice
     * @param idserviceview
     */

    public ServiceDocstore getDocStorePath(Integer idservice, Integer idserviceview) throws DAOSysException {
        try {
            Object[] parameterValues = new Object[]{idservice, idserviceview};
            // Same flow as getRecord but with the GET_DOCSTORE_PATH statement, so the returned
            // object holds whatever columns that query selects.
            ServiceDocstore x = (ServiceDocstore) this.getGenericRecord(XML_GET_DOCSTORE_PATH, parameterValues,
                    ServiceDocstore.class.getName());
            return x;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
}
