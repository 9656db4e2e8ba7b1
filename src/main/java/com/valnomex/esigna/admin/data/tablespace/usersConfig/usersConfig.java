/*
 * Holds one usersConfig row as a map from lowercase field name to value, filled by the
 * constructors and setFieldValue. getParameterValues returns nine values in fieldNames order and
 * leaves out iddoc and idshare, which only setIddoc and setIdshare write. The size getters convert
 * values that are not Float by parsing their text. getMaxSize and getmaxShare substitute fixed
 * defaults when nothing is stored, so usersConfigDAOGeneric binds those defaults on insert.
 */
package com.valnomex.esigna.admin.data.tablespace.usersConfig;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

/**
*
*   Java Bean class for  usersConfig table
*/
public class usersConfig  implements DAOModel {
    
    /**
     * Values for the inline field, which getInline reads back as an Integer.
     */
    public static final int INLINE_TRUE=1;
    public static final int INLINE_FALSE=0;
    public static final Float MAX_SIZE =  new Float(0);
    
    protected static final String ID_USER = "iduser";
    protected static final String ID_SERVICE = "idservice";
    protected static final String ID_SERVICE_VIEW = "idserviceview";
    protected static final String MAXSIZE = "maxsize";
    protected static final String SIZE = "size";
    protected static final String INLINE = "inline";
    protected static final String INIT_ESTADILLO = "init_estadillo";
    protected static final String IDDOC = "iddoc";
    protected static final String IDSHARE = "idshare";
    protected static final String MAXSHARE = "maxshare";
    protected static final String SIZESHARE = "sizeshare";

    
    /**
     * Order of the nine values returned by getParameterValues; iddoc and idshare are not listed,
     * so they never appear there.
     */
    private String[]fieldNames ={ ID_USER,
    							  ID_SERVICE,
    							  ID_SERVICE_VIEW,
    							  MAXSIZE,
    							  SIZE,
    							  INLINE,
    							  INIT_ESTADILLO,
    							  MAXSHARE,
    							  SIZESHARE
    							  
    };
    private HashMap fields = new HashMap();
    
    
    public usersConfig() {
    }

    /**
     * Leaves maxshare and sizeshare unset, so getmaxShare returns its default and getSizeShare
     * returns null.
     */
    public usersConfig(Integer iduser, Integer idService, Integer idServiceView, Float maxsize, Float size, Integer inline, Date initEstadillo) {
       setFieldValue (ID_USER,iduser);
       setFieldValue (ID_SERVICE,idService);
       setFieldValue (ID_SERVICE_VIEW,idServiceView);
       setFieldValue (MAXSIZE,maxsize);
       setFieldValue (SIZE,size);
       setFieldValue (INLINE,inline);
       setFieldValue (INIT_ESTADILLO,initEstadillo);

    }

    public usersConfig(Integer iduser, Integer idService, Integer idServiceView, Float maxsize, Float size, Integer inline, Date initEstadillo, Float maxshare, Float sizeshare) {
       setFieldValue (ID_USER,iduser);
       setFieldValue (ID_SERVICE,idService);
       setFieldValue (ID_SERVICE_VIEW,idServiceView);
       setFieldValue (MAXSIZE,maxsize);
       setFieldValue (SIZE,size);
       setFieldValue (INLINE,inline);
       setFieldValue (INIT_ESTADILLO,initEstadillo);
       setFieldValue (MAXSHARE, maxshare);
       setFieldValue (SIZESHARE, sizeshare);
    }

   
   public Object[] getParameterValues ()
   {
   	Object [] values = new Object [fieldNames.length ];
	// Names are lowercased before lookup to match the keys setFieldValue stores; an unset field
	// gives null.
	for (int i = 0; i < fieldNames.length; i++)
	     values[i] = fields.get(fieldNames[i].toLowerCase());
	return values;
   }	
	
	public void setFieldValue(String name, Object value) {
	   	// Keys are stored lowercased; the key constants here are already lowercase, so the getters
	   	// that look up with them find these entries.
	   	fields.remove(name.toLowerCase());	
	    fields.put(name.toLowerCase(), value);
	 }
	
    public Integer getIdUser(){
        return (Integer)fields.get(ID_USER);
    }

    public Integer getIdService(){
        return (Integer)fields.get(ID_SERVICE);
    }

    public Integer getIdServiceView(){
        return (Integer)fields.get(ID_SERVICE_VIEW);
    }
    
    public Float getMaxSize(){
        try{
        	// The cast in this test throws for a non-Float value, sending control to the catch,
        	// which parses its text, e.g. an Integer 1024 becomes 1024.0. A missing value returns
        	// the fixed default instead.
        	if((Float)fields.get(MAXSIZE) != null)
        		return (Float)fields.get(MAXSIZE);
        	else
        		return new Float("104858000");
        }catch (Exception e){
        	return new Float(fields.get(MAXSIZE).toString());
        }
    }

    public Float getSize(){
        try{
        	// Unlike getMaxSize, a missing value stays null; a stored value of another type is
        	// converted through its text in the catch.
        	if((Float)fields.get(SIZE) == null)
        		return null;
        	else
	        	return (Float)fields.get(SIZE);
        }catch (Exception e){
        	return new Float(fields.get(SIZE).toString());
        }
    }

    public Integer getInline(){
        return (Integer)fields.get(INLINE);
    }

    /**
     * Returns the internal array itself, so a caller changing it also changes the order
     * getParameterValues uses.
     */
    public String [] getFieldNames(){
        return fieldNames;
    }
    
    public Date getInitEstadillo(){
        return (Date)fields.get(INIT_ESTADILLO);
    }
    
    public Integer getIddoc(){
        return (Integer)fields.get(IDDOC);
    }

    public Integer getIdshare(){
        return (Integer)fields.get(IDSHARE);
    }
    
    public Float getmaxShare(){
        try{
        	// Same pattern as getMaxSize, with its own fixed default when maxshare is unset.
        	if((Float)fields.get(MAXSHARE) != null)
        		return (Float)fields.get(MAXSHARE);
        	else
        		return new Float("800000000");
        }catch (Exception e){
        	return new Float(fields.get(MAXSHARE).toString());
        }
    }
    
    public Float getSizeShare(){
        try{
        	if((Float)fields.get(SIZESHARE) == null)
        		return null;
        	else
	        	return (Float)fields.get(SIZESHARE);
        }catch (Exception e){
        	return new Float(fields.get(SIZESHARE).toString());
        }
    }
    
    public void setIdshare(Integer value) {
		setFieldValue(IDSHARE,value);
	}
	
	public void setIddoc(Integer value) {
		setFieldValue(IDDOC,value);
	}
    
}
