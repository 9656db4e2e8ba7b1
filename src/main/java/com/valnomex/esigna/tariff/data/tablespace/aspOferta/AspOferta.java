/*
 * Holds one offer row as a map from column name to value, with typed getters and setters that all
 * go through setFieldValue. getParameterValues lays the stored values out in fieldNames order so
 * they can serve as positional statement parameters. getEstado and getOfferState both decide
 * whether the current time falls inside the offer's start and end days, returning a label or a 1/0
 * flag. The formatted getters turn the dates and the discount into display text.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspOferta;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.time.DateUtils;

public class AspOferta implements DAOModel, Serializable
{

/***[ATTRIBUTES]***********************************************************/
	private String[] fieldNames = {"idoferta", "idtarifa", "descripcion", "descuento", "idcamara", "fec_inicio", 
													 "fec_fin", "fec_alta","fec_baja","condiciones" }; 
	/**
	 * Keys are the FLD_ column names, and a key never set reads as null. Because the map is
	 * untyped, each getter casts, so a value of the wrong type stored under a key fails with
	 * ClassCastException only when it is read.
	 */
	private HashMap fields = new HashMap();
	protected static final String FLD_IDOFERTA="idoferta";
    protected static final String FLD_IDTARIFA="idtarifa";
    protected static final String FLD_DESCRIPCION="descripcion";
    protected static final String FLD_DESCUENTO="descuento";
    protected static final String FLD_IDCAMARA="idcamara";
    protected static final String FLD_FEC_INICIO="fec_inicio";
    protected static final String FLD_FEC_FIN="fec_fin";
    protected static final String FLD_FEC_ALTA="fec_alta";
    protected static final String FLD_FEC_BAJA="fec_baja";
    protected static final String FLD_CONDICIONES="condiciones";
    

	// special
	protected static final String FLD_TARIFF_DESC = "tariffdesc";

/***[CONSTRUCTORS]*********************************************************/
	public AspOferta() {}

/**
 * Only the two id fields are stored, so every other getter returns null and getParameterValues
 * yields null in those positions.
 */
public AspOferta(Integer idoferta ,  Integer idtarifa)
{
        setFieldValue( FLD_IDOFERTA, idoferta );
        setFieldValue( FLD_IDTARIFA, idtarifa );
}
	public AspOferta( Integer idoferta , Integer idtarifa ,String descripcion , BigDecimal descuento , Integer idcamara ,Date fec_inicio ,Date fec_fin ,Date fec_alta ,Date fec_baja ,String condiciones)
    {
        setFieldValue( FLD_IDOFERTA, idoferta );
        setFieldValue( FLD_IDTARIFA, idtarifa );
        setFieldValue( FLD_DESCRIPCION, descripcion );
        setFieldValue( FLD_DESCUENTO, descuento );
        setFieldValue( FLD_IDCAMARA, idcamara );
        setFieldValue( FLD_FEC_INICIO, fec_inicio );
        setFieldValue( FLD_FEC_FIN, fec_fin );
        setFieldValue( FLD_FEC_ALTA, fec_alta );
        setFieldValue( FLD_FEC_BAJA, fec_baja );
        setFieldValue( FLD_CONDICIONES, condiciones );
    }

