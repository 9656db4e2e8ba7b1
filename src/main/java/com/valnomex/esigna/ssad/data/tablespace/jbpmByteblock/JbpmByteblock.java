/*
 * Holds one byte block row as a map from column names to values, keyed by process file and index,
 * with the bytes kept as a String. Getters and setters share the same map, and getParameterValues
 * gives JbpmByteblockDAOGeneric the values in the order processfile_, bytes_, index_.
 */
package com.valnomex.esigna.ssad.data.tablespace.jbpmByteblock;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class JbpmByteblock implements DAOModel, Serializable {
	protected static final String FLD_PROCESSFILE_ = "processfile_";
	protected static final String FLD_BYTES_ = "bytes_";
	protected static final String FLD_INDEX_ = "index_";

	private String[] fieldNames = { FLD_PROCESSFILE_, FLD_BYTES_, FLD_INDEX_ };

	private HashMap fields = new HashMap();

	public JbpmByteblock() {
	}

	/**
	 * bytes_ stays unset, so getBytes_ returns null and the middle parameter value is null.
	 */
	public JbpmByteblock(Integer processfile_, Integer index_) {
		setFieldValue(FLD_PROCESSFILE_, processfile_);
		setFieldValue(FLD_INDEX_, index_);
	}

	public JbpmByteblock(Integer processfile_, String bytes_, Integer index_) {
		setFieldValue(FLD_PROCESSFILE_, processfile_);
		setFieldValue(FLD_BYTES_, bytes_);
		setFieldValue(FLD_INDEX_, index_);
	}

	/**
	 * Returns the field values in the order of fieldNames.
	 */
	public Object[] getParameterValues() {
		Object values[] = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i]);
		}

		return values;
	}

	public void setFieldValue(String fieldName, Object fieldValue) {
		// Names are used exactly as given, with no lowercasing, so setFieldValue("INDEX_", 1) is
		// not seen by getIndex_.
		fields.remove(fieldName);
		fields.put(fieldName, fieldValue);

	}

	public Integer getProcessfile_() {
		return (Integer) fields.get(FLD_PROCESSFILE_);
	}

	public void setProcessfile_(Integer processfile_) {
		setFieldValue(FLD_PROCESSFILE_, processfile_);
	}

	public String getBytes_() {
		// The cast is unchecked, so a non-String stored under bytes_ through setFieldValue throws
		// ClassCastException here.
		return (String) fields.get(FLD_BYTES_);
	}

	public void setBytes_(String bytes_) {
		setFieldValue(FLD_BYTES_, bytes_);
	}

	public Integer getIndex_() {
		return (Integer) fields.get(FLD_INDEX_);
	}

	public void setIndex_(Integer index_) {
		setFieldValue(FLD_INDEX_, index_);
	}
}
