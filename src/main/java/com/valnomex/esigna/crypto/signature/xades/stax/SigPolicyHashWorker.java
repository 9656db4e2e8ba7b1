/*
 * Collects the policy digest of an etsi:SigPolicyHash subtree into one DigestDefinition created in
 * the constructor. The start hook records the DigestMethod Algorithm attribute and raises a flag
 * on DigestValue, the character hook stores text only while that flag is up, and the end hook
 * lowers it. getWorkerData returns that same object, so a parent should read it after the closing
 * SigPolicyHash element.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento etsi:SigPolicyHash de una firma XAdES. Se
 * utiliza la clase nativa para guardar los datos de este
 * elemento
 * 
 * 
 */
public class SigPolicyHashWorker extends StaxWorker
{

	private DigestDefinition digest;

	/**
	 * True only between the DigestValue start and end events, so text from other children never
	 * reaches the digest value.
	 */
	private boolean readingDigestValue = false;

	public SigPolicyHashWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		digest = new DigestDefinition();
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		if (xsr.getLocalName().equals("DigestMethod"))
		{
			digest.setAlgorithm(xsr.getAttributeValue(null, "Algorithm"));
		}
		else if (xsr.getLocalName().equals("DigestValue"))
		{
			readingDigestValue = true;
		}
	}

	protected void charElementAction(XMLStreamReader xsr) throws Exception
	{
		super.charElementAction(xsr);
		if (xsr.hasText() && readingDigestValue)
		{
			// Each text event replaces the stored value rather than appending to it.
			digest.setDigestValue(xsr.getText());
		}
	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);
		if (xsr.getLocalName().equals("DigestValue"))
		{
			readingDigestValue = false;
		}
	}

	public Object getWorkerData()
	{
		return digest;
	}
}
