/*
 * Holds one country row as a map keyed by lower-cased column name, exposing its id and name;
 * getParameterValues returns them in id, name order for binding by position.
 */
package com.valnomex.esigna.maestros.data.tablespace.country;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class Country implements DAOModel {

	// Country Fields
	protected static final String ID = "idcountry";
	protected static final String NAME = "name";

	private String[] fieldNames = {ID.toLowerCase(),NAME.toLowerCase()};
			

  private HashMap fields = new HashMap();

	// Constructor	
	public Country() {
	}

	public Country(String id, String name) {
		
		setFieldValue(ID, id);
		setFieldValue(NAME, name);
		
	}

	public Object[] getParameterValues() {
		
    	Object[] values = new Object [fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
        	values[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return values;
	}
	
	/**
	 * Keys are lower-cased on every write and read, so setFieldValue("IDCOUNTRY", "X1") and
	 * getId() meet under "idcountry".
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
		
	/**
	 * The cast throws ClassCastException if a non-String value was stored under this key.
	 */
	public String getId() {
		return (String) fields.get(ID);		
	}
		
	
	public String getName() {
		return (String) fields.get(NAME);
	}	
		
}
