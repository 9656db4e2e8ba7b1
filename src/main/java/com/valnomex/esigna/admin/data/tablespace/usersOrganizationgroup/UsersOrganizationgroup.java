/*
 * Holds one pairing of an organization-group id with a user id in a map keyed by two column-name
 * constants. The two-argument constructor and the typed setters all store through setFieldValue.
 * getParameterValues reads the map back in fieldNames order, so the array is always
 * [idorganizationgroup, iduser], with null for a key never set.
 */
package com.valnomex.esigna.admin.data.tablespace.usersOrganizationgroup;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class UsersOrganizationgroup implements DAOModel, Serializable {
	protected static final String FLD_IDORGANIZATIONGROUP = "idorganizationgroup";
	protected static final String FLD_IDUSER = "iduser";
	
	
	/**
	 * This order fixes the order of getParameterValues, whose array insertRecord binds as
	 * statement parameters.
	 */
	private String[] fieldNames = {
		FLD_IDORGANIZATIONGROUP,
		FLD_IDUSER
	};

	private HashMap fields = new HashMap();

	// Constructor
	public UsersOrganizationgroup() {
	}

	public UsersOrganizationgroup(Integer idorganizationgroup, Integer iduser) {
		setFieldValue(FLD_IDORGANIZATIONGROUP, idorganizationgroup);
		setFieldValue(FLD_IDUSER, iduser);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i]);
		} // for (i)

		return values;
	} // getParameterValues()

	/**
	 * Names are stored exactly as given, so only values stored under the two constants reach the
	 * getters and getParameterValues.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	} // setFieldValue()



	/**
	 * Getter de IDORGANIZATIONGROUP
	 * @return valor de IDORGANIZATIONGROUP
	 */
	public Integer getIdorganizationgroup() {
		return (Integer) fields.get(FLD_IDORGANIZATIONGROUP);
	} // getIdorganizationgroup()

	/**
	 * Setter de IDORGANIZATIONGROUP
	 * 
	 */
	public void setIdorganizationgroup(Integer value) {
		setFieldValue(FLD_IDORGANIZATIONGROUP, value);
	} // setIdorganizationgroup()

	/**
	 * Getter de IDUSER
	 * @return valor de IDUSER
	 */
	public Integer getIduser() {
		return (Integer) fields.get(FLD_IDUSER);
	} // getIduser()

	/**
	 * Setter de IDUSER
	 * 
	 */
	public void setIduser(Integer value) {
		setFieldValue(FLD_IDUSER, value);
	} // setIduser()



	// toString()
	public String toString() {
		StringBuffer sb = null;

		try {
			// Example: ids 3 and 7 give "UsersOrganizationgroup - [3, 7]"; an unset id prints as
			// null.
			sb = new StringBuffer("UsersOrganizationgroup - [");
			sb.append(getIdorganizationgroup());
			sb.append(", ");
			sb.append(getIduser());
			sb.append(']');
			return sb.toString();
		} finally {
			sb = null;
		}
	} // toString()

} // End UsersOrganizationgroup
