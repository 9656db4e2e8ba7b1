package com.valnomex.esigna.clients.data.tablespace.clientCentres;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * ClientCentres.
 */

public class ClientCentres implements DAOModel, Serializable {

	/** Campos. */
	protected static final String FLD_IDADDRESS 	= "idaddress";
	protected static final String FLD_IDCLIENT 	   	= "idclient";
	protected static final String FLD_IDORGANIZATION 	= "idorganization";
	protected static final String FLD_IDCENTRO 		= "idcentro";
	protected static final String FLD_CODCENTRO 	= "codcentro";
	protected static final String FLD_NAME 	   		= "name";
	protected static final String FLD_ADDRESSNAME 	= "addressname";
	protected static final String FLD_LOCALIDAD 	= "localidad";
	protected static final String FLD_PROVINCIA 	= "provincia";
	protected static final String FLD_IDPROVINCIA 	= "idprovincia";
	protected static final String FLD_IDCONTACTRESP = "idcontactresp";
	protected static final String FLD_CP 	   		= "cp";
	protected static final String FLD_PAIS 	   		= "pais";
	protected static final String FLD_IDPAIS 	   	= "idpais";
	protected static final String FLD_FEC_BAJA 		= "fecha_baja";
	protected static final String FLD_STATE 		= "state_dept";
	protected static final String FLD_DESCRIPCION 	= "descripcion";
	protected static final String FLD_ROLCENTRO 	= "rolcentro";
	protected static final String FLD_IDCIRCUITO 	= "idcircuito";
	protected static final String FLD_IDORGCIRCUITO = "idorgcircuito";
	protected static final String FLD_NAMECIRCUITO 	= "namecircuito";
	
	/** Campos de la tabla que se devuelven en getParameterValues, en este orden */
	private String[] fieldNames = { FLD_IDADDRESS, FLD_IDCLIENT, FLD_IDORGANIZATION, FLD_IDCENTRO, FLD_NAME, 
			FLD_CODCENTRO, FLD_IDCONTACTRESP, FLD_FEC_BAJA, FLD_DESCRIPCION, FLD_ROLCENTRO };
	
	/** Vector Hash para almacenar las propiedades del centro */
	private HashMap fields = new HashMap();



	/** Constructor. */
	public ClientCentres() {
		super();
	}

	/**
	 * Creates a new <code>ClientCentres</code>
	 * object with the specified parameters.
	 *
	 * @param idclient		id Client
	 * @param idorganization		id Organization
	 * @param idcentro		id Centro
	 * 
	 */
	public ClientCentres(String idclient, Integer idorganization, Integer idcentro) {
		
		// Sets only the three key fields. Every other getter returns null until its field is set.
		setFieldValue(FLD_IDCLIENT,  idclient);
		setFieldValue(FLD_IDORGANIZATION,  idorganization);
		setFieldValue(FLD_IDCENTRO,  idcentro);
	}
	
	/**
	 * Creates a new <code>ClientCentres</code>
	 * object with the specified parameters.
	 *
	 * @param idaddress		id Address
	 * @param idclient		id Client
	 * @param idorganization	id Organization
	 * @param idcentro		id Centro
	 * @param name			name
	 * @param codcentro		codcentro
	 * @param idcontactresp	idcontactresp
	 * @param fecha_baja	fecha_baja
	 */
	public ClientCentres(Integer idaddress, String idclient, Integer idorganization, Integer idcentro, String name, String codcentro,
			 Integer idcontactresp, String fecha_baja) {
		// Passes null for descripcion and rolcentro, so both keys exist with null values and are
		// bound as null on insert.
		this(idaddress, idclient, idorganization, idcentro, name, codcentro, idcontactresp, fecha_baja, null, null);
	}
	
	/**
	 * Creates a new <code>ClientCentres</code>
	 * object with the specified parameters.
	 *
	 * @param idaddress		id Address
	 * @param idclient		id Client
	 * @param idorganization	id Organization
	 * @param idcentro		id Centro
	 * @param name			name
	 * @param codcentro		codcentro
	 * @param idcontactresp	idcontactresp
	 * @param fecha_baja	fecha_baja
	 * @param descripcion	descripcion
	 * @param rolcentro		rolcentro
	 */
	public ClientCentres(Integer idaddress, String idclient, Integer idorganization, Integer idcentro, String name, String codcentro,
			 Integer idcontactresp, String fecha_baja, String descripcion, String rolcentro) {
		setFieldValue(FLD_IDADDRESS,  idaddress);
		setFieldValue(FLD_IDCLIENT,  idclient);
		setFieldValue(FLD_IDORGANIZATION,  idorganization);
		setFieldValue(FLD_IDCENTRO, idcentro);
		setFieldValue(FLD_NAME, name);
		setFieldValue(FLD_CODCENTRO, codcentro);
		setFieldValue(FLD_IDCONTACTRESP, idcontactresp);
		setFieldValue(FLD_FEC_BAJA, fecha_baja == null ? null : AppFormatter.getDate(fecha_baja));
		setFieldValue(FLD_DESCRIPCION, descripcion);
		setFieldValue(FLD_ROLCENTRO, rolcentro);
	}
	
