/*
 * Captures only the Algorithm attribute of ds:SignatureMethod into a SignatureMethodDefinition and
 * leaves character and end events to the inherited hooks.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureMethodDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento ds:SignatureMethod de una firma XAdES. Se
 * utiliza la clase nativa para guardar los datos de este
 * elemento
 * 
 * 
 */
public class SignatureMethodWorker extends StaxWorker
{
	private SignatureMethodDefinition signatureMethod;

	public SignatureMethodWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties)
	{
		// Unlike the other workers here, this constructor declares no checked exception.
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		signatureMethod = new SignatureMethodDefinition();
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		// Passing null as the namespace to getAttributeValue matches Algorithm without checking
		// its namespace. The result is null when the attribute is absent.
		if (xsr.getLocalName().equals("SignatureMethod"))
		{
			signatureMethod.setAlgorithm(xsr.getAttributeValue(null,
					"Algorithm"));
		}
	}

	public Object getWorkerData()
	{
		return signatureMethod;
	}
}
