/*
 * Holds one service row as a map keyed by lower-cased column names, and implements Serializable.
 * setFieldValue and getParameterValues both lower-case the name, so a column set as "DBUSER" is
 * still found by getDbuser. The getters use the constants directly, which works because the
 * constants are already lower case. getParameterValues returns the eight values in fieldNames
 * order with idservice first, which is the order the insert in OcspServiceDAOGeneric relies on.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspService;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class OcspService implements DAOModel, Serializable{
	protected static final String FLD_IDSERVICE = "idservice";
	protected static final String FLD_ALIAS = "alias";
	protected static final String FLD_DBSERVER = "dbserver";
	protected static final String FLD_DBNAME = "dbname";
	protected static final String FLD_DBPUERTO = "dbpuerto";
	protected static final String FLD_DBUSER = "dbuser";
	protected static final String FLD_DBPASS = "dbpass";
	protected static final String FLD_TOMCATURL = "tomcaturl";
	private String[] fieldNames = { FLD_IDSERVICE, FLD_ALIAS, FLD_DBSERVER, FLD_DBNAME, FLD_DBPUERTO, FLD_DBUSER, FLD_DBPASS, FLD_TOMCATURL };
	private HashMap fields = new HashMap();
	
	public OcspService(){
	}

	/**
	 * Sets only the id, so every other getter returns null until it is filled.
	 */
	public OcspService(Integer idservice){
		this.setFieldValue(FLD_IDSERVICE, idservice);
	}
	
	public OcspService(Integer idservice, String alias, String dbserver, String dbname, Integer dbpuerto, String dbuser, String dbpass, String tomcatURL){
		this.setFieldValue(FLD_IDSERVICE, idservice);
		this.setFieldValue(FLD_ALIAS, alias);
		this.setFieldValue(FLD_DBSERVER, dbserver);
		this.setFieldValue(FLD_DBNAME, dbname);
		this.setFieldValue(FLD_DBPUERTO, dbpuerto);
		this.setFieldValue(FLD_DBUSER, dbuser);
		this.setFieldValue(FLD_DBPASS, dbpass);
		this.setFieldValue(FLD_TOMCATURL, tomcatURL);
	}
	
	@Override
	public Object[] getParameterValues() {
		Object[] values = null;
		// Any failure while building the array reaches the caller unchanged.
		try{
			values = new Object[ this.fieldNames.length ];
			for ( int i = 0; i < this.fieldNames.length; i++ ) {
				values[ i ] = this.fields.get( this.fieldNames[ i ].toLowerCase() );
			}
		} catch (Throwable e) {
			values = null;
			throw e;
		}
		return values;
	}

	@Override
	public void setFieldValue(String fieldname, Object value) {
		// Lower-casing here and in the lookup above makes the keys case-insensitive; the last
		// value set wins.
		this.fields.remove( fieldname.toLowerCase() );
		this.fields.put( fieldname.toLowerCase(), value );
	}
	
	public Integer getIdservice(){
		return (Integer)this.fields.get(FLD_IDSERVICE);
	}
	
	public String getAlias(){
		return (String)this.fields.get(FLD_ALIAS);
	}
	
	public String getDbserver(){
		return (String)this.fields.get(FLD_DBSERVER);
	}
	
	public String getDbname() {
		return (String)this.fields.get(FLD_DBNAME);
	}
	
	public Integer getDbpuerto() {
		return (Integer)this.fields.get(FLD_DBPUERTO);
	}

	public String getDbuser() {
		return (String)this.fields.get(FLD_DBUSER);
	}
	
	public String getDbpass() {
		return (String)this.fields.get(FLD_DBPASS);
	}

	public String getTomcatURL() {
		return (String)this.fields.get(FLD_TOMCATURL);
	}

}
