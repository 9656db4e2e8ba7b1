package com.valnomex.esigna.tariff.data.tablespace.aspTarifaPaquete;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Relaci&oacute;n n:m entre Tarifas y Paquetes.<br>
 * Tabla: AspTarifaPaquete
 */
public class AspTarifaPaquete implements DAOModel, Serializable {

	/**
	 * Constante que representa la propiedad idpaquete
	 */
	protected static final String FLD_IDPAQUETE = "idpaquete";

	/**
	 * Constante que representa la propiedad idtarifa
	 */
	protected static final String FLD_IDTARIFA = "idtarifa";

	/**
	 * This order sets the order of getParameterValues, which is idpaquete then idtarifa. The
	 * INS_RECORD placeholders must follow it.
	 */
	private String[] fieldNames = {"idpaquete","idtarifa"};

	/**
	 * Values are kept by field name. A field never set reads as null.
	 */
	private HashMap fields = new HashMap();

	/**
	 * Creates a new AspTarifaPaquete instance.
	 */
	public AspTarifaPaquete() {
	}

	/**
	 * Builds a link between one package and one tariff. Both ids form the key.
	 */
	public AspTarifaPaquete(Integer idpaquete, Integer idtarifa) {
		setFieldValue(FLD_IDPAQUETE, idpaquete );
		setFieldValue(FLD_IDTARIFA, idtarifa );
	}

    /**
     * Always returns one slot per entry of fieldNames. An unset field yields null in its slot.
     */
    public java.lang.Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];
        Object value;
        for (int i=0;i<fieldNames.length;i++) {
          value = fields.get(fieldNames[i]);
          values[i] = value;
        }//end for
        return values;
    }

    /**
     * A later value replaces an earlier one under the same name. Names outside fieldNames are
     * stored but never reach getParameterValues.
     */
    public void setFieldValue(String name,Object value) {
		fields.remove(name);
		fields.put(name,value);

    }

	/**
	 * Obtiene el identificativo del Paquete (PK)
	 */
	public Integer getIdpaquete() {
		// Throws ClassCastException if a non-Integer was stored under this name through
		// setFieldValue.
		return (Integer)fields.get(FLD_IDPAQUETE);
	}

	/**
	 * Asigna el identificativo del Paquete (PK)
	 * @param value Integer a asignar.
	 */
	public void setIdpaquete(Integer value) {
		setFieldValue(FLD_IDPAQUETE,value);
	}

	/**
	 * Obtiene el identificativo de la Tarifa  (PK)
	 */
	public Integer getIdtarifa() {
		return (Integer)fields.get(FLD_IDTARIFA);
	}

	/**
	 * Asigna el identificativo de la Tarifa (PK)
	 * @param value Integer a asignar.
	 */
	public void setIdtarifa(Integer value) {
		setFieldValue(FLD_IDTARIFA,value);
	}
}
