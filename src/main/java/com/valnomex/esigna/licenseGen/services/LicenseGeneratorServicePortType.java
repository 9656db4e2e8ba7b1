/*
 * Declares the remote license operations as a JAX-WS service endpoint interface, and a proxy from
 * LicenseGeneratorService implements it. On each call the arguments go into a request wrapper
 * element named by @RequestWrapper, the request is sent with the SOAPAction from @WebMethod, and
 * the String result is read from the matching response wrapper. All six operations take iduser and
 * idproduct. They differ in what they send beside those two: user data, an activation ticket,
 * cerB64encoded, or idpass with cerB64encoded. Some also add host, dominio1, dominio2 and a sign
 * flag. Every element and wrapper uses one shared namespace.
 */
package com.valnomex.esigna.licenseGen.services;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://services.license.esigna.valnomex.com", name = "LicenseGeneratorServicePortType")
@XmlSeeAlso(ObjectFactory.class)
public interface LicenseGeneratorServicePortType {

    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "generateRequestedLicenseByUserData", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseByUserData")
    @ResponseWrapper(localName = "generateRequestedLicenseByUserDataResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseByUserDataResponse")
    @WebMethod(action = "urn:generateRequestedLicenseByUserData")
    public String generateRequestedLicenseByUserData(
            @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String iduser,
            @WebParam(name = "idproduct", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idproduct,
            @WebParam(name = "userData", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String userData,
            @WebParam(name = "sign", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.Boolean sign);

    /**
     * Sends three Strings: iduser, idproduct and activationTicket. It has no sign flag and no host
     * or domain values, unlike the signed ticket variant below.
     */
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "generateRequestedLicenseByTicket", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseByTicket")
    @ResponseWrapper(localName = "generateRequestedLicenseByTicketResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseByTicketResponse")
    @WebMethod(action = "urn:generateRequestedLicenseByTicket")
    public String generateRequestedLicenseByTicket(
            @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String iduser,
            @WebParam(name = "idproduct", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idproduct,
            @WebParam(name = "activationTicket", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String activationTicket);

    /**
     * Extends the ticket call with host, dominio1, dominio2 and sign. Six adjacent String
     * parameters share one type, so swapping two at a call site compiles but sends the values
     * under the wrong element names.
     */
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "generateRequestedSignedLicenseByTicket", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedSignedLicenseByTicket")
    @ResponseWrapper(localName = "generateRequestedSignedLicenseByTicketResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedSignedLicenseByTicketResponse")
    @WebMethod(action = "urn:generateRequestedSignedLicenseByTicket")
    public String generateRequestedSignedLicenseByTicket(
            @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String iduser,
            @WebParam(name = "idproduct", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idproduct,
            @WebParam(name = "activationTicket", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String activationTicket,
            @WebParam(name = "host", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String host,
            @WebParam(name = "dominio1", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String dominio1,
            @WebParam(name = "dominio2", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String dominio2,
            @WebParam(name = "sign", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.Boolean sign);

    /**
     * cerB64encoded travels as a plain String; this interface does no encoding or decoding of its
     * own, so the caller must supply the value already in the form the service expects.
     */
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "generateRequestedLicense", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicense")
    @ResponseWrapper(localName = "generateRequestedLicenseResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseResponse")
    @WebMethod(action = "urn:generateRequestedLicense")
    public String generateRequestedLicense(
            @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String iduser,
            @WebParam(name = "idproduct", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idproduct,
            @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String cerB64encoded);

    /**
     * Mirrors generateRequestedSignedLicenseByTicket with cerB64encoded in place of
     * activationTicket, in the same position. It sends the same host, dominio1, dominio2 and sign
     * values.
     */
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "generateRequestedSignedLicense", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedSignedLicense")
    @ResponseWrapper(localName = "generateRequestedSignedLicenseResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedSignedLicenseResponse")
    @WebMethod(action = "urn:generateRequestedSignedLicense")
    public String generateRequestedSignedLicense(
            @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String iduser,
            @WebParam(name = "idproduct", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idproduct,
            @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String cerB64encoded,
            @WebParam(name = "host", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String host,
            @WebParam(name = "dominio1", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String dominio1,
            @WebParam(name = "dominio2", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String dominio2,
            @WebParam(name = "sign", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.Boolean sign);

    /**
     * This is the only operation that takes idpass, and idpass comes second, between iduser and
     * idproduct. That differs from every other method here, where idproduct directly follows
     * iduser. Callers adapted from another method must shift their arguments, because the compiler
     * cannot catch a mix-up among these seven String parameters.
     */
    @WebResult(targetNamespace = "http://services.license.esigna.valnomex.com")
    @RequestWrapper(localName = "generateRequestedLicenseByKey", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseByKey")
    @ResponseWrapper(localName = "generateRequestedLicenseByKeyResponse", targetNamespace = "http://services.license.esigna.valnomex.com", className = "com.valnomex.esigna.license.services.GenerateRequestedLicenseByKeyResponse")
    @WebMethod(action = "urn:generateRequestedLicenseByKey")
    public String generateRequestedLicenseByKey(
            @WebParam(name = "iduser", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String iduser,
            @WebParam(name = "idpass", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idpass,
            @WebParam(name = "idproduct", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String idproduct,
            @WebParam(name = "cerB64encoded", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String cerB64encoded,
            @WebParam(name = "host", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String host,
            @WebParam(name = "dominio1", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String dominio1,
            @WebParam(name = "dominio2", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.String dominio2,
            @WebParam(name = "sign", targetNamespace = "http://services.license.esigna.valnomex.com") java.lang.Boolean sign);
}
