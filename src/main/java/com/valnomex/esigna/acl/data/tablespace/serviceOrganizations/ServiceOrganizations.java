/*
 * Holds one service-to-organization link as a map of two Integer fields, which getParameterValues
 * hands back in the fixed order idservice, idorganization.
 */
package com.valnomex.esigna.acl.data.tablespace.serviceOrganizations;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceOrganizations implements DAOModel, Serializable {
	protected static final String IDSERVICE = "idservice";
	protected static final String IDORGANIZATION = "idorganization";

	/** The field names. */
	private String fieldNames[] = { "idservice", "idorganization" };

	/** The fields values. */
	private HashMap fields = new HashMap();

	public ServiceOrganizations() {
		super();
	}

	public ServiceOrganizations(Integer idservice, Integer idorganization) {
		setFieldValue("idservice", idservice);
		setFieldValue("idorganization", idorganization);

	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// Keys are lowercased on both write and read, so a value set as "IdService" is found
			// here; a field never set gives null in its slot.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	public Integer getidservice() {
		return (Integer) fields.get("idservice");
	}

	public Integer getidorganization() {
		return (Integer) fields.get("idorganization");
	}

	/**
	 * @return field names.
	 */
	public String[] getFieldNames() {
		// Returns the field itself, so changing the array changes the parameter order for this
		// instance.
		return fieldNames;
	}

}
