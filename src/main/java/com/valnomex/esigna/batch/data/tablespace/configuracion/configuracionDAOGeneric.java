/*
 * Reads and rewrites the configuration table through SQL statements that the constructor loads by
 * identifier from a resource file into the inherited daoGeneric state. getConfiguracion runs
 * GET_CONFIGURATION with no parameters and turns the rows into configuracion models, while
 * saveConfiguration binds fourteen values into UPDATE_CONFIGURATION. Both methods follow the same
 * order: open the inherited connection, build the statement from its identifier and values,
 * execute it, then release connection, statement and result set in a finally block. Failures reach
 * the caller as DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.batch.data.tablespace.configuracion;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

/*-----------------------------------------------------------------------------
// PROPOSITO: Data Access Object for configuracion table
//	----------------------------------------------------------------------------	*/
public class configuracionDAOGeneric extends daoGeneric
{
    /* Flag for activating desactivating trace */	
	private static final boolean TRACE =false;
	
	
    /* -----------------------------------------------------------------------
     * STATEMENTS 
     * -----------------------------------------------------------------------*/    
    
	
    private static final String XML_GET_CONFIGURATION = "GET_CONFIGURATION";	
    /**
     * Identifier of the update statement in the loaded resource; its placeholders are filled in
     * the order of the array built in saveConfiguration.
     */
    private static final String XML_UPDATE_CONFIGURATION = "UPDATE_CONFIGURATION";	

    
    /**
     * Base name of the statement resource; Class.getResourceAsStream resolves "configuracion.xml"
     * relative to this class's package.
     */
    private static final String TABLE_NAME = "configuracion";

	
	
	/*-----------------------------------------------------------------------
	 * PUBLIC METHODS
	 * ----------------------------------------------------------------------*/
	 public configuracionDAOGeneric(String pDatabase) throws DAOSysException
	 {
	 	super();
	 	try
	 	{
            this.mDatabase=pDatabase;
            // The stream goes straight to loadSQLStatements, so the statement identifiers used by
            // the methods below come from this resource.
            InputStream is = configuracionDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
            this.mDatabase=pDatabase;
            this.loadSQLStatements(is);
	 	} 
	 	catch (Exception exception) {
	 	    // Any failure while finding or reading the resource surfaces as a DAOSysException with
	 	    // only its message kept.
	 	    throw new DAOSysException(exception.getMessage());
	 	    }
	 }
	 
	 
	
    /*----------------------------------------------------------------------------
     * Method responsable for getting a record of the table
     *----------------------------------------------------------------------------*/
	
    public configuracion getConfiguracion() throws DAOSysException
    {
    
        PreparedStatement stmQuery = null;
        ResultSet       rstRecords = null;       
        try
        {
        	// The query takes no parameters, so an empty array is bound.
        	Object[] parameterValues={};

            // Runs before buildSQLStatement, which receives the inherited dbConnection field.
            super.stablishConnection();
            stmQuery = super.buildSQLStatement(dbConnection,XML_GET_CONFIGURATION,parameterValues);
            rstRecords = stmQuery.executeQuery();
            ResultSetMetaData rsmd = stmQuery.getMetaData();
            // getRecords is given the model's class name so each row comes back as a configuracion
            // instance, which the cast in the loop relies on.
            Vector vProduct=super.getRecords(rstRecords,rsmd,configuracion.class.getName());
            configuracion configu=null;
            // Each pass overwrites configu, so the last row wins: with two rows the loop ends at
            // index 1 and returns the second; with no rows the method returns null.
            for (int i=0;i<vProduct.size();i++) {
                configu=(configuracion)vProduct.elementAt(i);
            }
            return configu;
            
        }        
        catch (Exception exception) { 
             // Catches every exception, including a failed cast, yet prefixes the message with
             // "SQLException: " in each case.
             throw new DAOSysException("SQLException: " +exception.getMessage());
        }        
        finally {
            // Runs on both the return and the throw path, so the connection opened above is
            // released either way.
            super.closeAll(dbConnection,stmQuery,rstRecords);
        }
    
    }
    
   
    
    /*----------------------------------------------------------------------------
     * Method responsable for updating the configuration table
     *----------------------------------------------------------------------------*/
    
      public configuracion saveConfiguration(
                                                                     configuracion x,
                                                                     String cola,
                                                                     String rutafirmados,
                                                                     String rutamonitorized, 
                                                                     Integer maxthreads,
                                                                     Integer intervalo, 
                                                                     String extension,
                                                                     Integer sobreescribir,  
                                                                     Integer timeout,
                                                                     Integer ocultos,
                                                                     Integer intervalorepl,
                                                                     String urlws,
                                                            String extExcluidas,
                                                            Integer saveAudit,
                                                            Integer watcherHistoric)
         throws DAOSysException
     {
        ResultSet  resultSet = null;
        PreparedStatement prepStatement= null ; 
        try
         {
            super.stablishConnection();
            // Array order, not parameter order, must match the placeholders of
            // UPDATE_CONFIGURATION: extension comes before intervalo, and watcherHistoric before
            // saveAudit.
            Object[] parameterValues={
              cola, 
              rutafirmados, 
              rutamonitorized, 
              maxthreads, 
              extension, 
              intervalo, 
              sobreescribir, 
              timeout, 
              ocultos,
              intervalorepl,
              urlws,
              extExcluidas,
              watcherHistoric,
              saveAudit
              };
            // buildSQLStatement receives the values positionally; execute's result and any update
            // count are not checked.
            prepStatement = super.buildSQLStatement(dbConnection, XML_UPDATE_CONFIGURATION,parameterValues);
            prepStatement.execute();
            
         }
        catch (java.sql.SQLException exception) {
             // Only SQLException is wrapped here; any other exception leaves the method unchanged
             // after the finally block runs.
             throw new DAOSysException("SQLException: " +exception.getMessage());
        }
        finally {
            // resultSet stays null because the update produces none; it is passed so closeAll
            // receives the same three arguments as in the query.
            super.closeAll(dbConnection,prepStatement,resultSet);
        }
        // x is returned as received; none of the saved values are set on it.
        return x;
    } 
    
}
