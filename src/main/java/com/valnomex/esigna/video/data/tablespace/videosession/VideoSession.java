/*
 * Holds one video session as a map of eleven named values, read back through typed getters.
 * setFieldValue lowercases every name before storing it. getParameterValues reads the values back
 * in fieldNames order, so the DAO can send the whole record positionally. Values are written only
 * through setFieldValue, which the full constructor also uses.
 */
package com.valnomex.esigna.video.data.tablespace.videosession;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

public class VideoSession implements DAOModel {

    protected static final String ID_SESSION = "idsession";
    protected static final String START_DATE = "startdate";
    protected static final String END_DATE = "enddate";
    protected static final String ID_MASTER_USER = "idusermaestro";
    protected static final String ID_MASTER_USERTYPE = "idusermaestrotype";
    protected static final String MASTER_USER_NAME = "usernamemaestro";
    protected static final String ID_CLIENT_USER = "idusercliente";
    protected static final String ID_CLIENT_USERTYPE = "iduserclientetype";
    protected static final String CLIENT_USER_NAME = "usernamecliente";
    protected static final String ALIVE = "alive";
    protected static final String TIME = "time";

    /**
     * Position here becomes the parameter position in getParameterValues, starting with idsession.
     * The DAO's insert depends on that order.
     */
    private String[] fieldNames = {
        ID_SESSION, START_DATE, END_DATE, ID_MASTER_USER, ID_MASTER_USERTYPE, MASTER_USER_NAME, ID_CLIENT_USER,
        ID_CLIENT_USERTYPE, CLIENT_USER_NAME, ALIVE, TIME
    };

    private HashMap fields = new HashMap();

    public VideoSession() {
    }

    public VideoSession(Integer idSession, Date startDate, Date endDate,
            Integer idMasterUser, Integer idMasterUserType, String masterUserName,
            Integer idClientUser, Integer idClientUserType, String clientUserName,
            Date alive, Integer time) {
        setFieldValue(ID_SESSION, idSession);
        setFieldValue(START_DATE, startDate );
        setFieldValue(END_DATE, endDate);
        setFieldValue(ID_MASTER_USER, idMasterUser);
        setFieldValue(ID_MASTER_USERTYPE, idMasterUserType);
        setFieldValue( MASTER_USER_NAME, masterUserName);
        setFieldValue(ID_CLIENT_USER, idClientUser);
        setFieldValue(ID_CLIENT_USERTYPE, idClientUserType);
        setFieldValue(CLIENT_USER_NAME, clientUserName);
        setFieldValue(ALIVE, alive);
        setFieldValue(TIME, time);
    }

    @Override
    public Object[] getParameterValues() {
    	Object[] values = new Object[fieldNames.length];
        for (int i=0; i< fieldNames.length; i++){
            // Lowercasing matches how setFieldValue stores keys. Every constant is already
            // lowercase, so this only matters if the array held mixed-case names.
            values[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return values;
    }

    @Override
    public void setFieldValue(String name, Object value) {
        // Keys are case-insensitive in effect: setFieldValue("IDSESSION", 5) stores under
        // "idsession", so getIdSession() then returns 5.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }

    /**
     * The getters look up the raw constants, which works only because every constant is lowercase.
     * A mixed-case constant would never match a stored key.
     */
    public Integer getIdSession(){
        return (Integer)fields.get(ID_SESSION);
    }
    public Date getStartDate(){
        return (Date)fields.get(START_DATE);
    }
    public Date getEndDate(){
        return (Date)fields.get(END_DATE);
    }
    public Integer getIdMasterUser(){
        return (Integer) fields.get(ID_MASTER_USER);
    }
    public Integer getIdMasterUserType(){
        return (Integer) fields.get(ID_MASTER_USERTYPE);
    }
    public String getMasterUserName(){
        return (String) fields.get(MASTER_USER_NAME);
    }
    public Integer getIdClientUser(){
        return (Integer)fields.get(ID_CLIENT_USER);
    }
    public Integer getIdClientUserType(){
        return (Integer)fields.get(ID_CLIENT_USERTYPE);
    }
    public String getClientUserName(){
        return (String)fields.get(CLIENT_USER_NAME);
    }
    public Date getAlive(){
        return (Date)fields.get(ALIVE);
    }
    public Integer getTime(){
        return (Integer)fields.get(TIME);
    }

}
