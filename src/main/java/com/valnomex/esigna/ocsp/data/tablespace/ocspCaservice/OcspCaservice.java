/*
 * Models one row keyed by the Integer pair idca and idservice, stored in a HashMap by column name.
 * getParameterValues returns the two values in fieldNames order, idca then idservice, for the
 * data-access class.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspCaservice;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class OcspCaservice implements DAOModel, Serializable {

	protected static final String FLD_IDCA = "idca";
	protected static final String FLD_IDSERVICE = "idservice";

	/**
	* Array que contiene los nombres de los campos de la tabla.
	*/
	private String fieldNames[] = {
		FLD_IDCA,
		FLD_IDSERVICE,
	};
	
	/**
	 * An unset key and a key set to null both read back as null.
	 */
	private HashMap fields = new HashMap();

	/**
	* Constructor por defecto.
	*/
	public OcspCaservice() {}

	/**
	* Constructor de la clase.
	*/
	public OcspCaservice(
		Integer IdcaIn,
		Integer IdserviceIn
		)
	{
		setFieldValue(FLD_IDCA, IdcaIn);
		setFieldValue(FLD_IDSERVICE, IdserviceIn);
	}

	/**
	* Este metodo considera el mismo orden del arreglo con el nombre de los campos.
	*/
	public Object[] getParameterValues()
	{
		Object parametros[] = null;
		try
		{
			parametros = new Object[fieldNames.length];
	 		for (int i = 0; i < fieldNames.length; i++)
			{
				// Position 0 is always idca and position 1 idservice; a key that was never set
				// yields null in its slot.
				parametros[i] = fields.get(fieldNames[i]);
			}
			return parametros;
		}
		finally
		{
			parametros = null;
		}
	}

	public void setFieldValue(String name, Object value)
	{
		fields.remove(name);
		fields.put(name, value);
	}

	public Integer getIdca()
	{
		return (Integer) fields.get(FLD_IDCA);
	}

	public void setIdca(Integer value)
	{
		setFieldValue(FLD_IDCA, value);
	}

	public Integer getIdservice()
	{
		return (Integer) fields.get(FLD_IDSERVICE);
	}

	public void setIdservice(Integer value)
	{
		setFieldValue(FLD_IDSERVICE, value);
	}

	public String toString()
	{
		StringBuffer info = null;
		try
		{
			info =  new StringBuffer("OcspCaservice - [");
			info.append(getIdca()).append(", ");
			// An unset idservice is written as null, e.g. OcspCaservice - [3, null].
			info.append(getIdservice()).append(']');
			return info.toString();
		}
		finally
		{
			info = null;
		}
	}

}
