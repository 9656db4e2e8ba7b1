/*
 * Holds one row of a property table as a name-to-value map. The constructor, every typed getter
 * and setter, and the generic setProperty entry all read and write the same entries through
 * setFieldValue. getParameterValues turns the map into a positional array in the order fixed by
 * fieldNames.
 */
package com.valnomex.esigna.admin.data.tablespace.properties;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.data.PropertyContainer;

import java.io.Serializable;
import java.util.HashMap;

public class Properties implements DAOModel, PropertyContainer, Serializable
{
	protected static final String FLD_FICHERO = "fichero";
	protected static final String FLD_IDIOMA = "idioma";
	protected static final String FLD_PROPIEDAD = "propiedad";
	protected static final String FLD_VALOR = "valor";
	protected static final String FLD_COMMENT = "comment";
	protected static final String FLD_CONTADOR = "contador";
	protected static final String FLD_CONFIG = "config_por_cliente";

	/**
	 * Fixes the order of getParameterValues as fichero, idioma, propiedad, valor, comment,
	 * contador. The config_por_cliente entry is not listed, so setConfig values never appear in
	 * that array.
	 */
	private String[] fieldNames =
	{
		FLD_FICHERO, FLD_IDIOMA, FLD_PROPIEDAD, FLD_VALOR, FLD_COMMENT, FLD_CONTADOR
	};
	/**
	 * Keyed by the FLD_ names. A key never set reads back as null, and the getters cast, so a
	 * value of the wrong type stored under a known name fails with ClassCastException only when it
	 * is read.
	 */
	private HashMap fields = new HashMap();

	public Properties()
	{
	}

	/**
	 * Config is left unset, so getConfig returns null until setConfig is called.
	 */
	public Properties(String fichero, String idioma, String propiedad, String valor, String comment, Integer contador)
	{
		setFieldValue(FLD_FICHERO, fichero);
		setFieldValue(FLD_IDIOMA, idioma);
		setFieldValue(FLD_PROPIEDAD, propiedad);
		setFieldValue(FLD_VALOR, valor);
		setFieldValue(FLD_COMMENT, comment);
		setFieldValue(FLD_CONTADOR, contador);
	}

	public Object[] getParameterValues()
	{
		// One slot per listed name, so the array is always six long. A missing entry leaves null
		// in its slot.
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++)
			values[i] = fields.get(fieldNames[i]);

		return values;
	}

	public void setFieldValue(String name, Object value)
	{
		fields.remove(name);

		fields.put(name, value);
	}

	/** Campo leído por GenericDao: el mismo valor que setFieldValue. */
	public void setProperty(String name, Object value)
	{
		setFieldValue(name, value);
	}

	public String getFichero()
	{
		return (String) fields.get(FLD_FICHERO);
	}

	public void setFichero(String value)
	{
		setFieldValue(FLD_FICHERO, value);
	}

	public String getIdioma()
	{
		return (String) fields.get(FLD_IDIOMA);
	}

	public void setIdioma(String value)
	{
		setFieldValue(FLD_IDIOMA, value);
	}

	public String getPropiedad()
	{
		return (String) fields.get(FLD_PROPIEDAD);
	}

	public void setPropiedad(String value)
	{
		setFieldValue(FLD_PROPIEDAD, value);
	}

	public String getValor()
	{
		return (String) fields.get(FLD_VALOR);
	}

	public void setValor(String value)
	{
		setFieldValue(FLD_VALOR, value);
	}

	public String getComment()
	{
		return (String) fields.get(FLD_COMMENT);
	}

	public void setComment(String value)
	{
		setFieldValue(FLD_COMMENT, value);
	}

	public Integer getContador()
	{
		return (Integer) fields.get(FLD_CONTADOR);
	}

	public void setContador(Integer value)
	{
		setFieldValue(FLD_CONTADOR, value);
	}

	public Integer getConfig()
	{
		return (Integer) fields.get(FLD_CONFIG);
	}

	public void setConfig(Integer value)
	{
		setFieldValue(FLD_CONFIG, value);
	}

	public String toString()
	{
        // Values are appended with no separators, and null ones as "null": fichero "a" and idioma
        // "es" with the rest unset give "Propertiesaesnullnullnullnull".
        StringBuffer sb = new StringBuffer("Properties");
        sb.append(this.getFichero());
        sb.append(this.getIdioma());
        sb.append(this.getPropiedad());
        sb.append(this.getValor());
        sb.append(this.getComment());
        sb.append(this.getContador());
        return sb.toString();
	}
}
