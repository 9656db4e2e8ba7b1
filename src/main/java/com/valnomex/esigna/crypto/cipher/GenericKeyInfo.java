/*
 * Builds a KeyInfo root whose namespace comes from an AlgoNames code and whose prefix is the
 * caller's; KeyName and RetrievalMethod children reuse that namespace and prefix.
 */
package com.valnomex.esigna.crypto.cipher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A ds:KeyInfo element with a KeyName and, optionally, a RetrievalMethod. */
public class GenericKeyInfo extends XmlEncElement {

	private final String ns;
	private final String prefix;

	public GenericKeyInfo(Document document, String prefix, int namespaceCode) {
		super(document, AlgoNames.getAlgoNSValue(namespaceCode), prefix + ":KeyInfo");
		this.ns = AlgoNames.getAlgoNSValue(namespaceCode);
		this.prefix = prefix;
	}

	public void setKeyName(String keyName) {
		child(ns, prefix + ":KeyName", keyName);
	}

	public void setRetrievalMethod(String uri, int typeCode) {
		Element rm = child(ns, prefix + ":RetrievalMethod", null);
		if (uri != null) {
			rm.setAttribute("URI", uri);
		}
		// Type is always set; a code unknown to AlgoNames gives an empty Type value.
		rm.setAttribute("Type", AlgoNames.getAlgoNSValue(typeCode));
	}

	public Document getKeyInfo() {
		return document;
	}
}
