package com.valnomex.esigna.mail.util;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.MemoryDataSource;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.MimeToolbox;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Maneja la información de mensaje de correo electrónico
 */
public class MailSender {

	// direccion de correo de quien envia
	protected String from;

	// direcciones de correo a quienes sé envia
	protected Vector to;

	// direcciones de correo a quienes sé envia con cc
	protected Vector cc;

	// direcciones de correo a quienes sé envia con cco
	protected Vector bcc;

	// direcciones de correo para el reply to
	protected Vector replyTo;

	// valor para saber si se va a enviar notificación de entrega
	protected boolean checkError = false;

	// valor para saber si se va a enviar notificación de lectura
	protected boolean checkRead = false;

	// vector con los parametros del mensaje <Parametro posición, Valor del
	// parametro>
	protected Vector claves;

	// asunto del mensaje
	String tsubject;

	// cuerpo del mensaje
	String tbody;

	// archivo a enviar
	protected String filepath;

	// array con los nombres de los archivos a enviar
	protected String[] filespath;

	// Type of the file attached
	protected String mimeType;

	// Data of the file attached
	protected byte data[] = null;

	// Array with the data of the files attached
	protected byte dataFiles[][] = null;

	// nombre del archivo a enviar
	protected String filename;

	// array con los archivos a enviar
	protected String[] filesname;
	
	// Mail server address
	private String smtpServer;

	private String smtpPort;

	/**
	 * Replaced by every build call. Session.getInstance gives a new session per call, built from
	 * that call's properties.
	 */
	Session session = null;

	// Para preparar la autentificación en el servidor SMTP
	private String user = PropertiesManager.getProperty("server", "smtpusername");

	/**
	 * user, password and tls are read from the server properties when the object is created;
	 * setUser, setPassword and setTLS replace them afterwards.
	 */
	private String password = PropertiesManager.getProperty("server", "smtppassword");

	// TLS Parameter
	private String tls = PropertiesManager.getProperty("server", "tls");

	/**
	 * This is only ever assigned, never cleared. Once a build had credentials, later builds keep
	 * passing this authenticator to the session.
	 */
	Authenticator ps = null;

	// array con los handlers de los archivos a enviar
	protected javax.activation.DataHandler[] fileshandler;

	// /Etiqueta que contiene el cuerpo del correo
	protected final String NODE_BODY = "body";

	// /Etiqueta que contiene el asunto del correo
	protected final String NODE_SUBJECT = "subject";

	/**
	 * Formato mime del texto para correos electrónicos
	 */
	public static final String TEXT_PLAIN = "text/plain";

	/**
	 * Formato mime html para correos electrónicos
	 */
	public static final String TEXT_HTML = "text/html";

	/** Log toolbox. */
	private static final LogToolbox log = LogToolbox.createLogInstance(MailSender.class.getName());

	/**
	 * Construye un mensaje de correo electrónico..
	 */
	public MailSender() {

		// Recipient lists and claves start empty, not null, so the add methods can be used right
		// away.
		to = new Vector();
		cc = new Vector();
		bcc = new Vector();
		replyTo = new Vector();
		claves = new Vector();
	}

	/**
	 * Convierte un vector a un array de tipo InternetAddress[]
	 * 
	 * @param v
	 *            vector de transformar
	 * @return Array de objetos InternetAddress[]
	 */
	public InternetAddress[] convertToArray(Vector v) {

		InternetAddress add[] = null;
		Vector valid = new Vector();

		// An invalid address is logged and left out; the valid ones are kept. Elements must be
		// Strings or the cast fails.
		for (int i = 0; i < v.size(); i++) {
			try {
				valid.add(new InternetAddress((String) v.get(i)));
			}
			catch (AddressException e) {
				log.errorWithTrace("", e);
			}
		}
		add = (InternetAddress[]) valid.toArray(new InternetAddress[valid.size()]);

		return add;
	}

