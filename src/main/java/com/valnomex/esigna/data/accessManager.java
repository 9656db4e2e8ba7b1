/*
 * Opens a JDBC connection to a database file and keeps it in the inherited mConnection. open()
 * reads the file name from configuration and uses the ODBC bridge driver, while open(dbName) takes
 * the name as an argument and loads a different JDBC driver. Both resolve the name the same way
 * and report failure as false instead of throwing.
 */
package com.valnomex.esigna.data;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

public class accessManager extends dbConnectionManager {

    private static final LogToolbox log = LogToolbox.createLogInstance(accessManager.class.getName());

    public Connection getConnection() {
        return mConnection;
    }

    /**
     * abre una conexion sin nombre de base de datos a una base de access
     * utiliza el bridge jdbc-odbc para abrir la base de datos.
     *
     * @return Verdadero si se conecto satisfactoriamente, falso si ocurrio
     * algun error.
     */
    public boolean open() {

        boolean rtn = false;
        try {
            rtn = privOpen();
        } catch (Exception ex) {
            rtn = false;
        }

        return rtn;
    }

    /**
     *
     * @param dbName
     * @return verdadero si se conecto satisfactoriamente, falso en caso
     * contrario
     */
    public boolean open(String dbName) {

        boolean rtn = false;

        try {
            rtn = privOpen(dbName);
        } catch (Exception ex) {
            rtn = false;
        }

        return rtn;
    }

    /**
     * If no open succeeded, mConnection is null; the NullPointerException is caught and logged
     * like any other close failure.
     */
    public void close() {
        try {
            mConnection.close();
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
        }

    }

    private boolean privOpen() throws Exception {

        boolean mReturn = true;

        try {
            // The parameters from setConnectionParameters are not read here: the file name comes
            // from the msaccess DB_database property and the credentials are empty strings.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            String currentDir = System.getProperty("exepath");
            if (currentDir == null) {
                currentDir = System.getProperty("user.dir");
            }
            String dbName = PropertiesManager.getProperty("msaccess", "DB_database");
            String filename = null;

            // A name that exists as given, absolute or relative to the working directory, is used
            // unchanged; otherwise it is joined with FileToolbox.concatPath to the exepath system
            // property, or to user.dir when exepath is unset.
            if (new java.io.File(dbName).exists()) {
                filename = dbName; // the provided path was Absolute
            } else {
                filename = FileToolbox.concatPath(currentDir, dbName);
            }

            String database = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=";
            database += filename.trim() + ";DriverID=22;READONLY=false}"; // add on to the end
            mConnection = DriverManager.getConnection(database, "", "");
        } catch (Exception ex) {
            // Every exception is caught here, so mConnection ends null and the method returns
            // false.
            mConnection = null;
            mReturn = false;
            log.errorWithTrace("", ex);
        }

        return mReturn;
    }

    private boolean privOpen(String dbName) throws Exception {

        boolean mReturn = true;

        try {
            Class.forName("com.hxtt.sql.access.AccessDriver");
            String currentDir = System.getProperty("exepath");
            if (currentDir == null) {
                currentDir = System.getProperty("user.dir");
            }
            String filename = null;
            if (new java.io.File(dbName).exists()) {
                filename = dbName; // the provided path was Absolute
            } else {
                filename = FileToolbox.concatPath(currentDir, dbName);
            }

            String database = "jdbc:access:///".concat(filename.trim());
            mConnection = DriverManager.getConnection(database, "", "");
        } catch (Exception ex) {
            mConnection = null;
            mReturn = false;
            log.errorWithTrace("", ex);
        }

        return mReturn;
    }
}
