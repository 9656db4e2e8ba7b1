package com.valnomex.esigna.auditoria.data.tablespace.auTypeevent;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** 
*	AuTypeeventDAOGeneric.java  
* 
* Tipos de Eventos
*/

public class AuTypeeventDAOGeneric extends daoGeneric {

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
	* Opcion de sql para obtener todos los registro segun MOSTRAR
    */ 
	private static final String XML_GET_ALL_RECORDS_MOSTRAR = "GET_ALL_RECORDS_MOSTRAR";

    /**
	* Nombre de la tabla
    */ 
	private static final String TABLE_NAME = "AuTypeevent";

	
	/**
	*	Constructor empleado para el manejo generico de la clase
	*	Genera la configuracion basica previa a la ejecucion de opciones.
	*  @param pDatabase nombre de la base de datos
	*/
	public AuTypeeventDAOGeneric(String pDatabase) throws DAOSysException {
		// The statements are read from AuTypeevent.xml beside this class, and mDatabase is
		// assigned before loading.
		try {
			/*
		 	* Ubica el nombre del archivo xml al cual debe buscarsele el sql
			*/
			InputStream is = AuTypeeventDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml" );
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
			// Every failure is rethrown as DAOSysException carrying only the original message.
			throw new DAOSysException(e.getMessage());	
		}
	}


   /**
   * insertRecord del objeto AuTypeevent en la base de datos
   */
	public AuTypeevent insertRecord( AuTypeevent x ) throws DAOSysException {
				
        ResultSet resultSet=null;
		PreparedStatement ps=null;

		// The connection is opened before getMAXRecord, which runs on dbConnection. The new id is
		// set before getParameterValues copies the fields, because the key is the first INS_RECORD
		// parameter.
		try {		
			/*
			*	Se conecta a la base de datos que ha sido seleccionada
			*/
			stablishConnection();

			/*
			*	Asigna a idtypeevent el valor obtenido con la sentencia AUTINC_ID
			*/
				
			x.setFieldValue(AuTypeevent.FLD_IDTYPEEVENT, getMAXRecord() );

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
			// The connection is closed here. getMAXRecord closes only its own statement and result
			// set.
			closeAll(dbConnection,ps,resultSet);
		}
		return x;
	}

   /**
   * getMAXRecord obtiene el siguiente valor para el campo idtypeevent
   */
   private Integer getMAXRecord( ) {

        // The next id comes from the first column of the first row of AUTINC_ID. No row, 0, or SQL
        // NULL (which getInt reads as 0) all give 1; a result of 7 stays 7.
        ResultSet resultSet=null;
		PreparedStatement ps=null;
		try {		
			ps = buildSQLStatement(dbConnection,XML_AUTOINC_ID,null);
			resultSet = ps.executeQuery(); 
			// first() needs a scrollable result set. On a forward-only one, JDBC throws
			// SQLException.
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
			throw new DAOSysException("SQLException: " +sqle.getMessage());	
		}finally {
			// The connection is left open for insertRecord, which closes it.
			closeAll(ps,resultSet);
		}
   }

	
   /**
   * getRecord de un objeto por clave en la base de datos
   */	
	public AuTypeevent getRecord( Integer idtypeevent ) throws DAOSysException {

		try {
			Object[] parameterValues = {idtypeevent};
			return (AuTypeevent)getGenericRecord(XML_GET_RECORD, parameterValues,AuTypeevent.class.getName());

		}catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " +e.getMessage());
		}
	}

   /**
   * getAllRecords lista todos los registros existentes en la bd
   */
	public AuTypeevent[] getAllRecords() {

		try {
            Vector vec =  getPageRecords(XML_GET_ALL_RECORDS, null, AuTypeevent.class.getName());
      		// An empty vector gives a zero-length array.
      		AuTypeevent[] rtn = new AuTypeevent[vec.size()];
    		vec.toArray(rtn);
            return rtn;

		}catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " +e.getMessage());
		}
 	
	}

	/**
   * updateRecord objeto AuTypeevent en la base de datos
   */	
	public AuTypeevent updateRecord(AuTypeevent x) throws DAOSysException {
		
        ResultSet resultSet=null;


		PreparedStatement ps=null;
		try {
			stablishConnection();

			// Only descripcion and the key are bound, with descripcion first and the key last.
			// mostrar is not written by this update.
			Object[] parameterValues = {	x.getDescripcion(), 
					x. getIdtypeevent()};
			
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
    public void deleteRecord (Integer idtypeevent) throws DAOSysException
	{
      ResultSet resultSet=null;
      PreparedStatement ps=null;

	  try
	  {
		 stablishConnection();
         Object[] parameterValues = {	idtypeevent};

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
    
    /**
	* getAllRecordsMostrar lista los registros existentes en la bd
	* segun el valor de mostrar y el servicio
	*/
	public AuTypeevent[] getAllRecordsMostrar(Integer mostrar, Integer idService) {

		try {
	        // mostrar is bound first, then idService, into GET_ALL_RECORDS_MOSTRAR.
	        Object[] parameterValues = { mostrar , idService };
	        Vector vec =  getPageRecords(XML_GET_ALL_RECORDS_MOSTRAR, parameterValues, AuTypeevent.class.getName());
	        AuTypeevent[] rtn = new AuTypeevent[vec.size()];
	        vec.toArray(rtn);
	        return rtn;

		}catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a non-SQL one, is reported with the "SQLException:" prefix,
			// and DAOSysException is unchecked here.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

}//AuTypeeventDAOGeneric