	/**
	 * Builds the insert values in the order of fieldNames: idaddress, idclient, idorganization,
	 * idcentro, name, codcentro, idcontactresp, fecha_baja, descripcion, rolcentro. insertRecord
	 * binds them to INS_RECORD in this order, so reordering fieldNames changes which column gets
	 * which value. Keys never set come back as null. The address, province, country, state and
	 * circuit keys are never included.
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for ( int i = 0; i < fieldNames.length; i++ )
			values[i] =  fields.get(fieldNames[i]);  
	
		return values;
	}
	
	/**
	 * Stores any value under any key, null included, with no type check. The typed getters cast on
	 * read, so a value of the wrong type fails only when its getter is called. A stored null reads
	 * the same as a key that was never set.
	 */
	public void setFieldValue(String name, Object value){
		fields.remove(name);
		fields.put(name, value);
	}
	
	/**
	 * Returns the idaddress.
	 */
	public Integer getIdaddress() {
		return (Integer) fields.get(FLD_IDADDRESS);
	}

	/**
	 * Sets the idaddress.
	 */
	public void setIdaddress(Integer value) {
		setFieldValue(FLD_IDADDRESS, value);
	}

	/**
	 * Returns the idclient.
	 */
	public String getIdclient() {
		return (String) fields.get(FLD_IDCLIENT);
	}

	/**
	 * Sets the idclient.
	 */
	public void setIdclient(String value) {
		setFieldValue(FLD_IDCLIENT, value);
	}



	/**
	 * Returns the idorganization.
	 */
	public Integer getIdorganization() {
		return (Integer) fields.get(FLD_IDORGANIZATION);
	}

	/**
	 * Sets the idorganization.
	 */
	public void setIdorganization(Integer idorganization) {
		setFieldValue(FLD_IDORGANIZATION, idorganization);
	}

	/**
	 * Returns the idcentro.
	 */
	public Integer getIdcentro() {
		return (Integer) fields.get(FLD_IDCENTRO);
	}

	/**
	 * Sets the idcentro.
	 */
	public void setIdcentro(Integer value) {
		setFieldValue(FLD_IDCENTRO, value);
	}

	/**
	 * Returns the name.
	 */
	public String getName() {
		return (String) fields.get(FLD_NAME);
	}

	/**
	 * Sets the name.
	 */
	public void setName(String value) {
		setFieldValue(FLD_NAME, value);
	}

	/**
	 * Returns the codcentro.
	 */
	public String getCodcentro() {
		return (String) fields.get(FLD_CODCENTRO);
	}

	/**
	 * Sets the codcentro.
	 */
	public void setCodcentro(String value) {
		setFieldValue(FLD_CODCENTRO, value);
	}

	public Integer getIdcontactresp() {
		return  (Integer) fields.get(FLD_IDCONTACTRESP);
	}

	public void setIdcontactresp(Integer idcontactresp) {
		setFieldValue(FLD_IDCONTACTRESP, idcontactresp);
	}

	/**
	 * @return the addressname
	 */
	public String getAddressname() {
		return (String) fields.get(FLD_ADDRESSNAME);
	}

	/**
	 * @param value the addressname to set
	 */
	public void setAddressname(String value) {
		setFieldValue(FLD_ADDRESSNAME, value);
	}

	/**
	 * @return the localidad
	 */
	public String getLocalidad() {
		return (String) fields.get(FLD_LOCALIDAD);
	}

	/**
	 * @param value the localidad to set
	 */
	public void setLocalidad(String value) {
		setFieldValue(FLD_LOCALIDAD, value);
	}

	/**
	 * @return the pais
	 */
	public String getPais() {
		return (String) fields.get(FLD_PAIS);
	}

	/**
	 * @param value the pais to set
	 */
	public void setPais(String value) {
		setFieldValue(FLD_PAIS, value);
	}

