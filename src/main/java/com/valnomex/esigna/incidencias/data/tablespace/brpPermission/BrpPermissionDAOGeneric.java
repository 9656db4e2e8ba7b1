/*
 * Inserts and deletes BrpPermission rows using SQL statements read from a BrpPermission.xml
 * resource beside this class. Each public method opens a connection and binds the model's values,
 * in getParameterValues order, to the statement stored under a key. It then executes the statement
 * and closes the connection and statement in a finally block. Every failure reaches the caller as
 * a DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.incidencias.data.tablespace.brpPermission;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BrpPermissionDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	// Claves de las sentencias SQL
  	private static final String     XML_INS_RECORD = "INS_RECORD";
  	private static final String     XML_DEL_RECORD = "DEL_RECORD";

  	// Tablas
  	private static final String    	TABLE_NAME = "BrpPermission";


	/************************************************************************
	   * Constructor for the BrpPermissionDAOGeneric object
	   **************************************************************************/
	    public BrpPermissionDAOGeneric(String pDatabase) throws DAOSysException {
	    	try {
				// The resource name is relative to this class's package, so BrpPermission.xml must
				// sit beside it on the classpath.
				InputStream is = BrpPermissionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

				super.mDatabase = pDatabase;
				super.loadSQLStatements(is);
	    	}catch (Exception e) {
     			throw new DAOSysException(e.getMessage());
    		}
	    }//Constructor

	    //Create Record
	    public BrpPermission insertRecord(BrpPermission x) throws DAOSysException {
	     ResultSet rs = null;
	     PreparedStatement pstated = null;

	     try {
	       stablishConnection();

	       // Both columns are bound, idproject then idcrmcontact; a field left unset gives a null
	       // entry in the array.
	       Object [] values = x.getParameterValues();
	       pstated = super.buildSQLStatement(dbConnection, XML_INS_RECORD, values);
	       pstated.execute();
	     }
	     catch( Exception e ) {
	     	e.printStackTrace();
	      throw new DAOSysException("Exception: "+ e.getMessage() );
	     }
	     finally {
	        closeAll(dbConnection,pstated,rs);
	     }

	     // The same object is returned unchanged; nothing produced by the insert is read back into
	     // it.
	     return x;
	    }

	    //Delete Record
	    public void deleteRecord(BrpPermission x) throws DAOSysException {
	         ResultSet rs = null;
	         PreparedStatement pstated = null;

	         try {
	             stablishConnection();
                            // Delete passes the same two values in the same order as insert, so
                            // DEL_RECORD takes idproject then idcrmcontact.
                            Object [] values =  x.getParameterValues();

	                pstated = super.buildSQLStatement(dbConnection, XML_DEL_RECORD, values);
	                pstated.execute();

	        } catch( SQLException sqle ) {
	            throw new DAOSysException("SQLException: "+ sqle.getMessage() );
	        } catch ( Exception e ) {
	        	e.printStackTrace();
	        	throw new DAOSysException("Exception: "+ e.getMessage() );
	        } finally {
	            closeAll(dbConnection,pstated,rs);
	        }

	    }




}
