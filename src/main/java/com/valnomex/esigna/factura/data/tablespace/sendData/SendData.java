/*
 * Stores one send-data configuration in a HashMap keyed by lowercase column name, for the generic
 * DAO to fill and bind. The two constructors that take arguments set every field except the id,
 * and the longer one also sets guid and idaccion. getParameterValues returns only the ten columns
 * in fieldNames, so guid and idaccion are carried on the object but never bound from it.
 */
package com.valnomex.esigna.factura.data.tablespace.sendData;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

public class SendData implements DAOModel {
	/**
	 * These four are integer codes 1 to 4; nothing in this class reads them.
	 */
	public static final int SENDDATA_ESIGNA = 1;
	public static final int SENDDATA_ONLINE = 2;
	public static final int SENDDATA_ATTACH = 3;
	public static final int SENDDATA_ORDINARY = 4;
    protected static final String ID = "idsenddata";
    protected static final String ID_ESIG_USER = "idesignauser";
    protected static final String ID_ADD = "idaddress";
    protected static final String ID_SEND_DAT_TYPE = "idsenddatatype";
    protected static final String ID_CLIE_ACC = "idclientaccount";
    protected static final String EMAIL = "email";
    protected static final String MONTHDAY = "monthday";
    protected static final String SENDHOUR = "sendhour";
    protected static final String ID_EFAC_FORMAT = "idefacformat";
    protected static final String ATT = "att";
    protected static final String UID = "guid";
    protected static final String IDACCION = "idaccion";
    /**
     * This array's order is the order of getParameterValues: id first, then format, user, address,
     * type, account, email, monthday, sendhour, att.
     */
    private String[] fieldNames = {ID, ID_EFAC_FORMAT, ID_ESIG_USER, ID_ADD, ID_SEND_DAT_TYPE, ID_CLIE_ACC, EMAIL,
    		                       MONTHDAY, SENDHOUR, ATT};
    private HashMap fields = new HashMap();

    public SendData(){ }


    public SendData(String idfacformat, Integer idesignauser, Integer idadd, Integer idsenddatatype, Integer idclientacc, String email, Integer monthday, Date sendHour, String att ) {

    	 // The id is not set here, so the first parameter value stays null until setFieldValue is
    	 // called with ID.
    	 setFieldValue(ID_ESIG_USER, idesignauser);
    	 setFieldValue(ID_ADD, idadd);
    	 setFieldValue(ID_SEND_DAT_TYPE, idsenddatatype);
    	 setFieldValue(ID_CLIE_ACC, idclientacc);
    	 setFieldValue(EMAIL, email);
    	 setFieldValue(MONTHDAY, monthday);
    	 setFieldValue(SENDHOUR , sendHour);
    	 setFieldValue(ID_EFAC_FORMAT, idfacformat);
    	 setFieldValue(ATT,att);

	}

    public SendData(String idfacformat, Integer idesignauser, Integer idadd, Integer idsenddatatype, Integer idclientacc, String email, Integer monthday, Date sendHour, String att, String guid, String idaccion ) {

    	 setFieldValue(ID_ESIG_USER, idesignauser);
    	 setFieldValue(ID_ADD, idadd);
    	 setFieldValue(ID_SEND_DAT_TYPE, idsenddatatype);
    	 setFieldValue(ID_CLIE_ACC, idclientacc);
    	 setFieldValue(EMAIL, email);
    	 setFieldValue(MONTHDAY, monthday);
    	 setFieldValue(SENDHOUR , sendHour);
    	 setFieldValue(ID_EFAC_FORMAT, idfacformat);
    	 setFieldValue(ATT,att);
    	 setFieldValue(UID,guid);
    	 setFieldValue(IDACCION,idaccion);

	}

    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++)
            values[i] = fields.get(fieldNames[i].toLowerCase());


        return values;
    }

    public void setFieldValue(String name, Object value) {

        this.fields.remove(name.toLowerCase());
        this.fields.put(name.toLowerCase(), value);
    }

    public Integer getId() {

        return (Integer) fields.get(ID);
    }

    public Integer getIdEsigUser() {

    	return (Integer) fields.get(ID_ESIG_USER);
    }

    public Integer getIdAdd() {

        return (Integer) fields.get(ID_ADD);
    }

    public Integer getIdSendDat() {

    	return (Integer) fields.get(ID_SEND_DAT_TYPE);
    }

    public Integer getIdCliAcc() {

        return (Integer) fields.get(ID_CLIE_ACC);
    }

    public String getEmail() {

    	return (String) fields.get(EMAIL);
    }

    public Integer getMonthDay() {

        return (Integer) fields.get(MONTHDAY);
    }

    public Date getSendHour() {

    	// The value is cast to java.util.Date, so a value of another type stored under sendhour
    	// fails here with ClassCastException.
    	return (Date) fields.get(SENDHOUR);
    }

    public String getSignatureFormat() {

    	// Reads the same idefacformat entry as getEfacFormat, so both return the constructors'
    	// first argument.
    	return (String) fields.get(ID_EFAC_FORMAT);
    }

    public String getAttt() {

    	return (String) fields.get(ATT);
    }


    public String getEfacFormat() {

    	return (String) fields.get(ID_EFAC_FORMAT);
    }

    public String getIdAccion() {

    	return (String) fields.get(IDACCION);
    }


    public String getUID() {

    	return (String) fields.get(UID);
    }

    public int getSize() {
    	// Counts stored keys, and a key put with a null value still counts. The nine-argument
    	// constructor gives 9 even when every argument is null, and the eleven-argument one gives
    	// 11.
    	return fields.size();
    }

}
