/*
 * Builds the JAX-WS Service from which the DocsecureWS proxy is obtained. A static block resolves
 * the WSDL from the classpath resource /docsecure.wsdl once, when the class is loaded. The
 * no-argument constructor uses that location, while the other constructors take a caller-supplied
 * URL. DocsecureWSClientUtil passes the same resource and QName explicitly, then asks
 * getDocsecureWSPort for the proxy.
 */
package com.valnomex.esigna.docsecure.ws.client;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * The wsdlLocation in this annotation is not what the constructors use; the no-argument one reads
 * the classpath location resolved below.
 */
@WebServiceClient(name = "DocsecureWSService", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/", wsdlLocation = "http://aaaa:8081/PortalEmpleado/DocsecureWS?wsdl")
public class DocsecureWSService
    extends Service
{

    private final static URL DOCSECUREWSSERVICE_WSDL_LOCATION;
    private final static WebServiceException DOCSECUREWSSERVICE_EXCEPTION;
    private final static QName DOCSECUREWSSERVICE_QNAME = new QName("http://ws.docsecure.esigna.valnomex.com/", "DocsecureWSService");

    static {
        URL url = null;
        WebServiceException e = null;
        // Class.getResource returns null rather than throwing when the resource is absent, so the
        // catch only records unexpected failures.
        try {
            url = DocsecureWSClientUtil.class.getResource("/docsecure.wsdl");
        } catch (Exception ex) {
            // The error is kept instead of thrown so class loading still succeeds;
            // __getWsdlLocation raises it later.
            e = new WebServiceException(ex);
        }
        DOCSECUREWSSERVICE_WSDL_LOCATION = url;
        DOCSECUREWSSERVICE_EXCEPTION = e;
    }

    public DocsecureWSService() {
        super(__getWsdlLocation(), DOCSECUREWSSERVICE_QNAME);
    }

    public DocsecureWSService(URL wsdlLocation) {
        super(wsdlLocation, DOCSECUREWSSERVICE_QNAME);
    }

    public DocsecureWSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns DocsecureWS
     */
    @WebEndpoint(name = "DocsecureWSPort")
    public DocsecureWS getDocsecureWSPort() {
        // The port QName must match the port name in the WSDL for getPort to build the proxy.
        return super.getPort(new QName("http://ws.docsecure.esigna.valnomex.com/", "DocsecureWSPort"), DocsecureWS.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DocsecureWS
     */
    @WebEndpoint(name = "DocsecureWSPort")
    public DocsecureWS getDocsecureWSPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.docsecure.esigna.valnomex.com/", "DocsecureWSPort"), DocsecureWS.class, features);
    }

    /**
     * Throws the exception stored during class loading the first time the no-argument constructor
     * needs the location.
     */
    private static URL __getWsdlLocation() {
        if (DOCSECUREWSSERVICE_EXCEPTION!= null) {
            throw DOCSECUREWSSERVICE_EXCEPTION;
        }
        return DOCSECUREWSSERVICE_WSDL_LOCATION;
    }

}
