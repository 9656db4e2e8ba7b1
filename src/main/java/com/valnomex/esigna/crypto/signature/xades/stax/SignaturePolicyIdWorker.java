/*
 * Builds a SignaturePolicyIdDefinition for xades:SignaturePolicyId by combining its own parsing
 * with three child workers. The constructor registers workers for SigPolicyId, SigPolicyHash and
 * SigPolicyQualifiers in the inherited workerList, and each child fills its own definition object.
 * The start hook turns Transform elements into TransformsDefinition entries. When a child element
 * closes, the end hook finds the child worker of the matching type and copies its result into the
 * matching field, so child data is attached only once its closing tag is seen.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyIdDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SignaturePolicyIdDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento xades:SignaturePolicyId de una firma XAdES.
 * Se utiliza la clase nativa para guardar los datos de este
 * elemento
 * 
 * 
 */
public class SignaturePolicyIdWorker extends StaxWorker
{

	/**
	 * xades:SignaturePolicyId definition.
	 */
	private SignaturePolicyIdDefinition signaturePolicyId;
	private static final LogToolbox log = LogToolbox
			.createLogInstance(SignaturePolicyIdWorker.class.getName());

	public SignaturePolicyIdWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		signaturePolicyId = new SignaturePolicyIdDefinition();
		// Children are registered at construction, so they exist before any event for this element
		// arrives. A failure while building them propagates out of the constructor.
		addWorkers();
	}

	/**
	 * Anyade los Workers de xades que se habilitan cuando se esta procesando
	 * el elemento xades:SignaturePolicyId.
	 */
	private void addWorkers() throws Exception
	{
		try
		{
			// Each child gets the "etsi" namespace, identical start and end local names, no
			// attribute filters, and the verification properties shared with this worker.
			SigPolicyIdWorker sigPolicyIdWorker = new SigPolicyIdWorker("etsi",
					"SigPolicyId", "SigPolicyId", null, null,
					verificationProperties);
			workerList.add(sigPolicyIdWorker);
			SigPolicyHashWorker sigPolicyHashWorker = new SigPolicyHashWorker(
					"etsi", "SigPolicyHash", "SigPolicyHash", null, null,
					verificationProperties);
			workerList.add(sigPolicyHashWorker);
			SigPolicyQualifiersWorker sigPolicyQualifiersWorker = new SigPolicyQualifiersWorker(
					"etsi", "SigPolicyQualifiers", "SigPolicyQualifiers", null,
					null, verificationProperties);
			workerList.add(sigPolicyQualifiersWorker);
		}
		catch (Exception e)
		{
			// Only the method context is logged, and the original exception is then rethrown
			// unchanged.
			log.error("[SignaturePolicyIdWorker] - addWorkers");
			throw e;
		}
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		// Each Transform start event reaching this hook adds a new entry, so three transforms
		// yield three TransformsDefinition objects in document order, each holding only its
		// Algorithm attribute.
		if (xsr.getLocalName().equals("Transform"))
		{
			TransformsDefinition transforms = new TransformsDefinition();
			transforms.setAlgorithm(xsr.getAttributeValue(null, "Algorithm"));
			signaturePolicyId.addTransforms(transforms);
		}
	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);
		if (xsr.getLocalName().equals("SigPolicyId"))
		{
			// The loop visits the whole list. With the single SigPolicyIdWorker added in
			// addWorkers its result is assigned once; with several, the last in list order would
			// win.
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof SigPolicyIdWorker)
				{
					signaturePolicyId
							.setSigPolicyId((SigPolicyIdDefinition) ((StaxWorker) workerList
									.get(i)).getWorkerData());
				}
			}
		}
		else if (xsr.getLocalName().equals("SigPolicyHash"))
		{
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof SigPolicyHashWorker)
				{
					signaturePolicyId
							.setSigPolicyHash((DigestDefinition) ((StaxWorker) workerList
									.get(i)).getWorkerData());
				}
			}
		}
		else if (xsr.getLocalName().equals("SigPolicyQualifiers"))
		{
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof SigPolicyQualifiersWorker)
				{
					signaturePolicyId
							.setSigPolicyQualifiers((SigPolicyQualifiersDefinition) ((StaxWorker) workerList
									.get(i)).getWorkerData());
				}
			}
		}
	}

	/**
	 * @return xades:SignaturePolicyId definition.
	 */
	public Object getWorkerData()
	{
		return signaturePolicyId;
	}
}
