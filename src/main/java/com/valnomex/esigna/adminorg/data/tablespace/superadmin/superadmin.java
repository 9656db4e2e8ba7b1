/*
 * Holds one superadmin row as a map from lowercase field names to values. The three-argument
 * constructor or setFieldValue fills it, and getters read it. getParameterValues returns idadmin,
 * idorg and fecalta in fieldNames order for statement binding. Company name, admin names and cif
 * can be read but are never returned as parameters.
 */
package com.valnomex.esigna.adminorg.data.tablespace.superadmin;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * This Data Access Object (DAO) is created to define an <i>superadmin</i> data
 * object.
 */
public class superadmin implements DAOModel, java.io.Serializable {
    protected static final String IDADMIN = "idadmin";

    protected static final String IDORG = "idorg";
    
    protected static final String FECALTA = "fecalta";
    
    protected static final String NOMBRE_EMPRESA = "name";
    
    protected static final String NOMBRE_ADMINISTRADOR = "nombreadmin";
    
    protected static final String APELLIDOS_ADMINISTRADOR = "apellidosadmin";
    
    protected static final String CIF = "cif";

    /**
     * This order defines how insert parameters are bound: idadmin, then idorg, then fecalta.
     */
    private String[] fieldNames = { IDADMIN, IDORG, FECALTA };
    private HashMap fields = new HashMap();

    public superadmin() {
    }

    public superadmin(Integer idadmin, Integer idorg, Date fecalta) {
        setFieldValue(IDADMIN, idadmin);
        setFieldValue(IDORG, idorg);
        setFieldValue(FECALTA, fecalta);
    }
    
    /**
     * All the parameters to call the method
     *
     * @return Object[] Objects with the parameter
     */
    public Object[] getParameterValues() {
        // Unset names yield null slots, so a default-constructed object gives {null, null, null}.
        Object[] values = new Object[fieldNames.length];

        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i].toLowerCase());
        }

        return values;
    }

    /**
     * Define the value of a field in the model class
     *
     * @param name The field name
     * @param value The value to be assigned to the field
     */
    public void setFieldValue(String name, Object value) {
        // Keys are stored lowercased, so any spelling differing only in case overwrites the same
        // entry.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }
    
    public Integer getIdadmin() {
        return (Integer) fields.get(IDADMIN);
    }

    public Integer getIdorg() {
        return (Integer) fields.get(IDORG);
    }
    
    public Date getFecalta() {
        return (Date) fields.get(FECALTA);
    }
    
    public String getcif() {
    	return (String) fields.get(CIF);
    }
    
    public String getName() {
        return (String) fields.get(NOMBRE_EMPRESA);
    }
    
    public String getNombreadmin() {
    	return (String) fields.get(NOMBRE_ADMINISTRADOR);
    }
    
    public String getApellidosadmin() {
    	return (String) fields.get(APELLIDOS_ADMINISTRADOR);
    }
    
    /**
     * Built from the admin's first name and surnames, not the company name. Blank parts are
     * skipped: "Luis" with a null surname gives "Luis", and a null first name with "Gil" gives "
     * Gil".
     */
    public String getFullName() {
    	String cn = "";	
		
    	if (getNombreadmin() != null && !getNombreadmin().trim().equals(""))
    		cn = getNombreadmin().trim();
		
    	if (getApellidosadmin() != null && !getApellidosadmin().trim().equals(""))
    		cn = cn + " " + getApellidosadmin().trim();
    	
    	return cn;
    }

    public String[] getFieldNames() {
        return this.fieldNames;
    }
}
