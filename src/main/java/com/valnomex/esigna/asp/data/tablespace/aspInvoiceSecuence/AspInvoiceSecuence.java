package com.valnomex.esigna.asp.data.tablespace.aspInvoiceSecuence;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One invoice-number counter per serie, where serie is the key. It holds a year and the invoice
 * number.
 */
public class AspInvoiceSecuence implements DAOModel, Serializable {

    // Constants
    protected static final String FLD_SERIE = "serie";
    protected static final String FLD_YEAR = "year";
    protected static final String FLD_INVOICENUM = "invoicenum";

    // Internal fields
    private String[] fieldNames = new String[] { FLD_SERIE, FLD_YEAR, FLD_INVOICENUM };
    /**
     * Map of column name to value. Fields never set read back as null.
     */
    private HashMap fields = new HashMap();

    /**
     * AspInvoiceSecuence default constructor
     */
    public AspInvoiceSecuence() {
    }

    /**
     * AspInvoiceSecuence PK constructor
     */
    public AspInvoiceSecuence(String serie) {
        // Only serie is set, so year and invoicenum stay null until set.
        setFieldValue(FLD_SERIE, serie);
    }

    /**
     * AspInvoiceSecuence full constructor
     */
    public AspInvoiceSecuence(String serie, Integer year, Integer invoicenum) {
        setFieldValue(FLD_SERIE, serie);
        setFieldValue(FLD_YEAR, year);
        setFieldValue(FLD_INVOICENUM, invoicenum);
    }

    /**
     * Get all values
     * 
     * @return array containing the values
     */
    public Object[] getParameterValues() {
        // Always three values in the order serie, year, invoicenum. INS_RECORD placeholders must
        // follow this order.
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }

    /**
     * Accepts any name and null values. Names outside fieldNames are stored but never sent as
     * parameters.
     */
    public void setFieldValue(String name, Object value) {
        fields.remove(name);
        fields.put(name, value);
    }

    /**
     * Get the value of the property Serie
     * 
     * @return String containing value of the property
     */
    public String getSerie() {
        return ((String) fields.get(FLD_SERIE));
    }

    /**
     * Set the value of the property Serie
     */
    public void setSerie(String value) {
        setFieldValue(FLD_SERIE, value);
    }

    /**
     * Get the value of the property Year
     * 
     * @return Integer containing value of the property
     */
    public Integer getYear() {
        return ((Integer) fields.get(FLD_YEAR));
    }

    /**
     * Set the value of the property Year
     */
    public void setYear(Integer value) {
        setFieldValue(FLD_YEAR, value);
    }

    /**
     * Get the value of the property Invoicenum
     * 
     * @return Integer containing value of the property
     */
    public Integer getInvoicenum() {
        return ((Integer) fields.get(FLD_INVOICENUM));
    }

    /**
     * Set the value of the property Invoicenum
     */
    public void setInvoicenum(Integer value) {
        setFieldValue(FLD_INVOICENUM, value);
    }

    @Override
    public String toString() {

        StringBuffer sb = null;
        try {
            // null fields print as the text "null".
            sb = new StringBuffer("AspInvoiceSecuence - [");
            sb.append(getSerie());
            sb.append(", ");
            sb.append(getYear());
            sb.append(", ");
            sb.append(getInvoicenum());
            sb.append(']');

            return sb.toString();
        } finally {
            sb = null;
        }
    }
}
