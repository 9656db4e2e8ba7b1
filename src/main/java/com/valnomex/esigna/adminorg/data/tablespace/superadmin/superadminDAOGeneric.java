/*
 * Runs superadmin queries and updates whose SQL is loaded by key from superadmin.xml beside this
 * class. Reads go through the inherited getPageRecords and are copied into superadmin arrays.
 * Writes and the max-id lookup open the inherited dbConnection with stablishConnection, build and
 * execute one statement, and close everything in finally. The delete methods report non-SQL
 * failures as false but rethrow SQL failures as DAOSysException.
 */
package com.valnomex.esigna.adminorg.data.tablespace.superadmin;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This Data Access Object (DAO) allows operations in the database 
 * on the <i>superadmin</i> table.
 */
public class superadminDAOGeneric extends daoGeneric {
    private static final boolean TRACE = false;
    
    // Definicion de sentencias SQL en el archivo xml
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_DEL_RECORD_BY_ORG = "DEL_RECORD_BY_ORG";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_GET_MAX_IDADMIN = "GET_MAX_IDADMIN";
    private static final String XML_GET_RECORD_BY_ORG = "GET_RECORD_BY_ORG";
    private static final String XML_GET_RECORD_NO_ACTIVE_ORGS = "GET_RECORD_NO_ACTIVE_ORGS";
    
    /**
     * Doubles as the resource name, so "superadmin.xml" must be in this class's package.
     */
    private static final String TABLE_NAME = "superadmin";
    
    /**
     * Constructor, load database connection and statements definition from xml archive
     */  
    public superadminDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // The name is resolved relative to this class's package, and load failures keep only
            // the message.
            InputStream is = superadminDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }
    }   

   
    /**
     * Select record from database
     */    
      
    public superadmin[] getRecord(Integer idadmin)
    	throws DAOSysException {
                        
        try {           
            Object[] parameterValues = {idadmin  };
            
            // An empty result gives a zero-length array. Every exception, whatever its type, is
            // rethrown with a "SQLException: " prefix.
            Vector vec = getPageRecords(XML_GET_RECORD, parameterValues, superadmin.class.getName());	
            superadmin[] rtn = new superadmin[vec.size()];
			vec.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public superadmin[] getRecordByOrg(Integer idorg)
    	throws DAOSysException {
                        
        try {           
            Object[] parameterValues = {idorg  };
            
            Vector vec = getPageRecords(XML_GET_RECORD_BY_ORG, parameterValues, superadmin.class.getName());	
            superadmin[] rtn = new superadmin[vec.size()];
			vec.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    /**
     * Reads the first column of the first row of GET_MAX_IDADMIN and returns 1 when there is no
     * row. SQL failures become DAOSysException, and other exceptions pass through unchanged.
     */
    public Integer getMAXIdadmin() {
    	ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            // Get connection
            stablishConnection();
                       
            // Passes null instead of a parameter array, so this statement takes no parameters.
            statement = this.buildSQLStatement(this.dbConnection, XML_GET_MAX_IDADMIN, null);
            resultSet = statement.executeQuery();

            // getInt gives 0 for a SQL NULL, so an aggregate over an empty table that returns one
            // NULL row yields 0 here, not 1.
            if (resultSet.first()) {
                int resultado = resultSet.getInt(1);
                return new Integer(resultado);
            } else {
            	// The finally block still closes the connection after either return.
            	return new Integer(1);
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } finally {
            // Close connection
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Insert record 
     *
     * @param sad superadmin
     */
    public superadmin insertRecord(superadmin sad)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        
        try {
            // Get connection
            stablishConnection();

            // Get all the parameters from the value object
            Object[] parameterValues = sad.getParameterValues();

            // Binds idadmin, idorg and fecalta in fieldNames order.
            statement = this.buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }catch(Exception ex){
        	ex.printStackTrace();
        	throw new DAOSysException(ex.getMessage());
        }finally {
            // Close connection
            closeAll(dbConnection, statement, resultSet);
        }

        return sad;
    }
   
    /**
     * Update a record
     *
     * @param sad superadmin
     */
    public superadmin updateRecord(superadmin sad)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        
        try {
            // Get connection
            stablishConnection();

         // Get all the parameters from the value object
            Object[] parameterValues = {sad.getIdadmin(), sad.getIdorg(), sad.getFecalta()};
            
            // Binds idadmin, idorg and fecalta, the same values and order used by insertRecord.
            statement = this.buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }catch(Exception ex){
        	ex.printStackTrace();
        	throw new DAOSysException(ex.getMessage());
        }finally {
            // Close connection
            closeAll(dbConnection, statement, resultSet);
        }

        return sad;
    }

    
    /**
     * Delete a record
     */
    public boolean deleteRecord(Integer idadmin) {
        PreparedStatement statement = null;
        Object[] parameterValues = {idadmin};
        boolean rtn;
        
        try {
            // Get connection
            stablishConnection();
 
            // Deletes by idadmin alone, so all rows for that admin are targeted whatever their
            // organisation.
            statement = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD, parameterValues);
            statement.execute();
            rtn = true;
        } catch (SQLException exception) {
        	rtn = false;
            // DAOSysException leaves a method with no throws clause, so that exception type must
            // be unchecked.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }catch(Exception ex){
        	ex.printStackTrace();
        	// Other failures are printed and returned as false instead of thrown.
        	rtn = false;
        }finally {
            // Close connection
            closeAll(dbConnection, statement, (ResultSet) null);
        }

        // True means only that execute did not throw; the affected row count is not checked.
        return rtn;        
    }
    
    
    /**
     * Delete the records of an organization
     */
    public boolean deleteRecordByOrg(Integer idorg) {
        PreparedStatement statement = null;
        Object[] parameterValues = {idorg};
        boolean rtn;
        
        try {
            // Get connection
            stablishConnection();
 
            // Same flow as deleteRecord, but keyed on the organisation id through
            // DEL_RECORD_BY_ORG.
            statement = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD_BY_ORG, parameterValues);
            statement.execute();
            rtn = true;
        } catch (SQLException exception) {
        	rtn = false;
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch(Exception ex){
        	ex.printStackTrace();
        	rtn = false;
        } finally {
            // Close connection
            closeAll(dbConnection, statement, (ResultSet) null);
        }

        return rtn;        
    }
    
    public superadmin[] getNoActiveOrgsRecord()
	throws DAOSysException {
    try {           
//      No existen parametros para la consulta          
        
        Vector vec = getPageRecords(XML_GET_RECORD_NO_ACTIVE_ORGS, null, superadmin.class.getName());	
        // An empty result gives a zero-length array; failures are rethrown as DAOSysException.
        superadmin[] rtn = new superadmin[vec.size()];
		vec.toArray(rtn);
        return rtn;
    } catch (Exception exception) {
    	exception.printStackTrace();
        throw new DAOSysException("SQLException: " + exception.getMessage());
    }
}

}
