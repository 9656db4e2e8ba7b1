package com.valnomex.esigna.api.data;

/**
 * Interfaz que deben implementar las clases que vayan a usarse como objeto DAO.
 * 
 */
public interface DAOModel {

	/**
	 * Asignar un valor a un campo del objeto DAO.
	 * 
	 * @param columnName Identificador (nombre) del campo
	 * 
	 * @param columnValue Valor a asignar a dicho campo del objeto
	 */
	public void setFieldValue(String columnName, Object columnValue);

	/**
	 * Obtener una colección de objetos con los valores de una fila de un objeto (registro).
	 * 
	 * @return Array con los valores de los campos del objeto (registro)
	 */
	public Object[] getParameterValues();

}
