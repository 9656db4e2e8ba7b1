package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para QualificationsType complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="QualificationsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="QualificationElement" type="{http://uri.etsi.org/02231/v2#}QualificationElementType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QualificationsType", propOrder = { "qualificationElement" })
public class QualificationsType {

	// The schema requires at least one QualificationElement. Without validation the list can still
	// be empty after unmarshalling.
	@XmlElement(name = "QualificationElement", required = true)
	private List<QualificationElementType> qualificationElement;

	/**
	 * Gets the value of the qualificationElement property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the qualificationElement property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getQualificationElement().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link QualificationElementType }
	 * 
	 * 
	 * @return the valor de qualificationElement
	 */
	public List<QualificationElementType> getQualificationElement() {
		// The list is created on first access and kept, so callers never see null and their
		// additions stay in this object.
		if (qualificationElement == null) {
			qualificationElement = new ArrayList<QualificationElementType>();
		}
		return this.qualificationElement;
	}

}
