/*
 * Reads event rows through SQL statements that the constructor loads from a resource file, with
 * one statement identifier per category: all events, watcher, signer, communication, replication
 * and MSMQ. Each category has two readers: an unfiltered one that passes its identifier with null
 * parameters to getPageRecords, and a filtered one that hands the same identifier and a
 * FilterDefinition to the inherited getDirectRecords. getRecord looks up a single row by guid. The
 * two reader families fail differently: getRecord and the unfiltered readers throw
 * DAOSysException, while filtered readers return null, so a null result signals failure, distinct
 * from an empty array.
 */
package com.valnomex.esigna.batch.data.tablespace.eventos;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

/*-----------------------------------------------------------------------------
// PROPOSITO: Data Access Object for eventos table
//	----------------------------------------------------------------------------	*/
public class eventosDAOGeneric extends daoGeneric
{
    /* Flag for activating desactivating trace */	
	private static final boolean TRACE =false;
	
	
    /* -----------------------------------------------------------------------
     * STATEMENTS 
     * -----------------------------------------------------------------------*/    
    
  
    private static final String XML_GET_EVENTS = "GET_EVENTS";
    /**
     * Each category identifier is shared by one unfiltered and one filtered reader, so changing it
     * or its entry in the resource affects both.
     */
    private static final String XML_GET_WATCHER_EVENTS = "GET_WATCHER_EVENTS";
    private static final String XML_GET_SIGNER_EVENTS = "GET_SIGNER_EVENTS";
    private static final String XML_GET_COMUNICATION_EVENTS = "GET_COMUNICATION_EVENTS";
    private static final String XML_GET_REPLICATION_EVENTS = "GET_REPLICATION_EVENTS";
    private static final String XML_GET_MSMQ_EVENTS = "GET_MSMQ_EVENTS";
    
    /**
     * Single-row lookup statement; getRecord binds the guid as its only parameter.
     */
    private static final String XML_GET_RECORD = "GET_RECORD";

    
    /**
     * Base name of the statement resource, resolved by getResourceAsStream relative to this
     * class's package as "eventos.xml".
     */
    private static final String TABLE_NAME = "eventos";

	
	
	/*-----------------------------------------------------------------------
	 * PUBLIC METHODS
	 * ----------------------------------------------------------------------*/
	 public eventosDAOGeneric(String pDatabase) throws DAOSysException
	 {
	 	super();
	 	try
	 	{
            this.mDatabase=pDatabase;
            // The stream from this lookup is passed directly to loadSQLStatements, so every
            // identifier above must be found in this resource.
            InputStream is = eventosDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
            this.mDatabase=pDatabase;
            this.loadSQLStatements(is);
	 	} 
	 	catch (Exception exception) {
	 	    // Any exception from locating or loading the statements is rethrown with only its
	 	    // message, so a constructed DAO has completed the load call.
	 	    throw new DAOSysException(exception.getMessage());
	 	    }
	 }
	 
	 
	
    /*----------------------------------------------------------------------------
     * Method responsable for getting a record of the table
     *----------------------------------------------------------------------------*/
	
    public eventos getRecord(String guid) throws DAOSysException
    {
    
        PreparedStatement stmQuery = null;
        ResultSet       rstRecords = null;       
        try
        {
        	// The guid is the only bound value, filling the single placeholder of GET_RECORD.
        	Object[] parameterValues={guid};

            super.stablishConnection();
            stmQuery = super.buildSQLStatement(dbConnection,XML_GET_RECORD,parameterValues);
            rstRecords = stmQuery.executeQuery();
            ResultSetMetaData rsmd = stmQuery.getMetaData();
            // Rows are built from the eventos class name, which makes the cast in the loop valid.
            Vector vEvent=super.getRecords(rstRecords,rsmd,eventos.class.getName());
            eventos event=null;
            // Every iteration replaces event, so if several rows share the guid the last one is
            // returned; with no rows the result is null.
            for (int i=0;i<vEvent.size();i++) {
                event=(eventos)vEvent.elementAt(i);
            }
            return event;
            
        }        
        catch (Exception exception) { 
             // Any exception here, not just SQL errors, is reported with the "SQLException: "
             // prefix.
             throw new DAOSysException("SQLException: " +exception.getMessage());
        }        
        finally {
            // Releases connection, statement and result set on both the return and the throw path.
            super.closeAll(dbConnection,stmQuery,rstRecords);
        }
    
    }
    
    
    /*----------------------------------------------------------------------------
     * Method responsable for selecting all the events
     *----------------------------------------------------------------------------*/
    
