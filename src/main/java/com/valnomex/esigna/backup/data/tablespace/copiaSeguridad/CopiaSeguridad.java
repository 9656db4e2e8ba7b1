package com.valnomex.esigna.backup.data.tablespace.copiaSeguridad;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Clase que contiene los metodos GET y SET necesarios para el mantenimiento
 * de las entradas en la tabla CopiaSeguridad.
 */

public class CopiaSeguridad implements DAOModel, Serializable{
 
	/** Campos de la tabla*/
	protected static final String FLD_IDBACKUP = "idbackup";
	protected static final String FLD_IDUSER = "iduser";	
	protected static final String FLD_IDORG = "idorg";
	protected static final String FLD_FECHA_CREACCION = "fecha_creaccion";
	protected static final String FLD_FICHERO = "fichero";
	
	// Campos para las sentencias con JOIN
	protected static final String FLD_NOMBRE = "nombre";
	/**
	 * Nombre and apellidos are stored in the same map but are not listed in fieldNames, so
	 * getParameterValues never includes them.
	 */
	protected static final String FLD_APELLIDOS = "apellidos";
	
	 /** Lista de los nombres de los campos. */  
    private String[] fieldNames = {FLD_IDBACKUP,FLD_IDUSER,FLD_IDORG,FLD_FECHA_CREACCION, FLD_FICHERO};
    
	/** Almacen de los valores de los campos. */
	private HashMap fields = new HashMap();

	/**
	 * Constructor por defecto.
	 */
	public CopiaSeguridad() {
		// Empty
	}

	/**
	 * Constructor de copia seguridad con los datos que se indiquen.
	 * 
	 * @param pIdBackup El identificador del backup.
	 * @param pIdUsuario El usuario que genera el backup.
	 * @param pIdOrganization El identificador de la organizacion.
	 */
	public CopiaSeguridad(Integer pIdBackup, Integer pIdUsuario, Integer pIdOrganization) {		
		// This constructor leaves fecha_creaccion and fichero unset. Their getters return null,
		// and so do their slots in getParameterValues.
		setFieldValue(FLD_IDBACKUP, pIdBackup);
		setFieldValue(FLD_IDUSER, pIdUsuario);
		setFieldValue(FLD_IDORG, pIdOrganization);
	}
	
	/**
	 * Constructor de copia seguridad con los datos que se indiquen.
	 * 
	 * @param pIdBackup El identificador del backup.
	 * @param pIdUsuario El usuario que genera el backup.
	 * @param pIdOrganization El identificador de la organizacion.
	 * @param pFecha_creaccion La fecha de creacion del backup.
	 */
	public CopiaSeguridad(Integer pIdBackup, Integer pIdUsuario, Integer pIdOrganization, Date pFecha_creaccion) {		
		setFieldValue(FLD_IDBACKUP, pIdBackup);
		setFieldValue(FLD_IDUSER, pIdUsuario);
		setFieldValue(FLD_IDORG, pIdOrganization);
		setFieldValue(FLD_FECHA_CREACCION, pFecha_creaccion);
	}
	
	/**
	 * Constructor de copia seguridad con los datos que se indiquen.
	 * 
	 * @param pIdBackup El identificador del backup.
	 * @param pIdUsuario El usuario que genera el backup.
	 * @param pIdOrganization El identificador de la organizacion.
	 * @param pFecha_creaccion La fecha de creacion del backup.
	 * @param pFichero El campo fichero.
	 */
	public CopiaSeguridad(Integer pIdBackup, Integer pIdUsuario, Integer pIdOrganization, Date pFecha_creaccion, String pFichero) {
		setFieldValue(FLD_IDBACKUP, pIdBackup);
		setFieldValue(FLD_IDUSER, pIdUsuario);
		setFieldValue(FLD_IDORG, pIdOrganization);		
		setFieldValue(FLD_FECHA_CREACCION, pFecha_creaccion);
		setFieldValue(FLD_FICHERO, pFichero);
	}

	/**
	 * Values come out in fieldNames order: idbackup, iduser, idorg, fecha_creaccion, fichero. The
	 * insert statement's placeholders depend on this order. A field that was never set yields null
	 * at its position.
	 */
	public Object[] getParameterValues() {
		 Object[] values = new Object[fieldNames.length];
	     for (int i=0; i < fieldNames.length; ++i) {
	    	 values[i] = fields.get(fieldNames[i]);
	     }
	     return values;
	}
	