	/**
	 * Crea el objeto mensaje con la información del mensaje
	 * @param notify Indica si el cliente debe ser notificado o no.
	 * @return el objeto mensaje ya configurado
	 */
	public Message buildMail(boolean notify) {

		Message rtn = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", getSmtpServer());
		if (smtpPort != null && !smtpPort.equals(""))
			props.put("mail.smtp.port", smtpPort);

		// notify requests delivery status notices through the mail.smtp.dsn properties and,
		// further down, a Disposition-Notification-To header set to the sender.
		if (notify) {
			props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE");
			props.put("mail.smtp.dsn.ret", "HDRS");
		}
		// User and password must not be null nor empty.
		if (user != null && !user.equals("") && password != null && !password.equals("")) {

			// Authentication is switched on only when both user and password are non-empty.
			props.put("mail.smtp.auth", "true");
			// tls must be exactly "true" (case-sensitive). It is checked only when authenticating
			// and also fixes the port to 587 with STARTTLS.
			if (tls != null && tls.equals("true")) {

				props.put("mail.smtp.port", "587");
				props.put("mail.smtp.starttls.enable", "true");
			}
			ps = new SMTPAuthenticator();
		}

		session = Session.getInstance(props, ps);

		try {

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(from));
			// TO is always set, even when the list is empty. CC, BCC and reply-to are set only
			// when they have entries.
			msg.setRecipients(Message.RecipientType.TO, convertToArray(to));

			if (cc != null && cc.size() > 0)
				msg.setRecipients(Message.RecipientType.CC, convertToArray(cc));
			if (bcc != null && bcc.size() > 0)
				msg.setRecipients(Message.RecipientType.BCC, convertToArray(bcc));
			if (replyTo != null && replyTo.size() > 0)
				msg.setReplyTo(convertToArray(replyTo));

			// buildSubject and buildBody are overridable; MailMappedTemplate fills subject and
			// body from its template here.
			msg.setSubject(buildSubject(), getEncoding());
			msg.setSentDate(new Date());

			MimeBodyPart mbp1 = new MimeBodyPart();

			// Only an exact "text/html" gives an HTML body, set in getEncoding(). Anything else,
			// including null, becomes plain text in getEncoding().
			if (mimeType != null && mimeType.equals(TEXT_HTML)) {
				mbp1.setContent(buildBody(), TEXT_HTML + "; charset=" + getEncoding());
				mbp1.setHeader("Content-Type", TEXT_HTML + "; charset=" + getEncoding());
			}
			else {
				mbp1.setText(buildBody(), getEncoding());
			}
			
			// Even without attachments the body is wrapped in a multipart message.
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);

			if (notify) 
				msg.setHeader("Disposition-Notification-To", from);
			

			msg.setContent(mp);

