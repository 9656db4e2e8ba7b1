/*
 * Recognises PDFs that carry at least one signature. It first checks the %PDF- header, then loads
 * the document with iText's PdfReader and asks its AcroFields for the signature field names.
 * Unsigned PDFs, non-PDF data and any parse exception all give false.
 */
package com.valnomex.esigna.api.data.file.formats;

import com.valnomex.esigna.api.data.file.FileProcessorBase;
import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.util.ArrayList;

public class SignedPdfFileProcessor extends FileProcessorBase
{
	String sem = "%PDF-";
	
	public SignedPdfFileProcessor() 
	{ 
		super();
	}
		
	public SignedPdfFileProcessor(String path)
	{
		this.path = path;
	}
	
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
		return FileProcessorFactory.FILE_SIGNED_PDF;
	}

	@Override
	public boolean isType(byte[] data) 
	{
		boolean res = false;
		
		try
		{
	        PdfReader reader2;
	
	        if(data != null) this.d = data;
	    	
	        ByteArray ba = new ByteArray(this.d);
	        
	        // The cheap header test runs first, so non-PDF bytes are rejected without a full PDF
	        // parse.
	        if(ba.starts(sem)) 
	        {
	        	// PDF
	        	// Busco si tiene alguna firma
	        	reader2 = new PdfReader(d);
	        	AcroFields af = reader2.getAcroFields();
	        	ArrayList names = af.getSignatureNames();
	        	
	        	// A list such as [Signature1] has size 1 and sets res to true, while an empty list
	        	// leaves it false.
	        	if(names.size() > 0) res = true;
	        	else res = false;
	        }
	        else res = false;
		}
		catch(Exception ex) { res = false; }
		
		return(res);
	}

}
