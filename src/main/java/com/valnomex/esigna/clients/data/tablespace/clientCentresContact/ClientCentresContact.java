/*
 * Holds one contact row of a client centre as a map from field-name keys to values, read and
 * written through typed getters and setters that all go through the same map. Only idcentro,
 * idclient, idorganization and idcontact are listed in fieldNames, so getParameterValues returns
 * just these four, in that order, while the other contact fields live only in the map. The
 * constructors fill some or all of those keys, and callers set the rest by setter or by
 * setFieldValue with the key string. Each getter casts what it finds, so a value of another type
 * stored under a key fails on read.
 */
package com.valnomex.esigna.clients.data.tablespace.clientCentresContact;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/** Clase modelo para el acceso a datos. */
public class ClientCentresContact implements DAOModel, Serializable {
	
	// Constantes
	protected static final String FLD_IDCENTRO = "idcentro";
	protected static final String FLD_IDCLIENT = "idclient";
	protected static final String FLD_IDORGANIZATION = "idorganization";
	protected static final String FLD_IDCONTACT = "idcontact";
	protected static final String FLD_NIF = "nif";
	protected static final String FLD_NAME = "name";
	protected static final String FLD_EMAIL = "email";
	/**
	 * The map key is the string value. Constants without the FLD_ prefix are used exactly like the
	 * prefixed ones.
	 */
	protected static final String PHONE = "phonenumber";
	protected static final String EXT = "extension";
	protected static final String MOBILE = "mobilephone";
	protected static final String MOBILEPERSON = "mobileperson";
	protected static final String FAX = "fax";
	protected static final String WEB = "web";
	protected static final String FLD_DEPARTAMENTO = "departament";
	protected static final String FLD_CARGO = "cargo";
	protected static final String FLD_FECBAJA = "fecbaja";
	protected static final String FLD_RESPONSABLE = "responsable";
	protected static final String FLD_NOMCENTRO = "nomcentro";
	
	// Atributos ("PRIVATE")
	private String[] fieldNames = {FLD_IDCENTRO, FLD_IDCLIENT, FLD_IDORGANIZATION,
		FLD_IDCONTACT};
	/**
	 * Raw map shared by every accessor. A missing key and a key stored with null both read back as
	 * null.
	 */
	private HashMap fields = new HashMap();
	
	
	/** Constructor básico. */
	public ClientCentresContact() {
	  // The map starts empty, so every getter returns null and getParameterValues returns an array
	  // of four nulls.
	  super();
	}
	
	/** Constructor para relaciones. */
	public ClientCentresContact(Integer idcentro, String idclient,
			Integer idorganization) {
		// idcontact stays unset here, so getParameterValues gives idcentro, idclient,
		// idorganization and then null.
		super();
		setFieldValue(FLD_IDCENTRO, idcentro);
		setFieldValue(FLD_IDCLIENT, idclient);
		setFieldValue(FLD_IDORGANIZATION, idorganization);
	}
	
	/** Constructor para relaciones. */
	public ClientCentresContact(Integer idcentro, String idclient,
			Integer idorganization,
			Integer idcontact) {
		super();
		setFieldValue(FLD_IDCENTRO, idcentro);
		setFieldValue(FLD_IDCLIENT, idclient);
		setFieldValue(FLD_IDORGANIZATION, idorganization);
		setFieldValue(FLD_IDCONTACT, idcontact);
	}
	
	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.data.DAOModel#getParameterValues()
	 */
	public Object[] getParameterValues() {
	  // The array length and order come from fieldNames. For example, new ClientCentresContact(5,
	  // "C1", 2, 9) gives [5, "C1", 2, 9].
	  Object[] values = new Object[this.fieldNames.length];
	  for (int i = 0; i < this.fieldNames.length; i++)
	    values[i] = this.fields.get(this.fieldNames[i]);
	  return values;
	}
	
	/**
	 * Null values are accepted. Names outside fieldNames are stored and read by the getters, but
	 * are never returned by getParameterValues.
	 */
	public void setFieldValue(String name, Object value) {
	  // Any previous value under the name is dropped, so each name holds a single value.
	  this.fields.remove(name);
	  this.fields.put(name, value);
	}
	
