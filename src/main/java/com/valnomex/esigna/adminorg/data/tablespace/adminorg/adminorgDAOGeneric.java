/*
 * Runs adminorg queries and updates whose SQL text is loaded, by key, from adminorg.xml next to
 * this class. Every read passes a key and positional parameters to the inherited getPageRecords,
 * or to getDirectRecords for filters, names the row class to build, and copies the returned Vector
 * into a typed array. Writes open the inherited dbConnection with stablishConnection, build a
 * statement for the key, execute it and always close it in finally. Failures mostly become
 * DAOSysException. The exceptions are getFilteredOrgs, which returns null, and deleteRecord, which
 * returns false for non-SQL errors.
 */
package com.valnomex.esigna.adminorg.data.tablespace.adminorg;

import com.valnomex.esigna.admin.data.tablespace.users.users;
import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This Data Access Object (DAO) allows operations in the database 
 * on the <i>adminorg</i> table.
 */
public class adminorgDAOGeneric extends daoGeneric {
    private static final boolean TRACE = false;
    
    // Definicion de sentencias SQL en el archivo xml
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_GET_RECORD_BY_ORG = "GET_RECORD_BY_ORG";
    private static final String XML_GET_NO_ACTIVE_ORG = "GET_NO_ACTIVE_ORG";
    private static final String XML_GET_ACTIVE_ORG = "GET_ACTIVE_ORG";
    private static final String XML_GET_ORG_USERS = "GET_ORG_USERS";
    private static final String XML_GET_FILTERED_ORG = "GET_FILTERED_ORG";
    private static final String XML_GET_USERS_BY_ORG_ADMIN = "GET_USERS_BY_ORG_ADMIN";
    
    private static final String  XML_GET_CAMARAS = "GET_CAMARAS";
    
    /**
     * Also names the resource file, so the SQL definitions must be in "adminorg.xml" in this
     * class's package.
     */
    private static final String TABLE_NAME = "adminorg";
    
