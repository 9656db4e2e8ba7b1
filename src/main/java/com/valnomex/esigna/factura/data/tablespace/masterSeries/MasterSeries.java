/*
 * Holds one invoice-series row in a map keyed by column names, with typed accessors plus string
 * views of the two dates that go through AppFormatter. getParameterValues returns only serie,
 * descripcion, idorganization, fec_alta and fec_baja, in that order, so idprovider and numfac are
 * kept in the map but never appear in that array. numfac has getters only, so it can be filled
 * only through setFieldValue. getIsActive derives an active flag from whether fec_baja holds a
 * value.
 */
package com.valnomex.esigna.factura.data.tablespace.masterSeries;

import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;

/**
 * Esta clase es la encargada de definir el modelo de la base de datos.
 */
public class MasterSeries implements com.valnomex.esigna.api.data.DAOModel, java.io.Serializable
{
  protected static final String FLD_SERIE = "serie";

  protected static final String FLD_DESCRIPCION = "descripcion";

  protected static final String FLD_IDORGANIZATION = "idorganization";

  protected static final String FLD_FEC_ALTA = "fec_alta";

  protected static final String FLD_FEC_BAJA = "fec_baja";

  /**
   * This key is read back as a String by getNumFac and getFormattedNumFac.
   */
  protected static final String FLD_MAX_NUMFAC = "numfac";

  protected static final String FLD_IDPROVIDER = "idprovider";

  /**
   * idprovider and numfac are absent here, so setting them has no effect on getParameterValues.
   */
  private String[] fieldNames = { FLD_SERIE, FLD_DESCRIPCION, FLD_IDORGANIZATION, FLD_FEC_ALTA, FLD_FEC_BAJA };

  private java.util.HashMap fields = new java.util.HashMap();

  public MasterSeries()
  {
  }

  public MasterSeries(java.lang.String pSerie, java.lang.Integer pIdorganization)
  {
    setFieldValue(FLD_SERIE, pSerie);
    setFieldValue(FLD_IDORGANIZATION, pIdorganization);
  }

  public MasterSeries(java.lang.String pSerie, java.lang.String pDescripcion, java.lang.Integer pIdorganization, java.util.Date pFec_alta, java.util.Date pFec_baja)
  {
    setFieldValue(FLD_SERIE, pSerie);
    setFieldValue(FLD_DESCRIPCION, pDescripcion);
    setFieldValue(FLD_IDORGANIZATION, pIdorganization);
    setFieldValue(FLD_FEC_ALTA, pFec_alta);
    setFieldValue(FLD_FEC_BAJA, pFec_baja);
  }

  /**
   * This is the only constructor that sets idprovider; the others leave it null.
   */
  public MasterSeries(java.lang.String pSerie, java.lang.String pDescripcion, java.lang.Integer pIdorganization, java.util.Date pFec_alta, java.util.Date pFec_baja, java.lang.Integer pIdProvider)
  {
    setFieldValue(FLD_SERIE, pSerie);
    setFieldValue(FLD_DESCRIPCION, pDescripcion);
    setFieldValue(FLD_IDORGANIZATION, pIdorganization);
    setFieldValue(FLD_FEC_ALTA, pFec_alta);
    setFieldValue(FLD_FEC_BAJA, pFec_baja);
    setFieldValue(FLD_IDPROVIDER, pIdProvider);
  }

  public Object[] getParameterValues()
  {
    Object[] values = new Object[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++)
      values[i] = fields.get(fieldNames[i]);

    return (values);
  }

  public void setFieldValue(String pField, Object pValue)
  {
    this.fields.remove(pField);
    this.fields.put(pField, pValue);
  }

  public java.lang.String getSerie()
  {
    return (String)this.fields.get(FLD_SERIE);
  }

  public void setSerie(java.lang.String pSerie)
  {
    setFieldValue(FLD_SERIE, pSerie);
  }

  public java.lang.String getDescripcion()
  {
    return (String)this.fields.get(FLD_DESCRIPCION);
  }

  public void setDescripcion(java.lang.String pDescripcion)
  {
    setFieldValue(FLD_DESCRIPCION, pDescripcion);
  }

