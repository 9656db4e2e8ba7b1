/*
 * Builds JAX-WS client proxies for TokenService. A built-in WSDL location is parsed once when the
 * class loads, and the constructors without a URL use it. The other constructors take a
 * caller-supplied WSDL location and, optionally, a service name. getTokenServicePort then asks the
 * Service base class for a proxy bound to the TokenServicePort port.
 */
package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TokenServiceService", targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/", wsdlLocation = "http://tokenservice-host.example:8084/TokenService/TokenService?wsdl")
public class TokenServiceService
		extends Service {

	private final static URL TOKENSERVICESERVICE_WSDL_LOCATION;
	/**
	 * The parse failure is kept here instead of being thrown from the static block, so a bad URL
	 * appears as a WebServiceException when a default-location constructor runs, not as a class
	 * initialization error.
	 */
	private final static WebServiceException TOKENSERVICESERVICE_EXCEPTION;
	private final static QName TOKENSERVICESERVICE_QNAME = new QName("http://tokenvalidation.plataforma.esigna.valnomex.com/", "TokenServiceService");

	static {
		URL url = null;
		WebServiceException e = null;
		try {
			url = new URL("http://tokenservice-host.example:8084/TokenService/TokenService?wsdl");
		} catch (MalformedURLException ex) {
			e = new WebServiceException(ex);
		}
		TOKENSERVICESERVICE_WSDL_LOCATION = url;
		TOKENSERVICESERVICE_EXCEPTION = e;
	}

	public TokenServiceService() {
		super(__getWsdlLocation(), TOKENSERVICESERVICE_QNAME);
	}

	public TokenServiceService(WebServiceFeature... features) {
		super(__getWsdlLocation(), TOKENSERVICESERVICE_QNAME, features);
	}

	/**
	 * Uses the given WSDL location in place of the built-in one, so a parse failure of the
	 * built-in URL does not affect this constructor.
	 */
	public TokenServiceService(URL wsdlLocation) {
		super(wsdlLocation, TOKENSERVICESERVICE_QNAME);
	}

	public TokenServiceService(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, TOKENSERVICESERVICE_QNAME, features);
	}

	public TokenServiceService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public TokenServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}

	/**
	 * 
	 * @return
	 *     returns TokenService
	 */
	@WebEndpoint(name = "TokenServicePort")
	public TokenService getTokenServicePort() {
		// A new QName is built on each call, and its local part must match a port name in the WSDL
		// for getPort to find the binding.
		return super.getPort(new QName("http://tokenvalidation.plataforma.esigna.valnomex.com/", "TokenServicePort"), TokenService.class);
	}

	/**
	 * 
	 * @param features
	 *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
	 * @return
	 *     returns TokenService
	 */
	@WebEndpoint(name = "TokenServicePort")
	public TokenService getTokenServicePort(WebServiceFeature... features) {
		return super.getPort(new QName("http://tokenvalidation.plataforma.esigna.valnomex.com/", "TokenServicePort"), TokenService.class, features);
	}

	/**
	 * Exactly one of the two static fields is non-null, so this either throws the stored failure
	 * or returns the parsed URL.
	 */
	private static URL __getWsdlLocation() {
		if (TOKENSERVICESERVICE_EXCEPTION != null) {
			throw TOKENSERVICESERVICE_EXCEPTION;
		}
		return TOKENSERVICESERVICE_WSDL_LOCATION;
	}

}
