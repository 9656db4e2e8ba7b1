/*
 * Collects xades:SignatureTimeStamp into a SignatureTimeStampDefinition holding one
 * TimeStampDefinition. The SignatureTimeStamp start creates that time stamp, records its Id and,
 * when canonicalization is on, sets the canonicalizer to process the subtree; Include and
 * CanonicalizationMethod starts add attribute data to it. EncapsulatedTimeStamp and XMLTimeStamp
 * text gathers in a byte buffer that their start events create and their end events turn into a
 * string and drop. When SignatureTimeStamp closes, the bytes in the inherited outputStream are
 * stored on the definition.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento xades:SignatureTimeStamp de una firma XAdES.
 * Se utiliza la clase nativa para guardar los datos de este
 * elemento
 * 
 * 
 */
public class SignatureTimeStampWorker extends StaxWorker
{

	private SignatureTimeStampDefinition signatureTimeStamp;

	private IncludeDefinition include;

	private TimeStampDefinition timeStamp;

	private String content = "";

	private boolean inEncapsulatedTimeStamp = false;

	private boolean inXmlTimeStamp = false;

	/**
	 * Non-null only between the start and end of EncapsulatedTimeStamp or XMLTimeStamp, which is
	 * also when the character hook writes to it.
	 */
	private ByteArrayOutputStream buffer = null;

	static
	{
		LogToolbox.createLogInstance(SignatureTimeStampWorker.class.getName());
	}

	public SignatureTimeStampWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		signatureTimeStamp = new SignatureTimeStampDefinition();
	}

	/**
	 * Passes the canonicalization flag, algorithm and options to the base class. Subtree
	 * canonicalization is switched on only when doCanonicalization is set.
	 */
	public SignatureTimeStampWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			boolean newCanonicalize, String newCanonicalizationAlgorithm,
			String[][] newCanonicalizationOptions, Map newVerificationProperties)
			throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newCanonicalize,
				newCanonicalizationAlgorithm, newCanonicalizationOptions,
				newVerificationProperties);
		signatureTimeStamp = new SignatureTimeStampDefinition();
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		if (xsr.getLocalName().equals("SignatureTimeStamp"))
		{
		    // Se canonicaliza todo el subarbol de SignatureTimeStamp
		    if (doCanonicalization)
		    {
			canonicalizer.c14nSubTree = true;
		    }
		    
			timeStamp = new TimeStampDefinition();
			signatureTimeStamp.setTimeStamp(timeStamp);
			signatureTimeStamp.getTimeStamp().setIdAttribute(
					xsr.getAttributeValue(null, "Id"));
		}
		else if (xsr.getLocalName().equals("Include"))
		{
			// Include, CanonicalizationMethod and both time stamp children need SignatureTimeStamp
			// to have started first, since that is where the TimeStampDefinition they write to is
			// created.
			include = new IncludeDefinition();
			include.setUri(xsr.getAttributeValue(null, "URI"));
			include.setReferencedData(xsr.getAttributeValue(null,
					"referencedData"));
			signatureTimeStamp.getTimeStamp().addIncludes(include);
		}
		else if (xsr.getLocalName().equals("CanonicalizationMethod"))
		{
			signatureTimeStamp.getTimeStamp()
					.setCanonicalizationAttributeAlgorithm(
							xsr.getAttributeValue(null, "Algorithm"));
		}
		else if (xsr.getLocalName().equals("EncapsulatedTimeStamp"))
		{
			inEncapsulatedTimeStamp = true;
			content = "";
			buffer = new ByteArrayOutputStream();
		}
		else if (xsr.getLocalName().equals("XMLTimeStamp"))
		{
			inXmlTimeStamp = true;
			content = "";
			buffer = new ByteArrayOutputStream();
		}
	}

	protected void charElementAction(XMLStreamReader xsr) throws Exception
	{
		super.charElementAction(xsr);

		// el contenido de EncapsulatedTimeStamp es un sello codificado que
		// tenemos que guardar
		if (inEncapsulatedTimeStamp)
		{
			// Chunks are appended as bytes in the platform default charset, and the end hook
			// decodes the joined bytes into one string, so chunks "MII" and "Bxy" become "MIIBxy".
			buffer.write(xsr.getText().getBytes());
		}

		// el contenido de XMLTimeStamp es XML que tenemos que guardar
		if (inXmlTimeStamp)
		{
			buffer.write(xsr.getText().getBytes());
		}

	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);
		if (xsr.getLocalName().equals("XMLTimeStamp"))
		{
			content = new String(buffer.toByteArray());
			// XMLTimeStamp content goes through addXmlTimeStamp, once per XMLTimeStamp element,
			// while EncapsulatedTimeStamp below uses a setter.
			signatureTimeStamp.getTimeStamp().addXmlTimeStamp(content);
			content = "";
			inXmlTimeStamp = false;
			buffer.close();
			buffer = null;
		}
		else if (xsr.getLocalName().equals("EncapsulatedTimeStamp"))
		{
			content = new String(buffer.toByteArray());
			signatureTimeStamp.getTimeStamp().setEncapsulatedTimeStamp(content);
			content = "";
			inEncapsulatedTimeStamp = false;
			buffer.close();
			buffer = null;
		}

		else if (xsr.getLocalName().equals("SignatureTimeStamp"))
		{
			// Runs on the closing SignatureTimeStamp, after its children, and stores whatever the
			// inherited outputStream holds at that point.
			signatureTimeStamp.setCanonicalizedSignatureTimeStamp(outputStream
					.toByteArray());
		}
	}

	public Object getWorkerData()
	{
		return signatureTimeStamp;
	}
}
