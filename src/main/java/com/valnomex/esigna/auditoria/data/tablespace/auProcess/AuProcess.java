/*
 * Holds one audit process row as a map of column values keyed by the FLD_ name constants.
 * Constructors and setters all write through setFieldValue, and getters read the same map back
 * with a cast. getParameterValues returns only the eight columns listed in fieldNames, in their
 * listed order, and insertRecord passes that array to the INS_RECORD statement. The other keys,
 * such as user, service and client details, have getters but no setters, so they reach the map
 * only through setFieldValue. A few getters build display text: a formatted date, a "surname,
 * name" string, and two parts split out of the comment.
 */
package com.valnomex.esigna.auditoria.data.tablespace.auProcess;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * This object is mapped by the table "AuProcess" in the database.
 */
public class AuProcess implements DAOModel, Serializable {

	protected static final String FLD_IDPROCESO = "idproceso";
	protected static final String FLD_IDUSER = "iduser";
	protected static final String FLD_IDORG = "idorg";
	protected static final String FLD_IDSERVICE = "idservice";
	protected static final String FLD_IDLOGEVENT = "idlogevent";
	protected static final String FLD_CREATIONDATE = "creationdate";
	protected static final String FLD_COMMENT = "comment";
	protected static final String FLD_IDENTIFICADOR = "identificador";
	/**
	 * Keys from here down are read by getters only and are not part of fieldNames, so
	 * getParameterValues never includes them.
	 */
	protected static final String FLD_USERNAME = "username";
	protected static final String FLD_USERSURNAME = "usersurname";
	protected static final String FLD_LOGEVENTNAME = "logeventname";
	protected static final String FLD_SERVICENAME = "servicename";
	protected static final String FLD_CLIENTNAME = "clientname";
	protected static final String FLD_CLIENTCIF = "clientcif";
	protected static final String FLD_USERDEPARTAMENTO = "userdepartamento";
	protected static final String FLD_USERMAIL = "usermail";
	protected static final String FLD_DESCRIPCION = "descripcion";
	protected static final String FLD_COMENTARI = "comentari";
	protected static final String FLD_TYPEEVENT = "typeevent";
	protected static final String FLD_INIC = "inic";
	protected static final String FLD_FIN = "fin";

	/**
	 * The order of this array fixes the position of each value in getParameterValues.
	 */
	private String[] fieldNames = { FLD_IDPROCESO, FLD_IDUSER, FLD_IDORG,
			FLD_IDSERVICE, FLD_IDLOGEVENT, FLD_CREATIONDATE, FLD_COMMENT,
			FLD_IDENTIFICADOR };

	/**
	 * A key that was never set reads back as null. A value of the wrong type stored under a key
	 * makes its typed getter throw ClassCastException.
	 */
	private HashMap fields = new HashMap();

	/**
	 * Default Class Constructor.
	 */
	public AuProcess() {
	};

	/**
	 * Class Constructor with Fields initialization.
	 */
	public AuProcess(Integer idproceso) {
		setFieldValue(FLD_IDPROCESO, idproceso);
	};

	/**
	 * Class Constructor with Fields initialization.
	 */
	public AuProcess(Integer idproceso, Integer iduser, Integer idorg,
			Integer idservice, Integer idlogevent, Date creationDate,
			String comment, String identificador) {
		setFieldValue(FLD_IDPROCESO, idproceso);
		setFieldValue(FLD_IDUSER, iduser);
		setFieldValue(FLD_IDORG, idorg);
		setFieldValue(FLD_IDSERVICE, idservice);
		setFieldValue(FLD_IDLOGEVENT, idlogevent);
		setFieldValue(FLD_CREATIONDATE, creationDate);
		setFieldValue(FLD_COMMENT, comment);
		setFieldValue(FLD_IDENTIFICADOR, identificador);
	};

