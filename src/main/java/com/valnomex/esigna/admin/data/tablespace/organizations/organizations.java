/*
 * Holds one organizations row as a map from lowercase column name to value. The constructors or
 * setFieldValue fill the map, and typed getters read it back by casting the stored object.
 * getParameterValues turns the map into an ordered array for the insert statement, following
 * fieldNames. Columns that a constructor does not take stay absent, and their getters return null.
 */
package com.valnomex.esigna.admin.data.tablespace.organizations;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

public class organizations implements DAOModel {
	
	/**
	 * These constants are also the map keys. setFieldValue lowercases on write, but the getters
	 * look up these constants as they are, so each must stay a lowercase literal or reads will
	 * miss.
	 */
	protected static final String ID_ORGANIZATION	  = "idorganization";
	protected static final String NAME 				  = "name";
	protected static final String CIF				  = "cif";
	protected static final String fecBaja = "fecbaja";
	protected static final String IDPAIS = "idpais";
	protected static final String IDADMIN = "idadmin";
	protected static final String idSocialAddress = "idsocialaddress";
	protected static final String idOfficeAddress = "idofficeaddress";
	protected static final String PATHLOGO = "pathlogo";
	protected static final String adminName = "adname";
	protected static final String adminSurname = "adsurname";
	protected static final String personaFisica = "pf";
	protected static final String fecprocessed = "fecprocessed";

	
	/**
	 * Sets the order of the values getParameterValues returns, which the insert statement's
	 * placeholders must follow; no other column goes into that array.
	 */
	private String[] fieldNames = {
			     ID_ORGANIZATION,  NAME, CIF, IDPAIS, IDADMIN
	};
	
	private HashMap fields = new HashMap();
	
	public organizations() {
	}
	
	public organizations(Integer idorganization) {
		setFieldValue(ID_ORGANIZATION, idorganization);
	}
	
	public organizations(Integer idorganization, String name, String cif) {
		setFieldValue(ID_ORGANIZATION, idorganization);
		setFieldValue(NAME, name);
		setFieldValue(CIF,  cif);
	}
	
	public organizations(Integer idorganization, String name, String cif, String idpais, Integer idAdmin) {
		setFieldValue(ID_ORGANIZATION, idorganization);
		setFieldValue(NAME, name);
		setFieldValue(CIF, cif);
		setFieldValue(IDPAIS, idpais);
		setFieldValue(IDADMIN, idAdmin);
	}
	
	/**
	 * This constructor and the next both have six parameters and differ only in the last type,
	 * Integer or Date, so a call that passes a bare null there does not compile without a cast.
	 */
	public organizations(Integer idorganization, String name, String cif, String idpais, Integer idAdmin, Integer idaddress){
		setFieldValue(ID_ORGANIZATION, idorganization);
		setFieldValue(NAME, name);
		setFieldValue(CIF, cif);
		setFieldValue(IDPAIS, idpais);
		setFieldValue(IDADMIN, idAdmin);
		setFieldValue(idSocialAddress, idaddress);
	}
	public organizations(Integer idorganization, String name, String cif, String idpais, Integer idAdmin, Date fecBaja){
		setFieldValue(ID_ORGANIZATION, idorganization);
		setFieldValue(NAME, name);
		setFieldValue(CIF, cif);
		setFieldValue(IDPAIS, idpais);
		setFieldValue(IDADMIN, idAdmin);
		// Qualified because the parameter fecBaja hides the constant of the same name.
		setFieldValue(organizations.fecBaja, fecBaja);
	}
	
	public organizations(Integer idorganization, String name, String cif, String idpais, Integer idAdmin, Date fecBaja, Integer idaddress, String pathLogo) {
		setFieldValue(ID_ORGANIZATION, idorganization);
		setFieldValue(NAME, name);
		setFieldValue(CIF, cif);
		setFieldValue(IDPAIS, idpais);
		setFieldValue(IDADMIN, idAdmin);
		setFieldValue(organizations.fecBaja, fecBaja);
		setFieldValue(idSocialAddress, idaddress);
		setFieldValue(PATHLOGO, pathLogo);
	}
	
	/**
	 * Missing columns come back as null entries; for example, after the three-argument constructor
	 * the result is {id, name, cif, null, null}.
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}			
		return values;
	}

	/**
	 * Keys are lowercased, so setFieldValue("NAME", x) and setFieldValue("name", x) write the same
	 * entry, and the new value replaces any earlier one.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	/**
	 * Unlike setFieldValue this does not lowercase, so callers must pass the lowercase key.
	 */
	protected Object getFieldValue(String name) {
		return fields.get(name);
	}

	protected void setidorganization(Integer idorganization) {
		setFieldValue(ID_ORGANIZATION, idorganization);
	}

	public Integer getidorganization() {
		return (Integer)fields.get(ID_ORGANIZATION);
	}
	
	public Integer getIdorganization2() {
		return (Integer)fields.get(ID_ORGANIZATION);
	}
	
	public String getname() {
		return (String)fields.get(NAME);
	}
	
	public String getName2() {
		return (String)fields.get(NAME);
	}
	
	public String getcif() {
		return (String)fields.get(CIF);
	}
	
	public String getCif2() {
		return (String)fields.get(CIF);
	}
	
	public String getIdPais() {
		return (String)fields.get(IDPAIS);
	}
	
	public Date getfecBaja() {
		return	(Date)fields.get(fecBaja);
	}
	
	public Integer getidAdminUser() {
		return	(Integer)fields.get(IDADMIN);
	}
	
	/**
	 * Needs a pf value in the map, since a null Integer cannot be unboxed; 0 gives No and any
	 * other number gives Si.
	 */
	public String getpersonaf() {
		Integer pf = (Integer)fields.get(personaFisica);
		if(pf.intValue() == 0){
			return "No";
		}
		return "Si";
	}
	/**
	 * Only the presence of adname is checked; when it is there, the result is name, one space,
	 * surname.
	 */
	public String getadminname() {
		String name;
		String surname;
		
		if(fields.get(adminName)==null){
			return "";
		}else{
			name = (String)fields.get(adminName);
			surname = (String)fields.get(adminSurname);
			return name + " " + surname;
		}
	}

	public Integer getIdSocialAddress() {
		return (Integer)fields.get(idSocialAddress);
	}
	public Integer getidOfficeAddress() {
		return (Integer)fields.get(idOfficeAddress);
	}
	public String getPathLogo() {
		return (String)fields.get(PATHLOGO);
	}
	/**
	 * Any exception from the cast or from the formatter is turned into an empty string.
	 */
	public String getFormattedFecprocessed() {
		try {
			Date d = (Date) fields.get(fecprocessed);
			return AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
	public boolean getOrgWithGuests() {
		boolean inGuests = false;
		return inGuests;
	}
	
}
