/*
 * Holds one process row as a map from lower-case column name to value, with typed getters for the
 * process, user and service ids. getParameterValues turns the map into an array in the fixed order
 * of fieldNames, which the data-access class passes to its insert statement.
 */
package com.valnomex.esigna.logging.data.tablespace.procesos;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class Procesos implements DAOModel, Serializable
{
   protected static final String FLD_IDPROCESO = "idproceso";

   protected static final String FLD_IDUSER = "iduser";

   protected static final String FLD_IDSERVICE = "idservice";

   /**
    * This order is the statement parameter order: idproceso, iduser, idservice; a field never set
    * yields null in its slot.
    */
   private String[] fieldNames = { FLD_IDPROCESO, FLD_IDUSER, FLD_IDSERVICE };

   private HashMap fields = new HashMap();

   public Procesos()
   {
   }

   public Procesos(Integer pIdproceso)
   {
      this.setFieldValue(FLD_IDPROCESO, pIdproceso);
   }

   public Procesos(Integer pIdproceso, Integer pIduser, Integer pIdservice)
   {
      this.setFieldValue(FLD_IDPROCESO, pIdproceso);
      this.setFieldValue(FLD_IDUSER, pIduser);
      this.setFieldValue(FLD_IDSERVICE, pIdservice);
   }

   public Object[] getParameterValues()
   {
      Object[] params = new Object[fieldNames.length];
      for (int i = 0; i < fieldNames.length; i++)
         params[i] = fields.get(fieldNames[i].toLowerCase());

      return params;
   }

   /**
    * Keys are lower-cased, so "IDUSER" and "iduser" set the same entry and the lower-case getters
    * find it; a null pName throws NullPointerException.
    */
   public void setFieldValue(String pName, Object pValue)
   {
      fields.remove(pName.toLowerCase());
      fields.put(pName.toLowerCase(), pValue);
   }

   public Integer getIdproceso()
   {
      return (Integer) fields.get(FLD_IDPROCESO);
   }

   public Integer getIduser()
   {
      return (Integer) fields.get(FLD_IDUSER);
   }

   public Integer getIdservice()
   {
      return (Integer) fields.get(FLD_IDSERVICE);
   }

}
