package com.valnomex.esigna.asp.data.tablespace.contratoServicios;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Model for one ContratoServicios row. Values live in a map keyed by lowercase field name, and
 * fieldNames fixes the order in which getParameterValues returns them.
 */
public class ContratoServicios implements DAOModel, Serializable {

	/**
	 * Keep these constants lowercase. setFieldValue stores keys lowercased, but the getters look
	 * up the constants as written, so a mixed-case constant would make its getter return null.
	 */
	protected static final String FLD_IDCONTRATO = "idcontrato";
	protected static final String FLD_IDCONTRATOTYPE = "idcontratotype";
	protected static final String FLD_IDUSER = "iduser";
	protected static final String FLD_IDDOCUMENT = "iddocument";
	protected static final String FLD_FECALTA = "fecalta";
	protected static final String FLD_FECBAJA = "fecbaja";
	protected static final String FLD_FECMOD = "fecmod";
	protected static final String FLD_FECINI = "fecini";
	protected static final String FLD_FECFIN = "fecfin";

	// Colección de nombres de campos
	private String fieldNames[] = { FLD_IDCONTRATO, FLD_IDCONTRATOTYPE,
			FLD_IDUSER, FLD_IDDOCUMENT, FLD_FECALTA, FLD_FECBAJA, FLD_FECMOD,
			FLD_FECINI, FLD_FECFIN };

	// Repositorio de los campos del registro con su valor
	private HashMap fields = new HashMap();

	/***************************************************************************
	 * Constructor por defecto de la clase
	 */
	public ContratoServicios() {
	}

	/***************************************************************************
	 * Constructor de la clase con valor de clave principal.
	 * 
	 * @param idcontrato
	 *            Identificador principal
	 */
	public ContratoServicios(Integer idcontrato) {
		// Only the key is set, so every other getter returns null until a value is stored.
		this.setFieldValue(FLD_IDCONTRATO, idcontrato);
	}

	/***************************************************************************
	 * Constructor de la clase con valores testeados al objeto. Setea todos los valores
	 * al objeto.
	 * 
	 * @param idcontrato
	 *            identificador principal
	 * @param idcontratotype 
	 *            identificador tipo de contrato -> ContratoTarifario
	 * @param iduser 
	 *            identificador de la Organización
	 * @param iddocument 
	 *            identificador del documento contrato
	 * @param fecalta 
	 *            fecha de alta
	 * @param fecbaja 
	 *            fecha de baja (opt)
	 * @param fecmod 
	 *            fecha de última modificación (opt)
	 * @param fecini
	 *            fecha de inicio del contrato
	 * @param fecfin
	 * 			  fecha fin del contrato
	 */
	public ContratoServicios(Integer idcontrato, Integer idcontratotype, 
			Integer iduser, Integer iddocument, Date fecalta, Date fecbaja,
			Date fecmod, Date fecini, Date fecfin) {
		this.setFieldValue(FLD_IDCONTRATO, idcontrato);
		this.setFieldValue(FLD_IDCONTRATOTYPE, idcontratotype);
		this.setFieldValue(FLD_IDUSER, iduser);
		this.setFieldValue(FLD_IDDOCUMENT, iddocument);
		this.setFieldValue(FLD_FECALTA, fecalta);
		this.setFieldValue(FLD_FECBAJA, fecbaja);
		this.setFieldValue(FLD_FECMOD, fecmod);
		this.setFieldValue(FLD_FECINI, fecini);
		this.setFieldValue(FLD_FECFIN, fecfin);
	}

	/***************************************************************************
	 * Obtiene todos los valores de propiedad del objeto en un array de objetos.
	 * 
	 * @return Colección de valores
	 */
	public Object[] getParameterValues() {
		// The result has one slot per entry in fieldNames, in that order (nine here). A field
		// never set gives null in its slot. INS_RECORD receives this array as is, so reordering
		// fieldNames changes which value binds to which placeholder.
		Object names[] = new Object[this.fieldNames.length];

		for (int i = 0; i < this.fieldNames.length; i++)
			names[i] = this.fields.get(this.fieldNames[i].toLowerCase());

		return names;
	}

	/***************************************************************************
	 * Establece el valor del field definido por "name" con el nuevo valor
	 * 
	 * @param name
	 *            Nombre de campo idcontrato, idcontratotype, iduser, iddocument, fecalta, fecbaja, fecmod, 
	 *            fecini, fecfin
	 * @param value
	 *            Nuevo valor del campo
	 */
	public void setFieldValue(String name, Object value) {
		// Lowercasing the name makes "IDUSER" and "iduser" the same entry. A null name throws
		// NullPointerException, while a null value is stored as an explicit null.
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}

	/***************************************************************************
	 * Devuelve el Field idcontrato del objeto
	 * 
	 * @return idcontrato
	 */
	public Integer getIdcontrato() {
		// The getters cast without checking, so a value of another type stored under this name
		// fails here with ClassCastException.
		return (Integer) this.fields.get(FLD_IDCONTRATO);
	}

	/***************************************************************************
	 * Devuelve el Field idcontratotype del objeto
	 * 
	 * @return idcontratotype
	 */
	public Integer getIdcontratotype() {
		return (Integer) this.fields.get(FLD_IDCONTRATOTYPE);
	}

	/***************************************************************************
	 * Devuelve el Field iduser del objeto
	 * 
	 * @return iduser
	 */
	public Integer getIduser() {
		return (Integer) this.fields.get(FLD_IDUSER);
	}

	/***************************************************************************
	 * Devuelve el Field iddocument del objeto
	 * 
	 * @return iddocument
	 */
	public Integer getIddocument() {
		return (Integer) this.fields.get(FLD_IDDOCUMENT);
	}

	/***************************************************************************
	 * Devuelve el Field fecalta del objeto
	 * 
	 * @return fecalta
	 */
	public Date getFecalta() {
		return (Date) this.fields.get(FLD_FECALTA);
	}

	/***************************************************************************
	 * Devuelve el Field fecbaja del objeto
	 * 
	 * @return fecbaja
	 */
	public Date getFecbaja() {
		return (Date) this.fields.get(FLD_FECBAJA);
	}

	/***************************************************************************
	 * Devuelve el Field fecmod del objeto
	 * 
	 * @return fecmod
	 */
	public Date getFecmod() {
		return (Date) this.fields.get(FLD_FECMOD);
	}
	
	/***************************************************************************
	 * Devuelve el campo fecini del objeto
	 * 
	 * @return fecini
	 */
	public Date getFecini() {
		return (Date) this.fields.get(FLD_FECINI);
	}

	/***************************************************************************
	 * Devuelve el Field fecfin del objeto
	 * 
	 * @return fecfin
	 */
	public Date getFecfin() {
		return (Date) this.fields.get(FLD_FECFIN);
	}

}
