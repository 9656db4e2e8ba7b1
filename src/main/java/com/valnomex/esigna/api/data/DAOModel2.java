package com.valnomex.esigna.api.data;

/**
 * Interfaz que deben implementar las clases que vayan a usarse como objeto DAO.<br> <br> Extiende <code>DAOModel</code>.
 * 
 */
public interface DAOModel2 extends DAOModel {

	/**
	 * Obtener un valor de un campo del objeto DAO.
	 * 
	 * @param nombCampo Nombre (identificador) del campo
	 * 
	 * @return Valor del campo del objeto
	 */
	public Object getFieldValue(String nombCampo);

}
