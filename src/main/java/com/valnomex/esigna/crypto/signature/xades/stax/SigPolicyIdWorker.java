/*
 * Reads the Identifier and Description texts of an etsi:SigPolicyId element into a
 * SigPolicyIdDefinition built in the constructor. A start event on either child raises its flag,
 * character events copy the current text into the field for the raised flag, and end events clear
 * it. The parent SignaturePolicyIdWorker picks up the filled object through getWorkerData when
 * SigPolicyId closes.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyIdDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento etsi:SigPolicyId de una firma XAdES. Se
 * utiliza la clase nativa para guardar los datos de este
 * elemento
 * 
 * 
 */
public class SigPolicyIdWorker extends StaxWorker
{

	private SigPolicyIdDefinition sigPolicyId;

	private boolean inIdentifier = false;

	private boolean inDescription = false;

	public SigPolicyIdWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		sigPolicyId = new SigPolicyIdDefinition();
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		if (xsr.getLocalName().equals("Identifier"))
		{
			inIdentifier = true;
		}
		else if (xsr.getLocalName().equals("Description"))
		{
			inDescription = true;
		}
	}

	protected void charElementAction(XMLStreamReader xsr) throws Exception
	{
		super.charElementAction(xsr);
		// Identifier is tested first, so if both flags were up at once the text would go to the
		// identifier. Each event replaces the earlier value instead of appending to it.
		if (inIdentifier)
		{
			sigPolicyId.setIdentifier(xsr.getText());
		}
		else if (inDescription)
		{
			sigPolicyId.setDescription(xsr.getText());
		}
	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);
		if (xsr.getLocalName().equals("Identifier"))
		{
			inIdentifier = false;
		}
		else if (xsr.getLocalName().equals("Description"))
		{
			inDescription = false;
		}
	}

	public Object getWorkerData()
	{
		return sigPolicyId;
	}
}
