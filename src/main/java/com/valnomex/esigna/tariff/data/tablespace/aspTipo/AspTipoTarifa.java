/*
 * Holds one tariff-type row as a map from field name to value, and every typed setter and
 * constructor writes through setFieldValue. getParameterValues reads the map back in fieldNames
 * order, idtipo then descripcion, which is the array AspTipoTarifaDAOGeneric binds for its insert
 * statement.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspTipo;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class AspTipoTarifa implements DAOModel, Serializable {
   protected static final String FLD_IDTIPO = "idtipo";
   protected static final String FLD_DESCRIPCION = "descripcion";
   /**
    * Fixes the order and membership of getParameterValues; a value stored under any other key
    * stays in the map but is never returned there.
    */
   private String[] fieldNames = new String[]{"idtipo", "descripcion"};
   /**
    * Raw map keyed by the field-name strings; a key never set reads back as null, so the getters
    * return null rather than failing.
    */
   private HashMap fields = new HashMap();

   public AspTipoTarifa() {
   }

   public AspTipoTarifa(Integer idtipo) {
      this.setFieldValue("idtipo", idtipo);
   }

   public AspTipoTarifa(Integer idtipo, String descripcion) {
      this.setFieldValue("idtipo", idtipo);
      this.setFieldValue("descripcion", descripcion);
   }

   /**
    * Unset fields come out as null in their slot, e.g. new AspTipoTarifa(5) yields {5, null}.
    */
   public Object[] getParameterValues() {
      Object[] values = new Object[this.fieldNames.length];

      for(int i = 0; i < this.fieldNames.length; ++i) {
         values[i] = this.fields.get(this.fieldNames[i]);
      }

      return values;
   }

   public void setFieldValue(String name, Object value) {
      this.fields.remove(name);
      this.fields.put(name, value);
   }

   public Integer getIdtipo() {
      return (Integer)this.fields.get("idtipo");
   }

   public void setIdtipo(Integer value) {
      this.setFieldValue("idtipo", value);
   }

   public String getDescripcion() {
      return (String)this.fields.get("descripcion");
   }

   public void setDescripcion(String value) {
      this.setFieldValue("descripcion", value);
   }
}
