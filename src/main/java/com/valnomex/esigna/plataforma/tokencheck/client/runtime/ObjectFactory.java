package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.valnomex.esigna.plataforma.tokencheck.client.runtime package.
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
	 * These names must match the namespace and local name in the XmlElementDecl annotations below.
	 * JAXB uses them to wrap and recognise the top-level request and response elements.
	 */
	private final static QName _TokenRequestValidator_QNAME = new QName(
			"http://tokenvalidation.plataforma.esigna.valnomex.com/",
			"tokenRequestValidator");
	private final static QName _TokenRequestValidatorResponse_QNAME = new QName(
			"http://tokenvalidation.plataforma.esigna.valnomex.com/",
			"tokenRequestValidatorResponse");
	private final static QName _TokenUpdateStatusResponse_QNAME = new QName(
			"http://tokenvalidation.plataforma.esigna.valnomex.com/",
			"tokenUpdateStatusResponse");
	private final static QName _TokenUpdateStatus_QNAME = new QName(
			"http://tokenvalidation.plataforma.esigna.valnomex.com/",
			"tokenUpdateStatus");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.valnomex.esigna.plataforma.tokencheck.client.runtime
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ClientRequest }.
	 * 
	 */
	public ClientRequest createClientRequest() {
		// Plain constructors with no defaults set; every field of the new object starts null, or 0
		// for int fields.
		return new ClientRequest();
	}

	/**
	 * Create an instance of {@link ClientRequest.Parameters }.
	 * 
	 */
	public ClientRequest.Parameters createClientRequestParameters() {
		return new ClientRequest.Parameters();
	}

	/**
	 * Create an instance of {@link TokenRequestValidator }.
	 * 
	 */
	public TokenRequestValidator createTokenRequestValidator() {
		return new TokenRequestValidator();
	}

	/**
	 * Create an instance of {@link TokenRequestValidatorResponse }.
	 * 
	 */
	public TokenRequestValidatorResponse createTokenRequestValidatorResponse() {
		return new TokenRequestValidatorResponse();
	}

	/**
	 * Create an instance of {@link TokenUpdateStatusResponse }.
	 * 
	 */
	public TokenUpdateStatusResponse createTokenUpdateStatusResponse() {
		return new TokenUpdateStatusResponse();
	}

	/**
	 * Create an instance of {@link TokenUpdateStatus }.
	 * 
	 */
	public TokenUpdateStatus createTokenUpdateStatus() {
		return new TokenUpdateStatus();
	}

	/**
	 * Create an instance of {@link ClientStatus }.
	 * 
	 */
	public ClientStatus createClientStatus() {
		return new ClientStatus();
	}

	/**
	 * Create an instance of
	 * {@link ClientRequest.Parameters.Entry }.
	 * 
	 */
	public ClientRequest.Parameters.Entry createClientRequestParametersEntry() {
		// Entries are not attached to any list here; add the result through Parameters.getEntry.
		return new ClientRequest.Parameters.Entry();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TokenRequestValidator }{@code >}}.
	 * 
	 */
	@XmlElementDecl(namespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", name = "tokenRequestValidator")
	public JAXBElement<TokenRequestValidator> createTokenRequestValidator(
			TokenRequestValidator value) {
		// A null scope declares a global element, so JAXB can marshal or unmarshal this type as a
		// document root. The value passed in is wrapped as is, and null is allowed.
		return new JAXBElement<TokenRequestValidator>(
				_TokenRequestValidator_QNAME, TokenRequestValidator.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TokenRequestValidatorResponse }{@code >}}.
	 * 
	 */
	@XmlElementDecl(namespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", name = "tokenRequestValidatorResponse")
	public JAXBElement<TokenRequestValidatorResponse> createTokenRequestValidatorResponse(
			TokenRequestValidatorResponse value) {
		// Same pattern as above: a global element wrapping the response bean under its fixed name.
		return new JAXBElement<TokenRequestValidatorResponse>(
				_TokenRequestValidatorResponse_QNAME,
				TokenRequestValidatorResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TokenUpdateStatusResponse }{@code >}}.
	 * 
	 */
	@XmlElementDecl(namespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", name = "tokenUpdateStatusResponse")
	public JAXBElement<TokenUpdateStatusResponse> createTokenUpdateStatusResponse(
			TokenUpdateStatusResponse value) {
		// Wraps the update-status response bean as a global element.
		return new JAXBElement<TokenUpdateStatusResponse>(
				_TokenUpdateStatusResponse_QNAME,
				TokenUpdateStatusResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TokenUpdateStatus }{@code >}}.
	 * 
	 */
	@XmlElementDecl(namespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", name = "tokenUpdateStatus")
	public JAXBElement<TokenUpdateStatus> createTokenUpdateStatus(
			TokenUpdateStatus value) {
		// Wraps the update-status request bean as a global element.
		return new JAXBElement<TokenUpdateStatus>(_TokenUpdateStatus_QNAME,
				TokenUpdateStatus.class, null, value);
	}

}
