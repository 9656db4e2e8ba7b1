/*
 * Defines the client-side view of the document-editing SOAP service, which JAX-WS turns into a
 * proxy obtained through DocsecureWSService.getDocsecureWSPort. getDocumentToEdit sends a
 * repository id, a guid and a user id and gets back a DocSecureResponse. uploadEditDocument sends
 * the same three values plus the edited content as a DataHandler and gets the same response type.
 * Each call's parameters travel inside the GetDocumentToEdit or UploadEditDocument wrapper and
 * return inside the matching response wrapper.
 */
package com.valnomex.esigna.docsecure.ws.client;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The target namespace has to match the one used by the wrapper annotations below, the
 * ObjectFactory QNames and the package XmlSchema, or the runtime cannot bind this interface to the
 * port described in the WSDL.
 */
@WebService(name = "DocsecureWS", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/")
@XmlSeeAlso({
    // Listing ObjectFactory brings the wrapper classes and DocSecureResponse into the JAXB context
    // used to marshal requests and unmarshal replies.
    ObjectFactory.class
})
public interface DocsecureWS {


    /**
     * 
     * @param idrepository
     * @param guid
     * @param iduser
     * @return
     *     returns com.valnomex.esigna.docsecure.ws.client.DocSecureResponse
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDocumentToEdit", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/", className = "com.valnomex.esigna.docsecure.ws.client.GetDocumentToEdit")
    @ResponseWrapper(localName = "getDocumentToEditResponse", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/", className = "com.valnomex.esigna.docsecure.ws.client.GetDocumentToEditResponse")
    @Action(input = "http://ws.docsecure.esigna.valnomex.com/DocsecureWS/getDocumentToEditRequest", output = "http://ws.docsecure.esigna.valnomex.com/DocsecureWS/getDocumentToEditResponse")
    public DocSecureResponse getDocumentToEdit(
        @WebParam(name = "idrepository", targetNamespace = "")
        Integer idrepository,
        @WebParam(name = "guid", targetNamespace = "")
        String guid,
        @WebParam(name = "iduser", targetNamespace = "")
        Integer iduser);

    /**
     * 
     * @param idrepository
     * @param guid
     * @param iduser
     * @param cont
     * @return
     *     returns com.valnomex.esigna.docsecure.ws.client.DocSecureResponse
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "uploadEditDocument", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/", className = "com.valnomex.esigna.docsecure.ws.client.UploadEditDocument")
    @ResponseWrapper(localName = "uploadEditDocumentResponse", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/", className = "com.valnomex.esigna.docsecure.ws.client.UploadEditDocumentResponse")
    @Action(input = "http://ws.docsecure.esigna.valnomex.com/DocsecureWS/uploadEditDocumentRequest", output = "http://ws.docsecure.esigna.valnomex.com/DocsecureWS/uploadEditDocumentResponse")
    public DocSecureResponse uploadEditDocument(
        @WebParam(name = "idrepository", targetNamespace = "")
        Integer idrepository,
        @WebParam(name = "guid", targetNamespace = "")
        String guid,
        @WebParam(name = "iduser", targetNamespace = "")
        Integer iduser,
        @WebParam(name = "cont", targetNamespace = "")
        DataHandler cont);

}
