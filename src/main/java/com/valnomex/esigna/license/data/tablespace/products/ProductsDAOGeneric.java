/*
 * Inserts, reads, updates and deletes Products rows with SQL statements loaded from a Products.xml
 * resource beside this class. Write methods open a connection and bind an ordered value array to
 * the statement stored under a key. They then execute it and close everything in a finally block.
 * insertRecord first asks getMAXRecord for the new id on that same open connection, so the two
 * must run in that order. Failures are rethrown as DAOSysException holding only the original
 * message.
 */
package com.valnomex.esigna.license.data.tablespace.products;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProductsDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	// Claves de las sentencias SQL
  	private static final String     XML_AUTOINC_ID = "AUTINC_ID";
  	private static final String     XML_INS_RECORD = "INS_RECORD";
  	private static final String		XML_UPD_RECORD = "UPD_RECORD";
	private static final String		XML_GET_RECORD = "GET_RECORD";
	private static final String 	XML_DEL_RECORD = "DEL_RECORD";

  	// Tablas
  	private static final String    	TABLE_NAME = "Products";


	/************************************************************************
	   * Constructor for the ProductsDAOGeneric object
	   **************************************************************************/
	    public ProductsDAOGeneric(String pDatabase) throws DAOSysException {
	    	try {
				InputStream is = ProductsDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

				super.mDatabase = pDatabase;
				super.loadSQLStatements(is);
	    	}catch (Exception e) {
     			throw new DAOSysException(e.getMessage());
    		}
	    }

	    //Inserta un registro
	    public Products insertRecord(Products x) throws DAOSysException {
	    	ResultSet rs = null;
	    	PreparedStatement pstated = null;
	    	try {
	    		stablishConnection();
	    		// The id comes from the AUTINC_ID statement and overwrites any id the caller set;
	    		// it must be assigned before getParameterValues so that the insert binds it.
	    		x.setFieldValue("idproduct", this.getMAXRecord());
	    		Object [] values = x.getParameterValues();
	    		pstated = super.buildSQLStatement(dbConnection, XML_INS_RECORD, values);
	    		pstated.execute();



	    	} catch( Exception e ) {
	    		throw new DAOSysException("Exception: "+ e.getMessage() );
	    	} finally {
	    		closeAll(dbConnection,pstated,rs);
	    	}

	    	// The returned object is the argument itself, now carrying the id taken from
	    	// getMAXRecord.
	    	return x;
	    }//insertRecord


	    //Obtiene el identificador para el nuevo producto usando la conexión ya abierta
	    private Integer getMAXRecord(){

		// Reads the first column of the first row of AUTINC_ID on the connection that insertRecord
		// opened. It closes only the statement and result set, so that connection stays usable for
		// the insert. A value of 0, or no row at all, gives 1; a value of 7 gives 7.
		ResultSet rs = null;
	    	PreparedStatement pstated = null;
	    	try{
	    		pstated = super.buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
	    		rs= pstated.executeQuery();
	    		if (rs.first()){
	    			int resultado=rs.getInt(1);
	    			if (resultado==0){
	    				resultado=1;
	    			}
	    			return new Integer (resultado);
	    		}
	    		return new Integer(1);

	    	} catch( SQLException sqle ) {
	    		throw new DAOSysException("SQLException: "+ sqle.getMessage() );
	    	} finally {
	    		closeAll(pstated,rs);
	    	}
	    }//getMAXRecord

	/**
	   * Obtiene el producto con el identificador indicado
	   *
	   * @return el producto encontrado
	   * @exception DAOSysException
	   */
	  public Products getRecord(Integer idproduct) throws DAOSysException {
	    try {
	      Object[] values = { (idproduct) };
	      // getGenericRecord is given the Products class name and its result is cast back to
	      // Products; GET_RECORD is bound with the id alone.
	      Products r = (Products) getGenericRecord(XML_GET_RECORD, values, Products.class.getName());
	      return r;
	    }catch( Exception e ){
	      e.printStackTrace();
	      throw new DAOSysException("SQLException: "+ e.getMessage() );
	    }
	  }
	  //update Record
	    public Products updateRecord(Products x) throws DAOSysException {

	         ResultSet rs = null;
	         PreparedStatement pstated = null;

	         try{
	        	 stablishConnection();
	        	 // Only the name and the id are bound, name first, so sign and dirdemo on the
	        	 // object are not passed to UPD_RECORD.
	        	 Object [] values = { x.getName()
	        			 				 , x.getIdproduct() };
               	 pstated = super.buildSQLStatement(dbConnection, XML_UPD_RECORD, values);
                 pstated.execute();
	         }catch( Exception e ) {
	             throw new DAOSysException("Exception: "+ e.getMessage() );
	         } finally {
	             closeAll(dbConnection,pstated,rs);
	         }

	         return x;
	    }//updateRecord


	  //Delete Record
	    public void deleteRecord(Integer idproduct) throws DAOSysException {
	         ResultSet rs = null;
	         PreparedStatement pstated = null;

	         try {
	             stablishConnection();
	             Object [] values =  { (idproduct) };

	                pstated = super.buildSQLStatement(dbConnection, XML_DEL_RECORD, values);
	                pstated.execute();

	        } catch( SQLException sqle ) {
	            throw new DAOSysException("SQLException: "+ sqle.getMessage() );
	        }  catch ( Exception e ) {
	        	e.printStackTrace();
	        }
	        finally {
	            closeAll(dbConnection,pstated,rs);
	        }
	    }


}
