/*
 * Holds one AspSolicitud row as a HashMap from the FLD_ column-name constants to values, with
 * typed getters and setters that all read and write that map through setFieldValue. The
 * constructors fill either the three key columns or all nine columns listed in fieldNames.
 * getParameterValues turns the map into an array in fieldNames order, which is what the DAO's
 * insert binds, so only those nine columns go outward. The getFormatted methods derive display
 * strings from the stored values without changing them.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspSolicitud;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Aplicacion eSigna
 *
 */
public class AspSolicitud implements DAOModel, Serializable
{
    /**
     * The constants are the map keys. A getter and its setter must use the same constant, or the
     * value written is never read back.
     */
    protected static final String FLD_IDSOLICITUD     = "idsolicitud" ;
    protected static final String FLD_IDCONTRATO      = "idcontrato";
    protected static final String FLD_IDORGANIZATION  = "idorganization" ;
    protected static final String FLD_IDTARIFA        = "idtarifa" ;
    protected static final String FLD_IDOFERTA        = "idoferta" ;
    protected static final String FLD_FECHA_SOLICITUD = "fecha_solicitud" ;
    protected static final String FLD_FECHA_ACTIVACION= "fecha_activacion" ;
    protected static final String FLD_FECHA_RECHAZADA = "fecha_rechazada" ;
    protected static final String FLD_ESTADO          = "estado" ;
    /**
     * nombreorg and tariffdesc are not in fieldNames, so getParameterValues never emits them. They
     * have no setters, so they get values only through setFieldValue.
     */
    protected static final String FLD_NOMBREORG       = "nombreorg";
    protected static final String FLD_TARIFFDESC      = "tariffdesc";

    /**
    * Campos del registro, en el orden que devuelve getParameterValues
    */
    private String[] fieldNames = {FLD_IDSOLICITUD, FLD_IDCONTRATO, FLD_IDORGANIZATION, FLD_IDTARIFA,
    FLD_IDOFERTA,  FLD_FECHA_SOLICITUD,  FLD_FECHA_ACTIVACION, FLD_FECHA_RECHAZADA, FLD_ESTADO};

    /**
     * This map backs every field. A key that was never set reads as null, so its getter returns
     * null and getParameterValues puts null in its slot.
     */
    private HashMap fields = new HashMap();
    
    /**
    * Class Constructor
    * 
    */
    public AspSolicitud()
    {
    }

    /** PrimaryKeys Constructor */
    public AspSolicitud( Integer idsolicitud, Integer idcontrato, Integer idorganization )	{
        // Only the three key columns are set here; every other getter returns null until it is
        // set.
        setFieldValue(FLD_IDSOLICITUD,idsolicitud);
        setFieldValue(FLD_IDCONTRATO,idcontrato);
        setFieldValue(FLD_IDORGANIZATION,idorganization);
    }

    /** All fields Constructor */
    public AspSolicitud( Integer idsolicitud, Integer idcontrato, Integer idorganization, Integer idtarifa,
                       Integer idoferta, Date fecha_solicitud, Date fecha_activacion, Date fecha_rechazada, Integer estado) {

        // Fills all nine fieldNames columns; nombreorg and tariffdesc remain unset.
        setFieldValue(FLD_IDSOLICITUD, idsolicitud);
        setFieldValue(FLD_IDCONTRATO,idcontrato);
        setFieldValue(FLD_IDORGANIZATION,idorganization);
        setFieldValue(FLD_IDTARIFA,idtarifa);
        setFieldValue(FLD_IDOFERTA,idoferta);
        setFieldValue(FLD_FECHA_SOLICITUD, fecha_solicitud);
        setFieldValue(FLD_FECHA_ACTIVACION, fecha_activacion);
        setFieldValue(FLD_FECHA_RECHAZADA, fecha_rechazada);
        setFieldValue(FLD_ESTADO,estado);
    }

