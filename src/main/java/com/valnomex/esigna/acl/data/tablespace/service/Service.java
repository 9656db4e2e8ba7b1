/*
 * Holds one Service row as a map from column name to value, with typed getters and setters that
 * all write through setFieldValue. getParameterValues turns the map into an array ordered by
 * fieldNames, which the DAO passes as statement parameters. Only idservice and name go into that
 * array; webapp is kept in the map but not included.
 */
package com.valnomex.esigna.acl.data.tablespace.service;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

//----------------------------------------------------------------------------------------
// Service -- Model class for Service
//----------------------------------------------------------------------------------------
public class Service implements DAOModel, Serializable
{
	protected static final String FLD_IDSERVICE	= "idservice";
	protected static final String FLD_NAME			= "name";
	protected static final String FLD_WEBAPP			= "webapp";

	/**
	 * Sets the order of getParameterValues: index 0 is idservice and index 1 is name.
	 */
	private String[] fieldNames 		= 
	{ 
		FLD_IDSERVICE,
		FLD_NAME,
	};
	
	
	private HashMap fields = new HashMap();

	public Service()
	{
		super();
	}
	
	public Service(Integer idservice)
	{
		super();
		setFieldValue(FLD_IDSERVICE,idservice);
	}
	
	public Service(Integer idservice,String name)
	{
		setFieldValue(FLD_IDSERVICE,idservice);
		setFieldValue(FLD_NAME,name);
	}
	/**
	 * Returns an array with the field values in the same order than 
	 * the query
	 * @return Object[] an array with the field values.
	 */
	public Object[]	getParameterValues()
	{
		// Fields that were never set come out as null in their slot, so new Service(7) gives {7,
		// null}.
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++)
		{
			values[i] = fields.get(fieldNames[i]);
		}

		return values;
	}

	public void setFieldValue(String name, Object value)
	{
		fields.remove(name);
		fields.put(name, value);
	}
	
	public Integer getIdservice()
	{
		// Returns null when the field was never set; a non-Integer stored under this key through
		// setFieldValue would throw ClassCastException here.
		return (Integer)fields.get(FLD_IDSERVICE);
	}

	public void setIdservice(Integer value)
	{
		setFieldValue(FLD_IDSERVICE, value);	
	}
	
	public String getName()
	{
		return (String)fields.get(FLD_NAME);
	}

	public void setName(String value)
	{
		setFieldValue(FLD_NAME, value);	
	}

	public String getWebapp()
	{
		return (String)fields.get(FLD_WEBAPP);
	}

	public void setWebapp(String value)
	{
		setFieldValue(FLD_WEBAPP, value);	
	}

	public String toString()
	{
		StringBuffer sb = null;

		try
		{
			sb = new StringBuffer("Service - [");
			sb.append(getIdservice());
			sb.append(", ");
			sb.append(getName());
			sb.append(']');

			return sb.toString();
		}
		finally
		{
			sb = null;
		}
	}
}
