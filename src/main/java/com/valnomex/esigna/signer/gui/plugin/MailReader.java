package com.valnomex.esigna.signer.gui.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.swing.JOptionPane;

/**
 * Signer Module for eSigna package.
 * 
 * Reads messages from a mail server and collects their attachments.
 */

public final class MailReader {
	//SERVER INFO
	private String protocol, host, port, user, password;
	
	/**
	 * Credentials are registered on the session only while this is true.
	 */
	private boolean useAuth = true;
	
	//Value that will be matched according to the filter type. Could be a date, a sender, subject
	private Object filterValue; 
	
	/**
	 * Used by openFolder when no protocol is set.
	 */
	private static String defaultProtocol = "pop3";
	
	public static String subjectKey = "subject";
	private static String dateKey = "date";
	private static String fromKey = "from";
	
	private static String inboxFolder = "INBOX";
	 
	private Folder folder; 
	
	private Properties props;
	private Session session;
	
	private Message[] messages;
	private ArrayList attachments;
	
	private String filterType;
	
	/**
	 * The argument is ignored.
	 */
	public MailReader(boolean saved) {
	}
	
	//Creates the mail session for the configured server.
    public final boolean connect2() {

	    // Host and port must be set first; a null value makes setProperty throw, so this returns
	    // false and shows the dialog.
	    props = new Properties();
	    
	    try {
	       	props.setProperty("mail.host", host);
	       	props.setProperty("mail.port", port);
	       	
	       	session = Session.getInstance(props, null);

	       	if(useAuth) {
	       		PasswordAuthentication pa = new PasswordAuthentication(user, password);
	       		URLName url = new URLName(host);
	       		session.setPasswordAuthentication(url, pa);
	       	}
	       	
	       	// Session debug output goes to standard output.
	       	session.setDebugOut(System.out);
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    	JOptionPane.showMessageDialog(null, "NO SE PUDO ESTABLECER LA CONEXIÓN CON EL SERVIDOR");
	    	return false;
	    }
	   
	    return true;
    }
    
    //Filter all the messages by the property assigned
    public final boolean filterMessages() {
    	// connect2 must have run, since openFolder uses its session; on -1 nothing is collected
    	// and false is returned.
    	if(openFolder() != -1) {
	    	// A null or empty filter value or type keeps every message.
	    	if(filterValue != null && !filterValue.equals("") && filterType != null && !filterType.equals("")) {
	    		Message m;
	    		ArrayList filterMessages = new ArrayList();
	    		try {
		    		for(int i=0;i<messages.length;++i) {
		    			m = messages[i];
		    			// Subject matching is a case-sensitive prefix test; sender and date matching
		    			// compare each address's or the received date's full string exactly.
		    			if(filterType.equals(subjectKey)) {
		    				String subject = "";
		    				if(filterValue instanceof String) {
		    					subject = m.getSubject();	
		    					if(subject != null && subject.startsWith((String)filterValue)) {
		    						filterMessages.add(m);
		    					}
		    				}
		    			}
		    			else if(filterType.equals(fromKey)) {
		    				Address address [] = m.getFrom();
		    				for(int a=0;a<address.length;++a) {
		    					String from = address[a].toString();
		    					if(from.equals(filterValue)) {
		    						filterMessages.add(m);
		    						break;
		    					}
		    				}
		    			}
		    			else if(filterType.equals(dateKey)) {
		    				Date date = m.getReceivedDate();	
	    					if(date != null && date.toString().equals(filterValue)) {
	    						filterMessages.add(m);
	    					}
		    			}
		    		}
		    		Message [] filterResult = new Message[filterMessages.size()];
		    		for(int a=0;a<filterMessages.size();++a) {
		    			filterResult[a] = (Message) filterMessages.get(a);
		    		}
		    		// The filtered set replaces the loaded messages; if an exception occurs first,
		    		// no message is kept.
		    		messages = filterResult;
	    		}
	    		catch(Exception ex) {
	    			ex.printStackTrace();
	    			messages = new Message[0];
	    		}
	    	}
	    	//Read the attachments of the remaining messages.
	    	collectAttachments();
	    	return attachments != null;
	    }
	    return false;
    }

