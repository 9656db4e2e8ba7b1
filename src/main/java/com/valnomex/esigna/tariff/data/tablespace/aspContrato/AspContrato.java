/*
 * Holds one contract row as a map from column name to value, so every typed getter and setter
 * reads or writes that map through setFieldValue. getParameterValues turns the map into an array
 * in the fixed fieldNames order, which is the order used when values are bound to a statement. The
 * other getters derive display values: dates formatted as text, an active or inactive state from
 * the current time, and the discount shown as a percentage.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspContrato;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.time.DateUtils;

public class AspContrato implements DAOModel, Serializable {
	/**
	 * Table field name
	 * 
	 * <pre>
	 * FLD_IDCONTRATO
	 * </pre>
	 */
	protected static final String FLD_IDCONTRATO = "idcontrato";

	protected static final String FLD_IDCONTRATOPADRE = "idcontratopadre";

	protected static final String FLD_IDORGANIZATION = "idorganization";

	protected static final String FLD_IDCONTRATOTYPE = "idcontratotype";

	protected static final String FLD_NUMERACION = "numeracion";

	protected static final String FLD_FEC_INICIO = "fec_inicio";

	protected static final String FLD_FEC_FIN = "fec_fin";

	protected static final String FLD_FEC_ALTA = "fec_alta";

	protected static final String FLD_FEC_BAJA = "fec_baja";

	protected static final String FLD_DESCUENTO = "descuento";

	protected static final String FLD_FEC_INI_DESC = "fec_ini_desc";

	protected static final String FLD_FEC_FIN_DESC = "fec_fin_desc";

	protected static final String FLD_SOLICITUD = "solicitud";

	protected static final String FLD_CONTRATO = "contrato";

	/**
	 * This column is missing from fieldNames, so getParameterValues never includes it. It has no
	 * typed setter, but setFieldValue can still store it and getDescripcion reads it.
	 */
	protected static final String FLD_DESCRIPCION = "descripcion";
	/**
	 * Table field names, in the order of the parameter values
	 */
	private String fieldNames[] = { "idcontrato", "idcontratopadre", "idorganization", "idcontratotype", "numeracion", "fec_inicio", "fec_fin",
			"fec_alta", "fec_baja", "descuento", "fec_ini_desc", "fec_fin_desc", "solicitud", "contrato" };
	/**
	 * Table field values by field name
	 */
	private HashMap fields = new HashMap();

	/**
	 * Default constructor
	 */
	public AspContrato() {
	}

	/**
	 * Constructor with the primary key
	 * 
	 * @param idcontrato     Contract id
	 * @param idorganization Organization id
	 */
	public AspContrato(Integer idcontrato, Integer idorganization) {
		// Only the key columns are set here. Every other getter returns null until a value is
		// stored, because HashMap.get gives null for a missing key.
		setFieldValue(FLD_IDCONTRATO, idcontrato);
		setFieldValue(FLD_IDORGANIZATION, idorganization);
	}

	/**
	 * Constructor with all the table fields
	 */
	public AspContrato(Integer idcontrato, Integer idcontratopadre, Integer idorganization, Integer idcontratotype,
			String numeracion, Date fec_inicio, Date fec_fin, Date fec_alta, Date fec_baja, Double descuento,
			Date fec_ini_desc, Date fec_fin_desc, String solicitud, String contrato) {
		setFieldValue(FLD_IDCONTRATO, idcontrato);
		setFieldValue(FLD_IDCONTRATOPADRE, idcontratopadre);
		setFieldValue(FLD_IDORGANIZATION, idorganization);
		setFieldValue(FLD_IDCONTRATOTYPE, idcontratotype);
		setFieldValue(FLD_NUMERACION, numeracion);
		setFieldValue(FLD_FEC_INICIO, fec_inicio);
		setFieldValue(FLD_FEC_FIN, fec_fin);
		setFieldValue(FLD_FEC_ALTA, fec_alta);
		setFieldValue(FLD_FEC_BAJA, fec_baja);
		/* Stored as BigDecimal, as getDescuento expects */
		setFieldValue(FLD_DESCUENTO, descuento == null ? null : BigDecimal.valueOf(descuento.doubleValue()));
		setFieldValue(FLD_FEC_INI_DESC, fec_ini_desc);
		setFieldValue(FLD_FEC_FIN_DESC, fec_fin_desc);
		setFieldValue(FLD_SOLICITUD, solicitud);
		setFieldValue(FLD_CONTRATO, contrato);
	}

	/**
	 * Gets parameters values of the table
	 * 
	 * @return Returns the object array with the field values, in the order of the field names
	 */
	public Object[] getParameterValues() {
		// The array always has one slot per entry in fieldNames, fourteen in all. A column never
		// set, or set to null, leaves its slot null.
		Object values[] = new Object[this.fieldNames.length];

		for (int i = 0; i < this.fieldNames.length; i++) {
			values[i] = this.fields.get(this.fieldNames[i]);
		}

		return values;
	}

	/**
	 * Sets field value in the table
	 * 
	 * @param name  Field name
	 * @param value Object Value
	 */
	public void setFieldValue(String name, Object value) {
		// HashMap accepts null values, so storing null keeps the key present, yet get still
		// returns null, the same as for an absent key.
		this.fields.remove(name);
		this.fields.put(name, value);
	}

	/**
	 * Each getter casts the stored object to its own type. A value of another type stored through
	 * setFieldValue under the same name throws ClassCastException here.
	 */
	public Integer getIdcontrato() {
		return (Integer) this.fields.get(FLD_IDCONTRATO);
	}

	public void setIdcontrato(Integer value) {
		setFieldValue(FLD_IDCONTRATO, value);
	}

	public Integer getIdcontratopadre() {
		return (Integer) this.fields.get(FLD_IDCONTRATOPADRE);
	}

	public void setIdcontratopadre(Integer value) {
		setFieldValue(FLD_IDCONTRATOPADRE, value);
	}

	public Integer getIdorganization() {
		return (Integer) this.fields.get(FLD_IDORGANIZATION);
	}

	public void setIdorganization(Integer value) {
		setFieldValue(FLD_IDORGANIZATION, value);
	}

	public Integer getIdcontratotype() {
		return (Integer) this.fields.get(FLD_IDCONTRATOTYPE);
	}

	public void setIdcontratotype(Integer value) {
		setFieldValue(FLD_IDCONTRATOTYPE, value);
	}

	public String getNumeracion() {
		return (String) this.fields.get(FLD_NUMERACION);
	}

	public void setNumeracion(String value) {
		setFieldValue(FLD_NUMERACION, value);
	}

	public Date getFec_inicio() {
		return (Date) this.fields.get(FLD_FEC_INICIO);
	}

	public void setFec_inicio(Date value) {
		setFieldValue(FLD_FEC_INICIO, value);
	}

	public Date getFec_fin() {
		return (Date) this.fields.get(FLD_FEC_FIN);
	}

	public void setFec_fin(Date value) {
		setFieldValue(FLD_FEC_FIN, value);
	}

	public Date getFec_alta() {
		return (Date) this.fields.get(FLD_FEC_ALTA);
	}

	public void setFec_alta(Date value) {
		setFieldValue(FLD_FEC_ALTA, value);
	}

	public Date getFec_baja() {
		return (Date) this.fields.get(FLD_FEC_BAJA);
	}

	public void setFec_baja(Date value) {
		setFieldValue(FLD_FEC_BAJA, value);
	}

	/**
	 * Callers must store a BigDecimal. The full constructor converts its Double argument for this
	 * reason, while setDescuento takes a BigDecimal directly.
	 */
	public BigDecimal getDescuento() {
		return (BigDecimal) this.fields.get(FLD_DESCUENTO);
	}

	public void setDescuento(BigDecimal value) {
		setFieldValue(FLD_DESCUENTO, value);
	}

	public Date getFec_ini_desc() {
		return (Date) this.fields.get(FLD_FEC_INI_DESC);
	}

	public void setFec_ini_desc(Date value) {
		setFieldValue(FLD_FEC_INI_DESC, value);
	}

	public Date getFec_fin_desc() {
		return (Date) this.fields.get(FLD_FEC_FIN_DESC);
	}

	public void setFec_fin_desc(Date value) {
		setFieldValue(FLD_FEC_FIN_DESC, value);
	}

	public String getSolicitud() {
		return (String) this.fields.get(FLD_SOLICITUD);
	}

	public void setSolicitud(String value) {
		setFieldValue(FLD_SOLICITUD, value);
	}

	public String getContrato() {
		return (String) this.fields.get(FLD_CONTRATO);
	}

	public void setContrato(String value) {
		setFieldValue(FLD_CONTRATO, value);
	}
	
	public String getDescripcion() {
		return (String) this.fields.get(FLD_DESCRIPCION);
	}

	/**
	 * Any exception raised by the cast or by AppFormatter.formatDate is caught and turned into an
	 * empty string. The five formatted getters below work the same way.
	 */
	public String getFormattedFec_inicio() {
		try {
			Date d = (Date) this.fields.get(FLD_FEC_INICIO);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e) {
			return "";
		}
	}

	public String getFormattedFec_fin() {
		try {
			Date d = (Date) this.fields.get(FLD_FEC_FIN);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e) {
			return "";
		}
	}

	public String getFormattedFec_alta() {
		try {
			Date d = (Date) this.fields.get(FLD_FEC_ALTA);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e) {
			return "";
		}
	}

	public String getFormattedFec_baja() {
		try {
			Date d = (Date) this.fields.get(FLD_FEC_BAJA);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e) {
			return "";
		}
	}

	public String getFormattedFec_ini_desc() {
		try {
			Date d = (Date) this.fields.get(FLD_FEC_INI_DESC);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e) {
			return "";
		}
	}

	public String getFormattedFec_fin_desc() {
		try {
			Date d = (Date) this.fields.get(FLD_FEC_FIN_DESC);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e) {
			return "";
		}
	}
	/**
	 * A missing start or end date counts as active. Otherwise both bounds are inclusive, so the
	 * contract stays active through the whole day of fec_fin.
	 */
	public String getEstado(){
		Date inicio = this.getFec_inicio();
		Date fin = this.getFec_fin();
		// The current time is read on every call, so the result can change between calls on the
		// same object.
		Date actual = new Date();
		// If either bound is missing, the contract counts as active, whatever the other date
		// holds.
		if (inicio == null || fin == null){
			return "activo";
		}
		// The end date is truncated to midnight in the default time zone and moved forward one
		// day. For example, a fin at 10:30 gives midnight at the start of the next day, so every
		// moment of fin's day is still before finDia.
		Date finDia = DateUtils.addDays(DateUtils.truncate(fin, Calendar.DATE), 1);
		// inicio is not truncated, so the contract becomes active only from inicio's exact time.
		// The end is exclusive against finDia.
		if (actual.compareTo(inicio)>=0 && actual.compareTo(finDia)<0){
			return "activo";
		}
		else {
			return "noactivo";
		}
	}
	
	public String getFormattedDescuento() {
		try {
			BigDecimal d = this.getDescuento();
			// A null or zero discount shows as "0" and skips the scaling step.
			if(d == null || d.doubleValue() == 0){
				return "0";
			}else{
				BigDecimal x =  new BigDecimal("100.0");
				// The discount is stored as a fraction and scaled to a percentage. For 0.15 the
				// product is 15.000, which strips to 15. For 0.125 the product is 12.5000, which
				// strips to 12.5.
				BigDecimal desc =  d.multiply(x).stripTrailingZeros();
				
				// toPlainString avoids exponent notation. A discount of 1 gives 100.0, which
				// strips to 1E+2, and this prints "100".
				return desc.toPlainString();
			}
		} catch (Exception ex) {
			// Any failure is printed to standard error and shown as an empty string, so callers
			// never receive the exception.
			ex.printStackTrace();
			return "";
		}
	}

}
