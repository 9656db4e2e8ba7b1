/*
 * Reads and writes rows of the Invoicestate table using SQL statements that the constructor loads
 * from the Invoicestate.xml resource in this class's package. Each statement is picked by one of
 * the key names below. Single-row writes open the inherited dbConnection with stablishConnection,
 * bind an Object array positionally through buildSQLStatement, execute it, and call closeAll in a
 * finally block. Every list read follows one pattern: getPageRecords runs a named statement with
 * no filter, and the resulting Vector of Invoicestate objects is copied into an array. Failures
 * reach callers as DAOSysException carrying only the cause's message.
 */
package com.valnomex.esigna.factura.data.tablespace.invoicestate;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Invoicestate Data Access class
 */
public class InvoicestateDAOGeneric extends daoGeneric {
	
    /** Trace flag for this class */
    private static final boolean TRACE = false;

    /**
     * Each key must name a statement in Invoicestate.xml; each ORDERED key backs exactly one list
     * method below.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_GET_ALL_RECORDS_ORDERED = "GET_ALL_RECORDS_ORDERED";
    private static final String XML_GET_ALL_RECORDS_ORDERED_ORG = "GET_ALL_RECORDS_ORDERED_ORG";
    private static final String XML_GET_ALL_RECORDS_ORDERED_PROV_NEW = "GET_ALL_RECORDS_ORDERED_PROV_NEW";
    private static final String XML_GET_ALL_RECORDS_ORDERED_PROV_SEND = "GET_ALL_RECORDS_ORDERED_PROV_SEND";
    private static final String XML_UPDATE_NAME_ICON_AND_RANGE = "UPDATE_NAME_ICON_AND_RANGE";
    private static final String XML_GET_ALL_RECORDS_ORDERED_ORG_MOD = "GET_ALL_RECORDS_ORDERED_ORG_MOD";
    
    /**
     * Also the base name of the statements resource, so Invoicestate.xml is resolved relative to
     * this class's package.
     */
    private static final String TABLE_NAME = "Invoicestate";

