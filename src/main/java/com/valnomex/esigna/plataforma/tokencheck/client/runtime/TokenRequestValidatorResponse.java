package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tokenRequestValidatorResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tokenRequestValidatorResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://tokenvalidation.plataforma.esigna.valnomex.com/}clientRequest" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tokenRequestValidatorResponse", propOrder = {
		"_return"
})
public class TokenRequestValidatorResponse {

	// The field is called _return because return is a Java keyword. The annotation restores the
	// XML element name, and propOrder must keep listing the Java name _return. A null value leaves
	// the element out.
	@XmlElement(name = "return")
	protected ClientRequest _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ClientRequest }
	 *     
	 */
	public ClientRequest getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ClientRequest }
	 *     
	 */
	public void setReturn(ClientRequest value) {
		this._return = value;
	}

}
