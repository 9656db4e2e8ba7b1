/*
 * Holds one row linking an account id to a provider id, keeping every column value in a map keyed
 * by column name. Constructors and setters all write through setFieldValue, so the map is the only
 * state. Getters and getParameterValues read from it, and a key that was never set reads as null.
 * getParameterValues returns the values in the fixed order id, idcuenta, idprovider, and
 * CuentaproviderDAOGeneric binds them unchanged as insert parameters.
 */
package com.valnomex.esigna.factura.data.tablespace.cuentaprovider;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class Cuentaprovider implements DAOModel, Serializable
{
	// Mandatory varibales for build sql statements

	/**
	 * Table fields
	 */
	protected static final String FLD_ID = "id";
	protected static final String FLD_IDCUENTA = "idcuenta";
	protected static final String FLD_IDPROVIDER = "idprovider";
	/**
	 * The order of this array sets the order of getParameterValues, which the DAO's insert binds
	 * as is: id, idcuenta, idprovider.
	 */
	private String[] fieldNames =
	{
		FLD_ID, FLD_IDCUENTA, FLD_IDPROVIDER
	};
	private HashMap fields;

	public Cuentaprovider()
	{
		fields = new HashMap();
	}

	public Cuentaprovider(Integer Id)
	{
		fields = new HashMap();

		setFieldValue(FLD_ID, Id);
	}

	public Cuentaprovider(Integer Id, Integer idcuenta, Integer idprovider)
	{
		fields = new HashMap();

		setFieldValue(FLD_ID, Id);
		setFieldValue(FLD_IDCUENTA, idcuenta);
		setFieldValue(FLD_IDPROVIDER, idprovider);
	}

	public Object[] getParameterValues()
	{
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++)
		{
			// A field that was never set gives null in its slot; for example, new
			// Cuentaprovider(5) yields {5, null, null}.
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}

	public void setFieldValue(String name, Object value)
	{
		// Keys are stored exactly as given, with no case change, so callers must use the FLD_
		// constants for the getters to find the value.
		fields.remove(name);
		fields.put(name, value);
	}

	/**
	 * Getters & Setters
	 */
	/*
	 * Id (Primary key)
	 */
	public Integer getId()
	{
		// The cast throws ClassCastException if a non-Integer was stored under this key through
		// setFieldValue.
		return ((Integer) fields.get(FLD_ID));
	}

	public void setId(Integer value)
	{
		setFieldValue(FLD_ID, value);
	}

	/*
	 * Idcuenta
	 */
	public Integer getIdcuenta()
	{
		return ((Integer) fields.get(FLD_IDCUENTA));
	}

	public void setIdcuenta(Integer value)
	{
		setFieldValue(FLD_IDCUENTA, value);
	}

	/*
	 * Idprovider
	 */
	public Integer getIdprovider()
	{
		return ((Integer) fields.get(FLD_IDPROVIDER));
	}

	public void setIdprovider(Integer value)
	{
		setFieldValue(FLD_IDPROVIDER, value);
	}

	public String toString()
	{
		StringBuffer sb = null;

		try
		{
			// Values print in id, idcuenta, idprovider order, e.g. "Cuentaprovider - [5, 2, 7]";
			// an unset field prints as null.
			sb = new StringBuffer("Cuentaprovider - [");

			/* Primary Key fields */
			sb.append(getId());
			sb.append(", ");

			/* Model fields */
			sb.append(getIdcuenta());
			sb.append(", ");
			sb.append(getIdprovider());

			sb.append(']');

			return sb.toString();
		}
		finally
		{
			sb = null;
		}
	}

}
