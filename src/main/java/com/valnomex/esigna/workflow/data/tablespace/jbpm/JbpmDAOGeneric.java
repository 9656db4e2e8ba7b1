/*
 * Gives access to user process records. The constructor loads named SQL statements from the
 * Jbpm.xml resource beside this class, and each public method picks one statement by key, binds
 * its arguments in order and runs it. Query methods map rows into Jbpm objects through the base
 * class and return arrays or single records; insert, update and delete methods execute without
 * reading a result. Methods that build statements here open dbConnection through
 * stablishConnection and pass it to closeAll in finally. The exception is getMAXRecord, which
 * borrows the connection insertRecord has already opened. Every public method reports failure as
 * DAOSysException carrying the underlying message text but not the exception itself.
 */
package com.valnomex.esigna.workflow.data.tablespace.jbpm;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * Relies on the daoGeneric fields mDatabase and dbConnection and on the statement map that the
 * constructor fills through loadSQLStatements.
 */
public class JbpmDAOGeneric extends daoGeneric
{
    private static final boolean TRACE = false;
    
    // Manejo de statements
    private static final String XML_AUTOINC_ID = "AUTINC_ID"; 
    /**
     * Each XML_ constant is the key of one statement in Jbpm.xml, and buildSQLStatement finds the
     * statement by that key, so a key renamed here must change in the resource too.
     */
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_HAS_CLIENT_ACCESS = "HAS_CLIENT_ACCESS";
    private static final String XML_HAS_USER_ACCESS = "HAS_USER_ACCESS";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_GET_PROCESS_USER = "GET_PROCESS_USER";
    private static final String XML_INS_PROCESS_RECORD = "INS_PROCESS_RECORD";
    private static final String XML_INS_PROCESS_RECORD_V2 = "INS_PROCESS_RECORD_V2";
    private static final String XML_GET_PROCESS_USER_LIS = "GET_PROCESS_USER_LIS";
    private static final String XML_GET_PROCESS_USER_LIS_END = "GET_PROCESS_USER_LIS_END";
    private static final String XML_GET_USER_PROCESS_BY_PINS = "GET_USER_PROCESS_BY_PINS";
    private static final String XML_GET_PROCESS_BY_USER = "GET_PROCESS_BY_USER"; 
    private static final String XML_END_FORK = "END_FORK"; 
    private static final String XML_UPD_USER_PROCESS = "UPD_USER_PROCESS"; 
    private static final String XML_UPD_DATA = "UPD_DATA"; 
    private static final String XML_UPD_SUBJECT = "UPD_SUBJECT"; 
    private static final String XML_GET_END_TASK_OF_PROCESS = "GET_END_TASK_OF_PROCESS";
    private static final String XML_UPD_ACTIVE = "UPD_ACTIVE";
    private static final String XML_GET_RECORD_BY_ID = "GET_RECORD_BY_ID";
    private static final String XML_GET_PROCESS_BY_USER_TYPE_USER = "GET_PROCESS_BY_USER_TYPE_USER";
    private static final String XML_GET_PROCESS_BY_USER_TYPE_ORGGROUP = "GET_PROCESS_BY_USER_TYPE_ORGGROUP";
    private static final String XML_GET_PROCESS_BY_USER_TYPE_ALL = "GET_PROCESS_BY_USER_TYPE_ALL";
    private static final String XML_GET_REPORT_AVG_STATE = "GET_REPORT_AVG_STATE";

    
    /**
     * Also names the statement resource, which getResourceAsStream resolves relative to this
     * class's package.
     */
    private static final String TABLE_NAME = "Jbpm";
    
    /**
     * mDatabase is set before the statements load; insertRecord later reads it to choose how a new
     * id is generated. Any exception during loading is rethrown as DAOSysException with only its
     * message.
     */
    public JbpmDAOGeneric(String pDatabase) throws DAOSysException
    {
      
        try {
            InputStream is = JbpmDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");                       
            
            super.mDatabase = pDatabase; 
            super.loadSQLStatements(is);
            
            
        } catch(Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }
    }
    
