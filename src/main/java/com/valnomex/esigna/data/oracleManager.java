package com.valnomex.esigna.data;

import com.valnomex.esigna.api.util.LogToolbox;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * La clase permite realizar connextiones a base de datos de tipo ORACLE
 * <p>
 * Esta extiende de dbConnectionManager
 */
public class oracleManager extends dbConnectionManager {
    /**
     * LogToolbox para la creación de logs
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(oracleManager.class
        .getName());

    /**
     * Método que retorna una conecxión a base de datos abierta
     * 
     * @return Connection con una conecxión a base de datos abierta
     */
    public Connection getConnection() {
        // Returns null after a failed open and before any open, because privOpen clears
        // mConnection on failure.
        return mConnection;
    }

    /**
     * Método que abre una connexión a base de datos ORACLE
     * 
     * @return <I>true in case of success</I> i <I>false</I> without <I>success</I>
     */
    public boolean open() {
        boolean rtn = false;

        try {
            // privOpen already catches and logs its own failures, so this catch only turns
            // anything left into false.
            rtn = privOpen();
        } catch (Exception ex) {
            rtn = false;
        }

        return rtn;
    }

    /**
     * Método que abre una connexión a base de datos ORACLE con una base de datos
     * especifica. No está soportado y siempre retorna false
     * 
     * @param dbName
     *            Nombre de la base de datos a conectar
     * @return <I>false</I>
     */
    public boolean open(String dbName) {
        return false;
    }

    /**
     * Método que cierra una connexión a base de datos ORACLE
     */
    public void close() {
        try {
            // If the last open failed, mConnection is null and this throws NullPointerException,
            // which is caught and logged here.
            mConnection.close();
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
        }
    }

    /**
     * Método que carga el driver JDBC de Oracle y abre la conexión con el servidor,
     * usuario y contraseña configurados
     * 
     * @return <I>true in case of success</I> i <I>false</I> without <I>success</I>
     */
    private boolean privOpen() throws Exception {
        boolean mReturn = true;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            // Only mServer goes into the thin URL and mDatabase is not used; for example
            // "dbhost:1521:ORCL" gives "jdbc:oracle:thin:@dbhost:1521:ORCL".
            mConnection = DriverManager.getConnection("jdbc:oracle:thin:@" + mServer, mUid,
                mPwd);
        } catch (Exception ex) {
            // Cleared so getConnection returns null instead of an earlier connection.
            mConnection = null;
            mReturn = false;
            log.errorWithTrace("", ex);
        }

        return mReturn;
    }
}
