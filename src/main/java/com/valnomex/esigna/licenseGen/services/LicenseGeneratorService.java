/*
 * Client-side JAX-WS entry point for the remote license generator service. A static initializer
 * builds the WSDL URL once, when the class loads. The no-argument constructor hands that URL and a
 * fixed service QName to javax.xml.ws.Service, while the other constructor takes both from the
 * caller. Each getter then asks Service.getPort for a LicenseGeneratorServicePortType proxy bound
 * to one of three named ports: SOAP 1.1, SOAP 1.2 or plain HTTP. It can optionally apply
 * WebServiceFeatures to that proxy. A caller builds an instance, picks one getter, and then calls
 * the port type methods on the returned proxy.
 */
package com.valnomex.esigna.licenseGen.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * The namespace here is the same literal repeated in every QName below, and all of them must agree
 * with the WSDL's targetNamespace, or the service and port lookups find nothing.
 */
@WebServiceClient(name = "LicenseGeneratorService", targetNamespace = "http://services.license.esigna.valnomex.com", wsdlLocation = "http://localhost:8084/axis2/services/LicenseGeneratorService?wsdl")
public class LicenseGeneratorService extends Service {

    /**
     * Shared by every instance made with the no-argument constructor, and assigned once in the
     * static block; it is null if building the URL threw.
     */
    private final static URL LICENSEGENERATORSERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(LicenseGeneratorService.class.getName());

    static {
        // Starts as null so the final field still gets a value on the exception path.
        URL url = null;
        try {
            URL baseUrl;
            // getResource(".") may return null, but because the spec on the next line is absolute
            // with its own scheme, java.net.URL ignores the base and yields the spec as written.
            baseUrl = com.valnomex.esigna.licenseGen.services.LicenseGeneratorService.class.getResource(".");
            url = new URL(baseUrl, "http://localhost:8084/axis2/services/LicenseGeneratorService?wsdl");
        } catch (MalformedURLException e) {
            // Only warnings are logged here; the field ends up null and class loading continues.
            logger.warning("Failed to create URL for the wsdl Location: "
                    + "'http://localhost:8084/axis2/services/LicenseGeneratorService?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Assigned after the try/catch because a static final field must be assigned exactly once
        // on every path.
        LICENSEGENERATORSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Uses only the caller's location and name, not the static field, so a different WSDL copy or
     * service can be targeted.
     */
    public LicenseGeneratorService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * The QName local part must equal the service name declared in the WSDL, or Service cannot
     * locate the service.
     */
    public LicenseGeneratorService() {
        super(LICENSEGENERATORSERVICE_WSDL_LOCATION,
                new QName("http://services.license.esigna.valnomex.com", "LicenseGeneratorService"));
    }

    /**
     * 
     * @return returns LicenseGeneratorServicePortType
     */
    @WebEndpoint(name = "LicenseGeneratorServiceHttpSoap11Endpoint")
    public LicenseGeneratorServicePortType getLicenseGeneratorServiceHttpSoap11Endpoint() {
        // The port QName's local part selects the SOAP 1.1 port from the WSDL; the returned proxy
        // turns each interface call into a remote request.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com",
                "LicenseGeneratorServiceHttpSoap11Endpoint"), LicenseGeneratorServicePortType.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in
     *            the <code>features</code> parameter will have their default values.
     * @return returns LicenseGeneratorServicePortType
     */
    @WebEndpoint(name = "LicenseGeneratorServiceHttpSoap11Endpoint")
    public LicenseGeneratorServicePortType getLicenseGeneratorServiceHttpSoap11Endpoint(WebServiceFeature... features) {
        // Same SOAP 1.1 port as the no-argument form; the features apply to this proxy only.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com",
                "LicenseGeneratorServiceHttpSoap11Endpoint"), LicenseGeneratorServicePortType.class,
                features);
    }

    /**
     * 
     * @return returns LicenseGeneratorServicePortType
     */
    @WebEndpoint(name = "LicenseGeneratorServiceHttpSoap12Endpoint")
    public LicenseGeneratorServicePortType getLicenseGeneratorServiceHttpSoap12Endpoint() {
        // Selects the SOAP 1.2 port, which has the same operations as the SOAP 1.1 one and differs
        // only in the envelope version used.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com",
                "LicenseGeneratorServiceHttpSoap12Endpoint"), LicenseGeneratorServicePortType.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in
     *            the <code>features</code> parameter will have their default values.
     * @return returns LicenseGeneratorServicePortType
     */
    @WebEndpoint(name = "LicenseGeneratorServiceHttpSoap12Endpoint")
    public LicenseGeneratorServicePortType getLicenseGeneratorServiceHttpSoap12Endpoint(WebServiceFeature... features) {
        // Same SOAP 1.2 port, with the given features configured on the proxy.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com",
                "LicenseGeneratorServiceHttpSoap12Endpoint"), LicenseGeneratorServicePortType.class,
                features);
    }

    /**
     * 
     * @return returns LicenseGeneratorServicePortType
     */
    @WebEndpoint(name = "LicenseGeneratorServiceHttpEndpoint")
    public LicenseGeneratorServicePortType getLicenseGeneratorServiceHttpEndpoint() {
        // Selects the plain HTTP port, which has the same operations and returns the same proxy
        // type as the SOAP getters.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com",
                "LicenseGeneratorServiceHttpEndpoint"), LicenseGeneratorServicePortType.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in
     *            the <code>features</code> parameter will have their default values.
     * @return returns LicenseGeneratorServicePortType
     */
    @WebEndpoint(name = "LicenseGeneratorServiceHttpEndpoint")
    public LicenseGeneratorServicePortType getLicenseGeneratorServiceHttpEndpoint(WebServiceFeature... features) {
        // Same HTTP port, with the given features configured on the proxy.
        return super.getPort(new QName("http://services.license.esigna.valnomex.com",
                "LicenseGeneratorServiceHttpEndpoint"), LicenseGeneratorServicePortType.class, features);
    }

}
