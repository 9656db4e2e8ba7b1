/*
 * Reads and writes logon ticket log rows through the inherited daoGeneric helpers, using SQL
 * statements looked up by key from the LogonTicketLog.xml resource beside this class. The
 * constructor must succeed first: it records the database name and loads the statements that every
 * method then selects by key. Write methods call stablishConnection, build a PreparedStatement on
 * the inherited dbConnection, execute it and close everything in finally. Reads go through
 * getGenericRecord or getPageRecords with the model class name, so rows come back as
 * LogonTicketLog objects. Failures reach callers as DAOSysException.
 */
package com.valnomex.esigna.logon.data.tablespace.logonTicketLog;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class LogonTicketLogDAOGeneric extends daoGeneric {

  private static final boolean TRACE = false;


  // Constantes para definir las referencias a los sentencias en el XML
  private static final String XML_INS_RECORD = "INS_RECORD";
  private static final String XML_UPD_RECORD = "UPD_RECORD";
  private static final String XML_GET_RECORD = "GET_RECORD";
  private static final String XML_DEL_RECORD = "DEL_RECORD";
  private static final String XML_GET_ALL_RECORDS_TICKET = "GET_ALL_RECORDS_TICKET";
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

  // Nombre del fichero con las sentencias SQL
  private static final String TABLE_NAME = "LogonTicketLog";

  // Constructor
  public LogonTicketLogDAOGeneric(String pDatabase) throws DAOSysException {

  // Cargar todas las instrucciones SQL
  try {
      // getResourceAsStream resolves the name relative to this class's package and returns null
      // when the resource is absent; any exception while loading is rethrown as DAOSysException
      // keeping only its message.
      InputStream is = LogonTicketLogDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
      super.mDatabase = pDatabase;
      super.loadSQLStatements(is);
    } catch (Exception exception) {
      throw new DAOSysException(exception.getMessage());
    }
  }

  public LogonTicketLog insertRecord(LogonTicketLog x) throws DAOSysException {
    ResultSet resultSet = null;
    PreparedStatement statement = null;
    try {
      stablishConnection();
      // Values bind in fieldNames order (idticket, fhalta, caller_identifier), so INS_RECORD must
      // list its placeholders in that order.
      Object[] parameterValues = x.getParameterValues();
      statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
      statement.execute();
    }
    catch (Exception exception) {
      exception.printStackTrace();
      throw new DAOSysException("Exception: " + exception.getMessage());
    }
    finally {
      closeAll(dbConnection, statement, resultSet);
    }
      // Returns the same object it was given, unchanged by this method.
      return x;
  }

  public LogonTicketLog getRecord(String idticket) throws DAOSysException {
    try {
      Object[] parameterValues = { idticket };
      LogonTicketLog e = (LogonTicketLog) getGenericRecord(XML_GET_RECORD,parameterValues,
                                                  LogonTicketLog.class.getName());
      return e;
    }
    catch (Exception exception) {
      exception.printStackTrace();
      throw new DAOSysException("SQLException: " + exception.getMessage());
    }
  }

  /**
   * Declares no checked exception yet throws DAOSysException, which compiles only because that
   * exception type is unchecked.
   */
  public LogonTicketLog[] getAllRecordsTicket(String idticket) {
    try {

      Object[] parameterValues = { idticket };
      Vector vec = getPageRecords(XML_GET_ALL_RECORDS_TICKET,parameterValues,
                                          LogonTicketLog.class.getName());
      // An array sized to the vector is filled in place by toArray; no matching rows give a
      // zero-length array.
      LogonTicketLog[] rtn = new LogonTicketLog[vec.size()];
      vec.toArray(rtn);
      return rtn;
    }
    catch (Exception exception) {
      exception.printStackTrace();
      throw new DAOSysException("SQLException: " + exception.getMessage());
    }

  }

  public LogonTicketLog[] getAllRecords() {
    try {
      // No values are bound for this statement, so null is passed as the parameter array.
      Vector vec = getPageRecords(XML_GET_ALL_RECORDS,null,
                                          LogonTicketLog.class.getName());
      LogonTicketLog[] rtn = new LogonTicketLog[vec.size()];
      vec.toArray(rtn);
      return rtn;
    }
    catch (Exception exception) {
      exception.printStackTrace();
      throw new DAOSysException("SQLException: " + exception.getMessage());
    }

  }

  public LogonTicketLog updateRecord(LogonTicketLog x) throws DAOSysException {
    ResultSet resultSet = null;
    PreparedStatement statement = null;
    try {

    stablishConnection();
    // This order differs from getParameterValues: fhalta, caller id, then idticket last, so
    // UPD_RECORD must place the key placeholder last.
    Object[] parameterValues = { x.getFhalta(), x.getCallerId(), x.getIdticket() };
    statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
    statement.execute();

  }
  catch (Exception exception) {
    // Unlike the other methods, failures here are rethrown without printing a stack trace.
    throw new DAOSysException("Exception: " + exception.getMessage());
  }
  finally {
    closeAll(dbConnection, statement, resultSet);
  }
  return x;

  }


  public void deleteRecord(String idticket) throws DAOSysException {
    ResultSet resultSet = null;
    PreparedStatement statement = null;
    try {

    stablishConnection();
    Object[] parameterValues = { idticket };
    statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
    statement.execute();
 }
 catch (java.sql.SQLException exception) {
      // SQL errors are rethrown without a stack trace; only the message survives in the
      // DAOSysException.
      throw new DAOSysException("SQLException: " + exception.getMessage());
 }
 catch (Exception ex) {
   // Any other exception is printed and also reaches the caller as DAOSysException.
   ex.printStackTrace();
   throw new DAOSysException("Exception: " + ex.getMessage());
 }
 finally {
 closeAll(dbConnection, statement, resultSet);
 }
  }



}
