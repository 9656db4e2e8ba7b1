/*
 * Holds one role record as a map from lower-case column names to values, filled by the
 * constructors or setFieldValue and read back by typed getters or, for statement binding, by
 * getParameterValues in the fixed order idrol, idgrouptype, name.
 */
package com.valnomex.esigna.acl.data.tablespace.masterrol;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class MasterRol implements DAOModel, Serializable {

    protected static final String IDROL = "idrol";
    protected static final String IDGROUPTYPE = "idgrouptype";
    protected static final String NAME = "name";
    protected static final String DESCRIPTION = "descripcion";

    /**
     * Binding order for getParameterValues; the description key is not listed here, so it is never
     * part of the returned array.
     */
    private String[] fieldNames = { IDROL, IDGROUPTYPE, NAME };
    /**
     * Raw map keyed by lower-case name; a key that was never set reads back as null.
     */
    private HashMap fields = new HashMap();

    public MasterRol() {
        super();
    }

    public MasterRol(Integer idrol, Integer idgrouptype, String name) {
        super();
        setFieldValue(IDROL, idrol);
        setFieldValue(IDGROUPTYPE, idgrouptype);
        setFieldValue(NAME, name);
    }

    public MasterRol(Integer idrol, Integer idgrouptype, String name,
            String descripcion) {
        super();
        setFieldValue(IDROL, idrol);
        setFieldValue(IDGROUPTYPE, idgrouptype);
        setFieldValue(NAME, name);
        setFieldValue(DESCRIPTION, descripcion);
    }

    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];

        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i].toLowerCase());
        }

        return values;
    }

    /**
     * Keys are lower-cased on write, and the getters read with the constants directly, which match
     * only because those constants are already lower case.
     */
    public void setFieldValue(String name, Object value) {
        // ensure that the new value will replace the old one
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }

    public Integer getidrol() {
        return (Integer) fields.get(IDROL);
    }

    public Integer getidgrouptype() {
        return (Integer) fields.get(IDGROUPTYPE);
    }

    public String getname() {
        return (String) fields.get(NAME);
    }

    public String getdescription() {
        return (String) fields.get(DESCRIPTION);
    }

    public String[] getFieldNames() {
        return this.fieldNames;
    }
}
