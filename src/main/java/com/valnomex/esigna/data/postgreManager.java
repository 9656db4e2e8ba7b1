package com.valnomex.esigna.data;

import com.valnomex.esigna.api.util.LogToolbox;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * La clase permite realizar connextiones a base de datos de tipo POSTGRE(SQL)
 * <p>
 * Esta extiende de dbConnectionManager
 */
public class postgreManager extends dbConnectionManager {
    /**
     * LogToolbox para la creación de logs
     */
    private static final LogToolbox log = LogToolbox
        .createLogInstance(postgreManager.class.getName());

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
     * Método que abre una connexión a base de datos POSTGRE(SQL)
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
     * Método que abre una connexión a base de datos POSTGRE(SQL) con una base de datos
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
     * Método que cierra una connexión a base de datos POSTGRE(SQL)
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
     * Método que carga el driver JDBC de PostgreSQL y abre la conexión con el servidor,
     * base de datos, usuario y contraseña configurados
     * 
     * @return <I>true in case of success</I> i <I>false</I> without <I>success</I>
     */
    private boolean privOpen() throws Exception {
        boolean mReturn = true;

        try {
            // Load the PostgreSQL Driver class, the driver .jar file needs to be
            // present in the classpath
            Class.forName("org.postgresql.Driver");

            mConnection = DriverManager.getConnection("jdbc:postgresql://" + mServer + "/"
                + mDatabase, mUid, mPwd);
        } catch (Exception ex) {
            // Cleared so getConnection returns null instead of an earlier connection.
            mConnection = null;
            mReturn = false;
            log.errorWithTrace("", ex);
        }

        return mReturn;
    }
}
