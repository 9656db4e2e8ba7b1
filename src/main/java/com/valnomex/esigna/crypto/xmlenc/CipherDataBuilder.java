package com.valnomex.esigna.crypto.xmlenc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Description: Classes to build CipherData structures which are descibed in W3C
 * recommendation for XML-ENC
 */
public final class CipherDataBuilder
{
    Document document     = null;
    Element  cipherDataElement = null;
    boolean  initialized  = false;

    public CipherDataBuilder(Document document)
    {
	this.document = document;
	// The CipherData element is created but never attached to the document here.
	cipherDataElement = this.document.createElement("CipherData");
	this.initialized  = false;
    }
}
