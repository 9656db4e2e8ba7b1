/*
 * Holds one tariff row as a map from column-name keys to values. The constructors and
 * setFieldValue fill the map, and the typed getters cast its entries back out. The formatting
 * getters turn prices, counts and codes into display text with a currency, percent or word.
 * getParameterValues flattens the map in a fixed column order for the insert statement in
 * TarifaDAOGeneric.
 */
package com.valnomex.esigna.ocsp.data.tablespace.tarifa;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

public class Tarifa implements DAOModel {
	/**
	 * Column-name keys shared by the map, getParameterValues and the DAO, which reads IDTARIFA
	 * when assigning a new id.
	 */
	protected static final String IDTARIFA = "idtarifa";
	protected static final String CODE = "code";
	protected static final String PRECIO_ALTA = "alta_price";
	protected static final String PRECIO_UNIDAD = "unit_price";
	protected static final String NUM_SOLICITUDES = "request_numberof";
	protected static final String PRECIO_BONO = "bono_price";
	protected static final String PERIODO_VIGENCIA = "vigencia_periode";
	protected static final String PRECIO_CUPO_REBASADO = "exceeded_price";
	protected static final String DESCUENTO = "descuento";
	protected static final String DESCUENTO_HASTA = "descuento_hasta";
	protected static final String METODO_PAGO = "paymentmethod";
	protected static final String FECHA_BAJA = "baja_date";

	/**
	 * Fixes the order of getParameterValues, so the insert statement's placeholders must follow
	 * this sequence.
	 */
	private String[] fieldNames = { IDTARIFA, CODE, PRECIO_ALTA, PRECIO_UNIDAD,
			NUM_SOLICITUDES, PRECIO_BONO,PERIODO_VIGENCIA,PRECIO_CUPO_REBASADO,
			DESCUENTO,DESCUENTO_HASTA, METODO_PAGO, FECHA_BAJA };

	/**
	 * Keys absent from the map read back as null, so every getter returns null for a column that
	 * was never set.
	 */
	private HashMap fields;

	public Tarifa() {
		this.fields = new HashMap();

	}

	/**
	 * Builds a complete tariff with a known id; neither constructor sets FECHA_BAJA, so it stays
	 * null until set by name.
	 */
	public Tarifa(Integer idt, String cod, Double alta, Double unidad, Integer solicitudes, Double bono, Integer vigencia,
			Double rebasado, Integer descuento, Integer desc_hasta,Integer met_pago) {
		this.fields = new HashMap();
		this.setFieldValue(IDTARIFA, idt);
		this.setFieldValue(CODE, cod);
		this.setFieldValue(PRECIO_ALTA, alta);
		this.setFieldValue(PRECIO_UNIDAD, unidad);
		this.setFieldValue(NUM_SOLICITUDES,solicitudes);
		this.setFieldValue(PRECIO_BONO, bono);
		this.setFieldValue(PERIODO_VIGENCIA, vigencia);
		this.setFieldValue(PRECIO_CUPO_REBASADO, rebasado);
		this.setFieldValue(DESCUENTO, descuento);
		this.setFieldValue(DESCUENTO_HASTA, desc_hasta);
		this.setFieldValue(METODO_PAGO, met_pago);

	}

	/**
	 * Leaves IDTARIFA unset, so insertRecord can assign it before the row is written.
	 */
	public Tarifa(String cod, Double alta, Double unidad, Integer solicitudes, Double bono, Integer vigencia,
			Double rebasado, Integer descuento, Integer desc_hasta,Integer met_pago) {
		this.fields = new HashMap();
		this.setFieldValue(CODE, cod);
		this.setFieldValue(PRECIO_ALTA, alta);
		this.setFieldValue(PRECIO_UNIDAD, unidad);
		this.setFieldValue(NUM_SOLICITUDES,solicitudes);
		this.setFieldValue(PRECIO_BONO, bono);
		this.setFieldValue(PERIODO_VIGENCIA, vigencia);
		this.setFieldValue(PRECIO_CUPO_REBASADO, rebasado);
		this.setFieldValue(DESCUENTO, descuento);
		this.setFieldValue(DESCUENTO_HASTA, desc_hasta);
		this.setFieldValue(METODO_PAGO, met_pago);

	}


