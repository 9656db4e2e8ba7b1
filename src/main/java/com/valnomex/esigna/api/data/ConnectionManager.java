package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.certificate.CertificateContext;
import com.valnomex.esigna.api.certificate.CertificateInfo;
import com.valnomex.esigna.api.util.CryptoToolbox;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.database.AccessConnector;
import com.valnomex.esigna.database.Db2Connector;
import com.valnomex.esigna.database.DatabaseConnector;
import com.valnomex.esigna.database.DerbyConnector;
import com.valnomex.esigna.database.HsqldbConnector;
import com.valnomex.esigna.database.InformixConnector;
import com.valnomex.esigna.database.JtdsConnector;
import com.valnomex.esigna.database.MysqlConnector;
import com.valnomex.esigna.database.OdbcConnector;
import com.valnomex.esigna.database.OracleConnector;
import com.valnomex.esigna.database.PostgresConnector;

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
 * Gestor de conexiones a bases de datos soportadas por ESigna.
 * 
 * 
 */
public class ConnectionManager implements Serializable {

	private static final EsignaLogger LOG = EsignaLogger.getLogger2(ConnectionManager.class.getName());

	private DatabaseConnector dialect;
	private boolean autoCommit = false;
	/**
	 * -1 means the isolation level is left as the driver or pool provides it.
	 */
	private int isolationLevel = -1;
	private Connection connection;

	/** tag. */
	private String tag = null;

	/** trackingEnabled. */
	private static Boolean trackingEnabled;

	/** trackedByThread. */
	private static ConcurrentHashMap<Long, StackTraceRecord> trackedByThread;

	/** trackedHistory. */
	private static CopyOnWriteArrayList<StackTraceRecord> trackedHistory;

	/** trackedByThreadRemoved. */
	private static ConcurrentHashMap<Long, StackTraceRecord> trackedByThreadRemoved;

	/** trackedHistoryRemoved. */
	private static CopyOnWriteArrayList<StackTraceRecord> trackedHistoryRemoved;

	/**
	 * Constructor de clase.
	 * 
	 * @param ac
	 */
	public ConnectionManager(boolean ac) {
		autoCommit = ac;

		// The static tracking structures are created by the first constructor and shared by all
		// later instances. Tracking starts disabled.
		synchronized (ConnectionManager.class) {
		if (trackingEnabled == null) {
			trackingEnabled = Boolean.FALSE;
		}

		if (trackedByThread == null) {
			trackedByThread = new ConcurrentHashMap<>();
		}

		if (trackedHistory == null) {
			trackedHistory = new CopyOnWriteArrayList<>();
		}

		if (trackedByThreadRemoved == null) {
			trackedByThreadRemoved = new ConcurrentHashMap<>();
		}

		if (trackedHistoryRemoved == null) {
			trackedHistoryRemoved = new CopyOnWriteArrayList<>();
		}
		}
	}

	/**
	 * Establece la conexión a la base de datos.
	 * 
	 * @param conn
	 *            SQLConnection establecida previamente con la base de datos
	 */
	public final void setConnection(Connection conn) {
		try {
			connection = conn;

			// The flag is applied inverted: ConnectionManager(true) leaves JDBC auto-commit off,
			// and ConnectionManager(false) turns it on. conn must not be null, since only
			// SQLException is caught.
			connection.setAutoCommit(!autoCommit);

		}
		catch (SQLException e) {
			LOG.error("Error al establecer conexion", e);
		}
	}

	/**
	 * Abre la conexión a la base de datos.
	 * 
	 * @param dbType
	 *            tipo de base de datos a la que pertenecerá la conexión.
	 * @return
	 */
	public final Connection openConnection(String dbType) {
		// This opens a non-replica connection.
		return this.openConnection(dbType, false);
	}

