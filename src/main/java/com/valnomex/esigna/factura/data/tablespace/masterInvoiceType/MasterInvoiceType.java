/*
 * Holds one invoice-type row as a map from column-name keys to values. The typed getters and
 * setters all read and write that map, and the setters go through setFieldValue.
 * getParameterValues returns the values in the fixed order idtype, descripcion, and
 * MasterInvoiceTypeDAOGeneric.insertRecord passes them in that order as its insert parameters.
 */
package com.valnomex.esigna.factura.data.tablespace.masterInvoiceType;

/**
 * Esta clase es la encargada de definir el modelo de la base de datos.
 */
public class MasterInvoiceType implements com.valnomex.esigna.api.data.DAOModel, java.io.Serializable
{
  protected static final String FLD_IDTYPE = "idtype";

  protected static final String FLD_DESCRIPCION = "descripcion";

  /**
   * The order of this array is the order getParameterValues uses, so a new column is only sent to
   * the insert if it is also added here.
   */
  private String[] fieldNames = { FLD_IDTYPE,FLD_DESCRIPCION };

  /**
   * Keys are the FLD_ constants and values are untyped, so each getter casts; a value of the wrong
   * type stored through setFieldValue fails with ClassCastException when it is read back.
   */
  private java.util.HashMap fields = new java.util.HashMap();

  public MasterInvoiceType()
  {
  }

  public MasterInvoiceType(java.lang.Integer pIdtype)
  {
    setFieldValue(FLD_IDTYPE, pIdtype);
  }

  public MasterInvoiceType(java.lang.Integer pIdtype, java.lang.String pDescripcion)
  {
    setFieldValue(FLD_IDTYPE, pIdtype);
    setFieldValue(FLD_DESCRIPCION, pDescripcion);
  }

  public Object[] getParameterValues()
  {
    Object[] values = new Object[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++)
      values[i] = fields.get(fieldNames[i]);

    return (values);
  }

  /**
   * A null value is stored as a mapping, so the field reads back as null, exactly like a field
   * that was never set.
   */
  public void setFieldValue(String pField, Object pValue)
  {
    this.fields.remove(pField);
    this.fields.put(pField, pValue);
  }

  public java.lang.Integer getIdtype()
  {
    return (Integer)this.fields.get(FLD_IDTYPE);
  }

  public void setIdtype(java.lang.Integer pIdtype)
  {
    setFieldValue(FLD_IDTYPE, pIdtype);
  }

  public java.lang.String getDescripcion()
  {
    return (String)this.fields.get(FLD_DESCRIPCION);
  }

  public void setDescripcion(java.lang.String pDescripcion)
  {
    setFieldValue(FLD_DESCRIPCION, pDescripcion);
  }

  /**
   * Unset fields print as null; for example, new MasterInvoiceType(5) gives "MasterInvoiceType -
   * [5, null]".
   */
  public String toString()
  {
    StringBuffer sb = null;

    try
    {
      sb = new StringBuffer("MasterInvoiceType - [");
      sb.append(getIdtype());
      sb.append(", ").append(getDescripcion());
      sb.append(']');

      return (sb.toString());
    }
    finally
    {
      sb = null;
    }
  }

}
