package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of service digital identities.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceDigitalIdentityListType", propOrder = { "serviceDigitalIdentity" })
public class ServiceDigitalIdentityListType {

    // Each ServiceDigitalIdentity element becomes its own DigitalIdentityListType, so this is a
    // list of lists. For example, two such elements give two entries, each with its own DigitalId
    // list.
    @XmlElement(name = "ServiceDigitalIdentity", required = true)
    private List<DigitalIdentityListType> serviceDigitalIdentity;

    /**
     * Gets the value of the serviceDigitalIdentity property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the serviceDigitalIdentity property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getServiceDigitalIdentity().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link DigitalIdentityListType }
     */
    public List<DigitalIdentityListType> getServiceDigitalIdentity() {
        // Replaces the null left when no element was read, so callers never get null.
        if (this.serviceDigitalIdentity == null) {
            this.serviceDigitalIdentity = new ArrayList<DigitalIdentityListType>();
        }
        return this.serviceDigitalIdentity;
    }
}
