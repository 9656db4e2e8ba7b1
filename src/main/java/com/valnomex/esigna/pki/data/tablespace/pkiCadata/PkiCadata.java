package com.valnomex.esigna.pki.data.tablespace.pkiCadata;

import com.valnomex.esigna.api.data.DAOModel;

/**
 * Modelo que describe a la tabla PkiCadata.
 *
 *
 */
public class PkiCadata
    implements DAOModel, java.io.Serializable {
    /** Para usar nombres de campos por referencia.*/
    protected static final String FLD_CAID = "caid";
    protected static final String FLD_NAME = "name";
    protected static final String FLD_SUBJECTDN = "subjectdn";
    protected static final String FLD_STATUS = "status";
    protected static final String FLD_EXPIRETIME = "expiretime";
    protected static final String FLD_DATA = "data";
    protected static final String FLD_IDORGANIZATIONGROUP = "idorganizationgroup";


    /** Campos de la entidad .*/
    private String[] fieldNames = {
        FLD_CAID,
        FLD_NAME,
        FLD_SUBJECTDN,
        FLD_STATUS,
        FLD_EXPIRETIME,
        FLD_DATA,
        FLD_IDORGANIZATIONGROUP
    };

    /**
     * Values are keyed by lowercase field name. setFieldValue lowercases its key, while the
     * getters read with the FLD_ constants as they are. Those constants must therefore stay
     * lowercase, or the getters find nothing.
     */
    private java.util.HashMap fields;

    /**
     * Constructor sin parametros.
     */
    public PkiCadata() {
        // No field is set, so every getter returns null and getParameterValues gives seven nulls.
        fields = new java.util.HashMap();
    }

    /**
     * Constructor que recibe el campo llave.
     *
     * @param gcAId
     *             campo CAId.
     */
    public PkiCadata(java.lang.Integer gcAId) {
        fields = new java.util.HashMap();

        setFieldValue(FLD_CAID, gcAId);
    }

    /**
     * Constructor que recibe los campos de la entidad.
     *
     * @param gcAId
     *             campo CAId.
     * @param gName
     *             campo name.
     * @param gSubjectDN
     *             campo subjectDN.
     * @param gStatus
     *             campo status.
     * @param gExpireTime
     *             campo expireTime.
     * @param gData
     *             campo data.
     * @param gidorganizationgroup
     *             campo idorganizationgroup.
     */
    public PkiCadata(java.lang.Integer gcAId,
                                                       java.lang.String gName,
                                                       java.lang.String gSubjectDN,
                                                       java.lang.Integer gStatus,
                                                       java.math.BigDecimal gExpireTime,
                                                       java.lang.String gData,
                                                       java.lang.Integer gidorganizationgroup) {
        fields = new java.util.HashMap();

        setFieldValue(FLD_CAID, gcAId);
        setFieldValue(FLD_NAME, gName);
        setFieldValue(FLD_SUBJECTDN, gSubjectDN);
        setFieldValue(FLD_STATUS, gStatus);
        setFieldValue(FLD_EXPIRETIME, gExpireTime);
        setFieldValue(FLD_DATA, gData);
        setFieldValue(FLD_IDORGANIZATIONGROUP, gidorganizationgroup);
    }

    /**
     * Obtiene los valores de los campos.
     *
     * @return Valores de los campos.
     */
    public Object[] getParameterValues() {
        // Values come out in fieldNames order: caid, name, subjectdn, status, expiretime, data,
        // idorganizationgroup. This is the positional order the DAO binds for its insert. Unset
        // fields yield null.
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
        // Lowercasing makes "CAId" and "caid" the same entry, and the later value wins. A null
        // name throws NullPointerException. Any name is accepted, but only the seven in fieldNames
        // reach getParameterValues.
        fields.remove(fieldName.toLowerCase());
        fields.put(fieldName.toLowerCase(), fieldValue);
    }

    /**
     * Obtener campo CAId.
     *
     * @return CAId .
     */
    public java.lang.Integer getCAId() {
        // Null until set. A value of another type stored through setFieldValue fails here with
        // ClassCastException.
        return (java.lang.Integer) fields.get(FLD_CAID);
    }

    /**
     * Obtener campo name.
     *
     * @return name .
     */
    public java.lang.String getName() {
        return (java.lang.String) fields.get(FLD_NAME);
    }

    /**
     * Obtener campo subjectDN.
     *
     * @return subjectDN .
     */
    public java.lang.String getSubjectDN() {
        return (java.lang.String) fields.get(FLD_SUBJECTDN);
    }

    /**
     * Obtener campo status.
     *
     * @return status .
     */
    public java.lang.Integer getStatus() {
        return (java.lang.Integer) fields.get(FLD_STATUS);
    }

    /**
     * Obtener campo expireTime.
     *
     * @return expireTime .
     */
    public java.math.BigDecimal getExpireTime() {
        // Typed as BigDecimal. Storing any other number type under expiretime makes this cast
        // fail.
        return (java.math.BigDecimal) fields.get(FLD_EXPIRETIME);
    }

    /**
     * Obtener campo data.
     *
     * @return data .
     */
    public java.lang.String getData() {
        return (java.lang.String) fields.get(FLD_DATA);
    }

    /**
     * Obtener campo idorganizationgroup.
     *
     * @return idorganizationgroup .
     */
    public java.lang.Integer getIdorganizationgroup() {
        return (java.lang.Integer) fields.get(FLD_IDORGANIZATIONGROUP);
    }
}
