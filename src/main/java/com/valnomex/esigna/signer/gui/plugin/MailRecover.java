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
 * Permite recoger el contenido de un mailbox. Es compatible con los protocolos
 * IMAP y POP3 para recoger el contenido de un mailbox y permite filtrar y
 * proporciona una serie de metodos para recuperar los datos de forma simplificada.
 */
public class MailRecover {

	private String servertype,
	 			   server,
	 			   port,
	 			   user,
	 			   password;
	private Object patternToSearch;
	private String searchType;
	private boolean authentify;
	
	/**
	 * Accepted values for the server type and the search type.
	 */
	public static String IMAP_SERVER="imap",
	
	 					 POP3_SERVER="pop3",
	 					 
	 					 SEARCH_SUBJECT="subject",
	 					
	 					 SEARCH_DATE="date",
	 					 
	 					 SEARCH_FROM="from";
	
	private static String FOLDER_INBOX="INBOX";
	
	private ArrayList Attachments;

	private Properties props;
	private Session session;
	private Message[] msg;
	private Folder mfolder;
	
	/**
	 * @param authentify indica si se debe autenticar el usuario en el servidor.
	 */
	public MailRecover(boolean authentify) {
		this.authentify=authentify;
		
	}
	
	/**
	 * @param authentify indica si se debe autenticar el usuario en el servidor.
	 * @param serverType tipo de protocolo a utilizar en la recuperacion.
	 */
	public MailRecover(boolean authentify, String serverType){
		this.servertype=serverType;
		this.authentify=authentify;
	}
	
	/**
	 * Inicia la sesión de correo con el servidor.
	 * @return retorna true en caso de crear la sesión satisfactoriamente o false en
	 * en caso contrario.
	 * */
	public boolean startSession(){
		// server and port must be set first, because a null value makes setProperty throw and the
		// method return false. With authentify, the credentials are registered under a URLName
		// built from the server alone.
		boolean ret=false;
		URLName serverUrl=null;
		
		props=new Properties();
		try{
			props.setProperty("mail.host", server);
			props.setProperty("mail.port",port);
			
			session = Session.getInstance( props, null);
			if(authentify){
				PasswordAuthentication ps=new PasswordAuthentication(user, password);
				serverUrl=new URLName(server);
				
				session.setPasswordAuthentication(serverUrl, ps);
			}
			
			// Protocol traces are written to standard output.
			session.setDebugOut(System.out);
			ret=true;
		}catch(Exception Ex){
			Ex.printStackTrace();
			JOptionPane.showMessageDialog(null,"NO SE PUDO ESTABLECER LA CONEXIÓN CON EL SERVIDOR");
		}
		
		return ret;
	}
		
    /**
     * Recupera los mensajes del mailbox.
     * @return en caso de recuperar los mensajes correctamente true, en caso
     * contrario false.
     * */
    public boolean recoverMessages(){
    	// startSession must have succeeded first. Filtering runs before extraction, so only
    	// matching messages are scanned and flagged for deletion.
    	if(recoverMessagesFromServer()!=-1){
    		filterMessages();
    		getAttachments();
    		return Attachments!=null;
    	}else {
    		return false;
    	}
    	
    }
    
