/*
 * Holds one contract row as a map from column name to value, filled either by the eleven-argument
 * constructor or by name through setFieldValue. The typed getters cast whatever is stored under a
 * key, so a value of the wrong type fails with a ClassCastException when it is read.
 * getParameterValues turns the map back into an ordered array, which the insert in
 * OCSPContratoDAOGeneric passes to its statement after setting the new id.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspContrato;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

public class OCSPContrato implements DAOModel {
	protected static final String IDCONTRATO = "idcontrato";
	protected static final String ORGANIZATION = "organizations_idorganization"; //valor
	protected static final String CIF = "cif"; //valor
	protected static final String IDTARIFA = "idtarifa"; //clave de tabla_tarifa
	protected static final String CONTRATOTYPE = "contratotype";
	protected static final String AUTORENOVATION = "automatic_renovation";
	protected static final String INICIO_DATE = "inicio_date";
	protected static final String EXPIRES = "expires_date";
	protected static final String BAJA_DATE = "baja_date";
	protected static final String DESCUENTO = "descuento";
	protected static final String RECARGO = "recargo";
	//columnas de otras tablas
	protected static final String CLIENTE = "cliente_name";
	protected static final String TARIFA_NAME = "tarifa_name";

	/**
	 * The order here fixes the position of each value in getParameterValues. cliente_name and
	 * tarifa_name are left out, so they are only read back through their getters and never sent as
	 * parameters.
	 */
	private String[] fieldNames = { IDCONTRATO, ORGANIZATION, CIF, IDTARIFA, CONTRATOTYPE, AUTORENOVATION,
										INICIO_DATE, EXPIRES, BAJA_DATE, DESCUENTO, RECARGO };
	/**
	 * Keys are matched exactly as given, with no case change, and a key that was never set reads
	 * as null.
	 */
	private HashMap fields = new HashMap();

	public OCSPContrato() {
	}

	public OCSPContrato(Integer idCont, Integer idOrg, String cif, Integer idTarifa, Integer contratoType,
			Integer autoRenova, Date inicio, Date expires, Date baja, Double descuento, Double recargo) {
		this.setFieldValue(IDCONTRATO, idCont);
		this.setFieldValue(ORGANIZATION, idOrg);
		this.setFieldValue(CIF, cif);
		this.setFieldValue(IDTARIFA, idTarifa);
		this.setFieldValue(CONTRATOTYPE, contratoType);
		this.setFieldValue(AUTORENOVATION, autoRenova);
		this.setFieldValue(INICIO_DATE, inicio);
		this.setFieldValue(EXPIRES, expires);
		this.setFieldValue(BAJA_DATE, baja);
		this.setFieldValue(DESCUENTO, descuento);
		this.setFieldValue(RECARGO, recargo);
	}

	@Override
	public Object[] getParameterValues() {
		// For example, a contract built with the full constructor yields eleven values, with the
		// id at index 0 and recargo at index 10; any column never set gives null in its slot.
		Object[] values = new Object[this.fieldNames.length];
		for (int i = 0; i < this.fieldNames.length; i++){
			values[i] = fields.get( fieldNames[i] );
		}
		return values;
	}

	@Override
	public void setFieldValue(String name, Object value) {
		// Whatever was stored under the name is replaced, so the last value set wins.
		this.fields.remove(name);
		this.fields.put(name, value);
	}

	public Integer getContrato() {
		return (Integer) this.fields.get(IDCONTRATO);
	}

	public Integer getOrganization() {
		return (Integer) this.fields.get(ORGANIZATION);
	}
	
	public String getCif() {
		return (String) this.fields.get(CIF);
	}
	
	public Integer getTarifa() {
		return (Integer) this.fields.get(IDTARIFA);
	}
	
	public Integer getContratoType() {
		return (Integer) this.fields.get(CONTRATOTYPE);
	}
	
	public Integer getAutoRenovation() {
		return (Integer) this.fields.get(AUTORENOVATION);
	}
	
	public Date getInicio() {
		return (Date) this.fields.get(INICIO_DATE);
	}

	public Date getExpires() {
		return (Date) this.fields.get(EXPIRES);
	}

	public Date getBaja() {
		return (Date) this.fields.get(BAJA_DATE);
	}

	public Double getDescuento() {
		return (Double) this.fields.get(DESCUENTO);
	}
	
	public Double getRecargo() {
		return (Double) this.fields.get(RECARGO);
	}
	
	public String getCliente() {
		return (String) this.fields.get(CLIENTE);
	}
	
	public String getTarifaName() {
		return (String) this.fields.get(TARIFA_NAME);
	}
	
	/**
	 * Any exception while casting or formatting the date is swallowed and the empty string is
	 * returned instead; the two formatted getters below behave the same way.
	 */
	public String getFormattedFecBaja(){
		String rt = "";
		try{
			Date d = (Date)this.fields.get(BAJA_DATE);
			rt = AppFormatter.formatDatetime(d);
		}
		catch(Exception ex){}
		return rt;
	}
	
	public String getFormattedFecIni(){
		String rt = "";
		try{
			Date d = (Date)this.fields.get(INICIO_DATE);
			rt = AppFormatter.formatDatetime(d);
		}
		catch(Exception ex){}
		return rt;
	}

	public String getFormattedFecFin(){
		String rt = "";
		try{
			Date d = (Date)this.fields.get(EXPIRES);
			rt = AppFormatter.formatDatetime(d);
		}
		catch(Exception ex){}
		return rt;
	}
}
