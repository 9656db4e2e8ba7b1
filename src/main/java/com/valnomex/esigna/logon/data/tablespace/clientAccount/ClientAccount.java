package com.valnomex.esigna.logon.data.tablespace.clientAccount;

import com.valnomex.esigna.api.admin.UserSessionInfo;
import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

/**
 * This java class is a Data Access Object Model.
 * It maps a ClientAccount table in your data store.
 *
 */

public class ClientAccount implements UserSessionInfo, DAOModel{
	
	/**
	 * Public and mutable: both direct assignment and setLocale replace it. It stays "es" when
	 * nothing sets it.
	 */
	public String locale="es";
	
    protected static final String ID = "idclientaccounts";
    protected static final String USERNAME = "username";
    protected static final String PWD = "pwd";
    protected static final String ACTIVE = "active";
    protected static final String FECBAJA = "fecBaja";    

    /*
     * Parameter names (to be used as keys in the HashMap) of the record fields.
     * The odrer in which they are specified must keep match the order of the fields in the table.
     */
    private String[] fieldNames = {
            ID, USERNAME, PWD, ACTIVE, FECBAJA
    };

    /**
     * Table record fields stored in a hash map. The keys for these values will be
     * the lower-cased strings stored in the array fieldNames
     */
    private HashMap fields = new HashMap();
    
    /**
     * Constructor
     */
    public ClientAccount() {}

    public ClientAccount(Integer idClientAccount) {
        // Set the value of the primary key fields
    	 this.setFieldValue( ID, idClientAccount );
    }
    
    public ClientAccount(Integer idClientAccount,String username,String pwd, Integer active,Date FecBaja) {
        // Set the value of all the record fields
    	 this.setFieldValue( ID, idClientAccount );
    	 this.setFieldValue( USERNAME, username );
    	 this.setFieldValue( PWD, pwd );
    	 this.setFieldValue(ACTIVE, active);
    	 this.setFieldValue(FECBAJA, FecBaja);
    }

    /**
     * Implements getParameterValues() method from Interface DAOModel
     * @return the field values in the order of the table fields
     */
    public Object[] getParameterValues(){
        // Create the returning array
        Object[] pnames = new Object[fieldNames.length];

        // Fill the array with the parameter values in the proper order
        for (int i = 0; i < fieldNames.length; i++) {
            // Slot order is ID, USERNAME, PWD, ACTIVE, FECBAJA. A field never set comes back as
            // null in its slot.
            pnames[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return pnames;
    }

    
    /**
     * Keys are always stored lower-cased, so "fecBaja" is kept as "fecbaja". Any direct read of
     * fields must lower-case its key the same way, as getParameterValues and getFecBaja do.
     */
    public void setFieldValue(String key, Object value) {
        this.fields.remove(key.toLowerCase());
        this.fields.put(key.toLowerCase(), value);
    }

    //
    // Return the Field values
    //
    
    public Integer getiduser() {
		
            return (Integer) this.fields.get( ID );
    }

    public String getUsername() {
		
            return (String) this.fields.get( USERNAME );
    }

    public String getPassword() {
		
            return (String) this.fields.get( PWD );
    }

    public Integer getactive() {
		
            return (Integer) this.fields.get( ACTIVE );
    }
    /**
     * No name field is kept in fields, so this always returns an empty string.
     */
    public String getname() {
    	return "";
    }
    public Integer getidorganization() {
    	return null;
    }
    public int gettype() {
    	return 2;
    }
    public Date getFecBaja() {
		
            // FECBAJA is the one mixed-case key, so a plain get(FECBAJA) would miss the stored
            // entry.
            return (Date) this.fields.get( FECBAJA.toLowerCase() );
    }

    /**
     * Counts keys that were set, including those set to null: 0 after the no-arg constructor, 1
     * after the id one, 5 after the full one.
     */
    public int getSize() {
    	return this.fields.size();
    }
    
    
    public void setId(Integer id){
    	
    	this.setFieldValue(ID, id);
    	
    }	//END setId
    
    public void setLocale(String id){
    	this.locale = id;
    }	//END setLocale
    
    public String getLocale(){
    	return this.locale;
    }	//END getLocale
}