	/**
	 * A key never set yields null in its slot; for example, after either constructor the last slot
	 * (FECHA_BAJA) is null.
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];
		for (int i = 0; i < this.fieldNames.length; i++) {
			values[i] = this.fields.get(this.fieldNames[i]);
		}
		return values;
	}

	/**
	 * Replaces any earlier value under the same key; a null value is stored as a key mapped to
	 * null.
	 */
	public void setFieldValue(String name, Object value) {

		this.fields.remove(name);

		this.fields.put(name, value);
	}
	/**
	 * Each typed getter casts the stored object and throws ClassCastException if a value of
	 * another type was put under that key.
	 */
	public Integer getIdtarifa() {
		return (Integer) this.fields.get(IDTARIFA);
	}
	public String getCodigo() {
		return (String) this.fields.get(CODE);
	}
	public Double getPrecioAlta() {
		return (Double) this.fields.get(PRECIO_ALTA);
	}
	public Double getPrecioUnidad() {
		return (Double) this.fields.get(PRECIO_UNIDAD);
	}
	/**
	 * For example, 12.5 stored as the price gives "12.5 Eur.".
	 */
	public String getFormatprecioAlta() {
		Object obj = this.fields.get(PRECIO_ALTA);
		String rtn = "--";
		try {

			rtn = String.valueOf(obj);
		} catch (Exception e) {

			rtn = "--";
		}

		return rtn + " Eur.";
	}
	public String getFormatprecioUnidad() {
		Object obj = this.fields.get(PRECIO_UNIDAD);
		String rtn = "--";
		try {

			rtn = String.valueOf(obj);
		} catch (Exception e) {

			rtn = "--";
		}

		return rtn + " Eur.";
	}

	public Integer getNumeroSolicitudes() {
		return (Integer) this.fields.get(NUM_SOLICITUDES);
	}
	/**
	 * Maps 0 to "ilimitado" and null to "desconocido"; any other count, including 1, comes back as
	 * its digits, so 25 gives "25".
	 */
	public String getSolicitudesStatus() {
	    Integer solic;
	    String num = "";
	    solic = this.getNumeroSolicitudes();
	    if (solic!=null){
	        if (solic.equals(new Integer(0))){

	            num = "ilimitado";

	        }else if (solic.equals(new Integer(1))){

	            num = "1";

	        }else {

	            num = String.valueOf(solic);

	        }
	    }else {

            num = "desconocido";

        }
        return num;

    }
	public Double getPrecioBono() {
		return (Double) this.fields.get(PRECIO_BONO);
	}

	public String getFormatprecioBono() {
		Object obj = this.fields.get(PRECIO_BONO);
		String rtn = "--";
		try {

			rtn = String.valueOf(obj);
		} catch (Exception e) {

			rtn = "--";
		}

		return rtn + " Eur.";
	}


	public Integer getVigenciaHasta() {
		return (Integer) this.fields.get(PERIODO_VIGENCIA);
	}
	/**
	 * Only 0 is shown as "ilimitado"; any other period is shown as its number.
	 */
	public String getFormatedVigenciaHasta() {
		Integer vig =this.getVigenciaHasta();
		if (new Integer(0).equals(vig)){

			return "ilimitado";

		}
		else {
			return String.valueOf(vig);
		}

	}
	public Double getPrecioCupoRebasado() {
		return (Double) this.fields.get(PRECIO_CUPO_REBASADO);
	}
	public Integer getDescuento() {
		return (Integer) this.fields.get(DESCUENTO);
	}
	/**
	 * An unset discount reads as zero, so null gives "0 %" and 15 gives "15 %".
	 */
	public String getFormatdescuento() {
		Object obj = this.fields.get(DESCUENTO);
		String rtn = "--";
		try {
			if (obj != null){
				rtn = String.valueOf(obj);
			}else {
				rtn = "0";
			}
		} catch (Exception e) {

			rtn = "--";
		}

		return rtn + " %";
	}
	public Integer getDescuentoHasta() {
		return (Integer) this.fields.get(DESCUENTO_HASTA);
	}
	public Integer getMetodoPago() {
		return (Integer) this.fields.get(METODO_PAGO);
	}
	/**
	 * 0 gives "Prepago", 1 gives "Por Consumo", other codes give "No especificado", and null gives
	 * an empty string.
	 */
	public String getMetodoStatus() {
	    Integer solic;
	    String num = "";
	    solic = (Integer) this.fields.get(METODO_PAGO);
	    if (solic!=null){
	        if (solic.equals(new Integer(0))){

	            num = "Prepago";

	        }else if (solic.equals(new Integer(1))){

	            num = "Por Consumo";

	        }else {

	            num = "No especificado";

	        }
	    }

        return num;

    }

	public Date getFechaBaja() {
		return (Date)this.fields.get(FECHA_BAJA);
	}

}
