/*
 * Holds one log event row as a map from lower-case column name to value, with typed getters for
 * id, name and the user-event flag. getParameterValues turns the map into an array in the fixed
 * order of fieldNames, and the data-access class passes that array to its insert statement.
 */
package com.valnomex.esigna.logging.data.tablespace.logEvent;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class LogEvent implements DAOModel, Serializable
{
   protected static final String FLD_IDLOGEVENT = "idlogevent";

   protected static final String FLD_NAME = "name";

   protected static final String FLD_ISUSEREVENT = "isuserevent";

   /**
    * This order is the statement parameter order: id, name, isuserevent; a field never set yields
    * null in its slot.
    */
   private String[] fieldNames = { FLD_IDLOGEVENT, FLD_NAME,
      FLD_ISUSEREVENT };

   private HashMap fields = new HashMap();

   public LogEvent()
   {
   }

   public LogEvent(Integer pIdlogevent)
   {
      this.setFieldValue(FLD_IDLOGEVENT, pIdlogevent);
   }

   public LogEvent(Integer pIdlogevent, String pName, Integer pIsuserevent)
   {
      this.setFieldValue(FLD_IDLOGEVENT, pIdlogevent);
      this.setFieldValue(FLD_NAME, pName);
      this.setFieldValue(FLD_ISUSEREVENT, pIsuserevent);
   }

   public Object[] getParameterValues()
   {
      Object[] params = new Object[fieldNames.length];
      for (int i = 0; i < fieldNames.length; i++)
         params[i] = fields.get(fieldNames[i].toLowerCase());

      return params;
   }

   /**
    * Keys are lower-cased, so "NAME" and "name" set the same entry and the lower-case getters find
    * it; a null pName throws NullPointerException.
    */
   public void setFieldValue(String pName, Object pValue)
   {
      fields.remove(pName.toLowerCase());
      fields.put(pName.toLowerCase(), pValue);
   }

   public Integer getIdlogevent()
   {
      return (Integer) fields.get(FLD_IDLOGEVENT);
   }

   public String getName()
   {
      return (String) fields.get(FLD_NAME);
   }

   public Integer getIsuserevent()
   {
      return (Integer) fields.get(FLD_ISUSEREVENT);
   }

}