	/**
	 * @return the idpais
	 */
	public String getIdpais() {
		// There is no typed setter for this key, so only setFieldValue can store it. The same
		// holds for the three circuit keys read further down.
		return (String) fields.get(FLD_IDPAIS);
	}

	/**
	 * @return the cp
	 */
	public String getCp() {
		return (String) fields.get(FLD_CP);
	}

	/**
	 * @param value the cp to set
	 */
	public void setCp(String value) {
		setFieldValue(FLD_CP, value);
	}

	/**
	 * @return the provincia
	 */
	public String getProvincia() {
		return (String) fields.get(FLD_PROVINCIA);
	}

	/**
	 * @param value the provincia to set
	 */
	public void setProvincia(String value) {
		setFieldValue(FLD_PROVINCIA, value);
	}

	/**
	 * Returns the idprovincia.
	 */
	public Integer getIdprovincia() {
		return (Integer) fields.get(FLD_IDPROVINCIA);
	}

	/**
	 * Sets the idprovincia.
	 */
	public void setIdprovincia(Integer value) {
		setFieldValue(FLD_IDPROVINCIA, value);
	}

	/**
	 * Returns the fechaBaja.
	 */
	public Date getFechaBaja() {
		return (Date) fields.get(FLD_FEC_BAJA);
	}

	/**
	 * Sets the fechaBaja.
	 */
	public void setFechaBaja(Date value) {
		setFieldValue(FLD_FEC_BAJA, value);
	}
	/**
	 * @return the state
	 */
	public Integer getState() {
		return (Integer) fields.get(FLD_STATE);
	}

	/**
	 * @param value the state to set
	 */
	public void setState(Integer value) {
		setFieldValue(FLD_STATE, value);
	}
	
	public String getDesc_centre() {
		return (String) fields.get(FLD_DESCRIPCION);
	}

	
	public void setDesc_centre(String value) {
		setFieldValue(FLD_DESCRIPCION, value);
	}
	/**
	 * @return the rolcentro
	 */
	public String getRolcentro() {
		return (String) fields.get(FLD_ROLCENTRO);
	}

	/**
	 * @param value the rolcentro to set
	 */
	public void setRolcentro(String value) {
		setFieldValue(FLD_ROLCENTRO, value);
	}
	
	public Integer getIdcircuito() {
		return (Integer) fields.get(FLD_IDCIRCUITO);
	}
	
	public Integer getIdOrgCircuito() {
		return (Integer) fields.get(FLD_IDORGCIRCUITO);
	}
	
	public String getNameCircuito() {
		return (String) fields.get(FLD_NAMECIRCUITO);
	}
	
	/**
	 * Returns the fecBaja formatted.
	 */
	public String getFormattedFecBaja() {
		
		// Any exception while reading or formatting gives an empty string instead of propagating.
		// A stored String is returned as it is.
		try{
			Object v = fields.get(FLD_FEC_BAJA);
			if (v instanceof String)
				return (String) v;
			Date d = (Date) v;
			return AppFormatter.formatDate (d);		
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * A missing or null circuit name gives the placeholder text. A stored value that is not a
	 * String is caught after its stack trace is printed, and the method then returns null.
	 */
	public String getFormattedNameCircuito() {
		String rtn = null;
		String nameCircuito	= null;
		
		try{
			
			nameCircuito = (String) fields.get(FLD_NAMECIRCUITO);
			 
			if (nameCircuito != null)
				rtn = nameCircuito;
			else
				rtn = "-- Sin circuitos de firmas --";
			 
		}catch(Exception e){
			nameCircuito = null;
			e.printStackTrace();
		}finally {
			nameCircuito = null;
		}
		
		return rtn;
	}
	
	/**
	 * Returns an string representation of this object.
	 */
	public String toString() {
		
		// Lists idaddress, idorganization, idcentro, idprovincia, name, codcentro and
		// idcontactresp, and leaves idclient out. Unset fields print as null, e.g. "ClientCentres
		// - [null, 3, 7, null, Central, C01, null]".
		StringBuffer sb = null;
		
		try {
			sb = new StringBuffer("ClientCentres - [");
			sb.append(getIdaddress());
			sb.append(", ");
			sb.append(getIdorganization());
			sb.append(", ");
			sb.append(getIdcentro());
			sb.append(", ");
			sb.append(getIdprovincia());
			sb.append(", ");
			sb.append(getName());
			sb.append(", ");
			sb.append(getCodcentro());
			sb.append(", ");
			sb.append(getIdcontactresp());
			sb.append(']');
			
			return sb.toString();
		} finally {
			sb = null;
		}
		
	}		

}
