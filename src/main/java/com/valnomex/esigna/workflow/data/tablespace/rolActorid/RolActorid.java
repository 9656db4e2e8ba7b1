package com.valnomex.esigna.workflow.data.tablespace.rolActorid;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/********************************************************************************************/
// Business Object Bean para la entidad RolActorid
/********************************************************************************************/
public class RolActorid implements DAOModel, Serializable {

	/**
	 * Codes for the actoridtype field.
	 */
	public static final int ACTORIDTYPE_NORMAL = 0;
	public static final int ACTORIDTYPE_DELEGATED = 1;

	protected final static String FLD_ACTORID = "actorid";

	protected final static String FLD_ACTORNAME = "actorname";

	protected final static String FLD_DEFINITION = "definition";

	protected final static String FLD_IDROL = "idrol";

	protected final static String FLD_IDORGANIZATIONGROUP = "idorganizationgroup";

	protected final static String FLD_ACTORIDTYPE = "actoridtype";

	protected final static String FLD_VERSION = "version";

	protected final static String FLD_DEFINITIONNAME = "definitionname";

	protected final static String FLD_ROLNAME = "rolname";

	protected final static String FLD_INICIAREXP = "iniciar_exp";

	protected final static String FLD_IDSWIMLANE = "idswimlane";
	/**
	 * This order fixes the positional order of getParameterValues and getParameterValuesInsert.
	 * version and definitionname are not listed, so neither ever appears in a parameter array.
	 */
	private String[] fieldNames = { FLD_ACTORID, FLD_ACTORNAME, FLD_DEFINITION, FLD_IDROL, FLD_IDORGANIZATIONGROUP,
			FLD_ACTORIDTYPE, FLD_ROLNAME, FLD_INICIAREXP, FLD_IDSWIMLANE };

	/**
	 * Values keyed by column name. A field never set is absent, so its getter returns null.
	 * Getters cast, so a value of another type stored through setFieldValue fails with
	 * ClassCastException when read.
	 */
	private HashMap fields = new HashMap();

	public RolActorid() {
	}

	/**
	 * actoridtype stays unset here, so getParameterValuesInsert binds null in its sixth position.
	 */
	public RolActorid(String actorid, String actorname, Integer definition, Integer idrol, Integer idorganizationgroup) {

		setFieldValue(FLD_ACTORID, actorid);
		setFieldValue(FLD_ACTORNAME, actorname);
		setFieldValue(FLD_DEFINITION, definition);
		setFieldValue(FLD_IDROL, idrol);
		setFieldValue(FLD_IDORGANIZATIONGROUP, idorganizationgroup);
	}

	public RolActorid(String actorid, String actorname, Integer definition, Integer idrol, Integer idorganizationgroup,
			Integer actoridtype) {
		setFieldValue(FLD_ACTORID, actorid);
		setFieldValue(FLD_ACTORNAME, actorname);
		setFieldValue(FLD_DEFINITION, definition);
		setFieldValue(FLD_IDROL, idrol);
		setFieldValue(FLD_IDORGANIZATIONGROUP, idorganizationgroup);
		setFieldValue(FLD_ACTORIDTYPE, actoridtype);
	}

	/** Metodo para obtener los campos que se enviaran en el Insert */
	public Object[] getParameterValuesInsert() {

		ArrayList listaParameter = new ArrayList();

		for (int i = 0; i < fieldNames.length; i++) {
			// Insert binds six values in this order: actorid, actorname, definition, idrol,
			// idorganizationgroup, actoridtype. rolname, iniciar_exp and idswimlane are skipped,
			// so the INS_RECORD statement must take exactly these six.
			if (FLD_ROLNAME.equals(fieldNames[i]) || FLD_INICIAREXP.equals(fieldNames[i]))
				continue;
			else if (FLD_IDSWIMLANE.equals(fieldNames[i]))
				continue;
			listaParameter.add(fields.get(fieldNames[i]));
		}

		return listaParameter.toArray();
	}

	/** Metodo para obtener los valores de los campos */
	public Object[] getParameterValues() {

		ArrayList listaParameter = new ArrayList();

		for (int i = 0; i < fieldNames.length; i++) {
			listaParameter.add(fields.get(fieldNames[i]));
		}

		return listaParameter.toArray();
	}

