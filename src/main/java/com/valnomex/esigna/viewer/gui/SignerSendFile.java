/*
 * Builds and sends an email through a MailSender or MailTemplate, using settings taken either from
 * a Properties object or straight from constructor arguments. The Properties constructors call
 * loadProperties, which copies each setting into fields, turns missing keys into empty strings and
 * Base64-decodes the password. sendFile first runs checkSendData, which stops at the first missing
 * setting and stores its message key. It then configures a fresh sender with server, port, sender,
 * credentials, optional body, subject, attachment and each non-empty recipient. After a false
 * return, callers read getErrormessage to learn which check or the send itself failed.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.mail.util.MailSender;
import com.valnomex.esigna.mail.util.MailTemplate;

import java.util.Properties;

public class SignerSendFile {
    
    /**
     * Replaced by a new MailSender or MailTemplate on each sendFile call that passes the checks,
     * so recipients added in one send do not carry into the next.
     */
    private MailSender msend;
    private Properties sendProperties;
    /**
     * Only read when sendFile is called with template true, so setTemplatePath must be called
     * before such a call.
     */
    private String tmpltPath;
    private String ftosend;
    
    private String smtpServer;
    private String smtpPort;
    private String sendermail;
    private String user;
    private String password;
    /**
     * May hold empty entries, such as the single "" that splitting an empty setting yields;
     * sendFile skips them.
     */
    private String[] toaddress;
    
    private String body;
    private String subject;
    
    public static String PROXY_PANEL = "proxy";
    public static String SENDER_MAIL = "sendermail";
    public static String DEST_MAIL = "destmail";
    public static String SMTP_SERVER = "smtpserver";
    public static String SMTP_PORT = "smtpport";
    public static String USER = "user";
    public static String USER_PASSWORD = "password";
    public static String PROXY_ENABLE = "enableproxy";
    public static String PROXY_SERVER = "proxyserver";
    public static String PROXY_PORT = "proxyport";

    public static String ADDRESSES_CHAR_DELIMITER = ";";

    /**
     * Holds a message key such as viewer.send.err1 rather than readable text; it starts empty and
     * is written only when a check or the send fails.
     */
    private String errormessage = "";
    
    public SignerSendFile(Properties prop, String ftosend){
        this.sendProperties = prop;
        this.ftosend = ftosend;
        loadProperties();
    }
    
    public SignerSendFile(Properties prop){
        this.sendProperties = prop;
        loadProperties();
    }

    /**
     * The user name also serves as the sender address, and no Properties are read.
     */
    public SignerSendFile(String smtpserver, String smtpport, String user, String password, String[] toaddress, String ftosend, String body, String subject){
        this.smtpServer = smtpserver;
        this.smtpPort = smtpport;
        this.user = user;
        this.sendermail = user;
        this.password = password;
        this.toaddress = toaddress;
        this.ftosend = ftosend;
        this.body = body;
        this.subject = subject;
    }

    
    public void setToMail(String[] tmail){
        toaddress = tmail;
    }
    
    public void setTemplatePath(String templatepath){
        this.tmpltPath = templatepath;
    }
    
    /**
     * template selects a MailTemplate built from tmpltPath instead of a plain MailSender; attach
     * selects sendAttach over send and also makes a missing file fail the checks. Any exception is
     * printed and reported as viewer.send.err8, the same key as a send that returns false.
     */
    public boolean sendFile(boolean template, boolean attach){
        boolean ret = false;
        
        try{
            if (checkSendData(attach)){

                if (template) msend = new MailTemplate(tmpltPath);
                else msend = new MailSender();

                // The file path is passed on whenever it is set, whatever the value of attach.
                if (ftosend != null && !ftosend.equals("")) msend.setFileToAttach(ftosend);

                msend.setSmtpServer(smtpServer);
                msend.setSmtpPort(smtpPort);
                msend.setFromAddress(sendermail);
                msend.setUser(this.user);

                if (body != null && !body.equals("")) msend.setBody(body);
                if (subject != null && !subject.equals("")) msend.setSubject(subject);

                // Empty entries come from doubled delimiters: "a@x;;b@y" splits into three
                // entries, and only a@x and b@y are added.
                for (int i=0;i<toaddress.length;i++){
                    if (!"".equals(toaddress[i])) msend.addToAddress(toaddress[i]);
                }

                msend.setUser(this.user);
                msend.setPassword(this.password);

                if (attach) ret = msend.sendAttach(false, "text/html");
                else ret = msend.send(false, "text/html");

                if (!ret) errormessage = "viewer.send.err8";
            
        }
        } catch (Exception Ex){
            Ex.printStackTrace();
            errormessage = "viewer.send.err8";
        }

        return ret;
    }

    /**
     * Each setting falls back to "" when its key is absent, so checkSendData can report it by
     * comparing with the empty string. The keys read here are the SignerSendConfigPanel constants.
     */
    private void loadProperties(){
        try{
            String str;
            if (this.sendProperties != null){
                str = this.sendProperties.getProperty(SignerSendConfigPanel.SENDER_MAIL);
                if (str != null){
                    this.sendermail = str;
                } else {
                    this.sendermail = "";
                }

                str = this.sendProperties.getProperty(SignerSendConfigPanel.DEST_MAIL);
                if (str != null){
                    this.toaddress = getToAddresses(str);
                } else {
                    this.toaddress = getToAddresses("");
                }

                str = this.sendProperties.getProperty(SignerSendConfigPanel.SMTP_SERVER);
                if (str != null){
                    this.smtpServer = str;
                } else {
                    this.smtpServer = "";
                }

                str = this.sendProperties.getProperty(SignerSendConfigPanel.SMTP_PORT);
                if (str != null){
                    this.smtpPort = str;
                } else {
                    this.smtpPort = "";
                }

                str = this.sendProperties.getProperty(SignerSendConfigPanel.USER);
                if (str != null){
                    this.user = str;
                } else {
                    this.user = "";
                }

                str = this.sendProperties.getProperty(SignerSendConfigPanel.USER_PASSWORD);
                if (str != null){
                    // A value that fails to decode comes back from Decrypt as "", so checkSendData
                    // later reports viewer.send.err4.
                    this.password = Decrypt(str);
                } else {
                    this.password = "";
                }
                
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

    }

    // The stored password is only Base64-encoded.
    private String Decrypt(String epass){
        String dpass = "";
        byte[] decodedbytes = null;
        
        try {
            decodedbytes = Base64.decode(epass);
            // ISO-8859-1 maps each decoded byte to exactly one char, so any byte sequence yields a
            // string.
            dpass = new String(decodedbytes, "ISO-8859-1");
        } catch (Exception ex){
            ex.printStackTrace();
        }
        
        return dpass;
    }

    /**
     * Checks run in a fixed order and only the first failure's key is kept: server, port, user,
     * password, recipients, then the file when attaching, then the sender address.
     */
    private boolean checkSendData(boolean attach){
        if (smtpServer.equals("")){
            errormessage = "viewer.send.err1";
            return false;
        } else if(smtpPort.equals("")) {
            errormessage = "viewer.send.err2";
            return false;
        } else if(user.equals("")) {
            errormessage = "viewer.send.err3";
            return false;
        } else if(password.equals("")) {
            errormessage = "viewer.send.err4";
            return false;
        } else if(String.join("", toaddress).equals("")) {
            errormessage = "viewer.send.err5";
            return false;
        }

        if (ftosend == null || ftosend.equals("")){
            if (attach){
                errormessage = "viewer.send.err6";
                return false;
            }
        }
        if (sendermail.equals("")) {
            errormessage = "viewer.send.err7";
            return false;
        }


        return true;
    }

    /**
     * String.split takes a regular expression, in which ; is literal, and drops trailing empty
     * strings: "a@x;b@y;" gives [a@x, b@y], while "" gives [""].
     */
    private String[] getToAddresses(String addresses){
        String[] splitaddress;

        splitaddress = addresses.split(ADDRESSES_CHAR_DELIMITER);

        return splitaddress;
    }

    public String getErrormessage() {
        return errormessage;
    }

}
