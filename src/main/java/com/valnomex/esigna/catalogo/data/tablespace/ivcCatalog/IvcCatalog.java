/*
 * Represents one catalog row as a map from column name to value, with typed getters and setters
 * that all go through setFieldValue. getParameterValues returns the eight columns in the fixed
 * order of fieldNames and gives null for any column never set. For example, a catalog built with
 * only the user and catalog ids yields those two values followed by six nulls.
 */
package com.valnomex.esigna.catalogo.data.tablespace.ivcCatalog;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class IvcCatalog implements DAOModel, Serializable {
	
	/**
	 * Keys are used exactly as written with no case folding, so setFieldValue with a differently
	 * cased name adds a separate entry that neither the getters nor getParameterValues ever read.
	 */
	protected static final String 
		FLD_ID_USER = "id_user",
		FLD_ID_CATALOG = "id_catalog",
		FLD_ESIGNA_IDUSER = "esigna_iduser",
		FLD_ESIGNA_IDORG = "esigna_idorg",
		FLD_DESCRIPTION = "description",
		FLD_CATALOGBLOB = "catalogblob",
		FLD_ACTIVE = "active",
        FLD_CATALOGIMAGEREPOSITORY = "catalogimagerepository"
	;
	
	/**
	 * Fixes the array positions of getParameterValues, from 0 for id_user to 7 for
	 * catalogimagerepository; any statement bound with that array must follow this order.
	 */
	private String[] fieldNames = {FLD_ID_USER, 
								FLD_ID_CATALOG,
								FLD_ESIGNA_IDUSER,
								FLD_ESIGNA_IDORG,
								FLD_DESCRIPTION,
								FLD_CATALOGBLOB,
								FLD_ACTIVE,
                                FLD_CATALOGIMAGEREPOSITORY
							};

	private HashMap fields = new HashMap();

	public IvcCatalog() {}
	
	/**
	 * Sets only the two ids, leaving the other six columns absent and so null in
	 * getParameterValues.
	 */
	public IvcCatalog(
					String id_user, 
					String id_catalog) {
		this.setFieldValue(FLD_ID_USER, id_user);
		this.setFieldValue(FLD_ID_CATALOG, id_catalog);
	}
	
	/**
	 * Arguments follow the same order as fieldNames, so getParameterValues returns them in the
	 * order they were passed.
	 */
	public IvcCatalog(
					String id_user, 
					String id_catalog,
					Integer esigna_iduser,
					Integer esigna_idorg,
					String description,
					String catalogblob,
					Integer active,
                    String catalogImageRepository
                ) {
		this.setFieldValue(FLD_ID_USER, id_user);
		this.setFieldValue(FLD_ID_CATALOG, id_catalog);
        this.setFieldValue(FLD_ESIGNA_IDUSER, esigna_iduser);
		this.setFieldValue(FLD_ESIGNA_IDORG, esigna_idorg);
		this.setFieldValue(FLD_DESCRIPTION, description);
		this.setFieldValue(FLD_CATALOGBLOB, catalogblob);
		this.setFieldValue(FLD_ACTIVE, active);
        this.setFieldValue(FLD_CATALOGIMAGEREPOSITORY, catalogImageRepository);
	}

	public Object[] getParameterValues() {

		Object[] values = new Object[this.fieldNames.length];
		for (int i = 0; i < this.fieldNames.length; i++) {
			// A key never set yields null here rather than being skipped, so the array length is
			// always eight.
			values[i] = this.fields.get(this.fieldNames[i]);
			
		}
		
		return values;
	}

	public void setFieldValue(String name, Object value) {
		// Replaces any earlier value; a null value is still stored as an entry.
		this.fields.remove(name);
		this.fields.put(name, value);
	}
	
	/**
	 * Getters cast the stored object, so a value of another type placed through setFieldValue
	 * makes them throw ClassCastException.
	 */
	public String getId_user() {
		return (String) this.fields.get(FLD_ID_USER);
	}
	
	public void setId_user(String value) {
		this.setFieldValue(FLD_ID_USER, value);
	}
	
	public String getId_catalog() {
		return (String) this.fields.get(FLD_ID_CATALOG);
	}
	
	public void setId_catalog(String value) {
		this.setFieldValue(FLD_ID_CATALOG, value);
	}
	
	public Integer getESigna_iduser() {
		return (Integer) this.fields.get(FLD_ESIGNA_IDUSER);
	}
	
	public void setESigna_iduser(Integer value) {
		this.setFieldValue(FLD_ESIGNA_IDUSER, value);
	}
	
	public Integer getESigna_idorg() {
		return (Integer) this.fields.get(FLD_ESIGNA_IDORG);
	}
	
	public void setESigna_idorg(Integer value) {
		this.setFieldValue(FLD_ESIGNA_IDORG, value);
	}

	public String getDescription() {
		return (String) this.fields.get(FLD_DESCRIPTION);
	}
	
	public void setDescription(String value) {
		this.setFieldValue(FLD_DESCRIPTION, value);
	}
	
	/**
	 * The blob column is held and returned as a String.
	 */
	public String getCatalogBLOB() {
		return (String) this.fields.get(FLD_CATALOGBLOB);
	}
	
	public void setCatalogBLOB(String value) {
		this.setFieldValue(FLD_CATALOGBLOB, value);
	}
	
	/**
	 * The active flag is an Integer with no range checked here.
	 */
	public Integer getActive() {
		return (Integer) this.fields.get(FLD_ACTIVE);
	}
	
	public void setActive(Integer value) {
		this.setFieldValue(FLD_ACTIVE, value);
	}	
	
	public String getCatalogImageRepository() {
		return (String) this.fields.get(FLD_CATALOGIMAGEREPOSITORY);
	}
	
	public void setCatalogImageRepository(String value) {
		this.setFieldValue(FLD_CATALOGIMAGEREPOSITORY, value);
	}	
}
