/*
 * Holds one SMS status row as a map from lowercase column names to values, with id and description
 * as the known columns. SmsStatusDAOGeneric reads the values back by position through
 * getParameterValues and by name through the getters.
 */
package com.valnomex.esigna.sms.data.tablespace.smsStatus;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class SmsStatus implements DAOModel, Serializable {
	protected static final String FLD_ID = "id";
	protected static final String FLD_DESCRIPTION = "description";

	private String[] fieldNames = { FLD_ID, FLD_DESCRIPTION };

	private HashMap fields = new HashMap();

	public SmsStatus() {
	}

	public SmsStatus(Integer id) {
		setFieldValue(FLD_ID, id);
	}

	public SmsStatus(Integer id, String description) {
		setFieldValue(FLD_ID, id);
		setFieldValue(FLD_DESCRIPTION, description);
	}

	/**
	 * Returns the field values in the order of fieldNames.
	 */
	public Object[] getParameterValues() {
		Object values[] = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			// A field that was never set comes back as null, so new SmsStatus(3) yields {3, null}.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return values;
	}

	public void setFieldValue(String fieldName, Object fieldValue) {
		// Keys are lowercased, so setFieldValue("ID", 5) is still found by getId, whose constant
		// is already lowercase.
		fields.remove(fieldName.toLowerCase());
		fields.put(fieldName.toLowerCase(), fieldValue);

	}

	public Integer getId() {
		return (Integer) fields.get(FLD_ID);
	}

	public String getDescription() {
		return (String) fields.get(FLD_DESCRIPTION);
	}

}