	/**
	 * Any earlier value under exactly this name is replaced. Names are case-sensitive here, and a
	 * null value is stored as a mapping to null.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}
	
	/**
	 * Obtiene el identificador del backup.
	 * 
	 * @return El identificador del backup.
	 */
	public Integer getIdbackup() {
		// Returns null if the field was never set. A non-Integer stored under this name through
		// setFieldValue makes the cast throw ClassCastException.
		return (Integer)fields.get(FLD_IDBACKUP);
	}

	/**
	 * Establece el identificador del backup.
	 * 
	 * @param pIdBackup El identificador del backup.
	 */
	public void setIdbackup(Integer pIdBackup) {
		setFieldValue(FLD_IDBACKUP, pIdBackup);
	}
	
	/**
	 * Obtiene el identificador del usuario que realiza el backup.
	 * 
	 * @return El identificador del usuario.
	 */
	public Integer getIduser() {
		return (Integer)fields.get(FLD_IDUSER);
	}

	/**
	 * Establece el identificador que realiza el backup.
	 * 
	 * @param pIdUser El identificador del usuario.
	 */
	public void setIduser(Integer pIdUser) {
		setFieldValue(FLD_IDUSER, pIdUser);
	}
	
	/**
	 * Obtiene el identificador de la organizacion.
	 * 
	 * @return El identificador de la organizacion.
	 */
	public Integer getIdorg() {
		return (Integer)fields.get(FLD_IDORG);
	}

	/**
	 * Establece el identificador de la organizacion.
	 * 
	 * @param pIdorg El identificador de la organizacion.
	 */
	public void setIdorg(Integer pIdorg) {
		setFieldValue(FLD_IDORG, pIdorg);
	}
	
	/**
	 * Obtiene la fecha de creacion del backup.
	 * 
	 * @return La fecha de creacion del backup.
	 */
	public Date getFecha_creaccion() {
		return (Date)fields.get(FLD_FECHA_CREACCION);
	}

	/**
	 * Establece la fecha de creacion del backup.
	 * 
	 * @param pFechaCreacc La fecha de creacion del backup.
	 */
	public void setFecha_creaccion(Date pFechaCreacc) {
		setFieldValue(FLD_FECHA_CREACCION, pFechaCreacc);
	}
	
	/**
	 * Obtiene el nombre del usuario.
	 * 
	 * @return El nombre del usuario.
	 */
	public String getNombre() {
		return (String)fields.get(FLD_NOMBRE);
	}

	/**
	 * Establece el nombre del usuario.
	 * 
	 * @param pNombre El nombre del usuario.
	 */
	public void setNombre(String pNombre) {
		setFieldValue(FLD_NOMBRE, pNombre);
	}
	
	/**
	 * Obtiene los apellidos del usuario.
	 * 
	 * @return Los apellidos del usuario.
	 */
	public String getApellidos() {
		return (String)fields.get(FLD_APELLIDOS);
	}

	/**
	 * Establece los apellidos del usuario.
	 * 
	 * @param pApellidos los apellidos del usuario.
	 */
	public void setApellidos(String pApellidos) {
		setFieldValue(FLD_APELLIDOS, pApellidos);
	}
	
	/**
	 * Obtiene la fecha formateada.
	 * 
	 * @return La fecha formateada.
	 */
	public String getFormattedFecha_creaccion(){
		// Any exception from the cast or from the formatting gives an empty string instead of
		// propagating.
		try {
		  Date d = (Date)fields.get(FLD_FECHA_CREACCION);
     	  return AppFormatter.formatDate(d);
        } catch (Exception e){
      	   return "";
        }
	}
	
	/**
	 * Obtiene el campo fichero.
	 * 
	 * @return El campo fichero.
	 */
	public String getFichero() {
		return (String)fields.get(FLD_FICHERO);
	}

	/**
	 * Establece el campo fichero.
	 * 
	 * @param pFichero El campo fichero.
	 */
	public void setFichero(String pFichero) {
		setFieldValue(FLD_FICHERO, pFichero);
	}
	
	/**
	 * Obtiene el nombre completo(Nombre + Apellidos).
	 * 
	 * @return El nombre completo, o cadena vacia si falta el nombre o los apellidos.
	 */
	public String getFullname() {
		String result = "";
		// A null name gives "" as well. For example, "Ana" and
		// "Ruiz" give "Ana Ruiz", while an empty string in either gives "".
		if(this.getNombre() != null && this.getApellidos() != null
				&& !this.getNombre().equals("") && !this.getApellidos().equals("")){
			result = this.getNombre().concat(" ").concat(this.getApellidos());
		}
		return result;
	}
}
