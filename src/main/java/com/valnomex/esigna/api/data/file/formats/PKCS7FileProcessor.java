/*
 * Detects PKCS#7 signed data by trying to parse the bytes with Bouncy Castle's CMSSignedData. A
 * successful parse gives true, and any exception or error gives false. The type is reported as
 * extension esig with MIME type application/pkcs7-signature.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;

import org.bouncycastle.cms.CMSSignedData;

public class PKCS7FileProcessor extends FileProcessorBase
{
	public final static String EXTENSION = "esig";
	public final static String MIME_TYPE = "application/pkcs7-signature";
	
	public PKCS7FileProcessor()
	{ 
		super();
	}
	
	public PKCS7FileProcessor(String path)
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
		return FileProcessorFactory.FILE_PKCS7;
	}

	@Override
	public boolean isType(byte[] data) 
	{
		// application/pkcs7-signature
		// Por el momento, se trata de hacer instanciar un objeto, si no es PKCS7 saltará una excepción.
		CMSSignedData signed = null;
		boolean rtn = false;
		
		if(data != null) this.d = data;
		try
		{
			signed = new CMSSignedData(d);
			rtn = true;
		}
		catch(Exception ex) { rtn = false; }
		catch(Throwable t) { rtn = false; }
		finally { signed = null; }
		
		return(rtn);
	}
	
}
