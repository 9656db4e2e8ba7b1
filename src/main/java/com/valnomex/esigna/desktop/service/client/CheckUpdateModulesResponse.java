package com.valnomex.esigna.desktop.service.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for DesktopService.checkUpdateModules. The return child is unqualified and may
 * be absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUpdateModulesResponse", propOrder = { "_return" })
public class CheckUpdateModulesResponse {

	// Build this with ObjectFactory.createCheckUpdateModulesResponseReturn so its name and scope
	// match this @XmlElementRef.
	@XmlElementRef(name = "return", type = JAXBElement.class, required = false)
	protected JAXBElement<byte[]> _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link JAXBElement
	 *         }{@code <}{@link byte[]}{@code >}
	 * 
	 */
	public JAXBElement<byte[]> getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement
	 *            }{@code <}{@link byte[]}{@code >}
	 * 
	 */
	public void setReturn(JAXBElement<byte[]> value) {
		this._return = value;
	}

}
