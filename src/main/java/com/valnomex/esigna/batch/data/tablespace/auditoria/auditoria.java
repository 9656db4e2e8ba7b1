package com.valnomex.esigna.batch.data.tablespace.auditoria;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

/**
 * Record of the auditoria table. Values live in a map keyed by lowercase column name.
 */
public class auditoria implements DAOModel{
	
	/** Campos de la tabla*/
	protected static final String GUID = "guid";
	protected static final String FECHA = "fecha";
	protected static final String FICHERO = "fichero";
	protected static final String ESTADO = "estado";
	protected static final String DESCRIPCION = "descripcion";
	protected static final String BLOB = "blob";
	
	 /** Lista de los nombres de los campos. */  
    private String[] fieldNames = {GUID, FECHA, FICHERO, ESTADO, DESCRIPCION, BLOB};
    
	/** Almacen de los valores de los campos. */
	private HashMap fields = new HashMap();

	/**
	 * Constructor por defecto.
	 */
	public auditoria() {
		// Empty
	}

	/**
	 * Constuctor con los valores de todos los campos.
	 */
	public auditoria(String mGUID,Date mFecha, String mFichero, String mEstado , String mDescripcion, String mBlob){
		setFieldValue(GUID, mGUID);
		setFieldValue(FECHA, mFecha);
		setFieldValue(FICHERO, mFichero);
		setFieldValue(ESTADO, mEstado);
		setFieldValue(DESCRIPCION, mDescripcion);
		setFieldValue(BLOB, mBlob);
	}

	/**
	 * Order: guid, fecha, fichero, estado, descripcion, blob. It must match any statement built
	 * from these values.
	 */
	public Object[] getParameterValues() {
		 Object[] values = new Object[fieldNames.length];
	     for (int i=0; i < fieldNames.length; ++i) {
	    	 values[i] = fields.get(fieldNames[i].toLowerCase());
	     }
	     return values;
	}
	
	public void setFieldValue(String name, Object value) {
		// Names are lowercased both when stored and when read, so "GUID" and "guid" address the
		// same entry. The getters use the constants directly, which are already lowercase.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
	
	/**
	 * Getter para el guid.
	 * @return El identificador único del documento ya firmado.
	 */
	public String getguid(){
		return (String) fields.get(GUID);
	}
		
	/**
	 * Getter de la fecha de la firma.
	 * @return La fecha en la que se realizó la firma.
	 */
	public Date getfecSigned(){
		return (Date) fields.get(FECHA);
	}
	public String getfile(){
		return (String) fields.get(FICHERO);
	}
	public String getstatus(){
		return (String) fields.get(ESTADO);
	}
	public String getdescription(){
		return (String) fields.get(DESCRIPCION);
	}
	/**
	 * The blob is held as a String.
	 */
	public String getblob(){
		return (String) fields.get(BLOB);
	}
	
	
	/**
	 * Getter para la fecha formateada.
	 * @return Cadena de texto con la fecha y hora formateadas.
	 */
	public String getformattedFecSigned(){
		// Includes the time as well as the date. Any exception gives an empty string.
		try {
			Date d = (Date) fields.get(FECHA);
            return AppFormatter.formatDatetime(d);
        } catch (Exception e){
      	     return "";
        }
	}	 
}
