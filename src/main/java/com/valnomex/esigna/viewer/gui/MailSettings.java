package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.mail.MailSender;
import com.valnomex.esigna.mail.MailTemplate;

import java.util.Properties;

/**
 * Clase que guarda las opciones de envío de correo
 * y envía el correo con ellas
 */
public final class MailSettings {

	private MailSender mailer;
	private Properties properties;
	private String attachmentDir;
	private String replyTo;
	private String smtpServer;
	private String smtpPort;
	private String senderMail;	
	private String userName;
	private String password;
	private String[] destinations;
	private String copyTo;
	private String blindCopyTo;
	public static String separator = ";"; 	
	
	private String errorKey = "";

    public MailSettings(Properties property, String replyTo)
    {
    	this.properties = property;
    	this.replyTo = replyTo;
    	
        try
        {
        	//Comprobaciones
        	if (this.properties == null)
        		return;
        	
        	//  Guardamos en variables las diferentes properties
			String sender = properties.getProperty(SendMailPanel.senderKey);
			if (sender != null) 
				senderMail = sender;
			else
				senderMail = "";
			
			String dest = properties.getProperty(SendMailPanel.destKey);
			destinations = splitDestinations(dest != null ? dest : "");
			
			String smtpServ = properties.getProperty(SendMailPanel.smtpServerKey);
			if (smtpServ != null)
				smtpServer = smtpServ;
			else
				smtpServer = "";
			
			String smtpp = properties.getProperty(SendMailPanel.smtpPortKey);
			if (smtpp != null) 
				smtpPort = smtpp;
			else
				smtpPort = "";
			
			String smtpu = properties.getProperty(SendMailPanel.userKey);
			if (smtpu != null)
				userName = smtpu;
			else
				userName = "";
			
			String pass = properties.getProperty(SendMailPanel.passwordKey);
			if (pass != null)
				password = decodePassword(pass);
			else
				password = "";
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    public MailSettings(String smtpServer, String smtpPort, String username, String pwd, 
        		String[] destinations, String attachment, String copyTo, String blindCopyTo)
    {
    	this.smtpServer = smtpServer;
    	this.smtpPort = smtpPort;
        this.userName = username;
        this.senderMail = username;        
        this.password = pwd;
        this.destinations = destinations;
        this.replyTo = attachment;
        this.copyTo = copyTo;
        this.blindCopyTo = blindCopyTo;
    }

    /**
     * Fija el directorio que se pasa a la plantilla de correo
     * 
     * @param attachmentDir El directorio
     */
    final public void setAttachmentDir(String attachmentDir)
    {
    	this.attachmentDir = attachmentDir;
    }
    
    
    /**
     * envio como attachment o as
     * 
     * @param useMultipart 
     * 		Si es true el correo es multipart
     * @param operation 
     * 		Si es true el correo sera como attachement 			
     * @return Verdadero si se envio con exito, falso si no
     */
    final public boolean send(boolean useMultipart, boolean operation)
    {
        boolean send = false;
        try
        {                        	
        	boolean isOk = true;
        	if(this.smtpServer.equals(""))
            {
        		errorKey = "viewer.send.err1";
        		isOk = false;
            }
            else if(this.smtpPort.equals(""))
            {
            	errorKey = "viewer.send.err2";
            	isOk = false;
            }
            else if(this.userName.equals(""))
            {
            	errorKey = "viewer.send.err3";
            	isOk = false;
            }
        	else if(this.password.equals(""))
            {
            	errorKey = "viewer.send.err4";
            	isOk = false;
            }
            else if(String.join("", this.destinations).equals(""))
            {
            	errorKey = "viewer.send.err5";
            	isOk = false;
            }
            else if(this.replyTo.equals(""))
            {
            	//Si necesitamos el attachment y no hay attachment error
            	if (operation)
            	{
            		errorKey = "viewer.send.err6";
            		isOk = false;
            	}            		            		
            }            	
            if (isOk && this.senderMail.equals(""))
            {
            	errorKey = "viewer.send.err7";
            	isOk = false;
            } 
            	           
            
            if (isOk)
            {      
                if (useMultipart)
                    this.mailer = new MailTemplate(this.attachmentDir);
                else
                    this.mailer = new MailSender();

                if(this.replyTo != null && !this.replyTo.equals(""))
                    mailer.setAttachmentPath(replyTo);
                mailer.setHost(smtpServer);
                mailer.setPort(smtpPort);
				mailer.setFrom2(senderMail);
                mailer.setUsername(userName);                        
                
                if(copyTo != null && !this.copyTo.equals(""))    
                    mailer.setBody(this.copyTo);
            
                if(blindCopyTo != null && !this.blindCopyTo.equals(""))
                    mailer.setSubject(this.blindCopyTo);

                //Añadimos los destinatarios de los correos si los hay
                for (int i=0; i < destinations.length; i++)
                {
                	if(!"".equals(destinations[i]))
                		mailer.addRecipient(destinations[i]);
                }

    			mailer.setUsername(userName);
                mailer.setPassword(password);
                
                if (operation)
                	send = mailer.sendWithAttachment(false, "text/html");
                else
                    send = mailer.sendAs(false, "text/html");
                
                
                if(!send)
                {
                	errorKey = "viewer.send.err8";
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            errorKey = "viewer.send.err8";
        }
        return send;
    }
    
    
	/**
	 * Método para decodificar passwords
	 * 
	 * @param encodePwd Cadena a decodificar
	 * 
	 * @return String
	 */
	private static String decodePassword(String encodePwd)
	{
		// Decodificamos la contraseña
		String decodePwd = "";
		byte bpwd[] = null;
		try
		{
			bpwd = Base64Decoder.decode(encodePwd);
			decodePwd = new String(bpwd, "ISO-8859-1");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		return decodePwd;
	}

	
    /**
     * Metodo para transformar una cadena en un array de destinatarios separando por ;
     * @param dest La lista de destinatarios en un string
     * @return El array de destinatarios
     */
    private static String[] splitDestinations(String dest)
    {
    	//Regex
    	String[] destinations = dest.split(separator);
    	
    	return destinations;
    }
    
    public final String getErrorKey()
    {
    	return errorKey;
    }
}
