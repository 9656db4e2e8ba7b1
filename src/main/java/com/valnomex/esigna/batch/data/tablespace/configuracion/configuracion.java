package com.valnomex.esigna.batch.data.tablespace.configuracion;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

/*-----------------------------------------------------------------------------
// PROPOSITO: Object Model for configuracion table                                    
//---------------------------------------------------------------------------*/
public class configuracion implements DAOModel
{
	
	/**
	 * These keys must stay lowercase. setFieldValue stores keys lowercased, but the getters look
	 * these constants up exactly as written.
	 */
	protected static final String NOMBRECOLA = "nombrecola";
	
	protected static final String PATHFIRMADOS = "rutaficherosfirmados";
	
	protected static final String DIRMONITORIZED = "directoriosmonitorizados";
	
	protected static final String MAXTHREADS = "maxthreadsfirma";
	
	protected static final String INTERVALOFIRMA = "intervalofirma";
	
	protected static final String EXTENSIONFIRMA = "extensionficherofirma";
	
	protected static final String SOBREESCRIBIRFIRMA = "sobreescribirfirma";
	
	protected static final String TIMEOUTACCESODENEGADO = "timeoutaccesodenegadofirma";

	protected static final String MONITORIZAROCULTOS = "monitorizarficherosocultos";

	protected static final String INTERVALOREPLICACION = "intervaloreplicacion";
	
	protected static final String URLWS = "urlws";
	
	protected static final String EXTEXCLUIDAS = "extexcluidas";

	protected static final String SAVEAUDITORIA = "saveauditoria";

	protected static final String WATCHERHISTORIC = "watcherhistoric";

    /**
     * Array with fieldNames of the class accessible
     */
    private String[] fieldNames={
    							NOMBRECOLA,
    							PATHFIRMADOS,
    							DIRMONITORIZED,
    							MAXTHREADS,
    							INTERVALOFIRMA,
    							EXTENSIONFIRMA,
    							SOBREESCRIBIRFIRMA,
    							TIMEOUTACCESODENEGADO,
    							MONITORIZAROCULTOS,
    							INTERVALOREPLICACION,
    							URLWS,
    							EXTEXCLUIDAS,
    							SAVEAUDITORIA,
    							WATCHERHISTORIC
    							};
    
    /**
     * Map of the field values
     */
    private HashMap fields=new HashMap();
    
    
	/** 
	 * Constructor setting all data
	 */ 
    public configuracion(
    		      String	mCola,
    		      String	mPath,
    		      String	mDirMonitorized,
    		      Integer	mMaxThreads,
    		      Integer	mIntervalo,
    		      String	mExtension,
    		      Integer	mSobreescribir,
    		      Integer	mTimeout, 
    		      String	mOcultos,
    		      Integer	mIntervaloRepl,
    		      String	mWs,
    		      String    extEx,
    		      Integer   mSaveAudit,
                  Integer   mWatcherHist
    		    )
    {
    	              // Every argument is stored, nulls included, so each of the fourteen keys
    	              // exists in the map even when its value is null.
    	              setFieldValue(NOMBRECOLA, mCola);
    	              setFieldValue(PATHFIRMADOS,  mPath);
                      setFieldValue(DIRMONITORIZED, mDirMonitorized ); 
                      setFieldValue(MAXTHREADS,mMaxThreads);
                      setFieldValue(INTERVALOFIRMA, mIntervalo );
                      setFieldValue(EXTENSIONFIRMA,mExtension);
                      setFieldValue(SOBREESCRIBIRFIRMA,mSobreescribir);
                      setFieldValue(TIMEOUTACCESODENEGADO,mTimeout); 
                      setFieldValue(MONITORIZAROCULTOS, mOcultos );
                      setFieldValue(INTERVALOREPLICACION, mIntervaloRepl );
                      setFieldValue(URLWS,mWs);
                      setFieldValue(EXTEXCLUIDAS,extEx);
                      setFieldValue(SAVEAUDITORIA,mSaveAudit);
                      setFieldValue(WATCHERHISTORIC,mWatcherHist);

    } 


