/*
 * Parses a PKCS#7 signed-data blob and exposes the first signer's authenticated attributes and any
 * content it carries. The byte-array constructor does all the parsing, and each accessor then
 * reads from the parsed structure. Failures are handled in three ways: the getters return null,
 * the decode methods log the error, and construction throws. Several interface methods are no-ops
 * or fixed results because this format does not use them.
 */
package com.valnomex.esigna.crypto.signature.PKCS7;

import com.valnomex.esigna.api.crypto.signature.ESignDocumentViewer;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.activation.DataHandler;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;

public class PKCS7DocumentViewer implements ESignDocumentViewer
{
	private String originalFileName = "";
	/**
	 * Set only by the byte-array constructor. With the no-arg constructor it stays null, so the
	 * accessors fall into their catch blocks: the getters return null and the decoders log the
	 * error.
	 */
	private PKCS7 pkcs7Data = null;
	private static final LogToolbox logger = LogToolbox.createLogInstance(PKCS7DocumentViewer.class.getName());

	public PKCS7DocumentViewer()
	{
	}

	public PKCS7DocumentViewer(byte[] signedData)
	{
		try
		{
			pkcs7Data = new PKCS7(signedData);
		}
		catch(Exception e)
		{
			logger.errorWithTrace("", e);
			// Parse errors are rethrown unchecked with the cause kept, so no viewer is returned
			// for bytes that are not valid PKCS#7.
			throw new IllegalArgumentException(e);
		}
	}

	public void setTempFilePath(String tmpPath)
	{
	}

	public Date getSigningTime()
	{
		try
		{
			// Reads only signer index 0. No signers, no authenticated attributes, a missing
			// attribute or an unparsed object all end in the catch block and give null.
			return (Date) pkcs7Data.getSignerInfos()[0].getAuthenticatedAttributes().getAttributeValue(PKCS9Attribute.SIGNING_TIME_OID);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public void setApplyTransforms(boolean applyTransforms)
	{
	}

	public String getOriginalFileName()
	{
		return originalFileName;
	}

	public String getOriginalExtension()
	{
		try
		{
			// Yields the content-type attribute as text, which is an object identifier such as the
			// PKCS#7 data type. It is not a file extension.
			Object contentType = pkcs7Data.getSignerInfos()[0].getAuthenticatedAttributes().getAttributeValue(PKCS9Attribute.CONTENT_TYPE_OID);
			return contentType == null ? null : contentType.toString();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public void decodeSignedFiles(OutputStream out)
	{
		try
		{
			// A detached signature has no embedded content, so nothing is written in that case.
			// The caller's stream is still closed either way.
			if(pkcs7Data.getContentInfo().getContentBytes() != null)
			{
				out.write(pkcs7Data.getContentInfo().getContentBytes());
				out.flush();
			}

			out.close();
		}
		catch(Exception e)
		{
			logger.errorWithTrace("", e);
		}
	}

	public boolean hasXsltTransformation()
	{
		return false;
	}

	public byte[] decodeSignedFiletoBytes()
	{
		ByteArrayOutputStream bo = null;

		try
		{
			bo = new ByteArrayOutputStream();
			// Null content, as in a detached signature, gives an empty array. Null is returned
			// only when an exception was caught.
			byte[] content = pkcs7Data.getContentInfo().getContentBytes();
			if(content != null)
				bo.write(content);
			return bo.toByteArray();
		}
		catch(Exception e)
		{
			logger.errorWithTrace("", e);
		}

		return null;
	}

	public String decodeSignedFiles()
	{
		return "";
	}

	public String[] getResolvedReferences()
	{
		return null;
	}

	public boolean[] getResolvedReferenceStatus()
	{
		return null;
	}

	/**
	 * Operación no soportada
	 */
	public String decodeSignedFiles(String tmpDir)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Operación no soportada
	 */
	public DataHandler decodeSignedFiletoDataHandler()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
