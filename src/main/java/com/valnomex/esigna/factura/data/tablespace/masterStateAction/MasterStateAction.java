/*
 * Holds one row with an id and two string fields in a HashMap keyed by column name. The DAO fills
 * it with setFieldValue and binds it through getParameterValues. The getters and setters are thin
 * wrappers over that same map.
 */
package com.valnomex.esigna.factura.data.tablespace.masterStateAction;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;


public class MasterStateAction implements DAOModel, Serializable {

	protected static final String FLD_ID = "id";
	protected static final String FLD_IDINVOICESTATE = "idinvoicestate";
	protected static final String FLD_IDACTIONTYPE = "idactiontype";

	/**
	 * The order here fixes the order that getParameterValues returns: id, invoice state, action
	 * type. The insert statement's placeholders must follow this order.
	 */
	private String[] fieldNames = { FLD_ID, FLD_IDINVOICESTATE, FLD_IDACTIONTYPE };
	private HashMap fields = new HashMap();

	public MasterStateAction() {
	}

	public MasterStateAction(Integer Id) {
		setFieldValue(FLD_ID, Id);
	}

	public MasterStateAction(Integer Id, String idinvoiceState, String idactionType) {
		setFieldValue(FLD_ID, Id);
		setFieldValue(FLD_IDINVOICESTATE, idinvoiceState);
		setFieldValue(FLD_IDACTIONTYPE, idactionType);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// A field that was never set comes back as null in its slot, so the array always has
			// three entries.
			values[i] = fields.get(fieldNames[i]);
		}

		return values;
	}

	public void setFieldValue(String name, Object value) {
		// Keys are used exactly as given, not lowercased, so a name must match the constants for
		// the getters to see it.
		this.fields.remove(name);
		this.fields.put(name, value);
	}

	public Integer getId() {
		return (Integer) fields.get(FLD_ID);
	}

	public void setId(Integer value) {
		setFieldValue(FLD_ID, value);
	}

	public String getIdinvoiceState() {
		return (String) fields.get(FLD_IDINVOICESTATE);
	}

	public void setIdinvoiceState(String value) {
		setFieldValue(FLD_IDINVOICESTATE, value);
	}

	public String getIdactionType() {
		return (String) fields.get(FLD_IDACTIONTYPE);
	}

	public void setIdactionType(String value) {
		setFieldValue(FLD_IDACTIONTYPE, value);
	}

	public String toString() {
		StringBuffer sb = null;
		try {

			sb = new StringBuffer("MasterStateAction - [");
			sb.append(getId());
			sb.append(", ");
			sb.append(getIdinvoiceState());
			sb.append(", ");
			sb.append(getIdactionType());
			sb.append(']');

			return sb.toString();
		} finally {
			sb = null;
		}
	}
}