			rtn = msg;
		}
		catch (MessagingException e) {

			// A messaging error while building yields null instead of an exception; it is logged,
			// like in the attachment builders.
			log.errorWithTrace("", e);
			rtn = null;
		}

		return rtn;
	}

	/**
	 * Obtiene el valor del parametro de la posicion indicada
	 * @param index Posición del parámetro
	 * @return el valor del parametro
	 */
	public String getParameter(int index) {

		// claves holds values by position; an index outside it throws
		// ArrayIndexOutOfBoundsException.
		return (String) claves.get(index);
	}

	/**
	 * Reemplaza el valor de un parámetro en un texto
	 * @param index Posición del parametro a reemplazar
	 * @param text Texto en donde reemplazar el parametro
	 * @return Texto ya con el parámetro reemplazado
	 */
	public String replaceParameter(int index, String text) {

		// quoteReplacement keeps "$" and "\" in the value literal. With claves ["Ana"], "Hola #0#"
		// becomes "Hola Ana".
		return text.replaceAll("#" + index + "#", Matcher.quoteReplacement(getParameter(index)));
	}

	/**
	 * Obtiene el contenido del asunto del correo
	 * @return el asunto del correo
	 */
	public String getSubject() {

		return tsubject;
	}

	/**
	 * Obtiene el contenido del cuerpo del correo
	 * @return el contenido del cuerpo del correo
	 */
	public String getBody() {

		return tbody;
	}

	/**
	 * Obtiene el contenido del asunto del correo, si el método no se sobreescribe o se establece explícitamente retorna el que se asigno anteriormente.
	 * @return el asunto del correo
	 */
	public String buildSubject() {

		return tsubject;
	}

	/**
	 * Establece el contenido del asunto del correo
	 * @param subject el contenido del asunto del correo
	 */
	public void setSubject(String subject) {

		this.tsubject = subject;
	}

	/**
	 * Construye el cuerpo del correo
	 * @return el cuerpo del correo
	 */
	public String buildBody() {

		return tbody;
	}

	/**
	 * Establece el contenido del cuerpo del correo
	 * @param tbody el contenido del cuerpo del correo
	 */
	public void setBody(String tbody) {

		this.tbody = tbody;
	}

	/**
	 * Obtiene la codificación con la que se envía el mensaje
	 * @return la codificación del mensaje
	 */
	public String getEncoding() {

		// Fixed charset used for the subject and the plain-text body; subclasses can override it.
		return "iso-8859-1";
	}

	/**
	 * Establece el origen del mensaje
	 * @param from origen del mensaje
	 */
	public void setFromAddress(String from) {

		this.from = from;
	}

	/**
	 * Establece si se deben controlar los errores al enviar el mensaje o no
	 * @param error
	 */
	public void setcheckError(String error) {

		// Only the exact string "1" turns the flag on; a null argument throws
		// NullPointerException.
		checkError = error.equals("1");
	}

	/**
	 * Establece si se controla la lectura del mensaje o no
	 * @param read
	 */
	public void setcheckRead(String read) {

		// Same rule as setcheckError: only "1" means true.
		checkRead = read.equals("1");
	}

	/**
	 * Agrega una dirección a quien se envia el mensaje
	 * @param to dirección a quien se envia el mensaje
	 */
	public void addToAddress(String to) {

		this.to.add(to);
	}

	/**
	 * Agrega una dirección a donde se envia el mensaje con copia obligatoria
	 * @param cc dirección a donde se envia el mensaje con copia
	 */
	public void addCcAddress(String cc) {

		this.cc.add(cc);
	}

	/**
	 * Agrega una direcci&oacute;n a donde se envia el mensaje con copia oculta
	 * @param bcc dirección a donde se envia el mensaje con copia oculta
	 */
	public void addBccAddress(String bcc) {

		this.bcc.add(bcc);
	}

	/**
	 * Establece las direcciones de respuesta del mensaje
	 * @param replyTo dirección de respuesta
	 */
	public void addReplyTo(String replyTo) {

		this.replyTo.add(replyTo);
	}

	/**
	 * Establece el archivo que se va a enviar
	 * @param filepath ruta del archivo que se va a enviar
	 */
	public void setFileToAttach(String filepath) {

		this.filepath = filepath;
	}

	/**
	 * Establece el archivo que se va a enviar
	 * @param filepath ruta del archivo que se va a enviar
	 */
	public void setFileToAttach(byte[] data, String filepath) {

		this.data = data;
		this.filepath = filepath;
	}

	/**
	 * Establece el archivo que se va a enviar
	 * @param data byte array con los datos del archivo
	 * @param filepath ruta del archivo que se va a enviar
	 * @param mimeType tipo mime del archivo
	 */
	public void setFileToAttach(byte[] data, String filepath, String mimeType) {

		this.data = data;
		this.filepath = filepath;
		this.mimeType = mimeType;
	}

	/**
	 * Establece los archivos que se van a enviar.
	 * @param filespath ruta de los archivos que se van a enviar.
	 * @param filesname nombre de los archivos que se van a enviar.
	 */
	public void setFilesToAttach(String[] filespath, String[] filesname) {

		this.filespath = filespath;
		this.filesname = filesname;
	}

	/**
	 * Establece los archivos que se van a enviar.
	 * @param filespath ruta de los archivos que se van a enviar.
	 * @param filesname nombre de los archivos que se van a enviar.
	 * @param dataFiles bytes array con los datos de los archivos.
	 */
	public void setFilesToAttach(String[] filespath, String[] filesname, byte dataFiles[][]) {

		this.filespath = filespath;
		this.filesname = filesname;
		this.dataFiles = dataFiles;
	}

	/**
	 * Establece los handlers de los archivos que se van a enviar.
	 * @param fileshandler handlers de los archivos que se van a enviar.
	 * @param filesname nombre de los archivos que se van a enviar.
	 */
	public void setDataHandlersToAttach(javax.activation.DataHandler[] fileshandler, String[] filesname) {

		this.fileshandler = fileshandler;
		this.filesname = filesname;
	}

	/**
	 * Envia un mensaje ya construido; uno que no se pudo construir (null) cuenta como envio fallido.
	 */
	private static void transport(Message msg) throws MessagingException {
		if (msg == null)
			throw new MessagingException("No se ha podido construir el mensaje");
		javax.mail.Transport.send(msg);
	}

	/**
	 * Envia el mensaje
	 * @param notify Indica si se realiza la notificación de envio
	 * @param numFilesToSend The number of files to attach to the email.
	 * @return true si se pudo enviar y false de lo contrario
	 */
	public boolean sendAttach(boolean notify, int numFilesToSend) {

		boolean rtn = false;

		try {

			transport(buildMailAttach(notify, numFilesToSend));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			// A MessagingException reaches the caller only as this log entry and the false result.
			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * Envia el mensaje
	 * @param notify Indica si se realiza la notificación de envio
	 * @param numFilesToSend The number of files to attach to the email.
	 * @param mimeType Type of the file attached
	 * @return true si se pudo enviar y false de lo contrario
	 */
	public boolean sendAttach(boolean notify, int numFilesToSend, String mimeType) {

		boolean rtn = false;

		try {

			// mimeType is stored in the field, so it also applies to later sends that do not pass
			// one.
			this.mimeType = mimeType;
			transport(buildMailAttach(notify, numFilesToSend));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * Sends the message
	 * @param notify Indicates if a reception notification must be sent or not to the sender
	 * @param numFilesToSend The number of files to attach to the email.
	 * @param mimeType Type of the email body
	 * @param attachedFilesMimeTypes The attached files mime types.
	 * @return true if it was sent correctly, false otherwise
	 */
	public boolean sendAttach(boolean notify, int numFilesToSend, String mimeType, String[] attachedFilesMimeTypes) {

		boolean rtn = false;

		try {

			this.mimeType = mimeType;
			transport(buildMailAttach(notify, numFilesToSend, attachedFilesMimeTypes));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * Envia el mensaje
	 * @param notify Indica si al enviar el mensaje se debe recibir una notificación o no.
	 * @return true si se pudo enviar y false de lo contrario
	 */
	public boolean send(boolean notify) {

		boolean rtn = false;

		try {

			transport(buildMail(notify));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * Envia el mensaje
	 * @param notify Indica si se realiza la notificación de envio
	 * @param mimeType Tipo mime del cuerpo.
	 * @return true si se pudo enviar y false de lo contrario
	 */
	public boolean send(boolean notify, String mimeType) {

		boolean rtn = false;

		try {

			this.mimeType = mimeType;
			transport(buildMail(notify));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * Envia el mensaje
	 * @param notify Indica si se realiza la notificación de envio
	 * @return true si se pudo enviar y false de lo contrario
	 */
	public boolean sendAttach(boolean notify) {

		boolean rtn = false;

		try {

			transport(buildMailAttach(notify));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}

	/**
	 * Envia el mensaje
	 * @param notify Indica si se realiza la notificación de envio
	 * @return true si se pudo enviar y false de lo contrario
	 */
	public boolean sendAttach(boolean notify, String mimeType) {

		boolean rtn = false;

		try {

			// This mimeType becomes the body type and, in buildMailAttach(notify), also the type
			// of an in-memory attachment.
			this.mimeType = mimeType;
			transport(buildMailAttach(notify));
			rtn = true;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = false;
		}

		return rtn;
	}
	
	/**
	 * @param smtpServer the smtpServer to set
	 */
	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	/**
	 * @param smtpPort the port of the SMTP server; none or empty means the default port
	 */
	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	/**
	 * Crea el objeto mensaje con la información del mensaje y los archivos respectivos
	 * @param notify Indica si al enviar el mensaje se debe recibir una notificación o no.
	 * @param numFilesToSend The number of files to attach to the email.
	 * @return el objeto mensaje ya configurado
	 */
	public Message buildMailAttach(boolean notify, int numFilesToSend) {

		Message rtn = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", getSmtpServer());
		if (smtpPort != null && !smtpPort.equals(""))
			props.put("mail.smtp.port", smtpPort);

		if (notify) {
			props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE");
			props.put("mail.smtp.dsn.ret", "HDRS");
		}

		// User and password must not be null nor empty.
		if (user != null && !user.equals("") && password != null && !password.equals("")) {
			props.put("mail.smtp.auth", "true");

			if (tls != null && tls.equals("true")) {
				props.put("mail.smtp.port", "587");
				props.put("mail.smtp.starttls.enable", "true");
			}
			ps = new SMTPAuthenticator();
		}

		session = Session.getInstance(props, ps);
		// Output goes to standard output, but only when session debugging is turned on.
		session.setDebugOut(System.out);

		try {

			MimeMessage msg = new MimeMessage(session);

			// from is also the address put in Disposition-Notification-To when notify is set.
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, convertToArray(to));

			if (cc != null && cc.size() > 0)
				msg.setRecipients(Message.RecipientType.CC, convertToArray(cc));
			if (bcc != null && bcc.size() > 0)
				msg.setRecipients(Message.RecipientType.BCC, convertToArray(bcc));
			if (replyTo != null && replyTo.size() > 0)
				msg.setReplyTo(convertToArray(replyTo));

			msg.setSubject(buildSubject(), getEncoding());
			msg.setSentDate(new Date());

			MimeBodyPart mbp1 = new MimeBodyPart();

			if (mimeType != null && mimeType.equals(TEXT_HTML)) {
				mbp1.setContent(buildBody(), TEXT_HTML + "; charset=" + getEncoding());
				mbp1.setHeader("Content-Type", TEXT_HTML + "; charset=" + getEncoding());
			}
			else {
				mbp1.setText(buildBody(), getEncoding());
			}
			// The body is added first, so it stays the first part and attachments follow it.
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);

			DataSource source = null;
			DataHandler dh = null;

			// Only one attachment source is used: in-memory dataFiles first, then files at
			// filespath, then fileshandler.
			if ((dataFiles != null) && (dataFiles.length != 0)) {
				DataSource dsData = null;
				// The loop runs over filespath.length, so filespath, filesname and dataFiles are
				// parallel arrays and each must be at least that long.
				for (int i = 0; i < filespath.length; i++) {
					// This local mimeType shadows the field, so detecting an attachment type never
					// changes the body type.
					String mimeType;
					try {
						mimeType = MimeToolbox.getMimeType(dataFiles[i]);
					}
					catch (IOException ex) {
						log.errorWithTrace("", ex);
						// Content whose type cannot be detected is sent as text/plain.
						mimeType = TEXT_PLAIN;
					}

					MimeBodyPart attach = new MimeBodyPart();

					dsData = new MemoryDataSource(dataFiles[i], filespath[i], mimeType);
					attach.setDataHandler(new javax.activation.DataHandler(dsData));
					// The name shown for the attachment comes from filesname[i].
					attach.setFileName(FileToolbox.getFileName(filesname[i]));
					mp.addBodyPart(attach);
				}
			}
			else {
				if (filespath != null && filespath.length > 0) {
					for (int i = 0; i < filespath.length; i++) {
						MimeBodyPart attach = new MimeBodyPart();

						source = new javax.activation.FileDataSource(filespath[i]);

						dh = new DataHandler(source);

						attach.setDataHandler(dh);
						attach.setFileName(FileToolbox.getFileName(filesname[i]));
						mp.addBodyPart(attach);
					}
				}
				else {
					// Handlers are attached as given; filesname must line up with fileshandler by
					// index.
					if (fileshandler != null && fileshandler.length > 0) {
						for (int i = 0; i < fileshandler.length; i++) {
							MimeBodyPart attach = new MimeBodyPart();

							attach.setDataHandler(fileshandler[i]);
							attach.setFileName(FileToolbox.getFileName(filesname[i]));
							mp.addBodyPart(attach);
						}
					}
				}
			}

			if (notify) {
				msg.setHeader("Disposition-Notification-To", from);
			}

			msg.setContent(mp);

			rtn = msg;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = null;
		}

		return rtn;
	}

	/**
	 * Crea el objeto mensaje con la información del mensaje y los archivos respectivos
	 * @param notify Indica si al enviar el mensaje se debe recibir una notificación o no.
	 * @param numFilesToSend The number of files to attach to the email.
	 * @param attachedFilesMimeTypes The attached files mime types.
	 * @return el objeto mensaje ya configurado
	 */
	public Message buildMailAttach(boolean notify, int numFilesToSend, String[] attachedFilesMimeTypes) {

		// Same as buildMailAttach(notify, numFilesToSend), except in-memory attachment types come
		// from attachedFilesMimeTypes instead of being detected.
		Message rtn = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", getSmtpServer());
		if (smtpPort != null && !smtpPort.equals(""))
			props.put("mail.smtp.port", smtpPort);

		if (notify) {
			props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE");
			props.put("mail.smtp.dsn.ret", "HDRS");
		}

		// User and password must not be null nor empty.
		if (user != null && !user.equals("") && password != null && !password.equals("")) {
			props.put("mail.smtp.auth", "true");

			if (tls != null && tls.equals("true")) {
				props.put("mail.smtp.port", "587");
				props.put("mail.smtp.starttls.enable", "true");
			}
			ps = new SMTPAuthenticator();
		}

		session = Session.getInstance(props, ps);
		session.setDebugOut(System.out);

		try {

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, convertToArray(to));

			if (cc != null && cc.size() > 0)
				msg.setRecipients(Message.RecipientType.CC, convertToArray(cc));
			if (bcc != null && bcc.size() > 0)
				msg.setRecipients(Message.RecipientType.BCC, convertToArray(bcc));
			if (replyTo != null && replyTo.size() > 0)
				msg.setReplyTo(convertToArray(replyTo));

			msg.setSubject(buildSubject(), getEncoding());
			msg.setSentDate(new Date());

			MimeBodyPart mbp1 = new MimeBodyPart();

			if (mimeType != null && mimeType.equals(TEXT_HTML)) {
				mbp1.setContent(buildBody(), TEXT_HTML + "; charset=" + getEncoding());
				mbp1.setHeader("Content-Type", TEXT_HTML + "; charset=" + getEncoding());
			}
			else {
				mbp1.setText(buildBody(), getEncoding());
			}

			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);

			DataSource source = null;

			if ((dataFiles != null) && (dataFiles.length != 0)) {
				DataSource dsData = null;
				for (int i = 0; i < filespath.length; i++) {
					MimeBodyPart attach = new MimeBodyPart();

					// attachedFilesMimeTypes needs an entry for each index of filespath. It is
					// used only for in-memory data; files and handlers ignore it.
					dsData = new MemoryDataSource(dataFiles[i], filespath[i], attachedFilesMimeTypes[i]);
					attach.setDataHandler(new javax.activation.DataHandler(dsData));
					attach.setFileName(FileToolbox.getFileName(filesname[i]));
					mp.addBodyPart(attach);
				}
			}
			else {
				if (filespath != null && filespath.length > 0) {
					for (int i = 0; i < filespath.length; i++) {
						MimeBodyPart attach = new MimeBodyPart();
						source = new javax.activation.FileDataSource(filespath[i]);
						attach.setDataHandler(new javax.activation.DataHandler(source));
						attach.setFileName(FileToolbox.getFileName(filesname[i]));
						mp.addBodyPart(attach);
					}
				}
				else {
					if (fileshandler != null && fileshandler.length > 0) {
						for (int i = 0; i < fileshandler.length; i++) {
							MimeBodyPart attach = new MimeBodyPart();
							attach.setDataHandler(fileshandler[i]);
							attach.setFileName(FileToolbox.getFileName(filesname[i]));
							mp.addBodyPart(attach);
						}
					}
				}
			}

			if (notify)
				msg.setHeader("Disposition-Notification-To", from);

			msg.setContent(mp);

			rtn = msg;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = null;
		}

		return rtn;
	}

	/**
	 * Crea el objeto mensaje con la información del mensaje y los archivos respectivos
	 * @param notify Indica si al enviar el mensaje se debe recibir una notificación o no.
	 * @return el objeto mensaje ya configurado
	 */
	public Message buildMailAttach(boolean notify) {

		// Single-attachment variant: one body part plus one attachment taken from data or from
		// filepath.
		Message rtn = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", getSmtpServer());
		if (smtpPort != null && !smtpPort.equals(""))
			props.put("mail.smtp.port", smtpPort);

		if (notify) {

			props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE");
			props.put("mail.smtp.dsn.ret", "HDRS");

		}
		// User and password must not be null nor empty.
		if (user != null && !user.equals("") && password != null && !password.equals("")) {

			props.put("mail.smtp.auth", "true");

			if (tls != null && tls.equals("true")) {

				props.put("mail.smtp.port", "587");
				props.put("mail.smtp.starttls.enable", "true");
			}

			ps = new SMTPAuthenticator();
		}

		session = Session.getInstance(props, ps);
		session.setDebugOut(System.out);

		try {

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, convertToArray(to));

			if (cc != null && cc.size() > 0)
				msg.setRecipients(Message.RecipientType.CC, convertToArray(cc));
			if (bcc != null && bcc.size() > 0)
				msg.setRecipients(Message.RecipientType.BCC, convertToArray(bcc));
			if (replyTo != null && replyTo.size() > 0)
				msg.setReplyTo(convertToArray(replyTo));

			msg.setSubject(buildSubject(), getEncoding());
			msg.setSentDate(new Date());

			MimeBodyPart mbp1 = new MimeBodyPart();

			if (mimeType != null && mimeType.equals(TEXT_HTML)) {

				mbp1.setContent(buildBody(), TEXT_HTML + "; charset=" + getEncoding());
				mbp1.setHeader("Content-Type", TEXT_HTML + "; charset=" + getEncoding());
			}
			else
				mbp1.setText(buildBody(), getEncoding());

			Multipart mp = new MimeMultipart();

			mp.addBodyPart(mbp1);

			// mbp1 is reused for the attachment after the body part has already been added.
			mbp1 = new MimeBodyPart();

			// Without in-memory data the attachment comes from the file at filepath. Either way
			// its name is the file name taken from filepath.
			if (data == null) {

				// se agrega el attachment al mensaje
				DataSource source = new javax.activation.FileDataSource(filepath);
				mbp1.setDataHandler(new javax.activation.DataHandler(source));
				mbp1.setFileName(FileToolbox.getFileName(filepath));

			}
			else {

				// Si el mime-type no viene llenado, se calcula
				String attachType = mimeType;
				if (attachType == null || attachType.equals("")) {
					try {
						attachType = MimeToolbox.getMimeType(data);
					}
					catch (Exception ex) {
						log.errorWithTrace("", ex);
						attachType = TEXT_PLAIN;
					}
				}

				DataSource dsData = new MemoryDataSource(data, filepath, attachType);
				mbp1.setDataHandler(new javax.activation.DataHandler(dsData));
				mbp1.setFileName(FileToolbox.getFileName(filepath));
			}

			mp.addBodyPart(mbp1);

			if (notify)
				msg.setHeader("Disposition-Notification-To", from);

			msg.setContent(mp);

			rtn = msg;
		}
		catch (javax.mail.MessagingException e) {

			log.errorWithTrace("", e);
			rtn = null;
		}

		return rtn;
	}

	/**
	 * Establece el usuario en el servidor SMTP.
	 * @param user Nombre del usuario en el servidor SMTP.
	 */
	public void setUser(String user) {

		this.user = user;
	}

	/**
	 * Establece la clave de dicho usuario en el servidor SMTP.
	 * @param password Clave del usuario en el servidor SMTP.
	 */
	public void setPassword(String password) {

		this.password = password;
	}

	/**
	 * True si el servidor SMTP maneja por defecto el Transport Layer Security, false si no.
	 * @param tls Boolean indicando true si el servidor SMTP maneja TLS por defecto, false si no.
	 */
	public void setTLS(String tls) {

		this.tls = tls;
	}

	/**
	 * @return the smtpServer.
	 */
	public String getSmtpServer() {
		return smtpServer;
	}

	/**
	 * SMTPAuthenticator class used to authenticate the user with the password set
	 */
	private class SMTPAuthenticator extends Authenticator {

		/**
		 * Reads the outer user and password when the session asks, so the values current at that
		 * moment are used.
		 */
		public PasswordAuthentication getPasswordAuthentication() {

			return new PasswordAuthentication(user, password);
		}
	}
}
