/*
 * Reads and writes client account rows, taking its SQL text from the ClientAccount.xml resource
 * that the constructor loads through the inherited loadSQLStatements, and naming each statement by
 * a key such as INS_RECORD. Methods that run SQL themselves first call stablishConnection, build a
 * statement on the inherited dbConnection, and close connection, statement and result set in a
 * finally block. insertRecord depends on that shared connection: it opens it, has getMAXRecord run
 * the AUTINC_ID query on it to choose the new id, and then inserts. DAOSysException is thrown from
 * methods with no throws clause, so it is unchecked and callers are not forced to catch it.
 */
package com.valnomex.esigna.logon.data.tablespace.clientAccount;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ClientAccountDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;
    
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_SEL_CIF = "SEL_CIF";
    private static final String XML_SEL_CA = "SEL_CA";
    private static final String XML_GET_RECORD_BY_USERNAME = "GET_RECORD_BY_USERNAME";
    
    private static final String TABLE_NAME = "ClientAccount";
    
    /**
     * pDatabase is stored in the inherited mDatabase before the statements load, and the resource
     * name is resolved relative to this class's package.
     */
    public ClientAccountDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // Obtain a stream pointing to the xml file that contains the sql sentences
            InputStream is = ClientAccountDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            
            //Set the database datasource
            mDatabase = pDatabase;
            
            // Load the predefined sql statements
            super.loadSQLStatements(is);
            
        } 
        catch (Exception exception) {
           // Any failure while loading surfaces as a DAOSysException that keeps only the original
           // message, dropping the cause and its stack trace.
           throw new DAOSysException( exception.getMessage() );
        }
    }
    

    /**
     * Returns whatever getGenericRecord builds for GET_RECORD_BY_USERNAME with the username as its
     * single parameter, cast to ClientAccount; any failure is printed and rethrown with an
     * "SQLException:" prefix even when its cause was not SQL.
     */
    public ClientAccount getRecordByUsername(String username) throws DAOSysException {
        try {
            /*
             * Prepare the sql sentence parameters
             */
        	Object[] parameterValues = {username};
        	
            // Get the record from the DB by sql query
        	ClientAccount doc = (ClientAccount) getGenericRecord( XML_GET_RECORD_BY_USERNAME, parameterValues,
                    ClientAccount.class.getName() );
            
            return doc;
            
        } 
        catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
    }
    
    
    /**
     * Order matters here: the connection is opened before getMAXRecord, which runs on it, and the
     * id is set before getParameterValues, so the array (id, username, pwd, active, fecBaja)
     * already carries it.
     */
    public ClientAccount insertRecord( ClientAccount ca) 
    throws DAOSysException{
    	
        ResultSet resultSet = null;
        PreparedStatement sql = null;
        
    	try{
    		
    		//Get DB connection
            stablishConnection();
        	
        	//Sequence for Client Account ID.
        	ca.setFieldValue( ClientAccount.ID, getMAXRecord());

        	//Extract param values.
    		Object[] paramValues = ca.getParameterValues();
            
            // Build de SQL statement
            sql = buildSQLStatement(dbConnection, XML_INS_RECORD, paramValues);
            
            sql.execute();
    	}
    	catch (SQLException exception){
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch(Exception ex){
        	// Any other exception, including a DAOSysException thrown by getMAXRecord, is
        	// printed and rethrown as DAOSysException carrying the original message.
        	ex.printStackTrace();
        	throw new DAOSysException(ex.getMessage());
        }
        finally{
          // Close resources
           this.closeAll( dbConnection, sql, resultSet );
        }
        // The same ca object is returned, now holding the id chosen during the insert.
        return ca;
    }
    
    
    /**
     * Parameters go as username, password, active, fecBaja and then the id last, unlike the insert
     * where the id comes first; this order must match the placeholders of UPD_RECORD.
     */
    public ClientAccount updateRecord( ClientAccount ca) 
    	throws DAOSysException{
    	
        ResultSet resultSet = null;
        PreparedStatement sql = null;
    
    	try{
    		
    		//Get DB connection
            stablishConnection();
    	
            //Prepare the parameters for the SQL sentence.
            Object[] paramValues = {
            		ca.getUsername(),
            		ca.getPassword(),
            		ca.getactive(),
            		ca.getFecBaja(),
            		ca.getiduser()
            };
            
            // Build de SQL statement
            sql = buildSQLStatement(dbConnection, XML_UPD_RECORD, paramValues);
            
            sql.execute();

    	
    	}
    	catch (SQLException exception){
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch(Exception ex){
        	// Non-SQL failures are printed and rethrown as DAOSysException carrying the original
        	// message.
        	ex.printStackTrace();
        	throw new DAOSysException(ex.getMessage());
        }
        finally{
         // Close resources
           this.closeAll( dbConnection, sql, resultSet );
        }
        return ca;
    }
    

    /**
     * Runs on the dbConnection its caller has already opened and closes only its own statement and
     * result set, leaving the connection for the caller's insert.
     */
    private Integer getMAXRecord(){
    	
    	 ResultSet resultSet = null;
         PreparedStatement sql = null;
    	
    	try{
    		sql = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
    	    resultSet = sql.executeQuery();
            if(resultSet.first()){
                int resultado = resultSet.getInt(1);
                
				// An empty result and a first-column value of 0 both yield 1; for example 7 gives
				// 7 and 0 gives 1.
				if(resultado == 0)
					resultado = 1;//Ids start at 1.

                return new Integer(resultado);
            }else{
                return new Integer(1);
            }
    	}catch (SQLException exception){
            // The SQLException becomes an unchecked DAOSysException, which insertRecord then
            // catches and rethrows with the same message.
            throw new DAOSysException("SQLException: " + exception.getMessage());
    	}finally{
    		 // Close resources
            this.closeAll( sql, resultSet );
    	}
    }
    
    
    /**
     * True only when the SEL_CIF query for uname returns a row whose first column is non-zero: no
     * row or 0 gives false, 3 gives true.
     */
    public boolean getCif(String uname) {
    	  ResultSet resultSet = null;
          PreparedStatement sql = null;
          
          Object[] paramValues = {uname};
          
          
          try{
              // Get the DB connection
              stablishConnection();
              
              sql = buildSQLStatement(dbConnection, XML_SEL_CIF, paramValues);  
              resultSet = sql.executeQuery();
              
              //Si vuelve con un registro, es un usuario válido.
              if (resultSet.first()){
                  int resultado = resultSet.getInt(1);
                  
                  if(resultado != 0){
                      return true;
                  }else{
                      return false;
                  }
              }else{
                  return false;
              }     
          }
          catch (SQLException exception){
              throw new DAOSysException("SQLException: " + exception.getMessage());
          }
          finally{
              //Close resources
              this.closeAll( dbConnection, sql, resultSet );
          }
    }
    
    
    /**
     * Returns the first ClientAccount that getRecords builds from the SEL_CA result, or null when
     * the query has no row. SQLException is rethrown as DAOSysException, while any other
     * exception, such as get(0) on an empty vector, is printed and also ends in null, so null
     * alone does not tell a missing account from a failure.
     */
    public ClientAccount getClientAcc(String id){
    	ResultSet resultSet = null;
        PreparedStatement sql = null;
        
       
        Object[] paramValues = {id};
        
        try{
            // Get the DB connection
            stablishConnection();
            
            sql = buildSQLStatement(dbConnection, XML_SEL_CA, paramValues);  
            resultSet = sql.executeQuery();
         
            
            //Si vuelve con un registro, es un usuario válido.
            if (resultSet.first()){
            	
                Vector vec = getRecords(resultSet, sql.getMetaData(), ClientAccount.class.getName());
	            ClientAccount ca = (ClientAccount) vec.get(0);
                
	            return ca;
            }	else{
           	 
                return null;
            }     
        }
        catch (SQLException exception){
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex){
        	
        	ex.printStackTrace();
        	return null;
        }
        finally{
            //Close resources
            this.closeAll( dbConnection, sql, resultSet );
        }
    	
    	
    }

}