	//Opens the inbox and loads its messages.
    private int openFolder() {
    	// Returns the message count, or -1 on any failure.
    	int totalMessages = 0;
    	Store store = null;
    	try {	    	
		    if(protocol==null || protocol.equals("")) {
		    	protocol=defaultProtocol;
		    }
		    
		    store = session.getStore(protocol); 	 
		    
		    // A non-numeric port makes parseInt throw, which also yields -1.
		    store.connect(host, Integer.parseInt(port), user, password);
		    
		    folder = store.getFolder(inboxFolder);
		    
		    // Read-write is needed so the DELETED flags set later are applied when the folder
		    // closes.
		    folder.open(Folder.READ_WRITE);
		    
		    totalMessages = folder.getMessageCount(); 
		    
		    messages = folder.getMessages();
		    
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		totalMessages = -1;
    		if(store != null) {
    			try {
    				store.close();
    			}
    			catch(Exception ce) {
    				ce.printStackTrace();
    			}
    		}
    	}
	    return totalMessages;
    }
    
    //Collect all the attachments from the messages available.
    private void collectAttachments() {
		String bodyMail = null;
    	attachments = new ArrayList();
		try {
			Message message;
			for(int i=0;i<messages.length;++i) {
				message = messages[i];
				// Only multipart messages are examined; single-part messages are left untouched.
				if(message.getContent() instanceof Multipart) {	        		
	        		Multipart mp = (Multipart)message.getContent();    		
		            for(int j=0; j<mp.getCount(); j++) {  
		            	BodyPart bodyPart = mp.getBodyPart(j);
		            	//Get the words of the Mail.
		            	if(bodyPart.getContentType().startsWith("text/html")) {
		            		if(bodyMail == null) {
		            			bodyMail = (String)bodyPart.getContent();
		            		}
		            		else {
		            			bodyMail += "<HR/>" + (String)bodyPart.getContent();
		            		}
	                	}
	                    else if (bodyPart.getContentType().startsWith("text/plain")) {
	                    }
	                    else if (bodyPart.getContentType().startsWith("multipart/")) {
	                    }
	                    else {
	                    	AttachmentSaver mailAttachment = new AttachmentSaver();
	                    	mailAttachment.setFolder(bodyPart.getContentType());
	                    	mailAttachment.setFileName(bodyPart.getFileName());
	                    	InputStream is = bodyPart.getInputStream();
	                    	ByteArrayOutputStream os = new ByteArrayOutputStream();
	                    	byte[] b = new byte[8192];
	                    	int bytesRead = 0;
	                    	// Reads until read() returns -1; a zero-byte read just loops again.
	                    	while((bytesRead = is.read(b)) >= 0) {
	                    		os.write(b, 0, bytesRead);
	                    	}
	                    	is.close();
	                    	mailAttachment.setData(os.toByteArray());
	                    	attachments.add(mailAttachment);
	                    	// Every message that yields an attachment is marked for deletion.
	                    	messages[i].setFlag(Flags.Flag.DELETED, true);
							message.setFlag(Flags.Flag.DELETED, true);
	                    }
	                }
	        		
	            }
	        }
			// Closing with true expunges the marked messages from the server; an exception before
			// this closes the folder without expunging and discards the attachments.
			folder.close(true);
		}
		catch(Exception e) {
			e.printStackTrace();
			attachments = null;
			try {
				if(folder.isOpen()) {
					folder.close(false);
				}
			}
			catch(Exception ce) {
				ce.printStackTrace();
			}
		}
		finally {
			try {
				folder.getStore().close();
			}
			catch(Exception ce) {
				ce.printStackTrace();
			}
		}
    }
    
    public final void setUser(String user) {
        this.user = user;
    }

    public final void setPassword(String password) {
        this.password = password;
    }
    
    public final void setHost(String host) {
    	this.host = host;
    }
    
    public final void setPort(String port) {
    	this.port = port;
    }
    
    public final void setFilterValue(String filter) {
    	filterValue = filter;
    }
    
    /**
     * Null until filterMessages has collected attachments, or if collecting failed; afterwards a list of AttachmentSaver.
     */
    public final ArrayList getAttachments() {
    	return this.attachments;
    }
    
    public final void setFilterType(String filter) {
    	this.filterType = filter;
    }
}
