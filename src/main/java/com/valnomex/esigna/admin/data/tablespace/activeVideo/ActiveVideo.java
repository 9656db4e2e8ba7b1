/*
 * Holds one row's values as a map from lowercase column name to value. The map is filled by
 * setFieldValue, either from the constructor or from callers, and read back through typed getters
 * or as a positional array. getParameterValues lays the values out in fieldNames order, which is
 * the order ActiveVideoDAOGeneric.insertRecord binds them in. The two formatted getters turn
 * stored dates into text and return an empty string on any failure.
 */
package com.valnomex.esigna.admin.data.tablespace.activeVideo;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

public class ActiveVideo implements DAOModel {
	
	protected static final String IDMASTER	= "idmasteruser";
	protected static final String USERTYPE	= "idusertype";
	protected static final String IDUSER	= "iduser";
	protected static final String ID_SESSION= "idsession";
	protected static final String AUTH 		= "auth";
	protected static final String ALIVE 	= "alive";
	protected static final String NOTIFIED 	= "notified";
	protected static final String INIT	 	= "init";
	protected static final String INIT_PETICION	= "inicio_peticion";
	protected static final String ID_STATE	= "idstate";
	protected static final String CONTACT_NAME	= "name";
	protected static final String MASTER_ALERT 	= "masteralert";
	protected static final String MASTER_ALIVE 	= "master_alive";
	/**
	 * Not in fieldNames and not set by the constructor, so it never appears in getParameterValues.
	 * getUserTypeName returns a value only after setFieldValue has been called with this name.
	 */
	protected static final String USER_TYPE_NAME 	= "description";
	
	/**
	 * Thirteen column names; position i here is position i of the array returned by
	 * getParameterValues.
	 */
	private String[] fieldNames = {IDMASTER,USERTYPE,IDUSER,ID_SESSION,
								   AUTH,ALIVE, NOTIFIED,INIT,INIT_PETICION,ID_STATE,CONTACT_NAME,
								   MASTER_ALERT, MASTER_ALIVE}; // Order of column name 
	
	/**
	 * setFieldValue always lowercases the keys. The getters look up the constants directly, which
	 * matches because every constant is already lowercase.
	 */
	private HashMap fields = new HashMap();
	
	public ActiveVideo() {
	};
	
	public ActiveVideo(Integer idMasterUser,
					   Integer idUserType,
					   Integer idUser,
					   Integer idVideoSession,
					   Integer auth,
					   Date alive,
					   Date notified,
					   Integer init, 
					   Date init_peticion,
					   Integer idState,
					   String name,
					   Integer masterAlert, 
					   Date masterAlive) {
		
		this.setFieldValue(IDMASTER,idMasterUser );
		this.setFieldValue(USERTYPE,idUserType );
		this.setFieldValue(IDUSER,idUser );
		this.setFieldValue(ID_SESSION, idVideoSession );
		this.setFieldValue(AUTH, auth );
		this.setFieldValue(ALIVE, alive );
		this.setFieldValue(NOTIFIED, notified );
		this.setFieldValue(INIT, init );
		this.setFieldValue(INIT_PETICION, init_peticion );
		this.setFieldValue(ID_STATE, idState );
		this.setFieldValue(CONTACT_NAME, name );
		this.setFieldValue(MASTER_ALERT, masterAlert );
		this.setFieldValue(MASTER_ALIVE, masterAlive );

	}
	
	/**
	 * Get the values of the fields of the object in the same order
	 * of its fieldnames.
	 * 
	 * @return Object[] the list of the values
	 */
	public Object[] getParameterValues() {
		// A name with no stored value yields null in its slot. For example, an object built with
		// new ActiveVideo() and given only iduser returns thirteen slots with only index 2 set.
		Object[] values = new Object[this.fieldNames.length]; 
		for (int i = 0; i < this.fieldNames.length; i++)
			values[i] = this.fields.get(this.fieldNames[i].toLowerCase());  
		return values;
	}
	
	/**
	 * @see com.valnomex.esigna.api.data.DAOModel#setFieldValue(java.lang.String, java.lang.Object)
	 */
	public void setFieldValue(String name, Object value) {
		// Lowercasing makes "IdUser" and "iduser" the same entry, so a later call with either
		// spelling replaces the earlier value.
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}
	
	public Integer getIdMasterUser() {
		return ((Integer)this.fields.get(IDMASTER));
	}
	
	public Integer getIdUserType() {
		return ((Integer)this.fields.get(USERTYPE));
	}
	
	public Integer getIdUser() {
		return ((Integer)this.fields.get(IDUSER));
	}

	
	public Integer getIdVideoSession() {
		return ((Integer)this.fields.get(ID_SESSION));
	}

	public Integer getAuth() {
		return ((Integer)this.fields.get(AUTH));
	}
	
	public Date getAlive() {
		return ((Date)this.fields.get(ALIVE));
	}

	public Date getNotified() {
		return ((Date)this.fields.get(NOTIFIED));
	}

	public Integer getInit() {
		return ((Integer)this.fields.get(INIT));
	}
	
	public Date getInitPeticion() {
		return ((Date)this.fields.get(INIT_PETICION));
	}

	public Integer getIdState() {
		return ((Integer)this.fields.get(ID_STATE));
	}
	
	public String getContactName() {
		return ((String)this.fields.get(CONTACT_NAME));
	}
	
	public Integer getMasterAlert() {
		return ((Integer)this.fields.get(MASTER_ALERT));
	}
	
	public Date getMasterAlive() {
		return ((Date)this.fields.get(MASTER_ALIVE));
	}

	public String getFormattedAlive() {
		try {
			// A stored value that is not a Date fails the cast. That ClassCastException, like any
			// exception from the formatter, makes the method return an empty string.
			Date d =((Date)this.fields.get(ALIVE));
			return AppFormatter.formatDatetime(d);
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getFormattedInicio() {
		try {
			Date d =((Date)this.fields.get(INIT_PETICION));
			// Reads inicio_peticion, not init, and formats it with formatTime rather than
			// formatDatetime.
			return AppFormatter.formatTime(d);
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getUserTypeName() {
		return ((String)this.fields.get(USER_TYPE_NAME));
	}
	
	
}
