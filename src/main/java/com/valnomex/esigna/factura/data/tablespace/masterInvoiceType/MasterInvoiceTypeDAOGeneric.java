/*
 * Reads and writes MasterInvoiceType rows through SQL statements that are loaded by key from an
 * XML resource when the object is constructed. Insert, update and delete each open a connection
 * with stablishConnection, build a PreparedStatement from a key and a parameter array, execute it,
 * and close everything in finally. Single-row and list reads go through the inherited
 * getGenericRecord and getPageRecords. insertRecord takes the new id from the AUTINC_ID query
 * before it builds its parameters. Failures reach the caller as DAOSysException and carry only the
 * original message.
 */
package com.valnomex.esigna.factura.data.tablespace.masterInvoiceType;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Esta clase es la encargada de realizar el acceso a la base de datos de la tabla MasterInvoiceType.
 */
public class MasterInvoiceTypeDAOGeneric extends daoGeneric
{
  private static final boolean TRACE = false;

  /**
   * Each key names a statement in MasterInvoiceType.xml, so every key must match an entry in that
   * resource.
   */
  private static final String XML_AUTOINC_ID = "AUTINC_ID";
  private static final String XML_INS_RECORD = "INS_RECORD";
  private static final String XML_UPD_RECORD = "UPD_RECORD";
  private static final String XML_GET_RECORD = "GET_RECORD";
  private static final String XML_DEL_RECORD = "DEL_RECORD";
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
  private static final String XML_GET_ALLIDTYPE_BYDESCRIPTION = "GET_RECORD_DESCRIPCION";

  private static final String TABLE_NAME = "MasterInvoiceType";

  public MasterInvoiceTypeDAOGeneric(String ipDatabase) throws DAOSysException
  {
    InputStream is = null;

    try
    {
      is = MasterInvoiceTypeDAOGeneric.class.getResourceAsStream(new StringBuilder().append(TABLE_NAME).append(".xml").toString());
      super.mDatabase = ipDatabase;
      super.loadSQLStatements(is);
    }
    catch (Exception ex)
    {
      throw new DAOSysException(ex.getMessage());
    }
  }

  /**
   * Replaces any id already in rec with the value from getMAXRecord, inserts idtype and
   * descripcion, and returns the same rec object, which now carries the assigned id. The id query
   * and the insert share the connection opened at the start, and finally closes it even when the
   * insert fails.
   */
  public MasterInvoiceType insertRecord(MasterInvoiceType rec) throws DAOSysException
  {
    // var's
    ResultSet rs = null;
    PreparedStatement ps = null;
    MasterInvoiceType rtn;

    try
    {
      // get db conn
      stablishConnection();

      // sets current sequence number to the record
      rec.setFieldValue(MasterInvoiceType.FLD_IDTYPE, getMAXRecord());

      // params
      Object[] params = rec.getParameterValues();

      // get ps
      ps = buildSQLStatement(dbConnection, XML_INS_RECORD, params);

      // execute ps
      ps.execute();

      // set return value
      rtn = rec;
    }
    catch (Exception e)
    {
      // The wrapping exception keeps only the message, not the cause, so this printed trace is the
      // only place the original stack appears.
      e.printStackTrace();

      throw new DAOSysException(new StringBuilder().append("Exception: ").append(e.getMessage()).toString());
    }
    finally
    {
      // close conn
      closeAll(dbConnection, ps, rs);
    }

    // return
    return (rtn);
  }

  /**
   * Uses dbConnection as it is, so it must be called after stablishConnection. It closes only the
   * statement and result set, leaving the connection to the caller's finally. It returns the first
   * column of the first row, and a 0 or a missing row both become 1. JDBC getInt also returns 0
   * for SQL NULL, so an empty-table NULL becomes 1, while a result of 7 gives 7.
   */
  private Integer getMAXRecord()
  {
    ResultSet rs = null;
    PreparedStatement ps = null;
    Integer rtn;
    // get max id
    try
    {
      ps = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

      rs = ps.executeQuery();

      if (rs.first())
      {
        int resultado = rs.getInt(1);
        if (resultado == 0)
        {
          resultado = 1;
        }
        rtn = new Integer(resultado);
      } else
      {
        rtn = new Integer(1);
      }

    }
    catch (SQLException e)
    {
      // The method declares no throws clause, so DAOSysException must be unchecked.
      throw new DAOSysException(new StringBuilder().append("SQLException: ").append(e.getMessage()).toString());
    }
    finally
    {
      closeAll(ps, rs);
    }

    return (rtn);
  }