	/**
	 * The cast throws ClassCastException if something other than an Integer was stored under
	 * idcentro through setFieldValue.
	 */
	public Integer getIdcentro() { return (Integer) this.fields.get(
	 ClientCentresContact.FLD_IDCENTRO); }
	
	public void setIdcentro(Integer value) {
	  setFieldValue(FLD_IDCENTRO, value);
	}

  /**
   * idclient is the only key field held as a String. The other three keys are Integers.
   */
  public String getIdclient() { return (String) this.fields.get(
   ClientCentresContact.FLD_IDCLIENT); }
  
  public void setIdclient(String value) {
    setFieldValue(FLD_IDCLIENT, value);
  }

  public Integer getIdorganization() {
    return (Integer) this.fields.get(ClientCentresContact.FLD_IDORGANIZATION);
  }
  
  public void setIdorganization(Integer value) {
    setFieldValue(FLD_IDORGANIZATION, value);
  }

  public Integer getIdcontact() {
    return (Integer) this.fields.get(ClientCentresContact.FLD_IDCONTACT);
  }
  
  public void setIdcontact(Integer value) {
    setFieldValue(FLD_IDCONTACT, value);
  }

  /**
   * fecbaja is not in fieldNames, so a date set here never appears in getParameterValues.
   */
  public Date getFecBaja() {
      return (Date) this.fields.get(ClientCentresContact.FLD_FECBAJA);
    }

  public void setFecBaja(Date value) {
      setFieldValue(FLD_FECBAJA, value);
    }
  
  /**
   * This stores an explicit null. The getter returns null both for this and for a date that was
   * never set.
   */
  public void setFecBajaNull(){
	  setFieldValue(FLD_FECBAJA, null);
  }

  /**
   * Any exception from AppFormatter.formatDate gives an empty string instead of being thrown.
   */
  public String getFormattedFecBaja() {
      try {
        Date d = (Date) this.fields.get(ClientCentresContact.FLD_FECBAJA);
        return AppFormatter.formatDate(d);
      } catch (Exception e) {
        return "";
      }
    }

 /**
  * Nothing is caught here, so whatever AppFormatter.getDate throws reaches the caller, and
  * whatever it returns is stored as is.
  */
 public void setFormattedFecBaja(String value) {
        setFieldValue(FLD_FECBAJA, AppFormatter.getDate(value));
  }
 
  public String getNif() { return (String) this.fields.get(
  ClientCentresContact.FLD_NIF); }

  /**
   * The setter is spelled setNIF while the getter is getNif. Both use the same "nif" key.
   */
  public void setNIF(String value) {
  	setFieldValue(FLD_NIF, value);
  }
  
  public String getCargo()
  {
  	return (String)this.fields.get(ClientCentresContact.FLD_CARGO);
  }
  
  
  public void setCargo(String value)
  {
  	setFieldValue(FLD_CARGO, value);
  }
  
  public String getDepartamento()
  {
  	return (String)this.fields.get(ClientCentresContact.FLD_DEPARTAMENTO);
  }
	
  	public void setDepartamento(String value)
  	{
  		setFieldValue(FLD_DEPARTAMENTO, value);
  	}
  	
  	public String getTel()
  	{
  		return (String)this.fields.get(ClientCentresContact.PHONE);
  	}
  	
  	public void setTel(String value)
  	{
        setFieldValue(PHONE, value);
  	}
  	public String getExt()
  	{
  		return (String)this.fields.get(ClientCentresContact.EXT);
  	}
  	public void setExt(String value)
  	{
        setFieldValue(EXT, value);
  	}
  	public String getMob()
  	{
  		return (String)this.fields.get(ClientCentresContact.MOBILE);
  	}
    	
  	public void setMob(String value)
  	{
        setFieldValue(MOBILE, value);
  	}
  	
  	public String getMobperson()
  	{
  		return (String)this.fields.get(ClientCentresContact.MOBILEPERSON);
  	}
    	
