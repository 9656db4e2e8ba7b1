/*
 * Gathers the text of the SigPolicyQualifier children of etsi:SigPolicyQualifiers into the list
 * held by one SigPolicyQualifiersDefinition. A flag raised on the SigPolicyQualifier start and
 * cleared on its end gates the character hook, so text outside a qualifier is ignored. The parent
 * reads the definition through getWorkerData once SigPolicyQualifiers closes.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento etsi:SigPolicyQualifiers de una firma XAdES.
 * Se utiliza la clase nativa para guardar los datos de este
 * elemento
 * 
 * 
 */
public class SigPolicyQualifiersWorker extends StaxWorker
{

	private SigPolicyQualifiersDefinition sigPolicyQualifiers;

	private boolean inSigPolicyQualifier = false;

	public SigPolicyQualifiersWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		sigPolicyQualifiers = new SigPolicyQualifiersDefinition();
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		if (xsr.getLocalName().equals("SigPolicyQualifier"))
		{
			inSigPolicyQualifier = true;
		}
	}

	protected void charElementAction(XMLStreamReader xsr) throws Exception
	{
		super.charElementAction(xsr);
		// Each text event becomes its own list entry, so a qualifier whose text arrives in two
		// chunks yields two entries. Text of elements nested inside a qualifier is added too,
		// because the flag stays set until the qualifier closes.
		if (xsr.hasText() && inSigPolicyQualifier)
		{
			sigPolicyQualifiers.getSigPolicyQualifiers().add(xsr.getText());
		}
	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);
		if (xsr.getLocalName().equals("SigPolicyQualifier"))
		{
			inSigPolicyQualifier = false;
		}
	}

	public Object getWorkerData()
	{
		return sigPolicyQualifiers;
	}
}
