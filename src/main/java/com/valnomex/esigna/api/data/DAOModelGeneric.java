package com.valnomex.esigna.api.data;

import java.util.HashMap;
import java.util.Locale;

/**
 * Modelo generico de un registro: guarda los valores por nombre de columna (en minusculas) y
 * devuelve sus valores en el orden de los nombres de campo indicados.
 */
public class DAOModelGeneric implements DAOModel {

	/* Values Array order */
	private String[] fieldNames = new String[0];

	/* Record fields */
	private HashMap<String, Object> fields = new HashMap<String, Object>();

	/**
	 * Empty constructor
	 */
	public DAOModelGeneric() {
	}

	/**
	 * Asigna los nombres de los campos, en el orden de getParameterValues
	 * 
	 * @param fieldNames nombres de las columnas
	 */
	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public void setFieldValue(String columnName, Object columnValue) {
		fields.put(columnName.toLowerCase(Locale.ROOT), columnValue);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i].toLowerCase(Locale.ROOT));
		}

		return values;
	}
}
