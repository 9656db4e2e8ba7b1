package com.valnomex.esigna.api.web.forms;

/**
 * A form as a list of key/value fields.
 */
public class BeanForm {

	private Field[] fields = new Field[0];

	public Field[] getFields() {
		return fields;
	}

	public void setFields(Field[] fields) {
		this.fields = fields;
	}
}
