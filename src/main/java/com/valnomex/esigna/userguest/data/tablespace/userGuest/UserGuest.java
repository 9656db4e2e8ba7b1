/*
 * Holds one guest record as a map from field names to values, with typed getters and setters that
 * all write through setFieldValue. getParameterValues flattens the map into an array in the fixed
 * fieldNames order. The DAO in this package passes that array straight to its insert statement, so
 * the order is part of the contract. A field that was never set reads back as null.
 */
package com.valnomex.esigna.userguest.data.tablespace.userGuest;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class UserGuest implements DAOModel, Serializable {

    /**
     * These are protected so the DAO in the same package can address fields by name, as it does to
     * set the id before an insert.
     */
    protected static final String FLD_ID = "id";
    protected static final String FLD_IDUSER = "iduser";
    protected static final String FLD_FECINI = "fecini";
    protected static final String FLD_FECFIN = "fecfin";
    protected static final String FLD_IDORGANIZATION = "idorganization";
    /**
     * Position here fixes each value's slot in getParameterValues: id, iduser, fecini, fecfin,
     * idorganization. Reordering it shifts every insert parameter.
     */
    private String[] fieldNames = {
        FLD_ID,
        FLD_IDUSER,
        FLD_FECINI,
        FLD_FECFIN,
        FLD_IDORGANIZATION
    };

    private HashMap fields = new HashMap();

    public UserGuest() {
    }

    public UserGuest(Integer id) {
        setFieldValue(FLD_ID, id);
    }

    /**
     * Leaves idorganization unset, so it reads back as null and is sent as null in the fifth
     * parameter slot.
     */
    public UserGuest(Integer id, Integer iduser, Date fecini,
            Date fecfin) {
        setFieldValue(FLD_ID, id);
        setFieldValue(FLD_IDUSER, iduser);
        setFieldValue(FLD_FECINI, fecini);
        setFieldValue(FLD_FECFIN, fecfin);
    }

    public UserGuest(Integer id, Integer iduser, Date fecini,
            Date fecfin, Integer idorganization) {
        setFieldValue(FLD_ID, id);
        setFieldValue(FLD_IDUSER, iduser);
        setFieldValue(FLD_FECINI, fecini);
        setFieldValue(FLD_FECFIN, fecfin);
        setFieldValue(FLD_IDORGANIZATION, idorganization);
    }

    public Object[] getParameterValues() {
    	Object[] values = new Object[fieldNames.length];
        for (int i=0; i< fieldNames.length; i++){
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }

    public void setFieldValue(String name, Object value) {
        // Replaces any earlier value under the same name. Names are stored exactly as given, so
        // case matters here.
        fields.remove(name);
        fields.put(name, value);
    }

    public Integer getId() {
        return (Integer)fields.get(FLD_ID);
    }

    public void setId(Integer value) {
        setFieldValue(FLD_ID, value);
    }

    public Integer getIdOrganization() {
        return (Integer)fields.get(FLD_IDORGANIZATION);
    }

    public void setIdOrganization(Integer value) {
        setFieldValue(FLD_IDORGANIZATION, value);
    }

    public Integer getIduser() {
        return (Integer)fields.get(FLD_IDUSER);
    }

    public void setIduser(Integer value) {
        setFieldValue(FLD_IDUSER, value);
    }

    public Date getFecini() {
        return (Date)fields.get(FLD_FECINI);
    }

    public void setFecini(Date value) {
        setFieldValue(FLD_FECINI, value);
    }

    public Date getFecfin() {
        return (Date)fields.get(FLD_FECFIN);
    }

    public void setFecfin(Date value) {
        setFieldValue(FLD_FECFIN, value);
    }
    
    
    /***
     * añadidos para formatear las fechas con el formato de la aplicación
     */
    public String getFormattedFecini() {
    	// Any exception turns into an empty string instead of propagating. That includes a
    	// ClassCastException if a non-Date was stored under this name, and any failure inside
    	// AppFormatter.
    	try{
    		Date d = (Date)fields.get(FLD_FECINI);
    		return AppFormatter.formatDate(d);
    	}catch(Exception e)
    	{
    		return "";
    	}
    }

    /**
     * Uses the same fallback as getFormattedFecini: any failure yields an empty string.
     */
    public String getFormattedFecfin() {
    	try{
    		Date d = (Date)fields.get(FLD_FECFIN);
    		return AppFormatter.formatDate(d);
    	}catch(Exception e)
    	{
    		return "";
    	}
    }

  @Override
  public String toString() {
    // Concatenates id, iduser, fecini and fecfin with no separators and leaves out idorganization.
    // For example, id 3 and iduser 7 with no dates give "UserGuest37nullnull".
    StringBuffer sb = null;
    try {
                    sb = new StringBuffer("UserGuest");
                                            sb.append(this.getId());
                                            sb.append(this.getIduser());
                                            sb.append(this.getFecini());
                                            sb.append(this.getFecfin());
            return sb.toString();
    } finally {
	sb = null;
    }
  }
}
