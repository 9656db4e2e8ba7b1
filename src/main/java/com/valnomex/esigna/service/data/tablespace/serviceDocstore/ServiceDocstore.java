/*
 * Holds one service docstore row as a map from lower-case column names to values, keyed by the
 * service and service-view ids. Values go in through setFieldValue, either from the constructors
 * or from outside code, and come out through typed getters. For SQL statements, getParameterValues
 * returns them in the fixed order idservice, idserviceview, path, windocstore.
 */
package com.valnomex.esigna.service.data.tablespace.serviceDocstore;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceDocstore implements DAOModel, Serializable {

    protected static final String FLD_IDSERVICE = "idservice";
    protected static final String FLD_IDSERVICEVIEW = "idserviceview";
    protected static final String FLD_PATH = "path";
    protected static final String FLD_WINDOCSTORE = "windocstore";

    /**
     * Sets the slot order of getParameterValues; a name with no stored value gives null, so an
     * object built from just the two ids yields {idservice, idserviceview, null, null}.
     */
    private String[] fieldNames = {FLD_IDSERVICE, FLD_IDSERVICEVIEW, FLD_PATH, FLD_WINDOCSTORE};
    private HashMap fields = new HashMap();

    public ServiceDocstore() {
        super();
    }

    /**
     * Only the two key columns are set here, so getPath and getWindocstore return null until
     * setFieldValue fills them.
     */
    public ServiceDocstore(Integer idservice, Integer idserviceview) {
        super();
        setFieldValue(FLD_IDSERVICE, idservice);
        setFieldValue(FLD_IDSERVICEVIEW, idserviceview);
    }

    public ServiceDocstore(Integer idservice, Integer idserviceview, String path, Integer windocstore) {
        super();
        setFieldValue(FLD_IDSERVICE, idservice);
        setFieldValue(FLD_IDSERVICEVIEW, idserviceview);
        setFieldValue(FLD_PATH, path);
        setFieldValue(FLD_WINDOCSTORE, windocstore);
    }

    /**
     * @return
     * @see com.valnomex.esigna.api.data.DAOModel#getParameterValues()
     */
    @Override
    public Object[] getParameterValues() {
        Object[] parameterValues = new Object[fieldNames.length];
        for (int x = 0; x < fieldNames.length; x++) {
            // Lower-casing the name matches the way setFieldValue stores keys, so a value stored
            // as "PATH" is still found for the path slot.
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
        // Any casing of a column name maps to the same lower-case key, which is the key the
        // getters read through the FLD_ constants.
        fields.remove(field.toLowerCase());
        fields.put(field.toLowerCase(), obj);
    }

    /**
     * Entrega el valor del campo idservice
     * @return
     */
    public Integer getIdservice() {
        // The cast fails with ClassCastException if setFieldValue stored a non-Integer under this
        // key.
        return (Integer) fields.get(FLD_IDSERVICE);
    }

    /**
     * Entrega el valor del campo idserviceview
     * @return
     */
    public Integer getIdserviceview() {
        return (Integer) fields.get(FLD_IDSERVICEVIEW);
    }

    /**
     * Entrega el valor del campo path
     * @return
     */
    public String getPath() {
        return (String) fields.get(FLD_PATH);
    }

    /**
     * Entrega el valor del campo winDocstore
     * @return
     */
    public Integer getWindocstore() {
        return (Integer) fields.get(FLD_WINDOCSTORE);
    }
}
