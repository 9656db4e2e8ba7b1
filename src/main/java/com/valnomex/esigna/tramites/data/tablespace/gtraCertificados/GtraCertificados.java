/*
 * Holds one GtraCertificados row as a map from column-name keys to values. The constructors and
 * the typed getters and setters all read and write that one fields map through setFieldValue.
 * getParameterValues turns the map into a positional array for the DAO to bind to its SQL
 * statements, taking only idcert, idtramite and idinstitucion, in that order. Because the class
 * implements DAOModel and Serializable, instances can be handed to the generic DAO layer.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraCertificados;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Model pattern for table GtraCertificados
 */
public class GtraCertificados implements DAOModel, Serializable
{
	/****************************************************************************
	 * Attributes
	 ****************************************************************************/
	/**
	 * Attribute <code>idcert</code>
	 */
	protected final static String FLD_IDCERT = "idcert";

	/**
	 * Attribute <code>idtramite</code>
	 */
	protected final static String FLD_IDTRAMITE = "idtramite";

	/**
	 * Attribute <code>idinstitucion</code>
	 */
	protected final static String FLD_IDINSTITUCION = "idinstitucion";

	/**
	 * Attribute <code>nombre</code>
	 */
	protected final static String FLD_NOMBRE = "nombre";

	/**
	 * Fixes both which keys are exported and their binding order. nombre is absent, so a value
	 * stored under it stays in fields but never appears in getParameterValues.
	 */
	private String[] fieldNames = { FLD_IDCERT, FLD_IDTRAMITE, FLD_IDINSTITUCION };
	/**
	 * Raw HashMap keyed by the FLD_ constants. A key that was never set reads back as null, so the
	 * getters return null instead of failing.
	 */
	private HashMap fields = new HashMap();

	/****************************************************************************
	 * Constructor
	 ****************************************************************************/
	public GtraCertificados()
	{
	}

	/****************************************************************************
	 * Public API
	 ****************************************************************************/
	public GtraCertificados(Integer idcert, Integer idtramite, Integer idinstitucion)
	{
		setFieldValue(FLD_IDCERT, idcert);
		setFieldValue(FLD_IDTRAMITE, idtramite);
		setFieldValue(FLD_IDINSTITUCION, idinstitucion);
	}

	public Object[] getParameterValues()
	{
		// The array length always equals fieldNames.length. For example, with only idcert=5 set,
		// the result is {5, null, null}.
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++)
		{
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}

	public void setFieldValue(String name, Object value)
	{
		// Replaces any earlier value under the key. Null values are stored too, since HashMap
		// allows them.
		fields.remove(name);
		fields.put(name, value);
	}

	public Integer getIdcert()
	{
		return (Integer) fields.get(FLD_IDCERT);
	}

	public void setIdcert(Integer value)
	{
		setFieldValue(FLD_IDCERT, value);
	}

	public Integer getIdtramite()
	{
		return (Integer) fields.get(FLD_IDTRAMITE);
	}

	public void setIdtramite(Integer value)
	{
		setFieldValue(FLD_IDTRAMITE, value);
	}

	public Integer getIdinstitucion()
	{
		return (Integer) fields.get(FLD_IDINSTITUCION);
	}

	public void setIdinstitucion(Integer value)
	{
		setFieldValue(FLD_IDINSTITUCION, value);
	}
	
	public String getNombre()
	{
		// Filled only when a caller stores FLD_NOMBRE through setFieldValue, because no setter or
		// constructor in this class sets it.
		return (String) fields.get(FLD_NOMBRE);
	}

}
