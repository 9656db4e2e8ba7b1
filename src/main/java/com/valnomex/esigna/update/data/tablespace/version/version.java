/*
 * Holds one version row in a HashMap keyed by lower-cased column names. Values go in through the
 * constructor or setFieldValue and come out through the getters or, in fixed column order, through
 * getParameterValues.
 */
package com.valnomex.esigna.update.data.tablespace.version;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

/**
 * Class Definition for version
 */

public class version implements DAOModel{


	protected static final String APLICACION = "aplicacion";
	protected static final String VERSION = "version";
	protected static final String ACTUALIZACION = "actualizacion";
	protected static final String ARCHIVO = "archivo";
	protected static final String CERRADA = "cerrada";
	protected static final String FECHA = "fecha";



	private String[] fieldNames;
	private HashMap fields;

	public version() {

		fields = new HashMap();
		fieldNames = new String[]{APLICACION,VERSION,ACTUALIZACION,ARCHIVO,CERRADA,FECHA};
	}



	public version(String aplicacion, String version, String actualizacion, String archivo, Integer cerrada, Date fecha) {

		fields = new HashMap();
		fieldNames = new String[]{APLICACION, VERSION, ACTUALIZACION, ARCHIVO, CERRADA, FECHA};

		setFieldValue(APLICACION, aplicacion);
		setFieldValue(VERSION, version);
		setFieldValue(ACTUALIZACION, actualizacion);
		setFieldValue(ARCHIVO, archivo);
		setFieldValue(CERRADA, cerrada);
		setFieldValue(FECHA, fecha);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i=0; i<fieldNames.length; i++){
			// Names are lower-cased on read as well as on write, so lookups match whatever case
			// setFieldValue received.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	/**
	 * Example: setFieldValue("APLICACION", v) stores v under "aplicacion", which getAplicacion
	 * then reads.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(),value);
	}

	public String getAplicacion(){
		return (String) fields.get(APLICACION);
	}

	public String getVersion(){
		return (String) fields.get(VERSION);
	}

	public String getActualizacion(){
		return (String) fields.get(ACTUALIZACION);
	}


	public String getArchivo(){
		return (String) fields.get(ARCHIVO);
	}


	/**
	 * Returns the raw Integer stored for cerrada, or null if it was never set.
	 */
	public Integer esCerrada(){
		return (Integer) fields.get(CERRADA);
	}


	public Date getDate(){
		return (Date) fields.get(FECHA);
	}

}
