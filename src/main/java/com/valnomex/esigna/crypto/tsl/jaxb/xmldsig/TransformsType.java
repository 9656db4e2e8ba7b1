package com.valnomex.esigna.crypto.tsl.jaxb.xmldsig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Representación de la estructura TransformsType 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformsType", propOrder = { "transform" })
public class TransformsType {
	
	@XmlElement(name = "Transform", required = true)
  private List<TransformType> transform;

  /**
   * Gets the value of the transform property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the transform property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getTransform().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link TransformType }
   * 
   * 
   * @return
   *     The value of the transform property.
   */
  public List<TransformType> getTransform() {
      if (transform == null) {
          transform = new ArrayList<>();
      }
      return this.transform;
  }
}
