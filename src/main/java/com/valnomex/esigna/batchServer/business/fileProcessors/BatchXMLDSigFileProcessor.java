/*
 * Handles XML signature files in the batch flow without reporting invoice data of its own: every
 * invoice getter returns null and run does nothing. getSignedFile reads the file at the inherited
 * path through a verifier and writes the signed content into a byte buffer. It then passes that
 * buffer to the factory's stream overload, so the wrapped document gets its own processor. For
 * enveloped signatures, the node to extract comes from the "bxpath" application property.
 */
package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.signature.ESignDocumentViewer;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.data.file.formats.XMLDSigFileProcessor;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.batchServer.business.BatchFileProcessor;
import com.valnomex.esigna.batchServer.business.BatchFileProcessorFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Date;

/**
 * Specific file processor for XMLDSIG formats
 * 
 */
public class BatchXMLDSigFileProcessor extends XMLDSigFileProcessor implements BatchFileProcessor {

	private ByteArrayInputStream pi;

	/**
	 * Processor found for the decoded content by the latest getSignedFile call, or null.
	 */
	private BatchFileProcessor bfp;

	protected ESignDocumentViewer edv = null;
	protected LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Creates a new BatchXMLDSigFileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchXMLDSigFileProcessor(String path) {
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

		ByteArrayOutputStream p = null;
		try {
			EVerify Ever = EVerifyFormatterFactory.getFormatter(path);
			Ever.setApplyTransforms(false);

			p = new ByteArrayOutputStream();
			if (Ever.isEnveloped()) {
				String bxpath = PropertiesManager.getProperty("app", "bxpath");
				String[] tags = bxpath.split("/");
				// The property is split on "/", so an absolute path such as "/a/b" yields "", "a",
				// "b" and the enveloped node becomes "a"; a value without a second segment leaves
				// the node unset.
				if (tags.length > 1) {
					Ever.setEnvelopedNode(tags[1]);
				}
			}
			Ever.decodeSignedFiles(p);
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
			// Tries UBL, then XMLInvoice, then EFcontract on the decoded bytes, giving null when
			// none of them recognises the content.
			bfp = BatchFileProcessorFactory.getBatchFileProcessor(pi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bfp = null;
		}

		return bfp;
	}
}
