/*
 * JAX-WS Service subclass that creates proxies for the DesktopService port. A static block parses
 * the built-in WSDL address once and keeps any parse error rather than failing class loading. The
 * constructors that take no URL fetch that address through __getWsdlLocation, which throws the
 * stored error if there was one. DesktopClient uses the URL constructor, so its endpoint replaces
 * the built-in address.
 */
package com.valnomex.esigna.desktop.service.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DesktopServiceService", targetNamespace = "http://service.desktop.esigna.valnomex.com/", wsdlLocation = "http://localhost:8080/DesktopService/DesktopService?wsdl")
public class DesktopServiceService
    extends Service
{

    /**
     * Null when the built-in address failed to parse.
     */
    private final static URL DESKTOPSERVICESERVICE_WSDL_LOCATION;
    /**
     * Holds the parse failure so that it surfaces when a no-URL constructor runs, not when the
     * class loads.
     */
    private final static WebServiceException DESKTOPSERVICESERVICE_EXCEPTION;
    /**
     * Must match the service name in the WSDL or the Service constructor cannot locate it.
     */
    private final static QName DESKTOPSERVICESERVICE_QNAME = new QName("http://service.desktop.esigna.valnomex.com/", "DesktopServiceService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:8080/DesktopService/DesktopService?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        DESKTOPSERVICESERVICE_WSDL_LOCATION = url;
        DESKTOPSERVICESERVICE_EXCEPTION = e;
    }

    /**
     * Uses the built-in WSDL address, so it throws the stored WebServiceException if that address
     * did not parse.
     */
    public DesktopServiceService() {
        super(__getWsdlLocation(), DESKTOPSERVICESERVICE_QNAME);
    }

    public DesktopServiceService(WebServiceFeature... features) {
        super(__getWsdlLocation(), DESKTOPSERVICESERVICE_QNAME, features);
    }

    /**
     * DesktopClient's path: the WSDL comes from the given URL and the service name stays fixed.
     */
    public DesktopServiceService(URL wsdlLocation) {
        super(wsdlLocation, DESKTOPSERVICESERVICE_QNAME);
    }

    public DesktopServiceService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, DESKTOPSERVICESERVICE_QNAME, features);
    }

    /**
     * The caller supplies the service name as well as the WSDL location.
     */
    public DesktopServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DesktopServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns DesktopService
     */
    @WebEndpoint(name = "DesktopServicePort")
    public DesktopService getDesktopServicePort() {
        // DesktopClient calls this on every request, so each call asks the Service for a proxy
        // bound to DesktopServicePort.
        return super.getPort(new QName("http://service.desktop.esigna.valnomex.com/", "DesktopServicePort"), DesktopService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DesktopService
     */
    @WebEndpoint(name = "DesktopServicePort")
    public DesktopService getDesktopServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://service.desktop.esigna.valnomex.com/", "DesktopServicePort"), DesktopService.class, features);
    }

    /**
     * Rethrows the exception saved by the static block; otherwise returns the parsed default
     * location.
     */
    private static URL __getWsdlLocation() {
        if (DESKTOPSERVICESERVICE_EXCEPTION!= null) {
            throw DESKTOPSERVICESERVICE_EXCEPTION;
        }
        return DESKTOPSERVICESERVICE_WSDL_LOCATION;
    }

}
