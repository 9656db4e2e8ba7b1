/*
 * Declares the SOAP operations of the license request service as a JAX-WS service endpoint
 * interface, which the proxies returned by LicenseRequestService implement. Thirteen operations
 * use wrapped style: their arguments go into a request wrapper element, and the single String
 * result is read from a response wrapper. Apart from getErrorDescription, which sends only a code,
 * each of these sends iduser, idpass, idref and params plus operation-specific strings.
 * getParameters and getWSDLVersion use bare style with no arguments and return
 * GetParametersResponse or GetWSDLVersionResponse, whose return element carries the string. Each
 * call is a blocking request-response exchange.
 */
package com.valnomex.esigna.licenseReq.services;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name must match the port type declared in the WSDL, and the target namespace qualifies every
 * request, response and parameter element below. Each method's action value is sent as the SOAP
 * action, so the server can route the message to the matching operation.
 */
@WebService(name = "LicenseRequestServicePortType", targetNamespace = "http://services.license.esigna.valnomex.com")
@XmlSeeAlso({
    // @XmlSeeAlso adds ObjectFactory to the JAXB context built for this interface, so its
    // registered element declarations are known when messages are marshalled and unmarshalled. The
    // bare response classes hold their result in a JAXBElement field marked @XmlElementRef, which
    // JAXB can map only to an element declared under that name and namespace in a registry class.
    ObjectFactory.class
})
public interface LicenseRequestServicePortType {


    /**
     * Get the parameters used by the LicenseRequestService
     * @return
     *     returns GetParametersResponse
     */
    @WebMethod(action = "urn:getParameters")
    @WebResult(name = "getParametersResponse", targetNamespace = "http://services.license.esigna.valnomex.com", partName = "parameters")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public GetParametersResponse getParameters();

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param nif
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestUserByNif")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestUserByNif", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestUserByNif")
    @ResponseWrapper(localName = "requestUserByNifResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestUserByNifResponse")
    public String requestUserByNif(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "nif", targetNamespace = "http://services.license.esigna.valnomex.com")
        String nif,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param host
     * @param dominio1
     * @param dominio2
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestByServerOLD")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestByServerOLD", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestByServerOLD")
    @ResponseWrapper(localName = "requestByServerOLDResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestByServerOLDResponse")
    public String requestByServerOLD(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "host", targetNamespace = "http://services.license.esigna.valnomex.com")
        String host,
        @WebParam(name = "dominio1", targetNamespace = "http://services.license.esigna.valnomex.com")
        String dominio1,
        @WebParam(name = "dominio2", targetNamespace = "http://services.license.esigna.valnomex.com")
        String dominio2,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param idtype
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestLicense")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestLicense", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestLicense")
    @ResponseWrapper(localName = "requestLicenseResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestLicenseResponse")
    public String requestLicense(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "idtype", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idtype,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param code
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:getErrorDescription")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "getErrorDescription", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GetErrorDescription")
    @ResponseWrapper(localName = "getErrorDescriptionResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GetErrorDescriptionResponse")
    public String getErrorDescription(
        @WebParam(name = "code", targetNamespace = "http://services.license.esigna.valnomex.com")
        String code);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param nif
     * @param acB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestACUserByNif")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestACUserByNif", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACUserByNif")
    @ResponseWrapper(localName = "requestACUserByNifResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACUserByNifResponse")
    public String requestACUserByNif(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "nif", targetNamespace = "http://services.license.esigna.valnomex.com")
        String nif,
        @WebParam(name = "acB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String acB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param host
     * @param dominio1
     * @param dominio2
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestByServer")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestByServer", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestByServer")
    @ResponseWrapper(localName = "requestByServerResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestByServerResponse")
    public String requestByServer(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "host", targetNamespace = "http://services.license.esigna.valnomex.com")
        String host,
        @WebParam(name = "dominio1", targetNamespace = "http://services.license.esigna.valnomex.com")
        String dominio1,
        @WebParam(name = "dominio2", targetNamespace = "http://services.license.esigna.valnomex.com")
        String dominio2,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cerB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestACEntityByCer")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestACEntityByCer", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACEntityByCer")
    @ResponseWrapper(localName = "requestACEntityByCerResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACEntityByCerResponse")
    public String requestACEntityByCer(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cerB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cif
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestEntityByCif")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestEntityByCif", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestEntityByCif")
    @ResponseWrapper(localName = "requestEntityByCifResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestEntityByCifResponse")
    public String requestEntityByCif(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cif", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cif,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * Get the WSDL Version used by the LicenseRequestService
     * @return
     *     returns GetWSDLVersionResponse
     */
    @WebMethod(action = "urn:getWSDLVersion")
    @WebResult(name = "getWSDLVersionResponse", targetNamespace = "http://services.license.esigna.valnomex.com", partName = "parameters")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public GetWSDLVersionResponse getWSDLVersion();

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cerB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestEntityByCer")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestEntityByCer", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestEntityByCer")
    @ResponseWrapper(localName = "requestEntityByCerResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestEntityByCerResponse")
    public String requestEntityByCer(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cerB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cif
     * @param acB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestACEntityByCif")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestACEntityByCif", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACEntityByCif")
    @ResponseWrapper(localName = "requestACEntityByCifResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACEntityByCifResponse")
    public String requestACEntityByCif(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cif", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cif,
        @WebParam(name = "acB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String acB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cerB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestUserByCer")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestUserByCer", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestUserByCer")
    @ResponseWrapper(localName = "requestUserByCerResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestUserByCerResponse")
    public String requestUserByCer(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cerB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cerB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestCertificate")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestCertificate", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestCertificate")
    @ResponseWrapper(localName = "requestCertificateResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestCertificateResponse")
    public String requestCertificate(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cerB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

    /**
     * 
     * @param iduser
     * @param idpass
     * @param idref
     * @param cerB64encoded
     * @param params
     * @return
     *     returns java.lang.String
     */
    @WebMethod(action = "urn:requestACUserByCer")
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "requestACUserByCer", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACUserByCer")
    @ResponseWrapper(localName = "requestACUserByCerResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.RequestACUserByCerResponse")
    public String requestACUserByCer(
        @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com")
        String iduser,
        @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idpass,
        @WebParam(name = "idref", targetNamespace = "http://services.license.esigna.valnomex.com")
        String idref,
        @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com")
        String cerB64encoded,
        @WebParam(name = "params", targetNamespace = "http://services.license.esigna.valnomex.com")
        String params);

}
