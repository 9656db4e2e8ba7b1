/*
 * Produces a SignaturePolicyIdentifierDefinition for xades:SignaturePolicyIdentifier. Unlike
 * SignaturePolicyIdWorker, it registers its child SignaturePolicyIdWorker when the
 * SignaturePolicyIdentifier start element is seen rather than in the constructor. A
 * SignaturePolicyImplied element sets a boolean flag. When SignaturePolicyId closes, the end hook
 * copies the child worker's SignaturePolicyIdDefinition into the result.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SignaturePolicyIdDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento xades:SignaturePolicyIdentifier de una firma
 * XAdES. Se utiliza la clase nativa para guardar los datos
 * de este elemento
 * 
 * 
 */
public class SignaturePolicyIdentifierWorker extends StaxWorker
{

	/**
	 * xades:SignaturePolicyIdentifier definition.
	 */
	private SignaturePolicyIdentifierDefinition signaturePolicyIdentifier;
	private static final LogToolbox log = LogToolbox
			.createLogInstance(SignaturePolicyIdentifierWorker.class.getName());

	public SignaturePolicyIdentifierWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		signaturePolicyIdentifier = new SignaturePolicyIdentifierDefinition();
	}

	/**
	 * Anyade los Workers de xades que se habilitan cuando se esta procesando
	 * el elemento xades:SignaturePolicyIdentifier.
	 */
	private void addWorkers() throws Exception
	{
		try
		{
			// The child uses "etsi" as its namespace and SignaturePolicyId as its start and end
			// name. Its own constructor in turn registers the SigPolicyId, SigPolicyHash and
			// SigPolicyQualifiers workers.
			SignaturePolicyIdWorker signaturePolicyIdWorker = new SignaturePolicyIdWorker(
					"etsi", "SignaturePolicyId", "SignaturePolicyId", null,
					null, verificationProperties);
			workerList.add(signaturePolicyIdWorker);
		}
		catch (Exception e)
		{
			log.error("[SignaturePolicyIdentifierWorker] - addWorkers");
			throw e;
		}
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		// addWorkers runs on each SignaturePolicyIdentifier start event reaching this hook, so
		// each such event adds another child worker to workerList.
		if (xsr.getLocalName().equals("SignaturePolicyIdentifier"))
		{
			addWorkers();
		}
		else if (xsr.getLocalName().equals("SignaturePolicyImplied"))
		{
			// SignaturePolicyImplied is recorded by its presence alone; its content is not read.
			signaturePolicyIdentifier.setSignaturePolicyImplied(true);
		}
	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);
		if (xsr.getLocalName().equals("SignaturePolicyId"))
		{
			// Each SignaturePolicyIdWorker in the list overwrites the policy id, so when more than
			// one is registered the last one added decides the stored value.
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof SignaturePolicyIdWorker)
				{
					log
							.debug("[SignaturePolicyIdentifierWorker] SignaturePolicyIdWorker encontrado.");
					signaturePolicyIdentifier
							.setSignaturePolicyId((SignaturePolicyIdDefinition) ((StaxWorker) workerList
									.get(i)).getWorkerData());
				}
			}
		}
	}

	/**
	 * @return xades:SignaturePolicyIdentifier definition.
	 */
	public Object getWorkerData()
	{
		return signaturePolicyIdentifier;
	}
}
