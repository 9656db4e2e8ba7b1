package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains one or several Extension elements carrying custom structured data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsListType", propOrder = { "extension" })
public class ExtensionsListType {

    // Entries keep document order. Marshalling writes one Extension element per entry, and none
    // for an empty list.
    @XmlElement(name = "Extension", required = true)
    private List<ExtensionType> extension;

    /**
     * Gets the value of the extension property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the extension property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getExtension().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link ExtensionType }
     */
    public List<ExtensionType> getExtension() {
        // A null field, as left by unmarshalling input without Extension elements, is read as
        // empty here. Without this, callers would be handed null.
        if (this.extension == null) {
            this.extension = new ArrayList<ExtensionType>();
        }
        return this.extension;
    }
}
