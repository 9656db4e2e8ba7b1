package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.data.file.formats.PKCS7FileProcessor;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.batchServer.business.BatchFileProcessor;
import com.valnomex.esigna.batchServer.business.BatchFileProcessorFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Date;

/**
 * Specific file processor for PKCS7 formats
 * 
 */
public class BatchPKCS7FileProcessor extends PKCS7FileProcessor implements BatchFileProcessor {

	// Internal
	private ByteArrayInputStream pi;

	// Initial signed file (promoted to invoice)
	private BatchFileProcessor bfp;

	/**
	 * Replaced on every getSignedFile call.
	 */
	protected EVerify edv = null;
	protected LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Creates a new BatchPKCS7FileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchPKCS7FileProcessor(String path) {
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

		// tratar signature promocionada a factura
		ByteArrayOutputStream p = null;
		try {

			// Writes the content wrapped by the signature at path into memory. Failures here are
			// only logged.
			edv = EVerifyFormatterFactory.getFormatter(path);
			edv.setApplyTransforms(false);
			p = new ByteArrayOutputStream();
			edv.decodeSignedFiles(p);
		} catch (Exception e) {
			log.debugWithTrace("getSignedFile", e);
		}

		// no formatter for the file: no wrapped content, as the interface says
		if (p == null) {
			return null;
		}

		// acabamos si tenemos la factura inicial
		try {
			pi = new ByteArrayInputStream(p.toByteArray());
			p = null;
			// The decoded bytes are probed only as UBL, XMLInvoice or EFcontract. Anything else
			// yields null. pi and bfp are overwritten on each call.
			bfp = BatchFileProcessorFactory.getBatchFileProcessor(pi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bfp = null;
		}

		return bfp;
	}

}
