/*
 * Holds one action record in a map from field name to value; the DAO identifies a record by the
 * three values idaction, idtramite and idinstitucion. Only the six names in fieldNames reach
 * getParameterValues, which the DAO binds for inserts. descrip, usu, nombre and ape have getters
 * but no setters, so they can be filled only through setFieldValue and are never sent as insert
 * parameters. getFormattedFecha and getFullName derive display text from the stored values.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraAction;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class GtraAction implements DAOModel, Serializable {
   protected static final String FLD_IDACTION = "idaction";
   protected static final String FLD_IDTRAMITE = "idtramite";
   protected static final String FLD_IDINSTITUCION = "idinstitucion";
   protected static final String FLD_IDTIPOACCION = "idtipoaccion";
   protected static final String FLD_FECHA = "fecha";
   protected static final String FLD_IDUSER = "iduser";
   protected static final String FLD_DESCRIP = "descrip";
   protected static final String FLD_USU = "usu";
   protected static final String FLD_NOMBRE = "nombre";
   protected static final String FLD_APE = "ape";
   /**
    * Order of the insert parameters; the read-only fields descrip, usu, nombre and ape are
    * deliberately absent from it.
    */
   private String[] fieldNames = new String[]{"idaction", "idtramite", "idinstitucion", "idtipoaccion", "fecha", "iduser"};
   /**
    * Raw map; a missing key reads back as null through every getter.
    */
   private HashMap fields = new HashMap();

   public GtraAction() {
   }

   /**
    * Sets only the three identifying values; the other three slots stay null in
    * getParameterValues.
    */
   public GtraAction(Integer idaction, Integer idtramite, Integer idinstitucion) {
      this.setFieldValue("idaction", idaction);
      this.setFieldValue("idtramite", idtramite);
      this.setFieldValue("idinstitucion", idinstitucion);
   }

   public GtraAction(Integer idaction, Integer idtramite, Integer idinstitucion, Integer idtipoaccion, Date fecha, Integer iduser) {
      this.setFieldValue("idaction", idaction);
      this.setFieldValue("idtramite", idtramite);
      this.setFieldValue("idinstitucion", idinstitucion);
      this.setFieldValue("idtipoaccion", idtipoaccion);
      this.setFieldValue("fecha", fecha);
      this.setFieldValue("iduser", iduser);
   }

   /**
    * E.g. after the three-argument constructor with 1, 2, 3 this yields {1, 2, 3, null, null,
    * null}.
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

   public Integer getIdaction() {
      return (Integer)this.fields.get("idaction");
   }

   public void setIdaction(Integer value) {
      this.setFieldValue("idaction", value);
   }

   public Integer getIdtramite() {
      return (Integer)this.fields.get("idtramite");
   }

   public void setIdtramite(Integer value) {
      this.setFieldValue("idtramite", value);
   }

   public Integer getIdinstitucion() {
      return (Integer)this.fields.get("idinstitucion");
   }

   public void setIdinstitucion(Integer value) {
      this.setFieldValue("idinstitucion", value);
   }

   public Integer getIdtipoaccion() {
      return (Integer)this.fields.get("idtipoaccion");
   }

   public void setIdtipoaccion(Integer value) {
      this.setFieldValue("idtipoaccion", value);
   }

   public Date getFecha() {
      return (Date)this.fields.get("fecha");
   }

   public void setFecha(Date value) {
      this.setFieldValue("fecha", value);
   }

   public Integer getIduser() {
      return (Integer)this.fields.get("iduser");
   }

   public void setIduser(Integer value) {
      this.setFieldValue("iduser", value);
   }

   /**
    * Any exception from the cast or from AppFormatter.formatDate is turned into an empty string
    * instead of propagating.
    */
   public String getFormattedFecha() {
      try {
         Date d = (Date)this.fields.get("fecha");
         return AppFormatter.formatDate(d);
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Joins trimmed ape and nombre with one space, skipping null or blank parts: ape " A " and
    * nombre "B" give "A B", only nombre "B" gives "B", and both missing give "".
    */
   public String getFullName() {
      String cn = "";
      if (this.getApe() != null && !this.getApe().trim().equals("")) {
         cn = this.getApe().trim();
      }

      if (this.getNombre() != null && !this.getNombre().trim().equals("")) {
         if (!cn.equals("")) {
            cn = cn + " " + this.getNombre().trim();
         } else {
            cn = this.getNombre().trim();
         }
      }

      return cn;
   }

   /**
    * Read-only here; a value appears only if set through setFieldValue under "descrip".
    */
   public String getDescrip() {
      return (String)this.fields.get("descrip");
   }

   public String getUsu() {
      return (String)this.fields.get("usu");
   }

   public String getNombre() {
      return (String)this.fields.get("nombre");
   }

   public String getApe() {
      return (String)this.fields.get("ape");
   }
}
