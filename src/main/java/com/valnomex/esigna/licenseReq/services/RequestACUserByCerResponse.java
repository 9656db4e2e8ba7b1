/*
 * Binds the requestACUserByCerResponse element to one string child named return, held as a
 * JAXBElement so a nil value differs from no element. The accessors expose that reference as
 * stored.
 */
package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "_return" })
@XmlRootElement(name = "requestACUserByCerResponse")
public class RequestACUserByCerResponse {

	// Because return is a Java keyword, the field is called _return. The propOrder entry refers to
	// this field name.
	@XmlElementRef(name = "return", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> _return;

	/**
	 * @return the _return
	 */
	public JAXBElement<String> getReturn() {
		return _return;
	}

	/**
	 * @param _return
	 *            the _return to set
	 */
	public void setReturn(JAXBElement<String> _return) {
		this._return = _return;
	}

}