    /**
     * Constructor, load database connection and statements definition from xml archive
     */  
    public adminorgDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // The relative name resolves against this class's package. A missing file gives a null
            // stream, and what follows then depends on loadSQLStatements.
            InputStream is = adminorgDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception exception) {
            // Only the message is kept, so the original exception type and stack trace are lost
            // here.
            throw new DAOSysException(exception.getMessage());
        }
    }   

   
    /**
     * Select record from database
     */    
      
    public adminorg[] getRecord(Integer idadmin)
    	throws DAOSysException {
                        
        try {           
            Object[] parameterValues = {idadmin  };
            
            // Rows are built as adminorg objects. An empty result gives a zero-length array, not
            // null.
            Vector vec = getPageRecords(XML_GET_RECORD, parameterValues, adminorg.class.getName());	
            adminorg[] rtn = new adminorg[vec.size()];
			vec.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    
    /**
     * Select record from database
     */    
      
    public adminorg[] getRecordByOrg(Integer idorg)
    	throws DAOSysException {
                        
        try {           
            Object[] parameterValues = {idorg  };
            
            // Unlike its neighbours, this method does not print the stack trace before wrapping
            // the exception.
            Vector vec = getPageRecords(XML_GET_RECORD_BY_ORG, parameterValues, adminorg.class.getName());	
            adminorg[] rtn = new adminorg[vec.size()];
			vec.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    /**
     * Select record from database
     */    
          
    public adminorg[] getRecordByOrgAdmin()
    	throws DAOSysException {
                        
        try {           
           
            
            // The USERS_BY_ORG_ADMIN statement takes no parameters, so an empty array is passed.
            Object[] parameterValues = {  };
            
            Vector vec = getPageRecords(XML_GET_USERS_BY_ORG_ADMIN, parameterValues, adminorg.class.getName());	
            adminorg[] rtn = new adminorg[vec.size()];
			vec.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    
    /**
     * Returns null on any failure, so callers must tell null (error) apart from an empty array (no
     * matches).
     */
    public adminorg[] getFilteredOrgs(FilterDefinition f) {
        adminorg[] o = null;

        Vector vecOrganizations = null;
     
        
        try {
            // The FilterDefinition is passed whole to the base class in place of positional
            // parameter values.
            vecOrganizations = super.getDirectRecords(XML_GET_FILTERED_ORG, f, adminorg.class.getName());
                      
            o = new adminorg[vecOrganizations.size()];
            vecOrganizations.toArray(o);    
        }
        catch(Exception e) {
            return null;
        }
    
        return o;
    }

       
    
    /**
     * Select record from database
     */    
      
    public users[] getOrgUsers(Integer idorganization, Integer adminIdOrg)
    	throws DAOSysException {
                        
        try {           
            // Positional order is organisation id first and admin's organisation id second, and
            // rows are built as users rather than adminorg.
            Object[] parameterValues = { idorganization, adminIdOrg };
            
            Vector vec = getPageRecords(XML_GET_ORG_USERS, parameterValues, users.class.getName());	
            users[] rtn = new users[vec.size()];
			vec.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    /**
     * Insert record 
     *
     * @param ad adminorg
     */
    public adminorg insertRecord(adminorg ad)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        
        // Any exception is rethrown as DAOSysException.
        try {
            // Get connection
            stablishConnection();

            // Get all the parameters from the value object
            Object[] parameterValues = ad.getParameterValues();

            // Binds the values from getParameterValues, so the INS_RECORD statement receives
            // idadmin then idorg.
            statement = this.buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
            statement.execute();           
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }catch(Exception ex){
        	ex.printStackTrace();
        	throw new DAOSysException("Exception: " + ex.getMessage());
        }finally {
            // Close connection
            closeAll(dbConnection, statement, resultSet);
        }
        // Returns the same instance that was passed in; nothing from the database is read back
        // into it.
        return ad;
    }
   
    /**
     * Update a record
     *
     * @param ad adminorg
     */
    public adminorg updateRecord(adminorg ad)
            throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        
        try {
            // Get connection
            stablishConnection();

            // Sends idadmin then idorg, the same two values an insert binds.
            Object[] parameterValues = {ad.getIdadmin(), ad.getIdorg()};

            statement = this.buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }catch(Exception ex){
        	ex.printStackTrace();
        	throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            // Close connection
            closeAll(dbConnection, statement, resultSet);
        }

        return ad;
    }

    
    /**
     * Delete a record
     */
    public boolean deleteRecord(Integer idadmin, Integer idorg) {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Object[] parameterValues = {idadmin, idorg};
        boolean rtn;
        
        try {
            // Get connection
            stablishConnection();
 
            // The statement runs on the inherited dbConnection that stablishConnection has just
            // prepared.
            statement = this.buildSQLStatement(this.dbConnection, XML_DEL_RECORD, parameterValues);
            statement.execute();
            rtn = true;
        } catch (SQLException exception) {
        	rtn = false;
            // The method declares no throws clause yet throws DAOSysException here, so that
            // exception type must be unchecked.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }catch(Exception ex){
        	ex.printStackTrace();
        	// Non-SQL failures are printed and reported as a false return instead of being thrown.
        	rtn = false;
        } finally {
            // Close connection
            closeAll(dbConnection, statement, resultSet);
        }

        // True only when execute returned without throwing; it says nothing about how many rows
        // were removed.
        return rtn;        
    }
    
    public adminorg[] getNonActiveOrg(Integer idOrg)
	throws DAOSysException {
    
    try {           
        Object[] parameterValues = { idOrg };
        
        // Runs GET_NO_ACTIVE_ORG with the organisation id as its single parameter.
        Vector vec = getPageRecords(XML_GET_NO_ACTIVE_ORG, parameterValues, adminorg.class.getName());	
        adminorg[] rtn = new adminorg[vec.size()];
		vec.toArray(rtn);
        return rtn;
    } catch (Exception exception) {
    	exception.printStackTrace();
        throw new DAOSysException("SQLException: " + exception.getMessage());
    }
    
    }
    
    
    public adminorg[] getActiveOrg(Integer idOrg)
	throws DAOSysException {
    
    try {           
        Object[] parameterValues = { idOrg };
        
        // Same shape as getNonActiveOrg, but it runs the GET_ACTIVE_ORG statement.
        Vector vec = getPageRecords(XML_GET_ACTIVE_ORG, parameterValues, adminorg.class.getName());	
        adminorg[] rtn = new adminorg[vec.size()];
		vec.toArray(rtn);
        return rtn;
    } catch (Exception exception) {
    	exception.printStackTrace();
        throw new DAOSysException("SQLException: " + exception.getMessage());
    }
}   
    
    public adminorg[] getOrgCamaras(Integer idOrg)
	throws DAOSysException {
    
    try {           
        Object[] parameterValues = { idOrg };
        
        // Results of GET_CAMARAS are built as adminorg rows, so they are read through adminorg's
        // getters, such as getidadmincam.
        Vector vec = getPageRecords(XML_GET_CAMARAS, parameterValues, adminorg.class.getName());	
        adminorg[] rtn = new adminorg[vec.size()];
		vec.toArray(rtn);
        return rtn;
    } catch (Exception exception) {
    	exception.printStackTrace();
        throw new DAOSysException("SQLException: " + exception.getMessage());
    }
}

}