    /**
     *  Obtener los valores del registro, en un array de objetos, en el orden de fieldNames
     *  Getter (Bean Style)
     *
     *  @return El conjunto de valores (DBFields) del registro, como un array de objetos
     */
    public Object[] getParameterValues()  {
        // The array length and order follow fieldNames, so index 0 is idsolicitud and index 8 is
        // estado. A statement that binds this array by position depends on that order.
        Object[] values = new Object[fieldNames.length];
        for(int i=0; i<fieldNames.length; i++ )  {
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }


    /**
     *  Actualizar uno de los campos de la coleccion de campos/valores de la instancia
     *
     *  @param  pField campo (nombre) a actualizar
     *  @param  pFieldValue nuevo valor para el campo, como objeto.
     */
    public void setFieldValue(String pField, Object pFieldValue) {
        // After the remove and put, the key maps to the new value; a null value is accepted and
        // stored.
        fields.remove(pField);
        fields.put(pField, pFieldValue);
    }


        public Integer getIdsolicitud() { return (Integer) fields.get( FLD_IDSOLICITUD );}
        public void setIdsolicitud(Integer value){ setFieldValue(FLD_IDSOLICITUD,value);}

        public Integer getIdcontrato() { return (Integer) fields.get( FLD_IDCONTRATO ); }
        public void setIdcontrato(Integer value){setFieldValue( FLD_IDCONTRATO, value ); }

        public Integer getIdorganization() { return (Integer) fields.get(FLD_IDORGANIZATION); }
        public void setIdorganization(Integer value){setFieldValue(FLD_IDORGANIZATION,value); }

        public Integer getIdtarifa() { return (Integer) fields.get( FLD_IDTARIFA );}
        public void setIdtarifa(Integer value){setFieldValue(FLD_IDTARIFA,value);}

        public Integer getIdoferta() {return (Integer) fields.get( FLD_IDOFERTA );}
        public void setIdoferta(Integer value){setFieldValue(FLD_IDOFERTA,value);}

        public Date getFecha_solicitud() {return (Date) fields.get( FLD_FECHA_SOLICITUD );}
        public void setFecha_solicitud(Date value){ setFieldValue(FLD_FECHA_SOLICITUD,value);}

        public Date getFecha_activacion() {return (Date) fields.get( FLD_FECHA_ACTIVACION );}
        public void setFecha_activacion(Date value){ setFieldValue(FLD_FECHA_ACTIVACION,value);}

        public Date getFecha_rechazada() {return (Date) fields.get( FLD_FECHA_RECHAZADA );}
        public void setFecha_rechazada(Date value){ setFieldValue(FLD_FECHA_RECHAZADA,value);}

        public Integer getEstado() { return (Integer) fields.get( FLD_ESTADO );}
        public void setEstado(Integer value){setFieldValue(FLD_ESTADO,value);}
        
        public String getNombreorg() {return (String) fields.get( FLD_NOMBREORG );}
        public String getTariffdesc() {return (String) fields.get( FLD_TARIFFDESC );}
        
        /**
         * Any exception while reading or formatting, including a stored value that is not a Date,
         * is caught and gives an empty string instead of propagating.
         */
        public String getFormattedFecha_solicitud() {
            try{
                Date d=(Date)fields.get( FLD_FECHA_SOLICITUD );       
                  return AppFormatter.formatDate(d);
            }catch(Exception e){
                return "";
            }
        }
        public String getFormattedFecha_activacion() {
            try{   
                Date d=(Date)fields.get( FLD_FECHA_ACTIVACION );      
                return AppFormatter.formatDate(d);
            }catch(Exception e){
                return "";
            }
            
        }
        public String getFormattedFecha_rechazada() {          
            try{
                Date d=(Date)fields.get( FLD_FECHA_RECHAZADA );       
                  return AppFormatter.formatDate(d);
            }catch(Exception e){
                return "";
            }

        }
        /**
         * Maps the status to a colour name: 1 or 2 give "green", while null and every other value,
         * such as 0 or 3, give "red".
         */
        public String getFormattedEstado() {
            Integer estado = this.getEstado();
            if(estado == null){
                return "red";
            }
            // equals compares the Integer values rather than references, so a stored 1 matches the
            // newly built Integer 1.
            if(estado.equals(new Integer(1))){
                return "green";
            }else if(estado.equals(new Integer(2))){
                return "green";
            }else{
                return "red";
            }
        }
}
