package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Provides a list of URIs, each of which is tagged with xml:lang attribute
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NonEmptyMultiLangURIListType", propOrder = { "uri" })
public class NonEmptyMultiLangURIListType {

    // Required only in a generated schema. A list with no URI elements still unmarshals, and the
    // getter then returns an empty list despite the type name.
    @XmlElement(name = "URI", required = true)
    private List<NonEmptyMultiLangURIType> uri;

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
     * Objects of the following type(s) are allowed in the list  {@link NonEmptyMultiLangURIType }
     */
    public List<NonEmptyMultiLangURIType> getURI() {
        // JAXB sets the field directly, so null means no URI element was read. Returning a kept
        // empty list spares callers a null check.
        if (this.uri == null) {
            this.uri = new ArrayList<NonEmptyMultiLangURIType>();
        }
        return this.uri;
    }
}
