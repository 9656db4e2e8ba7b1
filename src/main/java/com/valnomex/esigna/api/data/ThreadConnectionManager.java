/*
 * Keeps one JDBC Connection per thread: the static setConnection and getConnection go through a
 * single lazily created instance whose ThreadLocal stores the value for the calling thread.
 */
package com.valnomex.esigna.api.data;

import java.sql.Connection;

/**
 * Guarda una conexión por hilo.
 */
public class ThreadConnectionManager {
    private static ThreadConnectionManager instance = null;
    
    static synchronized public ThreadConnectionManager getInstance() {
        if (instance == null)
            instance = new ThreadConnectionManager();
        return instance;
    }
    
    /**
     * A thread that never called setConnection gets null back from getConnection.
     */
    private ThreadLocal threadLocal = new ThreadLocal();
            
    private Connection getInstConnection() {
        return (Connection) threadLocal.get();
    }
    
    static public Connection getConnection(){
        return getInstance().getInstConnection();
    }

    static public void setConnection(Connection con) { getInstance().setInstConnection(con); }

    private void setInstConnection(Connection con) { threadLocal.set(con); }
}
