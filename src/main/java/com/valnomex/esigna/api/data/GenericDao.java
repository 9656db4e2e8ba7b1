package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.certificate.CertificateContext;
import com.valnomex.esigna.api.certificate.CertificateInfo;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.mail.QueryUtils;
import com.valnomex.esigna.database.DaoXmlHandler;
import com.valnomex.esigna.database.QueryStatement;
import com.valnomex.esigna.database.StatementGroup;
import com.valnomex.esigna.database.StatementRegistry;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;

public class GenericDao {


	public String databaseType;
	
	public Connection connection;
	
	public DaoXmlHandler handler;

	/** Clase que controla las conexiones con la BBDD */
	private ConnectionManager connectionManager;

	/** Controla si la conexion actual es compartida entre varios daos */
	private boolean sharedConnection = false;

	private boolean ready = false;

	/** Logger de eSigna */
	public EsignaLogger logger = EsignaLogger.getLogger2(GenericDao.class
			.getName());


	private static Boolean initialized;
	private static ConcurrentHashMap<Long, TransactionInfo> transactions;
	private static CopyOnWriteArrayList<TransactionInfo> transactionList;
	public static ConcurrentHashMap<String, DaoXmlHandler> cache;

	private String name;
	
	
	public GenericDao() {
		this(null, null);
	}

	public GenericDao(String name, String databaseType) {

		EsignaLogger.getLogger2("bbdd");

		// The constructor arguments are not stored. databaseType and name stay null until they are
		// assigned directly, and databaseType is required by openConnection, closeResources and
		// prepareStatement.
		this.databaseType = null;
		this.name = null;

		// These static structures are shared by every instance and are created on first
		// construction.
		synchronized (GenericDao.class) {
		if (initialized == null) {
			initialized = Boolean.FALSE;
		}
		if (transactions == null) {
			transactions = new ConcurrentHashMap<Long, TransactionInfo>();
		}
		if (transactionList == null) {
			transactionList = new CopyOnWriteArrayList<TransactionInfo>();
		}

		if (cache == null) {
			cache = new ConcurrentHashMap<String, DaoXmlHandler>();
		} 
		}

	}


	/**
	 * Lee las sentencias SQL del fichero XML del DAO para el tipo de base de datos indicado.
	 * 
	 * @param is Fichero XML de sentencias (DAOStatements).
	 * @param databaseType Tipo de base de datos (sección de propiedades y grupo de sentencias).
	 * @throws Exception
	 */
	protected final void initialize(InputStream is, String databaseType) throws Exception {
		this.databaseType = databaseType;
		handler = new DaoXmlHandler(is, databaseType);
		handler.walk();
		ready = true;
	}

	/**
	 * Abre una conexión con la BBDD
	 */
	protected final void openConnection() {

		GenericDao dao = this;

		// Once the connection is shared, later calls only pick up the thread's current connection
		// value, and no new ConnectionManager is created.
		if (!dao.sharedConnection) {

			if (ThreadConnectionHolder.currentConnection() != null) {//Utiliza una conexion compartida con el DAO

				dao.connection = ThreadConnectionHolder.currentConnection();
				dao.sharedConnection = true;

				// The manager is told the connection is shared and is given the existing
				// connection instead of opening one.
				dao.connectionManager = new ConnectionManager(dao.sharedConnection);
				dao.connectionManager.setConnection(dao.connection);

			} else {

				dao.connectionManager = new ConnectionManager(dao.sharedConnection);
				dao.connection = dao.connectionManager.openConnection(dao.databaseType);
			}

		} else {//La conexion ya es compartida

			if (ThreadConnectionHolder.currentConnection() != null) {
				dao.connection = ThreadConnectionHolder.currentConnection();
			}
		}

		// A DAOSysException is thrown when neither a shared connection nor a newly opened one is
		// available.
		if (dao.connection == null) {
			throw new DAOSysException("No se ha podido conectar con la base de datos");
		}

	}