	/** Actualiza el valor de un campo de la tabla */
	public void setFieldValue(String name, Object value) {
		// A name keeps at most one entry. A null value is stored as an entry whose getter returns
		// null.
		fields.remove(name);
		fields.put(name, value);
	}

	/** Obtiene el valor de actorid */
	public String getActorid() {
		return (String) fields.get(FLD_ACTORID);
	}

	/** Actualiza el campo actorid */
	public void setActorid(String value) {
		setFieldValue(FLD_ACTORID, value);
	}

	/** Obtiene el valor de actorname */
	public String getActorname() {
		return (String) fields.get(FLD_ACTORNAME);
	}

	/** Actualiza el campo actorname */
	public void setActorname(String value) {
		setFieldValue(FLD_ACTORNAME, value);
	}

	/** Obtiene el valor de definition */
	public Integer getDefinition() {
		return (Integer) fields.get(FLD_DEFINITION);
	}

	/** Actualiza el campo definition */
	public void setDefinition(Integer value) {
		setFieldValue(FLD_DEFINITION, value);
	}

	/** Obtiene el valor de idrol */
	public Integer getIdrol() {
		return (Integer) fields.get(FLD_IDROL);
	}

	/** Actualiza el campo idrol */
	public void setIdrol(Integer value) {
		setFieldValue(FLD_IDROL, value);
	}

	/** Obtiene el valor de idorganizationgroup */
	public Integer getIdorganizationgroup() {
		return (Integer) fields.get(FLD_IDORGANIZATIONGROUP);
	}

	/** Actualiza el campo idorganizationgroup */
	public void setIdorganizationgroup(Integer value) {
		setFieldValue(FLD_IDORGANIZATIONGROUP, value);
	}

	/** Obtiene el valor de actoridtype */
	public Integer getActoridtype() {
		return (Integer) fields.get(FLD_ACTORIDTYPE);
	}

	/** Actualiza el campo actoridtype */
	public void setActoridtype(Integer value) {
		setFieldValue(FLD_ACTORIDTYPE, value);
	}

	/** Obtiene el valor de version */
	public Integer getVersion() {
		// No setter and not in fieldNames. This is non-null only if something calls setFieldValue
		// with "version"; getDefinitionName below works the same way.
		return (Integer) fields.get(FLD_VERSION);
	}

	/** Obtiene el valor de definitionname */
	public String getDefinitionName() {
		return (String) fields.get(FLD_DEFINITIONNAME);
	}

	/** Obtiene el valor de rolname */
	public String getRolname() {
		return (String) fields.get(FLD_ROLNAME);
	}

	/** Actualiza el campo rolname */
	public void setRolname(String value) {
		setFieldValue(FLD_ROLNAME, value);
	}

	/** Obtiene el valor de iniciar_exp */
	public Integer getIniciarexp() {
		return (Integer) fields.get(FLD_INICIAREXP);
	}

	/** Actualiza el campo iniciar_exp */
	public void setIniciarexp(Integer value) {
		setFieldValue(FLD_INICIAREXP, value);
	}

	/** Obtiene el valor de idswimlane */
	public Integer getIdswimlane() {
		return (Integer) fields.get(FLD_IDSWIMLANE);
	}

	/** Actualiza el campo idswimlane */
	public void setIdswimlane(Integer value) {
		setFieldValue(FLD_IDSWIMLANE, value);
	}

	/** Obtiene la representacion de los datos de esta clase en forma de cadena. */
	public String toString() {
		// Unset fields print as "null". version and definitionname are left out.
		StringBuffer sb = null;
		try {
			StringBuffer sb1 = new StringBuffer();
			sb1.append("RolActorid");
			sb1.append('[');
			sb1.append(getActorid() + ",");
			sb1.append(getActorname() + ",");
			sb1.append(getDefinition() + ",");
			sb1.append(getIdrol() + ",");
			sb1.append(getIdorganizationgroup() + ",");
			sb1.append(getActoridtype() + ",");

			sb1.append(getRolname() + ",");
			sb1.append(getIniciarexp() + ",");

			sb1.append(getIdswimlane());

			sb1.append(']');

			return sb1.toString();

		} finally {
			sb = null;
		}
	}// END: toString

}
