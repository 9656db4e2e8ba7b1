package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type for the list of pointers to other TSLs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherTSLPointersType", propOrder = { "otherTSLPointer" })
public class OtherTSLPointersType {

    // Entries keep document order. Marshalling writes one OtherTSLPointer element per entry.
    @XmlElement(name = "OtherTSLPointer", required = true)
    private List<OtherTSLPointerType> otherTSLPointer;

    /**
     * Gets the value of the otherTSLPointer property.
     *  
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the otherTSLPointer property.
     *  
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *   getOtherTSLPointer().add(newItem);
     * </pre>
     * 
     * Objects of the following type(s) are allowed in the list  {@link OtherTSLPointerType }
     */
    public List<OtherTSLPointerType> getOtherTSLPointer() {
        // Null until first read when the input held no OtherTSLPointer. After that it is an empty
        // list kept in the field, so additions to it are marshalled.
        if (this.otherTSLPointer == null) {
            this.otherTSLPointer = new ArrayList<OtherTSLPointerType>();
        }
        return this.otherTSLPointer;
    }
}
