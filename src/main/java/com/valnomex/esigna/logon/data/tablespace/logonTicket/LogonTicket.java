package com.valnomex.esigna.logon.data.tablespace.logonTicket;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 *
 * This java class is a Data Access Object Model.
 * It maps a LogonTicket table in your data store.
 */
@SuppressWarnings({"unchecked","rawtypes","unused"})
public class LogonTicket implements DAOModel, Serializable{

    
    
    protected static final String FLD_IDTICKET = "idticket";
    protected static final String FLD_IDUSER = "iduser";
    protected static final String FLD_FHALTA = "fhalta";
    protected static final String FLD_FHCLOSE = "fhclose";
    // Not in fieldNames. It is kept in fields only when set through setFhLastAction or
    // setFormattedFhLastAction.
    protected static final String FLD_FHLASTACTION = "fhlastaction";

    /*
     * Parameter names (to be used as keys in the HashMap) of the record fields.
     * The odrer in which they are specified must keep match the order of the fields in the table.
     */
    private String[] fieldNames = {
    		FLD_IDTICKET
           ,FLD_IDUSER
           ,FLD_FHALTA
           ,FLD_FHCLOSE
    };

    /**
     * Table record fields stored in a hash map. The keys for these values will be
     * the strings stored in the array fieldNames
     */
    private HashMap fields = new HashMap();

    /**
     * LogonTicket Data Model Constructor
     */
    public LogonTicket() {
    }

    /**
     * LogonTicket Data Model Constructor
     */
    public LogonTicket(String idticket) {

        // Set the value of the primary key field
        this.setFieldValue( FLD_IDTICKET, idticket );

    }


    public LogonTicket(String idticket,Integer iduser,Date fhalta,Date fhclose) {

        // Set the value of the record fields
        this.setFieldValue( FLD_IDTICKET, idticket );
        this.setFieldValue( FLD_IDUSER, iduser );
        this.setFieldValue( FLD_FHALTA, fhalta );
        this.setFieldValue( FLD_FHCLOSE, fhclose );

    }


    /**
     * This method should generate an array of Object according with the field
     * order of the data model table
     */
    public Object[] getParameterValues(){

        // Create the returning array
        Object[] pnames = new Object[this.fieldNames.length];

        // Fill the array with the parameter values in the proper order
        for (int i = 0; i < this.fieldNames.length; i++) {
            // fieldNames leaves out FLD_FHLASTACTION, so the array has four slots: idticket,
            // iduser, fhalta, fhclose. The last-action date never appears here and travels only in
            // the update parameters.
            pnames[i] = this.fields.get(this.fieldNames[i]);
        }
        return pnames;
    }

    
    // Keys are used exactly as given and are case-sensitive, unlike in ClientAccount. The FLD_
    // constants are already lower case, so callers should pass those.
    public void setFieldValue(String key, Object value) {
        this.fields.remove(key);
        this.fields.put(key, value);
    }
    

    //
    // Return the Field values
    //

    public String getIdticket() {

            return (String) this.fields.get( FLD_IDTICKET );
    }

    public void setIdticket(String value) {
         this.setFieldValue( FLD_IDTICKET, value );
    }

    public Integer getIduser() {

            return (Integer) this.fields.get( FLD_IDUSER );
    }

    public void setIduser(Integer value) {
         this.setFieldValue( FLD_IDUSER, value );
    }

    public Date getFhalta() {

            return (Date) this.fields.get( FLD_FHALTA );
    }

    public void setFhalta(Date value) {
         this.setFieldValue( FLD_FHALTA, value );
    }

    public Date getFhclose() {

            return (Date) this.fields.get( FLD_FHCLOSE );
    }

    public void setFhclose(Date value) {
         this.setFieldValue( FLD_FHCLOSE, value );
    }
    
    public Date getFhLastAction() {

    	 return (Date) this.fields.get( FLD_FHLASTACTION );
    }

    public void setFhLastAction(Date value) {
    	 this.setFieldValue( FLD_FHLASTACTION, value );
    }


    //
    // Return the Formated Field values
    //
    public String getFormattedFhalta() {

    	// Any exception from the cast or from AppFormatter.formatDate yields an empty string
    	// instead of propagating. The other formatted getters behave the same way.
    	try{
            Date d = (Date)this.fields.get( FLD_FHALTA );
            return AppFormatter.formatDate(d);
    	}catch(Exception e){
    		return "";
    	}
    }

    // Stores whatever AppFormatter.getDate returns for the text. Parsing exceptions are not caught
    // here.
    public void setFormattedFhalta(String value) {
         this.setFieldValue( FLD_FHALTA, AppFormatter.getDate(value));
    }
    
    public String getFormattedFhclose() {
    	try{
            Date d = (Date)this.fields.get( FLD_FHCLOSE );
            return AppFormatter.formatDate(d);
        }catch(Exception e){
        	return "";
        }
    }

    public void setFormattedFhclose(String value) {
         this.setFieldValue( FLD_FHCLOSE, AppFormatter.getDate(value));
    }
    
    public String getFormattedFhLastAction() {
    	try{
            Date d = (Date)this.fields.get( FLD_FHLASTACTION );
            return AppFormatter.formatDate(d);
        }catch(Exception e){
        	return "";
        }
    }
    
    public void setFormattedFhLastAction(String value) {
    	 this.setFieldValue( FLD_FHLASTACTION, AppFormatter.getDate(value));
    }

    // Unset fields print as "null", since StringBuffer.append(Object) writes "null" for null. The
    // last-action date is included even though it is outside fieldNames.
    @Override
    public String toString(){
    	
    	StringBuffer sb = null;
    	try{
	        sb = new StringBuffer("LogonTicket - [");
	        
	        sb.append(getIdticket());
	        sb.append(", ");
	        sb.append(getIduser());
	        sb.append(", ");
	        sb.append(getFhalta());
	        sb.append(", ");
	        sb.append(getFhclose());
	        sb.append(", ");
	        sb.append(getFhLastAction());
	        sb.append(']');
	        
	        return sb.toString();
    	}finally{
    		sb = null;
    	}
    	
    }
}
