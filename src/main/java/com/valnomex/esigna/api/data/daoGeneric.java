package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.web.model.RequestInfo;
import com.valnomex.esigna.api.web.model.ThreadRequestInfoManager;
import com.valnomex.esigna.data.xmlDBConfigReader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class daoGeneric {

	public static final String DB_MYSQL = "hsqldb";

	public static final int INTEGER_MAX = 2147483647;

	/* Motor de base de datos */
	public String mDatabase;

	/* Locale par defaut */
	public String locale;

	public String DB_bwt;

	public Connection dbConnection;
	
	private xmlDBConfigReader xmlDBConfig;
	
	/* Conexion nueva */
	private DataSourceGeneric dsg;

	/* Indica si nosotros necesitamos hacer O no el commit */
	private boolean transac = false;

	/* Indica si los registros se cargan segun el nombre de clase de las columnas */
	public boolean clasebbdd = false;
	
	/* Log Toolbox */
	private LogToolbox log = LogToolbox.createLogInstance(daoGeneric.class.getName());
	private LogToolbox logBBDD = LogToolbox.createLogInstance("bbdd");

	/* Lista de Inject SQL que tiene una consulta */
	private ArrayList<String> injectSQLList;

	/* Parametro que indica si el log de uso guardado en memoria esta activo */
	public static Boolean trackDBActivity;

	/* Modelo del objeto TransactionInfo, aqui se guarda el log de uso */
	private static ConcurrentHashMap<Long, TransactionInfo> activeTransactions;
	private static CopyOnWriteArrayList<TransactionInfo> deadTransactions;

	/* Guarda el ID del thread */
	private Long threadId;
	
	/** QueryXMl map, use to cache the query xml reader */
	private static ConcurrentHashMap<String, xmlDBConfigReader> queryXmlMap;

	/**
	 * Construct new daoGeneric, instantiating statics parameters to track de db activity.
	 */
	public daoGeneric() {
		super();
		synchronized (daoGeneric.class) {
		if (trackDBActivity == null) {
			trackDBActivity = false;
		}
		if (activeTransactions == null) {
			activeTransactions = new ConcurrentHashMap<Long, TransactionInfo>();
		}
		if (deadTransactions == null) {
			deadTransactions = new CopyOnWriteArrayList<TransactionInfo>();
		}
		if (queryXmlMap == null) {
			queryXmlMap = new ConcurrentHashMap<String, xmlDBConfigReader>();
		}
		}
	}

	/**
	 * Cuando comenzamos desde negocio 
	 * se dara un commit cuando toque
	 * y se beginea con esta funcion
	 *
	 * @return
	 */
	public DataSourceGeneric begin() {
		return begin(null);
	}

	/**
	 * Cuando comenzamos desde negocio 
	 * se dara un commit cuando toque
	 * y se beginea con esta funcion
	 *
	 * @return
	 */
	public DataSourceGeneric begin(String pool) {
		DataSourceGeneric dsg = null;
		if (pool != null && !pool.equals("")) {
			if (mDatabase.equals("oracle")) {
				dsg = begin(Connection.TRANSACTION_READ_COMMITTED, pool);
			} else {
				dsg = begin(Connection.TRANSACTION_REPEATABLE_READ, pool);
			}
		} else {
			if (mDatabase.equals("oracle")) {
				dsg = begin(Connection.TRANSACTION_READ_COMMITTED);
			} else {
				dsg = begin(Connection.TRANSACTION_REPEATABLE_READ);
			}
		}
		return dsg;
	}

	/**
	 * Cuando comenzamos desde negocio a traves de una Facade 
	 * se dara un commit cuando toque
	 * y se beginea con esta funcion
	 *
	 * @return
	 */
	public DataSourceGeneric begin(int level, String pool) throws DAOSysException {
		if (log.isDebugEnabled()) {
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			log.debug("---------- INICIO BEGIN ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
			for (int i = 0; i < Math.min(6, ste.length); i++) {
				log.debug(ste[i]);
			}
			log.debug("...");
			log.debug("----------  ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
		}
		addTransactionInfo(Thread.currentThread().getId(), Thread.currentThread().getName(), Thread.currentThread().getStackTrace(), new Date(), this);
		try {
			transac = true;
			dsg = new DataSourceGeneric(transac);
			dbConnection = dsg.getConnection(mDatabase, pool);
			dbConnection.setTransactionIsolation(level);
			return dsg;
		} catch (SQLException e) {
			/* Si ha ido mal ponemos el transac a false para que no haga rollback */
			transac = false;
			throw new DAOSysException(e);
		}

	}

	/**
	 * Cuando comenzamos desde negocio a traves de una Facade 
	 * se dara un commit cuando toque
	 * y se beginea con esta funcion
	 *
	 * @return
	 */
	public DataSourceGeneric begin(int level) throws DAOSysException {
		if (log.isDebugEnabled()) {
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			log.debug("---------- INICIO BEGIN ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
			for (int i = 0; i < Math.min(6, ste.length); i++) {
				log.debug(ste[i]);
			}
			log.debug("...");
			log.debug("----------  ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
		}
		addTransactionInfo(Thread.currentThread().getId(), Thread.currentThread().getName(), Thread.currentThread().getStackTrace(), new Date(), this);
		try {
			transac = true;
			dsg = new DataSourceGeneric(transac, level);
			dbConnection = dsg.getConnection(mDatabase);
			ThreadConnectionManager.setConnection(dbConnection);		
			return dsg;
		} catch (Exception e) {
			/* Si ha ido mal ponemos el transac a false para que no haga rollback */
			transac = false;
			throw new DAOSysException(e);
		}

	}

	/**
	 * Nos dice si hay una transaccion abierta
	 *
	 * @return
	 */
	public boolean isTransaction() {		
		boolean rtn;
		try {
			if (!transac && ThreadConnectionManager.getConnection() == null) {
				rtn = false;				
			} else {
				rtn =true;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
			rtn = false;
		}
		return rtn;
	}

	/**
	 * Si hay una transaccion, nos devuelve el datasource
	 *
	 * @return
	 */
	public DataSourceGeneric getDataSource() {
		return dsg;
	}

	/**
	 * Commitea la transaccion
	 *
	 */
	public void commit() throws DAOSysException {
		commit(null);
	}

	/**
	 * rollback la transaccion
	 *
	 */
	public void rollback() throws DAOSysException {
		rollback(null);
	}

	/**
	 * Commitea la transaccion
	 *
	 * @throws DAOSysException
	 */
	public void commit(String pool) throws DAOSysException {
		if (log.isDebugEnabled()) {
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			log.debug("---------- INICIO COMMIT ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
			for (int i = 0; i < Math.min(6, ste.length); i++) {
				log.debug(ste[i]);
			}
			log.debug("...");
			log.debug("----------  ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
		}
		if (threadId != null) {
			removeTransactionInfo(threadId);
		} else {
			removeTransactionInfo(Thread.currentThread().getId());
		}
		try {
			if (dsg == null) {
				throw new DAOSysException("");
			}

			if (pool != null && !pool.equals("")) {
				if (!dsg.getConnection(mDatabase, pool).getAutoCommit()) {
					dsg.getConnection(mDatabase, pool).commit();
					dsg.closeConnection();
				}
			} else {
				if (!dsg.getConnection(mDatabase).getAutoCommit()) {
					dsg.getConnection(mDatabase).commit();
					dsg.closeConnection();
				}
				ThreadConnectionManager.setConnection(null);				
			}
			transac = false;
		} catch (SQLException e) {
			/* Ponemos el transac a false para que no haga rollback*/
			transac = false;
			throw new DAOSysException(e);
		}

	}


	/**
	 * Deshace la transaccion
	 *
	 * @throws DAOSysException
	 */
	public void rollback(String pool) throws DAOSysException {
		if (log.isDebugEnabled()) {
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			log.debug("---------- INICIO ROLLBACK ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
			for (int i = 0; i < Math.min(6, ste.length); i++) {
				log.debug(ste[i]);
			}
			log.debug("...");
			log.debug("----------  ----------" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
		}

		if (threadId != null) {
			removeTransactionInfo(threadId);
		} else {
			removeTransactionInfo(Thread.currentThread().getId());
		}

		try {
			if (dsg == null) {
				throw new DAOSysException("");
			}
			if (pool != null && !pool.equals("")) {
				if (!dsg.getConnection(mDatabase, pool).getAutoCommit()) {
					dsg.getConnection(mDatabase, pool).rollback();
					dsg.closeConnection();
				}
			} else {
				if (!dsg.getConnection(mDatabase).getAutoCommit()) {
					dsg.getConnection(mDatabase).rollback();
					dsg.closeConnection();
				}
				ThreadConnectionManager.setConnection(null);				
			}
			transac = false;
		} catch (SQLException e) {
			/* Ponemos el transac a false para que no haga rollback */
			transac = false;
			throw new DAOSysException(e);
		}

	}

	/**
	 * Setteamos el dsg desde la clase de negocio
	 *
	 */
	public void setDataSource(DataSourceGeneric dsg) {
		setDataSource(dsg, null);
	}

	/**
	 * Setteamos el dsg desde la clase de negocio
	 *
	 */
	public void setDataSource(DataSourceGeneric dsg, String pool) {
		this.dsg = dsg;
		transac = true;
		if (pool != null && !pool.equals("")) {
			this.dbConnection = dsg.getConnection(mDatabase, pool);
		} else {
			this.dbConnection = dsg.getConnection(mDatabase);
		}
	}

	/**
	 * Setteamos el dbConnection desde la clase de negocio o DAO
	 *
	 * @return
	 */
	public DataSourceGeneric setDataSource(Connection con) {

		try {
			transac = true;
			dsg = new DataSourceGeneric(transac);
			dsg.setConnection(con);
			dbConnection = dsg.getConnection(mDatabase);
			return dsg;
		} catch (Exception e) {
			/* Si ha ido mal ponemos el transac a false para que no haga rollback */
			transac = false;
			throw new DAOSysException(e);
		}

	}

	/**
	 * If not is in a transaction create and get a connection from datasource
	 *
	 * @throws DAOSysException
	 */
	protected void stablishConnection() throws DAOSysException {
		stablishConnection(null);
	}

	/**
	 * If not is in a transaction create and get a connection from datasource
	 *
	 * @throws DAOSysException
	 */
	protected void stablishConnection(String pool) throws DAOSysException {
		if (!transac) {
			if (ThreadConnectionManager.getConnection() != null && (pool == null || pool.equals(""))) {
				dbConnection= ThreadConnectionManager.getConnection();
				transac = true;
				dsg = new DataSourceGeneric(transac);
				dsg.setConnection(dbConnection);
			} else {
				if (pool != null && !pool.equals("")) {
					dsg = new DataSourceGeneric(transac);
					dbConnection = dsg.getConnection(mDatabase, pool);
				} else {
					dsg = new DataSourceGeneric(transac);
					dbConnection = dsg.getConnection(mDatabase);
				}
			}
		} else {
			if (ThreadConnectionManager.getConnection() != null && (pool == null || pool.equals(""))) {
				dbConnection= ThreadConnectionManager.getConnection();	
			}
		}
		if (dbConnection == null) {
			throw new DAOSysException("No se ha podido conectar con la base de datos");
		}
	}

	/**
	 * Close de connection, resultset and statement.
	 *
	 * @param connection  The connection.
	 * @param statement   The statement.
	 * @param resultSet   The resultset.
	 */
	protected void closeAll(Connection connection, Statement statement,
			ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Exception exception) {
				log.errorWithTrace("Error al cerrar resultset", exception);
			}
		}
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception exception) {
				log.errorWithTrace("Error al cerrar statemen", exception);
			}
		}
		if (mDatabase.equals("hsql") && !transac) {
			Statement st = null;
			try {
				st = connection.createStatement();
				st.execute("SHUTDOWN");
			} catch (Exception e) {
				log.errorWithTrace("Error al cerrar conexion a DBHSQL", e);
			} finally {
				closeAll(st, null);
				st = null;
			}
		}
		if (connection != null && transac == false) {
			dsg.closeConnection();
		}
	}

	protected void closeAll(Statement statement, ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Exception exception) {				
				log.errorWithTrace("Error al cerrar resultset", exception);
			}
		}
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception exception) {
				log.errorWithTrace("Error al cerrar statemen", exception);
			}
		}
	}

	/**
	 * Build a callable sql stament to be sent to the server.
	 *
	 */
	protected CallableStatement buildCallableSQLStatement(Connection connection, String sqlStatementKey,
			Object parameterValues[], ArrayList outputParam) throws SQLException {
		String sqlStatement = null;
		CallableStatement statement = null;
		try {
			sqlStatement = getSQLStatement(sqlStatementKey);

			if (!sqlStatement.equals("")) {
				statement = connection.prepareCall(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				if (parameterValues != null) {
					for (int i = 0; i < parameterValues.length; i++) {
						if (parameterValues[i] != null) {
							/*
							 * paremetros string
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.string")) {
								if (parameterValues[i].equals("")) {
									if (outputParam != null) {
										if (outputParam.contains(parameterValues[i])) {
											statement.registerOutParameter(i + 1, java.sql.Types.VARCHAR);
										} else {
											statement.setString(i + 1, "");
										}
									} else {
										statement.setString(i + 1, "");
									}
								} else {
									statement.setString(i + 1, parameterValues[i].toString());
								}
							}
							/*
							 * parametros integer
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.integer")) {
								if (parameterValues[i].toString().equals("-1")) {
									if (outputParam != null) {
										if (outputParam.contains(parameterValues[i])) {
											statement.registerOutParameter(i + 1, java.sql.Types.INTEGER);
										} else {
											statement.setInt(i + 1, 0);
										}
									} else {
										statement.setInt(i + 1, 0);
									}
								} else {
									statement.setInt(i + 1, Integer.valueOf(parameterValues[i].toString()));
								}
							}

							/*
							 * parametros long
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.long")) {
								if (parameterValues[i] == null) {
									statement.setLong(i + 1, 0);
								} else {
									statement.setLong(i + 1, Long.valueOf(parameterValues[i].toString()));
								}
							}
							/* parametros bigdecimal */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.math.BigDecimal")) {
								if (parameterValues[i] == null) {
									statement.setBigDecimal(i + 1, BigDecimal.ZERO);
								} else {
									statement.setBigDecimal(i + 1, (BigDecimal) parameterValues[i]);
								}
							}
							/*
							 * parametros double
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.double")) {
								if (parameterValues[i] == null) {
									statement.setDouble(i + 1, 0);
								} else {
									statement.setDouble(i + 1, new Double(parameterValues[i].toString()).doubleValue());
								}
							}
							/*
							 * parametros date
							 */
							if (parameterValues[i] instanceof Date) {
								statement.setTimestamp(i + 1, new java.sql.Timestamp(((Date) parameterValues[i]).getTime()));
							}
							/*
							 * parametros float
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.float")) {
								if (parameterValues[i] == null) {
									statement.setFloat(i + 1, 0.0F);
								} else {
									statement.setFloat(i + 1, ((Float) parameterValues[i]).floatValue());
								}
							}
							/*
							 * parametros boolean
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.boolean")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									int integer = 0;
									if (parameterValues[i].toString().equals("true")) {
										integer = 1;
									}
									statement.setInt(i + 1, integer);
								}
							}
							/*
							 * parametros byte[]
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase(byte[].class.getName())) {
								if (parameterValues[i] == null) {
									statement.setBytes(i + 1, new byte[0]);
								} else {
									statement.setBytes(i + 1, (byte[]) parameterValues[i]);
								}
							}
						} else {
							if (mDatabase.equals("msaccess")) {
								statement.setObject(i + 1, "");
							} else if (mDatabase.equals("oracle")) {
								statement.setObject(i + 1, "");
							} else {
								statement.setObject(i + 1, null);
							}
						}
					}
				}
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			closeAll(statement, null);
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			closeAll(statement, null);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}


	protected PreparedStatement buildSQLStatement(Connection connection, String sqlStatementKey, Object parameterValues[]) throws SQLException {
		String sqlStatement = null;
		PreparedStatement statement = null;
		try {
			sqlStatement = getSQLStatement(sqlStatementKey);
			if (!sqlStatement.equals("")) {
				sqlStatement = parsePaginationStatement(sqlStatement);
				statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				if (parameterValues != null) {
					for (int i = 0; i < parameterValues.length; i++) {
						if (parameterValues[i] != null) {
							/*
							 * Si es un string y se le ha pasado valor null mandamos como valor un string vacio
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.string")) {
								if (parameterValues[i] == null) {
									statement.setString(i + 1, "");
								} else {
									statement.setString(i + 1, parameterValues[i].toString());
								}
							}
							/*
							 * Si es un integer y se le ha pasado valor null mandamos como valor un 0
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.integer")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									statement.setInt(i + 1, Integer.valueOf(parameterValues[i].toString()));
								}
							}

							/*
							 * Si es un long y se le ha pasado valor null mandamos como valor un 0
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.long")) {
								if (parameterValues[i] == null) {
									statement.setLong(i + 1, 0);
								} else {
									statement.setLong(i + 1, Long.valueOf(parameterValues[i].toString()));
								}
							}
							/* Si es un bigdecimal y se le ha pasado valor null mandamos como valor un 0 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.math.BigDecimal")) {
								if (parameterValues[i] == null) {
									statement.setBigDecimal(i + 1, BigDecimal.ZERO);
								} else {
									statement.setBigDecimal(i + 1, (BigDecimal) parameterValues[i]);
								}
							}
							/*
							 * Si es un double y se le ha pasado valor null mandamos como valor un 0
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.double")) {
								if (parameterValues[i] == null) {
									statement.setDouble(i + 1, 0);
								} else {
									statement.setDouble(i + 1, Double.valueOf(parameterValues[i].toString()));
								}
							}
							/*
							 * Si es una fecha se manda como timestamp
							 */
							if (parameterValues[i] instanceof Date) {
								statement.setTimestamp(i + 1, new java.sql.Timestamp(((Date) parameterValues[i]).getTime()));
							}
							/*
							 * Si es un float y se le ha pasado valor null mandamos como valor un 0.0F
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.float")) {
								if (parameterValues[i] == null) {
									statement.setFloat(i + 1, 0.0F);
								} else {
									statement.setFloat(i + 1, ((Float) parameterValues[i]).floatValue());
								}
							}
							/*
							 * Si es un booleano y se le ha pasado valor null mandamos como valor un 0
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.boolean")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									int integer = 0;
									if (parameterValues[i].toString().equals("true")) {
										integer = 1;
									}
									statement.setInt(i + 1, integer);
								}
							}
							/*
							 * Si es un array de bytes y se le ha pasado valor null mandamos como valor un array de bytes vacio
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase(byte[].class.getName())) {
								if (parameterValues[i] == null) {
									statement.setBytes(i + 1, new byte[0]);
								} else {
									statement.setBytes(i + 1, (byte[]) parameterValues[i]);
								}
							}
						} else {
							if (mDatabase.equals("msaccess")) {
								statement.setObject(i + 1, "");
							} else if (mDatabase.equals("oracle")) {
								statement.setObject(i + 1, "");
							} else {
								statement.setObject(i + 1, null);
							}
						}
					}
				}
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			closeAll(statement, null);
			throw exception;
		} catch (Exception e) {
			log.error("Erro al construir sentencia SQL", e);
			closeAll(statement, null);
			throw new DAOSysException(e);
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Build a sql stament to be sent to the server.
	 *
	 */
	protected CallableStatement buildSQLStatementFromStoredProcedure(Connection connection, String sqlStatementKey, Object parameterValues[]) throws SQLException {
		String sqlStatement = null;
		CallableStatement statement = null;
		try {
			sqlStatement = getSQLStatement(sqlStatementKey);

			if (!sqlStatement.equals("")) {
				statement = connection.prepareCall(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				if (parameterValues != null) {
					for (int i = 0; i < parameterValues.length; i++) {
						if (parameterValues[i] != null) {
							/*
							 * paremetros string
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.string")) {
								if (parameterValues[i] == null) {
									statement.setString(i + 1, "");
								} else {
									statement.setString(i + 1, parameterValues[i].toString());
								}
							}
							/*
							 * parametros integer
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.integer")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									statement.setInt(i + 1, Integer.valueOf(parameterValues[i].toString()).intValue());
								}
							}

							/*
							 * parametros long
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.long")) {
								if (parameterValues[i] == null) {
									statement.setLong(i + 1, 0);
								} else {
									statement.setLong(i + 1, Long.valueOf(parameterValues[i].toString()).longValue());
								}
							}
							/* parametros bigdecimal */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.math.BigDecimal")) {
								if (parameterValues[i] == null) {
									statement.setBigDecimal(i + 1, BigDecimal.ZERO);
								} else {
									statement.setBigDecimal(i + 1, (BigDecimal) parameterValues[i]);
								}
							}
							/*
							 * parametros double
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.double")) {
								if (parameterValues[i] == null) {
									statement.setDouble(i + 1, 0);
								} else {
									statement.setDouble(i + 1, Double.valueOf(parameterValues[i].toString()).doubleValue());
								}
							}
							/*
							 * parametros date
							 */
							if (parameterValues[i] instanceof Date) {
								statement.setTimestamp(i + 1, new java.sql.Timestamp(((Date) parameterValues[i]).getTime()));
							}
							/*
							 * parametros float
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.float")) {
								if (parameterValues[i] == null) {
									statement.setFloat(i + 1, 0.0F);
								} else {
									statement.setFloat(i + 1, ((Float) parameterValues[i]).floatValue());
								}
							}
							/*
							 * parametros boolean
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.boolean")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									int integer = 0;
									if (parameterValues[i].toString().equals("true")) {
										integer = 1;
									}
									statement.setInt(i + 1, integer);
								}
							}
							/*
							 * parametros byte[]
							 */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase(byte[].class.getName())) {
								if (parameterValues[i] == null) {
									statement.setBytes(i + 1, new byte[0]);
								} else {
									statement.setBytes(i + 1, (byte[]) parameterValues[i]);
								}
							}
						} else {
							if (mDatabase.equals("msaccess")) {
								statement.setObject(i + 1, "");
							} else if (mDatabase.equals("oracle")) {
								statement.setObject(i + 1, "");
							} else {
								statement.setObject(i + 1, null);
							}
						}
					}
				}
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.errorWithTrace(exception.getMessage(), exception);
			closeAll(statement, null);
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			closeAll(statement, null);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Build a dinamic sql stament to be sent to the server.
	 *
	 */
	protected PreparedStatement buildDynSQLStatement(Connection connection, String sqlStatementKey, FilterDefinition fd) throws SQLException {
		return buildDynSQLStatement(connection, sqlStatementKey, fd, null);
	}

	/**
	 * Build a dinamic sql stament to be sent to the server.
	 *
	 */
	protected PreparedStatement buildDynSQLStatement(Connection connection, String sqlStatementKey, FilterDefinition fd, Object parameterValues[]) throws SQLException {
		String sqlStatement = null;
		PreparedStatement statement = null;

		try {

			sqlStatement = getSQLStatement(sqlStatementKey);

			if (!sqlStatement.equals("")) {
				if (fd != null) {
					sqlStatement += fd.getJoinsClause();
					if ((fd.getFilterLength() > 0) || (fd.getStaticClauseLength() > 0)) {
						sqlStatement += " WHERE " + fd.getWhereClause(mDatabase);
					}
					if (!fd.getGroupByClause().equals("")) {
						sqlStatement += "  " + fd.getGroupByClause();
					}
					String orderBy = fd.getOrderByClause();
					if (!orderBy.equals("")) {
						sqlStatement += "  " + orderBy;
					}
					sqlStatement = fd.insertMaxRowsClause(mDatabase, sqlStatement);
				}
				sqlStatement = parsePaginationStatement(sqlStatement);
				statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				if (parameterValues != null) {
					for (int i = 0; i < parameterValues.length; i++) {
						if (parameterValues[i] != null) {
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.string")) {
								if (parameterValues[i] == null) {
									statement.setString(i + 1, "");
								} else {
									statement.setString(i + 1, parameterValues[i].toString());
								}
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.integer")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									statement.setInt(i + 1, Integer.valueOf(parameterValues[i].toString()));
								}
							}

							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.long")) {
								if (parameterValues[i] == null) {
									statement.setLong(i + 1, 0);
								} else {
									statement.setLong(i + 1, Long.valueOf(parameterValues[i].toString()));
								}
							}

							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.math.BigDecimal")) {
								if (parameterValues[i] == null) {
									statement.setBigDecimal(i + 1, BigDecimal.ZERO);
								} else {
									statement.setBigDecimal(i + 1, (BigDecimal) parameterValues[i]);
								}
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.double")) {
								if (parameterValues[i] == null) {
									statement.setDouble(i + 1, 0);
								} else {
									statement.setDouble(i + 1, Double.valueOf(parameterValues[i].toString()));
								}
							}
							if (parameterValues[i] instanceof Date) {
								statement.setTimestamp(i + 1, new java.sql.Timestamp(((Date) parameterValues[i]).getTime()));
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.float")) {
								if (parameterValues[i] == null) {
									statement.setFloat(i + 1, 0.0F);
								} else {
									statement.setFloat(i + 1, ((Float) parameterValues[i]).floatValue());
								}
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.boolean")) {
								int integer = 0;
								if (parameterValues[i].toString().equals("true")) {
									integer = 1;
								}
								statement.setInt(i + 1, integer);
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase(byte[].class.getName())) {
								if (parameterValues[i] == null) {
									statement.setBytes(i + 1, new byte[0]);
								} else {
									statement.setBytes(i + 1, (byte[]) parameterValues[i]);
								}
							}
						} else {
							if (mDatabase.equals("msaccess")) {
								statement.setObject(i + 1, "");
							} else if (mDatabase.equals("oracle")) {
								statement.setObject(i + 1, "");
							} else {
								statement.setObject(i + 1, null);
							}
						}
					}
				}
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			closeAll(statement, null);
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			closeAll(statement, null);
			throw new DAOSysException(e);
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	protected String getSQLStatement(String sqlStatementKey) {
		String statement = null;
		try {
			statement = xmlDBConfig.getConfigDocument().getStatements(mDatabase).getStatement(sqlStatementKey).getSQL();
			if (locale != null && statement.indexOf("##") != -1) {			
				statement = statement.replaceAll("##", locale);				
			} else if (locale == null && statement.indexOf("##") != -1) {				
				statement = statement.replaceAll("##_", "");				
			}
			
			statement = getStatementCleaned(statement);
			
			/* Sustituimos las #injectsql#. Un getStatementCleaned previo es necesario por si la consulta esta escrita de forma confusa, ya sea con intro o tabuladores */
			int statementInjectSQLNumber = StringUtils.countMatches(statement.toLowerCase(), "#injectsql#");
			if (statementInjectSQLNumber > 0) {
				if (injectSQLList != null && injectSQLList.size() > 0) {
					if (statementInjectSQLNumber == injectSQLList.size()) {
						for (int i = 0; i < statementInjectSQLNumber; i++) {
							/* Sustituye la primera aparicion sin distinguir mayusculas de minusculas */
							statement = statement.replaceFirst("(?i)#injectSQL#", Matcher.quoteReplacement(injectSQLList.get(i)));
						}
					} else {
						throw new DAOSysException("El número de Inject SQL que tienen la consulta (" + statementInjectSQLNumber +
								") y el objeto DAOGeneric (" + injectSQLList.size() + ") no coinciden");
					}
				} else {
					throw new DAOSysException("La consulta contiene Inject SQL pero no se ha registrado ningún Inject SQL en el objeto DAOGeneric");
				}
			}
			
			/* Hacemos el getStatementCleaned dos veces porque el Inject SQL podria tener tabuladores o intro y no queremos arriesgarnos */
			statement = getStatementCleaned(statement);
		} catch (Exception exception) {
			throw new DAOSysException(exception);
		}
		return statement;
	}

	/**
	 * Clean the sql statement of line breaks and tabs.
	 *
	 */
	protected String getStatementCleaned(String statement) {

		statement = statement.replaceAll("\n", " ");
		statement = statement.replaceAll("\t", " ");
		statement = statement.trim();
		return statement;
	}

	protected void printSQLStatement(String sqlStatementKey) {
		log.debug(getSQLStatement(sqlStatementKey));
	}

	/**
	 * Load SQL elements from a XML file.
	 * @param xmlFile the file location.
	 * @throws Exception if something goes wrong.
	 */
	protected void loadSQLStatements(String xmlFile) throws Exception {

		String callerClass = Thread.currentThread().getStackTrace()[2].getClassName();
		String cacheKey = callerClass.concat("#").concat(mDatabase.toLowerCase());
		if (queryXmlMap.get(cacheKey) != null) {
			xmlDBConfig = queryXmlMap.get(cacheKey);
		} else {
			xmlDBConfig = new xmlDBConfigReader(xmlFile, mDatabase);
			xmlDBConfig.process();
			queryXmlMap.put(cacheKey, xmlDBConfig);
		}
	}

	/**
	 * Load SQL elements from a XML input stream.
	 * @param is the input stream.
	 * @throws Exception if something goes wrong.
	 */
	protected void loadSQLStatements(InputStream is) throws Exception {

		if (mDatabase == null) {
			is.close();
			log.error("Motor de BD no configurado. Propiedad dbsystem");
			throw new DAOSysException("Motor de BD no configurado. Propiedad dbsystem");
		}

		try {
			String callerClass = Thread.currentThread().getStackTrace()[2].getClassName();
			String cacheKey = callerClass.concat("#").concat(mDatabase.toLowerCase());
			if (queryXmlMap.get(cacheKey) != null) {
				xmlDBConfig = queryXmlMap.get(cacheKey);
			} else {
				xmlDBConfig = new xmlDBConfigReader(is, mDatabase);
				xmlDBConfig.process();
				queryXmlMap.put(cacheKey, xmlDBConfig);
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Load the records from the resultset in the Vector structure modelname
	 *
	 * @param rs          the records.
	 * @param metadata    the result metadata.
	 * @param modelName   the class our records.
	 * @return  The Records.
	 * @exception SQLException if something goes wrong.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected Vector getRecordsClassName(ResultSet rs, ResultSetMetaData metadata, String modelName) throws SQLException {
		String s = null;
		Vector vecDocuments = null;
		BigDecimal bg = null;
		Integer number = null;
		String columnTypeName = null;
		boolean totalCalc = false;

		DAOModel documento;
		try {
			vecDocuments = new Vector<DAOModel>();
			rs.beforeFirst();
			while (rs.next()) {
				try {
					documento = (DAOModel) Class.forName(modelName).newInstance();
				} catch (ClassNotFoundException clase) {
					documento = (DAOModel) Class.forName(modelName, true, Thread.currentThread().getContextClassLoader()).newInstance();
				}

				/* Para poder hacer SETS con el nombre de la columna y no por número de campo */
				for (int i = 1; i <= metadata.getColumnCount(); i++) {

					s = metadata.getColumnName(i).toLowerCase();
					columnTypeName = metadata.getColumnClassName(i);

					if (!(rs.getString(i) == null) && !(rs.getString(i).equalsIgnoreCase("null"))) {

						if (columnTypeName.equals("java.lang.Double")) {
							documento.setFieldValue(s, rs.getDouble(i));

						} else if (columnTypeName.equals("java.lang.String")) {
							documento.setFieldValue(s, rs.getString(i));

						} else if (columnTypeName.equals("java.sql.Timestamp")) {
							documento.setFieldValue(s, rs.getTimestamp(i));

						} else if (columnTypeName.equals("java.lang.Integer")) {
							documento.setFieldValue(s, rs.getInt(i));

						} else if (columnTypeName.equals("java.lang.Long")) {
							documento.setFieldValue(s, rs.getLong(i));

						} else if (columnTypeName.equals("java.lang.Boolean")) {
							documento.setFieldValue(s, rs.getBoolean(i));

						} else if (columnTypeName.equals("java.math.BigDecimal")) {
							if ((((BigDecimal) rs.getObject(i)).compareTo(BigDecimal.valueOf(INTEGER_MAX)) == 1)
									|| (((BigDecimal) rs.getObject(i)).compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) == -1)) {
								bg = (BigDecimal) rs.getObject(i);
								documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), bg);
							} else {
								bg = (BigDecimal) rs.getObject(i);
								if (bg != null && bg.scale() > 0) {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), bg);
								} else if ((String.valueOf(bg).indexOf(",") == -1) && (String.valueOf(bg).indexOf(".") == -1)) {

									number = bg.toBigInteger().intValue();
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), number);

								} else {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), String.valueOf(bg));
								}
							}

						}
					} else {
						documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getObject(i));
					}

				}
				if (!totalCalc) {
					documento.setFieldValue("totalRows", getTotalRows(rs));
					totalCalc = true;
				}
				vecDocuments.add(documento);
			}
			return vecDocuments;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		} finally {
			documento = null;
			s = null;
			vecDocuments = null;
			bg = null;
			number = null;
			columnTypeName = null;
		}
	}

	/**
	 * Load the records from the resultset in the Vector structure modelname.
	 *
	 * @param rs          the records.
	 * @param metadata    the result metadata.
	 * @param modelName   the class our records.
	 * @return  The Records.
	 * @exception SQLException if something goes wrong.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected Vector getRecords(ResultSet rs, ResultSetMetaData metadata, String modelName) throws SQLException {
		return getRecords(rs, metadata, modelName, null);
	}

	/**
	 * Load the records from the resultset in the Vector structure modelname
	 *
	 * @param rs          the records.
	 * @param metadata    the result metadata.
	 * @param modelName   the class our records.
	 * @return  The Records.
	 * @exception SQLException if something goes wrong.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected Vector getRecords(ResultSet rs, ResultSetMetaData metadata, String modelName, String[] fieldNames) throws SQLException {
		Date aux = null;
		Vector vecDocuments = null;
		Calendar c = null;
		Date aux2 = null;
		Integer binteger = null;
		BigDecimal bdec = null;
		Integer integer = null;
		BigDecimal bg = null;
		Integer number = null;
		Boolean b = null;
		Long l = null;
		Vector rtn = null;
		if (!clasebbdd) {
			DAOModel documento;
			try {
				vecDocuments = new Vector<DAOModel>();
				rs.beforeFirst();
				while (rs.next()) {
					try {
						documento = (DAOModel) Class.forName(modelName).newInstance();
					} catch (ClassNotFoundException clase) {
						documento = (DAOModel) Class.forName(modelName, true, Thread.currentThread().getContextClassLoader()).newInstance();
					}
					if ((documento != null) && (documento instanceof DAOModelGeneric) && (fieldNames != null)) {
						((DAOModelGeneric) documento).setFieldNames(fieldNames);
					}
					/* Para poder hacer SETS con el nombre de la columna y no por número de campo */
					for (int i = 1; i <= metadata.getColumnCount(); i++) {
						switch (metadata.getColumnType(i)) {
							case Types.DATE:
								if (aux == null) {
									aux = rs.getDate(i);
								}
								/* Si usamos una BBDD oracle el tratamiento de la fecha es diferente */
								/* debido al problema que tienen con el tipo */
								if (mDatabase.equals("oracle")) {
									aux = rs.getTimestamp(i);
								}

							case Types.TIME:
								if (aux == null) {
									aux = rs.getTime(i);
								}
							case Types.TIMESTAMP:
								if (aux == null) {
									aux = rs.getTimestamp(i);
								}
								if (aux != null) {
									c = Calendar.getInstance();
									c.setTime(aux);
									aux2 = c.getTime();
								} else {
									aux2 = null;
								}
								documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), aux2);
								aux = null;
								aux2 = null;
								break;
							case Types.CHAR:
							case Types.VARCHAR:
								documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getString(i));
								break;
							case Types.INTEGER:
								if (rs.getString(i) != null) {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), Integer.valueOf(rs.getString(i)));
								} else {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getString(i));
								}
								break;
							case Types.NUMERIC:
								if (rs.getObject(i) != null) {
									if ((((BigDecimal) rs.getObject(i)).compareTo(BigDecimal.valueOf(INTEGER_MAX)) == 1)
											|| (((BigDecimal) rs.getObject(i)).compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) == -1)) {
										bg = (BigDecimal) rs.getObject(i);
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), bg);
									} else {
										bg = (BigDecimal) rs.getObject(i);
										if (bg != null && bg.scale() > 0) {
											documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), bg);
										} else if ((String.valueOf(bg).indexOf(",") == -1) && (String.valueOf(bg).indexOf(".") == -1)) {

											number = bg.toBigInteger().intValue();
											documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), number);

										} else {
											documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), String.valueOf(bg));
										}
									}
								}
								break;
							case Types.DECIMAL:								
								if (rs.getString(i) != null) {
									try {
										binteger = Integer.valueOf(rs.getString(i));
									} catch (NumberFormatException nfe) {
										binteger = null;
									}
									if (binteger == null) {
										bdec = new BigDecimal(rs.getString(i));
									}
								}
								if (binteger == null) {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), bdec);
								} else {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), binteger);
								}
								binteger = null;
								bdec = null;
								break;
							case Types.SMALLINT:
								if (rs.getString(i) != null) {
									integer = Integer.valueOf(rs.getString(i));
								}
								documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), integer);
								integer = null;
								break;

							case Types.DOUBLE:
								// the records read DOUBLE columns as Double
								documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getObject(i) == null ? null : Double.valueOf(rs.getDouble(i)));
								break;

							case Types.LONGVARBINARY:
								try {
									if ((rs.getBlob(i)) != null) {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), new String(rs.getBlob(i).getBytes(1, (int) rs.getBlob(i).length())));
									} else {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), null);
									}
								} catch (Exception exx) {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), new String(rs.getBytes(i)));
								}
								break;

							case Types.BIT:
								if (rs.getObject(i) != null) {
									b = (Boolean) rs.getObject(i);
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), b);
								}
								break;

							case Types.CLOB:
								if ((rs.getClob(i)) != null) {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), String.valueOf(rs.getClob(i).getSubString(1, (int) rs.getClob(i).length())));
								} else {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), null);
								}
								break;

							case Types.BIGINT:
								if (rs.getString(i) != null) {
									l = Long.valueOf(rs.getString(i));
									if (l <= Integer.MAX_VALUE) {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), Integer.valueOf(rs.getString(i)));
									} else {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), l);
									}
								} else {
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), null);
								}
								break;

							default:
								documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getObject(i));
								break;
						}
					}
					vecDocuments.add(documento);
				}
				rtn = vecDocuments;
			} catch (ClassNotFoundException ce) {
				throw new DAOSysException(ce);
			} catch (InstantiationException ie) {
				throw new DAOSysException(ie);
			} catch (IllegalAccessException iae) {
				throw new DAOSysException(iae);
			} catch (Exception e) {
				log.errorWithTrace("", e);
				throw new DAOSysException(e);
			} finally {
				documento = null;
				aux = null;
				vecDocuments = null;
				c = null;
				aux2 = null;
				binteger = null;
				bdec = null;
				integer = null;
				bg = null;
				number = null;
				b = null;
				l = null;
			}
		} else {
			rtn = getRecordsClassName(rs, metadata, modelName);
		}
		return rtn;
	}

	/**
	 * Load the records from the resultset into the master records with the same key
	 *
	 * @param master      the master records.
	 * @param rs          the records.
	 * @param metadata    the result metadata.
	 * @param clave       the key column.
	 * @return  The Records.
	 * @exception SQLException if something goes wrong.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected Vector getUnionRecords(Vector master, ResultSet rs, ResultSetMetaData metadata, String clave) throws SQLException {
		Vector vecDocuments = null;
		Date aux = null;
		Date aux2 = null;
		Calendar c = null;
		Integer integer = null;
		Long l = null;

		DAOModel2 documento;
		try {
			vecDocuments = new Vector<DAOModel2>();
			for (int j = 0; j < master.size(); j++) {
				rs.beforeFirst();
				while (rs.next()) {
					documento = (DAOModel2) master.get(j);
					if (Integer.valueOf(rs.getString(clave)).equals(documento.getFieldValue(clave))) {
						/* Para poder hacer SETS con el nombre de la columna y no por número de campo */
						for (int i = 1; i <= metadata.getColumnCount(); i++) {
							switch (metadata.getColumnType(i)) {
								case Types.DATE:
									if (aux == null) {
										aux = rs.getDate(i);
									}
								case Types.TIME:
									if (aux == null) {
										aux = rs.getTime(i);
									}
								case Types.TIMESTAMP:
									if (aux == null) {
										aux = rs.getTimestamp(i);
									}
									if (aux != null) {
										c = Calendar.getInstance();
										c.setTime(aux);
										aux2 = c.getTime();
									} else {
										aux2 = null;
									}
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), aux2);
									aux = null;
									aux2 = null;
									break;
								case Types.CHAR:
								case Types.VARCHAR:
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getString(i));
									break;
								case Types.INTEGER:
									if (rs.getString(i) != null) {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), Integer.valueOf(rs.getString(i)));
									} else {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getString(i));
									}
									break;
								case Types.SMALLINT:
									if (rs.getString(i) != null) {
										integer = Integer.valueOf(rs.getString(i));
									}
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), integer);
									integer = null;
									break;
								case Types.BIGINT:
									if (rs.getString(i) != null) {
										l = Long.valueOf(rs.getString(i));
										if (l <= Integer.MAX_VALUE) {
											documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), Integer.valueOf(rs.getString(i)));
										} else {
											documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), l);
										}
									} else {
										documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), null);
									}
									break;
								case Types.LONGVARBINARY:
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getString(i));
									break;

								default:
									documento.setFieldValue(metadata.getColumnName(i).toLowerCase(), rs.getObject(i));
									break;
							}
						}
						vecDocuments.add(documento);
						break;
					}
				}
			}
			/* Si la PK del master no habia ninguna relacion en las FK del hijo*/
			if (vecDocuments.size() == 0) {
				vecDocuments = master;
			}
			return vecDocuments;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			throw new DAOSysException(e);
		} finally {
			documento = null;
			vecDocuments = null;
			aux = null;
			aux2 = null;
			c = null;
			integer = null;
			l = null;
		}
	}

	/**
	 *
	 * @param idMethod
	 * @param parameterValues
	 * @param modelname
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getPageRecords(String idMethod, Object parameterValues[], String modelname) throws DAOSysException {
		return getPageRecords(idMethod, parameterValues, modelname, null);
	}

	/**
	 * Execute the sql statement and returns the records.
	 *
	 * @param idMethod    ID of the statement.
	 * @param parameterValues  The parameter for the statement.
	 * @param modelname   The class name for the resultset model.
	 * @return  The Records.
	 * @exception DAOSysException if something goes wrong.
	 */
	public Vector getPageRecords(String idMethod, Object parameterValues[], String modelname, String pool) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		ResultSetMetaData metadata = null;
		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}

			statement = buildSQLStatement(
						dbConnection, idMethod, parameterValues);
			long queryStart = new Date().getTime();
			resultSet = statement.executeQuery();
			setTotalRowsToThread(resultSet);
			long queryEnd = new Date().getTime();
			long queryMillis = queryEnd - queryStart;
			if (queryMillis > 100) {
				logBBDD.info(idMethod + "   " + modelname + " = " + queryMillis);
			}
			metadata = statement.getMetaData();
			return getRecords(resultSet, metadata, modelname);

		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
			metadata = null;
		}
	}

	/**
	 *
	 * @param idMethod
	 * @param parameterValues
	 * @param modelname
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getPageRecordsFromStoredProcedure(String idMethod, Object parameterValues[], String modelname) throws DAOSysException {
		return getPageRecordsFromStoredProcedure(idMethod, parameterValues, modelname, null);
	}

	/**
	 *
	 * @param idMethod
	 * @param parameterValues
	 * @param modelname
	 * @param pool
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getPageRecordsFromStoredProcedure(String idMethod, Object parameterValues[], String modelname, String pool) throws DAOSysException {
		ResultSet resultSet = null;
		CallableStatement statement = null;
		ResultSetMetaData metadata = null;
		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}

			statement = buildSQLStatementFromStoredProcedure(dbConnection, idMethod, parameterValues);
			statement.executeQuery();
			resultSet = statement.getResultSet();
			metadata = resultSet.getMetaData();
			return getRecords(resultSet, metadata, modelname);

		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
			metadata = null;
		}
	}

	/**
	 * Devuelve un PreparedStatement
	 *
	 * @param  sqlStatement
	 */
	public PreparedStatement getPreparedStatement(String sqlStatement) {

		PreparedStatement statement = null;

		try {
			statement = dbConnection.prepareStatement(sqlStatement, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);

		} catch (Exception ex) {
			log.errorWithTrace("", ex);
			throw new DAOSysException(ex);
		}

		return statement;
	}

	/**
	 *
	 * @param master
	 * @param idMethod
	 * @param parameterValues
	 * @param clave
	 * @return
	 * @throws DAOSysException
	 */
	@SuppressWarnings("unchecked")
	protected Vector getUnionPageRecords(Vector master, String idMethod, Object parameterValues[], String clave) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		ResultSetMetaData metadata = null;
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, idMethod, parameterValues);
			resultSet = statement.executeQuery();
			metadata = statement.getMetaData();
			return getUnionRecords(master, resultSet, metadata, clave);
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
			metadata = null;
		}
	}

	/**
	 * Execute the sql statement and returns the records.
	 *
	 * @param idMethod    ID of the statement.
	 * @param f		      The filter definition.
	 * @param modelname   The class name for the resultset model.
	 * @return  The Records.
	 * @exception DAOSysException if something goes wrong.
	 */
	protected Vector getDirectRecords(String idMethod, FilterDefinition f, String modelname)
			throws DAOSysException {
		return getDirectRecords(idMethod, f, modelname, null);
	}

	/**
	 * Execute the sql statement and returns the records
	 * @param idMethod
	 * @param f
	 * @param modelname
	 * @param ParameterValues
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getDirectRecords(String idMethod, FilterDefinition f, String modelname, Object ParameterValues[])
			throws DAOSysException {
		return getDirectRecords(idMethod, f, modelname, ParameterValues, null);
	}

	/**
	 * Execute the sql statement and returns the records
	 * @param idMethod
	 * @param f
	 * @param modelname
	 * @param ParameterValues
	 * @param pool
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getDirectRecords(String idMethod, FilterDefinition f, String modelname, Object ParameterValues[], String pool)
			throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Vector vecObjects = null;

		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}

			statement = buildDynSQLStatement(dbConnection, idMethod, f, ParameterValues);
			resultSet = statement.executeQuery();
			setTotalRowsToThread(resultSet);
			return getRecords(resultSet, statement.getMetaData(), modelname);
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Execute the sql statement and returns the generic record.
	 *
	 * @param idMethod    ID of the statement.
	 * @param parameterValues    The parameter for the statement.
	 * @param modelName   The class name for the resultset model.
	 * @return  The Record.
	 * @exception DAOSysException if something goes wrong.
	 */
	protected DAOModel getGenericRecord(String idMethod, Object parameterValues[], String modelName)
			throws DAOSysException {
		return getGenericRecord(idMethod, parameterValues, modelName, null);
	}

	/**
	 *
	 * @param idMethod
	 * @param parameterValues
	 * @param modelName
	 * @param pool
	 * @return
	 * @throws DAOSysException
	 */
	protected DAOModel getGenericRecord(String idMethod, Object parameterValues[], String modelName, String pool)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Vector vec;
		DAOModel documento = null;

		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}
			statement = buildSQLStatement(dbConnection, idMethod, parameterValues);
			resultSet = statement.executeQuery();
			if (resultSet.first()) {
				vec = getRecords(resultSet, statement.getMetaData(), modelName);
				if (vec.size() > 1) {
					throw new DAOSysException("El registro solicitado no es único");
				}
				documento = (DAOModel) vec.get(0);
			}
			return documento;
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			vec = null;
			documento = null;
			closeAll(dbConnection, statement, resultSet);

		}
	}

	/**
	 * Procedimiento almacenado.
	 */
	protected DAOModel getRecordFromStoredProcedure(String idMethod, Object parameterValues[], String modelName) throws DAOSysException {
		return getRecordFromStoredProcedure(idMethod, parameterValues, modelName, null);
	}

	/**
	 *
	 * @param idMethod
	 * @param parameterValues
	 * @param modelName
	 * @param pool
	 * @return
	 * @throws DAOSysException
	 */
	protected DAOModel getRecordFromStoredProcedure(String idMethod, Object parameterValues[], String modelName, String pool) throws DAOSysException {
		ResultSet resultSet = null;
		CallableStatement statement = null;
		Vector vec;
		DAOModel documento = null;

		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}
			statement = buildSQLStatementFromStoredProcedure(dbConnection, idMethod, parameterValues);
			resultSet = statement.executeQuery();
			if (resultSet.first()) {
				vec = getRecords(resultSet, resultSet.getMetaData(), modelName);
				if (vec.size() > 1) {
					throw new DAOSysException("El registro solicitado no es único");
				}
				documento = (DAOModel) vec.get(0);
			}
			return documento;
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			vec = null;
			documento = null;
			closeAll(dbConnection, statement, resultSet);

		}
	}

	/**
	 *  Devuelve true si la consulta de conteo devuelve algun resultado
	 *  @param sqlKey
	 *  @param parameterValues
	 */
	protected boolean hasSomeRecord(String sqlKey, Object[] parameterValues) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		boolean resultado = false;
		int res = 0;

		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, sqlKey, parameterValues);
			resultSet = statement.executeQuery();

			/* Coger el resultado */
			if (resultSet.first()) {
				res = resultSet.getInt(1);
				if (res >= 1) {
					resultado = true;
				}
			}

		} catch (java.sql.SQLException e) {
			throw new DAOSysException(e);
		} catch (Exception e) {
			throw new DAOSysException(e);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return resultado;
	}

	/**
	 * Meter un resultset en un Document.
	 * @param  idMethod
	 * @param parameterValues
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SQLException
	 */
	protected Document toDocument(String idMethod, Object parameterValues[]) throws ParserConfigurationException, SQLException {
		ResultSet rs = null;
		PreparedStatement statement = null;
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element results = null;
		ResultSetMetaData rsmd = null;
		Element row = null;
		String columnName = null;
		Object value = null;
		Element node = null;
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, idMethod, parameterValues);
			rs = statement.executeQuery();
			/* Recorremos el resultSet para ver que contiene */
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			results = doc.createElement("Results");
			doc.appendChild(results);
			rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			while (rs.next()) {
				row = doc.createElement("Row");
				results.appendChild(row);
				for (int i = 1; i <= colCount; i++) {
					columnName = rsmd.getColumnName(i);
					value = rs.getObject(i);
					node = doc.createElement(columnName);
					if (value != null) {
						node.appendChild(doc.createTextNode(value.toString()));
					}
					row.appendChild(node);
				}
			}
			return doc;
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			doc = null;
			factory = null;
			builder = null;
			results = null;
			rsmd = null;
			row = null;
			columnName = null;
			value = null;
			node = null;
			closeAll(dbConnection, statement, rs);
		}
	}

	/**
	 *
	 * @param table
	 * @param column
	 * @return
	 */
	protected boolean columnExist(String table, String column) {
		DatabaseMetaData dbmeta = null;
		ResultSet rs = null;
		boolean closeConnection = false;
		boolean res = false;
		try {
			if (dbConnection == null || dbConnection.isClosed()) {
				stablishConnection();
				closeConnection = true;
			}
			dbmeta = dbConnection.getMetaData();
			rs = dbmeta.getColumns(PropertiesManager.getProperty(mDatabase, "DB_database"), null, table, column);
			if(rs.next()) {
				res = true;
			}
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		} finally {
			if (closeConnection) {
				closeAll(dbConnection,null, rs);
			} else {
				closeAll(null, rs);
			}
			dbmeta = null;
		}
		return res;
	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param beanName
	 * @return
	 */
	protected Integer getMAXRecord(String beanName) {
		return getMAXRecord(0, beanName);
	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param idOrg
	 * @param beanName
	 * @return
	 */
	protected Integer getMAXRecord(Integer idOrg, String beanName) {
		return getMAXRecord(idOrg, beanName, true);
	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param idOrg
	 * @param beanName
	 * @return
	 */
	protected Integer getMAXRecord(Integer idOrg, String beanName, boolean stablishconnection) {
		return getMAXRecord(idOrg, beanName,stablishconnection, true);
	}
	
	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param idOrg
	 * @param beanName
	 * @param alt_Connection Si se usa una conexion propia, distinta de la del DAO.
	 * @return
	 */
	protected Integer getMAXRecord(Integer idOrg, String beanName, boolean stablishconnection, boolean alt_Connection) {
		ResultSet resultSet = null;
		Statement statement = null;
		String sqlStatement = null;
		Object parameterValues[] = null;
		boolean manageAutoCommit = false;
		DataSourceGeneric dataSourceGeneric = null;
		Connection connection = null;
		try {
			parameterValues = new Object[]{idOrg, beanName};
			if (stablishconnection) {
				if (alt_Connection) {
					dataSourceGeneric = new DataSourceGeneric(false);
					connection = dataSourceGeneric.getConnection(mDatabase);				
				} else {
					stablishConnection();
					connection = dbConnection;					
				}
			} else {
				connection = dbConnection;
			}
			
			if (connection.getAutoCommit()) { //Nos aseguramos de que no haya autocommit y nosotros manejemos las transacciones.
				connection.setAutoCommit(false);
				manageAutoCommit = true;
			}		

			statement = prepareSQLStatement(connection, "GET_LAST_ID", parameterValues);
			resultSet = ((PreparedStatement) statement).executeQuery();
			Integer res;
			if (resultSet.first()) {
				res = resultSet.getInt(1) + 1;
				closeAll(statement, resultSet);
				statement = prepareSQLStatement(connection, "AUTINC_ID", parameterValues);
				((PreparedStatement) statement).execute();
			} else {
				try {
					if (mDatabase.equals("mssql")) {
						statement = buildSQLStatement(connection, "INSERT", parameterValues);
						((PreparedStatement)statement).execute();
					} else {
						insertSequence(connection, idOrg, beanName);
					}
					
				} catch (Exception ex) {
					if (statement == null) {
						try {
							statement = getInsertPreparedStatement(idOrg, beanName, connection);
						} catch (Exception e) {
							log.errorWithTrace("", e);
						}
					} else {
						insertSequence(connection, idOrg, beanName);
					}
				}
				res = 1;
			}
			
			if (manageAutoCommit) {
				connection.setAutoCommit(true);
			}
			return res;			

		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			parameterValues = null;
			sqlStatement = null;
			if (stablishconnection) {
				if (alt_Connection) {
					closeAll(statement, resultSet);
					dataSourceGeneric.closeConnection();					
				} else {
					closeAll(connection, statement, resultSet);
				}
			} else {
				closeAll(statement, resultSet);
			}					
		}
	}

	/**
	 * Build a sql stament to be sent to the server.
	 *
	 */
	private Statement buildStatementSQLStatement(Connection connection) throws SQLException {
		Statement statement = null;
		try {
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); 
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			throw exception;
		} catch (Exception e) {
			log.error("Error al construir sentencia SQL", e);
			statement = null;
		}
		return statement;
	}

	private PreparedStatement prepareSQLStatement(Connection connection, String sqlStatementKey, Object parameterValues[]) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(getSQLStatement(sqlStatementKey), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		for (int i = 0; i < parameterValues.length; i++) {
			statement.setObject(i + 1, parameterValues[i]);
		}
		return statement;
	}

	private void insertSequence(Connection connection, Integer idOrg, String beanName) throws SQLException {
		PreparedStatement insert = connection.prepareStatement("Insert into secuences values (?,?,?)");
		try {
			if (idOrg == null) {
				insert.setNull(1, Types.INTEGER);
			} else {
				insert.setInt(1, idOrg);
			}
			insert.setString(2, beanName);
			insert.setInt(3, 1);
			insert.execute();
		} finally {
			insert.close();
		}
	}

	/**
	 *
	 * @param idOrg
	 * @param beanName
	 * @return
	 */
	private PreparedStatement getInsertPreparedStatement(Integer idOrg, String beanName, Connection connection) throws Exception {
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("Insert into secuences values (?,?,?)", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setInt(1, idOrg);
			statement.setString(2, beanName);
			statement.setInt(3, 1);
			statement.execute();
			return statement;
		} finally {
			statement = null;
		}
	}

	/**
	 * Build a dinamic sql stament to be sent to the server.
	 *
	 */
	protected PreparedStatement buildUpdateDynSQLStatement(Connection connection, String initSql, FilterDefinition fd, String whereClause) throws SQLException {
		String sqlStatement = null;
		PreparedStatement statement = null;

		try {
			sqlStatement = initSql;
			if (!sqlStatement.equals("")) {
				if (fd != null) {
					if (fd.getUpdateLength() > 0) {
						sqlStatement += fd.getUpdateClause(mDatabase);
					}
				}
				sqlStatement +=" " + whereClause;
				statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Execute a dinamic update statement.
	 *
	 */
	protected void getUpdateRecords(String initSql, FilterDefinition f, String whereClause)
			throws DAOSysException {
		getUpdateRecords(initSql, f, whereClause, null);
	}

	/**
	 * Execute a dinamic update statement.
	 *
	 */
	protected void getUpdateRecords(String initSql, FilterDefinition f, String whereClause, String pool)
			throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}
			statement = buildUpdateDynSQLStatement(dbConnection, initSql, f, whereClause);
			statement.executeUpdate();

		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);

		}
	}

	/**
	 * Execute a dinamic insert statement.
	 *
	 */
	protected void getInsertRecords(String initSql, FilterDefinition f, String tableName, String beanName, Integer idExp) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Integer pk = null;

		try {
			stablishConnection();
			if (!tableName.trim().equalsIgnoreCase("exp_expediente")) {
				if (beanName != null && !beanName.trim().equals("")) {
					pk = getMAXRecord(beanName);
				} else {
					pk = getMAXRecordSequence(tableName.concat("_sequence"));
				}
			}
			if (pk == null) {
				pk = idExp;
			}
			if (pk != null) {
				statement = buildInsertDynSQLStatement(dbConnection, initSql, f, String.valueOf(pk));
			} else {
				statement = buildInsertDynSQLStatement(dbConnection, initSql, f, null);
			}
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Build a dinamic sql stament to be sent to the server.
	 *
	 */
	protected PreparedStatement buildInsertDynSQLStatement(Connection connection, String initSql, FilterDefinition fd, String pkValue) throws SQLException {
		String sqlStatement = null;
		PreparedStatement statement = null;

		try {
			sqlStatement = initSql;
			if (!sqlStatement.equals("")) {
				if (fd != null) {
					if (fd.getInsertLength() > 0) {
						sqlStatement += fd.getInsertClause(mDatabase, pkValue);
					}
				}
				statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Get the record.
	 *
	 * @return Sequence
	 */
	public Integer getMAXRecordSequence(String sequence) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {			
			statement = builSequenceDynSQLStatement(dbConnection, sequence);

			resultSet = statement.executeQuery();
			/* Coger el resultado */
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}
				return resultado;
			}
			return 1;
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(statement, resultSet);
		}

	}

	/**
	 * Build a sequence stament to be sent to the server.
	 *
	 */
	private PreparedStatement builSequenceDynSQLStatement(Connection connection, String sequence) throws SQLException {
		String sqlStatement = "";
		PreparedStatement statement = null;

		try {
			sqlStatement += "select " + sequence + ".nextval from dual";
			statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Get the record.
	 *
	 * @return Sequence
	 */
	public Integer getMAXRecordSequenceConnection(String sequence) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			statement = builSequenceDynSQLStatement(dbConnection, sequence);
			resultSet = statement.executeQuery();
			/* Coger el resultado */
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}
				return resultado;
			}
			return 1;
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param beanName
	 * @return
	 */
	public Integer getMAXRecordConnection(String beanName) {
		return getMAXRecordConnection(beanName, false);
	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param beanName
	 * @return
	 */
	public Integer getMAXRecordConnection(String beanName, boolean stablishconnection) {
		return getMAXRecord(0, beanName, stablishconnection);
	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param beanName
	 * @return
	 */
	public Integer getMAXRecordConnection(Integer idOrg, String beanName, boolean stablishconnection) {

		return getMAXRecord(idOrg, beanName,stablishconnection);

	}

	/**
	 * Obtiene el siguiente identificador de la tabla secuences para el bean indicado y lo incrementa.
	 * @param beanName
	 * @return
	 */
	protected Integer getMAXRecordConnection(Integer idOrg, String beanName) {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object parameterValues[] = null;
		Integer rtn = 0;

		try {
			stablishConnection();

			/* 1ª Comprobamos si existe. */
			parameterValues = new Object[]{idOrg, beanName};
			statement = buildSQLStatement(dbConnection, "GET_LAST_ID", parameterValues);
			resultSet = statement.executeQuery();
			/* Coger el resultado */
			if (resultSet.first()) {
				rtn = resultSet.getInt(1) + 1;
				closeAll(statement, resultSet);
				statement = buildSQLStatement(dbConnection, "AUTINC_ID", parameterValues);
				statement.execute();
			} else {
				insertSequence(dbConnection, idOrg, beanName);
				rtn = 1;
			}
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			parameterValues = null;
			closeAll(dbConnection, statement, resultSet);
		}

		return rtn;
	}

	/**
	 * Obtiene metadatos.
	 * @param idMethod
	 * @param f
	 * @param modelname
	 * @param num
	 * @param pool
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getDirectRecordsMetadataCircuit(String idMethod, FilterDefinition f, String modelname, Integer num, String pool)
			throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Vector vecObjects = null;

		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}

			statement = buildDynSQLStatementMetadataCircuit(dbConnection, idMethod, f, num);
			resultSet = statement.executeQuery();
			return getRecords(resultSet, statement.getMetaData(), modelname);
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Metadatos query.
	 *
	 */
	protected PreparedStatement buildDynSQLStatementMetadataCircuit(Connection connection, String sqlStatementKey, FilterDefinition fd, Integer num) throws SQLException {
		String sqlStatement = null;
		PreparedStatement statement = null;

		try {
			sqlStatement = getSQLStatement(sqlStatementKey);

			if (!sqlStatement.equals("")) {

				if (fd != null) {
					fd.utilizarGetWhereClauseConParentesis();

					if ((fd.getFilterLength() > 0) || (fd.getStaticClauseLength() > 0)) {
						sqlStatement += " WHERE " + fd.getWhereClause_WithoutParenthesisMeta(mDatabase);
					}

					sqlStatement += " GROUP BY scc.idcircuit HAVING COUNT(*)>=" + num;

				}

				statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Circuits records
	 * @param idMethod
	 * @param f
	 * @param modelname
	 * @param ParameterValues
	 * @param pool
	 * @param metaCir
	 * @param metaDoc
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getDirectRecordsCircuit(String idMethod, FilterDefinition f, String modelname,Object ParameterValues[], String pool, Integer[] metaCir, Integer[] metaDoc)
			throws DAOSysException {
		return getDirectRecordsCircuit(idMethod, f, modelname, ParameterValues, pool, metaCir, metaDoc, "AND");
	}

	/**
	 * Circuits records
	 * @param idMethod
	 * @param f
	 * @param modelname
	 * @param ParameterValues
	 * @param pool
	 * @param metaCir
	 * @param metaDoc
	 * @param filt
	 * @return
	 * @throws DAOSysException
	 */
	protected Vector getDirectRecordsCircuit(String idMethod, FilterDefinition f, String modelname,Object ParameterValues[], String pool, Integer[] metaCir, Integer[] metaDoc, String filt)
			throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Vector vecObjects = null;

		try {
			if (pool != null) {
				stablishConnection(pool);
			} else {
				stablishConnection();
			}

			statement = buildDynSQLStatementCircuit(dbConnection, idMethod, f, ParameterValues,metaCir,metaDoc,filt);
			resultSet = statement.executeQuery();
			return getRecords(resultSet, statement.getMetaData(), modelname);
		} catch (SQLException exception) {
			throw new DAOSysException(exception);
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Build a dinamic sql statement to be sent to the server.
	 *
	 */
	protected PreparedStatement buildDynSQLStatementCircuit(Connection connection, String sqlStatementKey, FilterDefinition fd, Object parameterValues[],Integer[] metaCir, Integer[] metaDoc) throws SQLException {
		return buildDynSQLStatementCircuit(connection, sqlStatementKey, fd, parameterValues,metaCir,metaDoc,"AND");
	}


	/**
	 * Build a dinamic sql statement to be sent to the server.
	 *
	 */
	protected PreparedStatement buildDynSQLStatementCircuit(Connection connection, String sqlStatementKey, FilterDefinition fd, Object parameterValues[],Integer[] metaCir, Integer[] metaDoc,String filt) throws SQLException {
		String sqlStatement = null;
		PreparedStatement statement = null;
		Boolean ok = false;
		try {
			sqlStatement = getSQLStatement(sqlStatementKey);

			if (!sqlStatement.equals("")) {

				if (fd != null) {

					if ((fd.getFilterLength() > 0) || (fd.getStaticClauseLength() > 0)) {
						if ("AND".equals(filt)) {							
							sqlStatement += " WHERE " + fd.getWhereClause(mDatabase);
						} else {
							sqlStatement += " WHERE " + fd.getWhereClause_WithoutParenthesisMeta(mDatabase);
						}
					}

					/* Metadatos de circuitos */
					if (metaCir != null && metaCir.length != 0) {
						ok = true;
						if ((fd.getFilterLength() != 0) || (fd.getStaticClauseLength() != 0)) {
							sqlStatement += " " + filt + " (";
						} else {
							sqlStatement += " WHERE " + "(";
						}

						for (int i = 0; i< metaCir.length; i++) {
							if (i == 0) {
								sqlStatement += "cir.idcircuit=" + String.valueOf(metaCir[i]) + "";
							} else {
								sqlStatement += " OR cir.idcircuit=" + String.valueOf(metaCir[i]) + "";
							}
						}
						sqlStatement += ")";
					}

					/* Metadatos de documentos */
					if (metaDoc != null && metaDoc.length != 0) {

						if ((fd.getFilterLength() != 0) || (fd.getStaticClauseLength() != 0)) {
							sqlStatement += " " + filt + " (";
						} else {
							if (ok) {
								sqlStatement += " " + filt + " " + "(";
							} else {
								sqlStatement += " WHERE " + "(";
							}
						}

						for (int i = 0; i< metaDoc.length; i++) {
							if (i == 0) {
								sqlStatement += "scdoc.iddocument=" + String.valueOf(metaDoc[i]) + "";
							} else {
								sqlStatement += " OR scdoc.iddocument=" + String.valueOf(metaDoc[i]) + "";
							}
						}
						sqlStatement += ")";


					}

					if (!fd.getGroupByClause().equals("")) {
						sqlStatement += "  " + fd.getGroupByClause();
					}

					String orderBy = fd.getOrderByClause();
					if (!orderBy.equals("")) {
						sqlStatement += "  " + orderBy;
					}

					sqlStatement = fd.insertMaxRowsClause(mDatabase,sqlStatement);
				}

				statement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

				if (parameterValues != null) {

					for (int i = 0; i < parameterValues.length; i++) {

						if (parameterValues[i] != null) {

							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.string")) {
								if (parameterValues[i] == null) {
									statement.setString(i + 1, "");
								} else {
									statement.setString(i + 1, parameterValues[i].toString());
								}
							}

							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.integer")) {
								if (parameterValues[i] == null) {
									statement.setInt(i + 1, 0);
								} else {
									statement.setInt(i + 1, Integer.valueOf(parameterValues[i].toString()));
								}
							}
							if(parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.long")) {
								if (parameterValues[i] == null) {
									statement.setLong(i+1, 0);
								} else {
									statement.setLong(i + 1, Long.valueOf(parameterValues[i].toString()));
								}
							}
							/* parametros bigdecimal */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.math.BigDecimal")) {
								if (parameterValues[i] == null) {
									statement.setBigDecimal(i + 1, BigDecimal.ZERO);
								} else {
									statement.setBigDecimal(i + 1, (BigDecimal) parameterValues[i]);
								}
							}
							/* 
							 * parametros double
							 * */
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.double")) {
								if (parameterValues[i]==null) {
									statement.setDouble(i+1, 0);
								} else {
									statement.setDouble(i+1, new Double(parameterValues[i].toString()).doubleValue());
								}
							}

							if (parameterValues[i] instanceof Date) {
								statement.setTimestamp(i + 1, new java.sql.Timestamp(((Date) parameterValues[i]).getTime()));

							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.float")) {
								if(parameterValues[i]==null){
									statement.setFloat(i+1, 0);
								}else{
									statement.setFloat(i+1, (Float) parameterValues[i]);
								}
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase("java.lang.boolean")) {
								int integer = 0;
								if (parameterValues[i].toString().equals("true")) {
									integer = 1;
								}
								statement.setInt(i + 1, integer);
							}
							if (parameterValues[i].getClass().getName().equalsIgnoreCase(byte[].class.getName())) {
								if (parameterValues[i] == null) {
									statement.setBytes(i+1, new byte[0]);
								} else {
									statement.setBytes(i+1, (byte[]) parameterValues[i]);
								}
							}
						} else {
							if (mDatabase.equals("msaccess")) {
								statement.setObject(i + 1, "");
							} else if (mDatabase.equals("oracle")) {
								statement.setObject(i + 1, "");
							} else {
								statement.setObject(i + 1, null);
							}
						}
					}
				}
			} else {
				statement = null;
			}
		} catch (SQLException exception) {
			log.error(exception.getMessage());
			closeAll(statement, null);
			throw exception;
		} catch (Exception e) {
			log.errorWithTrace("", e);
			closeAll(statement, null);
			statement = null;
		} finally {
			sqlStatement = null;
		}
		return statement;
	}

	/**
	 * Permite agregar Inject SQL a la consulta
	 * @param injectSQL Inject SQL a insertar
	 * @return Lista de Inject SQL actualizada
	 * @throws DAOSysException Se ha indicado un valor nulo o vacío como Inject SQL o se ha indicado una palabra reservada como Inject SQL
	 */
	public ArrayList<String> addInjectSQL(String injectSQL) throws DAOSysException {
		injectSQL = checkInjectSQL(injectSQL);
		if (injectSQLList == null) {
			injectSQLList = new ArrayList<String>();
		}
		injectSQLList.add(injectSQL);
		return injectSQLList;
	}

	/**
	 * Permite agregar los Inject SQL de otra lista
	 * @param injectSQLSubList Lista de Inject SQL a agregar
	 * @return Lista de Inject SQL actualizada
	 * @throws DAOSysException Se ha indicado un valor nulo o vacío como Inject SQL o se ha indicado una palabra reservada como Inject SQL
	 */
	public ArrayList<String> addInjectSQL(ArrayList<String> injectSQLSubList) throws DAOSysException {
		checkInjectSQL(injectSQLSubList);
		if (injectSQLList == null) {
			injectSQLList = new ArrayList<String>();
		}
		injectSQLList.addAll(injectSQLSubList);
		return injectSQLList;
	}

	/**
	 * Permite indicar el Inject SQL de la consulta  
	 * @param injectSQL Inject SQL a insertar
	 * @return Lista de Inject SQL resultante
	 * @throws DAOSysException Se ha indicado un valor nulo o vacío como Inject SQL o se ha indicado una palabra reservada como Inject SQL
	 */
	public ArrayList<String> setInjectSQL(String injectSQL) throws DAOSysException {
		injectSQL = checkInjectSQL(injectSQL);
		if (injectSQLList == null) {
			injectSQLList = new ArrayList<String>();
		} else {
			injectSQLList.clear();
		}
		injectSQLList.add(injectSQL);
		return injectSQLList;
	}

	/**
	 * Permite indicar la lista de Inject SQL de la consulta
	 * @param injectSQLList Lista de Inject SQL a insertar
	 * @return Lista de Inject SQL resultante
	 * @throws DAOSysException Se ha indicado un valor nulo o vacío como Inject SQL o se ha indicado una palabra reservada como Inject SQL
	 */
	public ArrayList<String> setInjectSQL(ArrayList<String> injectSQLList) throws DAOSysException {
		checkInjectSQL(injectSQLList);
		if (this.injectSQLList == null) {
			this.injectSQLList = new ArrayList<String>();
		} else {
			this.injectSQLList.clear();
		}
		this.injectSQLList.addAll(injectSQLList);
		return this.injectSQLList;
	}

	/**
	 * Obtiene la lista de Inject SQL
	 * @return Lista de Inject SQL si los hay
	 */
	public ArrayList<String> getInjectSQL() {
		return injectSQLList;
	}

	/**
	 * Borra el listado de Inject SQL
	 */
	public void clearInjectSQL() {
		if (injectSQLList == null) {
			injectSQLList = new ArrayList<String>();
		} else {
			injectSQLList.clear();
		}
	}

	/**
	 * Comprueba que el Inject SQL sea correcto (no nulo, no vacio, no una palabra reservada)
	 * @param injectSQL Inject SQL a insertar
	 * @return Inject SQL sin espacios previos y posteriores
	 * @throws DAOSysException Se ha indicado un valor nulo o vacío como Inject SQL o se ha indicado una palabra reservada como Inject SQL
	 */
	private String checkInjectSQL(String injectSQL) throws DAOSysException {
		if (injectSQL == null || injectSQL.trim().equals("")) {
			throw new DAOSysException("Se ha indicado un valor nulo o vacío como Inject SQL");
		} else {
			injectSQL = injectSQL.trim();
			if (injectSQL.equalsIgnoreCase("#injectsql#")) {
				throw new DAOSysException("Se ha indicado una palabra reservada (\"" + injectSQL + "\") como Inject SQL");
			}
		}
		return injectSQL;
	}

	/**
	 * Comprueba que el Inject SQL sea correcto (no nulo, no vacio, no una palabra reservada)
	 * @param injectSQLList Lista de Inject SQL a insertar
	 * @throws DAOSysException Se ha indicado un valor nulo o vacío como Inject SQL o se ha indicado una palabra reservada como Inject SQL
	 */
	private void checkInjectSQL(ArrayList<String> injectSQLList) throws DAOSysException {
		for (int i = 0; i < injectSQLList.size(); i++) {
			if (injectSQLList.get(i) == null || injectSQLList.get(i).trim().equals("")) {
				throw new DAOSysException("Se ha indicado un valor nulo o vacío como Inject SQL");
			} else {
				injectSQLList.set(i, injectSQLList.get(i).trim());
				if (injectSQLList.get(i).equalsIgnoreCase("#injectsql#")) {
					throw new DAOSysException("Se ha indicado una palabra reservada (\"" + injectSQLList.get(i) + "\") como Inject SQL");
				}
			}
		}
	}
	
	/**
	 * Parsea la sentencia con el fin de añadir paginación
	 * @param stmt Sentencia a parsear 
	 * @return Sentencia parseada
	 */
	public String parsePaginationStatement(String stmt) throws Exception {

		Integer pagBlockSize = null;
		Integer pagBlockNumber = null;
		String[] pagOrderByColumns = null;
		String[] pagOrderByOrientation = null;
		String pagStringToSearch = null;
		List<String> pagColsToSearch = null;
		String rtn = null;
		
		try {
			RequestInfo ri = ThreadRequestInfoManager.getRequestInfo();
	
			if (ri != null) {
				pagBlockSize = ri.getPagBlockSize();
				pagBlockNumber = ri.getPagBlockNumber();
				if (pagBlockSize != null && pagBlockNumber != null) {
					pagOrderByColumns = ri.getPagOrderByColumns();
					pagOrderByOrientation = ri.getPagOrderByOrientation();
					pagStringToSearch = ri.getPagStringToSearch();
					pagColsToSearch = ri.getPagColsToSearch();
					rtn = SQLUtils.parsePagination(mDatabase, stmt, pagBlockSize, pagBlockNumber, pagOrderByColumns, pagOrderByOrientation, pagStringToSearch, pagColsToSearch);
				} else {
					rtn = stmt;				
				}
			} else {
				rtn = stmt;
			}
			
		} finally {
			/* Limpiamos las variables para liberar espacio en memoria */
			pagBlockSize = null;
			pagBlockNumber = null;
			pagOrderByColumns = null;
			pagOrderByOrientation = null;
			pagStringToSearch = null;
			pagColsToSearch = null;
			
		}
		
		return rtn;
	}
	
	/**
	 * Añade al requestinfo el total de filas
	 * @param rs Resultado de la consulta
	 * @throws SQLException
	 */
	public void setTotalRowsToThread(ResultSet rs) throws SQLException {
		RequestInfo ri = ThreadRequestInfoManager.getRequestInfo();
		Integer pagBlockSize = null;
		Integer pagBlockNumber = null;
		if (ri != null) {
			pagBlockSize = ri.getPagBlockSize();
			pagBlockNumber = ri.getPagBlockNumber();
			if (pagBlockSize != null && pagBlockNumber != null) {
				if (mDatabase.equals("mysql")) {
					Statement sAux = null;
					ResultSet rsAux = null;
					try { 
						sAux = dbConnection.createStatement();
						rsAux = sAux.executeQuery("select FOUND_ROWS()");
						rsAux.beforeFirst(); /* Sin esto no pasaba el if (rsAux.next()) */
						if (rsAux.next()) {
							ri.setPagTotalRows(rsAux.getInt(1));
						}
					} finally {
						closeAll(sAux,rsAux);
					}
				} else {
					rs.beforeFirst();
					if (rs.next()) {
						ri.setPagTotalRows(rs.getInt("totalrows"));
					}
				}
			}
		}
	}

	/**
	 * Obtiene el total de registros que obtendría sin linit
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private Integer getTotalRows(ResultSet rs) throws SQLException {
		Integer res = null;
		Integer pagBlockSize = null;
		Integer pagBlockNumber = null;
		RequestInfo ri = ThreadRequestInfoManager.getRequestInfo();
		if (ri != null) {
			pagBlockSize = ri.getPagBlockSize();
			pagBlockNumber = ri.getPagBlockNumber();
			if (pagBlockSize != null && pagBlockNumber != null) {
				if (mDatabase.equals("mysql")) {
					Statement sAux = null;
					ResultSet rsAux = null;
					try {
						sAux = dbConnection.createStatement();
						rsAux = sAux.executeQuery("select FOUND_ROWS()");
						rsAux.beforeFirst(); /* Sin esto no pasaba el if (rsAux.next()) */
						if (rsAux.next()) {
							res = rsAux.getInt(1);
						}
					} finally {
						closeAll(sAux,rsAux);
					}
				} else {
					rs.beforeFirst();
					if (rs.next()) {
						ri.setPagTotalRows(rs.getInt("totalrows"));
						res = rs.getInt("totalrows");
					}
				}
				if (ri != null && res != null) {
					ri.setPagTotalRows(res);
				}
			}
		}
		return res;
	}
	
	/**
	 * Metodo que ejecuta cualquier sentencia SQL sobre la BBDD y devuelve el resultado en
	 * una array de DAOModelGeneric para que se pueda mapear directamente sobre un bean de negocio
	 * 
	 * @param sql cadena a ejecutar
	 * @return resultado transformado a DAOModelGeneric, o null si no hay registros.
	 * @throws Exception cualquier error de ejecucion o acceso a BBDD
	 */
	public DAOModelGeneric[] executeQuerySQLToList(String sql) throws Exception {
		DAOModelGeneric[] rtn = null;
		ResultSet resultSet = null;
		ResultSetMetaData metadata = null;
		String [] fieldNames = null;
		Vector v = null;
		try {
			resultSet = executeQuerySQL(sql);

			if (resultSet.first()) {
				metadata = resultSet.getMetaData();
				fieldNames = new String[metadata.getColumnCount()];
				for (int i = 0; i < metadata.getColumnCount(); i++) {
					fieldNames[i] = metadata.getColumnName(i + 1).toLowerCase();
				}
				v = getRecords(resultSet, metadata, DAOModelGeneric.class.getName(), fieldNames);
				rtn = new DAOModelGeneric[v.size()];
				v.toArray(rtn);
			}
		} finally {
			closeAll(dbConnection, resultSet != null ? resultSet.getStatement() : null, resultSet);
			metadata = null;
			fieldNames = null;
			v = null;
		}
		return rtn;
	}

	/**
	 * Metodo que ejecuta una sentencia SQL y devuelve todos los resultados
	 * 
	 * @param sql cadena a ejecutar
	 * @return resultset resultado de la query
	 * @throws Exception cualquier error de ejecucion o acceso a BBDD
	 */
	public ResultSet executeQuerySQL(String sql) throws Exception {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		if (sql == null || sql.trim().equals("")) {
			throw new DAOSysException("La sentnecia SQL esta vacía");
		}
		
		stablishConnection();
		sql = getStatementCleaned(sql);
		statement = getPreparedStatement(sql);
		resultSet = statement.executeQuery();

		return resultSet;
	}
	
	/**
	 * Ejecuta una sentencia SQL contra la BBDD (update, insert, delete)
	 * 
	 * @param sql cadena a ejecutar
	 * @return updateCount numero actualizaciones que ha hecho la consulta
	 * @throws Exception cualquier error de ejecucion o acceso a BBDD
	 */
	public int executeSQL(String sql) throws Exception {
		PreparedStatement statement = null;
		int result;
		try {
			if (sql == null || sql.trim().equals("")) {
				throw new DAOSysException("La sentnecia SQL esta vacía");
			}
			stablishConnection();
			sql = getStatementCleaned(sql);
			statement = getPreparedStatement(sql);
			statement.execute();
			result = statement.getUpdateCount();
		} finally {
			closeAll(dbConnection, statement, null);
		}
		return result;
	}

	/**
	 * Inserta un una transaccion en el log de eSigna
	 * @param threadId
	 * @param threadName
	 * @param trace
	 * @param init
	 * @param dao
	 */
	private static void addTransactionInfo(Long threadId, String threadName, StackTraceElement[] trace, Date init, daoGeneric dao) {
		if (trackDBActivity) {
			if (activeTransactions.containsKey(threadId)) {
				deadTransactions.add(activeTransactions.get(threadId));
			}
			activeTransactions.put(threadId, new TransactionInfo(threadId, threadName, trace, init, dao));
		}
	}

	/**
	 * Elimina una transaccion de log de eSigna
	 * @param threadId
	 */
	private static void removeTransactionInfo(Long threadId) {
		if (trackDBActivity) {
			activeTransactions.remove(threadId);
		}
	}

	/**
	 * Obtiene las transacciones activas
	 * @return
	 */
	public static ConcurrentHashMap<Long, TransactionInfo> getActiveTransactions() {
		return activeTransactions;
	}

	/**
	 * Obtiene las transacciones muertas
	 * @return
	 */
	public static CopyOnWriteArrayList<TransactionInfo> getDeadTransactions() {
		return deadTransactions;
	}

	/**
	 * Obtiene el ID del thread
	 * @return
	 */
	public Long getThreadId() {
		return threadId;
	}

	/**
	 * Establece el ID del thread
	 * @param threadId
	 */
	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

}
