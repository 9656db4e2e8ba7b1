package com.valnomex.esigna.admin.data;

/**
 * Representa un registro para un objeto Propiedad de un Idioma de un Fichero Properties.
 */
public final class AdminRecord
{
	/**
	 * Nombre del fichero.
	 */
	public String file;

	/**
	 * Idioma de la propiedad.
	 */
	public String locale;

	/**
	 * Id de la propiedad que se registra.
	 */
	public String property;

	/**
	 * Valor de la propiedad que se registra.
	 */
	public String value;

	/**
	 * Comentario del registro.
	 */
	public String comment;
}
