package com.valnomex.esigna.admin.data.tablespace.properties;

import com.valnomex.esigna.api.data.PropertyContainer;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Modelo de una entidad para un Properties. Utilizado a nivel de BD.
 * 
 */
public class Properties implements PropertyContainer, Serializable
{

	/** The values. */
	private HashMap			values;

	/**
	 * Instancia un nuevo objeto Properties.
	 */
	public Properties()
	{
		/* Nombres de los campos del registro. */
		String[] fieldNames = new String[] { "fichero", "idioma", "propiedad", "valor", "comment", "contador" };
		values = new HashMap();
	}

	/**
	 * Almacena un elemento en la lista de Hashmap.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * 
	 * @see com.valnomex.esigna.api.data.PropertyContainer#put(java.lang.String, java.lang.Object)
	 */
	@Override
	public final void put(String key, Object value)
	{
		// Drops any earlier value for the key, so the last put wins.
		values.remove(key);
		values.put(key, value);
	}

	/**
	 * @return the value
	 */
	public final String getValue()
	{
		// Null when "valor" is absent. A non-String value throws ClassCastException.
		return (String) values.get("valor");
	}

	/**
	 * Convierte la instancia de {@code Properties} a {@code String} concatenando los campos sin separadores.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Absent fields are appended as "null". No separators are added, so different records can
		// produce the same text.
		StringBuffer result = new StringBuffer("Properties");
		result.append((String) values.get("fichero"));
		result.append((String) values.get("idioma"));
		result.append((String) values.get("propiedad"));
		result.append(getValue());
		result.append((String) values.get("comment"));
		result.append((Integer) values.get("contador"));
		return result.toString();

	}

}
