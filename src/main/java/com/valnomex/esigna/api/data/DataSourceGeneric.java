package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.CryptoToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.web.model.RequestInfo;
import com.valnomex.esigna.api.web.model.ThreadRequestInfoManager;
import com.valnomex.esigna.data.accessManager;
import com.valnomex.esigna.data.dbConnectionManager;
import com.valnomex.esigna.data.derbyManager;
import com.valnomex.esigna.data.hsqlManager;
import com.valnomex.esigna.data.ibmdb2Manager;
import com.valnomex.esigna.data.informixManager;
import com.valnomex.esigna.data.mssqlManager;
import com.valnomex.esigna.data.mysqlManager;
import com.valnomex.esigna.data.odbcManager;
import com.valnomex.esigna.data.oracleManager;
import com.valnomex.esigna.data.postgreManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Esta clase se encarga de proveer de una conexión a la BBDD correspondiente.
 * 
 */
public class DataSourceGeneric implements Serializable {

    /** Variable para manejo de log **/
    private static final LogToolbox log = LogToolbox.createLogInstance(DataSourceGeneric.class.getName());

    public static final String DB_MYSQL = "mysql";
    public static final String DB_MYSQLUNIX = "mysqlunix";
    public static final String DB_POSTGRESQL = "postgresql";
    public static final String DB_MSACCESS = "msaccess";
    public static final String DB_MSSQL = "mssql";
    public static final String DB_HSQL = "hsql";
    public static final String DB_ODBC = "odbc";
    public static final String DB_ORACLE = "oracle";
    public static final String DB_DERBY = "derby";
    public static final String DB_INFORMIX = "informix";
    public static final String DB_IBM_DB2 = "ibmdb2";

    private dbConnectionManager mysqlDB;

    private boolean transac = false;

    private int level = -1;

    private Connection cnx;

    private String DB_pool = null;

    public static Boolean trackDBActivity;

    private static ConcurrentHashMap<Long, ConnectionInfo> activeConnections;

    private static CopyOnWriteArrayList<ConnectionInfo> deadConnections;

    private Long threadId;

    /**
     * The shared registries are created by the first instance; until then the static getters
     * return null. trackDBActivity defaults to false only if no value was set beforehand.
     */
    public DataSourceGeneric(boolean transac) {
	this.transac = transac;

	synchronized (DataSourceGeneric.class) {
	if (trackDBActivity == null) {
	    trackDBActivity = false;
	}

	if (activeConnections == null) {
	    activeConnections = new ConcurrentHashMap<Long, ConnectionInfo>();
	}
	if (deadConnections == null) {
	    deadConnections = new CopyOnWriteArrayList<ConnectionInfo>();
	}
	}
    }

    public DataSourceGeneric(boolean transac, int level) {
	this(transac);
	this.level = level;
    }

    /**
     * Asigna un objeto <code>Connection</code> a la clase de intercambio de información con la BBDD
     * 
     * @param cnx
     *            Conexión para el intercambio de información con una BBDD del tipo <code>Connection</code>
     */
    public void setConnection(Connection cnx) {
	try {
	    this.cnx = cnx;
	    // Autocommit is the inverse of transac, so transactional instances must commit or roll
	    // back explicitly.
	    this.cnx.setAutoCommit(!transac);
	} catch (SQLException ex) {
	    log.error("Error al establecer conexion", ex);
	}
    }

