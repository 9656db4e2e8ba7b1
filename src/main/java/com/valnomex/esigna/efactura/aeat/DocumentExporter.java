/*
 * Exporter contract: render an Invoice2 to text, set a file name, return bytes.
 */
package com.valnomex.esigna.efactura.aeat;

import com.valnomex.esigna.invoice.Invoice2;

public interface DocumentExporter {

	String render (Invoice2 invoice);
	
	void setFileName (String name);
	
	byte[] getContent();

}
