package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import com.valnomex.esigna.crypto.tsl.jaxb.xades.ObjectIdentifierType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para PoliciesListType complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="PoliciesListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PolicyIdentifier" type="{http://uri.etsi.org/01903/v1.3.2#}ObjectIdentifierType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PoliciesListType", propOrder = { "policyIdentifier" })
public class PoliciesListType {

	// The schema requires at least one PolicyIdentifier, but nothing checks this when
	// unmarshalling without a schema. An empty list is possible.
	@XmlElement(name = "PolicyIdentifier", required = true)
	private List<ObjectIdentifierType> policyIdentifier;

	/**
	 * Gets the value of the policyIdentifier property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the policyIdentifier property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPolicyIdentifier().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ObjectIdentifierType }
	 * 
	 * 
	 * @return the valor de policyIdentifier
	 */
	public List<ObjectIdentifierType> getPolicyIdentifier() {
		// This returns the live list, created on first access. Callers may get an empty list,
		// never null.
		if (policyIdentifier == null) {
			policyIdentifier = new ArrayList<ObjectIdentifierType>();
		}
		return this.policyIdentifier;
	}

}
