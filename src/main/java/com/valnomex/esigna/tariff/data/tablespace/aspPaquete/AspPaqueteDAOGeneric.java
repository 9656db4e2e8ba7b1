package com.valnomex.esigna.tariff.data.tablespace.aspPaquete;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO for the AspPaquete table. Its SQL text comes from AspPaquete.xml, which is looked up next to
 * this class, and each statement is found by one of the keys below. The record key is the pair
 * idpaquete and tarifa.
 */
public class AspPaqueteDAOGeneric extends daoGeneric {
  private static final boolean TRACE = false;

  // keys of the SQL commands for each operation
  private static final String XML_INS_RECORD = "INS_RECORD";
  private static final String XML_UPD_RECORD = "UPD_RECORD";
  private static final String XML_GET_RECORD = "GET_RECORD";
  private static final String XML_DEL_RECORD = "DEL_RECORD";
  private static final String XML_DEL_RECORD_PAQUET = "DEL_RECORD_PAQUET";
  private static final String XML_GET_RECORD_BY_IDPAQUETE = "GET_RECORD_BY_IDPAQUETE";
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
  private static final String XML_GET_ALL_ACTIVE_RECORDS = "GET_ALL_ACTIVE_RECORDS";
  // Table name
  private static final String TABLE_NAME = "AspPaquete";
  /**
   * public constructor.
   * get the SQL statements from the correct XML
   */
  public AspPaqueteDAOGeneric(String pDatabase) throws DAOSysException {
    try {
      // Any failure while loading is rethrown as DAOSysException with only the message. The
      // original exception is not attached.
      InputStream is = AspPaqueteDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
      super.mDatabase = pDatabase;
      super.loadSQLStatements(is);
    } catch (Exception E) {
      throw new DAOSysException(E.getMessage());
    }
  }

  /**
   * Insert a record in the table <code>AspPaquete</code>
   */
  public AspPaquete insertRecord(AspPaquete x) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt=null;
    try {
      stablishConnection();
      // Values are bound in fieldNames order: idpaquete, tarifa, descripcion, condiciones. No key
      // is generated here, so the caller must set both key fields.
      Object[] nf = x.getParameterValues();
      pstmt = buildSQLStatement(this.dbConnection,XML_INS_RECORD,nf);
      // execute the command
      pstmt.execute();
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("Exception: "+E.getMessage());
    } finally {
      // The connection and statement are closed after every call, on failure too. Each method
      // opens its own connection.
      this.closeAll(this.dbConnection, pstmt, rs);
    }
    // return record statement
    return x;
  }

  /**
   * Retrieve a record from table <code>AspPaquete</code>
   */
  public AspPaquete getRecord(java.lang.Integer idpaquete,java.lang.Integer tarifa) throws DAOSysException {
    try {
      // get into an object array all the parameter values
      Object[] arguments = {
        idpaquete,
        tarifa
      };
      // return a generic table structure
      return (AspPaquete)getGenericRecord(XML_GET_RECORD, arguments, AspPaquete.class.getName());
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve a record from table <code>AspPaquete</code>
   */
  public AspPaquete getRecordByIdpaquete(java.lang.Integer idpaquete) throws DAOSysException {
    try {
      // get into an object array all the parameter values
      Object[] arguments = {
        idpaquete
      };
      // return a generic table structure
      // This uses the same statement as getAllRecordsByIdpaquete. Since idpaquete is only part of
      // the key, several rows can match, yet a single object is returned.
      return (AspPaquete)getGenericRecord(XML_GET_RECORD_BY_IDPAQUETE, arguments, AspPaquete.class.getName());
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve all records with the given idpaquete from table <code>AspPaquete</code>
   */
  public AspPaquete[] getAllRecordsByIdpaquete(java.lang.Integer idpaquete) {
    try {
      Object[] arguments = {
        idpaquete
      };
      Vector vec = getPageRecords(XML_GET_RECORD_BY_IDPAQUETE, arguments, AspPaquete.class.getName());
      // return a generic table structure
      AspPaquete[] rtn = new AspPaquete[vec.size()];
      vec.toArray(rtn);
      return rtn;
    } catch (Exception E) {
      E.printStackTrace();
      // The method has no throws clause, so DAOSysException must be unchecked, and callers are not
      // forced to catch it.
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve all records from table <code>AspPaquete</code>
   */
  public AspPaquete[] getAllRecords() {
    try {
      Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspPaquete.class.getName());
      // return a generic table structure
      AspPaquete[] rtn = new AspPaquete[vec.size()];
      vec.toArray(rtn);
      return rtn;
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve all ACTIVE records from table <code>AspPaquete</code>
   */
  public AspPaquete[] getAllActiveRecords() {
    try {
      Vector vec = getPageRecords(XML_GET_ALL_ACTIVE_RECORDS, null, AspPaquete.class.getName());
      // return a generic table structure
      AspPaquete[] rtn = new AspPaquete[vec.size()];
      vec.toArray(rtn);
      return rtn;
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Update a record from table <code>AspPaquete</code>
   */
  public AspPaquete updateRecord(AspPaquete x) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt = null;
    try {
      stablishConnection();
      // get into an object array all the parameter values
      Object[] arguments = {
        x.getDescripcion(),
        x.getCondiciones(),
        x.getIdpaquete(),
        x.getTarifa()
      };
      pstmt = buildSQLStatement(this.dbConnection,XML_UPD_RECORD,arguments);
      // execute the command
      pstmt.execute();
    } catch (Exception E) {
      throw new DAOSysException("Exception: "+E.getMessage());
    } finally {
      this.closeAll(this.dbConnection, pstmt, rs);
    }
    // return record statement
    return x;
  }

  /**
   * Delete a record from table <code>AspPaquete</code>
   */
  public void deleteRecord(java.lang.Integer idpaquete,java.lang.Integer tarifa) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt = null;

    try {
      stablishConnection();
      // get into an object array all the parameter values
      Object[] arguments = {
        idpaquete,
        tarifa
      };
      pstmt = buildSQLStatement(this.dbConnection,XML_DEL_RECORD,arguments);
      // execute the command
      pstmt.execute();
    } catch (SQLException E) {
      throw new DAOSysException("SQLException: "+E.getMessage());
    } catch (Exception E) {
    	E.printStackTrace();
    	throw new DAOSysException("Exception: "+E.getMessage());
    } finally {
      this.closeAll(this.dbConnection, pstmt, rs);
    }
  }

  /**
   * Delete the records of a package from table <code>AspPaquete</code>
   */
  public void deleteRecordPaquet(java.lang.Integer idpaquete) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt = null;

    try {
      stablishConnection();
      // get into an object array all the parameter values
      Object[] arguments = {
        idpaquete
      };
      // Only idpaquete is bound, so every row of that package goes, whatever its tarifa.
      pstmt = buildSQLStatement(this.dbConnection,XML_DEL_RECORD_PAQUET,arguments);
      // execute the command
      pstmt.execute();
    } catch (SQLException E) {
      // As in deleteRecord, SQLException is rethrown; other exceptions are printed and
      // rethrown as well.
      throw new DAOSysException("SQLException: "+E.getMessage());
    } catch (Exception E) {
    	E.printStackTrace();
    	throw new DAOSysException("Exception: "+E.getMessage());
    } finally {
      this.closeAll(this.dbConnection, pstmt, rs);
    }
  }
}
