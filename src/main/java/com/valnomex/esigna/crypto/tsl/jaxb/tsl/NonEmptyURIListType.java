package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Provides a list of non empty URIs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NonEmptyURIListType", propOrder = { "uri" })
public class NonEmptyURIListType {

    // Plain strings: URIs are neither parsed nor checked for being non-empty here. An empty URI
    // element comes back as an empty string.
    @XmlElement(name = "URI", required = true)
    private List<String> uri;

    /**
     * Gets the value of the uri property.
     * 
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the uri property.
     * 
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getURI().add(newItem);
     * </pre>
     * 
     *
     * Objects of the following type(s) are allowed in the list {@link String }
     */
    public List<String> getURI() {
        // Null until first access when no URI was unmarshalled. Afterwards the same list is
        // returned, and edits to it go into this object.
        if (this.uri == null) {
            this.uri = new ArrayList<String>();
        }
        return this.uri;
    }
}
