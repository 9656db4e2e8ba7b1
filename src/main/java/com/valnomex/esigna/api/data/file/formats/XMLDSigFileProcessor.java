package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.api.util.LogToolbox;

/*
 * Detecta si un fichero es del tipo XMLDSig, contrasta determinadas zonas del 
 * fichero (a nivel de texto), pero siempre deberá comprobarse a nivel validación
 * XMLDSig si la firma contenida es correcta o no.
 */
public class XMLDSigFileProcessor extends FileProcessorBase
{
	/**
	 * The ds: prefix is literal, so signatures using another prefix or the default namespace are
	 * not detected.
	 */
	String[] sem = { "<ds:Signature", "<ds:SignedInfo" };
	
	/**
	 * Same extension as PKCS7FileProcessor; only the MIME type separates them.
	 */
	public final static String EXTENSION = "esig";
	public final static String MIME_TYPE = "text/xml";
	
	/**
	 * LogToolbox for this class
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(XMLDSigFileProcessor.class.getName());
	
	
	public XMLDSigFileProcessor() 
	{ 
		super();
	}
	
	public XMLDSigFileProcessor(String path)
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
    public int getType() { return FileProcessorFactory.FILE_XML_DSIG; }

    @Override
    public boolean isType(byte[] data)
    {
    	ByteArray ba = null;
    	boolean rtn = false;
    	
    	try
    	{
	        if(data != null) this.d = data;
	        
	        ba = new ByteArray();
	        // Null data reuses the bytes in d. Exceptions are logged and leave the result false.
	        rtn = ba.containsInOrder(d, sem);
	        ba = null;
    	}
    	catch(Exception ex)
    	{
    		log.errorWithTrace("", ex);
    		data = null;
    	}
        
        return(rtn);
    }
    
    public static String obtainDestAddress(String filePath)
    {
    	return(null);
    }
    
}
