package com.valnomex.esigna.docsecure.ws.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.valnomex.esigna.docsecure.ws.client package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Names of the four global elements, all in the service namespace, used to wrap values as
	 * message roots.
	 */
	private final static QName _UploadEditDocument_QNAME = new QName(
			"http://ws.docsecure.esigna.valnomex.com/", "uploadEditDocument");
	private final static QName _UploadEditDocumentResponse_QNAME = new QName(
			"http://ws.docsecure.esigna.valnomex.com/", "uploadEditDocumentResponse");
	private final static QName _GetDocumentToEdit_QNAME = new QName(
			"http://ws.docsecure.esigna.valnomex.com/", "getDocumentToEdit");
	private final static QName _GetDocumentToEditResponse_QNAME = new QName(
			"http://ws.docsecure.esigna.valnomex.com/", "getDocumentToEditResponse");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.valnomex.esigna.docsecure.ws.client
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link GetDocumentToEditResponse }
	 * 
	 */
	public GetDocumentToEditResponse createGetDocumentToEditResponse() {
		return new GetDocumentToEditResponse();
	}

	/**
	 * Create an instance of {@link GetDocumentToEdit }
	 * 
	 */
	public GetDocumentToEdit createGetDocumentToEdit() {
		return new GetDocumentToEdit();
	}

	/**
	 * Create an instance of {@link UploadEditDocumentResponse }
	 * 
	 */
	public UploadEditDocumentResponse createUploadEditDocumentResponse() {
		return new UploadEditDocumentResponse();
	}

	/**
	 * Create an instance of {@link UploadEditDocument }
	 * 
	 */
	public UploadEditDocument createUploadEditDocument() {
		return new UploadEditDocument();
	}

	/**
	 * Create an instance of {@link DocSecureResponse }
	 * 
	 */
	public DocSecureResponse createDocSecureResponse() {
		// DocSecureResponse has no element declaration of its own. It only appears nested as the
		// "return" element of the two reply wrappers.
		return new DocSecureResponse();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UploadEditDocument }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.docsecure.esigna.valnomex.com/", name = "uploadEditDocument")
	public JAXBElement<UploadEditDocument> createUploadEditDocument(UploadEditDocument value) {
		// The wrapper classes carry only @XmlType. Wrapping one in a JAXBElement with a null scope
		// lets it marshal as a global root element.
		return new JAXBElement<UploadEditDocument>(_UploadEditDocument_QNAME, UploadEditDocument.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UploadEditDocumentResponse }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.docsecure.esigna.valnomex.com/", name = "uploadEditDocumentResponse")
	public JAXBElement<UploadEditDocumentResponse> createUploadEditDocumentResponse(UploadEditDocumentResponse value) {
		return new JAXBElement<UploadEditDocumentResponse>(_UploadEditDocumentResponse_QNAME,
				UploadEditDocumentResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetDocumentToEdit }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.docsecure.esigna.valnomex.com/", name = "getDocumentToEdit")
	public JAXBElement<GetDocumentToEdit> createGetDocumentToEdit(GetDocumentToEdit value) {
		return new JAXBElement<GetDocumentToEdit>(_GetDocumentToEdit_QNAME, GetDocumentToEdit.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetDocumentToEditResponse }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.docsecure.esigna.valnomex.com/", name = "getDocumentToEditResponse")
	public JAXBElement<GetDocumentToEditResponse> createGetDocumentToEditResponse(GetDocumentToEditResponse value) {
		return new JAXBElement<GetDocumentToEditResponse>(_GetDocumentToEditResponse_QNAME,
				GetDocumentToEditResponse.class, null, value);
	}

}
