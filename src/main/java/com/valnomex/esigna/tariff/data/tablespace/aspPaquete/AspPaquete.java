package com.valnomex.esigna.tariff.data.tablespace.aspPaquete;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Data model for the <code>AspPaquete</code> table.
 *
 * Keeps the value of each field of this table, stored by field name.
 *
 *
 */

public class AspPaquete implements DAOModel, Serializable {
  protected static final String FLD_IDPAQUETE = "idpaquete";
  protected static final String FLD_TARIFA = "tarifa";
  protected static final String FLD_DESCRIPCION = "descripcion";
  protected static final String FLD_CONDICIONES = "condiciones";
  
  /**
   * The order of this array sets the order of the values from getParameterValues, and insertRecord
   * binds them to INS_RECORD in that order. Reordering it reorders the SQL parameters.
   */
  private String[] fieldNames = {
    FLD_IDPAQUETE,
    FLD_TARIFA,
    FLD_DESCRIPCION,
    FLD_CONDICIONES
  };

  /**
   * Keyed by the FLD_ names. A field that was never set has no entry and reads back as null.
   */
  private HashMap fields = new HashMap();

  /** Empty constructor. Initialized empty. */
  public AspPaquete() {}

  /**
   * Constructor with the PrimaryKey.
   */
  public AspPaquete(
    Integer idpaquete,
    Integer tarifa
  ) {
    // Only the key pair is set here. descripcion and condiciones stay null until they are set.
    setFieldValue(FLD_IDPAQUETE, idpaquete);
    setFieldValue(FLD_TARIFA, tarifa);
  }

  /**
   * Constructor with all the values.
   */
  public AspPaquete(
    Integer idpaquete,
    Integer tarifa,
    String descripcion,
    String condiciones
  ) {
    setFieldValue(FLD_IDPAQUETE, idpaquete);
    setFieldValue(FLD_TARIFA, tarifa);
    setFieldValue(FLD_DESCRIPCION, descripcion);
    setFieldValue(FLD_CONDICIONES, condiciones);
  }

  /**
   * returns an array with all the values stored in the class.
   * It can be used to execute DAO methods.
   */
  public Object[] getParameterValues() {
    // There is always one slot per name in fieldNames, four here. Unset fields give null in their
    // slot.
    Object values[] = new Object[fieldNames.length];
    for (int i=0;i<fieldNames.length;i++) {
      values[i]=fields.get(fieldNames[i]);
    }
    return values;
  }

  /**
   * Stores the value of the specified field.
   */
  public void setFieldValue(String name,Object value) {
    // A later value for the same name replaces the earlier one.
    fields.remove(name);
    fields.put(name,value);
  }

  /**
   * Idpaquete
   */
  public Integer getIdpaquete() {
    // The cast throws ClassCastException if setFieldValue stored a non-Integer under this name.
    return (Integer)fields.get(FLD_IDPAQUETE);
  }
  /**
   * Idpaquete
   */
  public void setIdpaquete(Integer value) {
    setFieldValue(FLD_IDPAQUETE,value);
  }

  /**
   * Tarifa
   */
  public Integer getTarifa() {
    return (Integer)fields.get(FLD_TARIFA);
  }
  /**
   * Tarifa
   */
  public void setTarifa(Integer value) {
    setFieldValue(FLD_TARIFA,value);
  }

  /**
   * Descripcion
   */
  public String getDescripcion() {
    return (String)fields.get(FLD_DESCRIPCION);
  }
  /**
   * Descripcion
   */
  public void setDescripcion(String value) {
    setFieldValue(FLD_DESCRIPCION,value);
  }

  /**
   * Condiciones
   */
  public String getCondiciones() {
    return (String)fields.get(FLD_CONDICIONES);
  }
  /**
   * Condiciones
   */
  public void setCondiciones(String value) {
    setFieldValue(FLD_CONDICIONES,value);
  }

}
