package com.valnomex.esigna.acl.data.tablespace.rolActorid;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Model for one RolActorid row, kept as a map from lowercase field name to value. All six fields
 * are sent as parameters in fieldNames order.
 */
public class RolActorid implements DAOModel, Serializable {

	// constantes
	protected final static String FLD_ACTORID = "actorid";
	protected final static String FLD_ACTORNAME = "actorname";
	protected final static String FLD_DEFINITION = "definition";
	protected final static String FLD_IDROL = "idrol";
	protected final static String FLD_IDORGANIZATIONGROUP = "idorganizationgroup";
	protected final static String FLD_ACTORIDTYPE = "actoridtype";

	/**
	 * This is the parameter order of getParameterValues and of the insert. actoridtype comes last.
	 */
	private String[] fieldNames = { 
			FLD_ACTORID, 
			FLD_ACTORNAME, 
			FLD_DEFINITION,
			FLD_IDROL,
			FLD_IDORGANIZATIONGROUP,
			FLD_ACTORIDTYPE, };
	
	
	
	private HashMap fields = new HashMap();

	/**
	 * Creates a RolActorid
	 */
	public RolActorid() {
	}

	/**
	 * Constructor
	 * 
	 * @param actorid
	 *            Actor id
	 * @param actorname
	 *            Actor name
	 * @param definition
	 *            Definition
	 * @param idrol
	 *            Rol id
	 * @param idorganizationgroup
	 *            Organization group id
	 */
	public RolActorid(String actorid, String actorname, BigDecimal definition, Integer idrol, Integer idorganizationgroup) {
		// actoridtype is not set here, so its parameter slot is null.
		this.setFieldValue(FLD_ACTORID, actorid);
		this.setFieldValue(FLD_ACTORNAME, actorname);
		this.setFieldValue(FLD_DEFINITION, definition);
		this.setFieldValue(FLD_IDROL, idrol);
		this.setFieldValue(FLD_IDORGANIZATIONGROUP, idorganizationgroup);
	}
	
	/**
	 * Constructor
	 * 
	 * @param actorid
	 *            Actor id
	 * @param actorname
	 *            Actor name
	 * @param definition
	 *            Definition
	 * @param idrol
	 *            Rol id
	 * @param idorganizationgroup
	 *            Organization group id
	 * @param actoridtype
	 *            Actor id type
	 */
	public RolActorid(String actorid, String actorname, BigDecimal definition, Integer idrol, Integer idorganizationgroup,
			Integer actoridtype) {
		this.setFieldValue(FLD_ACTORID, actorid);
		this.setFieldValue(FLD_ACTORNAME, actorname);
		this.setFieldValue(FLD_DEFINITION, definition);
		this.setFieldValue(FLD_IDROL, idrol);
		this.setFieldValue(FLD_IDORGANIZATIONGROUP, idorganizationgroup);
		this.setFieldValue(FLD_ACTORIDTYPE, actoridtype);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];
		for (int i = 0; i < this.fieldNames.length; i++) {
			// Keys are stored lowercase, so the lookup lowercases too. A field that was never set
			// yields null.
			values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
		}
		return values;
	}

	/**
	 * @param name
	 *            Field name
	 * @param value
	 *            Field value
	 */
	public void setFieldValue(String name, Object value) {
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}
	
	/**
	 * Returns the ActorId
	 * 
	 * @return the actor id
	 */
	public String getActorId() {
		return (String) this.fields.get(FLD_ACTORID);
	}
	
	public String getActorName()
	{
		return (String) this.fields.get(FLD_ACTORNAME);
	}

	/**
	 * Returns the definition
	 * 
	 * @return the definition
	 */
	public BigDecimal getDefinition() {
		// definition is held as a BigDecimal. The DAO lookups by definition pass an Integer
		// instead.
		return (BigDecimal) this.fields.get(FLD_DEFINITION);
	}
	public Integer getIdrol()
	{
		return (Integer) this.fields.get(FLD_IDROL);
	}
	
	public Integer getIdorganizationgroup()
	{
		return (Integer) this.fields.get(FLD_IDORGANIZATIONGROUP);
	}
	
	public Integer getActoridtype()
	{
		return (Integer) this.fields.get(FLD_ACTORIDTYPE);
	}

}
