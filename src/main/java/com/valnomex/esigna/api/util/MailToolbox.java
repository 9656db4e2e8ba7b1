/*
 * Sends templated HTML mail and probes SMTP connectivity using settings from the "server"
 * properties section. sendMail resolves a template file, fills its positional parameters and sets
 * recipients, sender and SMTP host on a MailTemplate. It then sends the mail, attaching the given
 * file when it exists, and after logging any failure reports it as false. The checkSmtp overloads
 * open and close one SMTP connection and return an int status; the nested authenticator is used
 * only when both credentials are supplied.
 */
package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.mail.util.MailTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

public class MailToolbox {
	
	/**
	 * Logger named explicitly after this class, so no stack lookup is involved.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(MailToolbox.class.getName());
	
	public static boolean sendMail(String originAddress, String[] destMail, 
			   					   String filePath2Attach, String filename,
			   					   String service, ArrayList params, 
			   					   String templateName, String mailTemplatePath){
		String							     m_mailTemplatePath = null;
		MailTemplate						 mt                 = null;
		boolean 							 rtn                = false;
		
		try{
			// An explicit template path wins; otherwise it is assembled as
			// webAppBasePath/servicesPath/service/serviceTemplateFolder/templateName, so service
			// and templateName matter only in this branch.
			if(mailTemplatePath != null && !mailTemplatePath.equals(""))
				m_mailTemplatePath = mailTemplatePath;
			else{
				m_mailTemplatePath  = PropertiesManager.getProperty("server", "webAppBasePath");
				m_mailTemplatePath  = FileToolbox.concatPath(m_mailTemplatePath,PropertiesManager.getProperty("server", "servicesPath"));
				m_mailTemplatePath  = FileToolbox.concatPath(m_mailTemplatePath,service);
				m_mailTemplatePath  = FileToolbox.concatPath(m_mailTemplatePath,PropertiesManager.getProperty("server", "serviceTemplateFolder"));
				m_mailTemplatePath  = FileToolbox.concatPath(m_mailTemplatePath,templateName);
			}
			
			mt = new MailTemplate(m_mailTemplatePath);
			
			// Template parameter i gets the i-th list entry; a non-String entry throws
			// ClassCastException, which ends in a false result.
			for(int i=0; i<params.size(); i++){
				mt.setParameter(i, (String)params.get(i));
			}
			
			for(int i=0; i<destMail.length; i++)
				mt.addToAddress(destMail[i]);
			
			// Only a null origin falls back to the configured mailAdmin address; an empty string
			// is used as given.
			if(originAddress != null)
				mt.setFromAddress(originAddress);
			else
				mt.setFromAddress(PropertiesManager.getProperty("server","mailAdmin"));
			
			mt.setSmtpServer(PropertiesManager.getProperty("server", "smtpServer"));
			
			// A null or nonexistent attachment path does not fail the call; the mail is sent
			// without an attachment.
			if(filePath2Attach!=null && (new File(filePath2Attach).exists())){
				mt.setFileToAttach(Conversions.getBytesFromFile(new File(filePath2Attach),Conversions.DEFAULT_BUFFER_SIZE),filename);
				mt.sendAttach(false, "text/html");
			}
			else
				mt.send(false, "text/html");
			
			rtn = true;
		}
		catch(Exception e){
		    // Every failure, including a null params list or recipient array, is logged with its
		    // trace and turned into false; nothing is rethrown.
		    MailToolbox.log.errorWithTrace("",e);
			rtn = false;
		}
		finally{
			m_mailTemplatePath  = null;
			mt                  = null;
		}
		
		return rtn;
	}
	
	/**
	 * Uses the configured host and credentials, so authentication is attempted only when both are
	 * set.
	 */
	public static int checkSmtp() {
		
		return MailToolbox.checkSmtp(PropertiesManager.getProperty("server", "smtpServer"),
									 PropertiesManager.getProperty("server", "smtpusername"),
									 PropertiesManager.getProperty("server", "smtppassword"));
		
	}
	
	public static int checkSmtp(String server) {
		
		return MailToolbox.checkSmtp(server, null, null);
		
	}
	
	/**
	 * Returns 0 when a connection opens and closes, -2 when the server rejects the credentials, -1
	 * for other messaging failures, and -3 for a blank server, a half-supplied credential pair or
	 * any other exception. Credentials are trimmed and count as given only when non-blank.
	 */
	public static int checkSmtp(String server, String user, String password) {
		
		int rtn = 0;
		
		Properties p = null;
		SMTPAuthenticator smtpa = null;
		Session s = null;
		Transport t = null;
		
		try {
			
			if (server == null || server.trim().equals("")) {
				log.error("La direcci\u00f3n del servidor SMTP es vac\u00eda");
				rtn = -3;
			}
			else if ((user != null && !user.trim().equals("") && password != null && !password.trim().equals(""))
				|| (user == null || user.trim().equals("")) && (password == null || password.trim().equals(""))) {
				
				// Reached only when user and password are both non-blank or both blank; a user
				// with a blank password goes to the -3 branch instead.
				p = new Properties();
				p.put("mail.smtp.host",server.trim());
				
				if (user != null && !user.trim().equals("") && password != null && !password.trim().equals("")) {
					p.put("mail.smtp.auth","true");
					smtpa = new SMTPAuthenticator(user.trim(),password.trim());
				}
				
				// Without credentials the authenticator stays null and mail.smtp.auth is not set,
				// so the connection is tried without authentication.
				s = Session.getInstance(p,smtpa);
				
				t = s.getTransport("smtp");
	            t.connect();
	            t.close();
		        
		        rtn = 0;
			}
			else {
				log.error("El usuario para autenticaci\u00f3n es vac\u00edo o la contrase\u00f1a para autenticaci\u00f3n es vac\u00eda (si se requiere autenticaci\u00f3n ambos deben tener valor, sino, ninguno de los dos debe tener valor)");
				rtn = -3;
			}
		}
		catch (AuthenticationFailedException afe) {
			// AuthenticationFailedException extends MessagingException, so it has to be caught
			// first to get its own -2 code.
			rtn = -2;
		}
		catch (MessagingException me) {
			rtn = -1;
		}
		catch (Exception e) {
			rtn = -3;
			MailToolbox.log.error("Error general",e);
		}
		finally {
			p       = null;
			smtpa   = null;
			s       = null;
			t       = null;
		}
		
		return rtn;
	}
	
	/**
	 * Supplies one fixed credential pair to the mail session whenever it requests authentication.
	 */
	private static class SMTPAuthenticator extends Authenticator { 
		
		PasswordAuthentication pa = null;
		
		public SMTPAuthenticator(String user, String password) {
			super();
			pa = new PasswordAuthentication(user,password);
		}
		
		public PasswordAuthentication getPasswordAuthentication() {
			return pa;
		}
	}
}
