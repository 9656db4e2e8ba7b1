package com.valnomex.esigna.mvservicios.data.tablespace.mvServicios;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Modelo de la tabla MvServicios
 */
public class MvServicios implements  DAOModel, Serializable {

    // Nombres de los campos
	protected static final String FLD_TIPO = "tipo";
	/**
	 * Names are case-sensitive here: setFieldValue stores keys exactly as given, and the getters
	 * look up these constants as written.
	 */
	protected static final String FLD_NOMBRE = "nombre";
	protected static final String FLD_DESCRIPCION = "descripcion";
	protected static final String FLD_ACTIVO = "activo";
	
    /**
     * Array con los nombres de los campos
     */
    private String[] fieldNames = {
    			FLD_TIPO,
				FLD_NOMBRE,
				FLD_DESCRIPCION,
				FLD_ACTIVO
			};
		
	/**
     * Tabla Hash que contiene los pares nombres de los campos y sus valores.
	*/
	private HashMap fields = new HashMap();
    
    /**
     * Starts with no fields set, so every getter returns null and getParameterValues yields four
     * nulls until values are set.
     */
    public MvServicios() {}
    
    /**
     * Construye un objeto a partir de sus campos obligatorios.
     * @param tipo Valor del campo tipo.
     */
    public MvServicios(Integer tipo) {
	// Only tipo is set. nombre, descripcion and activo stay unset and read as null.
	setFieldValue(FLD_TIPO, tipo);
    }
    
    /**
     * Construye un objeto con todos sus campos.
     * 
     * @param tipo Valor del campo tipo.
     * @param nombre Valor del campo nombre.
     * @param descripcion Valor del campo descripcion.
     * @param activo Valor del campo activo.
     */
    public MvServicios(Integer tipo, String nombre, String descripcion, Integer activo) {	
	setFieldValue(FLD_TIPO, tipo);
	setFieldValue(FLD_NOMBRE, nombre);
	setFieldValue(FLD_DESCRIPCION, descripcion);
	setFieldValue(FLD_ACTIVO, activo);
    }
    
    /**
     * Obtiene un array de Object con los valores de todos los campos. El orden del
     * array es el mismo que el de fieldNames.
     */
    public Object[] getParameterValues() {
	// Slot i holds the value of fieldNames[i], in the order tipo, nombre, descripcion, activo.
	// insertRecord binds this array as is, so reordering fieldNames reorders the insert
	// parameters. A field never set gives null in its slot.
	Object[] values = new Object[fieldNames.length];
    
	for (int i = 0; i < fieldNames.length; i++) {
	    values[i] = this.fields.get(fieldNames[i]);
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
	// Any name is stored, even one outside fieldNames, but only names in fieldNames appear in
	// getParameterValues. Values are not type-checked, so a getter throws ClassCastException if
	// the stored value has another type.
	this.fields.remove(name);
	this.fields.put(name, value);
    }
    
    /**
     * Lee el valor del campo tipo.
     */			
    public Integer getTipo() { return (Integer)this.fields.get(FLD_TIPO); }
    
    /**
     * Establece el valor del campo tipo.
     */			
    public void setTipo(Integer value) { setFieldValue(FLD_TIPO, value); }
    
    /**
     * Lee el valor del campo nombre.
     */			
    public String getNombre() { return (String)this.fields.get(FLD_NOMBRE); }
    
    /**
     * Establece el valor del campo nombre.
     */			
    public void setNombre(String value) { setFieldValue(FLD_NOMBRE, value); }
    
    /**
     * Lee el valor del campo descripcion.
     */			
    public String getDescripcion() { return (String)this.fields.get(FLD_DESCRIPCION); }
    
    /**
     * Establece el valor del campo descripcion.
     */			
    public void setDescripcion(String value) { setFieldValue(FLD_DESCRIPCION, value); }
    
    /**
     * Lee el valor del campo activo.
     */			
    public Integer getActivo() { return (Integer)this.fields.get(FLD_ACTIVO); }
    
    /**
     * Establece el valor del campo activo.
     */			
    public void setActivo(Integer value) { setFieldValue(FLD_ACTIVO, value); }
    
    /**
     * Convierte el objeto en una cadena.
     */
    public String toString() {
	// Unset fields print as null. For example, tipo 3 with only activo 1 set gives "MvServicios -
	// [3, null, null, 1]".
	StringBuffer sb = null;
	try {
	    sb = new StringBuffer("MvServicios - [");
	    sb.append(getTipo());
	    sb.append(", ");
	    sb.append(getNombre());
	    sb.append(", ");
	    sb.append(getDescripcion());
	    sb.append(", ");
	    sb.append(getActivo());
	    sb.append(']');
	    return sb.toString();
	} finally {
	    sb = null;
	}
    }

 }
