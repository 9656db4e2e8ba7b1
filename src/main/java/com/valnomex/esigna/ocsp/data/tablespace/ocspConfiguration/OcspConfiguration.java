package com.valnomex.esigna.ocsp.data.tablespace.ocspConfiguration;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p>Title: OcspConfiguration Object</p>
 */
public class OcspConfiguration implements DAOModel, Serializable
{
    /**
     * The constants are already lower case. This lets the getters look up the map directly, even
     * though setFieldValue lowercases every key.
     */
    protected static final String FLD_IDSERVICE = "idservice";
	protected static final String FLD_CHECKACCESS = "checkaccess";
	protected static final String FLD_DIGESTALG = "digestalg";
	protected static final String FLD_SIGNINGALG = "signingalg";
	protected static final String FLD_MASTERCERT = "mastercert";
	protected static final String FLD_KEYSTORE = "keystore";
	protected static final String FLD_HSMSLOT = "hsmslot";
	protected static final String FLD_HSMTYPE = "hsmtype";
	protected static final String FLD_HSMLABEL = "hsmlabel";
	protected static final String FLD_PASSHSM = "passhsm";
	protected static final String FLD_P12CERT = "p12cert";
	protected static final String FLD_PASSP12 = "passp12";
    
   	/*names of fields*/
    private String fieldNames[] = { 
	    FLD_IDSERVICE,
	    FLD_CHECKACCESS,
	    FLD_DIGESTALG,
	    FLD_SIGNINGALG,
	    FLD_MASTERCERT,
	    FLD_KEYSTORE,
	    FLD_HSMSLOT,
	    FLD_HSMTYPE,
	    FLD_HSMLABEL,
	    FLD_PASSHSM,
	    FLD_P12CERT,
	    FLD_PASSP12
	};
    
    /*structure to save the value of fields*/
    private HashMap fields = new HashMap();
   	    
    /**
     * Constructores de la clase
     */
    public OcspConfiguration()
    {
    }
    
    /**
     * Only idservice is stored. Every other field stays absent and reads as null.
     */
    public OcspConfiguration(Integer idservice)
    {
    	setFieldValue(FLD_IDSERVICE, idservice);
    }    
    
    /**
     * A null argument is stored as a null value under its key, the same as never setting that
     * field.
     */
    public OcspConfiguration(Integer idservice, Integer checkaccess, String digestalg, String signingalg, String mastercert, String keystore, Integer hsmslot, String hsmtype, String hsmlabel, String passhsm, String p12cert, String passp12)
    {
    	setFieldValue(FLD_IDSERVICE, idservice);
    	setFieldValue(FLD_CHECKACCESS, checkaccess);
    	setFieldValue(FLD_DIGESTALG, digestalg);
    	setFieldValue(FLD_SIGNINGALG, signingalg);
    	setFieldValue(FLD_MASTERCERT, mastercert);
    	setFieldValue(FLD_KEYSTORE, keystore);
    	setFieldValue(FLD_HSMSLOT, hsmslot);
    	setFieldValue(FLD_HSMTYPE, hsmtype);
    	setFieldValue(FLD_HSMLABEL, hsmlabel);
    	setFieldValue(FLD_PASSHSM, passhsm);
    	setFieldValue(FLD_P12CERT, p12cert);
    	setFieldValue(FLD_PASSP12, passp12);
    }    
	
	/**
	 * Retrieve the values of the fields of the Objeto and return the information on an 
	 * array ordered as they are presented in the fieldnames array. 
	 * Todos los campos son obtenidos..
	 * 
	 * @return an array with the values of the fields of the class.
	 * @see #setFieldValue
	 * @see DAOModel#getParameterValues
	 * 
	 */
    public Object [] getParameterValues() 
    {
        // Always returns 12 entries in fieldNames order, starting with idservice. Callers pass the
        // array positionally to statement building, so reordering fieldNames changes which column
        // receives which value.
        Object [] values = null;
    	try
    	{
            values = new Object[fieldNames.length];
	        for(int i=0;i<fieldNames.length;i++)
	        {
	            // A field that was never set gives a null entry.
	            values[i] = fields.get(fieldNames[i].toLowerCase());
	        }        
	        return values;
    	}
    	finally
    	{
    		// The return value is evaluated before finally runs, so clearing the local does not
    		// affect the array the caller gets.
    		values = null;
    	}
    }


	/**
	 * Establish the value of a field.
	 * 
	 * @param name Field's name
	 * @param value Value of the field.
	 * @see #getParameterValues
	 */
    public void setFieldValue(String name, Object value)
    {
        // Keys are lowercased, so "IdService" and "idservice" refer to the same field. A null name
        // throws NullPointerException.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(),value);        
    }


	//********************************************************************************
	//IMPLEMENTACION DE METODOS GETTER SOBRE LOS PARAMETROS.********************
	//********************************************************************************
   
	//Getters
    public Integer getIdservice(){ return (Integer)fields.get(FLD_IDSERVICE);}
	/**
	 * A value stored through setFieldValue with a different type makes this cast throw
	 * ClassCastException.
	 */
	public Integer getCheckaccess(){ return (Integer)fields.get(FLD_CHECKACCESS);}
	public String getDigestalg(){ return (String)fields.get(FLD_DIGESTALG);}
	public String getSigningalg(){ return (String)fields.get(FLD_SIGNINGALG);}
	public String getMastercert(){ return (String)fields.get(FLD_MASTERCERT);}
	public String getKeystore(){ return (String)fields.get(FLD_KEYSTORE);}
	public Integer getHsmslot(){ return (Integer)fields.get(FLD_HSMSLOT);}
	public String getHsmtype(){ return (String)fields.get(FLD_HSMTYPE);}
	public String getHsmlabel(){ return (String)fields.get(FLD_HSMLABEL);}
	public String getPasshsm(){ return (String)fields.get(FLD_PASSHSM);}
	public String getP12cert(){ return (String)fields.get(FLD_P12CERT);}
	public String getPassp12(){ return (String)fields.get(FLD_PASSP12);}
	
}
