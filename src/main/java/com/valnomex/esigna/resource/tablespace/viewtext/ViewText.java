/*
 * Holds one view text row (language, service id, service view id, text and service name) in a map
 * keyed by lowercased column names. Values are set through setFieldValue or the four-argument
 * constructor and read through typed getters. getParameterValues returns four of the columns in a
 * fixed order, while the service name is read back only through getName and getServView.
 */
package com.valnomex.esigna.resource.tablespace.viewtext;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class ViewText implements DAOModel,Serializable {	
	
	protected static final String IDIOMA = "idioma";
	protected static final String ID_SER = "idservice";
	protected static final String ID_SER_VIEW = "idserviceview";
	protected static final String TEXT = "text";
	protected static final String SERVICE = "name";
	
	
	
	/**
	 * Leaves out the name column, so getParameterValues yields idioma, idservice, idserviceview
	 * and text, in that order.
	 */
	private String[] fieldNames = new String[] {IDIOMA,ID_SER, ID_SER_VIEW, TEXT}; 
	private HashMap fields = new HashMap();
	
	/**
	 * Constructor por defecto 
	 */
	public ViewText() {
		
	}
	
	/**
	 * Constructor 
	 */
	public ViewText(String idioma,Integer idservice,Integer iserview,String text) {
		this.setFieldValue(IDIOMA,idioma);
		this.setFieldValue(ID_SER, idservice);
		this.setFieldValue(ID_SER_VIEW,iserview);
		this.setFieldValue(TEXT,text);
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
	
	public void setFieldValue(String name, Object value){
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
	
	public String getIdioma() {
		return (String)fields.get(IDIOMA);
	}
	
	public Integer getIdSer() {
		return (Integer)fields.get(ID_SER);
	}
	
	public Integer getISerView() {
		return (Integer)fields.get(ID_SER_VIEW);
	}
	
	public String getText() {
		return (String)fields.get(TEXT);
	}
	
	public String getName() {
		return (String)fields.get(SERVICE);
	}
	
	/**
	 * Devuelve "nombre - texto", o vacio si falta alguno de los dos
	 * @return
	 */
	public String getServView() {
		// Needs both name and text: for name Sales and text Home it returns "Sales - Home", and if
		// either is missing it returns the empty string.
		if(null!=fields.get(SERVICE) && null!=fields.get(TEXT))
		return ((String)fields.get(SERVICE)).concat(" - ").concat((String)fields.get(TEXT)); 
		else
			return "";
	}

}
