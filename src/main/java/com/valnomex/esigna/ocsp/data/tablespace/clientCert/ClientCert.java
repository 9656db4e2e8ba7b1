package com.valnomex.esigna.ocsp.data.tablespace.clientCert;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Modelo de la tabla ClientCert
 */
public class ClientCert implements  DAOModel, Serializable {

    // Nombres de los campos
	protected static final String FLD_IDCLIENTCERT = "idclientcert";
	/**
	 * All FLD_ names must stay lowercase. setFieldValue stores keys lowercased, but the getters
	 * look up these constants as written, so an uppercase constant would never match a stored key.
	 */
	protected static final String FLD_IDORGANIZATION = "idorganization";
	protected static final String FLD_CIF = "cif";
        protected static final String FLD_IDCLIENTTYPE = "idclienttype";
	protected static final String FLD_TIPO = "tipo";
	protected static final String FLD_CA = "ca";
	protected static final String FLD_SERIAL = "serial";
	protected static final String FLD_FECALTA = "fecalta";
	protected static final String FLD_FECBAJA = "fecbaja";
	protected static final String FLD_MOTIVOBAJA = "motivobaja";
	
    /**
     * Array con los nombres de los campos
     */
    private String[] fieldNames = {
    			FLD_IDCLIENTCERT,
				FLD_IDORGANIZATION,
				FLD_CIF,
                                FLD_IDCLIENTTYPE,
				FLD_TIPO,
				FLD_CA,
				FLD_SERIAL,
				FLD_FECALTA,
				FLD_FECBAJA,
				FLD_MOTIVOBAJA
			};
		
	/**
     * Tabla Hash que contiene los pares nombres de los campos y sus valores.
	*/
	private HashMap fields = new HashMap();
    
    public ClientCert() {}
    
    /**
     * Construye un objeto a partir de sus campos obligatorios.
     * @param idclientcert Valor del campo idclientcert.
     */
    public ClientCert(Integer idclientcert) {
	// Only idclientcert is set; every other field reads as null.
	setFieldValue(FLD_IDCLIENTCERT, idclientcert);
    }

    
    /**
     * Construye un objeto con los campos cif, idclienttype e idorganization.
     * 
     * @param cif Valor del campo cif.
     * @param idclienttype Valor del campo idclienttype.
     * @param idorg Valor del campo idorganization.
     */
    public ClientCert(String cif, Integer idclienttype, Integer idorg) {	
	// idclientcert stays null here, and insertRecord overwrites it with a generated value in any
	// case.
	setFieldValue(FLD_CIF, cif);
	setFieldValue(FLD_IDCLIENTTYPE, idclienttype);
        setFieldValue(FLD_IDORGANIZATION, idorg);
    }
    
    
    /**
     * Construye un objeto con todos sus campos.
     * 
     * @param idclientcert Valor del campo idclientcert.
     * @param idorganization Valor del campo idorganization.
     * @param cif Valor del campo cif.
     * @param idclientType Valor del campo idclientType.
     * @param tipo Valor del campo tipo.
     * @param ca Valor del campo ca.
     * @param serial Valor del campo serial.
     * @param fecalta Valor del campo fecalta.
     * @param fecbaja Valor del campo fecbaja.
     * @param motivobaja Valor del campo motivobaja.
     */
    public ClientCert(Integer idclientcert,
						Integer idorganization,
						String cif,
						Integer idclientType,
						Integer tipo,
						String ca,
						String serial,
						Date fecalta,
						Date fecbaja,
						String motivobaja) {	
	setFieldValue(FLD_IDCLIENTCERT, idclientcert);
	setFieldValue(FLD_IDORGANIZATION, idorganization);
	setFieldValue(FLD_CIF, cif);
        setFieldValue(FLD_IDCLIENTTYPE, idclientType);
	setFieldValue(FLD_TIPO, tipo);
	setFieldValue(FLD_CA, ca);
	setFieldValue(FLD_SERIAL, serial);
	setFieldValue(FLD_FECALTA, fecalta);
	setFieldValue(FLD_FECBAJA, fecbaja);
	setFieldValue(FLD_MOTIVOBAJA, motivobaja);
    }
    
    /**
     * Obtiene un array de Object con los valores de todos los campos. El orden del
     * array es el mismo que el de fieldNames.
     */
    public Object[] getParameterValues() {
	// Slot i holds the value of fieldNames[i]: ten slots, idclientcert first and motivobaja last.
	// insertRecord binds this array directly, so this order is the insert parameter order. Unset
	// fields give null.
	Object[] values = new Object[fieldNames.length];
    
	for (int i = 0; i < fieldNames.length; i++) {
	    values[i] = this.fields.get(fieldNames[i].toLowerCase());
	}
	return values;
    }
    
    /**
     * Establece el valor de un campo.
     * 
     * @param name Nombre del campo.
     * @param value Valor del campo.
     */
    public void setFieldValue(String name, Object value) { 
	// Keys are lowercased on both store and lookup. For example, setFieldValue("CIF", v) and
	// setFieldValue("cif", v) write the same entry, which getCif reads. Names outside fieldNames
	// are kept but never returned by getParameterValues. Values are not type-checked, so a
	// mismatched type makes its getter throw ClassCastException.
	this.fields.remove(name.toLowerCase());
	this.fields.put(name.toLowerCase(), value);
    }
    
    /**
     * Lee el valor del campo idclientcert.
     */			
    public Integer getIdclientcert() { return (Integer)this.fields.get(FLD_IDCLIENTCERT); }
        
    /**
     * Lee el valor del campo idorganization.
     */			
    public Integer getIdorganization() { return (Integer)this.fields.get(FLD_IDORGANIZATION); }
    
    /**
     * Lee el valor del campo cif.
     */			
    public String getCif() { return (String)this.fields.get(FLD_CIF); }
    
        /**
     * Lee el valor del campo idclientType.
     */			
    public Integer getIdclientType() { return (Integer)this.fields.get(FLD_IDCLIENTTYPE); }
    
    /**
     * Lee el valor del campo tipo.
     */			
    public Integer getTipo() { return (Integer)this.fields.get(FLD_TIPO); }

    /**
     * Lee el valor del campo ca.
     */			
    public String getCa() { return (String)this.fields.get(FLD_CA); }    
    
    /**
     * Lee el valor del campo serial.
     */			
    public String getSerial() { return (String)this.fields.get(FLD_SERIAL); }
    
    /**
     * Lee el valor del campo fecalta.
     */			
    public Date getFecalta() { return (Date)this.fields.get(FLD_FECALTA); }
    
    /**
     * Lee el valor del campo fecbaja.
     */			
    public Date getFecbaja() { return (Date)this.fields.get(FLD_FECBAJA); }
    
    /**
     * Lee el valor del campo motivobaja.
     */			
    public String getMotivobaja() { return (String)this.fields.get(FLD_MOTIVOBAJA); }

 }
