package com.valnomex.esigna.factura.data.tablespace.docAttached;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable carries the fields map, whose values here are only Integer ids.
 */
public class DocAttached implements DAOModel, Serializable {

	protected static final String FLD_IDDOCINVOICE =	"iddocinvoice";
	protected static final String FLD_IDDOCATTACHED =	"iddocattached";

	/**
	 * Order fixes getParameterValues(): invoice id first, then attached document id, as INS_RECORD
	 * expects.
	 */
	private String fieldNames[] = {
			FLD_IDDOCINVOICE,
			FLD_IDDOCATTACHED
	};

	private HashMap fields = new HashMap();


	// Constructor --------------------------------------------
	public DocAttached(){}

	public DocAttached(	Integer iddocinvoice,
			Integer iddocattached)
	{
		setFieldValue(FLD_IDDOCINVOICE,	iddocinvoice);
		setFieldValue(FLD_IDDOCATTACHED,	iddocattached);
	}

	// Parameters -------------------------------------------
	public Object[] getParameterValues()  {
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			// Lookup is case-sensitive here, so setFieldValue must be given the exact lowercase
			// constant.
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}



	// Field update method
	public void setFieldValue (String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

	// Get/Set Methods -------------------------------------------
	/**
	 *
	 * @return the value of iddocinvoice of this DocAttached.
	 */	
	public Integer getIddocinvoice() {
		return (Integer) fields.get(FLD_IDDOCINVOICE);
	}

	/**
	 * Set the value of iddocinvoice of this DocAttached.
	 * @param iddocinvoice the value to be assigned to the iddocinvoice of this DocAttached.
	 */
	public void setIddocinvoice(Integer iddocinvoice) {
		setFieldValue(FLD_IDDOCINVOICE, iddocinvoice);
	}

	/**
	 *
	 * @return the value of Id of the attached document of this DocAttached.
	 */
	public Integer getIddocattached() {
		return (Integer) fields.get(FLD_IDDOCATTACHED);
	}
	/**
	 * Set the value of Id of the attached document of this DocAttached;
	 * @param iddocattached the value to be assigned to the Id of the attached document of this DocAttached.
	 */
	public void setIddocattached(Integer iddocattached) {
		setFieldValue(FLD_IDDOCATTACHED, iddocattached);
	}

	/**
	 * Unset ids print as "null"; ids 12 and 34 give "DocAttached - [12, 34]".
	 */
	@Override
	public String toString(){
		StringBuffer sb = null;
		try {
			sb = new StringBuffer ("DocAttached - [");
			sb.append(getIddocinvoice());
			sb.append(", ");
			sb.append(getIddocattached());
			sb.append(']');
			return sb.toString();
		} finally {
			sb = null;
		}
	}

}
