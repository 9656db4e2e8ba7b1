/*
 * Holds one AspTarifa row as a HashMap from the FLD_ column-name constants to values, plus a
 * separate ofertas list that the map does not contain. The typed getters and setters all go
 * through that map via setFieldValue, and getParameterValues exports the ten fieldNames columns in
 * a fixed order. nametipo, namepaquete and idpaquete live in the same map but are left out of that
 * export. getTarifa and the getFormatted methods derive display values without changing what is
 * stored.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspTarifa;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AspTarifa implements DAOModel, Serializable
{
    protected static final String FLD_IDTARIFA        = "idtarifa" ;
    protected static final String FLD_TARIFA          = "tarifa" ;
    protected static final String FLD_TIPO            = "tipo" ;
    protected static final String FLD_DESCRIPCION     = "descripcion" ;
    protected static final String FLD_CANTIDAD        = "cantidad" ;
    protected static final String FLD_UNIDAD          = "unidad" ;
    protected static final String FLD_CONDICIONES     = "condiciones" ;
    protected static final String FLD_FECHA_ALTA      = "fecha_alta";
    protected static final String FLD_FECHA_BAJA      = "fecha_baja";
    protected static final String FLD_PUBLICACION     = "publicacion" ;
    /**
     * These three keys are outside fieldNames, so getParameterValues never includes them.
     * idpaquete has no setter, so it gets a value only through setFieldValue.
     */
    protected static final String FLD_NAMETIPO        = "nametipo";
    protected static final String FLD_NAMEPAQUETE     = "namepaquete";
    protected static final String FLD_IDPAQUETE       = "idpaquete";


    /**
    * Campos del registro, en el orden que devuelve getParameterValues
   **/
    private String[] fieldNames = {FLD_IDTARIFA, FLD_TARIFA, FLD_TIPO, FLD_DESCRIPCION, FLD_CANTIDAD, FLD_UNIDAD,
                            FLD_CONDICIONES, FLD_FECHA_ALTA, FLD_FECHA_BAJA, FLD_PUBLICACION};

    /**
     * This list lives outside the fields map, so getParameterValues never exports it and
     * setFieldValue never touches it. It starts out as an empty list.
     */
    private ArrayList ofertas=new ArrayList() ;
    private HashMap fields = new HashMap();
    

    //CONSTRUCTORS

    /** Class Constructor */
    public AspTarifa(){
      
    }

    /** Primary Key fields Constructor */
    public AspTarifa(Integer idtarifa){
        
        // Only idtarifa is set here; every other getter returns null.
        setFieldValue(FLD_IDTARIFA, idtarifa);
    }

    /** All fields Constructor */
    public AspTarifa(Integer idtarifa, BigDecimal tarifa, Integer tipo, String descripcion, BigDecimal cantidad,
                        String unidad, String condiciones, Date fecha_alta, Date fecha_baja, Integer publicacion){
        
        setFieldValue(FLD_IDTARIFA, idtarifa);
        setFieldValue(FLD_TARIFA, tarifa);
        setFieldValue(FLD_TIPO, tipo);
        setFieldValue(FLD_DESCRIPCION, descripcion);
        setFieldValue(FLD_CANTIDAD, cantidad);
        setFieldValue(FLD_UNIDAD, unidad);
        setFieldValue(FLD_CONDICIONES, condiciones);
        setFieldValue(FLD_FECHA_ALTA, fecha_alta);
        setFieldValue(FLD_FECHA_BAJA, fecha_baja);
        setFieldValue(FLD_PUBLICACION, publicacion);
    }

    /**
     * Obtener los valores del registro, en un array de objetos, en el orden de fieldNames
     * 
     * @return El conjunto de valores (DBFields) del registro, como un array de objetos
     */
    public Object[] getParameterValues()  {
        // Indices follow fieldNames, so 0 is idtarifa and 9 is publicacion; fields that were never
        // set give null slots.
        Object[] values = new Object[fieldNames.length];
        for( int i=0; i<fieldNames.length; i++ )  {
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
    public void setFieldValue( String pField, Object pFieldValue )  {
        // After the remove and put, the key maps to the new value, and null is stored like any
        // other value.
        fields.remove(pField);
        fields.put(pField, pFieldValue);
    }

    // GETTERS / SETTERS   //
    // -------------------------------------------------------------------------------

    public Integer getIdtarifa() { return (Integer) fields.get( FLD_IDTARIFA ); }
    public void setIdtarifa(Integer value){setFieldValue( FLD_IDTARIFA, value );}

    public BigDecimal getTarifa() {
        BigDecimal tarifa = (BigDecimal) fields.get( FLD_TARIFA );
        // Rounds to two decimals with HALF_UP on every read and leaves the stored value unchanged.
        // For example, 12.345 reads as 12.35, 12.344 as 12.34, and 7 as 7.00, while null stays
        // null.
        return tarifa == null ? null : tarifa.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    public void setTarifa(BigDecimal value)  { setFieldValue(FLD_TARIFA, value); }    

    public Integer getTipo() { return (Integer) fields.get( FLD_TIPO ); }
    public void setTipo(Integer value)  {setFieldValue(FLD_TIPO, value);}
    
  
    public String getNametipo() {return (String) fields.get( FLD_NAMETIPO );}
    public void setNametipo(String value){setFieldValue( FLD_NAMETIPO, value ); }


    public String getNamePaquete() {return (String) fields.get( FLD_NAMEPAQUETE );}
    public void setNamePaquete(String value) {setFieldValue( FLD_NAMEPAQUETE, value ); }

    public String getDescripcion() { return (String) fields.get( FLD_DESCRIPCION ); }
    public void setDescripcion(String value)  { setFieldValue(FLD_DESCRIPCION, value); }

    public BigDecimal getCantidad() { return (BigDecimal) fields.get( FLD_CANTIDAD ); }
    public void setCantidad(BigDecimal value)  { setFieldValue(FLD_CANTIDAD, value); }

    public Integer getPublicacion() { return (Integer) fields.get( FLD_PUBLICACION ); }
    public void setPublicacion(Integer value){setFieldValue( FLD_PUBLICACION, value ); }
   
    /**
     * Returns the same publicacion value as getPublicacion.
     */
    public Integer getEstadopubli() {        
        return (Integer) fields.get( FLD_PUBLICACION );     

    }
    
    

    public String getUnidad() { return (String) fields.get( FLD_UNIDAD ); }
    public void setUnidad(String value)  { setFieldValue(FLD_UNIDAD, value); }

    public String getCondiciones() { return (String) fields.get( FLD_CONDICIONES ); }
    public void setCondiciones(String value)  {setFieldValue(FLD_CONDICIONES, value);}

    public Date getFechaAlta() { return (Date) fields.get( FLD_FECHA_ALTA ); }
    public void setFechaAlta(Date value)  { setFieldValue(FLD_FECHA_ALTA, value); }

    public Date getFechaBaja() {return (Date) fields.get( FLD_FECHA_BAJA );}
    public void setFechaBaja(Date value) { setFieldValue(FLD_FECHA_BAJA, value);}


    public void setOfertas(ArrayList ofertas) {
        // Keeps the given list reference itself, so later changes to that list show through
        // getOfertas. Passing null replaces the initial empty list.
        this.ofertas = ofertas;
    }

    public ArrayList getOfertas() {
        return ofertas;
    }

    
    public String getFormattedCantidad() {
        BigDecimal cantidad = null;
        String unidad = null;
        try{
            cantidad=(BigDecimal)fields.get(FLD_CANTIDAD);
            unidad=(String)fields.get(FLD_UNIDAD);
        }catch(Exception ex){
            ex.printStackTrace();
      
        }    
        // Joins the amount's toString and the unit with one space: 10 and "GB" give "10 GB", and
        // 2.50 and "h" give "2.50 h".
        return cantidad.toString() + " " + unidad;
    }

    public String getFormattedFechaAlta() {   
        // Unlike the AspSolicitud date formatters, this catches nothing, so a value in the field
        // that is not a Date makes the cast throw to the caller.
        Date d=(Date)fields.get( FLD_FECHA_ALTA );          
        return AppFormatter.formatDate(d);
    }

    public String getFormattedFechaBaja() {
        Date d=(Date)fields.get( FLD_FECHA_BAJA );          
        return AppFormatter.formatDate(d);
    }


    public String getFormattedCondiciones() {
        String aux=(String)fields.get( FLD_CONDICIONES );           
        if (aux!=null){
            // in case there is more than one line
            aux=aux.replaceAll("\\r\\n", " ");
        }      
        return aux;
    }



     /**
      * There is no setter; this returns null unless the value was put in with setFieldValue.
      */
     public Integer getIdpaquete() { return (Integer) fields.get( FLD_IDPAQUETE );}

    
}
