/*
 * Keeps per-series invoice number counters through SQL statements loaded by key from
 * AspInvoiceSecuence.xml and bound by the inherited buildSQLStatement. Insert, update and delete
 * each open the inherited dbConnection, run one statement, and close connection, statement and
 * result set in finally. Reads go through getGenericRecord and getPageRecords. getNextNumber opens
 * no connection, so its caller must have one established; it reads the last number and then runs
 * AUTINC_ID for the same series on it. Failures are rethrown as unchecked DAOSysException.
 */
package com.valnomex.esigna.asp.data.tablespace.aspInvoiceSecuence;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AspInvoiceSecuenceDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_LAST_ID = "GET_LAST_ID";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String TABLE_NAME = "AspInvoiceSecuence";

    /**
     * AspInvoiceSecuenceDAOGeneric constructor
     *
     * @param pDatabase
     *            Database type
     *
     */
    public AspInvoiceSecuenceDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // A relative resource name resolves against this class's package, so
            // AspInvoiceSecuence.xml must sit beside this class on the classpath.
            InputStream is = AspInvoiceSecuenceDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception e) {
            // No stack trace is printed here, so only the message survives in the DAOSysException.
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
     *            AspInvoiceSecuence
     *
     * @return AspInvoiceSecuence
     */
    public AspInvoiceSecuence insertRecord(AspInvoiceSecuence x) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // Establecer conexión
            stablishConnection();

            // The serie key comes from the caller and is not generated; getParameterValues yields
            // serie, year and invoicenum in that order for INS_RECORD.
            Object[] params = x.getParameterValues();

            // Creacion del statement y pasarle los parametros
            stmt = buildSQLStatement(dbConnection, XML_INS_RECORD, params);

            // Ejecutar la insercion
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            // The connection is closed along with the statement, so each write uses its own
            // connection.
            closeAll(dbConnection, stmt, rs);
        }

        return x;
    }

    /**
     * Get a AspInvoiceSecuence by primary key
     *
     * @param serie
     *            String
     *
     * @return AspInvoiceSecuence
     */
    public AspInvoiceSecuence getRecord(String serie) throws DAOSysException {
        try {
            Object[] params = { serie };

            // The base class returns an Object that is cast here, so the class name passed must be
            // AspInvoiceSecuence.
            AspInvoiceSecuence x = (AspInvoiceSecuence) getGenericRecord(XML_GET_RECORD, params,
                    AspInvoiceSecuence.class.getName());

            return x;
        } catch (Exception se) {
            se.printStackTrace();
            throw new DAOSysException("SQLException: " + se.getMessage());
        }
    }

    /**
     * Get all AspInvoiceSecuence records
     *
     * @return AspInvoiceSecuence[]
     */
    public AspInvoiceSecuence[] getAllRecords() {
        try {
            Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspInvoiceSecuence.class.getName());

            // Convertir el vector a un array de Records
            AspInvoiceSecuence[] rtn = new AspInvoiceSecuence[vec.size()];
            // An empty result gives a zero-length array.
            vec.toArray(rtn);

            return rtn;
        } catch (Exception se) {
            se.printStackTrace();
            throw new DAOSysException("SQLException: " + se.getMessage());
        }
    }

    /**
     * Update a AspInvoiceSecuence
     *
     * @param x
     *            AspInvoiceSecuence
     *
     * @return AspInvoiceSecuence
     */
    public AspInvoiceSecuence updateRecord(AspInvoiceSecuence x) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // serie is placed last in the parameters, so UPD_RECORD must bind year and invoicenum
        // first and the key after them.
        try {

            // Establecer conexión
            stablishConnection();

            // Parametros
            Object[] params = { x.getYear(), x.getInvoicenum(), x.getSerie() };

            // Creacion del statement y pasarle los parametros
            stmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, params);

            // Ejecutar la actualizacion
            stmt.execute();
        } catch (Exception se) {
            // The error is wrapped without printing a stack trace.
            throw new DAOSysException("Exception: " + se.getMessage());
        } finally {
            closeAll(dbConnection, stmt, rs);
        }

        return x;
    }

    /**
     * Delete a AspInvoiceSecuence by primary key
     *
     * @param serie
     *            String
     *
     */
    public void deleteRecord(String serie) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // Establecer conexión
            stablishConnection();

            // Parametros
            Object[] params = { serie };

            // The row is chosen only by serie, and no row count is checked, so deleting an unknown
            // series raises no error.
            stmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, params);

            stmt.execute();
        } catch (SQLException se) {
            // SQL errors are wrapped without a stack trace, while every other exception is handled
            // below.
            throw new DAOSysException("SQLException: " + se.getMessage());
        } catch (Exception e) {
            // Any other exception is printed and rethrown as well.
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection, stmt, rs);
        }
    }

    // Get next number for bill in a serie
    public Integer getNextNumber(String id) {
        // Returned when GET_LAST_ID yields no row, so a series with no stored counter starts at 1.
        int resultado = 1;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        Object[] params = null;

        try {
            params = new Object[] { id };

            // The statement is built on dbConnection without calling stablishConnection, so a
            // connection must already be open, and it is left open afterwards.
            stmt = buildSQLStatement(dbConnection, XML_GET_LAST_ID, params);
            rs = stmt.executeQuery();

            if (rs.first()) {
                // Example: a stored last number of 41 gives 42, and SQL NULL reads as 0 and gives
                // 1.
                resultado = rs.getInt(1) + 1;
                // The first statement and result set are closed before stmt is reassigned, so they
                // are not left open.
                closeAll(stmt, rs);

                // AUTINC_ID gets the same series parameter and runs only when a row was found; its
                // result is not read, and the returned number does not depend on it.
                stmt = buildSQLStatement(dbConnection, XML_AUTOINC_ID, params);
                stmt.execute();

                // Reached only when the stored value is -1, which would otherwise yield 0.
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
            params = null;
            // This closes whichever statement is current (the AUTINC_ID one when it ran) but not
            // the connection.
            closeAll(stmt, rs);
        }
    }
}
