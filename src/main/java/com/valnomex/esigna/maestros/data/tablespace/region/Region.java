/*
 * Holds one region row as a map keyed by lower-cased column name, with an Integer id, a country id
 * and a name, returned by getParameterValues in that order. insertRegion classifies the row into a
 * code from 0 to 2 based on those three values.
 */
package com.valnomex.esigna.maestros.data.tablespace.region;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class Region implements DAOModel{

	// Region Fields
	protected static final String ID = "idregion";
	protected static final String ID_COUNTRY = "idcountry";
	protected static final String NAME = "name";

	private String[] fieldNames = {ID.toLowerCase(),
			ID_COUNTRY.toLowerCase(), NAME.toLowerCase()};
			

  private HashMap fields = new HashMap();

  // Constructor	
	public Region() {
	}

	/**
	 * The id is an Integer here, unlike Country, so getId's cast matches what this constructor
	 * stores.
	 */
	public Region(Integer id, String id_coun, String nom) {
		
		setFieldValue(ID, id);
		setFieldValue(ID_COUNTRY, id_coun);
		setFieldValue(NAME, nom);				
		
	}

	public Object[] getParameterValues() {
		
    	Object[] values = new Object [fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
        	values[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return values;
	}
	
	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
		
	public Integer getId() {
		return (Integer) fields.get(ID);		
	}
	
	public String getIdcountry() {
		return (String) fields.get(ID_COUNTRY);
	}
	
	public String getName() {
		return (String) fields.get(NAME);
	}	
	
	public Integer insertRegion(){
		Integer res;		
		
		// Example: id 999 with country "" gives 0; id 999, country "X1", name "NORTE" gives 1; id
		// 999, country "X1", name "OTRA", or any other id, gives 2. A null field reached by a
		// comparison throws NullPointerException.
		if (this.getId().intValue()== 999 && this.getIdcountry().compareTo("")== 0)
			res = new Integer("0"); // CASO DE OTRA REGIÓN SIN PAÍS
		else
			if (this.getId().intValue()== 999 && this.getIdcountry().compareTo("")!= 0 && this.getName().compareTo("OTRA") != 0)
				res = new Integer("1"); // INSERCIÓN DE REGIÓN CON ID PAÍS
			else
				res = new Integer("2"); // RESTO DE CASOS
			
		
		return res;
		
	}	
}
