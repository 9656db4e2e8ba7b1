/*
 * Reads and writes rows of the Invoicemails table using SQL statements that the constructor loads
 * from the Invoicemails.xml resource in this class's package. Each statement is picked by one of
 * the key names below. Every write method opens the inherited dbConnection with
 * stablishConnection, binds an Object array positionally through buildSQLStatement, executes it,
 * and releases everything in closeAll from a finally block. Reads hand connection work to the
 * inherited getGenericRecord, getPageRecords and getDirectRecords, which build Invoicemails
 * objects from the class name. Failures reach callers as DAOSysException carrying only the cause's
 * message.
 */
package com.valnomex.esigna.factura.data.tablespace.invoicemails;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Invoicemails Data Access class
 */
public class InvoicemailsDAOGeneric extends daoGeneric {
	
    /** Trace flag for this class */
    private static final boolean TRACE = false;

    /**
     * Keys naming the statements loaded from Invoicemails.xml; renaming one here needs the same
     * change in that resource.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_GET_RECORDS_BY_INVOICE = "GET_RECORDS_BY_INVOICE";
    
    /**
     * Also the base name of the statements resource, so getResourceAsStream resolves
     * Invoicemails.xml relative to this class's package.
     */
    private static final String TABLE_NAME = "Invoicemails";

    /**
     * Default constructor
     * @param pDatabase
     * @throws DAOSysException
     */
    public InvoicemailsDAOGeneric(String pDatabase) throws DAOSysException {

        InputStream is;

        try {

            is = InvoicemailsDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );

            // The database name is stored before the statements are loaded; insertRecord later
            // compares it with "mssql" to choose the parameter layout.
            super.mDatabase = pDatabase;

            super.loadSQLStatements(is);

        } catch(Exception ex) {
            // Only the cause's message survives the wrap; its type and stack trace are lost.
            throw new DAOSysException(ex.getMessage());
        }
    }
   
    /**
     * Insert a row into "Invoicemails" table
     * @param x
     * @return
     * @throws DAOSysException
     */
    public Invoicemails insertRecord(Invoicemails x) throws DAOSysException {
    	
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    Object[] parameterValues = null;
        
	    try {
	        stablishConnection();
		      // Values arrive in the model's fieldNames order: idcorreo, idinvoice, iddocument,
		      // date_send, destinatarios, asunto, texto.
		      Object[] parameterValuesAux = x.getParameterValues();
		      
		      // For mssql the first value, idcorreo, is dropped, so INS_RECORD receives six values
		      // starting at idinvoice; e.g. {5, "A1", "D1", date, to, subj, body} becomes {"A1",
		      // "D1", date, to, subj, body}. Every other database name gets all seven.
		      if(mDatabase.equals("mssql")) {
		    	  // Creamos un array con el tamaño restado en una unidad
		    	  parameterValues = new Object[parameterValuesAux.length-1];
		    	  
		    	  // Copiamos el valor desde el elemento 1 del antiguo array hasta el final, al nuevo en la posición 0
	    		  System.arraycopy(parameterValuesAux, 1, parameterValues, 0, parameterValuesAux.length-1);
		      } else {
		    	  parameterValues = parameterValuesAux;
		      }
	        
	        statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
	        statement.execute();
	    } catch (Exception exception) {
	    	exception.printStackTrace();
	        throw new DAOSysException("Exception: " + exception.getMessage());
	    }
	    finally {
	        closeAll(dbConnection, statement, resultSet);
	    }
	    
	    // The caller's object is returned as given; nothing is read back from the database, so
	    // idcorreo keeps whatever value the caller set.
	    return x;
    }


    /**
     * Retrieve a row from "Invoicemails" table
     * @param idcorreo
     * @return
     * @throws DAOSysException
     */
    public Invoicemails getRecord(Integer idcorreo) throws DAOSysException {

        // Only idcorreo is bound; getGenericRecord runs GET_RECORD and maps the row into a new
        // Invoicemails by class name.
        final Object[] parameterValues = { idcorreo };

        try {

            Invoicemails rtn = (Invoicemails) getGenericRecord(XML_GET_RECORD, parameterValues, Invoicemails.class.getName());

            return rtn;

        } catch(Exception exception) {
        	exception.printStackTrace();
            // Any exception, not only SQL ones, is rethrown with an "SQLException: " prefix.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    

    /**
     * DAOSysException is thrown here without a throws clause, which compiles only because it is
     * unchecked. getPageRecords runs GET_ALL_RECORDS with no filter.
     */
    public Invoicemails[] getAllRecords() {
    	
    	try {
        	
        	Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Invoicemails.class.getName());
            
        	Invoicemails[] rtn = new Invoicemails[vec.size()];
            
            vec.toArray(rtn);
            
            return rtn;
            
        }  catch(Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }        
    }
    
    
    /**
     * The caller's filter is passed straight to getDirectRecords for GET_RECORDS_BY_INVOICE; zero
     * rows yield an empty array, not null.
     */
    public Invoicemails[] getRecordsByInvoice(FilterDefinition f) {
    	
    	try {
    		
        	Vector vec = super.getDirectRecords(XML_GET_RECORDS_BY_INVOICE, f, Invoicemails.class.getName());
            
        	Invoicemails[] rtn = new Invoicemails[vec.size()];
            
            vec.toArray(rtn);
            
            return rtn;
            
        }  catch(Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }        
    }
    
    /**
     * Update a row from "Invoicemails" table
     * @param x
     * @return
     * @throws DAOSysException
     */
    public Invoicemails updateRecord(Invoicemails x) throws DAOSysException {

	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try {
	        stablishConnection();
	        
	        // The order must match the placeholders of UPD_RECORD: the three text fields first,
	        // then the three key fields. date_send is not part of the update.
	        final Object[] parameterValues = {
	        x.getDestinatarios(),
	        x.getAsunto(),
	        x.getTexto(),
		    x.getIdcorreo(),
		    x.getIdinvoice(),
		    x.getIddocument()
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
     * Delete a row from "Invoicemails" table
     * @param idcorreo
     * @param idinvoice
     * @param iddocument
     * @throws DAOSysException
     */
    public void deleteRecord(Integer idcorreo, Integer idinvoice, Integer iddocument) throws DAOSysException {

	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try {
	        stablishConnection();

	        // Key values are bound in the order idcorreo, idinvoice, iddocument to fill
	        // DEL_RECORD.
	        final Object[] parameterValues = {
	        	idcorreo,
	        	idinvoice,
	        	iddocument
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
}
