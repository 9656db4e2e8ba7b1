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
@XmlType(name = "", propOrder = { "iduser", "idpass", "idref", "cerB64Encoded", "params" })
@XmlRootElement(name = "requestEntityByCer")
public class RequestEntityByCer {

    // Field access binds these fields directly, so unmarshalling fills them without calling the
    // setters, and any check added to a setter will not run on parsed input. Element order in the
    // XML follows propOrder, which lists field names rather than element names.
    @XmlElementRef(name = "iduser", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
    private JAXBElement<String> iduser;
    @XmlElementRef(name = "idpass", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
    private JAXBElement<String> idpass;
    @XmlElementRef(name = "idref", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
    private JAXBElement<String> idref;
    // The XML element is "cerB64encoded" with a lowercase e, while the field is cerB64Encoded.
    // Renaming the field means updating propOrder, but the wire name stays whatever this
    // annotation says.
    @XmlElementRef(name = "cerB64encoded", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
    private JAXBElement<String> cerB64Encoded;
    @XmlElementRef(name = "params", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
    private JAXBElement<String> params;

    /**
     * Obtiene el valor de la propiedad iduser.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link String }{@code >}
     * 
     */
    public JAXBElement<String> getIduser() {
        return iduser;
    }

    /**
     * Define el valor de la propiedad iduser.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <} {@link String }
     *            {@code >}
     * 
     */
    public void setIduser(JAXBElement<String> value) {
        this.iduser = value;
    }

    /**
     * Obtiene el valor de la propiedad idpass.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link String }{@code >}
     * 
     */
    public JAXBElement<String> getIdpass() {
        return idpass;
    }

    /**
     * Define el valor de la propiedad idpass.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <} {@link String }
     *            {@code >}
     * 
     */
    public void setIdpass(JAXBElement<String> value) {
        this.idpass = value;
    }

    /**
     * Obtiene el valor de la propiedad idref.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link String }{@code >}
     * 
     */
    public JAXBElement<String> getIdref() {
        return idref;
    }

    /**
     * Define el valor de la propiedad idref.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <} {@link String }
     *            {@code >}
     * 
     */
    public void setIdref(JAXBElement<String> value) {
        this.idref = value;
    }

    /**
     * Obtiene el valor de la propiedad cerB64Encoded.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link String }{@code >}
     * 
     */
    public JAXBElement<String> getCerB64Encoded() {
        // Returns the stored wrapper itself, so calling setValue on it changes this request.
        return cerB64Encoded;
    }

    /**
     * Define el valor de la propiedad cerB64Encoded.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <} {@link String }
     *            {@code >}
     * 
     */
    public void setCerB64Encoded(JAXBElement<String> value) {
        // Stores the reference without copying or checking it. Null drops the element from the
        // output, and a JAXBElement marked nil sends it as an explicit nil element.
        this.cerB64Encoded = value;
    }

    /**
     * Obtiene el valor de la propiedad params.
     * 
     * @return possible object is {@link JAXBElement }{@code <}
     *         {@link String }{@code >}
     * 
     */
    public JAXBElement<String> getParams() {
        return params;
    }

    /**
     * Define el valor de la propiedad params.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <} {@link String }
     *            {@code >}
     * 
     */
    public void setParams(JAXBElement<String> value) {
        this.params = value;
    }

}
