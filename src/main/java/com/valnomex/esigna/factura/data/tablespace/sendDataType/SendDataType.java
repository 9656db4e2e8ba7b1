/*
 * Holds one send data type row as a map keyed by lower-cased column name, with id, name and active
 * columns. getParameterValues returns the values in that fixed order, so statements bound from it
 * must list their placeholders the same way.
 */
package com.valnomex.esigna.factura.data.tablespace.sendDataType;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class SendDataType implements DAOModel {
    protected static final String ID = "idsenddatatype";
    protected static final String NAME = "name";
    protected static final String ACT = "active";

    private String fieldNames[] = new String[] { ID, NAME, ACT
    };

    private HashMap fields = new HashMap();

    public SendDataType() {
    }

    /**
     * A null id or active becomes 0 and an empty name becomes "OTRA"; any other value is stored as
     * given.
     */
    public SendDataType(Integer id, String name, Integer act) {
	setFieldValue(ID, (id == null) ? new Integer("0") : id);
	setFieldValue(NAME, (name.length() == 0) ? "OTRA" : name);
	setFieldValue(ACT, (act == null) ? new Integer("0") : act);
    }

    @Override
    public Object[] getParameterValues() {
	Object[] values = new Object[fieldNames.length];

	for (int i = 0; i < fieldNames.length; i++)
	    values[i] = fields.get(fieldNames[i].toLowerCase());

	return values;
    }

    @Override
    public void setFieldValue(String name, Object value) {
	fields.remove(name.toLowerCase());
	fields.put(name.toLowerCase(), value);
    }

    public Integer getId() {
	return (Integer) fields.get(ID);
    }

    /**
     * Requires an id to be set; for example, an id of 7 gives "7".
     */
    public String getIdstring() {
	return String.valueOf(getId().intValue());
    }

    public String getName() {
	return (String) fields.get(NAME);
    }
    
    public Integer getActive() {
	return (Integer) fields.get(ACT);
    }

}
