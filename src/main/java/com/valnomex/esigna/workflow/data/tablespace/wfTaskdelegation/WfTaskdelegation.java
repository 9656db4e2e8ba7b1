/*
 * Holds one task-delegation row as a map from column name to value, with typed getters and setters
 * over that map. Both constructors and every setter write through setFieldValue.
 * getParameterValues reads the map back in the fixed fieldNames order to supply statement
 * parameters. The definition id is kept in the same map but is not in fieldNames, so it can be
 * read and written but never appears in the parameter array.
 */
package com.valnomex.esigna.workflow.data.tablespace.wfTaskdelegation;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class WfTaskdelegation implements DAOModel, Serializable {

	protected static final String FLD_TASKINSTANCEID = "taskinstanceid";
	protected static final String FLD_SWIMLANE = "swimlane";
	protected static final String FLD_IDUSERDELEGATED = "iduserdelegated";
	protected static final String FLD_DELEGATIONDATE = "delegationdate";
	protected static final String FLD_IDUSERADMIN = "iduseradmin";

	protected static final String FLD_DEFINITIONID = "definitionid";

	/**
	 * The order of this array is the order of getParameterValues, so any statement fed from it
	 * must list its placeholders in this same sequence.
	 */
	private String[] fieldNames = {
		FLD_TASKINSTANCEID, FLD_SWIMLANE, FLD_IDUSERDELEGATED, FLD_DELEGATIONDATE, FLD_IDUSERADMIN
	};

	/**
	 * Raw map keyed by the FLD_ names; a name that was never set reads back as null.
	 */
	private HashMap fields = new HashMap();

	public WfTaskdelegation() {
	}

	/**
	 * Leaves iduseradmin unset, so its slot in getParameterValues is null.
	 */
	public WfTaskdelegation(Integer taskinstanceid, String swimlane, Integer iduserdelegated, Date delegationdate) {
		this.setFieldValue(FLD_TASKINSTANCEID, taskinstanceid);
		this.setFieldValue(FLD_SWIMLANE, swimlane);
		this.setFieldValue(FLD_IDUSERDELEGATED, iduserdelegated);
		this.setFieldValue(FLD_DELEGATIONDATE, delegationdate);
	}

	public WfTaskdelegation(Integer taskinstanceid, String swimlane, Integer iduserdelegated, Date delegationdate, Integer iduseradmin) {
		this.setFieldValue(FLD_TASKINSTANCEID, taskinstanceid);
		this.setFieldValue(FLD_SWIMLANE, swimlane);
		this.setFieldValue(FLD_IDUSERDELEGATED, iduserdelegated);
		this.setFieldValue(FLD_DELEGATIONDATE, delegationdate);
		this.setFieldValue(FLD_IDUSERADMIN, iduseradmin);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];
		// A missing key gives null in its slot; for example, after the four-argument constructor
		// the result is {taskinstanceid, swimlane, iduserdelegated, delegationdate, null}.
		for (int i = 0; i < this.fieldNames.length; i++) {
			values[i] = this.fields.get(this.fieldNames[i]);
		}

		return values;
	}

	public void setFieldValue(String name, Object value) {
		// Any name is accepted, including ones outside fieldNames. The getters cast whatever they
		// find, so storing a value of the wrong type here makes the matching getter throw
		// ClassCastException.
		this.fields.remove(name);
		this.fields.put(name, value);
	}

	public Integer getTaskinstanceid() {
		return (Integer) this.fields.get(FLD_TASKINSTANCEID);
	}

	public void setTaskinstanceid(Integer value) {
		this.setFieldValue(FLD_TASKINSTANCEID, value);
	}

	public String getSwimlane() {
		return (String) this.fields.get(FLD_SWIMLANE);
	}

	public void setSwimlane(String value) {
		this.setFieldValue(FLD_SWIMLANE, value);
	}

	public Integer getIduserdelegated() {
		return (Integer) this.fields.get(FLD_IDUSERDELEGATED);
	}

	public void setIduserdelegated(Integer value) {
		this.setFieldValue(FLD_IDUSERDELEGATED, value);
	}

	public Date getDelegationdate() {
		return (Date) this.fields.get(FLD_DELEGATIONDATE);
	}

	public void setDelegationdate(Date value) {
		this.setFieldValue(FLD_DELEGATIONDATE, value);
	}

	public Integer getIduseradmin() {
		return (Integer) this.fields.get(FLD_IDUSERADMIN);
	}

	public void setIduseradmin(Integer value) {
		this.setFieldValue(FLD_IDUSERADMIN, value);
	}

	public Integer getDefinitionId() {
		return (Integer) this.fields.get(FLD_DEFINITIONID);
	}

	public void setDefinitionId(Integer value) {
		this.setFieldValue(FLD_DEFINITIONID, value);
	}

	// Fecha de delegación formateada como texto; cadena vacía si no se puede formatear
	public String getFormattedDelegationdate() {
		try {
			// A stored value that is not a Date fails this cast, which also ends in the
			// empty-string result.
			Date d = (Date) this.fields.get(FLD_DELEGATIONDATE);
			return AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
}
