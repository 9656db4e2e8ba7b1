package com.valnomex.esigna.crypto.cipher;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** The document that holds the encrypted key and the encrypted data of one encryption. */
public class ESignaCipher extends XmlEncElement {

	public ESignaCipher(Document document) {
		super(document, AlgoNames.XMLENC_NS, "xenc:ESignaCipher");
	}

	public Document getEncData() {
		return document;
	}

	public Node getEncDataKey() {
		return element.getElementsByTagNameNS(AlgoNames.XMLENC_NS, "EncryptedKey").item(0);
	}

	public Node getEncDataFile() {
		return element.getElementsByTagNameNS(AlgoNames.XMLENC_NS, "EncryptedData").item(0);
	}
}
