/*
 * Holds one invoice-type row as a map from column name to value: guid and idtype, plus optional
 * guid2 and idaccion entries. The typed getters and setters all read and write that one map.
 * getParameterValues reads guid and then idtype from it to feed prepared statements in the DAO.
 * The guid2 and idaccion entries are set only through the four-argument constructor and are never
 * included in getParameterValues.
 */
package com.valnomex.esigna.clients.data.tablespace.invoiceTypeClient;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class InvoiceTypeClient
implements DAOModel, Serializable {

	// Constants
	protected static final String FLD_GUID = "guid";
	protected static final String FLD_IDTYPE = "idtype";
	protected static final String IDACCION = "idaccion";
	protected static final String UID2 = "guid2";

	// Instance Variables
	private String [] fieldNames = {FLD_GUID, FLD_IDTYPE}; //WARNING This order is important, this is the order in what this values will be loaded in the preparedStatement
	private HashMap fields = new HashMap();

	// Constructors
	public InvoiceTypeClient() {
	}

	public InvoiceTypeClient(String pGuid, Integer pIdtype) {
		setFieldValue(FLD_GUID, pGuid);
		setFieldValue(FLD_IDTYPE, pIdtype);
	}
	
	public InvoiceTypeClient(String pGuid, Integer pIdtype,String pGuid2,String pIdAccion) {
		setFieldValue(FLD_GUID, pGuid);
		setFieldValue(FLD_IDTYPE, pIdtype);
		setFieldValue(UID2, pGuid2);
		setFieldValue(IDACCION, pIdAccion);
	}

	// Method ...
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for( int i = 0; i < fieldNames.length ; i++ ) {
			values[i] = this.fields.get(fieldNames[i]);
		}
		return values;
	}

	// Setters
	public void setFieldValue( String name, Object value ) {
		// Any earlier entry for the name is replaced. A null value still stores the key, and that
		// key counts toward getSize.
		this.fields.remove( name );
		this.fields.put( name, value );
	}

	// Geters
	public String getGuid() {
		return (String)fields.get(FLD_GUID);
	}

	public void setGuid(String value) {
		setFieldValue(FLD_GUID, value);
	}

	public Integer getIdtype() {
		return (Integer)fields.get(FLD_IDTYPE);
	}

	public void setIdtype(Integer value) {
		setFieldValue(FLD_IDTYPE, value);
	}

	public String getGUID2 () {
		return (String)fields.get(UID2);
	}

	public String getStatus() {
		return (String)fields.get(IDACCION);
	}   
	// public methods ...

	public int getSize() {
		// Counts stored keys, including those holding null: 0 after the empty constructor, 2 after
		// the two-argument one and 4 after the four-argument one.
		return fields.size();
	}

	@Override
	public String toString() {
		StringBuffer sb = null;

		try {
			sb = new StringBuffer("InvoiceTypeClient - [");
			sb.append(getGuid());
			sb.append(", ");
			sb.append(getIdtype());
			sb.append(']');
			return sb.toString();

		} finally {
			sb = null;
		}
	}


} // End of InvoiceTypeClient class