	/**
	 * Cierra los recursos utilizados como conexiones, sentencias y resultsets.
	 * 
	 * @param conn Conexion.
	 * @param ps Prepared statement.
	 * @param rs ResultSet.
	 */
	protected final void closeResources(Connection conn, Statement ps, ResultSet rs) 
	{

		// Se cierra el resultset
		try
		{
			if (rs!=null)
				rs.close();
		}
		catch (Exception exc)
		{
			logger.error2("Error al cerrar resultset", exc);			
		}

		// Se cierra el prepared Statement
		try
		{
			if (ps!=null)
				ps.close();
		}
		catch (Exception exc)
		{
			logger.error2("Error al cerrar statemen", exc);
		}

		// databaseType must be set before this runs, because a null value throws here before any
		// connection is released. For hsql, a SHUTDOWN statement is sent on a connection this dao
		// opened before it is closed; a shared connection is left running.
		if (databaseType.equals("hsql") && !sharedConnection)
		{
			Statement s = null;

			try
			{
				//Se apaga con el shutdown
				s = conn.createStatement();
				s.execute("SHUTDOWN");
			}
			catch(Exception e)
			{
				logger.error2( "Error al cerrar conexion a DBHSQL", e);
			}
			finally
			{
				closeStatement(s);
				s = null;
			}        

		}	

		if (conn!=null)
		{
			// A shared connection is left open, because its lifetime belongs to whoever published
			// it through ThreadConnectionHolder. Only a connection this dao opened itself is closed
			// through its ConnectionManager.
			if (!sharedConnection) {
				this.connectionManager.close();
			}
			conn = null;
		}	

	}




