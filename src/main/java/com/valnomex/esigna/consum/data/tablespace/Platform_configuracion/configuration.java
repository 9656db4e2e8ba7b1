package com.valnomex.esigna.consum.data.tablespace.Platform_configuracion;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

/**
 * Definici&oacute;n de los campos y movimientos de un registro de configuración
 * del portal web
 */

public class configuration implements DAOModel {

	/**
	 * Nombre com&uacute;n de la columna directoriomaestros en la tabla configuration
	 */
	protected static final String DIRMAESTROS 		= "directoriomaestros";

	/**
	 * Nombre com&uacute;n de la columna directorioaplicacion en la tabla configuration
	 */
	protected static final String DIRAPLICACION	 	= "directorioaplicacion";

	/**
	 * Nombre com&uacute;n de la columna directoriousuario en la tabla configuration
	 */
	protected static final String DIRUSUARIO 		= "directoriousuario";

	/**
	 * Nombre com&uacute;n de la columna carpetaentrada en la tabla configuration
	 */
	protected static final String DIRENTRADA 		= "carpetaentrada";

	/**
	 * Nombre com&uacute;n de la columna carpeta salida en la tabla configuration
	 */
	protected static final String DIRSALIDA 		= "carpetasalida";

	/**
	 * Nombre com&uacute;n del campo Dominio en la tabla configuration
	 */
	protected static final String DOMINIO		  	= "dominio";
	
	/**
	 * Nombre com&uacute;n del campo URL del servicio web en la tabla configuration
	 */
	protected static final String URLWS			  	= "urlws";


	/**
	 * Nombres de los campos en el registro de la tabla configuration
	 */
	private String[] fieldNames = { DIRMAESTROS, DIRAPLICACION, DIRUSUARIO, DIRENTRADA, DIRSALIDA, DOMINIO, URLWS};

	/**
	 * Mapa de valores de los campos del registro en la tabla configuration
		 */
	private HashMap fields = new HashMap();


	/**
	 * Constructor del objeto. Prepara los campos con valores null
	 */
	public configuration() {

}

	
	/**
	 * Constructor del objeto. Prepara los campos con valores especificados
	 *
	 * @param mDirMaestros
	 *            Directorio de maestros
	 * @param mDirAplic
	 *            Directorio de la aplicaci&oacute;n
	 * @param mDirUsuarios
	 *            Directorio de usuario
	 * @param mDirEntrada
	 *            Carpeta de entrada
	 * @param mDirSalida
	 *            Carpeta de salida
	 * @param mDominio
	 *            Dominio
	 * @param mUrlWS
	 *            URL del servicio web
	 */
		
public configuration(String mDirMaestros,
						 String mDirAplic,
						 String mDirUsuarios,
						 String mDirEntrada,
						 String mDirSalida,
						 String mDominio,
						 String mUrlWS
								 ) {
		// Starts from the empty record and stores each argument under its column name. A null
		// argument is stored as a null value, so that column reads back as null.
		this();
		setFieldValue(DIRMAESTROS,mDirMaestros);
		setFieldValue(DIRAPLICACION,mDirAplic);
		setFieldValue(DIRUSUARIO,mDirUsuarios);
		setFieldValue(DIRENTRADA,mDirEntrada);
		setFieldValue(DIRSALIDA,mDirSalida);
		setFieldValue(DOMINIO,mDominio);
		setFieldValue(URLWS,mUrlWS);
	}


	/**
	 * Obtiene los valores de los campos para la realizaci&oacute;n de movimientos
	 *
	 * @return Lista de valores de los campos existentes en los mapas
	 */
	public Object[] getParameterValues() {
		// Holds one slot per entry of fieldNames, in that order. Callers that bind these values by
		// position depend on that order. A column that was never set comes back as null.
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			// Keys are stored in lower case by setFieldValue, so the name is lowered here to
			// match. The constants are already lower case.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return values;
	}


	/**
	 * Asigna un valor a un campo del registro definido en la tabla configuration
	 *
	 * @param name
	 *            Nombre del campo (case-insensitive)
	 * @param value
	 *            Valor a asignar
	 */
	public void setFieldValue(final String name, Object value) {
		// Keys are kept in lower case, so "DOMINIO" and "dominio" refer to the same entry. A null
		// name throws NullPointerException before the map is touched.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}


	/**
	 * Accesor a la columna directoriomaestros de la tabla configuration
	 *
	 * @return DirMaestros
	 */
	public String getDirMaestros() {
		// The getters look up the constant directly, which finds the value only because every
		// constant is lower case. An unset column returns null. A non-String value throws
		// ClassCastException.
		return (String) fields.get(DIRMAESTROS);
	}

	/**
	 * Accesor a la columna directorioaplicacion de la tabla configuration
	 *
	 * @return DirAplicacion
	 */
	public String getDirAplicacion() {
		return (String) fields.get(DIRAPLICACION);
	}

	/**
	 * Accesor a la columna directoriousuario de la tabla configuration
	 *
	 * @return DirUsuario
	 */
	public String getDirUsuario() {
		return (String) fields.get(DIRUSUARIO);
	}

	/**
	 * Accesor a la columna carpetaentrada de la tabla configuration
	 *
	 * @return DirEntrada
	 */
	public String getDirEntrada() {
		return (String) fields.get(DIRENTRADA);
	}

	/**
	 * Accesor a la columna carpetasalida de la tabla configuration
	 *
	 * @return DirSalida
	 */
	public String getDirSalida() {
		return (String) fields.get(DIRSALIDA);
	}

	/**
	 * Accesor al campo dominio de la tabla configuration
	 *
	 * @return Dominio
	 */
	public String getDominio() {
		return (String) fields.get(DOMINIO);
	}
	
	
	/**
	 * Accesor al campo url del web service
	 *
	 * @return URL Web Service
	 */
	public String getURLWS() {
		return (String) fields.get(URLWS);
	}
}
