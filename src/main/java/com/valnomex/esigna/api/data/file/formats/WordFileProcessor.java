/*
 * Identifies Word documents by testing the start of the data against the hex string in sem, using
 * ByteArray.starts with the flag set to true. It reports extension doc and MIME type
 * application/msword.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;

public class WordFileProcessor extends FileProcessorBase
{
	String sem = "D0CF11E0A1B11AE1";
	
    @Override
    public String getTypeExtension()
    {
        return "doc";
    }

    @Override
    public String getMimeType()
    {
        return "application/msword";
    }

    @Override
    public int getType()
    {
        return FileProcessorFactory.FILE_WORD;
    }

    @Override
    public boolean isType(byte[] data)
    {

        // A null argument reuses the bytes already stored in d.
        if(data != null) this.d = data;

        ByteArray ba = new ByteArray(this.d);
        
        return(ba.starts(sem, true));
    }
}