	/**
	 * Prepara una sentencia SQL con los argumentos pasados como parametro
	 * 
	 * @param sql Nombre de la sentencia SQL.
	 * @param args Argumetnos de la sentencia
	 * @return Sentencia SQL preparada.
	 * @throws SQLException
	 */
	protected final PreparedStatement prepareStatement(Connection conn, String sql, Object[] args) throws SQLException {

		PreparedStatement stm = null;
		QueryPreparedStatement queryPreparedStatement = null;
		QueryStatement qs = null;

		try {

			//Defino la sentencia SQL
			qs = buildQuery(sql);

			//Se indican los argumentos
			qs.setArgs(args);

			//Se transforma la sentencia SQL
			String sqlTransformado = qs.getSql();
			sqlTransformado = transformSql(sqlTransformado);
			qs.setSql(sqlTransformado);

			// The result set must be scrollable, because mapResults calls rs.beforeFirst(), and a
			// forward-only result set would reject that call.
			stm = conn.prepareStatement(qs.getSql(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			queryPreparedStatement = new QueryPreparedStatement(stm, qs);

			// JDBC parameters are 1-based, so args[0] binds to the first "?".
			if(args != null){
				// Se introducen los argumentos en el orden correcto
				for (int i = 0; i < args.length; i++) {

					if (args[i] != null){

						// The argument type is matched by its exact class name, ignoring case, and
						// any Date subclass matches the date branch. An unlisted type matches no
						// branch, and its parameter is not bound.
						if (args[i].getClass().getName().equalsIgnoreCase("java.lang.string")){

							//Si el Objeto es null se inserta como vacio
							if(args[i] == null)
								queryPreparedStatement.setString(i + 1, ""); 
							else
								queryPreparedStatement.setString(i + 1, args[i].toString());

						}

						if (args[i].getClass().getName().equalsIgnoreCase("java.lang.integer")){						

							if(args[i] == null)						
								queryPreparedStatement.setInt(i + 1, 0);						
							else
								queryPreparedStatement.setInt(i + 1, Integer.valueOf(args[i].toString()));
						}
						if (args[i].getClass().getName().equalsIgnoreCase("java.lang.long")){					

							if(args[i] == null)						
								queryPreparedStatement.setLong(i + 1, 0);						
							else
								queryPreparedStatement.setLong(i + 1, Long.valueOf(args[i].toString()));

						}
						if (args[i].getClass().getName().equalsIgnoreCase("java.math.BigDecimal")){

							if(args[i] == null)

								queryPreparedStatement.setBigDecimal(i + 1, BigDecimal.ZERO);	
							else

								queryPreparedStatement.setBigDecimal(i + 1, (BigDecimal)args[i]);
						}	
						if (args[i].getClass().getName().equalsIgnoreCase("java.lang.double")){

							if(args[i] == null)
								queryPreparedStatement.setDouble(i + 1, 0.0);
							else
								queryPreparedStatement.setDouble(i + 1, Double.valueOf(args[i].toString()));
						}						
						if (args[i] instanceof Date){

							queryPreparedStatement.setTimestamp(i + 1, new Timestamp(((Date) args[i]).getTime()));						
						}	
						if (args[i].getClass().getName().equalsIgnoreCase("java.lang.float")){

							if(args[i] == null)
								queryPreparedStatement.setFloat(i + 1, 0.0F);
							else
								queryPreparedStatement.setFloat(i + 1, (Float)args[i]);
						}						
						// A Boolean is bound as the int 1 for true and 0 for false.
						if (args[i].getClass().getName().equalsIgnoreCase("java.lang.boolean")){

							if(args[i] == null)
								queryPreparedStatement.setInt(i + 1, 0);
							else
							{
								int boolInt = 0;
								if (args[i].toString().equals("true")) boolInt = 1;
								queryPreparedStatement.setInt(i + 1, boolInt);
							}
						}


						if (args[i].getClass().getName().equalsIgnoreCase(byte[].class.getName())){

							if(args[i] == null)

								queryPreparedStatement.setBytes(i + 1, new byte[0]);
							else
								queryPreparedStatement.setBytes(i + 1, (byte[])args[i]);
						}

					}else{
						// A null argument is bound as an empty string on msaccess and oracle, and
						// as SQL NULL on any other database.
						if (databaseType.equals("msaccess"))
						{
							queryPreparedStatement.setObject(i + 1, "");
						}
						else if (databaseType.equals("oracle"))
						{
							queryPreparedStatement.setObject(i + 1, "");
						}
						else 
						{
							queryPreparedStatement.setObject(i + 1, null);
						}

					}
				}
			}
		} catch (SQLException sqlExc) {
			logger.error2(sqlExc.getMessage(), sqlExc);
			closeStatement(stm);
			throw sqlExc;
		} catch (Exception e) {
			logger.error2("Erro al construir sentencia SQL",e);
			closeStatement(stm);
			throw new DAOSysException(e);
		}

		return queryPreparedStatement;
	}

	private void closeStatement(Statement stm) {
		try {
			if (stm != null)
				stm.close();
		} catch (Exception exc) {
			logger.error2("Error al cerrar statemen", exc);
		}
	}


	/**
	 * Devuelve la sentencia SQL con nombre identificativo 'name'
	 * 
	 * @param name Nombre identificativo de la sentengica SQL
	 * @return Consulta
	 */
	private QueryStatement buildQuery(String name) {


		try {

			//Construir consulta		
			StatementGroup statements;
			StatementRegistry registry = handler.getRegistry();

			String sDataBase = databaseType;

			// The statement group for databaseType is used, and the "default" group is used when
			// there is none for that type.
			if (registry.statements.containsKey(sDataBase))
			{
				statements = (StatementGroup) registry.statements.get(sDataBase);
			}
			else
			{
				statements = (StatementGroup) registry.statements.get("default");
			}

			//Obtener consulta estatica
			QueryStatement q = (QueryStatement) statements.statements.get(name);

			if (q == null)
			{
				throw new DAOSysException("Consulta " + name + " no encontrada en fichero .xml");
			}

			String sConsulta = q.getSql();

			//Aplicar sufijo adecuado 
			CertificateInfo certificateInfo = null;
			String sufijo = null;

			if ((certificateInfo = CertificateContext.getInstance()) != null) {
				if (certificateInfo != null){

				}
			}

			//Quitar los ##_ (por si hubiera)
			sConsulta = sConsulta.replaceAll("##_", "");

			String sConsultaFinal = "";

			if (sufijo != null)
			{
				if (sConsulta.indexOf("##") != -1)
					sConsultaFinal = sConsulta.replaceAll("##", sufijo);
				else
					sConsultaFinal = sConsulta.replaceAll("##", "");
			}
			else
				sConsultaFinal = sConsulta.replaceAll("##", "");				

			//Eliminar espacios
			sConsultaFinal = normalizeSql(sConsultaFinal);

			//GESTION INJECTSQL: no hay ningun Inject SQL registrado
			int numPrimeros = StringUtils.countMatches(sConsultaFinal.toLowerCase(), "#injectsql#");
			if (numPrimeros > 0) {
				throw new DAOSysException("La consulta contiene Inject SQL pero no se ha registrado ningún Inject SQL en el objeto DAOGeneric");
			}

			sConsultaFinal = normalizeSql(sConsultaFinal);

			QueryStatement query = q.copy();
			query.setSql(sConsultaFinal);

			return query;

		}
		catch(Exception e)
		{
			// Every failure is wrapped in a new DAOSysException, including a DAOSysException thrown
			// above.
			throw new DAOSysException(e);
		}


	}

	/**
	 * Elimina espacios de una sentencia SQL.
	 * 
	 * @param sql Sentencia SQL.
	 * @return Sentencia SQL sin espacios.
	 */
	protected static String normalizeSql(String sql) {
		// Newlines and tabs each become one space and only the ends are trimmed, so "SELECT\n\tA"
		// becomes "SELECT  A" with two spaces. Carriage returns are kept.
		sql = sql.replaceAll("\n", " ");
		sql = sql.replaceAll("\t", " ");
		sql = sql.trim();
		return sql;
	}



	/**
	 * Mapea los resultados obtenidos del resultset
	 * 
	 * @param rs ResultSet.
	 * @param rsmd ResultSetMetadata.
	 * @param className Nombre de la clase
	 * @return Vector de objetos resultado de la consulta.
	 */
	protected final Vector mapResults(ResultSet rs, ResultSetMetaData rsmd, 
			String className) {
		return mapResults(rs, rsmd, className, null);
	}

	/**
	 * Mapea los resultados obtenidos del resultset
	 * 
	 * @param rs ResultSet.
	 * @param rsmd ResultSetMetadata.
	 * @param className Nombre de la clase
	 * @param mappedFields Lista de campos a mapear (no se utiliza).
	 * @return Vector de objetos resultado de la consulta.
	 */
	protected final Vector mapResults(ResultSet rs, ResultSetMetaData rsmd, 
			String className, String[] mappedFields) {
		PropertyContainer container = null;
		Vector result = null;
		Date pTimestamp = null;
		BigDecimal bd = null;
		Integer ints = null;
		String val = null; 
		Long num = null;
		Integer entero = null;
		Integer smallInt = null;


		try {

			result = new Vector();

			//Se posiciona antes de la primera fila para que el next empiece en la fila 1
			rs.beforeFirst();

			while(rs.next()){

				try {
					// The class is loaded with this class's loader first and with the thread
					// context loader as a fallback. It must implement PropertyContainer and have a
					// public no-argument constructor.
					container = (PropertyContainer) Class.forName(
							className).newInstance();
				} catch (ClassNotFoundException cnfe) {
					container = (PropertyContainer) Class.forName(
							className, true, Thread.currentThread().getContextClassLoader()).newInstance();
				}

				//Se cogen los valores y se introducen uno a uno en el objeto segun el tipo de la columna
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {

					//Obtenemos el tipo de la columna i
					switch (rsmd.getColumnType(i)) {


					case java.sql.Types.CLOB:

						if (rs.getClob(i) != null) 
						{
							val = String.valueOf(rs.getClob(i).getSubString(1,(int)rs.getClob(i).length()));															
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), val);
						} 
						else
						{
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), null);
						}

						break;

					case java.sql.Types.CHAR:						

					case java.sql.Types.VARCHAR:	

						container.setProperty(rsmd.getColumnName(i).toLowerCase(), rs.getString(i));

						break;

					case java.sql.Types.NUMERIC:	

						if (rs.getObject(i) != null)
						{

							//Si no cabe en un Integer se trata como BigDecimal
							if (((BigDecimal)rs.getObject(i)).compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) == 1
									|| ((BigDecimal)rs.getObject(i)).compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) == -1)
							{
								container.setProperty(rsmd.getColumnName(i).toLowerCase(), (BigDecimal) rs.getObject(i));
							}
							else
							{
								//Un valor con parte decimal (por ejemplo 1.00) se envia como BigDecimal

								BigDecimal numero = ((BigDecimal) rs.getObject(i));

								// A positive scale keeps the BigDecimal, so 1.00 stays BigDecimal.
								// A value with no scale, such as 42, maps to Integer 42.
								if (numero != null && numero.scale() > 0)
								{
									container.setProperty(rsmd.getColumnName(i).toLowerCase(), numero);
								}
								else
								{
									//Si es un entero (sin ',' ni '.') se pasa a Integer
									if(String.valueOf(numero).indexOf(",") == -1 && String.valueOf(numero).indexOf(".") == -1)
									{
										ints = numero.toBigInteger().intValue();
										container.setProperty(rsmd.getColumnName(i).toLowerCase(), ints);
									}
									else
									{
										//Si no se manda como cadena
										container.setProperty(rsmd.getColumnName(i).toLowerCase(), String.valueOf(numero));
									}
								}
							}

						}

						break;

					case java.sql.Types.DECIMAL:

						// The integer form is tried first, so "12" maps to Integer 12. Anything
						// with a fraction or outside int range, such as "12.5", maps to a
						// BigDecimal.
						if (rs.getString(i) != null) {
							try{
								entero =  Integer.valueOf(rs.getString(i));
							}catch (NumberFormatException e) {
								entero = null;		
							}

							if(entero ==null)
							{
								bd = new BigDecimal(rs.getString(i));
							}
						}

						if (entero == null)
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), bd);
						else
							container.setProperty(rsmd.getColumnName(i).toLowerCase(),entero);	

						// entero and bd are cleared after every DECIMAL column. Otherwise a null
						// value would map the number left over from an earlier column or row.
						entero = null;
						bd = null;
						break;

					case java.sql.Types.INTEGER:

						if (rs.getString(i) != null)						
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), Integer.valueOf(rs.getString(i)));								
						else
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), rs.getString(i));
						break;

					case java.sql.Types.SMALLINT:

						if (rs.getString(i) != null)
							smallInt = Integer.valueOf(rs.getString(i));

						container.setProperty(rsmd.getColumnName(i).toLowerCase(), smallInt);
						// smallInt is cleared so that a null SMALLINT maps to null instead of the
						// previous value.
						smallInt = null;
						break;

					case java.sql.Types.DOUBLE:

						// new BigDecimal(double) keeps the exact binary value, so 0.1 maps to
						// 0.1000000000000000055511151231257827021181583404541015625. A SQL NULL
						// maps to BigDecimal 0, because getDouble returns 0 for NULL.
						container.setProperty(rsmd
								.getColumnName(i).toLowerCase(), new BigDecimal(rs.getDouble(i)));
						break;

					// DATE falls through to TIME and then TIMESTAMP on purpose. Each later case
					// reads the column only if pTimestamp is still null, so the first value found
					// wins. On oracle, DATE is read as a timestamp so the time of day is kept.
					case java.sql.Types.DATE:
						pTimestamp = rs.getDate(i);

						//Para Oracle: devolver fecha y hora
						if (databaseType.equals("oracle"))
						{
							pTimestamp = rs.getTimestamp(i);
						}

					case java.sql.Types.TIME:

						if (pTimestamp == null)
							pTimestamp = rs.getTime(i);

					case java.sql.Types.TIMESTAMP:

						if (pTimestamp == null)
							pTimestamp = rs.getTimestamp(i);	

						Date fecha = null;

						if (pTimestamp != null) {		
							Calendar calo = Calendar.getInstance();
							calo.setTime(pTimestamp);
							fecha = calo.getTime();					

						}

						container.setProperty(rsmd
								.getColumnName(i).toLowerCase(), fecha);
						// pTimestamp is reset so that the next column or row starts from null.
						// Without the reset, a TIME or TIMESTAMP column would reuse the previous
						// date.
						pTimestamp = null;
						break;

						//los campos Boolean devolvemos un Boolean
					case java.sql.Types.BIT:

						// A null BIT leaves the property unset instead of setting it to null.
						if (rs.getObject(i) != null) {
							Boolean valueReturn = null;
							valueReturn = ((Boolean)rs.getObject(i));
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), valueReturn);
						}
						break;

					case java.sql.Types.LONGVARBINARY:

						try
						{

							if ( rs.getBlob(i) != null) 
							{								
								// The blob bytes are turned into a String with the platform
								// default charset.
								val = new String(rs.getBlob(i).getBytes(1, (int) rs.getBlob(i).length()));
								container.setProperty(rsmd.getColumnName(i).toLowerCase(), val);
							}
							else
								container.setProperty(rsmd.getColumnName(i).toLowerCase(), null);
						}
						catch(Exception e)
						{
							//Si el campo no se puede leer como Blob se mandan sus bytes tal cual
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), new String(rs.getBytes(i)));
						}

						break;

					case java.sql.Types.BIGINT:

						if (rs.getString(i) != null) {


							num = Long.valueOf(rs.getString(i));
							//Si el num cabe en un int se manda como Integer; si no, como Long

							if(num >= Integer.MIN_VALUE && num <= Integer.MAX_VALUE)
							{
								container.setProperty(rsmd.getColumnName(i).toLowerCase(), Integer.valueOf(rs.getString(i)) );	
							}
							else
							{
								container.setProperty(rsmd.getColumnName(i).toLowerCase(), num );	
							}
						}
						else
							container.setProperty(rsmd.getColumnName(i).toLowerCase(), 
									null);

						break;

					default:
						container.setProperty(rsmd.getColumnName(i).toLowerCase(), 
								rs.getObject(i));

					}
				}

				// One container is added per row, so an empty result set gives an empty Vector.
				result.add(container);

			}


		} catch (ClassNotFoundException e) {
			throw new DAOSysException(e);
		} catch (InstantiationException e) {
			throw new DAOSysException(e);
		} catch (IllegalAccessException e) {
			throw new DAOSysException(e);
		} catch (Exception e) {

			logger.error2("",e);

			throw new DAOSysException(e);

		}

		return result;
	}



	/**
	 * Traduce y edita consulta
	 * 
	 * @param sql sentencia SQL a editar.
	 * @return Sentencia editada.
	 * @throws Exception
	 */
	public final String transformSql(String sql) throws Exception {

		String sufijo = null;
		String tabla1 = null;
		String tabla2 = null;
		String campoPK = null;
		Integer startRowIndex = null;
		Integer endRowIndex = null;

		try {

			String sqlResultante = sql;

			CertificateInfo certificateInfo = null;
			if ((certificateInfo = CertificateContext.getInstance()) != null) {

				//Se usan para crear una consulta paginada entendible por la BBDD elegida
				startRowIndex = (Integer) null;
				endRowIndex = (Integer) null;

				//Indicamos hay que crear una consulta para paginar 
				if(startRowIndex != null && endRowIndex != null){

					//Se crea la consulta paginada
					sqlResultante = QueryUtils.paginateQuery(this.databaseType, sqlResultante, startRowIndex, endRowIndex, (String[]) null,
							(String[]) null, tabla1, tabla2 == null ? null : java.util.Arrays.asList(tabla2));
				}
			}

			return sqlResultante;

		} catch (Throwable t) {
			throw t;
		} 
	}



}
