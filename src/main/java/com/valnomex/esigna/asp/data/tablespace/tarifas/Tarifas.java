package com.valnomex.esigna.asp.data.tablespace.tarifas;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/*******************************************************************************
 * Implementación del Modelo de Datos Tarifas. Implementa el modelo de datos
 * definido para la tabla de Tarifas de servicios con Identificación y precio base 
 * de dicho servicio.
 */

public class Tarifas implements DAOModel, Serializable {

	/**
	 * These constants must stay lowercase. setFieldValue lowercases keys, and the getters look up
	 * the constants as written.
	 */
	protected static final String FLD_IDTARIFA = "idtarifa";
	protected static final String FLD_TARIFA = "tarifa";

	// Colección de nombres de campos
	private String fieldNames[] = { FLD_IDTARIFA, FLD_TARIFA };

	// Repositorio de los campos del registro con su valor
	private HashMap fields = new HashMap();

	/***************************************************************************
	 * Constructor por defecto de la clase
	 */
	public Tarifas() {
	}

	/***************************************************************************
	 * Constructor de la clase con valor de clave principal.
	 * 
	 * @param idtarifa
	 *            Identificador principal
	 */
	public Tarifas(Integer idtarifa) {
		// Only the key is set, so getTarifa returns null until a value is stored.
		this.setFieldValue(FLD_IDTARIFA, idtarifa);
	}

	/***************************************************************************
	 * Constructor de la clase con valores testeados al objeto. Setea todos los valores
	 * al objeto.
	 * 
	 * @param idtarifa
	 *            identificador principal
	 * @param tarifa
	 *            valor de la Tarifa
	 */
	public Tarifas(Integer idtarifa, Integer tarifa) {
		this.setFieldValue(FLD_IDTARIFA, idtarifa);
		this.setFieldValue(FLD_TARIFA, tarifa);
	}

	/***************************************************************************
	 * Obtiene todos los valores de propiedad del objeto en un array de objetos.
	 * 
	 * @return Colección de valores
	 */
	public Object[] getParameterValues() {
		// Returns two slots in fieldNames order, idtarifa then tarifa. Unset fields give null.
		// INS_RECORD binds this array directly, so the order must match its placeholders.
		Object names[] = new Object[this.fieldNames.length];

		for (int i = 0; i < this.fieldNames.length; i++)
			names[i] = this.fields.get(this.fieldNames[i].toLowerCase());

		return names;
	}
	
	/***************************************************************************
	 * Establece el valor del field definido por "name" con el nuevo valor
	 * 
	 * @param name
	 *            Nombre de campo idtarifa, tarifa
	 * @param value
	 *            Nuevo valor del campo
	 */
	public void setFieldValue(String name, Object value) {
		// Keys are lowercased, so any casing of a name reaches the same entry. A null name throws
		// NullPointerException.
		this.fields.remove(name.toLowerCase());
		this.fields.put(name.toLowerCase(), value);
	}

	/***************************************************************************
	 * Devuelve el Field idtarifa del objeto
	 * 
	 * @return idtarifa
	 */
	public Integer getIdtarifa() {
		return (Integer) this.fields.get(FLD_IDTARIFA);
	}

	/***************************************************************************
	 * Devuelve el Field tarifa del objeto
	 * 
	 * @return tarifa
	 */
	public Integer getTarifa() {
		return (Integer) this.fields.get(FLD_TARIFA);
	}
	

}
