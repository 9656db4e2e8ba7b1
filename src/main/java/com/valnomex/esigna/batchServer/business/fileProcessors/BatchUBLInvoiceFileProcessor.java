package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.batchServer.business.BatchFileProcessor;
import com.valnomex.esigna.factura.data.xml.ubl.UBLInvoiceFileProcessor;

import java.io.InputStream;
import java.util.Date;

/**
 * Specific file processor for UBL formats
 * 
 */
public class BatchUBLInvoiceFileProcessor extends UBLInvoiceFileProcessor implements BatchFileProcessor {

	/**
	 * Creates a new BatchUBLInvoiceFileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchUBLInvoiceFileProcessor(String path) {
		super(path);
	}

	/**
	 * Creates a new BatchUBLInvoiceFileProcessor from an input stream
	 * 
	 * @param is
	 *            The InputStream with the file data
	 */
	public BatchUBLInvoiceFileProcessor(InputStream is) {
		super(is);
	}

	public void run() {
	}

	@Override
	public String getEmail() {
		try {
			// Any failure reaching the buyer contact, such as a missing contact, returns null
			// instead of throwing.
			return super.id.buyerContact.email;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike getEmail, this getter and the ones below do not catch: a null id throws
	 * NullPointerException.
	 */
	@Override
	public String getBuyerCif() {
		return super.id.buyerIdentification;
	}

	@Override
	public String getBuyerName() {
		return super.id.buyerName;
	}

	@Override
	public Integer getNumFactura() {
		return new Integer(super.id.invoiceNumber);
	}

	@Override
	public Date getFechaFactura() {
		return super.id.invoiceDate;
	}

	@Override
	public BatchFileProcessor getSignedFile() {
		// A UBL invoice carries no wrapped signed content.
		return null;
	}

}
