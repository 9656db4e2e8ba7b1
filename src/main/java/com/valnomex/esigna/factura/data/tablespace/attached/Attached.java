/*
 * Holds one attachment row as a map from column name to value, so every constructor and setter
 * goes through setFieldValue and every getter reads the same map back with a cast. Two ordered
 * column lists turn the map into positional statement parameters: the shorter one for the standard
 * insert, and the longer one, which adds iddocversion and type, for the provider insert. The DAO
 * in the same package sets the key with setFieldValue and then asks for these arrays, so each
 * value must sit under its FLD_ constant to land in the right parameter slot.
 */
package com.valnomex.esigna.factura.data.tablespace.attached;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Attached implements DAOModel, Serializable {

    /**
     * COLUMN Field identifiers
     */
    protected static final String FLD_IDATTACHED = "idattached";
    protected static final String FLD_IDDOCUMENT = "iddocument";
    protected static final String FLD_NOMBRE_FICHERO = "nombre_fichero";
    protected static final String FLD_FINALPATH = "finalpath";
    protected static final String FLD_DESCRIPTION = "description";
    protected static final String FLD_TAMANYO = "tamanyo";
    protected static final String FLD_FECHA_ALTA = "fecha_alta";
    protected static final String FLD_IDDOCVERSION = "iddocversion";
    protected static final String FLD_TYPE = "type";

    /**
     * Not in either column list, so it is never sent as a statement parameter; it only holds a
     * value when one is put under this key through setFieldValue.
     */
    protected static final String FLD_ATTACHEDTYPENAME = "attachedtypename";

    /**
     * The order here is the order of the positional parameters for the standard insert; reordering
     * it without changing the statement swaps columns.
     */
    private String[] fieldNames = new String[] {
                                                FLD_IDATTACHED,
                                                FLD_IDDOCUMENT,
                                                FLD_NOMBRE_FICHERO,
                                                FLD_FINALPATH,
                                                FLD_DESCRIPTION,
                                                FLD_TAMANYO,
                                                FLD_FECHA_ALTA
    };

    /**
     * Same as fieldNames plus iddocversion and type at the end, used for the provider insert.
     */
    private String[] fieldNamesProvider = new String[] {
                                                        FLD_IDATTACHED,
                                                        FLD_IDDOCUMENT,
                                                        FLD_NOMBRE_FICHERO,
                                                        FLD_FINALPATH,
                                                        FLD_DESCRIPTION,
                                                        FLD_TAMANYO,
                                                        FLD_FECHA_ALTA,
                                                        FLD_IDDOCVERSION,
                                                        FLD_TYPE
    };


    /*
     * Store the table data in a hashmap
     */
    private HashMap fields = new HashMap();

    /************************************************************************
     * CONSTRUCTORS
     ************************************************************************/
    public Attached() {
    }


    public Attached(Integer idattached) {
        setFieldValue(FLD_IDATTACHED, idattached);
    }


    /**
     * Sets exactly the seven columns of fieldNames, so every slot of getParameterValues comes from
     * an argument.
     */
    public Attached(Integer idattached, Integer iddocument, String nombre_fichero, String finalpath, String description, Double tamanyo, Date fecha_alta) {

        setFieldValue(FLD_IDATTACHED, idattached);
        setFieldValue(FLD_IDDOCUMENT, iddocument);
        setFieldValue(FLD_NOMBRE_FICHERO, nombre_fichero);
        setFieldValue(FLD_FINALPATH, finalpath);
        setFieldValue(FLD_DESCRIPTION, description);
        setFieldValue(FLD_TAMANYO, tamanyo);
        setFieldValue(FLD_FECHA_ALTA, fecha_alta);
    }


    /**
     * Fills every column of fieldNamesProvider, the form used for provider attachments.
     */
    public Attached(Integer idattached, Integer iddocument, String nombre_fichero, String finalpath, String description, Double tamanyo, Date fecha_alta, String iddocversion, String type) {

        setFieldValue(FLD_IDATTACHED, idattached);
        setFieldValue(FLD_IDDOCUMENT, iddocument);
        setFieldValue(FLD_NOMBRE_FICHERO, nombre_fichero);
        setFieldValue(FLD_FINALPATH, finalpath);
        setFieldValue(FLD_DESCRIPTION, description);
        setFieldValue(FLD_TAMANYO, tamanyo);
        setFieldValue(FLD_FECHA_ALTA, fecha_alta);
        setFieldValue(FLD_IDDOCVERSION, iddocversion);
        setFieldValue(FLD_TYPE, type);
    }


    /************************************************************************
     * DAOModel implementation
     ************************************************************************/
    public Object[] getParameterValues() {
        // A column never set yields null in its slot, since HashMap.get returns null for a missing
        // key; e.g. an object built with only an id gives [id, null, null, null, null, null,
        // null].
        Object[] values = new Object[fieldNames.length];

        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i]);
        }

        return values;
    }


    public Object[] getParameterValuesProvider() {
        Object[] values = new Object[fieldNamesProvider.length];

        for (int i = 0; i < fieldNamesProvider.length; i++) {
            values[i] = fields.get(fieldNamesProvider[i]);
        }

        return values;
    }


    /**
     * Replaces any value already held under name; a null value is stored as a mapping, so it reads
     * back as null just like an absent one.
     */
    public void setFieldValue(String name, Object value) {

        this.fields.remove(name);
        this.fields.put(name, value);
    }


    /************************************************************************
     * ACCESSORS
     ************************************************************************/
    public Integer getIdattached() {
        return (Integer) fields.get(FLD_IDATTACHED);
    }


    public void setIdattached(Integer value) {
        setFieldValue(FLD_IDATTACHED, value);
    }


    public Integer getIddocument() {
        return (Integer) fields.get(FLD_IDDOCUMENT);
    }


    public void setIddocument(Integer value) {
        setFieldValue(FLD_IDDOCUMENT, value);
    }


    public String getNombre_fichero() {
        return (String) fields.get(FLD_NOMBRE_FICHERO);
    }


    public void setNombre_fichero(String value) {
        setFieldValue(FLD_NOMBRE_FICHERO, value);
    }


    public String getFinalpath() {
        return (String) fields.get(FLD_FINALPATH);
    }


    public void setFinalpath(String value) {
        setFieldValue(FLD_FINALPATH, value);
    }


    public String getDescription() {
        return (String) fields.get(FLD_DESCRIPTION);
    }


    public void setDescription(String value) {
        setFieldValue(FLD_DESCRIPTION, value);
    }


    public Double getTamanyo() {
        // Accepts a Double as is, or any other value whose toString parses as a double, e.g. the
        // string "12.5" gives 12.5; an absent size makes the toString call throw
        // NullPointerException, which is why toString checks for null first.
        if (fields.get(FLD_TAMANYO) instanceof Double)
            return (Double) fields.get(FLD_TAMANYO);
        return Double.valueOf(fields.get(FLD_TAMANYO).toString());
    }


    public void setTamanyo(Double value) {
        setFieldValue(FLD_TAMANYO, value);
    }


    public Date getFecha_alta() {
        return (Date) fields.get(FLD_FECHA_ALTA);
    }


    public void setFecha_alta(Date value) {
        setFieldValue(FLD_FECHA_ALTA, value);
    }


    public String getFormattedFecha_alta() {
        try {
            // Any failure, such as a non-Date under this key, ends in the catch and yields an
            // empty string instead of an exception.
            Date d = (Date) fields.get(FLD_FECHA_ALTA);
            return AppFormatter.formatDate(d);

        } catch (Exception e) {
            return "";
        }
    }


    public void setFormattedFecha_alta(String value) {
        // Whatever AppFormatter.getDate returns for the text is stored as given, including for
        // text it cannot parse.
        setFieldValue(FLD_FECHA_ALTA, AppFormatter.getDate(value));
    }


    public String getIddocversion() {
        return (String) fields.get(FLD_IDDOCVERSION);
    }


    public void setIddocversion(String value) {
        setFieldValue(FLD_IDDOCVERSION, value);
    }


    public String getType() {
        return (String) fields.get(FLD_TYPE);
    }


    public void setType(String value) {
        setFieldValue(FLD_TYPE, value);
    }


    public String getAttachedTypeName() {
        return (String) fields.get(FLD_ATTACHEDTYPENAME);
    }


    /**
     * Lists only the seven standard columns in fieldNames order; iddocversion, type and the type
     * name are left out.
     */
    public String toString() {
        StringBuffer sb = null;

        try {
            sb = new StringBuffer("Attached - [");
            sb.append(getIdattached());
            sb.append(", ");
            sb.append(getIddocument());
            sb.append(", ");
            sb.append(getNombre_fichero());
            sb.append(", ");
            sb.append(getFinalpath());
            sb.append(", ");
            sb.append(getDescription());
            sb.append(", ");
            // Guarded because getTamanyo throws on a missing size.
            sb.append(fields.get(FLD_TAMANYO) == null ? null : getTamanyo());
            sb.append(", ");
            sb.append(getFecha_alta());
            sb.append(']');

            return sb.toString();

        } finally {
            sb = null;
        }
    }

}
