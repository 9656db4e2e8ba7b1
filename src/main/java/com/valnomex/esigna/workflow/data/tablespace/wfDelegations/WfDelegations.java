/*
 * Holds one delegation row as a map from field name to value, so every typed getter and setter
 * reads or writes the shared fields map through the string keys declared below. getParameterValues
 * turns the ten keys in fieldNames into a positional array in that order, which is how values
 * leave the object for a prepared statement. Further keys, such as the delegating and delegated
 * user names and the workflow description, are only read here. They are never in that array, and
 * none of the shown setters or constructors store them. The formatted and upper-case getters
 * derive display text from the stored values.
 */
package com.valnomex.esigna.workflow.data.tablespace.wfDelegations;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class WfDelegations implements DAOModel, Serializable
{
    // Field names.
    protected static final String FLD_IDDELEGATION = "iddelegation";
    protected static final String FLD_IDUSER = "iduser";
    protected static final String FLD_DEFINITIONID = "definitionid";
    protected static final String FLD_ACTORID = "actorid";
    protected static final String FLD_FECINI = "fecini";
    protected static final String FLD_FECFIN = "fecfin";
    protected static final String FLD_ACTIVE = "active";
    protected static final String FLD_IDUSERDEL = "iduserdel";
    protected static final String FLD_CREATIONDATE = "creationdate";
    protected static final String FLD_IDORGCONCEJALIA = "idorgconcejalia";
    protected static final String FLD_USERDELNAME = "userdelname";
    protected static final String FLD_USERDELSURNAME = "userdelsurname";
    protected static final String FLD_DELEGANTE = "delegante";
    protected static final String FLD_DELEGADO = "delegado";
    protected static final String FLD_DESCDEFINITIONID = "descdefinitionid";

    //Fields names
    private String fieldNames[] =
    {FLD_IDDELEGATION, FLD_IDUSER, FLD_DEFINITIONID, FLD_ACTORID, FLD_FECINI, FLD_FECFIN, FLD_ACTIVE, FLD_IDUSERDEL, FLD_CREATIONDATE, FLD_IDORGCONCEJALIA};
    // DATA
    private HashMap fields = new HashMap();

    /**
     * Constructor por defecto (Requerido para el DAOGeneric).
     */
    public WfDelegations()
    {
    }

    /**
     * Constructor por la Llave Primaria.
     */
    public WfDelegations (Integer iddelegation)
    {
        // Only the key is set; every other entry stays absent and reads as null.
        setFieldValue (FLD_IDDELEGATION, iddelegation);
    }

    /**
     * Constructor con todos los campos.
     */
    public WfDelegations (Integer iddelegation,
        Integer iduser,
        Integer definitionid,
        String actorid,
        Date fecini,
        Date fecfin,
        Integer active,
        Integer iduserdel,
        Date creationdate)
    {
        // Sets nine of the ten keys in fieldNames; idorgconcejalia is not a parameter, so it stays
        // null in getParameterValues until setIdorgconcejalia is called.
        setFieldValue (FLD_IDDELEGATION, iddelegation);
        setFieldValue (FLD_IDUSER, iduser);
        setFieldValue (FLD_DEFINITIONID, definitionid);
        setFieldValue (FLD_ACTORID, actorid);
        setFieldValue (FLD_FECINI, fecini);
        setFieldValue (FLD_FECFIN, fecfin);
        setFieldValue (FLD_ACTIVE, active);
        setFieldValue (FLD_IDUSERDEL, iduserdel);
        setFieldValue (FLD_CREATIONDATE, creationdate);
    }

    /**
     * Arreglo de Valores para preparar la sentencia. En el mismo orden
     * que fieldNames.
     */
    public Object[] getParameterValues()
    {
        // Missing keys give null slots, so the array always has fieldNames.length entries; for
        // example, after the key-only constructor it is the id followed by nine nulls.
        Object[] values = new Object [fieldNames.length];
        for (int i=0 ; i < fieldNames.length ; i++)
            values[i] = fields.get (fieldNames[i]);
        return values;
    }

    /**
     * Permite establecer el valor de un campo en funcion del nombre del campo
     */
    public void setFieldValue (String name, Object value)
    {
        // put replaces any earlier value for the key. A null value is stored as an entry, which
        // reads the same as an absent one through get.
        fields.remove (name);
        fields.put (name, value);
    }

    // GETTERS & SETTERS
    public Integer getIddelegation()
    {
        return (Integer) fields.get (FLD_IDDELEGATION);
    }

    public void setIddelegation(Integer value)
    {
        setFieldValue (FLD_IDDELEGATION, value);
    }

    public Integer getIduser()
    {
        return (Integer) fields.get (FLD_IDUSER);
    }

    public void setIduser(Integer value)
    {
        setFieldValue (FLD_IDUSER, value);
    }

    public Integer getDefinitionid()
    {
        return (Integer) fields.get (FLD_DEFINITIONID);
    }

    public void setDefinitionid(Integer value)
    {
        setFieldValue (FLD_DEFINITIONID, value);
    }

    public String getActorid()
    {
        return (String) fields.get (FLD_ACTORID);
    }
    
//    Returns actor id in upper case
    public String getActoridMay() {
    	// Expects actorid to be set: toUpperCase is called on the stored value directly, so a
    	// missing or null actor id ends in NullPointerException.
    	String resultado = (String)fields.get (FLD_ACTORID);
    	return resultado.toUpperCase();
    }

    public void setActorid(String value)
    {
        setFieldValue (FLD_ACTORID, value);
    }

    public Date getFecini()
    {
        return (Date) fields.get (FLD_FECINI);
    }

    public void setFecini(Date value)
    {
        setFieldValue (FLD_FECINI, value);
    }

    public Date getFecfin()
    {
        return (Date) fields.get (FLD_FECFIN);
    }

    public void setFecfin(Date value)
    {
        setFieldValue (FLD_FECFIN, value);
    }

    public Integer getActive()
    {
        return (Integer) fields.get (FLD_ACTIVE);
    }

    public void setActive(Integer value)
    {
        setFieldValue (FLD_ACTIVE, value);
    }
    
//    Returns the name of the field active according to the value
    public String getActiveName() {
    	String resultado = "";
    	Integer valor = (Integer) fields.get (FLD_ACTIVE);
    	// Maps the status code to a label: 1 gives ACTIVADA, 2 gives FINALIZADA, and any other
    	// number, such as 0 or 3, gives PENDIENTE. A null active value throws NullPointerException
    	// at equals.
    	if(valor.equals(Integer.valueOf("1")))
    		resultado = "ACTIVADA";
    	else if(valor.equals(Integer.valueOf("2")))
    		resultado = "FINALIZADA";
    	else
    		resultado = "PENDIENTE";
    	return resultado;
    }

    public Integer getIduserdel()
    {
        return (Integer) fields.get (FLD_IDUSERDEL);
    }

    public void setIduserdel(Integer value)
    {
        setFieldValue (FLD_IDUSERDEL, value);
    }

    public Date getCreationdate()
    {
        return (Date) fields.get (FLD_CREATIONDATE);
    }

    public void setCreationdate(Date value)
    {
        setFieldValue (FLD_CREATIONDATE, value);
    }
    
    public Integer getIdorgconcejalia() {
        return (Integer) fields.get (FLD_IDORGCONCEJALIA);
    }

    public void setIdorgconcejalia(Integer value) {
        setFieldValue (FLD_IDORGCONCEJALIA, value);
    }
    
    public String getFormattedFecini() {
        try {
            // Any exception from the cast or from AppFormatter.formatDate becomes an empty string,
            // so callers of these three formatted getters never see a failure.
            Date d = (Date)fields.get (FLD_FECINI);
            return  AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }
    }
    
    public String getFormattedFecfin() {
        try {
            Date d = (Date)fields.get (FLD_FECFIN);
            return  AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }
    }
    
    public String getFormattedCreationdate() {
        try {
            Date d = (Date)fields.get (FLD_CREATIONDATE);
            return  AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }
    }
    
    public String getUserdelName() {
    	// Read-only: no setter exists for this key, so it has a value only if some caller stored
    	// it through setFieldValue.
    	return (String) fields.get (FLD_USERDELNAME);
    }
    
	public String getUserdelSurname() {
		return (String) fields.get(FLD_USERDELSURNAME);
	}

    @Override
    public String toString()
    {
        StringBuffer sb = null;
        try
        {
            // Values are appended with no separators, idorgconcejalia is not included, and a null
            // value appends the word null, so the text is for reading rather than parsing.
            StringBuffer sb2 = new StringBuffer("WfDelegations");
            sb2.append(getIddelegation());
			sb2.append(getIduser());
			sb2.append(getDefinitionid());
			sb2.append(getActorid());
			sb2.append(getFecini());
			sb2.append(getFecfin());
			sb2.append(getActive());
			sb2.append(getIduserdel());		
			sb2.append(getCreationdate());
			return sb2.toString();
        }
        finally
        {
            sb = null;
        }
    }
    
//    Returns the name of the delegant user
    public String getDelegante() {
        // Like the user name keys, delegante and delegado are only filled through setFieldValue
        // and are never sent by getParameterValues.
        return (String) fields.get (FLD_DELEGANTE);
    }
    
//    Returns the name of the delegated user
    public String getDelegado() {
        return (String) fields.get (FLD_DELEGADO);
    }
    
//    Returns the name of the workflow definition in upper case
    public String getWorkflowName() {
    	// Same rule as getActoridMay: a value must have been stored under descdefinitionid before
    	// this call, or toUpperCase throws NullPointerException.
    	String resultado = (String)fields.get (FLD_DESCDEFINITIONID);
    	return resultado.toUpperCase();
    }
}
