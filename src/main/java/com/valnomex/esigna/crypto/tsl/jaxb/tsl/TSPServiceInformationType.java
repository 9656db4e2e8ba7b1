package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Contains the information about a particular TSP service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServiceInformationType", propOrder = { "serviceTypeIdentifier", "serviceName", "serviceDigitalIdentity", "serviceStatus", "statusStartingTime", "schemeServiceDefinitionURI", "serviceSupplyPoints", "tspServiceDefinitionURI", "serviceInformationExtensions" })
public class TSPServiceInformationType {

    // The first five fields match ServiceHistoryInstanceType in element name and order. propOrder
    // then places the four optional elements in this exact sequence, and reordering it changes the
    // XML output.
    @XmlElement(name = "ServiceTypeIdentifier", required = true)
    private String serviceTypeIdentifier;

    @XmlElement(name = "ServiceName", required = true)
    private InternationalNamesType serviceName;

    // One DigitalIdentityListType holding DigitalId entries directly, not a list of lists as in
    // ServiceDigitalIdentityListType.
    @XmlElement(name = "ServiceDigitalIdentity", required = true)
    private DigitalIdentityListType serviceDigitalIdentity;

    // Plain string; no check against known status values happens here.
    @XmlElement(name = "ServiceStatus", required = true)
    private String serviceStatus;

    // Bound as xs:dateTime through @XmlSchemaType. Without a schema on the unmarshaller, a missing
    // element leaves null rather than failing.
    @XmlElement(name = "StatusStartingTime", required = true)
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar statusStartingTime;

    // Optional; null when absent, and omitted when marshalling.
    @XmlElement(name = "SchemeServiceDefinitionURI")
    private NonEmptyMultiLangURIListType schemeServiceDefinitionURI;

    // Optional wrapper. When present, its own getter supplies an empty list if it held no points.
    @XmlElement(name = "ServiceSupplyPoints")
    private ServiceSupplyPointsType serviceSupplyPoints;

    // Same type as SchemeServiceDefinitionURI; only the element name tells the two apart.
    @XmlElement(name = "TSPServiceDefinitionURI")
    private NonEmptyMultiLangURIListType tspServiceDefinitionURI;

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
        // Returns the mutable calendar itself; changes made by the caller alter this object.
        return this.statusStartingTime;
    }

    /**
     * Sets the value of the statusStartingTime property.
     *  
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setStatusStartingTime(final XMLGregorianCalendar value) {
        // Stores the reference, so later changes to the passed calendar show up here.
        this.statusStartingTime = value;
    }

    /**
     * Gets the value of the schemeServiceDefinitionURI property.
     *  
     * @return possible object is {@link NonEmptyMultiLangURIListType }
     */
    public NonEmptyMultiLangURIListType getSchemeServiceDefinitionURI() {
        // May be null; check before calling getURI() on the result.
        return this.schemeServiceDefinitionURI;
    }

    /**
     * Sets the value of the schemeServiceDefinitionURI property.
     *  
     * @param value allowed object is {@link NonEmptyMultiLangURIListType }
     */
    public void setSchemeServiceDefinitionURI(final NonEmptyMultiLangURIListType value) {
        this.schemeServiceDefinitionURI = value;
    }

    /**
     * Gets the value of the serviceSupplyPoints property.
     *  
     * @return possible object is {@link ServiceSupplyPointsType }
     */
    public ServiceSupplyPointsType getServiceSupplyPoints() {
        return this.serviceSupplyPoints;
    }

    /**
     * Sets the value of the serviceSupplyPoints property.
     *  
     * @param value allowed object is {@link ServiceSupplyPointsType }
     */
    public void setServiceSupplyPoints(final ServiceSupplyPointsType value) {
        this.serviceSupplyPoints = value;
    }

    /**
     * Gets the value of the tspServiceDefinitionURI property.
     *  
     * @return possible object is {@link NonEmptyMultiLangURIListType }
     */
    public NonEmptyMultiLangURIListType getTSPServiceDefinitionURI() {
        // Null when the TSPServiceDefinitionURI element was absent.
        return this.tspServiceDefinitionURI;
    }

    /**
     * Sets the value of the tspServiceDefinitionURI property.
     *  
     * @param value allowed object is {@link NonEmptyMultiLangURIListType }
     */
    public void setTSPServiceDefinitionURI(final NonEmptyMultiLangURIListType value) {
        this.tspServiceDefinitionURI = value;
    }

    /**
     * Gets the value of the serviceInformationExtensions property.
     *  
     * @return possible object is {@link ExtensionsListType }
     */
    public ExtensionsListType getServiceInformationExtensions() {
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
