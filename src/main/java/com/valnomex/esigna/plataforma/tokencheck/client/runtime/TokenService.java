/*
 * Declares the SOAP port interface from which the JAX-WS runtime builds a client proxy. Each of
 * its two operations sends its arguments inside a request wrapper element (TokenUpdateStatus or
 * TokenRequestValidator) and takes back the ClientRequest carried in the matching response
 * wrapper's return element. tokenRequestValidator sends only a url. tokenUpdateStatus sends a
 * token identifier together with a full ClientRequest, whose nested ClientStatus holds the
 * AppStatus, status code and message.
 */
package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The target namespace must match the one used in ObjectFactory's element names and in the wrapper
 * annotations below, or requests and responses will not bind to these classes.
 */
@WebService(name = "TokenService", targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/")
@XmlSeeAlso({
		// Listing ObjectFactory makes the JAXB context see its element declarations and the types
		// it creates, including the wrapper classes the operations name only by class-name
		// strings.
		ObjectFactory.class
})
public interface TokenService {


	/**
	 * 
	 * @param tokenIdentifier
	 * @param clientRequest
	 * @return
	 *     returns com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientRequest
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "tokenUpdateStatus", targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", className = "com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenUpdateStatus")
	@ResponseWrapper(localName = "tokenUpdateStatusResponse", targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", className = "com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenUpdateStatusResponse")
	@Action(input = "http://tokenvalidation.plataforma.esigna.valnomex.com/TokenService/tokenUpdateStatusRequest", output = "http://tokenvalidation.plataforma.esigna.valnomex.com/TokenService/tokenUpdateStatusResponse")
	public ClientRequest tokenUpdateStatus(
			@WebParam(name = "tokenIdentifier", targetNamespace = "")
			String tokenIdentifier,
			@WebParam(name = "clientRequest", targetNamespace = "")
			ClientRequest clientRequest);

	/**
	 * 
	 * @param url
	 * @return
	 *     returns com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientRequest
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	@RequestWrapper(localName = "tokenRequestValidator", targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", className = "com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenRequestValidator")
	@ResponseWrapper(localName = "tokenRequestValidatorResponse", targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", className = "com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenRequestValidatorResponse")
	@Action(input = "http://tokenvalidation.plataforma.esigna.valnomex.com/TokenService/tokenRequestValidatorRequest", output = "http://tokenvalidation.plataforma.esigna.valnomex.com/TokenService/tokenRequestValidatorResponse")
	public ClientRequest tokenRequestValidator(
			@WebParam(name = "url", targetNamespace = "")
			String url);

}