    public eventos[] getEvents() 
    throws DAOSysException
    {
        try{
            // null rather than an empty array is passed, and getPageRecords forwards it unchanged
            // to buildSQLStatement.
            Object[] parameterValues=null;
            return getPageRecords(XML_GET_EVENTS,parameterValues);
        } catch (Exception exception) {
            // The stack trace is printed before wrapping because the DAOSysException keeps only
            // the message text.
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +exception.getMessage());
        }
    
    }
    
    
    /*------------------------------------------------------------------------
     * Method responsable for selecting the watcher events
     *----------------------------------------------------------------------------*/
     public eventos[] getWatcherEvents()
     throws DAOSysException
     {
         try{
             // Same flow as getEvents; only the statement identifier differs among the unfiltered
             // readers.
             Object[] parameterValues=null;
             return getPageRecords(XML_GET_WATCHER_EVENTS,parameterValues);
         } catch (Exception exception) {
             exception.printStackTrace();
             throw new DAOSysException("SQLException: " +exception.getMessage());
         }
     
     }
     
     
     /*----------------------------------------------------------------------------
     * Method responsable for selecting the signer events
     *----------------------------------------------------------------------------*/
     public eventos[] getSignerEvents()
     throws DAOSysException
     {
         try{
             // Signer statement run with null parameters; rows come back as an eventos array sized
             // to the row count.
             Object[] parameterValues=null;
             return getPageRecords(XML_GET_SIGNER_EVENTS,parameterValues);
         } catch (Exception exception) {
             exception.printStackTrace();
             throw new DAOSysException("SQLException: " +exception.getMessage());
         }
     
     }
     
     /*----------------------------------------------------------------------------
     * Method responsable for selecting the communication events
     *----------------------------------------------------------------------------*/
     public eventos[] getComunicationEvents()
     throws DAOSysException
     {
         try{
             // Communication statement; failures are printed and rethrown with the same prefix as
             // the other unfiltered readers.
             Object[] parameterValues=null;
             return getPageRecords(XML_GET_COMUNICATION_EVENTS,parameterValues);
         } catch (Exception exception) {
             exception.printStackTrace();
             throw new DAOSysException("SQLException: " +exception.getMessage());
         }
     
     }
     
     /*----------------------------------------------------------------------------
     * Method responsable for selecting the replication events
     *----------------------------------------------------------------------------*/
     public eventos[] getReplicationEvents()
     throws DAOSysException
     {
         try{
             // Replication statement with null parameters, converted through getPageRecords.
             Object[] parameterValues=null;
             return getPageRecords(XML_GET_REPLICATION_EVENTS,parameterValues);
         } catch (Exception exception) {
             exception.printStackTrace();
             throw new DAOSysException("SQLException: " +exception.getMessage());
         }
     
     }
     
     
     /*----------------------------------------------------------------------------
     * Method responsable for selecting the MSMQ events
     *----------------------------------------------------------------------------*/
     public eventos[] getMSMQEvents()
     throws DAOSysException
     {
         try{
             // MSMQ statement; an empty result gives a zero-length array, not null.
             Object[] parameterValues=null;
             return getPageRecords(XML_GET_MSMQ_EVENTS,parameterValues);
         } catch (Exception exception) {
             exception.printStackTrace();
             throw new DAOSysException("SQLException: " +exception.getMessage());
         }
     
     }
    
    
   
    
    

    /*----------------------------------------------------------------------------
     * Method responsable for getting the events matching a filter
     *----------------------------------------------------------------------------*/
    public eventos[] getFilteredRecords(FilterDefinition f)
    {
        // event is only assigned after getDirectRecords succeeds; on any failure the catch returns
        // null instead.
        eventos[] event=null;
        Vector vecEventos=null;
        try{
            // Uses the same GET_EVENTS identifier as getEvents; the FilterDefinition is the only
            // difference, and the class name makes the Vector hold eventos objects.
            vecEventos=super.getDirectRecords(XML_GET_EVENTS,f,eventos.class.getName());            
            // Sized from the Vector so toArray fills it in place: three rows give a length-3 array
            // in Vector order, zero rows an empty array.
            event = new eventos[vecEventos.size()];
            vecEventos.toArray(event); 
            return event;
         } catch(Exception e){
            // Every exception, including a null Vector failing at size(), yields null with nothing
            // logged, so callers must check for null before iterating.
            return null;
         }
    
    }
    
    /*----------------------------------------------------------------------------
     * Method responsable for getting the watcher events matching a filter
     *----------------------------------------------------------------------------*/
    public eventos[] getFilteredWatcherRecords(FilterDefinition f)
    {
        eventos[] event=null;
        Vector vecEventos=null;
        try{
            // Watcher statement with the caller's filter; same conversion and null-on-failure rule
            // as getFilteredRecords.
            vecEventos=super.getDirectRecords(XML_GET_WATCHER_EVENTS,f,eventos.class.getName());            
            event = new eventos[vecEventos.size()];
            vecEventos.toArray(event); 
            return event;
         } catch(Exception e){
            // Failure is silent here too; no trace is printed, unlike getWatcherEvents.
            return null;
         }
    
    }
    
    /*----------------------------------------------------------------------------
     * Method responsable for getting the signer events matching a filter
     *----------------------------------------------------------------------------*/
    public eventos[] getFilteredSignerRecords(FilterDefinition f)
    {
        eventos[] event=null;
        Vector vecEventos=null;
        try{
            // Signer statement combined with the filter through getDirectRecords.
            vecEventos=super.getDirectRecords(XML_GET_SIGNER_EVENTS,f,eventos.class.getName());            
            event = new eventos[vecEventos.size()];
            vecEventos.toArray(event); 
            return event;
         } catch(Exception e){
            return null;
         }
    
    }
    
    /*----------------------------------------------------------------------------
     * Method responsable for getting the communication events matching a filter
     *----------------------------------------------------------------------------*/
    public eventos[] getFilteredComunicationRecords(FilterDefinition f)
    {
        eventos[] event=null;
        Vector vecEventos=null;
        try{
            // Communication statement combined with the filter; results are copied into an exactly
            // sized array.
            vecEventos=super.getDirectRecords(XML_GET_COMUNICATION_EVENTS,f,eventos.class.getName());            
            event = new eventos[vecEventos.size()];
            vecEventos.toArray(event); 
            return event;
         } catch(Exception e){
            return null;
         }
    
    }
    
    /*----------------------------------------------------------------------------
     * Method responsable for getting the replication events matching a filter
     *----------------------------------------------------------------------------*/
    public eventos[] getFilteredReplicationRecords(FilterDefinition f)
    {
        eventos[] event=null;
        Vector vecEventos=null;
        try{
            // Replication statement combined with the filter; a failure anywhere returns null.
            vecEventos=super.getDirectRecords(XML_GET_REPLICATION_EVENTS,f,eventos.class.getName());            
            event = new eventos[vecEventos.size()];
            vecEventos.toArray(event); 
            return event;
         } catch(Exception e){
            return null;
         }
    
    }
    
    /*----------------------------------------------------------------------------
     * Method responsable for getting the MSMQ events matching a filter
     *----------------------------------------------------------------------------*/
    public eventos[] getFilteredMSMQRecords(FilterDefinition f)
    {
        eventos[] event=null;
        Vector vecEventos=null;
        try{
            // MSMQ statement combined with the filter, using the same conversion as the other
            // filtered readers.
            vecEventos=super.getDirectRecords(XML_GET_MSMQ_EVENTS,f,eventos.class.getName());            
            event = new eventos[vecEventos.size()];
            vecEventos.toArray(event); 
            return event;
         } catch(Exception e){
            // null here means the lookup failed, while an empty array means it succeeded with no
            // matching rows.
            return null;
         }
    
    }
      
    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------------
   
    /**
     * Get list of events 
     */
    private eventos[] getPageRecords(String idMethod,Object[] parameterValues) 
    throws DAOSysException
    {
        // Both start as null so the finally block can pass them to closeAll even when setup fails
        // before they are assigned.
        ResultSet  resultSet = null;
        PreparedStatement prepStatement= null;        
        try{
            super.stablishConnection();
            // Builds the statement from the identifier chosen by the public caller and its
            // parameters, which are null in every caller in this class.
            prepStatement = super.buildSQLStatement(dbConnection, idMethod, parameterValues);
            resultSet = prepStatement.executeQuery();
            ResultSetMetaData rsmd = prepStatement.getMetaData();
            // getRecords is given the eventos class name so each element can be stored in the
            // typed array below.
            Vector vecDocuments= super.getRecords(resultSet,rsmd, eventos.class.getName());
            // With five rows the array has length 5; because it fits exactly, Vector.toArray fills
            // this array and returns it instead of allocating a new one.
            eventos[] invs = new eventos[vecDocuments.size()];
            vecDocuments.toArray(invs);
            return invs;
         }
        catch (java.sql.SQLException exception) {
             // Only SQLException is wrapped here; the public readers catch whatever else escapes,
             // print its trace and wrap it with the same prefix.
             throw new DAOSysException("SQLException: " +exception.getMessage());            
        }
        finally {
            // closeAll runs whether the query returned or threw, releasing the connection opened
            // by stablishConnection.
            super.closeAll(dbConnection,prepStatement,resultSet);
        }    
    }    
}
