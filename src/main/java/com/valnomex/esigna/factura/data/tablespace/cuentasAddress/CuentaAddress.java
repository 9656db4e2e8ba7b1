/*
 * Holds one row that links an entity code, an organization id, a branch code and an address id.
 * The values live in a map keyed by lower-case column name. The DAO fills it through the
 * constructor or setFieldValue, reads it through the typed getters, and takes its insert
 * parameters from getParameterValues in the fixed order of fieldNames.
 */
package com.valnomex.esigna.factura.data.tablespace.cuentasAddress;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class CuentaAddress implements DAOModel {
	
	protected static final String CODENTIDAD = "codentidad";
	protected static final String IDORGANIZATION = "idorganization";
	protected static final String CODSUCURSAL = "codsucursal";
	protected static final String IDADDRESS = "idaddress";
	
	/**
	 * This order sets the order of getParameterValues, so it must match the placeholders of the
	 * statement that consumes that array.
	 */
	private String fieldNames[] = {
		CODENTIDAD,
		IDORGANIZATION,
		CODSUCURSAL,
		IDADDRESS
	};

	private HashMap fields = new HashMap();


	public CuentaAddress() {}

	public CuentaAddress(String codEnt, Integer orgId, String codSuc, Integer idAddress) {
		setFieldValue(CODENTIDAD, codEnt);
		setFieldValue(IDORGANIZATION, orgId);
		setFieldValue(CODSUCURSAL, codSuc);
		setFieldValue(IDADDRESS, idAddress);
	}

	public Object[] getParameterValues()  {
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	// Field update method
	public void setFieldValue (String name, Object value) {
		// Keys are lower-cased so that a name in any casing reaches the same entry the getters
		// read with their lower-case constants.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
	
	public String getCodEntidad() {
		return (String) fields.get(CODENTIDAD);
	}
	
	public Integer getIdOrganization() {
		return (Integer) fields.get(IDORGANIZATION);
	}
	
	public String getCodSucursal() {
		return (String) fields.get(CODSUCURSAL);
	}
	
	public Integer getIdAddress() {
		return (Integer) fields.get(IDADDRESS);
	}
}
