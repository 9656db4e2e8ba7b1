package com.valnomex.esigna.crypto.tsl.jaxb.xades;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Representación de la estructura UnsignedDataObjectPropertiesType 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnsignedDataObjectPropertiesType", propOrder = { "unsignedDataObjectProperty" })
public class UnsignedDataObjectPropertiesType {
	
	@XmlElement(name = "UnsignedDataObjectProperty", required = true)
    private List<AnyType> unsignedDataObjectProperty;
  @XmlAttribute(name = "Id")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlID
  @XmlSchemaType(name = "ID")
  private String id;
	
	/**
	 * Gets the value of the unsignedDataObjectProperty property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the unsignedDataObjectProperty property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getUnsignedDataObjectProperty().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AnyType }
	 *
	 *
	 * @return
	 *     The value of the unsignedDataObjectProperty property.
	 */
	public List<AnyType> getUnsignedDataObjectProperty() {
	    if (unsignedDataObjectProperty == null) {
	        unsignedDataObjectProperty = new ArrayList<>();
	    }
	    return this.unsignedDataObjectProperty;
	}

	/**
	 * Obtiene el valor de la propiedad id.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getId() {
	    return id;
	}
  
  /**
  * Define el valor de la propiedad id.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
  public void setId(String value) {
  	id = value;
  }
}