	/**
	 * Return an array with the fields Values (Object Array).
	 */
	public Object[] getParameterValues() {
		// The array always has fieldNames.length (8) slots, and unset columns stay null.
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i]);
		}

		return values;
	}

	/**
	 * Set a field value.
	 */
	public void setFieldValue(String name, Object value) {
		// Any key is accepted, including ones outside fieldNames. Storing null leaves a mapping
		// that reads back the same as an absent key.
		fields.remove(name);
		fields.put(name, value);
	}

	// Getters & Setters
	public Integer getIdproceso() {
		return (Integer) fields.get(FLD_IDPROCESO);
	}

	public void setIdproceso(Integer value) {
		setFieldValue(FLD_IDPROCESO, value);
	}

	public Integer getIduser() {
		return (Integer) fields.get(FLD_IDUSER);
	}

	public void setIduser(Integer value) {
		setFieldValue(FLD_IDUSER, value);
	}

	public Integer getIdorg() {
		return (Integer) fields.get(FLD_IDORG);
	}

	public void setIdorg(Integer value) {
		setFieldValue(FLD_IDORG, value);
	}

	public Integer getIdservice() {
		return (Integer) fields.get(FLD_IDSERVICE);
	}

	public void setIdservice(Integer value) {
		setFieldValue(FLD_IDSERVICE, value);
	}

	public Integer getIdlogevent() {
		return (Integer) fields.get(FLD_IDLOGEVENT);
	}

	public void setIdlogevent(Integer value) {
		setFieldValue(FLD_IDLOGEVENT, value);
	}

	public Date getCreationDate() {
		return (Date) fields.get(FLD_CREATIONDATE);
	}

	public void setCreationDate(Date value) {
		setFieldValue(FLD_CREATIONDATE, value);
	}

	public String getComment() {
		return (String) fields.get(FLD_COMMENT);
	}

	public void setComment(String value) {
		setFieldValue(FLD_COMMENT, value);
	}

	public String getIdentificador() {
		return (String) fields.get(FLD_IDENTIFICADOR);
	}

	public void setIdentificador(String value) {
		setFieldValue(FLD_IDENTIFICADOR, value);
	}

	public String getFormattedCreationDate() {
		try {
			// Any exception thrown while casting or formatting the date is swallowed and gives an
			// empty string.
			Date d = (Date) fields.get(FLD_CREATIONDATE);
			return AppFormatter.formatDatetime(d);
		} catch (Exception e) {
			return "";
		}
	}

	public String getUsernameAndSurname() {
		try {
			// A missing surname gives a single space, not an empty string. With surname "S" and no
			// name set, string concatenation gives "S, null".
			if ((String) fields.get(FLD_USERSURNAME) == null)
				return " ";
			else
				return (String) fields.get(FLD_USERSURNAME) + ", "
						+ (String) fields.get(FLD_USERNAME);
		} catch (Exception ex) {
			return " ";
		}
	}

	public String getLogeventname() {
		return (String) fields.get(FLD_LOGEVENTNAME);
	}

	public String getServicename() {
		return (String) fields.get(FLD_SERVICENAME);
	}

	public String getClientname() {
		return (String) fields.get(FLD_CLIENTNAME);
	}

	public String getClientcif() {
		return (String) fields.get(FLD_CLIENTCIF);
	}

	public String getUserdepartamento() {
		return (String) fields.get(FLD_USERDEPARTAMENTO);
	}

	public String getUsermail() {
		return (String) fields.get(FLD_USERMAIL);
	}

	public String getDescripcion() {
		return (String) fields.get(FLD_DESCRIPCION);
	}

	public String getComentari() {
		return (String) fields.get(FLD_COMENTARI);
	}

	public Integer getTypeEvent() {
		return (Integer) fields.get(FLD_TYPEEVENT);
	}

	public String getInic() {
		return (String) fields.get(FLD_INIC);
	}

	public String getFin() {
		return (String) fields.get(FLD_FIN);
	}
	
	public String getMotivo(){
		try{
			// The comment holds a reason and a group separated by "¬", and this getter takes the
			// first part. "late¬sales" gives "late", a comment without the separator is returned
			// whole, and a null comment throws NullPointerException, which is caught and gives "".
			String[] motivo = ((String) fields.get(FLD_COMMENT)).split("¬");
			if (motivo.length>0)
				return motivo[0];
			else
				return "";
		}
		catch (Exception ex){
			return "";
		}
	}


	public String getGrupo(){
		try{
			String[] grupo = ((String) fields.get(FLD_COMMENT)).split("¬");
			// split drops trailing empty strings, so "late¬" yields one element and the group is
			// "". "¬sales" yields "" then "sales", so the group is "sales". With "a¬b¬c" only "b"
			// is returned.
			if (grupo.length>1)
				return grupo[1];
			else
				return "";
		}
		catch (Exception ex){
			return "";
		}
	}
}
