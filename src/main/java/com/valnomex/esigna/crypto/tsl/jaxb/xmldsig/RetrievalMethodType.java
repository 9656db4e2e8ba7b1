package com.valnomex.esigna.crypto.tsl.jaxb.xmldsig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Representación de la estructura RetrievalMethodType
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetrievalMethodType", propOrder = { "transforms" })
public class RetrievalMethodType {

	@XmlElement(name = "Transforms")
    private TransformsType transforms;
    @XmlAttribute(name = "URI")
    @XmlSchemaType(name = "anyURI")
    private String uri;
    @XmlAttribute(name = "Type")
    @XmlSchemaType(name = "anyURI")
    private String type;

  /**
   * Obtiene el valor de la propiedad transforms.
   * 
   * @return
   *     possible object is
   *     {@link TransformsType }
   *     
   */
  public TransformsType getTransforms() {
      return transforms;
  }

  /**
   * Define el valor de la propiedad transforms.
   * 
   * @param value
   *     allowed object is
   *     {@link TransformsType }
   *     
   */
  public void setTransforms(TransformsType value) {
      this.transforms = value;
  }

  /**
   * Obtiene el valor de la propiedad uri.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getURI() {
      return uri;
  }

  /**
   * Define el valor de la propiedad uri.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
   public void setURI(String value) {
    this.uri = value;
  }

  /**
   * Obtiene el valor de la propiedad type.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getType() {
    return type;
  }

  /**
   * Define el valor de la propiedad type.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
   public void setType(String value) {
    this.type = value;
  }
}
