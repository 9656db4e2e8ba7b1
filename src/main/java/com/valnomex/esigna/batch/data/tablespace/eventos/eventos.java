package com.valnomex.esigna.batch.data.tablespace.eventos;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

/*-----------------------------------------------------------------------------
// PROPOSITO: Object Model for eventos
//---------------------------------------------------------------------------*/
public class eventos implements DAOModel{
	
	/**
	 * UUID
	 */
	protected static final String GUID ="guid";	
	
	/**
	 * Service 
	 */
	protected static final String SERVICIO = "servicio";

	/**
	 * Date event generated
	 */
	protected static final String FECHA = "fecha";
	
	/**
	 * Type of event
	 */	
	protected static final String TIPOEVENTO = "tipoevento";
	
	/**
	 * Long descripcion event
	 */	
	protected static final String DESCRIPCION = "descripcion";
	
	/**
	 * Array with fieldNames of the class accessible
	 */
	private String[] fieldNames={ 
									GUID,
									SERVICIO,
									FECHA,
									TIPOEVENTO,
									DESCRIPCION
								};
	
	
	/**
	 * Map of the field values
	 */
	private HashMap fields=new HashMap();
	
	
	/** 
	 * Constructor setting all data
	 */ 
	public eventos( String mGUID,
					String mServicio,
					Date   mFecha,
					String mTipo,
					String mDescripcion	
		 		  ) 
	{
		setFieldValue(GUID,mGUID);
		setFieldValue(SERVICIO,mServicio);
		setFieldValue(FECHA,mFecha);
		setFieldValue(TIPOEVENTO,mTipo);
		setFieldValue(DESCRIPCION,mDescripcion);		
			
	}
	
	
	/** 
	 * Constructor setting all data as empty
	 */ 
	public eventos()
	{
	}
	
	
	
	/**
	 * Gets the values of all the fields
	 * @return The values of all the fields
	 */
	 public Object[] getParameterValues(){
		// Values come out in fieldNames order, guid first and descripcion last. Fields never set
		// give null.
		Object[] values=new Object[fieldNames.length];
		for (int i=0;i<fieldNames.length;i++){
			values[i]=fields.get(fieldNames[i].toLowerCase());
		}
	 	return values;
	}
	
	
	/**
	 * Set a value to a field
	 * @param name The name of the field
	 * @param value The value of the field
	 */
	 public void setFieldValue(String name,Object value){
		// Keys are stored lowercased. The constants are already lowercase, so the getters find
		// them without converting.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(),value);
	}
	
	
	/** get GUID */
	public String getguid() {
        return (String) fields.get(GUID);
    }
    
    /** get Date Event*/
    public Date getfecEvent() {
        return (Date) fields.get(FECHA);
    }
    
    /** get service */
    public String getservice() {
        return (String) fields.get(SERVICIO);
    }
    
    /** get type of event */
    public String gettype() {
        return (String) fields.get(TIPOEVENTO);
    }
    
    /** get description */
    public String getdescription() {
        return (String) fields.get(DESCRIPCION);
    }
    
    /** get formatted date of event */
    public String getformattedFecEvent()
    {
        try
            {
                // Any exception here, such as a stored value that is not a Date, makes the method
                // return an empty string instead of failing.
                java.util.Date d=(java.util.Date)fields.get(FECHA);
                return AppFormatter.formatDatetime(d);
            }
            catch (Exception e)
            {
                return "";
            }
    }
    
    
    
}
