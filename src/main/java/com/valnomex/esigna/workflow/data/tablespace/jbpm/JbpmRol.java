package com.valnomex.esigna.workflow.data.tablespace.jbpm;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Hashtable;

/**
 * Role row model whose values live in a Hashtable keyed by lowercase field name. Hashtable rejects
 * null keys and values, so every stored value must be non-null.
 */
public class JbpmRol implements DAOModel {

	// Value for State Field
	public static final String STATE_NEW = "NEW";
	public static final String STATE_SIGNED = "SGN";
	public static final String STATE_SENDED = "SND";

	// Value for actorIdType
	public static final int ACTOR_TYPE_USER = 1;
	public static final int ACTOR_TYPE_ORGGROUP = 2;
	public static final int ACTOR_TYPE_ALL = 3;

	// Fields Names
	protected static final String iduser = "iduser";
	protected static final String users_iduser = "users_iduser";
	protected static final String definition = "definition";
	protected static final String actorId = "actorid";
	protected static final String actorName = "actorname";
	protected static final String actorIdType = "actoridtype";
	protected static final String idrol = "idrol";

	// Names of the fields sent as SQL parameters, in order
	private String[] fieldNames = { iduser, users_iduser, actorId, definition };

	// Hashtable where the values of the fields are stored before to execute the DAO
	private Hashtable fields = new Hashtable();

	public JbpmRol() {
	}

	public JbpmRol(Integer iduser) {
		// Null becomes 0 because a Hashtable cannot hold a null value.
		this.fields.put(this.iduser, iduser == null ? new Integer("0") : iduser);
	}

	/**
	 * Nulls become 0 or "" for the same reason. Field order here differs from the SQL parameter
	 * order in fieldNames.
	 */
	public JbpmRol(Integer iduser, Integer users_iduser, String actorId, String definition) {
		this.fields.put(this.iduser, iduser == null ? new Integer("0") : iduser);
		this.fields.put(this.users_iduser, users_iduser == null ? new Integer("0") : users_iduser);
		this.fields.put(this.definition, definition == null ? "" : definition);
		this.fields.put(this.actorId, actorId == null ? "" : actorId);
	}

	// Methods

	/**
	 * Function to get the values as an array to send to execute the DAO in the
	 * SQL Statement.
	 * @return {@code Object[]} - Everything that we want to put into the SQL
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];
		for (int i = 0; i < this.fieldNames.length; i++) {
			// Keys are lowercased to match setFieldValue. A field never set comes back as null.
			// Order is iduser, users_iduser, actorid, definition.
			values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
		}

		return values;
	}

	/**
	 * Function to set the field values
	 **/
	public void setFieldValue(String name, Object value) {
		// Name is lowercased, so "ActorName" and "actorname" hit the same key. Value must not be
		// null.
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}

	// GET'S
	public Long getDefinition() {
		Object value = this.fields.get(this.definition);
		if (value instanceof String) {
			// The four-argument constructor stores definition as a string ("" when null).
			return ((String) value).length() == 0 ? null : new Long((String) value);
		}
		return new Long(((Integer) value).longValue());
	}

	public Integer getIduser() {
		return (Integer) this.fields.get(this.iduser);
	}

	public Integer getUsers_iduser() {
		return (Integer) this.fields.get(this.users_iduser);
	}

	public String getActorid() {
		return (String) this.fields.get(this.actorId);
	}
	
	/**
	 * actorname, actoridtype and idrol are only filled through setFieldValue; until then these
	 * getters return null.
	 */
	public String getActorName() {
		return (String) this.fields.get(this.actorName);
	}

	public Integer getActorIdType() {
		return (Integer) this.fields.get(this.actorIdType);
	}
	
	public Integer getIdRol() {
		return (Integer) this.fields.get(this.idrol);
	}

	public void setId(Integer iduser) {
		// Argument must not be null (Hashtable).
		this.fields.remove(this.iduser);
		this.fields.put(this.iduser, iduser);
	}
}
