/*
 * Holds one row of the ChEsuser table as a map from column-name keys to values, so the DAO and the
 * generic data layer can fill and read it by name. Constructors and typed setters all go through
 * setFieldValue, and typed getters cast values back out of the same map. getParameterValues
 * flattens the map into the fixed column order that insertRecord binds. The formatted getters turn
 * the stored registration date into display strings and return an empty string when that fails.
 */
package com.valnomex.esigna.controlhorario.data.tablespace.chEsuser;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ChEsuser implements DAOModel, Serializable {
	protected static final String FLD_IDUSUARIO = "idusuario";
	protected static final String FLD_TIPOMOTIVO = "tipomotivo";
	protected static final String FLD_MOTIVO = "motivo";
	protected static final String FLD_FECHAREG = "fechareg";
	protected static final String FLD_DATA = "data";
	protected static final String FLD_USERNAME = "username";

	/**
	 * This order fixes each value's position in getParameterValues, so placeholders bound from it
	 * must follow idusuario, motivo, fechareg, data, tipomotivo; username is not listed, so it
	 * never reaches those parameters.
	 */
	private String[] fieldNames = {FLD_IDUSUARIO, FLD_MOTIVO, FLD_FECHAREG,
			FLD_DATA, FLD_TIPOMOTIVO};

	/**
	 * Any key may be stored here and the getters cast whatever they find, so a value of the wrong
	 * type surfaces as a ClassCastException only when it is read.
	 */
	private HashMap fields = new HashMap();

	public ChEsuser() {
		super();
	}

	public ChEsuser(Integer idusuario, String motivo) {
		super();
		setFieldValue(FLD_IDUSUARIO, idusuario);
		setFieldValue(FLD_MOTIVO, motivo);
	}

	public ChEsuser(Integer idusuario, String motivo, Date fechaReg,
			String data, String tipoMotivo) {
		super();
		setFieldValue(FLD_IDUSUARIO, idusuario);
		setFieldValue(FLD_MOTIVO, motivo);
		setFieldValue(FLD_FECHAREG, fechaReg);
		setFieldValue(FLD_DATA, data);
		setFieldValue(FLD_TIPOMOTIVO, tipoMotivo);
	}

	public ChEsuser(Integer idusuario, String motivo, Date fechaReg,
			String data, String tipoMotivo, String username) {
		super();
		setFieldValue(FLD_IDUSUARIO, idusuario);
		setFieldValue(FLD_MOTIVO, motivo);
		setFieldValue(FLD_FECHAREG, fechaReg);
		setFieldValue(FLD_DATA, data);
		setFieldValue(FLD_TIPOMOTIVO, tipoMotivo);
		setFieldValue(FLD_USERNAME, username);
	}

	/**
	 * Keys that were never set come out as null entries rather than being skipped, so the array
	 * always has five slots.
	 */
	public Object[] getParameterValues() {
		Object _values[] = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			_values[i] = fields.get(fieldNames[i]);
		}

		return _values;
	}

	/**
	 * Null values are stored like any other value, and the last write for a name wins.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

	public Integer getIdusuario() {
		return (Integer) fields.get("idusuario");
	}

	public void setIdusuario(Integer value) {
		setFieldValue("idusuario", value);
	}

	public String getTipoMotivo() {
		return (String) fields.get("tipomotivo");
	}

	public void setTipoMotivo(String value) {
		setFieldValue("tipomotivo", value);
	}

	public String getMotivo() {
		return (String) fields.get("motivo");
	}

	public void setMotivo(String value) {
		setFieldValue("motivo", value);
	}

	public String getUserName() {
		return (String) fields.get(FLD_USERNAME);
	}

	public void setUserName(String value) {
		setFieldValue(FLD_USERNAME, value);
	}

	public Date getFechaReg() {
		return (Date) fields.get("fechareg");
	}

	public void setFechaReg(Date value) {
		setFieldValue("fechareg", value);
	}

	public String getData() {
		return (String) fields.get("data");
	}

	public void setData(String value) {
		setFieldValue("data", value);
	}

	public String getFormattedFecha() {

		Date d = null;
		String rtn = "";
		// Any failure, including a non-Date stored under the key, leaves the empty-string default
		// in rtn.
		try {
			d = (Date) fields.get(FLD_FECHAREG);
			rtn = AppFormatter.formatDate(d);
		} catch (Exception e) {
			// no se la fecha(null) pues se devolvera cadena vacía por defecto.
			e.printStackTrace();
		}
		return rtn;
	}

	public String getFormattedHora() {

		Date d = null;
		String rtn = "";
		try {
			d = (Date) fields.get(FLD_FECHAREG);
			rtn = AppFormatter.formatTime(d);
		} catch (Exception e) {
			// no se la fecha(null) pues se devolvera cadena vacía por defecto.
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * No separator is added, so id 7 and motivo "X" give "ChEsuser7X", and a missing value is
	 * appended as "null".
	 */
	public String toString() {

		StringBuffer sb = null;

		try {
			sb = new StringBuffer("ChEsuser");
			sb.append(getIdusuario());
			sb.append(getMotivo());
			return sb.toString();
		} finally {
			sb = null;
		}
	}
}
