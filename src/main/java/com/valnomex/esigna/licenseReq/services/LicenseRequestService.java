/*
 * Builds the client-side JAX-WS service for the license request operations and hands out typed
 * proxies for its ports. A static initializer resolves the WSDL location once, when the class
 * loads. The no-argument constructor passes that location with a fixed service name to Service;
 * the two-argument constructor takes both from the caller. Each getter asks Service.getPort for
 * one of three named ports, with or without WebServiceFeature settings, and returns a
 * LicenseRequestServicePortType proxy whose method calls go out as SOAP messages.
 */
package com.valnomex.esigna.licenseReq.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * The annotation records the service name, namespace and WSDL location as metadata, while both
 * constructors below pass a WSDL URL to Service explicitly.
 */
@WebServiceClient(name = "LicenseRequestService", targetNamespace = "http://services.license.esigna.valnomex.com", wsdlLocation = "file:/S:/eSignaLicense/LicenseClient/src/wsdl/LicenseRequestService.wsdl")
public class LicenseRequestService extends Service
{

    /**
     * WSDL location used by the no-argument constructor; it stays null when the URL cannot be
     * built.
     */
    private final static URL LICENSEREQUESTSERVICE_WSDL_LOCATION;
    /**
     * Declared above the static block because static initializers run in textual order and the
     * catch branch below writes to this logger.
     */
    private final static Logger logger = Logger.getLogger(LicenseRequestService.class.getName());

    static {
        // The URL is built in a local variable and copied to the final field once, after the try,
        // because a blank static final must be definitely assigned on every path, including the
        // catch path.
        URL url = null;
        try {
            URL baseUrl;
            // getResource may return null, but the spec passed next is an absolute URL with its
            // own scheme, so the URL(URL, String) constructor does not take anything from this
            // base.
            baseUrl = com.valnomex.esigna.licenseReq.services.LicenseRequestService.class.getResource(".");
            url = new URL(baseUrl, "file:/S:/eSignaLicense/LicenseClient/src/wsdl/LicenseRequestService.wsdl");
        } catch (MalformedURLException e) {
            // On failure two warnings are logged, first the location that failed and then the
            // exception message, and the field is left null.
            logger.warning("Failed to create URL for the wsdl Location: 'file:/S:/eSignaLicense/LicenseClient/src/wsdl/LicenseRequestService.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        LICENSEREQUESTSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets the caller point the client at a different WSDL and service name than the ones fixed in
     * this class.
     */
    public LicenseRequestService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public LicenseRequestService() {
        // The service name must match the service declared in the WSDL, or the Service constructor
        // cannot resolve its ports.
        super(LICENSEREQUESTSERVICE_WSDL_LOCATION, new QName("http://services.license.esigna.valnomex.com", "LicenseRequestService"));
    }

    /**
     * 
     * @return
     *     returns LicenseRequestServicePortType
     */
    @WebEndpoint(name = "LicenseRequestServiceHttpSoap11Endpoint")
    public com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType getLicenseRequestServiceHttpSoap11Endpoint() {
        // The three getter pairs differ only in the port name they pass, and each resolves that
        // name in the loaded WSDL and binds the proxy to it.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com", "LicenseRequestServiceHttpSoap11Endpoint"), com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenseRequestServicePortType
     */
    @WebEndpoint(name = "LicenseRequestServiceHttpSoap11Endpoint")
    public com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType getLicenseRequestServiceHttpSoap11Endpoint(WebServiceFeature... features) {
        // The features configure only the proxy returned here, not the service or other proxies.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com", "LicenseRequestServiceHttpSoap11Endpoint"), com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType.class, features);
    }

    /**
     * 
     * @return
     *     returns LicenseRequestServicePortType
     */
    @WebEndpoint(name = "LicenseRequestServiceHttpSoap12Endpoint")
    public com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType getLicenseRequestServiceHttpSoap12Endpoint() {
        return super.getPort(new QName("http://services.license.esigna.valnomex.com", "LicenseRequestServiceHttpSoap12Endpoint"), com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenseRequestServicePortType
     */
    @WebEndpoint(name = "LicenseRequestServiceHttpSoap12Endpoint")
    public com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType getLicenseRequestServiceHttpSoap12Endpoint(WebServiceFeature... features) {
        return super.getPort(new QName("http://services.license.esigna.valnomex.com", "LicenseRequestServiceHttpSoap12Endpoint"), com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType.class, features);
    }

    /**
     * 
     * @return
     *     returns LicenseRequestServicePortType
     */
    @WebEndpoint(name = "LicenseRequestServiceHttpEndpoint")
    public com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType getLicenseRequestServiceHttpEndpoint() {
        return super.getPort(new QName("http://services.license.esigna.valnomex.com", "LicenseRequestServiceHttpEndpoint"), com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenseRequestServicePortType
     */
    @WebEndpoint(name = "LicenseRequestServiceHttpEndpoint")
    public com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType getLicenseRequestServiceHttpEndpoint(WebServiceFeature... features) {
        return super.getPort(new QName("http://services.license.esigna.valnomex.com", "LicenseRequestServiceHttpEndpoint"), com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType.class, features);
    }

}
