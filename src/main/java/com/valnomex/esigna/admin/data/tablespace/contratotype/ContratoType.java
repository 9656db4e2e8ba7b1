package com.valnomex.esigna.admin.data.tablespace.contratotype;

import com.valnomex.esigna.api.data.DAOModel;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Model object of the {@link daoGeneric} class. Encapsulates the Contrato Types data for the Organization
 *
 */
public class ContratoType implements DAOModel{

	/* CONSTANTS */
	protected static final String IDCONTRATOTYPE = "idcontratotype";
	protected static final String IDORGANIZATION = "idorganization";
	protected static final String NAME = "name";
	protected static final String DURACION= "duracion";
	protected static final String IDCATEGORIA= "idcategoria";
	protected static final String DIASMES = "diasmes";
	protected static final String LABORABLE = "laborable";
	protected static final String NAMEROL="rolname";
	protected static final String IDROL="idrol";

	/* Values Array order */
	private String[] fieldNames				= {IDCONTRATOTYPE, IDORGANIZATION, NAME, DURACION,
			IDCATEGORIA, DIASMES, LABORABLE};

	/* Contract Type fields */
	private HashMap fields 					= new HashMap();

	/** 
	 * Empty constructor 
	 */
	public ContratoType(){}

	/**
	 * Standard constructor
	 *
	 * @param idcontratotype Contract Type identifier
	 * @param idOrganization Contract Type Organization
	 * @param name Contract Type name
	 * @param duracion Contract Type Duration
	 * @param idcategoria Contract Type Category/Role
	 * @param diasmes Contract Type number of days per month
	 * @param laborable Contract Type working day
	 */

	public ContratoType(Integer idcontratotype, Integer idOrganization, String name, Integer duracion, Integer idcategoria,
			BigDecimal diasmes, Integer laborable){
		setFieldValue(IDCONTRATOTYPE, idcontratotype);
		setFieldValue(IDORGANIZATION, idOrganization);
		setFieldValue(NAME, name);
		setFieldValue(DURACION, duracion);
		setFieldValue(IDCATEGORIA, idcategoria);
		setFieldValue(DIASMES, diasmes);
		setFieldValue(LABORABLE, laborable);
	}

	/**
	 * Values follow the fieldNames order, not the map's order; a field never set leaves null in
	 * its slot.
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];

		for(int i=0; i<fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i]);
		}

		return values;
	}

	/**
	 * Replaces any previous value for the key; names are used exactly as given, so they must match
	 * the constants to be read back.
	 */
	public void setFieldValue(String name, Object value) {
		// Se elimina el anterior
		fields.remove(name);
		fields.put(name, value);
	}


	/*
	 * Getters
	 */

	public Integer getIdContratoType() {
		return (Integer)  fields.get(IDCONTRATOTYPE);
	}

	public Integer getIdOrganization() {
		return (Integer)  fields.get(IDORGANIZATION);
	}

	public String getName() {
		return (String)  fields.get(NAME);
	}

	public Integer getDuracion() {
		return (Integer)  fields.get(DURACION);
	}

	public Integer getIdcategoria() {
		return (Integer)  fields.get(IDCATEGORIA);
	}

	public BigDecimal getDiasMes() {
		return (BigDecimal)  fields.get(DIASMES);
	}

	public Integer getLaborable() {
		return (Integer)  fields.get(LABORABLE);
	}

	/**
	 * Display form of the duration: a null duration reads "Indefinido", otherwise its plain
	 * number, e.g. 12 gives "12".
	 */
	public String getCadenaDurac() {
		Integer valor= (Integer)  fields.get(DURACION);
		if (valor==null)
			return "Indefinido";
		else
			return valor.toString();
	}

	public String getFormattedDiasMes(){
		return fields.get(DIASMES).toString();

	}

	/**
	 * The rol fields are outside fieldNames, so they are never part of the insert values; they
	 * hold something only once setFieldValue stores them.
	 */
	public String getNameRol() {
		return (String) fields.get(NAMEROL);
	}

	public Integer getIdRol() {
		return (Integer) fields.get(IDROL);
	}
}
