package com.valnomex.esigna.tariff.data.tablespace.aspServicios;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO for AspServiciosContratados. Its SQL comes from AspServiciosContratados.xml beside this
 * class. Unlike AspPaquete, the key is a single id that this class assigns on insert.
 */
public class AspServiciosContratadosDAOGeneric extends daoGeneric {
  private static final boolean TRACE = false;

  // keys of the SQL commands for each operation
  private static final String XML_AUTOINC_ID = "AUTINC_ID";
  private static final String XML_INS_RECORD = "INS_RECORD";
  private static final String XML_UPD_RECORD = "UPD_RECORD";
  private static final String XML_GET_RECORD = "GET_RECORD";
  private static final String XML_DEL_RECORD = "DEL_RECORD";
  private static final String XML_DEL_RECORD_BY_IDDIAG = "DEL_RECORD_BY_IDDIAG";
  private static final String XML_GET_RECORDS_BY_IDCONTRATO = "GET_RECORDS_BY_IDCONTRATO";
  private static final String XML_GET_RECORDS_BY_IDCONTRATO_IDDIAG = "GET_RECORDS_BY_IDCONTRATO_IDDIAG";
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
  // Table name
  private static final String TABLE_NAME = "AspServiciosContratados";
  /**
   * public constructor.
   * get the SQL statements from the correct XML
   */
  public AspServiciosContratadosDAOGeneric(String pDatabase) throws DAOSysException {
    try {
      InputStream is = AspServiciosContratadosDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
      super.mDatabase = pDatabase;
      super.loadSQLStatements(is);
    } catch (Exception E) {
      throw new DAOSysException(E.getMessage());
    }
  }

  /**
   * Insert a record in the table <code>AspServiciosContratados</code>
   */
  public AspServiciosContratados insertRecord(AspServiciosContratados x) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt=null;
    try {
      stablishConnection();
      // Any id the caller set is overwritten, and the caller's object gets the new id. The id is
      // read on the same connection just before the insert is built.
      x.setFieldValue("id", getMAXRecord());
      Object[] nf = x.getParameterValues();
      pstmt = buildSQLStatement(this.dbConnection,XML_INS_RECORD,nf);
      // execute the command
      pstmt.execute();
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("Exception: "+E.getMessage());
    } finally {
      this.closeAll(this.dbConnection, pstmt, rs);
    }
    // return record statement
    return x;
  }

  /**
   * Read the new id for the table <code>AspServiciosContratados</code>
   * from the AUTINC_ID query, using the already open connection.
   */
  private Integer getMAXRecord() {
    ResultSet rs=null;
    PreparedStatement pstmt=null;
    try {
      // This relies on this.dbConnection being already open, so it must run after
      // stablishConnection.
      pstmt = buildSQLStatement(this.dbConnection,XML_AUTOINC_ID,null);
      rs = pstmt.executeQuery();
      if (rs.first()) {
        // getInt reads SQL NULL as 0. A result of 0 or NULL gives id 1, no row at all also gives
        // 1, and any other value, for example 42, is used as is.
        int resultado = rs.getInt(1);
        // a result of 0 becomes 1
        if (resultado==0) resultado=1;
        return new Integer(resultado);
      }
      return new Integer(1);
    } catch (SQLException E) {
      // SQLException is wrapped. Any other runtime exception propagates unchanged to insertRecord,
      // which wraps it again.
      throw new DAOSysException("SQLException: "+E.getMessage());
    } finally {
      // Only the statement and result set are closed. The connection stays open for the insert
      // that follows.
      this.closeAll(pstmt, rs);
    }
  }

  /**
   * Retrieve a record from table <code>AspServiciosContratados</code>
   */
  public AspServiciosContratados getRecord(java.lang.Integer id) throws DAOSysException {
    try {
      // get into an object array all the parameter values
      Object[] arguments = {
        id
      };
      // return a generic table structure
      return (AspServiciosContratados)getGenericRecord(XML_GET_RECORD, arguments, AspServiciosContratados.class.getName());
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve all records from table <code>AspServiciosContratados</code>
   */
  public AspServiciosContratados[] getAllRecords() {
    try {
      Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspServiciosContratados.class.getName());
      // return a generic table structure
      AspServiciosContratados[] rtn = new AspServiciosContratados[vec.size()];
      vec.toArray(rtn);
      return rtn;
    } catch (Exception E) {
      E.printStackTrace();
      // The method has no throws clause, so DAOSysException must be unchecked.
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve all records with the given idcontrato from table <code>AspServiciosContratados</code>
   */
  public AspServiciosContratados[] getAllRecordsByIdcontrato(java.lang.Integer idcontrato) {
    try {
      Object[] arguments = {
        idcontrato
      };
      Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDCONTRATO, arguments, AspServiciosContratados.class.getName());
      // return a generic table structure
      AspServiciosContratados[] rtn = new AspServiciosContratados[vec.size()];
      vec.toArray(rtn);
      return rtn;
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Retrieve all records with the given idcontrato and iddiag from table <code>AspServiciosContratados</code>
   */
  public AspServiciosContratados[] getAllRecordsByIdcontratoIddiag(java.lang.Integer idcontrato,java.lang.Integer iddiag) {
    try {
      Object[] arguments = {
        idcontrato,
        iddiag
      };
      Vector vec = getPageRecords(XML_GET_RECORDS_BY_IDCONTRATO_IDDIAG, arguments, AspServiciosContratados.class.getName());
      // return a generic table structure
      AspServiciosContratados[] rtn = new AspServiciosContratados[vec.size()];
      vec.toArray(rtn);
      return rtn;
    } catch (Exception E) {
      E.printStackTrace();
      throw new DAOSysException("SQLException: "+E.getMessage());
    }
  }

  /**
   * Update a record from table <code>AspServiciosContratados</code>
   */
  public AspServiciosContratados updateRecord(AspServiciosContratados x) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt = null;
    try {
      stablishConnection();
      // get into an object array all the parameter values
      Object[] arguments = {
        x.getIdcontrato(),
        x.getIddiag(),
        x.getIdtarifa(),
        x.getIdoferta(),
        x.getIdpaquete(),
        x.getCantidad(),
        x.getId()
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
   * Delete a record from table <code>AspServiciosContratados</code>
   */
  public void deleteRecord(java.lang.Integer id) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt = null;

    try {
      stablishConnection();
      // get into an object array all the parameter values
      Object[] arguments = {
        id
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
   * Delete the records with the given iddiag from table <code>AspServiciosContratados</code>
   */
  public void deleteRecordByIddiag(java.lang.Integer iddiag) throws DAOSysException {
    ResultSet rs=null;
    PreparedStatement pstmt = null;

    try {
      stablishConnection();
      // get into an object array all the parameter values
      Object[] arguments = {
    	iddiag
      };
      // Only iddiag is bound, so matching rows are removed whatever their idcontrato.
      pstmt = buildSQLStatement(this.dbConnection,XML_DEL_RECORD_BY_IDDIAG,arguments);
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

  
}
