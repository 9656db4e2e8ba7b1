package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a list of digital identities
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigitalIdentityListType", propOrder = { "digitalId" })
public class DigitalIdentityListType {

    // DigitalId is not required, so a parsed DigitalIdentityList may hold no entries at all.
    @XmlElement(name = "DigitalId")
    private List<DigitalIdentityType> digitalId;

    /**
     * Gets the value of the digitalId property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the digitalId property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getDigitalId().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link DigitalIdentityType }
     */
    public List<DigitalIdentityType> getDigitalId() {
        // Field access means JAXB sets the field directly while unmarshalling and bypasses this
        // getter. If no DigitalId element was read, the field stays null until this first call
        // replaces it with a kept empty list.
        if (this.digitalId == null) {
            this.digitalId = new ArrayList<DigitalIdentityType>();
        }
        return this.digitalId;
    }
}
