package com.valnomex.esigna.clients.data.tablespace.masterCentreRolType;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
* Centres Role for the Master Data
*/
public class MasterCentreRolType 
implements DAOModel, Serializable {

	// Constants
	protected static final String FLD_ID = "id";
	protected static final String FLD_NAME = "name";	
	
	// Instance Variables
	private String [] fieldNames = {FLD_ID, FLD_NAME}; //WARNING This order is important, this is the order in what this values will be loaded in the preparedStatement
	private HashMap fields = new HashMap();    
			
	// Constructors
	public MasterCentreRolType() {
	}
	
	/**
	 * Leaves name unset, so getParameterValues gives {id, null} and toString prints null for the
	 * name.
	 */
	public MasterCentreRolType(String pId) {
		setFieldValue(FLD_ID, pId);
	}

	public MasterCentreRolType(String pId, String pName) {
		setFieldValue(FLD_ID, pId);
		setFieldValue(FLD_NAME, pName);		
	}

	// Method ...
	public Object[] getParameterValues() {
		// Values follow fieldNames, id then name. INS_RECORD placeholders rely on this order.
		Object[] values = new Object[fieldNames.length];
		for( int i = 0; i < fieldNames.length ; i++ ) {
			values[i] = this.fields.get(fieldNames[i]);
		}
		return values;
	}

	// Setters
	public void setFieldValue( String name, Object value ) {
		this.fields.remove( name );
		this.fields.put( name, value );
	}

	// Geters
	public String getId() {
		return (String)fields.get(FLD_ID);
	}
	
	public void setId(String value) {
		setFieldValue(FLD_ID, value);
	}
	
	/**
	 * setFieldValue can store any Object under name, and a non-String makes this cast throw
	 * ClassCastException.
	 */
	public String getName() {
		return (String)fields.get(FLD_NAME);
	}
	
	public void setName(String value) {
		setFieldValue(FLD_NAME, value);
	}	
	
	// public methods ...
	
	@Override
	public String toString() {
		StringBuffer sb = null;
		
		try {
			sb = new StringBuffer("MasterCentreRolType - [");
			sb.append(getId());
			sb.append(", ");
			sb.append(getName());
			sb.append(']');
			return sb.toString();
			
		} finally {
			sb = null;
		}
	}	

} // End of MasterCentreRolType class
