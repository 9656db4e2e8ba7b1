package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information about a TSP: its names, trade names, address, information URIs and extensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPInformationType", propOrder = { "tspName", "tspTradeName", "tspAddress", "tspInformationURI", "tspInformationExtensions" })
public class TSPInformationType {

    // propOrder fixes output order as TSPName, TSPTradeName, TSPAddress, TSPInformationURI,
    // TSPInformationExtensions. Its entries are field names, so renaming a field means updating
    // propOrder too.
    @XmlElement(name = "TSPName", required = true)
    private InternationalNamesType tspName;

    // Optional, unlike TSPName; null means no trade name element.
    @XmlElement(name = "TSPTradeName")
    private InternationalNamesType tspTradeName;

    // Required only marks the generated schema. Unmarshalling without a schema accepts input
    // lacking TSPAddress and leaves this null.
    @XmlElement(name = "TSPAddress", required = true)
    private AddressType tspAddress;

    @XmlElement(name = "TSPInformationURI", required = true)
    private NonEmptyMultiLangURIListType tspInformationURI;

    @XmlElement(name = "TSPInformationExtensions")
    private ExtensionsListType tspInformationExtensions;

    /**
     * Gets the value of the tspName property.
     *  
     * @return possible object is {@link InternationalNamesType }
     */
    public InternationalNamesType getTSPName() {
        // May be null; single-valued elements get no default object.
        return this.tspName;
    }

    /**
     * Sets the value of the tspName property.
     *  
     * @param value allowed object is {@link InternationalNamesType }
     */
    public void setTSPName(final InternationalNamesType value) {
        this.tspName = value;
    }

    /**
     * Gets the value of the tspTradeName property.
     *  
     * @return possible object is {@link InternationalNamesType }
     */
    public InternationalNamesType getTSPTradeName() {
        return this.tspTradeName;
    }

    /**
     * Sets the value of the tspTradeName property.
     *  
     * @param value allowed object is {@link InternationalNamesType }
     */
    public void setTSPTradeName(final InternationalNamesType value) {
        this.tspTradeName = value;
    }

    /**
     * Gets the value of the tspAddress property.
     *  
     * @return possible object is {@link AddressType }
     */
    public AddressType getTSPAddress() {
        return this.tspAddress;
    }

    /**
     * Sets the value of the tspAddress property.
     *  
     * @param value allowed object is {@link AddressType }
     */
    public void setTSPAddress(final AddressType value) {
        this.tspAddress = value;
    }

    /**
     * Gets the value of the tspInformationURI property.
     *  
     * @return possible object is {@link NonEmptyMultiLangURIListType }
     */
    public NonEmptyMultiLangURIListType getTSPInformationURI() {
        // Returns the wrapper, not the URIs. Callers reach those through its getURI(), which never
        // returns null.
        return this.tspInformationURI;
    }

    /**
     * Sets the value of the tspInformationURI property.
     *  
     * @param value allowed object is {@link NonEmptyMultiLangURIListType }
     */
    public void setTSPInformationURI(final NonEmptyMultiLangURIListType value) {
        this.tspInformationURI = value;
    }

    /**
     * Gets the value of the tspInformationExtensions property.
     *  
     * @return possible object is {@link ExtensionsListType }
     */
    public ExtensionsListType getTSPInformationExtensions() {
        // Null when no extensions element was present.
        return this.tspInformationExtensions;
    }

    /**
     * Sets the value of the tspInformationExtensions property.
     *  
     * @param value allowed object is {@link ExtensionsListType }
     */
    public void setTSPInformationExtensions(final ExtensionsListType value) {
        this.tspInformationExtensions = value;
    }
}
