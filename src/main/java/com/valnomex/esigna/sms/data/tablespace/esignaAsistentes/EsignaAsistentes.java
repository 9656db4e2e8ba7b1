package com.valnomex.esigna.sms.data.tablespace.esignaAsistentes;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Attendee row for a pleno. Values are kept in a map keyed by lower-case field name.
 */
public class EsignaAsistentes implements DAOModel, Serializable {

    public static final String FLD_IDPLENO = "idpleno";
    public static final String FLD_IDUSER = "iduser";
    public static final String FLD_IDMOVIL = "idmovil";
    public static final String FLD_RESPONSE = "response";
    public static final String FLD_FIRMA = "firma";
    public static final String FLD_ACTA = "acta";
    /**
     * name and surname are not in fieldNames, so insert never binds them. They only hold a value
     * once set through setFieldValue.
     */
    protected static final String FLD_NOMBRE = "name";
    protected static final String FLD_APELLIDOS = "surname";

    /**
     * acta is also left out, so insert binds just these five, in this order. acta is written only
     * by updateRecord or updateActaAll.
     */
    private String[] fieldNames = {FLD_IDPLENO, FLD_IDUSER, FLD_IDMOVIL, FLD_RESPONSE, FLD_FIRMA};
    private HashMap fields = new HashMap();

    public EsignaAsistentes() {
        super();
    }

    public EsignaAsistentes(Integer idpleno) {
        super();
        setFieldValue(FLD_IDPLENO, idpleno);
    }

    public EsignaAsistentes(Integer idpleno, Integer iduser, String idmovil, Integer response, String firma) {
        super();
        setFieldValue(FLD_IDPLENO, idpleno);
        setFieldValue(FLD_IDUSER, iduser);
        setFieldValue(FLD_IDMOVIL, idmovil);
        setFieldValue(FLD_RESPONSE, response);
        setFieldValue(FLD_FIRMA, firma);
    }

    @Override
    public Object[] getParameterValues() {
        Object[] parameterValues = new Object[fieldNames.length];
        for (int x = 0; x < fieldNames.length; x++) {
            parameterValues[x] = fields.get(fieldNames[x].toLowerCase());
        }
        return parameterValues;
    }

    /**
     * @param field
     * @param obj
     */
    @Override
    public void setFieldValue(String field, Object obj) {
        // Lower-casing keeps each field in one entry whatever case the caller passes.
        fields.remove(field.toLowerCase());
        fields.put(field.toLowerCase(), obj);
    }

    /**
     * Entrega el valor del campo idpleno
     *
     * @return
     */
    public Integer getIdpleno() {
        return (Integer) fields.get(FLD_IDPLENO);
    }

    /**
     * Entrega el valor del campo iduser
     *
     * @return
     */
    public Integer getIduser() {
        return (Integer) fields.get(FLD_IDUSER);
    }

    /**
     * Entrega el valor del campo idmovil
     *
     * @return
     */
    public String getIdmovil() {
        return (String) fields.get(FLD_IDMOVIL);
    }

    /**
     * Entrega el valor del campo response
     *
     * @return
     */
    public Integer getResponse() {
        return (Integer) fields.get(FLD_RESPONSE);
    }

    /**
     * Entrega el valor del campo firma
     *
     * @return
     */
    public String getFirma() {
        return (String) fields.get(FLD_FIRMA);
    }

    /**
     * Entrega el valor del campo name
     *
     * @return
     */
    public String getname() {
        return (String) fields.get(FLD_NOMBRE);
    }

    /**
     * Entrega el valor del campo surname
     *
     * @return
     */
    public String getsurname() {
        return (String) fields.get(FLD_APELLIDOS);
    }

    /**
     * Entrega el valor del campo acta
     *
     * @return
     */
    public String getActa() {
        return (String) fields.get(FLD_ACTA);
    }


    /**
     * Entrega los apellidos y el nombre del usuario ("apellidos, nombre")
     *
     * @return
     */
    public String getFullName() {

        // Surname "Pérez" and name "Ana" give "Pérez, Ana". Only a name gives "Ana". When both are
        // null or blank the result is an empty string, never null.
        String cn = "";
        if (getsurname() != null && !getsurname().trim().equals("")) {
            cn = getsurname().trim();
        }

        if (getname() != null && !getname().trim().equals("")) {
            // The comma is added only when a surname was already placed.
            if (!cn.equals(""))
                cn += ", " + getname().trim();
            else
                cn = getname().trim();
        }
        return cn;
    }

}
