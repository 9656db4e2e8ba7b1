package com.valnomex.esigna.tao.data.oid;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p><b>T&iacute;tulo</b>:      DAO para manejo de la tabla OID.</p>
 * <p><b>Descripci&oacute;n</b>: modulo encargado de acceder a la base de datos para la obtencion del identificador.</p>
 */

public class OidDAOGeneric extends daoGeneric {
	/**
	 * <Habilita la escritura de mensajes en el log>
	 */
	private static final boolean TRACE = false;
	/**
	 * <Nombre de la sentencia SQL en el archivo XML> Nombre de la sentencia que debe tener el XML para la tabla Oid
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	/**
	 * <Nombre y referencia al XML correspondiente a la tabla Oid> Nombre del XML de la tabla Oid
	 */
	private static final String TABLE_NAME = "Oid";

	/**
	 * <Nombre del recurso de conexion a la base de datos>
	 */
	private static final String DB_BWT = "DB_bwt";
	
	/**
	 *<OidDAOGeneric: inicializar las sentencias> Constructor de la clase, encargado de cargar las sentencias SQL del XML correspondiente a las operaciones con la tabla Oid y de inicializar la clase que hereda el daoGeneric.
	 * @param pDatabase: indica la base de datos con la que se va a trabajar
	 */
	public OidDAOGeneric(String pDatabase) throws DAOSysException{
		super();
		try {
			// The XML is looked up relative to this class's package, so Oid.xml must sit next to
			// this class. Any exception while loading is rethrown as DAOSysException that keeps
			// only the message.
			InputStream  is = OidDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			// mDatabase must be set before the statements are used, because getMAXRecord compares
			// it with "oracle" to choose a path.
			this.mDatabase = pDatabase;//se inicializa la variable de clase mDatabase
			loadSQLStatements(is);
		} catch (Exception ex) {
			throw new DAOSysException(ex.getMessage());
		}
	}

	/**
	 * <getMAXRecord> Obtiene el ultimo valor del contador: con oracle se usa la secuencia, en otro caso el procedimiento.
	 * @return el ultimo valor del contador
	 */
	public String getMAXRecord(){
		String retorno=null;
		try{			
			// The comparison is exact and case-sensitive, so any other value, including "Oracle",
			// takes the procedure path. A null mDatabase throws NullPointerException, which the
			// catch rewraps as DAOSysException.
			if (this.mDatabase.equals("oracle")) {//La base de datos es oracle 				
				retorno= getMaxRecordTaoSecuence();
			}else{						
				retorno= getMAXRecordTaoProcedure();
			}
			
		}catch(Exception e){
			// Every failure, not only SQL ones, is reported with the "SQLException: " prefix.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		
		return retorno;
	}
	
	/**
	 * <getMaxRecordTaoSecuence> Consulta el ultimo valor del contador mediante una sentencia SQL.
	 * @return el ultimo valor del contador, "1" si vale "0", o null si no hay registros
	 */
	public String getMaxRecordTaoSecuence(){
		String retorno=null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {				
			stablishConnection(DB_BWT);
			pstmt = buildSQLStatement(dbConnection , XML_AUTOINC_ID, null);
			rs = pstmt.executeQuery();

			// first() needs a scrollable result set; on a forward-only one JDBC throws
			// SQLException. With no rows the method returns null.
			if (rs.first())
			{
				retorno = rs.getString (1);
				// A stored counter of "0" is reported as "1", so this path never returns "0".
				if (retorno.equals("0")){
					retorno="1";
				}
			}
			return retorno;
		}catch(SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			// Connection, statement and result set are closed even when the query fails.
			closeAll(dbConnection, pstmt, rs);

		}
	}
	
	/**
	 * <getMAXRecordTaoProcedure> Metodo encargado de consultar el ultimo valor del contador.
	 * El valor se obtiene mediante un procedimiento.
	 * @return retorno; String que contiene el ultimo valor del contador, o null si no hay resultados
	 */
	public String getMAXRecordTaoProcedure(){
		String retorno=null;
		ResultSet rs=null;
		PreparedStatement cstmt=null;
		ArrayList params=null;
		try {
			stablishConnection(DB_BWT);
			// The same statement name AUTINC_ID is used here as a callable statement, and params
			// is null, so nothing is bound.
			cstmt = buildCallableSQLStatement(dbConnection , XML_AUTOINC_ID, null, params);
			cstmt.execute();
			rs = cstmt.getResultSet();
		
			// getResultSet returns null when the call produced no result set, and in that case
			// this method returns null.
			if (rs != null)
			{
				if (rs.first())
				{
					retorno = rs.getString (1);
					if (retorno.equals("0")){
						retorno="1";
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			closeAll(dbConnection, cstmt, rs);

		}
		return retorno;
	}
	
	

	/**
	 * <getMAXRecordBD> Metodo encargado de consultar el ultimo valor del contador.
	 * @return retorno; el ultimo valor del contador como double, 1 si no hay registros o vale 0
	 */
	public double getMAXRecordBD(){
		double retorno=0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {				
			
			stablishConnection(DB_BWT);
			pstmt = buildSQLStatement(dbConnection , XML_AUTOINC_ID, null);
			rs = pstmt.executeQuery();

			// Unlike the String variants, an empty result gives 1 instead of null, and 0 also
			// becomes 1, so this method never returns 0.
			if (!rs.first())
			{				
				retorno=1;
				
			}
			else
			{
				// The long goes through its text form, so 42 becomes "42" and then 42.0. Values
				// above 2^53 cannot all be held exactly as a double.
				retorno = Double.valueOf ((String.valueOf(rs.getLong(1)))).doubleValue();
				if (retorno==0){
					retorno=1;
				}
			}
			return retorno;
		}catch(SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			closeAll(dbConnection, pstmt, rs);

		}
	}
	
}
