/*
 * Builds an xenc:CipherData root in the given document; setValue appends a CipherValue child
 * holding the Base64 text, and getCipherData returns that document.
 */
package com.valnomex.esigna.crypto.cipher;

import org.w3c.dom.Document;

/** An xenc:CipherData element holding the Base64 CipherValue. */
public class CipherData extends XmlEncElement {

	public CipherData(Document document) {
		super(document, AlgoNames.XMLENC_NS, "xenc:CipherData");
	}

	public void setValue(String base64) {
		child(AlgoNames.XMLENC_NS, "xenc:CipherValue", base64);
	}

	public Document getCipherData() {
		return document;
	}
}
