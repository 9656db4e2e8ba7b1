/*
 * Holds one row of the AutServices table as a map from lowercase column name to value. The map is
 * filled by the constructors or setFieldValue and read back by typed getters. getParameterValues
 * flattens the map into an array ordered by fieldNames, which is the positional input the DAO
 * passes to its insert statement.
 */
package com.valnomex.esigna.scheduler.data.tablespace.autServices;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class AutServices implements DAOModel, Serializable
{
	// Fields
	protected static final String FLD_ID = "id";
	protected static final String FLD_IDSERVICE = "idservice";
	protected static final String FLD_TRIGGER_GROUP = "trigger_group";
	protected static final String FLD_JOBCLASS = "jobclass";
	protected static final String FLD_INTERVALO = "intervalo";

	// Fiels Names
	private String[] fieldNames = new String[] {
			FLD_ID,
			FLD_IDSERVICE,
			FLD_TRIGGER_GROUP,
			FLD_JOBCLASS,
			FLD_INTERVALO };

	//	Fields List
	private java.util.HashMap fields = new HashMap();

	/*
	 * Constructors
	 */
	public AutServices()
	{
	}

	public AutServices(java.lang.Integer ID)
	{
		setFieldValue(FLD_ID, ID);
	}

	/**
	 * This four-argument form leaves intervalo unset, so it is null in getParameterValues.
	 */
	public AutServices(java.lang.Integer ID, java.lang.Integer IDSERVICE, String TRIGGER_GROUP,
			String JOBCLASS)
	{
		setFieldValue(FLD_ID, ID);
		setFieldValue(FLD_IDSERVICE, IDSERVICE);
		setFieldValue(FLD_TRIGGER_GROUP, TRIGGER_GROUP);
		setFieldValue(FLD_JOBCLASS, JOBCLASS);
	}

	public AutServices(java.lang.Integer ID, java.lang.Integer IDSERVICE, String TRIGGER_GROUP,
			String JOBCLASS, String Intervalo)
	{
		setFieldValue(FLD_ID, ID);
		setFieldValue(FLD_IDSERVICE, IDSERVICE);
		setFieldValue(FLD_TRIGGER_GROUP, TRIGGER_GROUP);
		setFieldValue(FLD_JOBCLASS, JOBCLASS);
		setFieldValue(FLD_INTERVALO, Intervalo);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.data.DAOModel#getParameterValues()
	 */
	@Override
	public Object[] getParameterValues()
	{
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++)
		{
			// The constants are already lowercase, so the lookup matches keys stored by
			// setFieldValue; unset columns give null entries, so the array always has five slots.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return values;
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.api.data.DAOModel#setFieldValue(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setFieldValue(String fld, Object value)
	{
		// Lowercasing the key makes "ID" and "id" address the same entry, which is the one the
		// getters read.
		fields.remove(fld.toLowerCase());
		fields.put(fld.toLowerCase(), value);
	}

	// Aditional Methods
	public java.lang.Integer getId()
	{
		return (Integer) fields.get(FLD_ID);
	}

	public java.lang.Integer getIdservice()
	{
		return (Integer) fields.get(FLD_IDSERVICE);
	}

	public String getTrigger_group()
	{
		return (String) fields.get(FLD_TRIGGER_GROUP);
	}

	public String getJobclass()
	{
		return (String) fields.get(FLD_JOBCLASS);
	}

	public String getIntervalo()
	{
		return (String) fields.get(FLD_INTERVALO);
	}

	public void setIntervalo(String value)
	{
		setFieldValue(FLD_INTERVALO, value);
	}

}
