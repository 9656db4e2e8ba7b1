package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of TSP services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServicesListType", propOrder = { "tspService" })
public class TSPServicesListType {

    // Services keep document order. Marshalling writes one TSPService element per entry, and none
    // for an empty list.
    @XmlElement(name = "TSPService", required = true)
    private List<TSPServiceType> tspService;

    /**
     * Gets the value of the tspService property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the tspService property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getTSPService().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link TSPServiceType }
     */
    public List<TSPServiceType> getTSPService() {
        // Left null by field-access unmarshalling when no TSPService was read. The empty list
        // created here is kept, so additions to it are marshalled.
        if (this.tspService == null) {
            this.tspService = new ArrayList<TSPServiceType>();
        }
        return this.tspService;
    }
}
