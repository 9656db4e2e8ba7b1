/*
 * Holds one logon ticket log row as a map from column name to value, with typed getters and
 * setters for the ticket id, its fhalta date and the caller identifier. getParameterValues hands
 * the three values to the DAO in the fixed column order of fieldNames, so statements that bind
 * them by position depend on that order. Columns never set come out as null.
 */
package com.valnomex.esigna.logon.data.tablespace.logonTicketLog;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class LogonTicketLog implements DAOModel, Serializable {

  // LogonTicketLog Fields
  protected static final String FLD_IDTICKET = "idticket";
  protected static final String FLD_FHALTA = "fhalta";
  protected static final String FLD_CALLER_ID = "caller_identifier";

  // Nombres de los campos en la BBDD, en el orden de los parámetros
  private String[] fieldNames =
      {
          FLD_IDTICKET, FLD_FHALTA,
          FLD_CALLER_ID};

  /**
   * Column name to value; a key missing from the map reads as null in every getter and in
   * getParameterValues.
   */
  private HashMap fields = new HashMap();

  // Constructor
  public LogonTicketLog() {
  }

  public LogonTicketLog(String idticket) {
    setFieldValue(FLD_IDTICKET,idticket);
  }

  public LogonTicketLog(String idticket, java.util.Date fhalta, String callerId) {
    setFieldValue(FLD_IDTICKET, idticket);
    setFieldValue(FLD_FHALTA, fhalta);
    setFieldValue(FLD_CALLER_ID, callerId);
  }

  /**
   * Example: after new LogonTicketLog("T1") the result is {"T1", null, null}, in fieldNames order.
   */
  public Object[] getParameterValues() {

    Object[] values = new Object [fieldNames.length];

    for (int i = 0; i < fieldNames.length; i++) {
      values[i] = fields.get(fieldNames[i]);
    }

    return values;

  }

  public void setFieldValue(String name, Object value) {
    // The remove before put ends in the same state as a plain put: the name maps to the new value,
    // null included.
    fields.remove(name);
    fields.put(name, value);
  }


  // Methods
  public String getIdticket() {
    return (String) fields.get(FLD_IDTICKET);
  }

  public void setIdticket(String value) {
    setFieldValue(FLD_IDTICKET,value);
  }

  public java.util.Date getFhalta() {
    return (Date) fields.get(FLD_FHALTA);
  }

  public void setFhalta(java.util.Date value) {
    setFieldValue(FLD_FHALTA,value);
  }

  /**
   * Any exception from the cast or from the formatter yields an empty string instead of reaching
   * the caller.
   */
  public String getFormattedFhalta() {
  try {
      Date d = (Date) fields.get(FLD_FHALTA);
      return AppFormatter.formatDate(d);
  } catch (Exception e) {
      return "";
  }
  }

  public void setFormattedFhalta(String value) {
  setFieldValue(FLD_FHALTA, AppFormatter.getDate(value));
}

  public String getCallerId() {
    return (String) fields.get(FLD_CALLER_ID);
  }

  public void setCallerId(String value) {
    setFieldValue(FLD_CALLER_ID,value);
  }

  /**
   * Unset fields print as "null" because StringBuffer.append writes that for null references, and
   * the date uses Date.toString rather than AppFormatter.
   */
  public String toString() {
    StringBuffer sb = null;
    try {
      StringBuffer sb1 = new StringBuffer("LogonTicketLog - [");
      sb1.append(getIdticket());
      sb1.append(", ");
      sb1.append(getFhalta());
      sb1.append(", ");
      sb1.append(getCallerId());
      sb1.append(']');
      return sb1.toString();
    }
    finally {
      sb = null;
    }

  }


}
