package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para QualifiersType complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="QualifiersType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Qualifier" type="{http://uri.etsi.org/02231/v2#}QualifierType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QualifiersType", propOrder = { "qualifier" })
public class QualifiersType {

	// The schema requires at least one Qualifier. Unmarshalling without validation can still leave
	// the list empty.
	@XmlElement(name = "Qualifier", required = true)
	private List<QualifierType> qualifier;

	/**
	 * Gets the value of the qualifier property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the qualifier property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getQualifier().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link QualifierType }
	 * 
	 * 
	 * @return the valor de qualifier
	 */
	public List<QualifierType> getQualifier() {
		// This returns the live list, never null. It is created here when the document had no
		// Qualifier elements.
		if (qualifier == null) {
			qualifier = new ArrayList<QualifierType>();
		}
		return this.qualifier;
	}

}
