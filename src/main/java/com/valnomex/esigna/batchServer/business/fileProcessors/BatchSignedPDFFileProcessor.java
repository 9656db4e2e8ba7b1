package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.data.file.formats.SignedPdfFileProcessor;
import com.valnomex.esigna.batchServer.business.BatchFileProcessor;

import java.util.Date;

/**
 * Specific file processor for SignedPDF formats
 * 
 */
public class BatchSignedPDFFileProcessor extends SignedPdfFileProcessor implements BatchFileProcessor {

	protected EVerify edv = null;

	/**
	 * Creates a new BatchSignedPDFFileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchSignedPDFFileProcessor(String path) {
		// Only a path constructor exists, so getBatchFileProcessor(InputStream) never produces
		// this type.
		super(path);
	}

	public void run() {
	}

	@Override
	public String getEmail() {
		return null;
	}

	@Override
	public String getBuyerCif() {
		return null;
	}

	@Override
	public String getBuyerName() {
		return null;
	}

	@Override
	public Integer getNumFactura() {
		return null;
	}

	@Override
	public Date getFechaFactura() {
		return null;
	}

	@Override
	public BatchFileProcessor getSignedFile() {
		// The signed PDF is itself the signed document, so no decoding step is needed, unlike the
		// PKCS7 and XMLDSig processors.
		return this;
	}

}
