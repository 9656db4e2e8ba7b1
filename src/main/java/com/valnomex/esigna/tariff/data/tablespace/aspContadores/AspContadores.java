/*
 * Holds one counter row as a name-to-value map and derives from its counter and total the usage
 * percentage, the free share and status labels. Constructors and setters write through
 * setFieldValue, and getParameterValues reads eight of the values back in a fixed column order for
 * the DAO insert. The numeric getters re-parse whatever object is stored, so every consumption
 * figure starts from getContador and getTotal.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspContadores;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

public class AspContadores implements DAOModel, Serializable {

    protected static final String FLD_ID = "id";
    protected static final String FLD_IDTIPOTARIFA = "idtipotarifa";
    protected static final String FLD_IDORGANIZATION = "idorganization";
    protected static final String FLD_IDCAMARA = "idcamara";
    protected static final String FLD_CONTADOR = "contador";
    protected static final String FLD_TOTAL = "total";
    protected static final String FLD_FEC_INICIO = "fec_inicio";
    protected static final String FLD_FEC_FIN = "fec_fin";
    protected static final String FLD_NAME = "name";
    protected static final String FLD_CIF = "cif";
    protected static final String FLD_EMAIL = "email";
    protected static final String FLD_DESCRIPCION = "descripcion";
    protected static final String FLD_UNIDAD = "unidad";
    protected static final String FLD_IDTARIFA = "idtarifa";
    /**
     * Column order used by getParameterValues, which the insert binds by position, so reordering
     * this array moves values between columns. The keys name, cif, email, descripcion, unidad and
     * idtarifa are absent, so they never reach that parameter array.
     */
    private String[] fieldNames = { "id", "idtipotarifa", "idorganization", "idcamara", "contador", "total", "fec_inicio", "fec_fin" };
    /**
     * Backing store for every getter and setter; a key that was never set reads as null.
     */
    private HashMap<String, Object> fields = new HashMap<String, Object>();


    /**
     * Builds an array as long as fieldNames, taking each slot from the map by the same index, so
     * unset columns come out as null.
     */
    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }

    /**
     * Replaces any earlier value under the name; null values and names outside the FLD_ constants
     * are stored as given.
     */
    public void setFieldValue(String name, Object value) {
        fields.remove(name);
        fields.put(name, value);
    }

    // Bean
    public AspContadores() {
        // this is for the DAO to construct
    }

    public AspContadores(Integer Id) {
        setFieldValue(FLD_ID, Id);
    }

    public AspContadores(Integer Id, Integer idtipotarifa, Integer idorganization, Integer idcamara, BigDecimal contador, BigDecimal total, Date fec_inicio, Date fec_fin) {
        setFieldValue(FLD_ID, Id);
        setFieldValue(FLD_IDTIPOTARIFA, idtipotarifa);
        setFieldValue(FLD_IDORGANIZATION, idorganization);
        setFieldValue(FLD_IDCAMARA, idcamara);
        setFieldValue(FLD_CONTADOR, contador);
        setFieldValue(FLD_TOTAL, total);
        setFieldValue(FLD_FEC_INICIO, fec_inicio);
        setFieldValue(FLD_FEC_FIN, fec_fin);
    }

    public Integer getId() {
        return (Integer) this.fields.get(FLD_ID);
    }

    public void setId(Integer value) {
        setFieldValue(FLD_ID, value);
    }

    public Integer getIdtipotarifa() {
        return (Integer) this.fields.get(FLD_IDTIPOTARIFA);
    }

    public void setIdtipotarifa(Integer value) {
        setFieldValue(FLD_IDTIPOTARIFA, value);
    }

    public Integer getIdorganization() {
        return (Integer) this.fields.get(FLD_IDORGANIZATION);
    }

    public void setIdorganization(Integer value) {
        setFieldValue(FLD_IDORGANIZATION, value);
    }

    public Integer getIdcamara() {
        return (Integer) this.fields.get(FLD_IDCAMARA);
    }

    public void setIdcamara(Integer value) {
        setFieldValue(FLD_IDCAMARA, value);
    }

    public void setContador(BigDecimal value) {
        setFieldValue(FLD_CONTADOR, value);
    }

    /**
     * Parses the text form of the stored object with commas turned into dots, so a BigDecimal or a
     * string such as "12,5" both work; an unset total becomes the text "null" and throws
     * NumberFormatException.
     */
    public Float getTotal() {
    	return Float.valueOf(String.valueOf(this.fields.get(FLD_TOTAL)).replace(",", "."));
    }

    public void setTotal(BigDecimal value) {
        setFieldValue(FLD_TOTAL, value);
    }

    public Date getFec_inicio() {
        return (Date) this.fields.get(FLD_FEC_INICIO);
    }

    public void setFec_inicio(Date value) {
        setFieldValue(FLD_FEC_INICIO, value);
    }

    public Date getFec_fin() {
        return (Date) this.fields.get(FLD_FEC_FIN);
    }

    public void setFec_fin(Date value) {
        setFieldValue(FLD_FEC_FIN, value);
    }

    public Integer getIdtarifa() {
        return (Integer) this.fields.get(FLD_IDTARIFA);
    }

    public void setIdtarifa(Integer value) {
        setFieldValue(FLD_IDTARIFA, value);
    }

    /**
     * A failure in the cast or the formatter yields an empty string instead of an exception.
     */
    public String getFormattedFec_inicio() {
        try {
            Date d = (Date) this.fields.get(FLD_FEC_INICIO);
            return AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }
    }

    public String getFormattedFec_fin() {
        try {
            Date d = (Date) this.fields.get(FLD_FEC_FIN);
            return AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * No constructor sets this key, so it stays null unless it is filled through setFieldValue.
     */
    public String getName() {
        return (String) this.fields.get(FLD_NAME);
    }
    
    public String getUnidad() {
        return (String) this.fields.get(FLD_UNIDAD);
    }
    
    public String getMail() {
        return (String) this.fields.get(FLD_EMAIL);
    }
    
    public String getCIF() {
        return (String) this.fields.get(FLD_CIF);
    }
    
    /**
     * Percentage of the total used, truncated rather than rounded to two decimals: contador 1 and
     * total 3 give 33.333334, cut to 33.33, while 45 of 60 gives 75. A zero total produces an
     * infinite or NaN float, which the BigDecimal constructor rejects with NumberFormatException.
     */
    public Float getConsumo() {
        Float contador = getContador();
        Float total = getTotal();
        //Calculo el porcentaje
        Float consumo = new Float(contador.floatValue() * 100 / total);
        
        //Redondeo a 2 decimales (truncando)
        BigDecimal nuevo = new BigDecimal(consumo.floatValue());
        nuevo = nuevo.setScale(2,BigDecimal.ROUND_DOWN);
        consumo = new Float(nuevo.floatValue());
        return consumo;
    }
    
    /**
     * Parses the same way as getTotal, so a missing counter throws NumberFormatException.
     */
    public Float getContador() {
    	return Float.valueOf(String.valueOf(this.fields.get(FLD_CONTADOR)).replace(",", "."));
    }

    /**
     * Applies the same two-decimal truncation to the raw counter, e.g. 12.678 becomes 12.67.
     */
    public Float getFormattedContador() {
        Float contador = getContador();
        //Redondeo a 2 decimales (truncando)
        BigDecimal nuevo = new BigDecimal(contador.floatValue());
        nuevo = nuevo.setScale(2,BigDecimal.ROUND_DOWN);
        contador = new Float(nuevo.floatValue());
        return contador;
    }
    
    /**
     * The free share is 100 minus getConsumo, truncated to two decimals and floored at zero:
     * consumo 75.5 gives 24.5, and consumo 120 gives -20, which is returned as 0.
     */
    public Float getLibre() {
        Float total = new Float("100");
        //Calculo el porcentaje Libre
        Float consumo = getConsumo();
        Float libre = new Float(total.floatValue() - consumo.floatValue());
        //Redondeo a 2 decimales (truncando)
        BigDecimal nuevo = new BigDecimal(libre.floatValue());
        nuevo = nuevo.setScale(2,BigDecimal.ROUND_DOWN);
        libre = new Float(nuevo.floatValue());
        if(libre < 0){
            libre = new Float("0");
        }
        return libre;
    }

    public String getDescripcion() {
        return (String) this.fields.get(FLD_DESCRIPCION);
    }
    
    /**
     * Labels by usage band: from 90 up to but not including 100 is "activo", below 90 is empty,
     * and 100 or more is "noactivo". Any failure in getConsumo, such as an unset or zero total, is
     * printed and also yields an empty string.
     */
    public String getEstado() {
        try {
            Float consumo = this.getConsumo();
            if (consumo.compareTo(new Float("90")) >= 0 && consumo.compareTo(new Float("100")) < 0) {
                return "activo";
            } else if (consumo.compareTo(new Float("100")) < 0) {
                return "";
            } else {
                return "noactivo";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    
    /**
     * Uses the same bands as getEstado, mapped to colours: below 90 "green", 90 to under 100
     * "yellow", 100 or more "red"; a failure returns an empty string.
     */
    public String getEstadoConsumo() {
        try {
            Float consumo = this.getConsumo();
            if (consumo.compareTo(new Float("90")) >= 0 && consumo.compareTo(new Float("100")) < 0) {
                return "yellow";
            } else if (consumo.compareTo(new Float("100")) < 0) {
                return "green";
            } else {
                return "red";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    
    //devuelve el porcentaje del estilo css
    public String getPorcentajeConsumo() {
        try {
            Float consumo = this.getConsumo();
            // unidad is the percentage that one counter unit represents, 100 divided by the total:
            // a total of 10 gives 10, and a total of 200 gives 0.5.
            Float unidad = new Float(new Float("100").floatValue()/new Float(this.getTotal().toString()).floatValue());
            // Each band starts at 95, 90 or 80 and ends one unidad above that start. With total
            // 10, consumo 97 gives "95" and 85 gives "80". With total 200, consumo 92 lies past
            // both 90.5 and 80.5, so it falls through to "green".
            if (consumo.compareTo(new Float("100")) >= 0 ) {
                    return "100";
            } else if (consumo.compareTo(new Float("95")) >= 0 && consumo.compareTo(new Float(unidad.floatValue()+new Double("95").floatValue())) < 0) {
                    return "95";
            } else if (consumo.compareTo(new Float("90")) >= 0 && consumo.compareTo(new Float(unidad.floatValue()+ new Float("90").floatValue())) < 0) {
                    return "90";
            } else if (consumo.compareTo(new Float("80")) >= 0 && consumo.compareTo(new Float(unidad.floatValue()+ new Float("80").floatValue())) < 0) {
                    return "80";
            } else {
                    return "green";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
