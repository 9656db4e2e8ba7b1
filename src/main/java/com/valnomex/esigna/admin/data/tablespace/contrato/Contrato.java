/*
 * Holds one contract row as a map from column-name constants to values, filled by the constructor
 * or setFieldValue and read by typed getters that cast each entry. getParameterValues emits the 19
 * keys listed in fieldNames, in that order, for building statements. Further keys such as the user
 * names, role name and email can only be read back. The seven weekday-hours getters turn a missing
 * value into zero, and their formatted versions turn it into "0"; getWeekDayHours picks one of
 * them by Calendar day constant. The formatted date getters return an empty string when formatting
 * fails.
 */
package com.valnomex.esigna.admin.data.tablespace.contrato;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Contrato implements DAOModel{

	protected static final String IDCONTRATO="idcontrato";
	
	protected static final String IDCONTRATOTYPE="idcontratotype";
	
	protected static final String IDUSER="iduser";
	
	protected static final String FECALTA="fecalta";
	
	protected static final String FECBAJA="fecbaja";
	
	protected static final String FECMOD="fecmod";
	
	protected static final String FECINI="fecini";
	
	protected static final String FECFIN="fecfin";
	
	protected static final String DIAS_DISP="diasdisp";
	
	protected static final String IDCATEG_PROF = "idcategoriaprof";
	
	protected static final String  LUNES="lunes";
	
	protected static final String  MARTES="martes";
	
	protected static final String  MIERCOLES="miercoles";
	
	protected static final String  JUEVES="jueves";
	
	protected static final String  VIERNES="viernes";
	
	protected static final String  SABADO="sabado";
	
	protected static final String  DOMINGO="domingo";
	
	protected static final String HORAS_SEM="horas_semana";
	
	protected static final String REMUNERACION = "remuneracion";
	
	protected static final String NAME = "name";
	
	protected static final String DURACION = "duracion";
	
	protected static final String DIASMES = "diasmes";
	
	protected static final String LABORABLE = "laborable";
	
	protected static final String NAME_ROL = "rolname";
	
	protected static final String NAME_USER = "nameuser";
	
	protected static final String SURNAME_USER = "surnameuser";
	
	protected static final String EMAIL = "email";
	
	
	/**
	 * The order matters: insertRecord sends these values as they stand, starting with idcontrato,
	 * which it sets just before.
	 */
	private String[] fieldNames = {IDCONTRATO, IDCONTRATOTYPE, IDUSER, FECALTA,
			FECBAJA, FECMOD, FECINI, FECFIN, IDCATEG_PROF, DIAS_DISP, 
			LUNES, MARTES, MIERCOLES, JUEVES, VIERNES, SABADO, DOMINGO, HORAS_SEM,
			REMUNERACION};
	
	  private HashMap fields = new HashMap();

	  public Contrato()
	  {
		  
	  }
	public Contrato(Integer idcontrato, Integer idcontratotype, Integer iduser,
			Date fecalta, Date fecbaja, Date fecini, Date fecfin, Integer idcateg_prof, Integer diasdisp,
			BigDecimal lunes, BigDecimal martes, BigDecimal miercoles, BigDecimal jueves,
			BigDecimal viernes, BigDecimal sabado, BigDecimal domingo,
			BigDecimal horas_sem, BigDecimal remuneracion)
	{
		setFieldValue(IDCONTRATO, idcontrato);
		setFieldValue(IDCONTRATOTYPE, idcontratotype);
		setFieldValue(IDUSER, iduser);
		setFieldValue(FECALTA, fecalta);
		setFieldValue(FECBAJA, fecbaja);
		// fecmod is stored as null, so its slot in getParameterValues is null.
		// ContratoDAOGeneric.updateRecord supplies the current date for it instead.
		setFieldValue(FECMOD,null);
		setFieldValue(FECINI, fecini);
		setFieldValue(FECFIN, fecfin);
		setFieldValue(IDCATEG_PROF, idcateg_prof);
		setFieldValue(DIAS_DISP, diasdisp);
		setFieldValue(LUNES, lunes);
		setFieldValue(MARTES, martes);
		setFieldValue(MIERCOLES, miercoles);
		setFieldValue(JUEVES, jueves);
		setFieldValue(VIERNES, viernes);
		setFieldValue(SABADO, sabado);
		setFieldValue(DOMINGO, domingo);
		setFieldValue(HORAS_SEM, horas_sem);
		setFieldValue(REMUNERACION, remuneracion);
	}
	

	@Override
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
 
		for(int i=0;i<fieldNames.length;i++)
		{
			// Keys are used exactly as stored, and an unset key gives null. For example, a
			// contract built with the no-arg constructor yields 19 nulls.
			values[i] = fields.get(fieldNames[i]);
		}
 
		return values;
	}

	/**
	 * Unlike ContactosVideo, keys are not lowercased here. A name that differs only in case
	 * becomes a separate entry that the getters will not find.
	 */
	@Override
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}
	
	public Integer getIdContrato()
	{
		return (Integer)fields.get(IDCONTRATO);
	}
	
	public Integer getIdContratoType()
	{
		return (Integer)fields.get(IDCONTRATOTYPE);
	}
	
	public Integer getIdUser()
	{
		return (Integer)fields.get(IDUSER);
	}
	
	public Date getFecAlta()
	{
		return (Date)fields.get(FECALTA);
	}
	
	public Date getFecBaja()
	{
		return (Date)fields.get(FECBAJA);
	}
	
	public Date getFecMod()
	{
		return (Date)fields.get(FECMOD);
	}
	
	public Date getFecIni()
	{
		return (Date)fields.get(FECINI);
	}
	

	
	public Date getFecFin()
	{
		return (Date)fields.get(FECFIN);
	}
	

	
	/**
	 * A null end date returns the literal "Indefinido". Otherwise AppFormatter.formatDate is used,
	 * not the formatDatetime that getFormattedFecFin uses.
	 */
	public String getStringFecFin()
	{
		Date valor=(Date)fields.get(FECFIN);
		if (valor==null)
		{
			return "Indefinido";
		}
		else
		{
			return AppFormatter.formatDate(valor);
		}
	}
	
	public Integer getIdCatProf() {
		return (Integer) fields.get(IDCATEG_PROF);
	}

	public Integer getDiasDisp() {
		return (Integer) fields.get(DIAS_DISP);
	}
	
	/**
	 * A missing Monday value reads as BigDecimal.ZERO, so getWeekDayHours and updateRecord never
	 * get null from it. The other six day getters follow the same rule.
	 */
	public BigDecimal getLunes()
	{
		BigDecimal rtn= BigDecimal.ZERO;
		
	      if (fields.get(LUNES) != null) {	
	         rtn = (BigDecimal)fields.get(LUNES);
	      }
	      return rtn;
	}
	
	/**
	 * Returns the BigDecimal's toString, so a stored 7.50 gives "7.50", while a missing value
	 * gives "0" rather than "0.00". The formatted getters for the other days work the same way.
	 */
	public String getFormattedLunes(){
		String rtn = "0";
			
		 if (fields.get(LUNES) != null) {	
	         rtn = fields.get(LUNES).toString();
	      }
	      
		  return rtn;
	}
	
	public BigDecimal getMartes()
	{
		BigDecimal rtn= BigDecimal.ZERO;
	      if (fields.get(MARTES) != null) {	
	         rtn = (BigDecimal)fields.get(MARTES);
	      }
	      return rtn;
	}
	
	public String getFormattedMartes(){
		String rtn = "0";
			
		 if (fields.get(MARTES) != null) {	
	         rtn = fields.get(MARTES).toString();
	      }
	      
		  return rtn;
	}
	
	public BigDecimal getMiercoles()
	{
		BigDecimal rtn= BigDecimal.ZERO;
	      if (fields.get(MIERCOLES) != null) {	
	         rtn = (BigDecimal)fields.get(MIERCOLES);
	      }
	      return rtn;
	}
	
	
