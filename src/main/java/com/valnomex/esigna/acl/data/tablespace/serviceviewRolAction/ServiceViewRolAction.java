/*
 * Holds one role's access rule for a button in a service view as a lowercase-keyed map covering
 * role, organization group, service, view, button id and a denied flag. getParameterValues returns
 * those six values in that fixed order for statement parameters. Button and role names are kept
 * only as extra map entries.
 */
package com.valnomex.esigna.acl.data.tablespace.serviceviewRolAction;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceViewRolAction implements DAOModel, Serializable {
	protected static final String ID_ROL = "idrol";
	protected static final String ID_ORG_GROUP = "idorganizationgroup";
	protected static final String ID_SERVICE = "idservice";
	protected static final String ID_SERVICE_VIEW = "idserviceview";
	protected static final String ID_BUTTON = "idbutton";
	protected static final String DENIED = "denied";
	/**
	 * BUTTON_NAME and ROL_NAME are absent from fieldNames, so values stored under them never reach
	 * getParameterValues.
	 */
	protected static final String BUTTON_NAME = "buttonname";
	protected static final String ROL_NAME = "rolname";

	/** The field names. */
	private String fieldNames[] = { "idrol", "idorganizationgroup", "idservice", "idserviceview", "idbutton", "denied" };

	/** The fields values. */
	private HashMap fields = new HashMap();

	public ServiceViewRolAction() {
		super();
	}

	public ServiceViewRolAction(Integer idRol, Integer idOrgGroup, Integer idService, Integer idServiceView, String idButton, Integer denied) {
		setFieldValue(ID_ROL, idRol);
		setFieldValue(ID_ORG_GROUP, idOrgGroup);
		setFieldValue(ID_SERVICE, idService);
		setFieldValue(ID_SERVICE_VIEW, idServiceView);
		// The button id is a String while the other ids are Integer, matching the casts in the
		// getters.
		setFieldValue(ID_BUTTON, idButton);
		setFieldValue(DENIED, denied);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// A field never set gives null; an object holding only idbutton yields five nulls with
			// the button id at index 4.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	public Integer getIdRol() {
		return (Integer) fields.get("idrol");
	}

	public Integer getIdOrgGroup() {
		return (Integer) fields.get("idorganizationgroup");
	}

	public Integer getIdService() {
		return (Integer) fields.get("idservice");
	}

	public Integer getIdServiceView() {
		return (Integer) fields.get("idserviceview");
	}

	public String getIdButton() {
		return (String) fields.get("idbutton");
	}

	/**
	 * Casts to Integer, so a value of another type stored under denied throws ClassCastException
	 * here.
	 */
	public Integer getDenied() {
		return (Integer) fields.get("denied");
	}

	public String getButtonName() {
		return (String) fields.get(BUTTON_NAME);
	}

	public String getRolName() {
		return (String) fields.get(ROL_NAME);
	}
}
