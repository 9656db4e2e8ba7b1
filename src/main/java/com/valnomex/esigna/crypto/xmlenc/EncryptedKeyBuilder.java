/*
 * Creates an unattached EncryptedKey element in the XML Encryption namespace within the given
 * document, sets its Type, and deep-copies another document's root element into it through
 * importNode.
 */
package com.valnomex.esigna.crypto.xmlenc;

import com.valnomex.esigna.mail.QueryUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EncryptedKeyBuilder
{
    Element element = null;
    Document document = null;
    boolean initialized = false;

    public EncryptedKeyBuilder(Document document)
    {
	this.document = document;
	element = this.document.createElement("EncryptedKey");
	element.setAttribute("xmlns", "http://www.w3.org/2001/04/xmlenc#");
    }

    public final void setType(int type)
    {
	// Type is the URI QueryUtils.getAlgorithmUri returns for the int.
	element.setAttribute("Type", QueryUtils.getAlgorithmUri(type));
    }

    public final void appendDocument(Document document)
    {
	Node node;
	NodeList nodeList = document.getChildNodes();

	// The loop stops after the first element child; a document without one appends nothing.
	for (int i = 0; i < nodeList.getLength(); i++)
	{
	    node = nodeList.item(i);

	    if (node.getNodeType() == Node.ELEMENT_NODE)
	    {
		Node domNode = this.document.importNode(node, true);
		element.appendChild((Element) domNode);
		return;
	    }
	}
    }
}
