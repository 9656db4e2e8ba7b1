/*
 * Holds one SMS row as a map from lowercase column name to value, set through setFieldValue and
 * read by typed getters. getParameterValues returns the eleven columns in fieldNames order, id
 * first, and the DAO binds that array to its insert statement. The received date is kept as a
 * String, while fecalta and fecsend are Date values.
 */
package com.valnomex.esigna.sms.data.tablespace.sms;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Sms implements DAOModel,Serializable 
{
    /**
     * Protected, so other classes in this package can see it, such as the DAO, which sets the id
     * through FLD_ID.
     */
    protected static final String FLD_ID = "id";
    protected static final String FLD_SMSFROM = "smsfrom";
    protected static final String FLD_SMSTO = "smsto";
    protected static final String FLD_SMSBODY = "smsbody";
    protected static final String FLD_SMSRECEIVEDDATE = "smsreceiveddate";
    protected static final String FLD_SMSTYPE = "smstype";
    protected static final String FLD_FECALTA = "fecalta";
    protected static final String FLD_STATUS = "status";
    protected static final String FLD_FECSEND = "fecsend";
    protected static final String FLD_RESPONSE = "response";
    protected static final String FLD_SIGNEDRESPONSE = "signedresponse";
    
    /**
     * Every FLD_ constant appears here once. Its order fixes the position of each value in
     * getParameterValues and must follow the insert statement's placeholders.
     */
    private String[] fieldNames = {
    	                    FLD_ID,
    	                	FLD_SMSFROM,
							FLD_SMSTO,
							FLD_SMSBODY,
							FLD_SMSRECEIVEDDATE,
							FLD_SMSTYPE,
							FLD_FECALTA,
							FLD_STATUS,
							FLD_FECSEND,
							FLD_RESPONSE,
							FLD_SIGNEDRESPONSE
							};
    
    /**
     * Keys are lowercase because setFieldValue lowers them. The getters read with the constants,
     * which are already lowercase, and an unset column returns null.
     */
    private HashMap fields = new HashMap();
    
    public Sms() 
    {
    }
    
    public Sms(Integer id) 
    {
        setFieldValue(FLD_ID,id);
    }
    
    public Sms(
    		Integer id, String SMSFrom, String SMSTo, String SMSBody, String SMSReceivedDate, Integer SMSType, 
    		Date FecAlta, Integer Status, Date FecSend, Integer response, String signedresponse
        )
    {
    	setFieldValue(FLD_ID, id);
    	setFieldValue(FLD_SMSFROM, SMSFrom);
    	setFieldValue(FLD_SMSTO, SMSTo);
    	setFieldValue(FLD_SMSBODY, SMSBody);
    	setFieldValue(FLD_SMSRECEIVEDDATE, SMSReceivedDate);
    	setFieldValue(FLD_SMSTYPE, SMSType);
    	setFieldValue(FLD_FECALTA, FecAlta);
    	setFieldValue(FLD_STATUS, Status);
    	setFieldValue(FLD_FECSEND, FecSend);
    	setFieldValue(FLD_RESPONSE, response);
    	setFieldValue(FLD_SIGNEDRESPONSE, signedresponse);
    	
    }
    
    public Object[] getParameterValues()
    {
    	Object[] values = new Object[fieldNames.length];
    	
    	for(int i=0; i<fieldNames.length; i++)
    	{
    		// Unset columns give null, so the array always has eleven slots.
    		values[i] = fields.get(fieldNames[i].toLowerCase());
    	}
    	
    	return values;
    }
    
    public void setFieldValue(String name, Object value)
    {
        // Lowercasing means "SMSTO" and "smsto" name the same entry.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }
    
    public Integer getId() 
    {
        return (Integer)fields.get(FLD_ID);
    }
    
    public String getSMSFrom() 
    {
        return (String)fields.get(FLD_SMSFROM);
    }
    
    public String getSMSTo() 
    {
        return (String)fields.get(FLD_SMSTO);
    }
    
    public String getSMSBody() 
    {
        return (String)fields.get(FLD_SMSBODY);
    }
    
    public String getSMSReceivedDate() 
    {
        // Returns the stored String as is; no date parsing happens here.
        return (String)fields.get(FLD_SMSRECEIVEDDATE);
    }
    
    public Integer getSMSType() 
    {
        return (Integer)fields.get(FLD_SMSTYPE);
    }
    
    public Date getFecAlta() 
    {
        return (Date)fields.get(FLD_FECALTA);
    }
    
    public Integer getStatus() 
    {
        return (Integer)fields.get(FLD_STATUS);
    }
    
    public Date getFecSend() 
    {
        return (Date)fields.get(FLD_FECSEND);
    }
    
    public Integer getResponse()
    {
        return (Integer)fields.get(FLD_RESPONSE);
    }
    
    public String getSignedresponse() 
    {
        return (String)fields.get(FLD_SIGNEDRESPONSE);
    }
}
