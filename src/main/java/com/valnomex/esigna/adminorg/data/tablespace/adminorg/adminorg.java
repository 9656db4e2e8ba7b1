/*
 * Holds one row of organisation-administrator data as a map from lowercase field names to values,
 * and reads those values back through typed getters. Callers fill the map with setFieldValue,
 * either directly or through the two-argument constructor. getParameterValues then returns the
 * values named in fieldNames, in that order, for binding to a statement. Only idadmin and idorg
 * are in fieldNames. Every other key (organisation name, user names, logo path, dates) can be read
 * through a getter but is never returned as a parameter.
 */
package com.valnomex.esigna.adminorg.data.tablespace.adminorg;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * This Data Access Object (DAO) is created to define an <i>adminorg</i> data
 * object.
 */
public class adminorg implements DAOModel, java.io.Serializable {
    protected static final String IDADMIN = "idadmin";

    protected static final String IDORG = "idorg";

    protected static final String fecBaja	= "fecbaja";    
    
    protected static final String idorganization = "idorganization";
    protected static final String cif = "cif";
	protected static final String nombreOrg = "name";
    protected static final String nombre	= "username";
    protected static final String apellidos = "surname"; 
    protected static final String iduser	= "iduser";    
    
    /**
     * These three constants are mixed case, but setFieldValue stores keys in lowercase, so their
     * getters lowercase them before the lookup.
     */
    protected static final String pathImgLogo	= "pathImgLogo";
    protected static final String nuevoNombreOrg = "nuevoNombreOrg";
    protected static final String nuevoNombreAd = "nuevoNombreAd";
    
    protected static final String nombreorganizacion	= "nombreorganizacion";
    protected static final String nombreuser	= "nombreuser";
    protected static final String apellidosuser = "apellidosuser"; 
    protected static final String nifuser = "nifuser";
    protected static final String emailuser = "emailuser";
    protected static final String identificadoruser	= "identificadoruser";    
    
    protected static final String FECALTA	= "fecalta";
    
    protected static final String idadmincam = "idadmincam";

    /**
     * The order here is the order of the array that getParameterValues returns: idadmin first,
     * then idorg.
     */
    private String[] fieldNames = { IDADMIN, IDORG };
    private HashMap fields = new HashMap();

    public adminorg() {
    }

    public adminorg(Integer idadmin, Integer idorg) {
        setFieldValue(IDADMIN, idadmin);
        setFieldValue(IDORG, idorg);
    }
    
    /**
     * All the parameters to call the method
     *
     * @return Object[] Objects with the parameter
     */
    public Object[] getParameterValues() {
        // The result is always fieldNames.length long. A name that was never set gives a null in
        // its slot, e.g. after the no-argument constructor the result is {null, null}.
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
        // Names are lowercased on entry, so "IDADMIN" and "idadmin" write the same key and the
        // later call replaces the earlier value.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }

    public Integer getIduser() {
        return (Integer) fields.get(iduser);
    }
    
    public Integer getIdadmin() {
        return (Integer) fields.get(IDADMIN);
    }

    public Integer getIdorg() {
        return (Integer) fields.get(IDORG);
    }

    /**
     * Reads the "username" key. The organisation's "name" key is read by getNombreOrg instead.
     */
    public String getName() {
        return (String) fields.get(nombre);
    } 
    
    public String getSurname() {
        return (String) fields.get(apellidos);
    }     
    
    public String getCif(){
    	return (String) fields.get(cif);
    }
    
    
    public String getNombreOrg() {
        return (String) fields.get(nombreOrg);
    } 
    
    public String getPathImgLogo() {
        return (String) fields.get(pathImgLogo.toLowerCase());
    } 
    
    public String getNuevoNombreOrg() {
        return (String) fields.get(nuevoNombreOrg.toLowerCase());
    } 
    
    public String getNuevoNombreAd() {
        return (String) fields.get(nuevoNombreAd.toLowerCase());
    } 
    
    
    public String getnombreorganizacion() {
        return (String) fields.get(nombreorganizacion);
    } 
    
    public String getnombreuser() {
        return (String) fields.get(nombreuser);
    }     
    
    public String getapellidosuser() {
        return (String) fields.get(apellidosuser);
    } 
    
    public String getnifuser() {
        return (String) fields.get(nifuser);
    } 
    
    public String getemailuser() {
        return (String) fields.get(emailuser);
    }  
    
    public Integer getidentificadoruser() {
        return (Integer) fields.get(identificadoruser);
    } 
    
    public Integer getidadmincam(){
    	return (Integer) fields.get(idadmincam);
    }
    
    public String getApellidos() {
        return (String) fields.get(apellidos);
    }
    
    public Date getFecalta() {
    	return (java.util.Date) fields.get(FECALTA);
    }
    
    /**
     * Any failure in the cast or the formatting, including an unset date if formatDate rejects
     * null, yields an empty string instead of an exception.
     */
    public String getFormattedFecalta() {
    	String res = "";
    	
    	try {
    		java.util.Date d = (java.util.Date) fields.get(FECALTA);
    		res = AppFormatter.formatDate(d);
    	} catch (Exception e) {
    		res = "";
    	}
    	
    	return res;
    }
    
    /**
     * Each part is trimmed, and a blank or null part is skipped. Name " Ana " with surname "Ruiz"
     * gives "Ana Ruiz". A null name with surname "Ruiz" gives " Ruiz", with a leading space. Both
     * parts missing gives "".
     */
    public String getFullName() {
    	String cn = "";	
		
    	if (getName() != null && !getName().trim().equals(""))
    		cn = getName().trim();
		
    	if (getSurname() != null && !getSurname().trim().equals(""))
    		cn = cn + " " + getSurname().trim();
    	
    	return cn;
    }

    /**
     * Returns the internal array itself, so a caller that changes it also changes what
     * getParameterValues returns.
     */
    public String[] getFieldNames() {
        return this.fieldNames;
    }
    
    public Date getfecBaja() {
    	return (java.util.Date) fields.get(fecBaja);
    }

}