	/**
	 * Abre la conexión a la base de datos.
	 * 
	 * @param dbType
	 *            tipo de base de datos a la que pertenecerá la conexión.
	 * @param replica
	 * @return
	 */
	public final Connection openConnection(String dbType, boolean replica) {

		// Este objeto será el que retornemos
		Connection result = null;
		Connection existing = this.connection;

		// Sección de propiedades con los datos de acceso
		String section = null;
		DataSource ds = null; // The DataSource (pool)

		boolean pooled = false; // flag para indicar que la conexión se obtuvo del pool
		boolean connect = true; // flag para controlar la conexión

		String user = null;
		String password = null;
		boolean userDefined = false;
		Boolean cifrado = null;
		boolean encryptedPassword = false;

		try {
			// When cifradoBBDD is "true", encryptedPassword skips the JNDI pool and DB_password is decrypted
			// with CryptoToolbox before connecting.
			if ((PropertiesManager.lookupProperty("server", "cifradoBBDD", null, false)) != null) {
				cifrado = Boolean.valueOf(PropertiesManager.lookupProperty("server", "cifradoBBDD", null, false));
				if (cifrado) {
					encryptedPassword = true;
				}
			}

			// No conectamos si ya hay una conexion: se retorna sin modificarla.
			if (this.connection == null) {

				// Con ms access no se usa el pool de conexiones
				if (!dbType.equalsIgnoreCase("msaccess")) {

					// La sección del fichero de propiedades es el tipo de BBDD en minúsculas
					section = dbType.toLowerCase();
					CertificateInfo c = null;
					if ((c = CertificateContext.getInstance()) != null) {
						user = null;
						password = null;
					}
					// The pool is used only when no explicit credentials are set and encryption is
					// off.
					if ((user == null) && (password == null) && (!encryptedPassword)) {
						// Obtenemos la conexión del pool mediante JNDI
						String pref = "jdbc/";
						StringBuilder sb = new StringBuilder(pref);
						// The JNDI name is java:/comp/env/jdbc/ plus the config base path, or
						// "VALNOMEX" when there is none. For example, base path "esigna" gives
						// java:/comp/env/jdbc/esigna.
						String config = PropertiesManager.getConfigBasePath();
						if (config != null) {
							sb.append(config);
						} else {
							sb.append("VALNOMEX");
						}
						final String jndiPath = sb.toString();
						Context ic = new InitialContext();
						try {
							ds = (DataSource) ic.lookup("java:/comp/env/" + jndiPath);
							this.connection = ds.getConnection();
							
							/** tracking thread connections */
							Long threadId = Thread.currentThread().getId();
							String threadName = Thread.currentThread().getName();
							StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
							Date timestamp = new Date();
							boolean trackReplica = false;
							// A thread's previous record moves to history before being replaced,
							// so the map keeps only the latest connection per thread. trackReplica
							// is fixed false here, so only the non-replica maps are filled.
							if (trackingEnabled) {
								if (trackReplica) {
									if (trackedByThreadRemoved.containsKey(threadId)) {
										trackedHistoryRemoved.add(trackedByThreadRemoved.get(threadId));
									}
									trackedByThreadRemoved.put(threadId, new StackTraceRecord(threadId, threadName, stackTrace, timestamp, this));
								} else {
									if (trackedByThread.containsKey(threadId)) {
										trackedHistory.add(trackedByThread.get(threadId));
									}
									trackedByThread.put(threadId, new StackTraceRecord(threadId, threadName, stackTrace, timestamp, this));
								}
							}

							if (isolationLevel != -1) {
								this.connection.setTransactionIsolation(isolationLevel);
							}
							this.connection.setAutoCommit(!autoCommit);

							result = this.connection;
							pooled = true;
						}
						catch (NamingException ne) {
							// A missing JNDI environment, or any pool error below, is only logged
							// at debug level. pooled stays false, so a direct JDBC connection is
							// tried next.
							if (LOG.isErrorEnabled()) {
								LOG.debug2("Entorno no preparado para usar pool de conexiones a base de datos. Se procede a conectar por JDBC", ne);
							}
						}
						catch (Exception e) {
							if (LOG.isErrorEnabled()) {
								LOG.debug2("Error al conectar a través del pool: " + jndiPath, e);
							}
							discardConnection();
						}
					}
				}

				// JDBC connection
				if (!pooled) {

					// dbType is matched ignoring case, and any type starting with "oracle" uses
					// OracleConnector. An unrecognised type returns null without connecting.
					if (dbType.equalsIgnoreCase("mysql") || dbType.equalsIgnoreCase("mysqlunix")) {
						dialect = new MysqlConnector();
					} else if (dbType.equalsIgnoreCase("postgresql")) {
						dialect = new PostgresConnector();
					} else if (dbType.equalsIgnoreCase("msaccess")) {
						dialect = new AccessConnector();
					} else if (dbType.equalsIgnoreCase("hsql")) {
						dialect = new HsqldbConnector();
					} else if (dbType.equalsIgnoreCase("mssql")) {
						dialect = new JtdsConnector();
					} else if (dbType.toLowerCase().startsWith("oracle")) {
						dialect = new OracleConnector();
					} else if (dbType.equalsIgnoreCase("odbc")) {
						dialect = new OdbcConnector();
					} else if (dbType.equalsIgnoreCase("derby")) {
						dialect = new DerbyConnector();
					} else if (dbType.equalsIgnoreCase("informix")) {
						dialect = new InformixConnector();
					} else if (dbType.equalsIgnoreCase("ibmdb2")) {
						dialect = new Db2Connector();
					} else {
						result = null;
						connect = false;
					}

					if (connect) {

						// msaccess skips configure, so no server, database or credentials are read
						// for it.
						if (!dbType.equalsIgnoreCase("msaccess")) {
							// Sin user y password definidos se leen de las propiedades de la sección
							if ((user == null) && (password == null)) {
								user = PropertiesManager.lookupProperty(section, "DB_user", null, false);
								password = PropertiesManager.lookupProperty(section, "DB_password", null, false);
								// Decryption applies only to the password read from properties.
								if (encryptedPassword) {
									password = CryptoToolbox.Decrypt(password);
								}
							} else {
								userDefined = true;
								if (LOG.isDebugEnabled()) {
									LOG.debug("usuario de conexion : " + user);
								}
							}
							dialect.configure(PropertiesManager.lookupProperty(section, "DB_server", null, false),
									PropertiesManager.lookupProperty(section, "DB_database", null, false), user, password);
						}

						if (dialect.connect()) {
							this.connection = dialect.getConnection();
							if (isolationLevel != -1) {
								this.connection.setTransactionIsolation(isolationLevel);
							}
							this.connection.setAutoCommit(!autoCommit);

							// En Oracle con usuario definido se establece el schema de la sesión a partir de la propiedad DB_database.
							StringBuilder schemaResult;

							if ((userDefined == true) && (dbType.equalsIgnoreCase("oracle")) == true) {
								Statement st = this.connection.createStatement();
								schemaResult = new StringBuilder("alter session set current_schema=");
								schemaResult.append(PropertiesManager.lookupProperty(section, "DB_database", null, false));
								try {
									st.execute(schemaResult.toString());
								}
								finally {
									st.close();
								}
								st = null;
								schemaResult = null;
							}

							result = dialect.getConnection();
						} else {
							// La conexion a fallado
							result = null;
						}

					}

				}

			} else {
				result = this.connection;
			}

		}
		catch (Exception e) {
			// Any failure returns null. A connection assigned during this call is closed and
			// cleared, so later calls open a new one.
			LOG.error2("", e);
			if (this.connection != existing) {
				discardConnection();
			}
			if (result != null) {
				result = null;
			}

		}
		return result;
	}

