package com.valnomex.esigna.auditoria.data.tablespace.auProcesslog;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** 
*	AuProcesslogDAOGeneric.java  
* 
* Log de evento.
*/

public class AuProcesslogDAOGeneric extends daoGeneric {

    /**
	* Flag para activar variables de tracing
    */ 
	private static final boolean TRACE = false;
    /**
	* Opcion de sql para obtener el valor del siguiente id
	* autoincrementable
    */ 
	private static final String XML_AUTOINC_ID = "AUTINC_ID"; 
	 
    /**
	* Opcion de sql para insertar el registro
    */ 
	private static final String XML_INS_RECORD = "INS_RECORD";

    /**
	* Opcion de sql para modificar el registro
    */ 
	private static final String XML_UPD_RECORD = "UPD_RECORD";

    /**
	* Opcion de sql para obtener el registro por llave primaria
    */ 
	private static final String XML_GET_RECORD = "GET_RECORD";

    /**
	* Opcion de sql para eliminar el registro
    */ 
	private static final String XML_DEL_RECORD = "DEL_RECORD";

    /**
	* Opcion de sql para obtener todos los registro
    */ 
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    /**
	* Nombre de la tabla
    */ 
	private static final String TABLE_NAME = "AuProcesslog";

	
	/**
	*	Constructor empleado para el manejo generico de la clase
	*	Genera la configuracion basica previa a la ejecucion de opciones.
	*  @param pDatabase nombre de la base de datos
	*/
	public AuProcesslogDAOGeneric(String pDatabase) throws DAOSysException {
		// The statements are read from AuProcesslog.xml, found beside this class, and mDatabase is
		// set before they are loaded.
		try {
			/*
		 	* Ubica el nombre del archivo xml al cual debe buscarsele el sql
			*/
			InputStream is = AuProcesslogDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml" );
			/*
			 *	La base de datos debe ser el alias adonde apunta
			 */
			super.mDatabase = pDatabase;
			/*
			 *	Ejecuta el cargar las sentencias del xml y las almacena en el mismo
			 *	DAO para su posterior uso en cada metodo que es invocado.
			 */

			super.loadSQLStatements(is);
		}catch(Exception e) {
			// Any failure, whatever its type, reaches the caller as DAOSysException carrying only
			// the original message.
			throw new DAOSysException(e.getMessage());	
		}
	}


   /**
   * insertRecord del objeto AuProcesslog en la base de datos
   */
	public AuProcesslog insertRecord( AuProcesslog x ) throws DAOSysException {
				
        ResultSet resultSet=null;
		PreparedStatement ps=null;

		// The connection is opened before getMAXRecord, which builds its query on dbConnection.
		// The new id is set before getParameterValues copies the fields, because it is the first
		// INS_RECORD parameter.
		try {		
			/*
			*	Se conecta a la base de datos que ha sido seleccionada
			*/
			stablishConnection();

			/*
			*	Asigna a idprocesslog el valor obtenido con la sentencia AUTINC_ID
			*/
				
			x.setFieldValue(AuProcesslog.FLD_IDPROCESSLOG, getMAXRecord() );

			/*
			*	obtiene el vector con los parametros de la clase
			*/	
			Object[] parameterValues = x.getParameterValues();	
			/*
			 *	obtiene el sql de insercion desde el DAO generico
			 * 	y se lo entrega al preparedStatement
			 */
			ps = buildSQLStatement(dbConnection,XML_INS_RECORD, parameterValues);
			/*
			 *	almacena el objeto en la base de datos
			 */			
			ps.execute(); 
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: "+e.getMessage());
		} finally {
			// This closes the connection too. getMAXRecord leaves it open so the insert can reuse
			// it.
			closeAll(dbConnection,ps,resultSet);
		}
		// Returns the same instance that was passed in, now holding the generated idprocesslog.
		return x;
	}

   /**
   * getMAXRecord obtiene el siguiente valor para el campo idprocesslog
   */
   private Integer getMAXRecord( ) {

        // Takes the next id from the first column of the first row of AUTINC_ID. An empty result,
        // 0, or SQL NULL (which getInt reads as 0) all give 1; a result of 42 gives 42.
        ResultSet resultSet=null;
		PreparedStatement ps=null;
		try {		
			ps = buildSQLStatement(dbConnection,XML_AUTOINC_ID,null);
			resultSet = ps.executeQuery(); 
			// first() throws SQLException on a forward-only result set, so AUTINC_ID must yield a
			// scrollable one.
			if(resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if(resultado==0) {
					resultado = 1;
				}
				return new Integer(resultado);
			}else {
				return new Integer(1);
			}
		}catch (SQLException sqle){
			// DAOSysException is unchecked, as this method declares no exceptions.
			throw new DAOSysException("SQLException: " +sqle.getMessage());	
		}finally {
			// Only the statement and result set are closed here. The connection belongs to the
			// caller.
			closeAll(ps,resultSet);
		}
   }
	
   /**
   * getRecord de un objeto por clave en la base de datos
   */	
	public AuProcesslog getRecord( Integer idprocesslog ) throws DAOSysException {

		try {
			Object[] parameterValues = {idprocesslog};
			return (AuProcesslog)getGenericRecord(XML_GET_RECORD, parameterValues,AuProcesslog.class.getName());

		}catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " +e.getMessage());
		}
	}

   /**
   * getAllRecords lista todos los registros existentes en la bd
   */
	public AuProcesslog[] getAllRecords() {

		try {
            Vector vec =  getPageRecords(XML_GET_ALL_RECORDS, null, AuProcesslog.class.getName());
      		// An empty vector gives a zero-length array.
      		AuProcesslog[] rtn = new AuProcesslog[vec.size()];
    		vec.toArray(rtn);
            return rtn;

		}catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " +e.getMessage());
		}
 	
	}

	/**
   * updateRecord objeto AuProcesslog en la base de datos
   */	
	public AuProcesslog updateRecord(AuProcesslog x) throws DAOSysException {
		
        ResultSet resultSet=null;


		PreparedStatement ps=null;
		try {
			stablishConnection();

			// The order must match UPD_RECORD: the four data fields first, then the key last. This
			// differs from getParameterValues, where the key comes first.
			Object[] parameterValues = {	x.getIdproceso(),x.getIdlogevent(),x.getCreationdate(),x.getComment(), 
					x. getIdprocesslog()};
			
			ps = buildSQLStatement(dbConnection,XML_UPD_RECORD,parameterValues);	    
			ps.execute();
			
		} catch (Exception e) {
			throw new DAOSysException("Exception: "+e.getMessage());
		} finally {
			closeAll(dbConnection,ps,resultSet);
		}
		return x;
	}

    /**
   * deleteRecord de un objeto por clave en la base de datos
   */	
    public void deleteRecord (Integer idprocesslog) throws DAOSysException
	{
      ResultSet resultSet=null;
      PreparedStatement ps=null;

	  try
	  {
		 stablishConnection();
         Object[] parameterValues = {	idprocesslog};

		 ps = buildSQLStatement(dbConnection,XML_DEL_RECORD, parameterValues);
		 ps.execute();
	  }
	  catch (SQLException sqle)
	  {
	      throw new DAOSysException("SQLException: " +sqle.getMessage());
	  }
      catch (Exception e) {
      	e.printStackTrace();
      	throw new DAOSysException("Exception: "+e.getMessage());
      }
	  finally
	  {
		 closeAll(dbConnection,ps,resultSet);
	  }
      return;
	}

}//AuProcesslogDAOGeneric
