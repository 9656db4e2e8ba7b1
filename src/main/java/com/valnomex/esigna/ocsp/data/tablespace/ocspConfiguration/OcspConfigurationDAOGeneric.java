package com.valnomex.esigna.ocsp.data.tablespace.ocspConfiguration;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * SQL comes from OcspConfiguration.xml, resolved relative to this class's package, and statements
 * are selected by the XML_* keys.
 */
public class OcspConfigurationDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String TABLE_NAME = "OcspConfiguration";
    
    public OcspConfigurationDAOGeneric(String pDatabase) throws DAOSysException {
        super();

    	InputStream is = null;

     	// Any loading failure is rethrown as DAOSysException carrying only the original message.
     	try {
    		is = OcspConfigurationDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
    		super.mDatabase = pDatabase;
    		super.loadSQLStatements(is);
    		is = null;
		} catch (Exception ex) {
			throw new DAOSysException(ex.getMessage());
		}
    }
    
    /**
     * Inserta un registro asignandole un nuevo idservice
     * @param x registro a insertar
     * @return el mismo objeto
     * @throws DAOSysException
     */
    public OcspConfiguration insertRecord(OcspConfiguration x) throws DAOSysException{
    	java.sql.ResultSet resultSet = null;
        java.sql.PreparedStatement statement = null;
        Object [] parameterValues = null;

    	// Any idservice already set on x is replaced by the value from getMAXRecord.
    	try{
    		//Establece conexion con la bases de datos
    		stablishConnection();

    		//Obtiene un ID desde la tabla
    		x.setFieldValue("idservice", getMAXRecord());
    		
    		//Obtiene el vector de campos llenos para usarlos posteriormente
    		//en el Statement
    		parameterValues = x.getParameterValues();
 
	        //Obtiene el Statement como una variable privada a la clase
	        statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

	        //ejecuta el Statement
	        statement.execute();

    	}catch(Exception e){
    		throw new DAOSysException("Exception: " + e.getMessage());
    	}finally{
    		parameterValues = null;
            // Each public operation opens its own connection and closes it here.
            closeAll(dbConnection, statement, resultSet);
    	}
    	
    	//retorna el mismo objeto
    	return x;
    }
    
    /**
     * Uses the connection already opened by the caller and leaves it open for the insert, so it
     * must run after stablishConnection. DAOSysException is thrown here without a throws clause,
     * so it must be unchecked.
     */
    private Integer getMAXRecord(){
    	java.sql.ResultSet resultSet = null;
        java.sql.PreparedStatement statement = null;

    	try{	    
	        statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
	        resultSet = statement.executeQuery();
	        if (resultSet.first()){
	        	int resultado = resultSet.getInt(1);
	        	// The lowest id handed out is 1. A result of 0 becomes 1 and an empty result also
	        	// gives 1, while a result of 7 stays 7.
	        	if (resultado==0) resultado++;
	        	return new Integer(resultado);
	        }
	        else{
	        	return new Integer(1);
	        }
    	}catch(SQLException e){
    		throw new DAOSysException("SQLException: " + e.getMessage());
    	}finally{
            closeAll(statement, resultSet);

    	}
    }

    /**
     * Obtiene el registro correspondiente al idservice indicado
     * @return
     * @throws DAOSysException
     */
    public OcspConfiguration getRecord(Integer idservice) throws DAOSysException{

    	Object [] parameterValues = null;
    	OcspConfiguration e = null;
    	
    	try{
    		parameterValues = new Object[]{idservice};
    		// Lookup and mapping happen inside getGenericRecord. Any failure surfaces as
    		// DAOSysException.
    		e = (OcspConfiguration)getGenericRecord(XML_GET_RECORD,parameterValues, OcspConfiguration.class.getName());
    		
    		return e;
    	}catch(Exception e2){
    		e2.printStackTrace();
    		throw new DAOSysException("SQLException: " + e2.getMessage());
    	}finally{
    		parameterValues = null;
    		// Clearing e after the return expression has been evaluated does not change the
    		// returned object.
    		e = null;
    	}
    }

    public OcspConfiguration updateRecord(OcspConfiguration x) throws DAOSysException{
    	java.sql.ResultSet resultSet = null;
        java.sql.PreparedStatement statement = null;
        Object [] parameterValues = null;

    	try{
    		// establecemos una conexion con el origen de datos
    		stablishConnection();

    		// The order must match the placeholders of UPD_RECORD: the eleven SET values first,
    		// then idservice for the WHERE clause.
    		parameterValues = new Object[]{x.getCheckaccess(), x.getDigestalg(), x.getSigningalg(), x.getMastercert(), x.getKeystore(), x.getHsmslot(), x.getHsmtype(), x.getHsmlabel(), x.getPasshsm(), x.getP12cert(), x.getPassp12(), x.getIdservice()};
 
	        //Obtiene el Statement como una variable privada a la clase
	        statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

	        //ejecuta el Statement
	        statement.execute();

    	}catch(Exception e){
    		throw new DAOSysException("Exception: " + e.getMessage());
    	}finally{
    		parameterValues = null;
            closeAll(dbConnection, statement, resultSet);
    	}
    	
    	//retorna el mismo objeto
    	return x;
    }
    
    public void deleteRecord(Integer idservice) throws DAOSysException{
    	java.sql.ResultSet resultSet = null;
        java.sql.PreparedStatement statement = null;
        Object [] parameterValues = null;

    	try{
    		// establecemos una conexion con el origen de datos
    		stablishConnection();

    		parameterValues = new Object[]{idservice};

	        //Obtiene el Statement como una variable privada a la clase
	        statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

	        //ejecuta el Statement
	        statement.execute();

    	}catch(SQLException e){
    		throw new DAOSysException("SQLException: " + e.getMessage());
    	}catch (Exception ex){
    		ex.printStackTrace();
    		throw new DAOSysException("Exception: " + ex.getMessage());
    	}finally{
    		parameterValues = null;
            closeAll(dbConnection, statement, resultSet);
    	}
    }    
}
