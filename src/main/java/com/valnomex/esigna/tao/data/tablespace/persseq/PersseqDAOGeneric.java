package com.valnomex.esigna.tao.data.tablespace.persseq;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * <p><b>T&iacute;tulo</b>:      DAO para manejo de la tabla <c>Persseq</c>.</p>
 * <p><b>Descripci&oacute;n</b>: Metodos para insertar, actualizar y consultar registros de la tabla <c>Persseq</c>.</p>
 */

public class PersseqDAOGeneric extends daoGeneric
{
	/**
	 * <Habilita la escritura de mensajes en el log>
	 */
	private static final boolean TRACE = false;

	/**
	 * <Nombre de la sentencia SQL en el archivo XML> Nombre de la sentencia de insercion que debe tener el XML para la tabla Persseq
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	
	/**
	 * <Nombre de la sentencia SQL en el archivo XML> Nombre de la sentencia de actualizacion que debe tener el XML para la tabla Persseq
	 */
	private static final String XML_UPD_RECORD = "UPD_RECORD";

	/**
	 * <Constante que debe corresponder con el nombre de la sentencia que trae los registros no incorporados al almacenador>
	 */
	private static final String XML_GET_NON_KEEPED_RECORDS = "GET_NON_KEEPED_RECORDS";

	/**
	 * <Constante que debe corresponder con el nombre de la sentencia que trae el registro con el maximo connectid>
	 */
	private static final String XML_GET_MAX_CONNECTID_RECORD = "GET_MAX_CONNECTID_RECORD";

	/**
	 * <Nombre y referencia al XML correspondiente a la tabla Persseq> Nombre del XML de la tabla Persseq
	 */
	private static final String TABLE_NAME = "Persseq";

	/**
	 * <Nombre del recurso de conexion a la base de datos>
	 */
	private static final String DB_BWT = "DB_bwt";
	
	/**
	 * <PersseqDAOGeneric: inicializar las sentencias> Constructor de la clase, encargado de cargar las sentencias SQL del XML correspondiente a las operaciones con la tabla Persseq y de inicializar la clase que hereda el daoGeneric.
	 * @param pDatabase: indica la base de datos con la que se va a trabajar
	 */
	public PersseqDAOGeneric(String pDatabase) throws DAOSysException{
		super();
		try {
			// Persseq.xml is resolved relative to this class's package. Any loading exception is
			// rethrown as DAOSysException with only its message.
			InputStream  is = PersseqDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			this.mDatabase = pDatabase;//se inicializa la variable de clase mDatabase
			loadSQLStatements(is);
		} catch (Exception ex) {
			throw new DAOSysException(ex.getMessage());
		}
	}
	
	/**
	 * <insertRecord> Metodo encargado de insertar registros en la tabla Persseq.
	 * @param x instancia de la tabla
	 * @return la misma instancia recibida
	 */
	public Persseq insertRecord(Persseq x) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		Object[] parameterValues = null;

		try
		{			
			//Establecer conexion con la BD
			stablishConnection(DB_BWT);

			// The values come in fieldNames order, so INS_RECORD must take connectid, keeped,
			// lastused, machine, persseq in that order.
			parameterValues = x.getParameterValues();

			//Crear el PStatement
			pstmt = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			pstmt.execute();
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {			
			// The connection and statement are closed whether the insert succeeds or fails.
			closeAll(dbConnection, pstmt, rs);
		}
		// The instance is returned as received; nothing is read back from the insert.
		return x;
	}
	
	/**
	 * <getMaxConnectId> Metodo encargado de consultar el registro correspondiente a la máxima secuencial utilizada.
	 * @return <code>Persseq</code>: instancia que contiene el registro consultado.
	 */
	public Persseq getMaxConnectId() throws DAOSysException
	{
		try {
			// An empty array, not null, is passed as the parameters of GET_MAX_CONNECTID_RECORD.
			Object[] parameterValues = {};
			// Whatever getGenericRecord returns is cast to Persseq, and a different type throws
			// ClassCastException, which is rewrapped below.
			return (Persseq) getGenericRecord(XML_GET_MAX_CONNECTID_RECORD,parameterValues,Persseq.class.getName(),DB_BWT);
		}catch(Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * <getNonKeepedRecords> Metodo que se encarga de ejecutar la sentencia y recoger los
	 * registros no incorporados al almacenador.
	 * @return los registros encontrados
	 */
	public Persseq[] getNonKeepedRecords()
	{
		try
		{
			// No rows give an empty array rather than null.
			Vector colRecords = getPageRecords(XML_GET_NON_KEEPED_RECORDS,null,Persseq.class.getName(),DB_BWT);
			Persseq[] arrRecords = new Persseq[colRecords.size()];
			colRecords.toArray(arrRecords);
			return arrRecords;

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * <updateRecord> Metodo encargado de actualizar el registro de la tabla Persseq.
	 * @param x instancia de la tabla con los nuevos valores
	 * @param perseq nuevo valor del campo persseq
	 * @return la misma instancia recibida
	 */
	public Persseq updateRecord(Persseq x, Integer perseq) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			//Establecer conexion con la BD
			stablishConnection(DB_BWT);

			// Six values in fixed order: the five current fields, with the new persseq in fifth
			// place, and x's old persseq last. UPD_RECORD must take them in this order. x itself
			// is not changed, so it still holds the old persseq.
			Object[] parameterValues = {x.getConnectid(),x.getKeeped(),x.getLastused(),x.getMachine(),perseq,x.getPersseq()};
			//Crear el PStatement
			pstmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			pstmt.execute();
		}catch(Exception e){
			// Unlike insertRecord, nothing is printed here; the message gets the "Exception: "
			// prefix.
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {			
			closeAll(dbConnection, pstmt, rs);
		}
		return x;
	}
}