	/**
	 * Cierra y olvida una conexión que getConnection no llegó a preparar, sin tocar autoCommit ni el
	 * seguimiento de conexiones.
	 */
	private void discardConnection() {
		if (this.connection != null) {
			try {
				this.connection.close();
			}
			catch (SQLException ce) {
				LOG.error2("Error al cerrar la conexión a BBDD", ce);
			}
			this.connection = null;
		}
	}

	/**
	 * close.
	 */
	public final void close() {
		// replica is fixed false, so only trackedByThread is cleaned. The record is removed by the
		// current thread's id, so the close must happen on the thread that opened the connection.
		boolean replica = false;
		// Resetting the flag means a connection set or opened later gets JDBC auto-commit on.
		autoCommit = false;

		if (connection != null) {
			try {
				connection.close();

				/** remove tracked thread connections */
				if (tag == null || tag.equals("")) {
					Long threadId = Thread.currentThread().getId();
					if (trackingEnabled) {
						if (replica) {
							trackedByThreadRemoved.remove(threadId);
						} else {
							trackedByThread.remove(threadId);
						}
					}
				}
			}
			catch (Exception e) {
				LOG.error2("Error al cerrar la conexión a BBDD", e);
			}
			finally {
				// This runs even if close throws, so the next openConnection builds a fresh
				// connection instead of returning the old one.
				connection = null;
				this.dialect = null;
			}
		}

	}
}
