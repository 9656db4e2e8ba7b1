package com.valnomex.esigna.mvservicios.data.tablespace.mvServicios;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO generico de la tabla MvServicios
 */

public class MvServiciosDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;
	// obtene el siguiente ID Autoincremental
    private static final String  XML_AUTOINC_ID = "AUTINC_ID";
	// inserta registro generico
    private static final String  XML_INS_RECORD = "INS_RECORD";
	// actualiza registro generico
    private static final String  XML_UPD_RECORD = "UPD_RECORD";
	// Obtiene un registro generico
    private static final String  XML_GET_RECORD = "GET_RECORD";
	// borra el registro generico
    private static final String  XML_DEL_RECORD = "DEL_RECORD";
	// Obtiene todos los registros
    private static final String  XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	// Obtiene todos los registros activos
    private static final String  XML_GET_ALL_RECORDS_ACTIVES = "GET_ALL_RECORDS_ACTIVES";
    // Nombre de la tabla
    private static final String TABLE_NAME = "MvServicios";      

    /**
     * Constructor. Carga las sentencias SQL del fichero MvServicios.xml
     */
    public MvServiciosDAOGeneric(String pDatabase) throws DAOSysException {
	// The statements come from MvServicios.xml in this class's package. Class.getResourceAsStream
	// returns null rather than throwing when the resource is absent.
	InputStream is = null;
	try {
	    is = MvServiciosDAOGeneric.class
               .getResourceAsStream(TABLE_NAME + ".xml");	    
	    super.mDatabase = pDatabase;	 		
	    super.loadSQLStatements(is);
	} catch (Exception exception) {
            // Any failure while loading is rethrown as DAOSysException carrying only the original
            // message.
            throw new DAOSysException(exception.getMessage());
	}
    }
    
    /**
     * Inserta un registro con el siguiente ID disponible
     * @exception DAOSysException
     * @return Campos correctamente insertados
     */	 
    public MvServicios insertRecord(final MvServicios x) 
    throws DAOSysException
    {
	ResultSet resultSet = null;
	PreparedStatement statement = null; 
	Object[] parameterValues = null;       
	try {		
        
            // The connection must be open before getMAXRecord runs. That method builds its
            // statement on dbConnection and closes only its statement and result set, so the same
            // connection then serves the insert.
            stablishConnection();
	    // The generated key replaces any tipo the caller set. It is stored before
	    // getParameterValues so the array carries it. If the insert then fails, x keeps the new
	    // tipo.
	    x.setFieldValue(MvServicios.FLD_TIPO,getMAXRecord());
			    
	    parameterValues = x.getParameterValues();
	    
	    // usando sentencia SQL Generica para el registro
	    statement = buildSQLStatement(dbConnection, 
					  XML_INS_RECORD,
					  parameterValues);		    
	    statement.execute();
	} catch (Exception exception) {
            exception.printStackTrace();
	    throw new DAOSysException("Exception: " + exception.getMessage());
	} finally {
	    // cerrrando todas sentencias
	    closeAll(dbConnection, statement, resultSet);
           
	}
        // Returns the same object that was passed in, now holding the generated tipo.
        return x;
    }
    
    /**
     * Obtiene el maximo ID
     * @return ID para el nuevo registro
     * @exception DAOSysException al arrojar una SQLException
     */
    private Integer getMAXRecord() {
	// Relies on dbConnection already being opened by the caller and neither opens nor closes it.
	// DAOSysException is thrown here without a throws clause, so it is unchecked.
	ResultSet resultSet = null;
	PreparedStatement statement = null; 
	
	try {		
	    // usando sentencia SQL Generica para el registro
	    statement = buildSQLStatement(dbConnection, 
					  XML_AUTOINC_ID,
					  null);

	    resultSet = statement.executeQuery();
	    
	    if (resultSet.first()) {
		int resultado = resultSet.getInt(1);			
		// A result of 0 becomes 1, and ResultSet.getInt returns 0 for SQL NULL, so NULL also
		// becomes 1. Any other value is used as is; for example, 7 gives 7.
		if (resultado == 0) {
		    resultado = 1;
		}
		return(new Integer(resultado));
	    }
	    // No row at all also yields 1.
	    return (new Integer(1));
	} catch (SQLException exception) {
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	} finally {
	    // cerrrando todas sentencias
	    closeAll(statement, resultSet);			
	}
    }
    
    /**
     * Obtiene un registro para una clave dada
     * @return MvServicios Record
     * @exception DAOSysException al arrojar una excepcion
     */
    public MvServicios getRecord(final Integer tipo) 
    throws DAOSysException
    {
	try
	{
	    Object[] parameterValues = {tipo};
            MvServicios e =  (MvServicios)getGenericRecord( XML_GET_RECORD,parameterValues, MvServicios.class.getName() );
			
	    return e;
	}
	catch ( Exception exception )
	{
	    // Every exception, not only SQLException, is rethrown with this prefix and its message.
	    // The stack trace is printed but not attached as a cause.
	    exception.printStackTrace();
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
    }
    /**
     * Obtiene todos los registros de una tabla
     * @return MvServicios[] Records
     */		    	
    public MvServicios[] getAllRecords()
    {
	try{ 
	    Vector vec = getPageRecords(XML_GET_ALL_RECORDS,null, MvServicios.class.getName());	
            // The array is sized to the Vector, so toArray fills it in place. An empty result
            // gives a zero-length array, not null.
            MvServicios[] rtn = new MvServicios[vec.size()];
            vec.toArray(rtn);
            return rtn;			

	}catch ( Exception exception ){
	    exception.printStackTrace();
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
    }
	
	
    /**
     * Obtiene todos los registros Activos
     * @return MvServicios[] Records
     */		    					
    public MvServicios[] getAllRecordsActives()
    {
	try{ 
	    // Same steps as getAllRecords but through the GET_ALL_RECORDS_ACTIVES statement, which
	    // decides what counts as active.
	    Vector vec = getPageRecords(XML_GET_ALL_RECORDS_ACTIVES,null, MvServicios.class.getName());	
            MvServicios[] rtn = new MvServicios[vec.size()];
            vec.toArray(rtn);
            return rtn;			

	}catch ( Exception exception ){
	    exception.printStackTrace();
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
    }	

    	
    /**
     * Modifica un registro
     * @exception DAOSysException
     * @return Campos correctamente modificados
     */	 
    public MvServicios updateRecord(final MvServicios x) 
    throws DAOSysException
    {	
        ResultSet resultSet = null;
        PreparedStatement statement = null; 
        try {		
        
            stablishConnection();
            
            // The SET values come first (nombre, descripcion, activo), then tipo for the WHERE
            // clause. getParameterValues puts tipo first, so that array cannot be reused here.
            Object[] parameterValues = {		x.getNombre(),x.getDescripcion(),x.getActivo(),			// SET
                                                x.getTipo()};    			// WHERE
        
            // usando sentencia SQL Generica para el registro
            statement = buildSQLStatement(dbConnection, 
                                 XML_UPD_RECORD,
                                 parameterValues);		    
            statement.execute();
            
        } catch (Exception exception) {
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            // cerrrando todas sentencias
            closeAll(dbConnection, statement, resultSet);
            
        }
        // x is returned as passed; nothing is read back from the database.
        return x;
    }        	
	
    		
    /**
     * Elimina un registro
     * @exception DAOSysException al arrojar una SQLException
     */		
    public void deleteRecord(final Integer tipo) 
    throws DAOSysException
    {
	ResultSet resultSet = null;
	PreparedStatement statement = null; 
	
	try {		
	    stablishConnection();
            
            Object[] parameterValues = {tipo};
            
	    // usando sentencia SQL Generica para el registro
	    statement = buildSQLStatement(dbConnection, 
					  XML_DEL_RECORD,
					  parameterValues);		    
	    statement.execute();

	} catch (SQLException exception) {
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}catch ( Exception ex ){
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {	    
	    // cerrrando todas sentencias
	    closeAll(dbConnection, statement, resultSet);		
	}
    }		 	
 }
