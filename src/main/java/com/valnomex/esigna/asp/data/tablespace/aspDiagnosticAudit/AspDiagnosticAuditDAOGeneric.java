/*
 * Reads and writes diagnostic audit rows through SQL statements that the constructor loads by key,
 * such as INS_RECORD or GET_AUDIT, from AspDiagnosticAudit.xml; the inherited buildSQLStatement
 * binds them to parameter arrays. Each write method opens the inherited dbConnection, builds and
 * runs one statement, then releases connection, statement and result set in finally. Reads go
 * through the base class's getGenericRecord and getPageRecords. Insert first calls getMAXRecord
 * for the new id on that same open connection. Failures are rethrown as DAOSysException, which
 * must be unchecked, since methods without a throws clause also throw it.
 */
package com.valnomex.esigna.asp.data.tablespace.aspDiagnosticAudit;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AspDiagnosticAuditDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String XML_GET_AUDIT = "GET_AUDIT";

    private static final String TABLE_NAME = "AspDiagnosticAudit";

    /**
     * AspDiagnosticAuditDAOGeneric constructor
     *
     * @param pDatabase
     *            Database type
     *
     */
    public AspDiagnosticAuditDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // Class.getResourceAsStream with a relative name resolves against this class's
            // package, so AspDiagnosticAudit.xml must sit beside this class on the classpath.
            InputStream is = AspDiagnosticAuditDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            // The database type is stored before the statements are loaded, so it is already set
            // when loadSQLStatements reads the stream.
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message of the original exception is carried into the DAOSysException, so
            // the printed stack trace above is the only record of where loading failed.
            throw new DAOSysException(e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    /**
     * Insert record in database
     * 
     * @param x
     *            AspDiagnosticAudit
     *
     * @return AspDiagnosticAudit
     */
    public AspDiagnosticAudit insertRecord(AspDiagnosticAudit x) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // Establecer conexión
            stablishConnection();

            // Obtener MAX Record
            x.setFieldValue(x.FLD_IDAUDIT, getMAXRecord());

            // The id must already be set here, because getParameterValues returns idaudit, iddiag,
            // iduser, fecha and idstate in that order, which the INS_RECORD placeholders must
            // follow; estado and user are never part of it.
            Object[] params = x.getParameterValues();

            // Creacion del statement y pasarle los parametros
            stmt = buildSQLStatement(dbConnection, XML_INS_RECORD, params);

            // Ejecutar la insercion
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            // The connection is closed here as well, so each public write opens and closes its own
            // connection.
            closeAll(dbConnection, stmt, rs);
        }

        // The same object is returned, now carrying the id that was written.
        return x;
    }

    /**
     * Get MAX Record
     * 
     * @return Integer
     */
    private Integer getMAXRecord() {
        // Kept as 1 when the query returns no row.
        int resultado = 1;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // No connection is opened here, so the caller must already have run
            // stablishConnection, as insertRecord does.
            stmt = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
            rs = stmt.executeQuery();

            if (rs.first()) {
                // The value read becomes the new id as it is, so the AUTINC_ID query must itself
                // yield the next free value; getInt reads SQL NULL as 0.
                resultado = rs.getInt(1);

                // Example: a NULL or 0 result gives id 1, the same as an empty result.
                if (resultado == 0) {
                    resultado = 1;
                }

                return new Integer(resultado);
            } else {
                return new Integer(1);
            }

        } catch (SQLException e) {
            throw new DAOSysException("SQLException: " + e.getMessage());
        } finally {
            // Only the statement and result set are closed, which leaves dbConnection open for the
            // insert that follows.
            closeAll(stmt, rs);
        }
    }

    /**
     * Get a AspDiagnosticAudit by primary key
     *
     * @param idaudit
     *            Integer
     *
     * @return AspDiagnosticAudit
     */
    public AspDiagnosticAudit getRecord(Integer idaudit) throws DAOSysException {
        try {
            Object[] params = { idaudit };

            // The base class returns an Object that is cast here, so the class name passed must be
            // AspDiagnosticAudit.
            AspDiagnosticAudit x = (AspDiagnosticAudit) getGenericRecord(XML_GET_RECORD, params,
                    AspDiagnosticAudit.class.getName());

            return x;
        } catch (Exception se) {
            se.printStackTrace();
            throw new DAOSysException("SQLException: " + se.getMessage());
        }
    }

    /**
     * Get all AspDiagnosticAudit records
     *
     * @return AspDiagnosticAudit[]
     */
    public AspDiagnosticAudit[] getAllRecords() {
        try {
            Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspDiagnosticAudit.class.getName());

            // Convertir el vector a un array de Records
            AspDiagnosticAudit[] rtn = new AspDiagnosticAudit[vec.size()];
            // The vector is copied into a typed array of the same size, and an empty result gives
            // a zero-length array.
            vec.toArray(rtn);

            return rtn;
        } catch (Exception se) {
            se.printStackTrace();
            throw new DAOSysException("SQLException: " + se.getMessage());
        }
    }

    /**
     * Get the AspDiagnosticAudit records of a diagnostic
     *
     * @return AspDiagnosticAudit[]
     */
    public AspDiagnosticAudit[] getRecordsByIddiag(Integer iddiag) {
        Object[] params = null;
        try {
            // iddiag is the only parameter bound to GET_AUDIT.
            params = new Object[] { iddiag };

            Vector vec = getPageRecords(XML_GET_AUDIT, params, AspDiagnosticAudit.class.getName());

            // Convertir el vector a un array de Records
            AspDiagnosticAudit[] rtn = new AspDiagnosticAudit[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (Exception se) {
            se.printStackTrace();
            throw new DAOSysException("SQLException: " + se.getMessage());
        } finally {
            params = null;
        }
    }

    /**
     * Update a AspDiagnosticAudit
     *
     * @param x
     *            AspDiagnosticAudit
     *
     * @return AspDiagnosticAudit
     */
    public AspDiagnosticAudit updateRecord(AspDiagnosticAudit x) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // The key comes last in the parameter array, so UPD_RECORD must take iddiag, iduser, fecha
        // and idstate first and idaudit last; estado and user are never written.
        try {

            // Establecer conexión
            stablishConnection();

            // Parametros
            Object[] params = { x.getIddiag(), x.getIduser(), x.getFecha(), x.getIdstate(), x.getIdaudit() };

            // Creacion del statement y pasarle los parametros
            stmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, params);

            // Ejecutar la actualizacion
            stmt.execute();
        } catch (Exception se) {
            // This path wraps the error without printing a stack trace.
            throw new DAOSysException("Exception: " + se.getMessage());
        } finally {
            closeAll(dbConnection, stmt, rs);
        }

        return x;
    }

    /**
     * Delete a AspDiagnosticAudit by primary key
     *
     * @param idaudit
     *            Integer
     *
     */
    public void deleteRecord(Integer idaudit) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // Establecer conexión
            stablishConnection();

            // Parametros
            Object[] params = { idaudit };

            // The row is chosen only by idaudit, and no row count is checked, so deleting an id
            // that does not exist raises no error.
            stmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, params);

            stmt.execute();
        } catch (SQLException se) {
            // SQL errors are wrapped without a stack trace, while the branch below handles every
            // other exception.
            throw new DAOSysException("SQLException: " + se.getMessage());
        } catch (Exception e) {
            // Any other exception is printed and rethrown as DAOSysException.
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection, stmt, rs);
        }
    }
}
