package com.valnomex.esigna.factura.data.tablespace.invoicestate;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * DAO model for table invoiceState.
 */
public class Invoicestate implements DAOModel, Serializable {
	
	/**
	 * icon, description and thirdstatusrange live only in the map. They are not in fieldNames, so
	 * an insert carries the id and name alone.
	 */
	protected final static String FLD_IDINVOICESTATE = "idinvoicestate";
	protected final static String FLD_NAME = "name";
	protected final static String FLD_ICON = "icon";
	protected final static String FLD_DESCRIPTION = "description";
	protected final static String FLD_THIRDSTATUSRANGE = "thirdstatusrange";

	/** List of the fields used as insert parameters. */
	private	String[] fieldNames = { FLD_IDINVOICESTATE, FLD_NAME };
	
	/** Data container. */
	private HashMap fields = new HashMap();
	
	public Invoicestate () {}
	
	/** Constructor with the primary key fields (for reading and deleting purposes)*/
	public Invoicestate (String idinvoiceState) {
		// Here the id is a String, unlike the Integer idcorreo of Invoicemails.
		setFieldValue(FLD_IDINVOICESTATE, idinvoiceState);
	}

	/** Constructor with the id and name fields. */
	public Invoicestate (
			String idinvoiceState
		, String name
		) {
		setFieldValue(FLD_IDINVOICESTATE, idinvoiceState);
		setFieldValue(FLD_NAME, name);
	}
	
	/**
	 * Always returns two values, [idinvoicestate, name], and either may be null.
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		
		for(int i = 0; i < fieldNames.length; i ++)
			values[i] = fields.get(fieldNames[i]);
		
		return values;
	}
	
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

	/** Get the value for field idinvoiceState */
	public String getIdinvoiceState() {
		return (String)fields.get(FLD_IDINVOICESTATE);
	}

	/** Update the value for field idinvoiceState */
	public void setIdinvoiceState(String value) {
		setFieldValue(FLD_IDINVOICESTATE, value);
	}

	/** Get the value for field name */
	public String getName() {
		return (String)fields.get(FLD_NAME);
	}

	/** Update the value for field name */
	public void setName(String value) {
		setFieldValue(FLD_NAME, value);
	}

	
	/** Get the value for field icon */
	public String getIcon() {
		return (String)fields.get(FLD_ICON);
	}

	/** Update the value for field icon */
	public void setIcon(String value) {
		setFieldValue(FLD_ICON, value);
	}
	
	
	/** Get the value for field description */
	public String getDescription() {
		return (String)fields.get(FLD_DESCRIPTION);
	}

	/** Update the value for field description*/
	public void setDescription(String value) {
		setFieldValue(FLD_DESCRIPTION, value);
	}
	
	
	/** Get the value for field thirdstatusrange */
	public String getThirdStatusRange() {
		return (String)fields.get(FLD_THIRDSTATUSRANGE);
	}

	/** Update the value for field thirdstatusrange */
	public void setThirdStatusRange(String value) {
		setFieldValue(FLD_THIRDSTATUSRANGE, value);
	}

	
    /**
     * To String method
     */
    public String toString() {
        StringBuffer rtn = null;
        StringBuffer rtnAux = null;

        try {
            // Example: id "5" and name "X" give "Invoicestate - [5, X]". Icon, description and
            // range are not shown.
            rtn = new StringBuffer( "Invoicestate" + " - [");

            rtn.append( getIdinvoiceState() );
            rtn.append( ", ");
            rtn.append( getName() );
            rtn.append(']');

            return( rtn.toString() );
        } finally {
            rtn = null;
            rtnAux = null;

        }
    }

}
