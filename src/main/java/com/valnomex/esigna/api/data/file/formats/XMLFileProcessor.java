/*
 * Detects XML by checking that the content begins with the declaration text "<?xml " through
 * ByteArray.starts. The data comes from isType's argument, from the inherited d, or from a stream
 * given to the constructor. When path or d is set, the byte array is tested; otherwise the head of
 * the stream is read and tested.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class XMLFileProcessor extends FileProcessorBase
{
    String sem = "<?xml ";
    /**
     * The stream given to this instance.
     */
    public InputStream is = null;
    
	/**
	 * LogToolbox for this class
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(XMLFileProcessor.class.getName());

    public XMLFileProcessor() { }

    public XMLFileProcessor(String filePath)
    {
        this.path = filePath;
    }

    public XMLFileProcessor(InputStream is)
    {
        this.is = is;
    }
    
    @Override
    public String getTypeExtension() {
        return "xml";
    }

    @Override
    public String getMimeType() {
        return "text/xml";
    }

    @Override
    public int getType() {
        return FileProcessorFactory.FILE_XML;
    }

    @Override
    public boolean isType(byte[] data) {
    	boolean rtn = false;
    	ByteArray ba = null;
    	Conversions conv = null;
    	
    	if(data != null) d = data;    	
        
        // Without a path, a stream or loaded data the result is false. With a stream and no data,
        // the leading bytes of the stream are tested.
        if (path != null || this.d != null)
        {
        	ba = new ByteArray(this.d);
        	
        	rtn = ba.starts(sem, false);
        }
        else if (is != null)
        {
        	conv = new Conversions();
        	try 
        	{
        		// reset rewinds the stream to its mark so that repeated calls read the same head.
        		// A stream without mark support throws IOException here, which is logged and
        		// leaves ba null, so the result is false.
        		is.reset();
				// The buffer is sized by sem, so only its six characters' worth of bytes are read
				// from the stream.
				byte[] head = new byte[sem.length()];
				int n = 0, r;
				while (n < head.length && (r = is.read(head, n, head.length - n)) > 0) n += r;
				ba = new ByteArray(Arrays.copyOf(head, n));
			} 
        	catch (IOException e) { log.errorWithTrace("", e); }
			
        	if (ba != null) rtn = ba.starts(sem, false);
        }
        
        return rtn;
    }

};
