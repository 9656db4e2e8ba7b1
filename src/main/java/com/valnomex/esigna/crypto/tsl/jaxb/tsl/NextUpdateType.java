package com.valnomex.esigna.crypto.tsl.jaxb.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds the date and time of the next update.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NextUpdateType", propOrder = { "dateTime" })
public class NextUpdateType {

    // Without @XmlElement the element name defaults to the field name, dateTime, and it is
    // optional. @XmlSchemaType binds it as xs:dateTime.
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar dateTime;

    /**
     * Gets the value of the dateTime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getDateTime() {
        // Null when the input had no dateTime element; check before comparing dates.
        return this.dateTime;
    }

    /**
     * Sets the value of the dateTime property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setDateTime(final XMLGregorianCalendar value) {
        this.dateTime = value;
    }
}