    /**
     * Default constructor
     * @param pDatabase
     * @throws DAOSysException
     */
    public InvoicestateDAOGeneric(String pDatabase) throws DAOSysException {

        InputStream is;

        try {

            is = InvoicestateDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );

            // The database name is set before the statements are loaded from the stream.
            super.mDatabase = pDatabase;

            super.loadSQLStatements(is);

        } catch(Exception ex) {
            // Only the cause's message is kept; its type and stack trace are lost.
            throw new DAOSysException(ex.getMessage());
        }
    }

    /**
     * Insert a row into "Invoicestate" table
     * @param x
     * @return
     * @throws DAOSysException
     */
    public Invoicestate insertRecord(Invoicestate x) throws DAOSysException {

	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try {
	        stablishConnection();
	
	        // Only idinvoicestate and name are bound, in that order, because the model's
	        // fieldNames lists just those two. icon, description and thirdstatusrange are never
	        // written by this call, and an unset field binds as null.
	        final Object[] parameterValues = x.getParameterValues();
	
	        statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
	        statement.execute();
	    } catch (Exception exception) {
	    	exception.printStackTrace();
	        throw new DAOSysException("Exception: " + exception.getMessage());
	    }
	    finally {
	        closeAll(dbConnection, statement, resultSet);
	    }
	
	    // The caller's object comes back unchanged; nothing is read back from the database.
	    return x;
	}

    /**
     * Retrieve a row from "Invoicestate" table
     * @param idinvoiceState
     * @return
     * @throws DAOSysException
     */
    public Invoicestate getRecord(String idinvoiceState) throws DAOSysException {

        // The string id is the only key value; getGenericRecord runs GET_RECORD and builds an
        // Invoicestate from the class name.
        final Object[] parameterValues = { idinvoiceState };

        try {

            Invoicestate rtn = (Invoicestate) getGenericRecord(XML_GET_RECORD, parameterValues, Invoicestate.class.getName());

            return rtn;

        } catch(Exception exception) {
        	exception.printStackTrace();
            // Any exception, not only SQL ones, is rethrown with an "SQLException: " prefix.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }

    }

    /**
     * No throws clause is needed because DAOSysException is unchecked. With zero rows the result
     * is an empty array.
     */
    public Invoicestate[] getAllRecords() {
    	
    	try {
        	
        	Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Invoicestate.class.getName());
            
        	Invoicestate[] rtn = new Invoicestate[vec.size()];
            
            vec.toArray(rtn);
            
            return rtn;
            
        }  catch(Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }        
    }

    /**
     * Update a row from "Invoicestate" table
     * @param x
     * @return
     * @throws DAOSysException
     */
    public Invoicestate updateRecord(Invoicestate x) throws DAOSysException {

	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try {
	        stablishConnection();
	
	        // Only the name is updated, bound before the id to match UPD_RECORD's placeholders.
	        // icon and range change only through updateNameIconAndRange.
	        final Object[] parameterValues = {
	        x.getName(),
		    x.getIdinvoiceState()
		    };
	
	        statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
	        statement.execute();

        } catch (Exception exception) {
            // Unlike insertRecord, the failure is not printed before it is wrapped.
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return x;
    }
    
    /**
     * Delete a row from "Invoicestate" table
     * @param idinvoiceState
     * @throws DAOSysException
     */
    public void deleteRecord(String idinvoiceState) throws DAOSysException {

	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	
	    try {
	        stablishConnection();
	
	        // The single key value fills DEL_RECORD.
	        final Object[] parameterValues = {
	        	idinvoiceState
            };
	
	        statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
	
	        statement.execute();
        } catch(SQLException exception) {
            // SQL errors are wrapped without printing; any other exception has its stack printed
            // first.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
	   	  closeAll(dbConnection, statement, resultSet);
	    }               
   }
    
    
    /**
     * Retrieve all rows from "Invoicestate" table ordered
     * @return
     */
    public Invoicestate[] getAllRecordsOrdered() {
    	
    	try {
        	
        	// Same steps as getAllRecords; only the statement run differs.
        	Vector vec = getPageRecords(XML_GET_ALL_RECORDS_ORDERED, null, Invoicestate.class.getName());
            
        	Invoicestate[] rtn = new Invoicestate[vec.size()];
            
            vec.toArray(rtn);
            
            return rtn;
            
        }  catch(Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }        
    }

    
    /**
     * Get all Invoicestate by org
     * @return
     */
    public Invoicestate[] getAllRecordsOrderedOrg() {
    	
    	// The result stays null only if an exception is thrown, and then the method throws instead
    	// of returning. A successful call returns an array, empty when no rows match.
    	Invoicestate[] rtn = null;
    	Vector vec = null;
    	
    	try {
        	
        	vec = getPageRecords(XML_GET_ALL_RECORDS_ORDERED_ORG, null, Invoicestate.class.getName());
            
        	rtn = new Invoicestate[vec.size()];
            
            vec.toArray(rtn);
            
            // Clearing vec here and again in finally does not affect the result, because the array
            // already holds the copied references.
            vec = null;
            
        }  catch(Exception ex) {
            // Unlike getAllRecordsOrdered, the cause is not printed before it is wrapped.
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
        	vec =null;
        }
    	
    	return rtn;
    }
    
    
    /**
     * Same steps as getAllRecordsOrderedOrg, but it runs GET_ALL_RECORDS_ORDERED_ORG_MOD.
     */
    public Invoicestate[] getAllRecordsOrderedOrgMod() {
    	
    	Invoicestate[] rtn = null;
    	Vector vec = null;
    	
    	try {
        	
        	vec = getPageRecords(XML_GET_ALL_RECORDS_ORDERED_ORG_MOD, null, Invoicestate.class.getName());
            
        	rtn = new Invoicestate[vec.size()];
            
            vec.toArray(rtn);
            
            vec = null;
            
        }  catch(Exception ex) {
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
        	vec =null;
        }
    	
    	return rtn;
    }
    
    
    /**
     * Recupera de BBDD los estados para proveedores en modo nuevo
     * @return
     */
    public Invoicestate[] getAllRecordsOrderedProvNew() {
    	
    	Invoicestate[] rtn = null;
    	Vector vec = null;
    	
    	try {
        	
        	// Runs GET_ALL_RECORDS_ORDERED_PROV_NEW with no filter; zero rows yield an empty
        	// array.
        	vec = getPageRecords(XML_GET_ALL_RECORDS_ORDERED_PROV_NEW, null, Invoicestate.class.getName());
            
        	rtn = new Invoicestate[vec.size()];
            
            vec.toArray(rtn);
            
            vec = null;
            
        }  catch(Exception ex) {
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
        	vec =null;
        }
    	
    	return rtn;
    }
    
    /**
     * Recupera de BBDD los estados para proveedores en modo envío
     * @return
     */
    public Invoicestate[] getAllRecordsOrderedProvSend() {
    	
    	Invoicestate[] rtn = null;
    	Vector vec = null;
    	
    	try {
        	
        	// Runs GET_ALL_RECORDS_ORDERED_PROV_SEND with no filter, following the same pattern as
        	// the PROV_NEW variant.
        	vec = getPageRecords(XML_GET_ALL_RECORDS_ORDERED_PROV_SEND, null, Invoicestate.class.getName());
            
        	rtn = new Invoicestate[vec.size()];
            
            vec.toArray(rtn);
            
            vec = null;
            
        }  catch(Exception ex) {
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
        	vec =null;
        }
    	
    	return rtn;
    }
    
    /**
     * Update a row from "Invoicestate" table NAME, ICON and THIRDSTATUSRANGE
     * @param idInvoiceState
     * @param name
     * @param icon
     * @param range
     * @throws DAOSysException
     */
    public void updateNameIconAndRange(String idInvoiceState, String name, String icon, String range) throws DAOSysException {

	    PreparedStatement statement = null;
	    Object[] parameterValues = null;
	    
	    try {
	        stablishConnection();
	         
	        // The id is the first argument but is bound last, matching UPDATE_NAME_ICON_AND_RANGE.
	        // For example, updateNameIconAndRange("3", "Paid", "ok.png", "2") binds {"Paid",
	        // "ok.png", "2", "3"}.
	        parameterValues = new Object[] {name, icon, range, idInvoiceState};
	        
	        statement = buildSQLStatement(dbConnection, XML_UPDATE_NAME_ICON_AND_RANGE, parameterValues);
	        statement.execute();

        } catch (Exception ex) {
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            // An update opens no ResultSet, so null is passed in its place.
            closeAll(dbConnection, statement, null);
            parameterValues = null;
        }
    }

}
