/*
 * Holds one row of the QrtzTriggers table in a map keyed by lowercase column name. It has typed
 * getters for each column, and getParameterValues returns a positional array in fieldNames order.
 * Times are held as BigDecimal: getFormattedStartDate reads start_time as epoch milliseconds, and
 * getServiceState maps trigger_state to a display label. Models are filled either by the
 * constructors, which set two or sixteen columns, or by setFieldValue calls.
 */
package com.valnomex.esigna.scheduler.data.tablespace.qrtzTriggers;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

public class QrtzTriggers implements DAOModel, Serializable
{
	// Fields
	protected static final String FLD_TRIGGER_NAME = "trigger_name";
	protected static final String FLD_TRIGGER_GROUP = "trigger_group";
	protected static final String FLD_JOB_NAME = "job_name";
	protected static final String FLD_JOB_GROUP = "job_group";
	protected static final String FLD_IS_VOLATILE = "is_volatile";
	protected static final String FLD_DESCRIPTION = "description";
	protected static final String FLD_NEXT_FIRE_TIME = "next_fire_time";
	protected static final String FLD_PREV_FIRE_TIME = "prev_fire_time";
	protected static final String FLD_PRIORITY = "priority";
	protected static final String FLD_TRIGGER_STATE = "trigger_state";
	protected static final String FLD_TRIGGER_TYPE = "trigger_type";
	protected static final String FLD_START_TIME = "start_time";
	protected static final String FLD_END_TIME = "end_time";
	protected static final String FLD_CALENDAR_NAME = "calendar_name";
	protected static final String FLD_MISFIRE_INSTR = "misfire_instr";
	protected static final String FLD_JOB_DATA = "job_data";
	/**
	 * caname is not in fieldNames and no constructor sets it. It therefore never appears in
	 * getParameterValues, and getCaname returns null unless setFieldValue was called with
	 * "caname".
	 */
	protected static final String FLD_CANAME = "caname";

	// Fiels Names
	private String[] fieldNames = new String[] { FLD_TRIGGER_NAME, FLD_TRIGGER_GROUP, FLD_JOB_NAME,
			FLD_JOB_GROUP, FLD_IS_VOLATILE, FLD_DESCRIPTION, FLD_NEXT_FIRE_TIME, FLD_PREV_FIRE_TIME,
			FLD_PRIORITY, FLD_TRIGGER_STATE, FLD_TRIGGER_TYPE, FLD_START_TIME, FLD_END_TIME,
			FLD_CALENDAR_NAME, FLD_MISFIRE_INSTR, FLD_JOB_DATA };

	//	Fields List
	private java.util.HashMap fields = new HashMap();

	/*
	 * Constructors
	 */
	public QrtzTriggers()
	{
	}

	/**
	 * Sets only the two key columns; every other getter returns null.
	 */
	public QrtzTriggers(String TRIGGER_NAME, String TRIGGER_GROUP)
	{
		setFieldValue(FLD_TRIGGER_NAME, TRIGGER_NAME);
		setFieldValue(FLD_TRIGGER_GROUP, TRIGGER_GROUP);
	}

	public QrtzTriggers(String TRIGGER_NAME, String TRIGGER_GROUP, String JOB_NAME, String JOB_GROUP,
			String IS_VOLATILE, String DESCRIPTION, BigDecimal NEXT_FIRE_TIME,
			BigDecimal PREV_FIRE_TIME, Integer PRIORITY, String TRIGGER_STATE, String TRIGGER_TYPE,
			BigDecimal START_TIME, BigDecimal END_TIME, String CALENDAR_NAME,
			Integer MISFIRE_INSTR, String JOB_DATA)
	{
		setFieldValue(FLD_TRIGGER_NAME, TRIGGER_NAME);
		setFieldValue(FLD_TRIGGER_GROUP, TRIGGER_GROUP);
		setFieldValue(FLD_JOB_NAME, JOB_NAME);
		setFieldValue(FLD_JOB_GROUP, JOB_GROUP);
		setFieldValue(FLD_IS_VOLATILE, IS_VOLATILE);
		setFieldValue(FLD_DESCRIPTION, DESCRIPTION);
		setFieldValue(FLD_NEXT_FIRE_TIME, NEXT_FIRE_TIME);
		setFieldValue(FLD_PREV_FIRE_TIME, PREV_FIRE_TIME);
		setFieldValue(FLD_PRIORITY, PRIORITY);
		setFieldValue(FLD_TRIGGER_STATE, TRIGGER_STATE);
		setFieldValue(FLD_TRIGGER_TYPE, TRIGGER_TYPE);
		setFieldValue(FLD_START_TIME, START_TIME);
		setFieldValue(FLD_END_TIME, END_TIME);
		setFieldValue(FLD_CALENDAR_NAME, CALENDAR_NAME);
		setFieldValue(FLD_MISFIRE_INSTR, MISFIRE_INSTR);
		setFieldValue(FLD_JOB_DATA, JOB_DATA);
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
			// Unset columns yield null at their position, so the array always has sixteen entries.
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
		// Keys are lowercased so that any casing of a column name maps to the entry the getters
		// read.
		fields.remove(fld.toLowerCase());
		fields.put(fld.toLowerCase(), value);
	}

