package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies the service history instances of a service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceHistoryType", propOrder = { "serviceHistoryInstance" })
public class ServiceHistoryType {

    // Not required, so a ServiceHistory element with no instances unmarshals, and the list then
    // reads as empty.
    @XmlElement(name = "ServiceHistoryInstance")
    private List<ServiceHistoryInstanceType> serviceHistoryInstance;

    /**
     * Gets the value of the serviceHistoryInstance property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the serviceHistoryInstance property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getServiceHistoryInstance().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link ServiceHistoryInstanceType }
     */
    public List<ServiceHistoryInstanceType> getServiceHistoryInstance() {
        // Field access leaves this null after such input. The getter creates the list once, and
        // repeated calls return the same instance.
        if (this.serviceHistoryInstance == null) {
            this.serviceHistoryInstance = new ArrayList<ServiceHistoryInstanceType>();
        }
        return this.serviceHistoryInstance;
    }
}
