package com.valnomex.esigna.consum.data.tablespace.aplicacion;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

/**
 * A record of the aplicacion table, held as a map keyed by the lower-cased column name.
 */
public class aplicacion implements DAOModel {

	
	/**
	 * Nombre com&uacute;n del campo idaplicacion en la tabla aplicacion
	 */
	protected static final String IDAPLICACION	 	= "idaplicacion";
	
	/**
	 * Nombre com&uacute;n del campo descripcion en la tabla aplicacion
	 */
	protected static final String DESCRIPCION	 	= "descripcion";

	/**
	 * Nombre común del campo username en la tabla aplicacion
	 */
	protected static final String USUARIO 		= "username";

	/**
	 * Datos generales de las aplicaciones
	 */
	private String[] fieldNames = { IDAPLICACION, DESCRIPCION, USUARIO};

	/**
	 * Mapa de valores de los campos del registro en la tabla aplicacion
	 */
	private HashMap fields = new HashMap();

	public aplicacion() {
	}

	/**
	 * Leaves username unset, so it reads back as null.
	 */
	public aplicacion(String mIdAplic, String mDescripcion) {
		this();
		setFieldValue(IDAPLICACION,mIdAplic);
		setFieldValue(DESCRIPCION,mDescripcion);
	}
	
	public aplicacion(String mIdAplic, 
						String mDescripcion,
						String mUser){
		this();
		setFieldValue(IDAPLICACION,mIdAplic);
		setFieldValue(DESCRIPCION,mDescripcion);
		setFieldValue(USUARIO,mUser);
	}
	
	
	/**
	 * Obtiene los valores de los campos para la realizaci&oacute;n de movimientos
	 *
	 * @return Lista de valores de los campos existentes en los mapas
	 */
	public Object[] getParameterValues() {
		// The values come out in fieldNames order: idaplicacion, descripcion, username.
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return values;
	}
	
	/**
	 * Asigna un valor a un campo del registro definido en la tabla aplicacion
	 *
	 * @param name
	 *            Nombre del campo (case-insensitive)
	 * @param value
	 *            Valor a asignar
	 */
	public void setFieldValue(final String name, Object value) {
		// Keys are stored in lower case, which the getters rely on when they read through the
		// lower-case constants.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}


	/**
	 * Accesor al campo idaplicacion de la tabla aplicacion
	 *
	 * @return Identificador de la aplicaci&oacute;n
	 */
	public String getidAplicacion() {
		// Returns null when unset. A non-String value throws ClassCastException.
		return (String) fields.get(IDAPLICACION);
	}

	public String getdescription() {
		return (String) fields.get(DESCRIPCION);
	}	
	
	public String getuser() {
		return (String) fields.get(USUARIO);
	}
}
