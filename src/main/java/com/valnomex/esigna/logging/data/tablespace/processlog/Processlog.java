/*
 * Holds one process log row as a map from lower-case column name to value: its own id, the process
 * and log event ids it points to, a creation date and a comment. Typed getters cast the stored
 * values back. getParameterValues turns the map into an array in the fixed order of fieldNames,
 * which the data-access class passes to its insert statement.
 */
package com.valnomex.esigna.logging.data.tablespace.processlog;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Processlog implements DAOModel, Serializable
{
   protected static final String FLD_IDPROCESSLOG = "idprocesslog";

   protected static final String FLD_IDPROCESO = "idproceso";

   protected static final String FLD_IDLOGEVENT = "idlogevent";

   protected static final String FLD_CREATIONDATE = "creationdate";

   protected static final String FLD_COMMENT = "comment";

   /**
    * This order is the statement parameter order, five slots from idprocesslog to comment; a field
    * never set yields null in its slot.
    */
   private String[] fieldNames = { FLD_IDPROCESSLOG, FLD_IDPROCESO,
      FLD_IDLOGEVENT, FLD_CREATIONDATE, FLD_COMMENT };

   private HashMap fields = new HashMap();

   public Processlog()
   {
   }

   public Processlog(Integer pIdprocesslog)
   {
      this.setFieldValue(FLD_IDPROCESSLOG, pIdprocesslog);
   }

   public Processlog(Integer pIdprocesslog, Integer pIdproceso,
      Integer pIdlogevent, Date pCreationdate, String pComment)
   {
      this.setFieldValue(FLD_IDPROCESSLOG, pIdprocesslog);
      this.setFieldValue(FLD_IDPROCESO, pIdproceso);
      this.setFieldValue(FLD_IDLOGEVENT, pIdlogevent);
      this.setFieldValue(FLD_CREATIONDATE, pCreationdate);
      this.setFieldValue(FLD_COMMENT, pComment);
   }

   public Object[] getParameterValues()
   {
      Object[] params = new Object[fieldNames.length];
      for (int i = 0; i < fieldNames.length; i++)
         params[i] = fields.get(fieldNames[i].toLowerCase());

      return params;
   }

   /**
    * Keys are lower-cased, so "COMMENT" and "comment" set the same entry and the lower-case
    * getters find it; a null pName throws NullPointerException.
    */
   public void setFieldValue(String pName, Object pValue)
   {
      fields.remove(pName.toLowerCase());
      fields.put(pName.toLowerCase(), pValue);
   }

   public Integer getIdprocesslog()
   {
      return (Integer) fields.get(FLD_IDPROCESSLOG);
   }

   public Integer getIdproceso()
   {
      return (Integer) fields.get(FLD_IDPROCESO);
   }

   public Integer getIdlogevent()
   {
      return (Integer) fields.get(FLD_IDLOGEVENT);
   }

   /**
    * Stored as a java.util.Date; a value of any other type set through setFieldValue fails here
    * with ClassCastException.
    */
   public Date getCreationdate()
   {
      return (Date) fields.get(FLD_CREATIONDATE);
   }

   public String getComment()
   {
      return (String) fields.get(FLD_COMMENT);
   }

}
