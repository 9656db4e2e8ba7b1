package com.valnomex.esigna.desktop.service.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for DesktopService.checkUpdateModules. The modules child is unqualified and may
 * be absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUpdateModules", propOrder = { "modules" })
public class CheckUpdateModules {

	// Build this with ObjectFactory.createCheckUpdateModulesModules so its name and scope match
	// this @XmlElementRef.
	@XmlElementRef(name = "modules", type = JAXBElement.class, required = false)
	protected JAXBElement<byte[]> modules;

	/**
	 * Gets the value of the modules property.
	 * 
	 * @return possible object is {@link JAXBElement
	 *         }{@code <}{@link byte[]}{@code >}
	 * 
	 */
	public JAXBElement<byte[]> getModules() {
		return modules;
	}

	/**
	 * Sets the value of the modules property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement
	 *            }{@code <}{@link byte[]}{@code >}
	 * 
	 */
	public void setModules(JAXBElement<byte[]> value) {
		this.modules = value;
	}

}
