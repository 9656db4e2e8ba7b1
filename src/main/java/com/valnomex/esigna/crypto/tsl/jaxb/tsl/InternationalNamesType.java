package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a list of names for an entity in different languages (e.g. TSP name, URI name)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InternationalNamesType", propOrder = { "name" })
public class InternationalNamesType {

    // Entries keep document order and duplicates are not merged. Choosing a name by language is
    // left to callers.
    @XmlElement(name = "Name", required = true)
    private List<MultiLangNormStringType> name;

    /**
     * Gets the value of the name property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the name property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getName().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link MultiLangNormStringType }
     */
    public List<MultiLangNormStringType> getName() {
        // Null after unmarshalling input without Name elements. Once this getter runs, the field
        // holds an empty list, and additions to it are marshalled.
        if (this.name == null) {
            this.name = new ArrayList<MultiLangNormStringType>();
        }
        return this.name;
    }
}
