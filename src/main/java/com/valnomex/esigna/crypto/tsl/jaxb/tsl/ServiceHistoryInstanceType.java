package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Identifies one instance of service history data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceHistoryInstanceType", propOrder = { "serviceTypeIdentifier", "serviceName", "serviceDigitalIdentity", "serviceStatus", "statusStartingTime", "serviceInformationExtensions" })
public class ServiceHistoryInstanceType {

    // The first five fields share element names and propOrder positions with
    // TSPServiceInformationType. ServiceHistoryInstance adds only ServiceInformationExtensions
    // after them.
    @XmlElement(name = "ServiceTypeIdentifier", required = true)
    private String serviceTypeIdentifier;

    @XmlElement(name = "ServiceName", required = true)
    private InternationalNamesType serviceName;

    // A single DigitalIdentityListType holding DigitalId entries directly, not a list of lists.
    @XmlElement(name = "ServiceDigitalIdentity", required = true)
    private DigitalIdentityListType serviceDigitalIdentity;

    // Plain string; it is not checked against any set of status values here.
    @XmlElement(name = "ServiceStatus", required = true)
    private String serviceStatus;

    // Marshalled as xs:dateTime. Being required only shapes a generated schema, so null is still
    // possible after unmarshalling.
    @XmlElement(name = "StatusStartingTime", required = true)
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar statusStartingTime;

    // Optional and last in propOrder; null means absent in the input and omitted on output.
    @XmlElement(name = "ServiceInformationExtensions")
    private ExtensionsListType serviceInformationExtensions;

    /**
     * Gets the value of the serviceTypeIdentifier property.
     *  
     * @return possible object is {@link String }
     */
    public String getServiceTypeIdentifier() {
        return this.serviceTypeIdentifier;
    }

    /**
     * Sets the value of the serviceTypeIdentifier property.
     *  
     * @param value allowed object is {@link String }
     */
    public void setServiceTypeIdentifier(final String value) {
        this.serviceTypeIdentifier = value;
    }

    /**
     * Gets the value of the serviceName property.
     *  
     * @return possible object is {@link InternationalNamesType }
     */
    public InternationalNamesType getServiceName() {
        return this.serviceName;
    }

    /**
     * Sets the value of the serviceName property.
     *  
     * @param value allowed object is {@link InternationalNamesType }
     */
    public void setServiceName(final InternationalNamesType value) {
        this.serviceName = value;
    }

    /**
     * Gets the value of the serviceDigitalIdentity property.
     *  
     * @return possible object is {@link DigitalIdentityListType }
     */
    public DigitalIdentityListType getServiceDigitalIdentity() {
        return this.serviceDigitalIdentity;
    }

    /**
     * Sets the value of the serviceDigitalIdentity property.
     *  
     * @param value allowed object is {@link DigitalIdentityListType }
     */
    public void setServiceDigitalIdentity(final DigitalIdentityListType value) {
        this.serviceDigitalIdentity = value;
    }

    /**
     * Gets the value of the serviceStatus property.
     *  
     * @return possible object is {@link String }
     */
    public String getServiceStatus() {
        return this.serviceStatus;
    }

    /**
     * Sets the value of the serviceStatus property.
     *  
     * @param value allowed object is {@link String }
     */
    public void setServiceStatus(final String value) {
        this.serviceStatus = value;
    }

    /**
     * Gets the value of the statusStartingTime property.
     *  
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStatusStartingTime() {
        // Returns the stored calendar itself. XMLGregorianCalendar is mutable, so changing the
        // result changes this instance.
        return this.statusStartingTime;
    }

    /**
     * Sets the value of the statusStartingTime property.
     *  
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setStatusStartingTime(final XMLGregorianCalendar value) {
        // Keeps the caller's reference, not a copy.
        this.statusStartingTime = value;
    }

    /**
     * Gets the value of the serviceInformationExtensions property.
     *  
     * @return possible object is {@link ExtensionsListType }
     */
    public ExtensionsListType getServiceInformationExtensions() {
        // Null when absent; single-valued elements get no lazy default.
        return this.serviceInformationExtensions;
    }

    /**
     * Sets the value of the serviceInformationExtensions property.
     *  
     * @param value allowed object is {@link ExtensionsListType }
     */
    public void setServiceInformationExtensions(final ExtensionsListType value) {
        this.serviceInformationExtensions = value;
    }
}
