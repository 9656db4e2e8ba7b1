/*
 * Opens a DB2 connection from the server, database and credentials set through
 * setConnectionParameters, and closes it.
 */
package com.valnomex.esigna.data;

import com.valnomex.esigna.api.util.LogToolbox;

import java.sql.Connection;
import java.sql.DriverManager;

public class ibmdb2Manager extends dbConnectionManager {

    private static final LogToolbox log = LogToolbox.createLogInstance(ibmdb2Manager.class.getName());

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

            Class.forName("com.ibm.db2.jcc.DB2Driver");
            mConnection = DriverManager.getConnection("jdbc:db2://" + mServer + "/" + mDatabase, mUid, mPwd);
        } catch (Exception ex) {
            mConnection = null;
            mReturn = false;
            log.errorWithTrace("", ex);
        }

        return mReturn;
    }
}