	/** 
	 * Empty constructor
	 */ 
    public configuracion()
    {
    }

    /**
     * Gets the values of all the fields
     * @return The values of all the fields
     */
    public Object[] getParameterValues()
    {
        // There is one slot per entry in fieldNames, in that order. A field never set gives null
        // in its slot, so a model built with the empty constructor yields fourteen nulls.
        Object[] values=new Object[this.fieldNames.length];
        for (int i=0;i<this.fieldNames.length;i++) {
            values[i]=this.fields.get(this.fieldNames[i].toLowerCase());
        }
        return values;
    }

    
    /**
     * Set a value to a field
     * @param name The name of the field
     * @param value The value of the field
     */
    public void setFieldValue(String name, Object value)
    {
        // Keys are lowercased for both removal and insertion, so "NOMBRECOLA" and "nombrecola"
        // address the same field. A later call replaces the earlier value.
        this.fields.remove(name.toLowerCase());
        this.fields.put(name.toLowerCase(), value);
    }

    /**
     * Get the name of the queue
     * @return the name of the queue
     */
    public String getNombreCola() {
        // Returns null when the field was never set. A stored value of another type makes this
        // cast throw ClassCastException.
        return (String) this.fields.get(NOMBRECOLA);
    }
    
    /**
     * Get the path where signed files are allocated
     * @return the path
     */    
    public String getPathSigned() {
        return (String) this.fields.get(PATHFIRMADOS);
    }

    
    /**
     * Get the monitorized directories
     * @return the path
     */
    public String getDirMonitorized() {
        return (String) this.fields.get(DIRMONITORIZED);
    }
    
    /**
     * Max number of Threads working 
     * @return max 
     */
    public Integer getMaxThreads() {
        // The Integer getters may return null, so unboxing to int without a check throws
        // NullPointerException.
        return (Integer) this.fields.get(MAXTHREADS);
    }
    
    
    /**
     * interval to check signature
     * @return interval
     */
    public Integer getInterval() {
        return (Integer) this.fields.get(INTERVALOFIRMA);
    }

    /**
     * Extension of signed file
     * @return Extension file
     */
    public String getExtension() {
        return (String) this.fields.get(EXTENSIONFIRMA);
    }
    
    /**
     * Overwrite signed file
     * @return Value
     */
    public Integer getSobreescribir() {
        return (Integer) this.fields.get(SOBREESCRIBIRFIRMA);
    }
    

    /**
     * Time out on access denied
     * @return Value
     */
    public Integer getTimeout() {
        return (Integer) this.fields.get(TIMEOUTACCESODENEGADO);
    }
    

    /**
     * Whether hidden files are monitorized
     * @return Value
     */
    public Integer getMonitorizarOcultos() {
        Object value = this.fields.get(MONITORIZAROCULTOS);
        if (value instanceof String) {
            return Integer.valueOf((String) value);
        }
        return (Integer) value;
    }
    
    /**
     * interval to replicate files
     * @return interval
     */
    public Integer getReplicationInterval() {
        return (Integer) this.fields.get(INTERVALOREPLICACION);
    }
    
    /**
     * URL WS
     * @return url
     */
    public String getURLWS()
    {
        return (String) this.fields.get(URLWS);
    }
    
    /**
     * The value is returned exactly as stored, with no splitting or trimming.
     */
    public String getExtExcluidas()
    {
        return (String) this.fields.get(EXTEXCLUIDAS);
    }
    
    public Integer getSaveAuditoria()
    {
        return (Integer) this.fields.get(SAVEAUDITORIA);
    }
    
    public Integer getWatcherHistoric()
    {
        return (Integer) this.fields.get(WATCHERHISTORIC);
    }
}
