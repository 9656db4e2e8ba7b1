package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A trust service provider and its services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPType", propOrder = { "tspServices" })
public class TSPType {

    @XmlElement(name = "TSPServices", required = true)
    private TSPServicesListType tspServices;

    /**
     * Gets the value of the tspServices property.
     * 
     * @return possible object is {@link TSPServicesListType }
     */
    public TSPServicesListType getTSPServices() {
        return this.tspServices;
    }
}
