package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Points to some other TSL: its location, optional service digital identities and optional additional information.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherTSLPointerType", propOrder = { "serviceDigitalIdentities", "tslLocation", "additionalInformation" })
public class OtherTSLPointerType {

    // propOrder writes ServiceDigitalIdentities before TSLLocation. Its entries are field names,
    // so renaming a field without updating propOrder makes JAXBContext creation fail.
    @XmlElement(name = "ServiceDigitalIdentities")
    private ServiceDigitalIdentityListType serviceDigitalIdentities;

    // The only required element, yet a null value is simply omitted when marshalling; nothing here
    // rejects it.
    @XmlElement(name = "TSLLocation", required = true)
    private String tslLocation;

    @XmlElement(name = "AdditionalInformation")
    private AdditionalInformationType additionalInformation;

    /**
     * Gets the value of the serviceDigitalIdentities property.
     *  
     * @return possible object is {@link ServiceDigitalIdentityListType }
     */
    public ServiceDigitalIdentityListType getServiceDigitalIdentities() {
        // Null when the input had no ServiceDigitalIdentities element. Unlike the list getters, no
        // empty default is created.
        return this.serviceDigitalIdentities;
    }

    /**
     * Sets the value of the serviceDigitalIdentities property.
     *  
     * @param value allowed object is {@link ServiceDigitalIdentityListType }
     */
    public void setServiceDigitalIdentities(final ServiceDigitalIdentityListType value) {
        this.serviceDigitalIdentities = value;
    }

    /**
     * Gets the value of the tslLocation property.
     *  
     * @return possible object is {@link String }
     */
    public String getTSLLocation() {
        return this.tslLocation;
    }

    /**
     * Sets the value of the tslLocation property.
     *  
     * @param value allowed object is {@link String }
     */
    public void setTSLLocation(final String value) {
        // Stored as given; no URI parsing or null check happens here.
        this.tslLocation = value;
    }

    /**
     * Gets the value of the additionalInformation property.
     *  
     * @return possible object is {@link AdditionalInformationType }
     */
    public AdditionalInformationType getAdditionalInformation() {
        return this.additionalInformation;
    }

    /**
     * Sets the value of the additionalInformation property.
     *  
     * @param value allowed object is {@link AdditionalInformationType }
     */
    public void setAdditionalInformation(final AdditionalInformationType value) {
        this.additionalInformation = value;
    }
}
