/*
 * Captures ds:SignatureValue into a SignatureValueDefinition. The start hook records the Id
 * attribute and, if canonicalization was requested, sets the canonicalizer to handle the subtree.
 * The character hook appends text chunks to the stored value, the end hook only delegates to the
 * base class, and getWorkerData returns the definition.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureValueDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento ds:SignatureValue de una firma XAdES.
 * Se utiliza la clase nativa para guardar los datos de este elemento
 * 
 * 
 */
public class SignatureValueWorker extends StaxWorker
{
    
    private SignatureValueDefinition signatureValue;

    public SignatureValueWorker(
	    String newNamespace, String newLocalNameStartElement, String newLocalNameEndElement,
	    String[][] newAttributePairs, String[][] newAttributes, Map newVerificationProperties)
	    throws Exception
    {
	super(newNamespace, newLocalNameStartElement, newLocalNameEndElement, newAttributePairs,
		newAttributes, newVerificationProperties);
	signatureValue = new SignatureValueDefinition();
    }

    /**
     * Carries the canonicalization flag, algorithm and options through to the base class; the
     * first constructor takes none of them.
     */
    public SignatureValueWorker(
	    String newNamespace, String newLocalNameStartElement, String newLocalNameEndElement,
	    String[][] newAttributePairs, String[][] newAttributes, boolean newCanonicalize,
	    String newCanonicalizationAlgorithm, String[][] newCanonicalizationOptions,
	    Map newVerificationProperties) throws Exception
    {
	super(newNamespace, newLocalNameStartElement, newLocalNameEndElement, newAttributePairs,
		newAttributes, newCanonicalize, newCanonicalizationAlgorithm,
		newCanonicalizationOptions, newVerificationProperties);
	signatureValue = new SignatureValueDefinition();
    }

    protected void startElementAction(XMLStreamReader xsr) throws Exception
    {
	super.startElementAction(xsr);
	if (xsr.getLocalName().equals("SignatureValue"))
	{
	    if (doCanonicalization)
	    {
		canonicalizer.c14nSubTree = true;
	    }
	    signatureValue.setId(xsr.getAttributeValue(null, "Id"));
	}
    }

    protected void charElementAction(XMLStreamReader xsr) throws Exception
    {
	super.charElementAction(xsr);
	// No flag gates this append, so each text event delivered to this worker, whitespace included,
	// is added in order; chunks "AbC" and "dE=" give a value ending in "AbCdE=".
	signatureValue.setValue(signatureValue.getValue() + xsr.getText());
    }

    protected void endElementAction(XMLStreamReader xsr) throws Exception
    {
	super.endElementAction(xsr);
    }

    public Object getWorkerData()
    {
	return signatureValue;
    }
}
