/*
 * Opens a MySQL connection from the server, database and credentials set through
 * setConnectionParameters, and closes it.
 */
package com.valnomex.esigna.data;

import com.valnomex.esigna.api.util.LogToolbox;

import java.sql.Connection;
import java.sql.DriverManager;

public class mysqlManager extends dbConnectionManager {

    private static final LogToolbox log = LogToolbox.createLogInstance(mysqlManager.class.getName());

    public Connection getConnection() {
        return mConnection;
    }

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
     * No soportado: siempre devuelve falso.
     *
     * @param dbName
     * @return
     */
    public boolean open(String dbName) {
        return false;
    }

    public void close() {
        try {
            // A null mConnection after a failed open is caught and logged here.
            mConnection.close();
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
        }
    }

    private boolean privOpen() throws Exception {

        boolean mReturn = true;

        try {

            //conexion
            Class.forName("com.mysql.jdbc.Driver");
            // the DAOs map rows by column name: the driver must report SELECT aliases as names
            mConnection = DriverManager.getConnection("jdbc:mysql://" + mServer + "/" + mDatabase + "?useOldAliasMetadataBehavior=true", mUid, mPwd);

        } catch (Exception ex) {
            // Any failure leaves mConnection null, is logged and makes open return false.
            mConnection = null;
            mReturn = false;
            log.errorWithTrace("", ex);
        }

        return mReturn;
    }
}
