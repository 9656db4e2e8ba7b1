/*
 * Holds one meeting row as a map from lowercase column name to value. The constructors fill the
 * map through setFieldValue, and typed getters read it back. getParameterValues turns the map into
 * an array in the fixed fieldNames order, which the DAO binds to its insert statement, so that
 * order must match the insert's placeholders. Two getters render the meeting date and the creation
 * timestamp as text through AppFormatter.
 */
package com.valnomex.esigna.sms.data.tablespace.esignaReunion;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class EsignaReunion implements DAOModel, Serializable 
{

    public static final String FLD_ID = "id";
    public static final String FLD_FECHA = "fecha";
    public static final String FLD_HORA = "hora";
    public static final String FLD_LUGAR = "lugar";
    public static final String FLD_IDLUGAR = "idlugar";
    public static final String FLD_ESTADO = "estado";
    public static final String FLD_IDESTADO = "idestado";
    public static final String FLD_IDUSER_CONV = "iduserconv";
    public static final String FLD_FECALTA = "fecalta";
    public static final String FLD_ACTA = "acta";
    
    /**
     * Sets the column order used by getParameterValues. FLD_ACTA is not listed, so acta never
     * appears in that array; it is set only via setFieldValue and read only via getActa.
     */
    private String[] fieldNames = 
    	{
    		FLD_ID,
			FLD_FECHA,
			FLD_HORA,
			FLD_LUGAR,
			FLD_IDLUGAR,
			FLD_ESTADO,
			FLD_IDESTADO,
			FLD_IDUSER_CONV,
			FLD_FECALTA
    	};
    
    /**
     * Keys are lowercase because setFieldValue lowers them. The getters read with the FLD_
     * constants directly, which works because those are already lowercase, and a column that was
     * never set yields null.
     */
    private HashMap fields = new HashMap();
    
    public EsignaReunion() 
    {
    }
    
    public EsignaReunion(Integer id) 
    {
        setFieldValue(FLD_ID,id);
    }
    
    public EsignaReunion(
    		Integer id, Date fecha, String hora, String lugar
        )
    {
    	// Leaves idlugar, estado, idestado, iduserconv and fecalta null.
    	this( 
    		id, fecha, hora, lugar, null, null, 
    		null, null, null
    	);
    }
    
    public EsignaReunion(
    		Integer id, Date fecha, String hora, String lugar, 
    		Integer idlugar, String estado, String idestado, 
    		Integer iduserconv, Date fecalta	
        )
    {
    	
    	setFieldValue( FLD_ID, id );
    	setFieldValue( FLD_FECHA, fecha );
    	setFieldValue( FLD_HORA, hora );
    	setFieldValue( FLD_LUGAR, lugar );
    	setFieldValue( FLD_IDLUGAR, idlugar );
    	setFieldValue( FLD_ESTADO, estado );
    	setFieldValue( FLD_IDESTADO, idestado );
    	setFieldValue( FLD_IDUSER_CONV, iduserconv );
    	setFieldValue( FLD_FECALTA, fecalta );
    }
    
    public Object[] getParameterValues()
    {
    	Object[] values = new Object[fieldNames.length];
    	
    	for( int i=0; i<fieldNames.length; i++ )
    	{
    		// An unset column gives null in its slot, so the array always has nine entries.
    		values[i] = fields.get( fieldNames[i].toLowerCase() );
    	}
    	
    	return values;
    }
    
    public void setFieldValue(String name, Object value)
    {
        // Lowercasing lets "FECHA" and "fecha" address the same entry.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }
    
    public Integer getId() 
    {
        return (Integer)fields.get(FLD_ID);
    }
    
    public Date getFecha()
    {
    	return (Date)fields.get(FLD_FECHA);
    }
    
    public String getHora()
    {
    	return (String)fields.get(FLD_HORA);
    }
    
    public String getLugar()
    {
    	return (String)fields.get(FLD_LUGAR);
    }
    
    public Integer getIdLugar()
    {
    	return (Integer)fields.get(FLD_IDLUGAR);
    }
    
    public Integer getIdUserConv()
    {
    	return (Integer)fields.get(FLD_IDUSER_CONV);
    }
    
    public String getEstado()
    {
    	return (String)fields.get(FLD_ESTADO);
    }
    
    public String getIdEstado()
    {
    	return (String)fields.get(FLD_IDESTADO);
    }
    
    public String getActa()
    {
    	return (String)fields.get(FLD_ACTA);
    }
    
    public String getFormattedFecha()
    {
    	// A value under fecha that is not a Date raises ClassCastException. Any exception from the
    	// cast or the formatter yields an empty string instead of propagating.
    	try
		{
			Date d = (Date) fields.get( FLD_FECHA );
			return AppFormatter.formatDate( d );
		}
		catch (Exception e)
		{
			return "";
		}
    }
    
    public String getFormattedFechaAlta()
    {
    	// Same fallback as getFormattedFecha, but fecalta goes through the date-and-time
    	// formatter.
    	try
		{
			Date d = (Date) fields.get( FLD_FECALTA );
			return AppFormatter.formatDatetime( d );
		}
		catch (Exception e)
		{
			return "";
		}
    }
}
