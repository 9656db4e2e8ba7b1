package com.valnomex.esigna.asp.data.tablespace.aspDiagnosticAudit;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * One audit row held as a map of column name to value. Only the names in fieldNames are table
 * columns, and their order is the parameter order used by the DAO.
 */
public class AspDiagnosticAudit implements DAOModel, Serializable {

    // Constants
    protected static final String FLD_IDAUDIT = "idaudit";
    protected static final String FLD_IDDIAG = "iddiag";
    protected static final String FLD_IDUSER = "iduser";
    protected static final String FLD_FECHA = "fecha";
    protected static final String FLD_IDSTATE = "idstate";
    // Extra fields
    protected static final String FLD_ESTADO = "estado";
    /**
     * estado and user are kept in the same map but are not in fieldNames. They are never returned
     * by getParameterValues or shown by toString.
     */
    protected static final String FLD_USER = "user";

    // Internal fields
    private String[] fieldNames = new String[] { FLD_IDAUDIT, FLD_IDDIAG, FLD_IDUSER, FLD_FECHA, FLD_IDSTATE };
    /**
     * Any key may be stored here, including the extra fields. A key that was never set reads back
     * as null.
     */
    private HashMap fields = new HashMap();

    /**
     * AspDiagnosticAudit default constructor
     */
    public AspDiagnosticAudit() {
    }

    /**
     * AspDiagnosticAudit PK constructor
     */
    public AspDiagnosticAudit(Integer idaudit) {
        setFieldValue(FLD_IDAUDIT, idaudit);
    }

    /**
     * AspDiagnosticAudit full constructor
     */
    public AspDiagnosticAudit(Integer idaudit, Integer iddiag, Integer iduser, Date fecha, Integer idstate) {
        setFieldValue(FLD_IDAUDIT, idaudit);
        setFieldValue(FLD_IDDIAG, iddiag);
        setFieldValue(FLD_IDUSER, iduser);
        setFieldValue(FLD_FECHA, fecha);
        setFieldValue(FLD_IDSTATE, idstate);
    }

    /**
     * AspDiagnosticAudit Required data constructor
     */
    public AspDiagnosticAudit(Integer iddiag, Integer iduser, Date fecha, Integer idstate) {
        // idaudit is left unset here. insertRecord fills it before writing.
        setFieldValue(FLD_IDDIAG, iddiag);
        setFieldValue(FLD_IDUSER, iduser);
        setFieldValue(FLD_FECHA, fecha);
        setFieldValue(FLD_IDSTATE, idstate);
    }

    /**
     * Get all values
     * 
     * @return array containing the values
     */
    public Object[] getParameterValues() {
        // Always five values in fieldNames order: idaudit, iddiag, iduser, fecha, idstate. Unset
        // fields come out as null.
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }

    /**
     * Accepts any name and any value, null included. A name outside fieldNames is stored but never
     * sent as a parameter.
     */
    public void setFieldValue(String name, Object value) {
        fields.remove(name);
        fields.put(name, value);
    }

    /**
     * Get the value of the property Idaudit
     * 
     * @return Integer containing value of the property
     */
    public Integer getIdaudit() {
        // Each getter casts the stored value. A value of another type put in through setFieldValue
        // throws ClassCastException here.
        return ((Integer) fields.get(FLD_IDAUDIT));
    }

    /**
     * Set the value of the property Idaudit
     */
    public void setIdaudit(Integer value) {
        setFieldValue(FLD_IDAUDIT, value);
    }

    /**
     * Get the value of the property Iddiag
     * 
     * @return Integer containing value of the property
     */
    public Integer getIddiag() {
        return ((Integer) fields.get(FLD_IDDIAG));
    }

    /**
     * Set the value of the property Iddiag
     */
    public void setIddiag(Integer value) {
        setFieldValue(FLD_IDDIAG, value);
    }

    /**
     * Get the value of the property Iduser
     * 
     * @return Integer containing value of the property
     */
    public Integer getIduser() {
        return ((Integer) fields.get(FLD_IDUSER));
    }

    /**
     * Set the value of the property Iduser
     */
    public void setIduser(Integer value) {
        setFieldValue(FLD_IDUSER, value);
    }

    /**
     * Get the value of the property Fecha
     * 
     * @return Date containing value of the property
     */
    public Date getFecha() {
        return ((Date) fields.get(FLD_FECHA));
    }

    /**
     * Set the value of the property Fecha
     */
    public void setFecha(Date value) {
        setFieldValue(FLD_FECHA, value);
    }

    /**
     * Get the value of the property Idstate
     * 
     * @return Integer containing value of the property
     */
    public Integer getIdstate() {
        return ((Integer) fields.get(FLD_IDSTATE));
    }

    /**
     * Set the value of the property Idstate
     */
    public void setIdstate(Integer value) {
        setFieldValue(FLD_IDSTATE, value);
    }

    // Extra properties

    /**
     * Get the value of the property Estado
     * 
     * @return String containing value of the property
     */
    public String getEstado() {
        return ((String) fields.get(FLD_ESTADO));
    }

    /**
     * Set the value of the property Estado
     */
    public void setEstado(String value) {
        setFieldValue(FLD_ESTADO, value);
    }

    /**
     * Get the value of the property User
     * 
     * @return String containing value of the property
     */
    public String getUser() {
        return ((String) fields.get(FLD_USER));
    }

    /**
     * Set the value of the property User
     */
    public void setUser(String value) {
        setFieldValue(FLD_USER, value);
    }

    /**
     * Any exception from the cast or the formatter turns into an empty string rather than
     * propagating.
     */
    public String getFormattedFecha() {
        try {
            Date d = (Date) fields.get(FLD_FECHA);
            return AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }
    }

    public void setFormattedFecha(String value) {
        // Unlike the formatted getters, nothing is caught here, so an exception from
        // AppFormatter.getDate reaches the caller.
        setFieldValue(FLD_FECHA, AppFormatter.getDate(value));
    }

    public String getFormattedFechaTime() {
        try {
            Date d = (Date) fields.get(FLD_FECHA);
            return AppFormatter.formatDatetime(d);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {

        StringBuffer sb = null;
        try {
            // Covers the five table columns only. StringBuffer.append writes null fields as the
            // text "null".
            sb = new StringBuffer("AspDiagnosticAudit - [");
            sb.append(getIdaudit());
            sb.append(", ");
            sb.append(getIddiag());
            sb.append(", ");
            sb.append(getIduser());
            sb.append(", ");
            sb.append(getFecha());
            sb.append(", ");
            sb.append(getIdstate());
            sb.append(']');

            return sb.toString();
        } finally {
            sb = null;
        }
    }
}
