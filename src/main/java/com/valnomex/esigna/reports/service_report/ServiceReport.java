/*
 * Holds one service report row as a map from lowercased column names to values. Values are filled
 * through setFieldValue and read back either one column at a time through the typed getters or all
 * at once, in a fixed column order, through getParameterValues.
 */
package com.valnomex.esigna.reports.service_report;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class ServiceReport implements DAOModel {	
	
	protected static final String ID_REPORT = "idreport";	
	protected static final String ID_SERVICE = "idservice";
	protected static final String NAME = "name";
	protected static final String CLASS = "class";
	protected static final String SQL_COLLECTION = "sqlcollection";
	protected static final String ORG = "org";

	/**
	 * Fixes the order that getParameterValues returns, which puts org before sqlcollection, unlike
	 * the order of the constants above.
	 */
	private String[] fieldNames = new String[] {ID_REPORT,ID_SERVICE, NAME, CLASS,ORG,SQL_COLLECTION}; 
	private HashMap fields = new HashMap();
	
	/**
	 * Constructor por defecto 
	 */
	public ServiceReport() {
		
	}	


	/**
	 * @return Object[]
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0;  i <  fieldNames.length; i++) {
			values[i] = this.fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}
	
	/**
	 * Lowercases the key so any spelling of a column name lands on the same entry, replacing any
	 * earlier value for it.
	 */
	public void setFieldValue(String name, Object value){
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
	
	public Integer getIdReport() {
		return (Integer)fields.get(ID_REPORT);
	}
	
	public Integer getIdService() {
		return (Integer)fields.get(ID_SERVICE);
	}
	
	public String getName() {
		return (String)fields.get(NAME);
	}
	
	public String getClassName() {
		return (String)fields.get(CLASS);
	}
	public Integer getSqlCollection() {
		return (Integer)fields.get(SQL_COLLECTION);
	}
	
	
	public Integer getOrg() {
		return (Integer)fields.get(ORG);
	}

}
