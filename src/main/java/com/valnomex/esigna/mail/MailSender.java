/*
 * Builds a MIME e-mail from the instance's subject, body, address lists and optional file
 * attachment, and sends it over SMTP through JavaMail, either on the calling thread or on a new
 * thread. Callers set the host, sender, recipients and content, then call send, sendAs or
 * sendWithAttachment. Each of these builds a fresh Session and message, and dispatch then picks
 * foreground or background from the server property backgroundMailSender. Credentials, TLS, the
 * single-sender rule and timeouts come from server properties. The same attachment state drives
 * both the timeout choice in configureTimeouts and the thread choice in dispatch, so the two stay
 * in step.
 */
package com.valnomex.esigna.mail;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.MimeTypeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender
{
	private String from;

	String subject;
	String body;
	protected Vector recipients;
	private Vector ccList;
	private Vector bccList;
	private Vector replyToList;
	protected Vector attachments;
	private String host;
	private String port;
	private Session session = null;

	/*
	 * Si no se establece un nombre de usuario y password para la autenticación en el servidor
	 * de correo se leerán de la configuración del servidor
	 */
	private String username = PropertiesManager.getProperty("server", "smtpusername");
	/**
	 * Authentication is switched on only when this and the username are both non-empty at build
	 * time.
	 */
	private String password = PropertiesManager.getProperty("server", "smtppassword");
	
	/**
	 * Only the exact string "true" enables STARTTLS, and only when credentials are present.
	 */
	private String tls = PropertiesManager.getProperty("server", "tls");

	/**
	 * Boolean.valueOf gives false for a missing value or anything but "true" in any letter case;
	 * setFrom2 then keeps its own argument.
	 */
	private Boolean singleSender = Boolean.valueOf(PropertiesManager.getProperty("server", "remitenteUnico"));

	private String adminEmail = PropertiesManager.getProperty("server", "mailAdmin");
	/**
	 * Created by a build that finds credentials and never cleared, so later builds on the same
	 * instance keep passing it even after the credentials have been emptied.
	 */
	private Authenticator authenticator = null;

	private static final EsignaLogger LOG = EsignaLogger.getLogger(MailSender.class.getName());

	/**
	 * Consulted only when backgroundMailSender is 3; nothing in this class sets it to false.
	 */
	private boolean backgroundEnabled = true;

	private String attachmentPath;

	/**
	 * Set by sendWithAttachment and never reset, so later send or sendAs calls on the same
	 * instance also go foreground while an attachment path is set.
	 */
	private boolean attachmentMode = false;

	/**
	 * Kept after sendAs or sendWithAttachment for later sends on this instance; only the exact
	 * value text/html yields an HTML body.
	 */
	private String contentType;

    private byte[] attachmentBytes = null;
    
    private byte[][] attachmentChunks = null;

	/**
	 * Sends one prepared message on its own thread; a failure there is only logged, after the
	 * caller has already been told true.
	 */
	final class BackgroundSender extends Thread
	{
		private Message message;

		public BackgroundSender (Message message)
		{
			this.message = message;
		}

		public final void run()
		{
			try
			{
				Transport.send(this.message);
			}
			catch (MessagingException e)
			{
				LOG.error("BackgroundMailSender", e);
			}
		}
	}

	public MailSender()
	{
		this.recipients = new Vector();
		this.ccList = new Vector();
		this.bccList = new Vector();
		this.replyToList = new Vector();
		this.attachments = new Vector();
	}

	/**
	 * Converts each String entry; an entry that fails to parse is logged and skipped, so the array
	 * can be shorter than the input, and an empty input gives an empty array.
	 */
	public static InternetAddress[] toInternetAddresses (Vector recipients)
	{
		String email = null;
        ArrayList al = new ArrayList();
        InternetAddress[] ia = null;
        
        for (int a = 0; a < recipients.size(); a++)
            {
            	try
            	{
                	al.add(new InternetAddress((String)recipients.get(a)));
				}
            	catch (AddressException e)
            	{
            		LOG.error("Error creando dirección de e-mail a partir de String", e);
    			}
            }

        ia = new InternetAddress[al.size()];
        al.toArray(ia);
        return ia;
    }
	
	/**
	 * Returns null after logging any MessagingException; other runtime exceptions, such as a
	 * NumberFormatException from configureTimeouts, are not caught here.
	 */
	public final Message buildMessage(boolean readReceipt)
	{
		Message message = null;
		
		try
		{
			Properties props = new Properties();
			props.put("mail.smtp.host", this.getHost());
			// A null or empty port leaves JavaMail's default SMTP port.
			if (this.port != null && !this.port.equals(""))
			{
				props.put("mail.smtp.port", this.port);
			}

			// Reads the current attachmentMode and attachmentPath, which the send methods set
			// before building.
			configureTimeouts(props);

			if (readReceipt)
			{
				props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE");
				// Retornar la cabecera original en la notificación de entrega
				props.put("mail.smtp.dsn.ret", "HDRS");
			}

			if (this.username != null && !this.username.equals("")  && this.password != null &&  !this.password.equals(""))
			{
				props.put("mail.smtp.auth", "true");
				
				if (this.tls != null && this.tls.equals("true"))
				{
					// Put after the configured port, so with TLS and credentials the port is
					// always 587: setPort("25") still ends up on 587.
					props.put("mail.smtp.port","587");
					props.put("mail.smtp.starttls.enable","true");
				}
				
				// The authenticator reads username and password only when the server asks, so
				// values current at send time, not at build time, are used.
				this.authenticator = new SessionAuthenticator();
			}

			// Session.getInstance returns a new session each time, so nothing is shared between
			// messages.
			this.session = Session.getInstance(props, this.authenticator);

			MimeMessage msgMime = new MimeMessage(this.session);

			msgMime.setFrom(new InternetAddress(this.from));

			// TO is always set, even from an empty list, while CC, BCC and Reply-To are added only
			// when their lists are non-empty.
			msgMime.setRecipients(Message.RecipientType.TO, MailSender.toInternetAddresses(this.recipients));

			if (this.ccList != null && this.ccList.size() > 0)
			{
				msgMime.setRecipients(Message.RecipientType.CC, MailSender.toInternetAddresses(this.ccList));
			}

			if (this.bccList != null && this.bccList.size() > 0)
			{
				msgMime.setRecipients(Message.RecipientType.BCC, MailSender.toInternetAddresses(this.bccList));
			}

			if (this.replyToList != null && this.replyToList.size() > 0)
			{
				msgMime.setReplyTo(MailSender.toInternetAddresses(this.replyToList));
			}

			msgMime.setSubject(this.getSubject(), "iso-8859-1");
			msgMime.setSentDate(new Date());

			// create and fill the first message part
			MimeBodyPart mbp = new MimeBodyPart();

			// Any other content type, null included, gives a plain-text part in the same charset.
			if (this.contentType != null && this.contentType.equals("text/html"))
			{
				mbp.setContent(this.getBody(), "text/html; charset=iso-8859-1");
				mbp.setHeader("Content-Type","text/html; charset=iso-8859-1");
			}
			else
			{
				mbp.setText(this.getBody(), "iso-8859-1");
			}

			// create the Multipart and add its parts to it
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp);

			if (readReceipt)
			{
				// Asks the recipient's mail client for a read receipt addressed to the sender,
				// alongside the server-side DSN properties set above.
				msgMime.setHeader("Disposition-Notification-To", this.from);
			}

			msgMime.setContent(mp);
			message = msgMime;
		}
		catch (MessagingException e)
		{
			LOG.error("", e);
		}

		return message;
	}

	public String getAttachment (int number)
	{
		return (String) this.attachments.get(number);
	}

	/**
	 * Replaces every #n# marker with attachment n: for number 2 and url "a#2#b", the result is "a"
	 * followed by attachment 2 and then "b". Throws if n is outside attachments.
	 */
	public String replaceAttachmentRef (int number, String url)
	{
		return url.replace("#" + number + "#", this.getAttachment(number));
	}

	public String getSubject()
	{
		return this.subject;
	}

	public final void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getBody()
	{
		return this.body;
	}

	public final void setBody(String body)
	{
		this.body = body;
	}

	/**
	 * With remitenteUnico true, the argument is ignored and the mailAdmin address is used instead.
	 */
	public final void setFrom2 (String from)
	{
		if (!this.singleSender)
		{
			this.from = from;
		}
		else
		{
			this.from = this.adminEmail;
		}
	}

	public final void addRecipient (String recipient)
	{
		this.recipients.add(recipient);
	}

	public final void setAttachmentPath (String attachmentPath)
	{
		this.attachmentPath = attachmentPath;
	}

	/**
	 * A null message skips dispatch, so a build failure returns false and nothing is sent.
	 */
	public final boolean send (boolean readReceipt)
	{
		Message message = buildMessage(readReceipt);
		
		return message != null && dispatch(message);
	}

	/**
	 * Envia el mensaje con el mimetype pasado por parametro
	 */
	public final boolean sendAs (boolean readReceipt, String mimeType)
	{
		this.contentType = mimeType;
		Message message = buildMessage(readReceipt);
		
		return message != null && dispatch(message);
	}
	
	public final boolean sendWithAttachment (boolean readReceipt, String mimeTypeMensaje)
	{
        // Both fields must be set before building, because configureTimeouts reads them during the
        // build.
        this.attachmentMode = true;
        this.contentType = mimeTypeMensaje;

        Message message = buildMessageWithAttachment(readReceipt);
		
		return message != null && dispatch(message);
	}

	public final void setHost (String host)
	{
		this.host = host;
	}

	public final void setPort (String port)
	{
		this.port = port;
	}

	final class SessionAuthenticator extends Authenticator
	{
		private MailSender mailSender;

		/**
		 * Keeps the outer instance so that the credentials are read from it at authentication
		 * time.
		 */
		private SessionAuthenticator()
		{
			this.mailSender = MailSender.this;
		}

		public final PasswordAuthentication getPasswordAuthentication()
		{
			return new PasswordAuthentication(this.mailSender.username, this.mailSender.password);
		}
	}

	/**
	 * Same steps as buildMessage, plus a debug stream and, when attachmentPath is set, a second
	 * body part holding the file.
	 */
	public final Message buildMessageWithAttachment(boolean readReceipt)
	{
		Message message = null;

		try
		{
			Properties props = new Properties();
			props.put("mail.smtp.host", this.getHost());
			if (this.port != null && !this.port.equals(""))
			{
				props.put("mail.smtp.port", this.port);
			}
			
			configureTimeouts(props);
			
			if (readReceipt)
			{
				props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE");
				// Retornar la cabecera original en la notificación de entrega
				props.put("mail.smtp.dsn.ret", "HDRS");
			}

			if (this.username != null && !this.username.equals("")  && this.password != null &&  !this.password.equals(""))
			{
				props.put("mail.smtp.auth", "true");
				
				if (this.tls != null && this.tls.equals("true"))
				{
					props.put("mail.smtp.port","587");
					props.put("mail.smtp.starttls.enable","true");
				}
				
				this.authenticator = new SessionAuthenticator();
			}

			this.session = Session.getInstance(props, this.authenticator);
			// Only chooses the stream; JavaMail prints debug output there only when session
			// debugging is on, and these properties don't turn it on.
			this.session.setDebugOut(System.out);

			MimeMessage msgMime = new MimeMessage(this.session);

			msgMime.setFrom(new InternetAddress(this.from));

			msgMime.setRecipients(Message.RecipientType.TO, MailSender.toInternetAddresses(this.recipients));

			if (this.ccList != null && this.ccList.size() > 0)
			{
				msgMime.setRecipients(Message.RecipientType.CC, MailSender.toInternetAddresses(this.ccList));
			}

			if (this.bccList != null && this.bccList.size() > 0)
			{
				msgMime.setRecipients(Message.RecipientType.BCC, MailSender.toInternetAddresses(this.bccList));
			}

			if (this.replyToList != null && this.replyToList.size() > 0)
			{
				msgMime.setReplyTo(MailSender.toInternetAddresses(this.replyToList));
			}

			msgMime.setSubject(this.getSubject(), "iso-8859-1");
			msgMime.setSentDate(new Date());

			// create and fill the first message part
			MimeBodyPart mbp = new MimeBodyPart();

			if (this.contentType != null && this.contentType.equals("text/html"))
			{
				mbp.setContent(this.getBody(), "text/html; charset=iso-8859-1");
				mbp.setHeader("Content-Type","text/html; charset=iso-8859-1");
			}
			else
			{
				mbp.setText(this.getBody(), "iso-8859-1");
			}

			// create the Multipart and add its parts to it
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp);

			if (this.attachmentPath != null)
			{
	            String mimeTypeAttachment;

	            try
	            {
	            		// When type detection fails with an IOException, the part falls back to
	            		// text/plain.
	            		mimeTypeAttachment = MimeTypeDetector.detectMimeType(this.attachmentPath);
				}
				catch (IOException e)
				{
					LOG.error("", e);
					mimeTypeAttachment = "text/plain";
				}

				// FileDataSource reads the file when the message is written out, so the path must
				// still be readable at send time.
				FileDataSource fds = new FileDataSource(this.attachmentPath);
				MimeBodyPart mbpa = new MimeBodyPart();
				mbpa.setDataHandler(new DataHandler(fds));
				mbpa.setFileName(FileUtils.getFileName(this.attachmentPath));
				mbpa.setHeader("Content-Type", mimeTypeAttachment);

				mp.addBodyPart(mbpa);
			}

			if (readReceipt)
			{
				msgMime.setHeader("Disposition-Notification-To", this.from);
			}

			msgMime.setContent(mp);
			message = msgMime;
		}
		catch (MessagingException e)
		{
			LOG.error("", e);
		}

		return message;
	}

	public final void setUsername (String username)
	{
		this.username = username;
	}

	public final void setPassword (String password)
	{
		this.password = password;
	}

	public String getHost()
	{
		return this.host;
	}

	/**
	 * Picks foreground timeouts (mode 1) or background ones (mode 2) by the same rules dispatch
	 * uses to choose the thread. Example: backgroundMailSender unset or "2" with no attachment
	 * path gives mode 2, so smtpConnectionTimeoutBG and smtpTimeoutBG apply. A non-numeric
	 * property makes Integer.valueOf throw NumberFormatException.
	 */
	private void configureTimeouts(Properties props)
	{
		// 1: envío en primer plano, 2: envío en segundo plano
		int mode;
		String backgroundMailSender = PropertiesManager.getProperty("server", "backgroundMailSender");

		if (backgroundMailSender != null && Integer.valueOf(backgroundMailSender) == 3)
		{
			if (this.backgroundEnabled)
			{
				if (this.attachmentMode && this.hasAttachmentPath())
				{
					mode = 1;
				}
				else
				{
					mode = 2;
				}
			}
			else
			{
				mode = 1;
			}
		}
		else if (backgroundMailSender != null && Integer.valueOf(backgroundMailSender) == 1)
		{
			mode = 1;
		}
		else
		{
			if (this.attachmentMode && this.hasAttachmentPath())
			{
				mode = 1;
			}
			else
			{
				mode = 2;
			}
		}

		String timeoutConnection = null;
		
		if (mode == 1)
		{
			timeoutConnection = PropertiesManager.getProperty("server", "smtpConnectionTimeout");
		}
		else
		{
			timeoutConnection = PropertiesManager.getProperty("server", "smtpConnectionTimeoutBG");
		}

		// A missing or blank property leaves the JavaMail default in place.
		if (timeoutConnection != null && !timeoutConnection.trim().equals(""))
		{
			props.put("mail.smtp.connectiontimeout", timeoutConnection);
		}

		String timeout = null;

		if (mode == 1)
		{
			timeout = PropertiesManager.getProperty("server", "smtpTimeout");
		}
		else
		{
			timeout = PropertiesManager.getProperty("server", "smtpTimeoutBG");
		}

		if (timeout != null && !timeout.trim().equals(""))
		{
			props.put("mail.smtp.timeout", timeout);
		}
	}
	
	/**
	 * Blocks until the transport finishes and returns false only on a MessagingException.
	 */
	private static boolean sendNow(Message message)
	{
		boolean status = true;
		
		// Envio normal
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Se envía el correo en primer plano");
		}
		try
		{
			Transport.send(message);
		}
		catch (MessagingException e)
		{
			LOG.error("sendOnline", e);
			status = false;
		}
		
		return status;
	}
	
	/**
	 * Returns true as soon as the thread starts; the real outcome is only logged by
	 * BackgroundSender.
	 */
	private boolean sendInBackground(Message message)
	{
		boolean status = true;
		
		// Envio background
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Se envía el correo en segundo plano");
		}				
		BackgroundSender backgroundSender = new BackgroundSender(message);
		backgroundSender.start();
		
		return status;
	}
	
	/**
	 * A value of 3 follows backgroundEnabled, 1 forces the calling thread, and anything else,
	 * including unset, sends in the background. In each background case, an attachment sent
	 * through sendWithAttachment goes on the calling thread instead.
	 */
	private boolean dispatch(Message message)
	{
		boolean status = true;
		
		String backgroundMailSender = PropertiesManager.getProperty("server", "backgroundMailSender");
		
		if (backgroundMailSender != null && Integer.valueOf(backgroundMailSender) == 3)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Configuración envío correo: CONFIGURABLE");
			}
			
			if (this.backgroundEnabled)
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Configuración MailSender: SEGUNDO PLANO");
				}
				
				if (this.attachmentMode && this.hasAttachmentPath())
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Envío con adjuntos, se envía en primer plano aunque por configuración se indique el envío en segundo plano");
					}
					status = sendNow(message);
				}
				else
				{
					status = sendInBackground(message);
				}
			}
			else
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Configuración MailSender: PRIMER PLANO");
				}
				status = sendNow(message);
			}
		}
		else if (backgroundMailSender != null && Integer.valueOf(backgroundMailSender) == 1)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Configuración envío correo: PRIMER PLANO");
			}
			status = sendNow(message);
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Configuración envío correo: SEGUNDO PLANO");
			}
			
			if (this.attachmentMode && this.hasAttachmentPath())
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Envío con adjuntos, se envía en primer plano aunque por configuración se indique el envío en segundo plano");
				}
				status = sendNow(message);
			}
			else
			{
				status = sendInBackground(message);
			}
		}
		
		return status;
	}
	
	/**
	 * Only a null check, so an empty path still counts as an attachment.
	 */
	private boolean hasAttachmentPath()
	{
		boolean hasAttachmentPath;
		
		if (this.attachmentPath != null)
		{
			hasAttachmentPath = true;
		}
		else
		{
			hasAttachmentPath = false;
		}
		
		return hasAttachmentPath;
	}
}
