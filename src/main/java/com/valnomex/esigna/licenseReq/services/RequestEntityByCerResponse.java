package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase java para anonymous complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "_return" })
@XmlRootElement(name = "requestEntityByCerResponse")
public class RequestEntityByCerResponse {

    // "return" is a Java keyword, hence the field name "_return" that propOrder refers to.
    // Unmarshalling sets this field directly, so the setter never runs on a parsed response.
    @XmlElementRef(name = "return", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
    private JAXBElement<String> _return;

    /**
     * Obtiene el valor de la propiedad return.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link String }{@code >}
     * 
     */
    public JAXBElement<String> getReturn() {
        // Null means no return element was read. A present but nil element gives a wrapper whose
        // value is null.
        return _return;
    }

    /**
     * Define el valor de la propiedad return.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <} {@link String }
     *            {@code >}
     * 
     */
    public void setReturn(JAXBElement<String> value) {
        this._return = value;
    }

}
