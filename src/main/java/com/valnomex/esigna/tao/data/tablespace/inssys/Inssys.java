package com.valnomex.esigna.tao.data.tablespace.inssys;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p><b>T&iacute;tulo</b>:         Bean de acceso a la tabla Inssys.</p>
 * <p><b>Descripci&oacute;n</b>:    Bean que representa la estructura de la tabla Inssys y
 *                           que permite la transportacion de datos referentes a los campos de esta.</p>
 */
public class Inssys implements DAOModel, Serializable {
	/**
	 * <Nombres de los campos de la tabla> Llaves de
	 * acceso para poder tomar
	 * los valores de cada campo dentro del hash
	 * que representa un registro de esta tabla.
	 */
	protected static final String FLD_DBOID = "dboid";
	/**
	 * Keys are stored and read exactly as given, with no lower-casing as Oid does, so
	 * setFieldValue callers must use these lower-case names.
	 */
	protected static final String FLD_SECACTIVE = "secactive";
	protected static final String FLD_SYSCOD = "syscod";
	/**
	 * <Arreglo de tipo String que almacena los nombres de los campos que
	 * pertenecen a la tabla>
	 */
	private String[] fieldNames = {FLD_DBOID, FLD_SECACTIVE,FLD_SYSCOD };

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
	public Inssys() {
	}

	/**
	 * <Constuctor personalizado - Instancia un objeto de este tipo e inicializa sus
	 * campos> Constructor con el cual se pueden colocar los valores iniciales que poseerán los
	 * campos que contiene el bean.
	 */
	public Inssys(String dboid , String secactive , Integer syscod ) {
		// dboid and secactive are kept as String and syscod as Integer, which are the types the
		// getters cast to.
		setFieldValue(FLD_DBOID, dboid);
		setFieldValue(FLD_SECACTIVE, secactive);
		setFieldValue(FLD_SYSCOD, syscod);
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
			// Slots follow fieldNames order: dboid, secactive, syscod. A field that was never set,
			// or was set under another spelling, yields null.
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
		// Removing before put leaves the map as put alone would, and HashMap also accepts a null
		// fieldName as a key.
		this.fields.remove(fieldName);
		this.fields.put(fieldName, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>dboid</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo dboid
	 */
	public String getDboid() {
		// The cast throws ClassCastException if setFieldValue stored something other than a String
		// under this key.
		return (String) this.fields.get(FLD_DBOID);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>dboid</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo dboid
	 */
	public void setDboid(String value) {
		setFieldValue(FLD_DBOID, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>secactive</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo secactive
	 */
	public String getSecactive() {
		return (String) this.fields.get(FLD_SECACTIVE);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>secactive</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo secactive
	 */
	public void setSecactive(String value) {
		setFieldValue(FLD_SECACTIVE, value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>syscod</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo syscod
	 */
	public Integer getSyscod() {
		// The cast throws ClassCastException if a non-Integer was stored under syscod.
		return (Integer) this.fields.get(FLD_SYSCOD);
	}

	/**
	 * <Establece el valor del campo de la entidad mapeada por esta clase> Establece el valor de la
	 * columna <code>syscod</code> de la entidad mapeada
	 * por esta clase.
	 * @param value el nuevo valor del campo syscod
	 */
	public void setSyscod(Integer value) {
		setFieldValue(FLD_SYSCOD, value);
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
			auxRet = new StringBuffer("Inssys");

			// Values are appended with no separator, and unset fields print as "null". For
			// example, dboid "A", secactive "S" and syscod 3 give "InssysAS3".
			auxRet.append(this.getDboid()).
				append(this.getSecactive()).
				append(this.getSyscod());

			retAtt = auxRet;
		}	finally	{
			// Clearing auxRet does not affect the result, since retAtt still refers to the same
			// buffer.
			auxRet = null;
		}

		return retAtt.toString();
	}
}
