package com.valnomex.esigna.crypto.cipher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** An XML Encryption element built in its own document, to which child documents are added. */
class XmlEncElement {

	protected final Document document;
	protected final Element element;

	XmlEncElement(Document document, String namespace, String qualifiedName) {
		this.document = document;
		this.element = document.createElementNS(namespace, qualifiedName);
		document.appendChild(element);
	}

	/** Appends (a copy of) the root element of another document. */
	public void addChild(Document child) {
		element.appendChild(document.importNode(child.getDocumentElement(), true));
	}

	Element child(String namespace, String qualifiedName, String text) {
		Element e = document.createElementNS(namespace, qualifiedName);
		if (text != null) {
			e.setTextContent(text);
		}
		element.appendChild(e);
		return e;
	}
}
