/*
 * Holds one UsersAccess row as a map from column name to value, with typed getters and setters
 * that cast or store through that map. Constructors and setters all write through setFieldValue.
 * getParameterValues reads the five columns back in the fixed fieldNames order, and
 * UsersAccessDAOGeneric.insertRecord binds them in that order. The two date fields also have
 * formatted getters that fall back to an empty string.
 */
package com.valnomex.esigna.admin.data.tablespace.usersAccess;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

/**
 * Data model for the UsersAccess table, backed by a field map.
 */
public class UsersAccess implements DAOModel, java.io.Serializable {
	
    protected static final String FLD_NIF = "nif";
	protected static final String FLD_CERT_CA = "cert_ca";
	protected static final String FLD_IDORG = "idorg";
	protected static final String FLD_FECHA_ALTA = "fecha_alta";
	protected static final String FLD_FECHA_BAJA = "fecha_baja";
	/**
	 * Fixed order of the five columns that getParameterValues follows, so nif is always first and
	 * fecha_baja last.
	 */
	private String[] fieldNames = { "nif", "cert_ca", "idorg", "fecha_alta", "fecha_baja"};
	private HashMap fields = new HashMap();
	
	public UsersAccess() {
	}
	
	/**
	 * Leaves both dates unset, so their getters return null and getParameterValues yields null in
	 * the last two slots.
	 */
	public UsersAccess(String nif, String cert_ca, Integer idorg) {
		this.setFieldValue(FLD_NIF,nif);
		this.setFieldValue(FLD_CERT_CA,cert_ca);
		this.setFieldValue(FLD_IDORG,idorg);
	}

	public UsersAccess(String nif, String cert_ca, Integer idorg, Date fecha_alta, Date fecha_baja) {
		this.setFieldValue(FLD_NIF,nif);
		this.setFieldValue(FLD_CERT_CA,cert_ca);
		this.setFieldValue(FLD_IDORG,idorg);
		this.setFieldValue(FLD_FECHA_ALTA,fecha_alta);
		this.setFieldValue(FLD_FECHA_BAJA,fecha_baja);
	}

   public Object[] getParameterValues ()
   {
   	Object [] values = new Object [fieldNames.length ];
	// A column never set gives null in its slot, e.g. the three-argument constructor yields {nif,
	// cert_ca, idorg, null, null}.
	for (int i = 0; i < fieldNames.length; i++)
	     values[i] = fields.get(fieldNames[i]);
	return values;
   }

	public void setFieldValue(String name, Object value) {
	   	// Replaces any earlier value for the name; a null value is stored as a null mapping, which
	   	// the getters return as null.
	   	fields.remove(name);	
	    fields.put(name, value);
	 }	
	
	public String getNif() {
		return ((String)this.fields.get(FLD_NIF));
	}
	public void setNif(String value) {
		setFieldValue(FLD_NIF,value);
	}
	
	public String getCert_ca() {
		return ((String)this.fields.get(FLD_CERT_CA));
	}
	public void setCert_ca(String value) {
		setFieldValue(FLD_CERT_CA,value);
	}
	
	public Integer getIdorg() {
		return ((Integer)this.fields.get(FLD_IDORG));
	}
	
	public void setIdorg(Integer value) {
		setFieldValue(FLD_IDORG,value);
	}

	public Date getFecha_alta() {
		return ((Date)this.fields.get(FLD_FECHA_ALTA));
	}
	
	public void setFecha_alta(Date value) {
		setFieldValue(FLD_FECHA_ALTA,value);
	}	
	
	public Date getFecha_baja() {
		return ((Date)this.fields.get(FLD_FECHA_BAJA));
	}
	
	public void setFecha_baja(Date value) {
		setFieldValue(FLD_FECHA_BAJA,value);
	}
	
	public String getFormattedFecha_alta (){
	 	// Any exception while reading or formatting the date, including a stored value that is not
	 	// a Date, yields an empty string instead of propagating.
	 	try {
	 		Date d = (Date)fields.get(FLD_FECHA_ALTA);
	 		return AppFormatter.formatDate(d);
	 	} catch (Exception e) { return ""; }
   }
   
   public String getFormattedFecha_baja (){
	 	try {
	 		Date d = (Date)fields.get(FLD_FECHA_BAJA);
	 		return AppFormatter.formatDate(d);
	 	} catch (Exception e) { return ""; }
   }
}
