package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * It contains the electronic addresses of the TSP, e.g. e-mail address or web site address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElectronicAddressType", propOrder = { "uri" })
public class ElectronicAddressType {

    // required = true only marks URI as mandatory in a generated schema. Input without it still
    // unmarshals unless a schema is set on the unmarshaller.
    @XmlElement(name = "URI", required = true)
    private List<String> uri;

    /**
     * Gets the value of the uri property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the uri property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getURI().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link String }
     */
    public List<String> getURI() {
        // Input with no URI elements leaves the field null. This returns an empty list instead,
        // and the same instance on every later call.
        if (this.uri == null) {
            this.uri = new ArrayList<String>();
        }
        return this.uri;
    }
}
