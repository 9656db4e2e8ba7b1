package com.valnomex.esigna.workflow.data.tablespace.processDueDate;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

/**
 * Due-date model backed by a HashMap. A HashMap accepts nulls, so null constructor arguments are
 * stored as given.
 */
public class ProcessDueDate implements DAOModel {

	// Fields Names
	protected static final String ID_PROCESS = "idprocess";
	protected static final String ID_CONF = "idconf";
	protected static final String DUEDATE = "duedate";
	protected static final String PROCESS_DUEDATE = "processduedate";

	// Names of the fields sent as SQL parameters, in order
	private String[] fieldNames = { ID_PROCESS, ID_CONF, DUEDATE, PROCESS_DUEDATE };

	// HashMap where the values of the fields are stored before to execute the DAO
	private HashMap fields = new HashMap();

	public ProcessDueDate() {
	}

	/**
	 * Constructor
	 * 
	 * @param idProcess
	 * @param idConf
	 * @param dueDate
	 * @param processDueDate
	 */
	public ProcessDueDate(Integer idProcess, Integer idConf, java.util.Date dueDate, java.util.Date processDueDate) {
		// The constants are already lowercase, so the getters' direct lookups find what
		// setFieldValue stored.
		setFieldValue(ID_PROCESS, idProcess);
		setFieldValue(ID_CONF, idConf);
		setFieldValue(DUEDATE, dueDate);
		setFieldValue(PROCESS_DUEDATE, processDueDate);
	}

	// Methods

	/**
	 * Function to get the values as an array to send to execute the DAO in the
	 * SQL Statement.
	 * 
	 * @return Object[] - Everything that we want to put into the SQL
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];
		for (int i = 0; i < this.fieldNames.length; i++) {
			// Order idprocess, idconf, duedate, processduedate must match the INS_RECORD
			// placeholders.
			values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
		}

		return values;
	}

	/**
	 * Function to set the field values
	 **/
	public void setFieldValue(String name, Object value) {
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}

	// GET'S
	public Integer getIdProcess() {
		return (Integer) this.fields.get(ID_PROCESS);
	}

	public Integer getIdConf() {
		return (Integer) this.fields.get(ID_CONF);
	}

	public java.util.Date getDueDate() {
		return (java.util.Date) this.fields.get(DUEDATE);
	}

	public java.util.Date getProcessDueDate() {
		return (java.util.Date) this.fields.get(PROCESS_DUEDATE);
	}
}
