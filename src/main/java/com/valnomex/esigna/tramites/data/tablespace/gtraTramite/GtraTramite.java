/*
 * Holds one procedure row as values in a HashMap keyed by column-name strings. Every constructor
 * and setter writes through setFieldValue, and every getter reads the same map back with a cast.
 * getParameterValues turns nine of the columns, in a fixed order, into the array that the DAO's
 * insert binds. The institution name and the certificate array live in the same map but stay
 * outside that array. getEstado derives a status string from the two date columns.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraTramite;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.tramites.data.tablespace.gtraCertificados.GtraCertificados;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Class Definition for GtraTramite
 */

public class GtraTramite implements DAOModel, Serializable {

    /**
     * The key constants are protected, so the DAO in the same package can address fields such as
     * the id directly. Each string is the map key under which its value is stored and read.
     */
    protected static final String FLD_IDTRAMITE =  "idtramite";
    protected static final String FLD_IDINSTITUCION =  "idinstitucion";
    protected static final String FLD_ORDEN =  "orden";
    protected static final String FLD_NOMBRE =  "nombre";
    protected static final String FLD_DESCRIPCION =  "descripcion";
    protected static final String FLD_URL =  "url";
    protected static final String FLD_FECHA_ALTA =  "fecha_alta";
    protected static final String FLD_FECHA_PUBLICACION =  "fecha_publicacion";
    protected static final String FLD_FECHA_BAJA =  "fecha_baja";
    /**
     * Certificados and nominst are stored in the same map but are absent from fieldNames, so
     * getParameterValues never returns them and the insert never writes them.
     */
    protected static final String FLD_CERTIFICADOS = "certificados";
    
    protected static final String FLD_NOMBRE_INST = "nominst";
    


    /**
     * fieldNames fixes the column order of the nine values returned by getParameterValues, while
     * fields holds the values themselves, keyed by the FLD_ strings.
     */
    private String[] fieldNames;
    private HashMap fields;

    public GtraTramite() {

        fields = new HashMap();
        fieldNames = new String[]{FLD_IDTRAMITE,FLD_IDINSTITUCION,FLD_ORDEN,FLD_NOMBRE,FLD_DESCRIPCION,FLD_URL,FLD_FECHA_ALTA,FLD_FECHA_PUBLICACION,FLD_FECHA_BAJA};
    }

    /**
     * Sets only the two identifier keys. Every other getter returns null until its value is set,
     * since HashMap.get yields null for absent keys.
     */
    public GtraTramite(Integer idtramite, Integer idinstitucion) {

        fields = new HashMap();
        fieldNames = new String[]{FLD_IDTRAMITE,FLD_IDINSTITUCION,FLD_ORDEN,FLD_NOMBRE,FLD_DESCRIPCION,FLD_URL,FLD_FECHA_ALTA,FLD_FECHA_PUBLICACION,FLD_FECHA_BAJA};
        setFieldValue(FLD_IDTRAMITE,idtramite);
        setFieldValue(FLD_IDINSTITUCION,idinstitucion);
    }

    public GtraTramite(Integer idtramite, Integer idinstitucion, Integer orden, String nombre, String descripcion, String url, Date fecha_alta, Date fecha_publicacion, Date fecha_baja) {

        fields = new HashMap();
        fieldNames = new String[]{FLD_IDTRAMITE,FLD_IDINSTITUCION,FLD_ORDEN,FLD_NOMBRE,FLD_DESCRIPCION,FLD_URL,FLD_FECHA_ALTA,FLD_FECHA_PUBLICACION,FLD_FECHA_BAJA};
        setFieldValue(FLD_IDTRAMITE,idtramite);
        setFieldValue(FLD_IDINSTITUCION,idinstitucion);
        setFieldValue(FLD_ORDEN,orden);
        setFieldValue(FLD_NOMBRE,nombre);
        setFieldValue(FLD_DESCRIPCION,descripcion);
        setFieldValue(FLD_URL,url);
        setFieldValue(FLD_FECHA_ALTA,fecha_alta);
        setFieldValue(FLD_FECHA_PUBLICACION,fecha_publicacion);
        setFieldValue(FLD_FECHA_BAJA,fecha_baja);
    }
    
