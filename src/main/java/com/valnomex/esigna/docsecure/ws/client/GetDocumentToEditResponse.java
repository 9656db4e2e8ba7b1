package com.valnomex.esigna.docsecure.ws.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Clase Java para getDocumentToEditResponse complex type.
 * 
 * <p>El siguiente fragmento de esquema especifica el contenido que se espera haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="getDocumentToEditResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://ws.docsecure.esigna.valnomex.com/}docSecureResponse" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentToEditResponse", propOrder = {
    "_return"
})
public class GetDocumentToEditResponse {

    // The field is named _return because return is a Java keyword. The annotation maps it back to
    // the "return" element. It may be null when the reply omits that element.
    @XmlElement(name = "return")
    protected DocSecureResponse _return;

    /**
     * Obtiene el valor de la propiedad return.
     * 
     * @return
     *     possible object is
     *     {@link DocSecureResponse }
     *     
     */
    public DocSecureResponse getReturn() {
        return _return;
    }

    /**
     * Define el valor de la propiedad return.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSecureResponse }
     *     
     */
    public void setReturn(DocSecureResponse value) {
        this._return = value;
    }

}
