/*
 * Creates an unattached eSignaCipher element in the given document and copies another document's
 * root element beneath it; other classes in the package read rootElement directly.
 */
package com.valnomex.esigna.crypto.xmlenc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to create root elements of the eSigna Cipher documents.
 */
public final class ESignaCipherBuilder
{
    Document document     = null;
    Element  rootElement  = null;
    boolean  initialized  = false;

    public ESignaCipherBuilder(Document document)
    {
	this.document = document;
	rootElement = this.document.createElement("eSignaCipher");
	this.initialized  = false;
    }

    public final void appendDocument(Document document)
    {
	Node node;
	NodeList nodeList = document.getChildNodes();

	// The loop returns after the first element child, skipping comments before it; a document
	// without one changes nothing.
	for (int i = 0; i < nodeList.getLength(); i++)
	{
	    node = nodeList.item(i);

	    if (node.getNodeType() == Node.ELEMENT_NODE)
	    {
		Node domNode = this.document.importNode(node, true);
		rootElement.appendChild((Element) domNode);
		return;
	    }
	}
    }
}
