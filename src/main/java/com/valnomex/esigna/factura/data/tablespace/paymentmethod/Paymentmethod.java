/*
 * Keeps a payment method's id and name in a HashMap with lowercase keys, so the generic DAO can
 * fill it with setFieldValue. Beyond that, only getters are offered.
 */
package com.valnomex.esigna.factura.data.tablespace.paymentmethod;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class Paymentmethod implements DAOModel {

    protected static final String ID = "idpaymentmethod";
    protected static final String NAME = "name";
    

    private String[] fieldNames = {ID, NAME};
    private HashMap fields = new HashMap();
    
    
    public Paymentmethod() {
    	
    }
    
    

    public Paymentmethod(Integer id, String name) {

    	setFieldValue(ID, id);
		setFieldValue(NAME, name);

    }
    
   
    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++)
            values[i] = fields.get(fieldNames[i].toLowerCase());


        return values;
    }
    
    
    public void setFieldValue(String name, Object value) {

        // Lowercasing the key lets setFieldValue("NAME", x) and the lowercase constant read by
        // getName reach the same entry.
        this.fields.remove(name.toLowerCase());
        this.fields.put(name.toLowerCase(), value);
    }


    public Integer getId() {

        return (Integer) fields.get(ID);
    }
    
    public String getName() {
	
    	return (String) fields.get(NAME);
    }
    
}