    /**
     * Recupera unicamente los mensajes del servidor.
     * @return el numero de mensajes del mailbox. O -1 en caso de error.
     * */
    private int recoverMessagesFromServer(){
    	int messages=0;
    	Store mstore=null;
    	
    	try{
    		// POP3 is used when no server type is set.
    		if(servertype==null || servertype.equals("")){
    			servertype=POP3_SERVER;
    		}
    		mstore=session.getStore(servertype);
    		// A non-numeric port throws here and the method returns -1.
    		mstore.connect(server,Integer.parseInt(port),user,password);
    		mfolder=mstore.getFolder(FOLDER_INBOX);
    		// Read-write access is needed so the deleted flags can be set and expunged by
    		// close(true) in getAttachments.
    		mfolder.open(Folder.READ_WRITE);
    		
    		messages=mfolder.getMessageCount();
    		msg=mfolder.getMessages();
    	}catch(Exception Ex){
    		Ex.printStackTrace();
    		messages=-1;
    		if(mstore!=null){
    			try{
    				mstore.close();
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	return messages;
    }
    /**
     * Realiza un filtrado de los mensajes del Mailbox en el caso de que se le 
     * sete parametros de filtrado.
     * */
    private void filterMessages(){
    	// Filters only when both the pattern and the search type are set. Otherwise every message
    	// is kept.
    	if(patternToSearch!=null && !patternToSearch.equals("") &&
    	   searchType!=null && !searchType.equals("")){
    		ArrayList filteremsg=new ArrayList();
    		try{
	    		for(int i=0;i<msg.length;i++){
	    			Message amsg=msg[i];
	    			if(searchType.equals(SEARCH_SUBJECT)){
	    				if(patternToSearch instanceof String){
	    				    String msubject=amsg.getSubject();
	    				    
	    				    // Case-sensitive prefix match on the subject.
	    				    if(msubject!=null && msubject.startsWith((String)patternToSearch)){
	    				    	filteremsg.add(amsg);
	    				    }
	    				}
	    			}else if(searchType.equals(SEARCH_FROM)){
	    				Address[] mfrom=amsg.getFrom();
	    				// A message is added once if any sender address matches exactly.
	    				for(int j=0;j<mfrom.length;j++){
	    					if(mfrom[j].toString().equals(patternToSearch)){
	    						filteremsg.add(amsg);
	    						break;
	    					}
	    				}
	    			}else if(searchType.equals(SEARCH_DATE)){
	    				Date mdate=amsg.getReceivedDate();
	    				// Compares the received date's string form with the pattern exactly.
	    				if(mdate!=null && mdate.toString().equals(patternToSearch)){
	    					filteremsg.add(amsg);
	    				}
	    			}
	    		}
	    		
	    		Message[] fmsg=new Message[filteremsg.size()];
	    		for(int j=0;j<filteremsg.size();j++){
	    			fmsg[j]=(Message)filteremsg.get(j);
	    		}
	    		// Replaced only at the end; an exception during filtering leaves no message.
	    		msg=fmsg;
    		}catch(Exception Ex){
				Ex.printStackTrace();
				msg=new Message[0];
			}
    	}
    }
    /**
     * Extrae los adjuntos de los mensajes, los marca como borrados y cierra la carpeta.
     * */
    private void  getAttachments(){
    	String bodytext=null;
    	// Reset on each call. getRecAttachments returns null before the first recovery.
    	Attachments=new ArrayList();
    	
    	
    	try{
	    	for(int i=0;i<msg.length;i++){
	    		Message amsg=msg[i];
	    		
	    		// Only top-level multipart messages yield attachments. Messages without parts are
	    		// left untouched.
	    		if(amsg.getContent() instanceof Multipart){
	    			Multipart mp=(Multipart)amsg.getContent();
	    			
	    			for(int j=0;j<mp.getCount();j++){
	    				BodyPart bp=mp.getBodyPart(j);
	        			
	        			
	        			// HTML parts are joined with an "<HR/>" separator.
	        			if(bp.getContentType().startsWith("text/html")){
	        				if(bodytext==null){
	        					bodytext=(String)bp.getContent();
	        				}else {
	        					bodytext+="<HR/>"+(String)bp.getContent();
	        				}
	        			}else if(!bp.getContentType().startsWith("text/plain")  &&
	        					 !bp.getContentType().startsWith("multipart/")){
	        				Attachment attachment=new Attachment();
	        				
	        				
	        				   attachment.setContentType(bp.getContentType());
	        				   attachment.setFileName(bp.getFileName());
	        				   InputStream in = bp.getInputStream();
	        				   
	        				   
	        				   ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        				   
	        				   /* Volcado del stream a bytes. */
	        				   byte buffer[] = new byte[8192];
	        				   int count=0;
	        				   
	        			       // Reads until end of stream, so the whole part is copied into
	        			       // memory.
	        			       while((count = in.read(buffer)) >=0) {
	        			         bos.write(buffer, 0, count);
	        			       }
	        				   
	        			       in.close();
	        			       attachment.setContent(bos.toByteArray());
	        			       Attachments.add(attachment);
	        			       // A message is flagged deleted only when it has at least one
	        			       // attachment. Messages without one stay in the mailbox.
	        			       msg[i].setFlag(Flags.Flag.DELETED, true);
	        			       amsg.setFlag(Flags.Flag.DELETED, true);
	        			}
	    			}
	    		}
	    	}
	    	// Reached only if no part threw. Passing true expunges the flagged messages; after an
	    	// exception the folder is closed without expunging and the attachments are discarded.
	    	mfolder.close(true);
    	}catch(Exception Ex){
			Ex.printStackTrace();
			Attachments=null;
			try{
				if(mfolder.isOpen()){
					mfolder.close(false);
				}
			}catch(Exception Ce){
				Ce.printStackTrace();
			}
		}finally{
			try{
				mfolder.getStore().close();
			}catch(Exception Ex){
				Ex.printStackTrace();
			}
		}
    	
    }
	
	
	// Getters & Setters.
    
	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setServertype(String servertype) {
		this.servertype = servertype;
	}

	public void setPatternToSearch(String patternToSearch) {
		this.patternToSearch = patternToSearch;
	}

	public ArrayList getRecAttachments() {
		return Attachments;
	}

	public Message[] getMsg() {
		return msg;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	public String getServer() {
		return server;
	}

	public String getServertype() {
		return servertype;
	}

	public String getUser() {
		return user;
	}

	public Object getPatternToSearch() {
		return patternToSearch;
	}

	
	


}
