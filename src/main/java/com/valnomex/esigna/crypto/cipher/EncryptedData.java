package com.valnomex.esigna.crypto.cipher;

import org.w3c.dom.Document;

/** An xenc:EncryptedData element: Id, Type, then EncryptionMethod, KeyInfo and CipherData added as children. */
public class EncryptedData extends XmlEncElement {

	public EncryptedData(Document document) {
		super(document, AlgoNames.XMLENC_NS, "xenc:EncryptedData");
	}

	public void setId(String id) {
		element.setAttribute("Id", id);
	}

	/** The Type URI, by its code in {@link AlgoNames}. */
	public void setType(int code) {
		element.setAttribute("Type", AlgoNames.getAlgoNSValue(code));
	}

	public Document getEncData() {
		return document;
	}
}
