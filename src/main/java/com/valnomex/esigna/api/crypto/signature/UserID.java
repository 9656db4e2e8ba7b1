package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class UserID.
 */
public class UserID implements Serializable {

    /** The logger. */
    protected static final LogToolbox log = LogToolbox.createLogInstance(UserID.class.getName());

    /**
     * Propiedad que indica un separador de inicio de campo para el ticket de autorizacion.
     */
    public static final String SEPARATOR = "_|_";

    /**
     * Propiedad que indica el separador entre la clave y el valor de un campo del ticket de autorizacion.
     */
    public static final String KEY_SEPARATOR = "_:_";

    /** The nif. */
    private String nif = "";

    /** The user name. */
    private String userName = "";

    /** The user email. */
    private String userEmail = "";

    /** The CIF. */
    private String cif = "";

    /** The user organization. */
    private String userOrganization = "";

    /** The user title. */
    private String userTitle = "";

    /** The authority that signed the certificate. */
    private String authorityCertification = "";

    /** The user department. */
    private String userDepartment = "";

    /** Cert Serial, used to check the state certificate. */
    private String certSerial = "";

    /** X509 user certificate encoded in Base64. */
    private String cert = "";

    /**
     * Instantiates a new user ID.
     */
    public UserID() {
        // serverTime is stamped once, at construction, with the yyyyMMddHHmmss pattern, and has no
        // setter. It records when this object was created, not when a signature was made.
        serverTime = AppFormatter.formatDatetime(new Date(), AppFormatter.DATETIME_FORMAT_YMDHMS);
        return;
    }

    /**
     * Gets the server time.
     * 
     * @return the server time to create the signature in format yyyyMMddHHmmss
     */
    public String getServerTime() {
        // This is never null after construction, whereas localTime stays null until setLocalTime
        // is called.
        return serverTime;
    }

    /** the server time. */
    private String serverTime;

    /** the local time. */
    private String localTime;

    /**
     * getTicketParam.
     * 
     * @param param
     *            param
     * @return param extracted from ticket
     */
    public String getTicketParam(String param) {
        // The ticket is a run of fields, each opened by SEPARATOR and written as NAME,
        // KEY_SEPARATOR, value. Any exception, including a null param, yields an empty string.
        try {
            if (ticket == null) {
                return "";
            }
            // The name is upper-cased before the search, so only upper-case field names in the
            // ticket can match. For example, param "user" on "_|_USER_:_ann_|_ROLE_:_x" gives
            // "ann".
            String key = UserID.SEPARATOR + param.toUpperCase() + UserID.KEY_SEPARATOR;
            // obtiene paramatro
            int l = 0;
            int l2 = -1;
            l = ticket.indexOf(key);
            if (l >= 0) {
                // Both separators are 3 characters long. The search starts past the matched
                // SEPARATOR, so it finds this field's KEY_SEPARATOR, and adding 3 lands on the
                // first character of the value.
                l = ticket.indexOf(UserID.KEY_SEPARATOR, l + 3) + 3;
                
                // The value ends at the next SEPARATOR, and the last field in the ticket runs to
                // its end.
                if(ticket.indexOf(SEPARATOR,l) >= 0){
                l2 = ticket.indexOf(SEPARATOR, l);
                
                }else{
                    l2 = ticket.length();
                }
            }
            else{
                l2 = ticket.length();
            }
            
            
          
            if (l2 >= 0) {
                return ticket.substring(l, l2);
            }
            else{
                return "";
            }
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * returns NIF.
     * 
     * @return NIF
     */
    public String getNIF() {
        return nif;
    }

    /**
     * returns user name.
     * 
     * @return user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * returns user email.
     * 
     * @return user email
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * returns CIF.
     * 
     * @return CIF
     */
    public String getCIF() {
        return cif;
    }

    /**
     * gets the user organization.
     * 
     * @return user organization
     */
    public String getUserOrganization() {
        return userOrganization;
    }

    /**
     * returns the authority that signed the certificate.
     * 
     * @return the authority that signed the certificate
     */
    public String getAuthorityCertification() {
        return authorityCertification;
    }

    /**
     * returns the user department.
     * 
     * @return user department
     */
    public String getUserDepartment() {
        return userDepartment;
    }

    /**
     * returns the user title.
     * 
     * @return user title
     */
    public String getUserTitle() {
        return userTitle;
    }

    /**
     * Gets the cert serial.
     * 
     * @return the cert serial
     */
    public String getCertSerial() {
        return certSerial;
    }

    /**
     * Gets the user certificate encoded in Base64.
     * 
     * @return User certificate
     */
    public String getCert() {
        return cert;
    }

    /** typeCert. */
    private String typeCert = "";

    /** The authorization ticket. */
    private String ticket = "";

    /**
     * Gets the local time.
     * 
     * @return the local time to create the signature in format yyyyMMddHHmmss
     */
    public String getLocalTime() {
        return localTime;
    }

    /**
     * Gets the type of certificate used to sign document(s).
     * 
     * @return the type of certificate
     */
    public String getTypeCert() {
        return typeCert;
    }

    /**
     * Gets the authorization ticket.
     * 
     * @return the authorization ticket
     */
    public String getTicket() {
        return ticket;
    }

    /**
     * Sets the type cert.
     * 
     * @param nTypeCert
     *            the new type cert
     */
    public void setTypeCert(String nTypeCert) {
        typeCert = nTypeCert;
    }

    /**
     * Sets the NIF.
     * 
     * @param n
     *            NIF
     */
    public void setNIF(String n) {
        nif = n;
    }

    /**
     * Sets the user name.
     * 
     * @param u
     *            user name
     */
    public void setUserName(String u) {
        userName = u;
    }

    /**
     * Sets the user email.
     * 
     * @param u
     *            user email
     */
    public void setUserEmail(String u) {
        userEmail = u;
    }

    /**
     * Sets the CIF.
     * 
     * @param c
     *            CIF
     */
    public void setCIF(String c) {
        cif = c;
    }

    /**
     * Sets the user organization.
     * 
     * @param u
     *            user organization
     */
    public void setUserOrganization(String u) {
        userOrganization = u;
    }

    /**
     * Sets the authority that signed the certificate.
     * 
     * @param u
     *            authority that signed the certificate
     */
    public void setAuthorityCertification(String u) {
        authorityCertification = u;
    }

    /**
     * Sets the user department.
     * 
     * @param u
     *            user department
     */
    public void setUserDepartment(String u) {
        userDepartment = u;
    }

    /**
     * Sets the user title.
     * 
     * @param u
     *            user title
     */
    public void setUserTitle(String u) {
        userTitle = u;
    }

    /**
     * Sets the cert serial.
     * 
     * @param n
     *            the new cert serial
     */
    public void setCertSerial(String n) {
        certSerial = n;
    }

    /**
     * Sets the user certificate encoded in Base64.
     * 
     * @param u
     *            User certificate
     */
    public void setCert(String u) {
        cert = u;
    }

    /**
     * Sets the local time.
     * 
     * @param n
     *            the new local time
     */
    public void setLocalTime(Date n) {
        // The date is kept only as text in the same pattern as serverTime, not as a Date.
        localTime = AppFormatter.formatDatetime(n, AppFormatter.DATETIME_FORMAT_YMDHMS);
        return;
    }

    /**
     * Sets the ticket.
     * 
     * @param n
     *            the new ticket
     */

    public void setTicket(String n) {
        // A null ticket makes getTicketParam return an empty string.
        ticket = n;
    }
}
