package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A trust-service status list: the element TrustServiceStatusList and its list of trust service providers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustStatusListType", propOrder = { "trustServiceProviderList" })
public class TrustStatusListType {

    @XmlElement(name = "TrustServiceProviderList")
    private TrustServiceProviderListType trustServiceProviderList;

    /**
     * Gets the value of the trustServiceProviderList property.
     * 
     * @return possible object is {@link TrustServiceProviderListType }
     */
    public TrustServiceProviderListType getTrustServiceProviderList() {
        return this.trustServiceProviderList;
    }
}
