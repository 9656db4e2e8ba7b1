package com.valnomex.esigna.adminorg.data.tablespace.admin;

import com.valnomex.esigna.admin.data.tablespace.organizations.organizations;
import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;

/**
 * Field values are kept by the organizations superclass, keyed by lower-case names.
 */
public class admin
	extends organizations
	implements DAOModel, Serializable {
	
	
	protected static final String IDADMIN = "idadmin";
	protected static final String IDORG = "idorg";
	protected static final String FECALTA = "fecalta";
	protected static final String nombreorganizacion = "nombreorganizacion";

	

	
	/**
	 * Only these three are sent as parameters. nombreorganizacion can be read but is never bound
	 * by an insert.
	 */
	private String[] fieldNames = {
		IDADMIN,
		IDORG,
		FECALTA,
	};

	

	// Constructor
	public admin() {
		super();
	}

	public admin(Integer idadmin, Integer idorg, Date fecalta) {
		this();
		setFieldValue(IDADMIN, idadmin);
		setFieldValue(IDORG, idorg);
		setFieldValue(FECALTA, fecalta);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = super.getFieldValue(fieldNames[i].toLowerCase());
		} // for (i)

		return values;
	} // getParameterValues()

	public void setFieldValue(String name, Object value) {
		// Names are lower-cased so that any casing reaches the same key. The getters pass the
		// constants unchanged, which works only because they are already lower-case.
		super.setFieldValue(name.toLowerCase(), value);
	} // setFieldValue()



	/**
	 * Getter de IDADMIN
	 * @return valor de IDADMIN
	 */
	public Integer getIdadmin() {
		return (Integer) super.getFieldValue(IDADMIN);
	} // getIdadmin()

	
	/**
	 * Getter de IDORG
	 * @return valor de IDORG
	 */
	public Integer getIdorg() {
		return (Integer) super.getFieldValue(IDORG);
	} // getIdorg()

	
	/**
	 * Getter de FECALTA
	 * @return valor de FECALTA
	 */
	public Date getFecalta() {
		return (Date) super.getFieldValue(FECALTA);
	} // getFecalta()

	
	/**
	 * Getter de Nombre
	 * @return valor de nombreorganizacion
	 */
	public String getnombreorganizacion() {
		return (String) super.getFieldValue(nombreorganizacion);
	} // getnombreorganizacion()

	// getFieldNames()
	public String[] getFieldNames() {
		// Returns the array itself, not a copy. Changing it changes the insert parameter order.
		return this.fieldNames;
	} // getFieldNames()

} // End admin.java
