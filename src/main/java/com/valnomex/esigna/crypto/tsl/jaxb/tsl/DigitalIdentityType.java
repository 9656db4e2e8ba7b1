package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A digital identity of a service; the X509Certificate choice holds the DER certificate in base64.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigitalIdentityType", propOrder = { "x509Certificate" })
public class DigitalIdentityType {

    // Null when this DigitalId carries another choice (subject name, key value, SKI).
    @XmlElement(name = "X509Certificate")
    private byte[] x509Certificate;

    /**
     * Gets the value of the x509Certificate property.
     * 
     * @return possible object is byte[]
     */
    public byte[] getX509Certificate() {
        return this.x509Certificate;
    }
}
