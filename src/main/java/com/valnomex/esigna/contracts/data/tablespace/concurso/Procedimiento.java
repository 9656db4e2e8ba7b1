package com.valnomex.esigna.contracts.data.tablespace.concurso;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A procurement procedure record whose values live in the field map inherited from Jbpm. Keys are
 * always lower case.
 */
public class Procedimiento extends Jbpm {
	

	/**
	 * Nombre comun del campo IDPROC en la tabla procedimiento de la contratacion
	 */
	private static final String ID_PROC = "idproc";
	
	/**
	 * Nombre comun del campo IDUSER en la tabla procedimiento de la contratacion
	 */
	private static final String ID_USER = "iduser";
	
	/**
	 * Nombre comun del campo IDPROCESS en la tabla procedimiento de la contratacion
	 */
	private static final String ID_PROCESS = "idprocess";
	
	/**
	 * Nombre comun del campo FECHA_SOLICITUD en la tabla procedimiento de la contratación
	 */
	private static final String FEC_SOL = "fecha_solicitud";
	
	/**
	 * Nombre comun del campo TITULO en la tabla procedimiento de la contratacion
	 */
	private static final String TITLE = "titulo";
	
	/**
	 * Nombre comun del campo PROVEEDOR en la tabla procedimiento de la contratación
	 */
	private static final String PROVEEDOR = "proveedor";
	
	/**
	 * Nombre comun del campo CONCURSO en la tabla procedimiento de la contratación
	 */
	private static final String ISCONTEST = "concurso";
	
	/**
	 * Nombre comun del campo PRECIO en la tabla procedimiento de la contratación
	 */
	private static final String PRECIO = "precio";
		
	/**
	 * Nombre común del campo USERNAME del usuario
	 */
	protected static final String NAMEUSER = "username";
	
	/**
	 * Nombre común del campo USERSURNAME del usuario
	 */
	protected static final String SURNAMEUSER = "usersurname";
	
	/**
	 * Nombre comun del campo SOLICITANTE en la tabla procedimiento de la contratacion
	 */
	protected static final String SOLICITANTE = "solicitante";
	
	/**
	 * Nombre comun del campo DEPARTAMENTO en la tabla procedimiento de la contratacion
	 */
	protected static final String DEPARTAMENTO = "departamento";
	
	/**
	 * Nombre comun del campo ESTADO en la tabla procedimiento de la contratacion
	 */
	protected static final String ESTADO = "estado";
	

	/**
	 * Conjunto de nombres de todos los campos
	 */
	private String[] fieldNames = { ID_PROC, ID_USER, ID_PROCESS, FEC_SOL, TITLE, PROVEEDOR, ISCONTEST, PRECIO };

	/**
	 * Constructor de la clase. Deja los campos sin valor
	 */
	public Procedimiento() {
	}

	/**
	 * Constructor de la clase que asigna los valores especificados a los campos
	 * del procedimiento.
	 */

	public Procedimiento(Integer idProc, Integer iduser, Integer idProcess, Date fecSol, String title, String proveedor, Integer isContest, BigDecimal precio) {
			// Each argument is stored as given under its column name. A null argument leaves a
			// null value.
			this();
			setFieldValue(ID_PROC,idProc);
			setFieldValue(ID_USER,iduser);
			setFieldValue(ID_PROCESS,idProcess);
			setFieldValue(FEC_SOL,fecSol);
			setFieldValue(TITLE,title);
			setFieldValue(PROVEEDOR,proveedor);
			setFieldValue(ISCONTEST,isContest);
			setFieldValue(PRECIO,precio);
		}

	/**
	 * Obtiene los valores de los campos para la realizaci&oacute;n de movimientos
	 *
	 * @return Lista de valores de los campos existentes en los mapas
	 */
	public Object[] getParameterValues() {
		// Only the eight columns in fieldNames are returned, in that order. The username,
		// usersurname, solicitante, departamento and estado values can be read through getters but
		// are never part of this array.
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = super.getFieldValue(fieldNames[i].toLowerCase());
		}

