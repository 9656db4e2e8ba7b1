/*
 * Contract for reading a signed document back: the original file's name, extension and signing
 * time, extraction of the signed content to a stream, a directory, bytes or a DataHandler, and the
 * resolution state of its references.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;

import java.io.OutputStream;
import java.util.Date;

import javax.activation.DataHandler;

public interface ESignDocumentViewer {

	public void setTempFilePath(String tempFilePath);

	public String getOriginalFileName();

	public String getOriginalExtension();

	public Date getSigningTime();

	public void setApplyTransforms(final boolean resolve);

	public void decodeSignedFiles(final OutputStream out) throws ESignFormatterException;

	public String decodeSignedFiles();

	public String decodeSignedFiles(String destinationDir);


	public boolean hasXsltTransformation();

	@Deprecated
	public byte[] decodeSignedFiletoBytes() throws ESignFormatterException;

	public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException;

    public String[] getResolvedReferences() throws ESignFormatterException;

    public boolean[] getResolvedReferenceStatus();
}
