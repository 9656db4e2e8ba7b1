/*
 * Holds one format row as a map keyed by lower-case column names. The map is filled by the
 * three-argument constructor or by setFieldValue calls, and is read back through typed getters or
 * as a parameter array ordered like fieldNames.
 */
package com.valnomex.esigna.factura.data.tablespace.efacformat;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class EfacFormat implements DAOModel
{
   protected static final String ID = "idformat";
   protected static final String DESC = "description";
   protected static final String ACT = "active";

   //Atributos de EfacFormat
   private String [] fieldNames = {ID, DESC, ACT };

   /**
    * Every key is stored lower-cased, so the lower-case constants above are the only keys the
    * getters will find.
    */
   private HashMap fields = new HashMap();

   public EfacFormat() {}
   public EfacFormat(Integer id, String desc, Integer act)
   {
      // Null arguments become 0 or "" here, so a row built this way never yields null from
      // getParameterValues.
      setFieldValue(ID, (id==null) ? new Integer("0") : id);
      setFieldValue(DESC, (desc==null) ? "" : desc);
      setFieldValue(ACT, (act==null) ? new Integer("0") : act);
   }

   public Object[] getParameterValues()
   {
      // The result follows fieldNames order: idformat, description, active.
      Object[] values = new Object[fieldNames.length];
      for (int i=0; i<fieldNames.length; i++)
      {
         values[i] = fields.get(fieldNames[i].toLowerCase());
      }
      return values;
   }

   public void setFieldValue(String name, Object value)
   {
      // Lower-casing the name means "IDFORMAT" and "idformat" write the same entry.
      fields.remove(name.toLowerCase());
      fields.put(name.toLowerCase(), value);
   }

   public String getId()
   {Object id = fields.get(ID); return (id==null) ? null : id.toString();}

   public String getDesc()
   {return (String)fields.get(DESC);}

   public Integer getActive()
   {return (Integer)fields.get(ACT);}

}
