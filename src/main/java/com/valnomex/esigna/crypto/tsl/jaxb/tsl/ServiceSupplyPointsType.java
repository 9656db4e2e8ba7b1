package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of service supply points.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceSupplyPointsType", propOrder = { "serviceSupplyPoint" })
public class ServiceSupplyPointsType {

    // Supply points stay plain strings in document order; no URI parsing or deduplication happens
    // here.
    @XmlElement(name = "ServiceSupplyPoint", required = true)
    private List<String> serviceSupplyPoint;

    /**
     * Gets the value of the serviceSupplyPoint property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the serviceSupplyPoint property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getServiceSupplyPoint().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link String }
     */
    public List<String> getServiceSupplyPoint() {
        // Null when no ServiceSupplyPoint was read. It is replaced by an empty list kept in the
        // field, so additions through the returned list are marshalled.
        if (this.serviceSupplyPoint == null) {
            this.serviceSupplyPoint = new ArrayList<String>();
        }
        return this.serviceSupplyPoint;
    }
}
