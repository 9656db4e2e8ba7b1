package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tokenUpdateStatus complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tokenUpdateStatus">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tokenIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="clientRequest" type="{http://tokenvalidation.plataforma.esigna.valnomex.com/}clientRequest" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tokenUpdateStatus", propOrder = {
		"tokenIdentifier", "clientRequest"
})
public class TokenUpdateStatus {

	// Carries the tokenIdentifier argument of TokenService.tokenUpdateStatus. Both fields are
	// matched to the operation parameters by element name and propOrder, so renaming or reordering
	// them breaks the binding. Either may be null, since both are minOccurs 0.
	protected String tokenIdentifier;
	// This is the full request object sent for update, including its nested status.
	protected ClientRequest clientRequest;

	/**
	 * Gets the value of the tokenIdentifier property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTokenIdentifier() {
		return tokenIdentifier;
	}

	/**
	 * Sets the value of the tokenIdentifier property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTokenIdentifier(String value) {
		this.tokenIdentifier = value;
	}

	/**
	 * Gets the value of the clientRequest property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ClientRequest }
	 *     
	 */
	public ClientRequest getClientRequest() {
		return clientRequest;
	}

	/**
	 * Sets the value of the clientRequest property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ClientRequest }
	 *     
	 */
	public void setClientRequest(ClientRequest value) {
		this.clientRequest = value;
	}

}
