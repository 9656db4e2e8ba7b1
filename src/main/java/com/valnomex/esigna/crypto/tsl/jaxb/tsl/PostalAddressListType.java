package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of postal addresses
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PostalAddressListType", propOrder = { "postalAddress" })
public class PostalAddressListType {

    // Required only for a generated schema. Input without PostalAddress still unmarshals and
    // leaves this field null.
    @XmlElement(name = "PostalAddress", required = true)
    private List<PostalAddressType> postalAddress;

    /**
     * Gets the value of the postalAddress property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the postalAddress property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getPostalAddress().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link PostalAddressType }
     */
    public List<PostalAddressType> getPostalAddress() {
        // Turns that null into an empty list kept in the field, so later additions through the
        // returned reference are marshalled.
        if (this.postalAddress == null) {
            this.postalAddress = new ArrayList<PostalAddressType>();
        }
        return this.postalAddress;
    }
}
