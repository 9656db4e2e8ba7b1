/*
 * Builds an EncryptionMethod element with an Algorithm attribute and attaches it directly to the
 * given document.
 */
package com.valnomex.esigna.crypto.xmlenc;

import com.valnomex.esigna.mail.QueryUtils;
import com.valnomex.esigna.api.util.EsignaLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EncryptionMethodBuilder
{
    private Element    element       = null;
    private Document   document      = null;
    private boolean    initialized   = false;

    private static final EsignaLogger logger =
	EsignaLogger.getLogger2(EncryptionMethodBuilder.class.getName());

    public EncryptionMethodBuilder(Document document)
    {
	try
	{
	    this.document = document;
	    this.element = this.document.createElement("EncryptionMethod");
	}
	catch(Exception e)
	{
	    // If createElement throws, the error is logged and element stays null.
	    logger.error2("", e);
	}
    }

    public final void setAlgorithm(int algorithm)
    {
	// The attribute holds the URI QueryUtils.getAlgorithmUri returns for the int.
	this.element.setAttribute("Algorithm", QueryUtils.getAlgorithmUri(algorithm));
    }

    public final Document build()
    {
	// Adds the element as a direct child of the document, so the document must not already have a
	// root element, or DOM rejects it.
	this.document.appendChild(element);
	return this.document;
    }

}