  	public void setMobperson (String value)
  	{
        setFieldValue(MOBILEPERSON, value);
  	}
  	  	  	  	
  	public String getFax()
  	{
  		return (String)this.fields.get(ClientCentresContact.FAX);
  	}
	
  	public void setFax(String value)
  	{
        setFieldValue(FAX, value);
  	}
  	    	
  	public String getWeb()
  	{
  		return (String)this.fields.get(ClientCentresContact.WEB);
  	}
	
  	public void setWeb(String value)
  	{
        setFieldValue(WEB, value);
  	}
  	
  	public String getEmail()
  	{
  		return (String)this.fields.get(ClientCentresContact.FLD_EMAIL);
  	}
		
  	public void setEmail(String value)
  	{
          setFieldValue(FLD_EMAIL, value);
  	}
  	
  	public String getName()
  	{
  		return (String)this.fields.get(ClientCentresContact.FLD_NAME);
  	}
		
  	public void setName(String value)
  	{
          setFieldValue(FLD_NAME, value);
  	}
  	
  	public String getNomcentro()
  	{
  		return (String)this.fields.get(ClientCentresContact.FLD_NOMCENTRO);
  	}
		
  	public void setNomcentro(String value)
  	{
          setFieldValue(FLD_NOMCENTRO, value);
  	}
  	/**
  	 * This class has no typed setter for responsable. The value reaches the map only through
  	 * setFieldValue with the key "responsable".
  	 */
  	public Integer getResponsable()
  	{
  		// A value stored under "responsable" that is not an Integer makes this cast throw.
  		return (Integer)this.fields.get(ClientCentresContact.FLD_RESPONSABLE);
  	}
  	
  	/**
  	 * Only the value 1 gives "si", and any other integer gives "no". When responsable is unset,
  	 * value.equals throws NullPointerException, which is printed and turned into an empty string.
  	 */
  	public String getEsresponsable()
  	{
  		try{
	  		Integer value = this.getResponsable();
	  		// equals compares numeric values, so any Integer holding 1 matches, whichever instance
	  		// it is.
	  		if (!value.equals(new Integer(1))){ return "no";}
	  		return "si";
  		} catch (Exception ex) { ex.printStackTrace(); return ""; }
  	}
  	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
	  StringBuffer sb = null;
	  try {
	    // The bracketed group lists idcentro, idorganization and idcontact, but not idclient. For
	    // example, new ClientCentresContact(5, "C1", 2, 9) starts as "ClientCentresContact - [5,
	    // 2, 9]null, null, ...".
	    sb = new StringBuffer("ClientCentresContact - [");
	    sb.append(this.getIdcentro());
	    sb.append(", ");
	    sb.append(this.getIdorganization());
	    sb.append(", ");
	    sb.append(this.getIdcontact());
	    // No separator follows this bracket, so the name is printed right after it.
	    sb.append(']');
	    sb.append(this.getName());
	    sb.append(", ");
	    sb.append(this.getEmail());
	    sb.append(", ");
	    // The date is appended through Date.toString, not through AppFormatter, so it may differ
	    // from getFormattedFecBaja.
	    sb.append(this.getFecBaja());
	    sb.append(", ");
	    sb.append(this.getNif());
	    sb.append(", ");
	    sb.append(this.getCargo());
	    sb.append(", ");
	    sb.append(this.getDepartamento());
	    sb.append(", ");
	    sb.append(this.getTel());
	    sb.append(", ");
	    sb.append(this.getExt());
	    sb.append(", ");
	    sb.append(this.getMob());
	    sb.append(", ");
	    sb.append(this.getMobperson());
	    sb.append(", ");
	    sb.append(this.getFax());
	    sb.append(", ");
	    sb.append(this.getWeb());
	    sb.append(", ");
	    // When responsable is unset, building this string prints a stack trace through
	    // getEsresponsable but still completes.
	    sb.append(this.getEsresponsable());
	    sb.append(']');
	    return sb.toString();
	  } finally {
	    // The string has already been built for the return, so clearing the local here does not
	    // change the result.
	    sb = null;
	  }
	}
}
