package com.valnomex.esigna.mail;

import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Escritura de un mail tomando su contenido de XMLs que actúan como plantillas.
 */
public final class MailTemplate extends MailSender
{
	private xmlXPathManager reader;

	/**
	 * @param templatePath
	 *            Ruta del XML con la plantilla del mail.
	 * 
	 * @throws FileNotFoundException
	 *             El fichero con la plantilla no existe en la {@code templatePath}.
	 */
	public MailTemplate(String templatePath) throws FileNotFoundException
	{
		super();
		recipients = new Vector<String>();
		attachments = new Vector<String>();
		// The file is opened here, so a missing template fails construction with
		// FileNotFoundException rather than on the first read.
		reader = new xmlXPathManager(new FileInputStream(templatePath));
	}

	/**
	 * Retorna el contenido de un adjunto almacenado en la memoria de la JVM.
	 * 
	 * @param id
	 *            Identificador del adjunto.
	 * 
	 * @return Contenido del adjunto.
	 */
	@Override
	public final String getAttachment(int id)
	{
		// Ids are zero-based list positions; an id outside the list throws
		// ArrayIndexOutOfBoundsException.
		return (String) attachments.get(id);
	}

	/**
	 * Cuando aparecen contenidos dentro del cuerpo del mail o en el asunto asociadas a identificadores de adjuntos,
	 * esta utilidad los sustituye por los contenidos de los adjuntos.
	 * 
	 * @param id
	 *            Identificador del adjunto.
	 * @param html
	 *            Texto en el que se sustituyen las referencias.
	 * 
	 * @return Secuencia de caracteres con las referencencias a adjuntos sustituidos.
	 */
	@Override
	public final String replaceAttachmentRef(int id, String html)
	{
		// The marker is one-based, so attachment 0 replaces "#1#". The closing "#"
		// keeps "#1#" from matching inside "#11#". A null attachment makes replace throw
		// NullPointerException.
		return html.replace("#" + (id + 1) + "#", getAttachment(id));
	}

	/**
	 * Retorna el asunto de un mail a partir de una plantilla. Entre sus caracteres puede tener identificadores del tipo
	 * #1# donde el digito identifica un recurso adjuntado que puede ser una imagen o un código barra.
	 * 
	 * @return {@code String} asunto del mail.
	 */
	@Override
	public final String getSubject()
	{
		// The subject is read and resolved only once. Later calls return the cached text, so
		// attachments added afterwards are not substituted into it.
		if (subject == null || subject.equals(""))
		{
			subject = reader.getFirstValue("subject");
			for (int idx = 0; subject != null && idx < attachments.size(); idx++)
			{
				subject = replaceAttachmentRef(idx, subject);
			}
		}
		return subject;
	}

	/**
	 * Retorna el body del mail a enviar, a nivel interno tiene asociada un XML que le sirve como plantilla, la cual
	 * puede tener añadido al inicio {@code \<!\[CDATA\[} y al final {@code \]\]\>} para que el contenido se tome
	 * literalmente. La secuencia {@code #1#} significa un código viene del primer adjunto, si es {@code #2#} es el
	 * segundo adjunto y así sucesivamente.
	 * 
	 * @see com.valnomex.esigna.mail.MailSender#getBody()
	 * @see com.valnomex.esigna.api.xml.xmlXPathManager#getCdataValue(String)
	 * 
	 * @return Secuencia de caracteres con el contenido del cuerpo del mail.
	 */
	@Override
	public final String getBody()
	{
		// The body is rebuilt on every call. CDATA content is preferred, and plain text is the
		// fallback when it is null or empty.
		body = reader.getCdataValue("body");
		if (body == null || body.equals(""))
		{
			body = reader.getFirstValue("body");
		}

		// With no body in the template the method returns null and skips substitution.
		if (body != null)
		{
			for (int idx = 0; idx < attachments.size(); idx++)
			{
				body = replaceAttachmentRef(idx, body);
			}
		}
		return body;
	}

	/**
	 * Retorna el servidor de correo que procesará los mensajes salientes, tal como lo define la clase base.
	 * 
	 * @see com.valnomex.esigna.mail.MailSender#getHost()
	 * 
	 * @return {@code String} Server Mail.
	 */
	@Override
	public final String getHost()
	{
		return super.getHost();
	}
}