    /**
     * Permite establecer una la referencia a una BBDD, los parámetros de conexión de esta BBDD se encuentran en el fichero de propiedades correspondiente al tipo de BBDD y el autoCommit vendrá determinado por la
     * información guardada en el parámetro transac
     * 
     * @param mDatabase
     *            Nombre de la BBDD
     * 
     * @return Conexión a un BBDD del tipo&nbsp;&nbsp;<code>Connection</code>
     */
    public Connection getConnection(String mDatabase) {
	String propFileName = null;
	String db_pool = null;
	Context initContext = null;
	DataSource ds = null;
	RequestInfo ri = null;
	String dbuser = null;
	String dbpass = null;
	boolean isUserBbdd = false;
	String entityId = null;
	Connection rtn = null;
	Connection existing = cnx;
	boolean isPoolConnection = false;
	boolean isSGDBNotSupported = false;
	boolean cifradoBBDD = false;

	try {

	    // Encryption is on only when the property exists and parses as true; any other value
	    // leaves it off.
	    if ((PropertiesManager.getProperty("server", "cifradoBBDD", null, false) != null) && (Boolean.valueOf(PropertiesManager.getProperty("server", "cifradoBBDD", null, false)))) {
		cifradoBBDD = true;
	    }

	    // The connection is cached per instance. Later calls return it whatever mDatabase is,
	    // until closeConnection clears it.
	    if (cnx == null) {
		// msAccess no usa pool de conexiones
		if (!mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
		    propFileName = mDatabase.toLowerCase();

		    ri = ThreadRequestInfoManager.getRequestInfo();
		    if (ri != null) {
			dbuser = ri.getUserBbdd();
			dbpass = ri.getPassBbdd();
		    }

		    // The pool is tried only when the request carries no credentials and encryption is
		    // off. Example: entity id "X" looks up "java:/comp/env/jdbc/X"; with no entity id it
		    // looks up "java:/comp/env/jdbc/VALNOMEX".
		    if ((dbuser == null) && (dbpass == null)) {
			if (cifradoBBDD == false) {
			    db_pool = "jdbc/";
			    entityId = PropertiesManager.getEntityId();
			    if (entityId != null) {
				db_pool = db_pool.concat(entityId);
			    } else {
				db_pool = db_pool.concat("VALNOMEX");
			    }
			    initContext = new InitialContext();
			    try {
				ds = (DataSource) initContext.lookup("java:/comp/env/".concat(db_pool));
				cnx = ds.getConnection();

				// -1 means the driver's default isolation level is kept.
				if (level != -1) {
				    cnx.setTransactionIsolation(level);
				}

				cnx.setAutoCommit(!transac);

				rtn = cnx;
				isPoolConnection = true;
			    } catch (NamingException nEx) {
				if (log.isErrorEnabled()) {
				    log.errorWithTrace("Entorno no preparado para usar pool de conexiones a base de datos. Se procede a conectar por JDBC", nEx);
				}
			    } catch (Exception ex) {
				if (log.isErrorEnabled()) {
				    log.debugWithTrace("Error al conectar a través del pool: " + db_pool, ex);
				}
				discardConnection();
			    }
			}
		    }
		}

		// Falls back to a direct JDBC connection. An unrecognised type yields null without an
		// exception.
		if (!isPoolConnection) {
		    // Y la conexion no la podemos recuperar del pool creamos una conexion nueva
		    if (mDatabase.equalsIgnoreCase(DB_MYSQL) || mDatabase.equalsIgnoreCase(DB_MYSQLUNIX)) {
			mysqlDB = new mysqlManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_POSTGRESQL)) {
			mysqlDB = new postgreManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
			mysqlDB = new accessManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_HSQL)) {
			mysqlDB = new hsqlManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_MSSQL)) {
			mysqlDB = new mssqlManager();
		    } else if (mDatabase.toLowerCase().startsWith(DB_ORACLE)) {
			mysqlDB = new oracleManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_ODBC)) {
			mysqlDB = new odbcManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_DERBY)) {
			mysqlDB = new derbyManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_INFORMIX)) {
			mysqlDB = new informixManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_IBM_DB2)) {
			mysqlDB = new ibmdb2Manager();
		    } else {
			rtn = null;
			isSGDBNotSupported = true;
		    }

		    if (!isSGDBNotSupported) {
			if (!mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
			    if ((dbuser == null) && (dbpass == null)) {
				// Credentials come from the properties file named after the lowercased database
				// type. The password is decrypted only when encryption is on.
				dbuser = PropertiesManager.getProperty(propFileName, "DB_user", null, false);
				dbpass = PropertiesManager.getProperty(propFileName, "DB_password", null, false);
				if (cifradoBBDD) {
				    dbpass = CryptoToolbox.Decrypt(dbpass);
				}
			    } else {
				isUserBbdd = true;
				if (log.isDebugEnabled()) {
				    log.debug("usuario de conexion : " + dbuser);
				}
			    }

			    mysqlDB.setConnectionParameters(PropertiesManager.getProperty(propFileName, "DB_server", null, false), PropertiesManager.getProperty(propFileName, "DB_database", null, false),
				    dbuser, dbpass);
			}
			if (mysqlDB.open()) {

			    cnx = mysqlDB.getConnection();

			    if (level != -1) {
				cnx.setTransactionIsolation(level);
			    }

			    cnx.setAutoCommit(!transac);

			    // Applies only to an exact "oracle" with request-supplied credentials. It points
			    // unqualified table names at the DB_database schema instead of that user's own.
			    if (isUserBbdd && mDatabase.equalsIgnoreCase(DB_ORACLE)) {
				Statement st = cnx.createStatement();
				try {
				    st.execute("alter session set current_schema=".concat(PropertiesManager.getProperty(propFileName, "DB_database", null, false)));
				} finally {
				    st.close();
				}
			    }

			    rtn = mysqlDB.getConnection();
			} else
			    rtn = null;
		    }
		}
		// Registration runs whenever no connection was cached, including failed or unsupported
		// attempts. It is keyed by the current thread, so a second open on the same thread moves
		// the earlier entry to the dead list.
		addConnectionInfo(Thread.currentThread().getId(), Thread.currentThread().getName(), Thread.currentThread().getStackTrace(), new Date(), this);
	    } else {
		rtn = cnx;
	    }

	} catch (Exception ex) {
	    // Any failure is logged and reported as a null return. A connection assigned during this
	    // call is closed and cleared, so later calls open a new one.
	    log.errorWithTrace("", ex);
	    if (cnx != existing) {
		discardConnection();
	    }
	    rtn = null;
	} finally {
	    propFileName = null;
	    db_pool = null;
	    initContext = null;
	    ds = null;
	    ri = null;
	    dbuser = null;
	    dbpass = null;
	    entityId = null;
	}

	return rtn;
    }

    /**
     * Este método funciona de manera análoga a <code>public Connection getConnection(String)</code>, la diferencia es que en este se pasa como parámetro la clave con que se almacenó el nombre del pool de conexiones a una
     * BBDD en el fichero de propiedades. Permite la conexion a distintas BBBDD del mismo tipo&nbsp;&nbsp;(mDatabase).
     * 
     * @param mDatabase
     *            Referencia al tipo de Base de Datos
     * @param DB_pool
     *            Clave del fichero de propiedades con el nombre del pool de conexiones. El autoCommit vendrá determinado por la información guardada en el parámetro
     *            transac.
     * 
     * @return Conexión a una BBDD del tipo&nbsp;&nbsp;<code>Connection</code>
     */
    public Connection getConnection(String mDatabase, String DB_pool) {
	String propFileName = null;
	Context initContext = null;
	DataSource ds = null;
	Connection rtn = null;
	Connection existing = cnx;
	boolean isPoolConnection = false;
	boolean isSGDBNotSupported = false;

	try {
	    // Stored first because closeConnection skips removal from the tracking registry when a
	    // pool key is set, matching this method never registering.
	    this.DB_pool = DB_pool;

	    if (cnx == null) {
		// msAccess no usa pool de conexiones
		if (!mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
		    propFileName = mDatabase.toLowerCase();

		    initContext = new InitialContext();

		    try {
			// The JNDI name is the value of property DB_pool in the type's file. For example, a
			// value of "jdbc/foo" looks up "java:/comp/env/jdbc/foo".
			ds = (DataSource) initContext.lookup("java:/comp/env/".concat(PropertiesManager.getProperty(propFileName, DB_pool, null, false)));
			cnx = ds.getConnection();

			if (level != -1) {
			    cnx.setTransactionIsolation(level);
			}

			cnx.setAutoCommit(!transac);

			rtn = cnx;
			isPoolConnection = true;
		    } catch (Exception ex) {
			// Any pool failure, including a missing property, is logged only at debug level before
			// falling back.
			log.debugWithTrace("", ex);
			discardConnection();
		    }
		}

		if (!isPoolConnection) {
		    // Y la conexion no la podemos recuperar del pool creamos una conexion nueva
		    if (mDatabase.equalsIgnoreCase(DB_MYSQL) || mDatabase.equalsIgnoreCase(DB_MYSQLUNIX)) {
			mysqlDB = new mysqlManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_POSTGRESQL)) {
			mysqlDB = new postgreManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
			mysqlDB = new accessManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_HSQL)) {
			mysqlDB = new hsqlManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_MSSQL)) {
			mysqlDB = new mssqlManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_ORACLE)) {
			mysqlDB = new oracleManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_ODBC)) {
			mysqlDB = new odbcManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_INFORMIX)) {
			mysqlDB = new informixManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_DERBY)) {
			mysqlDB = new derbyManager();
		    } else if (mDatabase.equalsIgnoreCase(DB_IBM_DB2)) {
			mysqlDB = new ibmdb2Manager();
		    } else {
			rtn = null;
			isSGDBNotSupported = true;
		    }

		    if (!isSGDBNotSupported) {

			if (!mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
			    // Properties are used as stored. Unlike the one-argument method, there is no
			    // decryption and no per-request credentials.
			    mysqlDB.setConnectionParameters(PropertiesManager.getProperty(propFileName, "DB_server", null, false),
				    PropertiesManager.getProperty(propFileName, "DB_database", null, false),
				    PropertiesManager.getProperty(propFileName, "DB_user", null, false),
				    PropertiesManager.getProperty(propFileName, "DB_password", null, false));
			}

			if (mDatabase.equalsIgnoreCase(DB_MSACCESS)) {
			    // msAccess se abre con el valor de DB_pool

			    if (mysqlDB.open(DB_pool)) {
				cnx = mysqlDB.getConnection();

				if (level != -1) {
				    cnx.setTransactionIsolation(level);
				}

				cnx.setAutoCommit(!transac);
				rtn = mysqlDB.getConnection();
			    } else {
				rtn = null;
			    }
			} else {

			    if (mysqlDB.open()) {
				cnx = mysqlDB.getConnection();

				if (level != -1) {
				    cnx.setTransactionIsolation(level);
				}

				cnx.setAutoCommit(!transac);

				rtn = mysqlDB.getConnection();
			    } else {
				rtn = null;
			    }
			}
		    }
		}
	    } else {
		rtn = cnx;
	    }

	} catch (Exception ex) {
	    log.errorWithTrace("", ex);
	    if (cnx != existing) {
		discardConnection();
	    }
	    rtn = null;
	} finally {
	    propFileName = null;
	    initContext = null;
	    ds = null;
	}

	return rtn;
    }

    /**
     * Cierra la conexión con una BBDD
     */
    public void closeConnection() {
	// Resetting transac means a reopen on this instance is non-transactional unless the caller
	// sets it again.
	transac = false;

	if (cnx != null) {
	    try {
		cnx.close();

		if (DB_pool == null || DB_pool.equals("")) {
		    // Closing from a thread other than the opener requires setThreadId beforehand, or the
		    // wrong entry is removed.
		    if (threadId != null) {
			removeConnectionInfo(threadId);
		    } else {
			removeConnectionInfo(Thread.currentThread().getId());
		    }
		}
	    } catch (Exception ex) {
		log.errorWithTrace("Error al cerrar la conexión a BBDD", ex);
	    } finally {
		// Cleared even when close fails, so the next getConnection opens a fresh connection.
		cnx = null;
		mysqlDB = null;
	    }
	}
    }

    /**
     * Cierra y olvida una conexión que getConnection no llegó a preparar, sin tocar transac ni el
     * registro de conexiones activas.
     */
    private void discardConnection() {
	if (cnx != null) {
	    try {
		cnx.close();
	    } catch (SQLException ce) {
		log.errorWithTrace("Error al cerrar la conexión a BBDD", ce);
	    }
	    cnx = null;
	}
    }

    /**
     * Añade esta instancia de DataSourceGeneric a la lista de conexiones activas.
     * 
     * @param threadId
     *            id del thread
     * @param threadName
     *            nombre del thread
     * @param trace
     *            Traza de la conexion a bbdd
     * @param init
     *            Hora de apertura de conexión
     * @param dsg
     *            objeto con la información de conexión
     */
    private static void addConnectionInfo(Long threadId, String threadName, StackTraceElement[] trace, Date init, DataSourceGeneric dsg) {

	if (trackDBActivity) {
	    if (activeConnections.containsKey(threadId)) {
		// The replaced entry is kept in the dead list rather than dropped.
		deadConnections.add(activeConnections.get(threadId));
	    }

	    activeConnections.put(threadId, new ConnectionInfo(threadId, threadName, trace, init, dsg));
	}
    }

    /**
     * Elimina del registro de conexiones activas.
     * 
     * @param threadId
     *            id del thread para eliminar.
     */
    private static void removeConnectionInfo(Long threadId) {
	// Entries added before tracking was switched off stay registered.
	if (trackDBActivity) {
	    activeConnections.remove(threadId);
	}
    }

    /**
     * @return the activeConnections
     */
    public static ConcurrentHashMap<Long, ConnectionInfo> getActiveConnections() {
	// Returns the shared live map itself, which is null before any instance is constructed.
	return activeConnections;
    }

    /**
     * @return the deadConnections
     */
    public static CopyOnWriteArrayList<ConnectionInfo> getDeadConnections() {
	return deadConnections;
    }

    /**
     * Retorna el valor de 'threadId'
     */
    public Long getThreadId() {
	return threadId;
    }

    /**
     * Asigna el valor de 'threadId'
     */
    public void setThreadId(Long threadId) {
	this.threadId = threadId;
    }

    /**
     * Returns the current connection without opening one: null before getConnection succeeds or
     * after closeConnection.
     */
    public Connection getConnectionAttribute() {
	return cnx;
    }

}
