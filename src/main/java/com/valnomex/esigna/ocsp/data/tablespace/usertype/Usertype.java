package com.valnomex.esigna.ocsp.data.tablespace.usertype;

import com.valnomex.esigna.api.data.DAOModel;

/**
 * Modelo que describe a la tabla Usertype.
 *
 *
 */
public class Usertype
    implements DAOModel, java.io.Serializable {
    /** Para usar nombres de campos por referencia.*/
    protected static final String FLD_IDUSERTYPE = "idusertype";
    protected static final String FLD_DESCRIPTION = "description";
    protected static final String FLD_TABLENAME = "tablename";


    /** Campos de la entidad .*/
    private String[] fieldNames = {
        FLD_IDUSERTYPE,
        FLD_DESCRIPTION,
        FLD_TABLENAME
    };

    /**
     * Values are keyed by lowercase field name. setFieldValue lowercases its key, but the getters
     * read with the FLD_ constants unchanged, so those constants must stay lowercase or the
     * getters return null.
     */
    private java.util.HashMap fields;

    /**
     * Constructor sin parametros.
     */
    public Usertype() {
        fields = new java.util.HashMap();
    }

    /**
     * Constructor que recibe el campo llave.
     *
     * @param gidusertype
     *             campo idusertype.
     */
    public Usertype(java.lang.Integer gidusertype) {
        fields = new java.util.HashMap();

        setFieldValue(FLD_IDUSERTYPE, gidusertype);
    }

    /**
     * Constructor que recibe los campos de la entidad.
     *
     * @param gidusertype
     *             campo idusertype.
     * @param gdescription
     *             campo description.
     * @param gtablename
     *             campo tablename.
     */
    public Usertype(java.lang.Integer gidusertype,
                                                            java.lang.String gdescription,
                                                            java.lang.String gtablename) {
        fields = new java.util.HashMap();

        setFieldValue(FLD_IDUSERTYPE, gidusertype);
        setFieldValue(FLD_DESCRIPTION, gdescription);
        setFieldValue(FLD_TABLENAME, gtablename);
    }

    /**
     * Obtiene los valores de los campos.
     *
     * @return Valores de los campos.
     */
    public Object[] getParameterValues() {
        // Values come out in fieldNames order (idusertype, description, tablename), the positional
        // order the DAO binds for its insert. A field never set yields null.
        Object[] val = new Object[fieldNames.length];

        for (int i = 0; i < fieldNames.length; i++) {
            val[i] = fields.get(fieldNames[i].toLowerCase());
        }

        return (val);
    }

    /**
     * Coloca un nuevo valor en un campo.
     *
     * @param fieldName
     *             campo a modificar.
     * @param fieldValue
     *             valor a colocar

     */
    public void setFieldValue(String fieldName, Object fieldValue) {
        // Lowercasing lets any casing of a name reach the same entry, so "IdUserType" replaces
        // "idusertype". A null name throws NullPointerException.
        fields.remove(fieldName.toLowerCase());
        fields.put(fieldName.toLowerCase(), fieldValue);
    }

    /**
     * Obtener campo idusertype.
     *
     * @return idusertype .
     */
    public java.lang.Integer getIdusertype() {
        // Null until set. A value of another type stored through setFieldValue fails here with
        // ClassCastException.
        return (java.lang.Integer) fields.get(FLD_IDUSERTYPE);
    }

    /**
     * Obtener campo description.
     *
     * @return description .
     */
    public java.lang.String getDescription() {
        return (java.lang.String) fields.get(FLD_DESCRIPTION);
    }

    /**
     * Obtener campo tablename.
     *
     * @return tablename .
     */
    public java.lang.String getTablename() {
        return (java.lang.String) fields.get(FLD_TABLENAME);
    }
}
