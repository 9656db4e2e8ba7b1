/*
 * Treats data as PDF when its bytes start with the header text %PDF-, tested through
 * ByteArray.starts, and reports extension pdf with MIME type application/pdf.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;

public class PdfFileProcessor extends FileProcessorBase
{
	String sem = "%PDF-";
    @Override
    public String getTypeExtension()
    {
        return "pdf";
    }

    @Override
    public String getMimeType()
    {
        return "application/pdf";
    }

    @Override
    public int getType()
    {
        return FileProcessorFactory.FILE_PDF;
    }

    @Override
    public boolean isType(byte[] data)
    {
    	// With a null argument, the bytes kept in d from an earlier call are tested.
    	if(data != null) this.d = data;

        ByteArray ba = new ByteArray(this.d);
        
        return(ba.starts(sem));
    }

}