  public java.lang.Integer getIdorganization()
  {
    return (Integer)this.fields.get(FLD_IDORGANIZATION);
  }

  public void setIdorganization(java.lang.Integer pIdorganization)
  {
    setFieldValue(FLD_IDORGANIZATION, pIdorganization);
  }

  public java.util.Date getFec_alta()
  {
    return (java.util.Date)this.fields.get(FLD_FEC_ALTA);
  }

  public void setFec_alta(java.util.Date pFec_alta)
  {
    setFieldValue(FLD_FEC_ALTA, pFec_alta);
  }

  public java.util.Date getFec_baja()
  {
    return (java.util.Date)this.fields.get(FLD_FEC_BAJA);
  }

  public void setFec_baja(java.util.Date pFec_baja)
  {
    setFieldValue(FLD_FEC_BAJA, pFec_baja);
  }

  public java.lang.Integer getIdprovider()
  {
    return (Integer)this.fields.get(FLD_IDPROVIDER);
  }

  public void setIdprovider(java.lang.Integer pIdProvider)
  {
    setFieldValue(FLD_IDPROVIDER, pIdProvider);
  }

  /**
   * Returns null when numfac was never set; a non-String value stored under this key throws
   * ClassCastException.
   */
  public String getNumFac()
  {
    return (String)this.fields.get(FLD_MAX_NUMFAC);
  }

  /**
   * Gives "0" when numfac is missing or null, and otherwise returns the stored string as it is,
   * with no further formatting; for example, "12" stays "12".
   */
  public String getFormattedNumFac()
  {
    if (this.fields.get(FLD_MAX_NUMFAC) == null)
    {
      return ("0");
    }
    return (String)this.fields.get(FLD_MAX_NUMFAC);
  }

  /**
   * Any exception from the cast or from AppFormatter.formatDate is swallowed and yields an empty
   * string, so a caller cannot tell a failure apart from a blank result.
   */
  public String getFormattedFec_alta()
  {
    // var's
    String rtn;

    try
    {
      // get date
      Date d = (Date)this.fields.get(FLD_FEC_ALTA);

      // format date
      rtn = AppFormatter.formatDate(d);

      // return
      return (rtn);
    }
    catch (Exception e)
    {
      return ("");
    }
  }

  /**
   * There is no try here, so an exception from AppFormatter.getDate reaches the caller, and
   * whatever it returns, including null, is stored as fec_alta.
   */
  public void setFormattedFec_alta(String pFec)
  {
    // set date
    setFieldValue(FLD_FEC_ALTA, AppFormatter.getDate(pFec));
  }

  public String getFormattedFec_baja()
  {
    // var's
    String rtn;

    try
    {
      // get date
      Date d = (Date)this.fields.get(FLD_FEC_BAJA);

      // format date
      rtn = AppFormatter.formatDate(d);

      // return
      return (rtn);
    }
    catch (Exception e)
    {
      return ("");
    }
  }

  /**
   * As with setFormattedFec_alta, parse errors propagate and the result of getDate is stored
   * without any check.
   */
  public void setFormattedFec_baja(String pFec)
  {
    // set date
    setFieldValue(FLD_FEC_BAJA, AppFormatter.getDate(pFec));
  }

  /**
   * Returns 1 when fec_baja is unset or null and 0 for any stored date, even one in the future;
   * for example, a fec_baja of tomorrow already gives 0.
   */
  public Integer getIsActive()
  {
    Date fecha = (Date)this.fields.get(FLD_FEC_BAJA);
    if (fecha == null)
    {
      return (1);
    } else
    {
      return (0);
    }
  }

  /**
   * The dates print through Date.toString rather than AppFormatter, and numfac is not included.
   */
  public String toString()
  {
    StringBuffer sb = null;

    try
    {
      sb = new StringBuffer("MasterSeries - [");
      sb.append(getSerie());
      sb.append(", ").append(getDescripcion());
      sb.append(", ").append(getIdorganization());
      sb.append(", ").append(getFec_alta());
      sb.append(", ").append(getFec_baja());
      sb.append(", ").append(getIdprovider());
      sb.append(']');

      return (sb.toString());
    }
    finally
    {
      sb = null;
    }
  }

}
