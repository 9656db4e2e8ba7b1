/*
 * Creates an unattached XML Encryption EncryptedData element in the given document, sets its
 * namespace and Type, and deep-copies another document's root element into it through importNode,
 * leaving that document unchanged.
 */
package com.valnomex.esigna.crypto.xmlenc;

import com.valnomex.esigna.mail.QueryUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Description: Builds the EncryptedData element of the
 * W3C XML Encryption standard.
 */
public final class EncryptedDataBuilder
{
    Element  element  = null;
    Document document = null;
    boolean  initialized  = false;

    public EncryptedDataBuilder(Document document)
    {
	this.document = document;
	element = this.document.createElement("EncryptedData");
	element.setAttribute("xmlns", "http://www.w3.org/2001/04/xmlenc#");
    }

    public final void setType(int type)
    {
	// Type is whatever URI QueryUtils.getAlgorithmUri maps the int to.
	element.setAttribute("Type", QueryUtils.getAlgorithmUri(type));
    }

    public final void appendDocument(Document document)
    {
	Node node;
	NodeList nodeList = document.getChildNodes();

	// Only the first element child is copied, since the loop returns after it; with none, nothing
	// is appended.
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
