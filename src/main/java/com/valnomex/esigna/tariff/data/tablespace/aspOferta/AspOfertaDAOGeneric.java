package com.valnomex.esigna.tariff.data.tablespace.aspOferta;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * All SQL comes from AspOferta.xml, looked up by the XML_* keys below. Every DAOSysException
 * thrown here is unchecked, since several methods throw it without declaring it.
 */
public class AspOfertaDAOGeneric extends daoGeneric {
/***[ATTRIBUTES]***********************************************************/

	private static final boolean TRACE = false;

	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ACTIVE_RECORDS = "GET_ACTIVE_RECORDS";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_ACTIVE_RECORDS_BY_TARIFA = "GET_ACTIVE_RECORDS_BY_TARIFA";
	private static final String XML_GET_FILTERED_RECORDS = "GET_FILTERED_RECORDS";
	private static final String TABLE_NAME = "AspOferta";

/***[CONSTRUCTORS]*********************************************************/

	/**
	 * Posiciona la base de datos y carga las sentencias SQL del fichero XML de la tabla.
	 */
	public  AspOfertaDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// A relative resource name resolves against this class's package, so AspOferta.xml
			// must sit beside this class.
			InputStream is = AspOfertaDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");   
			mDatabase=pDatabase;
			loadSQLStatements(is);
		}
		catch (Exception exception) {
			// Only the message is kept, and the cause is not chained.
			throw new DAOSysException(exception.getMessage());
		}  
	}
	  