  /**
   * Delegates to the inherited getGenericRecord, which builds the result from the class name; any
   * exception, not only SQL ones, is printed and rethrown with the prefix "SQLException: ".
   */
  public MasterInvoiceType getRecord(Integer pIdtype) throws DAOSysException
  {
    MasterInvoiceType rtn = null;
    try
    {
      Object[] params = { pIdtype };

      rtn = (MasterInvoiceType)getGenericRecord(XML_GET_RECORD, params, MasterInvoiceType.class.getName());

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new DAOSysException(new StringBuilder().append("SQLException: ").append(e.getMessage()).toString());
    }

    // return
    return (rtn);
  }

  /**
   * Copies the Vector into an array of exactly its size, in Vector order, so an empty Vector gives
   * a zero-length array rather than null.
   */
  public MasterInvoiceType[] getAllRecords()
  {
    try
    {
      // get all records
      Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, MasterInvoiceType.class.getName());

      // fill return array
      MasterInvoiceType[] rtn = new MasterInvoiceType[vec.size()];
      vec.toArray(rtn);

      // return
      return (rtn);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new DAOSysException(new StringBuilder().append("SQLException: ").append(e.getMessage()).toString());
    }
  }

  /**
   * Works like getRecord, but filters on the description column through GET_RECORD_DESCRIPCION and
   * wraps errors the same way.
   */
  public MasterInvoiceType getTypeByDescripcion(java.lang.String pValue)
  {
    MasterInvoiceType rtn = null;
    try
    {
      Object[] params = { pValue };

      rtn = (MasterInvoiceType)getGenericRecord(XML_GET_ALLIDTYPE_BYDESCRIPTION, params, MasterInvoiceType.class.getName());

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new DAOSysException(new StringBuilder().append("SQLException: ").append(e.getMessage()).toString());
    }

    // return
    return (rtn);
  }

  /**
   * The parameter order here is descripcion then idtype, unlike getParameterValues, so UPD_RECORD
   * must take the description first and the id second. The method returns rec unchanged and does
   * not check how many rows the statement changed. Unlike insertRecord, it rethrows failures
   * without printing a trace.
   */
  public MasterInvoiceType updateRecord(MasterInvoiceType rec) throws DAOSysException
  {
    // var's
    ResultSet rs = null;
    PreparedStatement ps = null;
    MasterInvoiceType rtn;

    try
    {
      // get db conn
      stablishConnection();

      // build sql parameters
      Object[] params = { rec.getDescripcion(), rec.getIdtype() };

      // get ps
      ps = buildSQLStatement(dbConnection, XML_UPD_RECORD, params);

      // execute ps
      ps.execute();

      // set return value
      rtn = rec;
    }
    catch (Exception e)
    {
      throw new DAOSysException(new StringBuilder().append("Exception: ").append(e.getMessage()).toString());
    }
    finally
    {
      // close conn
      closeAll(dbConnection, ps, rs);
    }

    // return
    return (rtn);
  }

  /**
   * Any exception reaches the caller as a DAOSysException. Exceptions other than SQLException are
   * also printed.
   */
  public void deleteRecord(Integer pIdtype) throws DAOSysException
  {
    // var's
    ResultSet rs = null;
    PreparedStatement ps = null;

    try
    {
      // get db conn
      stablishConnection();

      // build sql parameters
      Object[] params = { pIdtype };

      // get ps
      ps = buildSQLStatement(dbConnection, XML_DEL_RECORD, params);

      // execute ps
      ps.execute();
    }
    catch (SQLException e)
    {
      throw new DAOSysException(new StringBuilder().append("SQLException: ").append(e.getMessage()).toString());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new DAOSysException(new StringBuilder().append("Exception: ").append(e.getMessage()).toString());
    }
    finally
    {
      // close conn
      closeAll(dbConnection, ps, rs);
    }
  }
}
