package com.valnomex.esigna.ocsp.data.tablespace.clientCert;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO generico de la tabla ClientCert
 */

public class ClientCertDAOGeneric extends daoGeneric {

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
    // Obtene certificados de un cliente
    private static final String  XML_GET_CERTIFICATES_BY_CLIENT = "GET_CERTIFICATES_BY_CIF";
    // Obtiene un registro por serial
    private static final String  XML_GET_RECORD_BY_SERIAL = "GET_RECORD_BY_SERIAL";
    // Obtiene los registros por serial
    private static final String  XML_GET_RECORDS_BY_SERIAL = "GET_RECORDS_BY_SERIAL";
    // Obtiene un registro por serial y CA
    private static final String  XML_GET_RECORD_BY_SERIAL_AND_CA = "GET_RECORD_BY_SERIAL_AND_CA";
    // Obtiene todos los registros activos de un cliente
    private static final String  XML_GET_CLIENTS_BY_CERTIFICATE_ACTIVE = "GET_CLIENTS_BY_CERTIFICATE_ACTIVE";
    // Nombre de la tabla
    private static final String TABLE_NAME = "ClientCert";      

    /**
     * Constructor. Carga las sentencias SQL del fichero ClientCert.xml
     */
    public ClientCertDAOGeneric(String pDatabase) throws DAOSysException {
	// The statements come from ClientCert.xml in this class's package. Class.getResourceAsStream
	// returns null rather than throwing when the resource is absent.
	InputStream is = null;
	try {
	    is = ClientCertDAOGeneric.class
               .getResourceAsStream(TABLE_NAME + ".xml");	    
	    super.mDatabase = pDatabase;	 		
	    super.loadSQLStatements(is);
	    is = null;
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
    public ClientCert insertRecord(final ClientCert x) 
    throws DAOSysException
    {
	ResultSet resultSet = null;
	PreparedStatement statement = null; 
	Object[] parameterValues = null;       
	try {		
            // The connection must be open before getMAXRecord runs. That method uses dbConnection
            // and closes only its statement and result set, leaving the connection for the insert.
            stablishConnection();
	    // The generated key replaces any idclientcert the caller set. It is stored before
	    // getParameterValues so the insert array carries it. If the insert fails, x keeps the new
	    // value.
	    x.setFieldValue(ClientCert.FLD_IDCLIENTCERT, getMAXRecord());			    
	    parameterValues = x.getParameterValues();
	    // usando sentencia SQL Generica para el registro
	    statement = buildSQLStatement(dbConnection, 
					  XML_INS_RECORD,
					  parameterValues);		    
	    statement.execute();	    
	} catch (Exception exception) {
            
	    throw new DAOSysException("Exception: " + exception.getMessage());
	} finally {
            parameterValues = null;
	    // cerrrando todas sentencias
	    closeAll(dbConnection, statement, resultSet);
           
	}
        // Returns the same object that was passed in, now holding the generated idclientcert.
        return x;
    }
    
    /**
     * Obtiene el maximo ID
     * @return ID para el nuevo registro
     * @exception DAOSysException al arrojar una SQLException
     */
    private Integer getMAXRecord() {
	// Relies on dbConnection already being opened by the caller and neither opens nor closes it.
	// DAOSysException is thrown without a throws clause, so it is unchecked.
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
		// becomes 1. Any other value is used as is; for example, 12 gives 12.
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
     * @return ClientCert Record
     * @exception DAOSysException al arrojar una excepcion
     */
    public ClientCert getRecord(final Integer idclientcert) 
    throws DAOSysException
    {
        Object[] parameterValues = null;
        ClientCert e = null;
	try
	{
	    parameterValues = new Object[]{idclientcert};
            e =  (ClientCert)getGenericRecord( XML_GET_RECORD,parameterValues, ClientCert.class.getName() );			
	    return e;
	}
	catch ( Exception exception )
	{
	    // Every exception, not only SQLException, is rethrown with this prefix and its message,
	    // and the stack trace is printed.
	    exception.printStackTrace();
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
        finally
        {
            parameterValues = null;
            e = null;
        }
    }

    	
    /**
     * Modifica un registro
     * @exception DAOSysException
     * @return Campos correctamente modificados
     */	 
    public ClientCert updateRecord(final ClientCert x) 
    throws DAOSysException
    {	
        ResultSet resultSet = null;
        PreparedStatement statement = null; 
        final Object[] parameterValues;
        try {		
            stablishConnection();            
            // The nine non-key fields come first, with idclientcert last for the WHERE clause.
            // fieldNames puts idclientcert first, so getParameterValues cannot be reused here.
            parameterValues = new Object[]{
                                                x.getIdorganization(),
                                                x.getCif(),
                                                x.getIdclientType(),
                                                x.getTipo(),
                                                x.getCa(),
                                                x.getSerial(),
                                                x.getFecalta(),
                                                x.getFecbaja(),
                                                x.getMotivobaja(),
                                                x.getIdclientcert()};

            // usando sentencia SQL Generica para el registro
            statement = buildSQLStatement(dbConnection, 
                                 XML_UPD_RECORD,
                                 parameterValues);		    
            statement.execute();            
        } catch (Exception exception) {
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {            
            closeAll(dbConnection, statement, resultSet);            
        }
        // x is returned as passed; nothing is read back from the database.
        return x;
    }        	
	
    		
    /**
     * Elimina un registro
     * @exception DAOSysException al arrojar una SQLException
     */		
    public void deleteRecord(final Integer idclientcert) 
    throws DAOSysException
    {
	ResultSet resultSet = null;
	PreparedStatement statement = null;         
	try {		
	    stablishConnection();            
            Object[] parameterValues = {idclientcert};            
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
    
    /**
     * Obtiene todos los certificados de un cliente
     */  
    public ClientCert[] getCertificatesByClient(final String cif, final Integer idClientType, Integer idorganization) throws DAOSysException
    {
        Object[] parameterValues = null;
        try
        {
            // The statement receives cif, idorganization, idClientType in this order. That is not
            // the argument order (cif, idClientType, idorganization), so swapping the arguments
            // here changes what each placeholder gets.
            parameterValues = new Object[]{cif,idorganization,idClientType};
            Vector certificates = getPageRecords(XML_GET_CERTIFICATES_BY_CLIENT, parameterValues, ClientCert.class.getName() );
            // The array is sized to the Vector, so toArray fills it in place. No matches gives a
            // zero-length array, not null.
            ClientCert[] rtn = new ClientCert[certificates.size()];
            certificates.toArray(rtn);
            return rtn;
        }         
        catch ( Exception exception )
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {        
            parameterValues = null;        
        }        
    }
    
    
    /**
     * Looks up by serial alone. When several rows share a serial, getRecordsBySerial returns them
     * all, and which single row comes back here is left to getGenericRecord.
     */
    public ClientCert getRecordBySerial(final String serial) 
    throws DAOSysException
    {
	try
	{
	    Object[] parameterValues = {serial};
            final ClientCert e =  (ClientCert)getGenericRecord( XML_GET_RECORD_BY_SERIAL,parameterValues, ClientCert.class.getName() );
			
	    return e;
	}
	catch ( Exception exception )
	{	    	
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
    }
    
        
    /**
     * Obtiene todos registros por serial
     * @return ClientCert[] Records
     */		    	
    public ClientCert[] getRecordsBySerial(String serial) throws DAOSysException
    {
	try
        { 
	    // Returns every row with this serial, as a zero-length array when none match.
	    Object[] parameterValues = {serial};
            
            Vector certificates = getPageRecords(XML_GET_RECORDS_BY_SERIAL, parameterValues, ClientCert.class.getName() );
            ClientCert[] rtn = new ClientCert[certificates.size()];
            certificates.toArray(rtn);
            return rtn;
        }catch ( Exception exception )
        {
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
            
    }
    
    
    /**
     * Obtiene los certificados activos de un cliente para una CA
     * @return ClientCert[] Records
     */		    					
    public ClientCert[] getClientsByCertificateActive(final String cif, 
                                                      Integer idorganization, 
                                                      Integer idClientType,
                                                      String ca) throws DAOSysException
    {
        Object[] parameterValues = null;
        try
        { 

            // Here the binding order matches the arguments: cif, idorganization, idClientType, ca.
            parameterValues = new Object[]{cif,idorganization,idClientType,ca};
            Vector certificates = getPageRecords(XML_GET_CLIENTS_BY_CERTIFICATE_ACTIVE, parameterValues, ClientCert.class.getName() );
            ClientCert[] rtn = new ClientCert[certificates.size()];
            certificates.toArray(rtn);
            return rtn;
        }catch ( Exception exception )
        {
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
        finally
        {        
            parameterValues = null;        
        }
        
    }	

    
    /**
     * Obtiene un registro por serial y CA
     * @return ClientCert Record
     * @exception DAOSysException al arrojar una excepcion
     */
    public ClientCert getRecordBySerialAndCA(final String serial, final String ca) 
    throws DAOSysException
    {
	try
	{	    
	    // ca is bound before serial, the reverse of the argument order.
	    Object[] parameterValues = {ca,serial};
            final ClientCert e =  (ClientCert)getGenericRecord( XML_GET_RECORD_BY_SERIAL_AND_CA,parameterValues, ClientCert.class.getName() );
			
	    return e;
	}
	catch ( Exception exception )
	{	    	
	    throw new DAOSysException("SQLException: " + exception.getMessage());
	}
    }   
    
    
}