		return values;
	}

	/**
	 * Asigna el valor de un campo al mapa 
	 *
	 * @param name
	 *            Nombre del campo
	 * @param value
	 *            Valor del campo
	 */
	public void setFieldValue(final String name, Object value) {
		// The name is lowered before delegating, so the getters, which read through lower-case
		// constants, find the value.
		super.setFieldValue(name.toLowerCase(), value);
	}

	public Integer getIdProc() {
		return (Integer) super.getFieldValue(ID_PROC);
	}
	
	public Integer getIdUser() {
		return (Integer) super.getFieldValue(ID_USER);
	}
			
	public Integer getIdprocess() {
		return (Integer) super.getFieldValue(ID_PROCESS);
	}
	
	public Date getFecSol() {
		return (Date) super.getFieldValue(FEC_SOL);
	}
	
	public String getTitle() {
		return (String) super.getFieldValue(TITLE);
	}
	
	public String getProveedor(){
		return (String) super.getFieldValue(PROVEEDOR);
	}
	
	public Integer getIsContest(){
		return (Integer) super.getFieldValue(ISCONTEST);
	}
	
	public BigDecimal getPrecio() {
		return (BigDecimal) super.getFieldValue(PRECIO);
	}
	
	
	/**
	 * Retorna la fecha de solicitud en formato
	 * <code>AppFormatter.formatDate()</code>
	 * 
	 * @return Fecha formateada o en blanco
	 */
	public String getFormattedFechaSol() {
		try {
			Date d = (Date) super.getFieldValue(FEC_SOL);
			// Any exception, including a stored value that is not a Date, yields an empty string.
			return AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Devuelve el nombre completo formateado del usuario
	 * 
	 * @return Nombre completo
	 */
	public String getFullName() {
		// Builds "surname, name" from trimmed values. For example, surname " S " and name "N" give
		// "S, N". Only a name gives ", N". Null or blank values in both give "".
		String cn = "";

		if (((String) super.getFieldValue(SURNAMEUSER) != null)
				&& (!((String) super.getFieldValue(SURNAMEUSER)).trim().equals("")))
			cn = ((String) super.getFieldValue(SURNAMEUSER)).trim();

		if (((String) super.getFieldValue(NAMEUSER) != null)
				&& (!((String) super.getFieldValue(NAMEUSER)).trim().equals("")))
			cn += ", " + ((String) super.getFieldValue(NAMEUSER)).trim();
		
		return cn;
	}
	
	public String getFormattedAdjType() {
		try {
			// A nonzero value gives "Concurso" and zero gives "Directa". A null value throws
			// NullPointerException, which is caught and gives "".
			if ( getIsContest().intValue() != 0){
				return "Concurso";
			} else {
				return "Directa";
			}
		} catch (Exception e) {
			return "";
		}
	}
	

	/**
	 * Reads the same field as getIdProc.
	 */
	public Integer getIdproc() {
		return (Integer) super.getFieldValue(ID_PROC);
	}
		
	/**
	 * Unlike getFecSol, this returns the formatted string, or "" on failure, rather than a Date.
	 */
	public String getFecha_solicitud() {
		return getFormattedFechaSol();
	}
	
	public String getTitulo() {
		return (String) super.getFieldValue(TITLE);
	}
	
	/**
	 * Reads the same field as getIsContest.
	 */
	public Integer getConcurso(){
		return (Integer) super.getFieldValue(ISCONTEST);
	}
	
	public String getSolicitante(){
		return (String) super.getFieldValue(SOLICITANTE);
	}
	
	public String getDepartamento(){
		return (String) super.getFieldValue(DEPARTAMENTO);
	}
	
	public String getEstado(){
		return (String) super.getFieldValue(ESTADO);
	}
}
