/*
 * Holds one row of contract rates as a case-insensitive map from column name to value, with typed
 * getters over it. The constructors and setFieldValue fill the map. getParameterValues reads it
 * back as an array in the fixed column order idtarifa, idcontrato, descuento, recargo, with null
 * for any column never set.
 */
package com.valnomex.esigna.asp.data.tablespace.tarifasContrato;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class TarifasContrato implements DAOModel, Serializable {

	protected static final String FLD_IDTARIFA = "idtarifa";
	protected static final String FLD_IDCONTRATO = "idcontrato";
	protected static final String FLD_DESCUENTO = "descuento";
	protected static final String FLD_RECARGO = "recargo";

	/**
	 * Fixes the order of the array built by getParameterValues.
	 */
	private String[] fieldNames = { FLD_IDTARIFA, FLD_IDCONTRATO, FLD_DESCUENTO, FLD_RECARGO };

	private HashMap fields = new HashMap();


	// ---------------- Constructors -------------------------------------------------------
	public TarifasContrato() {
		super();
	}

	/**
	 * Leaves descuento and recargo unset, so their getters return null.
	 */
	public TarifasContrato(Integer idtarifa, Integer idcontrato) {
		super();
		setFieldValue(FLD_IDTARIFA, idtarifa);
		setFieldValue(FLD_IDCONTRATO, idcontrato);
	}

	public TarifasContrato(Integer idtarifa, Integer idcontrato, Integer descuento, Integer recargo) {
		super();
		setFieldValue(FLD_IDTARIFA, idtarifa);
		setFieldValue(FLD_IDCONTRATO, idcontrato);
		setFieldValue(FLD_DESCUENTO, descuento);
		setFieldValue(FLD_RECARGO, recargo);
	}

	// ----------------- Implementation ----------------------------------------------------
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {	
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}
 

	/**
	 * Keys are lowercased, so "IDTARIFA" and "idtarifa" address the same entry; a value that is
	 * not an Integer would make the matching getter throw ClassCastException.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}


	// ----------------- Getters -----------------------------------------------------------
	public Integer getIdtarifa() {
		return (Integer) fields.get(FLD_IDTARIFA);
	}
	public Integer getIdcontrato() {
		return (Integer) fields.get(FLD_IDCONTRATO);
	}
	public Integer getDescuento() {
		return (Integer) fields.get(FLD_DESCUENTO);
	}
	public Integer getRecargo() {
		return (Integer) fields.get(FLD_RECARGO);
	}
}
