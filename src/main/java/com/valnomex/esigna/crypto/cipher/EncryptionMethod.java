package com.valnomex.esigna.crypto.cipher;

import org.w3c.dom.Document;

/** An xenc:EncryptionMethod element. */
public class EncryptionMethod extends XmlEncElement {

	public EncryptionMethod(Document document) {
		super(document, AlgoNames.XMLENC_NS, "xenc:EncryptionMethod");
	}

	/** The algorithm, by its code in {@link AlgoNames}. */
	public void setAlgorithm(int code) {
		element.setAttribute("Algorithm", AlgoNames.getAlgoNSValue(code));
	}

	public Document getEncMethod() {
		return document;
	}
}
