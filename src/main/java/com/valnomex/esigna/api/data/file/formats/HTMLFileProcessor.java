/*
 * Identifies HTML by testing the markers <html, <head and <body against the data through
 * ByteArray.containsInOrder, and reports extension html and MIME type text/html.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;

public class HTMLFileProcessor extends FileProcessorBase
{
    String[] sem = {"<html","<head","<body"};

    @Override
    public String getTypeExtension()
    {
        return "html";
    }

    @Override
    public String getMimeType()
    {
        return "text/html";
    }

    @Override
    public int getType()
    {
        return FileProcessorFactory.FILE_HTML;
    }

    @Override
    public boolean isType(byte[] data)
    {
        // A null argument keeps the bytes already held in d, and those are tested instead.
        if(data != null) this.d = data;

        ByteArray ba = new ByteArray(this.d);
        
        return(ba.containsInOrder(sem));


    }

}
