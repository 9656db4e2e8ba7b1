/*
 * Recognises F64 content by checking that the tags <NOMFIC> and <FACB64> appear in the data
 * through ByteArray.containsInOrder, and reports the extension, MIME type and factory type code
 * for it. isType keeps a non-null argument in the inherited field d, so a null argument re-tests
 * the bytes stored earlier.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.api.util.LogToolbox;

public class F64FileProcessor extends FileProcessorBase
{
	// Etiquetas que identifican un fichero F64
	String[] sem = { "<NOMFIC>", "<FACB64>" };
	
	public final static String EXTENSION = "f64";
	public final static String MIME_TYPE = "text/plain";
	
	/**
	 * LogToolbox for this class
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(F64FileProcessor.class.getName());
	
	
	public F64FileProcessor() 
	{ 
		super();
	}
	
	public F64FileProcessor(String path)
	{
		this.path = path;
	}
	
	@Override
	public String getTypeExtension() { return EXTENSION; }

	@Override
	public String getMimeType() { return MIME_TYPE; }

	@Override
	public int getType() { return FileProcessorFactory.FILE_SIGNED_F64; }

	@Override
	public boolean isType(byte[] data) 
	{
		ByteArray ba = null;
		boolean rtn = false;
		
		try
		{
			if(data != null) this.d = data;
	
			ba = new ByteArray();
			rtn = ba.containsInOrder(d, sem);
			ba = null;
			data = null;
		}
		catch(Exception ex)
		{
			// Any exception during the search is logged and swallowed, leaving rtn false so the
			// caller just sees "not this type".
			log.errorWithTrace("", ex);
			ba = null;
			data = null;
		}
		finally
		{
			ba = null;
			data = null;
		}
		
		return(rtn);
	}
	
	public static String obtainDestAddress(String filePath)
	{
		return(null);
	}
	
}
