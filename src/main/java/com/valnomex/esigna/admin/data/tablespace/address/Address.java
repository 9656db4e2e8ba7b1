/*
 * Holds an address as a map from lowercase column name to value, built by one of four constructors
 * or by setFieldValue and changed by the typed setters. getParameterValues yields the seven
 * columns in fieldNames in order. guid, idaccion and nombrepais can be stored and read but are
 * never part of that array. isEmpty, anyEmpty and isEqual judge an address by its name, postcode,
 * town and country only.
 */
package com.valnomex.esigna.admin.data.tablespace.address;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class Address implements DAOModel {
	
	protected static final String ID	= "idaddress";
	protected static final String ADD 	= "addressname";
	protected static final String CP 	= "cp";
	protected static final String LOC 	= "localidad";
	protected static final String ID_PROV 	= "idprovincia";
	protected static final String REGION 	= "region";
	protected static final String ID_PAIS 	= "idpais";
	protected static final String UID 		= "guid";
	protected static final String IDACCION 	= "idaccion";
	protected static final String NOMBRE_PAIS  = "nombrepais";
		
	/**
	 * Seven columns with idaddress in slot 0, so objects built by a constructor that takes no id
	 * give null at index 0.
	 */
	private String[] fieldNames = {ID,ADD,CP,LOC,ID_PROV,REGION,ID_PAIS}; // Order of column name 
	
	private HashMap fields = new HashMap();
	
	public Address() {
	};
	
	
	
	/**
	 * Sets no id, so getId returns null until setFieldValue stores one.
	 */
	public Address(String addressname,
					 String cp,
					 String localidad,
					 Integer idprovincia,
					 String region,
					 String idpais) {
		
		this.setFieldValue(ADD, addressname);
		this.setFieldValue(CP, cp);
		this.setFieldValue(LOC, localidad);
		this.setFieldValue(ID_PROV, idprovincia);
		this.setFieldValue(REGION, region);
		this.setFieldValue(ID_PAIS, idpais);

	}
	
	/**
	 * Sets no province or region, so getParameterValues returns null at indexes 4 and 5 and
	 * getProv returns null.
	 */
	public Address(Integer idaddress,
			      String addressname,
				  String cp,
				  String localidad,
				  String idpais) {
		
		this.setFieldValue(ID, idaddress);
		this.setFieldValue(ADD, addressname);
		this.setFieldValue(CP, cp);
		this.setFieldValue(LOC, localidad);
		this.setFieldValue(ID_PAIS, idpais);

	}
	
	
	public Address(Integer idaddress,
		      		 String addressname,
		      		 String cp,
		      		 String localidad,
		      		 Integer idprovincia,
		      		 String region,
		      		 String idpais) {
		
		this.setFieldValue(ID, idaddress);
		this.setFieldValue(ADD, addressname);
		this.setFieldValue(CP, cp);
		this.setFieldValue(LOC, localidad);
		this.setFieldValue(ID_PROV, idprovincia);
		this.setFieldValue(REGION, region);
		this.setFieldValue(ID_PAIS, idpais);

	}
	
	/**
	 * guid and idaccion are stored but fall outside fieldNames, so callers reach them only through
	 * getUID and getIdAccion.
	 */
	public Address(String addressname,
						 String cp,
						 String localidad,
						 Integer idprovincia,
						 String region,
						 String idpais,
						 String guid,
						 String idaccion) {
		
		this.setFieldValue(ADD, addressname);
		this.setFieldValue(CP, cp);
		this.setFieldValue(LOC, localidad);
		this.setFieldValue(ID_PROV, idprovincia);
		this.setFieldValue(REGION, region);
		this.setFieldValue(ID_PAIS, idpais);
		this.setFieldValue(UID, guid);
		this.setFieldValue(IDACCION, idaccion);

	}
	
	
	/**
	 * Get the values of the fields of the object in the same order
	 * of its fieldnames.
	 * 
	 * @return Object[] the list of the values
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length]; 
		for (int i = 0; i < this.fieldNames.length; i++)
			values[i] = this.fields.get(this.fieldNames[i].toLowerCase());  
		return values;
		}
	
	
	/**
	 * @see com.valnomex.esigna.api.data.DAOModel#setFieldValue(java.lang.String, java.lang.Object)
	 */
	public void setFieldValue(String name, Object value) {
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}
	
	public Integer getId() {
		return ((Integer)this.fields.get(ID));
		}
	
	public String getAddName() {
		return ((String)this.fields.get(ADD));
		}
	
	public void setAddName(String addname) {
		// The setters write with fields.put directly, skipping the lowercasing in setFieldValue.
		// They still hit the same entries because the constants are already lowercase.
		this.fields.put(ADD,addname);
		}	
	
	public String getCp() {
		return ((String)this.fields.get(CP));
		}
	
	public void setCp(String cp) {
		this.fields.put(CP,cp);
		}	

	public String getLoc() {
		return ((String)this.fields.get(LOC));
		}
	
	public void setLoc(String loc) {
		this.fields.put(LOC,loc);
		}	
	
	
	
	public Integer getProv() {
		return ((Integer)this.fields.get(ID_PROV));
		}	
	
	public void setProv(Integer idprov) {
		this.fields.put(ID_PROV,idprov);
		}	
	
	public String getReg() {
		return ((String)this.fields.get(REGION));
		}
	
	public void setReg(String reg) {
		this.fields.put(REGION,reg);
		}	
	
	public String getPais() {
		return ((String)this.fields.get(ID_PAIS));
		}
	
	public void setPais(String idctry) {
		this.fields.put(ID_PAIS,idctry);
		}	
	
	
	/**
	 * True only when name, postcode, town and country are all empty; an absent one counts as
	 * empty. Province and region are ignored.
	 */
	public boolean isEmpty() {
		if((getAddName()==null || getAddName().length()==0) && (getCp()==null || getCp().length()==0)
				&& (getLoc()==null || getLoc().length()==0) && (getPais()==null || getPais().length()==0))

			return true;
		else
			return false;
		}	
	
	/**
	 * Checks this address's own four fields and is true if any of them is empty or absent.
	 */
	public boolean anyEmpty(Address add) {
		if((getAddName()!=null && getAddName().length()!=0) && (getCp()!=null && getCp().length()!=0)
				&& (getLoc()!=null && getLoc().length()!=0) && (getPais()!=null && getPais().length()!=0))

			return false;
		else
			return true;
		}	
	
	public boolean isEqual(Address dir2) {
		
		// The left side of each equals is this address's value, so a null name, postcode, town or
		// country here throws NullPointerException. A null on dir2's side only makes the result
		// false, and the checks stop at the first mismatch.
		if(getAddName().equals(dir2.getAddName()) && getCp().equals(dir2.getCp()) &&
			  getLoc().equals(dir2.getLoc()) && getPais().equals(dir2.getPais()))
			return true;
		else
			return false;
		} 
	
	public String getIdAccion() {
		return ((String)this.fields.get(IDACCION));
		}	
	
	public String getUID() {
		return ((String)this.fields.get(UID));
		}

	public int getSize() {
		// Counts keys, including those holding null. For example, the six-argument constructor
		// called with all nulls gives 6, and the eight-argument one gives 8.
		return this.fields.size();
	}



	public String getNombrePais() {
		// No constructor sets nombrepais; it is non-null only after setFieldValue("nombrepais",
		// ...) stores a value.
		return ((String)this.fields.get(NOMBRE_PAIS));
	}
	
}
