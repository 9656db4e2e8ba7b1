/*
 * Holds one ChEs row as values in a HashMap keyed by the FLD_ names, with typed getters and
 * setters over that map. getParameterValues returns the four values in fieldNames order (ides,
 * tipo, motivo, fechaes) for binding into an insert; fields never set come back as null.
 */
package com.valnomex.esigna.controlhorario.data.tablespace.chEs;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;


public class ChEs implements DAOModel, Serializable {




    protected static final String FLD_IDES = "ides";
    protected static final String FLD_TIPO = "tipo";
    protected static final String FLD_MOTIVO = "motivo";
    protected static final String FLD_FECHAES = "fechaes";


    /**
     * This order fixes the position of each value in getParameterValues and so must match the
     * insert statement's placeholders.
     */
    private String[] fieldNames = {
            FLD_IDES,
            FLD_TIPO,
            FLD_MOTIVO,
            FLD_FECHAES
    };


    private HashMap fields = new HashMap();
    public ChEs(){}


    public ChEs(Integer pIdes){

        setFieldValue(FLD_IDES, pIdes);
    }


    public ChEs (Integer pIdes, String pTipo, String pMotivo, Date pFechaes){
        setFieldValue(FLD_IDES, pIdes);
        setFieldValue(FLD_TIPO, pTipo);
        setFieldValue(FLD_MOTIVO, pMotivo);
        setFieldValue(FLD_FECHAES, pFechaes);
    }

    public Object[] getParameterValues() {

        Object[] values = new Object[fieldNames.length];

        for (int cAttr = 0; cAttr < fieldNames.length; cAttr++) {
            values[cAttr] = fields.get(fieldNames[cAttr]);
        }
        return values;
    }

    /**
     * Accepts any name; a name outside fieldNames is stored but never returned by
     * getParameterValues. Setting a key again replaces its value.
     */
    public void setFieldValue(String pFldName, Object pFldValue) {

        fields.remove(pFldName);
        fields.put(pFldName, pFldValue);
    }

    public Integer getIdes (){

        // Getters cast the stored value, so a value of another type set through setFieldValue
        // causes a ClassCastException here.
        return (Integer)fields.get(FLD_IDES);
    }

    public void setIdes (Integer pIdes) {

        setFieldValue (FLD_IDES, pIdes);
    }
    public String getTipo (){

        return (String)fields.get(FLD_TIPO);
    }

    public void setTipo (String pTipo) {

        setFieldValue (FLD_TIPO, pTipo);
    }

    public String getMotivo (){

        return (String)fields.get(FLD_MOTIVO);
    }

    public void setMotivo (String pMotivo) {

        setFieldValue (FLD_MOTIVO, pMotivo);
    }

    public Date getFechaes (){

        return (Date)fields.get(FLD_FECHAES);
    }

    public void setFechaes (Date pFechaes) {

        setFieldValue (FLD_FECHAES, pFechaes);
    }

    public String getFormattedFechaes (){

        // A wrong type stored under fechaes, or any exception from the formatter, yields an empty
        // string.
        try{
            Date d = (Date)fields.get(FLD_FECHAES);
            return AppFormatter.formatDate(d);
        }catch (Exception e){
            return "";
        }
    }


    public String toString() {

        // Values are appended with no separator and null shows as "null"; for example ides 5 and
        // tipo "E" with nothing else set gives ChEs5Enullnull.
        StringBuffer sb = null;
        try {
            sb = new StringBuffer("ChEs");
            sb.append(getIdes ());
            sb.append(getTipo ());
            sb.append(getMotivo ());
            sb.append(getFechaes ());


        return (sb.toString());

        } finally {
            // Runs after the return value is computed, so clearing sb does not change the result.
            sb = null;
        }
    }




}