    /**
     * Runs one query by key with positional arguments and maps each row into a Jbpm through the
     * base class getRecords, passing the statement metadata along. An empty result gives an empty
     * array, not null.
     */
    private Jbpm[] getPageRecords(String id_method, Object[] search_args) throws DAOSysException
    {
	ResultSet result_set = null;	
	PreparedStatement pStatement = null;            
		
	try 
	{
	    // Obtain the DB connection.
	    stablishConnection();
	    
	    // Get the prepared statement from HashMap, set its query parameters and execute.
	    pStatement = buildSQLStatement(this.dbConnection, id_method, search_args);
	    result_set = pStatement.executeQuery();
	             
	    // Fetch de la metadata del "resultset"
	    ResultSetMetaData oMetaData = pStatement.getMetaData();
	    
	    Vector vecDocuments = super.getRecords(result_set, oMetaData, com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm.class.getName());
	    
	    // New array of Jbpm.
	    Jbpm[] invs = new Jbpm[vecDocuments.size()];
	    	    
	    // Obtain all the records in vecDocuments.
	    vecDocuments.toArray(invs);    
	    
	    return invs;
	} 
	catch (SQLException sqlExc) 
	{			
            // Only SQLException is translated here; the public finders catch everything else and
            // wrap it themselves.
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
	} 
	finally 
	{	           
	    // Runs whether the query succeeded or not, so each call releases its resources and returns
	    // fully built objects rather than an open result set.
	    closeAll(this.dbConnection, pStatement, result_set);
	}	
    }
    
    /**
     * Like the other finders down to getProcessUserTypeAll, this prints the stack trace and wraps
     * any failure, SQL or not, in DAOSysException with an SQLException prefix.
     */
    public Jbpm[] getProcessUser(Integer iduser) throws DAOSysException
    {
	try 
	{  
	  Object[] search_args = {iduser};
	  return getPageRecords(this.XML_GET_PROCESS_USER, search_args);	    
	} 
        catch (Exception exc) 
	{	            
	    exc.printStackTrace();
	    throw new DAOSysException("SQLException: " + exc.getMessage());
	}
    }
    