	// Aditional Methods
	public String getTRIGGER_NAME()
	{
		return (String) fields.get(FLD_TRIGGER_NAME);
	}

	public String getTRIGGER_GROUP()
	{
		return (String) fields.get(FLD_TRIGGER_GROUP);
	}

	public String getJOB_NAME()
	{
		return (String) fields.get(FLD_JOB_NAME);
	}

	public String getJOB_GROUP()
	{
		return (String) fields.get(FLD_JOB_GROUP);
	}

	public String getIS_VOLATILE()
	{
		return (String) fields.get(FLD_IS_VOLATILE);
	}

	public String getDESCRIPTION()
	{
		return (String) fields.get(FLD_DESCRIPTION);
	}

	public BigDecimal getNEXT_FIRE_TIME()
	{
		// The cast throws ClassCastException if setFieldValue stored a non-BigDecimal under this
		// key, for example a Long.
		return (BigDecimal) fields.get(FLD_NEXT_FIRE_TIME);
	}

	public BigDecimal getPREV_FIRE_TIME()
	{
		return (BigDecimal) fields.get(FLD_PREV_FIRE_TIME);
	}

	public Integer getPRIORITY()
	{
		return (Integer) fields.get(FLD_PRIORITY);
	}

	public String getTRIGGER_STATE()
	{
		return (String) fields.get(FLD_TRIGGER_STATE);
	}

	public String getTRIGGER_TYPE()
	{
		return (String) fields.get(FLD_TRIGGER_TYPE);
	}

	public BigDecimal getSTART_TIME()
	{
		return (BigDecimal) fields.get(FLD_START_TIME);
	}

	public BigDecimal getEND_TIME()
	{
		return (BigDecimal) fields.get(FLD_END_TIME);
	}

	public String getCALENDAR_NAME()
	{
		return (String) fields.get(FLD_CALENDAR_NAME);
	}

	public Integer getMISFIRE_INSTR()
	{
		return (Integer) fields.get(FLD_MISFIRE_INSTR);
	}

	public String getJOB_DATA()
	{
		return (String) fields.get(FLD_JOB_DATA);
	}

	public String getServiceState()
	{
		String state = getTRIGGER_STATE();
		if (state != null)
		{
			// The check trims and lowercases, so " PAUSED " also gives DETENIDO. Any other
			// non-null state, for example "WAITING", gives EN MARCHA, and a null state gives NO
			// INICIADO.
			if (state.trim().toLowerCase().equals("paused"))
			{
				return "DETENIDO";
			}
			else
			{
				return "EN MARCHA";
			}
		}
		else
		{
			return "NO INICIADO";
		}
	}

	public String getFormattedStartDate()
	{
		if (getSTART_TIME() != null)
		{
			Date d = new Date();
			// longValue truncates the value, which is then taken as milliseconds since the epoch,
			// so 1000.9 becomes one second after the epoch.
			d.setTime(getSTART_TIME().longValue());
			return AppFormatter.formatDate(d);
		}

		// A null start time gives null rather than a formatted string.
		return null;
	}

	public String getCaname()
	{
		return (String) fields.get(FLD_CANAME);
	}
}
