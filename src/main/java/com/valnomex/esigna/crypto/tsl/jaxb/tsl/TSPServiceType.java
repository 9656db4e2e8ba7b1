package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A service of a trust service provider.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServiceType", propOrder = { "serviceInformation" })
public class TSPServiceType {

    @XmlElement(name = "ServiceInformation", required = true)
    private TSPServiceInformationType serviceInformation;

    /**
     * Gets the value of the serviceInformation property.
     * 
     * @return possible object is {@link TSPServiceInformationType }
     */
    public TSPServiceInformationType getServiceInformation() {
        return this.serviceInformation;
    }
}