    /**
     * Same as the nine-value constructor, plus the institution name that getNombreInst reads back.
     */
    public GtraTramite(Integer idtramite, Integer idinstitucion, Integer orden, String nombre, String descripcion, String url, Date fecha_alta, Date fecha_publicacion, Date fecha_baja, String nomInst) {

        fields = new HashMap();
        fieldNames = new String[]{FLD_IDTRAMITE,FLD_IDINSTITUCION,FLD_ORDEN,FLD_NOMBRE,FLD_DESCRIPCION,FLD_URL,FLD_FECHA_ALTA,FLD_FECHA_PUBLICACION,FLD_FECHA_BAJA};
        setFieldValue(FLD_IDTRAMITE,idtramite);
        setFieldValue(FLD_IDINSTITUCION,idinstitucion);
        setFieldValue(FLD_ORDEN,orden);
        setFieldValue(FLD_NOMBRE,nombre);
        setFieldValue(FLD_DESCRIPCION,descripcion);
        setFieldValue(FLD_URL,url);
        setFieldValue(FLD_FECHA_ALTA,fecha_alta);
        setFieldValue(FLD_FECHA_PUBLICACION,fecha_publicacion);
        setFieldValue(FLD_FECHA_BAJA,fecha_baja);
        setFieldValue(FLD_NOMBRE_INST, nomInst);
    }

    /**
     * Walks fieldNames in order, so index 0 is idtramite and index 8 is fecha_baja. A column never
     * set contributes null at its index.
     */
    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];
        for (int i=0; i<fieldNames.length; i++){
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }

    /**
     * Replaces any previous value for the key. The name is used exactly as given, so a key that
     * does not match an FLD_ constant is stored but never read by any getter.
     */
    public void setFieldValue(String name, Object value) {
        fields.remove(name);
        fields.put(name,value);
    }

    public Integer getIdtramite(){
        return (Integer) fields.get(FLD_IDTRAMITE);
    }
    public void setIdtramite(Integer value){
        setFieldValue(FLD_IDTRAMITE,value);
    }
    public Integer getIdinstitucion(){
        return (Integer) fields.get(FLD_IDINSTITUCION);
    }
    public void setIdinstitucion(Integer value){
        setFieldValue(FLD_IDINSTITUCION,value);
    }
    public Integer getOrden(){
        return (Integer) fields.get(FLD_ORDEN);
    }
    public void setOrden(Integer value){
        setFieldValue(FLD_ORDEN,value);
    }
    public String getNombre(){
        return (String) fields.get(FLD_NOMBRE);
    }
    public void setNombre(String value){
        setFieldValue(FLD_NOMBRE,value);
    }
    public String getDescripcion(){
        return (String) fields.get(FLD_DESCRIPCION);
    }
    public void setDescripcion(String value){
        setFieldValue(FLD_DESCRIPCION,value);
    }
    public String getUrl(){
        return (String) fields.get(FLD_URL);
    }
    public void setUrl(String value){
        setFieldValue(FLD_URL,value);
    }
    public Date getFecha_alta(){
        return (Date) fields.get(FLD_FECHA_ALTA);
    }
    public void setFecha_alta(Date value){
        setFieldValue(FLD_FECHA_ALTA,value);
    }
    public Date getFecha_publicacion(){
        return (Date) fields.get(FLD_FECHA_PUBLICACION);
    }
    public void setFecha_publicacion(Date value){
        setFieldValue(FLD_FECHA_PUBLICACION,value);
    }
    public Date getFecha_baja(){
        return (Date) fields.get(FLD_FECHA_BAJA);
    }
    public void setFecha_baja(Date value){
        setFieldValue(FLD_FECHA_BAJA,value);
    }
    
    /**
     * Any exception thrown while casting or formatting is swallowed and yields an empty string.
     * The two other formatted-date methods follow the same pattern.
     */
    public String getFormattedFecha_alta() {
      try {
        Date d = (Date) fields.get(FLD_FECHA_ALTA);
        return AppFormatter.formatDate(d);
      }
      catch (Exception e) {}
      return "";
    }
    
    public String getFormattedFecha_publicacion() {
      try {
        Date d = (Date) fields.get(FLD_FECHA_PUBLICACION);
        return AppFormatter.formatDate(d);
      }
      catch (Exception e) {}
      return "";
    }
    
    public String getFormattedFecha_baja() {
      try {
        Date d = (Date) fields.get(FLD_FECHA_BAJA);
        return AppFormatter.formatDate(d);
      }
      catch (Exception e) {}
      return "";
    }
    
    /**
     * Example: a set publication date with a null baja gives "activo". A set baja gives "noactivo"
     * whatever the publication date, and so does a null publication date.
     */
    public String getEstado() {
    	Date publicacion = this.getFecha_publicacion();
    	Date baja = this.getFecha_baja();
    	
    	if (publicacion != null && baja == null) return "activo";
    	else return "noactivo";
    	
    }
    
    public String getNombreInst() {
    	return (String) fields.get(FLD_NOMBRE_INST);
    }

    /**
     * The array is not part of getParameterValues, so this object carries it only in memory.
     */
    public GtraCertificados[] getCertificados() {
        return (GtraCertificados[]) fields.get(FLD_CERTIFICADOS);
    }

    public void setCertificados(GtraCertificados[] value) {
        setFieldValue(FLD_CERTIFICADOS,value);
    }


}