/***[UTILITY_METHODS]******************************************************/
	public Object[] getParameterValues() {
		// There is one slot per entry of fieldNames, in that order: idoferta lands at index 0 and
		// condiciones at index 9. Keys outside fieldNames, such as tariffdesc, are left out.
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}

	/**
	 * Storing null keeps the key present with a null value, and readers cannot tell this apart
	 * from a key that was never set.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

/***[FIELD_METHODS]********************************************************/

	public Integer getIdoferta()
	{
		return (Integer)fields.get(FLD_IDOFERTA);
	}

	public void setIdoferta(Integer value)
	{
		setFieldValue(FLD_IDOFERTA, value);
	}

	public Integer getIdtarifa()
	{
		return (Integer)fields.get(FLD_IDTARIFA);
	}

	public void setIdtarifa(Integer value)
	{
		setFieldValue(FLD_IDTARIFA, value);
	}

	public String getDescripcion()
	{
		return (String)fields.get(FLD_DESCRIPCION);
	}

	public void setDescripcion(String value)
	{
		setFieldValue(FLD_DESCRIPCION, value);
	}

	public BigDecimal getDescuento()
	{
		return (BigDecimal)fields.get(FLD_DESCUENTO);
	}

	public void setDescuento(BigDecimal value)
	{
		setFieldValue(FLD_DESCUENTO, value);
	}

	public Integer getIdcamara()
	{
		return (Integer)fields.get(FLD_IDCAMARA);
	}

	public void setIdcamara(Integer value)
	{
		setFieldValue(FLD_IDCAMARA, value);
	}

	public Date getFec_inicio()
	{
		return (Date)fields.get(FLD_FEC_INICIO);
	}

	public void setFec_inicio(Date value)
	{
		setFieldValue(FLD_FEC_INICIO, value);
	}

	public Date getFec_fin()
	{
		return (Date)fields.get(FLD_FEC_FIN);
	}

	public void setFec_fin(Date value)
	{
		setFieldValue(FLD_FEC_FIN, value);
	}

	public Date getFec_alta()
	{
		return (Date)fields.get(FLD_FEC_ALTA);
	}

	public void setFec_alta(Date value)
	{
		setFieldValue(FLD_FEC_ALTA, value);
	}

	public Date getFec_baja()
	{
		return (Date)fields.get(FLD_FEC_BAJA);
	}

	public void setFec_baja(Date value)
	{
		setFieldValue(FLD_FEC_BAJA, value);
	}

	public String getCondiciones()
	{
		return (String)fields.get(FLD_CONDICIONES);
	}

	public void setCondiciones(String value)
	{
		setFieldValue(FLD_CONDICIONES, value);
	}
	
	/**
	 * Any Exception from the cast or the formatter is swallowed and becomes an empty string
	 * instead of reaching the caller.
	 */
	public String getFormattedFec_inicio() {
		try {
			Date d=(Date)fields.get(FLD_FEC_INICIO);
			return com.valnomex.esigna.api.util.AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
    
    public String getFormattedFec_fin() {
		try {
			Date d=(Date)fields.get(FLD_FEC_FIN);
			return com.valnomex.esigna.api.util.AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
    
    /**
     * Both bounds are inclusive, so the offer counts as active from fec_inicio through fec_fin. A
     * null fec_inicio or fec_fin makes the check throw NullPointerException.
     */
    public String getEstado(){
        
        Date inicio = getFec_inicio();
        Date fin = getFec_fin();
        Date actual = new Date();
        // The upper bound is the midnight that starts the day after fin. With fin at 15:30 on some
        // day, a check at 23:59 that same day still returns activo, while one at 00:00 the next
        // day does not.
        if((actual.compareTo(inicio) >=0) && (actual.compareTo(startOfNextDay(fin)) <0)){
            return "activo";
        }else{
            return "noactivo";
        }
    }

	/**
	 * Devuelve el estado de la oferta 0=no activa 1=activa 
	 */
	public Integer getOfferState() {
		Date inicio=(Date)fields.get(FLD_FEC_INICIO);
		Date fin=(Date)fields.get(FLD_FEC_FIN);
		Date actual=new Date();
		
		// This uses the same window test as getEstado, with 1 corresponding to activo and 0 to
		// noactivo.
		if( (actual.compareTo(inicio)>=0)&&(actual.compareTo(startOfNextDay(fin))<0) ) return new Integer(1);
		else return new Integer(0);
	}

	private static Date startOfNextDay(Date fin) {
		// Truncating to Calendar.DATE drops the time of day, giving that day's midnight in the
		// default time zone. Adding one day gives the exclusive end used by both state checks.
		return DateUtils.addDays(DateUtils.truncate(fin, Calendar.DATE), 1);
	}

    public String getFormattedFec_alta() {
		try {
			Date d=(Date)fields.get(FLD_FEC_ALTA);
			return com.valnomex.esigna.api.util.AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
    
    public String getFormattedFec_baja() {
		try {
			Date d=(Date)fields.get(FLD_FEC_BAJA);
			return com.valnomex.esigna.api.util.AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * tariffdesc has no setter of its own and is not in fieldNames, so it can only be filled
	 * through setFieldValue and is never included by getParameterValues.
	 */
	public String getTariffDesc() {
		return (String)fields.get(FLD_TARIFF_DESC);
	}
	
    public String getFormattedDescuento() {
    	// Unlike the date formatters, there is no fallback here: a null descuento throws
    	// NullPointerException on the next line.
    	BigDecimal d = getDescuento();
    	BigDecimal desc = d.movePointRight(2);
    	// Descuento is a fraction shown as a whole percent, for example 0.125 becomes 12.5 and
    	// rounds half up to "13 %". The product is taken in BigDecimal, so rounding acts on its exact
    	// decimal value.
    	return desc.setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " %";
    }

	
/***[END]******************************************************************/
}
