package com.valnomex.esigna.workflow.data.tablespace.duedateConf;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Clase que se encarga de manejar los datos de una configuracion de duedate.
 */
public class DuedateConfDAOGeneric extends daoGeneric {
	
	/**
	 * This is a compile-time constant. Set it to true to print method-entry lines to standard
	 * output.
	 */
	private static final boolean TRACE = false;
	/** sql para poder insertar. */
	private static final String XML_INS_RECORD = "INS_RECORD";
	/** sql para obtener registros. */
	private static final String XML_GET_RECORD = "GET_RECORD";
	/** sql para obtener registros. */
	private static final String XML_GET_RECORD_BY_INODE = "GET_RECORD_BY_INODE";
	/** sql para poder actualizar. */
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	/** Nombre de la conf que corresponde al xml. */
	private static final String TABLE_NAME = "DuedateConf"; 
	
	/**
	 * Constructor principal, recibe como parametro la fuente del conector.
	 * 
	 * @param pDatabase
	 * @throws DAOSysException
	 */
	public DuedateConfDAOGeneric( String pDatabase ) throws DAOSysException {
		super();
		try{
			// The SQL statements come from DuedateConf.xml in this class's package, and the
			// database name is set before they are loaded. Any failure is rethrown as a
			// DAOSysException that carries only the original message.
			InputStream is = DuedateConfDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );
			this.mDatabase = pDatabase;
			loadSQLStatements( is );
		} catch ( Exception exception ){
			throw( new DAOSysException( exception.getMessage() ) );
		}
	}
	
	/**
	 * Obtiene la record se crea y envia.
	 * 
	 * @param idConf
	 *            identificador de la configuracion.
	 * @return objeto lleno de datos.
	 * @throws DAOSysException
	 */
	public DuedateConf getRecord( Integer idConf ) throws DAOSysException {
		try {
			if( TRACE ) System.out.println( "----------- DuedateConfDAOGeneric.getRecord" );
			Object[] parameterValues;
			parameterValues = new Object[] { idConf };
			// Se obtiene el objeto
			DuedateConf dc = (DuedateConf) getGenericRecord(
					XML_GET_RECORD,
					parameterValues,
					DuedateConf.class.getName() );
			return dc;
		} catch ( Exception exception ) {
			// The error is printed and then rethrown with an "SQLException: " prefix, whatever its
			// actual type.
			exception.printStackTrace();
			throw ( new DAOSysException( "SQLException: " + exception.getMessage() ) );
		}
	}
	
	/**
	 * Obtiene una lista de due dates de la definicion dada cuyo nodo
	 * inicial es el indicado.
	 * 
	 * @param definitionId
	 * @param iNode
	 * @return Duedates
	 * @throws DAOSysException
	 */
	public DuedateConf[] getDuedateConfByInitNode( String definitionId, Integer iNode ){
		// DAOSysException is thrown here without being declared, which compiles only because that
		// exception is unchecked.
		try {
			if( TRACE ) System.out.println( "----------- DuedateConfDAOGeneric.getRecord" );
			Object[] parameterValues;
			parameterValues = new Object[] { definitionId, iNode };
			// Se obtiene el objeto
			Vector dc = getPageRecords(
					XML_GET_RECORD_BY_INODE,
					parameterValues,
					DuedateConf.class.getName() );
			// An empty result gives a zero-length array.
			DuedateConf[] rtn = new DuedateConf[ dc.size() ];
			dc.toArray( rtn );
			return rtn;
		} catch ( Exception exception ) {
			throw ( new DAOSysException( "SQLException: " + exception.getMessage() ) );
		}		
	}

	/**
	 * Guarda una DueDateConfiguracion.
	 * 
	 * @param dc
	 *            parametros con los cuales se desea guardar.
	 * @throws DAOSysException
	 */
	public DuedateConf insertRecord( DuedateConf dc )
			throws DAOSysException {
		if( TRACE ) System.out.println( "----------- DuedateConfDAOGeneric.insertRecord" );
		
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			Object[] parameterValues;
			// Values are bound in fieldNames order; see DuedateConf.getParameterValues.
			parameterValues = dc.getParameterValues();
			// Si se desea logear el sql statement
			printSQLStatement( XML_INS_RECORD );
			// Se obtiene el objeto de trabajo con la sentencia SQL.
			statement = buildSQLStatement( dbConnection, XML_INS_RECORD, parameterValues );
			statement.execute();
		} catch ( SQLException exception ) {
			throw ( new DAOSysException( "SQLException: " + exception.getMessage() ) );
		} catch ( Exception ex ) {
			ex.printStackTrace();
			throw ( new DAOSysException( "Exception: " + ex.getMessage() ) );
		} finally {
			// Runs on every path, so the connection and statement are released even when execute
			// fails.
			closeAll( dbConnection, statement, resultSet );
		}
		return dc;
	}

	/**
	 * Actualiza las propiedades de una configuracion de DueDate.
	 * 
	 * @param dc
	 * @throws DAOSysException
	 */
	public DuedateConf updateRecord( DuedateConf dc ) throws DAOSysException {
		if( TRACE ) System.out.println( "----------- DuedateConfDAOGeneric.updateRecord" );
		
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			Object[] parameterValues;
			parameterValues = new Object[] { dc.getDefinitionId(), dc.getInitNode(), dc.getEndNode(), dc.getNdays(), dc.getAmbarDay(), dc.getHabiles(), dc.getIdConf() };
			statement = buildSQLStatement( dbConnection, XML_UPD_RECORD, parameterValues );

			statement.execute();
		} catch ( SQLException exception ) {
			throw ( new DAOSysException( "SQLException: " + exception.getMessage() ) );
		} catch ( Exception ex ) {
			ex.printStackTrace();
			throw ( new DAOSysException( "Exception: " + ex.getMessage() ) );
		} finally {
			closeAll( dbConnection, statement, resultSet );
		}
		return dc;
	}
}
