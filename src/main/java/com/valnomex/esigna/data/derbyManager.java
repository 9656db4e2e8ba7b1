/*
 * Manages an embedded Derby database under the user's home directory. privOpen loads
 * derby.properties from the classpath relative to PropertiesManager's package. If the database
 * does not exist yet, it copies a default database directory into place, then connects with the
 * credentials from setConnectionParameters; the server and database parameters are not used. The
 * shutDown methods rebuild the same URL with shutdown=true, and the second one can root it in
 * USERPROFILE instead.
 */
package com.valnomex.esigna.data;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class derbyManager extends dbConnectionManager {

    private static final LogToolbox log = LogToolbox.createLogInstance(derbyManager.class.getName());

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

    /**
     * Before a successful open, mConnection is null; the NullPointerException is caught and
     * logged.
     */
    public void close() {
        try {
            mConnection.close();
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
        }

    }

    /**
     * Derby reports a completed shutdown by throwing an SQLException, so the catch also runs and
     * logs an error when the shutdown succeeds. No Connection is kept from this call.
     */
    public void shutDown(String smUid, String smPwd) {
        String path = null;
        InputStream aux = null;
        try {
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            path = System.getProperty("user.home");
            Properties p = new Properties();
            aux = PropertiesManager.class.getResourceAsStream("derby.properties");
            p.load(aux);
            DriverManager.getConnection("jdbc:derby:" + path + p.getProperty("DB_database") + ";shutdown=true", smUid,
                    smPwd);
        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
        } finally {
            if (aux != null) {
                try {
                    aux.close();
                } catch (Exception ex) {
                    log.errorWithTrace(ex.getMessage(), ex);
                }
            }
        }
    }

    public void shutDown(String smUid, String smPwd, boolean userProfile) {
        String path = null;
        InputStream aux = null;
        try {
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            // When USERPROFILE is unset, getenv returns null and the URL starts with
            // jdbc:derby:null.
            if (userProfile) {
                path = System.getenv("USERPROFILE");
            } else {
                path = System.getProperty("user.home");
            }
            Properties p = new Properties();
            aux = PropertiesManager.class.getResourceAsStream("derby.properties");
            p.load(aux);
            DriverManager.getConnection("jdbc:derby:" + path + p.getProperty("DB_database") + ";shutdown=true", smUid,
                    smPwd);
        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
        } finally {
            if (aux != null) {
                try {
                    aux.close();
                } catch (Exception ex) {
                    log.errorWithTrace(ex.getMessage(), ex);
                }
            }
        }
    }

    private boolean privOpen() throws Exception {

        boolean mReturn = true;
        InputStream aux = null;

        try {

            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            String path = System.getProperty("user.home");
            Properties p = new Properties();
            aux = PropertiesManager.class.getResourceAsStream("derby.properties");
            // If derby.properties is missing, the stream is null and load throws; that is caught
            // below and open returns false.
            p.load(aux);

            // si la base de datos no existe se copia la de por defecto
            File dbDir = new File(path + p.getProperty("DB_database"));
            // The existence check uses DB_database but the copy goes to DB_defaultDest, so both
            // must name the same directory for the copied database to be the one opened. The copy
            // source is resolved under user.dir.
            if (!dbDir.exists()) {
                copyDirectory(System.getProperty("user.dir") + p.getProperty("DB_defaultSrc"),
                        path + p.getProperty("DB_defaultDest"));
            }

            // Property values are appended to the home path with no separator, so they must begin
            // with one: home /home/u and DB_database /esigna/db give jdbc:derby:/home/u/esigna/db.
            mConnection = DriverManager.getConnection("jdbc:derby:" + path + p.getProperty("DB_database"), mUid, mPwd);

        } catch (Exception ex) {
            mConnection = null;
            mReturn = false;
            log.errorWithTrace(ex.getMessage(), ex);

        } finally {
            // The properties stream is closed whether or not the connection succeeded; a close
            // failure is only logged.
            if (aux != null) {
                try {
                    aux.close();
                } catch (Exception ex) {
                    log.errorWithTrace(ex.getMessage(), ex);
                }
            }
        }

        return mReturn;
    }

    /**
     * Copia recursivamente el contenido de src en dest.
     *
     * @param src
     * @param dest
     */
    private void copyDirectory(String src, String dest) {

        // listFiles returns null when src is not a directory. The resulting NullPointerException
        // is not an IOException, so it reaches privOpen's catch. An IOException stops the copy at
        // that file, skips the rest and is rethrown unchecked so that privOpen fails too.
        File dir = new File(src);
        File[] fichs = dir.listFiles();
        try {
            for (int i = 0; i < fichs.length; i++) {
                if (fichs[i].isFile()) {
                    FileToolbox.copy(fichs[i].getPath(), dest + System.getProperty("file.separator") + fichs[i].getName());
                } else {
                    // Subdirectories are copied by recursion into the matching path under dest.
                    copyDirectory(fichs[i].getPath(), dest + System.getProperty("file.separator") + fichs[i].getName());
                }
            }

        } catch (IOException e) {
            log.errorWithTrace("", e);
            throw new IllegalStateException(e);
        }

    }

}
