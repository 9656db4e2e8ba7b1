package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para KeyUsageType complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="KeyUsageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="KeyUsageBit" type="{http://uri.etsi.org/02231/v2#}KeyUsageBitType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyUsageType", propOrder = { "keyUsageBit" })
public class KeyUsageType {

	// The element is marked required, but the unmarshaller is built without a schema. A document
	// without KeyUsageBit still loads, and this list then stays empty.
	@XmlElement(name = "KeyUsageBit", required = true)
	private List<KeyUsageBitType> keyUsageBit;

	/**
	 * Gets the value of the keyUsageBit property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the keyUsageBit property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getKeyUsageBit().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link KeyUsageBitType }
	 * 
	 * 
	 * @return the valor de keyUsageBit
	 */
	public List<KeyUsageBitType> getKeyUsageBit() {
		// The list is created on first access and kept, so the result is never null and changes to
		// it stay in this object.
		if (keyUsageBit == null) {
			keyUsageBit = new ArrayList<KeyUsageBitType>();
		}
		return this.keyUsageBit;
	}

}