/***[CRUD_METHODS]*********************************************************/
	
	/**
	 * Realiza la insercion del registro que se le pasa en la BB.DD.. Los datos del registro
	 * se pasan en un array de objetos.
	 */
	public AspOferta insertRecord(AspOferta x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			// The connection must be open before getMAXRecord, which builds its statement on
			// dbConnection and never opens one itself.
			stablishConnection();

			// getting next id
			x.setFieldValue(AspOferta.FLD_IDOFERTA , getMAXRecord(x.getIdcamara()) );
			// Any idoferta already on x has just been replaced. Values reach INS_RECORD in
			// fieldNames order. The returned x carries the new id.
			Object[] parameterValues = x.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			statement.execute();
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("Exception: " +  exception.getMessage());
		}
		finally{
			closeAll(dbConnection, statement,resultSet);
		}
		return x;
	}

	/**
	 * Obtiene el siguiente identificador de oferta para la camara indicada (1 si no hay).
	 */

	private Integer getMAXRecord(Integer idcamara) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// The next id is scoped to idcamara, so different camaras can share the same idoferta.
			Object[] parameterValues = { idcamara };
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, parameterValues);
			resultSet = statement.executeQuery();
			// The first column is used as the id as it stands. Only 0, or no row at all, maps to
			// 1.
			if (resultSet.first()){
			    int resultado = resultSet.getInt(1);
				if(resultado==0){
					// empty
					resultado=1;
				}
				return new Integer(resultado);
			} else{
				return new Integer(1);
			}
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " +  exception.getMessage());
		}
		finally{
			// Leaves dbConnection open, because insertRecord still needs it and closes it
			// afterwards.
			closeAll(statement,resultSet);
		}
	}
	
	/**
	 * Obtiene el registro en la BB.DD. cuya clave esta contenida en los parametros que se pasan
	 */
	public AspOferta getRecord(Integer idoferta ,  Integer idtarifa ,  Integer idcamara) throws DAOSysException {
        try {
			// The key has three parts, in the order GET_RECORD expects: idoferta, idtarifa,
			// idcamara.
			Object[] parameterValues = {idoferta,idtarifa,idcamara};
			AspOferta e = (AspOferta)getGenericRecord(XML_GET_RECORD, parameterValues, AspOferta.class.getName());

			return e;
        }
        catch (Exception exception) {
			exception.printStackTrace();
            // Every failure is reported with a "SQLException:" prefix, even when it is not one.
            throw new DAOSysException("SQLException: " +  exception.getMessage());
        }
    }

	/**
	 * Obtiene los registros activos del tipo AspOferta que se encuentran en la BB.DD. en
	 * una colecion.
	 */  
	public AspOferta[] getActiveRecords(Integer idorg) {
	    try {
			// idorg is the single parameter of GET_ACTIVE_RECORDS.
			Object[] parameterValues = {idorg};
			Vector vec = getPageRecords(XML_GET_ACTIVE_RECORDS, parameterValues, AspOferta.class.getName());
		    
		    // An empty result gives a zero-length array, never null.
		    AspOferta[] rtn = new AspOferta[vec.size()];
			vec.toArray(rtn);
			
		    return rtn;      
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " +  exception.getMessage());
		}
	}

	/**
	 * Obtiene los registros activos del tipo AspOferta de la tarifa indicada en
	 * una colecion.
	 */  
	public AspOferta[] getActiveRecordsByIdtarifa(Integer idtarifa) {
	    try {
			Object[] parameterValues = {idtarifa};
			Vector vec = getPageRecords(XML_GET_ACTIVE_RECORDS_BY_TARIFA, parameterValues, AspOferta.class.getName());
		    
		    AspOferta[] rtn = new AspOferta[vec.size()];
			vec.toArray(rtn);
			
		    return rtn;      
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " +  exception.getMessage());
		}
	}

	/**
	 * Obtiene los registros del tipo AspOferta que se encuentran en la BB.DD. en
	 * una colecion. El filtrado de registros se define con FilterDefinition
	 */  
	public AspOferta[] getFilteredRecords(FilterDefinition f) {
	    try {
			Vector vec = getDirectRecords(XML_GET_FILTERED_RECORDS, f, AspOferta.class.getName());
		    
		    AspOferta[] rtn = new AspOferta[vec.size()];
			vec.toArray(rtn);
			
		    return rtn;    
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " +  exception.getMessage());
		}
	}

	/**
	 * Obtiene todos los registros del tipo AspOferta que se encuentran en la BB.DD. en
	 * una colecion.
	 */  
	public AspOferta[] getAllRecords() {
	    try {
			// GET_ALL_RECORDS takes no parameters.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspOferta.class.getName());
		    
		    AspOferta[] rtn = new AspOferta[vec.size()];
			vec.toArray(rtn);
			
		    return rtn;   
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " +  exception.getMessage());
		}
	}
	
	/**
	 * Actualiza los datos de la BB.DD. con los que se encuentran en los datos de la instancia que se
	 * le pasa como parametro.
	 */
	public AspOferta updateRecord(AspOferta x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();

			// Seven data values come first, then the three key values, matching the UPD_RECORD
			// placeholders. idoferta, idtarifa and idcamara only select the row and are never
			// changed.
			Object[] parameterValues = new Object[] { 
									x.getDescripcion(), 
									x.getDescuento(), 
									x.getFec_inicio(), 
									x.getFec_fin(), 
									x.getFec_alta(), 
									x.getFec_baja(),
									x.getCondiciones(),										



									x.getIdoferta() , 
x.getIdtarifa() , 
x.getIdcamara() };								
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			
			statement.execute();
		}
		catch (Exception exception) {
			throw new DAOSysException("Exception: " +  exception.getMessage());
		}
		finally{
			closeAll(dbConnection, statement,resultSet);
		}
		
		return x;
	  }
	  
	/**
	 * Elimina el registro con los datos indicados en los parametros.
	 */
	public void deleteRecord(Integer idoferta , Integer idtarifa , Integer idcamara ) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			
			// The key is the same three parts getRecord uses: idoferta, idtarifa, idcamara.
			Object[] parameterValues = {idoferta,idtarifa,idcamara};
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();		        
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " +  exception.getMessage());
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new DAOSysException("Exception: " +  ex.getMessage());
		}
		finally{
			closeAll(dbConnection, statement,resultSet);
		}
	}

/***[END]******************************************************************/
}
