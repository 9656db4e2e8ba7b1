/*
 * Holds one open-document row as a map from the guid and ruta keys to values, with typed getters
 * and setters. getParameterValues returns guid then ruta, in the order that fieldNames gives them.
 */
package com.valnomex.esigna.tablespace.openDocs;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class OpenDocs implements DAOModel,Serializable{

	protected static final String FLD_GUID = "guid";	
	protected static final String FLD_RUTA = "ruta";

	/**
	 * This order fixes each value's position in getParameterValues, so guid comes before ruta.
	 */
	private String fieldNames[] = {
			FLD_GUID,
			FLD_RUTA					
	};
	private HashMap fields = new HashMap();
	public OpenDocs(){}		
	public OpenDocs(final String guid, final String ruta ){
		setFieldValue(FLD_GUID, guid);
		setFieldValue(FLD_RUTA, ruta);
	}	
	public Object[] getParameterValues(){
		Object ret[] = new Object[fieldNames.length];
		for (int i=0;i < fieldNames.length; i++){
			ret[i] = fields.get(fieldNames[i]);
		}
		return ret;
	}  
	/**
	 * Replaces any earlier value for the key, and a null value is stored as an entry.
	 */
	public void setFieldValue(final String fieldName, final Object value){
		fields.remove(fieldName);
		fields.put(fieldName, value);
	}
	public String getGuid() {
		return (String) fields.get(FLD_GUID);
	}
	public void setGuid(final String value){
		setFieldValue(FLD_GUID, value);
	}  		    

	public String getRuta() {
		return (String) fields.get(FLD_RUTA);
	}
	public void setRuta(final String value){
		setFieldValue(FLD_RUTA, value);
	}    


}
