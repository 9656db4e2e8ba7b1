/*
 * Detects S/MIME messages by parsing the bytes as a javax.mail MimeMessage and accepting the
 * content type application/pkcs7-mime or multipart/signed. Parsing uses the default mail Session
 * built from the system properties. Any failure to read the message gives false.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class SMIMEFileProcessor extends FileProcessorBase
{
	public final static String EXTENSION = "message";
	public final static String MIME_TYPE = "application/pkcs7-mime";
	
	public SMIMEFileProcessor()
	{ 
		super();
	}
	
	public SMIMEFileProcessor(String path)
	{
		this.path = path;
	}
	
	@Override
	public String getTypeExtension() 
	{
		return EXTENSION;
	}

	@Override
	public String getMimeType() 
	{
		return MIME_TYPE;
	}

	@Override
	public int getType() 
	{
		return FileProcessorFactory.FILE_SMIME;
	}

	@Override
	public boolean isType(byte[] data) 
	{
		// application/pkcs7-mime
		// Se lee el mensaje MIME y se comprueba su tipo; si no se puede leer, no es de este tipo.
		Properties props = System.getProperties();
		// getDefaultInstance returns one shared session for the JVM, so the system properties
		// shape it only on the first call that creates it.
		Session session  = Session.getDefaultInstance(props, null);
		ByteArrayInputStream bai = null;
		MimeMessage msg = null;
		boolean rtn = false;
		
		if(data != null) this.d = data;
		try
		{
			bai = new ByteArrayInputStream(this.d);
		    msg = new MimeMessage(session, bai);
		    
		    // Verificar si tiene el tipo.....
		    if(msg.isMimeType("application/pkcs7-mime")) rtn = true;
		    else if(msg.isMimeType("multipart/signed"))  rtn = true;
		    else 										 rtn = false;
		}
		catch(Exception ex) { rtn = false; }
		catch(Throwable t) { rtn = false; }
		finally
		{ 
			if(bai != null) bai.reset();
			bai = null;
		}
		
		return(rtn);
	}
	
}
