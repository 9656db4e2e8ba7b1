package com.valnomex.esigna.pki.data.tablespace.pkiCertificateprofiledata;

import com.valnomex.esigna.api.data.DAOModel;

/**
 * Modelo que describe a la tabla PkiCertificateprofiledata.
 *
 *
 */
public class PkiCertificateprofiledata
    implements DAOModel, java.io.Serializable {
    /** Para usar nombres de campos por referencia.*/
    protected static final String FLD_CERTIFICATEPROFILEID = "certificateprofileid";
    protected static final String FLD_CAID = "caid";
    protected static final String FLD_RAID = "raid";
    protected static final String FLD_CERTIFICATEPROFILENAME = "certificateprofilename";
    protected static final String FLD_DATA = "data";
    protected static final String FLD_MARKEDASRECOVERABLE = "markedasrecoverable";
    protected static final String FLD_MARKEDASAUTH = "markedasauth";


    /** Campos de la entidad .*/
    private String[] fieldNames = {
        FLD_CERTIFICATEPROFILEID,
        FLD_CAID,
        FLD_RAID,
        FLD_CERTIFICATEPROFILENAME,
        FLD_DATA,
        FLD_MARKEDASRECOVERABLE,
        FLD_MARKEDASAUTH
    };

    /**
     * Values are keyed by lowercase field name. setFieldValue lowercases its key, while the
     * getters read with the FLD_ constants directly. Those constants must stay lowercase or the
     * getters return null.
     */
    private java.util.HashMap fields;

    /**
     * Constructor sin parametros.
     */
    public PkiCertificateprofiledata() {
        // No field is set, so every getter returns null and getParameterValues gives seven nulls.
        fields = new java.util.HashMap();
    }

    /**
     * Constructor que recibe el campo llave.
     *
     * @param gcertificateProfileId
     *             campo certificateProfileId.
     */
    public PkiCertificateprofiledata(java.lang.Integer gcertificateProfileId) {
        fields = new java.util.HashMap();

        setFieldValue(FLD_CERTIFICATEPROFILEID, gcertificateProfileId);
    }

    /**
     * Constructor que recibe los campos de la entidad.
     *
     * @param gcertificateProfileId
     *             campo certificateProfileId.
     * @param gCAId
     *             campo CAId.
     * @param gRaid
     *             campo raid.
     * @param gCertificateProfileName
     *             campo certificateProfileName.
     * @param gData
     *             campo data.
     * @param gMarkedAsRecoverable
     *             campo markedAsRecoverable.
     * @param gMarkedAsAuth
     *             campo markedAsAuth.
     */
    public PkiCertificateprofiledata(java.lang.Integer gcertificateProfileId,
                                     java.lang.Integer gCAId,
                                                            java.lang.Integer gRaid,
                                                            java.lang.String gCertificateProfileName,
                                                            java.lang.String gData,
                                                            java.lang.Integer gMarkedAsRecoverable,
                                                            java.lang.Integer gMarkedAsAuth) {
        fields = new java.util.HashMap();

        setFieldValue(FLD_CERTIFICATEPROFILEID, gcertificateProfileId);
        setFieldValue(FLD_CAID, gCAId);
        setFieldValue(FLD_RAID, gRaid);
        setFieldValue(FLD_CERTIFICATEPROFILENAME, gCertificateProfileName);
        setFieldValue(FLD_DATA, gData);
        setFieldValue(FLD_MARKEDASRECOVERABLE, gMarkedAsRecoverable);
        setFieldValue(FLD_MARKEDASAUTH, gMarkedAsAuth);
    }

    /**
     * Obtiene los valores de los campos.
     *
     * @return Valores de los campos.
     */
    public Object[] getParameterValues() {
        // Values come out in fieldNames order: certificateprofileid, caid, raid,
        // certificateprofilename, data, markedasrecoverable, markedasauth. The DAO binds them to
        // its insert in this order. Unset fields yield null.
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
        // Lowercasing makes "CertificateProfileId" and "certificateprofileid" the same entry, and
        // the later value wins. A null name throws NullPointerException. Names outside fieldNames
        // are stored but never reach getParameterValues.
        fields.remove(fieldName.toLowerCase());
        fields.put(fieldName.toLowerCase(), fieldValue);
    }

    /**
     * Obtener campo certificateProfileId.
     *
     * @return certificateProfileId .
     */
    public java.lang.Integer getCertificateProfileId() {
        // Null until set. A value of another type stored through setFieldValue fails here with
        // ClassCastException.
        return (java.lang.Integer) fields.get(FLD_CERTIFICATEPROFILEID);
    }

    /**
     * Obtener campo CAId.
     *
     * @return CAId .
     */
    public java.lang.Integer getCAId() {
        return (java.lang.Integer) fields.get(FLD_CAID);
    }

    /**
     * Obtener campo raid.
     *
     * @return raid .
     */
    public java.lang.Integer getRaid() {
        return (java.lang.Integer) fields.get(FLD_RAID);
    }

    /**
     * Obtener campo certificateProfileName.
     *
     * @return certificateProfileName .
     */
    public java.lang.String getCertificateProfileName() {
        return (java.lang.String) fields.get(FLD_CERTIFICATEPROFILENAME);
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
     * Obtener campo markedAsRecoverable.
     *
     * @return markedAsRecoverable .
     */
    public java.lang.Integer getMarkedAsRecoverable() {
        // Held as Integer, like markedasauth. A Boolean stored under this name would make the cast
        // fail.
        return (java.lang.Integer) fields.get(FLD_MARKEDASRECOVERABLE);
    }

    /**
     * Obtener campo markedAsAuth.
     *
     * @return markedAsAuth .
     */
    public java.lang.Integer getMarkedAsAuth() {
        return (java.lang.Integer) fields.get(FLD_MARKEDASAUTH);
    }
}
