/*
 * Holds one user, role and organization-group record as values in a map keyed by column-name
 * constants. The constructor and every typed setter go through setFieldValue, and every getter
 * reads that map. getParameterValues turns the map into an array in fieldNames order, giving a
 * positional parameter list. Getters cast to Integer, so a non-Integer stored through
 * setFieldValue makes the matching getter throw ClassCastException.
 */
package com.valnomex.esigna.acl.data.tablespace.rolUsers;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class RolUsers presents the necessary atrributes and behaviors to manage
 * instances o this objects.
 *
 */
public class RolUsers implements DAOModel, Serializable {
	protected static final String FLD_IDUSER = "iduser";
	protected static final String FLD_ROL_IDROL = "rol_idrol";
	protected static final String FLD_IDORGANIZATIONGROUP = "idorganizationgroup";
	protected static final String FLD_IDSERVICE = "idservice";
	/**
	 * Fixes the order of getParameterValues as iduser, rol_idrol, idorganizationgroup; idservice
	 * is left out, so it never reaches that array.
	 */
	private String[] fieldNames = { FLD_IDUSER, FLD_ROL_IDROL,
			FLD_IDORGANIZATIONGROUP };
	private HashMap fields = new HashMap();

	public RolUsers() {
	}

	public RolUsers(Integer iduser, Integer rol_idrol,
			Integer idorganizationgroup) {
		this.setFieldValue(FLD_IDUSER, iduser);
		this.setFieldValue(FLD_ROL_IDROL, rol_idrol);
		this.setFieldValue(FLD_IDORGANIZATIONGROUP, idorganizationgroup);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// A name never set gives null in its slot, so the no-argument constructor yields three
			// nulls.
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}

	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

	public Integer getIduser() {
		return (Integer) fields.get(this.FLD_IDUSER);
	}

	public void setIduser(Integer value) {
		setFieldValue(this.FLD_IDUSER, value);
	}

	public Integer getRol_idrol() {
		return (Integer) fields.get(this.FLD_ROL_IDROL);
	}

	public void setRol_idrol(Integer value) {
		setFieldValue(this.FLD_ROL_IDROL, value);
	}

	public Integer getIdorganizationgroup() {
		return (Integer) fields.get(this.FLD_IDORGANIZATIONGROUP);
	}

	public void setIdorganizationgroup(Integer value) {
		setFieldValue(this.FLD_IDORGANIZATIONGROUP, value);
	}

	public Integer getIdservice() {
		return (Integer) fields.get(this.FLD_IDSERVICE);
	}

	public void setIdservice(Integer value) {
		setFieldValue(this.FLD_IDSERVICE, value);
	}

	@Override
	public String toString() {
		StringBuffer sb = null;
		try {
			// Values are appended with no separator: iduser 5, role 2, group 7 gives RolUsers527,
			// and an unset value appends null.
			sb = new StringBuffer("RolUsers");
			sb.append(getIduser());
			sb.append(getRol_idrol());
			sb.append(getIdorganizationgroup());
			return sb.toString();
		} finally {
			sb = null;
		}
	}
}
