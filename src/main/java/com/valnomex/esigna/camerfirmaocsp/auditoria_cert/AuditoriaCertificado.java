/*
 * Holds one certificate audit row as a map from lower-cased column names to values, filled through
 * setFieldValue and read back by typed getters that cast the stored object. getParameterValues
 * lays the values out in a fixed order for binding to an insert statement, and that order leaves
 * out the certificate id.
 */
package com.valnomex.esigna.camerfirmaocsp.auditoria_cert;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

public class AuditoriaCertificado implements DAOModel {
	
	protected static final String ID_CERT = "idcert";
	protected static final String ID_REQUEST = "idrequest";
	protected static final String SERIAL = "serial";
	protected static final String ESTADO = "estado";
	protected static final String REQUEST_DATE = "requestdate";
	
	/**
	 * Sets the order of getParameterValues; idcert is not listed, so it is never sent as a
	 * parameter and can only be read back through getIdCert.
	 */
	private String[] fieldNames = {ID_REQUEST, SERIAL, ESTADO, REQUEST_DATE};

	private HashMap fields = new HashMap();

	public AuditoriaCertificado() {}
	
	public AuditoriaCertificado(Integer idReq, String serial, String estado, Date reqDate) {
		this.setFieldValue(ID_REQUEST, idReq);
		this.setFieldValue(SERIAL, serial);
		this.setFieldValue(ESTADO, estado);
		this.setFieldValue(REQUEST_DATE, reqDate);
	}
	
	public Integer getIdCert() {
		return (Integer)this.fields.get(ID_CERT);
	}
	
	public Integer getIdRequest() {
		return (Integer)this.fields.get(ID_REQUEST);
	}
	
	public String getSerial() {
		return (String)this.fields.get(SERIAL);
	}
	
	public String getEstado() {
		return (String)this.fields.get(ESTADO);
	}
	
	public Date getRequestDate() {
		return (Date)this.fields.get(REQUEST_DATE);
	}
	
	public Object[] getParameterValues() {
		Object[] values = null;
		try {
			values = new Object[this.fieldNames.length];
			for (int i = 0; i < this.fieldNames.length; i++) {
				// The lookup is lower-cased to match the keys as stored by setFieldValue; a field
				// never set leaves null in its slot.
				values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
			}
			return values;
		} finally {
			values = null;
		}		
	}

	public void setFieldValue(String name, Object value) {
		// Names are lower-cased on both remove and put, so "Serial" and "serial" refer to the same
		// entry.
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}
	
	public String getFormattedRequestDate() {
		Date d = null;
		try {
			d = (Date)this.fields.get(REQUEST_DATE);
			return AppFormatter.formatTime(d);
		} catch (Exception e) {
			return "";
		} finally {
			d = null;
		}
	}
}
