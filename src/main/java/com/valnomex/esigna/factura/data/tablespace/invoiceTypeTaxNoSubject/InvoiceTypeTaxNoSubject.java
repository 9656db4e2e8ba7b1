package com.valnomex.esigna.factura.data.tablespace.invoiceTypeTaxNoSubject;

/**
 * Class to maintain Business Object indicated.
 *
 * Using the parameters:
 *  class name: InvoiceTypeTaxNoSubject
 *  table name: InvoiceTypeTaxNoSubject
 *
 */
public class InvoiceTypeTaxNoSubject implements com.valnomex.esigna.api.data.DAOModel,
												java.io.Serializable {
        
    /**
     * Field id
     */
    protected static final String FLD_ID = "id";
    /**
     * Field idioma
     */
    protected static final String FLD_IDIOMA = "idioma";
    /**
     * Field descripcion
     */
    protected static final String FLD_DESCRIPCION = "descripcion";

    // Empty constructor for usage as an Standard JavaBean
    public InvoiceTypeTaxNoSubject() {
    }

    /**
     * Key-only instance: descripcion stays unset, so getDescripcion() and the third entry of
     * getParameterValues() are null.
     */
    public InvoiceTypeTaxNoSubject(java.lang.Integer Id,java.lang.String idioma) {
	// This works because the fields map is initialised before any constructor body runs.
	setFieldValue(FLD_ID,Id);
		setFieldValue(FLD_IDIOMA,idioma);
	}

      // Constructor
    public InvoiceTypeTaxNoSubject(java.lang.Integer Id,java.lang.String idioma,java.lang.String Descripcion ) {

        setFieldValue(FLD_ID,Id);
	    setFieldValue(FLD_IDIOMA,idioma);
	    setFieldValue(FLD_DESCRIPCION,Descripcion);

    }

    /**
     * Returns the values in fieldNames order (id, idioma, descripcion), and any field never set
     * comes back as null. For example, after the two-argument constructor the array is {id,
     * idioma, null}.
     */
    public Object[] getParameterValues() {
         Object[] mParameters=new Object[fieldNames.length];
         for(int i=0;i<fieldNames.length;i++) {
             mParameters[i]= fields.get(fieldNames[i]);
         }
         
         return mParameters;
    }        
    
    /**
     * This order sets the order of getParameterValues(), which the insert statement's placeholders
     * follow.
     */
    private String[] fieldNames={FLD_ID,FLD_IDIOMA,FLD_DESCRIPCION};

    // Map of values
    private java.util.HashMap fields=new java.util.HashMap();
    
    /**
     * Set the value for a field.
     *
     * @param name String, field name to assign the value
     * @param value Object, the field value
     */
    
    public void setFieldValue(String name,Object value) {
        fields.remove(name);
        fields.put(name,value);
    }
    
	 // Getters And Setters of schema fields

	/**
    * Sets/Get the value corresponding to the field <i>id</i>
	 * @return the field's value
	**/
	public java.lang.Integer getId() {
		// Returns null when id was never set. A non-Integer stored under "id" through
		// setFieldValue makes this cast throw ClassCastException.
		return (java.lang.Integer)fields.get(FLD_ID);
	}

	/**
    * Sets/Get the value corresponding to the field <i>id</i>
    * @param  value the new value for the field
	**/
	public void setId(java.lang.Integer value) {
		setFieldValue(FLD_ID,value);
	}

	/**
    * Sets/Get the value corresponding to the field <i>idioma</i>
	 * @return the field's value
	**/
	public java.lang.String getIdioma() {
		return (java.lang.String)fields.get(FLD_IDIOMA);
	}

	/**
    * Sets/Get the value corresponding to the field <i>idioma</i>
    * @param  value the new value for the field
	**/
	public void setIdioma(java.lang.String value) {
		setFieldValue(FLD_IDIOMA,value);
	}

	/**
    * Sets/Get the value corresponding to the field <i>descripcion</i>
	 * @return the field's value
	**/
	public java.lang.String getDescripcion() {
		return (java.lang.String)fields.get(FLD_DESCRIPCION);
	}

	/**
    * Sets/Get the value corresponding to the field <i>descripcion</i>
    * @param  value the new value for the field
	**/
	public void setDescripcion(java.lang.String value) {
		setFieldValue(FLD_DESCRIPCION,value);
	}


	/**
    *	Method to print the information of the instance.
    * @return the record as a string.
 	**/
	public String toString() {

		StringBuffer strbuf = null;
		try {
			// Unset fields print as null. For example, with only id 3 set the result is
			// "InvoiceTypeTaxNoSubject - [3, null, null]".
			strbuf = new StringBuffer("InvoiceTypeTaxNoSubject - [");
			strbuf.append( getId() );
			strbuf.append(", ");
			strbuf.append( getIdioma() );
			strbuf.append(", ");
			strbuf.append( getDescripcion() );
			strbuf.append(']');
			return strbuf.toString();
		} finally {
		strbuf = null;
		}
	}

	
}