    public Jbpm[] getProcessUserLis(Integer iduser, Integer definition) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {iduser,definition};
        return getPageRecords(this.XML_GET_PROCESS_USER_LIS, search_args);        
      } 
          catch (Exception exc) 
        {               
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    
    public Jbpm[] getProcessUserLisEnd(Integer iduser) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {iduser};
        return getPageRecords(this.XML_GET_PROCESS_USER_LIS_END, search_args);        
      } 
          catch (Exception exc) 
        {               
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    
    /**
     * Takes the process instance as a String, unlike the Integer and Long ids elsewhere, and binds
     * it as given.
     */
    public Jbpm[] getProcessUserByProcessIns(String processInstance) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {processInstance};
        return getPageRecords(this.XML_GET_USER_PROCESS_BY_PINS, search_args);      
      } 
          catch (Exception exc) 
        {         
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    
    public Jbpm[] getProcessUserByUser(Integer idUser) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {idUser};
        return getPageRecords(XML_GET_PROCESS_BY_USER, search_args);      
      } 
          catch (Exception exc) 
        {         
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    
    public Jbpm[] getProcessUserTypeUser(Integer idUser) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {idUser};
        return getPageRecords(XML_GET_PROCESS_BY_USER_TYPE_USER, search_args);      
      } 
          catch (Exception exc) 
        {         
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    public Jbpm[] getProcessUserTypeOrgGroup(Integer idUser) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {idUser};
        return getPageRecords(XML_GET_PROCESS_BY_USER_TYPE_ORGGROUP, search_args);      
      } 
          catch (Exception exc) 
        {         
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    
    /**
     * Binds definition first and actorId second.
     */
    public Jbpm[] getProcessUserTypeAll(Long definition, String actorId) throws DAOSysException
    {
      try 
      {  
        Object[] search_args = {definition,actorId};
        return getPageRecords(XML_GET_PROCESS_BY_USER_TYPE_ALL, search_args);      
      } 
          catch (Exception exc) 
        {         
          exc.printStackTrace();
          throw new DAOSysException("SQLException: " + exc.getMessage());
      }
    }
    
    /**
     * Chequea si un usuario tiene accesso por permisos de cliente al documento
     * 
     * @param idAccount
     * @param idDoc
     * @return
     * @throws DAOSysException
     */
    public boolean hasClientAccess(Integer idAccount, Integer idDoc) throws DAOSysException {
    	
        ResultSet ret_result_set = null;	
    	PreparedStatement pStatement = null;
    	boolean resultado = false;
    	
	    try 
	    {	        
	        Object[] search_args = {idAccount, idDoc};
	    	
	        // Obtain the DB connection.
	        stablishConnection();

	        // Get the prepared statement from HashMap, set its query parameters and execute.
	        pStatement = buildSQLStatement(this.dbConnection, this.XML_HAS_CLIENT_ACCESS, search_args);
	        ret_result_set = pStatement.executeQuery();
	                	             
	        // first() returns false on an empty result, which leaves resultado false.
	        if (ret_result_set.first() == true) {
	        	
	        	int res = ret_result_set.getInt(1);
	        	
	        	// Only an exact 1 grants access. A first-column value of 0 or 2 returns false, as
	        	// does an empty result.
	        	if (res == 1) {
	        		resultado = true;
	        	}
	        	
	        }
	        
	        return resultado;
	    } 
	    catch (SQLException sqlExc) 
	    {			
	        throw new DAOSysException("SQLException: " + sqlExc.getMessage());
	    } 
	    catch (Exception exc) 
	    {
	        // Non-SQL failures get their own prefix here, unlike the finders, which label every
	        // failure SQLException.
	        throw new DAOSysException("Exception: " + exc.getMessage());                
	    } 
	    finally 
	    {
	        closeAll(this.dbConnection, pStatement, ret_result_set);
	    }
	    
    }
    
    /**
     * Delegates the existence check to the base class hasSomeRecord, using the same
     * key-and-arguments scheme; unlike hasClientAccess, no column value is inspected here.
     */
    public boolean hasUserAccess(Integer idUser, Integer idDoc) throws DAOSysException {
    	
	    try 
	    {	        
	        Object[] search_args = {idUser, idDoc};
	    	
	        return (super.hasSomeRecord(XML_HAS_USER_ACCESS, search_args));    
	    } 
	    catch (Exception exc) 
	    {
	        throw new DAOSysException("Exception: " + exc.getMessage());                
	    } 
	    
    }
    
    /**
     * Runs END_FORK with the date bound first and the parent token id second; nothing is read
     * back.
     */
    public void endTokenFork(Date fec, String parentTokenId) throws DAOSysException {
    	
    	PreparedStatement pStatement = null;
    	try {
    		
			stablishConnection();
		
			Object[] search_args = {fec, parentTokenId};
			
			pStatement = buildSQLStatement(this.dbConnection, this.XML_END_FORK, search_args);
			pStatement.execute();				  
    	    
    	} 
	    catch (SQLException sqlExc) 
	    {			
	        throw new DAOSysException("SQLException: " + sqlExc.getMessage());
	    } 
	    catch (Exception exc) 
	    {
	    	exc.printStackTrace();
	        throw new DAOSysException("Exception: " + exc.getMessage());
	    } 
	    finally 
	    {
	        // No result set exists in this method, so null is passed for it.
	        closeAll(this.dbConnection, pStatement, null);
	    }
	    
    }
    
    /**
     * Inserts a user process record.
     * 
     * @param model
     * @return
     */
    public Jbpm insertRecord(Jbpm model) throws DAOSysException
    {
    	ResultSet ret_result_set = null;
    	PreparedStatement pStatement = null;
    	String sqlVersion = XML_INS_PROCESS_RECORD;
    	
		try 
		{
		    stablishConnection();
		    
		    // A null or 0 idprocess means an id must be generated; any other value is inserted as
		    // given.
		    if (model.getIdprocess() == null || model.getIdprocess().intValue() == 0)
		    {			   	
		       // For a database name equal to mysql, ignoring case and surrounding spaces, the
		       // base class computes the id from a class name. For any other name, or null, the
		       // AUTINC_ID statement supplies it.
		       if (super.mDatabase != null && super.mDatabase.trim().equalsIgnoreCase("mysql")) 
		       {
		       		model.setId(this.getMAXRecord("com.valnomex.esigna.workflow.data.tablespace.jbpm.UserProcess"));
		       }
		       else 
		       {
		       		// getMAXRecord runs on the connection opened above and leaves it open, so the
		       		// insert below uses that same connection.
		       		model.setId(this.getMAXRecord());
		       }
		    }
		    
		    // Values follow the fieldNames order in Jbpm, so the idprocess just assigned becomes
		    // the first parameter.
		    Object[] search_args = model.getParameterValues();
		    // With the DATA column present, data and subject are appended to the parameters
		    if (super.columnExist("USER_PROCESS", "DATA")) {
		    	// Example: the eight base values become ten, with data at index 8 and asunto at
		    	// index 9, and the V2 statement replaces the plain insert.
		    	Object[] tmpParameter = search_args;
		    	search_args = new Object[tmpParameter.length+2];
		    	int i=0;
		    	for (i=0;i<tmpParameter.length;i++)
		    		search_args[i] = tmpParameter[i];
		    	search_args[i] = model.getData();
		    	search_args[i+1] = model.getAsunto();
		    	sqlVersion = XML_INS_PROCESS_RECORD_V2;
		    }
		    
		    // Get the prepared statement from HashMap, set its query parameters and execute.
		    pStatement = buildSQLStatement(this.dbConnection, sqlVersion, search_args);
		    
		    pStatement.execute();
		} 
		catch (Exception sqlExc) 
		{		
			sqlExc.printStackTrace();
		    throw new DAOSysException("SQLException: " + sqlExc.getMessage());
		} 
		finally 
		{ 
		    closeAll(this.dbConnection, pStatement, ret_result_set);
		}
		
		// Returns the same model, now carrying the generated idprocess when one was assigned, so
		// callers read the new id from it.
		return model;
    }
    
    
    /**
     * Binds the transition name first and the process instance second; the number of rows changed
     * is not checked.
     */
    public void updateRecord(String transition, Long processInstance) throws DAOSysException
    {
	    ResultSet ret_result_set = null;	
    	PreparedStatement pStatement = null;	    		
    	try 
    	{
    	    /*
    	     * Obtain the SQL Statement from its method-name and get the given parameters.
    	     */
		    stablishConnection();		    
		    Object[] search_args = {transition,processInstance};
		    
		    /*
		     * Get the prepared statement from HashMap, set its query parameters and execute. 
		     */
		    pStatement = buildSQLStatement(this.dbConnection, this.XML_UPD_USER_PROCESS, search_args);
		    pStatement.execute();				   
    	    
    	} catch (SQLException sqlExc) 
    	{			
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
	    } catch (Exception exc){
	        exc.printStackTrace();
	        throw new DAOSysException("Exception: " + exc.getMessage());
	    } finally {
	        closeAll(this.dbConnection, pStatement, ret_result_set);
	    }
    }
    
    /**
     * Writes data for one idprocess, binding data first and the id second.
     */
    public void updateData(String data,Integer idprocess) throws DAOSysException
    {
      ResultSet ret_result_set = null;  
      PreparedStatement pStatement = null;        
      try 
        {
            /*
             * Obtain the SQL Statement from its method-name and get the given parameters.
             */
            stablishConnection();         
            Object[] search_args = {data,idprocess};
            
            /*
             * Get the prepared statement from HashMap, set its query parameters and execute. 
             */
            pStatement = buildSQLStatement(this.dbConnection, this.XML_UPD_DATA, search_args);
            pStatement.execute();              
                     
        } catch (SQLException sqlExc) 
        {     
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
        } catch (Exception exc){
            exc.printStackTrace();
            throw new DAOSysException("Exception: " + exc.getMessage());
        } finally {
            closeAll(this.dbConnection, pStatement, ret_result_set);
        }
    }

    /**
     * Binds active, idProcess and idUser in that order.
     */
    public void setActive(Integer active,Integer idProcess,Integer idUser)  throws DAOSysException
    {
      ResultSet ret_result_set = null;  
      PreparedStatement pStatement = null;        
      try 
        {
            /*
             * Obtain the SQL Statement from its method-name and get the given parameters.
             */
            stablishConnection();         
            Object[] search_args = {active,idProcess,idUser};
            
            /*
             * Get the prepared statement from HashMap, set its query parameters and execute. 
             */
            pStatement = buildSQLStatement(this.dbConnection, this.XML_UPD_ACTIVE, search_args);
            pStatement.execute();              
                     
        } catch (SQLException sqlExc) 
        {     
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
        } catch (Exception exc){
            exc.printStackTrace();
            throw new DAOSysException("Exception: " + exc.getMessage());
        } finally {
            closeAll(this.dbConnection, pStatement, ret_result_set);
        }
    }

    
    /**
     * Does not call stablishConnection, so it must run after a caller has opened dbConnection, as
     * insertRecord does. It closes only its own statement and result set.
     */
    private Integer getMAXRecord()
    {
	ResultSet result_set = null;	
	PreparedStatement pStatement = null;
		
	try 
	{  
	    // Get the prepared statement from HashMap, set its query parameters and execute.
	    pStatement = buildSQLStatement(this.dbConnection, XML_AUTOINC_ID, null);
            result_set = pStatement.executeQuery();
            
            // No row yields 0. A first-column value of 0 yields 1, and any other value is returned
            // unchanged, so 57 gives 57.
            if (result_set.first() == true) 
	    {
                int resultado = result_set.getInt(1);
		if(resultado == 0)
		{
		    resultado = 1;
		} 
		return (new Integer(resultado));
	    }
            
            return(new Integer(0));
	    
	} catch (SQLException sqlExc)
	{
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
	} finally 
	{	           
	    closeAll(pStatement,result_set);
	}
    }
    
    /**
     * Retorna tareas finalizadas de un proceso.
     * 
     * @param processInstanceId
     * @return
     * @throws DAOSysException 
     */
    public Jbpm[] getEndTasksOfProcess(Integer processInstanceId) throws DAOSysException
    {
      try {          
        Object[] search_args = {processInstanceId};
        // Calls the base class getPageRecords, which takes the key, the arguments and a class name
        // and returns a Vector; it is not the private method of the same name above.
        Vector vec = super.getPageRecords(XML_GET_END_TASK_OF_PROCESS, search_args, com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm.class.getName());
        Jbpm[] rtn = new Jbpm[vec.size()];
        return (Jbpm[]) vec.toArray(rtn);
      } catch(Exception exception) {
          throw new DAOSysException("SQLException: " + exception.getMessage());
      }
    }
    
    /**
     * obtiene informe para estadisticas de workflow
     * @param f
     * @return
     * @throws DAOSysException
     */
    public Jbpm[] getReportAvg(FilterDefinition f) throws DAOSysException
    {
      try {           
        // The filter goes whole to the base class getDirectRecords instead of as positional
        // arguments, and rows come back as Jbpm objects read through its getters.
        Vector vec = super.getDirectRecords(XML_GET_REPORT_AVG_STATE, f, com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm.class.getName());
        Jbpm[] rtn = new Jbpm[vec.size()];
        return (Jbpm[]) vec.toArray(rtn);
      } catch(Exception exception) {
          throw new DAOSysException("SQLException: " + exception.getMessage());
      }
    }
    
    /**
     * Removes the record for one process and user pair, binding the process id first.
     */
    public void deleteRecord(Integer idProcess, Integer idUser) throws DAOSysException
    {
  	    ResultSet ret_result_set = null;	
    	PreparedStatement pStatement = null;	    		
	    try 
	    {	        
		    stablishConnection();		    
		    Object[] search_args = {idProcess, idUser};
		    
		    pStatement = buildSQLStatement(this.dbConnection, this.XML_DEL_RECORD, search_args);
		    pStatement.execute();				  
    	    
    	} catch (SQLException sqlExc) 
    	{			
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
	    } catch (Exception exc){
	        exc.printStackTrace();
	        throw new DAOSysException("Exception: " + exc.getMessage());
	    } finally {
	        closeAll(this.dbConnection, pStatement, ret_result_set);
	    }
	}
    
    /**
     * Reads one row through getGenericRecord and casts it to Jbpm; what a missing row returns is
     * decided by the base class.
     */
    public Jbpm getRecord(Integer idProcess, Integer idUser) throws DAOSysException
    {
	  try 
	  {  
            Object[] search_args = {idProcess, idUser};
            return (Jbpm) getGenericRecord(XML_GET_RECORD, search_args, com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm.class.getName());    
	  } catch (Exception exc) {
            throw new DAOSysException("SQLException: " + exc.getMessage());
          }
    }
    
    /**
     * Works like getRecord but is keyed by the process id alone.
     */
    public Jbpm getRecordByIdProcess(Integer idProcess) throws DAOSysException
    {
      try 
      {  
            Object[] search_args = {idProcess};
            return (Jbpm) getGenericRecord(XML_GET_RECORD_BY_ID, search_args, com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm.class.getName());    
      } catch (Exception exc) {
            throw new DAOSysException("SQLException: " + exc.getMessage());
          }
    }
    
    /**
     * Binds subject first and idprocess second; insertRecord takes the same value from the model's
     * asunto field.
     */
    public void updateSubject(String subject,Integer idprocess) throws DAOSysException
    {
      ResultSet ret_result_set = null;  
      PreparedStatement pStatement = null;        
      try 
        {
            /*
             * Obtain the SQL Statement from its method-name and get the given parameters.
             */
            stablishConnection();         
            Object[] search_args = {subject,idprocess};
            
            /*
             * Get the prepared statement from HashMap, set its query parameters and execute. 
             */
            pStatement = buildSQLStatement(this.dbConnection, this.XML_UPD_SUBJECT, search_args);
            pStatement.execute();              
                     
        } catch (SQLException sqlExc) 
        {     
            throw new DAOSysException("SQLException: " + sqlExc.getMessage());
        } catch (Exception exc){
            exc.printStackTrace();
            throw new DAOSysException("Exception: " + exc.getMessage());
        } finally {
            closeAll(this.dbConnection, pStatement, ret_result_set);
        }
    }
    
}
