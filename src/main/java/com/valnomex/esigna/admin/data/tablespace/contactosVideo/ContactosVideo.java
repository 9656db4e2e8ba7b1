/*
 * Keeps one contact-video row as a map from lowercase column names to values, filled through
 * setFieldValue and read back by typed getters. getParameterValues turns the map into an array
 * ordered idcontacto, iduser, active for building statements.
 */
package com.valnomex.esigna.admin.data.tablespace.contactosVideo;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class ContactosVideo implements DAOModel {

	protected static final String ID_CONTACTO = "idcontacto";
	protected static final String ID_USER = "iduser";
	protected static final String ACTIVE = "active";
	private String[] fieldNames = { ID_CONTACTO, ID_USER, ACTIVE };
	private HashMap fields = new HashMap();

	public ContactosVideo() {
	}

	public ContactosVideo(Integer idContacto, Integer idUser, Integer active) {

		this.setFieldValue(ID_CONTACTO, idContacto);
		this.setFieldValue(ID_USER, idUser);
		this.setFieldValue(ACTIVE, active);
		
	}

	public Object[] getParameterValues() {

		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// A key that was never set yields null in its slot. Lowercasing here matches the keys
			// that setFieldValue stores.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return values;
	}

	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	public Integer getIdContacto() {
		return (Integer) fields.get(ID_CONTACTO);
	}

	public Integer getIdUser() {
		return (Integer) fields.get(ID_USER);
	}
	
	public Integer getActive() {
		return (Integer) fields.get(ACTIVE);
	}

}
