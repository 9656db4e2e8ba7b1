package com.valnomex.esigna.tariff.data.tablespace.aspServicios;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Data model for the <code>ASPSERVICIOSCONTRATADOS</code> table.
 *
 * Keeps the value of each field of this table, stored by field name.
 *
 *
 */

public class AspServiciosContratados implements DAOModel, Serializable {
  /**
   * insertRecord in the DAO writes the new id under the literal "id", so this value must stay
   * "id".
   */
  protected static final String FLD_ID = "id";
  protected static final String FLD_IDCONTRATO = "idcontrato";
  protected static final String FLD_IDDIAG = "iddiag";
  protected static final String FLD_IDTARIFA = "idtarifa";
  protected static final String FLD_IDOFERTA = "idoferta";
  protected static final String FLD_IDPAQUETE = "idpaquete";
  protected static final String FLD_CANTIDAD = "cantidad";
  
  /**
   * This order sets the getParameterValues order that INS_RECORD binds: id first, cantidad last.
   * Changing it shifts every SQL parameter.
   */
  private String[] fieldNames = {
    FLD_ID,
    FLD_IDCONTRATO,
    FLD_IDDIAG,
    FLD_IDTARIFA,
    FLD_IDOFERTA,
    FLD_IDPAQUETE,
    FLD_CANTIDAD
  };

  /**
   * Keyed by the FLD_ names. A field never set reads back as null.
   */
  private HashMap fields = new HashMap();

  /** Empty constructor. Initialized empty. */
  public AspServiciosContratados() {}

  /**
   * Constructor with the PrimaryKey.
   */
  public AspServiciosContratados(
    Integer id
  ) {
    // Only id is set. Every other field reads as null.
    setFieldValue(FLD_ID, id);
  }

  /**
   * Constructor with all the values except cantidad.
   */
  public AspServiciosContratados(
    Integer id,
    Integer idcontrato,
    Integer iddiag,
    Integer idtarifa,
    Integer idoferta,
    Integer idpaquete
  ) {
    // cantidad is left unset, so it is passed as null when the record is inserted.
    setFieldValue(FLD_ID, id);
    setFieldValue(FLD_IDCONTRATO, idcontrato);
    setFieldValue(FLD_IDDIAG, iddiag);
    setFieldValue(FLD_IDTARIFA, idtarifa);
    setFieldValue(FLD_IDOFERTA, idoferta);
    setFieldValue(FLD_IDPAQUETE, idpaquete);
  }

  /**
   * Constructor with all the values.
   */
  public AspServiciosContratados(
    Integer id,
    Integer idcontrato,
    Integer iddiag,
    Integer idtarifa,
    Integer idoferta,
    Integer idpaquete,
    Integer cantidad
  ) {
    setFieldValue(FLD_ID, id);
    setFieldValue(FLD_IDCONTRATO, idcontrato);
    setFieldValue(FLD_IDDIAG, iddiag);
    setFieldValue(FLD_IDTARIFA, idtarifa);
    setFieldValue(FLD_IDOFERTA, idoferta);
    setFieldValue(FLD_IDPAQUETE, idpaquete);
    setFieldValue(FLD_CANTIDAD, cantidad);
  }

  /**
   * returns an array with all the values stored in the class.
   * It can be used to execute DAO methods.
   */
  public Object[] getParameterValues() {
    // There is always one slot per name, seven here, with null for unset fields.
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
   * Id
   */
  public Integer getId() {
    // The cast throws ClassCastException if a non-Integer was stored under this name.
    return (Integer)fields.get(FLD_ID);
  }
  /**
   * Id
   */
  public void setId(Integer value) {
    setFieldValue(FLD_ID,value);
  }

  /**
   * Idcontrato
   */
  public Integer getIdcontrato() {
    return (Integer)fields.get(FLD_IDCONTRATO);
  }
  /**
   * Idcontrato
   */
  public void setIdcontrato(Integer value) {
    setFieldValue(FLD_IDCONTRATO,value);
  }

  /**
   * Iddiag
   */
  public Integer getIddiag() {
    return (Integer)fields.get(FLD_IDDIAG);
  }
  /**
   * Iddiag
   */
  public void setIddiag(Integer value) {
    setFieldValue(FLD_IDDIAG,value);
  }

  /**
   * Idtarifa
   */
  public Integer getIdtarifa() {
    return (Integer)fields.get(FLD_IDTARIFA);
  }
  /**
   * Idtarifa
   */
  public void setIdtarifa(Integer value) {
    setFieldValue(FLD_IDTARIFA,value);
  }

  /**
   * Idoferta
   */
  public Integer getIdoferta() {
    return (Integer)fields.get(FLD_IDOFERTA);
  }
  /**
   * Idoferta
   */
  public void setIdoferta(Integer value) {
    setFieldValue(FLD_IDOFERTA,value);
  }

  /**
   * Idpaquete
   */
  public Integer getIdpaquete() {
    return (Integer)fields.get(FLD_IDPAQUETE);
  }
  /**
   * Idpaquete
   */
  public void setIdpaquete(Integer value) {
    setFieldValue(FLD_IDPAQUETE,value);
  }

  /**
   * Cantidad
   */
  public Integer getCantidad() {
    return (Integer)fields.get(FLD_CANTIDAD);
  }
  /**
   * Cantidad
   */
  public void setCantidad(Integer value) {
    setFieldValue(FLD_CANTIDAD,value);
  }

}
