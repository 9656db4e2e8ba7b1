package com.valnomex.esigna.docsecure.ws.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Clase Java para getDocumentToEdit complex type.
 * 
 * <p>El siguiente fragmento de esquema especifica el contenido que se espera haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="getDocumentToEdit">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="idrepository" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="guid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iduser" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentToEdit", propOrder = {
    "idrepository",
    "guid",
    "iduser"
})
public class GetDocumentToEdit {

    // Request wrapper for getDocumentToEdit, with fields bound in the order idrepository, guid,
    // iduser. Every element is optional, so a field left null is left out of the message.
    protected Integer idrepository;
    protected String guid;
    protected Integer iduser;

    /**
     * Obtiene el valor de la propiedad idrepository.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getIdrepository() {
        return idrepository;
    }

    /**
     * Define el valor de la propiedad idrepository.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIdrepository(Integer value) {
        this.idrepository = value;
    }

    /**
     * Obtiene el valor de la propiedad guid.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Define el valor de la propiedad guid.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGuid(String value) {
        this.guid = value;
    }

    /**
     * Obtiene el valor de la propiedad iduser.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getIduser() {
        return iduser;
    }

    /**
     * Define el valor de la propiedad iduser.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIduser(Integer value) {
        this.iduser = value;
    }

}
