package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The trust service providers of a list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustServiceProviderListType", propOrder = { "trustServiceProvider" })
public class TrustServiceProviderListType {

    @XmlElement(name = "TrustServiceProvider", required = true)
    private List<TSPType> trustServiceProvider;

    /**
     * Gets the value of the trustServiceProvider property: the live list, created empty when absent.
     * 
     * Objects of the following type(s) are allowed in the list  {@link TSPType }
     */
    public List<TSPType> getTrustServiceProvider() {
        if (this.trustServiceProvider == null) {
            this.trustServiceProvider = new ArrayList<TSPType>();
        }
        return this.trustServiceProvider;
    }
}
