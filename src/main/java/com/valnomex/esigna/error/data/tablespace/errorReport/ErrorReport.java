/*
 * Carries one error-report row as a map from lowercase column names to values, and every
 * constructor goes through setFieldValue so keys are normalised the same way. getParameterValues
 * turns the map into the seven-value array that ErrorReportDAOGeneric binds to its insert
 * statement.
 */
package com.valnomex.esigna.error.data.tablespace.errorReport;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ErrorReport implements DAOModel, Serializable{

	protected static final String FLD_ID="id";
	protected static final String FLD_IDORG="idorg";
	protected static final String FLD_IDUSER="iduser";
	protected static final String FLD_OS="os";
	protected static final String FLD_JREVERSION="jre_version";
	protected static final String FLD_CREATIONDATE="creationdate";
	protected static final String FLD_TRACE="trace";

	/**
	 * The position of each name fixes which insert placeholder its value fills, so reordering this
	 * array changes the insert.
	 */
	private String[] fieldNames = {
			FLD_ID, 
			FLD_IDORG,
			FLD_IDUSER,
			FLD_OS,
			FLD_JREVERSION,
			FLD_CREATIONDATE,
			FLD_TRACE
	};
	/**
	 * Values are stored untyped, and each getter casts; a value of the wrong type under a key
	 * makes that getter throw ClassCastException.
	 */
	private HashMap fields = new HashMap();

	public ErrorReport(){
	}
	public ErrorReport(Integer id){
		setFieldValue(FLD_ID, id);
	}
	public ErrorReport(Integer id, Integer idorg, Integer iduser, String os, String jreversion, Date creationdate, String trace){
		setFieldValue(FLD_ID, id);
		setFieldValue(FLD_IDORG, idorg);
		setFieldValue(FLD_IDUSER, iduser);
		setFieldValue(FLD_OS, os);
		setFieldValue(FLD_JREVERSION, jreversion);
		setFieldValue(FLD_CREATIONDATE, creationdate);
		setFieldValue(FLD_TRACE, trace);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++){
			// A field never set comes back as null in its slot, so the array always has seven
			// entries.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	public void setFieldValue(String name, Object value) {
		// Any casing, e.g. "JRE_VERSION", is stored under the lowercase key that the getters read.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	public Integer getId() {
		return (Integer)fields.get(FLD_ID);
	}

	public Integer getIdorg() {
		return (Integer)fields.get(FLD_IDORG);
	}

	public Integer getIduser() {
		return (Integer)fields.get(FLD_IDUSER);
	}

	public String getOs(){
		return (String)fields.get(FLD_OS);
	}

	public String getJreversion(){
		return (String)fields.get(FLD_JREVERSION);
	}

	public Date getCreationdate(){
		return (Date)fields.get(FLD_CREATIONDATE);
	}

	public String getTrace(){
		return (String)fields.get(FLD_TRACE);
	}

}
