package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;

import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A <code>SignedDataObjectProperties</code> is intended to be used as a wrapper for manip the
 * <code>SignedPropertiesNode</code> information.
 * <pre>
 * ...
 * <etsi:SignedProperties>
 * 	<etsi:SignedSignatureProperties>...</etsi:SignedSignatureProperties>
 * 	<etsi:SignedDataObjectProperties>
 * 		<etsi:DataObjectFormat ObjectReference="#Reference_1">....</etsi:DataObjectsFormat>
 * 		...
 * 		<etsi:DataObjectFormat ObjectReference="#Reference_1">....</etsi:DataObjectsFormat>
 * 		<etsi:CommitmentTypeIndication></etsi:CommitmentTypeIndication>
 * 		...
 * 		<etsi:CommitmentTypeIndication></etsi:CommitmentTypeIndication>
 * 	</etsi:SignedDataObjectProperties>
 * </etsi:SignedProperties>
 * ...
 * </pre>
 * Sets the <code>SignedDataObjectProperties</code> information. Used to attach the different
 * signature elements (like timestamp and the other information attached to the document).
 */
public class SignedDataObjectProperties
{

/**
 * Document.
 *
 */
	private Document		document;

/**
 * Element node.
 *
 */
	private Node			signedDataObjectPropertiesElement;

/**
 * SignedProperties namespace.
 *
 */
	private String			namespaceUri = "http://uri.etsi.org/01903/v1.3.2#";
	
	public static final String PROOF_OF_ORIGIN = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
	public static final String PROOF_OF_RECEIPT = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
	public static final String PROOF_OF_DELIVERY = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
	public static final String PROOF_OF_SENDER = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
	public static final String PROOF_OF_APPROVAL = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
	public static final String PROOF_OF_CREATION = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";