public String getFormattedMiercoles(){
		
		String rtn = "0";
	      if (fields.get(MIERCOLES) != null) {	
	         rtn = fields.get(MIERCOLES).toString();
	      }
	      
		  return rtn;
}
	
	
	public BigDecimal getJueves()
	{
		BigDecimal rtn= BigDecimal.ZERO;
	      if (fields.get(JUEVES) != null) {	
	         rtn = (BigDecimal)fields.get(JUEVES);
	      }
	      return rtn;
	}
	
	
public String getFormattedJueves(){
		
		String rtn = "0";
	      if (fields.get(JUEVES) != null) {	
	         rtn = fields.get(JUEVES).toString();
	      }
	      
		  return rtn;
}
	
	
	public BigDecimal getViernes()
	{
		BigDecimal rtn= BigDecimal.ZERO;
		
	      if (fields.get(VIERNES) != null) {	
	         rtn = (BigDecimal)fields.get(VIERNES);
	      }
	      return rtn;
	}
	
	public String getFormattedViernes(){
		
		String rtn = "0";
		 if (fields.get(VIERNES) != null) {	
	         rtn = fields.get(VIERNES).toString();
	      }
	      
		  return rtn;
}
	
	public BigDecimal getSabado()
	{
		BigDecimal rtn= BigDecimal.ZERO;
		
	      if (fields.get(SABADO) != null) {	
	         rtn = (BigDecimal)fields.get(SABADO);
	      }
	      return rtn;
	}
	
	public String getFormattedSabado(){
		
		String rtn = "0";
			
			
	  if (fields.get(SABADO) != null) {	
	         rtn = fields.get(SABADO).toString();
	      }
	      
		  return rtn;
}
	
	public BigDecimal getDomingo()
	{
		BigDecimal rtn= BigDecimal.ZERO;
	      if (fields.get(DOMINGO) != null) {	
	         rtn = (BigDecimal)fields.get(DOMINGO);
	      }
	      return rtn;
	}
	
	public String getFormattedDomingo(){
		
		String rtn = "0";
			
			
       if (fields.get(DOMINGO) != null) {	
	         rtn = fields.get(DOMINGO).toString();
	      }
	      
		  return rtn;
}
	

	
	
	
	
	/**
	 * Unlike the daily getters, this has no zero default and may return null.
	 */
	public BigDecimal getHorasSemana() {
		return (BigDecimal) fields.get(HORAS_SEM);
	}
	
	/**
	 * Requires a horas_semana value; with none, the toString call throws NullPointerException.
	 */
	public String getFormattedHorasSemana(){
		
		return  fields.get(HORAS_SEM).toString();
		
	}
	
	/**
	 * This key and the ones read by the getters below are outside fieldNames, so they only return
	 * values stored through setFieldValue.
	 */
	public String getName() {
		return (String) fields.get(NAME);
		
	}
	public Integer getDuracion() {
		return (Integer) fields.get(DURACION);
		
	}
	public BigDecimal getDiasMes() {
		return (BigDecimal) fields.get(DIASMES);
		
	}
	
	/**
	 * Has the same precondition as getFormattedHorasSemana: a missing diasmes throws
	 * NullPointerException.
	 */
	public String getFormattedDiasMes(){
		return fields.get(DIASMES).toString();
	}
	public Integer getLaborable() {
		return (Integer) fields.get(LABORABLE);
		
	}
	
	public String getNameRol() {
		return (String) fields.get(NAME_ROL);
	}

	public BigDecimal getRemuneracion() {
		return (BigDecimal) fields.get(REMUNERACION);
	}
	
	public String getEmail() {
		return (String) fields.get(EMAIL);
	}
	
	/**
	 * Falls back to "0.00" when no remuneracion is set. A stored value keeps its own scale, so
	 * 1200.5 gives "1200.5".
	 */
	public String getFormattedRemuneracion(){
		
		if (fields.get(REMUNERACION)!=null)
			return fields.get(REMUNERACION).toString();
		else return "0.00";
	}
	
	
	
	/**
	 * Builds "surname, name" from the trimmed surnameuser and nameuser, so "X " and " Y" give "X,
	 * Y". A blank surname with a name gives ", Y", a blank name gives just "X", and both blank
	 * give "".
	 */
	public String getFullName() {
		
		String cn="";
		if (((String) fields.get(SURNAME_USER))!=null && 
			!((String) fields.get(SURNAME_USER)).trim().equals(""))
			cn=((String) fields.get(SURNAME_USER)).trim();
		
		if (((String) fields.get(NAME_USER))!=null && 
				!((String) fields.get(NAME_USER)).trim().equals(""))
				cn=cn+", "+((String) fields.get(NAME_USER)).trim();
		
		return cn;
	
	}
	
	
	
	 /**
	  * Any exception from the cast or from AppFormatter.formatDatetime gives an empty string. The
	  * three getters below follow the same pattern for fecbaja, fecini and fecfin.
	  */
	 public String getFormattedFecAlta()
	  {
		    	try
					{
						Date d = (Date)fields.get(FECALTA);
						return AppFormatter.formatDatetime(d);
					}
					catch(Exception e)
					{
						return "";
					}
		    }
	 
	 public String getFormattedFecBaja()
	  {
		    	try
					{
						Date d = (Date)fields.get(FECBAJA);
						return AppFormatter.formatDatetime(d);
					}
					catch(Exception e)
					{
						return "";
					}
		    }
	 
	 public String getFormattedFecIni()
	  {
		    	try
					{
						Date d = (Date)fields.get(FECINI);
						return AppFormatter.formatDatetime(d);
					}
					catch(Exception e)
					{
						return "";
					}
		    }
	 
	 public String getFormattedFecFin()
	  {
		    	try
					{
				 
						Date d = (Date)fields.get(FECFIN);
						return AppFormatter.formatDatetime(d);
					}
					catch(Exception e)
					{
						return "";
					}
		    }

	
       /**
        * weekDay takes the java.util.Calendar day constants; for example, Calendar.MONDAY, which
        * is 2, returns getLunes(). Those getters default to zero, so only a value outside SUNDAY
        * to SATURDAY (1 to 7) returns null.
        */
       public BigDecimal getWeekDayHours(int weekDay)
       {
        switch(weekDay)
            {
            case Calendar.MONDAY:
                return getLunes();
            case Calendar.TUESDAY:
                return getMartes();
            case Calendar.WEDNESDAY:
                return getMiercoles();
            case Calendar.THURSDAY:
                return getJueves();
            case Calendar.FRIDAY:
                return getViernes();
            case Calendar.SATURDAY:
                return getSabado();
            case Calendar.SUNDAY:
                return getDomingo();
            }
            return null;
       }
}
