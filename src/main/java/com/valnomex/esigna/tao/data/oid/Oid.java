package com.valnomex.esigna.tao.data.oid;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p><b>T&iacute;tulo</b>:         Bean de acceso a la tabla Oid.</p>
 * <p><b>Descripci&oacute;n</b>:    Bean que representa la estructura de la tabla Oid y
 *                           que permite la transportacion de datos referentes a los campos de esta.</p>
 */
public class Oid implements DAOModel, Serializable {
	/**
	 * <Nombres de los campos de la tabla> Llaves de
	 * acceso para poder tomar
	 * los valores de cada campo dentro del hash
	 * que representa un registro de esta tabla.
	 */
	protected static final String FLD_ID = "id";
	/**
	 * <Arreglo de tipo String que almacena los nombres de los campos que
	 * pertenecen a la tabla>
	 */
	private String[] fieldNames = {"id" };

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
	public Oid() {
	}

	/**
	 * <Constuctor personalizado - Instancia un objeto de este tipo e inicializa sus
	 * campos> Constructor con el cual se pueden colocar los valores iniciales que poseerán los
	 * campos que contiene el bean.
	 */
	public Oid(Integer id ) {
		// The value goes through setFieldValue, so it is stored under the lower-cased key like
		// every other field of this bean.
		this.setFieldValue("id", id);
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
			// Names are lower-cased on lookup to match setFieldValue, which lower-cases on store.
			// A field that was never set leaves null in its slot, and slots follow the order of
			// fieldNames.
			values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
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
		// Keys are lower-cased, so "ID" and "id" name the same entry. Removing before put leaves
		// the map as put alone would, and a null fieldName throws NullPointerException.
		this.fields.remove(fieldName.toLowerCase());
		this.fields.put(fieldName.toLowerCase(), value);
	}

	/**
	 * <Toma el valor del campo q se encuentra mapeado en la clase> Toma el valor de la
	 * columna <code>id</code> de la entidad mapeada
	 * por esta clase.
	 * @return el valor establecido al campo id
	 */
	public String getId() {
		Object value = this.fields.get(FLD_ID);
		return value == null ? null : value.toString();
	}
}
