package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for clientStatus complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="clientStatus">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="appStatus" type="{http://tokenvalidation.plataforma.esigna.valnomex.com/}appStatus" minOccurs="0"/>
 *         &lt;element name="serializedObjectResponse" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="statusCode" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="statusMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clientStatus", propOrder = {
		"appStatus", "serializedObjectResponse", "statusCode", "statusMessage"
})
public class ClientStatus {

	// Null when the element is absent. The allowed values are the four constants of AppStatus.
	protected AppStatus appStatus;
	protected String serializedObjectResponse;
	// A primitive int, unlike the other fields. It defaults to 0 and is always written, because
	// the schema gives it no minOccurs 0. A received 0 therefore cannot be told apart from an
	// unset code.
	protected int statusCode;
	protected String statusMessage;

	/**
	 * Gets the value of the appStatus property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link AppStatus }
	 *     
	 */
	public AppStatus getAppStatus() {
		return appStatus;
	}

	/**
	 * Sets the value of the appStatus property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link AppStatus }
	 *     
	 */
	public void setAppStatus(AppStatus value) {
		this.appStatus = value;
	}

	/**
	 * Gets the value of the serializedObjectResponse property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSerializedObjectResponse() {
		return serializedObjectResponse;
	}

	/**
	 * Sets the value of the serializedObjectResponse property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSerializedObjectResponse(String value) {
		this.serializedObjectResponse = value;
	}

	/**
	 * Gets the value of the statusCode property.
	 * 
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets the value of the statusCode property.
	 * 
	 */
	public void setStatusCode(int value) {
		this.statusCode = value;
	}

	/**
	 * Gets the value of the statusMessage property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Sets the value of the statusMessage property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setStatusMessage(String value) {
		this.statusMessage = value;
	}

}
