/*
 * Holds one directory contact row as a map from lowercase column names to values, filled by the
 * seven-argument constructor or by setFieldValue. getParameterValues turns the seven columns
 * listed in fieldNames into an ordered array, which DirectoryDAOGeneric.insertRecord passes to its
 * insert statement after setting a new identifier. Getters read the same map and cast each entry
 * to the expected type, returning null when a key was never set.
 */
package com.valnomex.esigna.admin.data.tablespace.directory;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

/**
 * Model object of the {@link daoGeneric} class. Encapsulates the directory related data for the Organization
 *
 */
public class Directory implements DAOModel{


	/* CONSTANTS */
	protected static final String ID_DIRECTORY       = "idcontacto";
	protected static final String ID_ORG_DIRECTORY   = "iddirectoryorganization";
	protected static final String ID_ORG_GROUP       = "idorganizationgroup";
	protected static final String ID_USER_TYPE       = "idusertype";
	protected static final String ID_CLI_ACC         = "idclientaccounts";
	/**
	 * ID_DIRECTORY uses key idcontacto and ID_CONTACT uses idcontact, so the directory id and the
	 * contact id are kept in separate entries.
	 */
	protected static final String ID_CONTACT         = "idcontact";
	protected static final String INLINE             = "inline";
	/**
	 * The keys from here down are not in fieldNames, so getParameterValues never sends them; they
	 * reach the map only through setFieldValue.
	 */
	protected static final String NIF                = "nif";
	protected static final String NAME               = "contactname";
	protected static final String EMAIL              = "email";
	protected static final String ID_STATE           = "idstate";
	protected static final String ORG_NAME           = "orgname";
	protected static final String ID_USER_TEACHER    = "iduser";
	protected static final String TEACHER_NAME       = "teachname";
	protected static final String TEACHER_SURNAME    = "teachsurname";


	/* Values Array order */
	private String[] fieldNames							= {ID_DIRECTORY, ID_ORG_DIRECTORY, ID_ORG_GROUP, ID_USER_TYPE, ID_CLI_ACC, ID_CONTACT, INLINE};

	/* Directory fields */
	private HashMap fields 								= new HashMap();

	/** 
	 * Empty constructor 
	 */
	public Directory(){}

	/**
	 * Standard constructor
	 *
	 * @param idDirectory  Directory identifier
	 * @param idOrgDirectory Directory Organization directory identifier
	 * @param idOrgGroup Directory Organization group identifier
	 * @param idUserType Directory User type identifier
	 * @param idCliAcc Directory CliAcc identifier
	 * @param idContact Directory Contact identifier
	 * @param inline Directory inline value (is it a contact of another user?)
	 */

	public Directory(Integer idDirectory, Integer idOrgDirectory, Integer idOrgGroup, Integer idUserType, Integer idCliAcc, Integer idContact, Integer inline){

		// Values are stored in the same order as fieldNames, so getParameterValues returns them in
		// the order of the constructor's arguments.
		setFieldValue(ID_DIRECTORY, idDirectory);
		setFieldValue(ID_ORG_DIRECTORY, idOrgDirectory);
		setFieldValue(ID_ORG_GROUP, idOrgGroup);
		setFieldValue(ID_USER_TYPE, idUserType);          
		setFieldValue(ID_CLI_ACC, idCliAcc);
		setFieldValue(ID_CONTACT, idContact);
		setFieldValue(INLINE, inline);

	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];

		for(int i=0; i<fieldNames.length; i++) {
			// Lowercasing matches the keys written by setFieldValue; a column never set leaves
			// null in its slot.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return values;
	}

	public void setFieldValue(String name, Object value) {
		// Se elimina el anterior
		fields.remove(name.toLowerCase());
		// Lowercasing the key means differently cased names, such as IDSTATE and idstate, refer to
		// one entry, and a later call replaces the earlier value.
		fields.put(name.toLowerCase(), value);	
	}

	public void setIdOrgDirectory(Integer idOrgDirectory) {
		setFieldValue(ID_ORG_DIRECTORY,idOrgDirectory);
	}

	public void setIdCliAcc(Integer idCliAcc) {
		setFieldValue(ID_CLI_ACC,idCliAcc);
	}

	public void setIdContac(Integer idContac) {
		setFieldValue(ID_CONTACT,idContac);
	}

	/*
	 * Getters
	 */

	public Integer getIdDirectory(){
		// Getters look up the constants without lowercasing, which only works because every
		// constant is already lowercase.
		return (Integer)  fields.get(ID_DIRECTORY);
	}

	public Integer getIdOrgDirectory(){
		return (Integer)  fields.get(ID_ORG_DIRECTORY);
	}

	public Integer getIdOrgGroup(){
		return (Integer)  fields.get(ID_ORG_GROUP);

	}

	public Integer getIdUserType(){
		return (Integer)  fields.get(ID_USER_TYPE);
	}

	public Integer getIdCliAcc(){
		return (Integer)  fields.get(ID_CLI_ACC);
	}

	public Integer getIdContacto(){
		return (Integer)  fields.get(ID_CONTACT);
	}

	public Integer getInline(){
		return (Integer)  fields.get(INLINE);
	}

	public String getName() {
		return (String) fields.get(NAME);
	}

	public String getEmail() {
		return (String) fields.get(EMAIL);
	}

	public String getNif() {
		return (String) fields.get(NIF);
	}

	public Integer getIdState() {
		Integer idState = (Integer) fields.get(ID_STATE);
		// A missing state reads as 0; for example, a contact built by the seven-argument
		// constructor always reports 0.
		if (idState == null)
			return new Integer(0);

		return idState;
	}

	public String getOrgName(){
		return (String) fields.get(ORG_NAME);
	}

	public Integer getIdUserTeacher(){
		return (Integer)  fields.get(ID_USER_TEACHER);
	}

	public String getTeacherFullName() {
		// Surname comes first, as in "surname, name"; a part that was never set is printed as the
		// text null, because string concatenation turns a null value into that word.
		return (String) fields.get(TEACHER_SURNAME)+", "+(String)fields.get(TEACHER_NAME);
	}
}
