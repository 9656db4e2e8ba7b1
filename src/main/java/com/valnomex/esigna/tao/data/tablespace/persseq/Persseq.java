package com.valnomex.esigna.tao.data.tablespace.persseq;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * <p><b>T&iacute;tulo</b>:         Bean de acceso a la tabla Persseq.</p>
 * <p><b>Descripci&oacute;n</b>:    Bean que representa la estructura de la tabla Persseq y
 *                           que permite la transportacion de datos referentes a los campos de esta.</p>
 */
public class Persseq implements DAOModel, Serializable {
	/**
	 * <Nombres de los campos de la tabla> Llaves de
	 * acceso para poder tomar
	 * los valores de cada campo dentro del hash
	 * que representa un registro de esta tabla.
	 */
	protected static final String FLD_CONNECTID = "connectid";
	/**
	 * Keys are case-sensitive and match the names in fieldNames, which sets the order of parameter
	 * values.
	 */
	protected static final String FLD_KEEPED = "keeped";
	protected static final String FLD_LASTUSED = "lastused";
	protected static final String FLD_MACHINE = "machine";
	protected static final String FLD_PERSSEQ = "persseq";
	/**
	 * <Arreglo de tipo String que almacena los nombres de los campos que
	 * pertenecen a la tabla>
	 */
	private String[] fieldNames = {FLD_CONNECTID, FLD_KEEPED,FLD_LASTUSED,FLD_MACHINE,FLD_PERSSEQ };

	/**
	 * Estructura sobre la cual se harán los movimientos de datos referentes
	 * a los campos del bean
	 */
	private HashMap fields = new HashMap();

	/**
	 * <Constuctor vació -  Instancia un objeto de este tipo> Constructor vacío para poder utilizar los métodos
	 * set en el momento en que sea necesario pasarle los valores a los
	 * campos que contendrá el bean.
	 */
	public Persseq() {
	}

	/**
	 * <Constuctor personalizado - Instancia un objeto de este tipo e inicializa sus
	 * campos> Constructor con el cual se pueden colocar los valores iniciales que poseerán los
	 * campos que contiene el bean.
	 */
	public Persseq(Integer connectid , Integer keeped , Date lastused , String machine , Integer persseq ) {
		// Each value goes in under its own key, so argument order here does not affect
		// getParameterValues.
		setFieldValue(FLD_CONNECTID, connectid);
		setFieldValue(FLD_KEEPED, keeped);
		setFieldValue(FLD_LASTUSED, lastused);
		setFieldValue(FLD_MACHINE, machine);
		setFieldValue(FLD_PERSSEQ, persseq);
	}

	/**
	 * <Metodo que retorna un arreglo que contiene los valores de los campos de la tabla> Este metodo
	 * recorre el arreglo que contiene la definición de los campos de la tabla y a
	 * medida que los va consultando en el hash de datos, va llenando otro arreglo
	 * con los parametros que se deben pasar a los metodos de <code>daoGeneric</code>.
	 * @return  un arreglo que contiene los valores de los campos de la tabla
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];

		for (int i=0; i<this.fieldNames.length; i++) {
			// Slots follow connectid, keeped, lastused, machine, persseq. insertRecord binds this
			// array as it is, so INS_RECORD's placeholders must follow the same order.
			values[i] = this.fields.get(this.fieldNames[i]);
		}

		return values;
	}

	/**
	 * <Coloca el valor de un <b>campo</b> en la estructura <code>fields</code>
	 * (Estructura del bean) > El metodo busca un elemento de la estructura <code>fields</code> que
	 * contiene los <code>Campos</code> de esta clase y los <code>Valores</code> para cada
	 * campo del bean
	 * y asignar un nuevo valor al mismo, basado en su <b>nombre_campo</b>.
	 * @param fieldName la llave o identificador del campo
	 * @param value el nuevo valor del campo
	 */
	public void setFieldValue(String fieldName, Object value) {
		// Removing before put leaves the map as put alone would; keys are not lower-cased.
		this.fields.remove(fieldName);
		this.fields.put(fieldName, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>connectid</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo connectid
	 */
	public Integer getConnectid() {
		// The null check does not change the result, because casting null also yields null.
		if (this.fields.get(FLD_CONNECTID) == null) {
			return null;
		}
		return (Integer) this.fields.get(FLD_CONNECTID);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>connectid</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo connectid
	 */
	public void setConnectid(Integer value) {
		setFieldValue(FLD_CONNECTID, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>keeped</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo keeped
	 */
	public Integer getKeeped() {
		// The cast throws ClassCastException if a non-Integer was stored under keeped.
		return (Integer) this.fields.get(FLD_KEEPED);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>keeped</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo keeped
	 */
	public void setKeeped(Integer value) {
		setFieldValue(FLD_KEEPED, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>lastused</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo lastused
	 */
	public Date getLastused() {
		// The cast throws ClassCastException if lastused holds something other than a
		// java.util.Date.
		return (Date) this.fields.get(FLD_LASTUSED);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>lastused</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo lastused
	 */
	public void setLastused(Date value) {
		setFieldValue(FLD_LASTUSED, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>machine</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo machine
	 */
	public String getMachine() {
		return (String) this.fields.get(FLD_MACHINE);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>machine</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo machine
	 */
	public void setMachine(String value) {
		setFieldValue(FLD_MACHINE, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>persseq</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo persseq
	 */
	public Integer getPersseq() {
		return (Integer) this.fields.get(FLD_PERSSEQ);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>persseq</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo persseq
	 */
	public void setPersseq(Integer value) {
		setFieldValue(FLD_PERSSEQ, value);
	}

	/**
	 * <Metodo para regresar el valor formateado del campo de la instancia> El metodo regresa el valor formateado del <code>lastused</code> establecido en la instancia de esta clase.
	 * @return una cadena de texto con el valor formateado del campo <code>lastused</code>
	 */
	public String getFormattedLastused() {
		try {
			// Any failure, including a non-Date stored under lastused, makes this method return an
			// empty string instead of throwing.
			Date d = (Date) this.fields.get(FLD_LASTUSED);
			return AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * <Regresa los valores de los <b>campos</b>> toString de la clase Sobreescribe el metodo implementado por java.lang.Object para obtener la
	 * informacion prinicpal de esta entidad.
	 * @return valores de todos los campos en una cadena de texto.
	 */
	public String toString() {
		StringBuffer retAtt = null;
		StringBuffer auxRet = null;
		try {
			auxRet = new StringBuffer("Persseq");

			// Values are appended with no separator. For example, connectid 7, keeped 0, lastused
			// unset, machine "M1" and persseq 3 give "Persseq70nullM13".
			auxRet.append(this.getConnectid()).
				append(this.getKeeped()).
				append(this.getLastused()).
				append(this.getMachine()).
				append(this.getPersseq());

			retAtt = auxRet;
		}	finally	{
			// Clearing auxRet does not affect the result, since retAtt still refers to the same
			// buffer.
			auxRet = null;
		}

		return retAtt.toString();
	}
}
