package com.valnomex.esigna.ws.jaxb.esignaresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.valnomex.esigna.ws.jaxb.esignaresponse package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.valnomex.esigna.ws.jaxb.esignaresponse
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ESignaResponse }
     * 
     */
    public ESignaResponse createESignaResponse() {
        // Each call returns a distinct new instance, so callers never share one response object
        // and may populate it independently.
        return new ESignaResponse();
    }

}
