/*
 * Holds one audit log event row as a map from column name to value, filled through the
 * constructors, setters or setFieldValue and read through typed getters. getParameterValues
 * returns the columns in the order idlogevent, name, typeevent, idservice, which is the array the
 * DAO in this package binds when inserting.
 */
package com.valnomex.esigna.auditoria.data.tablespace.auLogevent;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class AuLogevent implements DAOModel, Serializable {

	protected static final String FLD_IDLOGEVENT = "idlogevent";
	protected static final String FLD_NAME = "name";
	protected static final String FLD_TYPEEVENT = "typeevent";
	protected static final String FLD_IDSERVICE = "idservice";

	/**
	 * The order here decides which array slot each column takes in getParameterValues.
	 */
	private String[] fieldNames = { FLD_IDLOGEVENT, FLD_NAME, FLD_TYPEEVENT,
			FLD_IDSERVICE };

	private HashMap fields = new HashMap();

	// ---------------- Constructors
	// -------------------------------------------------------
	public AuLogevent() {
		super();
	}

	/**
	 * Only the id is set; the other getters return null until their fields are set.
	 */
	public AuLogevent(Integer idlogevent) {
		super();
		setFieldValue(FLD_IDLOGEVENT, idlogevent);
	}

	public AuLogevent(Integer idlogevent, String name, Integer typeevent,
			Integer idservice) {
		super();
		setFieldValue(FLD_IDLOGEVENT, idlogevent);
		setFieldValue(FLD_NAME, name);
		setFieldValue(FLD_TYPEEVENT, typeevent);
		setFieldValue(FLD_IDSERVICE, idservice);
	}

	// ----------------- Implementation
	// ----------------------------------------------------
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}

	/**
	 * Keys are case-sensitive: setFieldValue("NAME", v) stores a separate entry that neither
	 * getName nor getParameterValues reads.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

	// ----------------- Getters
	// -----------------------------------------------------------
	public Integer getIdlogevent() {
		return (Integer) fields.get(FLD_IDLOGEVENT);
	}

	public String getName() {
		return (String) fields.get(FLD_NAME);
	}

	public Integer getTypeevent() {
		return (Integer) fields.get(FLD_TYPEEVENT);
	}

	public Integer getIdservice() {
		return (Integer) fields.get(FLD_IDSERVICE);
	}

	// -----------------Setters
	// -------------------------------------------------------------
	public void setIdlogevent(Integer value) {
		// Setters go through setFieldValue with the field constants, so they share keys with the
		// getters.
		setFieldValue(FLD_IDLOGEVENT, value);
	}

	public void setName(String value) {
		setFieldValue(FLD_NAME, value);
	}

	public void setTypeevent(Integer value) {
		setFieldValue(FLD_TYPEEVENT, value);
	}

	public void setIdservice(Integer value) {
		setFieldValue(FLD_IDSERVICE, value);
	}
}
