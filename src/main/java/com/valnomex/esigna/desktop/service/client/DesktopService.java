/*
 * Service endpoint interface that JAX-WS turns into a proxy for the desktop update port. It has
 * two operations, each wrapped in request and response elements. checkUpdateModules carries a
 * marshalled module descriptor as raw bytes in both directions and maps server faults to
 * Exception_Exception. checkUpdateApplication takes five positional strings named arg0 to arg4;
 * DesktopClient fills them with application id, current version, OS name, distribution and OS
 * version, in that order.
 */
package com.valnomex.esigna.desktop.service.client;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and namespace must match the remote portType; XmlSeeAlso brings ObjectFactory's wrapper
 * types into the JAXB context.
 */
@WebService(targetNamespace = "http://service.desktop.esigna.valnomex.com/", name = "DesktopService")
@XmlSeeAlso({ ObjectFactory.class })
public interface DesktopService {

    // JAXB sends the byte[] parameter and result as base64Binary text inside the wrapper elements.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "checkUpdateModules", targetNamespace = "http://service.desktop.esigna.valnomex.com/", className = "com.valnomex.esigna.desktop.service.client.CheckUpdateModules")
    @ResponseWrapper(localName = "checkUpdateModulesResponse", targetNamespace = "http://service.desktop.esigna.valnomex.com/", className = "com.valnomex.esigna.desktop.service.client.CheckUpdateModulesResponse")
    @Action(input = "http://service.desktop.esigna.valnomex.com/DesktopService/checkUpdateModulesRequest", output = "http://service.desktop.esigna.valnomex.com/DesktopService/checkUpdateModulesResponse", fault = {
        @FaultAction(className = Exception_Exception.class, value = "http://service.desktop.esigna.valnomex.com/DesktopService/checkUpdateModules/Fault/Exception")
    })
    public byte[] checkUpdateModules(
        @WebParam(name = "modules", targetNamespace = "")
        byte[] modules)
        throws Exception_Exception
    ;

    /**
     * 
     * @param arg2
     * @param arg1
     * @param arg0
     * @param arg3
     * @param arg4
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "checkUpdateApplication", targetNamespace = "http://service.desktop.esigna.valnomex.com/", className = "com.valnomex.esigna.desktop.service.client.CheckUpdateApplication")
    @ResponseWrapper(localName = "checkUpdateApplicationResponse", targetNamespace = "http://service.desktop.esigna.valnomex.com/", className = "com.valnomex.esigna.desktop.service.client.CheckUpdateApplicationResponse")
    @Action(input = "http://service.desktop.esigna.valnomex.com/DesktopService/checkUpdateApplicationRequest", output = "http://service.desktop.esigna.valnomex.com/DesktopService/checkUpdateApplicationResponse")
    public String checkUpdateApplication(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4);

}