	/** Define the Logger */
	private static final LogToolbox log = LogToolbox.createLogInstance(SignedDataObjectProperties.class.getName());
	
/**
 * Return a <code>SignedDataObjectProperties</code> over the supplied signed properties node.
 *
 * @param document
 * @param signatureNode Element over <code>Signature</code> must be apended the signed properties.
 * @param namespace Namespace for <code>SignedProperties</code> element.
 * @exception TransformerException
 */
	public SignedDataObjectProperties(Document document, Element signatureNode, String namespace) throws TransformerException
	{
		Node signedProperties=null;
		this.document = document;
		// Replaces the default 1.3.2 namespace. It must be non-null: createElementNS with a
		// prefixed name and a null namespace throws.
		this.namespaceUri = namespace;

		// The "etsi" prefix is resolved against the namespaces in scope at signatureNode; if it is
		// not declared there nothing matches and a new SignedProperties is appended.
		if((signedProperties = XPathAPI.selectSingleNode(signatureNode, "etsi:SignedProperties"))==null)
		{
			signedProperties = 
				this.document.createElementNS(this.namespaceUri,"etsi:SignedProperties");

			signatureNode.appendChild(signedProperties);
		}
		
		signedDataObjectPropertiesElement = 
			XPathAPI.selectSingleNode(signedProperties, "etsi:SignedDataObjectProperties");
		
		if(signedDataObjectPropertiesElement==null)
		{
			signedDataObjectPropertiesElement = 
				this.document.createElementNS(this.namespaceUri,"etsi:SignedDataObjectProperties");	
			signedProperties.appendChild(signedDataObjectPropertiesElement);
		}
	}


	
/**
 * Add an AllDataObjectsTimeStamp element.
 *
 * @param suffix Will be used to set the next Ids: "Additional-TS-suffix" and "Additional-TS-Encapsulated-suffix".
 * @param serverUrl Server time-stamper URL.
 * @param serverPolicy Server time-stamper policy. Can be null.
 * @param TSPDigestAlgorithm Algorithm used in the TimeStampRequest.
 * @param uris Array containing the references (URIs) on which the time-stamp will be done. In case of null array,
 * the element <etsi:Include> will not be added.
 * @param canonicalizationAlgorithm Algorithm to be used as CanonicalizationMethod.
 * @param signatureValue Data to be digested
 */
public void addAllDataObjectsTimeStamp(String suffix, String serverUrl, String serverPolicy,
											String TSPDigestAlgorithm, List<String> uris, String canonicalizationAlgorithm, byte[] signatureValue) throws Exception
{
	// Same as the overload below with signedRequest false, i.e. an unsigned time-stamp request.
	addAllDataObjectsTimeStampImpl(suffix, serverUrl, serverPolicy, TSPDigestAlgorithm, false,
									uris, canonicalizationAlgorithm, signatureValue);
}

/**
 * Add an AllDataObjectsTimeStamp element.
 *
 * @param suffix Will be used to set the next Ids: "Additional-TS-suffix" and "Additional-TS-Encapsulated-suffix".
 * @param serverUrl Server time-stamper URL.
 * @param serverPolicy Server time-stamper policy. Can be null.
 * @param TSPDigestAlgorithm Algorithm used in the TimeStampRequest.
 * @param signedRequest True if the time-stamp request should be signed. False otherwise.
 * @param uris Array containing the references (URIs) on which the time-stamp will be done. In case of null array,
 * the element <etsi:Include> will not be added.
 * @param canonicalizationAlgorithm Algorithm to be used as CanonicalizationMethod.
 * @param signatureValue Data to be digested
 */
public void addAllDataObjectsTimeStamp(String suffix, String serverUrl, String serverPolicy,
											String TSPDigestAlgorithm, boolean signedRequest, 
											List<String> uris, String canonicalizationAlgorithm, byte[] signatureValue) throws Exception
{
	addAllDataObjectsTimeStampImpl(suffix, serverUrl, serverPolicy, TSPDigestAlgorithm, signedRequest,
									uris, canonicalizationAlgorithm, signatureValue);
}

/**
 * Adds an etsi:AllDataObjectsTimeStamp element to the Document.
 *
 */
protected void addAllDataObjectsTimeStampImpl(String suffix, String serverUrl, String serverPolicy,
											String TSPDigestAlgorithm, boolean signedRequest, List<String> uris, String canonicalizationAlgorithm,byte[] signatureValue) throws Exception
{
	// Builds the AllDataObjectsTimeStamp subtree detached and appends it only as the last step, so
	// any failure is logged, leaves the document unchanged and is passed on to the caller.
	byte[] 		digest = null;
	TSPGenerator			tspClient;
	String		StrTimeStampToken = null;
	
	Element node = null;
	Element includeNode = null;
	Element encTimeStamp = null;
	
	Attr includeURIAttribute = null;
	Attr referencedDataAttribute = null;
	Attr nodeAttribute = null;
	Attr canonicalizationAlgorithmAttribute = null;
	Attr encTimeStampAttribute = null; 
	
	try {	
		tspClient = new TSPGenerator(serverUrl, serverPolicy, TSPDigestAlgorithm, signedRequest);
	
		digest = tspClient.generateDigesting(signatureValue);
	
		// The Base64 form of what generateDigesting returns becomes the EncapsulatedTimeStamp
		// text.
		StrTimeStampToken = Conversions.bytesToBase64(digest);
		// To remove the line breaks 
		StrTimeStampToken = StrTimeStampToken.replaceAll("\r\n", "");
	
		// Creating the etsi:AllDataObjectsTimeStamp node
		node = document.createElementNS(namespaceUri, "etsi:AllDataObjectsTimeStamp");
	
		nodeAttribute = document.createAttributeNS(null, "Id");
		// A null suffix makes concat throw, so nothing is added. Suffix "1" gives Ids
		// "Additional-TS-1" and "Additional-TS-Encapsulated-1"; reusing a suffix repeats both Ids.
		nodeAttribute.setValue("Additional-TS-".concat(suffix));
	
		node.getAttributes().setNamedItem(nodeAttribute);
	
		// Adding the etsi:Include nodes
		if (uris != null && uris.size() > 0)
		{
			for (String uri : uris)
			{
				includeNode = document.createElementNS(namespaceUri, "etsi:Include");
				
				includeURIAttribute = document.createAttributeNS(null, "URI");
				includeURIAttribute.setValue(uri);
	
				referencedDataAttribute = document.createAttributeNS(null, "referencedData");
				referencedDataAttribute.setValue("true");
	
				includeNode.getAttributes().setNamedItem(includeURIAttribute);
				includeNode.getAttributes().setNamedItem(referencedDataAttribute);
	
				node.appendChild(includeNode);
			} // for
		}
	
		// Always in the XMLDSig namespace, whatever namespaceUri is.
		Element canonicalizationMethod = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:CanonicalizationMethod");
	
		canonicalizationAlgorithmAttribute = document.createAttributeNS(null, "Algorithm");
		canonicalizationAlgorithmAttribute.setValue(canonicalizationAlgorithm);
	
		canonicalizationMethod.getAttributes().setNamedItem(canonicalizationAlgorithmAttribute);
	
		// Children go in the order Include, CanonicalizationMethod, EncapsulatedTimeStamp, the
		// sequence the XAdES time-stamp type requires.
		node.appendChild(canonicalizationMethod);
	
		encTimeStamp = document.createElementNS(namespaceUri, "etsi:EncapsulatedTimeStamp");
		
		encTimeStampAttribute = document.createAttributeNS(null, "Id");
		encTimeStampAttribute.setValue("Additional-TS-Encapsulated-".concat(suffix));
		
		encTimeStamp.getAttributes().setNamedItem(encTimeStampAttribute);

		encTimeStamp.appendChild(document.createTextNode(StrTimeStampToken));
		
		node.appendChild(encTimeStamp);
		
		signedDataObjectPropertiesElement.appendChild(node);
	} catch (Exception e){
		log.errorWithTrace("", e);
		throw e;
	}
} // addAllDataObjectsTimeStampImpl

/**
 * Add to the <code>DataObjectsFormat</code> Element the information of
 * the form and encoding of the signed data object (document). This because most of the
 * time the data is show/record in a unique form and therefore is of use to inform the original
 * object.<br>
 * Shall be unique element in the <code>SignatureProperties</code>.
 *
 * @param name Identifier.
 * @param description Short Description
 * @param mimeType mime-type or emty text
 * @param encoding encoding or emty text
 *
 * @throws TransformerException
 */
	public void addDataObjectFormat(String name, String description, String mimeType, String encoding) throws TransformerException
	{
		Element dataObjectFormatNode = null;
		Element descriptionNode = null;
		Element mimeTypeNode = null;
		Element encodingNode = null;

		String refId = null;
		boolean existNode = false;

		// Name "Reference_1" gives ObjectReference "#Reference_1".
		refId = "#" + name;
		dataObjectFormatNode = document.getElementById(refId);

		if(dataObjectFormatNode == null) 
			existNode = true;
		else
			if(!dataObjectFormatNode.getNodeName().equals("DataObjectFormat"))
				existNode = true;

		// Despite its name, existNode true means a new DataObjectFormat must be built: no element
		// was found, or the found node's name is not exactly "DataObjectFormat".
		if(existNode)
		{
			dataObjectFormatNode = document.createElementNS(namespaceUri, "etsi:DataObjectFormat");
			dataObjectFormatNode.setAttributeNS(null, "ObjectReference", refId);
		}

		// description, mimeType and encoding must be non-null; an empty string only skips that
		// child. Children keep the XAdES order Description, MimeType, Encoding.
		if(!description.equals(""))
		{
			descriptionNode = document.createElementNS(namespaceUri, "etsi:Description");
			descriptionNode.appendChild(document.createTextNode(description));
			dataObjectFormatNode.appendChild(descriptionNode);
		}

		if(!mimeType.equals(""))
		{
			mimeTypeNode = document.createElementNS(namespaceUri, "etsi:MimeType");
			mimeTypeNode.appendChild(document.createTextNode(mimeType));
			dataObjectFormatNode.appendChild(mimeTypeNode);
		}

		if(!encoding.equals(""))
		{
			encodingNode = document.createElementNS(namespaceUri, "etsi:Encoding");
			encodingNode.appendChild(document.createTextNode(encoding));
			dataObjectFormatNode.appendChild(encodingNode);
		}

		// For an element found by id, appendChild moves it to the end of
		// SignedDataObjectProperties rather than copying it.
		signedDataObjectPropertiesElement.appendChild(dataObjectFormatNode);
	}

/**
 * Add a commitment indication element.
 *
 * @param qualifiers Values to be present in the <etsi:CommitmentTypeQualifier> elements.
 * @param commitmentTypeIdentifier Value to be present in the <etsi:Identifier> element.
 * @exception TransformerException
 */
public void addCommitmentTypeIndication(Object[] qualifiers, String commitmentTypeIdentifier) throws TransformerException 
{
	// The identifier is optional, but AllSignedDataObjects is always written, so the commitment
	// always covers every signed object.
	String qualifier;
	
	Element node = document.createElementNS(namespaceUri, "etsi:CommitmentTypeIndication");
	
	if (commitmentTypeIdentifier != null) {
		Node commTypeIdNode = document.createElementNS(namespaceUri, "etsi:CommitmentTypeId");
		
		Element identifier = document.createElementNS(namespaceUri, "etsi:Identifier");
		identifier.appendChild(document.createTextNode(commitmentTypeIdentifier));
		
		commTypeIdNode.appendChild(identifier);
		node.appendChild(commTypeIdNode);
	}
		
	node.appendChild(document.createElementNS(namespaceUri, "etsi:AllSignedDataObjects"));
	
	if(qualifiers != null) {
		Node commTypeQualifiersNode = document.createElementNS(namespaceUri, "etsi:CommitmentTypeQualifiers");
		
		Element qualifierNode = null;
		
		for(Object qualifierObject : qualifiers) {
			// Every qualifier must be a String; any other type throws ClassCastException before
			// the node is appended, leaving the document unchanged.
			qualifier = (String) qualifierObject;
			qualifierNode = document.createElementNS(namespaceUri, "etsi:CommitmentTypeQualifier");
			qualifierNode.appendChild(document.createTextNode(qualifier));
			commTypeQualifiersNode.appendChild(qualifierNode);
		}
		node.appendChild(commTypeQualifiersNode);
	}
	
	signedDataObjectPropertiesElement.appendChild(node);
}

};
