/*
 * Declares a contract that turns raw byte content into an iText XMP metadata schema.
 */
package com.valnomex.esigna.api.pdf;

import com.lowagie.text.xml.xmp.XmpSchema;

public interface XmpSchemaBuilder {

	public XmpSchema getInstance(byte[] content);
	
}
